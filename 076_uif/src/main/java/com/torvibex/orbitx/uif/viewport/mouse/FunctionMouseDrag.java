/*
 * Wraps a ViewportFunction as a MouseDrag handler. A press starts only while the function is its
 * manager's active function, and the press, release and drag events are forwarded to it. It
 * therefore has to implement both MouseListener and MouseMotionListener.
 */
package com.torvibex.orbitx.uif.viewport.mouse;

import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public final class FunctionMouseDrag extends MouseDrag
{
	private ViewportFunction function;

	public FunctionMouseDrag(ViewportFunction f)
	{
		if (f == null)
			throw new RuntimeException("FunctionMouseDrag : No function");
		if ((f instanceof MouseListener) == false)
			throw new RuntimeException(
					"FunctionMouseDrag : Function is no MouseListener");
		// Both checks are needed because the press and release handlers cast to MouseListener and
		// mouseDragged casts to MouseMotionListener.
		if ((f instanceof MouseMotionListener) == false)
			throw new RuntimeException(
					"FunctionMouseDrag : Function is no MouseMotionListener");
		this.function = f;
	}

	@Override
	public final String getName()
	{
		return this.function.getName();
	}

	public final boolean isActive()
	{
		return true;
	}

	public final boolean acceptsPress(MouseEvent evt)
	{
		// Only acceptsPress consults the active function; release and drag events are forwarded
		// unconditionally.
		if (this.function.getGroup().getManager().getActiveFunction() == this.function)
			return true;
		return false;
	}

	public final void mousePressed(MouseEvent e)
	{
		MouseListener ml = (MouseListener) this.function;
		ml.mousePressed(e);
	}

	public final void mouseReleased(MouseEvent e)
	{
		MouseListener ml = (MouseListener) this.function;
		ml.mouseReleased(e);
	}

	public final void mouseDragged(MouseEvent e)
	{
		MouseMotionListener mml = (MouseMotionListener) this.function;
		mml.mouseDragged(e);
	}
}
