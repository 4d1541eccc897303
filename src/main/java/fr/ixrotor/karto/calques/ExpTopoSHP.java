package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.dessin.segmentation.PolygoneKarto;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.tools.FiltreKartoFile;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.TriangulationTopo;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.triangulation.TriangulationPoint;

/**
 * Permet d'exporter au format SHP de QGis, une topo de Klampt.<br>
 * Procédure :<br>
 * &nbsp;utilisé la classe constructeur après la lecture et la supperposition de la topo<br>
 * &nbsp;exécuté la méthode exportObjet
 * 
 */
public class ExpTopoSHP {
  /** type de forme MULTIPATCH (en majuscule les constante des structure de fichier .shp) */
  private static final int    MULTIPATCH    = 31;
  /** premier type de partie : partie extérieure d'un polygone (dans un MULTIPATCH)*/ 
  private static final int    OUTERRING     = 2;
  /** second type de partie : partie intérieur d'un polygone (dans un MULTIPATCH)*/ 
  private static final int    INNERRING     = 3;
  /** fichier SHP avec les données sous forme triangulé avec juste les côtés */
  private static final int    TRIANGLESTRIP = 0;
  /** outil de log */
  private Log                 mLog;
  /** vrai si il faut générer le fichier .shp dans le format TRIANGLESTRIP */
  private boolean             m_toTriangle  = false;
  /** calque contenant les données à exporter */
  private CalquePlan          m_calque;
  /** données de la triangulation*/
  private TriangulationTopo   m_triangulation;

  /**
   * constructeur de la classe à partir des données d'un calque
   * @param calque calque (qui doit correspondre à une topo)
   */
  public ExpTopoSHP(final Obj_Calque calque) {
    mLog = new Log("ExpTopoSHP");
    if (CalquePlan.class.isAssignableFrom(calque.getClass())) {
      // If the layer is not a CalquePlan, m_calque stays null and exportObjet refuses to export.
      m_calque = (CalquePlan) calque;
    }
    else {
      mLog.trace(Log.ERROR, "constructor", Lang.getMsg("Mauvais format de calque. Attendu CalquePlan, reçu en param : %% de type %%"),
          new Object[] { calque.getClass().toString(), calque.getObjectType() });
    }
  }

