package fr.ixrotor.karto.points;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

/** Point geographique
 * Le pointgeographique est une matrice de 1 colonne et de trois lignes
 */
public class PT_Geo extends Matrice
{
    private static Log mLog = new Log ("PT_Geo");
    
    /** Creation du point geograohique (ajoute le coefficient auguente pour les matrices de transformation
     * @param nbLigne : nombre de ligne pour definir le point (2 en 2D et 3 en 3D)
     */
	public PT_Geo (int nbLigne)
    {
    	// The point is a single column, and its last row holds the multiplier 1, so PT_Geo(3) is
    	// [0;0;1]. With nbLigne 0 the index -1 throws. With 3 rows the coefficient sits in row 2,
    	// where Matrice.setZ writes.
    	super (nbLigne, 1);
    	m_matrice[nbLigne - 1][0] = 1;	// coefficient multiplicateur para defaut
    }

	/** R&ecupere la valeur X du point */
	public double getX () { return m_matrice[0][0];}
	/** R&ecupere la valeur Y du point */
	public double getY () { return m_matrice[1][0];}
	/** positionne la valeur X du point */
	public void setX (double x) { m_matrice[0][0] = x;}
	/** positionne la valeur Y du point */
	public void setY (double y) { m_matrice[1][0] = y;}

	/** Initialisation de la matrice a partir d'une autre
     * @param mat : matrice source a partir de laquelle on va initialise
     * @return true si ok, false si erreur
     */
	public boolean setMatrice (Matrice mat)
	{
    	if (mat == null)
    	{
    	    mLog.trace (Log.ERROR, "setMatrice()", Lang.getMsg ("Erreur d'affectation de matrice : la matrice est null"));
    	    return false;
    	}
    	// Only single-column matrices are accepted, so the point stays a column. The row count is
    	// not checked.
    	if (mat.getNbCol () != 1)
    	{
    	    mLog.trace (Log.ERROR, "setMatrice()", Lang.getMsg ("Erreur d'affectation de matrice : la matrice devrait avoir 1 colonne, elle en a")
    	    								+ ' ' + mat.getNbCol ());
    	    return false;
    	}
    	// As in Matrice, the source array is shared, not copied.
    	return super.setMatrice (mat);
	}

    /** Test le module de point geographique
     * @return true si ok, false si erreur
     */
    public static boolean test ()
    {
	Matrice test = new Matrice (4,3);
	PT_Geo test1 = new PT_Geo (3);
	boolean status = true;				// status du test
	
	for (int i = 0; i < 3;  i++)
	    test.setValeur (i, i, i + 1);
	test.logMatrice (Log.DEBUG);
	// If multiplie rejects the sizes it returns null, and setMatrice then reports false.
	test1.m_matrice[0][0] = 10;		// positionne la premiere valeur de la matrice
	test1.m_matrice[1][0] = 20;
	test1.m_matrice[2][0] = 30;
	if (!test1.setMatrice (test.multiplie (test1))) 
	{
	    status = false;
	    mLog.trace (Log.ERROR, "test()", "Erreur de multiplication de matrice");
	}
	test1.logMatrice (Log.DEBUG);
	if (test1.m_matrice[0][0] != 10 || test1.m_matrice[1][0] != 40 || test1.m_matrice[2][0] != 90 ||
		test1.m_matrice[3][0] != 0)
	{
	    status = false;
	    mLog.trace (Log.ERROR, "test()", "Erreur dans le résultat de la multiplication de matrice");
	}
	if (status) mLog.trace (Log.INFO, "test()", "Test du module Matrice OK");
	else mLog.trace (Log.ERROR, "test()", "Test du module Matrice En erreur");
	return status;
    }
}
