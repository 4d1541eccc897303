package fr.ixrotor.karto;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les travaux du programme lancés comme par karto.sh : Run dans une JVM fille, depuis le dossier d'installation */
class RunTest {

	static final String CARTE = "src/test/resources/carte/";

	@TempDir
	Path dossier;

	String sortie;

	/** lance Run dans le dossier donné et attend sa fin, rend son code de sortie */
	int lance(File repertoire, String... args) throws Exception {
		return attend(demarre(repertoire, false, args));
	}

	/** lit la sortie du programme lancé et attend sa fin, rend son code de sortie */
	int attend(Process p) throws Exception {
		sortie = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return p.exitValue();
	}

	/** sans écran, les messages d'erreur ne bloquent pas sur une boîte de dialogue */
	Process demarre(File repertoire, boolean ecran, String... args) throws Exception {
		ArrayList<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), Run.class.getName()));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(repertoire).redirectErrorStream(true);
		if (!ecran) pb.environment().remove("DISPLAY");
		return pb.start();
	}

	int lance(String... args) throws Exception {
		return lance(new File("."), args);
	}

	@Test
	void aideEnModeBatch() throws Exception {
		assertEquals(0, lance("--invisible", "--lang", "fr", "--country", "FR", "--help"));
		assertTrue(sortie.contains("Syntaxe : karto.sh"), sortie);
		assertTrue(sortie.contains("--exportimages"), sortie);
	}

	@Test
	void sansTableFrancaiseLeDemarrageEchoue() throws Exception {
		assertEquals(-3 & 0xff, lance(dossier.toFile(), "carte.cto"));
		assertEquals(-2 & 0xff, lance(dossier.toFile()));
	}

	@Test
	void carteCalquePointSelectionneEtImageRendue() throws Exception {
		File image = dossier.resolve("rendu.png").toFile();
		assertEquals(0, lance("--invisible", "--lang", "fr", "--country", "FR", "--carte", CARTE + "carte.cto",
				"--calque", CARTE + "points.tab", "--pt", "P1", "--enregimage", image.getPath()));
		assertFalse(sortie.contains("Erreur"), sortie);
		BufferedImage rendu = ImageIO.read(image);
		assertEquals(400, rendu.getWidth());
		assertEquals(300, rendu.getHeight());
		assertNotEquals(ImageIO.read(new File(CARTE + "fond.png")).getRGB(100, 200), rendu.getRGB(100, 200));
	}

	@Test
	void langueSansPaysOuSansTableEnFrancais() throws Exception {
		File image = dossier.resolve("rendu.png").toFile();
		assertEquals(0, lance("--invisible", "--lang", "fr", "--carte", CARTE + "carte.cto", "--enregimage", image.getPath()));
		assertTrue(sortie.contains("Sauvegarde de la carte sous"), sortie);
		assertTrue(image.exists());
		assertEquals(0, lance("--invisible", "--lang", "xx", "--country", "YY", "--help"));
		assertTrue(sortie.contains("Syntaxe : karto.sh"), sortie);
	}

	@Test
	void pointOuCalqueIntrouvable() throws Exception {
		assertEquals(0, lance("--invisible", "--lang", "fr", "--country", "FR", "--carte", CARTE + "carte.cto",
				"--calque", CARTE + "points.tab", "--pt", "ZZ"));
		assertTrue(sortie.contains("Erreur, objet ZZ introuvable"), sortie);
		assertEquals(-1 & 0xff, lance("--invisible", "--lang", "fr", "--country", "FR", "--carte", CARTE + "carte.cto",
				"--calque", CARTE + "absent.tab"));
	}

	@Test
	void uneImageParPointSurLaCarte() throws Exception {
		assertEquals(0, lance("--invisible", "--lang", "fr", "--country", "FR", "--image", CARTE + "carte.cto",
				"--points", CARTE + "points.kml", "--exportimages", dossier.toString()));
		assertTrue(new File(dossier.toFile(), "K1.png").exists(), sortie);
		assertTrue(new File(dossier.toFile(), "K2.png").exists(), sortie);
	}

	@Test
	void planchesDesFontes() throws Exception {
		// la planche va dans test/result de l'environnement de dev, à défaut dans le dossier courant
		File planche = new File(new File("test/result").isDirectory() ? "test/result" : ".", "ImageFontTxt.png");
		planche.delete();
		assertEquals(0, lance("--invisible", "--lang", "fr", "--country", "FR", "--listfont"));
		assertNotNull(ImageIO.read(planche), sortie);
		planche.delete();
	}

	@Test
	void testsDesDeveloppeursJusquaLaFin() throws Exception {
		// les tests intégrés ouvrent la fenêtre (cachée) de progression : il leur faut un écran
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "pas d'écran X");
		attend(demarre(new File("."), true, "--test"));
		assertTrue(sortie.contains("Fin des tests"), sortie);
		// seules les erreurs voulues de ToolsNumeric.test (et leur report dans Tools.test) sont comptées
		assertTrue(sortie.contains("Nombre de logs d'erreurs   : 7\n"), sortie);
		assertTrue(sortie.contains("Nombre de logs de warnings : 0\n"), sortie);
	}

	@Test
	void traductionsControleesSurLesSources() throws Exception {
		assertEquals(0, lance("--testlang"));
		assertTrue(sortie.contains("Test classe Run OK"), sortie);
	}

	@Test
	void fenetrePrincipaleVide() throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "pas d'écran X");
		Process p = demarre(new File("."), true, "--lang", "fr", "--country", "FR");
		// sans fenêtre le programme se termine : il doit encore tourner avec la fenêtre ouverte
		assertFalse(p.waitFor(15, TimeUnit.SECONDS), new String(p.getInputStream().readNBytes(p.getInputStream().available())));
		p.destroy();
	}
}
