package fr.ixrotor.karto.ihm;

import fr.ixrotor.karto.Run;
import fr.ixrotor.karto.calques.ExpTopoSHP;
import fr.ixrotor.karto.calques.LstPtTAB;
import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.carte.Carte;
import fr.ixrotor.karto.carte.RegleCarte;
import fr.ixrotor.karto.dessin.Obj_Graph;
import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.ihm.listener.CarteMouseListener;
import fr.ixrotor.karto.ihm.popup.FenBarreProgression;
import fr.ixrotor.karto.ihm.popup.FenCurvimetre;
import fr.ixrotor.karto.ihm.popup.FenListPoints;
import fr.ixrotor.karto.ihm.popup.FenNewCarteVide;
import fr.ixrotor.karto.ihm.popup.FenOrdonnerCalques;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Fenetre mettant en oeuvre une Carte IGN (ou autre) ouverte par Karto
 */
public class FenKartoCarte extends JFrame implements Obj_NotifUserTools {
	/** objet de log */
	private Log mLog = new Log("FenKartoCarte");
	
	/** Objet affichant la carte (== visualisation) */
	protected PanelImage i_objCarte = new PanelImage();
	/** objet ScrollPanel de la carte */
	JScrollPane i_scpanFenetre;
	/** règles en coordonnée carte */
	RegleCarte m_regleCol, m_regleRow;
	/** objet du coin supérieur gauche des règles */
	PanelImage m_coinRegle;
	
	/** objet de type Carte, celui contenant toutes les données */
	protected Carte m_carte = new Carte("vide", this);
	
	/** Propriétes de l'application */
	protected Proprietes mProps = Proprietes.getProps();
	
	/** bandeau d'info de la carte */
	protected JLabel i_labelStatus = new JLabel();
	protected JLabel i_labelPosition = new JLabel();
	
    /** écouteur des événements liés à la gestion de la souris */
    private CarteMouseListener m_mouseListener;
    /** fenetre d'utilisation du curvimetre */
    private FenCurvimetre m_fenCurvimetre = null;
	
	/**
	 * Serial form identifier required because JFrame is Serializable.
	 */
	private static final long serialVersionUID = -1669757585468625036L;

	/** Constructeur sans paramétre */
	public FenKartoCarte() throws HeadlessException {
		// Field initialisers run after super() and before initFenCarte, so i_objCarte, m_carte and
		// the labels already exist there. Every constructor must keep this call.
		super();
		// Creation et affichage des composants
		initFenCarte();
	}

	/**
	 * Constructeur spécifiant la configuration graphique à utiliser
	 * @param gc configuration d'écran à utiliser
	 */
	public FenKartoCarte(GraphicsConfiguration gc) {
		super(gc);
		// Creation et affichage des composants
		initFenCarte();
	}

	/**
	 * Constructeur avec nom de la fenêtre (ou de la carte)
	 * @param title titre de la fenetre
	 */
	public FenKartoCarte(String title) throws HeadlessException {
		super(title);
		// Creation et affichage des composants
		initFenCarte();
	}

	/**
	 * Constructeur avec nom de la fenêtre (ou de la carte) et configuration
	 * graphique à utiliser
	 * @param title titre de la fenetre
	 * @param gc configuration d'écran à utiliser
	 */
	public FenKartoCarte(String title, GraphicsConfiguration gc) {
		super(title, gc);
		// Creation et affichage des composants
		initFenCarte();
	}

	/** Creation et affichage des composants */
	protected void initFenCarte() {
		// scroll panel pour la carte
		i_scpanFenetre = new JScrollPane(i_objCarte);
		// Initial view size. The scrollbars handle larger images.
		i_scpanFenetre.setPreferredSize(new Dimension(800, 600));
		// ajout du panel à la fenetre
		add(i_scpanFenetre, BorderLayout.CENTER);
		// ajout du bandeau d'information
		JPanel i_panInfo = new JPanel(new BorderLayout());
		JLabel version = new JLabel("Karto V" + Run.VERSION + "   ");
		JComponent panVersion = new JPanel();
		panVersion.add(version, BorderLayout.WEST);
		// ajout du drapeau correspondant à la langue
		PanelImage img = Lang.getFlag();
		// The language flag is optional and added only when it was found.
		if (img != null) {
			panVersion.add(img, BorderLayout.WEST);
		}
		i_panInfo.add(panVersion, BorderLayout.WEST);
		JPanel panLab = new JPanel();
		panLab.add(i_labelStatus, "CENTER");
		i_panInfo.add(panLab, BorderLayout.CENTER);
		i_panInfo.add(i_labelPosition, BorderLayout.EAST);
		add(i_panInfo, BorderLayout.SOUTH);
		// ajout du gestionnaire d'évenement
		// objet gérant les actions de sourie (clic et mouvements(drags))
		m_mouseListener = new CarteMouseListener(this);
		// Both listeners are needed, one for clicks and one for drags.
		i_objCarte.addMouseListener(m_mouseListener);
		i_objCarte.addMouseMotionListener(m_mouseListener);
		// création du coin haut-gauche
		m_coinRegle = new PanelImage();
		// The corner is set only when the logo image loads. Otherwise the corner stays empty.
		if (m_coinRegle.chargeImage("ressources/logo/karto16x16.gif")) {
			i_scpanFenetre.setCorner(JScrollPane.UPPER_LEFT_CORNER, m_coinRegle);
		}
		// création des règles
		m_regleCol = new RegleCarte(0);
		m_regleRow  = new RegleCarte(1);
		i_scpanFenetre.setColumnHeaderView(m_regleCol);
		i_scpanFenetre.setRowHeaderView(m_regleRow);
		// la fenetre est créée mais n'est pas rendu visible
		mLog.trace(Log.DEBUG, "initFenCarte", "Ajout de la carte et du bandeau d'info");
	}
	
	/** 
	 * initialise le message informatif à afficher dans la ligne d'information
	 * @param msg message a afficher
	 */
	protected void setMessageInfo(String msg) {
		i_labelStatus.setText(msg);
	}

	/**
	 * Affiche dans la seconde zone de la barre d'information la position dans
	 * l'image et la position rapportée à la carte
	 * @param xImg coordonnée horizontale dans l'image
	 * @param yImg coordonnée verticale dans l'image
	 */
	public void setMessagePosition(int xImg, int yImg) {
		// Shown when the map is not calibrated, or when Carte has no terrain position yet.
		String msg =	"Carte X= Y=";	// par défaut si pas de calibration de la carte
		if (m_carte.isCalibrated()) {
			Matrice mat = m_carte.getPositionTerrain(xImg, yImg);
			// A null matrix keeps the default text.
			if (mat != null) {	// sinon cela veut dire que pas encore de position valide dans Carte
				String vx = Tools.tronc3Decim(mat.getX());
				String vy = Tools.tronc3Decim(mat.getY());
				msg = "Carte X=" + vx + " Y=" + vy;
			}
		}
		i_labelPosition.setText("Image x=" + xImg + " y=" + yImg + "   " + "   "
				+ msg + "   ");
	}
	
