package fr.ixrotor.karto.duck;

public class LocalSolve {
    /**
     * Tolerance near the smallest subnormal double. A pivot at or below it counts as non-positive,
     * and iter() accepts only an error drop larger than it.
     */
    static final double EPS=5e-323;
    /**
     * Success code of qConvert and cholCalc. It must stay negative, because cholCalc returns a
     * failing pivot index of 0 or more.
     */
    static final int OK=-1;

    /**
     * Classe générique (abstraite) définissant une équation <tt>c(x[n])=0</tt>.
     * La fonction <i>c</i> donne, pour un vecteur d'entrée <tt>x[n]</tt>, l'écart à l'équation.<br>
     * La fonction <i>C</i> donne, pour un <tt>x[n]</tt> donné, l'ensemble des dérivées partielles <i>dc/dx</i>.
     */  
    //-----------------------------------------------------------------------------------------------------//
    // nouveaux types d'objet type contraintes :
    public abstract static class Equation {
            public abstract  double c(double[] x);
            /**
             * The returned array may be the equation's own coefficients or x itself, so callers
             * copy it before altering either.
             */
            public abstract  double[] C(double[] x);               // <i>C</i> dépend de la classe dérivée
    }

    //-----------------------------------
    public static class LinearEquation extends Equation {
            private double[] a; private double b;
            public LinearEquation(double[] a, double b) { this.a=a; this.b=b; }
            public double c(double[] x) { double e=0; for(int i=0; i<x.length; i++) e += a[i]*x[i]; return e-b; }
            /**
             * Returns the coefficient array itself on every call.
             */
            public double[] C(double[] x) { return a; }
    }
    //-----------------------------------
    public static class UnaryEquation extends Equation {
            private double n2=1;
            /**
             * Residual (|x|²-1)/2, so the gradient is exactly x and the solutions lie on the unit
             * sphere.
             */
            public double c(double[] x) { double e2=0; for(int i=0; i<x.length; i++) e2 += x[i]*x[i]; return (e2-n2)/2; }
            public double[] C(double[] x) { return x; }
    }

    //-----------------------------------------------------------------------------------------------------//
    // ajout dans la classe d'un vecteur des indices, une fonction d'initialisation.
    static int[] k_=null;
    static int nk_=0, pk_=0;

    /**
     * Row offsets of a p-by-n row-major matrix, e.g. n=4 gives 0,4,8. The array is reallocated
     * only when more rows are needed or n changes; otherwise a longer array is kept.
     */
    static final void initK(int p, int n) {
            if((pk_<p) || (nk_!=n)) {
                    k_=new int[pk_=p]; nk_=n; for(int j=0; j<p; j++) k_[j]=j*n;
            }
    }

    static int[] l_=null; static int nl_=0; // indices : k_[j]=nk*j, l_[i]=i*(i+1)/2=somme(k=0..i)
    /**
     * Only grows, and entries do not depend on n, so a longer table serves smaller orders. For
     * n=3, l_={0,1,3} and row 2, column 1 sits at 1+3=4.
     */
    static final void initL(int n) {
            if(nl_<n) { l_=new int[nl_=n]; for(int k=0; k<n; k++) l_[k]=k*(k+1)/2; }
    }

