package fr.ixrotor.karto.dessin.speleo.uis;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Point symbol "HORIZONTAL_SP": like EstavelleHorizontale, but the fills depend on the PLEIN
 * property and the triangle is symmetric about x.
 */
public class HorizontaleSP extends Pt_Graph {
	private static Log mLog = new Log("HorizontaleSP");
	
	//----------------------------------------------------------
    //
    // Constructeurs
    //
    //----------------------------------------------------------
    /** Constructeur de base.
     */
    public HorizontaleSP() {
        super();
        m_nomSymbole = "HORIZONTAL_SP";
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
		// PLEIN decides whether each ring is filled and whether the inner sector and triangle are
		// drawn at all.
		boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
		int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		// Computed even when not plein, because the bar always uses it. For ht=10: 17/2-1=7.
		int cos30 = (int)(ht*Math.sqrt(3))/2 - 1; // cos(pi/6) = sqrt(3)/2
		// Dessin du cercle exterieur
		int dd = epaisseur / 2;
		// The fill flag goes to every ring, so a plein symbol fills each radius. The radii ht-dd+i
		// straddle ht, as in EstavelleHorizontale.
		for (i=0; i<epaisseur; i++) {
			img.dessineArcCercle( x, y, ht-dd+i,
								  new boolean[] {	true,
								  	             	true,
								  	             	true,
								  	             	true,
								  	             	true,
								  	             	false,
								  	             	false,
								  	             	true},
								  	mColor,
								  	plein);
		}
		// Dessin du triangle interieur si plein
		if (plein) {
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
	        img.dessinePolygone(new int[] {	x,
	        								x+cos30,
	        								x-cos30,
	        								x},
				  	  			new int[] {	y,
	        								y+cos30,
	        								y+cos30,
	        								y},
				  	  			mColor, true);
		}
        // Dessin de la barre horizontale
        cos30 = cos30 - dd;
        // cos30 was just reduced by dd, which centres the bar of height epaisseur on y+cos30. The
        // triangle uses the unreduced value, so it stays before the reduction. This symbol ends
        // with a plain dessinePixel, not dessinePixelComplementaire.
        img.dessineRectangle(x-ht/2-dd-ht, y+cos30, ht*3+dd, epaisseur, mColor, true);
		// Dessin du pixel central
		img.dessinePixel( x, y, mColor);
	}
	
	//-------------------------------------------------------------------------
	// test() - Test de ce module
	//   @return Vrai si le test s'est correctement deroule
	//-------------------------------------------------------------------------
	public static boolean test() {
		// Always true; the test only logs.
		boolean status = true;
	
		mLog.trace(Log.INFO, "test()", "Test du module HorizontaleSP OK");
		return status;
	}
}
