package fr.ixrotor.karto.dessin.segmentation;

import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;

import java.util.ArrayList;
import java.util.List;

import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;
import org.poly2tri.triangulation.TriangulationPoint;

/**
 * ce polygone est une extension de la classe Polygone de Poly2tri afin d'ajouter <br>
 * <ul>
 * <li>l'info plein ou vide</li>
 * <li>la taille calculé maxx maxy, minx, miny</li>
 * <li>les traces</li>
 * </ul>
 * Il permet aussi de simplifier les contours.
 * 
 */
public class PolygoneKarto extends Polygon {
	protected Log mLog;
	/**
	 * This is read once, when the class is loaded.
	 */
	protected static double SEUIL_DISTANCE = Proprietes.getProps().getPropertieDouble(Proprietes.PR_SEUIL_DISTANCE);

	/**
	 * These are the bounds minx, miny, maxx, maxy. They are computed on the first getBornes call
	 * and kept afterwards, and addPoint does not clear them.
	 */
	protected double m_bornes[] = null;
	protected boolean m_isCreux = false;

	/**
	 * Constructeur, j'initialise un triangle bidon car le point last et les
	 * listes pointCount(), _points, _last sont accessibles en
	 * protected...
	 */
	public PolygoneKarto() {
		// The superclass needs points to be built. The dummy triangle is then emptied, because
		// addPoint relies on _last being null for an empty polygon.
		super(new PolygonPoint(0, 0), new PolygonPoint(1, 0), new PolygonPoint(1, 1));
		_last = null;
		_points.clear();
		mLog = new Log(PolygoneKarto.class.getSimpleName());
	}

	/**
	 * Constructeur d'un polygone par sa liste de points
	 * 
	 */
	public PolygoneKarto(List<PolygonPoint> points) {
		super(points);
		mLog = new Log(PolygoneKarto.class.getSimpleName());
	}

	/**
	 * definit le poylgone comme vide ou plein
	 * 
	 */
	public void setCreux(boolean val) {
		m_isCreux = val;
	}

	public boolean isCreux() {
		return m_isCreux;
	}

	/**
	 * Ajout d'un nouveau point à la liste du polygone. Si le polygone est
	 * vide, je déclare le point comme son propre voisin des 2 côtés. Sinon, je
	 * l'insère après le dernier point, et il devient le dernier point
	 * 
	 */
	public void addPoint(PolygonPoint p) {
		// The first point is linked to itself both ways. Later points are inserted between _last
		// and its next point, which is the first one, so the ring stays closed.
		if (_last == null) {
			_last = p;
			p.setPrevious(_last);
			p.setNext(_last);
		} else {
			p.setPrevious(_last);
			p.setNext(_last.getNext());
			// The old next point must be relinked before _last.setNext, which would otherwise
			// make _last.getNext() return p.
			_last.getNext().setPrevious(p);
			_last.setNext(p);
			_last = p;
		}
		mLog.trace(Log.DEBUG2, "addPoint", "ajout du point (" + (int)p.getX() + "," + (int)p.getY() + ") sur la liste ayant " + _points.size() + " points");
		_points.add(p);
	}

