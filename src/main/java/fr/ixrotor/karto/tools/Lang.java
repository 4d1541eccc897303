package fr.ixrotor.karto.tools;

import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.ihm.PanelImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// ===============================================================================
/**
 *
 * Classe regroupant les principales méthode de Gestion de la traduction de
 * bandeau, libellé, texte, des messages,...
 *
 */
public class Lang
{
    public static final String DEUXPOINTS = ": ";

    /**
     * One translation table. The key is the French text passed to getMsg and the value is its
     * translation, read from lines of the form key==value.
     */
    private class TxtLang
    {
        private Locale m_lang     = null;
        private String m_fich     = null;
        private Hashtable<String, String> m_lstMsg;

        /**
         * Reads and closes the reader. On a read error it logs and keeps the entries read so far;
         * construction itself does not fail.
         */
        public TxtLang(Locale lang, BufferedReader buff, String fichier)
        {
            m_lang    = lang;
            m_fich    = fichier;
            m_lstMsg  = new Hashtable<String, String>(500);
            if (!litFichier(buff))
            {
                mLog.trace(Log.CRITIC, "TxtLang", "Erreur lors de la lecture du "
                        + " fichier " + m_fich + " situation instable pour la langue "+ m_lang);
            }
        }

        /**
         * Builds an empty table for clone(); nothing is read.
         */
        private TxtLang(Locale lang, String fichier)
        {
            m_lang    = lang;
            m_fich    = fichier;
            m_lstMsg  = new Hashtable<String, String>(500);
        }

        private boolean litFichier(BufferedReader buff)
        {
            String ligne;
            int i = 1;
            try
            {
                String[] val = null;
                while ((ligne = buff.readLine()) != null)
                {
                    // Lines of two characters or fewer and lines starting with '#' are skipped.
                    // The counter still advances, so logged line numbers match the file.
                    if ((ligne.length() > 2) && (ligne.charAt(0) != '#'))
                    {
                        // "a==b" gives a key and a value. "a==b==c" gives three parts and is
                        // rejected. "a==" gives one part, because split drops trailing empty
                        // strings, so it is rejected too. "==b" passes this test and then fails
                        // the emptiness check below.
                        val = ligne.split("==");
                        if (val.length == 2)
                        {
                            if ((val[0] != null)   && (val[0].length() != 0)
                                && (val[1] != null) && (val[1].length() != 0))
                            {
                                // A duplicate only warns, and put keeps the last value read.
                                if (m_lstMsg.get(val[0]) != null)
                                {
                                    mLog.trace(Log.WARNING, "litFichier", "La clé \"" + val[0]
                                            + "\" est présente en double dans le fichier "
                                            + m_fich + ". Valeur retrouvée ligne " + i);
                                }
                                // The readers decode with the platform default charset. Turning
                                // the text back into bytes with that same charset and decoding
                                // them as UTF-8 recovers a UTF-8 file read under a single-byte
                                // default. With a UTF-8 default the round trip changes nothing.
                                // Keys get the same treatment as values.
                                m_lstMsg.put(new String(val[0].getBytes(), Charset.forName("UTF-8")),
                                             new String(val[1].getBytes(), Charset.forName("UTF-8")));
                            }
                            else
                            {
                                mLog.trace(Log.WARNING, "litFichier", "Donnée incorrecte dans le"
                                                                                         + " fichier " + m_fich
                                        + " sur la ligne " + i
                                        + " valeur lue=\"" + ligne + '"');
                                mLog.trace(Log.INFO, "litFichier", "val[0]=\"" + val[0]
                                           + "\" et val[1]=\"" + val[1] + "\"");
                            }
                        }
                        else
                        {
                            mLog.trace(Log.ERROR, "litFichier", "Donnée incorrecte dans le"
                                                                                           + " fichier " + m_fich
                                       + " sur la ligne " + i
                                       + " valeur lue=\"" + ligne + '"');
                        }
                    }
                    i++;
                }
                buff.close();
            }
            catch (IOException e)
            {
                mLog.trace(Log.ERROR, e, "litFichier", "Erreur lors de la lecture du "
                                                                            + " fichier " + m_fich);
                return false;
            }
            return true;
        }

        public String get(String cle)
        {
            return m_lstMsg.get(cle);
        }

        public Enumeration<String> getCles()
        {
            return m_lstMsg.keys();
        }

        public String remove(String cle)
        {
            return m_lstMsg.remove(cle);
        }

        @Override
        public TxtLang clone()
        {
            // The copy has its own table, so removing keys from it, as the self-test does, leaves
            // this one intact.
            TxtLang copy = new TxtLang(m_lang, m_fich);
            Enumeration<String> lst = getCles();
            String cle;
            while (lst.hasMoreElements())
            {
                cle = lst.nextElement();
                copy.m_lstMsg.put(cle, get(cle));
            }
            return copy;
        }

        public int size()
        {
            return m_lstMsg.size();
        }
    }

    // ====================================================================================
    // ----------------------------------------------------- Déclaration des attributs

    private static Log           mLog         = new Log("Lang");
    /**
     * This is the single instance, created by init(). Every static method except getMsg,
     * getNomFichierFlag and nomFichierTraduction dereferences it, so init() must run first.
     */
    private static Lang          m_lang       = null;

    /**
    * Propriètè générique, langue utilisée actuellement
    */
    private String               m_currLang   = null;
    /**
    * Propriètè générique, PAYS utilisé actuellement, ex FR GB ES,...
    */
    private String               m_currPays   = null;
    /**
     * Set only by a successful setLang(lang, pays). isLangSet() relies on it.
     */
    private Locale               m_current    = null;
    /**
     * First lookup of getMsg.
     */
    private TxtLang              m_txtLang    = null;

    /**
    * Fichier de langue par défaut second choix s'il n'y a pas de traduction dans la langue du PC
    */
    private Locale               m_def1 = null;
    /**
     * Second lookup: en_GB, or fr_FR when the language is French, or the current table itself for
     * en_GB.
     */
    private TxtLang              m_txtLangDef = null;
    /**
     * Third lookup: the fr_FR table loaded by init().
     */
    private Locale               m_def2 = null;
    private TxtLang              m_txtLangDef2 = null;

