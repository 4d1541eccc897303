package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.thread.CalculElementaire;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.util.ArrayList;

/*
 * Classe de manipulation d'image en vue d'affichage et de traitement
 * graphique sur écran dans le rendu d'une carte
 */
public class TimageDessin extends Image {

    /**
     * Side of a drawing tile in pixels for the projected image draw.
     */
    private static int SEUIL_PIXEL_SPLIT = 1000;

    // image de travail
    protected BufferedImage m_buffer = null;

    // contexte graphique standard
    protected Graphics2D mGraph;

    private Log mLog;

    // fontes par défaut de dessin
    protected java.awt.Font mDefaultFont = null;

    // nom du fichier associé à l'image
    protected String m_nomFichier = null;

    /**
     * Constructeur de l'objet
     */
    public TimageDessin() {
	// m_buffer stays null after construction; every method that reads it needs an image assigned
	// first.
	mLog = new Log("TimageDessin");

    }

    /**
     * Retourne le contexte graphique
     * 
     * @return Graphics2D
     */
    public Graphics2D getGraphics() {
	// retourne le contexte graphique de l'image
	if (mGraph == null)
	    mGraph = m_buffer.createGraphics();
	// The context is created once and cached, so colour, font and transform set by one drawing
	// call stay in force for the next.
	return mGraph;
    }

    /**
     * Retourne la hauteur de l'image
     * 
     * @return hauteur
     */
    @Override
    public int getHeight(ImageObserver observer) {
	return m_buffer.getHeight(observer);
    }

    /**
     * Retourne la largeur de l'image
     * 
     * @return largeur
     */
    @Override
    public int getWidth(ImageObserver observer) {
	return m_buffer.getWidth(observer);
    }

    public Object getProperty(String name, ImageObserver observer) {
	return m_buffer.getProperty(name, observer);
    }

    public ImageProducer getSource() {
	return m_buffer.getSource();
    }

    /**
     * @return le type d'un nouveau buffer qui recopie celui-ci : un buffer TYPE_CUSTOM (png 16 bits par
     * couche), que le constructeur de BufferedImage refuse, est recopié en ARGB
     */
    protected int getTypeCopie() {
	return m_buffer.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : m_buffer.getType();
    }

    /**
     * Fait une copie du buffer dans celui de destination
     */
    public void copyTo(TimageDessin dest) {
	dest.mLog = new Log("TimageDessin");

	// The destination gets a new buffer of the same type, filled with this one's pixels as default
	// ARGB ints. A 2000 by 2000 image needs a 16 MB temporary array. A TYPE_CUSTOM buffer gets an
	// ARGB one (getTypeCopie).
	int w = m_buffer.getWidth();
	int h = m_buffer.getHeight();

	// allocation des buffers images
	dest.m_buffer = new BufferedImage(w, h, getTypeCopie());
	// remplissage des buffers avec les images chargées
	dest.m_buffer.setRGB(0, 0, w, h, m_buffer.getRGB(0, 0, w, h, null, 0, w), 0, w);

	// Font objects are immutable, so sharing the reference is enough.
	dest.mDefaultFont = mDefaultFont;

	dest.m_nomFichier = m_nomFichier;
    }

    /**
     * Teste si le point est dans l'image
     */
    protected boolean isInMap(final int x, final int y) {
	// Valid coordinates run from 0 to width - 1 and from 0 to height - 1.
	if (x < 0 || y < 0 || x >= m_buffer.getWidth() || y >= m_buffer.getHeight())
	    return false;
	return true;
    }

    /**
     * Dessine un cercle de centre x,y de rayon rayon
     */
    protected void drawCercle(final int x_centre, final int y_centre, final int rayon, final TColor coul, final boolean plein) {
	// Only the centre is checked against the image; ring pixels outside it are caught below. Each
	// step plots the eight symmetric points of one octant position, and d decides whether x, y or
	// both move.
	if (isInMap(x_centre, y_centre) == false)
	    return;

	Graphics2D g;

	// contexte graphique
	g = getGraphics();
	g.setColor(coul.getColor());

	// valeur RGB de la couleur
	int vCoul = coul.getColor().getRGB();

	int y = rayon;
	int x = 0;
	int d = rayon - 1;
	while (y >= x) {
	    try {
		// If one of these eight writes falls outside the image, setRGB throws and the remaining
		// writes of this step are skipped.
		m_buffer.setRGB(x_centre + x, y_centre + y, vCoul);
		m_buffer.setRGB(x_centre + y, y_centre + x, vCoul);
		m_buffer.setRGB(x_centre - x, y_centre + y, vCoul);
		m_buffer.setRGB(x_centre - y, y_centre + x, vCoul);
		m_buffer.setRGB(x_centre + x, y_centre - y, vCoul);
		m_buffer.setRGB(x_centre + y, y_centre - x, vCoul);
		m_buffer.setRGB(x_centre - x, y_centre - y, vCoul);
		m_buffer.setRGB(x_centre - y, y_centre - x, vCoul);
	    } catch (final Exception e) {
		// pixel sur la bordure de la carte
		mLog.trace(Log.DEBUG2, "drawCercle", "Pixel sur la bordure de la carte (centre=" + x_centre + "," + y_centre + ") rayon=" + rayon);
	    }

	    if (d >= 2 * x) {
		d -= 2 * x + 1;
		x++;
	    } else if (d < 2 * (rayon - y)) {
		d += 2 * y - 1;
		y--;
	    } else {
		d += 2 * (y - x - 1);
		y--;
		x++;
	    }
	}

	// Filling draws every smaller ring down to radius 1 and then sets the centre, so recursion
	// depth equals rayon. Radius 1 is reached only through this recursion, since dessineCercle
	// sends rayon <= 1 to dessinePixel.
	if (rayon > 1 && plein) {
	    // remplissage par cercles concentriques
	    drawCercle(x_centre, y_centre, rayon - 1, coul, plein);
	} else if (rayon == 1 && plein) {
	    m_buffer.setRGB(x_centre, y_centre, vCoul);
	}
    }

