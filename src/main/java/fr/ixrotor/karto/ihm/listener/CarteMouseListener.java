/*
 * Turns mouse events and popup-menu commands on the map window into marks and actions. A left drag
 * draws a selection rectangle and asks the window to auto-select the points inside it. A left
 * click marks a cross, and a right click opens a menu whose commands act on that mark or on the
 * last rectangle. With the curvimeter open, clicks draw lines from an anchor point, and in segment
 * mode they chain into steps kept in m_lstStepCurvi. Each drawing call is repeated with the same
 * points to remove the mark, as the existing REMOVE comments show, so the m_oldPt fields remember
 * what is on screen until cleanOldTrace erases it.
 */
package fr.ixrotor.karto.ihm.listener;

import fr.ixrotor.karto.ihm.FenKartoCarte;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;

public class CarteMouseListener implements MouseListener, MouseMotionListener, ActionListener {

	private Log mLog = new Log("CarteMouseListener");

	FenKartoCarte m_ihm;

	/**
	 * Drag origin, set by the first mouseDragged event rather than by mousePressed, and cleared on
	 * release.
	 */
	Point m_ptStart = null;
	/**
	 * Left-press point; when the curvimeter is closed, mouseReleased repeats the plus sign drawn
	 * here to remove it, then clears this field.
	 */
	Point m_ptPressed = null;
	/**
	 * Moving end: the rectangle corner during a drag, or the end of the rubber line from m_ptCurvi
	 * while the curvimeter is open.
	 */
	Point m_ptCourant = null;
	/**
	 * What stays on screen after a release or click (a cross or a rectangle corner); cleanOldTrace
	 * erases it and menu commands use it as their target point.
	 */
	Point m_oldPtStart;
	Point m_oldPtCourant;
	/**
	 * Curvimeter anchor; null until a start click or the Curvimetre command sets it.
	 */
	Point m_ptCurvi;

	/**
	 * Copies of clicked points in segment mode; non-null only after setModeCurvimetre(true).
	 */
	ArrayList<Point> m_lstStepCurvi = null;
	boolean m_isCurvimetreOpen = false;
	boolean m_isModeCurvimetre = false;

	public CarteMouseListener(FenKartoCarte fen) {
		m_ihm = fen;
	}

	/**
	 * Closing also leaves segment mode, but stored steps and drawn lines are not erased here.
	 */
	public void ouvertureCurvimetre(boolean ouvert) {
		m_isCurvimetreOpen = ouvert;
		if (ouvert == false)
			m_isModeCurvimetre = false;
	}

	/**
	 * Erases the current marks so that the next click starts a new measure: in segment mode every
	 * stored step is removed; otherwise the anchor cross and the rubber line are removed.
	 */
	public void resetPositionCurvimetre() {
		cleanOldTrace();

		if (m_isModeCurvimetre)
			setModeCurvimetre(true);
		else if (m_ptCurvi != null) {
			m_ihm.traceCroix(m_ptCurvi.x, m_ptCurvi.y);
			m_ihm.tracerLigneTransparence(m_ptCurvi, m_ptCourant);
		}

		m_ptCurvi = null;
	}

	/**
	 * Repeats each stored cross and segment once to erase them: for steps A, B, C it draws cross
	 * A, line A-B, cross B, line B-C, then cross C. It then drops the anchor and starts an empty
	 * step list only when selected is true.
	 */
	public void setModeCurvimetre(boolean selected) {
		if (m_lstStepCurvi != null) {
			if (m_lstStepCurvi.size() > 0) {
				Point pt1 = m_lstStepCurvi.get(0);
				for (int i = 1; i < m_lstStepCurvi.size(); i++) {
					Point pt2 = m_lstStepCurvi.get(i);
					m_ihm.traceCroix(pt1.x, pt1.y);
					m_ihm.tracerLigneTransparence(pt1, pt2);
					pt1 = pt2;
				}
				if (pt1 != null)
					m_ihm.traceCroix(pt1.x, pt1.y);
			}
			m_lstStepCurvi = null;
		}

		m_ptCurvi = null;
		m_oldPtStart = null;

		mLog.trace(Log.DEBUG, "setModeCurvimetre",
				"Passe en mode curvimetre : " + selected);

		m_isModeCurvimetre = selected;
		if (selected)
			m_lstStepCurvi = new ArrayList<Point>();
	}

	/**
	 * True only once a release has stored both a start and a current point, that is after a
	 * completed drag; a plain click sets m_oldPtStart alone.
	 */
	public boolean isZoneSelected() {
		if ((m_oldPtCourant == null) || (m_oldPtStart == null))
			return false;
		else
			return true;
	}

