package fr.ixrotor.karto.carte;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/** permet de rechercher la position des libelles pour éviter les collisions
 * cette position est différente de celle de la définition du style :<br>
 * la position du style permet de choisir une ou plusieurs positions par défaut
 * (haut-droit par exemple), tandis que cette opération essaie de préserver au mieux
 * des libellés qui ne se superposent pas */
public class TriLibPoints {
  /** la liste des points */
  protected ArrayList<Pt_Graph> m_lstPts;
  /** permet de savoir si le point a le libellé collé */
  protected boolean[] m_isInConflict;
  /** gere la position des points
   *   la liste de positions possibles pour chaque point ;
   *   par exemple, indPosit[5]={1, 4} veut dire que pour le point i,
   *   les positions possibles sont dans l'ordre du tableau
   *   commence à 1 ; si zéro donc pas de position (cas des points non tracables) */
  protected int m_lstPosit[][];
  /** la position correspondante
   * dans cette liste trie des positions à chaque point */
  protected int m_indPosit[];
  /** le log standard */
  private Log mLog;
  /** distances moyennes de collision des points */
  private int m_dx, m_dy;
  /** l'image utilisée pour le calcul (nécessaire pour la detection des collisions) */
  Timage m_img;
  /** indice courant de la boucle de positionnement (état d'avancement) */
  private int m_indiceBoucle=0;
  
  private boolean m_fini=false;
 /***
  * constructeur principal
  * @param lstPts
  * @param img
  */
  public TriLibPoints(ArrayList<Pt_Graph> lstPts, Timage img) {
    // Rows of m_lstPosit stay null until positionneLibelles fills them.
    m_lstPts=lstPts;
    this.mLog = new Log("TriLibPoints");
    m_isInConflict=new boolean[lstPts.size()];
    m_indPosit=new int[lstPts.size()];
    for (int i=0; i<m_isInConflict.length; i++) {m_isInConflict[i]=false; m_indPosit[i]=0;}
    
    m_lstPosit=new int[lstPts.size()][];
    m_img=img;
  }

  public int getEtatAvancement() {
	  if (this.m_indiceBoucle>=this.m_lstPts.size())
		  m_fini=true;
	  // Integer percentage. Example: index 5 of 20 points gives 25.
	  return m_lstPts.size()==0 ? 100 : m_indiceBoucle*100/m_lstPts.size();
  }
  
  public boolean isCalculTermine() {
	  return m_fini;
  }
  
