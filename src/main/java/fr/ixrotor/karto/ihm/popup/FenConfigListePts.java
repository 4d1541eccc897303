/*
 * Dialog for editing how a point-list layer is displayed, with a small map that previews the
 * result. The caller runs init, which attaches the layer to the map, fills a sorted style combo,
 * preselects the first point's style and shows the window, or returns false without showing it
 * when no point lies inside the map. The OK and Apply buttons validate the size field, then copy
 * the style, colour and size onto the layer. The text radio buttons write the INFOCODE parameter
 * to the layer as soon as one is selected. isSaisieOK reports true only after a successful OK, and
 * getCalque hands back the same layer, edited in place.
 */
package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.calques.Obj_LstPtGraph;
import fr.ixrotor.karto.carte.CarteBase;
import fr.ixrotor.karto.carte.CarteImagette;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.ihm.Obj_FenModifCalque;
import fr.ixrotor.karto.ihm.PanelImage;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Fenetre d'edition d'un calque de type liste de points qui vont etre affiches en tant que nuage de points dans la
 * table
 */
public class FenConfigListePts extends Obj_FenModifCalque implements ActionListener, ChangeListener
{
    /**
     * Numero de version de la classe pour la serialisation
     */
    private static final long serialVersionUID = 1L;
    private Log mLog = new Log("FenConfigListePts");
    // --------------------------
    // Les champs

    /**
     * Combo de liste des styles
     */
    protected JComboBox<String> i_lstStyle = new JComboBox<>();

    /**
     * Liste des couleurs
     */
    protected JComboBox<String> i_lstCouleur = TColorList.getDropListColor(true);

    /**
     * Taille du point à afficher
     */
    JTextField i_tfTaille = new JTextField("", 15);

    /**
     * Bouton Aucun affichage de texte
     */
    JRadioButton i_rdTxtAucun = new JRadioButton();

    /**
     * Bouton Affichage du code du point
     */
    JRadioButton i_rdTxtCode = new JRadioButton();

    /**
     * Bouton Affichage du nom du point
     */
    JRadioButton i_rdTxtNom = new JRadioButton();

    /**
     * Bouton Affichage de la coordinnée Z du point
     */
    JRadioButton i_rdTxtZ = new JRadioButton();

    /**
     * Groupe des boutons Aucun / Code / Nom / Z
     */
    ButtonGroup i_rdGroup1 = new ButtonGroup();

    /**
     * Bouton OK
     */
    JButton i_btOK = new JButton(Lang.getMsg("OK"));

    /**
     * Cancel button: it only hides the dialog, so changes already pushed by Apply or by the text
     * radio buttons stay on the layer.
     */
    JButton i_btCancel = new JButton(Lang.getMsg("Annuler"));

    /**
     * Bouton Aide
     */
    JButton i_btAide = new JButton(Lang.getMsg("Aide"));

    /**
     * Bouton Appliquer sur la carte
     */
    JButton i_btAppliquer = new JButton(Lang.getMsg("Appliquer"));

    /**
     * Panneau affichant la carte
     */
    PanelImage i_carte = new PanelImage();

    /**
     * Carte imagette
     */
    CarteBase m_carte;

    /**
     * calque associe
     */
    Obj_LstPtGraph m_calque;

    /**
     * indique si la saisie est valide
     */
    boolean m_isValide = false;

    /**
     * Constructeur
     */
    public FenConfigListePts(String titre)
    {
        super(titre);
    }

