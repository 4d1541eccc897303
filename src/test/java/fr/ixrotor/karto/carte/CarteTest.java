package fr.ixrotor.karto.carte;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.ixrotor.karto.calques.ExpTopoSHP;
import fr.ixrotor.karto.calques.LstObjCalque;
import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.dessin.segmentation.PolygoneKarto;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.style.LstSymbolePoint;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;
import fr.ixrotor.karto.tools.TriangulationTopo;

/** Carte : une image ouverte puis calibrée, une nouvelle carte vide, comme les fait la fenêtre */
class CarteTest {

	static final String DONNEES = "src/test/resources/carte/";

	@TempDir
	Path dossier;

	@BeforeAll
	static void initEnvironnement() {
		// comme --invisible puis Run.initEnvKarto
		Tools.setBatchMode();
		MultiProc.init(Proprietes.getProps());
		LstStylesSpe styles = new LstStylesSpe(null);
		assertTrue(styles.litObjet("#STYLEPTS=stylept.fpt", ""));
		assertTrue(new LstSymbolePoint(styles).litConfig("ressources/configSymbole.txt"));
		assertTrue(new LstObjCalque().litConfig("ressources/configCalque.txt"));
	}

	@Test
	void imageOuverteApresUneCartePuisCalibree() {
		Carte carte = new Carte("vide", null);
		assertTrue(carte.litObjet(DONNEES + "carte.cto", null));
		// l'image ne garde ni le calquage ni la calibration de la carte précédente
		assertTrue(carte.litObjet(DONNEES + "fond.png", null));
		assertFalse(carte.isCalibrated());
		assertNull(carte.getListPointsCalibration());
		assertTrue(carte.exportImageRendu(dossier.resolve("image.png").toString(), null));

		// fenêtre de saisie d'un point de calibration cliqué en 40,30 (FenCalibPoint sur la sous-carte)
		Rectangle zone = new Rectangle(40 - 100, 30 - 100, 200, 200);
		CarteImagette apercu = carte.extraitCarteCalibree(zone);
		Pt_Calib pt = new Pt_Calib();
		pt.setStyles(carte.getStyles());
		pt.setCode("New");
		pt.setXYImg(100, 100);
		apercu.ajouterPtSurCarte(pt, false);
		apercu.projeteObjets();
		assertTrue(apercu.redimentionneCarte(2, false));
		assertEquals(100, pt.getXImg());
		assertEquals(100, pt.getYImg());

		// zoom d'une image non calibrée, puis retour à l'original sans fichier carte à relire
		assertTrue(carte.redimentionneCarte(2, false));
		assertEquals(800, carte.getWidth());
		assertTrue(carte.redimentionneCarte(1, true));
		assertEquals(400, carte.getWidth());
	}

	@Test
	void imageEnregistreeCommeCarteSansCalibrationPuisRelue() {
		Carte carte = new Carte("vide", null);
		assertTrue(carte.litObjet(DONNEES + "fond.png", null));
		String nom = dossier.resolve("image.cto").toString();
		assertNotNull(carte.exportObjet(null, nom));
		assertFalse(carte.isModified());
		Carte relue = new Carte("vide", null);
		assertTrue(relue.litObjet(nom, null));
		assertEquals(400, relue.getWidth());
	}

	@Test
	void carteRelueApresUneCarteAuCalqueCorrompu() throws Exception {
		// un shapefile d'un type non géré (31) marque le calque corrompu
		Files.write(dossier.resolve("faux.shp"), ByteBuffer.allocate(100).putInt(9994).put(32, (byte) 31).array());
		Path cto = Files.writeString(dossier.resolve("faux.cto"), "#CARTE\n#VERSION=2.0.10\n#FICH="
				+ new File(DONNEES + "fond.png").getAbsolutePath() + "\n#PTSTOPO=faux.shp\n");
		Carte carte = new Carte("vide", null);
		assertFalse(carte.litObjet(cto.toString(), null));
		assertTrue(carte.litObjet(DONNEES + "carte.cto", null));
	}

	@Test
	void calqueEnregistreRelativementAUnDossierVoisin() {
		// le nom du dossier de la carte, "plan2", prolonge celui du dossier du calque, "plan"
		String carte = dossier.resolve("plan2").resolve("carte.cto").toString();
		String calque = dossier.resolve("plan").resolve("points.tab").toString();
		assertEquals(".." + File.separator + "plan" + File.separator + "points.tab", Tools.getNomFichierEnreg(calque, carte));
	}

