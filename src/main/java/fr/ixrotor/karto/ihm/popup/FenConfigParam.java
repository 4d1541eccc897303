/*
 * Shows a tabbed dialog for editing the application settings on a private copy of Proprietes, then
 * hands that copy back to the caller. The constructor builds the five tabs, fills every widget
 * from the copy through chargeValeurs, and shows itself. When modal, setVisible blocks until
 * Annuler or Valider hides the dialog, after which the caller reads isSaisieOK and getNewVal.
 * Every button, radio, focus, checkbox and list event arrives in this one object and is routed by
 * its source. Valider and Enregistrer run testSaisieOK before enregistrerSaisie copies the fields
 * back, while the color buttons write custom colors into the copy at once, so those stay in it
 * even after Annuler.
 */
package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.ihm.PanelImage;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own listener for every control it creates, so each handler below compares the event
 * source with fields to decide what to do. A new control needs both a listener registration where
 * it is built and a branch in the matching handler.
 */
public class FenConfigParam extends JDialog implements ActionListener, FocusListener, ChangeListener, ListSelectionListener {

	/** Serial ID for serialization */
	private static final long serialVersionUID = 1L;

	/** Objet de Log pour cette classe */
	Log mLog = new Log("FenConfigParam");

	// **************************************************
	// saisies des répertoires
	JTextField i_tfRepImage		= new JTextField("", 50);
	JTextField i_tfRepCarte		= new JTextField("", 50);
	JTextField i_tfRepCalque	= new JTextField("", 50);
	JTextField i_tfRepAnnexes	= new JTextField("", 50);
	JTextField i_tfRepStyles	= new JTextField("", 50);

	/**
	 * Each Parcourir button is paired with the text field on the same row; actionPerformed maps
	 * the button to its field and rechercheNomDir writes the chosen directory into it.
	 */
	JButton i_btRepImage		= new JButton(Lang.getMsg("Parcourir"));
	JButton i_btRepCarte		= new JButton(Lang.getMsg("Parcourir"));
	JButton i_btRepCalque		= new JButton(Lang.getMsg("Parcourir"));
	JButton i_btRepAnnexes		= new JButton(Lang.getMsg("Parcourir"));
	JButton i_btRepStyles		= new JButton(Lang.getMsg("Parcourir"));

	// **************************************************
	// suffixes
	JTextField i_tfSuffixPts		= new JTextField("", 6);
	JTextField i_tfSuffixCarte		= new JTextField("", 6);
	JTextField i_tfSuffixCalque		= new JTextField("", 6);
	JTextField i_tfSuffixStyle		= new JTextField("", 6);
	JTextField i_tfSuffixStyleGlob	= new JTextField("", 6);
	JTextField i_tfPrefixStyle		= new JTextField("", 6);
	JTextField i_tfFichLog		= new JTextField("", 50);
	JButton i_btFichLog			= new JButton(Lang.getMsg("Parcourir"));

	JCheckBox i_cbCheminRelatif	= new JCheckBox();
	JCheckBox i_cbOptimPositLib	= new JCheckBox();
	JCheckBox i_cbOuvertureAutoLast		= new JCheckBox();
	JCheckBox i_cbEnregAutoModif		= new JCheckBox();
	JCheckBox i_cbAffCalqueInv			= new JCheckBox();
	JCheckBox i_cbTraceInterSegment		= new JCheckBox();
	JCheckBox i_cbOptimisAffich			= new JCheckBox();
	JCheckBox i_cbMultiThread			= new JCheckBox();
	JTextField i_tfTailleHisto	= new JTextField("", 6);
	JTextField i_tfTailleFenPoint	= new JTextField("", 6);
	JTextField i_tfZoomFenPoint	= new JTextField("", 6);
	JTextField i_tfTailleFenAnnex1	= new JTextField("", 6);
	JTextField i_tfTailleFenAnnex2	= new JTextField("", 6);
	JTextField i_tfTailleFenCarte	= new JTextField("", 6);
	JTextField i_tfTailleFenPlan	= new JTextField("", 6);
	JTextField i_tfNbMaxCarroy1	= new JTextField("", 6);
	JTextField i_tfNbMaxCarroy2	= new JTextField("", 6);
	JTextField i_tfNbThread		= new JTextField("", 6);
	/**
	 * Filled by TColorList.getDropListColor. chargeValeurs selects the stored background color in
	 * it, and enregistrerSaisie stores the toString of the selected entry back under PR_COULFOND.
	 */
	JComboBox<String> i_lstCoulDef			= TColorList.getDropListColor(true);
	JComboBox<String> i_lstDebugLevel		= new JComboBox<String>();

	JComboBox<String> i_lstSuffixImg		= new JComboBox<String>();
	JTextField i_tfTailleImagetteX	= new JTextField("", 6);
	JTextField i_tfTailleImagetteY	= new JTextField("", 6);

	JTextField i_tfSeuilDistance	= new JTextField("", 15);
	JTextField i_tfCoeffPouce	= new JTextField("", 15);
	JTextField i_tfCoeffVtopoCalib	= new JTextField("", 15);
	JTextField i_tfCoeffCmCalib	= new JTextField("", 15);
	/**
	 * Shown disabled on the constants tab, so its value is never typed. It is only loaded from
	 * PR_DPIECRAN or recomputed by majNbDpi from the ruler length, and enregistrerSaisie saves
	 * whatever text it holds.
	 */
	JTextField i_tfNbDPIEcran	= new JTextField("", 6);

	/**
	 * Measured length between the two marks of the ruler image, in whichever unit i_cbUnitCM or
	 * i_cbUnitPouce selects. Leaving the field or switching the unit recomputes the DPI field from
	 * it.
	 */
	JTextField i_tfLgRegle	= new JTextField("", 10);
	JCheckBox i_cbUnitCM	= new JCheckBox();
	JCheckBox i_cbUnitPouce	= new JCheckBox();

	/**
	 * One zoom scale per line; chargeValeurs joins the numbered PR_ECHELLEECRAN keys into it and
	 * enregistrerSaisie splits it back into keys 0, 1, 2 and so on.
	 */
	JTextArea i_taListZoom	= new JTextArea();

	// Langue
	JTextField i_tfLang		= new JTextField("", 6);
	JTextField i_tfPays	= new JTextField("", 6);
	/**
	 * Shows the flag image for the country code; reloaded by chargeValeurs and by testerLangues
	 * once a flag file has been found.
	 */
	PanelImage i_imgFlag	= new PanelImage();
	JButton i_btVerifier = new JButton(Lang.getMsg("Vérifier"));

	// Couleur
	String m_oldColor		= null;
	/**
	 * Names of the custom colors held in m_props. Selecting one fills the name and RGB fields and
	 * records the name in m_oldColor, which modifierCouleur and supprimerCouleur use to know which
	 * color they act on.
	 */
	JList<String> i_taListCouleur		= new JList<String>();
	JTextField i_tfcouleur	= new JTextField("", 8);
	JTextField i_tfRVal	= new JTextField("", 4);
	JTextField i_tfGVal	= new JTextField("", 4);
	JTextField i_tfBVal	= new JTextField("", 4);
	/**
	 * The two radios decide whether i_tfRVal, i_tfGVal and i_tfBVal are read and written in base
	 * 16 or base 10. They sit in one ButtonGroup, and m_oldModHexa remembers which base the
	 * current field text is in.
	 */
	JRadioButton i_rdHexaMode	=  new JRadioButton(Lang.getMsg("Hexadécimale (00-FF)"), false);
	JRadioButton i_rdDecimMode	=  new JRadioButton(Lang.getMsg("Décimale (0-255)"), false);
	JButton i_btAppliquerColor = new JButton(Lang.getMsg("Appliquer"));
	JButton i_btAjouterColor	= new JButton(Lang.getMsg("Ajouter"));
	JButton i_btSupprimerColor	= new JButton(Lang.getMsg("Supprimer"));
	JButton i_btModifierColor	= new JButton(Lang.getMsg("Modifier"));
	/**
	 * A 30 by 20 swatch, redrawn with the color being edited by Tester, by list selection and
	 * after adding or modifying a color.
	 */
	PanelImage i_piTestColor	= new PanelImage();

	JButton i_btOuvrir	= new JButton(Lang.getMsg("Ouvrir"));
	JButton i_btEnregistrer	= new JButton(Lang.getMsg("Enregistrer"));
	JButton i_btAnnuler	= new JButton(Lang.getMsg("Annuler"));
	JButton i_btValider	= new JButton(Lang.getMsg("Valider"));
	JButton i_btAide		= new JButton(Lang.getMsg("Aide"));

	/**
	 * Set to true only by Valider once validation passes, and to false by Annuler; the caller
	 * reads it through isSaisieOK after the dialog is hidden.
	 */
	boolean m_saisieOK	= false;

	/** Les propriétées dans leur dernier état connu */
	Proprietes m_props;

	/** écart en pouce et en centimètre */
	private double COEFFDPI = 2.54;

	/**
	 * True when the RGB fields hold hexadecimal text. majValeursColor compares it with the
	 * selected radio to detect a real mode change and to pick the radix for parsing the old text.
	 * buildOngletCouleurs sets it to true together with the hex radio.
	 */
	boolean m_oldModHexa = false;

	/**
	 * Crée un fenêtre de saisie des paros
	 * lecture des paros existants ci nécessaire
	 * 
	 * @param pere
	 * @param titre
	 * @param modal
	 */
	public FenConfigParam(Frame pere, String titre, boolean modal) {
		// Passing modal through to JDialog matters because the setVisible call at the end blocks
		// the calling thread only for a modal dialog.
		super(pere, titre, modal);
		// initPanel must run before chargeValeurs: the widgets filled there are laid out here. The
		// ruler checkboxes also get their listeners here, so loading the values already triggers
		// the DPI recomputation.
		initPanel();

		mLog.trace(Log.DEBUG, "FenConfigParam", "fenetre créée");

		// Creates the private Proprietes clone on first call and copies every stored value into
		// the widgets.
		chargeValeurs();
		
		pack();
		setLocationRelativeTo(null);
		// setLocationRelativeTo(null) centers the dialog on the screen. For a modal dialog
		// setVisible(true) returns only after Annuler or Valider hides it, so the constructor
		// itself waits for the user's answer.
		setVisible(true);
	}

