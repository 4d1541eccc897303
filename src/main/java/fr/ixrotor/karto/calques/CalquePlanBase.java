package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.carte.Carroyage;
import fr.ixrotor.karto.carte.Carte;
import fr.ixrotor.karto.carte.CarteImagette;
import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.ihm.Obj_FenModifCalque;
import fr.ixrotor.karto.ihm.popup.FenCalibPlan;
import fr.ixrotor.karto.ihm.popup.FenConfigStyleImage;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.tools.FiltreKartoFile;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Cette classe gère la calibration d'un plan. Un plan est une image dont on
 * connait la position et l'échelle, ou la position du Nord.
 */
public class CalquePlanBase extends Obj_CalqueImage {
	private Log mLog;
	/** nom du fichier de topographie */
	protected String m_nomFichTopo;
	/** matrice de projection de la topo vers le terrain */
	protected Matrice m_MatriceImage;
	/** projection de carte */
	protected Matrice m_MatriceCarte;
	/** image du fond de carte */
	protected Timage m_ImagePlan;

	/** coordonnées en px de l'image du point de calage 1 */
	protected int m_PT1X_img;
	protected int m_PT1Y_img;
	/** coordonnées en m du point de calage 2 (si type = 2) */
	protected double m_PT2X;
	protected double m_PT2Y;
	/** coordonnées en px de l'image du point de calage 2 */
	protected int m_PT2X_img;
	protected int m_PT2Y_img;
	/** deuxième point de la flèche du nord, en px de l'image */
	protected int m_PT3X_img;
	protected int m_PT3Y_img;

	/** transparence */
	protected boolean m_transparent = true;
	/** type de calibration : nord, 2 points ou points de calibration */
	protected int m_typeCal = 0;

	/**
	 * These values are stored as TYPECAL. 0, the initial m_typeCal, means no type was chosen and
	 * makes litObjet report the file as corrupt.
	 */
	public static int CALIB_NORD = 1;
	public static int CALIB_2PT = 2;
	public static int CALIB_PTCAL = 3;

	/** degré d'écart entre le nord de la topo et le nord de la carte */
	protected double m_decalNord;
	/** échelle de la carte */
	protected double m_echelle;

	/** tableau des points de calibration */
	ArrayList<Pt_Calib> m_lstPt;

	/**
	 * constructeur de la classe
	 */
	public CalquePlanBase() {
		super();
		mLog= new Log("CalquePlanBase");
		m_nomFichTopo = null;
		m_typeObj = OBJ_CALQ_IMG;
	}

	/**
	 * gestion de l'extension du fichier des fonds topo
	 */
	public String[] getTypesFichier() {
		// litObjet accepts only files whose suffix matches the first entry, ignoring case.
		return new String[] { "CLQ" };
	}

	/**
	 * retourne la fenêtre de modification du calque
	 */
	public Obj_FenModifCalque getIhmModifCalque() {
		return new FenCalibPlan(Lang.getMsg("Calibration d'un plan"));
	}

	/**
	 * retourne la fenêtre de modification du style du calque
	 */
	public Obj_FenModifCalque getIhmModifStyleCalque() {
		return new FenConfigStyleImage(Lang
				.getMsg("Modification de style pour le calque"));
	}

	/**
	 * retourne une image et un point permettant de calibrer l'image
	 */
	public CarteImagette getCalqueCalibration(Carte current_carte) {
		CarteImagette carte = new CarteImagette("calib_plan");
		// positionne le lien au fond topo
		carte.litImage(m_ImagePlan.getNomFichier());
		// positionne les styles sur la carte
		carte.initCarteVide(current_carte);
		carte.setTypePoint(CarteImagette.PT_CALIB_TOPO);
		// point de calibration
		Pt_Graph pt = getPoint1();
		pt.setStyles(new LstStylesSpe(current_carte.getStyles()));
		carte.raffraichirCarte();
		return carte;
	}

	/**
	 * retourne l'image contenu dans le calque pour modifier son style
	 * @param carte la carte contenant le calque
	 * @return une CarteImagette pour la définition du style
	 */
	public CarteImagette getCalqueModifStyle(Carte carte) {
		int dx = 0;
		int dy = 0;
		// A square of side PR_TAILLEFENCARTE1 centred on the middle of m_coin1..m_coin2. Corners
		// (0,0) and (400,300) with side 200 give x0=100, y0=50.
		dx = Proprietes.getProps().getPropertieDouble(Proprietes.PR_TAILLEFENCARTE1).intValue();
		dy = dx;
		//calcul du point milieu
		int x0 = (m_coin1.x + m_coin2.x) / 2 - dx / 2;
		int y0 = (m_coin1.y + m_coin2.y) / 2 - dy / 2;

		Rectangle zone = new Rectangle(x0, y0, dx, dy);
		return carte.extraitCarteCalibree(zone);
	}

	/**
	 * recopie les données dans une autre classe
	 * @param destination classe de destination des données
	 */
	public void copyTo(Obj_Calque destination) {
		//copie des donnees generales
		super.copyTo(destination);
		CalquePlanBase dest = (CalquePlanBase) destination;

		//copie des données propres
		dest.m_MatriceImage = m_MatriceImage.clone();
		dest.m_MatriceCarte = m_MatriceCarte.clone();
		dest.m_nomFichTopo = m_nomFichTopo;
		if (m_ImagePlan != null) {
			dest.m_ImagePlan = new Timage();
			dest.m_ImagePlan.ouvreFichierImage(m_nomFichTopo, Tools
					.getNomDuDossier(m_nomFich));
			dest.m_nomFich = m_nomFich;
		}
		dest.m_PT1X_img = m_PT1X_img;
		dest.m_PT1Y_img = m_PT1Y_img;
		dest.m_PT2X = m_PT2X;
		dest.m_PT2Y = m_PT2Y;
		dest.m_PT2X_img = m_PT2X_img;
		dest.m_PT2Y_img = m_PT2Y_img;
		dest.m_PT3X_img = m_PT3X_img;
		dest.m_PT3Y_img = m_PT3Y_img;
		dest.m_transparent = m_transparent;
		dest.m_typeCal = m_typeCal;
		dest.m_decalNord = m_decalNord;
		dest.m_echelle = m_echelle;
		dest.m_lstPt = new ArrayList<Pt_Calib>();
		dest.m_isModified = m_isModified;
		if (m_lstPt != null) {
			for (int i = 0; i < m_lstPt.size(); i++)
				dest.m_lstPt.add(m_lstPt.get(i).clone());
		}
	}

