package fr.ixrotor.karto.thread;

/***********************************************************************
 * Interface définissant un calcul élémentaire effectué par un process.
 * Quelque soit le type du calcul, il faut juste lui dire "débrouilles toi".
 * En particulier si le process s'execute dans le thread principal où 
 * il faut aller récupérer une file d'attente (mode multi-thread)
 ***********************************************************************
 */
public interface CalculElementaire
{
    /***********************************************************************
     * Fonction de lancement du calcul élémentaire.
     * C'est la partie la plus simple, la partie chargée de faire le 
     * calcul nécéssaire. Tout le reste est géré par le module
     * MultiProc, qui effectue le choix entre mono-thread et multi-thread.
     * Le nombre de calculs parallèles est également gérés par MultiProc.
     ***********************************************************************
     */
	public boolean Run();
}