    /**
     * Returns true once the dialog is shown and false when the layer has no point inside the map;
     * in that case the layer has still been added to the map.
     */
    @Override
    public boolean init(Obj_Calque calque, CarteImagette carte)
    {
        // The layer is added before projecting, so its points are part of the projection and
        // drawing done below.
        carte.ajouterCalque(calque);
        m_carte = carte;

        this.mLog.trace(Log.DEBUG, "init", "début init");

        // The cast assumes a point-list layer; any other layer type throws ClassCastException
        // here, after it has already been added to the map.
        m_calque = (Obj_LstPtGraph) calque;

        m_carte.projeteObjets();
        m_carte.raffraichirCarteTout();

        Enumeration<String> lstStyle = m_carte.getStyles().getListStyleGenerique();
        ArrayList<String> lstTrie = new ArrayList<>();

        this.mLog.trace(Log.DEBUG, "init", "Styles de la carte : " + m_carte.getStyles());
        this.mLog.trace(Log.DEBUG, "init", "Style générique de la carte : " + m_carte.getStyles().getListStyleGenerique());
        // The enumeration is copied into a list so it can be sorted; sort(null) uses the natural
        // String order, which is case-sensitive, so "Zeta" sorts before "alpha".
        while (lstStyle.hasMoreElements())
        {
            lstTrie.add(lstStyle.nextElement());
        }
        lstTrie.sort(null);

        for (int i = 0; i < lstTrie.size(); i++)
        {
            i_lstStyle.addItem(lstTrie.get(i));
        }

        m_carte.raffraichirCarteTout();

        // Only points inside the rectangle from 0,0 to the map's width and height are counted;
        // with none, the method stops before building the interface, so the dialog is never shown.
        if (m_calque.getNbPoints(new Rectangle(0, 0, m_carte.getWidth(), m_carte.getHeight())) < 1)
        {
            this.mLog.trace(Log.ERROR, "init", Lang.getMsg("Aucun point topographique sur l'extraction de carte sélectionnée"));
            return false;
        }
        // Récupérer le style du premier point pour le sélectionner dans la
        // liste
        Pt_Graph pt = (Pt_Graph) m_calque.getListPoints(null).get(0);
        // The style is taken from the first point of the unfiltered list, which is not necessarily
        // one of the points counted inside the map.
        String style = pt.getStylePointName();

        // Selects the combo entry equal to that style; if none matches, the combo keeps its
        // default selection, which is the first style added.
        for (int i = 0; i < lstTrie.size(); i++)
        {
            if (lstTrie.get(i).equals(style))
            {
                i_lstStyle.setSelectedIndex(i);
                break;
            }
        }
        this.mLog.trace(Log.DEBUG, "init", "création ihm");
        // The map is redrawn and copied into the preview panel before the interface is built, so
        // the preview already shows the layer when the dialog appears.
        miseAJourGraphique();
        i_carte.majImageCarte(m_carte);
        creerIhm();
        setLocationRelativeTo(null);
        Tools.setIconsKarto(this);
        this.mLog.trace(Log.DEBUG, "init", "Fin Création de l'ihm pour le calque " + calque.getLibelleInfo());

        setVisible(true);
        return true;
    }

    /**
     * Creation de l'interface graphique
     */
    private void creerIhm()
    {
        this.mLog.trace(Log.DEBUG, "creerIhm", "Création de l'ihm");
        JPanel pan = new JPanel(new BorderLayout());

        // Style fields go in the centre, the map preview on the left and the buttons at the
        // bottom; every button reports to actionPerformed, which dispatches on the event source.
        pan.add(BorderLayout.CENTER, getIHMInfoStyle());
        pan.add(BorderLayout.WEST, getIHMCarte());

        JPanel panBt = new JPanel();
        panBt.add(i_btCancel);
        i_btCancel.addActionListener(this);
        panBt.add(i_btOK);
        i_btOK.addActionListener(this);
        panBt.add(i_btAppliquer);
        i_btAppliquer.addActionListener(this);
        panBt.add(i_btAide);
        i_btAide.addActionListener(this);

        pan.add(BorderLayout.SOUTH, panBt);

        setLayout(new BorderLayout());
        add(pan);
        // pack computes the window size from the components just added, so it must come after
        // them.
        pack();

    }

