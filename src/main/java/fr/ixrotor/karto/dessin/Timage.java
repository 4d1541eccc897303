package fr.ixrotor.karto.dessin;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import fr.ixrotor.karto.dessin.segmentation.PolygoneKarto;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.ImageCapabilities;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * La classe Timage permet de gérer une image. Elle permet charger l'image depuis un fichier et de la réenregistrer dans un fichier image, Elle disposer les fonctions graphiques nécessaires pour dessiner dans l'image.
 *
 */

public class Timage extends TimageDessin {
	/**
	 * In bytes. 10,000,000 bytes is about 9.54 MB in the unit shown by the warning below.
	 */
	private static int SEUIL_TAILLE_JPG = 10000000;	//seuil de lecture des images jpeg (si > à ce nombre on prend l'ancienne librairie , sinon c'est la nouvelle en standard)
	private static Timage m_imgDef = null;	// image par défaut en cas d'erreur de lecture d'un fichier 'image

	//propriétés
	protected static String IMG_VIERGE = "Image vierge";
	protected String m_fichActif = null;		// fichier actif
	private String m_nomFichExporte;			// dernier fichier sauvegardé
	private Integer m_coulTranparent = null;    // couleur transparente d'une image en GIF, vaut null si elle n'existe pas.
	private Log mLog;									// gestionnaire de traces


	/**
	* Création de l'image sans images
	*/
	public Timage(){
		mLog = new Log("Timage");
		setDefaultFont(new Font(Font.SERIF, Font.BOLD, 12));
		}


	/**
	* Création de l'image par défaut si le ficjier est introuvable
	* @return : image par défaut
	*/
	public static Timage getImageDefaut(){
		// Built once on the first call. The same instance goes to every caller, so drawing on it
		// shows wherever it is used.
		if (m_imgDef == null){
			m_imgDef = new Timage();
			m_imgDef.creeImageVide(32,32,null);
			}
		return m_imgDef;
	}


	/**
	* Note sur un certain niveau de prioritée de la performace de l'accélération-
	* @return : niveau de prioritée de l'accelération
	*/
	public float getAccelerationPriority() {
		return m_buffer.getAccelerationPriority();
	}


	/**
	* Renvoyé les capacités de l'image si on dessine dessus.
	* @return : capacités de l'image
	*/
	public ImageCapabilities getCapabilities(GraphicsConfiguration gc) {
		return m_buffer.getCapabilities(gc);
	}


	/**
	* Assure la fermeture du gestionnaire graphique 2D.
	* l'image ne peut plus recevoir de travail graphique après son appel.
	*/
	private void fermeGraphics(){
		// Ferme le gestionnaire graphique 2D.
		if (mGraph != null){
			// Nulling after dispose makes repeated calls harmless, since the check above skips a
			// second dispose.
			mGraph.dispose();
			mGraph = null;
			}
		}


	/**
	* Rescale d'une image. Renvoi un nouveau buffer après le redimentionnement.
	* @return : image redimentionnée
	*/
	public Image getScaledInstance(int width, int height, int hints) {
		return m_buffer.getScaledInstance(width, height, hints);
	}


	/**
	* Change le niveau de prioritée de la performace de l'accélération.
	* @param priority : priorité à associer à cette image
	*/
	public void setAccelerationPriority(float priority) {
		m_buffer.setAccelerationPriority(priority);
	}


	/**
	* Renvoi la liste des format d'image pouvant être lu par le programme
	* @return : [PNG, JPG, JPEG, GIF, BMP, WBMP]
	*/
	public static String[] getLstFormatImageRead(){
		// A new array is built on each call, so callers may change it freely.
		String [] lst = {"PNG", "JPG", "JPEG", "GIF", "BMP", "WBMP"};
		return lst;
	}


	/**
	* Vérifi si le fichier en paramètre est un fichier image traîtée par le programme.
	* @param nom : nom du fichier à vérifier
	* @return : true si c'est le nom d'un fichier image dans un format gérable par le programme
	*/
	public static boolean isFichierImage(String nom){
		String suffix;

		suffix = Tools.getSuffixDuFichier(nom);
		if (suffix == null)
			return false;
		// Uppercased so "photo.Jpg" matches "JPG".
		suffix = suffix.toUpperCase();
		String [] lst = getLstFormatImageRead();
		for (int i=0; i<lst.length; i++){
			if (suffix.equals(lst[i]))
				return true;
			}
		return false;
	}


	/**
	* Renvoi la liste des fonctions image pouvant être écrit par le programme
	* @return : [PNG, JPEG, JPG, BMP, WBMP]
	*/
	public static String[] getLstFormatImageWrite(){
		// Order matters here. getFormatFichier maps index 1 (JPEG) to index 2 (JPG), and index 0
		// (PNG) is the fallback when saving with an unknown suffix. GIF is readable but not
		// writable, so "x.gif" is saved as PNG.
		String [] lst = {"PNG", "JPEG", "JPG", "BMP", "WBMP"};
		return lst;
	}


