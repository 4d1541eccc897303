package fr.ixrotor.karto.tools;

import fr.ixrotor.karto.calques.CalquePlan;
import fr.ixrotor.karto.calques.ExpTopoSHP;
import fr.ixrotor.karto.calques.LstObjCalque;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.ihm.annexe.FenAnnexe1;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Static helpers for file names, file dialogs, user messages and module self-test. Number helpers
 * such as tronc3Decim and printDoubleDecimal come from ToolsNumeric.
 */
public class Tools extends ToolsNumeric{

    /**
     * When true, formatChaineParam does not warn about messages that lack "%%". Only test() sets
     * it, and nothing here resets it.
     */
    private static boolean m_isTest = false;
    /**
     * Kept apart from Proprietes.isModeGraph(): the single-message afficheInformationMessage needs
     * both to be graphical before it shows a dialog.
     */
    private static boolean m_isGraphMode = true;

    /**
     * These mirror JOptionPane values, and typeMsg arguments are passed straight to it.
     */
    public static final int OK_MSG = JOptionPane.OK_OPTION;
    public static final int OUI_NON_MSG = JOptionPane.YES_NO_OPTION;
    public static final int ERROR_MSG = JOptionPane.ERROR_MESSAGE;
    public static final int WARN_MSG = JOptionPane.WARNING_MESSAGE;
    public static final int INFO_MSG = JOptionPane.INFORMATION_MESSAGE;

    /**
     * File type codes, used to pick the dialog filters and the default folder.
     */
    public static final int FICH_CARTE = 0;
    public static final int FICH_CALQUE = 1;
    public static final int FICH_IMG = 2;
    public static final int FICH_STYLE = 3;
    public static final int FICH_TXT = 4;
    public static final int FICH_DOSSIER = 5;
    public static final int FICH_IMG_PLAN = 6;
    public static final int FICH_PARAM = 7;
    public static final int FICH_ANNEXE = 8;
    public static final int FICH_QGIS = 9;


    private static Log mLog = new Log("Tools");


    /**
     * extrait le nom du fichier de l'ensemble chemin + nom du fichier
     * @param fichier chemin complet
     * @return nom du fichier seul sans chemin
     */
    public static String getNomFichierSeul(String fichier) {
        char separ = File.separatorChar;
        String result = fichier;
        int i;

        if (fichier==null){
            mLog.trace(Log.ERROR,"getNomFichierSeul",Lang.getMsg("Nom du fichier null"));
            return null;
        }

        // If the platform separator is absent, the other one is tried, so "a\b\c.txt" on Unix or
        // "a/b/c.txt" on Windows still gives "c.txt". Only one kind of separator is ever stripped.
        if (result.indexOf(separ) <0){
            if (separ == '/' ){
                separ = '\\';
            }
            else {
                separ = '/';
            }
        }

        while ( (i=result.indexOf(separ))>=0){
            result = result.substring(i+1);
        }

        return result;
    }

    /**
     * Extrait le nom du dossier de la chaine du nom de fichier
     *
     * @param fichier nom du fichier avec chemin
     * @return nom du dossier du fichier
     */
     public static String getNomDuDossier(String fichier) {
        if (fichier==null){
            mLog.trace(Log.WARNING,"getNomDuDossier",Lang.getMsg("Recherche d'un dossier sur un fichier null"));
            return null;
        }
        String result = getNomFichierSeul(fichier);

        // Equal lengths mean no separator was found: a bare name lives in the current folder,
        // returned as "." plus the separator. Otherwise the folder keeps its trailing separator:
        // "toto/titi/tata/fichier.txt" gives "toto/titi/tata/".
        if (result.length() == fichier.length()){
            return "." + File.separatorChar;  // ce n'était pas un chemin de fichier mais juste un nom de fichier
        }

        result = fichier.substring(0,fichier.length()-result.length());
         return result;
     }

    public static String getSuffixDuFichier(String fichier){
        if (fichier==null){
            mLog.trace(Log.ERROR,"getSuffix",Lang.getMsg("Nom du fichier null"));
            return null;
        }

        char c;
        // Names shorter than 5 characters return null without being scanned.
        if (fichier.length()<5){
            return null;
        }

        // The scan starts at length-2 so a trailing dot yields no empty suffix. It stops before
        // index 0 so a leading dot is not read as a suffix. Hitting a separator first means the
        // name part has no dot. Example: "a/b.txt" gives "txt".
        for (int i=fichier.length()-2;i>0;i--){
            c=fichier.charAt(i);
            if (c=='.'){
                return fichier.substring(i+1);
            }
            if (c=='/' || c=='\\') {
                mLog.trace(Log.DEBUG,"getSuffix","annomalie sur le nom du fichier "+fichier+" impossible de trouver le suffix dans le nom de fichier "+fichier.substring(i+1));
                return null;
            }
        }
         mLog.trace(Log.DEBUG,"getSuffix","annomalie sur le nom du fichier "+fichier+" impossible de trouver le suffix dans le nom de fichier "+fichier);
        return null;
    }


    public static String getNomFichierSansSuffix(String nomFich){
        String nom = getNomFichierSeul(nomFich) ;
        char c;

        // Only the last dot counts: "carte.v2.tab" gives "carte.v2". A name without a dot is
        // returned whole.
        for (int i=nom.length()-2;i>0;i--){
            c=nom.charAt(i);
            if (c=='.'){
                return nom.substring(0,i);
            }
            if (c=='/' || c=='\\') {
                mLog.trace(Log.WARNING,"getNomFichierSansSuffix",Lang.getMsg("Anomalie sur le nom du fichier %% impossible de trouver le suffix dans le nom de fichier %%"),new Object[]  {nomFich, nomFich.substring(i+1)});
                return null;
            }
        }
        return nom;
    }

    /**
     * Lookup order: fichier as given, then dossier+fichier on disk, then fichier as a system class
     * loader resource, then dossier+fichier as a resource. dossier is concatenated as is, so it
     * must end with a separator. If nothing is found the error is logged and fichier is still
     * returned, never null.
     */
    public static String getNomFichierExiste(String fichier, String dossier){
        String result = fichier;
        File fd = new File(result);
        if (!fd.exists() && dossier != null){
            result = dossier+fichier;
            mLog.trace(Log.DEBUG,"getNomFichierExiste","recherche du fichier : "+result);
            fd = new File(result);
            if (!fd.exists()){
                // nouvelle recherche dans le jar
                if (ClassLoader.getSystemResource(fichier)!=null){
                    mLog.trace(Log.DEBUG,"getNomFichierExiste","fichier trouvé dans les ressources du jar : "+fichier);
                    return fichier;
                }
                else if (ClassLoader.getSystemResource(result)!= null){
                    mLog.trace(Log.DEBUG,"getNomFichierExiste","fichier trouvé dans les ressources du jar : "+result);
                    return result;
                }

                mLog.trace(Log.ERROR,"getNomFichierExiste",Lang.getMsg("Fichier %% non trouvé, ni  sur %%"),new Object[]{fichier,result});
                return fichier;
            }
        }
        mLog.trace(Log.DEBUG,"getNomFichierExiste","fichier trouvé : "+result);
        return result;
    }

