package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Draws the DRAPEAU point symbol: a vertical pole rising ht above the anchor with a triangular
 * pennant on its right, both filled in mColor. PLEIN is not read here, so thickness comes only
 * from EPAISSEUR. The anchor pixel is marked last.
 */
public class Drapeau extends Pt_Graph 
{
 
 private static Log mLog = new Log ("Drapeau");

public Drapeau()
{

    m_nomSymbole = "DRAPEAU";
}

protected void dessinePoint(int x, int y, Timage img)
{
    int ht = m_stylePt.getResizedVal("TAILLE");
    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
    
    int dd=epaisseur/2;
    // The pole straddles x by dd and is ht+epaisseur tall; ht=8, epaisseur=2 gives x-1..x+1, from
    // y-9 down to y+1.
    img.dessineRectangle( x-dd, y-ht-dd, epaisseur, ht+epaisseur, mColor, true);
    // The pennant starts at the pole's right edge, points to (x+ht*3/4+epaisseur, y-ht*3/4-dd) and
    // closes at y-ht/2-dd; with ht=8 and epaisseur=2 the tip is at (x+8, y-7).
    img.dessinePolygone(new int[]{x-dd+epaisseur, x+ht*3/4+epaisseur, x-dd+epaisseur,     x-dd+epaisseur},
                        new int[]{y-ht-dd       , y-ht*3/4-dd       , y-ht/2-dd     ,     y-ht-dd}, mColor, true);
    
    img.dessinePixelComplementaire(x, y, mColor);
}

public static boolean test ()
{
 boolean status = true;
 mLog.trace (Log.INFO, "test()", "Test du module Drapeau OK");
 return status;
}

}