	/**
	 * recopie les données de calibration dans un calque calibré
	 * @param destination classe de destination des données
	 */
	public void copyDataCalib(Obj_Calque destination) {
		// The destination must be a CalquePlan. Points are appended to any already in dest.m_lstPt
		// rather than replacing them. The list is created only when it is missing and the source
		// has points. Matrices and the image are not copied.
		CalquePlan dest = (CalquePlan) destination;

		//copie des données propres
		dest.m_PT1X = m_PT1X;
		dest.m_PT1Y = m_PT1Y;
		dest.m_PT1X_img = m_PT1X_img;
		dest.m_PT1Y_img = m_PT1Y_img;
		dest.m_PT2X = m_PT2X;
		dest.m_PT2Y = m_PT2Y;
		dest.m_PT2X_img = m_PT2X_img;
		dest.m_PT2Y_img = m_PT2Y_img;
		dest.m_PT3X_img = m_PT3X_img;
		dest.m_PT3Y_img = m_PT3Y_img;
		dest.m_typeCal = m_typeCal;
		dest.m_decalNord = m_decalNord;
		dest.m_echelle = m_echelle;
		if (m_lstPt != null) {
			if (dest.m_lstPt == null && m_lstPt.size()>0) {
				dest.m_lstPt = new ArrayList<Pt_Calib>();
			}
			for (int i = 0; i < m_lstPt.size(); i++)
				dest.m_lstPt.add(m_lstPt.get(i).clone());
		}
		dest.m_isModified = m_isModified;
	}

	/**
	 * dessine l'objet dans la zone indiquée
	 * @param zone zone d'affichage
	 */
	public boolean dessineObj(Rectangle zone) {
		boolean result = false;
		Style st = getStyle();
		int taille = 0;
		TColor coul = TColorList.getColor("RED");
		// Without a style the colour stays red and the width 0. When selected, COULEUR_SELECT is
		// used, or red if unset. Otherwise COULEUR_PT is used, with COLOR_NONE turned into null.
		if (st != null) {
			taille = st.getPropertieInt("EPAISSEUR");
			//choix de la couleur s'il est selectionne
			coul = st.getPropertieColor("COULEUR_SELECT");
			if (isSelected()) {
				if (coul == null) coul = TColorList.getColor("RED"); //affiche en Rouge par défaut
			} else {
				coul = st.getPropertieColor("COULEUR_PT");
				mLog.trace(Log.DEBUG, "dessineObj", "couleur de trac\u00e9e = \""
						+ coul + "\"");
				if (coul != null && coul.equals(TColorList.getColor(TColor.COLOR_NONE)))
					coul = null;
			}
			mLog.trace(Log.DEBUG, "dessineObj", "Style Image trouv\u00e9, couleur="
					+ coul + " taille=" + taille);
		}
		//ajuste la taille au facteur d'échelle de la matrice
		if (taille > 0) {
			// The line width is raised to the next whole number not below the absolute x and y
			// scale terms of m_MatriceCarte. Width 1 with scales 3.4 and 2.0 becomes 4. A width of
			// 0, including when no style exists, is left as is.
			double dx = Math.abs(m_MatriceCarte.getValeur(0, 0));
			double dy = Math.abs(m_MatriceCarte.getValeur(1, 1));
			for (; taille < dx || taille < dy; taille++) {
				//rien
			}
		}
		m_MatriceCarte.logMatrice(Log.DEBUG);
		//POINT 0
		Matrice pt0 = new Matrice(4, 1);
		pt0.setValeur(3, 0, 1);
		//POINT 1
		Matrice pt1 = new Matrice(4, 1);
		//POINT 2
		Matrice pt2 = new Matrice(4, 1);
		//POINT 3
		Matrice pt3 = new Matrice(4, 1);
		// Corners in outline order (0,0), (w,0), (w,h), (0,h), each with homogeneous coordinate 1,
		// so the four lines below close the frame.
		pt1.setX(m_ImagePlan.getLargeur());
		pt2.setX(m_ImagePlan.getLargeur());
		pt2.setY(m_ImagePlan.getHauteur());
		pt3.setY(m_ImagePlan.getHauteur());
		pt1.setValeur(3, 0, 1);
		pt2.setValeur(3, 0, 1);
		pt3.setValeur(3, 0, 1);
		//multiplication matricielle
		pt0 = m_MatriceCarte.multiplie(pt0);
		pt1 = m_MatriceCarte.multiplie(pt1);
		pt2 = m_MatriceCarte.multiplie(pt2);
		pt3 = m_MatriceCarte.multiplie(pt3);

		//coins de la zone de dessin de la topo
		int minx = m_coin1.x;
		int miny = m_coin1.y;
		int maxx = m_coin2.x;
		int maxy = m_coin2.y;

		// A fresh drawing surface on every call, sized to the box from projetePoint.
		// m_MatriceCarte is already shifted so that m_coin1 maps to 0,0.
		m_dessin = new Timage();
		m_dessin.creeImageVide(m_coin2.x - m_coin1.x,
				m_coin2.y - m_coin1.y, null);
		setZoneDessin(new Rectangle(m_coin1.x, m_coin1.y, m_coin2.x
				- m_coin1.x, m_coin2.y - m_coin1.y));
		mLog.trace(Log.DEBUG, "dessineObj", "sous image pour la topo de xmin="
				+ minx + 'x' + miny + " \u00e0 xmax=" + maxx + 'x' + maxy);

		//trace le cadre de la topo si elle est selectionnee
		if (isSelected()) {
			m_dessin.dessineTrait((int) pt0.getX(), (int) pt0.getY(),
					(int) pt1.getX(), (int) pt1.getY(), coul);
			m_dessin.dessineTrait((int) pt1.getX(), (int) pt1.getY(),
					(int) pt2.getX(), (int) pt2.getY(), coul);
			m_dessin.dessineTrait((int) pt2.getX(), (int) pt2.getY(),
					(int) pt3.getX(), (int) pt3.getY(), coul);
			m_dessin.dessineTrait((int) pt3.getX(), (int) pt3.getY(),
					(int) pt0.getX(), (int) pt0.getY(), coul);
			mLog.trace(Log.DEBUG, "dessineObj",
					"trac\u00e9 d'un rectangle de ("
							+ (int) pt0.getX() + ',' + (int) pt0.getY()
							+ ") \u00e0 ("
							+ (int) pt2.getX() + ',' + (int) pt2.getY() + ')');
		}
		result = m_dessin.dessineImage(m_ImagePlan, m_MatriceCarte, taille, coul);
		// Projects image point 10,10 for the trace only; the result is not used.
		pt1 = new Matrice(4, 1);
		pt1.setX(10.0);
		pt1.setY(10.0);
		pt1.setValeur(3, 0, 1);
		pt1 = m_MatriceCarte.multiplie(pt1);
		mLog.trace(Log.DEBUG2, "dessineObj",
				"Le point 10x10 de la topo est dessin\u00e9 en "
						+ (int) pt1.getX() + 'x' + (int) pt1.getY());
		return result;
	}

