/*
 * Starts the program and runs it either with a window or in batch mode. main first checks the
 * installation, then sets up the log, translations and properties (karto.xml, or the older
 * karto.ini through ProprietesOld), builds a Run and loads the style, symbol, layer and annex
 * configurations through initEnvKarto. analyseParametres then reads the command-line arguments in
 * order and sends each one to the flag-only or the with-value traiteParametre, or straight to
 * openCarte for a bare map or image name. The static mProps and myLog are shared by all methods,
 * and the myCarte and myKarto fields set by openCarte are read by later arguments, so a map must
 * come before calque, pt, exportimages or enregimage. test runs the unit tests of many classes and
 * folds them into one status.
 */
package fr.ixrotor.karto;

import fr.ixrotor.karto.calques.CalquePlan;
import fr.ixrotor.karto.calques.ExpTopoSHP;
import fr.ixrotor.karto.calques.LstObjCalque;
import fr.ixrotor.karto.calques.LstPtCSV;
import fr.ixrotor.karto.calques.LstPtGPX;
import fr.ixrotor.karto.calques.LstPtKML;
import fr.ixrotor.karto.calques.LstPtKMZ;
import fr.ixrotor.karto.calques.LstPtSHP;
import fr.ixrotor.karto.calques.LstPtTAB;
import fr.ixrotor.karto.calques.LstPtXML;
import fr.ixrotor.karto.calques.Obj_LstPtGraph;
import fr.ixrotor.karto.calques.vtopo.CalqueVTopo;
import fr.ixrotor.karto.carte.Carroyage;
import fr.ixrotor.karto.carte.Carte;
import fr.ixrotor.karto.carte.TriLibPoints;
import fr.ixrotor.karto.dessin.Libelle;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.SelectObjectCarte;
import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.dessin.TracePoints;
import fr.ixrotor.karto.ihm.FenKarto;
import fr.ixrotor.karto.ihm.annexe.LstObjAnnexe;
import fr.ixrotor.karto.ihm.popup.FenDemandeLangue;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.points.PT_Image;
import fr.ixrotor.karto.points.PT_Terrain;
import fr.ixrotor.karto.points.PT_Topo;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.LstSymbolePoint;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.style.StyleSpe;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.ProprietesOld;
import fr.ixrotor.karto.tools.Tools;
import fr.ixrotor.karto.tools.TriangulationTopo;
import fr.ixrotor.karto.tools.data.Handler;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.time.Instant;
import java.util.ArrayList;

/***************************************************************************
 *  Classe principale de Karto avec point d'entrée du programme, la méthode *
 *  public static void main que l'on doit trouver.                          *
 *                                                                          *
 *  Objet  Permet d'exécuter le programme dans plusieurs mode (interface    *
 *         graphique ou en batch sans interface graphique). Il gère les     *
 *         paramètres du programme et les tests unitaires.                  *
 *                                                                          *
 ***************************************************************************/

public class Run  {



   /** ********************************************* **
    *  - Descriviption des constantes de la classe  *
    ** ********************************************* **/

	public final static String HELP_MAIL = "support@mail.example";
	
	   // n° de version de l'application (pour débug et pour affichage)
	public static String VERSION = "2.0.10";
	/**
	 * Within this class it is read only by test, which writes it into the trace header next to
	 * VERSION.
	 */
	public static String DATE_VERSION = "20/01/2020";	// date de la version


	   // liste des paramètres sans valeurs attendus par l'application Karto
	static String[] paramSolo = {"test","listfont","help","aide","?","invisible","testlang"};
	   // liste des paramètres avec valeurs dans le parametre suivant attendues par l'application Karto
	static String[] paramDouble = {"country","lang","option","carte","image","points","calque","enregimage","tracefile","pt","exportimages"};



   /** ************************************************************** **
    *  - Descriptions des variables membres de la classe :  *
    ** ************************************************************** **/

   static Proprietes mProps;	// variable partagée
   /**
    * Static so the static parsing methods can use it; main creates it before anything else, so
    * every later method can rely on it being set.
    */
   static Log myLog;				// gestion des logs de Karto
   /**
    * Stays null until openCarte runs. openCarte takes it from the window in window mode and builds
    * it directly in batch mode. The calque, pt, exportimages and enregimage arguments all read it.
    */
   Carte myCarte = null;				// carte à charger (si demandée en parametre)
   /**
    * Created only by ouvreInterface, so it stays null in batch mode; the calque argument uses it
    * in preference to myCarte when it is set.
    */
   FenKarto myKarto = null;				// interface générale (boutons, menu)
   /**
    * Set by enregimage only when its folder exists and its suffix is a writable image format;
    * otherwise it stays null and enregistrerCarte falls back to export.jpg.
    */
   String m_carteResult = null;	// nom du fichier résultat pour la carte chargée 
   /**
    * Written by ouvreInterface, either directly or later from the thread it starts for a delayed
    * open; main reads it to decide whether to reopen the last map.
    */
   boolean m_carteOuverte = false; // etat ouverture de la carte par le Thread
   /**
    * Holds the thread of the last delayed open; finding it already set only logs a warning before
    * the reference is replaced.
    */
   private Thread m_thread = null;


   /** ************************************* **
    *  - Descriptions des methodes de la classe  *
    ** ************************************* **/

