package fr.ixrotor.karto.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Instant;

/** Une classe de gestion des messages d'informations émis par l'applicationn.
 * Cette classe s'occupe d'envoyer les messages vers le fichier de log. Elle filtre les messages en 
 * fonction de valeurs de gravité. C'est un mécanisme analogue à celui de Log4J sachant qu'à la différence
 * de Log4J le niveau de filtrage et le fichier de log sont communs à toutes les instances.
 * Les valeurs de gravité (niveau des traces) possibles sont:
 * <ul>
 *     <li> 0 : pour les messages fatals
 *     <li> 1 : pour les messages de niveau critique
 *     <li> 2 : pour les messages d'erreurs
 *     <li> 3 : pour les messages d'avertissements
 *     <li> 4 : pour les messages d'informations
 *     <li> 5 : pour les Traces de temps d'exécution
 *     <li> 6 : pour les Traces de mise au point
 *     <li> 7 : pour les Traces de mise au point détaillées
 * </ul>
 * @startuml docfiles/Log.png
 * class Log
 * @enduml
 * Cette classe lit les propriétés dans la classe `Proprietes`
 */	
public class Log
{
	/**
	 * Each level is also the index of its label in mLibNiveau. Lower values are more severe, and a
	 * message is written only when its level is at or below mNiveau.
	 */
	public static int FATAL = 0, CRITIC = 1, ERROR = 2, WARNING = 3, INFO=4, PERF = 5, DEBUG = 6, DEBUG2 = 7;
		
	/**
	 * Once more than this many lines have been written, a level above INFO is forced down to INFO.
	 */
	private static final int NB_MAX = 20000;	 ///> Le nombre de traces max  avantde limiter le niveau de trace à INFO
	/**
	 * This level, the output stream and the counters are static, so every instance shares them.
	 */
	private static int mNiveau = Log.INFO;           //> le niveau de trace pour le filtrage
	private static PrintStream mFichLog = System.out;  //> le fichier de log
	private String mLogClass=null;                   //> Le nom de la classe associée à cette trace
	/**
	 * Labels are padded to 7 characters so the columns line up. A level outside 0..7 indexes past
	 * this array when a line is formatted.
	 */
	private String mLibNiveau[] = {"FATAL  ","CRITIC ","ERROR  ","WARNING","INFO   ","PERF   ","DEBUG  ","DEBUG2 "};
	/**
	 * The error and warning counters also count messages that were filtered out.
	 */
	private static int m_nbError = 0, m_nbWarning = 0, m_nbTrace = 0; //> le nombre de messages type erreur et témoins de fonctionnement
	
	/** Construction du log pour une classe donnée
	 * <p>
	 * @param myClass le nom de la classe à associer à toute trace
	 */
	public Log( String myClass) {
		// Pads the class name to 20 characters. Longer names are kept whole.
		mLogClass = formatSur( myClass, 20);
	}
	
