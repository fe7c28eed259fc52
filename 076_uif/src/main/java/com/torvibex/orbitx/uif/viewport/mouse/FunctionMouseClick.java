/*
 * Wraps a ViewportFunction that also implements MouseListener as a MouseClick handler. Clicks are
 * accepted only while that function is its manager's active function, and each accepted click is
 * forwarded to the function, which also supplies the name.
 */
package com.torvibex.orbitx.uif.viewport.mouse;

import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public final class FunctionMouseClick extends MouseClick
{
	private ViewportFunction function;

	public FunctionMouseClick(ViewportFunction f)
	{
		if (f == null)
			throw new RuntimeException("FunctionMouseClick : No function");
		// The cast in mouseClicked relies on this check, so a function that is not a listener
		// fails here rather than at the first click.
		if ((f instanceof MouseListener) == false)
			throw new RuntimeException(
					"FunctionMouseClick : Function is no MouseListener");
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

	public final boolean acceptsClick(MouseEvent evt)
	{
		// This is an identity comparison, so only this exact function instance counts as active.
		if (this.function.getGroup().getManager().getActiveFunction() == this.function)
			return true;
		return false;
	}

	public final void mouseClicked(MouseEvent e)
	{
		MouseListener ml = (MouseListener) this.function;
		ml.mouseClicked(e);
	}
}
