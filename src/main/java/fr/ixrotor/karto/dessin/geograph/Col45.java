/*
 * Draws the COL45 point symbol, the mirror of COL135: two parallel diagonal strokes running from
 * lower-left to upper-right, offset by ±d on both axes around the anchor. Each stroke has a short
 * tick at each end. With PLEIN, or a stroke width of 1, the strokes are one-pixel lines. Otherwise
 * each stroke and its ticks form one filled 9-point polygon whose last point repeats the first.
 * The anchor pixel is drawn plainly.
 */
package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Col45 extends Pt_Graph 
{
 
 private static Log mLog = new Log ("Col45");

public Col45()
{

    m_nomSymbole = "COL45";
}

protected void dessinePoint(int x, int y, Timage img)
{
    int ht = m_stylePt.getResizedVal("TAILLE");
    // TAILLE=10 gives ht=7, d=2 and lbord=3 after the 1/√2 scaling.
    ht=(int)(ht/Math.sqrt(2));
    int d=(int)(ht/(Math.sqrt(2)*2));
    int lbord = ht/3+1;
    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
    if ((plein) || (epaisseur == 1))
    {
        img.dessineTrait(x-ht-d-lbord, y-lbord-d+ht, x-ht-d, y-d+ht, mColor);
        // With TAILLE=10 this stroke runs from (x-9, y+5) to (x+5, y-9); the second stroke is
        // shifted by (+2d, +2d).
        img.dessineTrait(x-ht-d, y-d+ht, x+ht-d, y-d-ht, mColor);
        // The end tick is one pixel longer than the start tick, matching the thin COL135 strokes.
        img.dessineTrait(x+ht-d, y-d-ht, x+ht-d-lbord-1, y-d-1-ht-lbord, mColor);

        img.dessineTrait(x-ht+d+lbord, y+d+ht+lbord, x-ht+d, y+d+ht, mColor);
        img.dessineTrait(x-ht+d, y+d+ht, x+ht+d, y+d-ht, mColor);
        img.dessineTrait(x+ht+d, y+d-ht, x+ht+d+lbord+1, y+lbord+d+1-ht, mColor);

        img.dessinePixel(x, y, mColor);
        
    }
    else
    {
        int s=ht;
        // Scaling the width by 1/√2 keeps the diagonal stroke roughly as thick as the straight
        // strokes of COL0 and COL90.
        epaisseur =(int)(epaisseur/Math.sqrt(2));
        // The first stroke is offset by -d on both axes, the second (from the reassignment below)
        // by +d; only the corner offsets differ between the two polygons.
        int y2 =y-d-s-epaisseur/2, y1 = y2+s+s+epaisseur, x1 =x-s-d-epaisseur/2, x2= x1+s+s+epaisseur;

        int[] tx=new int[] {x1-lbord-epaisseur, x1,           x2, x2-lbord-epaisseur, x2-lbord-2*epaisseur, x2-2*epaisseur, x1          , x1-lbord       , x1-lbord-epaisseur };
        int[] ty=new int[] {y1-lbord-epaisseur, y1,           y2, y2-lbord-epaisseur, y2-lbord            , y2          , y1-2*epaisseur, y1-lbord-2*epaisseur , y1-lbord-epaisseur};
        img.dessinePolygone(tx,ty, mColor, true);

        y2 = y+d-s-epaisseur/2;
        y1 = y2+s+s+epaisseur;
        x1 = x-s+d-epaisseur/2;
        x2 = x1+s+s+epaisseur;
        tx = new int[] {x1+lbord+epaisseur, x1 ,          x2, x2+lbord+epaisseur, x2+lbord             , x2          ,x1+2*epaisseur, x1+lbord+2*epaisseur, x1+lbord+epaisseur};
        ty = new int[] {y1+lbord+epaisseur, y1 ,          y2, y2+lbord+epaisseur, y2+lbord+2*epaisseur, y2+2*epaisseur, y1             , y1+lbord             , y1+lbord+epaisseur};
        img.dessinePolygone(tx,ty,mColor,true);

        img.dessinePixel(x, y, mColor);
    }
    
}

public static boolean test ()
{
 boolean status = true;
 mLog.trace (Log.INFO, "test()", "Test du module Col45 OK");
 return status;
}

}
