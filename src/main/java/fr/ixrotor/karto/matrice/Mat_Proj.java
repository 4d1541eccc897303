/*
 * Computes and holds the affine transform that maps terrain coordinates to image coordinates on
 * the z=0 plane, kept in a 3×4 homogeneous layout whose z column stays zero. calculProjMat fills
 * rows 0 and 1 from matching calibration point pairs: a closed form for exactly three pairs, least
 * squares for any other count. calculMatriceInverse inverts the 2×2 linear part and the
 * translation to give the image-to-terrain transform. That inverse is cached in m_matInv, filled
 * on first request by getMatriceInverse and refreshed by calculProjMat only once it exists. Static
 * helpers build an identity projection or one from scale, angle and anchor points, and test runs a
 * self-check.
 */
package fr.ixrotor.karto.matrice;

import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.duck.LocalSolve;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

/**
 * La classe Mat_Proj est la matrice de projection vecteur d'image sur
 * le terrain, selon l'axe z=0.<br/>
 * Elle sert dans les fonctions de projection d'une image dans le
 * référentiel cartographique en réalisant un changement de base
 * geométrique.
 */
public class Mat_Proj extends Matrice {

    /**
     *Variable pour afficher les messages de débogage
     *
     */
    private Log mLog;

    /**
     * Coefficient de zoom pour le calcul de l'erreur
     */
    protected double m_coeffZoom = 1;

    /**
     * Matrice de mise à l'échelle du zoom pour le calcul de l'erreur
     */
    protected double[] m_matZoom;

    /**
     * Matrice de projection inverse, donc vecteur plan image =>
     * vecteur terrain
     */
    protected Mat_Proj m_matInv = null;

    /**
     * Constructeur de la matrice par défaut
     */
    public Mat_Proj() {
        // Three rows (x, y, homogeneous) by four columns (x, y, z, translation); the z column is
        // left at zero by every computation below, which gives the projection onto z=0.
        super(3, 4);
        mLog = new Log("Mat_Proj");
    }

