package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.carte.Carte;
import fr.ixrotor.karto.carte.CarteImagette;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.ihm.Obj_FenModifCalque;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.style.StyleSpe;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
* Classe qui g&egrave;re un calque de type image
*/
public abstract class Obj_CalqueImage extends Obj_Calque
{
	/**
	 * One logger shared by all image layers, since it is static.
	 */
	private static Log mLog = new Log("Obj_CalqueImage");
  /**
   * Type given to every per-layer StyleSpe created in getStyle.
   */
  protected static String STYLE_IMAGE = "IMAGE";

	//=================================
	//  Attributs de la classe
	//=================================
	  /**
   * code du type de plan
   */
	protected String m_code;
	/**
	* une des coord du point PT1 du plan en coordonnees source
	*/
	protected double m_PT1X;
	/**
	* une des coord du point PT1 du plan en coordonnees source
	*/
	protected double m_PT1Y;
	/**
	 * nom du style special utilise pour le plan
	 */
	protected String m_nomStyleSpe=null;

  /**
	* Description du calque d'image
	*/
  protected String m_descroPlan;

  /**
	 * coordonnees source de GE du 1er point du plan en cours de traitement
	 */
  protected Point m_coin1;

  /**
	 * coordonnees source de GE du 2eme point du plan en cours de traitement
	 * (coin diagonalement oppose a m_coin1)
	 */
  protected Point m_coin2;

	//=================================
	//  methodes
	//=================================

	/**
	 * Recherche si l'objet designe par son nom est contenu dans cette image
	 * @param nomObj nom ou il faut chercher
	 * @return objet descriptif de l'image ou null s'il n'est pas trouve
	 */
  @Override
	public Obj_ImageGraph searchObject(String nomObj)
	{
		// A null name never matches and returns null rather than throwing.
		if(nomObj == null)
			return null;
		// The name is compared to m_nomFich after both Tools reductions, with a case-sensitive
		// equals.
		String nom=Tools.getNomFichierSeul(m_nomFich);
		nom=Tools.getNomFichierSansSuffix(nom);
		if(nomObj.equals(nom)) return this;
		else return null;

	}

	/**
	 * Indique si le rectangle de selection contient le plan
	 * @param rec rectangle de selection
	 * @return true si le plan est contenu dans le rectangle
	 */
  public boolean selectObject(Rectangle rec){
		// A hidden layer can never be picked by a selection rectangle.
		if(!isVisible())
			return false;

		// si le rectangle de selection contient le plan, on retourne true
		if(rec.getMinX()>m_coin1.getX() || rec.getMinY()>m_coin1.getY()){
			return false;
		}else if (rec.getMaxX()<m_coin2.getX() || rec.getMaxY()<m_coin2.getY()){
			return false;
		}else{
			mLog.trace(Log.DEBUG,"selectObject","Le rectangle de sélection incorpore le plan "+m_nomFich);
			return true;
		}
	}

  /** Position de l'image sur le fond de carte en coordonnees compatible Graphics */
  @Override
  public Point getPositionImg()
  { Point lePt;
    if(m_coin1==null || m_coin2==null) return null;
    // Integer division truncates, so corners (10,0) and (15,0) give x = 12.
    lePt = new Point((m_coin1.x+m_coin2.x)/2, (m_coin1.y+m_coin2.y)/2);
    return lePt;
  }


	/**
	 * @return code du type de plan
	 */
  @Override
  public String getCode(){
		return m_code;
	}

	/**
	 * on va chercher un style special pour chaque plan, cree s'il n'existe pas encore
	 */
  @Override
	public Style getStyle() {
		// The style name is derived lazily, so getStyle works even if setStyles was never called.
		if(m_nomStyleSpe==null)
			initNomStyle();

		mLog.trace(Log.DEBUG,"getStyles","recherche du style spécifique : "+m_nomStyleSpe+
						" dans le fichier "+m_lstStyles);

    // The style is created on first use, so the getStyle call below finds an entry for this layer.
    if(m_lstStyles.chercheStyle(m_nomStyleSpe)==null)
			m_lstStyles.ajouteStyle(m_nomStyleSpe, new StyleSpe(m_nomStyleSpe, STYLE_IMAGE,m_lstStyles));

		return m_lstStyles.getStyle(m_nomStyleSpe);
	}

	/**
	 * M&eacute;morise la liste de styles du calque et initialise le nom du style sp&eacute;cial
	 * @param lesStyles styles &agrave; utiliser
	 */
  @Override
	public void setStyles(LstStylesSpe lesStyles)
	{
		m_lstStyles = lesStyles;
		// The style name is derived before the null check, so it is set even when the styles are
		// null.
		initNomStyle();

		if (lesStyles==null) {
			// This exception is never thrown. It only carries the caller's stack into the warning
			// log.
			Exception e = new Exception("trace");
			mLog.trace(Log.WARNING,e,"setStyles","Styles=null");
			return;
		}
	}


	/**
	 * on copie en plus de l'objet calque, les infos propres &agrave; Obj_CalqueImage
	 * @param destination objet a remplir
	 */
  @Override
	public void copyTo(Obj_Calque destination) {
		// D'abord on appelle la m&egrave;thode copieTo de l'objet jo superieur
		super.copyTo(destination);

		// Puis les attributs propres
		if(Obj_CalqueImage.class.isAssignableFrom(destination.getClass())){
			// Only image layers get these fields. Any other destination keeps just what
			// super.copyTo copied.
			Obj_CalqueImage dest= (Obj_CalqueImage) destination;

			dest.m_nomFich = this.m_nomFich;
			dest.m_code = this.m_code;
			dest.m_PT1X = this.m_PT1X;
			dest.m_PT1Y = this.m_PT1Y;
			dest.m_isModified = this.m_isModified;
			dest.m_nomStyleSpe = this.m_nomStyleSpe;
			dest.m_descroPlan = this.m_descroPlan;
			// New Points are made so the copy and the source do not share mutable corners. A null
			// corner leaves the destination's corner unchanged.
			if(m_coin1!=null)
				dest.m_coin1 = new Point(m_coin1.x, m_coin1.y);
			if(m_coin2!=null)
				dest.m_coin2 = new Point(m_coin2.x, m_coin2.y);
		}else
       mLog.trace(Log.ERROR,"copyTo",
            Lang.getMsg("Erreur de copie : objet %% du mauvais type pour etre recopié dans %%"),
                      new Object[]{this.toString(), destination.toString()});
	}