	/**
	 * Affiche les coordonnées dans le curvimetre
	 * @param xImg coordonnée horizontale dans l'image
	 * @param yImg coordonnée verticale dans l'image
	 * @param confirme true si il s'agit d'un clic de confirmation du curvimètre
	 * @param isStart true si il s'agit du positionnement de départ
	 */
	public void setPointPositionCurvimetre(int xImg, int yImg, boolean confirme, boolean isStart) {
		// Both a calibration and an open measuring window are needed. Otherwise the click is only
		// logged as a warning.
		if (m_carte.isCalibrated() && m_fenCurvimetre != null) {
			Matrice mat = m_carte.getPositionTerrain(xImg, yImg);
			if (mat != null) {	// sinon cela veut dire que pas encore de position valide dans Carte
				if (isStart) {
					m_fenCurvimetre.setNewStartPosition(mat.getX(), mat.getY());
				} else {
					m_fenCurvimetre.setPointPosition(mat.getX(), mat.getY(), confirme);
				}
			}
		} else {
			// c'est une incohérence
			mLog.trace(Log.WARNING, "setPointPositionCurvimetre", Lang.getMsg("Incohérence : curvimetre non actif"));
		}
	}
	
	/**
	 * trace la transparence d'un rectangle dans l'image
	 * @param pt1 premier des points formant le rectangle
	 * @param pt2 dernier des points formant le rectangle
	 */
	public void tracerRectangleTransparence(Point pt1, Point pt2) {
		i_objCarte.traceRectangleXORMode(pt1, pt2);
	}
	
	/**
	 * trace la transparence d'une ligne dans l'image
	 * @param pt1 premier points formant la ligne
	 * @param pt2 dernier points formant la ligne
	 */
	public void tracerLigneTransparence(Point pt1, Point pt2) {
		i_objCarte.traceLigneXORMode(pt1, pt2);
	}
	
	/**
	 * trace croix a une position
	 * @param x position x de la croix
	 * @param y position y
	 */
	public void traceCroix(int x, int y) {
		i_objCarte.traceCroixXORMode(x, y);
	}

	/**
	 * trace "le grand plus"
	 * @param x position x de la croix
	 * @param y position y
	 */
	public void traceGrandPlus(int x, int y) {
		i_objCarte.traceGrandPlusXORMode(x, y);
	}
	
	/**
	 * Renvoi l'objet Carte dérivé de karto
	 * @return la carte
	 */
	public Carte getCarte() {
		return m_carte;
	}
	
	/**
	 * recadre pour que l'image soit replacée à gauche
	 */
	public void recadreCarteAGauche() {
		// revient à l'origine de la carte
		i_scpanFenetre.getVerticalScrollBar().setValue(0);
		i_scpanFenetre.getHorizontalScrollBar().setValue(0);
		// recalcule et affiche les ascenseurs
		i_scpanFenetre.revalidate();
		mLog.trace(Log.DEBUG, "recadreCarteAGauche", "recadre ascenseur");
	}

	/**
	 * Création d'une carte en définissant sa résolution et ses coordonnées
	 */
	protected boolean creerCarteVide() {
		// ouverture de la fenetre
		FenNewCarteVide fen = new FenNewCarteVide(this, Lang.getMsg("Informations sur la nouvelle carte"), true);
		if (fen.isSaisieOK()) {
			// création de la carte
			int w = (int)((fen.getXMax() - fen.getXMin())/fen.getEchelle());
			int h = (int)((fen.getYMax() - fen.getYMin())/fen.getEchelle());
			// création de l'image
			m_carte.creeImageVide(w, h);
			// ajout de points de calibration et calibre
			m_carte.ajoutPointCalibration(0, 0, fen.getXMin(), fen.getYMax());
			m_carte.ajoutPointCalibration(0, h, fen.getXMin(), fen.getYMin());
			m_carte.ajoutPointCalibration(w, 0, fen.getXMax(), fen.getYMax());
			m_carte.ajoutPointCalibration(w, h, fen.getXMax(), fen.getYMin());
			// Calibration runs only after all four corner points are added. Its result is what
			// this method returns, even though the view is refreshed either way.
			boolean status = m_carte.calibrationCarte();
			// recalcule et mise a jour de la vue
			recalculerTouteCarte();
			majInfosCarte();
			// changement du titre de la fenetre
			setTitle("Nouvelle Carte");
			return status;
		} else {
			return false;
		}
	}

	/**
	 * Choix du fichier de la carte à ouvrir
	 */
	protected boolean ouvrirCarte() {
		// récupération du nom du fichier
		String fich = Tools.demandeNomFichier(0, true);
		if (fich != null) {
			mLog.trace(Log.DEBUG, "ouvrirCarte", "ouverture de la carte " + fich);
			boolean status = ouvrirCarte(fich);
			// recalcule et affiche les ascenseurs
			i_scpanFenetre.revalidate();
			return status;
		} else {
			mLog.trace(Log.DEBUG, "ouvrirCarte", "abandon d'ouverture de carte.");
			return false;
		}
	}
	/**
	 * Ouverture de la carte déjà choisi. l'ouverture est true si elle
	 * c'est bien déroulée
	 * La carte passée en paramètres, si elle n'est pas trouvée, elle cherchera
	 * une carte présentant le code identique dans le répertoire de base
	 * @param fich nom de la carte à ouvrir
	 * @return true si l'ouverture c'est bien déroulée
	 */
	public boolean ouvrirCarte(String fich) {
		this.setIsRunningProcess(true);
		// fermeture de la carte en cours
		fermerCarte();
		boolean status = true;
		mLog.trace(Log.DEBUG, "ouvrirCarte", "ouverture de la carte=" + fich);
		// déroulement normal
		if (!Tools.isFileExiste(fich)) {
			// cherche un fichier dans tous les noms possibles
			String nvNom = Tools.getNomFichierExiste(fich, Tools.getNomDuDossier(Proprietes.getProps().getFileName()));
			if (nvNom != null) {
				fich = nvNom;
				mLog.trace(Log.DEBUG, "ouvrirCarte", "Carte trouvée sur=" + fich);
			}
		}
		try {
			// m_carte is replaced before the read result is known. After a failed read the window
			// holds the new, partly read map rather than the previous one.
			m_carte = new Carte(fich, this);
			// une carte introuvable sous tous ses noms possibles n'est pas lue
			status = Tools.isFileExiste(fich) && m_carte.litObjet(fich, null);
			// s'assurer que l'image est prete
			i_objCarte.majImageCarte(m_carte);
			// recalcule et affiche les ascenseurs
			i_scpanFenetre.revalidate();
			if (status) {
				String msg = Lang.getMsg("Carte") + ' ' + m_carte.getNomCarte();
				// la carte est-elle calibrée
				if (m_carte.isCalibrated()) {
					msg = Tools.formatChaineParam(Lang.getMsg("Carte %% calibrée"), new Object[]{m_carte.getNomCarte()});
					// mise à jour des informations règles aux dessus et sur le côté de l'image
					m_regleCol.majRegleCarte(m_carte);
					m_regleRow.majRegleCarte(m_carte);
				} else {
					// Rulers are hidden for an uncalibrated map. For a calibrated one they are
					// only updated above and their visibility is left as it was.
					afficheRegleCarte(false);
				}
				setMessageInfo(msg);
			} else {
				setMessageInfo(Lang.getMsg("Echec ouverture") + ' ' + Tools.getNomFichierSeul(fich));
				// Message d'information
				Tools.afficheInformationMessage(2, 
						Lang.getMsg("Erreur lors de l'ouverture de la carte") + ' ' + fich + '\n'
						+ Lang.getMsg("Un ou plusieurs fichiers n'ont pus être lus complêtement."));
			}
			// indication au menu que la carte est ouverte
			if (status) {
				// The menu is told about the new map only on a full read. The checks below still
				// run on a partial read.
				setNewCarteIsOpen(fich);
			}
			// recherche s'il n'y a pas de points topo dans le quadrillage de la carte
			majInfosCarte();
			ArrayList<Obj_ImageGraph> lst = m_carte.getListPointsKO();
			if (lst != null && lst.size() > 0) {
				Tools.afficheInformationMessage(
						2, Lang.getMsg("Certains points topographiques ont des coordonnées erronnées ou incomplètes"));
			}
		} catch (OutOfMemoryError em) {
			mLog.trace(Log.CRITIC, em, "ouvrirCarte", Lang.getMsg("Manque de mémoire pour ouvrir la carte") + ' ' + fich);
			String msg = em.getMessage();
			// getMessage() can be null, so the class name is shown instead.
			if (msg == null) {
				msg = em.getClass().getName();
			}
			Tools.afficheInformationMessage(0, Lang.getMsg("Manque de mémoire pour ouvrir la carte")
					+ ' ' + fich + ": " + msg);
			status = false;
		} catch (Exception e) {
			mLog.trace(Log.ERROR, e, "ouvrirCarte", Lang.getMsg("Erreur sur l'ouverture de la carte") + fich);
			String msg = e.getMessage();
			if (msg == null) {
				msg = e.getClass().getName();
			}
			Tools.afficheInformationMessage(0, Lang.getMsg("Erreur lors de l'ouverture de la carte")
					+ fich + ": " + msg);
			status = false;
		}
		// Both catch blocks fall through to here, so the running flag set at the start is cleared
		// on every caught path.
		this.setIsRunningProcess(false);
		return status;
	}
	
