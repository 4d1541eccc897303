package fr.ixrotor.karto.points;

import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

/** Classe Point de donnees, la plus proche du fichier
 * c'est la class du point avec l'ensemble des informatiosn utiles
 */
public class PT_Data
{
	/** methode de trace */
	private static Log mLog = new Log ("PT_Data");
	
	/** type d'annexe : aucune */
	public final static int ANNEX_AUCUN = 0;
	/** type d'annexe : un fichier est annexe */
	public final static int ANNEX_FICHIER = 1;
	/** type d'annexe : texte */
	public final static int ANNEX_TXT= 2;
	
    private double m_X;	// coordonnees du point : X
    private double m_Y;	// coordonnees du point : Y
    private double m_Z;	// coordonnees du point : Z
    private String m_code;	// code du point
    private String m_libelle;	// libelle du point
    private String m_style;	// style du point
    private String m_annexe;	// chaine annexe amde de donnees
    /**
     * Holds one of the ANNEX_* values. It is set together with m_annexe by setAnnexe.
     */
    int m_typeAnnexe = ANNEX_AUCUN;
    private boolean m_isKO = false;	// le point de donnees n'est pas bon (ex : erreur)

    /** Constructeur du point
     * @param code : code du point
     * @param X : donnees X du point
     * @param Y : donnees Y du point
     */
    public  PT_Data (String code, double X, double Y)
    {
    	// Z stays 0.0, and libelle, style and annexe stay null until set. The annex type starts at
    	// ANNEX_AUCUN.
    	m_code = code;
    	m_X = X;
    	m_Y = Y;
    }

   	/** positionne le code du point */
    public void setCode (String code) { m_code = code;}
    /** recupere le code du point */
    public String getCode () { return m_code;}
    
    /** positionne le libelle du point */
    public void setLibelle (String lib) { m_libelle = lib;}
    /** recupere le libelle du point */
    public String getLibelle () { return m_libelle;}
    
    /** Positionne l'abscisse du point */
    public void setX (double x) { m_X = x;}
    /** Recupere l'abscisse du point */
    public double getX () { return m_X;}
    /** Positionne l'ordonne du point */
    public void setY (double y) { m_Y = y;}
    /** Recupere l'ordonne du point */
    public double getY () { return m_Y;}
    /** Positionne l'altitude du point */
    public void setZ (double z) { m_Z = z;}
    /** Recupere l'altitude du point */
    public double getZ () { return m_Z;}
    
    /** positionne le style du point associe */
    public void setStyle (String style) { m_style = style;}
    /** recupere le style du point associe */
    public String getStyle () { return m_style;}

    /** positionne l'annexe (donne des infos associes au point */
    public void setAnnexe (String annex, int type) { m_annexe = annex; m_typeAnnexe = type;}
    /** recupere l'annexe (donne des infos associes au point */
    public String getAnnexe () { return m_annexe;}
    /** recupere le type d'annexe (Fichier, texte) */
    public int getTypeAnnexe () { return m_typeAnnexe;}

    
    /** Recupere le type d'annexe qui peut etre positionne
     * @param annexe : permet de voir si l'annexe est un fichier
     * @return le type d'annexe adequate
     *  si l'annexe n'existe pas, alors c'est du texte
     */
    public static int getTypeAnnexe (String annexe)
    {
    	mLog.trace (Log.DEBUG, "getTypeAnnexe", "recherche du type d'annexe pour la valeur \"" + annexe + '\"');
    	// Order matters: null or empty gives none, then a local file, then a URL. Any other
    	// non-empty string is treated as text.
    	if (annexe == null || annexe.length () == 0) return ANNEX_AUCUN;	// pas de type
    	if (Tools.isFileExiste (annexe)) return ANNEX_FICHIER;	// fichier existant local
    	// fichier existant externe (internet ou autre...)
    	if (Tools.isUrlValid (annexe)) return ANNEX_FICHIER;
    	// rien trouve, alors c'est du texte
    	mLog.trace (Log.DEBUG, "getTypeAnnexe", "Annexe de type introuvable, donc texte");
    	return ANNEX_TXT;
    }
    
    /** Indique que le point de donnee est mauvais
     * (probablement lors de la lecture de ce point)
     */
    public void setBadData () { m_isKO = true;}
    /** Indique que le point de donnees n'a pas ete recupere en entier
     * @return true si pas complet, false si le point est ok
     */
    public boolean isBadData () { return m_isKO; }
}