	/**
	* Chargement d'un fichier image.
	* <br>la lecture des gros fichiers jpeg utilise l'ancienne librairie JPEGCodec si elle est disponible,
	* sinon c'est celle du standard de Java qui est utilisée.
	*
	* Le fichier chargé est alors une image utilisable pour la suite du programme.
	*<br>Un trace est effectué en cas d'erreur.
	* @param nomFich : nom du fichier à ouvrir. Ce nom peut être associé à un chemin d'accès
	* @param dossierRacineFichier : nom du dossier racine s'il y a lieu
	* @return : true si pas d'erreur
	*/
	public boolean ouvreFichierImage(String nomFich, String dossierRacineFichier){
		mLog.trace(Log.DEBUG, "ouvreFichierImage()", "nom du fichier : "+nomFich);
		// A null name is rejected before the graphics context is closed or the buffer is touched.
		// The exception is built only to log a stack trace.
		if (nomFich == null){
			Exception e = new Exception("trace");
			mLog.trace(Log.ERROR, e, "ouvreFichierImage", Lang.getMsg("Mauvaise valeur : nom du fichier image null"));
			return false;
			}
		// Released before m_buffer is replaced.
		fermeGraphics();

		nomFich = Tools.getNomFichierExiste(nomFich, dossierRacineFichier);

		try{
			File fichierImage = new File(nomFich);
			if (!fichierImage.exists()){
				// Built only for the warning. Without a root folder the bare name is shown instead
				// of "null/name".
				String chemin = (dossierRacineFichier+'/'+nomFich);
				if (dossierRacineFichier==null)
					chemin = nomFich;
				// A file missing on disk is then looked up as a resource through the system class
				// loader.
				if (ouvreImageDansJar(nomFich)){
					m_nomFichier = nomFich;
					return true;
					}
				mLog.trace(Log.WARNING, "ouvreFichierImage", Lang.getMsg("Erreur sur l'ouverture du fichier")+" "+chemin+": "+Lang.getMsg("Le fichier image est introuvable"));
				// Returns before m_buffer is touched, so the previously loaded image stays in
				// place. Only the exception paths below install the 10x10 image.
				return false;
				}
			// When no suffix is found (null), the NullPointerException is caught below and the
			// 10x10 image is installed.
			String suffix = Tools.getSuffixDuFichier(nomFich).toLowerCase();
			// Cleared so the test below can tell whether the JPEGCodec path decoded the file, and
			// a previous image cannot pass for a new one.
			m_buffer = null;
			// Only files over SEUIL_TAILLE_JPG bytes with a "jpg" suffix, in any case, take this
			// path. Files ending in ".jpeg" always go through ImageIO.
			if ((fichierImage.length() > SEUIL_TAILLE_JPG) && suffix.equals("jpg")){
				//gros fichier jpeg, il faut lire rapidement avec l'ancienne libraire
				double taille = (double)(fichierImage.length()) / (1024*1024);
				mLog.trace(Log.WARNING, "ouvreFichierImage", Lang.getMsg("Attention, fichier Jpeg très gros : taille = %% Mo"), new Object[]{Tools.tronc3Decim(taille)});
				mLog.trace(Log.DEBUG, "ouvreFichierImage", "taille = "+fichierImage.length()+" octets");
				try{
					// com.sun.image.codec.jpeg is not in every Java runtime, so a missing class or
					// native library is caught as an Error below. Every failure leaves m_buffer
					// null and falls back to ImageIO.
					try (FileInputStream fis = new FileInputStream (nomFich)){
						JPEGImageDecoder jpe = JPEGCodec.createJPEGDecoder (fis);
						m_buffer = jpe.decodeAsBufferedImage();
						}
					mLog.trace(Log.DEBUG, "ouvreFichierImage", "Fin de lecture du fichier avec l'ancienne librairie");
					}
				catch (Exception e){
					mLog.trace(Log.DEBUG, e, "ouvreFichierImage", "Erreur dans l'utilisation de la librairie JPEGCodec, utilisation de la librairie standard");
					}
				catch (NoClassDefFoundError e){
					mLog.trace(Log.DEBUG, e, "ouvreFichierImage", "Librairie JPEGCodec introuvable, utilisation de la librairie standard");
					}
				catch (UnsatisfiedLinkError e){
					mLog.trace(Log.DEBUG, e, "ouvreFichierImage", "Librairie JPEG non installée sur l'ordinateur (vous devez installer libjpeg.so sur votre ordi), utilisation de la librairie standard java");
					}
				}
			if (m_buffer == null){
				//lecture avec la nouvelle librairie par défaut
				m_buffer = ImageIO.read(fichierImage);
				if (m_buffer == null)
					throw new IOException("Format d'image non reconnu : "+nomFich);
				}
			m_fichActif = Tools.nomLongFichier(nomFich);
			mLog.trace(Log.DEBUG, "ouvreFichierImage()", "nom du fichier : "+nomFich+" OK");
			m_nomFichier = nomFich;
			return true;
			}
		catch (IOException ioe) {
			// Read errors on an existing file also try the class path before giving up.
			if (ouvreImageDansJar(nomFich)){
				m_nomFichier = nomFich;
				return true;
				}
			mLog.trace(Log.WARNING, "ouvreFichierImage", Lang.getMsg("Erreur sur l'ouverture du fichier")+" "+nomFich);
			mLog.trace(Log.WARNING, ioe, "ouvreFichierImage", null);
			}
		catch (NullPointerException ne){
			mLog.trace(Log.ERROR, "ouvreFichierImage", Lang.getMsg("Erreur sur l'ouverture du fichier")+" "+nomFich);
			mLog.trace(Log.ERROR, ne, "ouvreFichierImage", null);
			}
		catch (Exception ex){
			mLog.trace(Log.ERROR, "ouvreFichierImage", Lang.getMsg("Erreur sur l'ouverture du fichier")+" "+nomFich);
			mLog.trace(Log.ERROR, ex, "ouvreFichierImage", null);
			}

		//cas d'erreur on initialise l'image pour ne pas qu'elle soit null
		mLog.trace(Log.WARNING, "ouvreFichierImage",	Lang.getMsg("Initialisation avec une image par défaut vide"));
		// Every caught exception ends here. m_buffer gets a 10x10 transparent image so later calls
		// don't meet a null buffer, while m_fichActif keeps its previous value.
		m_buffer = new BufferedImage(10, 10, BufferedImage.TYPE_4BYTE_ABGR);
		return false;
		}


	/**
	* Ouvre une image qui se trouve dans un JAR.
	* @param nomFich : nom du fichier à ouvrir.
	* @return : true si ça chargement est ok.
	*/
	private boolean ouvreImageDansJar(String nomFich){
		// getSystemResource returns null when nothing matches. ImageIO.read then throws
		// IllegalArgumentException, which the generic handler below catches.
		URL url = ClassLoader.getSystemResource(nomFich);
		try{
			m_buffer = ImageIO.read(url);
			mLog.trace(Log.DEBUG, "ouvreImageDansJar", "nom du fichier : "+nomFich+" OK");
			m_fichActif = Tools.nomLongFichier(nomFich);
			return true;
			}
		catch (IOException e){	// ouverture impossile
			mLog.trace(Log.WARNING, "ouvreImageDansJar", Lang.getMsg("Le fichier image est introuvable")+": "+nomFich+" ("+e.getMessage()+")");
			}
		catch (Exception ea){
			mLog.trace(Log.WARNING, "ouvreImageDansJar", Lang.getMsg("Le fichier image est introuvable")+": "+nomFich+" ("+ea.getMessage()+")");
			}
		return false;
		}


