package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.ToolsNumeric;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
* classe qui encapsule l'objet d'une trace (liste de points) visible dans la vue<br>
*
**/
public class TracePoints extends Obj_ImageGraph
{
	private Log mLog ;

	private String m_nomStyle = null ;
	private String m_code = null ;
	private String m_libelle = null ;
	private String m_type = null ;
	
	private Libelle m_libCarte ;
	private Style m_style = null;

	private ArrayList<Segment> m_lstTrace;
	private int m_currIndex = -1;

	/**
	 * Builds an empty trace: at least one ajouteSegment call must come before the first
	 * ajoutePointTrace, since the current index starts at -1.
	 */
	public TracePoints(String style, String code, String lib, String type)
	{
		mLog = new Log("TracePoints");

		m_typeObj = OBJ_TRACE;
		m_nomStyle = style ;
		m_code = code ;
		m_libelle = lib ;
		m_lstTrace = new ArrayList<Segment>(10);
		m_type = type ;

		m_libCarte = new Libelle(code, lib, lib) ;
	}

	public boolean dessineObj(Rectangle zone)
	{
		boolean status = true ;

		// The draw call comes before "&& status" so every segment is still drawn after an earlier
		// one fails; the reverse order would short-circuit and skip the rest.
		for (int i=0 ; i < m_lstTrace.size() ; i++)
			status = m_lstTrace.get(i).dessineObj(zone) && status ;

		m_dessin = Timage.getImageDefaut() ;

		// The label area gets a 5-pixel margin on every side; for example, a 40x12 label at
		// (100,50) becomes 50x22 at (95,45).
		Rectangle2D r1 = m_libCarte.getZoneLib() ;
		Rectangle rec = new Rectangle((int)r1.getX(), (int)r1.getY(), (int)r1.getWidth(), (int)r1.getHeight()) ;
		rec.width+= 10 ;
		rec.height+= 10 ;
		rec.x-= 5 ;
		rec.y-= 5 ;
		setZoneDessin(rec) ;

		// affichage du libelle
		m_dessin = new Timage() ;
		m_dessin.creeImageVide(rec.width, rec.height, null) ;

		// The offset 5,5 places the label inside the margin added above.
		status = m_libCarte.dessineObj(m_dessin, rec, 5, 5) && status ;

		return status ;
	}

	/**
	* Ajoute le dessin de l'objet sur la carte a la position definie par zone<br>
	* @param g la zone de la carte ou l'on dessine.
	* @param zone position ou dessiner avec l'echelle carte si besoin
	* @return boolean status : true si le dessin est OK, false sinon
	*/
	public boolean ajouteDessinCarte(Graphics g, Rectangle zone)
	{
		boolean status = super.ajouteDessinCarte(g, zone) ;
		if (!status)
			return status ;

		// test si on joint les segments
		boolean interSeg = Proprietes.getProps().getPropertieBool(Proprietes.PR_TRACEINTERSEMENT) ;
		Pt_Graph pt;
		Pt_Graph lastPt = null ;
		// When PR_TRACEINTERSEMENT is set, the last point of each segment is joined to the first
		// point of the next one. If the previous segment has no points, lastPt is null and no join
		// is drawn.
		for (int i=0 ; i < m_lstTrace.size() ; i++)
		{
			status = m_lstTrace.get(i).ajouteDessinCarte(g, zone) && status ;
		// tracage entre les segments
			if (interSeg && lastPt!=null && m_lstTrace.get(i).size() > 0)
			{
				pt =  m_lstTrace.get(i).getPoint(0) ;
				// img is null, so the joining band is drawn straight onto g in map coordinates;
				// its colour follows the selection state of segment i.
				m_lstTrace.get(i).traceTrait(lastPt.getPositionImg(),pt.getPositionImg(), null, g, m_style, zone) ;
			}
			lastPt = m_lstTrace.get(i).getLastPoint() ;
		}
		return status;
	}

	protected String getNameObject()
	{
		String nom = "Trace " ;
		// The code is preferred over the label when both are set.
		if (m_code != null)
			nom+= m_code ;
		else
			nom+= m_libelle ;
		return nom ;
	}