 /**
  * fonction principale de gestion des conflits
  * @return true si aucun libellé n'est resté en conflit
  */
  public boolean positionneLibelles() {
    boolean status=true; // le status
    
    if (m_lstPts.size()==0) {
      mLog.trace(Log.WARNING, "positionneLibelles", Lang.getMsg("Aucun point topo pour le repositionnement des libellés !"));
      return false;
    }
    mLog.trace(Log.DEBUG, "positionneLibelles", "nombre de points="+m_lstPts.size());
    
    // Natural ordering of Pt_Graph puts the most important point first. Every later step relies on
    // index order as priority: a point is only tested against the points before it, so earlier
    // points keep their labels and later ones must give way.
    m_lstPts.sort(null); // tri par ordre d'importance : le premier est le plus important, le dernier le moins important

    mLog.trace(Log.DEBUG, "positionneLibelles", "fin du tri");

    // ici, on gere la position des points
 
     for (int i=0; i<m_lstPts.size(); i++) {
    	 int pos=m_lstPts.get(i).getPositLib();
    	 if (pos==-1)
    		 mLog.trace(Log.WARNING, "positionneLibelles", Lang.getMsg("Le point %% a pour position -1"), new Object[]{m_lstPts.get(i).getCode()});
    	 // Code 7 means any position. It expands to eight options, tried in the order of this
    	 // array.
    	 if (pos==7) {  // toutes les positions possibles, dans l'ordre de préférence
    		 m_lstPosit[i]=new int[8];
    		 m_lstPosit[i][0]=0;
    		 m_lstPosit[i][1]=2;
    		 m_lstPosit[i][2]=1;
    		 m_lstPosit[i][3]=3;
    		 m_lstPosit[i][4]=5;
    		 m_lstPosit[i][5]=4;
    		 m_lstPosit[i][6]=9;
    		 m_lstPosit[i][7]=8;
    	 }
    	 else {
    		 m_lstPosit[i]=new int[1];
    		 m_lstPosit[i][0]=pos;
    	 }
  		 // These sums become the mean collision box. Example: zones (10,20) and (30,40) give
  		 // m_dx=20 and m_dy=30.
  		 int[] tab=m_lstPts.get(i).getZoneMiniCollision();
  		 m_dx+=tab[0];
  		 m_dy+=tab[1];
     }
    m_dx=m_dx/m_lstPts.size();
    m_dy=m_dy/m_lstPts.size();
    mLog.trace(Log.DEBUG, "positionneLibelles", "Distances moyennes : dx="+m_dx+" dy="+m_dy);
    
    if (mLog.isTraceAffichable(Log.DEBUG2)) printListPt(m_lstPosit);  // on affiche
    
    // pré traitement
    int ind0=0;
    boolean doOptimisation=Proprietes.getProps().getPropertieBool(Proprietes.PR_OPTIMPOSITLIB);
    
    if (doOptimisation) {
	    for (int i=0; i<m_lstPts.size(); i++) {
	    	// Each call returns the index where the next call starts its scan. This skips points
	    	// already far above.
	    	ind0=testColision(i, m_lstPosit, ind0);
	    }
	    if (mLog.isTraceAffichable(Log.DEBUG2)) printListPt(m_lstPosit);  // on affiche
	    
	    for (int i=0; i<m_lstPosit.length; i++) cleanListe(m_lstPosit, i);
	    
	    mLog.trace(Log.DEBUG, "positionneLibelles", "apres purge des points en collisions");
    }
    else
      mLog.trace(Log.DEBUG, "positionneLibelles", "pas d'optimisation du programme de tri des points");
    
    if (mLog.isTraceAffichable(Log.DEBUG2)) printListPt(m_lstPosit);  // on affiche

    // 2eme partie : on analyse les positions possibles
    int i=0;
    // Backtracking search. m_indPosit[i] is the index of the option being tried in m_lstPosit[i],
    // not a position code. The variable i can move backwards, so this loop is not a plain single
    // pass.
    while (i<m_lstPts.size()) {
      m_indiceBoucle=i;
    	if (isInCollision(i, m_indPosit[i])) {
        m_isInConflict[i]=true;
        for (int j=m_indPosit[i]+1; j<m_lstPosit[i].length; j++) {
          if (! isInCollision(i, j)) {
            m_isInConflict[i]=false;
            m_indPosit[i]=j;
            m_lstPts.get(i).setPositLib(m_lstPosit[i][j]);
            break;
          }
          else
            m_isInConflict[i]=true;
        }
        if (m_isInConflict[i]) {
        	// Point 0 is never reported in collision, because isInCollision has no earlier point
        	// to scan. So ind is always a valid earlier index here.
        	int ind=getIndiceConflit(i, m_indPosit[i]);
            // The blocking point still has an untried option. It moves to that option, every point
            // from ind+1 to i goes back to its first option, and the search restarts at ind.
            if (m_indPosit[ind]+1<m_lstPosit[ind].length) {
            	m_indPosit[ind]++;
            	for (int j=ind+1; j<=i; j++) m_indPosit[j]=0;
            	i=ind;
            	continue;
            }      
            else {
            	// Setting the index to the list length marks every option as used up. The label
            	// falls back to its first option and the overall result becomes false.
            	m_indPosit[i]=m_lstPosit[i].length;
            	m_isInConflict[i]=true;
                m_lstPts.get(i).setPositLib(m_lstPosit[i][0]);
                status=false;
            }
        }
      } // fin si collision
      else {
        m_isInConflict[i]=false;
        m_lstPts.get(i).setPositLib(m_lstPosit[i][m_indPosit[i]]);
      }
      i++;
    }
    
    mLog.trace(Log.DEBUG, "positionneLibelles", "status final="+status);
    m_fini=true;
    return status;
  } // fin positionneLibelles