	/**
	 * Builds a rectangle from corners given in any order: (50,80) and (10,20) give x=10, y=20,
	 * width 40, height 60.
	 */
	private Rectangle getRectangle(Point pt1, Point pt2) {
		int x = Math.min(pt1.x, pt2.x);
		int y = Math.min(pt1.y, pt2.y);
		return new Rectangle(x, y, Math.abs(pt1.x - pt2.x),
				Math.abs(pt1.y - pt2.y));
	}

	/**
	 * Removes the marks remembered in m_oldPtStart and m_oldPtCourant and clears what it removed;
	 * with the curvimeter closed it removes the rectangle first, then any leftover cross.
	 */
	private void cleanOldTrace() {

		if (m_isCurvimetreOpen) {
			if (m_oldPtStart == null)
				return;
			else if (m_isModeCurvimetre)
				m_ihm.tracerLigneTransparence(m_ptCurvi, m_oldPtStart);
			else {
				if (m_oldPtStart != null) {
					// Skips when the old point is the anchor itself, so the start cross and its
					// line stay on screen.
					if ((m_ptCurvi == null)
							|| (m_ptCurvi.x != m_oldPtStart.x)
							|| (m_ptCurvi.y != m_oldPtStart.y)) {
						m_ihm.traceCroix(m_oldPtStart.x, m_oldPtStart.y);
						m_ihm.tracerLigneTransparence(m_ptCurvi, m_oldPtStart);
						m_oldPtStart = null;
					}
				}
			}
		} else {
			if (m_oldPtCourant != null) {
				m_ihm.tracerRectangleTransparence(m_oldPtStart, m_oldPtCourant);
				m_oldPtStart = null;
				m_oldPtCourant = null;
			}
			if (m_oldPtStart != null) {
				m_ihm.traceCroix(m_oldPtStart.x, m_oldPtStart.y);
				m_oldPtStart = null;
			}
		}
	}

	// Gestion du survol de la souris pour effectuer la sélection
	// des points du tracé
	public void mouseDragged(MouseEvent e) {

		// Cas du 1er passage, on ne trace aucun rectangle car il n'y
		// a aucune origine de définie
		if (m_ptStart == null) {
			m_ptStart = e.getPoint();
			return;
		}

		// REMOVE OLD RETANGLE DELIMITATION
		if (m_ptCourant != null)
			m_ihm.tracerRectangleTransparence(m_ptStart, m_ptCourant);

		// ADD NEW RETANGLE TO DELIMIT
		m_ptCourant = e.getPoint();
		m_ihm.tracerRectangleTransparence(m_ptStart, m_ptCourant);
		m_ihm.setMessagePosition(e.getX(), e.getY());

		// Selection en automatique de la liste des traits de traces
		m_ihm.selectionAutoPointTopo(m_ptStart, m_ptCourant, false);

	}

	public void mouseMoved(MouseEvent e) {
		// Affichage des coordonnées de la souris
		m_ihm.setMessagePosition(e.getX(), e.getY());

		// Affichage du curvimètre
		if (m_isCurvimetreOpen && (m_ptCurvi != null)) {
			// The rubber line follows the cursor: the previous line is drawn again to erase it,
			// then the new one is drawn and its end is kept for the next erase.
			m_ihm.setPointPositionCurvimetre(e.getX(), e.getY(), false, false);
			if (m_ptCourant != null)
				// Suppression de la précédente trace
				m_ihm.tracerLigneTransparence(m_ptCurvi, m_ptCourant);
			m_ptCourant = e.getPoint();
			m_ihm.tracerLigneTransparence(m_ptCurvi, m_ptCourant);
		}

	}

	public void mouseEntered(MouseEvent e) {
		return;
	}

	public void mouseExited(MouseEvent e) {
		return;
	}

	public void mousePressed(MouseEvent e) {
		// Gestion du clic droit:
		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		// Remove the previous mark before this press draws new ones.
		cleanOldTrace();

		m_ptPressed = e.getPoint();
		if (m_isCurvimetreOpen) {
			if (m_ptCurvi == null) {
				// Clic de depart
				m_ptCurvi = m_ptPressed;
				m_ihm.setPointPositionCurvimetre(m_ptCurvi.x, m_ptCurvi.y, true,
						true);
			} else {
				// Tracé d'une ligne basique sauf en mode curvimètre
				if ((m_ptCourant != null) && (m_isModeCurvimetre == false))
					m_ihm.tracerLigneTransparence(m_ptCurvi, m_ptCourant);
				// In segment mode the previous rubber line is kept as a finished segment;
				// otherwise it is erased so that only the line to this click remains.
				m_ihm.setPointPositionCurvimetre(m_ptPressed.x, m_ptPressed.y,
						true, false);
			}

			// On a start click both ends are equal. In segment mode this click becomes the new
			// anchor, so the segments chain.
			m_ihm.tracerLigneTransparence(m_ptCurvi, m_ptPressed);
			if (m_isModeCurvimetre)
				m_ptCurvi = m_ptPressed;
			// Reset so that the next mouseMoved does not erase a line that is no longer drawn.
			m_ptCourant = null;

			if (m_lstStepCurvi != null)
				m_lstStepCurvi.add((Point) m_ptPressed.clone());

		} else
			m_ihm.traceGrandPlus(e.getX(), e.getY());

	}

