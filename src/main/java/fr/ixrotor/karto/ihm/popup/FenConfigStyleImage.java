package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.calques.CalquePlan;
import fr.ixrotor.karto.calques.Obj_Calque;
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
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FenConfigStyleImage extends Obj_FenModifCalque implements ActionListener, WindowListener {

	private static final long serialVersionUID = 1L;

	private Log mLog = new Log("FenConfigStylImagee");
	
	// style image en cours de travail
	Style m_style;
	
	// calque concerné par le style
	CalquePlan m_calque;
	
	// apperçu de la carte
	PanelImage i_carte = new PanelImage();
	CarteBase m_carte;
	
    JComboBox<String> i_lstCoulSelect = TColorList.getDropListColor(false);
    JComboBox<String> i_lstCoul = TColorList.getDropListColor(true);
    JTextField i_tfEpaisseur = new JTextField("", 5);
    
    JButton i_btOK = new JButton(Lang.getMsg("Valider"));
    JButton i_btCancel = new JButton(Lang.getMsg("Annuler"));
    JButton i_btAide = new JButton(Lang.getMsg("Aide"));

	boolean m_askSaved = true;
	
    // Status de la saisie, validée ou non par l'utilisateur
    boolean m_isValide = false;    
    // Bouton de mise à jour de l'apperçu du style
    JButton i_btAppliquer = new JButton(Lang.getMsg("Appliquer"));
    
	public FenConfigStyleImage(String title) {
		super(title);
		mLog.trace(Log.DEBUG,"FenConfigStyleImagee", "travail sur style Image ");
	}
    /**
     * Créer l'ihm
     */
	private void creerIhm() {
		
		mLog.trace(Log.DEBUG,"creerIhm", "Création de l'ihm");
        // panneau général de la fenetre
        JPanel pan = new JPanel(new BorderLayout());
              
        //===============================================================
        // L'apperçu cartographique
        //===============================================================
        if (m_carte!=null) {
        	pan.add("Center", getIHMCarte());
        	m_carte.projeteObjets();
        }
        
        //===============================================================
        // La gestion des informations du style au format texte
        //===============================================================
        pan.add("East", getIHMInfoStyle());
        
        //===============================================================
        // Les boutons Ok, cancel, aide
        //===============================================================

        JPanel panBt = new JPanel();
        
        panBt.add(i_btOK);
        // All buttons share this class as listener; actionPerformed tells them apart by event
        // source.
        i_btOK.addActionListener(this);
        panBt.add(i_btCancel);
        i_btCancel.addActionListener(this);
        panBt.add(i_btAide);
        i_btAide.addActionListener(this);
        
        pan.add("South", panBt);
        
        // construction de la fenetre
        this.setLayout(new BorderLayout());
        this.add(pan);
        this.pack();
	}
	
	
    /**
     * Créer la partie de gestion des informations du style
     * 
     * @return le panneau créé
     */
    private Component getIHMInfoStyle() {
        JPanel pan = new JPanel(new GridBagLayout());
        // Incremented after each call, giving rows 0, 1 and 2 in the order the lines are added.
        int index = 0;
        // épaisseur du tracé
        ajouteLigne( pan, index++, 
        		new JLabel(Lang.getMsg("Epaisseur du tracé")+": "), i_tfEpaisseur);
        
        // Couleur du trait
        ajouteLigne( pan, index++, 
        		new JLabel(Lang.getMsg("Couleur du tracé")+": "), i_lstCoul);
        
        // Couleur pour le style de selection
        ajouteLigne( pan, index++, 
        		new JLabel(Lang.getMsg("Couleur si sélectionné")+": "), i_lstCoulSelect);
        
        return pan;
    }
    
    private void ajouteLigne(JPanel pan, int ligne, JComponent elem1, JComponent elem2) {
        elem1.setForeground(Color.black);
        // Column 0 holds the label, right-aligned with weightx 0. Column 1 holds the field with
        // weightx 1, so extra width goes to it and it stays left-aligned.
        pan.add(elem1, new GridBagConstraints(0,
                ligne,
                1,1,0,0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),0,0));
        
        elem2.setForeground(Color.black);
        pan.add(elem2, new GridBagConstraints(1,
                ligne,
                1,1,1,0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),0,0));    	
    }
    /**
     * Vérifier que les données saisies sont valides
     * @return true si les données saisies sont valides
     */
    private boolean isDataValide() {
    	// l'épaisseur
    	String val = i_tfEpaisseur.getText();
    	// An empty field is reported separately from non-numeric text.
    	if (val==null || val.length()==0) {
    		mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de l'épaisseur du tracé vide"));
    		Tools.afficheInformationMessage(2, Lang.getMsg("La valeur de l'épaisseur du tracé est vide"));
    		return false;
    	}
    	try {
    		// Accepted thickness is 0 to 300 inclusive. For example, "300" passes, "301" and "-1"
    		// are refused. "abc", " 5" and values beyond int range throw NumberFormatException and
    		// land in the catch.
    		int vali = Integer.parseInt(val);
    		if (vali<0) {
        		mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de l'épaisseur du tracé négative")+" (val="+val+")");
        		Tools.afficheInformationMessage(2, Lang.getMsg("La valeur de l'épaisseur du tracé est incorrecte (valeur négative)"));
        		return false;
    		}
    		if (vali>300) {
        		mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de l'épaisseur du tracé trop grande")+" (val="+val+")");
        		Tools.afficheInformationMessage(2, Lang.getMsg("La valeur de l'épaisseur du tracé est incorrecte (valeur trop grande)"));
        		return false;
    		}
    	}
    	catch(Exception e) {
    		mLog.trace(Log.WARNING, "isDataValide", Lang.getMsg("Valeur de l'épaisseur du tracé invalide")+" (val="+val+")");
    		Tools.afficheInformationMessage(2, Lang.getMsg("La valeur de l'épaisseur du tracé est incorrecte (valeur numérique attendue)"));
    		return false;
    	}
		mLog.trace(Log.DEBUG, "isDataValide", "les données saisies sont OK");
    	return true;
    }
	
	/**
     * Récupérer les informations saisies et les ranger dans l'objet style créé à la réception de l'ouverture de la fenetre
	 */
    private void enregistrerModifStyle() {
        // Couleur du trait
        m_style.setPropertie("COULEUR_PT", TColorList.getColorSelected(i_lstCoul));
        
        // Couleur du trait de sélection
        m_style.setPropertie("COULEUR_SELECT", TColorList.getColorSelected(i_lstCoulSelect));

        // épaisseur du trait
        m_style.setPropertie("EPAISSEUR", Integer.valueOf(Integer.parseInt(i_tfEpaisseur.getText())));
    }

    /**
     * Vérifier si les informations saisies diffèrent du style
     * @return true si au moins une information a été modifiée
     */
    private boolean isModified() {
    	// Couleur du trait
    	
        if (!m_style.getPropertieColor("COULEUR_PT").equals(TColorList.getColorSelected(i_lstCoul))) return true;
        
        // Couleur du trait de sélection
        if (!m_style.getPropertieColor("COULEUR_SELECT").equals(TColorList.getColorSelected(i_lstCoulSelect))) return true;

        // épaisseur du trait
        if (m_style.getPropertieInt("EPAISSEUR")!=Integer.parseInt(i_tfEpaisseur.getText()) ) return true;
    	
    	return false;
    }
	
    /**
     * Créer l'apperçu cartographique avec les styles choisis.
     */
    private Component getIHMCarte() {
    	
    	JPanel pan = new JPanel();
    	pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));

        pan.add(i_carte, "Center");
        // The listener is only registered when the preview exists, so Apply has an effect only
        // with a map.
        i_btAppliquer.addActionListener(this);
        pan.add(i_btAppliquer, "Center");
        // ce panneau pour placer la carte en haut
        JPanel pan2 = new JPanel(new BorderLayout());
        pan2.add("North", pan);
        pan2.add("Center", new JLabel(" "));
    	return pan2;
    }
	
	/**
     * Recalculer l'apperçu de la carte avec les nouvelles informations saisies
     */
    private void raffraichirCarte() {
		// The map is recomputed first, then its image is pushed to the preview panel. In the
		// reverse order the panel would show the previous drawing.
		m_carte.raffraichirCarteTout();
        i_carte.majImageCarte(m_carte);
    }

    /**
     * Mettre à jour le graphique
     */
    private void miseAJourGraphique() {
        // Applique la mise à jour
        if (isDataValide()) {
			// The values are written into m_style itself, the same object getStyle returns. Cancel
			// does not undo what Apply has stored.
			enregistrerModifStyle();
            // Applique la mise à jour à l'apperçu
            raffraichirCarte();
        }
    }
    /**
     * Information sur l'état de la saisie
     * @return d'information sur l'état de la saisie
     */
    @Override
    public boolean isSaisieOK() {
		// m_isValide becomes true only after valid input is stored, either by OK or on window
		// close.
		mLog.trace(Log.DEBUG, "isSaisieOK", "Saisie du style image, status="+m_isValide);
        return m_isValide;
    }
    /**
     * Récupérer le style image modifié
     * @return objet style non encore validé
     */
	@Override
	public Style getStyle() {
		return m_style;
	}
    /**
     * Positionner le style à modifier
     */
	@Override
	public void setStyle(Style style) {
		m_style = style;	
	}
    /**
     * Lancer la création
     */
    @Override
    public boolean init(Obj_Calque calque, CarteImagette carte) {
        // Only a CalquePlan layer is accepted here; any other Obj_Calque subtype makes this cast
        // throw ClassCastException.
        m_calque = (CalquePlan)calque;
        m_carte = carte;
        // init needs setStyle to have been called first, and the style must hold COULEUR_PT,
        // COULEUR_SELECT and EPAISSEUR. The fields are filled from them before the window is
        // built.
        m_style.getPropertieColor("COULEUR_PT").selectColorList(i_lstCoul);
        m_style.getPropertieColor("COULEUR_SELECT").selectColorList(i_lstCoulSelect);
        i_tfEpaisseur.setText(""+m_style.getPropertieInt("EPAISSEUR"));
		// Without a map there is no preview. creerIhm then leaves out the map panel and the Apply
		// button, so raffraichirCarte is never reached with a null map.
		if (m_carte!=null) raffraichirCarte();
        creerIhm(); 
        setLocationRelativeTo(null);
        Tools.setIconsKarto(this);	
        // init adds the panels and this listener each time it runs, so it is meant to run once per
        // window.
        addWindowListener(this); // pour gérer la croix de fermeture
		mLog.trace(Log.DEBUG,"init", "Fin Création de l'ihm ");
        setVisible(true);
        return true;
    }

    @Override
    public Pt_Graph getPoint() {
        // This editor works on a style, not a point, so it returns no point.
        return null;
    }
    @Override
    public Obj_Calque getCalque() {
        return m_calque;
    }

	@Override
	public void windowActivated(WindowEvent e) {
	}
	@Override
	public void windowClosed(WindowEvent e) {
	}
	@Override
	public void windowClosing(WindowEvent e) {
		if (m_askSaved) {
            if (Tools.poseQuestion(0, Lang.getMsg("Attention!"), Lang.getMsg("Voulez-vous abandonner toute votre saisie ? toutes les modifications seront perdues."))) {
                setVisible(false);
            }
            else if (isDataValide()) {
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
    	
        if (evt.getSource().equals(i_btAppliquer)) {
            miseAJourGraphique();
        }
        else if (evt.getSource().equals(i_btCancel)) {
            // isModified parses the thickness text, so it must only run after isDataValide
            // succeeds. The && skips it otherwise. Invalid input closes the window without asking.
            if (isDataValide() && isModified() ){
            	if (Tools.poseQuestion(0, Lang.getMsg("Attention!"), Lang.getMsg("Voulez-vous abandonner toute votre saisie ? toutes les modifications seront perdues."))) {
            		// Clears the flag that windowClosing checks before asking its own question.
            		m_askSaved = false;
                	setVisible(false);
            	}
        	}
            else {
        		setVisible(false);
        	}
        }
        else if (evt.getSource().equals(i_btOK)) {
        	if (isDataValide()) {
        		enregistrerModifStyle();
            	m_askSaved = true;
    			enregistrerModifStyle();
    			setVisible(false);
				m_isValide = true;
				mLog.trace(Log.DEBUG, "actionPerformed OK", "validation de saisie des styles");
            }
        }
        else if (evt.getSource().equals(i_btAide)) {
            // Modality is dropped first, since a modal dialog blocks input to other windows such
            // as the help window.
            this.setModal(false);
            new FenHtmlPanel(Lang.getMsg("Aide pour les styles de points"), Lang.getFichierTraduit("help/help.html"), "#FenetreStyles");
        }
    }
    
}
