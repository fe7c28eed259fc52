package com.torvibex.orbit.core.rendergl.graphics;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Int8Buffer;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

/** Shared utilities for textures. */
public final class Textures {
	
	/** Collection of active textures in all viewers. */
	private static final TreeMap<String, ArrayList<TextureDeclaration>> activeTextures = new TreeMap<String, ArrayList<TextureDeclaration>>();

	/** No constructor. */
	private Textures()
	{
		// NOP
	}
	
	/**
	 * Get the list of active textures in all viewers.
	 * 
	 * @return List of active textures indexed by viewer key.
	 */
	public static TreeMap<String, ArrayList<TextureDeclaration>> getActiveTextures()
	{
		// Returns the live map itself, so changes made by callers change the shared state of all
		// viewers.
		return activeTextures;
	}
	
	/** 
	 * Print the list of active textures. 
	 */
	public static void printActiveTextures()
	{
		Message.print("Textures", "Active textures:");
		// Sum of megapixels using a factor of 1000, e.g. 2048x1024 adds 2.048 * 1.024 = 2.097
		// mpix.
		double totalSize = 0.0;
		// The map is a TreeMap, so viewers are printed in sorted key order.
		for(String viewerName : activeTextures.keySet())
		{
			Message.print("Textures", "Active textures of viewer '" + viewerName + "'");
			ArrayList<TextureDeclaration> declarations = activeTextures.get(viewerName);
			for(TextureDeclaration declaration : declarations)
			{
				Message.print("Textures", "T '" + declaration.getName() + ", " + declaration.getWidth() + "x" + declaration.getHeight() );
				totalSize += ((double) declaration.getWidth() / 1000.0) * ((double) declaration.getHeight() / 1000.0);
			}
		}
		Message.print("Textures", "Total texture size: " + Numbers.doubleToString(totalSize, 2) + " mpix");
	}
	
	/**
	 * Create data for texture image created from a buffered image and return it in an int8 buffer.
	 * If the format is 301 then the full rgba data of the image is sampled contiguously.
	 * If the format is 302 or 304 then the rgb data of the image is sampled with each row
	 * padded to a multiple of 32 bits.
	 * 
	 * @param image Image to read
	 * @param internalFormat The internal format of the texture data affecting the number of components.
	 * @param verticalFlip True to reverse vertical component order of image rows while loading.
	 * @return The buffer with the texture image data. The data is either RGB or
	 * 		RGBA according to the format.
	 * @throws RuntimeException If the format is unknown.
	 */
	public static Int8Buffer createTextureBuffer(BufferedImage image, int internalFormat, boolean verticalFlip)
	{
		Int8Buffer data = null;
		switch(internalFormat)
		{
		case 301:
		{
			// Read data as complete rgba contiguously 
			int width = image.getWidth();
			int height = image.getHeight();
			// Four bytes per pixel already keep each row on a 32-bit boundary, so no padding is
			// added in this case.
			int scanLength = width * 4;
			int capacity = scanLength * height;
			int index;
			int pix;
			Int8Buffer buffer = new Int8Buffer(new ByteBuffer(capacity), 0, capacity);
			for(int y=0; y<height; ++y)
			{
				// With verticalFlip, output row 0 takes source row height-1, so the buffer starts
				// with the image bottom row.
				int ys = (verticalFlip ? (height-1-y) : y);
				index = y * scanLength;
				for(int x=0; x<width; ++x)
				{
					// getRGB returns packed ARGB; the shifts write the bytes in R, G, B, A order.
					pix = image.getRGB(x, ys);
					buffer.set(index++, pix >> 16);
					buffer.set(index++, pix >>  8);
					buffer.set(index++, pix      );
					buffer.set(index++, pix >> 24);
				}
			}
			data = buffer;
		}
		break;
		
		case 302:
		case 304:
		{
			// Read data as rgb with rows padded to 32 bits
			int width = image.getWidth();
			int height = image.getHeight();
			// Each row of three bytes per pixel is padded to a multiple of 4 bytes, e.g. width 5
			// gives 15 bytes of data in a 16-byte row.
			int scanLength = 4 * Numbers.countGroupsInt(3*width, 4);
			int capacity = scanLength * height;
			int index;
			int pix;
			Int8Buffer buffer = new Int8Buffer(new ByteBuffer(capacity), 0, capacity);
			for(int y=0; y<height; ++y)
			{
				int ys = (verticalFlip ? (height-1-y) : y);
				// The index restarts at the start of each padded row, so padding bytes are skipped
				// and never written.
				index = y * scanLength;
				for(int x=0; x<width; ++x)
				{
					pix = image.getRGB(x, ys);
					buffer.set(index++, pix >> 16);
					buffer.set(index++, pix >>  8);
					buffer.set(index++, pix      );
				}
			}
			data = buffer;
		}
		break;
		
		default:
			// Only 301, 302 and 304 are accepted, so a returned buffer is never null.
			throw new RuntimeException("Textures : Unknown internal format " + internalFormat);
		}
		return data; 
	}

	
	/**
	 * Get if a given integer is power of two. 
	 * @param i Integer value
	 * @return True if i is power of two. 
	 */
	public static boolean isPowerOfTwo(int i) {
		// Zero and negative values are never powers of two.
		if(i <= 0)
			return false;
		// Tries 1, 2, 4, ... up to i; e.g. 12 tests 1, 2, 4, 8 and stops at 16.
		for(int p=1; p<=i; p<<=1)
			if(p == i)
				return true;
		return false;
	}
	