   /** Point d'entrée du programme, c'est lui qu'il faut trouver en premier
     * analyse simplement les paramètres et charge les options avant d'appeller les autres classes<br>
     * la méthode va appeller les autres classes qui vont parser les paramètres<br> */
   public static void main(String[] args) {
      // The banner is printed before any check, so it appears in every mode, even when the program
      // exits at once on an installation error.
      System.out.println("Karto Copyright (C) 2018  Jean Martin");
      System.out.println("Karto version " + VERSION );
      System.out.println("This program comes with ABSOLUTELY NO WARRANTY");
      System.out.println("This is free software, and you are welcome to redistribute it under certain conditions;");
      System.out.println("For details see doc/licence_en.txt");
      System.out.println(" ");
      System.out.println("Ce programme est livré avec ABSOLUMENT AUCUNE GARANTIE;");
      System.out.println("Ceci est un logiciel libre, et vous êtes invités à le redistribuer sous certaines conditions;");
      System.out.println("Pour plus de détails lire doc/licence_fr.txt");
      System.out.println(" ");
      // The installation check only runs with no arguments, and it fails only when none of
      // karto.xml, doc or help exists in the working directory; any argument skips it. The exit
      // code is -2.
      if( (args.length == 0) && ! new File("karto.xml").exists() && ! new File("doc").exists()
             && ! new File("help").exists()) {
         System.err.println("Erreur d'installation du programme.");
         System.err.println("Copiez le fichier Zip d'installation (et pas seulement le karto.jar)");
         System.err.println("Installation ERROR");
         System.err.println("Copy the Zip Install file (and not only the karto.jar)");
         Tools.afficheInformationMessage(0,"Erreur d'installation du programme."
               + "\nCopiez le fichier Zip d'installation (et pas seulement le karto.jar)"
                + "\nInstallation ERROR\nCopy the Zip Install file (and not only the karto.jar)");
         System.exit(-2);
      }
         // on initialise le log de Karto
      myLog = new Log("Run");
      // Translations must load before any translated message can be shown; failure ends the
      // program with code -3.
      if( ! Lang.init()) {
        // on initialise les traductions des différentes langues. --> FIN DU PROGRAMME
         myLog.trace(Log.FATAL,"Main","Problème sur les fichiers de traduction de langue.");
         System.out.println("FATAL : Fichiers de traduction de Karto introuvables. Erreur fatale. Consultez les logs.");
         System.exit(-3);
      }
      // A default Proprietes object exists before any file is read, so when neither karto.xml nor
      // karto.ini is found the program goes on with it. The log gets default settings first so
      // reading the file can already be traced.
      mProps = new Proprietes();
      myLog.setDefaultProperties();
      if(new File("karto.xml").exists()) {
         if( ! mProps.readPropertieFile("karto.xml")) {
            System.out.println("Erreurs dans le fichier karto.xml");
         }
      } else if(new File("karto.ini").exists()) {
         // karto.xml wins when both files exist; only the XML read reports errors, and the result
         // of the karto.ini read is ignored.
         mProps = new ProprietesOld();
         mProps.readPropertieFile("karto.ini");
      } else {
         System.out.println("Erreurs : le fichier karto.xml est introuvable !");
      }

      // Ensures the last-folder property always has a value: the current folder, for example "./"
      // on a system whose separator is '/'.
      if(mProps.getPropertie(Proprietes.PR_DERNIERDOSSIER) == null) {
         mProps.setPropertie(Proprietes.PR_DERNIERDOSSIER, "."+File.separatorChar);
      }
      // Called after the file read so the log settings from the properties take effect.
      myLog.initProperties();
      // The language saved in the properties is applied before the arguments, which may change it.
      Lang.setLang(mProps.getPropertie(Proprietes.PR_LANG), mProps.getPropertie(Proprietes.PR_PAYS));
       // On initialise la classe gérant le multi-processus
      MultiProc.init(mProps);
      Handler.install();

      // The instance carries the map and window state that the argument handlers fill in.
      Run myRun = new Run();

      // Configuration failure stops the program with -1 before any argument is read.
      if( ! myRun.initEnvKarto()) {
         System.err.println("Erreur sur l'initialisation de Karto, Echec du programme");
         System.exit(-1);
      }

      myLog.trace(Log.DEBUG,"main()","Fin d'init des objets");
      myLog.trace(Log.INFO,"main()","Karto version " + Run.VERSION );

      // Ends up holding the parsing status or the code of a caught error, and becomes the exit
      // code.
      int result = 0;
      try {
         result = analyseParametres(args, myRun);

         if(result != 0) { // problème de paramètre
            System.out.println("FATAL : Fin en erreur du programme Karto (status="+result+")");
         } else { // Init langue par défaut car pas demandé dynamiquement
            // The instance is unused; only the constructor matters. It is built only in window mode
            // when no language was set by the properties or by --lang and --country.
            if(! Lang.isLangSet() && myRun.isModeGraph()) {
               @SuppressWarnings("unused")
               FenDemandeLangue myLang = new FenDemandeLangue();
            }
            // Called after the optional language window; failure is only logged and printed, and
            // the program carries on.
            if( ! Lang.setDefaultLanguage()) {
               myLog.trace(Log.ERROR,"Main","Problème sur les fichiers des traductions de langue.");
               System.out.println("ERRUR : Fichiers de traduction de Karto introuvables. Consultez les logs.");
            }
            // The last map is reopened only in window mode, when no argument already opened one
            // and the PR_OUVERTAUTO property is true. Its name comes from the key PR_LASTFILE
            // followed by "1", and it is opened with a delay so the window shows first.
            if(myRun.isModeGraph() && ! myRun.m_carteOuverte && mProps.getPropertieBool(Proprietes.PR_OUVERTAUTO)) {
               String nom = mProps.getPropertie(Proprietes.PR_LASTFILE + "1");
               if( nom != null) {
                  myRun.openCarte(nom, true);
               } else {
                  myLog.trace(Log.WARNING, "Main", "Aucune carte pré-sélectionnée");
                  myRun.ouvreInterface(null, false);
               }
            } else if(myRun.isModeGraph() && myRun.myKarto == null) {
               // Without a map to reopen, the empty window opens.
               myRun.ouvreInterface(null, false);
            }
         }
      }
      catch (OutOfMemoryError emem) {
         // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it gives -1,
         // while any other exception gives -2.
         System.err.println("Manque de mémoire pour l'application. Consulter la documentation de Karto.");
         myLog.trace(Log.FATAL,emem,"main","Manque de mémoire pour l'application. Consulter la documentation de Karto.");
         result = -1;
      }
      catch (Exception e) {
      System.err.println("Erreur dans le fonctionnement de Karto");
         myLog.trace(Log.FATAL,"main","Erreur dans le fonctionnement de Karto");
         myLog.trace(Log.ERROR,e,"main",null);
         result = -2;
      }

      // Batch mode always exits with the status, even 0. In window mode main only exits on a
      // nonzero status; otherwise it simply returns and the opened window carries on.
      if( ! myRun.isModeGraph() ) {
         System.out.println("Fin du programme Karto " + Tools.listeToString(args));
         System.exit(result);
      }
      if(result != 0) System.exit(result);

   }	// Fin de la méthode main du programme !