    /**
    * VRAI si la langue a été correctement paramètrée
    * FAUX sinon
    */
    private boolean              m_isOK       = false;


    // Pour les fonctions dédiées au test
    private static String        GETMSG       = "Lang.getMsg(";
    /**
     * Tout appel de getMsg (suite d'une ligne coupée, sans préfixe, avec un espace) du source, vu
     * comme GETMSG.
     */
    private static final Pattern APPEL_GETMSG = Pattern.compile("(\\bLang\\s*\\.\\s*|(?<=^\\s{0,80})\\.\\s*|\\b)getMsg\\s*\\(");
    /** Echappement d'un texte du source : unicode (groupe 2) ou caractère protégé (groupe 1). */
    private static final Pattern ECHAPPEMENT = Pattern.compile("\\\\(u([0-9a-fA-F]{4})|.)");
    /**
     * This is a base name only. litFichierLang inserts _lang_PAYS or _lang before the suffix, so
     * this exact file is never opened.
     */
    private static String   RESSOURCE_LANG = "ressources/lang/KartoTextes.txt";


    // ====================================================================================
    // ----------------------------------------------------- Définition des méthodes

    /**
    *
    * Initialisation du module. Cette méthode DOIT être appelè impérativement
    * avant d'utiliser les autres méthodes du module. Dans le cas contraire
    * aucune traduction ne sera assurèe (i.e. ce sera toujours les textes par
    * défaut - en français - qui sera retourné)
    *
    * @return VRAI si cela s'est bien passè, FAUX sinon
    */
    public static boolean init()
    {
        // Calling init() again keeps the same instance and the current language; only the fr_FR
        // fallback is reloaded.
        if (m_lang == null)
        {
            m_lang = new Lang();
        }
        String lang = "fr";
        String pays = "FR";

        // This only fills the last-resort table. After a first init() m_currLang is still null, so
        // getMsg returns keys unchanged until setLang(lang, pays) succeeds.
        m_lang.m_txtLangDef2 = m_lang.litFichierLang(RESSOURCE_LANG,
                                                     new Locale(lang, pays));
        if (m_lang.m_txtLangDef2 != null)
        {
            m_lang.m_def2      = new Locale(lang, pays);
            m_lang.m_isOK = true;
        }
        else
        {
            m_lang.m_isOK = false;
        }
        return m_lang.m_isOK;
    }

    /**
    *
    * Utilisation de la langue par défaut car la langue définie n'est pas
    * actuellement traduite
    *
    * @return VRAI si cela s'est bien passè, FAUX sinon
    */
    public static boolean setDefaultLanguage()
    {
        // Acts only when no language table is loaded yet; otherwise it just reports the state of
        // the last load.
        if (m_lang.m_txtLang == null)
        {
            setLang("fr", "FR"); // on utilise la langue FR comme langue par défaut
        }
        return m_lang.m_isOK;
    }

    /**
    *
    * Retour le texte traduit du texte d'origine (Français). Si la langue en
    * cours n'est pas disponible alors le texte d'origine est retournè.
    * Le texte retournè contient les modifications
    *
    * @param  cle : Le texte d'origine (français) non traduit
    * @return Le texte traduit dans la langue courante, sinon le texte d'origine
    */
    public static String getMsg(String cle)
    {
        // Before any language is chosen, the key itself is returned, and it is the French wording.
        if ((m_lang == null) || (m_lang.m_currLang == null))
        {   // Soit init(), soit setLang() n'ont pas été appelé. Donc pas de
            // traduction
            return cle;
        }
        // Lookup order is the current table, then m_txtLangDef, then m_txtLangDef2, then the key
        // itself with a warning. A language without a table uses the default one (fr_FR).
        String val = m_lang.m_txtLang == null ? null : m_lang.m_txtLang.get(cle);
        if (val != null)
        {
            return val;
        }
        if (val == null)
        {
            if (m_lang.m_txtLangDef != null)
            {
                val = m_lang.m_txtLangDef.get(cle);
            }
        }
        if (val == null)
        {
            if (m_lang.m_txtLangDef2 != null)
            {
                val = m_lang.m_txtLangDef2.get(cle);
            }
        }
        if (val == null)
        {
            mLog.trace(Log.WARNING, "getMsg", "Traduction"
                                                            + " de \"" + cle + "\" introuvable pour la langue "
                                                            + m_lang.m_current);
            val = cle;
        }
        return val;
    }

    /**
    *
    * Donne le nom du fichier traduit. Si la langue en
    * cours n'est pas disponible alors le nom d'origine est retournè.
    * Le texte retournè contient les modifications
    *
    * @param  le nom du fichier original (français)
    * @return Le nom du fichier traduit dans la langue courante, sinon le texte d'origine
    */
    public static String getFichierTraduit(String fichier)
    {
        String fich = Tools.getNomFichierSansSuffix(fichier);
        String suffix = Tools.getSuffixDuFichier(fichier);
        String dir = Tools.getNomDuDossier(fichier);

        // This needs m_def1 and m_def2, so init() and a successful setLang(lang, pays) must come
        // first. Candidates go from most to least specific: name_lang_PAYS, name_lang, then the
        // same two for each fallback locale. With en/US and fallbacks en_GB and fr_FR, aide.html
        // gives aide_en_US, aide_en, aide_en_GB, aide_en again, aide_fr_FR, then aide_fr. The
        // result is null when none exists.
        String lst[] = { fich + '_' + m_lang.m_currLang
                         + '_' + m_lang.m_currPays + '.' + suffix,
                         fich + '_' + m_lang.m_currLang + '.' + suffix,
                         fich + '_' + m_lang.m_def1.getLanguage() + '_' + m_lang.m_def1.getCountry() + '.' + suffix,
                         fich + '_' + m_lang.m_def1.getLanguage() + '.' + suffix,
                         fich + '_' + m_lang.m_def2.getLanguage() + '_' + m_lang.m_def2.getCountry() + '.' + suffix,
                         fich + '_' + m_lang.m_def2.getLanguage() + '.' + suffix,
                         fichier };
        for (int i = 0; i < lst.length; i++)
        {
            if (Tools.isFileExiste(dir + lst[i]))
            {
                return dir + lst[i];
            }
        }
        if (Tools.isFileExiste(fichier))
        {
            return fichier;
        }
        return null;
    }

