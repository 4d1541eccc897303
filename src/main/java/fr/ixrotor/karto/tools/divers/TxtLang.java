package fr.ixrotor.karto.tools.divers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Opérations sur les fichiers de traduction.
 * split : découpe un fichier dont les lignes sont de la forme valeurA==valeurB
 * en deux fichiers (suffixes A.txt et B.txt), les lignes de commentaire (#) étant recopiées dans les deux.
 * fusion : opération inverse, produit un fichier (suffixe C.txt) réunissant les deux fichiers ligne à ligne.
 */
public class TxtLang {
	
	/**
	 * Séparateur entre la valeur A et la valeur B d'une ligne
	 */
	String SEPAR = "==";
	
	private static void fermer(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads fich1 as the A file and fich2 as the B file, writing fich2 + "C.txt". B drives the
	 * loop: extra A lines are ignored, and missing ones become "".
	 */
	private void fusion(String fich1,String fich2) {
		BufferedWriter buff = null;
		BufferedReader buffA = null;
        BufferedReader buffB = null;
		boolean ok = false;
		try {
			
			buff = new BufferedWriter(new FileWriter(fich2+"C.txt"));
			buffA = new BufferedReader(new FileReader(fich1));
            buffB = new BufferedReader(new FileReader(fich2));
            String ligneB;
            int i=1;
            while((ligneB = buffB.readLine())!=null){
            	String ligneA = buffA.readLine();
            	if (ligneA==null) {
					System.out.println("incohérence entre les 2 fichiers, manque des lignes dans le fichier A (ligne="+i+")");
					ligneA="";
				}
            	// Empty and comment lines from B, and lines still holding the separator that are the same
            	// in A and B, are written as is but still consume an A line, because split copies them
            	// into both files and this keeps the two aligned.
            	if (ligneB.length()<1 || ligneB.charAt(0)=='#' || (ligneB.contains(SEPAR) && ligneB.equals(ligneA))) {
            		buff.write(ligneB+"\n");
            	}
            	else
            		buff.write(ligneA+SEPAR+ligneB+"\n");
            	i++;
            }
            buff.close();
            buffA.close();
            buffB.close();
            ok = true;
		} catch (IOException e) {
			System.out.println("Erreur lors de la lecture du  fichier "+fich1);
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("Erreur lors de la lecture du  fichier "+fich1);
			e.printStackTrace();
		} finally {
			fermer(buff);
			fermer(buffA);
			fermer(buffB);
		}
		if (!ok) {
			System.exit(-1);
		}
		
	}
	
	/**
	 * Writes fich + "A.txt" and fich + "B.txt" with one output line per kept input line, so fusion
	 * can pair them by position.
	 */
	private void split(String fich) {
		BufferedReader buff = null;
		BufferedWriter buffA = null;
        BufferedWriter buffB = null;
		boolean ok = false;
		try {
			
			buff = new BufferedReader(new FileReader(fich));
			buffA = new BufferedWriter(new FileWriter(fich+"A.txt"));
            buffB = new BufferedWriter(new FileWriter(fich+"B.txt"));
            String ligne;
            int i=1;
            while((ligne = buff.readLine())!=null){
            	// split drops trailing empty strings, so "a==" gives one part and "a==b==c" gives
            	// three; both are copied unchanged to both files.
            	String[] val=ligne.split(SEPAR);
            	if (ligne.length()<=2 || ligne.charAt(0)=='#' || val.length!=2) {
            		buffA.write(ligne+"\n");
            		buffB.write(ligne+"\n");
            	}
            	else {
                	// An empty left side, as in "==b", is reported and written to neither file, so
                	// later lines no longer match their source line numbers.
                	if (val[0]== null || val[0].length()==0 || val[1]== null || val[1].length()==0) {
						System.out.println("Donnée incorrecte dans le fichier "+fich+" sur la ligne "+i+" valeur lue=\""+ligne+'"');
						System.out.println("val[0]=\""+val[0]+"\" et val[1]=\""+val[1]+"\"");
					}
                	else {
                		buffA.write(val[0]+"\n");
                		if (val[1]== null || val[1].length()==0) {
							buffB.write(val[0]+"\n");                		
						}
                		else {
							buffB.write(val[1]+"\n");
						}
                	}
            	}
            	i++;
            }
            buff.close();
            buffA.close();
            buffB.close();
            ok = true;
		} catch (IOException e) {
			System.out.println("Erreur lors de la lecture du  fichier "+fich);
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("Erreur lors de la lecture du  fichier "+fich);
			e.printStackTrace();
		} finally {
			fermer(buff);
			fermer(buffA);
			fermer(buffB);
		}
		if (!ok) {
			System.exit(-1);
		}
		
	}
	
	public static void main(String[] args) {		
		// Expects a command, then one file for split or two (A then B) for fusion.
		if (args.length<2) {
			System.out.println("Manque les paramètres");
			System.exit(-1);
		}
		String cmd = args[0];
		String fich1 = args[1];
		String fich2 = null;
		if (args.length>=3) {
			fich2 = args[2];
		}
		if (cmd.equals("split")) {
			TxtLang TL = new TxtLang();
			TL.split(fich1);
		}
		else if (cmd.equals("fusion")) {
			if (fich2 == null) {
				System.out.println("Manque les paramètres");
				System.exit(-1);
			}
			TxtLang TL = new TxtLang();
			TL.fusion(fich1,fich2);
		}
		else {
			System.out.println("commande "+cmd+" inconnue");
			System.exit(-1);
		}
	}

}