	/** initialisation du mode trace/log et du niveau de filtrage à partir du fichier de propriétés
	 */
	public void initProperties() {
		
		// Le niveau doit être compris entre les valeurs de Log.FATAL et de Log.DEBUG2
		String val = null;
		Integer valI = null;
		// The file is opened before the level is read, so warnings about the level already go to
		// it.
		String nomFich = Proprietes.getProps().getPropertie( Proprietes.PR_LOGFILE);
		ouvrirFichLogs( nomFich);
		val = Proprietes.getProps().getPropertie( Proprietes.PR_LOGLEVEL);
		if ( val == null) {
			trace( Log.WARNING, "initDefaultProperties", "Le niveau de trace est vide !!!");
			mNiveau = Log.INFO;
			return;
		}
		
		// Est-ce le nom ou le numéro qui est donné ?
		val = val.trim();
		// A single character is read as a level number. Longer text must equal a trimmed label
		// exactly, with case, e.g. "DEBUG" gives 6.
		if ( val.length() != 1) {
			for ( int i = 0; i < mLibNiveau.length; i++) {
				if ( val.equals(mLibNiveau[i].trim())) {
					mNiveau = i;
					return;
				}
			}
		}
		else { try { valI = Integer.valueOf(val); } catch( NumberFormatException e) { valI = null; } }
				
		// C'est un numéro
		try {
		    // le niveau de trace est correct
		    if (( valI != null) && ((int) valI>=Log.FATAL) && ((int) valI<= Log.DEBUG2) )  mNiveau = (int) valI; 
		    else {
			// Reached with an out-of-range number, or with a name that matched no label. In both
			// cases the current level is kept.
			if (valI != null) {
			    trace(Log.ERROR,"initDefaultProperties","Le niveau de trace est incorrect :val="+(int) valI);
			}
			else trace( Log.WARNING, "initDefaultProperties", "Le niveau de trace est vide !!!");
		    }
		}
		catch( Exception ex) {
			mFichLog = System.out;
			trace( Log.ERROR, "initDefaultProperties", "impossible de créer le fichier "+ nomFich);
			trace( Log.ERROR, ex, "initDefaultProperties", null);
		}
	}
	
	/**Ouvre le fichier de logs
	 */
	private void ouvrirFichLogs( String nomFich) {
		try {
			if ( nomFich != null) {
				File fd = new File(nomFich);
				// A file that exists but cannot be written is reported and the current stream is
				// kept. A file that does not exist is created, and lines are appended.
				if( (!fd.canWrite()) && fd.exists() ) {
					trace(Log.ERROR,"initDefaultProperties","Impossible d'écrire dans "+nomFich+" canWrite="+fd.canWrite()+" existe="+fd.exists() );
				}
				else changeFichLog( new PrintStream(  new FileOutputStream( fd, true)));
			}
			else {
				trace( Log.ERROR, "initDefaultProperties", "nom du fichier de log vide !!!");				
			}
		}
		catch( Exception ex) {
			// Any failure while opening sends output back to standard output.
			mFichLog = System.out;
			trace( Log.ERROR, "initDefaultProperties", "impossible de créer le fichier "+ nomFich);
			trace( Log.ERROR, ex, "initDefaultProperties", null);
		}
	}
	
	/** Remplace le fichier de logs, l'ancien est fermé sauf s'il s'agit de la sortie standard
	 */
	private static void changeFichLog( PrintStream nouveau) {
		PrintStream old = mFichLog;
		mFichLog = nouveau;
		if ( old != System.out) old.close();
	}

	/** Purge le contenu du fichier de logs.
	 *  En fait cette fonction remplace le fichier de logs par un nouveau portant le même nom
	 */
	public void cleanTraces() {
		String nomFich = Proprietes.getProps().getPropertie( Proprietes.PR_LOGFILE);
		try {
			if ( nomFich != null) {
				File fd = new File(nomFich);
				// Same checks as ouvrirFichLogs, but without the append flag, so an existing file
				// is truncated.
				if( (!fd.canWrite())&&fd.exists() ) {
					trace(Log.ERROR,"initDefaultProperties","Impossible d'écrire dans "+nomFich+" canWrite="+fd.canWrite()+" existe="+fd.exists() );
				}
				else changeFichLog( new PrintStream(  new FileOutputStream( fd)));
			}
			else {
				trace( Log.ERROR, "initDefaultProperties", "nom du fichier de log vide !!!");				
			}
		}
		catch( Exception ex) {
			mFichLog = System.out;
			trace( Log.ERROR, "initDefaultProperties", "impossible de créer le fichier "+ nomFich);
			trace( Log.ERROR, ex, "initDefaultProperties", null);
		}
		// Written after the switch, so this is the first line of the new file when INFO is
		// enabled.
		trace(INFO, "cleanTraces", "Purge du fichier de logs "+nomFich);
	}
	