    /**
    *
    * retourne le Drapeau correspondant au pays actuellement sélectionné
    *
    * @return le drapeau si tout s'est bien passé, null sinon
    */

    public static PanelImage getFlag()
    {
        // The country flag is tried first, then the language code in upper case used as a country.
        // For fr with BE that is flag_BE.png, then flag_FR.png.
        String nom = Lang.getNomFichierFlag(m_lang.m_currPays);
        PanelImage img = new PanelImage();
        if (img.chargeImage(nom))
        {
            return img;
        }
        String nom0 = nom;
        nom = Lang.getNomFichierFlag(m_lang.m_currLang.toUpperCase());
        if (img.chargeImage(nom))
        {
            return img;
        }
        mLog.trace(Log.WARNING, "getFlag", getMsg("Image du drapeaux introuvable. Fichier recherché") + ": " + nom0 + " ( ni " + nom + ")");
        return null;
    }

    /**
    * Retourne le nom du fichier correspondant au drapeau du pays demandé.
    *
    * @param codePays le pays concerné
    * @return le nom du fichier drapeau associé
    */
    public static String getNomFichierFlag(String codePays)
    {
        // Only the length is checked; any code of two or more characters gives a path.
        if ((codePays == null) || (codePays.length() < 2))
        {
            mLog.trace(Log.WARNING, "getNomFichierFlag", "Code de pays incorrecte : \"" + codePays + "\"");
            return null;
        }
        return "ressources/drapeaux/flag_" + codePays + ".png";
    }

    /**
    *
    * Fixe la langue d'utilisation. Une chaine de caractères contenant un code
    * langue (par exemple fr). Si la langue n'est pas connue alors aucune
    * traduction n'est possible et la langue standard (par défaut) est utilisée.
    * Ceci ne signifie pas que l'initialisation du module ait échouée pour autant.
    *
    * @param  lang : le nom de la langue
    */
    public static void setLang(String lang)
    {
        //ar (arabe) it (italien) fr (français) en (English) es (spanish) de (deutsh) portugais (pt)
        String[] lst = {"ar", "it", "fr", "en", "es", "de", "pt"};

        // An unlisted code only warns; the load is still attempted.
        if (!(Tools.isInListe(lang, lst)))
        {
            mLog.trace(Log.WARNING, "setLang",
                       "Code langue \"" + lang + "\" non standard, vérifiez "
                       + "s'il est connu dans la liste code_langue_iso639.txt, "
                       + "et surtout si une traduction est disponible sur "
                       + "votre poste");
        }

        // Stored before the load. The current country is passed on, FR before any country is set
        // (the default of --country).
        m_lang.m_currLang = lang;

        setLang(lang, m_lang.m_currPays == null ? "FR" : m_lang.m_currPays);
    }

    /**
    * Fixe le pays d'utilisation. Une chaine de caractères contenant un code
    * pays (par exemple FR). Si le pays n'est pas défini alors la spec de langue
    * n'est pas complète, revient à mettre uniquement le code langue.
    *
    * @param  pays : le code du pays
    */
    public static void setPays(String pays)
    {
        //BE IT FR GB ES DE US PT
       String[] lst = { "BE", "IT", "FR", "GB", "ES", "DE", "US", "PT" };
       // An unlisted code only warns; the load is still attempted with the current language.
       if (!(Tools.isInListe(pays, lst)))
        {
            mLog.trace(Log.WARNING, "setLang",
                       "Code pays \"" + pays + "\" non standard, vérifiez "
                       + "s'il est connu dans la liste iso639, "
                       + "et surtout si une traduction est disponible sur "
                       + "votre poste");
        }

        m_lang.m_currPays = pays;

        setLang(m_lang.m_currLang, pays);
    }

    /**
    *
    * Fixe la langue d'utilisation. Deux chaines de caractères contenant un code
    * langue (par exemple fr) et le pays (par exemple FR). Si la langue n'est pas
    * connue alors aucune traduction n'est possible et la langue standard (par
    * défaut) est utilisée.
    * Ceci ne signifie pas que l'initialisation du module ait échouée pour autant.
    *
    * @param  lang : le nom de la langue
    * @param  pays : le nom du pays
    */

    public static void setLang(String lang, String pays)
    {
        // Both codes are required. With either one null, nothing changes except a debug trace.
        if ((lang != null) && (pays != null))
        {
            m_lang.m_txtLang = m_lang.litFichierLang(RESSOURCE_LANG,
                                                       new Locale(lang, pays));
            if (m_lang.m_txtLang != null)
            {
                // The locale and codes change only once the file has been read.
                m_lang.m_current  = new Locale(lang, pays);
                m_lang.m_currLang = lang;
                m_lang.m_currPays = pays;
                m_lang.m_isOK     = true;
                // This comes after m_txtLang is set, so the message itself is in the new language.
                mLog.trace(Log.INFO, "setLang", getMsg("Langue d'utilisation fixée à %% avec %% éléments traduits"),
                           m_lang.m_current, m_lang.m_txtLang.size());
                // Needs m_currLang and m_currPays already updated, since the fallback is chosen
                // from them.
                m_lang.initTraductionDefaut();
                // The choice is saved to the properties only on success.
                Proprietes.getProps().setPropertie(Proprietes.PR_LANG,  lang);
                Proprietes.getProps().setPropertie(Proprietes.PR_PAYS,  pays);
            }
            else
            {
                m_lang.m_isOK = false;
                mLog.trace(Log.WARNING, "setLang", getMsg("Langue d'utilisation demandée %% / %% mais echec chargement du fichier"),
                                                                                       lang, pays);
            }
        }
        else
        {   // soit lang est null soit pays est null, incohérent
            mLog.trace(Log.DEBUG, "setLang", "Langue d'utilisation demandée "
                                                                       + lang + " / " + pays + " mais param incomlet");
        }
    }

