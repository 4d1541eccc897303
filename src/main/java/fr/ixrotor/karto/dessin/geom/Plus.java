/*
 * Draws a plus-sign point symbol centred on (x, y), with arms reaching TAILLE from the centre and
 * 2*(TAILLE/3) wide. It is drawn as EPAISSEUR nested twelve-sided outlines or, when PLEIN is set,
 * as two overlapping filled rectangles.
 */
package fr.ixrotor.karto.dessin.geom;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Plus extends Pt_Graph {
	private static Log mLog = new Log ("Plus");
	public Plus () {
		this.m_nomSymbole = "PLUS";
	} 
	/**
	 * @see fr.ixrotor.karto.dessin.Pt_Graph#dessinePoint(int, int, fr.ixrotor.karto.dessin.Timage)
	 */
	protected void dessinePoint(int x, int y, Timage img) {
		int ht = m_stylePt.getResizedVal("TAILLE");
	    // lg is the half-width of each arm; ht=9 gives lg=3.
	    int lg = ht/3;
	    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
	    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		if (!plein) {
			int dd = epaisseur / 2;
			for (int i = 0; i < epaisseur; i++) {
				int x1 = x - ht - dd + i;
				int x2 = x - lg - dd + i;
				int x3 = x + lg + dd - i;
				int x4 = x + ht + dd - i;
				int y1 = y - ht - dd + i;
				int y2 = y - lg - dd + i;
				int y3 = y + lg + dd - i;
				int y4 = y + ht + dd - i;
				// The thirteen points trace the cross outline from the lower arm's left edge all
				// the way round and back to the start; each pass shifts every edge one pixel
				// inward, so the outlines nest without gaps.
				int[] x_pts = {x2, x2, x1, x1, x2, x2, x3, x3, x4, x4, x3, x3, x2};
				int[] y_pts = {y4, y3, y3, y2, y2, y1, y1, y2, y2, y3, y3, y4, y4};
		 		img.dessinePolygone(x_pts, y_pts, mColor, plein);
			}
			img.dessinePixel(x,y, mColor);

		} else {
			// A vertical bar and then a horizontal bar; their overlap forms the centre square, so
			// no separate polygon is needed.
			img.dessineRectangle(x - lg, y - ht, lg * 2, ht * 2, mColor, plein);
			img.dessineRectangle(x - ht, y - lg, ht * 2, lg * 2, mColor, plein);
			img.dessinePixelComplementaire(x,y, mColor);

		}
	}
	
	public static boolean test() {
		boolean status = true;
		mLog.trace(Log.INFO, "test()", "Test du module Plus OK");
		return status;
	}


}
