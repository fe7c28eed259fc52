/*
 * Pairs any object with a short label, a full label and an icon, so it can be listed by name.
 */
package com.torvibex.tool.ui;

import javax.swing.Icon;

/**
 * An item of an ONavigator: a component with the labels and icon it is listed with.
 */
public final class ComponentWrapper {

	private final String shortLabel;
	private final String label;
	private final Icon icon;
	private final Object component;

	public ComponentWrapper(String shortLabel, String label, Icon icon, Object component) {
		this.shortLabel = shortLabel;
		this.label = label;
		this.icon = icon;
		this.component = component;
	}

	public String getLabel() {
		return label;
	}

	public Icon getIcon() {
		return icon;
	}

	public Object getComponent() {
		return component;
	}

	@Override
	public String toString() {
		// A renderer that shows toString displays the short label when one is set, and the full
		// label otherwise.
		return shortLabel != null ? shortLabel : label;
	}
}
