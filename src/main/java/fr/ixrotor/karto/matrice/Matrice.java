package fr.ixrotor.karto.matrice;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

/** Class representant une matrice simple (2 ou 3 dimensions
 */
public class Matrice 
{
	/**tableau des valeurs de la matrice */
    protected double m_matrice[][] = null;	// valeur de la matrice

    /** log de debuggage (pour les erreurs)*/
    private Log mLog = new Log ("Matrice");
    
	/**Constrcuteur de la matrice
	 * @param nbLigne : nombre de ligne de la matrice
	 * @param nbCol : nombre de colonne de la matrice
	 */
    public Matrice (int nbLigne, int nbCol)
	{
	    // Java already fills a new double array with 0.0, so the loop below only restates it.
	    // Every row gets nbCol entries, which getNbCol relies on by reading row 0; with 0 rows
	    // getNbCol throws ArrayIndexOutOfBoundsException.
	    m_matrice = new double[nbLigne][nbCol];
	    for (int i = 0; i < nbLigne; i ++)
		for (int j = 0; j < nbCol; j++)
		    m_matrice[i][j] = 0;
	}
    
    /**Accesseur sur le nombre de colonne de la matrice
     * @return nombre de colonne
     */
	public int getNbCol () { return m_matrice[0].length;} // nombre de colonne de la matrice

	/**Accesseur sur le nombre de ligne de la matrice
	 * @return nombre de ligne
	 */
    public int getNbLigne () { return m_matrice.length;} // nombre de ligne de la matrice
    
    /**Accesseur sur une valeur de la matrice
     * @param i : indice de ligne de la valeur voulu
     * @param j : indice de colonne de la valeur voulu
     * @return la valeur voulu
     */
    public double getValeur (int i, int j)	{return m_matrice[i][j]; /* valeur de la matrice*/} 

    /**Positionnement d'une valeur de la matrice
     * @param i : indice de ligne de la valeur voulu
     * @param j : indice de colonne de la valeur voulu
     * @param val : valeur a positionner
     */
    public void setValeur (int i, int j, double val) { m_matrice[i] [j] = val;/* valeur de la matrice*/} 
    
    /** Accesseur pour recupere l'abscisse de la valeur de la matrice
     * @return le X correspondant (premiere ligne)
     */
    public double getX () { return m_matrice[0][0];}
    
    /**Accesseur pour positionner la valeur de l'abscisse
     * @param val : valeur voulu
     */
    public void setX (double val) { m_matrice[0][0] = val;}
    
    /** Accesseur pour recupere l'ordonnee de la valeur de la matrice
     * @return le Y correspondant (deuxieme ligne)
     */
    public double getY () { return m_matrice[1][0];}
    
    /**Accesseur pour positionner la valeur de l'odornnee
     * @param val : valeur voulu
     */
    public void setY (double val) { m_matrice[1][0] = val;}
    
    /** Accesseur pour recupere la cote de la valeur de la matrice
     * @return le Z correspondant (troisieme ligne)
     */
    public double getZ () { return m_matrice[2][0];}
    
    /**Accesseur pour positionner la valeur de la cote
     * @param val : valeur voulu
     */
    public void setZ (double val) { m_matrice[2][0] = val;}
    
    /** Initialisation de la matrice a partir d'une autre
     * @param mat : matrice source
     * @return true si ok, false si erreur
     */
    public boolean setMatrice (Matrice mat)
    {
    	if (mat == null)
    	{
    	    mLog.trace (Log.ERROR, "setMatrice()", Lang.getMsg ("Erreur d'affectation de matrice : la matrice est null"));
    	    return false;
    	}
    	// The array is shared, not copied: after this call a setValeur on either matrix changes
    	// both. Use clone() when an independent copy is needed.
    	m_matrice = mat.m_matrice;	// affectation de la matrice
    	return true;
    }
   
    /** extrait la matrice, dans le fichier debuggage
     * @param level : niveau de trace demande (a mettre dans les fichiers de log)
     */
    public void logMatrice (int level)
    {
    	// verification si on ecrit dans le fichier
    	if (!mLog.isTraceAffichable (level)) return;
    	
	// Rows are written at the requested level, but the closing line below is always written at
	// DEBUG.
	for (int i = 0; i < getNbLigne (); i++)
	{
	    String ligne = "";
	    for (int j = 0; j < getNbCol (); j++)
	    	ligne += m_matrice[i][j] + "  ";	
	    mLog.trace (level, "logMatrice()", "Matrice[" + i + "]=" + ligne);
	}
	mLog.trace (Log.DEBUG, "logMatrice()", "Fin de la matrice");
    }
    