	/**
	 * nettoie de la liste de points les points qui sont dans le même alignement
	 * x y que le précédent
	 * 
	 */
	public void simplifieContour() {
		// Fewer than three points are left unchanged.
		if (_points.size() < 3)
			return;
		mLog.trace(Log.DEBUG2, "simplifieContour", "Debut de nettoyage, la liste a " + _points.size() + " points");

		// début du traitement
		PolygonPoint pDepart = (PolygonPoint) _points.get(0);
		PolygonPoint pSuivant = pDepart.getNext();
		double dx = pDepart.getX() - pSuivant.getX();
		double dy = pDepart.getY() - pSuivant.getY();
		PolygonPoint p = pSuivant;
		int lg = 1;
		int cpt = 1;
		// The ring has no end, so a counter bounds the walk at size+5 steps, a little more than
		// one full turn. This lets a run that crosses the first point also be checked.
		int nbPoints = _points.size() + 5;

		while (cpt < nbPoints) {
			// je vais regarder si je peux simplifier
			p = pSuivant.getNext();
			cpt++;
			// The test uses exact double equality of steps. (0,0),(1,0),(2,0) gives -1,0 twice and
			// is merged, but steps that are only nearly equal never are.
			if (dx != pSuivant.getX() - p.getX() || dy != pSuivant.getY() - p.getY()) {
				// Ca ne s'aligne pas !
				if (lg > 1) {
					// Grace au cas precedent, je sais que pDepart et pSuivant ne sont pas sur la meme direction que
					// pSuivant et p !!!
					p = pDepart.getNext();
					mLog.trace(Log.DEBUG2, "simplifieContour", "Simplification d'un chemin de " + lg + " points");
					// This removes only the points strictly between pDepart and pSuivant, so both
					// ends of the straight run remain.
					while (p != pSuivant) {
						PolygonPoint pt = p.getNext();
						removePoint(p);
						p = pt;
					}
				} else {
					mLog.trace(Log.DEBUG2, "simplifieContour", "pas linéaire : dx=" + dx + " dy=" + dy + " p1=(" + pSuivant.getX() + "," + pSuivant.getY() + ") p=(" + p.getX() + "," + p.getY() + ")");
				}
				pDepart = pSuivant;
				pSuivant = pDepart.getNext();
				dx = pDepart.getX() - pSuivant.getX();
				dy = pDepart.getY() - pSuivant.getY();
				lg = 1;
			} else {
				// je suis sur le meme alignement, je passe au suivant
				pSuivant = p;
				p = p.getNext();
				lg++;
			}
		}
		mLog.trace(Log.DEBUG2, "simplifieContour", "Premier nettoyage, la liste a " + _points.size() + " points");

		optimiseContours();

		mLog.trace(Log.DEBUG2, "simplifieContour", "Fin de nettoyage, la liste a " + _points.size() + " points");
	}

	/**
	 * retourne les premiers et les derniers points du polygone
	 * 
	 */
	public String getBornesListe() {
		String l = "";
		int nb = 10;
		if (_points.size() < nb)
			nb = _points.size();
		for (int i = 0; i < nb; i++) {
			l += " " + _points.get(i).toString();
		}
		l += " et fini par ";
		// With fewer than 10 points, both loops cover the whole list, so every point is printed
		// twice.
		for (int i = 1; i <= nb; i++) {
			l += " " + _points.get(_points.size() - i).toString();
		}
		return l;
	}

