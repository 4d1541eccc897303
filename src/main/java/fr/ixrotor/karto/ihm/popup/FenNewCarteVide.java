/*
 * Dialog that collects the X and Y bounds and the pixel size of a blank map. When it is modal, the
 * constructor blocks until one of the two buttons hides it. Losing focus on any of the five input
 * fields recomputes the read-only image-size and estimated-weight fields. Valider hides the dialog
 * and sets m_saisieOK only when testSaisieOK passes, while Annuler hides it with m_saisieOK false.
 * Callers then read isSaisieOK and the getters, which parse the field texts again on each call.
 */
package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** 
 * Fenetre pour composer une carte vide
 */
public class FenNewCarteVide extends JDialog implements ActionListener,FocusListener {

    private Log mLog = new Log("FenNewCarteVide");
    
    /**
     * Input fields for the sector bounds, parsed as doubles by the getters; initPanel registers
     * this dialog as focus listener on each of them.
     */
    JTextField i_tfXmin =new JTextField("",10); 
    JTextField i_tfXmax =new JTextField("",10); 
    JTextField i_tfYmin =new JTextField("",10); 
    JTextField i_tfYmax =new JTextField("",10); 
    JTextField i_tfEchelle =new JTextField("",10); 
    /**
     * Output-only fields written by maxInfosTaille; initPanel disables both so the user cannot
     * type into them.
     */
    JTextField i_tfTaille  =new JTextField("",15); 
    JTextField i_tfPoids =new JTextField("",10); 

    JButton i_btAnnuler = new JButton(Lang.getMsg("Annuler"));
    JButton i_btValider = new JButton(Lang.getMsg("Valider"));

    /**
     * Becomes true only when Valider passes testSaisieOK; Annuler resets it to false.
     */
    boolean m_saisieOK=false;
    
    private static final long serialVersionUID = 1L;