   /** analyse des paramètres de lancement du programme, appellée depuis la méthode public static void main
    * @param args the list of parameter to be parsed and managed by Karto
    * @param myRun the current object Run
    * @return 0 for normal end of programm; other status value if problems */
   private static int analyseParametres(String[] args, Run myRun) {
      // Walks the arguments until the end or the first nonzero status. An argument from
      // paramDouble consumes the next one as its value, so for ["--carte","a.cto","--pt","P1"] ind
      // goes 0, then 2, then 4. An unknown argument is only warned about, so parsing continues
      // past it.
      int ind = 0;
      int result = 0;
      while( (ind < args.length) && (result == 0)) {
         try {
            // The cleaned name is only used for the list lookups; file names below are tested on
            // the raw argument.
            String param = cleanParam(args[ind]);
            if(Tools.isInListe(param,paramSolo)) {
               result = traiteParametre(param, myRun);
            } else if(Tools.isInListe(param,paramDouble)) {
               // A with-value parameter given as the last argument has no value and stops parsing
               // with -1.
               if((ind +1) < args.length) {
                  result = traiteParametre(param, args[ind+1], myRun);
                  ind = ind + 1;
               } else {
                  myLog.trace(Log.WARNING,"analyseParametres","mauvais paramètre : \""+args[ind]+"\" une valeur est attendue après");
                  result = -1;
               }
            } else if( myRun.isFichierCarte(args[ind]) || Timage.isFichierImage(args[ind])) {
               if( ! myRun.openCarte(args[ind], false)) {
                  result = 1;
               }
            } else {
               myLog.trace(Log.WARNING,"analyseParametres","mauvais paramètre : \""+args[ind]+"\" paramètre inconnu");
               System.err.println("Warning : Mauvais paramètre : \""+args[ind]+"\" paramètre inconnu.");
            }
         } catch (OutOfMemoryError em) {
            // Errors are caught per argument, so one failing handler stops the loop with -1
            // instead of escaping to main.
            System.err.println("Manque de mémoire pour l'application. Consulter la documentation de Karto.");
            myLog.trace(Log.CRITIC,em,"analyseParametres",Lang.getMsg("Manque de mémoire pour l'application. Consulter la documentation de Karto et les logs."));
            result = -1;
         } catch (Exception e) {
            System.err.println("Erreur dans le traitement des paramètres de Karto");
            myLog.trace(Log.CRITIC,"analyseParametres",Lang.getMsg("Erreur dans le traitement des paramètres de Karto"));
            myLog.trace(Log.ERROR,e,"analyseParametres",null);
            result = -1;
         }

         // This increment also happens after the extra one made for a with-value parameter, so the
         // value is skipped.
         ind = ind + 1;
      }
      return result;
   }



   /** nettoyage d'un paramètre du programme - enlève jusqu'à deux tirets initiaux
    * @param param la chaine de paramètre récupérée après le lance du programme
    * @return le paramètre nettoyé (sans les tirets de début et en minuscule) */
   private static String cleanParam(String param) {
      // Lowercases the name and strips at most two leading dashes: "--ListFont" gives "listfont",
      // "-help" gives "help", and "---x" gives "-x", which matches no parameter. An empty argument
      // stays empty.
      String val = param.toLowerCase();
      if ((val.length() > 0) && (val.charAt(0) == '-') ) val = val.substring(1);
      if ((val.length() > 0) && (val.charAt(0) == '-') ) val = val.substring(1);
      return val;
   }



