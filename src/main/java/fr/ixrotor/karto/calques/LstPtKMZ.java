package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.carte.Carroyage;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.FiltreKartoFile;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.filechooser.FileFilter;

/**
 * Cette classe permet de lire une liste de point à partir d'un fichier kmz.<br>
 * <br>
 * Cette classe extrait le fichier kml du fichier kmz, puis utilise LstPtKML pour lire la liste des points.<br>
 * <br>
 * Ce fichier fait partie du projet KARTO.<br>
 */
public class LstPtKMZ extends LstPtKML
{
  private Log mLog;

  /** Le fichier chargé s'est corrompu ? */
  protected boolean m_isCorrupted = false;

  /** Nom par défaut du fichier KML écrit dans le KMZ */
  private static String NOM_DEF_KML = "doc.kml";

  /** Le nom du fichier kml contenu dans le fichier kmz */
  private String m_nomFichier_docKML = NOM_DEF_KML;

  /** Le nom du fichier chargé */
  protected String m_nomFichKMZ;

  /**
   * Construction de la liste des objets ponctuels vide.
   */
  public LstPtKMZ()
  {
    mLog = new Log("LstPtKMZ");
  }

  /**
   * Lecture d'un fichier KMZ.<br>
   * <p>
   *
   * @param nomFich : nom du fichier KMZ
   * @param dossierRacine   nom du dossier principal de la carte (peut être null)
   * @return une indication si tout s'est bien passé
   */
  public boolean litObjet(String nomFich, String dossierRacine)
  {
    String nom = analyseParamInit(nomFich, dossierRacine);
    if (nom == null) return false;
    // The name is stored before the zip is opened, because the error messages and the extraction
    // folder in litFichierKML both use it.
    m_nomFichKMZ = nom;

    // ouverture du zip
    try (ZipFile zipFile = new ZipFile(m_nomFichKMZ))
    {

      // aucun fichier dans le KMZ
      if (zipFile.size() == 0)
      {
        mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Le fichier %% ne contient aucun document (aucun fichier GPS)"), new Object[]{m_nomFichKMZ});
        zipFile.close();
        return false;
      }

      // on le previent qu'il y a + d'un fichier dans le KMZ
      if (zipFile.size() > 1) mLog.trace(Log.WARNING, "litObjet", Lang.getMsg("Le fichier %% ne contient plus d'un document (il y a des donn\u00e9es en plus du fichier GPS)"), new Object[]{m_nomFichKMZ});

      ZipEntry monKML;
      // 1) on cherche si le fichier par défaut existe (donc <i>doc.kml</i>)
      monKML = zipFile.getEntry(m_nomFichier_docKML);
      boolean status;
      // on l'a tout de suite
      if (monKML != null)
      {
        mLog.trace(Log.DEBUG, "litObjet", "Le fichier KMZ contient bien le fichier " + m_nomFichier_docKML);
        status = litFichierKML(zipFile, monKML);
        zipFile.close();
        return status;
      }

      // 2) on cherche le 1er fichier KML trouvé
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      mLog.trace(Log.DEBUG, "litObjet", "Recherche dans le fichier KMZ d'un fichier kml");
      while (entries.hasMoreElements())
      {
        monKML = entries.nextElement();
        if (monKML.isDirectory() == false)
        {
          mLog.trace(Log.DEBUG, "litObjet", "Trouv\u00e9 dans le fichier KMZ du fichier " + monKML.getName());
          // on compare le suffixe du fichier au type de fichier lu par LstPtKML
          if (Tools.getSuffixDuFichier(monKML.getName()).toUpperCase().equals(super.getTypesFichier()[0]))
          {
            status = litFichierKML(zipFile, monKML);
            // The name is remembered only after a successful find, so a later litObjet on this
            // instance looks for this entry directly before scanning.
            m_nomFichier_docKML = monKML.getName();
            zipFile.close();
            return status;
          }
        }
      }

      mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Le fichier %% ne contient aucun document (aucun fichier GPS)"), new Object[]{m_nomFichKMZ});
      // finalisation du fichier en lecture
      zipFile.close();
      return false;
    }// try
    catch (IOException e)
    {
      mLog.trace(Log.ERROR, e, "litObjet", Tools.formatChaineParam(Lang.getMsg("Erreur lors de la lecture du fichier GPS %%"), new Object[]{m_nomFichKMZ}));
    }// try
    catch (Exception e)
    {
      mLog.trace(Log.ERROR, e, "litObjet", Tools.formatChaineParam(Lang.getMsg("Erreur lors de la lecture du fichier GPS %%"), new Object[]{m_nomFichKMZ}));
    }
    return false;
  }// litObjet

