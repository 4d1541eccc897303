package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.points.PT_Topo;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Rectangle;

/**
 * Cette objet de dessin gere les points de calibration : le carroyage.
 * 
 */
public class Pt_Calib extends Pt_Graph {
	// Variables propres a la classe
	private static Log mLog = new Log("Pt_Calib");
	
	private static String SEPAR = "\t"; // caractere de separation des infos
	/**
	 * Constructeur par defaut : point vert, libelle non affiche.
	 * 
	 */
	public Pt_Calib() {
		mColor = TColorList.getColor("vert");
		setVisiblePtsLib(false); // ne affiche pas le libelle du point
	}

	/**
	 * Constructeur a partir des coordonnees image et terrain du point.
	 * 
	 * @param ximg
	 * @param yimg
	 * @param xTer
	 * @param yTer
	 */
	public Pt_Calib(double ximg, double yimg, double xTer, double yTer) {
		this();
		// Instancie les objets
		m_ptTopo.setXYImg(ximg, yimg); // coordonnees image
		m_ptTopo.setXYTerrain(xTer, yTer); // coordonnees terrain
		m_ptTopo.setCode(" "); // code
		m_ptTopo.setLib(""); // libelle du point
	}

	@Override
	protected String getNameObject() {
		return Lang.getMsg("Points de calibration"); // nom de l'objet....
	}

	/**
	 * Dessine si possible le point de calibration dans un objet Image. La
	 * couleur, le type de detail et le libelle du point sont deja negocies par
	 * les Styles du point importes via setStyle
	 * 
	 * @param zone
	 *            : zone a dessiner
	 * @return boolean success
	 */
	@Override
	public boolean dessineObj(Rectangle zone) {
		if (m_ptTopo == null) {
			mLog.trace(Log.ERROR, "dessineObj", Lang
					.getMsg("Objets image ou point topo non initialisés, dessin impossible"));
			return false;
		}
		return super.dessineObj(zone);
	}

	/**
	 * Dessine le libelle dans un objet Image.
	 * 
	 * @param x
	 *            position du point dans l'objet dessin
	 * @param y
	 *            position du point dans l'objet dessin
	 * @param img
	 *            : objet Dessin dans lequel le point doit etre dessiné.
	 */
	@Override
	protected void dessineLibelle(int x, int y, Timage img) {
		super.dessineLibelle(x, y, img);
	}

	/**
	 * Dessin les symboles des points dans un objet Image. Les caractéristique
	 * (type de dessin, taille, epaisseur de trait, ..., sont issues de style
	 * deja defini en interne
	 * 
	 * @param x
	 *            position du point dans l'objet dessin
	 * @param y
	 *            position du point dans l'objet dessin
	 * @param img
	 *            : objet Image dans lequel le point doit etre dessine.
	 */
	@Override
	protected void dessinePoint(int x, int y, Timage img) {

		// Recupere les proprietes du detail de dessin
		mColor = m_stylePt.getPropertieColor("COULEUR_PT");
		TColor coul = mColor;
		if (isSelected()) {
			coul = m_stylePt.getPropertieColor("COULEUR_SELECT"); // gere la
																	// couleur
																	// du point
																	// si
																	// selecte
		}
		int ht = m_stylePt.getResizedVal("TAILLE");
		int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");

		// fait le dessin
		int dd = epaisseur / 2; // demi point en plus pour que l'épaisseur soit
								// "centrée"
		if (epaisseur == 1) {
			// trace simple
			img.dessineTrait(x - ht, y - ht, x + ht, y + ht, coul);
			img.dessineTrait(x - ht, y + ht, x + ht, y - ht, coul);
			img.dessinePixelComplementaire(x, y, coul);
		} else {
			// dessin de la croix en plusieurs partie
			int x1 = x - ht - dd;
			int x2 = x - ht - dd + epaisseur;
			int x3 = x + ht - dd;
			int x4 = x + ht - dd + epaisseur;
			int y1 = y - ht - dd;
			int y2 = y - ht - dd + epaisseur;
			int y3 = y + ht - dd;
			int y4 = y + ht - dd + epaisseur;
			// branche haut gauche - bas droite
			img.dessinePolygone(new int[] { x1, x2, x4, x3, x1 }, new int[] {
					y2, y1, y3, y4, y2 }, coul, true);
			// branche bas gauche - haut droite
			img.dessinePolygone(new int[] { x3, x4, x2, x1, x3 }, new int[] {
					y1, y2, y4, y3, y1 }, coul, true);
			img.dessinePixelComplementaire(x, y, coul);
		}
	}

