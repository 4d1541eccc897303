package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.points.PT_Data;
import fr.ixrotor.karto.points.PT_Topo;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.style.Style;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/** Définit un point à dessiner.
 Sa projection et son dessin (signe conventionnel et libellé) sont implémentés dans la classe,
 les classes héritées peuvent redéfinir la représentation */
public class Pt_Graph extends Obj_ImageGraph implements Comparable<Pt_Graph>{
    protected PT_Topo m_ptTopo=null; // point topo de base avec les coordonnées terrain
    protected Style m_stylePt; //contient les informations sur le style de dessin
    protected String m_nomSymbole="PT_GRAPH";
    protected boolean m_isLibVisible=true; // indique si on dessine ou non le libellé
    protected String m_nomFichCalque; //nom du fichier d'origine du calque
    protected boolean m_isKO=false;
    protected PT_Data m_dataBrut=null;
    
    private final static int TAILLE_ZONE=400; //taille du rectangle englobant
    
    private static Log mLog=new Log("Pt_Graph");
    
    /** Constructeur, crée un point topo vide */
    public Pt_Graph(){
    	// m_ptTopo is never null after construction, but m_stylePt stays null until setStyles or
    	// initPoint. Until then, the style-based methods cannot be used.
    	m_ptTopo = new PT_Topo();
    }
   
    /** Initialisation des paramètres basiques, aucune pour ce module */
    public boolean initSpecific(String []param){
    	mLog.trace(Log.DEBUG, "initSpecific", "Pas d'initialisation pour ce module "+m_nomSymbole);
    	return true;
    }
 
    /** met en place une nouvelle couleur */
    @Override
    public void setColor(TColor coul){
    	m_stylePt.setPropertie("COULEUR_PT", coul);
    }
   
    /** Force la couleur du symbole avec une autre couleur */
    @Override
    public void setColor(String coul){
    	m_stylePt.setPropertie("COULEUR_PT", TColorList.getColor(coul));
    }
   
    /** Change la valeur d'une propriété globale du styles, permet de sauvegarder une modification */
    public void setValStylePropertie(String param, String val){
    	m_stylePt.setPropertie(param, val);
    }
    
    /** Change la valeur d'une propriété globale du styles, permet de sauvegarder une modification */
    public void setValStylePropertie(String param, Integer val){
    	m_stylePt.setPropertie(param, val);
    }
    
    /** Indique si le libellé du point doit être affiché,
     *  prend en compte la visibilité du style et l'information à afficher */
    public boolean isLibelleActif(){
    	if (!m_stylePt.getPropertieBoolean("ISVISIBLE")) return false;
    	if (m_stylePt.getPropertieInt("INFOCODE") == 0) return false;
    	return true;
    }
    
    /** Renvoie la matrice terrain du point topo */
    public Matrice getMatriceTerrain(){
    	return m_ptTopo.getMatriceTerrain();
    }

    //**************************** FONCTIONS D'AFFICHAGE DES LIBELLES ********************************
    
   /** Affiche une étiquette à coté du point 
    	@param x : position en pixel du centre du signe conventionnel
    	@param y : position en pixel du centre du signe conventionnel
    	@param img : l'image sur laquelle dessiner */
    protected void dessineLibelle(int x, int y, Timage img){   	  	
    	// The visibility checks mirror isLibelleActif, with the per-object switch tested first.
    	if (m_isLibVisible == false ) return;
    	// vérifie que le point est bien actif pour les libellés
    	if(!m_stylePt.getPropertieBoolean("ISVISIBLE") ){
    		mLog.trace(Log.DEBUG, "dessineLibelle",
    		"Point topo "+ m_ptTopo.getCode() +" non dessinnée car le style est \"non visible\"");
    		return; //rien à faire veut pas s'affiche
    	}
    	if(m_stylePt.getPropertieInt("INFOCODE") == 0) return; //l'affichage des infos est désactivée
    	
    	TColor fond=null;
    	// A null background means the text is drawn without a fill.
    	if (isTexteFondBlanc()) fond=TColorList.getColor("Blanc");
    	String libelle= getLibToPrint();
    	// A null or empty label draws nothing.
    	if (libelle==null || libelle.length()==0) return;
    	
    	Font fontTxt = getTexteFont();
    	
    	//positionnement du libellé;
    	int [] tab = getPositLibelle(img, getPositLib());
    	int offsetX= tab[0];
    	int offsetY= tab[1];

    	TColor coul=m_stylePt.getPropertieColor("COULEUR_TXT");
    	// A selected point draws its label in the selection colour.
    	if (m_isSelected==true) coul = m_stylePt.getPropertieColor("COULEUR_SELECT");
    	img.dessineTexte( x+offsetX, y+offsetY, coul, libelle, fontTxt, fond);
    }
     