    /**
    *
    * Indique si la langue est définie (i.e. si une traduction est possible)
    *
    * @param  lang : le nom de la langue
    * @param  pays : le nom du pays
    *
    * @return VRAI si une traduction est possible sinon FAUX
    */

    public static boolean isLangueDefined(String lang, String pays)
    {
        if ((lang == null) || (pays == null))
        {   // soit lang est null soit pays est null, incohérent
            return false;
        }
        // Uses the same lookup chain as setLang, so a file for the bare language or its default
        // country also counts. The table that was read is discarded.
        boolean ok = m_lang.litFichierLang(RESSOURCE_LANG,
                                                     new Locale(lang, pays)) != null;
        if (!ok)
        {
            mLog.trace(Log.WARNING, "isLangueDefined",
                       getMsg("Fichier de la langue %% (%%) introuvable"),
                       lang, nomFichierTraduction(lang, pays));
        }
        return ok;
    }

    /**
    *
    * Revoie le nom complet du fcihier de traduction
    *
    * @param  lang : le nom de la langue
    * @param  pays : le nom du pays
    *
    * @return nom complet du fcihier de traduction
    */
    public static String nomFichierTraduction(String lang, String pays)
    {
        // Gives only the first candidate name and is used in messages. For de/AT it ends in _de_AT
        // even when a _de file would be found.
        return Tools.getNomDuDossier(RESSOURCE_LANG) + Tools.getNomFichierSansSuffix(RESSOURCE_LANG) +
               "_" + lang + "_" + pays + "." + Tools.getSuffixDuFichier(RESSOURCE_LANG);
    }

    /**
    *
    * Renvoie la langue en cours
    *
    * @return la langue en cours (i.e. 2 caractères min ce qui indique une langue
    * non définie)
    */

    public static String getCodeLangue()
    {
        return m_lang.m_currLang;
    }

    /**
    *
    * Renvoie le pays en cours
    *
    * @return le pays en cours (i.e. 2 caractères min ce qui indique une langue
    * non définie)
    */

    public static String getCodePays()
    {
        return m_lang.m_currPays;
    }

    /**
    *
    * Renvoie une indication si une langue est utilisée (VRAI) ou pas (FAUX)
    *
    */

    public static boolean isLangSet()
    {
        if (m_lang.m_current != null)
        {
            return true;
        }
        return false;
    }

    /**
    * Lecture du fichier de traduction
    */
    private TxtLang litFichierLang(String nomFich, Locale lang)
    {
        // A null or empty name is refused before any name is built.
        if ((nomFich == null) || (nomFich.length() == 0))
        {
            mLog.trace(Log.ERROR, "litFichierLang", "Nom du fichier incorrect : \"" + nomFich
                                                                + '"');
            return null;
        }
        BufferedReader buff = null;
        try
        {
            // Three candidates are tried in order: _lang_PAYS, _lang, then _lang_LANG. For pt/BR
            // that is _pt_BR, _pt, then _pt_PT. English takes _en_GB as its third name instead of
            // _en_EN.
            String fichier1 = Tools.getNomDuDossier(nomFich) + Tools.getNomFichierSansSuffix(nomFich) +
                              "_" + lang.getLanguage() + "_" + lang.getCountry() + "." + Tools.getSuffixDuFichier(nomFich);
            String fichier2 = Tools.getNomDuDossier(nomFich) + Tools.getNomFichierSansSuffix(nomFich) +
                              "_" + lang.getLanguage() + "." + Tools.getSuffixDuFichier(nomFich);
            String fichier3 = Tools.getNomDuDossier(nomFich) + Tools.getNomFichierSansSuffix(nomFich) +
                              "_" + lang.getLanguage() + "_" + lang.getLanguage().toUpperCase() + "." + Tools.getSuffixDuFichier(nomFich);
            if (lang.getLanguage().equals("en"))
            {
                fichier3 = Tools.getNomDuDossier(nomFich) + Tools.getNomFichierSansSuffix(nomFich)
                         + "_en_GB." + Tools.getSuffixDuFichier(nomFich);
            }
            String nom = fichier1;
            buff = getBufferFile(fichier1);
            if (buff == null)
            {
                buff = getBufferFile(fichier2);
                nom = fichier2;
            }
            if (buff == null)
            {
                buff = getBufferFile(fichier3);
                nom = fichier3;
            }
            if (buff == null)
            {
            	mLog.trace(Log.ERROR, "litFichierLang", "Fichier " + nomFich
                        + " introuvable pour la lang \"" + lang.getLanguage()
                        + "\" du pays \"" + lang.getCountry() + "\". Fichier "
                        + fichier1 + " inaccessible");
            	return null;
            }

            mLog.trace(Log.INFO, "litFichierLang", "Lecture du fichier de traduction : " + nom);
            // TxtLang reads and closes the reader.
            return new TxtLang(lang, buff, nom);
        }
        catch (Exception e)
        {
            mLog.trace(Log.ERROR, e, "litConfig", "Erreur lors de la lecture du fichier " + nomFich);
            return null;
        }
    }

    /**
     * The path is tried on disk first, relative to the working directory, then as a resource of
     * the system class loader. getSystemResource returns null when nothing is found, and the
     * exception this causes lands in the inner catch, so null is returned. The caller owns the
     * reader.
     */
    private static BufferedReader getBufferFile(String fichier)
    {
        BufferedReader buff = null;
        try // méthode recherche sur le hard disque du PC
        {
            buff = new BufferedReader(new FileReader(fichier));
        }
        catch (Exception e)
        {   // méthode alternative via le jar
            mLog.trace(Log.DEBUG, "litFichierLang", "Fichier de traduction " + fichier
                                                                         + " introuvable sur le disque en local");
            URL url = ClassLoader.getSystemResource(fichier);
            try
            {
                buff = new BufferedReader(new InputStreamReader(url.openStream()));
            }
            catch (Exception e2)
            {
                buff = null;
                mLog.trace(Log.DEBUG, "litFichierLang", "Fichier de traduction " + fichier
                                                                         + " introuvable dans le karto.jar");
            }
        }
        return buff;
    }

