package fr.ixrotor.karto.style;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.points.PT_Data;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
Cette classe permet de gérer la liste des symboles possibles pour les points<BR>
Elle est hymerarchiquement au niveau de la couche meta4, et permet de créer un point métier
via une fabrique.
Elle est également gérée par la couche métier pour:
-> la lecture et l'écriture d'objet spécifique dans un style
-> la lecture des styles propres à l'utilisateur
-> la recherce d'un style

Ces méthodes ne sont pas implanter dans la couche métier pour que cette dernière ne soit pas
à mettre à jour en cas d'ajout de nouvelles classes.
<P>Les actions gérées ici sont:
<UL>
    <LI>La lecture d'un fichier de conf défini la liste de tous les symbole connus par l'application)
    <LI>La fabrique permettant de gérer le style d'un point à partir des Pt_Data
    <LI>La génération d'une liste des symbole possédés par l'application
    <LI>Le test de la classe
</UL>
*/

public class LstSymbolePoint {

	/** Pour l'impression des logs */
	private static Log mLog = new Log("LstSymbolePoint");

	/** Liste String->CLasse des symboles connus */
	private static Hashtable<String,Class<Pt_Graph>> m_lstClasse = new Hashtable<String,Class<Pt_Graph>>(100);

	/** Nom de la classe à utiliser en cas d'echec de lecture du style
   * (c'est le nom de la classe Point de base qui a le syle par défaut)
   */
	public static String DEFAULTCLASS = "PTTOPO";

	/** Nom pour le symbole "image" */
	public static String SYMBOL_IMAGETTE = "IMAGETTE";

  /** Liste des styles spécifiques associés aux symboles */
  private LstStylesSpe m_lstStyles;
  /**
  Liste des noms des symboles connus par l'application
  */
  private static ArrayList<String> m_lstSymbole;

	/**
	Constructeur.
  @param st = liste des styles à utiliser
	*/
	public LstSymbolePoint( LstStylesSpe st) {
		// Only the style list belongs to the instance; the symbol classes are shared statically by
		// all instances.
		m_lstStyles = st;
	}

	/**
   Retourne un point correspondant aux caractéristiques du point passé en paramètre.<BR>
   Si le DataPoint n'est pas valide, renvoi un point correspondant à un style de problème.
   <BR>Le point est initialisé avec les données du pDP fournies (USER + STYLE)
	 <BR> Le style à utiliser est (si le pt possède un style différent de null):
   <UL>
   <LI> Le style associé au code du pDP, sinon si ce dernier est
   <LI> Le style propre au pDP (lu s'il y en a un dans le fichier topo), sinon si ce dernier est
   <LI> Le style par défaut (PTTOPO)
   </UL>
   Attention, si le Point n'est pas associé à une classe, c'est le style
   par défaut qui est utilisé.
	 <BR> Retourne un point généré via une fabrique.
   @param pt = pt à cartographier
   @return Un point
   @see Pt_Graph
	*/
	public Pt_Graph getPoint( PT_Data pt) {
		String style = "PTTOPO";
		if (pt.getStyle() != null) style = pt.getStyle();
		if (!m_lstStyles.isStyleExist(pt.getCode())) {
			m_lstStyles.initStyleSpecifique(pt.getCode(), style);
      }
		// From here the style is always looked up by the point's code, not by its own style name.
		// The specific style for a code is created only once, from the point's style or PTTOPO. A
		// later point with the same code but another style still gets the style built for the
		// first one.
		style = pt.getCode();

		Style st = m_lstStyles.getStyle(style);

		String symbole = st.getSymboleName();
    Pt_Graph val = null;
    try {
      // Cas particulier du symbole "image" : un caractère mal encodé
      // en fin de nom est retiré avant la recherche dans l'Hashtable.
      if (symbole.substring(symbole.length()-1).equals("\ufffd"))
          symbole = symbole.substring(0, symbole.length()-1);

      // A null symbol name or an unregistered symbol ends in the NullPointerException branch
      // below, not in a separate check.
      val = m_lstClasse.get(symbole).newInstance();
    } catch (InstantiationException e1) {
      mLog.trace(Log.ERROR, "getPoint()", Lang.getMsg("La classe")+' '+symbole+' '
                 + Lang.getMsg("n'est pas instanciable")+" (" + e1.getMessage() +")" );
      val = null;
    } catch (IllegalAccessException e2) {
      mLog.trace(Log.ERROR, e2, "getPoint()", Lang.getMsg("La classe")+' '+symbole+' '
                 + Lang.getMsg("n'est pas accessible")+" (" + e2.getMessage() +")" );
      val = null;
    } catch (NullPointerException e3) {
      mLog.trace(Log.ERROR, e3, "getPoint()", Lang.getMsg("La classe")+' '+symbole+' '
                 + Lang.getMsg("n'est pas trouv\u00e9e dans la liste des classes connues")
                 + " ("+e3.getMessage() +")");
      val = null;
    }
		// val is null after any failure above. The plain Pt_Graph, the class registered as PTTOPO,
		// takes its place, so getPoint never returns null.
		if (val == null) {
			mLog.trace(Log.WARNING, "getPoint",
              Lang.getMsg("Style %% utilisant un Symbole du point inconnu : %% utilisation du style par d\u00e9faut"),
              new Object[] {style, symbole});
      mLog.trace(Log.DEBUG, "getPoint", "Style lue : \""+pt.getStyle()+'"');
      val = new Pt_Graph();
		}

    val.setStyles(m_lstStyles);
    // If the chosen class cannot initialise from the data, a second try is made with the default
    // point. If that fails too, the point is still returned, marked KO.
    if (!val.initPoint(pt)) {
      mLog.trace(Log.WARNING, "getPoint",
               Lang.getMsg("Style de point topo inconnu ou data corrompue, utilisation du style par d\u00e9faut"));
      mLog.trace(Log.DEBUG, "getPoint", "code=\""+pt.getCode()+"\" lib="+pt.getLibelle());
      // Cas 2 : Style de point inconnu => utilise le point par défaut
      val = new Pt_Graph();
      val.setStyles(m_lstStyles);
      if (!val.initPoint(pt)) {
         val.setKO();
      }
    }
    // Marque le point en erreur si le datapoint est en erreur
    if (pt.isBadData()) {
      val.setKO();
    }

  	return val;
	} // getPoint()

