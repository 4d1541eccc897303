package fr.ixrotor.karto.thread;

import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/***********************************************************************
 * <p>
 * Ce module gère le lancement de plusieurs thread pour le calcul des 
 * alignements basés sur des points en parallèle. L'initphase consiste
 * à lancer plusieurs Thread et à les mettre en attente d'un traitement.
 * </p>
 * <p> 
 * Lorsqu'un alignement est possible, son calcul est effectué dans 
 * l'un de ces threads qui était en attente. De telle sorte que les
 * opérations de calcul peuvent être faites en parallèle, par exemple
 * 2 alignements sont calculés simultanément si le processeur possède
 * 2 CPUs. La gestion de répartition des calculs est gérée par le module
 * MultiProc, le corps du traitement est une interface CalculElementaire
 * et son implémentation est réalisé dans les modules qui réalisent le
 * calcul.
 * </p>
 * <p> 
 * Les propriétés sont initales à l'appel de init.
 * </p>
 * Processeurs pour les calculs d'alignement.
 * 
 ***********************************************************************
 */
public class MultiProc implements Obj_MasterProc
{
    /**
     * Polling step of attendreFinCalculs. seuil1 there assumes exactly 10 ms per loop, so changing
     * this value shifts the time before the warning.
     */
    private static int DELAI_ATTENTE_ELEM = 10;             // en ms, rythme accepté entre 2 taches pour ne pas perdre du temps.

    /** La taille de la pile d'attente pour les calculs.     */
    private static int NB_CALCULS_PILE = Integer.MAX_VALUE;

    private Log mLog;

    /** le nombre de thread (si utilisé)     */
    private int m_nbThread = 1;

    /** on utilise le multi-thread     */
    private boolean m_isMultiThread = false;

    /** La liste des thread utilisés pour les calculs     */
    private RunningProcess[] m_lstProc = null;

    /** défini le nombre de calculs en cours d'execution     */
    private volatile int m_nbRunningProc = 0;

    /** défini le nombre total de calculs lancés     */
    private static int m_nbTotalProc = 0;

    /** L'instance unique    */
    private static MultiProc m_multi;

    /** La pile des alignements à effectuer.   */
    private BlockingQueue<CalculElementaire> m_taches;

    /** 
     * Délai admissible (en secondes) d'attente de la fin des calculs,
     * permet d'éviter les blocages lorsque l'on attend la fin
     * des thread
     */
    private static int m_delaiMaxAttente = 180;

    
    /**
     * Constructeur par défaut du Thread 
     */
    public MultiProc()
    {
	mLog = new Log("MultiProc");  //$NON-NLS-1$
	// With capacity Integer.MAX_VALUE, offer in ajouteCalcul fails only once that many tasks are
	// waiting. Workers keep this same queue reference from getQueue, so it must not be replaced
	// after threads are started.
	m_taches = new LinkedBlockingQueue<CalculElementaire>(NB_CALCULS_PILE);
	m_multi = this;
    	// Replaces the 180 s default with the configured value each time an instance is built.
    	m_delaiMaxAttente = Proprietes.getProps().getPropertieInt(Proprietes.PR_MAXDELAIMPROC);
    }

    /***********************************************************************
     * Lancement de l'instance des Thread utilisés par le Calculateur
     * @param props les props à prendre en compte
     ***********************************************************************
     */
    public static void init(Proprietes props)
    {
	// The constructor also stores itself in m_multi, so any later new MultiProc (as in test)
	// becomes the instance the static methods use.
	if (m_multi == null)
	     m_multi = new MultiProc();
	
	// intValue truncates, e.g. 3.7 gives 3 threads.
	m_multi.m_nbThread = props.getPropertieDouble(Proprietes.PR_NBTHREAD).intValue();
	m_multi.m_isMultiThread = props.getPropertieBool(Proprietes.PR_MULTITHREAD);
	relanceThreads();
    }