   /**
    * Lecture du fichier de traduction par défaut
    */
    private void initTraductionDefaut()
    {
        // French uses the fr_FR table loaded by init() as its second choice too; without init()
        // that table is null.
        if (m_lang.m_currLang.equals("fr"))
        {   // Traduction utilisant la traduction par défaut
            m_lang.m_def1 = new Locale("fr", "FR");
            m_lang.m_txtLangDef = m_lang.m_txtLangDef2;
            m_lang.m_isOK = true;
        }
        else if (m_lang.m_currLang.equals("en") && m_lang.m_currPays.equals("GB") && m_lang.m_isOK)
        {   // Utilisation de l'anglais GB, on a déjà la traduction
            m_lang.m_def1 = new Locale("en", "GB");
            m_lang.m_txtLangDef = m_lang.m_txtLang;
            m_lang.m_isOK = true;
        }
        else
        {
            String  nomFichLang = RESSOURCE_LANG;
            boolean status = true;

            // Any other language falls back to en_GB, then fr_FR.
            m_def1 = new Locale("en", "GB"); // langue par défaut
            m_txtLangDef = litFichierLang(nomFichLang, m_def1);
            if (m_txtLangDef == null)
            {   // problème avec le fichier par défaut, on utilise Fr
                mLog.trace(Log.ERROR, "litFichierTraduction",
                           "Fichier de traduction de la langue demandée ("
                           + m_def1.getLanguage() + "_" + m_def1.getCountry()
                           + ") introuvable.");
                // When en_GB is missing, both fallbacks become fr_FR and m_isOK goes false. The
                // current language table stays loaded.
                m_def1 = m_def2;
                m_txtLangDef = m_txtLangDef2;
                status = false;
            }
            if (status)
            {
                mLog.trace(Log.INFO, "litFichierTraduction", getMsg("Langues de substitutions") + ": "
                           + m_def1 + " , " + m_def2);
                m_lang.m_isOK = true;
            }
            else
            {
                mLog.trace(Log.CRITIC, "litFichierTraduction", "Des fichiers de traduction de karto sont "
                           + "introuvables. Utilisation dégradée avec les langues par défaut.");
                m_lang.m_isOK = false;
            }
        }

        // Modification de traduction des couleurs par défaut
        TColorList.initLibColor();
    }

    /**
    * Fonction recherchant les textes non internationalisés à analyser dans les fichiers sources.<BR/>
    * Analyse le nom du fichier en entrée et récursivement s'il s'agit d'une direction. Pour tous les
    * fichiers .java il appelle la fonction d'analyse de fichier. Si tout s'est bien passé alors VRAI
    * sinon FAUX.
    * @return VRAI si tout s'est bien passé et que la classe de traduction lang est correcte sinon FAUX
    */
    private boolean rechercheTexteFichierSources(String dossier)
    {
        boolean status = true;
        if (Tools.isDirOK(dossier))
        {
            File repertoire = new File(dossier);
            String[] listefichiers  = repertoire.list();
            for (int i = 0; i < listefichiers.length; i++)
            {
                if (listefichiers[i].endsWith(".java"))
                {
                    // The call comes before && status, so every remaining file is still scanned
                    // after a failure. Reversing the operands would stop the scan at the first
                    // error.
                    status = rechercheTexteFichierSources(dossier + "/"
                                                                       + listefichiers[i])
                             && status;
                }
                else if (Tools.isDirOK(dossier + "/" + listefichiers[i]))
                {
                    status = rechercheTexteFichierSources(dossier + "/"
                                                                       + listefichiers[i])
                             && status;
                }
                else
                {
                    mLog.trace(Log.DEBUG, "rechercheTexteFichierSources",
                               "autre fichier trouvé : " + listefichiers[i]);
                }
            }
        }
        else if (dossier.endsWith(".java"))
        {
            // The files named here and paths containing tools/divers only get their getMsg calls
            // checked; other .java files get the full check. A path that is neither a directory
            // nor a .java file leaves status true.
            if (!dossier.endsWith("Lang.java") && !dossier.endsWith("Run.java") && !dossier.endsWith("Log.java")
                && !dossier.endsWith("Proprietes.java") && !dossier.endsWith("ProprietesOld.java")
                && !dossier.endsWith("Run.java") && (dossier.indexOf("tools/divers") <= 0))
            {
                status = traiteFichierJava(dossier);
            }
            else
            {   // fichiers techniques : seuls les appels à getMsg sont contrôlés
                status = traiteFichierJavaLight(dossier);
            }
        }

        mLog.trace(Log.DEBUG, "rechercheTexteFichierSources", "résultat pour le dossier : " + dossier + " status=" + status);
        return status;
    }

    // Vérifie qu'il ne reste plus de clés inutilisées
    private boolean testClesEnTrop(Enumeration<String> cles, String fichier)
    {
        // Consumes the enumeration. Returns true only when it was already empty, and lists at most
        // 30 keys.
        if (!cles.hasMoreElements())
        {
            return true;
        }
        int i = 0;
        int MAX = 30;
        while (cles.hasMoreElements() && (i < MAX))
        {
            mLog.trace(Log.WARNING, "testClesEnTrop", "Cle en trop dans le fichier "
                       + fichier + " : cle=" + '"' + cles.nextElement() + '"');
            i++;
        }
        if (i < MAX)
        {
            mLog.trace(Log.WARNING, "testClesEnTrop", "Nombre de clés inutilisées : " + i);
        }
        else
        {
            mLog.trace(Log.WARNING, "testClesEnTrop", "Nombre de clés inutilisées > " + MAX);
        }
        return false;
    }


