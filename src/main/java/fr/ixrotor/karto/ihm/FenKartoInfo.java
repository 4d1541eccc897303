package fr.ixrotor.karto.ihm;

import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.dessin.Obj_Graph;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.ihm.annexe.LstObjAnnexe;
import fr.ixrotor.karto.ihm.annexe.Obj_FenAnnexe;
import fr.ixrotor.karto.ihm.listener.PanInfoListener;
import fr.ixrotor.karto.ihm.popup.FenListPoints;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * <p>Titre : FenKartoInfo </p>
 * <p>Description : </p>
 * <p>ensemble des informations a afficher en plus de la carte :</p>
 * <ul>
 * <li> dimension de la carte </li>
 * <li> les calques de la carte </li>
 * <li> les points de calibration </li>
 * </ul>
 * <p>ensemble des informations a afficher sous forme de popup :</p>
 * <ul>
 * <li> liste des calques de la carte </li>
 * </ul>
 * <p>ensemble des informations a afficher sous forme de menu :</p>
 * <ul>
 * <li> ajout de calques sur la carte </li>
 * </ul>
 */
public class FenKartoInfo
    extends FenKartoCarte {

  private static final long serialVersionUID = -3857056249598104684L;

  // classe de logs
  private  Log mLog = new Log("FenKartoInfo");

  ////////////// attributs ////////////////////
  // taille et style de la fonte utilise pour les libelles
  private Font i_fonteTitre = new Font("Arial", Font.BOLD, 16);

  //////////////champs pour afficher des infos
  // --> liste infos carte
  JTextField i_tfDimCarte = new JTextField("", 10);
  JTextField i_tfEchelleCarte = new JTextField("", 10);
  JTextField i_tfPixelCarte = new JTextField("", 10);
  JTextField i_tfNbCalques = new JTextField("", 6);
  JTextField i_tfPtOnCarte = new JTextField("", 6);
  JTextField i_tfPtOutCarte = new JTextField("", 6);

  // bouton de raffraichissement des infos carte
  JButton i_btRefresh = new JButton(Lang.getMsg("Raffraichir"));

  // --> gestion de la liste des calques de la carte
  JList<String> i_lstCalque = new JList<String>();

  //boutons affectes a la liste des calques
  JButton i_btAjouterCalque = new JButton(Lang.getMsg("Ajouter"));
  JButton i_btModifierCalque = new JButton(Lang.getMsg("Modifier"));

  JButton i_btStyleCalque = new JButton(Lang.getMsg("Style"));
  JButton i_btOrdonnerCalque = new JButton(Lang.getMsg("Ordonner"));
  JButton i_btDeleteCalque = new JButton(Lang.getMsg("Supprimer"));
  JButton i_btSelectionnerCalque = new JButton(Lang.getMsg(
      "Selectionner"));

  // champs d'affichage des points de calibration sour forme de liste
  JList<String> i_lstPtCalib = new JList<String>();
  // bouton de suppression d'un point de calibration de la liste
  JButton i_btDeletePtCalib = new JButton(Lang.getMsg("Supprimer"));

  //les champs utilises pour decrire un point topographique
  JTextField i_tfPtPositX = new JTextField("", 15);
  JTextField i_tfPtPositY = new JTextField("", 15);
  JTextField i_tfPtPositZ = new JTextField("", 15);
  JTextField i_tfPtAnnexe = new JTextField("", 15);
  JTextField i_tfPtCode = new JTextField("", 15);
  JTextArea i_taPtLabel = new JTextArea("", 1, 15);
  JTextField i_tfPtCalque = new JTextField("", 15);
  JTextField i_tfPtFormat = new JTextField("", 15);



  //Boutons affectes a un point topographique
  JButton i_btInfoAnnexPt = new JButton(Lang.getMsg("Info Annexe"));
  JButton i_btModifier = new JButton(Lang.getMsg("Modifier"));
  JButton i_btSupprimerPt = new JButton(Lang.getMsg("Supprimer"));
  JButton i_btFormatPt = new JButton(Lang.getMsg("Style"));

  //Checkbox permettant d'afficher et masquer les differents panneaux
  // d'infos (infos carte, liste des calques, ...)
  JCheckBox[] m_tabCheckboxInfo = new JCheckBox[ 4];
  // panneaux d;infos
  JPanel[] m_tabPanInfo = new JPanel[ 4];
  // panneau de gestion de l'icone "running"
  JPanel i_panRunning;

  // max de calque avant scroll
  private static int MAX_CALQUE = 8;

  /**
   * Constructeur
   */
  public FenKartoInfo() throws HeadlessException {
    super();
    // initialisation de la fenetre
    initFenInfo();
  }

  /**
   * Constructeur selon GraphicConfiguration
   */
  public FenKartoInfo(GraphicsConfiguration gc) {
    super(gc);
    // initialisation de la fenetre
    initFenInfo();
  }

  /**
   * Constructeur selon titre
   */
  public FenKartoInfo(String title) throws HeadlessException {
    super(title);
    // initialisation de la fenetre
    initFenInfo();
  }

  /**
   * Constructeur selon titre et GraphicConfiguration
   */
  public FenKartoInfo(String title, GraphicsConfiguration gc) {
    super(title, gc);
    initFenInfo();
  }

  /**
   * <p>initialisation de la fenetre </p>
   */
  protected void initFenInfo() {

    //Creation du panneau d'infos
    JScrollPane i_scrollPanInfo = new JScrollPane(getPanelInfo());
    // With no horizontal scroll bar, the side panel only scrolls vertically.
    i_scrollPanInfo.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    //Mettre le panneau d'infos a l'est de la fenetre.
    add(i_scrollPanInfo, BorderLayout.EAST);

  }

  /**
   * <p>renvoi le panneau d'infos </p>
   */
  private JPanel getPanelInfo() {
    JPanel panInfo, pan;
    // initialisation de l'action et du listener
    PanInfoListener listener = new PanInfoListener(this);

    // creation des panneaux
    // --> panneau d'affichage info carte
    m_tabPanInfo[ 0] = getPanelCarte(listener);
    // --> panneau d'affichage informations calques
    m_tabPanInfo[ 1] = getPanelCalques(listener);
    // --> panneau d'affichage points de calibration
    m_tabPanInfo[ 2] = getPanelCalibration(listener);
    // --> panneau d'affichage infos sur point selectionne
    m_tabPanInfo[ 3] = getPanelPointTopo(listener);

    // creation des checkbox permettant d'afficher masquer les differents
    // panneaux d'infos
    m_tabCheckboxInfo[ 0] = new JCheckBox(Lang.getMsg("Infos sur la carte"), true);
    m_tabCheckboxInfo[ 1] = new JCheckBox(Lang.getMsg("Liste des calques"), true);
    m_tabCheckboxInfo[ 2] = new JCheckBox(Lang.getMsg("Points de calibration"), true);
    m_tabCheckboxInfo[ 3] = new JCheckBox(Lang.getMsg("Infos sur le point topo"), true);

    // One listener handles all four checkboxes. It tells them apart by identity in
    // afficherMasquerPanel.
    for (int i = 0; i < m_tabCheckboxInfo.length; i++) {
      m_tabCheckboxInfo[ i].addItemListener(listener);
    }

    // creation du panneau d'info
    panInfo = (JPanel) new JPanel(new BorderLayout());
    // ajout du panneau des 1ere checkbox
    pan = (JPanel) new JPanel(new BorderLayout());
    pan.add(BorderLayout.NORTH, m_tabCheckboxInfo[ 0]);
    pan.add(BorderLayout.CENTER, m_tabPanInfo[ 0]);
    panInfo.add(BorderLayout.NORTH, pan);
    // ajout consecutif des panneaux
    for (int i = 1; i <  m_tabPanInfo.length; i++) {
      // Each pass puts the panels built so far in the NORTH of a new BorderLayout wrapper and the
      // next panel in the CENTER, so the four sections stack top to bottom at their preferred
      // heights. Hiding one section therefore closes its gap instead of leaving empty space.
      pan = (JPanel) new JPanel(new BorderLayout());
      pan.add(BorderLayout.NORTH, m_tabCheckboxInfo[ i]);
      pan.add(BorderLayout.CENTER, m_tabPanInfo[ i]);
      // deplacement suivant et ajout du panneau
      panInfo.add(BorderLayout.CENTER, pan);
      pan = (JPanel) new JPanel(new BorderLayout());
      pan.add(BorderLayout.NORTH, panInfo);
      panInfo = pan;
    }

    // The blank label in the CENTER takes any extra height, which keeps the info sections at the
    // top and the running panel at the bottom.
    pan = (JPanel) new JPanel(new BorderLayout());
    pan.add(BorderLayout.NORTH, panInfo);
    pan.add(BorderLayout.CENTER, new JLabel(" "));
    pan.add(BorderLayout.SOUTH, getPanAttente());
    return pan;
  }

  /**
   * <p>renvoi le panneau d'attente </p>
   */
  private JPanel getPanAttente() {
    // ajout du petit bonhome d'attente
    JPanel pan = (JPanel) new JPanel(new BorderLayout());
    PanelImage img = new PanelImage();
    img.chargeImage("ressources/img/running.gif");
    pan.add(BorderLayout.CENTER, img);
    pan.add(BorderLayout.SOUTH, new JLabel(Lang.getMsg("Calcul en cours...")));
    // Kept so setIsRunningProcess can show or hide this panel. It is set during construction,
    // before any call to that method.
    i_panRunning = pan;

    return pan;
  }

  /**
   * <p>panneau d'affichage des infos sur la carte </p>
   */
  private JPanel getPanelCarte(PanInfoListener listener) {
    JPanel panCarte = new JPanel(new GridBagLayout());

    //Creation du texte pour le titre de cette section
    JLabel label = new JLabel(Lang.getMsg("Carte"));
    label.setFont(i_fonteTitre);
    int index = 0;
    panCarte.add(label,
                 new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 0, 0), 0, 0));
    // dimension carte
    ajouteLigne(panCarte, index++,
                new JLabel(Lang.getMsg("Dimension") + ' ' +
                           ':'), i_tfDimCarte);
    // echelle
    ajouteLigne(panCarte, index++,
                new JLabel(Lang.getMsg("Echelle") + ' ' + ':'),
                i_tfEchelleCarte);
    // nb de metre pour un pixel
    ajouteLigne(panCarte, index++, new JLabel(Lang.getMsg("Pixel") + ' ' + ':'),
                i_tfPixelCarte);
    // nb calques sur la carte
    ajouteLigne(panCarte, index++,
                new JLabel(Lang.getMsg("Nb calques") + ' ' + ':'),
                i_tfNbCalques);
    // nb pts topos sur la carte
    ajouteLigne(panCarte, index++,
                new JLabel(Lang.getMsg("Pt sur carte") + ' ' + ':'),
                i_tfPtOnCarte);
    ajouteLigne(panCarte, index++,
                new JLabel(Lang.getMsg("Pt hors carte") + ' ' + ':'),
                i_tfPtOutCarte);
    // bouton de ractualisation des infos carte
    ajouteLigne(panCarte, index++, new JLabel(""), i_btRefresh);
    i_btRefresh.setActionCommand("Raffraichir");
    i_btRefresh.addActionListener(listener);
    i_btRefresh.setEnabled(true);

    i_tfDimCarte.setEnabled(false);
    i_tfEchelleCarte.setEnabled(false);
    i_tfPixelCarte.setEnabled(false);
    i_tfNbCalques.setEnabled(false);
    i_tfPtOnCarte.setEnabled(false);
    i_tfPtOutCarte.setEnabled(false);
    return panCarte;
  }

  /**
   * <p>panneau d'affichage des calques </p>
   */
  private JPanel getPanelCalques(PanInfoListener listener) {
    JPanel panCalque = new JPanel(new GridBagLayout());
    int index = 0;

    // creation petit titre
    JLabel label = new JLabel(Lang.getMsg("Calques de la carte"));
    label.setFont(i_fonteTitre);

    i_lstCalque.setLayoutOrientation(JList.VERTICAL);

    // This count is recomputed from the number of calques in majListeCalques.
    i_lstCalque.setVisibleRowCount(6);
    // Three blank rows give the empty list some height before any calque is loaded. The same
    // placeholder is used when the carte has no calque data.
    i_lstCalque.setListData(new String[] {" ", " ", " "});
    // ajout action listen
    i_lstCalque.addListSelectionListener(listener);

    // selection d'un seul calque
    i_lstCalque.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // on range le petit titre
    panCalque.add(label,
                  new GridBagConstraints(0, index++, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 0, 0, 0), 0, 0));

    // creation barre de defilement et ajout de la liste
    JScrollPane spCalque = new JScrollPane(i_lstCalque);
    // on ajoute la liste de selection
    panCalque.add(spCalque,
                  new GridBagConstraints(0, index++, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 0, 0, 0), 0, 0));

    //Creation des boutons
    JPanel tabBt = new JPanel(new GridLayout(3, 2));
    i_btSelectionnerCalque.setActionCommand("SelectionnerCalque");
    i_btSelectionnerCalque.addActionListener(listener);
    // The selection buttons stay disabled until a row is selected (see activerBtActionListe).
    // Ajouter is enabled only once the carte is calibrated (see setInfosCarte).
    i_btSelectionnerCalque.setEnabled(false);

    i_btAjouterCalque.setActionCommand("AjouterCalque");
    i_btAjouterCalque.addActionListener(listener);
    i_btAjouterCalque.setEnabled(false);

    i_btDeleteCalque.setActionCommand("SupprimerCalque");
    i_btDeleteCalque.addActionListener(listener);
    i_btDeleteCalque.setEnabled(false);

    i_btModifierCalque.setActionCommand("ModifierCalque");
    i_btModifierCalque.addActionListener(listener);
    i_btModifierCalque.setEnabled(false);

    i_btStyleCalque.setActionCommand("StyleCalque");
    i_btStyleCalque.addActionListener(listener);
    i_btStyleCalque.setEnabled(false);

    i_btOrdonnerCalque.setActionCommand("OrdonnerCalque");
    i_btOrdonnerCalque.addActionListener(listener);
    i_btOrdonnerCalque.setEnabled(false);

    // The GridLayout(3, 2) fills row by row in add order, giving three rows of two buttons.
    tabBt.add(i_btSelectionnerCalque);
    tabBt.add(i_btModifierCalque);
    tabBt.add(i_btAjouterCalque);
    tabBt.add(i_btDeleteCalque);
    tabBt.add(i_btStyleCalque);
    tabBt.add(i_btOrdonnerCalque);

    //On range le bouton
    panCalque.add(tabBt,
                  new GridBagConstraints(0, index++, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 0, 0, 0), 0, 0));
    return panCalque;
  }

  private void ajouteLigne(JPanel pan, int ligne, JLabel lab, JComponent field) {
    lab.setForeground(Color.black);
    // Column 0 holds right-aligned labels. Column 1 gets all extra width (weightx 1.0), and the
    // field sits left-aligned in it.
    pan.add(lab, new GridBagConstraints(0, ligne, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.EAST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 0, 0), 0, 0));
    pan.add(field, new GridBagConstraints(1, ligne, 1, 1, 1.0, 0.0,
                                          GridBagConstraints.WEST,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * <p>panneau d'affichage des points de calibration </p>
   */
  private JPanel getPanelCalibration(PanInfoListener listener) {
    int index = 0;
    index = 0;
    JPanel panPtCalib = new JPanel(new GridBagLayout());

    // creation petit titre
    JLabel label = new JLabel(Lang.getMsg("Points de calibration"));
    label.setFont(i_fonteTitre);

    // creation et ajout de la liste
    // --> creation du bouton supprimer permettant d'enlever
    // un point de calibration affiche
    // --> action Listen
    i_btDeletePtCalib.setActionCommand("SupprimerPtCalib");
    i_btDeletePtCalib.addActionListener(listener);
    i_btDeletePtCalib.setEnabled(false);
    i_lstPtCalib.setLayoutOrientation(JList.VERTICAL);
    i_lstPtCalib.setVisibleRowCount(8);
    // Several calibration points can be selected at once. Their indices are all passed to the
    // carte for highlighting and deletion.
    i_lstPtCalib.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    i_lstPtCalib.setListData(new String[] {" ", " ", " "});

    // on range le petit titre
    panPtCalib.add(label,
                   new GridBagConstraints(0, index++, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 0, 0, 0), 0, 0));

    panPtCalib.add(new JLabel("  " +        Lang.getMsg("X Y terrain            x y image") +
                              "  "),
                   new GridBagConstraints(0, index++, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 0, 0, 0), 0, 0));
    // creation barre de defilement et ajout de la liste
    JScrollPane spCalib = new JScrollPane(i_lstPtCalib);
    // This later call replaces the count of 8 set above, so the list shows four rows before
    // scrolling.
    i_lstPtCalib.setVisibleRowCount(4);
    // ajout de la liste et du bouton de suppression
    panPtCalib.add(spCalib,
                   new GridBagConstraints(0, index++, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 0, 0, 0), 0, 0));
    // ajout du bt de suppression
    panPtCalib.add(i_btDeletePtCalib,
                   new GridBagConstraints(0, index++, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 0, 0, 0), 0, 0));

    // ajout action listen
    i_lstPtCalib.addListSelectionListener(listener);
    return panPtCalib;
  }

  /**
   * <p>panneau d'affichage des infos du point topo </p>
   */
  private JPanel getPanelPointTopo(ActionListener listener) {
    JPanel panPtTopo = new JPanel(new GridBagLayout());
    // Rows start at gridy 1. GridBagLayout gives the empty row 0 no height, so the layout is the
    // same as starting at 0.
    int index = 1;

    // creation petit titre et ajout
    JLabel label = new JLabel(Lang.getMsg("Point topographique"));
    label.setFont(i_fonteTitre);

    // ajout titre
    panPtTopo.add(label,
                  new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 0, 0, 0), 0, 0));

    //Le calque possede le point topo
    ajouteLigne(panPtTopo, index++,
                new JLabel(Lang.getMsg("Calque") + ':'),i_tfPtCalque);
    // le nom du style de point topo
    ajouteLigne(panPtTopo, index++,
                new JLabel(Lang.getMsg("Style") + ':'), i_tfPtFormat);
    i_tfPtCalque.setEnabled(false);
    // Disabled fields here are drawn in black instead of the look-and-feel disabled colour, so
    // their values stay readable.
    i_tfPtCalque.setDisabledTextColor(Color.BLACK);

    i_tfPtFormat.setEnabled(false);
    i_tfPtFormat.setDisabledTextColor(Color.BLACK);

    //Code du point topo
    i_tfPtCode.setEnabled(false);
    i_tfPtCode.setDisabledTextColor(Color.BLACK);

    // The area is made read-only rather than disabled, so it stays enabled and its text can still
    // be selected.
    i_taPtLabel.setEditable(false);
    i_taPtLabel.setDisabledTextColor(Color.BLACK);
    // A single blank gives the one-row area its height before any point is shown.
    i_taPtLabel.setText(" ");

    // X Y Z
    i_tfPtPositX.setEnabled(false);
    i_tfPtPositX.setDisabledTextColor(Color.BLACK);

    i_tfPtPositY.setEnabled(false);
    i_tfPtPositY.setDisabledTextColor(Color.BLACK);

    i_tfPtPositZ.setEnabled(false);
    i_tfPtPositZ.setDisabledTextColor(Color.BLACK);

    //ajout du champs d'indice de l'information annexe du point
    i_tfPtAnnexe.setEnabled(false);
    i_tfPtAnnexe.setDisabledTextColor(Color.BLACK);

    ajouteLigne(panPtTopo, index++, new JLabel(Lang.getMsg("Code") + ' ' + ':'),
                i_tfPtCode);
    ajouteLigne(panPtTopo, index++, new JLabel(Lang.getMsg("Nom") + ' ' + ':'),
                i_taPtLabel);
    ajouteLigne(panPtTopo, index++, new JLabel("X :"), i_tfPtPositX);
    ajouteLigne(panPtTopo, index++, new JLabel("Y :"), i_tfPtPositY);
    ajouteLigne(panPtTopo, index++, new JLabel("Z :"), i_tfPtPositZ);
    ajouteLigne(panPtTopo, index++,
                new JLabel(Lang.getMsg("Annexe") + ' ' + ':'), i_tfPtAnnexe);

    // creation des boutons d'actions sur le point topo
    JPanel com = (JPanel) new JPanel(new GridLayout(2, 2));

    i_btInfoAnnexPt.setEnabled(false);
    i_btInfoAnnexPt.setActionCommand("InfoAnnexe");
    i_btInfoAnnexPt.addActionListener(listener);

    i_btModifier.setEnabled(false);
    i_btModifier.setActionCommand("ModifierPt");
    i_btModifier.addActionListener(listener);

    i_btSupprimerPt.setEnabled(false);
    i_btSupprimerPt.setActionCommand("SupprimerPt");
    i_btSupprimerPt.addActionListener(listener);

    i_btFormatPt.setEnabled(false);
    i_btFormatPt.setActionCommand("StylePt");
    i_btFormatPt.addActionListener(listener);

    com.add(i_btModifier);
    com.add(i_btFormatPt);
    com.add(i_btInfoAnnexPt);
    com.add(i_btSupprimerPt);
    panPtTopo.add(com,
                  new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 0, 0, 0), 0, 0));

    return panPtTopo;
  }

  /**
   * <p>rafraichissement du texte des points topo </p>
   */
  private void majListePtsTopo() {
    // recherche du nb de points sur et hors carte et ecrire cela dans
    // la fiche descriptive de la carte
    Rectangle rec = new Rectangle(0, 0, m_carte.getWidth(),
                                  m_carte.getHeight());
    // The rectangle covers the carte in pixels from the origin. Points are counted once as outside
    // it and once as inside it.
    ArrayList<Obj_ImageGraph> lst = m_carte.getListPointsExterieur(rec);
    int nbOut = lst.size();
    lst = m_carte.getListPoints(rec);
    int nbIn = lst.size();
    i_tfPtOnCarte.setText(new Integer(nbIn).toString());
    i_tfPtOutCarte.setText(new Integer(nbOut).toString());
  }

  /**
   * <p>renseigne les informations que donne l'utilisateur dans les donnees
   * geographique </p>
   * @param width largeur de la carte, en metre
   * @param height hauteur de la carte, en metre
   * @param echelle echelle de la carte
   * @param taillePixel taille d'un pixel, en metre
   */
  private void setInfosCarte(Double width, Double height, Integer echelle,
                             Double taillePixel) {
    String val = " ";

    // affichage de la largeur et la hauteur de la zone a
    // la suite l'une de l'autre
    if ( (width != null) && (height != null)) {
      // normalement pour l'ecrire  on double
      val = new StringBuilder(String.valueOf(Tools.tronc3Decim(width.
          doubleValue()))).append( " x ").
          append(Tools.tronc3Decim(height.doubleValue())).toString();
    }
    i_tfDimCarte.setText(val);

    // l'echelle
    if (echelle != null) {
      val = echelle.toString();
      // si superieur a 1000 mettre un espace a intervale de 3 chiffres
      if (val.length() > 3) {
        // Only the last three digits are split off. For example, 25000 is shown as "1 / 25 000".
        int i = val.length() - 3;
        val = val.substring(0, i) + ' ' + val.substring(i);
      }
      i_tfEchelleCarte.setText("1 / " + val);
    }
    else {
      i_tfEchelleCarte.setText( " ");
    }

    // le nombre de metre pour un pixel
    if (taillePixel != null) {
      // normalement pour l'ecrire  on double
      val = Tools.tronc3Decim(taillePixel.doubleValue());
      // si taillePixel < 0.1 afficher en millimetre
      if (taillePixel.doubleValue() < 0.1) {
        // normalement pour l'ecrire  on double
        val = new StringBuilder(String.valueOf(Tools.tronc3Decim( (taillePixel.
            doubleValue() * 1000)))).
            append( " milli").toString();
      }
    }
    else {
      val = " ";
    }

    i_tfPixelCarte.setText(val);
  }

  /**
   * <p>renseigne les items du panel d'infos </p>
   */
  private void setInfosCarte() {
    // Without calibration only the dimensions are shown. The calque list is blanked and both point
    // counts are forced to 0.
    if (m_carte.isCalibrated()) {
      //Mise a jour des infos de calibration de la carte
      // affiche les donnees geographiques
      majInfosCalibCarte();

      // ecrire info avec nb de calques
      majListeCalques();

      // ecrire le nb de points topo de la carte
      majListePtsTopo();
    }
    else {
      setInfosCarte(m_carte.getLargeurCarte(), m_carte.getHauteurCarte(), null,
                    null);
      afficheListeVal(i_lstCalque, null);
      i_tfPtOnCarte.setText("0");
      i_tfPtOutCarte.setText("0");
    }
    // affiche la liste des points de calibration
    afficheListeVal(i_lstPtCalib, m_carte.getListPointsCalibration());

    // on active le bt d'ajout si la carte est calibree
    i_btAjouterCalque.setEnabled(m_carte.isCalibrated());

  }

  /**
   * <p>mise a jour des infos de calibration </p>
   */
  protected void majInfosCalibCarte() {
    // affiche les donnees geographiques
    if (m_carte.isCalibrated()) {
      setInfosCarte(m_carte.getLargeurCarte(), m_carte.getHauteurCarte(),
                    m_carte.getEchelle(), m_carte.getTaillePixel());
    }

  }

    /**
     * <p>mise a jour de la liste des calques </p>
     */
    @Override
    protected void majListeCalques() {
      // calculer les calques a afficher dans la fenetre info
      ArrayList<String> lst = m_carte.getListTitreCalques();
      mLog.trace(Log.DEBUG, "majListeCalques", "Mise à jour de la liste des calques ouverts");
      // A non-empty list is replaced by a new list of display labels. An empty one becomes a
      // single "Aucun calque présent" entry when the carte is calibrated, and null otherwise,
      // which shows three blank rows.
      if (lst.size() != 0) {
        // ecrire le nb de calques
        i_tfNbCalques.setText( (new Integer(lst.size())).toString());
        ArrayList<String> lst2 = new ArrayList<String> ();
        for (int i = 0; i < lst.size(); i++) {
          lst2.add(Tools.calculLibFichierAffiche(lst.get(i)));
        }
        lst = lst2;
      }
      else {
        // ecrire le nb de calques
        i_tfNbCalques.setText("0");
        if (m_carte.isCalibrated()) {
        lst.add("Aucun calque présent");
        } else {
        	lst= null;
        }
      }
      // afficher les calques trouvés
      afficheListeValTxt(i_lstCalque, lst);
      //adapts the activated menu items
      int nb = (lst == null) ? 0 : lst.size();
      // The visible height is clamped to 1..MAX_CALQUE rows. For example, 3 calques give 3 rows
      // and 12 calques give 8 rows plus a scroll bar.
      if (nb > MAX_CALQUE) {
  	  i_lstCalque.setVisibleRowCount(MAX_CALQUE);
  	} else {
  		if (nb > 0) {
  			i_lstCalque.setVisibleRowCount(nb);
  		} else {
  			i_lstCalque.setVisibleRowCount(1);
  		}
  	}
      // Ordering needs at least two entries. The placeholder entry counts as one, so ordering
      // stays disabled.
      i_btOrdonnerCalque.setEnabled(nb > 1);
    }

  /////////////////// actions associees aux differents panneaux
  /**
   * <p>affiche la liste des valeurs du tableau infos dans le champ
   * texte </p>
   */
  private void afficheListeVal(JList<String> listVal, ArrayList<Obj_ImageGraph> infos) {

    // A null list shows three blank rows so the JList keeps a visible height. An empty list shows
    // no rows.
    if (infos == null) {
      listVal.setListData(new String[] {" ", " ", " "});
    }
    else {
      String tab[] = new String[infos.size()];
      for (int i = 0; i < tab.length; i++) {
        tab[i] = infos.get(i).getLibelleInfo();
      }
      listVal.setListData(tab);
    }

  }

  /**
 * <p>affiche la liste des valeurs du tableau infos dans le champ
 * texte </p>
 */
