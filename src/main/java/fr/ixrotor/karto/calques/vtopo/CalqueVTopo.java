package fr.ixrotor.karto.calques.vtopo;

import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.calques.Obj_CalqueImage;
import fr.ixrotor.karto.carte.Carte;
import fr.ixrotor.karto.carte.CarteImagette;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.ihm.Obj_FenModifCalque;
import fr.ixrotor.karto.ihm.popup.FenConfigStyleVTopo;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.thread.CalculElementaire;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.FiltreKartoFile;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class CalqueVTopo extends Obj_CalqueImage implements
        Obj_LstStationsTopo {

    /**
     * Sightings are drawn in the calling thread below 2 * 200 = 400. From 400 up they are split
     * into tasks of 200. For example, 950 sightings give [0,200), [200,400), [400,600), [600,800)
     * and [800,950).
     */
    private static int SEUIL_NB_VISEE_PROC = 200;

    private Log mLog = new Log("Obj_CalqueImage");

    /** liste des visees topo */
    private ArrayList<ViseeTopo> m_lstVisees = new ArrayList<ViseeTopo>(100);

    /** liste des stations topos composant la topo */
    private Hashtable<String, StationTopo> m_lstStations = new Hashtable<String, StationTopo>(
            100);

    /** code du point de d?part de la topo */
    private String m_stationDepart;

    /** ind d'objet corrompu */
    private boolean m_isCorrupted = false;

    /** num?ro de version topo */
    private String m_numVersion = "";

    /** nom de la cavit?s */
    private String m_nomCavite;

    /** utilis? sur les changement de rotation du cadre de la carte */
    private double m_oldAngleRotation = 0;

    /** m?morise le dernier point lu lors de la lecture d'un point topo */
    private StationTopo m_lastStation = null;

    
    public CalqueVTopo() {

        super();

        STYLE_IMAGE = "VTOPO";
        
        mLog = new Log("CalqueVTopo");
        // -1 until a "Trou" header line with at least four fields supplies the origin.
        m_PT1X = -1;
        m_PT1Y = -1;
        m_typeObj = Obj_Calque.OBJ_CALQ_VTOPO;

    }

    /**
     * @return types de fichiers ? lire et ecrire pour le calque
     */
    public String[] getTypesFichier() {
        return new String[] { "TRO" };
    }

    public Obj_FenModifCalque getIhmModifCalque() {
        return new FenConfigStyleVTopo(Lang
                .getMsg("Modification de style pour le calque"));
    }

    public Obj_FenModifCalque getIhmModifStyleCalque() {
        return new FenConfigStyleVTopo(Lang
                .getMsg("Modification de style pour le calque"));
    }

    public CarteImagette getCalqueCalibration(Carte carteSrc) {

        CarteImagette carte = getCalqueModifStyle(carteSrc);
        // The calibration map receives a clone of the current style under the same name.
        carte.getStyles().ajouteStyle(getStyle().getName(), getStyle().clone());
        return carte;

    }

    /**
     * Construction d'une CarteImagette en sous mat_carte de la carte d'origine.
     * Cette carte est centr?e sur le centre du calque.
     */
    public CarteImagette getCalqueModifStyle(Carte carte) {

        // Square window with side PR_TAILLEFENCARTE1, centred on the layer. For corners (100,200)
        // and (300,400) with side 500, it starts at (-50, 50).
        int dx = Proprietes.getProps().getPropertieDouble(
                Proprietes.PR_TAILLEFENCARTE1).intValue();
        int dy = dx;
        int x0 = (m_coin1.x + m_coin2.x) / 2 - dx / 2;
        int y0 = (m_coin1.y + m_coin2.y) / 2 - dy / 2;
        Rectangle zone = new Rectangle(x0, y0, dx, dy);

        mLog.trace(Log.DEBUG, "getCalqueModifStyle", "coin1=" + m_coin1.x + "," + m_coin1.y
                + " coin2=" + m_coin2.x + "," + m_coin2.y + " rect=" + zone);

        return carte.extraitCarteCalibree(zone);

    }

    public void copyDataCalib(Obj_Calque dest) {

        // Only the style is copied; the survey data stays in this layer.
        getStyle().copyTo(dest.getStyle());

    }

    /** retourne vrai si l'objet est corrompu. */
    public boolean isCorrupted() {

        return m_isCorrupted;

    }

    /**
     * Dessine l'objet avec le style indiqu?
     * L'image contenant le dessin est recr??e ? chaque appel.
     */
    public boolean dessineObj(Rectangle zone) {

        // Out of zone is not an error, so it returns true without redrawing.
        if (!isInZone(zone)) {
            mLog.trace(Log.DEBUG, "dessineObj", "Objet hors zone " + zone + " pas de redessin");
            return true;
        }

        // recup?ration du style depuis la liste
        Style st = m_lstStyles.getStyle(m_nomStyleSpe);

        // recup de la couleur
        TColor coul = st.getPropertieColor("COULEUR_PT");
        // recup de l'?paisseur
        int mini = st.getPropertieInt("EPAISSEUR");
        // Selection overrides the point colour.
        if (this.isSelected()) {
            coul = st.getPropertieColor("COULEUR_SELECT");
        }

        boolean status = true;
        int minx = 0;
        int miny = 0;
        int maxx = 0;
        int maxy = 0;
        // The box is seeded from the first station and widened by the rest. With no stations it
        // stays at 0, and the image becomes 40x40 after the margin.
        Enumeration<String> cles = m_lstStations.keys();
        if (cles.hasMoreElements()) {
            String cle = (String) cles.nextElement();
            StationTopo station = m_lstStations.get(cle);
            Point ptc = station.getPositionCarte();
            minx = ptc.x;
            miny = ptc.y;
            maxx = ptc.x;
            maxy = ptc.y;
        }
        while (cles.hasMoreElements()) {
            String cle = (String) cles.nextElement();
            StationTopo station = m_lstStations.get(cle);
            Point ptc = station.getPositionCarte();
            if (ptc.x > maxx)
                maxx = ptc.x;
            if (ptc.x < minx)
                minx = ptc.x;
            if (ptc.y > maxy)
                maxy = ptc.y;
            if (ptc.y < miny)
                miny = ptc.y;
        }

        // une marge autour
        minx -= 20;
        miny -= 20;
        maxx += 20;
        maxy += 20;

        // cr?ation de l'image logique pour le dessin vide
        m_dessin = new Timage();
        // Sightings are drawn with minx/miny subtracted, so image pixel (0,0) is map point (minx,
        // miny).
        m_dessin.creeImageVide(maxx - minx, maxy - miny, null);
        // cr?ation de la zone logique du dessin
        setZoneDessin(new Rectangle(minx, miny, maxx - minx, maxy - miny));


        // dessin direct, ou d?coup? en t?ches parall?les si beaucoup de visees
        if (m_lstVisees.size() < SEUIL_NB_VISEE_PROC * 2) {
            mLog.trace(Log.DEBUG, "dessineObj", "Dessin de la topo en " + coul.toString()
                    + " largeur min =" + mini);
            for (int i = 0; i < m_lstVisees.size(); i++) {
                ViseeTopo visee = (ViseeTopo) m_lstVisees.get(i);
                visee.setColor(coul);
                visee.setLargeurMin(mini);
                if (!visee.dessineObj(m_dessin, minx, miny))
                    status = false;
            }
        } else {
            // Each task covers a disjoint index range. The last task, added after the loop, takes
            // the remainder up to size().
            int ind = SEUIL_NB_VISEE_PROC;
            int last = 0;
            while (ind < m_lstVisees.size()) {
                MultiProc.ajouteCalcul(new DessinVisees(last, ind, m_dessin, coul, mini, minx, miny));
                last = ind;
                ind += SEUIL_NB_VISEE_PROC;
            }
            MultiProc.ajouteCalcul(new DessinVisees(last, m_lstVisees.size(), m_dessin, coul, mini,
                    minx, miny));
        }

        // In the parallel branch the drawing may still be running on return, and status stays
        // true. Callers must wait on MultiProc.attendreFinCalculs before using m_dessin, as the
        // test does.
        return status;

    }

    /**
     * Lecture de la topo VTopo depuis le fichier indiqu?.
     * 
     * @param fichier : fichier ? lire
     * @param dossierRacine : dossier originaire de la lecture. ramene un nom de
     *            fichier ? lire valide.
     */
    public boolean litObjet(String fichier, String dossierRacine) {

        boolean status = true;

        // recherche du nom à utilise à partir de la ligne de parametre
        String nom = analyseParamInit(fichier, dossierRacine);
        if (nom == null)
            return false;

        ArrayList<String> lstLignes = new ArrayList<String>(40);
        // Set before the try so every error message can name the file.
        m_nomFich = Tools.getNomFichierExiste(nom, dossierRacine);
        m_lastStation = null;
        BufferedReader buff = null;

        try {
            mLog.trace(Log.INFO, "litObjet", Lang.getMsg("Lecture du fichier")
                    + " " + m_nomFich);
            buff = new BufferedReader(new FileReader(m_nomFich));
            // lecture de l'entete
            String ligne;
            // The header ends at the first "Param " line, which is left in ligne as the parameters
            // of the first block. If no such line exists, ligne is null and no block is read.
            while ((ligne = buff.readLine()) != null && !isLigneParam(ligne)) {
                if (ligne.length() > 3) {
                    // on ignore les lignes trop courtes
                    lstLignes.add(ligne);
                }
            }

            // analyse des ligne de l'entete
            status = litConfigEntete(lstLignes);

            // Read once and shared by all blocks of the file.
            double coeffCmCalib = Proprietes.getProps().getPropertieDouble(
                    Proprietes.PR_COEFFCMCALIB).doubleValue();

            // pour chaque s?ance topo
            while (ligne != null) {
                String params = ligne;
                lstLignes.clear();

                // lecture des visees
                while ((ligne = buff.readLine()) != null && !isLigneParam(ligne)) {
                    // A "[Configuration " line ends the whole read, not just the block. Setting
                    // ligne to null also stops the outer loop.
                    if (ligne.indexOf("[Configuration ") == 0) {
                        // on sort au d?but d'un nouveau fichier
                        ligne = null;
                        break;
                    }
                    if (ligne.length() > 3) {
                        // on ignore les lignes trop courtes
                        lstLignes.add(ligne);
                    }
                }

                // lecture des lignes de visees
                status = litBlocVisees(params, lstLignes, coeffCmCalib) & status;
            }

            buff.close();
            // Temporary description; projetePoint replaces it with one that includes the survey
            // size.
            m_descroPlan = Tools.getNomFichierSansSuffix(m_nomFich) + " (vtopo)";
        } catch (FileNotFoundException fe) {
            mLog.trace(Log.ERROR, "litObjet",
                    Lang.getMsg("Fichier introuvable:") + m_nomFich);
            status = false;
        } catch (Exception e) {
            mLog.trace(Log.ERROR, e, "litObjet", Lang.getMsg("Erreur lors de la lecture du fichier") + ' '
                    + m_nomFich);
            status = false;
        } finally {
            if (buff != null) {
                try {
                    buff.close();
                } catch (IOException ioe) {
                }
            }
        }

        // The declination must be applied to every sighting before the first position calculation.
        if (status) {
            // application de la d?clinaison du style puis calcul des positions
            m_oldAngleRotation = getStyle().getPropertieDouble("DECLINAISON");
            fixeAngleRotation(m_oldAngleRotation);
            status = calculPositionsStations();
        }
        if (status) {
            mLog.trace(Log.INFO, "litObjet", Lang.getMsg("Lecture du fichier %% avec succ\u00e8s"),
                    new Object[] { m_nomFich });
        } else {
            m_isCorrupted = true;
            mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Probl\u00e8me lors de la lecture de la topo")
                    + ' ' + fichier);
        }

        return status;
    }

    /**
     * Ecriture des objets constituants le calque : le fichier topo est
     * recopi? vers le nom d'enregistrement associ? ? la carte si n?cessaire.
     */
    public String ecritObjet(String fichCarte, String nomFich) {

        // nom de destination du fichier de copie
        String nomDest = Tools.getNomFichierEnreg(nomFich, fichCarte);
        // A copy of the current file is made only when the save name differs from it.
        if (!nomFich.equals(m_nomFich)) {
            Tools.recopieFichier(m_nomFich, nomFich);
        }
        return nomDest;

    }

    /**
     * Projection du point et du style indiqu? dans l'objet.
     * 
     * @param mat matrice de projection.
     * @return vrai si la projection ? r?ussi. L'abscence de point n'est pas
     *         consid?r? comme une erreur.
     */
    public boolean projetePoint(Matrice mat) {

        double rot = getStyle().getPropertieDouble("DECLINAISON");
        mLog.trace(Log.DEBUG, "projetePoint", "Projection avec angle de d\u00e9clinaison de " + rot + " (avant rot="
                + m_oldAngleRotation + ")");
        boolean status = true;
        // Positions must be reset before recalculating, because calculPositionsStations skips any
        // station already marked as calculated. Otherwise the new declination would never reach
        // the stations.
        if (rot != m_oldAngleRotation) {
            mLog.trace(Log.DEBUG, "projetePoint", "recalcul de toutes les vis\u00e9es");
            for (int i = 0; i < m_lstVisees.size(); i++) {
                ViseeTopo visee = (ViseeTopo) m_lstVisees.get(i);
                visee.forceRotationTopo(rot);
                visee.calculVisee();
            }
            m_oldAngleRotation = rot;
            cleanPositionsStations();
            status = calculPositionsStations();
        }

        // recherche de la boite englobante des sattions topo
        Enumeration<String> cles = m_lstStations.keys();
        // The maxima start at 0 and the minima at Integer.MAX_VALUE. With no stations, x2 and y2
        // stay at MAX_VALUE.
        int x1 = 0;
        int y1 = 0;
        int x2 = Integer.MAX_VALUE;
        int y2 = x2;
        while (cles.hasMoreElements()) {
            String station = (String) cles.nextElement();
            StationTopo st = (StationTopo) m_lstStations.get(station);
            st.projetePoint(mat);
            x2 = Math.min(x2, st.getPositionCarte().x);
            y2 = Math.min(y2, st.getPositionCarte().y);
            x1 = Math.max(x1, st.getPositionCarte().x);
            y1 = Math.max(y1, st.getPositionCarte().y);
        }
        // un cadre autour
        m_coin1 = new Point(x2 - 10, y2 - 10);
        m_coin2 = new Point(x1 + 10, y1 + 10);
        // The fourth homogeneous component is set to 1 so the translation part of the matrix
        // applies. The inverse matrix takes the box corners back to survey coordinates, so the
        // size in the description is in survey units.
        Matrice pt1 = new Matrice(4, 1);
        Matrice pt2 = new Matrice(4, 1);
        pt1.setX(x2);
        pt1.setY(y2);
        pt1.setValeur(3, 0, 1.0);
        pt2.setX(x1);
        pt2.setY(y1);
        pt2.setValeur(3, 0, 1.0);
        Matrice matInv = mat.getMatriceInverse();
        pt1 = matInv.multiplie(pt1);
        pt2 = matInv.multiplie(pt2);
        mLog.trace(Log.DEBUG, "projetePoint", "pt1=" + pt1 + " pt2=" + pt2);
        // mise à jour de la description du plan
        double l1 = Math.abs(pt1.getX() - pt2.getX());
        double h1 = Math.abs(pt1.getY() - pt2.getY());
        String vl = new Double(l1).toString();
        String vh = new Double(h1).toString();
        // Sizes under 100 go through Tools.tronc3Decim; larger ones are cast to int, so 250.9
        // becomes "250".
        if (l1 < 100)
            vl = Tools.tronc3Decim(l1);
        else
            vl = new Integer((int) l1).toString();
        if (h1 < 100)
            vh = Tools.tronc3Decim(h1);
        else
            vh = new Integer((int) h1).toString();
        m_descroPlan = Tools.getNomFichierSansSuffix(m_nomFich) + " (topo " + vl + "x"
                + vh + ")";

        // dessin si tout c'est bien pass?
        if (status)
            status = dessineObj(null);

        return status;

    }

    /** retourne la station topo de nom donn?, cr??e si absente */
    public StationTopo getStationTopo(String nom) {

        // Never returns null. A lookup of an unknown name adds an empty station to the map.
        StationTopo station = (StationTopo) m_lstStations.get(nom);
        if (station == null) {
            station = new StationTopo(nom);
            m_lstStations.put(nom, station);
        }
        return station;

    }

    /**
     * Copie les donn?es de l'objets courant vers un objet de m?me type.
     * La copie est incompl?te : les visees et stations ne sont pas copi?es.
     */
    public void copyTo(Obj_Calque dest0) {

        super.copyTo(dest0);
        // dest0 must be a CalqueVTopo, otherwise the cast throws ClassCastException.
        CalqueVTopo dest = (CalqueVTopo) dest0;
        dest.m_stationDepart = m_stationDepart;
        dest.m_isCorrupted = m_isCorrupted;
        dest.m_numVersion = m_numVersion;
        dest.m_nomCavite = m_nomCavite;
        dest.m_oldAngleRotation = m_oldAngleRotation;
        // liste des visees vide, remplie par la relecture du fichier
        dest.m_lstVisees = new ArrayList<ViseeTopo>((int) (m_lstVisees.size() * 1.1));
        mLog.trace(Log.DEBUG, "copyTo", "Attention : appel de fonction de copie : copie incomplete. Clone() obligatoire apr\u00e8s");
    }

    /** Clonage : appel de la methode generique de copie puis relecture du fichier. */
    public CalqueVTopo clone() {

        CalqueVTopo dest = new CalqueVTopo();
        copyTo(dest);
        mLog.trace(Log.DEBUG, "clone", "Clone() d'objet par fonction sp\u00e9cifique. Copy OK");
        // The file is re-read with no root folder. On failure the copy is still returned, and
        // litObjet has flagged it as corrupted.
        if (!dest.litObjet(m_nomFich, null)) {
            mLog.trace(Log.WARNING, "clone", Lang.getMsg("Echec de lecture du fichier VTOPO %%. Echec de la fonction de clonage"), new Object[] {m_nomFich});
        }

        return dest;

    }

    /**
     * recup?ration de la zone d'int?ret du calque calcul? depuis les
     * abscisses/ordonnees minimales et maximales des points.
     */
    public Rectangle getZone() {

        // The +1 makes both corners inclusive: (10,10) and (20,30) give an 11 x 21 rectangle.
        return new Rectangle(Math.min(m_coin1.x, m_coin2.x), Math.min(m_coin1.y,
                m_coin2.y), Math.abs(m_coin1.x - m_coin2.x) + 1, Math
                .abs(m_coin1.y - m_coin2.y) + 1);

    }

    public ArrayList<Obj_ImageGraph> getListPoints(Rectangle rec) {

        return null;

    }

    public ArrayList<Obj_ImageGraph> getListPointsKO() {

        return null;

    }

    /** retourne vrai si l'objet est visible et toutes ses stations topo sont dans la zone */
    public boolean preSelectObject(Rectangle rec) {

        // on regarde si l'objet est visible
        if (!isVisible()) {
            return false;
        }

        mLog.trace(Log.DEBUG2, "getPreSelectObject", "Recherche des points topo hors cadre rec=" + rec.toString());
        Enumeration<String> stations = m_lstStations.keys();
        while (stations.hasMoreElements()) {
            String pt = (String) stations.nextElement();
            StationTopo st = (StationTopo) m_lstStations.get(pt);
            if (st != null) {
                // on regarde si le point est dans la zone
                if (!st.isInZone(rec)) {
                    return false;
                }
            }
        }

        return true;

    }

    /**
     * Retourne les filtres type de fichier pour la description du type objet
     * support?. Un fitre support : des suffixes et une description
     */
    public ArrayList<FileFilter> getFiltresFichier() {

        ArrayList<FileFilter> lst = new ArrayList<FileFilter>(5);
        String suffix = " VTOPO";
        lst.add(new FiltreKartoFile(Lang.getMsg("Fichiers") + suffix,
                getTypesFichier()));

        return lst;

    }

    /**
     * Lecture des lignes de visees
     * 
     * @param params : param?tres pr?sents sur la ligne de s?ance topo.
     * @param lstLignes : lignes des visees.
     * @return vrai si la lecture c'est bien pass?.
     */
    private boolean litBlocVisees(String params, ArrayList<String> lstLignes, double coeffCmCalib) {

        // The split is on single spaces, so two spaces in a row give an empty token and shift
        // every later field.
        String[] tab = params.split(" ");
        if (tab.length < 8) {
            mLog.trace(Log.ERROR, "litBlocVisees", Lang.getMsg("Erreur de syntaxe sur le ligne de param de la s\u00e9ance topo : (%%)"), new Object[] {params});
            return false;
        }

        double rationTopoFils = 0;
        // ind starts past tab[0] ("Param"), and the test on tab[1] always consumes that token.
        // With "Param Deca Deg Clino Deg 0.2344 Dir,Dir,Dir Inc ..." tab[1]="Deca" is skipped,
        // tab[2]="Deg" is the azimuth unit, tab[3..4]="Clino Deg", tab[5]=0.2344 is the
        // declination, tab[6] is the direction field and tab[7]="Inc" is the width side. A "Topof"
        // block shifts each of these by one token.
        int ind = 1;
        // format optionnel : Topof [double valeur]
        if (tab[ind++].equals("Topof")) {
            Double v = Tools.readDoubleValue(tab[ind++]);
            if (v == null) {
                // A missing ratio becomes 1. Without "Topof" the ratio stays 0.
                v = new Double(1);
                mLog.trace(Log.WARNING, "litBlocVisees", Lang.getMsg("Echec de lecture du ratio de graduation pour le topofil sur la ligne")+ ": " + params);
            }
            rationTopoFils = v.doubleValue();
        }


        // lecture du type d'azimut
        int typeAzimut = getTypeVisee(tab[ind++]);
        
        // lecture du type de denivell?
        String typeDeniv = tab[ind++];
        int typePendage = 0;
        if (typeDeniv.equals("Clino")) {
            // "Clino" and "Vulc" read one more token for the angle unit. "Deniv" and "Prof" read
            // none.
            typePendage = getTypeVisee(tab[ind++]);
        } else if (typeDeniv.equals("Vulc")) {
            // The Vulcain type is the angle unit plus the PENDAGE_VULCAIN offset.
            typePendage = getTypeVisee(tab[ind++]) + ViseeTopo.PENDAGE_VULCAIN;
        } else if (typeDeniv.equals("Deniv")) {
            typePendage = ViseeTopo.MESURE_DENIVELLE;
        } else if (typeDeniv.equals("Prof")) {
            typePendage = ViseeTopo.MESURE_PROF;
        } else {
            mLog.trace(Log.WARNING, "litBlocVisees", Lang.getMsg("Erreur lecture type de mesure sur le d\u00e9nivell\u00e9 (%%) sur la ligne : %%"), new Object[] {typeDeniv, params});
            // An unknown type consumes no token and falls back to decimal degrees. Only a warning
            // is logged.
            typePendage = ViseeTopo.ANGLE_DEGRE_DECIMAUX;
        }
        
        Double v = Tools.readDoubleValue(tab[ind++]);
        if (v == null) {
            // An unreadable declination becomes 0 and only a warning is logged.
            v = new Double(0);
            mLog.trace(Log.WARNING, "litBlocVisees", Lang.getMsg("Echec de lecture de la d\u00e9clinaison magn\u00e9tique pour le bloc de vis\u00e9e") + ' ' + params);
        }
        double decliMag = v.doubleValue();

        // lecture du sens des visees
        String[] tabSens = tab[ind++].split(",");
        if (tabSens.length != 3) {
            mLog.trace(Log.ERROR, "litBlocVisees", Lang.getMsg("Erreur de syntaxe sur le ligne de param de la s\u00e9ance topo : (%%)"), new Object[] {params});
            mLog.trace(Log.DEBUG, "litBlocVisees", "Champ sens des vis\u00e9es mal construit : \""
                    + tab[6] + "\"");
            return false;
        }
        // Only the first and third direction fields are used; the middle one is ignored.
        boolean viseeInverse = tabSens[0].equals("Inv");
        boolean largeurInverse = tabSens[2].equals("Inv");

        // lecture de la largeur
        boolean largArrivee = true;
        // "Dep" puts the widths at the departure station; any other value means arrival.
        if (tab[ind++].equals("Dep")) {
            largArrivee = false;
        }

        ViseeTopo lastVisee = null;
        boolean status = true;
        
        // lecture de chaque visee du bloc
        double ratio = 1. / Proprietes.getProps().getPropertieDouble(Proprietes.PR_COEFFVTOPOCALIB).doubleValue();
        for (int i = 0; i < lstLignes.size(); i++) {
            ViseeTopo visee = new ViseeTopo(decliMag, coeffCmCalib, mColor, ratio);
            // lecture de la ligne dans l'objet courant, gestion de la station en entr\u00e9e
            // si necessaire
            if (visee.litLigne(lstLignes.get(i), m_lastStation,
                    viseeInverse, largeurInverse, largArrivee, typeAzimut,
                    typePendage, rationTopoFils, this)) {
                m_lstVisees.add(visee);
                // Updated only when the line parses, so after a bad line the next one starts from
                // the previous good station.
                m_lastStation = getStationTopo(visee.getCodePtDest());
                // In depth-measure blocks, the angle of a sighting is resolved only once the
                // following sighting has been read. The guard i > 0 keeps lastVisee non-null.
                if ( typePendage == ViseeTopo.MESURE_PROF && i > 0) {
                   status = lastVisee.getAngleProfondeur(typePendage) && status;
                }  
            } else {
                mLog.trace(Log.WARNING, "litBlocVisees", Lang.getMsg("Erreur sur la vis\u00e9e pourr la ligne %% sur le fichier %%"), new Object[] {lstLignes.get(i), m_nomFich});
                status = false;
            }
            lastVisee = visee;
        }
        return status;

    }

    /** retourne le type de la vision en fct de la chaine indiquee */
    private int getTypeVisee(String val) {

        if (val.equals("Degd")) {
            return ViseeTopo.ANGLE_DEGRE_DECIMAUX;
        }
        if (val.equals("Deg")) {
            return ViseeTopo.ANGLE_DEGRE_MINUTE;
        }
        if (val.equals("Gra")) {
            // grades
            return  ViseeTopo.ANGLE_GRADE ;
        }
        if (val.equals("%")) {
            // angle en %
            return ViseeTopo.ANGLE_PRCENT;
        }
        mLog.trace(Log.ERROR, "getTypeVisee", Lang.getMsg("Type de vis\u00e9e inconnue") + ": " + val);
        // An unknown unit returns 0 and logs an error, but does not fail the block.
        return  0;

    }

    /** retourne vrai si la ligne est une ligne de param?tres de s?ance topo */
    private boolean isLigneParam(String ligne) {

        // A line shorter than 10 characters is never a parameter line, even if it starts with
        // "Param ".
        if (ligne == null || ligne.length() < 10)
            return false;
        if (ligne.indexOf("Param ") == 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Lecture des lignes d'entete du fichier.
     * 
     * @param lstLignes : liste des lignes ? lire.
     * @return vrai si la lecture c'est bien pass?.
     */
    private boolean litConfigEntete(ArrayList<String> lstLignes) {

        boolean status = true;
        for (int i = 0; i < lstLignes.size(); i++) {
            String ligne = lstLignes.get(i);
            if (ligne.indexOf("Version") == 0) {
                // version
                m_numVersion = ligne.substring(8);

                mLog.trace(Log.DEBUG, "litConfigEntete", "Lecture du fichier VTopo "
                        + ligne);
                if (!m_numVersion.equals("5.02")) {
                    mLog.trace(Log.WARNING, "litConfigEntete", Lang.getMsg("Fichier VTopo version %% alors que la version support\u00e9e est 5.02. Risque d'incompatibilit\u00e9 dans les donn\u00e9es lues"), new Object[] {m_numVersion});
                }
            } else if (ligne.indexOf("Trou ") == 0) {
                // nom de la cavit? et position du point origine
                mLog.trace(Log.DEBUG, "litConfigEntete",
                        "Lecture de la postion du trou : " + ligne);
                // "Trou Embut de la pinée,983.780,3273.416,1485,LT3" gives the name "Embut de la
                // pinée", X 983.78 and Y 3273.416. With fewer than four fields, m_PT1X and m_PT1Y
                // keep their earlier values (-1 from the constructor).
                String[] tab = ligne.split(",");
                m_nomCavite = tab[0].substring(5); // cavit?
                if (tab.length >= 4) {
                    // lecture du premier point
                    Double val = Tools.readDoubleValue(tab[1]);
                    if (val == null) {
                        mLog.trace(Log.DEBUG, "litConfigEntete",
                                "mauvais format de valeur num\u00e9rique : val="
                                        + tab[1]);
                        return false;
                    }
                    m_PT1X = val.doubleValue();
                    val = Tools.readDoubleValue(tab[2]);
                    if (val == null) {
                        mLog.trace(Log.DEBUG, "litConfigEntete",
                                "mauvais format de valeur num\u00e9rique : val="
                                        + tab[2]);
                        return false;
                    }
                    m_PT1Y = val.doubleValue();
                }
            } else if (ligne.indexOf("Entree") == 0) {
                // identifiant de la station entr?e trou
                m_stationDepart = ligne.substring(7);
                mLog.trace(Log.DEBUG, "litConfigEntete",
                        "station topo d'entr\u00e9e=" + m_stationDepart);
                // ajout du point a la liste si non existant
                getStationTopo(m_stationDepart);
            } else {
                mLog.trace(Log.DEBUG, "litConfigEntete", "Ligne non g\u00e9r\u00e9e : " + ligne);
            }
        }
        if (status) {
            mLog.trace(Log.INFO, "litConfigEntete",
                    Lang.getMsg("Lecture du fichier VTopo %% pour la cavit\u00e9 %%"),
                    new Object[] { m_nomFich, m_nomCavite });
        }
        return status;

    }

    /** suppression des coordonnees des stations is changement de rotation */
    private void cleanPositionsStations() {
        
        Enumeration<String> cles = m_lstStations.keys();
        while (cles.hasMoreElements()) {
            m_lstStations.get(cles.nextElement()).resetPosition();
        }
    }
    
    /**
     * Calcul des coordonn?es de chacune des stations de la cavit?.
     * 
     * @return le statut final de l'op?ration. Faux si une erreur a ?t?
     *         d?tect?e.
     */
    private boolean calculPositionsStations() {

        // recherche de la station d'entr?e
        StationTopo depart = m_lstStations.get(m_stationDepart);
        // Fails when no "Entree" line named a station.
        if (depart == null) {
            mLog.trace(Log.ERROR, "calculPositionsStations", Lang.getMsg("Station de d\u00e9part de la topo %% introuvable"), new Object[] {m_stationDepart});
            return false;
        }
        // g?n?ration de la liste des points ? traiter
        ArrayList<StationTopo> lstStation = new ArrayList<StationTopo>(50);
        lstStation.add(depart);
        // The entrance is placed at the coordinates from the "Trou" line.
        depart.setPositionStation(m_PT1X, m_PT1Y);

        // ajout des stations aval puis des stations amont
        ajouteListeStations(lstStation, depart.getStationsSources());
        ajouteListeStations(lstStation, depart.getStationsDest());

        // Breadth-first walk from the entrance, both upstream and downstream. A station can be
        // queued many times, and the isPositionCalculee test turns repeats into no-ops. That is
        // also what stops the walk on loops in the survey network.
        while (lstStation.size() > 0) {
            StationTopo station = (StationTopo) lstStation.remove(0);

            if (station == null) {
                mLog.trace(Log.ERROR, "calculPositionsStations", Lang.getMsg("Station topo introuvable, incoh\u00e9rence dans la liste"));
                return false;
            }

            if (!station.isPositionCalculee()) {
                station.calculPosition();

                // ajout des stations avales et amont si n?c
                ajouteListeStations(lstStation, station.getStationsSources());
                ajouteListeStations(lstStation, station.getStationsDest());
            }
        }

        return true;
    }

    /**
     * Ajoute les elements d'une liste dans une autre liste.
     * 
     * @param lst1 : liste destination
     * @param lst2 : liste source
     */
    private void ajouteListeStations(ArrayList<StationTopo> lst1, ArrayList<StationTopo> lst2) {

        // ajout des composantes de la liste 2
        for (int i = 0; i < lst2.size(); i++)
            lst1.add(lst2.get(i));

    }

    /**
     * Only sets the rotation. Unlike projetePoint, calculVisee is not called here.
     */
    private void fixeAngleRotation(double angle) {
        for (int i = 0; i < m_lstVisees.size(); i++) {
            ViseeTopo visee = (ViseeTopo) m_lstVisees.get(i);
            visee.forceRotationTopo(angle);
        }
    }

    /** tests unitaires de la classe */
    public static boolean test(LstStyles lesStyles) {

        CalqueVTopo test = new CalqueVTopo();
        boolean status = StationTopo.test();
        status = ViseeTopo.test() & status;

        // determination de la liste des styles
        test.setStyles(new LstStylesSpe(lesStyles));

        // test de la lecture d'un header
        ArrayList<String> lst = new ArrayList<String>();
        lst.add("Version 5.02");
        lst.add("");
        lst.add("Trou Embut de la pin\u00e9e,983.780,3273.416,1485,LT3");
        lst.add("Groupe Alpha");
        lst.add("Entree 0");
        lst.add("Couleur 0,0,0");
        lst.add("");
        if (!test.litConfigEntete(lst)) {
            status = false;
            test.mLog.trace(Log.ERROR, "test()", "Echec lecture de ligne d'entete");
        } else {
            if (!test.m_numVersion.equals("5.02")) {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "mauvais num\u00e9ro de version lu. Attendu 5.02 , lu=" + test.m_numVersion);
            }
            if (!test.m_nomCavite.equals("Embut de la pin\u00e9e")) {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "mauvais nom de cavit\u00e9 lu. Attendu Embut de la pin\u00e9e , lu="
                        + test.m_nomCavite);
            }
            if (test.m_PT1X != 983.78) {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "mauvais coordonn\u00e9e X. Attendu 983.780 , lu=" + test.m_PT1X);
            }
            if (test.m_PT1Y != 3273.416) {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "mauvais coordonn\u00e9e Y. Attendu 3273.416 , lu=" + test.m_PT1Y);
            }
            if (!test.m_stationDepart.equals("0")) {
                status = false;
                test.mLog.trace(Log.ERROR, "test()",
                        "mauvais code station topo. Attendu \"0\" , lu="
                                + test.m_stationDepart);
            }
            if (test.m_lstStations.get(test.m_stationDepart) == null) {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "Station topo de d\u00e9part "
                        + test.m_stationDepart + " introuvable");
            }
        }

        // test de la ligne de parametres
        if (!test
                .isLigneParam("Param Deca Deg Clino Deg 0.2344 Dir,Dir,Dir Inc 0,0,0 ;Topo du 3 Juin 2004 Jean et Paul Martin;")) {
            status = false;
            test.mLog.trace(Log.ERROR, "test()", "Ligne de param\u00e8tres non reconnue");
        }
        ArrayList<String> lstLignes = new ArrayList<String>();
        lstLignes
                .add("0          0                         0.00    0.00    0.00   0.50   0.50   0.00   8.00 N I ;point prit au centre de la buse ciment, au niveau du sol (entre les 2 entr\u00e9es d'eau dans la buse;");
        lstLignes
                .add("*          a0i                       0.40   12.00    0.00   0.50   0.50   0.00   8.00 N I");
        lstLignes
                .add("0          a0i2                      0.40  192.00    0.00   0.50   0.50   0.00   8.00 I I");
        lstLignes
                .add("0          a1                        7.60    0.00  -90.00   1.00   0.80   7.70   0.50 N I");
        lstLignes
                .add("*          a1i                       1.00   12.00    9.00   1.00   0.80   2.50   0.40 I I");
        lstLignes
                .add("*          a2                        0.60   12.00   -9.00   0.10   0.10   0.00   0.05 N I");
        lstLignes
                .add("a1         a3i                       1.00  192.00    2.00   0.80   1.00   3.00   0.50 N I");
        lstLignes
                .add("*          a3                        2.30  192.00    2.00   0.50   0.30   0.60   0.50 N I");
        lstLignes
                .add("*          a4                        2.74  132.00    6.00   1.40   0.20   0.30   0.50 N I");
        lstLignes
                .add("*          a5                        2.05   21.00  -12.00   0.35   0.15   0.05   1.50 N I");
        lstLignes
                .add("*          a6                        1.06    0.00  -90.00   0.15   0.35   1.00   0.50 N I");
        lstLignes
                .add("*          a7                        1.53   25.00  -23.00   0.20   0.70   0.30   1.10 N I");
        if (!test
                .litBlocVisees(
                        "Param Deca Deg Clino Deg 0.2344 Dir,Dir,Dir Inc 0,0,0 ;Topo du 3 Juin 2004 Jean et Paul Martin;",
                        lstLignes, 100000.)) {
            status = false;
            test.mLog.trace(Log.ERROR, "test()", "Echec sur la lecture d'un bloc de vis\u00e9es topo");
        }

        // test d'une petite topo
        test.m_lstVisees.clear();
        test.m_lstStations.clear();
        status = test.litObjet("test/pinee-demo.tro", "test/");
        if (status) {
            // dessin après reprojection
            Matrice mat = Mat_Proj.getMatProjIdentity();

            // mise à l'echelle et delplacement du cadre sur le repere topo
            double coeff = 20000;
            // Scales by coeff and flips Y. The translation maps survey X 964.201 to pixel 400 and
            // Y 1874.116 to pixel 1050.
            mat.setValeur(0, 3, 400 + coeff * -964.201);
            mat.setValeur(1, 3, 1050 + coeff * 1874.116);
            mat.setValeur(0, 0, coeff);
            mat.setValeur(1, 1, -coeff);
            mat.setValeur(2, 3, 1);
            status = test.projetePoint(mat) && status;
            // enregistrement sur disque
            Timage img = new Timage();
            img.creeImageVide(800, 1200, TColorList.getColor("BLANC"));
            // Waits for the parallel drawing before compositing the layer.
            status = MultiProc.attendreFinCalculs() && status;
            status = test.ajouteDessinCarte(img.getGraphics(), null) && status;
            status = img.enregistreFichierImage("test/result/report-topo-Vtopo.png") && status;
        }
        
        // test vis\u00e9es avec d\u00e9nivel\u00e9 de mesure
        test = new CalqueVTopo();
        test.setStyles(new LstStylesSpe(lesStyles));
        status = test.litObjet("test/Test1.tro", "test/");
        if (status) {
            // dessin après reprojection
            Matrice mat = Mat_Proj.getMatProjIdentity();

            // mise à l'echelle et delplacement du cadre sur le repere topo
            double coeff = 10000;
            // Maps the survey point (0.2, 0.2) to pixel (350, 350).
            mat.setValeur(0, 3, 350 + coeff * -0.2);
            mat.setValeur(1, 3, 350 + coeff * 0.2);
            mat.setValeur(0, 0, coeff);
            mat.setValeur(1, 1, -coeff);
            mat.setValeur(2, 3, 1);
            status = test.projetePoint(mat) && status;
            // enregistrement sur disque
            Timage img = new Timage();
            img.creeImageVide(700, 700, TColorList.getColor("BLANC"));
            status = MultiProc.attendreFinCalculs() && status;
            status = test.ajouteDessinCarte(img.getGraphics(), null) && status;
            status = img.enregistreFichierImage("test/result/report-Test1-Vtopo.png") && status;
            // liste des stations de controle
            String[] lstStation = new String[]{"0","22","5","30a","13","41","42",};
            // valeurs théoriques
            double[] positX = new double[]{ 0.20,  0.18483, 0.22004,   0.21317,  0.20888,  0.16961,  0.22725 };
            double[] positY = new double[]{ 0.20,  0.21037, 0.19380,   0.22514,  0.17982,  0.18447,  0.17955 };
            // controle des coordonneres
            for (int i = 0; i < lstStation.length; i++) {
                StationTopo st = (StationTopo) test.m_lstStations.get(lstStation[i]);
                String s;
                if (st == null) {
                    s = "Point topo " + lstStation[i] + " introuvable dans la topo Test1.tro";
                    test.mLog.trace(Log.ERROR, "test()", s);
                    status = false;
                } else {
                    // Tolerance of 1e-5 in the units returned by getX and getY.
                    if (Math.abs(positX[i] - st.getX()) > .00001 || Math.abs(positY[i] - st.getY()) > .00001) {
                        test.mLog.trace(Log.ERROR, "test()", "Ecart de coordonn\u00e9es du point topo " + lstStation[i] + " : attendu (" 
                                + positX[i] +"," + positY[i] + ") obtenu (" + st.getX() + "," + st.getY()+ ")");
                        status = false;
                    } else {
                        s = "Controle des coordonn\u00e9es du point topo " + lstStation[i] + " : \u00e9cart obtenu en X : "
                        + Math.abs(positX[i] - st.getX()) * 100000 + " cm et en Y : " + Math.abs(positY[i] - st.getY())*100000 + " cm";
                        test.mLog.trace(Log.DEBUG, "test()", s);
                    }
                    test.mLog.trace(Log.DEBUG, "test()", "position du point " + lstStation[i] + " = " 
                            + st.getPositionCarte().x +"," + st.getPositionCarte().y);
                }
            }
        }
        
        // affichage du r\u00e9sultat
        if (status)
            test.mLog.trace(Log.INFO, "test()", "Test du module CalqueVTopo OK");
        else
            test.mLog.trace(Log.ERROR, "test()", "Test du module CalqueVTopo En erreur");

        return status;

    }

    /**
     * classe permettant le dessin d'un sous-ensemble de l'image.
     */
    private class DessinVisees implements CalculElementaire {

        int m_deb;

        int m_fin;

        Timage m_img;

        TColor m_coul;

        int m_mini;

        int m_xmin;

        int m_ymin;

        /**
         * cr?ation d'une tache de dessin d'un sous-ensemble de l'image.
         * 
         * @param debut : indice de d?but de dessin des visees.
         * @param fin : indice de fin de dessin (non inclus).
         * @param img : image de destination.
         * @param coul : couleur de dessin.
         * @param mini : ?paisseur minimale du trait.
         * @param minx : coordonn?e x de d?part du dessin.
         * @param miny : coordonn?e y de d?part du dessin.
         */
        public DessinVisees(int debut, int fin, Timage img, TColor coul, int mini, int minx,
                int miny) {

            m_deb = debut;
            m_fin = fin;
            m_img = img;
            m_coul = coul;
            m_mini = mini;
            m_xmin = minx;
            m_ymin = miny;

        }

        /**
         * Execution du dessin d'un sous-ensemble de l'image.
         */
        public boolean Run() {

            // Uses the outer layer's file name, for the log only.
            String nom = Tools.getNomFichierSeul(m_nomFich);
            boolean status = true;
            mLog.trace(Log.DEBUG, "Run", "Tache de dessin des visees topo du fichier " + nom + " de l'indice "
                    + m_deb + " \u00e0 " + m_fin);
            for (int i = m_deb; i < m_fin; i++) {
                ViseeTopo visee = (ViseeTopo) m_lstVisees.get(i);
                visee.setColor(m_coul);
                visee.setLargeurMin(m_mini);
                status = visee.dessineObj(m_img, m_xmin, m_ymin) & status;
            }
            mLog.trace(Log.DEBUG, "Run", "Fin de la Tache de dessin des visees topo du fichier " + nom + " de l'indice "
                    + m_deb + " \u00e0 " + m_fin);
            return status;
        }

        /**
         * 
         * @return description de la tache de calcul
         */
        public String toString() {

            return "calque " + Tools.getNomFichierSeul(m_nomFich) + " indice "
                    + m_deb + " \u00e0 " + m_fin;
        }

    }

}
