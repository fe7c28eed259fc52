/*
 * Pairs a parameter value with the legend text shown for it; the value is fixed at construction,
 * and only the label can change.
 */
package com.torvibex.orbit.core.legend.model;

public final class DirectUseLabel {

	private Object value;

	private String label;

	public DirectUseLabel(Object value, String label) {
		this.value = value;
		this.label = label;
	}

	public final Object getValue() {
		return value;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

}
