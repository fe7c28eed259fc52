package com.torvibex.app.gps_photography.thumb;

import java.io.File;

/**
 * Receives a thumbnail that an {@link I_ThumbnailProvider} loads later, on the event dispatch
 * thread.
 */
public interface I_ThumbnailUser {

	/** The thumbnail of the file is there */
	public void thumbnailFound(File file, ImageInfo imageInfo);

	/** The file gave no thumbnail */
	public void thumbnailUnavailable(File file);

}
