/*
 * Draws a horizontal or vertical ruler strip for a map, with a tick and a coordinate label at each
 * grid step. majRegleCarte sizes the panel to the map's width or height by SIZE pixels and
 * rebuilds the image in the configured ruler colour. It calls dessineRegle only when a map is
 * given, and paintComponent then draws that image. dessineRegle moves between pixel and terrain
 * coordinates through the map to place each tick.
 */
package fr.ixrotor.karto.carte;

import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class RegleCarte extends JPanel
{
    private static final long serialVersionUID = -5516308621281310698L;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    
    /**
     * Fixed thickness of the strip in pixels, across its orientation; it also sets the tick length
     * and the label offsets.
     */
    private static final int SIZE = 20;
    
    private Log mLog;

    private int m_orientation;    
    
    Timage m_regle = null;

    public RegleCarte(int orientation)
    {
        mLog = new Log("RegleCarte");
        m_orientation = orientation;
        // With no map yet, an empty 1000-pixel strip is created so paintComponent has an image to
        // draw.
        majRegleCarte(null);
    }

    public void majRegleCarte(CarteBase carte)
    {
        int width = SIZE;
        int height = SIZE;
        if(m_orientation==HORIZONTAL)
        {
            if(carte != null)
                width = carte.getWidth();
            else
                width = 1000;  
        }
        else
        {
            if(carte != null)
                height = carte.getHeight();
            else
                height = 1000; // valeur arbitraire pour dessiner tout de même.
        }
        mLog.trace(Log.DEBUG, "majImageCarte","carte dimensions : " + width + "x" + height +" carte " + m_orientation);
        setPreferredSize(new Dimension(width, height));
        m_regle = new Timage();
        m_regle.creeImageVide(width, height, TColorList.getColor(Proprietes.getProps().getPropertie(Proprietes.PR_REGLECOLOR)));
        if(carte!=null)
            dessineRegle(carte);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if(m_regle != null)
            g.drawImage(m_regle.getImage(), 0, 0, null);
    }

    protected void dessineRegle(CarteBase carte)
    {
        mLog.trace(Log.DEBUG, "dessineRegle","Dessin de la règle " + m_orientation);
        Style style = carte.getStyles().getStyle("CARROYAGE");
        // Grid step in terrain units: the map's Y step for a vertical ruler, replaced by the X
        // step when the ruler is horizontal.
        double pasT = carte.getPasCarroyY();
        boolean isHoriz = (m_orientation==HORIZONTAL);
        Matrice mat = carte.getPositionTerrain(0, 0);
        double start = mat.getY();
        double coord2 = mat.getX();// coord terrain
        TColor coul = style.getPropertieColor("COULEUR_PT");
        int lgImg = carte.getHeight();
        double end;
        if (isHoriz)
        {
            pasT = carte.getPasCarroyX();
            start = mat.getX();
            coord2 = mat.getY();
            mat = carte.getPositionTerrain(carte.getWidth(), 0);
            end = mat.getX();
            lgImg = carte.getWidth();
        }
        else
        {
            // Pixel row 0 gives the top terrain Y, kept as end, and the bottom row gives start, so
            // the loop still counts upward from start to end.
            mat = carte.getPositionTerrain(0, carte.getHeight());
            end = start;
            start = mat.getY();
            mLog.trace(Log.DEBUG, "dessineRegle","Dessin de la règle verticale start=" + start + " end=" + end);
        }
        // Pixels per terrain unit, truncated to an int; for example, 1000 pixels over 500 terrain
        // units gives 2.
        int pasImg = (int)(lgImg / (end-start));
        start = Tools.getArrondit(start, pasT);
        mLog.trace(Log.DEBUG, "dessineRegle","Dessin de la règle start arrondit=" + start);
        // Starting at minus pasImg makes lastPosImg+pasImg equal 0 below, so the other terrain
        // coordinate is read at pixel 0.
        int lastPosImg = -pasImg;

        m_regle.setDefaultFont(style.getTexteFont());

        int epaisseur = style.getResizedVal("EPAISSEUR");
        int d2 = epaisseur/2;
        // Places one tick per grid step, from the rounded start while the value stays below end;
        // each tick's pixel position comes from converting its terrain coordinate back through the
        // map.
        for(double curseur=start; curseur<(end);curseur+=pasT)
        {
            String text = Tools.printDoubleDecimal(curseur, 3);
            int x2,x1,y1,y2;
            // Recuperation de la coordonnee de la for pour le carroyage (x ou y selon l'orientation de la regle)
            if (isHoriz)
            {
                mat = carte.getPositionTerrain(lastPosImg+pasImg, 0);
                coord2 = mat.getY();// coord terrain
                mat = carte.getPositionPixel(curseur, coord2);
                x1 = x2 = (int)mat.getX(); // coord pixel
                // With SIZE 20 the tick runs from row 19 up to row 5 (20>>2), and the label sits 5
                // pixels right of the tick's foot and 5 pixels above it.
                y1 = SIZE-1;
                y2 = SIZE>>2;
                m_regle.dessineTexte(x1+5, y1-5, coul, text, null, null);
            }
            else
            {
                mat = carte.getPositionTerrain(0, lastPosImg+pasImg);
                coord2 = mat.getX();// coord terrain
                mat = carte.getPositionPixel(coord2, curseur);
                y1 = y2 = (int)mat.getY(); // coord pixel
                // The tick spans columns 5 to 19, and its vertical label is drawn at column 14, 5
                // pixels above the tick.
                x1 = SIZE>>2;
                x2 = SIZE-1;

                m_regle.dessineTexteVertical(x2-5, y1-5, coul, text, null, null);
                mLog.trace(Log.DEBUG, "dessineRegle","regle verticale, trait coord : " + x1 + "," + y1 + " à " + x2 + "," + y2);
            }
            // Ticks thicker than 1 become filled rectangles centred on the tick line. For example,
            // epaisseur 3 gives d2=1, so a vertical tick covers x1-1 to x1+1 over the span y2 to
            // y1.
            if(epaisseur==1)
                m_regle.dessineTrait(x1, y1, x2, y2, coul);
            else if(x1 == x2)
                m_regle.dessineRectangle(x1-d2, y2, epaisseur, y1-y2, coul, true);
            else
                m_regle.dessineRectangle(x1, y1-d2, x2-x1, epaisseur, coul, true);
        }
    }
}
