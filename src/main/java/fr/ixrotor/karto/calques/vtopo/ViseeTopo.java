package fr.ixrotor.karto.calques.vtopo;

import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.awt.Point;

/**
 * decrit une visée topo : d'où ou et angle, longueur, pendage, etc.
 * 
 */
public class ViseeTopo {

  // constantes de mesure
  public static int ANGLE_DEGRE_DECIMAUX    = 1;
  public static int ANGLE_DEGRE_MINUTE      = 2;
  public static int ANGLE_GRADE             = 3;
  public static int ANGLE_PRCENT            = 4;
  public static int MESURE_DENIVELLE        = 5;
  public static int MESURE_PROF             = 6;
  /**
   * Added to an angle type to ask for the Vulcain conversion. getAngle subtracts it back, so base
   * types must stay below it.
   */
  public static int PENDAGE_VULCAIN         = 10;

  private Log mLog;

  private double m_rotationTopo;  // rotation générale à appliquer aux visées
  private double m_coeffCmCalib;   // coefficient de calibrage, utilisé pour la longueur topofil
  private double m_longueur;   // longueur métrique
  private double m_azimute;   // azimute magnétic en deg
  private double m_pendage;   // en deg
  private double m_largGaucheD;   // largeur gauche et droite, en cm, départ
  private double m_largDroiteD; // en cm
  private double m_largGaucheF;   // largeur gauche et droite, en cm, arrivee
  private double m_largDroiteF; // en cm
  private double m_haut; // plafond, en cm
  private double m_bas;   // sol, en cm
  private String m_commentaire;
  private double m_decliMag;
  private double m_ratioTopoCalib;

  private StationTopo m_ptSource;   // point topo de départ de la visée
  private String m_nomPtSource;   // nom du point topo de départ de la visée
  private StationTopo m_ptDest; // point topo de fin de la  visée
  private String m_nomPtDest; // nom du point topo de fin de la  visée
  private double m_offsetX; // offset en ratio par rapport à la source pour le calcul de la visée
  private double m_offsetY; // offset en ratio par rapport à la source pour le calcul de la visée

  private boolean m_viseeCalculee; // indique si la visée est totalement calculée
  private TColor m_color;
  private int m_largeurMini;
  /**
   * Shared by every instance. In topofil mode it keeps the end reading of the last parsed line, so
   * a "*" start reading on the next line continues from it, even across different surveys.
   */
  private static double m_lastIndexTopofil = 0.;

  /**
   * Creationd'une visée topo
   *
   * @param declin déclinaison magnétique à appliquer
   * @param cmCalib : coefficient de calibrage, utilisé pour la longueur topofil
   * @param couleur: couleur de la visée
   * @param ratio facteur linéaire à appliquer pour passer en m.
   */
  public ViseeTopo(double declin, double cmCalib, TColor couleur, double ratio) {
    mLog = new Log("ViseeTopo");

    // -1 marks a value not yet known: m_longueur until a line has been read, and the widths until
    // they are set by the line or by calculVisee.
    m_longueur = -1;
    m_largGaucheD = -1;
    m_largDroiteD = -1;
    m_largGaucheF = -1;
    m_largDroiteF = -1;
    m_decliMag = declin;
    m_coeffCmCalib = cmCalib;
    m_viseeCalculee = false;
    m_color = couleur;
    m_largeurMini = 0;
    m_ratioTopoCalib = ratio;
  }

