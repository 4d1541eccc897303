package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.carte.Carroyage;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.dessin.TracePoints;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.points.PT_Data;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.FiltreKartoFile;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

/**
 * Cette classe permet de lire un fichier en format SHP.
 * Il s'agit d'un format vectoriel pur fichier de géolocalisation.
 */
public class LstPtSHP extends Obj_LstPtGraphTrace {
	
	/** type de géométrie : Null Shape */
	private static final int NULLSHAPE = 0;
	
	/** type de géométrie : Point */
	private static final int POINT = 1;
	
	/** type de géométrie : PolyLine */
	private static final int POLYLINE = 3;
	
	/** type de géométrie : Polygone */
	private static final int POLYGONE = 5;
	
	/** type de géométrie : MultiPoint */
	private static final int MULTIPOINT = 8;
	
	/** type de géométrie : Point + Z*/
	private static final int POINTZ = 11;
	
	/** type de géométrie : PolyLine + Z*/
	private static final int POLYLINEZ = 13;
	
	/** type de géométrie : Polygone + Z*/
	private static final int POLYGONEZ = 15;
	
	/** type de géométrie : MultiPoint+ Z*/
	private static final int MULTIPOINTZ = 18;
	
	/** type de géométrie : Point +M */
	private static final int POINTM = 21;
	
	/** type de géométrie : PolyLine +M */
	private static final int POLYLINEM = 23;
	
	/** type de géométrie : Polygone +M */
	private static final int POLYGONEM = 25;
	
	/** type de géométrie : MultiPoint +M */
	private static final int MULTIPOINTM = 28;
	
	/** Classe de Log */
	private Log mLog = new Log("LstPtSHP");
	
	/** identifiant du style pour les traces */
	private static String STYLE_TRACK = "TRACE_GPS";
	
