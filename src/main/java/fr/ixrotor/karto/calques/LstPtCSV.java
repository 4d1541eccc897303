package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.carte.Carroyage;
import fr.ixrotor.karto.dessin.Obj_Graph;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.matrice.Mat_Proj;
import fr.ixrotor.karto.points.PT_Data;
import fr.ixrotor.karto.style.LstStyles;
import fr.ixrotor.karto.style.LstStylesSpe;
import fr.ixrotor.karto.tools.FiltreKartoFile;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Liste de points issues d'un fichier CSV.<br>
 * <b> Format du fichier : </b> <br>
 * Le champ séparateur est le point virgule ";" <br>
 * La première ligne du fichier est ignorée. <br>
 * Les lignes commençant par un charactère <b>#</b> sont ignorées. <br>
 * L'extension doit être .csv
 */
public class LstPtCSV extends LstPtTAB {

	private Log mLog = new Log("LstPtCSV");


	public LstPtCSV() {
		super();
		m_charSepar = ";";      // Le caractere separateur des champs
	}
	/**
	 * Fournit la liste des formats de la classe
	 * @return liste des formats courts des fichiers traites par la class (ex.: ["CSV"]).
	 */
	public String[] getTypesFichier() {
		String[] lstFormats = {"CSV"};
		return lstFormats;
	}
	/**
	 * Fournit la liste des filtres de la classe pour la boite de dialogue
	 * @return liste des filtres a utiliser dans la boite de dialogue permettant de filter les fichiers a importer.
	 */
	public ArrayList<FileFilter> getFiltresFichier() {
		ArrayList<FileFilter> lst = new ArrayList<FileFilter>(5);
		String modele = " CSV";
		lst.add(new FiltreKartoFile(Lang.getMsg("Fichiers") + modele, getTypesFichier()));
		return lst;
	}


	/**
	 * Lit le fichier de donnees et renseigne la liste de points (LstPts).
	 *
	 * @param param              Nom du fichier a charger (chemin complet ou chemin relatif)
	 * @param dossierRacine  Dossier racine pour charger les fichiers
	 *
	 * @return Success du chargement du fichier
	 */
	public boolean litObjet(String param, String dossierRacine) {
		boolean status = true;
		String nom = analyseParamInit(param, dossierRacine);
		if(nom ==null) return false;
		m_nomFich = nom;
		// Counts only the data lines that are processed, starting at 1, so the number logged at
		// 101 skips the header, comments and short lines and is not the physical line in the file.
		int numLigne = 1;
		BufferedReader buff = null;
		try {
			mLog.trace(Log.INFO, "litObjet",  Lang.getMsg("Lecture du fichier")+" "+m_nomFich );
			buff =  new BufferedReader (new FileReader(m_nomFich));  
			String ligne;
			// La premiere ligne est lue puis ignoree
			ligne = buff.readLine();
			// A file with no header line at all fails here, while a header-only file returns true
			// with both lists empty.
			if(ligne == null){
				mLog.trace(Log.ERROR, "litObjet", Lang.getMsg("Fichier de point %% vide"), new Object[]{m_nomFich});
				buff.close();
				return false;								
			}
			// The length test runs first, so an empty line never reaches charAt(0). A '#' after
			// leading spaces does not mark a comment.
			while( (ligne = buff.readLine()) != null) {
				// Les lignes trop courtes et les commentaires sont ignores
				if( (ligne.length() <= 2) || (ligne.charAt(0) == '#') ) continue;
				PT_Data ptData = readPoint(ligne);
				Pt_Graph pt = null;
				if(ptData != null ) pt = m_symbolesPt.getPoint(ptData);
				// A line that cannot be parsed, or gets no symbol, makes the result false but does
				// not stop the read. The points already added are kept.
				if(pt != null){
					pt.setNomCalque(m_nomFich);
					// Points flagged as bad data are kept apart in m_lstPtKO and do not change the
					// returned status.
					if(pt.isBadData()){
						m_lstPtKO.add(pt);	
					}else{
						m_lstPts.add(pt);	
					}
				}else{
					mLog.trace(Log.WARNING, "litObjet",  Lang.getMsg("Mauvais format de donnée recu dans le fichier")+" "+m_nomFich);
					mLog.trace(Log.DEBUG, "litObjet", "ligne "+numLigne+" lue : \""+ligne+"\"");
					status = false;
				}
				numLigne++;
			} // while sur les lignes du fichiers
			buff.close();
			// Reset only after a complete read. On an exception the points read so far stay in the
			// lists and the flag is left unchanged.
			m_isModified = false;
			return status;
		} catch (FileNotFoundException fe) {
			mLog.trace(Log.ERROR, "litObjet",  Lang.getMsg("Erreur lors de la lecture du fichier")+": "+Lang.getMsg("Le fichier %% est introuvable"), new Object[]{m_nomFich});
			status = false;
		} catch (Exception e) {
			mLog.trace(Log.ERROR, e, "litObjet",  Lang.getMsg("Erreur lors de la lecture du fichier")+" "+m_nomFich);
			if(buff != null) try { buff.close(); } catch (Exception ce) { }
			status = false;
		}
		return status;
	}

