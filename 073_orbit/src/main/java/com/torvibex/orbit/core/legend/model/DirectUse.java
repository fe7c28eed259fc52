/*
 * Describes an attribute whose value feeds one rendering parameter directly, with optional value
 * labels for the legend. The label array may be null: getLabelCount treats null as zero, while
 * getLabel and getLabels index or return the array as it was stored.
 */
package com.torvibex.orbit.core.legend.model;

public final class DirectUse implements AttributeUse {

	private String parameterName;

	private boolean shownInLegendDisplay;

	private DirectUseLabel[] labels;

	public DirectUse(String parameterName,
			boolean shownInLegendDisplay, DirectUseLabel[] labels) {
		this.parameterName = parameterName;
		this.shownInLegendDisplay = shownInLegendDisplay;
		this.labels = labels;
	}

	public final String getParameterName() {
		return parameterName;
	}

	public final void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public final boolean isShownInLegendDisplay() {
		return shownInLegendDisplay;
	}

	public final void setShowInLegendDisplay(boolean shown) {
		this.shownInLegendDisplay = shown;
	}

	public final int getLabelCount() {
		if (labels == null) {
			return 0;
		}
		return labels.length;
	}

	/**
	 * Indexes the array directly, so keep index below getLabelCount.
	 */
	public final DirectUseLabel getLabel(int index) {
		return labels[index];
	}

	public final DirectUseLabel[] getLabels() {
		return labels;
	}

	public final void setLabels(DirectUseLabel[] labels) {
		this.labels = labels;
	}

}
