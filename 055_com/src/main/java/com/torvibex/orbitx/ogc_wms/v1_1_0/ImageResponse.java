/*
 * Holds a BufferedImage together with its MIME format and a quality value. All three are set once
 * in the constructor and only read back through the getters.
 */
package com.torvibex.orbitx.ogc_wms.v1_1_0;

import java.awt.image.BufferedImage;

/**
 * A type that wraps a loaded image. 
 */
public final class ImageResponse 
{
	private BufferedImage image; 
	private String format; 
	private double quality; 
	
	/**
	 * Construct with an image, a format as MIME type and a quality. 
	 */
	public ImageResponse( 
		BufferedImage image, 
		String format, 
		double quality ) 
	{
		this.image = image;
		this.format = format;
		this.quality = quality;
	}
	
	/**
	 * Gets the image. 
	 */
	public final BufferedImage getImage() 
	{
		return image;
	}
	
	/**
	 * Gets the image format. 
	 */
	public final String getFormat() 
	{
		return format;
	}
	
	/**
	 * Gets the quality.
	 */
	public final double getQuality() 
	{
		return quality; 
	}
}
