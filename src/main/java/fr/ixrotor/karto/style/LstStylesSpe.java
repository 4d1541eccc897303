package fr.ixrotor.karto.style;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Table repertoriant les styles spécifiques à un fichier.<br/>
 * Un style specifique peut servir à identifier un point précis,
 * ou bien à créer un style d'habillage d'un style générique.<br/>
 * Cette classe a ses styles indexé par leurs nom propre (style.m_nom), non par le nom du style qu'ils habillent
 * (style.m_nomPere).<br/>
 * <br/>
 * Une liste de style spécifique possède un lien avec une liste de styles génériques (donc de type LstStyles).
 */
public class LstStylesSpe extends LstStyles {

	/**
	 * La liste des styles générique, qui servira de père aux styles spécifique de cette liste grâce à
	 * {@link LstStylesSpe#getStylePere(String)}.<br/>
	 * Si elle vaut null, cette liste est considérée comme la racine (sans père).
	 */
	private LstStyles m_stylesGenerique;

	private static Log mLog = new Log("LstStylesSpe");

	//constantes
	/**
	 * Le separateur dans un fichier de paramètre
	 */
	private static char m_separ = '\t';

	/**
	 * Constructeur par defaut.<br/>
	 * Il faut spécifier la liste des styles génériques correspondants<br/>
	 * @param styleGen Liste générique liée à cette liste spécifique
	 */
	public LstStylesSpe(LstStyles styleGen) {
		// Every specific list, clones included, starts with a CARROYAGE style whose parent is the
		// generic CARROYAGE.
		super();
		m_stylesGenerique = styleGen;
		//met un style carroyage pour les styles spécifique
		ajouteStyle("CARROYAGE", new StyleSpe("CARROYAGE", "CARROYAGE", this));
	}

	/**
	 * Description lisible de la liste
	 * @return la description
	 */
	public String toString() {
		// This also prints the generic list, which recurses if that list is itself a LstStylesSpe.
		return ("Styles specifiques (fichier " + m_nomFich + " avec " + m_lstStyles.size() + " éléments) fils du / " + m_stylesGenerique);
	}