    /**
     * Arrête les Thread en cours puis lance ceux demandés par m_isMultiThread et m_nbThread
     */
    private static void relanceThreads()
    {
	// si un processus existant est en cours, on l'arrete.
	if (m_multi.m_lstProc != null)
	    for (int i = 0 ; i < m_multi.m_lstProc.length ; i++)
	    {
		// An old worker blocked in poll gets InterruptedException and leaves its loop. initThread
		// then builds a new array.
		if (m_multi.m_lstProc[i] != null)
		    m_multi.m_lstProc[i].interrupt();
		m_multi.m_lstProc[i] = null;
	    }
	initThread();
    }

    /**
     * Lancement des Thread utilisés par le Calculateur
     */
    private static void initThread()
    {
	// le mode multi-thread est demandé
	if (m_multi.isMultiThread())
	{
	    // Worker ids run from 0 to m_nbThread-1.
	    m_multi.m_lstProc = new RunningProcess[m_multi.m_nbThread];
	    for (int i = 0 ; i < m_multi.m_lstProc.length ; i++)
	    {
		m_multi.m_lstProc[i] = new RunningProcess(m_multi, i);
		m_multi.m_lstProc[i].start();
	    }
	    m_multi.mLog.trace(Log.INFO, "initThread", Lang.getMsg("Mode multi-thread actif avec %% processeurs"), new Object[]{m_multi.m_nbThread}); //$NON-NLS-1$ //$NON-NLS-2$
	}
	else
	{
	    m_multi.mLog.trace(Log.INFO, "initThread", Lang.getMsg("Mode multi-thread inactif")); //$NON-NLS-1$
	}
    }

    /***********************************************************************
     * fonction exportée aux thread déclarant le début d'un calcul
     * @param proc le process déclarant le début du calcul
     ***********************************************************************
     */
    public synchronized void declareCalculDebut(RunningProcess proc)
    {
	// Called from worker threads. attendreFinCalculs reads m_nbRunningProc to decide that nothing
	// is still running.
	m_nbRunningProc++;
	m_nbTotalProc++;
    }
    /***********************************************************************
     * fonction exportée aux thread déclarant la fin d'un calcul
     * @param proc le process déclarant la fin du calcul
     ***********************************************************************
     */
    public synchronized void declareCalculFin(RunningProcess proc)
    {
	m_nbRunningProc--;
    }

    /** 
     * fonction exportée aux tache pour accéder à la pile 
     * qui gère les calculs
     */
    public BlockingQueue<CalculElementaire> getQueue()
    {
    	return m_taches;
    }
    
