/*
 * A non-modal dialog that shows the distance and bearing between points supplied by its parent map
 * window, and can add segments up along a path. The parent calls setPointPosition for each
 * position. The first position becomes the start, and later ones get their distance and angle from
 * that start. While the checkbox is on, a confirmed point adds its segment to the total and
 * becomes the new start. The checkbox and the i_btClear and i_btFermer buttons call back into the
 * parent through setModeCurvimetre, resetPositionCurvimetre and fermetureCurvimetre, so the parent
 * must be a FenKartoCarte.
 */
package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.ihm.FenKartoCarte;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Gestion de l'IHM de la fenêtre du curvimètre
 */
public class FenCurvimetre extends JDialog implements ActionListener, WindowListener, ChangeListener {
    private static final long serialVersionUID = 1L;

    Log mLog = new Log("FenCurvimetre");

    /**
     * Only m_x1 is tested against -1 (in setPointPosition) to decide whether a start point exists.
     */
    private double m_x1 = -1, m_y1 = -1;          //coordonnées du premier point (-1 si aucun)
    /**
     * Sum of confirmed segments; it grows only while the curvimeter is active and is reset to 0 by
     * clearData.
     */
    private double m_distanceTotale = 0;
    private JCheckBox i_cbCurvimetre = new JCheckBox(Lang.getMsg("Activer le Curvimètre"), false);
    private JTextField i_tfDistanceCumul = new JTextField();
    private JTextField i_tfX1 = new JTextField();
    private JTextField i_tfY1 = new JTextField();
    private JTextField i_tfDistance = new JTextField();
    private JTextField i_tfAngle = new JTextField();
    private JButton i_btFermer;
    private JButton i_btClear;
    private FenKartoCarte m_fenPere;
    /**
     * Last selection state handled by stateChanged, used to ignore change events that do not alter
     * the selection.
     */
    private boolean m_oldStateCurvi = false;



    /**
     * Constructeur
     * @param frm père de la fenêtre
     * @param title titre de la fenêtre
     */
    public FenCurvimetre(Frame frm, String title) {
        // false makes the dialog non-modal, so the map window stays usable while it is open; the
        // later cast throws ClassCastException unless frm is a FenKartoCarte.
        super(frm, title, false);
        mLog.trace(Log.DEBUG, "FenCurvimetre", "création de l'ihm");
        initIHM();
        m_fenPere = (FenKartoCarte)frm;
        addWindowListener(this);
        setVisible(true);
        toFront();
        pack();
        mLog.trace(Log.DEBUG, "FenCurvimetre", "fin de création de l'ihm");
    }


    //-------------------------- IHM -----------------------------

    //création de l'IHM
    private void initIHM() {
        i_btFermer = new JButton(Lang.getMsg("Fermer"));
        i_btClear = new JButton(Lang.getMsg("Effacer"));
        i_btFermer.addActionListener(this);
        i_btClear.addActionListener(this);
        JPanel pan = new JPanel();
        // GridLayout(0,2) places components two per row in the order they are added, so each
        // ajouteLigne call fills one row; the GridBagConstraints passed there do not affect
        // placement.
        pan.setLayout(new GridLayout(0,2));

        int index = 0;
        ajouteLigne(pan, index ++, new JLabel(Lang.getMsg("Position de départ")), new JLabel(" "));
        ajouteLigne(pan, index ++, new JLabel("X :"), i_tfX1);
        ajouteLigne(pan, index ++, new JLabel("Y :"), i_tfY1);
        ajouteLigne(pan, index ++, new JLabel(Lang.getMsg("Distance") + ": "), i_tfDistance);
        ajouteLigne(pan, index ++, new JLabel(Lang.getMsg("Angle Nord (de calibration)") + ": "), i_tfAngle);

        i_cbCurvimetre.addChangeListener(this);
        ajouteLigne(pan, index ++, i_cbCurvimetre, new JLabel(" "));
        ajouteLigne(pan, index ++, new JLabel(Lang.getMsg("Distance totale parcourrue") + ": "), i_tfDistanceCumul);

        ajouteLigne(pan, index ++, i_btFermer, i_btClear);
        add(pan);
        pan.repaint();

    }

