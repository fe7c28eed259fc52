/*
 * Wraps a ViewportFunction as a MouseMove handler that forwards enter, exit and move events to the
 * function. It defines no check against the active function, so forwarding does not depend on
 * which function the manager has selected.
 */
package com.torvibex.orbitx.uif.viewport.mouse;

import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseMove;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public final class FunctionMouseMove extends MouseMove
{
	private ViewportFunction function;

	public FunctionMouseMove(ViewportFunction f)
	{
		if (f == null)
			throw new RuntimeException("FunctionMouseMove : No function");
		// mouseEntered and mouseExited cast to MouseListener, which is why both listener types are
		// required even though only movement is handled.
		if ((f instanceof MouseListener) == false)
			throw new RuntimeException(
					"FunctionMouseMove : Function is no MouseListener");
		if ((f instanceof MouseMotionListener) == false)
			throw new RuntimeException(
					"FunctionMouseMove : Function is no MouseMotionListener");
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

	public final void mouseEntered(MouseEvent e)
	{
		MouseListener ml = (MouseListener) this.function;
		ml.mouseEntered(e);
	}

	public final void mouseExited(MouseEvent e)
	{
		MouseListener ml = (MouseListener) this.function;
		ml.mouseExited(e);
	}

	public final void mouseMoved(MouseEvent e)
	{
		MouseMotionListener mml = (MouseMotionListener) this.function;
		mml.mouseMoved(e);
	}
}