	/**
	 * Lecture d'un fichier de style spécifique, qui doit avoir le meme nom que le fichier spécifiée, avec
	 * l'extension spécifiée dans les propriétés<br/>
	 * <p>Le format du fichier de style est :<br/>
	 * <blockquote>#STYLEPTSSPE<br/>
	 * #VERSION=2.0.0<br/>
	 * nom<tab>pere<tab>PARAM=VALEUR<tab>...<newLine><br/>
	 * ...<br/>
	 * <fin fichier></blockquote></p>
	 * <br/>
	 * Pour chaque ligne, le premier élément est le nom, suivi du père, puis d'autres paramètres.<br/>
	 * Les lignes commençant par "#" sont ignorées.
	 * @param nomFich nom du fichier à lire (sans extension)
	 * @param dossierRacine le chemin du dossier où chercher le fichier de style (si la recherche de nomFich a échouée)
	 * @return vrai si la lecture c'est bien passée
	 * @see LstStylesSpe#ecritObjetSpecifique(String)
	 */
	public boolean litStyleSpecifique(String nomFich, String dossierRacine) {

		//nom de fichier absent ou trop court : erreur
		if (nomFich == null || nomFich.length() < 2) {
			// A name shorter than two characters is rejected before any file lookup, so m_nomFich
			// is left unchanged.
			mLog.trace(Log.ERROR, "litStyleSpecifique",
					Lang.getMsg("Paramètre de lecture de fichier reçu incorrect")
							+ ": \"" + nomFich + '"');
			return false;
		}

		//cherche le meilleur nom de fichier déjà positionné
		String myNomFich = Tools.getNomFichierExiste(nomFich, dossierRacine);
		// Resolves the existing file first, then builds the style file name from it: the
		// PR_PREFIXSTYLE prefix is added and the extension becomes PR_SUFFIXSTYLE.
		myNomFich = buildNomFichier(myNomFich);

		//recherche du fichier de style spécifique
		if (!Tools.isFileExiste(myNomFich)) {
			mLog.trace(Log.INFO, "litStyleSpecifique",
					Lang.getMsg("Pas de fichier de style spécifique %% pour le fichier de point %%"),
					new Object[] { myNomFich, nomFich });

			//par défaut, on donne le nom du fichier à cette liste spécifique
			m_nomFich = myNomFich;
			return true;
		}
		boolean status = true;
		BufferedReader buff = null;

		try {
			String ligne;
			mLog.trace(Log.INFO, "litStyleSpecifique", Lang.getMsg("Lecture du fichier de style") + ' ' + myNomFich);
			buff = new BufferedReader(new FileReader(myNomFich));
			// The name is recorded before reading, so even an empty or badly headed file leaves
			// m_nomFich set.
			m_nomFich = Tools.nomLongFichier(myNomFich);

			//lecture de la premiere ligne
			ligne = buff.readLine();
			if (ligne == null) {
				mLog.trace(Log.ERROR, "litStyleSpecifique",
						Lang.getMsg("Fichier de style %% vide"), new Object[] { m_nomFich });
				buff.close();
				return false;
			}
			if (!ligne.equals("#STYLEPTSSPE")) {
				mLog.trace(Log.WARNING, "litStyleSpecifique",
						Lang.getMsg("La première ligne attendue dans le fichier %% est %%, mais trouvé: %%"),
						new Object[] { m_nomFich, "#STYLEPTSSPE", ligne });

				// A first line that is not the header but starts with '#' and is longer than 3
				// characters is read as a style line. If it has no tab at index 2 or later,
				// getNomStyle throws and the catch below returns false.
				if (ligne.length() > 3 && ligne.charAt(0) == '#') {
					//peut etre que c'est un erreur, ca commence par un #, je prends..
					StyleSpe st = new StyleSpe(getNomStyle(ligne), null, this);
					st.litObjet(ligne);
					// The key is the name litObjet has just set from the first tab field, not the
					// name given to the constructor.
					put(st.getName(), st);
				}
			}

			//suite de lecture
			while ((ligne = buff.readLine()) != null) {
				// Only data lines are kept: more than 2 characters, no leading '#', and a
				// non-empty name before the first tab.
				if (ligne.length() > 2 && ligne.charAt(0) != '#' && ligne.indexOf(m_separ) > 0) {
					StyleSpe st = new StyleSpe(ligne.substring(ligne.indexOf(m_separ)), null, this);
					st.litObjet(ligne);
					put(st.getName(), st);
				}
			}

			buff.close();
			mLog.trace(Log.DEBUG, "litStyleSpecifique",
					"Lecture de styles dans le fichier " + myNomFich + " au total " + m_lstStyles.size() + " styles connus");
			// Freshly read styles are marked unmodified, so loading alone does not make
			// isModified() true.
			this.setIsSavedOK();
		} catch (Exception e) {
			mLog.trace(Log.WARNING, e, "litStyleSpecifique",
					Lang.getMsg("Erreur lors de la lecture du fichier") + ' ' + myNomFich);
			status = false;
		} finally {
			ferme(buff);
		}

		return status;
	}

	/**
	 * Initialisation d'un nouveau style, qui est directement ajouté à la liste des styles spécifiques
	 * @param nom nom du style spécifique à ajouter (ce nom est celui du point, non le style générique père)
	 * @param pere nom du style générique de référence du style à insérer dans cette liste
	 */
	public void initStyleSpecifique(String nom, String pere) {
		StyleSpe st = new StyleSpe(nom, pere, this);
		// A style named "New" is only logged with a stack trace; it is still added.
		if (nom != null && nom.equals("New")) {
			mLog.trace(Log.ERROR, "initStyleSpecifique", Lang.getMsg("Erreur : nom égal New !!!"));
			Exception e = new Exception("trace");
			mLog.trace(Log.ERROR, e, "initStyleSpecifique", null);
		}
		put(st.getName(), st);
	}

