/*
 * Builds a colour ortho image of the ground around a run's panorama positions, as a wizard step
 * that runs either at once from its option fields or later from a saved import task. addOptions
 * creates the CRS, pixel size and radius fields that enableOptions, getTaskData and processNow
 * read afterwards, so it must run before them. processNow detaches the data set items of the data
 * type while createOrtho writes the image, and re-attaches them in a finally block; processTask
 * reads the same three values from the task instead. createOrtho keeps a colour and a distance per
 * pixel, so each ground pixel ends up coloured by the nearest panorama that can see it.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;
import com.torvibex.tool.wizard2.StandardWizard;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This step creates an ortho image of the ground around the panorama
 * positions of the run from the panorama images
 * (panorama1_ortho/ortho.omi, the "PanoramasOrtho" data set).
 */
public final class ProcessPanoramaImageStep extends ProcessDataStep {

	/**
	 * Option fields, null until addOptions creates them; enableOptions, getTaskData and processNow
	 * read them without checks.
	 */
	private JTextField crsField;
	private ONumericTextField pixelSizeField;
	private ONumericTextField radiusField;

	/**
	 * @param wizard The parent wizard
	 * @param panoramaViewer The panorama viewer
	 */
	public ProcessPanoramaImageStep(StandardWizard wizard, PanoramaViewer panoramaViewer) {
		// The third argument is the task type this step saves and runs; the fourth is the prefix
		// shared by the language keys below.
		super(wizard, panoramaViewer, "Process_Panorama_Ortho", "ext_panorama.process.panorama_image");
	}

	@Override
	public final String getUserName() {
		return Settings.getLanguage("ext_panorama.process.panorama_image.name", "Panorama Image");
	}

	@Override
	public final String getDescription() {
		return Settings.getLanguage("ext_panorama.process.panorama_image.tooltip", "Ortho Image from Panoramas");
	}

	@Override
	final String getText() {
		return Settings.getLanguage("ext_panorama.process.panorama_image.text1", "Create an ortho image of the ground around the panoramas.");
	}

	@Override
	final void addOptions(JPanel panel) {
		// An empty default is allowed: createOrtho then falls back to the CRS of the panorama data
		// set.
		crsField = OrbitComponents.createTextField(getPanoramaCRS(), 12);
		// The defaults 0.05 and 10.0 are the same values processTask falls back to.
		pixelSizeField = OrbitComponents.createNumericTextField(0.05, 6, 3);
		radiusField = OrbitComponents.createNumericTextField(10.0, 6, 1);
		JPanel options = OrbitComponents.createPanel(new HorizontalLayout());
		options.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.panorama_image.label.crs", "CRS") + " : "), HorizontalLayout.place(0));
		options.add(crsField, HorizontalLayout.place(2));
		options.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.panorama_image.label.pixel", "Pixel size") + " : "), HorizontalLayout.place(5));
		options.add(pixelSizeField, HorizontalLayout.place(2));
		options.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.panorama_image.label.radius", "Radius") + " : "), HorizontalLayout.place(5));
		options.add(radiusField, HorizontalLayout.place(2));
		panel.add(options, VerticalLayout.place(5, true));
	}

	/** @return The CRS of the panoramas of the opened run, or "". */
	private String getPanoramaCRS() {
		try {
			Project project = viewer.getProject();
			I_DataSet dataSet = (project == null) ? null : project.getPhotoDataSet("Panorama");
			if (dataSet != null && dataSet.getDataSetDescription().getCRS() != null) {
				return dataSet.getDataSetDescription().getCRS();
			}
		} catch (Exception e) {
			Message.printError("ProcessPanoramaImageStep", e, "Error while getting the panorama CRS");
		}
		return "";
	}

	@Override
	final void enableOptions(boolean enabled) {
		crsField.setEnabled(enabled);
		pixelSizeField.setEnabled(enabled);
		radiusField.setEnabled(enabled);
	}

	@Override
	final Object[] getTaskData() {
		// Task data order is the mode "create", then CRS, pixel size and radius; the numbers
		// become text through concatenation, so 0.05 is stored as "0.05".
		return new Object[] { "create", crsField.getText().trim(), "" + pixelSizeField.getDouble(), "" + radiusField.getDouble() };
	}

