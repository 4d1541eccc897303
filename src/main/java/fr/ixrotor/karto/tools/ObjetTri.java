package fr.ixrotor.karto.tools;

import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Graph;

/**
 * Une classe d'objets spécialisé pour le tri d'une liste d'objet.
 * Cette classe permet de gérer différent critères de tri.
 * @startuml docfiles/ObjetTri.png
 * class ObjetTri
 * @enduml
 */
public class ObjetTri implements Comparable<ObjetTri> {
	/**
	 * Values for m_tri. TRI_CODE and TRI_LIB apply only to Pt_Graph objects.
	 */
	public static final int TRI_CODE = 0, TRI_LIB = 1, TRI_DESCRO = 2;
	private static Log mLog = new Log( "ObjetTri");
		
	protected Obj_ImageGraph m_obj = null;
	protected int m_tri = -1;
		
	/**
	 * Constructeur de la classe
	 * <p>
	 * @params <li>obj l'objet graphique à trier
	 *         <li>tri est le code de tri qui va être utilisé par défaut
	 */
	public ObjetTri( Obj_ImageGraph obj, int tri) {
		m_obj = obj;
		m_tri = tri;
	}
	
	/** Renvoie le libellé de l'objet afin de pouvoir s'en servir dans une fonction de comparaison de tri
	 @return le libellé 
	 */
	public String getLibelle() { return m_obj.getLibelleInfo();}
	
	/** Retourne l'objet original de la classe
	 * <p>
	 * @return l'objet d'origine
	 */
	public Obj_ImageGraph getObject() { return m_obj;}
	
	/** modifie l'ordre de tri
	 * <p>
	 * @params tri code de tri:<ul>
	 *     <li><b>TRI_CODE</b> : par le code (si c'est possible sur l'objet manipulé)
	 *     <li><b>TRI_LIB</b> : par le libellé
	 *     <li><b>TRI_DESCRO</b> : par le libellé d'information
	 */
	public void setTri( int tri) { m_tri = tri;}
	
	/** Compare cet objet à un autre selon le critère de tri courant
	 * <p>
	 * @params arg0 l'objet à comparer
	 * <p>
	 * @return une valeur négative, nulle ou positive pour dire si inf, égal ou sup entre les 2 objets
	 */
	@Override
	public int compareTo( ObjetTri arg0) {
		try {
			// Only this object's criterion is used, and arg0's is ignored. Every element of one
			// sort should carry the same code for a consistent order.
			switch( m_tri) {
				// le tri sur le code ne fonctionne que sur les Pts
				case TRI_CODE :
					// Both objects are cast. Any other type, or a null code or label, throws and
					// falls into the catch below.
					Pt_Graph pt = (Pt_Graph) m_obj;
					Pt_Graph pt2 = (Pt_Graph) arg0.m_obj;
					// Lower-casing both sides makes the order case-insensitive, e.g. "abc" and
					// "ABC" compare equal.
					return pt.getCode().toLowerCase().compareTo( pt2.getCode().toLowerCase());
				case TRI_LIB :
					pt = (Pt_Graph) m_obj;
					pt2 = (Pt_Graph) arg0.m_obj;
					return pt.getLib().toLowerCase().compareTo( pt2.getLib().toLowerCase());
				case TRI_DESCRO :
					return m_obj.getLibelleInfo().toLowerCase().compareTo( arg0.m_obj.getLibelleInfo().toLowerCase());
				default :
					// An unknown code logs an ERROR on every comparison and then falls back to a
					// case-sensitive comparison of the information label.
					mLog.trace( Log.ERROR, "compareTo", Lang.getMsg("Tri non défini. Tri")+'='+m_tri);
					return m_obj.getLibelleInfo().compareTo( arg0.m_obj.getLibelleInfo());
			}
		}
		catch( Exception e) {
			mLog.trace( Log.ERROR, e, "compareTo",Lang.getMsg("Problème de cast sur le tri"));
			// Same case-sensitive fallback. Each failing comparison also writes a stack trace.
			return m_obj.getLibelleInfo().compareTo( arg0.m_obj.getLibelleInfo());
		}

	}
}