	/**
	* Ouvre une image de la WEB grace à son URL.
	* @param url : adresse de l'image à charger
	* @return : true si ça chargement est ok.
	*/
	public boolean ouvreUrlImage(String url){
		mLog.trace(Log.DEBUG, "ouvreUrlImage", "url de l'image : "+url);
		fermeGraphics();
		try{
			URL imgUrl = new URL(url);
			m_buffer = ImageIO.read(imgUrl);
			// Only the last part of the URL becomes the active name.
			m_fichActif = Tools.getNomFichierSeul(url);
			mLog.trace(Log.DEBUG, "ouvreUrlImage", "nom du fichier : "+url+" OK");
			}
		catch(Exception e){
			mLog.trace(Log.ERROR, "ouvreUrlImage", Lang.getMsg("Echec au chargement de l'url")+": "+url);
			mLog.trace(Log.ERROR, e, "ouvreUrlImage", null);
			// When the URL is malformed or the read throws, m_buffer is left as it was.
			return false;
			}
		return true;
		}


	/**
	* donne le nom du fichier image actif
	*
	* @return : nom du fichier
	*/
	public String getNomFichier(){
		// IMG_VIERGE is an internal marker, and callers see null for a blank image.
		if (IMG_VIERGE.equals(m_fichActif))
			return null;
		else
			return m_fichActif;
		}


	/**
	* Création d'une image vide aux dimentions demandées.
	*<br> Le fichier en cour n'existe plus.
	* @param width : largeur de l'image en pixel
	* @param height : hauteur de l'image en pixel
	* @param fond : couleur du fond s'il y a lieu
	*
	*/
	public void creeImageVide(int width, int height, TColor fond){
		fermeGraphics();
		try{
			// TYPE_4BYTE_ABGR pixels start at zero, that is fully transparent, which is what
			// remains when no background is given.
			m_buffer = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			if ((fond != null) && (fond.getColor() != null))
				dessineRectangle(0, 0, m_buffer.getWidth(), m_buffer.getHeight(), fond, true);
			}
		catch (OutOfMemoryError em){
			System.err.println("Manque de mémoire pour l'application. Consulter la documentation de Karto.");
			mLog.trace(Log.ERROR, em, "main", Lang.getMsg("Manque de mémoire pour l'application. Impossible de créer l'image."));
			mLog.trace(Log.DEBUG, "main", "Image de dimention "+width+" x "+height);
			// On running out of memory, a 100x100 image is used so m_buffer stays usable, and the
			// requested size is lost.
			m_buffer = new BufferedImage(100, 100, BufferedImage.TYPE_4BYTE_ABGR);
			if (fond != null){
				dessineRectangle(0, 0, m_buffer.getWidth(), m_buffer.getHeight(), fond, true);
				}
			}
		catch (Exception e){
			System.err.println("Erreur dans le fonctionnement de Karto");
			mLog.trace(Log.ERROR, "main", Lang.getMsg("Erreur dans le fonctionnement de Karto"));
			mLog.trace(Log.ERROR, e, "main", null);
			}

		// Set even when creation failed, so getNomFichier returns null and exportImageSrc treats
		// the image as blank.
		m_fichActif = IMG_VIERGE;
		}


	/**
	* Renvoyé une autre instance de Timage contenant la zone désiré
	* @param zone : zone à extraire.
	* @return retourne la zone d'image demandée
	*/
	public Timage getImageZone(Rectangle zone){
		// The private overload writes the clipped width and height back into the caller's
		// Rectangle, so the zone passed here has changed on return.
		return getImageZone(zone, m_buffer);
		}


	/**
	* Renvoyé une autre instance de Timage contenant la zone désiré
	* <br>liste paramètre
	* <br>zone : zone à extraire
	* <br>monImg : image d'origine
	* <br> retourne la zone d'image demandée
	*/
	private Timage getImageZone(Rectangle zone, BufferedImage monImg){
		Timage img = new Timage();

		// Sized to the requested zone and filled white, so any part outside the source stays
		// white.
		img.m_buffer = new BufferedImage(zone.width, zone.height, BufferedImage.TYPE_4BYTE_ABGR);
		img.dessineRectangle(0, 0, zone.width, zone.height, TColorList.getColor("blanc"), true);

		// Gestion des cas ou la zone débord de l'image
		int xmin = 0;
		int ymin = 0;
		int zx = zone.x;
		int zy = zone.y;
		// The right and bottom cuts run before the left and top ones and still use the raw
		// negative x or y, so both edges come out right. On a 100x80 image, zone (-10, 70, 30, 20)
		// becomes a 20x10 copy from (0, 70) placed at (10, 0), and the left 10 columns and bottom
		// 10 rows stay white. The zone must overlap the image, otherwise the width or height goes
		// non-positive and getRGB throws.
		if (zone.x+zone.width > monImg.getWidth()){
			zone.width = monImg.getWidth() - zone.x;
			xmin = 0;
			}
		if (zone.y+zone.height > monImg.getHeight()){
			zone.height = monImg.getHeight() - zone.y;
			ymin = 0;
			}
		if (zone.x < 0){
			zone.width = zone.width + zone.x;
			xmin = -zone.x;
			zx = 0;
			}
		if (zone.y < 0){
			zone.height = zone.height + zone.y;
			ymin = -zone.y;
			zy = 0;
			}
		img.m_buffer.setRGB(xmin, ymin, zone.width, zone.height, monImg.getRGB(zx, zy, zone.width, zone.height, null, 0, zone.width), 0, zone.width);
		return img;
	}


