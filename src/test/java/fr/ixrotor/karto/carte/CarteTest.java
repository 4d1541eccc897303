package fr.ixrotor.karto.carte;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.ixrotor.karto.calques.LstObjCalque;
import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.style.LstSymbolePoint;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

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
}