	/**
	 * Fermeture de la carte, cela enregistre la carte si elle a été modifiée
	 */
	private void fermerCarte() {
		// affiche la boite de dialogue sur la sauvegarde de la carte si elle a été modifié
		if (m_carte != null && m_carte.isModified()) {
			// With PR_ENREGAUTO set, a modified map is saved without asking.
			boolean sauvegarder = mProps.getPropertieBool(Proprietes.PR_ENREGAUTO);
			mLog.trace(Log.DEBUG, "fermerCarte","La carte " + m_carte.getNomCarte()
					+ " a été modifiée et doit être sauvegardée");
			// créé la requête seulement si nécessaire, cad que le paramètre PR_ENREGAUTO est désactivé
			if (!sauvegarder) {
				sauvegarder = Tools.poseQuestion(0, Lang.getMsg("Attention!"), Lang.getMsg("Des informations sur la carte")
						+ ' ' + m_carte.getNomCarte() + ' '
						+ Lang.getMsg("ont changées. Voulez-vous enregistrer les modifications ?"));
			} 
			if (sauvegarder) {
				// A map without a file name goes through the save-as dialog. If the user cancels
				// there, the map is not saved and closing continues.
				if (m_carte.isNomFichierDefini()) {
					m_carte.sauveSiNouveau(null, null);
				} else {
					// demande si l'utilisateur veut la sauvegarder
					this.enregistrerCarteSous();
				}
			} else {
				mLog.trace(Log.DEBUG, "fermerCarte", "Pas de données à sauvegarder");
			}
			// Point info is cleared only on this path, that is only when the closed map was
			// modified.
			majInfoPtTopo(null, "");
		}
	}

	/**
	 * ecriture des Infos de l'objet carte dans le fichier par defaut
	 * @return true si l'enregistrement de fait
	 */
	protected boolean enregistrerCarte() {
		mLog.trace(Log.DEBUG, "enregistrerCarte", "Enregistrement de la carte");
		if (m_carte.isNomFichierDefini()) {
			// ecritObjet returns null on failure.
			if (m_carte.ecritObjet(null, null) != null) {
				setMessageInfo(Lang.getMsg("Carte sauvegardée"));
				return true;
			} else {
				return false;
			}
		} else {
			return this.enregistrerCarteSous();
		}
	}
	
