package com.torvibex.tool.image.cache;

import com.torvibex.tool.Times;
import com.torvibex.tool.image.tile.TileDataReader;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

//------------------------------------------------------------------------------------------------------------------//
// ThumbnailCache
//------------------------------------------------------------------------------------------------------------------//

/**
 * This class holds a cache of thumbnail images.
 * <p>
 * <br>&nbsp;<br>
 */

public final class ThumbnailCache
{
	/** Singleton instance. */
	public static final ThumbnailCache INSTANCE = new ThumbnailCache();
	/**
	 * Keyed by the file name exactly as given to getThumbnail. An entry can hold a null image, so
	 * a file that produced no thumbnail is not reopened on each request until the entry is purged.
	 */
	private TreeMap<String,ThumbnailImage> thumbnails = new TreeMap<String,ThumbnailImage>();

	/**
	 * Empties this cache.
	 */

	public void clear()
	{
		// Empty cache
		this.thumbnails.clear();
	}

	/**
	 * Purges older thumbnails.
	 */

	public void doGarbageCollect()
	{
		// Get limit time
		double limitTime = Times.currentTime() - 300.0;
		// Get thumbnails names to release
		ArrayList<String> thumbnailsToRemove = new ArrayList<String>();
		// Keys are collected first and removed in a second loop, because removing from a TreeMap
		// while iterating its key set throws ConcurrentModificationException. An entry expires
		// when its last access time is more than 300.0 older than Times.currentTime().
		for (String thumbnailFileName : this.thumbnails.keySet())
		{
			// Try to get the thumbnail associated for the file
			ThumbnailImage thumbnailImage = this.thumbnails.get(thumbnailFileName);
			// Check expiration date
			if (thumbnailImage.getLastAccessTime() < limitTime)
				// Remove
				thumbnailsToRemove.add(thumbnailFileName);
		}
		// Remove thumbnail
		for (String thumbnailFileName : thumbnailsToRemove)
		{
			// Remove thumbnail
			this.thumbnails.remove(thumbnailFileName);
			// Log
			Message.print("ThumbnailCache", "Purged thumbnail of '" + thumbnailFileName +
				" (cache size " + this.thumbnails.size() + ")");
		}
	}

	/**
	 * Returns a thumbnail of the specified file.
	 * 
	 * @param fileName Name of the thumbnail file.
	 * @return Buffered image containing the thumbnail or null.
	 * @throws Exception If unable to read the thumbnail.
	 */

	public BufferedImage getThumbnail(String fileName)
		throws Exception
	{
		// Try to get the thumbnail associated for the file
		ThumbnailImage thumbnailImage = this.thumbnails.get(fileName);

		// Check if not cached
		if (thumbnailImage == null)
		{
			// Compute thumbnail
			BufferedImage im = null;
			// Whether cached or new, the entry is touched before doGarbageCollect runs, so a call
			// never purges the thumbnail it is about to return.
			TiledImageSet set;
			// A null reader means an unrecognized extension; im stays null and a null thumbnail is
			// still cached under that name.
			if ((set = TiledImageFactory.getImageReader(fileName)) != null)
			{
				// Open the image
				set = set.openFileAsync(fileName).waitFor();
				try
				{
					// Read the last level
					TiledImage level = set.getTiledImage(set.getTiledImageCount() - 1);
					// Read thumbnail image
					im = TileDataReader.readImageLevel(set, level, null);
				}
				finally
				{
					// Close file
					set.closeFile();
				}
				// The size logged here is taken before the put, so it does not count this entry.
				if (im != null)
					// Log
					Message.print("ThumbnailCache",
						"Cached thumbnail (" + im.getWidth() + "x"+ im.getHeight() +
						") of '" + fileName + " (cache size " + this.thumbnails.size() + ")");
				else
					// Log
					Message.print("ThumbnailCache", "Cached no thumbnail of '" + fileName +
						" (cache size " + this.thumbnails.size() + ")");
			}
			// Create the thumbnail object
			thumbnailImage = new ThumbnailImage(im);
			// Cache thumbnail information
			this.thumbnails.put(fileName, thumbnailImage);
		}
		// Update last access time stamp
		thumbnailImage.touch();
		// Purge older thumbnails
		this.doGarbageCollect();
		// Returns the current thumbnail value
		return thumbnailImage.getImage();
	}

	/**
	 * Returns an existing thumbnail of the specified file.
	 * If no thumbnail already exists for the specified file, then
	 * this method will return the null value.
	 * 
	 * @param fileName Name of the thumbnail file.
	 * @return Buffered image containing the thumbnail or null.
	 */

	public BufferedImage peekThumbnail(String fileName)
	{
		// Try to get the thumbnail associated for the file
		ThumbnailImage thumbnailImage = this.thumbnails.get(fileName);

		// Check if thumbnail does not exist
		if (thumbnailImage == null)
			// Returns null
			return null;
		// Returns thumbnail
		return thumbnailImage.getImage();
	}

	/**
	 * Removes a thumbnail of the specified file.
	 * <p>
	 * This method does nothing if no thumbnail has been assigned to the file.
	 * 
	 * @param fileName Name of the thumbnail file.
	 */

	public void removeThumbnail(String fileName)
	{
		// Remove the thumbnail associated for the file if one
		this.thumbnails.remove(fileName);
	}

	/**
	 * Returns a list of the name of files with thumbnails.
	 * 
	 * @return File names list.
	 */

	public ArrayList<String> listThumbnailFiles()
	{
		// Result
		ArrayList<String> fileNames = new ArrayList<String>();
		// Add all files
		for (String fileName : this.thumbnails.keySet())
			fileNames.add(fileName);
		// Returns result
		return fileNames;
	}
}
