/*
 * Displays a map in a Swing panel, either as a stored BufferedImage (loaded from a file or URL, or
 * created blank) or as an Obj_ImageGraph drawn on demand. Each update records the image size in
 * m_width/m_height, sets it as the preferred size and repaints. getWidth/getHeight are overridden
 * to return that recorded size, so every method here that uses them works in image dimensions. The
 * XOR tracing methods draw temporary shapes straight onto the panel's Graphics, so drawing the
 * same shape a second time erases it. moveToPosition and getPositionCentre scroll and read the
 * view in image coordinates.
 */
package fr.ixrotor.karto.ihm;

import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

// Le panel sur lequel ont dessine les cartes
public class PanelImage extends JPanel {

	private Log mLog=new Log("PanelImage");
	
	/**
	 * These two fields are what the overridden getWidth/getHeight return, and they bound
	 * getZoneVisible and traceGrandPlusXORMode; both stay 0 until an image is set.
	 */
	private int m_width=0;  // Memo des dimensions de l'image.
	private int m_height=0; // Si une image de dimensions différentes est recalculée, on modifie la taille du panel.

	private static final long serialVersionUID = 3579090353014934678L;
	/**
	 * When this is non-null, paintComponent draws it and ignores m_ImageToDraw.
	 */
	BufferedImage m_Image = null; // l'image a dessiner
	Obj_ImageGraph m_ImageToDraw=null; 
	
	public PanelImage() throws HeadlessException {
		super();
	}

	// Appelle cette méthode lorsqu'une carte a été recalculée.
	// On réaffiche cette nouvelle carte.
	public void majImageCarte(Obj_ImageGraph img) {
		mLog.trace(Log.DEBUG,"majImageCarte" , "Enregistrement de la carte dans le panel" );
		// The preferred size follows the new image, so an enclosing scroll pane can resize its
		// scroll range.
		m_ImageToDraw=img;		m_height=img.getHeight();		m_width=img.getWidth();			    				
		setPreferredSize(new Dimension(m_width,m_height));
		repaint();
	}
	
	// Raffiche la zone si les dimensions sont identiques
	public void majImageCarte(Obj_ImageGraph img, Rectangle zone) {
		// When the size is unchanged, only the given zone is drawn at once on the current Graphics
		// before the repaint; any other size falls back to the full update, which also resizes the
		// panel.
		if ((m_height==img.getHeight())&&(m_width==img.getWidth())) {
			mLog.trace(Log.DEBUG,"majImageCarte" , "Enregistrement de la carte dans le panel" );
			m_ImageToDraw=img;		
			m_ImageToDraw.ajouteDessinCarte(this.getGraphics(), zone); 
		    repaint();
		}	
		else majImageCarte(img); 
	}
	
	/**
	 * Overriding JComponent's bounds: callers get the image size, not the on-screen size of the
	 * component.
	 */
	public int getWidth() {return m_width;}
	public int getHeight() {return m_height;}

	public boolean chargeImage(String fich) {
		boolean ok=false;
		Timage monImg=new Timage();
		// On failure no field changes and false is returned.
		if (monImg.ouvreFichierImage(fich, null)) {
			m_Image=monImg.getImage();
			m_height=m_Image.getHeight();
			m_width=m_Image.getWidth();
			mLog.trace(Log.DEBUG,"chargeImage" , "carte dimensions : "+this.m_width+"x"+this.m_height );
			setPreferredSize(new Dimension(m_width,m_height));
			repaint();
			ok=true;
		} else {
			mLog.trace(Log.ERROR,"chargeImage" , Lang.getMsg("Erreur au chargement de l'image")+ " " + fich );
		}
		return ok;
	}

	public boolean chargeImageFromURL(String url) {
		boolean ok=false;
		Timage monImg=new Timage();
		if (monImg.ouvreUrlImage(url)) {
			m_Image=monImg.getImage();
			m_height=m_Image.getHeight();
			m_width=m_Image.getWidth();
			mLog.trace(Log.DEBUG,"chargeImageFromURL" , "carte dimensions : "+this.m_width+"x"+this.m_height );
			setPreferredSize(new Dimension(m_width,m_height));
			repaint();
			ok=true;
		} else {
			mLog.trace(Log.ERROR,"chargeImageFromURL" , Lang.getMsg("Erreur au chargement de l'image")+ " " + url );
		}
		return ok;
	}
	
