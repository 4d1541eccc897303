/*
 * Routes events from the info panel to the FenKartoInfo window: button action commands choose a
 * layer, point or calibration operation, a list selection change updates which action buttons
 * apply, and a checkbox toggle shows or hides a panel. It keeps no state apart from the window
 * reference, and the window does all the work.
 */
package fr.ixrotor.karto.ihm.listener;

import fr.ixrotor.karto.ihm.FenKartoInfo;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PanInfoListener implements ActionListener,
		ListSelectionListener, ItemListener {

	private FenKartoInfo m_ihm;

	private Log mLog = new Log("PanInfoListener");

	public PanInfoListener(FenKartoInfo ihm) {
		m_ihm = ihm;
	}

	// Gestion du clic sur un des boutons d'actions ou navigations
	public void actionPerformed(ActionEvent evt) {

		// Every command is logged before dispatch, unknown ones included.
		mLog.trace(Log.DEBUG, "actionPerformed", "evt.getActionCommand()="
				+ evt.getActionCommand());

		// Commands are matched by exact string; an unmatched command only logs a warning, so a new
		// button needs its own branch here.
		if (evt.getActionCommand().equals("AjouterCalque"))
			m_ihm.ouvrirCalque();
		else if (evt.getActionCommand().equals("SupprimerCalque"))
			m_ihm.supprimerCalque();
		else if (evt.getActionCommand().equals("ModifierCalque"))
			m_ihm.modifierCalque();
		else if (evt.getActionCommand().equals("SelectionnerCalque"))
			m_ihm.selectionnerCalque();
		else if (evt.getActionCommand().equals("StyleCalque"))
			m_ihm.modifierStyleCalque();
		else if (evt.getActionCommand().equals("OrdonnerCalque"))
			m_ihm.ordonnerAffichageCalque();
		else if (evt.getActionCommand().equals("SupprimerPt"))
			m_ihm.removePtTopoSelectionne();
		else if (evt.getActionCommand().equals("StylePt"))
			m_ihm.modifStylePointTopo();
		else if (evt.getActionCommand().equals("ModifierPt"))
			m_ihm.modifierPointSelectionne();
		else if (evt.getActionCommand().equals("InfoAnnexe"))
			m_ihm.afficheInfosAnnexe();
		else if (evt.getActionCommand().equals("SupprimerPtCalib"))
			m_ihm.supprimerPtCalibration();
		else if (evt.getActionCommand().equals("Raffraichir"))
			m_ihm.raffraichirCarte(false);
		else
			mLog.trace(Log.WARNING, "actionPerformed",
					Lang.getMsg("Fonction non dévellopée pour l'action")
							+ '"' + evt.getActionCommand() + '"');

	}

	/**
	 * Several lists may share this listener; the source list is passed on so the window can decide
	 * which buttons apply to it.
	 */
	public void valueChanged(ListSelectionEvent evt) {

		try {

			// Unchecked cast: a source that is not a JList throws ClassCastException, which is
			// caught below and logged as an error instead of reaching the event thread.
			JList<String> list = (JList<String>) evt.getSource();

			// Affichage des bonnes icone
			m_ihm.activerBtActionListe(list);

		} catch (Exception e) {
			mLog.trace(Log.ERROR, e, "valueChanged",
					Lang.getMsg("Erreur non inattendue"));
		}

	}

	public void itemStateChanged(ItemEvent itemevent) {
		// A state change of 1 is ItemEvent.SELECTED, so checking the box passes true to show the
		// panel and unchecking passes false to hide it.
		m_ihm.afficherMasquerPanel(
				(JCheckBox) itemevent.getItemSelectable(),
				itemevent.getStateChange() == 1);
	}

}
