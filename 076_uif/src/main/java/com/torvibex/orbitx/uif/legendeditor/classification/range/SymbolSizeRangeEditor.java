/*
 * Reuses the min and max fields and the interpolation of LineWidthRangeEditor, but sets
 * supportedSuffix after construction so that findEditableParameters selects DOUBLE parameters
 * ending in Symbol.Size.
 */
package com.torvibex.orbitx.uif.legendeditor.classification.range;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbitx.uif.legendeditor.classification.ClassificationUsePanel;
import com.torvibex.tool.setting.Settings;

/**
 * This is a {@link LineWidthRangeEditor} that considers the "Symbol.Size"
 * property.
 */
public class SymbolSizeRangeEditor extends LineWidthRangeEditor {
	public SymbolSizeRangeEditor(ClassificationUsePanel parent) {
		super(parent);
		supportedSuffix="Symbol.Size";
	}
	public String getTitle() {
		return Settings.getLanguage("datasetproperties.legend.classification.auto.range.symbolsize.name","Symbol size");
	}
	/**
	 * This two-argument form does not override the three-argument getValue, which stays inherited;
	 * both compute the same interpolated Double.
	 */
	public Object getValue(ParameterContentType type, double percentage) {		
		return new Double(Interpolation.doDouble(minField.getValue(), maxField.getValue(), percentage));
	}
}
