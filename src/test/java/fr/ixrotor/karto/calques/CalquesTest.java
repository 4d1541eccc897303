/*
 * Tests the layer readers: how a parameter line is turned into a path, which class the registry
 * picks for each file suffix, and round trips that read a file, write it to the temporary folder
 * and read it back. The style list is loaded once before any test, and each read through litCalque
 * works on its own copy of it. Points are compared as "code label x y z" strings, or as "x y z"
 * for shapefiles. The shapefile tests also check the header length fields, counted in 16-bit
 * words, and one test builds a 30-record file byte by byte to make sure reading goes on to the
 * last record.
 */
package fr.ixrotor.karto.calques;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.LstSymbolePoint;

/** Calques : lecture du paramètre, registre des classes par suffix, lecture et écriture des listes KML, KMZ et XML */
class CalquesTest {

	static final String DONNEES = "src/test/resources/carte/";
	static LstStylesSpe styles;

	@TempDir
	Path dossier;

	@BeforeAll
	static void initEnvironnement() {
		// comme Run.initEnvKarto
		styles = new LstStylesSpe(null);
		// Each setup read must succeed. A false return here fails the whole class before any test
		// runs.
		assertTrue(styles.litObjet("#STYLEPTS=stylept.fpt", ""));
		assertTrue(new LstSymbolePoint(styles).litConfig("ressources/configSymbole.txt"));
		assertTrue(new LstObjCalque().litConfig("ressources/configCalque.txt"));
	}

	@Test
	void analyseDuParametreDeLecture() {
		LstPtTAB calque = new LstPtTAB();
		// A "#KEY=" line with no folder gives the path after '=' as it is. A bare name, or a name
		// after "#CALQUE=", is joined to the folder DONNEES.
		assertEquals(DONNEES + "points.tab", calque.analyseParamInit("#PTSTOPO=" + DONNEES + "points.tab", null));
		assertEquals(DONNEES + "points.tab", calque.analyseParamInit("points.tab", DONNEES));
		assertEquals(DONNEES + "points.tab", calque.analyseParamInit("#CALQUE=points.tab", DONNEES));
		// A value holding a second '=', an empty value and a null line all give null.
		assertNull(calque.analyseParamInit("#PTSTOPO=a=b.tab", DONNEES));
		assertNull(calque.analyseParamInit("#PTSTOPO=", DONNEES));
		assertNull(calque.analyseParamInit(null, DONNEES));
	}

	@Test
	void registreDesCalquesParSuffix() {
		// The class is chosen from the suffix alone, whatever its case, as "a.SHP" shows. An
		// unknown suffix such as .doc gives null.
		assertEquals(LstPtTAB.class, LstObjCalque.getObjet("a.tab").getClass());
		assertEquals(LstPtCSV.class, LstObjCalque.getObjet("a.csv").getClass());
		assertEquals(LstPtGPX.class, LstObjCalque.getObjet("a.gpx").getClass());
		assertEquals(LstPtSHP.class, LstObjCalque.getObjet("a.SHP").getClass());
		assertEquals(LstPtKML.class, LstObjCalque.getObjet("a.kml").getClass());
		assertEquals(LstPtKMZ.class, LstObjCalque.getObjet("a.kmz").getClass());
		assertEquals(LstPtXML.class, LstObjCalque.getObjet("a.xml").getClass());
		assertEquals(CalquePlan.class, LstObjCalque.getObjet("a.clq").getClass());
		assertEquals(fr.ixrotor.karto.calques.vtopo.CalqueVTopo.class, LstObjCalque.getObjet("a.tro").getClass());
		assertNull(LstObjCalque.getObjet("a.doc"));
	}

	/** lit le fichier avec le calque choisi par le registre */
	static Obj_LstPtGraphTrace litCalque(String fichier) {
		Obj_Calque calque = LstObjCalque.getObjet(fichier);
		calque.setStyles(new LstStylesSpe(styles));
		assertTrue(calque.litObjet(fichier, null), fichier);
		// Layers that are not Obj_LstPtGraphTrace give null, so callers must pass only
		// point-and-trace files.
		return calque instanceof Obj_LstPtGraphTrace ? (Obj_LstPtGraphTrace) calque : null;
	}

	static ArrayList<String> codes(Obj_LstPtGraph calque) {
		ArrayList<String> lst = new ArrayList<>();
		// One string per point, so comparing two lists checks both the order and every field at
		// once.
		for (Pt_Graph pt : calque.m_lstPts) lst.add(pt.getCode() + " " + pt.getLib() + " " + pt.getXTerrain() + " " + pt.getYTerrain() + " " + pt.getZTerrain());
		return lst;
	}

	static ArrayList<String> xyz(Obj_LstPtGraph calque) {
		ArrayList<String> lst = new ArrayList<>();
		for (Pt_Graph pt : calque.m_lstPts) lst.add(pt.getXTerrain() + " " + pt.getYTerrain() + " " + pt.getZTerrain());
		return lst;
	}

