package com.torvibex.orbitx.tool_photo.adjustments;

import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;

import java.io.File;

/**
 * Panel for the photo adjustments of a project. What it works on comes from its context.
 */
public final class PhotoAdjustmentPanel {

	/**
	 * The project whose photos are adjusted, as the panel sees it.
	 */
	public interface Context {

		/** The desktop the panel is shown in. */
		UIFDesktop getDesktop();

		/** The directory of the project, or null without project. */
		File getProjectDirectory();

		/** "Panorama" or "Planar", or null without photos. */
		String getCameraType() throws Exception;

		/** The photos of the project, or null without photos. */
		ObjectWrapper[] getPhotoList() throws Exception;

		/** The full size image file of a photo, or null. */
		String getPhotoFileName(ObjectWrapper photo) throws Exception;

	}

}