	/**
	 * Pour déterminer si le polygone est un contour plein ou vide, je teste
	 * la couleur des pixels situés au milieu de cordes reliant chaque point du
	 * contour à un point plus loin sur le contour. J'ai 3 cas :
	 * <ul>
	 * <li>moins d'un tiers des pixels testés sont dedans : le polygone est
	 * creux</li>
	 * <li>moins d'un tiers des pixels testés sont dehors : le polygone est
	 * plein</li>
	 * <li>sinon il y a une incertitude, et je prends la majorité</li>
	 * </ul>
	 * 
	 * @param img l'image analysée
	 * @param coul la couleur des pixels considérés comme intérieurs
	 */
	public void setPolygonePleinVide(Timage img, int coul) {
		int nbIn = 0;
		int nbOut = 0;

		if (_points.size() < 3) {
			mLog.trace(Log.WARNING, "setPolygonePleinVide", Lang.getMsg("Trop peu de points dans le polygone pour voir s'il est plein ou vide. Nb points=%%"), new Object[] { _points.size() });
			return;
		}

		PolygonPoint pt1 = getPoint();
		// pt2 ends four points ahead of pt1 along the ring, so each sample is the middle of a
		// chord skipping three points.
		PolygonPoint pt2 = pt1.getNext().getNext();

		if (_points.size() > 8) {
		}
		pt2 = pt2.getNext();

		if (_points.size() > 10) {
		}
		pt2 = pt2.getNext();

		mLog.trace(Log.DEBUG2, "setPolygonePleinVide", "Début de la recherche avec pt1=" + pt1 + " et pt2=" + pt2);

		for (int i = 0; i < _points.size(); i++) {
			double myX = pt1.getX() + pt2.getX();
			double myY = pt1.getY() + pt2.getY();

			if (img.isPixelColor((int) myX / 2, (int) myY / 2, coul))
				nbIn++;
			else
				nbOut++;
			
			// Note : 1 point de plus car si la somme est impaire, je perds l'info
			if ( ((int) myX % 2 == 1) || ((int) myY % 2 == 1) ) {
				myX += ( (int) myX % 2);
				myY += ( (int) myY % 2);
				if (img.isPixelColor((int) myX / 2, (int) myY / 2, coul))
					nbIn++;
				else
					nbOut++;
			}
			pt1 = pt1.getNext();
			pt2 = pt2.getNext();
		}

		// A count below one third decides at once: 3 in and 7 out gives 6<7, so the polygon is
		// hollow.
		if (nbIn * 2 < nbOut) {
			// ici, moins de 33% du polygone dans la partie interne, c'est un
			// polygone évidé
			mLog.trace(Log.DEBUG2, "setPolygonePleinVide", "Le polygone " + toString() + " est bien un polygone creux (nbIn=" + nbIn + " nbOut=" + nbOut + ")");
			setCreux(true);
		} else if (nbOut * 2 < nbIn) {
			// ici, moins de 33% du polygone dans la partie externe, c'est un
			// polygone plein
			mLog.trace(Log.DEBUG2, "setPolygonePleinVide", "Le polygone " + toString() + " est bien un polygone plein (nbIn=" + nbIn + " nbOut=" + nbOut + ")");
			setCreux(false);
		} else {
			// cas incertain, je prends la majorité
			mLog.trace(Log.WARNING, "setPolyPleinVide", Lang.getMsg("Incertitude sur le polygone plein ou vide : ratio = %% pixels dedans et %% pixels dehors (soit %% % dedans)"),
					new Object[] { nbIn, nbOut, 100 * (double) nbIn / (nbIn + nbOut) });
			// A tie counts as filled.
			setCreux(nbIn < nbOut);
			String tmp = "plein";
			if (nbIn < nbOut)
				tmp = "vide";
			mLog.trace(Log.DEBUG, "setPolygonePleinVide", "Le polygone " + toString() + " est définit comme un polygone " + tmp + " (nbIn=" + nbIn + " nbOut=" + nbOut + ")");
		}
	}

	/**
	 * me retourne le polygone en une chaine
	 * 
	 */
	@Override
	public String toString() {
		double tab[] = getBornes();
		// The polygon must not be empty, because both _last and the first point are read.
		return "Polygone de " + _points.size() + " points, fin " + _last.toString() + " bornes=" + tab[0] + "," + tab[1] + " à " + tab[2] + "," + tab[3];
	}

	/**
	 * Retourne si le polygone entrant est entierement contenu dans le polygone
	 * 
	 * @param p le polygone à comparer
	 * @return true si le polygone p est entierement contenu dans le polygone
	 */
	public boolean contientPolygone(PolygoneKarto p) {
		// Only bounding boxes are compared, and equal edges count as contained.
		double tab1[] = p.getBornes();
		double tab2[] = getBornes();
		// les bornes minx, miny de p doivent être au moins celles du polygone local
		if (tab1[0] < tab2[0] || tab1[1] < tab2[1])
			return false;
		// les bornes maxx, maxy de p doivent être au plus celles du polygone local
		if (tab1[2] > tab2[2] || tab1[3] > tab2[3])
			return false;
		return true;
	}

	/**
	 * @return le nombre de point total dans le polygone (enveloppe et trous) !
	 */
	public int pointCountTotal() {
		int nb = pointCount();
		ArrayList<Polygon> lst = getHoles();
		// A polygon without holes may return null here.
		if (lst == null)
			return nb;
		for (int i = 0; i < lst.size(); i++) {
			nb += lst.get(i).pointCount();
		}
		return nb;
	}

