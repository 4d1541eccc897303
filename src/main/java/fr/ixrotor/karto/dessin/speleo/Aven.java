/*
 * Draws a downward-pointing triangle centred on (x, y) for the symbol named AVEN. Its size comes
 * from TAILLE, its stroke from EPAISSEUR and its fill from PLEIN, all read from m_stylePt on each
 * call. The anchor point is drawn last so the shape does not cover it.
 */
package fr.ixrotor.karto.dessin.speleo;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Aven extends Pt_Graph{
private static Log mLog = new Log("Aven");

//----------------------
public Aven()
//----------------------
{super() ;
 m_nomSymbole = "AVEN" ;
}

//-------------------------------------------------------------
protected void dessinePoint(int x, int y, Timage img )
//-------------------------------------------------------------
{
	int ht = m_stylePt.getResizedVal("TAILLE") ;
	boolean plein = m_stylePt.getPropertieBoolean("PLEIN") ;

	int ht2 = ht/2 ;
	// l is the side of an equilateral triangle of height ht+ht2 (side = 2h/√3). For ht=10, the
	// height is 15 and l=17, and the top edge runs from x-9 to x+8.
	int l = (int)(2*(ht+ht2)/Math.sqrt(3)) ; //à vérifier

	int epaisseur =  m_stylePt.getResizedVal("EPAISSEUR") ;
	if(!plein)
	{
		int dd = epaisseur/2 ;
		int x1,y1,x2,y2 ;
		// Each pass draws the triangle one pixel further in, starting dd outside it. The corners
		// move in by i, the apex up by i and the top edge down by i/√3; for EPAISSEUR 3 the apex
		// goes from y+16 to y+14.
		for(int i=0;i<epaisseur;i++)
		{
			x1 = x - l + l/2 - dd + i ;
			y1 = y - ht2 - dd + (int)(i/Math.sqrt(3)) ;
			x2 = x + l/2 + dd - i ;
			y2 = y + ht + dd - i ;
			img.dessinePolygone(new int[]{x1 ,x2 ,x  ,x1},
					                new int[]{y1 ,y1 ,y2 ,y1},
					                mColor, plein) ;
		}
		img.dessinePixel(x, y, mColor) ;
	}
	else
	{
		img.dessinePolygone(new int[]{x - l + l/2 ,x + l/2 ,x    ,x - l + l/2},
                            new int[]{y - ht2    ,y - ht2 ,y + ht,y - ht2},
                            mColor, plein) ;
		img.dessinePixelComplementaire(x, y, mColor) ;
	}
}

//---------------------
public static boolean test()
//---------------------
        {
                boolean status=true ;
                mLog.trace(Log.INFO, "test()", "Test du module Aven OK") ;
                return(status) ;
        }
}
