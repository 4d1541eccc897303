package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Gestion des parkings
 * 
 * 
 */
public class Parking extends Pt_Graph {
	private static Log mLog = new Log("Parking");

	/**
	 * Constructeur
	 */
	public Parking() {
		// Déclare le nom du symbole
		m_nomSymbole = "PARKING";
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
		int x, y, l, ht, w, h, b, a, pente;
		boolean plein;
		int epaisseur;

		h = m_stylePt.getResizedVal("TAILLE");
		plein = m_stylePt.getPropertieBoolean("PLEIN");
		epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		// Margin between the symbol and its frame, growing with size and line width. For example,
		// TAILLE 8 and EPAISSEUR 2 give 3 + 2 = 5.
		int taille = epaisseur * 3 / 2 + h / 4;
		w = h;

		x = x1 - taille;
		y = y1 - h - taille;
		l = w + taille + epaisseur + w / 4;
		ht = (h + taille) * 2;
		a = h;
		b = w;
		// The white fill must be drawn before the outline and the letter, or it would cover them.
		if (plein) {
			// rectangle intérieur
			image.dessineRectangle(x, y, l, ht, TColorList.getColor("Blanc"), plein);
		}
		// rectangle extérieur
		image.dessineRectangle(x, y, l, ht, mColor, false);

		int ep = epaisseur / 2;
		// P
		image.dessineRectangle(x1 - ep, y1 - ep - h,
				epaisseur, epaisseur + h * 2, mColor, true);
		pente = -90;
		// Each pass widens the bowl of the P by one pixel and insets the frame by one pixel, so
		// both end up epaisseur pixels thick.
		for (int i = 0; i < epaisseur; i++) {
			int angle = 184;
			image.dessineArcElipse(x1, y1 - h / 2 - ep, b * 2 - ep + i,
					a - ep + i, pente, angle, mColor, false);
			image.dessineRectangle(x1 - taille + i - ep, y1 - h - taille + i - ep,
					w + taille + 2 * epaisseur - 2 * i + w / 4, (h + taille - i) * 2
							+ epaisseur, mColor, false);
		}

		image.dessinePixelComplementaire(x1, y1, mColor);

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
