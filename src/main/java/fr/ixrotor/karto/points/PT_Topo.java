package fr.ixrotor.karto.points;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

public class PT_Topo {

  private static Log mLog = new Log("PT_Topo"); //!< Affichage pour debug.

  private PT_Image   m_ptImage;   //!< Coordonnees du point de terrain dans le canevas de la carte.
  private PT_Terrain m_ptTerrain; //!< Coordonnees terrain du point.
  private String     m_code;      //!< Code du point.
  private String     m_libelle;   //!< Libelle du point.
  private String     m_style     //!< Nom du style du point, null si aucun style personnalise n'est defini.
                   = null;
  private String     m_annexe    //!< Donnees annexe du point.
                   = null;
  /**
   * 0 means no annex; initPoint relies on this to skip copying.
   */
  private int        m_typeAnnexe
                   = 0;

  /**
   * Constructeur. Initialise les points images et terrain.
   */
  public PT_Topo() {
    m_ptImage = new PT_Image();
    m_ptTerrain = new PT_Terrain();
  }

  /**
   * Retourne le code du point.
   * @return Code
   */
  public String getCode() {
    return m_code;
  }

  /**
   * Modifie le code du point.
   * @param str Nouveau code
   */
  public void setCode(final String str) {
    m_code = str;
  }

  /** Retourne le libelle du point.
   * @return libelle
   */
  public String getLib() {
    // A null label reads as an empty string, unlike getCode, which can return null.
    if (m_libelle == null) {
      return "";
    }
    return m_libelle;
  }

  /**
   * Modifie le libelle du point.
   * @param str Nouveau libelle
   */
  public void setLib(final String str) {
    m_libelle = str;
  }

  /** Retourne la matrice de coordonnees terrain.
   * @return matrice
   */
  public Matrice getMatriceTerrain() {
    // This returns the live terrain object, not a copy: changes made through it move this point.
    return m_ptTerrain;
  }

  /** Retourne la matrice de coordonnees image.
   * @return matrice
   */
  public Matrice getMatriceImage() {
    return m_ptImage;
  }

  /** Retourne la coordonnee X image du point.
   * @return X image
   */
  public double getXImg() {
    return m_ptImage.getX();
  }

  /** Retourne la coordonnee Y image du point.
   * @return Y image
   */
  public double getYImg() {
    return m_ptImage.getY();
  }

  /** Modifie la coordonnee image du point.
   * @param x coordonnee X image
   * @param y coordonnee Y image
   */
  public void setXYImg(final double x, final double y) {
    m_ptImage.setX(x);
    m_ptImage.setY(y);
  }

  /** Retourne la coordonnee X terrain du point.
   * @return X terrain
   */
  public double getXTerrain() {
    return m_ptTerrain.getX();
  }
  /** Retourne la coordonnee Y terrain du point.
   * @return Y terrain
   */
  public double getYTerrain() {
    return m_ptTerrain.getY();
  }
  /** Retourne la coordonnee Z terrain du point.
   * @return Z terrain
   */
  public double getZTerrain() {
    return m_ptTerrain.getZ();
  }
  /** Modifie la coordonnee terrain du point.
   * @param x coordonnee X terrain
   * @param y coordonnee Y terrain
   */
  public void setXYTerrain(final double x, final double y) {
    m_ptTerrain.setX(x);
    m_ptTerrain.setY(y);
  }
  /** Modifie la coordonnee terrain du point.
   * @param zterr coordonnee Z terrain
   */
  public void setZTerrain(final double zterr) {
    m_ptTerrain.setZ(zterr);
  }

  /** Retourne l'annexe du point.
   * @return donnees annexes
   */
  public String getAnnexe() {
    return m_annexe;
  }

  /** Affectation des informations annexes.
   * @param str annexe
   */
  public void setInfoAnnexe(final String str) {
    m_annexe = str;
    // The annex type is derived from the text, but setTypeAnnexe can later change it on its own,
    // so the two are not kept in step.
    m_typeAnnexe = PT_Data.getTypeAnnexe(str);
  }

  /** Code du type de l'annexe .
   * @return type
   */
  public int getTypeAnnexe() {
    return m_typeAnnexe;
  }

  /** Code du type de l'annexe .
   * @param type Type d'annexe
   */
  public void setTypeAnnexe(final int type) {
    mLog.trace(Log.DEBUG, "setTypeAnnexe", "Type d'annexe fix\u00e9es \u00e0 " + type);
    m_typeAnnexe = type;
  }

  /** Definit le style d'affichage du point topo.
   * @return Style
   */
  public String getStyle() {
    return m_style;
  }

  /** Definit le style d'affichage du point topo.
   * @param str Style
   */
  public void setStyle(final String str) {
    m_style = str;
  }

  /** Definit le style d'affichage du point topo par defaut.
   */
  public void setDefaultStyle() {
    // "PTTOPO" is the default style name; null means no custom style.
    m_style = "PTTOPO";
  }

