package fr.ixrotor.karto.dessin.speleo.uis;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Point symbol "GROTTE_P_E": an arch on two legs with a base bar, filled in two opposite quarters.
 */
public class GrottePE extends Pt_Graph {
	private static Log mLog = new Log("GrottePE");
	
	//----------------------------------------------------------
    //
    // Constructeurs
    //
    //----------------------------------------------------------
    /** Constructeur de base.
     */
    public GrottePE() {
        super();
        m_nomSymbole = "GROTTE_P_E";
    }
    
    //----------------------------------------------------------
    //
    // Fonctions virtuelles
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
         // epaisseur (epaisseur interieure)
         int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
         // Dessin du cercle horizontal
         // exterieur
         int dd = epaisseur / 2;
         // The radii ht+dd-i count down from the outside. For ht=10 and epaisseur 2 they are
         // 11,10, so, unlike the Estavelle rings, the extra pixel goes outward.
         for ( i=0; i<epaisseur; i++) {
                 // The arch is centred on y-ht/2, not y, so the legs start at the arch's centre
                 // line.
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
         // Each leg is ht*3/2 high from y-ht/2-dd and ends at y+ht-dd, where the base bar starts.
         // For ht=10 and epaisseur 2, the legs run from y-6 to y+9 and the base starts at y+9.
         img.dessineRectangle(x-ht-dd, y-ht/2-dd, epaisseur, ht*3/2, mColor, true);
         // The base is ht*2+epaisseur wide, so it runs from x-ht-dd to the right leg's outer edge
         // at x+ht-dd+epaisseur.
         img.dessineRectangle(x-ht-dd, y+ht-dd, ht*2+epaisseur, epaisseur, mColor, true);
         // Dessin du demi-cercle
         img.dessineArcCercle( x, y-ht/2, ht,
                          new boolean[] {false,
                                         false,
                                         true,
                                         true,
                                         false,
                                         false,
                                         false,
                                         false},
        				mColor,
        				true);
         // This rectangle and the next fill x..x+ht below y, and x-ht..x between y-ht/2 and y.
         img.dessineRectangle(x, y, ht+1, ht, mColor, true);
         img.dessineRectangle(x-ht, y-ht/2, ht+1, ht/2, mColor, true);
         img.dessinePixelComplementaire( x, y, mColor);
	}
	
	//-------------------------------------------------------------------------
    // Test de ce module
    // @return Vrai si le test s'est correctement deroule
    //-------------------------------------------------------------------------
    public static boolean test() {
    	// Always true; the test only logs.
    	boolean status = true;
    	
    	mLog.trace(Log.INFO, "test()", "Test du module GrottePE OK");
    	return status;
    }
}
