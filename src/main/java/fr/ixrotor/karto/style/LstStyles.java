package fr.ixrotor.karto.style;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Gestion de la liste des styles spécifiques.
 * <p>
 * Cette classe se charge :
 * <br> - de la lecture/&eacute;criture des styles de sp&eacute;cification de la classe Style 
 * <br> - permettre de tester l'existence d'un style
 *  
 */
public class LstStyles {

   private static Log mLog = new  Log("LstStyles");
   
   protected String m_nomFich=null; // nom du fichier
   protected boolean m_isModified = false;
   /** clef du hashtable est le nom du style.
    * Il ne doit pas y avoir 2 styles avec le même nom
    */
   protected Hashtable<String,Style> m_lstStyles = new Hashtable<String,Style>(100);
   
   
   
   
   
   /**
    * Constructeur. Le constructeur ne fait rien d'autre que d'initialiser les 
    * membres de la classe.
    * 
    */
   public LstStyles() {
      
   }
   
   
   
   /**
    * Renvoie une indication sur ce qu'est cet objet
    */
   @Override
   public String toString() {
      return Tools.formatChaineParam(
            Lang.getMsg("Styles de points du fichier %% (%% \u00e9l\u00e9ments)"),
            new Object[] {m_nomFich, Integer.valueOf(m_lstStyles.size())});
   }
   
   
   protected void put(String key,Style value) {
      m_lstStyles.put(key, value);
   }
   
   protected Style get(String key) {
      return (Style) m_lstStyles.get(key);
   }
   
   
   /**
    * Retourne le style demandé, sinon crée
    * un nouveau style par défaut avec le nom demandé.
    */
   public Style getStyle(String name) {
      // A null name selects the default style, because the Hashtable cannot look up null.
      if(name==null) name=Style.getDefaultStyleName();
      Style st=get(name);
      if(st==null) {
        mLog.trace(Log.WARNING,"getStyle",
              Lang.getMsg("Le style %% est introuvable. Utilisation du style par d\u00e9faut"),
                  new Object[] {name});
        st=(Style)get(Style.getDefaultStyleName());
        if(st==null) {
          // si le style par défaut n'est pas là, 
          // il faut le recréer
          st=Style.getDefaultStyle(this);
          put(Style.getDefaultStyleName(),st);
        }
        mLog.trace(Log.WARNING,"getStyle",
                  Lang.getMsg("Cr\u00e9ation du style %% avec des valeurs par d\u00e9faut"),
                      new Object[] {name});
        // The unknown name is mapped to the default style instance itself, not to a copy. Later
        // lookups of that name return it without a warning, and changing it changes the default
        // style too.
        put(name,st);
      }
      return st;
   }
   
   public Style getStylePere(String pere) {
      return getStyle(pere);
   }
   
   
   public Style getStyleElementaire(String nomStyle) {
      return getStyle(nomStyle);
   }
   
   /**
    * Recherche si un style existe, si tel est le cas, le retourne.
    * 
    * @param code code du style recherché 
    * @return le style correspondant au nom demandé s'il existe, <code>null</code> sinon
    */
   public Style getStyleExiste(String code) {
      // A null code makes Hashtable throw a NullPointerException.
      return (Style) m_lstStyles.get(code);
   }
   
   
   /**
    * Recherche un style dans la liste à partir de son nom.
    * @param name le nom du style recherché
    * @return le style trouvé, <code>null</code> si non trouvé.
    */
   protected Style chercheStyle(String name) {
      Style st=get(name);
      return st;
   }
   
   
   /**
    * Recherche si un nom de style existe. Le traitement de la recherche est le 
    * même que celui utilisé pour la méthode <code>chercheStyle</code>
    * @param name le nom du style recherché
    * @return <code>true</code> si le nom de style existe, <code>false</code> sinon.
    */
   protected boolean isStyleExist(String name) {
      if(chercheStyle(name)!=null)return true;
      return false;
   }
   