    /** Constructeur
     */
    public FenNewCarteVide(Frame owner,String titre,boolean modal) {
        super(owner, titre, modal);
        initPanel();
        mLog.trace(Log.DEBUG,"FenNewCarteVide","fenetre créée");
        
        // pack sizes the dialog from the panel built in initPanel, and centering on screen needs
        // that size; for a modal dialog, setVisible(true) blocks here until a button hides it.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /** Initialiser le panel de saisie des paramètres
     */
    private void initPanel() {
        // One column with one row per added panel: title, X range with image size, Y range with
        // estimated weight, pixel size, then the buttons.
        JPanel pan = new JPanel(new GridLayout(0,1));
        JPanel ligne0=new JPanel();
        ligne0.add(new JLabel(Lang.getMsg("Carte couvrant le secteur de")+": "));
        pan.add(ligne0);
        
        JPanel ligne = new JPanel();
        ligne.add(new JLabel("X ="));
        ligne.add(i_tfXmin);
        i_tfXmin.addFocusListener(this);
        ligne.add(new JLabel(Lang.getMsg(" à ")));
        ligne.add(i_tfXmax);
        i_tfXmax.addFocusListener(this);
        // Ymax gets its listener here although the field is placed on the Y row below; together
        // the five inputs all trigger maxInfosTaille on focus loss.
        i_tfYmax.addFocusListener(this);
        

        ligne.add(new JLabel(Lang.getMsg("Dimensions de l'image produite")+": "));
        ligne.add(i_tfTaille);
        i_tfTaille.setEnabled(false);
        pan.add(ligne);
        
        i_tfEchelle.addFocusListener(this);
        
        i_btAnnuler.addActionListener(this);
        
        ligne = new JPanel();
        ligne.add(new JLabel("Y ="));
        ligne.add(i_tfYmin);
        i_tfYmin.addFocusListener(this);
        ligne.add(new JLabel(Lang.getMsg(" à ")));
        ligne.add(i_tfYmax);
        
        ligne.add(new JLabel(Lang.getMsg("Poids estimée de l'image")+": "));
        ligne.add(i_tfPoids);
        pan.add(ligne);
        
        ligne = new JPanel();
        ligne.add(new JLabel(Lang.getMsg("Taille d'un pixel sur la carte")+": "));
        ligne.add(i_tfEchelle);
        i_tfPoids.setEnabled(false); 
        pan.add(ligne);

        ligne = new JPanel();
        ligne.add(i_btAnnuler);
        i_btValider.addActionListener(this);
        ligne.add(i_btValider);
        pan.add(ligne);
        add(pan);
        
        Tools.setIconsKarto(this);
    }

    /** tester la saisie
     * @return true si ok
     */
    private boolean testSaisieOK(){
        
        // Checks stop at the first failure and show only its message, in this order: each field
        // parses, then min below max on both axes, then the pixel size.
        if (!isValueOK(i_tfXmin.getText())) {
            Tools.afficheInformationMessage(2,Lang.getMsg("Valeur de X minimum incorrecte"));
            return false;
        }
        if (!isValueOK(i_tfXmax.getText())) {
            Tools.afficheInformationMessage(2,Lang.getMsg("Valeur de X maximum incorrecte"));
            return false;
        }
        if (!isValueOK(i_tfYmin.getText())) {
            Tools.afficheInformationMessage(2,Lang.getMsg("Valeur de Y minimum incorrecte"));
            return false;
        }
        if (!isValueOK(i_tfYmax.getText())) {
            Tools.afficheInformationMessage(2,Lang.getMsg("Valeur de Y maximum incorrecte"));
            return false;
        }
        if (!isValueOK(i_tfEchelle.getText())) {
            Tools.afficheInformationMessage(2,Lang.getMsg("Valeur de l'échelle d'un pixel incorrecte"));
            return false;
        }
        if (getXMin()>= getXMax()) {
            Tools.afficheInformationMessage(2,Lang.getMsg("Valeur de X min et X max incorrectes : Xmin >= Xmax"));
            return false;
        }
        if (getYMin()>= getYMax()) {
            Tools.afficheInformationMessage(2,Lang.getMsg("Valeur de Y min et Y max incorrectes : Ymin >= Ymax"));
            return false;
        }
        // Pixel size must be positive and at most a hundredth of each span, so each side of the
        // image gets at least 100 pixels; e.g. X from 0 to 1000 with pixel size 10 gives 1000, not
        // above 1000, so it passes, while 20 gives 2000 and is refused.
        if (getEchelle() <= 0.0 || getEchelle()*100.0 > getXMax()-getXMin() || getEchelle()*100.0 > getYMax()-getYMin()) {
            Tools.afficheInformationMessage(2,Lang.getMsg("Valeur de la taille du pixel trop grande pour la carte : l'image générée aura moins de 100 pixels"));
            return false;
        }
        
        
        return true;
    }



    /** retourner la valeur de la saisie sue X max
     * @return valeur ou -1 si inexistante
     */
    public double getXMax() {
        // Returns -1 when the text fails isValueOK or parseDouble throws; the other four getters
        // repeat this pattern for their own field.
        if (!isValueOK(i_tfXmax.getText()))
            return -1;
        try {
            return Double.parseDouble (i_tfXmax.getText());
        }
        catch (Exception e) {
            return -1;
        }
    }
    

    /** retourner la valeur de la saisie sue X min
     * @return valeur ou -1 si inexistante
     */
    public double getXMin() {
        if (!isValueOK(i_tfXmin.getText()))
            return -1;
        try {
            return Double.parseDouble (i_tfXmin.getText());
        }
        catch (Exception e) {
            return -1;
        }
    }
    

    /** retourner la valeur de la saisie sue Y max
     * @return valeur ou -1 si inexistante
     */
    public double getYMax() {
        if (!isValueOK(i_tfYmax.getText()))
            return -1;
        try {
            return Double.parseDouble (i_tfYmax.getText());
        }
        catch (Exception e) {
            return -1;
        }
    }
    

    /** retourner la valeur de la saisie sue Y min
     * @return valeur ou -1 si inexistante
     */
    public double getYMin() {
        if (!isValueOK(i_tfYmin.getText()))
            return -1;
        try {
            return Double.parseDouble (i_tfYmin.getText());
        }
        catch (Exception e) {
            return -1;
        }
    }
    

    /** retourner la valeur de la saisie sue échelle
     * @return valeur ou -1 si inexistante
     */
    public double getEchelle() {
        if (!isValueOK(i_tfEchelle.getText()))
            return -1;
        try {
            return Double.parseDouble (i_tfEchelle.getText());
        }
        catch (Exception e) {
            return -1;
        }
    }
    
    /** valeur correcte
     */
    private boolean isValueOK(String text) {
        
        // All field validation goes through this one call, so the getters, testSaisieOK and
        // maxInfosTaille share the same acceptance rule.
        return Tools.isValueDoubleOK(text, true);
        
        
    }

    /**
     * infos sur la taille de la carte
     */
    private void maxInfosTaille() {

        // Nothing is updated unless all five inputs are valid, so partial input leaves the
        // previously computed figures displayed.
        if (isValueOK(i_tfXmin.getText()) && isValueOK(i_tfXmax.getText()) && isValueOK(i_tfYmin.getText())&& isValueOK(i_tfYmax.getText())&& isValueOK(i_tfEchelle.getText())) {
            // Span divided by pixel size, truncated to a whole count; e.g. X from 0 to 1000 and Y
            // from 0 to 500 with pixel size 2 gives 500x250.
            long dx=(long)(Math.abs(getXMax()-getXMin())/getEchelle());
            long dy=(long)(Math.abs(getYMax()-getYMin())/getEchelle());
            
            i_tfTaille.setText(dx+"x"+dy+" "+Lang.getMsg("pixels"));
            
            // With the 500x250 example, 125000 points times 0.4 divided by one million gives 0.05
            // Mo.
            double val=dx*dy*0.4/1000000; // 0,4 octet par point
            
            i_tfPoids.setText(Tools.tronc3Decim(val)+" Mo"); 
        }
    } // fin de maxInfosTaille


    /** Y a -t'il eu une saisie OK
     * @return true si ok
     */
    public boolean isSaisieOK() {
        return m_saisieOK;
    }



    /**
     * Traite les actions sur bouton
     * @param evt : evenement
     */
    public void actionPerformed(ActionEvent evt) {
        // Cancel hides the dialog, which lets a blocked modal caller resume and read m_saisieOK as
        // false.
        if (evt.getSource().equals(i_btAnnuler)) {
            setVisible(false);
            m_saisieOK=false;
        }
        else if (evt.getSource().equals(i_btValider)) {
            // On a failed check the dialog stays open with the message shown, so the user can
            // correct the input and validate again.
            if (testSaisieOK()) {
                setVisible(false);
                m_saisieOK=true;
            }
        }
        else {
            // Any other source is only logged as a warning and changes no state.
            mLog.trace(Log.WARNING,"actionPerformed",Lang.getMsg("Action inconnue")+" "+evt.getSource().toString());
        }
    } // fin de actionPerformed

    /** Gain de focus
     */
    public void focusGained(FocusEvent arg0) {
        
    }
    /** Perte de focus
     */
    public void focusLost(FocusEvent arg0) {
        // Recomputing on every focus loss keeps the size figures current as the user moves between
        // fields.
        maxInfosTaille();
    }

} // fin de FenNewCarteVide
