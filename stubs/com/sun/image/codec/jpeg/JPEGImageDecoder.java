// Remplacement (stub) de l'ancienne librairie com.sun.image.codec.jpeg, absente des Java récents :
// seul le membre appelé par fr.ixrotor.karto.dessin.Timage est fourni, le décodage passe par javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGImageDecoder {
	private InputStream m_flux;

	JPEGImageDecoder(InputStream flux){
		m_flux = flux;
	}

	/**
	* Décodage du flux jpeg en image
	* @return : l'image lue
	* @throws IOException : flux illisible ou qui n'est pas une image
	*/
	public BufferedImage decodeAsBufferedImage() throws IOException{
		try (InputStream flux = m_flux){
			BufferedImage image = ImageIO.read(flux);
			if (image == null) throw new IOException("flux jpeg illisible");
			return image;
		}
	}
}