	/**
	 * lecture d'un objet
	 * @param param paramètre en chaîne de caractères
	 * @return vrai si correctement lu, sinon faux
	 */
	public boolean litObjet(String param, String dossierRacine) {
		String nom = analyseParamInit(param, dossierRacine);
		if (nom == null)
			return false;
		m_nomFich =	Tools.nomLongFichier(nom);
		boolean status = true;

		//controle de l'extension
		int i=1;
		if (false == Tools.getSuffixDuFichier(nom)
				.toLowerCase().equals(getTypesFichier()[0].toLowerCase())) {
			mLog.trace(Log.WARNING, "litObjet", Lang
							.getMsg("Lecture d'une image au lieu d'un fichier de calque calibr\u00e9"));
			return false;
		}
		//ouverture du fichier de calque
		try {
			// Cleared so that calibration points from a previous read are not kept. litParam
			// recreates the list on the first point line.
			m_lstPt = null;
			mLog.trace(Log.INFO, "litObjet", Lang.getMsg("Lecture du fichier") + m_nomFich);
			BufferedReader buff = new BufferedReader(new FileReader(m_nomFich));
			String ligne = buff.readLine(); //compatibilite ascendante
			if (ligne == null) {
				mLog.trace(Log.ERROR, "litObjet", Lang
						.getMsg("Fichier de calibration d'image %% vide"),
						new Object[] { m_nomFich });
				buff.close();
				return false;
			} else if (false == ligne.equals("#FICHIMAGE")) { //ancien format de fichier
				mLog.trace(Log.WARNING, "litObjet", Lang
						.getMsg("La premi\u00e8re ligne attendue dans le fichier %% est %%, mais trouv\u00e9: %%"),
						new Object[] { m_nomFich, "#FICHIMAGE", ligne });
				if (ligne.charAt(0) != '#') { //traitement de la premiere ligne de donnees 
					mLog.trace(Log.WARNING, "litObjet", Lang
							.getMsg("La premi\u00e8re ligne de donn\u00e9e %% n'est pas trait\u00e9e car format de fichier incorrect"),
							new Object[] { ligne });
				}
				i++;
			}
			// litParam is called before the && so every line is still parsed after an earlier
			// failure, and status keeps any false. Lines of two characters or fewer and lines
			// starting with '#' are skipped.
			try {
				while ((ligne = buff.readLine()) != null) {
					i++;
					if (ligne.length() > 2 && ligne.charAt(0) != '#')
						status = litParam(ligne, i) && status;
				}
			} finally {
				buff.close();
			}
			m_isModified = false;

			// The image is opened only after all keys are read, since TOPO may appear anywhere.
			// Its path is resolved against the folder of the calque file. The open result replaces
			// status.
			if (m_nomFichTopo != null) {
				m_ImagePlan = new Timage();
				status = m_ImagePlan.ouvreFichierImage(m_nomFichTopo,
						Tools.getNomDuDossier(m_nomFich));
				// recherche le style des images et charge les pointeurs pour les styles
				initNomStyle();
				mLog.trace(Log.DEBUG, "litObjet",
						"Parametre transparent=" + m_transparent
								+ " pour le fichier " + m_nomFich);

				// Only the first entry of the colour statistics is used. That colour is made
				// transparent whenever an image is loaded; m_transparent is only logged here.
				int[] coul = new int[5];
				int[] cpt = new int[5];
				m_ImagePlan.getStatsColor(coul, cpt);
				//le rendre transparent
				m_ImagePlan = m_ImagePlan.setCouleurTransparent(coul[0]);
			}
			//controle
			if (m_typeCal == CALIB_PTCAL && m_lstPt.size() < 3) {
				mLog.trace(Log.ERROR, "litObjet",
						Lang
								.getMsg("Topographie calibr\u00e9e avec un nombre de points de calibration insuffisant")
								+ ": " + m_lstPt.size());
			}
			//controle des parametres obligatoires
			if (m_typeCal == 0 || m_nomFichTopo == null || (m_PT1X == 0) || (m_PT1Y == 0)) {
				// A calibration point at exactly 0 on X or Y is treated as missing.
				status = false;
				mLog.trace(Log.WARNING, "litObjet", Lang
						.getMsg("Fichier de calque corrompu : il manque des param\u00e8tres"));
			}
			if (status)
				mLog.trace(Log.DEBUG, "litObjet",
						"Lecture du fichier " + param + " OK");
			else
				mLog.trace(Log.WARNING, "litObjet",
						Lang.getMsg("Des erreurs sur la lecture du fichier")
								+ ' ' + param);
			m_descroPlan = Tools.getNomFichierSansSuffix(m_nomFich) + " (plan)";
		} catch (Exception e) {
			// A malformed number on any line throws from litParam and ends the whole read here
			// with false.
			mLog.trace(Log.ERROR, e, "litObjet", Lang
					.getMsg("Erreur lors de la lecture du fichier")
					+ ' ' + m_nomFich);
			status = false;
		}
		return status;
	}