    /** multiplie la matrice par une autre
     * @param mat : matrice B dans A x B = C
     * @return matrice produit si ok, null sinon
     */
    public Matrice multiplie (Matrice mat)
    {
	// teste que les matrices soient multipliable.
	if (getNbCol () != mat.getNbLigne ())
	{
	    // A x B needs columns of A equal to rows of B, e.g. 4x3 times 3x1 gives 4x1. On mismatch
	    // both operands are logged and null is returned, so callers must test for null. A null mat
	    // throws NullPointerException at the check above.
	    mLog.trace (Log.ERROR, "multiplie()", Lang.getMsg ("Erreur, les 2 matrices, n'ont pas une taille commune (Y: %% et X: %%)"), 
	    		new Object[]{Integer.valueOf (getNbCol ()), Integer.valueOf (mat.getNbLigne ())});
	    mLog.trace (Log.DEBUG, "multiplie()", "Matrice 1 : ");
	    logMatrice (Log.DEBUG);				// matrice
	    mLog.trace (Log.DEBUG, "multiplie()", "Matrice 2 : ");
	    mat.logMatrice (Log.DEBUG);
	    return null;
	}
	// creation matrice resultat
	Matrice result = new Matrice (getNbLigne (), mat.getNbCol ()); 
	// The result has this matrix's rows and mat's columns. Cell (i,j) is the dot product of row i
	// here with column j of mat.
	for (int i = 0; i < result.getNbLigne (); i ++)
	    for (int j = 0; j < result.getNbCol (); j++)
	    {
		result.m_matrice[i][j] = 0;
		// k runs over the shared dimension, getNbCol() here, which equals mat.getNbLigne().
		for (int k = 0; k < getNbCol (); k++)
		    result.m_matrice[i][j] += m_matrice[i][k] * mat.m_matrice[k][j];
	    }
	return result;
    }

    /** convertit la matrice en une chaine de caractere
     * @return la valeur en chaine de caractere
     */
    public String toString ()
    {
    	// Values in a row are followed by two spaces and each row by " / ". A 2x1 column [1;2]
    	// gives "1.0   / 2.0   / ".
    	String val = "";
    	for (int i = 0; i < getNbLigne (); i++)
    	{
    		for (int j = 0; j < getNbCol (); j++)
    			val += m_matrice[i][j] + "  ";	
    		val += " / ";
    	}
    	return val;
    }

    /** Transformation d'echelle de la matrice
     * @param facteurX : facteur d'echelle en X
     * @param facteurY : facteur d'echelle en Y
     * @param facteurZ : facteur d'echelle en Z
     * @return true si ok, false si erreur
     */
    public boolean addScale (double facteurX, double facteurY, double facteurZ)
    {
    	// verification de la taille des matrices
    	if (getNbLigne ()  < 3)
    	{
    		mLog.trace (Log.ERROR, "addScale", Lang.getMsg ("Matrice trop petite, pour cette fonction : nombre de lignes") +
    				"=" + getNbLigne ());
    		return false;
    	}
    	// Needs at least 3 rows. Rows 0 to 2 are scaled across every column and later rows are
    	// untouched; row 0 [1,2] with facteurX 2 becomes [2,4].
    	for (int j = 0; j < getNbCol (); j++)
    	{
    	    m_matrice[0][j] *= facteurX;
    	    m_matrice[1][j] *= facteurY;
    	    m_matrice[2][j] *= facteurZ;
    	}
    	return true;
    }
    /** Rotation autour de l'axe Z
     * @param angleRotation : angle de rotation en radians
     * @return true si ok, false si erreur
     */
    public boolean addRotateZ (double angleRotation)
    {
    	// verification de la taille des matrices
    	if (getNbLigne ()  < 2)
    	{
    		mLog.trace (Log.ERROR, "addRotateZ", Lang.getMsg ("Matrice trop petite, pour cette fonction : nombre de lignes") +
    				"=" + getNbLigne ());
    		return false;
    	}

	    // The rotation is applied by right multiplication (this x rot), so rot is square with the
	    // size of the column count; a single-column point uses left multiplication (rot x this),
	    // with rot sized by the row count. For an angle of PI/2, cos is about 0 and sin is 1.
	    boolean point = (getNbCol () == 1);
	    double cos = Math.cos (angleRotation);		// cos de l'angle
	    double sin = Math.sin (angleRotation);		// sinus de l'angle

	    mLog.trace (Log.DEBUG, "addRotateZ", "angle=" + angleRotation + " cos=" + cos + " sin=" + sin);
	    
	    // matrice de rotation
	    int taille = point ? getNbLigne () : getNbCol ();
	    Matrice rot = new Matrice (taille, taille);	// alloue une matrice de rotation, taille d'un vecteur
	    // Upper-left 2x2 block [cos -sin; sin cos]. The diagonal is set to 1 below only for
	    // columns 3 and 4.
	    rot.m_matrice[0][0] = cos;
	    rot.m_matrice[0][1] = -sin;
	    rot.m_matrice[1][0] = sin;
	    rot.m_matrice[1][1] = cos;
	    if (rot.getNbCol () >= 3) rot.m_matrice[2][2] = 1;
	    if (rot.getNbCol () >= 4) rot.m_matrice[3][3] = 1;
	    
	    mLog.trace (Log.DEBUG, "addRotateZ", "rotation angle=" + angleRotation);
	    mLog.trace (Log.DEBUG, "addRotateZ", "Matrice initiale");
	    logMatrice (Log.DEBUG);
	    mLog.trace (Log.DEBUG, "addRotateZ", "Matrice de rotation");
	    rot.logMatrice (Log.DEBUG);
	    
	    // recherche de la matrice rotation
	    Matrice result = point ? rot.multiplie (this) : multiplie (rot);
	    if (result == null) return false;
	    // result is a fresh matrix, so taking its array shares nothing with the caller.
	    m_matrice = result.m_matrice;	// affectation de la matrice de rotation
	    
	    mLog.trace (Log.DEBUG, "addRotateZ", "Matrice résultat");
	    result.logMatrice (Log.DEBUG);

	    return true;
    }
    