	/**
	* lit l'objet dans un flux de donnees
	* @param param l'objet a lire dans un fichier carte
	* @param dossierRacine dossier racine des donnees
	* @return true si la lecture est ok, false sinon
	*/
	public boolean litObjet(String param, String dossierRacine)
	{
		// Reading is not supported for a trace: the call always fails, and the logged exception
		// records the stack of the caller.
		mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Fonction non impl\u00e9ment\u00e9e pour l'objet %%, appel interdit !"), new Object[]{this.getClass().getName()});
		Exception e = new Exception("Trace") ;
		mLog.trace(Log.WARNING,  e, "litObjet", null) ;
		return false ;
	}

	/**
	* ecrit l'objet dans le fichier fichCarte<br>
	* si nomFich est non null, ecrit dans le fichier nomFich<br>
	* sinon reference nomFich par rapport a la carte
	* @param fichCarte nom du fichier carte a utiliser comme reference
	* @param nomFich nom du fichier dans lequel ecrire l'objet<br>
	* null si c'est a fichCarte de s'en charger
	* @return le nom du fichier ecrit, null si erreur
	*/
	public String ecritObjet(String fichCarte, String nomFich)
	{
		mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Fonction non impl\u00e9ment\u00e9e pour l'objet %%, appel interdit !"), new Object[]{this.getClass().getName()});
		Exception e = new Exception("Trace") ;
		mLog.trace(Log.WARNING,  e, "ecritObjet", null) ;
		return null ;
	}

	/**
	* exporte l'objet dans un fichier dans le dossier dossierExport<br>
	* la reference se fait exclusivement par le nom du fichier exporte
	* @param dossierExport dossier d'export des donnees
	* @param nomFich nom du fichier a ecrire
	* @return le nom du fichier ecrit, null si erreur
	*/
	public String exportObjet(String dossierExport, String nomFich)
	{
		mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Fonction non impl\u00e9ment\u00e9e pour l'objet %%, appel interdit !"), new Object[]{this.getClass().getName()});
		Exception e = new Exception("Trace") ;
		mLog.trace(Log.WARNING,  e, "exportObjet", null) ;
		return null ;
	}

	/**
	* sauve l'objet s'il n'existe pas et renvoie le nom du fichier ecrit<br>
	* si nomFich est non null, ecrit dans le fichier nomFich<br>
	* sinon reference nomFich par rapport a la carte
	* @param nomFichCarte nom du fichier carte a utiliser comme reference
	* @param nomFich nom du fichier a ecrire
	* @return le nom du fichier ecrit, null si erreur
	*/
	public String sauveSiNouveau(String nomFichCarte, String nomFich)
	{
		mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Fonction non impl\u00e9ment\u00e9e pour l'objet %%, appel interdit !"), new Object[]{this.getClass().getName()});
		Exception e = new Exception("Trace") ;
		mLog.trace(Log.WARNING,  e, "sauveSiNouveau", null) ;
		return null ;
	}

	/**
	* projette les points lies a l'objet suivant la matrice de projection mat<br>
	* recalcule le libelle eventuel de l'objet si elle existe<br>
	* @param mat la matrice de projection a utiliser lors de la transformation
	* @return boolean status : true si la projection est OK, false sinon
	*/
	public boolean projetePoint(Matrice mat)
	{
		boolean status = true ;
		for (int i=0 ; i < m_lstTrace.size() ; i++)
			status = m_lstTrace.get(i).projetePoint(mat) && status ;

		// The trace label follows the first point of the first segment after projection; nothing
		// moves if that segment is empty.
		if (m_lstTrace.size() > 0 && m_lstTrace.get(0).size() > 0 && m_lstTrace.get(0).getPoint(0) != null)
			m_libCarte.setPosition(m_lstTrace.get(0).getPoint(0).getPositionImg());

		// enfin repositionne le dessin de l'objet
		status = dessineObj(null)  && status ;

		return status;
	}