  /**
  Retourne le pt donné en argument mais avec le style de celui passé en argument.
  Utilise la fton copyTo() ensuite pour recopier les autres caractéristiques du pt
  (nom, coordonnées, infobulle, ...)
  @param pt = Le pt du pt_graph
  @param style = Le style en chaine de caractère
  */
  public Pt_Graph changeStylePoint(Pt_Graph pt, String style) {
    Style st = m_lstStyles.getStyle(style);
		String symbole = st.getSymboleName();
    Pt_Graph val = null;
    try {
      // An unregistered symbol makes get return null, so the call fails with NullPointerException,
      // which is handled below as "not found in the known classes".
      val = m_lstClasse.get(symbole).newInstance();
    } catch (InstantiationException e1) {
      mLog.trace(Log.ERROR, e1, "changeStylePoint()", Lang.getMsg("La classe")+' '+symbole+' '
                 + Lang.getMsg("n'est pas instanciable"));
    } catch (IllegalAccessException e2) {
      mLog.trace(Log.ERROR, e2, "changeStylePoint()", Lang.getMsg("La classe")+' '+symbole+' '
                 + Lang.getMsg("n'est pas accessible"));
    } catch (NullPointerException e3) {
			// Gestion des problèmes de CHARSET (surtout COL/FAILLE)
			if (symbole.indexOf("FAILLE")>=0 || symbole.indexOf("COL")>=0) {
				String nom = symbole;
				// Trailing characters after the angle digit are cut at the last '0', or else at
				// the last '5'. For example "COL90" followed by a bad character becomes "COL90",
				// and "FAILLE135" followed by one becomes "FAILLE135". The index must be above 0,
				// so a name starting with the digit is not cut.
				if (nom.lastIndexOf('0') > 0) nom = nom.substring(0, nom.lastIndexOf('0')+1);
				else if (nom.lastIndexOf('5') > 0) nom = nom.substring(0, nom.lastIndexOf('5')+1);
				else {
					mLog.trace(Log.ERROR, "changeStylePoint", Lang.getMsg("Nom du symbole non reconnu : %%. Problème de charset sur le fichier de style."), new Object[] {symbole});
					nom = null;
				}
				// Hashtable.get throws NullPointerException for a null key, and an unknown name
				// gives null before newInstance. Both land in the catch and leave val null.
				try {
					val = m_lstClasse.get(nom).newInstance();
				} catch(InstantiationException | IllegalAccessException | NullPointerException exc) {
					// Symbole toujours inconnu : val reste null
				}
			}
			if (val == null) {
	      mLog.trace(Log.ERROR, e3, "changeStylePoint()", Lang.getMsg("La classe")+' '+symbole+' '
	                 + Lang.getMsg("n'est pas trouv\u00e9e dans la liste des classes connues"));
			}
    }
    // On fallback the style name is also replaced by PTTOPO, so the default point is not given the
    // style whose symbol could not be resolved.
    if (val == null) {
      mLog.trace(Log.WARNING, "changeStylePoint",
               Lang.getMsg("Style %% utilisant un Symbole du point inconnu : %% utilisation du style par d\u00e9faut"),
               new Object[] {style, symbole});
      val = new Pt_Graph();
      style = "PTTOPO";
    }
		pt.copyTo(val);
    val.changeStylePoint(style);

    return val;
  }


