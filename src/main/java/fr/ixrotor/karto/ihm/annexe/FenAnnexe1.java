package fr.ixrotor.karto.ihm.annexe;

import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.ihm.PanelImage;
import fr.ixrotor.karto.tools.FiltreKartoFile;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**Fenêtre d'affichage des fichiers textes rtf, html
 */
public class FenAnnexe1 extends Obj_FenAnnexe implements HyperlinkListener,
		ActionListener {
	private Log mLog = new Log("FenAnnexe1"); //$NON-NLS-1$
	/** si ce n'est pas une page html (par exemple image)
	 */
	boolean m_isImage = false;
	/** url à afficher si c'est une page externe
	 */
	JTextField m_txtUrl;
	/** panel pour visualisation de l'annexe
	 */
	JComponent m_page;
	/** scroll pane correspondant à la page
	 */
	JScrollPane m_sp;
	/** Bouton quitter
	 */
	JButton m_quitter;
	/** Contient le texte à afficher
	 */
	String m_localText = null;
	private static final long serialVersionUID=3015364305553546017L;
	
	/**Initialisation de la fenetre
	 * @param titre titre de la fenetre
	 * @param code code associé à l'objet
	 * @param libelle libelle pour propriétés, ...
	 */
	public void init(String titre, String code, String libelle) {
		// The parent init runs first; the components below are then added to the window it has
		// prepared.
		super.init(titre, code, libelle);
		m_txtUrl = new JTextField(40);
		m_txtUrl.setEditable(false);
		m_quitter = new JButton(Lang.getMsg("Fermer")); //$NON-NLS-1$
		m_quitter.addActionListener(this);
		m_sp = new JScrollPane();
		// The vertical bar is always shown, so the viewport width stays the same whether or not a
		// page overflows.
		m_sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		JPanel pan = new JPanel(new BorderLayout());
		pan.add(BorderLayout.NORTH, m_txtUrl);
		pan.add(BorderLayout.CENTER, m_sp);
		pan.add(BorderLayout.SOUTH, m_quitter);
		add(pan);
		pan.validate();
		Tools.setIconsKarto(this);
		pack();
	}
	/** Fixe le fichier texte à afficher si ce n'est pas annexe
	 * @param txt texte à afficher dans la page
	 */
	public void setText(String txt){
		m_localText=txt;
	}
	/**Affiche l'annexe demandé ici un doc html local distant
	 * @param annexe chemin du fichier à charger
	 * @return true si ok
	 */
	public boolean showAnnexe(String annexe) {
		String fic=annexe;
		// With a local text, fic is set to "" so it is non-null: the file lookup and the URL check
		// are skipped, and annexe becomes "".
		if (m_localText!=null){
			fic="";
		} else {
			fic=Tools.getNomFichierExiste(annexe, Proprietes.getProps()
					.getPropertie(Proprietes.PR_DIRANNEX));
		}
		// A name that no file lookup resolves is kept only if it is a valid web URL; otherwise the
		// window is not shown.
		if (fic != null)
			annexe = fic;
		else if (!Tools.isUrlValid(annexe)) {
			mLog
					.trace(
							Log.ERROR,
							"showAnnexe", Lang.getMsg("Le fichier %% est introuvable, et ce n'est pas une urlweb valide"), new Object[] { annexe }); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		int taille = Proprietes.getProps().getPropertieInt(
				Proprietes.PR_TAILLEFENANNEX1);
		// Local text takes priority over the file type.
		if (m_localText!=null){
			JEditorPane page = new JEditorPane();
			page.setEditable(false);
			page.addHyperlinkListener(this);
			page.setEditable(false);
			page.setText(m_localText);
			m_page = page;
		}
		else if (isTextDocument(annexe) || !isImageDocument(annexe)) {
			JEditorPane page = new JEditorPane();
			page.setEditable(false);
			page.addHyperlinkListener(this);
			page.setEditable(false);
			m_page = page;
		} else if (isImageDocument(annexe)) {
			// Images use their own size property, and m_isImage stops displayURL from treating
			// m_page as a JEditorPane.
			taille = Proprietes.getProps().getPropertieInt(
					Proprietes.PR_TAILLEFENANNEX2);
			m_isImage = true;
			PanelImage page = new PanelImage();
			if (Tools.isUrlValid(annexe)) {
				if (!page.chargeImageFromURL(annexe)) {
					mLog
							.trace(
									Log.ERROR,
									"showAnnexe", Lang.getMsg("Erreur d'ouverture de l'image") + " " + annexe); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			} else if (!page.chargeImage(annexe)) {
				mLog
						.trace(
								Log.ERROR,
								"showAnnexe", Lang.getMsg("Erreur d'ouverture de l'image") + " " + annexe); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			m_page = page;
		}
		// displayURL must run after m_page is placed in the viewport, because it loads into and
		// revalidates m_page.
		m_sp.setViewportView(m_page);
		displayURL(annexe, null);
		revalidate();
		pack();
		Dimension dim = getSize();
		// The minimum is a taille x taille square whenever either side is short. For example,
		// taille 400 and a packed 300x500 window give a 400x400 minimum.
		if (dim.height < taille || dim.width < taille) {
			setMinimumSize(new Dimension(taille, taille));
		}
		setVisible(true); 
		
		return true;
	}
	/** Retourne le tableau des types de fichiers image et texte supportés
	 * @return le tableau des types de fichiers supportés
	 * @return String[]
	 */
	public static String[] getTypesFichier2(){
		// Image formats come first, then text formats. With 3 image formats the array has 7
		// entries and text formats sit at indices 3 to 6.
		String[] lst1=Timage.getLstFormatImageRead();
		String[] lst2=getLstFormatTxt();
		String[] lst=new String[lst1.length+lst2.length];
		for(int i=0;i<lst1.length;i++){
			lst[i]=lst1[i];
		}
		for(int i=0;i<lst2.length;i++){
			lst[lst1.length+i]=lst2[i];
		}
		return lst;
	}
	/* (non-Javadoc)
	 * @see fr.ixrotor.karto.ihm.annexe.Obj_FenAnnexe#getTypesFichier()
	 */
	public String[] getTypesFichier() {
		return getTypesFichier2();
	}
	/** Retourne la liste des filtres de fichiers traités par cette classe
	 * @return javax.swing.filechooser.FileFilter
	 */
	public static FileFilter getFiltresFichier(){
		return new FiltreKartoFile(Lang.getMsg("Fichiers textes"),getTypesFichier2());
	}
	/** Tableau des types de fichiers textes supportés
	 * @return String[]
	 */
	private static String[] getLstFormatTxt() {
		// Kept in upper case, because isTextDocument upper-cases the suffix before comparing.
		return new String[] { "TXT", "RTF", "HTML", "HTM" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
	/* (non-Javadoc)
	 * @param event Evenement reçu
	 * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent)
	 */
	public void hyperlinkUpdate(HyperlinkEvent event) {
		// Only clicks are handled; entered and exited events are ignored.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			m_txtUrl.setText(event.getURL().toString());
			// Frame links are applied to the current HTMLDocument in place. Other links reload the
			// whole pane from the URL.
			if (event instanceof HTMLFrameHyperlinkEvent) {
				HTMLDocument doc = (HTMLDocument) ((JEditorPane) m_page)
						.getDocument();
				doc
						.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) event);
			} else {
				displayURL(m_txtUrl.getText(), null);
			}
		}
	}
	/**Affiche l'url passée en paramètre
	 * @param url url du fichier à charger
	 * @param index index à rajouter
	 */
	private void displayURL(String url, String index) {
		if(m_localText==null){
			m_txtUrl.setText(url);
			// An existing local path becomes a "file:" URL with an absolute path, since URL needs
			// a protocol.
			if (Tools.isFileExiste(url)) {
				mLog.trace(Log.DEBUG, "displayURL", "fichier " + url		 //$NON-NLS-1$ //$NON-NLS-2$
								+ " trouvé"); //$NON-NLS-1$
				url = "file:" + new File(url).getAbsolutePath(); //$NON-NLS-1$
			} else if (!Tools.isUrlValid(url))
				mLog.trace(Log.WARNING, "displayURL", Lang.getMsg("Le fichier %% est introuvable"), new Object[] {url} ); //$NON-NLS-1$ //$NON-NLS-2$
			// The index is appended after that conversion, so it follows the full URL.
			if (index != null && index.length() > 0)
				url += index;
		}
		try {
			// Images and local text are not loaded here, so m_page is cast to JEditorPane only for
			// pages loaded from a file or URL.
			if (!m_isImage && m_localText==null)
				((JEditorPane) m_page).setPage(new URL(url));
			m_page.revalidate();
			Dimension dim = getSize();
			mLog.trace(Log.DEBUG, "displayURL", //$NON-NLS-1$
					"taille fen= " + dim.width + "x" + dim.height); //$NON-NLS-1$ //$NON-NLS-2$
			int taille = Proprietes.getProps().getPropertieInt(
					Proprietes.PR_TAILLEFENANNEX1);
			if (dim.height < taille || dim.width < taille) {
				setMinimumSize(new Dimension(taille, taille));
			}
		} catch (MalformedURLException eurl) {
			mLog.trace(
					Log.ERROR,
					"displayURL", Lang.getMsg("Erreur sur l'ouverture de l'adresse %%. Erreur d'url."), new Object[] { url } ); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			mLog.trace(
					Log.ERROR,
					"displayURL", Lang.getMsg("Erreur sur l'ouverture de l'adresse %%. Page innaccessible."), new Object[] { url }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (m_localText==null)
			mLog.trace(Log.DEBUG, "displayURL", "fichier " + url //$NON-NLS-1$ //$NON-NLS-2$
							+ " trouvé"); //$NON-NLS-1$
	}
	/**Sur fermeture de la fenêtre
	 * @param e windowevent
	 */
	public void windowClosed(WindowEvent e) {
		mLog.trace(Log.DEBUG, "windowClosed",
		("Fermeture de la page des annexes de ") //$NON-NLS-1$
						+ m_code);
		dispose();
	}
	/**Retourne si un fichier est une image
	 * @param annexe Nom du fichier
	 * @return true si image, false sinon
	 */
	private boolean isImageDocument(String annexe) {
		return Timage.isFichierImage(annexe);
	}
	/**
	 * @param annexe Nom du fichier
	 * @return boolean si fichier texte
	 * @return vrai si document text
	 */
	private boolean isTextDocument(String annexe) {
		String suffix = Tools.getSuffixDuFichier(annexe);
		if (suffix == null)
			return false;
		suffix = suffix.toUpperCase();
		String[] lst = getLstFormatTxt();
		for (int i = 0; i < lst.length; i++) {
			if (suffix.equals(lst[i]))
				return true;
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(m_quitter)) {
			this.setVisible(false);
			mLog.trace(Log.DEBUG, "actionPerformed", //$NON-NLS-1$
					"Fermeture de la fenetre d'annexe"); //$NON-NLS-1$
			this.dispose();
		} else {
			mLog.trace(Log.WARNING, "actionPerformed", //$NON-NLS-1$
					Lang.getMsg("Action inconnue sur la page")); //$NON-NLS-1$
		}
	}
}