	/**
	* selectionne l'objet si possible<br>
	*/
	public void selectObject()
	{
		super.selectObject() ;
		for (int i=0 ; i < m_lstTrace.size() ; i++)
			m_lstTrace.get(i).selectObject() ;		
	}
	/**
	* retourne l'objet a son etat de deselection<br>
	*/
	public void unSelectObject()
	{
		super.unSelectObject() ;
		for (int i=0 ; i < m_lstTrace.size() ; i++)
			m_lstTrace.get(i).unSelectObject() ;
	}

	/**
	* retourne le code de la trace, null si pas defini
	* @return String code de la trace, null si pas defini
	*/
	public String getCode()
	{
		return m_code ;
	}

	/**
	* retourne le libelle de la trace, null si pas defini
	* @return String libelle de la trace, null si pas defini
	*/
	public String getLibelle()
	{
		return m_libelle ;
	}

	/**
	* retourne le type de la trace, null si pas defini
	* @return String type de la trace, null si pas defini
	*/
	public String getType()
	{
		return m_type ;
	}


	/*
	* ajoute un point a la trace en cours
	*/
	public void ajoutePointTrace(Pt_Graph pt)
	{
		// Precondition: ajouteSegment must have been called, otherwise index -1 throws
		// IndexOutOfBoundsException. Points always go into the most recently added segment.
		m_lstTrace.get(m_currIndex).add(pt) ;
		// The style is looked up only once, from the first point ever added, and the label shares
		// it.
		if (m_style == null)
		{
			m_style = pt.getStyles().getStyle(m_nomStyle) ;
			m_libCarte.setStyle(m_style) ;
		}
	}

	/**
	* ajoute un segment pour en commencer un nouveau
	*/
	public void ajouteSegment()
	{
		// m_currIndex stays equal to the last list index, which is the bound getListePoints checks
		// against.
		m_currIndex++ ;
		m_lstTrace.add(new Segment(m_currIndex));
	}

	public String getLibelleInfo()
	{
		String nom = m_code ;
		if (nom == null)
			nom = "track" ;
		// For example, no code and 12 points gives "track:12 pts".
		nom += ":"+getNbPoints()+" pts" ;
		return nom ;
	}

	/**
	* retourne nombre de points dans la trace
	* @return int nombre de points dans la trace
	*/
	public int getNbPoints()
	{
		int nb = 0 ;
		for (int i=0 ; i < m_lstTrace.size() ; i++)
			nb += m_lstTrace.get(i).size() ;
		return nb ;
	}

	/**
	* retourne la liste des points du segment numTrace
	* @param numTrace numero de la trace a recuperer
	* @return ArrayList<Pt_Graph> liste des points de la trace, null si cette trace n'est pas disponible
	*/
	public ArrayList<Pt_Graph> getListePoints(int numTrace)
	{
		// Valid numbers run from 0 to the number of segments minus one.
		if ((numTrace < 0) || (numTrace > m_currIndex ))
		{
			mLog.trace(Log.DEBUG, "getListePoints", "demande d'une trace num "+numTrace+" qui n'existe pas") ;
			return null ;
		}
		return m_lstTrace.get(numTrace).getListePoints() ;
	}

	public static boolean test(LstStyles lesStyles)
	{
		TracePoints test = new TracePoints("TRACE_GPS", "code trace", "libelle trace", "trk");
		boolean status = true ;

		if (status)
			test.mLog.trace(Log.INFO, "test()", "Test du module TracePoints OK");
		else
			test.mLog.trace(Log.ERROR, "test()", "Test du module TracePoints En erreur");

		return status;
	}

	/**
	 * One unbroken run of points in the trace. Its lines take the style of the enclosing trace,
	 * and its label code is "trk seg" plus its number.
	 */
	class Segment extends Obj_ImageGraph
	{
		private ArrayList<Pt_Graph> m_lstPtSeg = new ArrayList<Pt_Graph>(50);
		private int m_num ;
		private Libelle m_libCarte;

		public Segment(int num)
		{
			m_num = num ;
			m_libCarte = new Libelle("trk seg "+m_num, "trk seg "+m_num, "trk seg "+m_num);
		}

		public Pt_Graph getPoint(int i)
		{
			return m_lstPtSeg.get(i) ;
		}

