/*
 * Shows a published run whose photo positions and images come from a web service named in a
 * properties file. Connecting downloads the photo project at ServicePhotos, resolved against
 * ServiceURL, and marks the project connected; image URLs are built only while it is connected. A
 * publication whose user name is AGIV waits for setAccessToken before it connects, every other
 * publication connects in the constructor, and changedConfiguration reconnects by the same rule.
 * Connection errors are logged rather than thrown and leave connected false.
 */
package com.torvibex.app.ext.panorama.project.online.orbit;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.project.online.OnlineProject;
import com.torvibex.app.ext.panorama.publics.IConnectPublicationListener;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dialog.PropertyDefinition;
import com.torvibex.tool.dialog.PropertyPanel;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

/**
 * A run published by an Orbit publication service. The project file (a properties file) gives the
 * service: the photo positions are the photo project at ServicePhotos (relative to ServiceURL), the
 * image of a photo is its file name under ServiceImages. A publication of the AGIV user is
 * connected once the user has logged in and given its access token; other publications connect
 * when opened.
 */
public final class OrbitPublicationProject extends OnlineProject {

	/** The project type */
	public static final String TYPE = "orbitpublication";

	/** The project type description */
	public static final String TYPE_DESCRIPTION = Settings.getLanguage("ext_panorama.orbitpublication.type.description", "Orbit Publication");

	/** The user name of publications shown through an AGIV login */
	public static final String AGIV_USERNAME = "AGIV";

	private static final PropertyDefinition SERVICE_URL_PROPERTY = new PropertyDefinition("ServiceURL",
		Settings.getLanguage("ext_panorama.orbitpublication.serviceurl.label", "Service URL"), "The URL of the publication", 1, 70);
	private static final PropertyDefinition USERNAME_PROPERTY = new PropertyDefinition("Username",
		Settings.getLanguage("ext_panorama.orbitpublication.username.label", "User name"), "The user of the publication", 1, 30);
	private static final PropertyDefinition[] PROPERTIES = { SERVICE_URL_PROPERTY, USERNAME_PROPERTY };

	/**
	 * Null until setAccessToken is called; it is sent with the photo project download and returned
	 * by getAccessToken.
	 */
	private String accessToken;
	/**
	 * True only after a photo project was downloaded and set; close, changedConfiguration and a
	 * failed connect reset it.
	 */
	private boolean connected;
	private IConnectPublicationListener connectListener;
	/**
	 * setPhotoViewers replaces this with a copy, but getPhotoViewers returns the list itself, so
	 * changes made through the getter show up here.
	 */
	private ArrayList<IPhotoViewer> photoViewers = new ArrayList<IPhotoViewer>();

	/**
	 * Open a publication; one of another user than AGIV is connected at once.
	 */
	public OrbitPublicationProject(ProjectManager projectManager, Project project) throws Exception {
		super(projectManager, project, readConfiguration(project).getProperty("CRS", "4326").trim());
		configuration = readConfiguration(project);
		photoModel = Model.create(PhotoProject.createModelDefinition());
		photoDataSet = createPhotoDataSet2();
		// The constructor does not fail when the connection does, because connect catches its own
		// errors.
		if (!isAgivUsername()) {
			connect();
		}
	}

	public final String getServiceURL() {
		return Strings.getProperty(configuration, SERVICE_URL_PROPERTY.getName(), "");
	}

	/**
	 * @return True if the publication is shown through an AGIV login (access token).
	 */
	public final boolean isAgivUsername() {
		// The name is trimmed and compared case-insensitively, so " agiv " counts as the AGIV
		// user; a missing Username does not.
		return AGIV_USERNAME.equalsIgnoreCase(Strings.getProperty(configuration, USERNAME_PROPERTY.getName(), "").trim());
	}

	public final boolean isConnected() {
		return connected;
	}

	public final void setConnectListener(IConnectPublicationListener listener) {
		this.connectListener = listener;
	}

	/**
	 * Set the access token of the logged in user and connect with it.
	 */
	public final void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		// Connects again on every call, even when the token is null.
		connect();
	}

	@Override
	protected final String getAccessToken() {
		return accessToken;
	}

	/**
	 * Keep the photo viewers showing the photos of the publication.
	 */
	public final void setPhotoViewers(ArrayList<IPhotoViewer> photoViewers) {
		this.photoViewers = new ArrayList<IPhotoViewer>(photoViewers);
	}

	public final ArrayList<IPhotoViewer> getPhotoViewers() {
		return photoViewers;
	}

	// Read the photo positions of the publication
	private void connect() {
		String url = getServiceURL().trim();
		// Without a service URL nothing is downloaded, and connected keeps its previous value.
		if (url.length() == 0) {
			Message.printWarning("OrbitPublicationProject", "No service URL for publication '" + project.getName() + "'");
			return;
		}
		try {
			// The photo project file defaults to "photos.ovf", resolved under the service URL.
			setPhotos(downloadPhotoProject(resolve(configuration.getProperty("ServicePhotos", "photos.ovf")), accessToken));
			connected = true;
			Message.print("OrbitPublicationProject", "Connected to publication '" + url + "'");
			// The listener hears of every successful connection, reconnections included, and only
			// after connected is already true.
			if (connectListener != null) {
				connectListener.connectToPublication(this);
			}
		} catch (Exception e) {
			connected = false;
			Message.printError("OrbitPublicationProject", e, "Error while connecting to publication '" + url + "'");
		}
	}

	// A path of the service
	private String resolve(String path) {
		String url = getServiceURL().trim();
		// Paths starting with "http:" or "https:" (case-sensitive) are kept as they are; any other
		// path is joined to the service URL with a single slash, so "svc" or "svc/" with
		// "photos.ovf" both give "svc/photos.ovf".
		return path.startsWith("http:") || path.startsWith("https:") ? path : (url.endsWith("/") ? url : url + "/") + path;
	}

	@Override
	protected final String getImageURL(ObjectWrapper photo) throws Exception {
		String[] names = PhotoProject.getFileNames(photo.asDataSetObject());
		// Null while the project is not connected, which includes after close, or when the photo
		// has no file names.
		if (!connected || names == null) {
			return null;
		}
		String images = configuration.getProperty("ServiceImages", "images");
		// Only the first file name is used; with the defaults, the name "p1" becomes
		// "images/p1.jpg", resolved against the service URL.
		return resolve((images.endsWith("/") ? images : images + "/") + names[0] + configuration.getProperty("ServiceImageExtension", ".jpg"));
	}

	@Override
	public final void close() {
		// Cleared first, so getImageURL answers null from now on even if closing the data set
		// fails.
		connected = false;
		if (photoDataSet != null) {
			try {
				photoDataSet.close();
			} catch (Exception e) {
				Message.printError("OrbitPublicationProject", e, "Error while closing photo dataset");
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
		return Settings.getLanguage("ext_panorama.orbitpublication.configuration.text", "The Orbit publication to show");
	}

	@Override
	protected final PropertyDefinition[] getConfigurationProperties() {
		return PROPERTIES;
	}

	@Override
	protected final PropertyPanel getPropertyPanel() {
		return null;
	}

	@Override
	protected final void changedConfiguration() throws Exception {
		connected = false;
		// An AGIV publication without a token stays disconnected until setAccessToken is called.
		if (!isAgivUsername() || accessToken != null) {
			connect();
		}
	}
}
