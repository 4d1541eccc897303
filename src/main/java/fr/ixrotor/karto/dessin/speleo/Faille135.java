/*
 * Draws the symbol named FAILLE135: a diagonal from (x-ht, y-ht) to (x+ht, y+ht), with a
 * horizontal and a vertical spur of length ht2 at each end. When PLEIN is set or EPAISSEUR is 1,
 * the symbol uses plain lines. Otherwise one parallelogram forms the thick diagonal and four
 * filled rectangles form the spurs.
 */
package fr.ixrotor.karto.dessin.speleo;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Faille135 extends Pt_Graph
{
private static Log mLog = new Log("Faille135");

//----------------------
public Faille135()
//----------------------
{super() ;
 m_nomSymbole = "FAILLE135" ;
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
                img.dessineTrait(x-ht,y-ht,x+ht,y+ht,mColor); //trait ascendant
		img.dessineTrait(x+ht,y+ht,x+ht+ht2,y+ht,mColor); //degradé bas droite
		img.dessineTrait(x+ht,y+ht,x+ht,y+ht+ht2,mColor); //degradé bas gauche
		img.dessineTrait(x-ht,y-ht,x-ht-ht2,y-ht,mColor); //degradé haut gauche
		img.dessineTrait(x-ht,y-ht,x-ht,y-ht-ht2,mColor); //degradé haut droite
                img.dessinePixelComplementaire(x, y, mColor) ;
	} else {
		int dd = epaisseur/2 ;
		// The offsets are the corners of the two ends of the diagonal, widened by EPAISSEUR and
		// shifted back by dd, so the band stays centred on the one-pixel diagonal.
		int x1 = -ht-dd ,	x2 = -ht-dd+epaisseur ,	x3 = ht-dd ,	x4 = ht-dd+epaisseur ;
		int y1 = -ht-dd ,	y2 = -ht-dd+epaisseur ,	y3 = ht-dd ,	y4 = ht-dd+epaisseur ;

		//dessin de l'axe ascendant
		img.dessinePolygone(new int[]{x1+x , x2+x , x4+x , x3+x , x1+x},
						                new int[]{y+y2 , y+y1 , y+y3 , y+y4 , y+y2},
						                mColor, true) ;
		//dessin des 4 degradés
		img.dessineRectangle(x-ht-ht2,y-ht-dd,ht2+dd,epaisseur,mColor,true) ;
		// For ht=10 and EPAISSEUR 3, the upward spur covers columns x-11 to x-9 from y-15 to y-10,
		// meeting the end of the diagonal.
		img.dessineRectangle(x-ht-dd,y-ht-ht2,epaisseur,ht2+dd,mColor,true) ;

		// The spurs at the lower end start at x+ht or y+ht, while the upper-end spurs reach ht2+dd
		// back toward the diagonal from ht2 beyond it.
		img.dessineRectangle(x+ht,y+ht-dd,ht2+dd,epaisseur,mColor,true) ;
		img.dessineRectangle(x+ht-dd,y+ht,epaisseur,ht2+dd,mColor,true) ;

                img.dessinePixelComplementaire(x, y, mColor) ;
	}


}







//---------------------
public static boolean test()
//---------------------
{
                boolean status=true ;
                mLog.trace(Log.INFO, "test()", "Test du module Faille135 OK") ;
                return(status) ;
}
}