    /**
     * Dessine un arc de cercle de centre x,y de rayon rayon
     */
    protected void drawArcCercle(final int x_centre, final int y_centre, final int rayon, final boolean[] octant, final TColor coul,
	    final boolean plein) {
	if (isInMap(x_centre, y_centre) == false)
	    return;

	Graphics2D g;

	// contexte graphique
	g = getGraphics();
	g.setColor(coul.getColor());

	// valeur RGB de la couleur
	int vCoul = coul.getColor().getRGB();

	int y = rayon;
	int x = 0;
	int d = rayon - 1;
	while (y >= x) {
	    try {
		// Octant k covers 45k to 45(k+1) degrees, anticlockwise from east as seen on screen, where
		// y grows downward. So 0 is east to north-east, 2 is north to north-west, and 6 is south
		// to south-east. octant needs at least 8 entries.
		if (octant[6])
		    m_buffer.setRGB(x_centre + x, y_centre + y, vCoul);
		if (octant[7])
		    m_buffer.setRGB(x_centre + y, y_centre + x, vCoul);
		if (octant[5])
		    m_buffer.setRGB(x_centre - x, y_centre + y, vCoul);
		if (octant[4])
		    m_buffer.setRGB(x_centre - y, y_centre + x, vCoul);
		if (octant[1])
		    m_buffer.setRGB(x_centre + x, y_centre - y, vCoul);
		if (octant[0])
		    m_buffer.setRGB(x_centre + y, y_centre - x, vCoul);
		if (octant[2])
		    m_buffer.setRGB(x_centre - x, y_centre - y, vCoul);
		if (octant[3])
		    m_buffer.setRGB(x_centre - y, y_centre - x, vCoul);
	    } catch (final Exception e) {
		// pixel sur la bordure de la carte
		mLog.trace(Log.DEBUG, "drawArcCercle", "Pixel sur la bordure de la carte (centre=" + x_centre + "," + y_centre + ")");
	    }

	    if (d >= 2 * x) {
		d -= 2 * x + 1;
		x++;
	    } else if (d < 2 * (rayon - y)) {
		d += 2 * y - 1;
		y--;
	    } else {
		d += 2 * (y - x - 1);
		y--;
		x++;
	    }
	}

	// Each smaller radius reuses the same octant mask, so only the selected sectors are filled.
	if (rayon > 1 && plein) {
	    // remplissage par arcs concentriques
	    drawArcCercle(x_centre, y_centre, rayon - 1, octant, coul, plein);
	} else if (rayon == 1 && plein) {
	    m_buffer.setRGB(x_centre, y_centre, vCoul);
	}
    }

    /**
     * Dessine un arc de cercle de centre x,y de rayon rayon
     */
    protected void drawArcCercle(final int x, final int y, final int rayon, final int startAngle, final int angle, final TColor coul,
	    final boolean plein) {
	// test si en dehors de la carte
	if (isInMap(x, y) == false)
	    return;

	double b;

	// contexte graphique
	Graphics2D g = getGraphics();

	// lui donne une couleur
	g.setColor(coul.getColor());

	int vCoul = coul.getColor().getRGB();

	// cas plein on dessine un polygone
	if (plein) {
	    ArrayList<Integer> listX = new ArrayList<Integer>(40);
	    ArrayList<Integer> listY = new ArrayList<Integer>(40);

	    // Angles are in degrees, anticlockwise from east on screen because dv is subtracted from
	    // y. The step is one pixel of arc (1/rayon radians) but never less than 1 degree. Radius
	    // 20 steps about 2.9 degrees; above about 57 the 1 degree floor wins, and at radius 100
	    // points lie about 1.7 pixels apart. A negative angle puts finArc before debArc, so only
	    // the centre ends up in the polygon.
	    double dmin = Math.PI / 180;

	    double debArc = startAngle * Math.PI / 180;
	    double finArc = debArc + (angle * Math.PI / 180);

	    double t = debArc;
	    while (t <= finArc) {
		double du = rayon * Math.cos(t);
		double dv = rayon * Math.sin(t);
		listX.add(Integer.valueOf((int) (x + du)));
		listY.add(Integer.valueOf((int) (y - dv)));
		// A zero radius gives b = 0 and stops after the first point.
		if ((b = Math.sqrt(du * du + dv * dv)) == 0)
		    break;
		t += Math.max(dmin, 1 / b);
	    }

	    // Closing through the centre and back to the first arc point turns the arc into a pie
	    // slice.
	    listX.add(x);
	    listY.add(y);
	    listX.add(listX.get(0));
	    listY.add(listY.get(0));

	    drawpolygone(listX, listY, coul, plein);
	} else {
	    // Same stepping as the filled branch, with each point written straight into the buffer.
	    double dmin = Math.PI / 180;

	    double debArc = startAngle * Math.PI / 180;
	    double finArc = debArc + (angle * Math.PI / 180);

	    double t = debArc;
	    while (t <= finArc) {
		double du = rayon * Math.cos(t);
		double dv = rayon * Math.sin(t);
		if (isInMap((int) (x + du), (int) (y - dv)))
		    m_buffer.setRGB((int) (x + du), (int) (y - dv), vCoul);
		if ((b = Math.sqrt(du * du + dv * dv)) == 0)
		    break;
		t += Math.max(dmin, 1 / b);
	    }
	}
    }