    /**
     * ajoute une ligne à l'IHM
     * @param pan le panel
     * @param ligne le numéro de la ligne
     * @param lab le composant de gauche
     * @param field le composant de droite
     */
    private void ajouteLigne(JPanel pan, int ligne, JComponent lab, JComponent field) {
        lab.setForeground(Color.black);
        lab.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
        pan.add(lab, new GridBagConstraints(0,ligne,1,1,0,0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        pan.add(field, new GridBagConstraints(1,ligne,1,1,1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
    }

    //-------------------------- /IHM -----------------------------

    /**
     * Démarre/arrête de curvimètre
     * @param state true pour démarrer, false pour arrêter
     */
    private void startCurvimetre(boolean state) {
        m_fenPere.setModeCurvimetre(state);
    }

    /**
     * Quitte le curvimètre
     */
    public void quitter() {
        // Hides the dialog, tells the parent, then releases the window; both i_btFermer and the
        // window's close button end here.
        setVisible(false);
        m_fenPere.fermetureCurvimetre();
        dispose();
    }

    /**
     * efface les données
     */
    public void clearData() {
        // Setting m_x1 back to -1 makes the next point a new start; the parent is also asked to
        // reset its own curvimeter position.
        m_x1 = -1;
        m_y1 = -1;
        m_distanceTotale = 0;
        i_tfX1.setText("");
        i_tfY1.setText("");
        i_tfDistance.setText("");
        i_tfDistanceCumul.setText("");
        i_tfAngle.setText("");
        m_fenPere.resetPositionCurvimetre();
    }


    /**
     * initialise la donnée 1  (position de départ)
     * @param x
     * @param y
     */
    public void setNewStartPosition(double x, double y) {
        m_x1 = x;
        m_y1 = y;
        // Coordinates are shown with 3 decimals; distance and angle are cleared because they
        // referred to the previous start.
        i_tfX1.setText(Tools.printDoubleDecimal(x,3));
        i_tfY1.setText(Tools.printDoubleDecimal(y,3));
        i_tfDistance.setText("");
        i_tfAngle.setText("");

    }

    /**
     * affiche les données
     * @param x position x du point
     * @param y position y du point
     * @param confirme true si le point est validé (cumul de la distance)
     */
    public void setPointPosition(double x, double y, boolean confirme) {
        // Without a start point, the position only becomes the start and nothing is measured.
        if (m_x1 == -1) {
            setNewStartPosition(x, y);
        } else {
            double diffx = (x-m_x1);
            double diffy = (y-m_y1);
            // atan2 takes the x difference first, so the angle runs from the +y axis toward +x,
            // and negative results are shifted into 0..360. From (0,0): (3,4) gives 36.87° and
            // distance 5, (0,-1) gives 180°, and (-1,0) gives -90°, which is shown as 270°.
            double theta = 180 * Math.atan2(diffx, diffy) /Math.PI;
            if (theta<0) theta += 360.0;
            double distance = Math.sqrt(diffx*diffx + diffy*diffy);

            i_tfDistance.setText(Tools.printDoubleDecimal(distance,3));
            i_tfAngle.setText(Tools.printDoubleDecimal(theta,2));
            // When active, an unconfirmed point shows the running total plus the pending segment:
            // a total of 10 and a distance of 5 display 15. Confirming adds the 5 to the total,
            // moves the start to this point and zeroes distance, so 15 is shown and the next
            // segment starts here. When inactive the start never moves, so every point is measured
            // from the same start.
            if (isCurvimetreActif()) {
                if (confirme) {
                    m_distanceTotale += distance;
                    m_x1 = x;
                    m_y1 = y;
                    distance = 0;
                }
                i_tfDistanceCumul.setText(Tools.printDoubleDecimal(m_distanceTotale + distance,3));
            }
        }
    }


    /**
     * retourne true ssi le curvimètre est actif
     * @return true ssi le curvimètre est actif
     */
    public boolean isCurvimetreActif() {
        return i_cbCurvimetre.isSelected();
    }

    // -------------------------- gestion des événements -----------------------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(i_btFermer)) {
            quitter();
        } else if (e.getSource().equals(i_btClear)) {
            clearData();
        }
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        if (evt.getSource().equals(i_cbCurvimetre)) {
            // JCheckBox change events also fire for rollover and press, not only for selection, so
            // the stored state filters them out. On a real toggle the data is cleared before the
            // parent's mode is switched.
            if (m_oldStateCurvi != i_cbCurvimetre.isSelected()) {
                clearData();
                startCurvimetre(i_cbCurvimetre.isSelected());
                m_oldStateCurvi = i_cbCurvimetre.isSelected();
            }
        }
    }

    @Override
    public void windowClosing(WindowEvent e) {
        quitter();
    }

    @Override
    public void windowActivated(WindowEvent e) {}

    @Override
    public void windowClosed(WindowEvent e) {}

    @Override
    public void windowDeactivated(WindowEvent e) {}

    @Override
    public void windowDeiconified(WindowEvent e) {}

    @Override
    public void windowIconified(WindowEvent e) {}

    @Override
    public void windowOpened(WindowEvent e) {}

}