private void afficheListeValTxt(JList<String> listVal, ArrayList<String> infos) {

  if (infos == null) {
    listVal.setListData(new String[] {" ", " ", " "});
  }
  else {
    String tab[] = new String[infos.size()];
    for (int i = 0; i < tab.length; i++) {
      tab[i] = (String) infos.get(i);
    }
    listVal.setListData(tab);
  }

}

  /**
   * <p>supprime le ou les calques selectionnes dans la list (i_lstCalque)
   * </p>
   */
  public void supprimerCalque() {
    // A negative minimum selection index means nothing is selected.
    if (i_lstCalque.getMinSelectionIndex() < 0) {
      //			signaler pb a l'utilisateur
      Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
                                      Lang.getMsg("Aucun calque de sélectionné"));
      return;
    }
    //suppression du ou des calques
    mLog.trace(Log.DEBUG, "supprimerCalque", "suppression des calques de " + i_lstCalque.getMinSelectionIndex() + " à " +   i_lstCalque.getMaxSelectionIndex());
    // Calques are removed from the highest index down, so removing one does not shift the indices
    // still to be removed. The list is in single selection mode, so min and max are normally the
    // same index.
    for (int i = i_lstCalque.getMaxSelectionIndex(); i >=
         i_lstCalque.getMinSelectionIndex(); i--) {
      m_carte.supprimerCalque(i);
      mLog.trace(Log.DEBUG, "supprimerCalque", "suppression du calque " + i);
    }
    // The carte image is redrawn before the info fields are refreshed from the reduced calque
    // list.
    redessineImageCarte();
    // mise a jour des infos
    setInfosCarte();
  }

  /**
   * <p>afficher ou masquer les panneaux d'infos par ItemSelectable </p>
   * <p>les panneaux d'infos sont syhncronises avec leur ItemSelectable</p>
   * @param itemSelectionne checkbox associee au panneau
   * @param visible affichage ou masquage du panneau
   */
  public void afficherMasquerPanel(JCheckBox itemSelectionne, boolean visible) {
    int i = 0;
    while (i < m_tabCheckboxInfo.length &&
           m_tabCheckboxInfo[ i] != itemSelectionne) {
      i++;
    }
    // Checkboxes and panels share indices (0 carte, 1 calques, 2 calibration, 3 point topo), as
    // set up in getPanelInfo. When the checkbox is not found, i equals 4 and nothing is shown or
    // hidden.
    if (i < m_tabPanInfo.length) {
      m_tabPanInfo[ i].setVisible(visible);
      m_tabPanInfo[ i].repaint();
    }
  }

  //////////// action pour points topographiques
  /**
   * <p>gere la mise a jour des champs de description des points topo </p>
   * <p>lorsque l'on clique sur les points topo </p>
   * @param pt ( point a decrire si null RAZ des champs )
   * @param nomCalque ( calque auquel appartient le point )
   */
  @Override
  protected void majInfoPtTopo(Pt_Graph pt, String nomCalque) {
    // A null pt clears all fields to a blank and disables the point buttons.
    mLog.trace(Log.DEBUG,
                    "majInfoPtTopo",
                    "maj du point " + pt + " sur calque " + nomCalque);
    if (pt != null) {
      i_tfPtCalque.setText(nomCalque);
      i_tfPtFormat.setText(pt.getStylePointName());

      i_tfPtCode.setText(pt.getCode());
      i_taPtLabel.setText(pt.getLib());
      i_tfPtPositX.setText( (new Double(pt.getXTerrain())).toString());
      i_tfPtPositY.setText( (new Double(pt.getYTerrain())).toString());
      i_tfPtPositZ.setText( (new Double(pt.getZTerrain())).toString());

      i_tfPtAnnexe.setText(pt.getInfoAnnexe());

      // The annexe button is enabled only when the point has annexe information.
      i_btInfoAnnexPt.setEnabled(pt.getInfoAnnexe() != null);
      i_btModifier.setEnabled(true);
      i_btSupprimerPt.setEnabled(true);
      i_btFormatPt.setEnabled(true);
    } else {
      i_tfPtCalque.setText(" ");
      i_tfPtFormat.setText(" ");

      // RAZ des champs
      i_tfPtCode.setText(" ");
      i_taPtLabel.setText(" ");
      i_tfPtPositX.setText(" ");
      i_tfPtPositY.setText(" ");
      i_tfPtPositZ.setText(" ");
      i_tfPtAnnexe.setText(" ");

      i_btInfoAnnexPt.setEnabled(false);
      i_btModifier.setEnabled(false);
      i_btSupprimerPt.setEnabled(false);
      i_btFormatPt.setEnabled(false);
    }
  }

  /**
   * <p>active ou desactive le bouton associe a la liste en d'action sur
   * la liste </p>
   */
  public void activerBtActionListe(JList<String> list) {
    // savoir quel est la liste cible ?
    if (list.equals(i_lstCalque)) {
      // Each calque action needs a selected row.
      i_btModifierCalque.setEnabled(list.getMinSelectionIndex() >= 0);
      i_btSelectionnerCalque.setEnabled(list.getMinSelectionIndex() >= 0);
      i_btDeleteCalque.setEnabled(list.getMinSelectionIndex() >= 0);
      i_btStyleCalque.setEnabled(list.getMinSelectionIndex() >= 0);
    }
    else if (list.equals(i_lstPtCalib)) {
      // The selected calibration points are passed to the carte and the image is redrawn to show
      // them.
      m_carte.selectPtCalib(list.getSelectedIndices());
      i_btDeletePtCalib.setEnabled(list.getMinSelectionIndex() >= 0);
      redessineImageCarte();
    }
  }

  /**
   * <p>selectionne le ou les calques dans la liste (i_lstCalque) </p>
   */
  public void selectionnerCalque() {
    ArrayList<String> lst = m_carte.getListTitreCalques();
    if (i_lstCalque.getMinSelectionIndex() < 0 || i_lstCalque.getMaxSelectionIndex() >= lst.size()) {
      //      signaler pb a l'utilisateur
      Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
                                      Lang.getMsg("Aucun calque de sélectionné"));
      return;
    }
      mLog.trace(Log.DEBUG, "selectionnerCalque", "sélection des calques de " + i_lstCalque.getMinSelectionIndex() + " à " +   i_lstCalque.getMaxSelectionIndex());
    // The loop runs downward, so posit ends up as the position of the lowest-indexed calque that
    // has one. The view moves there after the redraw.
    Point posit = null;
    for (int i = i_lstCalque.getMaxSelectionIndex(); i >= i_lstCalque.
         getMinSelectionIndex(); i--) {
      m_carte.selectObject(i, true);
      mLog.trace(Log.DEBUG, "selectionnerCalque", "sélection du calque " + i);
      setMessageInfo(Tools.formatChaineParam(Lang.getMsg("Le calque %% est sélectionné"),
                                                   new Object[] {lst.get(i)}));
      // A calque without an image position keeps the position found so far.
      if (m_carte.getPositionImgCalque(i) != null) {
        posit = m_carte.getPositionImgCalque(i);
      }
    }

    if (isOptimiseAffichage()) {
      //redessiner l'image cibe sur l'image carte
      redessineImageCarte();
    }
    else {
      raffraichirCarte(false);
    }
    if (posit != null) {
      i_objCarte.moveToPosition(posit);
    }
  }

  /**
   * <p>supprime le point topo selectionne sur la carte </p>
   */
  public void removePtTopoSelectionne() {
    // The point is read before the removal so its zone is still known for the partial refresh
    // below.
    Pt_Graph pt = m_carte.getSelectedPoint();

    if (!m_carte.removePtTopoSelectionne()) {
      // signaler pb a l'utilisateur
      Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
                                      Lang.getMsg("Erreur lors de la suppression du point topo"));
    }
    else {
      if (pt != null) {
        // Only the zone of the removed point is refreshed. The whole carte is refreshed when no
        // point was selected.
        raffraichirCarte(false, pt.getZone());
      }
      else {
        raffraichirCarte(false);
      }
      majListePtsTopo();
      majListeCalques();

      // The removed point no longer exists, so its description fields are cleared and its buttons
      // disabled.
      majInfoPtTopo(null, null);

      setMessageInfo(Lang.getMsg("Point topo supprimé"));
    }
  }

  /**
   * modifierPointSelectionne
   */
  public void modifierPointSelectionne() {
    // lancer le processus de modification du point
    if (m_carte.modifierPointSelectionne()) {
      // rgenerer l'image point
      Pt_Graph pt = m_carte.getSelectedPoint();
      // In optimised display mode only the zone of the modified point is redrawn. Otherwise the
      // whole carte is refreshed.
      if (isOptimiseAffichage()) {
        raffraichirCarte(false, pt.getZone());
      }
      else {
        raffraichirCarte(false);
      }
      majListePtsTopo();
      majInfoPtTopo(pt, m_carte.getNomCalquePt(pt));
      majListeStyles();
      setMessageInfo(Lang.getMsg("Modification du point enregistrée"));
    }
    else {
      setMessageInfo(Lang.getMsg("Modification du point abandonnée"));
    }
  }

  /**
   * modifStylePointTopo
   */
  public void modifStylePointTopo() {
    // lancer le processus de modification du style du point
    if (m_carte.modifierStylePointSelectionne()) {
      // rgenerer l'image point
      raffraichirCarte(false, m_carte.getSelectedPoint().getZone());
      majListeStyles();
      setMessageInfo(Lang.getMsg("Modification du point enregistrée"));
    }
    else {
      setMessageInfo(Lang.getMsg("Modification du point abandonnée"));
    }
  }

  /**
   * <p>ajoute un nouveau point de calibration a la carte  </p>
   * @param posit Point ( position en pixel du point de calibration)
   */
  @Override
  public void ajouterNouveauPtCalibSurCarte(Point posit) {
    // Nothing is refreshed when the carte refuses the new point. Otherwise the list is refreshed,
    // all calques are recalculated, and then the info fields and the grid menu are updated, in
    // that order.
    if (m_carte.ajouterNouveauPtCalibSurCarte(posit)) {
      afficheListeVal(i_lstPtCalib, m_carte.getListPointsCalibration());
      // calques a recalculer et mettre a jour les infos liees a la carte
      recalculerTouteCarte();
      // mise a jour des infos
      setInfosCarte();
      // activer ou non menu d'affichage du carroyage
      majMenuAfficheCarroyage();
    }

  }

  /**
   * <p>supprime les points de calibration selectionnes </p>
   */
  public void supprimerPtCalibration() {
    // verifier une selection est faite
    if (i_lstPtCalib.getSelectedIndex() < 0) {
      // signaler pb a l'utilisateur
      Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE,
                                      Lang.getMsg("Aucun point de calibration sélectionné"));
      return;
    }

    // suppression de tous les points de calibration selectionnes
    m_carte.supprimerPtCalibration(i_lstPtCalib.getSelectedIndices());

    // calques a recalculer
    recalculerTouteCarte();
    // mise a jour des points de calibration
    afficheListeVal(i_lstPtCalib, m_carte.getListPointsCalibration());
  }

  /**
   * <p>affiche l'icone running </p>
   * @param visible boolean
   */
  @Override
  public void setIsRunningProcess(boolean visible) {
    i_panRunning.setVisible(visible);
    // Painting right away shows or hides the indicator even before the event thread returns to
    // normal repaint handling.
    i_panRunning.paintAll(i_panRunning.getGraphics());
  }

  /**
   * <p>mise a jour des infos liees a la carte </p>
   */
  @Override
  protected void majInfosCarte() {
    // The parent update runs first. After that the point fields are cleared, because no point is
    // selected after a full update.
    super.majInfosCarte();
    // rechercher qui sont sur la carte et ecarte
    majListePtsTopo();
    // renseigner le pseudo champs point selectionne
    majInfoPtTopo(null, null);
    // renseigner infos sur les calques
    majInfosCalques();
  }

  /**
   * <p>rafraichit ts les limites des objets et leur nombre </p>
   */
  @Override
  protected void majInfosCalques() {
    // After the parent recomputes calque limits and counts, the whole info panel is rewritten.
    super.majInfosCalques();
    // affichage les infos dans fen info
    setInfosCarte();
   }

  /**
   * <p>renvoi le calque selectionne ou a selectionner </p>
   * @return Obj_Calque
   */
  @Override
  protected Obj_Calque getSelectedCalque() {
    mLog.trace(Log.DEBUG, "getSelectedCalque", "début");
    ArrayList<Obj_Calque> lst = m_carte.getListCalques(Obj_Graph.OBJ_ALL);
    // With exactly one calque it is returned without looking at the list selection or asking the
    // user.
    if (lst.size() == 1) {
      return (Obj_Calque) m_carte.getListCalques(Obj_Graph.OBJ_ALL).get(0);
    }
	   if (i_lstCalque.getMinSelectionIndex() >= 0) {
		      mLog.trace(Log.DEBUG, "getSelectedCalque", "recherche si un calque est sélectionné");
		      mLog.trace(Log.DEBUG, "getSelectedCalque", "modification du calques de " + i_lstCalque.getMinSelectionIndex() + " à " +   i_lstCalque.getMaxSelectionIndex());
		      // The row index of i_lstCalque is used directly as an index into
		      // getListCalques(OBJ_ALL). Both lists must keep the same order.
		      return (Obj_Calque) m_carte.getListCalques(Obj_Graph.OBJ_ALL).get(i_lstCalque.getMinSelectionIndex());
		    }
    // sinon afficher liste des calques
    ArrayList<Obj_ImageGraph> lst2 = new ArrayList<Obj_ImageGraph> (20);
    for (int i = 0; i < lst.size(); i++) {
      lst2.add(lst.get(i));
    }
    // With no selection and several calques, a list window is opened and its chosen object is
    // returned.
    FenListPoints fen = new FenListPoints(this, Lang.getMsg("Liste des calques"),
                                          true, lst2, 2, true);
    // recuperer lobjet selectionne dans la li
    return (Obj_Calque) fen.getSelectedObject();
  }


  /**
   * <p>affiche l'information Annexe associe au point selectionne </p>
   */
  public void afficheInfosAnnexe() {
    //Recupere le point
    Pt_Graph pt = m_carte.getSelectedPoint();
    if (pt == null) {
      mLog.trace(Log.ERROR, "afficheInfosAnnexe", Lang.getMsg("Aucun point topo sélectionné"));
      Tools.afficheInformationMessage(JOptionPane.ERROR_MESSAGE,
                                      Lang.getMsg("Aucun point topo sélectionné"));
    }
    else {
      // A null or empty annexe string is reported as having no annexe information.
      if (pt.getInfoAnnexe() != null && pt.getInfoAnnexe().length() != 0) {
    	  Obj_FenAnnexe fen = null;
    	  // Type 2 means the annexe is given as text. Any other type looks up a window class from
    	  // the annexe string.
    	  if (pt.getTypeAnnexe() == 2) {
    		  //cas de l'annexe definie en texte
    		  fen = LstObjAnnexe.getFenAnnexeTxt(pt.getInfoAnnexe());
    	  } else {
        // recup de la classe correspondante
        fen = LstObjAnnexe.getObjet(pt.getInfoAnnexe());
    	  }
        if (fen == null) {
          // erreur classe a charger introuvable
          mLog.trace(Log.ERROR, "afficheInfosAnnexe",
                     Lang.getMsg("Classe introuvable pour l'info annexe") + ' ' +
                     pt.getInfoAnnexe());
          Tools.afficheInformationMessage(JOptionPane.ERROR_MESSAGE,
                                          Lang.getMsg("Information annexe du point topo") + ' ' +
                                          pt.getCode() + '(' + pt.getInfoAnnexe() +
                                          ')' + ' ' +
                                          Lang.getMsg("non supportée"));
        }
        else {
          try {
            // initialise la fenetre
            fen.init(Lang.getMsg("Information Annexe du point") + ' ' +
                     pt.getCode(),
                     pt.getCode(),
                     pt.getLib());
            // et affichage de l'annexe
            if (!fen.showAnnexe(pt.getInfoAnnexe())) {
              mLog.trace(Log.ERROR,
                              "afficheInfosAnnexe",
                              Lang.getMsg("Echec affichage de l'annexe") +
                              ' ' +
                              pt.getInfoAnnexe());
              Tools.afficheInformationMessage(JOptionPane.ERROR_MESSAGE,
                                              Lang.getMsg("Echec d'accès au document annexe")
                                              + ' ' +
                                              pt.getInfoAnnexe());

            }
          }
          catch (OutOfMemoryError em) {
            mLog.trace(Log.CRITIC, em, "ouvrirCalque",
                       Lang.getMsg("Manque de mémoire pour afficher l'annexe") +
                       ' ' + pt.getInfoAnnexe());
            // Some errors carry no message, so the class name is shown instead.
            String msg = em.getMessage();
            if (msg == null) {
              msg = em.getClass().getName();
            }
            Tools.afficheInformationMessage(JOptionPane.ERROR_MESSAGE,
                                            Lang.getMsg("Manque de mémoire pour afficher l'annexe") +
                                            ' ' + pt.getInfoAnnexe() + ": " + msg);
          }
          catch (Exception e) {
            mLog.trace(Log.ERROR, "ouvrirCalque",
                       Lang.getMsg("Erreur sur l'ouverture de l'annexe") + ' ' +
                       pt.getInfoAnnexe());
            mLog.trace(Log.ERROR, e, "ouvrirCalque", null);
            Tools.afficheInformationMessage(JOptionPane.ERROR_MESSAGE,
                                            Lang.getMsg("Erreur sur l'ouverture de l'annexe") + ' ' +
                                            pt.getInfoAnnexe());
          }

        }
      }
      else {
        // pb pas d'infos pour le point
        mLog.trace(Log.ERROR, "afficheInfosAnnexe",
                   Lang.getMsg("Pas d'information annexe pour le point topo") + ' ' +
                   pt.getCode());
        Tools.afficheInformationMessage(JOptionPane.ERROR_MESSAGE,
                                        Lang.getMsg("Pas d'information annexe pour le point topo") + ' ' +
                                        pt.getCode());

      }
    }
  }

	/**
	 * Empty in this class. It is called after calibration points are added and can be overridden.
	 */
	protected void majMenuAfficheCarroyage() {
	}

	/**
	 * Empty in this class. It is called after a point or its style is modified and can be
	 * overridden.
	 */
	protected void majListeStyles() {
	}

}