    /** Récupère l'information à afficher */
    protected String getLibToPrint(){
    	String libelle;
    	switch( m_stylePt.getPropertieInt("INFOCODE")){
    	case 0:
    		libelle="";
    		break;
    	case 1:
    		libelle=m_ptTopo.getCode();
    		break;
    	case 2:
    		libelle=m_ptTopo.getLib();
    		break;
    	case 3:
    		libelle=""+m_ptTopo.getZTerrain();
    		break;
    	// Only INFOCODE values 0 to 3 are expected. Any other value shows the code, and a warning
    	// plus a stack trace are logged.
    	default:   //message car il ne doit y avoir aucune autre choix possible
    		libelle=m_ptTopo.getCode();	
    		mLog.trace(Log.WARNING, "getLibToPrint", 
    		Lang.getMsg("Le code du parametre %% a une valeur non prévue : %% pour le style %%")
    			,	new Object[] {"INFOCODE", m_stylePt.getPropertieInt("INFOCODE"), 
    									m_stylePt.getName() });	
    		mLog.trace(Log.DEBUG, new Exception("trace"), "getLibToPrint", "trace");
    	}
    	return libelle;
    }
    
    /** Calcule le décallage en fonction du positionnement d'un libellé */
    protected int [] getPositLibelle(Timage img, int posit){
    	int [] tab = new int[2];	
    	String libelle= getLibToPrint();
    	Font fontTxt= getTexteFont();
    	Rectangle2D rect= img.getZoneTexte((int)m_ptTopo.getXImg(), (int)m_ptTopo.getYImg(), libelle, fontTxt);
    	final int dTexte = m_stylePt.getResizedVal("TXT_X");
    	final int hTexte = m_stylePt.getResizedVal("TXT_Y");
    	
    	int offsetX = dTexte;//écart x du texte
    	// The vertical offset starts at half the text height so that the text is centred on the
    	// point's row. The rectangle is only used for its width and height, not its position.
    	int demiTxt= (int)(rect.getHeight()/2.0);
    	int offsetY = demiTxt;//écart y du texte
    	
    	// Positions 0 and 7 give the same result, as do 1 and 6. Positions 3 to 5 push the text
    	// left by its own width. Positions 8 and 9 centre it above or below the point. Example:
    	// with TXT_X 5, TXT_Y 4 and a 40x10 text, position 0 gives (5,5), position 4 gives (-45,9)
    	// and position 8 gives (-20,-4).
    	switch(posit){
    	case 0:
    	case 7:
    		offsetX = dTexte;
    		offsetY += 0; 
    		break;
    	case 1:
    		offsetX = dTexte ; 
    		offsetY += hTexte ; 
    		break;
    	case 2:
    		offsetX = dTexte; 
    		offsetY += -hTexte ; 
    		break;
    	case 3:
    		offsetX = -dTexte - (int)rect.getWidth(); 
    		offsetY += 0 ; 
    		break;
    	case 4:
    		offsetX = -dTexte - (int)rect.getWidth(); 
    		offsetY += hTexte ; 
    		break;
    	case 5:
    		offsetX = -dTexte - (int)rect.getWidth(); 
    		offsetY += -hTexte ; 
    		break;
    	case 6:
    		offsetX = dTexte ; 
    		offsetY += hTexte ; 
    		break;
    	case 8: //dessus
    		offsetX = - (int)rect.getWidth()/2;
    		offsetY += -hTexte -  demiTxt; 
    	    			break;
    	case 9: //dessous
    		offsetX = - (int)rect.getWidth()/2; 
    		offsetY += hTexte + demiTxt; 
    		break;
    	// Any other value falls back to position 0.
    	default:
    		offsetX = dTexte;// au cas où valeur bizarre
    		offsetY += (int)0.0; 	
    		break;	
    	}
    	tab[0]=offsetX;   tab[1]=offsetY;
    	return tab;
    }
    
