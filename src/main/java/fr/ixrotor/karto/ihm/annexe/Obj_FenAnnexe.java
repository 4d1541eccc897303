package fr.ixrotor.karto.ihm.annexe;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

/** Classe générique des fenêtres d'affichage des annexes d'un point (texte, page html, image).
 *  <br>Les fenêtres sont choisies par LstObjAnnexe suivant le type du fichier annexe.
 */
public abstract class Obj_FenAnnexe extends JFrame implements WindowListener {
	private static final long serialVersionUID = 1L;

	/** code de l'objet dont on affiche l'annexe */
	protected String m_code;

	/**Initialisation de la fenetre, elle n'est pas encore affichée
	 * @param titre titre de la fenetre
	 * @param code code associé à l'objet
	 * @param libelle libelle de l'objet
	 */
	public void init(String titre, String code, String libelle) {
		setTitle(titre);
		m_code = code;
		addWindowListener(this);
	}

	/**Affiche l'annexe
	 * @param annexe chemin du fichier ou texte à afficher
	 * @return true si ok
	 */
	public abstract boolean showAnnexe(String annexe);

	/** @return les types de fichiers (suffixes en majuscules) que la fenêtre sait afficher */
	public abstract String[] getTypesFichier();

	/** La fenêtre est libérée à sa fermeture */
	public void windowClosing(WindowEvent e) {
		dispose();
	}

	public void windowClosed(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
}