	// -----------------------------------------------------------------------------------------

    private boolean traiteFichierJavaLight(String nomFich)
    {
        // Only getMsg calls are checked here, not log or widget texts.
        int numLigne;
        String ligne;
        String l;
        BufferedReader buff = null;
        String appelLang = GETMSG;
        boolean status = true;
        try
        {
            mLog.trace(Log.DEBUG, "traiteFichierJavaLight", "Lecture du fichier " + nomFich);
            try
            {
                buff = new BufferedReader(new FileReader(nomFich));
                numLigne = 1;
            }
            catch (Exception e)
            {
                mLog.trace(Log.ERROR, "traiteFichierJavaLight", "Erreur d'accès ou de lecture pour le fichier " + nomFich);
                return false;
            }

            boolean ligneControlee = false;
            while (((ligne = buff.readLine()) != null))
            {
                ligne = " " + APPEL_GETMSG.matcher(ligne).replaceAll(GETMSG);
                if (ligne.length() > 2)
                {
                    int ind = ligne.indexOf(appelLang);
                    if (!ligneControlee && (ind >= 0))
                    {
                        l = ligne.substring(ind - 1);
                        if (!controleLesParametres(l, ligne))
                        {
                            mLog.trace(Log.INFO, "traiteFichierJavaLight",
                                       getMsg("Parametre non traduit sur le fichier") + ' ' + nomFich
                                       + " ligne=" + numLigne + " (" + ligne + ")");
                            status = false;
                        }
                    }
                }
               numLigne++;
            }
            buff.close();
        }
        catch (Exception e)
        {
            mLog.trace(Log.ERROR, e, "traiteFichierJavaLight",
                                              "Erreur lors de la lecture du fichier " + nomFich);
            return false;
        }
        return status;
    }


