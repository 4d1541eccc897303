package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.tools.FiltreKartoFile;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * Cet objet fabrique les objets CalquePlan approprié en fonction de leur suffixes<br>
 * Les suffixes sont enregistré dans un fichier, il suffit donc de rajouter une classe
 * avec les bons suffixes en implémentant obj_calque pour l'ajouter
 * 
 */
public class LstObjCalque {
  /** logger de la classe */
  private static Log                                 mLog        = new Log("LstObjCalque");
  /** liste des différents formats de classe (clé = type de fichier) que nous avons dans notre bibliothèque*/
  private static Hashtable<String, Class<Obj_Calque>> m_lstClasse = new Hashtable<String, Class<Obj_Calque>>(20);

  /**
   * retourne la structure Calque associé au fichier
   * @param fichier nom du fichier à lire
   * @return un objet calque approprié (null si allocation impossible)
   */
  public static Obj_Calque getObjet(String fichier) {
    // Five characters is the shortest name with a one-letter base, a dot and a three-letter
    // suffix, for example "a.tab".
    if ((fichier == null) || (fichier.length() < 5)) {
      mLog.trace(Log.ERROR, "getObjet", Lang.getMsg("Erreur sur le nom du fichier") + ": " + '"' + fichier + "\" " + Lang.getMsg("nom trop court"));
      return null;
    }
    String typeFich = Tools.getSuffixDuFichier(fichier);
    if (typeFich == null) {
      mLog.trace(Log.ERROR, "getObjet", Lang.getMsg("Erreur sur le nom du fichier") + ": " + '"' + fichier + "\" " + Lang.getMsg("pas de suffix"));
      return null;
    }
    // The suffix is upper-cased before lookup, so a class is found only if its getTypesFichier
    // returned the suffix in upper case.
    typeFich = typeFich.toUpperCase();
    mLog.trace(Log.DEBUG, "getObjet", "type de fichier =" + typeFich);
    Obj_Calque val = null;
    try {
      if (m_lstClasse.get(typeFich) == null) {
        mLog.trace(Log.ERROR, "getObjet", Lang.getMsg("Classe inconnue pour le calque de type") + ' ' + typeFich);
        return null;
      }
      // Every call creates a new instance. The registered class needs an accessible no-argument
      // constructor.
      val = m_lstClasse.get(typeFich).newInstance();
      mLog.trace(Log.DEBUG, "getObjet()", "La classe " + val.getClass().getName() + " instanciée avec succès");
    }

    catch (InstantiationException e1) {
      mLog.trace(Log.ERROR, e1, "getObjet()", Lang.getMsg("La classe") + ' ' + typeFich + ' ' + Lang.getMsg("n'est pas instanciable"));
    }
    catch (IllegalAccessException e2) {
      mLog.trace(Log.ERROR, e2, "getObjet()", Lang.getMsg("La classe") + ' ' + typeFich + ' ' + Lang.getMsg("n'est pas accessible"));
    }
    catch (NullPointerException e3) {
      mLog.trace(Log.ERROR, e3, "getObjet()", Lang.getMsg("La classe") + ' ' + typeFich + ' ' + Lang.getMsg("n'est pas trouvée dans la liste des classes connues"));
    }
    catch (OutOfMemoryError em) {
      mLog.trace(Log.ERROR, em, "getObjet()", Lang.getMsg("Manque de mémoire pour ouvrir le calque"));
    }
    // Every caught exception leaves val null, so all failure paths end here and return null.
    if (val != null) {
      mLog.trace(Log.DEBUG, "getObjet", "pour le type de fichier =" + typeFich + " classe = " + val.getClass().getName());
      return val;
    }
    mLog.trace(Log.ERROR, "getObjet", Lang.getMsg("Erreur non gérée pour le calque de type") + ' ' + typeFich);
    return null;
  }

