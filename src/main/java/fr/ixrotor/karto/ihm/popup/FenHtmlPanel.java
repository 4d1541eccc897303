package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 *          Fentre d'affichage d'une page web. L'affichage se fait via un
 *          JEditorPan
 * 
 */
public class FenHtmlPanel extends JFrame implements HyperlinkListener
{
  private static final long serialVersionUID = 1L;

  // stockage d'un objet de log
  private Log mLog = new Log("FenHtmlPanel");

  /**
   * zone d'affichage de l'URL (non modifiable)
   */
  JTextField m_txtUrl = new JTextField(40);

  /**
   * panel de contenu de la page web
   */
  JEditorPane m_pageWeb;

  /**
   * scroll bar associée au panel d'affichage
   */
  JScrollPane m_spWeb;

  /**
   * Constructeur de la fenetre d'affichage d'une page web
   * 
   * @param titre
   *          titre de la fenetre
   * @param url
   *          url de la page web a afficher
   * @param index
   *          ancre interne a la page web (peut etre null)
   * 
   * @throws HeadlessException
   */
  public FenHtmlPanel(String titre, String url, String index)
      throws HeadlessException
  {
    super(titre);

    m_txtUrl.setEditable(false);

    // puis on ajoute le panel d'affichage de la page
    m_pageWeb = new JEditorPane();
    m_pageWeb.setEditable(false);
    m_pageWeb.addHyperlinkListener(this);
    m_pageWeb.setEditable(false);

    // ajout d'ascenseurs
    m_spWeb = new JScrollPane(m_pageWeb);
    m_spWeb.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    JPanel pan = new JPanel(new BorderLayout());
    pan.add(BorderLayout.NORTH, m_txtUrl);
    pan.add(BorderLayout.CENTER, m_spWeb);

    add(pan);

    // paramétrage de la page
    displayURL(url, index);

    pan.validate();

    Tools.setIconsKarto(this);
    pack();
    this.setMinimumSize(new Dimension(800, 600));

    // This is a JFrame, not a modal dialog, so the constructor returns while the window stays
    // open.
    this.setVisible(true);

  }

  /**
   * gestion de l'appuie sur un lien
   */
  
  public void hyperlinkUpdate(HyperlinkEvent event)
  {
    // recherche du changement d'url evenement de type activation d'un hyperlien
    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      // changement de l'uRL dans la zone dedié
      m_txtUrl.setText(event.getURL().toString());

      // Links aimed at a frame are handed to the document, so only that frame changes. Other links
      // reload the whole pane with the link URL, anchor included.
      if (event instanceof HTMLFrameHyperlinkEvent)
      {
        HTMLDocument doc = (HTMLDocument) m_pageWeb.getDocument();
        doc.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) event);
      } else
      {
        // affichage de la page suivant le nouvel url
        displayURL(m_txtUrl.getText(), null);
      }
    }
  }

  /**
   * on affiche la page web dont l'url est passée en paramètres
   * 
   * @param url
   *          url de la page web
   * @param index
   *          ancre interne a la page web (peut etre null)
   */
  private void displayURL(String url, String index)
  {
    // on affiche l'url
    m_txtUrl.setText(url);

    // An existing local path becomes a file: URL, e.g. "doc/aide.html" gives "file:" plus its
    // absolute path. Anything else is passed to URL unchanged, and only a warning is logged.
    if (Tools.isFileExiste(url))
    {
      mLog.trace(Log.DEBUG, "displayURL", "fichier " + url + " trouvé");
      url = "file:" + new File(url).getAbsolutePath();
    } else
    {
      mLog.trace(Log.WARNING, "displayURL", Lang.getMsg("Fichier introuvable:")
          + url);
    }

    // si ancre, on l'ajoute
    if ((index != null) && (index.length() > 0))
    {
      // index is appended as is, so it must carry its own "#", e.g. "#intro".
      url += index;
    }

    try
    {
      // On failure the error is logged and the pane keeps its previous content.
      m_pageWeb.setPage(new URL(url));
      m_pageWeb.revalidate();

      // redimension de la fenetre
      Dimension dim = this.getSize();
      mLog.trace(Log.DEBUG, "displayURL", "taille fen= " + dim.width + "x"
          + dim.height);

      // Enforces at least 500x500 here; the constructor then raises the minimum to 800x600 after
      // pack.
      if (dim.height < 500 || dim.width < 500)
        this.setMinimumSize(new Dimension(500, 500));

    } catch (MalformedURLException eurl)
    {
      mLog.trace(Log.ERROR, "displayURL", Lang
          .getMsg("Erreur sur l'ouverture de l'adresse %%. Erreur d'url."),
          new Object[] { url });
    } catch (IOException e)
    {
      mLog.trace(Log.ERROR, "displayURL", Lang.getMsg("Erreur sur l'ouverture de l'adresse %%. Page innaccessible."),
          new Object[] { url });
    }
  }
}