    /**
     * Calcul de la matrice de projection.
     * Avec exactement 3 points de calibration, la matrice est calculée directement ;
     * sinon elle est calculée par la méthode des moindres carrés.
     * @param xImg    les x des points dans le plan image
     * @param yImg    les y des points dans le plan image
     * @param xTer    les x des points dans le plan du terrain
     * @param yTer    les y des points dans le plan du terrain
     * @return        vrai si la matrice de projection a bien été calculée
     */
    public boolean calculProjMat (double[] xImg, double[] yImg,
                                  double[] xTer, double[] yTer)
    throws Exception {

        boolean status = true;
        // Any null array makes the result false without throwing, and the current matrix is left
        // unchanged.
        if ((xImg == null) || (yImg == null) || (xTer == null) || (yTer == null)) {
            mLog.trace (Log.ERROR, "calculProjMat",
                        Lang.getMsg ("Des paramètres sont nulls !! calcul impossible de la matrice"));
            return false;
        }
        // All four arrays must share one length, because index i pairs image point i with terrain
        // point i.
        if ((xImg.length != yImg.length) || (xTer.length != yTer.length) || (xImg.length != xTer.length)) {
            mLog.trace (Log.ERROR, "calculProjMat",
                        Lang.getMsg ("Le nombre de données dans la liste des valeurs est différents d'un param à l'autre. Calcul impossible de la matrice"));
            return false;
        }
        // Ok, on peut calculer par la méthode des moindres carrés ...
        if (xImg.length != 3) {
            // Any count other than three takes this branch, so four or more points give a best fit
            // and not an exact match.
            try {
                mLog.trace (Log.INFO, "calculProjMat",
                            Lang.getMsg ("Calcul de la matrice de projection avec %% points de calibration"),
                            new Object[] {Integer.valueOf (xTer.length)});
                final int n = xTer.length;
                final int nc = 6;
                // A is stored row-major with nc=6 columns and 2n rows: two equations per point,
                // one for the image x and one for the image y.
                final double[] A = new double[2 * n * nc];
                final double[] b = new double[2 * n];
                // Row 2i reads [xTer, yTer, 1, 0, 0, 0] = xImg and row 2i+1 reads [0, 0, 0, xTer,
                // yTer, 1] = yImg, so the six unknowns are the x-row coefficients followed by the
                // y-row coefficients.
                for (int i = 0; i < n; i++) {
                    b[2 * i] = xImg[i];
                    b[2 * i + 1] = yImg[i];

                    A[0 + 2 * i * nc] = xTer[i];
                    A[1 + 2 * i * nc] = yTer[i];
                    A[2 + 2 * i * nc] = 1.0;
                    // The first three cells of the odd row are never written and keep Java's
                    // default zero, which separates the y unknowns from the x unknowns.
                    A[3 + (2 * i + 1) * nc] = xTer[i];
                    A[4 + (2 * i + 1) * nc] = yTer[i];
                    A[5 + (2 * i + 1) * nc] = 1;
                }
                // résolution par moindres carrés
                final double[] proj = LocalSolve.leastsquare (A, b, 2 * n, nc);

                // The third unknown of each row is the translation, so it goes to column 3; column
                // 2 (z) is skipped on purpose.
                m_matrice[0][0] = proj[0];
                m_matrice[0][1] = proj[1];
                m_matrice[0][3] = proj[2];
                m_matrice[1][0] = proj[3];
                m_matrice[1][1] = proj[4];
                m_matrice[1][3] = proj[5];
                // Sets the homogeneous 1 so a product with a point (x, y, z, 1) keeps w = 1.
                m_matrice[2][3] = 1;

                mLog.trace (Log.DEBUG, "calculProjMat",
                            "Matrice de projection calculée");
                mLog.trace (Log.DEBUG, "calculProjMat",
                    this.toString ());
            } catch (final Exception e) {
                // The exception is logged with the point count and rethrown, so the caller sees
                // the solver's failure rather than a false result.
                mLog.trace (Log.ERROR, e, "calculProjMat",
                            Tools.formatChaineParam (
                                    Lang.getMsg ("Erreur sur le calcul de la matrice de projection avec %% points de calibration"),
                                    new Object[] {Integer.valueOf (xImg.length)}));
                throw e;
            }
        }
        // sinon calcul beaucoup plus simple ....
        else {
            try {
                mLog.trace (Log.INFO, "calculProjMat",
                            Lang.getMsg ("Calcul de la matrice de projection avec %% points de calibration"),
                            new Object[] {Integer.valueOf (3)});

                // Twice the signed area of the terrain triangle, e.g. (0,0), (1,0), (0,1) gives 1;
                // it is the common denominator of the Cramer-style formulas below.
                double diviseur =
                        - yTer [2] * xTer [0] +
                        yTer [2] * xTer [1] -
                        yTer [0] * xTer [1] +
                        yTer [1] * xTer [0] +
                        yTer [0] * xTer [2] -
                        yTer [1] * xTer [2];

                // le test sur les points alignés ne suffit pas,
                // il faut vérifier qu'ils ne sont pas trop proches non plus !
                if (Math.abs (diviseur) < 0.0001) {
                    // Aligned or near-identical terrain points give a near-zero area, so the
                    // threshold throws here rather than dividing by almost nothing.
                    mLog.trace (Log.ERROR, "calculProjMat",
                                Lang.getMsg ("Calcul de la matrice impossible : les points de calibration sont trop proche ou alignés"));
                    throw new Exception (Lang.getMsg ("Points de calibration trop alignés"));
                }
                // Each coefficient is a ratio over diviseur; with terrain (0,0), (1,0), (0,1) this
                // reduces to xImg[1] - xImg[0], the image x change per unit of terrain x. Results
                // pass through float before being stored.
                m_matrice[0][0] = (float)
                        ((- yTer [1] * xImg [2] -
                         yTer [0] * xImg [1] +
                         yTer [2] * xImg [1] +
                         yTer [1] * xImg [0] +
                         yTer [0] * xImg [2] -
                         yTer [2] * xImg [0])
                        / diviseur);
                m_matrice[0][1] = (float)
                        (-
                        (- xTer [1] * xImg [2] +
                         xTer [2] * xImg [1] +
                         xTer [1] * xImg [0] -
                         xTer [0] * xImg [1] +
                         xTer [0] * xImg [2] -
                         xTer [2] * xImg [0])
                        / diviseur);
                // The x translation; with terrain (0,0) as the first point it reduces to xImg[0],
                // the image position of the terrain origin.
                m_matrice[0][3] = (float)
                        ((xTer [2] * yTer [0] * xImg [1] -
                         xTer [1] * yTer [0] * xImg [2] +
                         yTer [1] * xTer [0] * xImg [2] +
                         yTer [2] * xTer [1] * xImg [0] -
                         yTer [2] * xTer [0] * xImg [1] -
                         yTer [1] * xTer [2] * xImg [0])
                        / diviseur);

                // The y row uses the same determinants as the x row, with yImg in place of xImg.
                m_matrice[1][0] = (float) (-1.0 / diviseur *
                (yTer [1] * yImg [2] -
                 yTer [0] * yImg [2] -
                 yTer [2] * yImg [1] -
                 yTer [1] * yImg [0] +
                 yTer [0] * yImg [1] +
                 yTer [2] * yImg [0]));

                m_matrice[1][1] = (float)
                        ((xTer [1] * yImg [2] -
                         xTer [1] * yImg [0] +
                         xTer [0] * yImg [1] -
                         xTer [0] * yImg [2] +
                         xTer [2] * yImg [0] -
                         xTer [2] * yImg [1]) / diviseur);

                m_matrice[1][3] = (float) (-
                                  (yTer [2] * xTer [0] * yImg [1] -
                                   yTer [2] * xTer [1] * yImg [0] +
                                   yTer [1] * xTer [2] * yImg [0] -
                                   yTer [1] * xTer [0] * yImg [2] +
                                   xTer [1] * yTer [0] * yImg [2] -
                                   xTer [2] * yTer [0] * yImg [1]) / diviseur);
                // Same homogeneous 1 as in the least-squares branch, so both branches leave the
                // same layout.
                m_matrice[2][3] = 1;
                mLog.trace (Log.DEBUG, "calculProjMat",
                            "Matrice de projection calculée");
                mLog.trace (Log.DEBUG, "calculProjMat",
                    this.toString ());

            } catch (final Exception e) {
                // Covers the aligned-points exception thrown above; it is logged and rethrown.
                mLog.trace (Log.ERROR, "calculProjMat",
                            Lang.getMsg ("Erreur lors du calcul de la matrice") + ": " + e.getMessage ());
                throw e;
            }
        }
        // On recalcule l'inverse si elle avait déjà été calculée
        if (status && (m_matInv != null)) {
            // Only an inverse that already exists is refreshed, so a stale cache never survives a
            // new calibration, while an unrequested one stays null until getMatriceInverse asks
            // for it.
            m_matInv = calculMatriceInverse ();
        }
        return status;
    }