  /*** on cherche l'indice du conflit avec ind2
   * @param ind2 : l'indice du tableau
   * @param indPos : l'indice de la position à tester
   * @return indice : indice du point potentiellement en collision
   */
  private int getIndiceConflit(int ind2, int indPos) {
	  int ind1=ind2-1;
	  // distance verticale maximale de recherche
	  int dmax = m_dy*10+20;
	  
	  Pt_Graph pt=m_lstPts.get(ind2);
	  Rectangle2D rec=pt.getZoneLib(m_img, m_lstPosit[ind2][indPos]);

	  for (int i=ind1; i>=0; i--) {
	      Pt_Graph pt2=m_lstPts.get(i);
	      if (pt2.isLibelleInColision(m_img, rec, pt.getXImg(), pt.getYImg()))
	    	  ind1=i;

		   // The scan stops at the first earlier point lying more than dmax above. It returns the
		   // lowest colliding index seen so far, or ind2-1 if none collided.
		   if (pt2.getYImg()+dmax<pt.getYImg()) return ind1;
	  }

	  return ind1;
  }
  
  /*** regarde si la ieme position de l'indice ind a le libelle correspondant à l'indice ind
   * en collision avec un autre libelle, ou s'il est collé au point correspondant
   * @param ind
   * @param indPos
   * @return true si le libellé est en collision
   */
  private boolean isInCollision(int ind, int indPos) {
	  // distance verticale maximale de recherche
	  int dmax = m_dy*10+20;
	  
	  Pt_Graph pt=m_lstPts.get(ind);
	  Rectangle2D rec=pt.getZoneLib(m_img, m_lstPosit[ind][indPos]);
	        
	  for (int i=ind-1; i>=0; i--) {
	      Pt_Graph pt2=m_lstPts.get(i);
	      if (pt2.isLibelleInColision(m_img, rec, pt.getXImg(), pt.getYImg())) return true;
		    // Same vertical cut-off as in getIndiceConflit. Earlier points beyond it are not
		    // tested.
		    if (pt2.getYImg()+dmax<pt.getYImg()) break;
	  } // fin parcours des autres points
	  
	  return false;
  }

  /*** affichage debug
  * @param lstPosit
  */
  private void printListPt(int[][] lstPosit) {
    String ligne="";
    for (int i=0; i<m_lstPts.size(); i++) {
      ligne="";
      for (int j=0; j<lstPosit[i].length; j++) {
        ligne=ligne+" "+lstPosit[i][j];
      }
      mLog.trace(Log.DEBUG2, "positionneLibelles", "point "+i+" "+m_lstPts.get(i).getCode()+" infos x="+m_lstPts.get(i).getXImg()+" y="+m_lstPts.get(i).getYImg()+" posit="+ligne);
    }
    
  }
  
