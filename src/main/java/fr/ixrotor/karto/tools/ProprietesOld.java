/*
 * Reads a configuration file written with the older key names into the inherited property list.
 * Each old key is renamed to its current name through two parallel arrays, and settings the old
 * format lacks get fixed values. readPropertieFile drives the whole path: it passes every loaded
 * pair to ajoutProp, then calls ajoutNouvellesProps, then converts the inch coefficient, so the
 * defaults and the conversion run after the file's values are stored. The inherited m_list is the
 * shared state: ajoutProp fills it, and ajoutNouvellesProps copies one intermediate key and
 * deletes the other leftovers. test() runs this path on a sample file and checks three converted
 * values.
 */
package fr.ixrotor.karto.tools;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

/** Lecture d'un fichier properties a l'ancien format
 *  et conversion des anciennes clefs vers les nouvelles */
public class ProprietesOld  extends Proprietes
{
    /** journal de l'application */
    private Log mLog;

    /** Liste des anciennes clefs des preferences */
    private String[] lstOldParam = {
        "STYLEPTS", "SUFFIXCARTO", "SUFFIXCALQUE", "SUFFIXPTS", "SUFFIXSTYLE",
        "SUFFIXSTYLEGLOBAL", "PREFIXSTYLE", "DIRIMAGE", "DIRCARTE", "DIRSTYLE",
        "OUVERTAUTO", "CHEMINRELATIF", "ENREGAUTO", "NBLAST",
        "LAST1", "LAST2", "LAST3", "LAST4", "LAST5", "TAILLEFEN",
        "TAILLEFENANNEX1", "TAILLEFENANNEX2", "ZOOMFEN", "SIZE_X", "SIZE_Y",
        "SECONDSIZE_X", "SECONDSIZE_Y", "COEFFPOUCE", "DPIECRAN",
        "ECHELLEECRAN0", "ECHELLEECRAN1", "ECHELLEECRAN2",
        "ECHELLEECRAN3", "ECHELLEECRAN4", "ECHELLEECRAN5", "Log.Level",
        "DIRIMGANNEX", "DIRURLANNEX", "NBECHELLEECRAN", "POSITLIBAUTO",
        "FENPOINTAGE", "ZOOMRAPIDE", "NBECHELLEECRAN",
        "TAILLEPIXELDEFAUT", "TAILLEPIXELDEFAUT", "DIRPTSTOPO" };

    /** Liste des nouvelles clefs des preferences */
    private String[] lstNewParam = {
        ProprietesOld.PR_STYLEPTS, ProprietesOld.PR_SUFFIXCARTO,
        Proprietes.PR_SUFFIXCALQUE, ProprietesOld.PR_SUFFIXPTS,
        ProprietesOld.PR_SUFFIXSTYLE, ProprietesOld.PR_SUFFIXSTYLEGLOBAL,
        ProprietesOld.PR_PREFIXSTYLE, ProprietesOld.PR_DIRIMAGE,
        ProprietesOld.PR_DIRCARTE, ProprietesOld.PR_DIRSTYLE,
        ProprietesOld.PR_OUVERTAUTO, ProprietesOld.PR_CHEMINRELATIF,
        ProprietesOld.PR_ENREGAUTO, ProprietesOld.PR_NBLAST,
        ProprietesOld.PR_LASTFILE+"1", ProprietesOld.PR_LASTFILE+"2",
        ProprietesOld.PR_LASTFILE+"3", ProprietesOld.PR_LASTFILE+"4",
        ProprietesOld.PR_LASTFILE+"5", ProprietesOld.PR_TAILLEFEN,
        ProprietesOld.PR_TAILLEFENANNEX1, ProprietesOld.PR_TAILLEFENANNEX2,
        ProprietesOld.PR_ZOOMFEN, ProprietesOld.PR_SIZE_X,
        ProprietesOld.PR_SIZE_Y, Proprietes.PR_SECONDSIZE_X,
        Proprietes.PR_SECONDSIZE_Y, ProprietesOld.PR_COEFFPOUCE,
        ProprietesOld.PR_DPIECRAN,
        ProprietesOld.PR_ECHELLEECRAN + "0", ProprietesOld.PR_ECHELLEECRAN+"1",
        ProprietesOld.PR_ECHELLEECRAN+"2", ProprietesOld.PR_ECHELLEECRAN+"3",
        ProprietesOld.PR_ECHELLEECRAN+"4", ProprietesOld.PR_ECHELLEECRAN+"5",
        ProprietesOld.PR_LOGLEVEL, "DEFAULT.DIRIMGANNEX", "DEFAULT.DIRURLANNEX",
        "ECHELLE.NBECHELLEECRAN", "OPTION.POSITLIBAUTO", "POINTAGE.FENPOINTAGE", 
        "POINTAGE.ZOOMRAPIDE", "ECHELLE.NBECHELLEECRAN", "ECHELLE.TAILLEPIXELDEFAUT", 
        "ECHELLE.TAILLEPIXELDEFAUT", "DEFAULT.DIRPTSTOPO" };

