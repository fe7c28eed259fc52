package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.client.ImagePixelPreferencesManager;
import com.torvibex.app.ext.mapping.util.MappingFileUtil;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.LicenseRestriction;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.util.ImageDirManager;
import com.torvibex.app.ext.panorama.util.blurring.BlurManager;
import com.torvibex.app.ext.panorama.util.blurring.EraseManager;
import com.torvibex.detection.util.mask.IMaskParametersListener;
import com.torvibex.detection.util.mask.ImageMaskObject;
import com.torvibex.detection.util.mask.MaskParameters;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.component.ONumericTextField;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;
import com.torvibex.toolx.image.ext.standard.JPEGWriteOptionsEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Wizard step that processes the original images (quality, resolution, blurring, mask, segmentation)
 * for faster viewing.
 */
public final class ProcessImageryStep implements IMaskParametersListener, IDelegateJobListener, ITaskListener, I_WizardStep2,
		ActionListener, ItemListener, KeyListener {
	/**
	 * Wizard that is creating the project.
	 */
	StandardWizard wizard;
	/**
	 * The {@link PanoramaViewer}
	 */
	PanoramaViewer viewer;
	/**
	 * Directory from where images will be taken to process. Null for all cameras.
	 */
	private File imageDirectory;
	/**
	 * Name of the camera of the folder selected by the user.
	 */
	private String cameraName;
	/**
	 * Task Manager for delegate the process
	 */
	private TaskManager taskManager;
	/**
	 * Resolution label.
	 */
	private JLabel resolutionLabel;
	/**
	 * Separator label between width and height
	 */
	private JLabel separatorLabel;
	/**
	 * Unit label (pixels).
	 */
	private JLabel unitLabel;
	/**
	 * The progress bar in the wizard
	 */
	ToolProgressBar progressBar;
	/**
	 * The main panel.
	 */
	private JPanel mainPanel;
	/**
	 * Allow the user apply blurring and/or erasing. Null if this option is not available in the application.
	 */
	private JCheckBox blurCheckBox;
	/**
	 * Panel used to add the blurCheckBox
	 */
	private JPanel blurPanel;
	/**
	 * Check Box Segmentation
	 */
	private JCheckBox segmentationCheckBox;
	/**
	 * Checkbox Mask
	 */
	private JCheckBox maskCheckBox;
	/**
	 * Mask Combo Box
	 */
	private JComboBox maskComboBox;
	/**
	 * Mask Object
	 */
	private ImageMaskObject selectedMask;
	/**
	 * The JPEG options editor.
	 */
	JPEGWriteOptionsEditor jpegOptionsEditor;
	/**
	 * Field showing the width of images.
	 */
	private ONumericTextField widthField;
	/**
	 * Field showing the height of images.
	 */
	private ONumericTextField heightField;
	/**
	 * Size of the image
	 */
	private Integer[] imageSize;
	/**
	 * Result of the processing
	 */
	StatusList statusList;
	/**
	 * Ratio "width : height".
	 */
	private double ratio;
	/**
	 * Mask Objects List
	 */
	private ArrayList<ImageMaskObject> maskObjects;

	/**
	 * Create the step.
	 *
	 * @param wizard     Wizard.
	 * @param viewer     Camera viewer
	 * @param dir        Directory from which the step will take images. If null, the step concerns all cameras.
	 */
	public ProcessImageryStep(StandardWizard wizard, PanoramaViewer viewer, File dir) {
		this.wizard = wizard;
		this.viewer = viewer;
		this.imageDirectory = dir;
		// The same list is kept across mask reloads.
		this.maskObjects=new ArrayList<>();
		// For a null directory the camera name is expected to be null. getUserName and
		// getDescription then show the all-cameras texts.
		this.cameraName = MappingFileUtil.getCameraName(imageDirectory);
		mainPanel = WizardStyle.getPanel();
		
		WizardStyle.stepTitle(mainPanel, getDescription());

		WizardStyle.text(mainPanel, Settings.getLanguage("ext_panorama.generic.process.imagery.text1",
				"Process all images for faster viewing performances."), 2);

		// Jpeg
		jpegOptionsEditor = new JPEGWriteOptionsEditor(true);
		// Set a default quality
		Properties properties = new Properties();
		// This uses the same quality of 75 that getJPEGQuality falls back to.
		properties.setProperty("quality", "75");
		jpegOptionsEditor.setProperties(properties);
		JComponent cp = jpegOptionsEditor.getComponent();
		JPanel jpegPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
		jpegPanel.add(cp);
		mainPanel.add(jpegPanel, VerticalLayout.place(5, false));
		// Resolution
		widthField = OrbitComponents.createNumericTextField(8000.0, 3, 3);
		widthField.addKeyListener(this);
		heightField = OrbitComponents.createNumericTextField(4000.0, 3, 3);
		heightField.addKeyListener(this);
		JPanel panelSub = OrbitComponents.createPanel(new HorizontalLayout());
		resolutionLabel = OrbitComponents
				.createLabel(Settings.getLanguage("ext_panorama.generic.process.imagery.label.resolution", "Resolution") + " : ");
		panelSub.add(resolutionLabel, HorizontalLayout.place(0));
		panelSub.add(widthField, HorizontalLayout.place(2));
		separatorLabel = OrbitComponents
				.createLabel(Settings.getLanguage("ext_panorama.generic.process.imagery.label.x", "x"));
		panelSub.add(separatorLabel, HorizontalLayout.place(2));
		panelSub.add(heightField, HorizontalLayout.place(2));
		unitLabel = OrbitComponents
				.createLabel(Settings.getLanguage("ext_panorama.generic.process.imagery.label.pixels", "pixels"));
		panelSub.add(unitLabel, HorizontalLayout.place(2));
		JPanel resolutionPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
		resolutionPanel.add(panelSub);
		// The resolution controls only make sense for one directory, because the ratio is only
		// computed when imageDirectory is set. They also require the resolution licence.
		if (imageDirectory != null && LicenseRestriction.canDo(LicenseRestriction.Task.RESOLUTION)) {
			mainPanel.add(resolutionPanel, VerticalLayout.place(0, false));
		}

		// Task Manager
		taskManager = viewer.getTaskManager();
		// Only the all-cameras step registers as a task listener. Every step shares the viewer's
		// task manager, so registering each per-camera step would hand the same saved tasks to
		// several listeners.
		if (imageDirectory == null) {
			taskManager.addTaskListener(this);
		}

		// Panel Segmentation and mask
		JPanel segmentationAndMaskPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
		// Panel Mask
		JPanel maskPanel = OrbitComponents.createPanel(new HorizontalLayout());
		// Check Box Mask
		maskCheckBox = OrbitComponents.createCheckBox(
				Settings.getLanguage("ext_panorama.generic.process.imagery.checkbox.mask", "Apply mask"));
		maskCheckBox.addActionListener(this);
		maskPanel.add(maskCheckBox, HorizontalLayout.place(0));
		// Combo Box Mask
		maskComboBox = OrbitComponents.createComboBox();
		maskComboBox.addItemListener(this);
		maskPanel.add(maskComboBox, HorizontalLayout.place(5));
		segmentationAndMaskPanel.add(maskPanel);
		// Add the Panel
		if (imageDirectory != null && LicenseRestriction.canDo(LicenseRestriction.Task.MASK)) {
			mainPanel.add(segmentationAndMaskPanel, VerticalLayout.place(5, false));
		}
		// Panel Blurring
		blurPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		// The panel is always added. refreshBlurCheckBox fills it, and it stays empty when there
		// is nothing to blur or erase.
		mainPanel.add(blurPanel, VerticalLayout.place(0, false));
		// Check Box Segmentation
		segmentationCheckBox = OrbitComponents.createCheckBox(
				Settings.getLanguage("ext_panorama.generic.process.imagery.checkbox.segmentation", "Apply Segmentation"));
		mainPanel.add(segmentationCheckBox, VerticalLayout.place(5, false));
		// Panel for progress bar
		progressBar = new ToolProgressBar();
		// Text warning processing
		JLabel warningLabel = OrbitComponents
				.createLabel(Settings.getLanguage("ext_panorama.generic.process.imagery.text4",
						"Processing the images can take some time."));
		JPanel detailPanel = OrbitComponents.createPanel(new VerticalLayout());
		detailPanel.add(taskManager.getDelegateJobPanel(this, progressBar, false, false, true),
				VerticalLayout.place(0, true));
		detailPanel.add(warningLabel, VerticalLayout.place(2, true));
		mainPanel.add(detailPanel, VerticalLayout.place(10, true));

		// This runs here and again on each activation, because the blur and erase configuration of
		// the project can change in between.
		refreshBlurCheckBox();
		// The mask controls are only shown for a single directory, so only those steps listen for
		// mask changes.
		if (imageDirectory != null) {
			MaskParameters.addMaskListener(this);
		}
	}

	/**
	 * Whether this step concerns all cameras (no image directory).
	 */
	@Override
	public final boolean isMainStep() {
		if (imageDirectory == null) {
			return true;
		}
		return false;
	}

	/**
	 * Create the blurring check box if it exists some images to blur or erase.
	 *
	 * @return Null if no images to blur or erase. The checkbox otherwise.
	 */
	private JCheckBox createBlurCheckBox() {
		// If extension is not available, for example in the tests.
		if (!viewer.isBlurAndEraseExtensionAvailable()) {
			return null;
		}
		Project project = viewer.getContext().getProject();
		if (project == null) {
			return null;
		}
		// To check if we have something to blur, we get the file list of the whole project locally
		File[] images = ImageDirManager.getImageSubDirectoriesFast(project);
		if (images == null) {
			return null;
		}

		// If we have something to blur or erase
		boolean hasBlur = BlurManager.hasConfigurationBlur(images);
		boolean hasErase = EraseManager.hasConfigurationErase(images);
		if (hasBlur || hasErase) {
			JCheckBox checkbox = OrbitComponents.createCheckBox(
					Settings.getLanguage("ext_panorama.generic.process.imagery.checkbox.blurring", "Apply blurring"));
			checkbox.setBorder(new EmptyBorder(5, 0, 0, 0));
			return checkbox;
		}

		return null;
	}

	/**
	 * Update the blur check box
	 */
	private void refreshBlurCheckBox() {
		blurPanel.removeAll();
		// Null means the blur extension is missing, there is no project, or nothing in the project
		// is configured for blurring or erasing.
		blurCheckBox = createBlurCheckBox();
		if (blurCheckBox != null) {
			blurPanel.add(blurCheckBox);
		}
		blurPanel.revalidate();
		blurPanel.repaint();
	}

	/**
	 * Refresh the Mask List Box
	 */
	private void refreshMaskList() {
		// The selection is cleared on every rebuild. changeMask restores it afterwards by
		// comparing mask files.
		selectedMask = null;
		if (maskCheckBox.isSelected()) {
			JComboBox maskComboList = maskComboBox;
			java.util.List<ImageMaskObject> lists = maskObjects;
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// The first entry holds a null object and stands for "no mask". Picking it leaves
			// selectedMask null, and getApplyMask then returns "".
			model.addElement(new ItemHolder(null, Settings.
					getLanguage("ext_panorama.generic.process.imagery.combobox.mask.default", "- Choose mask -")));
			for (int i = 0; i < lists.size(); i++) {
				ImageMaskObject maskObject = lists.get(i);
				String label = maskObject.getLabel();
				model.addElement(new ItemHolder(maskObject, label));
			}
			maskComboList.setModel(model);

		} else {
			// Unchecking "Apply mask" empties the list, so no stale choice can be picked.
			DefaultComboBoxModel model = (DefaultComboBoxModel) maskComboBox.getModel();
			model.removeAllElements();
		}
		updateComponentStates();
	}

	/**
	 * Load the list of mask objects
	 */
	private void loadMaskObjects() {
		String s = viewer.getContext().getExtensionHome().getName();
		// imageSize is set on activation from the first original image, so masks load against that
		// size. It is null for the all-cameras step.
		MaskParameters.fillListWithImageMaskObjectsFromUserDirectory(s, maskObjects, imageSize);
	}

	@Override
	public final String getUserName() {
		String name = cameraName;
		if (cameraName == null) {
			name = Settings.getLanguage("ext_panorama.generic.process.imagery.all", "All cameras");
		}
		return name;
	}

	@Override
	public final String getDescription() {
		if (cameraName == null) {
			return Settings.getLanguage("ext_panorama.generic.process.imagery.tooltip", "Optimize original images");
		}
		return Settings.getLanguage("ext_panorama.generic.process.imagery.optimize", "Optimize") + " " + cameraName;
	}

	@Override
	public final JComponent getComponent() {
		return mainPanel;
	}

	@Override
	public final JComponent getHelpComponent() {
		return null;
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final boolean isCompleted() {
		return true;
	}

	@Override
	public final void activatedStep() {
		// Nothing to do.
	}

	@Override
	public final boolean canProceed() {
		return true;
	}

	/**
	 * Update status of ratio related fields.
	 */
	private void updateResolutionFields() {
		// A negative ratio means the image size is unknown, so width and height cannot be kept in
		// proportion.
		if (ratio < 0) {
			widthField.setEnabled(false);
			heightField.setEnabled(false);
			separatorLabel.setEnabled(false);
			unitLabel.setEnabled(false);
		} else {
			widthField.setEnabled(true);
			heightField.setEnabled(true);
			separatorLabel.setEnabled(true);
			unitLabel.setEnabled(true);
		}
	}

	/**
	 * Handle the wizard events.
	 */
	@Override
	public final void processEvent(String name, Object arg) {
		if (name.equals("activatedStep")) {
			// The step is not reinitialised while its own process is still running. That keeps a
			// revisit from resetting the fields, the mask or the progress bar.
			if (!taskManager.isProcessing(this)) {
				refreshBlurCheckBox();
				imageSize = getFirstPhotoSize(viewer, imageDirectory);
				// -1 marks an unknown ratio. It disables the resolution fields, makes keyReleased
				// do nothing, and makes getTargetSize return null.
				ratio = -1;
				// Get the image size in order to calculate the ratio
				try {
					// Reset display
					widthField.setValue(0.0);
					// The fields are zeroed first, so any failed lookup below leaves 0 x 0.
					// getTargetSize treats that as "no size".
					heightField.setValue(0.0);
					// Try to find an image
					if (imageDirectory == null) {
						Message.printError("ProcessImageryStep",
								"Calculate image ratio --> no image directory!");
					} else {
						// Get the project
						Project project = viewer.getContext().getProject();
						if (project == null) {
							Message.printError("ProcessImageryStep",
									"Calculate image ratio --> no project!");
						} else {

							File image = ImageDirManager.getFirstImageFileInOriginalDirectory(project, imageDirectory);
							if (image == null) {
								Message.printError("ProcessImageryStep",
										"Calculate image ratio --> no image file (" + imageDirectory + ")!");
							} else {
								// Get the size
								Dimension d = ImageUtil.getImageSize(image.getPath());
								if (d == null) {
									Message.printError("ProcessImageryStep",
											"Calculate image ratio --> no image size " + image.getPath() + "!");
									// we try the original size from the project
									d = project.getOriginalImageSize();
									// Both the file read and the project fallback failed, so the
									// ratio stays -1.
									if (d == null) {
										Message.printError("ProcessImageryStep",
												"Calculate image ratio --> no original image size from project properties!");
									}
								}
								if (d != null) {
									// Display the size and so update the ratio
									int w = d.width;
									widthField.setValue(w);
									int h = d.height;
									heightField.setValue(h);
									// This is the width-to-height ratio used to keep the
									// proportions when either field is edited. For example, 8000 /
									// 4000 gives 2.0.
									ratio = (double) w / h;
									Message.print("ProcessImageryStep", "Calculated RATIO : " + ratio);
								}
							}
						}
					}
				} catch (Exception ex) {
					Message.printError("ProcessImageryStep", ex, "Calculate the ratio of the first image");
				}

				// Reset mask
				maskCheckBox.setSelected(false);
				refreshMaskList();
				// The wizard can be finished or cancelled
				wizard.getEventManager().fireCanFinish(true);
				wizard.getEventManager().fireCanCancel(true);
				wizard.getEventManager().fireStepStatesChange();
				progressBar.getMonitor().resetCancel();
				progressBar.resetTask();
			}
		}

		if (name.equals("deactivatedStep")) {
			// Nothing to do.
		}

		if (name.equals("cancelledWizard")) {
			// Cancelling the wizard requests a stop of the running process.
			if (taskManager.isProcessing(this)) {
				String title = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.title",
						"Process");
				String message = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.message6",
						"Processing all images not finished yet.\nThe process will be cancel.");
				MessageDialog.showInfoDialog(mainPanel, message, title);
				progressBar.getMonitor().requestCancel();
			}
		}
		if (name.equals("stoppedWizard")) {
			// Stopping the wizard leaves the process running in the background and only informs
			// the user.
			if (taskManager.isProcessing(this)) {
				String title = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.title",
						"Process");
				String message = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.message4",
						"Processing all images not finished yet.\nProcessing will continue in background.");
				MessageDialog.showInfoDialog(mainPanel, message, title);
			}
		}
	}

	/**
	 * Get the last part of the image directory string
	 *
	 * @return Last part of the image directory string.
	 */
	private String getImageDirectoryName() {
		String imageDirectoryName = null;
		if (imageDirectory != null) {
			imageDirectoryName = imageDirectory.getName();
		}
		return imageDirectoryName;
	}

	/**
	 * Given a JPEG editor, get the selected quality if any.
	 * By default, this quality should be 75.
	 *
	 * @param editor The editor to read the quality.
	 * @return The quality.
	 */
	protected static int getJPEGQuality(JPEGWriteOptionsEditor editor) {
		// Retrieve the quality in the options if it exists.
		Properties options = editor.getProperties();
		// 75 is the fallback passed to Numbers.getInteger. It matches the quality preset in the
		// constructor.
		String valueQuality = options.getProperty("quality");
		// By default, use 75% of quality.
		return Numbers.getInteger(valueQuality, 75);
	}

	/**
	 * Get the target size to use.
	 *
	 * @return Target size. Null if no size to consider.
	 */
	private Integer[] getTargetSize() {
		if (ratio < 0) {
			return null;
		}
		// The field value goes through its string form and back to a number. Zero means "not set",
		// and so does a value that does not parse.
		double width = Numbers.getDouble("" + widthField.getValue(), 0.0);
		if (width == 0) {
			return null;
		}
		double height = Numbers.getDouble("" + heightField.getValue(), 0.0);
		if (height == 0) {
			return null;
		}
		// Fractions are truncated, not rounded. A width of 5000 with a ratio of 1.5 shows a height
		// of 3333.33, which becomes 3333.
		return new Integer[]{(int) width, (int) height};
	}

	/**
	 * Given the requested width and height, create properties to give as parameters
	 * to the process imagery task item.
	 *
	 * @param requestedWidth  Requested width.
	 * @param requestedHeight Requested height.
	 * @return Properties. Never null.
	 */
	private static Properties createSizeProperties(int requestedWidth, int requestedHeight) {
		Properties properties = new Properties();
		properties.setProperty("processedImageWidth", "" + requestedWidth);
		properties.setProperty("processedImageHeight", "" + requestedHeight);
		return properties;
	}

	/**
	 * Update enabling states of all components (except progress and cancel buttons) that are part of the step.
	 */
	private void updateComponentStates() {
		if (taskManager.isProcessing(this)) {
			maskCheckBox.setEnabled(false);
			maskComboBox.setEnabled(false);
			jpegOptionsEditor.enabledComponents(false);
			widthField.setEnabled(false);
			heightField.setEnabled(false);
			if (blurCheckBox != null) {
				blurCheckBox.setEnabled(false);
			}
			segmentationCheckBox.setEnabled(false);
			resolutionLabel.setEnabled(false);
			separatorLabel.setEnabled(false);
			unitLabel.setEnabled(false);
		} else {
			maskCheckBox.setEnabled(true);
			// The mask list can only be used while "Apply mask" is checked.
			maskComboBox.setEnabled(maskCheckBox.isSelected());
			jpegOptionsEditor.enabledComponents(true);
			if (blurCheckBox != null) {
				blurCheckBox.setEnabled(true);
			}
			segmentationCheckBox.setEnabled(true);
			resolutionLabel.setEnabled(true);
			// The width and height controls depend on the ratio, not only on whether a process is
			// running.
			updateResolutionFields();
		}
	}

	/**
	 * Method when finish to launch the process
	 */
	protected final void finishedMonitor() {
		progressBar.getMonitor().finishTask();
		progressBar.getMonitor().resetCancel();
		// This is called before updateComponentStates, whose enabling depends on
		// isProcessing(this). The same order holds in the stopped, failed and reset paths.
		taskManager.cancelProcess(this);
		updateComponentStates();
	}

	/**
	 * Method when process has been stopped
	 */
	protected final void stoppedMonitor() {
		progressBar.getMonitor().finishTask();
		progressBar.getMonitor().resetCancel();
		progressBar.getMonitor().setMessage(OrbitNaming.getStoppedText());
		taskManager.cancelProcess(this);
		updateComponentStates();
	}

	/**
	 * Method when process has failed
	 */
	protected final void failedMonitor() {
		progressBar.getMonitor().finishTask();
		progressBar.getMonitor().resetCancel();
		progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());
		taskManager.cancelProcess(this);
		updateComponentStates();
	}

	/**
	 * Reset progress
	 */
	private void resetProgress() {
		progressBar.getMonitor().setMessage("");
		taskManager.cancelProcess(this);
		updateComponentStates();
	}

	/**
	 * Set blur enabled or disabled for this project.
	 *
	 * @param activate If we are applying blurring.
	 */
	protected static void applyBlurring(Project project, boolean activate) {
		// Only local project types carry the blurring flag. Errors are logged and not rethrown, so
		// processing goes ahead either way.
		try {
			if (project != null) {
				ProjectType type = project.getType();
				if (type instanceof LocalProject) {
					((LocalProject) type).setBlurringEnabled(activate);
				}
			}
		} catch (Exception ex) {
			Message.printError("ProcessImageryStep", ex, "Error while apply blurring");
		}
	}

	/**
	 * Check if we should apply blurring
	 *
	 * @return If we are checking the blurring.
	 */
	protected final boolean isApplyBlurring() {
		boolean applyBlurring = false;
		if (blurCheckBox != null) {
			applyBlurring = blurCheckBox.isSelected();
		}
		return applyBlurring;
	}

	/**
	 * Check if we should apply segmentation
	 *
	 * @return If we are applying segmentation
	 */
	protected final boolean isApplySegmentation() {
		return segmentationCheckBox.isSelected();
	}

	/**
	 * Get the mask to apply
	 *
	 * @return Path of the selected mask, empty if no mask is applied
	 */
	protected final String getApplyMask() {
		String mask = "";
		if (maskCheckBox.isSelected() && selectedMask != null) {
			mask = selectedMask.getImageMaskPath();
		}
		return mask;
	}

	/**
	 * Listen event fired by the "Apply mask" checkbox
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if (source == maskCheckBox) {
			if (maskCheckBox.isSelected()) {
				loadMaskObjects();
			}
			refreshMaskList();
		}
	}

	/**
	 * Get the label to display in the column of the table for this type of task.
	 *
	 * @param task Task.
	 * @return Label to display in the column. Null if it is not possible to determine it
	 */
	public final String getLabel(ProcessTask task) {
		try {
			if (!TaskSeriesManager.correctTaskType(task, viewer.getContext().getExtensionHome().getName(),
					"Process_Imagery_Panorama")) {
				return null;
			}
			// Recover the run name
			String runName = task.getRunFile().getPath();
			Message.print("ProcessImageryStep", "Run location : " + runName);
			// Recover metadata file of run
			File runPath = new File(runName);
			File metadatafilePath = runPath.getParentFile();
			// The task label is only computed when the folder holding the run file exists.
			// Otherwise the task manager's fixed message is shown.
			if (metadatafilePath.exists()) {
				Properties properties = Resources.getProperties(runName);

				// Recover the image format
				String format = Project.getPhotoFileExtension(properties);
				Message.print("ProcessImageryStep", "Image format : " + format);

				// Recover the image folder
				String imageFolder = task.getValue();
				Message.print("ProcessImageryStep", "Image directory : " + imageFolder);

				// Count the numbers of image to process and with process
				Long[] numbers = ImageDirManager.getImageCounts(metadatafilePath, format, imageFolder);
				// Return the ratio label
				return numbers[1] + " / " + numbers[0];
			} else {
				return TaskSeriesManager.MESSAGE_12;
			}
		} catch (Exception e) {
			Message.printError("ProcessImageryStep", e, "Error while get label 'Process_Imagery_Panorama'");
			return null;
		}
	}

	/**
	 * Processes a task.
	 *
	 * @param task Task being processed.
	 */
	@SuppressWarnings("deprecation")
	public final void processTask(ProcessTask task) {
		// The listener receives every task of the manager, so tasks of other types or extensions
		// are skipped.
		if (!TaskSeriesManager.correctTaskType(task, viewer.getContext().getExtensionHome().getName(),
				"Process_Imagery_Panorama")) {
			return;
		}
		try {
			// Recover the run name
			String runName = task.getRunFile().getPath();
			Message.print("ProcessImageryStep", "Run location : " + runName);
			ProgressMonitor progressMonitor = task.getProgressMonitor();
			// Recover the project (.properties)
			Project project = viewer.getRun(runName);
			// No progress state other than failed is set on this path, and nothing needs closing.
			if (project == null) {
				Message.print("ProcessImageryStep", "Processing imagery failed, no run found");
				task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
				return;
			}
			StatusList errorList = new StatusList();
			StatusList addLinkErrorList = new StatusList();
			// Start to process the project
			try {
				// Recover the image folder
				String oneImageDirectory = task.getValue();
				if (oneImageDirectory != null) {
					// A blank directory is treated like null, which is the value the all-cameras
					// step stores through getImageDirectoryName.
					if (oneImageDirectory.trim().length() == 0) {
						oneImageDirectory = null;
					}
				}
				// Recover the Blurring option
				boolean applyBlurring = task.applyBlurring();
				Message.print("ProcessImageryStep", "Apply Blurring : " + applyBlurring);
				// Set blurring
				applyBlurring(project, applyBlurring);
				// Recover the Segmentation option
				boolean applySegmentation = task.applyImageSegmentations();
				Message.print("ProcessImageryStep", "Apply Segmentation : " + applySegmentation);
				// Recover the Mask option
				String mask = task.getApplyMask();
				Message.print("ProcessImageryStep", "Apply Mask : " + mask);
				// Recover the jpeg quality
				int jpeg = task.getJpegQuality();
				Message.print("ProcessImageryStep", "Jpeg Quality : " + jpeg);
				// Recover the Resolution option
				String resolution = task.getResolution();
				Message.print("ProcessImageryStep", "Resolution : " + resolution);
				// Segmentation Color
				Color segmentationColor = Colors.parseColor(task.getColor(), ImagePixelPreferencesManager.DEFAULT_SEGMENTATION_COLOR);
				Message.print("ProcessImageryStep", "Segmentation Color : " + segmentationColor);
				// Segmentation transparency
				double segmentationTransparency = Numbers.getDouble(task.getTransparency(), 0.2);
				// 0.2 is the transparency fallback given to Numbers.getDouble.
				Message.print("ProcessImageryStep", "Segmentation Transparency : " + segmentationTransparency);
				// Properties
				Properties properties = null;
				// "8000_4000" splits into two parts and gives width 8000 and height 4000. An empty
				// string splits into one empty part, so properties stays null. If either part is
				// zero or does not parse to a non-zero integer, properties also stays null.
				if (resolution != null) {
					String tabString[] = resolution.split("_");
					if (tabString != null) {
						if (tabString.length == 2) {
							int processedImageWidth = Numbers.getInteger(tabString[0], 0);
							if (processedImageWidth != 0) {
								int processedImageHeight = Numbers.getInteger(tabString[1], 0);
								if (processedImageHeight != 0) {
									// Recover the size of images
									properties = createSizeProperties(processedImageWidth, processedImageHeight);
								}
							}
						}
					}
				}
				// Start the process
				ProcessImagery.processAll(
						// File metadata
						project, oneImageDirectory,
						// Error Lists
						errorList, addLinkErrorList,
						// Monitor to follow the progress
						progressMonitor,
						// Effect
						applyBlurring, applySegmentation, segmentationColor, segmentationTransparency, mask,
						viewer.getContext().getApplication().getUserLoginName(), null,
						// Quality
						jpeg, 1, null, properties);
				// Apply blurring
				applyBlurring(project, true);
			} catch (Exception ex) {
				Message.printError("ProcessImageryStep", ex, "Error while processing images");
				task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
				project.close();
				return;
			}
			// Close project
			project.close();
			// Execute on exit
			{

				// Is the monitor asking to stop it?
				if (progressMonitor.shouldCancel()) {
					Message.print("ProcessImageryStep", "Stopped the images processing");
					task.setProgress(TaskSeriesManager.PROGRESS_STOPPED);
					return;
				}

				// If errors, mark the task as failed.
				if (addLinkErrorList.size() != 0) {
					Message.print("ProcessImageryStep", "Process the images not successful");
					task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
					for (int i = 0; i < addLinkErrorList.size(); i++) {
						Status status = addLinkErrorList.get(i);
						Message.print("ProcessImageryStep", "Error-detail : " + status.getDetail());
					}
					return;
				}

				Message.print("ProcessImageryStep", "Process the images successful");
				task.setProgress(TaskSeriesManager.PROGRESS_READY);
			}
		} catch (Exception ex) {
			Message.printError("ProcessImageryStep", ex, "Error while process task 'Process_Imagery_Panorama'");
		}
	}

	/**
	 * Remove a task
	 */
	public final void removeTask(ProcessTask task) {
		if (!TaskSeriesManager.correctTaskType(task, viewer.getContext().getExtensionHome().getName(),
				"Process_Imagery_Panorama")) {
			return;
		}
		// Nothing to do
	}

	/**
	 * Get the width and the height of a photo
	 *
	 * @return A size () Integer array: [width,height] or null if unknown size
	 */
	@SuppressWarnings("deprecation")
	private static Integer[] getFirstPhotoSize(PanoramaViewer viewer, File oneImageDirectory) {
		// Only a single camera directory has a first photo to measure.
		if (oneImageDirectory == null) {
			return null;
		} else {
			try {
				MoMaDataType projectData = viewer.getContext().getProjectDataType();
				if (projectData == null) {
					return null;
				} else {
					Project project = projectData.getProject();
					String runName = project.getProjectFile().getPath();
					// Read the project properties
					Properties properties = Resources.getProperties(runName);
					// Obtain the image format
					String format = Project.getPhotoFileExtension(properties);
					// List of images of format 'format' in the image directory 'oneImageDirectory'
					File originalDirectoryLinked = MappingUtil.checkLinkDirectory(
							new File(oneImageDirectory, "original"), false);
					if (!originalDirectoryLinked.exists()) {
						return null;
					}
					File[] imageFiles = originalDirectoryLinked.listFiles();
					// First image of the run
					File firstImageFile = null;
					// listFiles returns null on an I/O error or when the path is not a directory.
					// The exception that follows is caught below, and the method returns null.
					for (int i = 0; i < imageFiles.length; i++) {
						File oneImageFile = imageFiles[i];
						// The first suffix match in listing order is used, and File.listFiles does
						// not guarantee any order.
						if (oneImageFile.getPath().endsWith(format)) {
							firstImageFile = oneImageFile;
							break;
						}
					}
					// No image, no size
					if (firstImageFile == null) {
						return null;
					}
					// Recover the image size
					Integer[] imageSize = MaskParameters.getWidthAndHeight(firstImageFile);
					if (imageSize != null) {
						return imageSize;
					}
					// Try a different way
					Dimension projectOriginalImageSize = project.getOriginalImageSize();
					if (projectOriginalImageSize != null) {
						return new Integer[]{projectOriginalImageSize.width, projectOriginalImageSize.height};
					}
					return null;
				}
			} catch (Exception e) {
				Message.printError("ProcessImageryStep", e, "Error while get width and height of the first photo");
			}
			return null;
		}
	}

	/**
	 * Process the mask
	 */
	@Override
	public final void itemStateChanged(ItemEvent ie) {
		// A combo box fires a DESELECTED event for the old item and a SELECTED event for the new
		// one. Only the SELECTED event is handled, so each change is processed once.
		if (ie.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}
		if (maskComboBox == ie.getSource()) {
			try {
				selectedMask = null;
				ItemHolder itemHolder = (ItemHolder) maskComboBox.getSelectedItem();
				Object object = itemHolder.getObject();
				if (object != null) {
					selectedMask = (ImageMaskObject) object;
				}
				updateComponentStates();
			} catch (Exception e) {
				Message.printError("ProcessImageryStep", e, "Error while getting the mask");
			}
			return;
		}
	}

	/**
	 * Not used
	 */
	@Override
	public final void keyPressed(KeyEvent ke) {
		// Not used.
	}

	/**
	 * Automatically change other field value.
	 */
	@Override
	public final void keyReleased(KeyEvent ke) {
		// Ratio not available, stop the process
		if (ratio < 0) {
			return;
		}
		if (widthField == ke.getSource()) {
			// Changed the width field
			double newWidthValue = widthField.getValue();
			// Height follows the new width. With a ratio of 2.0, typing 6000 sets the height to
			// 3000.0.
			double newHeightValue = newWidthValue / ratio;
			heightField.setValue(newHeightValue);
		}
		if (heightField == ke.getSource()) {
			// Changed the height field
			double newHeightValue = heightField.getValue();
			// Width follows the new height. With a ratio of 1.5, typing 2000 sets the width to
			// 3000.0.
			double newWidthValue = newHeightValue * ratio;
			widthField.setValue(newWidthValue);
		}
	}

	/**
	 * Not used
	 */
	@Override
	public final void keyTyped(KeyEvent ke) {
		// Not used.
	}

	/**
	 * Save the Process Imagery as a task
	 */
	@Override
	public final boolean delegateTo() {
		Message.print("ProcessImageryStep", "Save Process Imagery");
		MoMaDataType momaData = viewer.getContext().getProjectDataType();
		// Without project data no task is saved, and false is returned.
		if (momaData == null) {
			return false;
		}
		String runName = momaData.getProject().getProjectFile().getPath();
		String oneImageDirectory = getImageDirectoryName();
		// The order of these values is what the saved task carries. Slot 1 is always true, and
		// slot 6 is a placeholder that is replaced below by the target size. The colour and
		// transparency are taken from the viewer context now, not later when the task runs.
		Object[] values={oneImageDirectory,true,blurCheckBox != null ? blurCheckBox.isSelected() : false,
				isApplySegmentation(),getApplyMask(),getJPEGQuality(jpegOptionsEditor), "",
				Colors.toString(viewer.getContext().getSegmentationColor()),""+viewer.getContext().getSegmentationTransparency()};
		Integer[] ratioInt = getTargetSize();
		if (ratioInt == null) {
			// An empty string makes processTask build no size properties, so processAll receives
			// null properties.
			values[6] = "";
		} else {
			// The "width_height" form must match the parsing in processTask, which splits on "_"
			// and needs exactly two non-zero integers. For example, 8000 x 4000 is stored as
			// "8000_4000".
			values[6] = ratioInt[0] + "_" + ratioInt[1];
		}

		String extensionName = viewer.getContext().getExtensionHome().getName();
		taskManager.saveTask(extensionName, "Process_Imagery_Panorama",
				runName, values, new Date());
		return true;
	}

	/**
	 * Start the Process Imagery
	 */
	@Override
	public final boolean startNow() {
		Message.print("ProcessImageryStep", "Start Process Imagery");
		final MoMaDataType momaData = viewer.getContext().getProjectDataType();
		final String oneImageDirectory;
		// With no project data the step resets its progress state and returns true without
		// processing.
		if (momaData == null) {
			resetProgress();
			return true;
		} else {
			final Project project = momaData.getProject();
			if (project == null) {
				resetProgress();
				return true;
			}
			Message.print("ProcessImageryStep",
					"Start the processing of images for project '" + project.getProjectFileName() + "'");
			// Version-1 projects are refused with a dialog, and the step still returns true.
			if (project.isVersion1()) {
				Message.print("ProcessImageryStep", "No version-2 or version-3 project");
				String title = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.title",
						"Process");
				String message = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.message5",
						"We need a version-2 or version-3 project");
				MessageDialog.showInfoDialog(mainPanel, message, title);
				resetProgress();
				return true;
			}
			updateComponentStates();
			oneImageDirectory = getImageDirectoryName();
			final JPanel panel = mainPanel;
			final String userLoginName = viewer.getContext().getApplication().getUserLoginName();
			// The target size and size properties are captured on the calling thread before the
			// worker starts. The check boxes, mask and JPEG quality are read inside the worker
			// when it runs.
			Integer[] ratio = getTargetSize();
			final Properties properties;
			if (ratio == null) {
				properties = null;
			} else {
				properties = createSizeProperties(ratio[0], ratio[1]);
			}
			// Use a thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Should we apply blurring?
						statusList = new StatusList();
						// This reads the current check box. refreshBlurCheckBox replaces that box
						// on each activation, so an earlier selection does not survive a revisit.
						boolean applyBlurring = isApplyBlurring();
						applyBlurring(project, applyBlurring);
						// Should we apply segmentation?
						boolean applySegmentation = isApplySegmentation();
						Color segmentationColor = viewer.getContext().getSegmentationColor();
						double segmentationTransparency = viewer.getContext().getSegmentationTransparency();
						// Should we apply mask?
						String mask = getApplyMask();
						// Jpeg level quality
						int jpegQuality = getJPEGQuality(jpegOptionsEditor);
						Message.print("ProcessImageryStep", "Jpeg quality : " + jpegQuality);

						ProcessImagery.processAll(
								// File metadata
								project, oneImageDirectory,
								// Error Lists
								new StatusList(), statusList,
								// Monitor to follow the progress
								progressBar.getMonitor(),
								// Effects
								applyBlurring, applySegmentation, segmentationColor, segmentationTransparency, mask,
								userLoginName, null, jpegQuality, 1, null, properties);
						// Put back the effect (blurring)
						applyBlurring(project, true);

						// The project was switched back to blurring enabled just above, whatever
						// the check box said. Cancellation is only observed here, after processAll
						// has returned.
						if (progressBar.getMonitor().shouldCancel()) {
							Message.print("ProcessImageryStep", "Stopped the images processing");
							stoppedMonitor();
							return;
						}

						// If errors, report them to the user.
						if (statusList.size() > 0) {
							boolean memoryProblem = false;
							boolean diskProblem = false;
							Message.print("ProcessImageryStep", "Error list : " + statusList.size());
							for (int i = 0; i < statusList.size(); i++) {
								Status status = statusList.get(i);
								Message.print("ProcessImageryStep", (i + 1) + ") Detail : " + status.getDetail());
								Code code = status.getCode();
								// Codes are compared by identity. If both problems occur, the
								// memory message wins over the disk message.
								if (code == ProcessImagery.outOfMemory) {
									memoryProblem = true;
								}
								if (code == ProcessImagery.noFreeDiskSpace) {
									diskProblem = true;
								}
							}
							// Once processing has ended with a result, the wizard can no longer be
							// cancelled.
							wizard.getEventManager().fireCanCancel(false);
							wizard.getEventManager().fireStepStatesChange();
							Message.print("ProcessImageryStep", "Process the images not successful");
							String title = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.title",
									"Process");

							String message;
							if (memoryProblem) {
								message = Settings.getLanguage(
										"ext_panorama.generic.process.imagery.step.dialog.error.memory.message1",
										"Not all original images could be optimized.") + "\n"
										+ Settings.getLanguage(
										"ext_panorama.generic.process.imagery.step.dialog.error.memory.message2",
										"There is not enough CPU memory to run everything.");
							} else if (diskProblem) {
								message = Settings.getLanguage(
										"ext_panorama.generic.process.imagery.step.dialog.error.memory.message1",
										"Not all original images could be optimized.") + "\n"
										+ Settings.getLanguage(
										"ext_panorama.generic.process.imagery.step.dialog.error.memory.message3",
										"There is not enough free disk space to run everything.");
							} else {
								message = Settings.getLanguage(
										"ext_panorama.generic.process.imagery.step.dialog.error.message1",
										"Not all original images could be optimized.") + "\n"
										+ Settings.getLanguage(
										"ext_panorama.generic.process.imagery.step.dialog.error.message2",
										"Retry to process images and consult log file.");
							}

							MessageDialog.showInfoDialog(panel, message, title);
							finishedMonitor();
							return;
						}

						wizard.getEventManager().fireCanCancel(false);
						wizard.getEventManager().fireStepStatesChange();
						Message.print("ProcessImageryStep", "Process the images successful");
						String title = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.title",
								"Process");
						String message = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.message2",
								"Process the images successful");
						MessageDialog.showInfoDialog(panel, message, title);
						finishedMonitor();
					} catch (Exception ex) {
						Message.printError("ProcessImageryStep", ex, "Process the images not successful");
						String title = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.title",
								"Process");
						String message = Settings.getLanguage("ext_panorama.generic.process.imagery.step.dialog.message3",
								"Process the images not successful");
						MessageDialog.showErrorDialog(panel, message + " " + ex.getMessage(), title);
						failedMonitor();
					}
				}
			});
			thread.start();

			return true;
		}
	}

	/**
	 * Attempt to cancel the current process in order to stop it.
	 *
	 * @return True if the cancellation was requested, false on error.
	 */
	private boolean cancelProcessing() {
		try {
			// This only requests the stop. The worker notices it through shouldCancel after
			// processAll returns and then runs stoppedMonitor.
			progressBar.getMonitor().requestCancel();
			return true;
		} catch (Exception e) {
			Message.printError("ProcessImageryStep", e, "Error while stopping process imagery");
		}
		return false;
	}

	/**
	 * Immediate cancellation is not supported
	 */
	@Override
	public final boolean cancelNow() {
		// Only a stop request through stopNow is offered.
		return false;
	}

	/**
	 * Process stop
	 */
	@Override
	public final boolean stopNow() {
		Message.print("ProcessImageryStep", "Stop Process Imagery");
		// Stop the process
		return cancelProcessing();
	}

	/**
	 * The Process Imagery can be delegated or started now
	 */
	@Override
	public final boolean canDelegateToOrStartNow() {
		return true;
	}

	/**
	 * Update mask
	 */
	public final void changeMask(String user) {
		// This change does not concern this step.
		String extensionName = viewer.getContext().getExtensionHome().getName();
		// Mask changes come through the MaskParameters listener. Events for another extension name
		// are ignored.
		if (!extensionName.equals(user)) {
			return;
		}
		// Recover the mask already selected (to restore the selection)
		File selectedFile = null;
		// The file is captured before refreshMaskList nulls selectedMask.
		if (selectedMask != null) {
			selectedFile = selectedMask.getImageMaskFile();
		}
		// Update the list
		if (maskCheckBox.isSelected()) {
			loadMaskObjects();
		}
		refreshMaskList();

		// Restore the selection
		if (selectedFile != null) {
			DefaultComboBoxModel model = (DefaultComboBoxModel) maskComboBox.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				ItemHolder holder = (ItemHolder) model.getElementAt(i);
				Object object = holder.getObject();
				if (object != null) {
					ImageMaskObject imageMaskObject = (ImageMaskObject) object;
					if (imageMaskObject.sameImageMask(selectedFile)) {
						// Selecting through the model makes the combo box fire a SELECTED item
						// event. itemStateChanged then sets selectedMask again.
						model.setSelectedItem(holder);
						break;
					}
				}
			}
		}
	}

}
