/*
 * Draws a horizontal rectangle point symbol centred on (x, y), 2*TAILLE wide and 2*(TAILLE/3)
 * high, as EPAISSEUR nested outlines or as one filled rectangle, depending on the PLEIN style
 * flag.
 */
package fr.ixrotor.karto.dessin.geom;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class RectangleH extends Pt_Graph {
	private static Log mLog = new Log ("RectangleH");
	public RectangleH () {
		this.m_nomSymbole = "RECTANGLEH";
	} 
	/**
	 * @see fr.ixrotor.karto.dessin.Pt_Graph#dessinePoint(int, int, fr.ixrotor.karto.dessin.Timage)
	 */
	protected void dessinePoint(int x, int y, Timage img) {
		int ht = m_stylePt.getResizedVal("TAILLE");
	    int lg = ht / 3;
	    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
	    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		if (!plein) {
			int dd = epaisseur / 2;
			for (int i = 0; i < epaisseur; i++) {
				// Each pass shrinks the rectangle by one pixel per side; ht=9 and epaisseur=2
				// (lg=3, dd=1) draw 20x8 at (x-10, y-4), then 18x6 at (x-9, y-3).
				img.dessineRectangle(x - ht - dd + i, y - lg - dd + i, (ht + dd - i) * 2, (lg + dd - i) * 2, mColor, plein);
			}
			img.dessinePixel(x,y, mColor);

		} else {
			img.dessineRectangle(x - ht, y - lg, ht * 2, lg * 2, mColor, plein);
			img.dessinePixelComplementaire(x,y, mColor);
		}
	}
	
	public static boolean test() {
		boolean status = true;
		mLog.trace(Log.INFO, "test()", "Test du module RectangleH OK");
		return status;
	}


}
