package fr.ixrotor.karto.carte;

import fr.ixrotor.karto.dessin.LibelleGraph;
import fr.ixrotor.karto.dessin.Obj_Graph;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Calib;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.dessin.TimageDessin;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.points.PT_Terrain;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.style.StyleSpe;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * This is the grid drawn over a calibrated map image. It owns the calibration points and two grid
 * steps in terrain units: the main one (1) and the secondary one (2).
 */
public class Carroyage extends Obj_ImageGraph{


	/** Liste des points de calibration*/
	ArrayList<Pt_Calib> m_lstPt;
	private Log mLog =  null;

	private Font m_font = new Font("Arial", Font.PLAIN, 12); 

	/** Matrice de projection*/
	private Matrice mMat;

	
	/** Dimension en X du carroyage le plus large*/
	private double m_CARX1 = -1;
	/** Dimension en Y du carroyage le plus large*/
	private double m_CARY1 = -1;
	/** Dimension en X du carroyage le plus petit*/
	private double m_CARX2 = -1;
	/** Dimension en Y du carroyage le plus petit*/
	private double m_CARY2 = -1;

	/** Dimension en X du carroyage calculé pour l'image*/
	private double m_CARX1_OK = -1;
	/** Dimension en X du carroyage calculé pour l'image*/
	private double m_CARX2_OK = -1;
	/** Dimension en Y du carroyage calculé pour l'image*/
	private double m_CARY1_OK = -1;
	/** Dimension en Y du carroyage calculé pour l'image*/
	private double m_CARY2_OK = -1;

	
	protected boolean m_isVisibleCarroyPrinc = true;
	protected boolean m_isVisibleCarroySecond = true;
	protected boolean m_isVisibleCarroyBordure = true;
	protected boolean m_isVisibleCarroyCentre = true;

	/** Liste des libellés des coordonnées des carroyages au centre de la carte*/
	ArrayList<LibelleGraph> m_lstCoordCentre = new ArrayList<LibelleGraph>(20);

	/** Liste des libellés des coordonnées des carroyages aux bords de la carte*/
	ArrayList<LibelleGraph> m_lstCoordBord = new ArrayList<LibelleGraph>(20);

	/**
	 * This is the zoom last applied by zoomImageCarte; 1 means no zoom.
	 */
	private double m_zoomActif = 1;

	private String NOMSTYLE = "CARROYAGE";


	
	///////////////////////////////////////////////////////////////////////////////
	// Constructeur
	/** Constructeur de la class Carroyage
	*@param mesStyles : objet contenant la liste des styles
	*/
	public Carroyage(LstStylesSpe mesStyles)
	{
		// m_lstStyles must be set before initStyleSpe, which registers the CARROYAGE style in it.
		super();
		m_lstPt = new ArrayList<Pt_Calib>();
		mLog =  new Log("Carroyage");
		
		// styles et pas du carroyage par défaut des paramètres
		setStyleCarroyage(mesStyles);
	}

	//////////////
	/**Changer la visibilité d'un objet pour toute la liste des points
	* @param visible : indicateur de l'objet visible (true) ou invisible (false)
	*/
	public void setVisiblePoints(boolean visible)
	{
		for (int i=0; i< m_lstPt.size();i++)
		{
			m_lstPt.get(i).setVisible(visible);
		}
	}
	
	/**Changer la visibilité de l'objet complet dans la carte
	* @param visible : indicateur de l'objet visible (true) ou invisible (false)
	*/
	public void setVisible(boolean visible)
	{
		// The centre-label flag is left unchanged here.
		super.setVisible(visible);
		setVisibleCarroyPrincipa(visible);
		setVisibleCarroySecondaire(visible);
		setVisibleCarroyBordure(visible);
	}

	public void setVisibleCarroyPrincipa(boolean visible)
	{
		m_isVisibleCarroyPrinc = visible;
	}
	public void setVisibleCarroySecondaire(boolean visible)
	{
		m_isVisibleCarroySecond = visible;
	}
	public void setVisibleCarroyBordure(boolean visible)
	{
		m_isVisibleCarroyBordure = visible;
	}

	public void setVisibleCarroyCentre(boolean visible)
	{
		m_isVisibleCarroyCentre = visible;
	}
	
	public boolean isVisibleCarroyBordure()
	{
		Style st = getStyle();
		// Border labels are hidden when the style's INFOCODE is 0 or the flag is off.
		if ( st.getPropertieInt("INFOCODE") == 0 || (!m_isVisibleCarroyBordure))
			return false;
		return true;
	}

	public boolean isVisibleCarroyCentre()
	{
		Style st = getStyle();
		if (st.getPropertieInt("INFOCODE") == 0  || (!m_isVisibleCarroyCentre))
			return false;
		return true;
	}

	
	public boolean isVisibleCarroyPrincipal()
	{
		// Visible only when the X step is not negative and the Y step is strictly positive. The -1
		// defaults mean hidden until values are loaded.
		if (m_CARX1 < 0 || m_CARY1 <=0)
			return false;
		return true;
	}

	public boolean isVisibleCarroySecondaire()
	{
		if (m_CARX2 < 0 || m_CARY2 <=0)
			return false;
		return true;
	}

	/**
	 * This overload always logs an error and returns false. Calibration is read through the
	 * String[] form.
	 */
	public boolean litObjet(String param, String dossierRacine)
	{
		mLog.trace(Log.ERROR,
					"litObjet",
					Lang.getMsg("Il faut au moins 3 points de calibration pour calibrer la carte !!"));
		return false;
	}