  /**
   * Retourne la liste des symboles associés aux points
   * @return Liste des symboles associés aux points
   */
  public static ArrayList<String> getListeSymboles() {
    // Null until litConfig has run. The same list object is returned each time, not a copy.
    return m_lstSymbole;
  }

  /**
	Son API est la lecture d'un fichier indiquant pour chaque classe ou type
	d'objet, le symbole associé.
  Construit la liste des symboles (public) à la fin de la lecture du fichier.
	@param nomFich = fichier à lire
	@return boolean
	Renvoi vrai si l'opération d'ouverture du fichier s'est correctement
	déroulée
	*/
	public boolean litConfig( String nomFich) {
		// A null or empty name is refused before any access.
		if (nomFich == null || nomFich.isEmpty()) {
			mLog.trace(Log.ERROR, "litObjet",
			Lang.getMsg("Nom du fichier incorrect")+" : \""+nomFich+'"');
			return false;
		}
    boolean status = true;
    // Ajout du point d'origine
    Class<Pt_Graph> defaut = (Class<Pt_Graph>) (new Pt_Graph()).getClass();
    m_lstClasse.put(DEFAULTCLASS, defaut);

		int i = 1;
		try {
			mLog.trace(Log.INFO, "litConfig", Lang.getMsg("Lecture du fichier")+' '+nomFich);
			BufferedReader buff = null;
			try {
				buff = new BufferedReader( new FileReader(nomFich));
			} catch (Exception e) {
				mLog.trace(Log.DEBUG, "litConfig","Erreur d'acces ou de lecture du fichier "+nomFich);
				// When the path is not a readable file, it is searched on the system class path.
				// If it is not there either, url is null, and the resulting NullPointerException
				// reaches the outer catch, which returns false.
				URL url = ClassLoader.getSystemResource(nomFich);
				buff = new BufferedReader(new InputStreamReader(url.openStream()));
			}
			if (buff == null) {
				mLog.trace(Log.ERROR, "litConfig",
				   Lang.getMsg("Lecture du fichier") + ' '+nomFich+' '+Lang.getMsg("impossible. Fichier inaccessible"));
				return false;
			}
			String ligne;
			while ( (ligne = buff.readLine()) != null) {
				// Dans le fichier de style, les lignes de commentaires (#) et les lignes trop courtes sont ignorées
				if ( (ligne.length() > 2) && (ligne.charAt(0) != '#')) {
					// Line format: the fully qualified class name, then optional fields separated
					// by ';'. initObjetSymbole does not read those fields.
					String[] val = ligne.split(";");
					if (val.length > 1) {
						String[] st = new String[val.length - 1];
						for (int j = 1; j < val.length; j++) {
							st[j-1] = val[j];
						}
						if (!initObjetSymbole(val[0], st)) {
              // One bad line sets the result to false, but reading continues with the next line.
              status = false;
              // Pas d'arret si le traitement du fichier se trouve faux
							mLog.trace(Log.WARNING, "litConfig",
                         Lang.getMsg("Mauvais format de donn\u00e9e recu dans le fichier %% pour la ligne %% : %%"),
                         new Object[] {nomFich, i, ligne});
						}
					}
					else {
						if (!initObjetSymbole(ligne, null)) {
              status = false;
              // Pas d'arret si le traitement du fichier se trouve faux
							mLog.trace(Log.WARNING, "litConfig",
                         Lang.getMsg("Mauvais format de donn\u00e9e recu dans le fichier %% pour la ligne %% : %%"),
                         new Object[] {nomFich, i, ligne});
						}
					}
				}
				// i counts every line read, so the number in warnings is the line in the file.
				i++;
			}
      // The symbol list is built before the Karto V1 aliases are added, so getListeSymboles holds
      // the names registered from the file plus PTTOPO, without the aliases.
      m_lstSymbole = buildListeSymboles();
      // Compatibilité avec KartoV1
      status = ajouteCompatibiliteKartoV1() && status;
      buff.close();
    } catch (Exception e) {
			mLog.trace(Log.ERROR, e, "litConfig",
				Lang.getMsg("Erreur lors de la lecture du fichier")+' '+nomFich);
      status = false;
    }
    return status;
	}

