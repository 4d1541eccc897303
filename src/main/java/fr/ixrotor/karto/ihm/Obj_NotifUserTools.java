package fr.ixrotor.karto.ihm;

public interface Obj_NotifUserTools {
	/**
	 * Receives true while a processing task runs, false otherwise.
	 */
	void  setIsRunningProcess(boolean isRuningTask); // Signale si un traitement est en cours
}
