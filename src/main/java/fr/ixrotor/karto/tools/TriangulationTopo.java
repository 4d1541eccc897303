package fr.ixrotor.karto.tools;

import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.dessin.segmentation.PolygoneKarto;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.poly2tri.Poly2Tri;
import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;
import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;

/**
 * <p>Cette classe utilise la bibliothèque Poly2Tri pour pouvoir 
 * trianguler proprement une image</p>
 * 
 * <p>
 * Utilisation : <br/>
 * * Appeler detecteContoursTopo pour identifier les contours à partir d'un        <br/>
 * fichier image. Cette méthode analyse l'image, recherche les différentes        <br/>
 * couleurs et extrait de chaque couleur les contours et crée la liste des        <br/>
 * PolygoneKarto associés.
 * </p>
 * 
 * <p>* Appeler calculTriangulation pour calculer tous les triangles de la topo   <br/>
 * * Appeler dessinerLesTriangles, dessinerLesContours pour dessiner le          <br/>
 * résultats avec un objet Timage qui contient le support graphique   </p>     
 * <p>                                                                        
 * todo : gestion des paramètres de la matrice de passage de l'image vers LAMBERT<br/>
 */
public class TriangulationTopo
{
	private Log				mLog;
	/**
	 * Liste des polygones trouvés par la méthode detecteContoursTopo. Seuls les 
	 * polygones pleins sont conservés dans la liste
	 */
	protected ArrayList<PolygoneKarto> m_lstPolygone;
	
	public TriangulationTopo()
	{
		mLog							= new Log("TriangulationTopo");
		// capacité initiale des polygones
		m_lstPolygone					= new ArrayList<PolygoneKarto>(20);
	}
	
	public void ajoutePolygone(PolygoneKarto p)
	{
		// No filtering: null or duplicate polygons are stored as given.
		m_lstPolygone.add(p);
	}

	/**
	 * <p>Calcule la triangulation de tous les polygones pleins de la liste</p>
	 */
	public void calculTriangulation()
	{
		PolygoneKarto p;
		// Pour tous les polygones
		for (int i=0;i<m_lstPolygone.size();i++)
		{
			p	= m_lstPolygone.get(i);
			// Hollow contours are skipped; they are triangulated as holes of the full polygon that
			// owns them.
			if (!p.isCreux())
			{
				// Poly2Tri stores the triangles in the polygon itself; dessinerLesTriangles reads
				// them back with getTriangles.
				Poly2Tri.triangulate(p);
			}
		}
	}
	/**
	 * <p>Cette méthode permet d'extraire des contours d'une image, une liste
	 * de polygones 2D remplissables</p>
	 * <p>Chaque couleur pleine définit un set de contour, les couleurs de 
	 * tracé sont ignorés. Parmi les contours trouvés, seuls les polygones
	 * dit "pleins" c'est-à-dire ceux qui ont des pixels de même code 
	 * couleur sur l'intérieur du polygone sont ajoutés à la liste des 
	 * polygones</p>
	 * 
	 * @param img 		Timage utilisé comme support graphique, et pour la 
	 * 					recherche des contours et trous
	 * @param nomFich	le nom du fichier, pour éviter de faire une conversion
	 * 					de timage vers String et pour tracer dans le log l'origine
	 * 					de l'erreur
	 * @return 			true si tout s'est bien passé, false si l'image est 
	 * 					uniforme
	 */
	public boolean detecteContoursTopo(Timage img, String nomFich)
	{
		int[]						coul 		= new int[10];
		int[] 						cpt 		= new int[10];
		int							nb			= img.getStatsColor(coul, cpt);
		boolean						status = true;
		PolygoneKarto				p;

		// Fewer than two colours means background only; the polygon list is left untouched.
		if (nb<2)
		{
			mLog.trace(Log.ERROR, "trianguleTopo", Lang.getMsg("Fichier topo %% uniforme, aucune couleur de tracé détecté"), new Object[]{nomFich});
			return false;
		}
		mLog.trace(Log.DEBUG, "trianguleTopo", "Nombre de couleurs trouvées ="+nb+" dans l'image "+img.getNomFichier());
		// pour toutes les couleurs trouvées
		for (int c=1;c<nb;c++)
		{
			// recherche des couleurs (la couleur 0, le fond, est ignorée)
			int couleur							= coul[c];
			ArrayList<PolygoneKarto> mesPolygone	= new ArrayList<PolygoneKarto>(20);
			
			// Holes are only matched against contours of the same colour, since each colour gets
			// its own list.
			mesPolygone							= img.getListeContours(couleur);
			// détermination des polygones pleins et creux
			for (int i=0;i<mesPolygone.size();i++)
			{
				p		= mesPolygone.get(i);
				// Every contour must be marked full or hollow before the next loop, because
				// ajouterCreuxDansTopo relies on isCreux to skip hollow candidates.
				p.setPolygonePleinVide(img, couleur);
			}
			// Recherche du polygone dans lequel appartient chaque Creux
			for (int i=0;i<mesPolygone.size();i++)
			{
				p		= mesPolygone.get(i);
				// Holes are attached before the full polygons are copied into m_lstPolygone, so
				// they are already in place for calculTriangulation.
				if (p.isCreux())
					ajouterCreuxDansTopo(mesPolygone, p);
			}
			// ajouter à la liste tous les polygones pleins
			for (int i=0;i<mesPolygone.size();i++)
			{
				p		= mesPolygone.get(i);
				if (!p.isCreux())
					ajoutePolygone(p);
			}
		}
		// Always true here; only the uniform-image case returns false.
		return status;
	}