	@Override
	final boolean processNow(Project project, MoMaDataType dataType, ProgressMonitor monitor) throws Exception {
		// The data set items stay detached while the image is written, and the finally block
		// re-adds them whether createOrtho returns true, returns false or throws.
		dataType.removeDataSetItems();
		try {
			return createOrtho(project, crsField.getText().trim(), pixelSizeField.getDouble(), radiusField.getDouble(), monitor);
		} finally {
			dataType.addDataSetItems();
		}
	}

	@Override
	final boolean processTask(Project project, ImportTask task, ProgressMonitor monitor) throws Exception {
		// Task values are text; 0.05 and 10.0 are the fallbacks handed to Numbers.getDouble, and
		// an empty CRS is resolved inside createOrtho.
		return createOrtho(project, task.getCRS(), Numbers.getDouble(task.getPixelSize(), 0.05), Numbers.getDouble(task.getRadius(), 10.0), monitor);
	}

	/**
	 * Creates the ortho image of a run: each pixel within the radius of a panorama takes the
	 * colour the closest panorama sees on the ground (the camera height below the camera).
	 */
	static boolean createOrtho(Project project, String crs, double pixelSize, double radius, ProgressMonitor monitor) throws Exception {
		I_DataSet dataSet = project.getPhotoDataSet("Panorama");
		ObjectWrapper[] photos = Project.getPhotosFromDataSet(dataSet, null, null);
		// An empty run writes nothing and reports failure.
		if (photos.length == 0) {
			Message.printError("ProcessPanoramaImageStep", "No panoramas in run '" + project.getProjectFileName() + "'");
			return false;
		}
		// The positions, the bounds and the CRS recorded for the output all use this CRS.
		if (crs == null || crs.length() == 0) {
			crs = dataSet.getDataSetDescription().getCRS();
		}

		// Bounds of the positions plus the radius.
		OPoint3D[] positions = new OPoint3D[photos.length];
		// Minimums start at the largest double and maximums at its negative, so the first position
		// always replaces both.
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < photos.length; i++) {
			positions[i] = project.getPhotoPosition3(photos[i], crs);
			minX = Math.min(minX, positions[i].getX() - radius);
			minY = Math.min(minY, positions[i].getY() - radius);
			maxX = Math.max(maxX, positions[i].getX() + radius);
			maxY = Math.max(maxY, positions[i].getY() + radius);
		}
		// Example: positions with X from 100 to 130 and a radius of 10 give minX 90 and maxX 140,
		// so 50 / 0.05 = 1000 columns; ceil adds a column for any remainder.
		int width = (int) Math.ceil((maxX - minX) / pixelSize);
		int height = (int) Math.ceil((maxY - minY) / pixelSize);
		Message.print("ProcessPanoramaImageStep", "Ortho image of " + photos.length + " panoramas has size (" + width + "," + height + ")");
		// The product is taken as a long, so that, for example, 50000 by 50000 (2.5 billion) is
		// caught instead of wrapping to a negative int; past this check width * height fits in an
		// int.
		if ((long) width * height > Integer.MAX_VALUE) {
			Message.printError("ProcessPanoramaImageStep", "Ortho image of size (" + width + "," + height + ") is too large, use a larger pixel size");
			return false;
		}
		int[] pixels = new int[width * height];
		// Pixels no panorama sees stay white, and every distance starts at the largest double, so
		// the first panorama that reaches a pixel always claims it.
		Arrays.fill(pixels, 0xFFFFFFFF);
		double[] distances = new double[width * height];
		Arrays.fill(distances, Double.MAX_VALUE);
		// The ground is taken as a flat plane this far below each panorama position.
		double cameraHeight = project.getCameraHeight();