    /** Symetrie suivant l'axe Y
     * @param centre valeur du centre de symetrie (non utilisee)
     * @return true si ok, false si erreur
     */
    public boolean addSymetrieY (double centre)
    {
    	// Only entry (1,1) changes sign. centre is not read; the size check guards this index.
    	if (getNbLigne () < 2 || getNbCol () < 2)
    	{
    		mLog.trace (Log.ERROR, "addSymetrieY", Lang.getMsg ("Matrice trop petite, pour cette fonction : nombre de lignes") +
    				"=" + getNbLigne ());
    		return false;
    	}
    	m_matrice[1][1] *= -1;
    	return true;
    }
    
    /** translation
     * @param tx : deplacement en X de la matrice
     * @param ty : deplacement en Y de la matrice
     * @param tz : deplacement en Z de la matrice
     * @return true si ok, false si erreur
     */
    public boolean addTranslate (double tx, double ty, double tz)
    {
    	// verification de la taille des matrices
    	if (getNbLigne ()  < 3)
    	{
    		mLog.trace (Log.ERROR, "addTranslate", Lang.getMsg ("Matrice trop petite, pour cette fonction : nombre de lignes") +
    				"=" + getNbLigne ());
    		return false;
    	}
     	// The shift goes into the last column of rows 0 to 2. A 4x4 identity with tx=5 gets entry
     	// (0,3) = 5.
     	int j = getNbCol () - 1;
     	m_matrice[0][j] += tx;
     	m_matrice[1][j] += ty;
     	m_matrice[2][j] += tz;
     	return true;
    }
    
	/** Creation d'une matrice identite.
	 *  Une matrice est identite lorsqu'elle n'a que des 1 sur la diagonale
	 * @param n : taille de la matrice (nb ligne et nb colonne)
	 * @return la matrice
	 */
	public static Matrice matriceIdentite (int n)
	{
		// The new matrix is all zeros, so only the diagonal needs setting.
		Matrice mat = new Matrice (n, n);
		// positionnement des bons elements
		for (int i = 0; i < n; i++) 
		    mat.m_matrice[i][i] = 1;
		return mat;
	}
	/**Clone la matrice courante.
	 * @return un objet equivalent a celui-ci
	 */
	public Matrice clone ()
	{
		// recupere les dimensions de la matrice
		int nbLigne = getNbLigne (), nbCol = getNbCol ();
		// Deep copy, unlike setMatrice, which shares the source array.
		Matrice obj = new Matrice (nbLigne, nbCol);
		for (int i = 0; i < nbLigne; i ++)
			for (int j = 0; j < nbCol; j ++)
				obj.m_matrice[i][j] = m_matrice[i][j];
		return obj;
	}

	/** Recupere la matrice inverse
	 * Methode a surcharger
	 * @return la matrice inverse
	 */
	public Matrice getMatriceInverse ()
	{
    	// The exception is never thrown. It is built only so the log records the call stack. Null
    	// is returned unless a subclass overrides this method.
    	Exception e = new Exception ("Trace");		// exeception, afin de tracer le chemin
    	mLog.trace (Log.ERROR, e, "getMatriceInverse",
    			Tools.formatChaineParam (Lang.getMsg ("Fonction non implémentée pour l'objet %%, appel interdit !"),
    						new Object[]{getClass ().toString ()}));
    	return null;
	}

