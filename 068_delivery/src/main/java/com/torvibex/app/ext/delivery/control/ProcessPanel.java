/*
 * Builds the Swing form of a delivery's settings and keeps it in step with the delivery's xml-file
 * through ControlCenter. Reading goes one way: setPanel fills the controls from DeliveryDataType
 * while the updating flag is set, so the change events those writes raise do not write anything
 * back. Writing goes the other way: every action, focus loss or fence change calls
 * setValuesInXMLFile, which pushes the whole form to the file at once. The task manager's job
 * panel drives processing through the IDelegateJobListener callbacks. The processing flag is set
 * around the background job; it disables the form and blocks a second start.
 */
package com.torvibex.app.ext.delivery.control;

import com.torvibex.app.ext.consolidation.process.ConsolidationParameters;
import com.torvibex.app.ext.delivery.datatype.DeliveryDataType;
import com.torvibex.app.ext.delivery.process.OptionCreate;
import com.torvibex.app.ext.delivery.process.OptionExport;
import com.torvibex.app.ext.delivery.process.OptionTask;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.ogc.WellKnownText;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.model.WKTObject;
import com.torvibex.orbitx.interactive.path3D.publics.IFenceListener;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.progress.DefaultProgressMonitor;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Panel of the delivery settings (source, fence, images, point cloud, new run and template) and of
 * its processing ("Export to Run" or "Create Orbit Run", now or as a saved task).
 */
public final class ProcessPanel implements ActionListener, IDelegateJobListener, IFenceListener {

	/**
	 * Items of the option combo. startNow and setValuesInXMLFile only compare the selection with
	 * OptionCreate.OPTION_NAME, so any other item means export.
	 */
	private static final String[] OPTIONS = { OptionExport.OPTION_NAME, OptionCreate.OPTION_NAME };
	/**
	 * Shared by both image type combos. If a stored type string is not one of these items, the
	 * non-editable combo keeps its previous selection when setPanel selects it.
	 */
	private static final String[] TYPES = { ConsolidationParameters.TYPE_COPY, ConsolidationParameters.TYPE_MOVE };
	// Point cloud type of a delivery without point cloud (the getter default of DeliveryDataType)
	private static final String TYPE_NOTHING = "nothing";

	/**
	 * The open delivery is fetched from here on every use and not cached, because the code treats
	 * a null DeliveryDataType as "no delivery open".
	 */
	private ControlCenter controlCenter;
	private JPanel mainPanel;

	private JRadioButton catalogListRadio;
	private JRadioButton segmentRadio;
	private JTextField startTimeField;
	private JTextField stopTimeField;
	private JCheckBox useFenceCheckBox;
	private FenceComponent fenceComponent;
	private JComboBox<String> vectorFormatCombo;
	private JCheckBox originalCheckBox;
	private JComboBox<String> originalTypeCombo;
	private JCheckBox processedCheckBox;
	private JComboBox<String> processedTypeCombo;
	private JCheckBox blurringCheckBox;
	private JCheckBox pointCloudCheckBox;
	private JComboBox<String> pointCloudFormatCombo;
	private JCheckBox timestampCheckBox;
	private JCheckBox rgbCheckBox;
	private JCheckBox intensityCheckBox;
	private JTextField locationField;
	private JButton locationButton;
	private JTextField nameField;
	private JComboBox<String> templateCombo;
	private JTextField crsField;
	private JTextField crs2Field;
	private JTextField cameraHeightField;
	private JTextField timestampOffsetField;
	private JComboBox<String> optionCombo;
	private ToolProgressBar progressBar;

	/**
	 * True while the job started by startNow runs. enabledComponents disables the form and
	 * canDelegateToOrStartNow refuses a new start while it is set.
	 */
	private boolean processing;
	// While true, changes of the controls are not written back to the delivery.
	private boolean updating;

