package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbitx.publisher.mobile.PhotoObject;

/**
 * Adds slice or photo views, returning a string for each, and lists render modes.
 */
public interface M3DWorkspaceTypescriptContext
{

	String addSliceView();

	String addPhotoView(PhotoObject photo);

	String[] getRenderModes();

}