    /**
     * Fills q, the packed lower triangle of order n, from the Q forms listed in get(). Returns OK,
     * or 0 for any other length. Sizes coincide only for n=1, where every branch gives the same
     * value.
     */
    static final int qConvert(double[] Q, int dimQ, double[] q, int n) {
            if(dimQ==0) {
                    for(int ij=0,j=0; j<n; j++) { for(int i=0; i<j; i++) q[ij++]=0; q[ij++]=1; }
                    return OK;
            }   // matrice identité
            if(dimQ==1) {
                    for(int ij=0,j=0; j<n; j++) { for(int i=0; i<j; i++) q[ij++]=0; q[ij++]=Q[0]; }
                    return OK;                          // matrice diagonale de coef identique
            }
            if(dimQ==n) {
                    for(int ij=0,j=0; j<n; j++) { for(int i=0; i<j; i++) q[ij++]=0; q[ij++]=Q[j]; }
                    return OK;                          // matrice diagonale
            }
            if(dimQ==n*(n+1)/2) {
                    for(int ij=0; ij<n*(n+1)/2; ij++) q[ij]=Q[ij];
                    return OK;                          // supposée symétrique sauvée sur la moitié
            }
            // Off-diagonal pairs are averaged: n=2, Q={4,1,3,5} gives q={4,2,5}.
            if(dimQ==n*n) {
                    for(int ij=0,j=0; j<n; j++) { for(int i=0; i<j; i++) q[ij++]=(Q[i+j*n]+Q[j+i*n])/2; q[ij++]=Q[j+j*n]; }
                    return OK;                          // supposée symétrique sauvée sur une matrice carrée
            }
            return 0;                                   // sinon autre que matrice symétrique
    }
    /**
     * Needs l_ of at least order n. chol2Calc always completes, so any Q of accepted length yields
     * a factor.
     */
    static final double[] Q2l(double[] Q, int n) { // calcul de L L^t : Q
            double[] l=new double[n*(n+1)/2];
            if(qConvert(Q, Q!=null ? Q.length: 0, l, n)!=OK)
                    throw new IllegalArgumentException("A ``Q\'\' matrix does not correspond to a symmetric matrix");
            chol2Calc(l, n); return l;
    }
    /**
     * Needs l_ of order n and e of length at least n. e[j] becomes column j of L times (x-x0).
     */
    static final double qDist(double[] x, double[] x0, double[] e, double[] l) { // calcul de |L^T(x-x0)|², e sert de tableau de travail
            int n=x.length;
            for(int j=n-1; j>=0; j--) { e[j]=l[j+l_[j]]*(x[j]-x0[j]);
                    for(int i=j+1; i<n; i++) e[j]+=l[j+l_[i]]*(x[i]-x0[i]);
            }
            double e2=0; for(int j=0; j<n; j++) e2+=e[j]*e[j]; return e2;
    }

    //-----------------------------------------------------------------------------------------------------//
    // factorisation de Cholesky s=L.L^T pour s symétrique définie positive d'ordre n, stockée en triangle
    // inférieur (s[i+l_[j]], i<=j) ; L remplace s.
    // Retourne OK (-1) en cas de succès, sinon l'indice du premier pivot non positif.
    // l_[k]=(k*(k+1))/2 est initialisé par initL.
    static final int cholCalc(double[] s, int n) { for(int k=0, l0, j, i; k<n; k++) {
            // On failure, rows before k are factorized and the rest are partly updated.
            if((s[l0=k+l_[k]] <= EPS)) return k; else s[l0]=Math.sqrt(s[l0]);
            for(l0=k+1, j=l0; j<n; j++) { s[k+l_[j]]/=s[k+l_[k]];
                    for(i=l0; i<=j; i++) s[i+l_[j]]-=s[k+l_[i]]*s[k+l_[j]];
            }
    }
    return OK; }

    // idem, mais un pivot non positif est remplacé par 1e-322
    static final void chol2Calc(double[] s, int n) { for(int k=0, l0, j, i; k<n; k++) {
            // A tiny pivot keeps the factorization going. The divisions that follow then give very
            // large entries.
            if((s[l0=k+l_[k]] <= EPS)) s[l0]=1e-322;
            s[l0]=Math.sqrt(s[l0]);
            for(l0=k+1, j=l0; j<n; j++) { s[k+l_[j]]/=s[k+l_[k]];
                    for(i=l0; i<=j; i++) s[i+l_[j]]-=s[k+l_[i]]*s[k+l_[j]]; }
    } }



    //-----------------------------------------------------------------------------------------------------//
    // idem, mais les lignes dont le pivot n'est pas positif sont éliminées de s ;
    // i_ reçoit les indices des lignes conservées, et on retourne leur nombre.
    static final int chol3Calc(double[] s, int i_[], int n) { int lM=n;
            // k counts kept rows in compacted storage and k0 counts original rows. Each pass
            // either keeps a row (k++) or deletes it (lM--), so i_ comes out ascending.
            for(int k=0, k0=0, l0, j, i, d; k0<n; k0++) {
                    // Deleting row and column k shifts each later entry left by d, the number of
                    // entries removed before it: k+1 for row k, plus one per later row.
                    if((s[l0=k+l_[k]] <= EPS)) { for(d=k+1, j=k+1; j<lM; j++) { for(i=0; i<=j; i++) {
                            if(i==k) d++; else s[i+l_[j]-d]= s[i+l_[j]]; // eliminer une col par un déplace.
                    }
                    }
                    lM--;
                    }
                    else {
                            i_[k]=k0; s[l0]=Math.sqrt(s[l0]);
                            for(l0=k+1, j=l0; j<lM; j++) { s[k+l_[j]]/=s[k+l_[k]];
                                    for(i=l0; i<=j; i++) s[i+l_[j]]-=s[k+l_[i]]*s[k+l_[j]];
                            }
                            k++;
                    }
            }
    // Rank kept; 0 when every pivot failed.
    return lM; }