   /** Traitement d'un paramètre du programme sans valeur attendue à la suite 
    * @param param le nom du paramètre (passé en minuscule) à traiter
    * @param myRun the current object Run
    * @return status of execution for this parameter */
   private static int traiteParametre(String param, Run myRun) {
      // test, testlang, help and listfont end the program here with System.exit, so arguments
      // after them are never read; only invisible returns to the loop.
      int result = 0;
      // Both test modes need a "test" folder in the working directory; without it they exit with
      // -1.
      if(param.equals("test") || param.equals("testlang")) {
         File fd = new File("test");
         if( fd.exists() && fd.isDirectory()) {
            if(param.equals("test")) {
               if( ! test()) result = -1;
            } else{
               // testlang runs only the translation test, then prints the error and warning
               // counters gathered by the log.
               boolean status = Lang.test();
               System.out.println("Nombre de logs d'erreurs   : "+Log.getNbError() );
               System.out.println("Nombre de logs de warnings : "+Log.getNbWarning() + "\n");
               if(status) {
                  myLog.trace(Log.INFO,"test()","Test classe Run OK");
                  System.out.println("Test classe Run OK");
               } else {
                  myLog.trace(Log.WARNING,"test()","Test classe Run KO, des tests en anomalies");
                  System.out.println("Test classe Run KO, des tests en anomalies");
                  result = -2;
               }
               System.out.println("Fin des tests : " + Instant.now().toString());
            }
         } else {
            myLog.trace(Log.ERROR,"traiteParametre","Environnement de dev et de test Karto non déployé. Option \"test\" de Karto non disponible");
            System.err.println("Environnement de dev et de test Karto non déployé. Option \"test\" de Karto non disponible");
            result = -1;
         }
         // Exits in both branches, so the test modes never reach the window or batch processing.
         System.exit(result);
      } else if(param.equals("help") || param.equals("aide") || param.equals("?") ) {
         afficheAide();
         System.exit(result);
      } else if(param.equals("invisible") ) {
         // Switches to batch mode for everything that follows. openCarte checks the mode at each
         // call, so a map given before --invisible would still open a window.
         myRun.setModeNoGraph();
         Tools.setBatchMode();
      } else if(param.equals("listfont")) {
         // Uses the Timage version of the font listing; a failure only changes the exit code.
         if( ! Timage.printListFont() ) {
            result = -1;
         }
         System.exit(result);
      } else {
         // analyseParametres only passes names from paramSolo, and every one of them is handled
         // above, so this branch is reached only from other callers.
         myLog.trace(Log.ERROR,"traiteParametre","Paramètre du programme inconnu : " + param + " : fin du programme");
         result = -1;
      }
      return result;
   }



   /** Traitement d'un paramètre du programme avec valeur à la suite qui doit déjà être analysée
    * @param param le nom du paramètre (passé en minuscule) à traiter
    * @param param2 la valeur du paramètre
    * @param myRun the current object Run
    * @return status of execution for this parameter */
   private static int traiteParametre(String param, String param2, Run myRun) {
      // Status codes here: 1 for an unknown map format or an open failure, 2 for a missing map
      // file, -1 for option or layer errors.
      int result = 0;
      if(param.equals("carte") || param.equals("image")) {
         // The file must exist before its suffix is checked, so a missing map gives 2 even when
         // its format is also unknown.
         if(Tools.isFileExiste(param2)) {
            if( myRun.isFichierCarte(param2) || Timage.isFichierImage(param2)) {
               if( ! myRun.openCarte(param2, false)) {
                  result = 1;
               }
            } else {
               myLog.trace(Log.ERROR,"traiteParametre","Format de la carte : "+param2+" inconnu");
               System.err.println("Format de la carte "+param2+" inconnu");
               result = 1;
            }
         } else {
            myLog.trace(Log.ERROR,"traiteParametre","Carte : "+param2+" demandée introuvable sur le disque");
            System.err.println("Carte "+param2+" introuvable");
            result = 2;
         }

      } else if(param.equals("enregimage")) {
         // A bad folder or format is only logged, and the map is still saved right away under the
         // default name. Saving happens at this point in the argument list, so calque and pt must
         // come before it. If no map was opened earlier, myCarte is null and the call throws;
         // analyseParametres then stops with -1.
         String dir = Tools.getNomDuDossier(param2);
         if(Tools.isDirOK(dir)) {
            String suffix = Tools.getSuffixDuFichier(param2);
            // The suffix is uppercased before the lookup, so "result.png" and "result.PNG" are
            // treated alike.
            if(Tools.isInListe(suffix.toUpperCase(),Timage.getLstFormatImageWrite())) {
               myRun.m_carteResult = param2;
               myLog.trace(Log.DEBUG,"traiteParametre","Enregistrer le résultat sous : "+param2);
            } else {
               myLog.trace(Log.ERROR,"traiteParametre","Demande d'enregistrer le résultat sous : "+param2+". Format de fichier image non supporté.");
               System.err.println("Image résultat "+param2+" format non supporté");
            }
         } else {
            myLog.trace(Log.ERROR,"traiteParametre","Demande d'enregistrer le résultat sous : "+param2+". dossier " + dir + " introuvable");
            System.err.println("Image résultat "+param2+" dossier introuvable");
         }
         myRun.enregistrerCarte();

      } else if(param.equals("option")) {
         // An INI suffix swaps in a fresh ProprietesOld object; any other suffix is read into the
         // current object, on top of the values already loaded. On success the log and
         // multiprocessing settings are reapplied from it.
         if(Tools.isFileExiste(param2)) {
            String suffix = Tools.getSuffixDuFichier(param2);
            if(suffix != null) suffix = suffix.toUpperCase();
            if( "INI".equals(suffix) ) {
               mProps = new ProprietesOld();
            }
            if( ! mProps.readPropertieFile(param2)) {
               System.out.println("Erreurs dans le fichier " + param2);
               result = -1;
            } else {
               myLog.initProperties();
               MultiProc.init(mProps);
            }
         } else {
            System.out.println("Erreur de config : le fichier "+param2+" est introuvable");
            myLog.trace(Log.ERROR,"traiteParametre","Erreur de config : le fichier d'option "+param2+" est introuvable");
            result = -1;
         }

      } else if(param.equals("points") || param.equals("calque")) {
         // A missing file gives -1; the failure of the load itself also gives -1.
         if(Tools.isFileExiste(param2)) {
            // Needs myCarte to be set by an earlier --carte, --image or bare map argument. The window
            // opens it as Calque ▸ Ouvrir does, with the right panel refreshed.
            if( ! (myRun.myKarto != null ? myRun.myKarto.ouvrirCalque(param2) : myRun.myCarte.ajouterCalque(param2))) {
               System.out.println("Erreur lors du chargement du fichier "+param2);
               myLog.trace(Log.ERROR,"traiteParametre","Erreur lors du chargement du fichier "+param2);
               result = -1;
            }
         } else {
            System.out.println("Erreur de config : le fichier "+param2+" est introuvable");
            myLog.trace(Log.ERROR,"traiteParametre","Erreur de config : le fichier de points "+param2+" est introuvable");
            result = -1;
         }

      } else if(param.equals("country")) {
         // Only stores the country; the language is applied when main later calls
         // Lang.setDefaultLanguage.
         Lang.setPays(param2);

      } else if(param.equals("lang")) {
         Lang.setLang(param2);

      } else if(param.equals("tracefile") ) {
         // Affects only traces written after this argument is read; earlier ones went to the usual
         // output.
         myLog.setTraceFile(param2);

      } else if(param.equals("pt") ) {
         // Needs a calibrated map opened by an earlier argument; a failure is only reported and
         // does not change the status.
         myRun.selectPoint(param2);

      } else if(param.equals("exportimages") ) {
         // Errors inside are reported only, so a bad folder leaves the status at 0.
         myRun.exportImagetteCarte(param2);

      }  else {
         // Every name in paramDouble is handled above, so analyseParametres never reaches this
         // branch.
         myLog.trace(Log.ERROR,"traiteParametre","Paramètre du programme inconnu : " + param + " : fin du programme");
         result = -1;
      }

      return result;
   }



