package fr.ixrotor.karto.calques;

import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.dessin.TracePoints;
import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.thread.CalculElementaire;
import fr.ixrotor.karto.thread.MultiProc;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Classe abstraite qui g&egrave;re une liste de  points G&eacute;ographiques
 * optimis&eacute; pour &ecirc;tre affich&eacute; sur une carte.
 */
public abstract class Obj_LstPtGraphTrace extends Obj_LstPtGraph {

	//==========================================
	//   attributs de la classe
	//==========================================
	/**
	 * Log pour les traces
	 */
	private Log mLog = new Log("Obj_LstPtGraphTrace");

  /**
	 * une trace est un sous groupe de la liste de points en cours qui avance avec le temps
	 * (on dessine la trace jusqu'a une certaine date)
	 * exemple : une trace de voiture
	 */
  protected ArrayList<TracePoints> m_lstTrace;


  /** liste corrompue */
  protected boolean m_isCorrupted = false;


	//==========================================
	//   methodes de la classe
	//==========================================
	/**
	 * Constructeur de la liste de points vide
	 */
	public Obj_LstPtGraphTrace(){
		super();
		// Starts empty and is never null after construction, so the loops below need no null
		// check.
		m_lstTrace = new ArrayList<TracePoints>(10);
	}

	/**
	* Liste des points corrompue
	* @return vrai si liste corrompue
	*/
  @Override
  public boolean isCorrupted() {
    return m_isCorrupted;
	}

	/**
	 * 	on rappel la projection de tous les traces
	 * @param mat : Matrice a utiliser pour la projection
	 */
  @Override
	public boolean projetePoint(Matrice mat) {
    boolean status = super.projetePoint(mat);
    // Each trace is queued as its own task. ajouteCalcul sits left of && so every trace is still
    // queued after one fails. This method does not wait for the tasks to finish.
    for(int i=0;i<m_lstTrace.size();i++)
    	status = MultiProc.ajouteCalcul( new ProjeteTrace(m_lstTrace.get(i),mat)) && status;
		return status;
	}


	/**
	 * Dessine aussi les traces
	 * @see fr.ixrotor.karto.calques.Obj_Calque#dessineObj
	 */
  @Override
  public boolean dessineObj(Rectangle zone) {
    boolean status = super.dessineObj(zone);
		for(int i=0;i<m_lstTrace.size();i++){
			mLog.trace(Log.DEBUG,"dessineObj","Dessin de la trace "+i+" il y a "+
							m_lstTrace.get(i).getNbPoints()+" points sur la trace" );
			// The queueing call is kept left of && so it runs whatever the current status is.
			status =  MultiProc.ajouteCalcul( new DessineTrace(m_lstTrace.get(i))) && status;
		}
		return status;
	}

	/**
	 * Le dessin des traces GPS doit &ecirc;tre thread&eacute; pour acc&eacute;l&eacute;rer au maximum
	 * le temps de trac&eacute;
	 * @param g contexte graphique
	 * @param zone support de trace
	 */
  @Override
  public boolean ajouteDessinCarte(Graphics g, Rectangle zone) {
	  boolean status = super.ajouteDessinCarte(g, zone);

	  // Si je n'ai pas de traces je me barre !
	  if (m_lstTrace.size()==0) return status;

	  // Des traces ? envoi envoi envoi
	  int i;
	  for(i=0;i<m_lstTrace.size();i++){
 	  	// Each trace draws from its own task, through its own copy of the Graphics.
 	  	status =  MultiProc.ajouteCalcul( new AjouteDessineTrace(m_lstTrace.get(i), g, zone)) && status;
	  }

	  // Waits for the queued drawing tasks before returning, so g is not used by them after the
	  // caller resumes.
	  status = MultiProc.attendreFinCalculs() && status;

	  return status;
  }

  /**
  * m&eacute;morise un calque comme &eacute;tant s&eacute;lectionn&eacute;
  * ainsi que toutes ses traces
  * @see fr.ixrotor.karto.calques.Obj_Calque#selectObject
  */
  @Override
  public void selectObject()
  { super.selectObject();
    // Selection is propagated to every trace, whatever its state.
    for(int i=0;i<m_lstTrace.size();i++)
      m_lstTrace.get(i).selectObject();
  }

