package com.torvibex.app.ext.mapping.client;

/**
 * Interface that allows to be aware of the Image Pixel preferences changes.
 * <p>
 * If needed become listener of updates with addImagePixelPreferencesListener from 
 * ImagePixelPreferencesManager.
 * <p>
 * Remember to stop listening with 
 * removeImagePixelPreferencesListener from ImagePixelPreferencesManager.
 */
public interface ImagePixelPreferencesListener {

	/**
	 * Called when an Image Pixel preference changed.
	 * 
	 * @param component Component which preferences changed
	 */
	public void imagePixelPreferenceChanged(String component);
}