	/**
	 * Initialise le panel
	 */
	private void initPanel() {
		// The tabs fill the center and the command buttons the bottom strip; the order of addTab
		// calls is the tab order the user sees.
		JPanel pan = new JPanel(new BorderLayout());
		// **************************************************
		// onglets
		JTabbedPane	onglets = new JTabbedPane(SwingConstants.TOP);

		// Fichiers
		onglets.addTab(Lang.getMsg("Fichiers") , buildOngleFichier());

		// Avancé
		onglets.addTab(Lang.getMsg("Avancés"), buildOngleAvance());

		// Constantes
		onglets.addTab(Lang.getMsg("Constantes"), buildOngleConstantes());

		// Langue
		onglets.addTab(Lang.getMsg("Langue"), buildOngletLangue());

		// Couleurs
		onglets.addTab(Lang.getMsg("Couleurs"), buildOngletCouleurs());

		pan.add(onglets, BorderLayout.CENTER);

		// **************************************************
		// bt commande
		JPanel pan2 = new JPanel();
		pan2.add(i_btOuvrir);
		pan2.add(i_btEnregistrer);
		pan2.add(i_btAnnuler);
		pan2.add(i_btValider);
		pan2.add(i_btAide);

		// All five command buttons share actionPerformed, which tells them apart by source.
		i_btOuvrir.addActionListener(this);
		i_btEnregistrer.addActionListener(this);
		i_btAnnuler.addActionListener(this);
		i_btValider.addActionListener(this);
		i_btAide.addActionListener(this);

		pan.add(pan2, BorderLayout.SOUTH);

		add(pan);
		Tools.setIconsKarto(this);
	}