	/**
	 * Choix du fichier de proposition d'enregistrer l'objet carte dans un autre fichier
	 * @return true si l'enregistrement est fait, false si l'utilisateur abandonne ou en cas d'échec
	 */
	protected boolean enregistrerCarteSous() {
		mLog.trace(Log.DEBUG, "enregistrerCarteSous", "Enregistrement de la carte");
		// récupération du nom du fichier
		String fich = Tools.demandeNomFichier(0, false);
		if (fich != null) {
			mLog.trace(Log.DEBUG, "enregistrerCarteSous", "Enregistrement de la carte " + fich);
			// ajout du suffixe s'il est manquant
			if (Tools.getSuffixDuFichier(fich) == null) {
				fich += '.' + Proprietes.getProps().getPropertie(Proprietes.PR_SUFFIXCARTO).toLowerCase();
			}
			if (enregistrerCarte(fich)) {
				setNewCarteIsOpen(fich);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Choix du fichier de proposition d'exporter l'objet carte dans un autre fichier,
	 * TOUT L'OBJET CARTE
	 * @return true pour une reussite
	 */
	protected boolean exporterCarteSous() {
		mLog.trace(Log.DEBUG, "exporterCarteSous", "Export de toute la carte");
		// récupération du nom du fichier
		String fich = Tools.demandeNomFichier(5, false);
		if (fich != null) {
			mLog.trace(Log.DEBUG, "exporterCarteSous", "Enregistrement de la carte dans " + fich);
			if (exporterCarteSous(fich)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Enregistrement de la zone de la carte vers un fichier image
	 * L'execution a réussi si elle renvoi "true", sinon en cas
	 * d'annulation ou d'erreur, il n'y a que "false" qui est renvoyé.
	 * Le seul evenement est l'execution d'un Dialog File (warping)
	 * @param zone zone de la carte a enregistrer
	 * @return true si l'enregistrement se fait normalement
	 */
	protected boolean enregistrerResultCarte(Rectangle zone) {
		mLog.trace(Log.DEBUG, "enregistrerResultCarte", "Enregistrement de la restitution de la carte");
		// récupération du nom du fichier
		String fich = Tools.demandeNomFichier(2, false);
		if (fich != null) {
			// vérifie s'il y a une extension
			if (Tools.getSuffixDuFichier(fich) == null) {
				// sinon premier format d'image disponible par défaut
				fich = fich + "." + Timage.getLstFormatImageWrite()[0].toLowerCase();
			}
			mLog.trace(Log.DEBUG, "enregistrerResultCarte", "fich choisi : " + fich);
			return m_carte.exportImageRendu(fich, zone);
		} else {
			return false;
		}
	}
	
	/**
	 * Exporte les imagette de la carte dans un dossier
	 */
	protected boolean exportImagetteCarte() {
		boolean status = true;
		String dossier = Tools.demandeNomFichier(5, false);
		// A cancelled folder choice returns true and shows no message.
		if (dossier == null) {
			return true;
		}
		// ici l'enregistrement est en cours
		setIsRunningProcess(true);
		status = m_carte.exportImagetteCarte(dossier);
		// fin d'enregistrement
		setIsRunningProcess(false);
		// message de fin de traitement
		String msg = Lang.getMsg("Export des images de points terminé avec succes.");
		// Message type 1 is used on success and type 2 on failure, the same codes as the other
		// messages in this class.
		int typeMsg = 1;
		if (!status) {
			msg = Lang.getMsg("Export des images de points terminé en ERREUR. Consultez les logs.");
			typeMsg = 2;
		}
		Tools.afficheInformationMessage(typeMsg, msg);
		return status;
	}
	
	/**
	 * Export vers une couche Shape afin de pouvoir être importé dans Quantum
	 */
	protected boolean exportPlanQGIS() {
		boolean status = true;
		// récupération du calque d'image
		Obj_Calque obj = getSelectedCalque(Obj_Graph.OBJ_CALQ_IMG);
		// déroulement normal
		if (obj != null) {
			// demande le nouveau nom
			String nvNom = Tools.demandeNomFichier(1, false, ExpTopoSHP.getFiltresFichier());
			if (nvNom == null) {
				return false;
			}
			ExpTopoSHP exportTopo = new ExpTopoSHP(obj);
			if (!exportTopo.exportObjet(nvNom)) {
				Tools.afficheInformationMessage(2, Lang.getMsg("Echec de l'export du Calque sous")
						+ ' ' + nvNom);
			} else {
				// enregistrement du calque effectué !
				Tools.afficheInformationMessage(1, Tools.formatChaineParam(
						Lang.getMsg("Export du Calque %% avec succès dans le fichier %%"), new Object[] {obj.getLibelleInfo(), nvNom}));
				mLog.trace(Log.DEBUG, "exportCalquePoint", "Calque " + obj.getLibelleInfo() + " exporté sous " + nvNom);
			}
		}
		// status is never changed here. false comes only from a cancelled file name, and an export
		// failure is reported by message only.
		return status;
	}

	
	/**
	 * Enregistrement de la zone de fond de carte vers un fichier image
	 * L'execution a réussi si elle renvoi "true", sinon en cas
	 * d'annulation ou d'erreur, il n'y a que "false" qui est renvoyé.
	 * Le seul evenement est l'execution d'un Dialog File (warping)
	 * @param zone zone de la carte a enregistrer
	 * @return true si l'enregistrement se fait normalement
	 */
	protected boolean enregistrerFondCarte(Rectangle zone) {
		mLog.trace(Log.DEBUG, "enregistrerResultCarte", "Enregistrement de l'image de fond de la carte");
		// récupération du nom du fichier
		String fich = Tools.demandeNomFichier(2, false);
		if (fich != null) {
			// vérifie s'il y a une extension
			if (Tools.getSuffixDuFichier(fich) == null) {
				// sinon premier format d'image disponible par défaut
				fich = fich + "." + Timage.getLstFormatImageWrite()[0].toLowerCase();
			}
			mLog.trace(Log.DEBUG, "enregistrerFondCarte", "fich choisi : " + fich);
			return m_carte.exportImageFondCarte(fich, zone);
		} else {
			return false;
		}
	}
	
	/**
	 * Enregistre la carte dans le fichier "fich"
	 * @param fich
	 * @return true si l'enregistrement c'est fait
	 */
	private boolean enregistrerCarte(String fich) {
		mLog.trace(Log.DEBUG, "enregistrerCarte", "Enregistrement de la carte sous " + fich);
		// enregistrement
		if (m_carte.ecritObjet(null, fich) != null) {
			setMessageInfo(Lang.getMsg("Carte enregistrée sous") + ' ' + fich);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Exporte la carte dans le fichier "fich"
	 * @param fich
	 * @return true si l'exportation c'est fait
	 */
	private boolean exporterCarteSous(String fich) {
		mLog.trace(Log.DEBUG, "exporterCarteSous", "Export de la carte sous " + fich);
		// enregistrement
		if (m_carte.isNomFichierDefini() && (m_carte.exportObjet(fich, null) != null)) {
			setMessageInfo(Lang.getMsg("Carte exportée sous") + ' ' + fich);
			return true;
		} else {
			Tools.afficheInformationMessage(2, Lang.getMsg("Avant d'exporter cette nouvelle carte, enregistrez la sous un nom qui lui soit propre."));
			return false;
		}
	}
	
	/**
	 * Sélection automatique de points topo suivant une surface définie par 2 coordonnes correspondant
	 * aux points opposées d'un rectangle par glisser deposer de la souris.
	 * Sachant que cette selection se -fait- soit sur un simple clic, soit dynamiquement, un attribut
	 * précise dans ce cas l'achèvement de opereration, à partir du quel on sélectionne un unique point
	 * si il n'y en a qu'un dans la surface voulue. S'il y en a plusieurs, une liste de points s'affiche
	 * afin de choisir l'un d'eux comme avec un simple clic de souris.
	 * Pour aider dans sa tâche, cette fonction informe l'utilisateur du nombre de points topo sélectionnés
	 * @param pt1 premier angle de surface
	 * @param pt2 dernier angle de surface
	 * @param fin true si cette requete intervient lors de l'achèvement d'un choix automatique (relachement de souris)
	 */
	public void selectionAutoPointTopo(Point pt1, Point pt2, boolean fin) {
		if (pt1 == null || pt2 == null) {
			// pas normal
			mLog.trace(Log.WARNING, "selectionAutoPointTopo", Lang.getMsg("Un des coin du rectangle est null"));
		} else {
			// encadrement de la surface à sécurise
			int x = (int)pt1.getX();
			if (pt2.getX() < x) {
				x = (int)pt2.getX();
			}
			int y = (int)pt1.getY();
			if (pt2.getY() < y) {
				y = (int)pt2.getY();
			}
			Rectangle rec = new Rectangle(x, y, (int)Math.abs(pt1.getX() - pt2.getX()), (int)Math.abs(pt1.getY() - pt2.getY()));
			ArrayList<Obj_ImageGraph> lst = m_carte.getListPoints(rec);
			// indique l'activation de la sélection de points dans l'info générale mais ne fait rien d'autre
			int nb = lst.size();
			String msg = Tools.formatChaineParam(Lang.getMsg("Sélection de %% points topo"), new Object[] {nb});
			if (nb == 1) {
				msg = Lang.getMsg("Sélection de 1 point topo") + " (" + lst.get(0).getCode() + ')';
			}
			setMessageInfo(msg);
			if (fin) {
				// supprime la selection d'un objet précèdent
				majInfoPtTopo(null, "");
				// préselection des points topo inclus dans la surface
				if (!m_carte.preSelectObject(rec)) {
					// nettoyage de la selection d'objet
					mLog.trace(Log.DEBUG, "selectionAutoPointTopo", "Aucun point topo sélectionné dans " + rec);
					setMessageInfo(Lang.getMsg("Aucun point topo sélectionné"));
				} else {
					// indique l'objet sélectionné au panneau
					mLog.trace(Log.DEBUG, "selectionAutoPointTopo", "Selection d'un objet");
					ArrayList<Obj_ImageGraph> lstObj = m_carte.getPreSelectedObjects();
					// A single pre-selected point is selected directly. Otherwise the user picks
					// one from a list.
					if (lstObj != null && lstObj.size() == 1) {
						mLog.trace(Log.DEBUG, "selectionAutoPointTopo", "Selection d'un unique objet");
						selectionneObjGraph(lstObj.get(0));
					} else {
						mLog.trace(Log.DEBUG, "selectionAutoPointTopo", "liste = " + lstObj);
						mLog.trace(Log.DEBUG, "selectionAutoPointTopo", "Nb Objets selectionnés : " + lstObj.size());
						FenListPoints fen = new FenListPoints(this, Lang.getMsg("Liste des points topo sélectionnés"), true, lstObj, 0, true);
						Obj_ImageGraph obj = fen.getSelectedObject();
						// nettoyage de la preselection d'objets
						cleanSelection();
						fen.dispose();
						if (obj == null) {
							mLog.trace(Log.DEBUG, "selectionAutoPointTopo", Lang.getMsg("Pas d'objet sélectionné"));
							m_carte.unPreSelectAllObject();
						} else {
							selectionneObjGraph(obj);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Indique à la carte et au panneau l'objet sélectionné
	 * @param obj objet graphique sélectionné
	 */
	private void selectionneObjGraph(Obj_ImageGraph obj) {
		// indication de l'objet à l'objet Carte
		m_carte.setSelectedObject(obj);
		// inidique au panneau d'affichage son nom
		if (Pt_Graph.class.isAssignableFrom(obj.getClass())) {
			Pt_Graph pt = (Pt_Graph)obj;
			majInfoPtTopo(pt, m_carte.getNomCalquePt(pt));
			mLog.trace(Log.DEBUG, "selectionneObjGraph", "Selection du point " + pt.getLibelleInfo());
		} else {
			mLog.trace(Log.ERROR, "selectionneObjGraph", Lang.getMsg("Classe de l'objet : %% à comparer avec %%"),
					new Object[] {obj.getClass().toString(), ": " + Pt_Graph.class.toString()});
		}
		// redessine l'objet sélectionné
		if (isOptimiseAffichage()) {
			this.redessineImageCarte();
		} else {
			this.raffraichirCarte(false);
		}
		// déplace à la position du point sélectionné
		i_objCarte.moveToPosition(obj.getPositionImg());
	}

	/**
	 * nettoyage de la selection d'objet
	 */
	private void cleanSelection() {
		// nettoyage de l'objet selectionné
		m_carte.unSelectObject();
		majInfoPtTopo(null, "");	// vire les infos du point
	}
	
	/**
	 * Calibration de la carte à partir des points de calibration saisis
	 */
	protected void calibrerCarte() {
		// vérifier que ce soit possible
		if (!m_carte.calibrationCarte()) {
			mLog.trace(Log.WARNING, "calibrerCarte", Lang.getMsg("Erreur lors de la calibration de la carte"));
			Tools.afficheInformationMessage(0, Lang.getMsg("Echec lors de la calibration : le nombre de points de calibration est insuffisant ou ils sont mal placés"));
		} else {
			// recalcule de la carte suivant la calibration
			this.recalculerTouteCarte();
			// message d'information
			setMessageInfo(Tools.formatChaineParam(Lang.getMsg("Carte %% calibrée"), new Object[]{m_carte.getNomCarte()}));
			// indiquer le calcul de calibration à l'objet affichant
			majInfosCarte();
			// affichage de la taille
			afficheRegleCarte(true);
		}
	}

	/**
	 * Recalcule seulement les points de calibration de toutes les carte
	 * re-affichage de la carte
	 * @param recalcul true indique d'effectuer le recalcul des points par rapport à la calibration
	 */
	public void raffraichirCarte(boolean recalcul) {
		raffraichirCarte(recalcul, null);
	}
	
	/**
	 * Recalcule seulement les points de calibration de toutes les carte
	 * soit sur toute la carte soit sur une partie (zone)
	 * re-affichage de la carte
	 * @param recalcul true indique d'effectuer le recalcul des points par rapport à la calibration
	 * @param zone zone de repositionnement sur la carte, null pour que ce soit toute la carte
	 */
	public void raffraichirCarte(boolean recalcul, Rectangle zone) {
		this.setIsRunningProcess(true);
		// recalcule de la carte
		if (recalcul) {
			// The progress window is shown only when objects are reprojected. It is closed after
			// the redraw so it covers both steps.
			FenBarreProgression.creer(this, Lang.getMsg("Etat de l'avancement"), true, Lang.getMsg("Raffraichissement de la carte"), 25);
			m_carte.projeteObjets();
		}
		// redessine la carte
		this.redessineImageCarte();
		if (recalcul) {
			FenBarreProgression.fermer();
		}
		this.setIsRunningProcess(false);
	}

	/**
	 * Recalcule de la carte suivant la calibration
	 */
	protected void recalculerTouteCarte() {
		raffraichirCarte(true, null);
	}

	/**
	 * Redessine l'image de la carte sur la zone visible
	 */
	protected void redessineImageCarte() {
		// Only the rectangle currently visible in the viewport is redrawn.
		i_objCarte.majImageCarte(m_carte, i_scpanFenetre.getViewport().getViewRect());
	}
	
	protected boolean isOptimiseAffichage() {
		// Read on each call so that a change of the property takes effect without a restart.
		return Proprietes.getProps().getPropertieBool(Proprietes.PR_OPTIMISAFFICHAGE);
	}

	/**
	 * Choix du fichier du calque à ouvrir
	 */
	public boolean ouvrirCalque() {
		// récupération du nom du fichier
		String fich = Tools.demandeNomFichier(1, true);
		if (fich != null) {
			mLog.trace(Log.DEBUG, "ouvrirCarte", "ouverture du calque " + fich);
			boolean status = ouvrirCalque(fich);
			// recalcule et affiche les ascenseurs
			i_scpanFenetre.revalidate();
			return status;
		} else {
			mLog.trace(Log.DEBUG, "ouvrirCarte", "refus d'ouverture de calque. ");
			return false;
		}
	}
	/**
	 * Ouverture du calque déjà choisi. Un calque est équivalent à un ensemble
	 * d'objets graphiques généralement associés les uns avec les autres créant
	 * ainsi une entitée cohérente : un groupe.
	 * Une fois ouvert, ce calque est affichable par dessus une carte
	 * @param fichier nom du calque à ouvrir
	 * @return true si l'intégration du calque c'est bien passé
	 */
	public boolean ouvrirCalque(String fichier) {
		boolean status = true;
		try {
			mLog.trace(Log.DEBUG, "ouvrirCalque", "ouverture calque " + fichier);
			// ouverture du calque
			if (!m_carte.ajouterCalque(fichier)) {
				Tools.afficheInformationMessage(2, Lang.getMsg("Erreur lors de l'ouverture du calque") + ' ' + fichier
								+ ' ' + Lang.getMsg("intégration impossible dans la carte"));
				// This early return happens before any refresh. The exceptions below cover only
				// the calls inside the try.
				return false;
			}
			mLog.trace(Log.DEBUG, "ouvrirCalque", "après ouverture calque sur carte");
			// raffraichir la carte
			this.raffraichirCarte(false);
			// indiquer dans la liste des layers que c'est bon
			setMessageInfo(Tools.formatChaineParam(Lang.getMsg("Calque %% ajouté"), new Object[] {Tools.calculLibFichierAffiche(fichier)}));
			majInfosCalques();
			// affichage des erreurs sur calque de point: ici cela concerne une fenetre d'erreurs
			ArrayList<Obj_ImageGraph> lst = m_carte.getListPointsKO(fichier);
			if (lst != null && lst.size() > 0) {
				Tools.afficheInformationMessage(
						2, Lang.getMsg("Certains points topographiques ont des coordonnées erronnées ou incomplètes"));
			}
		} catch (OutOfMemoryError em) {
			mLog.trace(Log.CRITIC, em, "ouvrirCalque", Lang.getMsg("Manque de mémoire pour ouvrir le calque") + ' ' + fichier);
			String msg = em.getMessage();
			if (msg == null) {
				msg = em.getClass().getName();
			}
			Tools.afficheInformationMessage(0, Lang.getMsg("Manque de mémoire pour ouvrir le calque")
					+ ' ' + fichier + ": " + msg);
			status = false;
		} catch (Exception e) {
			mLog.trace(Log.ERROR, "ouvrirCalque", Lang.getMsg("Erreur sur l'ouverture du calque") + ' ' + fichier);
			mLog.trace(Log.ERROR, e, "ouvrirCalque", null);
			Tools.afficheInformationMessage(0, Lang.getMsg("Erreur sur l'ouverture du calque") + ' ' + fichier);
			status = false;
		}
		return status;
	}
	
	/**
	 * Récupération d'un calque du type demandé ; s'il y en a plusieurs,
	 * l'utilisateur le choisit dans une liste
	 * @param type type des calques proposés
	 * @return le calque choisi, null sinon
	 */
	protected Obj_Calque getSelectedCalque(int type) {
		mLog.trace(Log.DEBUG, "getSelectedCalque", "début");
		ArrayList<Obj_Calque> lst = m_carte.getListCalques(type);
		// Il y a 'le' seul calque
		if (lst.size() == 1) {
			return (Obj_Calque)lst.get(0);
		} else {
			mLog.trace(Log.DEBUG, "getSelectedCalque", "recherche dans une fenetre de la liste des calques");
			// récupération de la liste des calques
			ArrayList<Obj_ImageGraph> lst2 = new ArrayList<Obj_ImageGraph>(20);
			for (int i = 0; i < lst.size(); i++) {
				lst2.add((Obj_ImageGraph)lst.get(i));
			}
			FenListPoints fen = new FenListPoints(this, Lang.getMsg("Liste des calques"),
					true, lst2, 2, true);
			// The choice is read right after construction, and null means nothing was picked.
			return (Obj_Calque)fen.getSelectedObject();
		}	
	}
	/**
	 * Récupération d'un calque parmi tous les calques de la carte
	 * @return le calque choisi, null sinon
	 */
	protected Obj_Calque getSelectedCalque() {
		return getSelectedCalque(Obj_Graph.OBJ_ALL);
	}

	/**
	 * Modification d'un calque choisi par l'utilisateur
	 */
	public void modifierCalque() {
		Obj_Calque obj = getSelectedCalque();
		// déroulement normal
		if (obj != null) {
			// modification du calque suivant type
			if (m_carte.modifierCalque(obj)) {
				// indiquer dans la liste des layers que c'est bon
				setMessageInfo(Tools.formatChaineParam(Lang.getMsg("Calque %% mis à jour"), new Object[] {obj.getLibelleInfo()}));
				majInfosCalques();
				// redessiner la carte
				this.redessineImageCarte();
			}
			mLog.trace(Log.DEBUG, "modifierCalque", "Calque " + obj.getLibelleInfo() + " à modifier");
		}
	}
	
	/**
	 * Export d'un calque de points dans un fichier choisi par l'utilisateur
	 */
	protected void exportCalquePoint() {
		Obj_Calque obj = getSelectedCalque(Obj_Graph.OBJ_CALQ_PTS);
		// déroulement normal
		if (obj != null) {
			// demande le nouveau nom
			String nvNom = Tools.demandeNomFichier(1, false);
			if (nvNom == null) {
				return;
			} else {
				// enregistrement du calque
				if (!m_carte.exporterCalqueSous(obj, nvNom)) {
					Tools.afficheInformationMessage(2, Lang.getMsg("Echec de l'export du Calque sous")
							+ ' ' + nvNom);
				} else {
					// enregistrement du calque effectué !
					Tools.afficheInformationMessage(1, Tools.formatChaineParam(
							Lang.getMsg("Export du Calque %% avec succès dans le fichier %%"), new Object[] {obj.getLibelleInfo(), nvNom}));
					mLog.trace(Log.DEBUG, "exportCalquePoint", "Calque " + obj.getLibelleInfo() + " exporté sous " + nvNom);
				}
			}
		}
	}

	/**
	 * Modification du style d'un calque choisi par l'utilisateur
	 */
	public void modifierStyleCalque() {
		Obj_Calque obj = getSelectedCalque();
		// déroulement normal
		if (obj != null) {
			// modification du calque suivant type
			if (m_carte.modifierStyleCalque(obj)) {
				// indiquer dans la liste des layers que c'est bon
				setMessageInfo(Tools.formatChaineParam(Lang.getMsg("Calque %% mis à jour"), new Object[] {obj.getLibelleInfo()}));
				majInfosCalques();
				// redessiner la carte
				this.redessineImageCarte();
			}
			mLog.trace(Log.DEBUG, "modifierStyleCalque", "Calque " + obj.getLibelleInfo() + " à modifier");
		}
	}

	/**
	 * Réorganisation de l'ordre d'affichage des calques.
	 * Une fenêtre popup proposera tous les calques de la carte et l'admin 
	 * pourra monter ou descendre le calque sur la liste.
	 */
	public void ordonnerAffichageCalque() {
		// calcule de la liste des calques de point + image
		FenOrdonnerCalques fen = new FenOrdonnerCalques(this, Lang.getMsg("Ordonnancement du tracé des calques"),
				true, m_carte.getListCalques(Obj_Graph.OBJ_ALL));
		int[] tab = fen.getListeTriee();
		// A null array means the ordering window gave no result. The view and layer list are
		// refreshed only when the map accepts the new order.
		if ((tab != null) && m_carte.reordonneCalques(tab)) {
			// raffraichir les calques
			this.raffraichirCarte(false);
			majListeCalques();
		}
		// Disposed only after the sorted list has been read from it.
		fen.dispose();
	}
	
	/**
	 * Enregistrement du calque sous son nom de fichier d'origine
	 */
	protected void enregistrerCalque() {
		Obj_Graph obj = getSelectedCalque();
		// déroulement normal
		if (obj != null) {
			// ecritubre dans le fichier
			if (obj.ecritObjet(null, null) == null) {
				Tools.afficheInformationMessage(2, Lang.getMsg("Echec lors de la sauvegarde du calque") + ' ' + obj.getLibelleInfo());
			} else {
				setMessageInfo(Tools.formatChaineParam(Lang.getMsg("Calque %% enregistré"), new Object[] {obj.getLibelleInfo()}));
			}
		}
	}
	
	/**
	 * Enregistre sous un autre nom un calque choisi par l'utilisateur
	 */
	protected void enregistrerCalqueSous() {
		Obj_Calque obj = getSelectedCalque();
		// déroulement normal
		if (obj != null) {
			// demande le nom du fichier à enregistrer
			String nomFich = Tools.demandeNomFichier(1, false);
			if (nomFich != null) {
				if (m_carte.enregistreCalqueSous(obj, nomFich)) {
					setMessageInfo(Lang.getMsg("Calque") + ' ' + obj.getLibelleInfo() + ' ' + Lang.getMsg("enregistré sous") + ' ' + nomFich);
					majInfosCalques();
				} else {
					Tools.afficheInformationMessage(2, Lang.getMsg("Echec lors de la sauvegarde du calque")
							+ ' ' + obj.getLibelleInfo());
				}
			}
		}
	}

	/**
	 * Création d'un nouveau calque de points vide dont le nom de fichier sera
	 * à déterminer par une fenêtre demandant le nom du fichier
	 */
	protected void creerNouveauCalquePoint() {
		// récupération du fichier car il doit etre nouveau
		String fichier = Tools.demandeNomFichier(1, false);
		if (fichier == null) {
			return;
		}
		// ajout du type de fichier si necessaire
		if (Tools.getSuffixDuFichier(fichier) == null) {
			fichier += "." + (new LstPtTAB()).getTypesFichier()[0].toLowerCase();
		} else if (!Tools.getSuffixDuFichier(fichier).toUpperCase().equals((new LstPtTAB()).getTypesFichier()[0])){
			fichier = Tools.getNomFichierSansSuffix(fichier) + "." + (new LstPtTAB()).getTypesFichier()[0].toLowerCase();
		}
		// création du nouveau calque
		m_carte.creerNouveauCalquePoint(fichier);
		setMessageInfo(Tools.formatChaineParam(Lang.getMsg("Nouveau calque %% créé"), new Object[] {Tools.calculLibFichierAffiche(fichier)}));
		majInfosCalques();
	}
	
	/**
	 * affiche la liste des points qui sont sur la carte
	 * (true) ou hors d'elle (false)
	 * @param present true = pts présent
	 */
	protected void afficheListePointsCarte(boolean present) {
		// recherche s'il n'y a pas de points topo dans le quadrillage de la carte
		String titre = Lang.getMsg("Liste des points topo hors carte");
		ArrayList<Obj_ImageGraph> lstObj;
		// present chooses between points inside and outside the map, with no zone restriction
		// (null).
		if (present) {
			lstObj = m_carte.getListPoints(null);
			titre = Lang.getMsg("Liste des points topo sur la carte");
		} else {
			lstObj = m_carte.getListPointsExterieur(null);
		}
		// si pas de points on ne va pas plus loin !!!
		if (lstObj.size() == 0) {
			String msg = Lang.getMsg("Aucun point topo sur la carte");
			if (!present) {
				msg = Lang.getMsg("Aucun point topo en dehors de la carte");
			}
			Tools.afficheInformationMessage(1, msg);
		} else {
			FenListPoints fen = new FenListPoints(this, titre,
					true, lstObj, 0, true);
			// récupération de l'objet sélectionné
			Obj_ImageGraph obj = fen.getSelectedObject();
			if (obj != null) {
				// The chosen point is marked selected in Carte even when it lies outside the map.
				m_carte.setSelectedObject(obj);
				// affichage des infos
				majInfoPtsSelected(obj, present);
			}
			fen.dispose();
		}
	}

	/**
	 * Maj les infos dans les fenetres label sur les points selectionnes
	 * @param obj objet graphique qui doit s'afficher
	 * @param present true s'il est présent sur la carte
	 */
	public void majInfoPtsSelected(Obj_ImageGraph obj, boolean present) {
		// null and non-point objects are ignored.
		if ((obj != null) && Pt_Graph.class.isAssignableFrom(obj.getClass())){
			Pt_Graph pt = (Pt_Graph)obj;
			// inidique au panneau d'affichage son nom
			majInfoPtTopo(pt, m_carte.getNomCalquePt(pt));
			mLog.trace(Log.DEBUG, "afficheListePointsCarte", "Selection du point " + pt.getLibelleInfo());
			// Only points on the map move the view. For points outside, only the info panel is
			// updated.
			if (present) {
				// indication à la fenetre d'affichage
				setMessageInfo(Lang.getMsg("Sélection du point") + ' ' + pt.getCode());
				// indication à l'objet Carte
				m_carte.setSelectedObject(obj);
				// redessiner à la position de l'objet
				redessineImageCarte();
				// déplace à la position du point sélectionné
				moveToObject(obj);
			}
		}
	}
	
	/**
	 * Déplace la fenetre de carte à la position de l'objet
	 * @param obj: objet concerné par le déplacement de la carte
	 */
	public void moveToObject(Obj_Graph obj) {
		// obj must not be null.
		i_objCarte.moveToPosition(obj.getPositionImg());
	}

	/**
	 * affiche la liste des points qui sont sur la carte
	 * mais dont les données ne sont pas conformes au quadrillage
	 */
	protected void afficheListePointsKO() {
		// recherche s'il n'y a pas de points topo dans le quadrillage de la carte
		String titre = Lang.getMsg("Liste des points aux coordonnée erronnées");
		ArrayList<Obj_ImageGraph> lstObj = m_carte.getListPointsKO();
		// si pas de points on ne va pas plus loin !!!
		if (lstObj.size() == 0) {
			String msg = Lang.getMsg("Aucun point topo ayant de mauvaises coordonnées n'est présent sur la carte");
			Tools.afficheInformationMessage(1, msg);
		} else {
			FenListPoints fen = new FenListPoints(this, titre,
					true, lstObj, 0, false);
			// Disposed once its constructor has returned. No selection is read from this list.
			fen.dispose();
		}
	}

	/**
	 * affiche la liste des points topo dont les données ne sont pas conformes au quadrillage
	 */
	protected void afficheListePointsErr() {
		// recherche s'il n'y a pas de points topo dans le quadrillage de la carte
		String titre = Lang.getMsg("Liste des points avec des données erronnées");
		ArrayList<String> lstObj = m_carte.getListPointsDataErr();
		// si pas de points on ne va pas plus loin !!!
		if (lstObj.size() == 0) {
			String msg = Lang.getMsg("Aucun point topo ayant des données erronnées n'est présent sur la carte");
			Tools.afficheInformationMessage(1, msg);
		} else {
			FenListPoints fen = new FenListPoints(this, titre,
					true, lstObj, false);
			fen.dispose();
		}
	}

	/**
	 * Clic droit de la sourie pour afficher le menu popup
	 * @param point position du curseur en coordonnées image
	 */
	public void afficheMenuClique(Point point) {
		// récupération de la position du curseur de la sourie
		JPopupMenu i_popupClique = new JPopupMenu();
		// le nombre d'elements
		int nb = 0;

		// Each action command string must match what CarteMouseListener handles, since it receives
		// every item.
		if (m_carte.isCalibrated()) {
			// affichage du sous-menu des points topographiques
			JMenuItem item = new JMenuItem(Lang.getMsg("Ajouter point topo"));
			item.setActionCommand("AjoutPointTopo");
			item.addActionListener(m_mouseListener);
			i_popupClique.add(item);
			nb++;
			// ajout d'un calque d'image seulement si un point topo est sélectionné
			if (m_carte.getSelectedPoint() != null) {
				item = new JMenuItem(Lang.getMsg("Ajouter un calque d'image"));
				item.setActionCommand("AjoutCalqueImg");
				item.addActionListener(m_mouseListener);
				i_popupClique.add(item);
				nb++;
			}
		}
		// ajout d'un point de calibration
		if (m_carte.isImageOpen()) {
			JMenuItem item = new JMenuItem(Lang.getMsg("Ajouter point de calibration"));
			item.setActionCommand("AjoutPointCalib");
			item.addActionListener(m_mouseListener);
			i_popupClique.add(item);
			nb++;
		}
		// le curvimètre
		if (m_carte.isCalibrated()) {
			JMenuItem item = new JMenuItem(Lang.getMsg("Distance entre 2 points (curvimètre)"));
			item.setActionCommand("Curvimetre");
			item.addActionListener(m_mouseListener);
			i_popupClique.add(item);
			nb++;
		}
		// ajout des éléments manipulant une fenetre rectangulaire de la carte
		// si il y a une selection
		if (m_mouseListener.isZoneSelected()) {
			i_popupClique.addSeparator();
			// recentrage de la carte
			JMenuItem item = new JMenuItem(Lang.getMsg("Recadrer la carte"));
			item.setActionCommand("RecadreCarte");
			item.addActionListener(m_mouseListener);
			i_popupClique.add(item);
			nb++;
			// enregistrement de la zone de fond de carte
			item = new JMenuItem(Lang.getMsg("Enregister le fond de carte (sélectionné)"));
			item.setActionCommand("EnregFondZone");
			item.addActionListener(m_mouseListener);
			i_popupClique.add(item);
			nb++;
			// enregistrement de la selection de la carte avec les objets
			item = new JMenuItem(Lang.getMsg("Enregister la carte résultat (sélectionnée)"));
			item.setActionCommand("EnregCarteZone");
			item.addActionListener(m_mouseListener);
			i_popupClique.add(item);
			nb++;
		}
		// With no item added, no empty menu is shown.
		if (nb > 0) {
			// affichage sur la carte si au moins un des élements existe
			i_popupClique.pack();
			// point is in the coordinates of i_objCarte, which is the component the menu is shown
			// on.
			i_popupClique.show(i_objCarte, point.x, point.y);
		}
	}

	/**
	 * Ajout d'un nouveau point de calibration à la position du point (en pixels)
	 * si elle a lieu sur la carte, message d'information dans le cas contraire
	 * @param posit position du pointeur de souris
	 */
	public void ajouterNouveauPtCalibSurCarte(Point posit) {
	}

	/**
	 * ajout d'un nouveau point topo sur un calque ponctuel qui est déjà créé (genre LST/TAB)
	 * @param posit position du point à ajouter
	 */
	public void ajouterNouveauPtSurCalque(Point posit) {
		if (m_carte.ajouterNouveauPtSurCalque(posit)) {
			// After a successful add, the selected point in Carte is the one shown.
			Pt_Graph pt = m_carte.getSelectedPoint();
			if (pt != null) {
				majInfoPtsSelected(pt, true);
			}
			majInfosCalques();
		}
	}

	/**
	 * ajout d'un nouveau calque plan à un point déjà sélectionné
	 */
	public void ajouterNouveauCalquePlan() {
		// The image layer is attached to the selected point, so the command stops without one.
		if (m_carte.getSelectedPoint() == null) {
			Tools.afficheInformationMessage(2,
					Lang.getMsg("Sélectionnez le point topographique associé à calque de plan, puis relancez la commande"));
			return;
		}
		// choisir le nom du FICHIER ... et faire le traitement
		String fich = Tools.demandeNomFichier(6, true);
		if (fich != null) {
			if (m_carte.ajouterNouveauCalquePlan(fich)) {
				majInfosCalques();
				if (isOptimiseAffichage()) {
					redessineImageCarte();
				} else {
					raffraichirCarte(false);
				}
				setMessageInfo(Lang.getMsg("Calque d'image ajouté"));
			}
		}
	}

	/**
	 * Afficher la fenêtre des outils de curvimétrie
	 */
	public void afficherOutilsCurvimetre(Point pt) {
		// instanciation de la fenêtre
		m_fenCurvimetre = new FenCurvimetre(this, Lang.getMsg("Curvimètre : distance de points"));
		//  la position de départ
		if (pt != null) {
			Matrice mat = m_carte.getPositionTerrain(pt.x,pt.y);
			if (mat != null) {
				m_fenCurvimetre.setNewStartPosition(mat.getX(), mat.getY());
			}
		} else {
			m_fenCurvimetre.clearData();
		}
		// indique à l'ecouteur le demarrage de la fenetre
		m_mouseListener.ouvertureCurvimetre(true);
	}
	
	/**
	 * fermeture de la fenetre du curvimetre
	 */
	public void fermetureCurvimetre() {
		// supprime les lignes tracées
		m_mouseListener.ouvertureCurvimetre(false);
		// redessine les points
		this.raffraichirCarte(false);
	}
	
	/**
	 * Repositionnement du curseur : appui touche escape
	 */
	public void resetPositionCurvimetre() {
		m_mouseListener.resetPositionCurvimetre();
	}
	
	/**
	 * Choix du mode de mesure (option pour la fenêtre du curvimètre)
	 * @param selected mode choisi dans la fenêtre du curvimètre
	 */
	public void setModeCurvimetre(boolean selected) {
		m_mouseListener.setModeCurvimetre(selected);
	}

	/**
	 * recadrage de tous les objets graphiques dans la zone définie par un rectangle
	 * @param zone zone de recadrage
	 */
	public void recadrerCarteZone(Rectangle zone) {
		// appel pour décaler l'image sur la carte ainsi que les objets rattachés
        if (!m_carte.recadrerCarteZone(zone)) {
        	mLog.trace(Log.ERROR, "recadrerCarteZone", Lang.getMsg("Erreur lors du recadrage de la carte"));
			Tools.afficheInformationMessage(0, Lang.getMsg("Erreur lors du recadrage de la carte"));
        } else {
			// mise à jour des tailles de la carte, puis mise à jour de l'affichage
        	recalculerTouteCarte();
			// ajustement des ascenceurs
			recadreCarteAGauche();
			// indiquer le calcul de calibration à l'objet affichant
			majInfosCarte();
        }
	}
	
	/**
	 * enregistrement de la zone de la carte dans une image
	 * @param zone la zone à enregistrer
	 * @param avecData true pour enregistrer la carte avec ses objets, false pour le seul fond de carte
	 */
	public void enregistrerZone(Rectangle zone, boolean avecData) {
		// avecData chooses the rendered map with its objects or the bare background image.
		if (avecData) {
			enregistrerResultCarte(zone);
		} else {
			enregistrerFondCarte(zone);
		}
	}

	/**
	 * Affiche ou pas les informations dans l'écran sur la carte
	 * @param affiche true si l'on doit assurer l'affichage
	 */
	protected void afficheRegleCarte(boolean affiche) {
		if (affiche) {
			// The rulers are updated before being shown, so they never show the values of a
			// previous map.
			majRegleCarte();
			m_regleCol.setVisible(true);
			m_regleRow.setVisible(true);
		} else {
			m_regleCol.setVisible(false);
			m_regleRow.setVisible(false);
		}
	}
	
	/**
	 * Mise à jour de l'affichage des infos sur les échelles horizontale et verticale dans la réglette
	 */
	protected void majRegleCarte() {
		m_regleCol.majRegleCarte(m_carte);
		m_regleRow.majRegleCarte(m_carte);
	}

	// visualisation du calcul en cours
	@Override
	public void setIsRunningProcess(boolean visible) {
	}

	/**
	 * indique à l'interface graphique qu'une nouvelle carte est ouverte (pour indiquer au menu le changement)
	 * @param fichier nom du fichier qui contient l'image
	 */
	protected void setNewCarteIsOpen(String fichier) {
	}

	/**
	 * Indique au panel d'information que les infos d'un point ont été sélectionnées
	 * @param pt le point topo sélectionné
	 * @param nomCalque le nom du calque auquel le point topo appartient
	 */
	protected void majInfoPtTopo(Pt_Graph pt, String nomCalque) {
	}
	
	/**
	 * Evènement sur la modif d'au moins un calque
	 */
	protected void majInfosCalques() {
	}

	/**
	 * Mise à jour de la liste des calques à partir de la carte
	 */
	protected void majListeCalques() {
	}

	/**
	 * Mise à jour de l'information de la carte
	 * Cela concerne le menu principal. L'impression et le import
	 * de calque de Points sont liés à la calibration de la carte
	 * On teste si elle est effectuée, cela doit être determiné
	 * auparavant, à la création de la carte pour les CARTO ou
	 * par le LOAD pour le cas où la carte est sauvegardée en TIF
	 */
	protected void majInfosCarte() {
	}
}
