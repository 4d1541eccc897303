package fr.ixrotor.karto.carte;

import fr.ixrotor.karto.calques.CalquePlan;
import fr.ixrotor.karto.calques.LstObjCalque;
import fr.ixrotor.karto.calques.LstPtTAB;
import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.calques.Obj_LstPtGraph;
import fr.ixrotor.karto.dessin.Obj_Graph;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.ihm.Obj_FenModifCalque;
import fr.ixrotor.karto.ihm.Obj_NotifUserTools;
import fr.ixrotor.karto.ihm.popup.FenCalibPoint;
import fr.ixrotor.karto.ihm.popup.FenConfigStyle;
import fr.ixrotor.karto.ihm.popup.FenConfigStyleImage;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A map is a background image plus a carroyage and the layers in m_lstObjets. Most queries here
 * loop over the layers and merge their results.
 */
public class Carte extends CarteBase {

	//les traces
	private Log mLog = new Log("Carte");

	//classe de tri des points topo pour le placement des libelles
	protected TriLibPoints m_triLibelle;

		/////////////////////////////////////////////////////////
		// les methodes publiques d'acces
		/////////////////////////////////////////////////////////

	public Carte(String nom, Obj_NotifUserTools notifTools) {
		//cree une carte vide
		m_nomCarte = nom;
		m_notifRun = notifTools;
	}

	public String getNomCarte() {
		//public
		return this.m_nomCarte;
	}

	public boolean isNomFichierDefini() {
		if (m_nomFichier != null) return true;
		return false;
	}

	public boolean exportImageRendu(String nomFich, Rectangle zone) {
		//enregistre une image representant le rendu de la carte
		//public
		mLog.trace(Log.DEBUG,"exportImageRendu","Export resultat final de la carte");
		// Drawing happens on a clone, so m_fondCarte keeps no trace of the exported points.
		Timage tmp = m_fondCarte.clone();
		ajouteDessinCarte(tmp.getGraphics(), zone); //dessine sur le fond topo
		if (!tmp.enregistreFichierImage(nomFich, zone)) {
			mLog.trace(Log.WARNING,"exportImageRendu",Lang.getMsg("Erreur lors de l'enregistrement de la carte %% dans l'image %%"),new Object[] {m_nomCarte,nomFich});
			return false;
		}
		tmp = null;
		return true;
	}
	
	public boolean exportImageFondCarte(String nomFich, Rectangle zone) {
		//enregistre l'image topo en cours (sans les points...)
		//public
		mLog.trace(Log.DEBUG,"exportImageFondCarte","Enregistrement de l'image de fond topographique");
		// Only the source image is exported, without points, layers or grid.
		if (!m_fondCarte.exportImageSrc(null, nomFich, zone)) {
			mLog.trace(Log.WARNING,"exportImageFondCarte",Lang.getMsg("Erreur lors de l'enregistrement de la carte %% dans l'image %%"),new Object[] {m_nomCarte,nomFich});
			return false;
		}
		return true;
	}

	@Override
	public void selectObject() {
		//public override
		//	 fonction utilisee pour changer l'apparence de l'objet lorsqu'il est integre dans une sous fenetre d'affichage qui a le focus
		m_isSelected=true;
		//mise à jour de tous les sous-objets (calques et carroyage)
		for (int i=0; i<m_lstObjets.size();i++) {
			((Obj_Graph)(m_lstObjets.get(i))).selectObject();
		}
		// The selector is pre-selected over the full background rectangle.
		m_selector.preSelectObject(new Rectangle(0,0,m_fondCarte.getLargeur(),m_fondCarte.getHauteur()));
	}

	@Override
	public boolean preSelectObject(Rectangle rec) {
		//public override
		//	 fonction utilisee pour changer l'apparence de l'objet lorsqu'il est integre dans une sous fenetre d'affichage qui a le focus
		boolean trouve = false;
		//mise à jour de tous les sous-objets (calques et carroyage)
		for (int i=0; i<m_lstObjets.size();i++) {
			// The call comes before "|| trouve" on purpose: written the other way round,
			// short-circuit evaluation would skip preSelectObject on every sub-object after the
			// first match, leaving them with a stale pre-selection.
			trouve = ((Obj_Graph)(m_lstObjets.get(i))).preSelectObject(rec) || trouve;
		}
		m_selector.preSelectObject(rec);
		return trouve;
	}

	public boolean setSelectedObject(String codePt) {
		//public
		Obj_ImageGraph pt;
		boolean trouve = false;
		// The loop does not stop at the first hit: if several layers return an object for codePt,
		// the last one found ends up selected.
		for (int i=0; i<m_lstObjets.size();i++) {
			pt = ((Obj_Calque)(m_lstObjets.get(i))).searchObject(codePt);
			if (pt!=null) {
				setSelectedObject(pt);
				// setSelectedObject clears the pre-selection, which is what callers read back.
				pt.preSelectObject();
				trouve = true;
			}
		}
		mLog.trace(Log.DEBUG,"setSelectedObject","recherche du point "+codePt+" résultat="+trouve);
		return trouve;
	}