    /** Creation de la classe liste de propriétés, constructeur par défaut */
    public ProprietesOld()
    {
        // The logger is created here because every other method, including ajoutProp during
        // loading, writes to it, and test() reaches it through the instance.
        mLog = new Log("ProprietesOld");
        mLog.trace(Log.DEBUG, "Proprietes()", "Création de la classe Propriété, constructeur par défaut");
    }

    /** Lecture d'un fichier properties */
    @Override
    public boolean readPropertieFile(String nomFich)
    {
        mLog.trace(Log.DEBUG, "readPropertieFile", "Lecture du fichier de configuration "+nomFich);
        System.out.println("Lecture du fichier de config "+nomFich+" (en compatibilité)");
        // A plain Properties object parses the file first, so keys come back in no set order and
        // only then pass one by one through the renaming in ajoutProp.
        Properties props = new Properties();
        try {
            FileInputStream input = new FileInputStream(nomFich);
            try {
                props.load(input);
            }
            finally {
                // Closing in finally releases the file even when load fails; the exception still
                // reaches the catch below, which logs it and returns false.
                input.close();
            }
            Enumeration<Object> lstKey = props.keys();
            while(lstKey.hasMoreElements())
            {
                String cle = (String)lstKey.nextElement();
                // Each raw pair is renamed or kept under its own name by ajoutProp, which skips
                // null keys or values.
                ajoutProp(cle,props.getProperty(cle));
            }
            // Runs after all file values are stored, so the fixed values it sets replace any read
            // from the file under the same keys, including the screen scales 0 to 5.
            ajoutNouvellesProps();
            // A coefficient under 0.1 is taken as the old unit: for 0.0254 the calibration becomes
            // 2.54 / 0.0254 = 100 and the coefficient is reset to 2.54.
            if (getPropertieDouble(PR_COEFFPOUCE).doubleValue()<0.1)
            {
                // This overwrites the 100000 calibration that ajoutNouvellesProps has just set.
                setPropertie(PR_COEFFCMCALIB,2.54/getPropertieDouble(PR_COEFFPOUCE).doubleValue());
                setPropertie(PR_COEFFPOUCE,2.54);
            }
            // The list is flagged as modified since keys were renamed and values added, and the
            // source file name is recorded in the inherited field.
            is_modified=true;
            m_fichProps=nomFich;
        }
        catch(Exception ex)
        {
            // Any exception, from opening, parsing or converting, is logged with its stack and
            // reported as false; values already added stay in the list.
            mLog.trace(Log.ERROR, ex, "readPropertieFile", "Erreur de lecture du fichier properties "+nomFich);
            return false;
        }
        return true;
    }