		public Pt_Graph getLastPoint()
		{
			if (m_lstPtSeg.size() == 0)
				return null ;
			return m_lstPtSeg.get(m_lstPtSeg.size() -1) ;
		}

		public void add(Pt_Graph pt)
		{
			m_lstPtSeg.add(pt) ;
			// The label style is taken from the first point added to the segment only.
			if (m_lstPtSeg.size() == 1)
				m_libCarte.setStyle(pt.getStyles().getStyle(TracePoints.this.m_nomStyle));
		}

		/**
		* Dessine l'objet dans l'image dessin<br>
		*
		* @param zone a dessiner (suivant les coordonnees image), null si c'a entier
		* @return true si le calcul s'est bien passe, false sinon
		*/
		public boolean dessineObj(Rectangle zone)
		{
			boolean status = true ;
			Pt_Graph pt=null;
			Pt_Graph lastPt=null ;
			Rectangle rect = null;

			// The first loop pass compares the first point with itself, giving a zero-size box;
			// the 2x2 seed keeps that point inside the area.
			if (m_lstPtSeg.size() > 1)
			{
				pt = m_lstPtSeg.get(0) ;
				rect = new Rectangle(pt.getXImg(), pt.getYImg(), 2,2);
			}
			for (int i=0 ; i < m_lstPtSeg.size() ; i++)
			{
				lastPt = pt ;
				pt =  m_lstPtSeg.get(i) ;
				// The area is the union of the boxes spanning each pair of consecutive points. A
				// lone point gives a 10x10 box centred on it (see getZoneRect).
				rect = ToolsNumeric.getZoneUnion(rect, getZoneRect(lastPt, pt)) ;
			}
			// A 5-pixel margin on each side leaves room for the line thickness at the edges.
			if (rect != null)
			{
				rect.width+= 10 ;
				rect.height+= 10 ;
				rect.x-= 5 ;
				rect.y-= 5 ;

				rect = ToolsNumeric.getZoneIntersection(rect, zone) ;
			}
			else
				rect = new Rectangle(0, 0, 0, 0) ;

			// When the clipped area is empty, a blank 10x10 image at the origin stands in.
			if ((rect.width > 0) && (rect.height > 0))
			{
				setZoneDessin(rect) ;

				m_dessin = new Timage() ;
				m_dessin.creeImageVide(rect.width, rect.height, null) ;
				pt=null;

				for (int i=0 ; i < m_lstPtSeg.size() ; i++)
				{
					lastPt = pt ;
					pt =  m_lstPtSeg.get(i) ;
					status = pt.dessineObj(rect) && status ;

					// trace le trait entre les 2 point s'il existe
					if (lastPt != null)
						traceTrait(lastPt.getPositionImg(),pt.getPositionImg(), m_dessin, null, TracePoints.this.m_style, rect) ;
				}
			}
			else
			{
				rect = new Rectangle(0, 0, 10, 10);
				setZoneDessin(rect) ;
				m_dessin = new Timage() ;
				m_dessin.creeImageVide(rect.width, rect.height, null) ;
			}

			return status ;
		}

		/**
		* Ajoute le dessin de l'objet sur la carte a la position definie par l'objet<br>
		* l'echelle de projection est contenue dans la matrice m_tMat<br>
		* @param g la zone de la carte ou copier l'objet<br>
		* @param zone dans laquelle repeindre l'image
		* @return true si le trace estOK, false sinon
		*/
		public boolean ajouteDessinCarte(Graphics g, Rectangle zone)
		{
			// A hidden or out-of-zone segment counts as a success, not a failure.
			if (!isVisible())
			{
				TracePoints.this.mLog.trace(Log.DEBUG, "dessineObj", "objet "+getNameObject()+" masqu\u00e9 ") ;
				return true ;
			}

			// si l'element ne touche pas a la zone on ne le dessine meme pas !
			if (!isInZone(zone))
				return true ;

			boolean status = super.ajouteDessinCarte(g, zone) ;

			for (int i=0 ; i < m_lstPtSeg.size() ; i++)
			{
				status = m_lstPtSeg.get(i).ajouteDessinCarte(g, zone) && status ;
			}

			return status ;
		}