	/**
   * Enregistre la classe donnée sous le nom de son symbole.
   * @param laClasse = nom complet de la classe du symbole
   * @param param = paramètres lus sur la ligne (non utilisés)
   * @return true si la classe a été enregistrée
   */
  private boolean initObjetSymbole(String laClasse, String[] param) {
		try {
			// The key is not the class name but the symbol name the new instance reports, reduced
			// by getNomObj. A later class with the same key replaces the earlier one. The class
			// needs a no-argument constructor reachable from here, since newInstance is used.
			Class<Pt_Graph> classe = (Class<Pt_Graph>) Class.forName(laClasse);
			Pt_Graph instance = classe.newInstance();
			m_lstClasse.put( getNomObj(instance.getNomSymbole() ), classe);
      return true;
    } catch (java.lang.ClassNotFoundException cn) {
      mLog.trace(Log.ERROR, cn, "initListeObjets()", Lang.getMsg("La classe")+' '+laClasse+' '
                 + Lang.getMsg("n'existe pas"));

    } catch (java.lang.InstantiationException ie) {
      mLog.trace(Log.ERROR, ie, "initListeObjets()", Lang.getMsg("La classe")+' '+laClasse+' '
                 + Lang.getMsg("n'est pas instanciable"));

    } catch (java.lang.IllegalAccessException iae) {
      mLog.trace(Log.ERROR, iae, "initListeObjets()", Lang.getMsg("La classe")+' '+laClasse+' '
                 + Lang.getMsg("n'est pas accessible"));

    } catch (Exception e) {
      mLog.trace(Log.ERROR, e, "initListeObjets()", Lang.getMsg("La classe")+' '+laClasse+' '
                 + Lang.getMsg("est en erreur"));

    }
    return false;
	}

  /**
  Karto V1 utilisait des noms différents pour, entre autre, 
  le taux géométrique. Cette fonction s'assure que sur la liste
  des symboles il y a bien des clés respectant cette convention
  @return Boolean : false si au moins un nom de symbole n'a pas été trouvé
  */
  private boolean ajouteCompatibiliteKartoV1() {
    boolean status = true;
    // Il faut que les tableaux soient accordés (même taille)
    String[] lstNomV1 = {"LOSANGE",
                         "COL 0\u00b0", "COL 45\u00b0", "COL 90\u00b0", "COL 135\u00b0",
                         "FAILLE 0\u00b0", "FAILLE 45\u00b0", "FAILLE 90\u00b0", "FAILLE 135\u00b0",
                         "RECTV", "RECTH", "COL 0", "COL 45", "COL 90", "COL 135",
                         "FAILLE 0", "FAILLE 45", "FAILLE 90", "FAILLE 135" };
    String[] lstNomV2 = {"LOZANGE",
                         "COL0", "COL45", "COL90", "COL135",
                         "FAILLE0", "FAILLE45", "FAILLE90", "FAILLE135",
                         "RECTANGLEV", "RECTANGLEH", "COL0", "COL45", "COL90", "COL135",
                         "FAILLE0", "FAILLE45", "FAILLE90", "FAILLE135" };
    // Both arrays are read by the same index, so the V1 name at position i must match the V2 name
    // at position i. Each alias points to the same Class object as its V2 name. A missing V2 name
    // sets the result to false, but the other aliases are still added. This must run after the
    // file has been read, since the V2 names come from it.
    for (int i=0; i<lstNomV1.length; i++) {
      Class<Pt_Graph> classe = m_lstClasse.get(lstNomV2[i]);
      if (classe == null) {
        status = false;
        mLog.trace(Log.WARNING, "ajouteCompatibiliteKartoV1",
                   Lang.getMsg("Symbole %% introuvable dans la liste des symboles connus, impossible d'assurer la compatibilit\u00e9 Karto V1 avec le symbole %%"),
                   new Object[] {lstNomV2[i], lstNomV1[i]});
      } else {
        mLog.trace(Log.DEBUG, "ajouteCompatibiliteKartoV1", "Ajout du symbole : "+lstNomV1[i]);
        m_lstClasse.put(lstNomV1[i], classe);
      }
    }
    return status;
  }

