/*
 * JUnit tests for Proprietes, the key/value settings store, and its ProprietesOld variant. They
 * check XML save and reload, rejection of unreadable files, default values, null removal, the
 * shared instance, the recent-files list, custom colours and conversion of a karto.ini. Each test
 * builds its own instance, and the temporary folder keeps written files out of the working
 * directory.
 */
package fr.ixrotor.karto.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Règles des propriétés sur lesquelles reposent le démarrage et la fenêtre des options */
class ProprietesTest {

	/**
	 * JUnit creates a fresh empty folder for each test and deletes it afterwards.
	 */
	@TempDir
	Path dossier;

	@Test
	void enregistreEtRelitLeFichierXml() {
		Proprietes props = new Proprietes();
		// The file name is then redirected into the temporary folder, so saving never writes
		// karto.xml into the working directory.
		props.readPropertieFile("karto.xml");
		props.m_fichProps = dossier.resolve("karto.xml").toString();
		props.setPropertie(Proprietes.PR_LASTFILE + "1", "carte.cto");
		props.setPropertie(Proprietes.PR_COEFFPOUCE, 2.5);
		props.setPropertie(Proprietes.PR_OUVERTAUTO, true);
		assertTrue(props.isModified());
		// Saving clears the modified flag, so the save must come before the reread and the check
		// that follows.
		assertTrue(props.saveProperties());
		assertFalse(props.isModified());

		Proprietes relu = new Proprietes();
		assertTrue(relu.readPropertieFile(props.getFileName()));
		assertEquals("carte.cto", relu.getPropertie(Proprietes.PR_LASTFILE + "1"));
		assertEquals(2.5, relu.getPropertieDouble(Proprietes.PR_COEFFPOUCE));
		assertTrue(relu.getPropertieBool(Proprietes.PR_OUVERTAUTO));
		// TAILLEFEN was never set, so 200 is the default value that survives the round trip.
		assertEquals(200, relu.getPropertieInt(Proprietes.PR_TAILLEFEN));
	}

	@Test
	void unFichierIlisibleNeChangeRien() throws Exception {
		// INI-style text in a .xml file is unreadable: reading fails, the defaults stay and no
		// file name is recorded.
		Path ini = Files.writeString(dossier.resolve("faux.xml"), "STYLEPTS=autre.fpt\n");
		Proprietes props = new Proprietes();
		assertFalse(props.readPropertieFile(ini.toString()));
		assertEquals("stylept.fpt", props.getPropertie(Proprietes.PR_STYLEPTS));
		assertNull(props.getFileName());
	}

	@Test
	void lesValeursParDefautPassentLaFenetreDesOptions() {
		Proprietes props = new Proprietes();
		// Every default folder and the default image suffix must pass the same checks the options
		// window applies.
		for (String dossier : new String[]{Proprietes.PR_DIRIMAGE, Proprietes.PR_DIRCARTE, Proprietes.PR_DIRANNEX, Proprietes.PR_DIRSTYLE})
			assertTrue(Tools.isDirOK(props.getPropertie(dossier)), dossier);
		assertTrue(Tools.isInListe(props.getPropertie(Proprietes.PR_SUFFIXENREGIMG), fr.ixrotor.karto.dessin.Timage.getLstFormatImageWrite()));
	}

	@Test
	void uneValeurNullSupprimeLaClef() {
		Proprietes props = new Proprietes();
		// Setting null removes the key, so the text, integer and double getters all return null
		// instead of failing.
		props.setPropertie(Proprietes.PR_ECHELLEECRAN + "0", null);
		assertNull(props.getPropertie(Proprietes.PR_ECHELLEECRAN + "0"));
		assertNull(props.getPropertieInt(Proprietes.PR_ECHELLEECRAN + "0"));
		assertNull(props.getPropertieDouble(Proprietes.PR_ECHELLEECRAN + "0"));
	}