    /**
     * Dessine un polygone à partir de points listx et listy et remplit la zone si plein
     */
    protected void drawpolygone(final ArrayList<Integer> listX, final ArrayList<Integer> listY, final TColor coul, final boolean plein) {
	// construit le polygone
	int[] tx = new int[listX.size()];
	int[] ty = new int[listY.size()];

	// listY must hold at least as many entries as listX.
	for (int i = 0; i < listX.size(); i++) {
	    tx[i] = listX.get(i).intValue();
	    ty[i] = listY.get(i).intValue();
	}
	drawPolygone(tx, ty, coul, plein);
    }

    /**
     * Dessine un polygone à partir de points X et Y et remplit la zone si plein
     */
    protected void drawPolygone(final int[] x, final int[] y, final TColor coul, final boolean plein) {
	// controle les données
	if (x == null || y == null) {
	    mLog.trace(Log.ERROR, "drawPolygone()", Lang.getMsg("La taille des tableaux X et Y est vide !") + ' ' + "X ="
		    + x + " Y=" + y);
	    return;
	}
	if (x.length != y.length) {
	    mLog.trace(Log.ERROR, "drawPolygone()", Lang.getMsg("La taille des tableaux X et Y est différente ! taille X:%% taille Y:%%"),
		    new Object[] { Integer.valueOf(x.length), Integer.valueOf(y.length) });
	    return;
	}

	// récupère contexte graphique
	Graphics2D g = getGraphics();

	g.setColor(coul.getColor());

	// fillPolygon leaves out some boundary pixels under the AWT fill rule; the segments drawn
	// after it add the outline.
	if (plein) {
	    g.fillPolygon(x, y, x.length);
	} else {
	    g.drawPolygon(x, y, x.length);
	}

	// dessine aussi les traits
	for (int i = 1; i < x.length; i++) {
	    // Segments join consecutive points only. The last-to-first edge comes from this loop only
	    // when the list ends on its first point, as the arc builders arrange when filling.
	    dessineTrait(x[i - 1], y[i - 1], x[i], y[i], coul);
	}
    }

    /**
     * Dessine un arc d'ellipse ou une ellipse de centre x,y
     * 
     * @param x
     *            abscisse centre
     * @param y
     *            ordonnée centre
     * @param a
     *            l'angle principal de l'ellipse
     * @param w
     *            l'axe principal
     * @param h
     *            l'axe secondaire
     * @param o
     *            le paramètre de forme de l'ellipse
     * @param startAngle
     *            angle de début en degrés
     * @param angle
     *            étendue de l'arc en degrés
     */
    protected void drawArcEllipse(final int x, final int y, final double a, final int w, final int h, final double o, final int startAngle,
	    final int angle, final TColor coul, final boolean plein) {
	// pas angulaire minimal
	double dmin = Math.PI / 180;

	// cosinus de l'angle
	double c = Math.cos(a);
	// sinus de l'angle signe inversé pour changement de sens de la rotation orientation du repère
	// rotation anti horaire change dans le sens des négatifs
	double s = Math.sin(-a);

	double b;

	// contexte graphique
	Graphics2D g;

	// construit le polygone

	ArrayList<Integer> listX = new ArrayList<Integer>(40);
	ArrayList<Integer> listY = new ArrayList<Integer>(40);

	double debArc = startAngle * Math.PI / 180;
	double finArc = debArc + (angle * Math.PI / 180);

	// récupère le buffer d'image
	g = getGraphics();

	// lui donne une couleur
	g.setColor(coul.getColor());

	double t = debArc;
	while (t <= finArc) {
	    // w and h are semi-axes; dessineElipse passes half its width and height, truncated, so a
	    // width of 7 gives 3. With o = 2 the exponents are 1 and the curve is a plain ellipse. For
	    // other o, Math.pow returns NaN wherever a non-integer exponent meets a negative cosine or
	    // sine.
	    double du = w * Math.pow(Math.cos(t), o / 2);
	    double dv = h * Math.pow(Math.sin(t), o / 2);

	    // rotation du vecteur
	    double dx = c * du - s * dv;
	    double dy = s * du + c * dv;

	    // rend entier
	    listX.add(Integer.valueOf((int) (x + dx)));
	    listY.add(Integer.valueOf((int) (y - dy)));
	    // b is the distance of the point from the centre, which the rotation does not change. The
	    // step is 1/b radians with a 1 degree floor, as for the circle arc.
	    if ((b = Math.sqrt(dx * dx + dy * dy)) == 0)
		break;
	    t += Math.max(dmin, 1 / b);
	}

	// Only the filled form is closed through the centre. The outline stays open, and drawPolygon
	// joins its last point to its first.
	if (plein) {
	    listX.add(Integer.valueOf(x));
	    listY.add(Integer.valueOf(y));
	    // ajoute aussi le point du début
	    listX.add(listX.get(0));
	    listY.add(listY.get(0));
	}

	drawpolygone(listX, listY, coul, plein);
    }

    /**
     * Dessine une ellipse rotation autour de son centre à partir d'un moment d'inertie
     * 
     * @param x
     *            centre en abscisse
     * @param y
     *            centre en ordonnée
     * @param Ixx
     *            moment en X
     * @param Ixy
     *            moment croisé (ellipse tournée)
     * @param Iyy
     *            moment en Y
     */
    private void drawEllipse(final int x, final int y, final double Ixx, final double Ixy, final double Iyy, final TColor coul,
	    final boolean plein) {
	// calcul l'angle de rotation par rapport à x = intensité croisée (plan)
	double a = Math.atan2(2 * Ixy, Iyy - Ixx) / 2;
	// axes longs et courts
	double d = Math.sqrt((Ixx + Iyy) * (Ixx + Iyy) - 4 * (Ixx * Iyy - Ixy * Ixy));
	// w and h are the eigenvalues of the moment matrix [[Ixx, Ixy], [Ixy, Iyy]], truncated and
	// used directly as semi-axes. The value under the root equals (Ixx - Iyy)^2 + 4 Ixy^2, so it
	// is not negative beyond rounding. Example: Ixx = 5, Iyy = 3, Ixy = 0 gives d = 2, w = 5, h =
	// 3 and a = atan2(0, -2) / 2 = pi / 2.
	int w = (int) ((Ixx + Iyy + d) / 2);
	int h = (int) ((Ixx + Iyy - d) / 2);
	// dessine une ellipse
	this.drawArcEllipse(x, y, a, w, h, 2.0, 0, 360, coul, plein);
    }

