package fr.ixrotor.karto.ihm.annexe;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/** classe permettant de créer des fenêtres de visualisation pour fichier divers
 */
public class LstObjAnnexe {
	/**
	 * Keyed by file type. getObjet upper-cases suffixes, so only types registered in upper case
	 * are found.
	 */
	private static Log mLog = new Log("LstObjAnnexe"); //$NON-NLS-1$
	/** Contient la liste des classes associées aux types de fichiers
	 */
	private static Hashtable<String,Class<Obj_FenAnnexe>> m_lstClasse = new Hashtable<String,Class<Obj_FenAnnexe>>(20);

	/**
	 * Retourne un objet fenetre d'annexe associé au nom du fichier
	 * @param fichier Nom du fichier à charger
	 * @return l'objet adapté
	 * @return Obj_FenAnnexe
	 */
	public static Obj_FenAnnexe getObjet(String fichier) {
		// Names under 5 characters are rejected. For example, "a.txt" (5) passes and "b.gz" (4)
		// does not.
		if (fichier == null || fichier.length() < 5) {
			mLog.trace(Log.ERROR, "getObjet", //$NON-NLS-1$
					Lang.getMsg("Erreur sur le nom du fichier") + ": " //$NON-NLS-1$ //$NON-NLS-2$
							+ '"' + fichier + '"' + ' '
							+ Lang.getMsg("nom trop court")); //$NON-NLS-1$
			return null;
		}
		String typeFich = Tools.getSuffixDuFichier(fichier);
		if (typeFich == null) {
			mLog.trace(Log.ERROR, "getObjet", //$NON-NLS-1$
					Lang.getMsg("Erreur sur le nom du fichier") + ": " //$NON-NLS-1$ //$NON-NLS-2$
							+ '"' + fichier + '"' + ' '
							+ Lang.getMsg("pas de suffix")); //$NON-NLS-1$
			return null;
		}
		typeFich = typeFich.toUpperCase();
		mLog.trace(Log.DEBUG, "getObjet", //$NON-NLS-1$
				"type de fichier =" + typeFich); //$NON-NLS-1$
		Obj_FenAnnexe val = null;
		try {
			// A new window object is created on every call. An unknown type makes get return null,
			// and the resulting NullPointerException is logged; null is returned.
			val = (Obj_FenAnnexe) m_lstClasse.get(typeFich).newInstance();
			mLog.trace(Log.DEBUG, "getObjet()", //$NON-NLS-1$ 
					"La classe " + val.getClass().getName() //$NON-NLS-1$ 
							+ " instanciée avec succès");//$NON-NLS-1$
			mLog.trace(Log.DEBUG, "getObjet", //$NON-NLS-1$
					"pour le type de fichier =" + typeFich + " classe = " //$NON-NLS-1$ //$NON-NLS-2$
							+ val.getClass().getName());
		} catch (InstantiationException e1) {
			mLog.trace(Log.ERROR, e1, "getObjet()", //$NON-NLS-1$
					Lang.getMsg("La classe") + ' ' + typeFich + ' ' //$NON-NLS-1$
							+ Lang.getMsg("n'est pas instanciable")); //$NON-NLS-1$
		} catch (IllegalAccessException e2) {
			mLog.trace(Log.ERROR, e2, "getObjet()", //$NON-NLS-1$
					Lang.getMsg("La classe") + ' ' + typeFich + ' ' //$NON-NLS-1$
							+ Lang.getMsg("n'est pas accessible")); //$NON-NLS-1$
		} catch (NullPointerException e3) {
			mLog.trace(Log.ERROR, e3, "getObjet()", //$NON-NLS-1$
					Lang.getMsg("La classe") + ' ' + typeFich + ' ' //$NON-NLS-1$
							+ Lang.getMsg("n'est pas trouvée dans la liste des classes connues")); //$NON-NLS-1$
		}
		return val;
	}
	/** Retourne un objet fenetre d'annexe associé au texte
	 * @param txt texte à afficher
	 * @return objet à afficher
	 * @return Obj_FenAnnexe
	 */
	public static Obj_FenAnnexe getFenAnnexeTxt(String txt){
		// Bypasses the type table. The text is set before showAnnexe, so showAnnexe displays it
		// instead of loading a file.
		FenAnnexe1 val=new FenAnnexe1();
		val.setText(txt);
		return val;
	}