    private boolean traiteFichierJava(String nomFich)
    {
        // Each pattern marks a call whose string arguments must go through getMsg or be an
        // exception.
        String[]  lstPatern = { "Log.FATAL", "Log.CRITIC", "Log.ERROR", "Log.WARNING", "Log.INFO",
                                "System.out.println", "Tools.afficheInformationMessage(", "Tools.poseQuestion(",
                                ".setText(", "setMessageInfo(", "FenHtmlPanel(",
                                "JButton(", "JCheckBox(", "JLabel(", "JMenuItem(", ".addTab(", "new Fen" };

        // Offset 7 belongs to the Log levels only, so the method-name argument of trace is skipped
        // and only the message is checked. The two arrays must stay the same length and in the
        // same order.
        int[]   lstOffset = { 7, 7, 7, 7, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

        int     numLigne;
        String  ligne;
        String  l;
        BufferedReader buff = null;
        String appelLang = GETMSG;
        boolean status = true;

        try
        {
            try
            {
                buff = new BufferedReader(new FileReader(nomFich));
                numLigne = 1;
            }
            catch (Exception e)
            {
                mLog.trace(Log.ERROR, "traiteFichierJava", "Erreur d'accès ou de lecture pour le fichier " + nomFich);
                return false;
            }
            boolean ligneControlee = false;
            while (((ligne = buff.readLine()) != null))
            {
                ligne = " " + APPEL_GETMSG.matcher(ligne).replaceAll(GETMSG);
                if (ligne.length() > 2)
                {
                    ligneControlee = false;
                    for (int i = 0; i < lstPatern.length; i++)
                    {
                        int ind = ligne.indexOf(lstPatern[i]);
                        // Lines containing .logMatrice( are not checked against the patterns. Only
                        // the first occurrence of each pattern on a line is examined.
                        if ((ind >= 0) && (ligne.indexOf(".logMatrice(") < 0)) // Si le Pattern matche alors on analyse
                        {
                            try
                            {
                                // The start position depends on the pattern. For the Log levels it
                                // lands 6 characters past the end of the pattern. In Log.ERROR,
                                // "test", "Fichier" that is inside the first literal, at t",
                                // "Fichier", and the comma cut below then leaves , "Fichier". For
                                // the other patterns it is the pattern's last character, such as
                                // the '(' of JLabel(.
                                int ind2 = ind + lstPatern[i].length() - 1 + lstOffset[i];
                                if (ind2 < ligne.length())
                                {
                                    l = ligne.substring(ind2);
                                }
                                else
                                {
                                    l = "";
                                }
                            }
                            catch (Exception e)
                            {
                                mLog.trace(Log.ERROR, e, "traiteFichierJava", "ligne="
                                           + numLigne + " pattern=" + lstPatern[i] + " ligne=" + ligne);
                                l = "";
                            }
                            if ((lstOffset[i] > 0) && (l.indexOf(",") >= 0))
                            {
                                l = l.substring(l.indexOf(","));
                            }
                            if (!controleLesParametres(l, ligne))
                            {
                                mLog.trace(Log.INFO, "traiteFichierJava",
                                           getMsg("Parametre non traduit sur le fichier") + ' ' + nomFich
                                           + " ligne=" + numLigne + " (" + ligne + ")");
                                status = false;
                                // Marks the line so the getMsg check below does not report it a
                                // second time.
                                ligneControlee = true;
                            }
                        }
                    }
                    int ind = ligne.indexOf(appelLang);
                    if (!ligneControlee && (ind >= 0))
                    {
                        l = ligne.substring(ind - 1);
                        if (!controleLesParametres(l, ligne))
                        {
                            mLog.trace(Log.INFO, "traiteFichierJava",
                                       getMsg("Parametre non traduit sur le fichier") + ' ' + nomFich
                                       + " ligne=" + numLigne + " (" + ligne + ")");
                            status = false;
                        }
                    }
                }
                numLigne++;
            }
            buff.close();
        }
        catch (Exception e)
        {
            mLog.trace(Log.ERROR, e, "traiteFichierJava", "Erreur lors de la lecture du fichier " + nomFich);
            return false;
        }
        return status;
    }

    /**
     * Each string literal in the fragment must either follow a getMsg( call and be a key of the
     * current table, or be accepted by isException. The first failure ends the check.
     */
    private boolean controleLesParametres(String ligne, String ligneComp)
    {
        ligne = ligne.replace("'\\\"'", "' '"); // le caractère guillemet écrit protégé n'ouvre pas de texte
        int indLang = ligne.indexOf(GETMSG); // peut être après le premier paramètre
        int indTxt = ligne.indexOf('"');

        // A quote written as the char literal '"' sits between two apostrophes. It is dropped here
        // so it is not taken for the start of a string.
        while ((indTxt > 0) && (ligne.charAt(indTxt - 1) == '\'')
               && (indTxt < ligne.length()) && (ligne.charAt(indTxt + 1) == '\''))
        {   // cas où il s'agit d'un tau ', juste avant un ", dans ce cas là, on le jette et on continue l'analyse
            ligne = ligne.substring(indTxt + 1);
            indLang = ligne.indexOf(GETMSG);
            indTxt = ligne.indexOf('"');
        }

        while (indTxt >= 0)
        {   // Tant que l'on a détecté un paramètre non traduit
            String cle = ligne.substring(indTxt + 1);
            int i = cle.indexOf('"'); //  premier caractere " de la chaine traitée
            if (i > 0)
            {   // permet d'analyser le json, mais exit aussi pour les autres cas où il y a des'\"'
                // An escaped quote inside the literal does not end it, so the search moves on to
                // the next quote.
                while (i > 0 && cle.charAt(i - 1) == '\\') // si c'est un caractère protégé "\"" dans ligne alors on passe au suivant
                {
                    i = cle.indexOf('"', i + 1);
                }
            }
            if (i < 0) return true; // texte qui se poursuit sur la ligne suivante : non analysé
            cle = cle.substring(0, i); // cle est le texte cherché
            // le texte tel que le programme le voit : échappements unicode et guillemets protégés du source décodés
            String texte = ECHAPPEMENT.matcher(cle).replaceAll(
                    m -> Matcher.quoteReplacement(m.group(2) != null ? String.valueOf((char) Integer.parseInt(m.group(2), 16)) : m.group(1)));
            // Any literal found at or after the getMsg( call counts as a key, including later
            // arguments on the same line.
            if ((indLang >= 0) && (indTxt >= indLang)) // vérifier que la string n'est pas la première du GETMSG(
            {   // on a un GETMSG, donc on teste si la clé est bien renseignée
                // Keys are checked against m_txtLang, the current language table; test() makes it
                // fr_FR.
                if (m_lang.m_txtLang.get(texte) == null)
                {
                    mLog.trace(Log.WARNING, "controleLesParametres", "Texte : \"" + texte
                               + "\" absent des traductions");
                    return false;
                }
                else
                {
                    // m_testLang is set only by test(). Keys still left in it afterwards were
                    // never used.
                    m_testLang.remove(texte); // sert au test, cela contrôle que l'on n'a pas de clé en trop
                }
            }
            else
            {
                String ligneSimple = ligneComp.replaceAll("\\s+", " "); // alignements d'espaces ignorés
                boolean exception = isException(cle, ligneSimple) || isException(texte, ligneSimple);
                if (!exception)
                {
                    mLog.trace(Log.WARNING, "controleLesParametres", "Texte non traduit : \""
                               + cle + '"');
                    return false;
                }
            }
            // This drops everything up to the closing quote, and the +2 counts the two quotes. For
            // ("abc", x) the quote is at 1 and the key length 3, so the analysis goes on from
            // index 6, that is , x).
            ligne = ligne.substring(ligne.indexOf('"') + cle.length() + 2); // on enlève les "x" et on continue l'analyse du reste
            indLang = ligne.indexOf(GETMSG);
            indTxt = ligne.indexOf('"');
            while ((indTxt > 0) && (ligne.charAt(indTxt - 1) == '\'')
                   && (indTxt < ligne.length()) && (ligne.charAt(indTxt + 1) == '\''))
            {   // on test si on a pas un tau avant les "" en une série -> "'"
                ligne = ligne.substring(indTxt + 1);
                indLang = ligne.indexOf(GETMSG);
                indTxt = ligne.indexOf('"');
            }
        }
        return true;
    }

    /**
     * A literal is exempt if it contains an entry of the first list, equals an entry of the
     * second, or sits on a source line containing an entry of the third.
     */
    private boolean isException(String cle, String ligne)
    {
        String lstException[] = { "MARTIN Paul", "m_lst", "assistance@",
                                  "Karto V",   "Test du module ", "\\\"#STYLEPTS=",
                                  "ressources/img/Fleche"
                                };
        String lstException2[] = { "Image x=", " y=", " ", "", "  ", "   ", "X :", "Y :", "Z :", "1 / ", "0", " (",
                                   "                 ", " , ", "\\\"", ")", "X =", "Y =", " X :", " Y :", "", " Mo",
                                   "   %", " \\\"", "\\\" ", " : \\\"", " errX=", " errY=", " Y=", "=xxxx.tab",
                                   " = ", " : nb=0", " : nb=", " x ",
                                   " classe = ", " x=", " larg=", " haut=", " : valeur=", " =\\\"", " ?", "=\\\"%%\\\"",
                                   ") ?", " ( ni ", "help/help.html", "#OptionsCarto", "#CALIB_PLAN",
                                   "#FenetreStyles", "#STYLEPT", "#STYLEPTSSPE", "#FICHPTS",
                                   "#FICHIMAGE", "#CARTE", "(", ",", ")", "(x,y) :", " (E)", " (P)", " val=\\\"",
                                   " (val=%%)", " : père=", " et style=", " (val=", " : class= ",
                                   " (nom=", " ligne=", "entière", "booléenne", "chaine de caractère",
                                   "type de Couleur", "de calibration", "topo", "Styles=null", "flottante",
                                   ": ", "=", "x", "GPS", "gps", "KML", " KML", " XML", "TAILLE", "EPAISSEUR", "TAILLE_TXT",
                                   "TXT_X", "TXT_Y", "FICHIER", "DECLINAISON", "Lang.getMsg("
                                 };
        String lstException3[] = { ".getPropertie(", ".logMatrice(", "\"test()\"", "testStyles()", "testSymboles()",
                                   "LstStylesSpe()", "String GETMSG"
                                 };
        for (int i = 0; i < lstException.length; i++)
        {
            if (cle.indexOf(lstException[i]) >= 0)
            {
                return true;
            }
        }
        for (int i = 0; i < lstException2.length; i++)
        {
            if (cle.equals(lstException2[i]))
            {
                return true;
            }
        }
        for (int i = 0; i < lstException3.length; i++)
        {
            if (ligne.indexOf(lstException3[i]) >= 0)
            {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------- Test du module
    private static TxtLang m_testLang = null;

    /**
    * Auto-test du module
    *
    * @return VRAI si tout s'est bien passè
    */

    public static boolean test()
    {
        Lang test = m_lang;
        // fr_FR becomes the current table, the one controleLesParametres checks keys against.
        // init() then reloads the fr_FR fallback.
        setLang("fr", "FR");
        boolean status = init();

        String[] lstTraduc = {  "ressources/lang/KartoTextes_fr_FR.txt",
                               "ressources/lang/KartoTextes_en_GB.txt",
                               "ressources/lang/KartoTextes_es_ES.txt",
                               "ressources/lang/KartoTextes_it_IT.txt",
                               "ressources/lang/KartoTextes_pt_PT.txt",
                               "ressources/lang/KartoTextes_de_DE.txt"
                             };

        Locale[] lstLang = { new Locale("fr", "FR"), new Locale("en", "GB"),
                             new Locale("es", "ES"), new Locale("it", "IT"),
                             new Locale("pt", "PT"), new Locale("de", "DE") };
        for (int i = 0; i < lstTraduc.length; i++)
        {
            if (!Tools.isFileExiste(lstTraduc[i]))
            {
                mLog.trace(Log.ERROR, "test", "Fichier de traduction " + lstTraduc[i] + " introuvable");
                status = false;
            }
        }
        // This is a copy, so removing used keys leaves the fallback table intact.
        m_testLang = test.m_txtLangDef2.clone();

        // Contrôle que tous les textes sont traduits dans le fichiers de traduction des libellé français
        status = test.rechercheTexteFichierSources("src/main/java/fr/ixrotor/karto") && status;
        // les noms anglais des couleurs sont traduits par TColorList au travers d'une variable
        for (String coul : new String[] {"RED", "ORANGE", "PINK", "YELLOW", "GREEN", "CYAN", "BLUE", "MAGENTA", "BLACK",
                                         "DARKGRAY", "GRAY", "LIGHTGRAY", "WHITE", "DARK_GRAY", "LIGHT_GRAY"})
            m_testLang.remove(coul);
        // Contrôle qu'il ne reste plus de clés inutilisées dans le fichier de traduction
        Enumeration<String> cles = m_testLang.getCles();
        // Any key never seen in a getMsg call fails the test.
        if (cles.hasMoreElements())
        {
            status = false;
            mLog.trace(Log.WARNING, "test", "Il y a des clés non utilisées dans le fichier de traduction");
            test.testClesEnTrop(cles, m_testLang.m_fich);
        }

        lstTraduc = new String[lstLang.length];
        for (int i = 0; i < lstTraduc.length; i++)
        {
            // Each language is loaded from the base name with its own locale, so the usual lookup
            // chain picks the file.
            lstTraduc[i] = RESSOURCE_LANG;
        }
        status = test.controlesTraductions(lstTraduc, lstLang) && status;
        if (status)
        {
           	mLog.trace(Log.INFO, "test()", "Test du module Lang OK");
        }
        else
        {
        	mLog.trace(Log.ERROR, "test()", "Test du module Lang En erreur");
        }
        return status;
    }

    private boolean controlesTraductions(String[] lstTraduc, Locale[] lstLang)
    {
        boolean status = true;
        mLog.trace(Log.DEBUG, "controlesTraductions",
                   "Langue 0 lecture fichier " + lstTraduc[0] + " langue=" + lstLang[0]);
        // The first locale is the reference. Every other table must hold all its keys and no more.
        TxtLang ref = litFichierLang(lstTraduc[0], lstLang[0]);
        TxtLang traduc = null;
        int nb;
        Enumeration<String> cles;
        String cle;
        final int MAX = 30;

        for (int i = 1; i < lstTraduc.length; i++)
        {   // comparaison des autres traductions avec la première langue de la liste
            mLog.trace(Log.DEBUG, "controlesTraductions",
                       "Langue " + i + " lecture fichier " + lstTraduc[i]
                       + " langue=" + lstLang[i]);
            traduc = litFichierLang(lstTraduc[i], lstLang[i]);
            if (traduc == null)
            {
                mLog.trace(Log.ERROR, "controlesTraductions", "Fichier de traduction " + lstTraduc[i]
                           + " introuvable pour la langue " + lstLang[i]);
                status = false;
                continue;
            }
            cles = ref.getCles();
            nb = 0;
            while (cles.hasMoreElements())
            {
                cle = cles.nextElement();
                // Removing matched keys leaves only the extra ones for testClesEnTrop.
                if (traduc.remove(cle) == null) // la traduction n'existe pas
                {
                    // Only the first 30 missing keys are listed, but all of them are counted.
                    if (nb < MAX)
                    {
                        mLog.trace(Log.WARNING, "controlesTraductions", "Dans la traduction "
                                   + traduc.m_fich + " il manque la clé : \"" + cle + '"');
                    }
                    status = false;
                    nb++;
                }
            }
            if (nb > 0)
            {
                mLog.trace(Log.WARNING, "controlesTraductions",
                           "Le nombre total de clés manquantes est de " + nb + ". "
                           + "(Liste limité aux " + MAX + " premières valeurs.");
            }
            status = testClesEnTrop(traduc.getCles(), traduc.m_fich) && status;
        }
        return status;
    }


}
