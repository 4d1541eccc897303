/*
 * Lets the user edit a VTopo layer style's line thickness, line colour, selection colour and
 * declination, with an optional map preview. init binds the layer and map, creates or takes the
 * style, fills the fields from it, then builds and shows the window. Every path that writes the
 * fields into the shared Style object (Apply, OK, closing the window) first passes isDataValide,
 * then calls enregistrerModifStyle. Apply then redraws the map. OK hides the window and sets
 * m_isValide so that isSaisieOK reports success. Cancel uses isModified to compare the fields with
 * the style, and asks for confirmation only when valid changes would be lost.
 */
package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.calques.vtopo.CalqueVTopo;
import fr.ixrotor.karto.carte.CarteBase;
import fr.ixrotor.karto.carte.CarteImagette;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.ihm.Obj_FenModifCalque;
import fr.ixrotor.karto.ihm.PanelImage;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Gestion de l'IHM de la fenêtre de saisie de modification des styles de VTopo
 */
public class FenConfigStyleVTopo extends Obj_FenModifCalque implements  ActionListener, WindowListener {
    private static final long serialVersionUID = 1L;
    private Log mLog = new Log("FenConfigStylImagee");

    /**
     * Apply and OK write into this same object, so the code that passed it to setStyle, or read it
     * through getStyle, sees the new values.
     */
    Style m_style;      //les styles
    CalqueVTopo m_calque;    //Calque
    /**
     * Shows the image of m_carte; when m_carte is null neither this panel nor the Apply button is
     * added to the window.
     */
    PanelImage i_carte = new PanelImage();      //IHM de la carte
    CarteBase m_carte;                          //Zone avec la carte
    JComboBox<String> i_lstCoulSelect = TColorList.getDropListColor(false);
    JComboBox<String> i_lstCoul = TColorList.getDropListColor(true);
    JTextField i_tfEpaisseur = new JTextField("",5);
    JTextField i_tfDeclinaison = new JTextField("",5);

    JButton i_btOK = new JButton(Lang.getMsg("Valider"));
    JButton i_btCancel = new JButton(Lang.getMsg("Annuler"));
    JButton i_btAide = new JButton(Lang.getMsg("Aide"));

    /**
     * Cancel clears it after the user confirms abandoning, so windowClosing does not ask a second
     * time; OK sets it back to true.
     */
    boolean m_askSaved = true;   //true ssi on souhaite demander s'il faut sauvegarder de style
    boolean m_isValide = false; //true apres validation de la saisie
    JButton i_btAppliquer = new JButton(Lang.getMsg("Appliquer"));


    public FenConfigStyleVTopo(String title) {
        super(title);
        mLog.trace(Log.DEBUG, "FenConfigStyleVTopo", "travail sur style Vtopo ");
    }

    /**************************************************
     *          IHM
     **************************************************/
    private void creerIhm() {
        mLog.trace(Log.DEBUG, "creerIhm", "Création de l'ihm");

        JPanel pan = new JPanel(new BorderLayout());
        // Without a map the window holds only the style fields and the three buttons, so Apply is
        // never shown and never gets a listener.
        if (m_carte!=null) {
            pan.add(BorderLayout.CENTER, getIHMCarte());        //carte
            m_carte.projeteObjets();                            //projette tous les objets
        }
        pan.add(BorderLayout.EAST, getIHMInfoStyle());          //infos sur le style

        JPanel panBt = new JPanel();
        panBt.add(i_btOK);
        i_btOK.addActionListener(this);
        panBt.add(i_btCancel);
        i_btCancel.addActionListener(this);
        panBt.add(i_btAide);
        i_btAide.addActionListener(this);
        pan.add(BorderLayout.SOUTH, panBt);

        this.setLayout(new BorderLayout());
        add(pan);
        pack();
    }