    /** Ajoute les nouvelles proprietes dans la liste */
    private void ajoutNouvellesProps()
    {
        // Unconditional defaults for keys that the old format does not have.
        setPropertie(PR_LOGFILE, "./log/karto.log"); // Nom du fichier de trace des operations
        setPropertie(PR_TAILLEFENPLAN, "600");
        setPropertie(PR_TAILLEFENCARTE1, "500");
        setPropertie(PR_OPTIMPOSITLIB,"N");
        setPropertie(PR_CALQUESINVERSE,false);
        // Twelve screen scales, indices 0 to 11, are written here, replacing the six values
        // renamed from ECHELLEECRAN0 to ECHELLEECRAN5.
        setPropertie(PR_ECHELLEECRAN+"0", "25");
        setPropertie(PR_ECHELLEECRAN+"1", "50");
        setPropertie(PR_ECHELLEECRAN+"2", "75");
        setPropertie(PR_ECHELLEECRAN+"3", "100");
        setPropertie(PR_ECHELLEECRAN+"4", "125");
        setPropertie(PR_ECHELLEECRAN+"5", "150");
        setPropertie(PR_ECHELLEECRAN+"6", "200");
        setPropertie(PR_ECHELLEECRAN+"7", "250");
        setPropertie(PR_ECHELLEECRAN+"8", "300");
        setPropertie(PR_ECHELLEECRAN+"9", "400");
        setPropertie(PR_ECHELLEECRAN+"10", "600");
        setPropertie(PR_ECHELLEECRAN+"11", "1000");
        // This value survives only when the inch coefficient read from the file is 0.1 or more;
        // otherwise readPropertieFile replaces it.
        setPropertie(PR_COEFFCMCALIB,100000);
        // The old annex image directory, stored by ajoutProp under DEFAULT.DIRIMGANNEX, is copied
        // to the new directory key before that intermediate key is removed below.
        setPropertie(PR_DIRANNEX,getPropertie("DEFAULT.DIRIMGANNEX"));         // Change le nom du repertoire des documents annexes
        // Suppression des anciennes clefs
        m_list.remove("DEFAULT.DIRIMGANNEX");
        // These keys were stored by ajoutProp under their intermediate names from lstNewParam and
        // are dropped from the inherited list; a second remove of the same key finds nothing and
        // changes nothing.
        m_list.remove("DEFAULT.DIRURLANNEX");
        m_list.remove("ECHELLE.NBECHELLEECRAN");
        m_list.remove("OPTION.POSITLIBAUTO");
        m_list.remove("POINTAGE.FENPOINTAGE");
        m_list.remove("POINTAGE.ZOOMRAPIDE");
        m_list.remove("ECHELLE.NBECHELLEECRAN");
        m_list.remove("ECHELLE.TAILLEPIXELDEFAUT");
        m_list.remove("ECHELLE.TAILLEPIXELDEFAUT");
        m_list.remove("DEFAULT.DIRPTSTOPO");
        
        // Valeur par défaut des propriétés supplémentaires 
        setPropertie(PR_NBMAXCARROYAGE1, "50");         // Nombre de carroyage par défaut sur une laigeur
        setPropertie(PR_NBMAXCARROYAGE2, "100");        // Nombre maxi de carroyage sur une largeur par le forcage
      
        setPropertie(PR_TAILLEIMAGETTEX, 400);          // Nombre maxi de pixels en X de la miniature
        setPropertie(PR_TAILLEIMAGETTEY, 300);          // Nombre maxi de pixels en Y de la miniature
        setPropertie(PR_TRACEINTERSEMENT, true);        // Default => on affiche tous les tracés
        setPropertie(PR_REGLEAFFICH, true);
        setPropertie(PR_REGLECOLOR, "GRAY");
        setPropertie(PR_OPTIMISAFFICHAGE, false);       // Optimisation de l'affichage
        setPropertie(PR_MULTITHREAD, false);            // Optimisation de l'affichage perf sur plusieurs thread

        // Multi-thread
        setPropertie(PR_NBTHREAD, 4);                   // Nombre de threads pour les traitements longs
    }

    /** Ajout une propriete 
     *  Check si la valeur est valide en tenant compte des anciennes et nouvelles clefs du fichier properties */
    private void ajoutProp(String cle, String val)
    {
        // A null key or value is logged and ignored rather than stored.
        if (cle==null)
        {
            mLog.trace(Log.ERROR, "ajoutProp","Annomalie : cle="+cle);
            return;
        }
        if (val==null)
        {
            mLog.trace(Log.ERROR, "ajoutProp","Annomalie : val="+val);
            return;
        }
        // Surrounding double quotes are stripped only when the value has more than two characters,
        // each end on its own: a quoted abc becomes abc, abc with only an opening quote also
        // becomes abc, while a value made of just two quotes is kept as is.
        if (val.length()>2)
        {
            if (val.charAt(0)=='"')
                val = val.substring(1);
            if (val.charAt(val.length()-1)=='"')
                val = val.substring(0,val.length()-1);
        }
        // lstOldParam and lstNewParam are parallel: the old key at index i is stored under the new
        // key at the same index, so both arrays must keep the same length and order, which test()
        // checks. The first match wins, and the duplicated old names map to the same new key
        // anyway.
        for(int i=0;i<lstOldParam.length;i++)
        {
            if (lstOldParam[i].equals(cle))
            {
                setPropertie(lstNewParam[i],val);
                return;
            }
        }

        // An unknown key is kept under its own name with a warning and stack trace, unless it is
        // enclosed in square brackets like an ini section header, in which case it is dropped
        // without a message.
        if ((cle.charAt(0)!='[') || (cle.charAt(cle.length()-1)!=']'))
        {
            mLog.trace(Log.WARNING, new Exception("trace"), "ajoutProp","Annomalie : cle=\""+cle+"\" non trouvée");
            setPropertie(cle,val);
        }
    }

