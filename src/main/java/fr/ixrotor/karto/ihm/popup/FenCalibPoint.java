/*
 * Modal dialog that edits one map point, either a ground point or a calibration point, and shows
 * itself during construction. The constructor fills the layer and style lists, lets the map apply
 * the chosen style, builds the form and the map view, then waits in setVisible(true) until OK or
 * Cancel hides it. While the dialog is open, losing focus on a field writes its value straight
 * into the shared point m_pt. A click on the map moves the point, and the zoom buttons rescale the
 * map and, for calibration points, the point's image coordinates. The outcome is read through
 * isSaisieOK, getPoint and getIndexCalque.
 */
package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.carte.CarteBase;
import fr.ixrotor.karto.carte.CarteImagette;
import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.ihm.PanelImage;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 *
 * Permet de créer un point lors du pointage de points de calage Permet de
 * sélectionner un symbole, d'entrer les coordonnées du point en X, Y Z Permet
 * d'entrer le code du point, son libellé
 *
 */
public class FenCalibPoint extends JDialog implements ItemListener, ActionListener, FocusListener, MouseListener {

    /**
     * Point type codes copied from CarteImagette; m_typePt holds one of them and decides which
     * fields and buttons are built.
     */
    private static int PT_3D = CarteImagette.PT_3D;
    private static int PT_CALIB = CarteImagette.PT_CALIB;
    /**
     * Number of zoom radio buttons, labelled 1 to MAXZOOM; itemStateChanged parses the label text
     * back as the zoom factor.
     */
    protected final static int MAXZOOM = 4;
    private static final long serialVersionUID = 1L;

    /**
     * PT_CALIB when the edited point is a Pt_Calib, PT_3D otherwise; set in the constructor before
     * creerIhm, which depends on it.
     */
    private int m_typePt;
    private Log mLog;
    /**
     * Entries stay null when getIHMCarte does not build the zoom panel, so code reading them must
     * check for null.
     */
    protected JRadioButton[] i_cbZoom;
    protected JComboBox<String> i_lstStyle;
    protected JComboBox<String> i_lstCalque;
    JTextField i_tfCode, i_tfLibelle, i_tfX, i_tfY, i_tfZ;
    JButton i_btParcourir;
    JLabel i_lbInfo;
    JTextField i_tfAnnexe;
    JButton i_btOK, i_btCancel, i_btAppliquer;
    PanelImage i_carte;
    JScrollPane i_spCarte;
    CarteBase m_carte;
    /**
     * Zoom factor currently applied to the map image; calibration image coordinates are kept at
     * this scale until OK divides them back to factor 1.
     */
    double m_oldZoom;
    /**
     * Point being edited; majStylePoint may replace it with the object returned by the map.
     */
    Pt_Graph m_pt;
    /**
     * Becomes true only when OK is pressed and isDataValide succeeds.
     */
    boolean m_isValide;
    ArrayList<Obj_Calque> m_lstCalque;

