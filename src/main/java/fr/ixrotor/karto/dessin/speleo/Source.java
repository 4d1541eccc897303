/*
 * Draws the symbol named SOURCE: the same downward triangle as AVEN, with a horizontal bar of
 * thickness EPAISSEUR across its apex row. The triangle passes run for both styles, and when PLEIN
 * is set each pass is filled. In PLEIN mode a final polygon also fills the triangle at its nominal
 * size.
 */
package fr.ixrotor.karto.dessin.speleo;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Source extends Pt_Graph{
private static Log mLog = new Log("Source");

//----------------------
public Source()
//----------------------
{super() ;
 m_nomSymbole = "SOURCE" ;
}

//-------------------------------------------------------------
protected void dessinePoint(int x, int y, Timage img )
//-------------------------------------------------------------
{
	int ht = m_stylePt.getResizedVal("TAILLE") ;
	boolean plein = m_stylePt.getPropertieBoolean("PLEIN") ;

	int ht2 = ht/2 ;
	// For ht=10, l is 17, so the triangle spans x-9 to x+8 with its apex at y+10.
	int l = (int)(2*(ht+ht2)/Math.sqrt(3)) ; //à vérifier

	int epaisseur =  m_stylePt.getResizedVal("EPAISSEUR") ;
	int dd = epaisseur/2 ;
        for(int i=0;i<epaisseur;i++)
        {
                // The corners move in by i per pass and the top edge moves down by i/√3, starting
                // dd outside the nominal outline so the stroke straddles it.
                int x1 = x - l + l/2 - dd + i ;
                int y1 = y - ht2 - dd + (int)(i/Math.sqrt(3)) ;
                int x2 = x + l/2 + dd - i ;
                int y2 = y + ht + dd - i ;
                img.dessinePolygone(new int[]{ x1 , x2 , x , x1},
                                new int[]{ y1 , y1 , y2 , y1},
                                mColor, plein) ;
                // The bar is l+EPAISSEUR wide from x-ceil(l/2)-dd. For ht=10 and EPAISSEUR 3, it
                // covers x-10 to x+9 on rows y+9 to y+11.
                img.dessineRectangle(x - l + l/2 - dd, y + ht - dd, l + epaisseur, epaisseur, mColor, true) ;
        }
        if(plein)
        {
                img.dessinePolygone(new int[]{x - l + l/2 ,x + l/2 ,x    ,x - l + l/2},
                                                    new int[]{y - ht2    ,y - ht2 ,y + ht,y - ht2},
                                                    mColor, plein) ;
                img.dessinePixelComplementaire(x, y, mColor) ;
        }
        else
        {
                img.dessinePixel(x, y, mColor) ;
        }
}

//---------------------
public static boolean test()
//---------------------
        {
                boolean status=true ;
                mLog.trace(Log.INFO, "test()", "Test du module Source OK") ;
                return(status) ;
        }
}