	/**
	 * Recuperation du nom du style lu
	 * @param ligne la littérale dont il faut extraire le nom du style
	 * @return le nom du style
	 */
	private String getNomStyle(String ligne) {
		// Takes the text between the leading '#' and the first tab at index 2 or later, e.g.
		// "#AB\tX" gives "AB".
		return ligne.substring(1, ligne.indexOf(m_separ, 2));
	}

	/**
	 * Fermeture d'un flux, s'il est ouvert
	 * @param c le flux à fermer (peut être null)
	 */
	private static void ferme(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			mLog.trace(Log.WARNING, e, "ferme", null);
		}
	}

	/**
	 * Ecriture de l'objet au format texte separé par tab, précédé des lignes d'entête
	 * "#STYLEPTSSPE" et "#VERSION=2.0.0", puis un style par ligne.
	 * @param fichier nom du fichier où sauvegarder
	 * @return vraie si la sauvegarde s'est passée correctement
	 */
	public boolean ecritObjetSpecifique(String fichier) {
		// Refuses only when both names are null. The output name is built from fichier, or is the
		// loaded file name when fichier is null.
		if (m_nomFich == null && fichier == null) {
			mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Aucun fichier chargé, impossible de faire une sauvegarde"));
			return false;
		}
		mLog.trace(Log.DEBUG, "ecritObjet", "sauvegarde des styles sur " + fichier + " pour les styles " + this.toString());
		Style st;
		String myNomFich = (fichier == null) ? m_nomFich : buildNomFichier(fichier);
		int nb = 0;
		BufferedWriter buff = null;
		try {
			buff = new BufferedWriter(new FileWriter(myNomFich));
			buff.write("#STYLEPTSSPE\n");
			buff.write("#VERSION=2.0.0\n");

			//recuperation de tous les styles
			Enumeration<String> lst_st = m_lstStyles.keys();
			if (!lst_st.hasMoreElements())
				mLog.trace(Log.WARNING, "ecritObjet", Lang.getMsg("Aucun style à sauvegarder, c'est anormal !"));
			while (lst_st.hasMoreElements()) {
				st = get(lst_st.nextElement());
				// The char separator is turned into a String because StyleSpe.ecritObjet takes a
				// String.
				buff.write(st.ecritObjet(m_separ + "") + "\n");
				nb++;
			}
			m_isModified = false;

			buff.close();
		} catch (IOException e) {
			mLog.trace(Log.ERROR, e, "ecritObjet",
					Lang.getMsg("Erreur lors de la sauvegarde de la liste des styles sur") + ' ' + m_nomFich);
			// On failure setIsSavedOK is not called, so the styles keep their modified flags.
			return false;
		} finally {
			ferme(buff);
		}
		mLog.trace(Log.DEBUG, "ecritObjet", "fin de sauvegarde de la liste des styles sur " + myNomFich + " pour " + nb + " styles");
		// Runs only after a successful close, so the list and every style count as saved.
		this.setIsSavedOK();
		return true;
	}

	/**
	 * Construction du nom du fichier de styles à partir du nom donné, du préfixe et du suffixe
	 * définis dans les propriétés
	 * @param nomFichier le nom du fichier à construire
	 * @return le nom du fichier de stockage des styles
	 */
	private String buildNomFichier(String nomFichier) {
		String pref = Proprietes.getProps().getPropertie(Proprietes.PR_PREFIXSTYLE);
		String myNomFich = Tools.addPrefixNom(pref, nomFichier);
		return Tools.getNomDuDossier(myNomFich) + Tools.getNomFichierSansSuffix(myNomFich)
				+ "." + Proprietes.getProps().getPropertie(Proprietes.PR_SUFFIXSTYLE);
	}

	/**
	 * Le fichier vient juste d'etre sauvegardé : la liste et tous ses styles
	 * sont marqués comme non modifiés.
	 */
	public void setIsSavedOK() {
		m_isModified = false;
		Style st;
		//recuperation de tous les styles
		Enumeration<String> lst_st = m_lstStyles.keys();
		while (lst_st.hasMoreElements()) {
			st = get(lst_st.nextElement());
			st.setIsSavedOK();
		}
	}

	/**
	 * Renvoie le style de nom donné s'il existe (dans la liste spécifique ou générique),
	 * sinon un nouveau style spécifique est créé et ajouté à cette liste.
	 * @param codePt ce peut etre le nom d'un style à crée dans cette liste spécifique
	 * 			  ou un nom déjà existant dans la liste (génerique ou spécifique)
	 * @param nomStyle nom du père (générique) du style à créer
	 * @return le style recherché ou créé
	 */
	public Style getStyle(String codePt, String nomStyle) {
		//cherche si le style est connu = déjà alloué
		Style st = get(codePt);
		//si le style est inconnu
		if (st == null) {
			//chercher d'abord si un style du meme nom existe dans la liste générique
			st = chercheStyle(codePt);

			if (st != null)
				return st;

			//sinon créer ce nouveau style enfant.
			st = new StyleSpe(codePt, nomStyle, this);
			put(codePt, st);
		}
		return st;
	}

	/**
	 * Renvoie un style existant on base de son nom.<br/>
	 * Pour une instance de cette classe, si aucun style n'est trouvé, c'est la cas particuler
	 * où c'est le style général qui est demandé.
	 * @param nomStyle le nom du style à retrouver
	 * @return le style trouvé (ou une variante) ou null si ce style n'est pas présent
	 */
	@Override
	public Style getStyle(String nomStyle) {
		Style st;

		//recherche du style spécifique nommé comme le style demandé
		st = get(nomStyle);
		if (st != null)
			return st;

		//recherche dans cette liste puis dans la liste générique
		st = chercheStyle(nomStyle);
		if (st != null)
			return st;

		//st==null
		mLog.trace(Log.WARNING, "getStyle",
				Lang.getMsg("Le style %% n'a pas été trouvé dans la liste famille de style %%"),
				new Object[] { nomStyle, this.toString() });
		mLog.trace(Log.WARNING, "getStyle", Lang.getMsg("Recherche du style par défaut"));
		//recherche sur le générique
		st = getStyleElementaire(nomStyle);
		if (st == null)
			st = super.getStyle(nomStyle);

		return st;
	}

	/**
	 * Recherche du style générique
	 * @param pere nom du style père générique recherché
	 * @return le style père (ou null si non trouvé)
	 */
	public Style getStylePere(String pere) {
		// With no generic list this is the root, so its styles resolve no parent style.
		if (m_stylesGenerique != null)
			return m_stylesGenerique.chercheStyle(pere);
		return null;
	}

	/**
	 * Renvoie le style de la liste des styles génériques associée, ou de cette liste
	 * si elle n'a pas de liste générique.<br/>
	 * Attention, l'objet est renvoyé et non un clone.
	 * @param nomStyle le nom du style recherché
	 * @return le style générique trouvé (ne pas oublier de le cloner au besoin)
	 */
	public Style getStyleElementaire(String nomStyle) {
		if (m_stylesGenerique == null) {
			//pas de liste générique : recherche dans cette liste
			if (m_nomFich == null) {
				// A root list that was never given a file name refuses lookups and returns null.
				mLog.trace(Log.ERROR, "getStyleElementaire",
						Lang.getMsg("Le fichier de style n'a pas été chargé ! (style:") + toString() + ")");
				return null;
			}
			Style st = get(nomStyle);
			if (st != null)
				return st;
			return chercheStyle(nomStyle);
		}
		// Delegates to the generic list's getStyle, which itself falls back further when that list
		// is a LstStylesSpe.
		return m_stylesGenerique.getStyle(nomStyle);
	}

	/**
	 * Cherche un style du même nom dans la liste des styles spécifique, ou dans la liste des
	 * styles générique parent
	 * @param name nom du style recherché
	 * @return le style trouvé (ne pas oublier de le cloner au besoin)
	 */
	public Style chercheStyle(String name) {
		Style st;
		st = get(name);
		if (st != null)
			return st;
		if (m_stylesGenerique != null) {
			// Recursion follows the generic lists upward until one holds the name or a root is
			// reached.
			st = m_stylesGenerique.chercheStyle(name);
			if (st != null)
				return st;
		}
		return null;
	}

	/**
	 * Renvoie true s'il y a des données modifiées dans la liste des styles spécifique ou
	 * générique associée.
	 * @return vrai si les données ont été modifiées
	 */
	public boolean isModified() {
		mLog.trace(Log.DEBUG, "isModified", "test style spe modifié");
		// Short-circuits: the generic chain is only checked when this list is unmodified.
		if (super.isModified())
			return true;
		mLog.trace(Log.DEBUG, "isModified", "test style père modifié");
		if (m_stylesGenerique != null) {
			return m_stylesGenerique.isModified();
		}
		return false;
	}

	/**
	 * Renvoie la liste des styles générique père attaché à cette liste de style (liste
	 * spécifique) ou la liste de cette liste si elle n'a pas de liste générique.
	 * @return la liste des styles
	 */
	public Enumeration<String> getListStyleGenerique() {
		if (m_stylesGenerique == null) {
			mLog.trace(Log.DEBUG, "getListStyleGenerique", "Style spé, mais c'est la racine");
			return m_lstStyles.keys();
		}
		// Returns only the direct generic list's keys, not those of lists further up.
		return m_stylesGenerique.m_lstStyles.keys();
	}

	/**
	 * Renvoie une copie conforme de cette liste. 
	 * @return le clone
	 */
	public LstStylesSpe clone() {
		// The clone shares the same generic list object and gets a fresh CARROYAGE before copyTo.
		LstStylesSpe lst = new LstStylesSpe(this.m_stylesGenerique);
		copyTo(lst);
		return lst;
	}

	/**
	 * Modification du nom du fichier
	 * @param nom le nom du fichier
	 */
	public void setNomFich(String nom) {
		this.m_nomFich = nom;
	}

	/**
	 * Modification de la liste de style générique associée
	 * @param lesStyles la liste des styles génériques
	 */
	public void updateStyleGenerique(LstStyles lesStyles) {
		// StyleSpe resolves its parent by name through the family on every lookup, so this changes
		// parent resolution for every style already in the list.
		m_stylesGenerique = lesStyles;
	}

	/**
	 * Test du bon fonctionnement du module
	 * @return vrai si tous les tests sont OK
	 */
	public static boolean test() {
		//construction de la liste des styles générique
		LstStyles stPere = new LstStyles();
		boolean status = true;
		//lecture des paramètre
		status = stPere.litObjet("test/stylept.fpt", "");
		// Each read's result is combined with &&, so one failure makes the whole test fail.
		status = stPere.litObjet("#STYLEPTS=test/stylept.fpt", "") && status;

		LstStylesSpe test = new LstStylesSpe(stPere);
		//lecture du fichier des paramètre spécifique
		status = test.litStyleSpecifique("Schistes.tab", "test/") && status;
		
		//ajoute un style fils
		test.put("FILS1", new StyleSpe("FILS1", "PTTOPO", test));
		test.put("FILS2", new StyleSpe("FILS2", "PTTOPO", test));

		//vérification de la taille du texte
		Style st0 = test.m_stylesGenerique.getStyle("PTTOPO");
		// FILS1 and FILS2 carry no TAILLE_TXT of their own, so both must inherit the value of
		// PTTOPO.
		int t0 = st0.getPropertieInt("TAILLE_TXT");
		mLog.trace(Log.DEBUG, "test()", "Taille texte pere =" + t0);
		Style st1 = test.getStyle("FILS1");
		int t1 = st1.getPropertieInt("TAILLE_TXT");
		if (t1 != t0) {
			mLog.trace(Log.ERROR, "test()", "Erreur héritage de propriété entre le fils et le père1 : "
					+ "taille père=" + t0 + " taille fils=" + t1);
			status = false;
		}

		//modification de la propriété du fils
		st1.setPropertie("TAILLE_TXT", t0 + 5);

		//compare au fils
		t1 = st1.getPropertieInt("TAILLE_TXT");
		if (t1 != (t0 + 5)) {
			mLog.trace(Log.ERROR, "test()", "Erreur héritage de propriété entre le fils et le père2 : "
					+ "taille père=" + t0 + " taille fils=" + t1 + " Attendu=" + (t0 + 5));
			status = false;
		}

		//idem, avec un autre fils
		Style st2 = test.getStyle("FILS2");
		int t2 = st2.getPropertieInt("TAILLE_TXT");
		if (t2 != t0) {
			mLog.trace(Log.ERROR, "test()", "Erreur héritage de propriété entre le fils et le père3 : "
					+ "taille fils=" + t1 + " taille pere=" + t0);
			status = false;
		}
		// t1 is t0 + 5 here, so FILS2 must end up at t0 + 10. With t0 = 12: FILS1 17, FILS2 22.
		st2.setPropertie("TAILLE_TXT", t1 + 5);
		t2 = st2.getPropertieInt("TAILLE_TXT");
		if (t2 != (t1 + 5)) {
			mLog.trace(Log.ERROR, "test()", "Erreur héritage de propriété entre le fils et le père4 : "
					+ "taille fils=" + t1 + " taille petit-fils=" + t2 + " Attendu=" + (t1 + 5));
			status = false;
		}

		//test sur la propriété TXT_X
		t0 = st0.getPropertieInt("TXT_X");
		t2 = st2.getPropertieInt("TXT_X");
		if (t2 != t0) {
			mLog.trace(Log.ERROR, "test()",
					"Erreur héritage de propriété entre le fils et le père5 : " + "taille père=" + t0
							+ " taille petit-fils=" + t2);
			status = false;
		}
		// Only FILS2 gets its own TXT_X; FILS1 must still return the parent's value.
		st2.setPropertie("TXT_X", t0 + 5);
		t2 = st2.getPropertieInt("TXT_X");
		t1 = st1.getPropertieInt("TXT_X");
		if (t1 != t0 || t2 != (t0 + 5)) {
			mLog.trace(Log.ERROR, "test()", "Erreur héritage de propriété entre le fils et le père6 : "
					+ "taille père=" + t0 + " taille fils=" + t1 + " taille petit-fils=" + t2 + " Attendu=" + (t0 + 5));
			status = false;
		}

		//vérification du père d'un style lu dans le fichier spécifique
		st1 = test.getStyle("24-174");
		if (!"AVEN".equals(st1.getNomPere())) {
			mLog.trace(Log.ERROR, "test()", "Erreur héritage de propriété entre le fils et le père : "
					+ "fils :24-174" + " attendu père AVEN, lu =" + st1.getNomPere());
			status = false;
			mLog.trace(Log.DEBUG, "test()", "La classe contiend : " + test.m_lstStyles.size() + " styles");
		}

		//sauvegarde
		status = test.ecritObjetSpecifique("test/result/ftpSchistesStSpec.tab") && status;

		if (status)
			mLog.trace(Log.INFO, "test()", "Test du module LstStylesSpe OK");
		else
			mLog.trace(Log.ERROR, "test()", "Test du module LstStylesSpe En erreur");
		return status;
	}
}