    /** Permet de vérifier la conformité des principales variable de la classe Proprietes */
    public static boolean test()
    {
        // Self-check on the sample file test/karto.ini; returns true only if every check below
        // passes.
        ProprietesOld test = new ProprietesOld();
        boolean status=true;
        try {
            // readPropertieFile catches its own exceptions and returns false, so a failed read
            // shows up through the value checks below rather than in this catch.
            test.readPropertieFile("test/karto.ini");
        }
        catch(Exception ex)
        {
            status=false;
            test.mLog.trace(Log.ERROR, "test()", "Exception dans le module ProprietesOld lors des tests unitaires");
            test.mLog.trace(Log.ERROR, ex, "test()",null);
        }

        // Equal lengths keep the index pairing used by ajoutProp aligned; the value checks run
        // only if no exception occurred and the lengths match.
        if (test.lstOldParam.length != test.lstNewParam.length)
        {
            status = false;
            test.mLog.trace(Log.ERROR, "test()", "Nombre de valeur différent entre lstOldParam et lstNewParam");
        }

        if (status)
        {
            // The old STYLEPTS entry must come back under its new key with the value stylept.fpt.
            String val = test.getPropertie(PR_STYLEPTS);
            if (val==null)
            {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "Paramètre DEFAULT.STYLEPTS non trouvé après le read de la table");
            }
            else if (!val.equals("stylept.fpt"))
            {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "Paramètre DEFAULT.STYLEPTS a la mauvaise valeur : \""+val+" au lieu de \"stylept.fpt\"");
            }
            else
                test.mLog.trace(Log.INFO, "test()", "Paramètre DEFAULT.STYLEPTS avec la bonne valeur : \""+val+"\"");

            
            // The window size read under its old name must equal 200 once unboxed.
            Integer vali = test.getPropertieInt(PR_TAILLEFEN);
            if (vali==null)
            {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "Paramètre POINTAGE.TAILLEFEN non trouvé après le read de la table");
            }
            else if (vali!=200)
            {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "Paramètre POINTAGE.TAILLEFEN a la mauvaise valeur : \""+vali.toString()+" au lieu de 200");
            }
            else
                test.mLog.trace(Log.INFO, "test()", "Paramètre POINTAGE.TAILLEFEN avec la bonne valeur : \""+vali.toString()+"\"");

            // The coefficient must read exactly 2.54, either as written in the file or after
            // conversion from a value under 0.1; the comparison unboxes to double and tests exact
            // equality.
            Double vald = test.getPropertieDouble(PR_COEFFPOUCE);
            if (vald==null)
            {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "Paramètre ECHELLE.COEFFPOUCE non trouvé après le read de la table");
            }
            else if (vald!=2.54)
            {
                status = false;
                test.mLog.trace(Log.ERROR, "test()", "Paramètre ECHELLE.COEFFPOUCE a la mauvaise valeur : \""+vald.toString()+" au lieu de 2.54");
            }
            else
                test.mLog.trace(Log.INFO, "test()", "Paramètre ECHELLE.COEFFPOUCE avec la bonne valeur : \""+vald.toString()+"\"");
        }
        
        // The outcome is logged at INFO level either way; only the returned boolean tells success
        // from failure.
        if (status)
            test.mLog.trace(Log.INFO, "test()", "Test du module ProprietesOld OK");
        else
            test.mLog.trace(Log.INFO, "test()", "Test du module ProprietesOld En erreur");
        return(status);
    }
}