  /**
   * Ecriture des objet ponctuels dans un fichier KMZ.<br>
   *
   * @param fichCarte
   *          nom du fichier de la carte pour les liens relatifs
   * @param fichier
   *          nom long du fichier pour l'ecriture des points
   * @return une chaine du type valPrefix=nomFichier (null si échec)
   */
  public String ecritObjet(String fichCarte, String fichier)
  {
    if ((m_nomFichKMZ == null) && (fichier == null))
    {
      mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Aucun fichier charg\u00e9, impossible de faire une sauvegarde"));
      return null;
    }
    // au cas où
    if (fichier == null) fichier = m_nomFichKMZ;
    // ecriture du fichier kml (il sera effacé ensuite)
    boolean status = false;
    String fichKml = NOM_DEF_KML;
    // The parent first writes a doc.kml in the working directory. That same name becomes the zip
    // entry, so a later litObjet finds it on the first lookup.
    if (super.ecritObjet(".", fichKml) == null)
    {
      mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Erreur lors de l'enregistrement du fichier %% pour le calque %%"), new Object[]{NOM_DEF_KML, fichier});
      return null;
    }

    // 1) ouverture du fichier zip en écriture
    try (FileOutputStream fos = new FileOutputStream(fichier);
         ZipOutputStream zipOS = new ZipOutputStream(fos))
    {

      // write to the zip file:
      status = writeToZipFile(fichKml, zipOS);

      // close the Zip file
      zipOS.close();
      fos.close();

      // on efface le fichier KML temporaire
      File aFile = new File(fichKml);
      // Test de la présence du fichier
      if (aFile.exists()) mLog.trace(Log.DEBUG, "ecritObjet", "Nettoyage du fichier de travail " + aFile.getAbsolutePath());
      // The working KML is removed after the zip is closed. The result of delete is not checked.
      aFile.delete();
    } // try
    catch (IOException e)
    {
      mLog.trace(Log.ERROR, e, "ecritObjet", Lang.getMsg("Erreur lors de l'enregistrement du fichier") + ' ' + fichier);
    } // try
    catch (Exception e)
    {
      mLog.trace(Log.ERROR, e, "ecritObjet", Lang.getMsg("Erreur lors de l'enregistrement du fichier") + ' ' + fichier);
    }
    // status is true only when writeToZipFile completed. Any exception leaves it false, so null is
    // returned.
    if (status)
    {
      mLog.trace(Log.DEBUG, "ecritObjet", "sauvegarde de la liste des points sur " + fichier);
      m_nomFichKMZ = fichier;
      // The returned string is "prefix=name", with the name given relative to the map file.
      return m_valPrefix + "=" + Tools.getNomFichierEnreg(fichier, fichCarte);
    }
    return null;
  } // ecritFichier

  /**
   * Liste des types de fichier supportés par cet objet KMZ.
   */
  public String[] getTypesFichier()
  {
    return new String[]
      {"KMZ"};
  }

  /**
   * Retourne la liste des instances de filtre pour sélectionner les fichiers.<br>
   *
   * @return la liste des filtres de fichiers pour ce type d'objet.
   */
  public ArrayList<FileFilter> getFiltresFichier()
  {
    ArrayList<FileFilter> lst = new ArrayList<FileFilter>(5);
    String suffix = " KMZ";
    lst.add(new FiltreKartoFile(Lang.getMsg("Fichiers") + suffix, getTypesFichier()));

    return lst;
  }// getFiltreFichier

  /**
   * Code le nom de l'objet à partir du nom du fichier KMZ, sans suffixe.
   *
   * @return la chaine codée pour cet objet graphique.
   */
  public String getCode()
  {
    return Tools.getNomFichierSansSuffix(m_nomFichKMZ);
  }// getCode

  /**
   * Exporte l'objet dans le dossier dossierExport et indique, en valeur relative, à l'aide de la 'valPrefix' le nom du fichier relié.<br>
   *
   * @param dossierExport
   *          le dossier où doit être exporté l'objet graphique.
   * @param nomFich
   *          (destination finale)
   * @return une chaine du type valPrefix=nomFichier renseignant sur le nom du fichier exporté.
   */
  public String exportObjet(String dossierExport, String nomFich)
  {
    String nom = dossierExport + File.separatorChar + nomFich;
    // When nomFich is null, the loaded KMZ's bare file name is reused inside the export folder.
    if (nomFich == null) nom = dossierExport + File.separatorChar + Tools.getNomFichierSeul(m_nomFichKMZ);
    if (ecritObjet(dossierExport, nom) == null) return null;
    // The export link is always "./name", relative to the export folder.
    return m_valPrefix + "=." + File.separatorChar + Tools.getNomFichierSeul(nom);
  }// exportObjet