  /**
   * initialise la structure de fichier à l'aide de la liste des paramètres
   * @param laClasse nom de la classe
   * @param param liste de paramètres
   * @return true si allocation de la classe OK
   */
  private boolean initObjetCalque(String laClasse, String[] param) {
    try {
      mLog.trace(Log.DEBUG, "initObjetCalque()", "Test chargement de la classe " + laClasse);
      Class<Obj_Calque> classe = (Class<Obj_Calque>) Class.forName(laClasse);
      // A throwaway instance is created only to ask which suffixes the class handles.
      Obj_Calque instance = classe.newInstance();
      String[] lst = instance.getTypesFichier();
      for (int i = 0; i < lst.length; i++) {
        // The map is static and shared by all LstObjCalque instances. A suffix declared again by a
        // later class replaces the earlier one.
        m_lstClasse.put(lst[i], classe);
        mLog.trace(Log.DEBUG, "initObjetCalque()", "Ajout de la classe " + classe.getName() + " pour les fichier " + lst[i]);
      }
      mLog.trace(Log.DEBUG, "initObjetCalque()", "Ajout de la classe " + classe.getName() + " OK canonical=" + classe.getCanonicalName());
      return true;
    }
    catch (java.lang.ClassNotFoundException ce) {
      mLog.trace(Log.ERROR, ce, "initObjetCalque()", Lang.getMsg("La classe") + ' ' + laClasse + ' ' + Lang.getMsg("n'existe pas"));
    }
    catch (InstantiationException ie) {
      mLog.trace(Log.ERROR, ie, "initObjetCalque()", Lang.getMsg("La classe") + ' ' + laClasse + ' ' + Lang.getMsg("n'est pas instanciable"));
    }
    catch (IllegalAccessException iae) {
      mLog.trace(Log.ERROR, iae, "initObjetCalque()", Lang.getMsg("La classe") + ' ' + laClasse + ' ' + Lang.getMsg("n'est pas accessible"));
    }
    catch (Exception e) {
      mLog.trace(Log.ERROR, e, "initObjetCalque()", Lang.getMsg("La classe") + ' ' + laClasse + ' ' + Lang.getMsg("est en erreur"));
    }
    return false;
  }

  /**
   * initialise la structure à partir d'une fichier de config
   * format d'une ligne : nom de la classe;suffix1;suffix2;
   * @param nomFich nom du fichier
   * @return vrai si fichier bien lu
   */
  public boolean litConfig(String nomFich) {
    if ((nomFich == null) || (nomFich.length() == 0)) {
      mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Nom du fichier incorrect") + ": " + '"' + nomFich + '"');
      return false;
    }
    boolean status = true;
    int i = 1; // compte le nombre de lignes utiles dans le fichier (peut être utilisé pour afficher d'éventuel message d'erreur)
    try {
      mLog.trace(Log.INFO, "litConfig", Lang.getMsg("Lecture du fichier") + ' ' + nomFich);
      BufferedReader buff = null;
      try {
        // The file is tried on the file system first, then as a classpath resource. If neither
        // exists, the resource lookup gives no URL and the error reaches the outer catch, so the
        // method returns false.
        buff = new BufferedReader(new FileReader(nomFich)); // fonctionne lors des tests et dans le cas d'un nom de fichier absolu
        // ou relatif à l'exécutable
      }
      catch (Exception e) {
        mLog.trace(Log.DEBUG, "litConfig", "Mauvais format de donnée recu dans le fichier " + nomFich + " pour la ligne " + i + ": " + nomFich);
        URL url = ClassLoader.getSystemResource(nomFich);
        buff = new BufferedReader(new InputStreamReader(url.openStream())); // lecture comme ressource du classpath
      }
      if (buff == null) {
        mLog.trace(Log.ERROR, "litConfig", Lang.getMsg("Lecture du fichier") + ' ' + nomFich + ' ' + Lang.getMsg("impossible. Fichier inaccessible"));
        return false;
      }
      String ligne;
      while ((ligne = buff.readLine()) != null) {
        // Comment lines and lines of two characters or fewer are skipped and not counted in i.
        if (ligne.length() > 2 && ligne.charAt(0) != '#') { // on ignore les coms
          // String.split drops trailing empty strings, so "a.B;CLQ;" gives the class name and one
          // suffix.
          String val[] = ligne.split(";"); // on découpe la ligne en nom de classe et paramètres
          if (val.length > 1){
            // il y a des paramètres
            String st[] = new String[val.length-1];
            for(int j=1;j<val.length;j++)
              st[j-1] = val[j];
            if (!initObjetCalque(val[0], st)) {
              // A bad line marks the whole read as failed, but the remaining lines are still
              // loaded.
              status = false;
              mLog.trace(Log.WARNING, "litConfig", Lang.getMsg("Mauvais format de donnée recu dans le fichier") + ' ' + nomFich + ' ' + Lang.getMsg("à la ligne") + ' ' + i + ": "
                + ligne);
          }
          }
          else {
            // ligne sans paramètres
            if (!initObjetCalque(ligne, null)) {
              status = false;
              mLog.trace(Log.WARNING, "litConfig", Lang.getMsg("Mauvais format de donnée recu dans le fichier") + ' ' + nomFich + ' ' + Lang.getMsg("à la ligne") + ' ' + i + ": "
                + ligne);
            }
          }
          // i counts only useful lines, so the number shown in messages can differ from the
          // physical line number.
          i++;
        }
      }
      buff.close();
    }
    catch (Exception e) {
      mLog.trace(Log.ERROR, e, "litConfig", Lang.getMsg("Erreur lors de la lecture du fichier") + ' ' + nomFich);
      status = false;
    }
    return status;
  }

