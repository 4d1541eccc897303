package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.carte.Carte;
import fr.ixrotor.karto.carte.CarteImagette;
import fr.ixrotor.karto.dessin.Obj_Graph;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.ihm.Obj_FenModifCalque;
import fr.ixrotor.karto.ihm.popup.FenConfigListePts;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.LstSymbolePoint;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.thread.CalculElementaire;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*******************************************************************************
 * classe abstraite pour les objets listes de points<br>
 * gere une liste de points symbolises
 ******************************************************************************/
public abstract class Obj_LstPtGraph extends Obj_Calque {

    /**
     * Chunk size for parallel work. Lists of fewer than 800 points run on the calling thread.
     * Larger ones are cut into half-open ranges of 400, and the last range holds the remainder of
     * 1 to 400 points. For example, 850 points give [0,400), [400,800), [800,850).
     */
    private static int SEUIL_NB_PT_PROC = 400;

    private Log mLog;

    /** symboles pour les points de la liste */
    protected LstSymbolePoint m_symbolesPt;

    /** liste des points issus de la lecture */
    protected ArrayList<Pt_Graph> m_lstPts;

    /** liste des points dont la projection n'a pas fonctionne */
    protected ArrayList<Pt_Graph> m_lstPtKO;

    /** liste des points a problemes pour le datapicker */
    protected ArrayList<String> m_lstDataErreur = new ArrayList<>(10);

    /***************************************************************************
     * constructeur<br>
     * 
     * Les formes sont projetees dans les coordonnees de la carte
     **************************************************************************/
    public Obj_LstPtGraph() {
	super();
	m_lstPts = new ArrayList<>();
	m_lstPtKO = new ArrayList<>();
	mLog = new Log("Obj_LstPtGraph");
	m_typeObj = OBJ_CALQ_PTS;
	m_valPrefix = "#PTSTOPO";
    }

    /**
     * Permet de reattribuer les styles aux Objets graphiques(Pt_Graph...)
     * appartenant a l'objet Specialisation de Obj_LstPtGraph classes fille pour
     * la lecture Les styles d'origine sont remplaces si le style existe
     *
     * @param lesStyles
     *            : liste des styles a appliquer
     */
    @Override
    public void setStyles(LstStylesSpe lesStyles) {
	m_lstStyles = lesStyles;
	m_symbolesPt = new LstSymbolePoint(m_lstStyles);
	// Walks the list from the end because changeStylePoint removes the point and appends its
	// replacement at the end. The indices still to be visited stay untouched. A forward walk would
	// skip the point shifted into slot i and revisit the appended one.
	for (int i = m_lstPts.size() - 1; i >= 0; i--) {
	    Pt_Graph pt = m_lstPts.get(i);
	    // The symbol name is read before the point is attached to the new style list, so the
	    // comparison below uses the symbol the point had before this call.
	    String oldSymbole = pt.getNomSymbole();
	    Style newStyle = lesStyles.getStyle(pt.getStylePointName());
	    pt.setStyles(m_lstStyles);
	    if (newStyle != null) {
		// The point is rebuilt only when its SYMBOL differs from the new style's. Otherwise it
		// keeps the same object and only gets the new style list.
		if (!oldSymbole.equals(newStyle.getPropertieString("SYMBOL"))) {
		    pt = changeStylePoint(pt, pt.getStylePointName());
		}
	    } else {
		mLog.trace(Log.WARNING, "setStyles", Lang.getMsg("Problème sur le changement de style pour le point") + ' '
			+ pt.getCode());
	    }
	}
    }

    /**
     * Chargement de l'objet en memoire ( non projete )
     *
     * @param champ
     *            : nom du champ
     * @param valeur
     *            : valeur du champ
     * @return true si les paramètres du champ sont corrects
     */
    @Override
    public abstract boolean litObjet(String champ, String valeur);

    /**
     * Ecriture des données de l'objet au format fourni.
     *
     * @param champ
     *            : nom du champ
     * @param valeur
     *            : valeur du champ
     * @return null s'il n'y à pas d'objet à écrire (ex: objet vide).
     */
    @Override
    public abstract String ecritObjet(String champ, String valeur);

    /**
     * projetePoint permet de projeter les points de la liste
     *
     * @param mat
     *            : parametre de projection
     * @return false si la projection d'un point a echoue
     */
    @Override
    public boolean projetePoint(Matrice mat) {
	boolean status = true;
	if (m_lstPts.size() < (2 * SEUIL_NB_PT_PROC)) {
	    for (int i = 0; i < m_lstPts.size(); i++) {
		// The call comes before "&& status" so every point is projected even after one has failed.
		status = m_lstPts.get(i).projetePoint(mat) && status;
	    }
	    return status;
	}
	int ind = SEUIL_NB_PT_PROC;
	int last = 0;
	while (ind < m_lstPts.size()) {
	    MultiProc.ajouteCalcul(new ProjetePoints(last, ind, mat));
	    last = ind;
	    ind += SEUIL_NB_PT_PROC;
	}
	MultiProc.ajouteCalcul(new ProjetePoints(last, m_lstPts.size(), mat));

	return status;
    }

