/*
 * Builds a new combo box model on every call, holding the two catalog resource types, each label
 * read from the language settings with an English fallback.
 */
package com.torvibex.app.ext.catalog;

import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * The resource types shown by the catalog: reference data and mapping runs.
 */
public final class ResourceTypes {

	private ResourceTypes() {
	}

	/**
	 * Returns the model of the resource type combo box; each item holds its key
	 * ("resource_reference" or "resource_mapping").
	 */
	public static ComboBoxModel<ItemHolder> getResourceTypesModel() {
		DefaultComboBoxModel<ItemHolder> model = new DefaultComboBoxModel<ItemHolder>();
		// Added first, so DefaultComboBoxModel selects reference data initially.
		model.addElement(new ItemHolder("resource_reference", Settings.getLanguage("catalog.resource.type.reference", "Reference data")));
		model.addElement(new ItemHolder("resource_mapping", Settings.getLanguage("catalog.resource.type.mapping", "Mapping runs")));
		return model;
	}
}