  /**
   * @return la liste des suffixes des fichiers qui peuvent être ouverts
   */
  public static Enumeration<String> getListFormats() {
    // Empty until litConfig has registered at least one class. Enumeration order is not specified.
    return m_lstClasse.keys();
  }

  /**
   * retourne tous les filtres possible pour ouvrir les fichiers
   * @param lectureSeule vrai si on on ne veut les filtres en lecture ou en écriture (non utilisé)
   * @return liste de filtre
   */
  public static ArrayList<FileFilter> getFiltresFichier(boolean lectureSeule) {
    Proprietes props = Proprietes.getProps();
    ArrayList<FileFilter> liste = new ArrayList<FileFilter>(10);
    // on ajoute les filtres suivant la classe CalquePlan puis des autres fichiers connus
    liste.add(new FiltreKartoFile(Lang.getMsg("Calques calibrés"), props.getPropertie(Proprietes.PR_SUFFIXCALQUE)));
    Enumeration<String> lst = getListFormats();
    while (lst.hasMoreElements()) {
      try {
        // The lookup is done per suffix, so a class registered under several suffixes adds its
        // filters once for each of them.
        ArrayList<FileFilter> lstObj = m_lstClasse.get(lst.nextElement()).newInstance().getFiltresFichier();
        for (int i = 0; i < lstObj.size(); i++)
          liste.add(lstObj.get(i));
      }
      catch (InstantiationException ie) {
        mLog.trace(Log.ERROR, ie, "getFiltresFichier", ie.getMessage());
      }
      catch (IllegalAccessException iae) {
        mLog.trace(Log.ERROR, iae, "getFiltresFichier", iae.getMessage());
      }
    }
    return liste;
  }

  /**
   * test du module
   * @return status du test
   */
  public static boolean test() {
    LstObjCalque test = new LstObjCalque();
    // The two lookups below succeed only if the config registers TAB and CLQ.
    boolean status = test.litConfig("ressources/configCalque.txt");
    if (getObjet("toto.tab") == null) {
      mLog.trace(Log.ERROR, "test", Lang.getMsg("Classe lisant les fichiers .tab introuvable"));
      status = false;
    }
    if (getObjet("tutu/titi/toto.clq") == null) {
      mLog.trace(Log.ERROR, "test", Lang.getMsg("Classe lisant les fichiers .clq introuvable"));
      status = false;
    }
    if (status)
      mLog.trace(Log.INFO, "test()", "Test du module LstObjCalquet OK");
    else
      mLog.trace(Log.ERROR, "test()", "Test du module LstObjCalquet En erreur");
    return status;
  }
}
