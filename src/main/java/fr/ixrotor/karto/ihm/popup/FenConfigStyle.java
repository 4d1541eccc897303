/*
 * Provides a modal Swing dialog that edits point display styles in one of three modes: the whole
 * generic style set, the specific style of a single point, or the grid (carroyage) style. The
 * constructor picks the mode from which arguments are non-null, fills the combos, builds the
 * panels and then shows itself, so it returns only once the dialog is hidden. Widget listeners
 * write each change straight into the shared current style m_style and redraw the preview through
 * raffraichirCarte, while miseAJourInterface copies the style back into the widgets whenever the
 * current style changes. The Save button pushes every field into the style via
 * enregistrerModifStyle. Afterwards the caller reads isSaisieOK, getStyles and getStyle.
 */
package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.carte.CarteBase;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.ihm.PanelImage;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.LstSymbolePoint;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance listens to all of its own widgets for five event kinds, so each handler dispatches
 * on evt.getSource() and compares against the widget fields.
 */
public class FenConfigStyle extends JDialog implements ItemListener, ActionListener, FocusListener, ChangeListener,
		WindowListener {
	
	/**
	 * Mode values held in m_typeConfig: 0 edits the generic style set, 1 the grid style, 2 one
	 * point's style; every mode test compares against these with ==.
	 */
	private static int CONFIG_STYLES = 0;

	private static int CONFIG_CARROY = 1;

	private static int CONFIG_POINT = 2;

	private static final long serialVersionUID = 1L;

	/** le fichier de log */
	private Log mLog;

	/**
	 * Style chosen for editing; in grid mode it holds the single entry "CARROYAGE" and is
	 * disabled.
	 */
	JComboBox<String> i_lstStyle;

	/**
	 * Parent candidates: the filtered generic styles plus an empty entry and Style.ST_DEFAULT,
	 * sorted so the empty entry is at index 0.
	 */
	JComboBox<String> i_lstPere;

	/**
	 * Its enabled state, not its text, is what isDataValide and enregistrerModifStyle test to
	 * decide that a new style is being created.
	 */
	JTextField i_tfNouveauStyle;

	JButton i_btNouveau, i_btSupprimer;

	JComboBox<String> i_lstSymbole;

	JTextField i_tfTaille;

	JComboBox<String> i_lstCouleur;

	JTextField i_tfEpaisseur;

	JComboBox<String> i_lstCoulSelect;

	JCheckBox i_cbPlein;

	/**
	 * Image path for the symbol; enabled only while the selected symbol equals
	 * LstSymbolePoint.SYMBOL_IMAGETTE.
	 */
	JTextField i_tfIimageSymbole;

	JButton i_btParcourir;

	JComboBox<String> i_lstTxtFont;

	JCheckBox i_cbTxtGras, i_cbTxtItalique, i_cbTxtFondBlanc;

	JComboBox<String> i_lstTxtCoul;

	JTextField i_tfTxtTaille, i_tfTxtDecalX, i_tfTxtDecalY;

	/**
	 * Their order gives the INFOCODE values 0 to 3 written by stateChanged and
	 * enregistrerModifStyle.
	 */
	JRadioButton i_rdTxtAucun, i_rdTxtCode, i_rdTxtNom, i_rdTxtZ;

	/**
	 * Group 1 holds the displayed-text buttons, group 2 the ten label position buttons.
	 */
	ButtonGroup i_rdGroup1, i_rdGroup2;

	/**
	 * Ten slots whose index is the POSITLIB value; they are created and laid out only outside grid
	 * mode.
	 */
	JRadioButton[] i_rdPositLabel;

	// champs graphique pour modifier le style d'un carroyage
	JComboBox<String> i_lstCoulSecond;

	/**
	 * Main and secondary grid sizes, loaded from m_paramCarroy[0..3] and parsed as doubles.
	 */
	JTextField i_tfCarroyPrincX, i_tfCarroyPrincY, i_tfCarroySecondX, i_tfCarroySecondY;

	JButton i_btEnregistrer, i_btOK, i_btCancel, i_btAide, i_btAppliquer;

	PanelImage i_carte;

	/** la carte (on va avoir besoin de la modifier !) */
	CarteBase m_carte;

	/**
	 * Point shown in the preview; replaced by whatever m_carte.changeStylePoint returns.
	 */
	Pt_Graph m_pt;

	/**
	 * Style that every listener writes into; swapped when another style or a new style is
	 * selected.
	 */
	Style m_style;

	/**
	 * Set to true only when the dialog closes through OK, or through Save outside style-set mode.
	 */
	boolean m_isValide = false;

	/**
	 * While true, closing the window asks before discarding; cleared once the dialog is hidden
	 * through a confirmed cancel or a valid save.
	 */
	boolean m_askSaved = true;

	int m_typeConfig = CONFIG_STYLES;

	/**
	 * Four grid sizes in grid mode: main X, main Y, secondary X, secondary Y.
	 */
	double[] m_paramCarroy;

	/** liste des styles */
	LstStyles m_styles;

	/**
	 * Constructeur
	 * 
	 * @param stylePt
	 *          le style à régler (si null tout est fait pour configurer le set de styles, sinon c'est pour le point pt ou
	 *          le carroyage uniquement)
	 */
	public FenConfigStyle(String titre, Pt_Graph pt, LstStyles styles, Style stylePt, double[] tabCarroy, CarteBase carte)
			throws HeadlessException {
		// A null owner with modal set to true, so the setVisible(true) at the end of the
		// constructor blocks until the dialog is hidden.
		super((Dialog) null, titre, true);
		mLog = new Log("FenConfigStyle");
		i_lstStyle = new JComboBox<String>();
		i_lstPere = new JComboBox<String>();
		i_tfNouveauStyle = new JTextField("", 15);
		i_btNouveau = new JButton(Lang.getMsg("Nouveau"));
		i_btSupprimer = new JButton(Lang.getMsg("Supprimer"));
		i_lstSymbole = new JComboBox<String>();
		i_tfTaille = new JTextField("", 5);
		// Colour combos come prebuilt from TColorList and are read back with
		// TColorList.getColorSelected.
		i_lstCouleur = TColorList.getDropListColor(false);
		i_tfEpaisseur = new JTextField("", 5);
		i_lstCoulSelect = TColorList.getDropListColor(false);
		i_cbPlein = new JCheckBox();
		i_tfIimageSymbole = new JTextField("", 25);
		i_btParcourir = new JButton(Lang.getMsg("Parcourir"));
		i_lstTxtFont = new JComboBox<String>();
		i_cbTxtGras = new JCheckBox();
		i_cbTxtItalique = new JCheckBox();
		i_cbTxtFondBlanc = new JCheckBox();
		i_lstTxtCoul = TColorList.getDropListColor(false);
		i_tfTxtTaille = new JTextField("", 5);
		i_tfTxtDecalX = new JTextField("", 5);
		i_tfTxtDecalY = new JTextField("", 5);
		i_rdTxtAucun = new JRadioButton();
		i_rdTxtCode = new JRadioButton();
		i_rdTxtNom = new JRadioButton();
		i_rdTxtZ = new JRadioButton();
		i_rdGroup1 = new ButtonGroup();
		i_rdGroup2 = new ButtonGroup();
		// Only the array is allocated here; getIHMInfoStyle fills its slots when not in grid mode.
		i_rdPositLabel = new JRadioButton[10];
		i_lstCoulSecond = TColorList.getDropListColor(false);
		i_tfCarroyPrincX = new JTextField("", 8);
		i_tfCarroyPrincY = new JTextField("", 8);
		i_tfCarroySecondX = new JTextField("", 8);
		i_tfCarroySecondY = new JTextField("", 8);
		i_btEnregistrer = new JButton(Lang.getMsg("Enregistrer (style)"));
		i_btOK = new JButton(Lang.getMsg("Valider (tout)"));
		i_btCancel = new JButton(Lang.getMsg("Annuler (tout)"));
		i_btAide = new JButton(Lang.getMsg("Aide"));
		i_btAppliquer = new JButton(Lang.getMsg("Appliquer"));
		i_carte = new PanelImage();
		m_styles = styles;
		mLog.trace(Log.DEBUG, "FenConfigStyle", "travail sur la liste de styles : " + m_styles);
		// Mode choice: null stylePt gives style-set mode; otherwise non-null styles gives point
		// mode; otherwise a non-null grid table gives grid mode. For example (pt, null, gridStyle,
		// {100, 100, 10, 10}, carte) gives CONFIG_CARROY.
		if (stylePt == null) {
			m_typeConfig = CONFIG_STYLES;
		} else if (styles != null) {
			m_typeConfig = CONFIG_POINT;
			m_style = stylePt;
		} else if (tabCarroy != null) {
			m_typeConfig = CONFIG_CARROY;
			m_style = stylePt;
			m_paramCarroy = tabCarroy;
			mLog.trace(Log.DEBUG, "FenConfigStyle", "recu point pt=" + pt + " classe=" + pt.getClass().toString());
			mLog.trace(Log.DEBUG, "FenConfigStyle", "recu style=" + m_style.getName() + " pere=" + m_style.getNomPere());
		} else {
			// No case matched, so m_typeConfig keeps its initial CONFIG_STYLES value.
			mLog.trace(Log.ERROR, "FenConfigStyle", Lang.getMsg("Mauvais passage de paramètres. Cas non traité"));
		}

		// Must run after the mode is set, because it returns an empty list and leaves the combos
		// alone in grid mode.
		ArrayList<String> lst = chargeListeStyles();
		if (m_typeConfig == CONFIG_STYLES) {
			// détermine le premier style
			i_lstStyle.setSelectedIndex(0);
			m_style = m_styles.getStyleExiste((String) lst.get(0));
			if (m_style == null) {
				mLog.trace(Log.WARNING, "FenConfigStyle", Lang.getMsg("Style %% introuvable dans la liste !!!"),
						new Object[] { lst.get(0) });
			}
		} else if (m_typeConfig == CONFIG_POINT) {
			// Point mode shows the generic style the point's specific style derives from.
			i_lstStyle.setSelectedItem(m_style.getNomPere());
		} else if (m_typeConfig == CONFIG_CARROY) {
			i_lstStyle.addItem("CARROYAGE");
			i_lstStyle.setSelectedIndex(0);
		}

		lst = LstSymbolePoint.getListeSymboles();
		copieListCombo(lst, i_lstSymbole);

		// met toutes les polices dans le combo
		String[] lst2 = Timage.getDefaultFontName();
		for (int i = 0; i < lst2.length; i++) {
			i_lstTxtFont.addItem(lst2[i]);
		}
		// et les polices installées sur le système
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] names = ge.getAvailableFontFamilyNames();
		for (int i = 0; i < names.length; i++) {
			i_lstTxtFont.addItem(names[i]);
		}
		if (pt != null) {
			m_pt = pt;
		} else {
			mLog.trace(Log.WARNING, "FenConfigStyle", Lang.getMsg("Point topo passé en param null !"));
		}

		m_carte = carte;
		// m_carte must be assigned before this call, since the preview is projected and drawn from
		// it.
		raffraichirCarte();

		// construit la partie graphique
		creerIhm();

		// propose bien centrée la fenetre
		setLocationRelativeTo(null);

		pack();

		// In style-set and grid modes this applies the selected style to the preview point (grid
		// mode only redraws); point mode skips it because m_style is already the point's own
		// style.
		if (m_typeConfig != CONFIG_POINT) {
			majStylePoint();
		}
		// Needs both m_style and the widgets; listeners are attached by now, so the setters inside
		// can trigger the handlers.
		miseAJourInterface();
		Tools.setIconsKarto(this);
		// windowClosing decides whether to hide, after the abandon question.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(this);
		mLog.trace(Log.DEBUG, "FenConfigStyle", "Fin Création de l'ihm pour le point de code " + pt.getCode());
		// Blocks here until setVisible(false) is called from a button or from windowClosing.
		this.setVisible(true);
	}

	/**
	 * Etape préliminaire La liste des styles Géneriques est chargée. A noter que les styles CARROYAGE et IMAGE sont filtrés
	 * puisque ils sont réservés à ce seul usage
	 */
	private ArrayList<String> chargeListeStyles() {
		// Returns the filtered generic names, sorted, after loading them into i_lstStyle and
		// i_lstPere.
		ArrayList<String> lst = new ArrayList<String>();
		String nom;
		Enumeration<String> lst0;
		if (m_typeConfig == CONFIG_CARROY) {
			return lst;
		}
		mLog.trace(Log.DEBUG, "chargeListeStyles", "travail sur les styles " + m_styles);
		lst0 = m_styles.getListStyleGenerique();
		while (lst0.hasMoreElements()) {
			nom = (String) lst0.nextElement();
			// Null or empty names, the default style, CARROYAGE and IMAGE are never offered for
			// editing.
			if (nom == null || nom.length() <= 0 || Style.ST_DEFAULT.equals(nom) || "CARROYAGE".equals(nom)
					|| "IMAGE".equals(nom))
				mLog.trace(Log.DEBUG, "FenConfigStyle", "Style non pris en compte : \"" + nom + '\"');
			else
				lst.add(nom);
		}
		// copieListCombo sorts lst in place, so the list returned below is sorted as well.
		copieListCombo(lst, i_lstStyle);

		// A clone lets the parent list gain two extra entries without changing lst; for {"B", "A"}
		// the parent combo gets "", "A", "B" and ST_DEFAULT in natural string order, with ""
		// first.
		ArrayList<String> lst2 = (ArrayList<String>) lst.clone();
		lst2.add(""); // filiation vide
		lst2.add(Style.ST_DEFAULT);
		copieListCombo(lst2, i_lstPere);

		return lst;
	}

	/**
	 * copie la liste pour la rajouter à la liste des styles (+trie les valeurs rajoutees)
	 * @param lst
	 *          la liste des strings
	 * @param combo
	 *          la liste déroulante à remplir
	 */
	private void copieListCombo(ArrayList<String> lst, JComboBox<String> combo) {
		String nom;
		// Sorts the caller's list itself, in natural order; removeAllItems below makes repeated
		// calls replace the content rather than append to it.
		lst.sort(null); // ordonne les elements
		combo.removeAllItems();
		mLog.trace(Log.DEBUG, "copieListCombo", "nb elem dans liste : " + combo.getItemCount() + " ajout de " + lst.size() + " éléments");
		for (int i = 0; i < lst.size(); i++) {
			nom = (String) lst.get(i);
			combo.addItem(nom);
		}
	}

	/**
	 * Création de l'IHM
	 */
	protected void creerIhm() {
		mLog.trace(Log.DEBUG, "creerIhm", "Création de l'ihm");

		// Style fields go east, the preview goes in the centre and the buttons go south.
		JPanel pan = new JPanel(new BorderLayout());
		pan.add("East", getIHMInfoStyle()); // partie modif style
		pan.add("Center", getIHMCarte());

		// Partie boutons, en bas
		JPanel panBt = new JPanel();

		panBt.add(i_btEnregistrer);
		i_btEnregistrer.addActionListener(this);

		// Only style-set mode gets an OK button; in the other modes Save both records and closes,
		// so it is relabelled.
		if (m_typeConfig == CONFIG_STYLES) {
			panBt.add(i_btOK);
			i_btOK.addActionListener(this);
		} else {
			i_btEnregistrer.setText(Lang.getMsg("Enregistrer"));
		}
		panBt.add(i_btCancel);
		i_btCancel.addActionListener(this);

		panBt.add(i_btAide);
		i_btAide.addActionListener(this);

		pan.add("South", panBt);

		setLayout(new BorderLayout());
		add(pan);
		pack();
	}

	/**
	 * Panel d'affichage des styles
	 */
	private Component getIHMInfoStyle() {
		JPanel pan = new JPanel(new GridBagLayout());
		JLabel lab;
		int index = 0;

		// Each ajouteLigne call takes the next grid row index, so the order of calls sets the
		// vertical order.
		ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Style") + ": "), i_lstStyle, i_btNouveau, i_btSupprimer);
		// Outside grid mode the selection, new and delete controls get listeners; grid mode leaves
		// them unwired and locks the combos.
		if (m_typeConfig != CONFIG_CARROY) {
			i_btSupprimer.addActionListener(this);
			i_btNouveau.addActionListener(this);
			i_lstStyle.addItemListener(this);
			if (m_typeConfig == CONFIG_STYLES) {
				ajouteLigne(pan, index++, new JLabel(Lang.getMsg("a pour Père") + ": "), i_lstPere, new JLabel(Lang.getMsg("Nouveau style") + ": "),
						i_tfNouveauStyle);
			} else {
				i_btSupprimer.setVisible(false);
				i_btNouveau.setVisible(false);
				ajouteLigne(pan, index++, new JLabel(Lang.getMsg("a pour Père") + ": "), i_lstPere, null, null);
				// A point's parent and symbol come from its generic style, so they are locked
				// here.
				if (m_typeConfig == CONFIG_POINT) {
					i_lstPere.setEnabled(false); // non modifiable pour un point
					i_lstSymbole.setEnabled(false); // non modifiable pour un point (vient de son style père)
				}
			}
			i_lstPere.addItemListener(this);

			i_tfNouveauStyle.addActionListener(this);
			// Stays disabled until the Nouveau button enables it.
			i_tfNouveauStyle.setEnabled(false);
		} else {
			i_btNouveau.setVisible(false);
			i_btSupprimer.setVisible(false);
			i_lstStyle.setEnabled(false);
			i_lstSymbole.setEnabled(false);
			i_tfNouveauStyle.setEnabled(false);
		}

		ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Symbole") + ": "), i_lstSymbole, new JLabel(Lang.getMsg("Taille") + ": "),
				i_tfTaille);
		i_lstSymbole.addItemListener(this);
		i_tfTaille.addFocusListener(this);

		ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Couleur") + ": "), i_lstCouleur, new JLabel(Lang.getMsg("Epaisseur") + ": "),
				i_tfEpaisseur);
		i_cbPlein.setText(Lang.getMsg("Symbol Plein"));
		i_cbPlein.addChangeListener(this);
		i_lstCouleur.addItemListener(this);
		i_tfEpaisseur.addFocusListener(this);

		ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Couleur Sélectionnée") + ": "), i_lstCoulSelect, i_cbPlein, null);
		i_lstCoulSelect.addItemListener(this);

		ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Image du symbole") + ": "), i_tfIimageSymbole, i_btParcourir, null);
		i_btParcourir.addActionListener(this);
		i_tfIimageSymbole.addFocusListener(this);

		lab = new JLabel(Lang.getMsg("Style du texte"));
		// Grid mode adds a row for the secondary grid colour and renames the text header, since
		// the text is the grid coordinates.
		if (m_typeConfig == CONFIG_CARROY) { // couleur du deuxieme carroyage
			ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Carroyage secondaire") + ": "), i_lstCoulSecond, null, null);
			i_lstCoulSecond.addItemListener(this);
			lab.setText(Lang.getMsg("Style du texte (coordonnées du carroyage)"));
		}
		lab.setForeground(Color.black);
		// Header spans columns 0 and 1.
		pan.add(lab, new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		lab = new JLabel(Lang.getMsg("Fonte") + ": ");
		lab.setForeground(Color.black);
		i_lstTxtFont.addItemListener(this);
		pan.add(lab, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Font combo spans columns 1 and 2, so long font names have room.
		pan.add(i_lstTxtFont, new GridBagConstraints(1, index++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		ajouteLigne(pan, index++, new JLabel(""), i_cbTxtGras, i_cbTxtItalique, i_cbTxtFondBlanc);
		i_cbTxtGras.setText(Lang.getMsg("Texte en Gras"));
		i_cbTxtGras.addChangeListener(this);
		i_cbTxtItalique.setText(Lang.getMsg("Texte en italique"));
		i_cbTxtItalique.addChangeListener(this);
		i_cbTxtFondBlanc.setText(Lang.getMsg("Texte sur fond blanc"));
		i_cbTxtFondBlanc.addChangeListener(this);

		ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Taille") + ": "), i_tfTxtTaille, new JLabel(Lang.getMsg("Couleur") + ": "),
				i_lstTxtCoul);
		i_lstTxtCoul.addItemListener(this);
		i_tfTxtTaille.addFocusListener(this);

		ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Décalage") + " X :"+ ' '), i_tfTxtDecalX, new JLabel(Lang.getMsg("Décalage") +" Y :"+' '),
				i_tfTxtDecalY);
		i_tfTxtDecalX.addFocusListener(this);
		i_tfTxtDecalY.addFocusListener(this);

		i_rdTxtAucun.setText(Lang.getMsg("Aucun"));
		i_rdTxtCode.setText(Lang.getMsg("Code"));
		i_rdTxtNom.setText(Lang.getMsg("Nom (libellé)"));
		i_rdTxtZ.setText(Lang.getMsg("Coord Z"));
		ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Texte affiché") + ": "), i_rdTxtAucun, i_rdTxtCode, null);
		// In grid mode the Nom and Coord Z buttons are never placed on the panel, yet they are
		// still grouped and listened to below.
		if (m_typeConfig == CONFIG_CARROY) {
			i_rdTxtCode.setText(Lang.getMsg("Coordonnées"));
		} else {
			ajouteLigne(pan, index++, new JLabel(" "), i_rdTxtNom, i_rdTxtZ, null);
		}
		i_rdGroup1.add(i_rdTxtAucun);
		i_rdGroup1.add(i_rdTxtCode);
		i_rdGroup1.add(i_rdTxtNom);
		i_rdGroup1.add(i_rdTxtZ);
		i_rdTxtAucun.addChangeListener(this);
		i_rdTxtCode.addChangeListener(this);
		i_rdTxtNom.addChangeListener(this);
		i_rdTxtZ.addChangeListener(this);

		// Skips one row index before the position or grid-size block.
		index++;
		if (m_typeConfig == CONFIG_CARROY) {
			// carroyage donc on met les champs propres au carroyage...
			pan.add(new JLabel(Lang.getMsg("Taille du carroyage") + ": "), new GridBagConstraints(1, index++, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			ajouteLigne(pan, index++,
					new JLabel(Lang.getMsg("Carroyage principal") + ": "), i_tfCarroyPrincX, new JLabel(' ' + Lang.getMsg("par")+ ' '), i_tfCarroyPrincY);
			ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Carroyage secondaire") + ": "), i_tfCarroySecondX, new JLabel(' ' + Lang.getMsg("par")+ ' '),
					i_tfCarroySecondY);
			i_tfCarroyPrincX.addActionListener(this);
			i_tfCarroyPrincY.addActionListener(this);
			i_tfCarroySecondX.addActionListener(this);
			i_tfCarroySecondY.addActionListener(this);
		} else {
			// positions possibles du label autour du point
			String[] tab = { Lang.getMsg("E"), Lang.getMsg("S-E"), Lang.getMsg("N-E"), Lang.getMsg("O") + "                 "
					+ Lang.getMsg("Point"), Lang.getMsg("S-O"), Lang.getMsg("N-O"), Lang.getMsg("manuel"), Lang.getMsg("automatique"),
					"                 " + Lang.getMsg("Nord"), "                 " + Lang.getMsg("Sud") };
			for (int i = 0; i < tab.length; i++) {
				i_rdPositLabel[i] = new JRadioButton();
				i_rdPositLabel[i].setText(tab[i]);
				i_rdPositLabel[i].addChangeListener(this);
				i_rdGroup2.add(i_rdPositLabel[i]);
			}
			// Rows form a compass: north on top, then the NW/NE, W/E and SW/SE pairs, south, and
			// finally manual/automatic.
			ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Position du label") + ": "), i_rdPositLabel[8], null, null);
			ajouteLigne(pan, index++, new JLabel(" "), i_rdPositLabel[5], i_rdPositLabel[2], null);
			ajouteLigne(pan, index++, new JLabel(" "), i_rdPositLabel[3], i_rdPositLabel[0], null);
			ajouteLigne(pan, index++, new JLabel(" "), i_rdPositLabel[4], i_rdPositLabel[1], null);
			ajouteLigne(pan, index++, new JLabel(" "), i_rdPositLabel[9], null, null);
			ajouteLigne(pan, index++, new JLabel(" "), i_rdPositLabel[6], i_rdPositLabel[7], null);
		}
		return pan;
	}

	/**
	 * Lays out one four-column row; elem1 and elem2 must not be null, elem3 and elem4 may be. Only
	 * elem1 to elem3 are recoloured black.
	 */
	private void ajouteLigne(JPanel pan, int ligne, JComponent elem1, JComponent elem2, JComponent elem3, JComponent elem4) {
		elem1.setForeground(Color.black);
		pan.add(elem1, new GridBagConstraints(0, ligne, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		elem2.setForeground(Color.black);
		pan.add(elem2, new GridBagConstraints(1, ligne, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		if (elem3 != null) {
			elem3.setForeground(Color.black);
			int align = GridBagConstraints.EAST;
			// Exact class match, so subclasses of the radio button and checkbox keep the right
			// alignment.
			if (elem3.getClass().equals(JRadioButton.class) || elem3.getClass().equals(JCheckBox.class)) {
				align = GridBagConstraints.WEST;
			}
			pan.add(elem3, new GridBagConstraints(2, ligne, 1, 1, 1.0, 0.0, align, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
					0, 0));
		}
		if (elem4 != null) {
			pan.add(elem4, new GridBagConstraints(3, ligne, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
					0));
		}
	}

	/**
	 * creation du panel gauche contenant l'aperçu de la carte
	 */
	private Component getIHMCarte() {

		JPanel pan = new JPanel();
		// Axis value 1 is BoxLayout.Y_AXIS; BoxLayout ignores the BorderLayout constraints passed
		// in the add calls below.
		pan.setLayout(new BoxLayout(pan, 1));
		pan.add(i_carte, java.awt.BorderLayout.CENTER);

		i_btAppliquer.addActionListener(this);
		pan.add(i_btAppliquer, java.awt.BorderLayout.CENTER);

		JPanel pan2 = new JPanel(new BorderLayout());
		// Placing the stack in NORTH keeps the preview and its button at the top, with a blank
		// label filling the centre.
		pan2.add(java.awt.BorderLayout.NORTH, pan);
		pan2.add(java.awt.BorderLayout.CENTER, new JLabel(" "));
		return pan2;

	}

	/**
	 * @return true si la saisie a été validée
	 */
	public boolean isSaisieOK() {
		// Reads m_pt, so the constructor must have received a point.
		mLog.trace(Log.DEBUG, "isSaisieOK", "Saisie du point de code " + m_pt.getCode() + " status=" + m_isValide);
		return m_isValide;
	}

	/**
	 * acces à la liste des styles
	 */
	public LstStyles getStyles() {
		return m_styles;
	}

	/**
	 * @return le style courant (pour un carroyage, enregistre aussi les tailles saisies dans les propriétés)
	 */
	public Style getStyle() {
		// In grid mode each call parses the four size fields and stores them in the global
		// properties; non-numeric text throws NumberFormatException, so it should follow a
		// successful isDataValide.
		if (m_typeConfig == CONFIG_CARROY) {
			Proprietes props = Proprietes.getProps();
			props.setPropertie(Proprietes.PR_SIZE_X, Double.parseDouble(i_tfCarroyPrincX.getText()));
			props.setPropertie(Proprietes.PR_SIZE_Y, Double.parseDouble(i_tfCarroyPrincY.getText()));
			props.setPropertie(Proprietes.PR_SECONDSIZE_X, Double.parseDouble(i_tfCarroySecondX.getText()));
			props.setPropertie(Proprietes.PR_SECONDSIZE_Y, Double.parseDouble(i_tfCarroySecondY.getText()));
		}
		return m_style;
	}

	/**
	 * test les données déposées dans la boite (données numériques)
	 */
	private boolean isDataValide() {
		// Labels and values are parallel arrays; the first bad field shows a message and returns
		// false.
		String[] tlib = { Lang.getMsg("Taille"), Lang.getMsg("Epaisseur"), Lang.getMsg("Taille du Texte"), Lang.getMsg("Décalage X"),
				Lang.getMsg("Décalage Y") };
		String[] tVal = { i_tfTaille.getText(), i_tfEpaisseur.getText(), i_tfTxtTaille.getText(), i_tfTxtDecalX.getText(),
				i_tfTxtDecalY.getText() };
		int val;
		mLog.trace(Log.DEBUG, "isDataValide", "controle les données saisies");
		for (int i = 0; i < tlib.length; i++) {
			if (tVal[i] == null || tVal[i].length() == 0) {
				mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de la variable %% vide"), new Object[] { tlib[i] });
				Tools.afficheInformationMessage(2, Lang.getMsg("La valeur de la coordonnée") + ' ' + tlib[i] + ' '
						+ Lang.getMsg("est vide"));
				return false;
			}
			try {
				val = Integer.parseInt(tVal[i]);
				if (val < 0) {
					mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de la variable %% négative (val=%%)"),
							new Object[] { tlib[i], tVal[i] });
					Tools.afficheInformationMessage(2, Lang.getMsg("La valeur de la donnée") + ' ' + tlib[i] + ' '
							+ Lang.getMsg("est incorrecte (valeur négative)"));
					return false;
				}
				// Zero is refused only for the first three entries (size, thickness, text size).
				// For example "0" as Taille fails, "0" as Décalage X passes, and "-3" fails
				// anywhere.
				if (val == 0 && i < 3) {
					mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de la variable %% nulle") + " (val=%%)", new Object[] {
							tlib[i], tVal[i] });
					Tools.afficheInformationMessage(2, Lang.getMsg("La valeur de la donnée") + ' ' + tlib[i] + ' '
							+ Lang.getMsg("est incorrecte (valeur nulle)"));
					return false;
				}
			} catch (Exception e) {
				mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de la variable %% invalide") + " (val=%%)", new Object[] {
						tlib[i], tVal[i] });
				Tools.afficheInformationMessage(2, Lang.getMsg("La valeur de la coordonnée") + ' ' + tlib[i] + ' '
						+ Lang.getMsg("est incorrecte (valeur numérique attendue)"));
				return false;
			}
		} // for i++

		// contrôle les tailles du carroyage
		if (m_typeConfig == CONFIG_CARROY) {
			if (!Tools.isValueDoubleOK(i_tfCarroyPrincX.getText(), true)) {
				mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("La taille du carroyage principale en X est incorrecte"));
				Tools.afficheInformationMessage(2, Lang.getMsg("Le carroyage principale en X est incorrecte"));
				return false;
			}
			if (!Tools.isValueDoubleOK(i_tfCarroyPrincY.getText(), true)) {
				mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("La taille du carroyage principale en Y est incorrecte"));
				Tools.afficheInformationMessage(2, Lang.getMsg("Le carroyage principale en Y est incorrecte"));
				return false;
			}
			if (!Tools.isValueDoubleOK(i_tfCarroySecondX.getText(), true)) {
				mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("La taille du carroyage secondaire en X est incorrecte"));
				Tools.afficheInformationMessage(2, Lang.getMsg("Le carroyage secondaire en X est incorrecte"));
				return false;
			}
			if (!Tools.isValueDoubleOK(i_tfCarroySecondY.getText(), true)) {
				mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("La taille du carroyage secondaire en Y est incorrecte"));
				Tools.afficheInformationMessage(2, Lang.getMsg("Le carroyage secondaire en Y est incorrecte"));
				return false;
			}
		}
		// contrôle le nouveau style
		if (i_tfNouveauStyle.isEnabled()) {
			String nom = i_tfNouveauStyle.getText();
			if (nom == null || nom.length() < 1) {
				mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur du nouveau nom de style vide ou nulle"));
				Tools.afficheInformationMessage(2, Lang.getMsg("Valeur du nouveau nom de style vide ou nulle"));
				return false;
			}
			nom = nom.toUpperCase();
			if (m_styles.getStyleExiste(nom) != null) {
				mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Le nouveau nom de style existe déjà") + "(" + nom + ")");
				Tools.afficheInformationMessage(2, Lang.getMsg("Le nouveau nom de style existe déjà") + "(" + nom + ")");
				return false;
			}

			// Si une image de symbole est définie, vérifie que la fichier existe bien
			if (i_tfIimageSymbole.isEnabled() && (!Tools.isFileExiste(i_tfIimageSymbole.getText()))) {

				mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Le fichier image est introuvable") + " ("
						+ i_tfIimageSymbole.getText() + ")");
				Tools.afficheInformationMessage(2, Lang.getMsg("Le fichier image est introuvable") + " ("
						+ i_tfIimageSymbole.getText() + ")");
				return false;

			}

			mLog.trace(Log.DEBUG, "isDataValide", "les données saisies sont OK");
			return true;
		}
		return checkParenteOK();
	}

	/**
	 * Verifie que le père choisi pour ce style est correct
	 */
	private boolean checkParenteOK() {
		if (m_typeConfig == CONFIG_CARROY) {
			// Pour un carroyage pas de pb!
			return true;
		}
		// Both names are read from the combos, so the check reflects the current selection and not
		// the stored parent.
		String pere = (String) i_lstPere.getSelectedItem();
		String fils = (String) i_lstStyle.getSelectedItem();
		if (pere != null && pere.equals(fils)) {
			mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Un style ne peut avoir pour père lui-même") + " : père=" + pere
					+ " et style=" + fils);
			Tools.afficheInformationMessage(2, Lang.getMsg("Un style ne peut avoir pour père lui-même"));
			return false;
		}
		// Walks up from the chosen parent through getNomPere until the chain ends. For example,
		// editing A with parent B, B's parent C and C's parent A, the walk goes B, C, A and fails
		// with "A / B / C / A".
		String nom = m_style.getName();
		String descendance = nom + " / " + pere + " / ";
		while (pere != null && pere.length() > 0) {
			if (m_typeConfig != CONFIG_POINT) {
				// style generique
				if (m_styles.getStyleExiste(pere) == null) {
					mLog.trace(Log.WARNING, "checkParenteOK", Lang.getMsg("Annomalie : pere") + " \"" + pere + "\" "
							+ Lang.getMsg("non trouvé") + " (" + descendance + pere + ")");
					return true;
				} else {
					pere = (m_styles.getStyleExiste(pere)).getNomPere();
				}
			} else {
				// Point mode resolves names through LstStylesSpe.chercheStyle, so m_styles must be
				// a LstStylesSpe in this mode.
				if (((LstStylesSpe) m_styles).chercheStyle(pere) == null) {
					mLog.trace(Log.WARNING, "checkParenteOK", Lang.getMsg("Annomalie : pere") + " \"" + pere + "\" "
							+ Lang.getMsg("non trouvé") + " (" + descendance + pere + ")");
					return true;
				}
				pere = (((LstStylesSpe) m_styles).chercheStyle(pere)).getNomPere();
			}
			if (nom.equals(pere)) {
				mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Le style %% a pour pere l'un de ses fils : %% (%%)"), new Object[] {
						nom, i_lstPere.getSelectedItem(), descendance + pere });
				Tools.afficheInformationMessage(2, Lang
						.getMsg("Un style ne peut avoir pour père lui-même ou un de ses descendant") + " (" + descendance + pere + ")");
				return false;
			}
			descendance += pere + " / ";
		}
		return true;
	}

	/**
	 * Parses the field as an integer and stores it under champ, then redraws; negative values pass
	 * here, since only isDataValide refuses them.
	 */
	private void testValInt(JTextField champTexte, String champ) {
		Integer val = new Integer(0);
		try {
			val = new Integer(champTexte.getText());
		} catch (Exception e) {
			mLog.trace(Log.WARNING, "testValInt", Lang.getMsg("La valeur saisie dans le champ") + " \"" + champ + "\" "
					+ Lang.getMsg("n'est pas une valeur entière") + " (val=" + champTexte.getText() + ")");
			Tools.afficheInformationMessage(2, Lang.getMsg("La valeur saisie dans le champ") + " \"" + champ + "\" "
					+ Lang.getMsg("n'est pas une valeur entière") + " (val=" + champTexte.getText() + ")");
			// On bad input the style keeps its old value and no redraw happens here.
			return;
		}
		m_style.setPropertie(champ, val);
		raffraichirCarte();
	}

	/**
	 * Does not redraw itself; itemStateChanged redraws after its dispatch.
	 */
	private void setValColor(JComboBox<String> liste, String champ) {
		TColor val = TColorList.getColorSelected(liste);
		m_style.setPropertie(champ, val);
	}

	private void miseAJourGraphique() {
		// doit etre appelee après chaque changement de style
		raffraichirCarte();
	}

	/**
	 * Order matters: objects are reprojected and the map is redrawn before the image is copied
	 * into the preview panel.
	 */
	private void raffraichirCarte() {
		// permet de mettre a jour la carte avec les nouveaux parametres
		m_carte.projeteObjets();
		m_carte.raffraichirCarteTout();
		i_carte.majImageCarte(m_carte);
	}

	/**
	 * met à jour les champs de saisie pour tenir compte de la saisie actuelle lance au debut ou apres un choix
	 * d'utilisateur. Affiche tout pour etre toujours synchro avec le modele.
	 */
	private void miseAJourInterface() {
		// permet de mettre à jour tous les champs
		// avec les données du style courant
		int posit;
		// Clears the new-name text only; its enabled state is left alone.
		i_tfNouveauStyle.setText("");
		i_tfTaille.setText("" + m_style.getPropertieInt("TAILLE"));
		i_tfEpaisseur.setText("" + m_style.getPropertieInt("EPAISSEUR"));
		i_tfTxtTaille.setText("" + m_style.getPropertieInt("TAILLE_TXT"));
		i_tfTxtDecalX.setText("" + m_style.getPropertieInt("TXT_X"));
		i_tfTxtDecalY.setText("" + m_style.getPropertieInt("TXT_Y"));

		i_cbPlein.setSelected(m_style.getPropertieBoolean("PLEIN"));

		i_cbTxtGras.setSelected(m_style.getPropertieBoolean("TXTGRAS"));
		i_cbTxtItalique.setSelected(m_style.getPropertieBoolean("TXTITALIC"));
		i_cbTxtFondBlanc.setSelected(m_style.getPropertieBoolean("TXTFONDBLANC"));

		// INFOCODE outside 0..3 falls back to "Aucun".
		JRadioButton[] tab = { i_rdTxtAucun, i_rdTxtCode, i_rdTxtNom, i_rdTxtZ };
		posit = m_style.getPropertieInt("INFOCODE");
		if (posit >= 0 && posit < tab.length) {
			tab[posit].setSelected(true);
		} else {
			tab[0].setSelected(true);
		}

		setValeurListeCoul(i_lstCouleur, "COULEUR_PT");
		setValeurListeCoul(i_lstCoulSelect, "COULEUR_SELECT");

		setValeurListe(i_lstTxtFont, "FONT");
		setValeurListeCoul(i_lstTxtCoul, "COULEUR_TXT");

		setValeurListe(i_lstSymbole, "SYMBOL");
		// le champ image n'est actif que pour le symbole imagette
		i_tfIimageSymbole.setEnabled(i_lstSymbole.getSelectedItem().equals(LstSymbolePoint.SYMBOL_IMAGETTE));
		if (i_tfIimageSymbole.isEnabled()) {
			i_tfIimageSymbole.setText(m_style.getPropertieString("FICHIER"));
		} else {
			i_tfIimageSymbole.setText("");
		}
		i_btParcourir.setEnabled(i_tfIimageSymbole.isEnabled());
		// In point mode the parent combo shows the parent of the generic style the point uses.
		if (m_typeConfig != CONFIG_POINT) {
			i_lstPere.setSelectedItem(m_style.getNomPere());
		} else {
			i_lstPere.setSelectedItem((m_style.getStylePere()).getNomPere());
		}

		if (m_typeConfig == CONFIG_CARROY) {
			setValeurListeCoul(i_lstCoulSecond, "COULEUR_PT2");
			majChampDouble(i_tfCarroyPrincX, m_paramCarroy[0]);
			majChampDouble(i_tfCarroyPrincY, m_paramCarroy[1]);
			majChampDouble(i_tfCarroySecondX, m_paramCarroy[2]);
			majChampDouble(i_tfCarroySecondY, m_paramCarroy[3]);
		} else {
			// POSITLIB outside 0..9 selects index 7, the automatic position.
			posit = m_style.getPropertieInt("POSITLIB");
			if (posit >= 0 && posit < i_rdPositLabel.length) {
				i_rdPositLabel[posit].setSelected(true);
			} else {
				i_rdPositLabel[7].setSelected(true);
			}
		}
	}

	/**
	 * Picks the decimals by size: 0.05 gives 6 decimals, 0.5 gives 3, and 250.0 is shown as
	 * "250.0"; negative values take the 6-decimal branch.
	 */
	private void majChampDouble(JTextField champ, double val) {
		// mise a jour des champ double
		if (val < 0.1) {
			champ.setText(Tools.printDoubleDecimal(val, 6));
		} else if (val < 1) {
			champ.setText(Tools.printDoubleDecimal(val, 3));
		} else {
			champ.setText("" + val);
		}
	}

	private void setValeurListe(JComboBox<String> liste, String param) {
		String val = m_style.getPropertieString(param);
		if (val == null) {
			val = "";
		}
		// Selects only when the value differs, so no item event fires when it is already shown; on
		// a non-editable combo a value absent from the list leaves the selection unchanged.
		if (!val.equals(liste.getSelectedItem())) {
			liste.setSelectedItem(val);
		}
	}

	private void setValeurListeCoul(JComboBox<String> liste, String param) {
		TColor val = m_style.getPropertieColor(param);
		if (val == null) {
			// A missing colour shows the TColor default.
			val = TColor.getDefault();
		}
		val.selectColorList(liste);
	}

	private void majStylePoint() {
		// Grid mode has no point to restyle, so it only redraws.
		if (m_typeConfig == CONFIG_CARROY) {
			miseAJourGraphique();
			return;
		}
		String monStyle = (String) i_lstStyle.getSelectedItem();
		Pt_Graph pt;
		// Reassigns the preview point to the selected style; a null result means failure and keeps
		// the previous m_pt.
		pt = m_carte.changeStylePoint(m_pt, monStyle);
		if (pt == null) {
			Tools.afficheInformationMessage(0, Lang.getMsg("Erreur dans la mise à jour du style du point"));
		} else {
			m_pt = pt;
			if (m_typeConfig == CONFIG_POINT) {
				// In point mode the point's specific style becomes the edited style, and the
				// fields are reloaded from it.
				m_style = pt.getStyleSpe();
				miseAJourGraphique();
				miseAJourInterface();
			} else {
				miseAJourGraphique();
			}
		}
	}

	private void setValCheckBox(JCheckBox i_cb, String param) {
		m_style.setPropertie(param, i_cb.isSelected());
	}

	private void setValRadio(JRadioButton i_rd, String param, int val) {
		// Writes only for the selected button, since deselecting the previous button also fires a
		// change event.
		if (i_rd.isSelected()) {
			m_style.setPropertie(param, Integer.valueOf(val));
		}
	}

	/**
	 * Méthode lancée quant on clic sur le bouton "Enregistrer" Attention, enregistrer ne veut pas dire valider !
	 */
	private void enregistrerModifStyle() {
		// Nothing is written unless every field validates.
		if (!isDataValide()) {
			return;
		}
		if (i_tfNouveauStyle.isEnabled()) {
			// A new style is built from the uppercased name and the selected parent, and the
			// values below are written into it instead of the previous style.
			m_style = new Style(i_tfNouveauStyle.getText().toUpperCase(), i_lstPere.getSelectedItem().toString(), m_styles);
		}
		// The integer parses cannot fail here, because isDataValide checked these five fields.
		m_style.setPropertie("TAILLE", Integer.valueOf(Integer.parseInt(i_tfTaille.getText())));
		m_style.setPropertie("EPAISSEUR", Integer.valueOf(Integer.parseInt(i_tfEpaisseur.getText())));
		m_style.setPropertie("TAILLE_TXT", Integer.valueOf(Integer.parseInt(i_tfTxtTaille.getText())));
		m_style.setPropertie("TXT_X", Integer.valueOf(Integer.parseInt(i_tfTxtDecalX.getText())));
		m_style.setPropertie("TXT_Y", Integer.valueOf(Integer.parseInt(i_tfTxtDecalY.getText())));
		m_style.setPropertie("PLEIN", i_cbPlein.isSelected());
		m_style.setPropertie("TXTGRAS", i_cbTxtGras.isSelected());
		m_style.setPropertie("TXTITALIC", i_cbTxtItalique.isSelected());
		m_style.setPropertie("TXTFONDBLANC", i_cbTxtFondBlanc.isSelected());

		// The selected button's index becomes INFOCODE.
		JRadioButton[] tab = { i_rdTxtAucun, i_rdTxtCode, i_rdTxtNom, i_rdTxtZ };
		for (int i = 0; i < tab.length; i++) {
			if (tab[i].isSelected()) {
				m_style.setPropertie("INFOCODE", Integer.valueOf(i));
			}
		}
		if (m_typeConfig != CONFIG_CARROY) {
			for (int i = 0; i < i_rdPositLabel.length; i++) {
				if (i_rdPositLabel[i].isSelected()) {
					m_style.setPropertie("POSITLIB", Integer.valueOf(i));
				}
			}
			// enregistre les infos filiques
			if (m_typeConfig == CONFIG_STYLES) {
				if (i_lstPere.getSelectedItem() == null) {
					m_style.setPere(null);
				} else {
					m_style.setPere(i_lstPere.getSelectedItem().toString());
				}
			} else
				m_style.setPere(i_lstStyle.getSelectedItem().toString());
		}
		m_style.setPropertie("COULEUR_PT", TColorList.getColorSelected(i_lstCouleur));
		m_style.setPropertie("COULEUR_SELECT", TColorList.getColorSelected(i_lstCoulSelect));
		// FICHIER is cleared whenever the symbol is not the imagette.
		if (i_tfIimageSymbole.isEnabled()) {
			m_style.setPropertie("FICHIER", i_tfIimageSymbole.getText());
		} else {
			m_style.setPropertie("FICHIER", (String) null);
		}
		m_style.setPropertie("COULEUR_TXT", TColorList.getColorSelected(i_lstTxtCoul));
		// COULEUR_PT2 is written in every mode, not only for grids.
		m_style.setPropertie("COULEUR_PT2", TColorList.getColorSelected(i_lstCoulSecond));
		m_style.setPropertie("FONT", i_lstTxtFont.getSelectedItem().toString());
		m_style.setPropertie("SYMBOL", i_lstSymbole.getSelectedItem().toString());

		// A new style is registered under its name, the new-name field is disabled again, both
		// lists are reloaded and the new name is selected.
		if (i_tfNouveauStyle.isEnabled()) {
			// style generique
			m_styles.ajouteStyle(m_style.getName(), m_style);
			// recharge la liste des styles
			String cle = m_style.getName();
			i_tfNouveauStyle.setEnabled(false);
			chargeListeStyles();
			i_lstStyle.setSelectedItem(cle);
		}
	}

	public void itemStateChanged(ItemEvent evt) {
		if (evt.getSource().equals(i_lstStyle)) {
			String cle;
			cle = (String) i_lstStyle.getSelectedItem();
			mLog.trace(Log.DEBUG, "itemStateChanged", "Recherche du premier nouveau style : " + cle);
			if (cle == null) {
				return;
			}
			// Style-set and grid modes switch to the named generic style; point mode keeps its own
			// style and reparents it, or sets m_style to null when the name is unknown.
			if (m_typeConfig != CONFIG_POINT) {
				m_style = m_styles.getStyleExiste(cle);
			} else {
				if (((LstStylesSpe) m_styles).chercheStyle(cle) != null) {
					m_style.setPere(cle);
				} else {
					m_style = null;
				}
			}
			if (m_style == null) {
				// incohérence...
				mLog.trace(Log.WARNING, "itemStateChanged", Lang.getMsg("Style %% introuvable dans la liste !!!"),
						new Object[] { i_lstStyle.getSelectedItem() });
				Tools.afficheInformationMessage(2, Tools.formatChaineParam(Lang
						.getMsg("Le style %% est introuvable : incohérence des données !"),
						new Object[] { i_lstStyle.getSelectedItem() }));
				// Falls back to the first generic style so the fields below always have a style to
				// read.
				m_style = m_styles.getStyleExiste((String) m_styles.getListStyleGenerique().nextElement());
			}

			// Fields are reloaded before the style is reapplied to the preview point.
			miseAJourInterface();
			majStylePoint();
		} else if (evt.getSource().equals(i_lstCouleur)) {
			if (i_lstCouleur.getSelectedItem() != null) {
				setValColor(i_lstCouleur, "COULEUR_PT");
			}
		} else if (evt.getSource().equals(i_lstCoulSelect)) {
			if (i_lstCoulSelect.getSelectedItem() != null) {
				setValColor(i_lstCoulSelect, "COULEUR_SELECT");
			}
		} else if (evt.getSource().equals(i_lstTxtCoul)) {
			if (i_lstTxtCoul.getSelectedItem() != null) {
				setValColor(i_lstTxtCoul, "COULEUR_TXT");
			}
		} else if (evt.getSource().equals(i_lstTxtFont)) {
			if (i_lstTxtFont.getSelectedItem() != null) {
				m_style.setPropertie("FONT", i_lstTxtFont.getSelectedItem().toString());
			}
		} else if (evt.getSource().equals(i_lstSymbole)) {
			if (i_lstSymbole.getSelectedItem() != null) {
				m_style.setPropertie("SYMBOL", i_lstSymbole.getSelectedItem().toString());

				// le champ image n'est actif que pour le symbole imagette
				i_tfIimageSymbole.setEnabled(i_lstSymbole.getSelectedItem().equals(LstSymbolePoint.SYMBOL_IMAGETTE));
				if (i_tfIimageSymbole.isEnabled()) {
					if (i_tfIimageSymbole.getText() == null || i_tfIimageSymbole.getText().length() == 0) {
						i_tfIimageSymbole.setText(m_style.getPropertieString("FICHIER"));
					}
				}
				i_btParcourir.setEnabled(i_tfIimageSymbole.isEnabled());

				majStylePoint();
			}
		} else if (evt.getSource().equals(i_lstPere)) {
			if (i_lstPere.getSelectedItem() != null) {
				// A valid parent rewrites the point colour from the combo; an invalid one resets
				// to index 0, the empty parent. The parent itself is stored only by
				// enregistrerModifStyle.
				if (checkParenteOK()) {
					setValColor(i_lstCouleur, "COULEUR_PT");
				} else {
					i_lstPere.setSelectedIndex(0);
				}
			}
		}
		// Every item event ends with a redraw, including branches that have already redrawn.
		raffraichirCarte();
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(i_btAppliquer)) {
			miseAJourGraphique();
		} else if (evt.getSource().equals(i_btCancel)) {
			// Style-set mode checks the whole set and grid mode the edited style; in point mode
			// modif stays false, so the dialog closes without asking.
			boolean modif = false;
			if (m_typeConfig == CONFIG_STYLES) {
				modif = m_styles.isModified();
			} else if (m_typeConfig == CONFIG_CARROY) {
				modif = m_style.isModified();
			}
			if (modif) {
				if (Tools.poseQuestion(0, Lang.getMsg("Attention!"), Lang
						.getMsg("Voulez-vous abandonner toute votre saisie ? toutes les modifications seront perdues."))) {
					m_askSaved = false;
					setVisible(false);
				}
			} else {
				setVisible(false);
			}
		} else if (evt.getSource().equals(i_btEnregistrer)) {
			// In point and grid modes a Save that passes isDataValide also closes the dialog and
			// marks the input valid; in style-set mode only OK does that.
			enregistrerModifStyle();
			if (m_typeConfig == CONFIG_STYLES) {
				// ne valide pas
			} else if (isDataValide()) {
				m_askSaved = false;
				setVisible(false);
				m_isValide = true;
				mLog.trace(Log.DEBUG, "actionPerformed OK", "validation de saisie des styles");
			}
		} else if (evt.getSource().equals(i_btOK)) {
			// OK requires valid data and then an explicit confirmation before closing as valid.
			if (isDataValide()
					&& Tools.poseQuestion(0, Lang.getMsg("Attention!"), Lang
							.getMsg("Voulez-vous enregistrer vos modifications ? tous les changements seronts pris en compte dans la carte."))) {
				m_askSaved = false;
				setVisible(false);
				m_isValide = true;
				mLog.trace(Log.DEBUG, "actionPerformed OK", "validation de saisie des styles");
			}
		} else if (evt.getSource().equals(i_btAide)) {
			// The help window opens at the "#FenetreStyles" anchor of the translated help file.
			setModal(false);
			new FenHtmlPanel(Lang.getMsg("Aide pour les styles de points"), // titre
					Lang.getFichierTraduit("help/help.html"), // fichier d'aide
					"#FenetreStyles"// tag
			);

		} else if (evt.getSource().equals(i_btNouveau)) {
			// affiche le champ adéquat
			i_tfNouveauStyle.setEnabled(true);
			i_tfNouveauStyle.requestFocus();
		} else if (evt.getSource().equals(i_btSupprimer)) {
			if (Tools.poseQuestion(0, Lang.getMsg("Attention!"), Lang
					.getMsg("Voulez-vous supprimer le style actuel") + " (" + m_style.getName() + ") ?")) {
				// Deletes by name, reloads the lists and selects the first remaining style.
				m_styles.supprimeStyle(m_style.getName());
				chargeListeStyles();
				i_lstStyle.setSelectedIndex(0);
			}
		} else if (evt.getSource().equals(i_lstStyle)) {
			mLog.trace(Log.DEBUG, "actionPerformed", "Evénement " + evt.getWhen() + " sur liste styles. Select i="
					+ i_lstStyle.getSelectedIndex() + " val=" + i_lstStyle.getSelectedItem());
			m_style = m_styles.getStyleExiste((String) i_lstStyle.getSelectedItem());
			i_tfNouveauStyle.setEnabled(false);
			majStylePoint();
		} else if (evt.getSource().equals(i_btParcourir)) {

			// A null result means no file was chosen, and nothing changes.
			String fich = Tools.demandeNomFichier(2, true);

			if (fich != null) {

				i_tfIimageSymbole.setText(fich);
				m_style.setPropertie("FICHIER", i_tfIimageSymbole.getText());
				raffraichirCarte();

			}

		}
	}

	public void focusGained(FocusEvent evt) {
	}

	public void focusLost(FocusEvent evt) {
		// Each integer field is parsed and stored when it loses focus, so edits reach the preview
		// without pressing Save.
		if (evt.getSource().equals(i_tfTaille)) {
			testValInt(i_tfTaille, "TAILLE");
		} else if (evt.getSource().equals(i_tfEpaisseur)) {
			testValInt(i_tfEpaisseur, "EPAISSEUR");
		} else if (evt.getSource().equals(i_tfTxtTaille)) {
			testValInt(i_tfTxtTaille, "TAILLE_TXT");
		} else if (evt.getSource().equals(i_tfTxtDecalX)) {
			testValInt(i_tfTxtDecalX, "TXT_X");
		} else if (evt.getSource().equals(i_tfTxtDecalY)) {
			testValInt(i_tfTxtDecalY, "TXT_Y");
		} else if (evt.getSource().equals(i_tfIimageSymbole)) {
			// The path is stored only when the file exists; a non-empty path to a missing file is
			// logged and returns without a redraw, while an empty path leaves FICHIER as it was.
			if(Tools.isFileExiste(i_tfIimageSymbole.getText())) {				
				m_style.setPropertie("FICHIER", i_tfIimageSymbole.getText());
				raffraichirCarte();
			} else if (!"".equals(i_tfIimageSymbole.getText())) {
				mLog.trace(Log.WARNING, "focusLost", Lang.getMsg("Le nom du fichier saisie dans le champ Image du symbole est introuvable") + " (val=" + i_tfIimageSymbole.getText() + ")");
				return;
			}
		}
		miseAJourGraphique();
	}

	public void stateChanged(ChangeEvent evt) {
		// Change events also fire on rollover and press, so each branch writes the current
		// selected state and the method redraws every time.
		if (evt.getSource().equals(i_cbTxtGras)) {
			setValCheckBox(i_cbTxtGras, "TXTGRAS");
		} else if (evt.getSource().equals(i_cbTxtItalique)) {
			setValCheckBox(i_cbTxtItalique, "TXTITALIC");
		} else if (evt.getSource().equals(i_cbTxtFondBlanc)) {
			setValCheckBox(i_cbTxtFondBlanc, "TXTFONDBLANC");
		} else if (evt.getSource().equals(i_rdTxtAucun)) {
			setValRadio(i_rdTxtAucun, "INFOCODE", 0);
		} else if (evt.getSource().equals(i_rdTxtCode)) {
			setValRadio(i_rdTxtCode, "INFOCODE", 1);
		} else if (evt.getSource().equals(i_rdTxtNom)) {
			setValRadio(i_rdTxtNom, "INFOCODE", 2);
		} else if (evt.getSource().equals(i_rdTxtZ)) {
			setValRadio(i_rdTxtZ, "INFOCODE", 3);
		} else if (evt.getSource().equals(i_cbPlein)) {
			setValCheckBox(i_cbPlein, "PLEIN");
		} else {
			// Label position buttons set the position on the preview point directly; POSITLIB in
			// the style changes only on Save.
			for (int i = 0; i < i_rdPositLabel.length; i++) {
				if (evt.getSource().equals(i_rdPositLabel[i]) && i_rdPositLabel[i].isSelected()) {
					m_pt.setPositLib(i);
				}
			}
		}
		miseAJourGraphique();
	}

	/**
	 * Only windowClosing acts among the WindowListener methods; the others are required by the
	 * interface and do nothing.
	 */
	public void windowActivated(WindowEvent evt) {
	}

	public void windowClosed(WindowEvent evt) {
	}

	public void windowClosing(WindowEvent evt) {
		// While still true, the flag is recomputed from the modified state for the current mode,
		// so an untouched style closes without a question.
		if (m_askSaved) {
			if (m_typeConfig == CONFIG_STYLES) {
				m_askSaved = m_styles.isModified();
			} else if (m_typeConfig == CONFIG_POINT) {
				m_askSaved = m_style.isModified();
			} else if (m_typeConfig == CONFIG_CARROY) {
				m_askSaved = m_style.isModified();
			}
		}
		// With DO_NOTHING_ON_CLOSE set, refusing the question keeps the dialog open.
		if (m_askSaved) {
			if (Tools.poseQuestion(0, Lang.getMsg("Attention!"), Lang
					.getMsg("Voulez-vous abandonner toute votre saisie ? toutes les modifications seront perdues."))) {
				setVisible(false);
			}
		} else {
			setVisible(false);
		}
	}

	public void windowDeactivated(WindowEvent evt) {
	}

	public void windowDeiconified(WindowEvent evt) {
	}

	public void windowIconified(WindowEvent evt) {
	}

	public void windowOpened(WindowEvent evt) {
	}
}