   /**
    * Test si ce cas a été modifié depuis sa dernière mise à jour.
    * @return <code>true</code> si ce cas a été modifié depuis sa dernière mise à jour
    * <code>false</code> sinon
    */
   public boolean isModified() {
      mLog.trace(Log.DEBUG,"isModified","styles modifi\u00e9="+m_isModified);
      // The list's own flag covers added or removed entries. Each style's flag covers edits within
      // the style.
      if(m_isModified)return m_isModified;
      Enumeration<String> lst_st = m_lstStyles.keys();
      while(lst_st.hasMoreElements()) {
        String cle=lst_st.nextElement();
        if(get(cle).isModified()) {
           mLog.trace(Log.DEBUG,"isModified","un cas de styles est modifi\u00e9="+cle);
           return true;
        }
      }
      return false;
   }
   
   /**
    * Lecture des styles d'affichage de points depuis un fichier. Plusieurs formats de fichiers 
    * sont acceptés :
    * <p>
    * Format 1 :<p>
    * - la première ligne n'est pas <code>#STYLEPT</code> : si elle ressemble à <code>[NOM_DU_STYLE]</code>,
    * elle est lue comme un élément de style<p>
    * Format 2 : <p>
    * - Les lignes commencant par <code>#</code> sont ignorées<br>
    * - la ligne précédant un style doit être <code>[NOM_DU_STYLE]</code><br>
    * - les caractéristiques de ce style suivent cette ligne et sont lues par la classe Style<br>
    * 
    * @param nomFich : le nom du fichier décrivant les styles de points, éventuellement
    * sous la forme <code>#STYLEPTS=fichier</code>
    * @param dossierRacine : utilisé pour savoir si le nomFich est composé avec le nom du dossier racine
    * @return <code>true</code> si tout s'est bien passé, <code>false</code> sinon
    */
   public boolean litObjet(String nomFich, String dossierRacine) {
      mLog.trace(Log.DEBUG,"litObjet","Nom du fichier re\u00e7u : \""+nomFich+'"');
      if(nomFich==null) {
         mLog.trace(Log.ERROR,"litObjet",
               Lang.getMsg("Param\u00e8tre de lecture de fichier re\u00e7u incorrect")
               +": "+'"'+nomFich+'"');
         return false;
      }
      String val[] ;
      // A name without '=' gets the "#STYLEPTS=" prefix, which is 10 characters. A name that
      // already holds '=' must be at least 12 characters long, so "#STYLEPTS=a" (11 characters) is
      // rejected.
      if(nomFich.indexOf('=')<0)nomFich="#STYLEPTS="+nomFich;
      else
      if(nomFich.length()<12) {
         mLog.trace(Log.ERROR,"litObjet",
               Lang.getMsg("Param\u00e8tre de lecture de fichier re\u00e7u incorrect")
               +": "+'"'+nomFich+'"');
         return false;
      }
      val = nomFich.split("=");
      mLog.trace(Log.DEBUG,"litObjet","Param\u00e8tre de lecture du fichier re\u00e7u : \""+nomFich+
            "\" nb param="+val.length+" val[0]="+val[0]);
      // A file name that itself contains '=' splits into more than two parts and is rejected here.
      if(val.length>2) {
         mLog.trace(Log.ERROR,"litObjet",
               Lang.getMsg("Param\u00e8tre de lecture de fichier re\u00e7u incorrect")
               +": "+'"'+nomFich+'"'+Lang.getMsg("attendu")+" \"#STYLEPTS=.\\stylept.fpt\"");
         return false;
      }
      if(val.length==2) {
         if(!val[0].equals("#STYLEPTS")) {
            mLog.trace(Log.ERROR,"litObjet",
                  Lang.getMsg("Param\u00e8tre de lecture de fichier re\u00e7u incorrect")
                  +": "+'"'+nomFich+'"'+Lang.getMsg("attendu")+" \"#STYLEPTS=.\\stylept.fpt\"");
            return false;
         }
         nomFich=val[1];
         mLog.trace(Log.DEBUG,"litObjet","Nom du fichier re\u00e7u : \""+val[1]);
         String nom=nomFich;
         // The root folder is prepended only if the combined path exists. Otherwise the name is
         // passed on as given.
         if(dossierRacine!=null && dossierRacine.length()>0) {
             nom=dossierRacine+File.separatorChar+nomFich;
         }
         if(Tools.isFileExiste(nom)) {
            nomFich=nom;
         }
      }
      nomFich=Tools.getNomFichierExiste(nomFich,dossierRacine);
      boolean status = true;
      Style st = null; 
      Stack<String> pileParam=new Stack<String>(); 
      BufferedReader buff = null;
      try {
        mLog.trace(Log.INFO,"litObjet",Lang.getMsg("Lecture du fichier de style")
                +' '+nomFich);
        buff = 
          new  BufferedReader(new FileReader(nomFich)); 
        m_nomFich = Tools.nomLongFichier(nomFich);
        String ligne=buff.readLine();
        if(ligne==null) {
           mLog.trace(Log.ERROR,"litObjet", Lang.getMsg("Fichier de style %% vide"),
                      new Object[]{m_nomFich});
           buff.close();
           return false;
        }
        if(!ligne.equals("#STYLEPT")) {
           mLog.trace(Log.WARNING,"litObjet",
                      Lang.getMsg("La premi\u00e8re ligne attendue dans le fichier %% est %%, mais trouv\u00e9: %%"),
                      new Object[]{nomFich,"#STYLEPT",ligne});
           // In format 1 the first line is already a style header, so it starts the first style.
           // Any other first line that is not "#STYLEPT" is lost.
           if((ligne.length()>3) && (ligne.charAt(0)=='[')) {
              // Le premier caractere ressemble à un style
              // Crée un style avec le nom du style
              
              st= new Style(getNomStyle(ligne),null,this);
           }
        }
        // The list is cleared only after the file has opened and its first line was read. A
        // missing or empty file therefore leaves the previously loaded styles untouched.
        m_lstStyles.clear();
        mLog.trace(Log.DEBUG,"litObjet","Clean de la liste de styles");
        
        //force l'utilisation du style par defaut
        put(Style.getDefaultStyleName(),Style.getDefaultStyle(this));  
        while((ligne=buff.readLine())!=null) {
           // Lines of 0 to 2 characters are skipped, so a parameter line needs at least 3
           // characters to be read.
           if(ligne.length()<=2)
              continue;
           if(ligne.charAt(0)=='#') {
              // les lignes commencant par # sont ignorées
              continue;
           }
           else 
           if(ligne.charAt(0)=='[') {
              // A style is completed only when the next [NAME] line or end of file is reached. A
              // header with no parameter lines is never added, and a style that fails to parse is
              // dropped while reading goes on with status false.
              if(!pileParam.empty()) {
                 // Parameter lines found before any [NAME] header leave st null. The exception
                 // this raises is caught below, and the whole read returns false.
                 if(st.litObjet(pileParam.toArray())==false) {
                    mLog.trace(Log.WARNING,"litObjet",
                               Lang.getMsg("Mauvais format des donn\u00e9es recu dans le fichier %% pour le style %%"),
                               new Object[]{m_nomFich, st.getName()});
                    status= false;
                 }
                 else {
                    // ajout du style dans la liste de styles
                    put(st.getName(),st);
                 }
              }
              // crée un style avec le nom du style
              st= new Style(getNomStyle(ligne),null,this);
              // The stack gives its lines to Style.litObjet in file order. It must be emptied so
              // that lines do not leak into the next style.
              pileParam.removeAllElements();
              continue;
           }
           else {
              // remplissage de la pile avec les infos recus
              pileParam.push(ligne);
           }
        }
        // dernier style du fichier
        if(!pileParam.empty()) {
           if(st.litObjet(pileParam.toArray())==false) {
              mLog.trace(Log.WARNING,"litObjet",
                  Lang.getMsg("Mauvais format des donn\u00e9es recu dans le fichier %% pour le style %%"),
                  new Object[]{m_nomFich, st.getName()});
              status= false;
           }
           else {
              // ajout du style dans la liste de styles
              put(st.getName(),st);
              mLog.trace(Log.DEBUG,"litObjet","Lecture du style "+st.getName()+" avec succ\u00e8s");
           }
        }
        buff.close();
        mLog.trace(Log.DEBUG,"litObjet","Lecture de "+m_lstStyles.size()+
              " styles au total dans le fichier "+nomFich);
        // Reading resets the flag. It is set again only if a missing legacy style is added below.
        m_isModified=false;
        st=(Style) get("IMAGE");
        if(st==null) {
           mLog.trace(Log.WARNING,"litObjet",
               Lang.getMsg("Vieux fichier de style, il manque le style %%. Cr\u00e9ation d'un style par d\u00e9faut"),
               new Object[]{"IMAGE"});
           st=Style.getDefaultStyleImage(this);
           // The key is the default style's own name, while the check above uses the literal name.
           put(st.getName(),st);
           m_isModified=true;
        }
        st=(Style) get("VTOPO");
        if(st==null) {
           mLog.trace(Log.WARNING,"litObjet",
               Lang.getMsg("Vieux fichier de style, il manque le style %%. Cr\u00e9ation d'un style par d\u00e9faut"),
               new Object[]{"VTOPO"});
           st=Style.getDefaultStyleVtopo(this);
           put(st.getName(),st);
           m_isModified=true;
        }
        st=(Style) get("TRACE_GPS");
        if(st==null) {
           mLog.trace(Log.WARNING,"litObjet",
               Lang.getMsg("Vieux fichier de style, il manque le style %%. Cr\u00e9ation d'un style par d\u00e9faut"),
               new Object[]{"TRACE_GPS"});
           st=Style.getDefaultStyleGPSTrace(this);
           put(st.getName(),st);
           m_isModified=true;
        }
        st=(Style) get("TRACE_GPS_PT");
        if(st==null) {
           mLog.trace(Log.WARNING,"litObjet",
               Lang.getMsg("Vieux fichier de style, il manque le style %%. Cr\u00e9ation d'un style par d\u00e9faut"),
               new Object[]{"TRACE_GPS_PT"});
           st=Style.getDefaultStyleGPSTracePt(this);
           put(st.getName(),st);
           m_isModified=true;
        }
        // sauvegarde automatique si des styles par défaut ont été ajoutés
        if(m_isModified && status) {
           status=ecritObjet(m_nomFich,dossierRacine)!=null;
           if(status) {
              m_isModified=false;
              mLog.trace(Log.INFO,"litObjet",
                  Lang.getMsg("Sauvegarde automatique du fichier de style mis \u00e0 jour OK"));
           }
           else {
              mLog.trace(Log.WARNING,"litObjet",
                  Lang.getMsg("Echec de la sauvegarde automatique du fichier de style")
                  +' '+m_nomFich);
           }
        }
        mLog.trace(Log.DEBUG,"litObjet","Fin de la lecture du fichier de style. status ="+status);
        
      } 
      catch (Exception e) {
        if(buff!=null) {
           try { buff.close(); } catch (IOException ex) { }
        }
        mLog.trace(Log.ERROR,e,"litObjet",
              Lang.getMsg("Erreur lors de la lecture du fichier")+m_nomFich);
        status= false;
      }
      return status;
   }
   
