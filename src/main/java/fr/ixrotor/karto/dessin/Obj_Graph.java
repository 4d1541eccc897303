package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * <p>
 * Titre : karto
 * </p>
 * <p>
 * Description : cet objet abstract sert à créer des objets capables de se
 * dessiner correctement.
 * </p>
 * <p>
 * Ils sont simplement supposés posséder une méthode dessin, donc, on utilise ce
 * prototype avec cette méthode abstract. Ce permet ainsi de gérer au niveau du
 * programme l'ensemble dessin-tout-cela d'un coup, sans problème d'utilisetur
 * de style ou autre ....
 * </p>
 */

public abstract class Obj_Graph {

	//Attributes

	/**
	 * Journal de la classe
	 */
	private static Log mLog = new Log("Obj_Graph");

	/**
	 * Flag indiquant si l'objet a été modifié et non sauvé
	 */
	protected boolean m_isModified = false;

	/**
	 * La couleur d'affichage du symbole
	 */
	protected TColor mColor;

	/**
	 * Flag indiquant si l'objet est sélectionné ou non (pour gérer le
	 * graphisme)
	 */
	protected boolean m_isSelected = false;

	/**
	 * Flag indiquant si l'objet est en préselection
	 */
	protected boolean m_isPreSelected = false;

	/**
	 * Lien avec l'ensemble des styles
	 */
	public LstStylesSpe m_lstStyles;

	/**
	 * Flag indiquant si l'objet est actuellement visible ou non
	 */
	protected boolean m_isVisible = true;

	//--- constantes permettant d'affecter un type d'objet
	/**
	 * constante pour désigner tous les objet
	 */
	public static int OBJ_ALL = -1;

	/**
	 * constante pour désigner les points
	 */
	public static int OBJ_PTS = 1;

	/**
	 * constante pour désigner les points des calques
	 */
	public static int OBJ_CALQ_PTS = 2;

	/**
	 * constante pour désigner les images des calques
	 */
	public static int OBJ_CALQ_IMG = 3;

	/**
	 * constante pour désigner les traces
	 */
	public static int OBJ_TRACE = 4;

	/**
	 * constante pour désigner les images et vtopo de calques
	 */
	public static int OBJ_CALQ_VTOPO = 4;

	/**
	 * entier indiquant le type d'objet graphique concerné
	 */
	protected int m_typeObj = 0;

	//------------- Fonctions

	/**
	 * <p>
	 * retourne entier indiquant le type d'objet graphique concerné, soit un
	 * point, une trace ou autre. Voir les constantes pour avoir les valeurs
	 * possibles.
	 * </p>
	 * 
	 * @return le type d'objet
	 */
	public int getObjectType() {
		// The default value 0 matches none of the OBJ_ constants.
		return m_typeObj;
	}

	/**
	 * retourne un booléen contenant l'état de modification de l'objet
	 * 
	 * @return booléen indiquant si l'objet a été modifié et à sauvegarder ou non
	 */
	public boolean isModified() {
		return m_isModified;
	}

	/**
	 * fixe la sauvegarde à ok
	 */
	public void setIsSavedOK() {
		// This only clears the flag; no saving is done here.
		m_isModified = false;
	}
	
	/**
	 * retour l'état de visibilité de l'objet courant
	 * 
	 * @return booléen vrai si visible
	 */
	public boolean isVisible() {
		return m_isVisible;
	}

	/**
	 * Fixe la visibilité de l'objet
	 * 
	 * @param visible
	 *            booléen vrai si l'objet doit être visible
	 */
	public void setVisible(boolean visible) {
		// This is the flag read by isVisible() and by ajouteDessinCarte in Obj_ImageGraph. Libelle
		// overrides this setter and writes its own flag instead.
		m_isVisible = visible;
	}

	/**
	 * Fixe la visibilité des libellés éventuellement associés
	 * 
	 * @param visible
	 *            booléen vrai si les libellés doivent être visible
	 */
	public void setVisiblePtsLib(boolean visible) {
		// par défaut, ne fait rien, fonction à redéfinir au besoin
	}

	/**
	 * <p>
	 * fonction de lecture de l'objet dont le nom sera récupéré depuis le
	 * paramètre, permet sa lecture dans un fichier correspondant associée au
	 * nom de la carte, car l'extension doit changer suivant le type d'info
	 * </p>
	 * <p>
	 * A implémenter, et à appeler avec comme base de nom le nom de la carte pour
	 * les objet liés à la carte (donc, ayant une version pour la carte en fichiers
	 * séparés)
	 * </p>
	 * 
	 * @param dossierCarte
	 *            dossier racine du fichier (base racine de nom de fichier)
	 * @param dossierRacine
	 *            classes définies dans le module de configuration
	 * @return vrai si lecture OK
	 */
	public abstract boolean litObjet(String dossierCarte, String dossierRacine);

