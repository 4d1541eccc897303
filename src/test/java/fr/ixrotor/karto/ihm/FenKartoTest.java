/*
 * Drives the main window and the grid-style dialog through Swing as a user would, and skips every
 * test when no X display is set. Helpers walk the component tree depth-first and click buttons by
 * their text from the event thread, then sleep so that modal dialogs have time to open. They also
 * type into fields and fire focus-lost, and choose files in whichever chooser is showing. Dialogs
 * are found by exact title among the showing windows, so the French locale set before the tests
 * must match the texts searched for. Carte's modal dialog runs on another thread through
 * CompletableFuture, and the tests check that it stays pending until valid input or an accepted
 * abandon.
 */
package fr.ixrotor.karto.ihm;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.ixrotor.karto.calques.LstObjCalque;
import fr.ixrotor.karto.carte.Carte;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.LstSymbolePoint;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

/** Fenêtre principale : menus du zoom après les options, contrôle du style du carroyage */
class FenKartoTest {

	static final String CARTE = "src/test/resources/carte/carte.cto";

	@BeforeAll
	static void initEnvironnement() {
		// An assumption failing in BeforeAll skips every test of the class, not just this setup.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "pas d'écran X");
		// les messages d'erreur ne bloquent pas sur une boîte de dialogue (comme --invisible)
		Tools.setBatchMode();
		MultiProc.init(Proprietes.getProps());
		// Lang must be initialised before setLang. The button and title texts searched for below
		// are the French ones.
		assertTrue(Lang.init());
		Lang.setLang("fr", "FR");
		LstStylesSpe styles = new LstStylesSpe(null);
		assertTrue(styles.litObjet("#STYLEPTS=stylept.fpt", ""));
		assertTrue(new LstSymbolePoint(styles).litConfig("ressources/configSymbole.txt"));
		assertTrue(new LstObjCalque().litConfig("ressources/configCalque.txt"));
	}

	/**
	 * The root comes first, then its descendants depth-first. A JMenu's items live in its popup,
	 * which getMenuComponents reaches and getComponents does not.
	 */
	static List<Component> composants(Container racine) {
		List<Component> lst = new ArrayList<>();
		lst.add(racine);
		Component[] fils = racine instanceof JMenu ? ((JMenu) racine).getMenuComponents() : racine.getComponents();
		for (Component c : fils)
			lst.addAll(c instanceof Container ? composants((Container) c) : List.of(c));
		return lst;
	}

	/** clique le bouton ou l'article de menu de ce texte, comme l'utilisateur (le clic peut ouvrir un dialogue modal) */
	static void clique(Container racine, String texte) throws Exception {
		// The first match in depth-first order wins. If there is none, the test fails.
		for (Component c : composants(racine))
			if (c instanceof AbstractButton && texte.equals(((AbstractButton) c).getText())) {
				clique((AbstractButton) c);
				return;
			}
		fail(texte + " introuvable");
	}

	static void clique(AbstractButton bouton) throws Exception {
		// invokeLater rather than invokeAndWait, so that a click opening a modal dialog does not
		// block the test thread. The fixed 1.5 s sleep is the only wait for the interface to
		// settle.
		SwingUtilities.invokeLater(bouton::doClick);
		Thread.sleep(1500);
	}

	/** saisie dans un champ puis sortie du champ, comme l'utilisateur */
	static void saisit(JTextField champ, String texte) throws Exception {
		// setText alone fires no focus event, so each listener is called by hand, on the event
		// thread, to apply the typed value as leaving the field would.
		SwingUtilities.invokeAndWait(() -> {
			champ.setText(texte);
			for (FocusListener l : champ.getFocusListeners()) l.focusLost(new FocusEvent(champ, FocusEvent.FOCUS_LOST));
		});
	}

