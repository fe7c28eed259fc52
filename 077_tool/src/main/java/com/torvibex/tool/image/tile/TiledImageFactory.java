package com.torvibex.tool.image.tile;

import com.torvibex.tool.Strings;

//------------------------------------------------------------------------------------------------------------------//
// TiledImageFactory
//------------------------------------------------------------------------------------------------------------------//

/**
 * This class is the factory used to return readers for tiled image files.
 * <p>
 * <br>&nbsp;<br>
 */

public final class TiledImageFactory
{
	 // Constructors
	private TiledImageFactory(){}

	/**
	 * Returns the image reader for the specified file name.
	 * 
	 * @param fileName Name of the tiled image file to read.
	 * @return Reader or null if the file type is unknown.
	 * @throws Exception If unable to create the file accessor.
	 */

	public static TiledImageSet getImageReader(String fileName)
		throws Exception
	{
		// Select the format
		if (Strings.endsWith(fileName = Strings.toLowerCase(fileName), ".omi"))
		{
			// Create the file reader
			return((TiledImageSet)Class.forName("com.torvibex.toolx.image.ext.oif.tile.OIFTileReader").newInstance());
		}
		// The name is lowercased first, so extension tests ignore case. Readers are loaded by
		// class name at runtime, so their classes are only needed when such a file is requested,
		// and a missing class makes Class.forName throw. The returned reader has not opened the
		// file yet.
		if (Strings.endsWith(fileName, ".otm"))
		{
			// Create the file reader
			return((TiledImageSet)Class.forName("com.torvibex.toolx.image.ext.otm.OTMFileReader").newInstance());
		}
		// An unknown extension gives null rather than an exception.
		return(null);
	}

	/**
	 * Returns the OTM image reader for the specified file name.
	 * 
	 * @param fileName Name of the tiled image file to read.
	 * @return Reader or null if the file type is unknown.
	 * @throws Exception If unable to create the file accessor.
	 */

	public static TiledImageSet getOtmImageReader(String fileName)
		throws Exception
	{
		// Select the format
		if (Strings.endsWith(fileName = Strings.toLowerCase(fileName), ".otm"))
		{
			// Create the file reader
			return((TiledImageSet)Class.forName("com.torvibex.toolx.image.ext.otm.OTMFileReader").newInstance());
		}
		// Only ".otm" names are accepted here; anything else, including ".omi", gives null.
		return(null);
	}
}