	/**
  Retourne sur base d'une string le nom de l'objet tel que
  Il faut l'entrer comme clé de recherche pour l'Hashtable
  @param name = nom de la classe objet à traiter
  */
	private String getNomObj( String name) {
		String val = name;
		int i = 1;
		// Keeps the text after the last dot and upper-cases it, e.g. "a.b.Croix" gives "CROIX". A
		// dot at position 0 stops the loop, so ".Croix" gives ".CROIX".
		while (i > 0) {
			i = val.indexOf(".");
			if (i > 0) val = val.substring(i+1);
		}
		return val.toUpperCase();
	}


  //==========Callsback des Styles =================================
  /**
  Enregistre dans le fichier en paramètre, les informations des
  objets spécifiques de la liste, ainsi que les informations
  * des styles par defaut
  @param fichier = le nom du fichier où écrire
  @return true si tout s'est bien passé
  */
  public boolean ecritObjetSpecifique(String fichier) {
    return m_lstStyles.ecritObjetSpecifique(fichier);
  }

	/**
	Construit la liste des noms de symboles, à partir d'une hashtable des classes
	@return ArrayList la liste des noms de symboles
	*/
	public static ArrayList<String> buildListeSymboles() {
		// The order follows Hashtable enumeration, not file order. The list is a snapshot: keys
		// added later do not appear in it.
		Enumeration<String> cles = m_lstClasse.keys();
		ArrayList<String> lst = new ArrayList<String>();
		while (cles.hasMoreElements()) {
			lst.add(cles.nextElement());
		}
    return lst;
	}

  /**
   * Dessine les styles sur l'image img en fonction de
   * leur position dans le tableau de coordonnées (linéaire)
   * @param lstStyle = liste des styles à dessiner
   * @param tx = position en X des styles (premiers étant en haut)
   * @param ty = position en Y des styles
   * @param mat = matrice de projection
   * @param img = support d'image sur laquelle dessiner
   * @return En mauvais état s'il y a eu une erreur avec un des styles
   */
  private boolean dessineLesStyles (String[] lstStyle, int[] tx, int[] ty, Matrice mat, Timage img) {
    boolean status = true;
    mLog.trace(Log.DEBUG, "dessineLesStyles", "Liste style="+m_lstStyles.toString());
    PT_Data ptData = new PT_Data("code", 0.0, 0.0);
    // tx and ty must have at least as many entries as lstStyle; extra entries are ignored. A
    // single PT_Data is reused, so every field getPoint reads is set again on each pass.
    for (int i=0; i<lstStyle.length; i++) {
      mLog.trace(Log.DEBUG, "dessineLesStyles", "dessine le style "+lstStyle[i]);
      m_lstStyles.chercheStyle(lstStyle[i]).setPropertie("INFOCODE", Integer.valueOf(1));
      // The code equals the style name, and getPoint looks styles up by code, so each point is
      // drawn with the style it is named after.
      ptData.setCode(lstStyle[i]);
      ptData.setX((double) tx[i]);
      ptData.setY((double) ty[i]);
      ptData.setLibelle(lstStyle[i]);
      ptData.setStyle(lstStyle[i]);
      Pt_Graph pt = getPoint(ptData);
      if (pt == null) {
        status = false;
      } else {
        pt.projetePoint(mat);
        pt.ajouteDessinCarte(img.getGraphics(),null);
      }
    }
    return status;
  }

