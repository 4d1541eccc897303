package fr.ixrotor.karto.dessin.speleo.uis;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Point symbol "AVEN_P_E": a downward-pointing triangle outline with its upper-left and
 * lower-right parts filled.
 */
public class AvenPE extends Pt_Graph {
	private static Log mLog = new Log("AvenPE");
	
	//----------------------------------------------------------
    //
    // Consructeurs
    //
    //----------------------------------------------------------
    /** Constructeur de base.
     */
    public AvenPE() {
        super();
        m_nomSymbole = "AVEN_P_E";
    }
    
    //----------------------------------------------------------
    //
    // Fonction virtuelles redefinies
    //
    //----------------------------------------------------------
    /** Dessin du point
     * @param x  (I) - abscisse du point
     * @param y  (I) - ordonnee du point
     * @param img  (I/O) - image a mettre a jour
     */
    @Override
	protected void dessinePoint(int x, int y, Timage img) {
		int ht = m_stylePt.getResizedVal("TAILLE");
		int ht2 = ht/2;
		// Side of the triangle whose height is ht+ht2, as h*2/sqrt(3). For ht=10: ht2=5 and
		// l=(int)(30/1.732)=17.
		int l = (int)(2*(ht+ht2)/Math.sqrt(3));
		int x1, x2, y1, y2;
		int i, dd;
		int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		// Dessin du triange exterieur
		dd = epaisseur / 2;
		// Draws one outline per pixel of thickness, and dd centres the stroke on the nominal
		// outline. An epaisseur of 0 draws no outline.
		for (i=0; i<epaisseur; i++) {	
			// x-l+l/2 rounds the left half up, so for l=17 the top edge runs from x-9 to x+8.
			x1 = x-l+l/2-dd+i;
			// Each step moves the top edge down by only i/sqrt(3), while the apex (y2) rises by a
			// full i.
			y1 = y-ht2-dd+(int)(i/Math.sqrt(3));
			x2 = x+l/2+dd-i;
			y2 = y+ht+dd-i;
			img.dessinePolygone(new int[] {x1, x2, x, x1},
							  	new int[] {y1, y1, y2, y1},
							  	mColor, false);
		}
        // Filled quadrilateral left of x, from the top edge down to y.
        img.dessinePolygone(new int[] {x, x-l/2, x-l/4, x, x},
    					  	new int[] {y-ht2, y-ht2, y, y, y-ht2},
    					  	mColor, true);
        // Filled triangle right of x, from y down to the apex. It touches the previous fill only
        // at (x, y).
        img.dessinePolygone(new int[] {x, x+l/4, x,   x},
					  		new int[] {y,   y,   y+ht, y},
					  		mColor, true);
		// Drawn last so no fill paints over it afterwards.
		img.dessinePixelComplementaire( x, y, mColor);
	}
	
    //-------------------------------------------------------------------------
    // Test de ce module
    // @return Vrai si le test s'est correctement deroule
    //-------------------------------------------------------------------------
    public static boolean test() {
    	// Always reports success; the test only logs.
    	boolean status = true;
    	
    	mLog.trace(Log.INFO, "test()", "Test du module AvenPE OK");
    	return status;
    }
}