   /**
    * The search for ']' starts at index 2, so the name has at least one character. If there is no
    * ']', substring throws and the caller's read fails.
    */
   private String getNomStyle(String ligne) {
     // enleve les crochets entourant le nom du style
     return ligne.substring(1, ligne.indexOf(']',2));
   }
   
   /**
    * Ecriture des styles dans un fichier.
    * Si aucun nom de fichier n'est donné, les styles sont
    * sauvegardés dans le fichier declaré lors de la lecture du fichier.
    * Les styles sont écrits dans l'ordre alphabétique de leur nom.
    * 
    * @param param : le nom du fichier pour la sauvegarde, <code>null</code>
    * si l'on veut utiliser le fichier lu
    * @param fichPere : le nom du fichier base pour faire le lien
    * @return le nom du fichier pour la sauvegarde si tout s'est bien passé, <code>null</code> sinon
    */
   public String ecritObjet(String param, String fichPere) {
      if((m_nomFich==null)&&(param==null)) {
         mLog.trace(Log.ERROR,"ecritObjet",
               Lang.getMsg("Aucun fichier charg\u00e9, impossible de faire une sauvegarde"));
         return null;
      }
      // m_nomFich is replaced even if the write then fails. Later saves with a null name go to
      // this file.
      if(param!=null) m_nomFich = Tools.nomLongFichier(param);
      mLog.trace(Log.DEBUG,"ecritObjet","Sauvegarde des styles "+toString()
            +" dans "+param);
      boolean status=true;
      int nb=0;
      BufferedWriter buff = null;
      try {
        buff = new BufferedWriter(
                new FileWriter(m_nomFich)); 
         // litObjet expects exactly this first line.
         buff.write("#STYLEPT\n"); // première ligne
         buff.write("#VERSION=1.0.0\n"); // version du format
        
         Enumeration<String> lst_st = m_lstStyles.keys();
         if(!lst_st.hasMoreElements()) {
            mLog.trace(Log.WARNING,"ecritObjet",
                  Lang.getMsg("Aucun style \u00e0 sauvegarder, c'est anormal !"));
         }
         //tri la liste de clé pour mettre les styles dans 
         //l'ordre alphabétique
         ArrayList<String> lst_cle = new ArrayList<String>();
         while (lst_st.hasMoreElements()) {
            lst_cle.add(lst_st.nextElement());
         }
         // This uses the natural String order, which is case-sensitive, so "Z" sorts before "a".
         lst_cle.sort(null);
         
         for(int i=0;i<lst_cle.size();i++) {
            Style st = get(lst_cle.get(i));
            if(!st.isStyleSpecifique()) {
               // The default style forced in by litObjet is written only if it was read from the
               // file, so a file that lacked it stays without it.
               if(!st.getName().equals(Style.getDefaultStyleName())||st.isReadFromFile()) {
                  String lignes = st.ecritObjet("\n");
                  // A style whose ecritObjet returns null is skipped without changing the status,
                  // and it is not counted in nb.
                  if(lignes!=null) {
                     buff.write("["+st.getName()+"]\n");
                     buff.write(lignes+"\n");
                     buff.write("\n");
                     nb++;
                  }
               }
            }
            else {
               mLog.trace(Log.WARNING,"ecritObjet",
               Lang.getMsg("Style sp\u00e9cifique rencontr\u00e9 dans la liste ! style:%% pere:%%"),
               new Object[]{st.getName(),st.getNomPere()});
            }
         }
         buff.close();
      } 
      catch (IOException e) {
        if(buff!=null) {
           try { buff.close(); } catch (IOException ex) { }
        }
        mLog.trace(Log.ERROR,e,"ecritObjet",
              Lang.getMsg("Erreur lors de la sauvegarde de la liste des styles sur") +' '+m_nomFich);
        status= false;
      }
      if(status) {
         mLog.trace(Log.DEBUG,"ecritObjet",
               "fin de sauvegarde de la liste des styles sur "+m_nomFich+" pour "+nb+" styles");
         setIsSavedOK();
         // The returned "#STYLEPTS=..." string is the form litObjet accepts back.
         return "#STYLEPTS="+Tools.getNomFichierEnreg(m_nomFich,fichPere);
      }
      else {
         mLog.trace(Log.ERROR,"ecritObjet",
             Lang.getMsg("Erreur lors de la sauvegarde de la liste des styles sur %% pour au moins un style"),
             new Object[]{m_nomFich});
         return null;
      }
   }
   