	/**
	* Renvoi le format d'écriture correspondant au suffixe (JPEG est remplacé par JPG).
	* @param suffix : suffixe du fichier en majuscules.
	* @return : format d'écriture, null si le suffixe n'est pas connu.
	*/
	private String getFormatFichier(String suffix){
		int j;
		String format;
		String []lstFormat = getLstFormatImageWrite();

		format = null;
		j = 0;
		while ((j < lstFormat.length) && (format == null)){
			if (suffix.equals(lstFormat[j])){
				format = lstFormat[j];
				// Index 1 is "JPEG" in the write list and is reported as "JPG".
				if (j==1)
					format = lstFormat[2];
				return format;
				}
			j++;
			}
			return null;
		}


	/**
	* enregistre l'image dans un fichier, le format de l'image est adapté en fonction du suffixe.
	* Si pas de suffixe ou pas connu, utilisation du format par défaut
	* un trace est effectué en cas d'erreur.
	* @param nomFich : nom du fichier à créer/sauver
	* @return : true si ok
	*/
	public boolean enregistreFichierImage(String nomFich){
		return enregistreFichierImage(nomFich, null);
	}


	/**
	* enregistre l'image dans un fichier, le format de l'image est adapté en fonction du suffixe.
	* Si pas de suffixe ou pas connu, utilisation du format par défaut
	* un trace est effectué en cas d'erreur.
	* @param nomFich : nom du fichier à créer/sauver
	* @param zone : zone de l'image à sauver.
	* @return : true si ok
	*/
	public boolean enregistreFichierImage(String nomFich, Rectangle zone){
		mLog.trace(Log.DEBUG, "enregistreFichierImage()", "Sous le nom de "+nomFich);
		fermeGraphics();

		// Names under five characters are refused: "a.png" (5) passes, "a.pn" does not.
		if (nomFich==null || nomFich.length()<5){
			//erreur de nom de fichier image
			mLog.trace(Log.ERROR, "enregistreFichierImage", Lang.getMsg("Mauvais nom de fichier image, nom trop court ou incomplet")+": "+nomFich);
			return false;
			}

		String suffix = Tools.getSuffixDuFichier(nomFich);
		mLog.trace(Log.DEBUG, "enregistreFichierImage", "suffix="+suffix);
		// No suffix behaves like an unknown one and ends in the PNG fallback.
		if (suffix == null)
			suffix = "";
		suffix = suffix.toUpperCase();
		String format = getFormatFichier(suffix);

		if (format == null){	//format inconnu, rien ne va plus, on force le nom de fichier en format image
			String [] lst = getLstFormatImageWrite();
			String nouvFormat = lst[0];
			mLog.trace(Log.WARNING, "enregistreFichierImage", Lang.getMsg("Enregistrement de l'image %% impossible au format %% utilisation du format %%"), new Object[]{nomFich,suffix, nouvFormat});
			format = nouvFormat;
			// The suffix is replaced by the fallback format so the file name matches what is
			// written.
			nomFich = Tools.getNomDuDossier(nomFich)+Tools.getNomFichierSansSuffix(nomFich)+"."+format.toLowerCase();
			}
		// Recorded before the write, so it holds the new name even when the write fails.
		m_nomFichExporte = Tools.nomLongFichier(nomFich); //Nom du fichier exporte
		mLog.trace(Log.DEBUG, "enregistreFichierImage", "Sauvegarde de l'image au format "+format);
		try{
			File fichierImage = new File(nomFich);
			BufferedImage img = m_buffer;
			if (zone != null)
				img = getImageZone(zone, m_buffer).m_buffer;

			// The pixels are copied into a 3-byte BGR image, dropping the alpha channel before the
			// JPEG write. Transparent pixels keep their stored RGB, which is black for never-drawn
			// pixels of a fresh ABGR image.
			if (format.toLowerCase().equals("jpg") || format.toLowerCase().equals("jpeg")){
				int w = img.getWidth(); int h = img.getHeight();
				BufferedImage nouveau = new BufferedImage(w,h,BufferedImage.TYPE_3BYTE_BGR);
				nouveau.setRGB(0, 0, w, h, img.getRGB(0, 0, w, h, null, 0, w), 0, w);
				img = nouveau;
				}
			ImageIO.write(img, format, fichierImage);
			mLog.trace(Log.INFO, "enregistreFichierImage()", Lang.getMsg("Image sauvegardée dans")+" "+nomFich);
			}
		catch (Exception e){
			mLog.trace(Log.ERROR, "enregistreFichierImage", Lang.getMsg("Erreur sur l'enregistrement de l'image")+" "+nomFich);
			mLog.trace(Log.ERROR, e, "enregistreFichierImage", null);
			return false;
			}
		return true;
		}