	/** Initialise les propriétés avec leurs valeurs par défaut
	 */
	public void setDefaultProperties() {
		Proprietes prop = Proprietes.getProps();
		prop.setPropertie( Proprietes.PR_LOGFILE, "./log/karto.log");
		prop.setPropertie( Proprietes.PR_LOGLEVEL, Log.INFO);
	}
	
	/**	Ligne de trace d'une information avec différents niveaux de gravité
	* <p>
	* @param niveau est une valeur allant de Log.FATAL à Log.DEBUG2 (c'est à dire 0 à 7)
	* @param fonction le nom de la méthode qui appelle cette trace
	* @param txt le texte informatif de la trace
	*/
	public void trace( int niveau, String fonction, String txt) {
		
		// The counter only grows for lines that were actually written.
		if ( niveau <= mNiveau) {
			mFichLog.println(formatLigneLog( niveau, fonction, txt));
			m_nbTrace++;
			// The level is lowered before the warning is traced. The nested call therefore fails
			// this test and cannot recurse again.
			if ( m_nbTrace > NB_MAX && mNiveau > INFO) {
				mNiveau = INFO;
				trace( Log.WARNING, "trace", "ATTENTION, trop de traces de DEBUG. Seuil max de "+NB_MAX+" dépassé");
			}
		}

		// Traçabilité des erreurs et  warnings
		if ( niveau == ERROR) m_nbError++;
		else if ( niveau == WARNING) m_nbWarning++;
	}
	
	/** Formatte une ligne de log avec l'heure courante et des colonnes alignées.
	 * Remarque: pas de fin de ligne
	 * <p>
	 * @param niveau le niveau de la trace (fatal, erreur, info, debug2 ...)
	 * @param fonction le nom de la fonction qui trace
	 * @param txt le texte de la trace
	 * @return la ligne de log formatée
	 */
	private String formatLigneLog( int niveau, String fonction, String txt) {
	    // ISO-8601 UTC text whose fraction length varies. Shorter forms are padded to 26
	    // characters; longer ones are kept whole.
	    String heure = Instant.now().toString();
	    while( heure.length() < 26) heure += ' ';
	    
	    // The class and method columns are added only above INFO, that is in PERF and debug modes.
	    if ( mNiveau > Log.INFO) return heure+' '+mLibNiveau[niveau]+' '+mLogClass+' '+nomFonction(fonction)+' '+txt;
	    else return heure+' '+mLibNiveau[niveau]+' '+txt;
	}
	
	/** Ligne de trace d'une information de débogage (différents niveaux de gravité possibles)
	 * L'idée est d'utiliser des paramètres pour éviter des StringBuffer désagréables à lire
	 * <p>
	 * @param niveau est une valeur allant de Log.FATAL à Log.DEBUG2 (c'est à dire 0 à 7)
	 * @param fonction le nom de la méthode qui appelle cette trace
	 * @param msg le texte de référence sur lequel s'applique les paramètres
	 * @param params  les paramètres à mettre dans le texte de référence (à la place des %%)
	 */
	public void trace(int niveau, String fonction, String msg, Object... params)  {
	    // Returning before formatting skips the substitution cost for filtered messages.
	    if ( niveau > mNiveau) return;
	    trace( niveau, fonction, Tools.formatChaineParam( msg, params));
	}
			
	/** ligne de trace d'une erreur avec différents niveaux de gravité
	* <p>
	* @param niveau le niveau de la trace (fatal, erreur, info, debug2 ...)
	* @param ex l'exception à tracer
	* @param fonction le nom de la méthode qui appelle cette trace
	* @param txt le texte de la trace
	*/
	public void trace( int niveau, Throwable ex, String fonction, String txt) {
		
		if ( niveau <= mNiveau) {
			// Trace le commentaire en paramètre si il existe
			if ( txt != null) {
				mFichLog.println( formatLigneLog( niveau, fonction, txt));
			}
			// Exceptions without a message are identified by their class name. The stack trace
			// goes to the same stream.
			String msg = ex.getMessage();
			if ( msg == null) {
				msg = ex.getClass().getName();				
			}
			mFichLog.println( formatLigneLog( niveau, fonction, msg));
			ex.printStackTrace( mFichLog);
		};
		
		// Traçabilité des erreurs et warning
		if ( niveau == ERROR) m_nbError++;
		else if ( niveau == WARNING) m_nbWarning++;
	}
	