	/**
	 * Another button returns early only when no drag is in progress; a drag still gets finished
	 * below.
	 */
	public void mouseReleased(MouseEvent e) {
		// Gestion du clic droit:
		if ((e.getButton() != MouseEvent.BUTTON1)
				&& ((m_ptStart == null) || (m_ptCourant == null)))
			return;

		// Draw the plus sign from mousePressed again to remove it.
		if ((m_ptPressed != null) && (m_isCurvimetreOpen == false)) {
			m_ihm.traceGrandPlus((int) m_ptPressed.getX(),
					(int) m_ptPressed.getY());
			m_ptPressed = null;
		}
		if ((m_ptCourant != null) && (m_isCurvimetreOpen == false)
				&& (m_ptStart != null)) {
			// REMOVE OLD RETANGLE DELIMITATION
			m_ihm.tracerRectangleTransparence(m_ptStart, m_ptCourant);

			// ADD NEW RETANGLE TO DELIMIT
			m_ptCourant = e.getPoint();
			m_ihm.tracerRectangleTransparence(m_ptStart, m_ptCourant);

			// Selection en Auotmatique de la liste des traits de traces
			m_ihm.selectionAutoPointTopo(m_ptStart, m_ptCourant, true);
		}

		// Keep the finished drag for cleanOldTrace and the menu commands; clearing m_ptStart makes
		// the next drag begin again in mouseDragged.
		if (m_ptStart != null)
			m_oldPtStart = m_ptStart;
		if (m_ptCourant != null)
			m_oldPtCourant = m_ptCourant;

		m_ptCourant = null;
		m_ptStart = null;
	}

	public void mouseClicked(MouseEvent e) {
		// Gestion du clic droit:
		if (e.getButton() != MouseEvent.BUTTON1) {
			// A right click keeps an existing mark as the menu target, and otherwise uses the
			// click point.
			if (m_oldPtStart == null)
				m_oldPtStart = e.getPoint();
			m_ihm.afficheMenuClique(e.getPoint());
		} else {
			cleanOldTrace();
			// Gestion du clic gauche
			m_ihm.traceCroix(e.getX(), e.getY());
			// The cross is remembered so that the next click or press erases it.
			m_oldPtStart = e.getPoint();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("AjoutPointTopo"))
			m_ihm.ajouterNouveauPtSurCalque(m_oldPtStart);
		else if (e.getActionCommand().equals("AjoutPointCalib"))
			m_ihm.ajouterNouveauPtCalibSurCarte(m_oldPtStart);
		else if (e.getActionCommand().equals("AjoutCalqueImg"))
			m_ihm.ajouterNouveauCalquePlan();
		else if (e.getActionCommand().equals("Curvimetre")) {
			// En attente de la saisie
			m_ihm.afficherOutilsCurvimetre(m_oldPtStart);
			// The marked point becomes the curvimeter anchor, so the next mouseMoved draws a line
			// from it.
			m_ptCurvi = m_oldPtStart;
		} else if (e.getActionCommand().equals("RecadreCarte")) {
			// Rectangle commands need a completed drag; without one an error is logged and nothing
			// is done.
			if (isZoneSelected())
				m_ihm.recadrerCarteZone(getRectangle(m_oldPtStart,
						m_oldPtCourant));
			else
				mLog.trace(
						Log.ERROR,
						"actionPerformed",
						Lang.getMsg("Aucune sélection active sur la carte, fonction non disponible"));
		} else if (e.getActionCommand().equals("EnregFondZone")) {
			if (isZoneSelected())
				m_ihm.enregistrerZone(
						getRectangle(m_oldPtStart, m_oldPtCourant), false);
			else
				mLog.trace(
						Log.ERROR,
						"actionPerformed",
						Lang.getMsg("Aucune sélection active sur la carte, fonction non disponible"));
		} else if (e.getActionCommand().equals("EnregCarteZone")) {
			if (isZoneSelected())
				m_ihm.enregistrerZone(
						getRectangle(m_oldPtStart, m_oldPtCourant), true);
			else
				mLog.trace(
						Log.ERROR,
						"actionPerformed",
						Lang.getMsg("Aucune sélection active sur la carte, fonction non disponible"));
		} else
			mLog.trace(Log.WARNING, "actionPerformed",
					Lang.getMsg("Commande menu inconnue") + ": "
							+ e.getActionCommand());

		// Rendre le menu Invisible
		JMenuItem ssMenu = (JMenuItem) e.getSource();
		// Hides the item's parent container after every command, unknown ones included.
		ssMenu.getParent().setVisible(false);
	}

}