    /**
     * Retourne la largeur de l'image
     * 
     * @return largeur
     */
    public int getLargeur() {
	return m_buffer.getWidth();
    }

    /**
     * Retourne la hauteur de l'image
     * 
     * @return hauteur
     */
    public int getHauteur() {
	return m_buffer.getHeight();
    }

    /**
     * Retourne l'image
     * 
     * @return image
     */
    public BufferedImage getImage() {
	// Returns the live buffer, so drawing on it changes this image.
	return m_buffer;
    }

    /**
     * Retourne l'emprise de l'image sous la forme d'un rectangle x,y,larg,haut
     * 
     * @return rectangle de l'image
     */
    public Rectangle getRectangle() {
	return new Rectangle(0, 0, m_buffer.getWidth(), m_buffer.getHeight());
    }

    /**
     * Modifie la police de texte par défaut
     * 
     * @param font
     *            police par défaut
     */
    public void setDefaultFont(final Font font) {
	mDefaultFont = font;
    }

    // --------------------------------------------------
    // entrées de rapport au tracé
    // toutes les coordonnées sont en coord de l'image
    // --------------------------------------------------

    /**
     * Dessine un cercle
     * 
     * @param x
     *            abscisse centre
     * @param y
     *            ordonnée centre
     * @param rayon
     *            rayon du cercle
     * @param coul
     *            couleur
     * @param plein
     *            remplissage zone
     */
    public void dessineCercle(final int x, final int y, final int rayon, final TColor coul, final boolean plein) {
	// A radius of 1 or less, including a negative one, draws a single pixel whatever plein says.
	if (rayon <= 1)
	    dessinePixel(x, y, coul);
	else
	    drawCercle(x, y, rayon, coul, plein);
    }

    /**
     * Dessine un arc de cercle
     * 
     * @param x
     *            abscisse centre
     * @param y
     *            ordonnée centre
     * @param rayon
     *            rayon du cercle
     * @param octant
     *            liste d'octants
     * @param coul
     *            couleur
     * @param plein
     *            remplissage zone
     */
    public void dessineArcCercle(final int x, final int y, final int rayon, final boolean[] octant, final TColor coul, final boolean plein) {
	drawArcCercle(x, y, rayon, octant, coul, plein);
    }

    /**
     * Dessine un arc de cercle ou un cercle entier
     * 
     * @param x
     *            abscisse centre
     * @param y
     *            ordonnée centre
     * @param rayon
     *            rayon du cercle
     * @param startAngle
     *            angle de début en degrés
     * @param angle
     *            étendue de l'arc en degrés
     * @param coul
     *            couleur
     * @param plein
     *            remplissage zone
     */
    public void dessineArcCercle(final int x, final int y, final int rayon, final int startAngle, final int angle, final TColor coul,
	    final boolean plein) {
	drawArcCercle(x, y, rayon, startAngle, angle, coul, plein);
    }

    /**
     * Dessine une ellipse à partir du rectangle x,y hauteur et largeur
     * 
     * @param x
     *            abscisse centre
     * @param y
     *            ordonnée centre
     * @param larg
     *            largeur de l'ellipse
     * @param haut
     *            hauteur de l'ellipse
     * @param coul
     *            couleur
     * @param plein
     *            remplissage zone
     */
    public void dessineElipse(final int x, final int y, final int larg, final int haut, final TColor coul, final boolean plein) {
	// dessine une ellipse
	this.drawArcEllipse(x, y, 0, larg / 2, haut / 2, 2, 0, 360, coul, plein);
    }

    /**
     * Dessine un arc d'ellipse ou une ellipse
     * 
     * @param x
     *            abscisse centre
     * @param y
     *            ordonnée centre
     * @param larg
     *            largeur de l'ellipse
     * @param haut
     *            hauteur de l'ellipse
     * @param startAngle
     *            angle de début en degrés
     * @param angle
     *            étendue de l'arc en degrés
     * @param coul
     *            couleur
     * @param plein
     *            remplissage zone
     */
    public void dessineArcElipse(final int x, final int y, final int larg, final int haut, final int startAngle, final int angle,
	    final TColor coul, final boolean plein) {
	// dessine une ellipse
	this.drawArcEllipse(x, y, 0, larg / 2, haut / 2, 2, startAngle, angle, coul, plein);
    }

    /**
     * Dessine un rectangle
     * 
     * @param x
     *            abscisse début
     * @param y
     *            ordonnée début
     * @param haut
     *            hauteur du rectangle
     * @param larg
     *            largeur du rectangle
     * @param coul
     *            couleur
     * @param plein
     *            remplissage zone
     */
    public void dessineRectangle(final int x, final int y, final int larg, final int haut, final TColor coul, final boolean plein) {
	// récupère contexte graphique
	Graphics2D g = getGraphics();

	g.setColor(coul.getColor());

	// drawRect covers larg + 1 by haut + 1 pixels while fillRect covers larg by haut, so the
	// outline is one pixel wider and taller than the filled form.
	if (plein) {
	    g.fillRect(x, y, larg, haut);
	} else {
	    g.drawRect(x, y, larg, haut);
	}
    }

