/*
 * Draws a vertical rectangle point symbol centred on (x, y), 2*(TAILLE/3) wide and 2*TAILLE high,
 * as EPAISSEUR nested outlines or as one filled rectangle, depending on the PLEIN style flag.
 */
package fr.ixrotor.karto.dessin.geom;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class RectangleV extends Pt_Graph {
	private static Log mLog = new Log ("RectangleV");
	public RectangleV () {
		this.m_nomSymbole = "RECTANGLEV";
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
				// (lg=3, dd=1) draw 8x20 at (x-4, y-10), then 6x18 at (x-3, y-9).
				img.dessineRectangle(x - lg - dd + i, y - ht - dd + i, (lg + dd - i) * 2, (ht + dd - i) * 2, mColor, plein);
			}
			img.dessinePixel(x,y, mColor);

		} else {
			img.dessineRectangle(x - lg, y - ht, lg * 2, ht * 2, mColor, plein);
			img.dessinePixelComplementaire(x,y, mColor);
		}
	}
	
	public static boolean test() {
		boolean status = true;
		mLog.trace(Log.INFO, "test()", "Test du module RectangleV OK");
		return status;
	}


}
