/*
 * Draws the symbol named PERTE: an arc centred ht/2 above (x, y) with radius ht, closed by two
 * vertical sides at x±ht and a base at y+ht. In outline mode the arc is drawn once per pixel of
 * EPAISSEUR and the sides and base are filled rectangles. In PLEIN mode a filled arc and one
 * filled rectangle are drawn.
 */
package fr.ixrotor.karto.dessin.speleo;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Perte extends Pt_Graph
{
private static Log mLog = new Log("Perte");

//----------------------
public Perte()
//----------------------
{super() ;
 m_nomSymbole = "PERTE" ;
}

//-------------------------------------------------------------
protected void dessinePoint(int x, int y, Timage img )
//-------------------------------------------------------------
{
	int ht = m_stylePt.getResizedVal("TAILLE") ;
	boolean plein = m_stylePt.getPropertieBoolean("PLEIN") ;

	int epaisseur = m_stylePt.getResizedVal("EPAISSEUR") ;
	if(!plein)
	{
		int dd = epaisseur/2 ;
                for(int i=0;i<epaisseur;i++)
		{
			int x1 = x ;
			int y1 = y - ht/2 ;

                                {
                                    boolean [] zs={true,true,true,true,false,false,false,false};
					// The radii run from ht+dd down to ht+dd-EPAISSEUR+1, so the thick arc
					// straddles radius ht.
					img.dessineArcCercle(x1,y1,ht+dd-i,zs,mColor,false);
                                }
                }
		//trait droit
		img.dessineRectangle(x + ht - dd, y - ht/2 - dd, epaisseur, 3*ht/2, mColor, true) ;
		//trait gauche
		img.dessineRectangle(x - ht - dd, y - ht/2 - dd, epaisseur, 3*ht/2, mColor, true) ;
		//trait horizontal
		img.dessineRectangle(x - ht - dd, y + ht - dd , 2*ht + epaisseur, epaisseur, mColor, true) ;

		img.dessinePixel(x, y, mColor) ;
	} else {
		int x0 = x ;
		int y0 = y - ht/2 ;

                {
                    boolean [] zs={true,true,true,true,false,false,false,false};
					img.dessineArcCercle(x0,y0,ht,zs,mColor,true);
                }
		// The extra column in the width 2·ht+1 makes the fill reach both the left side at x-ht and
		// the right side at x+ht.
		img.dessineRectangle(x - ht, y - ht/2 , 2*ht + 1, 3*ht/2, mColor, plein) ;

		img.dessinePixelComplementaire(x, y, mColor) ;
                }


}







//---------------------
public static boolean test()
//---------------------
{
                boolean status=true ;
                mLog.trace(Log.INFO, "test()", "Test du module Perte OK") ;
                return(status) ;
}
}
