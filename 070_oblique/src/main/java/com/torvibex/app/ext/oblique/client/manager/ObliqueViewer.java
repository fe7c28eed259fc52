/*
 * Shows one oblique photo of a single view direction and chooses it by distance. showPhotoAt scans
 * the direction's photos for the one whose position lies nearest, in the plane, to a given point.
 * It reads that photo's image file only when the choice changes, then repaints. paintComponent
 * draws the image fitted and centred, turned by quarter turns when north is kept upwards, then
 * draws a frame and label in the direction's footprint colour. The Context interface lists what
 * the viewer and its manager need from the application; photo and image are the only state that
 * changes after construction.
 */
package com.torvibex.app.ext.oblique.client.manager;

import com.torvibex.app.ext.oblique.datatype.ObliqueDataType;
import com.torvibex.app.ext.oblique.model.SettingsItem;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Viewer of the oblique photos of one view direction (N, E, S or W): it shows one photo, the one
 * nearest to a position, framed in the footprint colour of its direction. With north kept
 * upwards the photo is turned so that its top points the way the camera looks.
 */
public final class ObliqueViewer extends JComponent {

	/**
	 * The application as the oblique viewers see it.
	 */
	public interface Context {

		public I_Service getExtensionServer();

		public File getExtensionHome();

		public UIFDesktop getDesktop();

		public void showObjectInspector();

		/**
		 * Hook to customize a new object that was just added or (re)measured to a data-set.
		 *
		 * @return True if the object is customized successfully.
		 */
		public boolean customizeNewObject(ObliqueViewerManager obliqueViewCenterManager, I_DataSet dataSet,
				ModelDefinition model, SpatialInformationObject object, PointMeasurement measurement);

		public I_ViewportComponent getMainViewportComponent();

		public DataSetEditor getDataSetEditor();

		/**
		 * Open the project of a declaration as the current project.
		 */
		public ObliqueDataType openProjectDataType(ProjectDeclaration projectDeclaration, I_OrbitClient orbitClient) throws Exception;

		/**
		 * Close the current project.
		 */
		public void closeProjectDataType();

		public boolean isKeepNorthUpwards();

		/**
		 * @return The settings of the user (footprint colours), or null.
		 */
		public SettingsItem getSettingsItem();
	}

	private final Context context;
	private final Project project;
	private final String viewDirection;
	private final ArrayList<DataSetObject> photos;

	/**
	 * Set together in showPhotoAt; image stays null when the photo has no file or its file cannot
	 * be read.
	 */
	private DataSetObject photo;
	private BufferedImage image;

	/**
	 * @param context The viewer context.
	 * @param project The project of the photos.
	 * @param viewDirection "N", "E", "S" or "W".
	 * @param photos The photos of the project looking in that direction.
	 */
	public ObliqueViewer(Context context, Project project, String viewDirection, ArrayList<DataSetObject> photos) {
		this.context = context;
		this.project = project;
		this.viewDirection = viewDirection;
		this.photos = photos;
		// The component name is the view direction, as is the tab title given by the view
		// interface.
		setName(viewDirection);
		// The side bar that holds the viewers is as tall as they ask
		setPreferredSize(new Dimension(200, 150));
	}

	/**
	 * @return "N", "E", "S" or "W".
	 */
	public String getViewDirection() {
		return viewDirection;
	}

	/**
	 * @return The photo shown, or null.
	 */
	public DataSetObject getPhoto() {
		return photo;
	}

	/**
	 * Show the photo nearest to a position.
	 *
	 * @param position The position, or null for the first photo.
	 * @param crs The CRS of the position (null: the CRS of the photos).
	 */
	public void showPhotoAt(OPoint3D position, String crs) {
		// Linear scan over all photos of the direction; with an empty list nearest stays null and
		// the viewer shows only its frame and direction.
		DataSetObject nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (DataSetObject candidate : photos) {
			// Without a position the first photo is taken at once and no distances are computed.
			if (position == null) {
				nearest = candidate;
				break;
			}
			// With no CRS, photo positions are compared as stored; otherwise each is converted
			// into the CRS of the position.
			OPoint3D p = (crs == null) ? PhotoProject.getPosition(candidate) : PhotoProject.getPosition(candidate, crs);
			// Only X and Y count: offsets of 3 and 4 give a distance of 5 whatever the heights
			// are.
			double distance = Math.hypot(p.getX() - position.getX(), p.getY() - position.getY());
			// The comparison is strict, so of two photos at the same distance the earlier one in
			// the list is kept.
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = candidate;
			}
		}
		// The same photo, or null again, needs no reload, so moving the map only reads a file when
		// the nearest photo changes.
		if (nearest == photo) {
			return;
		}
		photo = nearest;
		// The old image is dropped before reading, so a failed read leaves an empty viewer rather
		// than the previous photo.
		image = null;
		File file = (photo == null) ? null : project.getImageFile(photo);
		try {
			if (file != null) {
				image = ImageIO.read(file);
			}
		}
		catch (Exception ex) {
			// A read error is logged and not thrown; the viewer repaints with no image but still
			// labels the new photo.
			Message.printError("ObliqueViewer", ex, "Error while reading image '" + file + "'");
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Works on a copy of the graphics so the rotation and scaling below never reach the
		// caller's context.
		Graphics2D g2 = (Graphics2D) g.create();
		int width = getWidth();
		int height = getHeight();
		g2.setColor(Color.DARK_GRAY);
		g2.fillRect(0, 0, width, height);
		if (image != null) {
			// Turn the photo so that north is up: clockwise by the direction it looks in
			int quarter = context.isKeepNorthUpwards() ? Arrays.asList(Project.DIRECTIONS).indexOf(viewDirection) : 0;
			// After an odd number of quarter turns the image lies on its side, so its width and
			// height swap for fitting.
			boolean swap = (quarter % 2) == 1;
			double imageWidth = swap ? image.getHeight() : image.getWidth();
			double imageHeight = swap ? image.getWidth() : image.getHeight();
			// Fits the whole turned image: a 400 by 300 viewer and a 4000 by 3000 image turned
			// once (3000 by 4000) give min(0.133, 0.075) = 0.075.
			double scale = Math.min(width / imageWidth, height / imageHeight);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.translate(width / 2.0, height / 2.0);
			g2.rotate(Math.toRadians(90 * quarter));
			g2.scale(scale, scale);
			// Drawn centred on the origin, which the translate above placed at the middle of the
			// component, so rotation turns it about its centre.
			g2.drawImage(image, -image.getWidth() / 2, -image.getHeight() / 2, null);
			g2.dispose();
			// A fresh copy drops the rotation and scale so the frame and label below are drawn in
			// plain component coordinates.
			g2 = (Graphics2D) g.create();
		}
		SettingsItem settings = context.getSettingsItem();
		// Without user settings the colours come from a new SettingsItem.
		Color frame = (settings == null) ? new SettingsItem().getFootprintColor(viewDirection) : settings.getFootprintColor(viewDirection);
		g2.setColor(frame);
		g2.setStroke(new BasicStroke(4));
		// A 4 pixel stroke drawn from 2 pixels in keeps the whole frame line inside the component.
		g2.drawRect(2, 2, width - 4, height - 4);
		// The label is the direction alone, or the direction followed by the photo id when a photo
		// is shown.
		g2.drawString(viewDirection + ((photo == null) ? "" : " " + PhotoProject.getPhotoId(photo)), 10, 20);
		g2.dispose();
	}
}
