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
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * cette classe gere une liste de points (waypoints) ainsi que des traces et
 * routes gps au format GPX (format XML)
 */
public class LstPtGPX extends Obj_LstPtGraphTrace
{

	/**
	 * classe de gestion de logs
	 */
	private Log mLog;

	/**
	 * constructeur par défaut
	 */
	public LstPtGPX()
	{
		super();
		mLog = new Log("LstPtGPX");
	}

	//variables globales
	private String m_traceNom = null;
	private String m_traceComment = null;

	/**
	 * These are the style names given to track points and track lines.
	 */
	private static String STYLE_TRACK_PT = "TRACE_GPS_PT";
	private static String STYLE_TRACK_LINE = "TRACE_GPS";

	/**
	 * opere la lecture et l'interpretation d'un fichier GPX (waypoints, traces
	 * et routes)
	 *
	 * @param nomFich nom du fichier contenant la liste de points
	 * @param dossierRacine défini le dossier de reference (chemin relatif image)
	 * @return vrai si le fichier a pu être lu
	 */
	@Override
	public boolean litObjet(String nomFich, String dossierRacine)
	{
		//cas général
		String nom = analyseParamInit(nomFich, dossierRacine);
		if (nom == null) return false;
		m_nomFich = nom;

		//initialisations
		boolean status = true;

		//ouvre le fichier
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			//pas de résolution d'entités externes
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         	DocumentBuilder db = dbf.newDocumentBuilder();
        	Document docGPS = db.parse(new File(m_nomFich));
		    //traitement proprement dit

        	Element racine = docGPS.getDocumentElement();//gpx

        	//logs lecture des parametres
        	NodeList lstParam = racine.getChildNodes();
        	mLog.trace(Log.DEBUG,"litObjet","Nombre de paramètres dans le fichier : "+lstParam.getLength());

        	for (int i = 0; i < lstParam.getLength(); i++)
        	{
        		//liste les paramètres de la liste de points
        		Node elem = lstParam.item(i);
        		// Only element children are handled; whitespace text and comments between tags are
        		// skipped.
        		if (elem.getNodeType() == Node.ELEMENT_NODE)
        		{
	        		if (elem.getNodeName().equals("wpt"))
	        		{
	        			try {
	        				//traite le point
	        				status = litWayPoint(elem) && status;
	        			} catch (Exception e)
	        			{
	        				mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Erreur sur la lecture d'un point du fichier %% (Point:%%)"),nomFich,elem.toString());
	        				mLog.trace(Log.WARNING,e, "litObjet",null);
	        				status = false;
	        			}
	        		} else
	            	if (elem.getNodeName().equals("trk"))
	            	{
	            		try {
	            			//traite la track
	            			status = litTrack(elem, "trk") && status;
	        			} catch (Exception e)
	        			{
	        				mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Erreur sur la lecture d'une trace gps du fichier %% (WayPoint:%%)"),nomFich,elem.toString());
	        				mLog.trace(Log.WARNING,e, "litObjet",null);
	        				status = false;
	        			}
	            	} else
		            if (elem.getNodeName().equals("rte"))
		            {
		            	try {
	            			//traite la route
	            			status = litTrack(elem, "rte") && status;
	        			} catch (Exception e)
	        			{
	        				mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Erreur sur la lecture d'une trace gps du fichier %% (WayPoint:%%)"),nomFich,elem.toString());
	        				mLog.trace(Log.WARNING,e, "litObjet",null);
	        				status = false;
	        			}
	            	} else
	            	{
	            		// Unknown elements such as metadata are only logged and do not change
	            		// status.
	            		mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Type d'élément inconnu (%%) dans le fichier %% %%"),elem.getNodeName(),"GPS",nomFich);
	            	}
        		}
        	}

	        mLog.trace(Log.DEBUG,"litObjet","Lecture du fichier GPS "+nomFich+" OK");
	        // The layer has just been loaded, so it starts without pending changes.
	        m_isModified = false;

	        // This warning is logged only when at least one valid waypoint was kept. Failures in a
	        // file with no valid waypoint pass silently here.
	        if ((m_lstPts.size() > 0)&&(!status))
	        {
	        	status = true;
	        	mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Des erreurs dans le fichier %%, tous les points ne sont pas visibles"),m_nomFich);
	        }
	        // Once the document parses, the method reports success whatever the per-element
	        // results. Element failures only show in the log.
	        return true;
		} catch (ParserConfigurationException pce)
		{
		    mLog.trace(Log.ERROR, pce, "readPropertieFile", Tools.formatChaineParam(Lang.getMsg("Erreur de lecture du fichier %% %%"),"gps",nomFich));

		} catch (SAXException se)
		{
		    mLog.trace(Log.ERROR, se, "readPropertieFile", Tools.formatChaineParam(Lang.getMsg("Erreur de lecture du fichier %% %%"),"gps",nomFich));

		} catch (IOException ioe)
		{
		    mLog.trace(Log.ERROR, ioe, "readPropertieFile", Tools.formatChaineParam(Lang.getMsg("Erreur de lecture du fichier %% %%"),"gps",nomFich));
		}

