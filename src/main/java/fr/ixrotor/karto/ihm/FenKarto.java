/*
 * Builds the main map window's menu bar and turns each menu click into an operation on the shared
 * map object `m_carte` and the shared properties `mProps`, both inherited from `FenKartoInfo`. The
 * constructor calls `initFenetre`, which calls `creerMenu`. The recently-opened list must be read
 * from properties before the Carte menu is built, because `majListeOldCarte` turns that list into
 * menu items. Each dynamic submenu (recent maps, zoom levels, layers, point styles) keeps a list
 * of menu items and a list of strings with matching indexes, so `actionPerformed` finds a clicked
 * item's data by its position. Overridden refresh hooks (`majInfosCarte`, `majListeCalques`,
 * `majListeStyles`) call the base class first and then bring menu state back in line with the map.
 * Closing the window offers to save a modified map and saves the properties, and `windowClosed`
 * then ends the JVM.
 */
package fr.ixrotor.karto.ihm;

import fr.ixrotor.karto.Run;
import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.ihm.popup.FenBarreProgression;
import fr.ixrotor.karto.ihm.popup.FenConfigParam;
import fr.ixrotor.karto.ihm.popup.FenHtmlPanel;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Acts as its own action listener for every menu item and as the window listener, so all menu
 * clicks go through `actionPerformed` and all window events through the `window*` methods below.
 */
public class FenKarto extends FenKartoInfo implements ActionListener, WindowListener {
	// Menu
	private static final long serialVersionUID = 7577220518231908393L;
	/**
	 * Filled by `creerMenu` with the menus Carte, Calque, Style, Affiche, Zoom and Info, in that
	 * order.
	 */
	private JMenuBar m_menuBar=  new JMenuBar();
	// Menu Carte
	private JMenu m_menuCarte= new JMenu();
	private JMenuItem m_itemNewVide=new JMenuItem();
	private JMenuItem m_itemOuvrir= new JMenuItem(); 
	private JMenuItem m_itemEnregistrer= new JMenuItem();
	private JMenuItem m_itemEnregistrerSous= new JMenuItem();
	private JMenuItem m_itemExporterCarte= new JMenuItem();
	private JMenuItem m_itemEnregistrerFond= new JMenuItem();
	private JMenuItem m_itemEnregistrerResult= new JMenuItem();
	private JMenuItem m_itemEnregistrerImgPts= new JMenuItem();
	private JMenuItem m_itemCalibrer= new JMenuItem();
	/**
	 * Not added by `initMenuCarte` itself: `majListeOldCarte` removes and appends it again each
	 * time, so Quitter always stays the last entry after the recent-map items.
	 */
	private JMenuItem m_itemQuitter= new JMenuItem();
	
	/**
	 * A single separator object, kept as a field so `majListeOldCarte` can remove it and add it
	 * back only when at least one recent map is listed.
	 */
	private JSeparator m_itemSepar= new JSeparator();
	
	// Liste des anciennes cartes Ouverte (N)
	private ArrayList<JMenuItem> m_itemOldCarte= new ArrayList<JMenuItem>();
	/**
	 * File names of recently opened maps, index 0 being the most recent; entry i matches menu item
	 * i of `m_itemOldCarte`, which `actionPerformed` relies on to open the right file.
	 */
	private ArrayList<String> m_lstOldCarte= new ArrayList<String>();
	
	//	Menu Calque
	private JMenu m_menuCalque= new JMenu();
	private JMenuItem m_itemOuvrirClq= new JMenuItem(); 
	private JMenuItem m_itemEnregistrerClq= new JMenuItem();
	private JMenuItem m_itemEnregistrerClqSous= new JMenuItem();
	private JMenuItem m_itemNewClqVide= new JMenuItem();
	private JMenuItem m_itemAjoutPtClq= new JMenuItem();
	
	private JMenuItem m_itemModifClqImg= new JMenuItem();
	private JMenuItem m_itemAjouteClqImg= new JMenuItem();
	private JMenuItem m_itemExporterClq= new JMenuItem();
	private JMenuItem m_itemExportCalqueQGIS= new JMenuItem();
	
	private JMenuItem m_itemFermerClq= new JMenuItem();
	
	// Menu Style
	private JMenu m_menuStyle= new JMenu();
	
	private JMenuItem m_itemOuvrirStyle= new JMenuItem();
	private JMenuItem m_itemEnregistrerStyle= new JMenuItem();
	private JMenuItem m_itemEnregistrerStyleSs= new JMenuItem();
	private JMenuItem m_itemModifStyle= new JMenuItem();
	
	private JMenuItem m_itemModifStyleClq= new JMenuItem();
	private JMenuItem m_itemModifStyleCarroy= new JMenuItem();
	private JMenuItem m_itemModifStyleImage= new JMenuItem();
	
	private JMenuItem m_itemOptions= new JMenuItem();
	
	// Menu affiche
	private JMenu m_menuAffiche= new JMenu();
	/**
	 * These check boxes mirror the map's visibility flags; each click copies the box state into
	 * `m_carte` and then redraws.
	 */
	private JCheckBoxMenuItem m_itemAffFondCarte=new JCheckBoxMenuItem();
	private JCheckBoxMenuItem m_itemAffPtCalib=new JCheckBoxMenuItem();
	private JCheckBoxMenuItem m_itemAffCarroyTous=new JCheckBoxMenuItem();
	private JCheckBoxMenuItem m_itemAffCarroyPrinc=new JCheckBoxMenuItem();
	private JCheckBoxMenuItem m_itemAffCarroyBordure=new JCheckBoxMenuItem();
	private JCheckBoxMenuItem m_itemAffCarroyCentre=new JCheckBoxMenuItem();

	private JCheckBoxMenuItem m_itemAffCarroySecondaire=new JCheckBoxMenuItem();
	
	private JMenu m_menuLstCalques= new JMenu();
	private JCheckBoxMenuItem m_itemAffCalquesTous= new JCheckBoxMenuItem();
	private ArrayList<JCheckBoxMenuItem> m_itemAffLstCalques= new ArrayList<JCheckBoxMenuItem>();
	/**
	 * Layer titles matching `m_itemAffLstCalques` index by index; `majListeCalques` replaces this
	 * list with the one returned by the map, so both lists must be rebuilt together.
	 */
	private ArrayList<String> m_lstAffLstCalques= new ArrayList<String>();

	private JMenu m_menuAffLstStyles= new JMenu();
	private JCheckBoxMenuItem m_itemAffStylesTous= new JCheckBoxMenuItem();
	/**
	 * One check box per point style; the item text is the style name itself, which
	 * `afficheListeStyles` reads back to build the list of styles to show.
	 */
	private ArrayList<JCheckBoxMenuItem> m_itemAffLstStyle= new ArrayList<JCheckBoxMenuItem>();

	private JCheckBoxMenuItem m_itemAffLibPts=new JCheckBoxMenuItem();
	private JMenuItem m_itemLstPtsCarte= new JMenuItem();
	private JMenuItem m_itemLstPtsHorsCarte= new JMenuItem();
	private JMenuItem m_itemLstPtsCoordInc= new JMenuItem();
	private JMenuItem m_itemLstPtsDataErr= new JMenuItem();
	private JMenuItem m_itemRecalculPositLib= new JMenuItem();
	private JMenuItem m_itemCurvimetre= new JMenuItem();
	
