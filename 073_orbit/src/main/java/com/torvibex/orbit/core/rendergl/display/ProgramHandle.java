/*
 * Pairs an already-created OpenGL program name, supplied by the caller rather than generated here,
 * with the GL2ES2Graphics owner that deletes it when the handle is closed.
 */
package com.torvibex.orbit.core.rendergl.display;

import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.tool.Numbers;

final class ProgramHandle implements GLProgram {
	private GL2ES2Graphics owner;
	private int handle;
	private int id;
	
	ProgramHandle( GL2ES2Graphics owner, int handle )
	{
		this.owner = owner;
		this.handle = handle;
		this.id = Numbers.getNextId();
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
		// The null check plus clearing owner makes close run the deletion at most once.
		if( owner!=null )
		{
			owner.deleteProgram( this );
			owner = null;
		}
	}
	
	@Override
	public final String toString() {
		return "[ProgramHandle:handle=" + handle + "]";
	}
}
