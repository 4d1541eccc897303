/*
 * Holds a map's grid and a list of layers, projects them through the map matrix, and draws arrows
 * onto the map background. raffraichirCarte projects the grid on every call, but projects the
 * layers only while the point type is PT_3D. setTypePoint therefore decides what a refresh covers.
 * initCarteVide builds the empty layer list, identity matrices and a grid from another map's
 * styles, so it must run before ajouterCalque.
 */
package fr.ixrotor.karto.carte;

import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.calques.Obj_LstPtGraph;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.thread.MultiProc;

import java.awt.Point;
import java.util.ArrayList;

/**
 * Carte imagette : carroyage et liste de calques projetés avec la matrice de la carte.
 **/

public class CarteImagette extends CarteBase
{
    // Types de points affichés.
    public static int PT_3D        = 0;
    /**
     * PT_CALIB and PT_CALIB_TOPO both equal 1, so setting either one makes isPtTopo false and
     * layer projection is skipped.
     */
    public static int PT_CALIB      = 1;
    public static int PT_CALIB_TOPO      = 1;

    private int m_typePt = PT_3D;

    /**
     * Constructeur standard.
     **/
    public CarteImagette(String nom)
    {
        // nom de la carte.
        m_nomCarte = nom;
    }

    public void setTypePoint(int type)
    {
        m_typePt = type;
    }

    private boolean isPtTopo()
    {
        if(m_typePt == PT_3D)
            return true;
        return false;
    }

    public boolean raffraichirCarte()
    {
        boolean status = m_carroyage.projetePoint(m_matrice);
        if(isPtTopo())
        {
            for (int i = 0; i < m_lstObjets.size(); i++)
            {
                // Status ends false if the grid or any layer fails to project. Each layer's
                // projetePoint is evaluated before "&& status", so one failure does not stop later
                // layers from being projected.
                status = m_lstObjets.get(i).projetePoint(m_matrice) && status;
            }
        }
        MultiProc.attendreFinCalculs();
        return status;
    }

    /**
     * Construction d'une carte imagette vide. (pour les calques)
     * @param carte  Carte imagette originelle (qui embarque le calque). Non null.
     **/
    public void initCarteVide(CarteBase carte)
    {
        m_carroyage = new Carroyage(carte.getStyles());
        // Identity matrices let the layers of this empty map project with their coordinates
        // unchanged.
        m_matrice = Mat_Proj.getMatProjIdentity();
        m_matriceInverse = Mat_Proj.getMatProjIdentity();
        m_isModified = false;
        m_lstObjets = new ArrayList<Obj_Calque>();
        if(carte != null)
            setStyles(carte.getStyles()); // styles.
    }

    /**
     *  Retirer un point topo particulier.
     * @param pt Point topo particulier
     **/
    public void removePtTopoParticulier(Pt_Graph pt)
    {
        // Acts only when the map holds exactly one layer, which is then cast to Obj_LstPtGraph.
        // With zero or several layers, nothing is removed.
        if(m_lstObjets.size() == 1)
        {
            if(m_lstObjets.get(0).isMember(pt))
            {
                Obj_LstPtGraph liste = (Obj_LstPtGraph)m_lstObjets.get(0);
                liste.supprimePoint(pt);
            }
        }
    }

    public void traceFleche(Point pt1, Point pt2)
    {
        TColor coul = TColorList.getColor("bleu");
        m_fondCarte.dessineTrait(pt1.x, pt1.y, pt2.x, pt2.y, coul);

        double deltaX = pt2.getX()-pt1.getX();
        double deltaY = pt2.getY()-pt1.getY();

        int taille = 8;

        // Skips the head when the two ends are less than one pixel apart on both axes, which also
        // keeps the divisions below from using a divisor under 1.
        if(Math.max(Math.abs(deltaX), Math.abs(deltaY))<1)
            return;

        // Scales the direction so that its larger component becomes taille pixels. For example,
        // pt1=(0,0) and pt2=(20,10) give deltaX=8 and deltaY=4.
        if(Math.abs(deltaX)>Math.abs(deltaY))
        {
            deltaY = taille*deltaY/Math.abs(deltaX);
            if(deltaX>0)
                deltaX = taille;
            else
                deltaX = -taille;
        }
        else
        {
            deltaX = taille*deltaX/Math.abs(deltaY);
            if(deltaY>0)
                deltaY = taille;
            else
                deltaY = -taille;
        }

        // Draws a bar across the start point, perpendicular to the line: with deltaX=8 and
        // deltaY=4 it runs from (-4,8) to (4,-8). The next two strokes are the sides of the head,
        // here from (8,14) and (16,-2) to the tip at (20,10).
        m_fondCarte.dessineTrait((int)(pt1.getX()-deltaY), (int)(pt1.getY()+deltaX), (int)(pt1.getX()+deltaY), (int)(pt1.getY()-deltaX), coul);
        m_fondCarte.dessineTrait((int)(pt2.getX()-deltaY-deltaX), (int)(pt2.getY()+deltaX-deltaY), (int)(pt2.getX()), (int)(pt2.getY()), coul);
        m_fondCarte.dessineTrait((int)(pt2.getX()+deltaY-deltaX), (int)(pt2.getY()-deltaX-deltaY), (int)(pt2.getX()), (int)(pt2.getY()), coul);
    }
 
    public void ajouterCalque(Obj_Calque calque)
    {
        m_lstObjets.add(calque);
    };

}