    /**
     * Calcul de la matrice de projection inverse : matrice_plan => matrice_reel
     * M-1 = (1/det(m))*[[m22,-m12],[-m21,m11]] (for A=[[m11,m12],[m21,m22]]
     */
    protected Mat_Proj calculMatriceInverse () {
        // The result has only rows 0 and 1 plus the [2][2] cell set; every other cell keeps the
        // constructor's zeros.
        final Mat_Proj matInv = new Mat_Proj ();

        try {
            // calcul du diviseur
            double diviseur = -m_matrice [0][0] * m_matrice [1][1] + m_matrice [1][0] * m_matrice [0][1];
            // diviseur is minus the determinant of the 2×2 linear part, so a value near zero means
            // the map flattens the plane and has no inverse; null is returned in that case.
            if (Math.abs (diviseur) < 0.00000001) {
                logMatrice (Log.DEBUG);
                mLog.trace (Log.ERROR, "calculMatriceInverse",
                            Lang.getMsg ("Division par 0 lors de l'inversion matricielle"));
                mLog.trace (Log.DEBUG, "calculMatriceInverse",
                            "diviseur=" + diviseur);
                return null;
            }

            // Entries follow inv = (1/det)[[m11, -m01], [-m10, m00]] written with diviseur = -det,
            // which is why the signs look swapped.
            matInv.m_matrice [0][0] = -m_matrice [1][1] / diviseur;
            matInv.m_matrice [0][1] = m_matrice [0][1] / diviseur;
            // The inverse translation is -inv·t, where t is column 3 of the forward matrix, so
            // that applying the forward then the inverse transform returns the starting point.
            matInv.m_matrice [0][3] = -(m_matrice [0][1] * m_matrice [1][3] - m_matrice [0][3] * m_matrice [1][1]) / diviseur;
            matInv.m_matrice [1][0] = m_matrice [1][0] / diviseur;
            matInv.m_matrice [1][1] = -m_matrice [0][0] / diviseur;
            matInv.m_matrice [1][3] = (m_matrice [0][0] * m_matrice [1][3] - m_matrice [0][3] * m_matrice [1][0]) / diviseur;
            // The homogeneous 1 goes to [2][2] here, which is where test reads it when it builds
            // its 3×3 copy.
            matInv.m_matrice [2][2] = 1;
        } catch (final Exception e) {
            // Any failure during the inversion also yields null rather than an exception.
            mLog.trace (Log.ERROR, e, "calculMatriceInverse",
                        Lang.getMsg ("Erreur lors du calcul de la matrice inverse"));
            return null;
        }
        return matInv;
    }