	@Test
	void nouvelleCarteVideAuPasDuCarroyageDesParametres() {
		Carte carte = new Carte("vide", null);
		// comme FenKartoCarte.creerCarteVide : X 1000 à 2000, Y 3000 à 3500, pixel de 2
		carte.creeImageVide(500, 250);
		carte.ajoutPointCalibration(0, 0, 1000, 3500);
		carte.ajoutPointCalibration(0, 250, 1000, 3000);
		carte.ajoutPointCalibration(500, 0, 2000, 3500);
		carte.ajoutPointCalibration(500, 250, 2000, 3000);
		assertTrue(carte.calibrationCarte());
		assertEquals(Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_X), carte.getPasCarroyX());
		assertEquals(Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_Y), carte.getPasCarroyY());
		assertTrue(carte.getPasCarroyX() > 0);
	}

	@Test
	void planExporteVersQgisEnMultiPatchSurLeTerrain() throws Exception {
		Carte carte = new Carte("vide", null);
		assertTrue(carte.litObjet(DONNEES + "carte.cto", null));
		assertTrue(carte.ajouterCalque(DONNEES + "plan.clq"));
		File fichier = dossier.resolve("plan.shp").toFile();
		// comme Calque ▸ Exporter le plan vers QGIS
		assertTrue(new ExpTopoSHP(carte.m_lstObjets.get(0)).exportObjet(fichier.getPath()));

		ByteBuffer shp = ByteBuffer.wrap(Files.readAllBytes(fichier.toPath()));
		int taille = shp.capacity();
		assertEquals(taille, 2 * shp.getInt(24));
		assertEquals(taille - 108, 2 * shp.getInt(104));
		shp.order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(31, shp.getInt(32));
		assertEquals(31, shp.getInt(108));
		// boite du plan sur le terrain : X de 1100 à 1140 entre les deux points de calibration
		double xmin = shp.getDouble(36), ymin = shp.getDouble(44), xmax = shp.getDouble(52), ymax = shp.getDouble(60);
		assertEquals(xmin, shp.getDouble(112));
		assertTrue(xmin < 1100 && xmax > 1140 && ymin < 2200 && ymax > 2190, xmin + " " + ymin + " " + xmax + " " + ymax);
		// le contour extérieur puis le creux, en parties
		int nbParts = shp.getInt(144), nbPts = shp.getInt(148);
		assertEquals(2, nbParts);
		assertEquals(2, shp.getInt(152 + 4 * nbParts));
		assertEquals(3, shp.getInt(152 + 4 * nbParts + 4));
		int debut = 152 + 8 * nbParts;
		for (int i = 0; i < nbPts; i++) {
			double x = shp.getDouble(debut + 16 * i), y = shp.getDouble(debut + 16 * i + 8);
			assertTrue(x >= xmin && x <= xmax && y >= ymin && y <= ymax, x + " " + y);
		}
		assertEquals(taille, debut + 16 * nbPts + 16 + 8 * nbPts);
	}

	@Test
	void creuxDuPlanRattacheAuPleinLePlusInterieur() throws Exception {
		// un cadre plein à 4 points, puis dans son vide un anneau rond : plus de points que le cadre
		BufferedImage dessin = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dessin.createGraphics();
		g.setColor(Color.WHITE); g.fillRect(0, 0, 200, 200);
		g.setColor(Color.BLACK); g.fillRect(5, 5, 90, 90);
		g.setColor(Color.WHITE); g.fillOval(20, 20, 60, 60);
		g.setColor(Color.BLACK); g.fillOval(30, 30, 40, 40);
		g.setColor(Color.WHITE); g.fillOval(40, 40, 20, 20);
		ImageIO.write(dessin, "png", dossier.resolve("nid.png").toFile());
		Timage img = new Timage();
		assertTrue(img.ouvreFichierImage("nid.png", dossier + File.separator));
		TriangulationTopo triangulation = new TriangulationTopo();
		assertTrue(triangulation.detecteContoursTopo(img, "nid.png"));
		// aucun autre polygone plein ne s'intercale entre un creux et le polygone qui le reçoit
		ArrayList<PolygoneKarto> lst = triangulation.getListePolygones();
		int nbCreux = 0;
		for (PolygoneKarto p : lst)
			for (int i = 0; p.getHoles() != null && i < p.getHoles().size(); i++, nbCreux++)
				for (PolygoneKarto q : lst)
					assertFalse(q != p && p.contientPolygone(q) && q.contientPolygone((PolygoneKarto) p.getHoles().get(i)), p + " / " + q);
		assertEquals(2, nbCreux);
	}
}