  /**
   * décrit une visée topo : d'où ou et angle, longueur, pendage, largeur, hauteur, etc.
   *
   * @param ligne ligne contenant la vise "##from - to	tape1 tape2 tape3 tape4 tape5 tape6 tape7 tape8
   * tape9 tape10 #0           -          c28           3.57  279.00    -7.00   0.90	0.10   1.00   1.50
   * I commentaire"
   * @param stationPreced : point topo d'origine de la visée : principalement utilisé pour affecter le
   * "*"
   * @param viseeInverse : indique si la visée a été prise en inverse
   * @param largeurInverse : indique si les largeurs ont été pointées en inverse
   * @param largeurArrivee : indique si les largeurs ont été prise à l'arrivé ou au départ
   * @param typeAzimut : ANGLE_DEGRE_DECIMAUX, ANGLE_DEGRE_MINUTE (espèces de minutes et non pas des «
   * secondes »), ANGLE_GRADE, ANGLE_PRCENT,
   * @param typePendage : ANGLE_DEGRE_DECIMAUX, ANGLE_DEGRE_MINUTE (espèces de minutes et non pas des «
   * secondes »), ANGLE_GRADE, ANGLE_PRCENT, MESURE_DENIVELLE,
   * @param rationTopoFils : ratio à applique sur la mesure topofil
   * @param allStations : pointeur sur l'ensemble des stations topo
   * @return true si tout ok
   */
  public boolean litLigne(String ligne,
                          StationTopo stationPreced,
                          boolean viseeInverse,
                          boolean largeurInverse,
                          boolean largeurArrivee,
                          int typeAzimut,
                          int typePendage,
                          double rationTopoFils,
                          Obj_LstStationsTopo allStations) {
    String code = null;
    code = readFirstParam(ligne);
    if (code == null) {
      mLog.trace(Log.ERROR, "litLigne", Lang.getMsg("Erreur de syntaxe sur la ligne VTopo"));
      return false;
    }

    // "*" or the previous station's own code links the visée to stationPreced. Otherwise the name
    // is looked up among all stations when a list is given.
    if (code.equals("*") || (stationPreced != null && code.equals(stationPreced.getCode()))) {
      if (stationPreced == null) {
        mLog.trace(Log.ERROR, "litLigne", Lang.getMsg("Erreur de syntaxe sur la ligne VTopo"));
        return false;
      }
      m_ptSource = stationPreced;
      code = m_ptSource.getCode();
    }
    else {
      if (allStations != null) {
        m_ptSource = allStations.getStationTopo(code);
        if (m_ptSource != null)
          code = m_ptSource.getCode();
      }
    }
    // Registers this visée on its start station; the arrival side is registered the same way a few
    // lines below.
    if (m_ptSource != null)
      m_ptSource.ajoutViseeDepart(this);
    m_nomPtSource = code;
    ligne = cleanParam(ligne, code);

    code = readFirstParam(ligne);
    if (code == null) {
      mLog.trace(Log.ERROR, "litLigne", Lang.getMsg("Erreur de syntaxe sur la ligne VTopo"));
      return false;
    }
    m_nomPtDest = code;
    if (allStations != null) {
      m_ptDest = allStations.getStationTopo(m_nomPtDest);
    }
    if (m_ptDest != null)
      m_ptDest.ajoutViseeArrivee(this);
    ligne = cleanParam(ligne, code);

    // on lit le reste de la ligne
    double tab[] = new double[7];
    // Exactly seven numeric columns are read, and each must be followed by a space because
    // readFirstParam finds no token without one. Anything after them, such as flags or a comment,
    // stays in ligne.
    for (int i = 0; i < tab.length; i++) {
      String val = readFirstParam(ligne);
      if (val == null) {
        mLog.trace(Log.ERROR, "litLigne", Lang.getMsg("Erreur de syntaxe sur la ligne VTopo"));
        return false;
      }
      try {
        // "*" in the first column in topofil mode means the previous end reading, and "*" in any
        // other column means 0. A "*" length without topofil is logged, but parsing goes on with
        // the length left at 0.
        if (val.equals("*")) {
          if (rationTopoFils > 0. && i == 0) {
            tab[i] = m_lastIndexTopofil;
          }
          else {
            if (i > 0)
              tab[i] = 0.;
            else {
              mLog.trace(Log.ERROR,
                         "litLigne",
                         Lang.getMsg("Lecture de longueur, mais valeur * trouvée sur la visée %% à %%"),
                         new Object[] { m_nomPtSource,
                                       m_nomPtDest });
            }
          }
        }
        else
          tab[i] = Double.parseDouble(val);
      }
      catch (NumberFormatException e) {
        mLog.trace(Log.ERROR, "litLigne", Lang.getMsg("Erreur de syntaxe sur la ligne VTopo"));
        mLog.trace(Log.DEBUG,
                   "litLigne",
                   new StringBuilder("erreur sur le parametre ").append(i).append(" valeur=").append(val).toString());
        return false;
      }
      ligne = cleanParam(ligne, val);
    }

    // on les stock dans les champs utiles
    int ind = 0;
    m_longueur = tab[ind++];
    // In topofil mode the first two columns are the start and end counter readings, and the length
    // is their scaled difference. Readings 120 and 470, with rationTopoFils 1, m_coeffCmCalib 100
    // and m_ratioTopoCalib 1, give a length of 3.5.
    if (rationTopoFils > 0.) {
      m_lastIndexTopofil = tab[ind++];
      m_longueur = (m_lastIndexTopofil - m_longueur) * rationTopoFils / (m_coeffCmCalib * m_ratioTopoCalib);
    }

    m_azimute = getAngle(tab[ind++], typeAzimut);
    // The length must be stored before the pendage is converted, because MESURE_DENIVELLE divides
    // by m_longueur.
    m_pendage = getAngle(tab[ind++], typePendage);
    // An inverse shot turns the azimuth by 180 without wrapping, so it may exceed 360 (279 gives
    // 459). Sin and cos accept this.
    if (viseeInverse) {
      m_azimute += 180.;
      m_pendage = -m_pendage;
    }

    // Widths go to the arrival station or to the start station depending on largeurArrivee. The
    // other end keeps -1 until calculVisee fills it from its station.
    if (largeurArrivee) { // largeur simples à l'arrivée
      m_largGaucheF = tab[ind++];
      m_largDroiteF = tab[ind++];
      if (largeurInverse) {
        double tmp = m_largDroiteF;
        m_largDroiteF = m_largGaucheF;
        m_largGaucheF = tmp;
      }
      if (m_ptDest != null)
        m_ptDest.setLargeur(m_largGaucheF, m_largDroiteF);
    }
    else {
      // largeurs simples au départ
      m_largGaucheD = tab[ind++];
      m_largDroiteD = tab[ind++];
      if (largeurInverse) {
        double tmp = m_largDroiteD;
        m_largDroiteD = m_largGaucheD;
        m_largGaucheD = tmp;
      }
      if (m_ptSource != null)
        m_ptSource.setLargeur(m_largGaucheD, m_largDroiteD);
    }
    m_haut = tab[ind++];
    // Seven columns are always read. Topofil mode uses one extra column for the end reading, so
    // the floor column falls off and m_bas is then 0.
    if (ind < tab.length) {
      m_bas = tab[ind++];
    }
    else {
      m_bas = 0.;
    }
    // ce qui suit le signe ";" est un commentaire
    int i = ligne.indexOf(';');
    if (i > 0) {
      m_commentaire = ligne.substring(i);
    }
    return true;
  }

