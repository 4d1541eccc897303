/*
 * Draws a diamond point symbol centred on (x, y), with vertices TAILLE away along each axis,
 * either as EPAISSEUR nested outlines or as one filled polygon, chosen by the PLEIN style flag.
 */
package fr.ixrotor.karto.dessin.geom;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Lozange extends Pt_Graph {
	private static Log mLog = new Log ("Lozange");
	public Lozange () {
		this.m_nomSymbole = "LOZANGE";
	} 
	/**
	 * @see fr.ixrotor.karto.dessin.Pt_Graph#dessinePoint(int, int, fr.ixrotor.karto.dessin.Timage)
	 */
	protected void dessinePoint(int x, int y, Timage img) {
		int ht = m_stylePt.getResizedVal("TAILLE");
	    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
	    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		if (!plein) {
			int dd = epaisseur / 2;
			for (int i = 0; i < epaisseur; i++) {
				// Each pass pulls all four vertices one pixel toward the centre; the top and
				// bottom vertices keep x, and the side vertices keep y, so ht=4 and epaisseur=2
				// give diamonds reaching 5 and then 4.
				int x1 = x - ht - dd + i;
				int y1 = y - ht - dd + i;
				int x2 = x + ht + dd - i;
				int y2 = y + ht + dd - i;
				int[] x_pts = {x, x1, x, x2, x};
				int[] y_pts = {y1, y, y2, y, y1};
		 		img.dessinePolygone(x_pts, y_pts, mColor, plein);
			}
			img.dessinePixel(x,y, mColor);

		} else {
			int[] x_pts = {x, x + ht, x, x - ht, x};
			int[] y_pts = {y - ht, y, y + ht, y, y - ht};
	 		img.dessinePolygone(x_pts, y_pts, mColor, plein);
	 		img.dessinePixelComplementaire(x,y, mColor);
		}
	}
	
	public static boolean test() {
		boolean status = true;
		mLog.trace(Log.INFO, "test()", "Test du module Lozange OK");
		return status;
	}


}