	/**
	 * Création de l'onglet des options de fichiers
	 */
	private JPanel buildOngleFichier() {
		// ajouteLigne places rows at increasing grid rows through index++. Row 0 is the heading
		// and row 1 an empty spacer; every later row is a label, a field and an optional button.
		JPanel onglet1 = new JPanel(new GridBagLayout());
		int index = 0;
		// **************************************************
		ajouteLigne(onglet1, index ++,
				new JLabel(""),
				new JLabel(Lang.getMsg("Options des Fichiers")),
				null);

		ajouteLigne(onglet1, index ++,
				new JLabel(""),
				new JLabel(""),
				null);
		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Répertoire des images")),
				i_tfRepImage,
				i_btRepImage);

		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Répertoire des cartes calibrées")),
				i_tfRepCarte,
				i_btRepCarte);

		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Répertoire des calques")),
				i_tfRepCalque,
				i_btRepCalque);

		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Répertoire des annexes (des points)")),
				i_tfRepAnnexes,
				i_btRepAnnexes);

		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Répertoire des styles de points")),
				i_tfRepStyles,
				i_btRepStyles);

		i_btRepImage.addActionListener(this);
		i_btRepCarte.addActionListener(this);
		i_btRepCalque.addActionListener(this);
		i_btRepAnnexes.addActionListener(this);
		i_btRepStyles.addActionListener(this);
		// **************************************************
		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Suffixe des fichiers de points topo")),
				i_tfSuffixPts,
				null);
		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Suffixe des fichiers de cartes")),
				i_tfSuffixCarte,
				null);
		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Suffixe des fichiers de calques")),
				i_tfSuffixCalque,
				null);
		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Suffixe des fichiers de styles spécifiques")),
				i_tfSuffixStyle,
				null);


		// The image suffix is a combo box, so its value is limited to the formats chargeValeurs
		// puts in the list; testSaisieOK has no check for it.
		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Suffixe des fichiers image à enregistrer")),
				i_lstSuffixImg,
				null);

		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Préfix des fichiers de styles")),
				i_tfPrefixStyle,
				null);
		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Suffixe des fichiers de styles")),
				i_tfSuffixStyleGlob,
				null);
		
		
		// The log level is also a combo box, filled from mLog.getListLevel in chargeValeurs. The
		// log file row below has its own browse button, handled apart from the directory ones
		// because it asks for a file.
		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Niveau de trace pour les logs")),
				i_lstDebugLevel,
				null);
		
		ajouteLigne(onglet1, index ++, 
				new JLabel(Lang.getMsg("Fichier de trace pour les logs")),
				i_tfFichLog,
				i_btFichLog);

		i_btFichLog.addActionListener(this);


		return onglet1;
	}

	/**
	 * Création de l'onglet des options avancées
	 * @return non null
	 */
	private Component buildOngleAvance() {
		// Checkboxes go in column 0 with their caption in column 1. Numeric settings pass null as
		// the first element, so the caption lands in column 1 and the text field in column 2.
		JPanel onglet2 = new JPanel(new GridBagLayout());
		int index = 0;
		// **************************************************
		JLabel titre = new JLabel(Lang.getMsg("Options avancées"));
		titre.setForeground(Color.black);
		// The heading starts at column 1 and spans two columns, so it sits above the captions and
		// fields rather than the checkbox column.
		onglet2.add(titre,
				new GridBagConstraints(1, index ++, 2, 1, 0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));

		ajouteLigne(onglet2, index ++,
				new JLabel(""),
				new JLabel(""),
				null);

		ajouteLigne(onglet2, index ++,
				i_cbCheminRelatif,
				new JLabel(Lang.getMsg("Chemin des répertoires en relatif")),
				null);

		ajouteLigne(onglet2, index ++,
				i_cbOptimPositLib,
				new JLabel(Lang.getMsg("Limiter la recherche des positions de libellés")),
				null);

		ajouteLigne(onglet2, index ++,
				i_cbOuvertureAutoLast,
				new JLabel(Lang.getMsg("Ouverture automatique du dernier fichier")),
				null);

		ajouteLigne(onglet2, index ++,
				i_cbEnregAutoModif,
				new JLabel(Lang.getMsg("Enregistrement automatique des modifications")),
				null);

		ajouteLigne(onglet2, index ++,
				i_cbAffCalqueInv,
				new JLabel(Lang.getMsg("Affichage des calques par ordre inverse")),
				null);

		ajouteLigne(onglet2, index ++,
				i_cbTraceInterSegment,
				new JLabel(Lang.getMsg("Trait inter-segment des traces GPS")),
				null);
		
		ajouteLigne(onglet2, index ++,
				i_cbOptimisAffich,
				new JLabel(Lang.getMsg("Optimisation des raffraichissements de carte")),
				null);
		
		ajouteLigne(onglet2, index ++,
				i_cbMultiThread,
				new JLabel(Lang.getMsg("Utilisation du multi-processeurs")),
				null);
		
		// Each text field from here to the end of the tab has a matching range check in
		// testSaisieOK; changing a range means changing the message text there as well.
		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Nombre de micro-processeurs disponibles")),
				i_tfNbThread);
		
		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Taille de l'historique des dernières cartes")),
				i_tfTailleHisto);
		
		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Taille de l'image pour le pointage")),
				i_tfTailleFenPoint);
		
		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Zoom par défaut sur la fenetre de pointage")),
				i_tfZoomFenPoint);
		
		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Taille de la fenêtre d'annexe (texte)")),
				i_tfTailleFenAnnex1);
		
		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Taille de la fenêtre d'annexe (image)")),
				i_tfTailleFenAnnex2);
		
		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Taille de l'image pour la config des pts topo")),
				i_tfTailleFenCarte);
		
		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Taille de l'image pour la config des plans")),
				i_tfTailleFenPlan);
		
		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Nombre Max de carrés de carroyage 1")),
				i_tfNbMaxCarroy1);

		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Nombre Max de carrés de carroyage 2")),
				i_tfNbMaxCarroy2);

		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Couleur par défaut des cartes vierges")),
				i_lstCoulDef);

		// **************************************************
		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Taille de l'imagette (extraction) en X")),
				i_tfTailleImagetteX);

		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Taille de l'imagette (extraction) en Y")),
				i_tfTailleImagetteY);
		

		ajouteLigne(onglet2, index ++,
				null,
				new JLabel(Lang.getMsg("Seuil de Distance de segmentation des topos")),
				i_tfSeuilDistance);

		// fin
		JPanel pan = new JPanel(new BorderLayout());
		// Putting the grid in the WEST of a BorderLayout keeps it at its preferred width against
		// the left edge instead of stretching it across the tab; the other tabs use the same
		// wrapping.
		pan.add(onglet2, BorderLayout.WEST);
		return pan;
	}

	/**
	 * Création de l'onglet des constantes
	 * @return non null
	 */
	private Component buildOngleConstantes() {
		// Besides the coefficients, this tab holds the screen DPI calibration: the user measures
		// the ruler image on screen and types the distance, and majNbDpi derives the disabled DPI
		// field from it.
		JPanel onglet3 = new JPanel(new GridBagLayout());
		int index = 0;
		// **************************************************
		JLabel titre = new JLabel(Lang.getMsg("Constantes de Karto"));
		titre.setForeground(Color.black);
		onglet3.add(titre,
				new GridBagConstraints(0, index ++, 2, 1, 0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));

		ajouteLigne(onglet3, index ++, 
				new JLabel(""),
				new JLabel(""),
				null);


		ajouteLigne(onglet3, index ++, 
				new JLabel(Lang.getMsg("Coefficient de conversion Unité de mesure VTopo/unité de calibration")),
				i_tfCoeffVtopoCalib,
				null);

		ajouteLigne(onglet3, index ++, 
				new JLabel(Lang.getMsg("Coefficient de conversion centimètre/unité de calibration")),
				i_tfCoeffCmCalib,
				null);

		ajouteLigne(onglet3, index ++, 
				new JLabel(Lang.getMsg("Coefficient de conversion en pouces")),
				i_tfCoeffPouce,
				null);

		ajouteLigne(onglet3, index ++, 
				new JLabel(Lang.getMsg("Nombre de Dpi de l'écran")),
				i_tfNbDPIEcran,
				null);

		i_tfNbDPIEcran.setEnabled(false);

		// **************************************************
		// la regle
		PanelImage regle = new PanelImage();
		// majNbDpi and chargeValeurs treat the distance between A and B on this image as 300
		// pixels, which is how a typed length becomes a DPI value.
		regle.chargeImage("ressources/img/regle.png");

		onglet3.add(regle,
				new GridBagConstraints(0, index ++, 2, 1, 0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		
		// index is not advanced here. The length field, the cm checkbox, the unit label and the
		// inch checkbox all share this row, and the increment happens in the inch checkbox's
		// constraints below.
		ajouteLigne(onglet3, index, 
				new JLabel(Lang.getMsg("Distance entre A et B")),
				i_tfLgRegle,
				i_cbUnitCM);
		// Losing focus on the length field calls majNbDpi through focusLost, so the DPI updates as
		// soon as the user leaves the field.
		i_tfLgRegle.addFocusListener(this);
		
		JLabel lab = new JLabel(Lang.getMsg("cm ou pouce"));
		lab.setForeground(Color.black);
		onglet3.add(lab,
				new GridBagConstraints(3, index, 1, 1, 0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		// Column 4 holds the inch checkbox, right of the label in column 3, while ajouteLigne put
		// the cm checkbox in column 2.
		onglet3.add(i_cbUnitPouce,
				new GridBagConstraints(4, index ++, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		// A ButtonGroup makes the two checkboxes mutually exclusive, so exactly one unit is
		// selected once one has been set.
		ButtonGroup group = new ButtonGroup();
		group.add(i_cbUnitPouce);
		group.add(i_cbUnitCM);
		// Selected before the change listeners are attached, so this initial choice does not call
		// majNbDpi; chargeValeurs later switches to cm with the listeners in place.
		i_cbUnitPouce.setSelected(true);
		// Change events on a JCheckBox also fire on rollover and press, not only on selection, so
		// majNbDpi may run several times per click. Each run recomputes from the same two fields.
		i_cbUnitPouce.addChangeListener(this);
		i_cbUnitCM.addChangeListener(this);



		// **************************************************
		// echelles de zoom
		JPanel pan0 = new JPanel();
		// The zoom text area and a percent sign share a small panel so that together they fill the
		// single field column of the row.
		pan0.add(i_taListZoom);
		JLabel elem = new JLabel("   %");
		elem.setForeground(Color.black);
		pan0.add(elem);
		// index was already advanced on the inch checkbox, so this row sits directly below the
		// ruler row.
		ajouteLigne(onglet3, index, 
				new JLabel(Lang.getMsg("Liste des échelles de carte disponibles")),
				pan0,
				null);

		// fin
		JPanel pan = new JPanel(new BorderLayout());
		pan.add(onglet3, BorderLayout.WEST);
		return pan;
	}

	/**
	 * Création d'un panel en onglet de choix de la langue
	 * @return non null
	 */
	private Component buildOngletLangue() {
		// Language and country codes are typed as text; Vérifier runs testerLangues on them
		// without writing anything into m_props.
		JPanel onglet4 = new JPanel(new GridBagLayout());
		int index = 0;
		// **************************************************
		JLabel titre = new JLabel(Lang.getMsg("Langue utilisée pour l'interface de Karto"));
		titre.setForeground(Color.black);
		onglet4.add(titre,
				new GridBagConstraints(0, index ++, 3, 1, 0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));

		ajouteLigne(onglet4, index ++,
				new JLabel(""),
				new JLabel(""),
				null);

		ajouteLigne(onglet4, index ++,
				new JLabel(Lang.getMsg("Langue")),
				i_tfLang,
				null);

		// The country row shows the flag as its third element.
		ajouteLigne(onglet4, index ++,
				new JLabel(Lang.getMsg("Pays")),
				i_tfPays,
				i_imgFlag);

		ajouteLigne(onglet4, index ++,
				null,
				i_btVerifier,
				null);
		i_btVerifier.addActionListener(this);

		// fin
		JPanel pan = new JPanel(new BorderLayout());
		pan.add(onglet4, BorderLayout.WEST);
		return pan;
	}

	/**
	 * Création d'un panel en onglet de gestion des couleurs.
	 * Consultation, ajout, modification de couleurs.
	 * 
	 * @return non null
	 */
	private Component buildOngletCouleurs() {
		// Fields and buttons go in panChamps, which ends up east of the color list. Its grid rows
		// are, in order: heading, spacer, name, base choice, two rows for the RGB panel, test row,
		// spacer and the action buttons.
		JPanel panChamps = new JPanel(new GridBagLayout());
		int index = 0;
		// **************************************************
		JLabel titre = new JLabel(Lang.getMsg("Couleurs personnelles"));
		titre.setForeground(Color.black);
		panChamps.add(titre,
				new GridBagConstraints(0, index ++, 3, 1, 0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));

		ajouteLigne(panChamps, index ++,
				new JLabel(""),
				new JLabel(""),
				null);

		ajouteLigne(panChamps, index ++,
				new JLabel(Lang.getMsg("Couleur")+": "),
				i_tfcouleur,
				null);
		ButtonGroup group = new ButtonGroup();
		group.add(i_rdHexaMode);
		group.add(i_rdDecimMode);
		i_rdHexaMode.setSelected(true);
		// Kept in step with the selected radio, because majValeursColor relies on it to know the
		// base of the text now in the fields.
		m_oldModHexa = true;
		i_rdDecimMode.addActionListener(this);
		i_rdHexaMode.addActionListener(this);

		// The two radios take the field column and the third column of this row.
		ajouteLigne(panChamps, index ++,
				new JLabel(Lang.getMsg("Valeur")+": "),
				i_rdHexaMode, i_rdDecimMode);
		// A nested grid gives the three RGB captions and fields their own columns, independent of
		// the outer layout.
		JPanel panRGB = new JPanel(new GridBagLayout());
		int i = 0;
		ajouteLigne(panRGB, i++, new JLabel(Lang.getMsg("RED")),
				new JLabel(Lang.getMsg("GREEN")),
				new JLabel(Lang.getMsg("BLUE")));
		ajouteLigne(panRGB, i++,
				i_tfRVal,
				i_tfGVal,
				i_tfBVal);
		// Spans two rows of panChamps (gridheight 2); the extra index++ below reserves the second
		// row so that the test row starts underneath.
		panChamps.add(panRGB,
				new GridBagConstraints(1, index ++, 2, 2, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		index++;

		ajouteLigne(panChamps, index ++,
				new JLabel(Lang.getMsg("Tester")),
				i_btAppliquerColor,
				i_piTestColor);
		i_btAppliquerColor.addActionListener(this);
		// The preview starts with TColor.getDefault until a color is selected or tested.
		i_piTestColor.creerImageVide(30, 20, TColor.getDefault());

		ajouteLigne(panChamps, index ++,
				new JLabel(""),
				new JLabel(""),
				null);

		JPanel panBt = new JPanel();
		panBt.add(i_btAjouterColor);
		i_btAjouterColor.addActionListener(this);
		panBt.add(i_btSupprimerColor);
		i_btSupprimerColor.addActionListener(this);
		panBt.add(i_btModifierColor);
		i_btModifierColor.addActionListener(this);
		panChamps.add(panBt,
				new GridBagConstraints(0, index ++, 3, 1, 0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));

		// fin liste
		JPanel pan = new JPanel(new BorderLayout());
		pan.add(panChamps, BorderLayout.EAST);

		// création de la liste
		i_taListCouleur.setLayoutOrientation(JList.VERTICAL);
		i_taListCouleur.setVisibleRowCount(10);
		// Three blank placeholders only size the list until chargeValeurCouleur replaces them with
		// the stored color names.
		i_taListCouleur.setListData(new String[] { " ", " ", " " });
		i_taListCouleur.addListSelectionListener(this);
		// Single selection keeps m_oldColor tied to one color at a time.
		i_taListCouleur.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane spCalque = new JScrollPane(i_taListCouleur);
		pan.add(spCalque, BorderLayout.CENTER);


		JPanel onglet5 = new JPanel(new BorderLayout());
		onglet5.add(pan, BorderLayout.WEST);
		return onglet5;
	}


	/**
	 * Ajoute une ligne à la fin du panel
	 * @param pan
	 * @param ligne
	 * @param elem1
	 * @param elem2
	 * @param elem3
	 */
	private void ajouteLigne(JPanel pan, int ligne,
			JComponent elem1, JComponent elem2, JComponent elem3) {

		// The layout has three columns. elem1 goes in column 0 with no horizontal weight; elem2
		// and elem3 go in columns 1 and 2 with weight 1.0, so they share any extra width. All are
		// anchored west with no fill, so they keep their preferred size and get a black
		// foreground. elem1 and elem3 may be null to leave a cell empty, but elem2 is used without
		// a check and must be non-null.
		if(elem1 != null)
		{
			elem1.setForeground(Color.black);
			pan.add(elem1,
					new GridBagConstraints(0, ligne, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.NONE,
							new Insets(0, 0, 0, 0), 0, 0));
		}
		elem2.setForeground(Color.black);
		pan.add(elem2,
				new GridBagConstraints(1, ligne, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));

		if(elem3 != null)
		{
			elem3.setForeground(Color.black);
			pan.add(elem3,
					new GridBagConstraints(2, ligne, 1, 1, 1.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.NONE,
							new Insets(0, 0, 0, 0), 0, 0));
		}
	}
	
	/**
	 * Charge les propriétés dans les zones
	 */
	private void chargeValeurs() {
		// The clone is made only while m_props is still null. After Ouvrir reads a file into it,
		// calling this method again refreshes the widgets from that same object instead of from
		// the global settings.
		if(m_props == null)
			m_props = Proprietes.getProps().clone();
		i_tfRepCarte.setText(m_props.getPropertie(Proprietes.PR_DIRCARTE));
		i_tfRepImage.setText(m_props.getPropertie(Proprietes.PR_DIRIMAGE));
		i_tfRepCalque.setText(m_props.getPropertie(Proprietes.PR_DIRCALQUE));
		i_tfRepAnnexes.setText(m_props.getPropertie(Proprietes.PR_DIRANNEX));
		i_tfRepStyles.setText(m_props.getPropertie(Proprietes.PR_DIRSTYLE));

		i_tfSuffixCalque.setText(m_props.getPropertie(Proprietes.PR_SUFFIXCALQUE));
		i_tfSuffixCarte.setText(m_props.getPropertie(Proprietes.PR_SUFFIXCARTO));
		i_tfSuffixPts.setText(m_props.getPropertie(Proprietes.PR_SUFFIXPTS));
		i_tfSuffixStyle.setText(m_props.getPropertie(Proprietes.PR_SUFFIXSTYLE));

		{
			i_lstSuffixImg.removeAllItems();
			String[] lst = Timage.getLstFormatImageWrite();
			for(int i =0 ; i < lst.length; i++)
			{
				// The combo boxes are filled here, not in initPanel. They are emptied first, so
				// chargeValeurs can run again.
				i_lstSuffixImg.addItem(lst[i]);
			}
			// For a non-editable JComboBox, setSelectedItem with a value not in the list leaves
			// the selection unchanged, so an unknown stored suffix shows the first format added.
			i_lstSuffixImg.setSelectedItem(m_props.getPropertie(Proprietes.PR_SUFFIXENREGIMG));
		}

		i_tfSuffixStyleGlob.setText(m_props.getPropertie(Proprietes.PR_SUFFIXSTYLEGLOBAL));
		i_tfPrefixStyle.setText(m_props.getPropertie(Proprietes.PR_PREFIXSTYLE));

		{
			i_lstDebugLevel.removeAllItems();
			String[] lst = mLog.getListLevel();
			for(int i =0 ; i < lst.length; i++)
			{
				i_lstDebugLevel.addItem(lst[i]);
			}
			// The log levels are reloaded the same way: emptied, refilled from mLog.getListLevel,
			// then set to the stored level.
			i_lstDebugLevel.setSelectedItem(m_props.getPropertie(Proprietes.PR_LOGLEVEL));
		}

		i_tfFichLog.setText(m_props.getPropertie(Proprietes.PR_LOGFILE));

		i_cbCheminRelatif.setSelected(m_props.getPropertieBool(Proprietes.PR_CHEMINRELATIF));
		i_cbOptimPositLib.setSelected(m_props.getPropertieBool(Proprietes.PR_OPTIMPOSITLIB));
		i_cbOuvertureAutoLast.setSelected(m_props.getPropertieBool(Proprietes.PR_OUVERTAUTO));
		i_cbEnregAutoModif.setSelected(m_props.getPropertieBool(Proprietes.PR_ENREGAUTO));
		i_cbAffCalqueInv.setSelected(m_props.getPropertieBool(Proprietes.PR_CALQUESINVERSE));
		i_cbTraceInterSegment.setSelected(m_props.getPropertieBool(Proprietes.PR_TRACEINTERSEMENT));
		i_cbOptimisAffich.setSelected(m_props.getPropertieBool(Proprietes.PR_OPTIMISAFFICHAGE));
		i_cbMultiThread.setSelected(m_props.getPropertieBool(Proprietes.PR_MULTITHREAD));
		
		i_tfTailleHisto.setText(m_props.getPropertie(Proprietes.PR_NBLAST));
		i_tfTailleFenPoint.setText(m_props.getPropertie(Proprietes.PR_TAILLEFEN));
		i_tfZoomFenPoint.setText(m_props.getPropertie(Proprietes.PR_ZOOMFEN));
		i_tfTailleFenAnnex1.setText(m_props.getPropertie(Proprietes.PR_TAILLEFENANNEX1));
		i_tfTailleFenAnnex2.setText(m_props.getPropertie(Proprietes.PR_TAILLEFENANNEX2));
		i_tfTailleFenCarte.setText(m_props.getPropertie(Proprietes.PR_TAILLEFENCARTE1));
		i_tfTailleFenPlan.setText(m_props.getPropertie(Proprietes.PR_TAILLEFENPLAN));
		i_tfNbMaxCarroy1.setText(m_props.getPropertie(Proprietes.PR_NBMAXCARROYAGE1));
		i_tfNbMaxCarroy2.setText(m_props.getPropertie(Proprietes.PR_NBMAXCARROYAGE2));

		i_tfTailleImagetteX.setText(m_props.getPropertie(Proprietes.PR_TAILLEIMAGETTEX));
		i_tfTailleImagetteY.setText(m_props.getPropertie(Proprietes.PR_TAILLEIMAGETTEY));
		
		i_tfNbThread.setText(m_props.getPropertie(Proprietes.PR_NBTHREAD));

		i_tfSeuilDistance.setText(m_props.getPropertie(Proprietes.PR_SEUIL_DISTANCE));
		// The stored background color name is resolved through TColorList.getColor, and that color
		// then selects its own entry in the combo box.
		TColorList.getColor(m_props.getPropertie(Proprietes.PR_COULFOND)).selectColorList(i_lstCoulDef);
		i_tfCoeffPouce.setText(m_props.getPropertie(Proprietes.PR_COEFFPOUCE));
		i_tfCoeffVtopoCalib.setText(m_props.getPropertie(Proprietes.PR_COEFFVTOPOCALIB));
		i_tfCoeffCmCalib.setText(m_props.getPropertie(Proprietes.PR_COEFFCMCALIB));


		// The DPI field shows the stored text as it is, while the ruler length below is derived
		// from the parsed number.
		i_tfNbDPIEcran.setText(m_props.getPropertie(Proprietes.PR_DPIECRAN));

		// Example: with a stored DPI of 96, lg = 300 × 2.54 / 96 = 7.9375, which Tools.tronc3Decim
		// formats for the length field.
		double dpi = m_props.getPropertieDouble(Proprietes.PR_DPIECRAN);
		// longueur en cm de 300 pixels à l'écran
		double lg = ((300.0 * COEFFDPI) / dpi);
		i_tfLgRegle.setText(Tools.tronc3Decim(lg));
		// Selecting cm matches the unit lg was computed in. When this actually changes the
		// selection, as it does the first time from the inch default, the change listeners run
		// majNbDpi, which turns 7.9375 cm back into 300 / 7.9375 × 2.54 = 96 DPI.
		i_cbUnitCM.setSelected(true);

		// **************************************************
		// liste des valeurs de zoom
		String val = m_props.getPropertie(Proprietes.PR_ECHELLEECRAN + Integer.toString(0));
		// Scales are stored under PR_ECHELLEECRAN followed by 0, 1, 2 and so on. Key 0 seeds the
		// text, and the loop appends each following key on its own line until the first missing
		// index. Example: with keys 0 to 4 present and 5 absent the text has five lines, and a key
		// 7 after such a gap is not read.
		String v0 = "";
		for(int i = 1; v0 != null; i++)
		{
			v0 = m_props.getPropertie(Proprietes.PR_ECHELLEECRAN + Integer.toString(i));
			if(v0 != null)
				val += "\n" + v0;
		}
		i_taListZoom.setText(val);
		
		
		// **************************************************
		// langue
		if(m_props.getPropertie(Proprietes.PR_LANG) != null)
			i_tfLang.setText(m_props.getPropertie(Proprietes.PR_LANG));
		else
			i_tfLang.setText(Lang.getCodeLangue());
		if(m_props.getPropertie(Proprietes.PR_PAYS) != null)
			i_tfPays.setText(m_props.getPropertie(Proprietes.PR_PAYS));
		else
			i_tfPays.setText(Lang.getCodePays());
		// The flag is chosen from the country text just set, whether that came from the properties
		// or from Lang's current country; revalidate lets the layout take the new image size.
		i_imgFlag.chargeImage(Lang.getNomFichierFlag(i_tfPays.getText()));
		i_imgFlag.revalidate();

		// **************************************************
		// Couleur
		chargeValeurCouleur();
	}

	/**
	 * Charge les valeurs des couleurs personnalisées.
	 */
	private void chargeValeurCouleur() {
		// Rebuilds the color list from m_props and clears the editor, so after any add or delete
		// the list reflects the copy being edited. Because m_oldColor is cleared, Modifier and
		// Supprimer need a fresh selection afterwards; ajouterCouleur reselects its color for that
		// reason.
		ArrayList<String> lst = m_props.getListeCouleursSpecific();
		String[] tab = new String[lst.size()];
		for(int i = 0; i < tab.length; ++i)
			tab[i] = lst.get(i);
		mLog.trace(Log.DEBUG, "chargeValeurCouleur", "Nombre de couleurs trouvées dans les properties : " + lst.size());
		// Replacing the list data clears the selection, and valueChanged ignores that event
		// because the selected index is then -1.
		i_taListCouleur.setListData(tab);
		i_tfcouleur.setText("");
		m_oldColor = null;
		i_tfRVal.setText("");
		i_tfGVal.setText("");
		i_tfBVal.setText("");
	}

	/**
	 * Teste la saisie des valeurs.
	 * Affiche un message d'erreur et retourne False en cas d'erreur.
	 * 
	 * @return
	 */
	private boolean testSaisieOK()  {
		// Checks run in a fixed order and stop at the first failure, which shows one warning, so
		// the user fixes problems one at a time. Directories must pass Tools.isDirOK, the log file
		// Tools.isFileWriteOK, suffixes isSuffixOK, numbers isIntOK or isDoubleOK, and the
		// language codes testerLangues last.
		if(!Tools.isDirOK(i_tfRepImage.getText()))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le dossier image (")
					+ i_tfRepImage.getText()
					+	Lang.getMsg(") n'existe pas ou est invalide"));
			return false;
		}
		if(!Tools.isDirOK(i_tfRepCarte.getText()))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le dossier des cartes (") + 
					i_tfRepCarte.getText()
					+ Lang.getMsg(") n'existe pas ou est invalide"));
			return false;
		}

		if(!Tools.isDirOK(i_tfRepCalque.getText()))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le dossier des calques (")
					+ i_tfRepCalque.getText()
					+ Lang.getMsg(") n'existe pas ou est invalide"));
			return false;
		}

		if(!Tools.isDirOK(i_tfRepAnnexes.getText()))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le dossier des annexes (")
					+ i_tfRepAnnexes.getText()
					+ Lang.getMsg(") n'existe pas ou est invalide"));
			return false;
		}

		if(!Tools.isDirOK(i_tfRepStyles.getText()))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, 
					Lang.getMsg("Le dossier des styles (")
					+ i_tfRepStyles.getText()
					+ Lang.getMsg(") n'existe pas ou est invalide"));
			return false;
		}

		if(!Tools.isFileWriteOK(i_tfFichLog.getText()))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, 
					Lang.getMsg("Le dossier des logs (")
					+ i_tfFichLog.getText()
					+ Lang.getMsg(") n'existe pas ou est invalide"));
			return false;
		}

		// Each suffix is compared with two other suffix fields. Calques, cartes and points are
		// checked against each other, while the two style suffixes are compared only with cartes
		// and points. Example: cartes "abc" and calques "abc" fail first on the calques check.
		if(!isSuffixOK(i_tfSuffixCalque.getText(), i_tfSuffixCarte, i_tfSuffixPts))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le suffix pour les calques (")
					+ i_tfSuffixCalque.getText()
					+ Lang.getMsg(") est invalide"));
			return false;
		}

		if(!isSuffixOK(i_tfSuffixCarte.getText(), i_tfSuffixCalque, i_tfSuffixPts))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le suffix pour les cartes (")
					+ i_tfSuffixCarte.getText()
					+ Lang.getMsg(") est invalide"));
			return false;
		}

		if(!isSuffixOK(i_tfSuffixPts.getText(), i_tfSuffixCarte, i_tfSuffixCalque))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le suffix pour les points (")
					+ i_tfSuffixPts.getText()
					+ Lang.getMsg(") est invalide"));
			return false;
		}

		if(!isSuffixOK(i_tfSuffixStyle.getText(), i_tfSuffixCarte, i_tfSuffixPts))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le suffix pour les styles de points spécifique (")
					+ i_tfSuffixStyle.getText()
					+ Lang.getMsg(") est invalide"));
			return false;
		}

		// The prefix has no fixed length, only a minimum of two characters, so an empty or
		// one-character prefix is rejected.
		if(i_tfPrefixStyle.getText() == null || i_tfPrefixStyle.getText().length() < 2)
		{	
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le préfix pour les fichiers des style de points (")
					+ i_tfPrefixStyle.getText()
					+ Lang.getMsg(") est invalide"));
			return false;
		}


		if(!isSuffixOK(i_tfSuffixStyleGlob.getText(), i_tfSuffixCarte, i_tfSuffixPts))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le suffix pour les fichiers de style (")
					+ i_tfSuffixStyleGlob.getText()
					+ Lang.getMsg(") est invalide"));
			return false;
		}
		
		// **************************************************
		// autres paramètre
		if(!isIntOK(i_tfTailleHisto.getText(), 0, 10))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Taille de l'historique est incorrecte (attendue de 0 à 10)"));
			return false;
		}
		
		if(!isIntOK(i_tfTailleFenPoint.getText(), 100, 800))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Taille de l'image pour le pointage est incorrecte (attendue de 100 à 800)"));
			return false;
		}
		
		if(!isIntOK(i_tfZoomFenPoint.getText(), 1, 4))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Zoom par défaut sur la fenetre de pointage est incorrecte (attendue de 1 à 4)"));
			return false;
		}
		
		if(!isIntOK(i_tfTailleFenAnnex1.getText(), 100, 3000))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Taille de la fenêtre d'annexe (texte) est incorrecte (attendue de 100 à 3000)"));
			return false;
		}
		
		if(!isIntOK(i_tfTailleFenAnnex2.getText(), 100, 3000))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Taille de la fenêtre d'annexe (image) est incorrecte (attendue de 100 à 3000)"));
			return false;
		}
		
		if(!isIntOK(i_tfTailleFenCarte.getText(), 100, 3000))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Taille de l'image pour la config des pts topo est incorrecte (attendue de 100 à 3000)"));
			return false;
		}
		
		if(!isIntOK(i_tfTailleFenPlan.getText(), 100, 3000))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Taille de l'image pour la config des plans est incorrecte (attendue de 100 à 3000)"));
			return false;
		}
		
		if(!isIntOK(i_tfTailleImagetteX.getText(), 50, 3000))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Taille de l'imagette (extraction) en X est incorrecte (attendue de 50 à 3000)"));
			return false;
		}
		
		if(!isIntOK(i_tfTailleImagetteY.getText(), 50, 3000))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Taille de l'imagette (extraction) en Y est incorrecte (attendue de 50 à 3000)"));
			return false;
		}
		
		if(!isIntOK(i_tfNbMaxCarroy1.getText(), 1, 3000))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Taille de l'image pour la config des plans est incorrecte (attendue de 1 à 3000)"));
			return false;
		}
		
		if(!isIntOK(i_tfNbMaxCarroy2.getText(), 1, 3000))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Taille de l'image pour la config des plans est incorrecte (attendue de 1 à 3000)"));
			return false;
		}
		
		// A thread count of 0 is accepted, and any whole number up to 16.
		if(!isIntOK(i_tfNbThread.getText(), 0, 16))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur du nombre de Processeurs est incorrecte (attendue de 0 à 16)"));
			return false;
		}
		
		// The decimal settings go through isDoubleOK, which also accepts forms that
		// Double.parseDouble takes, such as "1e3" or a number with surrounding spaces.
		if(!isDoubleOK(i_tfSeuilDistance.getText(), 0.0, 20.0))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur du seuil de distance en pixel entre le point et la droite pour la segmentation des topo est incorrecte (attendue de 0 à 20)"));
			return false;
		}
		
		if(!isDoubleOK(i_tfCoeffPouce.getText(), 0.0, 3.0))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur du coéfficient de conversion en pouce est incorrecte (attendue de 0 à 3)"));
			return false;
		}
		
		if(!isDoubleOK(i_tfCoeffVtopoCalib.getText(), 0.0, 1000000.0))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur du coéfficient de conversion unité de mesure VTopo en unité de calibration est incorrecte (attendue de 0 à 1.000.000)"));
			return false;
		}
		
		if(!isDoubleOK(i_tfCoeffCmCalib.getText(), 0.0, 1000000000.0))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur du coéfficient de conversion entre le centimètre et l'unité de calibration est incorrecte (attendue de 0 à 1.000.000.000)"));
			return false;
		}
		
		// The ruler length is checked again here because majNbDpi only warns on text it cannot
		// parse and puts no bound on the value.
		if(!isDoubleOK(i_tfLgRegle.getText(), 0.0, 300.0))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("La valeur de la Longueure A-B est incorrecte (attendue de 0 à 300)"));
			return false;
		}
		// on teste les valeurs d'échelle
		String[] tab = i_taListZoom.getText().split("\n");
		// split drops trailing empty strings, so a final newline in the scale list is accepted,
		// but an empty line in the middle gives an empty entry that isDoubleOK rejects. After the
		// scales, the result of testerLangues decides the outcome.
		for(int i = 0; i < tab.length; i++)
		{
			if(!isDoubleOK(tab[i], 0.0, 30000.0))
			{
				Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
						Lang.getMsg("La valeur de l'échelle de zoom est incorrecte (")
						+ tab[i]
								+')'
								+ ' '
								+ Lang.getMsg("attendue de 0 à 30000."));
				return false;
			}
		}
		// *******************************
		// Pays et langue
		return testerLangues();
		
		
	}

	/**
	 * Teste si la valeur est un Double compris entre [min, max].
	 * retourne true si le champ et une valeur en double comprise entre
	 * l'intervale précisée.
	 * @param val
	 * @param min
	 * @param max
	 * @return
	 */
	private boolean isDoubleOK(String val, double min, double max) {
		// Empty input is rejected before parsing so that the log gets a specific message.
		if(val == null || val.length() == 0)
		{
			mLog.trace(Log.WARNING, "isDoubleOK", Lang.getMsg("valeur null alors que nous attendons un nombre flottant"));
			return false;
		}
		try{
			// Double.parseDouble trims surrounding whitespace and accepts "NaN" and "Infinity".
			// NaN fails both comparisons and Infinity exceeds any finite max, so both return
			// false. Example: "2.5" with the range [0, 3] passes, while "3.1" is logged and
			// rejected.
			double i = Double.parseDouble(val);
			if(i >= min && i <= max)
				return true;
			else
			{
				mLog.trace(Log.WARNING, "isDoubleOK",
						Lang.getMsg("valeur flottante attendue de")
						+ ' '
						+ min
						+ Lang.getMsg(" à ")
						+ max
						+ ' '
						+ Lang.getMsg("valeur saisie")
						+ '='
						+ '\"'
						+ val
						+ '\"');
			}
		}catch(Exception e){
			// Any parse failure, NumberFormatException included, only goes to the log;
			// testSaisieOK shows the user message.
			mLog.trace(Log.WARNING, "isDoubleOK",
					Lang.getMsg("valeur flottante attendue, valeur saisie") + '=' + '\"' + val + '\"');
		}
		return false;
	}

	/**
	 * Teste si la valeur est un entier compris entre [min, max].
	 * retourne true si le champ et une valeur enIinteger comprise entre
	 * l'intervale précisée.
	 * @param val
	 * @param min
	 * @param max
	 * @return
	 */
	private boolean isIntOK(String val, int min, int max) {
		if(val == null || val.length() == 0)
		{
			mLog.trace(Log.WARNING, "isIntOK", Lang.getMsg("Valeur null alors que nous attendons un entier"));
			return false;
		}
		try{
			// Integer.parseInt takes no surrounding spaces and no decimal point, so " 5" and "5.0"
			// end in the catch. Example: "12" for the history size with the range [0, 10] parses
			// but is logged as out of range.
			int i = Integer.parseInt(val);
			if(i >= min && i <= max)
				return true;
			else
			{
				mLog.trace(Log.WARNING, "isIntOK",
						Lang.getMsg("Valeur entière attendue de %% à %% valeur saisie=\"%%\""),
						new Object[]{min, max, val});
			}
		}catch(Exception e){
			mLog.trace(Log.WARNING, "isIntOK",
					Lang.getMsg("Valeur entière attendue, valeur saisie") + " =\"" + val + '\"');
		}
		return false;
	}

	/**
	 * enregistre toutes les modifs dans les properties
	 */
	private void enregistrerSaisie() {
		// Copies every field into m_props, the clone this dialog edits; nothing is written to a
		// file here. Call it only after testSaisieOK has passed, since the text is stored exactly
		// as typed.
		m_props.setPropertie(Proprietes.PR_DIRCARTE, i_tfRepCarte.getText());
		m_props.setPropertie(Proprietes.PR_DIRIMAGE, i_tfRepImage.getText());
		m_props.setPropertie(Proprietes.PR_DIRCALQUE, i_tfRepCalque.getText());
		m_props.setPropertie(Proprietes.PR_DIRANNEX, i_tfRepAnnexes.getText());
		m_props.setPropertie(Proprietes.PR_DIRSTYLE, i_tfRepStyles.getText());


		m_props.setPropertie(Proprietes.PR_SUFFIXCALQUE, i_tfSuffixCalque.getText());
		m_props.setPropertie(Proprietes.PR_SUFFIXCARTO, i_tfSuffixCarte.getText());
		m_props.setPropertie(Proprietes.PR_SUFFIXPTS, i_tfSuffixPts.getText());
		m_props.setPropertie(Proprietes.PR_SUFFIXSTYLE, i_tfSuffixStyle.getText());

		// Combo box values are stored as their selected item cast to String.
		m_props.setPropertie(Proprietes.PR_SUFFIXENREGIMG, (String)i_lstSuffixImg.getSelectedItem());
		m_props.setPropertie(Proprietes.PR_SUFFIXSTYLEGLOBAL, i_tfSuffixStyleGlob.getText());
		m_props.setPropertie(Proprietes.PR_PREFIXSTYLE, i_tfPrefixStyle.getText());

		// Checkbox states use the boolean overload of setPropertie, which chargeValeurs reads back
		// through getPropertieBool.
		m_props.setPropertie(Proprietes.PR_CHEMINRELATIF, i_cbCheminRelatif.isSelected());
		m_props.setPropertie(Proprietes.PR_OPTIMPOSITLIB, i_cbOptimPositLib.isSelected());
		m_props.setPropertie(Proprietes.PR_OUVERTAUTO, i_cbOuvertureAutoLast.isSelected());
		m_props.setPropertie(Proprietes.PR_ENREGAUTO, i_cbEnregAutoModif.isSelected());
		m_props.setPropertie(Proprietes.PR_CALQUESINVERSE, i_cbAffCalqueInv.isSelected());
		m_props.setPropertie(Proprietes.PR_TRACEINTERSEMENT, i_cbTraceInterSegment.isSelected());
		m_props.setPropertie(Proprietes.PR_OPTIMISAFFICHAGE, i_cbOptimisAffich.isSelected());
		m_props.setPropertie(Proprietes.PR_MULTITHREAD, i_cbMultiThread.isSelected());

		m_props.setPropertie(Proprietes.PR_NBTHREAD, i_tfNbThread.getText());
		m_props.setPropertie(Proprietes.PR_NBLAST, i_tfTailleHisto.getText());
		m_props.setPropertie(Proprietes.PR_TAILLEFEN, i_tfTailleFenPoint.getText());
		m_props.setPropertie(Proprietes.PR_ZOOMFEN, i_tfZoomFenPoint.getText());
		m_props.setPropertie(Proprietes.PR_TAILLEFENANNEX1, i_tfTailleFenAnnex1.getText());
		m_props.setPropertie(Proprietes.PR_TAILLEFENANNEX2, i_tfTailleFenAnnex2.getText());
		m_props.setPropertie(Proprietes.PR_TAILLEFENCARTE1, i_tfTailleFenCarte.getText());
		m_props.setPropertie(Proprietes.PR_TAILLEFENPLAN, i_tfTailleFenPlan.getText());

		m_props.setPropertie(Proprietes.PR_TAILLEIMAGETTEX, i_tfTailleImagetteX.getText());
		m_props.setPropertie(Proprietes.PR_TAILLEIMAGETTEY, i_tfTailleImagetteY.getText());
		
		
		m_props.setPropertie(Proprietes.PR_NBMAXCARROYAGE1, i_tfNbMaxCarroy1.getText());
		m_props.setPropertie(Proprietes.PR_NBMAXCARROYAGE2, i_tfNbMaxCarroy2.getText());
		m_props.setPropertie(Proprietes.PR_COULFOND, TColorList.getColorSelected(i_lstCoulDef).toString());

		// *************************************
		// debug
		m_props.setPropertie(Proprietes.PR_LOGFILE, i_tfFichLog.getText());
		m_props.setPropertie(Proprietes.PR_LOGLEVEL, (String)i_lstDebugLevel.getSelectedItem());

		// *************************************
		// const
		m_props.setPropertie(Proprietes.PR_SEUIL_DISTANCE, i_tfSeuilDistance.getText());
		m_props.setPropertie(Proprietes.PR_COEFFPOUCE, i_tfCoeffPouce.getText());
		m_props.setPropertie(Proprietes.PR_COEFFVTOPOCALIB, i_tfCoeffVtopoCalib.getText());
		m_props.setPropertie(Proprietes.PR_COEFFCMCALIB, i_tfCoeffCmCalib.getText());
		// The stored DPI is the text of the disabled field, as last set by chargeValeurs or
		// majNbDpi.
		m_props.setPropertie(Proprietes.PR_DPIECRAN, i_tfNbDPIEcran.getText());

		// echelles
		String[] tab = i_taListZoom.getText().split("\n");
		// After the loop, i equals the number of lines, the first index past the new list, which
		// the cleanup below starts from.
		int i = 0;
		for(i = 0; i < tab.length; i++)
			m_props.setPropertie(Proprietes.PR_ECHELLEECRAN + Integer.toString(i), tab[i]);
		// suppression des anciennes échelles en surplus
		String val = m_props.getPropertie(Proprietes.PR_ECHELLEECRAN + Integer.toString(i));
		// Removes the keys left over from a longer earlier list by setting them to null, up to the
		// first absent key. Example: with five stored scales and three lines typed, keys 0 to 2
		// are written, keys 3 and 4 are cleared, and the loop stops at 5. The language choice that
		// follows takes effect at once through Lang.setLang rather than through m_props.
		while(val != null)
		{
			m_props.setPropertie(Proprietes.PR_ECHELLEECRAN + Integer.toString(i), null);
			i++;
			val = m_props.getPropertie(Proprietes.PR_ECHELLEECRAN + Integer.toString(i));
		}

		// *************************************
		// langue
		Lang.setLang(i_tfLang.getText(), i_tfPays.getText());
	}

	/**
	 * Teste le suffixe
	 * 
	 * @param suffix
	 * @param champ1
	 * @param champ2
	 * @return vrai si le suffixe est valide, faux sinon
	 */
	private boolean isSuffixOK(String suffix, JTextField champ1, JTextField champ2) {
		// The suffix must be exactly three characters, so "ab" and "abcd" both fail; the
		// comparison with the other two fields uses String.equals and is case-sensitive.
		if(suffix == null || suffix.length() != 3)
		{
			mLog.trace(Log.WARNING,
					"isSuffixOK", 
					Lang.getMsg("Le suffix est vide ou trop court. Attendu 3 caractères"));
			return false;
		}
		if(suffix.equals(champ1.getText()) 
				|| suffix.equals(champ2.getText()))
		{
			mLog.trace(Log.WARNING,
					"isSuffixOK",
					Lang.getMsg("Deux suffixes des fichiers sont identiques") + " : valeur="+suffix);
			return false;
		}
		return true;
	}

	/**
	 * Recherche d'un nom de répertoire
	 * @param i_tf
	 */
	private void rechercheNomDir(JTextField i_tf) {
		// A null result from Tools.demandeNomFichier leaves the field untouched.
		String dir = Tools.demandeNomFichier(5,  false);
		if(dir != null)
			i_tf.setText(dir);
	}

	/**
	 * Calcule le nombre de dpi à partir de la longueur de la règle
	 */
	private void majNbDpi() {
		// Converts the measured A-B distance into DPI, treating that distance as 300 pixels.
		// Example in inches: 3.125 gives 300 / 3.125 = 96. In cm, 7.9375 gives about 37.795 pixels
		// per cm, and multiplying by COEFFDPI (2.54) gives 96.
		try{
			// Only text that cannot be parsed reaches the catch; a length of 0 parses and the
			// division gives Infinity without an exception.
			double lg = Double.parseDouble(i_tfLgRegle.getText());
			// nombre de pixels par unité de longueur saisie
			double dpi = 300.0 / lg;
			if(i_cbUnitCM.isSelected())
				dpi *= COEFFDPI;
			i_tfNbDPIEcran.setText(Tools.tronc3Decim(dpi));
		}catch(Exception ex){
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Mauvaise valeur numérique saisie dans les champs ci-dessus.")
					);
			mLog.trace(Log.DEBUG,
					"majNbDpi",
					"valeur pouce = \"" + i_tfCoeffPouce.getText() + "\""
							+ " valeur regle=\"" + i_tfLgRegle.getText() + "\"");
		}
	}

	/**
	 * Teste si le pays et la langue sont correctement renseigné
	 * 
	 * @return 
	 */
	private boolean testerLangues() {
		// pays
		String pays = Lang.getNomFichierFlag(i_tfPays.getText());
		// Lang.getNomFichierFlag maps the country code to a flag file name, and null means the
		// code is unknown.
		if(pays == null)
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Tools.formatChaineParam(Lang.getMsg("Le code du pays (%%) est incorrect."),
							new Object[]{i_tfPays.getText()}));
			return false;
		}
		// The flag is first loaded into a throwaway PanelImage, so the visible flag is replaced
		// only when the file really loads.
		if(!new PanelImage().chargeImage(pays))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Tools.formatChaineParam(Lang.getMsg("Le drapeau du pays %% (fichier %%) est introuvable."),
							new Object[]{i_tfPays.getText(), pays}));
			return false;
		}
		else
		{
			i_imgFlag.chargeImage(pays);
			i_imgFlag.revalidate();
		}

		// langue
		String langue = Lang.getNomFichierFlag(i_tfLang.getText());
		// The language code only has to pass the same getNomFichierFlag lookup; the translation
		// file for the language and country pair is checked next.
		if(langue == null)
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Tools.formatChaineParam(Lang.getMsg("Le code langue (%%) est incorrect."),
							new Object[]{i_tfLang.getText()}));
			return false;
		}
		if(!Lang.isLangueDefined(i_tfLang.getText(), i_tfPays.getText()))
		{
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Tools.formatChaineParam(Lang.getMsg("Le fichier de traduction en %% (fichier %%) est introuvable."),
							new Object[]{i_tfLang.getText(), Lang.nomFichierTraduction(i_tfLang.getText(), i_tfPays.getText())}));
			return false;
		}
		return true;
	}

	/**
	 * Retourne la valeur formaté dans les champs (Hexa ou decimal)
	 * fonction de la valeur du mode hexadecimal ou pas.
	 * <br>
	 * Transforme la valeur en hexa si nécessaire.
	 * <br>
	 * Appelé lorsque nous avons charge une valeur Hexa depuis les properties.
	 * 
	 * @param val
	 * @return ce qu'il faut pour les champs
	 */
	private String getValueHexaToChamp(String val) {
		// Stored colors are hex pairs. In hex mode a pair is shown as stored; otherwise it is
		// converted, so "ff" becomes "255" and "0a" becomes "10" in decimal mode. Text that is not
		// hex gives "00".
		if(i_rdHexaMode.isSelected())
			return val;
		int v = 0;
		try{
			// valeur à priori toujours en hexa.
			// conversion en valeur Decimal si nécessaire
			v = Integer.parseInt(val, 16);
			return  Integer.toString(v);

		}catch(NumberFormatException nfe){
			mLog.trace(Log.WARNING, "getValueHexaToChamp",
					Lang.getMsg("Valeur numérique incorrecte (%%). Valeur hexadecimale attendue."));
		}
		return "00";
	}

	/**
	 * adapte les valeurs au nouveau mode HEXA/Decimal
	 * <br>
	 * Si la valeur des champs ne sont pas un nombre alors on ne sélectionne pas le nouveau mode
	 * et on affiche une alerte.
	 * <br>
	 * Si l'ancien mode est le même que ce lui demandé rien ne ce passe.
	 * 
	 */
	private void majValeursColor() {
		// Runs on the action event of either radio, after the new radio is already selected.
		// m_oldModHexa still holds the previous mode, so comparing the two detects a change, and
		// the fields are parsed in the old base before being rewritten in the new one.
		mLog.trace(Log.DEBUG, "majValeursColor",
				"Mode Hexa=" + i_rdHexaMode.isSelected()
				+ " mode Decim=" + i_rdDecimMode.isSelected()
				+ " R=" + i_tfRVal.getText());
		// pas de changement.
		if(m_oldModHexa && i_rdHexaMode.isSelected())
			return;
		if(!m_oldModHexa && i_rdDecimMode.isSelected())
			return;

		// la radix correspond à l'ancien mode
		int radix = 10;
		if(m_oldModHexa)
			radix = 16;

		// val keeps the last text read, so the catch can name the field that failed.
		String val = "";
		try{
			val = i_tfRVal.getText();
			// parseUnsignedInt rejects a minus sign, so negative values end in the catch. Empty
			// fields, as left by chargeValeurCouleur, do too, and the mode switch is then refused.
			int r = Integer.parseUnsignedInt(val, radix);
			val = i_tfGVal.getText();
			int g = Integer.parseUnsignedInt(val, radix);
			val = i_tfBVal.getText();
			int b = Integer.parseUnsignedInt(val, radix);
			if(r > 255 || g > 255 || b > 255)
			{
				// When several components exceed 255, the message names the last one checked, so B
				// wins over G and G over R.
				String valErr = "R=" + r;
				if(g > 255)
					valErr = "G=" + g;
				if(b > 255)
					valErr = "B=" + b;
				mLog.trace(Log.WARNING, "majValeursColor",
						Lang.getMsg("Valeur numérique de la couleur incorrecte : %% > 255"),
						new Object[]{valErr});
				Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
						Tools.formatChaineParam(Lang.getMsg("Valeur numérique de la couleur incorrecte : %% > 255"),
								new Object[]{valErr}));
				// restaureModeColor puts the radio back so that it matches the unchanged field
				// text and m_oldModHexa.
				restaureModeColor();
				return;
			}
			// Example: hex "ff", "80", "0" becomes "255", "128", "0" in decimal, and converting
			// back gives "ff", "80", "0", since toHexString adds no leading zero.
			if(i_rdHexaMode.isSelected())
			{
				i_tfRVal.setText(Integer.toHexString(r));
				i_tfGVal.setText(Integer.toHexString(g));
				i_tfBVal.setText(Integer.toHexString(b));
				// m_oldModHexa changes only after a successful conversion, so it always names the
				// base of the text now in the fields.
				m_oldModHexa = true;
			}
			else
			{
				i_tfRVal.setText(Integer.toString(r));
				i_tfGVal.setText(Integer.toString(g));
				i_tfBVal.setText(Integer.toString(b));
				m_oldModHexa = false;
			}
		}catch(Exception nfe){
			mLog.trace(Log.WARNING, "majValeursColor",
					Lang.getMsg("Valeur numérique de la couleur incorrecte (%%)."),
					new Object[]{val});
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Tools.formatChaineParam(Lang.getMsg("Valeur numérique de la couleur incorrecte (%%)."),
							new Object[]{val}));
			restaureModeColor();
		}

	}

	/**
	 * Remet le bouton radio sur l'ancien mode HEXA/Decimal
	 */
	private void restaureModeColor() {
		// setSelected within a ButtonGroup deselects the other radio and fires no action event, so
		// this does not re-enter majValeursColor.
		if(m_oldModHexa)
			i_rdHexaMode.setSelected(true);
		else
			i_rdDecimMode.setSelected(true);
	}
	
	/**
	 * Test les valeurs saisies dans les champs représentant la couleur.
	 * 
	 * return la valeur de la couleur ou -1
	 */
	private int testColorValue() {
		// Wraps getColorValue with a user warning; callers take a negative result to mean that
		// nothing should be stored or drawn.
		int coul = getColorValue();
		if(coul < 0)
		{
			mLog.trace(Log.WARNING, "majValeursColor",
					Lang.getMsg("Valeur numérique de la couleur incorrecte (%%)."),
					new Object[]{i_tfRVal.getText()+i_tfGVal.getText()+i_tfBVal.getText()});
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Tools.formatChaineParam(Lang.getMsg("Valeur numérique de la couleur incorrecte (%%)."),
							new Object[]{i_tfRVal.getText()+i_tfGVal.getText()+i_tfBVal.getText()}));

			return -1;
		}
		return coul;
	}

	/**
	 * Teste la couleur
	 */
	private void afficheNewColor() {
		// Draws the preview from the typed fields. With invalid fields the warning has already
		// been shown and the old preview stays.
		int coul = testColorValue();
		if(coul < 0)
			return;

		// TColor.getColorSpecific builds the preview color from the packed RGB value under the
		// name TEST; nothing is written to m_props here.
		i_piTestColor.creerImageVide(30, 20, TColor.getColorSpecific(coul, "TEST"));
	}

	/**
	 * Modifi les couleurs, vérifie que le nom de la couleur
	 * n'a pas changer.
	 */
	private void modifierCouleur() {
		// Only the color selected in the list can be modified: the formatted name in the field
		// must equal m_oldColor. Unlike ajouterCouleur, this does not reload the list, since no
		// name changes.
		int val = testColorValue();
		String coul = formatNomCouleur(i_tfcouleur.getText());

		// le nom doit être identique
		if(m_oldColor != null && m_oldColor.equals(coul))
		{
			if(val >= 0)
			{
				// Example: val 0x0080ff gives "80ff", which is padded to "0080ff". Each component
				// is at most 255, so the stored value always has exactly the six characters
				// valueChanged requires.
				String valHexa = Integer.toHexString(val);
				// complète à gauche par des 0
				while(valHexa.length() < 6)
					valHexa = '0' + valHexa;
				// Stored under PR_COLORDEF plus the name, the same key valueChanged reads.
				m_props.setPropertie(Proprietes.PR_COLORDEF+coul, valHexa);
				afficheNewColor();
			}
		}
		else
		{
			// Reached both when the name was edited and when no color is selected, since
			// m_oldColor is null then.
			mLog.trace(Log.WARNING, "modifierCouleur",
					Lang.getMsg("Demande de modification d'une couleur existante (%%, mais le nom de la couleur a changé (%%)"),
					new Object[]{m_oldColor, coul});
			Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Le nom de la couleur a été modifié. Vous pouvez ajouter la nouvelle couleur, mais non pas modifier l'ancienne."));
		}
	}

	/**
	 * Formate le nom de la couleur
	 * en mettant des MAJ et en troquant les espaces pour des _ 
	 * @return nom formaté
	 */
	private String formatNomCouleur(String nom) {
		
		// Example: "bleu ciel" becomes "BLEU_CIEL", so names used in m_props keys are upper case
		// with no spaces; null or empty input is returned as given.
		String coul = nom;
		if(nom == null || nom.length() == 0)
			return coul;
		coul = coul.toUpperCase();
		coul = coul.replace(' ', '_');
		
		return coul;
	}

	/**
	 * Supprimer un couleur s'elle existe
	 */
	private void supprimerCouleur() {
		// Removes the selected color by setting its PR_COLORDEF key to null in m_props, then
		// clears the editor and reloads the list.
		m_props.setPropertie(Proprietes.PR_COLORDEF+m_oldColor, null);
		i_tfcouleur.setText("");
		i_tfRVal.setText("");
		i_tfGVal.setText("");
		i_tfBVal.setText("");
		m_oldColor = null;
		chargeValeurCouleur();
	}

	/**
	 * Ajout d'une couleur ou modification d'une couleur
	 */
	private void ajouterCouleur() {
		// Adds a new color, or overwrites the stored value when the formatted name already has a
		// key.
		int val = testColorValue();
		String coul = formatNomCouleur(i_tfcouleur.getText());

		if(val >= 0)
		{
			String valHexa = Integer.toHexString(val);
			// complète à gauche par des 0
			while(valHexa.length() < 6) valHexa = '0' + valHexa;
			m_props.setPropertie(Proprietes.PR_COLORDEF+coul, valHexa);
			// The preview is drawn before chargeValeurCouleur clears the RGB fields, since
			// afficheNewColor reads them.
			afficheNewColor();
		}

		chargeValeurCouleur();
		// Selecting the name fires valueChanged, which refills the name and RGB fields from the
		// stored value and sets m_oldColor, so Modifier can act on it directly. If nothing was
		// stored and the name is new, nothing gets selected.
		i_taListCouleur.setSelectedValue(coul, true);
	}

	/**
	 * retourne la valeur de la couleur
	 * @return valeur ou -1
	 */
	private int getColorValue() {
		// The radix follows the radio now selected, so the fields must be in that base;
		// majValeursColor keeps them in step.
		int radix = 10;
		if(i_rdHexaMode.isSelected())
			radix = 16;

		String val = "";
		int r = -1;
		int g = -1;
		int b = -1;

		try{
			val = i_tfRVal.getText();
			r = Integer.parseUnsignedInt(val, radix);
			val = i_tfGVal.getText();
			g = Integer.parseUnsignedInt(val, radix);
			val = i_tfBVal.getText();
			b = Integer.parseUnsignedInt(val, radix);
			if(r > 255 || g > 255 || b > 255)
			{
				mLog.trace(Log.WARNING, "majValeursColor",
						Lang.getMsg("Valeur numérique de la couleur incorrecte : %% > 255"),
						new Object[]{i_tfRVal.getText()+i_tfGVal.getText()+i_tfBVal.getText()});
				return -1;
			}
		}catch(Exception nfe){
			mLog.trace(Log.WARNING, "majValeursColor",
					Lang.getMsg("Valeur numérique de la couleur incorrecte (%%)."),
					new Object[]{val});
			return -1;
		}
		// Packs the components as 0xRRGGBB. Example: r 255, g 128, b 0 gives (255 × 256 + 128) ×
		// 256 + 0 = 16744448, which is hex ff8000. Results lie between 0 and 16777215, which
		// leaves -1 free as the error value.
		return ((r * 256) + g) * 256 + b;
	}

	/**
	 *
	 * @return si la saisie s'est faite correctement 
	 */
	public boolean isSaisieOK() {
		return m_saisieOK;
	}

	/**
	 * @return valeur des paramètres enregitrée.
	 * <br>
	 * les paramètres ne sont pas enregistrés dans le fichier, 
	 * ni dans la classe <code>Proprietes</code>.
	 */
	public Proprietes getNewVal() {
		// Returns the clone this dialog edited, with whatever the color buttons, Enregistrer or
		// Valider wrote into it.
		return m_props;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Each branch compares the event source with one control; a source not listed ends in the
		// error log at the bottom of the chain.
		if(evt.getSource().equals(i_btOuvrir))// *********************************
		{
			// When the name is null, neither branch below does anything.
			String nomFich = Tools.demandeNomFichier(7, false);
			// The file is read into the clone, then the fields are reloaded from it.
			if(nomFich != null && !m_props.readPropertieFile(nomFich))
			{
				// erreur 
				String message = Lang.getMsg("Erreur lors de la lecture des paramètres dans") + ' ' + m_props.getFileName();
				Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
						Lang.getMsg("Erreur de lecture"),
						new String[]{message});
			}
			else if(nomFich != null)
				chargeValeurs();
		}
		else if(evt.getSource().equals(i_btEnregistrer))// *********************************
		{
			// il faut toujours tester les valeurs
			if(!testSaisieOK()) return;
			// Validation comes first, so only checked text is written into m_props before saving;
			// the dialog stays open and m_saisieOK is not changed.
			enregistrerSaisie();
			String str = Lang.getMsg("Enregistrer les paramètres modifiés dans le fichier") + ' ' + m_props.getFileName() + " ?";
			if(Tools.poseQuestion(JOptionPane.WARNING_MESSAGE,
					Lang.getMsg("Enregistrer les modifications ?"),
					str))
			{
				// saveProperties writes the clone to its own file, named by getFileName; only a
				// false return is reported.
				if(!m_props.saveProperties())
				{
					String message = Lang.getMsg("Erreur lors de l'enregistrement des paramètres dans") + ' ' + m_props.getFileName();
					Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
							Lang.getMsg("Erreur de sauvegarde"), new String[]{message});
				}
			}
		}
		else if(evt.getSource().equals(i_btAnnuler))// *********************************
		{
			// Hides the dialog without copying the fields, and the caller sees false from
			// isSaisieOK.
			m_saisieOK = false;
			setVisible(false);
		}
		else if(evt.getSource().equals(i_btValider))// *********************************
		{
			// On invalid input the dialog stays open, with the warning from testSaisieOK shown.
			if(testSaisieOK())
			{
				enregistrerSaisie();
				m_saisieOK = true;
				setVisible(false);
			}
		}
		else if(evt.getSource().equals(i_btAide))// *********************************
		{
			// The dialog is set to non-modal before the help window opens on the translated help
			// file at the #OptionsCarto anchor.
			this.setModal(false);
			new FenHtmlPanel(Lang.getMsg("Aide pour la configuration de Karto"),
					Lang.getFichierTraduit("help/help.html"),
					"#OptionsCarto");
		}
		else if(evt.getSource().equals(i_btRepImage))// *******************************
			rechercheNomDir(i_tfRepImage);
		else if(evt.getSource().equals(i_btRepCarte))// *******************************
			rechercheNomDir(i_tfRepCarte);
		else if(evt.getSource().equals(i_btRepCalque))// *******************************
			rechercheNomDir(i_tfRepCalque);
		else if(evt.getSource().equals(i_btRepAnnexes))// *******************************
			rechercheNomDir(i_tfRepAnnexes);
		else if(evt.getSource().equals(i_btRepStyles))// *******************************
			rechercheNomDir(i_tfRepStyles);
		else if(evt.getSource().equals(i_btFichLog))// *******************************
		{
			// The log file is asked for with Tools.FICH_TXT and set directly, unlike the directory
			// buttons, which go through rechercheNomDir.
			String nomFich = Tools.demandeNomFichier(Tools.FICH_TXT, false);
			if(nomFich != null)
				i_tfFichLog.setText(nomFich);
		}
		else if(evt.getSource().equals(i_btVerifier))// *******************************
			testerLangues();
		else if(evt.getSource().equals(i_btAjouterColor))// *******************************
			ajouterCouleur();
		else if(evt.getSource().equals(i_btSupprimerColor))// *******************************
			supprimerCouleur();
		else if(evt.getSource().equals(i_btModifierColor))// *******************************
			modifierCouleur();
		else if(evt.getSource().equals(i_btAppliquerColor))// *******************************
			afficheNewColor();
		else if(evt.getSource().equals(i_rdDecimMode))// *******************************
			majValeursColor();
		else if(evt.getSource().equals(i_rdHexaMode))// *******************************
			majValeursColor();
		else
		{
			mLog.trace(Log.ERROR,
					"actionPerformed",
					Lang.getMsg("Objet %% non géré (%%)"),
					new Object[]{evt.getSource().getClass().getName(), evt.getSource()});
		}
	}

	@Override
	public void focusGained(FocusEvent evt) {
		// rien à faire
	}

	@Override
	public void focusLost(FocusEvent evt) {
		// Only the ruler length field registers this listener, so this is the one focus loss that
		// recomputes the DPI.
		if(evt.getSource().equals(i_tfLgRegle))
		{
			// le nombre de dpi est n fonction du pouce
			majNbDpi();
		}
	}

	@Override
	public void stateChanged(ChangeEvent evt) {
		// Either unit checkbox changes the meaning of the typed length, so both recompute the DPI.
		if(evt.getSource().equals(i_cbUnitCM))
		{
			majNbDpi();
		}
		else if(evt.getSource().equals(i_cbUnitPouce))
		{
			majNbDpi();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent evt) {
		// Shows the selected color: the name goes to the field and to m_oldColor, and the stored
		// six-character hex value is split into R, G and B pairs.
		if(evt.getSource().equals(i_taListCouleur))
		{
			if(i_taListCouleur.getSelectedIndex() >= 0)
			{
				String coul = i_taListCouleur.getSelectedValue();
				i_tfcouleur.setText(coul);
				m_oldColor = coul;
				
				String val = m_props.getPropertie(Proprietes.PR_COLORDEF + coul);
				// A missing key or a value of the wrong length shows a warning and sets the fields
				// to zero. m_oldColor stays set, so Modifier can still rewrite the value.
				if(val == null)
				{
					mLog.trace(Log.WARNING, "valueChanged",
							Lang.getMsg("Couleur %% introuvable dans les propriétés"),
							new Object[]{coul});
					Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
							Tools.formatChaineParam(Lang.getMsg("Couleur %% introuvable dans les propriétés"),
									new Object[]{coul}));
					
					i_tfRVal.setText("0");
					i_tfGVal.setText("0");
					i_tfBVal.setText("0");
				}
				else if(val.length() != 6)
				{
					mLog.trace(Log.WARNING, "valueChanged",
							Lang.getMsg("Valeur de la proprieté %% incorrecte (%%) affichage de la couleur impossible"),
							new Object[]{coul, val});
					Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
							Tools.formatChaineParam(Lang.getMsg("Valeur de la proprieté %% incorrecte (%%) affichage de la couleur impossible"),
									new Object[]{coul, val}));
					
					i_tfRVal.setText("0");
					i_tfGVal.setText("0");
					i_tfBVal.setText("0");
				}
				else
				{
					// Example: "ff8000" gives "ff", "80", "00" in hex mode and "255", "128", "0"
					// in decimal mode, through getValueHexaToChamp.
					i_tfRVal.setText(getValueHexaToChamp(val.substring(0, 2)));
					i_tfGVal.setText(getValueHexaToChamp(val.substring(2, 4)));
					i_tfBVal.setText(getValueHexaToChamp(val.substring(4)));
					
					// v stays -1 when the whole value is not valid hex, and the preview is still
					// redrawn with it after the warning.
					int v = -1;
					
					try{
						// valeur à priori toujours en hexa.
						v = Integer.parseUnsignedInt(val, 16);
					}catch(NumberFormatException nfe){
						mLog.trace(Log.WARNING, "getValueHexaToChamp",
								Lang.getMsg("Valeur numérique incorrecte (%%). Valeur hexadecimale attendue."));
						Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
								Tools.formatChaineParam(Lang.getMsg("Valeur de la proprieté %% incorrecte (%%) affichage de la couleur impossible"),
										new Object[]{coul, val}));
					}
					i_piTestColor.creerImageVide(30, 20, TColor.getColorSpecific(v, "TEST"));
				}
			}
		}
	}
}