		return false;
	}


	/**
	 * enregistre une liste de points
	 *
	 * @param fichCarte fichier de la carte (sert au chemin relatif)
	 * @param fichier nom du fichier s'il est nouveau
	 * @return la ligne de configuration du calque, ou null en cas d'échec
	 */
	@Override
	public String ecritObjet(String fichCarte, String fichier)
	{
		// A target is needed: either a file already loaded or an explicit name.
		if ((m_nomFich == null)&&(fichier == null))
		{
			mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Aucun fichier chargé, impossible de faire une sauvegarde") );
			return null;
		}

		if (fichier == null) fichier = m_nomFich;

		boolean status = false;
		int nb = 0;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			//cree le document
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			//fixe la balise racine
			Element racine = document.createElement("gpx");
			document.appendChild(racine);
			//creation d'en-tete
			Comment commentaire = document.createComment("wpt");
			racine.appendChild(commentaire);
			//creation des attributs de champs
			racine.setAttribute("xmlns", "http://www.topografix.com/GPX/1/1");
			racine.setAttribute("creator", "karto.ixrotor.fr/Karto");
			racine.setAttribute("version","1.1");
			racine.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			racine.setAttribute("xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
			//creation des noeuds
			for(int i = 0; i < m_lstPts.size(); i++)
			{
				Pt_Graph pt = m_lstPts.get(i);
				Element point = document.createElement("wpt");
				racine.appendChild(point);
				// x is written as lon and y as lat, the same mapping litWayPoint uses when
				// reading.
				point.setAttribute("lon",""+pt.getXTerrain());
				point.setAttribute("lat",""+pt.getYTerrain());
				Element alti = document.createElement("ele");
				alti.appendChild(document.createTextNode(""+pt.getZTerrain()));
				point.appendChild(alti);
				Element param = document.createElement("name");
				param.appendChild(document.createTextNode(pt.getCode()));
				point.appendChild(param);
				param = document.createElement("desc");
				param.appendChild(document.createTextNode(pt.getLib()));
				point.appendChild(param);
				param = document.createElement("sym");
				// The sym value is read back upper-cased and kept only if it matches a known
				// style.
				param.appendChild(document.createTextNode(pt.getStyleSpe().getNomPere()));
				point.appendChild(param);
				nb++;
			}


			//ecrit le Document dans un fichier
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			StreamResult sortie = new StreamResult(new File(fichier));
			//prologue XML
			transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			//indentation 2 blancs par niveau
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			transformer.transform(source, sortie);
			m_nomFich = fichier;
			status = true;
		} catch (ParserConfigurationException e)
		{
			mLog.trace(Log.ERROR, e, "ecritObjet", Tools.formatChaineParam(Lang.getMsg("Echec d'enregistrement du fichier %% au format %%"),fichier,"GPS") );
		} catch (TransformerConfigurationException e)
		{
			mLog.trace(Log.ERROR, e, "ecritObjet", Tools.formatChaineParam(Lang.getMsg("Echec d'enregistrement du fichier %% au format %%"),fichier,"GPS") );
		} catch (TransformerException e)
		{
			mLog.trace(Log.ERROR, e, "ecritObjet", Tools.formatChaineParam(Lang.getMsg("Echec d'enregistrement du fichier %% au format %%"),fichier,"GPS") );
		}


		if (status)
		{
			mLog.trace(Log.DEBUG, "ecritObjet", "sauvegarde de la liste des points sur "+fichier+" pour "+nb+" points");
			if (m_lstTrace.size() > 0)
			{
				mLog.trace(Log.WARNING, "ecritObjet", Lang.getMsg("Seuls les points topo sont sauvegardés, les %% traces GPS du calque sont omises"),m_lstTrace.size());
			}
			// The configuration line is the layer prefix plus the file path made relative to the
			// map file.
			return m_valPrefix+"="+Tools.getNomFichierEnreg(fichier,fichCarte);
		}
		return null;
	}

	/**
	 * fournit les informations statistiques du fichier
	 *
	 * @return libellé des points
	 */
	@Override
	public String getLibelleInfo()
	{
		String lib = super.getLibelleInfo();
		// The trace count is added only when traces exist.
		if (m_lstTrace.size() > 0) lib += " + "+m_lstTrace.size()+" traces";
		return lib;
	}


	/**
	 * renvoie le type de fichier supporté par le module
	 *
	 * @return le type de fichier supporté
	 */
	@Override
	public String[] getTypesFichier()
	{
		return new String[]{"GPX"};
	}


	/**
     * renvoie la liste des filtres pour la lecture et l'affichage de fichiers
     *
     * @return la liste des filtres sur fichiers
     */
    @Override
	public ArrayList<FileFilter> getFiltresFichier()
    {
    	ArrayList<FileFilter> lst = new ArrayList<FileFilter>(5);
   		//titre
    	String suffix = " GPX";
   		lst.add(new FiltreKartoFile(Lang.getMsg("Fichiers")+suffix,getTypesFichier()));
    	return lst;
    }

    /**
     * renvoie le code du calque
     * @return la chaine codant le calque
     */
    @Override
	public String getCode()
    {
    	//identifiant du fichier
		return Tools.getNomFichierSansSuffix(m_nomFich);
	}


    /**
     * exporte la liste de points au format GPX dans un dossier
     *
     * @param dossierExport dossier où est enregistré la carte
     * @param nomFich nom du fichier d'export (nom du fichier courant si null)
     * @return la ligne de config du calque exporté, ou null en cas d'échec
     */
    @Override
	public String exportObjet(String dossierExport, String nomFich)
    {
    	// When nomFich is null, this value is replaced on the next line by the bare name of the
    	// current file.
    	String nom = dossierExport+File.separatorChar+nomFich;
    	if (nomFich == null) nom = dossierExport+File.separatorChar+Tools.getNomFichierSeul(m_nomFich);

    	//lance l'enregistrement et le retour du nom du fichier
    	if (ecritObjet(dossierExport, nom) == null) return null;

    	//renvoie la ligne de config liée à ce fichier
    	return m_valPrefix+"=."+File.separatorChar+Tools.getNomFichierSeul(nom);
    }


	/**
	 * traite une trace (ou une route) gps
	 *
	 * @param elem node de la recherche
	 * @param type type node de la recherche
	 * @return l'etat de la lecture et de l'interpretation
	 */
	private boolean litTrack(Node elem, String type)
	{
		//une route n'a pas de segments
		String segment = "trkseg";
		// Route points (rtept) sit directly under rte, while track points (trkpt) are grouped in
		// trkseg elements.
		if (type.equals("rte"))
		{
			segment = null;
			mLog.trace(Log.DEBUG,"litTrack","Lecture d'une route");
		}
		String codePt = type+"pt";

		//lit les infos du node
		Element track = (Element) elem;
		// getElementsByTagName searches all descendants, so a track with no name of its own takes
		// the first point's name.
		m_traceNom = getChampElem(track,"name");
		m_traceComment = getChampElem(track,"cmt");
		String descro = getChampElem(track,"desc");
		// Example: cmt "A", desc "B" and no name give name "A" and comment "A / B". With no cmt,
		// the comment is just "B".
		if (descro != null)
		{
			if (m_traceComment == null) m_traceComment = descro;
			else
			{
				if (m_traceNom == null) m_traceNom = m_traceComment;
				m_traceComment += " / "+descro;
			}
		}
		mLog.trace(Log.DEBUG,"litTrack","Lecture track nom="+m_traceNom+" comment="+m_traceComment+" descro="+descro);

		//ajoute une trace au fichier
		TracePoints trace = new TracePoints(STYLE_TRACK_LINE,type+" "+m_lstTrace.size(),type+" "+m_lstTrace.size(),type);

		//cherche les segments
		NodeList nl = (NodeList) track;
		if (segment != null)
		{
			nl = track.getElementsByTagName(segment);
			// A track with no trkseg is rejected before it is added, so no trace without segments
			// is stored.
			if ((nl.getLength() < 0)||(nl.item(0) == null))
			{
				mLog.trace(Log.WARNING, "litTrack", Lang.getMsg("Trace GPS %% sans aucun segment de points"), m_traceNom);
				return false;
			}

			//ajoute la trace si elle est ok
			m_lstTrace.add(trace);

			//lit toutes les segments de points
			for (int i = 0; i < nl.getLength(); i++)
			{
				//ajoute le segment à la trace
				trace.ajouteSegment();

				Element seg = (Element) nl.item(i);
				//cherche les points que contiennent chaque segment
				NodeList nl2 = seg.getElementsByTagName(codePt);
				//lit tous les points du segment
				for (int j = 0; j < nl2.getLength(); j++)
				{
					// j restarts in each segment, so default names such as "ptTrack0" repeat
					// across segments.
					ajoutPointTrack(trace,nl2.item(j),j);
				}
			}

		} else
		{
			mLog.trace(Log.DEBUG,"litTrack","Lecture d'une "+type+" de nom "+m_traceNom);
			//ajoute la trace si elle est ok
			m_lstTrace.add(trace);

			//ajoute le segment à la trace
			trace.ajouteSegment();

			//cherche les points dans le node trace
			NodeList nl2 = track.getElementsByTagName(codePt);
			//lit tous les points de la trace
			for (int j = 0; j < nl2.getLength(); j++)
			{
				ajoutPointTrack(trace, nl2.item(j), j);
			}
		}
		//montre les trace et leur taille
		mLog.trace(Log.DEBUG,"litTrack","Le fichier il y a "+m_lstTrace.size()+" traces avec "+m_lstTrace.get(m_lstTrace.size()-1).getNbPoints()+" points");

		return true;
	}

	/**
	 * ajoute un point localisé dans un node et rattaché à une trace gps
	 *
	 * @param trace la trace gps de rattachement du point
	 * @param item le point à ajouter provenant du fichier
	 * @param ind l'indice du point dans la trace à rattacher
	 */
	private void ajoutPointTrack(TracePoints trace,Node item,int ind)
	{
		//recupere les infos associes au point de la trace
		Element point = (Element) item;
		String sX = point.getAttribute("lon");
		String sY = point.getAttribute("lat");
		String sZ = getChampElem(point,"ele");
		String nom = getChampElem(point,"name");
		String libel = getChampElem(point,"desc");
		// desc takes priority over cmt for the label.
		if (libel == null) libel = getChampElem(point,"cmt");

		//conversion en valeurs numerique
		Double x = Tools.readDoubleValue(sX);
		Double y = Tools.readDoubleValue(sY);
		Double z = null;
		// ele is optional; a missing altitude ends up as 0.0.
		if (sZ != null) z = Tools.readDoubleValue(sZ);

		//si ok alors on ajoute le point-data dans la trace
		if ((x != null)&&(y != null))
		{
			//creation d'un point data avec les coordonnees puis ajout dans la liste
			if (nom == null) nom = "ptTrack"+ind;
			PT_Data pt = new PT_Data(nom, x, y);
			if (z == null) z = new Double(0.0);
			pt.setZ(z);
			//creation du libelle
			if (libel == null) pt.setLibelle(nom);
			else pt.setLibelle(libel);
			pt.setStyle(STYLE_TRACK_PT);

			//creation du point d'affichage à partir d'un symbole
			Pt_Graph ptf = m_symbolesPt.getPoint(pt);
			//ajoute le point à la liste d'une trace
			trace.ajoutePointTrace(ptf);

		} else
		{
			mLog.trace(Log.WARNING,"ajoutPointTrack",Lang.getMsg("Erreur dans les données lues pour le point de la trace GPS")
						+": "+'"'+m_traceNom+'"'+": "+Lang.getMsg("les coordonées ne sont pas des valeurs numériques."));
			mLog.trace(Log.DEBUG,"ajoutPointTrack","data="+point.toString()+" x="+sX+" y="+sY+" z="+sZ+" vx="+x+" vy="+y+" vz="+z);
		}
	}


	/**
	 * traite un point localisé dans un node gps
	 *
	 * @param elem le point à ajouter
	 * @return l'état de sa lecture
	 */
	private boolean litWayPoint(Node elem)
	{
		boolean isOK = true;

		//recupere les infos du point
		Element point = (Element) elem;
		String sX = point.getAttribute("lon");
		String sY = point.getAttribute("lat");
		String sZ = getChampElem(point,"ele");
		String nom = getChampElem(point,"name");
		String libel = getChampElem(point,"desc");
		if (libel == null) libel = getChampElem(point,"cmt");
		String symbol = getChampElem(point,"sym");

		//conversion du format texte en valeurs numeriques
		Double x = Tools.readDoubleValue(sX);
		Double y = Tools.readDoubleValue(sY);
		Double z = Tools.readDoubleValue(sZ);

		//coordonnées invalides : le point est signalé en erreur et placé en 0
		if ((x == null)||(y == null))
		{
			//message d'erreur si les données lues sont incompatibles
			mLog.trace(Log.WARNING,"litWayPoint",Lang.getMsg("Erreur dans les données lues pour le point")
						+": "+'"'+nom+'"'+": "+Lang.getMsg("les coordonées ne sont pas des valeurs numériques."));
			mLog.trace(Log.DEBUG,"litWayPoint","data="+elem.toString()+" x="+sX+" y="+sY+" z="+sZ+" vx="+x+" vy="+y+" vz="+z);
			isOK = false;
			// An invalid waypoint is kept at 0 on the faulty axis and routed to m_lstPtKO rather
			// than discarded.
			if (x == null) x = new Double(0.0);
			if (y == null) y = new Double(0.0);
		}

		//creation d'un point data avec les coordonnees puis ajout dans la liste
		PT_Data pt = new PT_Data(nom, x, y);
		if (z == null) z = new Double(0.0);
		pt.setZ(z);
		if (libel == null)
		{
			pt.setLibelle(nom);
			mLog.trace(Log.DEBUG,"litWayPoint","Pas de libellé pour le point "+nom);
		} else pt.setLibelle(libel);

		//fixe le symbole du point
		if (symbol != null)
		{
			// Symbols are matched upper-case. When no style matches, no style is set here.
			symbol = symbol.toUpperCase();
			if (m_lstStyles.chercheStyle(symbol) != null)
				pt.setStyle(symbol.toUpperCase());
			else
			{
				mLog.trace(Log.DEBUG,"litWayPoint","Style de point "+symbol+" inconnu dans les styles standards");
			}
		}

		//ajoute les donnees annexes
		pt.setAnnexe(getInfoAnnexe(elem),2);

		//si une erreur a été détectée autant le signaler
		if (!isOK) pt.setBadData();

		//creation du point d'affichage à partir d'un symbole
		Pt_Graph ptf = m_symbolesPt.getPoint(pt);
		if (ptf != null)
		{
			//ajoute le point à la liste
			ptf.setNomCalque(m_nomFich);
			if (ptf.isBadData())
				m_lstPtKO.add(ptf);
			else
				m_lstPts.add(ptf);
			return true;
		} else
		{
			//montre le message d'erreur
			mLog.trace(Log.WARNING,"litObjet",Lang.getMsg("Mauvais format de donnée recu dans le fichier")+' '+m_nomFich);
			mLog.trace(Log.DEBUG,"litObjet","WayPoint "+nom+" data="+elem.toString());
			return false;
		}
	}

	/**
	 * cherche une balise dans un node et renvoie sa valeur texte
	 *
	 * @param point le node ou faire la recherche
	 * @param champ le nom de la balise à rechercher
	 * @return la valeur de la balise
	 */
	private String getChampElem(Element point, String champ)
	{
		//cherche le champ d'info associe puis renvoie son contenu
		NodeList nl = point.getElementsByTagName(champ);
		if (nl == null) return null;
		// This returns the text of the first matching descendant at any depth, or null when there
		// is none.
		if ((nl.getLength() < 0)||(nl.item(0) == null)) return null;
		return nl.item(0).getTextContent();
	}

	/**
	 * lit et rassemble les champs d'info d'un point
	 *
	 * @param elem le node à traiter
	 * @return l'ensemble des balises définies dans le node en une seule chaine
	 */
	private String getInfoAnnexe(Node elem)
	{
		//recupere les annexes
		String annexe = "";
		// Recursive walk. Example: <wpt><name>A</name></wpt> gives "wpt = name = A ; ". Whitespace
		// text nodes also add " ; " entries, and other node kinds add only their children.
		NodeList nl = elem.getChildNodes();
		if (elem.getNodeType() == Node.ELEMENT_NODE)
		{
			annexe = elem.getNodeName()+" = ";
		} else
		if (elem.getNodeType() == Node.TEXT_NODE)
		{
			annexe = elem.getNodeValue()+" ; ";
		}
		for(int i=0;i<nl.getLength();i++)
		{
			annexe += getInfoAnnexe(nl.item(i));
		}
		return annexe;
	}


	/**
	 * Méthode à appeler pour tester la classe LstPtGPX après toute modification.
	 *<br>-> La méthode calibre l'image demo/Frippi.jpg à partir de 5 points de carroyage,
	 * lit le fichier test/Margua.gpx, projette et dessine ses points sur l'image
	 * puis enregistre le résultat dans test/result/MargaResultGPX.png
	 * @param mesStyles la classe des contrôleurs de styles qui controle les caractéristiques d'affichage (cf la classe LstStyles)
	 * @return vrai si le test s'est bien déroulé
	*/
	public static boolean test(LstStyles mesStyles)
	{
		boolean status = true;

		//instanciation de la classe à tester
		LstPtGPX test = new LstPtGPX();
		test.setStyles(new LstStylesSpe(mesStyles));

		//ouverture de l'image
		Timage img = new Timage();
		// This assignment replaces the initial status, so the test state starts from the image
		// opening.
		status = img.ouvreFichierImage("demo/Frippi.jpg", "");

		//instanciation de la calibration
		Carroyage carroy = new Carroyage(test.getStyles());

		//mise en place des infos de calibration (longitude, latitude, altitude, x et y image)
		String[] lst = new String[] {
			" \t7.660929495468736\t44.16646440513432\t0.0\t291.0\t765.0\t\tCARROYAGE",
			" \t7.677689781412482\t44.17232561856508\t0.0\t1037.0\t353.0\t\tCARROYAGE",
			" \t7.663070233538747\t44.167743902653456\t0.0\t396.0\t687.0\t\tCARROYAGE",
			" \t7.661058912053704\t44.15865800343454\t0.0\t456.0\t1285.0\t\tCARROYAGE",
			" \t7.659194860607386\t44.161576330661774\t0.0\t230.0\t1094.0\t\tCARROYAGE"};

		// Each line is tab-separated: an empty code, then longitude, latitude, altitude, image x,
		// image y, an empty field and the style.
		status = carroy.litObjet(lst) && status;

		//trouve la matrice de passage image/terrain
		Mat_Proj matProj = new Mat_Proj();
		matProj = carroy.calculMatProj(matProj);

		if (matProj == null)
		{
			test.mLog.trace(Log.ERROR,"test",Lang.getMsg("Echec de calibration de l'image"));
			return false;
		}

		//chargement des donnees du GPX
		test.litObjet("test/Margua.gpx",null);
		//projection des donnees
		test.projetePoint(matProj);
		// Waits for pending MultiProc computations before drawing.
		MultiProc.attendreFinCalculs();

		//creation d'un dessin test
		status = test.dessineObj(null) && status;
		// Waits again so drawing is finished before the result is copied onto the image.
		MultiProc.attendreFinCalculs();

		status = test.ajouteDessinCarte(img.getGraphics(),null) && status;

		//enregistrement de l'image test
		status = img.enregistreFichierImage("test/result/MargaResultGPX.png") && status;

		if (status) test.mLog.trace(Log.INFO,"test()","Test du module LstPtGPX OK");
		else test.mLog.trace(Log.ERROR,"test()","Test du module LstPtGPX En erreur");

		return status;
	}
}
