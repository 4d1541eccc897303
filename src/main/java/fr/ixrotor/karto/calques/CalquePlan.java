package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.carte.Carte;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.ihm.popup.FenCalibPlan;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * La classe CalquePlan permet de calibrer une image et de la placer dans l'espace projectif afin
 * d'afficher sa projection sur les autres calques.
 * L'image peut être déformée (selon le type de calibration)
 *
 */
public class CalquePlan extends CalquePlanBase {

    private Log mLog = new Log("CalquePlan");

    @Override
    public ArrayList<Obj_ImageGraph> getListPoints(Rectangle rec) {
        // Always null here, so callers must handle a null list.
        return null;
    }

    /**
     * Returns copies of the calibration points, leaving out point 1, which the three-point setter
     * appends itself, so that setter and getter round-trip.
     */
    public ArrayList<Pt_Calib> getListPtCalib() {
        ArrayList<Pt_Calib> lst = new ArrayList<Pt_Calib>();
        for (int i=0;i<m_lstPt.size();i++) {
            Pt_Calib pt = m_lstPt.get(i);
            // Only a point matching point 1 on both image coordinates is dropped, so any other
            // point at that same image position is dropped too.
            if (pt.getXImg()!= m_PT1X_img || pt.getYImg()!= m_PT1Y_img) {
                lst.add(pt.clone());
            }
        }
        return lst;

    }

    /**
     * @return    les formats des fichiers suportés
     */
    public static String[] getTypesFichierImage(){
        return Timage.getLstFormatImageRead();
    }

    /**
     * retourne le point 3 en coordonnees image
     */
    public Point getPoint3(){
        return new Point(m_PT3X_img, m_PT3Y_img);
    }

    /**
     * @return l'angle en degré du vecteur nord
     */
    public double getDecalNord() {
        return m_decalNord;
    }

    /**
     * Modifie l'angle en degré du vecteur nord
     * @param decal
     */
    public void setDecalNord(double decal) {
        // The flag is sticky: setting the same value again never clears an earlier modification.
        m_isModified= m_isModified || (m_decalNord!=decal);
        m_decalNord = decal;
    }


    /**
     * @return l'échelle de la carte (en m/pixels)
     */
    public double getEchelle() {
        return m_echelle;
    }

    /**
     * Modifie l'échelle de la carte
     * @param echelle
     */
    public void setEchelle(double echelle) {
        // Same sticky rule as the north angle: an unchanged scale keeps the flag as it was.
        m_isModified= m_isModified || m_echelle!=echelle;
        m_echelle = echelle;
    }


    private void copyParamPtE(Pt_Graph ptE) {
        m_PT1X_img = ptE.getXImg();
        m_PT1Y_img = ptE.getYImg();
        m_PT1X     = ptE.getXTerrain();
        m_PT1Y     = ptE.getYTerrain();
        m_isModified = true;
    }

    /**
     * Affecte les paramètres du plan pour une calibration à 2 points
     * @param ptE   premier point
     * @param ptP   deuxième point
     */
    public void setParamCalibration(Pt_Graph ptE, Pt_Graph ptP) {
        m_typeCal = CalquePlanBase.CALIB_2PT;
        copyParamPtE(ptE);
        m_PT2X_img = ptP.getXImg();
        m_PT2Y_img = ptP.getYImg();
        m_PT2X     = ptP.getXTerrain();
        m_PT2Y     = ptP.getYTerrain();
        m_isModified = true;
    }

    /**
     * Affecte les paramètres du plan pour une calibration par le nord
     * @param ptE   premier point d'échelle
     * @param pt2   deuxième point (image)
     * @param pt3   troisième point (image)
     */
    public void setParamCalibration(Pt_Graph ptE, Point pt2, Point pt3) {
        // Only image coordinates are kept for points 2 and 3; their terrain values are left as
        // they were.
        m_typeCal = CalquePlanBase.CALIB_NORD;
        copyParamPtE(ptE);
        m_PT2X_img = pt2.x;
        m_PT2Y_img = pt2.y;
        m_PT3X_img = pt3.x;
        m_PT3Y_img = pt3.y;
        m_isModified = true;
    }

