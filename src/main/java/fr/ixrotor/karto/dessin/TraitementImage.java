package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.dessin.segmentation.PolygoneKarto;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.poly2tri.geometry.polygon.PolygonPoint;

public class TraitementImage
{
	private boolean [][] m_pixelsContour ;

	static int cpt = 1 ;

	private Log mLog;

	/**
	 * Constructeur de la classe 
	 */
	public TraitementImage()
	{
		mLog = new Log("TraitementImage");
	}

	/**
	 * Recherche les contours dans l'image <br>
	 * et retourne la liste des contours
	 * @param couleur la couleur des pixels a utiliser pour la detection des contours
	 * @param buffer image a traiter
	 * @return la liste des contours d'un type donne
	 */
	public ArrayList<PolygoneKarto> getListeContours(int couleur, BufferedImage buffer)
	{
		// initialise la matrice a FALSE
		m_pixelsContour = new boolean [buffer.getWidth()][] ;
		for (int i=0 ; i < buffer.getWidth() ; i++)
		{
			m_pixelsContour[i] = new boolean[buffer.getHeight()] ;

			for (int j=0 ; j < buffer.getHeight() ; j++)
				m_pixelsContour[i][j] = false ;
		}
		// marque les pixels des contours dans la matrice
		for (int i=0 ; i < buffer.getWidth() ; i++)
			for (int j=0 ; j < buffer.getHeight() ; j++)
				m_pixelsContour[i][j] = isInContour(i,j,couleur, buffer) ;

		mLog.trace(Log.DEBUG2, "getListeContours","recherche des contour sur une image de "+buffer.getWidth()+" par "+buffer.getHeight());
		PolygoneKarto polygone;
		// cree la liste des contours
		ArrayList<PolygoneKarto> liste = new ArrayList<PolygoneKarto>(40) ;
		for (int i=0 ; i < buffer.getWidth() ; i++)
		{
			for (int j=0 ; j < buffer.getHeight() ; j++)
			{
				if (m_pixelsContour[i][j])
				{
					mLog.trace(Log.DEBUG2, "getListeContours","nouveau contour \u00e0 partir de ("+i+","+j+")" );
					polygone = getContour(buffer, i,j) ;
					// n'ajoute que des polygones ayant au moins 5 points
					if (polygone.pointCount() > 4)
						liste.add(polygone) ;
				}
			}
		}

		// simplifie les contours !
		for (int i=0 ; i < liste.size() ; i++)
		{
			mLog.trace(Log.DEBUG2, "getListeContours","traitement du contour N\u00b0"+i+" qui a "+liste.get(i).pointCount()+" points") ;
			liste.get(i).simplifieContour() ;
		}

		// Iterating backwards lets remove(i) run without skipping the next item. Contours that
		// simplify down to 3 points or fewer are dropped.
		for (int i=liste.size()-1 ; i >=0 ; i--)
		{
				// supprime tous les polygones a 3 points ou moins
			if (liste.get(i).pointCount() <= 3)
				liste.remove(i) ;
		}

		return liste ;
	}

