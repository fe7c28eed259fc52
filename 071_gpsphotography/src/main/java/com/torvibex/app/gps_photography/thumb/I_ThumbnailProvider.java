package com.torvibex.app.gps_photography.thumb;

import java.io.File;

/**
 * Source of photo thumbnails, which it may keep cached.
 */
public interface I_ThumbnailProvider {

	/** The cached thumbnail of the file, or null if it is not loaded yet */
	public ImageInfo getThumbnail(File file);

	/**
	 * Hand the thumbnail of the file to the user, at once if it is cached, else once it is loaded
	 * in the background
	 */
	public void getThumbnailLater(File file, I_ThumbnailUser user);

	/** Load (or take from the cache) the thumbnail of the file, on the calling thread */
	public ImageInfo getThumbnailNow(File file);

	/** Drop the cached thumbnail of the file, so that it is loaded again */
	public void clear(File file);

	/** Drop all cached thumbnails */
	public void clear();

	/** Drop all cached thumbnails */
	public default void clearAll() {
		clear();
	}

}
