/*
 * Draws the symbol named FAILLE45, the mirror of the 135 variant: a diagonal from (x-ht, y+ht) to
 * (x+ht, y-ht), with a horizontal and a vertical spur at each end. When PLEIN is set or EPAISSEUR
 * is 1, the symbol uses plain lines. Otherwise a parallelogram forms the diagonal and four filled
 * rectangles form the spurs.
 */
package fr.ixrotor.karto.dessin.speleo;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Faille45 extends Pt_Graph
{
private static Log mLog = new Log("Faille45");

//----------------------
public Faille45()
//----------------------
{super() ;
 m_nomSymbole = "FAILLE45" ;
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
                img.dessineTrait(x-ht,y+ht,x+ht,y-ht,mColor); //trait descendant
		img.dessineTrait(x+ht,y-ht,x+ht+ht2,y-ht,mColor); //degradé haut droite
		img.dessineTrait(x+ht,y-ht,x+ht,y-ht-ht2,mColor); //degradé haut gauche
		img.dessineTrait(x-ht,y+ht,x-ht-ht2,y+ht,mColor); //degradé bas gauche
		img.dessineTrait(x-ht,y+ht,x-ht,y+ht+ht2,mColor); //degradé bas droite
                img.dessinePixelComplementaire(x, y, mColor) ;
	} else {
		int dd = epaisseur/2 ;
		// These are the same offsets as in the 135 variant. Pairing each x offset with the
		// opposite-end y offset flips the band onto the other diagonal.
		int x1 = -ht-dd ,	x2 = -ht-dd+epaisseur ,	x3 = ht-dd ,	x4 = ht-dd+epaisseur ;
		int y1 = -ht-dd ,	y2 = -ht-dd+epaisseur ,	y3 = ht-dd ,	y4 = ht-dd+epaisseur ;

		//dessin de l'axe ascendant
		img.dessinePolygone(new int[]{x1+x , x3+x , x4+x , x2+x , x1+x},
						                new int[]{y+y3 , y+y1 , y+y2 , y+y4 , y+y3},
						                mColor, true) ;
		//dessin des 4 degradés
		img.dessineRectangle(x-ht-ht2,y+ht-dd,ht2+dd,epaisseur,mColor,true) ;
		// This vertical spur starts at y+ht-dd and runs ht2+dd down, ending at y+ht+ht2 to match
		// the one-pixel spur's length.
		img.dessineRectangle(x-ht-dd,y+ht-dd,epaisseur,ht2+dd,mColor,true) ;

		// The horizontal spur at the upper end runs from x+ht to x+ht+ht2+dd on rows y-ht-dd
		// through y-ht-dd+EPAISSEUR-1.
		img.dessineRectangle(x+ht,y-ht-dd,ht2+dd,epaisseur,mColor,true) ;
		// This spur starts ht2 above the upper end and reaches down to y-ht+dd.
		img.dessineRectangle(x+ht-dd,y-ht-ht2,epaisseur,ht2+dd,mColor,true) ;

                img.dessinePixelComplementaire(x, y, mColor) ;
	}


}







//---------------------
public static boolean test()
//---------------------
{
                boolean status=true ;
                mLog.trace(Log.INFO, "test()", "Test du module Faille45 OK") ;
                return(status) ;
}
}