	//	Zoom/Dezoom
	private JMenu m_menuZoom= new JMenu();
	private JMenuItem m_itemZoomNormal= new JMenuItem();
	private ArrayList<JCheckBoxMenuItem> m_itemZoomList= new ArrayList<JCheckBoxMenuItem>();
	/**
	 * Zoom percentages as text (for example "150.0"), matching `m_itemZoomList` by index; they are
	 * parsed back to numbers when an item is chosen.
	 */
	private ArrayList<String> m_lstZoomList= new ArrayList<String>();
	
	//	Informations sur Karto
	private JMenu m_menuInfo= new JMenu();
	private JMenuItem m_itemInfoTutoriel= new JMenuItem();
	private JMenuItem m_itemInfoAide= new JMenuItem();
	private JMenuItem m_itemAideOptions= new JMenuItem();
	private JMenuItem m_itemAideStyles= new JMenuItem();
	private JMenuItem m_itemAideFichPt= new JMenuItem();
	private JMenuItem m_itemAideVersion= new JMenuItem();
	private JMenuItem m_itemInfoAPropos= new JMenuItem();
	private JMenuItem m_itemInfoLicence= new JMenuItem();
	private JMenuItem m_itemInfoVersions= new JMenuItem();
	// Logger
	private Log mLog= new Log("FenKarto");
	
	// zoom appliqué à la précédente action
	private double m_lastZoom=1.;
	
	/**
	 * Both constructors differ only in the window title handed to the base class and then run the
	 * same setup.
	 */
	public FenKarto() throws HeadlessException {
		super();
			initFenetre();
	}
	
	public FenKarto(String title) throws HeadlessException {
		super(title);
		initFenetre();
	}

	/**
	 * Sets up the frame: maximised, menus built, itself registered as window listener, icons set,
	 * then packed.
	 */
	private void initFenetre() {
		
		this.setExtendedState(JFrame.MAXIMIZED_BOTH);		
		
		// With `DISPOSE_ON_CLOSE` the window is disposed after `windowClosing` returns, and
		// disposal leads to `windowClosed`, which exits the program.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// Menu
		creerMenu();
		
		// Ajout pour la gestion fermeture
		this.addWindowListener(this);
			
		// Les icones de la fenetre
		Tools.setIconsKarto(this);
					
		//taille de la fenetre
		this.pack();
	}
	
	/**
	 * `initListeCarteOuverte` has to run first: `initMenuCarte` ends by calling
	 * `majListeOldCarte`, which builds items from the list it loads.
	 */
	private void creerMenu() {
		// liste carte ouverte
		initListeCarteOuverte();
		// Carte
		initMenuCarte();
		m_menuBar.add(m_menuCarte);
		
		//Calque
		initMenuCalque();
		m_menuBar.add(m_menuCalque);
		
		//Style
		initMenuStyle();
		m_menuBar.add(m_menuStyle);
		
		// Affiche
		initMenuAffiche();
		m_menuBar.add(m_menuAffiche);
		
		// Zoom
		initMenuZoom();
		m_menuBar.add(m_menuZoom);
		
		//	Aide
		initMenuInfo();
		m_menuBar.add(m_menuInfo);
		
		//	Maj du menu
		setJMenuBar(m_menuBar);
	}
	
	/**
	 * Builds the Info menu: tutorial, reference help, a submenu of help topics, then about,
	 * licence and version entries; each is handled in `actionPerformed` by opening a help page or
	 * a message.
	 */
	private void initMenuInfo() {
		// Info
		m_menuInfo.setText(Lang.getMsg("Info"));
		m_menuInfo.add(m_itemInfoTutoriel);
		m_itemInfoTutoriel.addActionListener(this);
		m_itemInfoTutoriel.setText(Lang.getMsg("Tutoriel (doc simplifiée)"));
		m_menuInfo.add(m_itemInfoAide);
		m_itemInfoAide.addActionListener(this);
		m_itemInfoAide.setText(Lang.getMsg("Aide (Manuel de référence)"));
		
		JMenu menuAide= new JMenu();
		m_menuInfo.add(menuAide);
		menuAide.setText(Lang.getMsg("Aide particulière"));
		
		menuAide.add(m_itemAideOptions);
		m_itemAideOptions.addActionListener(this);
		m_itemAideOptions.setText(Lang.getMsg("Options"));
		menuAide.add(m_itemAideStyles);
		m_itemAideStyles.addActionListener(this);
		m_itemAideStyles.setText(Lang.getMsg("Styles"));
		menuAide.add(m_itemAideFichPt);
		m_itemAideFichPt.addActionListener(this);
		m_itemAideFichPt.setText(Lang.getMsg("Fichiers de Point"));
		menuAide.add(m_itemAideVersion);
		m_itemAideVersion.addActionListener(this);
		m_itemAideVersion.setText(Lang.getMsg("Versions"));
		
		m_menuInfo.addSeparator();
		m_menuInfo.add(m_itemInfoAPropos);
		m_itemInfoAPropos.addActionListener(this);
		m_itemInfoAPropos.setText(Lang.getMsg("A propos"));
		m_menuInfo.add(m_itemInfoLicence);
		m_itemInfoLicence.addActionListener(this);
		m_itemInfoLicence.setText(Lang.getMsg("Licence"));
		m_menuInfo.add(m_itemInfoVersions);
		m_itemInfoVersions.addActionListener(this);
		m_itemInfoVersions.setText(Lang.getMsg("Version"));
		
	}
	