  /*** on supprime les positions du tableau contenant des points très proches de indPt
   * @param indPt
   * @param lstPosit
   */
  private int testColision(int indPt, int[][] lstPosit, int ind0) {
	  Pt_Graph pt=m_lstPts.get(indPt);
	  int indice0=ind0;
	  // Only points with several options can be pruned. The values in cleanPosit index into the
	  // eight-entry list built for code 7.
	  if (lstPosit[indPt].length<=1) return ind0;
	  
	  for (int i=ind0; i<lstPosit.length; i++) {
		  if (indPt==i) continue;
		  // A point more than 2*m_dy above the current one is moved past, so the next call starts
		  // later.
		  if (pt.getYImg()-m_dy*2 > m_lstPts.get(i).getYImg()) indice0=i;
		  
		  Pt_Graph pt2=m_lstPts.get(i);
		  
		  // test minimal
		  Rectangle rec=new Rectangle(pt2.getXImg()-m_dx, pt2.getYImg()-m_dy, m_dx*2, m_dy*2); 
		  // The close box is the mean box around pt2, and it removes three options. The wider box,
		  // twice as large, removes two.
		  if (pt.isPointInZone(rec)) {
			  if (pt.getXImg()>pt2.getXImg()) {
	        	if (pt.getYImg()<=pt2.getYImg()) cleanPosit(lstPosit, indPt, new int[]{4,6,7});
	        	else cleanPosit(lstPosit, indPt, new int[]{4,5,8});
	        }
			  else {
				  if (pt.getYImg()<=pt2.getYImg()) cleanPosit(lstPosit, indPt, new int[]{1,3,7});
				  else cleanPosit(lstPosit, indPt, new int[]{1,2,8});
			  }
		  }
		  else {
		  
			  // test élargi
			  rec=new Rectangle(pt2.getXImg()-m_dx*2, pt2.getYImg()-m_dy*2, m_dx*4, m_dy*4); 
			  if (pt.isPointInZone(rec)) {
				  if (pt.getXImg()>pt2.getXImg()) {
		        	if (pt.getYImg()<=pt2.getYImg()) cleanPosit(lstPosit, indPt, new int[]{4,6});
		        	else cleanPosit(lstPosit, indPt, new int[]{4,5});
		        }
				  else {
					  if (pt.getYImg()<=pt2.getYImg()) cleanPosit(lstPosit, indPt, new int[]{1,3});
					  else cleanPosit(lstPosit, indPt, new int[]{1,2});
				  }
			  }
		  }
		  
		  // Once pt2 is more than 2*m_dy below, the scan stops.
		  if (pt.getYImg()+m_dy*2<pt2.getYImg()) return indice0;
	  }
	  
	  return indice0;
  }
  
  private void cleanPosit(int[][] lstPosit, int indPt, int[] tab) {
	  for (int i=0; i<tab.length; i++)
		  lstPosit[indPt][tab[i]-1]=-2;
  }
  
  private void cleanListe(int[][] lstPosit, int ind) {
	  int nb=0;
	  for (int i=0; i<lstPosit[ind].length; i++)
		  if (lstPosit[ind][i]>=0) nb++;
	  // Nothing was removed, so the row is kept as is.
	  if (nb==lstPosit[ind].length) return;
	  else
		  if (nb==0) {lstPosit[ind]=new int[1]; return;}
		  else {
			  int[] tab=new int[nb];
			  int j=0;
			  for (int i=0; i<lstPosit[ind].length; i++)
				  if (lstPosit[ind][i]>=0) {
					  tab[j]=lstPosit[ind][i];
					  j++;
				  }
			  lstPosit[ind]=tab;
			  return;
		  }
  }
  