    /**
     * Retourne la matrice de projection de conversion image vers terrain
     */
    @Override
    public Matrice getMatriceInverse () {
        // Computed once and cached; a null result, from a near-singular matrix, is not cached, so
        // the next call tries again.
        if (m_matInv == null) {
            m_matInv = calculMatriceInverse ();
        }
        return m_matInv;
    }

    // Retourne la matrice identité de projection
    public static Matrice getMatProjIdentity () {
        // Only the diagonal is set and the translation column stays zero, so x and y come through
        // unchanged.
        final Matrice mat = new Mat_Proj ();
        mat.m_matrice[0][0] = 1;
        mat.m_matrice[1][1] = 1;
        mat.m_matrice[2][2] = 1;
        return mat;
    }

    /**
     * Calcul de la matrice de projection à partir d'une translation, d'une homothétie et d'une rotation.
     * Valable uniquement pour la projection sur z=0
     * @param tx              coordonnée x du point d'origine
     * @param ty              coordonnée y du point d'origine
     * @param homotethie      facteur d'échelle
     * @param angle           Angle en radian
     * @param TX              coordonnée x de destination du point d'origine
     * @param TY              coordonnée y de destination du point d'origine
     * @return                La matrice de projection associée aux paramètres reçus
     */
    public static Matrice getMatriceProjection (double tx, double ty,
                                                double homotethie,
                                                double angle,
                                                double TX, double TY) {
        // Calcul à partir du homotethie et angle
        final Matrice mat = Matrice.matriceIdentite (4);
        // Starts from a 4×4 identity and clears the z diagonal so z is dropped, as for a
        // projection onto z=0.
        mat.setValeur (2, 2, 0.0);
        final double cos = Math.cos (angle);
        final double sin = Math.sin (angle);
        // The linear part is [[c·h, s·h], [s·h, -c·h]]: a rotation by angle scaled by homotethie,
        // combined with a flip of y because the second row carries -cos.
        mat.setValeur (0, 0, cos * homotethie);
        mat.setValeur (0, 1, sin * homotethie);
        mat.setValeur (1, 0, sin * homotethie);
        mat.setValeur (1, 1, -cos * homotethie);
        // The translation is chosen so (tx, ty) lands on (TX, TY); e.g. angle 0, h=2,
        // (1,1)→(10,20) gives column 3 = (8, 22), and (1,1) maps to (2+8, -2+22) = (10, 20).
        mat.setValeur (0, 3, TX - homotethie * (cos * tx + sin * ty));
        mat.setValeur (1, 3, TY - homotethie * ( -cos * ty + sin * tx));
        return mat;
    }

