/*
 * Draws a circle point symbol centred on (x, y) into a Timage: a ring EPAISSEUR pixels thick
 * around the TAILLE radius, or a filled disc when the PLEIN style flag is set.
 */
package fr.ixrotor.karto.dessin.geom;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Cercle extends Pt_Graph {
	private static Log mLog = new Log ("Cercle");
	public Cercle () {
		this.m_nomSymbole = "CERCLE";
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
			// The radii run from ht - dd up to ht - dd + epaisseur - 1, so ht=6 and epaisseur=3
			// draw radii 5, 6 and 7, centred on the nominal radius.
			for (int i = 0; i < epaisseur; i++) {
				img.dessineCercle(x, y, ht - dd + i, mColor, plein);
			}
			img.dessinePixel(x,y, mColor);
		} else {
			img.dessineCercle(x, y, ht, mColor, plein);
			img.dessinePixelComplementaire(x,y, mColor);
		}
	}
	
	public static boolean test() {
		boolean status = true;
		mLog.trace(Log.INFO, "test()", "Test du module Cercle OK");
		return status;
	}


}
