/*
 * Wraps one OpenGL framebuffer name generated at construction with the GL2ES2Graphics that created
 * it; closing passes the handle back to that owner for deletion.
 */
package com.torvibex.orbit.core.rendergl.display;

import com.jogamp.opengl.GL;
import com.torvibex.orbit.core.rendergl.graphics.GLFramebuffer;
import com.torvibex.tool.Numbers;

final class FramebufferHandle implements GLFramebuffer {
	private GL2ES2Graphics owner;
	private int handle;
	private int id;
	
	FramebufferHandle( GL2ES2Graphics owner,GL gl )
	{
		this.owner = owner;
		this.id = Numbers.getNextId();
		
		int[] array = new int[1];
		gl.glGenFramebuffers( 1, array, 0 );
		handle = array[0];
	}
	
	final GL2ES2Graphics getOwner() {
		return owner;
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
		// owner is cleared after the first call, so a repeated close does nothing and getOwner
		// returns null afterwards.
		if( owner!=null )
		{
			owner.deleteFramebuffer( this );
			owner = null;
		}
	}
	
	@Override
	public final String toString() {
		return "[FramebufferHandle:handle=" + handle + "]";
	}
}