	/**
	 * Get if both the width and height of an image are power of two.
	 * If so then MIP-mapping may be applied. 
	 * 
	 * @param width Image width.
	 * @param height Image height value
	 * @return True if both width and height are power of two. 
	 */
	public static boolean isPowerOfTwoImage(int width, int height) {
		// Both sides must qualify, e.g. 256x100 returns false.
		if(isPowerOfTwo(width) && isPowerOfTwo(height))
			return true;
		return false;
	}
	
	/**
	 * Create texture and bind it to the 2D texture target.
	 * Images without alpha are loaded as rgb data with rows padded to 32 bits.
	 * If the texture width and height are power of two, then MIP-mapping
	 * data is generated.
	 * 
	 * @param name Texture object name for debug (i.e. file name).
	 * @param graphics Graphics display.
	 * @param image Image to load
	 * @param verticalFlip True to reverse vertical component order of image rows while loading.
	 * @param compress Not used.
	 * @return The created texture.
	 */
	public static GLTexture loadTexture(String name, GLGraphics graphics, BufferedImage image, boolean verticalFlip, boolean compress) {
		
		//texture
		boolean hasAlpha = ( image.getType()==BufferedImage.TYPE_INT_ARGB || image.getType()==BufferedImage.TYPE_4BYTE_ABGR );
		// Only TYPE_INT_ARGB and TYPE_4BYTE_ABGR count as having alpha; every other image type is
		// loaded with three components.
		int nComponents = hasAlpha ? 4 : 3; // Number of components (single component pixel layout)
		GLTexture texture = graphics.createTexture(name, image.getWidth(), image.getHeight(), nComponents);
		
		// bind a texture
		graphics.bindTexture(1001, texture);
		
		//and load it
		int width = image.getWidth();
		int height = image.getHeight();
		// The internal format also selects the buffer layout in createTextureBuffer: 301 gives
		// contiguous four-byte pixels, and 304 gives padded three-byte rows.
		int internalFormat = hasAlpha ? 301 : 304;
		int format = hasAlpha ? 301 : 302;
		int dataType = 401; 
		Int8Buffer buffer = createTextureBuffer(image, internalFormat, verticalFlip);
		// The upload goes to the texture bound on target 1001 just above, so that bind must come
		// first.
		graphics.texImage2D(1001, 0, internalFormat, width, height, 0, format, dataType, buffer);
		Message.print("Textures", "Loading texture image " + width + "x" + height);
		
		// Generate MIP-mapping if power of two image
		if(isPowerOfTwoImage(image.getWidth(), image.getHeight())) {
		    graphics.generateMipmap(1001); 
		}
		
		//return texture
		return texture;
	}

	/**
	 * Bind a texture to a texture unit and define its properties.
	 * 
	 * @param graphics The graphics printer.
	 * @param textureUnit The texture unit (0 to 15). 
	 *  If the unit number is out of range a runtime exception is thrown.
	 * @param texture A valid texture to assign or null to unbind.
	 * @param repeat Not used.
	 * @param linearFilter The texture uses linear filtering.
	 */
	public static void bindTexture(GLGraphics graphics, int textureUnit, GLTexture texture, boolean repeat, boolean linearFilter) {
		
		// Check texture unit
		if(textureUnit < 0 || textureUnit >= 16)
			throw new RuntimeException("Textures : Invalid texture unit " + textureUnit);

		// Bind active texture
		graphics.activeTexture(textureUnit + 1101);
		// The bind also runs for a null texture, so the unit is cleared before the early return.
		graphics.bindTexture(1001, texture);

		// If the texture is null
		if(texture == null) {
			// A null texture leaves the texture parameters untouched.
			return;
		}
		
		// Set filtering and wrapping
	    graphics.texParameteri(1001, 1201, 1303);
	    graphics.texParameteri(1001, 1202, 1303);
	    // The same filter value is set for both the 1203 and 1204 parameters.
	    int minFilter = (linearFilter ? 1302 : 1304);
	    graphics.texParameteri(1001, 1203, minFilter);
	    graphics.texParameteri(1001, 1204, minFilter);
	}
	
}