  /**
   * Genere les coordonnes du point topo dans l'image de la carte, en fonction des coordonnees
   * terrain, grace a la matrice de projection passee en parametre.
   * @param mat Matrice de projection
   * @return vrai si toutes les operations se sont correctement effectuees
   */
  public boolean projection(final Matrice mat) {
    // The product of the projection matrix and the terrain matrix replaces the image matrix; if
    // that assignment fails, the method stops with no message of its own.
    if (!m_ptImage.setMatrice(mat.multiplie(m_ptTerrain))) {
      return false;
    }
    // The check comes after the assignment, so on a wrong size the image point already holds the
    // bad result when false is returned. Only a 3-row by 1-column result counts as success.
    if (m_ptImage.getNbCol() != 1 || m_ptImage.getNbLigne() != 3) {
      mLog.trace(Log.ERROR, "projection",
          Lang.getMsg("Mauvaise dimension de l'objet point géographique généré après la multiplication matricielle (taille : %% x %% )"),
          new Object[] { m_ptImage.getNbLigne(), m_ptImage.getNbCol() });
      return false;
    }
    return true;
  }

  /**
   * Initialise le point topo a partir d'un objet PT_Data.
   * @param pt Objet a cloner
   * @return vrai si toutes les operations se sont correctement effectuees
   */
  public boolean initPoint(final PT_Data pt) {
    if (pt == null) {
      return false;
    }
    setCode(pt.getCode());
    setLib(pt.getLibelle());
    // Style and annex are copied only when the source defines them, so a reused point keeps its
    // own. A type of 0 means no annex.
    if (pt.getStyle() != null) {
      m_style = pt.getStyle();
    }
    if (pt.getTypeAnnexe() != 0) {
      m_annexe = pt.getAnnexe();
      m_typeAnnexe = pt.getTypeAnnexe();
    }
    // Only terrain coordinates are set here; the image coordinates stay as they were until
    // projection is called again.
    m_ptTerrain.setX(pt.getX());
    m_ptTerrain.setY(pt.getY());
    m_ptTerrain.setZ(pt.getZ());
    return true;
  }

  /**
   * Retourne le libelle d'affichage du point topo dans la liste.
   * @return libelle
   */
  public String getLibelleInfo() {
    // Code and label are padded to fixed widths of 12 and 25 and coordinates cut to 3 decimals, so
    // rows line up in the list.
    return Tools.alligneTxt(getCode(), 12) + "  " + Tools.alligneTxt(getLib(), 25) + "  "
        + Tools.tronc3Decim(getXTerrain()) + "  " + Tools.tronc3Decim(getYTerrain()) + "  "
        + Tools.tronc3Decim(getZTerrain());
  }

  /**
   * Creer un clone de l'objet point topo.
   */
  @Override
  public PT_Topo clone() {
    PT_Topo pt = new PT_Topo();
    // The constructor's coordinate objects are replaced with new ones and filled by value, so the
    // clone never shares coordinate matrices with this point.
    pt.m_ptImage = new PT_Image();
    pt.setXYImg(getXImg(), getYImg());
    pt.m_ptTerrain = new PT_Terrain();
    pt.setXYTerrain(getXTerrain(), getYTerrain());
    pt.setZTerrain(getZTerrain());
    pt.m_code = m_code;
    pt.m_libelle = m_libelle;
    pt.m_style = m_style;
    pt.m_annexe = m_annexe;
    pt.m_typeAnnexe = m_typeAnnexe;
    return pt;
  }

  /**
   * Tests la classe PT_Topo.
   */
  public static boolean test() {
    // Test la fonction qui projette le point sur l'image
    PT_Topo test = new PT_Topo();
    boolean status = true;
    test.m_ptTerrain.setX(5);
    test.m_ptTerrain.setY(10);
    test.m_ptTerrain.setZ(15);
    // Worked example: a 3x4 matrix with diagonal 1, 2, 3 applied to terrain (5, 10, 15) should
    // give image (5, 20, 45).
    Matrice mat = new Matrice(3, 4);
    mat.setValeur(0, 0, 1);
    mat.setValeur(1, 1, 2);
    mat.setValeur(2, 2, 3);
    if (!test.projection(mat)) {
      mLog.trace(Log.ERROR, "test()", "Erreur de projection du point topo");
      status = false;
    }
    else {
      if (test.m_ptImage.getX() != 5 || test.m_ptImage.getY() != 20) {
        mLog.trace(Log.ERROR, "test()",
            "Erreur dans les coordonnées images du point projeté");
        status = false;
      }
      else if (test.m_ptImage.getZ() != 45) {
        mLog.trace(Log.ERROR, "test()",
            "Erreur dans les coordonnées images du point projeté pour mat[3][0] : val=" + test.m_ptImage.getZ());
        status = false;
      }
    }

    // Test avec le point information
    PT_Data ptData = new PT_Data("24-2", 1026.575, 3221.040);
    ptData.setZ(2260);
    ptData.setLibelle("TROU DES CHOUCAS");
    if (!test.initPoint(ptData)) {
      status = false;
    }

    // Resultat du test
    if (status) {
      mLog.trace(Log.INFO, "test()", "Test du module PT_Topo OK");
    }
    else {
      mLog.trace(Log.ERROR, "test()", "Test du module PT_Topo En erreur");
    }
    return status;
  }
}