  /**
   * Dessine les styles des différents fichiers dans des images (pour examen visuel)
   * @return true si tout s'est bien passé
   */
  private boolean testStyles() {
    boolean status = true;

    // Styles des pts géologiques
    Timage img = new Timage();
    Matrice mat = new Matrice(3,4);
    mat.setValeur(0,0, 1.0);
    mat.setValeur(1,1, 1.0);
    img.creeImageVide(550, 250, TColorList.getColor("BLANC"));
    String[] lstStyle = {"AVEN", "CAVITE_ARTIF", "DESOB", "GROTTE", "PERTE"};
    mLog.trace(Log.DEBUG, "testStyles", "d\u00e9but trac\u00e9 des styles");
    status = dessineLesStyles(lstStyle, new int[] {40, 40, 40, 40, 40}, new int[] {40, 80, 120, 160, 200}, mat, img) && status;
    img.dessineTrait(250, 20, 250, 240, m_lstStyles.getStyle(Style.defaultStyle).getPropertieColor("COULEUR_PT"));

    // Styles des pts kéats
    lstStyle = new String[]{"SOURCE", "FAILLE0", "FAILLE45", "FAILLE90", "FAILLE135"};
    status = dessineLesStyles(lstStyle, new int[] {290, 290, 290, 290, 290, 290, 290, 290}, new int[] {40, 80, 120, 160, 200, 240, 280, 320}, mat, img) && status;

    // Enregistre l'image sous forme d'un .png
    status = img.enregistreFichierImage("test/result/LstStylesSP.png") && status;

    /** Test standard d'une image cart */
    img = new Timage();
    img.creeImageVide(550, 450, TColorList.getColor("GRIS_CLAIR"));

    img.dessineTrait(270, 20, 270, 430, m_lstStyles.getStyle(Style.defaultStyle).getPropertieColor("COULEUR_PT"));
    lstStyle = new String[]{"BORIE", "BORNE", "BORNE_FRONT", "CAIRN", "CALVAIRE", "CAMPING", "COL0", "COL45", "COL90", "COL135"};
    status = dessineLesStyles(lstStyle, new int[] {40, 40, 40, 40, 40, 40, 40, 40, 40, 40}, new int[] {40, 80, 120, 160, 200, 240, 280, 320, 360, 400}, mat, img) && status;

    lstStyle = new String[]{"DOLINE", "DRAPEAU", "PARKING", "PYLONE", "REFUGE", "RUINE", "TENTE", "VOITURE"};
    status = dessineLesStyles(lstStyle, new int[] {320, 320, 320, 320, 320, 320, 320, 320}, new int[] {40, 80, 120, 180, 220, 260, 320, 360}, mat, img) && status;
    status = img.enregistreFichierImage("test/result/LstStylesCart.png") && status;

    /** Test des styles UIS1999 */
		LstStyles monStyle = new LstStyles();
    // m_lstStyles is replaced for this instance. The LstStylesSpe wraps monStyle before litObjet
    // fills it.
    m_lstStyles = new LstStylesSpe(monStyle);
    status = monStyle.litObjet("styleUIS1999.fpt", "")  && status;
    img.creeImageVide(580, 280, TColorList.getColor("blanc"));
    lstStyle = new String[] {"GROTTE_PER", "AVEN_PER", "SOURCE_IMP_PER", "GROTTE_TEMP", "AVEN_TEMP", "SOURCE_IMP_TEMP"};
    status = dessineLesStyles(lstStyle, new int[] {40, 40, 40, 40, 40, 40, 40, 40, 40, 40}, new int[] {40, 80, 120, 160, 200, 240, 280, 320}, mat, img) && status;

    img.dessineTrait(300, 20, 300, 260, m_lstStyles.getStyle(Style.defaultStyle).getPropertieColor("COULEUR_PT"));

    lstStyle = new String[] {"GROTTE_P_E", "AVEN_P_E", "SOURCE_P_E"};
    status = dessineLesStyles(lstStyle, new int[] {340, 340, 340}, new int[] {40, 80, 120}, mat, img) && status;

    status = img.enregistreFichierImage("test/result/LstStylesUIS1999.png") && status;

    /** Test des styles UIS2016 */
		monStyle = new LstStyles();
    m_lstStyles = new LstStylesSpe(monStyle);
    status = monStyle.litObjet("styleUIS2016.fpt", "")  && status;
    img.creeImageVide(580, 360, TColorList.getColor("blanc"));
    lstStyle = new String[] {"SOURCE_VERTIC", "PONOR_VERTIC", "GROTTE_VERTIC", "PUIT_NEIGE", "ESTAVELLE_VERTIC", "ESTAVELLE_HORIZ", "ESTAVELLE_IMP"};
    status = dessineLesStyles(lstStyle, new int[] {40, 40, 40, 40, 40, 40, 40, 40, 40, 40}, new int[] {40, 80, 120, 160, 200, 240, 280, 320}, mat, img) && status;

    img.dessineTrait(300, 20, 300, 340, m_lstStyles.getStyle(Style.defaultStyle).getPropertieColor("COULEUR_PT"));

    lstStyle = new String[] {"SOURCE_HORIZ", "PONOR_HORIZ", "GROTTE_HORIZ", "SOURCE_CAPT", "SOURCE_IMP", "PONOR_IMP", "ABRI", "ARCHE_NAT"};
    status = dessineLesStyles(lstStyle, new int[] {340, 340, 340, 340, 340, 340, 340, 340}, new int[] {40, 80, 120, 160, 200, 240, 280, 320}, mat, img) && status;

    status = img.enregistreFichierImage("test/result/LstStylesUIS2016.png") && status;

		// réinitialisation de la liste de style afin de ne pas perturber le test d'après
		monStyle = new LstStyles();
    m_lstStyles = new LstStylesSpe(monStyle);
    status = monStyle.litObjet("test/stylept.fpt", "")  && status;

    if (status)
        mLog.trace(Log.DEBUG, "testStyles()", "Test OK");
    else
        mLog.trace(Log.ERROR, "testStyles()", "Test En erreur");
    
      return status;
  }







