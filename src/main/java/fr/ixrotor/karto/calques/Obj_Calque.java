package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.carte.Carte;
import fr.ixrotor.karto.carte.CarteImagette;
import fr.ixrotor.karto.dessin.Obj_Graph;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.ihm.Obj_FenModifCalque;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.filechooser.FileFilter;

/**
 * Classe de base de tous les calques d'une carte (images de plan, topographies VTopo, listes de points).
 * <br>Un calque est lu depuis un fichier, dessiné sur la carte et enregistré dans la carte par une
 * ligne <code>m_valPrefix=fichier</code>.
 */
public abstract class Obj_Calque extends Obj_ImageGraph {

	/** Journal de la classe */
	private static Log mLog = new Log("Obj_Calque");

	/** le fichier du calque */
	protected String m_nomFich = null;

	/** la clef de la ligne du calque dans le fichier de la carte */
	protected String m_valPrefix = "#CALQUE";

	/** le rectangle de l'image de la carte */
	protected Rectangle m_rectImage = null;

	//-------------------------------------------------------------------
	//  Méthodes que chaque calque définit
	//-------------------------------------------------------------------

	/** @return les types de fichiers (suffixes en majuscules) que le calque sait lire */
	public abstract String[] getTypesFichier();

	/** @return la liste des filtres utilisés dans les fileChooser */
	public abstract ArrayList<FileFilter> getFiltresFichier();

	/** @return la fenêtre de modification du calque */
	public abstract Obj_FenModifCalque getIhmModifCalque();

	/** @return la fenêtre de modification du style du calque */
	public abstract Obj_FenModifCalque getIhmModifStyleCalque();

	/** @return la carte de calibration du calque sur la carte donnée */
	public abstract CarteImagette getCalqueCalibration(Carte carte);

	/** @return la carte de modification du style du calque sur la carte donnée */
	public abstract CarteImagette getCalqueModifStyle(Carte carte);

	/** recopie les données de calibration vers le calque dest */
	public abstract void copyDataCalib(Obj_Calque dest);

	/** @return vrai si le fichier a été lu mais comporte des erreurs bloquantes */
	public abstract boolean isCorrupted();

	/** @return une copie du calque */
	@Override
	public abstract Obj_Calque clone();

	/** @return l'objet du calque ayant ce code, null si aucun */
	public abstract Obj_ImageGraph searchObject(String nomObj);

	/** @return les objets sélectionnés du calque */
	public abstract ArrayList<Obj_ImageGraph> getSelectedObjects();

	/** @return les objets pré-sélectionnés du calque */
	public abstract ArrayList<Obj_ImageGraph> getPreSelectedObjects();

	//-------------------------------------------------------------------
	//  Méthodes par défaut
	//-------------------------------------------------------------------

	/**
	 * recopie les données du calque (styles, états, fichier) vers dest
	 * @param dest le calque qui reçoit les données
	 */
	public void copyTo(Obj_Calque dest) {
		copyTo((Obj_Graph) dest);
		dest.m_nomFich = m_nomFich;
	}

	/** @return le style du calque, aucun par défaut */
	public Style getStyle() {
		return null;
	}

	/** @return les points du calque dans le rectangle, aucun par défaut */
	public ArrayList<Obj_ImageGraph> getListPoints(Rectangle rec) {
		return null;
	}

	/** @return les points incomplets du calque, aucun par défaut */
	public ArrayList<Obj_ImageGraph> getListPointsKO() {
		return null;
	}

	/** @return les lignes de données en erreur du calque, aucune par défaut */
	public ArrayList<String> getListPointsDataErr() {
		return null;
	}

	/** @return les points du calque hors du rectangle, aucun par défaut */
	public ArrayList<Obj_ImageGraph> getListPointsExterieur(Rectangle rec) {
		return null;
	}

	/** @return les styles utilisés par le calque, aucun par défaut */
	public Enumeration<String> getListStylesActifs() {
		return Collections.emptyEnumeration();
	}

	/** supprime un objet du calque, sans effet par défaut */
	public void remove(Obj_Graph obj) {
		mLog.trace(Log.WARNING, "remove", Lang.getMsg("Le calque %% ne contient pas de points"), getNameObject());
	}

	/** ajoute un point au calque, sans effet par défaut */
	public void ajoutPointTopo(Pt_Graph pt) {
		mLog.trace(Log.WARNING, "ajoutPointTopo", Lang.getMsg("Le calque %% ne contient pas de points"), getNameObject());
	}

	/** mémorise le rectangle de l'image de la carte */
	public void setTailleImage(Rectangle rec) {
		m_rectImage = rec;
	}

	/** @return le fichier du calque */
	public String getNomFichier() {
		return m_nomFich;
	}

	/** @return le nom du calque pour les messages */
	@Override
	protected String getNameObject() {
		return getLibelleInfo();
	}

	/**
	 * exporte le calque dans le dossier d'export
	 * @param dossierExport le dossier d'export
	 * @param nomFich le nom du fichier dans le dossier d'export, si null le nom du fichier courant
	 * @return null si échec sinon la ligne PREFIX=./fichier
	 */
	@Override
	public String exportObjet(String dossierExport, String nomFich) {
		String nom = dossierExport + File.separatorChar
				+ ((nomFich != null) ? nomFich : Tools.getNomFichierSeul(m_nomFich));
		if (ecritObjet(dossierExport, nom) == null) return null;
		return m_valPrefix + "=." + File.separatorChar + Tools.getNomFichierSeul(nom);
	}

	/**
	 * enregistre le calque s'il a été modifié
	 * @param fichCarte le fichier de la carte (liens relatifs)
	 * @param nomFich le fichier du calque, si null le fichier courant
	 * @return null si échec sinon la ligne PREFIX=fichier
	 */
	@Override
	public String sauveSiNouveau(String fichCarte, String nomFich) {
		if (isModified()) return ecritObjet(fichCarte, nomFich);
		return m_valPrefix + "=" + Tools.getNomFichierEnreg(m_nomFich, fichCarte);
	}

	/**
	 * analyse le paramètre de lecture d'un calque : <code>PREFIX=fichier</code> ou <code>fichier</code>
	 * @param param le paramètre
	 * @param dossierRacine le dossier de la carte (terminé par un séparateur), peut être null
	 * @return le fichier à lire, cherché aussi dans le dossier de la carte, null si le paramètre est incorrect
	 */
	protected String analyseParamInit(String param, String dossierRacine) {
		String nom = (param == null) ? null : param.substring(param.indexOf('=') + 1);
		if (nom == null || nom.length() == 0 || nom.indexOf('=') >= 0) {
			mLog.trace(Log.ERROR, "analyseParamInit", Lang.getMsg("Paramètre de lecture de fichier reçu incorrect")
					+ ": " + '"' + param + '"');
			return null;
		}
		return Tools.getNomFichierExiste(nom, dossierRacine);
	}
}