    /**
     * Dessine un rectangle en utilisant un graphics donné
     * 
     * @param x
     *            abscisse début
     * @param y
     *            ordonnée début
     * @param haut
     *            hauteur du rectangle
     * @param larg
     *            largeur du rectangle
     * @param coul
     *            couleur
     * @param plein
     *            remplissage zone
     */
    public static void dessineRectangle(final Graphics g, final int x, final int y, final int larg, final int haut, final TColor coul,
	    final boolean plein) {
	g.setColor(coul.getColor());

	if (plein) {
	    g.fillRect(x, y, larg, haut);
	} else {
	    g.drawRect(x, y, larg, haut);
	}
    }

    /**
     * Dessine un trait
     * 
     * @param xDeb
     *            abscisse début
     * @param yDeb
     *            ordonnée début
     * @param xFin
     *            abscisse fin
     * @param yFin
     *            ordonnée fin
     * @param coul
     *            couleur
     */
    public void dessineTrait(final int xDeb, final int yDeb, final int xFin, final int yFin, final TColor coul) {
	Graphics2D g = getGraphics();

	g.setColor(coul.getColor());
	g.drawLine(xDeb, yDeb, xFin, yFin);
    }

    /**
     * Dessine un trait avec un graphics donné
     * 
     * @param xDeb
     *            abscisse début
     * @param yDeb
     *            ordonnée début
     * @param xFin
     *            abscisse fin
     * @param yFin
     *            ordonnée fin
     * @param coul
     *            couleur
     */
    public static void dessineTrait(final Graphics g, final int xDeb, final int yDeb, final int xFin, final int yFin, final TColor coul) {
	g.setColor(coul.getColor());
	g.drawLine(xDeb, yDeb, xFin, yFin);
    }

    /**
     * Dessine un pixel à partir d'une couleur qu'il complémente
     * 
     * @param x
     *            abscisse
     * @param y
     *            ordonnée
     * @param coul
     *            couleur à complémenter
     */
    public void dessinePixelComplementaire(final int x, final int y, final TColor coul) {
	if (x >= 0 && y >= 0 && x < m_buffer.getWidth() && y < m_buffer.getHeight())
	    m_buffer.setRGB(x, y, coul.getColorComplementaire().getRGB());
    }

    /**
     * Dessine un pixel
     * 
     * @param x
     *            abscisse
     * @param y
     *            ordonnée
     * @param coul
     *            couleur
     */
    public void dessinePixel(final int x, final int y, final TColor coul) {
	if (isInMap(x, y))
	    m_buffer.setRGB(x, y, coul.getColor().getRGB());
    }

    /**
     * Retourne la zone géographique occupée par un texte donné
     * 
     * @param x
     *            abscisse
     * @param y
     *            ordonnée
     * @param txt
     *            texte
     * @param font
     *            police
     * @return rectangle de la zone occupé par le texte
     */
    public Rectangle2D getZoneTexte(final int x, final int y, final String txt, final Font font) {
	Rectangle2D rec;
	// Empty or null text yields a 1 by 1 box at (x, y).
	Graphics2D g2D = getGraphics();

	// ne dessine pas les textes vides
	if (txt == null || txt.length() == 0)
	    return new Rectangle(x, y, 1, 1);

	// détermine le rectangle occupé par le texte
	TextLayout txtLay = new TextLayout(txt, font, g2D.getFontRenderContext());
	rec = txtLay.getBounds();
	// ajoute une marge
	rec.setRect(x, (y - rec.getHeight()), rec.getWidth() + rec.getHeight() * 0.2, rec.getHeight() * 1.25);
	return rec;
    }

    /**
     * Retourne la zone géographique occupée par un texte donné
     * 
     * @param x
     *            abscisse
     * @param y
     *            ordonnée
     * @param txt
     *            texte
     * @param font
     *            police
     * @return rectangle de la zone occupé par le texte
     */
    public static Rectangle2D getZoneTexte(final Graphics g, final int x, final int y, final String txt, final Font font) {
	Rectangle2D rec;

	// ne dessine pas les textes vides
	if (txt == null || txt.length() == 0)
	    return new Rectangle(x, y, 1, 1);

	// détermine le rectangle occupé par le texte
	TextLayout txtLay = new TextLayout(txt, font, ((Graphics2D) g).getFontRenderContext());
	rec = txtLay.getBounds();
	// ajoute une marge
	rec.setRect(x, y - rec.getHeight(), rec.getWidth() + rec.getHeight() * 0.2, rec.getHeight() * 1.25);
	return rec;
    }

    /**
     * Dessine un texte horizontal à partir d'un contexte xy + couleur + font a= 0
     * 
     * @param x
     *            abscisse
     * @param y
     *            ordonnée
     * @param coul
     *            couleur d'écriture
     * @param txt
     *            texte à écrire
     * @param font
     *            police
     * @param coulFond
     *            couleur du fond
     */
    public void dessineTexte(final int x, final int y, final TColor coul, final String txt, final Font font, final TColor coulFond) {
	// dessine un texte horizontal
	dessineTexte(x, y, coul, txt, font, coulFond, false);
    }

    /**
     * Dessine un texte vertical à partir d'un contexte xy + couleur + font a= 90
     * 
     * @param x
     *            abscisse
     * @param y
     *            ordonnée
     * @param coul
     *            couleur d'écriture
     * @param txt
     *            texte à écrire
     * @param font
     *            police
     * @param coulFond
     *            couleur du fond
     */
    public void dessineTexteVertical(final int x, final int y, final TColor coul, final String txt, final Font font, final TColor coulFond) {
	// dessine un texte vertical
	dessineTexte(x, y, coul, txt, font, coulFond, true);
    }

