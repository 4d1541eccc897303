package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.carte.Carroyage;
import fr.ixrotor.karto.dessin.Obj_Graph;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.points.PT_Data;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.tools.FiltreKartoFile;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * classe de gestion d'une liste de points topo
 * Fichier data Code X Y Z Libelle_pt StyleGraph
 * avec un séparateur tabulaire
 */
public class LstPtTAB extends Obj_LstPtGraph  {

  //-------------------------------------------------------------------
  //  Variables de la classe
  //-------------------------------------------------------------------
  private Log              mLog;
  protected String         m_charSepar  = "\t";
  protected boolean        m_isCorrupted = false;



  //-------------------------------------------------------------------
  //  Constructeur
  //-------------------------------------------------------------------
  /**
   * Creation
   */
  public LstPtTAB() {
    super();
    mLog = new Log("LstPtTAB");
  }


  /**
   * les paramètres sont analysés par analyseParamInit
   * un fichier unique est traité
   */
  @Override
  public boolean litObjet(String param, String dossierRacine) {
    String nom = analyseParamInit(param, dossierRacine);
    if (nom==null) return false;

    boolean status = true;

    m_nomFich = nom;
    BufferedReader buff = null;
    String ligne;
    int i=1;
    try {
      mLog.trace(Log.INFO, "litObjet", Lang.getMsg("Lecture du fichier")+" "+m_nomFich);
      buff = new BufferedReader(new FileReader(m_nomFich));
      // ouverture des points topo
      ligne=buff.readLine();
      if (ligne==null) {
        mLog.trace(Log.ERROR,"litObjet", Lang.getMsg("Fichier de point %% vide"),
                   new Object[] {m_nomFich});
        buff.close();
        return false;
      } else {
        // Without the header, the first line is parsed as a point unless it is empty or a comment.
        // This lets header-less files load, at the cost of a warning.
        if (!ligne.equals("#FICHPTS")) {
          mLog.trace(Log.WARNING,"litObjet", Lang.getMsg("La première ligne attendue dans le fichier %% est %%, mais trouvé: %%"),
                     new Object[] {m_nomFich, "#FICHPTS", ligne});
          // mais c'est peut-être un fichier sans entête
          if (ligne.length() > 0 && ligne.charAt(0)!='#') {
            PT_Data ptData = readPoint(ligne);
            if (ptData!=null) {
              Pt_Graph pt = m_symbolesPt.getPoint(ptData);
              if (pt!=null) {
                pt.setNomCalque(m_nomFich);
                if (pt.isBadData()) {
                  m_lstPtKO.add(pt);
                  m_lstDataErreur.add(ligne);
                } else {
                  m_lstPts.add(pt);
                }
              } else {
                mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
                mLog.trace(Log.DEBUG, "litObjet", "ligne "+i+" lue : \""+ligne+'"');
                m_lstDataErreur.add(ligne);
                // Only lines that cannot be parsed at all make the status false. Points flagged
                // bad are kept in m_lstPtKO and do not affect the status.
                status = false;
              }
            } else {
              mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
              mLog.trace(Log.DEBUG, "litObjet", "ligne "+i+" lue : \""+ligne+'"');
              m_lstDataErreur.add(ligne);
              status = false;
            }
          }
          i++;
        }
      }

      mLog.trace(Log.DEBUG, "litObjet", "boucle de lecture des points");
      while ((ligne= buff.readLine())!=null) {
        // les commentaires commence en ligne par #
        if (ligne.length() > 2 && ligne.charAt(0) != '#') {
          PT_Data ptData = readPoint(ligne);
          if (ptData!=null) {
            Pt_Graph pt = m_symbolesPt.getPoint(ptData);
            if (pt!=null) {
              pt.setNomCalque(m_nomFich);
              if (pt.isBadData()) {
                // le point ne peut pas etre affiche
                m_lstPtKO.add(pt);
                // on sauvegarde la ligne non lue pour la restituer a l'utilisateur
                m_lstDataErreur.add(ligne);
              } else {
                m_lstPts.add(pt);
              }
            } else {
              mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Mauvais format de donnée recu dans le fichier")
                         + " " + m_nomFich);
              mLog.trace(Log.DEBUG, "litObjet", "ligne " + i + " lue : \"" + ligne + '"');
              m_lstDataErreur.add(ligne);
              status = false;
            }
          } else {
            mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
            mLog.trace(Log.DEBUG, "litObjet", "ligne "+i+" lue : \""+ligne+'"');
            m_lstDataErreur.add(ligne);
            status = false;
          }

          // i counts parsed data lines, not file lines, so the number in the debug trace is not a
          // line position in the file.
          i++;
        }
      }
      mLog.trace(Log.DEBUG, "litObjet", "fin de la boucle de lecture des points ("+
                 m_lstPts.size()+" points ok)");
      buff.close();
      m_isModified=false;
    } catch (FileNotFoundException fe) {
      mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Fichier introuvable:")+' '+m_nomFich);
      status = false;
    } catch(Exception e) {
      mLog.trace(Log.ERROR, e, "litObjet", Lang.getMsg("Erreur lors de la lecture du fichier")+' '+m_nomFich);
      status = false;
    } finally {
      if (buff!=null) try { buff.close(); } catch (IOException ce) { }
    }
    mLog.trace(Log.DEBUG, "litObjet", "Lecture de " + i + " lignes avec : "+m_lstPts.size()
               + " points chargés. status="+status);
    // This is set before the status is forced back to true below, so a file with some good points
    // still reports isCorrupted() when any line was rejected or the read failed.
    m_isCorrupted= !status;
    // The method returns false only if the file is missing, empty, or unreadable, or if errors
    // occurred and no valid point was loaded. A header-only file returns true with zero points.
    if (m_lstPts.size()>0 && !status) {
      // il manque certains points de la cartes
      status = true;
      mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Des erreurs dans le fichier %%, tous les points ne sont pas visibles"),
               new Object[] {m_nomFich});
    }
    return status;
  }


  /**
   * @return vrai si le fichier a été lu mais comporte des erreurs bloquantes
   */
  @Override
  public boolean isCorrupted() {
    return m_isCorrupted;
  }


  /**
   * @param fichCarte le fichier carte
   * @param fichOld si null fichier par defaut m_nomFich sinon fichOld
   * @return null si échec sinon un texte pour param
   * PREFIX=<FICHIER>
   */
  @Override
  public String ecritObjet(String fichCarte, String fichOld) {
    if (m_nomFich==null && fichOld==null) {
      mLog.trace(Log.ERROR,"ecritObjet", Lang.getMsg("Aucun fichier chargé, impossible de faire une sauvegarde"));
      return null;
    }
    String fichier;
    if (fichOld==null) fichier = m_nomFich;
    else fichier = fichOld;

    boolean status=true;
    BufferedWriter buff = null;
    int nb=0; // nombre de point enregistré
    try {
      buff = new BufferedWriter(new FileWriter(fichier));
      // litObjet expects this exact first line; without it, reading logs a warning.
      buff.write("#FICHPTS\n");
      buff.write("#VERSION=2.6.0\n");
      // Only m_lstPts is written. Points held in m_lstPtKO and the raw lines in m_lstDataErreur
      // are not saved, so saving over the source file loses them.
      for (int i=0;i<m_lstPts.size();i++) {
        String val = saveTxt(m_lstPts.get(i));
        if (val==null) {
          status = false;
          mLog.trace(Log.WARNING,"ecritObjet", Lang.getMsg("Problème lors de la sauvegarde d'un point topo"));
        } else {
          buff.write(val+"\n");
          nb++;
        }
      }
      buff.close();
      // The current file name follows the written file even when some points failed to save, as
      // long as no IOException occurred.
      m_nomFich = fichier;
    } catch (IOException e) {
      mLog.trace(Log.ERROR, e, "ecritObjet", Lang.getMsg("Erreur lors de la sauvegarde de la liste des points sur")+
                 ' '+fichier);
      status = false;
    } finally {
      if (buff!=null) try { buff.close(); } catch (IOException ce) { }
    }
    if (status) {
      mLog.trace(Log.DEBUG, "ecritObjet", "sauvegarde de la liste des points sur "+fichier
                 +" pour "+nb+" points");
      return m_valPrefix+"="+Tools.getNomFichierEnreg(fichier, fichCarte);
    } else {
      mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Erreur lors de la sauvegarde de la liste des points sur")+' '+fichier+' '+Lang.getMsg("pour au moins un point"));
      return null;
    }
  }

  /**
   * Permet d'exporter le fichier de données géographiques
   * @param dossierExport le nom du dossier d'export
   * @param nomFich le nom du fichier dans le dossier d'export, si null le nom du fichier courant
   * @return null si échec sinon un texte pour param
   * PREFIXLSTPT=<FICHIER>
   */
  @Override
  public String exportObjet(String dossierExport, String nomFich) {
    // pour l'ecriture on repart du dossier export comme dossier racine,
    // donc le dossier courant est remplacé par le dossierExport

     String nom = dossierExport + File.separatorChar + nomFich;
     // With no name given, the current file name without its folder is reused inside the export
     // folder.
     if (nomFich == null) nom =  dossierExport + File.separatorChar+ Tools.getNomFichierSeul(m_nomFich);


     // ecritObjet also repoints m_nomFich to the exported file. Its returned text is used only to
     // detect failure; the result is rebuilt relative to the export folder.
     if (ecritObjet(dossierExport, nom)==null) return null;
     return m_valPrefix+"=."+File.separatorChar+ Tools.getNomFichierSeul(nom);
  }


  /**
   * @return les types de fichiers que l'on sait gérer
   */
   @Override
  public String[] getTypesFichier() {
    String suffix = Proprietes.getProps().getPropertie(Proprietes.PR_SUFFIXPTS);
    if (suffix==null || suffix.length()==0 ) {
      mLog.trace(Log.WARNING,"getTypesFichier",
                 Lang.getMsg("Mauvais type de suffix configuré pour les fichiers de points karto")
                 +": \""+suffix+'"');
      // A missing or empty suffix property falls back to TAB. The result is always upper case.
      suffix = "TAB";
    }
    return new String[] { suffix.toUpperCase() };
  }


  /**
   * @return un code défini en fonction du nom du fichier
   */
   @Override
  public String getCode() {
    // The code is the current file name without its suffix, so it changes after a save under
    // another name.
    return Tools.getNomFichierSansSuffix(m_nomFich);
  }


  /**
   * @return la liste des filtres utilisés dans les fileChooser
   */
  @Override
  public ArrayList<FileFilter> getFiltresFichier() {
    ArrayList<FileFilter> lst = new ArrayList<FileFilter>(5);
    String suffix = " "+this.getTypesFichier()[0];
    lst.add( new FiltreKartoFile(Lang.getMsg("Fichiers")+suffix, this.getTypesFichier()));
    return lst;
  }


  //-------------------------------------------------------------------
  //  Méthodes protégées
  //-------------------------------------------------------------------


  /**
   * permet de lire un point depuis une ligne de données
   * @param l la ligne contenant les données
   * @return un nouveau point chargé avec les données associees, null si la ligne est inexploitable
   */
  protected PT_Data readPoint(String l) {
    // The separator is used as a regular expression, so a separator holding regex metacharacters
    // would not split literally. Trailing empty fields are dropped, so a line ending in separators
    // yields fewer fields. With fewer than four fields, lst[1..3] throws; the catch then returns
    // null.
    String[] lst = l.split(m_charSepar); // separateur par data
    PT_Data pt=null;
    boolean isOK=true;
    try {
      Double x,y,z;
      x=Tools.readDoubleValue(lst[1]);
      y=Tools.readDoubleValue(lst[2]);
      z=Tools.readDoubleValue(lst[3]);
      // A missing x or y does not reject the line. It is replaced by 0 and the point is flagged
      // bad, so it goes to the rejected list instead of being displayed.
      if (x==null || y==null) {
        mLog.trace(Log.WARNING,"readPoint",
                   Lang.getMsg("Erreur sur la ligne de donnée lue pour le point topo")
                   +": "+'"'+l+'"'+": "
                   +Lang.getMsg("les coordonées ne sont pas des valeurs numériques."));
        mLog.trace(Log.DEBUG,"readPoint",
                   "nb param="+lst.length+" x="+lst[1]+" y="+lst[2]+" z="+lst[3]
                   +" vx="+x+" vy="+y+" vz="+z);
        isOK = false;
        if (x==null) x = new Double(0);
        if (y==null) y = new Double(0);
      }
      pt = new PT_Data(lst[0],x,y);
      // A missing z falls back to 0 and only logs a warning; unlike x and y, it does not mark the
      // point as bad.
      if (z==null) {
        // la coord z n'a pas été donnée, on prend une valeur par défaut
        mLog.trace(Log.WARNING,"readPoint", Lang.getMsg("Coordonnée Z manquante pour le point %%. Ligne lue=%%"),
                   new Object[] {pt.getCode(), l});
        z = new Double(0);
      }
      pt.setZ(z);
      // With exactly four fields the point still loads, but with an empty label and the bad flag.
      if (lst.length<5) {
        // format erroné, il manque des valeurs
        mLog.trace(Log.WARNING,"readPoint",
                   Lang.getMsg("Erreur sur la ligne de donnée lue pour le point topo")
                   +": "+'"'+l+"\" "+Lang.getMsg("il manque des valeurs"));
        pt.setLibelle("");
        isOK = false;
      } else {
        pt.setLibelle(lst[4]);
      }
      // Field six is the style name and field seven is the annex value, stored under index 1. An
      // empty field six, as written by saveTxt when there is no style, arrives here as an empty
      // string.
      if (lst.length>=6) pt.setStyle(lst[5]);
      if (lst.length>=7) pt.setAnnexe(lst[6],1);
      if (!isOK) pt.setBadData();
      return pt;
    } catch (Exception e) {
      // parametres erronnes
      mLog.trace(Log.ERROR,"readPoint",
                   Lang.getMsg("Erreur sur la ligne de donnée lue pour le point topo")
                   +": "+'"'+l+'"'+": "
                   +Lang.getMsg("il manque des champs de saisie (nb data")+'='+lst.length+Lang.getMsg("). attendu 5."));
      return null;
    }
  }





  /**
   * permet de sauvegarder un point topo dans un fichier texte
   * on ne sauvegarde pas le numero d'annexe associe uniquement la valeur donnee
   * Format: CODE X Y Z LIBELLE <STYLE> <ANNEXE>
   * @return le contenu de la ligne
   */
  private String saveTxt(Pt_Graph pt) {
    // If the label is empty and no style or annex follows, the line ends with a separator. On
    // rereading, split drops that empty field, so the point comes back with four fields and
    // flagged bad.
    String val = pt.getCode() + m_charSepar
    + pt.getXTerrain() + m_charSepar
    + pt.getYTerrain() + m_charSepar
    + pt.getZTerrain() + m_charSepar
    + pt.getLib();

    if (pt.getStylePointName()!=null) {
      val += m_charSepar + pt.getStylePointName();
      if (pt.getInfoAnnexe()!=null) {
        // le texte a déjà été formate avec la grille s'il y a lieu
        // il n'y a donc plus besoin de test
        val += m_charSepar + pt.getInfoAnnexe();
      }
    } else if (pt.getInfoAnnexe()!=null) {
      // Two separators keep the annex in field seven when there is no style, so readPoint does not
      // take it for a style.
      val += m_charSepar + m_charSepar + pt.getInfoAnnexe();
    }
    return val;
  }






  //-------------------------------------------------------------------
  //  Méthodes statiques
  //-------------------------------------------------------------------


  /**
   * fonction de test du module
   */
  public static boolean test(LstStyles mesStyles) {
    LstPtTAB test = new LstPtTAB();
    test.setStyles(new LstStylesSpe(mesStyles));
    Timage img = new Timage();
    boolean status = true;
    status = img.ouvreFichierImage("test/Refuge.jpg","");
    Carroyage carroy = new Carroyage(test.getStyles());
    String[] lst = { " \t1026.0\t3221.0\t0.0\t819.0\t200.0\t \tCARROYAGE",
                     " \t1026.0\t3220.0\t0.0\t820.0\t1022.0\t \tCARROYAGE",
                     " \t1025.0\t3220.0\t1.0\t1.0\t1023.0\t \tCARROYAGE",
                     " \t1025.0\t3221.0\t0.0\t3.0\t199.0\t \tCARROYAGE"
                     };
    status = carroy.litObjet(lst) && status;

    Mat_Proj matProj = new Mat_Proj();
    matProj = carroy.calculMatProj(matProj);
    if (matProj==null) {
      test.mLog.trace(Log.ERROR, "test", Lang.getMsg("Echec de calibration de l'image"));
      return false;
    }

    test.projetePoint(matProj);

    // test de lecture d'un point
    String data ="24-2\t1026.575\t3221.04\t2260.0\tTROU DES CHOUCAS\tPTTOPO";
    Pt_Graph pt = test.m_symbolesPt.getPoint(test.readPoint(data));
    // This passes only if saveTxt writes the code, coordinates, label and style in the same text
    // form as the input, e.g. 2260.0 for z and no annex field.
    if (!test.saveTxt(pt).equals(data)) {
      test.mLog.trace(Log.ERROR,"test()","Erreur dans la restitution de la ligne de data. Le saveTxt rend une valeur différente de celle attendue");
      test.mLog.trace(Log.ERROR,"test()", "saveTxt=\"" + test.saveTxt(pt)+'"');
      test.mLog.trace(Log.ERROR,"test()", "data=\"" + data+'"');
      status = false;
    }

    status = test.litObjet("#PTSTOPO=test/Margua.tab", "") && status;
    test.setColor("Bleu");

    LstPtTAB test2 = new LstPtTAB();
    test2.setStyles(new LstStylesSpe(mesStyles));
    status = test2.litObjet("#PTSTOPO=test/Schistes.tab", "") && status;
    test2.setColor("Rouge");

    test.projetePoint(matProj);
    status = test.dessineObj(null) && status;
    status = test.ajouteDessinCarte(img.getGraphics(),null) && status;

    test2.projetePoint(matProj);
    status = test2.dessineObj(null) && status;
    status = test2.ajouteDessinCarte(img.getGraphics(), null) && status;


    status = img.enregistreFichierImage("test/result/RefugeResultLstPt.png") && status;
    // nom et enregistrement
    test.setNewFileName("test/result/Margua_saved.tab");
    // With fichOld null, the name set just before is the file that gets written.
    status = test.ecritObjet(".", null)!=null && status;
    // test recherche de points sur zone
    Obj_Graph[] res =  test.getLstPointSurCarte(new Rectangle(0,0, img.getLargeur(), img.getHauteur()));
    if (res!=null) {
      test.mLog.trace(Log.DEBUG,"test()","Il y a "+res.length+" points sur la cartes pour le fichier Margua");
      for (int i=0;i< res.length;i++) {
        test.mLog.trace(Log.DEBUG,"test()","Point : "+res[i]);
      }
    } else {
      test.mLog.trace(Log.ERROR,"test()","Erreur lors de la recherche des points sur la cartes Margua");
      status = false;
    }

    if (status) {
      test.mLog.trace(Log.INFO,"test()","Test du module LstPtTAB OK");
    } else {
      test.mLog.trace(Log.ERROR,"test()","Test du module LstPtTAB En erreur");
    }

    return status;
  }

}
