package fr.ixrotor.karto.carte;

import fr.ixrotor.karto.calques.CalquePlan;
import fr.ixrotor.karto.calques.CalquePlanBase;
import fr.ixrotor.karto.calques.LstObjCalque;
import fr.ixrotor.karto.calques.LstPtTAB;
import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.calques.Obj_LstPtGraph;
import fr.ixrotor.karto.dessin.Obj_Graph;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.SelectObjectCarte;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.ihm.Obj_NotifUserTools;
import fr.ixrotor.karto.ihm.popup.FenBarreProgression;
import fr.ixrotor.karto.ihm.popup.FenCalibPoint;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.thread.CalculElementaire;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

// ----------------------------------------------------------------------------
/**
 * gere l'objet Carte 
 */
public class CarteBase
    extends Obj_ImageGraph
{
	private Log mLog;// variable de logging
    /**------------------------------------------------------------- */
    // ***** variables d'instance *****
    protected String        m_nomFichier;       ///< nom du fichier source
    /**
     * Kept apart from m_nomFichier so that a zoom reload reopens this file even after a "save as"
     * to another name.
     */
    protected String        m_nomFichierOrigin; ///< nom du fichier source utilisé à l'origine, pour retour au fichier d'origine
    protected String        m_nomCarte;         ///< nom de la carte (on prendre celui du ficher KARTO)
    protected Timage        m_fondCarte;        ///< description du(des) fichier(s) de la carte
    /**
     * The list is filled by the ChargeCalque tasks while a map is being read.
     */
    protected ArrayList<Obj_Calque>      m_lstObjets;        ///< liste des calques : les calques sont les objets affichés dans l'interface
    protected LstStyles     m_lstStylesStd;     ///< liste standard des styles
    /**
     * Stays null after the constructor until a map with calibration lines is read or creeImageVide
     * runs.
     */
    protected Carroyage     m_carroyage;        ///< calquage de l'image de fond

    protected Obj_ImageGraph    m_currentSelection; ///< objet actuellement sélectionné
    protected SelectObjectCarte m_selector;         ///< gestion des sélections de la carte

    protected boolean       m_isCalibrated = false; ///< indique que la carte est calibrée
    /**
     * Multiplies homogeneous column vectors (x, y, z, 1), as built in getPositionPixel.
     */
    protected Matrice       m_matrice;          ///< matrice de passage TERRAIN -> PIX
    protected Matrice       m_matriceInverse;   ///< matrice de passage PIX -> TERRAIN

    
    protected boolean       m_afficheFond = true;

    /**
     * Total zoom applied to the background since the last load. 1.0 means original size.
     */
    private double          m_factZoom = 1.0;       ///< facteur du zoom qui est appliqué
            
    
    
    /** notifie les interface si des calculs sont en cours */
    Obj_NotifUserTools      m_notifRun = null;
    

    
    protected boolean		m_isCorrupted = false;	///< indique que des données lues pour la carte sont corrompues
    // ========================================================================
    // ------------------------------------------------------------- constructor
    /** constructeur
     * Le constructeur de la classe 
     */    
    public CarteBase()
    {
    	// Default styles come from the paths in the properties. m_lstStyles is built over them for
    	// specific styles.
    	mLog = new Log("CarteBase"); //initialise le LOG

        //Selecteur des objets
        //-----------------------------------------------------------
        m_selector = new SelectObjectCarte();
        // charge les styles standards
        //-----------------------------------------------------------
        m_lstStylesStd = new LstStyles();
        m_lstObjets = new ArrayList<>();
        m_lstStylesStd.litObjet(
                Proprietes.getProps().getPropertie(Proprietes.PR_STYLEPTS),
                Proprietes.getProps().getPropertie(Proprietes.PR_DIRSTYLE));
        mLog.trace(Log.DEBUG, "CarteBase()", "Nouvelle carte : Fichier de style par défaut : "+m_lstStylesStd.toString());
        // fait une copy des styles
        //-----------------------------------------------------------
        m_lstStyles = new LstStylesSpe(m_lstStylesStd);
     }
    
    // -------------------------------------------------------------- litObjet
    /** charge une carte à partir d'un fichier KARTO (format .cto)
     * @param fichier nom long du fichier KARTO
     * @param param non utilisé
     * charge la carte, lit le fichier contenant la liste des objets
     * et leurs coordonnées, lit le fichier d'image de fond.
     * Crée et charge les objets sur la carte (points topo, calques, ...)
     */
    @Override
    public boolean litObjet(String fichier, String param)
    {
        // Names shorter than 5 characters are refused. For example, "a.cto" (5 characters) is the
        // shortest name accepted.
        if ( fichier == null || fichier.length() < 5 )
        {
            mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Paramètre de lecture de fichier reçu incorrect")
                            + ": " + '"' + fichier + '"');
            return false;
        }
        mLog.trace(Log.DEBUG, "litObjet", "lecture du fichier : \"" + fichier + '"');

        boolean status = true;
        
        // Calibration is dropped before reading, so a failed read never leaves the matrices of the
        // previous map active.
        m_isCalibrated = false;         // la carte n'est pas calibrée
        m_isCorrupted = false;
        m_matrice = null;    // plus de matrice de conversion
        m_matriceInverse = null;
        m_carroyage = null;  // pas de calquage tant qu'aucun point de calibration n'est lu
        // Calibration lines are only collected here. They are handed to Carroyage after all other
        // lines, once the layers exist.
        Stack<String> pileParamCalib = new Stack<>(); // pile pour mettre en mémoire les infos de calibration 
                                        // qui doit être réalisée en dernière après avoir lu toutes les données

        
        m_selector.unSelectObject();
        m_currentSelection = null;
        
        // charge le fichier image
        //-----------------------------------------------------------
        if ( Timage.isFichierImage(fichier) )
        {
            // If the file is an image it becomes the bare background and the method returns. If
            // the image cannot be read, the code falls through and tries the same file as a Karto
            // file.
            status = litImage(fichier);
            if ( status )
            {
                //  PB de fichier NON modifié alors qu'un point est soumis à la projection, cela implique le risque d'avoir 
                // un point qui n'est pas projeter et qui serait enregistré !
                // la création d'un fichier carte après ouverture d'une image désactive cette possibilité de sauvegarde
                m_nomFichier = null;
                m_nomFichierOrigin = null;    // pas de fichier carte à recharger
                // m_nomFichier was set to null just above. A later ecritObjet therefore needs an
                // explicit file name, and returns null without one.
                return status;
            }
        } else {
        	// on n'a pas le bon suffix
        	if ( !Proprietes.getProps().getPropertie(Proprietes.PR_SUFFIXCARTO).equals(Tools.getSuffixDuFichier(fichier)) ) {
                // A wrong suffix is only logged. Reading still goes ahead.
                mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Le fichier %% n'est pas de type Karto (%%)"),
                		new Object[]{fichier , Proprietes.getProps().getPropertie(Proprietes.PR_SUFFIXCARTO)});
        	}
        }
        BufferedReader buff = null;
        try
        {
            // ouvre un fichier de carte Karto (.cto)
            //-----------------------------------------------------------
            mLog.trace(Log.INFO, "litObjet", Lang.getMsg("Lecture du fichier de karto")
                         + ' ' + fichier);
            // Opens the progress window with 20 steps. The calls to avanceUnPasStatic further down
            // advance it.
            FenBarreProgression.creer(null, Lang.getMsg("Etat de l'avancement"), true, Lang.getMsg("Ouverture de la carte")+' '+fichier, 20);
            buff = new BufferedReader( new FileReader(fichier) );
            m_nomFichier = Tools.nomLongFichier(fichier);
            m_nomFichierOrigin = m_nomFichier;
            m_nomCarte = Tools.getNomFichierSeul(fichier);
            // The layer list is replaced before the file is read, so layers of the previous map do
            // not stay mixed in.
            m_lstObjets = new ArrayList<>();

            // lecture du fichier
            // d'abord les infos hors calibration (image, points topo, calques définitions,calque données)
            String ligne = buff.readLine();
             
            String dossierRacine = Tools.getNomDuDossier(fichier);
            ArrayList<String> lstParam = new ArrayList<>();     // pile des parametres avec les points topo de calibration
            
            // An empty file is rejected: not even the #CARTE header line is present.
            if ( ligne == null )
            {
                mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Fichier karto %% vide"), new Object[]{fichier});
                buff.close();
                return false;
            }
            if ( ! ligne.equals("#CARTE") )
            {
                mLog.trace(Log.WARNING, "litObjet",Lang.getMsg("La première ligne attendue dans le fichier %% est %%, mais trouvé: %%"),
                                new Object[]{fichier,"#CARTE", ligne});
                // A wrong first line is only a warning. It is treated as an ordinary config line,
                // so its content is not lost.
                status = empileConfigCarte(ligne, lstParam, dossierRacine);
            }
            // lecture de toutes les lignes du fichier, stocke les lignes de paramétres
            while ((ligne = buff.readLine())!=null)
            {
                // The call sits before "&& status" so that one failed line never stops the later
                // lines from being analysed. status only records that at least one line failed.
                status = empileConfigCarte(ligne,lstParam,dossierRacine) && status;
            }
            // analyse les lignes de configuration de la carte
            for ( int i=0; i<lstParam.size(); i++ )
            {
                // Each deferred line goes either to the calibration stack or to a layer-loading
                // task. A failure here does not stop the loop.
                status = analyseLigne(lstParam.get(i), pileParamCalib, dossierRacine) && status;
            }
            // attend la fin des calculs threadés
            status = MultiProc.attendreFinCalculs() && status;
            if ( m_isCorrupted ) {
            	status = false;
            }
            buff.close();
            
            // calcule les paramétres de calibration depuis la pileParamCalib de chaines neutres
            // sinon on cré un objet Carroyage
            //-----------------------------------------------------------
            if ( !pileParamCalib.empty() )
            {
                // Copies the stack into an array in push order, so lst[0] is the first calibration
                // line read. The loop direction does not matter, because every element keeps its
                // own index.
                String lst[] = new String[pileParamCalib.size()];
                for ( int i= pileParamCalib.size()-1; i>=0; i-- )
                {
                   lst[i] = pileParamCalib.get(i);
                }
                // A new Carroyage is created only when the file holds calibration lines.
                m_carroyage = new Carroyage(m_lstStyles);
                // analyse et pile les paramètres dans
                status = m_carroyage.litObjet(lst) && status;
                mLog.trace(Log.DEBUG, "litObjet", "Lecture de "+lst.length+" points de calibration sur la carte");
            }
        } catch (Exception e)
        {
            mLog.trace(Log.ERROR, e, "litObjet", Lang.getMsg("Erreur lors de la lecture du fichier")
                                                 +' '+fichier);
            status = false;                                      
        }
        
        
        
        finally
        {
            if ( buff != null ) {
                try {
                    buff.close();
                } catch (IOException e) {
                    mLog.trace(Log.ERROR, e, "litObjet", Lang.getMsg("Erreur lors de la lecture du fichier")
                                                 +' '+fichier);
                }
            }
        }
        if ( m_isCorrupted == true ) {
        	Tools.afficheInformationMessage(2, Lang.getMsg("Il y a des problèmes dans les données lues sur la carte. Consultez les logs."));
        }
        
        // calibration de la nouvelle image
        // et projection des points topo sur la carte calibrée
        boolean statusProj = true;
        // Calibration and projection run only if enough calibration points were read. Otherwise
        // the map stays uncalibrated and statusProj stays true.
        if ( m_carroyage != null && m_carroyage.isReadyToCalibrate() ) 
        {
           System.out.println(Lang.getMsg("Ouverture de la carte")+' '+fichier);
           if (calibrationCarte()) {
               FenBarreProgression.avanceUnPasStatic(Lang.getMsg("Projection des objets de la carte"));
               statusProj = projeteObjets();
               FenBarreProgression.avanceUnPasStatic(Lang.getMsg("Dessin des objets de la carte"));
           } else {
               statusProj = false;
           }
        }
        FenBarreProgression.fermer();
        // The result is true only if both the read and the projection succeeded. A corrupted layer
        // is already counted in status.
        if ( status && statusProj) {
           return true;
        }
        return false;
    }
    
    
    
    /** analyse tout de suite les lignes de style et d'image de fond,
     * stocke les autres lignes dans la liste pour une analyse ultérieure
     * @param ligne ligne à analyser
     * @param lstParam liste des lignes à lire 
     * @return false si la ligne est null ou si son analyse a échoué, true sinon
     */
    private boolean empileConfigCarte(String ligne, ArrayList<String> lstParam, String dossierRacine)
    {
        if ( ligne ==null )
        {
            mLog.trace(Log.WARNING, "empileConfigCarte", Lang.getMsg("Ligne de config de karto null : erreur"));
            return false;
        }
        
        // The prefix test needs more than 5 characters, so a line that is exactly "#STYL" is
        // deferred like any other line.
        if ( ligne.length() > 5 )
        {
          if ( ligne.substring(0,5).equals("#STYL") ) 
          {
             //analyse les infos concernant les styles
             return analyseLigne(ligne, null, dossierRacine);
          }
        }
        if ( ligne.length() > 5 )
        {
          if ( ligne.substring(0,5).equals("#FICH") ) 
          {
              // on récupère l'image avant les calques
              // @todo voir ce qu'on peut faire pour gérer le multiproc dans le cas de l'image d'enfer ...
              return analyseLigne(ligne, null, dossierRacine);
          }
        }
        // All remaining lines are kept in file order for analyseLigne.
        lstParam.add(ligne);
        return true;        
    }
    
    // ---------------------------------------------- analyseCTOLigne
    /** analyse une ligne de KARTO pour récupérer les informations utiles
     * @param ligne chaine de caractères lue dans le fichier de configuration
     * @param pileParam pile de chaine string contenant les points de calibration non analysés
     * @return statut OK
     */
    private boolean analyseLigne(String ligne, Stack<String> pileParam, String dossierRacine)
    {
        
    
        // Any line longer than 2 characters that does not start with '#' is a calibration point.
        // It is pushed as raw text for Carroyage to parse. Lines of 2 characters or fewer fall
        // through to the final return true, so they are ignored.
        if ( ligne.length() > 2 && ligne.charAt(0) != '#' ) 
        {
           // c'est un point de calibration, on stocke la chaine dans la Pile qui sera envoyée vers la classe Carroyage
           pileParam.push(ligne);
           return true;
        }
        if ( ligne.length() > 2 && ligne.charAt(0) == '#' ) 
        {
           // Only one '=' is allowed. Lines with more are rejected. Lines with none, or with an
           // empty value, are ignored: "#FICH=" splits to a single element, because split drops
           // trailing empty strings.
           String val[] = ligne.split("=");
           mLog.trace(Log.DEBUG, "analyseLigne", "Lecture des infos dans le fichier : \""+ligne+"\" nb param="+val.length+" val[0]=" + val[0]);
           if ( val.length > 2 )
           {     
              mLog.trace(Log.ERROR, "analyseLigne", Lang.getMsg("Paramètres dans le fichier incorrect") 
                      + ": " + '"' + ligne + '"');
              return false;
           }
           if ( val.length != 2 ) {
               // pas de valeur associée au paramètre : ligne ignorée
               return true;
           }   
           if ( val[0].equals("#VERSION") )
           {
              mLog.trace(Log.DEBUG, "analyseLigne", "Lecture du fichier "+m_nomFichier+" version : \"" + val[1] + "\" ");
              return true;
           }
           if ( val[0].equals("#STYLEPTS") )
           {
        	  // The whole line, not just val[1], is given to the style reader. m_lstStyles is then
        	  // rebuilt from the standard styles, which discards any specific styles loaded before
        	  // this line.
        	  boolean status = m_lstStylesStd.litObjet(Tools.convertPathStd(ligne), dossierRacine);
        	  // code à revoir, mutualiser en dehors de la boucle
        	  m_lstStyles = new LstStylesSpe(m_lstStylesStd);
           	  // charge les styles spécifiques s'ils existent : on suppose que ce fichier de style est le même que celui de la carte sans prendre en compte le dossier de projet
              if ( !m_lstStyles.litStyleSpecifique(m_nomFichier, dossierRacine) ) {
              	mLog.trace(Log.DEBUG, "litObjet", "Pas de fichier de style spécifique pour le fichier de point "+m_nomFichier);
              }
              mLog.trace(Log.DEBUG, "analyseLigne", "Lecture de style, style spé="+m_lstStyles+" status="+status);
              return status; 
              
           }
            if ( val[0].equals("#FICH") ) 
            {
              // Each #FICH line replaces the background image. With several such lines, the last
              // one wins.
              m_fondCarte = new Timage();
              FenBarreProgression.avanceUnPasStatic(Lang.getMsg("Lecture de l'image du fond de carte"));
              return m_fondCarte.ouvreFichierImage(Tools.convertPathStd(val[1]), dossierRacine); 
           }
            // soit c'est un calque soit c'est un fichier de points topo
            if ( val[0].equals("#CALQUE") || val[0].equals("#PTSTOPO") ) {
            	// The layer is loaded by a background task. true is returned at once, so a read
            	// failure shows up only when the caller waits on MultiProc.
            	MultiProc.ajouteCalcul(new ChargeCalque(val[1], ligne, dossierRacine));
               return true;
          	}
        
            // Keys of exactly 6 characters starting with "#CAR" go onto the calibration stack with
            // the point lines. When called from empileConfigCarte, pileParam is null, but #STYL
            // and #FICH lines never reach this push.
            if ( val[0].length() == 6 )
            {
            	if ( val[0].substring(0,4).equals("#CAR") ) {
           
            		pileParam.push(ligne);
            		return true;
            	}
            }
            // Unknown keys are only warned about. The line still counts as read correctly.
            mLog.trace(Log.WARNING, "analyseLigne", Lang.getMsg("Paramètres dans le fichier inconnu") 
                        + ": " + '"' + ligne + '"');
            mLog.trace(Log.DEBUG, "analyseLigne", "val0="+val[0]+" len="+val[0].length()+" sub0,3="+val[0].substring(0,Math.min(3, val[0].length())));
            return true;
    
        }
        return true;
    } // fin analyseCTOLigne()

    
    // -----------------------------------------------ecritObjet
    /** écriture d'une carte dans un fichier KARTO
     * @param fichCarte indique le fichier de la carte (unitilisé car présent dans l'objet)
     * @param fichier nom du fichier de chargement au format KARTO long
     * @return nom du fichier enregistré si OK, null sinon
     */ 
    @Override
    public String ecritObjet(String fichCarte, String fichier)
    {
        // A save needs either the name of the loaded file or an explicit name. Once a map has been
        // opened from an image, only the second is possible.
        if ( m_nomFichier == null && fichier == null )
        {
            mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Aucun fichier chargé, impossible de faire une sauvegarde"));
            return null;
        }
        // The new name replaces m_nomFichier, so later saves without a name go to this file.
        if ( fichier != null ) {
            // le fichier a été spécifié, on sauve sous ce nom de fichier
            m_nomFichier = Tools.nomLongFichier(fichier); 
        }
        return exportObjet(null, m_nomFichier);
    } // fin ecritObjet


    // -----------------------------------------------exportObjet
    /** export d'une carte dans un fichier KARTO
     * @param dossierExport nom du dossier export. Si null, cela correspond à une écriture simple. Si autre chose, cela correspond à un export complet
     * @param nomFich nom du fichier carte. En mode export simple le nomFichier est uniquement nom court. 
     * @return nom du fichier enregistré si OK, null sinon
     */ 
    @Override
    public String exportObjet(String dossierExport, String nomFich)
    {
        mLog.trace(Log.DEBUG, "exportObjet", "ndossierExport="+dossierExport+"  nomFich="+nomFich);
        // nomLongFichier ne change rien sur le nomFichier qui est uniquement nom court
        String nom = dossierExport+File.separatorChar+nomFich;
        if ( dossierExport != null ) {
        	if ( nomFich == null ) nom=dossierExport+File.separatorChar+Tools.getNomFichierSeul(m_nomFichier);
        } else { // si l'export est null, c'est une sauvegarde simple
        	if ( nomFich == null ) nom=m_nomFichier;
        	else nom = nomFich;
        }
        
        // A name without a suffix gets the Karto suffix from the properties.
        if (Tools.getSuffixDuFichier(nom)==null) {
        	nom += "." + Proprietes.getProps().getPropertie(Proprietes.PR_SUFFIXCARTO);
        }
        nom = Tools.nomLongFichier(nom);
        boolean status = true;
        BufferedWriter buff = null;
        try {
            buff = new BufferedWriter(new FileWriter(nom) );
            buff.write("#CARTE\n");
            buff.write("#VERSION=2.0.0\n");
            String nvnom = m_fondCarte.getNomFichier();
            // A background without a file name (for example one made by creeImageVide) is saved as
            // the map name plus the first writable image format.
            if ( nvnom == null ) nvnom = Tools.getNomFichierSansSuffix(nom) +"." +Timage.getLstFormatImageWrite()[0];
            // l'image est copiée dans le même dossier
            if ( !m_fondCarte.exportImageSrc(dossierExport, nvnom, null) ) {
 			   mLog.trace(Log.WARNING, "exportObjet", Lang.getMsg("Erreur lors de l'export de la carte %% erreur de sauvegarde du fond de carte"), new Object[]{nomFich});           	
            }
            
            // on doit remplacer le nom de l'image avec le bon dossier
            if ( dossierExport != null ) {
            	// export donc on indique uniquement le nom court si on est dans le même dossier
            	nvnom ="."+File.separatorChar+Tools.getNomFichierSeul(nvnom);  
            } else {
            	// si c'est une sauvegarde simple, on prend le nom défini dans la procédure de sauvegarde dans le cas ou le chemin du fichier a été modifié
            	nvnom = Tools.getNomFichierEnreg(nvnom, nom);
            }
            buff.write("#FICH="+nvnom+"\n");
            // enregistre la liste des styles de bases qui sera réutilisée si la carte est rechargée ensuite
            if ( dossierExport == null ) {
            	// On a plain save the style file is written only if it changed. On an export it is
            	// always copied into the export folder.
            	buff.write(m_lstStylesStd.sauveSiNouveau(null, nom)+"\n");
            } else {
            	buff.write(m_lstStylesStd.exportObjet(dossierExport, null)+"\n");
            }
            // enregistre les styles spécifiques :
            m_lstStyles.ecritObjetSpecifique(nom);
            // les autres objets
            String info;
            // Layers are written in list order. A layer that returns null is left out of the file
            // without counting as an error.
            for ( int i=0; i<m_lstObjets.size(); i++) { 
               if ( dossierExport == null ) {
                  info = m_lstObjets.get(i).sauveSiNouveau(nom, null);
               } else {
                  info = m_lstObjets.get(i).exportObjet(dossierExport, null);
               }
               if ( info != null ) {
                  buff.write(info + "\n");
               }
            }
            // le calquage en fin car il faut que les points aient été mis à jour dans les calques
            info = m_carroyage == null ? null : m_carroyage.exportObjet(dossierExport, null);
            if ( info != null ) {
               buff.write(info + "\n");
            } else if ( m_carroyage != null ) {
                status = false;
                mLog.trace(Log.WARNING, "exportObjet", Lang.getMsg("Erreur lors de l'enregistrement des infos de l'image de fond pour la carte")
                                + ' ' + nom);            	
            }

            buff.close();
            
        } catch (IOException e)
        {
            mLog.trace(Log.ERROR, e, "exportObjet", Lang.getMsg("Erreur lors de la sauvegarde de la carte calibrée sur")
                              +' '+nom);
            status = false;                                    
        }
        
        finally
        {
            if ( buff != null ) {
                try {
                    buff.close();
                } catch (IOException e) {
                    mLog.trace(Log.ERROR, e, "exportObjet", Lang.getMsg("Erreur lors de la sauvegarde de la carte calibrée sur")
                              +' '+nom);
                    status = false;
                }
            }
        }
        // Modification flags are cleared only when every part was saved. After a partial failure
        // the map still counts as modified.
        if (status) {
            mLog.trace(Log.INFO, "exportObjet", Lang.getMsg("Sauvegarde de la carte calibrée sur")
                              +' '+nom);
            // réinitialise les indicateurs de modification      
            setIsSavedOK();
            System.out.println(Lang.getMsg("Sauvegarde de la carte")+' '+nom);
            return nom;   // le nom du fichier
        } else {
        	mLog.trace(Log.ERROR, "exportObjet", Lang.getMsg("Erreur lors de la sauvegarde de la carte calibrée %% pour une partie des données"), new Object[]{nom});
        	return null;
        }
    } // fin exportObjet


    /**
     * @see fr.ixrotor.karto.dessin.Obj_ImageGraph#setIsSavedOK()
     */
    @Override //- setIsSavedOK -----------------------------------------------
    public void setIsSavedOK()
    {
      // Clears the flag on the map, its grid and every layer, so sauveSiNouveau finds nothing to
      // write until the next change.
      m_isModified = false;
      if ( m_carroyage != null ) { 
    	  m_carroyage.setIsSavedOK();
      }
      if ( m_lstObjets == null ) return;
      for ( int i=0; i<m_lstObjets.size(); i++ ) {
         m_lstObjets.get(i).setIsSavedOK();
      }
    }
    

    // -----------------------------------------------sauveSiNouveau
    /** Teste s'il y a eu des modifications de l'objet et sauvegarde les données si nécessaire
     * @param fichCarte indique le fichier de la carte (unitilisé car présent dans l'objet)
     * @param nomFich nom du fichier de chargement au format KARTO
     * Test avec isModifier s'il y a eu des modifications et s'il y a lieu fait une sauvegarde
     * @return le nom du fichier si export OK, null si export KO
     */
    @Override
    public String sauveSiNouveau(String fichCarte, String nomFich)
    {
        // When nothing changed, nothing is written and the current name is returned. That name is
        // null for a map opened from an image.
        if ( isModified() )
        {
          return ecritObjet(fichCarte, nomFich);
        }
        return m_nomFichier;  // le nom du fichier qui n'a pas changé       
    } // sauveSiNouveau()


    // ---------------------------------------------------projetePoint
    /** projete les points sur le terrain en utilisant la matrice de calibration
     * @param matrice matrice de calibration à utiliser (ne pas préjuger s'il s'agit d'une matrice de passage DU TERRAIN VERS PIX ou l'inverse !)
     * @return true si toutes les projections ont réussi
     */ 
    @Override 
    public boolean projetePoint(Matrice matrice)
    {
       mLog.trace(Log.DEBUG, "projetePoint", "Projection des points topos de la carte "+m_nomCarte);
       boolean status = true;
       Matrice mat = matrice;
       // A null argument falls back to the map's own terrain-to-pixel matrix. Only when both are
       // null does the projection fail.
       if ( mat==null ) mat=m_matrice;
       if ( mat==null )
       {
           mLog.trace(Log.ERROR, "projetePoint", Lang.getMsg("Carte non calibrée, projection des points impossible"));
           return false;
       }
       
       // traite les points topo de chaque calque 
       for ( int i=0; i<m_lstObjets.size(); i++ )
       {
    	   // Each layer is projected by its own task. Meanwhile the grid is projected on the
    	   // calling thread.
    	   MultiProc.ajouteCalcul(new ProjeteCalque(m_lstObjets.get(i), mat));           
       }
       // puis le calquage
       if ( m_carroyage != null && ! m_carroyage.projetePoint(mat) ) {
          status = false; 
       }
       
       // The wait comes last, so all layers are projected before returning. The result is true
       // only if every task and the grid succeeded.
       status = MultiProc.attendreFinCalculs() && status;
       
       return status;
    }


    /** retourne le type du fichier de la carte : CTO */
    public String getTypeFichier()
    {
        return "CTO";
    }
    
    
    
    /** lecture d'un fichier d'image qui sera ensuite le fond de carte
     * @param fichier : nom du fichier image
     * @return true si la lecture est OK, false sinon
     */
    public boolean litImage(String fichier)
    {
      m_fondCarte = new Timage();
      return m_fondCarte.ouvreFichierImage(fichier, null);
    }
    


    // ----------------------------------------------- calibrationCarte
    /**
	 * calibre la carte en se basant sur le calquage pour générer une matrice de
	 * conversion
	 * 
	 * @return booléen sur la réussite de l'opération
	 */
    public boolean calibrationCarte()
    {
        // The flag is cleared first, so any failure below leaves the map marked as uncalibrated.
        m_isCalibrated = false;
        mLog.trace(Log.DEBUG, "calibrationCarte", "Calibration de la carte");
        if ( m_carroyage == null )
        {
           mLog.trace(Log.WARNING, "calibrationCarte",Lang.getMsg("Objet carroyage non définit"));
           return false;
     
        }
        // m_matrice takes the result even when it is null. After a failed calibration
        // getPositionPixel therefore returns null.
        m_matrice = m_carroyage.calculMatProj(new Mat_Proj());
        if ( m_matrice == null )
        {
            mLog.trace(Log.ERROR, "calibrationCarte()", Lang.getMsg("Echec de calibration de l'image"));
            return false;
        }
        // calcul de la matrice inverse
        m_matriceInverse = m_matrice.getMatriceInverse();
        // A non-invertible matrix is only a warning. The map still counts as calibrated, but
        // getPositionTerrain returns null.
        if (m_matriceInverse == null )
        {
            mLog.trace(Log.WARNING, "calibrationCarte()", Lang.getMsg("Erreur sur le calcul de la matrice inverse"));
        }
        m_isCalibrated = true;
        return true;
    } 
    
    /** supprime la calibration de la carte */
    public void removeCalibration() {
        m_matrice = null;
        m_matriceInverse = null;
        m_isCalibrated = false;
    }
    // ------------------------------------------------raffraichirCarte
    /** dessine le fond de carte + tous les calques et la sélection ... */
    public boolean raffraichirCarte(Rectangle zone)
    {
        mLog.trace(Log.DEBUG, new Exception("trace"), "raffraichirCarte", "Raffraichissement de la carte pour la zone "+zone);
        // The progress window has 33 steps and must be closed at the end, whatever the outcome of
        // the drawing.
        FenBarreProgression.creer(null, Lang.getMsg("Etat de l'avancement"), true, Lang.getMsg("Raffraichissement de la carte"), 33);
        setIsRunningProcess(true);
        FenBarreProgression.avanceUnPasStatic(Lang.getMsg("Dessin du fond de carte"));
        mLog.trace(Log.DEBUG, "raffraichirCarte", "Debut du dessin");
        // dessineObj always draws over the whole background rectangle. zone is used here only in
        // the log.
        boolean status = dessineObj(zone);
        mLog.trace(Log.DEBUG, "raffraichirCarte", "Fin du dessin des éléments");
        FenBarreProgression.avanceUnPasStatic(Lang.getMsg("Dessin des objets de la carte"));
        m_selector.dessineObj(zone);
        setIsRunningProcess(false);
        FenBarreProgression.fermer();
        return status;
    }

    /** dessine tout de manière forcé
     */
    public boolean raffraichirCarteTout() {
    // Drawing still happens when the projection fails, for example on an uncalibrated map, because
    // each step is evaluated before "&& status".
    boolean status = projetePoint(m_matrice) ;
       status = dessineObj(null) && status ;
       status = m_selector.dessineObj(null) && status ;
       return status;
    }
    
    // ---------------------------------------------------projeteObjets
    /** utlise le calquage pour projeter les objets sur la carte
     * et indiquer que les calculs sont WIP
     */
    public boolean projeteObjets()
    {
        setIsRunningProcess(true);
        // projetePoints  la matrice TERRAIN VERS PIX
        boolean status = m_carroyage == null || m_carroyage.projetePoint(m_matrice);
        // Grid projection and drawing must come before the layers are projected.
        if ( m_carroyage != null ) status = m_carroyage.dessineObj(m_fondCarte.getRectangle()) && status;
        // ----- Projection des autres objets ------------
        for ( int i = 0; i < m_lstObjets.size(); i++ )
        {
            // PROJECTION ---------------------------
        	// on donne la taille de l'image à la classe fille
        	m_lstObjets.get(i).setTailleImage(m_fondCarte.getRectangle());
            status = m_lstObjets.get(i).projetePoint(m_matrice) && status;
            FenBarreProgression.incrementeMiniStatic();
        }
        // Layer projection may queue tasks. The wait makes sure they are finished before the busy
        // indicator is switched off.
        MultiProc.attendreFinCalculs();
        setIsRunningProcess(false);
        return status; 
    }
    

    /** spécifie que des calculs sont en cours --> a n'utiliser que pour les calculs longs ... */
    protected void setIsRunningProcess( boolean visible)
    {
       if (m_notifRun != null ) m_notifRun.setIsRunningProcess(visible);
    }
    
    /** modifie le facteur de zoom sur la carte 
     * en cas de succés la liste courante des points topo est rechargé (donc sélection annulée) */
    public boolean redimentionneCarte(double facteurZoom, boolean recharge)
    {
        // The accepted zoom is from 0.000001 to 1000 inclusive. Any other value is refused and
        // nothing changes.
        if ( facteurZoom < 0.000001 || facteurZoom > 1000 )
        {
            mLog.trace(Log.ERROR, "redimentionneCarte", Lang.getMsg("Facteur de zoom incorrect (trop grand ou trop petit)")
                               + ": " + facteurZoom);
            return false;
        }
        setIsRunningProcess(true);
        // si on est en mode recharger (une image ou une carte vide n'a pas de fichier carte : elle est seulement zoomée)
        if ( recharge && m_nomFichierOrigin != null )
        {
            // Reload mode rereads the original file, not the last file saved, and sets the zoom
            // back to 1.
            boolean status = litObjet(m_nomFichierOrigin, null);
            m_factZoom = 1.0;
            if ( !status )
            {
            	mLog.trace(Log.WARNING, "redimentionneCarte", Lang.getMsg("Erreur lors de l'ouverture de la carte")+
                         ' ' + m_nomFichierOrigin+": "+
            			              Lang.getMsg("Un ou plusieurs fichiers n'ont pus être lus complètement."));
                Tools.afficheInformationMessage(2, Lang.getMsg("Erreur lors de l'ouverture de la carte")+
                        ' ' + m_nomFichierOrigin+'\n'+
                         Lang.getMsg("Un ou plusieurs fichiers n'ont pus être lus complètement."));            	
            }
            // si le calquage est prêt, la lecture a déjà calibré et projeté la carte
            if ( status && m_carroyage != null && m_carroyage.isReadyToCalibrate() ) return true;
            status = projeteObjets();
            if (!raffraichirCarte(null) || !status) return false;
            return true;
        }
        FenBarreProgression.creer(null, Lang.getMsg("Etat de l'avancement"), true, Lang.getMsg("Redimentionnement de la carte"), 20);
        // The images already carry the current zoom, so they are scaled by the ratio. For example,
        // going from 2.0 to 3.0 scales them by 1.5.
        m_fondCarte.zoomImageCarte(facteurZoom / m_factZoom);
        if ( m_carroyage != null ) m_carroyage.zoomImageCarte(facteurZoom / m_factZoom);
        // PB SELECTION !!! @todo voir comment récupérer la sélection si elle persite après le zoom ...

        m_factZoom = facteurZoom;
        // recalibre la carte avec les nouveaux points calculés (une image non calibrée est seulement zoomée)
        if ( m_isCalibrated && !calibrationCarte() )
        {
            mLog.trace(Log.ERROR, "redimentionneCarte", 
                 Lang.getMsg("Erreur lors de la calibration de la carte zoomée, la taille est") + " x " + facteurZoom);
            FenBarreProgression.fermer();
            return false;
        }
        FenBarreProgression.avanceUnPasStatic(Lang.getMsg("Projection des objets de la carte"));
        boolean status = projeteObjets();
        if (!raffraichirCarte(null) || !status) return false;
        return true;
    }    




    

    // ------------------------------------------------getListTitreCalques
    /** retourne la liste des calques existants sur la carte
     * retourne la liste des calques existants sur la carte */
    public ArrayList<String> getListTitreCalques()
    {
        ArrayList<String> lsttmp = new ArrayList<>(10);
        String lib;
        for ( int i=0; i < m_lstObjets.size(); i++ )
        {                      
           lib = m_lstObjets.get(i).getLibelleInfo();
           if ( lib == null )
           {
               mLog.trace(Log.ERROR, "getListTitreCalques", Lang.getMsg("LibelleInfo est null pour l'indice")
                                        + ' ' + i + " classe = " 
                                        + m_lstObjets.get(i).getClass().toString());
           }
           else
           {
               lsttmp.add(lib);
           }
        }
        return lsttmp;
    }

    public ArrayList<String> getListTitreCalquesImages() {
        ArrayList<String> lsttmp = new ArrayList<>(10);
        String lib;
        for ( int i=0; i < m_lstObjets.size(); i++ )
        {
           // Only objects whose class is exactly CalquePlan are listed. Subclasses are left out.
           if ( m_lstObjets.get(i).getClass().equals(CalquePlan.class) )  
           {
        	   lib = m_lstObjets.get(i).getLibelleInfo();
        	   if ( lib == null )
        	   {
        		   mLog.trace(Log.ERROR, "getListTitreCalques", Lang.getMsg("LibelleInfo est null pour l'indice")
                                   + ' ' + i + " classe = " 
                                   + m_lstObjets.get(i).getClass().toString());
        	   }
        	   else
        	   {
        		   lsttmp.add(lib);
        	   }
           }
        }
        return lsttmp;
    	
    }
    
    /** retourne le nombre de calque existants sur la carte */
    public int getNbCalques()
    {       
           return m_lstObjets.size();
    }
    
    


    // ------------------------------------------------------------ getListCalques 
    /** retourne la liste des calques d'un certain type 
     * @param typeObj type d'objet à retourner (Obj_Graph.OBJ_ALL pour tous les calques)
     * @return liste l'ArrayList des objets
    */
    public ArrayList<Obj_Calque> getListCalques(int typeObj)
    {
        if(typeObj==Obj_Graph.OBJ_ALL) {
            // For OBJ_ALL the map's own list is returned, so changes made by the caller change the
            // map. For any other type a new list is built.
            return m_lstObjets;
        }
        ArrayList<Obj_Calque> lst = new ArrayList<>(10);
        for ( int i = 0; i < m_lstObjets.size(); i++ )
        {
           mLog.trace(Log.DEBUG, "getListCalques", "test du calque "+m_lstObjets.get(i).getClass().toString()
                          +" type = "+m_lstObjets.get(i).getObjectType());
                         
           // Layers are matched on equal type codes. No layer of that type gives an empty list.
           if ( m_lstObjets.get(i).getObjectType() == typeObj )
           {
               lst.add(m_lstObjets.get(i));
               mLog.trace(Log.DEBUG, "getListCalques", "trouvé calque du fichier :"+(m_lstObjets.get(i)).getNomFichier());
           }
        }
        return lst;
    }


    // -------------------------------------------------setSelectedObject
    /** indique l'objet sélectionné sur la carte
     * la description du point apparaît dans la fiche point de la FenPlan
     * @param obj objet actuellement sélectionné 
     */
    public void setSelectedObject( Obj_ImageGraph obj )
    {
        // @todo à régler, cela fait n'importe quoi sur la sélection ...
        mLog.trace(Log.DEBUG, "setSelectedObject", "Test fonction dessin optimisée");
        // déselectionne l'ancien
        if ( m_currentSelection != null ) {
            m_currentSelection.unSelectObject();
            m_currentSelection.dessineObj(null);
        }
        // déselectionne tous les points topo sur la carte
        unPreSelectAllObject();
        // obj must not be null. The old selection is redrawn unselected before the new one is
        // drawn, so two frames never stay on screen.
        obj.selectObject();
        m_currentSelection = obj;
        obj.dessineObj(null);
        // Returns only once the selection drawing queued on MultiProc has finished.
        MultiProc.attendreFinCalculs();
    }

    /** indique qu'aucun objet sur la carte n'est sélectionné (cela remet à zéro les info objets) */
    @Override
    public void unSelectObject( )
    {
        m_isSelected = false;
        if ( m_currentSelection != null) {
            m_currentSelection.unSelectObject();
            m_currentSelection.dessineObj(null);
            MultiProc.attendreFinCalculs();
        }
        m_currentSelection = null;
    }

    
    // -------------------------------------------------GetPreSelectedObjects
    /** 
     * @return la liste des objets présélectionnés dans tous les calques
     */ 
    public ArrayList<Obj_ImageGraph> getPreSelectedObjects()
    {
       ArrayList<Obj_ImageGraph> lst = new ArrayList<>(100);
       for ( int i=0; i < m_lstObjets.size(); i++ )
       {
           ArrayList<Obj_ImageGraph> lsttmp = m_lstObjets.get(i).getPreSelectedObjects();
           if ( lsttmp != null )
           {
              for ( int j=0; j<lsttmp.size(); j++)
                 lst.add(lsttmp.get(j));
           }
       }
       // si on a qu'un seul objet, on le sélectionne directement
       if ( lst.size() == 1 )
       {
           setSelectedObject(lst.get(0));
       }
       return lst;
    }

    
    /**
     * sélectionne un objet : à utiliser lorsqu'on a sélectionné un objet dans la liste des calques : cela simule de cliquer sur la carte au même endroit
     * @param id numero du calque
     */
    public void selectObject(int id, boolean isSelected) {
      if ( isSelected ) {
          // id is an index in m_lstObjets. Deselecting clears the layer first, then the map
          // selection.
          this.setSelectedObject(m_lstObjets.get(id));
      } else {
          m_lstObjets.get(id).unSelectObject();
          this.unSelectObject();
      }
    }
    
    /**
     * retourne pour une image la position dans la liste des calques 
     * @param id indice de l'image dont on désire connaître la position
     * @return la position dans les coordonnées image (sensibles au zoom) 
     */
    public Point getPositionImgCalque(int id) {
        return m_lstObjets.get(id).getPositionImg();
    }
    
    // ---------------------------------------------getPreSelectedPoint
    /** retourne le point topo actuellement sélectionné sur la carte ou null si aucun 
     * n'est sélectionné */
     public Pt_Graph getPreSelectedPoint()
     {
        // This call may select an object, as explained in getPreSelectedObjects. The first
        // Pt_Graph found, including subclasses, is returned.
        ArrayList<Obj_ImageGraph> lstObj = getPreSelectedObjects();
        Pt_Graph pt = null;
        int i = 0;
        while ( pt==null && i < lstObj.size() )
        {
            if ( Pt_Graph.class.isAssignableFrom(lstObj.get(i).getClass()) )
            {
               return (Pt_Graph) lstObj.get(i);
            }
            i++;
        }
        return null;
     }


     // ---------------------------------------------getSelectPoint
     /** retourne le point topo actuellement sélectionné sur la carte ou null si aucun 
      * n'est sélectionné
      * @return null ou le point graph sélectionné
      */
      public Pt_Graph getSelectedPoint()
      { 
         Pt_Graph pt = null;
         if ( m_currentSelection != null ) {
            // @see PB SELECTION @todo voir comment récupérer la sélection si elle persite après le zoom ...
        	if ( Pt_Graph.class.isAssignableFrom(m_currentSelection.getClass()) ) {
               pt =  (Pt_Graph) m_currentSelection;
        	}
         }
         return pt;
      }

      
    // ---------------------------------------------unPreSelectAllObject
    /** fait que aucun calque ne soit indiqué comme étant actuellement sélectionné
     */
    public void unPreSelectAllObject()
    {
        for ( int i=0; i < m_lstObjets.size(); i++ )
        {
            m_lstObjets.get(i).unPreSelectObject();
        }
    }
    
    
    /**
     * modifie le point topo actuellement sélectionné
     * @return indique que le point topo a été modifé (ou pas)
     */
    public boolean modifierPointSelectionne() {
    		Pt_Graph old_pt = getSelectedPoint();
    		if ( old_pt == null ) {
    			mLog.trace(Log.ERROR, "modifierPointSelectionne", Lang.getMsg("Aucun point topo actuellement sélectionné : annomalie grave"));
    			Tools.afficheInformationMessage(0, Lang.getMsg("Aucun point topo actuellement sélectionné : annomalie grave"));            	
    			return false;
    		}
            Pt_Graph pt = modifierPointTopo(old_pt, getNomCalquePt(old_pt));
            if ( pt != null )
            {
               setSelectedObject(pt);
               mLog.trace(Log.DEBUG, "modifierPointSelectionne", "Le nouveau point est mis en objet sélectionné");
               return true;
            }
            // When the edit is cancelled, the old point becomes the selection again, so the
            // selection is never left empty.
            setSelectedObject(old_pt);
    	return false;
    }

    // ---------------------------------- modifierPointTopo
    /** affiche une fenêtre qui permet de créer ou modifier un point topo
     * @param pt : point topo à modifier 
     * @param nomcalque : si le point doit être rajouté sur un calque prédéfini, dans ce cas, une erreur de sélection de ce calque n'est pas admise 
     */
    private Pt_Graph modifierPointTopo(Pt_Graph pt, String nomcalque)
    {
        ArrayList<Obj_Calque> lstCalque = getListCalques(Carte.OBJ_CALQ_PTS);
        int taille = Proprietes.getProps().getPropertieInt(Proprietes.PR_TAILLEFEN);
        Point posit = pt.getPositionImg();
        // The edit view is centred on the point. For example, with a size of 200 and a point at
        // (500,300), the zone is (400,200,200,200).
        Rectangle zone = new Rectangle(posit.x - taille/2, posit.y - taille/2, taille, taille);
        // The window works on a clone placed on a sub-map. The real point changes only when the
        // input is confirmed.
        Pt_Graph pt2 = pt.clone();
        CarteImagette maCarte = extraitCarteCalibree(zone); 
        if ( maCarte == null ) return null;
        pt2.setStyles(maCarte.m_lstStyles);
        // giga bug reconnu : le style doit être cloné sinon le changementt de nom le modifie sur la grande avec des conséquence marrantes :-)
        maCarte.m_lstStyles.ajouteStyle(pt2.getCode(), pt.getStyleSpe().clone());
        // ajout le point au caclque des points topo car il n'y a pas de calquage de fondCarte donnée (et donc le point ne serait pas cloné et donc poserait problème au prochain 
        maCarte.ajouterPtSurCarte(pt2,false);
         mLog.trace(Log.DEBUG, "modifierPointTopo", "modif du point "+pt.getCode()+" sur la carte "+m_nomCarte
                             +" sur le calque "+lstCalque.toString());
         FenCalibPoint fen = new FenCalibPoint( Lang.getMsg("Modification du point topo"), pt2, lstCalque, nomcalque, maCarte);
         if ( fen.isSaisieOK() )
         {
             // met à jour le point sur sa liste
             pt2 = fen.getPoint();
             // The window's layer index refers to the same OBJ_CALQ_PTS list built above, and that
             // layer is cast to a point list.
             Obj_LstPtGraph monCalque = (Obj_LstPtGraph) lstCalque.get(fen.getIndexCalque());
             mLog.trace(Log.DEBUG, "modifierPointTopo", "récupération des valeurs saisies du point "+pt2.getCode()
                            +" Style="+pt2.getNomSymbole()+" coord="+pt2.getXTerrain()+","+pt2.getYTerrain());
             // The old point is removed from its layer, and the new one is added to the chosen
             // layer and projected with the main map matrix.
             majPointTopo(pt, pt2, monCalque);
             // The point goes back to the main map styles, away from the sub-map styles it was
             // edited with.
             pt2.setStyles(this.m_lstStyles);
             
             mLog.trace(Log.DEBUG, "modifierPointTopo", "l'ancien point "+pt.getCode()
                              +" Style="+pt.getNomSymbole()+" coord="+pt.getXTerrain()+","+pt.getYTerrain());
             mLog.trace(Log.DEBUG, "modifierPointTopo", "Ajout du point "+pt2.getCode()+" sur le calque "
                                            +lstCalque.get(fen.getIndexCalque()).getLibelleInfo());
             // le rafraîchissement de la carte est fait par l'appelant
             m_isModified = true;
             this.setSelectedObject(pt2);
         } else {
        	 pt2 = null;
         }
         fen.dispose();
        return pt2;
    }

    
    // ------------------------------------------------extraitCarteCalibree
    
    /**
	 * extrait une sous-carte à partir de la carte courante
	 * 
	 * @param zone
	 *            zone de l'image à extraire
	 * @return la carte obtenue construite comme une image Carte d'un point topo
	 */
    public CarteImagette extraitCarteCalibree(Rectangle zone)
    {
        CarteImagette carte = new CarteImagette("sous_image");
        // extrait l'image depuis la carte  
        carte.m_fondCarte = this.m_fondCarte.getImageZone(zone);
        carte.m_carroyage = new Carroyage(m_lstStyles);
        
        if(m_isCalibrated)
        {
            if ( m_matriceInverse == null ) {
                mLog.trace(Log.ERROR, "extraitCarteCalibree", Lang.getMsg("Erreur sur le calcul de la matrice inverse"));
                return null;
            }
	        // extrait les 4 coins de la zone pour les projeter sur le terrain
	        // en utilisant la matrice inverse
	        Point[] pts = new Point[]{new Point(0,0), 
	                                    new Point(zone.width,0),
	                                    new Point(0,zone.height),
	                                    new Point(zone.width,zone.height)};
	        
	        // convertit ces points de l'image réelle en coordonnées terrain
	        for ( int i=0; i<pts.length; i++ )
	        {
	            Matrice mat = new Matrice(4,1);
	            mat.setX(pts[i].x + zone.x);
	            mat.setY(pts[i].y + zone.y);
	            mat.setZ(0.0);
	            // The fourth component 1 makes the vector homogeneous, so that the translation
	            // part of the matrix is applied.
	            mat.setValeur(3, 0, 1);
	            Matrice result = m_matriceInverse.multiplie(mat);
	            // Each corner is paired with its terrain position. The pixel coordinates are local
	            // to the sub-image, but the terrain ones come from the full image. For example, in
	            // a zone at (400,200) the local corner (0,0) uses image pixel (400,200).
	            carte.m_carroyage.ajoutPointCalibration(pts[i].x, pts[i].y, result.getX(), result.getY());
	        }
	        // calibre cette sous carte, c'est plus économique que de recalculer
	        // une sous-matrice ! --> on a déjà les coord px <-> coord terrain dans la liste des points !	            
	        // --> la matrice de projection va donc directement projeter les points
	        // de coordPX à Coordterrain
	        if ( !carte.calibrationCarte() )
	        {
	            mLog.trace(Log.ERROR, "extraitCarteCalibree", Lang.getMsg("Echec de calibration de la sous-carte")
	                   + " x=" + zone.x + " y=" + zone.y + " larg=" + zone.width +
	                   " haut=" + zone.height);
	            return null;
	        }
	        mLog.trace(Log.DEBUG, "extraitCarteCalibree", "Extraction d'une sous carte "+zone.toString()+" depuis :");
	        m_matrice.logMatrice(Log.DEBUG);
	        mLog.trace(Log.DEBUG, "extraitCarteCalibree", "Nouvelle matrice : ");
	        carte.m_matrice.logMatrice(Log.DEBUG);
        }
        else
        {
        	mLog.trace(Log.INFO, "extraitCarteCalibree", Lang.getMsg("La carte actuelle n'est pas calibrée"));
        	// An uncalibrated map gives a sub-map without projection.
        	carte.initCarteVide(this);
        	/**
        	 * @bug : le soucis avec le type de point dans la fenêtre apparaît ici mais il faut configurer 
        	 * le type de point dans CarteImagette
        	 */
        	carte.setTypePoint(CarteImagette.PT_CALIB_TOPO);
        }
        
        
        carte.m_isModified = false;       // indique que rien n'a changé
        carte.m_nomFichier = null;
        // The sub-map always starts without layers and without a file name, so it cannot be saved
        // over the map file.
        carte.m_lstObjets = new ArrayList<>();
        return carte;
    }// ---------------------------------- fin extraitCarteCalibree()

    // ----------------------------------------------------------------creeImageVide
    /** remplace l'image de la carte courante par une image vide de taille spécifiée et
     * réinitialise toutes les données de la carte précédente
     * @param width, height : taille de l'image à créer en pixel  
     */
    public boolean creeImageVide(int width, int height)
    {
        m_fondCarte = new Timage();
        m_fondCarte.creeImageVide(width, height, TColorList.getColor(Proprietes.getProps().getPropertie(Proprietes.PR_COULFOND)));
        m_isCalibrated = false;
        m_isModified = true;
        m_matrice = null;
        m_matriceInverse = null;
        m_nomFichier = null;
        m_nomFichierOrigin = null;
        m_nomCarte = "nouveau"; 
        m_lstObjets = new ArrayList<>();
        // The grid uses the current specific styles, which are kept. The image, layers, names and
        // calibration are all reset.
        m_carroyage = new Carroyage(m_lstStyles);
        return true;
    } // fin creeImageVide()

    // ---------------------------------- getWidth
    /** retourne la largeur de l'image de la carte (0 sans fond de carte, quand la carte n'a pas pu être lue) */
    @Override
	public int getWidth() {
    	return m_fondCarte == null ? 0 : m_fondCarte.getLargeur();
    }
    
    /** retourne la hauteur de l'image de la carte (0 sans fond de carte) */
    @Override
	public int getHeight() {
    	return m_fondCarte == null ? 0 : m_fondCarte.getHauteur();
    }

    // ---------------------------------- ajouterNouveauPtSurCalque
    /** ajoute un point topo (qui sera visible) sur la carte
     * affiche une fenêtre qui permet de le configurer et il est ensuite inséré
     * dans la liste des points (et donc lors de la prochaine calibration ...)
     * le point est ajouté au calque courant (le calque de point topo qui était modifier en dernier)
     * @param posit position où est ajouté ce point sur la carte en coord Pixel ou NULL si on commence par définir son XY
     * @return true si un point a été ajouté, false si l'utilisateur abandonne
     */
    public boolean ajouterNouveauPtSurCalque(Point posit)
    {
        boolean modifie = false;
        ArrayList<Obj_Calque> lstCalque = getListCalques(Carte.OBJ_CALQ_PTS);
        // A new point needs at least one point layer. The first point layer is used as the default
        // choice in the window.
        if ( lstCalque.size() < 1 ) {
           Tools.afficheInformationMessage(0, 
                           Lang.getMsg("Il n'existe aucun calque de point sur la carte : créez un premier calque de point pour accueillir vos données"));            
           return false;   // abandon de la procédure
        }
        
        
        // ajout d'un nouveau point
        Pt_Graph pt = new Pt_Graph();
        
        // ajoute la liste des styles donc ajout dans un calque de point ajouterPoint se fera sans problème de liste de style
        pt.setStyles(this.m_lstStyles);
        pt.setCode("New");
        pt.changeStylePoint("PTTOPO");
        pt.setNomCalque(lstCalque.get(0).getNomFichier());
        mLog.trace(Log.DEBUG, "ajouterNouveauPtSurCalque", "Nom du calque de point : "
                   +lstCalque.get(0).getNomFichier()
                   +" calque :"+lstCalque.get(0).toString());
        
        if ( posit != null )
        {
            //choix de la position de ce point
            //----------------------------------------
            Matrice matPt = getPositionTerrain(posit.x, posit.y);
            // on ne retient que 3 chiffres après la virgule (ça équivaut à des mm)
            double x = Double.parseDouble(Tools.tronc3Decim(matPt.getX()));
            double y = Double.parseDouble(Tools.tronc3Decim(matPt.getY()));
            pt.setPositionPoint(x, y, 0.0);
            // comme la matrice est calculée, on projette
            pt.projetePoint(m_matrice);
            pt = modifierPointTopo(pt, null);
            if ( pt != null ) return true;
        	return false;
        } else { // on calcule d'abord sa position
            // création d'une carte vide qui permet de saisie le XY du point topo
            int taille = Proprietes.getProps().getPropertieInt(Proprietes.PR_TAILLEFEN);
            CarteBase carte = new CarteBase();
            carte.creeImageVide(taille, taille);
            carte.m_lstObjets = new ArrayList<Obj_Calque>();
            carte.m_carroyage = new Carroyage(m_lstStyles);
            carte.m_lstStylesStd = m_lstStylesStd;
            carte.m_lstStyles = new LstStylesSpe(carte.m_lstStylesStd);
            // le point d'origine est placé au centre de l'image
            carte.m_matrice = new Mat_Proj();
            // The translation puts terrain (0,0) at the centre of the blank image. For example, a
            // size of 200 puts it at pixel (100,100); the cast does not change the integer
            // division.
            carte.m_matrice.setValeur(0, 3, (int) taille / 2);
            carte.m_matrice.setValeur(1, 3, (int) taille / 2);
            // One calibration point at the origin lets the temporary map show the point being
            // entered.
            carte.m_carroyage.ajoutPointCalibration(0, 0, 0, 0);
            carte.m_isModified = false;       // indique que rien n'a changé
            // projete le point topo
            pt.setPositionPoint(0.0, 0.0, 0.0);
            pt.projetePoint(m_matrice);
            carte.ajouterPtSurCarte(pt,false);
            FenCalibPoint fen = new FenCalibPoint( Lang.getMsg("Ajout du point topo"),pt, lstCalque, null, carte);
            mLog.trace(Log.DEBUG, "ajouterPtSurCalque", "fin de la saisie pour le point topo"
                           +fen.getPoint().getCode());
            if ( fen.isSaisieOK() )
            {
                pt = fen.getPoint();
                pt.projetePoint(m_matrice);
                // remplace le point
                mLog.trace(Log.DEBUG, "ajouterPtSurCalque", "ajout du point topo"+pt.getCode());
                // There is no old point, so nothing is removed. The point is only added to the
                // chosen layer and projected.
                majPointTopo(null, pt, (Obj_LstPtGraph) lstCalque.get(fen.getIndexCalque()));
                modifie = true;
                this.setSelectedObject(pt);
            }
            fen.dispose();
            mLog.trace(Log.DEBUG, "ajouterPtSurCalque", "fin d'affichage de la fenetre");
            return modifie;
        }
    }
    
    
    //---------------------------------- majPointTopo
    /** met à jour un point topo modifié (suppression de l'ancien, ajout du nouveau modifié
     * @param oldpt l'ancien point topo (doit être présent dans la liste)
     * @param newpt le nouveau point topo ou null
     * @param liste la liste du calque destin
     */
    protected void majPointTopo( Pt_Graph oldpt, Pt_Graph newpt, Obj_LstPtGraph liste )
    {
       if ( oldpt != null ) {
          for ( int i=0; i<m_lstObjets.size(); i++ ) {
             // Only the first layer that contains the old point loses it.
             if ( m_lstObjets.get(i).isMember(oldpt)) {
                m_lstObjets.get(i).remove(oldpt);
                mLog.trace(Log.DEBUG, "majPointTopo", "Suppression du point topo "+oldpt.getCode()+" OK dans "
                               +m_lstObjets.get(i).getLibelleInfo());
                break;
             }
          }
       }
       // newpt must not be null even when liste is null, because it is projected below.
       if ( liste != null ) {
          liste.ajoutePoint(newpt);
          mLog.trace(Log.DEBUG, "majPointTopo", "Ajout du point topo "+newpt.getCode()+" OK dans liste "+liste.getLibelleInfo());
          mLog.trace(Log.DEBUG, "majPointTopo", "style du point ajouté = "+newpt.getStylePointName()
                             +" symbole="+newpt.getNomSymbole());
       }
       // A projection failure is shown to the user, but the point stays in its layer.
       if ( ! newpt.projetePoint(m_matrice) )
       {
          mLog.trace(Log.ERROR, "majPointTopo", Lang.getMsg("Erreur lors de la projection sur carte du point")+' '+newpt.getCode());
          Tools.afficheInformationMessage(2, Lang.getMsg("Erreur lors de la projection sur carte du point")+' '+newpt.getCode());
       }
    }
    
    // --------------------------------------------ajouterPtSurCarte
    /** ajoute un point topo dans un calque de la carte 
     * @param pt à ajouter (son style doit exister dans la liste des styles de la carte ou être un style spécifique à ajouter à la carte
     * @param styleSpe indique si le style spécifique doit être ajouté à la carte pour la sauvegarde finale
     */ 
    public void ajouterPtSurCarte(Pt_Graph pt, boolean styleSpe)
    {
        mLog.trace(Log.DEBUG, "ajouterPtSurCarte", "Ajout d'un point topo sur la liste pt code="
                 +pt.getCode()+" nb obj=="+m_lstObjets.size());
        // il n'y a pas encore de liste
        // on rajoute le point topo dans le carroyage
    	if (m_lstObjets.size() == 0 )
        {
    		LstPtTAB liste = new LstPtTAB();
            liste.setStyles(m_lstStyles);
            m_lstObjets.add(liste);
            liste.setNewFileName("liste_imagette");
            //on ajoute le style spé si pas un pt de calib (sinon risque d'être stocké et réutilisé alors optionnel !)
            if ( styleSpe && !pt.getClass().equals(Pt_Calib.class) ) 
            {
               if ( pt.getStyleSpe() != null)
               {
                   liste.getStyles().ajouteStyle(pt.getCode(), pt.getStyleSpe());
                   mLog.trace(Log.DEBUG, "ajouterPtSurCarte", "ajout du style spécifique du point "
                                          +pt.getStyleSpe().getName());
               }
            }
            pt.setStyles(liste.getStyles());
        }
        
        // The point is added only when there is exactly one layer of point type. With any other
        // layer count or type, the error is only logged.
        if (m_lstObjets.size() == 1 )     // on a des points : les autres projections se trouve dans le carroyage
        {
            mLog.trace(Log.DEBUG, "ajouterPtSurCarte", "Ajout du point "+pt.getCode()
                    +" sur la carte "+m_nomCarte
                    +" sur le calque "+m_lstObjets.get(0).getNomFichier());
             if ( m_lstObjets.get(0).getObjectType() == Obj_Calque.OBJ_CALQ_PTS )
             {
                 m_lstObjets.get(0).ajoutPointTopo(pt);
                 mLog.trace(Log.DEBUG, "ajouterPtSurCarte", "Ajout du point "+pt.getCode()+" OK");
             } else {
                 mLog.trace(Log.ERROR, "ajouterPtSurCarte", Lang.getMsg("Impossible d'ajouter le point %% sur la carte %% car le calque a un mauvais type")
                         +": "+m_lstObjets.get(0).getObjectType(), new Object[]{pt.getCode(), m_nomCarte});
             }
        } else {
            mLog.trace(Log.ERROR, "ajouterPtSurCarte", Lang.getMsg("Impossible d'ajouter le point %% sur la carte %% car il y a %% calque(s) actifs"), new Object[]{pt.getCode(), m_nomCarte, m_lstObjets.size()}); 
        }
    }

    // ------------------------------------ changeStylePoint
    /** change le style d'affichage du point et supprime et lui rajoute au calque pour 
     * que cela soit pris en compte dans le dessin
     * @param pt : le point à changer
     * @param style : nom du nouveau style de point
     */
    public Pt_Graph changeStylePoint(Pt_Graph pt, String style)
    {
        // retrouve le calque où se trouve le point
        Obj_LstPtGraph liste = null;// forcément un calque de point Obj_LstPtGraph
        for ( int i=0; i<m_lstObjets.size(); i++ )
        {
           if ( m_lstObjets.get(i).isMember(pt) )
           {
               // The layer holding a point is assumed to be a point list, and the cast relies on
               // that. If the point is in no layer, null is returned.
               liste = (Obj_LstPtGraph) m_lstObjets.get(i);
               break;
           }
        }
        if ( liste == null )
        {
            mLog.trace(Log.ERROR, "changeStylePoint", Lang.getMsg("Le point %% est introuvable sur la carte"), 
                                            new Object[]{pt.getCode()});
            return null;
        }
        // force le changement du style du point (de balise vers PTTOPO)
        return liste.changeStylePoint(pt,style);
        
    }

    // ---------------------------------------getPositionTerrain
    /** calcule la position terrain à partir de la position en pixel du curseur
     * @param x, y position en pixel image donc prenant en compte le zoom
     * utilise la matrice inverse pour transformer les coordonnées en Pixel de l'image en coord terrain
     * @return la matrice contenant les coordonnées x,y,z ou null si la carte n'est pas encore calibrée
     */
    public Matrice getPositionTerrain(int x, int y)
    {
        if ( m_matriceInverse == null )
        {
           mLog.trace(Log.WARNING, "getPositionTerrain", Lang.getMsg("Carte non calibrée, position du pixel non calculable"));
           return null;
        }
        // Builds the homogeneous pixel vector (x, y, 0, 1). The result may still be null if the
        // multiplication fails.
        Matrice mat = new Matrice(4,1);
        mat.setX(x);
        mat.setY(y);
        mat.setZ(0.0);
        mat.setValeur(3, 0, 1);
        Matrice result = m_matriceInverse.multiplie(mat);
        if ( result == null ) {
           mLog.trace(Log.WARNING, "getPositionTerrain", Lang.getMsg("Erreur dans la multiplication matricielle"));
        }
        return result;
    }

    // ---------------------------------------getPositionPixel
    /** calcule la position d'une coordonnée terrain sur l'image
     * @param x, y coordonnée en unité terrain (ce sera donc une projection en mètre)
     * utilise la matrice de calibration pour transformer les coordonnées en Pixel de l'image
     * @return le point pixel calculé donc en prenant en compte le zoom
     */
    public Matrice getPositionPixel(double x, double y )
    {
        if ( m_matrice == null ) {
           mLog.trace(Log.WARNING, "getPositionPixel", Lang.getMsg("Carte non calibrée, position du pixel non calculable"));
           return null;    
        }
        // Same homogeneous form as in getPositionTerrain, but from terrain to pixel, with zoom
        // included.
        Matrice mat = new Matrice(4,1);
        mat.setX(x);
        mat.setY(y);
        mat.setZ(0.0);
        mat.setValeur(3, 0, 1);
        Matrice result = m_matrice.multiplie(mat);
        if ( result == null ) {
           mLog.trace(Log.WARNING, "getPositionPixel", Lang.getMsg("Erreur dans la multiplication matricielle"));
        }
        return result;
    }
    
    

    // -----------------------------------------------------getListPointsCalibration
    /**
     * retourne la liste des points de calibration actuels
     */
    public ArrayList<Obj_ImageGraph> getListPointsCalibration()
    {
        // Returns null while no grid exists, for example right after the constructor.
        if ( m_carroyage == null ) return null;
        return m_carroyage.getListPoints();
    }

    // --------------------------------------------------- getNomCalquePt
    /**
     * retourne le nom du calque affecté au point
     * @param pt point à rechercher
     * @return null si aucun calque n'est affecté
     */
    public String getNomCalquePt( Pt_Graph pt )
    {
        if ( pt == null) return null;
        for ( int i=0; i<m_lstObjets.size(); i++ ) {
            if ( m_lstObjets.get(i).isMember(pt)) {
               return m_lstObjets.get(i).getLibelleInfo();
            }
        }
       return null;
    }
    
    // -------------------------------------------------select pt_calib
    /** sélectionne les points de calibration indiqués, utilisé
     * pour mettre à jour sur la carte ces points
     * @param lstInd tableau d'indices des points calib
     */
    public void selectPtCalib(int lstInd[])
    {
        this.m_carroyage.selectPtCalib(lstInd);
    }

    
    // --------------------------------------------------supprimerPointcalibration
    /** supprime un ou plusieurs point(s) de calibration de la carte
     * @param indices : indices des points à supprimer
     * si le calquage le permet, la carte est de nouveau calibrée après avoir supprimé le/les points
     */
     public void supprimerPtCalibration( int indices[] )
     {
           m_carroyage.supprimerPtCalibration(indices);
           // The map is recalibrated only if enough points remain. Otherwise the current matrices
           // are left as they were.
           if ( this.m_carroyage.isReadyToCalibrate() ) calibrationCarte(); 
     }
     

     /** ajoute un point au calquage, marque la carte comme devant être enregistrée with modification
      * @param pt XY en pixel sur la carte du curseur
      * @param X,Y coordonnée du point terrain correspondat					
      */
     public void ajouterPtCalibration(Point pt, double X, double Y)
     {
    	 mLog.trace(Log.DEBUG, "ajouterPtCalibration", "ajout point avec les styles :"+m_lstStyles);
         // Adding a point does not recalibrate. It only marks the map as modified, so the next
         // save writes the grid.
         m_carroyage.ajoutPointCalibration(pt.getX(), pt.getY(), X, Y );
         m_isModified = true;	// marque la carte with NOT saved pour forcer l'export dans la sauvegarde
     }

     /** remplace la liste des styles de la carte et du calquage
      * @param mesStyles : liste des styles à utiliser
      */
     protected void forceStylePoints(LstStyles mesStyles) {
    	 m_lstStylesStd = mesStyles;
    	 m_lstStyles = new LstStylesSpe(mesStyles);
    	 // The grid must already exist. Any specific styles already in use are dropped.
    	 m_carroyage.setStyles(m_lstStyles);
     }
 


    // ---------------------------------------------exportImagetteCarte
    /** exporte la carte avec les infos supplémentaires pour générer l'image des points
     * @param dossier : nom du dossier qui contiendra les images exportées au format Karto (le suffixe ne doit pas être fourni)
     */
    public boolean exportImagetteCarte(String dossier)
    {
        // déselecte l'objet s'il y a une sélection active
        unSelectObject();   
        
        boolean status = true;
        Rectangle rec = m_fondCarte.getRectangle();
        int dx = Proprietes.getProps().getPropertieInt(Proprietes.PR_TAILLEIMAGETTEX);
        int dy = Proprietes.getProps().getPropertieInt(Proprietes.PR_TAILLEIMAGETTEY);
        String suffix = "."+Proprietes.getProps().getPropertie(Proprietes.PR_SUFFIXENREGIMG);
        suffix = suffix.toLowerCase();
        
        // One progress step per layer, plus one. For example, 4 layers give steps of 20, and no
        // layer gives 100.
        int step = 100 / (m_lstObjets.size()+1);
        FenBarreProgression.creer(null, Lang.getMsg("Exporter les images de chaque point"), true, Lang.getMsg("Export en cours ..."), step);
        
        Timage tmp = m_fondCarte.clone();   // il peut y avoir un zoom 
        Graphics graphTmp = tmp.getGraphics();// l'image sur laquelle se fait la capture sera agrandie
        
        
        // transfert le dessin de l'image de la carte sur une image temp sur laquelle on va dessiner chaque point
        ajouteDessinCarte(graphTmp,null);
        
        // traite toutes les listes de points
        for ( int i=0; i<m_lstObjets.size();i++)
        {
        	if ( Obj_LstPtGraph.class.isAssignableFrom(m_lstObjets.get(i).getClass())) {
    			ArrayList<Obj_ImageGraph> liste = ((Obj_LstPtGraph) m_lstObjets.get(i)).getListPoints(rec);
        		for ( int j=0; j<liste.size(); j++ )
        		{
        			Obj_ImageGraph pt = liste.get(j);
        			try {
        				pt.selectObject();
        				String code = pt.getCode();
        				// pour dessiner le cadre de sélection sur le point sur la carte au cas o'on voudrai visualiser quel point est concerné !!
        				pt.dessineObj(null);
        				Point posit = pt.getPositionImg();
        				// zone de l'image concernée
        				Rectangle zone = new Rectangle(posit.x-dx/2,posit.y-dy/2, dx, dy);
        				// The file name is the point code, so two points with the same code write
        				// the same file; the second one overwrites the first.
        				String fich = dossier+File.separatorChar+code+suffix;    
        				if ( Tools.isFileExiste(fich) ) {
        					mLog.trace(Log.WARNING, "exportImagetteCarte", Lang.getMsg("Ecrasement du fichier %% car il existe déjà !"),new Object[]{fich});
        				}
        				// dessine l'image en la sauvegardant dans tmp
        				pt.ajouteDessinCarte(graphTmp, zone, tmp);
        				// export l'image
        				tmp.enregistreFichierImage(fich, zone);
        				// The point is drawn selected, captured, then drawn again unselected. This
        				// removes the selection frame from the working image before the next
        				// point.
        				pt.unSelectObject();
        				//remet le point invisible
        				pt.dessineObj(null);
        				// enlève l'image de selection
        				pt.ajouteDessinCarte(graphTmp, zone, tmp);
        			} catch (Exception e) {
        				mLog.trace(Log.ERROR, "exportImagetteCarte", Lang.getMsg("Erreur lors de l'export de l'image pour le point %% dans le dossier %%."),
        						new Object[]{pt.getLibelleInfo(), dossier});
        				status = false;
        			}
        		}
        	} else if ( CalquePlanBase.class.isAssignableFrom(m_lstObjets.get(i).getClass())) {
        		CalquePlanBase calque = (CalquePlanBase) m_lstObjets.get(i);
				calque.selectObject();
				calque.dessineObj(null);
				MultiProc.attendreFinCalculs();
				Rectangle zone = calque.getZoneImg();
				// A plan smaller than the image size is widened while keeping its centre. For
				// example, width 40 with dx 100 moves x by -30 and sets the width to 100.
				if ( zone.width < dx ) {
					zone.x = zone.x -dx/2+zone.width/2;
					zone.width = dx;
				}
				if ( zone.height < dy ) {
					zone.y = zone.y -dy/2+zone.height/2;
					zone.height = dy;					
				}
				// "_plan" keeps plan image names apart from point image names.
				String code = calque.getCode()+"_plan";
				String fich = dossier+File.separatorChar+code+suffix;    
				if ( Tools.isFileExiste(fich) ) {
					mLog.trace(Log.WARNING, "exportImagetteCarte", Lang.getMsg("Ecrasement du fichier %% car il existe déjà !"),new Object[]{fich});
				}
				// dessine l'image en la sauvegardant dans tmp
				calque.ajouteDessinCarte(graphTmp, zone, tmp);
				// export l'image
				tmp.enregistreFichierImage(fich, zone);
				calque.unSelectObject();
				//remet le calque invisible
				calque.dessineObj(null);
				MultiProc.attendreFinCalculs();
				// enlève l'image de selection
				calque.ajouteDessinCarte(graphTmp, zone, tmp);
            }
            FenBarreProgression.avanceUnPasStatic(m_lstObjets.get(i).getLibelleInfo());
       }
       FenBarreProgression.fermer();       
       return status;
    }
    
    /** retourne le code de l'objet : le nom de la carte sans son suffixe
     */
    @Override
    public String getCode()
    {
        return Tools.getNomFichierSansSuffix(m_nomCarte);
    }

    /** retourne true si la carte est calibrée */
    public boolean isCalibrated() {
        return m_isCalibrated;
    }
    
    /** retourne la valeur du pas de calquage en x
     * -1 prend la valeur du pas des lignes de calquages si le calquage n'a pas encore été réalisé 
     * ou si l'utilisateur n'a pas défini la valeur */
    public double getPasCarroyX() {
    	return m_carroyage.getPasCarroyX();
    }

    /** retourne la valeur du pas de calquage en y
     * -1 prend la valeur du pas des lignes de calquages si le calquage n'a pas encore été réalisé */
    public double getPasCarroyY() {
    	return m_carroyage.getPasCarroyY();
    }
  
   
    /**
     * @see fr.ixrotor.karto.dessin.Obj_ImageGraph#getNameObject()
     */
    @Override
    protected String getNameObject() {
      return Lang.getMsg("Carte")+' '+this.m_nomCarte;
    }

    // ===============================
    // METHODES HERITEES DE GRAPH
    // ===============================

        
    // --------------------------------------------------dessineObj
    /** dessine la carte sur l'objet Timage et utilise le thread si les calques 
     * sont nombreux (si un calcul est déjà en cours ...)
     * @return statut */
    @Override
    public boolean dessineObj(Rectangle zone)
    {
        // The drawing zone is always the whole background. The zone argument is not used.
        setZoneDessin(new Rectangle(0, 0, m_fondCarte.getLargeur(), m_fondCarte.getHauteur()));
        mLog.trace(Log.PERF, "dessineObj", "Debut dessin des objets sur la Carte");
        // The grid is drawn on the calling thread, and layers are then drawn in parallel.
        boolean status = m_carroyage == null || m_carroyage.dessineObj(getZoneDessin()); 
        
        int deb = 0;
        int inc = 1;
        int fin = m_lstObjets.size();
        
        for ( int i = deb; i != fin; i += inc )
        {
        	// on calcule pour tous les calques
        	MultiProc.ajouteCalcul(new DessineCalque(m_lstObjets.get(i)));
        }
        mLog.trace(Log.DEBUG, "dessineObj", "Attente de la fin des calculs de dessin");
        // The selection is drawn after all layers have finished, so its frame ends up on top.
        status = MultiProc.attendreFinCalculs() && status;
        // dessine le cadre de sélection s'il y a une sélection
        if ( m_currentSelection != null ) m_currentSelection.dessineObj(getZoneDessin());
        MultiProc.attendreFinCalculs();
        return status;
    }



    
    
    private class DessineCalque implements CalculElementaire 
    {
    	Obj_Calque m_obj;
    	public DessineCalque(Obj_Calque obj) {
    		this.m_obj = obj;
    	}
		@Override
		public boolean Run() {
    		boolean status = false;
    		try {
                // Every layer draws over the zone set by dessineObj. An exception marks only this
                // layer as failed.
                status = m_obj.dessineObj(getZoneDessin());
            } catch (Exception e) {
    			status = false;
        		mLog.trace(Log.ERROR, e, "DessineCalque", Lang.getMsg("Erreur lors du tracé du calque")
                                                 +' '+m_obj.getLibelleInfo());
            }
    		return status;
    	}
	
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "Dessin du calque "+m_obj.getLibelleInfo();
		}
		
    }
    
    private class ProjeteCalque implements CalculElementaire
    {
    	Obj_Calque m_obj;
    	Matrice m_mat;
    	public ProjeteCalque(Obj_Calque obj, Matrice mat) {
    		m_obj = obj;
    		m_mat = mat;
    	}
    	
		@Override
		public boolean Run() {
			boolean status = false;
			try {
				// An exception in one layer's projection is logged, and the other tasks keep
				// running.
				status = m_obj.projetePoint(m_mat);
			} catch (Exception e) {
				status = false;
                mLog.trace(Log.ERROR, e, "ProjeteCalque", Lang.getMsg("Erreur lors de la projection du calque")
                                                     +' '+m_obj.getLibelleInfo());
               }
			return status;
		}
		
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "Dessin du calque "+ m_obj.getLibelleInfo();
		}
		
    }
    
    /**
     * Chargement d'un fichier de calque
     */
    private class ChargeCalque implements CalculElementaire 
    {
    	String m_fich;
   	    String m_ligne;
   	    String m_dossierRacine;
   	 
    	public ChargeCalque(String fich, String ligne, String dossierRacine) {
    		m_fich = fich;
    		m_ligne = ligne;
    		m_dossierRacine= dossierRacine;
         }
    	
		@Override
		public boolean Run() {
			 boolean status = false;
			 try {
				 // The layer object is obtained from LstObjCalque for the file name. Its styles
				 // must be set before litObjet reads the points.
				 Obj_Calque obj =  LstObjCalque.getObjet(m_fich);
	             obj.setStyles(m_lstStyles);
	             // nettoie la chaine avant le traitement
	             status = obj.litObjet(Tools.convertPathStd(m_ligne), m_dossierRacine);
	             if (status) {
	            	 // The layer is added only if the read succeeded. The corruption flag below is
	            	 // checked even after a failed read.
	            	 synchronized (CarteBase.this) {
	            		 m_lstObjets.add(obj);
	            	 }
	                 mLog.trace(Log.DEBUG, "analyseLigne","Lecture du fichier "+m_fich+" OK ");
	             } else {
	                 mLog.trace(Log.ERROR, "analyseLigne", Lang.getMsg("Erreur de lecture du fichier %% sur la carte %%"),
	                                 new Object[]{m_fich, m_nomFichier});
	             }
	             if ( obj.isCorrupted() ) {
	                	  m_isCorrupted=true; 
	               }
			 } catch (Exception e) {
				 status = false;
	             mLog.trace(Log.ERROR, e, "ProjeteCalque", Tools.formatChaineParam(Lang.getMsg("Erreur de lecture du fichier %% sur la carte %%"),
	                                                   new Object[]{m_fich, m_nomFichier}));  
	       }
			return status;
		}
		
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "Chargement du calque "+ m_fich;
		}
	    	
    }
    
    // ----------------------------------------------ajouteDessinCarte
    /** dessine dans g toute la carte à échelle 1
     * @param g objet graphique où se fait le tracé
     * @param zone zone à dessiner 
     * @return statut, false sans fond de carte à dessiner */
    @Override
    public boolean ajouteDessinCarte(Graphics g, Rectangle zone)
    {
        if ( m_fondCarte == null ) return false;
       // on n'affiche pas le fond de la carte si l'option len fait décoché
        m_fondCarte.ajouteDessinCarte(g, zone, m_afficheFond); 
       
        // A null zone means the whole background rectangle.
        if ( zone == null ) zone = m_fondCarte.getRectangle();
        
        // carroyage d'abord
        boolean status = m_carroyage == null || m_carroyage.ajouteDessinCarte(g, zone);
        int deb = 0;
        int inc = 1;
        int fin = m_lstObjets.size();
        // By default layers are drawn in list order. The property reverses it, so with 3 layers i
        // runs 2, 1, 0. The layer drawn last covers the others.
        if ( Proprietes.getProps().getPropertieBool(Proprietes.PR_CALQUESINVERSE) ){
           inc = -1;
           deb = fin-1;
           fin = -1;
        }

        for ( int i= deb; i != fin; i+=inc )
        {
            try {
                // An exception in one layer is logged, and the remaining layers are still drawn.
                status = m_lstObjets.get(i).ajouteDessinCarte(g, zone) && status;
                FenBarreProgression.incrementeMiniStatic();
            } catch (Exception e) {
              status = false;
              mLog.trace(Log.ERROR, e, "ajouteDessinCarte", Lang.getMsg("Erreur lors du tracé du calque")
                                                   +' '+m_lstObjets.get(i).getLibelleInfo());
            }
        }
        
        // image de selection s'il y a une selection
        if ( m_currentSelection != null ) m_currentSelection.ajouteDessinCarte(g,zone); 
        
        // dessine les points de la sélection miniature
        m_selector.ajouteDessinCarte(g, zone);        
        
        return status;
    }

    

 }