    // résolution de L.L^T.x=b, L dans l ; la solution remplace b
    static final void cholSolve(double[] l, double[] b, int n) { for(int j=0, i; j<n; j++) {
            for(i=0; i<j; i++) b[j]-=l[i+l_[j]]*b[i];
            b[j]/=l[j+l_[j]];
    }
    for(int j=n-1, i; j>=0; j--) { for(i=j+1; i<n; i++) b[j]-=l[j+l_[i]]*b[i];
                    b[j]/=l[j+l_[j]];
    }  }


    
    //-----------------------------------------------------------------------------------------------------//
    // m : matrice de travail d'ordre q (triangle inférieur), reconstruite à chaque initialisation.
    private static double[] m;
    /**
     * l_ must cover both n, for the metric factor, and q, for the matrix m.
     */
    static final void initQ(int n, int q) { initK(q, n); initL(Math.max(n,q)); m=new double[q*(q+1)/2]; }
    /**
     * Moves x by the smallest Euclidean step meeting the kept rows of C·x=d. d becomes the
     * residual, m=C·C^T is factorized with dependent rows dropped, then x += C^T·y with m·y=d. d
     * and i_ are overwritten.
     */
    static final int qlSolve(double[] x, double[] C, double[] d, int[] i_, int n, int q) {
            int r; // rang retenu de m=C.C^T
            for(int k=0,i; k<q; k++) { for(i=0; i<n; i++) d[k]-=C[i+k_[k]]*x[i]; }
            for(int i,j=0,ij=0; j<q; j++) { for(i=0; i<=j; i++, ij++) { m[ij]=0; for(int k=0; k<n; k++) m[ij]+=C[k+k_[i]]*C[k+k_[j]]; }
            } // m=C.C^T
            // Compacting d in place works because i_[k] >= k.
            r=chol3Calc(m, i_, q); if(r<q) for(int k=0; k<r; k++) d[k]=d[i_[k]];
            cholSolve(m, d, r);
            for(int i=0,k; i<n; i++) for(k=0; k<r; k++) x[i]+=C[i+k_[i_[k]]]*d[k];
            return r;
    }
    /**
     * C and x are rewritten in place through l before the unweighted solve. Afterwards x gets a
     * triangular solve with L^T.
     */
    static final int qlSolve(double[] x, double[] l, double[] C, double[] d, int[] i_, int n, int q) {
            if(l==null) return qlSolve(x, C, d, i_, n, q);
            else { for(int j=0, i; j<n; j++) { x[j]*=l[j+l_[j]]; // changement de variable x <- L^T.x
                    for(i=j+1; i<n; i++) x[j]+=l[j+l_[i]]*x[i];
            }
            for(int i,j,k=0,j0; k<q; k++) for(j0=k_[k], j=0; j<n; j++) { for(i=0; i<j; i++) C[j0+j]-=l[i+l_[j]]*C[j0+i];
                            C[j0+j]/=l[j+l_[j]]; // chaque ligne de C est remplacée par L^-1 appliqué à cette ligne
            }
            }
    int r=qlSolve(x, C, d, i_, n, q);
    for(int j=n-1, i; j>=0; j--) {
            for(i=j+1; i<n; i++) x[j]-=l[j+l_[i]]*x[i];
            x[j]/=l[j+l_[j]];
    }
    return r; }


    //-----------------------------------------------------------------------------------------------------//
    /**
     * Recherche une solution du système d'équations <tt>c_k(x)=0</tt> proche de <i>x0</i>,
     * au sens de la norme définie par <i>Q</i>, par itérations successives.
     * @param x0 Etat initial (n'est pas modifié)
     * @param Q Matrice de la norme : absente (identité), 1 valeur (diagonale de coef identique),
     *          n valeurs (diagonale), n(n+1)/2 valeurs (triangle inférieur d'une matrice symétrique)
     *          ou n² valeurs (matrice carrée, symétrisée)
     * @param contraintes Equations à satisfaire
     * @param e Si non null, <i>e[0]</i> reçoit la distance carrée (pondérée) entre la solution et x0,
     *          et <i>e[1]</i>, s'il existe, l'erreur maximale sur les équations pour la solution
     * @return la solution
     */
    public static double[] get(double[] x0, double[] Q, Equation[] contraintes, double[] e) {
            return get_(x0, Q, contraintes, e);
    }
    
