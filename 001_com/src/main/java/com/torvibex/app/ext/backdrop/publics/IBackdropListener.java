package com.torvibex.app.ext.backdrop.publics;

/**
 * Backdrop listener.
 */
public interface IBackdropListener {

	/**
	 * Sets backdrop.
	 * 
	 * @param imagePath path of the backdrop image
	 */
	public void setBackdrop(String imagePath);
	
	/**
	 * Clears backdrop.
	 */
	public void clearBackdrop();
	
}