  /**
   * indique la rotation de la carte.
   *
   * @param angle : angle en degré
   */
  public void forceRotationTopo(double angle) {
    m_rotationTopo = angle;

    // on recalcule la visée si déjà calculé
    if (m_longueur > -1.) {
      m_largDroiteD = -1.;
      m_largGaucheD = -1.;
      m_largDroiteF = -1.;
      m_largGaucheF = -1.;
      calculVisee();
    }
  }

  /**
   * Calcul la visée par rapport aux autres et à la rotation.
   *
   * @return indique si c'est calculé
   */
  public boolean calculVisee() {
    // A missing source stops the computation; a missing destination is only logged.
    if (!isSourceOK()) {
      mLog.trace(Log.ERROR,
                 "calculVisee",
                 Lang.getMsg("Point topo source %% non définit pour la visée vers le point %%"),
                 new Object[] { m_nomPtSource,
                               m_nomPtDest });
      return false;
    }
    if (m_ptSource == null || m_ptDest == null) {
      mLog.trace(Log.WARNING, "calculVisee", Lang.getMsg("Des points topo non affectés pour cette visée de %% à %%"),
                 new Object[] { m_ptSource,
                               m_ptDest });
    }

    double lg = m_longueur;

    // Horizontal projection, then X along the sine and Y along the cosine of the corrected
    // bearing. Length 4.5, azimuth 180, pendage 0, declination and rotation 0, ratio 0.001 give
    // offsetX about 0 and offsetY -0.0045.
    lg *= Math.cos(degToRadiant(m_pendage));
    double a = m_azimute + m_decliMag - m_rotationTopo;
    m_offsetX = lg * Math.sin(degToRadiant(a)) * m_ratioTopoCalib;
    m_offsetY = lg * Math.cos(degToRadiant(a)) * m_ratioTopoCalib;
    m_viseeCalculee = true;

    // let's modify the width if not already done
    if (m_largDroiteD < 0 || m_largGaucheD < 0) {
      double tab[] = m_ptSource.getLargeur();
      m_largGaucheD = tab[0];
      m_largDroiteD = tab[1];
      m_largDroiteD *= m_ratioTopoCalib;
      m_largGaucheD *= m_ratioTopoCalib;
    }
    if (m_ptDest != null && (m_largDroiteF < 0 || m_largGaucheF < 0)) {
      double tab[] = m_ptDest.getLargeur();
      m_largGaucheF = tab[0];
      m_largDroiteF = tab[1];
      m_largDroiteF *= m_ratioTopoCalib;
      m_largGaucheF *= m_ratioTopoCalib;
    }
    return true;
  }