	public void creerImageVide(int width, int height, TColor coul) {
		Timage monImg=new Timage();
		monImg.creeImageVide(width, height, coul);
		m_Image=monImg.getImage();
		m_height=m_Image.getHeight();
		m_width=m_Image.getWidth();
		mLog.trace(Log.DEBUG,"creerImageVide" , "carte dimensions : "+this.m_width+"x"+this.m_height );
		setPreferredSize(new Dimension(m_width,m_height));
		repaint();
	}

	// Dessine la partie visible de l'image
	@Override
	protected void paintComponent(Graphics g) {
		Rectangle zone2=this.getVisibleRect();
		// A 0x0 visible rectangle is widened to the whole image, keeping its own x and y.
		if ( (zone2.width==0)&&(zone2.height==0)&&(m_Image!=null)) {
			zone2.width=m_Image.getWidth();
			zone2.height=m_Image.getHeight();
		}
		if ( m_Image!=null) {
			// getSubimage needs a rectangle inside the image, hence the call with the image bounds
			// before the visible part is cut out.
			Rectangle zone=Tools.getZoneIntersection(zone2,new Rectangle(0,0,m_Image.getWidth(),m_Image.getHeight()) ); 
			g.drawImage(m_Image.getSubimage(zone.x,zone.y,zone.width,zone.height), zone.x, zone.y, null);
		} else {
			if (m_ImageToDraw!=null) m_ImageToDraw.ajouteDessinCarte(g, zone2);
			else mLog.trace(Log.DEBUG,new Exception("trace"),"paintComponent" , "WARNING paint total demandé, mais m_Image=null" );
		}
	}
	
	// Si zone est non spécifiée, donner la zone actuellement visible
	protected Rectangle getZoneVisible(Rectangle zone) {
		if (zone==null) zone=this.getVisibleRect();
		// Borner la zone d'impression
		Rectangle zone2=new Rectangle(zone.x,zone.y,zone.width,zone.height);
		// Clips to the image. Example: x=-20, width=100, m_width=50 gives x=0, width=80; then
		// 0+80>50 cuts width to 50.
		if (zone.x<0) {  zone2.width+=zone.x;  zone2.x=0; }
		if (zone.y<0) { zone2.height+=zone.y; zone2.y=0; }
		if ((zone2.x+zone2.width)>m_width) zone2.width=m_width-zone2.x;
		if ((zone2.y+zone2.height)>m_height) zone2.height=m_height-zone2.y;
		return zone2;
	}
	
	protected BufferedImage getImagePanneau() {
		int width=this.getWidth();
		int height=this.getHeight();
		// The size comes from the overridden getters, so it matches the image; the BufferedImage
		// constructor throws IllegalArgumentException if either size is 0.
		BufferedImage image = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		this.paintAll(g);
		g.dispose();
		return image;
	}

	private void setColorTrace(Graphics graph) {
	    // In XOR mode each pixel drawn is swapped between white and black, so a second identical
	    // drawing restores the pixels under it.
	    graph.setColor(Color.white);
	    graph.setXORMode(Color.black);
		
	}

	public void  traceRectangleXORMode(Point pt1,Point pt2) {
		Graphics graphPanel=this.getGraphics();
		// Drawing happens on a copy, so the XOR mode set here is not left on the panel's Graphics.
		Graphics graph=graphPanel.create();
		setColorTrace(graph);
		if ((null!=graph)&&(null!=pt1)&&(null!=pt2)) {
			graph.drawLine((int)pt1.getX(), (int)pt1.getY(), (int)pt1.getX(), (int)pt2.getY());
			graph.drawLine((int)pt1.getX(), (int)pt1.getY(), (int)pt2.getX(), (int)pt1.getY());
			graph.drawLine((int)pt1.getX(), (int)pt2.getY(), (int)pt2.getX(), (int)pt2.getY());
			graph.drawLine((int)pt2.getX(), (int)pt1.getY(), (int)pt2.getX(), (int)pt2.getY());
		}
		graph.dispose();
		graphPanel.dispose();
	}

	public void  traceCroixXORMode(int x,int y) {
		Graphics graphPanel=this.getGraphics();
		Graphics graph=graphPanel.create();
		setColorTrace(graph);
		int taille=10;
		if (null!=graph) {
			graph.drawLine(x-taille, y-taille, x+taille, y+taille);
			graph.drawLine(x-taille, y+taille, x+taille, y-taille);
		}
		graph.dispose();
		graphPanel.dispose();

	}

