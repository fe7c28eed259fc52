package com.torvibex.app.ext.panorama.client.util;

import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.ImageUpdateListener;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Colors;

import java.util.Properties;

/**
 * This class can be used to generate a panorama from a photo. After specifying the photo with <code>showPhoto()</code> the <code>getPanorama()</code> method retrieves the image, which might take a while.
 * 
 */
public final class PanoramaGenerator {
	
	private MoMaDataType dataType;
	private Project photoProject;
	private ObjectWrapper photo;
	private ImageUpdateListener imageListener;
	
	/**
	 * Prepare the new panorama to be retrieved later.
	 * @param dataType
	 * @param photoProject
	 * @param photo
	 * @param imageListener
	 */
	public final void showPhoto(MoMaDataType dataType, Project photoProject, ObjectWrapper photo, ImageUpdateListener imageListener) {
		this.dataType = dataType;
		this.photoProject = photoProject;
		this.photo = photo;
		this.imageListener = imageListener;
	}
	
	public final MoMaDataType getDataType() {
		return this.dataType;
	}

	public final Project getPhotoProject() {
		return this.photoProject;
	}

	/**
	 * The photo that is shown or is going to be shown.
	 * @return the photo
	 */
	public final ObjectWrapper getPhoto() {
		return this.photo;
	}
	
	/**
	 * Returns (retrieve if necessary) the PhotoImage for the photo. This method possibly takes a long time to return.
	 * @param isNavigating Is app navigating.
	 * @return the PhotoImage for the selected photo.
	 * @throws Exception
	 */
	public final PhotoImage getPanorama(boolean isNavigating) throws Exception {
		// With no photo this returns null without consulting the project. Callers treat a null
		// image as "no image found".
		if (this.photo != null) {
			// Segmentation settings are only passed when not navigating.
			Properties properties = new Properties();
			// While navigating, the properties stay empty so that no segmentation keys reach
			// getPhotoImage. Values are stored as strings, for example "true" or "false" for the
			// enabled flag.
			if (!isNavigating) {
				properties.setProperty("SegmentationEnabled", "" + this.dataType.showSegmentations());
				properties.setProperty("SegmentationColor", Colors.toString(this.dataType.getSegmentationColor()));
				properties.setProperty("SegmentationTransparency", "" + this.dataType.getSegmentationTransparency());
			}
			return this.photoProject.getType().getPhotoImage(null, this.photo, null, properties, this.imageListener, null);
		}
		return null;
	}
	
}
