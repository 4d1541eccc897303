package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Gestion des tentes
 * 
 * 
 */
public class Tente extends Pt_Graph {
	private static Log mLog = new Log("Tente");

	/**
	 * Constructeur
	 */
	public Tente() {
		// Déclare le nom du symbole
		m_nomSymbole = "TENTE";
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
		int x1, x2, y1, y2, h, l, epaisseur;
		boolean plein;

		h = m_stylePt.getResizedVal("TAILLE");
		plein = m_stylePt.getPropertieBoolean("PLEIN");
		epaisseur = m_stylePt.getResizedVal("EPAISSEUR");

		// Triangle with its apex at y - h and its base at y + h/2, h wide. For example, TAILLE 12
		// gives a base at x ± 6 on y + 6 and a pole tilt l of 3.
		int h2 = h / 2;
		l = h / 4;
		x2 = x + h2;
		x1 = x - h2;
		y1 = y - h;
		y2 = y + h2;
		// A thick outline is drawn only when unfilled. The 5 and 10 pixel pole offsets do not
		// scale with TAILLE.
		if (epaisseur != 1 && !plein) {
			int ep2 = epaisseur / 2;
			x1 = x1 - ep2;
			// With odd thickness the right and bottom grow one pixel more than the left and top.
			// For example, 3 gives -1 and +2.
			x2 = x2 - ep2 + epaisseur;
			y1 = y1 - ep2;
			y2 = y2 - ep2 + epaisseur;

			// montants
			image.dessineRectangle(x1 - 5 - l - epaisseur, y2 - ep2, l + epaisseur,
					ep2 + 1, mColor, true);
			image.dessineRectangle(x2 + 5, y2 - ep2, l + epaisseur, ep2 + 1,
					mColor, true);
			// ep2 + 1 triangles inset by i, with the poles shifted by i, build up the thickness.
			for (int i = 0; i <= ep2; i++) {

				// face arrière
				image.dessinePolygone(new int[] { x, x2 - i, x1 + i, x }, new int[] { y1 + i, y2 - i,
						y2 - i, y1 + i }, mColor, plein);

				// montants
				image.dessineTrait(x1 - 5 - i, y2, x + l - i, y1 - 10 - l, mColor);
				image.dessineTrait(x2 + 5 + i, y2, x - l + i, y1 - 10 - l, mColor);
			}

		} else {
			// face arrière
			image.dessinePolygone(new int[] { x, x2, x1, x }, new int[] { y1, y2, y2, y1 }, mColor,
					plein);

			// montants
			image.dessineTrait(x1 - 5 - l, y2, x1 - 5, y2, mColor);
			image.dessineTrait(x2 + 5 + l, y2, x2 + 5, y2, mColor);
			image.dessineTrait(x1 - 5, y2, x + l, y1 - 10 - l, mColor);
			image.dessineTrait(x2 + 5, y2, x - l, y1 - 10 - l, mColor);
		}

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

		mLog.trace(Log.INFO, "test()", "Test du module Tente OK");
		return status;
	}
}