	/**
	 * retourne l'angle de rotation à appliquer lors du tracé de la topographie
	 * par rapport aux valeurs stockées
	 * @return l'angle en radians
	 */
	protected double getAngleRotation() {
		// North arrow: the angle of the vector from PT3 to PT2 in image pixels, shifted by -π/2
		// for the north reference and by m_decalNord converted from degrees. A single 2π is added
		// when the angle is below -π. The value returned is negated.
		if (m_typeCal == CALIB_NORD) { //calcul à partir de la donnée nord
			double alphaCarte = Math.atan2((double) m_PT2Y_img
					- m_PT3Y_img, m_PT2X_img - m_PT3X_img);
			//il faut ajouter l'angle de référence du vecteur nord lié à la carte (N = -Pi/2) et la rotation
			alphaCarte += -Math.PI / 2.0 - (m_decalNord * java.lang.Math.PI)
					/ 180.0;
			if (alphaCarte < -Math.PI)
				alphaCarte += Math.PI * 2.0; //ajuste dans le calcul si besoin
			mLog.trace(Log.DEBUG, "getAngleRotation",
					"Calib par fl\u00e8che nord, angle = " + (alphaCarte * 180 / Math.PI)
							+ " deg dont d\u00e9calage azimut de " + m_decalNord);
			return -alphaCarte;
		} else if (m_typeCal == CALIB_2PT) {
			// L'angle de rotation entre l'image et la carte est la différence entre 
			// l'angle de la droite reliant les deux points sur l'image et celui de la droite
			// reliant les deux points sur le terrain. Leurs angles respectifs sont calculés
			// à partir de (M1y - M2y)/(M1x - M2x) et sur la carte topo de (P1y - P2y)/(P1x - P2x)
			double alphaCarte = -Math.atan2(m_PT1Y_img - m_PT2Y_img,
					m_PT1X_img - m_PT2X_img);
			double alphaTer = Math.atan2(m_PT1Y - m_PT2Y, m_PT1X - m_PT2X);
			mLog.trace(Log.DEBUG, "getAngleRotation",
					"angle topo = " + (alphaCarte * 180 / Math.PI)
							+ " degr\u00e9s");
			mLog.trace(Log.DEBUG, "getAngleRotation",
					"angle terrain = " + (alphaTer * 180 / Math.PI)
							+ " degr\u00e9s");
			mLog.trace(Log.DEBUG, "getAngleRotation",
					"Calib par 2 points topo, angle de rotation = "
							+ ((alphaTer - alphaCarte) * 180 / Math.PI)
							+ " degr\u00e9s");
			return -alphaTer + alphaCarte;
		}
		// An unknown or unset type is logged and falls back to no rotation (0). getScaleImage
		// likewise falls back to 1.
		mLog.trace(Log.ERROR, "getAngleRotation", Lang
				.getMsg("Type de calibration du plan inconnue")
				+ ": " + m_typeCal);
		return 0.0;
	}

	/**
	 * Retourne le rapport d'échelle entre le terrain et l'image
	 * @return le ratio terrain/image
	 */
	protected double getScaleImage() {
		//cas où la topo est calibrée par rapport au nord
		if (m_typeCal == CALIB_NORD) {
			//la difference de dimensions selon les axes x et y de la flèche du nord
			double a = ((double) m_PT2X_img - m_PT3X_img);
			double b = m_PT2Y_img - m_PT3Y_img;
			// The ratio is m_echelle divided by the arrow length in pixels. An arrow from
			// (100,100) to (130,140) is 50 px, so ECHELLE=100 gives 2.0. Coincident arrow ends
			// give a zero length and an infinite or NaN ratio.
			mLog.trace(Log.DEBUG, "getScaleImage",
					"Calib par fl\u00e8che nord, dx = " + a + " dy=" + b);
			//calcul de la distance image entre les deux points 
			double dTopo = Math.sqrt(a * a + b * b);
			mLog.trace(Log.DEBUG, "getScaleImage",
					"Calib par fl\u00e8che nord, \u00e9chelle = " + m_echelle
							+ " ratio=" + (m_echelle / dTopo));
			// conversion de l'echelle en ratio topo/terrain
			return m_echelle / dTopo;
		}

		//cas où la topo est calibrée par rapport à deux points
		else if (m_typeCal == CALIB_2PT) {
			//la difference de dimensions selon les axes x et y entre les deux points de l'image
			double a, b;
			// Terrain distance over image distance: points 300 px apart on the image and 150 m
			// apart on the ground give 0.5. Coincident image points divide by zero.
			b = m_PT1Y_img - m_PT2Y_img;
			a = m_PT1X_img - m_PT2X_img;
			double dTopo = Math.sqrt(a * a + b * b);
			//deuxieme distance terrain
			a = m_PT1X - m_PT2X;
			b = m_PT1Y - m_PT2Y;
			double dTerr = Math.sqrt(a * a + b * b);
			mLog.trace(Log.DEBUG, "getScaleImage", "Distance Topo = " + dTopo
					+ " Distance terrain=" + dTerr);
			//ratios de taille pour passer du terrain à la topo
			mLog.trace(Log.DEBUG, "getScaleImage",
					"Calib par 2 points topo, \u00e9chelle = " + (dTerr / dTopo));
			return dTerr / dTopo;
		}
		mLog.trace(Log.ERROR, "getScaleImage", Lang
				.getMsg("Type de calibration du plan inconnue")
				+ ": " + m_typeCal);
		//valeur de retour
		return 1.0;
	}

