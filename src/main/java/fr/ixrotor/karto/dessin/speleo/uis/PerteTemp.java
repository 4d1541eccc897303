package fr.ixrotor.karto.dessin.speleo.uis;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Point symbol "PERTE_TEMP": the same arch, legs and base as GrottePE, but the fill covers the
 * right half from the arch centre line down to y+ht.
 */
public class PerteTemp extends Pt_Graph {
	private static Log mLog = new Log("PerteTemp");
	
    //----------------------------------------------------------
    //
    // Constructeurs
    //
    //----------------------------------------------------------
	/** Constructeur de base.
	 */
    public PerteTemp() {
        super();
        m_nomSymbole = "PERTE_TEMP";
    }
    
    //----------------------------------------------------------
    //
    // Fonction virtuelles directes
    //
    //----------------------------------------------------------
    /** Dessin du point
     * @param x  (I) - abscisse du point
     * @param y  (I) - ordonnee du point
     * @param img  (I/O) - image a mettre a jour
     */
    @Override
	protected void dessinePoint(int x, int y, Timage img) {
		 int i;
		 int ht = m_stylePt.getResizedVal("TAILLE");
		 // Epaisseur
		 int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		 // Dessin du cercle horizontal
		 // exterieur
		 int dd = epaisseur / 2;
		 // The radii ht+dd-i run from the outside inward. An even thickness puts the extra pixel
		 // outside ht.
		 for (i=0; i<epaisseur; i++) {
		         img.dessineArcCercle( x, y-ht/2, ht+dd-i,
		                           new boolean[] {true,
		                                          true,
		                                          true,
		                                          true,
		                                          false,
		                                          false,
		                                          false,
		                                          false},
		                          mColor,
		                          false);
		 }
		 // Dessin des barres lutaires
		 // Le symetrie est autour de x
		 img.dessineRectangle(x+ht-dd, y-ht/2-dd, epaisseur, ht*3/2, mColor, true);
		 // Each leg is ht*3/2 high from y-ht/2-dd and ends at y+ht-dd, where the base begins. For
		 // ht=10 and epaisseur 2 this is y-6 to y+9.
		 img.dessineRectangle(x-ht-dd, y-ht/2-dd, epaisseur, ht*3/2, mColor, true);
		 // Width ht*2+epaisseur reaches from the left leg's outer edge to the right leg's outer
		 // edge.
		 img.dessineRectangle(x-ht-dd, y+ht-dd, ht*2+epaisseur, epaisseur, mColor, true);
		 // Dessin du demi-cercle
		 img.dessineArcCercle( x, y-ht/2, ht,
		                  new boolean[] {true,
		                                 true,
		                                 false,
		                                 false,
		                                 false,
		                                 false,
		                                 false,
		                                 false},
				mColor,
				true);
		 // Spans ht*3/2 down from y-ht/2, that is, to y+ht.
		 img.dessineRectangle(x, y-ht/2, ht+1, ht*3/2, mColor, true);
		 img.dessinePixelComplementaire( x, y, mColor);
	}
	
	//-------------------------------------------------------------------------
    // Test de ce module
    // @return Vrai si le test s'est correctement deroule
    //-------------------------------------------------------------------------
    public static boolean test() {
    	// Always true; the test only logs.
    	boolean status = true;
    	
    	mLog.trace(Log.INFO, "test()", "Test du module PerteTemp OK");
    	return status;
    }
}
