package fr.ixrotor.karto.calques.vtopo;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Classe définissant une station topo (liste de visée avec des vecteurs positionnant en x,y,z ou que en x,y)
 * une station topo est placée si l'une de ses visée arrivée ou départ est placée.
 **/

public class StationTopo
{
    private Log mLog = new Log("StationTopo");

    private String m_nom;

    private ArrayList<ViseeTopo> m_viseeArrivee = new ArrayList<ViseeTopo>(10); // Liste des vecteurs de visée se terminant à la station
    private ArrayList<ViseeTopo> m_viseeDepart = new ArrayList<ViseeTopo>(10); // Listes des vecteurs de visee partant de la station

    private double m_positX;
    private double m_positY;
    private Point m_positCarte;

    private double m_largeurGauche = 0;
    private double m_largeurDroite = 0;
    private double m_profondeur = 0;

    private boolean m_isPositionCalculee = false;

    public StationTopo(String nom)
    {
        mLog = new Log("StationTopo");
        // -1 is only a placeholder. m_isPositionCalculee, not the coordinates, tells whether the
        // station is placed.
        m_positX = -1;
        m_positY = -1;
        m_nom = nom;
}

    public String toString()
    {
        return "Station " + m_nom + " position calculee=" +  m_isPositionCalculee + " nb visee arrivée=" + m_viseeArrivee.size() + " nb visée départ=" + m_viseeDepart.size();
    }

    public String getCode()
    {
        return m_nom;
    }

    public double getX()
    {
        return m_positX;
    }
    
    public double getY()
    {
        return m_positY;
    }
    
    /**
     * Positionner le point d'une station topo.
     * @param x   Coordonnee x du point sur le Terrain
     * @param y   Coordonnee y du point sur le Terrain
     **/
    public void setPositionStation(double x, double y)
    {
        m_positX = x;
        m_positY = y;
        m_isPositionCalculee = true;
    }

    /**
     * Keeps the largest value seen on each side, so widths never shrink. Values not above 0 leave
     * the initial 0.
     */
    public void setLargeur(double gauche, double droite)
    {
        if(gauche > m_largeurGauche)
            m_largeurGauche = gauche;
        if(droite > m_largeurDroite)
            m_largeurDroite = droite;
    }

    public double getProfondeur()
    {
        return m_profondeur;
    }

    /**
     * A new array {gauche, droite} on each call; writing into it does not change the station.
     */
    public double[] getLargeur()
    {
        return new double[] { m_largeurGauche, m_largeurDroite };
    }

    public String getNom()
    {
        return m_nom;
    }

    public void setProfondeur(double val)
    {
        m_profondeur = val;
    }
    /**
     * Ajout d'une visée ou parcours de plusieurs stations topos arrivants à cette station.
     **/
    public void ajoutViseeArrivee(ViseeTopo visee)
    {
        // Also sets this station as the visée's destination so both stay linked; adding the same
        // visée twice lists it twice.
        m_viseeArrivee.add(visee);
        visee.setDest(this);
    }

    /**
     * Ajout d'une visée ou parcours de plusieurs stations topos partant de cette station.
     **/
    public void ajoutViseeDepart(ViseeTopo visee)
    {
        m_viseeDepart.add(visee);
        visee.setSource(this);
    }

    /**
     * Calcul de la position de la station à partir des visées au départ ou à l'arrivée déjà positionnées
     **/

    public void calculPosition()
    {
        // Arrival visées are tried before departure ones. The first placed neighbour giving a
        // non-null position wins, and later visées are not checked against it.
        for (int i = 0; i < m_viseeArrivee.size(); i++)
        {
            StationTopo pt = m_viseeArrivee.get(i).getStationDepart();
            if(pt.isPositionCalculee())
            {
                double[] tab = m_viseeArrivee.get(i).getPositionDest();
                // A null position from a placed neighbour is logged, and the search moves on to
                // the next visée.
                if(tab != null)
                {
                    setPositionStation(tab[0], tab[1]);
                    return;
                }
                else
                    mLog.trace(Log.ERROR, "calculPosition", Lang.getMsg("Erreur imprévue dans le programme"));
            }
        }
                       
        for (int i = 0; i < m_viseeDepart.size(); i++)
        {
            StationTopo pt = m_viseeDepart.get(i).getStationArrivee();
            if(pt.isPositionCalculee())
            {
                double[] tab = m_viseeDepart.get(i).getPositionSource();
                if(tab != null)
                {
                    setPositionStation(tab[0], tab[1]);
                    return;
                }
                else
                    mLog.trace(Log.ERROR, "calculPosition", Lang.getMsg("Erreur imprévue dans le programme"));
            }
        }
        // Reached only when no visée gave a position; the station keeps its previous position and
        // flag.
        mLog.trace(Log.WARNING, "calculPosition", 
            Lang.getMsg("Impossible de calculer la position de la station topo %% car toutes les visées sont non renseignées"), new Object[] { m_nom });
    }

    public boolean isPositionCalculee()
    {
        return m_isPositionCalculee;
    }

    public ArrayList<StationTopo> getStationsSources()
    {
        // Built on each call; a station reached by several visées appears once per visée.
        ArrayList<StationTopo> lst = new ArrayList<StationTopo>();
        for (int i = 0; i < m_viseeArrivee.size(); i++)
            lst.add(m_viseeArrivee.get(i).getStationDepart());
        return lst;
    }

    public ArrayList<StationTopo> getStationsDest()
    {
        ArrayList<StationTopo> lst = new ArrayList<StationTopo>();
        for (int i = 0; i < m_viseeDepart.size(); i++)
            lst.add(m_viseeDepart.get(i).getStationArrivee());
        return lst;
    }

    public boolean projetePoint(Matrice mat)
    {
        if(!isPositionCalculee())
        {
            mLog.trace(Log.ERROR, "projetePoint", Lang.getMsg("Position de la station %% non calculée. Projection impossible."), new Object[] {m_nom});
            return false;
        }
        // Homogeneous column vector: row 3 set to 1 lets the translation part of mat apply.
        Matrice mPt = new Matrice(4, 1);
        mPt.setX(m_positX);
        mPt.setY(m_positY);
        mPt.setValeur(3, 0, 1);
        mPt = mat.multiplie(mPt);
        // The int cast truncates toward zero, e.g. 12.9 gives 12 and -0.5 gives 0.
        m_positCarte = new Point((int)mPt.getX(), (int)mPt.getY());
        return true;
    }

    public Point getPositionCarte()
    {
        return m_positCarte;
    }

    public void resetPosition()
    {
        // setPositionStation sets the flag to true, so the flag must be cleared after that call,
        // not before.
        setPositionStation(-1, -1);
        m_isPositionCalculee = false;
    }

    public boolean isInZone(Rectangle rec)
    {
        // No rectangle means no restriction. Otherwise m_positCarte must already be set by a
        // successful projetePoint; edges count as inside.
        if(rec == null)
            return true;
        if(m_positCarte.x<rec.x)
            return false;
        if(m_positCarte.y<rec.y)
            return false;
        if(m_positCarte.x>rec.x+rec.width)
            return false;
        if(m_positCarte.y>rec.y+rec.height)
            return false;
        return true;
    }

    public static boolean test()
    {
        boolean status = true;
        StationTopo test = new StationTopo("0");
        
        if(status)
        {
            test.mLog.trace(Log.INFO, "test()", "Test du module StationTopo OK");
        }
        else
            test.mLog.trace(Log.ERROR, "test()", "Test du module StationTopo En erreur");
        return status;
    }
}
