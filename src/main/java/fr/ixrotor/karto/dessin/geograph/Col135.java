package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Draws the COL135 point symbol: two parallel diagonal strokes running from upper-left to
 * lower-right, offset by ±d on both axes around the anchor. Each stroke ends in two short ticks at
 * its ends. With PLEIN, or a stroke width of 1, the strokes are one-pixel lines. Otherwise each
 * stroke and its two ticks form one filled polygon. The anchor pixel is drawn plainly.
 */
public class Col135 extends Pt_Graph 
{
 
 private static Log mLog = new Log ("Col135");

public Col135()
{

    m_nomSymbole = "COL135";
}

protected void dessinePoint(int x, int y, Timage img)
{
    int ht = m_stylePt.getResizedVal("TAILLE");
    // Scaling by 1/√2 keeps the diagonal's length near TAILLE: TAILLE=10 gives ht=7, then
    // d=(int)(7/2.828)=2 and lbord=3.
    ht=(int)(ht/Math.sqrt(2));
    int s=ht, d=(int)(ht/(Math.sqrt(2)*2));
    int lbord = ht/3+1;
    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
    int epaiss = m_stylePt.getResizedVal("EPAISSEUR");
    if ((plein) || (epaiss == 1))
    {
        img.dessineTrait(x-s-d-lbord, y+d-s+lbord, x-s-d, y+d-s, mColor);
        // With TAILLE=10 this stroke runs from (x-9, y-5) to (x+5, y+9); the second stroke is the
        // same shifted by (+2d, -2d).
        img.dessineTrait(x-s-d, y+d-s, x+s-d, y+d+s, mColor);
        // The far tick is one pixel longer than the near one on each stroke.
        img.dessineTrait(x+s-d, y+d+s, x+s-d-lbord-1, y+d+s+lbord+1, mColor);

        img.dessineTrait(x-s+d+lbord, y-d-s-lbord, x-s+d, y-d-s, mColor);
        img.dessineTrait(x-s+d, y-d-s, x+s+d, y-d+s, mColor);
        img.dessineTrait(x+s+d, y-d+s, x+s+d+lbord+1, y-d+s-lbord-1, mColor);

        img.dessinePixel(x, y, mColor);
        
    }
    else
    {
        // The width is scaled by 1/√2 as well, since it is applied along both axes of a diagonal
        // edge.
        epaiss =(int)(epaiss/Math.sqrt(2));
        // (x2, y2) and (x1, y1) are the stroke's end corners widened by half the width; the
        // polygon then walks out along one tick, across the stroke and back through the other
        // tick.
        int y2=y+d-s-epaiss/2, y1 = y2+s+s+epaiss, x1= x+s-d+epaiss/2, x2 = x1-s-s-epaiss;

        int[] tx = new int[]  {x1-lbord-epaiss, x1,      x2, x2-lbord-epaiss, x2-lbord, x2, x1-2*epaiss, x1-2*epaiss-lbord  , x1-lbord -epaiss };
        int[] ty = new int[]  {y1+lbord+epaiss, y1,      y2, y2+lbord+epaiss, y2+lbord+2*epaiss, y2+2*epaiss, y1       ,  y1+lbord, y1+lbord+epaiss};
        img.dessinePolygone(tx,ty,mColor, true);

        y2 = y-d-s-epaiss/2;
        y1 = y2+s+s+epaiss;
        x1= x+s+d+epaiss/2;
        x2 = x1-s-s-epaiss;
        tx = new int[]  {x1+lbord+epaiss, x1,           x2, x2+lbord+epaiss, x2+lbord+2*epaiss, x2+2*epaiss, x1  , x1+lbord  };
        ty = new int[]  {y1-lbord-epaiss, y1,           y2, y2-lbord-epaiss, y2-lbord         , y2       , y1-2*epaiss, y1-lbord-2*epaiss};
        img.dessinePolygone(tx,ty,mColor, true);

        img.dessinePixel(x, y, mColor);
    }
    
}

public static boolean test ()
{
 boolean status = true;
 mLog.trace (Log.INFO, "test()", "Test du module Col135 OK");
 return status;
}

}