    private Component getIHMInfoStyle() {
        JPanel pan = new JPanel(new GridBagLayout());
        int index = 0;
        // index++ gives the rows 0 to 3 in the order of these calls, which is the order shown on
        // screen.
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Epaisseur du tracé")+": "), i_tfEpaisseur);
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Couleur du tracé")+": "), i_lstCoul);
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Couleur si sélectionné")+": "), i_lstCoulSelect);
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Déclinaison de la topo")+": "), i_tfDeclinaison);
        return pan;
    }

    /**
     * ajoute une ligne dans le GridBagLayout
     * @param pan le panel
     * @param ligne numero de la ligne
     * @param elem1 partie gauche
     * @param elem2 partie droite
     */
    private void ajouteLigne(JPanel pan, int ligne, JComponent elem1, JComponent elem2) {
        elem1.setForeground(Color.black);
        // Column 0 has weightx 0 and an east anchor, and column 1 has weightx 1 and a west anchor,
        // so each label sits against its field and any extra width goes to the field column.
        pan.add(elem1, new GridBagConstraints(0,ligne,1,1,0,0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        elem2.setForeground(Color.black);
        pan.add(elem2, new GridBagConstraints(1,ligne,1,1,1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
    }

    /***********************************************************
     *      Gestion de l'ihm
     ***********************************************************/
    private boolean isDataValide() {
        //vérification de l'épaisseur
        String val = i_tfEpaisseur.getText();
        // Thickness must be an int in 0..300 inclusive: "0" and "300" pass, "-1" and "301" fail,
        // and "2.5" or "abc" make parseInt throw and land in the catch. Each check returns at the
        // first failure, so one attempt gives one log line and one warning dialog.
        if (val == null || val.length() == 0) {
            mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de l'épaisseur du tracé vide"));
            Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de l'épaisseur du tracé est vide"));
            return false;
        } else {
            try {
                int vali = Integer.parseInt(val);
                if (vali<0) {
                    mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de l'épaisseur du tracé négative") + " (val="+val+")");
                    Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de l'épaisseur du tracé est incorrecte (valeur négative)"));
                    return false;
                } else if (vali>300) {
                    mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de l'épaisseur du tracé trop grande") + " (val="+val+")");
                    Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de l'épaisseur du tracé est incorrecte (valeur trop grande)"));
                    return false;
                }
            } catch (Exception e) {
                mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de l'épaisseur du tracé invalide") + " (val="+val+")");
                Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de l'épaisseur du tracé est incorrecte (valeur numérique attendue)"));
                return false;
            }
        }

        //vérification de la déclinaison
        val = i_tfDeclinaison.getText();
        // Declination must first pass Tools.isValueDoubleOK, then parse to a value in -360..360
        // inclusive, so "400" fails the range test; the catch covers any text that the first check
        // accepts but parseDouble refuses.
        if (!Tools.isValueDoubleOK(val,false)) {
            mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de la déclinaison incorrecte") + " (val="+val+")");
            Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("Valeur de la déclinaison incorrecte"));
            return false;
        } else {
            try {
                double vald = Double.parseDouble(val);
                if (vald<-360.0 || vald>360.0) {
                    mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de la déclinaison du tracé trop grande") + " (val="+val+")");
                    Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la déclinaison est incorrecte (valeur trop grande)"));
                    return false;
                }
            } catch (Exception e) {
                mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de la déclinaison incorrecte") + " (val="+val+")");
                Tools.afficheInformationMessage(JOptionPane.WARNING_MESSAGE, Lang.getMsg("La valeur de la déclinaison est incorrecte (valeur numérique attendue)"));
                return false;
            }
        }

        //pas d'erreur donc saisie OK
        mLog.trace(Log.DEBUG, "isDataValide", "les données saisies sont OK");
        return true;
    }

    /**
     * enregistre dans le style les modifications d'épaisseur, de couleur et de déclinaison
     */
    private void enregistrerModifStyle() {
        // Parses the text fields without checking them, so callers run isDataValide first; on
        // invalid text parseInt or parseDouble would throw NumberFormatException.
        m_style.setPropertie("COULEUR_PT",TColorList.getColorSelected(i_lstCoul));
        m_style.setPropertie("COULEUR_SELECT",TColorList.getColorSelected(i_lstCoulSelect));
        m_style.setPropertie("EPAISSEUR",Integer.parseInt(i_tfEpaisseur.getText()));
        m_style.setPropertie("DECLINAISON",Double.parseDouble(i_tfDeclinaison.getText()));
    }

    /**
     * retourne VRAI si valeur d'épaisseur, de couleur ou de déclinaison modifiée depuis l'init
     */
    private boolean isModified() {
        // Returns at the first property whose stored value differs from its field. The fields are
        // parsed, so the text must already be valid; this is why Cancel evaluates isDataValide
        // first and short-circuits. Declination is compared exactly: init writes 12.5 as "12.5",
        // which parses back to the same double, so an untouched field never counts as modified.
        // Because Apply writes into m_style, values already applied no longer count as
        // modifications.
        if (!m_style.getPropertieColor("COULEUR_PT").equals(TColorList.getColorSelected(i_lstCoul))) {
            return true;
        }
        if (!m_style.getPropertieColor("COULEUR_SELECT").equals(TColorList.getColorSelected(i_lstCoulSelect))) {
            return true;
        }
        if (m_style.getPropertieInt("EPAISSEUR")!=Integer.parseInt(i_tfEpaisseur.getText())) {
            return true;
        }
        if (m_style.getPropertieDouble("DECLINAISON")!=Double.parseDouble(i_tfDeclinaison.getText())) {
            return true;
        }
        return false;
    }

    /********************************************************
     *      carte
     ********************************************************/

    /**
     * retourne la composant de la carte
     */
    private Component getIHMCarte() {
        JPanel pan = new JPanel();
        // Stacks the map image above the Apply button; pan2 puts that stack at NORTH with a blank
        // label filling the centre, so the stack keeps its preferred height.
        pan.setLayout(new BoxLayout(pan,BoxLayout.Y_AXIS));
        pan.add(i_carte, BorderLayout.CENTER);

        // This is the only place Apply gets its listener, so the button works only when a map is
        // shown.
        i_btAppliquer.addActionListener(this);
        pan.add(i_btAppliquer, BorderLayout.CENTER);

        JPanel pan2 = new JPanel(new BorderLayout());
        pan2.add(BorderLayout.NORTH, pan);
        pan2.add(BorderLayout.CENTER, new JLabel(" "));
        return pan2;
    }

    /**
     * redessine la carte avec les objets
     */
    private void raffraichirCarte() {
        // The map is redrawn before it is passed to i_carte, so the panel receives the new drawing
        // rather than the previous one.
        m_carte.raffraichirCarteTout();
        i_carte.majImageCarte(m_carte); //mise à jour
    }

    /**
     * mise à jour du graphique
     */
    private void miseAJourGraphique() {
        // Invalid input leaves both the style and the map unchanged; the warning itself comes from
        // isDataValide.
        if (isDataValide()) {
            enregistrerModifStyle();
            raffraichirCarte();
        }

    }


    /***********************************************************
     *      IHM
     ***********************************************************/
    @Override
    public boolean isSaisieOK() {
        mLog.trace(Log.DEBUG, "isSaisieOK", "Saisie du style image, status="+m_isValide);
        // True only after OK, or after the user closes the window, refuses to abandon and the data
        // is valid.
        return m_isValide;
    }

    @Override
    public Style getStyle() {
        return m_style;
    }

    @Override
    public void setStyle(Style style) {
        m_style = style;
    }

    @Override
    public boolean init(Obj_Calque calque, CarteImagette carte) {
        // The cast throws ClassCastException for any layer that is not a CalqueVTopo.
        m_calque = (CalqueVTopo) calque;
        m_carte = carte;

        //si lors de la création du style on initialise une modification de style, il faut mettre à jour la carte et les styles
        if (m_style==null) {
            // On this path carte must be non-null, because getStyles and ajouterCalque are called
            // on it directly; afterwards the layer's style is the one being edited.
            calque.setStyles(carte.getStyles());    //on force le style du calque sur celui de la carte

            //on récupère le style sur lequel on va travailler
            setStyle(calque.getStyle());
            carte.ajouterCalque(calque);         //on le rajoute à la carte
        }

        //on sélectionne les informations en fonction du style
        m_style.getPropertieColor("COULEUR_PT").selectColorList(i_lstCoul);
        m_style.getPropertieColor("COULEUR_SELECT").selectColorList(i_lstCoulSelect);
        i_tfEpaisseur.setText(""+m_style.getPropertieInt("EPAISSEUR"));
        i_tfDeclinaison.setText(""+m_style.getPropertieDouble("DECLINAISON"));

        if (m_carte!=null) {
            raffraichirCarte();
        }

        //création de l'ihm
        creerIhm();
        setLocationRelativeTo(null);
        Tools.setIconsKarto(this);

        addWindowListener(this);
        mLog.trace(Log.DEBUG, "init", "Fin Création de l'ihm ");
        // Shown last, after fields, listeners and layout are all in place.
        setVisible(true);
        return true;
    }

    @Override
    public Pt_Graph getPoint() {
        // This window edits a layer style, not a point, so there is no point to return.
        return null;
    }

    @Override
    public Obj_Calque getCalque() {
        return m_calque;
    }

    //gestion des évènements
    @Override
    public void windowActivated(WindowEvent e) {}

    @Override
    public void windowClosed(WindowEvent e) {}

    @Override
    public void windowClosing(WindowEvent e) {
        // Asks only while m_askSaved is true. Answering yes hides the window without writing
        // anything. Answering no writes the fields into the style and sets m_isValide, but only if
        // they pass isDataValide.
        if (m_askSaved) {
            if (Tools.poseQuestion(0, Lang.getMsg("Attention!"), Lang.getMsg("Voulez-vous abandonner toute votre saisie ? toutes les modifications seront perdues."))) {
                setVisible(false);
            } else if (isDataValide()) {
                enregistrerModifStyle();
                m_isValide = true;
            }
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {}

    @Override
    public void windowDeiconified(WindowEvent e) {}

    @Override
    public void windowIconified(WindowEvent e) {}

    @Override
    public void windowOpened(WindowEvent e) {}

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Apply validates, stores and redraws without closing the window.
        if (evt.getSource().equals(i_btAppliquer)) {
            //click sur le bouton appliquer donc mise à jour du style
            miseAJourGraphique();
        }
        else if (evt.getSource().equals(i_btCancel)) {
            //click sur cancel
            if (!isDataValide() || !isModified()) {
                // Reached when the fields are invalid or match the stored style, so nothing would
                // be lost; isDataValide comes first because isModified parses the fields.
                setVisible(false);
            } else if (Tools.poseQuestion(0, Lang.getMsg("Attention!"), Lang.getMsg("Voulez-vous abandonner toute votre saisie ? toutes les modifications seront perdues."))) {
                // A no answer to the question leaves the window open with its input.
                m_askSaved = false;
                setVisible(false);
            }
        }
        else if (evt.getSource().equals(i_btOK)) {
            //click sur OK
            if (isDataValide()) {
                // Invalid input keeps the window open with a warning; valid input is stored in the
                // style before the window is hidden and success is recorded.
                enregistrerModifStyle();
                m_askSaved = true;
                enregistrerModifStyle();
                setVisible(false);
                m_isValide = true;
                mLog.trace(Log.DEBUG, "actionPerformed OK", "validation de saisie des styles");
            }
        }
        else if (evt.getSource().equals(i_btAide)) {
            // Clears this window's modal flag, then opens the translated help page at its
            // #FenetreStyles anchor.
            setModal(false);
            new FenHtmlPanel(Lang.getMsg("Aide pour les styles de points"), Lang.getFichierTraduit("help/help.html"), "#FenetreStyles");
        }

    }
}