    /** Teste si le texte doit être écrit avec un fond blanc */
    protected boolean isTexteFondBlanc(){
    	return m_stylePt.getPropertieBoolean("TXTFONDBLANC");
    }
    
    /** Renvoie la police du texte du libellé */
    protected Font getTexteFont(){
    	return m_stylePt.getTexteFont();
    }
    
   
    /** Dessine le point topo */
    protected void dessinePoint(int x, int y, Timage img){
    	
    	int ht = m_stylePt.getResizedVal("TAILLE");
    	int lg=ht/3; // correspond au creux du signe conventionnel
    	boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
   	    int epaisseur = m_stylePt.getResizedVal("EPAISSEUR");
    	
    	
    	if ( plein==false){
    		int dd= epaisseur/2;
    		for (int i=0; i<epaisseur; i++){    		
    			// Each pass traces the hollow cross as one closed 13-vertex outline and then moves
    			// it 1 pixel inward, so the stroke is epaisseur pixels thick. dd centres that
    			// stroke on the nominal outline. Example: TAILLE 9 and EPAISSEUR 3 give lg=3 and
    			// dd=1, so x1..x4 run from x-10, x-4, x+4, x+10 on the first pass to x-8, x-2,
    			// x+2, x+8 on the last.
    			int x1= x-ht-dd+i,      x2= x-lg-dd+i,	x3= x+lg+dd-i,	x4= x+ht+dd-i;
    			int y1= y-ht-dd+i,      y2= y-lg-dd+i,	y3= y+lg+dd-i,	y4= y+ht+dd-i;

    			img.dessinePolygone(new int[] {x2, x2, x1, x1, x2, x2, x3, x3, x4, x4, x3, x3, x2},
       		    					new int[] {y4, y3, y3, y2, y2, y1, y1, y2, y2, y3, y3, y4, y4},
       		    					mColor,  plein);
    		}
    		img.dessinePixel(x, y, mColor);
    		return;
    	}
     	
    	// A filled sign is two overlapping rectangles, a vertical bar lg*2 wide by ht*2 high and a
    	// horizontal bar of the same size, forming a cross.
    	img.dessineRectangle(x-lg, y-ht, lg*2, ht*2, mColor, plein);
	    img.dessineRectangle(x-ht, y-lg, ht*2, lg*2, mColor, plein);
	    img.dessinePixelComplementaire(x, y, mColor);
    }
    
    /** Initialise un point topo à partir de coordonnées terrain */
    public boolean initPoint(PT_Data pt){
    	if (pt==null) return false;
    	m_ptTopo = new PT_Topo();
    	boolean status= m_ptTopo.initPoint(pt);
    	if (status==false) m_isKO=true;
    	//trouve le style associé au point
    	m_stylePt = m_lstStyles.getStyle(m_ptTopo.getCode(), m_ptTopo.getStyle());
    	mColor = m_stylePt.getPropertieColor("COULEUR_PT");
    	m_isModified=false;
    	m_dataBrut=pt;
    	return status;
    }
    
    /** Met à jour le PT_Data correspondant à l'objet pour enregistrer dans un PTS */
    public PT_Data getDataEnreg(String pere, String param){
    	if (m_ptTopo==null){
    		mLog.trace(Log.ERROR, "ecritObjet", 
    				Lang.getMsg("Tentative de sauvegarde d'un point topo alors que celui-ci est null"));
    		return null;
    	}
    	// This writes back into the same PT_Data given to initPoint, so initPoint must have been
    	// called first. The style saved is the parent name, not the per-point style name.
    	m_dataBrut.setCode(m_ptTopo.getCode());
		m_dataBrut.setLibelle(m_ptTopo.getLib());
		m_dataBrut.setX(m_ptTopo.getXTerrain());
		m_dataBrut.setY(m_ptTopo.getYTerrain());
		m_dataBrut.setZ(m_ptTopo.getZTerrain());
		m_dataBrut.setStyle(m_stylePt.getNomPere());
		m_isModified=false;
		return m_dataBrut;
    }
    