	/**
   * Dessine les noms de symboles sur l'image img en fonction de
   * leur position dans le tableau de coordonnées (linéaire)
   * @param lstSymbole = liste des symboles à dessiner sans s'occuper de la casse
   * @param tx1 = position en X des symboles (premiers étant en haut)
   * @param tx2 = position en X des libelle (premiers étant en haut)
   * @param ty = position en Y des symboles
   * @param mat = matrice de projection
   * @param img = support d'image sur laquelle dessiner
   * @return En mauvais état s'il y a eu une erreur avec un des styles
   */
  private boolean dessineLesSymboles (String[] lstSymbole, int[] tx1, int[] tx2, int[] ty, Matrice mat, Timage img) {
    boolean status = true;
    PT_Data ptData = new PT_Data("code", 0.0, 0.0);
		Style st1 = m_lstStyles.getStyle("TEST");
		st1.setPropertie("INFOCODE", Integer.valueOf(2));
		Style st2 = m_lstStyles.getStyle("TEST2");
		st2.setPropertie("INFOCODE", Integer.valueOf(2));

    Pt_Graph pt, pt2;
    for (int i=0; i<lstSymbole.length; i++) {
			// The symbol is changed on the shared TEST and TEST2 styles before each getPoint, so
			// each point draws with this pass's symbol. Both styles keep the last symbol after the
			// loop.
			st1.setPropertie("SYMBOL", lstSymbole[i]);
      ptData.setCode("TEST");
      ptData.setLibelle(lstSymbole[i] + " ");
			ptData.setX( (double) tx1[i]);
      ptData.setY( (double) ty[i]);
      ptData.setLibelle(lstSymbole[i]);
      ptData.setStyle("TEST");
      pt = getPoint(ptData);
			st2.setPropertie("SYMBOL", lstSymbole[i]);
      ptData.setCode(lstSymbole[i] + "  ");
			ptData.setX( (double) tx2[i]);
      ptData.setY( (double) ty[i]);
      ptData.setLibelle(lstSymbole[i]);
      // getPoint reads the code, not the style field, so the code must be TEST2 for the second
      // point to take style TEST2; the earlier setCode is overwritten here.
      ptData.setCode("TEST2");
      ptData.setStyle("TEST2");
      pt2 = getPoint(ptData);
			// Cas particulier du symbole "image"
			int oldTaille = st1.getPropertieInt("TAILLE");
			if (lstSymbole[i].equals("IMAGETTE"))
				st1.setPropertie("TAILLE", Integer.valueOf(3));
      if (pt == null) {
        status = false;
      } else {
        pt.projetePoint(mat);
        pt.ajouteDessinCarte(img.getGraphics(),null);
      }
      if (pt2 == null) {
        status = false;
      } else {
        pt2.projetePoint(mat);
        pt2.ajouteDessinCarte(img.getGraphics(),null);
      }
			st1.setPropertie("TAILLE", Integer.valueOf(oldTaille));
    }
    return status;
  }