    /**  teste si un fichier est accessible
     *
     * @param nomFich peut contenir un chemin, soit absolu, soit relatif au répertoire courant
     */
    public static boolean isFileExiste(String nomFich){
        mLog.trace(Log.DEBUG,"isFileExiste","recherche du fichier "+nomFich+" dans "+new File(".").getAbsolutePath());
        if (nomFich!=null && nomFich.length()>0){
            return new File(nomFich).exists();
        }
        else {
            mLog.trace(Log.WARNING,"isFileExiste",Lang.getMsg("Mauvais nom de fichier")+": "+nomFich);
            return false;
        }
    }

    /**
     * teste si l'url pointe sur une page valide pour Karto
     * @param url url à tester
     * @return vrai si la page est OK, faux sinon
     */
    public static boolean isUrlValid(String url){
        mLog.trace(Log.DEBUG,"isUrlValid","test de l'url \""+url+"\"");
        // Strings under 4 characters are rejected before any network access.
        if (url==null || url.length()<4){
            return false;
        }

        try {
            URL lien = new URL(url);
            // connect() opens a real connection, so this call can wait on the network. Any
            // failure, malformed URL included, gives false.
            lien.openConnection().connect();
        }
        catch (java.lang.Exception e){
            mLog.trace(Log.WARNING,"isUrlValid",Lang.getMsg("Echec de test de l'url %% : impossible de se connecter (%%)"),new Object[]{url, e.getMessage()});
            return false;
        }
        return true;
    }

    public static String addPrefixNom(String prefix, String nomFich){
        String val = nomFich;
        int i;

        // The scan starts at length-2 so a trailing separator is not taken as the last one. Only
        // the platform separator is looked for. Example: "fpt" and "tata/fichier.txt" give
        // "tata/fptfichier.txt"; a bare "fichier2.txt" gives "fptfichier2.txt".
        for (i=nomFich.length()-2;i>=0;i--){
            if (nomFich.charAt(i)==File.separatorChar) {
                val = nomFich.substring(0,i+1)+prefix+nomFich.substring(i+1);
                return val;
            }
        }
        mLog.trace(Log.DEBUG,"addPrefixNom","aucun / de trouvé, juste le nom du fichier ? étonnant. Val="+val);
        val = prefix+val;
        return val;
    }


    /**
     * retourne le chemin relatif du fichier nomFich par rapport à fichier pere,
     * en remontant par des .. si nécessaire
     * @param nomFich nom du fichier fils avec chemin pour lequel on cherche la dérivé avec chemin relatif par rapport au père
     * @param fichPere nom du fichier père  avec chemin. Peut être un dossier
     * @return le chemin du fichier fils par rapport au répertoire du père
     */
    private static String getNomFichierRelatif(String nomFich, String fichPere){
        // Computes the path of nomFich relative to the folder of fichPere, climbing with ".."
        // where needed. Example with the working directory /w: nomFich "test/karto.ini" and
        // fichPere "test/result/export/export.jpg" give fils "/w/test/karto.ini" and pere
        // "/w/test/result/export/". The shared prefix is "/w/test/", and the two separators left
        // in pere ("result/" and "export/") give "../../karto.ini". A null fichPere returns
        // nomFich unchanged.
        String pere;
        String fils;
        int nb;
        int i;

        if (fichPere == null){
            return nomFich;
        }

        // on calcule le chemin canonic qui permet d'évacuer les .. et autres
        try {
            // Canonical paths remove "." and ".." so both strings can be compared character by
            // character. If that fails, absolute paths are used, which may still hold such
            // segments.
            pere = new File(fichPere).getCanonicalPath();
            fils = new File(nomFich).getCanonicalPath();
        }
        catch (IOException e) {
            pere = new File(fichPere).getAbsolutePath();
            fils = new File(nomFich).getAbsolutePath();
        }

        // pere must end with a separator so that counting separators after the shared part gives
        // one ".." per folder level. A folder gets one appended; a file is reduced to its folder,
        // which keeps the trailing separator.
        if (new File(pere).isDirectory()){
            pere = pere + File.separatorChar;
        }
        else {
            pere = getNomDuDossier(pere);
        }
        nb = pere.length();
        if ( nb > fils.length()){
            nb = fils.length();
        }

        for (i=0;i<nb;i++){
            if (fils.charAt(i) != pere.charAt(i)){
                break;  // on a trouvé le premier caractère différent
            }
        }
        // i is one past the last shared character: at the first difference, or at nb, one past
        // the end of the shorter string, when every compared character matched. Stepping back
        // puts i on the last shared character. Example: pere "/w/test/"
        // and fils "/w/test/karto.ini" stop at i = 8, step back to the '/' at 7, and give
        // "karto.ini".
        if (i>0){
            // on recule de 1 pour se placer sur le dernier caractère commun
            i--;
        }
        // on recule jusqu'au début de la branche du répertoire commune
        while ( i>0 &&  fils.charAt(i) != File.separatorChar){
            i--;
        }

        // i stops on the separator that ends the shared folder. i == 0 means only the root, or
        // nothing, is shared. The canonical or absolute fils is then returned whole, for instance
        // for two unrelated trees or two Windows drives.
        if (i>0 ){  // on a trouvé un chemin commun
            fils = fils.substring(i+1);
            // on compte le nombre de .. qu'il faut rajouter, qui est le nombre de séparateurs rencontrés dans le père
            i=i+1;
            nb = pere.length();
            while (i<nb){
                if (pere.charAt(i)== File.separatorChar){
                    fils = "..".concat("" + File.separatorChar).concat(fils);
                }
                i++;
            }
            return fils;
        }

        return fils;
    }


    /** retourne le nom du fichier à enregistrer relativement au nom de fichier pere.
     * Si l'option de chemin relatif n'a pas été activée, c'est le chemin absolu qui est retourné
     *
     * @param nom
     * @param fichPere
     * @return
     */
    public static String getNomFichierEnreg(String nom, String fichPere){
        // PR_CHEMINRELATIF selects the form of stored file names. Relative names are computed
        // against fichPere. Otherwise the absolute path is used, but only when the file exists.
        if (Proprietes.getProps().getPropertieBool(Proprietes.PR_CHEMINRELATIF)){
            return getNomFichierRelatif(nom, fichPere);
        }
        else {
            return nomLongFichier(nom);
        }
    }