	/**
	* Exportation du fichier image actuellement chargé dans le lojiciel
	* <br>Cette fonction s'assure de renvoyer un fichier valide même si rien n'est chargé.
	* @param dossierExport : dossier pour l'exportation du fichier
	* @param nomFich : nom du fichier à sauvegarder.
	* @param zone : zone d'image à sauver
	* @return : true si ok.
	*/
	public boolean exportImageSrc(String dossierExport, String nomFich, Rectangle zone){
		String nom = m_fichActif;

		// m_fichActif is null on a fresh Timage, so an image must be loaded or created first or
		// this line throws NullPointerException.
		if (m_fichActif.equals(IMG_VIERGE)){ //Image vierge
			if (nomFich == null){
				mLog.trace(Log.ERROR, "exportImageSrc", Lang.getMsg("Nom de sauvegarde de l'image vierge vide, sauvegarde du fond de carte impossible"));
				return false;
				}
			nom = nomFich;
			if (!enregistreFichierImage(nom, zone)){
				// Probleme dans l'enregistrement du fichier
				mLog.trace(Log.ERROR, "exportImageSrc", Lang.getMsg("Erreur lors de la re-sauvegarde du fichier")+" "+nom);
				return false;
				}
			m_nomFichExporte = Tools.nomLongFichier(nom);
			// From now on the image counts as a file, so a later export takes the copy branch
			// below.
			m_fichActif = Tools.nomLongFichier(nom);
			return true;
			}
		// Image non vierge
		// ajout du dossier export
		if (nomFich != null)
			nom = nomFich;
		// The export folder replaces any folder in the name, and a separator is added only when
		// missing.
		if (dossierExport!=null && dossierExport.length()>0){
			if (dossierExport.charAt(dossierExport.length()-1) != File.separatorChar)
				nom = dossierExport+File.separatorChar+Tools.getNomFichierSeul(nom);
			else
				nom = dossierExport+Tools.getNomFichierSeul(nom);
			}
		// With the same suffix and no zone, the source file is copied byte for byte, so anything
		// drawn on m_buffer since loading is not in the export. The suffix test is case-sensitive,
		// so "a.JPG" exported as "b.jpg" is re-encoded instead.
		if (Tools.getSuffixDuFichier(nom).equals(Tools.getSuffixDuFichier(m_fichActif)) && zone == null){
			//Même extention -> copie du fichier
			if (Tools.recopieFichier(m_fichActif, nom)){
				m_nomFichExporte = nom;
				return true;
				}
			return false;
			}
		// On this path enregistreFichierImage records m_nomFichExporte itself.
		if (!enregistreFichierImage(nom, zone)){
			//Probleme lors de l'enregistrement
			mLog.trace(Log.ERROR, "exportImageSrc", Lang.getMsg("Erreur lors de la re-sauvegarde du fichier")+nom);
			return false;
			}
		return true;
		}


	/**
	* Récuperer le nom du fichier exporté
	* @return : Nom du fichier exporté.
	*/
	public String getNomFichExporte(){
		return m_nomFichExporte;
		}


	/**
	* Recherche les couleurs exacte de l'image, renvoi les "nbColor" de l'image renvoi le nombre de couleurs trouvée.
	* @param coul : contient l'entier représentant la couleur.
	* @param cpt : contient le nombre de pixel portant cette couleur, le tableau est trié à chaque enregistrement.
	* @return : le nombre de couleurs trouvées.
	*/
	public int getStatsColor(int[] coul, int []cpt){
		int i, j;

		// Pré-tri des couleur
		Hashtable<Integer,Integer> tableau = new Hashtable<Integer,Integer>(500); // 500 couleurs au depart

		// Parcours de l'image (Sur chaque pixel de l'image)
		for (i=0; i<m_buffer.getWidth(); i++){
			for (j=0; j<m_buffer.getHeight(); j++){
				// Keys are full ARGB values, so the same RGB with a different alpha counts as a
				// separate colour.
				int rgb = m_buffer.getRGB(i, j);
				if (tableau.get(rgb)!=null)
					tableau.replace(rgb, tableau.get(rgb)+1);
				else
					tableau.put(rgb, 1);	// nouvelle couleur
			}
		}

		// on parcourt le tableau, les couleurs qui couvrent au plus 1/10000 de l'image sont jetables
		Enumeration<Integer> lst_coul = tableau.keys();
		Integer maCoul;
		// Integer division: a 200x300 image gives 60000/10000 = 6, so colours with 6 pixels or
		// fewer are dropped. Under 10,000 pixels the threshold is 0 and every colour is kept.
		int seuil = m_buffer.getHeight()*m_buffer.getWidth() / 10000;  // Nombre de pixel qu'une couleur doit possede dans l'image pour avoir le droit d'etre dans la table
		// Removing while walking keys() is allowed because Hashtable's key Enumeration is not
		// fail-fast.
		while (lst_coul.hasMoreElements()){
			maCoul = lst_coul.nextElement();
			if (tableau.get(maCoul) <= seuil)
				tableau.remove(maCoul);
		}

		Integer max_coul;
		// cpt must be at least as long as coul. Each pass takes out the most frequent colour, so
		// results come in decreasing count. Slots past the returned count are left as they were.
		for (i=0; i<coul.length; i++){
			max_coul = getCptMax(tableau);
			if (max_coul == null){
				mLog.trace(Log.DEBUG, "setCouleurTransparent", "nb couleur="+i+" couleur max ="+Integer.toHexString(coul[0]));
				return i;
				}
			coul[i] = max_coul;
			cpt[i] = tableau.get(max_coul);
			tableau.remove(max_coul); // couleur déjà triée
		}
		mLog.trace(Log.DEBUG, "setCouleurTransparent", "nb couleur="+coul.length+" couleur max ="+Integer.toHexString(coul[0]));
		return coul.length;
	}

private Integer getCptMax(Hashtable<Integer,Integer> tableau){ // Retourne la couleur la plus fréquente de la table (null si aucune)
	int max = 0;
	Integer ind_max = null;

	Enumeration<Integer> lst_coul = tableau.keys();
	Integer maCoul;
	while (lst_coul.hasMoreElements()){
		maCoul = lst_coul.nextElement();
		if (tableau.get(maCoul) > max){
			ind_max = maCoul;
			max = tableau.get(maCoul);
		}
	}
	// Every remaining count is at least 1, so max stays 0 only for an empty table. On a tie the
	// first key met wins, and Hashtable key order is unspecified.
	if (max == 0)
		return null;
	return ind_max;
}


	/**
	* set de la couleur transparente dans une image
	* Renvoi une nouvelle image où les pixels de la couleur donnée sont transparents.
	* @param coul : couleur à rendre transparente
	* @return : image avec la couleur définie transparente
	*/
	public Timage setCouleurTransparent(int coul){
		int i, j;

		WritableRaster vect1 = m_buffer.getRaster();
		if (vect1 == null){	// raster indisponible
			mLog.trace(Log.ERROR, "setCouleurTransparent", Lang.getMsg("Impossible de charger la partie transparente de l'image. Mise en transparence annulée"));
			// Here the same object comes back, and m_coulTranparent is not set.
			return this;
			}

		// A new Timage is returned and this image is left unchanged.
		Timage result = new Timage();
		// The copy starts fully transparent, so skipping pixels equal to coul leaves them
		// transparent. The match is exact on ARGB, alpha included.
		result.creeImageVide(m_buffer.getWidth(), m_buffer.getHeight(), null);

		for (i=0; i<m_buffer.getWidth(); i++){
			for (j=0; j<m_buffer.getHeight(); j++){
				if (m_buffer.getRGB(i, j) != coul)
					result.m_buffer.setRGB(i, j, m_buffer.getRGB(i, j));
			}
		}
		result.m_fichActif = m_fichActif;
		result.mDefaultFont = mDefaultFont;
		result.m_coulTranparent = new Integer(coul);
		return result;
		}

//*****************************************************
//* 		Outils supplementaires
//*****************************************************