  /**
   * Dessine la visée sur une image.
   *
   * @param img : image sur laquelle tracer 
   * @param offsetX : offset de l'image, en pixel
   * @param offsetY : offset de l'image, en pixel
   * @return indique si tout c'est bien passé
   */
  public boolean dessineObj(Timage img, int offsetX, int offsetY) {
    // calcul de la positon des points de départ et d'arrivée
    Point pt1 = m_ptSource.getPositionCarte();
    Point pt2 = m_ptDest.getPositionCarte();
    if (pt1 == null || pt2 == null) {
      mLog.trace(Log.WARNING,
                 "dessineObj",
                 Lang.getMsg("Erreur sur la %% des points topo non positionnés"),
                 new Object[] { toString() });
      return false;
    }

    // gestion du dessin des visées nulles ou courtes
    if (pt1.x == pt2.x && pt1.y == pt2.y) {
      if (m_largeurMini <= 1)
        img.dessinePixel(pt1.x - offsetX, pt1.y - offsetY, m_color);
      else if (m_largeurMini > 1)
        img.dessineCercle(pt1.x - offsetX, pt1.y - offsetY, m_largeurMini, m_color, true);
      return true;
    }

    // on s'occupe de la largeur de la visée en fonction du ratio de dessin
    double lgVisee = distance(0., 0., m_offsetX, m_offsetY);
    double lgImage = distance(pt1.x, pt1.y, pt2.x, pt2.y);
    double larg1 = (m_largDroiteD + m_largGaucheD); // en mètre
    double larg2 = (m_largDroiteF + m_largGaucheF); // en mètre

    // ratio ou il faut multiplier pour avoir la largeur en pixel
    double ratio = lgImage / lgVisee;

    // le facteur 1.5 est sensé éviter de dessiner des machinchoses d'une autre échelle
    // il faut aussi que la largeur en pixel ne soit pas telle que cela endommage le dessin.
    int larg1pixel = (int) (larg1 * ratio);
    int larg2pixel = (int) (larg2 * ratio);
    // A drawn width is never narrower than m_largeurMini.
    larg1pixel = Math.max(larg1pixel, m_largeurMini);
    larg2pixel = Math.max(larg2pixel, m_largeurMini);

    // Shots not longer than 1.5 times the minimum width are skipped, but still reported as drawn.
    if (lgImage <= 1.5 * m_largeurMini) {
      mLog.trace(Log.DEBUG,
                 "dessineObj",
                 new StringBuilder("Visée courte de ").append(m_ptSource.getCode()).append(" à ").append(m_ptDest.getCode()).append(" lg=").append(lgImage).append(" posit = ").append(pt1.x).append(",").append(pt1.y).toString());
      return true;
    }

    // let's compute the final tab of points
    int tx[] = new int[5];
    int ty[] = new int[5];
    int deltaX = Math.abs(pt1.x - pt2.x);
    int deltaY = Math.abs(pt1.y - pt2.y);
    // Each axis's share of |Δx|+|Δy|, not of the Euclidean length; the two shares sum to 1, e.g.
    // Δx 30 and Δy 10 give 0.75 and 0.25. The denominator cannot be 0 because equal points
    // returned earlier.
    double dx = deltaX / (deltaX + deltaY + 0.);
    double dy = deltaY / (deltaX + deltaY + 0.);

    // Deltas for drawing
    int dx1g = (int) (dy * m_largGaucheD * ratio);
    int dx1d = ((int) (dy * larg1pixel)) - dx1g;
    int dy1g = (int) (dx * m_largGaucheD * ratio);
    int dy1d = ((int) (dx * larg1pixel)) - dy1g;
    int dx2g = (int) (dy * m_largGaucheF * ratio);
    int dx2d = ((int) (dy * larg2pixel)) - dx2g;
    int dy2g = (int) (dx * m_largGaucheF * ratio);
    int dy2d = ((int) (dx * larg2pixel)) - dy2g;

    // Correctif of deltas in function of angle
    // For X - compute bit of deltaX not on good side
    // signe == -1 if we have to inverse the left part (right and left on original drawing)
    int signe = -1;
    // A single wrap brings the bearing into 0..360 only for values between -360 and 720. Bearings
    // from 90 to 270 flip the X side.
    double a = m_azimute + m_decliMag - m_rotationTopo;
    if (a < 0)
      a += 360.;
    if (a > 360.)
      a -= 360.;
    if (a >= 90. && a <= 270.)
      signe = 1;

    // The polygon runs start-left, end-left, end-right, start-right, then back to the first point
    // to close it.
    tx[0] = pt1.x + signe * dx1g - offsetX;
    tx[1] = pt2.x + signe * dx2g - offsetX;
    tx[2] = pt2.x - signe * dx2d - offsetX;
    tx[3] = pt1.x - signe * dx1d - offsetX;
    tx[4] = pt1.x + signe * dx1g - offsetX;

    // For Y - compute bit of deltaY not on good side
    // if we have to inverse the left part (right and left on original drawing)
    signe = 1;
    // Bearings from 0 to 180 flip the Y side.
    if (a >= 0. && a <= 180.) {
      signe = -1;
    }

    // place all points
    ty[0] = pt1.y + signe * dy1g - offsetY;
    ty[1] = pt2.y + signe * dy2g - offsetY;
    ty[2] = pt2.y - signe * dy2d - offsetY;
    ty[3] = pt1.y - signe * dy1d - offsetY;
    ty[4] = pt1.y + signe * dy1g - offsetY;

    // DRAW
    img.dessinePolygone(tx, ty, m_color, true);
    return true;
  }