    /**
     * @see fr.ixrotor.karto.dessin.Obj_Graph#setColor(TColor)
     */
    @Override
    public void setColor(TColor coul) {
	mColor = coul;
	for (int i = 0; i < m_lstPts.size(); i++) {
	    m_lstPts.get(i).setColor(coul);
	}
    }

    /**
     * @see fr.ixrotor.karto.dessin.Obj_Graph#setColor(String)
     */
    @Override
    public void setColor(String coul) {
	mColor = TColorList.getColor(coul);
	for (int i = 0; i < m_lstPts.size(); i++) {
	    m_lstPts.get(i).setColor(coul);
	}
    }

    /**
     * appliquer un style a l'ensemble des points<br>
     * les styles associes a chaque point sont egalement modifies<br>
     * 
     * @param style
     *            nom du style a appliquer
     */
    public void setStylePoints(String style) {
	// A new list is built because changeStylePoint may return a different point object that must
	// take the old one's place.
	ArrayList<Pt_Graph> lst = new ArrayList<>((int) (m_lstPts.size() * 1.4));
	for (int i = 0; i < m_lstPts.size(); i++) {
	    Pt_Graph pt = m_lstPts.get(i);
	    if (!pt.getStylePointName().equals(style)) {
		pt = m_symbolesPt.changeStylePoint(pt, style);
	    }
	    lst.add(pt);
	    // The style stored under the point's code is replaced: removed, then added from the point.
	    m_lstStyles.supprimeStyle(pt.getCode());
	    m_lstStyles.ajouteStyle(pt.getCode(), pt.getStyleSpe());
	}
	m_lstPts = lst;
    }

    /**
     * Modifie un parametre pour l'ensemble des points<br>
     * n'efface _pas_ le style associe<br>
     * 
     * @param param
     *            nom du parametre
     * @param val
     *            valeur du parametre
     */
    public void setStyleParam(String param, String val) {
	for (int i = 0; i < m_lstPts.size(); i++) {
	    m_lstPts.get(i).setValStylePropertie(param, val);
	}
    }

    /**
     * Modifie un parametre pour l'ensemble des points<br>
     * n'efface _pas_ le style associe<br>
     * 
     * @param param
     *            nom du parametre
     * @param val
     *            valeur du parametre
     */
    public void setStyleParam(String param, Integer val) {
	for (int i = 0; i < m_lstPts.size(); i++) {
	    m_lstPts.get(i).setValStylePropertie(param, val);
	}
    }

    public void setNewFileName(String nom) {
	m_nomFich = nom;
    }

    /**
     * Renvoie la liste des objets graphiques situe dans la zone de carte
     * definie. Cad Coor_M <= Point <= Coor_M_Max
     * 
     * @param rec
     *            Objet Rectangle definissant la zone de carte
     * @return Objet[] la liste des objets situe dans la zone
     */
    Obj_Graph[] getLstPointSurCarte(Rectangle rec) {
	ArrayList<Obj_Graph> lst = new ArrayList<>();
	for (int i = 0; i < m_lstPts.size(); i++) {
	    if (m_lstPts.get(i).isInMap(rec)) {
		lst.add(m_lstPts.get(i));
	    }
	}
	// An empty result is a zero-length array, never null.
	if (lst.size() == 0) {
	    return new Obj_Graph[0];
	}
	Obj_Graph[] result = new Obj_Graph[lst.size()];
	for (int i = 0; i < lst.size(); i++) {
	    result[i] = lst.get(i);
	}
	return result;
    }

    int getNbPointSurCarte(Rectangle rec) {
	int nb = 0;
	for (int i = 0; i < m_lstPts.size(); i++) {
	    if (m_lstPts.get(i).isInMap(rec)) {
		nb++;
	    }
	}
	return nb;
    }