  /**
   * exporte la topo sous le nom de fichier donné aprés la détection du contour de la topo et une triangulation des données<br>
   * WARNING : cette méthode ne doit pas être utilisée si le fichier n'existe pas<br>
   * en effet dans ce casle contour ne sera pasdérectéé et il doit exister pour calculer la position en coordonnées cartésiennes des contours
   * @param fichier nom du fichier
   * @return vrai si la conversion s'est bien passée
   */
  public boolean exportObjet(String fichier) {
    if (m_calque == null) {
      mLog.trace(Log.ERROR, "exportObjet", Lang.getMsg("Mauvais format de calque. Export QGIS impossible"));
      return false;
    }
    if ((m_calque.getNomFichier() == null) && (fichier == null)) {
      mLog.trace(Log.ERROR, "exportObjet", Lang.getMsg("Aucun fichier chargé, impossible de faire une sauvegarde"));
      return false;
    }
    // A null name falls back to the layer's own file. Contour detection below needs that file to
    // exist.
    if (fichier == null)
      fichier = m_calque.getNomFichier();

    boolean status = false;
    TriangulationTopo triangulation = new TriangulationTopo();
    // Contours must be found before anything is written. On failure no output file is created.
    if (!triangulation.detecteContoursTopo(m_calque.getImagePlan(), fichier)) {
      mLog.trace(Log.ERROR, "exportObjet", Lang.getMsg("Echec de détection des contours de la topo. Export SHP impossible"));
      return false;
    }
    // Triangulation runs only when m_toTriangle is set. Otherwise the exported polygons are the
    // raw contours.
    if (m_toTriangle)
      triangulation.calculTriangulation();
    ArrayList<PolygoneKarto> lstPolygone = triangulation.getListePolygones();

    DataOutputStream buff = null;
    try {
      mLog.trace(Log.INFO, "exportObjet", Lang.getMsg("Ecriture du fichier") + " " + fichier);
      buff = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fichier)));
      // The shapefile header mixes byte orders: the file code, the five unused words and the
      // length are big-endian, and everything from the version on is little-endian.
      ecritIntegerBigIndian(buff, 9994); // ShapeFile Identifier
      for (int i = 0; i < 5; i++)
        // Unused
        ecritIntegerBigIndian(buff, 0);
      int len_fich = 100; // longueur du fichier
      int type = MULTIPATCH;
      int nbPts = 0;
      int nbParts = 0;
      for (int i = 0; i < lstPolygone.size(); i++) {
        // A polygon counts as one part plus one per hole, except a polygon marked as a hole, which
        // counts as one part. nbParts sizes tabParts, so it must agree
        // with the number of types added in the loop below.
        if (!lstPolygone.get(i).isCreux() && lstPolygone.get(i).getHoles() != null)
          nbParts += 1 + lstPolygone.get(i).getHoles().size();
        else
          nbParts++;
        nbPts += lstPolygone.get(i).isCreux() ? lstPolygone.get(i).pointCount() : lstPolygone.get(i).pointCountTotal();
      }
      // Byte count of the file as written: 100 header bytes, a 44-byte fixed block (record header,
      // shape type, box), 8 for the part and point counts, 4+4 bytes per part (first-point index
      // and part type), 16 per XY point, 16 for the Z bounds and 8 per Z.
      // For example, 2 parts and 14 points give 100+44+8+16+224+16+112 = 520.
      len_fich += 44 + 8 + 8 * nbParts + 16 * nbPts + 16 + 8 * nbPts;
      mLog.trace(Log.DEBUG2, "exportObjet", "longueure du fichier généré : " + len_fich);
      ecritIntegerBigIndian(buff, len_fich / 2); // longueur du fichier en mots de 16 bits
      ecritIntegerLittleIndian(buff, 1000);
      ecritIntegerLittleIndian(buff, type);
      mLog.trace(Log.DEBUG2, "exportObjet", "Bornes de la carte");
      // tab holds Xmin, Ymin, Xmax, Ymax in that order, as the box of the header and of the record.
      double tab[] = m_calque.getZoneCarto(); // les limites de la topo sur le terrain
      for (int i = 0; i < 4; i++)
        ecritDoubleLittleIndian(buff, tab[i]);
      // Zmin, Zmax, Mmin, Mmax : la topo est à plat et sans mesure
      for (int i = 0; i < 4; i++)
        ecritDoubleLittleIndian(buff, 0);
      // un seul enregistrement : numéro, longueur de son contenu en mots de 16 bits, type et boite
      ecritIntegerBigIndian(buff, 1);
      ecritIntegerBigIndian(buff, (len_fich - 108) / 2);
      ecritIntegerLittleIndian(buff, type);
      for (int i = 0; i < 4; i++)
        ecritDoubleLittleIndian(buff, tab[i]);
      mLog.trace(Log.DEBUG2, "exportObjet", "Nombre de parts puis nombre total de points");
      ecritIntegerLittleIndian(buff, nbParts);
      ecritIntegerLittleIndian(buff, nbPts);
      int tabParts[] = new int[nbParts];
      // liste des parties (index du premier point de la partie)
      int idPts = 0; // index du premier point
      int idParts = 0;
      if (m_toTriangle)
        type = TRIANGLESTRIP;
      mLog.trace(Log.DEBUG2, "exportObjet", "Index du premier point des parties");
      for (int i = 0; i < lstPolygone.size(); i++) {
        PolygoneKarto p = lstPolygone.get(i);
        // Each part records the running index of its first point within the single point array.
        // Holes follow their outer ring, so this order must match the order points are written in
        // the loop below.
        ecritIntegerLittleIndian(buff, idPts);
        idPts += p.pointCount();
        if (!p.isCreux()) {
          tabParts[idParts++] = OUTERRING;
          // on rajoute les creux à la suite
          ArrayList<Polygon> lst = p.getHoles();
          for (int j = 0; lst != null && j < lst.size(); j++) {
            tabParts[idParts++] = INNERRING;
            ecritIntegerLittleIndian(buff, idPts);
            idPts += lst.get(j).pointCount();
          }
        }
        else {
          // A polygon marked as a hole is written as a single inner ring, and any holes of its own
          // are not emitted here.
          tabParts[idParts++] = INNERRING;
        }
      }
      mLog.trace(Log.DEBUG2, "exportObjet", "Liste des types de parties");
      for (int i = 0; i < tabParts.length; i++)
        ecritIntegerLittleIndian(buff, tabParts[i]);
      mLog.trace(Log.DEBUG2, "exportObjet", "Liste des points");
      for (int i = 0; i < lstPolygone.size(); i++) {
        mLog.trace(Log.DEBUG2, "exportObjet", "Polygone " + i);
        PolygoneKarto p = lstPolygone.get(i);
        ecritPointsPolygone(buff, p);
        idPts += p.pointCount();
        if (!p.isCreux()) {
          mLog.trace(Log.DEBUG2, "exportObjet", "Polygone " + i + " est plein");
          // on rajoute les creux à la suite
          ArrayList<Polygon> lst = p.getHoles();
          for (int j = 0; lst != null && j < lst.size(); j++) {
            mLog.trace(Log.DEBUG2, "exportObjet", "Ecriture du creux Polygone " + j);
            ecritPointsPolygone(buff, lst.get(j));
          }
        }
      }
      mLog.trace(Log.DEBUG2, "exportObjet", "Bornes des Z");
      // The topo is written flat: the Z bounds and every Z are 0, one Z per point counted in
      // nbPts.
      ecritDoubleLittleIndian(buff, 0); // Zmin
      ecritDoubleLittleIndian(buff, 0); // Zmax
      mLog.trace(Log.DEBUG2, "exportObjet", "Liste des Z");
      for (int i = 0; i < nbPts; i++)
        ecritDoubleLittleIndian(buff, 0); // les Z
      buff.close();
      status = true;
      // The triangulation is kept only after a successful write. dessineContours reads it, so it
      // can be used only after exportObjet has returned true.
      m_triangulation = triangulation; // conservation des données de la triangulation
    }
    catch (FileNotFoundException fe) {
      mLog.trace(Log.ERROR, "exportObjet", Lang.getMsg("Fichier introuvable:") + " " + fichier);
      status = false;
    }
    catch (EOFException eof) {
      mLog.trace(Log.ERROR, "exportObjet", Lang.getMsg("Mauvais format de fichier QGIS. Incohérence dans le fichier"));
      mLog.trace(Log.DEBUG, "exportObjet", "Fin du fichier atteinte, problème dans la lecture de la structure du fichier .shp");
      status = false;
    }
    catch (Exception e) {
      mLog.trace(Log.ERROR, e, "exportObjet", Lang.getMsg("Erreur lors de l'écriture du fichier") + " " + fichier);
      status = false;
    }
    finally {
      if (buff != null) {
        try {
          buff.close();
        }
        catch (IOException ioe) {
          mLog.trace(Log.ERROR, ioe, "exportObjet", Lang.getMsg("Erreur lors de l'écriture du fichier") + " " + fichier);
        }
      }
    }
    if (status) {
      mLog.trace(Log.DEBUG, "exportObjet", "sauvegarde de la topographie " + m_calque.getNomFichier() + " dans le fichier " + fichier);
      return true;
    }
    return false;
  }

  /**
   * @return la liste des extensions de fichier pouvant être exporté par cette classe
   */
  public static String[] getTypesFichier() {
    return new String[] { "SHP" };
  }

  /**
   * @return les filtres déclarés par la classe il y en a au moins un
   */
  public static FileFilter getFiltresFichier() {
    return new FiltreKartoFile(Lang.getMsg("Fichiers QGIS"), getTypesFichier());
  }

  /**
   * écriture dans le buffer les coordonnées en cartésien des points définie dans le polygone de Klampt
   * @param buff buffer de sortie
   * @param p polygone
   * @throws IOException pb I/O
   */
  private void ecritPointsPolygone(DataOutputStream buff, Polygon p) throws IOException {
    mLog.trace(Log.DEBUG2, "ecritPointsPolygone", "ecriture de " + p.pointCount() + " points dans le polygone");
    for (int i = 0; i < p.pointCount(); i++) {
      TriangulationPoint pt = p.getPoints().get(i);
      // Points are in image pixels. They are truncated to int before conversion, so sub-pixel
      // positions are dropped, and each point is written as X then Y in terrain coordinates.
      Matrice mat = m_calque.positionPixel((int) pt.getX(), (int) pt.getY(), m_calque.m_MatriceImage);
      ecritDoubleLittleIndian(buff, mat.getX());
      ecritDoubleLittleIndian(buff, mat.getY());
    }
  }

  /**
   * fonction d'écriture d'une donnée entiere dans un flux de sortie sous forme big-indian
   * @param buff buffer de sortie
   * @param val valeur à écrire
   * @throws IOException pb I/O
   */
  private void ecritIntegerBigIndian(DataOutputStream buff, int val) throws IOException {
    byte[] tab = ByteBuffer.allocate(4).putInt(val).order(ByteOrder.BIG_ENDIAN).array();
    buff.write(tab);
    mLog.trace(Log.DEBUG2, "ecritIntegerBigIndian", "Ecriture de val = " + val + " soit :" + tab[0] + " " + tab[1] + " " + tab[2] + " " + tab[3]);
  }

  /**
   * fonction d'écriture d'une donnée entiere dans un flux de sortie sous forme little-indian à partir d'une donnée java en big-indian
   * @param buff buffer de sortie
   * @param val valeur à écrire 
   * @throws IOException probleme d'entrée/sortie
   */
  private void ecritIntegerLittleIndian(DataOutputStream buff, int val) throws IOException {
    // The bytes come out big-endian and are reversed one by one. For example, 1000 (00 00 03 E8)
    // is written as E8 03 00 00.
    byte tab[] = ByteBuffer.allocate(4).putInt(val).order(ByteOrder.BIG_ENDIAN).array();
    byte tmp = tab[0];
    tab[0] = tab[3];
    tab[3] = tmp;
    tmp = tab[1];
    tab[1] = tab[2];
    tab[2] = tmp;
    buff.write(tab);
  }

  /**
   * fonction d'écriture d'une donnée DOUBLE dans un buffer sous forme little-indian à partir d'une donnée java en big-indian
   * @param buff buffer de sortie
   * @param val valeur à écrire
   * @throws IOException probleme d'entrée/sortie
   */
  private void ecritDoubleLittleIndian(DataOutputStream buff, double val) throws IOException {
    byte tab[] = ByteBuffer.allocate(8).putDouble(val).order(ByteOrder.BIG_ENDIAN).array();
    byte tmp = tab[0];
    // Swaps byte i with byte 7-i for i = 0..3, which reverses all eight bytes into little-endian
    // order.
    for (int i = 0; i < 4; i++) {
      tmp = tab[i];
      tab[i] = tab[7 - i];
      tab[7 - i] = tmp;
    }
    buff.write(tab);
  }

  //----------------------------------------------------
  //Debug et test du module

  /**
   * dessine les contours de la topo dans un fichier image
   * @param nom nom du fichier image
   */
  private void dessineContours(String nom) {
    Timage img = m_calque.getImagePlan().clone();
    m_triangulation.dessinerLesContours(img);
    img.enregistreFichierImage(nom);
  }

  /**
   * test de la classe
   * @param mesStyles styles utilisés par les calques de test
   * @return true si test Ok
   */
  public static boolean test(LstStyles mesStyles) {
    boolean status = true;
    CalquePlan calque = new CalquePlan();
    calque.setStyles(new LstStylesSpe(mesStyles));
    status = calque.litObjet("test/topo4.clq", "test/");
    // Projecting with the identity matrix fills m_MatriceImage. Export converts pixels through the
    // layer's projection, so the check below stops the test before exporting if it is still null.
    status = calque.projetePoint(Mat_Proj.getMatProjIdentity()) && status; // pour que la matrice de projection soit remplie
    ExpTopoSHP test = new ExpTopoSHP(calque);
    test.mLog.trace(Log.DEBUG, "test()", "lecture et projection de la topo status=" + status);
    if (calque.m_MatriceImage == null) {
      test.mLog.trace(Log.ERROR, "test", Lang.getMsg("Anomalie : la matrice de projection est nulle !!"));
      return false;
    }
    status = test.exportObjet("test/result/topo4.shp") && status;
    test.mLog.trace(Log.DEBUG, "test()", "Export de la topo status=" + status);
    if (test.m_triangulation != null)
      test.dessineContours("test/result/topo4_contour.png"); // sauvegarde le contour de la topo

    calque = new CalquePlan();
    calque.setStyles(new LstStylesSpe(mesStyles));
    status = calque.litObjet("test/test_topo.clq", "test/") && status;
    status = calque.projetePoint(Mat_Proj.getMatProjIdentity()) && status; // pour que la matrice de projection soit remplie
    test = new ExpTopoSHP(calque);
    test.mLog.trace(Log.DEBUG, "test()", "lecture et projection de la topo status=" + status);
    if (calque.m_MatriceImage == null) {
      test.mLog.trace(Log.ERROR, "test", Lang.getMsg("Anomalie : la matrice de projection est nulle !!"));
      return false;
    }
    status = test.exportObjet("test/result/test_topo.shp") && status;
    test.mLog.trace(Log.DEBUG, "test()", "Export de la topo status=" + status);
    if (test.m_triangulation != null)
      test.dessineContours("test/result/test_topo_contour2.png");

    if (status)
      test.mLog.trace(Log.INFO, "test()", "Test du module ExpTopoSHP OK");
    else
      test.mLog.trace(Log.ERROR, "test()", "Test du module ExpTopoSHP En erreur");
    return status;
  }
}