   /**
    * Lance la mémorisation du type de sauvegarde, impactant tous les styles
    * enfants.
    */
   public void setIsSavedOK() {
     m_isModified=false;
     Enumeration<String> lst_st = m_lstStyles.keys();
     // Clears the modified flag of every style, so isModified returns false until the next change.
     while(lst_st.hasMoreElements()) {
        get(lst_st.nextElement()).setIsSavedOK();
     }
    }
   
   /**
    * Lance la sauvegarde automatique des styles dans un dossier d'exportation.
    * Si aucun nom de fichier n'est donné, le nom de celui chargé est utilisé.
    * Si aucun nom n'est donné et qu'aucun fichier n'a eté chargé, 
    * il est impossible de faire la sauvegarde.
    * @param dossierExport : le nom du dossier pour la sauvegarde 
    * @param fichier le nom du fichier de sauvegarde (sans information de 
    * dossier). S'il est <code>null</code>, le nom de fichier est composé avec
    * le nom du fichier pre-lu :<code>dossierExport+File.separatorChar+nomFichier</code><br>
    * sinon :<code>dossierExport+File.separatorChar+fichier</code>
    * @return le nom du fichier pour la sauvegarde si tout s'est bien passé, <code>null</code> sinon
    */
   public String exportObjet(String dossierExport, String fichier) {
      String nom=dossierExport+File.separatorChar+fichier;
      if((m_nomFich==null)&&(fichier==null)) {
         mLog.trace(Log.ERROR,"ecritObjet",
               Lang.getMsg("Aucun fichier charg\u00e9, impossible de faire une sauvegarde"));
         return null;
      }
      if(fichier==null) {
         nom=dossierExport+File.separatorChar+
               Tools.getNomFichierSeul(m_nomFich);
      }
      // m_nomFich is set from the export path here, so later saves go to the exported file.
      if(ecritObjet(nom, fichier)==null) return null; 
      // The link is relative to the export folder, for example "#STYLEPTS=./name.fpt" on a system
      // using '/'.
      return "#STYLEPTS=."+File.separatorChar+Tools.getNomFichierSeul(nom);
   }
   
   
   /**
    * Ecriture des styles dans un fichier.
    * Si les styles n'ont pas été modifiés depuis la dernière sauvegarde,
    *  ils ne sont pas sauvegardés
    * 
    * @param nomFich : le nom du fichier pour la sauvegarde, <code>null</code>
    * si l'on veut utiliser le fichier lu
    * @param nomCarte : le nom du fichier base pour faire le lien
    * @return le nom du fichier pour la sauvegarde si tout s'est bien passé, <code>null</code> sinon
    */
   public String sauveSiNouveau(String nomFich, String nomCarte) {
     if(isModified()) {
        return ecritObjet(nomFich,nomCarte);
     }
     // Nothing is written when unchanged, but the same link string is returned as after a save.
     return "#STYLEPTS="+Tools.getNomFichierEnreg(m_nomFich,nomCarte);
   }
   
    
   
