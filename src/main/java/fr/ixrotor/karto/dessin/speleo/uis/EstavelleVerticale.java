package fr.ixrotor.karto.dessin.speleo.uis;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Point symbol "ESTAVELLE_V". Its drawing matches AvenTemp line for line; only the symbol name
 * differs.
 */
public class EstavelleVerticale extends Pt_Graph {
	private static Log mLog = new Log("EstavelleVerticale");
	
	//----------------------------------------------------------
    //
    // Constructeurs
    //
    //----------------------------------------------------------
    /** Constructeur de base.
     */
    public EstavelleVerticale() {
        super();
        m_nomSymbole = "ESTAVELLE_V";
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
		// l = (ht+ht2)*2/sqrt(3), the side of a triangle of that height. For ht=10 this gives 17.
		int l = (int)(2*(ht+ht2)/Math.sqrt(3));
		int x1, x2, y1, y2;
		int i, dd;
		int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		// Dessin du triange exterieur
		dd = epaisseur / 2;
		// Draws one outline per thickness pixel. Each step drops the top edge by i/sqrt(3) while
		// the apex rises by i.
		for (i=0; i<epaisseur; i++) {	
			x1 = x-l+l/2-dd+i;
			y1 = y-ht2-dd+(int)(i/Math.sqrt(3));
			x2 = x+l/2+dd-i;
			y2 = y+ht+dd-i;
			img.dessinePolygone(new int[] {x1, x2, x, x1},
							  	new int[] {y1, y1, y2, y1},
							  	mColor, false);
		}
		// Dessin du triangle interieur
        img.dessinePolygone(new int[] {x,       x+l/2, x,     x},
				  	  		new int[] {y-ht2, y-ht2, y+ht, y-ht2},
				  	  		mColor, true);
		// Drawn last so the half fill does not cover it.
		img.dessinePixelComplementaire( x, y, mColor);
	}
	
    //-------------------------------------------------------------------------
    // Test de ce module
    // @return Vrai si le test s'est correctement deroule
    //-------------------------------------------------------------------------
    public static boolean test() {
    	// Always true; the test only logs.
    	boolean status = true;
    	
    	mLog.trace(Log.INFO, "test()", "Test du module EstavelleVerticale OK");
    	return status;
    }
}
