/*
 * Holds a texture's viewer, name, width, height and bytes per pixel, none of which change after
 * construction.
 */
package com.torvibex.orbit.core.rendergl.graphics;

public final class TextureDeclaration
{
	private String viewer;
	private String name;
	private int width;
	private int height;
	private int bytesPerPixel;

	public TextureDeclaration(String viewer, String name, int width, int height, int bytesPerPixel)
	{
		// Call super.

		super();

		// Store values.

		this.viewer = viewer;
		this.name = name;
		this.width = width;
		this.height = height;
		this.bytesPerPixel = bytesPerPixel;
	}

	public final String getViewer()
	{
		return viewer;
	}

	public final String getName()
	{
		return name;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final int getBytesPerPixel()
	{
		return bytesPerPixel;
	}

	/**
	 * Returns the pixel count in millions. For example, 2048 x 1024 gives 2.048 * 1.024 =
	 * 2.097152.
	 */
	public final double getMPixelCount()
	{
		 return (0.001 * width) * (0.001 * height);
	}
}
