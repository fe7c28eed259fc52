package com.torvibex.app.gps_photography.thumb;

import com.drew.metadata.Metadata;

import java.awt.Image;

/**
 * The loaded thumbnail of a photo, with the metadata read from its file. A photo whose file could
 * not be read gets an ImageInfo without image, so that it is not loaded again and is shown as not
 * loaded.
 */
public class ImageInfo {

	private Image image;

	private Metadata metadata;

	/** Size of the photo the thumbnail was made from, 0 if not known */
	private int width, height;

	public ImageInfo(Image image) {
		this(image, null);
	}

	public ImageInfo(Image image, Metadata metadata) {
		this(image, 0, 0, metadata);
	}

	public ImageInfo(Image image, int width, int height, Metadata metadata) {
		this.image = image;
		this.width = width;
		this.height = height;
		this.metadata = metadata;
	}

	/** The thumbnail, or null if the file could not be read */
	public Image getImage() {
		return this.image;
	}

	/** Width of the photo, 0 if not known */
	public int getWidth() {
		return this.width;
	}

	/** Height of the photo, 0 if not known */
	public int getHeight() {
		return this.height;
	}

	/** Whether the metadata (EXIF, GPS) of the file was read */
	public boolean hasMetadata() {
		return this.metadata != null;
	}

	/** The metadata of the file, or null */
	public Metadata getMetadata() {
		return this.metadata;
	}

}