    /**
     * Because the dialog is modal and setVisible(true) is the last step, the constructor returns
     * only once the dialog has been hidden. When pt is a Pt_Calib, carte must be a CarteImagette
     * because of the cast below.
     */
    public FenCalibPoint(String title, Pt_Graph pt, ArrayList<Obj_Calque> lstCalque, String calquePt, CarteBase carte) throws HeadlessException {
        super((Dialog)null, title, true);
        mLog = new Log("FenCalibPoint");
        i_cbZoom = new JRadioButton[MAXZOOM];
        i_lstStyle = new JComboBox<String>();
        i_lstCalque = new JComboBox<String>();
        i_tfCode = new JTextField("", 15);
        i_tfLibelle = new JTextField("", 25);
        i_tfX = new JTextField("", 15);
        i_tfY = new JTextField("", 15);
        i_tfZ = new JTextField("", 15);
        i_tfAnnexe = new JTextField("", 30);
        i_btParcourir = new JButton(Lang.getMsg("Parcourir"));
        i_lbInfo = new JLabel("");
        i_btOK = new JButton(Lang.getMsg("OK"));
        i_btCancel = new JButton(Lang.getMsg("Annuler"));
        i_btAppliquer = new JButton(Lang.getMsg("Appliquer"));
        i_carte = new PanelImage();
        m_oldZoom = 1;
        m_isValide = false;

        if (lstCalque != null) {
            for (int i = 0; i < lstCalque.size(); i++) {
                i_lstCalque.addItem(lstCalque.get(i).getLibelleInfo());
            }
            // The layer list is editable only when there are at least two layers to choose from.
            i_lstCalque.setEnabled(lstCalque.size() > 1);
            i_lstCalque.setSelectedIndex(0);
            // Styles default to those of the first layer and are replaced below by those of the
            // layer labelled calquePt when it is found.
            Enumeration<String> lstStyle = lstCalque.get(0).getStyles().getListStyleGenerique();
            mLog.trace(Log.DEBUG, "FenCalibPoint", "calque : \"" + calquePt + "\" nb calque=" + lstCalque.size());
            // un calque sur lequel affecter le point est défini. Le calque n'est actif que s'il y en a plus d'un
            if (calquePt != null && lstCalque.size() > 1) {
                // on recherche le calque et on se positionne dessus
                for (int i = 0; i < lstCalque.size(); i++) {
                    mLog.trace(Log.DEBUG, "FenCalibPoint", "calque : " + i + " nom calque=" + lstCalque.get(i).getLibelleInfo() + '"');
                    // If several layers share that label, the last match sets both the selection
                    // and the styles.
                    if (lstCalque.get(i).getLibelleInfo().equals(calquePt)) {
                        i_lstCalque.setSelectedIndex(i);
                        lstStyle = lstCalque.get(i).getStyles().getListStyleGenerique();
                        mLog.trace(Log.DEBUG, "FenCalibPoint", "calque trouvé : " + i + " nom calque=" + lstCalque.get(i).getLibelleInfo() + "\" affecté au point");
                    }
                }
            }
            ArrayList<String> tabCles = new ArrayList<String>(100);
            while (lstStyle.hasMoreElements()) {
                tabCles.add(lstStyle.nextElement()); // Pour le tri, on va passer par un tableau.
            }
            // Sorts style names in natural String order; the combo box is filled in the same
            // order, so an index in tabCles is also an index in i_lstStyle.
            tabCles.sort(null);

            for (int i = 0; i < tabCles.size(); i++) {
                i_lstStyle.addItem(tabCles.get(i));
            }
            // positionnement sur le bon symbole
            int ind = tabCles.indexOf(pt.getStylePointName());
            mLog.trace(Log.DEBUG, "FenCalibPoint", "recherche du libellé du style : nom=" + pt.getStylePointName() + " index=" + ind);
            if (ind >= 0) {
                i_lstStyle.setSelectedIndex(ind);
            } else { // non trouvé : on prend le premier
                i_lstStyle.setSelectedIndex(0);
                mLog.trace(Log.WARNING, "FenCalibPoint", Lang.getMsg("Style de nom %% introuvable dans la liste des styles"), new Object[]{pt.getStylePointName()});
            }

            // The listener is attached only after filling and selecting, so those steps cannot
            // call majStylePoint while m_carte is still unassigned; majStylePoint is called
            // explicitly once m_carte is set.
            i_lstStyle.addActionListener(this);
        }
        m_typePt = PT_3D; // par défaut, c'est un point 3D ou un point topo
        if (pt != null) {
            m_pt = pt;
            // Subclasses of Pt_Calib also count as calibration points, and the map is given the
            // same type through setTypePoint.
            if (Pt_Calib.class.isAssignableFrom(pt.getClass())) {
                m_typePt = PT_CALIB;
                ((CarteImagette)carte).setTypePoint(CarteImagette.PT_CALIB);
            }
        } else {
            mLog.trace(Log.WARNING, "FenCalibPoint", Lang.getMsg("Point topo passé en paramètre null !"));
        }

        m_carte = carte;
        // The style is applied only when a layer list was given, since otherwise i_lstStyle stays
        // empty.
        if (lstCalque != null) {
            majStylePoint();
        }
        // recharger la carte
        m_carte.projeteObjets();
        m_carte.raffraichirCarteTout();
        creerIhm();

        // La position de la fenetre est relative a l'ecran
        // position fixe, au milieu de l'écran
        setLocationRelativeTo(null);
        i_carte.majImageCarte(m_carte);
        // Fields are filled from m_pt rather than pt because majStylePoint may have swapped in
        // another point object.
        i_tfCode.setText(m_pt.getCode());
        i_tfLibelle.setText(m_pt.getLib());
        i_tfX.setText("" + m_pt.getXTerrain());
        i_tfY.setText("" + m_pt.getYTerrain());
        i_tfZ.setText("" + m_pt.getZTerrain());
        // A null annex value is shown as an empty field.
        String val = m_pt.getInfoAnnexe();
        if (val == null) {
            val = "";
        }
        i_tfAnnexe.setText(val);
        Tools.setIconsKarto(this);
        mLog.trace(Log.DEBUG, "FenCalibPoint", "Fin Création de l'ihm pour le point de code " + pt.getCode());
        // Runs before setVisible, so the preferred default zoom is already applied when the dialog
        // appears.
        afficheZoomDefaut();
        setVisible(true);
    }