   /** enregistre l'image rendue de la carte sous le nom demandé (export.jpg par défaut) */
   private void enregistrerCarte() {
      // Without a name from enregimage the file is export.jpg, put in test/result when that folder
      // is usable, for example "test/result/export.jpg".
      String result = m_carteResult;
      if(result == null) {
         result = "export.jpg";
         if(Tools.isDirOK("test/result")) result = "test/result/"+result;
      }
      myLog.trace(Log.DEBUG, "enregistrerCarte", "Sauvegarde de la carte sous " + result);
      // A failed export is only logged. The success message is printed only in batch mode, where
      // there is no window to show the result.
      if( ! myCarte.exportImageRendu(result, null) ) {
         myLog.trace(Log.ERROR, "enregistrerCarte", "Echec enregistrement de la carte sous " + result);
      } else if(! isModeGraph()) {
         System.out.println("Sauvegarde de la carte sous " + result);
      }
   }



   /** cherche et sélectionne le point dont le code est passé en paramètre
    * @param codePt le code du point topo à chercher et à sélectionner */
   private void selectPoint(String codePt) {
      // The point can only be found on a map that is open and calibrated.
      if(myCarte != null && myCarte.isCalibrated()) {
         if( ! myCarte.setSelectedObject(codePt)) {
            System.out.println("Erreur, objet "+codePt+" introuvable sur la carte "+myCarte.getNomCarte());
            myLog.trace(Log.ERROR, "selectPoint","Erreur, objet "+codePt+" introuvable sur la carte "+myCarte.getNomCarte());
         } else {
            // setSelectedObject can succeed and still leave the pre-selected list empty; that case
            // is reported as not found. Only the first object is used.
            ArrayList<Obj_ImageGraph> lst = myCarte.getPreSelectedObjects();
            if(lst.size() >= 1) {
               Obj_ImageGraph obj = lst.get(0);
               // With a window, the info panel is updated and the view moved to the object.
               // Without one, the objects are reprojected and the map is refreshed directly.
               if(isModeGraph()) {
                  myKarto.majInfoPtsSelected(obj, true);
                  myKarto.moveToObject(obj);
               } else {
                  myCarte.projeteObjets();
                  myCarte.raffraichirCarte(null);
               }
            } else {
               System.out.println("Erreur, objet "+codePt+" introuvable sur la carte "+myCarte.getNomCarte());
               myLog.trace(Log.ERROR, "selectPoint","Erreur, objet "+codePt+" introuvable sur la carte "+myCarte.getNomCarte());
            }
         }
      } else {
         System.out.println("Erreur, carte non calibrée, l'objet "+codePt+" est introuvable");
         myLog.trace(Log.ERROR, "selectPoint","Erreur, carte non calibrée, l'objet "+codePt+" est introuvable");
      }
   }



   /** sauvergarder une image de petite taille autour de tous les points topo de la carte
    * @param dossier le dossier où enregistrer les images */
   private void exportImagetteCarte(String dossier) {
      // The folder is checked before the map; either error only returns, and the caller's status
      // is unaffected.
      if(! Tools.isDirOK(dossier)) {
         System.out.println("Erreur, le dossier \""+dossier+"\" n'existe pas ou n'est pas accessible");
         myLog.trace(Log.ERROR,"exportImagetteCarte","Erreur, le dossier \""+dossier+"\" n'existe pas ou n'est pas accessible");
         return;
      }
      if(myCarte == null || ! myCarte.isCalibrated()) {
         System.out.println("Erreur, aucune carte ouverte ou carte non calibrée");
         myLog.trace(Log.ERROR,"exportImagetteCarte","Erreur, aucune carte ouverte ou carte non calibrée");
         return;
      }
      myCarte.exportImagetteCarte(dossier);
   }



