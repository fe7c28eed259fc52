/*
 * Holds the one browser its functions work on; the browser creates it with itself, so the link
 * never changes afterwards.
 */
package com.torvibex.app.gps_photography.function;

import com.torvibex.app.gps_photography.client.PhotoBrowser;

/**
 * Gives the photo functions of a photo browser access to that browser.
 */
public class PhotoFunctionGroup {

	private final PhotoBrowser photoBrowser;

	public PhotoFunctionGroup(PhotoBrowser photoBrowser) {
		this.photoBrowser = photoBrowser;
	}

	public PhotoBrowser getPhotoBrowser() {
		return photoBrowser;
	}
}
