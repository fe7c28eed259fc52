/*
 * Builds a four-column grid with one row per frame parameter: the vehicle frame value, a spinner
 * for the camera mount value, and the camera value the projection computes. The debugger listens
 * to its own spinners. Any change rebuilds the whole mount frame from all six spinners, sets it on
 * the projection, refreshes the camera column from the projection, clears the saved label and
 * renders the viewer. The same spinner and projection values are also exposed as a matching comma
 * separated header and value line for an owner to store.
 */
package com.torvibex.orbitx.tool_photo.debugger;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Photo debugger of a photo shown in a viewer: shows the vehicle position of the photo and lets
 * the user change the camera mount frame (lever arm offsets and angles) of its projection. Each
 * change is put on the photo projection and the viewer is rendered again, so the photo can be
 * matched by eye to the point cloud and the other layers.
 */
public class PhotoDebugger implements ChangeListener {

	/** Names of the six frame parameters, in the order of the spinners and the saved values. */
	private static final String[] PARAMETERS = { "X", "Y", "Z", "Pan", "Tilt", "Roll" };

	/** The photo being debugged. */
	private PhotoImage photoImage;
	/** The viewer showing the photo. */
	private Viewer viewer;

	/**
	 * Built once in buildPanel and returned by getPanel; it holds the photo label above the grid.
	 */
	private JPanel panel;
	/**
	 * Created here but not added to the panel; its owner places it and sets its text, and every
	 * spinner change empties it again.
	 */
	private JLabel savedLabel;
	/** Camera mount frame values (edited). */
	private JSpinner[] mountSpinners;
	/** Resulting camera position and angles (read only). */
	private JLabel[] cameraLabels;

	/**
	 * Create the debugger of a photo shown in a viewer.
	 *
	 * @param photoImage the photo, with its projection
	 * @param viewer the viewer showing the photo
	 */
	public PhotoDebugger(PhotoImage photoImage, Viewer viewer) {
		this.photoImage = photoImage;
		this.viewer = viewer;
		savedLabel = OrbitComponents.createLabel("");
		buildPanel();
	}

	private void buildPanel() {
		PhotoProjection projection = photoImage.getProjection();
		double[] mount = getFrameValues(projection.getCameraMountFrame());

		// One header row plus one row per parameter, four columns. GridLayout fills row by row, so
		// the add calls must keep the order header, then name, vehicle, spinner and camera for
		// each row.
		JPanel grid = OrbitComponents.createPanel(new GridLayout(PARAMETERS.length + 1, 4, 8, 4));
		grid.add(OrbitComponents.createLabel(""));
		grid.add(OrbitComponents.createLabel(Settings.getLanguage("tool_photo.debugger.vehicle", "Vehicle")));
		grid.add(OrbitComponents.createLabel(Settings.getLanguage("tool_photo.debugger.mount", "Camera mount")));
		grid.add(OrbitComponents.createLabel(Settings.getLanguage("tool_photo.debugger.camera", "Camera")));

		mountSpinners = new JSpinner[PARAMETERS.length];
		cameraLabels = new JLabel[PARAMETERS.length];
		double[] vehicleValues = getFrameValues(projection.getVehicleFrame());
		for (int i = 0; i < PARAMETERS.length; i++) {
			// Offsets step by a centimetre, angles by a hundredth of a degree; no bounds.
			JLabel vehicleLabel = OrbitComponents.createLabel(format(vehicleValues[i]));
			// Both bounds are null, so the model has no limits, and the Double values make
			// getValue return a Number for getMountValues.
			mountSpinners[i] = new JSpinner(new SpinnerNumberModel(Double.valueOf(mount[i]), null, null, Double.valueOf(0.01)));
			mountSpinners[i].setEditor(new JSpinner.NumberEditor(mountSpinners[i], "0.0000"));
			// Registered after the editor is set; from then on every typed value or arrow step
			// reaches stateChanged.
			mountSpinners[i].addChangeListener(this);
			cameraLabels[i] = OrbitComponents.createLabel("");
			grid.add(OrbitComponents.createLabel(PARAMETERS[i]));
			grid.add(vehicleLabel);
			grid.add(mountSpinners[i]);
			grid.add(cameraLabels[i]);
		}
		// Runs after the loop because it writes into every cameraLabels entry, which exist only
		// once the loop has filled the array.
		updateCameraLabels();

		// An empty text when the photo has no camera; otherwise camera class, pixel size and
		// position CRS, for example "X 4000 x 3000 (crs)".
		JLabel photoLabel = OrbitComponents.createLabel(photoImage.getCamera() == null ? "" :
				photoImage.getCamera().getClass().getSimpleName() + " " + photoImage.getWidth() + " x " + photoImage.getHeight()
				+ " (" + projection.getPositionCRS() + ")");
		panel = OrbitComponents.createPanel(new BorderLayout(5, 5));
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.add(photoLabel, BorderLayout.NORTH);
		panel.add(grid, BorderLayout.CENTER);
	}

