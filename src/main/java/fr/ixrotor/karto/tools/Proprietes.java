package fr.ixrotor.karto.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/** Liste des propriétés (options) de Karto, lue et enregistrée dans un fichier xml (karto.xml).
 *  <br>La dernière instance construite est celle partagée par toute l'application (getProps()). */
public class Proprietes
{
    /** suffix du fichier des propriétés */
    public static final String SUFFIX_FICH = "XML";

    // Dossiers
    public static final String PR_DIRIMAGE = "DEFAULT.DIRIMAGE";
    public static final String PR_DIRCARTE = "DEFAULT.DIRCARTE";
    public static final String PR_DIRCALQUE = "DEFAULT.DIRCALQUE";
    public static final String PR_DIRANNEX = "DEFAULT.DIRANNEX";
    public static final String PR_DIRSTYLE = "DEFAULT.DIRSTYLE";
    public static final String PR_DERNIERDOSSIER = "DEFAULT.DERNIERDOSSIER";
    // Fichiers, suffixes et préfixes
    public static final String PR_STYLEPTS = "DEFAULT.STYLEPTS";
    public static final String PR_SUFFIXCARTO = "DEFAULT.SUFFIXCARTO";
    public static final String PR_SUFFIXCALQUE = "DEFAULT.SUFFIXCALQUE";
    public static final String PR_SUFFIXPTS = "DEFAULT.SUFFIXPTS";
    public static final String PR_SUFFIXSTYLE = "DEFAULT.SUFFIXSTYLE";
    public static final String PR_SUFFIXSTYLEGLOBAL = "DEFAULT.SUFFIXSTYLEGLOBAL";
    public static final String PR_PREFIXSTYLE = "DEFAULT.PREFIXSTYLE";
    public static final String PR_SUFFIXENREGIMG = "DEFAULT.SUFFIXENREGIMG";
    // Options
    public static final String PR_OUVERTAUTO = "OPTION.OUVERTAUTO";
    public static final String PR_CHEMINRELATIF = "OPTION.CHEMINRELATIF";
    public static final String PR_ENREGAUTO = "OPTION.ENREGAUTO";
    public static final String PR_OPTIMPOSITLIB = "OPTION.OPTIMPOSITLIB";
    public static final String PR_CALQUESINVERSE = "OPTION.CALQUESINVERSE";
    public static final String PR_TRACEINTERSEMENT = "OPTION.TRACEINTERSEMENT";
    public static final String PR_OPTIMISAFFICHAGE = "OPTION.OPTIMISAFFICHAGE";
    public static final String PR_REGLEAFFICH = "OPTION.REGLEAFFICH";
    public static final String PR_REGLECOLOR = "OPTION.REGLECOLOR";
    public static final String PR_COULFOND = "OPTION.COULFOND";
    /** préfixe des couleurs spécifiques : PR_COLORDEF + NOM = "rrggbb" */
    public static final String PR_COLORDEF = "COULEUR.";
    public static final String PR_LANG = "OPTION.LANG";
    public static final String PR_PAYS = "OPTION.PAYS";
    // Fichiers récents : PR_LASTFILE + 1 (le plus récent) à PR_LASTFILE + PR_NBLAST
    public static final String PR_NBLAST = "DEFAULT.NBLAST";
    public static final String PR_LASTFILE = "DEFAULT.LAST";
    // Tailles des fenêtres et des images
    public static final String PR_TAILLEFEN = "POINTAGE.TAILLEFEN";
    public static final String PR_ZOOMFEN = "POINTAGE.ZOOMFEN";
    public static final String PR_TAILLEFENANNEX1 = "POINTAGE.TAILLEFENANNEX1";
    public static final String PR_TAILLEFENANNEX2 = "POINTAGE.TAILLEFENANNEX2";
    public static final String PR_TAILLEFENCARTE1 = "POINTAGE.TAILLEFENCARTE1";
    public static final String PR_TAILLEFENPLAN = "POINTAGE.TAILLEFENPLAN";
    public static final String PR_TAILLEIMAGETTEX = "POINTAGE.TAILLEIMAGETTEX";
    public static final String PR_TAILLEIMAGETTEY = "POINTAGE.TAILLEIMAGETTEY";
    public static final String PR_SEUIL_DISTANCE = "POINTAGE.SEUIL_DISTANCE";
    // Carroyage et échelles
    public static final String PR_SIZE_X = "ECHELLE.SIZE_X";
    public static final String PR_SIZE_Y = "ECHELLE.SIZE_Y";
    public static final String PR_SECONDSIZE_X = "ECHELLE.SECONDSIZE_X";
    public static final String PR_SECONDSIZE_Y = "ECHELLE.SECONDSIZE_Y";
    public static final String PR_NBMAXCARROYAGE1 = "ECHELLE.NBMAXCARROYAGE1";
    public static final String PR_NBMAXCARROYAGE2 = "ECHELLE.NBMAXCARROYAGE2";
    public static final String PR_COEFFPOUCE = "ECHELLE.COEFFPOUCE";
    public static final String PR_DPIECRAN = "ECHELLE.DPIECRAN";
    public static final String PR_COEFFCMCALIB = "ECHELLE.COEFFCMCALIB";
    public static final String PR_COEFFVTOPOCALIB = "ECHELLE.COEFFVTOPOCALIB";
    /** préfixe des échelles d'écran : PR_ECHELLEECRAN + 0, 1, ... jusqu'à la première absente */
    public static final String PR_ECHELLEECRAN = "ECHELLE.ECHELLEECRAN";
    // Traces
    public static final String PR_LOGFILE = "LOG.FICHIER";
    public static final String PR_LOGLEVEL = "LOG.NIVEAU";
    // Multi-processus
    public static final String PR_MULTITHREAD = "THREAD.MULTITHREAD";
    public static final String PR_NBTHREAD = "THREAD.NBTHREAD";
    public static final String PR_MAXDELAIMPROC = "THREAD.MAXDELAIMPROC";