  /**
   * Retourne le nom et le nombre d'objet graphique de cet objet pour mieux le localiser sur la carte.
   *
   * @return chaine d'information comprenant le libellé et vers combien d'objet graphique il pointe.
   */
  public String getLibelleInfo()
  {
    String lib = "";
    // The point count is only given once the layer has an image rectangle.
    if (m_rectImage != null) lib = " (" + getNbPointSurCarte(m_rectImage) + " pts sur carte)";
    if (m_lstTrace.size() > 0) lib += " + " + m_lstTrace.size() + " traces";
    if (m_nomFichKMZ != null)
    {
      lib = Tools.getNomFichierSansSuffix(m_nomFichKMZ) + lib;
      return lib;
    }
    // Without a loaded file, the label starts with the literal text "null ".
    return "null " + lib;
  }

  /**
   * Demande le nom du fichier que doit avoir cet objet sur le disque.<br>
   * L'objet n'est réenregistré que s'il a été modifié.
   *
   * @param fichCarte
   *          chemin complet vers le dossier contenant le fichier carte (pour l'affichage des liens relatifs par rapport à la carte)
   * @param nomFich
   *          chemin complet vers le nom du fichier du calque s'il est connu (peut être null).
   * @return le nom de fichier qui doit apparaitre dans le ini.
   */
  public String sauveSiNouveau(String fichCarte, String nomFich)
  {
    mLog.trace(Log.DEBUG, "sauveSiNouveau", "renvoie nom du fichier : " + m_nomFichKMZ);
    // An unmodified layer is not rewritten; its existing file name is returned relative to the
    // map.
    if (isModified()) return ecritObjet(fichCarte, nomFich);
    return m_valPrefix + "=" + Tools.getNomFichierEnreg(m_nomFichKMZ, fichCarte);
  }// sauveSiNouveau

  //========================================================================
  //========================================================================
  // Méthodes privées
  //========================================================================
  //========================================================================

  /**
   * Ouvre le fichier KML depuis le fichier KMZ
   *
   * @param zipFile
   *          Le fichier zippé dans lequel récupérer le fichier
   * @param fichier
   *          entrée du fichier KML
   * @return une indication si tout s'est bien passé
   */
  private boolean litFichierKML(ZipFile zipFile, ZipEntry fichier)
  {
    // 1) on construit le nom du KML dans le dossier de la carte
    Path fichTmp = FileSystems.getDefault().getPath(Tools.getNomDuDossier(m_nomFichKMZ), fichier.getName());
    Path dossierBase = FileSystems.getDefault().getPath(Tools.getNomDuDossier(m_nomFichKMZ)).toAbsolutePath().normalize();
    // The entry is extracted only when its normalized absolute path stays inside the KMZ's folder.
    // An entry name such as "../x.kml" resolves outside that folder and is refused before anything
    // is written.
    if (!fichTmp.toAbsolutePath().normalize().startsWith(dossierBase))
    {
      mLog.trace(Log.ERROR, "litFichierKML", Tools.formatChaineParam(Lang.getMsg("Erreur lors de la lecture du contenu du GPS %% (fichier %%)"), new Object[]{m_nomFichKMZ, fichier.getName()}));
      return false;
    }
    try
    {
      InputStream in = zipFile.getInputStream(fichier);
      // 2) on extrait le fichier dans le dossier de la carte
      mLog.trace(Log.DEBUG, "litFichierKML", "Lecture du fichier KMZ, extraction du fichier " + fichTmp.toString());
      // Files.copy is called without REPLACE_EXISTING, so it throws FileAlreadyExistsException if
      // a file with the entry's name already sits next to the KMZ. That exception is an
      // IOException, so the read returns false and the existing file is left untouched.
      Files.copy(in, fichTmp);
    }
    catch (IOException e)
    {
      mLog.trace(Log.ERROR, e, "litFichierKML", Tools.formatChaineParam(Lang.getMsg("Erreur lors de la lecture du contenu du GPS %% (fichier %%)"), new Object[]{m_nomFichKMZ, fichier.getName()}));
      return false;
    }
    // on le charge dans la liste des traces
    boolean status = super.litObjet(fichTmp.toString(), Tools.getNomDuDossier(m_nomFichKMZ));
    // 3) On efface le fichier temporaire
    File fTemp = new File(fichTmp.toString());
    // Test de la présence du fichier
    if (fTemp.exists()) fTemp.delete();
    mLog.trace(Log.DEBUG, "litFichierKML", "Clean du fichier " + fichTmp.toString());
    return status;
  } // litKML