	@Override
	public boolean isSelected() {
		//public override
		//	 fonction utilisee pour savoir si l'objet et ses sous objets sont selectionnes : type popup, zoom et autres outils graphiques...
		if (m_isSelected==true) return true;
		//mise à jour de tous les sous-objets (calques et carroyage)
		for (int i=0; i<m_lstObjets.size();i++) {
			if (((Obj_Graph)(m_lstObjets.get(i))).isSelected()) return true;
		}
		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	// Récupération de listes diverses (de points ou libelles d'objets)
	///////////////////////////////////////////////////////////////////////////

	public ArrayList<Obj_ImageGraph> getListPoints(Rectangle rec) {
		//public
		ArrayList<Obj_ImageGraph> lst = new ArrayList<Obj_ImageGraph>(100); //contiendra les objets de type Obj_ImageGraph
		ArrayList<Obj_ImageGraph> lsttmp; //contiendra les points selectionnes pour un calque/carroyage
		// A null rectangle means the whole background image.
		if (rec==null) rec=new Rectangle(0,0,m_fondCarte.getLargeur(),m_fondCarte.getHauteur());
		//mise à jour de tous les sous-objets (calques et carroyage)
		for (int i=0; i<m_lstObjets.size();i++) {
			lsttmp = ((Obj_Calque)(m_lstObjets.get(i))).getListPoints(rec);
			if (lsttmp!=null) {
				for(int j=0; j<lsttmp.size(); j++) {
					lst.add(lsttmp.get(j));
				}
			}
		}
		return lst;
	}

	public ArrayList<Obj_ImageGraph> getListPointsKO() {
		//public
		ArrayList<Obj_ImageGraph> lst = new ArrayList<Obj_ImageGraph>(100); //contiendra les objets de type Obj_ImageGraph
		ArrayList<Obj_ImageGraph> lsttmp; //contiendra les points selectionnes pour un calque/carroyage
		//mise à jour de tous les sous-objets (calques et carroyage)
		for (int i=0; i<m_lstObjets.size();i++) {
			lsttmp = ((Obj_Calque)(m_lstObjets.get(i))).getListPointsKO();
			if (lsttmp!=null) {
				for(int j=0; j<lsttmp.size(); j++) {
					lst.add(lsttmp.get(j));
				}
			}
		}
		return lst;
	}
	
	public ArrayList<String> getListPointsDataErr() {
		//public
		ArrayList<String> lst = new ArrayList<String>(100); //contiendra les objets de type Obj_ImageGraph
		ArrayList<String> lsttmp; //contiendra les points selectionnes pour un calque/carroyage
		//mise à jour de tous les sous-objets (calques et carroyage)
		for (int i=0; i<m_lstObjets.size();i++) {
			lsttmp = ((Obj_Calque)(m_lstObjets.get(i))).getListPointsDataErr();
			if (lsttmp!=null) {
				for(int j=0; j<lsttmp.size(); j++) {
					lst.add(lsttmp.get(j));
				}
			}
		}
		mLog.trace(Log.DEBUG, "getListPointsDataErr", "Nombre de points avec erreur trouvé : "+lst.size());
		return lst;
	}
	
	public ArrayList<Obj_ImageGraph> getListPointsKO(String fichier) {	
		//public
		//renvoie la liste des points non associes lors d'une previsualisation
		String nom = Tools.getNomFichierSeul(fichier);

		//mise à jour de tous les sous-objets (calques et carroyage)
		for (int i=0; i<m_lstObjets.size();i++) {
			// Only Obj_Calque layers are considered. The first one whose getNomFichierSeul result
			// equals that of fichier is used, and null is returned when none matches.
			if (Obj_Calque.class.isAssignableFrom(m_lstObjets.get(i).getClass())) {
				Obj_Calque clq = (Obj_Calque)(m_lstObjets.get(i));
				if (nom.equals(Tools.getNomFichierSeul(clq.getNomFichier()))) {
					return ((Obj_Calque)(m_lstObjets.get(i))).getListPointsKO();
				}
			}
		}
		return null;
	}

	public ArrayList<Obj_ImageGraph> getListPointsExterieur(Rectangle rec) {
		//public
		ArrayList<Obj_ImageGraph> lst = new ArrayList<Obj_ImageGraph>(100); //contiendra les objets de type Obj_ImageGraph
		ArrayList<Obj_ImageGraph> lsttmp; //contiendra les points selectionnes pour un calque/carroyage
		if (rec==null) rec=new Rectangle(0,0,m_fondCarte.getLargeur(),m_fondCarte.getHauteur());
		//mise à jour de tous les sous-objets (calques et carroyage)
		for (int i=0; i<m_lstObjets.size();i++) {
			lsttmp = ((Obj_Calque)(m_lstObjets.get(i))).getListPointsExterieur(rec);
			if (lsttmp!=null) {
				for(int j=0; j<lsttmp.size(); j++) {
					lst.add(lsttmp.get(j));
				}
			}
		}
		return lst;
	}

	public ArrayList<String> getListPoints(Rectangle rec, boolean onCarte) {
		//public
		//renvoie un ArrayList des libelles des points presents sur la zone
		ArrayList<String> lst = new ArrayList<String>(100);
		ArrayList<Obj_ImageGraph> lsttmp;
		if (rec==null) rec=new Rectangle(0,0,m_fondCarte.getLargeur(),m_fondCarte.getHauteur());
		//mise à jour de tous les sous-objets (calques et carroyage)
		for (int i=0; i<m_lstObjets.size();i++) {
			lsttmp = ((Obj_Calque)(m_lstObjets.get(i))).getListPoints(rec);
			if (lsttmp!=null)
				for(int j=0; j<lsttmp.size(); j++) {
					lst.add(((Obj_ImageGraph)(lsttmp.get(j))).getLibelleInfo());
				}
		}
		return lst;
	}

	public ArrayList<Obj_Graph> getListPointsCalibration(Rectangle rec) {
		//retourne la liste des points de calibration presents dans la fenetre donnee
		return m_carroyage.getListPoints(rec);
	}

	/////////////////////////////////////////////
	// les fonctions pour l'affichage des libelles des points
	/////////////////////////////////////////////
	public boolean positLibellesSansSuperposition() {
		//public
		//	 lance le calcul d'arrangement des libelles, puis l'affichage du resultat
		//	 a appeler des que l'on veut une mise a jour des libelles suite à une modif manuelle
		m_triLibelle = null;
		mLog.trace(Log.DEBUG,"positLibellesSansSuperposition","début du tri des libelles de point");
		ArrayList<Pt_Graph> lstPts = new ArrayList<Pt_Graph>(300); //liste des "point_graph" tries par leur importance
		// Calibration points from the carroyage are kept on isLibelleActif alone. Layer points
		// below must also pass isInMap against the background rectangle.
		ArrayList<Pt_Graph> lstTmp = m_carroyage == null ? new ArrayList<Pt_Graph>() : m_carroyage.getListPointsGraph();
		for (int i=0; i<lstTmp.size(); i++) {
			if ((lstTmp.get(i)).isLibelleActif()) {
				lstPts.add(lstTmp.get(i));
			}
		}
		mLog.trace(Log.DEBUG,"positLibellesSansSuperposition","nombre de points au départ ="+lstTmp.size());
		Obj_Graph obj;
		for (int i=0; i<m_lstObjets.size();i++) {
			obj = m_lstObjets.get(i);
			mLog.trace(Log.DEBUG,"positLibellesSansSuperposition","test de la classe "+obj.getClass().toString());
			if (Obj_LstPtGraph.class.isAssignableFrom(obj.getClass())) {
				mLog.trace(Log.DEBUG,"positLibellesSansSuperposition","la classe "+obj.getClass().toString()+" est bien une liste de points");
				lstTmp = ((Obj_LstPtGraph)obj).getListPointsGraph();
				for (int j=0; j<lstTmp.size(); j++) {
					Pt_Graph pt = lstTmp.get(j);
					if (pt.isLibelleActif() && pt.isInMap(m_fondCarte.getRectangle()))
						lstPts.add(pt);
				}
			}
		}
		mLog.trace(Log.DEBUG,"positLibellesSansSuperposition","nombre de points="+lstPts.size());
		//lanceclasse de calcul et attend son execution
		m_triLibelle = new TriLibPoints(lstPts,m_fondCarte);
		mLog.trace(Log.DEBUG,"positLibellesSansSuperposition","DEBUT des calculs");
		boolean status = m_triLibelle.positionneLibelles();
		dessineObj(null); //dessine tous les points topo avec le bon positionnement du libelle
		mLog.trace(Log.DEBUG,"positLibellesSansSuperposition","FIN des calculs");
		m_triLibelle = null;
		return status;
	}

	public int getEtatAvancementTriLib() {
		//public
		// appele régulièrement pour rapporter l'avancement des calcul de tri des libelles
		if (m_triLibelle == null) {
			// -1 is the "no sort running" value, returned both before a sort starts and after it
			// finishes.
			mLog.trace(Log.WARNING,"getEtatAvancementTriLib",Lang.getMsg("Tri des libellés non commencé, ou déjà terminé"));
			return -1;
		}
		return m_triLibelle.getEtatAvancement();
	}

	//////////////////////////////////////////////////
	// Fonctions pour la calibration de la carte
	//////////////////////////////////////////////////

	public Integer getEchelle() {
		if (m_isCalibrated == false) {
			return null;
		}
		// The scale is the pixel size times PR_DPIECRAN times PR_COEFFCMCALIB, divided by
		// PR_COEFFPOUCE, then truncated by the int cast. With a pixel size of 2.0 and property
		// values 96, 100 and 2.54, this gives 2*96*100/2.54 = 7559.05, so 7559 is returned.
		return new Integer((int)((double)getTaillePixel().doubleValue()
		*Proprietes.getProps().getPropertieDouble(Proprietes.PR_DPIECRAN).doubleValue()
		*Proprietes.getProps().getPropertieDouble(Proprietes.PR_COEFFCMCALIB).doubleValue()
		/Proprietes.getProps().getPropertieDouble(Proprietes.PR_COEFFPOUCE).doubleValue()) );
	}

	/**
	 * Pixel size is the terrain length of the image diagonal divided by its pixel length. For a
	 * 1000x750 image whose corners are 2000 by 1500 terrain units apart, this gives 2500/1250 =
	 * 2.0. Everything is double arithmetic, so a 0x0 image yields NaN rather than an exception.
	 */
	public Double getTaillePixel() {
		if (m_isCalibrated == false) return null;
		Matrice pt1=getPositionTerrain(0,0);
		Matrice pt2=getPositionTerrain(getWidth(),getHeight());
		double l = pt1.getX()-pt2.getX();
		double h = pt1.getY()-pt2.getY();
		double dist = Math.sqrt(l*l+h*h);
		l = (double)(getWidth());
		h = (double)(getHeight());
		double d2 = Math.sqrt(l*l+h*h);
		return new Double(dist/d2);
	}

	public Double getLargeurCarte() {
		if (m_isCalibrated == false) return null;
		Matrice pt1 = getPositionTerrain(0,0);
		Matrice pt2 = getPositionTerrain(getWidth(),getHeight());
		// Math.abs makes the width independent of the terrain axis direction; the result is
		// autoboxed to Double.
		return Math.abs(pt1.getX()-pt2.getX());
	}

	public Double getHauteurCarte() {
		if (m_isCalibrated == false) return null;
		Matrice pt1 = getPositionTerrain(0,0);
		Matrice pt2 = getPositionTerrain(getWidth(),getHeight());
		return Math.abs(pt1.getY()-pt2.getY());
	}

	/////////////////////////////////////////////
	// les fonctions pour la gestion des calques
	/////////////////////////////////////////////

	public void supprimerCalque(int i) {
		//public
		//	 supprime le calque à la position précisée dans la liste m_lstObjets
		if ((i<0) || (i>=m_lstObjets.size())) {
			mLog.trace(Log.ERROR,"supprimerCalque",Lang.getMsg("Demande de supprimer le calque %% mais il n'y a que %% calques sur la carte"),new Object[] {Integer.valueOf(i),Integer.valueOf(m_lstObjets.size())});
			return;
		}
		mLog.trace(Log.DEBUG,"supprimerCalque","Suppression du calque "+i);
		// The selection is cleared before the layer leaves the list. The overload taking the
		// Obj_Calque does not clear it.
		unSelectObject();
		m_lstObjets.remove(i);
		m_isModified = true;
	}
	
	public void supprimerCalque(Obj_Calque obj) {
		//public
		//	 supprime le calque passe en parametre de la liste m_lstObjets
		if (!m_lstObjets.remove(obj)) {
			mLog.trace(Log.ERROR,"supprimerCalque",Lang.getMsg("Demande de supprimer le calque %% mais il est introuvable sur la carte"),new Object[] {obj.toString()});
			return;
		}
		mLog.trace(Log.DEBUG,"supprimerCalque","Suppression du calque "+obj.toString());
		m_isModified = true;
	}

	public boolean ajouterCalque(String nomFich) {
		//public
		String dossierRacine = null;
		// dossierRacine stays null while the map has no save file name, and is passed as such to
		// litObjet.
		if (m_nomFichier!=null) dossierRacine = Tools.getNomDuDossier(m_nomFichier);
		mLog.trace(Log.DEBUG,"ajouterCalque","recherche type calque "+nomFich);
		Obj_Calque obj = LstObjCalque.getObjet(nomFich);
		if (obj == null) {
			mLog.trace(Log.ERROR,"ajouterCalque",Lang.getMsg("Format de calque non supporté (%%)"),new Object[] {nomFich});
			return false;
		}
		// The order is fixed: styles first, then reading, then adding to the list, then image size
		// and projection. The layer joins m_lstObjets only if litObjet succeeded.
		obj.setStyles(m_lstStyles);
		mLog.trace(Log.DEBUG,"ajouterCalque","lecture du calque "+nomFich);
		boolean status = obj.litObjet(nomFich, dossierRacine);
		mLog.trace(Log.DEBUG,"ajouterCalque","fin de la lecture du calque "+nomFich);
		if (status) {
			m_lstObjets.add(obj);
			mLog.trace(Log.DEBUG,"ajouterCalque","ajout à la liste des calques");
			obj.setTailleImage(m_fondCarte.getRectangle());
			// From here on the layer is already in the list, so a failed projection or wait still
			// leaves it on the map; only the returned status reports the failure.
			status = obj.projetePoint(m_matrice) && status;
			// The wait lets the caller see the MultiProc computations finished before it uses the
			// projected points.
			status = MultiProc.attendreFinCalculs() && status;
			m_isModified = true;
			mLog.trace(Log.DEBUG,"ajouterCalque","Lecture du fichier "+nomFich+" OK ");
		} else {
			mLog.trace(Log.ERROR,"ajouterCalque",Lang.getMsg("Erreur de lecture du fichier %% sur la carte %%"),new Object[] {nomFich,m_nomFichier});
		}
		return status;
	}

	public boolean modifierCalque(Obj_Calque obj) {
		//public
		//	 modifie le calque passe en parametre
		//	 les parametres modifiables dependent du calque
		//	 un panneau de parametres est propose de configuration des parametres (FenModifCalque et ses derivees)
		//	 et le calque n'est modifie que si la saisie est OK
		boolean status = false;
		mLog.trace(Log.DEBUG,"modifierCalque","tentative de modification d'un calque");
		Obj_FenModifCalque fen = obj.getIhmModifCalque();
		if (fen==null) {
			Tools.afficheInformationMessage(2,Lang.getMsg("Il n'existe aucune interface pour modifier ce calque"));
			return false;
		}
		mLog.trace(Log.DEBUG,"modifierCalque","Modif du calque "+obj.getLibelleInfo());
		CarteImagette carte2 = obj.getCalqueCalibration(this);
		// The dialog edits a clone. The original layer receives data only through copyDataCalib
		// when the entry is validated, so cancelling leaves obj untouched and returns false.
		Obj_Calque obj2 = obj.clone();
		if (!fen.init((Obj_Calque)obj2, carte2)) {
			Tools.afficheInformationMessage(2,Lang.getMsg("Erreur d'initialisation de l'interface : abandon de la modification du calque"));
			fen.dispose();
			return false;
		}
		if (fen.isSaisieOK()) {
			mLog.trace(Log.DEBUG,"modifierCalque","Modif du calque OK, transfere des données ");
			//copie de reference des changements dans l'objet source
			fen.getCalque().copyDataCalib(obj);
			status = obj.projetePoint(m_matrice);
			MultiProc.attendreFinCalculs();
		} else {
			mLog.trace(Log.DEBUG,"modifierCalque","Abandon de la modification du calque");
		}
		fen.dispose();
		return status;
	}

	public boolean modifierStyleCalque(Obj_Calque obj) {
		//public
		//	 modifie les styles du calque passe en parametre
		//	 les parametres modifiables dependent du calque
		//	 un panneau de parametres est propose de configuration des parametres (FenModifCalque et ses derivees)
		//	 et le calque n'est modifie que si la saisie est OK

		if (obj != null && Obj_LstPtGraph.class.isAssignableFrom(obj.getClass())) {
			return modifierCalque(obj);
		}
		boolean status = false;
		String lib="Style générique";
		// With obj null, the generic "IMAGE" style is edited through FenConfigStyleImage, and the
		// change applies to all image layers.
		Style monStyle=(Style)m_lstStylesStd.getStyle("IMAGE");
		Obj_FenModifCalque fen;
		if (obj!=null){
			lib = obj.getLibelleInfo();
			monStyle = obj.getStyle();
			fen = obj.getIhmModifStyleCalque();
		} else {
			fen = new FenConfigStyleImage(Lang.getMsg("Modification de style pour les calques Plan"));
		}
		// Editing works on monStyle2. Only on validation is the result copied into monStyle with
		// copyTo, so every holder of the original style object sees the change.
		Style monStyle2 = monStyle.clone();
		mLog.trace(Log.DEBUG,"modifierStyleCalque","modif du style du calque "+lib);
		status = false;

		mLog.trace(Log.DEBUG,"modifierStyleCalque","tentative de modification de style d'un calque");
		if (fen==null) {
			Tools.afficheInformationMessage(2,Lang.getMsg("Il n'existe aucune interface pour modifier le style de ce calque"));
			return false;
		}
		if (obj == null) {
			mLog.trace(Log.DEBUG,"modifierStyleCalque","Modif du style pour tous les calques d'image");
			fen.setStyle(monStyle2);
			if (!fen.init(null, null)) {
				Tools.afficheInformationMessage(2,Lang.getMsg("Erreur d'initialisation de l'interface : abandon de la modification du calque"));
				fen.dispose();
				return false;
			}
		} else {
			mLog.trace(Log.DEBUG,"modifierStyleCalque","Modif du calque "+obj.getLibelleInfo()+" opération de clone");
			//on travaille sur une version clone de la carte pour ne pas modifier l'original
			CarteImagette carte = obj.getCalqueModifStyle(this);
			// The preview map gets its own clone of the standard list and a new specific list
			// built on it. Styles touched in the preview therefore never reach this map's lists.
			carte.m_lstStylesStd = carte.m_lstStylesStd.clone();
			carte.m_lstStyles = new LstStylesSpe(carte.m_lstStylesStd);
			carte.m_lstStyles.ajouteStyle(monStyle2.getName(),monStyle2);
			fen.setStyle(monStyle2);
			Obj_Calque obj2 = obj.clone();
			carte.m_lstObjets.add(obj2);
			//on associe la liste des styles à la classe clone du calque 
			obj2.setStyles(carte.m_lstStyles);
			if (!fen.init(obj2, carte)) {
				Tools.afficheInformationMessage(2,Lang.getMsg("Erreur d'initialisation de l'interface : abandon de la modification du calque"));
				fen.dispose();
				return false;
			}
		}
		if (fen.isSaisieOK()) {
			mLog.trace(Log.DEBUG,"modifierStyleCalque","Modif du style du calque OK, transfere des données ");
			status = true;
			//copie du style interm dans l'objet source
			fen.getStyle().copyTo(monStyle);
			// zone stays null in the generic case, so dessineObj(null) redraws the whole map.
			Rectangle zone=null;
			if (obj!=null) {
				zone = obj.getZoneDessin();
				obj.dessineObj(null);
			} else {
				//on a modifie le style generique application aux images séparées
				dessineObj(zone);
			}
			m_isModified = true;
		} else {
			mLog.trace(Log.DEBUG,"modifierStyleCalque","Abandon de la modification du calque");
		}
		fen.dispose();
		return status;
	}

	/////////////////////////////////////////
	// Suppression de points topo
	/////////////////////////////////////////
	public boolean removePtTopoSelectionne() {
		//supprime le point topo selectionne
		if (m_currentSelection==null) {
			mLog.trace(Log.WARNING,"removePtTopoSelectionne",Lang.getMsg("Aucun point topo actuellement sélectionné"));
			return false;
		}
		// Only a Pt_Graph selection can be deleted. The first layer claiming it with isMember does
		// the deletion, and the selection is cleared whatever supprimePoint returns.
		if (Pt_Graph.class.isAssignableFrom(m_currentSelection.getClass())) {
			//l'objet est un point topo
			//recherche la liste de points a laquelle il appartient, et applique la fonction delete de cette liste
			Pt_Graph pt = (Pt_Graph)m_currentSelection;
			for (int i=0; i<m_lstObjets.size();i++) {
				if (((Obj_Graph)(m_lstObjets.get(i))).isMember(pt)) {
					// The cast assumes any layer for which isMember is true is an Obj_LstPtGraph.
					Obj_LstPtGraph liste = (Obj_LstPtGraph)(m_lstObjets.get(i));
					boolean result = liste.supprimePoint(pt);
					m_selector.unSelectObject();
					m_currentSelection = null;
					return result;
				}
			}
		} else {
			mLog.trace(Log.WARNING,"removePtTopoSelectionne",Lang.getMsg("La donnée sélectionnée n'est pas un point topo"));
			return false;
		}
		// Reached when no layer claims the selected point; the selection is then kept.
		return false;
	}
	
	////////////////////////////////////////////////////////////
	//Pour la modification des calques de carte
	////////////////////////////////////////////////////////////

	public void setVisiblePointsCalibration(boolean visible) {
		if (m_carroyage != null) m_carroyage.setVisiblePoints(visible);
	}

	public void setVisibleFondCarte(boolean visible) {
		m_afficheFond = visible;
	}

	public void setVisibleCarroyPrincipal(boolean visible) {
		if (m_carroyage != null) m_carroyage.setVisibleCarroyPrincipa(visible);
	}

	public void setVisibleCarroySecondaire(boolean visible) {
		if (m_carroyage != null) m_carroyage.setVisibleCarroySecondaire(visible);
	}

	public void setVisibleCarroyBordure(boolean visible) {
		if (m_carroyage != null) m_carroyage.setVisibleCarroyBordure(visible);
	}

	public void setVisibleCarroyCentre(boolean visible) {
		if (m_carroyage != null) m_carroyage.setVisibleCarroyCentre(visible);
	}

	public boolean isVisibleCarroyBordure() {
		return m_carroyage != null && m_carroyage.isVisibleCarroyBordure();
	}

	public boolean isVisibleCarroyCentre() {
		return m_carroyage != null && m_carroyage.isVisibleCarroyCentre();
	}

	public boolean isVisibleCarroyPrincipal() {
		return m_carroyage != null && m_carroyage.isVisibleCarroyPrincipal();
	}

	public boolean isVisibleCarroySecondaire() {
		return m_carroyage != null && m_carroyage.isVisibleCarroySecondaire();
	}

	@Override
	public void setVisiblePtsLib(boolean visible) {
	//	affiche ou masque tous les libelles des points topo (non calib) s'ils sont definis selon le style
		for (int i=0; i<m_lstObjets.size();i++)
			((Obj_Graph)(m_lstObjets.get(i))).setVisiblePtsLib(visible);
		// le libellé est dessiné dans l'image de chaque point (s'il y a une carte)
		if (m_fondCarte != null) dessineObj(null);
	}

	public void setVisibleCalque(String nomCalque, boolean visible) {
		//affiche ou masque un calque selon son nom
		mLog.trace(Log.DEBUG,"setVisibleCalque","recherche du calque "+nomCalque);
		// Matching is a case-insensitive substring test and stops at the first match. For example,
		// "route" also matches a layer labelled "Routes principales" if that layer comes first.
		nomCalque = nomCalque.toLowerCase();
		for(int i=0; i<m_lstObjets.size(); i++) {
			mLog.trace(Log.DEBUG,"setVisibleCalque","test du calque "+m_lstObjets.get(i).getLibelleInfo());
			if (((Obj_Graph)(m_lstObjets.get(i))).getLibelleInfo().toLowerCase().indexOf(nomCalque) >= 0) {
				((Obj_Graph)(m_lstObjets.get(i))).setVisible(visible);
				return;
			}
		}
		mLog.trace(Log.WARNING,"setVisibleCalque",Lang.getMsg("Le calque %% n'a pas été trouvé dans la liste des calques actifs"),new Object[] {nomCalque});
	}

	////////////////////////////////////////////////////////////
	//Pour la gestion du carroyage et des points de calibration de la carte
	////////////////////////////////////////////////////////////

	public void ajoutPointCalibration(double ximg, double yimg, double xTer, double yTer) {
		//public
		//ajoute un point de calibration en coordonnées ximg,yimg dans l'image et xTer,yTer terrain (donnees brutes)
		mLog.trace(Log.DEBUG,"ajoutPointCalibration","Point de calib coord x="+ximg+" y="+yimg+" X="+xTer+" Y="+yTer);
		m_carroyage.ajoutPointCalibration(ximg, yimg, xTer, yTer);
	}

	////////////////////////////////////////////////////////////
	//Pour la creation d'un nouveau calque vide
	////////////////////////////////////////////////////////////

	public void creerNouveauCalquePoint(String fichier) {
		//public
		//cree un nouveau calque de points vide associe au fichier donne
		LstPtTAB lst = new LstPtTAB();
		lst.setStyles(m_lstStyles);
		lst.setNewFileName(fichier);
		lst.dessineObj(null);
		lst.setTailleImage(m_fondCarte.getRectangle());
		m_lstObjets.add(lst);
		m_isModified = true;
	}
	
	////////////////////////////////////////////////////////////
	//Pour la creation d'un nouveau point de calibration dans la carte
	////////////////////////////////////////////////////////////
	public boolean ajouterNouveauPtCalibSurCarte(Point posit) {
		//public
		//	 propose la fenetre popup attendant la creation d'un nouveau point de calibration sur la carte sur le point designe par position
		boolean modifie = false;
		//configuration generique du point de calib
		Pt_Calib pt = new Pt_Calib();
		pt.setStyles(m_lstStyles);
		pt.setCode("New");
		//calcul la position de la zone à afficher dans la fenetre de modification du point de calib
		int taille = ((Integer)(Proprietes.getProps().getPropertieInt(Proprietes.PR_TAILLEFEN))).intValue();
		// The zone is centred on the clicked point and may start at negative coordinates near the
		// image border. With taille=200 and a click at (500,300), the zone is (400,200,200,200).
		Rectangle zone = new Rectangle(posit.x-taille/2,posit.y-taille/2,taille,taille);
		//si la carte est calibree on presente les coordonnees approximatives du point
		if (isCalibrated()) {
			Matrice matPt = getPositionTerrain(posit.x,posit.y);
			//arrondit les coordonnees à 3 decimales (precision suffisante pour un point approx)
			double x = Double.parseDouble(Tools.tronc3Decim(matPt.getX()));
			double y = Double.parseDouble(Tools.tronc3Decim(matPt.getY()));
			pt.setPositionPoint(x, y, 0.0);
		}
		//positionne le point relativement à la zone extraite
		pt.setXYImg(posit.x-zone.x, posit.y-zone.y);
		CarteImagette maCarte = extraitCarteCalibree(zone);
		// The preview shows only the background and the new point, with no layers.
		maCarte.m_lstObjets = new ArrayList<Obj_Calque>();
		maCarte.ajouterPtSurCarte(pt,false);
		FenCalibPoint fen = new FenCalibPoint(Lang.getMsg("Ajout d'un point de calibration"),pt,null,null,maCarte);
		Pt_Graph pt2 = null;
		if (fen.isSaisieOK()) {
			pt2 = fen.getPoint();
			mLog.trace(Log.DEBUG,"modifierPointTopo","récupération des valeurs saisies du point "+pt2.getCode()+" Style="+pt2.getNomSymbole()+" coord="+pt2.getXTerrain()+","+pt2.getYTerrain());
			// A carroyage is created on the first calibration point if the map had none.
			if (m_carroyage==null) {
				m_carroyage = new Carroyage(m_lstStyles);
			}
			m_carroyage.ajoutPointCalibration(pt2.getXImg()+zone.x,pt2.getYImg()+zone.y, pt2.getXTerrain(), pt2.getYTerrain());
			modifie = true;
			m_isModified = true;
			// Recalibration runs only once the carroyage reports enough points. Until then points
			// are stored but the projection is unchanged.
			if (m_carroyage.isReadyToCalibrate()) {
				//on recalibre la carte
				calibrationCarte();
			}
		}
		fen.dispose();
		return modifie;
	}

	////////////////////////////////////////////////////////////
	//Pour la creation d'un nouveau calque plan dans la carte
	////////////////////////////////////////////////////////////
	public boolean ajouterNouveauCalquePlan(String nomFich) {
		//public
		//on verifie qu'au moins un point topo ait ete selectionne
		if (getSelectedPoint()==null) {
			Tools.afficheInformationMessage(2,Lang.getMsg("Sélectionnez le point topographique associé à calque de plan, puis relancez la commande"));
			return false;
		}
		//si le calque est reconnu alors il est calibre
		CalquePlan plan = new CalquePlan();
		// The plan is added to the map only if calibrerNouveauPlan succeeds; otherwise nothing is
		// changed.
		if (plan.calibrerNouveauPlan(nomFich, this, getSelectedPoint())) {
			plan.setTailleImage(m_fondCarte.getRectangle());
			plan.projetePoint(m_matrice);
			m_lstObjets.add(plan);
			MultiProc.attendreFinCalculs();
			return true;
		} else
			return false;
	}

	@Override
	public boolean isModified() {
		mLog.trace(Log.DEBUG,"isModified","m_isModified="+m_isModified);
		// Checks run in this order: own flag, carroyage, then layers. When m_carroyage is null,
		// only the layers are checked after the own flag.
		if (m_isModified==true) return true;
		//retourne true si la carte a une modification non encore sauvegardee
		//verification du carroyage
		if (m_carroyage!=null && m_carroyage.isModified()) {
			mLog.trace(Log.DEBUG,"isModified","m_carroyage est modifié");
			return true;
		}
		if (m_lstObjets==null) return false;
		//verification des calques
		for (int i=0; i<m_lstObjets.size();i++) {
			// Every entry of m_lstObjets is cast to Obj_Calque here.
			if (((Obj_Calque)(m_lstObjets.get(i))).isModified()) {
				mLog.trace(Log.DEBUG,"isModified","objet "+((Obj_Calque)(m_lstObjets.get(i))).getLibelleInfo()+" est modifié");
				return true;
			}
		}
		mLog.trace(Log.DEBUG,"isModified","renvoie false");
		return false;
	}

	public boolean isImageOpen() {
		//retourne true si une carte est ouverte dans l'objet et peut donc être sauvegardee
		if (m_nomFichier != null) {
			return true;
		}
		//travail sur une image non encore sauvegardee
		if (m_fondCarte.getNomFichier()!=null) return true;
		return false;
	}

	/////////////////////////////////////////
	// Sauvegarde sous
	/////////////////////////////////////////
	public boolean enregistreCalqueSous(Obj_Calque obj, String fich) {
		// Without a suffix, the first declared file type is appended in lower case. If that type
		// were "TAB", "routes" would become "routes.tab".
		if (Tools.getSuffixDuFichier(fich)==null)
			fich+="."+obj.getTypesFichier()[0].toLowerCase();
		// Success is signalled by a non-null string from ecritObjet.
		String resu = obj.ecritObjet(m_nomCarte, fich);
		if (resu != null) {
			return true;
		} else {
			return false;
		}
	}

	////////////////////////////////////////////////////////////
	//Pour la gestion des styles generique de la carte
	////////////////////////////////////////////////////////////
	public boolean litFichierStyle(String nomFich) {
		//public
		if (m_lstStylesStd.litObjet(nomFich, null)) {
			majStylesSurCarte();
			return true;
		}
		return false;
	}

	/**
	 * This must follow any change to m_lstStylesStd, or layers keep the specific list built before
	 * the change.
	 */
	protected void majStylesSurCarte() {
		//met a jour les associations de styles par defaut pour tous les objets de la carte
		m_lstStyles.updateStyleGenerique(m_lstStylesStd);
		for (int i=0;i<m_lstObjets.size();i++) {
			m_lstObjets.get(i).setStyles(m_lstStyles);
		}
	}
	
	public boolean ecritFichierStyle(String nomFich) {
		//public
		if (m_lstStylesStd.ecritObjet(nomFich, null)!=null) {
			return true;
		}
		return false;
	}
	////////////////////////////////////////////////////////////
	//Gestion des styles de points topo sur une nouvelle carte de petite taille
	////////////////////////////////////////////////////////////
	public boolean modifierLesStylesPoints() {
		//public
		//	 propose de modifier les styles de points
		//	 on passe par une carte de test pour avoir le style de presentation
		boolean modifie = false;
		//configuration generique du point
		Pt_Graph pt = new Pt_Graph();
		//crée une liste de styles specifiques qui herite de la liste standard
		LstStyles mesStyles = ((LstStyles)m_lstStylesStd).clone();
		pt.setCode("ABCD1234");
		pt.setLibelle("Libellé du point topo ABCD1234");
		//calcul la position de la zone à afficher dans la nouvelle carte
		int taille = ((Integer)(Proprietes.getProps().getPropertieInt(Proprietes.PR_TAILLEFEN))).intValue();
		//on place le point au milieu de la carte
		Rectangle zone = new Rectangle(getWidth()/2-taille/2,getHeight()/2-taille/2,taille,taille);
		pt.setXYImg(taille/2, taille/2);//au centre de la nouvelle imagette de la carte
		// Terrain coordinates are set equal to the image coordinates; this relies on the identity
		// matrix set at line 800.
		pt.setPositionPoint(new Double(taille/2), new Double(taille/2), 0.0);
		pt.setNomCalque("testStyle."+getTypeFichier());
		//extrait la zone de la carte
		CarteBase maCarte = this.extraitCarteCalibree(zone);
		//reatribution de tous les styles à l'identique (on force car ils sont en zone IMAGE)
		maCarte.forceStylePoints(mesStyles);
		//positionne les styles pour tous les pts
		pt.setStyles(maCarte.m_lstStyles);
		// With an identity projection, the terrain position set at line 792 equals the image
		// position, so the point is drawn where it was placed.
		maCarte.m_matrice = Mat_Proj.getMatProjIdentity();//pour conserver le point tel quel en x,y
		maCarte.m_lstObjets = new ArrayList<Obj_Calque>();
		//reaffiche tous les points du centre avec le style appliqué
		maCarte.m_carroyage.setVisible(false);
		maCarte.ajouterPtSurCarte(pt, false);
		//positionne le point à afficher dans les associations sur les points
		pt.changeStylePoint("PTTOPO");
		//cree la fenetre avec la carte a vide, et attend l'action de l'utilisateur
		FenConfigStyle fen = new FenConfigStyle(Lang.getMsg("Modification des styles de points"),pt,mesStyles,null,null,maCarte);
		if (fen.isSaisieOK()) {
			//fenetre fermee avec bouton valider
			mLog.trace(Log.DEBUG,"modifierLesStylesPoints","récupération des valeurs saisies des différents styles");
			// The edited styles are copied into the map's standard list, then pushed to every
			// layer by majStylesSurCarte.
			fen.getStyles().copyTo(m_lstStylesStd);
			majStylesSurCarte();
			modifie = true;
			m_isModified = true;
			//met à jour les styles de la carte
			raffraichirCarte(null);
		}
		fen.dispose();
		return modifie;
	}
	
	public boolean modifierStyleCarroy() {
		//public
		//	 propose de modifier le style de rendu du cartroyage
		//	 on passe par une carte de test pour avoir le style de presentation
		boolean modifie = false;
		//configuration generique du point
		Pt_Graph pt = new Pt_Calib();
		LstStylesSpe mesStyles = new LstStylesSpe(null);
		Style monCarroy = ((Style)(m_lstStylesStd.getStyle("CARROYAGE"))).clone();
		//crée une liste de style ne contenant que celui recherché
		mesStyles.ajouteStyle("CARROYAGE",monCarroy);
		mesStyles.setNomFich("test_config");
		pt.setCode("ABCD1234");
		pt.setLibelle("Libellé du point topo ABCD1234");
		//calcul la position de la zone à afficher dans la nouvelle carte
		int taille = ((Integer)(Proprietes.getProps().getPropertieInt(Proprietes.PR_TAILLEFEN))).intValue();
		Rectangle zone = new Rectangle(getWidth()/2-taille/2,getHeight()/2-taille/2,taille,taille);
		pt.setNomCalque("testStyle."+getTypeFichier());
		//extrait la zone de la carte
		CarteBase maCarte = this.extraitCarteCalibree(zone);
		//reatribution du style d'après le fichier de configuration
		mLog.trace(Log.DEBUG,"modifierStyleCarroy","affecte sur nouvelle carte les styles :"+mesStyles);
		maCarte.forceStylePoints(mesStyles);
		//supprime tous les points de calib du nouveau carroyage
		int nb = maCarte.m_carroyage.getListPointsGraph().size();
		// Calibration points are removed from the last index down to 0, so each removal leaves the
		// indices still to be removed unchanged.
		for (int i=nb-1;i>=0;i--)
			maCarte.m_carroyage.supprimerPtCalibration(new int[] {i});
		//cree 3 points de calibration autour du point X,Y selon le pas du carroyage
		double X=1000,Y=2500;
		double[] tab = m_carroyage.getParamCarroyage();
		mLog.trace(Log.DEBUG,"modifierStyleCarroy","carroyage de "+tab[0]+" par "+tab[1]);
		maCarte.ajouterPtCalibration(new Point(taille/2,-taille/2), X, Y-tab[1]);
		maCarte.ajouterPtCalibration(new Point(3*taille/2,3*taille/2), X+tab[0], Y+tab[1]);
		maCarte.ajouterPtCalibration(new Point(-taille/2,3*taille/2), X-tab[0], Y+tab[1]);
		maCarte.m_lstObjets = new ArrayList<Obj_Calque>();
		maCarte.m_carroyage.setVisible(true);
		maCarte.calibrationCarte();
		//positionne les styles pour tous les pts
		maCarte.ajouterPtSurCarte(pt, false);
		pt.setPositionPoint(X,Y,0.0);
		pt.setStyles(mesStyles);
		//active la fenetre de modif de style
		FenConfigStyle fen = new FenConfigStyle(Lang.getMsg("Modification du styles de carroyage"),pt,null,monCarroy,tab,maCarte);
		if (fen.isSaisieOK()) {
			//fenetre fermee avec bouton valider
			mLog.trace(Log.DEBUG,"modifierLesStylesPoints","récupération des valeurs saisies du style carroyage");
			mLog.trace(Log.DEBUG,"modifierLesStylesPoints","ancien style="+monCarroy.getName()+" pere="+monCarroy.getNomPere());
			// This reassignment only changes the local variable. The map's style is updated by the
			// copyTo on the next line.
			monCarroy = fen.getStyle(); //on perd la reference vers l'ancien, mais le style est copie
			mLog.trace(Log.DEBUG,"modifierLesStylesPoints","nouveau style="+monCarroy.getName()+" pere="+monCarroy.getNomPere());
			fen.getStyle().copyTo(m_lstStylesStd.getStyle("CARROYAGE"));
			//met à jour le style du carroyage
			m_carroyage.setStyleCarroyage(m_lstStyles);
			// recalcule le pas dessiné et les libellés du carroyage
			m_carroyage.dessineObj(m_fondCarte.getRectangle());
			modifie = true;
			m_isModified = true;
		}
		fen.dispose();
		return modifie;
	}

	public boolean modifierStylePointSelectionne() {
		//public
		//	 propose de modifier le style de rendu d'un point topo déjà selectionné
		Pt_Graph old_pt = getSelectedPoint();
		if (old_pt==null) {
			mLog.trace(Log.ERROR,"modifierStylePointSelectionne",Lang.getMsg("Aucun point topo actuellement sélectionné : annomalie grave"));
			Tools.afficheInformationMessage(0,Lang.getMsg("Aucun point topo actuellement sélectionné : annomalie grave"));
			return false;
		}
		// The old point is unselected during the edit and selected again if the edit is abandoned.
		old_pt.unSelectObject();
		
		Pt_Graph pt = modifierStylePointTopo(old_pt);
		if (pt!=null) {
			//change l'objet selectionne
			setSelectedObject(pt);
			mLog.trace(Log.DEBUG,"modifierStylePointSelectionne","Le nouveau point est mis en objet sélectionné");
			return true;
		}
		old_pt.selectObject();
		return false;
	}

	private Pt_Graph modifierStylePointTopo(Pt_Graph pt_old) {
		//	 modifie le point passe en param avec l'interface de style de point topo
		Pt_Graph pt = pt_old.clone();
		//cree une liste de styles specifiques
		LstStyles mesStyles = ((LstStyles)(m_lstStylesStd)).clone();
		
		//calcul la position de la zone à afficher dans la nouvelle carte
		int taille = ((Integer)(Proprietes.getProps().getPropertieInt(Proprietes.PR_TAILLEFEN))).intValue();
		// The zone is centred on the point being edited.
		Rectangle zone = new Rectangle(pt.getXImg()-taille/2,pt.getYImg()-taille/2,taille,taille);
		
		CarteBase maCarte = extraitCarteCalibree(zone);

		//reatribution de tous les styles à l'identique (on force car ils sont en zone IMAGE)
		maCarte.forceStylePoints(mesStyles);
		// The layer list is emptied just before ajouterPtSurCarte, so index 0 is the layer holding
		// the point just added.
		maCarte.m_lstObjets = new ArrayList<Obj_Calque>();
		maCarte.m_carroyage.setVisible(false); //par défaut le carroyage n'est pas affiché
		maCarte.ajouterPtSurCarte(pt,true);

		mesStyles = (maCarte.m_lstObjets.get(0)).getStyles(); //informations a jour
		
		//cree la fenetre avec la carte a vide, et attend l'action de l'utilisateur
		FenConfigStyle fen = new FenConfigStyle(Lang.getMsg("Modification du style de point")+' '+pt.getCode(),pt,mesStyles,mesStyles.getStyle(pt.getCode()),null,maCarte);
		if (fen.isSaisieOK()) {
			//fenetre fermee avec bouton valider
			m_isModified = true;

			//copie le style edité dans la structure du point choisi
			fen.getStyle().copyTo(pt_old.getStyleSpe());
			//applique au point le style parent du style edité
			pt = changeStylePoint(pt_old, pt_old.getStyleSpe().getNomPere());
			fen.dispose();
			return pt;
		}
		fen.dispose();
		return null;
	}

	public ArrayList<String> getListStyles() {
		//public
		//	 renvoie une ArrayList triee des styles appliques par tous les objets de la carte
		int i;
		// The Hashtable serves only as a set to drop duplicate style names across layers.
		// sort(null) then orders them naturally.
		Hashtable<String,String> tab = new Hashtable<String,String>();
		String val;
		Enumeration<String> lst_val;
		for (i=0; i<m_lstObjets.size(); i++) {
			lst_val = ((Obj_Calque)(m_lstObjets.get(i))).getListStylesActifs();
			while (lst_val.hasMoreElements()) {
				val = lst_val.nextElement();
				tab.put(val,val);
			}
		}
		ArrayList<String> lst = new ArrayList<String>(tab.size());
		lst_val = tab.keys();
		while (lst_val.hasMoreElements()) {
			lst.add(lst_val.nextElement());
		}
		lst.sort(null);
		return lst;
	}

	public void afficheStylesPoints(ArrayList<String> liste, boolean afficher) {
		//public
		//	 si liste != null, affiche tous les styles de points de la liste (ArrayList)
		//	 si liste = null, applique la regle (afficher ou masquer) à tous les styles
		int i;
		Enumeration<String> lst = m_lstStylesStd.getListStyleGenerique();
		// With a list, only the listed styles are made visible: afficher is ignored and the other
		// styles keep their state.
		if (liste!=null) {
			for (i=0;i<liste.size();i++) {
				m_lstStylesStd.getStyle((String)(liste.get(i))).setVisible(true);
			}
		} else {
			while(lst.hasMoreElements()) {
				m_lstStylesStd.getStyle((String)(lst.nextElement())).setVisible(afficher);
			}
		}
	}

	public boolean getStatusAfficheStyle(String style) {
		//public
		return m_lstStylesStd.getStyle(style).isVisible();
	}


	public boolean recadrerCarteZone(Rectangle zone) {
		//public
		//met à jour l'image topo, et sa calibration, pour recadrer la carte sur la zone passee en parametre en coordonnée de la zone image originale
		CarteBase sousCarte = this.extraitCarteCalibree(zone);
		// The background and carroyage are replaced before calibration. On failure the map keeps
		// the cropped image and carroyage, while the layers are kept in both cases.
		this.m_fondCarte = sousCarte.m_fondCarte;
		this.m_carroyage = sousCarte.m_carroyage;
		if (!calibrationCarte()) {
			mLog.trace(Log.ERROR,"recadrerCarteZone",Lang.getMsg("Echec de calibration de la sous-carte")+" x="+zone.x+" y="+zone.y+" larg="+zone.width+" haut="+zone.height);
			return false;
		}
		//met à jour la carte topo en cours d'affichage
		m_isModified = true;
		// After cropping, isNomFichierDefini returns false until the map is saved under a name
		// again.
		m_nomFichier = null; //reinitialise le nom du fichier de sauvegarde
		return true;
	}

	public boolean reordonneCalques(int[] tabIndice) {
		//public
		//	 change l'ordre des calques en respectant l'ordre par indice de tabIndice
		//	 le calque d'indice tabIndice[0] est le premier de la liste (donc premier dessiné...) etc
		//	 attention il faut ce nombre de calques pour la fonction traite correctement la demande
		if (m_lstObjets.size()<=1 || tabIndice.length!=m_lstObjets.size()) {
			//pas 2 calques ou mauvais parametre, on quitte
			Tools.afficheInformationMessage(2,Lang.getMsg("Erreur dans le nombre de calques indiquées pour le tri"));
			mLog.trace(Log.WARNING,"reordonneCalques",Lang.getMsg("Mauvais paramètre recu : %% calques en paramètre, mais %% calques sur la carte"),new Object[] {Integer.valueOf(tabIndice.length), Integer.valueOf(m_lstObjets.size())});
			return false;
		} else {
			ArrayList<Obj_Calque> lst = new ArrayList<Obj_Calque>();
			int i;
			//	 copie des references dans la nouvelle liste dans le meme ordre
			for(i=0; i<tabIndice.length;i++) {
				// Only references are copied, so the layers themselves are shared with the old
				// list.
				lst.add(m_lstObjets.get(tabIndice[i]));
			}
			//	 affecte les calques dans l'ordre de la nouvelle liste
			m_lstObjets = lst;
			return true;
		}
	}


	public boolean exporterCalqueSous(Obj_Calque obj, String nvNom) {
		//public
		//le classe d'objet est forcement celle de l'extension de nvNom
		Obj_Calque obj2 = LstObjCalque.getObjet(nvNom);
		if (obj2 == null) {
			return false;
		}
		//on affecte les styles du calques courant au futur objet
		obj2.setStyles(m_lstStyles);
		// obj is copied into obj2 after obj2 has this map's styles, and only obj2 is written.
		obj.copyTo(obj2);
		if (obj2.ecritObjet(m_nomCarte, nvNom) != null) {
			return true;
		} else {
			return false;
		}
	}


	////////////////////////////////////////////////////////////
	// Bloc test
	////////////////////////////////////////////////////////////
	public static boolean test() {
		Carte test = new Carte("test",null);
		ArrayList<Obj_ImageGraph> lst;
		Rectangle rec;
		boolean status=true;

		status = test.litObjet("test/Refuge.cto",null);
		if (test.exportObjet("test/result/export",null) == null) {
			status = false;
		}
		status = test.dessineObj(null)&&status;
		status = test.exportImageRendu("test/result/ExportCarte.jpg",null)&&status;

		test.mLog.trace(Log.DEBUG,"test","avant Refresh");
		// The rectangle drawn on the background matches rec, so the exported image shows the
		// selected zone.
		test.m_fondCarte.dessineRectangle(200,190,250,200,TColorList.getColor("noir"),false);
		rec = new Rectangle(200,190,250,200);
		test.preSelectObject(rec);
		status = test.projeteObjets()&&status;
		status = test.raffraichirCarte(null)&&status;
		test.mLog.trace(Log.DEBUG,"test","apres Refresh");
		status = test.exportImageRendu("test/result/ExportCarteSelect.jpg",null)&&status;
		lst = test.getListPoints(rec);
		if (lst.size()!=7) {
			test.mLog.trace(Log.ERROR,"test()","Mauvais nombre de points selectionnés retourné : attendu 7, obtenu : "+lst.size());
			status = false;
		}
		for (int i=0; i<lst.size(); i++) {
			test.mLog.trace(Log.DEBUG,"test()","Point sélectionné \""+lst.get(i)+'"');
		}
		lst = test.getListPointsExterieur(rec);
		test.mLog.trace(Log.DEBUG,"test()","Nombre de points hors sélection "+lst.size());
		if (lst.size()<200) {
			test.mLog.trace(Log.ERROR,"test()","Mauvais nombre de points selectionnés retourné : attendu >200, obtenu : "+lst.size());
			status = false;
		}

		lst = test.getListPointsCalibration();
		test.mLog.trace(Log.DEBUG,"test()","Nombre de points de calibration "+lst.size());
		if (lst.size()!=4) {
			test.mLog.trace(Log.ERROR,"test()","Mauvais nombre de points de calibration retourné : attendu : 4, obtenu : "+lst.size());
			status = false;
		}
		status = test.litObjet("test/result/export/Refuge.cto",null)&&status;

		status = test.litObjet("test/test_calib_topo.cto",null)&&status;
		status = test.dessineObj(null)&&status;
		status = test.exportImageRendu("test/result/ExportTopoPinee0.jpg",null)&&status;
		if (test.litObjet("test/pinee_grand.cto",null)) {
			if (test.exportObjet("test/result/export",null) == null) {
				status = false;
			}
			status = test.dessineObj(null)&&status;
			status = test.exportImageRendu("test/result/ExportTopoPinee1.jpg",null)&&status;
		} else {
			status = false;
		}

		if (test.litObjet("test/pinee_report.cto",null)) {
			status = test.dessineObj(null)&&status;
			status = test.exportImageRendu("test/result/ExportTopoPinee2.jpg",null)&&status;
		} else {
			status = false;
		}

		
		if(status==true)
			test.mLog.trace(Log.INFO,"test()","Test du module Carte OK");
		else
			test.mLog.trace(Log.ERROR,"test()","Test du module Carte En erreur");

		return status;
	}
}
