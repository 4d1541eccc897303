package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComboBox;

/**
 * Cette classe gère les couleurs
 * 
 */
public class TColorList {
    /***********************************************************/
    /*                       Variables                         */
    /***********************************************************/

    private static boolean m_isTest = false;

    /**
     * Built lazily by getListe and replaced by initLibColor and, temporarily, by test.
     */
    private static TColorList m_colors = null;

    /** liste des couleurs de bases (clef=nom en UPPERCASE sans espace) */
    private Hashtable<String, TColor> m_lstColors = new Hashtable<>(50);
    /** utilisée uniquement pour les couleurs dessin */
    private ArrayList<String> m_lstColorsTrad = new ArrayList<>(30);
    private boolean m_isToSort = true;

    private static Log mLog = new Log("TColorList");

    /**
     * constructeur qui crée la liste des couleurs.
     */
    public TColorList() {
        super();
        // The three arrays are parallel and must stay in the same order and length. The last two
        // entries repeat dark and light gray under alternate spellings.
        Color[] v_LstColor = { Color.RED, Color.ORANGE, Color.PINK, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
                Color.MAGENTA, Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE, Color.DARK_GRAY,
                Color.LIGHT_GRAY };

        String[] v_LstLibCol = { "RED", "ORANGE", "PINK", "YELLOW", "GREEN", "CYAN", "BLUE", "MAGENTA", "BLACK",
                "DARKGRAY", "GRAY", "LIGHTGRAY", "WHITE", "DARK_GRAY", "LIGHT_GRAY" };
        String[] v_LstLibCol2 = { "ROUGE", "ORANGE", "ROSE", "JAUNE", "VERT", "CYAN", "BLEU", "MAGENTA", "NOIR",
                "GRIS_SOMBRE", "GRIS", "GRIS_CLAIR", "BLANC", "GRISSOMBRE", "GRISCLAIR" };

        for (int i = 0; i < v_LstColor.length; i++) {
            // Each colour is registered under its English, French and translated keys, all sharing
            // one TColor instance. A later put with an identical key, such as ORANGE, overwrites
            // the earlier one with the same object.
            String nomTrad = Lang.getMsg(v_LstLibCol[i]).toUpperCase();
            TColor coul = new TColor(v_LstColor[i], v_LstLibCol[i], nomTrad);
            m_lstColors.put(v_LstLibCol[i], coul);
            m_lstColors.put(v_LstLibCol2[i], coul);
            m_lstColors.put(nomTrad, coul);
            // The two alternate gray spellings are kept out of the drop list so it shows no
            // duplicates.
            if (i < v_LstColor.length - 2) {
                // si DARK_GRAY et LIGHT_GRAY on ne le met pas dans la liste
                // affichée
                m_lstColorsTrad.add(Lang.getMsg(v_LstLibCol[i]).toUpperCase());
            }
        }

        /** importation des couleurs personnelles */
        Proprietes props = Proprietes.getProps();
        // Custom colours are added after the built-ins, so a custom label equal to a built-in key
        // replaces it in the map. Entries with no value are skipped.
        ArrayList<String> lst = props.getListeCouleursSpecific();
        Integer val;
        for (int i = 0; i < lst.size(); i++) {
            val = props.getColorVal(lst.get(i));
            if (val != null) {
                addColorSpecific(val, lst.get(i).toUpperCase());
            }
        }
    }

    /**
     * renvoie la liste de toutes les couleurs disponibles, créée au premier
     * appel.
     * 
     * @return la liste des couleurs
     */
    private static TColorList getListe() {
        if (m_colors == null) {
            m_colors = new TColorList();
        }
        return m_colors;
    }

