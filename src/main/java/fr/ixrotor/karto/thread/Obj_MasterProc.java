package fr.ixrotor.karto.thread;

import java.util.concurrent.BlockingQueue;

/***********************************************************************
 * <p>
 * Interface permettant à un RunningProcess de prévenir son maître
 * de l'avancement de son travail
 * </p>
 ***********************************************************************
 */
public interface Obj_MasterProc
{
    /**
     * Déclare le début d'un calcul
     */
    public void declareCalculDebut(RunningProcess proc);
    
    /**
     * Déclare la fin d'un calcul
     */
    public void declareCalculFin(RunningProcess proc);
    
    /**
     * Renvoie la file d'attente des calculs à effectuer
     */
    public BlockingQueue<CalculElementaire> getQueue();

}