	/** retourne lui-meme et ses sous-objets selectionnes */
  @Override
  public ArrayList<Obj_ImageGraph> getSelectedObjects()
	{ ArrayList<Obj_ImageGraph> lst;

		// The traces are appended to the list from super, which must therefore not be null.
		lst = super.getSelectedObjects();

		for(int i=0;i<m_lstTrace.size();i++)
			if(m_lstTrace.get(i).isSelected())
	    	lst.add(m_lstTrace.get(i));

    return lst;
	}

  /**
  * D&eacute;s&eacute;lectionne l'objet et ses traces
  * @see fr.ixrotor.karto.calques.Obj_Calque#unSelectObject()
  */
  @Override
  public void unSelectObject()
  { super.unSelectObject();
    // Every trace is unselected along with the layer.
    for(int i=0;i<m_lstTrace.size();i++)
      m_lstTrace.get(i).unSelectObject();
  }


	//=============================================================
	//==========     CLASSES INTERNES   ===========================
	//=============================================================
	/**
	 * Projection d'une trace doit &ecirc;tre thread&eacute;e car elle peut prendre
	 * un temps non n&eacute;gligeable
	 * @see TracePoints#projetePoint
	 */
	protected class ProjeteTrace implements CalculElementaire{

		TracePoints m_obj;
		Matrice m_mat;

    /**
		 * Constructeur de cette classe
		 * @param obj objet TracePoints dont il faut rafraichir la projection
		 * @param mat Matrice a utiliser pour la projection
		 */
    public ProjeteTrace(TracePoints obj,Matrice mat)
		{ m_obj=obj;
			m_mat=mat;
		}

		@Override
		public boolean Run() {
			boolean status = false;
			// Any exception is caught and logged, so one failing trace yields false instead of
			// escaping the worker.
			try {
				status = m_obj.projetePoint(m_mat);
			} catch (Exception e) {
				status = false;
        mLog.trace(Log.ERROR,e,"ProjeteTrace",
                    Lang.getMsg("Erreur lors de la projection de la trace GPS")
                   +" "+m_obj.getLibelleInfo());
			}
			return status;
		}

		@Override
		public String toString(){
			return "Dessin du calque "+m_obj.getLibelleInfo();
		}
	}

	/**
	 * dessin d'une trace qui doit &ecirc;tre thread&eacute; car elle peut prendre
	 * un temps non n&eacute;gligeable
	 * @see TracePoints#dessineObj
	 */
	protected class DessineTrace implements CalculElementaire{

		TracePoints m_obj;

    /**
		 * Constructeur de cette classe
		 * @param obj objet TracePoints a dessiner
		 */
    public DessineTrace(TracePoints obj)
		{ m_obj=obj;
		}

		@Override
		public boolean Run() {
			boolean status = false;
			try {
				// The trace is drawn with a null zone.
				status = m_obj.dessineObj(null);
			} catch (Exception e) {
				status = false;
        mLog.trace(Log.ERROR,e,"DessineTrace",
                    Lang.getMsg("Erreur lors du dessin de la trace GPS")
                   +" "+m_obj.getLibelleInfo());
			}
			return status;
		}

		@Override
		public String toString(){
			return "Dessin du calque "+m_obj.getLibelleInfo();
		}
	}

	/**
	 * Ajout au dessin d'une trace qui doit &ecirc;tre thread&eacute;e car elle peut prendre
	 * un temps non n&eacute;gligeable
	 * @see TracePoints#ajouteDessinCarte
	 */
	protected class AjouteDessineTrace implements CalculElementaire{

		TracePoints m_obj;
		Graphics m_g;
		Rectangle m_zone;

    /**
		 * Constructeur de cette classe
		 * @param obj objet TracePoints a ajouter au dessin
		 * @param g contexte graphique
		 * @param zone support de trace
		 */
    public AjouteDessineTrace(TracePoints obj,Graphics g, Rectangle zone)
		{ m_obj=obj;
			m_g = g.create();
			m_zone = zone;
		}

		@Override
		public boolean Run() {
			boolean status = false;
			try {
				// Exceptions are turned into false here, so ajouteDessinCarte still reaches its
				// wait.
				status = m_obj.ajouteDessinCarte(m_g, m_zone);
			} catch (Exception e) {
				status = false;
        mLog.trace(Log.ERROR,e,"DessineTrace",
                    Lang.getMsg("Erreur lors du dessin de la trace GPS")
                   +" "+m_obj.getLibelleInfo());
			}
			m_g.dispose();
			return status;
		}

		@Override
		public String toString(){
			return "Dessin du calque "+m_obj.getLibelleInfo();
		}
	}
}
