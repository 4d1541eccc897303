package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Gestion des refuges
 * 
 * 
 */
public class Refuge extends Pt_Graph {
	private static Log mLog = new Log("Refuge");

	/**
	 * Constructeur
	 */
	public Refuge() {
		// Déclare le nom du symbole
		m_nomSymbole = "REFUGE";
	}

	/**
	 * Dessin du point.
	 * 
	 * @param x1
	 *            coordonnée x
	 * @param y1
	 *            coordonnée y
	 * @param image
	 *            image à dessiner (PC ou objet imprimable)
	 */
	@Override
	protected void dessinePoint(int x1, int y1, Timage image) {
		int w, h;
		boolean plein;

		w = m_stylePt.getResizedVal("TAILLE");
		plein = m_stylePt.getPropertieBoolean("PLEIN");
		h = m_stylePt.getResizedVal("EPAISSEUR");

		w = w / 2;
		// Eave overhang, never below 1, so the roof always sticks out. For example, TAILLE 16
		// gives w 8, toit 3 and the apex at y1 - 19.
		int toit = w / 4 + 1;
		// Thickness 1 or a filled symbol is drawn as one plain outline. h is then reused as the
		// body half height, equal to w.
		if ((h == 1) || plein) {
			h = w;
			image.dessinePolygone(new int[] { x1 - w, x1 + w, x1 + w, x1 + w + toit, x1,
					x1 - w - toit, x1 - w, x1 - w }, new int[] { y1 + h, y1 + h,
					y1 - h, y1 - h, y1 - 2 * h - toit, y1 - h, y1 - h, y1 + h },
					mColor, plein);
			if (plein) {
				image.dessinePixelComplementaire(x1, y1, mColor);
			} else {
				image.dessinePixel(x1, y1, mColor);
			}
		} else {
			int h2 = h / 2;
			int c = (int) (h * Math.sqrt(2));
			// h2 widens the outline outward and h3 inward, so h2 + h3 = h - 1 pixels.
			int h3 = h - h2 - 1;
			// le remplissage dépend de l'épaisseur
			boolean remplir = h > 2;
			// This must stay after h2, c, h3 and remplir, which need the thickness before h is
			// overwritten.
			h = w;
			// Outer contour then inner contour in one polygon, forming a ring.
			image.dessinePolygone(new int[] { x1 - w - h2, x1 + w + h2, x1 + w + h2,
					x1 + w + h2 + toit, x1, x1 - w - h2 - toit, x1 - w - h2, x1 - w - h2,
					x1 - w + h3, x1 + w - h3, x1 + w - h3, x1, x1 - w + h3, x1 - w + h3,
					x1 - w - h2 }, new int[] { y1 + h + h2, y1 + h + h2, y1 - h + h2, y1 - h + h2,
					y1 - 2 * h - toit, y1 - h + h2, y1 - h + h2, y1 + h + h2, y1 + h - h3,
					y1 + h - h3, y1 - h - h2 + c / 2, y1 - 2 * h + h2 * c / 2 - toit,
					y1 - h - h2 + c / 2, y1 + h - h3, y1 + h + h2 }, mColor, remplir);
			image.dessinePixel(x1, y1, mColor);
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

		mLog.trace(Log.INFO, "test()", "Test du module Parking OK");
		return status;
	}
}
