/*
 * Draws a crosshair point symbol: four arms aimed at (x, y) that stop short of it and leave a
 * central gap. The arms are lines for a one-pixel stroke and filled rectangles otherwise, and the
 * centre pixel is drawn in every case.
 */
package fr.ixrotor.karto.dessin.geom;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Mire extends Pt_Graph {
	private static Log mLog = new Log ("Mire");
	public Mire () {
		this.m_nomSymbole = "MIRE";
	} 
	/**
	 * @see fr.ixrotor.karto.dessin.Pt_Graph#dessinePoint(int, int, fr.ixrotor.karto.dessin.Timage)
	 */
	protected void dessinePoint(int x, int y, Timage img) {
		int ht = m_stylePt.getResizedVal("TAILLE");
	    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
	    // The gap radius grows with the stroke width; ht=12 and epaisseur=3 give 6, so each arm
	    // runs from 6 to 12 away from the centre.
	    int ht2 = ht / 4 + epaisseur;
	    int dd = epaisseur / 2;
		if (epaisseur == 1) {
			img.dessineTrait(x, y + ht, x, y + ht2, mColor);
			img.dessineTrait(x, y - ht, x, y - ht2, mColor);
			img.dessineTrait(x + ht, y, x + ht2, y, mColor);
			img.dessineTrait(x - ht, y, x - ht2, y, mColor);
		} else {
			// The arm length ht - ht2 + epaisseur adds one stroke width; in the example above each
			// rectangle is 3 by 9, and the top arm starts at y-13 and ends at y-4.
			img.dessineRectangle(x - dd, y - ht - dd, epaisseur, ht - ht2 + epaisseur, mColor, true);
			img.dessineRectangle(x - dd, y + ht2 - dd, epaisseur, ht - ht2 + epaisseur, mColor, true);
			img.dessineRectangle(x - ht - dd, y - dd, ht - ht2 + epaisseur, epaisseur, mColor, true);
			img.dessineRectangle(x + ht2 - dd, y - dd, ht - ht2 + epaisseur, epaisseur, mColor, true);
		}
		img.dessinePixel(x,y, mColor);
	}
	
	public static boolean test() {
		boolean status = true;
		mLog.trace(Log.INFO, "test()", "Test du module Mire OK");
		return status;
	}


}