  /**
   * forcage de la couleur de la visée
   *
   * @param couleur
   */
  public void setColor(TColor couleur) {
    m_color = couleur;
  }

  /**
   * Applique un taille mini pour l'affichage
   *
   * @param mini
   */
  public void setLargeurMin(int mini) {
    m_largeurMini = mini;
  }

  /**
   * Teste si le point topo du départ est affecté à cette visée
   *
   * @return indique si la source existe.
   */
  public boolean isSourceOK() {
    if (m_ptSource != null)
      return true;
    return false;
  }

  /**
   * Recupere le code du point topo du départ de cette visée.
   *
   * @return le code du point topo du départ de cette visée.
   */
  public String getCodePtSource() {
    return m_nomPtSource;
  }

  /**
   * Affecte le point topo du départ de cette visée.
   *
   * @param st le point topo du départ de cette visée.
   */
  public void setSource(StationTopo st) {
    m_ptSource = st;
  }

  /**
   * @return le point topo du départ de cette visée.
   */
  public StationTopo getStationDepart() {
    return m_ptSource;
  }

  /**
   * Indique si le point topo de destination est correctement affecté.
   *
   * @return indique si le point topo de destination est correctement affecté.
   */
  public boolean isDestOK() {
    if (m_ptDest != null)
      return true;
    return false;
  }

  /**
   * @return le code du point topo de destination.
   */
  public String getCodePtDest() {
    return m_nomPtDest;
  }

  /**
   * Affecte le point topo de destination.
   *
   * @param st le point topo de destination
   */
  public void setDest(StationTopo st) {
    m_ptDest = st;
    // A name mismatch is only logged; the station is kept.
    if (!m_ptDest.getNom().equals(m_nomPtDest))
      mLog.trace(Log.ERROR,
                 "setDest",
                 Lang.getMsg("Erreur d'affectation du point de destination de la visée %% - %% : ici nous avons %%"),
                 new Object[] { m_nomPtSource,
                               m_nomPtDest,
                               st.getNom() });
  }

  /**
   * @return le point topo de destination.
   */
  public StationTopo getStationArrivee() {
    return m_ptDest;
  }

  /**
   * @return la position X,Y du point topo de départ, en largeur et hauteur réelle, en mètre.
   */
  public double[] getPositionSource() {
    // -1 on X or Y means the station position is unknown. It is then derived from the other end
    // through the offsets, which stay 0 until calculVisee has run.
    if (isSourceOK() && m_ptSource.getX() != -1 && m_ptSource.getY() != -1) {
      return new double[] { m_ptSource.getX(),
                           m_ptSource.getY() };
    }
    // current point is unknown, let's try to find it !
    if (!isDestOK()) {
      mLog.trace(Log.ERROR,
                 "getPositionSource",
                 Lang.getMsg("Point topo source %% non définit, idem pour le point dest %% : calcul impossible"),
                 new Object[] { m_nomPtSource,
                               m_nomPtDest });
      return null;
    }
    double[] tab = new double[2];
    tab[0] = m_ptDest.getX() - m_offsetX;
    tab[1] = m_ptDest.getY() - m_offsetY;

    return tab;
  }

  /**
   * @return la position X,Y du point topo de destination, en largeur et hauteur réelle, en mètre.
   */
  public double[] getPositionDest() {
    // Same rule as getPositionSource, with the offsets added to the start position instead of
    // subtracted.
    if (isDestOK() && m_ptDest.getX() != -1 && m_ptDest.getY() != -1) {
      return new double[] { m_ptDest.getX(),
                           m_ptDest.getY() };
    }
    // position unknown, let's try to calcule it
    if (!isSourceOK()) {
      mLog.trace(Log.ERROR,
                 "getPositionDest",
                 Lang.getMsg("Point topo source %% non définit, idem pour le point dest %% : calcul impossible"),
                 new Object[] { m_nomPtSource, m_nomPtDest });
      return null;
    }
    double[] tab = new double[2];
    tab[0] = m_ptSource.getX() + m_offsetX;
    tab[1] = m_ptSource.getY() + m_offsetY;
    return tab;
  }

  /**
   * @return the visee, en toutes lettres
   */
  @Override
  public String toString() {
    return new StringBuilder("Visée de ").append(m_nomPtSource).append(" à ").append(m_nomPtDest).append(" calculée=").append(m_viseeCalculee).append(" lg=").append(m_longueur).append(" az=").append(m_azimute).append(" pente=").append(m_pendage).toString();
  }