		/**
		 * Recherche le contour a partir d'un pixel
		 * @param buffer image qui contient la zone a vectoriser
		 * @param i,j x,y debut recherche du contour
		 * @return le polygone du contour
		 */
	private PolygoneKarto getContour(BufferedImage buffer, int i, int j)
	{
		PolygoneKarto polygone = new PolygoneKarto() ;
		int x = i ;
		int y = j ;
		mLog.trace(Log.DEBUG2, "getContour","D\u00e9but de d\u00e9tection contour \u00e0 la position ("+x+","+y+")");
		while (m_pixelsContour[x][y])
		{
			// ajoute le point au polygone
			polygone.addPoint(new PolygonPoint(x,y)) ;
			mLog.trace(Log.DEBUG2, "getContour","ajout du pixel ("+x+","+y+")");
			
			// elimine le point de notre liste de contours
			m_pixelsContour[x][y] = false ;

			// regarde autour si d'autres points touchent encore nos contours !
			if (x > 0)
			{
				if (y > 0)
				{
					if (m_pixelsContour[x][y-1])
					{
						y -= 1 ;
						continue ;
					}
					if (m_pixelsContour[x-1][y-1])
					{
						x -= 1 ;
						y -= 1 ;
						continue ;
					}
					if (m_pixelsContour[x-1][y])
					{
						x -= 1 ;
						continue ;
					}
				}
				if ((y < buffer.getHeight()-1) && (m_pixelsContour[x-1][y+1]))
				{
					x -= 1 ;
					y += 1 ;
					continue ;
				}
			}
			else
			if ((x == 0) || (x == buffer.getWidth() -1))
			{
				if ((y > 0) && (m_pixelsContour[x][y-1]))
				{
					y -= 1 ;
					continue ;
				}
				if ((y < buffer.getHeight()-1) && (m_pixelsContour[x][y+1]))
				{
					y += 1 ;
					continue ;
				}
			}

			if (y < buffer.getHeight() -1)
			{
				if (m_pixelsContour[x][y+1])
				{
					y += 1 ;
					continue ;
				}
				if (x < buffer.getWidth() -1)
				{
					if (m_pixelsContour[x+1][y+1])
					{
						// When the pixel to the right is also a contour, the walk steps right
						// rather than diagonally, so that pixel is not left behind.
						if (!m_pixelsContour[x+1][y])
						{
							x += 1 ;
							y += 1 ;
							continue ;
						}
						x+=1 ;
						continue ;						
					}
					
					if (m_pixelsContour[x+1][y])
					{
						x += 1 ;
						continue ;
					}
				}
			}

			if ((y > 0) && (x<buffer.getWidth() -1) && (m_pixelsContour[x+1][y-1]))
			{
				x += 1 ;
				y -= 1 ;
				continue ;
			}

			if ((y == 0) || (y == buffer.getHeight()-1))
			{
				if ((x > 0) && (m_pixelsContour[x-1][y]))
				{
					x -= 1 ;
					continue ;
				}
				if ((x < buffer.getWidth()-1) && (m_pixelsContour[x+1][y]))
				{
					x += 1 ;
					continue ;
				}
			}
		}

		mLog.trace(Log.DEBUG2, "getContour","fin de d\u00e9tection contour \u00e0 la position ("+x+","+y+") avec "+polygone.pointCount()+" points");
		// A gap larger than 3 pixels between the start and the end is only logged; the open
		// polygon is still returned. For example, (0,0) to (3,2) gives sqrt(13) ≈ 3.61.
		if (distance(i, j, x, y)  > 3)
		{
			// on doit pouvoir trouver un chemin entre les 2 (le point de debut et de fin)
			mLog.trace(Log.WARNING, "getContour", Lang.getMsg("Distance trop importante entre (%%,%%) et (%%,%%) : distance = %%. bug probable dans la d\u00e9tection de droites"), new Object[]{Integer.valueOf(i), Integer.valueOf(j), Integer.valueOf(x), Integer.valueOf(y), Double.valueOf(distance(i, j, x, y))});
			mLog.trace(Log.DEBUG, "getContour", "pixels du trac\u00e9 : "+polygone.getBornesListe() );
		}

		return polygone ;
	}

	/**
	 * Calcule la distance entre deux pixels
	 * @return la distance entre (x1,y1) et (x2,y2)
	 */
	private static double distance(int x1, int y1, int x2, int y2)
	{
		int dx = x1-x2 ;
		int dy = y1-y2 ;
		return Math.sqrt(dx*dx+dy*dy) ;
	}

	/**
	 * Indique si le pixel est sur un contour
	 * @param i,j position x,y du pixel a tester
	 * @param couleur la couleur des pixels a utiliser pour la detection des contours
	 * @param buffer image a tester
	 * @return true si c'est un contour, false sinon
	 */
	private static boolean isInContour(int i,int j, int couleur, BufferedImage buffer)
	{
		if (buffer.getRGB(i,j) != couleur)
			return false ;

		if (i>0 && buffer.getRGB(i-1,j) != couleur)
			return true ;
		
		// si on est sur le bord gauche on considere qu'on est dans le contour
		if (i == 0)
			return true ;
		
		if ((i<buffer.getWidth()-1) && (buffer.getRGB(i+1,j) != couleur))
			return true ;
		
		// si on est sur le bord droit on considere qu'on est dans le contour
		if (i==buffer.getWidth()-1)
			return true ;
		
		if ((j>0) && (buffer.getRGB(i,j-1) != couleur))
			return true ;
		
		// si on est sur le bord haut on considere qu'on est dans le contour
		if (j==0)
			return true ;
		
		if (j<buffer.getHeight()-1 && (buffer.getRGB(i,j+1) != couleur))
			return true ;
		
		// si on est sur le bord bas on considere qu'on est dans le contour
		if (j==buffer.getHeight()-1)
			return true ;

		return false ;
	}
}
