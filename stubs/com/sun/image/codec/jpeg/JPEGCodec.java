// Remplacement (stub) de l'ancienne librairie com.sun.image.codec.jpeg, absente des Java récents :
// seul le membre appelé par fr.ixrotor.karto.dessin.Timage est fourni, le décodage passe par javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.InputStream;

public class JPEGCodec {

	/**
	* Création d'un décodeur jpeg sur un flux
	* @param flux : flux du fichier jpeg, fermé après le décodage
	*/
	public static JPEGImageDecoder createJPEGDecoder(InputStream flux){
		return new JPEGImageDecoder(flux);
	}
}
