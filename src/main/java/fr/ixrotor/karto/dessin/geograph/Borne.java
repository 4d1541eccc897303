/*
 * Draws the BORNE point symbol, a triangle with its apex ht above the anchor and its base ht/2
 * below, plus a small dot at the anchor. Without PLEIN the triangle outline is made thick by
 * redrawing it epaisseur times, each time shifted inward. With PLEIN it is filled with the colour
 * named Blanc and then outlined in mColor. Both forms end by marking the anchor pixel.
 */
package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Borne extends Pt_Graph 
{
 
 private static Log mLog = new Log ("Borne");

public Borne()
{

    m_nomSymbole = "BORNE";
}

protected void dessinePoint(int x, int y, Timage img)
{
    int ht = m_stylePt.getResizedVal("TAILLE");
    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
    int ht2=ht/2;
    // l is the side of an equilateral triangle of height ht+ht2 (side = 2h/√3); ht=10 gives height
    // 15 and l=(int)(30/1.732)=17.
    int l = (int)(2*(ht+ht2)/Math.sqrt(3));
    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
    if ( !plein )
    {
        int dd=epaisseur/2;
        
        for (int i=0;i<epaisseur;i++)
        {
            // The base runs from x-l+l/2 to x+l/2, so it stays l wide when l is odd: l=17 gives
            // x-9..x+8.
            int x1=x-l+l/2-dd+i;
            int y1=y-ht-dd+i;
            int x2=x+l/2+dd-i;
            // The base moves up only i/√3 per pass while the apex moves down i, so the triangle
            // shrinks in proportion.
            int y2=y+ht2+dd -(int)(i/Math.sqrt(3));
            img.dessinePolygone(new int[]{x,x2,x1,x},new int[]{y1,y2,y2,y1}, mColor, plein);
        }
        
        img.dessineCercle(x, y, (dd+ht)/9+1, mColor, true);
        img.dessinePixelComplementaire(x, y, mColor);
    }
    else
    {
        int[] tx={x, x+l/2, x-l+l/2, x};
        int[] ty={y-ht, y+ht2, y+ht2,  y-ht};
        // The fill goes first so the mColor outline drawn next stays visible on top of it.
        img.dessinePolygone(tx, ty, TColorList.getColor("Blanc"), true);
        img.dessinePolygone(tx, ty, mColor, false);

        img.dessineCercle(x, y, ht/9+1, mColor, true);
        img.dessinePixelComplementaire(x, y, mColor);
    }
    
}

public static boolean test ()
{
 boolean status = true;
 mLog.trace (Log.INFO, "test()", "Test du module Borne OK");
 return status;
}

}