	private double[] getBornes() {
		if (m_bornes != null)
			return m_bornes;
		double tab[] = new double[4];
		tab[0] = ((TriangulationPoint) _points.get(0)).getX();
		tab[1] = ((TriangulationPoint) _points.get(0)).getY();
		tab[2] = tab[0];
		tab[3] = tab[1];

		for (int i = 1; i < pointCount(); i++) {
			TriangulationPoint p = (TriangulationPoint) _points.get(i);
			if (p.getX() < tab[0])
				tab[0] = p.getX();
			if (p.getY() < tab[1])
				tab[1] = p.getY();
			if (p.getX() > tab[2])
				tab[2] = p.getX();
			if (p.getY() > tab[3])
				tab[3] = p.getY();
		}
		m_bornes = tab;
		return tab;
	}

	/**
	 * Je cherche des segments tel que les points regroupés dans ce segment ont
	 * une distance au segment inferieure au seuil SEUIL_DISTANCE, et je supprime
	 * les points intermédiaires
	 * 
	 */
	private void optimiseContours() {
		if (_points.size() < 3)
			return;
		mLog.trace(Log.DEBUG2, "optimiseContours", "Debut de nettoyage, la liste a " + _points.size() + " points");

		// on prend 2 points
		PolygonPoint ps = (PolygonPoint) _points.get(0);
		PolygonPoint pe = ps.getNext();
		int cpt = 2;
		// Lists shorter than 10 points get a tighter limit of size+2.
		int nbPoints = _points.size() + 5;
		if (_points.size() < 10)
			nbPoints = _points.size() + 2;
		if (_points.size() < 6)
			mLog.trace(Log.DEBUG2, "optimiseContours", "Liste des points du contour = " + ps + " " + pe + " " + pe.getNext() + " " + pe.getNext().getNext() + " " + pe.getNext().getNext().getNext());
		int lg = 1;
		mLog.trace(Log.DEBUG2, "optimiseContours", "Boucle nbpoints=" + nbPoints);
		while (cpt < nbPoints) {
			mLog.trace(Log.DEBUG2, "optimiseContours", "Boucle cpt=" + cpt + " lg=" + lg + " size=" + _points.size());
			// j'étends le segment tant que les points intermédiaires restent sous le seuil de distance
			PolygonPoint p = pe.getNext();
			mLog.trace(Log.DEBUG2, "optimiseContours", "Debut boucle, segment depuis ps");
			// lg < size - 2 stops the segment before it comes back round to ps, so at least three points remain.
			while ((isDistanceToSegmentOK(ps, p)) && lg < _points.size() - 2) {
				mLog.trace(Log.DEBUG2, "optimiseContours", "Boucle Lg=" + lg + " test segment avec ps=" + ps + " et pe=" + p);
				pe = p;
				p = p.getNext();
				lg++;
			}
			mLog.trace(Log.DEBUG2, "optimiseContours", "résultat parcours : lg=" + lg);
			if (lg > 1) {
				// Je peux faire le ménage car j'ai pu mettre pe dans la même droite que ps et des points p
				ps = ps.getNext();
				cpt++;
				mLog.trace(Log.DEBUG2, "optimiseContours", "Nettoyage d'une boucle de Lg=" + lg + " de ps=" + ps + " à " + pe);
				// Points strictly between the old ps and pe are removed, and each one also
				// advances cpt toward the limit.
				while (ps != pe) {
					p = ps;
					ps = ps.getNext();
					cpt++;
					mLog.trace(Log.DEBUG2, "optimiseContours", "Remove Point=" + p);
					removePoint(p);
				}
			} else {
				// je passe au suivant
				ps = ps.getNext();
				cpt++;
			}
			pe = ps.getNext();
			mLog.trace(Log.DEBUG2, "optimiseContours", "Nouveau segment ps=" + ps + " pe=" + pe);
			lg = 1;
		}

		mLog.trace(Log.DEBUG2, "optimiseContours", "Fin de nettoyage, la liste a " + _points.size() + " points");
	}

