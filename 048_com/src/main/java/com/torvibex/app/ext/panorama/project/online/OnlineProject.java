/*
 * Base for project types whose panorama photos come from an online service rather than from local
 * files. A subclass supplies the configuration editor, the image URLs and the access token, and
 * fills photoModel and photoDataSet; until photoModel exists the search methods return nothing.
 * setPhotos replaces the model's objects while holding the lock on this object, the same lock
 * findPhotos takes for its search, and then pushes the model into the data set. Images are
 * downloaded on each request, and the features of local runs, such as image files, point clouds,
 * trajectories and virtual panoramas, answer null, false or empty.
 */
package com.torvibex.app.ext.panorama.project.online;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.mapping.util.pointcloud.PointCloudMeasurement;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.trajectory.Trajectory;
import com.torvibex.app.ext.panorama.project.PhotoAttributes;
import com.torvibex.app.ext.panorama.util.ImageUpdateListener;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.SetModels;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.StandardGroup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.dialog.PropertyDefinition;
import com.torvibex.tool.dialog.PropertyPanel;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.resource.Resources;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.imageio.ImageIO;

import javax.swing.JOptionPane;

/**
 * A project whose photos come from an online service. The photos found are kept as point objects
 * of a photo model in a memory data set of the project, in the CRS of the service. The
 * configuration is the project file, a properties file; a project of a subclass gives the
 * properties a user may edit.
 */
public abstract class OnlineProject implements ProjectType {

	/** The project manager */
	protected final ProjectManager projectManager;
	/** The project */
	protected final Project project;
	/** The CRS of the photo positions of the service */
	protected final String crs;
	/** The configuration (the properties of the project file) */
	protected Properties configuration;
	/** The model of the photos found */
	protected Model photoModel;
	/** The data set of the photos found */
	protected I_DataSet photoDataSet;

	/**
	 * @param projectManager The project manager.
	 * @param project The project.
	 * @param crs The CRS of the photo positions of the service.
	 */
	protected OnlineProject(ProjectManager projectManager, Project project, String crs) {
		this.projectManager = projectManager;
		this.project = project;
		this.crs = crs;
	}

	/**
	 * @return A description of the configuration shown above its editor, or null.
	 */
	protected abstract String getConfigurationText();

	/**
	 * @return The configuration properties a user may edit, or null.
	 */
	protected abstract PropertyDefinition[] getConfigurationProperties();

	/**
	 * @return The editor of the configuration, or null for one made of the configuration
	 *         properties.
	 */
	protected abstract PropertyPanel getPropertyPanel();

	/**
	 * Called after the configuration was edited and saved.
	 */
	protected abstract void changedConfiguration() throws Exception;

	/**
	 * @return The properties of the project file, empty when it has none.
	 */
	protected static Properties readConfiguration(Project project) {
		// A project file that Resources cannot read gives empty properties, never null.
		Properties properties = Resources.getProperties(project.getProjectFileName());
		return (properties == null) ? new Properties() : properties;
	}

	/**
	 * Make the data set of the photo model and add it to the client of the context.
	 * @return The data set.
	 */
	protected final I_DataSet createPhotoDataSet2() throws Exception {
		// The data set name is a path in the project directory ending in ".photos", and its CRS is
		// that of the service.
		String name = new File(project.getProjectDirectory(), project.getName() + ".photos").getPath();
		DataSetDescription description = new DataSetDescription(name);
		description.setUserName(ProjectManager.PANORAMA_PHOTO_USERNAME);
		description.setCRS(crs);
		// photoModel must be set before this call, because the data set is built around it.
		MemoryDataSet dataSet = new MemoryDataSet(description, DataSetPermissions.CONTENT_EDITING, new Model[] { photoModel }, null);
		// Registers the data set in a new standard group of the context's client and returns what
		// addDataSet gives back.
		return projectManager.getContext().getOrbitClient().addDataSet(StandardGroup.create(dataSet), dataSet);
	}

	//MARK: Photos of the photo model (positions and attributes of a photo project)

	/**
	 * Replace the photos found by those of a photo project read from the service.
	 */
	protected final void setPhotos(PhotoProject photos) throws Exception {
		// Clearing and refilling happen under the lock on this object, so findPhotos never sees a
		// half-filled model; the change to the data set is applied after the lock is released.
		synchronized (this) {
			photoModel.clearObjects();
			for (DataSetObject photo : photos.listPhotos()) {
				photoModel.addObject(photo.getObject(), true);
			}
		}
		// The whole model is pushed to the data set as a single change list.
		photoDataSet.applyChanges(new DataSetChangeList(new SetModels(new Model[] { photoModel })), false, new StatusList());
	}