   /** Affiche le fichier d'aide en ligne */
   private static void afficheAide() {
      // Prints the syntax and options; the caller exits right after.
      myLog.trace(Log.DEBUG,"afficheAide","demande d'affichage de l'aide en ligne");
      System.out.println("Syntaxe : karto.sh [--test | --ListFont | --invisible | --help | --aide ] [ --<option> <valeur> ]*");
      System.out.println("  --test     : exécution d'une série de tests unitaires automatique. Fonction pour les développeurs uniquement ayant installé un mode de dev.");
      System.out.println("  --ListFont : génère l'image ImageFontTxt.png présentant toutes les fontes de caractère disponible sur Karto. Image générée dans le dossier test/result ou à défaut dans le répertoire courant.");
      System.out.println("  --invisible: mode automatique de Karto, sans interface graphique, pour la génération de restitution de cartes précalibrées (parametre à mettre en premier !)");
      System.out.println("  --help ou --aide : affichage de cette aide en ligne");
      System.out.println("  ");
      System.out.println("Les options comprennent :");
      System.out.println("  --country <pays>       : code pays pour mettre les textes en multi-langues (par défaut : FR )");
      System.out.println("  --lang <langue>        : code langue pour mettre les textes en multi-langues (par défaut : fr)");
      System.out.println("  --option <fichier.xml> : ouvre le fichier d'options karto <fichier.xml> (par défaut karto.xml).");
      System.out.println("  --carte <carte.cto>    : ouverture automatique de la carte contenu dans le fichier passé en parametre. <carte.cto> peut etre un fichier karto calibré ou une image qu'il faudra calibrer.");
      System.out.println("  --image <image.jpg>    : idem option carte (compatilité ancien karto)");
      System.out.println("  --calque <fichier>     : ouvre automatiquement le fichier de point sur la carte (une carte calibrée doit etre ouverte)");
      System.out.println("  --points <fichier>     : idem option calque (compatibilité ancien karto)");
      System.out.println("  --pt <code_pt>         : sélectionne automatiquement le point topo (de la carte active) dont le code est passé en paramètre");
      System.out.println("  --enregImage <imageResult.jpg> : enregistrement automatique de la carte ouverte et générée automatiquement. Image générée au format " + Tools.listeToString(Timage.getLstFormatImageWrite()));
      System.out.println("  --traceFile <fichier>  : enregistre les traces dans le fichier texte <fichier>. Aucune trace n'est envoyée à l'écran");
      System.out.println("  --exportimages <dossier> : enregistre une petite image, centrée sur le point topo, pour les points topo de la carte. Toutes les images sont créées dans le dossier <dossier> avec pour nom le code du point");
      System.out.println("  ");
   }



   /** ******************************************************************************************** **
    *                   Classe en mode graphique (interface utilisateur graphique)                  *
    ** ******************************************************************************************** **/


   /** ouvre l'interface graphique du programme au lancement
    * @param nomFich le nom du fichier de la carte à ouvrir
    * @param enDecale au alors de manière décalée (si true) */
   @SuppressWarnings("deprecation")
   void ouvreInterface(String nomFich, boolean enDecale) {
      // The language is asked before the window exists, as on a first run. Each call builds a new
      // FenKarto.
      myLog.trace(Log.DEBUG,"ouvreInterface","ouverture de la fenetre graphique");
      try {
         // la langue est demandée avant la fenêtre, comme à tout premier lancement
         if(! Lang.isLangSet()) new FenDemandeLangue();
          // création et affichage de la fenêtre principale
         myKarto = new FenKarto();
         myKarto.setVisible(true);
         if(nomFich != null) {
            // With a delay, a thread waits 0.1 s then opens the map, so the window is visible
            // first and this method returns at once; m_carteOuverte is only set when that thread
            // finishes.
            if(enDecale) {
               if(m_thread != null) {
                  myLog.trace(Log.WARNING,"ouvreInterface","La variable Thread n'est pas vide !  risque de perte d'information");
               }

               // pour la classe d'un thread ouvrant la carte
               m_thread = new Thread() {
                  public void run() {
                     myLog.trace(Log.DEBUG,"Thread.Run","Debut attente avant ouverture de la carte " + nomFich);
                     Tools.sleep(100);	// pause de 0.1s avant l'ouverture de la carte
                     m_carteOuverte = myKarto.ouvrirCarte(nomFich);
                     myLog.trace(Log.DEBUG,"Thread.Run","Fin ouverture de la carte " + nomFich);
                  }
               };
               m_thread.start();
            } else {
               m_carteOuverte = myKarto.ouvrirCarte(nomFich);
            }
         } else {
            // With no map to open, the window is told no process is running.
            myKarto.setIsRunningProcess(false);
         }
         myLog.trace(Log.DEBUG,"ouvreInterface","fin de l'ouverture de la fenetre graphique");
      } catch (OutOfMemoryError emem) {
         myLog.trace(Log.CRITIC,emem,"ouvrirCalque",Lang.getMsg("Manque de mémoire pour ouvrir le calque")+" "+nomFich);
         // An OutOfMemoryError may carry no message; the class name is shown instead.
         String msg = emem.getMessage();
         if(msg == null) {
            msg = emem.getClass().getName();
         }
         Tools.afficheInformationMessage(0,"Manque de mémoire pour ouvrir le calque "+ nomFich+": "+msg );
      } catch (Exception e) {
         myLog.trace(Log.ERROR,"ouvrirCalque","Erreur sur l'ouverture du calque "+nomFich);
         myLog.trace(Log.ERROR,e,"ouvrirCalque",null);
         Tools.afficheInformationMessage(0,"Erreur sur l'ouverture du calque "+nomFich);
      }
   }



