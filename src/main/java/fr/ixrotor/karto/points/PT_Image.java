package fr.ixrotor.karto.points;

import fr.ixrotor.karto.tools.Log;

/** Point image (coordonnees exprimees en pixel)
 * C'est une matrice de 3 ligne et une colonne
 */
public class PT_Image extends PT_Geo
{
    private static Log mLog = new Log ("PT_Image");
    public PT_Image ()
    {
    	// Three rows: X, Y and the multiplier 1 in row 2. There is no separate Z.
    	super (3);	// allocation de la matrice fille
    }

    /** Position le point en image
     * @param x : position X en pixel
     * @param y : position Y en pixel
     */
    public void setPixel (int x, int y)
    {
    	// Pixel integers are stored as doubles in the column.
    	setX (x);
    	setY (y);
    }
    
    /** Test le module de point image
     * @return true si ok, false si erreur
     */
    public static boolean test ()
    {
	PT_Image test = new PT_Image ();
	boolean status = true;				// status du test
	
	test.setPixel (10, 20);
	if (test.getX () != 10 || test.getY () != 20)
	{
	    mLog.trace (Log.ERROR, "test()", "Erreur sur la création d'un pixel. Mauvaises valeurs retournées pour x et y");
	    status = false;
	}
	if (status) mLog.trace (Log.INFO, "test()", "Test du module PT_Image OK");
	else mLog.trace (Log.INFO, "test()", "Test du module PT_Image En erreur");
	return status;
    }
}
