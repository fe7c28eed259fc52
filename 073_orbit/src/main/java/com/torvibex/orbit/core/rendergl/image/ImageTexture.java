package com.torvibex.orbit.core.rendergl.image;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.graphics.Textures;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.tile.TileData;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * An image texture stores one tiled image of a tiled image set in up to 
 * four GL textures, each covering a vertical band of the image.
 *    The tiles are read from the tiled image and decoded in memory 
 * buffers. The buffers are then copied to the band textures a few at a 
 * time and released.
 */
public final class ImageTexture {

	/** This image texture was created with this image set. */
	private TiledImageSet imageSet;
	/** We read and decode data from this tiled image. */
	private TiledImage tiledImage;
	/** Tile data to be treated. */
	private TileData tileData;
	/** Loaders for each of the tiles to be decoded. */
	private ImageLoader[] tileLoaders;
	/** Number of tiles along x per texture band. */
	private int tilesPerBand;
	/** Image textures which have been allocated. */
	private GLTexture[] textures;
	/** This promise is fulfilled when the tiles are read and decoded. */
	private APromise<ImageTexture> tilesReady;
	/** This promise is fulfilled when the tiles are copied to GL textures. */
	private APromise<ImageTexture> texturesReady;
	/** Is the image texture ready to be used? In order to use it, the tiles 
	 * must be decoded and then copied to GL textures. */
	private boolean ready;

	/**
	 * Create an image texture from an image set.
	 * The image tiles are read from the tiled image and then decoded.
	 * 
	 * @param imageSet Read image data from this image set.
	 * @param imageNumber Use this tiled image from the image set.
	 * @throws Exception If the image cannot be read.
	 */
	public ImageTexture(TiledImageSet imageSet, int imageNumber) throws Exception {
		this.imageSet = imageSet;
		ready = false;

		tiledImage = imageSet.getTiledImage(imageNumber);
		// Each band texture holds at most 16*1024*1024 pixels. maxSizeSqrt is used only in the log
		// message below.
		final int maxSize = 16*1024*1024;
		final int maxSizeSqrt = (int)Math.sqrt(maxSize);
		// bandHeight is the widest band, in pixels, whose area at the full image height stays
		// within maxSize. For example, 16777216 / 8192 = 2048 for an image 8192 pixels high.
		final int bandHeight = Numbers.divInt(maxSize, tiledImage.getHeight());
		final int tileWidth = tiledImage.getTileWidth();
		// The band width is rounded down to whole tiles so that band edges fall on tile edges. For
		// example, 2048 / 256 = 8 tiles of width 256.
		tilesPerBand = Numbers.divInt(bandHeight, tileWidth);
		// This rounds the band count up, as (w-1)/bw+1. For example, an image width of 5000 with
		// bands of 2048 gives 4999/2048 = 2, plus 1, so 3 bands.
		final int maxBands = Numbers.divInt(tiledImage.getWidth()-1, tilesPerBand*tileWidth)+1;
		Message.print("ImageTexture", "Maximum texture size is "+maxSize+" ("+maxSizeSqrt+" square)");
		Message.print("ImageTexture", "Image size is "+tiledImage.getWidth()+"x"+tiledImage.getHeight());
		Message.print("ImageTexture", "Tile size is "+tiledImage.getTileWidth()+"x"+tiledImage.getTileHeight());
		Message.print("ImageTexture", "Band width is "+tilesPerBand+" tiles of width "+tileWidth);
		/* the shader supports at most 4 band textures */
		if (maxBands>4) throw new RuntimeException("ImageTexture : Cannot store image "+tiledImage.getWidth()+"x"+tiledImage.getHeight()+" in 4 textures");
		// Both promises must exist before readTileData, because decodeTiles resolves tilesReady.
		tilesReady = new APromise<ImageTexture>();
		texturesReady = new APromise<ImageTexture>();
		// This blocks until every tile is read and decoded, so tilesReady is already resolved when
		// the constructor returns.
		readTileData();
	}

	/**
	 * Is the image texture ready to be used?
	 * @return True if the image texture is ready to be used.
	 */
	public final boolean isReady() {
		return ready;
	}

	/**
	 * When the image tiles have been read from a tiled image file,  
	 * are decoded,  this promise is resolved.
	 * @return The tiles have been decoded for this image texture.
	 */
	public final APromise<ImageTexture> areTilesReady() {
		return tilesReady;
	}

	/**
	 * When the image tiles have been copied to GL textures, then 
	 * this promise is resolved.
	 * @return The data tiles have been copied to GL textures.
	 */
	public final APromise<ImageTexture> areTexturesReady() {
		return texturesReady;
	}