    /** Test le module de matrice
     * @return true si ok, false si erreur
     */
    public static boolean test ()
    {
	// The diagonal 1,2,3 times the column [10,20,30] must give [10,40,90,0]. The fourth row stays
	// 0.
	Matrice test = new Matrice (4, 3);
	Matrice test1 = new Matrice (3, 1);
	boolean status = true;				// status du test
	
	for (int i = 0; i < 3;  i++)
	    test.m_matrice[i][i] = i + 1;			// init matrice
	// multiplication de la matrice
	test.mLog.trace (Log.DEBUG, "test()", "multiplication de la matrice : ");
	test.logMatrice (Log.DEBUG);
	test1.setX (10);	test1.setY (20);	test1.setZ (30);
	test.mLog.trace (Log.DEBUG, "test()", "par de la matrice : ");
	test1.logMatrice (Log.DEBUG);				// matrice
	test1 = test.multiplie (test1);
	if (test1 == null)	
	{
	    status = false;
	    test.mLog.trace (Log.ERROR, "test()", "Erreur de multiplication de matrice : matrice nulle");
	}
	else
	{
	    test1.logMatrice (Log.DEBUG);				// matrice resultat
	    if (test1.getX () != 10 || test1.getY () != 40 || test1.getZ () != 90 ||
		    test1.m_matrice[3][0] != 0)
	    {
		status = false;
		test.mLog.trace (Log.ERROR, "test()", "Erreur dans le résultat de la multiplication de matrice");
	    }
	}
	test = matriceIdentite (4);		// construction matrice identite
	test1 = new Matrice (4, 4);		// construction matrice 4x4
	// remplissage valeur
	int n = 0;
	// Cell (i,j) gets 4i+j, i.e. 0..15 row by row, so identity x test1 must reproduce that same
	// order.
	for (int i = 0; i < test1.getNbCol(); i++)
		for (int j = 0; j < test1.getNbLigne(); j++)
			test1.setValeur (i, j, n ++);
	// calcul la matrice
	Matrice result = test.multiplie (test1);
	test.mLog.trace (Log.DEBUG, "test()", "multiplication matriciel");
	test.logMatrice (Log.DEBUG);
	test.mLog.trace (Log.DEBUG, "test()", "par");
	test1.logMatrice (Log.DEBUG);
	test.mLog.trace (Log.DEBUG, "test()", "résultat:");
	result.logMatrice (Log.DEBUG);
	// verifie la valeur de la matrice
	if (result.getNbCol() != 4 && result.getNbLigne () != 4)
		test.mLog.trace (Log.WARNING, "test()", "Mauvaise valeur obtenue lors de multiplication : taille matrice= "
				+ result.getNbCol() + "x" + result.getNbLigne () + "  attendu : 4x4");
	n = 0;
	for (int i = 0; i < result.getNbCol(); i++)
		for (int j = 0; j < result.getNbLigne (); j++)
		{
			if (n != result.getValeur (i,  j))
			{
			    test.mLog.trace (Log.WARNING, "test()", "Mauvaise valeur obtenue lors de multiplication : result(" 
		    						+ i + "," + j + ") =" + result.getValeur (i, j) + " attendu : " + n);
			    status = false;
			}
		    n ++;
		}

	n = 0;
	// The diagonal becomes 2, turning the identity into 2I, so each expected value doubles.
	for (int i = 0; i < test.getNbCol (); i ++)		// remplit la matrice test
	    test.setValeur (i, i, 2);
	result = test.multiplie (test1);
	if (result.getNbCol() != 4 && result.getNbLigne () != 4)
		test.mLog.trace (Log.WARNING, "test()", "Mauvaise valeur obtenue lors de multiplication : taille matrice= "
				+ result.getNbCol() + "x" + result.getNbLigne () + "  attendu : 4x4");
	n = 0;
	for (int i = 0; i < result.getNbCol(); i++)
		for (int j = 0; j < result.getNbLigne (); j++)
		{
			if (n * 2 != result.getValeur (i,  j))
			{
			    test.mLog.trace (Log.WARNING, "test()", "Mauvaise valeur obtenue lors de multiplication : result(" 
		    		+ i + "," + j + ") =" + result.getValeur (i, j) + " attendu : " + (2 * n));
			    status = false;
			}
		    n ++;
		}
	if (status) test.mLog.trace (Log.INFO, "test()", "Test du module Matrice OK");
	else test.mLog.trace (Log.ERROR, "test()", "Test du module Matrice En erreur");
	return status;
    }
}