  /**
   * calcul de la profondeur de la visée à partir de la position du point topo, et inversement.
   *
   * @param mesure indique le cas. In cas de MESURE_PROF, lecture de la profondeur pour modification de
   * l'angle. Si MESURE_DENIVELLE alors lecture de l'angle pour modification de la profondeur.
   * @return true si tout ok
   */
  public boolean getAngleProfondeur(int mesure) {
    // The destination depth is read before the mode check, so m_ptDest is needed even when false
    // is returned.
    double angle = m_ptDest.getProfondeur();
    if (mesure == MESURE_PROF) {
      double old = m_ptSource.getProfondeur();
      m_ptDest.setProfondeur(angle);
      // Height difference between the two stations. Length 10 and a difference of 5 give a pendage
      // of 30 degrees.
      angle -= old;

      if (m_longueur < Math.abs(angle)) {
        mLog.trace(Log.WARNING,
                   "getAngle",
                   Lang.getMsg("Erreur de mesure sur visée en dénivellé avec une longueure (%%) < au dénivellé (%%). Visée de %% à %%"),
                   new Object[] { Double.valueOf(m_longueur), Double.valueOf(angle),
                                 m_ptSource.getCode(), m_ptDest.getCode() });
        // pendage vertical, en degrés
        if (angle > 0.)
          angle = 90.;
        else
          angle = -90.;
      }
      else {
        // angle=asin(h/lg)
        double a = (Math.asin(angle / m_longueur));
        angle = a * 180 / Math.PI;
      }
      m_pendage = angle;
      return true;
    }
    return false;
  }

  /**
   * supprime le premier parametre du string.
   *
   * @param ligne : phrase à nettoyer
   * @param code : param à supprimer
   * @return la chaine nettoyé sans l'argument passé en paramètre
   */
  private String cleanParam(String ligne, String code) {
    int i = 0;
    // Assumes ligne starts with code followed by one separator. It skips that many characters and
    // then any further spaces; tabs are not skipped.
    i = code.length() + 1;
    while (i < ligne.length() && ligne.charAt(i) == ' ')
      i++;
    ligne = ligne.substring(i);
    return ligne;
  }

  /**
   * Récupère le premier argument.
   *
   * @param ligne la phrase à lire
   * @return le premier argument.
   */
  private String readFirstParam(String ligne) {
    // Returns null when the string has no space or starts with one, so a token is only found if a
    // space follows it.
    int i = ligne.indexOf(' ');
    if (i <= 0) {
      return null;
    }
    else {
      String val = ligne.substring(0, i);
      return val;
    }
  }

  /**
   * Conversion des mesures d'angle en mesure décimale.
   *
   * @param angle : l'angle à traiter
   * @param typeMesure : indique le type de mesure utilisé (c.f constante de la classe)
   * @return angle avec mesure en décimal
   */
  private double getAngle(double angle, int typeMesure) {
    int mesure = typeMesure;
    boolean vulcain = false;
    // Types from PENDAGE_VULCAIN up carry that flag plus a base type. The flag changes only the
    // four angle types, not MESURE_PROF or MESURE_DENIVELLE.
    if (mesure >= PENDAGE_VULCAIN) {
      vulcain = true;
      mesure -= PENDAGE_VULCAIN;
    }

    if (mesure == ANGLE_DEGRE_DECIMAUX) {
      return convertVulcain(angle, vulcain);
    }
    if (mesure == ANGLE_DEGRE_MINUTE) {
      // The digits after the point are minutes: 6.30 gives 6 + 0.30 × 5/3 = 6.5. The sign is
      // removed first because floor on -6.30 would give -7.
      double ent = angle;
      if (ent < 0.)
        ent = -ent; // on travaille sur du positif

      // on calcule les partie entière et décimal
      double decim = ent;
      ent = Math.floor(ent);
      decim -= ent;
      double val;
      // 6,3° = 6,5 en décimal
      val = ent + decim * 5. / 3.;
      if (angle < 0.)
        val = -val;
      return convertVulcain(val, vulcain);
    }
    if (mesure == ANGLE_GRADE) {
      // 100 grades = 90 °
      return convertVulcain(angle * 0.9, vulcain);
    }
    if (mesure == ANGLE_PRCENT) {
      // % = tangente
      double a = Math.atan(angle / 100.);
      return convertVulcain(a * 180. / Math.PI, vulcain);
    }
    if (mesure == MESURE_PROF) {
      // The depth is stored on the start station and returned unchanged, so m_pendage holds a
      // depth until getAngleProfondeur(MESURE_PROF) turns it into an angle.
      m_ptSource.setProfondeur(angle);
      return angle;
    }
    if (mesure == MESURE_DENIVELLE) {
      // Length 4 and height -2 give asin(-0.5) = -30 degrees. A height larger than the length is
      // clamped to a vertical ±90.
      if (m_longueur < Math.abs(angle)) {
        mLog.trace(Log.WARNING,
                   "getAngle",
                   Lang.getMsg("Erreur de mesure sur visée en dénivellé avec une longueure (%%) < au dénivellé (%%). visée de %% à %%"),
                   new Object[] { Double.valueOf(m_longueur), Double.valueOf(angle),
                                 m_ptSource.getCode(), m_ptDest.getCode() });
        // pendage vertical, en degrés
        if (angle > 0.)
          return 90.;
        return -90.;
      }
      // angle=asin(h/lg)
      double a = (Math.asin(angle / m_longueur));
      return a * 180 / Math.PI;
    }
    // Unknown types are returned unconverted.
    mLog.trace(Log.WARNING,
               "getAngle",
               Lang.getMsg("Conversion impossible : type d'angle %% inconnu"),
               new Object[] { Integer.valueOf(typeMesure) });
    return angle;
  }