	/**
	 * Download a URL of the service, with the access token when there is one.
	 */
	protected final BufferOutputStream download(String url, String accessToken) throws Exception {
		URLDownloader downloader = new URLDownloader();
		downloader.setLog(false);
		BufferOutputStream out = new BufferOutputStream();
		// Without a token the request carries no extra header; with one it sends Authorization
		// with "Bearer " followed by the token.
		if (accessToken == null) {
			downloader.download(url, out, null);
		} else {
			downloader.download(url, new String[] { "Authorization" }, new String[] { "Bearer " + accessToken }, out, null);
		}
		// A response error reported by the downloader becomes a RuntimeException naming the URL;
		// otherwise the whole body is returned in memory.
		if (downloader.getLastResponseError() != null) {
			throw new RuntimeException("OnlineProject : Error while downloading '" + url + "': " + downloader.getLastResponseError());
		}
		return out;
	}

	/**
	 * Download a photo project (a data set file of photo positions) of the service.
	 */
	protected final PhotoProject downloadPhotoProject(String url, String accessToken) throws Exception {
		BufferOutputStream data = download(url, accessToken);
		// Query and fragment are cut off before the extension is taken: a URL ending in
		// photos.csv?page=2 gives ".csv", while a last segment without a dot, as in dir.v2/photos,
		// gives ".ovf".
		String name = url.replaceAll("[?#].*$", "");
		String extension = name.lastIndexOf('.') > name.lastIndexOf('/') ? name.substring(name.lastIndexOf('.')) : ".ovf";
		// The download goes to a temporary file, removed when the JVM exits, because PhotoProject
		// reads from a file path.
		File file = File.createTempFile("photos", extension);
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data.getBuffer(), 0, data.getSize());
		}
		return PhotoProject.readFromFile(file.getPath());
	}

	private ObjectWrapper wrap(SpatialInformationObject object) {
		// Wraps a model object with this project's data set and the model's definition.
		return new ObjectWrapper(photoDataSet, photoModel.getDefinition(), object);
	}

	/**
	 * @param boundsCRS CRS of the bounds (the CRS of the service when null).
	 * @return The photos found inside the bounds (all with null bounds).
	 */
	@Override
	public ObjectWrapper[] findPhotos(String photoType, MappingUser user, String boundsCRS, SpatialBounds bounds, boolean multiplePanoramas) throws Exception {
		// With no model yet, or for any type other than "Panorama" (in any case), the result is an
		// empty array.
		if (photoModel == null || !photoType.equalsIgnoreCase("Panorama")) {
			return new ObjectWrapper[0];
		}
		// Bounds in another CRS are transformed into the service CRS; a null bounds CRS is taken
		// as the service CRS.
		if (bounds != null && boundsCRS != null && !boundsCRS.equalsIgnoreCase(crs)) {
			bounds = new CRSSpatialBounds(boundsCRS, bounds).transformTo(crs).getBounds();
		}
		ArrayList<ObjectWrapper> photos = new ArrayList<ObjectWrapper>();
		// Same lock as setPhotos, so the scan sees a complete set of photos.
		synchronized (this) {
			for (int i = 0; i < photoModel.getObjectCount(); i++) {
				SpatialInformationObject object = photoModel.getObject(i);
				// A photo is inside when the first coordinate of its spatial object lies within
				// the bounds in 2D.
				if (bounds == null || bounds.contains2D(object.getSpatialObject().listCoordinates()[0])) {
					photos.add(wrap(object));
				}
			}
		}
		return photos.toArray(new ObjectWrapper[0]);
	}

	@Override
	public ObjectWrapper findPhoto(String photoType, MappingUser user, long modelId, long objectId) throws Exception {
		// Scans all panoramas and matches on the object id alone; modelId is not used.
		for (ObjectWrapper photo : findPhotos(photoType, user, null, null, false)) {
			if (photo.getObjectId() == objectId) {
				return photo;
			}
		}
		return null;
	}

	@Override
	public ObjectWrapper findNearestPhoto(String photoType, MappingUser user, Point2D.Double position) throws Exception {
		// The project picks the nearest photo from all the photos, not from a bounded subset.
		return project.findNearestPhoto(findPhotos(photoType, user, null, null, false), position);
	}

	@Override
	public ObjectWrapper[] findNearbyPhotos(MappingUser user, ObjectWrapper photo) throws Exception {
		// Nearby photos are searched in the service CRS around the photo's position, using the
		// project's near margin.
		return project.getNearbyPhotos("Panorama", photoDataSet, crs, project.getPhotoPosition3(photo, null), project.getNearMargin(), user);
	}

	@Override
	public String[] getPhotoAttributeName(ObjectWrapper photo, String username) throws Exception {
		// The same three names are returned for every photo and user.
		return new String[] { PhotoAttributes.PHOTOID, PhotoAttributes.TIMESTAMP, PhotoAttributes.NORTH_PAN };
	}

	@Override
	public Object getPhotoAttribute(ObjectWrapper photo, String name, MBoolean found) throws Exception {
		Object value;
		// Panorama attribute names map to photo project attributes: PHOTOID to the photo id,
		// TIMESTAMP to the timestamp attribute and NORTH_PAN to the absolute pan; any other name
		// is looked up as given.
		if (name.equalsIgnoreCase(PhotoAttributes.PHOTOID)) {
			value = PhotoProject.getPhotoId(photo.asDataSetObject());
		} else if (name.equalsIgnoreCase(PhotoAttributes.TIMESTAMP)) {
			value = PhotoProject.getAttribute(photo.asDataSetObject(), com.torvibex.orbitx.photo.project.PhotoAttributes.TIMESTAMP.getName());
		} else if (name.equalsIgnoreCase(PhotoAttributes.NORTH_PAN)) {
			value = PhotoProject.getAbsolutePan(photo.asDataSetObject());
		} else {
			value = PhotoProject.getAttribute(photo.asDataSetObject(), name);
		}
		// found reports whether a value was obtained, so a null value and a missing attribute both
		// give false.
		if (found != null) {
			found.set(value != null);
		}
		return value;
	}

	@Override
	public PhotoProjection getPhotoProjection(MappingUser user, ObjectWrapper photo, String localCRS, boolean requireImage, boolean useCache) throws Exception {
		// The projection is made without an image size; requireImage and useCache are not used.
		return PhotoProject.createPhotoProjection(photo.asDataSetObject(), (Dimension) null, localCRS);
	}

	@Override
	public PhotoProjection getPhotoProjection(MappingUser user, ObjectWrapper photo, String localCRS, boolean requireImage, boolean useCache, boolean useLocalCRS) throws Exception {
		// useLocalCRS is not used.
		return getPhotoProjection(user, photo, localCRS, requireImage, useCache);
	}

	/**
	 * @return The URL of the image of a photo, or null when the service has none.
	 */
	protected String getImageURL(ObjectWrapper photo) throws Exception {
		// This default has no image, so getPhotoImage returns null until a subclass supplies URLs.
		return null;
	}

	/**
	 * @return The access token of the service, or null.
	 */
	protected String getAccessToken() {
		// Null makes download send no Authorization header.
		return null;
	}

	/**
	 * The image is downloaded from the URL of the photo image.
	 */
	@Override
	public PhotoImage getPhotoImage(MappingUser user, ObjectWrapper photo, String cameraName, Properties properties, ImageUpdateListener updateListener, BufferedImage deviceImage) throws Exception {
		String url = getImageURL(photo);
		if (url == null) {
			return null;
		}
		BufferOutputStream data = download(url, getAccessToken());
		// ImageIO.read gives null when no reader understands the data, and that case is thrown as
		// an error naming the URL.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data.getBuffer(), 0, data.getSize()));
		if (image == null) {
			throw new RuntimeException("OnlineProject : No image at '" + url + "'");
		}
		// Here the projection gets the size of the downloaded image, unlike in getPhotoProjection.
		PhotoProjection projection = PhotoProject.createPhotoProjection(photo.asDataSetObject(), new Dimension(image.getWidth(), image.getHeight()), null);
		IntBufferImage buffer = new IntBufferImage(image);
		// The pixels are passed in as a single int buffer.
		return new PhotoImageBuffer(new int[][] { buffer.getIntBuffer() }, projection);
	}

	@Override
	public I_DataSet getDataSet(String datasetName) throws Exception {
		// Only the name "Panorama", in any case, maps to the photo data set.
		return datasetName.equalsIgnoreCase("Panorama") ? photoDataSet : null;
	}

	@Override
	public void closeDataSet(String datasetName) throws Exception {
		if (datasetName.equalsIgnoreCase("Panorama")) {
			close();
		}
	}

	@Override
	public void resetResources() throws Exception {
		// The photos found stay in the photo model
	}

	@Override
	public final boolean hasOnlinePhotos() {
		return true;
	}

	@Override
	public int getPhotoCount(String dataSetName) throws Exception {
		// Zero without a model or for any other data set name.
		return (photoModel == null || !dataSetName.equalsIgnoreCase("Panorama")) ? 0 : photoModel.getObjectCount();
	}

	@Override
	public String getPhotoLocalCRS(ObjectWrapper photo) {
		return crs;
	}

	@Override
	public String[] getPhotoImageFileNames(ObjectWrapper photo) throws Exception {
		// Online photos have no local image files.
		return null;
	}

	@Override
	public String[] getPhotoImageFileNames(ObjectWrapper photo, String user) throws Exception {
		return getPhotoImageFileNames(photo);
	}

	@Override
	public String[] getPhotoImageFileNames(ObjectWrapper photo, boolean absolute, boolean single, MBoolean availableImage) throws Exception {
		// availableImage is always set to false, because no image file is local.
		if (availableImage != null) {
			availableImage.set(false);
		}
		return getPhotoImageFileNames(photo);
	}

	/**
	 * The part is cut from the photo image.
	 */
	@Override
	public BufferedImage getProcessedPhotoPart(MappingUser user, ObjectWrapper photo, int outputWidth, int outputHeight, int rectX, int rectY, int rectWidth, int rectHeight, Properties properties) throws Exception {
		// The whole image is downloaded on every call; drawImage scales the source rectangle
		// starting at (rectX, rectY), of size rectWidth by rectHeight, to fill the output.
		// Example: a 200 by 100 rectangle drawn into 400 by 200 is doubled in size.
		BufferedImage image = getPhotoImage(user, photo, null, properties, null, null).toBuffered().asBufferedImage(0);
		BufferedImage part = new BufferedImage(outputWidth, outputHeight, BufferedImage.TYPE_INT_RGB);
		part.getGraphics().drawImage(image, 0, 0, outputWidth, outputHeight, rectX, rectY, rectX + rectWidth, rectY + rectHeight, null);
		return part;
	}

	@Override
	public PhotoProject getVirtualPanoramas(ObjectWrapper photo) throws Exception {
		return null;
	}

	@Override
	public boolean hasPointCloud(MappingUser user, ObjectWrapper photo) throws Exception {
		return false;
	}

	@Override
	public PointCloudMeasurement getPointCloudIntersection(MappingUser user, ObjectWrapper photo, double u2d, double v2d) throws Exception {
		return null;
	}

	@Override
	public Trajectory[] getTrajectories() throws Exception {
		return new Trajectory[0];
	}

	@Override
	public boolean canEditProjectProperties() {
		// Editing is offered only when getConfigurationProperties is non-null.
		return getConfigurationProperties() != null;
	}

	/**
	 * Edit the configuration in a dialog, then save it to the project file.
	 */
	@Override
	public void editProjectProperties(PanoramaViewer viewer) {
		// A panel from the subclass comes first; otherwise one is built from the properties, and
		// when there are none the method returns without a dialog.
		PropertyPanel panel = getPropertyPanel();
		if (panel == null) {
			if (getConfigurationProperties() == null) {
				return;
			}
			panel = new PropertyPanel(getConfigurationProperties());
		}
		// The panel shows the current configuration and, after OK, writes its values back into the
		// same Properties object.
		panel.copyToPanel(configuration);
		// When a description exists, the dialog shows it above the panel.
		Object message = (getConfigurationText() == null) ? panel.getPanel() : new Object[] { getConfigurationText(), panel.getPanel() };
		// Cancelling or closing the dialog leaves the configuration and the project file
		// unchanged.
		if (JOptionPane.showConfirmDialog(MessageDialog.getDefaultFrame(), message, getTypeDescription(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}
		panel.copyFromPanel(configuration);
		// The configuration is saved before changedConfiguration runs, so a failure there is
		// reported while the saved file keeps the new values.
		Resources.setProperties(project.getProjectFileName(), configuration, getTypeDescription());
		try {
			changedConfiguration();
		} catch (Exception e) {
			Message.printError("OnlineProject", e, "Error while changing the configuration of '" + project.getName() + "'");
		}
	}

	@Override
	public void showAnnotationsStep(String photographId, boolean showAll) {
		// Online photos have no annotations
	}

	@Override
	public boolean canOpenAnotherRunOrProject() {
		return true;
	}
}