	/**
	 * Renvoi la liste des familles des fontes de caractères de base :
	 * <br> [Serif, SansSerif, Monospaced, Dialog, DialogInput]
	 * @return : la liste des familles de fonte
	 */
	public static String [] getDefaultFontName(){
		String [] std = {Font.SERIF, Font.SANS_SERIF, Font.MONOSPACED, Font.DIALOG, Font.DIALOG_INPUT};
		return std;
	}

//***************************************************
//* 					Clonage
//***************************************************
	/**
	* Cette méthode effectue une copie de l'objet.
	* @return : une copie de cet objet.
	*/
	public Timage clone(){
		Timage tmp = new Timage();
		copyTo(tmp);
		// The fields declared in this class are copied here after copyTo. The copy gets its own
		// Log.
		tmp.m_fichActif = m_fichActif;
		tmp.m_nomFichExporte = m_nomFichExporte;
		tmp.m_coulTranparent = m_coulTranparent;
		return tmp;
		}

//*****************************************************
//* 					Traitement polygones
//*****************************************************

	/**
	* Recherche les contours des zones de l'image ayant une couleur donnée.
	* les contours sont renvoyés sous la forme d'une liste de Polygone
	* @param couleur : couleur recherchée.
	* @return liste des polygones de même couleur.
	*/
	public ArrayList<PolygoneKarto> getListeContours(int couleur){
		TraitementImage trait = new TraitementImage();
		return trait.getListeContours(couleur, m_buffer);
		}


//**************************************************************************
//									Fonctions graphiques étendues
//**************************************************************************
	/**
	* Liste les polices de caractères disponibles (permet de connaitre les caractéristiques de la machine d'utilisation).
	* Cette méthode dessine une image et l'enregistre dans un fichier de test
	* <br>La liste est écrite dans le fichier de LOG
	* @return : true si cout = ok
	*/
	public static boolean printListFont(){
		//recherche des polices disponibles
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] names = ge.getAvailableFontFamilyNames();