		if (monitor != null) monitor.newTask("Creating ortho image", 0.0, photos.length);
		// One pixel position object is reused for every projection call.
		BufferPixelPosition pixelPosition = BufferPixelPosition.create();
		for (int i = 0; i < photos.length; i++) {
			if (monitor != null) {
				// Cancelling returns false before anything is written.
				if (monitor.shouldCancel()) return false;
				monitor.positionWithMessage(i + 1, "Panorama " + (i + 1) + "/" + photos.length);
			}
			PhotoImage image = project.getType().getPhotoImage(null, photos[i], null, new Properties(), null, null);
			// A panorama without an image is skipped with a warning; other panoramas can still
			// fill its pixels.
			if (image == null) {
				Message.printWarning("ProcessPanoramaImageStep", "No image for panorama '" + project.getPhotoId(photos[i]) + "'");
				continue;
			}
			PhotoImageBuffer buffer = image.toBuffered();
			PhotoProjection projection = buffer.getProjection();
			// The projection is brought into the ortho CRS when it names a different one; a
			// projection with no position CRS is used as it is.
			if (projection.getPositionCRS() != null && !projection.getPositionCRS().equalsIgnoreCase(crs)) {
				projection = projection.transformToCRS(crs);
			}
			OPoint3D position = positions[i];
			double groundZ = position.getZ() - cameraHeight;
			// Pixel window of the square around the radius, clipped to the image, with rows
			// counted down from maxY. Example: X 100, minX 90, radius 10 and pixel size 0.05 give
			// columns 0 to 400.
			int x0 = Math.max(0, (int) ((position.getX() - radius - minX) / pixelSize));
			int x1 = Math.min(width - 1, (int) ((position.getX() + radius - minX) / pixelSize));
			int y0 = Math.max(0, (int) ((maxY - position.getY() - radius) / pixelSize));
			int y1 = Math.min(height - 1, (int) ((maxY - position.getY() + radius) / pixelSize));
			for (int iy = y0; iy <= y1; iy++) {
				// Samples are taken at pixel centres: with a pixel size of 0.05, row 0 lies at
				// maxY - 0.025.
				double y = maxY - (iy + 0.5) * pixelSize;
				for (int ix = x0; ix <= x1; ix++) {
					double x = minX + (ix + 0.5) * pixelSize;
					double distance = Math.hypot(x - position.getX(), y - position.getY());
					int index = iy * width + ix;
					// Pixels outside the circle are skipped, as are pixels an earlier panorama
					// reached at an equal or smaller distance, so ties go to the earlier panorama.
					if (distance > radius || distance >= distances[index]) continue;
					// The distance is stored only when the ground point falls inside the image, so
					// a farther panorama may still fill a pixel the nearer one could not see.
					if (projection.getPixelPositionWorld(new OPoint3D(x, y, groundZ, true), pixelPosition, true)) {
						pixels[index] = buffer.getPixelColor(null, null, pixelPosition);
						distances[index] = distance;
					}
				}
			}
			image.close();
		}

		// Write the image with its georeference and CRS.
		String fileName = new File(new File(project.getProjectDirectory(), MoMaNames.DIRECTORY_PANORAMA_1_ORTHO), MoMaNames.PANORAMAS_ORTHO_FILENAME).getPath();
		new File(fileName).getParentFile().mkdirs();
		// TYPE_INT_RGB ignores the alpha byte, so the 0xFFFFFFFF fill shows as white.
		BufferedImage ortho = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		ortho.setRGB(0, 0, width, height, pixels, 0, width);
		// Maps pixel corners to world coordinates: column c and row r go to (minX + c * pixelSize,
		// maxY - r * pixelSize), so the top-left corner is (minX, maxY) and Y falls as rows grow.
		AffineTransform georef = new AffineTransform(pixelSize, 0, 0, -pixelSize, minX, maxY);
		Properties writeParams = new Properties();
		// The same transform goes into the image write parameters and into a separate georeference
		// file, and the CRS is recorded for the file.
		ImageWriteManager.setTransform(writeParams, georef);
		Message.print("ProcessPanoramaImageStep", "Writing image to '" + fileName + "'");
		ImageWriteManager.write(fileName, ortho, writeParams, monitor);
		GeoreferenceFile.write(fileName, georef);
		DataSetCRS.setResourceCRS(fileName, crs);
		return true;
	}
}