    /**
     * calcule un nom du fichier tronqué pour le texte du JLabel indiquant le nom du fichier courant
     * on garde donc le début et un peu de la fin
     * @param fichier chemin complet
     * @return nom du fichier tronqué pour l'affichage
     */
    public static String calculLibFichierAffiche(String fichier) {
        // Example of the shortening rule:
        // "/home/user1/git_karto/Karto/test/result/export/MarguaTout.cto" has 61 characters. The
        // head "/home/..." has 9. Tail segments are added from the end while 61 - i + 9 stays at
        // or below 40: the cut at i = 32 gives 38, the one at i = 27 would give 43. The result is
        // "/home/.../result/export/MarguaTout.cto".
        int tMax = 40; // taille maximum du libellé avec le "..." rajouté
        String tmp = null;
        int ind;
        if (fichier==null){
            mLog.trace(Log.ERROR,"calculLibFichierAffiche",Lang.getMsg("Nom du fichier null"));
            return fichier;
        }

        if (fichier.length()<tMax){
            return fichier;
        }

        try {
            // The search starts at index 1 so a leading root separator is kept within the head.
            // "/home/..." keeps the first folder, not just "/".
            ind = fichier.indexOf(File.separatorChar,1);

            if (ind>0){
                tmp = fichier.substring(0,ind);
                tmp = tmp +File.separatorChar+"...";
                ind = fichier.length() - (tMax -tmp.length());
                // If the head plus the allowed tail already reaches the start of the name,
                // shortening would save nothing, so the full name is kept.
                if (ind <= tmp.length()){
                    return fichier; // le nom de fichier est inférieur à la valeur maximum choisie
                }

                int trouve = 0;
                for (int i=fichier.length()-2;i>tmp.length();i--){
                    if (fichier.charAt(i)== File.separatorChar){
                        if ( fichier.length() - i + tmp.length() > tMax){
                            // The separator nearest the end is always kept, even when that last
                            // segment alone passes 40 characters. So the file name itself is never
                            // cut, and the label can then be longer than tMax.
                            if (trouve==0) {  // pas encore de caractère / trouvé
                                trouve = i;
                            }
                            break;
                        }
                        trouve = i;
                    }
                 }
                tmp = tmp + fichier.substring(trouve);
            }
            else {
                tmp = fichier;
            }
        }
        catch (Exception e){    // en cas d'erreur, on garde le nom complet
            mLog.trace(Log.WARNING,"calculLibFichierAffiche",Lang.getMsg("Calcul du nom de fichier impossible, problème pour la valeur")+' '+fichier);
            mLog.trace(Log.WARNING,e,"calculLibFichierAffiche",null);
            tmp = null;
        }

       if (tmp==null){
           tmp = fichier;
       }
       return tmp;
    }


    /**
     * convertit le chemin reçu en chemin standard correspondant à l'os
     * @param chemin
     * @return chemin en mode standard
     */
    public static String convertPathStd(String chemin){
        if (chemin==null || chemin.length()==0){
            return chemin;
        }
        String val = chemin;

        // Both kinds of separator are turned into the platform one. The guards skip the replace
        // that would change nothing. null and "" come back unchanged.
        if ('/' != File.separatorChar){
            val = val.replace('/',File.separatorChar);
        }
        if ('\\' != File.separatorChar){
            val = val.replace('\\',File.separatorChar);
        }
        return val;
    }


    /** indique si le dossier donné est accessible
     *
     * @param dir nom du dossier sous forme chemin ou karto.class.getPackage()
     * @return vrai si dossier accessible
     */
    public static boolean isDirOK(String dir) {
        if (dir==null || dir.length()<1) {
            return false;
        }
        // le file considère que le dossier n'est pas existant si on a le caractère séparateur à la fin
        if (dir.charAt(dir.length()-1)==File.separatorChar && dir.length()>1) {
            dir=dir.substring(0,dir.length()-1);
        }

        File fd = new File(dir);

        if (!fd.exists() || !fd.isDirectory()) {
            return false;
        }
        return true;
    }


    /** indique si le fichier donné peut être écrit
     *
     * @param fich nom du fichier  sous forme chemin ou karto.class.getPackage() accessible en écriture
     * @return vrai si en écriture OK
     */
    public static boolean isFileWriteOK(String fich) {
        if (fich==null || fich.length()<1) {
            return false;
        }

        mLog.trace(Log.DEBUG,"isFileWriteOK","fich= "+ fich);
        File fd = new File(fich);
        // An existing path passes as long as it is not a folder. A new file only needs its folder
        // to exist, and a bare name is checked against "." plus the separator.
        if (fd.exists()){
            return ! fd.isDirectory();
        }

        return isDirOK(getNomDuDossier(fich));
    }


    /** ajoute si les icones de karto (rempli) aux IconImages de la frame
     * les icones sont lues sur le disque, ou à défaut dans le jar
     *
     * @param frame
     */
    public static void setIconsKarto(Window frame){
        // The 52x52 icon is added before the 16x16 one; setIconImages lets the platform pick the
        // size it needs. Each icon is looked for on disk first, then in the jar.
        Image image = getIcon("ressources/logo/karto52x52.gif");

        ArrayList<Image> imageList = new ArrayList<Image>();

        if (image!=null){
            imageList.add(image);
        }
        else {
            mLog.trace(Log.WARNING,"setIconsKarto",Lang.getMsg("Icone ressources/logo/karto52x52.gif introuvable"));
        }
        image = getIcon("ressources/logo/karto16x16.gif");
        if (image!=null){
            imageList.add(image);
        }
        else {
            mLog.trace(Log.WARNING,"setIconsKarto",Lang.getMsg("Icone ressources/logo/karto16x16.gif introuvable"));
        }

        // The frame's icons are replaced only when at least one image was found.
        if (imageList.size()>0){
            frame.setIconImages(imageList);
        }
        else {
            mLog.trace(Log.WARNING,"setIconsKarto",Lang.getMsg("Aucune icone de trouvée pour karto. Aucune ajouté"));
        }
    }


    /** retourne le nom long pour un fichier de nom donné, c'est à dire en prennant en compte les liens et autres raccourcis
     * Si le fichier n'est pas trouvé, alors retourne le nom donnée
     *
     * @param nomFich nom de fichier
     * @return nom long pour un fichier de nom donné
     */
    public static String nomLongFichier(String nomFich){
        File f = new File(nomFich);
        // Only an existing file is made absolute; otherwise the name is returned exactly as given.
        if (f.exists()){
            return f.getAbsolutePath();
        }

        mLog.trace(Log.DEBUG,"nomLongFichier","Le fichier \""+nomFich+"\" n'existe pas, impossible de trouver le nom long");
        return nomFich;
    }


    /**
     * Permet d'appeler un fichier image et retourne l'image retrouvée.
     * Si pas trouvé, alors retourne null
     * @param nomFich nom du fichier à récupérer, qui peut être dans le jar
     * @return Image image retrouvée ou null si non trouvée
     */
    public static Image getIcon (String nomFich) {
        File fd = new File(nomFich);
        Image img=null;

        if (fd.exists()){
            try {
                img = ImageIO.read(fd);
                return img;
            }
            catch (IOException e){
                mLog.trace(Log.WARNING,"getKartoIco()",Lang.getMsg("Echec imprévue de lecture du fichier icone")+": "+nomFich);
            }
        }

        // This is reached when the file is missing on disk or could not be read. A missing
        // resource gives a null URL, which ImageIO.read rejects with IllegalArgumentException, so
        // the method returns null.
        URL url = ClassLoader.getSystemResource(nomFich);

        try {
            img = ImageIO.read(url);
            mLog.trace(Log.DEBUG,"getKartoIco()","nom du fichier : "+nomFich+" lecture OK");
        } catch (IOException e) {
            mLog.trace(Log.DEBUG,e,"getKartoIco()","Erreur ouverture du fichier icone de karto : "+nomFich);
        }
        catch (IllegalArgumentException ea) {
            mLog.trace(Log.DEBUG,ea,"getKartoIco()","Erreur ressource icone de karto : "+nomFich);
        }

        return img;
    }