    /**
     * Affecte les paramètres du plan pour une calibration à plus de 2 points
     * @param ptE   premier point
     * @param lstPt autres points de calibration
     */
    public void setParamCalibration(Pt_Graph ptE, ArrayList<Pt_Calib> lstPt) {
        m_typeCal = CalquePlanBase.CALIB_PTCAL;
        copyParamPtE(ptE);
        // Cleared first so that repeated calls replace the points instead of piling them up.
        m_lstPt.clear();
        for (int i=0;i<lstPt.size();i++) {
            m_lstPt.add(lstPt.get(i));
        }

        // Point 1 is appended last, so the list always holds every calibration point, the first
        // one included.
        m_lstPt.add(new Pt_Calib(ptE.getXImg(),ptE.getYImg(),ptE.getXTerrain(),ptE.getYTerrain()));
        m_isModified = true;
    }

    /**
     * retourne un CALIB_xx suivant le type de calibration
     */
    public int getTypeCalib() {
        return m_typeCal;
    }


    /**
     * initialise un tous nouveau calque. Ouvre la fenetre de calibration
     */
    public boolean calibrerNouveauPlan (String fich_img, Carte carte, Pt_Graph pt) {

        FenCalibPlan fen = new FenCalibPlan(Lang.getMsg("Calibration d'un plan"));
        boolean status = false;
        mLog.trace(Log.DEBUG,"calibrerNouveauPlan","tentative de calibration du plan "+fich_img);
        m_ImagePlan = new Timage();
        // On failure nothing else is set up and the window is never shown.
        if (!m_ImagePlan.ouvreFichierImage(fich_img, null)) {
            mLog.trace(Log.ERROR,"calibrerNouveauPlan",Lang.getMsg("Fichier image du plan introuvable") + ": "+fich_img);
            return false;
        }
        m_nomFichTopo = Tools.nomLongFichier(fich_img);
        initNomStyle();
        m_nomFich = Tools.getNomDuDossier(m_nomFichTopo) + Tools.getNomFichierSansSuffix(m_nomFichTopo)+"."+getTypesFichier()[0].toLowerCase();

        // The new plan starts with identity matrices and point-calibration type; only the terrain
        // position of point 1 comes from the given point.
        m_MatriceImage = Mat_Proj.getMatProjIdentity();
        m_MatriceCarte = Mat_Proj.getMatProjIdentity();
        m_typeCal =CalquePlanBase. CALIB_PTCAL;
        m_PT1X = pt.getXTerrain();
        m_PT1Y = pt.getYTerrain();
        m_code = pt.getCode();

        m_lstStyles = new LstStylesSpe(carte.getStyles());
        // The window edits a clone, and data is copied back only when input is confirmed. The
        // fields set above stay on this layer even if the user cancels.
        fen.init(CalquePlan.this.clone(),getCalqueCalibration (carte));
        if (fen.isSaisieOK()) {
            mLog.trace(Log.DEBUG,"calibrerNouveauPlan","Modif du calque OK, transfere des données");
            fen.getCalque().copyDataCalib(this);
            status = true;
            mLog.trace(Log.DEBUG,"calibrerNouveauPlan","nouveau calque "+m_nomFich+" créé");
        } else {
            mLog.trace(Log.DEBUG,"calibrerNouveauPlan","Abandon de la modification du calque");
        }
        fen.dispose();
        return (status);
    }

    @Override
    public ArrayList<Obj_ImageGraph> getListPointsKO() {
        mLog.trace(Log.DEBUG,"getListPointsKO","aucun point KO sur un calque de plan");
        // Always null: an image layer has no rejected points.
        return null;
    }