	/**
	 * Every control is created before any is added to mainPanel. Buttons, boxes and combos report
	 * to this panel as ActionListener, while text fields report on focus loss instead.
	 */
	public ProcessPanel(ControlCenter controlCenter) {
		this.controlCenter = controlCenter;
		mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));

		// Source
		catalogListRadio = radio("delivery.source.catalog", "Catalog lists");
		segmentRadio = radio("delivery.source.segment", "Segment of the open run");
		ButtonGroup group = new ButtonGroup();
		group.add(catalogListRadio);
		group.add(segmentRadio);
		startTimeField = field();
		stopTimeField = field();
		useFenceCheckBox = check("delivery.fence", "Use fence boundary");
		// Creating the fence component can fail. The error is only logged and the panel is built
		// without it, which is why fenceComponent is tested for null wherever it is used.
		try {
			fenceComponent = new FenceComponent(controlCenter.getDeliveryExtension().getApplication(),
					ControlCenter.DELIVERY_DIALOG_TITLE, true, true, false, false, false, true, true, true);
			fenceComponent.addFenceListener(this);
		} catch (Exception e) {
			Message.printError("ProcessPanel", e, "Error while create fence component");
		}

		// Vector, images and point cloud
		vectorFormatCombo = combo(ConsolidationParameters.VECTOR_FORMATS);
		originalCheckBox = check("delivery.image.original", "Original images");
		originalTypeCombo = combo(TYPES);
		processedCheckBox = check("delivery.image.processed", "Processed images");
		processedTypeCombo = combo(TYPES);
		blurringCheckBox = check("delivery.image.blurring", "Apply blurring");
		pointCloudCheckBox = check("delivery.pointcloud", "Point cloud");
		pointCloudFormatCombo = combo(ConsolidationParameters.POINT_CLOUD_FORMATS);
		timestampCheckBox = check("delivery.pointcloud.timestamp", "Timestamp");
		rgbCheckBox = check("delivery.pointcloud.rgb", "RGB");
		intensityCheckBox = check("delivery.pointcloud.intensity", "Intensity");

		// New run and template
		locationField = field();
		locationButton = OrbitLookAndFeel.getFileSelectionButton();
		locationButton.addActionListener(this);
		nameField = field();
		templateCombo = new JComboBox<String>();
		templateCombo.addActionListener(this);
		crsField = field();
		crs2Field = field();
		cameraHeightField = field();
		timestampOffsetField = field();
		optionCombo = combo(OPTIONS);
		progressBar = new ToolProgressBar();

		// The order of these add calls is the top-to-bottom order of the form.
		add(catalogListRadio);
		add(segmentRadio);
		add(labeled("delivery.segment.start", "Start time", startTimeField));
		add(labeled("delivery.segment.stop", "Stop time", stopTimeField));
		add(useFenceCheckBox);
		if (fenceComponent != null) add(fenceComponent.getComponent());
		add(labeled("delivery.vector.format", "Vector format", vectorFormatCombo));
		add(originalCheckBox);
		add(originalTypeCombo);
		add(processedCheckBox);
		add(processedTypeCombo);
		add(blurringCheckBox);
		add(pointCloudCheckBox);
		add(pointCloudFormatCombo);
		add(timestampCheckBox);
		add(rgbCheckBox);
		add(intensityCheckBox);
		add(labeled("delivery.target.location", "Location", OrbitLookAndFeel.getFileSelectionPanel(locationField, locationButton)));
		add(labeled("delivery.target.name", "Name", nameField));
		add(labeled("delivery.template", "Template", templateCombo));
		add(labeled("delivery.template.crs", "CRS", crsField));
		add(labeled("delivery.template.crs2", "CRS2", crs2Field));
		add(labeled("delivery.template.camera_height", "Camera height", cameraHeightField));
		add(labeled("delivery.template.timestamp_offset", "Timestamp offset", timestampOffsetField));
		add(labeled("delivery.option", "Option", optionCombo));
		// The task manager's job panel gets this listener and the progress bar; startNow later
		// hands the bar's monitor to the job.
		add(controlCenter.getTaskManager().getDelegateJobPanel(this, progressBar, true, true, false));
	}

	/* ---------------------------- components ---------------------------- */

	private JRadioButton radio(String key, String text) {
		// Every radio reports to actionPerformed, so a change of source is written to the file at
		// once.
		JRadioButton radio = OrbitComponents.createRadioButton(Settings.getLanguage(key, text));
		radio.addActionListener(this);
		return radio;
	}

	private JCheckBox check(String key, String text) {
		JCheckBox box = OrbitComponents.createCheckBox(Settings.getLanguage(key, text));
		box.addActionListener(this);
		return box;
	}

	private JComboBox<String> combo(String[] items) {
		JComboBox<String> combo = new JComboBox<String>(items);
		combo.addActionListener(this);
		return combo;
	}

	private JTextField field() {
		JTextField field = OrbitComponents.createTextField();
		// Text fields write on focus loss, not per keystroke. Typing alone changes nothing in the
		// file until focus leaves the field or another control fires.
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				setValuesInXMLFile(null, null, null);
			}
		});
		return field;
	}

	private JPanel labeled(String key, String text, JComponent component) {
		JPanel panel = OrbitComponents.createPanel(new VerticalLayout());
		panel.add(OrbitComponents.createLabel(Settings.getLanguage(key, text) + " : "), VerticalLayout.place(0));
		panel.add(component, VerticalLayout.place(2));
		return panel;
	}

	private void add(JComponent component) {
		mainPanel.add(component, VerticalLayout.place(2, true));
	}

	public JComponent getComponent() {
		return mainPanel;
	}

	public ControlCenter getControlCenter() {
		return controlCenter;
	}

	/* ---------------------------- state ---------------------------- */

	public boolean isProcessing() {
		return processing;
	}

	public boolean isCatalogListSelected() {
		return catalogListRadio.isSelected();
	}

	public boolean isSegmentSelected() {
		return segmentRadio.isSelected();
	}

	/**
	 * True when the segment (start and stop time) of the delivery is set.
	 */
	public boolean hasPathComponentFile() {
		// Reads the stored times, not the fields, so a start time that has only been typed counts
		// only after it has been written back. A stored start of 0, which is also what a missing
		// value reads as, gives false.
		DeliveryDataType dataType = controlCenter.getDeliveryDataType();
		return dataType != null && dataType.getSegmentStartTime() != 0 && dataType.getSegmentStopTime() != 0;
	}

	public boolean useFenceBoundry() {
		return useFenceCheckBox.isSelected();
	}

	/**
	 * Fill the template list with the run templates of the panorama viewer.
	 */
	public void fillComboBoxWithTemplateDirectories() {
		IPanoramaViewer viewer = controlCenter.getDeliveryExtension().getPanoramaViewer();
		// removeAllItems and addItem fire ActionEvents on the combo. With updating set,
		// actionPerformed returns before writing, so refilling the list does not store a template.
		// The empty first item stands for "no template".
		updating = true;
		templateCombo.removeAllItems();
		templateCombo.addItem("");
		if (viewer != null) {
			for (File directory : viewer.getProjectTemplates()) {
				templateCombo.addItem(directory.getName());
			}
		}
		updating = false;
	}

	/**
	 * Defaults of a new delivery: catalog lists, processed images copied.
	 */
	public void setDefaultWhenStartNewDelivery() {
		// The single write at the end stores all these defaults together. Selecting
		// catalogListRadio makes the stored SourceType "CatalogList", as createNewProject writes.
		updating = true;
		catalogListRadio.setSelected(true);
		useFenceCheckBox.setSelected(false);
		originalCheckBox.setSelected(false);
		processedCheckBox.setSelected(true);
		blurringCheckBox.setSelected(false);
		pointCloudCheckBox.setSelected(false);
		updating = false;
		setValuesInXMLFile(null, null, null);
	}

	/**
	 * Show the values of the open delivery (setDefault: write the shown values back to it).
	 */
	public void setPanel(boolean setDefault) {
		DeliveryDataType dataType = controlCenter.getDeliveryDataType();
		// Every getter below parses the xml-file again. The updating flag keeps the combo
		// selections below, which fire events, from writing half-filled values back.
		updating = true;
		if (dataType != null) {
			File xml = dataType.getXMLFile();
			// Any source type other than "Segment", including the empty default, shows catalog
			// lists. Setting both radios explicitly keeps exactly one of them selected.
			segmentRadio.setSelected("Segment".equals(dataType.getSourceType()));
			catalogListRadio.setSelected(!segmentRadio.isSelected());
			startTimeField.setText(time(dataType.getSegmentStartTime()));
			stopTimeField.setText(time(dataType.getSegmentStopTime()));
			useFenceCheckBox.setSelected(dataType.getUseFence());
			vectorFormatCombo.setSelectedItem(DeliveryDataType.getVectorFormat(xml));
			originalCheckBox.setSelected(DeliveryDataType.getImageOriginal(xml));
			originalTypeCombo.setSelectedItem(DeliveryDataType.getImageOriginalType(xml));
			processedCheckBox.setSelected(DeliveryDataType.getImageProcessed(xml));
			processedTypeCombo.setSelectedItem(DeliveryDataType.getImageProcessedType(xml));
			blurringCheckBox.setSelected(DeliveryDataType.getImageProcessedBlurring(xml));
			// This round trips with setValuesInXMLFile: unchecked writes "nothing" and checked
			// writes TYPE_PROCESS. Any stored type other than "nothing" therefore shows as
			// checked, and a missing element reads as "nothing" and shows as unchecked.
			pointCloudCheckBox.setSelected(!TYPE_NOTHING.equals(DeliveryDataType.getPointCloudType(xml)));
			pointCloudFormatCombo.setSelectedItem(DeliveryDataType.getPointCloudFormat(xml));
			timestampCheckBox.setSelected(DeliveryDataType.getPointCloudStripAttributesTimestamp(xml));
			rgbCheckBox.setSelected(DeliveryDataType.getPointCloudStripAttributesRGB(xml));
			intensityCheckBox.setSelected(DeliveryDataType.getPointCloudStripAttributesIntensity(xml));
			locationField.setText(dataType.getTargetLocation());
			nameField.setText(dataType.getTargetName());
			templateCombo.setSelectedItem(dataType.getTemplateName());
			crsField.setText(dataType.getTemplateCrs());
			crs2Field.setText(dataType.getTemplateCrs2());
			cameraHeightField.setText(dataType.getTemplateCameraHeight());
			timestampOffsetField.setText(dataType.getTemplateTimestampOffset());
		}
		updating = false;
		// With setDefault, the shown values are written back, including any combo that kept its
		// previous item because the stored value was not in its list.
		if (setDefault) {
			setValuesInXMLFile(null, null, null);
		}
		// Runs after updating is cleared, because it depends on the radios and check boxes just
		// set.
		enabledComponents();
	}

	/**
	 * Shows 0, the getter default for a missing or empty time, as an empty field. For example,
	 * time(0) gives "" and time(12.5) gives "12.5".
	 */
	private static String time(double value) {
		return (value == 0) ? "" : Double.toString(value);
	}

	private void enabledComponents() {
		// The form is enabled only when no job runs and a delivery is open. Each dependent control
		// below also needs its parent selected: with point cloud unchecked, the format combo and
		// the three attribute boxes stay disabled.
		boolean enabled = !processing && controlCenter.getDeliveryDataType() != null;
		for (JComponent component : new JComponent[] { catalogListRadio, segmentRadio, useFenceCheckBox, vectorFormatCombo, originalCheckBox,
				processedCheckBox, blurringCheckBox, pointCloudCheckBox, locationField, locationButton, nameField, templateCombo, crsField,
				crs2Field, cameraHeightField, timestampOffsetField, optionCombo }) {
			component.setEnabled(enabled);
		}
		startTimeField.setEnabled(enabled && segmentRadio.isSelected());
		stopTimeField.setEnabled(enabled && segmentRadio.isSelected());
		originalTypeCombo.setEnabled(enabled && originalCheckBox.isSelected());
		processedTypeCombo.setEnabled(enabled && processedCheckBox.isSelected());
		for (JComponent component : new JComponent[] { pointCloudFormatCombo, timestampCheckBox, rgbCheckBox, intensityCheckBox }) {
			component.setEnabled(enabled && pointCloudCheckBox.isSelected());
		}
		if (fenceComponent != null) fenceComponent.enabledComponents(enabled && useFenceCheckBox.isSelected());
	}

	/**
	 * Write the values of the panel to the open delivery; the run lists and the fence are kept
	 * unless given.
	 */
	public void setValuesInXMLFile(String[] runFiles, String[] runGroupFiles, WKTObject fenceBoundaryObject) {
		DeliveryDataType dataType = controlCenter.getDeliveryDataType();
		// Returns without writing while the controls are being filled or when no delivery is open,
		// so the many change events of setPanel never reach the file.
		if (updating || dataType == null) return;
		// The segment run path comes from the in-memory run held by DeliveryDataType, not from the
		// form; it is null when no segment run is set.
		String segmentRunFile = (dataType.getSegmentRun() != null) ? dataType.getSegmentRun().getProjectFile().getPath() : null;
		// For example, start "100.5" and stop "" give false; both fields must read as non-zero,
		// the same test hasPathComponentFile makes on the stored values.
		boolean hasSegment = Numbers.getDouble(startTimeField.getText(), 0) != 0 && Numbers.getDouble(stopTimeField.getText(), 0) != 0;
		// Position by position, this list is the parameter list of
		// DeliveryDataType.setValuesInXMLFile, where writeValues skips null entries and leaves the
		// stored element in place. The fixed values "omi", 75, "average", 24, "180", 0 and 0.0 are
		// written on every call and equal that class's getter defaults for these elements.
		controlCenter.setValuesInXMLFile((String) vectorFormatCombo.getSelectedItem(), useFenceCheckBox.isSelected(), null, null,
				runFiles, runGroupFiles, fenceBoundaryObject, "omi", originalCheckBox.isSelected() + "", (String) originalTypeCombo.getSelectedItem(),
				processedCheckBox.isSelected() + "", (String) processedTypeCombo.getSelectedItem(), blurringCheckBox.isSelected() + "",
				(String) pointCloudFormatCombo.getSelectedItem(), pointCloudCheckBox.isSelected() ? ConsolidationParameters.TYPE_PROCESS : TYPE_NOTHING,
				segmentRunFile, null, null, null, hasSegment, null, segmentRadio.isSelected(), null, catalogListRadio.isSelected(),
				75, 75, "average", 24, "180", null, timestampCheckBox.isSelected(), rgbCheckBox.isSelected(), intensityCheckBox.isSelected(), 0, 0.0,
				pointCloudCheckBox.isSelected());
		try {
			// Called directly on DeliveryDataType with trimmed text. An empty field writes an
			// empty element rather than keeping the old value, while a template combo with no
			// selection gives null and keeps the stored name. The option is stored as "OrbitRun"
			// for create and as "Export" otherwise.
			dataType.setProcessValues(locationField.getText().trim(), nameField.getText().trim(), (String) templateCombo.getSelectedItem(),
					crsField.getText().trim(), crs2Field.getText().trim(), cameraHeightField.getText().trim(), timestampOffsetField.getText().trim(),
					startTimeField.getText().trim(), stopTimeField.getText().trim(),
					OptionCreate.OPTION_NAME.equals(optionCombo.getSelectedItem()) ? "OrbitRun" : "Export");
		} catch (Exception e) {
			Message.printError("ProcessPanel", e, "Error while set process values");
		}
	}

	/* ---------------------------- listeners ---------------------------- */

	@Override
	public void actionPerformed(ActionEvent e) {
		// The location button is handled before the updating test. A chosen directory only fills
		// the field and the write below stores it; a cancelled choice (null) leaves the field
		// unchanged.
		if (e.getSource() == locationButton) {
			String directory = FileSelection.selectWriteDirectory(Settings.getLanguage("delivery.target.location.title", "Choose new run location"), mainPanel, locationField.getText());
			if (directory != null) locationField.setText(directory);
		}
		// Combo events raised while controls are being filled stop here. Any other action stores
		// the whole form, re-evaluates enabling and asks ControlCenter to zoom, even when a
		// template or format changed.
		if (updating) return;
		setValuesInXMLFile(null, null, null);
		enabledComponents();
		controlCenter.zoomToBounds();
	}

	/**
	 * The fence drawn or selected in the fence component becomes the fence boundary of the delivery.
	 */
	@Override
	public void changedDataSet(FenceComponent component, I_DataSet dataSet, boolean calculateHeights) {
		try {
			// Without a data set, or a fence in it, nothing is written, so the delivery keeps its
			// previous fence.
			SPath fence = (dataSet == null) ? null : FenceController.getFence(dataSet);
			if (fence == null) return;
			SpatialArea area = new SpatialArea(fence);
			// The fence is written as WKT of the area's own type and paired with the data set's
			// CRS. Passing a WKTObject makes DeliveryDataType replace both fence elements from it.
			String wkt = WellKnownText.writeObject(area.getType(), area, false, false);
			setValuesInXMLFile(null, null, new WKTObject(wkt, dataSet.getDataSetDescription().getCRS()));
			controlCenter.repaintMapcanvas();
		} catch (Exception e) {
			Message.printError("ProcessPanel", e, "Error while set fence boundary");
		}
	}

	/**
	 * Save the delivery as a task, to be processed later.
	 */
	@Override
	public boolean delegateTo() {
		// The form is written first, so the saved task reflects what is shown.
		setValuesInXMLFile(null, null, null);
		StatusList statusList = new StatusList();
		OptionTask.saveTask(controlCenter, statusList);
		// True only when saveTask added no status.
		return report(statusList);
	}

	/**
	 * Process the delivery now, in a background thread.
	 */
	@Override
	public boolean startNow() {
		// The form is written first; then the option and monitor are read once on this thread, and
		// the job uses only these captured values.
		setValuesInXMLFile(null, null, null);
		final boolean create = OptionCreate.OPTION_NAME.equals(optionCombo.getSelectedItem());
		final DefaultProgressMonitor monitor = progressBar.getMonitor();
		// Set before the thread starts, so the form is already disabled and a second start refused
		// while the job runs.
		setProcessing(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				StatusList statusList = new StatusList();
				if (create) {
					OptionCreate.createOrbitRun(controlCenter, statusList, monitor);
				} else {
					OptionExport.exportToRun(controlCenter, statusList, monitor);
				}
				// After either job: finish the monitor, reset the cancel request that cancelNow
				// may have set on this same monitor, tell the task manager, clear processing, and
				// then show the first error, if any.
				monitor.finishTask();
				monitor.resetCancel();
				controlCenter.getTaskManager().cancelProcess(ProcessPanel.this);
				setProcessing(false);
				report(statusList);
			}
		}).start();
		// True only means the job was started; its errors are shown later by report.
		return true;
	}

	private void setProcessing(boolean processing) {
		// ControlCenter is told as well, and the form's enabling follows the new state.
		this.processing = processing;
		controlCenter.setPanelWhenProcessing();
		enabledComponents();
	}

	private boolean report(StatusList statusList) {
		// An empty list means success. Otherwise only the first status's detail is shown, so three
		// statuses give one dialog with the first.
		if (statusList.size() == 0) return true;
		MessageDialog.showErrorDialog(mainPanel, statusList.get(0).getDetail(), ControlCenter.DELIVERY_DIALOG_TITLE);
		return false;
	}

	@Override
	public boolean cancelNow() {
		// Only requests a cancel on the monitor startNow handed to the job; the job ends by itself
		// and then runs its cleanup.
		progressBar.getMonitor().requestCancel();
		return true;
	}

	@Override
	public boolean stopNow() {
		return false;
	}

	@Override
	public boolean canDelegateToOrStartNow() {
		return controlCenter.getDeliveryDataType() != null && !processing;
	}
}