    /***********************************************************************
     * ajout d'un calcul à effectuer. Cet calcul sera envoyée sur le premier
     * CPU disponible
     * @param calcul le calcul à lancer
     * @return true s'il est bien ajouté.
     ***********************************************************************
     */
    public static boolean ajouteCalcul(CalculElementaire calcul)
    {
	// In multi-thread mode this returns as soon as the task is queued, so the task's result is
	// only logged by the worker. In mono mode the task runs in the caller and its result is
	// returned.
	if (m_multi.isMultiThread())
	{
	    if (m_multi.m_taches.offer(calcul) == false)
	    {
		Exception e = new Exception("Trace");
		m_multi.mLog.trace(Log.ERROR, e, "ajouteCalcul", Lang.getMsg("Saturation de la fonction multi-tache, dépassement des capacités de l'ordinateur")); //$NON-NLS-1$
		return false;
	    }
	    m_multi.mLog.trace(Log.DEBUG, "ajouteCalcul", "ajout d'un calcul. Présents dans la pile :" + //$NON-NLS-1$
		    m_multi.m_taches.size() + " nb total calculs:" + m_nbTotalProc); //$NON-NLS-1$
	}
	else
	    return calcul.Run();
	return true;
    }
    /***********************************************************************
     * Attente de la fin des calculs d'alignement. Il faut que les tache affectée 
     * soient finies pour s'assurer que les données soient disponibles.
     * @return true si tout s'est bien terminé
     ***********************************************************************
     */
    public static boolean attendreFinCalculs()
    {
	if (m_multi.isMultiThread() == false)
	    return true;
	
	// nbBoucle1 counts 10 ms steps up to seuil1, nbBoucle2 counts completed seuil1 periods, and
	// cpt paces the debug trace every 20 steps, about 200 ms.
	int nbBoucle1 = 0;
	int nbBoucle2 = 0;
	int cpt = 0;
	// si on dépasse 10 fois ce temps, on lance un message de warning
	int seuil1 = m_delaiMaxAttente * 100;      
	// l'attente se faisant par tranches de 10ms, seuil1 boucles
	// correspondent à m_delaiMaxAttente secondes
	m_multi.mLog.trace(Log.DEBUG, "attendreFinCalculs","attente avant warning= "+seuil1);
	// With the default 180 s, seuil1 is 18000 steps. Giving up needs nbBoucle2 above 10, i.e. 11
	// periods, about 33 minutes. False is then returned while tasks may still be queued or
	// running.
	boolean status = true;
	// Tant qu'il y a des calculs en cours
	while (m_multi.m_taches.size() != 0 || m_multi.m_nbRunningProc > 0)
	{ 
	    Tools.sleep(DELAI_ATTENTE_ELEM);
	    nbBoucle1++;
	    cpt++;
	    if (cpt >= 20)
	    {
		m_multi.mLog.trace(Log.DEBUG, "attendreFinCalculs","Attente de la fin des calculs. Reste " +  //$NON-NLS-1$
			m_multi.m_taches.size() + " taches en cours. running=" +  //$NON-NLS-1$
			m_multi.m_nbRunningProc + "  Nb Total proc=" + m_nbTotalProc);
		cpt = 0;
	    }
	    // toujours pas terminé ?
	    if (nbBoucle1 >= seuil1)
	    {
		m_multi.mLog.trace(Log.DEBUG2, "attendreFinCalculs",
			"Attente de la fin des calcul. Toujours rien. Dans la pile : "+ //$NON-NLS-1$
			m_multi.m_taches.size() + "taches, proces en cours : "+ m_multi.m_nbRunningProc); //$NON-NLS-1$
		
		nbBoucle2++;
		nbBoucle1 = 0;
	    }
	    // encore rien ? visiblement on a un problème.
	    if (nbBoucle2 > 10)
	    {
		m_multi.mLog.trace(Log.WARNING, "attendreFinCalculs", //$NON-NLS-1$
			Lang.getMsg("Attente de la fin des calcul. Process bloqués ? Dans la pile : %% taches, process en cours : %%"),  //$NON-NLS-1$
			new Object[]{m_multi.m_taches.size(), m_multi.m_nbRunningProc});
		status = false;
		break;
	    }
	}
	return status;
    }

