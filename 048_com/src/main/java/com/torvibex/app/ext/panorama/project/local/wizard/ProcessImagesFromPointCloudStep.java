package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.publisher.util.TemplateParameters;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.e57.ExportVirtualImages;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Files;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Title: Process images from point cloud Step</p>
 *
 */

public final class ProcessImagesFromPointCloudStep implements
		IDelegateJobListener, ITaskListener, I_WizardStep2, ActionListener {

	/**
	 * The wizard
	 */
	StandardWizard wizard = null;

	/**
	 * The panorama viewer
	 */
	private PanoramaViewer viewer = null;

	/**
	 * The task manager
	 */
	private TaskManager taskManager = null;

	/**
	 * The status label
	 */
	private JLabel statusLabel = null;

	/**
	 * The progress bar
	 */
	ToolProgressBar progressBar = null;

	/**
	 * The panel
	 */
	private JPanel panel = null;

	/**
	 * The select file button
	 */
	private JButton selectButton = null;

	/**
	 * The e57 file path
	 */
	private String e57FilePath = null;

	/**
	 * Creates a new process images from point cloud step.
	 *
	 * @param wizard the wizard
	 * @param viewer the panorama viewer
	 */

	public ProcessImagesFromPointCloudStep(StandardWizard wizard,
	                                       PanoramaViewer viewer) {
		this.wizard = wizard;
		this.viewer = viewer;
		ProcessImagesFromPointCloudStep step = this;

		// Creates the panel
		step.panel = WizardStyle.getPanel();
		WizardStyle.stepTitle(step.panel, step.getDescription());
		WizardStyle.text(
				step.panel,
				Settings.getLanguage(
						"ext_panorama.process.images_from_pointcloud.text1",
						"Export embedded images in E57 file to original panorama images."),
				2);

		// Gets the task manager
		step.taskManager = step.viewer.getTaskManager();
		// Registering here lets the task manager route getLabel, processTask and removeTask calls
		// for delegated tasks to this step.
		step.taskManager.addTaskListener(step);

		// Creates the progress bar
		step.progressBar = new ToolProgressBar();

		// Creates the button and label
		step.selectButton = OrbitComponents
				.createButton(Settings
						.getLanguage(
								"ext_panorama.process.images_from_pointcloud.button",
								"Select E57 file"));
		step.selectButton.addActionListener(step);
		step.statusLabel = OrbitComponents
				.createLabel(Settings
						.getLanguage(
								"ext_panorama.process.images_from_pointcloud.text2",
								"Export to panorama images can take some time."));

		// Layout the button panel
		JPanel buttonPanel = OrbitComponents.createPanel(new FlowLayout(
				FlowLayout.CENTER, 0, 0));
		buttonPanel.add(step.selectButton);
		step.panel.add(buttonPanel, VerticalLayout.place(5, true));

		// Layout everything
		JPanel delegatePanel = OrbitComponents
				.createPanel(new VerticalLayout());
		// The delegate job panel is built around this step and its progress bar; through it the
		// task manager calls delegateTo, startNow and cancelNow.
		delegatePanel.add(step.taskManager.getDelegateJobPanel(step,
				step.progressBar, false, true, false), VerticalLayout.place(0,
				true));
		delegatePanel.add(step.statusLabel, VerticalLayout.place(2, true));
		step.panel.add(delegatePanel, VerticalLayout.place(10, true));
	}

	/**
	 * Return the panorama template directory
	 *
	 * @param viewer the panorama viewer
	 * @return the panorama templates directory
	 */
	private static File getPanoramaTemplateDir(PanoramaViewer viewer) {

		// Get the resource file
		File extensionHome = viewer.getContext()
				.getExtensionHome();
		File file = new File(extensionHome,
				"images_from_pointcloud");
		File extensionTemplateDir = new File(file,
				"templates");
		File file2 = new File(extensionTemplateDir,
				"panorama");

		return file2;
	}

	/**
	 * Return <code>true</code>if we can export embedded images in e57
	 * point cloud file to panorama images
	 *
	 * @param viewer the panorama viewer
	 * @return <code>true</code> if we can export embedded images in e57
	 * point cloud file to panorama images otherwise <code>false</code>
	 */
	public static boolean canExportEmbeddedImages(PanoramaViewer viewer) {
		File panoTemplateDir = getPanoramaTemplateDir(viewer);

		// Exporting is offered only when the template directory exists under
		// extensionHome/images_from_pointcloud/templates/panorama.
		return panoTemplateDir.exists();
	}


	public final String getUserName() {
		return Settings.getLanguage(
				"ext_panorama.process.images_from_pointcloud.name",
				"Pano PC");
	}

	public final String getDescription() {
		return Settings.getLanguage(
				"ext_panorama.process.images_from_pointcloud.tooltip",
				"Panoramas from Point Cloud");
	}

	public final JComponent getComponent() {
		return this.panel;
	}

	public final JComponent getHelpComponent() {
		return null;
	}


	public final boolean isEnabled() {
		return true;
	}


	public final boolean isCompleted() {
		return true;
	}

	public final void activatedStep() {
	}


	public final boolean canProceed() {
		return true;
	}

	/**
	 * Enable and disable the components
	 */
	private void refreshControls() {

		// While this step is processing, no new file may be chosen; otherwise starting or
		// delegating is allowed only once an E57 file has been selected.
		if (this.taskManager.isProcessing(this)) {

			// Disable the select button
			this.selectButton.setEnabled(false);
		} else {

			// Enable the select button
			this.selectButton.setEnabled(true);

			// Enable or disable the task manager components
			this.taskManager.enabledComponents(this, this.e57FilePath != null);
		}
	}

	/**
	 * The wizard event
	 *
	 * @param event   The event
	 * @param subject The subject (can be <code>null</code>)
	 */

	public final void processEvent(String event, Object subject) {

		if (event.equals("activatedStep")) {

			// A run still in progress keeps its chosen file and progress; only an idle step is
			// reset when shown again.
			if (!this.taskManager.isProcessing(this)) {

				// Initialize the fields
				this.e57FilePath = null;

				// Refresh the buttons
				this.wizard.getEventManager().fireCanFinish(true);
				this.wizard.getEventManager().fireCanCancel(true);
				this.wizard.getEventManager().fireStepStatesChange();

				// Reset the monitor
				this.progressBar.getMonitor().resetCancel();
				this.progressBar.resetTask();

				this.refreshControls();
			}
		} else if (event.equals("deactivatedStep")) {
		} else if (event.equals("cancelledWizard")) {

			if (this.taskManager.isProcessing(this)) {

				// Show a message box and cancel the monitor
				String title = Settings
						.getLanguage(
								"ext_panorama.process.images_from_pointcloud.dialog.title",
								"Process");
				String text = Settings
						.getLanguage(
								"ext_panorama.process.images_from_pointcloud.dialog.message1",
								"Processing point cloud to images not finished yet.\nThe process will be cancel?");
				MessageDialog.showInfoDialog(this.panel, text, title);
				// The dialog is shown first, then cancellation is requested; the worker thread
				// finishes the cleanup through cancelledMonitor.
				this.progressBar.getMonitor().requestCancel();
			}
		} else if (event.equals("stoppedWizard")) {
			// Unlike cancelling, stopping the wizard leaves the thread running in the background.
			if (this.taskManager.isProcessing(this)) {

				// Show a message box
				String title = Settings
						.getLanguage(
								"ext_panorama.process.images_from_pointcloud.dialog.title",
								"Process");
				String text = Settings
						.getLanguage(
								"ext_panorama.process.images_from_pointcloud.dialog.message2",
								"Processing point cloud to images not finished yet.\nProcessing will continue in background.");
				MessageDialog.showInfoDialog(this.panel, text, title);
			}
		}
	}

	/**
	 * The monitor is finished
	 */
	protected final void finishedMonitor() {
		// Order matters: the cancel flag is reset so the next run is not cancelled at once, and
		// cancelProcess clears the processing state before refreshControls reads it.
		this.progressBar.getMonitor().finishTask();
		this.progressBar.getMonitor().resetCancel();
		this.taskManager.cancelProcess(this);
		this.refreshControls();
	}

	/**
	 * The monitor is cancelled
	 */
	protected final void cancelledMonitor() {
		this.progressBar.getMonitor().finishTask();
		this.progressBar.getMonitor().resetCancel();
		this.progressBar.getMonitor().setMessage(OrbitNaming.getCancelledText());
		this.taskManager.cancelProcess(this);
		this.refreshControls();
	}

	/**
	 * The monitor has failed
	 */
	protected final void failedMonitor() {
		this.progressBar.getMonitor().finishTask();
		this.progressBar.getMonitor().resetCancel();
		this.progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());
		this.taskManager.cancelProcess(this);
		this.refreshControls();
	}

	/**
	 * Prepare monitor
	 */
	private void resetAfterCancel() {
		// The message is cleared before releasing the processing state, so no stale status stays
		// shown.
		this.progressBar.getMonitor().setMessage("");
		this.taskManager.cancelProcess(this);
		refreshControls();
	}

	/**
	 * Return the full path import locations CSV file
	 *
	 * @param panoramaDirectoryName the panorama directory
	 * @return the full path import locations CSV file
	 */
	private static String getImportLocationsFile(
			String panoramaDirectoryName) {
		// The directory is created so the export can write the CSV, e.g. "/proj/panorama1" gives
		// "/proj/panorama1/import/import_locations.csv".
		File importDir = new File(panoramaDirectoryName,
				"import");
		if (!FileSystem.exists(importDir.getPath())) {
			importDir.mkdirs();
		}

		File importFile = new File(importDir,
				"import_locations.csv");

		return importFile.getPath();
	}

	/**
	 * Copy the panorama template directory into the panorama directory
	 *
	 * @param viewer                the panorama viewer
	 * @param panoramaDirectoryName the panorama directory name
	 */
	private static void copyPanoramaTemplates(PanoramaViewer viewer,
	                                          String panoramaDirectoryName) {
		try {

			File sourceDir = getPanoramaTemplateDir(viewer);
			File destDir = new File(panoramaDirectoryName);
			// A failed copy is only logged, so processing goes on with whatever is already in the
			// panorama directory.
			Files.copyDirectory(sourceDir, destDir, true, null, true);

		} catch (Exception e) {

			Message.printError(
					ProcessImagesFromPointCloudStep.class.getSimpleName(), e,
					"Error while copy directory.");
		}
	}

	/**
	 * Delete existing panorama images in the original directory
	 *
	 * @param originalDirectoryName the original directory
	 * @param photoExtIncludingDot  the panorama image extension
	 */
	protected static void deleteExistingPanoramaImages(
			String originalDirectoryName, String photoExtIncludingDot) {
		try {

			File file = new File(originalDirectoryName);
			// Only files ending in the photo extension are listed, e.g. ".jpg" gives "*.jpg". An
			// exception stops the loop and is logged, leaving the remaining files in place.
			String[] fileNames = Files.listFiles(file, "*"
							+ photoExtIncludingDot,
					false);
			int i = 0;
			while (i < fileNames.length) {

				// Delete file
				String fileName = fileNames[i];
				// The file is released from the monitor before deleting, so it is no longer held
				// when deleted.
				FileMonitor.releaseFile(fileName);
				file = new File(fileName);
				Files.deleteFile(file, false);

				i++;
			}

		} catch (Exception e) {

			Message.printError(
					ProcessImagesFromPointCloudStep.class.getSimpleName(), e,
					"Error while delete existing panorama images.");
		}
	}

	/**
	 * Delete existing panorama locations file
	 *
	 * @param panoramaDirectoryName the panorama directory
	 */
	protected static void deletePanoramaLocationFile(
			String panoramaDirectoryName) {
		try {

			// Only the fixed file "locations.ovt" in the panorama directory is removed; a missing
			// file is skipped.
			File file = new File(panoramaDirectoryName,
					"locations.ovt");
			if (FileSystem.exists(file.getPath())) {

				// Delete file
				FileMonitor.releaseFile(file.getPath());
				file = new File(file.getPath());
				Files.deleteFile(file, false);
			}

		} catch (Exception e) {

			Message.printError(
					ProcessImagesFromPointCloudStep.class.getSimpleName(), e,
					"Error while delete existing panorama location file.");
		}
	}

	/**
	 * Replace the CRS template parameter in the panorama directory
	 *
	 * @param e57FullPathName       the e57 point cloud file
	 * @param panoramaDirectoryName the panorama directory name
	 */
	protected static void processDirectoryWithTemplateParameterCRS(
			String e57FullPathName, String panoramaDirectoryName) {
		try {

			// Gets the CRS in ORD file
			String crs = DataSetCRS.getResourceCRS(e57FullPathName);
			if (crs == null) {
				Message.printWarning(
						ProcessImagesFromPointCloudStep.class.getSimpleName(),
						"No CRS found in ord file next E57 file.");

				return;
			}

			// Replace the parameters
			Properties propertiesReplace = new Properties();
			propertiesReplace.setProperty(
					"{PARAM_CRS}", crs);
			File file = new File(panoramaDirectoryName);
			TemplateParameters.processDirectory(file, propertiesReplace);

		} catch (Exception e) {

			Message.printError(
					ProcessImagesFromPointCloudStep.class.getSimpleName(), e,
					"Error while process directory with template parameter CRS.");
		}
	}


	// //////////////////////////////////////
	// Methods of interface 'ITaskListener'
	// //////////////////////////////////////

	public final String getLabel(ProcessTask processTask) {

		try {

			// Test if we have the correct extension and type
			File extensionHome = this.viewer.getContext()
					.getExtensionHome();
			// Tasks of other extensions or types return null here so they are labelled elsewhere.
			// Checks go in order: run file, properties file, then its contents.
			if (!TaskSeriesManager.correctTaskType(processTask,
					extensionHome.getName(),
					"Process_Images_From_PointCloud")) {
				return null;
			}

			// Testing the run file exists
			File runFile = processTask.getRunFile();
			if ((runFile == null)
					|| (!FileSystem.exists(runFile.getPath()))) {

				return "No run file found";
			} else {

				// Testing the properties file exists
				File propertiesFile;
				String taskId = processTask.getTaskId();

				propertiesFile = TaskSeriesManager.getTargetTaskIdFile(taskId,
						"properties.ini");
				if (propertiesFile == null) {

					return "No properties file found";
				} else {

					// Reads the properties file
					Properties properties = Resources
							.getProperties(propertiesFile.getPath());
					if (properties == null) {
						return "No properties found";
					} else {
						return TaskSeriesManager.MESSAGE_3;
					}
				}
			}
		} catch (Exception ex) {
			Message.printError(
					this.getClass().getSimpleName(),
					ex,
					"Error while get label 'Process_Images_From_PointCloud'");
			return null;
		}
	}


	public final void processTask(ProcessTask processTask) {

		// Test if we have the correct extension and type
		File extensionHome = this.viewer.getContext()
				.getExtensionHome();
		// Same type check as getLabel; this listener sees every task, so it ignores the ones it
		// does not own.
		if (!TaskSeriesManager.correctTaskType(processTask,
				extensionHome.getName(),
				"Process_Images_From_PointCloud")) {
			return;
		}

		try {

			// Get the run
			String runLocation = processTask.getRunFile().getPath();
			Message.print(this.getClass().getSimpleName(), "Run location : "
					+ runLocation);
			ProgressMonitor progressMonitor = processTask.getProgressMonitor();
			Project run = this.viewer.getRun(runLocation);
			if (run == null) {

				Message.print(this.getClass().getSimpleName(), "Processing images from point cloud failed, no run found");
				// No run for this location: the task is marked failed before any file is touched.
				processTask.setProgress(TaskSeriesManager.PROGRESS_FAILED);
				return;
			}
			boolean failed = false;
			try {

				// Get the target task-id file
				ImportTask importTask = processTask.getImportTask();
				String taskId = importTask.getId();
				File targetTaskIdFile = TaskSeriesManager.getTargetTaskIdFile(
						taskId, "properties.ini");
				if (targetTaskIdFile == null) {
					Message.print(
							this.getClass().getSimpleName(),
							"Processing images from point cloud failed, no target task-id file found");
					processTask.setProgress(TaskSeriesManager.PROGRESS_FAILED);
					failed = true;
				} else {

					// Reads the properties file
					Properties properties = Resources
							.getProperties(targetTaskIdFile.getPath());
					String e57FullPathName = properties.getProperty(
							"e57", null);
					Message.print(this.getClass().getSimpleName(), "E57 file : "
							+ e57FullPathName);
					// The path must be non-blank and exist; otherwise the task is marked failed
					// and no files are touched.
					if ((e57FullPathName != null)
							&& (e57FullPathName.trim().length() != 0)
							&& (FileSystem.exists(e57FullPathName))) {

						// The panorama name is fixed, so each run overwrites the same "panorama1"
						// directory, e.g. "/proj" gives "/proj/panorama1".
						String panoramaName = "panorama1";
						String panoramaDirectoryName = run
								.getProjectDirectoryName()
								+ "/"
								+ panoramaName;

						// Copy the panorama template
						copyPanoramaTemplates(this.viewer, panoramaDirectoryName);

						// Replace the CRS template parameter
						processDirectoryWithTemplateParameterCRS(e57FullPathName,
									panoramaDirectoryName);

						// Get import locations file
						String csvFileName = getImportLocationsFile(panoramaDirectoryName);
						Message.print(this.getClass().getSimpleName(),
								"CSV locations file : " + csvFileName);

						// Get original directory
						String originalDirectoryName = panoramaDirectoryName
								+ "/original";
						Message.print(this.getClass().getSimpleName(),
								"Panorama original directory : "
										+ originalDirectoryName);
						String photoExtIncludingDot = run
								.getPhotoFileExtension();
						Message.print(this.getClass().getSimpleName(),
								"Image extension : " + photoExtIncludingDot);

						Message.print(this.getClass().getSimpleName(),
								"Target task-id file is "
										+ targetTaskIdFile.getAbsolutePath());

						// Delete existing images
						deleteExistingPanoramaImages(originalDirectoryName, photoExtIncludingDot);

						// Delete existing panorama locations file
						deletePanoramaLocationFile(panoramaDirectoryName);

						ExportVirtualImages.createImagesRowColumn(e57FullPathName,
									csvFileName, originalDirectoryName,
									photoExtIncludingDot, progressMonitor);

						// Import photos
						ImportPhotoPositions2.importPhotos(panoramaName, run,
								new Properties(), new StatusList(), progressMonitor);

					} else {
						Message.print(
								this.getClass().getSimpleName(),
								"Processing images from point cloud failed, no e57 file found");
						processTask.setProgress(TaskSeriesManager.PROGRESS_FAILED);
						failed = true;
					}
				}

			} catch (Exception ex) {
				Message.printError(this.getClass().getSimpleName(), ex,
						"Process images from point cloud not successful");
				processTask.setProgress(TaskSeriesManager.PROGRESS_FAILED);
				failed = true;
			}

			// Reached after the inner block, whether it succeeded or failed, so the run opened
			// above is closed before the state is set.
			run.close();

			// Set the process state (cancelled or ready) unless it failed
			if (!failed && progressMonitor.shouldCancel()) {
				Message.print(this.getClass().getSimpleName(),
						"Cancelled images from point cloud processing");
				processTask.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
			} else if (!failed) {
				Message.print(this.getClass().getSimpleName(),
						"Process images from point cloud successful");
				processTask.setProgress(TaskSeriesManager.PROGRESS_READY);
			}

		} catch (Exception ex) {
			Message.printError(
					this.getClass().getSimpleName(),
					ex,
					"Error while process task 'Process_Images_From_PointCloud'");
		}
	}


	public final void removeTask(ProcessTask processTask) {


		// Test if we have the correct extension and type
		File extensionHome = this.viewer.getContext()
				.getExtensionHome();
		if (!TaskSeriesManager.correctTaskType(processTask,
				extensionHome.getName(),
				"Process_Images_From_PointCloud")) {
			return;
		}
	}


	// ////////////////////////////////////////
	// Here real methods
	// ////////////////////////////////////////

	/**
	 * Saves the task
	 *
	 * @return <code>true</code> if the task is successfully saved;
	 * <code>false</code> otherwise
	 */
	private boolean saveTaskRecord() {

		try {

			// Gets the project data type
			MoMaDataType projectDataType = this.viewer
					.getContext().getProjectDataType();
			// Without a project data type no task is saved and false is returned.
			if (projectDataType == null) {
				return false;
			}
			Project project = projectDataType.getProject();
			String projectFilePath = project.getProjectFile().getPath();

			// Creates a new task id
			File extensionHome = this.viewer.getContext()
					.getExtensionHome();
			String extensionName = extensionHome.getName();
			String taskId = this.taskManager.saveTask(
					extensionName,
					"Process_Images_From_PointCloud",
					projectFilePath, null, new Date());
			if (taskId != null) {

				// Get the target task-id file
				File targetTaskIdFile = TaskSeriesManager
						.getTargetTaskIdFile(
								taskId,
								"properties.ini");
				if (targetTaskIdFile == null) {
					throw new RuntimeException(
							"ProcessImagesFromPointCloudStep : Unable to get target task-id file!");
				}

				// Store the target properties in 'targetTaskIdFile'
				Properties properties = new Properties();
				// e57FilePath must be non-null here, since Properties rejects null values; the
				// controls only enable starting once a file is chosen. This "e57" key is what
				// processTask reads back.
				properties.put("e57",
						this.e57FilePath);

				// Store the properties in the 'target' file
				Resources.setProperties(targetTaskIdFile.getPath(),
						properties, "Process Images from Point Cloud");

				// Re-read the tasks
				this.taskManager.init();
			}
			return true;
		} catch (Exception ex) {
			Message.printError(
					this.getClass().getSimpleName(),
					ex,
					"Error while save task Process_Images_From_PointCloud'");
			return false;
		}
	}


	public final boolean delegateTo() {

		// Save the task
		Message.print(this.getClass().getSimpleName(),
				"Save Process 'Images from Point Cloud'");
		return saveTaskRecord();
	}


	public final boolean startNow() {

		Message.print(this.getClass().getSimpleName(),
				"Start Process 'Images from Point Cloud'");

		// Gets the project data type
		MoMaDataType projectDataType = this.viewer.getContext()
				.getProjectDataType();
		// A missing project data type or project leaves the step idle via resetAfterCancel; true
		// is still returned.
		if (projectDataType == null) {

			// Prepare monitor
			this.resetAfterCancel();

		} else {

			// Get the run
			Project project = projectDataType.getProject();
			if (project == null) {

				// Prepare monitor
				this.resetAfterCancel();

			} else {

				Message.print(this.getClass().getSimpleName(),
						"Start processing images from point cloud for project '"
								+ project.getProjectFileName() + "'");

				// Check if we have a version-2 or version-3 project
				if (project.isVersion1()) {
					Message.print(this.getClass().getSimpleName(),
							"No version-2 or version-3 project");

					// Show a message box
					String title = Settings
							.getLanguage(
									"ext_panorama.process.images_from_pointcloud.dialog.title",
									"Process");
					String text = Settings
							.getLanguage(
									"ext_panorama.process.images_from_pointcloud.dialog.message3",
									"We need a version-2 or version-3 project");
					MessageDialog.showInfoDialog(this.panel, text, title);

					// Prepare monitor
					this.resetAfterCancel();

				} else {

					// Enabled and disabled the components
					this.refreshControls();

					// Reference for use in the thread
					final JPanel panel = this.panel;
					// Snapshot the chosen path into a local, so the worker thread keeps the file
					// this run was started with even if the select button later changes
					// e57FilePath.
					String e57FullPathName = this.e57FilePath;
					Message.print(this.getClass().getSimpleName(), "E57 file : "
							+ e57FullPathName);
					String panoramaName = "panorama1";
					String panoramaDirectoryName = project
							.getProjectDirectoryName()
							+ "/"
							+ panoramaName;

					// Copy the panorama template
					copyPanoramaTemplates(this.viewer, panoramaDirectoryName);

					// Replace the CRS template parameter
					processDirectoryWithTemplateParameterCRS(e57FullPathName,
							panoramaDirectoryName);

					// Get import locations file
					String csvFileName = getImportLocationsFile(panoramaDirectoryName);
					Message.print(this.getClass().getSimpleName(),
							"CSV locations file : " + csvFileName);

					// Get original directory
					String originalDirectoryName = panoramaDirectoryName
							+ "/original";
					Message.print(this.getClass().getSimpleName(),
							"Panorama original directory : "
									+ originalDirectoryName);
					String photoExtIncludingDot = project
							.getPhotoFileExtension();
					Message.print(this.getClass().getSimpleName(),
							"Image extension : " + photoExtIncludingDot);

					// Starts the thread and process the images
					new Thread(new Runnable() {

						public void run() {

							try {

								// Delete existing images
								deleteExistingPanoramaImages(originalDirectoryName, photoExtIncludingDot);

								// Delete existing panorama locations file
								deletePanoramaLocationFile(panoramaDirectoryName);

								// Reset resources
								projectDataType.resetResources();

								// Process E57 file to images and location file
								ExportVirtualImages.createImagesRowColumn(e57FullPathName,
										csvFileName, originalDirectoryName,
										photoExtIncludingDot, ProcessImagesFromPointCloudStep.this.progressBar.getMonitor());

								StatusList status = new StatusList();

								// Import photos
								ImportPhotoPositions2.importPhotos(
										panoramaName, project,
										new Properties(), status, ProcessImagesFromPointCloudStep.this.progressBar
												.getMonitor());

								// A non-empty status list is only logged; it does not make the run
								// fail, and the success dialog below is still shown.
								if (status.size() == 0) {
									Message.print(
											ProcessImagesFromPointCloudStep.class
													.getSimpleName(),
											"Import photos successful");
								} else {
									Message.printError(
											ProcessImagesFromPointCloudStep.class
													.getSimpleName(),
											"Import photos not successful");
								}


								projectDataType.resetResources();

								// Cancellation is checked only after export and import return;
								// until then the request reaches the work only through the monitor
								// passed to both calls.
								if (ProcessImagesFromPointCloudStep.this.progressBar
										.getMonitor().shouldCancel()) {
									Message.print(
											ProcessImagesFromPointCloudStep.class
													.getSimpleName(),
											"Cancelled images from point cloud processing");

									// Process was cancelled
									ProcessImagesFromPointCloudStep.this
											.cancelledMonitor();
								} else {

									// Disable cancelling and refresh the step states
									ProcessImagesFromPointCloudStep.this.wizard
											.getEventManager()
											.fireCanCancel(false);
									ProcessImagesFromPointCloudStep.this.wizard
											.getEventManager()
											.fireStepStatesChange();

									Message.print(ProcessImagesFromPointCloudStep.class
											.getSimpleName(),
											"Process images from point cloud successful");

									// Message dialog
									String title = Settings
											.getLanguage(
													"ext_panorama.process.images_from_pointcloud.dialog.title",
													"Process");
									String text = Settings
											.getLanguage(
													"ext_panorama.process.images_from_pointcloud.dialog.message4",
													"Process images from point cloud successful");
									MessageDialog.showInfoDialog(panel, text,
											title);

									// Process is finished
									ProcessImagesFromPointCloudStep.this
											.finishedMonitor();
								}

							} catch (Exception ex) {
								Message.printError(
										ProcessImagesFromPointCloudStep.class
												.getSimpleName(),
										ex,
										"Process images from point cloud not successful");

								// Message dialog
								String title = Settings
										.getLanguage(
												"ext_panorama.process.images_from_pointcloud.dialog.title",
												"Process");
								String text = Settings
										.getLanguage(
												"ext_panorama.process.images_from_pointcloud.dialog.message5",
												"Process images from point cloud not successful");
								// The exception message is appended to the dialog text, then
								// failedMonitor releases the processing state.
								MessageDialog.showErrorDialog(panel, text
										+ " " + ex.getMessage(), title);

								// Process failed
								ProcessImagesFromPointCloudStep.this
										.failedMonitor();
							}
						}
					}).start();
				}
			}
		}
		return true;
	}

	/**
	 * Cancel processing images from point cloud
	 *
	 * @return <code>true</code> if process is cancelled and <code>false</code>
	 * if the process couldn't be cancelled
	 */
	private boolean requestCancelProcess() {
		// Cancel progress monitor
		try {
			// Only raises the cancel flag; the worker thread notices it after export and import,
			// then calls cancelledMonitor. True means the request was sent, not that the work has
			// stopped.
			this.progressBar.getMonitor().requestCancel();

			return true;
		} catch (Exception ex) {
			Message.printError(
					ProcessImagesFromPointCloudStep.class.getSimpleName(), ex,
					"Error while cancelling process images from point cloud");
			return false;
		}
	}


	public final boolean cancelNow() {
		// Cancel progress monitor
		Message.print(this.getClass().getSimpleName(),
				"Cancel Process 'Images from Point Cloud'");

		return this.requestCancelProcess();
	}


	/**
	 * Stopping is not supported; a running process can only be cancelled.
	 */
	public final boolean stopNow() {
		return false;
	}


	public final boolean canDelegateToOrStartNow() {
		return true;
	}


	// ////////////////////////////////////////////////////////////////
	// Here methods of interface ActionListener
	// ////////////////////////////////////////////////////////////////

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() == this.selectButton) {

			// Select the E57 file
			String fullPathName = FileSelection
					.selectReadFile(
							Settings.getLanguage(
									"ext_panorama.process.images_from_pointcloud.select.title",
									"Select E57 file"),
							null,
							null,
							new String[]{"e57"},
							new String[]{"ASTM E57 format"});
			// Cleared first, so a cancelled dialog or a file without the lowercase ".e57" suffix
			// leaves no file selected; "SCAN.E57" is rejected because endsWith is case-sensitive.
			this.e57FilePath = null;
			if (fullPathName != null) {
				if (fullPathName.endsWith(".e57")) {
					this.e57FilePath = fullPathName;
				}
			}

			// If we have a E57 file enabled OK button
			this.refreshControls();
		}
	}
}
