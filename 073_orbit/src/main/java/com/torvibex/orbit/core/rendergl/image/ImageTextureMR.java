package com.torvibex.orbit.core.rendergl.image;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.message.Message;

/**
 * Create a multiresolution image texture from the levels of a tiled image set.
 * The ImageTextureMR is a container for an array of ImageBlockGrid's. 
 * There is one ImageBlockGrid for each level.
 */
public final class ImageTextureMR {

	/** Use this image set to create the multiresolution texture levels. */
	private TiledImageSet imageSet;
	/** Name of the image file. */
	private String fileName;
	/** One block grid for each image level. */
	private ImageBlockGrid[] levelGrids;

	/**
	 * Create a multiresolution texture with one block grid for each level 
	 * of the image set.
	 *
	 * @param imageSet Use this image set to read each level.
	 * @param borderSize Size parameter passed to each level's block grid.
	 * @throws Exception If a level grid cannot be created.
	 */
	public ImageTextureMR(TiledImageSet imageSet, int borderSize) throws Exception {
		// The image set is required. A null imageSet later marks the texture as closed.
		if (imageSet==null) throw new IllegalArgumentException("ImageTextureMR : Cannot create an image texture without an image reader");
		this.imageSet = imageSet;
		this.fileName = imageSet.getFileName();
		Message.print("ImageTextureMR","Creating MR texture (blocksize "+borderSize+") of '"+fileName+"'");
		// Level i of the image set is held in levelGrids[i].
		levelGrids = new ImageBlockGrid[imageSet.getTiledImageCount()];
		for (int i=0;i < levelGrids.length;i++) {
			levelGrids[i] = new ImageBlockGrid(imageSet, i, borderSize);
		}
	}

	/**
	 * Close this ImageTextureMR. Release the level grids.
	 */
	public final void close(GLGraphics gl) {
		Message.print("ImageTextureMR","Closing MR texture of '"+fileName+"'");
		// The null check lets close run more than once.
		if (levelGrids!=null) {
			for (int i=0;i < levelGrids.length;i++) {
				levelGrids[i].close(gl);
			}
			levelGrids = null;
		}
		// Clearing imageSet is what isClosed and checkNotClosed test for.
		imageSet = null;
	}

	/**
	 * An image texture can be closed, so that its textures are deleted. Has it been closed?
	 * @return true if it has been closed, else false.
	 */
	public final boolean isClosed() {
		if (imageSet==null) return true;
		else return false;
	}

	/**
	 * Ensure that the ImageTextureMR is not closed.
	 */
	private void checkNotClosed() {
		if (imageSet == null) {
			throw new RuntimeException("ImageTextureMR : Image texture '"+fileName+"' has been closed");
		}
	}

	/**
	 * The GL context has been destroyed and created. If textures have been allocated,
	 * then they are no longer available. Reset the textures and we will have to copy
	 * the image data into them once again if we want to use them.
	 * @param gl Graphics device interface.
	 */
	public final void resetGL(GLGraphics gl) {
		// Call this only before close, since levelGrids is null afterwards.
		for (ImageBlockGrid levelGrid:levelGrids) levelGrid.resetGL(gl);
	}

	/**
	 * fileName survives close, so the closed-state message can still name the file.
	 */
	public final String getFileName() {
		return fileName;
	}

	public final TiledImageSet getImageReader() {
		checkNotClosed();
		return imageSet;
	}

	/**
	 * How many image levels are there?
	 * @return The number of levels (ImageBlockGrid's).
	 */
	public final int getLevelCount() {
		checkNotClosed();
		// This equals levelGrids.length, since the constructor sizes the array from the same
		// count.
		return imageSet.getTiledImageCount();
	}

	/**
	 * Get the block grid for an image level.
	 * @param level The level of the required image block grid.
	 * @return The image block grid for this image level.
	 */
	public final ImageBlockGrid getLevelGrid(int level) {
		checkNotClosed();
		return levelGrids[level];
	}

	/**
	 * How many pixels are stored for this multiresolution texture?
	 * @return The sum of the number of pixels for all texture levels.
	 */
	public final long getTexturePixelCount() {
		checkNotClosed();
		long totalPixelCount = 0;
		for (ImageBlockGrid levelGrid:levelGrids) {
			// The sum is kept in a long because the pixel counts of all levels together can exceed
			// the int range.
			totalPixelCount = Numbers.addLong(totalPixelCount, levelGrid.getTexturePixelCount());
		}
		return totalPixelCount;
	}
}