	/** Formatte le nom de la fonction sur 30 caractères
	 * <p>
	 * @param fonction Le nom de la fonction a formatée
	 * @return le nom de la fonction formaté sur 30 caractères avec des ' ' en fin si besoin
	 */
	private String nomFonction( String fonction) {
		return formatSur( fonction, 30);
	}
	
	/**
	 * Applies to all instances at once. The value is not checked against FATAL..DEBUG2.
	 */
	public static void setNiveau( int niveau) { mNiveau = niveau;}
	
	/** Modifie le fichier de log
	 * <p>
	 * @param nomFich le nom absolu correct du fichier de log
	 */
	public void setTraceFile( String nomFich) {
		ouvrirFichLogs( nomFich);
	}

	/** Renvoi l'indicateur d'affichage (si le niveau de l'affichage est autorisé)
	 * <p>
	 * @param niveau le niveau de gravité à tester
	 * @return true si ce niveau de gravité est à afficher en fonction du niveau définit
	 */
	public boolean isTraceAffichable(int niveau) {
		if ( niveau <= mNiveau) return true;
		return false;
	}
	
	/** Renvoi le nombre d'erreurs rencontrées depuis le lancement de l'application
	 * <p>
	 * @return le nombre d'erreurs
	 */
	public static int getNbError() { return m_nbError;}
	
	/** Renvoi le nombre d'avertissement rencontrés depuis le lancement de l'application
	 * <p>
	 * @return le nombre d'avertissements rencontrés
	 */
	public static int getNbWarning() { return m_nbWarning;}

	/** Renvoi la liste des niveaux de traces possibles
	 * <p>
	 * @return le tableau de String avec les libellés accepté pour le paramètrage
	*/
	public String[] getListLevel() {
		String[] tab = new String[mLibNiveau.length];
		// Returns trimmed labels, the same form that initProperties accepts as a level name.
		for ( int i = 0; i < tab.length; i++) tab[i] = mLibNiveau[i].trim();
		return tab;
	}

	/** ajoute des espaces après le texte pour obtenir 'i' caractères (en longueur totale)
	 * <p>
	 * @param name chaine de  départ
	 * @param i     longueur totale à obtenir
	 * @return la chaine modifiée
	 */
	private String formatSur(String name, int i) {
		// Strings already at or over the length are returned unchanged. A null name throws.
		String val = name;
		while( val.length() < i) val += ' ';
		return val;
	}

	/** Fonction utilitaire pour tester cette classe 
	 * @return true est la classe est OK
	 */
	static public boolean test() {
		Log test = new Log( "Log");		
		try {
		    // The second call has more %% markers than parameters. At INFO these DEBUG calls
		    // return before formatting, so only an exception raised at or above DEBUG fails the
		    // test.
		    test.trace(DEBUG,"test()", "test ligne 1 %% param2 %% param3 %%", new Object[]{"OK1","OK2","OK3"} );
		    test.trace(DEBUG,"test()", "test ligne 1 %% param2 %% param3 %% %% %% ", new Object[]{"OK1","OK2","OK3"} );
		}
		catch( Exception e) {
			test.trace( Log.ERROR, e, "test()", e.getMessage());
			test.trace( Log.ERROR, "test()","Test du module Log en ERREUR");
			return false;
		}
		test.trace( Log.INFO, "test()","Test du module Log OK");
		return true;
	}
}