	/**
	 * Recoit une ligne de texte et charge l'objet contenue dans cette ligne.
	 * Gere la charge des topo
	 * 
	 * @param param
	 *            ligne a decodee
	 * @return true si l'objet est bien créé, false sinon
	 */
	public boolean litObjet(String param) {
		// Starts from a fresh PT_Topo, so nothing from an earlier read carries over. This has to
		// come before readTxtCalib, which writes the terrain values into m_ptTopo.
		m_ptTopo = new PT_Topo();
		// The terrain parse result is kept and returned at the end. If the terrain values are bad,
		// the image coordinates and style are still loaded, but the method returns false.
		boolean status = readTxtCalib(param); // lit le texte du point topo
		// String.split drops trailing empty fields, so a line that ends with an empty label column
		// splits into 6 fields, not 7.
		String[] lst = param.split(SEPAR);
		if (lst.length < 6) {
			mLog.trace(Log.ERROR, "litObjet", Lang
					.getMsg("Erreur sur la ligne de donnée lue pour le point %% %% : il manque des valeurs"),
					new Object[] { "de calibration", param });
			return false;
		}
		// Clears the label so that a line with only 6 fields leaves no label.
		m_ptTopo.setLib("");

		// Cree les elements graphiques associes
		try {
			// def coordiness image
			m_ptTopo.setXYImg(new Double(lst[4]), new Double(lst[5]));
			
			//Libelle
			m_ptTopo.setCode(lst[0]);
			if (lst.length >= 7) {
				m_ptTopo.setLib(lst[6]);
			}
			mLog.trace(Log.DEBUG, "litObjet", "nouveau point calib code="+m_ptTopo.getCode() +" lib="+m_ptTopo.getLib());
			
			
			//Carroyage
			m_stylePt = m_lstStyles.getStyleElementaire("CARROYAGE");
			// The style column is used only when the line has exactly 8 fields and the name is
			// longer than 2 characters. Otherwise the point keeps CARROYAGE.
			if (lst.length == 8) {
				if (lst[7] != null) {
					if (lst[7].length() > 2) {
						m_stylePt = m_lstStyles.getStyleElementaire(lst[7]);
					}
				}
			}
			// If the named style gives null, the point falls back to CARROYAGE so that m_stylePt
			// is never left null after a successful parse.
			if (m_stylePt == null) {
				m_stylePt = m_lstStyles.getStyleElementaire("CARROYAGE");
			}
		} catch (Exception e) {
			mLog.trace(Log.ERROR, e, "litObjet", Tools.formatChaineParam(Lang
					.getMsg("Erreur sur la ligne de donnée lue pour le point %% %% : les coordonées ne sont pas des valeurs numériques."),
					new Object[] { "de calibration", param }));
			return false;
		}
		return status;
	}

	/**
	 * Recoit une ligne de texte et charge l'objet contenue dans cette ligne,
	 * puis met a jour la position image du point.
	 * 
	 * @param param
	 *            ligne a decodee
	 * @return true si l'objet est bien créé, false sinon
	 */
	public boolean litObjetCto(String param) {
		if (litObjet(param) == false) {
			mLog.trace(Log.ERROR, "litObjetCto()", Lang
					.getMsg("Mauvaise lecture des infos du point"));
			return false;
		} else {
			// Passes the image position that litObjet just read back through setXYImg.
			m_ptTopo.setXYImg(m_ptTopo.getXImg(), m_ptTopo.getYImg()); // update la position image du point Topo
			return true;
		}
	}


	/**
	 * Recoit un objet et ecrit ses caracteristiques dans une string
	 * 
	 * @param param
	 *            : non utilise
	 * @return String chaine decrivant l'objet
	 */
	public String ecritObjet(String param) {
		if (m_ptTopo == null) {
			mLog.trace(Log.ERROR, "ecritObjet", Lang
					.getMsg("Tentative de sauvegarde d'un point topo alors que celui-ci est null"));
			return null;
		}
		
		// The label column is always written empty, so a label read by litObjet does not survive a
		// write. The style column needs m_stylePt to be set.
		return (saveTxtCalib() + m_ptTopo.getXImg() + SEPAR
				+ m_ptTopo.getYImg()+SEPAR+SEPAR // colonne vide : libelle du point
				+ m_stylePt.getName());
	}