  public static boolean test() {
    LstStyles testStyl=new LstStyles(); // les styles
    boolean status=true;
    
    // 1 phase de lecture/ecriture
    status=testStyl.litObjet("test/stylept.fpt", "");
    LstStylesSpe styles=new LstStylesSpe(testStyl);
    Carroyage testCar=new Carroyage(styles);

    Timage img=new Timage();
    status=img.ouvreFichierImage("test/Refuge.jpg", "") && status;
    
    String[] lst=new String[]{
                "#CAR1X=0", "#CAR1Y=0", "#CAR2X=0", "#CAR2Y=0",
                "Code_PT1 \t800.0\t200.0\t0.0\t800.0\t200.0\tLib_PT1 \tGROTTE",
                "Code_PT2 \t820.0\t300.0\t0.0\t820.0\t300.0\tLib_PT2 \tGROTTE",
                "Code_PT3 \t700.0\t250.0\t1.0\t700.0\t250.0\tLib_PT3 \tGROTTE",
                "Code_PT4 \t710.0\t239.0\t0.0\t710.0\t239.0\tLib_PT4 \tGROTTE",
                "Code_PT5 \t420.0\t400.0\t0.0\t420.0\t400.0\tLib_PT5 \tGROTTE",
                "Code_PT6 \t423.0\t405.0\t1.0\t423.0\t405.0\tLib_PT6 \tGROTTE",
                "Code_PT7 \t200.0\t500.0\t0.0\t200.0\t500.0\tLib_PT7 \tGROTTE",
                "Code_PT8 \t205.0\t508.0\t0.0\t205.0\t508.0\tLib_PT8 \tGROTTE",
                "Code_PT9 \t195.0\t492.0\t0.0\t195.0\t492.0\tLib_PT9 \tGROTTE",
                "Code_PT10 \t200.0\t750.0\t0.0\t200.0\t750.0\tLib_PT10 \tGROTTE",
                "Code_PT11 \t205.0\t758.0\t0.0\t205.0\t758.0\tLib_PT11 \tGROTTE",
                "Code_PT12 \t195.0\t742.0\t0.0\t195.0\t742.0\tLib_PT12 \tGROTTE",
                "Code_PT13 \t230.0\t760.0\t0.0\t230.0\t760.0\tLib_PT13 \tGROTTE",
                "Code_PT14 \t190.0\t758.0\t0.0\t190.0\t758.0\tLib_PT14 \tGROTTE",
                "Code_PT15 \t210.0\t742.0\t0.0\t210.0\t742.0\tLib_PT15 \tGROTTE"
                };
    // Each later step is combined with && so that any failure makes the final status false.
    status=testCar.litObjet(lst) && status;
    
    TriLibPoints test=new TriLibPoints(testCar.getListPointsGraph(), img);
    
    boolean res=test.positionneLibelles();
    
    // In this test the layout is expected to fail, so a success is logged as an anomaly. The third
    // test below expects the same, while the second expects success.
    if (res) test.mLog.trace(Log.WARNING, "test()", "tri des libelles avec succès : c'est anormal (Tri_Lib1.png)");
    
    Matrice mat=Mat_Proj.getMatProjIdentity();
    status=testCar.projetePoint(mat) && status;
	  status=testCar.dessineObj(null) && status;
    status=testCar.ajouteDessinCarte(img.getGraphics(), img.getRectangle()) && status;
    status=img.enregistreFichierImage("test/result/Tri_Lib1.png") && status;
    
    // 2e test
    Carte carte=new Carte("test", null);
    status=carte.litObjet("test/Refuge.cto", null) && status;
    res=carte.positLibellesSansSuperposition();
    status=carte.projeteObjets() && status;
    status=carte.raffraichirCarte(null) && status;
    if (! res) test.mLog.trace(Log.WARNING, "test()", "échec du tri des libelles (Tri_Lib2.jpg)");
    status=carte.exportImageRendu("test/result/Tri_Lib2.jpg", null) && status;

    // 3e test
    carte=new Carte("test", null);
    status=carte.litObjet("test/MarguaTout.cto", null) && status;
    res=carte.positLibellesSansSuperposition();
    status=carte.projeteObjets() && status;
    status=carte.raffraichirCarte(null) && status;
    if (res) test.mLog.trace(Log.WARNING, "test()", "tri des libelles avec succès : c'est anormal (Tri_Lib3.jpg)");
    status=carte.exportImageRendu("test/result/Tri_Lib3.jpg", null) && status;
    
    status=carte.exportObjet("test/result/export", null)!=null && status;
    
    
    if (status) test.mLog.trace(Log.INFO, "test()", "Test du module TriLibPoints OK");
    else test.mLog.trace(Log.ERROR, "test()", "Test du module TriLibPoints En erreur");
    return status;
  }

} // fin de classe