    /**
     * Test de la classe
     * Calcul de la matrice avec 4 puis 3 points de calibration, puis
     * vérification que le produit avec la matrice inverse est proche
     * de l'identité
     */
    public static boolean test (LstStyles st) {
        // Self-check: fits four points by least squares, then three points in closed form, and
        // checks that the inverse times the matrix is near the identity. It returns false if any
        // step fails.
        final Mat_Proj test = new Mat_Proj ();
        final Pt_Calib ptCal1 = new Pt_Calib ();
        final Pt_Calib ptCal2 = new Pt_Calib ();
        final Pt_Calib ptCal3 = new Pt_Calib ();
        final Pt_Calib ptCal4 = new Pt_Calib ();
        final Timage img = new Timage ();
        double[] ptximg = new double[4];
        double[] ptyimg = new double[4];
        double[] ptxter = new double[4];
        double[] ptyter = new double[4];

        LstStylesSpe st2 = new LstStylesSpe (st);
        ptCal1.setStyles (st2);
        ptCal2.setStyles (st2);
        ptCal3.setStyles (st2);
        ptCal4.setStyles (st2);
        // The image-open result seeds status, so failing to open the file alone makes the test
        // fail.
        boolean status = img.ouvreFichierImage ("test/Refuge.jpg", "");

        // Each calibration point is read from a tab-separated record, then written at its index
        // into the four arrays passed to calculProjMat.
        status = ptCal1.litObjetCto (" \t1025.0\t3221.0\t0.0\t3.0\t199.0\t \tCARROYAGE") && status;
        ptCal1.initTableauCalib (ptximg, ptyimg, ptxter, ptyter, 0);
        status = ptCal2.litObjetCto (" \t1026.0\t3221.0\t0.0\t819.0\t200.0\t \tCARROYAGE") && status;
        ptCal2.initTableauCalib (ptximg, ptyimg, ptxter, ptyter, 1);
        status = ptCal3.litObjetCto (" \t1026.0\t3220.0\t0.0\t820.0\t1022.0\t \tCARROYAGE") && status;
        ptCal3.initTableauCalib (ptximg, ptyimg, ptxter, ptyter, 2);
        status = ptCal4.litObjetCto (" \t1025.0\t3220.0\t1.0\t1.0\t1023.0\t \tCARROYAGE") && status;
        ptCal4.initTableauCalib (ptximg, ptyimg, ptxter, ptyter, 3);

        try {
            // Four points, so this goes through the least-squares branch.
            status = test.calculProjMat (ptximg, ptyimg, ptxter, ptyter) && status;
            test.mLog.trace (Log.INFO, "test()",
                                          "Matrice de référence");
            // The reference matrix is only logged for reading by eye; no code compares it with the
            // computed one.
            test.mLog.trace (Log.INFO, "test()",
                                          "817.5000003959129  0.4999985195488826  0.0  -839545.7456382158   / 1.4870785868509608E-6  -822.9999930283943  0.0  2651082.4760229443   / 0.0  0.0  0.0  1.0   /");
        }
        catch (final Exception e) {
            test.mLog.trace (Log.ERROR, e, "test()", "Erreur lors du calcul de la matrice de projection");
            status = false;
        }
        // on imprime les erreurs
        double err1 = ptCal1.getPrecisionCalib (test);
        // getPrecisionCalib measures each point against the fitted matrix; two thresholds follow,
        // one per point and one on the mean.
        test.mLog.trace (Log.DEBUG, "test()", "Erreur de calibration sur point topo 1 : " + err1);
        double err2 = ptCal2.getPrecisionCalib (test);
        test.mLog.trace (Log.DEBUG, "test()", "Erreur de calibration sur point topo 2 : " + err2);
        double err3 = ptCal3.getPrecisionCalib (test);
        test.mLog.trace (Log.DEBUG, "test()", "Erreur de calibration sur point topo 3 : " + err3);
        double err4 = ptCal4.getPrecisionCalib (test);
        test.mLog.trace (Log.DEBUG, "test()", "Erreur de calibration sur point topo 4 : " + err4);
        // échec si une erreur dépasse 5 ou si la moyenne des erreurs dépasse 3
        if ((err1 > 5) || (err2 > 5) || (err3 > 5) || (err4 > 5)) {
            status = false;
            test.mLog.trace (Log.ERROR, "test()", "Erreur de calibration trop importante !");
        }
        // err1 is reused to hold the mean of the four errors.
        err1 = (err1 + err2 + err3 + err4) / 4.0;
        if (err1 > 3) {
            status = false;
            test.mLog.trace (Log.ERROR, "test()", "Erreur de calibration trop importante : moyenne des erreurs=" + err1);
        }
        // Test avec 3 points de calibration
        ptximg = new double[3];
        // Fresh three-element arrays send the next fit through the closed-form branch; ptCal4 is
        // not re-read, yet its error is still logged below.
        ptyimg = new double[3];
        ptxter = new double[3];
        ptyter = new double[3];
        status = ptCal1.litObjetCto (" \t1025.0\t3221.0\t0.0\t3.0\t199.0\t \tCARROYAGE") && status;
        ptCal1.initTableauCalib (ptximg, ptyimg, ptxter, ptyter, 0);
        status = ptCal2.litObjetCto (" \t1026.0\t3221.0\t0.0\t819.0\t200.0\t \tCARROYAGE") && status;
        ptCal2.initTableauCalib (ptximg, ptyimg, ptxter, ptyter, 1);
        status = ptCal3.litObjetCto (" \t1026.0\t3220.0\t0.0\t820.0\t1022.0\t \tCARROYAGE") && status;
        ptCal3.initTableauCalib (ptximg, ptyimg, ptxter, ptyter, 2);
        try {
            status = test.calculProjMat (ptximg, ptyimg, ptxter, ptyter) && status;
            test.mLog.trace (Log.INFO, "test()",
                                          "Matrice de référence");
            test.mLog.trace (Log.INFO, "test()",
                                          "816.0  -1.0  0.0  -833176.0   / 1.0  -822.0  0.0  2646836.0   / 0.0  0.0  0.0  1.0   /");
        }
        catch (final Exception e) {
            test.mLog.trace (Log.ERROR, e, "test()", "Erreur lors du calcul de la matrice de projection");
            status = false;
        }
        // These errors are logged only and do not change status.
        test.mLog.trace (Log.DEBUG, "test()", "Erreur de calibration sur point topo 1 : " + ptCal1.getPrecisionCalib (test));
        test.mLog.trace (Log.DEBUG, "test()", "Erreur de calibration sur point topo 2 : " + ptCal2.getPrecisionCalib (test));
        test.mLog.trace (Log.DEBUG, "test()", "Erreur de calibration sur point topo 3 : " + ptCal3.getPrecisionCalib (test));
        test.mLog.trace (Log.DEBUG, "test()", "Erreur de calibration sur point topo 4 : " + ptCal4.getPrecisionCalib (test));

        // Calcul de la matrice inverse et comparaison des résultats
        Matrice tmp = test.calculMatriceInverse ();
        // Builds a 3×3 from the inverse by keeping columns 0, 1 and 3 and dropping the z column,
        // so it can multiply the 3×4 forward matrix.
        final Matrice matInv = new Matrice (3, 3);
        matInv.m_matrice[0][0] = tmp.m_matrice[0][0];
        matInv.m_matrice[0][1] = tmp.m_matrice[0][1];
        matInv.m_matrice[0][2] = tmp.m_matrice[0][3];
        matInv.m_matrice[1][0] = tmp.m_matrice[1][0];
        matInv.m_matrice[1][1] = tmp.m_matrice[1][1];
        matInv.m_matrice[1][2] = tmp.m_matrice[1][3];
        matInv.m_matrice[2][2] = tmp.m_matrice[2][2];
        test.mLog.trace (Log.DEBUG, "test", "log matrice inverse");
        matInv.logMatrice (Log.DEBUG);
        // Multiplication avec la matrice de base
        tmp = matInv.multiplie (test);
        test.mLog.trace (Log.DEBUG, "test", "produit des matrices");
        tmp.logMatrice (Log.DEBUG);
        // Le produit doit être proche de l'identité
        final double ecartMax = 0.0001;
        // Only [0][0], [1][1] and [2][3] are expected to be 1 and the listed off-diagonal cells 0;
        // the translation cells [0][3] and [1][3] are not checked. Each cell must be within
        // 0.0001.
        if (ecart (tmp.m_matrice[0][0], 1) > ecartMax) {
            test.mLog.trace (Log.WARNING, "test()", "Mauvaise matrice inverse, écart final avec la matrice identité : val(0,0)= " +
                             tmp.m_matrice[0][0] + " au lieu de 1 attendu. Erreur= " + ecart (tmp.m_matrice[0][0], 1));
            status = false;
        }
        if (ecart (tmp.m_matrice[1][1], 1) > ecartMax) {
            test.mLog.trace (Log.WARNING, "test()", "Mauvaise matrice inverse, écart final avec la matrice identité : val(1,1)= " +
                             tmp.m_matrice[1][1] + " au lieu de 1 attendu. Erreur= " + ecart (tmp.m_matrice[1][1], 1));
            status = false;
        }
        if (ecart (tmp.m_matrice[2][3], 1) > ecartMax) {
            test.mLog.trace (Log.WARNING, "test()", "Mauvaise matrice inverse, écart final avec la matrice identité : val(2,3)= " +
                             tmp.m_matrice[2][3] + " au lieu de 1 attendu. Erreur= " + ecart (tmp.m_matrice[2][3], 1));
            status = false;
        }
        if (ecart (tmp.m_matrice[0][1], 0) > ecartMax) {
            test.mLog.trace (Log.WARNING, "test()", "Mauvaise matrice inverse, écart final avec la matrice identité : val(0,1)= " +
                             tmp.m_matrice[0][1] + " au lieu de 0 attendu. Erreur= " + ecart (tmp.m_matrice[0][1], 0));
            status = false;
        }
        if (ecart (tmp.m_matrice[0][2], 0) > ecartMax) {
            test.mLog.trace (Log.WARNING, "test()", "Mauvaise matrice inverse, écart final avec la matrice identité : val(0,2)= " +
                             tmp.m_matrice[0][2] + " au lieu de 0 attendu. Erreur= " + ecart (tmp.m_matrice[0][2], 0));
            status = false;
        }
        if (ecart (tmp.m_matrice[1][0], 0) > ecartMax) {
            test.mLog.trace (Log.WARNING, "test()", "Mauvaise matrice inverse, écart final avec la matrice identité : val(1,0)= " +
                             tmp.m_matrice[1][0] + " au lieu de 0 attendu. Erreur= " + ecart (tmp.m_matrice[1][0], 0));
            status = false;
        }
        if (ecart (tmp.m_matrice[1][2], 0) > ecartMax) {
            test.mLog.trace (Log.WARNING, "test()", "Mauvaise matrice inverse, écart final avec la matrice identité : val(1,2)= " +
                             tmp.m_matrice[1][2] + " au lieu de 0 attendu. Erreur= " + ecart (tmp.m_matrice[1][2], 0));
            status = false;
        }
        if (ecart (tmp.m_matrice[2][0], 0) > ecartMax) {
            test.mLog.trace (Log.WARNING, "test()", "Mauvaise matrice inverse, écart final avec la matrice identité : val(2,0)= " +
                             tmp.m_matrice[2][0] + " au lieu de 0 attendu. Erreur= " + ecart (tmp.m_matrice[2][0], 0));
            status = false;
        }
        if (ecart (tmp.m_matrice[2][1], 0) > ecartMax) {
            test.mLog.trace (Log.WARNING, "test()", "Mauvaise matrice inverse, écart final avec la matrice identité : val(2,1)= " +
                             tmp.m_matrice[2][1] + " au lieu de 0 attendu. Erreur= " + ecart (tmp.m_matrice[2][1], 0));
            status = false;
        }
        // status gathers every earlier check with &&, so one failure anywhere gives an error
        // result.
        if (status) {
            test.mLog.trace (Log.INFO, "test()", "Test du module Mat_Proj OK");
        }
        else {
            test.mLog.trace (Log.ERROR, "test()", "Test du module Mat_Proj En erreur");
        }
        return status;
    }

    // Calcul de la distance entre a et b (différence positive de valeur)
    private static double ecart (double a, double b) {
        // The absolute difference, so the order of a and b does not matter.
        return Math.abs (a - b);
    }
}