   /** Projette un point à partir d'une matriage Terrain / Image */
    @Override
    public boolean projetePoint(Matrice mat){
    	if (m_ptTopo == null){
    		mLog.trace(Log.ERROR, "projetePoint", 
    				Lang.getMsg("Objet point topo non initialisés, projection impossible"));
    		return false;
    	}
     	// The drawing is rebuilt only after a successful projection, since its zone depends on the
     	// new image position.
     	boolean status= m_ptTopo.projection(mat);
    	if (status) status= dessineObj(null);
    	return status;
    }
      
    /** Indique si le point topo est inclu dans une image de certaines dimensions */
    public boolean isInMap(Rectangle rec){
    	if (m_ptTopo == null){
    		mLog.trace(Log.ERROR, "isInMap", 
    				Lang.getMsg("Objet point topo non initialisés, impossible de savoir s'il est sur la carte"));
    		return false;
    	}
    	// The bounds are half-open: 0 is inside and the width or height itself is outside.
    	if (m_ptTopo.getXImg() < 0) return false;
    	if (m_ptTopo.getYImg() < 0) return false;
    	if (m_ptTopo.getXImg() >= rec.getWidth()) return false;
    	if (m_ptTopo.getYImg() >= rec.getHeight()) return false;
    	return true;
    }
    
    /** Sélectionne l'objet s'il est situé dans la zone et que son affichage est actif.
     * Seule la préselection est sollicité 
     *  */
    @Override
    public boolean preSelectObject(Rectangle rec){
    	if (isPointInZone(rec)==false) return false;
    	if (isVisible()==false) return false;
    	
    	preSelectObject();
    	return true;
    }
    
    /** Indique si le poitn topo est dans une zone donnée */
     public boolean isPointInZone(Rectangle rec){
     	// A null zone matches every point. Unlike isInMap, both edges of the zone are inclusive.
     	if (rec==null) return true;
     	if (m_ptTopo.getXImg() < rec.x) return false;
     	if (m_ptTopo.getYImg() < rec.y) return false;
     	if (m_ptTopo.getXImg() > rec.x + rec.width) return false;
     	if (m_ptTopo.getYImg() > rec.y + rec.height) return false;
     	return true;
     }
     
     /** Renvoie la position actuelle du libellé.
     	*/
     public int getPositLib(){
    	 return m_stylePt.getPropertieInt("POSITLIB");
     }
    
     /** Enregistre la nouvelle position du libellé.
     	
     	@param pos : la nouvelle position du libellé
     	
     	*/
     public void setPositLib( int pos){
    	 m_stylePt.setPropertie("POSITLIB",Integer.valueOf(pos));
     }
     
     /** retourne la zone occupée par le libellé en coordonnée image en fonction de la position du libellé */
    public Rectangle2D getZoneLib(Timage img, int posit){
    	int [] tab = getPositLibelle(img, posit);
    	return img.getZoneTexte((int)getXImg()+tab[0], (int)getYImg()+tab[1], 
    						getLibToPrint(), getTexteFont());
    }
    
    // *********  gestion des collisions des libellés ********************
    
    /**
     * Indique si le label doit être déplacé pour une position donnée
     * en fonction des autres objets dessinés à l'écran.
     * 
     * @param img l'image utilisé pour le dessin
     * @param rec Le rectangle de collision provenant des objets en collision
     * @param xFond abscisse du point autour duquel une zone est réservée
     * @param yFond ordonnée du point autour duquel une zone est réservée
     * 
     * @return true si il y a collision avec un autre signe.
     * 
     * @see #getPositLibelle
     */
    public boolean isLibelleInColision(Timage img, Rectangle2D rec, int xFond, int yFond ){
    	//collision avec le libellé calculé par le programme
    	Rectangle2D myRec = getZoneLib(img, getPositLib());
    	// There are three checks: the label against the given box, the label against the 20-pixel
    	// zone around (xFond, yFond), and this point's own 20-pixel zone against the given box.
    	if (collisionRectangle(myRec, rec)) return true;
    	//collision avec une zone prédéfini au niveau du point
    	if (collisionRectangle(myRec, getRectControleMiniPt(xFond, yFond))) return true;
    	//collision avec une zone prédéfini au niveau du point
    	myRec = getRectControleMiniPt(getXImg(), getYImg());
       	if (collisionRectangle(myRec, rec)) return true;
       	return false;
    }
    
