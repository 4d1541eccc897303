package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Gestion des voitures
 * 
 * 
 */
public class Voiture extends Pt_Graph {
	private static Log mLog = new Log("Voiture");

	/**
	 * Constructeur
	 */
	public Voiture() {
		// Déclare le nom du symbole
		m_nomSymbole = "VOITURE";
	}

	/**
	 * Dessin du point.
	 * 
	 * @param x
	 *            coordonnée x
	 * @param y
	 *            coordonnée y
	 * @param image
	 *            image à dessiner (PC ou objet imprimable)
	 */
	@Override
	protected void dessinePoint(int x, int y, Timage image) {
		int h, taille;
		boolean plein;

		h = m_stylePt.getResizedVal("TAILLE");
		plein = m_stylePt.getPropertieBoolean("PLEIN");

		// TAILLE below 2 makes taille 0, collapsing the symbol onto the anchor.
		taille = h / 2;
		// The last point repeats the first to close the outline. The body spans x - 4t to x + 3t
		// and y - t to y + t. For example, TAILLE 8 gives x - 16 to x + 12.
		int tx[] = new int[] { x + 2 * taille, x + 3 * taille, x + 3 * taille, x + 2 * taille,
				x + taille, x - 2 * taille, x - 3 * taille, x - 4 * taille, x - 4 * taille,
				x - 2 * taille, x - taille, x + taille, x + 2 * taille };
		int ty[] = new int[] { y, y, y + taille, y + taille, y + taille, y + taille, y + taille,
				y + taille, y, y, y - taille, y - taille, y };

		// Wheels of radius t/2 are centred on the bottom edge and drawn before the body, which
		// lies over them.
		image.dessineCercle(x + 3 * taille / 2, y + taille, taille / 2, mColor, plein);
		image.dessineCercle(x - 5 * taille / 2, y + taille, taille / 2, mColor, plein);
		image.dessinePolygone(tx, ty, mColor, plein);

		if (plein) {
			image.dessinePixelComplementaire(x, y, mColor);
		} else {
			image.dessinePixel(x, y, mColor);
		}
	}

	/**
	 * Test unitaire du module.
	 * 
	 * @return true si réussi
	 * 
	 */
	public static boolean test() {
		boolean status = true;

		// TODO implémenter le test

		mLog.trace(Log.INFO, "test()", "Test du module Voiture OK");
		return status;
	}
}