	@Test
	void kmlLuPuisEcritEtRelu() {
		Obj_LstPtGraphTrace kml = litCalque(DONNEES + "points.kml");
		assertEquals(2, kml.m_lstPts.size());
		assertEquals("K1 Entrée un 1100.0 2100.0 500.0", codes(kml).get(0));
		// The second KML point has no altitude and reads back as 0.0.
		assertEquals("K2 Entrée deux 1300.0 2200.0 0.0", codes(kml).get(1));
		assertEquals(1, kml.m_lstTrace.size());
		assertEquals(3, kml.m_lstTrace.get(0).getNbPoints());

		String fichier = dossier.resolve("copie.kml").toString();
		assertNotNull(kml.ecritObjet(null, fichier));
		assertEquals(codes(kml), codes(litCalque(fichier)));
	}

	@Test
	void kmzLuEtEcritParLeKml() {
		Obj_LstPtGraphTrace kmz = litCalque(DONNEES + "points.kmz");
		assertEquals(codes(litCalque(DONNEES + "points.kml")), codes(kmz));
		assertEquals(1, kmz.m_lstTrace.size());

		String fichier = dossier.resolve("copie.kmz").toString();
		assertNotNull(kmz.ecritObjet(null, fichier));
		// The KMZ is written through a KML. No doc.kml may be left in the current folder
		// afterwards.
		assertFalse(new File("doc.kml").exists());
		assertEquals(codes(kmz), codes(litCalque(fichier)));
	}

	@Test
	void xmlLuPuisEcritEtRelu() {
		LstPtXML xml = new LstPtXML();
		xml.setStyles(new LstStylesSpe(styles));
		// With a folder given, the "#PTSTOPO=" name is resolved inside DONNEES.
		assertTrue(xml.litObjet("#PTSTOPO=points.xml", DONNEES));
		assertEquals("[X1 Grotte XML 1100.0 2100.0 500.0, X2 Aven XML 1300.0 2200.0 650.0]", codes(xml).toString());
		assertEquals("AVEN", xml.m_lstPts.get(1).getStylePointName());
		assertEquals("note.txt", xml.m_lstPts.get(1).getInfoAnnexe());

		String fichier = dossier.resolve("copie.xml").toString();
		assertNotNull(xml.ecritObjet(null, fichier));
		LstPtXML relu = new LstPtXML();
		relu.setStyles(new LstStylesSpe(styles));
		assertTrue(relu.litObjet(fichier, null));
		assertEquals(codes(xml), codes(relu));
		assertEquals("note.txt", relu.m_lstPts.get(1).getInfoAnnexe());
	}

	@Test
	void shpPointZLuPuisEcritAvecLaLongueurEnMots() throws Exception {
		Obj_LstPtGraphTrace shp = litCalque(DONNEES + "pointsz.shp");
		assertEquals("[1100.0 2100.0 111.0, 1200.0 2200.0 222.0, 1300.0 2250.0 333.0]", xyz(shp).toString());

		File fichier = dossier.resolve("copie.shp").toFile();
		assertNotNull(shp.ecritObjet(null, fichier.getPath()));
		byte[] octets = java.nio.file.Files.readAllBytes(fichier.toPath());
		java.nio.ByteBuffer entete = java.nio.ByteBuffer.wrap(octets);
		// longueur du fichier puis du contenu de l'enregistrement, en mots de 16 bits
		assertEquals(octets.length, 2 * entete.getInt(24));
		// The first record's content is everything after byte 108 (100-byte file header plus
		// 8-byte record header), so all three points are written as a single record.
		assertEquals(octets.length - 108, 2 * entete.getInt(104));
		assertEquals(xyz(shp), xyz(litCalque(fichier.getPath())));
	}

	@Test
	void shpDeTrentePointsLuJusquauDernier() throws Exception {
		// entête de 100 octets puis 30 enregistrements POINTZ de 8 + 36 octets, longueurs en mots de 16 bits
		int nb = 30;
		// Each record is an 8-byte header plus 36 content bytes (4 for the type, then x, y, z and
		// m as doubles). Thirty records give 100 + 44 × 30 = 1420 bytes.
		java.nio.ByteBuffer shp = java.nio.ByteBuffer.allocate(100 + 44 * nb);
		// File code 9994 goes big-endian at offset 0, and the file length goes at offset 24 in
		// words (1420 / 2 = 710). Then the position moves to 28, where the little-endian fields
		// start.
		shp.putInt(9994).putInt(24, shp.capacity() / 2).position(28);
		// Version 1000 and shape type 11 are written little-endian at 28 and 32. The bounding box
		// stays zero.
		shp.order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(11).position(100);
		for (int i = 1; i <= nb; i++) {
			// Record number i, then a content length of 18 words (36 bytes), both big-endian.
			shp.order(java.nio.ByteOrder.BIG_ENDIAN).putInt(i).putInt(18);
			// For point i the record holds type, x = 1000 + i, y = 2000 + i, z = i and m = 0, all
			// little-endian.
			shp.order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(11).putDouble(1000 + i).putDouble(2000 + i).putDouble(i).putDouble(0);
		}
		File fichier = dossier.resolve("trente.shp").toFile();
		java.nio.file.Files.write(fichier.toPath(), shp.array());
		Obj_LstPtGraphTrace calque = litCalque(fichier.getPath());
		assertEquals(nb, calque.m_lstPts.size());
		// The last point, i = 30, must read as 1030, 2030 and 30.
		assertEquals("1030.0 2030.0 30.0", xyz(calque).get(nb - 1));
	}
}