    /**
     * Dessine un texte à partir d'un contexte xy + couleur + font
     * 
     * @param x
     *            abscisse
     * @param y
     *            ordonnée
     * @param coul
     *            couleur d'écriture
     * @param txt
     *            texte à écrire
     * @param font
     *            police
     * @param coulFond
     *            couleur du fond
     * @param vertical
     *            vertical
     */
    private void dessineTexte(final int x, final int y, final TColor coul, final String txt, Font font, final TColor coulFond,
	    final boolean vertical) {
	Rectangle2D rec;
	Graphics2D g = getGraphics();

	// With a background and no font, mDefaultFont is used for measuring; if it is null too,
	// TextLayout gets a null font and throws. The box is drawn before the text so the text stays
	// on top.
	if (coulFond != null) {
	    g.setColor(coulFond.getColor());
	    if (font == null)
		font = mDefaultFont;
	    rec = getZoneTexte(x, y, txt, font);
	    dessineRectangle((int) rec.getX(), (int) rec.getY(), (int) rec.getWidth(), (int) rec.getHeight(), coulFond, true);
	}

	g.setColor(coul.getColor());
	// applique la fonte
	if (font != null)
	    g.setFont(font);
	else
	    // fonte par défaut
	    if (mDefaultFont != null)
		g.setFont(mDefaultFont);

	// dessine le texte
	if (vertical) {
	    // The original transform is restored because the cached context is shared by every later
	    // drawing call. Rotating by -pi/2 makes the text read upward from (x, y).
	    AffineTransform orig = g.getTransform();
	    // rotation d'un quart de tour autour du point d'ancrage
	    g.translate(x, y);
	    g.rotate(-Math.PI / 2);
	    g.drawString(txt, 0, 0);
	    g.setTransform(orig);
	} else {
	    g.drawString(txt, x, y);
	}
    }

    /**
     * Dessine un texte à partir d'un contexte xy + couleur + font
     * 
     * @param x
     *            abscisse
     * @param y
     *            ordonnée
     * @param coul
     *            couleur d'écriture
     * @param txt
     *            texte à écrire
     * @param font
     *            police
     * @param coulFond
     *            couleur du fond
     * @param vertical
     *            true si dessin vertical
     */
    public static void dessineTexte(final Graphics g, final int x, final int y, final TColor coul, final String txt, Font font,
	    final TColor coulFond, final boolean vertical) {
	Rectangle2D rec;
	// A new Serif bold 12 font is built on each call and used whenever font is null.
	final Font defFont = new Font("Serif", Font.BOLD, 12);

	if (coulFond != null) {
	    g.setColor(coulFond.getColor());
	    if (font == null)
		font = defFont;
	    rec = getZoneTexte(g, x, y, txt, font);
	    dessineRectangle(g, (int) rec.getX(), (int) rec.getY(), (int) rec.getWidth(), (int) rec.getHeight(), coulFond, true);
	}

	g.setColor(coul.getColor());
	// applique la fonte
	if (font != null)
	    g.setFont(font);
	else
	    // fonte par défaut
	    if (defFont != null)
		g.setFont(defFont);

	// dessine le texte
	if (vertical && Graphics2D.class.isAssignableFrom(g.getClass())) {
	    // Vertical text needs Graphics2D for the rotation; any other Graphics draws it
	    // horizontally.
	    AffineTransform orig = ((Graphics2D) g).getTransform();
	    // rotation d'un quart de tour autour du point d'ancrage
	    g.translate(x, y);
	    ((Graphics2D) g).rotate(-Math.PI / 2);
	    g.drawString(txt, 0, 0);
	    ((Graphics2D) g).setTransform(orig);
	} else {
	    g.drawString(txt, x, y);
	}
    }

    /**
     * Dessine un polygone à partir de points X,Y
     * 
     * @param x
     *            abscisses
     * @param y
     *            ordonnées
     * @param coul
     *            couleur polygone
     * @param plein
     *            remplissage zone
     */
    public void dessinePolygone(final int[] x, final int[] y, final TColor coul, final boolean plein) {
	drawPolygone(x, y, coul, plein);
    }

    /**
     * Dessine un polygone à partir de points X,Y avec un graphics donné
     * 
     * @param g
     *            contexte graphique
     * @param x
     *            abscisses
     * @param y
     *            ordonnées
     * @param coul
     *            couleur polygone
     * @param plein
     *            remplissage zone
     */
    public static void dessinePolygone(final Graphics g, final int[] x, final int[] y, final TColor coul, final boolean plein) {
	// controle les données
	if (x == null || y == null)
	    return;
	if (x.length != y.length)
	    return;

	g.setColor(coul.getColor());

	if (plein) {
	    g.fillPolygon(x, y, x.length);
	} else {
	    g.drawPolygon(x, y, x.length);
	}

	// dessine aussi les traits
	for (int i = 1; i < x.length; i++) {
	    dessineTrait(g, x[i - 1], y[i - 1], x[i], y[i], coul);
	}
    }

    /**
     * Dessine une image en coordonnées écran et avec rotation et dilatation choix de l'échelle entre écran et image en pixels
     * 
     * @param monImg
     *            image
     * @param x
     *            centre abscisse
     * @param y
     *            centre ordonnée
     * @param rotation
     *            rotation
     * @param echelle
     *            échelle
     */
    public boolean dessineImage(final Timage monImg, final int x, final int y, final double rotation, final double echelle) {
	Graphics2D g = getGraphics();

	// matrice de transformation m00 m10 m01 m11 m02 m12
	AffineTransform xform = new AffineTransform(echelle, 0.0, 0.0, echelle, x - (monImg.getLargeur() * echelle / 2.0), y
		- (monImg.getHauteur() * echelle / 2.0));
	// The translation puts the scaled image's centre on (x, y): a 200 by 100 image at scale 0.5
	// drawn at (300, 200) starts at (250, 175). rotation is in degrees and negated, so a positive
	// value turns the image anticlockwise on screen.
	if (rotation != 0.0)
	    xform.rotate(-rotation * Math.PI / 180.0, monImg.getLargeur() / 2.0, monImg.getHauteur() / 2.0);

	boolean status = true;
	if (g.drawImage(monImg.m_buffer, xform, null) == false) {
	    mLog.trace(Log.WARNING, "dessineImage", Lang.getMsg("Problème lors du dessin de l'image %% retour false de la fonction"),
		    new Object[] { monImg.m_fichActif });
	    mLog.trace(Log.DEBUG, "dessineImage", "posit 0,0 : x=" + (x - (monImg.getLargeur() * echelle / 2.0)) + " y="
		    + (y - (monImg.getHauteur() * echelle / 2.0)));
	    status = false;
	}
	return status;
    }