	/**
	 * <p>
	 * fonction d'écriture de l'objet courant, doit, comme pour la lecture, être
	 * implémentée, et doit correspondre au nom du fichier de carte passé en
	 * paramètre (en fait, la base).
	 * </p>
	 * 
	 * @param fichCarte
	 *            nom du fichier de la carte
	 * @param dossierCarte
	 *            dossier racine de la carte (base racine de nom de fichier)
	 * @return le nom du fichier créé par l'objet si tout s'est bien passé rien
	 *         sinon
	 */
	public abstract String ecritObjet(String fichCarte, String dossierCarte);

	/**
	 * <p>
	 * fonction d'export d'un objet vers un fichier de nom nomFich et dans le
	 * dossier dossierExport
	 * </p>
	 * 
	 * @param dossierExport
	 *            dossier où exporter le fichier
	 * @param nomFich
	 *            nom du fichier sur lequel écrire les points
	 * @return le nom du fichier crée par l'objet, vide sinon
	 */
	public abstract String exportObjet(String dossierExport, String nomFich);

	/**
	 * <p>
	 * fonction de sauvegarde d'un objet nouveau. Une fois la sauvegarde opérée,
	 * l'objet est automatiquement défini comme existant et non nouveau.
	 * </p>
	 * 
	 * @param nomFichCarte
	 *            nom du fichier de la carte
	 * @param dossierRacine
	 *            dossier racine du programme
	 * @return le nom du fichier crée par l'objet, vide sinon
	 */
	public abstract String sauveSiNouveau(String nomFichCarte, String dossierRacine);

	/**
	 * <p>
	 * projette les points de l'objet à l'écran, cette méthode est appelée, la
	 * matrice mat étant supposée ajour par rapport aux translations de la carte à
	 * l'écran.
	 * </p>
	 * <p>
	 * Cette méthode ni aucune autre ne tient compte de paramètres de calques.
	 * </p>
	 * 
	 * @param mat
	 *            matrice à utiliser
	 * @return vrai si tout a pu se faire correctement
	 */
	public abstract boolean projetePoint(Matrice mat);

	/**
	 * <p>
	 * un objet doit toujours pouvoir renvoyer un code (ou un libellé) associé , si
	 * possible unique.
	 * </p>
	 * 
	 * @return le code généré ou rien si erreur de génération dans les sous classes
	 */
	public abstract String getCode();

	/**
	 * <p>
	 * Pour changer la couleur de l'objet
	 * </p>
	 * 
	 * @param coul
	 *            la couleur
	 */
	public void setColor(TColor coul) {
		// The reference is stored as given, null included.
		mColor = coul;
	}

	/**
	 * <p>
	 * Pour changer la couleur de l'objet à partir de son nom dans la liste des
	 * couleurs
	 * </p>
	 * 
	 * @param coul
	 *            la couleur au format chaine
	 */
	public void setColor(String coul) {
		// The name is resolved through TColorList at each call, and mColor takes whatever the
		// lookup returns.
		mColor = TColorList.getColor(coul);
	}

	/**
	 * <p>
	 * Retourne la valeur du libellé affiché par défaut (libellé courant), basé sur
	 * le code.
	 * </p>
	 */
	public String getLibelleInfo() {
		// This returns the same fixed text for every object unless it is overridden.
		return "Pas de libellé d'info pour cet objet";
	}

	/**
	 * <p>
	 * Indique si l'objet est sélectionné (l'objet graphique représentant
	 * l'objet...)
	 * </p>
	 * 
	 * @return vrai si l'objet est sélectionné
	 */
	public boolean isSelected() {
		return m_isSelected;
	}

	/**
	 * <p>
	 * Permet de sélectionner l'objet, cette fonction basique sera suivi d'un appel
	 * d'un dessin du graphisme de sélection
	 * </p>
	 */
	public void selectObject() {
		// This only sets the flag; the redraw must be triggered by the caller. Libelle reads this
		// flag to draw its text in COULEUR_SELECT.
		m_isSelected = true;
	}

	/**
	 * <p>
	 * Permet de désélectionner l'objet, cette fonction basique sera suivi d'un
	 * appel d'un dessin du graphisme de déselection
	 * </p>
	 */
	public void unSelectObject() {
		m_isSelected = false;
	}

	/**
	 * <p>
	 * Indique si l'objet est en préselection
	 * </p>
	 * 
	 * @return vrai si l'objet en préselection
	 */
	public boolean isPreSelected() {
		return m_isPreSelected;
	}

	/**
	 * <p>
	 * Permet de préselectionner l'objet, cette fonction basique sera suivi d'un
	 * appel d'un dessin du graphisme de sélection
	 * </p>
	 */
	public void preSelectObject() {
		m_isPreSelected = true;
	}

