package fr.ixrotor.karto.points;

import fr.ixrotor.karto.tools.Log;

/** Ce point represente un point du terrain
 * Il s'agit d'une matrice de coefficient 4x1, un des coefficients restant 
 * pour faire les transformations matricielles
 */
public class PT_Terrain extends PT_Geo
{
    private static Log mLog = new Log ("PT_Terrain");
    
    /** construction du point du terrain */
	public PT_Terrain () { super (4);}
	
	/** positionne la valeur du point
	 * @param x : valeur d'abscisse du point
	 * @param y : valeur d'ordonnee du point
	 * @param z : valeur de la cote du point
	 */
	protected void setPoint (double x, double y, double z) { setX (x); setY (y); setZ (z);}

	/** Positionne la valeur Z du point */
	public void setZ (double z) { m_matrice[2][0] = z;}
	/** Recupere la valeur Z du point */
	public double getZ () { return m_matrice[2][0];}
	
    /** Test le module de point terrain
     * @return true si ok, false si erreur
     */
    public static boolean test ()
    {
    	PT_Terrain test = new PT_Terrain ();
	boolean status = true;				// status du test
	
	// setPoint is protected, so this test goes through X, Y and Z on rows 0 to 2.
	test.setPoint (10,  20,  30);
	if (test.getX () != 10 || test.getY () != 20 || test.getZ () != 30)
	{
	    mLog.trace (Log.ERROR, "test()", "Erreur sur la création d'un point terrain. Mauvaises valeurs retournées pour x, y et z");
	    status = false;
	}
	if (status) mLog.trace (Log.INFO, "test()", "Test du module PT_Terrain OK");
	else mLog.trace (Log.INFO, "test()", "Test du module PT_Terrain En erreur");
	return status;
    }

}
