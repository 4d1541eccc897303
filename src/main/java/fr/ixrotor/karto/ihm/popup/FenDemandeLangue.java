package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.ihm.PanelImage;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Fenetre demandant la langue souhaité lors de la première utilisation du
 * logiciel. La liste de langue sera définie directement dans la fonction
 * 
 * 
 */
public class FenDemandeLangue extends JDialog implements ActionListener,
		WindowListener {
	private static final long serialVersionUID = 1L;

	// panel
	ButtonGroup i_rdLangue = new ButtonGroup();

	// liste des libellés à afficher
	String[] m_lstLangue = { "Français", "English", "Espagnol", "Italian",
			"Deutsche" };

	// liste des boutons
	JRadioButton[] i_rdTabLang = new JRadioButton[m_lstLangue.length];

	// code correspondant à la langue
	Locale[] m_codeLang = { new Locale("fr", "FR"), new Locale("en", "GB"),
			new Locale("es", "ES"), new Locale("it", "IT"),
			new Locale("de", "DE") };

	// bouton d'enregistrement
	JButton i_btOK = new JButton(Lang.getMsg("OK"));

	/**
	 * initialisation de la fenetre
	 * 
	 * @throws HeadlessException
	 */
	public FenDemandeLangue() throws HeadlessException {
		// The cast picks the JDialog(Dialog, String, boolean) constructor, since a bare null would
		// match several. The dialog has no owner and is modal, so the setVisible(true) at the end
		// blocks until the dialog is hidden.
		super((Dialog) null, "Choix de la langue utilisée", true);

		// ajout des libellés
		int index = 0;
		JLabel titre = new JLabel(Lang
				.getMsg("Langue utilisée pour l'interface de Karto"));
		titre.setForeground(Color.black);

		JPanel pan = new JPanel(new GridBagLayout());
		// The title spans the three columns that ajouteLigne uses: blank label, radio button,
		// flag.
		pan.add(titre, new GridBagConstraints(0, index++, 3, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		// Empty row that spaces the title from the radio buttons.
		ajouteLigne(pan, index++, new JLabel(""), new JLabel(""), null);

		// ajout des boutons radios
		PanelImage img;
		// Index i ties m_lstLangue[i], i_rdTabLang[i] and m_codeLang[i] together. The arrays must
		// keep the same order, and m_codeLang needs at least as many entries as m_lstLangue.
		for (int i = 0; i < i_rdTabLang.length; i++) {
			i_rdTabLang[i] = new JRadioButton(m_lstLangue[i]);
			i_rdLangue.add(i_rdTabLang[i]);

			// ajout d'un panel avec icone
			img = new PanelImage();

			// The blank label fills column 0, so the radio buttons sit indented from the left
			// edge.
			String blanc = "            ";
			ajouteLigne(pan, index++, new JLabel(blanc), i_rdTabLang[i], img);
			// The flag file is chosen from the country code alone, e.g. "GB" for the second entry.
			img.chargeImage(Lang
					.getNomFichierFlag(m_codeLang[i].getCountry()));

		}

		// ajout du bouton ok
		ajouteLigne(pan, index++, null, i_btOK, null);
		i_btOK.addActionListener(this);

		// The first entry is preselected, so a choice exists even if OK is clicked straight away.
		i_rdTabLang[0].setSelected(true);

		// ecoute de fermture de la fenetre
		addWindowListener(this);

		// on en déduit la taille de la fenetre, puis on recentre
		Tools.setIconsKarto(this);
		add(pan);
		pack();
		setMinimumSize(new Dimension(100, 100));
		setLocationRelativeTo(null);
		// Because the dialog is modal, the constructor returns only after OK hides it or the
		// window is closed.
		setVisible(true);
	}

  /**
   * Ajoute une ligne au panel passé en paramètres, avec les éléments demandés
   * si null on passe
   * 
   * @param pan Panel ou ajouté les élément
   * @param ligne numéro de la ligne commencé a 0
   * @param elem1 element a placé pour la 1ere colone, si null on passe
   * @param elem2 element a placé pour la 2eme colone
   * @param elem3 element a placé pour la 3eme colone, si null on passe
   */
  private void ajouteLigne(JPanel pan, int ligne, JComponent elem1,
      JComponent elem2, JComponent elem3)
  {
    // Lays out one row over columns 0 to 2. Only elem1 and elem3 may be null; elem2 is always
    // added.
    GridBagConstraints gbc;

    // si null on passe
    if (elem1 != null)
    {
      elem1.setForeground(Color.black);
      gbc = new GridBagConstraints(0, ligne, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0,
              0), 0, 0);
      pan.add(elem1, gbc);
    }

    elem2.setForeground(Color.black);
    // Columns 1 and 2 take weightx 1.0 and share any extra width. Column 0 keeps its preferred
    // width.
    gbc = new GridBagConstraints(1, ligne, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0);
    pan.add(elem2, gbc);

    if (elem3 != null)
    {
      elem3.setForeground(Color.black);
      gbc = new GridBagConstraints(2, ligne, 1, 1, 1.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0,
              0), 0, 0);
      pan.add(elem3, gbc);
    }
  }

	/**
	 * on défini la langue en paramètre
	 */
	private void setLang() {
		// on recupère la langue et les coordonées
		int ind = 0;
		// ind stays 0 when no button is selected, which falls back to the first locale.
		for (int i = 0; i < i_rdTabLang.length; i++)
			if (i_rdTabLang[i].isSelected()) {
				ind = i;
				break;
			}

		Lang.setLang(m_codeLang[ind].getLanguage(), m_codeLang[ind].getCountry());
	}

	//***************************
	// Gestion des ecouteurs
	//***************************
	/**
	 * Gestion de la détection de l'appuis du bouton OK
	 */
	public void actionPerformed(ActionEvent evt) {
		// detection de l'appuis du bouton OK
		if (evt.getSource().equals(i_btOK)) {
			setLang();
			this.setVisible(false);
		}
	}


	/**
	 * Empty methods required by WindowListener; only windowClosing acts.
	 */
	public void windowActivated(WindowEvent evt) {
	}


	public void windowClosed(WindowEvent evt) {
	}


	/**
	 * Interception de la fermeture de la fenetre On défini alors la langue
	 * utilisée pour les messages en utilisant la fonction statique
	 * Lang.setLang
	 */
	public void windowClosing(WindowEvent evt) {
		// Closing the window without OK still applies the selected button, unless Lang already
		// reports a language as set. Hiding through OK does not reach this method.
		if (!Lang.isLangSet())
			setLang();
	}


	public void windowDeactivated(WindowEvent evt) {
	}


	public void windowDeiconified(WindowEvent evt) {
	}


	public void windowIconified(WindowEvent evt) {
	}


	public void windowOpened(WindowEvent evt) {
	}


}
