package com.torvibex.tool.ui.combobox;

import com.torvibex.tool.layout.ItemHolder;

/**
 * Listener for the SearchableComboBox class
 *
 */
public interface SearchableComboBoxListener {
	/**
	 * Receives the holder whose title matches, or null only when notifyEmpty is set and nothing
	 * matches.
	 */
	void itemHolderStateChanged(ItemHolder holder);
}