	/**
	 * Can run more than once (`modifierOptionsKarto` calls it after options change), so it empties
	 * the menu and the item list before rebuilding them from the current properties.
	 */
	private void initMenuZoom() {
		m_menuZoom.setText(Lang.getMsg("Zoom"));
		m_menuZoom.removeAll();
		m_menuZoom.add(m_itemZoomNormal);
		m_itemZoomNormal.addActionListener(this);
		m_itemZoomNormal.setText(Lang.getMsg("Retour carte originale"));
		m_menuZoom.addSeparator();
		JMenu menuZoom= new JMenu();
		m_menuZoom.add(menuZoom);
		menuZoom.setText(Lang.getMsg("Zoom de"));
		chargeListeZoom();
		m_itemZoomList.clear();
		// The button group makes the zoom items mutually exclusive, so only one zoom level shows
		// as selected at a time.
		ButtonGroup grp= new ButtonGroup();
		for (int i=0;i<m_lstZoomList.size();i++)
		{
			JCheckBoxMenuItem itemZoom=new JCheckBoxMenuItem();
			itemZoom.addActionListener(this);
			// The label is the stored value plus a percent sign, e.g. "150.0 %"; the stored
			// string, not the label, is parsed later.
			itemZoom.setText(m_lstZoomList.get(i)+' '+'%');
			grp.add(itemZoom);
			m_itemZoomList.add(itemZoom);
			menuZoom.add(itemZoom);
		}
		// Mise à 100%
		setZoom100prc();
	}
	/**
	 * Reads the numbered properties `PR_ECHELLEECRAN` + 0, 1, 2, ... and stops at the first key
	 * that yields null, so a gap in the numbering hides every later zoom level.
	 */
	private void chargeListeZoom() {
		m_lstZoomList.clear();
		// lecture des zooms
		Proprietes prop=Proprietes.getProps();
		int i=0;
		Double val=prop.getPropertieDouble(Proprietes.PR_ECHELLEECRAN+(i++));
		while (val!=null)
		{
			// `Double.toString` turns a stored 100 into "100.0", which is the exact text
			// `setZoom100prc` looks for.
			m_lstZoomList.add(val.toString());
			val=prop.getPropertieDouble(Proprietes.PR_ECHELLEECRAN+(i++));
		}
	}
	/**
	 * Selects the first zoom item whose value text is "100.0"; if no level equals 100, no item is
	 * selected.
	 */
	private void setZoom100prc() {
		// Mise à 100%
		for (int i=0;i<m_lstZoomList.size();i++)
			if (m_lstZoomList.get(i).equals("100.0"))
			{
				(m_itemZoomList.get(i)).setSelected(true);
				break;
			}
	}
	/**
	 * Builds the Affiche menu: background and calibration-point toggles, grid submenu, layer list,
	 * point-style list, label toggle, point lists, label re-placement and the curvimeter tool.
	 */
	private void initMenuAffiche() {
		m_menuAffiche.setText(Lang.getMsg("Affiche"));
		
		//	Affichage du fond de carte
		m_menuAffiche.add(m_itemAffFondCarte);
		m_itemAffFondCarte.addActionListener(this);
		m_itemAffFondCarte.setText(Lang.getMsg("Le fond de carte"));
		// These start checked because the map shows them by default; `majMenuAfficheCarroyage`
		// later adjusts the grid items from the real map state.
		m_itemAffFondCarte.setState(true);
		
		//	Affichage des points de calibrations
		m_menuAffiche.add(m_itemAffPtCalib);
		m_itemAffPtCalib.addActionListener(this);
		m_itemAffPtCalib.setText(Lang.getMsg("Les points de calibration"));
		m_itemAffPtCalib.setState(true);
		
		//  Affiche le menu carroyage
		JMenu menuCarroyage= new JMenu();
		m_menuAffiche.add(menuCarroyage);
		menuCarroyage.setText(Lang.getMsg("Carroyage"));
		menuCarroyage.add(m_itemAffCarroyTous);
		m_itemAffCarroyTous.addActionListener(this);
		m_itemAffCarroyTous.setText(Lang.getMsg("Tous"));
		
		menuCarroyage.addSeparator();
		
		menuCarroyage.add(m_itemAffCarroyPrinc);
		m_itemAffCarroyPrinc.addActionListener(this);
		m_itemAffCarroyPrinc.setText(Lang.getMsg("Carroyage principal"));
		m_itemAffCarroyPrinc.setState(true);
		
		menuCarroyage.add(m_itemAffCarroySecondaire);
		m_itemAffCarroySecondaire.addActionListener(this);
		m_itemAffCarroySecondaire.setText(Lang.getMsg("Carroyage secondaire"));
		
		menuCarroyage.add(m_itemAffCarroyBordure);
		m_itemAffCarroyBordure.addActionListener(this);
		m_itemAffCarroyBordure.setText(Lang.getMsg("Coordonnées du carroyage en bordure"));
		
		menuCarroyage.add(m_itemAffCarroyCentre);
		m_itemAffCarroyCentre.addActionListener(this);
		m_itemAffCarroyCentre.setText(Lang.getMsg("Coordonnées du carroyage au centre"));

		//	Affiche le menu des calques
		m_menuAffiche.addSeparator();
		m_menuAffiche.add(m_menuLstCalques);
		m_menuLstCalques.setText(Lang.getMsg("Liste des calques"));
		// A new "all layers" item is created here; `majListeCalques` later adds this same object
		// back after clearing the submenu.
		m_itemAffCalquesTous= new JCheckBoxMenuItem();
		m_itemAffCalquesTous.addActionListener(this);
		m_itemAffCalquesTous.setText(Tools.calculLibFichierAffiche(Lang.getMsg("Tous les calques")));
		m_itemAffCalquesTous.setState(true);
		m_menuLstCalques.add(m_itemAffCalquesTous);
		// The separator appears only when there is at least one layer to list under "all layers".
		if (m_lstAffLstCalques.size()>0) m_menuLstCalques.addSeparator();
		m_itemAffLstCalques.clear();
		for (int i=0;i<m_lstAffLstCalques.size();i++) {
			JCheckBoxMenuItem itemCalque= new JCheckBoxMenuItem();
			itemCalque.addActionListener(this);
			itemCalque.setText(Tools.calculLibFichierAffiche(m_lstAffLstCalques.get(i)));
			m_itemAffLstCalques.add(itemCalque);
			m_menuLstCalques.add(itemCalque);
		}

		// Points cartographiques
		m_menuAffLstStyles.setText(Lang.getMsg("Points cartographiques"));
		m_menuAffiche.add(m_menuAffLstStyles);
		
		m_itemAffStylesTous.setText(Lang.getMsg("Tous"));
		m_itemAffStylesTous.setState(true);
		m_itemAffStylesTous.addActionListener(this);
		// Fills the point-style submenu; `m_itemAffStylesTous` must be set up first because
		// `majListeStyles` adds it at the top.
		majListeStyles();
		
		// Gestion des libellés
		m_itemAffLibPts.setText(Lang.getMsg("Libellé des points"));
		m_itemAffLibPts.addActionListener(this);
		m_menuAffiche.add(m_itemAffLibPts);
		m_itemAffLibPts.setState(true);

		// Liste des points
		JMenu menuLstPts= new JMenu();
		menuLstPts.setText(Lang.getMsg("Liste des points"));
		m_menuAffiche.add(menuLstPts);
		
		m_itemLstPtsCarte.addActionListener(this);
		m_itemLstPtsCarte.setText(Lang.getMsg("Points présents sur la carte"));
		menuLstPts.add(m_itemLstPtsCarte);
		
		m_itemLstPtsHorsCarte.addActionListener(this);
		m_itemLstPtsHorsCarte.setText(Lang.getMsg("Points hors carte"));
		menuLstPts.add(m_itemLstPtsHorsCarte);
		
		m_itemLstPtsCoordInc.addActionListener(this);
		m_itemLstPtsCoordInc.setText(Lang.getMsg("Avec des coordonnées incomplètes"));
		menuLstPts.add(m_itemLstPtsCoordInc);
		
		m_itemLstPtsDataErr.addActionListener(this);
		m_itemLstPtsDataErr.setText(Lang.getMsg("Avec des données erronnées"));
		menuLstPts.add(m_itemLstPtsDataErr);
		
		// Recalcul la position des libellé
	    m_menuAffiche.addSeparator();
		m_itemRecalculPositLib.setText(Lang.getMsg("Recalcul la position des libellés"));
		m_itemRecalculPositLib.addActionListener(this);
		m_menuAffiche.add(m_itemRecalculPositLib);
		
		// Outils de Curvimetre
		m_menuAffiche.addSeparator();
		m_itemCurvimetre.setText(Lang.getMsg("Outils Curvimètre"));
		m_itemCurvimetre.addActionListener(this);
		m_menuAffiche.add(m_itemCurvimetre);

	}
	/**
	 * Builds the Style menu: read and save point-style files, edit point, layer, grid and image
	 * styles, and the application options dialog.
	 */
	private void initMenuStyle() {
		m_menuStyle.setText(Lang.getMsg("Style"));
		// Style 
		m_menuStyle.add(m_itemOuvrirStyle);
		m_itemOuvrirStyle.addActionListener(this);
		m_itemOuvrirStyle.setText(Lang.getMsg("Lire un fichier de style (de point)"));
		m_menuStyle.add(m_itemEnregistrerStyle);
		m_itemEnregistrerStyle.addActionListener(this);
		m_itemEnregistrerStyle.setText(Lang.getMsg("Enregistrer les styles de points"));
		m_menuStyle.add(m_itemEnregistrerStyleSs);
		m_itemEnregistrerStyleSs.addActionListener(this);
		m_itemEnregistrerStyleSs.setText(Lang.getMsg("Enregistrer les styles de points sous"));
		m_menuStyle.addSeparator();
		m_menuStyle.add(m_itemModifStyle);
		m_itemModifStyle.addActionListener(this);
		m_itemModifStyle.setText(Lang.getMsg("Modifier le style des points"));
		m_menuStyle.add(m_itemModifStyleClq);
		m_itemModifStyleClq.addActionListener(this);
		m_itemModifStyleClq.setText(Lang.getMsg("Modifier le style d'un calque"));
		m_menuStyle.add(m_itemModifStyleCarroy);
		m_itemModifStyleCarroy.addActionListener(this);
		m_itemModifStyleCarroy.setText(Lang.getMsg("Modifier le style du carroyage"));
		m_menuStyle.add(m_itemModifStyleImage);
		m_itemModifStyleImage.addActionListener(this);
		m_itemModifStyleImage.setText(Lang.getMsg("Modifier le style des images (plan)"));
		// Options de Karto
		m_menuStyle.addSeparator();
		m_menuStyle.add(m_itemOptions);
		m_itemOptions.addActionListener(this);
		m_itemOptions.setText(Lang.getMsg("Options de Karto"));
	}

