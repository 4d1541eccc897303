package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * <p>
 * Titre : karto
 * </p>
 * <p>
 * Description : la définition d'un libellé. Contient suffisamment d'info pour
 * que l'on puisse afficher un libellé
 * </p>
 */

public class Libelle extends Obj_Graph {
	// Données intrinsèques, sauvées
	/** Le code du libellé, cad le nom et surtout l'id qui fait le lien avec la base */
	private String m_code;
	/** Le libellé du libellé */
	private String m_libelle;
	/** Complément du libellé (non, ce n'est pas une altitude !) */
	private String m_libZ;
	
	// Données de présentation, à baser sur un style
	/** Le style du libellé */
	protected Style m_style;

	/** Visibilité du libellé */
	private boolean m_isLibVisible = true;

	// Données de positionnement et dessin
	/** Position prévue à l'écran du symbole, x */
	private int m_positX;
	/** Position prévue à l'écran du symbole, y */
	private int m_positY;

	private static Log mLog = new Log("Libelle");

	/**
	 * <p>
	 * Constructeur d'initialisation des libellés, ne prends que les données
	 * indispensables. Une seconde fonction sera appelée pour les textes.
	 * </p>
	 * 
	 * @param code
	 *            identifiant de l'objet
	 * @param lib
	 *            libellé de l'objet
	 * @param libZ
	 *            libellé complémentaire, en général pour indiquer l'attitude ou
	 *            autre
	 */
	public Libelle(String code, String lib, String libZ) {
		m_code = code;
		m_libelle = lib;
		m_libZ = libZ;
	}

	/**
	 * <p>
	 * Force à donner un style au libellé
	 * </p>
	 * 
	 * @param style
	 *            le style à appliquer au libellé
	 */
	public void setStyle(Style style) {
		m_style = style;
	}

	/**
	 * <p>
	 * Dessin du libellé : méthode uniquement pour compatibilité avec
	 * Obj_Graph, délègue à dessineLibelle(int,int,Timage).
	 * </p>
	 * 
	 * @param img
	 *            l'image sur laquelle dessiner le libellé
	 * @param zone
	 *            le rectangle englobant, non utilisé
	 * @param x
	 *            position x du point de référence
	 * @param y
	 *            position y du point de référence
	 * @return toujours vrai
	 */
	public boolean dessineObj(Timage img, Rectangle zone, int x, int y) {
		// The zone is ignored. This always returns true, even when dessineLibelle draws nothing
		// (label hidden, no style, INFOCODE 0 or empty text).
		dessineLibelle(x, y, img);
		return true;
	}

	/**
	 * 
	 * @param param
	 *            a gérer
	 * @param dossierRacine
	 *            a gérer
	 * @return faux, toujours
	 */
	public boolean litObjet(String param, String dossierRacine) {
		// Each of these stubs logs a warning, then logs an Exception that is never thrown, only so
		// the caller's stack appears in the log. It returns false or null and does no file work.
		mLog.trace(Log.WARNING, "litObjet", Lang
				.getMsg("Fonction non implémentée pour l'objet %%, appel interdit !"), new Object[] { getClass()
				.getName() });
		Exception e = new Exception("Trace");
		mLog.trace(Log.WARNING, e, "litObjet", null);
		return false;
	}

	public String ecritObjet(String fichCarte, String nomFich) {
		mLog.trace(Log.WARNING, "litObjet", Lang
				.getMsg("Fonction non implémentée pour l'objet %%, appel interdit !"), new Object[] { getClass()
				.getName() });
		Exception e = new Exception("Trace");
		mLog.trace(Log.WARNING, e, "ecritObjet", null);
		return null;
	}

	public String exportObjet(String dossierExport, String nomFich) {
		mLog.trace(Log.WARNING, "litObjet", Lang
				.getMsg("Fonction non implémentée pour l'objet %%, appel interdit !"), new Object[] { getClass()
				.getName() });
		Exception e = new Exception("Trace");
		mLog.trace(Log.WARNING, e, "exportObjet", null);
		return null;
	}