    /**
     * Retoune vrai si la valeur donnée correspond à une URl et que celle-ci est accessible
     * @param url chaîne à tester
     * @return vrai si url et accessible, faux sinon
     */
    public boolean isUrl(String url){
        if (url==null || url.length()<6){
            return false;
        }

        // Only names starting with "http" pass, which includes "https". openConnection builds the
        // connection object without contacting the server, so unlike isUrlValid this checks the
        // form of the URL, not that it can be reached.
        if (! url.substring(0,4).equals("http")){
            return false;
        }

        try {
            URL lien = new URL(url);
            URLConnection connection = lien.openConnection();
            if (connection==null){
                return false;
            }
        }
        catch (Exception e){
            mLog.trace(Log.DEBUG,"isUrl","Le document "+url+" n'est pas une url web valide et accessible");
            return false;
        }
        return true;
    }


    /**
     * Retourne la valeur de la chaine donnée, mais sans les quotes aux extrémités si elles existent
     *
     * @param val valeur de la chaine à nettoyer
     * @return chaine nettoyée des quotes en début et fin
     */
    public static String removeQuote(String val){
        String res = val;
        if (res==null || res.length()==0){
            return res;
        }
        // At most one quote is removed at each end, each end on its own. "\"toto\"" gives "toto",
        // "\"toto" gives "toto", and a lone "\"" gives "".
        if (res.charAt(0)=='"'){
            res = res.substring(1);
        }
        if (res.length()>0 && res.charAt(res.length()-1)=='"'){
            res = res.substring(0,res.length()-1);
        }
        return res;
    }


    /** retourne la valeur booléenne contenue dans la chaine fournie.
     * @param val 'O', 'Y', 'T' ou '1' pour vrai, toute autre valeur pour faux
     * @return true si 'O', 'Y', 'T' ou '1', false sinon
     */
    public static boolean readBoolean(String val){
        if (val==null){
            mLog.trace(Log.ERROR,"readBoolean",Lang.getMsg("Valeur null reçue"));
            return false;
        }
        // The whole string must match one letter, in either case. "oui" or "true" read as false.
        val = val.toUpperCase();
        boolean res = val.equals("O") || val.equals("Y") || val.equals("T") || val.equals("1");
        return res;
    }

    /**
     * Teste si la valeur reçue donnée peut être une valeur vrai ou faux.
     * @param val chaine à tester
     * @return Vrai ou faux suivant la valeur donnée
     */
    public static boolean isBoolean(String val){
        if (val==null){
            mLog.trace(Log.ERROR,"isBoolean",Lang.getMsg("Valeur null reçue"));
            return false;
        }
        val = val.toUpperCase();
        // Accepts O, Y, T, N and F in either case. "1", which readBoolean reads as true, is not
        // recognised here.
        boolean res = val.equals("O") || val.equals("Y") || val.equals("T") || val.equals("N") || val.equals("F");
        return res;
    }

    /**
     * aligne le texte à la taille voulue
     * @param txt texte à traiter
     * @param nb taille voulue
     * @return
     */
    public static String alligneTxt(String txt, int nb){
        String val = txt;
        if (txt==null){
            return null;
        }
        // Always returns exactly nb characters, cut or padded with spaces: "abc" with 5 gives "abc
        // ". nb must not be negative, or substring throws.
        if (val.length()>=nb){
            return val.substring(0,nb);
        }
        for (int i=val.length(); i<nb; i++){
            val = val +' ';
        }
        return val;
    }