    /**
     * indique si le multi-thread est en fonction avec plusieurs cœurs
     * @return true si le multithread est actif et si il y plusieurs processeurs accessibles
     */
    private boolean isMultiThread()
    {
	// A single thread counts as mono mode: tasks then run synchronously in ajouteCalcul even if
	// multi-threading is enabled.
	if (m_isMultiThread && m_nbThread > 1)
	    return true;
	return false; 
    }
    /***********************************************************************
     * test de la gestion multi-thread
     * @return true si ok
     ***********************************************************************
     */
    public static boolean test()
    {
	int NBTACHE = 24;
    	int DUREE = 300;
    	boolean status = true;
    	// Building this instance makes it the shared one, so init reads the properties into test
    	// itself.
    	MultiProc test = new MultiProc();
    	init(Proprietes.getProps());
	test.m_isMultiThread = true;
	// Ensures the speed check runs with several workers. initThread below then starts them.
	if (test.m_nbThread < 2)
	    test.m_nbThread = 4;
	// initialisation du multi proc
	relanceThreads();

	// lancement de NBTACHE taches
	TestTache[] lst = new TestTache[NBTACHE];
	for (int i = 0 ; i < lst.length ; i++)
	    lst[i] = test.new TestTache(DUREE, i);
	Instant start = Instant.now();
	for (int i = 0 ; i < lst.length ; i++)
	{
	    ajouteCalcul(lst[i]);
	}
	// fin de calcul, récupération de la durée.
	status = attendreFinCalculs();
	long duree = start.until(Instant.now(), ChronoUnit.MILLIS);
	if (status)
	{
	    // vérification que c'est plus rapide
	    test.mLog.trace(Log.DEBUG, "test()", "Calcul des différents thread en parallèle OK");  //$NON-NLS-1$ //$NON-NLS-2$
	   
	    test.mLog.trace(Log.DEBUG, "test()", "Duree=" + duree + " ms"); //$NON-NLS-1$
	    // Serial time over measured time: 24 × 300 ms = 7200 ms, and about 1800 ms with 4 threads
	    // gives 4. The test passes from m_nbThread-1, e.g. 3 for 4 threads.
	    double gain = (NBTACHE * DUREE) / (duree + 0.0);
	    if (gain < test.m_nbThread-1)       // un processeur reste non affecté.
	    {
		status = false;
		test.mLog.trace(Log.WARNING, "test()", "Ratio de gain uniquement de " + gain + " pour " + test.m_nbThread + " processeurs");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	    }
	    else
		test.mLog.trace(Log.DEBUG, "test()", "Ratio de gain OK : gain de " + gain + " pour " + test.m_nbThread + " processeurs");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
	else
	    test.mLog.trace(Log.WARNING, "test()", "Echec dans l'envoie des différents thread en parallèle");  //$NON-NLS-1$ //$NON-NLS-2$
	
	// Idem mais en mono-proc, vérifier qu'il n'y a pas trop de surcharge.
	test.m_isMultiThread = false;
	// In mono mode ajouteCalcul runs each task inline and attendreFinCalculs returns true at once,
	// so duree covers the 5 sleeps.
	NBTACHE = 5;
	lst = new TestTache[NBTACHE];
	for (int i = 0 ; i < lst.length ; i++)
	    lst[i] = test.new TestTache(DUREE, i);
	start = Instant.now();
	for (int i = 0 ; i < lst.length ; i++)
	    ajouteCalcul(lst[i]);
	if (attendreFinCalculs() == false)
	{
	    test.mLog.trace(Log.WARNING, "test()", "Echec dans l'envoie des différents thread en mono-proc");  //$NON-NLS-1$ //$NON-NLS-2$
	    status = false;
	}
	else
	{
	    duree = start.until(Instant.now(), ChronoUnit.MILLIS);
	    test.mLog.trace(Log.DEBUG, "test()", "Calcul des différents thread en mono-proc OK");  //$NON-NLS-1$ //$NON-NLS-2$
	    // Expected about 5 × 300 = 1500 ms. Above 1.5, i.e. over 2250 ms, the test fails.
	    double perte = (duree+0.) / (NBTACHE * DUREE);   // pour éviter une division entière
	    test.mLog.trace(Log.DEBUG, "test()", "En mode mono-proc, le gain est de " +  //$NON-NLS-1$
		    perte + " durée totale = " + duree + " ms");  //$NON-NLS-1$ //$NON-NLS-2$
	    if (perte > 1.5)
	    {
		status = false;
		test.mLog.trace(Log.WARNING, "test()", "Ratio de perte est trop fort : " + perte + " pour le mode mono-processeurs");  //$NON-NLS-1$ //$NON-NLS-2$
	    }
	    else
		test.mLog.trace(Log.DEBUG, "test()", "Ratio de perte OK : " + perte  + " pour 1 processeurs");  //$NON-NLS-1$ //$NON-NLS-2$
	}
	if (status)
	    test.mLog.trace(Log.INFO, "test()", "Test du module MultiProc OK");  //$NON-NLS-1$ //$NON-NLS-2$
	else
	    test.mLog.trace(Log.ERROR, "test()", "Test du module MultiProc En erreur");  //$NON-NLS-1$ //$NON-NLS-2$

	return status;
    }


    /**
     * Classe elementaire pour les tests
     */
    private class TestTache implements CalculElementaire
    {
	int m_duree, m_id;

	public TestTache(int duree, int id)
	{
	    m_duree = duree;
	    m_id = id;
	}

	public boolean Run()
	{
	    m_multi.mLog.trace(Log.DEBUG, "Run", "Tache de test, début du run de la tache " + m_id);  //$NON-NLS-1$ //$NON-NLS-2$
	    Tools.sleep(m_duree);
	    m_multi.mLog.trace(Log.DEBUG, "Run", "Tache de test, fin   du run de la tache " + m_id);  //$NON-NLS-1$ //$NON-NLS-2$
	    return true;
	}
	public String toString()
	{
	    return "calcul N°" + m_id;  //$NON-NLS-1$
	}
    }

}
