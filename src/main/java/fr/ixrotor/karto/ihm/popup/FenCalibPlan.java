/*
 * Dialog for calibrating a plan layer against terrain coordinates, in one of three modes: two
 * reference points E and P, a north arrow with an offset and a scale, or a set of calibration
 * points kept on the map. init copies the layer's points and settings into the form, picks the
 * starting mode and builds the window. The right side of the window holds the point info, the
 * three mode panels and a help memo, and the scrollable map sits in the centre. Mouse events on
 * the map move E, move P, draw the arrow or mark the next calibration point, and most changes
 * rerun a silent validity check that reports the plan size. The mode index m_typeCalib drives the
 * radio buttons, the visible panel, the help text and every validation branch. Only OK with valid
 * data sets the validity flag and writes the calibration back into the layer, while Cancel just
 * hides the window.
 */
package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.calques.CalquePlan;
import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.carte.CarteImagette;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.ihm.Obj_FenModifCalque;
import fr.ixrotor.karto.ihm.PanelImage;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Fenêtre de calibration du Plan.
 */
public class FenCalibPlan extends Obj_FenModifCalque implements ItemListener, ActionListener, FocusListener, MouseListener, ListSelectionListener, MouseMotionListener {

    /**
     * The three mode values double as array indices: radio button i, panel tabPanelCalib[i] and
     * the help text all share this numbering, and itemStateChanged stores the clicked radio
     * button's index directly in m_typeCalib.
     */
    private static int CALIB_POINT = 0;
    private static int CALIB_NORD = 1;
    private static int CALIB_PTSCALIB = 2;
    private static final long serialVersionUID = 1L;
    /**
     * Current calibration mode, one of the three values above. It stays at its default 0 (two
     * points) when the layer's type matches none of the cases tested in init.
     */
    private int m_typeCalib;
    private Log mLog = new Log(FenCalibPlan.class.getSimpleName());

    /*** Zone info point E et P ***/
    JTextField i_tfCode = new JTextField("", 15);
    JTextField i_tfX = new JTextField("", 15);
    JTextField i_tfY = new JTextField("", 15);
    /**
     * Shows E's image position as "(x,y)". The field is read-only here and is rewritten by
     * majPositPoint each time E is moved.
     */
    JTextField i_tfPtE = new JTextField("", 15);
    JLabel i_lbInfo = new JLabel("");
    /**
     * Filled by getIHMCalib0, getIHMCalib1 and getIHMCalib2 at indices 0, 1 and 2, then shown one
     * at a time by itemStateChanged according to the selected mode.
     */
    JPanel[] tabPanelCalib = new JPanel[3];
    /*** Point P ***/
    JTextField i_tfX_P = new JTextField("", 15);
    JTextField i_tfY_P = new JTextField("", 15);
    JTextField i_tfPtP = new JTextField("", 15);
    /*** Fleche Nord ***/
    JTextField i_tfDecalNord = new JTextField("", 15);
    /**
     * Terrain length of the drawn north arrow; getTaillePlan divides it by the arrow's length in
     * pixels to get terrain units per pixel.
     */
    JTextField i_tfEchelle = new JTextField("", 15);
    /*** Point Calibration ***/
    JButton i_btDeletePtCalib = new JButton(Lang.getMsg("Supprimer"));
    JButton i_btAjoutePtCalib = new JButton(Lang.getMsg("Ajouter"));
    /**
     * Holds one label per calibration point of the map, in the map's list order, so a selected
     * index can be passed straight to the map for selection or deletion.
     */
    JList<String> i_lstPtCalib = new JList<>();
    JTextField i_tfX_calib = new JTextField("", 15);
    JTextField i_tfY_calib = new JTextField("", 15);
    /*** Console Aide ***/
    JLabel i_lbAide1 = new JLabel("");
    JLabel i_lbAide2 = new JLabel("");
    JLabel i_lbAide3 = new JLabel("");
    // Boutons radio type de calibration
    private String[] m_lstTypeCalib = {Lang.getMsg("par deux points"),
                                Lang.getMsg("par flèche nord"),
                                Lang.getMsg("par points de calibrations")};
    /**
     * One button per entry of m_lstTypeCalib, created and grouped in getIHMInfoPt.
     */
    protected JRadioButton[] i_cbTypeCalib = new JRadioButton[m_lstTypeCalib.length];

    // Boutons de commande
    JButton i_btOK = new JButton(Lang.getMsg("OK"));
    JButton i_btCancel = new JButton(Lang.getMsg("Annuler"));
    JButton i_btAide = new JButton(Lang.getMsg("Aide"));

    // Carte
    PanelImage i_carte = new PanelImage();
    JScrollPane i_spCarte;
    CarteImagette m_carte;
    Pt_Graph m_ptE;  // PTE de reference
    Pt_Graph m_ptP;  // PTP de reference
    /**
     * Arrow start in north mode, or the spot chosen for the next calibration point in points mode;
     * both are set by a press with a button other than the left one.
     */
    Point m_pt2;
    /**
     * Arrow end in north mode; it is reset to null on each new arrow start and updated while the
     * mouse is dragged.
     */
    Point m_pt3;
    /**
     * Filled only by copyCalibrationToObj, from the map's calibration points, just before they are
     * handed to the layer.
     */
    ArrayList<Pt_Calib> m_lstPt = new ArrayList<>();
    CalquePlan m_plan;
    /**
     * Becomes true only when OK passes validation; isSaisieOK returns it so the caller can tell a
     * validated OK from a cancel.
     */
    boolean m_isValide = false;
    /**
     * Last crosshair position drawn by mouseMoved, kept so the next move can erase it; null means
     * no crosshair is currently drawn.
     */
    Point m_lastPosit = null;

    /**
     * Constructeur.
     */
    public FenCalibPlan(String titre) {
        super(titre);
    }

