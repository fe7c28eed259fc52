/*
 * Holds a name together with a buffered image; the constructor stores both, and the getters return
 * the same references unchanged.
 */
package com.torvibex.orbit.core.render.style;

import java.awt.image.BufferedImage;

/**
 * Current value of a texture image.
 */
final class CurrentTextureImage
{
	CurrentTextureImage(String name, BufferedImage image)
	{
		this.name	= name;
		this.image	= image;
	}
	
	final String getName() { return name; }
	final BufferedImage getImage() { return image; }
	
	private String name;
	private BufferedImage image;
}