	public String sauveSiNouveau(String nomFichCarte, String nomFich) {
		mLog.trace(Log.WARNING, "litObjet", Lang
				.getMsg("Fonction non implémentée pour l'objet %%, appel interdit !"), new Object[] { getClass()
				.getName() });
		Exception e = new Exception("Trace");
		mLog.trace(Log.WARNING, e, "sauveSiNouveau", null);
		return null;
	}

	public boolean projetePoint(Matrice mat) {
		mLog.trace(Log.WARNING, "litObjet", Lang
				.getMsg("Fonction non implémentée pour l'objet %%, appel interdit !"), new Object[] { getClass()
				.getName() });
		Exception e = new Exception("Trace");
		mLog.trace(Log.WARNING, e, "projetePoint", null);
		return false;
	}

	public String getCode() {
		return m_code;
	}

	/**
	 * This writes only m_isLibVisible. The inherited m_isVisible, which isVisible() reads, keeps
	 * its value, so setVisible(false) hides the text but isVisible() is not changed by it.
	 */
	public void setVisible(boolean visible) {
		m_isLibVisible = visible;
	}

	// ------------------------------------------------------------------------
	// Méthodes plus spécifiques pour la classe
	/**
	 * sert à forcer le positionnement en x, y de coordonnées écran, ceci servant
	 * uniquement pour les symboles, ce sera à faire en appel supplémentaire pour
	 * les traces
	 * 
	 * @param pt
	 *            coordonnées à l'écran (en pixels)
	 */
	public void setPosition(Point pt) {
		// pt must not be null. This position is used only to measure the text in getZoneLib and
		// getPositLibelle; drawing uses the x, y given to dessineLibelle.
		m_positX = pt.x;
		m_positY = pt.y;
	}

	/**
	 * @return la zone du libellé lorsqu'il sera écrit, en pixels et relatif au
	 *         dessin
	 */
	public Rectangle2D getZoneLib() {
	    // The text is measured on the default image at the stored screen position. A style must be
	    // set first, because getLibToPrint and getTexteFont read m_style without a null check.
	    return Timage.getImageDefaut().getZoneTexte(m_positX, m_positY, getLibToPrint(), getTexteFont());
	}
	
	// -------------------------------------------------------------------------
	// les méthodes suivantes sont normalement communes à tous les libellés, elles
	// pourront donc servir d'héritage pour les libellés graphiques !!!
	// accès au style du libellé
	/**
	 * <p>
	 * retourne le booléen indiquant s'il faut ou non effacer le fond du texte
	 * d'où sera écrit le libellé
	 * </p>
	 * 
	 * @return booléen vrai si fond doit être blanc
	 */
	protected boolean isTexteFondBlanc() {
		// m_style must not be null here; the same holds for getTexteFont and getPositLib.
		return m_style.getPropertieBoolean("TXTFONDBLANC");
	}

	/**
	 * <p>
	 * Renvoie le libellé à écrire d'après le style défini pour le symbole
	 * </p>
	 * 
	 * @return un String avec le code, le libellé ou rien selon le style
	 */
	protected String getLibToPrint() {
		// le drapeau des valeurs possibles, avec le paramètre INFOCODE :
		// 0 = rien, 1 = code, 2 = libellé, 3 = valeurs spécifiques,....
		String libelle;
		// dessineLibelle returns before this call when INFOCODE is 0. A 0 therefore reaches the
		// default branch only through getZoneLib, which then logs a warning and measures the code.
		switch (m_style.getPropertieInt("INFOCODE")) {
		  case 1:
		    libelle = getCode();
		    break;
		  case 2:
		    libelle = m_libelle;
		    break;
		  case 3:
		    libelle = m_libZ+"";
		    break;
		  default:
		    // valeur par défaut, cad retrouner le code !
		    libelle = getCode();
		    mLog.trace(Log.WARNING, 
		            "getLibToPrint",
		            Lang.getMsg("Le code du parametre %% a une valeur non prévue : %% pour le style %%"),
		            new Object[] { "INFOCODE", Integer.valueOf(m_style.getPropertieInt("INFOCODE")), m_style.getName() });
		    // The Exception is not thrown; it only records the call stack in the debug log.
		    mLog.trace(Log.DEBUG, new Exception("trace"), "getLibToPrint", "trace");
		    break;
		}
		return libelle;
	}