	private static double[] getFrameValues(ReferenceFrame frame) {
		// A missing frame shows as six zeros and starts the mount spinners at zero.
		if (frame == null) {
			return new double[PARAMETERS.length];
		}
		return new double[] { frame.getOriginX(), frame.getOriginY(), frame.getOriginZ(),
				frame.getPan(), frame.getTilt(), frame.getRoll() };
	}

	private static String format(double value) {
		// Locale.US keeps the decimal point a dot whatever the user's locale, which the comma
		// separated lines below depend on; 1.5 becomes "1.5000".
		return String.format(Locale.US, "%.4f", value);
	}

	private double[] getMountValues() {
		double[] values = new double[PARAMETERS.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((Number) mountSpinners[i].getValue()).doubleValue();
		}
		return values;
	}

	/** The resulting camera position and angles, as the projection holds them. */
	private double[] getCameraValues() {
		// Read back from the projection, so the labels show what the projection made of the mount
		// frame, not a value computed here.
		PhotoProjection projection = photoImage.getProjection();
		OPoint3D position = projection.getPosition();
		return new double[] { position.getX(), position.getY(), position.getZ(),
				projection.getPan(), projection.getTilt(), projection.getRoll() };
	}

	private void updateCameraLabels() {
		double[] camera = getCameraValues();
		for (int i = 0; i < camera.length; i++) {
			cameraLabels[i].setText(format(camera[i]));
		}
	}

	/**
	 * Put the edited mount frame on the photo projection and render the viewer again.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		try {
			// All six values are read, so a change in one spinner still sets a complete new frame.
			double[] m = getMountValues();
			photoImage.getProjection().setCameraMountFrame(new ReferenceFrame(new OPoint3D(m[0], m[1], m[2], false), m[3], m[4], m[5]));
			updateCameraLabels();
			savedLabel.setText("");
			viewer.getViewComponent().render(true);
		} catch (Exception ex) {
			// Errors are reported and not thrown out of the Swing listener; the spinner keeps the
			// new value even if the projection refused it.
			Message.printError("PhotoDebugger", ex, "Error while changing the camera mount frame");
		}
	}

	/**
	 * Tell whether this debugger belongs to the given viewer and photo.
	 */
	public boolean equals(Viewer viewer, PhotoImage photoImage) {
		// An overload, not Object.equals: it compares by identity, so only the very same viewer
		// and photo objects match.
		return this.viewer == viewer && this.photoImage == photoImage;
	}

	/** The debugger panel. */
	public JComponent getPanel() {
		return panel;
	}

	/** The label its owner uses to tell that the values were saved. */
	public JLabel getSavedLabel() {
		return savedLabel;
	}

	/**
	 * The comma separated names of the saved values: the camera mount frame, then the resulting
	 * camera position and angles.
	 */
	public String getHeaderPhotoParameters() {
		// With the six names this gives
		// "X,Y,Z,Pan,Tilt,Roll,CameraX,CameraY,CameraZ,CameraPan,CameraTilt,CameraRoll", with no
		// trailing comma.
		StringBuilder header = new StringBuilder();
		for (int i = 0; i < PARAMETERS.length; i++) {
			header.append(PARAMETERS[i]).append(',');
		}
		for (int i = 0; i < PARAMETERS.length; i++) {
			header.append("Camera").append(PARAMETERS[i]).append(i < PARAMETERS.length - 1 ? "," : "");
		}
		return header.toString();
	}

	/**
	 * The comma separated values, in the order of getHeaderPhotoParameters.
	 */
	public String getValuesPhotoParameters() {
		// Mount values come from the spinners and camera values from the projection, twelve fields
		// in the header's order.
		double[] mount = getMountValues();
		double[] camera = getCameraValues();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < mount.length; i++) {
			values.append(format(mount[i])).append(',');
		}
		for (int i = 0; i < camera.length; i++) {
			values.append(format(camera[i])).append(i < camera.length - 1 ? "," : "");
		}
		return values.toString();
	}

}
