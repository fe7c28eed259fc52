package com.torvibex.app.gps_photography.photolist;

import com.torvibex.app.gps_photography.thumb.ImageInfo;

import java.io.File;

/**
 * An item that a {@link PhotoList} shows: a photo file with its thumbnail once loaded.
 */
public interface I_PhotoListItem {

	public File getFile();

	/** Name shown under the thumbnail */
	public String getName();

	/** The loaded thumbnail, or null while it is not loaded */
	public ImageInfo getImageInfo();

	public void setImageInfo(ImageInfo imageInfo);

}
