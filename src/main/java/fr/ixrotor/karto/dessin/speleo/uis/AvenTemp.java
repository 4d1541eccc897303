package fr.ixrotor.karto.dessin.speleo.uis;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Point symbol "AVEN_TEMP": the same outlined triangle as AvenPE, but the whole right half is
 * filled instead of two diagonal parts.
 */
public class AvenTemp extends Pt_Graph {
	private static Log mLog = new Log("AvenTemp");
	
	//----------------------------------------------------------
    //
    // Consructuers
    //
    //----------------------------------------------------------
    /** Constructuer de base.
     */
    public AvenTemp() {
        super();
        m_nomSymbole = "AVEN_TEMP";
    }
    
    //----------------------------------------------------------
    //
    // Fonction virtuelles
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
		// Triangle side from its height ht+ht2, as h*2/sqrt(3). For ht=10 this gives l=17.
		int l = (int)(2*(ht+ht2)/Math.sqrt(3));
		int x1, x2, y1, y2;
		int i, dd;
		int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		// Dessin du triange exterieur
		dd = epaisseur / 2;
		// Draws epaisseur nested outlines, centred on the nominal one by dd. A thickness of zero
		// draws none.
		for (i=0; i<epaisseur; i++) {	
			x1 = x-l+l/2-dd+i;
			y1 = y-ht2-dd+(int)(i/Math.sqrt(3));
			x2 = x+l/2+dd-i;
			y2 = y+ht+dd-i;
			img.dessinePolygone(new int[] {x1, x2, x, x1},
							  	new int[] {y1, y1, y2, y1},
							  	mColor, false);
		}
        // Fills the right half from the top edge at y-ht2 down to the apex at y+ht.
        img.dessinePolygone(new int[] {x,       x+l/2, x,     x},
				  	  		new int[] {y-ht2, y-ht2, y+ht, y-ht2},
				  	  		mColor, true);
		img.dessinePixelComplementaire( x, y, mColor);
	}
	
    //-------------------------------------------------------------------------
    // Test de ce module
    // @return Vrai si le test s'est correctement deroule
    //-------------------------------------------------------------------------
    public static boolean test() {
    	// Always true; the test only logs.
    	boolean status = true;
    	
    	mLog.trace(Log.INFO, "test()", "Test du module AvenTemp OK");
    	return status;
    }
}