   /**
    * Renvoie toutes les clefs correspondant aux styles
    * 
    * @return les clefs correspondant aux noms des styles
    */
   public Enumeration<String> getListStyleGenerique() {
      // This includes alias keys added by getStyle for unknown names.
      return m_lstStyles.keys();
   }
   
   
   /**
    * Clone (méthode d'Object) de la classe. Utilise la méthode copyTo.
    * @return une copie de la liste de styles.
    */
   @Override
   public LstStyles clone() {
      LstStyles lst = new LstStyles();
      copyTo(lst);
      return lst;
   }
   
   /**
    * Recopie la liste de styles courante dans la liste passée en paramètre
    * @param dest la liste destination dans laquelle sont copiées les données de la liste courante
    */
   public void copyTo(LstStyles dest) {
      // Style instances are shared, not copied, so a change to a style shows in both lists.
      // Entries already in dest are kept.
      dest.m_isModified=m_isModified;
      dest.m_nomFich=m_nomFich;
      Enumeration<String> cles=m_lstStyles.keys();
      while(cles.hasMoreElements()) {
        String cle=cles.nextElement();
        dest.put(cle,get(cle));
      }
   }
   
   /**
    * Ajoute un style dans la liste sous le code donné.
    * 
    * @param code le code du style
    * @param value le style à ajouter
    */
   public void ajouteStyle(String code, Style value) {
      put(code,value);
   }
   
