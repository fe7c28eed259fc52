/*
 * Builds the Swing side panel of the post collection calibration, which is a camera combo, a table
 * of that camera's calibration points, measuring buttons, statistics labels and the lever arm
 * calculate and apply actions. All state comes from the extension's data type, which may be null
 * when no project is open, so each path checks for it. Buttons and the combo go through
 * actionPerformed. Point measuring arrives through the MeasureListener callback measuredPositions.
 * Every change follows the same refresh order: write to the data type, fillPointTable, setLabels,
 * render. enabledComponents gates the controls on a selected camera, a selected point and whether
 * the calculate or apply task is running. Any new measuring mode first calls
 * stopFunctionsOfThisExtension, so only one mode is active at a time.
 */
package com.torvibex.app.ext.post_collection_calibration.control;

import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.post_collection_calibration.PostCollectionCalibrationExtension;
import com.torvibex.app.ext.post_collection_calibration.apply.ApplyLeverarm;
import com.torvibex.app.ext.post_collection_calibration.datatype.PostCollectionCalibrationDataType;
import com.torvibex.app.ext.post_collection_calibration.leverarm.CalculateLeverarm;
import com.torvibex.app.ext.post_collection_calibration.manager.CalibrationManager;
import com.torvibex.app.ext.post_collection_calibration.model.CalibrationPoint;
import com.torvibex.app.ext.post_collection_calibration.model.CameraDefinition;
import com.torvibex.app.ext.post_collection_calibration.model.LeverResult;
import com.torvibex.app.ext.post_collection_calibration.model.PointTableCellRenderer;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureMode;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Side bar panel of the post collection calibration: the camera of the run, its calibration
 * points (measured in the map and on the photos), the lever arm calculation and its apply.
 */
public final class ControlPanel implements ActionListener, MeasureListener {

	/**
	 * Resolved from the language settings, with the English name as the fallback.
	 */
	public static final String POST_COLLECTION_CALIBRATION_NAME = Settings.getLanguage(
			"post_collection_calibration.name", "Post Collection Calibration");

	/**
	 * The column order must match the switch in getValueAt: indices 0 to 7 map one-to-one, and the
	 * default branch serves index 8, "Corrected".
	 */
	private static final String[] COLUMNS = {"Id", "X", "Y", "Z", "Photo", "Px X", "Px Y", "Shift", "Corrected"};

	private final PostCollectionCalibrationExtension extension;
	private final JPanel mainPanel;
	private final JComboBox<ItemHolder> cameraCombo;
	private final JTable pointTable;
	private final PointTableModel pointTableModel;
	private final JToggleButton measurePointButton;
	private final JToggleButton measurePixelButton;
	private final JButton removePointButton;
	private final JButton photoDebuggerButton;
	private final JButton calculateButton;
	private final JButton applyButton;
	private final JCheckBox moveCheckBox;
	private final JCheckBox rotateCheckBox;
	private final JLabel pointsLabel;
	private final JLabel photosLabel;
	private final JLabel currentLabel;
	private final JLabel correctedLabel;
	private final JLabel leverArmLabel;
	/**
	 * Both tasks share the single progress bar made in the constructor. Their calculating() and
	 * applying() states decide whether the panel is idle.
	 */
	private final CalculateLeverarm calculateLeverarm;
	private final ApplyLeverarm applyLeverarm;
	/** The calibration points of the selected camera. */
	private ArrayList<CalibrationPoint> pointList = new ArrayList<CalibrationPoint>();
	/**
	 * Set while setComponents refills the combo, so the action events fired by removeAllItems and
	 * addItem do not trigger changedCamera once per item.
	 */
	private boolean ignoreEvents;
	/**
	 * True only while this panel is registered as a measure listener. It keeps
	 * stopFunctionsOfThisExtension from stopping a measure manager this panel did not start, and
	 * it makes measuredPositions ignore other measurements.
	 */
	private boolean measuring;