    // idem avec Q identité
    public static double[] get(double[] x0, Equation[] contraintes, double[] e) { return get_(x0, null, contraintes, e); }
    // idem sans retour d'erreur
    public static double[] get(double[] x0, double[] Q, Equation[] contraintes) { return get_(x0, Q, contraintes, null); }
    // idem avec Q identité et sans retour d'erreur
    public static double[] get(double[] x0, Equation[] contraintes) { return get_(x0, null, contraintes, null); }

    // interne.
    private static double[] x0, x1; private static double[] l, d, C; private static int[] i_; private static int r;
    /**
     * Shared static work state: calls to get() or leastsquare() must not overlap, including across
     * threads.
     */
    private static double[] e; private static Equation[] eqs;


    //-----------------------------------------------------------------------------------------------------//
    // initialisation des données de travail
    private static final void initP(double[] x, double[] Q, Equation[] contraintes) {
            int n=x.length, q=contraintes.length;
             initQ(n, q); C=new double[q*n]; d=new double[q];
            // initQ must come before Q2l, which reads l_.
            i_=new int[q]; r=q; for(int j=0; j<q; j++) i_[j]=j; l=Q2l(Q, n);
            LocalSolve.eqs=contraintes; LocalSolve.x0=(double[])x.clone(); LocalSolve.x1=new double[n]; // x n'est pas modifié
            // e[1] holds the best error so far; MAX_VALUE makes a first finite error an
            // improvement.
            LocalSolve.e=new double[2]; LocalSolve.e[1]= Double.MAX_VALUE;
    }
    private static final boolean iter() {
            int n=x0.length, q=eqs.length;
            e[0]=0;
            for(int i, j=0, k=0, ij=0; j<q; j++) {
                    Equation eq=eqs[j];
                    d[j]=-eq.c(x0);
                    // Only equations kept at the last solve count toward the error; this relies on
                    // i_ being ascending.
                    if((k<r) && (j==i_[k])) { double ei=(d[j]<0 ? -d[j]: d[j]); e[0]= e[0]<ei ? ei : e[0]; k++; }
                    double[] g=eq.C(x0);
                    // d[j]=g·x0-c(x0) linearizes c(x0)+g·(x-x0)=0. g is copied into C because it
                    // may be x0 or the equation's coefficients, and qlSolve rewrites both C and
                    // x0.
                    for(i=0; i<n; C[ij++]=g[i++]) d[j]+=g[i]*x0[i];
            }

            // x1 keeps the best point before x0 takes the new step.
            if(e[0]<e[1]-EPS)  { e[1]=e[0]; for(int i=0; i<n; i++) x1[i]=x0[i];
                    r=qlSolve(x0, l, C, d, i_, n, q); return true; // amélioration : nouveau pas
            }
            // sinon on revient à mi-chemin de la meilleure solution ; fin quand x0 ne bouge plus
            boolean loop=false;
            // Halving ends once midpoints no longer change any coordinate. If the first error is
            // infinite, x1 is still all zeros and x0 is pulled toward zero.
            for(int i=0; i<n; i++) { double x0_i=(x0[i]+x1[i])/2; loop|=x0_i!=x0[i]; x0[i]=x0_i; }
            return loop;
    }
    static final double[] get_(double[] x, double[] Q, Equation[] eqs, double[] e_) {
            initP(x, Q, eqs); while(iter()) {}
            // x0 is scratch for qDist here. The returned x1 is allocated fresh on each call.
            if(e_!=null) { e_[0]=qDist(x1, x, x0, l); if(e_.length>1) e_[1]=e[1]; }
            return x1;
    }

    //-----------------------------------------------------------------------------------------------------//
    // interfaces avec le monde extérieur - la solution des moindres carrés |AX-B|min -
    public static double[] leastsquare(double[] A, double[] b, int m, int n) { double[] Q=new double[n*n], x=new double[n];
    // A has m rows of n, row-major. Solves A^T·A·x = A^T·b, using only the first n(n+1)/2 entries
    // of Q as a packed triangle. Resets k_, which get() also uses. A rank-deficient A still
    // returns a result through chol2Calc.
    initK(m, n); initL(n);
            for(int i, j=0, k, ij=0; j<n; j++) { for(i=0; i<=j; i++, ij++) for(Q[ij]=0, k=0; k<m; k++) Q[ij]+=A[i+k_[k]]*A[j+k_[k]];
            }
            for(int j=0, k; j<n; j++) { for(k=0, x[j]=0; k<m; k++) x[j]+=A[j+k_[k]]*b[k]; }
            chol2Calc(Q, n); cholSolve(Q, x, n);
    return x; }
}