	public ArrayList<PolygoneKarto> getListePolygones()
	{
		// Returns the internal list itself, so changes made by the caller alter this object's
		// state.
		return m_lstPolygone;
	}


	/**
	 * <p>Algorithme de recherche de l'appartenance du creux dont la 
	 * définition est donnée en paramètre
	 * 
	 * @param lstPoly	: Nouvelle liste contenant tous les polygones
	 * 					avec le code couleur précisé après l'appel
	 * @param pc		: Polygone creux à localiser
	 */
	private void ajouterCreuxDansTopo(ArrayList<PolygoneKarto> lstPoly, PolygoneKarto pc)
	{
		PolygoneKarto[]			lst;
		PolygoneKarto			p;
		int						nb;

		lst							= new PolygoneKarto[10];
		nb							= 0;
		for (int i=0;i<lstPoly.size();i++)
		{
			p						= lstPoly.get(i);
			if (p.isCreux())
				continue;
			// Only full polygons of the same colour are candidates, so the pass that marks full
			// and hollow contours must already have run on the whole list.
			if (p.contientPolygone(pc))
			{
				lst[nb]				= p;
				nb++;
				// The array holds at most 10 candidates; the search stops at the tenth, so any
				// further enclosing polygon is never considered.
				if (nb >= lst.length)
				{
					mLog.trace(Log.ERROR, "ajouterCreuxDansTopo", Lang.getMsg("Trop d'imbrication de polygones creux et plein, impossible de trouver le bon polygone. Arret sur liste pleine"));
					break;
				}
			}
		}
		if (nb == 1)
		{
			lst[0].addHole(pc);
			mLog.trace(Log.DEBUG, "ajouterCreuxDansTopo", "le creux "+pc+" est intégré dans le polygone "+lst[0]);
		}
		else
		{
			if (nb > 0)
			{
				mLog.trace(Log.WARNING, "ajouterCreuxDansTopo", Lang.getMsg("Attention, il y a %% polygones pouvant contenir le creux %%. Risque d'erreur dans l'attribution"),new Object[]{nb,pc});
				p			= lst[0];
				// With several candidates, the innermost one receives the hole: a candidate whose
				// bounds lie within those of the current one replaces it.
				for (int i=1;i<nb;i++)
				{
					mLog.trace(Log.DEBUG, "ajouterCreuxDansTopo", "Test du polygone "+lst[i]);
					if (p.contientPolygone(lst[i]))
						p		= lst[i];
				}
				p.addHole(pc);
				mLog.trace(Log.DEBUG, "ajouterCreuxDansTopo", "le creux "+pc+" est intégré dans le polygone "+p);
			}
			else
			{
				// With no enclosing full polygon the hole is dropped and attached to nothing.
				mLog.trace(Log.WARNING, "ajouterCreuxDansTopo", Lang.getMsg("Impossible de trouver le polygone contenant le creux %%. Vide non intégré dans le report plan"), new Object[]{pc});
			}
		}	
	}