  /**
   * Dessine les symboles connus dans des images (pour examen visuel)
   * @return true si tout s'est bien passé
   */
  private boolean testSymboles() {
    boolean status = true;
    // Fills the static class table that getPoint uses to resolve symbol names.
    status = litConfig("ressources/configSymbole.txt") && status;

    Timage img = new Timage();
    Matrice mat = new Matrice(3,4);
    mat.setValeur(0,0, 1.0);
    mat.setValeur(1,1, 1.0);

    img.creeImageVide(1050, 250, TColorList.getColor("blanc"));
    String[] lstSymbole = {"CARRE", "CERCLE", "CROIX", "LOZANGE", "MIRE"};
    mLog.trace(Log.DEBUG, "testSymboles", "d\u00e9but trac\u00e9 des styles");
    status = dessineLesSymboles(lstSymbole, new int[] {40, 40, 40, 40, 40, 40, 40, 40}, new int[] {300, 300, 300, 300, 300, 300, 300, 300}, new int[] {40, 80, 120, 160, 200, 240, 280, 320}, mat, img) && status;
    img.dessineTrait(500, 20, 500, 220, m_lstStyles.getStyle(Style.defaultStyle).getPropertieColor("COULEUR_PT"));

    lstSymbole = new String[]{"PLUS", "RECTANGLEH", "RECTANGLEV","TRIANGLE", "TRIANGLE BAS"};
    status = dessineLesSymboles(lstSymbole, new int[] {540, 540, 540, 540, 540, 540, 540, 540}, new int[] {800, 800, 800, 800, 800, 800, 800, 800}, new int[] {40, 80, 120, 160, 200, 240, 280, 320}, mat, img) && status;

    status = img.enregistreFichierImage("test/result/LstSymbolesGeo.png") && status;

    // Styles des pts géologiques
    img.creeImageVide(1200, 450, TColorList.getColor("blanc"));
    lstSymbole = new String[]{"AVEN", "CAVITE ARTIFICIELLE", "DESOB", "FAILLE0", "FAILLE45","FAILLE90", "FAILLE135", "GROTTE", "PERTE","SOURCE"};
    status = dessineLesSymboles(lstSymbole, new int[] {40, 40, 40, 40, 40, 40, 40, 40, 40, 40}, new int[] {300, 350, 300, 300, 300, 300, 300, 300, 300, 300}, new int[] {40, 80, 120, 160, 200, 240, 280, 320, 360, 400}, mat, img) && status;
    img.dessineTrait(600, 20, 600, 620, m_lstStyles.getStyle(Style.defaultStyle).getPropertieColor("COULEUR_PT"));

    // Styles des pts kéats
    lstSymbole = new String[]{"ESTAVELLE_V", "ESTAVELLE_H", "ESTAVELLE_IMP", "HORIZONTAL_SP"};
    status = dessineLesSymboles(lstSymbole, new int[] {640, 640, 640, 640, 640, 640, 640, 640}, new int[] {900, 900, 900, 900, 900, 900, 900, 900}, new int[] {40, 80, 120, 160, 200, 240, 280, 320}, mat, img) && status;

    // Enregistre l'image sous forme d'un .png
    status = img.enregistreFichierImage("test/result/LstSymbolesSP.png") && status;

    /** Test standard d'une image cart */
    img = new Timage();
    img.creeImageVide(1100, 430, TColorList.getColor("GRIS_CLAIR"));

    img.dessineTrait(600, 20, 600, 410, m_lstStyles.getStyle(Style.defaultStyle).getPropertieColor("COULEUR_PT"));
    lstSymbole = new String[]{"BORIE", "BORNE", "BORNE FRONTIERE",  "CALVAIRE", "COL0", "COL45", "COL90", "COL135", "IMAGETTE"};
    status = dessineLesSymboles(lstSymbole, new int[] {40, 40, 40, 40, 40, 40, 40, 40,40}, new int[] {300, 300, 330, 300, 300, 300, 300, 300, 300}, new int[] {40, 80, 120, 160, 200, 240, 280, 320, 370}, mat, img) && status;

    lstSymbole = new String[]{"DOLINE", "DRAPEAU", "PARKING", "PYLONE", "REFUGE", "RUINE", "TENTE", "VOITURE"};
    status = dessineLesSymboles(lstSymbole, new int[] {640, 640, 640, 640, 640, 640, 640, 640}, new int[] {900, 900, 900, 900, 900, 900, 900, 900}, new int[] {40, 80, 120, 180, 220, 260, 320, 360}, mat, img) && status;

    status = img.enregistreFichierImage("test/result/LstSymbolesCart.png") && status;

    if (status)
        mLog.trace(Log.DEBUG, "testSymboles()", "Test OK");
    else
        mLog.trace(Log.ERROR, "testSymboles()", "Test En erreur");
    
      return status;
  }

  /**
   * Test de la classe
   * @param mesStyles = liste des styles à utiliser
   * @return true si tout s'est bien passé
   */
  public static boolean test(LstStyles mesStyles) {
    LstSymbolePoint test = new LstSymbolePoint( new LstStylesSpe(mesStyles) );
    boolean status = test.m_lstStyles.litObjet("test/stylept.fpt", "");
    mLog.trace(Log.DEBUG, "test", "Test du style de point : "+mesStyles.toString());
    // testSymboles runs first because it calls litConfig, which fills the static class table that
    // testStyles also needs. Without it, every point in testStyles would fall back to the default
    // point.
    status = test.testSymboles() && status;
    status = test.testStyles() && status;

    if (status)
        mLog.trace(Log.INFO, "test()", "Test du module LstSymbolePoint OK");
    else
        mLog.trace(Log.ERROR, "test()", "Test du module LstSymbolePoint En erreur");

    return status;
  }
}
