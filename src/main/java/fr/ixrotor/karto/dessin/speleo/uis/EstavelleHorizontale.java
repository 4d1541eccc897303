package fr.ixrotor.karto.dessin.speleo.uis;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Point symbol "ESTAVELLE_H": an open ring with a filled inner sector, a filled triangle and a
 * horizontal bar below.
 */
public class EstavelleHorizontale extends Pt_Graph {
	private static Log mLog = new Log("EstavelleHorizontale");
	
	//----------------------------------------------------------
    //
    // Constructeurs
    //
    //----------------------------------------------------------
    /** Constructeur de base.
     */
    public EstavelleHorizontale() {
        super();
        m_nomSymbole = "ESTAVELLE_H";
    }
    
    //----------------------------------------------------------
    //
    // Fonction virtuelles directes redefinies
    //
    //----------------------------------------------------------
    /** Dessin du point
     * @param x  (I) - abscisse du point
     * @param y  (I) - ordonnee du point
     * @param img  (I/O) - image a mettre a jour
     */
    @Override
	protected void dessinePoint(int x, int y, Timage img) {
		int  i;
		int ht = m_stylePt.getResizedVal("TAILLE");
		int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		// The cast truncates before the integer division. For ht=10: (int)17.32=17, 17/2=8, and
		// minus 1 gives 7.
		int cos30 = (int)(ht*Math.sqrt(3))/2 - 1; // cos(pi/6) = sqrt(3)/2
		// Dessin du cercle exterieur
		int dd = epaisseur / 2;
		// The radii ht-dd+i straddle ht. With ht=10, epaisseur 3 gives 9,10,11. An even thickness
		// such as 2 gives 9,10, so the extra pixel goes inward.
		for (i=0; i<epaisseur; i++) {
			// Entries 5 and 6 (counting from 0) are false, which leaves that part of the ring
			// open.
			img.dessineArcCercle( x, y, ht-dd+i,
								  new boolean[] {true,
								  	             true,
								  	             true,
								  	             true,
								  	             true,
								  	             false,
								  	             false,
								  	             true},
								  	mColor,
								  	false);
		}
		// Dessin du demi-cercle interieur
        img.dessineArcCercle( x, y, ht,
        					  new boolean[] {	true,
        					  	             	true,
        					  	             	false,
        					  	             	false,
        					  	             	false,
        					  	             	false,
        					  	             	false,
        					  	             	true},
        					mColor,
        					true);
        // Dessin du triangle interieur
        img.dessinePolygone(new int[] {x, x+cos30, x,     x},
			  	  			new int[] {y, y+cos30, y+cos30, y},
			  	  			mColor, true);
        // Dessin de la barre horizontale
        cos30 = cos30 - dd;
        // cos30 was reduced by dd just before, which centres this bar of height epaisseur on the
        // triangle's lower edge. The triangle needs the unreduced value, so it must stay before
        // the reduction. For ht=10 and epaisseur 2, the bar starts at x-16, y+6 and is 31 wide.
        img.dessineRectangle(x-ht/2-dd-ht, y+cos30, ht*3+dd, epaisseur, mColor, true);
		// Dessin des pixels complementaires
		img.dessinePixelComplementaire( x, y, mColor);
	}
	
    //-------------------------------------------------------------------------
    // Test de ce module
    // @return Vrai si le test s'est correctement deroule
    //-------------------------------------------------------------------------
    public static boolean test() {
    	// Always true; the test only logs.
    	boolean status = true;
    	
    	mLog.trace(Log.INFO, "test()", "Test du module EstavelleHorizontale OK");
    	return status;
    }
}