	/**
	 * <p>
	 * Retourne simplement la police avec laquelle sera écrit le texte
	 * </p>
	 * 
	 * @return Police de caractères de la chaine à écrire
	 */
	protected Font getTexteFont() {
		return m_style.getTexteFont();
	}

	/**
	 * renvoie la position du libellé par rapport à son point L'int correspond à un
	 * traitement dans le switch de la fonction getPositLibelle, voir cette
	 * dernière pour l'ensemble des valeurs définies
	 * 
	 * @return la position
	 */
	protected int getPositLib() {
		// récupération de la position
		return m_style.getPropertieInt("POSITLIB");
	}

	/**
	 * <p>
	 * Cette fonction renvoie un tableau [x,y] permettant de décaler la position du
	 * texte par rapport au symbole ou autre
	 * </p>
	 * 
	 * @param img
	 *            l'image sur laquelle il faut dessiner, nécessaire pour accéder à
	 *            certaines fonctions graphiques
	 * @param posit
	 *            dans quel sens doit s'afficher le libellé par rapport au sommet,
	 *            (voir le switch, on se ramène à un nombre)
	 * @return un tableau d'int contenant en 0 la valeur de x à ajouter, en 1 celle
	 *         de l'ordonnée
	 */
	protected int[] getPositLibelle(Timage img, int posit) {
		int[] tab = new int[2];
		int dTexte, hTexte, offsetX, offsetY;
		String libelle;
		Font fontTxt;
		Rectangle2D rect;

		// ajoute le décalage du libellé x , y
		libelle = getLibToPrint();
		fontTxt = getTexteFont();
		// Only the width and height of rect are used below, so the position passed here has no
		// effect on the offsets.
		rect = img.getZoneTexte(m_positX, m_positY, libelle, fontTxt);
		// récupération des spécifications du style
		dTexte = m_style.getResizedVal("TXT_X");
		hTexte = m_style.getResizedVal("TXT_Y");
		offsetX = dTexte; // par défaut
		// Every case starts from half the text height, truncated: a height of 13.6 gives 6. Cases
		// 8 and 9 add or subtract it once more to clear the point.
		int demiTxt = (int) (rect.getHeight() / 2);
		offsetY = demiTxt; // par défaut

		// Example with a 40x12 text box, TXT_X=3, TXT_Y=6, so demiTxt=6. Case 0 or 7 gives (3, 6).
		// Case 1 gives (3, 12). Case 3 gives (-43, 6), which puts the text left of the point. Case
		// 8 gives (-20, -6) and case 9 gives (-20, 18). Any unlisted value gives the same result
		// as case 0.
		switch (posit) {
		// 7 = centré, reste par défaut !
		case 0:
		case 7:
			offsetX = dTexte;
			offsetY += 0;
			break;
		case 1:
			offsetX = dTexte;
			offsetY += hTexte;
			break;
		case 2:
			offsetX = dTexte;
			offsetY += -hTexte;
			break;
		case 3:
			offsetX = -dTexte - (int) rect.getWidth();
			offsetY += 0;
			break;
		case 4:
			offsetX = -dTexte - (int) rect.getWidth();
			offsetY += hTexte;
			break;
		case 5:
			offsetX = -dTexte - (int) rect.getWidth();
			offsetY += -hTexte;
			break;
		case 6:
			offsetX = dTexte;
			offsetY += hTexte;
			break;
		case 8: // centré au dessus
			// The cast applies before the minus, and the division truncates toward zero: a width
			// of 41.7 gives -(41)/2 = -20.
			offsetX = -(int) rect.getWidth() / 2;
			offsetY += -hTexte - demiTxt;
			break;
		case 9: // centré au dessous
			offsetX = -(int) rect.getWidth() / 2;
			offsetY += hTexte + demiTxt;
			break;
		default:
			offsetX = dTexte;
			offsetY += 0;
			break;
		}
		tab[0] = offsetX;
		tab[1] = offsetY;
		return tab;
	} // fin de getPositLibelle()