		/**
		* retourne un rectangle pour ces 2 points extremes
		* @param pt1 un point extremite
		* @param pt2 l'autre point extremite
		* @return rectangle de la zone englobant les 2 points
		*/
		private Rectangle getZoneRect(Pt_Graph pt1, Pt_Graph pt2)
		{
			if ((pt1 != null) && (pt2 != null))
			{
				int x = Math.min(pt1.getXImg(), pt2.getXImg()) ;
				int y = Math.min(pt1.getYImg(), pt2.getYImg()) ;
				// Width or height is 0 when both points share a column or a row.
				return new Rectangle(x, y, Math.abs(pt1.getXImg() - pt2.getXImg()), Math.abs(pt1.getYImg() - pt2.getYImg()));
			}
			// si un seul c'est evident
			if (pt1 != null)
				return new Rectangle(pt1.getXImg() -5, pt1.getYImg() - 5, 10, 10) ;

			if (pt2 != null)
				return new Rectangle(pt2.getXImg() -5, pt2.getYImg() - 5, 10, 10) ;

			return null ;
		}

		/**
		* selectionne l'objet si possible<br>
		*/
		public void selectObject()
		{
			super.selectObject() ;
			for (int i=0 ; i < m_lstPtSeg.size() ; i++)
				m_lstPtSeg.get(i).selectObject() ;
		}
		/**
		* retourne l'objet a son etat de deselection<br>
		*/
		public void unSelectObject()
		{
			super.unSelectObject() ;
			for (int i=0 ; i < m_lstPtSeg.size() ; i++)
				m_lstPtSeg.get(i).unSelectObject() ;
		}

		/**
		* projette les points lies a l'objet suivant la matrice de projection mat
		* @param mat la matrice de projection a utiliser lors de la transformation
		* @return boolean status : true si la projection est OK, false sinon
		*/
		public boolean projetePoint(Matrice mat)
		{
			boolean status = true ;
			for (int i=0 ; i < m_lstPtSeg.size() ; i++)
				status = m_lstPtSeg.get(i).projetePoint(mat) && status ;

			if (m_lstPtSeg.size() > 0)
				m_libCarte.setPosition(m_lstPtSeg.get(0).getPositionImg());

			return status;
		}

		public int size()
		{
			return m_lstPtSeg.size() ;
		}

		/**
		* retourne la liste des points de ce segment
		* @return ArrayList<Pt_Graph> liste des points de ce segment
		*/
		public ArrayList<Pt_Graph> getListePoints()
		{
			return m_lstPtSeg ;
		}

