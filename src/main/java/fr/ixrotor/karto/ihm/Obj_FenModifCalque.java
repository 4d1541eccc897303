package fr.ixrotor.karto.ihm;

import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.carte.CarteImagette;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.style.Style;

import javax.swing.JDialog;

/** Classe générique de fenetre modale de modification d'un calque,
 * par laquelle on peut obtenir tous les paramètres saisis.
 */

public abstract class Obj_FenModifCalque extends JDialog {
	private static final long serialVersionUID = 1L;
	
	public  Obj_FenModifCalque(String titre) {
		super();
		setTitle(titre);
		// Making it visible blocks the caller until it closes; the getters are read afterwards.
		setModal(true);
	}
	
	/* Initialise la fenetre de saisie à partir d'un calque et d'une carte.
	 */
	public abstract boolean init(Obj_Calque calqueExist, CarteImagette carte) ;

	public abstract boolean isSaisieOK() ;

	public abstract Pt_Graph getPoint() ;

	public abstract Obj_Calque getCalque() ; // Donne le calque

	/**
	 * By default there is no style, so callers must accept null.
	 */
	public Style getStyle(){return null;}
	public void setStyle(Style tm){} // Par défaut, ne fait rien
}
