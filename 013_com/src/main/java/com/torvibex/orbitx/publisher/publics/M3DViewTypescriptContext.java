/*
 * Callbacks from the Java side to one view in the web client. setFocusCoordinate steers the view's
 * camera toward a focus, with flags for keeping position, fixing the up vector, changing the image
 * and animating. openPhotoObject opens a photo in the view.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.publisher.mobile.PhotoObject;

/**
 * The context of one view in the web client (handed in by the client that shows the view):
 * it moves the view to a focus and opens photos in it.
 */
public interface M3DViewTypescriptContext
{

	/**
	 * Moves the view so that it looks at the focus, from the look-at position when one is given.
	 */
	void setFocusCoordinate(CRSCoordinate lookAt, CRSCoordinate focus, CRSCoordinate viewAngles, boolean keepPosition,
			boolean fixUpVector, boolean changeImage, boolean animate);

	/**
	 * The render mode is passed on as given, next to the photo to open.
	 */
	void openPhotoObject(String renderMode, PhotoObject photo);

}