	/**
	 * ecriture des données dans un fichier
	 * @param nomFich le nom du fichier de sauvegarde
	 */
	public String ecritObjet(String fichCarte, String nomFich) {
		// nomFich, when given, replaces the stored file name. With neither name there is nothing
		// to write to.
		if (m_nomFich == null && nomFich == null) {
			mLog.trace(Log.ERROR, "ecritObjet", Lang.getMsg("Aucun fichier charg\u00e9, impossible de faire une sauvegarde"));
			return null;
		}
		// modifie le nom du fichier ?
		if (nomFich != null) {
			m_nomFich = Tools.nomLongFichier(nomFich);
		}
		boolean status = true;
		//ouverture du fichier
		try {
			BufferedWriter buff;
			nomFich = Tools.nomLongFichier(m_nomFich);
			buff = new BufferedWriter(new FileWriter(nomFich));
			try {
			// litObjet treats a file without this exact first line as the older format and skips
			// that line.
			buff.write("#FICHIMAGE\n");
			buff.write("#VERSION=1.0.0\n");

			// Exportation de l'image avec un nouveau nom
			String nvnom = Tools.getNomFichierSeul(m_ImagePlan.getNomFichier()); 
			// With a map file, the source image is exported into the folder of the calque file
			// under its own file name.
			if (fichCarte!=null) {
				if (false == m_ImagePlan.exportImageSrc(Tools.getNomDuDossier(nomFich),nvnom, null)) {
					mLog.trace(Log.WARNING, "ecritObjet", Lang.getMsg("Erreur lors de l'export du plan topo")
									+ ' ' + nomFich + ' ' + Lang.getMsg("erreur de sauvegarde du fond d'image (plan)"));
				} else
					mLog.trace(Log.DEBUG, "ecritObjet", "export du plan topo "
									+ nomFich + " OK");
			}
			
			buff.write("TOPO="
					+ Tools.getNomFichierEnreg(m_ImagePlan.getNomFichier(),
							nomFich) + "\n");
			buff.write("CODE=" + m_code + "\n");
			buff.write("X=" + m_PT1X + "\n");
			buff.write("Y=" + m_PT1Y + "\n");
			buff.write("X_IMG=" + m_PT1X_img + "\n");
			buff.write("Y_IMG=" + m_PT1Y_img + "\n");
			// TYPECAL is written before any point line, which litParam needs in order to recognise
			// them. TRANSPARENT is not written, so a fresh instance reading this file keeps the
			// default true.
			buff.write("TYPECAL=" + m_typeCal + "\n");
			if (m_typeCal == CALIB_NORD) { //cas où la topo est calibrée par rapport au nord
				buff.write("PT2X_IMG=" + m_PT2X_img + "\n");
				buff.write("PT2Y_IMG=" + m_PT2Y_img + "\n");
				buff.write("NORD=" + m_decalNord + "\n");
				buff.write("ECHELLE=" + m_echelle + "\n");
				buff.write("PT3X_IMG=" + m_PT3X_img + "\n");
				buff.write("PT3Y_IMG=" + m_PT3Y_img + "\n");
			} else if (m_typeCal == CALIB_2PT) { //cas où la topo est calibrée par rapport à deux points
				buff.write("PT2X_IMG=" + m_PT2X_img + "\n");
				buff.write("PT2Y_IMG=" + m_PT2Y_img + "\n");
				buff.write("PT2X=" + m_PT2X + "\n");
				buff.write("PT2Y=" + m_PT2Y + "\n");
			} else if (m_typeCal == CALIB_PTCAL) {//cas où la topo est calibrée par des points de calibration
				// These lines are read back only if they do not split into exactly two parts on
				// '='.
				for(int i=0;i<m_lstPt.size();i++) {
					buff.write(m_lstPt.get(i).ecritObjet(null)+"\n");
				}
			}
			} finally {
				buff.close();
			}
		} catch (IOException e) {
			mLog.trace(Log.ERROR, e, "ecritObjet", Lang
					.getMsg("Erreur lors de la sauvegarde de la carte calibr\u00e9e sur")
					+ ' ' + nomFich);
			status = false;
		}
		if (status) {
			mLog.trace(Log.INFO, "ecritObjet", Lang
					.getMsg("Sauvegarde de la carte calibr\u00e9e sur")
					+ nomFich);
			m_isModified = false;
			// Returns the map file entry m_valPrefix=<name from getNomFichierEnreg>; any failure
			// returns null.
			return m_valPrefix + "=" + Tools.getNomFichierEnreg(nomFich, fichCarte);
		} else
			mLog.trace(
					Log.ERROR,
					"ecritObjet",
					Lang.getMsg("Erreur lors de la sauvegarde de la carte calibr\u00e9e")
							+ ' ' + nomFich + ' '
							+ Lang.getMsg("pour une partie des donn\u00e9es"));
		return null;
	}