    /** instance partagée : la dernière construite */
    private static Proprietes s_props = null;
    /** mode graphique (fenêtres) ou batch, commun à toutes les instances */
    private static boolean s_modeGraph = true;

    /** journal de l'application */
    private static Log mLog = new Log("Proprietes");

    /** vrai si une valeur a changé depuis la dernière lecture ou écriture du fichier */
    protected boolean is_modified = false;
    /** nom du fichier des propriétés lu */
    protected String m_fichProps = null;
    /** liste des propriétés : clef PR_xxx, valeur en texte */
    protected Properties m_list = new Properties();

    /** Creation de la classe liste de propriétés avec les valeurs par défaut,
     *  elle devient l'instance partagée */
    public Proprietes()
    {
        initValeursDefaut();
        s_props = this;
    }

    /** Copie d'une liste, qui ne devient pas l'instance partagée (voir clone) */
    private Proprietes(Properties list)
    {
        m_list = list;
    }

    /** Valeurs par défaut, le programme fonctionne sans fichier de propriétés */
    private void initValeursDefaut()
    {
        String[][] defaut = {
            {PR_STYLEPTS, "stylept.fpt"}, {PR_SUFFIXCARTO, "cto"}, {PR_SUFFIXCALQUE, "clq"},
            {PR_SUFFIXPTS, "tab"}, {PR_SUFFIXSTYLE, "fpt"}, {PR_SUFFIXSTYLEGLOBAL, "fpg"},
            {PR_PREFIXSTYLE, "fpt"}, {PR_SUFFIXENREGIMG, "PNG"}, {PR_DERNIERDOSSIER, "."+File.separatorChar},
            {PR_OUVERTAUTO, "N"}, {PR_CHEMINRELATIF, "O"}, {PR_ENREGAUTO, "N"}, {PR_OPTIMPOSITLIB, "N"},
            {PR_CALQUESINVERSE, "N"}, {PR_TRACEINTERSEMENT, "O"}, {PR_OPTIMISAFFICHAGE, "N"},
            {PR_REGLEAFFICH, "O"}, {PR_REGLECOLOR, "GRAY"}, {PR_COULFOND, "BLANC"}, {PR_NBLAST, "5"},
            {PR_TAILLEFEN, "200"}, {PR_ZOOMFEN, "2"}, {PR_TAILLEFENANNEX1, "600"}, {PR_TAILLEFENANNEX2, "400"},
            {PR_TAILLEFENCARTE1, "500"}, {PR_TAILLEFENPLAN, "600"}, {PR_TAILLEIMAGETTEX, "400"},
            {PR_TAILLEIMAGETTEY, "300"}, {PR_SEUIL_DISTANCE, "2"}, {PR_SIZE_X, "1000"}, {PR_SIZE_Y, "1000"},
            {PR_SECONDSIZE_X, "100"}, {PR_SECONDSIZE_Y, "100"}, {PR_NBMAXCARROYAGE1, "50"},
            {PR_NBMAXCARROYAGE2, "100"}, {PR_COEFFPOUCE, "2.54"}, {PR_DPIECRAN, "96"},
            {PR_COEFFCMCALIB, "100000"}, {PR_COEFFVTOPOCALIB, "1000"}, {PR_LOGFILE, "./log/karto.log"},
            {PR_LOGLEVEL, "INFO"}, {PR_MULTITHREAD, "N"}, {PR_NBTHREAD, "4"}, {PR_MAXDELAIMPROC, "180"}};
        for (String[] val : defaut)
            m_list.setProperty(val[0], val[1]);
        // the settings dialog accepts only folders that exist
        for (String dossier : new String[]{PR_DIRIMAGE, PR_DIRCARTE, PR_DIRCALQUE, PR_DIRANNEX, PR_DIRSTYLE})
            m_list.setProperty(dossier, "."+File.separatorChar);
        String[] echelles = {"25", "50", "75", "100", "125", "150", "200", "250", "300", "400", "600", "1000"};
        for (int i = 0; i < echelles.length; i++)
            m_list.setProperty(PR_ECHELLEECRAN + i, echelles[i]);
    }