	/**
	 * Read all tiles from the tiled image, wait for the data and decode it.
	 */
	private void readTileData() throws Exception {
		// All tiles are read in one request, starting at tile 0, and waitFor blocks until the data
		// arrives.
		TileData tileData = tiledImage.readTileDataAsync(0, 0, tiledImage.getTileCountX()*tiledImage.getTileCountY()).waitFor();
		Message.print("ImageTexture", "Read async tile data");
		Message.print("ImageTexture", "Header data size "+tileData.getHeaderData().length);
		Message.print("ImageTexture", "Tile data size "+tileData.getTileData().length);
		this.tileData = tileData;
		decodeTiles();
	}

	/**
	 * Decode the data tiles and create image loaders, then wait until 
	 * every tile has been loaded in a memory buffer.
	 */
	private void decodeTiles() {
		Message.print("ImageTexture", "Decoding "+tileData.getTileCount()+" image tiles");
		// One loader is created per tile over the whole range 0..tileCount.
		tileLoaders = imageSet.decodeTileData(imageSet.getVersion(), tiledImage.getWidth(), tiledImage.getHeight(), tiledImage.getTileWidth(), tiledImage.getTileHeight(), tileData, 0, tileData.getTileCount());
		/* state 1: not yet copied to a texture */
		for (int i=0;i < tileLoaders.length;i++) tileLoaders[i].setState(1);
		/* Wait for all tiles to be decoded and loaded in a memory buffer. */
		final ArrayList tilePromises = new ArrayList();
		// The constructor waits on all loads together, so tilesReady is resolved only when every
		// tile buffer is loaded.
		for (ImageLoader tileLoader:tileLoaders) tilePromises.add(tileLoader.load());
		APromise.all(tilePromises).waitFor();
		Message.print("ImageTexture", "Tiles decoded");
		tilesReady.resolve(this);
	}

	/**
	 * Do the next step of the texture creation: create the band textures, 
	 * or copy some of the decoded tiles into them.
	 * @return True if all tiles have been copied (or the texture is closed).
	 */
	public final boolean doSomeWork(GLGraphics gl) {
		/* no tiles? no data */
		if (tiledImage == null) return true;
		/* wait for the tiles to be decoded */
		if (tileLoaders == null) return false;
		// No texture is created until every tile buffer is loaded.
		for (int i=0;i < tileLoaders.length;i++)
			if (!tileLoaders[i].isLoaded()) return false;
		/* create an image texture for each tile band */
		if (textures == null) {
			int imageWidth = getImageWidth();
			int imageHeight = getImageHeight();
			int tileWidth = tiledImage.getTileWidth();
			int bandWidth = tilesPerBand*tileWidth;
			// This is the same rounded-up band count as in the constructor, so it never exceeds 4.
			int bandCount = Numbers.divInt(imageWidth-1, bandWidth)+1;
			textures = new GLTexture[bandCount];
			Message.print("ImageTexture", "Creating "+textures.length+" textures");
			for (int bi=0;bi < textures.length;bi++) {
				int bx0 = bi*bandWidth;
				// The last band is clipped to the image width and may be narrower than bandWidth.
				int bx1 = Numbers.minInt(bx0+bandWidth, imageWidth);
				int bwidth = bx1-bx0;
				Message.print("ImageTexture", "Band "+bi+" x range is "+bx0+".."+bx1);
				GLTexture texture = gl.createTexture("ImageTexture:i"+bi+":"+imageSet.getFileName(), bwidth, imageHeight, 3);
				textures[bi] = texture;
				gl.bindTexture(1001, texture);
				Message.print("ImageTexture", "Creating texture of size "+bwidth+"x"+imageHeight);
				// No pixel data is passed here, so band contents come only from the tile copies
				// below. This call returns false, and copying starts on the next call.
				gl.texImage2D(1001, 0, 304, bwidth, imageHeight, 0, 302, 401, null);
			}
			Message.print("ImageTexture", "Created textures");
			return false;
		}
		/* maximum number of tiles copied per call */
		int fractionDone = 8;
		int imageWidth = getImageWidth();
		int imageHeight = getImageHeight();
		int tileWidth = tiledImage.getTileWidth();
		int bandWidth = tilesPerBand*tileWidth;
		// Starting at -1 forces a bind before the first tile copied in this call.
		int currentBand = -1;
		int tilesLoaded = 0;
		int tilesUploaded = 0;
		/* copy the memory buffers to images in the textures */
		for (int i=0;i < tileLoaders.length;i++) {
			ImageLoader tileLoader = tileLoaders[i];
			/* state 2: already copied to a texture */
			if (tileLoader.getState() == 2) tilesLoaded += 1;
			else {
				Rectangle bounds = tileLoader.getBounds();
				// The tile goes to the band holding its left edge, at an x offset relative to that
				// band. For example, with bandWidth 2048, a tile at x=2304 lands in band 1 at
				// offset 256.
				int band = Numbers.divInt(bounds.x, bandWidth);
				int bx0 = band*bandWidth;
				/* activate the next texture */
				if (band!=currentBand) {
					currentBand = band;
					gl.bindTexture(1001, textures[currentBand]);
				}
				// State 2 makes later calls count this tile without copying it again. Its buffer
				// is closed just below.
				tileLoader.setState(2);
				gl.texSubImage2D(1001, 0, (bounds.x-bx0), bounds.y, bounds.width, bounds.height, 302, 401, tileLoader);
				tilesUploaded += 1;
				tilesLoaded += 1;
				/* close the memory buffer (release its memory) */
				tileLoader.close();
				/* copy only some of the tiles on each cycle */
				if (tilesUploaded>=fractionDone) {
					// After a break, tilesLoaded only counts tiles scanned so far, so the call
					// returns false and the next call rescans from the first tile. If the last
					// tile is the eighth copy, tilesLoaded reaches the full count and work ends in
					// this same call.
					break;
				}
			}
		}
		boolean allUploaded = false;
		Message.print("ImageTexture", "Uploaded "+tilesLoaded+" tiles of "+tileLoaders.length);
		if (tilesLoaded<tileLoaders.length) {
			/* not all tiles have been copied yet */
			allUploaded = false;
		}
		else {
			/* all tiles have been copied, so release the tile data */
			tileData.setHeaderData(null);
			// Tile data is released only once every tile has been copied.
			tileData.setTileData(null);
			ready = true;
			// Readiness and texturesReady change only here, after all tiles are in the textures.
			texturesReady.resolve(this);
			allUploaded = true;
		}
		if (!allUploaded) return false;
		return true;
	}

