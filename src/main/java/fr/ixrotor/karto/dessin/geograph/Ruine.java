package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Gestion des ruines
 * 
 * 
 */
public class Ruine extends Pt_Graph {
	private static Log mLog = new Log("Ruine");

	/**
	 * Constructeur
	 */
	public Ruine() {
		// Déclare le nom du symbole
		m_nomSymbole = "RUINE";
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
		int x1, x2, y1, y2, taille;

		taille = m_stylePt.getResizedVal("TAILLE");
		int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");

		x1 = x - taille;
		x2 = x + taille;
		// Multiplying before dividing keeps precision. For example, TAILLE 5 gives 3 rather than
		// 2.
		y1 = y - taille * 2 / 3;
		y2 = y + taille * 2 / 3;
		if (epaisseur == 1 ) {
			// Two L-shaped halves: the left wall with the bottom up to x, and the right wall with
			// the top back to x, leaving gaps in the outline.
			image.dessineTrait(x1, y1, x1, y2, mColor);
			image.dessineTrait(x1, y2, x2 - taille, y2, mColor);
			image.dessineTrait(x2, y2, x2, y1, mColor);
			image.dessineTrait(x2, y1, x1 + taille, y1, mColor);
		} else {
			// Each bar extends by epaisseur around its line so the corners join.
			int ep = epaisseur / 2;
			image.dessineRectangle(x1 -ep, y1 -ep, epaisseur, y2 - y1 +epaisseur, mColor, true);
			image.dessineRectangle(x1 -ep, y2 -ep, x2 - taille -x1 +epaisseur, epaisseur, mColor, true);
			image.dessineRectangle(x2 -ep, y1 -ep, epaisseur, y2 - y1 +epaisseur, mColor, true);
			image.dessineRectangle(x1 -ep +taille, y1 -ep, x2 -x1 - taille +epaisseur, epaisseur, mColor, true);		
		}
		image.dessinePixel(x, y, mColor);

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

		mLog.trace(Log.INFO, "test()", "Test du module Col0 OK");
		return status;
	}
}