	/**
	 * Enregistre un objet dans la liste
	 * @param laClasse Nom de la classe à charger
	 * @param param paramètres passés à la classe
	 * @return boolean 
	 * @return true si la classe a été instanciée et ses paramètres acceptés
	 */
	private boolean initObjetAnnexe(String laClasse, String[] param) {
		try {
			mLog.trace(Log.DEBUG, "initObjetAnnexe()", //$NON-NLS-1$
					"Test chargement de la classe " + laClasse); //$NON-NLS-1$
			// The class needs a public no-argument constructor for newInstance.
			Class<Obj_FenAnnexe> classe = (Class<Obj_FenAnnexe>) Class.forName(laClasse);
			// This instance is used only to read its file types; only the class is stored.
			Obj_FenAnnexe instance = (Obj_FenAnnexe) classe.newInstance();
			// détection des types de fichiers associés à la classe
			// et ajout à la liste Hashtable
			String[] lst = instance.getTypesFichier();
			for(int i=0;i<lst.length;i++){
				// A type already registered is overwritten, so the class read last for a type
				// wins.
				m_lstClasse.put(lst[i], classe);
			}
			mLog.trace(Log.DEBUG,
					"initObjetAnnexe()",  //$NON-NLS-1$
					"Ajout de la classe " + classe.getName() + " OK" //$NON-NLS-1$ //$NON-NLS-2$
							+ " canonical=" + classe.getCanonicalName()); //$NON-NLS-1$
			return true;
		} catch (ClassNotFoundException cn) {
			mLog
					.trace(Log.ERROR, cn,
							"initObjetAnnexe()", //$NON-NLS-1$
							Lang.getMsg("La classe") + ' ' + laClasse + ' ' + Lang.getMsg("n'existe pas")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InstantiationException ie) {
			mLog
					.trace(
							Log.ERROR,
							ie,
							"initObjetAnnexe()", //$NON-NLS-1$
							Lang.getMsg("La classe") + ' ' //$NON-NLS-1$
									+ laClasse + ' '
									+ Lang.getMsg("n'est pas instanciable")); //$NON-NLS-1$
		} catch (IllegalAccessException ia) {
			mLog
					.trace(
							Log.ERROR,
							ia,
							"initObjetAnnexe()", //$NON-NLS-1$
							Lang.getMsg("La classe") + ' ' + laClasse + ' ' //$NON-NLS-1$ //$NON-NLS-2$
									+ Lang.getMsg("n'est pas accessible")); //$NON-NLS-1$
		} catch (Exception e) {
			mLog
					.trace(
							Log.ERROR,
							e,
							"initObjetAnnexe()", //$NON-NLS-1$
							Lang.getMsg("La classe") + ' ' + laClasse + ' ' //$NON-NLS-1$ //$NON-NLS-2$
									+ Lang.getMsg("est en erreur")); //$NON-NLS-1$
		}
		return false;
	}

	/**Lit les parametres de configuration a partir d'un fichier de configuration
	 * @param nomFich Nom du fichier qui contient les parametres de configuration
	 * @return true si ok
	 */
	public boolean litConfig(String nomFich) {
		// A null or empty name is refused before any access.
		if (nomFich == null || nomFich.isEmpty()) {
			mLog.trace(Log.ERROR, "litObjet", //$NON-NLS-1$
					Lang.getMsg("Nom du fichier incorrect") + ": " //$NON-NLS-1$ //$NON-NLS-2$
							+ '"' + nomFich + '"');
			return false;
		}
		BufferedReader buff = null;
		String ligne;
		int i = 1;
		boolean status = true;
		try {
			mLog.trace(Log.INFO, "litConfig", //$NON-NLS-1$
					Lang.getMsg("Lecture du fichier") + ' ' + nomFich); //$NON-NLS-1$
			buff = null;
			try {
				buff = new BufferedReader(new FileReader(nomFich));
			} catch (Exception e) {
				mLog
						.trace(
								Log.DEBUG,
								"litConfig", "Fichier de ressources locales " + nomFich + " introuvable. Recherche dans le fichier jar"); //$NON-NLS-1$
				// If the file cannot be opened, the name is looked up as a class path resource. A
				// missing resource gives a null url, and the outer catch then returns false.
				URL url = ClassLoader.getSystemResource(nomFich);
				buff = new BufferedReader(new InputStreamReader(url.openStream()));
			}
			if (buff == null) {
				mLog.trace(Log.ERROR, "litConfig", //$NON-NLS-1$
						Lang.getMsg("Lecture du fichier") + ' ' + nomFich + ' ' //$NON-NLS-1$
								+ Lang.getMsg("impossible. Fichier inaccessible")); //$NON-NLS-1$
				return false;
			}
			while ((ligne = buff.readLine()) != null) {
				// Lines of 2 characters or fewer, and lines starting with '#', are skipped and not
				// counted, so i numbers only the processed lines.
				if (ligne.length() > 2 && ligne.charAt(0) != '#') {
					// Format is class;param;param... For example, "a.B;x;y" gives class "a.B" and
					// parameters {"x","y"}.
					String[] val = ligne.split(";"); //$NON-NLS-1$
					if (val.length > 1) {
						String[] st = new String[val.length - 1];
						for (int j = 1; j < val.length; j++) {
							st[j - 1] = val[j];
						}
						if (!initObjetAnnexe(val[0], st)) {
							// A failing line marks the whole read as failed, but the following
							// lines are still processed.
							status = false;
							mLog
									.trace(
											Log.WARNING,
											"litConfig", Lang.getMsg("Mauvais format de donnée recu dans le fichier") + ' ' + nomFich + ' ' + Lang.getMsg("pour la ligne") + ' ' + i + ": " + ligne); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					} else if (!initObjetAnnexe(ligne, null)) {
						status = false;
						mLog
								.trace(
										Log.WARNING,
										"litConfig", Lang.getMsg("Mauvais format de donnée recu dans le fichier") + ' ' + nomFich + ' ' + Lang.getMsg("pour la ligne") + ' ' + i + ": " + ligne); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					i++;
				}
			};
			buff.close();
		} catch (Exception e) {
			mLog.trace(Log.ERROR, e, "litConfig", //$NON-NLS-1$
					Lang.getMsg("Erreur lors de la lecture du fichier") + ' ' //$NON-NLS-1$
							+ nomFich);
			status = false;
		} finally {
			if (buff != null) {
				try {
					buff.close();
				} catch (Exception e) {
					// lecteur déjà fermé ou fermeture impossible
				}
			}
		}
		return status;
	}
	/** Retourne la liste des clés de formats de fichiers pour les annexes
	 * connus du programme
	 * @return enumeration
	 */
	public static Enumeration<String> getListFormats(){
		// Keys are listed in no set order.
		return m_lstClasse.keys();
	}

	/**
	 * Fonction destinée à tester ce module
	 * @return boolean status 
	 * @return true si ok
	 */
	public static boolean test() {
		LstObjAnnexe test = new LstObjAnnexe();
		// The checks below pass only if this file registers classes for TXT and HTML.
		boolean status = test.litConfig("ressources/configAnnexe.txt"); //$NON-NLS-1$
		// on teste si toto.txt est associé au Lecteur texte
		if (getObjet("toto.txt") == null) //$NON-NLS-1$
		{
			mLog.trace(Log.ERROR, "test", //$NON-NLS-1$
					Lang.getMsg("Classe lisant les fichiers .txt introuvable")); //$NON-NLS-1$
			status = false;
		}
		// on teste si toto.html est associé au lecteur html
		if (getObjet("tutu/titi/toto.html") == null) { //$NON-NLS-1$
			mLog.trace(Log.ERROR, "test", //$NON-NLS-1$
					Lang.getMsg("Classe lisant les fichiers .html introuvable")); //$NON-NLS-1$
			status = false;
		}
		if (status)
			mLog.trace(Log.INFO, "test()",//$NON-NLS-1$
					"Test du module LstObjAnnexe OK"); //$NON-NLS-1$
		else
			mLog.trace(Log.ERROR, "test()",//$NON-NLS-1$
					"Test du module LstObjAnnexe en erreur");
		return status;
	}
}