	/**
	 * Centralise la valeur en x & y des reperes de calibration qui sont situe a
	 * l'interieur d'un tableau de points de calibration
	 * 
	 * @param xImg
	 *            : tableau de stockage des coordonnées x des points sur l'image
	 * @param yImg
	 *            : tableau de stockage des coordonnées Y des points sur l'image
	 * @param xTer
	 *            : tableau de stockage des coordonnées x des points sur le
	 *            Terrain planimétrique
	 * @param yTer
	 *            : tableau de stockage des coordonnées y des points sur le
	 *            Terrain planimétrique
	 * @param i
	 *            : indice du point dans les tableaux
	 * @return true si le remplissage s'est bien passé, faux sinon
	 */
	public boolean initTableauCalib(double[] xImg, double[] yImg,
			double[] xTer, double[] yTer, int i) {
		// Only the upper bound is checked, so callers must pass i >= 0.
		if (xImg.length > i && yImg.length > i && xTer.length > i
				&& yTer.length > i) {
			xImg[i] = m_ptTopo.getXImg();
			yImg[i] = m_ptTopo.getYImg();
			xTer[i] = m_ptTopo.getXTerrain();
			yTer[i] = m_ptTopo.getYTerrain();

			mLog.trace(Log.DEBUG, "initTableauCalib", "coord ximg="+xImg[i]+" yimg="+yImg[i]
					+" xTer="+xTer[i]+" yTer="+yTer[i] +" indice="+i);
			return true;
		} else {
			mLog.trace(Log.ERROR, "initTableauCalib",
					Lang.getMsg("Indice i supérieur à la taille des tableaux") + ": "
							+ '=' +i);
			return false;
		}
	}

	/**
	 * Calcule la precision de calibration pour le poins
	 * 
	 * @param mat
	 *            : matrice de projection
	 * @return la précision de calibration
	 */
	public double getPrecisionCalib(Matrice mat) {

		Matrice terrain = m_ptTopo.getMatriceTerrain(); // matrice avec les
															// coord du
															// point en
															// "terrain"
		// Calcul la projection du point : x image.
		mLog.trace(Log.DEBUG, "getPrecisionCalib", "projection de x="+m_ptTopo.getXTerrain()+" y="+m_ptTopo.getYTerrain()+" z="
				+m_ptTopo.getZTerrain());
		// mat must accept the terrain matrix built from x, y and z. The result's X and Y are
		// compared with the image coordinates.
		Matrice res = mat.multiplie(terrain);

		double dx = res.getX() - m_ptTopo.getXImg();
		double dy = res.getY() - m_ptTopo.getYImg();
		mLog.trace(Log.DEBUG, "getPrecisionCalib", "xPt "+m_ptTopo.getXImg()+" yPt="+m_ptTopo.getYImg()+
				"   proj x ="+res.getX()+" y="+res.getY()+" errx = "+dx+" erry="+dy );

		// est ce que le point est trop éloigné de son orginal ?
		double err = Math.sqrt(dx * dx + dy * dy);
		// The error is the pixel distance between the projected point and its stored image
		// position. For example, dx=6 and dy=8 gives exactly 10, which does not trigger the
		// warning because the test is strict.
		if (err > 10) {
			mLog.trace(Log.WARNING, "getPrecisionCalib", Lang
					.getMsg("Précision de calibration douteuse : erreur de %% pixels. Erreur de calibration probable"),
					new Object[] { new Double(err)} );
		}
		return err;

	}

	/**
	 * Retourne les informations sur le point si approprie. Renvoie les
	 * coordonnees en X,Y.
	 * 
	 * @return String : libelle du point que l'on souhaite afficher
	 */
	@Override
	public String getLibelleInfo() {
		// Image coordinates are truncated to whole pixels for display, while terrain values are
		// kept to 3 decimals.
		int x = (int) (m_ptTopo.getXImg());
		int y = (int) (m_ptTopo.getYImg());
		String msg = "X=" + Tools.tronc3Decim(m_ptTopo.getXTerrain()) + " Y="
				+ Tools.tronc3Decim(m_ptTopo.getYTerrain()) + "   " + x + " " + y;
		return msg;
	}

	/**
	 * Un point de calibration garde la position image saisie : il n'est pas projeté, seulement redessiné.
	 * 
	 * @param mat
	 *            : matrice de projection (non utilisée)
	 */
	@Override
	public boolean projetePoint(Matrice mat) {
		return dessineObj(null);
	}

	@Override
	public int getXImg() {
		// The cast truncates the coordinate toward zero. It does not round.
		return (int) m_ptTopo.getXImg();
	}

	@Override
	public int getYImg() {
		return (int) m_ptTopo.getYImg();
	}

	/**
	 * Force l'utilisation des styles par defaut en interne pour le dessin
	 * 
	 * @param mesStyles
	 *            : Objet styles a utiliser
	 */
	@Override
	public void setStyles(LstStylesSpe mesStyles) {
		// remplace les styles par ceux importes
		m_lstStyles = mesStyles;
		// This resets the style to CARROYAGE and overrides any style read earlier. litObjet looks
		// styles up in m_lstStyles, so setStyles has to be called before it, as in test().
		m_stylePt = m_lstStyles.getStyleElementaire("CARROYAGE");
		m_typeObj = OBJ_PTS; // force le type du point
	}

	@Override
	public Pt_Calib clone() {
		return (Pt_Calib) copyTo(new Pt_Calib());
	}

