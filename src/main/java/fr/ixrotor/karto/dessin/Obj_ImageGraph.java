package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * <p>
 * Titre : karto
 * </p>
 * <p>
 * Description : Classe de description des objets graphiques de karto. Utilisé
 * pour tous les objets graphiques karto susceptibles d'avoir une image à sauver
 * (extension .png)
 * </p>
 * <p>
 * Pour récupérer un objet de même classe que le courant, voir la
 * fonction copyTo().
 * </p>
 * <p>
 * Exemple d'utilisation : les librairies de symboles, les libellés, les vtopo
 * seront explicitement gérées comme la construction de la carte. Par contre la
 * trace, elle, sera tracée directement grâce aux routines de base fixées dans
 * Obj_Graph.
 * </p>
 */

public abstract class Obj_ImageGraph extends Obj_Graph {

	/**
	 * Le dessin de l'objet à afficher graphiquement
	 */
	protected Timage m_dessin;

	/**
	 * le rectangle préparé pour l'affichage, tous les objets sont contenus dans
	 * des rectangle et non des points, la propriété rec.width est prépondérante
	 * dans son utilisation, bien que tous les rectangles peuvent supporter d'être
	 * carés (en effet, pourquoi ?)
	 */
	private Rectangle m_zoneDessin;

	/**
	 * Journal de la classe
	 */
	private static Log mLog = new Log("Obj_ImageGraph");

	/**
	 * <p>
	 * retourne le nom de l'objet graphique courant pour les erreurs et autre
	 * messages
	 * </p>
	 * 
	 * @return le nom de l'objet
	 */
	protected abstract String getNameObject();

	/**
	 * donne l'ordre de dessiner en intégralité l'objet courant dans son image
	 * associée, qui est une image vide créée en interne et non à partir de la
	 * zone
	 * 
	 * @return false si problème, true sinon
	 */
	abstract public boolean dessineObj(Rectangle zone);

	/**
	 * retourne la zone de dessin pour l'objet courant, lorsque seules les données
	 * du fichier sont valides
	 * 
	 * @return zone de dessin
	 */
	public Rectangle getZoneDessin() {
		// This returns the stored rectangle itself, so a caller that changes it also moves where
		// the image is drawn.
		return m_zoneDessin;
	}

	protected void setZoneDessin(Rectangle zone) {
		if (zone != null) {
			// A copy is kept so the caller can reuse its rectangle. Null clears the zone, and
			// ajouteDessinCarte then reports failure.
			m_zoneDessin = new Rectangle(zone);
		} else {
			m_zoneDessin = null;
		}
	}

	/**
	 * <p>
	 * retourne la hauteur en pixels du rectangle de dessin
	 * </p>
	 * 
	 * @return la hauteur de l'objet dans l'image
	 */
	public int getHeight() {
		// A zone must have been set; with a null zone this throws NullPointerException. The same
		// applies to getWidth.
		return (int) getZoneDessin().getHeight();
	}

	/**
	 * retourne la largeur en pixels du rectangle de dessin
	 * 
	 * @return la largeur de l'objet dans l'image
	 */
	public int getWidth() {
		return (int) getZoneDessin().getWidth();
	}

	/**
	 * <p>
	 * permet à l'objet de s'ajouter à la carte, en précisant dans quelle zone
	 * d'image destination il doit se mettre.
	 * </p>
	 * 
	 * @param g
	 *            le graphisme en cours, necessaire pour ajouter l'image, de plus,
	 *            la zone graphique est ouverte, il ne faudra pas oublier de la
	 *            fermer
	 * @param zone
	 *            la zone en cours de création graphique, l'objet n'est dessiné
	 *            que s'il l'intersecte
	 * @return vrai si dessin ok
	 */
	public boolean ajouteDessinCarte(Graphics g, Rectangle zone) {
		boolean status = true;

		// A hidden object counts as success, not as an error.
		if (!isVisible()) {
			mLog.trace(Log.DEBUG2, "ajouteDessinCarte", "objet " + getNameObject()
					+ " masqué ");
			return true;
		}
		if (m_zoneDessin == null) {
			mLog.trace(
					Log.DEBUG2,
					"ajouteDessinCarte",
					"ERREUR, objet " + getNameObject()
							+ " non initialisé complètement : zoneDessin non définie. Classe="
							+ this.getClass().getCanonicalName());
			status = false;
		}
		// Both checks run before returning, so when both parts are missing, both are logged.
		if (m_dessin == null) {
			mLog.trace(
					Log.DEBUG2,
					"ajouteDessinCarte",
					"ERREUR, objet " + getNameObject()
							+ " non initialisé complètement : m_dessin non définie. Classe="
							+ this.getClass().getCanonicalName());
			status = false;
		}
		if (!status) {
			return status;
		}

		// An object outside the zone is skipped and still counts as success.
		if (!isInZone(zone)) {
			return true;
		}

		// oblige à dessiner l'image
		m_dessin.flush();

		// appel de la fonction d'ajout su seul objet graphique : l'image elle-même
		if (!g.drawImage(m_dessin.getImage(), m_zoneDessin.x, m_zoneDessin.y, null)) {
			mLog
					.trace(
							Log.WARNING,
							"ajouteDessinCarte",
							Lang
									.getMsg("Problème lors du dessin de l'image %% retour false de la fonction"),
							new Object[] { getNameObject() });
			mLog.trace(Log.DEBUG, "ajouteDessinCarte", "m_zoneDessin=" + m_zoneDessin
					+ " m_dessin dim=" + m_dessin.getLargeur() + "x"
					+ m_dessin.getHauteur());
			status = false;
		}
		return status;
	}

	/**
	 * <p>
	 * permet à l'objet d'ajouter son image graphique à une AUTRE image, centrée
	 * sur le milieu de sa zone de dessin
	 * </p>
	 * 
	 * @param g
	 *            le contexte d'écriture de la zone graphique de la carte
	 *            originale, ou, par exemple, la variable g dans print zone carte
	 *            panel
	 * @param img
	 *            l'image sur laquelle dessiner l'objet
	 * @return vrai si le dessin a pu se faire
	 */
	public boolean ajouteDessinCarte(Graphics g, Rectangle zone, Timage img) {
		boolean status = true;

		// Here g and zone are not used, and nothing checks visibility or nulls, so m_zoneDessin
		// and m_dessin must be set. The image is drawn on the centre of the zone: a zone at
		// (10,20) of size 31x11 gives (25,25).
		status = img.dessineImage(m_dessin, m_zoneDessin.x + m_zoneDessin.width / 2,
				m_zoneDessin.y + m_zoneDessin.height / 2, 0, 1);
		return status;
	}

	/**
	 * <p>
	 * z'ai pas trouvé mieux avec ce nom... sert à déterminer si une zone se
	 * superpose ou non, on part du principe que la propriété références est
	 * totalement juste
	 * </p>
	 * 
	 * @param zone
	 *            la zone destination
	 * @return booléen vrai si intersection des zones
	 */
	public boolean isInZone(Rectangle zone) {
		return Tools.zoneIntersectionne(zone, m_zoneDessin);
	}

} // fin de la classe Obj_ImageGraph
