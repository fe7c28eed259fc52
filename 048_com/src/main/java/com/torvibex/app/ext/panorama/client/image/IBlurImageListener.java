package com.torvibex.app.ext.panorama.client.image;

import com.torvibex.orbitx.uif.selection.ObjectWrapper;

import java.util.ArrayList;

/**
 * Interface to manage the blurring of the image of a panorama view. 
 */
public interface IBlurImageListener {

	/**
	 * To write the description list to blur from the panorama.
	 * 
	 * @param imageViewer The current panorama.
	 * @param writedTabList The write descriptions to blur (a ObjectWrapper has to be added in the array for each description to blur).
	 */
	public abstract void writeBlurDescriptions(ImageViewer imageViewer, ArrayList<ObjectWrapper> writedTabList);
	
	/**
	 * To clear the viewer (to dispose all objects used to blur the image).
	 * 
	 * @param imageViewer The current panorama.
	 */
	public abstract void clearImageViewer(ImageViewer imageViewer);
}
