/*
 * Reads single tiles from an already opened tiled image set, either as raw bytes or as an XML info
 * document. Both methods turn the requested level into the set's reversed index. The bytes are
 * checked against the set's recorded size and content type before they are returned. Each failed
 * check is logged with the OMI URL and returns null.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.tool.image.tile.TileData;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.message.Message;

import org.w3c.dom.Document;

final class OMIResource
{
	private long                                version;
	private TiledImageSet                       imageSet;

	OMIResource(long version, TiledImageSet imageSet)
	{
		this.version = version;
		this.imageSet = imageSet;
	}

	/**
	 * Level numbering runs opposite to the image set: with 8 images, level 0 reads index 7. The
	 * stored content type must match contentType ignoring case, so "image/PNG" matches
	 * "image/png"; otherwise null is returned.
	 */
	final byte[] readTileData(String omiURL, int level, int colNum, int rowNum, String contentType)
		throws Exception
	{
		int tileLevel = (this.imageSet.getTiledImageCount() - 1) - level;
		TiledImage img = this.imageSet.getTiledImage(tileLevel);
		if (img == null) {
			Message.print("OMIResource", "Image level " + level + " not found for OMI URL '" + omiURL + "'");
			return null;
		}
		TileData tdata = img.readTileData(colNum, rowNum, 1);
		if (tdata == null) {
			Message.print("OMIResource", "Tile (" + level + "," + colNum + "," + rowNum + ") data not found for OMI URL '" + omiURL + "'");
			return null;
		}
		else {
// Check the data.
			int sizeFromOMI = this.imageSet.getTileDataSize(tdata, 0);
			if (sizeFromOMI != tdata.getTileData().length) {
				Message.print("OMIResource", "Tile (" + level + "," + colNum + "," + rowNum + ") data size mismatch " + "(" + sizeFromOMI + "," + tdata.getTileData().length + ") for OMI URL '" + omiURL + "'");
				return null;
			}
			String ctypeFromOMI = this.imageSet.getTileContentType(tdata, 0); // e.g. "image/png"
			if (ctypeFromOMI == null) {
				Message.print("OMIResource", "Tile (" + level + "," + colNum + "," + rowNum + ") content type not found for OMI URL '" + omiURL + "'");
				return null;
			}
			if (!ctypeFromOMI.equalsIgnoreCase(contentType)) {
				Message.print("OMIResource", "Tile (" + level + "," + colNum + "," + rowNum + ") content-type mismatch " + "(" + ctypeFromOMI + "," + contentType + ") for OMI URL '" + omiURL + "'");
				return null;
			}
			Message.print("OMIResource", "Got image tile size " + tdata.getTileData().length + " (" + ctypeFromOMI + ") for OMI URL '" + omiURL + "'");
			return tdata.getTileData();
		}
	}

	/**
	 * Returns null only when the level has no image; otherwise it blocks until the asynchronous
	 * info read finishes and casts its result to a Document.
	 */
	final Document readTileInfo(String omiURL, int level, int colNum, int rowNum)
		throws Exception
	{
		int tileLevel = (this.imageSet.getTiledImageCount() - 1) - level;
		TiledImage img = this.imageSet.getTiledImage(tileLevel);
		if (img == null) {
			Message.print("OMIResource", "Image level " + level + " not found for OMI URL '" + omiURL + "'");
			return null;
		}
		return (Document)img.readTileInfoAsync(colNum, rowNum).waitFor();
	}

}