    /**
     * Dessine une image à partir d'une matrice de transformation
     * 
     * @param monImg
     *            image
     * @param mat
     *            matrice de transformation de l'image
     * @return true si le dessin est complet
     */
    public boolean dessineImage(final Timage monImg, final Matrice mat) {
	// Only the first two rows are read. The translation comes from the last column, so a 3 by 3 or
	// 4 by 4 homogeneous matrix gives its x and y offsets there.
	if (mat.getNbCol() > 4 || mat.getNbLigne() < 2) {
	    mLog.trace(Log.ERROR, "dessineImage()", Lang.getMsg("Matrice de transformation incorrecte, mauvaise taille."));
	    return false;
	}

	int j = mat.getNbCol() - 1;
	Double tx = mat.getValeur(0, j);
	Double ty = mat.getValeur(1, j);

	// récupère le buffer d'image
	Graphics2D g = getGraphics();

	// matrice de transformation m00 m10 m01 m11 m02 m12
	AffineTransform xform = new AffineTransform(mat.getValeur(0, 0), mat.getValeur(1, 0), mat.getValeur(0, 1), mat.getValeur(1, 1),
		tx.doubleValue(), ty.doubleValue());

	boolean status = true;
	if (g.drawImage(monImg.m_buffer, xform, null) == false) {
	    mLog.trace(Log.WARNING, "dessineImage",
		    Lang.getMsg("Problème lors du dessin de l'image %% retour false de la fonction"),
		    new Object[] { monImg.m_fichActif });
	    status = false;
	}
	return status;
    }

    /**
     * Dessine une image par projection de ses pixels non transparents, soit avec leur propre couleur, soit avec une couleur fixe
     * 
     * @param monImg
     *            image
     * @param mat
     *            matrice de transformation de l'image
     * @param taillePixel
     *            taille des pixels projetés
     * @param coul
     *            couleur fixe ou null pour garder celle de l'image
     * @return true si dessin complet
     */
    public boolean dessineImage(Timage monImg, final Matrice mat, final int taillePixel, final TColor coul) {
	final int[] tcoul;
	final int[] cpt;
	int coulTrans;

	mLog.trace(Log.DEBUG, "dessineImage", "Dessin image " + monImg.m_fichActif + " taille pixel=" + taillePixel + " couleur=" + coul);

	// ni taille de pixel ni couleur : dessin standard
	if (taillePixel == 0 && coul == null) {
	    // A size of 0 with a colour still takes the projection path below, where it sets single
	    // pixels just like a size of 1.
	    mLog.trace(Log.DEBUG, "dessineImage", "image non sélectionnée , dessin standard");
	    return dessineImage(monImg, mat);
	}

	mLog.trace(Log.DEBUG, "dessineImage", "Dessin de l'image par projection de pixels");

	// valeur RGB de la couleur
	int vcoul = 0;
	if (coul != null)
	    vcoul = coul.getColor().getRGB();

	// sans couleur transparente on prend la première couleur des statistiques de l'image
	if (monImg.getCoulTransparente() == null) {
	    // With no transparent colour set, the first entry of the colour statistics becomes the
	    // transparent one. monImg is then rebound to the image returned by setCouleurTransparent,
	    // and every step below uses that one.
	    tcoul = new int[5];
	    cpt = new int[5];
	    monImg.getStatsColor(tcoul, cpt);
	    monImg = monImg.setCouleurTransparent(tcoul[0]);
	}

	mLog.trace(Log.DEBUG, "dessineImage", "couleur transparente=" + monImg.getCoulTransparente());
	coulTrans = monImg.getCoulTransparente();

	boolean status = true;
	// image multi proc, si son poids dépasse un seuil en ligne ou colonne
	if (monImg.getHauteur() > SEUIL_PIXEL_SPLIT * 1.5 || monImg.getLargeur() > SEUIL_PIXEL_SPLIT * 1.5) {
	    // Tiles are 1000 by 1000 with half-open bounds, so no source pixel is drawn twice. For a
	    // 2500 by 1800 image this loop queues x 0-1000 and x 1000-2000. Each of those is split
	    // into rows 0-1000 and 1000-1800.
	    int indX = SEUIL_PIXEL_SPLIT;
	    int lastX = 0;
	    while (indX < monImg.getLargeur()) {
		int indY = SEUIL_PIXEL_SPLIT;
		int lastY = 0;
		while (indY < monImg.getHauteur()) {
		    // ajoute le calcul à la liste des calculs
		    MultiProc.ajouteCalcul(new DessinPlan(lastX, indX, lastY, indY, monImg, coulTrans, taillePixel, coul, mat, monImg.m_fichActif));
		    lastY = indY;
		    indY += SEUIL_PIXEL_SPLIT;
		}
		MultiProc.ajouteCalcul(new DessinPlan(lastX, indX, lastY, monImg.getHauteur(), monImg, coulTrans, taillePixel, coul, mat,
			monImg.m_fichActif));
		lastX = indX;
		indX += SEUIL_PIXEL_SPLIT;
	    }
	    // dernière colonne
	    int indY = SEUIL_PIXEL_SPLIT;
	    int lastY = 0;
	    // The last column runs from the final tile edge to the full width. When the width is at
	    // most 1000, the loop above does nothing and this column is the whole width. The bottom
	    // tile of this column is run on the calling thread, not queued. In the 2500 by 1800
	    // example that tile is x 2000-2500, y 1000-1800, one of six tiles.
	    indX = monImg.getLargeur();
	    while (indY < monImg.getHauteur()) {
		status = MultiProc.ajouteCalcul(new DessinPlan(lastX, indX, lastY, indY, monImg, coulTrans, taillePixel, coul, mat, monImg.m_fichActif))
			&& status;
		lastY = indY;
		indY += SEUIL_PIXEL_SPLIT;
	    }
	    // calcul le dernier carré (là où ce n'est pas multiple de la taille)
	    status = new DessinPlan(lastX, indX, lastY, monImg.getHauteur(), monImg, coulTrans, taillePixel, coul, mat, monImg.m_fichActif).Run()
		    && status;
	} else {
	    // dessine l'image en une seule tâche
	    status = new DessinPlan(0, monImg.getLargeur(), 0, monImg.getHauteur(), monImg, coulTrans, taillePixel, coul, mat, monImg.m_fichActif)
		    .Run();
	}
	mLog.trace(Log.DEBUG, "dessineImage", "fin tracé de la carte couleur=" + coul + " rgb=" + vcoul + " status=" + status);
	return status;
    }

