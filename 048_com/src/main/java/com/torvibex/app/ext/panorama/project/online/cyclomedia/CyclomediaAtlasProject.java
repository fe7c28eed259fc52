/*
 * Serves panoramas from an online atlas service described by a properties file that gives a CRS
 * and two URL templates. findPhotos fills the positions template with the search bounds, downloads
 * a photo project from it and passes the result to setPhotos before the superclass answers. Images
 * come from the image template, either downloaded by downloadPhoto or returned as a URL by
 * getImageURL. The constructor sets up the configuration, photo model and data set that every
 * method uses.
 */
package com.torvibex.app.ext.panorama.project.online.cyclomedia;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.project.online.OnlineProject;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dialog.PropertyDefinition;
import com.torvibex.tool.dialog.PropertyPanel;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.stream.BufferOutputStream;


/**
 * The panoramas of a Cyclomedia atlas service. The project file (a properties file) gives the
 * service: PositionsURL answers the photo positions (a photo project file) inside the bounds given
 * by {minx}, {miny}, {maxx}, {maxy} in the CRS {crs}; ImageURL answers the image of the photo
 * {photoId}, the whole panorama or, for a preview, a smaller one ({preview} is true or false).
 */
public final class CyclomediaAtlasProject extends OnlineProject {

	/** The project type */
	public static final String TYPE = "cyclomedia";

	/** The project type description */
	public static final String TYPE_DESCRIPTION = Settings.getLanguage("ext_panorama.cyclomedia.type.description", "Cyclomedia Atlas");

	private static final PropertyDefinition POSITIONS_URL_PROPERTY = new PropertyDefinition("PositionsURL",
		Settings.getLanguage("ext_panorama.cyclomedia.positionsurl.label", "Positions URL"), "The URL of the photo positions", 1, 70);
	private static final PropertyDefinition IMAGE_URL_PROPERTY = new PropertyDefinition("ImageURL",
		Settings.getLanguage("ext_panorama.cyclomedia.imageurl.label", "Image URL"), "The URL of a photo image", 1, 70);
	private static final PropertyDefinition[] PROPERTIES = { POSITIONS_URL_PROPERTY, IMAGE_URL_PROPERTY };

	public CyclomediaAtlasProject(ProjectManager projectManager, Project project) throws Exception {
		// The CRS is read inline because Java runs the superclass constructor before any field can
		// be set; a missing CRS property falls back to "4326", and surrounding spaces are trimmed.
		super(projectManager, project, readConfiguration(project).getProperty("CRS", "4326").trim());
		configuration = readConfiguration(project);
		photoModel = Model.create(PhotoProject.createModelDefinition());
		photoDataSet = createPhotoDataSet2();
	}

	/**
	 * The photos inside the bounds are asked to the service, and kept as the photos found.
	 */
	@Override
	public final ObjectWrapper[] findPhotos(String photoType, MappingUser user, String boundsCRS, SpatialBounds bounds, boolean multiplePanoramas) throws Exception {
		String url = Strings.getProperty(configuration, POSITIONS_URL_PROPERTY.getName(), "").trim();
		// The download is skipped when PositionsURL is empty or missing, when bounds is null, or
		// when the photo type is anything other than "Panorama", which is compared
		// case-insensitively.
		if (bounds != null && url.length() > 0 && photoType.equalsIgnoreCase("Panorama")) {
			// Bounds given in another CRS are first transformed into the project CRS, so the
			// placeholders always carry project coordinates; a null boundsCRS is taken to be the
			// project CRS already.
			SpatialBounds b = (boundsCRS == null || boundsCRS.equalsIgnoreCase(crs)) ? bounds : new CRSSpatialBounds(boundsCRS, bounds).transformTo(crs).getBounds();
			// Each coordinate is inserted by string concatenation, in its default text form, and a
			// placeholder that appears twice in the template is replaced both times.
			url = url.replace("{minx}", "" + b.getMinX()).replace("{miny}", "" + b.getMinY()).replace("{maxx}", "" + b.getMaxX())
				.replace("{maxy}", "" + b.getMaxY()).replace("{crs}", crs);
			setPhotos(downloadPhotoProject(url, null));
		}
		// Runs whether or not a download happened, so a call without bounds or without a URL
		// answers from the photos set by an earlier search.
		return super.findPhotos(photoType, user, boundsCRS, bounds, multiplePanoramas);
	}

	/**
	 * Download the image of a photo.
	 * @param photoId Photo id.
	 * @param preview A preview (smaller image) rather than the whole panorama.
	 * @return The image file content.
	 */
	public final BufferOutputStream downloadPhoto(String photoId, boolean preview) throws Exception {
		String url = Strings.getProperty(configuration, IMAGE_URL_PROPERTY.getName(), "").trim();
		// Unlike getImageURL, a missing image URL here is an error rather than a null result.
		if (url.length() == 0) {
			throw new IllegalStateException("CyclomediaAtlasProject : No image URL in '" + project.getProjectFileName() + "'");
		}
		Message.print("CyclomediaAtlasProject", "Downloading photo '" + photoId + "'");
		// For a template "img/{photoId}?small={preview}", photo "A1" with preview true gives
		// "img/A1?small=true".
		return download(url.replace("{photoId}", photoId).replace("{preview}", "" + preview), null);
	}

	@Override
	protected final String getImageURL(ObjectWrapper photo) throws Exception {
		String url = Strings.getProperty(configuration, IMAGE_URL_PROPERTY.getName(), "").trim();
		String photoId = PhotoProject.getPhotoId(photo.asDataSetObject());
		// Null when the image template is empty or the photo has no id; otherwise the whole
		// panorama is requested, because {preview} is always "false" here.
		return (url.length() == 0 || photoId == null) ? null : url.replace("{photoId}", photoId).replace("{preview}", "false");
	}

	/**
	 * An error while closing the data set is only logged, and the field is cleared anyway, so a
	 * second close does nothing.
	 */
	@Override
	public final void close() {
		if (photoDataSet != null) {
			try {
				photoDataSet.close();
			} catch (Exception e) {
				Message.printError("CyclomediaAtlasProject", e, "Error while closing photo dataset");
			}
		}
		photoDataSet = null;
	}

	@Override
	public final String getType() {
		return TYPE;
	}

	@Override
	public final String getTypeDescription() {
		return TYPE_DESCRIPTION;
	}

	@Override
	protected final String getConfigurationText() {
		return Settings.getLanguage("ext_panorama.cyclomedia.configuration.text", "The Cyclomedia atlas service");
	}

	@Override
	protected final PropertyDefinition[] getConfigurationProperties() {
		return PROPERTIES;
	}

	@Override
	protected final PropertyPanel getPropertyPanel() {
		return null;
	}

	/**
	 * Clearing the photo model drops the photos found with the old URLs; the next findPhotos with
	 * bounds downloads them again.
	 */
	@Override
	protected final void changedConfiguration() throws Exception {
		photoModel.clearObjects();
	}
}
