package fr.ixrotor.karto.thread;

import fr.ixrotor.karto.ihm.popup.FenBarreProgression;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/***********************************************************************
 * <p>
 * Ce module gère un seul process pour le multi thread. Il sert
 * notamment en attendant qu'un nouveau calcul lui soit affecté,
 * typiquement via un alignement à tester.
 * </p>
 * 
 ***********************************************************************
 */
public class RunningProcess extends Thread
{
    // durée d'attente (en secondes) d'un calcul avant de signaler
    // qu'aucun calcul n'est à faire
    private static int DELAI_ATTENTE = 100;

    /** le controleur*/
    private Obj_MasterProc m_master;
    
    /** L'id du thread     */
    private int m_id;

    private static Log mLog = new Log("RunningProcess");

    private BlockingQueue<CalculElementaire> m_queue;

    /**
     * Constructeur par défaut du Thread 
     * @param master le controleur fournissant la file des calculs
     * @param id l'id du thread
     */
    public RunningProcess(Obj_MasterProc master, int id)
    {
	m_master = master;
	mLog = new Log("RunningProcess");
	m_id = id;
	// All workers take tasks from this one shared queue.
	m_queue =  master.getQueue();
    }

    /**
     * Boucle principale du traitement.
     */
    public void run()
    {
	try
	{
	    while (true)
	    {
		// le timeout évite qu'il boucle frénétiquement
		CalculElementaire calcul = m_queue.poll(DELAI_ATTENTE, TimeUnit.SECONDS);
		if (calcul == null)
		{
		    mLog.trace(Log.DEBUG2, "run", "Aucun calcul à faire pour la tache " + m_id);
		    continue;
		}

		// Only workers with id 1 and 5 advance the progress bar, so it moves only when there are
		// at least 2 threads.
		if (m_id == 1 || m_id == 5)
		    FenBarreProgression.incrementeMiniStatic();

		m_master.declareCalculDebut(this);
		
		try
		{
		    // A false result is only logged. The task still counts as finished.
		    if (calcul.Run() == false)
			mLog.trace(Log.ERROR, "run", Lang.getMsg("La tache lancée en calcul parallèle est en erreur"));
		    
		}
		finally
		{
		    m_master.declareCalculFin(this);
		}
	    }
	}
	catch (InterruptedException e)
	{
	    // InterruptedException, raised by poll after init interrupts the thread, is the normal way
	    // this worker ends.
	    mLog.trace(Log.ERROR, e, "run", Lang.getMsg("Interruption dans le multi-threading. Erreur grave.") + ' ' + toString());
	}
	catch (Exception e)
	{
	    // An exception from Run ends this worker, after declareCalculFin has been called, so the
	    // running count is lowered again.
	    mLog.trace(Log.ERROR, e, "run", Lang.getMsg("Erreur dans la gestion des calculs en parallèle") + ' ' + toString());
	}
	catch (OutOfMemoryError e)
	{
	    mLog.trace(Log.ERROR, e, "run", Lang.getMsg("Manque de mémoire dans la gestion des calculs en parallèle") + ' ' + toString());
	}
	
	mLog.trace(Log.DEBUG, "run", "Fin du Running Process " + toString());
    }

    /**
     * affichage pour debug
     */
    public String toString()
    {
	return "Process " + m_id;
    }

}