    /**
     * teste si la valeur donnée est dans la liste.
     * @param val valeur à tester
     * @param liste liste de valeur
     * @return
     */
    public static boolean isInListe(String val, String[] liste){
        for (int i=0; i<liste.length;i++){
            // val must not be null; null entries in liste simply never match.
            if (val.equals(liste[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * Convertit la liste donnée en une chaine simple avec les valeurs espacés d'un espace
     * @param lst liste en entrée
     * @return chaine représentant la liste
     */
    public static String listeToString(String[] lst){
        String val ="";

        // Every value is followed by a space, the last one included; an empty array gives "".
        for (int i=0; i<lst.length;i++){
             val = val +lst[i]+' ';
        }
        return val;
    }

    /**
     * substitue les param suivant les données reçues. les params sont pris dans l'ordre de la liste params
     * c'est donc une substitution à plat.
     * les %% qui n'ont pas de param associé restent tels que.
     * si la liste params est trop longue et tous les %% n'y ont pas de paramètre alors il les ajoute à la fin
     * @param msg format du message à composer
     * @param params liste des chaines des paramètres du message
     * @return message construit avec les parmètrres substitués
     */
    public static String formatChaineParam(String msg,Object... params){
        String ligne=msg;
        int i; //compteur de param
        int ind; //rang de la chaine %% trouvée

        // Each parameter replaces the leftmost remaining "%%". Example: "test %% V1=%%" with
        // {"a","b"} gives "test a V1=b". With {"a"} it gives "test a V1=%%". With
        // {"a","b","c","d"}, the extra values are appended as " param(2)=c param(3)=d". params
        // must not be null.
        for (i=0;i<params.length;i++){
            ind = ligne.indexOf("%%");
            if (ind<0){
                // The warning is muted while m_isTest is set, so that test() can check the
                // extra-parameter case without logging an error.
                if (!m_isTest){
                    mLog.trace(Log.WARNING,"formatChaineParam",Lang.getMsg("Mauvaise structure du log reçu : il manque des %% sur la ligne")+" \""+msg+'"'+'.');
                }
                ligne = ligne + " param("+i+")="+params[i].toString();
            }
            else {
                try {
                    // A null entry is overwritten with the string "null" directly in the caller's
                    // array.
                    if (params[i]==null){
                        params[i]="null";
                    }
                    ligne = ligne.substring(0,ind)+params[i].toString()+ligne.substring(ind+2);
                }
                catch (NullPointerException e) {
                    mLog.trace(Log.DEBUG,"formatChaineParam","msg="+msg);
                    mLog.trace(Log.DEBUG,"formatChaineParam","ligne=\""+ligne+"\" ind="+ind+" i="+i+" params size="+params.length);
                    mLog.trace(Log.DEBUG,e,"formatChaineParam","params["+i+"]= "+params[i]);
                    mLog.trace(Log.ERROR,e,"formatChaineParam",null);
                    mLog.trace(Log.DEBUG,"formatChaineParam","part1="+ligne.substring(0,ind));
                    mLog.trace(Log.DEBUG,"formatChaineParam","part2="+ligne.substring(ind+2));
                }
            }
        }
        return ligne;
    }


    /**
      * demande le nom d'un fichier qui sera ouvert ou créé  et retoune le nom du fichier
      * @param typeFich  suivant le type de fichier, des parmètres sont associés,
      *                  dont le dossier par défaut
     *  @param lectureSeule. Indiquer vrai si on veut ouvrir un fichier en lecture, faux s'il faut créer un fichier
      * @return  nom du fichier saisi ou null si abandon ou erreur
      */
     public static String demandeNomFichier(int typeFich, boolean lectureSeule){
         JFileChooser chercherFichier = new JFileChooser();
         ArrayList<FileFilter> lstFiltre = getFiltresFichier(typeFich, lectureSeule);

         // mémorisation du dossier utilisé
         chercherFichier.setCurrentDirectory(new File(getDossierDefaut(typeFich)));
         // rajout des extensions
         for (int i=0;i<lstFiltre.size();i++){
             chercherFichier.addChoosableFileFilter(lstFiltre.get(i));
         }


         if (typeFich==FICH_DOSSIER){ // sélection d'un dossier
             chercherFichier.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         }

         int rep = JFileChooser.APPROVE_OPTION;
         // on ouvre la fenetre d'ouverture de fichier
         if (lectureSeule) {
             rep = chercherFichier.showOpenDialog(null);
         }
         else {
             rep = chercherFichier.showSaveDialog(null);
         }

         // on traite la réponse
         String fichier;
         // Cancel, error and closing the dialog return null; callers must treat null as a user
         // abort.
         if ( rep == JFileChooser.CANCEL_OPTION || rep == JFileChooser.ERROR_OPTION){

             mLog.trace(Log.DEBUG,"ouvrirCarte","abandon d'ouverture de calque. rep="+rep);
             return null; // annulation
         }

         else if (rep == JFileChooser.APPROVE_OPTION || rep == JOptionPane.OK_OPTION){
             fichier = chercherFichier.getSelectedFile().getAbsolutePath();
             String repertoire = chercherFichier.getSelectedFile().getParent();
             // getParent is null for a root, and the last folder used is then left as it was. For
             // FICH_DOSSIER the chosen folder itself is stored, so the next dialog opens inside
             // it.
             if (repertoire!=null){  // getParent peut retourner null
                 Proprietes.getProps().setPropertie(Proprietes.PR_DERNIERDOSSIER,repertoire);
                 if (typeFich==FICH_DOSSIER){
                     Proprietes.getProps().setPropertie(Proprietes.PR_DERNIERDOSSIER,fichier);
                 }
             }
             return fichier;
         }
         else {
            mLog.trace(Log.WARNING,"demandeNomFich",Lang.getMsg("Réponse non gérée")+": "+rep);
            return null;
         }
     }


    /**
      * demande le nom d'un fichier qui sera ouvert ou créé  et retoune le nom du fichier
      * @param typeFich  suivant le type de fichier, des parmètres sont associés,
      *                  dont le dossier par défaut
     *  @param lectureSeule. Indiquer vrai si on veut ouvrir un fichier en lecture, faux s'il faut créer un fichier
     *  @param filtre filtre de fichier proposé
      * @return  nom du fichier saisi ou null si abandon ou erreur
      */
     public static String demandeNomFichier(int typeFich, boolean lectureSeule, FileFilter filtre){
         JFileChooser chercherFichier = new JFileChooser();

         chercherFichier.setCurrentDirectory(new File(getDossierDefaut(typeFich)));


         // Only the given filter is added, so FICH_* types get no filters from getFiltresFichier
         // here.
         chercherFichier.addChoosableFileFilter(filtre);

         if (typeFich==FICH_DOSSIER){ // sélection d'un dossier
             chercherFichier.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         }

         int rep = JFileChooser.APPROVE_OPTION;
         // on ouvre la fenetre d'ouverture de fichier
         if (lectureSeule) {
             rep = chercherFichier.showOpenDialog(null);
         }
         else {
             rep = chercherFichier.showSaveDialog(null);
         }

         // on traite la réponse
         String fichier;
         if ( rep == JFileChooser.CANCEL_OPTION || rep == JFileChooser.ERROR_OPTION){

             mLog.trace(Log.DEBUG,"demandeNomFichier","abandon d'ouverture de calque. rep="+rep);
             return null; // annulation
         }

         else if (rep == JFileChooser.APPROVE_OPTION || rep == JOptionPane.OK_OPTION){
             fichier = chercherFichier.getSelectedFile().getAbsolutePath();
             String repertoire = chercherFichier.getSelectedFile().getParent();
             if (repertoire!=null){  // getParent peut retourner null
                 Proprietes.getProps().setPropertie(Proprietes.PR_DERNIERDOSSIER,repertoire);
                 if (typeFich==FICH_DOSSIER){
                     Proprietes.getProps().setPropertie(Proprietes.PR_DERNIERDOSSIER,fichier);
                 }
             }
             return fichier;
         }
         else {
            mLog.trace(Log.WARNING,"demandeNomFich",Lang.getMsg("Réponse non gérée")+": "+rep);
            return null;
         }
     }


     /**
      * retourne la liste des filtres de nom de fichiers associés aux types de fichiers fourni
     *  @param lectureSeule. Indiquer vrai si on veut ouvrir un fichier en lecture, faux s'il faut créer un fichier
      * @param type
      * @return
      */
     private static ArrayList<FileFilter> getFiltresFichier(int type, boolean lectureSeule) {
         ArrayList<FileFilter> lst = new ArrayList<FileFilter>(10);

         Proprietes props = Proprietes.getProps();

         // Map files may also be opened as plain images, but saving offers only the map suffix.
         if (type==FICH_CARTE){
             lst.add(new FiltreKartoFile(Lang.getMsg("Cartes calibrées"),props.getPropertie(Proprietes.PR_SUFFIXCARTO)));
             if (lectureSeule){
                 lst.add(new FiltreKartoFile(Lang.getMsg("Images"), Timage.getLstFormatImageRead()));
             }
         } else if (type==FICH_STYLE){
             lst.add(new FiltreKartoFile(Lang.getMsg("Fichier Style"),new String[] {props.getPropertie(Proprietes.PR_SUFFIXSTYLEGLOBAL), props.getPropertie(Proprietes.PR_SUFFIXSTYLE)}));

         } else if (type==FICH_CALQUE){

             // The prepared list is replaced by the one built for layers.
             lst =  LstObjCalque.getFiltresFichier(lectureSeule);
         } else if (type==FICH_IMG){
             if (lectureSeule) {
                 lst.add(new FiltreKartoFile(Lang.getMsg("Images"), Timage.getLstFormatImageRead()));
             }
             else {
                 lst.add(new FiltreKartoFile(Lang.getMsg("Images"), Timage.getLstFormatImageWrite()));
             }
         } else if (type == FICH_TXT){
             String suffix ="TXT";
             lst.add(new FiltreKartoFile(Lang.getMsg("Fichiers textes"),suffix));
         }
         else if (type ==  FICH_DOSSIER){
             // aucun filtre pour les dossiers
         }
         else if (type ==  FICH_IMG_PLAN){
             // liste des filtres image calque non calibré
             lst.add(CalquePlan.getFiltresFichierNonCalibre());
         }
         else if (type ==  FICH_PARAM){
             // filtre des fichiers de paramètres
             lst.add(new FiltreKartoFile(Lang.getMsg("Paramètres Karto"),Proprietes.SUFFIX_FICH));
         }
         else if (type ==  FICH_ANNEXE){
             lst.add(FenAnnexe1.getFiltresFichier());
         }
         else if (type==FICH_QGIS){
             lst.add(ExpTopoSHP.getFiltresFichier());
         }
         else {
             // An unknown type gets an empty list, so the dialog shows only its default filter.
             mLog.trace(Log.WARNING,"setListSpecial",Lang.getMsg("Type de fichier non géré dans la recherche : type")+'='+type);
         }
         return lst;

     }


     private static String getDossierDefaut(int type){
         // The last folder used is the default and stays so for types without their own property
         // (text, plan image, parameters, QGIS). Those types reach the debug trace below, logged
         // with a stack trace.
         String dossier = Proprietes.getProps().getPropertie(Proprietes.PR_DERNIERDOSSIER); // cas par défaut : dernier dossier utilisé

         Proprietes props=Proprietes.getProps();

         if (type==FICH_CARTE){
             dossier = props.getPropertie(Proprietes.PR_DIRCARTE);
         } else if (type==FICH_STYLE){
             dossier = props.getPropertie(Proprietes.PR_DIRSTYLE);
         } else if (type==FICH_CALQUE){
             dossier = props.getPropertie(Proprietes.PR_DIRCALQUE);
         } else if (type==FICH_IMG){
             dossier = props.getPropertie(Proprietes.PR_DIRIMAGE);
         }
         else if (type ==  FICH_ANNEXE){
             dossier = props.getPropertie(Proprietes.PR_DIRANNEX);
         }
         else if (type ==  FICH_DOSSIER){
             dossier = Proprietes.getProps().getPropertie(Proprietes.PR_DERNIERDOSSIER);
         }
         else {
            mLog.trace(Log.DEBUG,new Exception("trace"),"getDossierDefaut","WARNING le type de dossier : "+type+" est non géré dans la fonction");
         }


         // A missing property falls back to the current folder. A folder that is not accessible is
         // still returned; it is only logged.
         if (dossier==null){
             mLog.trace(Log.ERROR,"getDossierDefaut",Lang.getMsg("Parametre manquant dans le fichier properties pour le type de dossier")+": "+ type);
             dossier=".";
         }
         if (!isDirOK(dossier)){
             mLog.trace(Log.WARNING,"getDossierDefaut",Lang.getMsg("Le dossier retourné est innaccessible")+": "+dossier);
         }
         mLog.trace(Log.DEBUG,"getDossierDefaut","Dossier par défaut pour type="+type+" est : "+dossier);
         return dossier;
     }


     /** pose une question oui non à l'utilisateur , l'utilisateur répondant par OK impli true, sinon false
      * le message peut contenir des retours chariot le long de la chaine du message
      *
      * @param message à afficher
      * @param typeMsg utiliser une des valeurs parmi : ERROR_MSG , WARN_MSG , INFO_MSG, OUI_NON_MSG
      * @return vrai si l'utilisateur a dit OUI
      */
     public static boolean poseQuestion(int typeMsg, String titre, String message){
         // With no graphical mode there is nobody to answer, so the question is logged and taken
         // as accepted, letting batch processing go on.
         if (! Proprietes.getProps().isModeGraph()){
             Tools.afficheLogPopup(typeMsg, titre, new String[]{message});
             return true; // pas de réponse donc on autorise, le but est surtout ici de ne pas provoquer d'erreur
         }


         Toolkit.getDefaultToolkit().beep();
         int result=JOptionPane.showConfirmDialog(null,message, titre,typeMsg);
         if(result == JOptionPane.OK_OPTION || result == JOptionPane.YES_OPTION){
             return true; // boutons OK ou yes pressé
         }
         return false;
     }

    /** affiche une fenetre information avec le message fourni
     *
     * @param typeMsg utiliser une des valeurs parmi : ERROR_MSG , WARN_MSG , INFO_MSG
     * @param message à afficher
     */
     public static void afficheInformationMessage(int typeMsg,String message){
         // WARN_MSG keeps "Attention !!", ERROR_MSG gets "Erreur !!", and any other value gets
         // "Information".
         String titre = "Attention !!";  // cas de WARN_MSG
         if (typeMsg==ERROR_MSG){
             titre = "Erreur !!";
         }
         else if (typeMsg!=WARN_MSG){
             titre = "Information";
         }
         if (! Proprietes.getProps().isModeGraph()){
             Tools.afficheLogPopup(typeMsg, titre, new String[]{message});
             return;
         }

         Toolkit.getDefaultToolkit().beep();
        // The Proprietes mode was checked just above. This second flag sends messages to the log
        // at a level matching typeMsg when batch mode was requested on the command line.
        if (m_isGraphMode){
            try {
                JOptionPane.showMessageDialog(null,message, titre,typeMsg);
            }
            catch (Exception e) { // plante en environnement sans graphique
                 // erreur rencontrée, il faut la trace, mais de petite taille pour normalement ne pas être appelé
                mLog.trace(Log.ERROR,e,"afficheInformationMessage",formatChaineParam(Lang.getMsg("ERREUR lors de l'affichage du message %% titre:%% type:%%"),new Object[]{message,titre,typeMsg}));
            }
        }
        else {
            int status = Log.INFO;
            if (typeMsg == WARN_MSG){
                status = Log.WARNING;
            }
            else if (typeMsg == ERROR_MSG){
                status = Log.ERROR;
            }
            mLog.trace(status,"afficheInformationMessage",message);
        }
     }


    /** affiche une fenetre information avec les messages fournis
     *
     * @param typeMsg utiliser une des valeurs parmi : ERROR_MSG , WARN_MSG , INFO_MSG
     * @param titre titre de la fenetre
     * @param msg messages à afficher
     */
     public static void afficheInformationMessage(int typeMsg,String titre,String[] msg){
         // Only the Proprietes mode is consulted here. Each message is followed by a blank line in
         // the dialog text.
         if (! Proprietes.getProps().isModeGraph()){
             Tools.afficheLogPopup(typeMsg, titre, msg);
             return;
         }

         Toolkit.getDefaultToolkit().beep();
         String message="";
         for (int i=0;i<msg.length;i++){
             message = message + msg[i] + "\n\n";
         }
         JOptionPane.showMessageDialog(null,message, titre,typeMsg);
     }


    /**
     * Affiche les messages passé en parmètres en les envoyant sur le canal de log
     * @param typeMsg type de message : ERROR,WARN ou INFO
     * @param titre titre initial indiquant le contexte
     * @param msg messages
     */
    private static void afficheLogPopup(int typeMsg, String titre, String[] msg){
        // OUI_NON_MSG and any other value not WARN_MSG or ERROR_MSG are logged at INFO. The title
        // is logged first, then one line per message.
        int level = Log.INFO;
        if (typeMsg == WARN_MSG){
            level = Log.WARNING;
        }
        else if (typeMsg == ERROR_MSG){
            level = Log.ERROR;
        }
        mLog.trace(level,"afficheLogPopup","Message Popup de titre : "+titre);
        for (int i=0;i<msg.length;i++){
            mLog.trace(level,"afficheLogPopup","message : "+msg[i]);
        }
    }


    /**
     * mode de dessin batch = non graphique
     * appelé lors de l'activation du mode batch via les params de la commande
     * le mode graph sera sinon celui par défaut (true)
     */
    public static void setBatchMode(){
        // m_isGraphMode is private and only this method changes it, so batch mode cannot be
        // switched back during a run.
        m_isGraphMode= false;
    }

    public static boolean isGraphMode(){
        mLog.trace(Log.DEBUG,"isGraphMode","Mode graphique = "+m_isGraphMode);
        return m_isGraphMode;
    }


    /**
     * copie du fichier source au fichier copie
     * @param source : chemin complet du fichier source
     * @param copie : chemin complet du fichier cible
     * @return vrai si la copie a réussi, faux sinon
     */
    public static boolean recopieFichier(String source, String copie){
        Path monFichier = Paths.get(source);
        Path monFichierCopie = Paths.get(copie) ;

        mLog.trace(Log.DEBUG,"exportImageSrc","Enregistrement du fichier sous "+copie);

        // on n'écrase que si le fichier existe, sinon on copie les attributs
        Path resultat;

        try {
            StandardCopyOption attrib = StandardCopyOption.COPY_ATTRIBUTES;
            // Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException on an
            // existing target, so the option depends on this check. Attributes are copied only for
            // a new target. Any IOException gives false.
            if (new File(copie).exists()){
                attrib = StandardCopyOption.REPLACE_EXISTING;
            }

            resultat = Files.copy(monFichier,monFichierCopie,attrib);
            if (resultat != null){
                return true;
            }
            mLog.trace(Log.ERROR,"exportImageSrc",Lang.getMsg("Erreur dans l'export du fichier")+' '+copie);
        } catch (IOException e) {
            mLog.trace(Log.ERROR,e,"exportImageSrc",Lang.getMsg("Erreur dans l'export du fichier")+' '+copie);
        }
        return false;
    }


    /**
     * temporise le programme en attendant le nombre de millisecondes données en paramètres
     * @param delai tempo en millisecondes
     */
    public static void sleep(int delai){
    	try {
			// An interrupt ends the wait early and is only logged; the caller cannot tell a full
			// delay from a shortened one.
			Thread.sleep(delai);
		} catch (InterruptedException e) {
			mLog.trace(Log.DEBUG,"sleep","Délai de "+delai+" ms interrompu");
		}
    }

    /**
     * Test du module
     *
     * @return vrai si tous les tests sont OK
     */
    public static boolean test() {
        String result;
        boolean status=ToolsNumeric.test();

        // Set before the formatChaineParam checks and never reset, so later calls in the same run
        // stay silent about a missing "%%".
        m_isTest = true; // on active la traçabilité du mode test de façon à ne pas afficher le message de mauvaise structure pour le test de formatage des paramètres de la chaine
        result = getNomFichierSeul("toto/titi/tata/fichier.txt");
        if ( ! result.equals("fichier.txt")) {
            mLog.trace(Log.ERROR,"test()","Mauvais retour pour nomDuFichier : attendu \"fichier.txt\" obtenu : \""+result+'"');
            status=false;
        }

        result = getNomDuDossier("toto/titi/tata/fichier.txt");
        if ( ! result.equals("toto/titi/tata/")) {
            mLog.trace(Log.ERROR,"test()","Mauvais retour pour nomDuDossier : attendu \"toto/titi/tata/\" obtenu : \""+result+'"');
            status=false;
        }

        result = removeQuote("\"toto\"");
        if (! result.equals("toto")) {
            mLog.trace(Log.ERROR,"test()","Mauvais retour pour removeQuote : attendu \"toto\" obtenu : \""+result+'"');
            status=false;
        }
        result = removeQuote("titi");
        if ( ! result.equals("titi")) {
            mLog.trace(Log.ERROR,"test()","Mauvais retour pour removeQuote : attendu \"titi\" obtenu : \""+result+'"');
            status=false;
        }
        result = addPrefixNom("fpt","tata/fichier.txt");
        if ( ! result.equals("tata/fptfichier.txt")) {
            mLog.trace(Log.ERROR,"test()","Mauvais retour pour addPrefixNom : attendu \"tata/fptfichier.txt\" obtenu : \""+result+'"');
            status=false;
        }
        result = addPrefixNom("fpt","fichier2.txt");
        if ( ! result.equals("fptfichier2.txt")) {
            mLog.trace(Log.ERROR,"test()","Mauvais retour pour addPrefixNom : attendu \"fptfichier.txt\" obtenu : \""+result+'"');
            status=false;
        }

        if ( isFileExiste("toto/titi/tutu")){
            mLog.trace(Log.ERROR,"test()","Mauvais retour pour fileExiste (toto/titi/tutu)");
            status=false;
        }

        // These checks need test/karto.ini and help/about/about.html under the working directory.
        // The expected strings use '/' as separator.
        if ( ! isFileExiste("test/karto.ini")){
            mLog.trace(Log.ERROR,"test()","fichier test/karto.ini non trouvé");
            status=false;
        }


        // test tronc3Decim

        Double[] val = {1.0,5.0,5.259872318540,1595287.22,7998.0001,132.1,123.12,123.123,564.4567};
        String[] res = {"1.000","5.000", "5.259","1595287.220","7998.000","132.100","123.120","123.123","564.456"};
        String res2;

        for (int i = 0; i<val.length;i++){
            res2 = ToolsNumeric.tronc3Decim(val[i]);
            if (! res[i].equals(res2)){
                mLog.trace(Log.ERROR,"test()","Tronc à 3 décimal de "+val[i]+" attendu "+res[i]+" obtenu "+res2);
                status=false;
            }
        }

        // test: getNomFichierRelatif
        result = getNomFichierRelatif("test/karto.ini","test/pinee.tab");
        if ( ! result.equals("karto.ini")) {
            mLog.trace(Log.ERROR,"test()","Simplification de chemin, attendu \"karto.ini\" obtenu : \""+result+'"');
            status=false;
        }

        // test: getNomFichierRelatif
        result = getNomFichierRelatif("test/karto.ini","test");
        if ( ! result.equals("karto.ini")) {
            mLog.trace(Log.ERROR,"test()","Simplification2 de chemin, attendu \"karto.ini\" obtenu : \""+result+'"');
            status=false;
        }

        // test: getNomFichierRelatif
        result = getNomFichierRelatif("test/result/export/export.jpg","test/karto.ini");
        if ( ! result.equals("result/export/export.jpg")) {
            mLog.trace(Log.ERROR,"test()","Simplification de chemin, attendu \"result/export/export.jpg\" obtenu : \""+result+'"');
            status=false;
        }
        // test: getNomFichierRelatif
        result = getNomFichierRelatif("test/result/export/export.jpg","test/result/export/fptpinee.tab");
        if ( ! result.equals("export.jpg")) {
            mLog.trace(Log.ERROR,"test()","Simplification de chemin, attendu \"export.jpg\" obtenu : \""+result+'"');
            status=false;
        }
        // test: getNomFichierRelatif
        result = getNomFichierRelatif("test/karto.ini","test/result/export/export.jpg");
        if ( ! result.equals("../../karto.ini")) {
            mLog.trace(Log.ERROR,"test()","Simplification de chemin, attendu \"../../karto.ini\" obtenu : \""+result+'"');
            status=false;
        }
        // test: getNomFichierRelatif
        result = getNomFichierRelatif("test/todo/todo_liste.txt","test/result/export/export.jpg");
        if ( ! result.equals("../../todo/todo_liste.txt")) {
            mLog.trace(Log.ERROR,"test()","Simplification de chemin, attendu \"../../todo/todo_liste.txt\" obtenu : \""+result+'"');
            status=false;
        }
        // test: getNomFichierRelatif
        result = getNomFichierRelatif("test/result/export/export.jpg","test/todo/todo_liste.txt");
        if ( ! result.equals("../result/export/export.jpg")) {
            mLog.trace(Log.ERROR,"test()","Simplification de chemin, attendu \"../result/export/export.jpg\" obtenu : \""+result+'"');
            status=false;
        }
        // test: getNomFichierRelatif
        result = getNomFichierRelatif("test/result/export/export.jpg","test/todo");
        if ( ! result.equals("../result/export/export.jpg")) {
            mLog.trace(Log.ERROR,"test()","Simplification de chemin, attendu \"../result/export/export.jpg\" obtenu : \""+result+'"');
            status=false;
        }

        // test: getNomFichierRelatif
        result = getNomFichierRelatif("test/karto.ini","test/result/export/");
        if ( ! result.equals("../../karto.ini")) {
            mLog.trace(Log.ERROR,"test()","Simplification de chemin, attendu \"../../karto.ini\" obtenu : \""+result+'"');
            status=false;
        }

        result = alligneTxt("abc",5);
        if ( ! result.equals("abc  ")) {
            mLog.trace(Log.ERROR,"test()","allignement de texte, attendu \"abc  \" obtenu : \""+result+'"');
            status=false;
        }
        result = alligneTxt("abcdefghijk",5);
        if ( ! result.equals("abcde")) {
            mLog.trace(Log.ERROR,"test()","allignement de texte, attendu \"abcde\" obtenu : \""+result+'"');
            status=false;
        }
        result = alligneTxt("abcde",5);
        if ( ! result.equals("abcde")) {
            mLog.trace(Log.ERROR,"test()","allignement de texte, attendu \"abcde\" obtenu : \""+result+'"');
            status=false;
        }

        result = calculLibFichierAffiche("/home/user1/git_karto/Karto/test/result/export/MarguaTout.cto");
        if (! result.equals("/home/.../result/export/MarguaTout.cto")) {
            mLog.trace(Log.ERROR,"test()","calcul de libellé erronné : attendu \"/home/.../result/export/MarguaTout.cto\" obtenu : \""+result+'"');
            status=false;
        }

        result = calculLibFichierAffiche("/home/user1/git_karto/MarguaTout.cto");
        if (! result.equals("/home/user1/git_karto/MarguaTout.cto")) {
            mLog.trace(Log.ERROR,"test()","calcul de libellé erronné : attendu \"/home/user1/git_karto/MarguaTout.cto\" obtenu : \""+result+'"');
            status=false;
        }
        result = calculLibFichierAffiche("c:/home/user1/git_karto/MarguaTout.cto");
        if (! result.equals("c:/home/user1/git_karto/MarguaTout.cto")) {
            mLog.trace(Log.ERROR,"test()","calcul de libellé erronné : attendu \"c:/home/user1/git_karto/MarguaTout.cto\" obtenu : \""+result+'"');
            status=false;
        }

        result = calculLibFichierAffiche("c:/home/user1/git_karto/Karto/test/result/MarguaTout.cto");
        if (! result.equals("c:/.../Karto/test/result/MarguaTout.cto")) {
            mLog.trace(Log.ERROR,"test()","calcul de libellé erronné : attendu \"c:/.../Karto/test/result/MarguaTout.cto\" obtenu : \""+result+'"');
            status=false;
        }

        result = printDoubleDecimal(3.14159265358959,3);
        if (!result.equals("3.141")) {
            mLog.trace(Log.ERROR,"test()","calcul tronque double attendu \"3.141\" obtenu : \""+result+'"');
            status=false;
        }
        result = printDoubleDecimal(3.14159265358959,8);
        if (!result.equals("3.14159265")) {
            mLog.trace(Log.ERROR,"test()","calcul tronque double attendu \"3.14159265\" obtenu : \""+result+'"');
            status=false;
        }
        result = printDoubleDecimal(3.14159265358959,8);
        if (!result.equals("3.14159265")) {
            mLog.trace(Log.ERROR,"test()","calcul tronque double attendu \"3.14159265\" obtenu : \""+result+'"');
            status=false;
        }

        result = printDoubleDecimal(3.1,3);
        if (!result.equals("3.1")) {
            mLog.trace(Log.ERROR,"test()","calcul tronque double attendu \"3.1\" obtenu : \""+result+'"');
            status=false;
        }

        result = printDoubleDecimal(3.14,2);
        if (!result.equals("3.14")) {
            mLog.trace(Log.ERROR,"test()","calcul tronque double attendu \"3.14\" obtenu : \""+result+'"');
            status=false;
        }

        if (! isFileExiste(convertPathStd("help/about/about.html"))){
            mLog.trace(Log.ERROR,"test()","fichier introuvable pour help/about/about.html. Pb de convertion de chemin ? result="+convertPathStd("help/about/about.html"));
            status=false;
        }
        if (! isFileExiste(convertPathStd("help\\about\\about.html"))){
            mLog.trace(Log.ERROR,"test()","fichier introuvable pour help/about/about.html. Pb de convertion de chemin ? result="+convertPathStd("help/about/about.html"));
            status=false;
        }

        String src="test %% V1=%%";
        String resForm = formatChaineParam(src,new Object[]{"a","b"});
        if (! resForm.equals("test a V1=b")) {
            mLog.trace(Log.ERROR,"test()","mauvais formatage de la chaine  \""+src+"\" obtenu : \""+resForm+"\" attendu \"test a V1=b\"");
            status=false;
        }
        if (! m_isTest) {
            mLog.trace(Log.ERROR,"test()","Variable m_isTest = "+m_isTest);
        }

        src="test %% V1=%%";
        resForm = formatChaineParam(src,new Object[]{"a","b","c","d"});
        if (! resForm.equals("test a V1=b param(2)=c param(3)=d")) {
            mLog.trace(Log.ERROR,"test()","mauvais formatage de la chaine  \""+src+"\" obtenu : \""+resForm+"\" attendu \"test a V1=b param(2)=c param(3)=d\"");
            status=false;
        }

        src="test %% V1=%%";
        resForm = formatChaineParam(src,new Object[]{"a"});
        if (! resForm.equals("test a V1=%%")) {
            mLog.trace(Log.ERROR,"test()","mauvais formatage de la chaine  \""+src+"\" obtenu : \""+resForm+"\" attendu \"test a V1=%%");
            status=false;
        }

        if (status){
            mLog.trace(Log.INFO,"test()","Test du module Tools OK");
        }
        else {
            mLog.trace(Log.ERROR,"test()","Test du module Tools En erreur");
        }

        return status;
    }

}