    /** Retourne l'instance partagée, créée avec les valeurs par défaut s'il n'y en a pas encore */
    public static Proprietes getProps()
    {
        if (s_props == null)
            new Proprietes();
        return s_props;
    }

    /** Remplace les valeurs de l'instance partagée par celles données (validation de la fenêtre des options).
     *  La langue reste celle de l'instance partagée : Lang.setLang vient de l'y écrire. */
    public static void setNouvellesVals(Proprietes props)
    {
        Proprietes actif = getProps();
        String langue = actif.getPropertie(PR_LANG);
        String pays = actif.getPropertie(PR_PAYS);
        actif.m_list = (Properties) props.m_list.clone();
        actif.setPropertie(PR_LANG, langue);
        actif.setPropertie(PR_PAYS, pays);
        actif.is_modified = true;
    }

    /** @return la valeur de la propriété, null si elle est absente */
    public String getPropertie(String cle)
    {
        return m_list.getProperty(cle);
    }

    /** @return la valeur entière de la propriété, null si elle est absente ou n'est pas un entier */
    public Integer getPropertieInt(String cle)
    {
        String val = getPropertie(cle);
        if (val == null) return null;
        try {
            return Integer.valueOf(val.trim());
        }
        catch (NumberFormatException ex) {
            mLog.trace(Log.ERROR, "getPropertieInt", "Propriété "+cle+" n'est pas un entier : "+val);
            return null;
        }
    }

    /** @return la valeur décimale de la propriété, null si elle est absente ou n'est pas un nombre */
    public Double getPropertieDouble(String cle)
    {
        String val = getPropertie(cle);
        if (val == null) return null;
        try {
            return Double.valueOf(val.trim());
        }
        catch (NumberFormatException ex) {
            mLog.trace(Log.ERROR, "getPropertieDouble", "Propriété "+cle+" n'est pas un nombre : "+val);
            return null;
        }
    }

    /** @return vrai si la propriété vaut O, Y, T ou 1 (voir Tools.readBoolean), faux sinon ou si elle est absente */
    public boolean getPropertieBool(String cle)
    {
        String val = getPropertie(cle);
        return (val != null) && Tools.readBoolean(val.trim());
    }

    /** Modifie une propriété, une valeur null supprime la propriété */
    public void setPropertie(String cle, String val)
    {
        Object old = (val == null) ? m_list.remove(cle) : m_list.setProperty(cle, val);
        if ((old == null) ? (val != null) : !old.equals(val))
            is_modified = true;
    }

    /** Modifie une propriété booléenne, enregistrée en O ou N */
    public void setPropertie(String cle, boolean val)
    {
        setPropertie(cle, val ? "O" : "N");
    }

    public void setPropertie(String cle, int val)
    {
        setPropertie(cle, Integer.toString(val));
    }

    public void setPropertie(String cle, double val)
    {
        setPropertie(cle, Double.toString(val));
    }

    /** Lecture d'un fichier de propriétés au format xml, les valeurs lues remplacent celles de la liste
     * @return faux si le fichier est illisible, la liste est alors inchangée */
    public boolean readPropertieFile(String nomFich)
    {
        mLog.trace(Log.DEBUG, "readPropertieFile", "Lecture du fichier de configuration "+nomFich);
        Properties lues = new Properties();
        try (InputStream input = new FileInputStream(nomFich)) {
            lues.loadFromXML(input);
        }
        catch (Exception ex) {
            mLog.trace(Log.ERROR, ex, "readPropertieFile", "Erreur de lecture du fichier properties "+nomFich);
            return false;
        }
        m_list.putAll(lues);
        m_fichProps = nomFich;
        is_modified = false;
        return true;
    }

    /** Enregistre les propriétés au format xml dans le fichier lu (karto.xml par défaut).
     *  Un fichier lu dans l'ancien format (karto.ini) est enregistré sous le même nom avec le suffix xml. */
    public boolean saveProperties()
    {
        String nomFich = (m_fichProps == null) ? "karto.xml" : m_fichProps;
        if (!SUFFIX_FICH.equalsIgnoreCase(Tools.getSuffixDuFichier(nomFich)))
            nomFich = new File(new File(nomFich).getParentFile(), Tools.getNomFichierSansSuffix(nomFich)+"."+SUFFIX_FICH.toLowerCase()).getPath();
        mLog.trace(Log.DEBUG, "saveProperties", "Enregistrement du fichier de configuration "+nomFich);
        try (OutputStream output = new FileOutputStream(nomFich)) {
            m_list.storeToXML(output, "Propriétés Karto");
        }
        catch (Exception ex) {
            mLog.trace(Log.ERROR, ex, "saveProperties", "Erreur d'écriture du fichier properties "+nomFich);
            return false;
        }
        m_fichProps = nomFich;
        is_modified = false;
        return true;
    }

