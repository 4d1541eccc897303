package fr.ixrotor.karto.dessin.speleo.uis;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Point symbol "ESTAVELLE_IMP": a full ring with one filled sector. Its flags are true at entries
 * 0,1,6,7, where SourcePE uses 2,3,6,7.
 */
public class EstavelleImpenetrable extends Pt_Graph {
	private static Log mLog = new Log("EstavelleImpenetrable");
	
	//----------------------------------------------------------
    //
    // Consructeurs
    //
    //----------------------------------------------------------
    /** Constructeur de base.
     */
    public EstavelleImpenetrable() {
        super();
        m_nomSymbole = "ESTAVELLE_IMP";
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
		int  i;
		int ht = m_stylePt.getResizedVal("TAILLE");
		int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
		// Dessin du cercle exterieur
		int dd = epaisseur / 2;
		// The radii ht-dd+i straddle ht. For ht=10, epaisseur 3 gives 9,10,11. An even thickness
		// puts the extra ring inside ht.
		for (i=0; i<epaisseur; i++) {
			img.dessineCercle( x, y, ht-dd+i, mColor, false);
		}
		// Dessin du demi-cercle interieur
        img.dessineArcCercle( x, y, ht,
        					  new boolean[] {	true,
        					  	             	true,
        					  	             	false,
        					  	             	false,
        					  	             	false,
        					  	             	false,
        					  	             	true,
        					  	             	true},
              	mColor,
              	true);
		// Drawn after the sector fill so the fill does not cover it.
		img.dessinePixelComplementaire( x, y, mColor);
	}
	
    //-------------------------------------------------------------------------
    // Test de ce module
    // @return Vrai si le test s'est correctement deroule
    //-------------------------------------------------------------------------
    public static boolean test() {
    	// Always true; the test only logs.
    	boolean status = true;
    	
    	mLog.trace(Log.INFO, "test()", "Test du module EstavelleImpenetrable OK");
    	return status;
    }
}