	/**
	 * Builds the Calque menu; most of its items are enabled or disabled later by `majListeCalques`
	 * depending on how many layers the map has.
	 */
	private void initMenuCalque() {
		m_menuCalque.setText(Lang.getMsg("Calque"));
		
		/* 	
			Ouvrir un calque
		*/
		m_menuCalque.add(m_itemOuvrirClq);
		m_itemOuvrirClq.addActionListener(this);
		m_itemOuvrirClq.setText(Lang.getMsg("Ouvrir un calque"));
		
		/* 	
			Enregistrer un calque
		*/
		m_menuCalque.add(m_itemEnregistrerClq);
		m_itemEnregistrerClq.addActionListener(this);
		m_itemEnregistrerClq.setText(Lang.getMsg("Enregistrer un calque"));

		/* 	
			Enregistrer un calque sous
		*/
		m_menuCalque.add(m_itemEnregistrerClqSous);
		m_itemEnregistrerClqSous.addActionListener(this);
		m_itemEnregistrerClqSous.setText(Lang.getMsg("Enregistrer un calque sous"));
		
		m_menuCalque.addSeparator();
		/*
			Creer un nouveau calque vide
		*/
		JMenu menuClqPt= new JMenu();
		m_menuCalque.add(menuClqPt);
		menuClqPt.setText(Lang.getMsg("Calque de points"));
		menuClqPt.add(m_itemNewClqVide);
		m_itemNewClqVide.addActionListener(this);
		m_itemNewClqVide.setText(Lang.getMsg("Créer un calque vide"));
		/*
			Ajouter un point dans le calque
		*/
		menuClqPt.add(m_itemAjoutPtClq);
		m_itemAjoutPtClq.addActionListener(this);
		m_itemAjoutPtClq.setText(Lang.getMsg("Ajouter un point dans le calque"));
		
		JMenu menuClqImg= new JMenu();
		m_menuCalque.add(menuClqImg);
		menuClqImg.setText(Lang.getMsg("Calque d'image"));
		
		menuClqImg.add(m_itemAjouteClqImg);
		m_itemAjouteClqImg.addActionListener(this);
		m_itemAjouteClqImg.setText(Lang.getMsg("Ajouter un calque d'image"));
		
		m_menuCalque.addSeparator();	
		m_menuCalque.add(m_itemModifClqImg);
		m_itemModifClqImg.addActionListener(this);
		m_itemModifClqImg.setText(Lang.getMsg("Modifier un calque"));
		
		/* 	
				Exporter un calque de point
			*/
		m_menuCalque.add(m_itemExporterClq);
		m_itemExporterClq.addActionListener(this);
		m_itemExporterClq.setText(Lang.getMsg("Exporter un calque de point"));

		/* 	
			Exporter vers QGIS
		*/
		m_menuCalque.add(m_itemExportCalqueQGIS);
		m_itemExportCalqueQGIS.addActionListener(this);
		m_itemExportCalqueQGIS.setText(Lang.getMsg("Exporter le plan vers QGIS"));
		
		m_menuCalque.addSeparator();
		/* 	
			Fermer un calque
		*/
		m_menuCalque.add(m_itemFermerClq);
		m_itemFermerClq.addActionListener(this);
		m_itemFermerClq.setText(Lang.getMsg("Fermer un calque"));

	}
	/**
	 * Builds the Carte menu: new, open, save, export, image saves, calibration, then the
	 * recent-map list and Quitter added by `majListeOldCarte`.
	 */
	private void initMenuCarte() {
		m_menuCarte.setText(Lang.getMsg("Carte"));
		
		//	Nouvelle carte vide
		m_menuCarte.add(m_itemNewVide);
		m_itemNewVide.addActionListener(this);
		m_itemNewVide.setText(Lang.getMsg("Nouvelle carte vide"));
		
		m_menuCarte.addSeparator();
		/*
			Ouverture d'une carte (ou image de fond)
		*/
		m_menuCarte.add(m_itemOuvrir);
		m_itemOuvrir.addActionListener(this);
		m_itemOuvrir.setText(Lang.getMsg("Ouvrir carte/image"));
		m_menuCarte.addSeparator();
			
		/*
			Enregistrement de la carte
		*/
		m_menuCarte.add(m_itemEnregistrer);
		m_itemEnregistrer.addActionListener(this);
		m_itemEnregistrer.setText(Lang.getMsg("Enregistrer la carte"));
		/*
		 		Enregistrer la carte sous
		 */
		m_menuCarte.add(m_itemEnregistrerSous);
		m_itemEnregistrerSous.addActionListener(this);
		m_itemEnregistrerSous.setText(Lang.getMsg("Enregistrer la carte sous"));
		/*
		 		Exporter la carte sous
		 */
		m_menuCarte.add(m_itemExporterCarte);
		m_itemExporterCarte.addActionListener(this);
		m_itemExporterCarte.setText(Lang.getMsg("Exporter la carte sous"));
		
		m_menuCarte.addSeparator();
		/*
		 		Sauvegarde image du fond de carte
		*/
		m_menuCarte.add(m_itemEnregistrerFond);
		m_itemEnregistrerFond.addActionListener(this);
		m_itemEnregistrerFond.setText(Lang.getMsg("Enregistrer le fond de carte"));
		
		/*
		 		Sauvegarde image Résultat
		*/
		m_menuCarte.add(m_itemEnregistrerResult);
		m_itemEnregistrerResult.addActionListener(this);
		m_itemEnregistrerResult.setText(Lang.getMsg("Enregistrer l'image finale"));
		
		/*
		 	Enregistre l'image de chaque point
		*/
		m_menuCarte.add(m_itemEnregistrerImgPts);
		m_itemEnregistrerImgPts.addActionListener(this);
		m_itemEnregistrerImgPts.setText(Lang.getMsg("Exporter les images de chaque point"));

		m_menuCarte.addSeparator();
	
		/*
			Calibration des cartes
		*/
		m_menuCarte.add(m_itemCalibrer);
		m_itemCalibrer.addActionListener(this);
		m_itemCalibrer.setText(Lang.getMsg("Calibrer la carte"));

		m_menuCarte.addSeparator();
		
		m_itemQuitter.addActionListener(this);
		m_itemQuitter.setText(Lang.getMsg("Quitter"));
		majListeOldCarte();
	}

