/*
 * Contract for a source of georeferenced images held in indexed image spaces of image objects.
 * getImage reads a pixel region of one object and getImageFile gives that object's path. In both
 * implementations shown, reset rebuilds the spaces.
 */
package com.torvibex.orbit.tool.image.database;

import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.resource.UsesRemoteResources;

/**
 * ImageDatabase.
 */
public interface ImageDatabase extends UsesRemoteResources
{
	public void close() throws Exception;
	public void reset() throws Exception;
	public String getDescription();
	public int getImageSpaceCount();
	public ImageSpace getImageSpace(int index);
	public String getImageFile(ImageSpace imageSpace, ImageObject imageObject);
	public StandardImage getImage(ImageSpace imageSpace, ImageObject imageObject,
		int x, int y, int width, int height, MDouble zoom) throws Exception;
}
