package com.torvibex.toolx.license.ui;

/**
 * Listener to the selection of an I_LicenseDisplay.
 */
public interface I_LicenseDisplayListener {

	/**
	 * A different license has been selected in the display, or its contents changed.
	 *
	 * @param display The display that changed.
	 */
	void licenseSelectionChanged(I_LicenseDisplay display);

}
