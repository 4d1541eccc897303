package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Draws the COL0 point symbol: two horizontal lines at y±ht/2 spanning x±ht. Each line end carries
 * a short tick pointing away from the centre, up for the top line and down for the bottom one.
 * With PLEIN, or a stroke width of 1, everything is one-pixel lines. Otherwise every line is a
 * filled rectangle epaisseur thick. The anchor pixel is drawn plainly, not complemented.
 */
public class Col0 extends Pt_Graph 
{
 
 private static Log mLog = new Log ("Col0");

public Col0()
{

    m_nomSymbole = "COL0";
}

protected void dessinePoint(int x, int y, Timage img)
{
    int ht = m_stylePt.getResizedVal("TAILLE");
    int ht2=ht/2;
    // Tick length; ht=9 gives ht2=4 and lbord=4.
    int lbord = ht/3+1;
    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
    if ((plein) || (epaisseur == 1))
    {
        img.dessineTrait(x-ht, y+ht2, x+ht, y+ht2, mColor);
        img.dessineTrait(x-ht, y-ht2, x+ht, y-ht2, mColor);
        
        img.dessineTrait(x+ht, y+ht2, x+ht, y+ht2+lbord, mColor);
        img.dessineTrait(x-ht, y+ht2, x-ht, y+ht2+lbord, mColor);
        img.dessineTrait(x+ht, y-ht2, x+ht, y-ht2-lbord, mColor);
        img.dessineTrait(x-ht, y-ht2, x-ht, y-ht2-lbord, mColor);

        img.dessinePixel(x, y, mColor);
        
    }
    else
    {
        int dd=epaisseur/2;
        // In the thick form the ticks get longer by epaisseur so they still reach past the wider
        // bars.
        lbord = ht/3+epaisseur;

        img.dessineRectangle(x-ht-dd, y+ht2-dd, ht*2+epaisseur, epaisseur, mColor, true);

        img.dessineRectangle(x-ht-dd, y-ht2-dd, ht*2+epaisseur, epaisseur, mColor, true);
        
        // Bottom ticks start at y+ht2 and grow downward; top ticks start lbord above y-ht2 and end
        // on it.
        img.dessineRectangle(x-ht-dd, y+ht2, epaisseur, lbord, mColor, true);
        img.dessineRectangle(x+ht-dd, y+ht2, epaisseur, lbord, mColor, true);

        img.dessineRectangle(x-ht-dd, y-ht2-lbord, epaisseur, lbord, mColor, true);
        img.dessineRectangle(x+ht-dd, y-ht2-lbord, epaisseur, lbord, mColor, true);

        img.dessinePixel(x, y, mColor);

    }
    
}

public static boolean test ()
{
 boolean status = true;
 mLog.trace (Log.INFO, "test()", "Test du module Col0 OK");
 return status;
}

}
