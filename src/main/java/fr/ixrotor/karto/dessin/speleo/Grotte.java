/*
 * Draws the symbol named GROTTE: an arc of radius ht around (x, y), plus two horizontal strokes of
 * length ht running outward from the points on the circle at x±ht/2 near its bottom. A thick
 * stroke is drawn as concentric arcs and filled rectangles. PLEIN is not read, so the symbol is
 * never filled.
 */
package fr.ixrotor.karto.dessin.speleo;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Grotte extends Pt_Graph{
private static Log mLog = new Log("Grotte");

//----------------------
public Grotte()
//----------------------
{super() ;
 m_nomSymbole = "GROTTE" ;
}

//-------------------------------------------------------------
protected void dessinePoint(int x, int y, Timage img )
//-------------------------------------------------------------
{
	int ht = m_stylePt.getResizedVal("TAILLE") ;
	int epaisseur = m_stylePt.getResizedVal("EPAISSEUR") ;
	// The cast applies before the halving: ht=10 gives (int)17.32 = 17, then 8, then 7 after the
	// subtraction. ht/2 and ht·√3/2 are the coordinates of a point on the circle.
	int cos30 = (int)(ht * Math.sqrt(3))/2 - 1;

	if(epaisseur == 1)
	{
                                {
                                    // This eight-entry flag array is passed to dessineArcCercle to
                                    // choose which parts of the circle are drawn; entries 5 and 6
                                    // are false.
                                    boolean [] zs={true,true,true,true,true,false,false,true};
					img.dessineArcCercle(x,y,ht,zs,mColor,false);
                                }
                //droite
		img.dessineTrait(x + (ht/2), y + cos30, x + (ht/2) + ht, y + cos30, mColor);
                //gauche
		img.dessineTrait(x - (ht/2), y + cos30, x - (ht/2) - ht, y + cos30, mColor) ;

		img.dessinePixel(x, y, mColor) ;
	} else {
		int dd = epaisseur/2 ;
                for(int i=0;i<epaisseur;i++)
		{
                                {
                                    boolean [] zs={true,true,true,true,true,false,false,true};
					// The radii run from ht-dd to ht-dd+EPAISSEUR-1, so the thick arc straddles
					// the one-pixel arc.
					img.dessineArcCercle(x,y,ht-dd+i,zs,mColor,false);
                                }
                }
		// Moving the row up by dd centres the rectangles of height EPAISSEUR on the row of the
		// one-pixel strokes.
		cos30 -= dd ;
		//droite
                img.dessineRectangle(x + (ht/2)  + dd, y + cos30, ht, epaisseur, mColor, true) ;
                //gauche
                img.dessineRectangle(x - (ht/2) - dd - ht, y + cos30, ht, epaisseur, mColor, true) ;

		img.dessinePixel(x, y, mColor) ;
	}

}


//---------------------
public static boolean test()
//---------------------
{
                boolean status=true ;
                mLog.trace(Log.INFO, "test()", "Test du module Grotte OK") ;
                return(status) ;
}
}