	/**Lecture des informations du carroyage, et des points de calibration
	* @param param : tableau des paramètres du carroyage (#CAR1X, #CAR1Y, #CAR2X, #CAR2Y) + les différents points de calibration
	* @return true : si le paramètre d'entrée est correct. Si le nombre de points de calibration est insuffisant, reste true pour cette première étape
	*/
	public boolean litObjet(String[] param) {
		mLog.trace(Log.DEBUG, "litObjet", "lecture des infos de calibration");
		m_lstPt.clear();
		// Defaults are loaded before the parameters so that any #CAR line overrides them, and
		// missing keys keep the defaults.
		m_CARX1 = Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_X);
		m_CARY1 = Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_Y);
		m_CARX2 = Proprietes.getProps().getPropertieDouble(Proprietes.PR_SECONDSIZE_X);
		m_CARY2 = Proprietes.getProps().getPropertieDouble(Proprietes.PR_SECONDSIZE_Y);

		// This count includes #CAR lines. The real number of points is checked again after the
		// loop.
		boolean status = (param.length >= 3);
		if (! status)
		{
			mLog.trace(Log.WARNING,
						"litObjet",
						Lang.getMsg("Nombre de points de calibrations insuffisant")+" : nb="+param.length);
		}
		for (int i=0; i<param.length;i++)
		{
			//cas du carroyage
			if (param[i].length() > 7 && param[i].substring(0,4).equals("#CAR"))
			{
				String cle = param[i].substring(0,6);
				String val = param[i].substring(7);
				mLog.trace(Log.DEBUG, "litObjet", "clé="+cle+" val="+val);
				try{
					if (cle.equals("#CAR1X"))
					{
						m_CARX1 = Double.parseDouble(val);
					}
					else
					if (cle.equals("#CAR1Y"))
					{
						m_CARY1 = Double.parseDouble(val);
					}
					else
					if (cle.equals("#CAR2X"))
					{
						m_CARX2 = Double.parseDouble(val);
					}
					else
					if (cle.equals("#CAR2Y"))
					{
						m_CARY2 = Double.parseDouble(val);
					}
					else
						mLog.trace(Log.WARNING,
					 			"litObjet",
					 			Lang.getMsg("Le paramètre %% n'est pas géré dans cette version de Karto"),
					 			new Object[] {param[i]});
				}
				catch (Exception e)
				{
					mLog.trace(Log.ERROR,
					 			"litObjet", 
					 			Lang.getMsg("Le paramètre %% n'a pas une valeur numérique (%%)"),
					 			new Object[] {param[i], val});
				}
			}
			
			else
			{
				Pt_Calib pt = new Pt_Calib();
				pt.setStyles(m_lstStyles);
				// The parse result comes before "&& status" so every point is still read and
				// added. A single bad point makes the whole read return false but does not drop
				// the others.
				status = pt.litObjet(param[i]) && status;
				m_lstPt.add(pt);
			}
		}

		// Freshly read data matches the file, so the object is not marked modified.
		m_isModified = false;
		mLog.trace(Log.DEBUG,
				 		"litObjet",
				 		"Création du point de calib avec param="+(param.length > 0 ? param[0] : ""));

		// This warns only when status is still true; otherwise an error was already logged for the
		// points.
		if (status && m_lstPt.size() < 3)
		{
			mLog.trace(Log.WARNING,
						"litObjet",
						Lang.getMsg("Nombre de points de calibrations insuffisant")+" : nb="+m_lstPt.size());
		}
		return status;
	}

	/** Sauvegarde des informations du carroyage et points de calibration
	* @param fichCarte : non du fichier image de la carte initial
	* @param param : informations sur les différents formats acceptés (codes de sortie des points)
	* @return : informations à enregistrer dans le fichier Karto
	*/
	public String ecritObjet(String fichCarte, String param) {
		String result = "";
		// With no points nothing is written, not even changed grid steps.
		if (m_lstPt.size() == 0)
		{
			mLog.trace(Log.WARNING,
					 		"ecritObjet",
					 		Lang.getMsg("Aucun point de calibration à sauvegarder"));
			return "";
		}

		//s'il y a changement de dimension du carroyage
		boolean modifie = (m_CARX1 != Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_X).doubleValue());
		if (m_CARY1 != Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_Y).doubleValue())
			modifie=true;
		if (m_CARX2 != Proprietes.getProps().getPropertieDouble(Proprietes.PR_SECONDSIZE_X).doubleValue())
			modifie=true;
		if (m_CARY2 != Proprietes.getProps().getPropertieDouble(Proprietes.PR_SECONDSIZE_Y).doubleValue())
			modifie=true;

		if (modifie)
		{
			// Each entry is "#CAR1X=value", with the key in the first six characters and the value
			// from index 7, which is what litObjet expects.
			result = "#CAR1X="+m_CARX1;
			result += "\n#CAR1Y="+m_CARY1;
			result += "\n#CAR2X="+m_CARX2;
			result += "\n#CAR2Y="+m_CARY2;
		}

		for (int i=0; i<m_lstPt.size();i++)
		{
			// A newline goes between entries only, with none at the end.
			if (result.length() > 0)
				result += "\n";
			result += m_lstPt.get(i).ecritObjet(param);
		}

		return result;
	}
	
	/**Export des points de calibration
	* @param dossierExport : dossier d'export
	* @param nomFich : nom du fichier de sortie
	* @return chaine à exporter
	*/

	public String exportObjet(String dossierExport, String nomFich)
	{
		// dossierExport lands in the unused fichCarte slot, and nomFich is passed on to each
		// point's ecritObjet.
		return ecritObjet(dossierExport, nomFich);
	}
	
	/**Sauvegarde des points de calibration dans le cas d'un projet nouveau
	* @param fichCarte : non du fichier image de la carte initial
	* @param nomFich : nom du fichier Karto de sortie
	* @return chaine à enregistrer dans le fichier Karto
	*/
	
	public String sauveSiNouveau(String fichCarte, String nomFich)
	{
		return ecritObjet(fichCarte, nomFich);
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// projection des points dans la matrice Terrain
	/**Mémorise la matrice de projection utilisée pour le dessin du carroyage
	* @param mat : matrice de projection terrain vers image
	* @return true
	*/
	public boolean projetePoint(Matrice mat)
	{
		// This matrix is used by every draw method and must be set before dessineObj and
		// ajouteDessinCarte.
		mMat = mat;
		return true;
	}
	
	/** Calcul de la matrice de projection de l'image dans le terrain pour ensuite retrouver les coord images d'un point terrain à partir de la coordonnée terrain
	* @param mat : matrice à calculer (sera un matrice de projection)
	* @return Matrice de projection
	* @see Mat_Proj#calculProjMat(double[], double[], double[], double[])
	*/
	public Mat_Proj calculMatProj(Mat_Proj mat)
	{
		mLog.trace(Log.DEBUG,
					"calculMatProj",
					"calcul de la matrice de projection avec " + m_lstPt.size()+" points de calibration" );
		// Fewer than 3 points return null, so callers must check for null before use.
		if (m_lstPt.size() < 3)
		{
			mLog.trace(Log.WARNING,
						"calculMatProj",
						Lang.getMsg("Nombre de points de calibration %% inférieur au minimum"),
						new Object[] {m_lstPt.size()});
			return null;
		}

		boolean status = true;
		//alloue les tableaux
		double ptximg[] = new double[m_lstPt.size()];
		double ptyimg[] = new double[m_lstPt.size()];
		double ptxter[] = new double[m_lstPt.size()];
		double ptyter[] = new double[m_lstPt.size()];

		//charge les points dans le tableau
		for (int i=0; i<m_lstPt.size(); i++)
		{
			// Each point fills slot i of the four arrays. The call comes before "&& status" so
			// every point is loaded even after a failure.
			status = m_lstPt.get(i).initTableauCalib(ptximg, ptyimg, ptxter, ptyter, i) && status;
		}

		/* calcul des termes de la matrice principale*/
		try{
			if (status == false)
			{
				mLog.trace(Log.ERROR,
						"calculMatProj",
						Lang.getMsg("Erreur sur les points de calibration pour le calcul de la matrice"));
			}
			else
			if (mat.calculProjMat(ptximg, ptyimg, ptxter, ptyter) == false)
			{
				mLog.trace(Log.ERROR,
						"calculMatProj",
						Lang.getMsg("Erreur lors du calcul de la matrice de projection"));
				status = false;
			}
		}
		catch(Exception e)
		{
			mLog.trace(Log.ERROR,
					e,
					"calculMatProj",
					Lang.getMsg("Erreur lors du calcul de la matrice de projection"));
			status = false;
		}

		if (status)
		{
			mLog.trace(Log.INFO,
						"calculMatProj",
						Lang.getMsg("Matrice de projection calculée"));
			mat.logMatrice(Log.INFO);
			//calcul de la précision de la calibration
			calculPrecisionCalib(mLog, m_lstPt, (Mat_Proj) mat.getMatriceInverse());

			return mat;
		}
		else
			return null;
	}

	/** Indicateur que la carte peut être calibrée
	* @return true si la carte peut être calibrée - c'est à dire le nombre de points de calibrations est supérieur ou égal à 3
	*/
	public boolean isReadyToCalibrate()
	{
		if (m_lstPt == null)
			return false;
		else
			
		if (m_lstPt.size() >= 3)
			return true;
		else
			return false;
	}
	
	/** Obtenir les libellés de informations associées aux points
	* @return liste des libellés pour les points de calibration
	*/
	public String getLibelleInfo()
	{
		if (m_lstPt.size() == 0)
			return "";
		String result = m_lstPt.get(0).getLibelleInfo();
		for (int i=1; i<m_lstPt.size();i++)
		{
			result += '\n' + m_lstPt.get(i).getLibelleInfo();
		}
		return result;
	}

	/** Obtenir les libellés de informations associées aux points
	* @return liste des libellés pour les points de calibration
	*/
	public String[] getLibelleInfoTab()
	{
		String[] result = new String[m_lstPt.size()];
		for (int i=0; i<m_lstPt.size();i++)
		{
			result[i] = m_lstPt.get(i).getLibelleInfo();
		}
		return result;
	}

	/**Sélectionner l'objet - tous les points sont sélectionnés*/
	public void selectObject()
	{
		m_isSelected = true;
		for (int i=0; i<m_lstPt.size();i++)
		{
			m_lstPt.get(i).selectObject();
		}
	}

	/**Sélectionner le point dont le libellé est indiqué
	* @param lib : libellé du point à sélectionner
	* @return true si un point est sélectionné, false sinon
	*/
	public boolean selectObject(String lib)
	{
		for (int i=0; i<m_lstPt.size();i++)
		{
			// Only the first point with a matching label is selected.
			if (m_lstPt.get(i).getLibelleInfo().equals(lib))
			{
				m_lstPt.get(i).selectObject();
				return true;
			}
		}
		return false;
	}

	/**Ne plus sélectionner l'objet - tous les points sont désélectionnés*/
	public void unSelectObject()
	{
		m_isSelected = false;
		for (int i=0; i<m_lstPt.size();i++)
		{
			m_lstPt.get(i).unSelectObject();
		}
	}

	/**Indiquer si l'objet est sélectionné - cad si au moins un points est sélectionné
	* @return true si l'objet est sélectionné, false sinon
	*/
	public boolean isSelected()
	{
		// The object counts as selected if its own flag is set or if any point is selected.
		if (m_isSelected) return true;
		for (int i=0; i<m_lstPt.size();i++)
		{
			if (m_lstPt.get(i).isSelected())
				return true;
		}
		return false;
	}


	/**Essaie de sélectionner des points dans une zone bornée - à utiliser pour les objets avec de nombreux éléments comme les polygones
	* @param rec : zone du rectangle pour les objets à sélectioner
	* @return true si au moins un point est sélectionné, false sinon
	*/
	public boolean preSelectObject(Rectangle rec)
	{
		boolean trouve = false;
		for (int i=0; i<m_lstPt.size();i++)
		{
			// The call comes before "|| trouve" so every point gets preSelectObject. With the
			// operands swapped, evaluation would stop at the first hit.
			trouve = m_lstPt.get(i).preSelectObject(rec) || trouve;
		}
		return trouve;
	}
	/**Pré-sélectionner l'objet - tous les points sont sélectionnés*/
	public void preSelectObject()
	{
		// Pre-selection sets the same m_isSelected flag as selection, so isSelected and
		// isPreSelected both report it.
		m_isSelected = true;
		for (int i=0; i<m_lstPt.size();i++)
		{
			m_lstPt.get(i).preSelectObject();
		}
	}

	/**Ne plus pré-sélectionner l'objet - tous les points sont désélectionnés*/
	public void unPreSelectObject()
	{
		m_isSelected = false;
		for (int i=0; i<m_lstPt.size();i++)
		{
			m_lstPt.get(i).unPreSelectObject();
		}
	}

	/**Indiquer si l'objet est préselectionné - cad si au moins un points est sélectionné
	* @return true si l'objet est sélectionné, false sinon
	*/
	public boolean isPreSelected()
	{
		if (m_isSelected) return true;
		for (int i=0; i<m_lstPt.size();i++)
		{
			if (m_lstPt.get(i).isPreSelected())
				return true;
		}
		return false;
	}

	/**Retourner la liste des points sélectionnés dans une zone bornée
	* @param rec : zone du rectangle pour les points à sélectioner
	* @return la liste d'objet potentiellement sélectionnables et les sous-points selon pour chaque objet dans la liste à l'origine
	*/
	public ArrayList<Obj_Graph> getListPoints(Rectangle rec) {
		ArrayList<Obj_Graph> lst = new ArrayList<Obj_Graph>(10);
		for (int i=0; i<m_lstPt.size();i++)
		{
			if (m_lstPt.get(i).isPointInZone(rec))
				lst.add(m_lstPt.get(i));
		}
		return lst;
	}


	/**Retourner la liste des points
	* @return la liste des points
	*/
	public ArrayList<Obj_ImageGraph> getListPoints() {
		// The list is new on each call, but it holds the same point objects as m_lstPt.
		ArrayList<Obj_ImageGraph> lst = new ArrayList<Obj_ImageGraph>(10);
		for (int i=0; i<m_lstPt.size();i++)
		{
			lst.add(m_lstPt.get(i));
		}
		return lst;
	}

	/**Retourner la liste des points
	* @return la liste des points
	*/
	public ArrayList<Pt_Graph> getListPointsGraph() {
		ArrayList<Pt_Graph> lst = new ArrayList<Pt_Graph>(10);
		for (int i=0; i<m_lstPt.size();i++)
		{
			lst.add(m_lstPt.get(i));
		}
		return lst;
	}

	/** Calcul la précision de la calibration et la sortie dans le log
	* @param log: trace active
	* @param lstPt : liste des points de calibration
	* @param mat : matrice de passage de l'image à la carte terrain
	*/
	public static void calculPrecisionCalib(Log log, ArrayList<Pt_Calib> lstPt, Mat_Proj mat)
	{
		//calcul des erreurs
		double valErr = 0;
		double valErrMax = 0;
		for (int i=0; i<lstPt.size();i++)
		{
			Matrice pt = new Matrice(4,1);
			Pt_Calib ptT = lstPt.get(i);
			pt.setX(ptT.getXImg());
			pt.setY(ptT.getYImg());
			pt.setZ(0);
			pt.setValeur(3,0,1);
			Matrice pt2 = mat.multiplie(pt);
			double dx = ptT.getMatriceTerrain().getX() - pt2.getX();
			double dy = ptT.getMatriceTerrain().getY() - pt2.getY();
			double err = Math.sqrt( dx*dx + dy*dy);
			valErr += err;
			if (err > valErrMax)
				valErrMax = err;
		}
		valErr = valErr / lstPt.size();
		log.trace(Log.INFO, 
					"calculPrecisionCalib",
					Lang.getMsg("Précision de la calibration (sur %% points) : erreur moyenne : %% erreur max : %%"),
					new Object[] {lstPt.size(), valErr, valErrMax});

	
		//passage à un repère pixel en recalculant la norme sur deux points
		double dx = lstPt.get(0).getMatriceTerrain().getX() - lstPt.get(2).getMatriceTerrain().getX();
		double dy = lstPt.get(0).getMatriceTerrain().getY() - lstPt.get(2).getMatriceTerrain().getY();
		double dTer = Math.sqrt( dx*dx + dy*dy);
		dx = lstPt.get(0).getXImg() - lstPt.get(2).getXImg();
		dy = lstPt.get(0).getYImg() - lstPt.get(2).getYImg();
		double dImg = Math.sqrt( dx*dx + dy*dy);
		if (dTer < 0.001)
		{
			dx = lstPt.get(0).getMatriceTerrain().getX() - lstPt.get(1).getMatriceTerrain().getX();
			dy = lstPt.get(0).getMatriceTerrain().getY() - lstPt.get(1).getMatriceTerrain().getY();
			dTer = Math.sqrt( dx*dx + dy*dy);
			dx = lstPt.get(0).getXImg() - lstPt.get(1).getXImg();
			dy = lstPt.get(0).getYImg() - lstPt.get(1).getYImg();
			dImg = Math.sqrt( dx*dx + dy*dy);
		}
		log.trace(Log.INFO, 
					"calculPrecisionCalib",
					Lang.getMsg("Soit en pixel : erreur moyenne : %% erreur max : %%"),
					new Object[] {Tools.printDoubleDecimal(valErr*dImg/dTer,2),
							Tools.printDoubleDecimal(valErrMax*dImg/dTer,2)});
	
	}

	/**Ajouter un point de calibration à une latitude et longitude définie. 
	* Ainsi pour tous les points de calibration, il possède à la fois des coordonnées dans l'image (coordonnées pixels dans l'image) et dans le terrain (lat/long)
	*@param ximg : coordonnée x en pixel
	*@param yimg : coordonnée y en pixel
	*@param xTer : coordonnée x terrain (longitude en deg décimaux)
	*@param yTer : coordonnée y terrain (latitude en deg décimaux)
	*/
	public void ajoutPointCalibration(double ximg, double yimg, 
										double xTer, double yTer)
	{
		Pt_Calib pt = new Pt_Calib(ximg, yimg, xTer, yTer);
		mLog.trace(Log.DEBUG, "ajoutPointCalibration", "ajout point avec les styles :"+m_lstStyles);
		pt.setStyles(m_lstStyles);
		m_lstPt.add(pt);
		pt = pt.clone();
		if (m_zoomActif!=1)
		{
			//point non zoomé
			pt = new Pt_Calib(ximg/m_zoomActif, yimg/m_zoomActif, xTer, yTer);
		}
		// The added point makes the object differ from the file.
		m_isModified = true;
	}
	
	/** Appliquer le zoom d'un certain facteur aux points de calibration
	* @param facteurZoom : facteur de zoom appliqué à l'image
	*/
	public void zoomImageCarte(double facteurZoom)
	{	
		for (int i=0; i<m_lstPt.size();i++)
		{
			m_lstPt.get(i).zoomCoordPoint(facteurZoom);
		}
		mLog.trace(Log.DEBUG,
					"zoomImageCarte",
					"zoom des points de calib de : " + facteurZoom);
		// This holds the last factor passed, not the product of successive factors.
		m_zoomActif = facteurZoom;
	}

	/** sélectionner les points de calibration
	*@param lstInd : tableau d'indices des points de calibration à sélectionner
	*/
	public void selectPtCalib(int[] lstInd)
	{
		// All points are unselected first, so only the listed indexes stay selected. Each index
		// must be between 0 and size-1.
		for (int i=0; i<m_lstPt.size();i++)
		{
			m_lstPt.get(i).unSelectObject();
		}
		for (int i=0; i<lstInd.length;i++)
		{
			m_lstPt.get(lstInd[i]).selectObject();
		}
	}

	/** Supprimer les points de calibration.
	*@param lstInd : tableau d'indices des points de calibration à supprimer
	* <b>ATTENTION</b> Si après la suppression de points, le nombre de points de calibration descend en dessous de 3, alors la carte est inexploitable !
	*/
	public void supprimerPtCalibration(int[] lstInd)
	{
		// Indexes are removed from the last one down, so each removal leaves the lower indexes
		// still to come in place. This assumes lstInd is sorted in ascending order. For example,
		// {1,3} removes index 3 and then index 1. A plain int selects ArrayList.remove(int), which
		// removes by position, not by value.
		for (int i=lstInd.length-1; i>=0; i--)
		{
			m_lstPt.remove(lstInd[i]);
		}
		
		//teste s'il reste assez de points de calibration
		if (m_lstPt.size() < 3)
		{
			mLog.trace(Log.DEBUG,
						"supprimerPtCalibration", 
						"nombre de points de calibration inférieur à trois donc carte non calibrable");
		}
		m_isModified = true;
	}

	
	/**Retourne les paramètres du carroyage
	* @return les paramètres du carroyage : x1 y1 x2 y2
	*/
	public double[] getParamCarroyage() {
		// A new array is returned on each call, in the order x1, y1, x2, y2.
		double[] tab = {m_CARX1, m_CARY1, m_CARX2, m_CARY2};
		return tab;
	}

	/** Changer le style utilisé pour toutes les classes utilisées pour le carroyage
	*@param mesStyles: objet gérant la liste des styles
	*/
	public void setStyleCarroyage(LstStylesSpe mesStyles)
	{
		// Changing styles also resets the four grid steps to the Proprietes defaults, dropping
		// #CAR values read by litObjet.
		m_lstStyles = mesStyles;
		initStyleSpe();
		for (int i=0; i<m_lstPt.size();i++)
		{
			m_lstPt.get(i).setStyles(m_lstStyles);
		}
		m_CARX1 = Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_X);
		m_CARY1 = Proprietes.getProps().getPropertieDouble(Proprietes.PR_SIZE_Y);
		m_CARX2 = Proprietes.getProps().getPropertieDouble(Proprietes.PR_SECONDSIZE_X);
		m_CARY2 = Proprietes.getProps().getPropertieDouble(Proprietes.PR_SECONDSIZE_Y);
	}


	/** Get le code récupéré par l'objet permettant de le revconnaitre pour la restitution des données.
	* @return le code de l'objet
	*/
	public String getCode()
	{
		return "carroyage";
	}
	
	/** Get la taille du carroyage principal sur l'axe X
	* @return taille du carroyage principal sur l'axe X en latitude ou longitude
	*/
	public double getPasCarroyX()
	{
		return m_CARX1;
	}

	/** Get la taille du carroyage principal sur l'axe Y
	* @return taille du carroyage principal sur l'axe Y en latitude ou longitude
	*/
	public double getPasCarroyY()
	{
		return m_CARY1;
	}

	private Style getStyle()
	{
		return m_lstStyles.getStyle(NOMSTYLE);
	}

	/** Initialisation du style du carroyage associée à ce groupe. */
	private void initStyleSpe()
	{
		// The CARROYAGE style is added only when missing, so existing settings are kept.
		if (m_lstStyles.chercheStyle(NOMSTYLE) == null)
		{
			m_lstStyles.ajouteStyle(NOMSTYLE, new StyleSpe(NOMSTYLE, NOMSTYLE, m_lstStyles));
		}
	}
	
	
	
	
	////////////////////////////////////////////////
	//fonction de dessin sur la carte
	protected String getNameObject()
	{
		return Lang.getMsg("Carroyage");
	}

	/**Prépare le dessin de l'objet sur la carte en prenant en compte la zone de dessin :
	* dessin des points de calibration, ajustement des pas du carroyage et calcul des libellés des coordonnées.
	*@param zone : zone du rectangle pour délimiter le dessin
	*/
	public boolean dessineObj(Rectangle zone)
	{
		boolean status = true;
		mLog.trace(Log.DEBUG,
					"dessineObj",
					"Dessin du carroyage avec info zone de la carte = "+zone);

		for (int i=0; i<m_lstPt.size();i++)
		{
			status = m_lstPt.get(i).dessineObj(zone) && status;
		}
		mLog.trace(Log.DEBUG,
	  				"dessineObj",
	  				"Dessin de "+m_lstPt.size()+" points de calibration");

		m_lstCoordBord.clear();
		m_lstCoordCentre.clear();
		// sans point de calibration projeté, il n'y a ni pas ni libellé de carroyage à calculer
		if (m_lstPt.isEmpty() || mMat == null) return status;
		// The _OK steps are reset to the configured steps on every call, so an enlargement from a
		// previous zone does not carry over.
		m_CARX1_OK = m_CARX1;
		m_CARY1_OK = m_CARY1;
		m_CARX2_OK = m_CARX2;
		m_CARY2_OK = m_CARY2;
		
		//teste s'il faut réduire les carroyages en fonction de la zone de dessin
		//pour éviter de dessiner trop de carroyages

		Rectangle zdessin = zone;
		// A null zone falls back to a 2000x2000 area for the step checks only.
		if (zdessin == null)
		{
			mLog.trace(Log.DEBUG,
								new Exception("trace"),
								"ajouteDessinCarte",
								"ATTENTION !  zone="+zone);
			zdessin = new Rectangle(0,0,(int)2000,(int)2000);
		}
		int largeur = (int)zdessin.getWidth();
		int hauteur = (int)zdessin.getHeight();
		// X steps are checked against the width with hauteur 0. Y steps pass largeur 0, which
		// makes verifMaxCarroyage measure along Y. Point 0 is the origin, so at least one point
		// and a matrix set by projetePoint are required here.
		m_CARX1_OK = verifMaxCarroyage(m_CARX1_OK, mMat, largeur, 0, 
											Proprietes.getProps().getPropertieInt(Proprietes.PR_NBMAXCARROYAGE1), m_lstPt.get(0));
		m_CARY1_OK = verifMaxCarroyage(m_CARY1_OK, mMat, 0, hauteur, 
											Proprietes.getProps().getPropertieInt(Proprietes.PR_NBMAXCARROYAGE1),  m_lstPt.get(0));
		m_CARX2_OK = verifMaxCarroyage(m_CARX2_OK, mMat, largeur, 0, 
											Proprietes.getProps().getPropertieInt(Proprietes.PR_NBMAXCARROYAGE2),  m_lstPt.get(0));
		m_CARY2_OK = verifMaxCarroyage(m_CARY2_OK, mMat, 0, hauteur, 
											Proprietes.getProps().getPropertieInt(Proprietes.PR_NBMAXCARROYAGE2),  m_lstPt.get(0));



		//dessin du carroyage
		//dessine les coordonnées le long de l'axe des X et celle de l'axe des Y

		Style st = getStyle();
		// These are AWT style bits: bold is 1, italic is 2, and both give 3.
		int gras = 0;
		if (st.getPropertieBoolean("TXTGRAS"))
			{ gras ++;}
		if (st.getPropertieBoolean("TXTITALIC"))
			{gras +=2;}
		m_font = new Font(st.getPropertieString("FONT"), gras, st.getPropertieInt("TAILLE_TXT"));
	
		TColor coulFond = null;
		if (st.getPropertieBoolean("TXTFONDBLANC"))
			coulFond = TColorList.getColor("BLANC");
		TColor coulTxt = st.getPropertieColor("COULEUR_PT");
		// Coordinate labels are computed for the main grid only.
		status = dessineCoordCarroyage(m_lstPt.get(0).getMatriceTerrain(), m_CARX1_OK, 
				m_CARY1_OK, coulTxt, coulFond,
				mMat.getMatriceInverse(), zone) && status;
		return status;
	}


	/**Ajouter le dessin de l'objet dans l'image de la carte
	* @param g: élément graphique pour imprimer
	* @param zone : zone du rectangle pour le dessin, pour éviter de dessiner des éléments qui ne sont pas dans l'image en cours
	*/
	public boolean ajouteDessinCarte(Graphics g, Rectangle zone) {
		boolean status = true;

		// An invisible object counts as drawn successfully.
		if (! isVisible()) return true;
		if (m_lstPt.size() == 0)
		{
			mLog.trace(Log.WARNING,
					 		"ajouteDessinCarte",
					 		Lang.getMsg("Aucun points de calibrations à tracer")+" : nb=0");
			return true;
		}
		for (int i=0; i<m_lstPt.size();i++)
		{
			// Points are drawn even when the style hides the grid.
			status = m_lstPt.get(i).ajouteDessinCarte(g, zone) && status;
		}

		Style st = getStyle();
		if (! st.getPropertieBoolean("ISVISIBLE"))
		{
			mLog.trace(Log.INFO,
							"ajouteDessinCarte",
							Lang.getMsg("Pas de carroyage dessiné, style configuré en non visible"));
			return status;
		}

		//zone de dessin par défaut : zone de clipping
		Rectangle zdessin = zone;
		// A null zone falls back to the clip bounds of g.
		if (zdessin == null)
			zdessin = g.getClipBounds();

		// The grid uses the _OK steps left by the last dessineObj call. Before any such call they
		// are -1, and dessineCarroyage then draws nothing.
		if (m_lstPt.size() >= 3)
		{
			try{
				/////////////////////////////
				if ( m_isVisibleCarroySecond )
					status = dessineCarroyage(m_lstPt.get(0).getMatriceTerrain(), m_CARX2_OK, 
											m_CARY2_OK, g, 
											st.getPropertieColor("COULEUR_PT2"), mMat.getMatriceInverse(), zdessin);
				else
					status = true;
				
				if( m_isVisibleCarroyPrinc )
				{
					status = dessineCarroyage(m_lstPt.get(0).getMatriceTerrain(), m_CARX1_OK, 
										m_CARY1_OK, g, 
											st.getPropertieColor("COULEUR_PT"), mMat.getMatriceInverse(), zdessin) && status;
				}
			}
			catch (NullPointerException nl)
			{
				mLog.trace(Log.ERROR,
						nl,
				 		"dessineObj",
				 		Lang.getMsg("Un paramètre est introuvable !"));
				return false;
			}
			catch (Exception e)
			{
				mLog.trace(Log.ERROR,
					 			e,
					 			"dessineObj",
					 			Lang.getMsg("Erreur sur le calcul du carroyage"));
				return false;
			}
		}

		// These labels are the ones built by the last dessineObj call.
		if(isVisibleCarroyBordure())
		for (int i=0;i<m_lstCoordBord.size();i++)
		{
			m_lstCoordBord.get(i).ajouteDessinCarte(g, zone);
		}

		if(isVisibleCarroyCentre())
		for (int i=0;i<m_lstCoordCentre.size();i++)
		{
			m_lstCoordCentre.get(i).ajouteDessinCarte(g, zone);
		}
	
		return status;
	}


	/** Lève un avertissement s'il y a un trop grand nombre de carroyages
	@param tailleCar : taille du carreau du carroyage
	@param mat : matrice de projection terrain vers image
	@param largeur : largeur de l'image en pixels (si elle est à zéro, on utilise la deuxième dimension de l'image)
	@param hauteur : hauteur de l'image en pixels (si la largeur est à 0)
	@param maxStep : nombre maximal de carreaux
	@param pt : Point de calibration
	@return taille du carroyage agrandie si le nombre de carreaux est trop grand, inchangée sinon
	*/
	private double verifMaxCarroyage(double tailleCar,
									 Matrice mat,
									 int largeur, 
									 int hauteur,
									 int maxStep,
									 Pt_Calib pt)
	{
		if (tailleCar <= 0.0)
			return tailleCar;
		
		//initialisation de la matrice pour les points terrain de base
		//v1 = matrice 4x1 du point de base
		Matrice pt1 = new Matrice(4,1);
		// The base point and its neighbour one step away are projected with mat as terrain points
		// in homogeneous form (w = 1).
		pt1.setX(pt.getXTerrain());
		pt1.setY(pt.getYTerrain());
		pt1.setValeur(3,0,1);
		pt1 = mat.multiplie(pt1);
	
		//v2 = matrice 4x1 du voisin du point de base pour avoir la taille du carroyage
		Matrice pt2 = new Matrice(4,1);
		if (largeur == 0)
		{
			pt2.setX(pt.getXTerrain());
			pt2.setY(pt.getYTerrain() + tailleCar);
		}
		else
		{
			pt2.setX(pt.getXTerrain() + tailleCar);
			pt2.setY(pt.getYTerrain());
		}
		pt2.setValeur(3,0,1);
		pt2 = mat.multiplie(pt2);
	
		double ratio = 0;
		// This is the number of grid squares across the image: pixels divided by the pixel length
		// of one step. Passing largeur 0 switches to the Y axis and hauteur. For example, 2000 px
		// wide with one step covering 5 px gives ratio 400.
		if (largeur == 0)
			ratio = hauteur /   Math.abs( pt1.getY() - pt2.getY() );
		else
			ratio = largeur /   Math.abs( pt1.getX() - pt2.getX() );
		ratio = Math.abs(ratio);
		// un carreau qui ne mesure aucun pixel (matrice sans échelle, comme la carte vide de saisie d'un point) : pas de carroyage
		if (Double.isInfinite(ratio))
			return 0.0;
	
		if (ratio > maxStep)
		{
			String msg = "";
			if (largeur != 0)
				msg = Tools.formatChaineParam(
						Lang.getMsg("Nombre de carroyage trop grand ! pour une image de largeur %% pixels, et une taille de carroyage de %% le nombre de carreaux est de %%"),
						new Object[] {largeur, tailleCar, ratio});
			else
				msg = Tools.formatChaineParam(
						Lang.getMsg("Nombre de carroyage trop grand ! pour une image de hauteur %% pixels, et une taille de carroyage de %% le nombre de carreaux est de %%"),
						new Object[] {hauteur, tailleCar, ratio});
			mLog.trace(Log.WARNING,
						"verifMaxCarroyage",
						msg);
			// The warning is also shown to the user, not only logged.
			Tools.afficheInformationMessage(2,
												msg);

			//on agrandit la taille d'un facteur 10 - sans drame
			double result = tailleCar;
			// The step is multiplied by 10 until the count fits. For example, with ratio 400 and
			// maxStep 50, one pass gives step*10 and ratio 40.
			while (ratio > maxStep)
			{
				result = result*10;
				ratio = ratio / 10;
			}
			mLog.trace(Log.INFO,
						"verifMaxCarroyage",
						Lang.getMsg("Nombre de carroyage ramené à")+" "+ratio+" "+Lang.getMsg("avec un carreau de taille")+" "+result);
			return result;
		}
		return tailleCar;
	}


	/** Dessine le carroyage dans l'espace
	@param pt : Point de calibration géré comme une matrice
	@param carX : pas de la grille en X
	@param carY : pas de la grille en Y
	@param g : Graphics utilisé pour le dessin
	@param coul : couleur dans laquelle dessiner
	@param zone : zone de l'image à dessiner
	@param matInv : matrice inverse pour transformer les points image en terrain
	@return true (les erreurs de tracé sont écrites dans le log)
	*/
	private boolean dessineCarroyage(Matrice pt, double carX, double carY, Graphics g, TColor coul,
			Matrice matInv, Rectangle zone)
	{
		// A non-positive step means this grid level is off, so nothing is drawn and the method
		// succeeds.
		if (carX <= 0.0 || carY <= 0.0)
			return true;

		try{
			//coins de la zone projetés dans le terrain
			Matrice ptImg0 = new PT_Terrain();
			Rectangle r = zone;
			if (r == null)
				r = g.getClipBounds();
			ptImg0.setX(r.getMinX());
			ptImg0.setY(r.getMinY());
			Matrice pt0 = matInv.multiplie(ptImg0);

			Matrice ptImg1 = new PT_Terrain();
			ptImg1.setX(r.getMaxX());
			ptImg1.setY(r.getMinY());
			Matrice pt1 = matInv.multiplie(ptImg1);

			Matrice ptImg2 = new PT_Terrain();
			ptImg2.setX(r.getMaxX());
			ptImg2.setY(r.getMaxY());
			Matrice pt2 = matInv.multiplie(ptImg2);

			Matrice ptImg3 = new PT_Terrain();
			ptImg3.setX(r.getMinX());
			ptImg3.setY(r.getMaxY());
			Matrice pt3 = matInv.multiplie(ptImg3);

			//calcul approximatif et arrondi de l'initial (sur la zone limitée)
			double initX = Tools.getArrondit(Tools.minimum(pt0.getX(),pt1.getX(),pt2.getX(),pt3.getX()), carX);
			double initY = Tools.getArrondit(Tools.minimum(pt0.getY(),pt1.getY(),pt2.getY(),pt3.getY()), carY);
			double pasX = carX;
			double pasY = carY;
			double finX = Tools.maximum(pt0.getX(),pt1.getX(),pt2.getX(),pt3.getX());
			double finY = Tools.maximum(pt0.getY(),pt1.getY(),pt2.getY(),pt3.getY());

			//tracé le long de chaque X
			pt1 = new PT_Terrain();
			pt1.setY(initY);
			pt0 = new PT_Terrain();
			pt0.setX(initX);
			pt0.setY(initY);
			ptImg0 = mMat.multiplie(pt0);

			//tracé d'une droite pour chaque double d'ordonnées
			int epaisseur = getStyle().getPropertieInt("EPAISSEUR");
			// The test reads pt1, which still holds the previous row's Y. As a result, rows are
			// drawn up to and including the first one at or past finY.
			while(pt1.getY() < finY)
			{
				pt1.setY(pt0.getY());
				// Each row is drawn one step at a time from x to x+pasX, and each end is projected
				// on its own so the line follows the projection. The last segment ends at or past
				// finX.
				while (pt0.getX() < finX)
				{
					pt1.setX(pt0.getX() + pasX);
					//traduction des coord du terrain en coord image
					ptImg1 = mMat.multiplie(pt1);

					int x1 = (int)(ptImg0.getX()) ;
					int y1 = (int)(ptImg0.getY())  ;
					int x2 = (int)(ptImg1.getX())  ;
					int y2 = (int)(ptImg1.getY())  ;
					if (epaisseur == 1)
						TimageDessin.dessineTrait(g, x1, y1, x2, y2, coul);
					else
					{
						// A thick line is drawn as a filled quad, h1 pixels on one side and h2 on
						// the other. For example, epaisseur 3 gives h1 = 1 and h2 = 2, spanning
						// y-1 to y+2.
						int h1 = epaisseur / 2;
						int h2 = epaisseur - h1;
						int[] tx = {x1,x2,x2,x1};
						int[] ty = {y1-h1,y2-h1,y2+h2,y1+h2};
						TimageDessin.dessinePolygone(g, tx, ty, coul, true);
					}
					// The end of this segment becomes the start of the next one, and its image
					// position is reprojected from it.
					pt0.setX(pt1.getX());
					ptImg0 = mMat.multiplie(pt0);
				}

				//passe à la ligne suivante
				pt0.setY(pt0.getY() + pasY);
				pt0.setX(initX);
				ptImg0 = mMat.multiplie(pt0);
			}


			//tracé le long de chaque Y
			pt0.setX(initX);
			pt0.setY(initY);
			ptImg0 = mMat.multiplie(pt0);
			
			//tracé d'une droite pour chaque double d'abscisse
			while (pt0.getX() < finX)
			{
				pt1.setX(pt0.getX());
				while (pt0.getY() < finY)
				{
					pt1.setY(pt0.getY() + pasY);
					//traduction des coord du terrain en coord image
					ptImg1 = mMat.multiplie(pt1);
			
					int x1 = (int)(ptImg0.getX())  ;
					int y1 = (int)(ptImg0.getY()) ;
					int x2 = (int)(ptImg1.getX());
					int y2 = (int)(ptImg1.getY());
					
					if (epaisseur == 1)
						TimageDessin.dessineTrait(g, x1, y1, x2, y2, coul);
					else
					{
						int h1 = epaisseur / 2;
						int h2 = epaisseur - h1;
						int[] tx = {x1-h1,x1+h2,x2+h2,x2-h1};
						int[] ty = {y1,y1,y2,y2};
						TimageDessin.dessinePolygone(g, tx, ty, coul, true);
					}

					pt0.setY(pt1.getY());
					ptImg0 = mMat.multiplie(pt0);
				}
				
				//passe à la ligne suivante
				pt0.setX(pt0.getX()+pasX);
				pt0.setY(initY);
				ptImg0 = mMat.multiplie(pt0);
			}

			return true;
		}
		catch (Exception e)
		{
			mLog.trace(Log.ERROR,
					 		e,
					 		"dessineCarroyage",
					 		Lang.getMsg("Erreur sur le tracé du carroyage"));
			// Tracing errors are only logged. The method still returns true so the rest of the map
			// is drawn.
			return true;
		}
	}



	/** Calcule les libellés des coordonnées des carroyages, au bord et au centre de l'image
	@param pt : Point géré comme une matrice
	@param carX : pas de la grille en X
	@param carY : pas de la grille en Y
	@param coul : couleur du libellé (bordure et texte)
	@param coulFond : couleur de fond du libellé
	@param zone : zone de dessin dans la carte
	@param matInv : matrice inverse pour projeter les points images vers le terrain
	@return true (les erreurs sont écrites dans le log)
	*/
	private boolean dessineCoordCarroyage(Matrice pt, double carX, double carY,
			TColor coul, TColor coulFond, Matrice matInv, Rectangle zone)
	{
		if (carX <= 0.0 || carY <= 0.0)
			return true;

		mLog.trace(Log.DEBUG,
			   		"dessineCoordCarroyage",
			   		"dessin des libellés du carroyage sur zone "+zone);

		try{
			Matrice ptImg0 = new PT_Terrain();
			Rectangle r = zone;
			ptImg0.setX(r.getMinX());
			ptImg0.setY(r.getMinY());
			Matrice pt0 = matInv.multiplie(ptImg0);

			Matrice ptImg1 = new PT_Terrain();
			ptImg1.setX(r.getMaxX());
			ptImg1.setY(r.getMinY());
			Matrice pt1 = matInv.multiplie(ptImg1);

			Matrice ptImg2 = new PT_Terrain();
			ptImg2.setX(r.getMaxX());
			ptImg2.setY(r.getMaxY());
			Matrice pt2 = matInv.multiplie(ptImg2);

			Matrice ptImg3 = new PT_Terrain();
			ptImg3.setX(r.getMinX());
			ptImg3.setY(r.getMaxY());
			Matrice pt3 = matInv.multiplie(ptImg3);

			double initX = Tools.getArrondit(Tools.minimum(pt0.getX(),pt1.getX(),pt2.getX(),pt3.getX()), carX);
			double initY = Tools.getArrondit(Tools.minimum(pt0.getY(),pt1.getY(),pt2.getY(),pt3.getY()), carY);

			double pasX = carX;
			double pasY = carY;

			double finX = Tools.maximum(pt0.getX(),pt1.getX(),pt2.getX(),pt3.getX());
			double finY = Tools.maximum(pt0.getY(),pt1.getY(),pt2.getY(),pt3.getY());
			String txt="";
			int maxXimg = (int)r.getMaxX();
			int maxYimg = (int)r.getMaxY();


			pt1 = new PT_Terrain();
			pt1.setY(initY);
			pt0 = new PT_Terrain();
			pt0.setX(initX);
			pt0.setY(initY);
			ptImg0 = mMat.multiplie(pt0);

			//libellés pour chaque double d'ordonnées
			Timage imgTmp = Timage.getImageDefaut();
			int epaisseur = getStyle().getPropertieInt("EPAISSEUR");
			while(pt1.getY() < finY)
			{
				pt1.setY(pt0.getY());
				while (pt0.getX() < finX)
				{
					pt1.setX(pt0.getX() + pasX);
					//traduction des coord du terrain en coord image
					ptImg1 = mMat.multiplie(pt1);

					//variables communes aux différents cas
					Rectangle2D rec;
					int valX;
					int valY;

					///////////////////////////////////
					//bord gauche
					if (ptImg0.getX() < 0 && ptImg1.getX() >= 0)
					{
						txt =  Tools.printDoubleDecimal(pt1.getY(), 3);
						rec = imgTmp.getZoneTexte((int)ptImg0.getX(), (int)ptImg0.getY(), txt, m_font);
						valY = (int)ptImg1.getY()-1 - epaisseur;
						// Border labels are kept only when valY exceeds the text width; those
						// nearer the top are dropped.
						if (valY > rec.getWidth())
						{
							m_lstCoordBord.add(new LibelleGraph(txt, m_font, coul, 5 + (int)rec.getHeight(), valY, true));
						}
					}
						
					////////////////////////////////
					//bord droit
					if (ptImg0.getX() < maxXimg && ptImg1.getX() >= maxXimg)
					{
						txt =  Tools.printDoubleDecimal(pt1.getY(), 3);
						rec = imgTmp.getZoneTexte((int)ptImg0.getX(), (int)ptImg0.getY(), txt, m_font);
						valX = maxXimg-5 - (int)rec.getHeight();
						valY = (int)ptImg1.getY()-1 - epaisseur;
						if (valY > rec.getWidth())
						{
							m_lstCoordBord.add(new LibelleGraph(txt, m_font, coul, valX, valY, true));
						}
					}

					////////////////////////////////////
					//partie centre de la carte
					txt =  Tools.printDoubleDecimal(pt1.getY(), 3);
					rec = imgTmp.getZoneTexte((int)ptImg0.getX(), (int)ptImg0.getY(), txt, m_font);
					valY = (int)ptImg1.getY() - 5 - epaisseur  ;
					//libellé gardé s'il est à plus de deux hauteurs de texte des bords
					valX = (int)(ptImg1.getX() -(rec.getHeight()) ) + 3 ;
					if (valX  > (2*rec.getHeight()) 
							&& valX < (zone.width - (2*rec.getHeight()))
							&& valY < maxYimg
							&& valY > rec.getWidth())
					{
						m_lstCoordCentre.add(new LibelleGraph(txt, m_font, coul, valX, valY, true));
					}


					pt0.setX(pt1.getX());
					ptImg0 = mMat.multiplie(pt0);
				}

				//passe à la ligne suivante
				pt0.setY(pt0.getY() + pasY);
				pt0.setX(initX);
				ptImg0 = mMat.multiplie(pt0);
			}


			//////////////////////////////////////////////////
			//libellés le long de chaque Y
			pt0.setX(initX);
			pt0.setY(initY);
			ptImg0 = mMat.multiplie(pt0);
			
			//libellés pour chaque double d'abscisse
			while (pt0.getX() < finX)
			{
				pt1.setX(pt0.getX());
				while (pt0.getY() < finY)
				{
					pt1.setY(pt0.getY() + pasY);
					//traduction des coord du terrain en coord image
					ptImg1 = mMat.multiplie(pt1);
			
					//variables communes aux différents cas
					Rectangle2D rec;
					int valX;
					int valY;

					///////////////////////////////////
					//bord haut
					if (	(ptImg0.getY() < 0 && ptImg1.getY() >= 0)
							||
							(ptImg0.getY() > 0 && ptImg1.getY() <= 0) 
						)
					{
						txt =  Tools.printDoubleDecimal(pt1.getX(), 3);
						rec = imgTmp.getZoneTexte((int)ptImg0.getX(), (int)ptImg0.getY(), txt, m_font);
						valX = (int)ptImg1.getX() + 2 + epaisseur ;
						// A label that would overrun the right edge is moved to the left of the
						// line by its width plus 5 pixels.
						if (valX+rec.getWidth() > maxXimg )
							valX = (int)(valX-(rec.getWidth()+5));
						m_lstCoordBord.add(new LibelleGraph(txt, m_font, coul, valX, (int)rec.getHeight() + 5, false));
					}


					////////////////////////////////////////////////////////////
					//bord bas
					if (	(ptImg0.getY() < maxYimg && ptImg1.getY() >= maxYimg)
							||
							(ptImg0.getY() > maxYimg && ptImg1.getY() <= maxYimg) 
						)
					{
						txt =  Tools.printDoubleDecimal(pt1.getX(), 3);
						rec = imgTmp.getZoneTexte((int)ptImg0.getX(), (int)ptImg0.getY(), txt, m_font);
						valX = (int)ptImg1.getX() - 2 + epaisseur;
						if (valX+rec.getWidth() > maxXimg )
							valX = (int)(valX-(rec.getWidth()+5));
						m_lstCoordBord.add(new LibelleGraph(txt, m_font, coul, valX + 3, maxYimg - (int)rec.getHeight() - 5, false));
					}


					/////////////////////////////////////////////////////////////
					//centre de la carte
					txt =  Tools.printDoubleDecimal(pt1.getX(), 3);
					rec = imgTmp.getZoneTexte((int)ptImg0.getX(), (int)ptImg0.getY(), txt, m_font);
					valX = (int)ptImg1.getX() + 5 + epaisseur ;
					valY = (int)(ptImg1.getY() - (rec.getHeight()) +5 ) ;//recule la distance pour centre du texte
					//teste que le texte est dans la zone image idéale
					if (valY  > (2*rec.getHeight()) 
							&& valY < (zone.getHeight() - (2*rec.getHeight()))
							&& valX < maxXimg - rec.getWidth()
							&& valX > 0)
					{
						m_lstCoordCentre.add(new LibelleGraph(txt, m_font, coul, valX, valY, false));
					}


					pt0.setY(pt1.getY());
					ptImg0 = mMat.multiplie(pt0);
				}
				
				//passe à la ligne suivante
				pt0.setX(pt0.getX()+pasX);
				pt0.setY(initY);
				ptImg0 = mMat.multiplie(pt0);
			}

			return true;
		}
		catch (Exception e)
		{
			mLog.trace(Log.ERROR,
					 		e,
					 		"dessineCarroyage",
					 		Lang.getMsg("Erreur sur le tracé du carroyage"));
			return true;
		}
	}


	//////////////////////////////////////////////////////////////////////////////////
	// Les Tests
	/** Test de compatibilité du la classe
	* @param mStyles : objet stockant les styles
	* @return true si le test s'est bien déroulé, false sinon
	*/
	public static boolean test(LstStyles mStyles)
	{
		LstStylesSpe styles = new LstStylesSpe(mStyles);
		Carroyage  test = new Carroyage(styles);
		
		Timage img = new Timage();
		// This reads test/Refuge.jpg and writes its result under test/result.
		boolean status = img.ouvreFichierImage("test/Refuge.jpg", "");

		String[] lst = {" \t1026.0\t3221.0\t0.0\t819.0\t200.0\t \tCARROYAGE",
		 				" \t1026.0\t3220.0\t0.0\t820.0\t1022.0\t \tCARROYAGE",
		 				" \t1025.0\t3220.0\t1.0\t1.0\t1023.0\t \tCARROYAGE",
		 				" \t1025.0\t3221.0\t0.0\t3.0\t199.0\t \tCARROYAGE"};
		
		status = test.litObjet(lst) && status;

		Mat_Proj matProj = new Mat_Proj();
		matProj = test.calculMatProj(matProj);
		if (matProj == null)
		{
			test.mLog.trace(Log.ERROR,
					 		"test()",
					 		"Echec de calibration de l'image");
			return false;
		}
		// The matrix must be stored before dessineObj, which uses it for the step checks and
		// labels.
		test.projetePoint(matProj);
		
		status = test.dessineObj(img.getRectangle()) && status;
		status = test.ajouteDessinCarte(img.getGraphics(), img.getRectangle()) && status;
		status = img.enregistreFichierImage("test/result/RefugeResultCarroy.png") && status; 
	
		if (status)
			test.mLog.trace(Log.INFO,
					 		"test()",
					 		"Test du module Carroyage OK");
		else
			test.mLog.trace(Log.ERROR,
			 		"test()",
			 		"Test du module Carroyage En erreur");
		return status;
	}
}
