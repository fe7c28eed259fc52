package com.torvibex.toolx.license.ui;

import com.torvibex.toolx.license.engine.ProductStoreEntry;

/**
 * Listener to a license editor.
 */
public interface I_LicenseEditorListener {

	/**
	 * The license configuration of a product has been changed in the editor.
	 *
	 * @param entry The product whose license changed.
	 */
	void productChanged(ProductStoreEntry entry);

}