		//affichage et enregistremment du résultat
		String lst = ""; //liste des fontes pour affichage standard
		Timage test = new Timage();
		test.creeImageVide(1200, 1010, TColorList.getColor("blanc"));
		TColor coul = TColorList.getColor("Bleu");
		test.dessineTrait(600, 10, 600, 1000, coul);
		String [] std = getDefaultFontName();
		for (int i=0; i<std.length; i++){
			test.dessineTexte(10, 20*(i+1), coul,  std[i] +" : abcdefghijklmABCDEFGHIJKLM0123456789", new Font(std[i], Font.BOLD, 12), null);
			}
		// Standard fonts take y = 20..100, then each family goes 20 px lower. The left column
		// holds families at y = 120..1000 (45 names). Past 1000, drawing moves right of the x =
		// 600 divider and restarts at y = 20 for 50 more. Families after that are only logged.
		int x=10;
		int j=std.length*20;
		for (int i=0; i<names.length; i++){
			lst = lst +'"'+names[i]+"\",";
			j+=20;
			if ((j>1000) && (x==10)){
				x=610;
				j=20;
				}
			if ((j<=1000) || (x==10))
				test.dessineTexte(x, j, coul,  names[i] +" : abcdefghijklmABCDEFGHIJKLM0123456789", new Font(names[i], Font.BOLD, 12), null);
			}
		test.mLog.trace(Log.DEBUG, "printListFont", "Liste des familles de fonte de caractère connues : "+lst);
		String dest = "ImageFontTxt.png";
		// Written under test/result when that folder exists, otherwise in the working folder.
		if (Tools.isDirOK("test/result"))
			dest = "test/result/"+dest;
		System.out.println(Lang.getMsg("Sauvegarde du resultat sur")+" "+dest);
		return test.enregistreFichierImage(dest);
		}


	/**
	* Zoome l'image de la carte, pas de redescente d'image entre les couches ,pas de sauvegarde de l'image à la fin, simplement affichage.
	* @param facteurZoom : facteur de zoom de l'image source.
	*/
	public void zoomImageCarte(double facteurZoom){
		// Sizes are truncated, so 1000x800 at 0.333 gives 333x266. A factor small enough to reach
		// 0 makes the BufferedImage constructor throw. A buffer of TYPE_CUSTOM is zoomed into an ARGB
		// buffer (getTypeCopie).
		int w = (int) (m_buffer.getWidth()*facteurZoom);
		int h = (int) (m_buffer.getHeight()*facteurZoom);
		mLog.trace(Log.DEBUG, "zoomImageCarte", "actuellement image de taille "+m_buffer.getWidth()+"x"+m_buffer.getHeight()+" passage en taille "+w+"x"+h);
		BufferedImage bufTmp = new BufferedImage(w, h, getTypeCopie());
		// Area averaging does the resampling. The bicubic hint then only applies to drawing an
		// image already at its target size.
		Image scaled = m_buffer.getScaledInstance(w, h, Image.SCALE_AREA_AVERAGING );
		Graphics2D g2d = bufTmp.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2d.drawImage(scaled, 0, 0, w, h, null);
		g2d.dispose();
		m_buffer = bufTmp;
	}


	/**
	* Renvoi la couleur transparente (null si non existante).
	* @return : couleur transparente  de l'image
	*/
	public Integer getCoulTransparente(){
		return m_coulTranparent;
	}


	/**
	* Ajoute le dessin de l'image dans le drawImage en argument.
	* Traitement spécifique aux cartes (l'image peut être supérieur à l'écran)
	* <br>Prise en compte du contexte (décallage éventuel)
	* @param g : contexte du imageupdate
	* @param zone : zone de redessin, si null prise en compte de la zone du contexte
	* @param visible : true si l'image est à dessiner
	*/
	public void ajouteDessinCarte(Graphics g, Rectangle zone, boolean visible){
		int w=m_buffer.getWidth();
		int h=m_buffer.getHeight();
		int startX = 0;
		int startY = 0;
		Rectangle clean1 = null;
		Rectangle clean2 = null;
		if (zone == null)
			zone = g.getClipBounds(); //prise en compte de la zone à redessiner
		// For a buffer of 800x600 and a clip of (-50, 100, 900, 400): start (0, 100), w = 850 cut
		// to 800, h = 400. Since 900 > 800, clean1 = (800, 100, 100, 400) is painted light grey.
		if (zone != null){
			startX = Math.max(zone.x, 0);
			startY = Math.max(zone.y, 0);
			w = zone.width;
			if (zone.x < 0)
				w = w + zone.x;
			h = zone.height;
			if (zone.y < 0)
				h = h+ zone.y;
			if (startX + w > m_buffer.getWidth())
				w = m_buffer.getWidth() - startX;
			if (startY + h > m_buffer.getHeight())
				h = m_buffer.getHeight() - startY;
			if (zone.width > m_buffer.getWidth())
				clean1 = new Rectangle(m_buffer.getWidth(), startY, zone.width-m_buffer.getWidth(), zone.height);
			if (zone.height > m_buffer.getHeight())
				clean2  = new Rectangle(startX, m_buffer.getHeight(), zone.width, zone.height-m_buffer.getHeight());
			}

		if (visible){
			if ((startX==0) && (startY==0)){	//image sans décallage
				if (!g.drawImage(m_buffer, startX, startY, null))
					mLog.trace(Log.WARNING, "ajouteDessinCarte", Lang.getMsg("Problème lors du dessin de l'image %% retour false de la fonction"), new Object[]{m_fichActif});
				}
			else{
				// The translation is undone right after the draw, so g leaves with its origin
				// unchanged.
				g.translate(-startX, -startY);
				if (!g.drawImage(m_buffer, startX, startY, null))
					mLog.trace(Log.WARNING, "ajouteDessinCarte", Lang.getMsg("Problème lors du dessin de l'image %% retour false de la fonction"), new Object[]{m_fichActif});
				g.translate(startX, startY);
				}
			if (clean1 != null)
				TimageDessin.dessineRectangle(g, clean1.x, clean1.y, clean1.width, clean1.height, TColorList.getColor("GRISCLAIR"), true);
			if (clean2 != null)
				TimageDessin.dessineRectangle(g, clean2.x, clean2.y, clean2.width, clean2.height, TColorList.getColor("GRISCLAIR"), true);
			}
		else{
			// Hidden mode paints the background colour into g over the zone that the image would
			// cover. The default "BLANC" is stored in the properties on first use.
			String coul_def = Proprietes.getProps().getPropertie(Proprietes.PR_COULFOND);
			if (coul_def == null){
				coul_def = "BLANC";
				Proprietes.getProps().setPropertie(Proprietes.PR_COULFOND, coul_def);
				}
			TimageDessin.dessineRectangle(g, startX, startY, w, h, TColorList.getColor(coul_def), true);
			}
		}


	/**
	* Renvoi true si la couleur du pixel est la même qu'en paramètre
	* @param x : abscisse à vérifier
	* @param y : ordonnée à vérifier
	* @param coul : couleur à vérifier
	*@return : True si le pixel est de couleur coul
	*/
	public boolean isPixelColor(int x, int y, int coul){
		// Exact ARGB comparison, alpha included. Coordinates outside the image throw.
		if (m_buffer.getRGB(x, y) == coul)
			return true;
		else
			return false;
	}


