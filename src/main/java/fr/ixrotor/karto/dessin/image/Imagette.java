package fr.ixrotor.karto.dessin.image;

import fr.ixrotor.karto.dessin.Pt_Graph;
import fr.ixrotor.karto.dessin.Timage;
import fr.ixrotor.karto.style.LstSymbolePoint;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;

/**
 * Classe dessinant une petite image associée à un point topo.<br>
 * <ul><li>les dimensions de l'image seront celles du point.</li>
 * <li>les fichiers images seront positionnés par l'option avancée FICHIER</li></ul>
 * 
 */
public class Imagette extends Pt_Graph {
	/* gestion des traces */
	private static Log mLog = new Log(Imagette.class.getSimpleName());
	
	public Imagette() {
		m_nomSymbole = LstSymbolePoint.SYMBOL_IMAGETTE;
	}
	
	/**
	 * Dessine une petite image scalée aux dimensions du pt topo. Si le point
	 * n'est pas plein et que l'image n'a pas de couleur transparente, on prend
	 * la couleur la plus représentée comme couleur transparente
	 * @param x le point x où dessiner le point
	 * @param y le point y où dessiner le point
	 * @param img l'image où dessiner le point
	 */
	@Override
	protected void dessinePoint(int x, int y, Timage img) {
		int ht = m_stylePt.getResizedVal("TAILLE"); // hauteur du point
		boolean plein = m_stylePt.getPropertieBoolean("PLEIN");
		String nomImg = m_stylePt.getPropertieString("FICHIER");
		
		// A missing FICHIER draws a radius-4 circle as an error marker and returns before the
		// centre pixel below.
		if (nomImg == null || nomImg.length() == 0) {
			// Ca craint : fichier image non configuré
			mLog.trace(Log.WARNING, "dessinePoint", Lang.getMsg("Aucun fichier image de configuré pour ce style de point Imagette !"));
			// Je place un point "d'indicateur d'erreur"
			img.dessineCercle(x, y, 4, mColor, true);
			img.dessinePixelComplementaire(x, y, mColor);
			return;
		}
		
		try {
			// initialisation du chargement de l'image
			Timage monImg = new Timage();
			if (monImg.ouvreFichierImage(nomImg, "") == false) {
				mLog.trace(Log.ERROR, "dessinePoint", Lang.getMsg("Impossible de charger l'image %% comme symbol de point topo"), 
						new Object[]{nomImg});
			} else {
				// The colour swap happens only for an unfilled point whose image has no
				// transparent colour; coul[0] is taken as the most frequent colour.
				if (plein == false && monImg.getCoulTransparente() == null) {
					// je prends la couleur la plus représentée
					int coul[] = new int[5];
					int cpt[] = new int[5];
					monImg.getStatsColor(coul, cpt);
					monImg = monImg.setCouleurTransparent(coul[0]);
				}
				// The cast comes before the division, so a TAILLE of 15 gives a factor of 1.5
				// rather than 1.
				img.dessineImage(monImg, x, y, 0, (double)ht/10);
			}
		} catch (Exception e) {
			mLog.trace(Log.ERROR, "dessinePoint", Lang.getMsg("Impossible de charger l'image %% comme symbol de point topo"), 
					new Object[]{nomImg});
			mLog.trace(Log.ERROR, e, "dessinePoint", null);
		}
		// This is reached even when loading failed or threw, so the centre pixel is always drawn.
		if (plein) {
			img.dessinePixelComplementaire(x, y, mColor);
		} else {
			img.dessinePixel(x, y, mColor);
		}
	}
	
	/**
	 * Pas de test à faire !
	 */
	static public boolean test() {
		// This always reports success.
		boolean status = true;
		
		mLog.trace(Log.INFO, "test()", "Test du module Imagette OK");
		return status;
	}

	
}
