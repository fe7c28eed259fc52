/*
 * Wraps a ViewportFunction that implements MouseWheelListener as a MouseWheelRoll handler. Each
 * wheel event is passed to the function, and the function's own name is reported as the handler
 * name.
 */
package com.torvibex.orbitx.uif.viewport.mouse;

import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseWheelRoll;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public final class FunctionMouseWheelRoll extends MouseWheelRoll
{
	private ViewportFunction function;

	public FunctionMouseWheelRoll(ViewportFunction f)
	{
		if (f == null)
			throw new RuntimeException(
					"FunctionMouseWheelRoll : No function");
		// This is the only interface checked, because mouseWheelMoved is the only method that
		// casts the function.
		if ((f instanceof MouseWheelListener) == false)
			throw new RuntimeException(
					"FunctionMouseWheelRoll : Function is no MouseWheelListener");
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

	public final void mouseWheelMoved(MouseWheelEvent e)
	{
		MouseWheelListener mwl = (MouseWheelListener) this.function;
		mwl.mouseWheelMoved(e);
	}
}