    /** Donne la dimension de la zone qui permet de pas colliser le point à potentiellement son libellé */
    public int [] getZoneMiniCollision(){
    	// These are the resized label offsets, the same values used by getPositLibelle.
    	final int dTexte = m_stylePt.getResizedVal("TXT_X");
    	final int hTexte = m_stylePt.getResizedVal("TXT_Y");
    	int [] tab= {dTexte, hTexte};
    	return tab;
    }
    
    //****************** Getter/Setter ***********************
    
    /** renvoie le libellé à afficher dans la liste des objets. */
   @Override
   public String getLibelleInfo(){
   	return (""+Tools.getNomFichierSansSuffix( Tools.getNomFichierSeul(m_nomFichCalque) ) 
   	              +	"\t  "+m_ptTopo.getLibelleInfo() );
   }
    
    @Override
    public String getCode(){
    	return m_ptTopo.getCode();
    }
    
    public String getLib(){
    	return m_ptTopo.getLib();
    }
      
    public int getXImg(){
    	return (int)m_ptTopo.getXImg();
    }
    
    public int getYImg(){
    	return (int)m_ptTopo.getYImg();
    }
    
    /** Modifie la position du point d'affichage */
    public void setXYImg(double x, double y){
    	m_ptTopo.setXYImg(x, y);
    }
    
    @Override
    public Point getPositionImg(){
    	return new Point( (int)m_ptTopo.getXImg(), (int)m_ptTopo.getYImg() );
    }
    
    public double getXTerrain(){
    	return m_ptTopo.getXTerrain();
    }
    
    public double getYTerrain(){
    	return m_ptTopo.getYTerrain();
    }

    public double getZTerrain(){
    	return m_ptTopo.getZTerrain();
    }

    /** Modifie le code du point topo */
    public void setCode(String code){
    	m_ptTopo.setCode(code);
    	m_isModified=true;
    }
       
    /** Modifie le libellé du point topo */
    public void setLibelle(String lib){
    	m_ptTopo.setLib(lib);
    	m_isModified=true;
    }
    
    /** Modifie l'information annexe au point */
    public void setInfoAnnexe(String annexe){
    	m_ptTopo.setInfoAnnexe(annexe);
    	m_isModified=true;
    }
    
    /** Modifie la position du point sur le terrain, les paramètres à null ne sont pas modifié */
     public void setPositionPoint(Double X, Double Y, Double Z){
    	 // A null argument keeps the current terrain value for that axis.
    	 double xt=getXTerrain(), yt=getYTerrain(), zt=getZTerrain();
    	 if (X!=null) xt= X;
    	 if (Y!=null) yt= Y;
    	 if (Z!=null) zt= Z;
    	 m_ptTopo.setXYTerrain(xt, yt);
    	 m_ptTopo.setZTerrain(zt);
    	 m_isModified=true;
     }
     
     /** renvoie l'information annexe au point */
     public String getInfoAnnexe(){
    	 return m_ptTopo.getAnnexe();
     }
     
     /** Modifie le style de dessin associé au point */
     public void changeStylePoint(String libStyle){
    	 if (m_stylePt!=null){
    		 // The existing style is renamed after the point code and reparented. The code's entry
    		 // in the list is then removed before being added again, so the list keeps a single
    		 // style per code.
    		 m_stylePt.rename(getCode());
    		 m_stylePt.setPere(libStyle);
    	 }
    	 else{
    		//Pas de style préalablement associé au Pt_Graph
    		m_stylePt = m_lstStyles.getStyle(m_ptTopo.getCode(), libStyle);
    	 }
		 m_lstStyles.supprimeStyle(getCode());
		 m_lstStyles.ajouteStyle(getCode(), m_stylePt);
    	 m_ptTopo.setStyle(libStyle);
    	 m_isModified=true;
     }
     
     /** Renvoie true si l'objet doit être sauvegardé (ou à mis à jour)
 	sur le disque dur */
 	@Override
 	public boolean isModified(){
 		// A change to the point's style also counts as a modification to save.
 		if (super.isModified()==true) return true;
 		return m_stylePt.isModified();
 	}
 	
 	@Override
 	public void setIsSavedOK(){
 		m_isModified=false;
 		// Both flags are cleared so that neither the object nor its style is saved again.
 		m_stylePt.setIsSavedOK();
 	}
 	