   /**
    * Opens a map or background image and returns true only when the file exists. The name is first
    * looked up with getNomFichierExiste, using the folder of the properties file. In window mode a
    * missing file still opens an empty window, then shows a message, and myCarte is taken from
    * that window. In batch mode a Karto save file is read with litObjet and anything else with
    * litImage; a read failure returns false.
    */
   boolean openCarte(String nomFich, boolean enDecale) {
      nomFich = Tools.getNomFichierExiste(nomFich, Tools.getNomDuDossier(mProps.getFileName()));
      boolean status = Tools.isFileExiste(nomFich);
      String nom = nomFich;
      if( ! status ) {
         myLog.trace(Log.ERROR, "openCarte", "Fichier " + nom + " introuvable");
         nom = null;
      }
      if(isModeGraph()) {
         // Window mode always goes through ouvreInterface, so each map argument opens its own
         // window. The return value reflects only whether the file exists, not whether the window
         // managed to read it.
         ouvreInterface(nom, enDecale);
         myCarte = myKarto.getCarte();
         if(! status) Tools.afficheInformationMessage(0,"Le fichier " + nomFich + " est introuvable");
      } else {
         if(status) {
            myCarte = new Carte(nom, null); 
            if(myCarte == null) {
               myLog.trace(Log.ERROR, "openCarte", "Echec ouverture de la carte " + nom);
               return false;
            }

            // The same suffix test as in the argument loop decides between a saved map and a bare
            // image to calibrate.
            if(isFichierCarte(nom)) {
                  if( ! myCarte.litObjet(nom, null) ) {
                     myLog.trace(Log.ERROR, "openCarte", "Echec ouverture de la carte " + nom);
                     return false;
                  }
            } else {
                  if( ! myCarte.litImage(nom) ) {
                     myLog.trace(Log.ERROR, "openCarte", "Echec ouverture de l'image de fond de carte " + nom);
                     return false;
                  }
            }
         }
      }
      return status;
   }



   /** renvoie true si le nom du fichier est celui d'un fichier de sauvegarde de Karto (suffixe défini dans les propriétés) */
   boolean isFichierCarte(String nom) {
      // A name without a suffix is never a map file. Otherwise the suffix is compared to the
      // PR_SUFFIXCARTO property, ignoring case: if the property holds cto, both "plan.cto" and
      // "PLAN.CTO" match.
      String suffix = Tools.getSuffixDuFichier(nom);
      if(suffix == null) return false;
      suffix = suffix.toUpperCase();
      return suffix.equals(mProps.getPropertie(Proprietes.PR_SUFFIXCARTO).toUpperCase());
   }



   /** Initialisation de l'environnement Karto (Configuration des styles, des champs des calques, des annexes,
    * et autre environnement d'exécution) */
   boolean initEnvKarto() {
      // Loads the configurations in a fixed order: default styles, whose absence only gives a
      // warning; symbols, built on those styles, and then layers, both required; and annexes,
      // whose failure is only logged. Any exception makes the whole setup fail.
      try {
            // Initialiseation de la liste des styles
         LstStylesSpe initStyle = new LstStylesSpe(null);
         if( ! initStyle.litObjet("#STYLEPTS=stylept.fpt", "")) {
            myLog.trace(Log.WARNING,"main()","Fichier de Styles par défaut \"style.pt.fpt\" introuvable ou erronné");
         }
         if( ! new LstSymbolePoint(initStyle).litConfig("ressources/configSymbole.txt")) {
            System.err.println("Erreur lors de l'initialistion de karto. Poursuite du programme impossible. Consultez les logs");
            myLog.trace(Log.FATAL,"initEnvKarto","Fichier de configuration des classes symboles par défaut \"ressources/configSymbole.txt\" introuvable ou erronné");
            myLog.trace(Log.FATAL,"initEnvKarto","Erreur lors de l'initialistion de karto. Poursuite du programme impossible.");
            return false;
         }
         if( ! new LstObjCalque().litConfig("ressources/configCalque.txt")) {
            System.err.println("Erreur lors de l'initialistion de karto. Poursuite du programme impossible. Consultez les logs");
            myLog.trace(Log.FATAL,"initEnvKarto","Fichier de configuration des classes calques par défaut \"ressources/configCalque.txt\" introuvable ou erronné");
            myLog.trace(Log.FATAL,"initEnvKarto","Erreur lors de l'initialistion de karto. Poursuite du programme impossible.");
            return false;
         }
         if( ! new LstObjAnnexe().litConfig("ressources/configAnnexe.txt")) {
            myLog.trace(Log.CRITIC,"initEnvKarto","Fichier de configuration des classes calques par défaut \"ressources/configAnnexe.txt\" introuvable ou erronné");
         }
         myLog.trace(Log.DEBUG,"initEnvKarto","Initialisation OK de la configuration de Karto");
         return true;
      } catch (Exception e) {
         System.err.println("Erreur lors de l'initialistion de karto. Poursuite du programme impossible. Consultez les logs");
         myLog.trace(Log.FATAL,"initEnvKarto","Erreur lors de l'initialistion de karto. Poursuite du programme impossible.");
         myLog.trace(Log.FATAL,e,"initEnvKarto",null);
         return false;
      }
   }



   /** indique si Karto fonctionne en mode graphique */
   private boolean isModeGraph() {
      // Reads the mode from the object held by mProps at the time of the call, which --option or
      // test may have replaced.
      return mProps.isModeGraph();
   }


   /** initialise le mode sans graphique de Karto */
   private void setModeNoGraph() {
      // Sets the mode on the current mProps object only.
      mProps.setModeNoGraph();
   }


