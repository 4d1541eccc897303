/*
 * Draws the symbol named FAILLE90: a vertical stroke from y-ht to y+ht, with two diagonal spurs of
 * length ht2 forking outward at each end. When PLEIN is set or EPAISSEUR is 1, the symbol uses
 * one-pixel lines. Otherwise a rectangle forms the axis and four parallelograms form the spurs,
 * all derived from one set of offsets as in the horizontal variant.
 */
package fr.ixrotor.karto.dessin.speleo;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Faille90 extends Pt_Graph
{
private static Log mLog = new Log("Faille90");

//----------------------
public Faille90()
//----------------------
{super() ;
 m_nomSymbole = "FAILLE90" ;
}

//-------------------------------------------------------------
protected void dessinePoint(int x, int y, Timage img )
//-------------------------------------------------------------
{
	int ht = m_stylePt.getResizedVal("TAILLE") ;
	int ht2 = ht/2 ;
	boolean plein = m_stylePt.getPropertieBoolean("PLEIN") ;

	int epaisseur = m_stylePt.getResizedVal("EPAISSEUR") ;
	if(plein || (epaisseur == 1))
	{
                img.dessineTrait(x,y-ht,x,y+ht,mColor); //trait vertical
		img.dessineTrait(x,y+ht,x+ht2,y+ht+ht2,mColor); //degradé bas droite
		img.dessineTrait(x,y+ht,x-ht2,y+ht+ht2,mColor); //degradé bas gauche
		img.dessineTrait(x,y-ht,x+ht2,y-ht-ht2,mColor); //degradé haut droite
		img.dessineTrait(x,y-ht,x-ht2,y-ht-ht2,mColor); //degradé haut gauche
                img.dessinePixelComplementaire(x, y, mColor) ;
	} else {
		int dd = epaisseur/2 ;
		// These are the corners of a stroke band running from (0,0) to (-ht2,-ht2), widened by
		// EPAISSEUR and shifted back by dd. The signs and the ±ht shift pick which end and side
		// each spur goes to.
		int x1 = -ht2-dd ,	x2 = -ht2-dd+epaisseur ,	x3 = -dd ,	x4 = -dd+epaisseur ;
		int y1 = -ht2-dd ,	y2 = -ht2-dd+epaisseur ,	y3 = -dd ,	y4 = -dd+epaisseur ;

		//dessin de l'axe vertical
		img.dessineRectangle(x-dd,y-ht,epaisseur,ht*2,mColor,true) ;
		//dessin des 4 degradés
		img.dessinePolygone(new int[]{-x1+x , -x2+x , -x4+x , -x3+x , -x1+x},
						                new int[]{y-y2+ht , y-y1+ht , y-y3+ht , y-y4+ht , y-y2+ht},
						                mColor, true) ;
		// Keeping the x offsets unnegated mirrors the same band to the left of the axis at the
		// lower end.
		img.dessinePolygone(new int[]{x1+x , x2+x , x4+x , x3+x , x1+x},
				                new int[]{y-y2+ht , y-y1+ht , y-y3+ht , y-y4+ht , y-y2+ht},
                                                 mColor, true) ;
		// The last two polygons add the y offsets and subtract ht, moving the pair of spurs to the
		// upper end at y-ht.
		img.dessinePolygone(new int[]{x1+x , x2+x , x4+x , x3+x , x1+x},
						                new int[]{y+y2-ht , y+y1-ht , y+y3-ht , y+y4-ht , y+y2-ht},
						                mColor, true) ;
		img.dessinePolygone(new int[]{-x1+x , -x2+x , -x4+x , -x3+x , -x1+x},
				                new int[]{y+y2-ht , y+y1-ht , y+y3-ht , y+y4-ht , y+y2-ht},
                                                 mColor, true) ;

                img.dessinePixelComplementaire(x, y, mColor) ;
	}


}







//---------------------
public static boolean test()
//---------------------
{
                boolean status=true ;
                mLog.trace(Log.INFO, "test()", "Test du module Faille90 OK") ;
                return(status) ;
}
}
