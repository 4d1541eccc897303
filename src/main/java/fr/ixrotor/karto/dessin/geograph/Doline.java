package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Draws the DOLINE point symbol: a circle of radius ht around the anchor with three spokes from
 * the centre. One spoke goes straight up and two go down-left and down-right, 30° below the
 * horizontal. With PLEIN, or a stroke width of 1, it uses a single circle outline and one-pixel
 * lines. Otherwise it uses epaisseur concentric circles and filled bands for the spokes. Both
 * forms end by marking the anchor pixel.
 */
public class Doline extends Pt_Graph 
{
 
 private static Log mLog = new Log ("Doline");

public Doline()
{
    m_nomSymbole = "DOLINE";
}

protected void dessinePoint(int x, int y, Timage img)
{
    int ht = m_stylePt.getResizedVal("TAILLE");
    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
    // The non-short-circuit | evaluates both tests, but they are side-effect free, so the result
    // is the same as with ||.
    if (plein | (epaisseur == 1))
    {
        img.dessineCercle(x, y, ht, mColor, false);
        // The slanted spokes end at (±ht·cos30°, ht/2), on the circle; ht=10 gives (±8, 5).
        int cos30=(int)(ht*Math.sqrt(3)/2);
        img.dessineTrait(x, y, x, y-ht, mColor);
        img.dessineTrait(x, y, x+cos30, y+ht/2, mColor);
        img.dessineTrait(x, y, x-cos30, y+ht/2, mColor);

        img.dessinePixelComplementaire(x, y, mColor);
    }
    else
    {
        int dd=epaisseur/2;
        // plein is always false in this branch, so these are outlines; epaisseur=3, ht=10 gives
        // radii 9, 10, 11.
        for (int i=0;i<epaisseur;i++)
            img.dessineCercle(x, y, ht-dd+i, mColor, plein);
        
        int cos30=(int)(ht*Math.sqrt(3)/2);
        img.dessineRectangle(x-dd, y-ht, epaisseur, ht, mColor, true);
        // Each slanted spoke is a parallelogram made from the thin segment shifted by dd and
        // widened by epaisseur on both axes.
        img.dessinePolygone(new int[]{x-dd,x-cos30-dd,x-cos30-dd+epaisseur,x-dd+epaisseur, x-dd}, new int[]{y-dd,y+ht/2-dd,y+ht/2-dd+epaisseur,y+epaisseur-dd,y-dd}, mColor, true);
        img.dessinePolygone(new int[]{x+dd,x+cos30+dd,x+cos30+dd-epaisseur,x+dd-epaisseur, x+dd}, new int[]{y-dd,y+ht/2-dd,y+ht/2-dd+epaisseur,y+epaisseur-dd,y-dd}, mColor, true);
        

        img.dessinePixelComplementaire(x, y, mColor);
    }
    
}

public static boolean test ()
{
 boolean status = true;
 mLog.trace (Log.INFO, "test()", "Test du module Doline OK");
 return status;
}

}
