package fr.ixrotor.karto.style;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.util.Enumeration;

/**
 * Classe de gestion du style spécifique à chaque point.<br/>
 * Les paramètres des styles spécifiques sont celles des styles génériques, à laquelle est associée
 * la liste de stylesSpe.<br/>
 * Les styles spécifiques stockent d'abord leurs propres paramètres, puis si une valeur n'y a pas été trouvée,
 * alors on recherche la valeur dans le style père.<br/>
 * <br/>
 * La famille passée doit etre de type : LstStylesSpe<br/>
 */
public class StyleSpe
		extends Style
	{
	
	private static Log mLog = new Log("StyleSpe");

	//constantes
	protected static String m_separ = "\t";

	/**
	 * constructeur 
	 * @param nom nom du style
	 * @param style_pere le style générique de référence (c'est un nom de style connu dans la liste famille passée)
	 * @param famille la LstStylesSpe d'appartenance
	 */
	public StyleSpe(String nom, String style_pere, LstStyles famille) {
		// The parent is kept only as a name in m_pere and is resolved through the family when
		// needed.
		super(nom, null, famille);
		m_pere = style_pere;
		// Exact class equality, so a subclass of LstStylesSpe is logged as well. The mismatch is
		// only logged and construction goes on.
		if (famille != null && !famille.getClass().equals(LstStylesSpe.class)) {
			mLog.trace(Log.ERROR, "StyleSpe()",
					Lang.getMsg("Le parametre famille est de type LstStyles et non ListStylesSpe"));
			Exception e = new Exception("trace");
			mLog.trace(Log.WARNING, e, "StyleSpe()", null);
		}
	}

	/**
	 * Lecture d'une ligne<br/>
	 * Intègre l'une des lignes d'un fichier de parametre de ces styles, au format suivant :<br/>
	 * <br/>
	 * L261T=L261	PTTOPO	TYPESYMB=NON	TAILLE=4	EDITABLE=N LIAISON=N ...<br/>
	 * <br/>
	 * Le premier élément est le nom, le second le nom du père, puis viennent les paramètres.
	 * @param infos la ligne de donnée à lire
	 * @return vrai si l'objet à été crée et que la ligne est au bon format
	 */
	public boolean litObjet(String infos) {
		if (infos == null || infos.length() < 3) {
			mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Mauvais format de données : chaine vide"));
			return false;
		}
		// String.split drops trailing empty fields, so "A\tB\t" gives two fields. Example:
		// "L261T=L261\tPTTOPO\tTAILLE=4" gives name "L261T=L261", parent "PTTOPO" and the
		// parameters ["TAILLE=4"].
		String[] tab = infos.split(m_separ);
		if (tab.length < 2) {
			mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Mauvais format de données : il manque des paramètres"));
			return false;
		}

		//par rapport à style, on récupère le nom du style père associé à ce style
		m_nom = tab[0];
		m_pere = tab[1];

		//décalage du tableau
		String[] tab2 = new String[tab.length - 2];
		for (int i = 2; i < tab.length; i++)
			tab2[i - 2] = tab[i];
		boolean status = this.litObjet(tab2);
		return status;
	}

	/**
	 * Ecriture d'une ligne pour la classe style spécifique<br/>
	 * La ligne contient le nom, le nom du père, puis les propriétés propres à ce style
	 * (hors propriété "PERE").<br/>
	 * Cette fonction ne ferme ni n'ouvre de fichier, elle construit simplement une ligne de données.
	 * @param param unique paramètre pour le separateur, si null prend la valeur par defaut (\t)
	 * @return la ligne de données
	 */
	public String ecritObjet(String param) {
		String tab = m_separ;

		if (param != null)
			tab = param;
		String result;

		// The parent is written as the second field, which is why "PERE" is skipped below.
		result = m_nom + tab + getNomPere();

		if (m_lstProps.size() == 0)
			return result;
		Enumeration<String> lstKey = m_lstProps.keys();
		String cle;
		while (lstKey.hasMoreElements()) {
			//constitution de la liste de parametres du style spécifique
			cle = lstKey.nextElement();
			// Skipping "PERE" keeps the parent from being written twice on one line.
			if (!cle.equals("PERE")) {
				result += tab + ecritParam(cle, get(cle));
			}
		}

		m_isModified = false;
		return result;
	}

	/**
	 * Renvoie vrai, indiquant que c'est un style spécifique
	 * @return vrai car un style spécifique
	 */
	public boolean isStyleSpecifique() {
		return true;
	}

	/**
	 * Clone l'objet sans en faire une simple assignation
	 * @return le clone de cet objet.
	 */
	public Style clone() {
		// The clone keeps the same name, parent name and family object before copyTo.
		Style nouveau = new StyleSpe(m_nom, this.getNomPere(), m_famille);
		copyTo(nouveau);
		return nouveau;
	}

	/**
	 * Surcharge du toString() de style, afin de prendre en compte le père
	 * @return la description du style
	 */
	public String toString() {
		if (m_lstProps.size() > 0)
			return ("Style Spe " + m_nom + " nb props = " + m_lstProps.size() + " param=(" + ecritObjetPourAffichage(";") + ") pere= [" + getNomPere() + "]");
		return ("Style Spe " + m_nom + " nb props = " + m_lstProps.size() + " param=(" + ") pere= [" + getNomPere() + "]");
	}

	/**
	 * Renvoie le style père, recherché par la liste famille.
	 * @return le style père, ou null si aucun père ou aucune famille
	 */
	public Style getStylePere() {
		if (m_pere == null)
			return null;
		if (m_famille == null) {
			// m_isTest silences this trace for styles built without a family in test().
			if (!m_isTest) {
				mLog.trace(Log.DEBUG, "getStylePere", "Incohérence de data. Famille=null pour le style " + m_nom);
				mLog.trace(Log.DEBUG, new Exception("trace"), "getStylePere", null);
			}
			return null;
		}
		// Resolved by name at each call, so a changed parent or generic list takes effect at once.
		Style st = m_famille.getStylePere(m_pere);
		return st;
	}

	/**
	 * Modification d'une propriété entière.<br />
	 * Pour la propriété "SYMBOL", le numéro de symbole est converti en nom de symbole.
	 * @param nom nom de la propriété à modifier
	 * @param value nouvelle valeur de la propriété
	 */
	public void setPropertie(String nom, Integer value) {

		if (nom.equals("SYMBOL")) {
			//List des nom de symboles
			String[] tab = { "CERCLE", "CARRE", "RECTANGLEH", "RECTANGLEV", "TRIANGLE", "PLUS",
					"CROIX", "LOZANGE", "TRIANGLE BAS", "SOURCE", "GROTTE", "BORNE", "MIRE",
					"PARKING", "REFUGE", "BORIE", "RUINE", "PERTE", "DRAPEAU", "TENTE",
					"VOITURE", "DOLINE", "PYLONE", "AVEN", "COL0", "COL45", "COL90", "COL135",
					"CALVAIRE", "FAILLE0", "FAILLE45", "FAILLE90", "FAILLE135",
					"DESOB", "BORNE FRONTIERE", "CAVITE ARTIFICIELLE" };
			// value is a 0-based index into this table, e.g. 5 gives "PLUS". The array order is
			// the numbering, so inserting a name shifts every later number. An index outside 0..35
			// throws ArrayIndexOutOfBoundsException.
			String nomSymb = tab[value];
			setPropertie(nom, nomSymb);
		} else
			super.setPropertie(nom, value);
	}

	/**
	 * Renvoie le nom du symbole utilisé. Si ce style n'a pas de symbole propre,
	 * il est recherché dans le style père (via la famille).
	 * @return le nom du symbole, le nom du style s'il n'a pas de père, ou le symbole par défaut
	 */
	public String getSymboleName() {
		// Symbol lookup order: own SYMBOL, then the style's own name when it has no parent, then
		// the parent found through the generic list, then the default class.
		if (get("SYMBOL") == null) {
			if (m_pere == null)
				return getName();
			Style pere = m_famille.getStyleElementaire(m_pere);
			if (pere != null)
				return pere.getSymboleName();
			mLog.trace(Log.WARNING, "getSymboleName",
					Lang.getMsg("Aucun symbole définit pour le style %%, utilisation du symbole par défaut"), new Object[] { m_nom });
			mLog.trace(Log.DEBUG, "getSymboleName",
					"Style=" + m_nom + " de la famille : " + m_famille.toString());
			return LstSymbolePoint.DEFAULTCLASS;
		}
		return getPropertieString("SYMBOL");
	}

	/**
	 * Modification du style père
	 * @param pere le nom du style générique père
	 */
	public void setPere(String pere) {
		m_pere = pere;
	}

	/**
	 * Test du bon fonctionnement du module<br/>
	 * - création d'un style standard<br/>
	 * - vérification du format du style au chargement<br/>
	 * - sauvegarde<br/>
	 * @return vrai si tous les tests sont OK
	 */
	public static boolean test() {

		// Built without a family, so the parent name is never resolved to a style here.
		StyleSpe test = new StyleSpe("TEST2", null, null);
		test.m_isTest = true;
		boolean status = true;
		//construction des paramètres
		String vals = "TEST" + m_separ + "PTTOPO"
				+ m_separ + "SYMBOL=PLUS"
				+ m_separ + "PLEIN=O"
				+ m_separ + "TAILLE=10"
				+ m_separ + "EPAISSEUR=3"
				+ m_separ + "COULEUR_PT=BLUE"
				+ m_separ + "COULEUR_PT2=BLUE"
				+ m_separ + "COULEUR_TXT=BLUE"
				+ m_separ + "COULEUR_SELECT=RED"
				+ m_separ + "TXT_X=15"
				+ m_separ + "TXT_Y=10"
				+ m_separ + "POSITLIB=-1"
				+ m_separ + "TXTGRAS=O"
				+ m_separ + "TXTITALIC=N"
				+ m_separ + "TXTFONDBLANC=O"
				+ m_separ + "TAILLE_TXT=20"
				+ m_separ + "FONT=\"serif\""
				+ m_separ + "INFOCODE=1";
		//lecture des paramètres
		status = status && test.litObjet(vals);
		mLog.trace(Log.DEBUG, "test()", "Style initialisé : " + test);

		//sauvegarde des paramètres
		String s;
		try {
			s = test.ecritObjet(null);
			mLog.trace(Log.DEBUG, "test()", "sauvegarde des parametres : \"" + s + '"');
			// The test expects the quotes around serif to be gone after a read and write round
			// trip.
			if (s.indexOf("FONT=serif") < 0) {
				mLog.trace(Log.ERROR, "test()",
						"mauvais format de sauvegarde du parametre style : la chaine \"FONT=serif\" est introuvable");
				status = false;
			}
		} catch (Exception e) {
			mLog.trace(Log.ERROR, e, "test()", "Sauvegarde de fonte de caractère");
			status = false;
		}

		s = test.ecritObjet(null);
		mLog.trace(Log.DEBUG, "test()", "sauvegarde des parametres  : \"" + s + '"');
		if (s.indexOf("COULEUR_PT=BLUE") < 0) {
			mLog.trace(Log.ERROR, "test()", "mauvais format de sauvegarde du parametre couleur : "
					+ "la chaine \"COULEUR_PT=BLUE\" est introuvable");
			status = false;
		}
		if (s.indexOf("TAILLE_TXT=20") < 0) {
			mLog.trace(Log.ERROR, "test()", "mauvais format de sauvegarde du parametre taille : "
					+ "attentud \"TAILLE_TXT=20\" ");
			status = false;
		}

		// litObjet replaces the constructor name TEST2 with the first field of the line.
		if (!test.getName().equals("TEST")) {
			mLog.trace(Log.ERROR, "test()", "mauvais format de style retourné : " + test.getName());
			status = false;
		}

		if (status)
			mLog.trace(Log.INFO, "test()", "Test du module StyleSpe OK");
		else
			mLog.trace(Log.ERROR, "test()", "Test du module StyleSpe En erreur");
		return status;
	}

}
