/*
 * Holds a raster of int colors in row-major order (index y*width+x), read and written in surface
 * coordinates that are shifted by offsetX and offsetY first. A buffer can wrap an existing array
 * or be sized from a ViewDefinition, and adjustTo changes the logical size while reusing the array
 * when it is large enough. Pixel writes are clipped to the buffer. merge blends a same-sized
 * buffer into this one, and getImageRGB/getImageARGB build a BufferedImage from the array through
 * BufferedImageFactory and cache it.
 */
package com.torvibex.orbit.core.render.buffer;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.Colors;
import com.torvibex.tool.image.BufferedImageFactory;

import java.awt.image.BufferedImage;

public final class ColorBuffer implements ColorSurface
{
	/**
	 * The array may be longer than width*height after adjustTo shrinks the size; only the first
	 * width*height entries are used.
	 */
	private int[] buffer;
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	private BufferedImage rgbImage;
	private BufferedImage argbImage;
	
	public ColorBuffer(int[] buffer, int width, int height, int offsetX, int offsetY)
	{
		this.buffer = buffer;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	public ColorBuffer(int[] buffer, int width, int height) 
	{
		this(buffer, width, height, 0, 0);
	}

	public ColorBuffer(ViewDefinition vd)
	{
		this( new int[vd.getViewWidth() * vd.getViewHeight()], vd.getViewWidth(), vd.getViewHeight());
	}

	// Public methods

	public final void checkCompatibility(ViewDefinition vd) {
		if(vd.getViewWidth() != width || vd.getViewHeight() != height)
			throw new RuntimeException("ColorBuffer : ViewDefinition size (" + vd.getViewWidth() + "," + vd.getViewHeight() + ") differs from buffer size (" + width + "," + height + ")");
	}

	/**
	 * Reallocates only when the new size needs more entries. For example, 100x100 adjusted to
	 * 50x50 keeps the 10000-entry array and its old contents, now read with the new width.
	 */
	public final void adjustTo(ViewDefinition vd) 
	{
		width = vd.getViewWidth();
		height = vd.getViewHeight();
		if(width*height > buffer.length) buffer = new int[width*height];
	}

	public final int getOffsetX() { return offsetX; }
	public final int getOffsetY() { return offsetY; }

	public final int[] getBuffer() {
		return buffer;
	}

	public final void setBuffer(int[] buffer) {
		this.buffer = buffer;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	@Override
	public final ColorBuffer bufferColorArea(int x, int y, int w, int h) {
		return this;
	}

	/**
	 * Fills only the first width*height entries.
	 */
	public final void fill(int color) {
		for(int i=0; i<width*height; i++)
			buffer[i] = color;
	}

	/**
	 * No range check is made here, so the shifted coordinates must lie inside the buffer.
	 */
	public final int getColor(int x, int y) {
		x -= offsetX;
		y -= offsetY;
		return buffer[y*width+x];
	}

	public final void setPixel(int x, int y, int color) {
		x -= offsetX;
		y -= offsetY;
		if(x >= 0 && x < width && y >= 0 && y < height) 
			buffer[y*width+x] = color;
	}

	/**
	 * Paints a pixsize square roughly centred on the point and clipped to the buffer. With pixsize
	 * 3 at x 10 the columns are 9 to 11; with pixsize 4 they are 8 to 11, so even sizes reach one
	 * further on the low side.
	 */
	public final void setPixelWithSize(int pixx, int pixy, int pixsize, int color) {
		if(pixsize == 1)
		{
			setPixel(pixx, pixy, color);
		}
		else
		{
			pixx -= offsetX;
			pixy -= offsetY;

			int deb = pixsize >> 1;
			int minx = pixx - deb;
			int miny = pixy - deb;
			int maxx = minx + pixsize;
			int maxy = miny + pixsize;
			if(minx < 0) minx = 0;
			if(miny < 0) miny = 0;
			if(maxx > width) maxx = width;
			if(maxy > height) maxy = height;

			// Start index of the current row; each outer pass moves it down one row by adding
			// width.
			int indice = miny*width+minx;
			for(int y=miny; y<maxy; y++)
			{
				int icur = indice;
				for(int x=minx; x<maxx; x++)
					buffer[icur++] = color;
				indice += width;
			}
		}
	}
	
	/**
	 * Both buffers must have the same width and height. coef is clamped to [0,1] and passed to
	 * Colors.combine as coef_other, with 1-coef as coef_current; coef 0.25 gives 0.25 and 0.75.
	 * Where the other buffer holds insignificantColor, this buffer's pixel is left as it is.
	 */
	public final void merge(ColorBuffer scb, int insignificantColor, double coef)
	{
		if(scb.width != width) throw new RuntimeException("ColorBuffer : Different buffer width: " + scb.width + " and "+width);
		if(scb.height != height) throw new RuntimeException("ColorBuffer : Different buffer height: " + scb.height + " and "+height);
		if(coef<0) coef = 0;
		if(coef>1) coef = 1;
		double coef_other = coef;
		double coef_current = 1 - coef;
		
		int size = width * height;
		for(int k=0; k<size; k++)
		{
			int ocol = scb.buffer[k];
			if(ocol != insignificantColor) buffer[k] = Colors.combine(buffer[k], ocol, coef_other, coef_current);
		}
	}

	public final BufferedImage getImageRGB()
	{
		// The cached image is rebuilt only when it is missing or when width or height has changed,
		// so replacing the array with setBuffer at the same size keeps returning the image made by
		// the earlier call.
		if(rgbImage == null || rgbImage.getWidth() != width || rgbImage.getHeight() != height)
			rgbImage = BufferedImageFactory.createRGBInt(width, height, buffer, false);
		return rgbImage;
	}

	public final BufferedImage getImageARGB()
	{
		if(argbImage == null || argbImage.getWidth() != width || argbImage.getHeight() != height)
			argbImage = BufferedImageFactory.createARGBInt(width, height, buffer, false);
		return argbImage;
	}
}
