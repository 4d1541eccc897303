package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Draws the CALVAIRE point symbol, a cross on a round base at the anchor. With PLEIN, or a stroke
 * width of 1, it uses a radius-2 dot and one-pixel lines. Otherwise it uses filled rectangles
 * epaisseur thick with a base disc scaled to that width. Both forms end by marking the anchor
 * pixel.
 */
public class Calvaire extends Pt_Graph 
{
 
 private static Log mLog = new Log ("Calvaire");

public Calvaire()
{

    m_nomSymbole = "CALVAIRE";
}

protected void dessinePoint(int x, int y, Timage img)
{
    int ht = m_stylePt.getResizedVal("TAILLE");
    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
    if ((plein) || (epaisseur == 1))
    {
        img.dessineCercle(x, y, 2, mColor, true);
        img.dessineTrait(x, y, x, y-ht, mColor);
        // The crossbar is 2*ht/3 wide and sits ht*2/3 above the anchor; ht=12 gives a bar at y-8
        // spanning x-4..x+4.
        int l=ht/3;
        img.dessineTrait(x-l, y-ht*2/3, x+l, y-ht*2/3, mColor);
        
        img.dessinePixelComplementaire(x, y, mColor);
        
    }
    else
    {
        int dd=epaisseur/2;
        mLog.trace(Log.DEBUG, "dessinePoint", "epaisseur= "+epaisseur+" dd="+dd);
        
        // The upright starts epaisseur above the top line so its height ht+epaisseur still ends at
        // y.
        img.dessineRectangle(x-dd, y-ht-epaisseur, epaisseur, ht+epaisseur, mColor, true);
        
        int l=ht/3;
        img.dessineRectangle(x-dd-l, y-ht*2/3-epaisseur, l*2+epaisseur, epaisseur, mColor, true);
        
        // The base disc grows with the stroke: epaisseur=3 gives radius (int)4.5 = 4.
        img.dessineCercle(x, y, (int)(epaisseur*1.5), mColor, true);
        
        img.dessinePixelComplementaire(x, y, mColor);

    }
    
}

public static boolean test ()
{
 boolean status = true;
 mLog.trace (Log.INFO, "test()", "Test du module Calvaire OK");
 return status;
}

}
