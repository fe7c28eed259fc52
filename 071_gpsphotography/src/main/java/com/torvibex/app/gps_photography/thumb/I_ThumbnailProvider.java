package com.torvibex.app.gps_photography.thumb;

import java.io.File;

/**
 * Source of photo thumbnails, which it may keep cached.
 */
public interface I_ThumbnailProvider {

	/** Load (or take from the cache) the thumbnail of the file, on the calling thread */
	public ImageInfo getThumbnailNow(File file);

	/** Drop the cached thumbnail of the file, so that it is loaded again */
	public void clear(File file);

	/** Drop all cached thumbnails */
	public void clearAll();

}