  /**
   * @param angle : l'angle a traité
   * @param vulcain : indique si le cas du pendage
   * @return la conversion de l'angle pour un pendage Vulcain.
   */
  private double convertVulcain(double angle, boolean vulcain) {
    if (vulcain) {
      // Returns 90 minus the angle: 30 gives 60, and -10 gives 100.
      return -(angle - 90.);
    }
    return angle;
  }

  /**
   * Conversion degré => radiant
   *
   * @param angle
   * @return l'angle de degrés en radiants.
   */
  private double degToRadiant(double angle) {
    return (angle * Math.PI / 180.);
  }

  private double distance(double x1, double y1, double x2, double y2) {
    double dx = x1 - x2;
    double dy = y1 - y2;
    return Math.sqrt(dx * dx + dy * dy);
  }

  public static boolean test() {
    ViseeTopo test = new ViseeTopo(0., 100000., TColorList.getColor("BLACK"), 0.001);
    boolean status = true;
    // on teste le calcul d'angle
    double angle = test.getAngle(6.34, ANGLE_DEGRE_DECIMAUX);
    if (angle != 6.34) {
      test.mLog.trace(Log.ERROR,
                      "test()",
                      new StringBuilder("Mauvais calcul d'angle pour type = ").append(ANGLE_DEGRE_DECIMAUX).append(" attendu 6.34, retour =").append(angle).toString());
      status = false;
    }

    angle = test.getAngle(-16.11, ANGLE_DEGRE_DECIMAUX);
    if (angle != -16.11) {
      test.mLog.trace(Log.ERROR,
                      "test()",
                      new StringBuilder("Mauvais calcul d'angle pour type = ").append(ANGLE_DEGRE_DECIMAUX).append(" attendu -16.11, retour =").append(angle).toString());
      status = false;
    }

    angle = test.getAngle(6.3, ANGLE_DEGRE_MINUTE);
    if (angle != 6.5) {
      test.mLog.trace(Log.ERROR,
                      "test()",
                      new StringBuilder("Mauvais calcul d'angle pour type = ").append(ANGLE_DEGRE_MINUTE).append(" attendu 6.5, retour =").append(angle).toString());
      status = false;
    }

    angle = test.getAngle(-16.45, ANGLE_DEGRE_DECIMAUX);
    if (angle != -16.45) {
      test.mLog.trace(Log.ERROR,
                      "test()",
                      new StringBuilder("Mauvais calcul d'angle pour type = ").append(ANGLE_DEGRE_DECIMAUX).append(" attendu -16.45, retour =").append(angle).toString());
      status = false;
    }

    angle = test.getAngle(10., ANGLE_GRADE);
    if (angle != 9.) {
      test.mLog.trace(Log.ERROR,
                      "test()",
                      new StringBuilder("Mauvais calcul d'angle pour type = ").append(ANGLE_GRADE).append(" attendu 9, retour =").append(angle).toString());
      status = false;
    }

    angle = test.getAngle(-50.5, ANGLE_GRADE);
    if (angle != -45.45) {
      test.mLog.trace(Log.ERROR,
                      "test()",
                      new StringBuilder("Mauvais calcul d'angle pour type = ").append(ANGLE_GRADE).append(" attendu -45.45, retour =").append(angle).toString());
      status = false;
    }

    angle = test.getAngle(100., ANGLE_PRCENT);
    if (angle != 45.) {
      test.mLog.trace(Log.ERROR,
                      "test()",
                      new StringBuilder("Mauvais calcul d'angle pour type = ").append(ANGLE_PRCENT).append(" attendu 45, retour =").append(angle).toString());
      status = false;
    }

    angle = test.getAngle(-41.4213562373095, ANGLE_PRCENT);
    if (angle != -22.5) {
      test.mLog.trace(Log.ERROR,
                      "test()",
                      new StringBuilder("Mauvais calcul d'angle pour type = ").append(ANGLE_PRCENT).append(" attendu -22.5, retour =").append(angle).toString());
      status = false;
    }

    status &= test.litLigne("0          a0i2                      0.40  192.00    1.00   0.50   1.50   0.00   8.00 I I",
                           null,
                           false,
                           false,
                           true,
                           ANGLE_DEGRE_DECIMAUX,
                           ANGLE_DEGRE_DECIMAUX,
                           0.,
                           null);
    // The line was read with no station and no list, so the source is attached afterwards.
    test.setSource(new StationTopo("0"));
    if (!test.m_nomPtSource.equals("0") || !test.m_nomPtDest.equals("a0i2") || test.m_longueur != 0.4 || test.m_azimute != 192. || test.m_pendage != 1.0 || test.m_largGaucheF != 0.5 || test.m_largDroiteF != 1.5) {
      test.mLog.trace(Log.ERROR, "test()", "Mauvaise lecture de la ligne de data");
      status = false;
    }

    status &= test.litLigne("*          b3                        2.54  316.00  -34.00   0.15   0.40   0.15   1.50 N I ;croix gravée en haut a gauche du ressaut, sur un bequet rocheux qui dépasse;",
                           new StationTopo("0"),
                           false,
                           false,
                           true,
                           ANGLE_DEGRE_DECIMAUX,
                           ANGLE_DEGRE_DECIMAUX,
                           0.,
                           null);
    if (!test.m_nomPtSource.equals("0") || !test.m_nomPtDest.equals("b3") || test.m_longueur != 2.54 || test.m_azimute != 316. || test.m_pendage != -34. || test.m_largGaucheF != 0.15 || test.m_largDroiteF != 0.4) {
      test.mLog.trace(Log.ERROR, "test()", "Mauvaise lecture de la ligne de data");
      status = false;
    }

    status &= test.litLigne("d00        d0                        0.00  130.00    5.00      *      *      *      * N I ;Topo Jean Dupont le 03/04/04;",
                           new StationTopo("0"),
                           false,
                           false,
                           false,
                           ANGLE_DEGRE_DECIMAUX,
                           ANGLE_DEGRE_DECIMAUX,
                           0.,
                           null);
    if (!test.m_nomPtSource.equals("d00") || !test.m_nomPtDest.equals("d0") || test.m_longueur != 0. || test.m_azimute != 130. || test.m_pendage != 5.0 || test.m_largGaucheD != 0.0 || test.m_largDroiteD != 0.0) {
      test.mLog.trace(Log.ERROR, "test()", "Mauvaise lecture de la ligne de data");
      status = false;
    }
    test.mLog.trace(Log.DEBUG2,
                    "test()",
                    new StringBuilder("hauteur =").append(test.m_haut).append(" bas= ").append(test.m_bas).append(" commentaire=").append(test.m_commentaire).toString());

    // on teste le calcul de visée
    StationTopo depart = new StationTopo("0");
    depart.setPositionStation(10., 10.);
    status &= test.litLigne("*          b3                        4.5  180.00  0.00   0.15   0.40   0.15   1.50 N I ;",
                           depart,
                           false,
                           false,
                           true,
                           ANGLE_DEGRE_DECIMAUX,
                           ANGLE_DEGRE_DECIMAUX,
                           0.,
                           null);
    test.setDest(new StationTopo("b3"));
    status = test.calculVisee() && status;
    // The expected value is 4.5 × cos(180°) × 0.001, compared exactly, so any change in how
    // offsetY is computed may move the last bit.
    if (test.m_offsetY != -0.0045000000000000005 || Math.abs(test.m_offsetX) > 0.000001) {
      test.mLog.trace(Log.ERROR,
                      "test()",
                      new StringBuilder("calcul de la visée incorrecte. Attendu (0, 0.0045) obtenu: (").append(test.m_offsetX).append(", ").append(test.m_offsetY).append(")").toString());
      status = false;
    }

    status &= test.litLigne("*          b3                        4.5  90.00  0.00   0.15   0.40   0.15   1.50 N I ;",
                           depart,
                           false,
                           false,
                           true,
                           ANGLE_DEGRE_DECIMAUX,
                           ANGLE_DEGRE_DECIMAUX,
                           0.,
                           null);
    test.setDest(new StationTopo("b3"));
    status = test.calculVisee() && status;
    if (Math.abs(test.m_offsetY) > 0.00001 || test.m_offsetX != 0.0045000000000000005) {
      test.mLog.trace(Log.ERROR,
                      "test()",
                      new StringBuilder("calcul de la visée incorrecte. Attendu (0.0045,0) obtenu: (").append(test.m_offsetX).append(", ").append(test.m_offsetY).append(")").toString());
      status = false;
    }

    if (status)
      test.mLog.trace(Log.INFO, "test()", "Test du module ViseeTopo OK");
    else
      test.mLog.trace(Log.ERROR, "test()", "Test du module ViseeTopo En erreur");
    return status;
  }

}