	/** le fichier choisi dans le sélecteur de fichier ouvert */
	static void choisitFichier(Path fichier) throws Exception {
		// Takes the first showing JFileChooser. get() throws if none is open.
		JFileChooser choix = (JFileChooser) Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.flatMap(w -> composants(w).stream()).filter(c -> c instanceof JFileChooser).findFirst().get();
		SwingUtilities.invokeAndWait(() -> { choix.setSelectedFile(fichier.toFile()); choix.approveSelection(); });
		Thread.sleep(1000);
	}

	static JDialog dialogue(String titre) {
		// Returns null when no showing dialog has exactly this title. The tests use that null to
		// check that a dialog has closed.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && titre.equals(((JDialog) w).getTitle())) return (JDialog) w;
		return null;
	}

	@Test
	void zoomDeLaListeReconstruiteApresLesOptions() throws Exception {
		FenKarto fen = new FenKarto();
		fen.setVisible(true);
		assertTrue(fen.ouvrirCarte(CARTE));
		// Style ▸ Options de Karto : une autre liste de zooms, puis Valider
		clique(fen.getJMenuBar(), "Options de Karto");
		JDialog options = dialogue("Modification des paramètres Karto");
		// The zoom list is the first text area of the options dialog, one percentage per line.
		JTextArea zooms = (JTextArea) composants(options).stream().filter(c -> c instanceof JTextArea).findFirst().get();
		SwingUtilities.invokeAndWait(() -> zooms.setText("50\n100\n200\n300"));
		clique(options, "Valider");
		assertNull(dialogue("Modification des paramètres Karto"));
		// The menu entry "200.0 %" comes from the new list, so it shows the menu was rebuilt. At
		// 200 % the 400-pixel map becomes 800 wide.
		clique(fen.getJMenuBar(), "200.0 %");
		assertEquals(800, fen.getCarte().getWidth());
		// fermer la fenêtre termine le programme
		fen.setVisible(false);
	}

	@Test
	void fichierDeLogChoisiParSonBoutonParcourir(@TempDir Path dossier) throws Exception {
		FenKarto fen = new FenKarto();
		fen.setVisible(true);
		clique(fen.getJMenuBar(), "Options de Karto");
		JDialog options = dialogue("Modification des paramètres Karto");
		List<Component> lst = composants(options);
		String actuel = Proprietes.getProps().getPropertie(Proprietes.PR_LOGFILE);
		// The log field is found by its current value. Its browse button is taken as the next
		// component in depth-first order.
		JTextField log = (JTextField) lst.stream().filter(c -> c instanceof JTextField && actuel.equals(((JTextField) c).getText())).findFirst().get();
		clique((AbstractButton) lst.get(lst.indexOf(log) + 1));
		choisitFichier(dossier.resolve("trace.log"));
		assertEquals(dossier.resolve("trace.log").toString(), log.getText());
		clique(options, "Annuler");
		fen.setVisible(false);
	}