    /**
     * Saisie des paramètres du style des points
     * 
     * @return une fenetre graphique
     */
    private Component getIHMInfoStyle()
    {
        JPanel pan = new JPanel(new GridBagLayout());

        // index is the GridBag row; each call post-increments it, giving rows 0 (style), 1
        // (spacer), 2 (heading spanning two columns), 3 (size), 4 (colour), and 5 and 6 (text
        // radios).
        int index = 0;

        // ------------------------------------
        // #STYLE
        // ------------------------------------
        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Style") + ": "), i_lstStyle);
        ajouteLigne(pan, index++, new JLabel(" "), new JLabel(" "));

        JLabel lab = new JLabel(Lang.getMsg("Paramètres optionnels (vide si aucun)"));
        pan.add(lab, new GridBagConstraints(0, index++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Taille") + ": "), i_tfTaille);

        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Couleur") + ": "), i_lstCouleur);
        i_rdTxtAucun.setText(Lang.getMsg("Aucun"));
        i_rdTxtCode.setText(Lang.getMsg("Code"));
        i_rdTxtNom.setText(Lang.getMsg("Nom (libellé)"));
        i_rdTxtZ.setText(Lang.getMsg("Coord Z"));

        ajouteLigne(pan, index++, new JLabel(Lang.getMsg("Texte affiché") + ": "), i_rdTxtAucun, i_rdTxtCode);
        ajouteLigne(pan, index++, new JLabel(" "), i_rdTxtNom, i_rdTxtZ);

        // Grouping makes the four radios mutually exclusive; none is selected at start, so
        // INFOCODE keeps the layer's value until the user picks one.
        i_rdGroup1.add(i_rdTxtAucun);
        i_rdGroup1.add(i_rdTxtCode);
        i_rdGroup1.add(i_rdTxtNom);
        i_rdGroup1.add(i_rdTxtZ);

        // A ChangeListener fires on every model change (rollover, press, selection), not only on
        // selection, so stateChanged relies on setValRadio to act only for the selected button.
        i_rdTxtAucun.addChangeListener(this);
        i_rdTxtCode.addChangeListener(this);
        i_rdTxtNom.addChangeListener(this);
        i_rdTxtZ.addChangeListener(this);

        return pan;
    }

    /**
     * Methode utilitaire d'ajout d'une ligne de saisie
     */
    private void ajouteLigne(JPanel pan, int ligne, JLabel lab, JComponent field)
    {
        // Column 0 holds the label, aligned right; column 1 holds the field, aligned left with
        // horizontal weight 1, so extra width goes to the field columns.
        lab.setForeground(Color.black);
        pan.add(lab, new GridBagConstraints(0, ligne, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pan.add(field, new GridBagConstraints(1, ligne, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Methode utilitaire d'ajout d'une ligne de saisie
     */
    private void ajouteLigne(JPanel pan, int ligne, JLabel lab, JComponent field, JComponent field2)
    {
        lab.setForeground(Color.black);
        pan.add(lab, new GridBagConstraints(0, ligne, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pan.add(field, new GridBagConstraints(1, ligne, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        field2.setForeground(Color.black);
        int align = GridBagConstraints.EAST;
        // The class comparison is exact: only a plain JRadioButton or JCheckBox in column 2 is
        // aligned left; any other component, subclasses included, is aligned right.
        if (field2.getClass().equals(JRadioButton.class) || field2.getClass().equals(JCheckBox.class))
            align = GridBagConstraints.WEST;
        pan.add(field2, new GridBagConstraints(2, ligne, 1, 1, 1.0, 0.0, align, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Composition de l'ihm de la carte
     */
    private Component getIHMCarte()
    {
        JPanel pan = new JPanel(new BorderLayout());

        pan.add(BorderLayout.CENTER, i_carte);

        return pan;
    }

    /**
     * mise à jour de la fenetre graphique
     */
    private void miseAJourGraphique()
    {
        this.mLog.trace(Log.DEBUG, "miseAJourGraphique", "Mise à jour de la carte");
        raffraichirCarte();
    }

    /**
     * Rafraichir la carte
     */
    void raffraichirCarte()
    {
        // Order matters: the map is redrawn first, then its image is copied into the preview
        // panel; reversed, the panel would show the previous image.
        m_carte.raffraichirCarteTout();
        i_carte.majImageCarte(m_carte);
    }

    /**
     * Affiche la page d'aide en ligne
     */
    private void afficheAide()
    {
        // Opens the HTML help file for the current language, positioned at the given anchor.
        new FenHtmlPanel(Lang.getMsg("Aide à la calibration de plan"), Lang.getFichierTraduit("help/help.html"),
                "#CALIB_PLAN");
    }

    /**
     * test si la saisie est valide
     * 
     * @return true si la saisie est OK false sinon
     */
    private boolean isDataValide()
    {
        // --------------------------------
        // Effectuer les tests
        // --------------------------------
        return (testIfDataValide());
    }

    /**
     * tester la taille saisie (vide ou entier strictement positif)
     * 
     * @return true si la taille est valide false sinon
     */
    private boolean testIfDataValide()
    {
        // A blank size is accepted because it is optional; otherwise it must parse as an int and
        // be strictly positive. For example, "" and " 12 " give true, "0" and "-3" give false, and
        // "2.5" and "abc" throw NumberFormatException, which is caught and gives false. Each
        // rejection shows a message first.
        String taille = i_tfTaille.getText();
        if (taille != null)
            taille = taille.trim();

        if (taille == null || taille.length() == 0)
        {
            this.mLog.trace(Log.DEBUG, "testIfDataValide", "Valeur de la variable taille vide ");
        }
        else
        {
            try
            {
                double val = (new Integer(taille)).intValue();
                if (val <= 0)
                {
                    this.mLog.trace(Log.WARNING, "testIfDataValide", Lang.getMsg("Valeur de la variable taille négative")
                            + " (val=" + taille + ")");
                    Tools.afficheInformationMessage(2,
                            Lang.getMsg("La valeur de la taille est incorrecte (valeur>0 attendue)"));
                    return false;
                }
            }
            catch (Exception e)
            {
                this.mLog.trace(Log.WARNING, "testIfDataValide", Lang.getMsg("Valeur de la variable taille invalide") + " (val="
                        + taille + ")");
                Tools.afficheInformationMessage(2,
                        Lang.getMsg("La valeur de la taille est incorrecte (valeur numérique attendue)"));
                return false;
            }
        }

        return true;
    }

    /**
     * Affectation des parametres de style des points
     */
    private void appliquerConfigPoints()
    {
        // Callers run isDataValide first, so the size text parses; without that check, new Integer
        // below would throw. The style is taken directly from the combo selection.
        m_calque.setStylePoints((String) i_lstStyle.getSelectedItem());

        TColor coul = TColorList.getColorSelected(i_lstCouleur);
        // The "none" colour entry sets a null colour on the layer; any other entry is stored as it
        // is.
        if (coul.equals(TColorList.getColor(TColor.COLOR_NONE)))
            m_calque.setColor((TColor) null);
        else
            m_calque.setColor(coul);

        String taille = i_tfTaille.getText();

        if (taille != null)
            taille = taille.trim();
        // A blank size sets TAILLE to null; otherwise the trimmed text is stored as an Integer.
        if (taille == null || taille.length() < 1)
            taille = null;
        if (taille == null)
            m_calque.setStyleParam("TAILLE", (Integer) null);
        else
            m_calque.setStyleParam("TAILLE", new Integer(taille));

    }

    /**
     * Affecter la valeur du parametre si le radio est selectionne
     * 
     * @param i_rd
     *            bouton radio
     * @param param
     *            nom du parametre de style
     * @param val
     *            valeur a enregistrer
     */
    private void setValRadio(JRadioButton i_rd, String param, int val)
    {
        // Only the selected radio writes its value; the button being deselected also fires a
        // change event, and it is ignored here.
        if (i_rd.isSelected())
        {
            m_calque.setStyleParam(param, Integer.valueOf(val));
        }
    }

    @Override
    public boolean isSaisieOK()
    {
        // Only a valid OK sets m_isValide to true, and nothing resets it; Cancel and Apply leave
        // it unchanged.
        this.mLog.trace(Log.DEBUG, "isSaisieOK", "Saisie du calque " + m_calque.getLibelleInfo() + " status=" + m_isValide);
        return m_isValide;
    }

    /**
     * Sans utilité pour cette fenêtre : retourne null
     */
    @Override
    public Pt_Graph getPoint()
    {
        return null;
    }

    /**
     * Objet calque construit
     * 
     * @return l'objet calque
     */
    @Override
    public Obj_Calque getCalque()
    {
        // Returns the layer passed to init, with the changes applied directly to it.
        return m_calque;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        this.mLog.trace(Log.DEBUG, "actionPerformed",
                "Evénement " + evt.getWhen() + " sur objet " + evt.getSource());

        if (evt.getSource().equals(i_btAide))
        {
            afficheAide();
        }
        else if (evt.getSource().equals(i_btCancel))
        {
            setVisible(false);
        }
        else if (evt.getSource().equals(i_btOK))
        {
            // With valid input, the dialog is hidden, then the settings are applied, then the
            // entry is marked valid; with invalid input, the dialog stays open after the
            // validation message.
            if (isDataValide())
            {
                setVisible(false);
                appliquerConfigPoints();
                m_isValide = true;
            }
        }
        else if (evt.getSource().equals(i_btAppliquer))
        {
            // Apply writes the same settings and redraws the preview, but it neither closes the
            // window nor marks the entry valid.
            if (isDataValide())
            {
                appliquerConfigPoints();
                raffraichirCarte();
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent evt)
    {
        // Each radio maps to an INFOCODE value (Aucun 0, Code 1, Nom 2, Z 3), which is written to
        // the layer at once.
        if (evt.getSource().equals(i_rdTxtAucun))
        {
            setValRadio(i_rdTxtAucun, "INFOCODE", 0);
        }
        else if (evt.getSource().equals(i_rdTxtCode))
        {
            setValRadio(i_rdTxtCode, "INFOCODE", 1);
        }
        else if (evt.getSource().equals(i_rdTxtNom))
        {
            setValRadio(i_rdTxtNom, "INFOCODE", 2);
        }
        else if (evt.getSource().equals(i_rdTxtZ))
        {
            setValRadio(i_rdTxtZ, "INFOCODE", 3);
        }

    }

}