	/**
	 * Applique un effet zoom sur les coordonnées image du point
	 * 
	 * @param facteurZoom
	 *            : coefficient multiplicateur des coordonnnes
	 */
	public void zoomCoordPoint(double facteurZoom) {
		// Scales both image coordinates from the origin. For example, a factor of 2 moves (3, 199)
		// to (6, 398).
		m_ptTopo.setXYImg(m_ptTopo.getXImg() * facteurZoom, m_ptTopo.getYImg() * facteurZoom);
	}

	//private methode
	private boolean readTxtCalib(String l) {
		// Field layout: code, xTer, yTer, zTer, xImg, yImg, label (optional), style (optional).
		// lst[0] always exists because split returns at least one element.
		String[] lst = l.split(SEPAR);
		setCode(lst[0]);
		// Only 5 fields are needed here. litObjet separately requires 6, because it also reads
		// yImg.
		if (lst.length < 5) {
			mLog.trace(Log.ERROR, "readTxt", Lang
					.getMsg("Erreur sur la ligne de donnée lue pour le point %% %% : il manque des valeurs"),
					new Object[] { "topo", l });
			return false;
		}
		try {
			// coordonnees terrain
			m_ptTopo.setXYTerrain(new Double(lst[1]), new Double(lst[2]));
			m_ptTopo.setZTerrain(new Double(lst[3]));
		} catch (Exception e) {
			mLog.trace(Log.ERROR, "readTxt", Lang
					.getMsg("Erreur sur la ligne de donnée lue pour le point %% %% : les coordonées ne sont pas des valeurs numériques."),
					new Object[] { "topo", l });
			return false;
		}
		return true;
	}
	/**
	 * retourne une chaine contenant les infos concernant le point topo.
	 * 
	 * @return String ligne à sauvegarder
	 */

	private String saveTxtCalib() {
		// pas de verification des points hors de la carte
		String val = getCode() + SEPAR + m_ptTopo.getXTerrain() + SEPAR
				+ m_ptTopo.getYTerrain() + SEPAR + m_ptTopo.getZTerrain() + SEPAR;
		return val;
	}

	/**
	 * Test le module
	 * 
	 * @param mesStyles
	 * @return true si test OK
	 */
	public static boolean test(LstStyles mesStyles) {
		boolean status;
		// Objet test
		Pt_Calib test = new Pt_Calib();
		test.setStyles(new LstStylesSpe(mesStyles)); // instancie les styles
														// de dessin

		// objet image pour les dessins
		Timage img = new Timage(); // image test
		status = img.ouvreFichierImage("test/Refuge.jpg", "");

		// The line must match exactly what ecritObjet produces: an empty label column and numbers
		// in Double.toString form, such as "1025.0".
		String chaine = " "+ SEPAR+"1025.0"+SEPAR+"3221.0"+SEPAR+"0.0"+SEPAR+"3.0"+SEPAR+"199.0"
				+SEPAR+SEPAR+"CARROYAGE";
		status &= test.litObjet(chaine);

		// test l'ecriture du fichier
		String res = test.ecritObjet(null);
		if (chaine.equals(res) == false) {
			mLog
					.trace(
							Log.ERROR,
							"test()",
							"Le retour de la fonction ecrit (" + res
									+ ") est différent du parametre en entrée ("
									+ chaine + ")");
			for (int i=0; res != null && i<chaine.length() && i<res.length() ; i++) {
				if (res.charAt(i) != chaine.charAt(i)) {
					mLog.trace(Log.DEBUG, "test()", "position "+i+" src="+chaine.charAt(i)
							+" res="+res.charAt(i));
				}
			}
			status = false;
		}
		status &= test.dessineObj(null);
		// Here the label column holds a space, so the line has 8 fields and the CARROYAGE column
		// is read as the style.
		status &= test.litObjetCto(" "+SEPAR+"1026.0\t3221.0\t0.0\t819.0\t200.0\t "+SEPAR+"CARROYAGE");
		status &= test.dessineObj(null);
		status &= test.litObjetCto(" "+SEPAR+"1026.0\t3220.0\t0.0\t820.0\t1022.0\t "+SEPAR+"CARROYAGE");
		status &= test.dessineObj(null);
		status &= test.litObjetCto(" "+SEPAR+"1025.0\t3220.0\t1.0\t1.0\t1023.0\t "+SEPAR+"CARROYAGE");
		status &= test.dessineObj(null);
		status &= test.ajouteDessinCarte(img.getGraphics(), null);
			status &= img.enregistreFichierImage("test/result/RefugeResultCalib.jpg");
		if (status) {
			mLog.trace(Log.INFO, "test()", "Test du module Pt_Calib OK");
		} else {
			mLog.trace(Log.ERROR, "test()", "Test du module Pt_Calib En erreur");
		}
		return status;
	}
}