	/**
	 * <p>Ajoute un polygone fixe pour vérifier le comportement
	 * de la triangulation</p>
	 */
	private boolean testerUnPolygone(Timage img)
	{
		/**
		 * Le polygone suivant correspond à un test générique
		 */
		ajoutePolygone(new PolygoneKarto(Arrays.asList(new PolygonPoint[]{
				new PolygonPoint(200, 200, 0),
				new PolygonPoint(300, 200, 0),
				new PolygonPoint(300, 220, 0),
				new PolygonPoint(200, 220, 0),
				new PolygonPoint(200, 400, 0),
				new PolygonPoint(180, 400, 0),
				new PolygonPoint(180, 220, 0),
				new PolygonPoint(80, 220, 0),
				new PolygonPoint(80, 200, 0),
				new PolygonPoint(180, 200, 0),
				new PolygonPoint(180, 20, 0),
				new PolygonPoint(200, 20, 0)
		})));

		calculTriangulation();
		return dessinerLesTriangles(img);
	}
	
	/**
	 * Cette méthode permet de vérifier le résultat de la triangulation par 
	 * observation visuelle en dessinant les triangles dans l'image passée 
	 * en paramètre
	 */
	private boolean dessinerLesTriangles(Timage img)
	{
		List<DelaunayTriangle>	triangles;
		DelaunayTriangle		t;
		TriangulationPoint 		pt0,pt1,pt2;
		PolygoneKarto			p;

		TColor coul				= TColorList.getColor("orange");
		for (int j=0;j<m_lstPolygone.size();j++)
		{
			p					= m_lstPolygone.get(j);
			triangles			= p.getTriangles();
			for (int i=0;i<triangles.size();i++)
			{
				t 					= triangles.get(i);
				pt0 				= t.points[0];
				pt1 				= t.points[1];
				pt2 				= t.points[2];

				// Coordinates are truncated toward zero by the int cast. Each triangle is drawn as
				// its three edges.
				img.dessineTrait((int)pt0.getX(), (int)pt0.getY(), 
								(int)pt1.getX(), (int)pt1.getY(), coul);
				img.dessineTrait((int)pt1.getX(), (int)pt1.getY(),
								(int)pt2.getX(), (int)pt2.getY(), coul);
				img.dessineTrait((int)pt0.getX(), (int)pt0.getY(), 
								(int)pt2.getX(), (int)pt2.getY(), coul);
			}
		}
		return true;
	}

	/**
	 * Dessine les contours trouvés par la méthode detecteContoursTopo
	 */
	public void dessinerLesContours(Timage img)
	{
		mLog.trace(Log.DEBUG, "dessinerLesContours", "Il y a "+m_lstPolygone.size()+" contours détectés dans l'image");
		for (int i=0;i<m_lstPolygone.size();i++)
		{
			PolygoneKarto p			= m_lstPolygone.get(i);
			mLog.trace(Log.DEBUG, "dessinerLesContours", "Contour "+i+" avec "+p.pointCount()+" points("+p.toString()+")");
			dessinerUnContour(p, img);
			// pour le dessin des trous
			ArrayList<Polygon> holes	= p.getHoles();
			// getHoles may return null for a polygon that never received a hole.
			if (holes != null)
			{
				for (int j=0;j<holes.size();j++)
				{
					Polygon h		= holes.get(j);
					mLog.trace(Log.DEBUG, "dessinerLesContours", "Contour de trou "+j+" avec "+h.pointCount()+" points ("+h.toString()+")");
					dessinerUnContour(h, img);
				}
			}
		}
	}

	/**
	 * Dessine le contour passé en paramètre
	 */
	private void dessinerUnContour(Polygon p, Timage img)
	{
		TColor rouge			= TColorList.getColor("ROUGE");
		TColor vert				= TColorList.getColor("VERT");
		List<TriangulationPoint> lstPts = p.getPoints();
		
		for (int j=1;j<lstPts.size();j++)
		{
			img.dessineTrait((int)lstPts.get(j-1).getX(), (int)lstPts.get(j-1).getY(), 
						(int)lstPts.get(j).getX(), (int)lstPts.get(j).getY(), vert);
			img.dessinePixel((int)lstPts.get(j-1).getX(), (int)lstPts.get(j-1).getY(), rouge);
			img.dessinePixel((int)lstPts.get(j).getX(), (int)lstPts.get(j).getY(), rouge);
		}
		// Closes the contour from the last point back to the first. The point list must not be
		// empty; with a single point the loop draws nothing and this draws one point.
		img.dessineTrait((int)lstPts.get(lstPts.size()-1).getX(), (int)lstPts.get(lstPts.size()-1).getY(), 
				(int)lstPts.get(0).getX(), (int)lstPts.get(0).getY(), vert);
		img.dessinePixel((int)lstPts.get(lstPts.size()-1).getX(), (int)lstPts.get(lstPts.size()-1).getY(), rouge);
		img.dessinePixel((int)lstPts.get(0).getX(), (int)lstPts.get(0).getY(), rouge);
	}
	