    /**
     * Classe de dessin de points en mode multi proc
     */
    private class DessinPlan implements CalculElementaire {
	/**
	 * Source pixel range of this task: m_Xmin and m_Ymin inclusive, m_Xmax and m_Ymax exclusive.
	 */
	int m_Xmin;
	int m_Xmax;
	int m_Ymin;
	int m_Ymax;
	Timage m_img;
	int m_coulTrans;
	int m_tPixel;
	TColor m_coulDessin;
	Matrice m_matrice;
	String m_nomFich;

	public DessinPlan(final int x_min, final int x_max, final int y_min, final int y_max, final Timage img, final int coulTrans,
		final int tPixel, final TColor coulDessin, final Matrice mat, final String nomFich) {
	    m_Xmin = x_min;
	    m_Xmax = x_max;
	    m_Ymin = y_min;
	    m_Ymax = y_max;
	    m_img = img;
	    m_coulTrans = coulTrans;
	    m_tPixel = tPixel;
	    // The task keeps the result of clone(), not the caller's colour object.
	    if (coulDessin != null)
		m_coulDessin = coulDessin.clone();
	    else
		m_coulDessin = null;
	    m_matrice = mat;
	    m_nomFich = nomFich;
	}

	/**
	 * Reads from m_img's buffer and writes into the enclosing image's buffer. Always returns true.
	 */
	public boolean Run() {

	    mLog.trace(Log.DEBUG, "Run", "Tache de dessin de l'image du point " + m_Xmin + "," + m_Ymin + " à " + m_Xmax + "," + m_Ymax + " couleur="
		    + m_coulDessin);

	    int x;
	    int y;

	    TColor ptCoul = m_coulDessin;

	    // valeur RGB de la couleur
	    int vcoul = 0;
	    if (m_coulDessin != null)
		vcoul = m_coulDessin.getColor().getRGB();

	    for (int i = m_Xmin; i < m_Xmax; i++) {
		for (int j = m_Ymin; j < m_Ymax; j++) {
		    // filtre les pixels transparent
		    int c = m_img.m_buffer.getRGB(i, j);
		    // Pixels equal to the transparent colour, or to 0 (all ARGB bits clear), are skipped.
		    if (c != m_coulTrans && c != 0) {
			// fixe couleur scan
			if (m_coulDessin == null)
			    vcoul = m_img.m_buffer.getRGB(i, j);

			// calcul de la transformation
			Matrice pt0 = new Matrice(4, 1);
			pt0.setX(i);
			pt0.setY(j);
			// Row 3 holds the homogeneous 1, so the fourth column of the matrix adds its
			// translation. Multiplying this 4 by 1 point needs a matrix with 4 columns.
			pt0.setValeur(3, 0, 1.0);
			pt0 = m_matrice.multiplie(pt0);

			// Projected coordinates are truncated toward zero, not rounded.
			x = (int) pt0.getX();
			y = (int) pt0.getY();

			// dessine le pixel
			try {
			    // Sizes 0 and 1 set one pixel. Size 2 sets a 2 by 2 block with (x, y) as its
			    // top-left corner. From 3 up, a filled disc of radius m_tPixel / 2 is drawn, so
			    // size 3 gives radius 1, which dessineCercle draws as a single pixel. A point
			    // outside the target makes setRGB throw; the exception is dropped, and in the 2 by
			    // 2 case the writes after the failing one are not made.
			    if (m_tPixel <= 1) {
				// dessine avec proj pixel
				m_buffer.setRGB(x, y, vcoul);
			    } else if (m_tPixel == 2) {
				// évite cercle pour accélérer
				m_buffer.setRGB(x, y, vcoul);
				m_buffer.setRGB(x + 1, y, vcoul);
				m_buffer.setRGB(x + 1, y + 1, vcoul);
				m_buffer.setRGB(x, y + 1, vcoul);
			    } else {
				// dessine en rond
				if (m_coulDessin == null)
				    // permet les couleur spécifiques
				    ptCoul = TColor.getColorSpecific(vcoul, "SPECIF");

				dessineCercle(x, y, m_tPixel / 2, ptCoul, true);
			    }
			} catch (final Exception e) {
			}
		    }
		}
	    }
	    mLog.trace(Log.DEBUG, "Run", "Fin de la Tache de dessin des points topo du fichier " + m_nomFich + " de l'indice " + m_Xmin + "," + m_Ymin
		    + " à " + m_Xmax + "," + m_Ymax);
	    return true;
	}

	public String toString() {
	    return "calque " + Tools.getNomFichierSeul(m_nomFich) + " indice " + m_Xmin + "," + m_Ymin + " à " + m_Xmax + "," + m_Ymax;
	}
    }
}
