package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Barre de progression : fenetre d'information de chargement de carte ou d'enregistrement de carte...
 */
public class FenBarreProgression extends JDialog implements ActionListener
{
    Log mLog = new Log("FenBarreProgression");
    /**
     * Numero de version de la classe pour la serialisation
     */
    private static final long serialVersionUID = 1L;
    /**
     * instance de la fenetre d'information (static)
     */
    private static FenBarreProgression m_fenInfo = null;
    
    /**
     * Barre de chargement
     */
    protected JProgressBar i_barre = new JProgressBar();
    /**
     * Bouton OK
     */
    protected JButton i_btOK = new JButton(Lang.getMsg("Fermer"));
    
    /**
     * Duree du chargement
     */
    JTextField i_duree = new JTextField("", 10);

    /**
     * Message d'information
     */
    JLabel i_message = new JLabel(" ");

    /**
     * heure de debut du traitement
     */
    private long m_debut;
    
    /**
     * Valeur du pas d'avancement
     */
    protected int m_valeurPas = 1;

    /**
     * derniere valeur de barre affichee
     */
    protected int m_lastPas = 0;

    /**
     * constructeur (la fenetre est toujours non modale)
     */
    public FenBarreProgression(Frame owner, String title, boolean modal, String lib)
    {
        // The modal argument is ignored and the dialog is always non-modal, so the caller keeps
        // running and can advance the bar while it is shown.
        super(owner, title, false);
        
        initPanel(lib);
        
        setLocationRelativeTo(null);

        if (Proprietes.getProps().isModeGraph())
        {
            pack();
            setMinimumSize(new Dimension(600, 300));
            setVisible(true);
            // Paints the content right away instead of waiting for a queued repaint.
            getContentPane().paintAll(getGraphics());
            Tools.setIconsKarto(this);
            repaint();
            // The start time is taken once the window is shown, so the displayed duration leaves
            // out window setup.
            m_debut = System.currentTimeMillis();
            pack();
            repaint();
        }
    }

    /**
     * allocation des composants graphiques
     */
    private void initPanel(String libelle)
    {
        JPanel pan = new JPanel(new BorderLayout());
        JLabel lib = new JLabel(libelle);
        pan.add(lib, BorderLayout.NORTH);
        
        JPanel pan2 = new JPanel(new BorderLayout());
        pan2.add(new JLabel(Lang.getMsg("Durée du traitement")+": "), BorderLayout.CENTER);
        pan2.add(i_duree, BorderLayout.EAST);
        i_duree.setEnabled(false);
        pan2.add(i_btOK, BorderLayout.SOUTH);

        JPanel pan3 = new JPanel(new BorderLayout());
        pan3.add(i_barre, BorderLayout.NORTH);
        pan3.add(new JLabel(" "), BorderLayout.CENTER);
        pan3.add(i_message, BorderLayout.SOUTH);
        
        pan.add(pan3, BorderLayout.CENTER);
        pan.add(pan2, BorderLayout.SOUTH);

        i_btOK.addActionListener(this);
        i_barre.setValue(0);

        add(pan);
        getContentPane().paintAll(getGraphics());
    }

    /**
     * creation de l'objet d'info du chargement
     */
    public static void creer(Frame owner, String title, boolean modal, String lib, int step)
    {
        // Only one progress window exists at a time: a second creer while one is open is ignored,
        // along with its title, label and step.
        if (m_fenInfo != null)
            return;

        if (!Tools.isGraphMode())
            return;

        m_fenInfo = new FenBarreProgression(owner, title, modal, lib);
        m_fenInfo.setPasAvance(step);
    }
    
    /**
     * positionne la valeur du pas d'avancement
     */
    private void setPasAvance(int step)
    {
        m_valeurPas = step;
    }

    /**
     * positionne le niveau d'avancement
     */
    public void setValue(int val)
    {
        i_barre.setValue(val);
        long t1 = System.currentTimeMillis();
        // Elapsed milliseconds become seconds, e.g. 2345 ms gives 2.345 before the " sec" suffix.
        String duree = Tools.tronc3Decim((t1 - m_debut) / 1000.0) + " sec";
        i_duree.setText(duree);
        repaint();
        getContentPane().paintAll(getGraphics());
    }

    /**
     * positionne le niveau d'avancement et le message
     */
    private void setValue(int val, String message)
    {
        if (message != null)
            i_message.setText(message);

        setValue(val);
    }

    /**
     * avance d'un pas de la barre
     */
    private void avanceUnPas(String message)
    {
        // Advances by one step but never past 100; with a step of 30 the bar goes 30, 60, 90, 100.
        if (m_lastPas + m_valeurPas < 100)
            m_lastPas += m_valeurPas;
        else
            m_lastPas = 100;

        setValue(m_lastPas, message);

    }

    /**
     * avance d'un incrément la derniere etape dans un intervalle
     */
    private void incrementeMini()
    {
        // Moves the bar by 1 without passing the end of the current step or 100; with m_lastPas 30
        // and step 30 it climbs at most to 60.
        if (i_barre.getValue() < 100 && i_barre.getValue() < m_lastPas + m_valeurPas)
            setValue(i_barre.getValue()+1);
    }

    /**
     * avance d'un pas de la barre, version statique
     */
    public static void avanceUnPasStatic(String message)
    {
        // Does nothing when no window exists, so callers need not check graph mode first.
        if (m_fenInfo != null)
            m_fenInfo.avanceUnPas(message);
    }

    /**
     * avance d'un increment dans une intervalle
     */
    public static void incrementeMiniStatic()
    {
        if (m_fenInfo != null)
            m_fenInfo.incrementeMini();
    }

    /**
     * destruction de la fenetre en mode static
     */
    public static void fermer()
    {
        if (m_fenInfo != null)
        {
            // Hides the window and clears the instance so a later creer can build a new one.
            m_fenInfo.setVisible(false);
            m_fenInfo = null;
        }

    }

    /**
     * Attention : methode qui indique l'action des boutons
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource().equals(i_btOK))
        {
            setVisible(false);
            // Closing with the button also clears the instance, so later static calls do nothing.
            if (m_fenInfo != null)
            {
                m_fenInfo = null;
            }
        }

    }
}