		/**
		* Trace une ligne entre 2 point en tenant compte de l'epaisseur de la ligne
		* @param pt1 le premier point
		* @param pt2 le 2eme point
		* @param img dessin sur lequel tracer, null si on trace sur g
		* @param g Graphics sur lequel dessiner
		* @param st Style de dessin de la ligne
		* @param zone zone de l'image, sert a decaler les points quand on trace sur img
		*/
		protected void traceTrait(Point pt1, Point pt2, Timage img, Graphics g, Style st, Rectangle zone)
		{
			int [] tx = new int[5];
			int [] ty = new int[5];

			int deltaX=0, deltaY=0, larg=0, largGauche =0;
			int dx1g=0, dx1d=0, dy1g=0, dy1d=0;
			int dx2g=0, dx2d=0, dy2g=0, dy2d=0;
			int signe;
			String couleur;

			deltaX = Math.abs(pt1.x-pt2.x);
			deltaY = Math.abs(pt1.y-pt2.y);
			larg = st.getPropertieInt("EPAISSEUR");
			largGauche = larg/2;
			double dx, dy;

			// The perpendicular offsets are weighted by each axis's share of |dx|+|dy|. Coincident
			// points give 0/0 = NaN, which casts to 0, so the band collapses to a line.
			dx = deltaX/( deltaX+deltaY+0.0);
			dy = deltaY/( deltaX+deltaY+0.0);

			dx1g = (int)(dy * largGauche) ;
			// The width is split between the two sides; an odd width puts the extra pixel on the
			// right. Example with width 5 along a horizontal run from (0,0) to (10,0): dy1g=2 and
			// dy1d=3, so ty becomes -2,-2,3,3,-2 and tx becomes 0,10,10,0,0, a band from y=-2 to
			// y=3.
			dx1d = (int)(dy * larg)-dx1g ;
			dy1g = (int)(dx * largGauche) ;
			dy1d = (int)(dx * larg)-dy1g ;
	
			dx2g = (int)(dy * largGauche) ;
			dx2d = (int)(dy * larg)-dx2g ;
			dy2g = (int)(dx * largGauche) ;
			dy2d = (int)(dx * larg)-dy2g ;
	
			signe= -1 ;
			if (pt1.y <= pt2.y)
				signe = 1 ;
	
			tx[0] = pt1.x + signe * dx1g ;
			tx[1] = pt2.x + signe * dx2g ;
	
			tx[2] = pt2.x - signe * dx2d ;
			tx[3] = pt1.x - signe * dx1d ;
			// The fifth vertex repeats the first to close the polygon.
			tx[4] = pt1.x + signe * dx1g ;
	
			signe = 1 ;
			if (pt1.x < pt2.x)
				signe =-1 ;
	
			ty[0] = pt1.y + signe * dy1g ;
			ty[1] = pt2.y + signe * dy2g ;
	
			ty[2] = pt2.y - signe * dy2d ;
			ty[3] = pt1.y - signe * dy1d ;
			ty[4] = pt1.y + signe * dy1g ;
	
			// A selected segment is drawn with COULEUR_SELECT, otherwise with COULEUR_PT.
			couleur = "COULEUR_PT" ;
			if (isSelected())
				couleur = "COULEUR_SELECT" ;
	
			// test si on trace sur image
			if (img != null)
			{
				for (int i=0 ; i < tx.length ; i++)
				{
					tx[i] -= zone.x ;
					ty[i] -= zone.y ;
				}
				img.dessinePolygone(tx, ty, st.getPropertieColor(couleur), true);
			}
			else
				TimageDessin.dessinePolygone(g, tx, ty, st.getPropertieColor(couleur), true);
		}

		protected String getNameObject()
		{
			return Lang.getMsg("Segment")+' '+m_libCarte.getCode() ;
		}

		/**
		* lit l'objet dans un flux de donnees
		* @param param l'objet a lire dans un fichier carte
		* @param dossierRacine dossier racine des donnees
		* @return true si la lecture est ok, false sinon
		*/
		public boolean litObjet(String param, String dossierRacine)
		{
			return false ;
		}

		/*
		* ecrit l'objet dans le fichier fichCarte<br>
		* si nomFich est non null, ecrit dans le fichier nomFich<br>
		* sinon reference nomFich par rapport a la carte
		* @param fichCarte nom du fichier carte a utiliser comme reference
		* @param nomFich nom du fichier dans lequel ecrire l'objet<br>
		* null si c'est a fichCarte de s'en charger
		* @return le nom du fichier ecrit, null si erreur
		*/
		public String ecritObjet(String fichCarte, String nomFich)
		{
			return null ;
		}

		/**
		* exporte l'objet dans un fichier dans le dossier dossierExport<br>
		* la reference se fait exclusivement par le nom du fichier exporte
		* @param dossierExport dossier d'export des donnees
		* @param nomFich nom du fichier a ecrire
		* @return le nom du fichier ecrit, null si erreur
		*/
		public String exportObjet(String dossierExport, String nomFich)
		{
			return null ;
		}

		/**
		* sauve l'objet s'il n'existe pas et renvoie le nom du fichier ecrit<br>
		* si nomFich est non null, ecrit dans le fichier nomFich<br>
		* sinon reference nomFich par rapport a la carte
		* @param nomFichCarte nom du fichier carte a utiliser comme reference
		* @param nomFich nom du fichier a ecrire
		* @return le nom du fichier ecrit, null si erreur
		*/
		public String sauveSiNouveau(String nomFichCarte, String nomFich)
		{
			return null ;
		}

		public String getCode()
		{
			return m_libCarte.getCode() ;
		}
	}
}