    /**
     * Renvoie la liste des objets graphiques non situe dans la zone de carte
     * definie. Cad non Coor_M <= Point <= Coor_M_Max
     * 
     * @param rec
     *            Objet Rectangle definissant la zone de carte
     * @return un tableau de String la liste des points situes hors de la zone
     */
    public String[] getLstPointHorsCarte(Rectangle rec) {
	ArrayList<Obj_Graph> lst = new ArrayList<>();
	for (int i = 0; i < m_lstPts.size(); i++) {
	    if (!m_lstPts.get(i).isInMap(rec)) {
		lst.add(m_lstPts.get(i));
	    }
	}
	if (lst.size() == 0) {
	    return new String[0];
	}
	String[] result = new String[lst.size()];
	for (int i = 0; i < lst.size(); i++) {
	    // Each entry is the point's text as written by ecritObjet with null field and value.
	    result[i] = lst.get(i).ecritObjet(null, null);
	}
	return result;
    }

    /**
     * Renvoie la liste des objets graphiques mis de cote lors de la
     * calibration.
     *
     * @return la liste des points KO
     */
    @Override
    public ArrayList<Obj_ImageGraph> getListPointsKO() {
	// A new list is returned on each call, but it holds the same point objects as the KO list.
	ArrayList<Obj_ImageGraph> lst = new ArrayList<>();
	for (int i = 0; i < m_lstPtKO.size(); i++) {
	    lst.add(m_lstPtKO.get(i));
	}
	return lst;
    }

    /**
     * Renvoie la liste des objets ayant des donnees a problemes pour le
     * datapicker
     *
     * @return un tableau de string la liste des points qui ont des donnees a
     *         contres. Cad: valeurs incorrectes
     */
    @Override
    public ArrayList<String> getListPointsDataErr() {
	// Returns the internal list itself, so a caller's changes affect this layer.
	return m_lstDataErreur;
    }