    /**
     * Places the point form on the right, the map in the centre and Cancel/OK at the bottom, then
     * packs the dialog to their preferred sizes. It needs m_typePt and m_carte set beforehand,
     * since both decide what gets built.
     */
    protected void creerIhm() {
        mLog.trace(Log.DEBUG, "creerIhm", "Création de l'ihm");
        JPanel pan = new JPanel(new BorderLayout());
        pan.add("East", getIHMInfoPt());
        pan.add("Center", getIHMCarte());
        JPanel panBt = new JPanel();
        panBt.add(i_btCancel);
        i_btCancel.addActionListener(this);
        panBt.add(i_btOK);
        i_btOK.addActionListener(this);
        pan.add("South", panBt);
        setLayout(new BorderLayout());
        add(pan);
        pack();
    }

    private boolean isPtCalibration() {
        if (m_typePt == PT_CALIB) {
            return true;
        }
        return false;
    }

    /**
     * Builds the form row by row in a GridBagLayout, with index as the next free row. Calibration
     * points get only X, Y and Z; other points also get layer, style, code, name and the annex row
     * with its browse button. Each text field registers this dialog as focus listener so that
     * focusLost copies edits into the point.
     */
    private Component getIHMInfoPt() {
        JPanel pan = new JPanel(new GridBagLayout());
        int index = 0;
        if (!isPtCalibration()) {
            ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Calque") + ": "), i_lstCalque);
            ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Style") + ": "), i_lstStyle);
            ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Code") + ": "), i_tfCode);
            i_tfCode.addFocusListener(this);
            ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Nom") + ": "), i_tfLibelle);
            i_tfLibelle.addFocusListener(this);
        }
        ajouteLigne(pan, index++, new JLabel("X :"), i_tfX);
        i_tfX.addFocusListener(this);
        ajouteLigne(pan, index++, new JLabel("Y :"), i_tfY);
        i_tfY.addFocusListener(this);
        ajouteLigne(pan, index++, new JLabel("Z :"), i_tfZ);
        i_tfZ.addFocusListener(this);
        if (!isPtCalibration()) {
            // Added at column 2 of the annex row before ajouteLigne increments index, so the
            // browse button sits to the right of the annex field.
            pan.add(i_btParcourir, new GridBagConstraints(2, index, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Annexe") + ": "), i_tfAnnexe);
            i_tfAnnexe.addFocusListener(this);
            i_btParcourir.addActionListener(this);
        }
        // Blank spacer row before the status label, which spans columns 0 and 1 of the last row.
        ajouteLigne(pan, index++, new JLabel(" "), new JLabel(" "));
        pan.add(i_lbInfo, new GridBagConstraints(0, index, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        return pan;
    }

    /**
     * Label goes in column 0 aligned right, field in column 1 aligned left with horizontal weight
     * 1, so spare width goes to the field column.
     */
    private void ajouteLigne(JPanel pan, int ligne, JLabel lab, JComponent field) {
        // A droite obligatoire.
        lab.setForeground(Color.black);
        pan.add(lab, new GridBagConstraints(0, ligne, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pan.add(field, new GridBagConstraints(1, ligne, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * The map panel sits in a scroll pane because zooming can make the image larger than the view.
     * Zoom buttons exist only for calibration points or a calibrated map. The Apply button is
     * shown only for non-calibration points, though its listener is always registered.
     */
    private Component getIHMCarte() {
        JPanel pan = new JPanel(new BorderLayout());
        i_spCarte = new JScrollPane(i_carte);
        if (m_typePt != PT_3D || m_carte.isCalibrated()) {
            // ajout du Zoom
            JPanel panZoom = new JPanel(new GridLayout(1, 5));
            panZoom.add(new JLabel(Lang.getMsg("Zoom")));
            ButtonGroup group = new ButtonGroup();
            for (int i = 0; i < MAXZOOM; i++) {
                i_cbZoom[i] = new JRadioButton(new Integer(i + 1).toString(), false);
                group.add(i_cbZoom[i]);
                i_cbZoom[i].addItemListener(this);
                panZoom.add(i_cbZoom[i]);
            }
            // Listeners are already attached, so this fires itemStateChanged and calls
            // redimentionneFondCarte(1) while creerIhm is still running; with m_oldZoom at 1, a
            // calibration point's coordinates are unchanged.
            i_cbZoom[0].setSelected(true);
            pan.add("North", panZoom);
        }
        // Clicks come in image-panel coordinates and go to deplacePointTopo through mouseClicked.
        i_carte.addMouseListener(this);
        pan.add(i_spCarte, "Center");
        i_btAppliquer.addActionListener(this);
        if (!isPtCalibration()) {
            pan.add("South", i_btAppliquer);
        }
        return pan;
    }

    /**
     * Long messages are cut to their first 50 characters; a 60-character message shows only
     * characters 0 to 49.
     */
    private void afficheMsg(String lib) {
        if (lib.length() > 50) {
            lib = lib.substring(0, 50);
        }
        i_lbInfo.setText(lib);
    }

    /**
     * récupère le zoom par défaut défini dans les préférences : permet
     * de zoomer automatiquement l'image dans les fenêtres de saisie.
     */
    private void afficheZoomDefaut() {
        // For example, a preference of 3 selects i_cbZoom[2], labelled "3".
        int zoomDef = Proprietes.getProps().getPropertieInt(Proprietes.PR_ZOOMFEN) - 1; // -1 parce ce que l'indice commence à 0 et s'incrémente de 1 en 1 ==> ils sont confondus
        // Out-of-range values are logged then clamped: a preference of 0 gives -1, then 0; a
        // preference of 7 gives 6, then MAXZOOM - 1 = 3.
        if (zoomDef >= MAXZOOM || zoomDef < 0) {
            mLog.trace(Log.WARNING, "getIHMCarte", Lang.getMsg("Mauvaise valeur pour le paramètre POINTAGE.ZOOMFEN. Valeur hors plage normale (val") + '=' + zoomDef + ")");
        }
        if (zoomDef >= MAXZOOM) {
            zoomDef = MAXZOOM - 1;
        } else if (zoomDef < 0) {
            zoomDef = 0;
        }
        mLog.trace(Log.DEBUG, "afficheZoomDefaut", "zoom automatique = " + zoomDef);
        // les boutons de zoom ne sont créés que si la carte peut être zoomée
        if (zoomDef != 0 && i_cbZoom[zoomDef] != null) {
            i_cbZoom[zoomDef].setSelected(true);
        }
    }

    /**
     * @return true si les données sont saisies correctement.
     */
    public boolean isSaisieOK() {
        // False after Cancel or closing the window, and stays false when OK was refused by
        // isDataValide.
        mLog.trace(Log.DEBUG, "isSaisieOK", "Saisie du point de code " + m_pt.getCode() + " status=" + m_isValide);
        return m_isValide;
    }

    /**
     * Getter du point topo modifié par l'utilisateur
     *
     * @return le point
     */
    public Pt_Graph getPoint() {
        // May be a different object from the one passed in (see majStylePoint); edits made on
        // focus loss and by clicks are in it even after Cancel.
        return m_pt;
    }

    /**
     * @return l'index du calque sélectionné
     */
    public int getIndexCalque() {
        // Follows the order of the constructor's lstCalque, since the combo box was filled in that
        // order; -1 if nothing is selected.
        return i_lstCalque.getSelectedIndex();
    }

    /**
     * Controle de saisie sur l'IHM.
     *
     * @return true si les données sont saisies correctement.
     */
    private boolean isDataValide() {
        // X, Y, Z are checked in that order, stopping at the first failure with a warning: empty
        // text, text that is not a double such as "abc", or a negative value such as "-1" is
        // refused, while "0" or "12.5" passes.
        String[] tlib = {"X", "Y", "Z"};
        String[] tVal = {i_tfX.getText(), i_tfY.getText(), i_tfZ.getText()};
        // les coordonnées doivent être des valeurs numériques >= 0
        mLog.trace(Log.DEBUG, "isDataValide", "controle les données saisies");
        for (int i = 0; i < tlib.length; i++) {
            if (tVal[i] == null || tVal[i].length() == 0) {
                mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("La valeur de la coordonnée") + ' ' + tlib[i] + ' ' + Lang.getMsg("est vide"));
                Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée") + ' ' + tlib[i] + ' ' + Lang.getMsg("est vide"));
                return false;
            }
            try { // test que c'est bien un double
                // Unparsable text throws NumberFormatException, caught below as a generic
                // Exception.
                double val = new Double(tVal[i]);
                // si on arrive ici, alors val est un double, c'est bon . Verifier quand meme si elle est positive
                if (val < 0) {
                    mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("La valeur de la coordonnée") + ' ' + tlib[i] + ' ' + Lang.getMsg("est négative") + " (val=" + tVal[i] + ")");
                    Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée") + ' ' + tlib[i] + ' ' + Lang.getMsg("est incorrecte"));
                    return false;
                }
            } catch (Exception e) {
                mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("La valeur de la coordonnée") + ' ' + tlib[i] + ' ' + Lang.getMsg("est invalide") + " (val=" + tVal[i] + ")");
                Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée") + ' ' + tlib[i] + ' ' + Lang.getMsg("est incorrecte (valeur numérique attendue)"));
                return false;
            }
        } // on a donc des valeurs de coordonnées positives qui sont des double
        // il ne reste donc qu'à contrôler les autres données
        if (isPtCalibration()) {
            return true;
        }
        // The name is checked before the code, so when both are empty only the name warning is
        // shown.
        if (i_tfLibelle.getText() == null || i_tfLibelle.getText().length() < 1) {
            mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Le libellé est vide"));
            Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur du libellé est non renseignée. Valeur obligatoire"));
            return false;
        }
        if (i_tfCode.getText() == null || i_tfCode.getText().length() < 1) {
            mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Le code du point est vide"));
            Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur du code est non renseignée. Valeur obligatoire"));
            return false;
        }
        mLog.trace(Log.DEBUG, "isDataValide", "les données saisies sont OK");
        return true;
    }

    private void miseAJourGraphique(boolean majTaille) {
        mLog.trace(Log.DEBUG, "miseAJourGraphique", "Mise à jour de la carte");
        raffraichirCarte();
    }

    void raffraichirCarte() {
        // The whole map is redrawn before being copied into the panel. The point's image position
        // is then checked against the map size; edges count as inside, so x equal to the width
        // shows nothing while x = -1 shows a message.
        m_carte.raffraichirCarteTout();
        i_carte.majImageCarte(m_carte);
        Point posit = m_pt.getPositionImg();
        // on verifie la position
        if (posit.x < 0 || posit.y < 0 || posit.x > m_carte.getWidth() || posit.y > m_carte.getHeight()) {
            afficheMsg(Lang.getMsg("Point topo hors carte ! (x") + '=' + posit.x + " y=" + posit.y + ")");
        }
    }

    /**
     * A calibration point stores the clicked pixel directly, at the current zoom scale. Other
     * points get ground coordinates from the map, the X and Y fields are refreshed to match, and Z
     * is kept. The map is redrawn in every case, including a click off the map.
     */
    private void deplacePointTopo(int x, int y) {
        if (isPtCalibration()) {
            mLog.trace(Log.DEBUG, "deplacePointTopo", "ancienne coord x=" + m_pt.getXImg() + " y=" + m_pt.getYImg() + " nouv coord x=" + x + " y=" + y);
            m_pt.setXYImg(x, y);
        } else {
            Matrice mat = m_carte.getPositionTerrain(x, y);
            if (mat != null) { // null ==> hors carte.
                m_pt.setPositionPoint(mat.getX(), mat.getY(), null); // le Z n'est pas modifié.
                i_tfX.setText(Tools.tronc3Decim(mat.getX()));
                i_tfY.setText(Tools.tronc3Decim(mat.getY()));
                afficheMsg(Lang.getMsg("Déplacement du point en") + ' ' + Tools.tronc3Decim(mat.getX()) + ',' + Tools.tronc3Decim(mat.getY()));
            }
        }
        miseAJourGraphique(false);
    }

    /**
     * Resizes the map image, rescales a calibration point by zoom / m_oldZoom so it stays on the
     * same spot, records the new factor, then redraws and scrolls to the point. For example, x=100
     * at factor 1 becomes 300 at factor 3, then 2*300/3 = 200 at factor 2.
     */
    void redimentionneFondCarte(int zoom) {
        mLog.trace(Log.DEBUG, "redimentionneFondCarte", "zoom de la carte d'un facteur " + zoom);
        // On redimensionne le fond de carte de la fenetre avec l'échelle selectionnée
        if (!m_carte.redimentionneCarte(zoom, false)) {
            mLog.trace(Log.ERROR, "redimentionneFondCarte", Lang.getMsg("Echec du redimentionnement de l'image"));
            afficheMsg("Echec du redimentionnement de l'image");
        } else {
            afficheMsg(Lang.getMsg("Redimentionnement de l'image OK"));
        }
        if (isPtCalibration()) {
            // si le calque est en coord image, on se replace à la bonne position
            m_pt.setXYImg(zoom * m_pt.getXImg() / m_oldZoom, zoom * m_pt.getYImg() / m_oldZoom);

        }
        // Must come after the rescaling above, which needs the previous factor.
        m_oldZoom = zoom;

        // Raffraichissement de la carte du panel image
        raffraichirCarte();
        // revalide la carte apres modification de la taille du fond de carte;
        i_carte.revalidate();
        // Revalidating both the panel and the scroll pane lets the scroll bars follow the image's
        // new size.
        i_spCarte.revalidate();

        // rafraichir la carte dans le panel image
        Rectangle r = new Rectangle(i_spCarte.getWidth(), i_spCarte.getHeight());

        // Repaints an area the size of the visible view, then scrolls so the point's current image
        // position is centred.
        i_carte.repaint(r);

        // centre la Carte à la coordonnee img actuelle du PT
        i_carte.moveToPosition(new Point(m_pt.getXImg(), m_pt.getYImg()));
    }

    /**
     * Finds the zoom button that sent the event and resizes by the factor in its label. The event
     * state is not checked, so selection and deselection events both resize; because each step
     * scales by the new/old ratio through m_oldZoom, calibration coordinates end at the last
     * factor applied.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        for (int i = 0; i < i_cbZoom.length; i++) {
            if (evt.getSource().equals(i_cbZoom[i])) {
                redimentionneFondCarte(Integer.parseInt(i_cbZoom[i].getText()));
                miseAJourGraphique(true);
            }
        }
    }

    /**
     * Apply only redraws, since fields are already written into the point on focus loss. Cancel
     * hides the dialog without setting m_isValide, which ends the constructor's modal wait.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        mLog.trace(Log.DEBUG, "actionPerformed", "Evénement " + evt.getWhen() + " sur objet " + evt.getSource());
        if (evt.getSource().equals(i_btAppliquer)) {
            miseAJourGraphique(false);
        } else if (evt.getSource().equals(i_btCancel)) {
            setVisible(false);
        } else if (evt.getSource().equals(i_btOK)) {
            // verification des attributs
            if (isDataValide()) {
                setVisible(false);
                m_isValide = true;
                mLog.trace(Log.DEBUG, "actionPerformed OK", "validation de saisie du point " + m_pt.getCode() + " Style=" + m_pt.getNomSymbole() + " coord=" + m_pt.getXTerrain() + "," + m_pt.getYTerrain() );
                // Brings calibration image coordinates back to factor-1 pixels: 300 at factor 3
                // becomes 100.
                if (isPtCalibration() && m_oldZoom != 1) {
                    m_pt.setXYImg(m_pt.getXImg() / m_oldZoom, m_pt.getYImg() / m_oldZoom);
                }
            }
        } else if (evt.getSource().equals(i_lstStyle)) {
            mLog.trace(Log.DEBUG, "actionPerformed", "Evénement " + evt.getWhen() + " sur liste styles");
            majStylePoint();
        } else if (evt.getSource().equals(i_btParcourir)) {
            // A null result means no file was chosen, and the annex field and point are left
            // unchanged.
            String fich = Tools.demandeNomFichier(8, true);
            if (fich != null) {
                i_tfAnnexe.setText(fich);
                m_pt.setInfoAnnexe(i_tfAnnexe.getText());
            }
        }
    }

    /**
     * The map applies the selected style and returns the point to keep, possibly a new object,
     * which replaces m_pt and is redrawn. A null return keeps the current point and shows an error
     * in the status label.
     */
    private void majStylePoint() {
        mLog.trace(Log.DEBUG, "majStylePoint", "carte=" + m_carte + " liste des styles : " + i_lstStyle );
        Pt_Graph pt = m_carte.changeStylePoint(m_pt, (String) i_lstStyle.getSelectedItem());
        if (pt == null) {
            afficheMsg(Lang.getMsg("Erreur dans la mise à jour du style du point"));
        } else {
            m_pt = pt;
            afficheMsg(Lang.getMsg("Mise à jour du style du point OK"));
            // recharger la carte
            miseAJourGraphique(false);
        }
    }

    @Override
    public void focusGained(FocusEvent evt) {
    }

    /**
     * changement des champs saisis par l'utilisateur.
     *
     * @param evt
     */
    @Override
    public void focusLost(FocusEvent evt) {
        // Code, name and annex are copied as typed. A coordinate is copied only if
        // Tools.isValueDoubleOK accepts it, with null passed for the other two axes so they are
        // kept; otherwise an error is shown and the point keeps its old value. Every focus loss
        // then redraws the map.
        if (evt.getSource().equals(i_tfCode)) {
            afficheMsg(Lang.getMsg("Mise à jour du code") + ": " + i_tfCode.getText());
            m_pt.setCode(i_tfCode.getText());
        } else if (evt.getSource().equals(i_tfLibelle)) {
            afficheMsg(Lang.getMsg("Mise à jour du libellé") + ": " + i_tfLibelle.getText());
            m_pt.setLibelle(i_tfLibelle.getText());
        } else if (evt.getSource().equals(i_tfX)) {
            if (Tools.isValueDoubleOK(i_tfX.getText(), true)) {
                m_pt.setPositionPoint(new Double(i_tfX.getText()), null, null);
                afficheMsg(Lang.getMsg("Mise à jour de la coordonnée") + ' ' + 'X');
            } else {
                mLog.trace(Log.WARNING, "focusLost", Lang.getMsg("Coordonnée en X incorrecte : valeur non numérique val") + '=' + '"' + i_tfX.getText() + '"');
                afficheMsg(Lang.getMsg("Mauvaise coordonnée") + ' ' + 'X');
            }
        } else if (evt.getSource().equals(i_tfY)) {
            if (Tools.isValueDoubleOK(i_tfY.getText(), true)) {
                m_pt.setPositionPoint(null, new Double(i_tfY.getText()), null);
                afficheMsg(Lang.getMsg("Mise à jour de la coordonnée") + ' ' + 'Y');
            } else {
                mLog.trace(Log.WARNING, "focusLost", Lang.getMsg("Coordonnée en Y incorrecte : valeur non numérique val") + '=' + '"' + i_tfY.getText() + '"');
                afficheMsg(Lang.getMsg("Mauvaise coordonnée") + ' ' + 'Y');
            }
        } else if (evt.getSource().equals(i_tfZ)) {
            if (Tools.isValueDoubleOK(i_tfZ.getText(), true)) {
                m_pt.setPositionPoint(null, null, new Double(i_tfZ.getText()));
                afficheMsg(Lang.getMsg("Mise à jour de la coordonnée") + ' ' + 'Z');
            } else {
                mLog.trace(Log.WARNING, "focusLost", Lang.getMsg("Coordonnée en Z incorrecte : valeur non numérique val") + '=' + '"' + i_tfZ.getText() + '"');
                afficheMsg(Lang.getMsg("Mauvaise coordonnée") + ' ' + 'Z');
            }
        } else if (evt.getSource().equals(i_tfAnnexe)) {
            afficheMsg(Lang.getMsg("Mise à jour des infos annexes") + ": " + i_tfAnnexe.getText());
            m_pt.setInfoAnnexe(i_tfAnnexe.getText());
        }
        // on rafraichit l'affichage du point
        miseAJourGraphique(false);
    }

    /**
     * A click anywhere on the image panel moves the point; press, release, enter and exit do
     * nothing.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        deplacePointTopo(evt.getX(), evt.getY());
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }
}
