package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.awt.Color;

import javax.swing.JComboBox;

/**
 * Cette classe gère les couleurs
 *
 */
public class TColor {
	/**
	 * Représentation de la couleur : couleur + nom de la couleur
	 */
	protected Color m_Color = Color.BLACK;
	protected String m_libColor = "BLACK";
	protected String m_libTranslate = "BLACK";
	private static Log mLog=new Log("TColor");
	
	/**
	 * Couleur avec la référence nulle
	 */
	public static String COLOR_NONE = "NONE";
	
	/**
	 * Constructeur d'une couleur 
	 * @param coul Color : correspond à la couleur
	 * @param lib String : correspond au libellé de la couleur
	 * @param libTrad String : correspond au libellé de la couleur traduite
	 */
	public TColor(final Color coul, final String lib, final String libTrad) {
            m_libColor = lib;
	    // The "NONE" label wins over coul, so coul may be null here and the colour stays null. The
	    // comparison is case-sensitive.
	    if (lib.equals(TColor.COLOR_NONE)) { 
	        m_Color =null;
	    } else {
	       // new Color(int, true) keeps the alpha byte, so a transparent coul stays transparent.
	       // clone relies on this.
	       m_Color = new Color(coul.getRGB(), true);
	    }
            // The translated label is always stored upper-cased. A null libTrad throws here.
            m_libTranslate = libTrad.toUpperCase();
	}
	
	/**
	 * renvoie la couleur décrite par le TColor
     * @return couleur
	 */
	public Color getColor() {
            return m_Color;
	}
	
	/**
	 * teste l'égalité stricte des couleurs.
	 * @param coul2 TColor couleur à comparer
	 * @return boolean : true si les 2 couleurs sont les mêmes, false sinon
	 */
	public boolean equals(final TColor coul2) {
            // This overloads rather than overrides Object.equals, so equals(Object) and hash-based
            // collections still compare by identity. Labels are ignored; two "none" colours are
            // equal.
            if (coul2 == null) { return false;}    
            if (coul2.m_Color==null && m_Color==null) { return true; }
            if (coul2.m_Color==null || m_Color==null) { return false;}
            // getRGB packs alpha too, so an opaque red and a transparent red are not equal.
            if (getColor().getRGB() == coul2.getColor().getRGB()) { return true;}
            return false;
	}
	
	/**
	 * renvoie la couleur par défaut (BLEUE)
	 * @return TColor couleur par défaut
	 */
	public static TColor getDefault() {
	    return new TColor(Color.BLUE, "BLUE", Lang.getMsg("BLUE"));
	}
	
    /**
     * renvoie la couleur par défaut (ROUGE pour affichage sélection)
     * @return TColor couleur de référence
     */
    public static TColor getDefaultSelect() {
        return new TColor(Color.RED, "RED", Lang.getMsg("RED"));
	}

    /**
     * renvoie la couleur correspondant à une valeur RGB spécifique
     * @param coul int
     * @param lib String
     * @return TColor couleur spécifique portant le libellé en majuscules
     */
    public static TColor getColorSpecific(final int coul, final String lib) {

        // Both labels are upper-cased. The top byte of coul is ignored, so 0x00FF00 (65280) and
        // 0xFF00FF00 both give opaque green.
        return new TColor(new Color(coul), lib.toUpperCase(), lib.toUpperCase());
    }

	/**
	 * renvoie la constante signifiant que la couleur doit être nulle
	 * @return TColor référence nulle de couleur
	 */
	public static TColor getColorNone() {
		return new TColor(null, COLOR_NONE, COLOR_NONE);
	}	
	