    /**
     * isModified: indique si le fichier a ete modifie ou non
     *
     * @return boolean false si non
     */
    @Override
    public boolean isModified() {
	if (m_isModified) {
	    return true;
	}
	for (int i = 0; i < m_lstPts.size(); i++) {
	    if (m_lstPts.get(i).isModified()) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Indique que la sauvegarde de l'objet s'est bien deroule
     */
    @Override
    public void setIsSavedOK() {
	m_isModified = false;
	for (int i = 0; i < m_lstPts.size(); i++) {
	    m_lstPts.get(i).setIsSavedOK();
	}
    }

    /**
     * Mise a jour du statut de selection de l'objet graphique aspect visuel de
     * l'objet est modifie Classe fille selectObject
     *
     */
    @Override
    public void selectObject() {
	m_isSelected = true;
	for (int i = 0; i < m_lstPts.size(); i++) {
	    m_lstPts.get(i).selectObject();
	}
    }

    @Override
    public ArrayList<Obj_ImageGraph> getSelectedObjects() {
	ArrayList<Obj_ImageGraph> lst = new ArrayList<>(100);
	for (int i = 0; i < m_lstPts.size(); i++) {
	    if (m_lstPts.get(i).isSelected()) {
		lst.add(m_lstPts.get(i));
	    }
	}
	return lst;
    }

    /**
     * Suppression du statut de selection de l'objet graphique aspect visuel de
     * l'objet est modifie Classe fille selectObject
     *
     */
    @Override
    public void unSelectObject() {
	m_isSelected = false;
	for (int i = 0; i < m_lstPts.size(); i++) {
	    m_lstPts.get(i).unSelectObject();
	}
    }

    /**
     * presélectionne les objets visible des listes de points qui sont dans la
     * zone.
     *
     * @param rec
     *            Objet Rectangle definissant la zone.
     * @return true si un point au moins a été sélectionné
     * 
     */
    @Override
    public boolean preSelectObject(Rectangle rec) {
	// A hidden layer preselects nothing.
	if (!isVisible()) {
	    return false;
	}
	boolean trouve = false;
	for (int i = 0; i < m_lstPts.size(); i++) {
	    // The call comes first so that every point in the zone is preselected, not only those
	    // before the first match.
	    trouve = m_lstPts.get(i).preSelectObject(rec) || trouve;
	}
	return trouve;
    }

    /**
     * presélectionne les objets visible des listes de points.
     * 
     *
     */
    @Override
    public void preSelectObject() {
	m_isSelected = true;
	for (int i = 0; i < m_lstPts.size(); i++) {
	    m_lstPts.get(i).preSelectObject();
	}
    }

    @Override
    public ArrayList<Obj_ImageGraph> getPreSelectedObjects() {
	ArrayList<Obj_ImageGraph> lst = new ArrayList<>(100);
	for (int i = 0; i < m_lstPts.size(); i++) {
	    if (m_lstPts.get(i).isPreSelected()) {
		lst.add(m_lstPts.get(i));
	    }
	}
	return lst;
    }

    /**
     * Suppression du statut de preselection des objets graphiques aspect visuel
     * de l'objet est modifie
     *
     */
    @Override
    public void unPreSelectObject() {
	for (int i = 0; i < m_lstPts.size(); i++) {
	    m_lstPts.get(i).unPreSelectObject();
	}
    }

    /**
     * Permet de rechercher le point topo portant le nom demande.
     *
     * @param nomObj
     *            nom de l'objet a trouver
     * @return Obj_ImageGraphique l'objet graphique trouve ou null
     */
    @Override
    public Obj_ImageGraph searchObject(String nomObj) {
	for (int i = 0; i < m_lstPts.size(); i++) {
	    if (m_lstPts.get(i).getCode().equals(nomObj)) {
		return m_lstPts.get(i);
	    }
	}
	mLog.trace(Log.DEBUG, "searchObject", "objet " + nomObj + " non trouve");
	return null;
    }

    /**
     * isSelected: indique si l'objet a ete selectionne ou non.
     *
     * @return false si non, cad son status normal
     */
    @Override
    public boolean isSelected() {
	if (m_isSelected) {
	    return true;
	}
	for (int i = 0; i < m_lstPts.size(); i++) {
	    if (m_lstPts.get(i).isSelected()) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Renvoie les points situes dans la zone (tous si la zone est null)
     *
     * @param rec
     *            zone de recherche
     * @return la liste des points
     */
    @Override
    public ArrayList<Obj_ImageGraph> getListPoints(Rectangle rec) {
	ArrayList<Obj_ImageGraph> lst = new ArrayList<>(40);
	for (int i = 0; i < m_lstPts.size(); i++) {
	    // A null zone returns every point.
	    if (rec == null || m_lstPts.get(i).isPointInZone(rec)) {
		lst.add(m_lstPts.get(i));
	    }
	}
	return lst;
    }

    /**
     * Renvoie le nombre de points situes dans la zone (tous si la zone est
     * null)
     *
     * @param rec
     *            zone de recherche
     * @return le nombre de points
     */
    public int getNbPoints(Rectangle rec) {
	int nb = 0;
	// A null zone counts every point.
	if (rec == null) {
	    return m_lstPts.size();
	}
	for (int i = 0; i < m_lstPts.size(); i++) {
	    if (m_lstPts.get(i).isPointInZone(rec)) {
		nb++;
	    }
	}
	return nb;
    }

    /**
     * Renvoie les points situes hors de la zone
     *
     * @param rec
     *            zone de recherche
     * @return la liste des points exterieurs
     */
    @Override
    public ArrayList<Obj_ImageGraph> getListPointsExterieur(Rectangle rec) {
	ArrayList<Obj_ImageGraph> lst = new ArrayList<>(100);
	for (int i = 0; i < m_lstPts.size(); i++) {
	    if (!m_lstPts.get(i).isPointInZone(rec)) {
		lst.add(m_lstPts.get(i));
	    }
	}
	return lst;
    }

    @Override
    public String getLibelleInfo() {
	String lib = "";
	// The on-map count is shown only once m_rectImage is set. Without a file name, the label
	// starts with "null".
	if (m_rectImage != null) {
	    lib = " (" + getNbPointSurCarte(m_rectImage) + " pts sur carte)";
	}
	if (m_nomFich != null) {
	    return Tools.getNomFichierSansSuffix(m_nomFich) + lib;
	}
	return "null " + lib;
    }

    public ArrayList<Pt_Graph> getListPointsGraph() {
	ArrayList<Pt_Graph> lst = new ArrayList<>(10);
	for (int i = 0; i < m_lstPts.size(); i++) {
	    lst.add(m_lstPts.get(i));
	}
	return lst;
    }

    @Override
    public abstract String[] getTypesFichier();

    /**
     * isMember: indique si l'objet est membre ou non
     *
     * @param obj
     *            Obj_Graph
     * @return boolean true si l'objet appartient a la liste de points
     */
    @Override
    public boolean isMember(Obj_Graph obj) {
	// Membership goes through indexOf, so it follows the points' equals.
	if (m_lstPts.indexOf(obj) >= 0) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * supprimePoint
     *
     * @param pt
     *            Obj_Graph
     */
    public boolean supprimePoint(Pt_Graph pt) {
	// The style is removed from the point's own style list, even when the point is not in this
	// layer.
	pt.getStyles().supprimeStyle(pt.getCode());
	return m_lstPts.remove(pt);
    }

    /**
     * Modifie l'affichage des labels et des points.
     * 
     * @param visible
     *            visibilite
     */
    @Override
    public void setVisiblePtsLib(boolean visible) {
	for (int i = 0; i < m_lstPts.size(); i++) {
	    m_lstPts.get(i).setVisiblePtsLib(visible);
	}
    }

    /**
     * ajout de point, le point est d'abord retire de la liste s'il y etait
     * deja
     *
     * @param point
     *            Point_Cad a ajouter à la liste
     */
    public void ajoutePoint(Pt_Graph point) {
	// Removing first keeps the point in the list only once and moves it to the end.
	m_lstPts.remove(point);
	m_lstPts.add(point);
	point.setStyles(m_lstStyles);
	// on ajoute le nouveau symbole avec le meme nom que le nouveau point
	m_lstStyles.getStyle(point.getCode(), point.getStylePointName());
	m_isModified = true;
    }

    /**
     * remove permet d'effacer l'object mis en parametre
     *
     * @param pt
     *            : point a supprimer
     */
    @Override
    public void remove(Obj_Graph pt) {
	// Only points from the main list have their style entry dropped. Points found in the KO list
	// are removed without touching the styles. The layer is marked modified in every case.
	if (m_lstPts.remove(pt)) {
	    m_lstStyles.supprimeStyle(((Pt_Graph) pt).getCode());
	} else if (!m_lstPtKO.remove(pt)) {
	    // absent de la liste des points et de la liste KO
	    mLog.trace(Log.WARNING, "remove",
		    Lang.getMsg("Impossible de supprimer le point topographique %% de la liste %%"),
		    new Object[] { pt.getLibelleInfo(), getLibelleInfo() });
	}
	m_isModified = true;
    }

    /** ajoute un point topo et remplace son style dans la liste des styles */
    @Override
    public void ajoutPointTopo(Pt_Graph pt) {
	m_lstPts.add(pt);
	m_lstStyles.supprimeStyle(pt.getCode());
	m_lstStyles.ajouteStyle(pt.getCode(), pt.getStyleSpe());
    }

    /**
     * Changer le style d'un point topo d'un calque<br>
     * remplace le parametre pt dans la liste de point
     * 
     * @param pt
     *            le point dont il faut changer le style
     * @param style
     *            nom du nouveau style a appliquer au point
     * @return le nouveau point cree si remplace, sinon null
     */
    public Pt_Graph changeStylePoint(Pt_Graph pt, String style) {
	// The order matters: remove drops the style stored under the old point's code, then
	// ajoutPointTopo stores the new point's style. Reversed, a new point with the same code would
	// lose its freshly added style. The new point ends up at the end of the list.
	Pt_Graph newPt = m_symbolesPt.changeStylePoint(pt, style);
	if (newPt != null) {
	    remove(pt);
	    ajoutPointTopo(newPt);
	    m_isModified = true;
	}
	return newPt;
    }

    /**
     * methode appelee par le menu calibration graphique classe la plus
     * simpliste qui a pour objectif de rassembler les points topos dans une
     * zone de recherche a partir d'un point pivot
     * 
     * @return un calque contenant la zone et ses reperes(points topos)
     */
    @Override
    public CarteImagette getCalqueCalibration(Carte carte) {

	// limites de points dans la zone de recherche pour calibrer la carte
	int SEUIL_MIN = 5;
	// la taille en pixel de la zone de recherche
	int dx = Proprietes.getProps().getPropertieDouble(Proprietes.PR_TAILLEFENCARTE1).intValue();
	int dy = dx;
	// le point pivot
	int x0 = carte.getWidth() / 2;
	int y0 = carte.getHeight() / 2;

	// The pivot is the top-left corner of the first zone, so it extends right and down from the
	// map centre. For example, a 1000x800 map with dx=300 gives (500,400,300,300).
	Rectangle zone = getZoneRecherche(x0, y0, dx, dy, carte.getWidth(), carte.getHeight());

	// points cardinaux autour du pivot pour definir la nouvelle zone si
	// recherche infructueuse
	int[] tx = { x0, x0 + dx, x0, x0 - dx };
	int[] ty = { y0 - dy, y0, y0 + dy, y0 };

	int nb = getNbPoints(zone);
	if (nb < SEUIL_MIN) {
	    Rectangle[] tr = new Rectangle[tx.length + 1];
	    int[] tnb = new int[tx.length + 1];
	    tr[0] = zone;
	    tnb[0] = nb;
	    for (int i = 0; i < tx.length; i++) {
		zone = getZoneRecherche(tx[i], ty[i], dx, dy, carte.getWidth(), carte.getHeight());
		tr[i + 1] = zone;
		tnb[i + 1] = getNbPoints(zone);
		// A neighbour is taken at once only with more than SEUIL_MIN points, so at least 6. The
		// first one in the order above wins.
		if (tnb[i + 1] > SEUIL_MIN) {
		    return carte.extraitCarteCalibree(zone);
		}
	    }
	    // Solution de derniere chance, on prend la zone qui contient le
	    // maximum de points trouves
	    int max = 0;
	    // The zone with the most points is kept, and on a tie the earlier one (the centre first)
	    // wins. If every count is zero, zone is still the last neighbour tried.
	    for (int i = 0; i < tnb.length; i++) {
		if (max < tnb[i]) {
		    max = tnb[i];
		    zone = tr[i];
		}
	    }
	    if (max < 1) {
		mLog.trace(Log.WARNING, "getCalqueCalibration", Lang.getMsg("Aucun point topo trouvé sur la zone de recherche pour la carte"));
		// Derniere chance : considerer que le premier point topo est sur
		// la carte
		if (m_lstPts.size() > 0) {
		    Point pt = m_lstPts.get(0).getPositionImg();
		    // Centres the zone on the first point's image position. With an empty list, the last
		    // neighbour zone is used.
		    zone = getZoneRecherche(pt.x - dx / 2, pt.y - dy / 2, dx, dy, carte.getWidth(), carte.getHeight());
		}
	    }
	}
	return carte.extraitCarteCalibree(zone);
    }

    @Override
    public CarteImagette getCalqueModifStyle(Carte carte) {
	return getCalqueCalibration(carte);
    }

    /**
     * interne permettant de calibrer la zone de recherche
     * 
     * @param x
     *            position en x
     * @param y
     *            position en y
     * @param dx
     *            largeur x de la zone
     * @param dy
     *            largeur y de la zone
     * @param width
     *            largeur de la carte
     * @param height
     *            hauteur de la carte
     * @return le rectangle de recherche
     */
    private Rectangle getZoneRecherche(int x, int y, int dx, int dy, int width, int height) {
	// Negative corners are clamped first. The far edge is then pulled back inside the map. For
	// example, width 1000, x=800, dx=300 gives x=700. A zone wider than the map shrinks to the
	// map: width 200, dx=300 gives x=0, dx=200.
	if (x < 0) {
	    x = 0;
	}
	if (y < 0) {
	    y = 0;
	}
	if ((x + dx) > width) {
	    if (dx < width) {
		x = width - dx;
	    } else {
		x = 0;
		dx = width;
	    }
	}
	if ((y + dy) > height) {
	    if (dy < height) {
		y = height - dy;
	    } else {
		y = 0;
		dy = height;
	    }
	}
	return new Rectangle(x, y, dx, dy);
    }

    /**
     * copyDataCalib : fait la copie des donnees necessaires a un autre objet du
     * meme type
     *
     * @param destination
     *            : objet de destination.
     */
    @Override
    public void copyDataCalib(Obj_Calque destination) {
	Obj_LstPtGraph dest = (Obj_LstPtGraph) destination;
	// Nothing is copied when the destination holds no point; only an error is logged.
	if (dest.m_lstPts.size() <= 0) {
	    mLog.trace(Log.ERROR, "copyDataCalib", Lang.getMsg("Aucun point topo retourné dans la liste après configuration"));
	    return;
	}
	dest.m_lstPts.clear();
	for (int i = 0; i < m_lstPts.size(); i++) {
	    Pt_Graph pt = m_lstPts.get(i).clone();
	    dest.m_lstPts.add(pt);
	}
	mLog.trace(Log.DEBUG, "copyDataCalib", "copie de " + m_lstPts.size() + " points dans la liste destination");
	dest.m_lstStyles = m_lstStyles.clone();
	// The destination shares this symbol object, whereas copyTo builds a new one on the cloned
	// styles.
	dest.m_symbolesPt = m_symbolesPt;
    }

    /** Clone l'objet */
    @Override
    public Obj_LstPtGraph clone() {
	Obj_LstPtGraph obj = null;
	try {
	    // Needs a public no-argument constructor in the concrete subclass. On failure the error is
	    // logged and null is returned.
	    obj = (Obj_LstPtGraph) getClass().newInstance();
	    copyTo(obj);
	} catch (InstantiationException | IllegalAccessException e) {
	    mLog.trace(Log.ERROR, e, "clone", Lang.getMsg("Erreur d'instantiation de la classe") + ' ' + getClass().toString());
	}
	return obj;
    }

    /**
     * Recopie les données de l'objet actuel dans l'objet 'dest'.
     *
     * @param dest
     *            objet de destination
     */
    @Override
    public void copyTo(Obj_Calque dest) {
	super.copyTo(dest);
	mLog.trace(Log.DEBUG, "copyTo", "copie des datas des points topos (" + m_lstPts.size() + " points)");
	// The styles are cloned before the destination's symbol list is built on that clone.
	dest.m_lstStyles = this.m_lstStyles.clone();
	if (Obj_LstPtGraph.class.isAssignableFrom(dest.getClass())) {
	    Obj_LstPtGraph destObj = (Obj_LstPtGraph) dest;
	    destObj.m_symbolesPt = new LstSymbolePoint(dest.m_lstStyles);
	    if (m_rectImage != null) {
		destObj.m_rectImage = new Rectangle(m_rectImage);
	    } else {
		destObj.m_rectImage = null;
	    }
	    // Clones are appended to whatever the destination lists already hold; they are not cleared
	    // first.
	    for (int i = 0; i < m_lstPts.size(); i++) {
		destObj.m_lstPts.add(m_lstPts.get(i).clone());
	    }
	    for (int i = 0; i < m_lstPtKO.size(); i++) {
		destObj.m_lstPtKO.add(m_lstPtKO.get(i).clone());
	    }
	} else {
	    mLog.trace(Log.ERROR, "copyTo", Lang.getMsg("Erreur de copie : objet %% du mauvais type pour etre recopié dans %%"),
		    new Object[] { toString(), dest.toString() });
	}
    }

    /**
     * Permet d'acceder à la boite de dialogue de style.
     *
     * @return la boite de dialogue
     */
    @Override
    public Obj_FenModifCalque getIhmModifCalque() {
	String nom = "nouveau";
	if (m_nomFich != null) {
	    nom = Tools.getNomFichierSansSuffix(m_nomFich);
	}
	return new FenConfigListePts(Lang.getMsg("Style pour les points du calque") + ' ' + nom);
    }

    @Override
    public Obj_FenModifCalque getIhmModifStyleCalque() {
	return getIhmModifCalque();
    }

    /**
     * Renvoie la liste des styles actifs sur les points du calque
     * 
     * @return liste des strings (noms des styles)
     */
    @Override
    public Enumeration<String> getListStylesActifs() {
	// The Hashtable keeps each style name once. The order of the enumeration is not specified.
	Hashtable<String, String> tab = new Hashtable<>();
	for (int i = 0; i < m_lstPts.size(); i++) {
	    String val = m_lstPts.get(i).getStylePointName();
	    tab.put(val, val);
	}
	return tab.keys();
    }

    /**
     * getZone : pas de zone definie pour une liste de points.
     *
     * @return null
     */
    public Rectangle getZone() {
	return null;
    }

    /**
     * dessine les points contenus dans la fenetre
     *
     * @param zone
     *            zone image
     */
    @Override
    public boolean dessineObj(Rectangle zone) {
	// An empty layer reports false, whereas a hidden layer in ajouteDessinCarte reports true.
	if (m_lstPts.size() == 0) {
	    mLog.trace(Log.DEBUG, "dessineObj", "aucun point topo dans la liste");
	    return false;
	}
	boolean status = true;
	if (m_lstPts.size() < (2 * SEUIL_NB_PT_PROC)) {
	    for (int i = 0; i < m_lstPts.size(); i++) {
		status = m_lstPts.get(i).dessineObj(zone) && status;
	    }
	} else {
	    int ind = SEUIL_NB_PT_PROC;
	    int last = 0;
	    while (ind < m_lstPts.size()) {
		MultiProc.ajouteCalcul(new DessinPoints(last, ind, zone));
		last = ind;
		ind += SEUIL_NB_PT_PROC;
	    }
	    MultiProc.ajouteCalcul(new DessinPoints(last, m_lstPts.size(), zone));
	    // Blocks until every queued drawing task has finished; the returned status replaces the
	    // sequential one.
	    status = MultiProc.attendreFinCalculs();
	}
	setZoneDessin(null);
	return status;
    }

    /**
     * Ajoute les points contenus dans la zone à la carte.
     *
     * @param g
     *            contexte graphique de la carte
     * @param zone
     *            zone image
     */
    @Override
    public boolean ajouteDessinCarte(Graphics g, Rectangle zone) {
	if (m_lstPts.size() == 0) {
	    mLog.trace(Log.DEBUG, "ajouteDessinCarte", "aucun point topo dans la liste");
	    return false;
	}
	// A hidden layer is not a failure and draws nothing.
	if (!isVisible()) {
	    mLog.trace(Log.DEBUG, "ajouteDessinCarte", "objet " + m_nomFich + " masqué ");
	    return true;
	}
	boolean status = true;
	// The parallel path is taken only without a zone and with at least 800 points. With a zone,
	// drawing always runs sequentially. Each task draws through its own copy of the Graphics.
	if ((zone == null) && (m_lstPts.size() >= (2 * SEUIL_NB_PT_PROC))) {
	    int ind = SEUIL_NB_PT_PROC;
	    int last = 0;
	    while (ind < m_lstPts.size()) {
		MultiProc.ajouteCalcul(new AjoutePoints(last, ind, g, zone));
		last = ind;
		ind += SEUIL_NB_PT_PROC;
	    }
	    MultiProc.ajouteCalcul(new AjoutePoints(last, m_lstPts.size(), g, zone));
	    status = MultiProc.attendreFinCalculs();
	} else {
	    for (int i = 0; i < m_lstPts.size(); i++) {
		status = m_lstPts.get(i).ajouteDessinCarte(g, zone) && status;
	    }
	}
	return status;
    }

    /**
     * La methode test a pour fonction de tester la classe
     * @param mesStyles 
     *
     * @return true
     */
    public static boolean test(LstStyles mesStyles) {
	boolean status = true;
	Log mLog = new Log("Obj_LstPtGraph");

	if (status) {
	    mLog.trace(Log.INFO, "test()", "Test du module Obj_LstPtGraph OK");
	} else {
	    mLog.trace(Log.ERROR, "test()", "Test du module Obj_LstPtGraph En erreur");
	}
	return status;
    }

    /** classe de calcul dessin de la liste des points */
    private class DessinPoints implements CalculElementaire {

	/**
	 * Each task handles the half-open range [m_deb, m_fin) by index in the outer m_lstPts, so the
	 * list must keep its size and order until the tasks finish.
	 */
	int m_deb, m_fin;
	Rectangle m_zone;

	public DessinPoints(int debut, int fin, Rectangle zone) {
	    m_deb = debut;
	    m_fin = fin;
	    m_zone = zone;
	}

	@Override
	public boolean Run() {
	    String nom = Tools.getNomFichierSeul(m_nomFich);
	    boolean status = true;
	    mLog.trace(Log.DEBUG, "Run", "Tache de dessin des points topo du fichier " + nom + " de l'indice " + m_deb + " à "
		    + m_fin);
	    for (int i = m_deb; i < m_fin; i++) {
		status = m_lstPts.get(i).dessineObj(m_zone) && status;
	    }
	    mLog.trace(Log.DEBUG, "Run", "Fin de la Tache de dessin des points topo du fichier " + nom + " de l'indice " + m_deb + " à "
		    + m_fin);
	    return status;
	}

	@Override
	public String toString() {
	    return "calque " + Tools.getNomFichierSeul(m_nomFich) + " indice " + m_deb + " à " + m_fin;
	}
    }

    /** classe de calcul dessin de la liste des points */
    private class AjoutePoints implements CalculElementaire {

	int m_deb, m_fin;
	Graphics m_g;
	Rectangle m_zone;

	public AjoutePoints(int debut, int fin, Graphics g, Rectangle zone) {
	    m_deb = debut;
	    m_fin = fin;
	    m_g = g.create();
	    m_zone = zone;
	}

	@Override
	public boolean Run() {
	    String nom = Tools.getNomFichierSeul(m_nomFich);
	    boolean status = true;
	    mLog.trace(Log.DEBUG, "Run", "Tache de dessin des points topo du fichier " + nom + " de l'indice " + m_deb + " à "
		    + m_fin);
	    for (int i = m_deb; i < m_fin; i++) {
		status = m_lstPts.get(i).ajouteDessinCarte(m_g, m_zone) && status;
	    }
	    m_g.dispose();
	    mLog.trace(Log.DEBUG, "Run", "Fin de la Tache de dessin des points topo du fichier " + nom + " de l'indice " + m_deb + " à "
		    + m_fin);
	    return status;
	}

	@Override
	public String toString() {
	    return "calque " + Tools.getNomFichierSeul(m_nomFich) + " indice " + m_deb + " à " + m_fin;
	}
    }

    /** classe de calcul de projection de la liste des points */
    private class ProjetePoints implements CalculElementaire {

	int m_deb, m_fin;
	Matrice m_mat;

	public ProjetePoints(int debut, int fin, Matrice mat) {
	    m_deb = debut;
	    m_fin = fin;
	    m_mat = mat;
	}

	@Override
	public boolean Run() {
	    String nom = Tools.getNomFichierSeul(m_nomFich);
	    boolean status = true;
	    mLog.trace(Log.DEBUG, "Run", "Tache de calibration des points topo du fichier " + nom + " de l'indice " + m_deb + " à "
		    + m_fin);
	    for (int i = m_deb; i < m_fin; i++) {
		status = m_lstPts.get(i).projetePoint(m_mat) && status;
	    }
	    mLog.trace(Log.DEBUG, "Run", "Fin de la Tache de calibration des points topo du fichier " + nom + " de l'indice " + m_deb
		    + " à " + m_fin);
	    return status;
	}

	@Override
	public String toString() {
	    return "calque " + Tools.getNomFichierSeul(m_nomFich) + " indice " + m_deb + " à " + m_fin;
	}
    }

}
