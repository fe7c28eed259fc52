/*
 * Bundles one photo's projection, name, PixelObject array and a useCenter flag, fixed at
 * construction and read back through getters.
 */
package com.torvibex.detection.detector.model;

import com.torvibex.orbitx.photo.photo.PhotoProjection;

public final class ImageAnnotation {
	
	private PhotoProjection projection;
	private PixelObject[] pixelObjects;
	private String photoName;
	private boolean useCenter;
	
	public ImageAnnotation(PhotoProjection projection, PixelObject[] pixelObjects, String photoName, boolean useCenter) {
		this.projection = projection;
		// The array is stored by reference, not copied, so the caller's later edits show through
		// getPixelObjects.
		this.pixelObjects = pixelObjects;
		this.photoName = photoName;
		this.useCenter = useCenter;
	}
	
	public final PhotoProjection getProjection() {
		return this.projection;
	}
	
	public final PixelObject[] getPixelObjects() {
		return this.pixelObjects;
	}
	
	public final String getPhotoName() {
		return this.photoName;
	}
	
	public final boolean useCenter() {
		return this.useCenter;
	}
}