	/**
	 * Rebuilds the tail of the Carte menu: removes Quitter, the separator and the old recent-map
	 * items, then adds one item per file, then the separator if any file was added, then Quitter.
	 * With two files the tail is: file 1, file 2, separator, Quitter.
	 */
	private void majListeOldCarte() {
		mLog.trace(Log.DEBUG,"majListeOldCarte","début ");
		m_menuCarte.remove(m_itemQuitter);
		m_menuCarte.remove(m_itemSepar);
		for (int i=0;i<m_itemOldCarte.size();i++)
			m_menuCarte.remove(m_itemOldCarte.get(i));
		m_itemOldCarte.clear();
		for (int i=0;i<m_lstOldCarte.size();i++)
		{
			JMenuItem item= new JMenuItem();
			item.addActionListener(this);
			item.setText(Tools.calculLibFichierAffiche(m_lstOldCarte.get(i)));
			m_itemOldCarte.add(item);
			m_menuCarte.add(item);
		}
		if (m_itemOldCarte.size()>0) m_menuCarte.add(m_itemSepar);
		m_menuCarte.add(m_itemQuitter);
	}
	/**
	 * Moves a just-opened map to the front of the recent list. Example with max 3 and list [b, a,
	 * c]: opening a removes a and gives [a, b, c]; then opening d gives [d, a, b, c], and the last
	 * entry c is dropped.
	 */
	protected void setNewCarteIsOpen(String fichier)
	{
		// Réarrange la liste des cartes ouverte
		fichier=Tools.getNomFichierEnreg(fichier,Proprietes.getProps().getFileName());
		mLog.trace(Log.DEBUG,"setNewCarteIsOpen","ajout fichier "+fichier);
		// Enleve les fichiers strictement identiques 
		for (int i=m_lstOldCarte.size()-1;i>=0;i--)
			if (m_lstOldCarte.get(i).equals(fichier)) m_lstOldCarte.remove(i);
		// Ajout le fichier courant
		m_lstOldCarte.add(0,fichier);
		// Enleve la derniere si nécessaire
		int max=mProps.getPropertieInt(Proprietes.PR_NBLAST);
		// Only one entry is dropped per call, which is enough when the list was within `max`
		// before this insertion.
		if (m_lstOldCarte.size()>max) m_lstOldCarte.remove(m_lstOldCarte.size()-1);
		mLog.trace(Log.DEBUG,"setNewCarteIsOpen","mise à jour des propriétés");
		//	Mettre à jour les properties
		mProps.empileDernierFichierOuvert(fichier);
		
		majListeOldCarte();
		this.setTitle("Carte : "+Tools.calculLibFichierAffiche(fichier));
	}


	/**
	 * Loads `PR_LASTFILE` + 1 up to `PR_LASTFILE` + max from the properties; keys that are missing
	 * are skipped, so the list can be shorter than max.
	 */
	private void initListeCarteOuverte() {
		mLog.trace(Log.DEBUG,"initListeCarteOuverte","début ");
		int max=mProps.getPropertieInt(Proprietes.PR_NBLAST);
		for (int i=1;i<=max;i++)
		{
			String fichier= mProps.getPropertie(Proprietes.PR_LASTFILE+i);
			if (fichier!=null) m_lstOldCarte.add(fichier);
		}
	}
	/**
	 * Counts `afficheListeStyles` calls in progress; only the outermost call (count 1) redraws the
	 * map, and a single-style update started while another call is running returns at once.
	 */
	private static int nb_update=0;
	/**
	 * With `tous` true, applies the "Tous" box state to every style on the map and copies it into
	 * each style box. With `tous` false, hides all styles and then shows only the checked ones.
	 * Example: A checked and B unchecked gives a call with the list [A].
	 */
	private void afficheListeStyles(boolean tous) {
		nb_update++;
		if (tous)
		{
			// Afficher ou Ne Pas afficher tous les styles
			m_carte.afficheStylesPoints(null,m_itemAffStylesTous.getState());
			tous=m_itemAffStylesTous.getState();
			for (int i=0;i<m_itemAffLstStyle.size();i++)
				m_itemAffLstStyle.get(i).setState(tous);
		}
		else
		{
			if (nb_update>1) {nb_update--;return;}
			m_carte.afficheStylesPoints(null,false);
			ArrayList<String> lst=new ArrayList<String>();
			for (int i=0;i<m_itemAffLstStyle.size();i++)
				if (m_itemAffLstStyle.get(i).getState())
					lst.add(m_itemAffLstStyle.get(i).getText());
			m_carte.afficheStylesPoints(lst,true);
		}
		if (nb_update==1) raffraichirCarte(false);
		nb_update--;	
}

	/**
	 * The map's dialog returns true only when the grid style changed; only then are the map and
	 * its scale ruler redrawn.
	 */
	private void modifierStyleCarroy() {
		if (m_carte.modifierStyleCarroy())
		{
			raffraichirCarte(false);
			majRegleCarte();
		}
	}

	private void modifierLesStylesPoints() {
		if (m_carte.modifierLesStylesPoints())
		{
			raffraichirCarte(false);
		}
	}

	/**
	 * Opens the options dialog; on valid input the new values are applied in this order:
	 * properties first, because the zoom menu, the colour list and the multiprocessing setup then
	 * read the updated properties.
	 */
	private void modifierOptionsKarto() {
		FenConfigParam fen=new FenConfigParam(null,Lang.getMsg("Modification des paramètres Karto"),true);
		if (fen.isSaisieOK())
		{
			mLog.trace(Log.DEBUG,"modifierOptionsKarto","récupération des valeurs saisies des paramètres");
			// mettre à jour les propriétés chargées à partir du param saisie
			Proprietes.setNouvellesVals(fen.getNewVal());
			// Mettre à jour le menu des zooms au cas où
			initMenuZoom();
			// Mettre à jour les couleurs de l'interface graphique
			TColorList.initLibColor();
			// Met à jour la gestion du multiproc Java
			MultiProc.init(mProps);
		}
		// The dialog is disposed whether the input was accepted or not.
		fen.dispose();
	}
	
	/**
	 * Re-places point labels so they do not overlap, while a second thread shows progress: it
	 * waits 1 s, then every 500 ms copies `getEtatAvancementTriLib` into the progress bar until
	 * that value turns negative. The placement itself runs on the calling thread, and interrupting
	 * the progress thread ends the polling.
	 */
	private void recalculePositLib() 
	{
		FenBarreProgression fen=new FenBarreProgression(null,Lang.getMsg("Etat de l'avancement"),false,Lang.getMsg("Progression du tri des libellés"));
		Thread threadAvance= new Thread("etat avancement") {
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					mLog.trace(Log.DEBUG,"recalculePositLib/run","Arret du tread d'avancement");
					fen.setVisible(false);
				}
				afficheAvancement();
			}
			