	@Test
	void tailleDuCarroyageNonNumeriqueRefusee() throws Exception {
		Carte carte = new Carte("vide", null);
		assertTrue(carte.litObjet(CARTE, null));
		// The grid size is a shared property, so it is saved here and restored at the end.
		double pas = Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_X);
		// Style ▸ Modifier le style du carroyage : le dialogue modal attend la saisie
		CompletableFuture<Boolean> modifie = CompletableFuture.supplyAsync(carte::modifierStyleCarroy);
		Thread.sleep(2000);
		JDialog style = dialogue("Modification du styles de carroyage");
		// The size field is the seventh text field in component order.
		JTextField taille = (JTextField) composants(style).stream().filter(c -> c instanceof JTextField).skip(6).findFirst().get();
		SwingUtilities.invokeAndWait(() -> taille.setText("abc"));
		clique(style, "Enregistrer");
		// A non-numeric size keeps the dialog open, leaves the call pending and the property
		// unchanged.
		assertTrue(style.isShowing());
		assertFalse(modifie.isDone());
		assertEquals(pas, Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_X));
		SwingUtilities.invokeAndWait(() -> taille.setText("200"));
		clique(style, "Enregistrer");
		// A valid number closes the dialog, returns true and stores 200.0.
		assertTrue(modifie.get(10, TimeUnit.SECONDS));
		assertEquals(200.0, Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_X));
		Proprietes.getProps().setPropertie(Proprietes.PR_SIZE_X, pas);
	}

	/** la case de fermeture du dialogue, puis le bouton de la question d'abandon (0 oui, 1 non) */
	static void fermeEtRepond(JDialog fenetre, int reponse) throws Exception {
		// Sends WINDOW_CLOSING as the close box would. The question that follows is found by the
		// translated title of "Attention!".
		SwingUtilities.invokeLater(() -> fenetre.dispatchEvent(new WindowEvent(fenetre, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(1500);
		JDialog question = dialogue(Lang.getMsg("Attention!"));
		// Buttons are counted in component order: index 0 answers yes, index 1 answers no.
		clique((JButton) composants(question).stream().filter(c -> c instanceof JButton).skip(reponse).findFirst().get());
	}

	@Test
	void styleModifieFermeSeulementApresAbandonAccepte() throws Exception {
		Carte carte = new Carte("vide", null);
		assertTrue(carte.litObjet(CARTE, null));
		CompletableFuture<Boolean> modifie = CompletableFuture.supplyAsync(carte::modifierStyleCarroy);
		Thread.sleep(2000);
		JDialog style = dialogue("Modification du styles de carroyage");
		// Typing into the second text field and leaving it marks the style as changed, so closing
		// then asks whether to abandon.
		JTextField taille = (JTextField) composants(style).stream().filter(c -> c instanceof JTextField).skip(1).findFirst().get();
		saisit(taille, "9");
		fermeEtRepond(style, 1);
		// Answering no keeps the dialog and the pending call. Answering yes closes the dialog and
		// makes modifierStyleCarroy return false.
		assertTrue(style.isShowing());
		assertFalse(modifie.isDone());
		fermeEtRepond(style, 0);
		assertFalse(modifie.get(10, TimeUnit.SECONDS));
	}

	@Test
	void pointAjouteDansUnCalqueParLeMenu(@TempDir Path dossier) throws Exception {
		FenKarto fen = new FenKarto();
		fen.setVisible(true);
		assertTrue(fen.ouvrirCarte(CARTE));
		// Calque ▸ Créer un calque vide, nom choisi dans le sélecteur de fichier
		Path calque = dossier.resolve("nouveau.tab");
		clique(fen.getJMenuBar(), "Créer un calque vide");
		// The chooser names the new empty layer file.
		choisitFichier(calque);
		// Calque ▸ Ajouter un point dans le calque : la saisie se fait sur une carte vide, sans carroyage
		clique(fen.getJMenuBar(), "Ajouter un point dans le calque");
		JDialog saisie = dialogue("Ajout du point topo");
		assertNotNull(saisie);
		// The first five text fields are taken as code, label, X, Y and Z, in that order.
		List<Component> champs = composants(saisie).stream().filter(c -> c instanceof JTextField).toList();
		String[] valeurs = {"N1", "Nouveau", "1250", "2150", "42"};
		for (int i = 0; i < valeurs.length; i++) saisit((JTextField) champs.get(i), valeurs[i]);
		clique(saisie, "OK");
		assertNull(dialogue("Ajout du point topo"));
		// OK closes the dialog, and the new point becomes the map's selected point.
		assertEquals("N1", fen.getCarte().getSelectedPoint().getCode());
		clique(fen.getJMenuBar(), "Enregistrer un calque");
		// The layer is read back as ISO-8859-1, and the test only checks that each typed value
		// appears in it.
		String ecrit = Files.readString(calque, StandardCharsets.ISO_8859_1);
		assertTrue(ecrit.contains("N1") && ecrit.contains("1250") && ecrit.contains("2150") && ecrit.contains("42"), ecrit);
		fen.setVisible(false);
	}
}