    @Override
    public boolean preSelectObject(Rectangle rectangle) {
        mLog.trace(Log.DEBUG,"preSelectObject","Fonction de sélection non dévellopée pour les calques d'image");
        // Always false, so nothing is ever pre-selected on this layer.
        return false;
    }

    public Timage getImagePlan() {
        return m_ImagePlan;
    }

    /**
     * retourne un tableau avec les deux coordonnees x,y du point
     */
    public double[] getPositionPixel(int x, int y){
        double[] tab = new double[2];
        // Uses the map matrix, not the image matrix used by the projection tests.
        Matrice mat = positionPixel(x, y, m_MatriceCarte);
        tab[0] = mat.getX();
        tab[1] = mat.getY();
        return tab;
    }



    public static boolean test(LstStyles lesStyles) {

        CalquePlan test = new CalquePlan();
        boolean status = true;
        test.setStyles(new LstStylesSpe(lesStyles));

        // test de charement d'un fichier par 2 points

        status = test.litObjet("test/topo_grotte.clq", "test/");
        // Each later check is combined with &&, so one failure stays recorded.
        status = test.projetePoint(Mat_Proj.getMatProjIdentity()) && status;
        if (test.m_MatriceImage==null) {
            test.mLog.trace(Log.ERROR,"test",Lang.getMsg("Anomalie : la matrice de projection est nulle !!"));
            return false;
        }

        if (status) {
            // Homogeneous column vector: x, y, z, then 1 in row 3, so the translation part of the
            // 4x4 matrix applies.
            Matrice pt  = new Matrice(4,1);
            pt.setX(test.m_PT1X_img);
            pt.setY(test.m_PT1Y_img);
            pt.setValeur(3, 0, 1d);

            // test de la projection du point 1
            status = reprojetePoint (test, pt, 1, test.m_PT1X, test.m_PT1Y, 2);

            // test de la projection du point 2
            pt.setX(test.m_PT2X_img);
            pt.setY(test.m_PT2Y_img);
            status = reprojetePoint (test, pt, 2, test.m_PT2X, test.m_PT2Y, 2) && status;

        }
        if (status) {
            status = test.litObjet("test/topo_reduite.clq", "test/");
            status = test.projetePoint(Mat_Proj.getMatProjIdentity()) && status;
            if (test.m_MatriceImage==null) {
                test.mLog.trace(Log.ERROR,"test",Lang.getMsg("Anomalie : la matrice de projection est nulle !!"));
                return false;
            }

            if (status) {
                Matrice pt  = new Matrice(4,1);
                pt.setX(test.m_PT1X_img);
                pt.setY(test.m_PT1Y_img);
                pt.setValeur(3, 0, 1d);

                // test de la projection du point 1
                status = reprojetePoint (test, pt, 1, test.m_PT1X, test.m_PT1Y, 3);

                // test de la projection du point 2
                int fact = 3;
                // North calibration: the image vector from point 2 to point 3, scaled by fact, is
                // added to point 1. With a scale of 0.5 m/pixel and fact 3, the expected terrain Y
                // is PT1Y + 1.5.
                pt.setX(test.m_PT1X_img+fact*(-test.m_PT2X_img+test.m_PT3X_img));
                pt.setY(test.m_PT1Y_img+fact*(-test.m_PT2Y_img+test.m_PT3Y_img));
                double vx = test.m_PT1X;
                double vy = test.m_PT1Y+test.m_echelle*fact;
                status = reprojetePoint (test, pt, 2, vx, vy, 3) && status;

                // test de la projection du point 3
                pt.setX(test.m_PT1X_img-fact*(-test.m_PT2Y_img+test.m_PT3Y_img));
                pt.setY(test.m_PT1Y_img+fact*(-test.m_PT2X_img+test.m_PT3X_img));
                vx = test.m_PT1X+test.m_echelle*fact;
                vy = test.m_PT1Y;
                status = reprojetePoint (test, pt, 3, vx, vy, 3) && status;
            }

        }

        // test de l'ecriture d'un calque
        status = test.ecritObjet(".", "test/result/topo_reduite.clq")!=null && status;
        status = test.litObjet("test/topo_calibree.clq", "test/") && status;

        status = test.projetePoint(Mat_Proj.getMatProjIdentity()) && status;
        if (test.m_MatriceImage==null) {
            test.mLog.trace(Log.ERROR,"test",Lang.getMsg("Anomalie : la matrice de projection est nulle !!"));
            return false;
        }

        // test de la projection des points d'étalonage
        if (status) {

            for (int i=0;i<test.m_lstPt.size();i++) {
                Matrice pt  = new Matrice(4,1);
                Pt_Calib ptT = test.m_lstPt.get(i);
                pt.setX(ptT.getXImg());
                pt.setY(ptT.getYImg());
                pt.setZ(0);
                pt.setValeur(3, 0, 1d);
                // The list size is passed as the number of measures, which sets the tolerance in
                // reprojetePoint.
                status = reprojetePoint (test, pt, i , ptT.getMatriceTerrain().getX(), ptT.getMatriceTerrain().getY(), test.m_lstPt.size()) && status;
            }
        }


        if (status) {
            test.mLog.trace(Log.INFO,"test()","Test du module CalquePlan OK");
        } else {
            test.mLog.trace(Log.ERROR,"test()","Test du module CalquePlan En erreur");
        }

        return status;

    }