   /**
    * Supprime un style depuis l'étiquette
    * pour les styles d'un fichier, 
    * 
    * @param code l'étiquette du style à supprimer
    */
   public void supprimeStyle(String code) {
      m_lstStyles.remove(code);
   }
   
   public static boolean test() {
      LstStyles test = new LstStyles();
      boolean status = true;
      // Both accepted forms of the parameter are read. The data comes from test/stylept.fpt.
      status =  test.litObjet("test/stylept.fpt", null);
      status =  test.litObjet("#STYLEPTS=test/stylept.fpt", null)&&status;
      
      // FILS2 inherits from FILS1, which inherits from PTTOPO. This chain is used to check that a
      // property is inherited and that an override does not reach the parent.
      test.put("FILS1", new Style("FILS1","PTTOPO",test));
      test.put("FILS2", new Style("FILS2","FILS1",test));
      Style st0=test.getStyle("PTTOPO");
      int t0=st0.getPropertieInt("TAILLE_TXT");
      mLog.trace(Log.DEBUG,"test()","Taille texte pere ="+t0);
      Style st1=test.getStyle("FILS1");
      int t1=st1.getPropertieInt("TAILLE_TXT");
      if(t1!=t0) {
         mLog.trace(Log.ERROR,"test()",
               "Erreur h\u00e9ritage de propri\u00e9t\u00e9 entre le fils et le p\u00e8re1 : taille p\u00e8re="+t0+" taille fils="+t1);
         status=false;
      }
      st1.setPropertie("TAILLE_TXT", Integer.valueOf(t0+5));
      t1=st1.getPropertieInt("TAILLE_TXT");
      if(t1!=t0+5) {
         mLog.trace(Log.ERROR,"test()",
               "Erreur h\u00e9ritage de propri\u00e9t\u00e9 entre le fils et le p\u00e8re2 : taille p\u00e8re="+t0+" taille fils="+t1+
               " Attendu="+(t0+5));
         status=false;
      }
      Style st2=test.getStyle("FILS2");
      int t2=st2.getPropertieInt("TAILLE_TXT");
      if(t2!=t1) {
         mLog.trace(Log.ERROR,"test()",
               "Erreur h\u00e9ritage de propri\u00e9t\u00e9 entre le fils et le p\u00e8re3 : taille fils="+t1+" taille petit-fils="+t2);
         status=false;
      }
      st2.setPropertie("TAILLE_TXT", Integer.valueOf(t1+5));
      t2=st2.getPropertieInt("TAILLE_TXT");
      if(t2!=t1+5) {
         mLog.trace(Log.ERROR,"test()",
               "Erreur h\u00e9ritage de propri\u00e9t\u00e9 entre le fils et le p\u00e8re4 : taille fils="+t1+" taille petit-fils="+t2+
               " Attendu="+(t1+5));
         status=false;
      }
      t0=st0.getPropertieInt("TXT_X");
      t2=st2.getPropertieInt("TXT_X");
      if(t2!=t0) {
         mLog.trace(Log.ERROR,"test()",
               "Erreur h\u00e9ritage de propri\u00e9t\u00e9 entre le fils et le p\u00e8re5 : taille p\u00e8re="+t0+" taille petit-fils="+t2);
         status=false;
      }
      st2.setPropertie("TXT_X", Integer.valueOf(t0+5));
      t2=st2.getPropertieInt("TXT_X");
      t1=st1.getPropertieInt("TXT_X");
      // Overriding TXT_X on the grandchild must leave the child on the grandparent's value.
      if((t1!=t0)||(t2!=t0+5)) {
         mLog.trace(Log.ERROR,"test()",
               "Erreur h\u00e9ritage de propri\u00e9t\u00e9 entre le fils et le p\u00e8re6 : taille p\u00e8re="+t0+" taille fils="+t1+" taille petit-fils="+t2+
               " Attendu="+(t0+5));
         status=false;
      }
      status =  (test.ecritObjet("test/result/stylept.fpt", null)!=null)&&status;
      if(status)mLog.trace(Log.INFO,"test()","Test du module LstStyles OK");
      else mLog.trace(Log.ERROR,"test()","Test du module LstStyles En erreur");
      return status;
   }

}