     /** Modifie le nom du calque associé au point */
     public void setNomCalque(String nomFich){
    	 m_nomFichCalque = nomFich;
     }
     
     /** Indique si les libellés doivent être dessinés */
     @Override
     public void setVisiblePtsLib(boolean visible){
     	m_isLibVisible=visible;
     }
     
     public void setKO(){
    	 m_isKO=true;
     }
     
     /** Indique si le point topo n'a pas été correctement initialisé */
     public boolean isBadData(){
    	 return m_isKO;
     }
     
     /** Modifie (ou défini) la liste des styles actifs pour l'objet */
 	@Override
 	public void setStyles(LstStylesSpe mesStyles){
 		m_lstStyles = mesStyles;
 		// PTTOPO is the parent used when no previous parent is known. A point without a code keeps
 		// its current style.
 		String nomStyle="PTTOPO"; 
 		if (m_stylePt!=null && m_stylePt.getNomPere()!=null) nomStyle= m_stylePt.getNomPere();
 		if (m_ptTopo.getCode()!=null) m_stylePt = mesStyles.getStyle(m_ptTopo.getCode(), nomStyle);
 		m_typeObj = OBJ_PTS;
     }
 	
 	public String getNomSymbole(){
 		return m_nomSymbole;
 	}
 	
 	/** Renvoie le nom du style associé au signe conventionnel */
 	public String getStylePointName(){
 		String nom=m_stylePt.getName();
 		// A style named after the point code is specific to this point, so its parent is reported
 		// instead.
 		if (nom.equals(m_ptTopo.getCode())) nom=m_stylePt.getNomPere();
 		if (nom==null) {
 			mLog.trace(Log.WARNING, "getStylePointName", 
 			Lang.getMsg("Anomalie : le point de code %% a pour style %% mais le père est null"),
 			new Object[] { m_ptTopo.getCode(), m_stylePt.getName() });
 			// PTTOPO is the fallback when the style has no parent.
 			nom="PTTOPO";
 		}
 		return nom;
 	}
 	
 	public Style getStyleSpe(){
 		return m_stylePt;
 	}
 	
 	/** Calcule la zone entourant le point */
 	public Rectangle getZone(){
 		// This is a TAILLE_ZONE square centred on the point. Example: a point at (500,300) gives
 		// (300,100,400,400).
 		return new Rectangle( (int)getPositionImg().x-TAILLE_ZONE/2, (int)getPositionImg().y-TAILLE_ZONE/2,  
 				TAILLE_ZONE, TAILLE_ZONE );
 	}
 	
 	/** clone les informations de l'objet dans un autre conteneur, retourne ce dernier */
 	public Pt_Graph copyTo( Pt_Graph pt){
 		super.copyTo(pt);
 		// The copy gets its own PT_Topo and Style objects from clone(). m_dataBrut and
 		// m_nomSymbole keep the values the target already had.
 		pt.m_ptTopo=m_ptTopo.clone();
 		if (m_stylePt!=null) pt.m_stylePt = m_stylePt.clone();
 		else pt.m_stylePt=null;
 	    pt.m_isLibVisible=m_isLibVisible;
 	    pt.m_nomFichCalque=m_nomFichCalque;
 	    pt.m_isKO=m_isKO;
 	    return pt;
 	}
 	
 	/** Clone l'objet via copyTo en instanciant la classe réelle */
 	@Override
 	public Pt_Graph clone(){
 		try {
			// The real class needs an accessible no-argument constructor. On failure, null is
			// returned.
			return copyTo( this.getClass().newInstance());
		 } catch (InstantiationException ie) {
			 mLog.trace(Log.ERROR, ie, "clone", null);
		 }catch (IllegalAccessException iae) {
			 mLog.trace(Log.ERROR, iae, "clone", null);
		 }
		 return null;
 	}
 	
 	/** Compare les positions img des points, d'abord en y puis en x.
 	 * -1 si l'objet courant est avant, 1 s'il est après, 0 sinon */
 	@Override
 	public int compareTo(Pt_Graph other) {
		// Points are ordered by row first and then by column, using image positions. Two points at
		// the same image position compare equal.
		if( m_ptTopo.getYImg() < other.m_ptTopo.getYImg() ) return -1;
		if( m_ptTopo.getYImg() > other.m_ptTopo.getYImg() ) return 1;
		if( m_ptTopo.getXImg() < other.m_ptTopo.getXImg() ) return -1;
		if( m_ptTopo.getXImg() > other.m_ptTopo.getXImg() ) return 1;
		return 0;
		
 	}
 	
 	
 	//****************** fonctions de write/load d'un fichier, non utilisables ***********************
 	
