/*
 * Wraps a uniform location value passed in by the caller with its GL2ES2Graphics owner and a
 * numeric id.
 */
package com.torvibex.orbit.core.rendergl.display;

import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.tool.Numbers;

final class UniformLocationHandle implements GLUniformLocation {
	private GL2ES2Graphics owner;
	private int handle;
	private int id;
	
	UniformLocationHandle( GL2ES2Graphics owner, int handle )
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
	
	/**
	 * close is empty, so no deletion is routed to the owner, unlike the other handle types here.
	 */
	@Override
	public final void close() { }
	
	@Override
	public final String toString() {
		return "[UniformLocationHandle:handle=" + handle + "]";
	}
}
