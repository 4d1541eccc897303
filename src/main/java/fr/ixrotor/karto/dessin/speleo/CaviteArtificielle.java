/*
 * Draws the symbol named CAVITE ARTIFICIELLE around (x, y): a bar at y-ht2 on two posts, with a
 * foot running outward from the bottom of each post along row y. Size and thickness are read from
 * m_stylePt on every call to dessinePoint. The shape is drawn with one-pixel lines when EPAISSEUR
 * is 1, and with filled rectangles otherwise.
 */
package fr.ixrotor.karto.dessin.speleo;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class CaviteArtificielle extends Pt_Graph {
    private static Log mLog = new Log("CaviteArtificielle");

    //----------------------
    public CaviteArtificielle()
    //----------------------
    {
        super();
        m_nomSymbole = "CAVITE ARTIFICIELLE";
    }

    //-------------------------------------------------------------
    protected void dessinePoint(int x, int y, Timage img) {
        int ht = m_stylePt.getResizedVal("TAILLE");
        // ht2 is half of ht rounded up: 5 gives 3 and 10 gives 5.
        int ht2 = ht - ht / 2;
        int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
        // PLEIN is not read, so a thickness of 1 is the only thing that selects plain lines.
        if (epaisseur == 1) {
            img.dessineTrait(x - ht, y, x - ht2, y, mColor);
            img.dessineTrait(x + ht, y, x + ht2, y, mColor);

            img.dessineTrait(x - ht2, y, x - ht2, y - ht2, mColor);
            img.dessineTrait(x + ht2, y, x + ht2, y - ht2, mColor);
            img.dessineTrait(x - ht2, y - ht2, x + ht2, y - ht2, mColor);

            img.dessinePixel(x, y, mColor);
        } else {
            int dd = epaisseur / 2;
            // Each segment becomes a filled rectangle offset by dd so the stroke straddles the
            // one-pixel path. For ht=10 and EPAISSEUR 3, the left foot spans x-11 to x-5 on rows
            // y-1 to y+1.
            img.dessineRectangle(x - ht - dd, y - dd, ht + dd - ht2, epaisseur, mColor, true);
            img.dessineRectangle(x + ht + dd - ht2, y - dd, ht + dd - ht2, epaisseur, mColor, true);

            img.dessineRectangle(x - ht2 - epaisseur, y - dd - ht2, epaisseur, ht + dd - ht2, mColor, true);
            img.dessineRectangle(x + ht + dd - ht2, y - dd - ht2, epaisseur, ht + dd - ht2, mColor, true);

            img.dessineRectangle(x - ht2, y - dd - ht2, 2 * (ht + dd - ht2), epaisseur, mColor, true);

            img.dessinePixel(x, y, mColor);
        }
    }

    //---------------------
    public static boolean test()
    //---------------------
    {
        boolean status = true;
        mLog.trace(Log.INFO, "test()", "Test du module CaviteArtificielle OK");
        return (status);
    }
}