//**************************************************************************
//***************					Zone test 						************
//**************************************************************************
	/**
	* Test du module
	* un contrôle visuel des images créées est possible.
	* <br>documents créés : ImageTest.png ImageReport.png ImageFontTxt.png
	* @return : true si le test est ok.
	*/
	static public boolean test(){
		//Image pour les tests
		Timage test = new Timage();
		boolean status = true;
		TColor coul1 = TColorList.getColor("BLEU");
		TColor coul2 = TColorList.getColor("ROUGE");
		TColor coul3 = TColorList.getColor("JAUNE");

		// Test chargement de Fichier
		status = test.ouvreFichierImage("test/Refuge.jpg","");
		status = test.enregistreFichierImage("test/result/RefugeResult.jpg") && status;

		// Test dessin élémentaire
		test.creeImageVide(400, 300, TColorList.getColor("Gris_clair"));
		test.dessineCercle(40, 40, 25, coul1, true);
		test.dessineCercle(40, 40, 20, coul2, false);
		test.dessineRectangle(10, 100, 40, 20, coul1, true);
		test.dessineRectangle(100, 100, 40, 40, coul2, false);
		test.dessineTrait(120, 150, 190, 100, coul1);
		test.dessineTexte(100, 100, coul1, "Texte de Démo", null, null); //police par défaut

		// Test dessin d'une image sur l'image
		Timage monImg = new Timage(); // test de dessin
		status = monImg.ouvreFichierImage("test/topo.gif","") && status;
		test.dessineImage(monImg, 60, 240, 0, 1.0);
		test.dessineCercle(60, 240, 4, coul2, true); //centre
		test.dessineImage(monImg, 160, 240, 45, 0.5);
		test.dessineCercle(160, 240, 4, coul1, true);
		test.dessineImage(monImg, 300, 240, 180, 3.0);
		test.dessineCercle(300, 240, 4, coul3, true);

		// Test dessin d'un polygone
		int[] tabX = new int[6]; int [] tabY = new int[6];
		tabX[0]=200; tabY[0] = 80;
		tabX[1]=250; tabY[1] = 40;
		tabX[2]=300; tabY[2] = 120;
		tabX[3]=310; tabY[3] = 100;
		tabX[4]=250; tabY[4] = 20;
		tabX[5]=180; tabY[5] = 60;
		test.dessinePolygone(tabX, tabY, TColorList.getColor("vert"), true);

		// Tests dessin des texte
		test.dessineTexte(230, 40, TColorList.getColor("Rose"), "Texte sur fond gris", new Font("arial", Font.BOLD, 12), TColorList.getColor("gris_clair"));
		test.dessineTexte(150, 70, TColorList.getColor("Rose"), "Texte Aô$jqgj&ù", new Font("Courier", Font.BOLD, 20), TColorList.getColor("gris_clair"));
		test.dessineTexte(80, 100, TColorList.getColor("Rose"), "Texte Aô$jqgj&ù !", new Font("Times", Font.BOLD, 30), TColorList.getColor("gris_clair"));
		status = test.enregistreFichierImage("test/result/ImageVierge.png") && status; //sauvegarde = chargement
		test.mLog.trace(Log.DEBUG, "test", "Image ImageVierge.png de type "+test.m_buffer.getType());

		//Test de création d'une image trans les couleurs les + utilisées comment transparent, ici c'est le blanc
		test.creeImageVide(200, 300, TColorList.getColor("blanc"));
		test.dessineCercle(40, 40, 25, coul1, true);
		test.dessineCercle(40, 40, 20, coul2, false);
		test.dessineTrait(35, 35, 45, 45, TColorList.getColor("noir"));
		test.dessineTrait(35, 45, 45, 35, TColorList.getColor("noir"));
		test.dessineRectangle(10, 100, 40, 20, coul1, true);
		int [] tabCoul = new int[256];
		int [] tabCpt = new int[256];
		// The arrays are fresh and zero-filled, so the loop below stops at the first count of 0.
		int nb = test.getStatsColor(tabCoul, tabCpt); //tab[0] donne la couleur la + usitée à rendre transparente
		test.mLog.trace(Log.DEBUG, "test()", "Nombre de couleurs trouvées : "+nb);
		for (int i=0; i<tabCoul.length; i++){
			if (tabCpt[i] > 0){
				test.mLog.trace(Log.DEBUG, "test()", "Couleur = "+tabCoul[i]+" nb Pixel = "+tabCpt[i]);
				}
			else{
				break;
				}
			}
		Timage test2 = new Timage();
		test2.creeImageVide(100, 100, TColorList.getColor("blanc"));
		test2.dessineCercle(40, 40, 20, coul1, true);
		test2.dessineCercle(70, 70, 15, coul2, true);
		test2.dessineArcCercle(20, 80, 25, 0, 45, TColorList.getColor("vert"), true);
		test2.dessineArcCercle(70, 25, 20, 0, 270, TColorList.getColor("vert"), true);
		int [] coul = new int[10];
		int [] cpt = new int[10];
		nb = test2.getStatsColor(coul, cpt);
		test2.mLog.trace(Log.DEBUG, "test()", "Stats couleurs : "+nb+" couleurs trouvées");
		test2.mLog.trace(Log.DEBUG, "test()", "coul1="+coul[0]+" nb="+cpt[0]);
		test2.mLog.trace(Log.DEBUG, "test()", "coul2="+coul[1]+" nb="+cpt[1]);
		test2.mLog.trace(Log.DEBUG, "test()", "coul3="+coul[2]+" nb="+cpt[2]);
		// coul[0] is the most frequent colour, here the white background.
		test2 = test2.setCouleurTransparent(coul[0]); //passage en transparent de la couleur de fond
		status = test2.enregistreFichierImage("test/result/ImageTrans.png") && status;
		test2.mLog.trace(Log.DEBUG, "test", "Image ImageTrans.png de type "+test2.m_buffer.getType());
		test.dessineRectangle(100, 10, 100, 100, TColorList.getColor("Jaune"), true);
		test.dessineImage(test2, 140, 50, 0d, 1d);
		test.dessineElipse(50, 200, 50, 30, TColorList.getColor("gris"), true);  // Test dessin elipse
		test.dessineTrait(45, 195, 55, 205, TColorList.getColor("noir"));
		test.dessineTrait(45, 205, 55, 195, TColorList.getColor("noir"));
		test.dessineRectangle(50, 200, 50, 30, TColorList.getColor("rouge"), false);
		test.dessineArcElipse(150, 200, 50, 30, 0, 135, TColorList.getColor("rose"), true);  //1/8 à 45°
		test.dessineArcElipse(150, 240, 50, 30, 0, 135, TColorList.getColor("rose"), false);  //1/8 à 45°
		boolean [] zs = new boolean[8];
		zs[2]=true; zs[7]=true;
		test.dessineArcCercle(100, 250, 40, zs, coul1, true);
		status = test.enregistreFichierImage("test/result/ImageTest.png") && status;

		//Test des rotations et du recadrage
		test.creeImageVide(400, 300, TColorList.getColor("GRIS_CLAIR"));
		test.dessineCercle(40, 40, 25, coul1, true);
		test.dessineImage(monImg, 100, 100, 0d, 0.5d);
		test.dessineImage(test2, 200, 100, 0d, 0.5d);
		monImg = new Timage(); status = monImg.ouvreFichierImage("test/topo2.gif","") && status;
		test.dessineImage(monImg, 300, 100, 0d, 1d);
		nb = monImg.getStatsColor(coul, cpt);
		monImg = monImg.setCouleurTransparent(coul[0]); //passage en transparent de la couleur de fond
		test.dessineImage(monImg, 100, 200, 0d, 1d);
		status = test.enregistreFichierImage("test/result/ImageReport.png") && status;

		// Affichage des fontes
		status = printListFont() && status;

		if (status)
			test.mLog.trace(Log.INFO, "test()", "Test du module Timage OK");
		else
			test.mLog.trace(Log.ERROR, "test()", "Test du module Timage En erreur");
		return status;
		}
}
