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

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * cette classe gere une liste de points ainsi que des traces au format KML (format XML de Google Earth)
 * <br>Un Placemark avec un Point donne un point (name = code, description = libellé),
 * un Placemark avec un LineString donne une trace. Les coordonnées lon,lat[,alt] sont gardées en degrés.
 */
public class LstPtKML extends Obj_LstPtGraphTrace
{
	/** classe de gestion de logs */
	private Log mLog;

	/** styles des points et des lignes des traces */
	private static String STYLE_TRACK_PT = "TRACE_GPS_PT";
	private static String STYLE_TRACK_LINE = "TRACE_GPS";

	/** constructeur par défaut */
	public LstPtKML()
	{
		super();
		mLog = new Log("LstPtKML");
	}

	/**
	 * lecture d'un fichier KML : points et traces des Placemark, les autres éléments sont ignorés
	 *
	 * @param nomFich nom du fichier contenant la liste de points
	 * @param dossierRacine défini le dossier de reference (chemin relatif)
	 * @return vrai si le fichier a pu être lu
	 */
	@Override
	public boolean litObjet(String nomFich, String dossierRacine)
	{
		String nom = analyseParamInit(nomFich, dossierRacine);
		if (nom == null) return false;
		m_nomFich = nom;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//pas de résolution d'entités externes
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = dbf.newDocumentBuilder().parse(new File(m_nomFich));
			// Placemarks are usually nested in Document and Folder elements
			NodeList lstPlace = doc.getElementsByTagName("Placemark");
			for (int i = 0; i < lstPlace.getLength(); i++)
			{
				Element place = (Element) lstPlace.item(i);
				String code = getChampElem(place, "name");
				String libel = getChampElem(place, "description");
				if (code == null) code = "pt" + i;
				if (libel == null) libel = code;
				NodeList lstCoord = place.getElementsByTagName("Point");
				if (lstCoord.getLength() > 0)
					ajoutPoint(code, libel, getChampElem((Element) lstCoord.item(0), "coordinates"));
				lstCoord = place.getElementsByTagName("LineString");
				if (lstCoord.getLength() > 0)
					ajoutTrace(code, libel, getChampElem((Element) lstCoord.item(0), "coordinates"));
			}
			mLog.trace(Log.DEBUG, "litObjet", "Lecture du fichier KML " + m_nomFich + " : " + m_lstPts.size() + " points, " + m_lstTrace.size() + " traces");
			m_isModified = false;
			return true;
		}
		catch (Exception e)
		{
			mLog.trace(Log.ERROR, e, "litObjet", Tools.formatChaineParam(Lang.getMsg("Erreur de lecture du fichier %% %%"), "KML", m_nomFich));
		}
		return false;
	}

	/**
	 * enregistre la liste des points dans un document KML (les traces ne sont pas enregistrées)
	 *
	 * @param fichCarte fichier de la carte (sert au chemin relatif)
	 * @param fichier nom du fichier s'il est nouveau
	 * @return la ligne de configuration du calque, ou null en cas d'échec
	 */
	@Override
	public String ecritObjet(String fichCarte, String fichier)
	{
		if ((m_nomFich == null) && (fichier == null))
		{
			mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Aucun fichier chargé, impossible de faire une sauvegarde"));
			return null;
		}
		if (fichier == null) fichier = m_nomFich;
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element racine = document.createElement("kml");
			racine.setAttribute("xmlns", "http://www.opengis.net/kml/2.2");
			document.appendChild(racine);
			Element doc = document.createElement("Document");
			racine.appendChild(doc);
			for (Pt_Graph pt : m_lstPts)
			{
				Element place = document.createElement("Placemark");
				doc.appendChild(place);
				ajoutChamp(place, "name", pt.getCode());
				ajoutChamp(place, "description", pt.getLib());
				Element point = document.createElement("Point");
				place.appendChild(point);
				ajoutChamp(point, "coordinates", pt.getXTerrain() + "," + pt.getYTerrain() + "," + pt.getZTerrain());
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(new File(fichier)));
			m_nomFich = fichier;
		}
		catch (Exception e)
		{
			mLog.trace(Log.ERROR, e, "ecritObjet", Tools.formatChaineParam(Lang.getMsg("Echec d'enregistrement du fichier %% au format %%"), fichier, "KML"));
			return null;
		}
		if (m_lstTrace.size() > 0)
			mLog.trace(Log.WARNING, "ecritObjet", Lang.getMsg("Seuls les points topo sont sauvegardés, les %% traces GPS du calque sont omises"), m_lstTrace.size());
		return m_valPrefix + "=" + Tools.getNomFichierEnreg(fichier, fichCarte);
	}

	/** @return le libellé avec le nombre de traces */
	@Override
	public String getLibelleInfo()
	{
		String lib = super.getLibelleInfo();
		if (m_lstTrace.size() > 0) lib += " + " + m_lstTrace.size() + " traces";
		return lib;
	}

	/** @return le type de fichier supporté */
	@Override
	public String[] getTypesFichier()
	{
		return new String[]{"KML"};
	}

	/** @return la liste des filtres pour la lecture de fichiers */
	@Override
	public ArrayList<FileFilter> getFiltresFichier()
	{
		ArrayList<FileFilter> lst = new ArrayList<FileFilter>(5);
		lst.add(new FiltreKartoFile(Lang.getMsg("Fichiers") + " KML", getTypesFichier()));
		return lst;
	}

	/** @return le code du calque : le nom du fichier sans suffix */
	@Override
	public String getCode()
	{
		return Tools.getNomFichierSansSuffix(m_nomFich);
	}

	/**
	 * ajoute un point lu dans un Placemark
	 * @param coord coordonnées "lon,lat[,alt]"
	 */
	private void ajoutPoint(String code, String libel, String coord)
	{
		Double[] xyz = litCoordonnees(coord == null ? "" : coord.trim());
		PT_Data pt = new PT_Data(code, xyz[0] == null ? 0.0 : xyz[0], xyz[1] == null ? 0.0 : xyz[1]);
		pt.setZ(xyz[2]);
		pt.setLibelle(libel);
		if (xyz[0] == null || xyz[1] == null)
		{
			mLog.trace(Log.WARNING, "ajoutPoint", Lang.getMsg("Erreur dans les données lues pour le point")
					+ ": " + '"' + code + '"' + ": " + Lang.getMsg("les coordonées ne sont pas des valeurs numériques."));
			pt.setBadData();
		}
		Pt_Graph ptf = m_symbolesPt.getPoint(pt);
		if (ptf == null)
		{
			mLog.trace(Log.WARNING, "ajoutPoint", Lang.getMsg("Mauvais format de donnée recu dans le fichier") + ' ' + m_nomFich);
			return;
		}
		ptf.setNomCalque(m_nomFich);
		if (ptf.isBadData()) m_lstPtKO.add(ptf);
		else m_lstPts.add(ptf);
	}

	/**
	 * ajoute une trace lue dans un Placemark
	 * @param coord liste de coordonnées "lon,lat[,alt]" séparées par des blancs
	 */
	private void ajoutTrace(String code, String libel, String coord)
	{
		TracePoints trace = new TracePoints(STYLE_TRACK_LINE, code, libel, "kml");
		trace.ajouteSegment();
		String[] lst = (coord == null) ? new String[0] : coord.trim().split("\\s+");
		for (int i = 0; i < lst.length; i++)
		{
			Double[] xyz = litCoordonnees(lst[i]);
			if (xyz[0] == null || xyz[1] == null)
			{
				mLog.trace(Log.WARNING, "ajoutTrace", Lang.getMsg("Erreur dans les données lues pour le point de la trace GPS")
						+ ": " + '"' + code + '"' + ": " + Lang.getMsg("les coordonées ne sont pas des valeurs numériques."));
				continue;
			}
			PT_Data pt = new PT_Data("ptTrack" + i, xyz[0], xyz[1]);
			pt.setZ(xyz[2]);
			pt.setLibelle(code);
			pt.setStyle(STYLE_TRACK_PT);
			trace.ajoutePointTrace(m_symbolesPt.getPoint(pt));
		}
		m_lstTrace.add(trace);
	}

	/**
	 * @param coord "lon,lat[,alt]"
	 * @return lon, lat (null si incorrects) et alt (0 si absente)
	 */
	private Double[] litCoordonnees(String coord)
	{
		// split on commas first: Tools.readDoubleValue reads a comma as a decimal point
		String[] val = coord.split(",");
		Double z = (val.length > 2) ? Tools.readDoubleValue(val[2]) : null;
		return new Double[]{Tools.readDoubleValue(val[0]), (val.length > 1) ? Tools.readDoubleValue(val[1]) : null,
				(z == null) ? 0.0 : z};
	}

	/** @return le texte de la première balise champ contenue dans elem, null si aucune */
	private String getChampElem(Element elem, String champ)
	{
		NodeList nl = elem.getElementsByTagName(champ);
		return (nl.getLength() == 0) ? null : nl.item(0).getTextContent();
	}

	/** ajoute une balise texte à elem */
	private void ajoutChamp(Element elem, String champ, String texte)
	{
		Element fils = elem.getOwnerDocument().createElement(champ);
		fils.appendChild(elem.getOwnerDocument().createTextNode(texte));
		elem.appendChild(fils);
	}

	/**
	 * Méthode à appeler pour tester la classe LstPtKML après toute modification.
	 *<br>-> La méthode calibre l'image demo/Frippi.jpg, lit le fichier test/Margua.kml,
	 * projette et dessine ses points sur l'image puis enregistre le résultat dans test/result/MargaResultKML.png
	 * @param mesStyles les styles de référence
	 * @return vrai si le test s'est bien déroulé
	 */
	public static boolean test(LstStyles mesStyles)
	{
		LstPtKML test = new LstPtKML();
		test.setStyles(new LstStylesSpe(mesStyles));
		Timage img = new Timage();
		boolean status = img.ouvreFichierImage("demo/Frippi.jpg", "");
		Carroyage carroy = new Carroyage(test.getStyles());
		String[] lst = new String[] {
			" \t7.660929495468736\t44.16646440513432\t0.0\t291.0\t765.0\t\tCARROYAGE",
			" \t7.677689781412482\t44.17232561856508\t0.0\t1037.0\t353.0\t\tCARROYAGE",
			" \t7.663070233538747\t44.167743902653456\t0.0\t396.0\t687.0\t\tCARROYAGE",
			" \t7.661058912053704\t44.15865800343454\t0.0\t456.0\t1285.0\t\tCARROYAGE",
			" \t7.659194860607386\t44.161576330661774\t0.0\t230.0\t1094.0\t\tCARROYAGE"};
		status = carroy.litObjet(lst) && status;
		Mat_Proj matProj = carroy.calculMatProj(new Mat_Proj());
		if (matProj == null)
		{
			test.mLog.trace(Log.ERROR, "test", Lang.getMsg("Echec de calibration de l'image"));
			return false;
		}
		status = test.litObjet("test/Margua.kml", null) && status;
		test.projetePoint(matProj);
		MultiProc.attendreFinCalculs();
		status = test.dessineObj(null) && status;
		MultiProc.attendreFinCalculs();
		status = test.ajouteDessinCarte(img.getGraphics(), null) && status;
		status = img.enregistreFichierImage("test/result/MargaResultKML.png") && status;
		status = (test.ecritObjet(".", "test/result/Margua_saved.kml") != null) && status;

		if (status) test.mLog.trace(Log.INFO, "test()", "Test du module LstPtKML OK");
		else test.mLog.trace(Log.ERROR, "test()", "Test du module LstPtKML En erreur");
		return status;
	}
}