	/** Table over the calibration point list. */
	private final class PointTableModel extends AbstractTableModel {
		@Override
		public int getRowCount() {return pointList.size();}
		@Override
		public int getColumnCount() {return COLUMNS.length;}
		@Override
		public String getColumnName(int column) {return COLUMNS[column];}
		@Override
		public Object getValueAt(int row, int column) {
			// Rows index pointList directly. The list is replaced as a whole in fillPointTable,
			// which then fires fireTableDataChanged.
			CalibrationPoint point = pointList.get(row);
			switch (column) {
				case 0: return point.getPointId();
				case 1: return point.getX();
				case 2: return point.getY();
				case 3: return point.getZ();
				// A point without a photo shows "-" instead of null.
				case 4: return point.getPhotoId() == null ? "-" : point.getPhotoId();
				case 5: return point.getPixelX();
				case 6: return point.getPixelY();
				case 7: return point.getShiftCurrent();
				default: return point.getShiftCorrection();
			}
		}
	}

	public ControlPanel(final PostCollectionCalibrationExtension extension) {
		this.extension = extension;
		ToolProgressBar progressBar = new ToolProgressBar();
		// Both tasks receive this panel so they can call back into it.
		this.calculateLeverarm = new CalculateLeverarm(this, progressBar);
		this.applyLeverarm = new ApplyLeverarm(this, progressBar);

		this.cameraCombo = new JComboBox<ItemHolder>();
		// The listener is attached before any items exist, which is why setComponents needs
		// ignoreEvents.
		this.cameraCombo.addActionListener(this);
		this.pointTableModel = new PointTableModel();
		this.pointTable = OrbitComponents.createTable(this.pointTableModel);
		this.pointTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every Object-typed cell uses this renderer, which is given the panel itself.
		this.pointTable.setDefaultRenderer(Object.class, new PointTableCellRenderer(this));
		this.pointTable.getSelectionModel().addListSelectionListener(e -> {
			// Intermediate events of a mouse drag are skipped, so enabling and rendering run once
			// per final selection.
			if (!e.getValueIsAdjusting()) {
				this.enabledComponents();
				this.render();
			}
		});

		this.measurePointButton = new JToggleButton(Settings.getLanguage("post_collection_calibration.button.measure_point", "Measure Point"));
		this.measurePixelButton = new JToggleButton(Settings.getLanguage("post_collection_calibration.button.measure_pixel", "Measure Pixel"));
		this.removePointButton = OrbitComponents.createButton(Settings.getLanguage("post_collection_calibration.button.remove", "Remove Point"));
		this.photoDebuggerButton = OrbitComponents.createButton(Settings.getLanguage("post_collection_calibration.button.photo_debugger", "Photo Debugger"));
		this.calculateButton = OrbitComponents.createButton(Settings.getLanguage("post_collection_calibration.button.calculate", "Calculate"));
		this.applyButton = OrbitComponents.createButton(Settings.getLanguage("post_collection_calibration.button.apply", "Apply"));
		// All six buttons share actionPerformed, which tells them apart by the event source.
		for (javax.swing.AbstractButton button : Arrays.asList(this.measurePointButton, this.measurePixelButton, this.removePointButton,
				this.photoDebuggerButton, this.calculateButton, this.applyButton)) {
			button.addActionListener(this);
		}
		this.moveCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("post_collection_calibration.checkbox.move", "Allow to move"));
		// Moving and rotating start allowed; the lever arm tasks read these through canMove and
		// canRotate.
		this.moveCheckBox.setSelected(true);
		this.rotateCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("post_collection_calibration.checkbox.rotate", "Allow to rotate"));
		this.rotateCheckBox.setSelected(true);
		this.pointsLabel = OrbitComponents.createLabel("");
		this.photosLabel = OrbitComponents.createLabel("");
		this.currentLabel = OrbitComponents.createLabel("");
		this.correctedLabel = OrbitComponents.createLabel("");
		this.leverArmLabel = OrbitComponents.createLabel("");

		// A single row of three cells with 2 px gaps gives the three buttons equal widths.
		JPanel pointButtons = OrbitComponents.createPanel(new GridLayout(1, 3, 2, 2));
		pointButtons.add(this.measurePointButton);
		pointButtons.add(this.measurePixelButton);
		pointButtons.add(this.removePointButton);
		JPanel options = OrbitComponents.createPanel(new GridLayout(1, 2, 2, 2));
		options.add(this.moveCheckBox);
		options.add(this.rotateCheckBox);
		JPanel actions = OrbitComponents.createPanel(new GridLayout(1, 3, 2, 2));
		actions.add(this.photoDebuggerButton);
		actions.add(this.calculateButton);
		actions.add(this.applyButton);

		this.mainPanel = OrbitComponents.createPanel(new VerticalLayout());
		this.mainPanel.add(this.cameraCombo, VerticalLayout.place(2, true));
		this.mainPanel.add(OrbitComponents.createScrollPane(this.pointTable), VerticalLayout.place(2, true));
		this.mainPanel.add(pointButtons, VerticalLayout.place(2, true));
		this.mainPanel.add(this.pointsLabel, VerticalLayout.place(2, true));
		this.mainPanel.add(this.photosLabel, VerticalLayout.place(2, true));
		this.mainPanel.add(this.currentLabel, VerticalLayout.place(2, true));
		this.mainPanel.add(this.correctedLabel, VerticalLayout.place(2, true));
		this.mainPanel.add(this.leverArmLabel, VerticalLayout.place(2, true));
		this.mainPanel.add(options, VerticalLayout.place(2, true));
		this.mainPanel.add(actions, VerticalLayout.place(2, true));
		this.mainPanel.add(progressBar.getComponent(), VerticalLayout.place(2, true));
		// This runs last because setComponents reaches the buttons, the table and the labels
		// through stopFunctionsOfThisExtension, fillPointTable, setLabels and enabledComponents.
		this.setComponents();
	}

	//-----------------------------------------------------------------------------
	// Getters

	public JComponent getComponent() {return this.mainPanel;}
	/**
	 * isShowing is true only when the panel is actually displayed, not merely created.
	 */
	public boolean isThisPanelVisibleInSidebar() {return this.mainPanel.isShowing();}
	public DataSetList getDataSetList() {return this.extension.getDataSetList();}
	public I_ViewportComponent getViewportComponent() {return this.extension.getDesktop().getViewportComponent();}
	public ViewportComponent getViewportComponent2D() {return this.extension.getDesktop().getViewportComponent2D();}
	public ViewerComponent getViewerComponent3D() {return this.extension.getDesktop().getViewerComponent3D();}
	public ArrayList<CalibrationPoint> getPointList() {return this.pointList;}
	public boolean canMove() {return this.moveCheckBox.isSelected();}
	public boolean canRotate() {return this.rotateCheckBox.isSelected();}

	public CameraDefinition getSelectedCameraDefinition() {
		ItemHolder item = (ItemHolder) this.cameraCombo.getSelectedItem();
		// Each combo item wraps its CameraDefinition; the result is null when the combo is empty.
		return item == null ? null : (CameraDefinition) item.getObject();
	}

	public CalibrationPoint getSelectedCalibrationPoint() {
		int row = this.pointTable.getSelectedRow();
		// The bounds check guards against a selected row that no longer fits the current pointList
		// after it was replaced.
		return (row < 0 || row >= this.pointList.size()) ? null : this.pointList.get(row);
	}

	public PhotoProjection getPhotoProjection(final Viewer viewer, final String photoId) {
		PostCollectionCalibrationDataType dataType = this.extension.getDataType();
		return dataType == null ? null : dataType.getPhotoProjection(viewer, photoId);
	}

	//-----------------------------------------------------------------------------
	// Components

	/**
	 * Fills the camera list from the data type of the current project and selects the first.
	 */
	public void setComponents() {
		// Measuring stops first so nothing stays bound to the previous camera's points.
		this.stopFunctionsOfThisExtension();
		PostCollectionCalibrationDataType dataType = this.extension.getDataType();
		this.ignoreEvents = true;
		this.cameraCombo.removeAllItems();
		if (dataType != null) {
			for (CameraDefinition cd : dataType.getCameraDefinitions()) {
				this.cameraCombo.addItem(new ItemHolder(cd, cd.getCameraName()));
			}
		}
		this.ignoreEvents = false;
		// changedCamera is called directly because the combo's own events were suppressed during
		// the refill; with no cameras it runs with a null definition.
		this.changedCamera();
	}

	/**
	 * Refreshes the components after the photo viewers changed.
	 */
	public void refreshComponents() {
		this.enabledComponents();
		this.render();
	}

	private void changedCamera() {
		PostCollectionCalibrationDataType dataType = this.extension.getDataType();
		CameraDefinition cd = this.getSelectedCameraDefinition();
		if (dataType != null) {
			// Per camera, the data type checks the calibration directory and the points file,
			// switches the view to that camera, and sets up the photo debugger.
			dataType.checkCalibrationDirectory(cd);
			dataType.checkCalibrationPointsFile(cd);
			dataType.soloView(cd);
			dataType.setComponentsPhotoDebugger();
		}
		// The table is filled before enabledComponents, because calculate is enabled only when
		// pointList is not empty.
		this.fillPointTable();
		this.setLabels();
		this.enabledComponents();
	}

	/**
	 * Reads the calibration points of the selected camera, with the corrections of the last
	 * lever arm result, into the table; the selected point stays selected.
	 */
	public void fillPointTable() {
		// The selection is taken before pointList is replaced, because fireTableDataChanged drops
		// the table's selection.
		CalibrationPoint selected = this.getSelectedCalibrationPoint();
		PostCollectionCalibrationDataType dataType = this.extension.getDataType();
		CameraDefinition cd = this.getSelectedCameraDefinition();
		ArrayList<CalibrationPoint> points = new ArrayList<CalibrationPoint>();
		CalibrationPoint[] read = (dataType == null) ? null : dataType.getCalibrationPoints(cd);
		if (read != null) {
			points.addAll(Arrays.asList(read));
			// The camera's lever result is computed over the freshly read points, and each point's
			// correction is then derived from it. This is how the Corrected column reflects the
			// last calculation.
			LeverResult result = CalibrationManager.getLeverResult(cd, points);
			for (CalibrationPoint point : points) {
				point.calculateShiftCorrection(result);
			}
		}
		this.pointList = points;
		this.pointTableModel.fireTableDataChanged();
		// The row is reselected by object id, not by index, so it stays right when points were
		// added or removed. If the id is gone, no row is selected.
		for (int i = 0; selected != null && i < points.size(); i++) {
			if (points.get(i).getObjectId() == selected.getObjectId()) {
				this.pointTable.setRowSelectionInterval(i, i);
			}
		}
	}

	/**
	 * Shows the statistics of the points and the lever arm result of the selected camera.
	 */
	public void setLabels() {
		// With no camera, the static statistics helpers receive null instead of the stale list.
		ArrayList<CalibrationPoint> points = this.getSelectedCameraDefinition() == null ? null : this.pointList;
		this.pointsLabel.setText(Settings.getLanguage("post_collection_calibration.label.points", "Valid points") + " : "
				+ PostCollectionCalibrationDataType.getValidCalibrationPoints(points));
		this.photosLabel.setText(Settings.getLanguage("post_collection_calibration.label.photos", "Photos") + " : "
				+ PostCollectionCalibrationDataType.getValidPhotoIds(points));
		this.currentLabel.setText(Settings.getLanguage("post_collection_calibration.label.current", "Average shift") + " : "
				+ PostCollectionCalibrationDataType.getAvgCurrent(points));
		this.correctedLabel.setText(Settings.getLanguage("post_collection_calibration.label.corrected", "Average corrected") + " : "
				+ PostCollectionCalibrationDataType.getAvgCorrected(points));
		LeverResult result = CalibrationManager.getLeverResult(this.getSelectedCameraDefinition(), this.pointList);
		// The label shows "-" when the lever result holds nothing; otherwise it lists X, Y, Z,
		// pan, tilt and roll.
		this.leverArmLabel.setText(!result.hasResults() ? "-" : "X " + result.getX() + "  Y " + result.getY() + "  Z " + result.getZ()
				+ "  Pan " + result.getPan() + "  Tilt " + result.getTilt() + "  Roll " + result.getRoll());
	}

	/**
	 * Enables the components for the current state (nothing while calculating or applying).
	 */
	public void enabledComponents() {
		// The conditions build on each other: idle, then a project and camera, then a selected
		// point. While either task runs, every control is off.
		boolean idle = !this.calculateLeverarm.calculating() && !this.applyLeverarm.applying();
		boolean camera = idle && this.extension.getDataType() != null && this.getSelectedCameraDefinition() != null;
		boolean point = camera && this.getSelectedCalibrationPoint() != null;
		this.cameraCombo.setEnabled(idle && this.cameraCombo.getItemCount() > 0);
		this.measurePointButton.setEnabled(camera);
		// Pixel measuring and removal act on the selected point. Calculate needs at least one
		// point. Apply needs only a camera.
		this.measurePixelButton.setEnabled(point);
		this.removePointButton.setEnabled(point);
		this.photoDebuggerButton.setEnabled(camera);
		this.calculateButton.setEnabled(camera && !this.pointList.isEmpty());
		this.applyButton.setEnabled(camera);
		this.moveCheckBox.setEnabled(idle);
		this.rotateCheckBox.setEnabled(idle);
	}

	private void render() {
		PostCollectionCalibrationDataType dataType = this.extension.getDataType();
		if (dataType != null) {
			dataType.render();
		}
	}

	/**
	 * Stops the point and pixel measuring of this panel.
	 */
	public void stopFunctionsOfThisExtension() {
		// The listener is removed and the manager stopped only when this panel started them.
		if (this.measuring) {
			this.measuring = false;
			this.extension.getMeasureManager().removeMeasureListener(this);
			this.extension.getMeasureManager().stop();
		}
		// The point button is always cleared. The data type is told to deactivate pixel measuring
		// only when that mode was actually on.
		this.measurePointButton.setSelected(false);
		if (this.measurePixelButton.isSelected()) {
			this.measurePixelButton.setSelected(false);
			PostCollectionCalibrationDataType dataType = this.extension.getDataType();
			if (dataType != null) {
				dataType.activatedPixelMeasureFunction(false);
			}
		}
	}

	/**
	 * Saves the pixel clicked on a photo as the photo pixel of the selected point, when the photo
	 * belongs to the selected camera.
	 *
	 * @param cameraPath   The camera directory of the photo.
	 * @param photoPx      The pixel on the photo.
	 * @param photoId      The id of the photo.
	 */
	public void savePixelCoordinate(final String cameraPath, final Point photoPx, final String photoId) {
		CameraDefinition cd = this.getSelectedCameraDefinition();
		CalibrationPoint point = this.getSelectedCalibrationPoint();
		PostCollectionCalibrationDataType dataType = this.extension.getDataType();
		// A click is silently ignored when there is no camera, no selected point, no project or no
		// pixel.
		if (cd == null || point == null || dataType == null || photoPx == null) {
			return;
		}
		// The photo's camera path must match the selected camera. A click on another camera's
		// photo only prints a warning and changes nothing.
		if (!CalibrationManager.checkCameraDirectory(cd, cameraPath)) {
			Message.printWarning("ControlPanel", "The photo does not belong to camera '" + cd.getCameraName() + "'");
			return;
		}
		// The pixel and photo id are saved in the points dataset first, and the table is then
		// reread from it so it shows the stored values.
		dataType.updateAttributesInPointsDataSet(cd, point.getObjectId(), photoId, photoPx);
		this.fillPointTable();
		this.setLabels();
		this.render();
	}

	//-----------------------------------------------------------------------------
	// Actions

	@Override
	public void actionPerformed(final ActionEvent e) {
		PostCollectionCalibrationDataType dataType = this.extension.getDataType();
		CameraDefinition cd = this.getSelectedCameraDefinition();
		// Combo changes are handled even without a project. Every other control needs both a data
		// type and a camera, and does nothing otherwise.
		if (e.getSource() == this.cameraCombo) {
			if (!this.ignoreEvents) {
				this.stopFunctionsOfThisExtension();
				this.changedCamera();
			}
		} else if (dataType == null || cd == null) {
			return;
		} else if (e.getSource() == this.measurePointButton) {
			// The toggle state is read before stopFunctionsOfThisExtension clears it, then
			// restored, so a press both resets other modes and switches this one on or off.
			boolean start = this.measurePointButton.isSelected();
			this.stopFunctionsOfThisExtension();
			if (start) {
				// The next measured position moves the selected point, or makes a new one.
				this.measurePointButton.setSelected(true);
				// The flag is set before the listener is added, so the first measurement already
				// passes the check in measuredPositions.
				this.measuring = true;
				MeasureManager measureManager = this.extension.getMeasureManager();
				measureManager.addMeasureListener(this);
				measureManager.start(MeasureMode.MODE_POINT);
				measureManager.setMeasureFunctionActivated(true);
			}
		} else if (e.getSource() == this.measurePixelButton) {
			boolean start = this.measurePixelButton.isSelected();
			this.stopFunctionsOfThisExtension();
			// Same pattern as point measuring: the toggle's state is restored, then the data
			// type's pixel measuring is switched to match it.
			this.measurePixelButton.setSelected(start);
			dataType.activatedPixelMeasureFunction(start);
		} else if (e.getSource() == this.removePointButton) {
			CalibrationPoint point = this.getSelectedCalibrationPoint();
			if (point != null) {
				dataType.removeObjectInPointsDataSet(cd, point.getObjectId());
				// The selection is cleared before the refill so fillPointTable finds no previous
				// point and leaves no row selected.
				this.pointTable.clearSelection();
				this.fillPointTable();
				this.setLabels();
				this.render();
			}
		} else if (e.getSource() == this.photoDebuggerButton) {
			dataType.setVisiblePhotoDebugger();
		} else if (e.getSource() == this.calculateButton) {
			this.stopFunctionsOfThisExtension();
			// The calculation runs for the selected camera only, wrapped in a one-element array.
			this.calculateLeverarm.startCalculate(dataType.getCalibrationManager(), new CameraDefinition[]{cd});
		} else if (e.getSource() == this.applyButton) {
			// The photo positions file is read from the import folder of the camera directory.
			File importDirectory = new File(cd.getCameraDirectory(), "import");
			// The dialog starts in the camera's "import" folder and filters on csv and txt. A null
			// result, such as a cancelled dialog, is skipped below.
			String file = FileSelection.selectReadFile(Settings.getLanguage("post_collection_calibration.apply.select",
					"Select the photo positions file"), this.mainPanel, importDirectory.getPath(), new String[]{"csv", "txt"}, "Photo positions");
			IPanoramaViewer panoramaViewer = this.extension.getPanoramaViewer();
			// Apply needs both a chosen file and a panorama viewer; without either, nothing
			// happens.
			if (file != null && panoramaViewer != null) {
				this.stopFunctionsOfThisExtension();
				this.applyLeverarm.startApply(panoramaViewer.getProjectDataType(), new File(file));
			}
		}
	}

	//-----------------------------------------------------------------------------
	// Measure listener

	@Override
	public void measuredPositions(final MeasureManager manager) {
		PostCollectionCalibrationDataType dataType = this.extension.getDataType();
		CameraDefinition cd = this.getSelectedCameraDefinition();
		// Measurements are ignored unless this panel started point measuring and a position
		// exists.
		if (!this.measuring || dataType == null || cd == null || manager.getMeasurePosition() == null) {
			return;
		}
		CalibrationPoint point = this.getSelectedCalibrationPoint();
		// A selected point is moved to the measured position; with no selection, a new object is
		// created and its returned id is used. Because that new row is then selected, the next
		// measurement moves the new point instead of adding another.
		long objectId = (point != null) ? point.getObjectId() : dataType.addNewObjectToPointsDataSet(cd);
		dataType.updateObjectToPointsDataSet(cd, objectId, new CRSCoordinate(manager.getMeasureCRS(), manager.getMeasurePosition()));
		this.fillPointTable();
		// The edited point's row is selected by object id after the table is refilled.
		for (int i = 0; i < this.pointList.size(); i++) {
			if (this.pointList.get(i).getObjectId() == objectId) {
				this.pointTable.setRowSelectionInterval(i, i);
			}
		}
		this.setLabels();
		this.render();
	}

	/**
	 * Only measuredPositions is used; the remaining listener callbacks are empty.
	 */
	@Override
	public void measuredPoint(final MeasureManager manager, final ViewerMeasurement point) {}
	@Override
	public void measuredObject(final MeasureManager manager) {}
	@Override
	public void startedMeasure(final MeasureManager manager) {}
	@Override
	public void stoppedMeasure(final MeasureManager manager) {}
	@Override
	public void deactivatingMeasureFunction(final MeasureManager manager) {}
	@Override
	public void replaceMeasure(final MeasureManager manager) {}
}