    /**
     * permet de fournir une référence de la couleur à partir d'un libellé
     * 
     * @param coul
     *            libellé de la couleur
     * @return couleur correspondante au libellé utilisé, couleur spécifique si
     *         le libellé est un entier, ou la couleur par défaut si ce libellé
     *         n'existe pas dans la liste des couleurs.
     */
    public static TColor getColor(final String coul) {
        // Keys are upper-case, so the lookup is case-insensitive. A null label throws. An empty
        // label and "NONE" give the none colour.
        String couleur = coul.toUpperCase();
        if (couleur.equals(TColor.COLOR_NONE.toUpperCase()) || couleur.equals("")) {
            return TColor.getColorNone();
        }
        TColor v_coul = getListe().m_lstColors.get(couleur);
        if (v_coul == null) {
            mLog.trace(Log.DEBUG, "getColor", Lang.getMsg("Couleur %% introuvable dans la liste des couleurs connues"),
                    new Object[] { couleur });
            // si c'est une valeur arbitraire qui ne correspond pas à un nom
            try {
                // A decimal integer is taken as packed RGB, for example "16711680" gives red. Its
                // top byte is ignored, and the result is labelled "SPECIFIC".
                int val = Integer.parseInt(couleur);
                return TColor.getColorSpecific(val, "SPECIFIC");
            } catch (Exception e) {
                // ce n'est pas une couleur à priori
                mLog.trace(Log.DEBUG, "setColor",
                        "Test si le paramètre  \"" + v_coul + "\" est entier : non valeur chaine à priori. Val=\""
                                + couleur + '"');
                // During test(), an unknown name is expected, so these logs are suppressed.
                if (!m_isTest) {
                    mLog.trace(Log.DEBUG, e, "setColor", "erreur de conversion numérique");
                }
                // message que si la couleur rentré est erronée
                if (!m_isTest) {
                    mLog.trace(Log.ERROR, "setColor()",
                            Lang.getMsg("Couleur %% inconnue, utilisation d'une couleur par défaut"),
                            new Object[] { couleur });
                }
                return TColor.getDefault();
            }
        }
        // The shared map entry is returned, not a copy. Callers that mutate it must clone it
        // first, as getColorSelected does.
        return v_coul;
    }

    /**
     * renvoie un tableau contenant la liste des couleurs connues par l'outil
     * Karto
     * 
     * @return renvoie le tableau de couleurs connues par Karto
     */
    public String[] getLstColor() {
        // Reads the singleton, not this instance. One colour appears once per key: English,
        // French, translated or custom.
        Enumeration<String> cles = getListe().m_lstColors.keys();
        String cle;
        ArrayList<String> lst_cle = new ArrayList<>();
        while (cles.hasMoreElements()) {
            cle = cles.nextElement();
            lst_cle.add(Lang.getMsg(cle));
        }
        lst_cle.sort(null);
        String[] tab = new String[lst_cle.size()];
        for (int i = 0; i < tab.length; i++) {
            tab[i] = lst_cle.get(i);
        }
        return tab;
    }

    /**
     * renvoie le tableau de couleurs à insérer dans une JComboBox
     * 
     * @param vide
     *            boolean : indique si le premier élément est vide
     * @return JComboBox
     */
    public static JComboBox<String> getDropListColor(boolean vide) {
        JComboBox<String> lstCoul = new JComboBox<String>();
        if (vide) {
            lstCoul.addItem("");
        }
        // The singleton's list is sorted in place. The flag skips resorting until addColorSpecific
        // appends again.
        ArrayList<String> lst = getListe().m_lstColorsTrad;
        if (getListe().m_isToSort) {
            lst.sort(null);
            getListe().m_isToSort = false;
        }
        for (int i = 0; i < lst.size(); i++) {
            lstCoul.addItem(lst.get(i));
        }
        return lstCoul;
    }

    /**
     * renvoie la couleur sélectionnée dans une liste déroulante
     * 
     * @param box
     *            liste déroulante des couleurs
     * @return couleur sélectionnée
     */
    public static TColor getColorSelected(final JComboBox<String> box) {
        // An empty first entry is the blank choice added with vide=true, and means no colour.
        if ((box.getSelectedIndex() == 0) && (box.getSelectedItem().equals(""))) {
            return TColor.getColorNone();
        }

        String nom = (String) box.getSelectedItem();

        TColor coul = TColorList.getColor(nom);
        mLog.trace(Log.DEBUG, "getColorSelected", "renvoie couleur select = " + nom + " coul=" + coul.toString());

        // Cloned so the caller can modify the colour without altering the shared list entry.
        return coul.clone();
    }

