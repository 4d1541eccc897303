package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.tools.Log;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * <p>
 * Titre : karto
 * </p>
 * <p>
 * Description : dessin d'un libellé
 * </p>
 */

public class LibelleGraph extends Obj_ImageGraph {

	//Attributes
	String m_libelle;
	Font m_font;
	TColor m_color;
	TColor m_coulFond=null;
	int m_x;
	int m_y;
	boolean m_vertical = false;

	/**
	 * Journal de la classe
	 */
	private static Log mLog = new Log("LibelleGraph");

	//Operations

	/**
	 * <p>
	 * Constructeur de l'objet
	 * </p>
	 * 
	 * @param libel
	 *            le libellé à dessiner
	 * @param font
	 *            la font à utiliser
	 * @param coul
	 *            la couleur
	 * @param x
	 *            position x où se trouve le coin bas de la lettre gauche du
	 *            libellé
	 */
	public LibelleGraph(String libel, Font font, TColor coul, int x, int y) {
		m_libelle = libel;
		m_font = font;
		m_color = coul;
		m_x = x;
		m_y = y;
		// The image is rendered once, here in the constructor. Changing the text, font, colours or
		// position afterwards shows nothing until dessineObj is called again.
		dessineObj(null);
	}
	/**
	 * <p>
	 * Constructeur de l'objet
	 * </p>
	 * 
	 * @param libel
	 *            le libellé à dessiner
	 * @param font
	 *            la font à utiliser
	 * @param coul
	 *            la couleur
	 * @param x
	 *            position x où se trouve le coin bas de la lettre gauche du
	 *            libellé
	 */
	public LibelleGraph(String libel, Font font, TColor coul, int x, int y, boolean vertical) {
		m_libelle = libel;
		m_font = font;
		m_color = coul;
		m_x = x;
		m_y = y;
		m_vertical = vertical;
		dessineObj(null);
	}
	/**
	 * <p>
	 * Constructeur de l'objet
	 * </p>
	 * 
	 * @param libel
	 *            le libellé à dessiner
	 * @param font
	 *            la font à utiliser
	 * @param coul
	 *            la couleur
	 * @param x
	 *            position x où se trouve le coin bas de la lettre gauche du
	 *            libellé
	 */
	public LibelleGraph(String libel, Font font, TColor coul, int x, int y, TColor coulFond, boolean vertical) {
		m_libelle = libel;
		m_font = font;
		m_color = coul;
		m_x = x;
		m_y = y;
		m_vertical = vertical;
		m_coulFond = coulFond;
		dessineObj(null);
	}

	//------------------------ Méthodes imposées

	/**
	 * <p>
	 * retourne le nom de l'objet graphique courant pour les erreurs
	 * </p>
	 * 
	 * @return le nom de l'objet
	 */
	protected String getNameObject() {
		return "Libellé " + m_libelle;
	}

	/**
	 * <p>
	 * Dessine l'objet en integralité, à destination de l'image qu'il possède
	 * comme attribut. Retour faux si problème, n'utilise pas l'ojet Rectangle
	 * qui est inutile.
	 * </p>
	 * 
	 * @param zone
	 *            le rectangle zone zone à compléter
	 * @return vrai si le dessin a pu être fait
	 */
	public boolean dessineObj(Rectangle zone) {
		// The default image is used only to measure the text; m_dessin is replaced by a new empty
		// image below.
		m_dessin = Timage.getImageDefaut();
		Rectangle2D rect_txt = m_dessin.getZoneTexte(m_x, m_y, m_libelle, m_font);
		mLog.trace(Log.DEBUG, "dessineObj", "Libelle " + m_libelle
				+ " posit " + m_x + "," + m_y + " taille rect=" + rect_txt);

		Rectangle rec = new Rectangle((int) rect_txt.getX(), (int) rect_txt.getY(),
				(int) rect_txt.getWidth(), (int) rect_txt.getHeight());
		if (m_vertical) {
			// For vertical text, width and height swap, and the box moves left by the text height
			// and up by the text width. For example, a box at (100,50) of size 40x12 becomes
			// (88,10) of size 12x40.
			rec = new Rectangle((int) (rect_txt.getX() - rect_txt.getHeight()),
					(int) (rect_txt.getY() - rect_txt.getWidth()), (int) rect_txt.getHeight(),
					(int) rect_txt.getWidth());
		}

		// ajoute une marge de 5 pixels de chaque côté
		rec.width += 10;
		rec.height += 10;
		rec.x -= 5;
		rec.y -= 5;
		// The zone is recorded before the image is created. setZoneDessin keeps a copy, so later
		// changes to rec do not move it.
		setZoneDessin(rec);

		m_dessin = new Timage();
		m_dessin.creeImageVide(rec.width, rec.height, null);
		if (m_vertical) {
			m_dessin.dessineTexteVertical(rec.width - 5, rec.height - 5,
					m_color, m_libelle, m_font, m_coulFond);
		} else {
			m_dessin.dessineTexte(5, rec.height - 5, m_color, m_libelle,
					m_font, m_coulFond);
		}

		return true;
	}

	/**
	 * These persistence methods are silent stubs: no file is read or written.
	 */
	public boolean litObjet(String param, String dossierRacine) {
		return false;
	}

	public String ecritObjet(String fichCarte, String nomFich) {
		return null;
	}

	public String exportObjet(String dossierExport, String nomFich) {
		return null;
	}

	public String sauveSiNouveau(String nomFichCarte, String nomFich) {
		return null;
	}

	public boolean projetePoint(Matrice mat) {
		return false;
	}

	/**
	 * The code is the displayed text itself, so two labels with the same text share the same code.
	 */
	public String getCode() {
		return m_libelle;
	}
	// end of operations
}