   /** liste dans la traces toutes les familles de fontes de caractères */
   private static void printListFont() {
      // liste des fontes disponibles :
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      // Logs all family names on one INFO line, each quoted and followed by a comma, for example
      // "Serif","Dialog", and then each font on its own DEBUG2 line. Called only by test.
      String[] names = ge.getAvailableFontFamilyNames();
      Font[] allFonts = ge.getAllFonts();
      String lst = "";
      for(int x = 0; x < names.length; x++) {
         lst = lst + '"' + names[x] + "\",";
      }
      myLog.trace(Log.INFO,"printListFont","Liste des familles de fonte de caractère connues : "+ lst);
      lst = "";
      for(int x = 0; x < allFonts.length; x++) {
         lst = "nom=\"" + allFonts[x].getName() + "\" font name=\""
             + allFonts[x].getFontName() + "\" famille=\""
             + allFonts[x].getFamily() + "\" PSName=\""
             + allFonts[x].getPSName();
         myLog.trace(Log.DEBUG2,"printListFont",lst);
      }
   }




   /** ******************************************************************************************** **
    *                                    TEST UNITAIRE de Run                                       *
    ** ******************************************************************************************** **/


   /** Valide la classe Run ainsi que l'ensemble des classes de Karto */
   public static boolean test() {
       // Chargement des propriétés
      mProps = new ProprietesOld();
      // The tests use their own legacy properties from test/karto.ini, in batch mode, with a
      // separate log file at DEBUG level.
      mProps.readPropertieFile("test/karto.ini");
      mProps.setModeNoGraph();

      mProps.setPropertie(Proprietes.PR_LOGFILE,"./log/karto.test.log");
      mProps.setPropertie(Proprietes.PR_LOGLEVEL,"DEBUG");
      myLog.initProperties();
      // Clears earlier traces so the error and warning counts checked at the end cover only this
      // run.
      myLog.cleanTraces();
      myLog.trace(Log.INFO,"test()","Test Karto version "+ VERSION + " du " + DATE_VERSION );

      printListFont();

      System.out.println("Début des tests : " + Instant.now().toString());

      // Each line runs its test before the && with the previous status, so every test runs even
      // after an earlier one fails, and status ends false if any one fails.
      boolean status = Log.test();
      status = Proprietes.test() && status;
      status = ProprietesOld.test() && status;
      status = Tools.test() && status;
      status = Matrice.test() && status;
      status = PT_Image.test() && status;
      status = PT_Terrain.test() && status;
      status = PT_Topo.test() && status;

      // st is loaded from the test style file and shared by most tests; st2 wraps it for the tests
      // that take an LstStylesSpe.
      LstStyles st = new LstStyles();
      status = st.litObjet("test/stylept.fpt","") && status;
      status = fr.ixrotor.karto.calques.LstObjCalque.test() && status;
      LstStylesSpe st2 = new LstStylesSpe(st);
      status = Pt_Graph.test(st2) && status;
      status = fr.ixrotor.karto.dessin.TColor.test() && status;
      status = fr.ixrotor.karto.dessin.TColorList.test() && status;
      status = fr.ixrotor.karto.dessin.Timage.test() && status;
      status = fr.ixrotor.karto.style.Style.test() && status;
      status = fr.ixrotor.karto.style.StyleSpe.test() && status;
      status = Mat_Proj.test(st) && status;
      status = LstStyles.test() && status;
      status = LstStylesSpe.test() && status;
      status = LstSymbolePoint.test(st) && status;
      myLog.trace(Log.DEBUG,"test","feuille de style utilisée : " + st2.toString());
      status = Libelle.test(st2) && status;
      status = Pt_Graph.test(st2) && status;
      status = Pt_Calib.test(st) && status;
      System.out.println("Test classe Carroyage");
      status = Carroyage.test(st) && status;
      status = TracePoints.test(st) && status;
      status = Obj_LstPtGraph.test(st)&&status;
      status = LstPtTAB.test(st) && status;
      status = LstPtCSV.test(st)&&status;
      status = SelectObjectCarte.test() && status;
      status = Carte.test() && status;
      status = CalquePlan.test(st) && status;
      status = TriLibPoints.test() && status;
      status = LstObjAnnexe.test() && status;
      status = CalqueVTopo.test(st2) && status;
      status = LstPtGPX.test(st) && status;
      status = LstPtXML.test(st) && status;
      status = MultiProc.test() && status;
      status = LstPtKML.test(st) && status;
      status = LstPtKMZ.test(st) && status;
      status = LstPtSHP.test(st) && status;
      status = TriangulationTopo.test(st) && status;

      status = ExpTopoSHP.test(st) && status;

      // Any error or warning logged during the run fails the whole suite, even when every test
      // call returned true.
      if(Log.getNbError() > 0) {
         status = false;
         System.out.println("Trop d'erreurs dans les logs : "+Log.getNbError() + "\n");
      }
      if(Log.getNbWarning() > 0) {
         status = false;
         System.out.println("Attention ! des Warning dans les logs : "+Log.getNbWarning() + "\n");
      }

      System.out.println("Nombre de logs d'erreurs   : "+Log.getNbError() );
      System.out.println("Nombre de logs de warnings : "+Log.getNbWarning() + "\n");

      if(status) {
         myLog.trace(Log.INFO,"test()","Test classe Run OK");
         System.out.println("Test classe Run OK");
      } else {
         myLog.trace(Log.WARNING,"test()","Test classe Run KO, des tests en anomalies");
         System.out.println("Test classe Run KO, des tests en anomalies");
      }

      System.out.println("Fin des tests : " + Instant.now().toString());
      // A false result makes the test argument exit with -1.
      return status;
   }	// fin de test()

}
