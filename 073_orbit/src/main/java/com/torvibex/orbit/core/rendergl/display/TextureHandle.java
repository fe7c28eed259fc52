/*
 * Wraps one OpenGL texture name generated at construction and records the name, width, height and
 * bytes per pixel given by the caller; nothing here allocates storage or checks them against the
 * GL texture. Closing hands the handle to the owning GL2ES2Graphics for deletion.
 */
package com.torvibex.orbit.core.rendergl.display;

import com.jogamp.opengl.GL;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.tool.Numbers;

final class TextureHandle implements GLTexture {
	
	private GL2ES2Graphics owner;
	
	private String name;
	private int handle;
	private int width;
	private int height;
	private int bytesPerPixel;
	
	private int id;
	
	TextureHandle( GL2ES2Graphics owner, GL gl, String name, int width, int height, int bytesPerPixel )
	{
		this.owner = owner;
		this.name = name;
		this.width = width;
		this.height = height;
		this.bytesPerPixel = bytesPerPixel;
		this.id = Numbers.getNextId();
		
		// glGenTextures fills an array, so a one-element array receives the single generated name.
		int[] array = new int[1];
		gl.glGenTextures( 1, array, 0 );
		handle = array[0];
	}
	
	final GL2ES2Graphics getOwner() {
		return owner;
	}
	
	public final String getName() {
		return name;
	}
	
	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
	
	public final int getBytesPerPixel() {
		return bytesPerPixel;
	}
	
	public final int getHandle() {
		return handle;
	}

	@Override
	public final int getId() {
		return id;
	}

	@Override
	public final void close() {
		// Clearing owner makes close delete at most once.
		if( owner!=null )
		{
			owner.deleteTexture( this );
			owner = null;
		}
	}
	
	@Override
	public final String toString() {
		return "[TextureHandle:handle=" + handle + "]";
	}
}