    /**
     * Initialisation de l'IHM.
     * @param plan Obj_Calque
     * @param carte CarteImagette
     */
    @Override
    public boolean init(Obj_Calque plan, CarteImagette carte) {
        // Any layer that is not a CalquePlan, or a subclass of it, is rejected here, so false is
        // returned before any field is set or any window is built.
        if (CalquePlan.class.isAssignableFrom(plan.getClass()) == false) {
            mLog.trace(Log.ERROR, "init", Lang.getMsg("Mauvais paramètre Plan passé à la fonction"));
            return false;
        }
        m_plan = (CalquePlan)plan;
        m_ptE = m_plan.getPoint1();
        mLog.trace(Log.DEBUG, "init", "style carte="+carte.getStyles());
        mLog.trace(Log.DEBUG, "init", "style PtE="+m_ptE.getStyles());
        // E gets its own style list built from the map's styles when it has none; P below reuses
        // E's styles when it has none either.
        if (m_ptE.getStyles() == null) {
            m_ptE.setStyles(new LstStylesSpe(carte.getStyles()));
        }
        // Places E on the map so it is drawn with the image from the first refresh on.
        carte.ajouterPtSurCarte(m_ptE, false);
        mLog.trace(Log.DEBUG, "init", "apres init style PtE="+m_ptE.getStyles());
        m_ptP = m_plan.getPoint2();
        mLog.trace(Log.DEBUG, "init", "style PtP="+m_ptP.getStyles());
        if (m_ptP.getStyles() == null) {
            m_ptP.setStyles(m_ptE.getStyles());
        }
        mLog.trace(Log.DEBUG, "init", "apres init style PtP="+m_ptP.getStyles());
        // m_carte must be set here, before majListPtCalib, updateCalibration and creerIhm, which
        // all read it.
        m_carte = carte;
        i_carte.majImageCarte(m_carte);

        i_tfCode.setText(m_ptE.getCode());
        i_tfX.setText(""+m_ptE.getXTerrain());
        i_tfY.setText(""+m_ptE.getYTerrain());
        i_tfPtE.setText("("+m_ptE.getXImg()+","+m_ptE.getYImg()+")");
        Tools.setIconsKarto(this);

        /*** info point P ***/
        i_tfX_P.setText(""+m_ptP.getXTerrain());
        i_tfY_P.setText(""+m_ptP.getYTerrain());
        i_tfPtP.setText("("+m_ptP.getXImg()+","+m_ptP.getYImg()+")");

        /*** info flèche Nord ***/
        i_tfDecalNord.setText(""+m_plan.getDecalNord());
        i_tfEchelle.setText(""+m_plan.getEchelle());
        mLog.trace(Log.DEBUG, "FenCalibPlan", "Fin Création de l'ihm pour le point de code "+m_ptE.getCode());

        // charge le type de calibration : calibration initiale
        if (m_plan.getTypeCalib() == CalquePlan.CALIB_NORD) {
            m_typeCalib = CALIB_NORD;
        } else if (m_plan.getTypeCalib() == CalquePlan.CALIB_2PT) {
            m_typeCalib = CALIB_POINT;
        } else if (m_plan.getTypeCalib() == CalquePlan.CALIB_PTCAL) {
            m_typeCalib = CALIB_PTSCALIB;
        }

        if (m_typeCalib == CALIB_NORD) {
             /*** info Fleche Nord ***/
            m_pt2 = new Point(m_ptP.getXImg(),m_ptP.getYImg());
            m_pt3 = m_plan.getPoint3();
        } else if (m_typeCalib == CALIB_PTSCALIB) {
            /*** info Points de Calibrations ***/
            ArrayList<Pt_Calib> lst = m_plan.getListPtCalib();
            // The list first receives the layer's points, but majListPtCalib then rebuilds it from
            // the map's own calibration list, and that is what stays on screen.
            if (lst.size() > 0) {
                String[] lstData = new String[lst.size()];
                for (int i=0;i<lst.size();i++) {
                    lstData[i] = lst.get(i).getLibelleInfo();
                }
                i_lstPtCalib.setListData(lstData);
            }
            majListPtCalib();
            updateCalibration();
        }

        // Creation de l'ensemble de l'ihm
        creerIhm();
        // Affichage de la fenetre
        setLocationRelativeTo(null);
        setVisible(true);
        return true;
    }

    /**
     * Creation de l'IHM.
     */
    protected void creerIhm() {
        mLog.trace(Log.DEBUG, "creerIhm", "Création de l'ihm");
        JPanel pan = new JPanel(new BorderLayout());
        // Infos points
        pan.add("East", getIHMInfoCalibration());
        // Carte
        pan.add("Center", getIHMCarte());
        // Boutons
        JPanel panBt = new JPanel();
        panBt.add(i_btCancel);
        i_btCancel.addActionListener(this);
        panBt.add(i_btOK);
        i_btOK.addActionListener(this);
        panBt.add(i_btAide);
        i_btAide.addActionListener(this);
        pan.add("South", panBt);
        setLayout(new BorderLayout());
        add(pan);
        // pack sizes the window from its children's preferred sizes, including the map pane capped
        // in getIHMCarte. The map is then drawn once for the starting mode.
        pack();

        // maj graphique
        miseAJourGraphique();
    }