	/**
	 * Lecture du fichier SHP.
	 * 
	 * @param param Chemin d'accès au fichier
	 * @param dossierRacine chemin absolu pour les fichiers en chemin relatif, null si ne peut pas être défini
	 * @return true si la lecture du fichier est ok
	 */
	@Override
	public boolean litObjet(String param, String dossierRacine) {
		String nom = analyseParamInit(param, dossierRacine);
		if (nom ==  null)
			return false;
		m_nomFich = nom;
		boolean status = true;
		int i = 0;
		DataInputStream buff = null;
		try {
			mLog.trace(Log.INFO, "litObjet", Lang.getMsg("Lecture du fichier") + " " + m_nomFich);
			buff = new DataInputStream(new BufferedInputStream(
					new FileInputStream(m_nomFich)));
			// lecture du header du fichier SHP
			int codeFich = litIntegerBigIndian(buff), lgFich, numversion, typeFich;
			// 9994 is the shapefile file code. A mismatch marks the header bad, but the five
			// following integers are still read before status is checked.
			if (codeFich != 9994) {
				mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+ " " + m_nomFich);
				mLog.trace(Log.DEBUG, "litObjet", "Le fichier %% ne contient pas les données attendues : attendu 9994, valeur lue : %%", new Object[]{m_nomFich, codeFich});
				status = false;
			}
			// The five integers after the code are expected to be zero. Other values are only
			// logged.
			for (int ind = 1; ind <= 5; ind++){
				lgFich = litIntegerBigIndian(buff);
				if (lgFich != 0){
					mLog.trace(Log.DEBUG, "litObjet", "Attendu valeur 0, lu valeur "+lgFich+" à l'octet "+ind+" du header");
				}
			}
			// A bad file code leads to the else branch below. That branch returns false before the
			// corruption flag and the partial-load rule at the end are applied.
			if (status){
				lgFich = litIntegerBigIndian(buff);
				numversion = litIntegerLittleIndian(buff);
				mLog.trace(Log.DEBUG, "litObjet", "boucle de lecture des datas : "+lgFich+" octets dans le fichier de version "+numversion);
				// type de feature du fichier (ligne, point, polygone, autres....)
				typeFich = litIntegerLittleIndian(buff);
				mLog.trace(Log.DEBUG, "litObjet", "Données de type "+typeFich);
				// lecture aussi des plages de valeurs X, Y, Z, M sur tout le fichier
				double xmin = litDouble(buff), ymin = litDouble(buff);
				double xmax = litDouble(buff), ymax = litDouble(buff);
				double zmin = litDouble(buff), zmax = litDouble(buff);
				double mmin = litDouble(buff), mmax = litDouble(buff);
				mLog.trace(Log.DEBUG, "litObjet", "coord X de "+xmin+" à "+xmax+
						" Y de "+ymin+" à "+ymax+
						" Z de "+zmin+" à "+zmax+
						" M de "+mmin+" à "+mmax);
				// Only point, polyline, polygon and multipoint types, with or without Z or M, are
				// accepted. Null shape, 31 and every other type stop reading before any record.
				switch (typeFich) {
				case NULLSHAPE:
					String val = "Null shape";
					mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Type de fichier non géré : %%"), new Object[]{val});
					status = false;
					break;
				case POINT:
				case POINTZ:
				case POINTM:
					break;
				case POLYLINE:
				case POLYLINEZ:
				case POLYLINEM:
					break;
				case POLYGONE:
				case POLYGONEZ:
				case POLYGONEM:
					break;
				case MULTIPOINT:
				case MULTIPOINTZ:
				case MULTIPOINTM:
					break;
				case 31:
					mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Type de fichier non géré : %%"), new Object[]{typeFich});
					status = false;
					break;
				default:
					mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Type de fichier non géré : %%"), new Object[]{typeFich});
					status = false;
					break;
				}
				// si le fichier est en erreur
				if (!status){
					mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Erreur dans le format du fichier %%. Lecture des données impossible"), 
								new Object[]{getTypesFichier()[0]});
					m_isCorrupted = true;
					buff.close();
					return status;
				}
				// boucle de lecture des datas :
				i = 1;
				int nbOctetsLus = 100;
				// Reading stops when the counted bytes, header included, reach the file length
				// (lgFich 16-bit words), on a clean end of file at the
				// start of a record (-100), or on a negative count.
				while (nbOctetsLus < 2L * lgFich){
					int nb = litBlocData(buff, i, typeFich);
					mLog.trace(Log.DEBUG, "litObjet", "Lecture du bloc "+i+" avec "+nb+" octets lus");
					// -100 stays apart from the -1 and negative lengths that litBlocData returns
					// for errors.
					if (nb == -100){
						// fin du fichier
						mLog.trace(Log.DEBUG, "litObjet", "Fin du fichier sur le bloc "+i+" avec "+nbOctetsLus+" octets lus");
						break;
					} else if (nb <= 0){
						// A zero count marks the read as failed, but the loop goes on to the next
						// record without advancing nbOctetsLus.
						status = false;
						mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Mauvais format de fichier QGIS. Incohérence dans le fichier"));
						mLog.trace(Log.DEBUG, "litObjet", "Attention : Lecture de "+0+" data sur la ligne "+i);
					} else {
						nbOctetsLus += nb;
					}
					// A negative count returns false at once, so the partial-load rule at the end
					// of the method never sees it.
					if (nb < 0){
						mLog.trace(Log.DEBUG, "litObjet", "Attention : Lecture de "+nb+" data sur la ligne "+i);
						buff.close();
						return false;
					}
					mLog.trace(Log.DEBUG, "litObjet", "Fin de lecture de la ligne "+i+" nb lu ="+nbOctetsLus+" sur "+lgFich+" octets attendus");
					i++;
				}
				mLog.trace(Log.DEBUG, "litObjet", "fin de la boucle de lecture des points ("+m_lstPts.size()+" points ok)");
				buff.close();
				m_isModified = false;
			} else {
				// erreur de lecture dans l'entête du fichier
				buff.close();
				return status;
			}
		} catch (FileNotFoundException fe) {
			mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Fichier introuvable:")+" "+m_nomFich);
			status = false;
		} catch (EOFException eof){
			// Reaching here means the stream ended inside a record, because a clean end at the
			// start of a record comes back as -100.
			mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Mauvais format de fichier QGIS. Incohérence dans le fichier"));
			mLog.trace(Log.DEBUG, "litObjet", "Fin du fichier atteinte, problème dans la lecture de la structure du fichier .shp");
			status = false;
		}catch (Exception e) {
			mLog.trace(Log.ERROR, e, "litObjet",
					Lang.getMsg("Erreur lors de la lecture du fichier") + " "
							+ m_nomFich);
			status = false;
		} finally {
			try { if (buff != null) buff.close(); } catch (IOException ce) { }
		}
		mLog.trace(Log.DEBUG, "litObjet", "Lecture de "+i+" lignes avec : "+m_lstPts.size()+" points chargés. status="+
				status);
		// The layer stays flagged corrupted even when status is raised to true just below.
		m_isCorrupted = (!status || m_isCorrupted);
		// Errors drop to a warning if at least one topo point was loaded. Traces are not counted,
		// so a file holding only polylines still returns false after an error.
		if ((m_lstPts.size() > 0) && (status == false)) {
			status = true;
			mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Des erreurs dans le fichier %%, tous les points ne sont pas visibles"), new Object[]{m_nomFich});
		}
		return status;
	}
	/**
	 * Ecrit les points topo (ou à défaut les traces) dans un fichier SHP.
	 * 
	 * @param fichCarte nom du fichier image carte
	 * @param fichier nom du fichier SHP, null pour utiliser le fichier chargé
	 * @return chaine de description de l'objet enregistré, null en cas d'erreur
	 */
	@Override
	public String ecritObjet( String fichCarte, String fichier) {
		if ((m_nomFich == null) && (fichier == null)){
			mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Aucun fichier chargé, impossible de faire une sauvegarde"));
			return null;
		}
		// Without a target name, the file that was loaded is overwritten.
		if (fichier == null)
			fichier = m_nomFich;
		boolean status = false;
		int nb = 0;
		DataOutputStream buff = null;
		try {
			mLog.trace(Log.INFO, "ecritObjet", Lang.getMsg("Ecriture du fichier") + " " + fichier);
			buff = new DataOutputStream( new BufferedOutputStream(
					new FileOutputStream(fichier)));
			ecritIntegerBigIndian(buff, 9994);
			for (int i = 0; i < 5; i++)
				ecritIntegerBigIndian(buff, 0);

			// The starting 100 counts the fixed file header written around this line. The length is
			// counted in bytes here and written in 16-bit words.
			int len_fich = 100;
			// Topo points take precedence. When m_lstPts holds any point, only the points are
			// written, as one MULTIPOINTZ record, and the traces are left out. Traces are written
			// as POLYLINEZ only when there are no points.
			int type = MULTIPOINTZ, nbPts = 0;
			if (m_lstPts.size() <= 0){
				type = POLYLINEZ;
				mLog.trace(Log.DEBUG, "ecritObjet", "Export d'une liste des traces, pas de points topos");
				for (int i = 0; i < m_lstTrace.size(); i++)
					nbPts += m_lstTrace.get(i).getNbPoints();
				// Example: with 2 traces and 10 points in all, len_fich = 100 + 52 + 8 + 160 + (16
				// + 80) * 2 = 512.
				len_fich += 52+m_lstTrace.size()*4+16*nbPts+(16+nbPts*8)*2;
			} else {
				// Example: with 3 points, len_fich = 100 + 48 + 48 + (16 + 24) * 2 = 276.
				len_fich += 48+m_lstPts.size()*2*8+(16+m_lstPts.size()*8)*2;
			}
			mLog.trace(Log.DEBUG, "ecritObjet", "longueure du fichier généré : "+len_fich);
			ecritIntegerBigIndian(buff, len_fich/2);
			// The version and the shape type are little-endian, unlike the code, the five zeros
			// and the length written before them.
			ecritIntegerLittleIndian(buff, 1000);
			ecritIntegerLittleIndian(buff, type);
			// tab holds xmin, xmax, ymin, ymax, zmin, zmax. The header wants xmin, ymin, xmax,
			// ymax, which is why the indices below run 0, 2, 1, 3.
			double[] tab = getBornesXYZ();
			// coord X min, Y min, X max, Y max, Z min, Z max, M min, M max
			ecritDoubleLittleIndian(buff, tab[0]);
			ecritDoubleLittleIndian(buff, tab[2]);
			ecritDoubleLittleIndian(buff, tab[1]);
			ecritDoubleLittleIndian(buff, tab[3]);
			ecritDoubleLittleIndian(buff, tab[4]);
			ecritDoubleLittleIndian(buff, tab[5]);
			// The M range is written as 0 to 0 because no measure is kept.
			ecritDoubleLittleIndian(buff, 0);
			ecritDoubleLittleIndian(buff, 0);
			// puis écriture des points topo
			ecritIntegerBigIndian(buff, 1);
			// longueur du contenu de l'enregistrement, sans l'en-tête du fichier ni celui de l'enregistrement
			ecritIntegerBigIndian(buff, (len_fich-108)/2);
			ecritIntegerLittleIndian(buff, type);
			// The record bounding box uses the same reordering of tab as the file header.
			ecritDoubleLittleIndian(buff, tab[0]);
			ecritDoubleLittleIndian(buff, tab[2]);
			ecritDoubleLittleIndian(buff, tab[1]);
			ecritDoubleLittleIndian(buff, tab[3]);
			if (type == MULTIPOINTZ){
				mLog.trace(Log.DEBUG, "ecritObjet", "Ecriture d'une liste de points topo. Nb points="+m_lstPts.size());
				// Layout: point count, every X/Y pair, Z range, every Z, M range, every M.
				// litBlocData reads a multipoint back in this same order.
				ecritIntegerLittleIndian(buff, m_lstPts.size());
				for (int i = 0; i < m_lstPts.size(); i++) {
					Pt_Graph pt = m_lstPts.get(i);
					ecritDoubleLittleIndian(buff, pt.getXTerrain());
					ecritDoubleLittleIndian(buff, pt.getYTerrain());
					mLog.trace(Log.DEBUG2, "ecritObjet", "Ecriture d'un point topo pt 0_"+i+
							" x= "+pt.getXTerrain()+" y="+pt.getYTerrain());
				}
				ecritDoubleLittleIndian(buff, tab[4]);
				ecritDoubleLittleIndian(buff, tab[5]);
				// Z values follow the order of the X/Y loop above, so the n-th Z belongs to the
				// n-th point.
				for (int i = 0; i < m_lstPts.size(); i++) {
					ecritDoubleLittleIndian(buff, m_lstPts.get(i).getZTerrain());
				}
				// écritures des M : 
				ecritDoubleLittleIndian(buff, 0);
				ecritDoubleLittleIndian(buff, 0);
				for (int i = 0; i < m_lstPts.size(); i++) {
					ecritDoubleLittleIndian(buff, 0);
				}
				status = true;
			} else if (type == POLYLINEZ){
				// nombre de parties : 
				ecritIntegerLittleIndian(buff, m_lstTrace.size());
				int tabInd[] = new int[m_lstTrace.size()];
				if (tabInd.length > 0)
					tabInd[0] = 0;
				for (int i = 0; i < m_lstTrace.size(); i++) {
					if (i > 0)
						tabInd[i] = tabInd[i - 1] + m_lstTrace.get(i - 1).getNbPoints();
					
				}
				// nombre de points(en tout) 
				ecritIntegerLittleIndian(buff, nbPts);
				// écriture de l'index des parties : 
				for (int i = 0; i < tabInd.length; i++) {
					ecritIntegerLittleIndian(buff, tabInd[i]);
				}
				mLog.trace(Log.DEBUG, "ecritObjet", "Ecriture d'une liste de traces topo. Nb traces="+m_lstTrace.size());
				for (int i = 0; i < m_lstTrace.size(); i++) {
					TracePoints trace = m_lstTrace.get(i);
					// Segments are walked until getListePoints returns null. The Z loop repeats
					// the same walk so that each Z lines up with its X/Y pair.
					for (int j = 0; ; j++) {
						ArrayList<Pt_Graph> lst = trace.getListePoints(j);
						if (lst == null)
							break;
						mLog.trace(Log.DEBUG, "ecritObjet", 
								"Ecriture d'une liste de  points dans une traces topo. Nb points="+lst.size());
						for (int k = 0; k < lst.size(); k++) {
							Pt_Graph pt = lst.get(k);
							ecritDoubleLittleIndian( buff, pt.getXTerrain());
							ecritDoubleLittleIndian( buff, pt.getYTerrain());
							mLog.trace(Log.DEBUG, "ecritObjet", "Ecriture d'un point topo pt "+j+"_"+k+
									" x= "+pt.getXTerrain()+" y="+pt.getYTerrain());
						}
					}
				}
				// écritures des Z
				mLog.trace(Log.DEBUG, "ecritObjet", "Ecriture du Z");
				ecritDoubleLittleIndian(buff, tab[4]);
				ecritDoubleLittleIndian(buff, tab[5]);
				for ( int i = 0; i < m_lstTrace.size(); i++){
					TracePoints trace = m_lstTrace.get(i);
					for (int j = 0; ; j++) {
						ArrayList<Pt_Graph> lst = trace.getListePoints(j);
						if (lst == null)
							break;
						for (int k = 0; k < lst.size(); k++) {
							Pt_Graph pt = lst.get(k);
							ecritDoubleLittleIndian(buff, pt.getZTerrain());
						}
					}
				}
				// écritures des M : 
				mLog.trace(Log.DEBUG, "ecritObjet", "Ecriture du M");
				ecritDoubleLittleIndian(buff, 0);
				ecritDoubleLittleIndian(buff, 0);
				for (int i = 0; i < nbPts; i++) {
					ecritDoubleLittleIndian(buff, 0);
				}

				status = true;
			} else {
				mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Type de données inconnues pour écrire dans le fichier") + " " + m_nomFich);
				status = false;
			}
			
			buff.close();
		} catch (FileNotFoundException fe) {
			mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Fichier introuvable:")+" "+m_nomFich);
			status = false;
		} catch (EOFException eof){
			mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Mauvais format de fichier QGIS. Incohérence dans le fichier"));
			mLog.trace(Log.DEBUG, "ecritObjet", "Fin du fichier atteinte, problème dans la lecture de la structure du fichier .shp");
			status = false;
		}catch (Exception e) {
			mLog.trace(Log.ERROR, e, "ecritObjet", Lang.getMsg("Erreur lors de la lecture du fichier") + " " + m_nomFich);
			status = false;
		} finally {
			try { if (buff != null) buff.close(); } catch (IOException ce) { }
		}
		if (status) {
			mLog.trace(Log.DEBUG, "ecritObjet", "sauvegarde de la liste des points sur " + fichier + 
					" pour "+nb+" points et/ou " + m_lstTrace.size() + " traces GPS");
			return m_valPrefix + "=" + Tools.getNomFichierEnreg(fichier, fichCarte);
		} else {
			// il y a une erreur
			return null;
		}
	}
	
	/**
	 * Retourne les libellés des types de fichiers pour cet objet.
	 * 
	 * @return tableau de chaine de types de fichier (peuvent être plusieurs comme JPEG ou JPG par exemple)
	 */
	@Override
	public String[] getTypesFichier() {
		return new String[]{"SHP"};
	}
	
	/**
	 * Retourne l'ensemble des filtres possibles
	 * 
	 * @return <code>ArrayList<FileFilter></code> ensemble de fichiers File
	 */
	@Override
	public ArrayList<FileFilter> getFiltresFichier() {
		ArrayList<FileFilter> lst = new ArrayList<FileFilter>(5);
		String suffix = " "+this.getTypesFichier()[0];
		lst.add(new FiltreKartoFile(Lang.getMsg("Fichiers") + suffix, 
				this.getTypesFichier()));
		return lst;
	}
	
	/**
	 * Retourne comme code le nom du fichier de l'objet
	 * 
	 * @return code de l'objet, nom du fichier
	 */
	@Override
	public String getCode() {
		return Tools.getNomFichierSansSuffix(m_nomFich);
	}

	/**
	 * Retourne une ligne d'info sur l'objet
	 * @return String ligne d'info résumé de l'objet
	 */
	@Override
	public String getLibelleInfo(){
		String lib = super.getLibelleInfo();
		if (m_lstTrace.size() > 0)
			lib += " + "+m_lstTrace.size()+" traces";
		return lib;
	}

	/**
	 * Lecture d'un enregistrement (bloc de données) du fichier SHP.
	 * 
	 * @param buff flux de lecture
	 * @param indLigne numéro d'enregistrement attendu
	 * @param typeData type de géométrie attendu
	 * @return nombre d'octets lus, -100 en fin de fichier, valeur négative en cas d'erreur
	 * @throws IOException
	 */
	private int litBlocData(DataInputStream buff, int indLigne, int typeData) 
			throws IOException{
		int ind = 0;
		try{
			// Only an end of file on the record number counts as the normal end. An end anywhere
			// later in the record propagates as EOFException.
			ind = litIntegerBigIndian(buff);
		} catch(EOFException e){
			mLog.trace(Log.DEBUG, "litBlocData", "Fin du fichier");
			return -100;
		}
		int len = litIntegerBigIndian(buff);
		// Records must be numbered consecutively from 1. The first gap ends the read with -1.
		if (ind != indLigne){
			// numéro d'enregistrement différent de celui attendu
			mLog.trace(Log.WARNING, "litBlocData", Lang.getMsg("Mauvais format de fichier QGIS. Incohérence dans le fichier"));
			mLog.trace(Log.DEBUG, "litBlocData", "Attention : Lecture numéro de data "+ind+" mais attendu data "+indLigne);
			return -1;
		} else if (len < 0){
			mLog.trace(Log.WARNING, "litBlocData", Lang.getMsg("Mauvais format de fichier QGIS. Incohérence dans le fichier"));
			mLog.trace(Log.DEBUG, "litBlocData", "Attention : Lecture numéro de data "+ind+" mais attendu data "+indLigne);
			return len;
		}
		// la longueur est donnée en mots de 16 bits
		len *= 2;
		mLog.trace(Log.DEBUG, "litBlocData", "Le bloc "+ind+" a "+len+" octets de data");
		int tData = litIntegerLittleIndian(buff);
		// A record type that differs from the file type is only logged. The record is still read
		// according to its own type.
		if (tData != typeData){
			mLog.trace(Log.WARNING, "litBlocData", Lang.getMsg("Mauvais format de fichier QGIS. Incohérence dans le fichier"));
			mLog.trace(Log.DEBUG, "litBlocData", "Lecture d'un objet de type "+tData+" à la ligne "+indLigne+" alors que l'on attendait un type "+typeData);
		}
		// lecture selon le type de la ligne
		switch (tData) {
		case NULLSHAPE:
			mLog.trace(Log.DEBUG, "litBlocData", "Attention : Lecture d'un objet de type Null Shape Record (type=0) à la ligne "+indLigne);
			return len;
		case POINT:
		case POINTZ:
		case POINTM:
			// lecture d'un point
			litUnPointData(buff, ind, POINT, tData);
			// 2*4 adds the record number and length read above.
			return len + 2*4;
		case POLYLINE:
		case POLYGONE:
		case POLYLINEZ:
		case POLYGONEZ:
		case POLYLINEM:
		case POLYGONEM:
			// lecture de polygones
			int nbOct = litUnPolygone(buff, indLigne, tData);
			mLog.trace(Log.DEBUG, "litBlocData", "Lecture de "+nbOct+" octets dans le bloc polygone dans un bloc data de "+len);
			break;
		case MULTIPOINT:
		case MULTIPOINTZ:
		case MULTIPOINTM:
			// lecture d'un multipoint
			double xmin = litDouble(buff);
			double xmax = litDouble(buff);
			double ymin = litDouble(buff);
			double ymax = litDouble(buff);
			int nbPoints = litIntegerLittleIndian(buff);
			
			mLog.trace(Log.DEBUG, "litBlocData", "ligne indice "+ind+" data= multipoints avec "+nbPoints+" points à lire");
			mLog.trace(Log.DEBUG, "litBlocData", "points dans la zone "+xmin+','+ymin+" à "+xmax+','+ymax);
			boolean status = true;
			ArrayList<Pt_Graph> ptsLus = new ArrayList<Pt_Graph>();
			for (int i = 1; i <= nbPoints; i++){
				mLog.trace(Log.DEBUG2, "litBlocData", "Lecture du point "+i);
				int nbAvant = m_lstPts.size();
				// The read comes before the &&, so every point is consumed even after a failure
				// and the stream stays aligned with the record.
				status = litUnPointData(buff, indLigne, i, tData) && status;
				ptsLus.add(m_lstPts.size() > nbAvant ? m_lstPts.get(nbAvant) : null);
			}
			if (tData == MULTIPOINTZ) {
				xmin = litDouble(buff);
				xmax = litDouble(buff);
				mLog.trace(Log.DEBUG, "litBlocData", "taille du tableau="+m_lstPts.size());
				for (int i = 0; i < nbPoints; i++) {
					xmin = litDouble(buff);
					mLog.trace(Log.DEBUG2, "litBlocData", "Fixe le Z pour le point "+i+" Z="+xmin);
					if (ptsLus.get(i) != null)
						ptsLus.get(i).setPositionPoint(null, null, xmin);
				}
			}
			// The M range and values are read only to move past them.
			if ((tData == MULTIPOINTM) || (tData == MULTIPOINTZ)){
				// pas de valeur M traitée
				xmin = litDouble(buff);
				xmax = litDouble(buff);
				for (int i = 1; i <= nbPoints; i++) {
					xmin = litDouble(buff);
				}
			}
			// A failed multipoint flags the layer corrupted, yet the break still reaches the len +
			// 8 return, so the caller goes on reading.
			if (status){
				return len + 2*4;
			} else {
				m_isCorrupted = true;
				mLog.trace(Log.WARNING, "litBlocData", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
				mLog.trace(Log.DEBUG, "litBlocData", "Echec de lecteure des " + nbPoints+" points du bloc multipoint");
			}
			break;
		default:
			mLog.trace(Log.DEBUG, "litBlocData", "NON GERE : "+"ligne indice "+ind+" type data= "+tData);
			// Unknown types are skipped byte by byte, after the 4-byte type already read. An end of
			// file in the middle throws EOFException.
			for ( int i = 4; i < len; i++){
				buff.readByte();
			}
		}
		return len +2*4;
	}

	/**
	 * Lecture d'une polyligne ou d'un polygone, chargé comme une trace.
	 * 
	 * @param buff flux de lecture
	 * @param indLigne numéro d'enregistrement
	 * @param typeData type de géométrie
	 * @return nombre d'octets lus
	 * @throws IOException
	 */
	private int litUnPolygone(DataInputStream buff, int indLigne, int typeData)
			throws IOException {
		int ind_part = 1, type = POINT;
		double xmin = litDouble(buff);
		double xmax = litDouble(buff);
		double ymin = litDouble(buff);
		double ymax = litDouble(buff);
		int nbParts = litIntegerLittleIndian(buff);		// nombre de parties dans le polygone
		int nbPoints = litIntegerLittleIndian(buff);
		
		mLog.trace(Log.DEBUG, "litUnPolygone", "ligne indice "+indLigne+" data= polygone "+
				" avec "+nbParts+" parties, et "+nbPoints+" points à lire");
		mLog.trace(Log.DEBUG, "litUnPolygone", "points dans la zone "+xmin+','+ymin+" à "+xmax+','+ymax);

		boolean status = true;
		// le tableau grandit au fil de la lecture, selon les données réellement présentes
		int tabPart[] = new int[Math.min(nbParts, 1024)];
		for (int i = 0; i < nbParts; i++) {
			if (i >= tabPart.length)
				tabPart = Arrays.copyOf(tabPart, (int) Math.min((long) nbParts, 2L * tabPart.length));
			tabPart[i] = litIntegerLittleIndian(buff);
			mLog.trace(Log.DEBUG, "litUnPolygone", "index de la partie "+i+" : "+tabPart[i]);
		}
		mLog.trace(Log.DEBUG, "litUnPolygone", "lecture des "+nbPoints+" points");
		// lecture des points
		int ind_pts = 1;
		// type is POINT here, so traces get names such as "1 0". The number is the trace count
		// before this trace is added.
		TracePoints trace = new TracePoints(STYLE_TRACK,
				type + " " + m_lstTrace.size(),
				type + " " + m_lstTrace.size(), 
				"trk");
		m_lstTrace.add(trace);
		mLog.trace(Log.DEBUG, "litUnPolygone", "Boucle sur les parties de trace  avec "+nbParts+" parties, et "+nbPoints+" points à lire");
		for (ind_part = 0; ind_part < nbParts; ind_part++){
			mLog.trace(Log.DEBUG, "litUnPolygone", "Ind_part="+ind_part+
					" ind_pts= "+ind_pts);
			// Each part of the record opens a new segment in the same trace.
			trace.ajouteSegment();
			
			// ind_pts counts from 1 across all parts. A part ends once the next point (index ind_pts-1
			// from 0) is the start index of the next part, and the last part takes every remaining point.
			while (ind_pts <= nbPoints){
				mLog.trace(Log.DEBUG2, "litUnPolygone", "Lecture du point= "+ind_pts+" sur la partie : "+ind_part);
				if (!litPointPolygone(buff, trace, indLigne, ind_part, ind_pts, POINT)){
					mLog.trace(Log.DEBUG, "litUnPolygone", "Erreur lecture sur la ligne"+indLigne+
							" indice partie="+ind_part+
							" indice point="+ind_pts);
					// After a failed point, reading goes on with the next point so that the
					// point count stays in step with the stream.
					status = false;
				}
				ind_pts++;
				if (((ind_part+1) < nbParts) && (ind_pts > tabPart[ind_part+1]))
					break;
			}
		}
		ArrayList<Pt_Graph> lstPts = trace.getListePoints(0);
		// fin de lecture : regarde s'il y a des Zs
		
		mLog.trace(Log.DEBUG, "litUnPolygone", "Lecture des datas Z et M");
		if ((typeData == POLYLINEZ) || (typeData == POLYGONEZ)){
			xmin = litDouble(buff);
			xmax = litDouble(buff);
			mLog.trace(Log.DEBUG2, "litUnPolygone", "lecture des Z sur le polygone "+
					"ayant "+nbPoints+" points");
			// les Z suivent les points de toutes les parties, segment après segment
			for (int i = 1, seg = 0, j = 0; i <= nbPoints; i++, j++) {
				mLog.trace(Log.DEBUG2, "litUnPolygone", "lecture sur la ligne"+indLigne+
						" indice du point="+i);
				xmin = litDouble(buff);
				while (lstPts != null && j >= lstPts.size()) {
					lstPts = trace.getListePoints(++seg);
					j = 0;
				}
				if (lstPts != null) lstPts.get(j).setPositionPoint(null, null, xmin);
			}
		}
		// lecture of the Measured value
		if ((typeData == POLYLINEM) || (typeData == POLYGONEM) || (typeData == POLYLINEZ) || (typeData == POLYGONEZ)) {
			// pas de valeur M traitée
			xmin = litDouble(buff);
			xmax = litDouble(buff);
			for (int i = 1; i <= nbPoints; i++) {
				xmin = litDouble(buff);
			}
		}
		// Example: for 1 part and 5 points the base is 16 + 32 + 4 + 80 = 132 bytes, and the M or
		// Z types add 16 + 8 per point. litBlocData only logs this value.
		int taille = 2*2*4 + 4*8 + 4*nbParts+16*nbPoints;
		if ((typeData == POLYLINEM) || (typeData == POLYGONEM))
			taille += 16+nbPoints*8;
		if ((typeData == POLYLINEZ) || (typeData == POLYGONEZ))
			taille += 16+nbPoints*8;
		if (status){
			return taille;
		} else {
			m_isCorrupted = true;
			mLog.trace(Log.WARNING, "litBlocData", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
			mLog.trace(Log.DEBUG, "litBlocData", "Echec de lecteure des " + nbPoints+" points du bloc multipoint");
			// On failure only the fixed fields and the part indices are counted.
			return 2*2*4 + 4*8+4*nbParts;
		}
	}
	
	/**
	 * Lecture d'un point d'un polygone et ajout dans la trace.
	 *
	 * @param buff flux de lecture
	 * @param trace trace recevant le point
	 * @param ind numéro d'enregistrement
	 * @param ind_part indice de la partie
	 * @param ind_pts indice du point
	 * @param type type de point à lire
	 * @return true si le point a été ajouté à la trace
	 * @throws IOException
	 */
	private boolean litPointPolygone(DataInputStream buff, TracePoints trace, int ind, 
			int ind_part, int ind_pts, int type) 
					throws IOException{
		PT_Data ptData = readPoint(buff, ind, type, ind_pts);
		if (ptData != null){
			ptData.setStyle(STYLE_TRACK);
			// composition point 
			Pt_Graph pt = m_symbolesPt.getPoint(ptData);
			if (pt != null) {
				pt.setNomCalque(m_nomFich);
				// ajoute le point dans la trace si les données sont correctes
				if (!pt.isBadData()) {
					trace.ajoutePointTrace(pt);
					mLog.trace(Log.DEBUG2, "litBlocData", "Lecture d'un point topo avec succès pt "+ind+
							"_"+ind_pts+" x= "+pt.getXTerrain()+" y="+pt.getYTerrain());
					return true;
				} else {
					mLog.trace(Log.WARNING, "litBlocData", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
				}
			} else {
				mLog.trace(Log.WARNING, "litBlocData", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
				mLog.trace(Log.DEBUG, "litBlocData", "ligne indice "+ind+" type data= "+type);
				m_isCorrupted = true;
			}
		} else {
			mLog.trace(Log.WARNING, "litBlocData", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
			mLog.trace(Log.DEBUG, "litBlocData", "ligne indice "+ind+" type data= "+type);
			m_isCorrupted = true;
		}
		return false;
	}
	
	/**
	 * Lecture d'un point topo et ajout dans la liste des points.
	 * 
	 * @param buff flux de lecture
	 * @param indLigne numéro d'enregistrement
	 * @param indPoint indice du point
	 * @param tData type de géométrie
	 * @return true si le point a été ajouté à la liste
	 * @throws IOException
	 */
	private boolean litUnPointData(DataInputStream buff, int indLigne, int indPoint, int tData) 
					throws IOException{
		// Multipoint types map to POINT, so readPoint reads only X and Y. litBlocData then reads
		// the Z and M arrays after all the points.
		int type = POINT;
		if (tData == POINTM)
			type = POINTM;
		else if (tData == POINTZ)
			type = POINTZ;
		PT_Data ptData = readPoint(buff, indLigne, type, indPoint);
		if (ptData != null){
			// composition point 
			Pt_Graph pt = m_symbolesPt.getPoint(ptData);
			if (pt != null) {
				pt.setNomCalque(m_nomFich);
				// ajoute le point dans la liste des points si les données sont correctes
				if (!pt.isBadData()) {
					m_lstPts.add(pt);
					mLog.trace(Log.DEBUG2, "litUnPointData", "Lecture d'un point topo avec succès pt "+indLigne+
							"_"+indPoint+" x= "+pt.getXTerrain()+" y="+pt.getYTerrain());
					return true;
				} else {
					// Bad points are kept apart in m_lstPtKO, and the method still returns false.
					m_lstPtKO.add(pt);
				}
			} else {
				mLog.trace(Log.WARNING, "litUnPointData", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
				mLog.trace(Log.DEBUG, "litUnPointData", "ligne indice "+indLigne+" type data= "+tData);
				m_isCorrupted = true;
			}
		} else {
			mLog.trace(Log.WARNING, "litUnPointData", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
			mLog.trace(Log.DEBUG, "litUnPointData", "ligne indice "+indLigne+" type data= "+tData);
			m_isCorrupted = true;
		}
		return false;
	}
	
	/**
	 * Lecture des coordonnées d'un point.
	 * 
	 * @param buff flux de lecture
	 * @param ind numéro d'enregistrement
	 * @param tData type de point
	 * @param indPoint indice du point
	 * @return point lu
	 * @throws IOException
	 */
	private PT_Data readPoint (DataInputStream buff, int ind, int tData, int indPoint)
			throws IOException{
		
		double x = litDouble(buff);
		double y = litDouble(buff);
		double z = 0;
		double m = 0;
		// Extra values are read only for POINTM and POINTZ (Z before M). m is never stored, only logged.
		if (tData == POINTZ)
			z = litDouble(buff);
		if ((tData == POINTM) || (tData == POINTZ))
			m = litDouble(buff);
		PT_Data pt = new PT_Data( "Pt " + ind + "_" + indPoint, x, y);
		pt.setLibelle( "Point " + ind + "_" + indPoint);
		pt.setZ( z);
		mLog.trace(Log.DEBUG2, "readPoint", "Lecture d'un point topo avec succès pt "+ind+
				"_"+indPoint+" x= "+x+" y="+y+" z="+z+" et m="+m);
		return pt;
	}
	
	/**
	 * Lecture d'un entier 32 bits en format Little Endian
	 * 
	 * @param buff flux de lecture
	 * @return valeur de l'entier lu
	 * @throws IOException 
	 */
	private int litIntegerLittleIndian(DataInputStream buff) 
			throws IOException{
		byte tab[] = new byte[4];
		// Any short read, including -1 at end of stream, is raised as EOFException. litBlocData
		// and litObjet rely on this to detect the end of the data.
		int nb = buff.read(tab, 0, 4);
		if (nb != 4){
			mLog.trace(Log.DEBUG2, "litIntegerLittleIndian", "echec de lecture d'un entier Big Endian. Lus : "+nb+" octets");
			throw new EOFException("lecture entier Little Endian");
		}
		int val = ByteBuffer.wrap(tab).order(ByteOrder.LITTLE_ENDIAN).getInt();
		mLog.trace(Log.DEBUG2, "litIntegerLittleIndian", "Lecture de val = "+tab[0]+" "+tab[1]+" "+tab[2]+" "+tab[3]+"  résult="+val);
		return val;
	}
	
	/**
	 * Lecture d'un entier 32 bits en format Big Endian
	 * 
	 * @param buff flux de lecture
	 * @return valeur de l'entier lu
	 * @throws IOException 
	 */
	private int litIntegerBigIndian(DataInputStream buff) 
			throws IOException{
		byte tab[] = new byte[4];
		int nb = buff.read(tab, 0, 4);
		if (nb != 4){
			mLog.trace(Log.DEBUG2, "litIntegerBigIndian", "echec de lecture d'un entier Big Endian. Lus : "+nb+" octets");
			throw new EOFException("lecture entier Big Endian");
		}
		int val = ByteBuffer.wrap(tab).order(ByteOrder.BIG_ENDIAN).getInt();
		mLog.trace(Log.DEBUG2, "litIntegerBigIndian", "Lecture de val = "+tab[0]+" "+tab[1]+" "+tab[2]+" "+tab[3]+"  résult="+val);
		return val;
	}
	
	/**
	 * Lecture d'un double 64 bits en format Little Endian
	 * 
	 * @param buff flux de lecture
	 * @return valeur du double lu
	 * @throws IOException 
	 */
	private double litDouble(DataInputStream buff) 
			throws IOException{
		// read IEEE 754 double in Little Endian
		byte tab[] = new byte[8];
		// The same rule applies to the eight bytes of a double.
		int nb = buff.read(tab, 0, 8);
		if (nb != 8){
			mLog.trace(Log.DEBUG2, "litDouble", "echec de lecture d'un entier Big Endian. Lus : "+nb+" octets");
			throw new EOFException("lecture entier Big Endian");
		}
		mLog.trace(Log.DEBUG2, "litDouble", "Lecture des octets avant wrap "+tab[0]+' '+tab[1]+' '+tab[2]+' '+tab[3]+' '+tab[4]+' '+tab[5]+' '+tab[6]+' '+tab[7]);
		double val = ByteBuffer.wrap(tab).order(ByteOrder.LITTLE_ENDIAN).getDouble();
		mLog.trace(Log.DEBUG2, "litDouble", "valeur little_endian valeur="+val+
				" en big endian : "+ByteBuffer.wrap(tab).order(ByteOrder.BIG_ENDIAN).getDouble());
		return val;
	}

	/**
	 * Ecriture d'un entier selon le format Big Endian
	 * 
	 * @param buff flux d'écriture
	 * @param val valeur à écrire
	 * @throws IOException 
	 */
	private void ecritIntegerBigIndian(DataOutputStream buff, int val) 
			throws IOException{
		// A new ByteBuffer is big-endian, so the bytes are already in big-endian order when
		// array() is taken.
		byte tab[] = ByteBuffer.allocate(4).putInt(val).order(ByteOrder.BIG_ENDIAN).array();
		buff.write(tab);
		
		mLog.trace(Log.DEBUG2, "ecritIntegerBigIndian", "Ecriture de val = "+val+" soit :"+tab[0]+" "+tab[1]+" "+tab[2]+" "+tab[3]);
	}
	
	/**
	 * Ecriture d'un entier selon le format Little Endian
	 * 
	 * @param buff flux d'écriture
	 * @param val valeur à écrire
	 * @throws IOException 
	 */
	private void ecritIntegerLittleIndian(DataOutputStream buff, int val) 
			throws IOException{
		// octets en Big Endian, puis inversés
		byte tab[] = ByteBuffer.allocate(4).putInt(val).order(ByteOrder.BIG_ENDIAN).array();
		// Swapping the outer pair, then the inner pair, reverses the bytes. For example, 1000
		// gives 00 00 03 E8, which is written as E8 03 00 00.
		byte tmp = tab[0];
		tab[0] = tab[3];
		tab[3] = tmp;
		tmp = tab[1];
		tab[1] = tab[2];
		tab[2] = tmp;
		buff.write(tab);
		
		mLog.trace(Log.DEBUG2, "ecritIntegerLittleIndian", "Ecriture de val = "+val+" soit :"+tab[0]+" "+tab[1]+" "+tab[2]+" "+tab[3]);
	}
	
	/**
	 * Ecriture d'une valeur double selon le format Little Endian
	 * 
	 * @param buff flux d'écriture
	 * @param val valeur à écrire
	 * @throws IOException 
	 */
	private void ecritDoubleLittleIndian(DataOutputStream buff, double val) 
			throws IOException {
		// octets en Big Endian, puis inversés
		byte tab[] = ByteBuffer.allocate(8).putDouble(val).order(ByteOrder.BIG_ENDIAN).array();
		byte tmp = tab[0];
		// Swapping i with 7 - i for i from 0 to 3 reverses all eight bytes.
		for (int i = 0; i < 4; i++){
			tmp = tab[i];
			tab[i] = tab[7-i];
			tab[7-i] = tmp;
		}
		buff.write(tab);
	}
	
	/**
	 * Détermine les min et max de la liste de points et traces.
	 * 
	 * @return double[] min et max formé de 6 valeurs : x min, x max,
	 *         y min, y max, z min et z max
	 */
	private double[] getBornesXYZ() {
		double[] tab = { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		// parcours de la liste des points si elle est non vide
		for (int i = 0; i < 3; i++) {
			// The bounds start at +/- Double.MAX_VALUE so that the first point sets them. With no
			// points and no traces, these extremes are what gets written.
			tab[2 * i] = Double.MAX_VALUE;
			tab[2 * i + 1] = -Double.MAX_VALUE;
		}
		for (int i = 0; i < m_lstPts.size(); i++){
			testBornePt(m_lstPts.get(i), tab);
		}
		for (int i = 0; i < m_lstTrace.size(); i++) {
			TracePoints trace = m_lstTrace.get(i);
			for (int j = 0; ; j++) {
				ArrayList<Pt_Graph> lst = trace.getListePoints(j);
				if (lst == null)
					break;
				for (int k = 0; k < lst.size(); k++) {
					Pt_Graph pt = lst.get(k);
					testBornePt(pt, tab);
				}
			}
		}
		return tab;
	}
	
	/**
	 * Met à jour les bornes avec les coordonnées du point.
	 * 
	 * @param pt point à tester
	 * @param tab bornes x min, x max, y min, y max, z min, z max
	 */
	private void testBornePt(Pt_Graph pt, double[] tab){
		if (pt.getXTerrain() < tab[0]) {
			tab[0] = pt.getXTerrain();
		}
		if (pt.getXTerrain() > tab[1]) {
			tab[1] = pt.getXTerrain();
		}
		if (pt.getYTerrain() < tab[2]) {
			tab[2] = pt.getYTerrain();
		}
		if (pt.getYTerrain() > tab[3]) {
			tab[3] = pt.getYTerrain();
		}
		if (pt.getZTerrain() < tab[4]) {
			tab[4] = pt.getZTerrain();
		}
		if (pt.getZTerrain() > tab[5]) {
			tab[5] = pt.getZTerrain();
		}
	}
	
	/**
	 * Transfère tous les points des traces dans la liste des points, puis vide les traces.
	 * 
	 * @return true
	 */
	private boolean bidouille(){
		// transfert des traces dans des points
		mLog.trace(Log.DEBUG, "bidouille", "Transformation des traces gps en points : Nb traces="+m_lstTrace.size());
		for (int i = 0; i < m_lstTrace.size(); i++) {
			TracePoints trace = m_lstTrace.get(i);
			for (int j = 0; ; j++) {
				ArrayList<Pt_Graph> lst = trace.getListePoints(j);
				if (lst == null)
					break;
				mLog.trace(Log.DEBUG, "ecritObjet", 
						"transfert d'une liste de  points dans une traces topo. Nb points="+lst.size());
				for (int k = 0; k < lst.size(); k++) {
					Pt_Graph pt = lst.get(k);
					// The same Pt_Graph objects move into m_lstPts and the traces are then
					// cleared, so the next export takes the MULTIPOINTZ branch.
					m_lstPts.add(pt);
				}
			}
		}
		m_lstTrace.clear();
		return true;
	}
	
	/**
	 * Test du module : lecture, dessin et export de fichiers SHP.
	 * 
	 * @param mesStyles styles à utiliser
	 * @return true si le test est ok
	 */
	public static boolean test( LstStyles mesStyles){
		LstPtSHP test = new LstPtSHP();
		test.setStyles( new LstStylesSpe(mesStyles));
		Timage img = new Timage();
		boolean status = true;
		status = img.ouvreFichierImage("demo/Frippi.jpg", "");
		Carroyage carroy = new Carroyage( test.getStyles());
		String lst[] = {" \t1046000.0\t6303500.0\t0.0\t0.0\t0.0\t\tCARROYAGE",
				" \t1053000.0\t6303500.0\t0.0\t1100.0\t0.0\t\tCARROYAGE",
				" \t1046000.0\t6306500.0\t0.0\t0.0\t1500.0\t\tCARROYAGE",
				" \t1053000.0\t6306500.0\t0.0\t1100.0\t1500.0\t\tCARROYAGE"};
		status = carroy.litObjet(lst) && status;
		// calibration de la carte
		Mat_Proj matProj = new Mat_Proj();
		// A null projection means the calibration from the four grid lines failed, and the test
		// ends there.
		matProj = carroy.calculMatProj(matProj);
		if (matProj == null){
			test.mLog.trace( Log.ERROR, "test", 
					Lang.getMsg("Echec de calibration de l'image"));
			return false;
		}
		// charge le fichier SHP de test
		test.litObjet("test/Margua.shp", null);
		// Points must be projected with matProj before they are drawn.
		test.projetePoint(matProj);
		// dessin sur l'image
		MultiProc.attendreFinCalculs();
		status = test.dessineObj(null) && status;
		MultiProc.attendreFinCalculs();
		status = test.ajouteDessinCarte(img.getGraphics(), null) && status;
		// enregistrement de l'image
		status = img.enregistreFichierImage("test/result/MargaResultSHP.png") && status;
		if (test.exportObjet("test/result", "FichierSHP.shp") == null){
			test.mLog.trace( Log.ERROR, "test()", "Erreur lors de l'export du fichier SHP");
			status = false;
		}
		// chargement du fichier exporté
		test = new LstPtSHP();
		test.setStyles( new LstStylesSpe(mesStyles));
		img = new Timage();
		status = img.ouvreFichierImage("demo/Frippi.jpg", "");
		carroy = new Carroyage( test.getStyles());
		String lst2[] = {" \t1046000.0\t6303500.0\t0.0\t0.0\t0.0\t\tCARROYAGE",
				" \t1053000.0\t6303500.0\t0.0\t1100.0\t0.0\t\tCARROYAGE",
				" \t1046000.0\t6306500.0\t0.0\t0.0\t1500.0\t\tCARROYAGE",
				" \t1053000.0\t6306500.0\t0.0\t1100.0\t1500.0\t\tCARROYAGE"};
		status = carroy.litObjet(lst2) && status;
		// calibration de la carte
		matProj = new Mat_Proj();
		matProj = carroy.calculMatProj(matProj);
		if (matProj == null){
			test.mLog.trace( Log.ERROR, "test", 
					Lang.getMsg("Echec de calibration de l'image"));
			return false;
		}
		// charge le fichier SHP exporté
		test.litObjet("test/result/FichierSHP.shp", null);
		test.projetePoint(matProj);
		// dessin sur l'image
		MultiProc.attendreFinCalculs();
		status = test.dessineObj(null) && status;
		MultiProc.attendreFinCalculs();
		status = test.ajouteDessinCarte(img.getGraphics(), null);
		// get(0) requires the re-read file to yield at least one trace. The export writes traces
		// only when the first file loaded no topo points.
		test.mLog.trace( Log.DEBUG, "test", "enreg image avec "+test.getNbPoints(null)+" et "+
				test.m_lstTrace.size()+" trace et "+test.m_lstTrace.get(0).getNbPoints()+" points");
		
		// enregistrement de l'image
		status = img.enregistreFichierImage("test/result/MargaResultSHP2.png") && status;
		// export de la liste des points (les traces sont transformées en points)
		test.bidouille();
		if (test.exportObjet("test/result", "FichierSHP_pts.shp") == null){
			test.mLog.trace( Log.ERROR, "test()", "Erreur lors de l'export du fichier SHP");
			status = false;
		}
		// chargement du fichier exporté
		test = new LstPtSHP();
		test.setStyles( new LstStylesSpe(mesStyles));
		img = new Timage();
		status = img.ouvreFichierImage("demo/Frippi.jpg", "");
		carroy = new Carroyage( test.getStyles());
		String lst3[] = {" \t1046000.0\t6303500.0\t0.0\t0.0\t0.0\t\tCARROYAGE",
				" \t1053000.0\t6303500.0\t0.0\t1100.0\t0.0\t\tCARROYAGE",
				" \t1046000.0\t6306500.0\t0.0\t0.0\t1500.0\t\tCARROYAGE",
				" \t1053000.0\t6306500.0\t0.0\t1100.0\t1500.0\t\tCARROYAGE"};
		status = carroy.litObjet(lst3) && status;
		// calibration de la carte
		matProj = new Mat_Proj();
		matProj = carroy.calculMatProj(matProj);
		if (matProj == null){
			test.mLog.trace( Log.ERROR, "test", 
					Lang.getMsg("Echec de calibration de l'image"));
			return false;
		}
		// charge le fichier SHP de points exporté
		test.litObjet("test/result/FichierSHP_pts.shp", null);
		test.projetePoint(matProj);
		// dessin sur l'image
		MultiProc.attendreFinCalculs();
		status = test.dessineObj(null) && status;
		MultiProc.attendreFinCalculs();
		status = test.ajouteDessinCarte(img.getGraphics(), null);
		test.mLog.trace( Log.DEBUG, "test", "enreg image avec "+test.getNbPoints(null)+" et "+
				test.m_lstTrace.size()+" traces");
		
		// enregistrement de l'image
		status = img.enregistreFichierImage("test/result/MargaResultSHP3.png") && status;
	
		if (status)
			test.mLog.trace( Log.INFO, "test()", "Test du module LstPtSHP OK");
		else
			test.mLog.trace( Log.ERROR, "test()", "Test du module LstPtSHP En erreur");
		return status;
	}
}
