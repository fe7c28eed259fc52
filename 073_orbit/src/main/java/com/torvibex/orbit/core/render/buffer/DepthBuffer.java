/*
 * Stores one float depth per pixel in a row-major array indexed y*width+x, addressed in surface
 * coordinates shifted by offsetX and offsetY. Depths are passed in as double, narrowed to float on
 * write and widened back on read. A value of 0 marks an empty pixel: addDepth stores the first
 * depth and then keeps only smaller ones, and doSquareRoot leaves zeros untouched. Sizing and
 * adjustTo follow the same array-reuse rule as ColorBuffer.
 */
package com.torvibex.orbit.core.render.buffer;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.render.ViewDefinition;

import java.util.ArrayList;

public final class DepthBuffer implements DepthSurface
{
	private float[] buffer;
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;

	public DepthBuffer( float[] buffer, int width, int height, int offsetX, int offsetY) 
	{
		this.buffer = buffer;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public DepthBuffer( float[] buffer, int width, int height) 
	{
		this(buffer, width, height, 0, 0);
	}

	public DepthBuffer( ViewDefinition vd)
	{
		this( new float[vd.getViewWidth() * vd.getViewHeight()], vd.getViewWidth(), vd.getViewHeight());
	}

	// Public methods

	public final void checkCompatibility(ViewDefinition vd) {
		if(vd.getViewWidth() != width || vd.getViewHeight() != height)
			throw new RuntimeException("DepthBuffer : ViewDefinition size (" + vd.getViewWidth() + "," + vd.getViewHeight() + ") differs from buffer size (" + width + "," + height + ")");
	}

	public final void adjustTo(ViewDefinition vd) 
	{
		width = vd.getViewWidth();
		height = vd.getViewHeight();
		if(width*height > buffer.length) buffer = new float[width*height];
	}

	public final int getOffsetX() { return offsetX; }
	public final int getOffsetY() { return offsetY; }

	public final float[] getBuffer() {
		return buffer;
	}

	public final void setBuffer(float[] buffer) {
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
	public final DepthBuffer bufferDepthArea(int x, int y, int w, int h) 
	{
		return this;
	}

	public final void fill(double depth)
	{
		float fill_depth = (float) depth;
		for(int i=0; i<width*height; i++) buffer[i] = fill_depth;
	}

	public final double getDepth(int x, int y)
	{
		x -= offsetX;
		y -= offsetY;
		return (double) buffer[y*width+x];
	}
	
	/**
	 * Returns out_of_bounds_z for any point outside the buffer after the offset shift, instead of
	 * indexing the array.
	 */
	public final double getDepthWithOutside(int x, int y, double out_of_bounds_z)
	{
		x -= offsetX;
		y -= offsetY;
		if(x < 0) return out_of_bounds_z;
		if(y < 0) return out_of_bounds_z;
		if(x >= width) return out_of_bounds_z;
		if(y >= height) return out_of_bounds_z;
		return (double) buffer[y*width+x];
	}

	/**
	 * No range check; the shifted point must lie inside the buffer.
	 */
	public final void setDepth(int x, int y, double depth)
	{
		x -= offsetX;
		y -= offsetY;
		buffer[y*width+x] = (float) depth;
	}

	/**
	 * Treats 0 as empty: the first depth is stored as is, and later ones are stored only when
	 * smaller. With 5.0 stored, adding 3.0 gives 3.0, and then adding 7.0 leaves 3.0.
	 */
	public final void addDepth(int x, int y, double depth)
	{
		x -= offsetX;
		y -= offsetY;
		int ind = y*width+x;
		float old = buffer[ind];
		if(old != 0f)
		{
			float val = (float) depth;
			if(depth < old) buffer[ind] = val;
		}
		else buffer[ind] = (float) depth;
	}

	/**
	 * Walks all width*height entries in index order; the nested loops only count rows and columns.
	 */
	public final void doSquareRoot()
	{
		int ind = 0;
		for(int j=0; j<height; j++)
		{
			for(int i=0; i<width; i++)
			{
				float old = buffer[ind];
				if(old != 0f) buffer[ind] = (float)Math.sqrt(old);
				ind++;
			}
		}
	}
	
	@Override
	public final void addSurfaceIntersections(int deviceX, int deviceY, ArrayList<OLine3D> neighLines) {
	}

	@Override
	public final void addZRangeXY(double systemX, double systemY, double minZ, Range zRange) {
	}
}