    /**
     * Test la reprojeption d'un point
     * @param test  Calque à tester
     * @param pt    pt en coordonnees image
     * @param num   num pour le logg du point
     * @param vx    valeur attendue en x coord terrain
     * @param vy    valeur attendue en y coord terrain
     * @param nbMesure nombre de mesures
     * @return  true si ok
     */
    private static boolean reprojetePoint(CalquePlan test, Matrice pt, int num, double vx, double vy, int nbMesure) {
        boolean status = true;
        Matrice pt2 = test.m_MatriceImage.multiplie(pt);
        test.mLog.trace(Log.DEBUG,"test","coord img x="+pt.getX()+" y="+pt.getY());
        // The status turns false when the product is not a 4x1 column or deviates beyond the tolerance.
        if (pt2.getNbCol()==1 && pt2.getNbLigne()==4) {
            // The tolerance is 1e-6, loosened to 1e-3 when more than 3 measures are used.
            double valMax = 0.000001;
            if (nbMesure>3) {
                valMax = 0.001;
            }
            // A deviation beyond the tolerance is logged as a warning and sets the status to false.
            if (Math.abs(vx-pt2.getX())>valMax) {
                status = false;
                test.mLog.trace(Log.WARNING,"test()","Gros écart sur la projection du point en %%. Attendu %% obtenu %% écart : %%", "X",vx,pt2.getX(),(-vx+pt2.getX()));
            } else {
                test.mLog.trace(Log.DEBUG,"test()","projection du point "+num+". attendu X="+vx +" obtenu X="+pt2.getX()+" ecart ="+(-vx+pt2.getX()));
            }
            if (Math.abs(vy-pt2.getY())>valMax) {
                status = false;
                test.mLog.trace(Log.WARNING,"test()","Gros écart sur la projection du point en %%. Attendu %% obtenu %% écart : %%", "Y",vy,pt2.getY(),(-vy+pt2.getY()));
            } else {
                test.mLog.trace(Log.DEBUG,"test()","projection du point "+num+". attendu Y="+vy +" obtenu Y="+pt2.getY()+" ecart ="+(-vy+pt2.getY()));
            }

            Mat_Proj matInv = new Mat_Proj();
            for (int i=0;i<3;i++) {
                for (int j=0;j<4;j++) {
                    matInv.setValeur(i, j, test.m_MatriceImage.getValeur(i, j));
                }
            }

        } else {
            status = false;
            test.mLog.trace(Log.ERROR,"test",Lang.getMsg("anomalie lors de la projection du point"));
        }
        return status;
    }
}
