/*
 * Draws the symbol named FAILLE0: a horizontal stroke from x-ht to x+ht, with two diagonal spurs
 * of length ht2 forking outward at each end. When PLEIN is set or EPAISSEUR is 1, the symbol uses
 * one-pixel lines. Otherwise it draws a rectangle for the axis and four parallelograms of width
 * EPAISSEUR for the spurs, all derived from one set of offsets.
 */
package fr.ixrotor.karto.dessin.speleo;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Faille0 extends Pt_Graph
{
private static Log mLog = new Log("Faille0");

//----------------------
public Faille0()
//----------------------
{super() ;
 m_nomSymbole = "FAILLE0" ;
}

//-------------------------------------------------------------
protected void dessinePoint(int x, int y, Timage img )
//-------------------------------------------------------------
{
	int ht = m_stylePt.getResizedVal("TAILLE") ;
	int ht2 = ht/2 ;
	boolean plein = m_stylePt.getPropertieBoolean("PLEIN") ;

	int epaisseur = m_stylePt.getResizedVal("EPAISSEUR") ;
	// PLEIN forces the one-pixel drawing whatever EPAISSEUR holds.
	if(plein || (epaisseur == 1))
	{
                img.dessineTrait(x-ht,y,x+ht,y,mColor); //trait horizontal
		img.dessineTrait(x+ht,y,x+ht+ht2,y-ht2,mColor); //degradé haut droit
		img.dessineTrait(x+ht,y,x+ht+ht2,y+ht2,mColor); //degradé bas droit
		img.dessineTrait(x-ht,y,x-ht-ht2,y-ht2,mColor); //degradé haut gauche
		img.dessineTrait(x-ht,y,x-ht-ht2,y+ht2,mColor); //degradé bas gauche
		img.dessinePixelComplementaire(x, y, mColor) ;
	} else {
		int dd = epaisseur/2 ;
		// The x1..x4 and y1..y4 offsets are the corners of a stroke band running from (0,0) to
		// (-ht2,-ht2), widened by EPAISSEUR and shifted back by dd. Each spur negates or adds them
		// and then moves them to one end of the axis.
		int x1 = -ht2-dd ,	x2 = -ht2-dd+epaisseur ,	x3 = -dd ,	x4 = -dd+epaisseur ;
		int y1 = -ht2-dd ,	y2 = -ht2-dd+epaisseur ,	y3 = -dd ,	y4 = -dd+epaisseur ;

		//dessin de l'axe horizontal
		img.dessineRectangle(x-ht,y-dd,ht*2,epaisseur,mColor,true) ;
		//dessin des 4 degradés
		img.dessinePolygone(new int[]{-x1+x+ht ,-x2+x+ht ,-x4+x+ht ,-x3+x+ht ,-x1+x+ht},
						                new int[]{ y+y2  , y+y1  , y+y3  , y+y4  , y+y2},
						                mColor, true) ;
		// Negating the y offsets mirrors the spur below the axis; the two polygons after it negate
		// the x offsets instead to build the left end.
		img.dessinePolygone(new int[]{-x1+x+ht ,-x2+x+ht ,-x4+x+ht ,-x3+x+ht ,-x1+x+ht},
				                new int[]{ y-y2  , y-y1  , y-y3  , y-y4  , y-y2},
                                                 mColor, true) ;
		img.dessinePolygone(new int[]{ x1+x-ht , x2+x-ht , x4+x-ht , x3+x-ht , x1+x-ht},
						                new int[]{ y+y2  , y+y1  , y+y3  , y+y4  , y+y2},
						                mColor, true) ;
		img.dessinePolygone(new int[]{ x1+x-ht , x2+x-ht , x4+x-ht , x3+x-ht , x1+x-ht},
				                new int[]{ y-y2  , y-y1  , y-y3  , y-y4  , y-y2},
                                                 mColor, true) ;

                img.dessinePixelComplementaire(x, y, mColor) ;
	}


}







//---------------------
public static boolean test()
//---------------------
{
                boolean status=true ;
                mLog.trace(Log.INFO, "test()", "Test du module Faille0 OK") ;
                return(status) ;
}
}