	/**
	 * @see fr.ixrotor.karto.calques.Obj_Calque#clone
	 */
  @Override
	public Obj_CalqueImage clone() {
		Obj_CalqueImage obj=null;
		try {
			// The concrete subclass needs an accessible no-argument constructor. On failure the
			// error is logged and null is returned.
			obj = (Obj_CalqueImage) this.getClass().newInstance();
			this.copyTo(obj);
		} catch (InstantiationException ie) {
		  mLog.trace(Log.ERROR,ie,"clone",Lang.getMsg("Erreur d'instantiation de la classe")
			           +" "+this.getClass().toString());
		} catch (IllegalAccessException iae) {
		  mLog.trace(Log.ERROR,iae,"clone",Lang.getMsg("Erreur d'instantiation de la classe")
			           +" "+this.getClass().toString());
		}
		return obj;
	}

  @Override
  public String getLibelleInfo()
  { return m_descroPlan; }

	/**
	* Retourne la zone couverte par un calque image
	* Meme methode que getZone, mais retourne la zone dans les
	* coordonnees de la figure en cours de traitement
	* @return zone en pixels
	*/
	public Rectangle getZoneImg() {
		// Unlike getZone, this does not order the corners or add 1. Reversed corners give a
		// negative width or height, and a null corner throws.
		return new Rectangle(m_coin1.x,m_coin1.y,m_coin2.x-m_coin1.x,m_coin2.y-m_coin1.y);
	}

  /** retourne lui-meme s'il est selectionne */
  @Override
  public ArrayList<Obj_ImageGraph> getSelectedObjects()
	{ if(isSelected())
		{ ArrayList<Obj_ImageGraph> lst = new ArrayList<Obj_ImageGraph>(3);
			// Returns null rather than an empty list when the layer is not selected.
			lst.add(this);
			return lst;
		}else
			return null;
	}

  /** retourne lui-meme s'il est preselectionne */
  @Override
  public ArrayList<Obj_ImageGraph> getPreSelectedObjects()
	{ if(isPreSelected())
		{ ArrayList<Obj_ImageGraph> lst = new ArrayList<Obj_ImageGraph>(3);
			// Returns null rather than an empty list when the layer is not preselected.
			lst.add(this);
			return lst;
		}else
			return null;
	}

	/** Initialise le nom du style Special associe a un calque d'image */
	protected void initNomStyle()
	{ if(m_nomFich!=null)
  	{ m_nomStyleSpe=Tools.getNomFichierSeul(m_nomFich);
    	// Example: a reduced name "plan1" gives the style "PLAN_plan1". With m_nomFich null, the
    	// previous name is kept.
    	m_nomStyleSpe = "PLAN_"+Tools.getNomFichierSansSuffix(m_nomStyleSpe);
  	}
		mLog.trace(Log.DEBUG,"initNomStyle","init du style spe pour le calque d'image : "+
					m_nomFich+" style="+m_nomStyleSpe);
	}


  /**
  * Retourne la zone couverte par ce calque image
  * @return zone en pixels
  */
  public Rectangle getZone() {
    // Corners may be in any order. The +1 makes both end pixels inclusive, so (10,20) and (5,30)
    // give Rectangle(5,20,6,11).
    if (m_coin1!=null && m_coin2!=null)
      return new Rectangle(Math.min(m_coin1.x,m_coin2.x),Math.min(m_coin1.y,m_coin2.y),Math.abs(m_coin1.x-m_coin2.x)+1,Math.abs(m_coin1.y-m_coin2.y)+1);
    else return null;
  }



	  /**
  * M&eacute;thode de classe de test de cette classe
  * @return true si test reussi
  */
  public static boolean test(LstStyles lesStyles)
  { boolean status = true;

		// Only checks that an anonymous subclass can be built. The status is never set to false.
		new Obj_CalqueImage()
		{ @Override
			public String[] getTypesFichier()
			{return null;}
			@Override
			public Obj_FenModifCalque getIhmModifCalque()
			{return null;}
			@Override
			public Obj_FenModifCalque getIhmModifStyleCalque()
			{return null;}
			@Override
			public CarteImagette getCalqueCalibration(Carte fond)
			{return null;}
			@Override
			public CarteImagette getCalqueModifStyle(Carte fond)
			{return null;}
			@Override
			public void copyDataCalib(Obj_Calque dest)
			{}
			@Override
			public boolean isCorrupted()
			{return false;}
			@Override
			public boolean litObjet(String unPlan, String DossierFond)
			{return false;}
			@Override
			public String ecritObjet(String FichCarte, String titreCarte)
			{return null;}
			@Override
			public boolean projetePoint(Matrice matrice)
			{return false;}
			@Override
			public ArrayList<FileFilter> getFiltresFichier()
			{return null;}
			@Override
			public boolean dessineObj(Rectangle t)
			{return false;}
		};

		mLog.trace(Log.INFO,"test()","Test du module Obj_CalqueImage OK");

    return status;
  }
}
