package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Gestion des pylones
 * 
 * 
 */
public class Pylone extends Pt_Graph {
	private static Log mLog = new Log("Pylone");

	/**
	 * Constructeur
	 */
	public Pylone() {
		// Déclare le nom du symbole
		m_nomSymbole = "PYLONE";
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
		int h, r;
		boolean plein;

		h = m_stylePt.getResizedVal("TAILLE");
		plein = m_stylePt.getPropertieBoolean("PLEIN");

		int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		r = epaisseur;
		// Half the line width. The double-cross loop starts at 1, so it only runs for EPAISSEUR 4
		// or more. For example, 4 gives offsets -1, 0 and +1, making the cross three pixels wide.
		int ht = epaisseur / 2;

		mLog.trace(Log.DEBUG, "dessinePoint", " style="+m_stylePt.getName()+" taille="+h+" plein="+plein+" pere="
				+ m_stylePt.getNomPere());

		// A square of side 2(h + r) also covers the corner circles, which are centred h from the
		// anchor with radius r.
		if (plein) {
			// rectangle intérieur
			image.dessineRectangle(x1 - h - r, y1 - h - r, (h + r) * 2, (h + r) * 2, TColorList
					.getColor("Blanc"), plein);
		}

		// croix
		image.dessineTrait(x1 - h, y1 - h, x1 + h, y1 + h, mColor);
		image.dessineTrait(x1 - h, y1 + h, x1 + h, y1 - h, mColor);
		for (int i = 1; i < ht; i++) {
			// double croix
			image.dessineTrait(x1 - h - i, y1 - h, x1 + h - i, y1 + h, mColor);
			image.dessineTrait(x1 - h + i, y1 - h, x1 + h + i, y1 + h, mColor);
			image.dessineTrait(x1 - h - i, y1 + h, x1 + h - i, y1 - h, mColor);
			image.dessineTrait(x1 - h + i, y1 + h, x1 + h + i, y1 - h, mColor);
		}

		// cercles du pylone
		image.dessineCercle(x1, y1, r, mColor, true);
		image.dessineCercle(x1 - h, y1 - h, r, mColor, true);
		image.dessineCercle(x1 - h, y1 + h, r, mColor, true);
		image.dessineCercle(x1 + h, y1 - h, r, mColor, true);
		image.dessineCercle(x1 + h, y1 + h, r, mColor, true);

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
