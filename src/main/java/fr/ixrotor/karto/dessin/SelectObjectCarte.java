package fr.ixrotor.karto.dessin;

import fr.ixrotor.karto.matrice.Matrice;
import fr.ixrotor.karto.tools.Log;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Cette classe remplace le curseur en déplacement lorsque l'utilisateur
 * sélectionne les éléments carte qu'il doit cliquer.
 * 
 */
public class SelectObjectCarte extends Obj_ImageGraph {
	private Log mLog;
	
	public SelectObjectCarte() {
		super();
		mLog = new Log("SelectObjectCarte");
	}

	private Rectangle m_Zone = null;

	@Override
	public boolean preSelectObject(final Rectangle rec) {
            // The caller's rectangle is copied, so later changes to it by the caller do not move
            // the stored selection zone. Always reports success.
            m_Zone = (Rectangle) rec.clone();
	    return true;
	}

	/**
	 * renvoie la zone de sélection
	 * @return zone de sélection
	 */
	public Rectangle getZoneSelection() {
	    return m_Zone;
	}
	@Override
	public void unSelectObject() {
            // With no zone, ajouteDessinCarte draws nothing until the next preSelectObject.
            m_Zone = null;
	}

	@Override
	public String getCode() {
		return "selector";
	}

	@Override
	public boolean litObjet(final String param, final String dossierRacine) {
		// The selector holds no persistent data: reading succeeds without parsing anything, and
		// the write, export and save methods return null.
		return true;
	}

        @Override
	public String ecritObjet(final String pere, final String param) {
	    return null;
	}

	@Override
	public String exportObjet(final String dossierExport, final String nomFich) {
	    return null;
	}
        @Override
        public String sauveSiNouveau(String pere, String nomFich) {
            return null;
        }

	@Override
	public boolean projetePoint(final Matrice matProjet) {
		return true;
	}

	@Override
	protected String getNameObject() {
	    return "Selector";
	}

	/* 
	 *  Cette image n'est normalement pas affichée
	 * @see fr.ixrotor.karto.dessin.Obj_ImageGraph#dessineObj(java.awt.Rectangle)
	 */
	@Override
	public boolean dessineObj(Rectangle zone) {
		return true;
	}
        
        /* Trace la zone de sélection si elle existe. 
         * @see fr.ixrotor.karto.dessin.Obj_ImageGraph#ajouteDessinCarte(java.awt.Graphics, java.awt.Rectangle)
         */
        @Override
        public boolean ajouteDessinCarte(Graphics g, Rectangle zr) {
            if (m_Zone != null) {
                // The outline is drawn at the zone's place on the map, like the other objects.
                TimageDessin.dessineRectangle(g, (int) m_Zone.getX(), (int) m_Zone.getY(), (int) m_Zone.getWidth(), (int) m_Zone.getHeight(), TColorList.getColor("noir"), false);
            }
            return true;    
        }

	/**
	 * Fonction pour tester le bon fonctionnement de la classe.
	 * @return true si test OK, sinon false
	 */
	public static boolean test() {
	    SelectObjectCarte test= new SelectObjectCarte();
	    boolean status=true;
	    test.mLog.trace(Log.INFO, "test()", "Test du module SelectObjectCarte OK");
	    return status;
	}
}
