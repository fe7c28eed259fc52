package com.torvibex.orbitx.uif.viewport.widget;

import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This widget displays a credits text in a label created by
 * {@link com.torvibex.tool.ui.OrbitComponents#createLabel}. Since it is a label, the text of the label can
 * be replaced by setting a new value ({@link #setCredits}).
 */
public class CreditsWidget implements I_ViewportWidget {
	/** The internal component. */
	private JLabel label;
	
	/**
	 *	Creates a new credits widget with a given credits value.
	 */
	public CreditsWidget(String credits) {
		this.label = OrbitComponents.createLabel(credits);
	}

	@Override
	public JComponent getComponent() {
		return label;
	}

	@Override
	public WidgetPlacement getDefaultPosition() {
		// Anchored to the bottom left corner of the container. The value 5 is passed to
		// WidgetPlacement as given.
		return new WidgetPlacement("bottomleft", 5);
	}
	
	/**
	 * Sets the credits to be displayed.
	 */
	public void setCredits(String credits) {
		// The label is the same object that getComponent returns, so new text appears in place
		// without re-adding the widget.
		label.setText(credits);
	}

	@Override
	public void setContainer(WidgetContainer container) {
		// Do nothing.
	}
}
