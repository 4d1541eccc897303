package fr.ixrotor.karto.tools;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**	Une Classe pour filtrer des fichiers Karto à afficher dans une fenetre de sélection.
* Cette classe permet à l'utilisateur de voir uniquement les des fichiers avec
* certaines extensions.
 */
public class FiltreKartoFile extends FileFilter
{
	/**
	 * Extensions are stored upper-cased so that accept() can match them without regard to case.
	 */
	ArrayList<String> m_liste = new ArrayList<>();  ///< la liste des extensions à filtrer 
	Log mLog = new Log( "FiltreKartoFile") ;
	String m_libelle = "Fichiers Karto";            ///<  le libellé par défaut
	
	/** Construction d'un filtre à partir de la liste des extensions à retenir
	 */
	public FiltreKartoFile(String lib, String tSuffix[]) {
		m_libelle = lib;
		for ( int i = 0; i < tSuffix.length; i++) {
			// Both the array and each of its elements must be non-null, or the constructor throws.
			m_liste.add( tSuffix[i].toUpperCase()  );
		}
	}

	/** Construction d'un filtre à partir d'une seule extension
	 */
	public FiltreKartoFile(String lib, String s) { 
		m_libelle = lib;
		m_liste.add( s.toUpperCase() );
	}

	/** Renvoi vrai si le fichier doit être affiché à l'utilisateur (extension présente)
	 * <p>
	 * @param fich le fichier à tester
	 *
	 * @return true si le fichier passe le filtre (ceux uniquement avec les extensions voulues)
	 */
	@Override
	public boolean accept(File fich) {
		// On ne renvoit que les répertoires et les fichiers avec l'extension
		// spécifiée au constructeur
		if (fich.isDirectory())
			return true;
		String suffix = Tools.getSuffixDuFichier(fich.getName());
		// Directories were already accepted above so the user can still browse; a file for which
		// no suffix is returned is hidden.
		if (suffix == null ) {
			mLog.trace(Log.DEBUG, "accept", "Suffix introuvable pour le fichier \""+ fich.getAbsoluteFile().getName()+'"') ;
			return false;
		}
		// On ne tient pas compte de la casse
		suffix = suffix.toUpperCase();	
		// Linear scan. With an empty list, only directories are shown.
		for (int i = 0; i < m_liste.size(); i++) {
			if ( m_liste.get(i).equals(suffix) ) return true;
		}
		return false;
	}

	/** Renvoie le libellé utilisé comme description du filtre
	*/
	@Override
	public String getDescription() {
		// La description de ce type de fichier
		return m_libelle;
	}
}
