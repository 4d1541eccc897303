/*
 * Draws the BORIE point symbol at a pixel anchor (x, y) into a Timage, in mColor. Size and stroke
 * width come from the style's TAILLE and EPAISSEUR values, and PLEIN picks the form. The filled
 * form is one solid polygon under a filled arc. The outline form draws a large outline and a
 * half-size one below it, each built by dessineBorne. Both forms end by marking the anchor pixel.
 */
package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Borie extends Pt_Graph 
{
 
 private static Log mLog = new Log ("Borie");

public Borie()
{

    m_nomSymbole = "BORIE";
}

protected void dessinePoint(int x, int y, Timage img)
{
    // Sizes come from the point style already scaled by getResizedVal, so every coordinate below
    // is in output pixels.
    int ht = m_stylePt.getResizedVal("TAILLE");
    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
    if (plein)
    {
        img.dessineArcCercle(x, y-ht/2, ht, new boolean[]{true,true,true,true,false,false,false,false}, mColor, true);
        int h2=ht/2;
        // The closed 14-point polygon (first and last point equal) traces an outer box and cuts an
        // inner notch back through it; with ht=8 the outer box runs x-8..x+8 and y-4..y+8.
        int[] tx={x-ht, x-ht, x+ht, x+ht, x+h2, x+h2, x+h2/2, x+h2/4, x-h2/4, x-h2/2, x-h2, x-h2, x+h2, x-ht};
        int[] ty={y+ht, y-h2, y-h2, y+ht  , y+ht, y+h2, y+h2/3, y,      y,      y+h2/3, y+h2, y+ht, y+ht,   y+ht  };
        img.dessinePolygone(tx, ty, mColor, plein);
        img.dessinePixelComplementaire(x, y, mColor);
    }
    else
    {
        dessineBorne(x, y, ht, epaisseur, img);
        
        // The inner copy is half the size and centred ht/2 lower, so ht=10 nests a size-5 outline
        // at y+5 inside the size-10 one.
        dessineBorne(x, y+ht/2, ht/2, epaisseur, img);

        img.dessinePixelComplementaire(x, y, mColor);
    }
    
}

/**
 * Draws one thick outline: an arc centred ht/2 above y plus two uprights and a base bar, all about
 * epaisseur wide and straddling the nominal edges by dd.
 */
private void dessineBorne(int x, int y, int ht, int epaisseur, Timage img)
{
    int dd=epaisseur/2;
    // Thickness comes from stacking epaisseur arcs of decreasing radius; epaisseur=3, ht=10 gives
    // dd=1 and radii 11, 10, 9.
    for (int i=0;i<epaisseur;i++)
        img.dessineArcCercle(x, y-ht/2, ht+dd-i, new boolean[]{true,true,true,true,false,false,false,false}, mColor, false);

    // The uprights are ht*3/2 tall so they run from the arc centre (y-ht/2) down to the base bar
    // at y+ht.
    img.dessineRectangle(x+ht-dd, y-ht/2-dd, epaisseur, ht*3/2, mColor, true);
    img.dessineRectangle(x-ht-dd, y-ht/2-dd, epaisseur, ht*3/2, mColor, true);
    img.dessineRectangle(x-ht-dd, y+ht-dd, ht*2+epaisseur, epaisseur, mColor, true);
}

/**
 * Self-check hook: it only logs a fixed message and always returns true.
 */
public static boolean test ()
{
 boolean status = true;
 mLog.trace (Log.INFO, "test()", "Test du module Borie OK");
 return status;
}

}