			public  void afficheAvancement() {
				int etat=0;
				etat=m_carte.getEtatAvancementTriLib();
				while (etat>=0)
				{
					fen.setValue(etat);
					fen.repaint();
					mLog.trace(Log.DEBUG,"recalculePositLib/afficheAvancement","Etat d'avancement du tri : "+etat+'%');
					try {
						sleep(500);
					} catch (Exception e) {
						mLog.trace(Log.DEBUG,"recalculePositLib/afficheAvancement","Arret du tread d'avancement");
						fen.setVisible(false);
						return;
					}
					etat=m_carte.getEtatAvancementTriLib();
				}
				fen.setVisible(false);
			}
			
		};
		threadAvance.start();
		mLog.trace(Log.DEBUG,"recalculePositLib","début des calcul");
		// A false result means some labels could not be placed without overlapping; the user is
		// then told so after the progress window is hidden.
		if (!m_carte.positLibellesSansSuperposition())
		{
			mLog.trace(Log.DEBUG,"recalculePositLib","fin des calcul");
			threadAvance.interrupt(); 
			fen.setVisible(false);
			Tools.afficheInformationMessage(1,Lang.getMsg("Tous les libellés n'ont pas pu être positionné sans superposition"));
		}
		else
		{
			mLog.trace(Log.DEBUG,"recalculePositLib","fin des calcul OK");
			threadAvance.interrupt(); 
		}
		threadAvance=null;
		mLog.trace(Log.DEBUG,"recalculePositLib","Fin du process");
		fen.dispose();
		// The map is redrawn in both cases so the new label positions appear.
		raffraichirCarte(false);
	}

	/**
	 * Mirrors the map's grid visibility into the Affiche menu. The principal and secondary
	 * items are enabled only while the map has that grid, the border and centre items while
	 * the map is calibrated. On an uncalibrated map every grid item is unchecked and
	 * disabled.
	 */
	protected void majMenuAfficheCarroyage() {
		if (m_carte.isCalibrated())
		{
			boolean val=m_carte.isVisibleCarroyPrincipal();
			m_itemAffCarroyPrinc.setState(val);
			m_itemAffCarroyPrinc.setEnabled(val);
			val=m_carte.isVisibleCarroySecondaire();
			m_itemAffCarroySecondaire.setState(val);
			m_itemAffCarroySecondaire.setEnabled(val);
			val=m_carte.isVisibleCarroyBordure();
			m_itemAffCarroyBordure.setState(val);
			m_itemAffCarroyBordure.setEnabled(true);
			val=m_carte.isVisibleCarroyCentre();
			m_itemAffCarroyCentre.setState(val);
			m_itemAffCarroyCentre.setEnabled(true);
			// gère l'affichage du sous menu affiche carroyage (Tous)
			val=m_carte.isVisibleCarroyPrincipal()||
			m_carte.isVisibleCarroySecondaire()||val;
			m_itemAffCarroyTous.setState(val);
			m_itemAffCarroyTous.setState(val);
		}
		else
		{
			boolean val=false;
			m_itemAffCarroyPrinc.setState(val);
			m_itemAffCarroyPrinc.setEnabled(val);
			m_itemAffCarroySecondaire.setState(val);
			m_itemAffCarroySecondaire.setEnabled(val);
			m_itemAffCarroyBordure.setState(val);
			m_itemAffCarroyBordure.setEnabled(val);
			m_itemAffCarroyCentre.setState(val);
			m_itemAffCarroyCentre.setEnabled(val);
			// gère l'affichage du sous menu affiche carroyage (Tous)
			m_itemAffCarroyTous.setState(val);
			m_itemAffCarroyTous.setState(val);
		}
	}
	/**
	 * gere l'affichage du menu Affiche (notamment disablen en fonction des menuItem pas forcement activable)
	 */
	private void setMenuAfficheMaj()
	{
		// Each call sets the label toggle to checked on a calibrated map, and to unchecked and
		// disabled otherwise, so any earlier choice by the user is reset on every info refresh.
		if (m_carte.isCalibrated()) 
		{
			m_itemAffLibPts.setState(true);
			m_itemAffLibPts.setEnabled(true);
		}
		else 
		{
			m_itemAffLibPts.setState(false);
			m_itemAffLibPts.setEnabled(false);
		}
	}
	
	/**
	 * Opens a help window on the translated version of `url` as returned by
	 * `Lang.getFichierTraduit`; `index` is passed on as an anchor such as "#Evolutions", or null
	 * for the page itself.
	 */
	private void afficheAide(String url, String index) {
		new FenHtmlPanel(
				Lang.getMsg("Aide en ligne Karto"),
				Lang.getFichierTraduit(url),
				index);
	}

	/**
	 * Rafraichissement des infos de la carte, redéfini ici à cause de 
	 * la mise à jour du menu Affiche
	 */
	protected void majInfosCarte() {
		// The base class refreshes first, so the menu state below is read from the updated map.
		super.majInfosCarte();
		majMenuAfficheCarroyage();
		setMenuAfficheMaj();
	}

	protected void ouvrirFichierStyle()
	{
		// When no file name comes back (null), nothing happens; otherwise the map reads the style
		// file and the status line reports success or failure.
		String nom=Tools.demandeNomFichier(3,true);
		if (nom!=null)
			if (m_carte.litFichierStyle(nom))
			{
				raffraichirCarte(false);
				setMessageInfo(Lang.getMsg("Nouveaux styles de points")+':'+' '+nom);
 			}
			else
			{
				Tools.afficheInformationMessage(2,Lang.getMsg("Erreur lors de la lecture du fichier de style")+' '+nom);
				setMessageInfo(Lang.getMsg("Problème lors de l'ouverture du fichier de style")+' '+nom);
			}
	}

	/**
	 * With `newFich` false, `nom` stays null and `ecritFichierStyle` is called without a name;
	 * with true, the user picks a file first and cancelling returns before writing.
	 */
	protected void enregistrerFichierStyle(boolean newFich)
	{
		String nom=null;
		if (newFich)
		{
			nom=Tools.demandeNomFichier(3,false);
			if (nom==null) return;
		}
		if (m_carte.ecritFichierStyle(nom)) setMessageInfo(Lang.getMsg("Styles de points enregistrés"));
		else
		{
			// A null name becomes "" so the error messages do not show the word null.
			if (nom==null) nom="";
			Tools.afficheInformationMessage(2,Lang.getMsg("Erreur lors de l'enregistrement du fichier de style")+' '+nom);
			setMessageInfo(Lang.getMsg("Problème lors de l'enregistrement du fichier de style")+' '+nom);
		}
	}
	/**
	 * Gere le changement d'echelle de la carte
	 * @param zoom nouvelle échelle
	 * @param recharge retour à la carte originale
	 */
	private void changeZoomCarte(double zoom,boolean recharge) 
	{
		if (recharge) setZoom100prc(); // remet le zoom à 100%
		// Mémorise le centre affiché avant le changement d'échelle
		Point centre = i_objCarte.getPositionCentre();
  
		// Marks a long process as running for the time it takes to rescale and reposition the
		// view.
		setIsRunningProcess(true);
		m_carte.redimentionneCarte(zoom,recharge);
		majInfosCalibCarte();
		if (isOptimiseAffichage()) redessineImageCarte();
		else this.raffraichirCarte(false);
		// Calcul la nouvelle position du Point central
		// Le zoom est deja en place dans la carte
		double moncoeff=(zoom/m_lastZoom);
		centre=new Point((int)(centre.x*moncoeff),(int)(centre.y*moncoeff));
		// Maj du dernier l'echelle
		m_lastZoom=zoom;
		// Force l'attente pour l'affichage d'etat
		try{Thread.sleep(500);}catch (Exception e) {}
		// Recadre à Gauche
		recadreCarteAGauche();
		// When going back to the original map, the view stays aligned to the left instead of being
		// moved to the old centre.
		if (!recharge) i_objCarte.moveToPosition(centre);
		setIsRunningProcess(false);
	}
	
	/**
	 * After the base class refresh, enables the layer save, modify, export, add-point and close
	 * items only when the map has at least one layer; a new empty point layer also needs a
	 * calibrated map.
	 */
	protected void majListeCalques()
	{
		super.majListeCalques();
		boolean actif=m_carte.getNbCalques()>0; 
		m_itemEnregistrerClq.setEnabled(actif);
		m_itemEnregistrerClqSous.setEnabled(actif);
		m_itemModifClqImg.setEnabled(actif);
		m_itemAjoutPtClq.setEnabled(actif);	
		m_itemExporterClq.setEnabled(actif);
		m_itemExportCalqueQGIS.setEnabled(actif);
		m_itemFermerClq.setEnabled(actif);
		// Création d'un calqua vide impossible si pas de calage carte
		m_itemNewClqVide.setEnabled(m_carte.isCalibrated());
		
		// The layer visibility submenu is rebuilt from the map's current titles; every box,
		// including "all layers", is shown as checked.
		m_lstAffLstCalques= m_carte.getListTitreCalques();
		m_menuLstCalques.removeAll();
		m_menuLstCalques.add(m_itemAffCalquesTous);
		m_itemAffCalquesTous.setState(true);
		if (m_lstAffLstCalques.size()>0) m_menuLstCalques.addSeparator();
		m_itemAffLstCalques.clear();
		for (int i=0;i<m_lstAffLstCalques.size();i++) {
			JCheckBoxMenuItem itemCalque= new JCheckBoxMenuItem();
			itemCalque.addActionListener(this);
			itemCalque.setText(Tools.calculLibFichierAffiche(m_lstAffLstCalques.get(i)));
			itemCalque.setState(true);
			m_itemAffLstCalques.add(itemCalque);
			m_menuLstCalques.add(itemCalque);
		}
		// Met à jour les styles de points
		majListeStyles();
	}
	
	/**
	 * Rebuilds the point-style submenu with "Tous" and a separator at the top, then one box per
	 * style; each box is checked according to the map's current display status for that style.
	 * With no map, only "Tous" and the separator remain.
	 */
	protected void majListeStyles()
	{
		super.majListeStyles();
		ArrayList<String> lst= new ArrayList<String>();
		// Si une carte est afffichée
		if (m_carte!=null) lst=m_carte.getListStyles();
		m_menuAffLstStyles.removeAll();
		m_itemAffLstStyle.clear();
		// Le tous d'abord
		m_menuAffLstStyles.add(m_itemAffStylesTous);
		m_menuAffLstStyles.addSeparator();
		for (int i=0;i<lst.size();i++)
		{
			JCheckBoxMenuItem itemStyle=new JCheckBoxMenuItem();
			itemStyle.setText(lst.get(i));
			itemStyle.setState(m_carte.getStatusAfficheStyle(lst.get(i)));		
			mLog.trace(Log.DEBUG,"majListeStyles","Ajout style "+lst.get(i)+" status="+itemStyle.getState());
			itemStyle.addActionListener(this);
			m_itemAffLstStyle.add(itemStyle);
			m_menuAffLstStyles.add(itemStyle);
		}
	}

	/**
	 * Removes the selected layer from the map if one is selected; the redraw and full info refresh
	 * run in every case, and that refresh rebuilds the layer menus.
	 */
	protected void fermerCalque() {
		Obj_Calque obj=getSelectedCalque();
		if (obj!=null)
		{
			m_carte.supprimerCalque(obj);
			mLog.trace(Log.DEBUG,"supprimerCalque","suppression du calque "+obj.toString());
		}
		// Gestion de l'image à afficher
		redessineImageCarte();
		// Maj
		majInfosCalques();  // Déclenche maj de toutes les infos
	}
	
	/**
	 * Dispatches a click by comparing the event source with each fixed item in turn; if none
	 * matches, it searches the dynamic lists (recent maps, zoom levels, layers, styles) and uses
	 * the matching index in the paired string list.
	 */
	public void actionPerformed(ActionEvent cliqueMenu) {
		Object source= cliqueMenu.getSource();
		if (source.equals(m_itemNewVide)) creerCarteVide();
		else if (source.equals(m_itemOuvrir)) ouvrirCarte();
		else if (source.equals(m_itemEnregistrer)) enregistrerCarte();
		else if (source.equals(m_itemEnregistrerSous)) enregistrerCarteSous();
		else if (source.equals(m_itemExporterCarte)) exporterCarteSous();
		else if (source.equals(m_itemEnregistrerFond)) enregistrerFondCarte(null);
		else if (source.equals(m_itemEnregistrerResult)) enregistrerResultCarte(null);
		else if (source.equals(m_itemEnregistrerImgPts)) exportImagetteCarte();
		else if (source.equals(m_itemCalibrer)) calibrerCarte();
		else if (source.equals(m_itemQuitter))
		{
			// Quitter runs the same save check as closing the window, by calling `windowClosing`
			// directly; `dispose` then leads to `windowClosed`, which exits.
			this.setVisible(false);
			windowClosing(null);
			this.dispose();
		}
		else if (source.equals(m_itemOuvrirClq)) ouvrirCalque();
		else if (source.equals(m_itemEnregistrerClq)) enregistrerCalque();
		else if (source.equals(m_itemEnregistrerClqSous)) enregistrerCalqueSous();
		else if (source.equals(m_itemModifClqImg)) modifierCalque();
		else if (source.equals(m_itemExporterClq)) exportCalquePoint();
		else if (source.equals(m_itemExportCalqueQGIS)) exportPlanQGIS();
		else if (source.equals(m_itemFermerClq)) fermerCalque();
		else if (source.equals(m_itemAjoutPtClq)) ajouterNouveauPtSurCalque(null);
		else if (source.equals(m_itemNewClqVide)) creerNouveauCalquePoint();
		else if (source.equals(m_itemAjouteClqImg)) ajouterNouveauCalquePlan();
		
		else if (source.equals(m_itemOuvrirStyle)) ouvrirFichierStyle();
		else if (source.equals(m_itemEnregistrerStyle)) enregistrerFichierStyle(false);
		else if (source.equals(m_itemEnregistrerStyleSs)) enregistrerFichierStyle(true);
		else if (source.equals(m_itemModifStyle)) modifierLesStylesPoints();
		else if (source.equals(m_itemModifStyleClq)) modifierStyleCalque();
		else if (source.equals(m_itemModifStyleCarroy)) modifierStyleCarroy();
		else if (source.equals(m_itemModifStyleImage)) 
		{
			// Passing null asks the map to edit the style of image layers; the map is redrawn only
			// if something changed.
			if (m_carte.modifierStyleCalque(null))
			{
				raffraichirCarte(false);
			}
		}
		else if (source.equals(m_itemOptions)) modifierOptionsKarto();
		else 
			// Affichage des calques
		if (source.equals(m_itemAffFondCarte)) {
			m_carte.setVisibleFondCarte(m_itemAffFondCarte.getState());
			this.raffraichirCarte(false);
		}
		else if (source.equals(m_itemAffPtCalib)) {
			m_carte.setVisiblePointsCalibration(m_itemAffPtCalib.getState());
			this.raffraichirCarte(false);
		}
		else if (source.equals(m_itemAffCarroyTous)) {
			// "Tous" for the grid copies its state to all four grid boxes and to the four matching
			// map flags before one redraw.
			boolean val=m_itemAffCarroyTous.getState();
			m_itemAffCarroyPrinc.setState(val);
			m_itemAffCarroyBordure.setState(val);
			m_itemAffCarroyCentre.setState(val);
			m_itemAffCarroySecondaire.setState(val);
			m_carte.setVisibleCarroyPrincipal(val);
			m_carte.setVisibleCarroySecondaire(val);
			m_carte.setVisibleCarroyBordure(val);
			m_carte.setVisibleCarroyCentre(val);
			this.raffraichirCarte(false);
		}
		else if (source.equals(m_itemAffCarroyPrinc)) {
			m_carte.setVisibleCarroyPrincipal(m_itemAffCarroyPrinc.getState());
			this.raffraichirCarte(false);
		}
		else if (source.equals(m_itemAffCarroyBordure)) {
			m_carte.setVisibleCarroyBordure(m_itemAffCarroyBordure.getState());
			this.raffraichirCarte(false);
		}
		else if (source.equals(m_itemAffCarroyCentre)) {
			m_carte.setVisibleCarroyCentre(m_itemAffCarroyCentre.getState());
			this.raffraichirCarte(false);
		}
		else if (source.equals(m_itemAffCarroySecondaire)) {
			m_carte.setVisibleCarroySecondaire(m_itemAffCarroySecondaire.getState());
			this.raffraichirCarte(false);
		}
		else if (source.equals(m_itemAffCalquesTous)) {
			// Applies the "all layers" state to every listed layer by title and updates each layer
			// box to match.
			boolean val=m_itemAffCalquesTous.getState();
			for (int i=0;i<m_itemAffLstCalques.size();i++) {
				m_carte.setVisibleCalque(m_lstAffLstCalques.get(i),val);
				m_itemAffLstCalques.get(i).setState(val);
			}
			raffraichirCarte(false);
		}
		else if (source.equals(m_itemAffStylesTous)) {
			afficheListeStyles(true);
		}
		else if (source.equals(m_itemAffLibPts))
		{
			m_carte.setVisiblePtsLib(m_itemAffLibPts.getState());
			this.raffraichirCarte(false);
		}
		else if (source.equals(m_itemLstPtsCarte))
		{
			afficheListePointsCarte(true);
		}
		else if (source.equals(m_itemLstPtsHorsCarte))
		{
			afficheListePointsCarte(false);
		}
		else if (source.equals(m_itemLstPtsCoordInc))
		{
			afficheListePointsKO();
		}
		else if (source.equals(m_itemLstPtsDataErr))
		{
			afficheListePointsErr();
		}
		else if (source.equals(m_itemRecalculPositLib))
		{
			recalculePositLib();
		}
		else if (source.equals(m_itemCurvimetre)) {
			afficherOutilsCurvimetre(null);
		}
		// ZOOM
		else if (source.equals(m_itemZoomNormal))
		{
			// Zoom factor 1 with `recharge` true reloads the original map and also selects the 100
			// % menu entry.
			changeZoomCarte(1,true);
		}
		// Aides/infos
		else if (source.equals(m_itemInfoTutoriel)) afficheAide("help/tutoriel.html",null);
		else if (source.equals(m_itemInfoAide)) afficheAide("help/help.html",null);
		else if (source.equals(m_itemInfoAPropos)) afficheAide("help/about/about.html",null);
		else if (source.equals(m_itemInfoLicence)) afficheAide("help/about/licence.html",null);
		// Aides particuliere
		else if (source.equals(m_itemAideOptions)) afficheAide("help/help.html","#Personnaliser_les_options");
		else if (source.equals(m_itemAideStyles)) afficheAide("help/help.html","#_Styles_de_points");
		else if (source.equals(m_itemAideFichPt)) afficheAide("help/help.html","#FichiersPointsTopo");
		else if (source.equals(m_itemAideVersion)) afficheAide("help/help.html","#Evolutions");
		
		else if (source.equals(m_itemInfoVersions))
		{
			Tools.afficheInformationMessage(1,Lang.getMsg("A propos de Karto ..."),
				new String[] {
				Lang.getMsg("Karto : Programme de cartographie"),
				Tools.formatChaineParam(Lang.getMsg("Version %%  du %%"),new Object[]{Run.VERSION,Run.DATE_VERSION}),
				"Copyright DUPONT Jean / MARTIN Paul C 2004-2019",
				Lang.getMsg("Assistance technique")+": "+"assistance@logiciel.example"
					});		
		}
		else 
		{
			// Les anciennes cartes ouverte
			for (int i=0;i<m_itemOldCarte.size();i++) if (source.equals(m_itemOldCarte.get(i)))
			{
				// Recent-map items open the file stored at the same index in `m_lstOldCarte`.
				ouvrirCarte(m_lstOldCarte.get(i));
				return;
			}
			for (int i=0;i<m_itemZoomList.size();i++) if (source.equals(m_itemZoomList.get(i)))
			{
				// Acts only if the clicked item ends up selected; its stored percentage is turned
				// into a factor, e.g. "150.0" becomes 1.5.
				if (m_itemZoomList.get(i).isSelected()) 
					changeZoomCarte((Double.parseDouble(m_lstZoomList.get(i)))/100.,false);
				return;
			}
			// affichage des calques
			for (int i=0;i<m_itemAffLstCalques.size();i++) if (source.equals(m_itemAffLstCalques.get(i)))
			{
				// The layer's visibility follows its box; unchecking any layer also unchecks "all
				// layers", while checking one leaves "all layers" as it is.
				m_carte.setVisibleCalque(m_lstAffLstCalques.get(i),m_itemAffLstCalques.get(i).getState());
				raffraichirCarte(false);
				if (!m_itemAffLstCalques.get(i).getState()) m_itemAffCalquesTous.setState(false);
				return;
			}
			for (int i=0;i<m_itemAffLstStyle.size();i++) if (source.equals(m_itemAffLstStyle.get(i)))
			{
				// Choosing a single style clears "Tous" and then shows only the styles whose boxes
				// are checked.
				m_itemAffStylesTous.setState(false);
				afficheListeStyles(false);
				return;
			}
			// Any source not matched above is logged as a warning with the source's text.
			mLog.trace(Log.WARNING,"actionPerformed",Lang.getMsg("Fonction du menu %% non développée"),new Object[]{source.toString()});
		}
	}
	public void windowActivated(WindowEvent e) {
	}
	/**
	 * Runs after the window is disposed; it logs, prints a goodbye message and ends the JVM with
	 * status 0.
	 */
	public void windowClosed(WindowEvent e) {
		mLog.trace(Log.DEBUG,"windowClosed","Fermeture de Karto");
		mLog.trace(Log.INFO,"windowClosed",Lang.getMsg("Fin du programme Karto. Merci et au revoir !"));
		System.out.println(Lang.getMsg("Fin du programme Karto. Merci et au revoir !"));
		System.exit(0);

	}
	/**
	 * If the map was modified, it is saved without asking when the auto-save property is set;
	 * otherwise the user is asked. A map with a file name is saved in place, and one without goes
	 * through Save As. The properties are written only if they changed.
	 */
	public void windowClosing(WindowEvent e) {
		mLog.trace(Log.DEBUG,"windowClosing","Fermeture de Karto, test si sauvegarde nécessaire");
		//	Enregistrer la carte si nécessaire
		if (m_carte!=null && m_carte.isModified())
		{
			boolean sauvegarder=mProps.getPropertieBool(Proprietes.PR_ENREGAUTO);
			mLog.trace(Log.DEBUG,"windowClosing","La carte "+m_carte.getNomCarte()+" a été modifiée et doit être sauvegardée");
			if (!sauvegarder) sauvegarder=Tools.poseQuestion(0,Lang.getMsg("Attention!"),Lang.getMsg("Des informations sur la carte")+' '+m_carte.getNomCarte()+' '+Lang.getMsg("ont changées. Voulez-vous enregistrer les modifications ?"));
			if (sauvegarder)
			{
				if (m_carte.isNomFichierDefini()) m_carte.sauveSiNouveau(null,null);
				else this.enregistrerCarteSous();
			}
			else mLog.trace(Log.DEBUG,"windowClosing","Abandon des modifications");
		}
		else mLog.trace(Log.DEBUG,"windowClosing","Pas de données à sauvegarder");
		if (mProps.isModified()) mProps.saveProperties();
		mLog.trace(Log.DEBUG,"windowClosing","après sauvegarde properties");
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
		mLog.trace(Log.DEBUG,"windowOpened","Fenetre ouverte");
	}
}