 	@Override
 	public boolean litObjet(String param, String dossierRacine){
 		// Reading, writing, export and saving are not supported for points. They log an error with
 		// a stack trace and return false or null.
 		Exception e= new Exception("trace");
 		mLog.trace(Log.ERROR, e, "litObjet", 
 				Tools.formatChaineParam(Lang.getMsg("Fonction non implémentée pour l'objet %%, appel interdit !"), new Object[] {getClass().getName() } ));
 		return false;
 	}
 	
 	@Override
 	public String ecritObjet(String fichCarte, String nomFich){
 		Exception e= new Exception("trace");
 		mLog.trace(Log.ERROR, e, "ecritObjet", 
 				Tools.formatChaineParam(Lang.getMsg("Fonction non implémentée pour l'objet %%, appel interdit !"), new Object[] {getClass().getName() } ));
 		return null;
 	}
 	
 	@Override
 	public String exportObjet(String dossierExport, String nomFich){
 		Exception e= new Exception("Trace");
 		mLog.trace(Log.ERROR, e, "exportObjet", 
 				Tools.formatChaineParam(Lang.getMsg("Fonction non implémentée pour l'objet %%, appel interdit !"), new Object[] {getClass().getName() } ));
 		return null;
 	}
 	
 	/** Empèche l'appelle de la fonction de stockage d'un vecteur */
 	@Override
 	public String sauveSiNouveau(String nomFichCarte, String nomFich){
 		Exception e= new Exception("Trace");
 		mLog.trace(Log.ERROR, e, "sauveSiNouveau", 
 				Tools.formatChaineParam(Lang.getMsg("Fonction non implémentée pour l'objet %%, appel interdit !"), new Object[] {getClass().getName() } ));
 		mLog.trace(Log.WARNING, e, "sauveSiNouveau", null);
 		return null;
 	}
 	
 	/** Renvoie le type d'annexe du point topo */
 	public int getTypeAnnexe(){
 		return m_ptTopo.getTypeAnnexe();
 	}
 	
 	@Override
 	protected String getNameObject() {
 		return Lang.getMsg("Point")+" "+getCode();
 	}

 	/** Crée le dessin du point topo */
 	@Override
 	public boolean dessineObj(Rectangle zone){
    	// The colour must be set before dessinePoint runs, because that method draws with mColor.
    	if (isSelected()==true) mColor = m_stylePt.getPropertieColor("COULEUR_SELECT");
    	else mColor = m_stylePt.getPropertieColor("COULEUR_PT");
    	
       	//initialisation du graphique
    	m_dessin = Timage.getImageDefaut();
    	// The sign needs a square of half-side s around the point, and its union with the label
    	// box gives the drawing zone. Example: TAILLE 6 and EPAISSEUR 2 give s=14, a 28x28 square.
    	int s= 2*m_stylePt.getResizedVal("TAILLE")+m_stylePt.getResizedVal("EPAISSEUR");
    	// The label box is measured on the default image because the real image cannot be created
    	// until its size is known.
    	Rectangle2D rect_txt= getZoneLib(m_dessin, getPositLib());
    	Rectangle rec= Tools.getZoneUnion(new Rectangle((int)m_ptTopo.getXImg()-s, (int)m_ptTopo.getYImg()-s, 2*s, 2*s), rect_txt);
    	//"augmente" la taille de la zone de dessin de 5 pixel de chaque coté
    	rec.width+=10;    	rec.height+=10;
    	rec.x-=5; rec.y-=5;
    	setZoneDessin(rec);
    	m_dessin= new Timage();
    	m_dessin.creeImageVide(rec.width, rec.height, null);
    	//dessine le signe conventionnel
    	dessinePoint((int)m_ptTopo.getXImg()-rec.x, (int)m_ptTopo.getYImg()-rec.y, m_dessin);
    	//dessine le libellé
    	dessineLibelle( (int)m_ptTopo.getXImg()-rec.x, (int)m_ptTopo.getYImg()-rec.y, m_dessin);
 		return true;
 	}
 	
