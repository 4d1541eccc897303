/*
 * Draws a downward triangle point symbol with its apex TAILLE below (x, y) and its base TAILLE/2
 * above, which puts (x, y) near the centroid. It is drawn as EPAISSEUR nested outlines or as one
 * filled polygon, according to PLEIN.
 */
package fr.ixrotor.karto.dessin.geom;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class TriangleBas extends Pt_Graph {
	private static Log mLog = new Log ("TriangleBas");
	public TriangleBas () {
		this.m_nomSymbole = "TRIANGLE BAS";
	} 
	/**
	 * @see fr.ixrotor.karto.dessin.Pt_Graph#dessinePoint(int, int, fr.ixrotor.karto.dessin.Timage)
	 */
	protected void dessinePoint(int x, int y, Timage img) {
		int ht = m_stylePt.getResizedVal("TAILLE");
	    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
	    int ht2 = ht / 2;
		// l is the side length of an equilateral triangle of height ht + ht2 (side = 2h/√3); ht=10
		// gives l=17.
		int l = (int) ( 2 * (ht + ht2) / Math.sqrt(3) );
	    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		if (!plein) {
			int dd = epaisseur / 2;
			for (int i = 0; i < epaisseur; i++) {
				int x1 = x - l + (l/2) - dd + i;
				// The base line drops only by (int)(i/√3) per pass, which is 0 for i below 2,
				// while the apex rises by the full i.
				int y1 = y - ht2 - dd + (int) (i/Math.sqrt(3));
				int x2 = x + l/2 + dd - i;
				int y2 = y + ht + dd - i;
				int[] x_pts = {x1, x2, x, x1};
				int[] y_pts = {y1, y1, y2, y1};
		 		img.dessinePolygone(x_pts, y_pts, mColor, plein);
			}
			img.dessinePixel(x,y, mColor);

		} else {
			// The base corners at x - l + l/2 and x + l/2 stay l apart even when l is odd; l=17
			// puts them at x-9 and x+8.
			int[] x_pts = {x - l + (l/2), x + l/2, x, x - l + (l/2)};
			int[] y_pts = {y - ht2, y - ht2, y + ht, y - ht2};
	 		img.dessinePolygone(x_pts, y_pts, mColor, plein);
	 		img.dessinePixelComplementaire(x,y, mColor);
		}
	}
	
	public static boolean test() {
		boolean status = true;
		mLog.trace(Log.INFO, "test()", "Test du module TriangleBas OK");
		return status;
	}


}