	/**
	 * <p>
	 * Cette routine dessine le libellé. On suppose que le style est défini et donc
	 * il s'agit d'une fonction privée. Du moins autant que possible : ne surtout
	 * pas réimplémenter dans une classe fille, prévoir plutôt d'enrichir cette
	 * fonction si nécessaire.
	 * </p>
	 * 
	 * @param x
	 *            position x du point de référence
	 * @param y
	 *            position y du point de référence
	 * @param img
	 *            l'image sur laquelle il faut dessiner, nécessaire pour accéder à
	 *            certaines fonctions graphiques
	 */
	protected void dessineLibelle(int x, int y, Timage img) {
		String libelle;
		Font fontTxt;
		TColor coul;
		TColor fond;

		// si le libellé n'est pas affiché, il n'y a rien à faire
		if (!m_isLibVisible) {
			return;
		}

		// si le style n'est pas défini, il faut faire une erreur...
		if (m_style == null) {
			mLog.trace(Log.ERROR, "dessineLibelle", Lang
					.getMsg("Style non définit pour le libellé %% / %%"), new Object[] { m_code, m_libelle });
			return;
		}

		// si le style indique que le libellé ne doit pas être affiché, ce n'est
		// pas la peine de continuer ...
		if (!m_style.getPropertieBoolean("ISVISIBLE")) {
			return;
		}
		// INFOCODE 0 means no label. Returning here keeps 0 out of the default branch of
		// getLibToPrint, which would log a warning and print the code.
		if (m_style.getPropertieInt("INFOCODE") == 0) {
			// le style demande de n'afficher aucun libellé
			return;
		}

		fond = null;
		// ajout des paramètres de fond de texte suivant le style
		if (isTexteFondBlanc()) {
			fond = TColorList.getColor("Blanc");
		}
		// appel de la routine privée de recherche du libellé suivant le style
		libelle = getLibToPrint();
		// The text is null when the field chosen by INFOCODE (code or label) is null. An empty
		// string is skipped the same way.
		if ((libelle == null) || (libelle.length() == 0)) {
			return;
		}

		int posit;

		fontTxt = getTexteFont();
		posit = getPositLib();

		// The offsets are added to the x, y of this call, not to m_positX and m_positY.
		int[] tab = getPositLibelle(img, posit);
		int offsetX = tab[0];
		int offsetY = tab[1];

		coul = m_style.getPropertieColor("COULEUR_TXT");
		// si l'objet est sélectionné, la couleur de dessin est modifiée
		if (m_isSelected) {
			coul = m_style.getPropertieColor("COULEUR_SELECT");
		}

		img.dessineTexte(x + offsetX, y + offsetY, coul, libelle, fontTxt, fond);
	}

	/**
	 * <p>
	 * Fonction de test de la classe éditer, prévoir une classe style particulier
	 * </p>
	 * 
	 * @param mesStyles
	 *            les styles nécessaires au test
	 * @return toujours vrai
	 */
	public static boolean test(LstStylesSpe mesStyles) {
		// This only checks construction and setStyle. Nothing is drawn, and status is always true.
		Libelle test = new Libelle("code", "libelle", " 2534.25");
		boolean status = true;

		test.setStyle(mesStyles.getStyle("TRACE_GPS"));

		mLog.trace(Log.INFO, "test()", "Test du module Libelle OK");
		return status;
	}

} // fin de la classe Libelle