	@Override
	public boolean isVisible(){
		// Both the object and its style must be visible.
		if (super.isVisible()==false) return false;
		if (m_stylePt.isVisible()==true) return true;
		return false;
	}
 	
 	/** Renvoie la zone de contrôle de 20 pixels centrée sur le point */
	private Rectangle2D getRectControleMiniPt(int x, int y){
		// This is a 20x20 square centred on (x, y).
		return new Rectangle(x-10, y-10, 20, 20);
	}

	/** Indique si 2 rectangles collisionnent, le 1° étant définit par défaut */
	private boolean collisionRectangle(Rectangle2D myRec, Rectangle2D rec){
		if ( rec.getX()+ rec.getWidth() < myRec.getX() ) return false;//rectangle à coté à droite
		if ( myRec.getX()+ myRec.getWidth() < rec.getX() ) return false;//rectangle à coté à gauche
		// The vertical tests treat getY() as the upper edge, with the box running downward by its
		// height. The horizontal tests treat getX() as the left edge. Boxes that only touch still
		// count as colliding, because the comparisons are strict.
		if ( rec.getY()+ rec.getHeight() < myRec.getY() ) return false;//rectangle dessus
		if ( myRec.getY()+ myRec.getHeight() < rec.getY() ) return false;//rectangle dessous
		return true;
	}

	
	//***** MODULE DE TEST *******/
	
	/** fonction statique pour tester la classe */	
	public static boolean test(LstStylesSpe mesStyles){
		//création d'un premier point |à partir de coordonnées terrain
		Pt_Graph test = new Pt_Graph();
		test.setStyles(mesStyles);
		Timage img = new Timage();
		
		// Each step's result is combined with status, so one failure makes the test fail while the
		// later steps still run.
		boolean status=true;
		status= img.ouvreFichierImage("test/Refuge.jpg", "");
		
		Matrice  mat= new Matrice( 3, 4);
		mat.setValeur(0, 0, 1.0);
		mat.setValeur(1, 1, 1.0);
		mLog.trace(Log.DEBUG, "test", "Lest styles actifs : "+test.m_lstStyles.toString());
		
		PT_Data ptData= new PT_Data("24-2",250.,250. );
		ptData.setZ(2260);
		ptData.setLibelle("TROU DES CHOUCAS");
		ptData.setStyle("PTTOPO");
		status = test.initPoint(ptData) && status;
		
		//création d'un deuxième point
		Pt_Graph test2 = new Pt_Graph();
		test2.setStyles(mesStyles);
		ptData= new PT_Data("24-22",125.,125. );
		ptData.setZ(2260);
		ptData.setLibelle("TROU DES CHOUCAS2");
		ptData.setStyle("BORNE");
		status = test2.initPoint(ptData) && status;
		
		//création d'un troisième point
		Pt_Graph test3 = new Pt_Graph();
		test3.setStyles(mesStyles);
		ptData= new PT_Data("24-254",175.,185. );
		ptData.setZ(2260);
		ptData.setLibelle("TROU DES CHOUCAS3");
		ptData.setStyle("CAIRN");
		status = test3.initPoint(ptData) && status;
		
		//création d'un quatrième point
		Pt_Graph test4 = new Pt_Graph();
		test4.setStyles(mesStyles);
		ptData= new PT_Data("24-333",275.,285. );
		ptData.setZ(2260);
		ptData.setLibelle("TROU DES CHOUCAS4");
		ptData.setStyle("SOURCE");
		status = test4.initPoint(ptData) && status;
		// The fourth point is selected so that it is drawn in the selection colour.
		test4.selectObject();
		
		test.projetePoint(mat);
		status = test.ajouteDessinCarte(img.getGraphics(), null) && status;

		test2.projetePoint(mat) ;
		status = test2.ajouteDessinCarte(img.getGraphics(), null) && status;

		test3.projetePoint(mat);
		status = test3.ajouteDessinCarte(img.getGraphics(), null) && status;
		
		test4.projetePoint(mat);
		status = test4.ajouteDessinCarte(img.getGraphics(), null) && status;
		
		status = img.enregistreFichierImage("test/result/RefugeResultPt.png") && status;
		mLog.trace(Log.INFO, "test()", "Test du module Pt_Graph OK");
		return status;
	}
}