	private boolean testerTroisPolygone(Timage img)
	{
		// Clears the polygon added by testerUnPolygone on the same instance, so only these three
		// shapes are triangulated and drawn.
		m_lstPolygone.clear();
		ajoutePolygone(new PolygoneKarto(Arrays.asList(new PolygonPoint[]{
				new PolygonPoint(200, 200, 0),
				new PolygonPoint(300, 200, 0),
				new PolygonPoint(350, 250, 0),
				new PolygonPoint(200, 290, 0),
				new PolygonPoint(100, 400, 0),
				new PolygonPoint(80, 240, 0),
				new PolygonPoint(100, 200, 0),
				new PolygonPoint(80, 120, 0),
				new PolygonPoint(180, 150, 0),
				new PolygonPoint(190, 100, 0),
				new PolygonPoint(220, 140, 0),
				new PolygonPoint(260, 170, 0)
		})));
		ajoutePolygone(new PolygoneKarto(Arrays.asList(new PolygonPoint[]{
				new PolygonPoint(300, 300, 0),
				new PolygonPoint(350, 300, 0),
				new PolygonPoint(350, 350, 0),
				new PolygonPoint(290, 390, 0),
				new PolygonPoint(280, 310, 0)
		})));
		ajoutePolygone(new PolygoneKarto(Arrays.asList(new PolygonPoint[]{
				new PolygonPoint(0, 0, 0),
				new PolygonPoint(50, 30, 0),
				new PolygonPoint(50, 50, 0),
				new PolygonPoint(20, 90, 0),
				new PolygonPoint(20, 40, 0)
		})));

		calculTriangulation();
		return dessinerLesTriangles(img);
	}

	/**
	 * Cette méthode a pour objet de tester la classe TriangulationTopo
	 */
	public static boolean test(LstStyles mesStyles)
	{
		TriangulationTopo test 				= new TriangulationTopo();
		Timage img;
		boolean									status = true;
		String nomImg						= "test/topo_test.png";
		Matrice mat;
		
		img									= new Timage();;
		mat									= new Matrice(3,4);
		mat.setValeur(0,0, 1.0);
		mat.setValeur(1,1, 1.0);
		img.creeImageVide(450, 450, TColorList.getColor("blanc"));
		status								= test.testerUnPolygone(img);
		// The save is evaluated before status, so the image is written even if the previous step
		// failed.
		status								= img.enregistreFichierImage("test/result/Triangulation.png") && status;

		img									= new Timage();
		mat									= new Matrice(3,4);
		mat.setValeur(0,0, 1.0);
		mat.setValeur(1,1, 1.0);
		img.creeImageVide(450, 450, TColorList.getColor("blanc"));
		status								= test.testerTroisPolygone(img) && status;
		status								= img.enregistreFichierImage("test/result/Triangulation3.png") && status;

		// topographie de test lue depuis un fichier
		TriangulationTopo test2					= new TriangulationTopo();
		img										= new Timage();
		// A failed open is only logged; the following steps still run and their results feed
		// status.
		if (!img.ouvreFichierImage(nomImg, "."))
			test2.mLog.trace(Log.ERROR, "test()", "Fichier topo "+nomImg+" introuvable");
		status									= test2.detecteContoursTopo(img, nomImg) && status;
		test2.dessinerLesContours(img);
		status									= img.enregistreFichierImage("test/result/topo_test_contours.png") && status;
		test2.calculTriangulation();
		status									= test2.dessinerLesTriangles(img) && status;
		status									= img.enregistreFichierImage("test/result/topo_test_triangles.png") && status;
		if (status)
			test2.mLog.trace(Log.INFO, "test()", "Test du module TriangulationTopo OK");
		else
			test2.mLog.trace(Log.ERROR, "test()", "Test du module TriangulationTopo En erreur");
		return status;
	}
}