    public boolean isModified()
    {
        return is_modified;
    }

    /** @return le nom du fichier des propriétés lu ou enregistré, null s'il n'y en a pas */
    public String getFileName()
    {
        return m_fichProps;
    }

    /** Place le fichier en tête des fichiers récents (PR_LASTFILE+1), sans doublon, au plus PR_NBLAST fichiers */
    public void empileDernierFichierOuvert(String fichier)
    {
        ArrayList<String> lst = new ArrayList<String>();
        lst.add(fichier);
        for (int i = 1; getPropertie(PR_LASTFILE + i) != null; i++)
        {
            if (!fichier.equals(getPropertie(PR_LASTFILE + i))) lst.add(getPropertie(PR_LASTFILE + i));
            m_list.remove(PR_LASTFILE + i);
        }
        Integer max = getPropertieInt(PR_NBLAST);
        for (int i = 0; i < lst.size() && (max == null || i < max); i++)
            m_list.setProperty(PR_LASTFILE + (i + 1), lst.get(i));
        is_modified = true;
    }

    /** @return les noms des couleurs spécifiques (clefs PR_COLORDEF + NOM) */
    public ArrayList<String> getListeCouleursSpecific()
    {
        ArrayList<String> lst = new ArrayList<String>();
        for (String cle : m_list.stringPropertyNames())
            if (cle.startsWith(PR_COLORDEF)) lst.add(cle.substring(PR_COLORDEF.length()));
        return lst;
    }

    /** @return la valeur rrggbb de la couleur spécifique, null si elle est absente ou incorrecte */
    public Integer getColorVal(String nom)
    {
        String val = getPropertie(PR_COLORDEF + nom);
        if (val == null) return null;
        try {
            return Integer.valueOf(val.trim(), 16);
        }
        catch (NumberFormatException ex) {
            mLog.trace(Log.ERROR, "getColorVal", "Couleur "+nom+" incorrecte : "+val);
            return null;
        }
    }

    /** Copie des propriétés, qui ne devient pas l'instance partagée */
    @Override
    public Proprietes clone()
    {
        Proprietes copie = new Proprietes((Properties) m_list.clone());
        copie.m_fichProps = m_fichProps;
        copie.is_modified = is_modified;
        return copie;
    }

    public boolean isModeGraph()
    {
        return s_modeGraph;
    }

    /** passage en mode batch : aucune fenêtre n'est ouverte */
    public void setModeNoGraph()
    {
        s_modeGraph = false;
    }

    /** Permet de vérifier la conformité des principales fonctions de la classe Proprietes */
    public static boolean test()
    {
        boolean status = true;
        Proprietes test = getProps().clone();
        test.setPropertie("TEST.ENTIER", 12);
        test.setPropertie("TEST.REEL", 1.5);
        test.setPropertie("TEST.BOOL", true);
        test.setPropertie(PR_COLORDEF + "TEST", "ff0000");
        if (test.getPropertieInt("TEST.ENTIER") != 12 || test.getPropertieDouble("TEST.REEL") != 1.5
                || !test.getPropertieBool("TEST.BOOL") || test.getColorVal("TEST") != 0xff0000
                || !test.getListeCouleursSpecific().contains("TEST"))
        {
            status = false;
            mLog.trace(Log.ERROR, "test()", "Lecture des valeurs écrites en erreur");
        }
        test.setPropertie("TEST.ENTIER", null);
        if (test.getPropertieInt("TEST.ENTIER") != null || getProps().getPropertie("TEST.REEL") != null)
        {
            status = false;
            mLog.trace(Log.ERROR, "test()", "Suppression d'une valeur ou indépendance de la copie en erreur");
        }
        test.m_fichProps = "test/result/karto.test.xml";
        Proprietes relu = new Proprietes(new Properties());
        if (!test.saveProperties() || !relu.readPropertieFile(test.getFileName()) || !relu.m_list.equals(test.m_list))
        {
            status = false;
            mLog.trace(Log.ERROR, "test()", "Enregistrement et relecture du fichier "+test.getFileName()+" en erreur");
        }
        mLog.trace(Log.INFO, "test()", "Test du module Proprietes " + (status ? "OK" : "En erreur"));
        return status;
    }
}
