/*
 * Looks a photo up by name in a project, first in its local photo data sets and then, for project
 * types with online photos, through the type's own search.
 */
package com.torvibex.app.ext.panorama.service;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

/**
 * Finds the photos of a project for the panorama services.
 */
public final class PhotoPositionService {

	/** The photo types searched, in this order */
	private static final String[] PHOTO_TYPES = {"Panorama", "Planar"};

	private PhotoPositionService() {
	}

	/**
	 * @param user The user of the request, for the online projects
	 * @param project The project
	 * @param photoName The photo id or image name
	 * @return The photo, or null when the project has none of that name
	 */
	public static ObjectWrapper findPhoto(MappingUser user, Project project, String photoName) throws Exception {
		// Panorama is tried before Planar, so a name found in both returns the panorama.
		for (String photoType : PHOTO_TYPES) {
			ObjectWrapper photo = Project.findPhotoInDataSet(project.getPhotoDataSet(photoType), photoName);
			if (photo != null) {
				return photo;
			}
		}
		if (project.getType().hasOnlinePhotos()) {
			for (String photoType : PHOTO_TYPES) {
				// Each photo type is searched with the photo name and no bounds; only the first
				// photo of the first non-empty result is returned.
				ObjectWrapper[] photos = project.getType().findPhotos(photoType, user, photoName, null, false);
				if (photos != null && photos.length > 0) {
					return photos[0];
				}
			}
		}
		return null;
	}
}