    /***********************************************************************************************/
    /*
     * Fonction de gestion des couleurs pour traduire les couleurs anglaises en
     * Français
     */
    /***********************************************************************************************/

    /**
     * permet de réinitialiser le tableau des libellés de couleur. Utile
     * lorsqu'un changement de langue a été effectué
     */
    public static void initLibColor() {
        // Keys and displayed labels depend on Lang at build time, so the whole list, custom
        // colours included, is rebuilt. TColor objects handed out earlier are unaffected.
        m_colors = new TColorList();
    }

    /**
     * initialise une couleur spécifique résultant de la lecture d'un fichier de
     * configuration.
     * 
     * @param color
     *            int valeur RGB de la couleur spécifique
     * @param label
     *            String Nom de la couleur
     */
    private void addColorSpecific(final int color, final String label) {
        mLog.trace(Log.DEBUG, "addColorSpecific", "Ajout de la couleur " + label + " avec pour valeur " + color);
        // The label is stored as both the raw and the translated name. new Color(int) makes the
        // colour opaque.
        String lab2 = label.toUpperCase().toUpperCase();
        m_lstColors.put(lab2, new TColor(new Color(color), lab2, lab2));
        m_lstColorsTrad.add(lab2);
        // il faudra trier après pour obtenir une bonne liste dans les JComboBox
        m_isToSort = true;
    }

    /**
     * test si le module fonctionne
     * 
     * @return true si test Ok, sinon false
     */
    public static boolean test() {
        TColorList test;
        TColorList oldVal = m_colors;
        // A fresh list is used for the checks, and the previous singleton is restored before
        // returning.
        m_colors = test = new TColorList();
        boolean status = true;
        m_isTest = true;

        /* teste une couleur connue et une couleur inconnue */
        String v_color = "LIGHT_GRAY";
        TColor coul1 = getColor(v_color);
        TColor coul2 = TColor.getDefault();
        if (coul1.equals(coul2)) {
            status = false;
            mLog.trace(Log.ERROR, "test()", "Erreur dans le résultat de getColor(" + v_color);
        }

        // An unknown name must fall back to the default blue.
        coul1 = getColor("TOTO");
        if (!coul1.equals(coul2)) {
            status = false;
            mLog.trace(Log.ERROR, "test()", "Erreur dans le résultat de getColor(TOTO)");
        }

        /* teste les couleurs en français et en anglais */
        coul1 = TColorList.getColor("ROUGE");
        // "ROUGE" maps to the same entry as "RED", so it must equal the default selection red.
        coul2 = TColor.getDefaultSelect();
        if (coul1.equals(coul2)) {
            mLog.trace(Log.INFO, "test()", "Test fonction getDefaultSelect OK");
        } else {
            mLog.trace(Log.DEBUG, "test()", "Coul1=" + coul1 + " coul2=" + coul2);
            mLog.trace(Log.ERROR, "test()", "Test fonction getDefaultSelect en échec");
            status = false;
        }

        coul2 = TColorList.getColor("RED");
        if (coul1.equals(coul2)) {
            mLog.trace(Log.INFO, "test()", "Test fonction getColor en français OK");
        } else {
            mLog.trace(Log.DEBUG, "test()", "Coul1=" + coul1 + " coul2=" + coul2);
            mLog.trace(Log.ERROR, "test()", "Test fonction getColor en échec");
            status = false;
        }
        if (status) {
            mLog.trace(Log.INFO, "test()", "Test du module TColorList OK");
        } else {
            mLog.trace(Log.ERROR, "test()", "Test du module TColorList En erreur");
        }
        m_colors = oldVal;
        m_isTest = false;
        return status;
    }
}
