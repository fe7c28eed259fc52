package com.torvibex.app.ext.mapping.client;

import java.awt.Color;
import java.util.ArrayList;

/**
 * This class is used for reach Image Pixel preferences.
 *
 */
public final class ImagePixelPreferencesManager {

	/**
	 * Keys and defaults values
	 */
	public static final String ANNOTATION_TAG = "annotation";

	// Section 1 : Image pixels
	public static final String SHOW_IMAGE_PIXELS = "ShowImagePixels";
	public static final String SHOW_TAGS_IMAGE_PIXELS = "ShowTagsImagePixels";
	public static final String IMAGE_PIXEL_COLOR = "ImagePixelColor";

	// Section 2 : Segmentations
	public static final String SHOW_SEGMENTATIONS = "ShowSegmentations";
	public static final String SEGMENTATION_COLOR = "SegmentationColor";
	public static final String SEGMENTATION_TRANSPARENCY = "SegmentationTransparency";

	// Section 3 : Pixel values
	public static final String RECTANGLE_1_WIDTH = "Rectangle1Width";
	public static final String RECTANGLE_1_HEIGHT = "Rectangle1Height";
	public static final String RECTANGLE_1_CTRL_WIDTH = "Rectangle1CtrlWidth";
	public static final String RECTANGLE_1_CTRL_HEIGHT = "Rectangle1CtrlHeight";
	public static final String RECTANGLE_2_WIDTH = "Rectangle2Width";
	public static final String RECTANGLE_2_HEIGHT = "Rectangle2Height";
	public static final String RECTANGLE_2_CTRL_WIDTH = "Rectangle2CtrlWidth";
	public static final String RECTANGLE_2_CTRL_HEIGHT = "Rectangle2CtrlHeight";
	public static final String DISPLAY_PIXEL_VALUES = "DisplayPixelValues";

	// Defaults values
	public static final boolean DEFAULT_SHOW_IMAGE_PIXELS = false;
	public static final boolean DEFAULT_SHOW_TAGS_IMAGE_PIXELS = true;
	public static final Color DEFAULT_IMAGE_PIXEL_COLOR = Color.YELLOW;
	public static final boolean DEFAULT_SHOW_SEGMENTATIONS = false;
	public static final Color DEFAULT_SEGMENTATION_COLOR = Color.YELLOW;
	public static final double DEFAULT_SEGMENTATION_TRANSPARENCY = 0.2;
	public static final int DEFAULT_WIDTH_1 = 200;
	public static final int DEFAULT_HEIGHT_1 = 100;
	public static final int DEFAULT_WIDTH_2 = 200;
	public static final int DEFAULT_HEIGHT_2 = 200;
	public static final boolean DEFAULT_DISPLAY_PIXEL_VALUES = false;

	/**
	 * Image pixel preferences listener list
	 */
	private static ArrayList<ImagePixelPreferencesListener> listeners = 
			new ArrayList<ImagePixelPreferencesListener>();

	/**
	 * Add an image pixel preferences listener.
	 * 
	 * @param listener Potential image pixel preferences listener
	 */
	public static void addImagePixelPreferencesListener(ImagePixelPreferencesListener listener){

		// Test the potential listener
		if(listener == null){
			// Null is ignored. The list is static, so a registration outlives any one panel until
			// it is removed.
			return;
		}

		// Add listener
		synchronized(listeners){
			// Duplicates are skipped, so a listener is notified once per fire however often it is
			// added.
			if(!listeners.contains(listener)){
				listeners.add(listener);
			}
		}
	}

	/**
	 * Remove an image pixel preferences listener.
	 * 
	 * @param listener Potential image pixel preferences listener
	 */
	public static void removeImagePixelPreferencesListener(ImagePixelPreferencesListener listener){
		// Test the potential listener
		if(listener == null){
			return;
		}

		// Remove listener
		synchronized(listeners){
			// Removing a listener that was never added has no effect.
			listeners.remove(listener);
		}
	}

	/**
	 * Fire the image pixel preferences listeners.
	 */
	public static void fireImagePixelPreferencesListeners(String key){

		// Notify listeners
		synchronized(listeners){
			// Listeners run on the calling thread with the lock held, so adds and removes from
			// other threads wait until every listener returns. The index loop lets a listener add
			// or remove itself on this thread without an exception. A removal shifts later entries
			// down, so the next listener is skipped for this fire.
			for(int i=0; i<listeners.size(); i++){
				ImagePixelPreferencesListener listener = listeners.get(i);
				listener.imagePixelPreferenceChanged(key);
			}
		}
	}

}