	/**
	 * @param mesStyles styles utilises pour le test
	 * @return vrai si le test se déroule avec succès
	 */
	public static boolean test(LstStyles mesStyles) {
		LstPtCSV test = new LstPtCSV();
		test.setStyles(new LstStylesSpe(mesStyles));
		Timage img = new Timage();
		boolean status = true;
		status = img.ouvreFichierImage("test/Refuge.jpg", "");
		Carroyage carroy = new Carroyage(test.getStyles());
		String[] lst = {
				" \t1026.0\t3221.0\t0.0\t819.0\t200.0\t \tCARROYAGE",
				" \t1026.0\t3220.0\t0.0\t820.0\t1022.0\t \tCARROYAGE",
				" \t1025.0\t3220.0\t1.0\t1.0\t1023.0\t \tCARROYAGE",
				" \t1025.0\t3221.0\t0.0\t3.0\t199.0\t \tCARROYAGE"
		};
		// The call is placed before && so it always runs, even when an earlier step has already
		// failed.
		status = carroy.litObjet(lst) && status;
		Mat_Proj matProj = new Mat_Proj();
		matProj = carroy.calculMatProj(matProj);
		if(matProj == null) {
			test.mLog.trace(Log.ERROR, "test()", Lang.getMsg("Echec de calibration de l'image"));
			return false;
		}
		test.projetePoint(matProj);
		status = test.litObjet("#PTSTOPO=test/Margua.csv", "") && status;
		test.setColor("Bleu");
		LstPtCSV test2 = new LstPtCSV();
		test2.setStyles(new LstStylesSpe(mesStyles));
		status = test2.litObjet("#PTSTOPO=test/Schistes.csv", "") && status;
		test2.setColor("Rouge");
		// Projection is run again after loading, so the points just read from the file are
		// projected too.
		test.projetePoint(matProj);
		status = test.dessineObj(null) && status;
		status = test.ajouteDessinCarte(img.getGraphics(), null) && status;
		test2.projetePoint(matProj);
		status = test2.dessineObj(null) && status;
		status = test2.ajouteDessinCarte(img.getGraphics(), null) && status;
		status = img.enregistreFichierImage("test/result/RefugeResultLstPtCsv.png") && status;
		test.setNewFileName("test/result/Margua_saved.csv");
		// A null result from ecritObjet counts as a failed write.
		status = (test.ecritObjet(null, null) != null) && status;


		// Test getLstPointSurCarte
		Obj_Graph[] res = test.getLstPointSurCarte(new Rectangle(0, 0, img.getLargeur(), img.getHauteur()));
		if(res != null) {
			test.mLog.trace(Log.DEBUG, "test()", "Il y a "+res.length+" points sur la cartes pour le fichier Margua");
			for (int i = 0; i < res.length; i++) {
				test.mLog.trace(Log.DEBUG, "test()", "Point : "+res[i]);
			}
		}else{
			test.mLog.trace(Log.ERROR, "test()", Lang.getMsg("Erreur lors de la recherche des points sur la cartes Margua"));
			status = false;
		}

		if(status) {
			test.mLog.trace(Log.INFO, "test()", "Test du module LstPtCSV OK");
		} else {
			test.mLog.trace(Log.ERROR, "test()", "Test du module LstPtCSV En erreur");
		}	
		return status;
	}
}