    /**
     * Ecran coordonnées Topo du point E.
     */
    private Component getIHMInfoPt() {
        JPanel pan = new JPanel(new GridBagLayout());
        int index = 0;
        // code du point
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Code")+": "), i_tfCode);
        // E's code and terrain coordinates are shown for reference only; in this window E is moved
        // only by clicking on the map.
        i_tfCode.setEditable(false);
        // X terrain
        ajouteLigne(pan, index++, new JLabel("X :"), i_tfX);
        i_tfX.setEditable(false);
        // Y terrain
        ajouteLigne(pan, index++, new JLabel("Y :"), i_tfY);
        i_tfY.setEditable(false);
        // séparation
        ajouteLigne(pan, index++, new JLabel(" "), new JLabel(" "));

        // item pour la calibration des Points
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Point de calage")+" (E)"), new JLabel(" "));
        // Coordonnées image du Point E
        i_tfPtE.setEditable(false);
        ajouteLigne(pan, index++, new JLabel("(x,y) :"), i_tfPtE);

        // One grid row for the title plus one per calibration mode.
        JPanel panCalib = new JPanel(new GridLayout(m_lstTypeCalib.length+1,1));
        panCalib.add(new JLabel(Lang.getMsg("Type de calibration")));
        ButtonGroup group = new ButtonGroup();
        for (int i=0;i<m_lstTypeCalib.length;i++) {
            i_cbTypeCalib[i] = new JRadioButton(m_lstTypeCalib[i],false);
            group.add(i_cbTypeCalib[i]);
            i_cbTypeCalib[i].addItemListener(this);
            panCalib.add(i_cbTypeCalib[i]);
        }
        // Selecting the starting button fires itemStateChanged through the listener added above,
        // which hides the other mode panels, sets the help text and redraws. This works because
        // getIHMInfoCalibration has already filled tabPanelCalib before calling this method.
        i_cbTypeCalib[m_typeCalib].setSelected(true);
        pan.add(panCalib,
                new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // séparation
        ajouteLigne(pan, index++, new JLabel(" "), new JLabel(" "));
        // Zone l'Information
        pan.add(i_lbInfo,
                new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        ajouteLigne(pan, index++, new JLabel(" "), new JLabel(" "));
        return pan;
    }

    /**
     * Ecran des informations de calibration
     */
    private Component getIHMInfoCalibration() {
        JPanel pan = new JPanel(new BorderLayout());
        JPanel pan2 = new JPanel(new BorderLayout());

        // The three mode panels are built before getIHMInfoPt below, so tabPanelCalib is complete
        // when the starting radio button triggers itemStateChanged.
        pan.add("North", getIHMCalib0());
        pan.add("Center", getIHMCalib1());
        pan.add("South", getIHMCalib2());

        pan2.add("North", getIHMInfoPt());
        pan2.add("Center", pan);
        pan2.add("South", getIHMAideBasic());

        return pan2;
    }

    /**
     * Ecran panel calibration par deux points.
     */
    private Component getIHMCalib0() {
        JPanel pan = new JPanel(new GridBagLayout());
        // Index 0 matches CALIB_POINT.
        tabPanelCalib[0] = pan;
        int index = 0;
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Point de calage")+" (P)"), new JLabel(" "));
        // Coordonnées image du Point P
        i_tfPtP.setEditable(false);
        ajouteLigne(pan, index++, new JLabel("(x,y) :"), i_tfPtP);
        // X terrain
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("coordonnée")+" X :"), i_tfX_P);
        // Leaving P's X or Y field runs focusLost, which stores the value in P and rechecks the
        // calibration.
        i_tfX_P.addFocusListener(this);
        // Y terrain
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("coordonnée")+" Y :"), i_tfY_P);
        i_tfY_P.addFocusListener(this);
        return pan;
    }

   /**
     * Ecran panel calibration par flèche nord.
     * <p>m_typeCalib=1</p>
     */
    private Component getIHMCalib1() {
        int index = 0;
        JPanel pan = new JPanel(new GridBagLayout());
        // Index 1 matches CALIB_NORD.
        tabPanelCalib[1] = pan;

        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Flèche Nord")), new JLabel(" "));

        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Décalage Nord (deg)")+':'), i_tfDecalNord);
        // Leaving the offset or scale field runs focusLost, which writes the value into the layer
        // right away.
        i_tfDecalNord.addFocusListener(this);

        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Echelle Topo")+": "), i_tfEchelle);
        i_tfEchelle.addFocusListener(this);

        return pan;
    }

    /**
     * Ecran panel calibration par point calibration.
     * <p>m_typeCalib=2</p>
     */
    private Component getIHMCalib2() {
        // Zone d'ajout d'un point de calibration
        JPanel panPtCalib = new JPanel(new GridBagLayout());
        int index=0;

        JLabel label = new JLabel(Lang.getMsg("Points de calibration"));
        Font i_fonteTitre = new Font("Arial", Font.BOLD, 16);
        label.setFont(i_fonteTitre);
        i_btDeletePtCalib.setActionCommand("SupprimerPtCalib");
        i_btDeletePtCalib.addActionListener(this);
        // The delete button and the list are enabled only when the map already holds calibration
        // points; majListPtCalib keeps this up to date later.
        i_btDeletePtCalib.setEnabled(getNbPtCalib()>0);
        i_btAjoutePtCalib.setActionCommand("AjouterPtCalib");
        i_btAjoutePtCalib.addActionListener(this);

        i_lstPtCalib.setLayoutOrientation(JList.VERTICAL);
        i_lstPtCalib.setVisibleRowCount(8);
        // Single selection means at most one index reaches supprimePtCalib and selectPtCalib.
        i_lstPtCalib.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        i_lstPtCalib.setEnabled(getNbPtCalib()>0);
        // While there are no points, three blank entries give the list rows to lay out;
        // majListPtCalib replaces them with real labels or an empty list.
        if (i_lstPtCalib.getModel().getSize() == 0) i_lstPtCalib.setListData(new String[]{" "," "," "});
        panPtCalib.add(label,
                new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panPtCalib.add(new JLabel("  "+Lang.getMsg("X Y terrain            x y image")+"  "),
                new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panPtCalib.add(i_lstPtCalib,
                new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The delete button goes to column 1 without advancing index, so it shares its row with
        // the add button placed at column 0 next.
        panPtCalib.add(i_btDeletePtCalib,
                new GridBagConstraints(1, index, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        i_lstPtCalib.addListSelectionListener(this);
        panPtCalib.add(i_btAjoutePtCalib,
                new GridBagConstraints(0, index++, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panPtCalib.add(new JLabel(Lang.getMsg("Coordonnées du Nouveau point de calibration")+": "),
                new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        ajouteLigne(panPtCalib, index++, new JLabel("X :"), i_tfX_calib);
        ajouteLigne(panPtCalib, index++, new JLabel("Y :"), i_tfY_calib);
        // Index 2 matches CALIB_PTSCALIB; it is set when the panel is complete, still before
        // getIHMInfoPt runs.
        tabPanelCalib[2] = panPtCalib;
        return panPtCalib;
    }

    /**
     * Ecrans pour les informations basics (mémo)
     */
    private Component getIHMAideBasic() {
        JPanel pan = new JPanel(new GridBagLayout());
        int index = 0;
        // Aide basics
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Mémo aide")+": "), new JLabel(" "));
        pan.add(i_lbAide1,
                new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pan.add(i_lbAide2,
                new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pan.add(i_lbAide3,
                new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Sets the help text for the starting mode; itemStateChanged replaces it whenever the mode
        // changes.
        setAide(m_typeCalib);
        return pan;
    }

    /**
     * Ajoute une ligne libellé / champ au panel.
    */
    private void ajouteLigne(JPanel pan, int ligne, JLabel lab, JComponent field ) {
        // The label goes in column 0, aligned right, and the field in column 1, aligned left. The
        // field column has weight 1.0, so extra width goes to the fields.
        lab.setForeground(Color.black);
        pan.add(lab, new GridBagConstraints(0, ligne, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pan.add(field, new GridBagConstraints(1, ligne, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Ecran la carte du terrain.
    */
    private Component getIHMCarte() {
        JPanel pan = new JPanel(new BorderLayout());

        i_spCarte = new JScrollPane(i_carte);
        // Each side of the preferred size is capped by the window-size property; for example, with
        // 600 and a 1000x400 map the pane asks for 600x400 and scrolls horizontally.
        int min = Proprietes.getProps().getPropertieInt(Proprietes.PR_TAILLEFENPLAN);
        i_spCarte.setPreferredSize(new Dimension(Math.min(min,m_carte.getWidth()),Math.min(min,m_carte.getHeight())));

        // Listeners sit on the image panel rather than on the scroll pane, so event points are
        // relative to the image panel whatever the scroll position.
        i_carte.addMouseListener(this);
        i_carte.addMouseMotionListener(this);
        pan.add(i_spCarte, BorderLayout.CENTER);
        return pan;
    }

    /**
     * Gestion des messages.
     * @param lib String
     */
    private void afficheMsg(String lib) {
        // Messages longer than 50 characters are cut, so a 64-character message shows only its
        // first 50.
        if (lib.length() > 50) lib = lib.substring(0, 50);
        i_lbInfo.setText(lib);
    }

    /**
     * Affichage aide.
     * @param type int
     */
    private void setAide(int type) {
        // Left button always places E; the two other lines describe what the other button does in
        // the current mode.
        if (type == CALIB_NORD) {
            i_lbAide1.setText(Lang.getMsg("Clic bouton 1 : positionner le point E"));
            i_lbAide2.setText(Lang.getMsg("Clic bouton 2 : positionner le début de la flèche"));
            i_lbAide3.setText(Lang.getMsg("Bouton 2 appuyé : tracer la flèche du Nord jusqu'au bout"));
        } else if (type == CALIB_POINT) {
            i_lbAide1.setText(Lang.getMsg("Clic bouton 1 : positionner le point E"));
            i_lbAide2.setText(Lang.getMsg("Clic bouton 2 : positionner le point P"));
            i_lbAide3.setText(" ");
        } else if (type == CALIB_PTSCALIB) {
            i_lbAide1.setText(Lang.getMsg("Clic bouton 1 : positionner le point E"));
            i_lbAide2.setText(Lang.getMsg("Clic bouton 2 : positionner nouveau point de calibration"));
            i_lbAide3.setText(Lang.getMsg("Saisir ensuite les coordonnées terrain, puis bouton Ajouter"));
        }
    }

    /**
     * Saisie valide.
     * @return boolean true si saisie valide
     */
    @Override
    public boolean isSaisieOK() {
        // Returns only the flag set by OK; a window closed by Cancel reports false.
        mLog.trace(Log.DEBUG, "isSaisieOK", "Saisie du point de code "+m_ptE.getCode()+" status="+m_isValide);
        return m_isValide;
    }

    /**
     * return le point.
     * @return Pt_Graph
     */
    @Override
    public Pt_Graph getPoint() {
        return m_ptE;
    }

    /**
     * return le calque.
     * @return Obj_Calque
     */
    @Override
    public Obj_Calque getCalque() {
        return m_plan;
    }

    /**
     * Calcul la validité des données saisies.
     * @return boolean
     */
    private boolean isDataValide() {
        // Full check with warning dialogs, used by OK; verifieCalibration runs the same check
        // without dialogs.
        return testIfDataValide(true);
    }

    /**
     * Calcul la validité des données saisies.
     * @param affichMsg boolean true si affichage du message
     * @return boolean
     */
    private boolean testIfDataValide(boolean affichMsg) {
        // Defaults describe two-point mode: P's terrain X and Y, neither of which may be zero.
        String[] tlib = new String[] {"X","Y"};
        boolean[] tnull = new boolean [] {true, true}; // t(i)=true si la valeur "0" n'est pas tolérée
        String[] tVal = new String [] {i_tfX_P.getText(), i_tfY_P.getText()};
        mLog.trace(Log.DEBUG, "testIfDataValide", "controle les données saisies");

        if (m_typeCalib != CALIB_POINT) {
            if (m_typeCalib == CALIB_NORD) {
                tlib = new String[] {"Décalage Nord","Echelle"};
                tVal = new String [] {i_tfDecalNord.getText(), i_tfEchelle.getText()};
                // The north offset may be zero, while the scale keeps the non-zero rule.
                tnull[0] = false;
            } else if (m_typeCalib == CALIB_PTSCALIB) {
                // Points mode is decided only by the number of points on the map, and the method
                // returns before the field loop.
                if (isNbPtCalibOK() == false) {
                    if (affichMsg) Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("Le nombre de points de calibrations est insuffisant. Minimum 2 (+PtE)."));
                    return false;
                } else return true;
            }
        }

        // Each value is checked in turn for being empty, negative and zero, and any parse failure
        // also rejects it. The first failure returns false.
        for (int i=0;i<tlib.length;i++) {
            if (tVal[i] == null || tVal[i].length() == 0) {
                mLog.trace(Log.WARNING, "testIfDataValide", Lang.getMsg("Valeur de la variable %% vide"), new Object[]{tlib[i]});
                if (affichMsg) Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée")+' '+tlib[i]+' '+Lang.getMsg("est vide"));
                return false;
            } else {
                try {
                    double val = Double.parseDouble(tVal[i]);
                    mLog.trace(Log.DEBUG, "testIfDataValide", "Test de la variable "+tlib[i]+" si négative ou null");
                    // A negative value is let through when its text is the same as the
                    // north-offset field's text; this is how a negative offset passes in north
                    // mode.
                    if (val < 0 && tVal[i].equals(i_tfDecalNord.getText())==false) {
                        mLog.trace(Log.WARNING, "testIfDataValide", Lang.getMsg("Valeur de la variable %% négative")+" (val=%%)", new Object[]{tlib[i], tVal[i]});
                        if (affichMsg) Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée")+' '+tlib[i]+' '+Lang.getMsg("est incorrecte"));
                        return false;
                    }
                    if (tnull[i] && val == 0) {
                        mLog.trace(Log.WARNING, "testIfDataValide", Lang.getMsg("Valeur de la variable %% nulle")+" (val=%%)", new Object[]{tlib[i],tVal[i]});
                        if (affichMsg) Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée")+' '+tlib[i]+' '+Lang.getMsg("est nulle"));
                        return false;
                    }
                } catch (Exception e) {
                    mLog.trace(Log.WARNING, "testIfDataValide", Lang.getMsg("Valeur de la variable %% invalide")+" (val=%%)", new Object[]{tlib[i],tVal[i]});
                    if (affichMsg) Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée")+' '+tlib[i]+Lang.getMsg("est incorrecte (valeur numérique attendue)"));
                    return false;
                }
            }
        }
        // Geometric checks run after the numbers pass and fail silently, logging at debug level
        // only. In north mode both arrow ends must exist. In two-point mode E and P must not share
        // an image position; for example, both at (120,80) fail.
        if (m_typeCalib == CALIB_NORD) {
            if (m_pt2 == null || m_pt3 == null) {
                mLog.trace(Log.DEBUG, "testIfDataValide", "La flèche nord n'est pas tracée, calibration incomplète");
                return false;
            }
        } else if (m_typeCalib == CALIB_POINT) {
            // Test si point E et P superposé
            if (m_ptE.getXImg()-m_ptP.getXImg()==0 && m_ptE.getYImg()-m_ptP.getYImg()==0) {
              mLog.trace(Log.DEBUG, "testIfDataValide", "Les points E et P ne sont pas positionnés (ou superposés)");
              return false;
            }
        } else if (m_typeCalib == CALIB_PTSCALIB) {
            if (isNbPtCalibOK() == false) {
              mLog.trace(Log.DEBUG, "testIfDataValide", "Les points E et P ne sont pas positionnés (ou superposés)");
            }
        }
        mLog.trace(Log.DEBUG, "testIfDataValide", "les données saisies sont OK");
        return true;
    }

    /**
     * Calcul la validité des données saisies.
     * @return boolean
     */
    private boolean isInfoPtCalibOK() {
        String[] tlib = new String[] {"X","Y"};
        boolean[] tnull = new boolean [] {true, true}; // t(i)=true si la valeur "0" n'est pas tolérée
        String[] tVal = new String [] {i_tfX_calib.getText(), i_tfY_calib.getText()};
        mLog.trace(Log.DEBUG, "isInfoPtCalibOK", "controle les données saisies");

        for (int i=0;i<tlib.length;i++) {
            if (tVal[i] == null || tVal[i].length() == 0) {
                mLog.trace(Log.WARNING, "isInfoPtCalibOK", Lang.getMsg("Valeur de la variable %% vide"), new Object[]{tlib[i]});
                Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée")+' '+tlib[i]+' '+Lang.getMsg("est vide"));
                return false;
            } else {
                try {
                    double val = Double.parseDouble(tVal[i]);
                    mLog.trace(Log.DEBUG, "isInfoPtCalibOK", "Test de la variable "+tlib[i]+" si négative ou null");
                    if (val < 0 && tVal[i].equals(i_tfDecalNord.getText())==false) {
                        mLog.trace(Log.WARNING, "testIfDataValide", Lang.getMsg("Valeur de la variable %% négative")+" (val=%%)", new Object[]{tlib[i], tVal[i]});
                        Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée")+' '+tlib[i]+' '+Lang.getMsg("est incorrecte"));
                        return false;
                    }
                    if (tnull[i] && val == 0) {
                        mLog.trace(Log.WARNING, "isInfoPtCalibOK", Lang.getMsg("Valeur de la variable %% nulle")+" (val=%%)", new Object[]{tlib[i],tVal[i]});
                        Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée")+' '+tlib[i]+' '+Lang.getMsg("est nulle"));
                        return false;
                    }
                } catch (Exception e) {
                    mLog.trace(Log.WARNING, "isInfoPtCalibOK", Lang.getMsg("Valeur de la variable %% invalide")+" (val=%%)", new Object[]{tlib[i], tVal[i]});
                    Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la coordonnée")+' '+tlib[i]+' '+Lang.getMsg("est incorrecte (valeur numérique attendue)"));
                    return false;
                }
            }
        }
        return true;
    }

     /**
     * Verifie l'ensemble de la calibration (taille du plan=>valeur valide)
     */
    private void verifieCalibration() {
        // Called after every edit; a failed check only logs and leaves the previous message shown.
        if (testIfDataValide(false)) {
            afficheMsg("Calibration OK. Le plan a une taille de "+getTaillePlan());
        } else {
            mLog.trace(Log.DEBUG, "verifieCalibration", "calibration KO, param erronné");
        }
    }

    /**
     * Calcul de la taille du plan.
     * @return String
     */
    private String getTaillePlan() {
        // Returns "width x height" in terrain units: the terrain size of one pixel times the image
        // panel's size.
        double dPixel = 0;
        if (m_typeCalib == CALIB_POINT) {
            // calcul d ecart pixel
            mLog.trace(Log.DEBUG, "getTaillePlan", "ptE y="+m_ptE.getYTerrain()+" ptP y="+i_tfY_P.getText());
            // Parses P's fields directly, which is only reached once testIfDataValide has accepted
            // them.
            dPixel = getRatioPlan(m_ptE,m_ptP, Double.parseDouble(i_tfX_P.getText()),Double.parseDouble(i_tfY_P.getText()));
        } else if (m_typeCalib == CALIB_NORD) {
            if (m_pt2 != null && m_pt3 != null) {
                // Worked example: an arrow from (10,10) to (10,110) is 100 pixels long, so a scale
                // of 250 gives 2.5 terrain units per pixel.
                double dx = m_pt2.x-m_pt3.x; double dy = m_pt2.y-m_pt3.y;
                double dImg = Math.sqrt(dx*dx+dy*dy);
                dPixel = Double.parseDouble(i_tfEchelle.getText())/dImg;
            }
        } else if (m_typeCalib == CALIB_PTSCALIB) {
            // The default ratio of 1 gives the panel size in pixels when there are fewer than two
            // calibration points.
            dPixel = 1;
            ArrayList<Obj_ImageGraph> lst = m_carte.getListPointsCalibration();
            if (isNbPtCalibOK()) {
                // Only the first two points in the map's list set the ratio; any further points
                // are ignored here.
                Pt_Calib pt1 = (Pt_Calib)(lst.get(0));
                Pt_Calib pt2 = (Pt_Calib)(lst.get(1));
                dPixel = getRatioPlan(pt1,pt2, pt2.getXTerrain(),pt2.getYTerrain());
            }
        }
        // Example: a ratio of 10 and an 800x600 image panel give "8000.0x6000.0" before truncation
        // by tronc3Decim.
        return Tools.tronc3Decim(dPixel*i_carte.getWidth())+"x"+Tools.tronc3Decim(dPixel*i_carte.getHeight());
    }

    /**
     * return le ratio entre terrain et image.
     * @param pt1 Pt_Graph
     * @param pt2 Pt_Graph
     * @param X2 double
     * @param Y2 double
     * @return double
     */
    private double getRatioPlan(Pt_Graph pt1, Pt_Graph pt2, double X2, double Y2) {
        // ratio image
        double dx = pt1.getXImg()-pt2.getXImg();
        double dy = pt1.getYImg()-pt2.getYImg();
        double dImg = Math.sqrt(dx*dx+dy*dy);
        mLog.trace(Log.DEBUG, "getTaillePlan", "taille img= "+dImg+" dx="+dx+" dy="+dy);
        // ratio terrain
        dx = pt1.getXTerrain()-X2;
        dy = pt1.getYTerrain()-Y2;
        double dTer = Math.sqrt(dx*dx+dy*dy);
        mLog.trace(Log.DEBUG, "getTaillePlan", "taille ter= "+dTer+" dx="+dx+" dy="+dy);
        return dTer/dImg;
    }

    /**
     * return true si nombre de points de calage OK.
     * @return boolean
     */
    private boolean isNbPtCalibOK() {
        // au moins 2 points de calibrations
        if (getNbPtCalib() >= 2) return true;
        return false;
    }

    /**
     * return le nombre de points de calage.
     * @return int
     */
    private int getNbPtCalib() {
        // Reads the count from the map's list each time, so it follows every addition and deletion
        // made on the map.
        return m_carte.getListPointsCalibration().size();
    }

    /**
     * Mise à jour du rendu graphique.
     */
    private void miseAJourGraphique() {
        mLog.trace(Log.DEBUG, "miseAJourGraphique", "Mise à jour de la carte");
        raffraichirCarte();
    }

    /**
     * Mise à jour de l'image.
     */
    void raffraichirCarte() {
        // Order matters: the map redraws its base image first, then the arrow is drawn on it, and
        // only then is the result copied into the panel.
        m_carte.raffraichirCarte();
        // ajouter trace fleche
        if (m_typeCalib == CALIB_NORD) {
            // The arrow is drawn only when both ends exist, which means after at least one drag.
            if (m_pt2 != null && m_pt3 != null)
                m_carte.traceFleche(m_pt2,m_pt3);
        }
        i_carte.majImageCarte(m_carte);

        // verifie si la position image du point E est dans la carte
        Point posit = m_ptE.getPositionImg();
        // A point at x equal to the width or y equal to the height lies outside the image pixels
        // and is reported as off the map.
        if (posit.x<0 || posit.y<0 || posit.x >= m_carte.getWidth() || posit.y >= m_carte.getHeight()) {
            // Only reports the problem; E keeps its position and OK is still allowed.
            afficheMsg("Point topo hors carte ! (x="+posit.x+" y="+posit.y+")");
        }
    }

    /**
     * Aide.
     */
    private void afficheAide() {
        // Opens the translated help page at the plan calibration anchor.
        new FenHtmlPanel(Lang.getMsg("Aide à la calibration de plan"), Lang.getFichierTraduit("help/help.html"),
            "#CALIB_PLAN");
    }

    private double getValSaisie(JTextField tf) {
        // Throws NumberFormatException on non-numeric text, so it is only called on fields already
        // validated.
        return new Double(tf.getText()).doubleValue();
    }

    /**
     * Recopie dans le point les paramètres de calibrations saisies.
     */
    private void copyCalibrationToObj() {
        // The P fields are parsed only in two-point mode, where they have been validated.
        if (m_typeCalib == CALIB_POINT) {
            // P gets the terrain X and Y typed in the fields, with 0.0 as its third value, before
            // both points are handed to the layer.
            m_ptP.setPositionPoint(getValSaisie(i_tfX_P), getValSaisie(i_tfY_P), 0.0);
            m_plan.setParamCalibration(m_ptE, m_ptP);
        } else if (m_typeCalib == CALIB_NORD) {
            m_plan.setParamCalibration(m_ptE, m_pt2, m_pt3);
            // Offset and scale are parsed again from the fields, even though focusLost may already
            // have stored them in the layer.
            m_plan.setDecalNord(Double.parseDouble(i_tfDecalNord.getText()));
            m_plan.setEchelle(Double.parseDouble(i_tfEchelle.getText()));
        } else if (m_typeCalib == CALIB_PTSCALIB) {
            // contrairement aux autres calib, la validate de saisie s'applique à la liste... PTE imposé
            ArrayList<Obj_ImageGraph> lst = m_carte.getListPointsCalibration();
            // Copies the map's calibration points, in list order, into m_lstPt, which is then
            // passed to the layer with E.
            for (int i=0;i<lst.size();i++) m_lstPt.add((Pt_Calib)(lst.get(i)));
            m_plan.setParamCalibration(m_ptE, m_lstPt);
        }
    }

    /**
     * Tracer la position.
     * @param posit Point de la position
     */
    private void tracerPosit(Point posit) {
        // trace la croix en mode XOR (un second tracé l'efface)
        i_carte.traceCroixXORMode(posit.x, posit.y);
    }

    /**
     * Supprimer un point de calibration.
     */
    private void supprimePtCalib() {
        // Logs the selected range; with single selection the minimum and maximum are the same
        // index, or -1 when nothing is selected.
        mLog.trace(Log.DEBUG, "supprimePtCalib", "suppression des calques de "+i_lstPtCalib.getMinSelectionIndex()+" à "+i_lstPtCalib.getMaxSelectionIndex());
        if (i_lstPtCalib.getSelectedIndex() >= 0) {
            // The map deletes the points whose indices match the selected rows, which relies on
            // the list and the map sharing the same order.
            m_carte.supprimerPtCalibration(i_lstPtCalib.getSelectedIndices());
            mLog.trace(Log.DEBUG, "supprimePtCalib", "suppression des calques "+i_lstPtCalib.getSelectedIndices());
        }
        // The list and map are refreshed even when nothing was selected.
        majListPtCalib();
        raffraichirCarte();
    }

    /**
     * Ajouter un point de calibration.
     */
    private void ajouterPtCalib() {
        // m_pt2 is set by a non-left press in points mode, but it is shared with the arrow start,
        // so a point left over from north mode also passes this test.
        if (m_pt2 == null) {
            Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
                Lang.getMsg("Point de calage non positionné sur la carte : cliquez avec le bouton 2 sur le point souhaité"));
            return;
        }
        if (isInfoPtCalibOK() == false) {
            mLog.trace(Log.WARNING, "ajouterPtCalib", Lang.getMsg("Les informations données pour la calibration par points topo sont incomplètes"));
            return;
        }
        // The new point goes at m_pt2 with the typed terrain X and Y; m_pt2 is not cleared, so
        // pressing Ajouter again uses the same spot unless the user clicks again.
        m_carte.ajouterPtCalibration(m_pt2, Double.parseDouble(i_tfX_calib.getText()), Double.parseDouble(i_tfY_calib.getText()));
        majListPtCalib();
        updateCalibration();
        raffraichirCarte();
    }

    /**
     * Maj de la calibration de la carte.
     */
    private void updateCalibration() {
      // Any calibration is removed first, and it is rebuilt only in points mode with at least
      // three points. With exactly two points, for example, the plan counts as valid but the map
      // stays uncalibrated.
      m_carte.removeCalibration();
      if (m_typeCalib == CALIB_PTSCALIB) {
          if (getNbPtCalib() >= 3) {
            m_carte.calibrationCarte();
          }
      }
    }

    /**
     * Maj de la liste des points de calibration.
     */
    private void majListPtCalib() {
        // The list is emptied first so that it ends up blank when the map has no points left.
        i_lstPtCalib.setListData(new String[0]);
        ArrayList<Obj_ImageGraph> lst = m_carte.getListPointsCalibration();
        if (lst.size() > 0) {
            String[] lstData = new String[lst.size()];
            for (int i=0;i<lst.size();i++) {
                lstData[i] = lst.get(i).getLibelleInfo();
            }
            i_lstPtCalib.setListData(lstData);
        }

        // Choix uniquement single... pas de multiple pour l'instant
        i_btDeletePtCalib.setEnabled(lst.size()>0);
        i_lstPtCalib.setEnabled(lst.size()>0);
    }

    /**
     * Maj de la position d'un point.
     * @param pt Pt_Graph
     * @param posit Point
     * @param lib String
     * @param jtf JTextField
     */
    private void majPositPoint(Pt_Graph pt, Point posit, String lib, JTextField jtf) {
        mLog.trace(Log.DEBUG, "majPositPoint", "Modif du point "+lib+" code="+pt.getCode()+" positionné sur "+(posit.x)+","+posit.y);

        // The image position comes straight from the mouse point in the image panel's coordinates.
        pt.setXYImg((double)posit.getX(), (double)posit.getY());

        // efface l'ancienne position si nécessaire
        if (m_lastPosit != null) tracerPosit(m_lastPosit);
        m_lastPosit = null;
        afficheMsg("Point "+lib+" repositionné ("+posit.getX()+", "+posit.getY()+")");
        // The field shows the position read back from the point, not the raw mouse coordinates.
        jtf.setText("("+pt.getXImg()+","+pt.getYImg()+")");
        verifieCalibration();
    }

    // -------------------------------------------------
    // CallBack items
    // -------------------------------------------------

    /**
     * changement de type de calibration.
     * @param evt ItemEvent
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        for (int i=0;i<tabPanelCalib.length;i++) {
            mLog.trace(Log.DEBUG, "itemStateChanged", "tabPanelCalib["+i+"]="+tabPanelCalib[i]);
            // All three panels are hidden first; the loop below shows only the one whose radio
            // button sent the event.
            tabPanelCalib[i].setVisible(false);
        }
        // The state change is not checked, so a deselect event also runs the full update for its
        // own button. When switching modes, the last event, from the newly selected button, sets
        // the final mode.
        for (int i=0;i<i_cbTypeCalib.length;i++) {
            if (evt.getSource().equals(i_cbTypeCalib[i])) {
               tabPanelCalib[i].setVisible(true); m_typeCalib = i;
            }
        }
        // P is removed from the map in every case and put back only in two-point mode, so it is
        // drawn only there.
        m_carte.removePtTopoParticulier(m_ptP);
        if (m_typeCalib == CALIB_POINT) {
            m_carte.ajouterPtSurCarte(m_ptP,false);
        }
        setAide(m_typeCalib);
        // The map calibration and the size message are recomputed for the new mode before
        // redrawing.
        updateCalibration();
        verifieCalibration();
        // Mise à jour du rendu graphique
        repaint();
        miseAJourGraphique();
    }

    // -------------------------------------------------
    // CallBack ActionListener
    // -------------------------------------------------

    /**
     * Action bouton.
     * @param evt ActionEvent Evenement
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        mLog.trace(Log.DEBUG, "actionPerformed", "Evénement "+evt.getWhen()+" sur objet "+evt.getSource());
        // Events are told apart by their source component, not by the action commands set on the
        // calibration buttons.
        if (evt.getSource().equals(i_btAide)) {
            afficheAide();
        } else if (evt.getSource().equals(i_btCancel)) {
            // Cancel hides the window without setting m_isValide or writing anything back. Offset
            // and scale values already stored by focusLost stay in the layer.
            setVisible(false);
        } else if (evt.getSource().equals(i_btOK)) {
            // On failure, isDataValide has already shown a warning, and the window stays open.
            if (isDataValide()) {
                // Validation de saisie du point
                setVisible(false);
                m_isValide = true;
                mLog.trace(Log.DEBUG, "actionPerformed OK", "validation de saisie du point "+m_ptE.getCode()+" Style="+m_ptE.getNomSymbole()+" coord="+m_ptE.getXTerrain()+","+m_ptE.getYTerrain());
                copyCalibrationToObj();
            }
        } else if (evt.getSource().equals(i_btDeletePtCalib)) {
            supprimePtCalib();
        } else if (evt.getSource().equals(i_btAjoutePtCalib)) {
            ajouterPtCalib();
        }
    }

    // -------------------------------------------------
    // CallBack FocusListener
    // -------------------------------------------------

    @Override
    public void focusGained(FocusEvent evt) {
    }

    /**
     * Perte le focus sur un champ : maj des calculs.
     * @param evt FocusEvent
     */
    @Override
    public void focusLost(FocusEvent evt) {
        boolean isOK = false;
        if (evt.getSource().equals(i_tfX_P)) {
            if (Tools.isValueDoubleOK(i_tfX_P.getText(),true)) {
                // Only the edited coordinate is passed; the other two arguments are null.
                m_ptP.setPositionPoint(new Double(i_tfX_P.getText()), null, null);
                afficheMsg(Lang.getMsg("Mise à jour de la coordonnée X du point P"));
                isOK = true;
            } else {
                mLog.trace(Log.WARNING, "focusLost", Lang.getMsg("Coordonnée en X incorrecte : valeur non numérique")+" val=\""+i_tfX_P.getText()+'"');
                afficheMsg(Lang.getMsg("Mauvaise coordonnée X pour le point P"));
            }
        } else if (evt.getSource().equals(i_tfY_P)) {
            if (Tools.isValueDoubleOK(i_tfY_P.getText(),true)) {
                m_ptP.setPositionPoint(null, new Double(i_tfY_P.getText()), null);
                afficheMsg(Lang.getMsg("Mise à jour de la coordonnée Y pour le point P"));
                isOK = true;
            } else {
                mLog.trace(Log.WARNING, "focusLost", Lang.getMsg("Coordonnée en Y incorrecte : valeur non numérique")+" val=\""+i_tfY_P.getText()+'"');
                afficheMsg(Lang.getMsg("Mauvaise coordonnée Y pour le point P"));
            }
        } else if (evt.getSource().equals(i_tfDecalNord)) {
            // The offset is tested with isValueDoubleOrNull, while the P coordinates and the scale
            // use isValueDoubleOK with true.
            if (Tools.isValueDoubleOrNull(i_tfDecalNord.getText())) {
                m_plan.setDecalNord(Double.parseDouble(i_tfDecalNord.getText()));
                afficheMsg(Lang.getMsg("Mise à jour du décalage Nord"));
                isOK = true;
            } else {
                mLog.trace(Log.WARNING, "focusLost", Lang.getMsg("Décalage Nord incorrecte : valeur non numérique")+" val=\""+i_tfDecalNord.getText()+'"');
                afficheMsg(Lang.getMsg("Mauvaise valeur pour le décalage Nord"));
            }
        } else if (evt.getSource().equals(i_tfEchelle)) {
            if (Tools.isValueDoubleOK(i_tfEchelle.getText(),true)) {
                m_plan.setEchelle(Double.parseDouble(i_tfEchelle.getText()));
                afficheMsg(Lang.getMsg("Mise à jour de l'échelle de la flèche"));
                isOK = true;
            } else {
                mLog.trace(Log.WARNING, "focusLost", Lang.getMsg("Echelle de la flèhe incorrecte : valeur non numérique")+" val=\""+i_tfEchelle.getText()+'"');
                afficheMsg(Lang.getMsg("Mauvaise valeur pour la longueur de la flèche"));
            }
        }

        // The calibration is rechecked only when a value was accepted, but the map is redrawn in
        // every case.
        if (isOK) verifieCalibration();
        miseAJourGraphique();
    }

    // -------------------------------------------------
    // CallBack MouseListener
    // -------------------------------------------------

    @Override
    public void mouseClicked(MouseEvent evt) {
    }
    @Override
    public void mouseEntered(MouseEvent evt) {
    }
    @Override
    public void mouseExited(MouseEvent evt) {
    }

    /**
     * Clic sur un bouton de la souris.
     * @param evt MouseEvent
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        // In every mode the left button moves E; any other button does the mode's own action.
        if (m_typeCalib == CALIB_POINT) {
            if (evt.getButton() == MouseEvent.BUTTON1) {
                majPositPoint(m_ptE,evt.getPoint(), "E", i_tfPtE);
            } else {
                majPositPoint(m_ptP,evt.getPoint(), "P", i_tfPtP);
            }
        } else if (m_typeCalib == CALIB_NORD) {
            if (evt.getButton() == MouseEvent.BUTTON1) {
                majPositPoint(m_ptE,evt.getPoint(), "E", i_tfPtE);
            } else {
                afficheMsg("Tracage de la flèche nord en court...");
                // A new arrow start clears the old end, so the arrow is not drawn until the next
                // drag provides an end.
                m_pt2 = evt.getPoint();
                m_pt3 = null;
            }
        } else if (m_typeCalib == CALIB_PTSCALIB) {
            if (evt.getButton() == MouseEvent.BUTTON1) {
                majPositPoint(m_ptE,evt.getPoint(), "E", i_tfPtE);
            } else {
                // Only the spot is remembered; the point is created when Ajouter is pressed with
                // valid X and Y.
                m_pt2 = evt.getPoint();
            }
        }
        // Redraws after every press so a moved E or a cleared arrow shows at once.
        raffraichirCarte();
    }

    /**
     * Relacher un bouton de la souris.
     * @param evt MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        // Only the release of a non-left button finishes an arrow or a P placement, so only then
        // are the size message and map updated.
        if (evt.getButton() != MouseEvent.BUTTON1) {
            mLog.trace(Log.DEBUG, "mouseReleased", "Release bouton 2");
            verifieCalibration();
            raffraichirCarte();
        }
    }

    // -------------------------------------------------
    // CallBack MouseMotionListener
    // -------------------------------------------------

    /**
     * Déplacement de la souris en appuyant sur un bouton.
     * @param evt MouseEvent
     */
    @Override
    public void mouseDragged(MouseEvent evt) {
        if (m_typeCalib == CALIB_NORD) {
            // Drags are ignored until a non-left press has set the arrow start.
            if (m_pt2 == null) return;
            // The old arrow is drawn again in XOR mode to remove it before the new one is drawn,
            // so only one rubber-band arrow stays visible.
            if (m_pt3 != null) i_carte.traceFlecheXORMode(m_pt2, m_pt3);
            m_pt3 = evt.getPoint();
            i_carte.traceFlecheXORMode(m_pt2, m_pt3);
        }
    }

    /**
     * Déplacement de la souris sans bouton appuyé.
     * @param evt MouseEvent
     */
    @Override
    public void mouseMoved(MouseEvent evt) {
        // efface l'ancienne position si nécessaire
        if (m_lastPosit != null) tracerPosit(m_lastPosit);
        // memo la nouvelle position
        m_lastPosit = evt.getPoint();
        // Draws the crosshair at the current mouse position and remembers it for the next move.
        tracerPosit(m_lastPosit);
    }

    // -------------------------------------------------
    // CallBack ListSelectionListener
    // -------------------------------------------------

    /**
     * Selection d'un item de la liste.
     * @param evt ListSelectionEvent
     */
    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Reacts only when the map holds points, which skips the blank placeholder rows. The list
        // is disabled when its selection becomes empty, and majListPtCalib enables it again.
        if (getNbPtCalib() > 0) {
            m_carte.selectPtCalib(i_lstPtCalib.getSelectedIndices());
            i_lstPtCalib.setEnabled(i_lstPtCalib.getMinSelectionIndex() >= 0);
            raffraichirCarte();
        }
    }
}