  /**
   * Enregistre le fichier dans le ZIP.
   *
   * @param fich
   *          nom du fichier à être enregistré
   * @param zipStream
   *          le zip de destination
   * @return true une fois le fichier ajouté.
   * @throws FileNotFoundException
   *           si pb
   * @throws IOException
   *           si pb
   */
  private boolean writeToZipFile(String fich, ZipOutputStream zipStream) throws FileNotFoundException, IOException
  {
    mLog.trace(Log.DEBUG, "writeToZipFile", "Ajout du fichier " + System.getProperties().getProperty("user.dir") + fich + " dans le fichier zip");
    // The file is looked up relative to the current working directory, where the parent wrote it.
    // The canonical-path retry below only adds log detail, and opening it still fails if the file
    // is missing.
    File fichaZipper = new File(".", fich);
    if (fichaZipper.exists() == false)
    {
      mLog.trace(Log.DEBUG, "writeToZipFile", "Le fichier " + fichaZipper.getName() + " est introuvable dans le dossier " + fichaZipper.getAbsolutePath() + " isabsolute=" + fichaZipper.isAbsolute());
      fichaZipper = fichaZipper.getCanonicalFile();
      mLog.trace(Log.DEBUG, "writeToZipFile", "fichier canonique " + fichaZipper.getName() + " existe ? :" + fichaZipper.exists() + " dans le dossier " + fichaZipper.getAbsolutePath() + " isabsolute="
                                              + fichaZipper.isAbsolute());
    }

    try (FileInputStream fis = new FileInputStream(fichaZipper))
    {
    // The entry name is the bare file name, with no folder part.
    ZipEntry zipEntry = new ZipEntry(fich);
    zipStream.putNextEntry(zipEntry);

    byte[] bytes = new byte[1024];
    int length;
    // read returns -1 only at end of stream. A 0-byte read writes nothing and the loop continues.
    while ((length = fis.read(bytes)) >= 0)
    {
      zipStream.write(bytes, 0, length);
    }

    // The entry must be closed before the caller closes the zip stream, so that its sizes and CRC
    // are recorded.
    zipStream.closeEntry();
    fis.close();
    }
    return true;
  } // writeToZipFile

  /**
   * Méthode de test de cette classe.
   *
   * @param mesStyles
   *          les styles de référence
   * @return si tout s'est bien passé
   */
  public static boolean test(LstStyles mesStyles)
  {
    LstPtKMZ ptsKMZ = new LstPtKMZ();
    ptsKMZ.setStyles(new LstStylesSpe(mesStyles));
    Timage img = new Timage();
    boolean status = true;
    status = img.ouvreFichierImage("demo/Frippi.jpg", ""); //$NON-NLS-1$ //$NON-NLS-2$
    // creation du carroyage
    Carroyage carroy = new Carroyage(ptsKMZ.getStyles());
    String lst[] =
      {
       " \t7.660929495468736\t44.16646440513432\t0.0\t291.0\t765.0\t\tCARROYAGE", //$NON-NLS-1$
       " \t7.677689781412482\t44.17232561856508\t0.0\t1037.0\t353.0\t\tCARROYAGE", //$NON-NLS-1$
       " \t7.663070233538747\t44.167743902653456\t0.0\t396.0\t687.0\t\tCARROYAGE", //$NON-NLS-1$
       " \t7.661058912053704\t44.15865800343454\t0.0\t456.0\t1285.0\t\tCARROYAGE", //$NON-NLS-1$
       " \t7.659194860607386\t44.161576330661774\t0.0\t230.0\t1094.0\t\tCARROYAGE",}; //$NON-NLS-1$ // le carroyage avec les coordonnées GPS

    // Five calibration lines are parsed. Any earlier failure is kept by AND-ing it with status.
    status = carroy.litObjet(lst) && status;
    Mat_Proj matProj = new Mat_Proj();
    matProj = carroy.calculMatProj(matProj);
    // Without a projection matrix the points cannot be placed on the image, so the test stops.
    if (matProj == null)
    {
      ptsKMZ.mLog.trace(Log.ERROR, "test", Lang.getMsg("Echec de calibration de l'image"));
      return false;
    }

    ptsKMZ.litObjet("test/Margua_kmz.kmz", null); //$NON-NLS-1$
    ptsKMZ.projetePoint(matProj);
    // Projection runs as background calculations, which must finish before drawing.
    MultiProc.attendreFinCalculs();
    status = ptsKMZ.dessineObj(null) && status;
    // laisser le temps de dessiner
    MultiProc.attendreFinCalculs();
    status = ptsKMZ.ajouteDessinCarte(img.getGraphics(), null) && status;
    status = img.enregistreFichierImage("test/result/MargaResultKMZ.png") && status; //$NON-NLS-1$

    if (status)
      ptsKMZ.mLog.trace(Log.INFO, "test()", "Test du module LstPtKMZ OK");
    else
      ptsKMZ.mLog.trace(Log.ERROR, "test()", "Test du module LstPtKMZ En erreur");
    return status;
  }// test

}// LstPtKMZ