	/**
	 * verifie les paramètres et calcule la projection de la carte
	 * @param mat la matrice de la carte
	 * @return vrai si le calcul passe, sinon faux
	 */
	public boolean projetePoint(Matrice mat) {
		mLog.trace(Log.DEBUG, "projetePoint",
				"Calcul de la matrice de calibration de la topo");
		boolean status = true;
		if (m_typeCal == CALIB_2PT || m_typeCal == CALIB_NORD) { //calibration avec le nord ou deux points
			status = calculMatriceProjection();
		} else if (m_typeCal == CALIB_PTCAL) { //calibration avec des points de calibration
			// Three points is the minimum accepted. litObjet only logs the same shortfall, while
			// this refuses to project.
			if (m_lstPt.size() < 3) {
				mLog.trace(Log.ERROR, "projetePoint", Lang
						.getMsg("Topographie calibr\u00e9e avec un nombre de points de calibration insuffisant")
						+ ": " + m_lstPt.size()+' '+Lang.getMsg("Calibration et report topo impossible"));
				return false;
			}
			m_MatriceImage = calculMatriceCalibration();
			if (m_MatriceImage == null) {
				mLog.trace(Log.ERROR, "projetePoint()", Lang.getMsg("Echec de calibration de l'image"));
				return false;
			}
			//log et pose de la matrice de projection de la topo
			mLog.trace(Log.DEBUG, "projetePoint",
					"Matrice de projection de la topo (topo vers terrain)");
			m_MatriceImage.logMatrice(Log.DEBUG);
			// recopie les trois premieres lignes dans une matrice identite 4x4
			Matrice matrice;
			// Only the first three rows are kept. The fourth stays 0 0 0 1 from the identity, so
			// the homogeneous coordinate of projected points remains 1.
			matrice = Matrice.matriceIdentite(4);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++) {
					matrice.setValeur(i, j, m_MatriceImage.getValeur(i, j));
				}
			}
			m_MatriceImage = matrice;
		} else {
			mLog.trace(Log.ERROR, "projetePoint", Lang
					.getMsg("Type de calibration non d\u00e9finie : typeCal")
					+ '=' + m_typeCal);
			status = false;
		}
		if (!status)
			return status;
		//log et pose de la matrice de projection de la carte
		m_MatriceCarte = mat.multiplie(m_MatriceImage);
		if (m_MatriceCarte == null)
			status = false;
		mLog.trace(Log.DEBUG, "projetePoint",
				"Matrice de projection de la topo " + m_nomFich);
		m_MatriceCarte.logMatrice(Log.DEBUG);
		Matrice pt0 = positionPixel(0, 0, m_MatriceImage);
		Matrice pt1 = positionPixel(m_ImagePlan.getLargeur(), 0, m_MatriceImage);
		Matrice pt2 = positionPixel(0, m_ImagePlan.getHauteur(), m_MatriceImage);
		Matrice pt3 = positionPixel(m_ImagePlan.getLargeur(),
				m_ImagePlan.getHauteur(), m_MatriceImage);
		//calcul des dimensions terrain de l'image
		double l1 = Math.abs(pt0.getX() - pt1.getX());
		double h1 = Math.abs(pt0.getY() - pt2.getY());
		//on calcule aussi l'autre diagonale
		double l2 = Math.abs(pt0.getX() - pt2.getX());
		double h2 = Math.abs(pt0.getY() - pt1.getY());
		// Both corner pairs are compared so the size stays right when the image is turned by about
		// a quarter turn and width and height swap axes.
		if (l2 > l1)
			l1 = l2;
		if (h2 > h1)
			h1 = h2;
		String vl = ((Double) l1).toString();
		String vh = ((Double) h1).toString();
		// Below 100 the value is formatted by Tools.tronc3Decim. Above that it is cut to whole
		// units, so 250.9 gives "250".
		if (l1 < 100.0)
			vl = Tools.tronc3Decim(l1);
		else
			vl = ((Integer) (int) l1).toString();
		if (h1 < 100.0)
			vh = Tools.tronc3Decim(h1);
		else
			vh = ((Integer) (int) h1).toString();
		m_descroPlan = Tools.getNomFichierSansSuffix(m_nomFich) + " (plan "
				+ vl + 'x' + vh + ')';

		if (m_MatriceCarte != null) {
			// Here pt2 is (0,h) and pt3 is (w,h), unlike dessineObj, where the corners follow the
			// outline.
			pt0 = positionPixel(0, 0, m_MatriceCarte);
			pt1 = positionPixel(m_ImagePlan.getLargeur(), 0, m_MatriceCarte);
			pt2 = positionPixel(0, m_ImagePlan.getHauteur(), m_MatriceCarte);
			pt3 = positionPixel(m_ImagePlan.getLargeur(),
					m_ImagePlan.getHauteur(), m_MatriceCarte);
			//-----------------------
			//calcul des coins du rectangle d'encadrement de la topo
			int x1 = (int) Math.min(pt0.getX(), pt1.getX());
			if (pt2.getX() < x1)
				x1 = (int) pt2.getX();
			if (pt3.getX() < x1)
				x1 = (int) pt3.getX();
			int y1 = (int) Math.min(pt0.getY(), pt1.getY());
			if (pt2.getY() < y1)
				y1 = (int) pt2.getY();
			if (pt3.getY() < y1)
				y1 = (int) pt3.getY();

			// Adds a 5 px margin on each side of the box around the four projected corners.
			// Corners spanning x 20..420 give m_coin1.x = 15 and m_coin2.x = 425.
			m_coin1 = new Point(x1 - 5, y1 - 5);

			x1 = (int) Math.max(pt0.getX(), pt1.getX());
			if (pt2.getX() > x1)
				x1 = (int) pt2.getX();
			if (pt3.getX() > x1)
				x1 = (int) pt3.getX();
			y1 = (int) Math.max(pt0.getY(), pt1.getY());
			if (pt2.getY() > y1)
				y1 = (int) pt2.getY();
			if (pt3.getY() > y1)
				y1 = (int) pt3.getY();

			// From here m_MatriceCarte is shifted by -m_coin1, so that m_coin1 lands on 0,0 of the
			// image dessineObj creates with size m_coin2 - m_coin1. The shift must come before
			// that call.
			m_coin2 = new Point(x1 + 5, y1 + 5);

			//translate la matrice de projection pour qu'elle soit positionnee en 0x0
			m_MatriceCarte.addTranslate(-m_coin1.getX(), -m_coin1.getY(), 0);
			//dessine la topo par rapport à la nouvelle matrice
			dessineObj(null);
		}
		mLog.trace(Log.DEBUG, "projetePoint", "zone de la topo " + m_nomFich
				+ " coin1=" + m_coin1 + " coin2=" + m_coin2);
		return status;
	}

	/**
	 * true si le calque n'a pas été calibré correctement
	 * @return vrai si le calque est corrompu, sinon faux
	 */
	public boolean isCorrupted() {
		return false;
	}

	/**
	 * retourne tous les types de fichiers avec leurs descriptions
	 * @return liste des filtres de fichiers
	 */
	public ArrayList<FileFilter> getFiltresFichier() {
		ArrayList<FileFilter> lst = new ArrayList<FileFilter>(5);
		lst.add(getFiltresFichierNonCalibre());
		lst
				.add(new FiltreKartoFile(Lang.getMsg("Calques calibr\u00e9s"),
						getTypesFichier()));
		return lst;
	}

	/** retourne le filtre de fichier des images sources de calibration */
	public static FileFilter getFiltresFichierNonCalibre() {
		return new FiltreKartoFile(Lang.getMsg("Calques Plan non calibr\u00e9s"),
				CalquePlan.getTypesFichierImage());
	}

	/**
	 * retourne le premier point de calibration graphique
	 * @return Calibration graphique de la topo
	 */
	public Pt_Graph getPoint1() {
		Pt_Graph pt = new Pt_Graph();
		pt.setXYImg(m_PT1X_img, m_PT1Y_img);
		pt.setPositionPoint(m_PT1X, m_PT1Y, 0.0);
		pt.setCode("E");
		pt.setLibelle(m_code);
		return pt;
	}

	/**
	 * retourne le second point de calibration graphique
	 * @return Calibration graphique de la topo
	 */
	public Pt_Graph getPoint2() {
		Pt_Graph pt = new Pt_Graph();
		pt.setXYImg(m_PT2X_img, m_PT2Y_img);
		pt.setPositionPoint(m_PT2X, m_PT2Y, 0.0);
		pt.setCode("P");
		pt.setLibelle("P");
		return pt;
	}

	/**
	 * retourne la zone occupée par le calque image
	 * @return tableau {xmin, ymin, xmax, ymax} de la zone de l'image
	 */
	public double[] getZoneCarto() {
		// Uses m_MatriceImage as left by projetePoint: the image corners in terrain coordinates.
		Matrice pt0 = positionPixel(0, 0, m_MatriceImage);
		Matrice pt1 = positionPixel(m_ImagePlan.getLargeur(), 0, m_MatriceImage);
		Matrice pt2 = positionPixel(0, m_ImagePlan.getHauteur(), m_MatriceImage);
		Matrice pt3 = positionPixel(m_ImagePlan.getLargeur(),
				m_ImagePlan.getHauteur(), m_MatriceImage);

		//recherche coins carte
		double xmin, ymin, xmax, ymax;
		xmin = pt0.getX();
		ymin = pt0.getY();
		xmax = xmin;
		ymax = ymin;
		// else-if is enough: the minimum never exceeds the maximum, so a value cannot be both a
		// new minimum and a new maximum.
		if (pt1.getX() < xmin)
			xmin = pt1.getX();
		else if (pt1.getX() > xmax)
			xmax = pt1.getX();

		if (pt1.getY() < ymin)
			ymin = pt1.getY();
		else if (pt1.getY() > ymax)
			ymax = pt1.getY();

		if (pt2.getX() < xmin)
			xmin = pt2.getX();
		else if (pt2.getX() > xmax)
			xmax = pt2.getX();
		if (pt2.getY() < ymin)
			ymin = pt2.getY();
		else if (pt2.getY() > ymax)
			ymax = pt2.getY();

		if (pt3.getX() < xmin)
			xmin = pt3.getX();
		else if (pt3.getX() > xmax)
			xmax = pt3.getX();
		if (pt3.getY() < ymin)
			ymin = pt3.getY();
		else if (pt3.getY() > ymax)
			ymax = pt3.getY();
		double[] result = new double[4];
		result[0] = xmin;
		result[1] = ymin;
		result[2] = xmax;
		result[3] = ymax;
		return result;
	}

	/**
	 * Builds the image and terrain coordinate arrays from m_lstPt, computes the projection with
	 * Mat_Proj and keeps its inverse. projetePoint uses the result as the image-to-terrain matrix.
	 * Any failure or exception returns null. Precision is logged only on success.
	 */
	protected Mat_Proj calculMatriceCalibration() {
		Mat_Proj mat = new Mat_Proj();
		// fabrique les tableaux
		boolean status = true;
		double[] ptximg = new double[m_lstPt.size()];
		double[] ptyimg = new double[m_lstPt.size()];
		double[] ptxter = new double[m_lstPt.size()];
		double[] ptyter = new double[m_lstPt.size()];
		for(int i=0; i<m_lstPt.size(); i++) {
			status = m_lstPt.get(i).initTableauCalib(ptximg, ptyimg, ptxter, ptyter, i) && status;
		}				
		try {
			if (!status) {
				mLog.trace(Log.ERROR, "calculMatriceCalibration", Lang.getMsg("Erreur sur les points de calibration pour le calcul de la matrice"));
			} else {
				//calcul de la matrice
				mLog.trace(Log.INFO, "calculMatriceCalibration",
						Lang.getMsg("Calcul de la projection du plan") + ' '
								+ m_nomFich);
				if (!mat.calculProjMat(ptximg, ptyimg, ptxter, ptyter)) {
					mLog.trace(
							Log.ERROR,
							"calculMatriceCalibration",
							Lang.getMsg("Erreur lors du calcul de la matrice de projection"));
					status = false;
				}
			}
			//inverse la matrice si elle possède une inverse et sauvegarde
			if (status)
				mat = (Mat_Proj) mat.getMatriceInverse();
		} catch (Exception x) {
			mLog.trace(Log.ERROR, x, "calculMatriceCalibration", Lang
					.getMsg("Erreur lors du calcul de la matrice de projection de la topo")
					+ ' ' + m_nomFich);
			status = false;
		}
		if (status) {
			Carroyage.calculPrecisionCalib(mLog,m_lstPt, mat);
			return mat;
		} else {
			return null;
		}
	}

	/**
	 * retourne les coordonnées terrain du point situé sur l'image à (x,y)
	 * @param x coordonnée x de l'image
	 * @param y coordonnée y de l'image
	 * @param matrice matrice de calibration ou null s'il n'y en a pas
	 * @return matrice 4 de doubles indicée 0,0 (x) 1,0 (y) 2,0 (z) 3,0 (1.0)
	 */
	protected Matrice positionPixel(int x, int y, Matrice matrice) {
		// Pixel (x,y) is taken at z=0 with homogeneous coordinate 1. A null matrix or a null
		// product gives null.
		if (matrice == null) {//topo pas encore calibrée
			mLog.trace(Log.WARNING, "positionPixel", Lang
					.getMsg("Carte non calibr\u00e9e, position du pixel non calculable"));
			return null;
		}
		Matrice mat = new Matrice(4, 1);
		mat.setX(x);
		mat.setY(y);
		mat.setZ(0.0);
		mat.setValeur(3, 0, 1);
		Matrice result = matrice.multiplie(mat);
		if (result == null) {
			mLog.trace(Log.WARNING, "positionPixel", Lang.getMsg("Erreur dans la multiplication matricielle"));
		}
		return result;
	}

	/**
	 * calcul la matrice de projection de l'image topo
	 */
	private boolean calculMatriceProjection() {
		Matrice matrice;
		matrice = Matrice.matriceIdentite(4);
		//matrice de projection de l'image sur le plan terrain
		matrice.setValeur(2, 2, 0.0);
		mLog.trace(Log.DEBUG, "calculMatriceProjection",
				"calcul de la matrice avec ptimg= (" + m_PT1X_img + ','
						+ m_PT1Y_img + ") terr= (" + m_PT1X + ',' + m_PT1Y
						+ ')');
		// Built from calibration point 1, the scale and the negated rotation. The check below
		// projects point 1 and only warns when it misses its terrain position by more than 1e-6.
		// The method always returns true.
		matrice = Mat_Proj.getMatriceProjection(m_PT1X_img, m_PT1Y_img,
				getScaleImage(), -getAngleRotation(), m_PT1X, m_PT1Y);
		mLog.trace(Log.DEBUG, "calculMatriceProjection",
				"Nouvelle matrice de projection");
		matrice.logMatrice(Log.DEBUG);
		// verification du calcul
		Matrice pt = new Matrice(4, 1);
		pt.setX(m_PT1X_img);
		pt.setY(m_PT1Y_img);
		pt.setValeur(3, 0, 1);
		Matrice pt2 = matrice.multiplie(pt);
		mLog.trace(Log.DEBUG, "calculMatriceProjection",
				"valeurs projet\u00e9es X= " + pt2.getX() + " Y=" + pt2.getY());
		mLog.trace(Log.DEBUG, "calculMatriceProjection",
				"Erreur sur la nouvelle matrice X= " + (-m_PT1X + pt2.getX())
						+ "  err Y=" + (-m_PT1Y + pt2.getY()));
		double err_x = Math.abs(pt2.getX() - m_PT1X);
		double err_y = Math.abs(pt2.getY() - m_PT1Y);
		if (err_x > 1e-6 || err_y > 1e-6) {
			mLog.trace(Log.WARNING, "calculMatriceProjection",
					Lang.getMsg("Erreurs sur la projection de la topographie")
							+ ' ' + m_nomFich + ", " + Lang.getMsg("impr\u00e9cision de calcul")
							+ ": "
							+ " errX=" + err_x + " errY=" + err_y);
			mLog.trace(Log.WARNING, "calculMatriceProjection",
					Lang.getMsg("Valeurs projet\u00e9es X") + '=' + ' ' + pt2.getX()
							+ " Y=" + pt2.getY());
			mLog.trace(Log.WARNING, "calculMatriceProjection",
					Lang.getMsg("Valeurs attendues X") + '=' + ' ' + m_PT1X
							+ " Y=" + m_PT1Y);
			matrice.logMatrice(Log.WARNING);
		}

		//log et pose de la matrice de projection du terrain
		m_MatriceImage = matrice;
		mLog.trace(Log.DEBUG, "calculMatriceProjection",
				"Matrice de projection de la topo " + m_nomFich
						+ " (topo vers terrain) ");
		return true;
	}

	/**
	 * lit un paramètre de lecture de l'image
	 * @param ligne la ligne lue dans un fichier de calibration d'une topo
	 * @param i le numéro de la ligne lue dans le fichier
	 * @return vrai si la lecture est OK, sinon faux
	 */
	private boolean litParam(String ligne, int i) {
		// Splits on every '='. A value that itself holds '=' gives more than two parts and is not
		// read as a key line. "KEY=" gives one part, since split drops trailing empty strings.
		String[] vals = ligne.split("=");
		if (vals != null && vals.length == 2) {
			mLog.trace(Log.DEBUG, "litParam", "Lecture param=" + vals[0]
					+ " val=" + vals[1]);
			if (vals[0].equals("CODE"))
				//lecture du code
				m_code = Tools.removeQuote(vals[1]);
			else if (vals[0].equals("TOPO")) {
				//la lecture du fond de plan s'effectue apres la lecture de l'ensemble des donnees
				m_nomFichTopo = Tools.convertPathStd(Tools.removeQuote(vals[1]));
			} else if (vals[0].equals("X"))
				//la coordonnees en metre
				m_PT1X = Double.parseDouble(vals[1]);
			else if (vals[0].equals("Y"))
				m_PT1Y = Double.parseDouble(vals[1]);
			else if (vals[0].equals("X_IMG"))
				//la premiere ou seule coordonnees en px
				m_PT1X_img = Integer.parseInt(vals[1]);
			else if (vals[0].equals("Y_IMG"))
				//la premiere ou seule coordonnees en px
				m_PT1Y_img = Integer.parseInt(vals[1]);
			else if (vals[0].equals("TYPECAL"))
				//type de calibration
				m_typeCal = Integer.parseInt(vals[1]);
			else if (vals[0].equals("PT2X"))
				//calibration sur deux points, coordonnees en metre
				m_PT2X = Double.parseDouble(vals[1]);
			else if (vals[0].equals("PT2Y"))
				//calibration sur deux points, coordonnees en metre
				m_PT2Y = Double.parseDouble(vals[1]);
			else if (vals[0].equals("PT2X_IMG"))
				//calibration sur deux points, coordonnees en px
				m_PT2X_img = Integer.parseInt(vals[1]);
			else if (vals[0].equals("PT2Y_IMG"))
				//calibration sur deux points, coordonnees en px
				m_PT2Y_img = Integer.parseInt(vals[1]);
			else if (vals[0].equals("PT3X_IMG"))
				//calibration par le nord, coordonnees en px
				m_PT3X_img = Integer.parseInt(vals[1]);
			else if (vals[0].equals("PT3Y_IMG"))
				//calibration par le nord, coordonnees en px
				m_PT3Y_img = Integer.parseInt(vals[1]);
			else if (vals[0].equals("TRANSPARENT"))//activation de la transparence
				m_transparent = Tools.readBoolean(vals[1]);
			else if (vals[0].equals("NORD"))//vecteur nord en degre decimal
				m_decalNord = Double.parseDouble(vals[1]);
			else if (vals[0].equals("ECHELLE"))//echelle
				m_echelle = Double.parseDouble(vals[1]);
			else {mLog.trace(Log.WARNING, "litParam", Lang
						.getMsg("Erreur sur la ligne")
						+ ' '
						+ i
						+ ' '
						+ Lang.getMsg("valeur lue")
						+ ": "
						+ '"'
						+ ligne
						+ "\" "
						+ Lang.getMsg("n'est pas trait\u00e9e car variable inconnue"));
				return false;
			}
			return true;
		//format ligne point calibration
		} else if (m_typeCal == CALIB_PTCAL) {
			if (m_lstPt==null) m_lstPt = new ArrayList<Pt_Calib>();
			Pt_Calib pt = new Pt_Calib();
			pt.setStyles(m_lstStyles);
			boolean status=pt.litObjet(ligne);
			m_lstPt.add(pt);
			return status;
		}
		mLog.trace(
				Log.WARNING,
				"litParam",
				Lang.getMsg("Erreur sur la ligne") + ' ' + i + ' '
						+ Lang.getMsg("valeur lue") + ": " + '"' + ligne
						+ "\" "
						+ Lang.getMsg("n'est pas trait\u00e9e car format inconnue"));
		return false;
	}
}
