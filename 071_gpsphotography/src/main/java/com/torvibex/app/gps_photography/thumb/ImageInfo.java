package com.torvibex.app.gps_photography.thumb;

import java.awt.Image;

/**
 * The loaded thumbnail of a photo. A photo whose file could not be read gets an ImageInfo without
 * image, so that it is not loaded again and is shown as not loaded.
 */
public class ImageInfo {

	private Image image;

	public ImageInfo(Image image) {
		this.image = image;
	}

	/** The thumbnail, or null if the file could not be read */
	public Image getImage() {
		return this.image;
	}

}