	private void traceSegment(PolygonPoint ps, int nb) {
		String msg = "Segment=" + ps.toString();
		PolygonPoint p = ps.getNext();
		for (int i = 0; i < nb; i++) {
			msg += " " + p.toString();
			p = p.getNext();
		}
		mLog.trace(Log.DEBUG, "traceSegment", msg);
	}

	/**
	 * Teste les points du segment candidat (ps-pe) contre la distance max
	 * 
	 */
	private boolean isDistanceToSegmentOK(PolygonPoint ps, PolygonPoint pe) {
		// Je balaye tous les points du segment pour voir s'ils respectent le seuil de distance
		PolygonPoint p = ps.getNext();
		double d;
		while (p != pe) {
			mLog.trace(Log.DEBUG2, "isDistanceToSegmentOK", "Boucle p=" + p);
			// A distance equal to the threshold already rejects the segment.
			if ((d = distanceToSegment(ps, pe, p)) >= SEUIL_DISTANCE) {
				mLog.trace(Log.DEBUG2, "isDistanceToSegmentOK", "Distance trop grande pour PS=" + ps + " =  PE=" + pe + " pour le point " + p + " car distance = " + d);
				return false;
			}
			p = p.getNext();
		}
		return true;
	}

	/*
	 * Renvoie, lorsqu'on lui fournit le point P et le segment PS-PE, la
	 * distance la plus courte entre P et le segment.
	 */
	private double distanceToSegment(TriangulationPoint ps, TriangulationPoint pe, TriangulationPoint p) {
		double r;
		// Cas spécial si ps et pe sont identiques
		if (ps.getX() == pe.getX() && ps.getY() == pe.getY()) {
			mLog.trace(Log.DEBUG, "distanceToSegment", "ATTENTION !! ret1 PS=" + ps + " =  PE=" + pe);
			mLog.trace(Log.DEBUG, "distanceToSegment", "Segment lg = " + _points.size());
			mLog.trace(Log.DEBUG, new Exception("trace"), "distanceToSegment", "trace");
			traceSegment((PolygonPoint)ps, 10);
			return distance(ps, p);
		} else {
			// vecteur du segment SE et vecteur de PS vers le point
			double sx = pe.getX() - ps.getX();
			double sy = pe.getY() - ps.getY();
			double ux = p.getX() - ps.getX();
			double uy = p.getY() - ps.getY();
			// produit scalaire de ces 2 vecteurs
			double dp = sx * ux + sy * uy;
			// Projection of p on PS-PE: a negative dot product puts p before ps, and one above
			// |SE|^2 puts it past pe. Example: ps(0,0), pe(4,0), p(2,3) gives dp=8, r=16, ah2=4,
			// un2=13 and distance 3.
			if (dp < 0) {
				return distance(ps, p);
			} else {
				// r = ||SE||^2
				r = sx * sx + sy * sy;
				// Comparing dp with the squared length avoids dividing to get the ratio.
				if (dp > r) { // remplacement r>1
					mLog.trace(Log.DEBUG2, "distanceToSegment", "ret2 PS=" + ps + " PE=" + pe + " point = " + p + " distance=" + distance(pe, p));
					return distance(pe, p);
				} else {
					// Tout va bien, je crée le reste du triangle
					double ah2 = dp * dp / r;
					double un2 = ux * ux + uy * uy;
					mLog.trace(Log.DEBUG2, "distanceToSegment", "ret3 PS=" + ps + " PE=" + pe + " point = " + p + " distance=" + Math.sqrt(un2 - ah2));
					return Math.sqrt(un2 - ah2);
				}
			}
		}
	}

	/**
	 * Réponds à la question : quelle est la distance euclidienne entre 2 points.
	 * 
	 */
	private double distance(TriangulationPoint p1, TriangulationPoint p2) {
		// somme des carrés des écarts en x et en y
		double d2 = (p2.getX() - p1.getX()) * (p2.getX() - p1.getX()) + (p2.getY() - p1.getY()) * (p2.getY() - p1.getY());
		return Math.sqrt(d2);
	}

}
