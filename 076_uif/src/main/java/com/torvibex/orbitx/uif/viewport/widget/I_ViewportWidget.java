package com.torvibex.orbitx.uif.viewport.widget;

import javax.swing.JComponent;

/**
 * Interface implemented by classes which can be placed within the viewport. 
 * <p>The class includes a {@link #setContainer} method to associate the widget
 * with a widget container.
 * <p>A default position is always supplied with a widget. Different widgets can have
 * different default positions.
 */
public interface I_ViewportWidget {
	/** Returns the component to be placed in the widget container. */
	public JComponent getComponent();
	
	/** Returns the default position of this widget within a container. */
	public WidgetPlacement getDefaultPosition();
	
	/** 
	 * Associates this widget with a container. This widget can now contact the 
	 * container for various purposes.
	 */
	public void setContainer(WidgetContainer container);
}
