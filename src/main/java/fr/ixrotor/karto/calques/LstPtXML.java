package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.points.PT_Data;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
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
 * classe de gestion d'une liste de points topo dans un fichier XML :
 * <br><code>&lt;points&gt;&lt;point code="" x="" y="" z="" libelle="" style="" annexe=""/&gt;...&lt;/points&gt;</code>
 * <br>les champs sont ceux d'une ligne d'un fichier TAB (style et annexe facultatifs)
 */
public class LstPtXML extends LstPtTAB {

	private Log mLog = new Log("LstPtXML");

	/** les champs d'un point, dans l'ordre d'une ligne TAB */
	private static final String[] CHAMPS = {"code", "x", "y", "z", "libelle", "style", "annexe"};

	public LstPtXML() {
		super();
	}

	/**
	 * lecture des points du fichier XML
	 * @param param nom du fichier ou PREFIX=fichier
	 * @param dossierRacine dossier de la carte
	 * @return vrai si tous les points ont pu être lus
	 */
	@Override
	public boolean litObjet(String param, String dossierRacine) {
		String nom = analyseParamInit(param, dossierRacine);
		if (nom == null) return false;
		m_nomFich = nom;
		boolean status = true;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList lst = dbf.newDocumentBuilder().parse(new File(m_nomFich)).getElementsByTagName("point");
			for (int i = 0; i < lst.getLength(); i++) {
				// the point is rebuilt as a TAB line, so it gets the same checks as in a TAB file
				Element elem = (Element) lst.item(i);
				String ligne = elem.getAttribute(CHAMPS[0]);
				for (int j = 1; j < CHAMPS.length; j++)
					ligne += m_charSepar + elem.getAttribute(CHAMPS[j]);
				PT_Data ptData = readPoint(ligne);
				Pt_Graph pt = (ptData == null) ? null : m_symbolesPt.getPoint(ptData);
				if (pt == null) {
					mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Mauvais format de donnée recu dans le fichier") + " " + m_nomFich);
					status = false;
					continue;
				}
				pt.setNomCalque(m_nomFich);
				if (pt.isBadData()) m_lstPtKO.add(pt);
				else m_lstPts.add(pt);
			}
			m_isModified = false;
		} catch (Exception e) {
			mLog.trace(Log.ERROR, e, "litObjet", Lang.getMsg("Erreur lors de la lecture du fichier") + " " + m_nomFich);
			status = false;
		}
		return status;
	}

	/**
	 * @param fichCarte le fichier carte
	 * @param fichOld si null fichier par defaut m_nomFich sinon fichOld
	 * @return null si échec sinon un texte pour param PREFIX=FICHIER
	 */
	@Override
	public String ecritObjet(String fichCarte, String fichOld) {
		if (m_nomFich == null && fichOld == null) {
			mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Aucun fichier chargé, impossible de faire une sauvegarde"));
			return null;
		}
		String fichier = (fichOld == null) ? m_nomFich : fichOld;
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element racine = document.createElement("points");
			document.appendChild(racine);
			for (Pt_Graph pt : m_lstPts) {
				Element elem = document.createElement("point");
				String[] val = {pt.getCode(), "" + pt.getXTerrain(), "" + pt.getYTerrain(), "" + pt.getZTerrain(),
						pt.getLib(), pt.getStylePointName(), pt.getInfoAnnexe()};
				for (int j = 0; j < CHAMPS.length; j++)
					if (val[j] != null) elem.setAttribute(CHAMPS[j], val[j]);
				racine.appendChild(elem);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(new File(fichier)));
		} catch (Exception e) {
			mLog.trace(Log.ERROR, e, "ecritObjet", Lang.getMsg("Erreur lors de la sauvegarde de la liste des points sur") + ' ' + fichier);
			return null;
		}
		m_nomFich = fichier;
		return m_valPrefix + "=" + Tools.getNomFichierEnreg(fichier, fichCarte);
	}

	/** @return liste des formats traites par la classe */
	@Override
	public String[] getTypesFichier() {
		return new String[]{"XML"};
	}

	/** @return liste des filtres a utiliser dans la boite de dialogue */
	@Override
	public ArrayList<FileFilter> getFiltresFichier() {
		ArrayList<FileFilter> lst = new ArrayList<FileFilter>(5);
		lst.add(new FiltreKartoFile(Lang.getMsg("Fichiers") + " XML", getTypesFichier()));
		return lst;
	}

	/**
	 * lit test/Margua.xml, l'enregistre dans test/result/Margua_saved.xml et le relit
	 * @param mesStyles styles utilises pour le test
	 * @return vrai si le test se déroule avec succès
	 */
	public static boolean test(LstStyles mesStyles) {
		LstPtXML test = new LstPtXML();
		test.setStyles(new LstStylesSpe(mesStyles));
		boolean status = test.litObjet("#PTSTOPO=test/Margua.xml", "");
		status = (test.ecritObjet(null, "test/result/Margua_saved.xml") != null) && status;
		LstPtXML relu = new LstPtXML();
		relu.setStyles(new LstStylesSpe(mesStyles));
		status = relu.litObjet("test/result/Margua_saved.xml", "") && status;
		if (relu.m_lstPts.size() != test.m_lstPts.size() || test.m_lstPts.size() == 0) {
			test.mLog.trace(Log.ERROR, "test()", "Nombre de points relus différent : " + relu.m_lstPts.size() + " au lieu de " + test.m_lstPts.size());
			status = false;
		}
		if (status) test.mLog.trace(Log.INFO, "test()", "Test du module LstPtXML OK");
		else test.mLog.trace(Log.ERROR, "test()", "Test du module LstPtXML En erreur");
		return status;
	}
}