	@Test
	void laDerniereInstanceConstruiteEstPartageeMaisPasSaCopie() {
		Proprietes props = new Proprietes();
		// Construction makes an instance the shared one, a clone does not, and setNouvellesVals
		// copies a clone's values into the shared instance.
		assertSame(props, Proprietes.getProps());
		Proprietes copie = props.clone();
		assertSame(props, Proprietes.getProps());
		copie.setPropertie(Proprietes.PR_COULFOND, "NOIR");
		assertEquals("BLANC", props.getPropertie(Proprietes.PR_COULFOND));
		Proprietes.setNouvellesVals(copie);
		assertEquals("NOIR", props.getPropertie(Proprietes.PR_COULFOND));
		// Constructing a ProprietesOld also replaces the shared instance.
		ProprietesOld old = new ProprietesOld();
		assertSame(old, Proprietes.getProps());
	}

	@Test
	void fichiersRecentsSansDoublonLePlusRecentEnTete() {
		Proprietes props = new Proprietes();
		// With a limit of 2 the list goes a; b,a; a,b with the duplicate moved to the head; then
		// c,a, so b drops off.
		props.setPropertie(Proprietes.PR_NBLAST, 2);
		props.empileDernierFichierOuvert("a.cto");
		props.empileDernierFichierOuvert("b.cto");
		props.empileDernierFichierOuvert("a.cto");
		props.empileDernierFichierOuvert("c.cto");
		assertEquals("c.cto", props.getPropertie(Proprietes.PR_LASTFILE + "1"));
		assertEquals("a.cto", props.getPropertie(Proprietes.PR_LASTFILE + "2"));
		assertNull(props.getPropertie(Proprietes.PR_LASTFILE + "3"));
	}

	@Test
	void couleursSpecifiques() {
		Proprietes props = new Proprietes();
		props.setPropertie(Proprietes.PR_COLORDEF + "OCRE", "cc7722");
		props.setPropertie(Proprietes.PR_COLORDEF + "FAUSSE", "zz");
		assertTrue(props.getListeCouleursSpecific().contains("OCRE"));
		// "cc7722" is read as hexadecimal, while a non-hex value or an undefined name gives null.
		assertEquals(0xcc7722, props.getColorVal("OCRE"));
		assertNull(props.getColorVal("FAUSSE"));
		assertNull(props.getColorVal("ABSENTE"));
	}

	@Test
	void unKartoIniEstConvertiPuisEnregistreEnXml() throws Exception {
		// The INI has a [DEFAULT] section, a quoted value and the old DIRIMGANNEX key.
		Path ini = Files.writeString(dossier.resolve("karto.ini"), "[DEFAULT]\nSTYLEPTS=\"perso.fpt\"\nTAILLEFEN=300\n"
				+ "LAST1=vieille.cto\nDIRIMGANNEX=annexes\nCOEFFPOUCE=0.0254\nECHELLEECRAN0=10\n");
		ProprietesOld props = new ProprietesOld();
		assertTrue(props.readPropertieFile(ini.toString()));
		assertEquals("perso.fpt", props.getPropertie(Proprietes.PR_STYLEPTS));
		assertEquals(300, props.getPropertieInt(Proprietes.PR_TAILLEFEN));
		assertEquals("vieille.cto", props.getPropertie(Proprietes.PR_LASTFILE + "1"));
		assertEquals("annexes", props.getPropertie(Proprietes.PR_DIRANNEX));
		// The section prefix is dropped from keys.
		assertNull(props.getPropertie("DEFAULT.DIRIMGANNEX"));
		// COEFFPOUCE 0.0254 is read as 2.54, COEFFCMCALIB is expected to be 100, and ECHELLEECRAN0
		// changes from 10 to "25".
		assertEquals(2.54, props.getPropertieDouble(Proprietes.PR_COEFFPOUCE));
		assertEquals(100.0, props.getPropertieDouble(Proprietes.PR_COEFFCMCALIB), 1e-9);
		assertEquals("25", props.getPropertie(Proprietes.PR_ECHELLEECRAN + "0"));

		assertTrue(props.isModified());
		// Saving writes karto.xml next to the INI and leaves the INI byte for byte unchanged.
		assertTrue(props.saveProperties());
		assertTrue(new File(dossier.toFile(), "karto.xml").exists());
		assertEquals("[DEFAULT]\nSTYLEPTS=\"perso.fpt\"\nTAILLEFEN=300\nLAST1=vieille.cto\nDIRIMGANNEX=annexes\nCOEFFPOUCE=0.0254\nECHELLEECRAN0=10\n",
				Files.readString(ini));
	}
}
