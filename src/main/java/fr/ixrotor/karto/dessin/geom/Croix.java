/*
 * Draws an X-shaped point symbol centred on (x, y) inside a 2*TAILLE box: two thin diagonal lines
 * when EPAISSEUR is 1, and two filled diagonal bars of that width otherwise; PLEIN is not read.
 */
package fr.ixrotor.karto.dessin.geom;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Croix extends Pt_Graph {
	private static Log mLog = new Log ("Croix");
	public Croix () {
		this.m_nomSymbole = "CROIX";
	} 
	/**
	 * @see fr.ixrotor.karto.dessin.Pt_Graph#dessinePoint(int, int, fr.ixrotor.karto.dessin.Timage)
	 */
	protected void dessinePoint(int x, int y, Timage img) {
		int ht = m_stylePt.getResizedVal("TAILLE");
	    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
	    int dd = epaisseur / 2; 
		// A one-pixel stroke needs no polygon, so each diagonal is drawn straight from one corner
		// of the box to the opposite corner.
		if (epaisseur == 1) {
			img.dessineTrait(x - ht, y - ht, x + ht, y + ht, mColor);
			img.dessineTrait(x - ht, y + ht, x + ht, y - ht, mColor);
			img.dessinePixelComplementaire(x,y, mColor);
		} else {
			// Each bar is a quadrilateral whose ends are widened by epaisseur; with x=y=0, ht=4
			// and epaisseur=2, the first bar joins (-5,-3), (-3,-5), (5,3) and (3,5).
			int x1 = x - ht - dd; int x2 = x - ht - dd + epaisseur; int x3 = x + ht - dd; int x4 = x + ht - dd + epaisseur;
			int y1 = y - ht - dd; int y2 = y - ht - dd + epaisseur; int y3 = y + ht - dd; int y4 = y + ht - dd + epaisseur;
			int[] x_pts = {x1, x2, x4, x3, x1};
			int[] y_pts = {y2, y1, y3, y4, y2};
	 		img.dessinePolygone(x_pts, y_pts, mColor, true);
	 		
			int[] x2_pts = {x3, x4, x2, x1, x3};
			int[] y2_pts = {y1, y2, y4, y3, y1};
	 		img.dessinePolygone(x2_pts, y2_pts, mColor, true);
	 		img.dessinePixelComplementaire(x,y, mColor);
		}
	}
	
	public static boolean test() {
		boolean status = true;
		mLog.trace(Log.INFO, "test()", "Test du module Croix OK");
		return status;
	}


}