	/**
	 * <p>
	 * Permet de départreselectionner l'objet, cette fonction basique sera suivi
	 * d'un appel d'un dessin du graphisme de sélection
	 * </p>
	 */
	public void unPreSelectObject() {
		m_isPreSelected = false;
	}

	/**
	 * permet de sélectionner l'objet si l'objet tombe dans un rectangle pour la
	 * pointe
	 */
	public boolean preSelectObject(java.awt.Rectangle rec) {
		// By default nothing is selected. The method logs a warning plus a stack trace through an
		// Exception that is never thrown, then returns false.
		mLog.trace(Log.WARNING,
				"preSelectObject",
				Lang.getMsg("Fonction de sélection non dévellopée pour cet objet")
						+ ' ' + toString());
		Exception e = new Exception("Trace");
		mLog.trace(Log.WARNING, e, "preSelectObject", null);
		return false;
	}

	/**
	 * Fixe l'objet LstStyles associé à l'objet graphique permettant d'avoir les
	 * informations graphiques de l'objet
	 * 
	 * @param lesStyles
	 *            les styles (rappelons que lstStyle contient une liste d'objet
	 *            style chargée en mémoire)
	 */
	public void setStyles(LstStylesSpe lesStyles) {
		m_lstStyles = lesStyles;
	}

	/**
	 * retourne les styles utilisés par l'objet courant
	 * 
	 * @return l'objet lstStyles
	 */
	public LstStylesSpe getStyles() {
		return m_lstStyles;
	}

	/**
	 * <p>
	 * la fonction isMember() renvoie le booléen indiquant si l'objet passé en
	 * paramètre appartient à l'objet courant
	 * </p>
	 * 
	 * @param pObjet
	 *            une instance d'objet (chaque classe connait ce qu'on lui a passé)
	 * @return vrai si l'objet pObjet appartient à l'objet courant,
	 *         toujours faux pour l'objet de base
	 */
	public boolean isMember(Obj_Graph pObjet) {
		// The base version returns false for any argument, including this object itself.
		return false;
	}

	/**
	 * <p>
	 * retourne un point x,y correspondant au positionnement en image du milieu de
	 * l'objet, utilisé uniquement pour le zoom
	 * </p>
	 * 
	 * @return les coordonnées de l'objet, relatif à l'image, renvoie une valeur
	 *         NULL comme défaut (ne pas surdéfinir)
	 */
	public Point getPositionImg() {
		// This returns null by default, so callers must handle null.
		return null;
	}

	/**
	 * <p>
	 * recopie les données utiles de l'objet courant (styles, couleur, états de
	 * modification, de sélection et de visibilité) vers l'objet pObj.
	 * </p>
	 * 
	 * @param pObj
	 *            l'objet qui doit recopier les informations de l'objet courant
	 * @return l'objet pObj
	 */
	protected Obj_Graph copyTo(Obj_Graph pObj) {
		// References are copied, so both objects share the same style list and colour. The
		// m_isPreSelected and m_typeObj fields of pObj are left as they were.
		pObj.m_lstStyles = m_lstStyles;
		pObj.mColor = mColor;
		pObj.m_isModified = m_isModified;
		pObj.m_isSelected = m_isSelected;
		pObj.m_isVisible = m_isVisible;
		return pObj;
	}

	/**
	 * renvoie la zone graphique de l'objet, objet null si impossible à évaluer
	 * 
	 * @return la zone de dessin
	 */
	public java.awt.Rectangle getZoneObjet() {
		// Null means the zone cannot be evaluated, and callers must check for it.
		return null;
	}

	/**
	 * @param lesStyles
	 *            liste des styles pour test affichage
	 * @return toujours faux
	 */
	public static boolean test(LstStyles lesStyles) {
		// This anonymous subclass must implement every abstract method of Obj_Graph, so adding an
		// abstract method here breaks compilation of this block. The instance is discarded at
		// once.
		new Obj_Graph() {
			public boolean dessineObj(Timage img, Rectangle zone) {
				return false;
			}

			public boolean litObjet(String nomFichText, String dossierCarte) {
				return false;
			}

			public String ecritObjet(String fichCarte, String dossierCarte) {
				return null;
			}

			public boolean projetePoint(Matrice matGPS) {
				return false;
			}

			public String exportObjet(String dossierExport, String nomFich) {
				return null;
			}

			public String sauveSiNouveau(String nomFichCarte, String dossierRacine) {
				return null;
			}

			//retourne le code associé à l'objet graphique

			public String getCode() {
				return null;
			}
		};
		// This test always returns false.
		boolean status = false;

		mLog.trace(Log.WARNING, "test()", "Cette fonction ne devrait jamais être appelée, objet abstract !");
		mLog.trace(Log.INFO, "test()", "Test du module OBJ_Graph OK");
		return status;
	}
}
