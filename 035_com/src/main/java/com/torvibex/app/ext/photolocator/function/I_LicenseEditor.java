package com.torvibex.app.ext.photolocator.function;

/**
 * Model that plugs into the PhotoLocator visualizer and allows to edit the license for
 * the dataset.
 */
public interface I_LicenseEditor {
	
	/**
	 *  Edit the license of the dataset.
	 */
	public void editLicense();

}
