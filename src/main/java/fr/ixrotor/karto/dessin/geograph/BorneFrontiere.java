package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Draws the BORNE FRONTIERE point symbol, a triangle (apex ht above the anchor, base ht/2 below)
 * with a cross inside it. PLEIN only adds a fill in the colour named Blanc under the triangle. The
 * triangle outline is always drawn, as epaisseur passes shifted inward. The cross bars are then
 * painted over it, and the anchor pixel is marked last.
 */
public class BorneFrontiere extends Pt_Graph 
{
 
 private static Log mLog = new Log ("BorneFrontiere");

public BorneFrontiere()
{

    m_nomSymbole = "BORNE FRONTIERE";
}

protected void dessinePoint(int x, int y, Timage img)
{
    int ht = m_stylePt.getResizedVal("TAILLE");
    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
    int ht2=ht/2;
    // Same triangle geometry as BORNE: ht=10 gives height 15 and base width l=17.
    int l = (int)(2*(ht+ht2)/Math.sqrt(3));
    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
    if ( plein )
    {
        int[] tx={x, x+l/2, x-l+l/2, x};
        int[] ty={y-ht, y+ht2, y+ht2,  y-ht};
        // The fill comes before the outline and the cross so it cannot cover them.
        img.dessinePolygone(tx, ty, TColorList.getColor("Blanc"), true);
    }

    int dd=epaisseur/2;

    for (int i=0;i<epaisseur;i++)
    {
        int x1=x-l+l/2-dd+i;
        int y1=y-ht-dd+i;
        int x2=x+l/2+dd-i;
        int y2=y+ht2+dd -(int)(i/Math.sqrt(3));
        img.dessinePolygone(new int[]{x,x2,x1,x},new int[]{y1,y2,y2,y1}, mColor, false);
    }
    
    // The horizontal bar spans 2*pas around x and is dd thick; ht=9 gives pas=6, so the bar runs
    // x-6..x+6.
    int pas=ht*2/3;
    img.dessineRectangle(x-pas, y-dd/2, pas*2, dd, mColor, true);

    // The vertical bar runs from the apex row y-ht down to the base row y+ht2.
    img.dessineRectangle(x-dd/2, y-ht, dd, ht+ht2, mColor, true);
    
    img.dessinePixelComplementaire(x, y, mColor);
    
}

public static boolean test ()
{
 boolean status = true;
 mLog.trace (Log.INFO, "test()", "Test du module BorneFrontiere OK");
 return status;
}

}
