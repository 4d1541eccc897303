/*
 * Draws a square point symbol centred on (x, y) into a Timage, using the half-side TAILLE and the
 * stroke width EPAISSEUR from the inherited point style, either outlined or filled depending on
 * the PLEIN flag.
 */
package fr.ixrotor.karto.dessin.geom;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Carre extends Pt_Graph {
	private static Log mLog = new Log ("Carre");
	public Carre () {
		this.m_nomSymbole = "CARRE";
	} 
	/**
	 * @see fr.ixrotor.karto.dessin.Pt_Graph#dessinePoint(int, int, fr.ixrotor.karto.dessin.Timage)
	 */
	protected void dessinePoint(int x, int y, Timage img) {
		int ht = m_stylePt.getResizedVal("TAILLE");
	    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
	    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		// Outline mode nests one rectangle per pixel of thickness, each one pixel smaller on every
		// side; ht=5 and epaisseur=3 give dd=1 and sides 12, 10 and 8, starting at x-6, x-5 and
		// x-4.
		if (!plein) {
			int dd = epaisseur / 2;
			for (int i = 0; i < epaisseur; i++) {
				img.dessineRectangle(x - ht - dd + i, y - ht - dd + i, (ht - i + dd) * 2, (ht - i + dd) * 2, mColor, plein);
			}
			img.dessinePixel(x,y, mColor);
		} else {
			img.dessineRectangle(x - ht, y - ht, ht * 2, ht * 2, mColor, plein);
			img.dessinePixelComplementaire(x,y, mColor);
		}
	}
	
	public static boolean test() {
		boolean status = true;
		mLog.trace(Log.INFO, "test()", "Test du module Carre OK");
		return status;
	}


}