	public final int getImageWidth() {
		return tiledImage.getWidth();
	}

	public final int getImageHeight() {
		return tiledImage.getHeight();
	}

	public final int getTextureBandWidth() {
		int bandWidth = tilesPerBand*tiledImage.getTileWidth();
		return bandWidth;
	}

	public final double getFractionalTextureBandWidth() {
		// This is the band width as a fraction of the image width, sent to the shader. For
		// example, 2048/5000 = 0.4096.
		double bandWidth = (0.0+getTextureBandWidth())/getImageWidth();
		return bandWidth;
	}

	public final GLTexture[] getTextures() {
		return textures;
	}

	public final int getTextureCount() {
		// Call this only after doSomeWork has created the textures. textures is null before that,
		// and after close or resetGL.
		return textures.length;
	}

	/**
	 * Close and release the image texture.
	 */
	public final void close(GLGraphics gl) {
		if (textures!=null) {
			for (int i=0;i < textures.length;i++) {
				gl.deleteTexture(textures[i]);
			}
			textures = null;
		}
		imageSet = null;
		// With tiledImage null, doSomeWork returns true at once.
		tiledImage = null;
		tileData = null;
		tileLoaders = null;
	}

	/**
	 * Bind the textures which correspond to this image texture to
	 * the four available texture units.
	 * @param gl Graphics devices interface.
	 */
	public final void bindTextures(GLGraphics gl) {
		GLTexture[] textures = getTextures();
		int bandWidth = getTextureBandWidth();
		int imageWidth = getImageWidth();
		for (int i=0;i < textures.length;i++) {
			// Band i is bound to texture unit i, matching the sampler units set in
			// ImageTextureShader.setVariables.
			Textures.bindTexture(gl, i, textures[i], false, true);
		}
		/* use texture 0 if an image band is missing */
		for (int i=textures.length;i < 4;i++) {
			// Unused units 1..3 still get a texture. This needs at least one band texture.
			Textures.bindTexture(gl, i, textures[0], false, true);
		}
	}

	/**
	 * The GL context has been destroyed and created. If textures have been allocated,
	 * then they are no longer available. Reset the textures and we will have to copy
	 * the image data into them once again if we want to use them.
	 * @param gl Graphics device interface.
	 */
	public final void resetGL(GLGraphics gl) {
		// The references are dropped without deleteTexture, because they belonged to the old
		// context.
		textures = null;
		/* the tiles must be decoded again and copied to the new textures */
		if (tiledImage != null && tileLoaders != null) {
			ready = false;
			texturesReady = new APromise<ImageTexture>();
			tilesReady = new APromise<ImageTexture>();
			for (int i=0;i < tileLoaders.length;i++)
				if (tileLoaders[i].getState() != 2) tileLoaders[i].close();
			tileLoaders = null;
			try {
				readTileData();
			}
			catch (Exception e) {
				Message.print("ImageTexture", "Cannot read image tiles again: "+e);
			}
		}
	}
}
