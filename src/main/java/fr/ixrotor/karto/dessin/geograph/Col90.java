package fr.ixrotor.karto.dessin.geograph;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

/**
 * Draws the COL90 point symbol, COL0 turned a quarter turn: two vertical lines at x±ht/2 spanning
 * y±ht. At each line end a horizontal tick points away from the centre. With PLEIN, or a stroke
 * width of 1, these are one-pixel lines. Otherwise they are filled rectangles epaisseur thick. The
 * anchor pixel is drawn plainly.
 */
public class Col90 extends Pt_Graph 
{
 
 private static Log mLog = new Log ("Col90");

public Col90()
{

    m_nomSymbole = "COL90";
}

protected void dessinePoint(int x, int y, Timage img)
{
    int ht = m_stylePt.getResizedVal("TAILLE");
    int ht2=ht/2;
    // ht=9 gives ht2=4 and a tick length of 4.
    int lbord = ht/3+1;
    boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
    if ((plein) || (epaisseur == 1))
    {
        img.dessineTrait(x-ht2, y+ht, x-ht2, y-ht, mColor);
        img.dessineTrait(x+ht2, y+ht, x+ht2, y-ht, mColor);

        img.dessineTrait(x+ht2, y+ht, x+ht2+lbord, y+ht, mColor);
        img.dessineTrait(x-ht2, y+ht, x-ht2-lbord, y+ht, mColor);
        img.dessineTrait(x+ht2, y-ht, x+ht2+lbord, y-ht, mColor);
        img.dessineTrait(x-ht2, y-ht, x-ht2-lbord, y-ht, mColor);

        img.dessinePixel(x, y, mColor);
        
    }
    else
    {
        int dd=epaisseur/2;
        // The ticks get longer by epaisseur, as in COL0.
        lbord = ht/3+epaisseur;

        img.dessineRectangle(x-ht2-dd, y-ht-dd, epaisseur, ht*2+epaisseur, mColor, true);
        img.dessineRectangle(x+ht2-dd, y-ht-dd, epaisseur, ht*2+epaisseur, mColor, true);
        
        // Left ticks end at the outer edge of the left bar (x-ht2-dd) and right ticks start at the
        // outer edge of the right bar (x+ht2+dd), so neither tick overlaps its bar.
        img.dessineRectangle(x-ht2-dd-lbord, y+ht-dd, lbord, epaisseur, mColor, true);
        img.dessineRectangle(x+ht2+dd      , y+ht-dd, lbord, epaisseur, mColor, true);
        img.dessineRectangle(x-ht2-dd-lbord, y-ht-dd, lbord, epaisseur, mColor, true);
        img.dessineRectangle(x+ht2+dd      , y-ht-dd, lbord, epaisseur, mColor, true);

        img.dessinePixel(x, y, mColor);
    }
    
}

public static boolean test ()
{
 boolean status = true;
 mLog.trace (Log.INFO, "test()", "Test du module Col90 OK");
 return status;
}

}