	/**
	 * Détermine si la couleur correspond à celle définie
	 * @param tab correspond à un tableau défnissant une couleur RGB sous la forme ordonnée (red,green,blue)
	 * @return boolean : true si la couleur est identique, false sinon
	 */
	public boolean equals(final int[] tab) {
	    // tab needs at least three entries, in red, green, blue order. Alpha is not compared.
	    // Throws on a "none" colour, whose Color is null.
	    if ((m_Color.getRed() == tab[0]) && 
	        (m_Color.getGreen() == tab[1]) && 
	        (m_Color.getBlue() == tab[2]) ) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	/**
	 * rend transparent le quadruplet RGBA passé en paramètre
	 * @param tab int[] : tableau contenant le quadruplet (RGBA)
	 * @return int[] : tableau contenant le quadruplet transparent, null si le tableau est invalide
	 */
	public int[] setTransparent(final int[] tab) {
	    // The array is changed in place and the same reference is returned. Index 3 is alpha.
	    if ((tab == null) || (tab.length < 4)) { return null;}
	    tab[3] = 0;
	    return tab;
	}
	
	/**
	 * indique si la couleur est transparente
	 * @return boolean  true si la couleur est transparent (alpha=0)
	 */
	public boolean isTranparent() {
            if (m_Color.getAlpha() == 0) {
                return true;
            } else {
                return false;
            }
	}

	/**
	 * rend la couleur transparente
	 */
	public void setTransparent() {
	    // Color is immutable, so a new instance is built. TColor objects that shared the old
	    // instance through copyTo keep their alpha.
	    m_Color = new Color(m_Color.getRed(), m_Color.getGreen(), m_Color.getBlue(), 0);
	}

	/**
	 * renvoie le libellé de la couleur
     * @return libellé de la couleur, ou COLOR_NONE si couleur
     * nulle
	 */
	@Override
	public String toString() {
            // A null colour always prints as COLOR_NONE, whatever m_libColor holds.
            if (m_Color == null) {
                return COLOR_NONE;
            }
            return m_libColor;
	}
	
	/***********************************************************************************/
	/*          Fonctions de sauvegarde/lecture de donnée                              */
	/***********************************************************************************/
	
	/**
	 * sauvegarde la couleur au format texte
	 * @return String correspondant à la sauvegarde de la couleur au format texte
	 */
	public String saveTxt() {
	    // The saved text is the label, which readTxt resolves again through TColorList.getColor.
	    return toString();
	}
	
	/**
	 * charge la couleur au format texte
	 * @param coul String libellé de la couleur
	 * @return boolean indique si  fonction réussie ou en échec
	 */
	public boolean readTxt(final String coul) {
		// Fields are copied from the list entry into this object, so this object never becomes the
		// shared entry. An unknown label yields the default colour, as in getColor.
		TColorList.getColor(coul).copyTo(this);
	    return true;
	}
	
	/**
	 * permet de recopier la couleur dans une nouvelle couleur
	 * @param dest TColor couleur déstination
	 */
	public void copyTo(final TColor dest) {
            // Shallow copy. The Color instance is shared, which is harmless because Color is
            // immutable.
            dest.m_Color = m_Color;
            dest.m_libColor = m_libColor;
            dest.m_libTranslate = m_libTranslate;
	}
	
	/** 
	 * renvoie une couleur clone de la couleur courante
	 * @return TColor couleur clone du type d'origine
	 */
	@Override
	public TColor clone(){
	    // Goes through the constructor, so alpha is kept and a "NONE" label yields a null
	    // colour.
	    return new TColor(m_Color, m_libColor, m_libTranslate);
	}
	
	/**
	 * renvoie la couleur complémentaire de la couleur active.
	 * RGB représente par un int = 3 octets. Donc la couleur est obtenue avec par un "ou exclusif" avec la valeur 16777215
	 * @return Color couleur complémentaire
	 */
	public Color getColorComplementaire() {
		int coul = m_Color.getRGB();

		// 16777215 is 0xFFFFFF, the three RGB bytes. The mask drops alpha, and the XOR inverts
		// each channel. Red 0xFFFF0000 becomes 0xFF0000, then 0x00FFFF, which is cyan.
		int grille = 16777215;
		coul = coul & grille ;       
		coul = coul^= grille ;
		return new Color(coul);	
	}
	
	/**
	 * Sélectionne la couleur courante dans la liste déroulante des couleurs
	 * @param box JComboBox à sélectionner
	 */
	public void selectColorList(JComboBox<String> box) {
		String value = m_libTranslate;
		// Index 0 is the empty entry added when the drop list was built with vide=true. A
		// translated label absent from the list leaves the selection unchanged.
		if ( ("".equals(m_libColor)) || (TColor.COLOR_NONE.equals(m_libColor)) ) {
			box.setSelectedIndex(0);
		} else {
			box.setSelectedItem(value);
        }
	}

    /**
     * test si le module fonctionne
     * @return true si test OK, sinon false
     */
    public static boolean test() {
        boolean status = true;
        TColor test = new TColor(Color.BLUE, "BLUE", "BLUE");
        TColor test2 = new TColor(Color.RED, "RED", "RED");
        // 255 + 255*256 = 65535, which is 0x00FFFF.
        int val = Color.BLUE.getBlue() + Color.GREEN.getGreen()* 256 ;
        test = getColorSpecific(val,"BLUE");
        // 65535 - 2^24 = -16711681, which is 0xFF00FFFF as an int. This is what getRGB returns for
        // the opaque colour, since alpha is 255.
        val -= (256 * 256 * 256 ) ;

        /* teste la reconnaissance des couleurs fixes */
        if (test.getColor().getRGB() != val) { 
            status=false;
            mLog.trace(Log.ERROR, "test()", new StringBuilder().append("Erreur dans le résultat de la couleur active coul=").append(test.getColor()).append(" val=").append(val).toString());
        }
        if (test.m_Color.getBlue() != Color.BLUE.getBlue()) { 
            status = false;
            mLog.trace(Log.ERROR, "test()", new StringBuilder().append("Erreur dans le résultat de la couleur active coul=").append(test.m_Color.getBlue()).append(" val=").append(Color.BLUE.getBlue()).toString());
        }
        if (test.m_Color.getGreen() != Color.GREEN.getGreen()) { 
          status = false;
            mLog.trace(Log.ERROR, "test()", new StringBuilder().append("Erreur dans le résultat de la couleur active coul=").append(test.m_Color.getGreen()).append(" val=").append(Color.GREEN.getGreen()).toString());
        }
        if (test.m_Color.getRed() != 0) {
            status = false;
            mLog.trace(Log.ERROR, "test()", new StringBuilder().append("Erreur dans le résultat de la couleur active coul=").append(test.m_Color.getRed()).append(" val=").append(0).toString());
        }
        
        /* teste la fonction setTransparent */
        if (test2.isTranparent() ) {
            mLog.trace(Log.ERROR, "test()", "Test fonction isTranparent en échec");
            status=false;
        } else {
            test2.setTransparent();
            if (test2.isTranparent()) {
                mLog.trace(Log.INFO, "test()", "Test fonction set Tranparent OK");
            } else {
                mLog.trace(Log.ERROR, "test()", "Test fonction isTranparent en échec : impossible de forcer la couleur transparent");
                status =false;
            }
        }
        // 256*20*256 = 1310720, which is 0x140000: red 20, green 0, blue 0. It must differ from
        // the transparent red in test2.
        test = getColorSpecific(256*20*256,"BLUE");
        if (test.equals(test2)) {
            status = false;
            mLog.trace(Log.ERROR, "test()", "Test fonction setColor en échec pour les valeurs numériques");
        }
        if (status) {
            mLog.trace(Log.INFO, "test()", "Test du module TColor OK");
        } else {
            mLog.trace(Log.ERROR, "test()", "Test du module TColor En erreur");
        }
        return status;
    }
    
}