	public void  traceLigneXORMode(Point pt1,Point pt2) {
		Graphics graphPanel=this.getGraphics();
		Graphics graph=graphPanel.create();
		setColorTrace(graph);
		if ((null!=graph)&&(null!=pt1)&&(null!=pt2)) {
			graph.drawLine((int)pt1.getX(), (int)pt1.getY(), (int)pt2.getX(), (int)pt2.getY());

		}
		graph.dispose();
		graphPanel.dispose();
	}
	

	// Tracer une flèche
	public void  traceFlecheXORMode(Point pt1,Point pt2) {
		Graphics graphPanel=this.getGraphics();
		Graphics graph=graphPanel.create();
		setColorTrace(graph);
		if ((null!=graph)) {
			graph.drawLine(pt1.x, pt1.y, pt2.x, pt2.y);

			// calcul le détail de la fleche:
			double deltaX=pt2.getX()-pt1.getX();
			double deltaY=pt2.getY()-pt1.getY();
			int taille=8;
			// Below one pixel in both directions only the shaft is drawn, with no head.
			if (Math.max(Math.abs(deltaX),Math.abs(deltaY))<1) { graph.dispose(); graphPanel.dispose(); return; }
			// The larger component is scaled to taille and the other in proportion. Example:
			// pt1=(0,0), pt2=(40,10) gives deltaX=8, deltaY=2.
			if (Math.abs(deltaX)>Math.abs(deltaY)) {
				deltaY=taille*deltaY/Math.abs(deltaX);
				if (deltaX>0) deltaX=taille;
				else deltaX=-taille;
			} else {
				deltaX=taille*deltaX/Math.abs(deltaY);
				if (deltaY>0) deltaY=taille;
				else deltaY=-taille;
			}
			// Trait perpendiculaire à l'origine, puis pointe de la flèche
			graph.drawLine((int)(pt1.getX()-deltaY), (int)(pt1.getY()+deltaX), (int)(pt1.getX()+deltaY), (int)(pt1.getY()-deltaX));

			// Continuing the example, the two barbs run from (30,16) and from (34,0) to the tip
			// (40,10); the tick at the origin runs from (-2,8) to (2,-8).
			graph.drawLine((int)(pt2.getX()-deltaY-deltaX), (int)(pt2.getY()+deltaX-deltaY), (int)pt2.getX(), (int)pt2.getY());
			graph.drawLine((int)(pt2.getX()+deltaY-deltaX), (int)(pt2.getY()-deltaX-deltaY), (int)pt2.getX(), (int)pt2.getY());

		}
		graph.dispose();
		graphPanel.dispose();
	}
	
	
	// Tracer un grand plus sur toute la hauteur et la largeur du panel
	public void  traceGrandPlusXORMode(int x,int y) {
		Graphics graphPanel=this.getGraphics();
		Graphics graph=graphPanel.create();
		setColorTrace(graph);
		if (null!=graph) {
			// The lines span the recorded image size, not the panel's on-screen size.
			graph.drawLine(x,0, x, this.getHeight());
			graph.drawLine(0,y, this.getWidth(),y);
		}
		graph.dispose();
		graphPanel.dispose();

	}

	
	// Fait défiler le panel pour centrer la position donnée (en coordonnées de l'image)
	public void moveToPosition(Point positImg) {
		if (positImg!=null) {
			Rectangle visibleRect=getVisibleRect( );
			// Only the top-left corner is clamped at 0; scrollRectToVisible deals with the far
			// edges. Example: position (300,200) with a 400x300 view asks for the rectangle at
			// (100,50).
			int x=positImg.x-visibleRect.width/2;
			int y=positImg.y-visibleRect.height/2;
			if (x<0) x=0;
			if (y<0) y=0;
			scrollRectToVisible(new Rectangle(x,y,visibleRect.width,visibleRect.height));
		} else mLog.trace(Log.DEBUG,"moveToPosition" , "pas de positionnement (param=null)");
	}
	
	// Centre de la zone visible
	public Point getPositionCentre() {
		// The result is in the same coordinates that moveToPosition takes, so passing it back
		// there keeps the view in place, apart from clamping at the edges.
		Rectangle visibleRect=getVisibleRect( );
		int x=visibleRect.x+visibleRect.width/2;
		int y=visibleRect.y+visibleRect.height/2;
		return new Point(x,y);
	}

}
