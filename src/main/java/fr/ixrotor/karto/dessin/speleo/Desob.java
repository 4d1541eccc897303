/*
 * Draws the symbol named DESOB as six circles around (x, y): two on row y, one above and three on
 * a lower row. Filled mode draws each circle once as a solid disc. Outline mode repeats the six
 * circles with shrinking radii to build a thick ring. dessinePoint picks the radius and pass
 * count, and dessineSymboleDesob places the circles.
 */
package fr.ixrotor.karto.dessin.speleo;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Log;

public class Desob extends Pt_Graph{
private static Log mLog = new Log("Desob");

//----------------------
public Desob()
//----------------------
{super() ;
 m_nomSymbole = "DESOB" ;
}

//-------------------------------------------------------------
protected void dessinePoint(int x, int y, Timage img )
//-------------------------------------------------------------
{
	int ht = m_stylePt.getResizedVal("TAILLE") ;
	boolean plein = m_stylePt.getPropertieBoolean("PLEIN") ;

	// In filled mode the circle spacing equals the radius, so the two circles on row y, each ht/3
	// from the centre, touch at (x, y).
	int rayon = ht/3 ;


	int epaisseur =  m_stylePt.getResizedVal("EPAISSEUR") ;
	if(plein)
	{
		dessineSymboleDesob(x,y,epaisseur,rayon,rayon, plein, mColor, img) ;
		img.dessinePixelComplementaire(x, y, mColor) ;
	}
	else
	{
		int dd = epaisseur/2 ;
		// For ht=12 and EPAISSEUR 3, rayon is 4 and the passes draw radii 4, 3 and 2, keeping the
		// centres 4 and 8 pixels apart.
		rayon = ht/4 + dd ;
		// The rayon>i test ends the loop before a radius would drop to zero when EPAISSEUR exceeds
		// the radius.
		for(int i=0;i<epaisseur && (rayon>i) ;i++)
		{
			dessineSymboleDesob(x,y,epaisseur,rayon ,rayon - i, plein, mColor, img) ;
		}
		img.dessinePixel(x, y, mColor) ;
	}

}

//----------------------------------------------------------------------------------------------------------------------------------------
private void dessineSymboleDesob(int x, int y, int epaisseur, int r1, int rayon, boolean plein,TColor mColor, Timage img)
//----------------------------------------------------------------------------------------------------------------------------------------
{
	// r1 sets where the circles sit and rayon sets how big they are. Outline passes keep r1 fixed
	// while rayon shrinks, so the rings stay concentric.
	int p = r1 ;
	img.dessineCercle(x-p,y,rayon, mColor, plein); //cercle gauche centré
	img.dessineCercle(x+p,y,rayon, mColor, plein); //cercle droit centré
	p *= 2 ;
	img.dessineCercle(x,y-p, rayon, mColor, plein) ; //cercle haut
	img.dessineCercle(x-p,y+p, rayon, mColor, plein) ; //cercle bas gauche
	img.dessineCercle(x,y+p, rayon, mColor, plein) ; //cercle bas du milieu
	img.dessineCercle(x+p,y+p, rayon, mColor, plein) ; //cercle bas droit
}
//---------------------
public static boolean test()
//---------------------
{
                boolean status=true ;
                mLog.trace(Log.INFO, "test()", "Test du module Desob OK") ;
                return(status) ;
}
}
