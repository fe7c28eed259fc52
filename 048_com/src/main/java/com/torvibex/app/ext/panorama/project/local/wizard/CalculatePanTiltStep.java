/*
 * Shows a camera's name, description and CRS, read from its directory, and recalculates Heading
 * and Tilt from the camera's photo positions on a background thread. The constructor reads the
 * camera attributes and builds the panel, and the Calculate button drives actionPerformed. That
 * method accepts only local projects of version 2 or higher, then starts a worker thread that
 * clears the data set items, runs PanTiltFromPositions.calculate against the progress monitor and
 * resets the data type's resources. The running flag is shared by the button handler, the worker
 * and activatedStep. While it is set, another press requests cancellation instead of starting a
 * second run.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.model.CameraAttributes;
import com.torvibex.app.ext.mapping.util.MappingFileUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.util.orientation.PanTiltFromPositions;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**

 Wizard step that calculates Heading and Tilt from the positions
 of the photos of a camera.
 */
public final class CalculatePanTiltStep implements I_WizardStep2, ActionListener {
	/**
	 * Localized title used for every info and error dialog this step shows, including those raised
	 * from the worker thread.
	 */
	static final String dialogTitle = Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.step.dialog.title",
			"Calculate Heading/Tilt");
	private StandardWizard wizard;// the wizard
	private PanoramaViewer panoramaViewer;
	/**
	 * Camera directory whose attributes are read in the constructor and which is handed to the
	 * calculation.
	 */
	private File cameraDirectory;

	private String userName;
	private String cameraDescription;
	/**
	 * Null when the directory has no camera attributes; the label then shows "(no CRS)" instead of
	 * the CRS.
	 */
	private String cameraCrs;
	JButton calculateButton;
	private JPanel panel;

	ToolProgressBar progressBar;

	/**
	 * Set by the worker thread when it starts and cleared in its finally block; read on the event
	 * thread to decide between starting a run and cancelling one.
	 */
	boolean running;

	public CalculatePanTiltStep(StandardWizard wizard, PanoramaViewer panoramaViewer, File cameraDirectory) {
		this.wizard = wizard;
		this.panoramaViewer = panoramaViewer;
		this.cameraDirectory = cameraDirectory;
		userName = "";
		cameraDescription = "";
		// When no attributes are found, the directory name is used as both name and description,
		// so the label still identifies the camera.
		CameraAttributes ca = MappingFileUtil.getCameraAttributes(this.cameraDirectory);
		if (ca == null) {
			this.userName = this.cameraDirectory.getName();
			this.cameraDescription = this.cameraDirectory.getName();
			this.cameraCrs = null;
		} else {
			this.userName = ca.getCameraName();
			this.cameraDescription = ca.getCameraDescription();
			this.cameraCrs = ca.getCameraCRS();
		}

		// Create the panel
		this.panel = WizardStyle.getPanel();
		// getDescription appends userName, so this call must come after userName is assigned
		// above.
		WizardStyle.stepTitle(this.panel, getDescription());
		// Text
		WizardStyle.text(this.panel, Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.text",
				"Calculate Heading and Tilt from positions for camera") + " : ", 10);
		// Example: name "cam1", description "front" and no CRS give "cam1 : front (no CRS)".
		String label = this.userName + " : " + this.cameraDescription;
		if (this.cameraCrs == null) {
			label += " (no CRS)";
		} else {
			label += " (crs " + this.cameraCrs + ")";
		}
		JLabel infoLabel = OrbitComponents.createLabel(label);
		infoLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
		WizardStyle.label(this.panel, infoLabel, 0);
		WizardStyle.text(this.panel, Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.text1",
				"Press the button below and calculates new Heading and Tilt angles from the sequence of photo positions") + " : ", 10);
		// add Button
		this.calculateButton = OrbitComponents
				.createButton(Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.calculate", "Calculate"));
		// The same listener handles both start and cancel, depending on the running flag.
		this.calculateButton.addActionListener(this);

		final JPanel buttonPanel = OrbitComponents.createPanel(new HorizontalLayout());
		buttonPanel.add(this.calculateButton, HorizontalLayout.place(0));
		WizardStyle.components(this.panel, new JComponent[] { buttonPanel }, 5);

		this.progressBar = new ToolProgressBar();
		// This bar's monitor is shared with the worker thread, which uses it to report progress,
		// to check for cancellation and to show the final message.
		this.panel.add(this.progressBar.getComponent(), VerticalLayout.place(2, true));
	}

	/**
	 * Checks if the camera given by the camera-name has a template for calculation of Pan/Tilt.
	 * They are checked from the Project as a comma separated list of camera-names.
	 */
	public static boolean hasPanTiltCalculate(Project project, String cameraName) {
		// A missing or blank property means no camera has the template. Example: "camA,camB" with
		// cameraName "camB" returns true. Entries are compared with equals and are not trimmed in
		// this method.
		String value = Project.getTemplatePanTiltCalculate(project.getProjectProperties());
		if (value == null || value.trim().length() == 0) {
			return false;
		}
		String[] s = Strings.split(value, ",");
		if (s == null || s.length == 0) {
			return false;
		}
		for (int i = 0; i < s.length; i++) {
			if (s[i].equals(cameraName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Liefert den Benutzernamen der Kamera
	 * @return userName
	 */
	public final String getUserName() {
		return this.userName;
	}
	/**
	 * Returns a description.
	 */
	@Override
	public final String getDescription() {
		// Example: user name "cam1" gives "Calculate Heading/Tilt cam1" with the default text, so
		// each camera's step reads differently in the wizard.
		return Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.description", "Calculate Heading/Tilt") + " " + this.userName;
	}
	/**
	 * Returns this step's component for the wizard
	 */
	@Override
	public final JComponent getComponent() {
		return this.panel;// the main panel
	}
	/**
	 * Returns the help component for display in a popup
	 */
	@Override
	public final JComponent getHelpComponent() {
		return null;
	}
	/**
	 * Whether this step is currently enabled
	 */
	@Override
	public final boolean isEnabled() {
		return true;
	}
	/**
	 * Whether this step is logically completed(not just if it is valid)
	 */
	@Override
	public final boolean isCompleted() {
		// Always complete and always allowed to proceed, so the wizard never waits for a
		// calculation to finish.
		return true;
	}
	/**
	 * This method is called when this step is activated by clicking on its
	 * tab
	 */
	@Override
	public final void activatedStep() {
		// The leftover message is cleared only when no run is active, so re-activating the tab
		// does not wipe the progress text of a running calculation.
		if (!this.running)
			this.progressBar.getMonitor().setMessage("");
	}
	/**
	 * Returns true if permitted to proceed from this step
	 */
	@Override
	public final boolean canProceed() {
		return true;
	}
	/**
	 * This method is called with the completion of some event
	 */
	@Override
	public final void processEvent(String event, Object data) {
	}


	/**
	 * Starts the calculation on a new thread, or, if one is running, asks it to cancel through the
	 * shared monitor.
	 */
	@Override
	public final void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == this.calculateButton) {
			if (this.running) {
				// Cancellation is cooperative: the calculation sees requestCancel through the
				// monitor, and the button text is restored only in the worker's finally block.
				this.calculateButton.setText(OrbitNaming.getCancellingText());
				this.progressBar.getMonitor().requestCancel();
			} else {
				final Project project = this.panoramaViewer.getProject();
				// Both checks show an error dialog and return before the button text changes or
				// any thread starts.
				if (!(project.getType() instanceof LocalProject)) {
					Message.printError("CalculatePanTiltStep", "Calculate only for local projects");
					String message = Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.step.dialog.message.error1",
							"Calculate only for local projects.");
					MessageDialog.showErrorDialog(this.panel, message, dialogTitle);
					return;
				}
				if (project.getVersion() < 2) {
					Message.printError("CalculatePanTiltStep", "Calculate only for projects with version 2 or higher");
					String message = Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.step.dialog.message.error2",
							"Calculate only for projects with version 2 or higher.");
					MessageDialog.showErrorDialog(this.panel, message, dialogTitle);
					return;
				}
				Message.print("CalculatePanTiltStep", "Calculate Pan/Tilt");
				// Copied into final locals so the anonymous Runnable can read them.
				final MoMaDataType dataType = this.panoramaViewer.getContext().getProjectDataType();
				final File cameraDirectory = this.cameraDirectory;
				Message.print("CalculatePanTiltStep", "Camera directory '" + cameraDirectory.getAbsolutePath() + "'");
				final JPanel panel = this.panel;
				this.calculateButton.setText(
						Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.cancel", "Cancel"));
				this.progressBar.getMonitor().setMessage("");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							running = true;
							// Remove all items from the data set
							dataType.removeDataSetItems();
							// Progress and cancellation both go through the monitor; a false
							// result is treated as a failed calculation.
							boolean isOk = PanTiltFromPositions.calculate(cameraDirectory, true, true,
									progressBar.getMonitor());
							// Resources are reset after every completed call, whether it was
							// cancelled or not, before the outcome is examined.
							dataType.resetResources();
							// Cancellation is checked before isOk, so a cancelled run always
							// reports "Canceled" whatever the calculation returned.
							if (progressBar.getMonitor().shouldCancel()) {
								Message.print("CalculatePanTiltStep", "Cancelled the Pan/Tilt calculation");
								String message = Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.step.dialog.message1",
										"Cancelled the Heading/Tilt calculation");
								MessageDialog.showInfoDialog(panel, message, dialogTitle);
								progressBar.getMonitor().finishTask();
								progressBar.getMonitor().setMessage("Canceled");
							} else {
								Message.print("CalculatePanTiltStep", "Calculation is ok? " + isOk);
								if (isOk) {
									progressBar.getMonitor().finishTask();
									progressBar.getMonitor().setMessage("");
								} else {
									Message.printError("CalculatePanTiltStep", "Error while calculating Pan and Tilt.");
									String message = Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.step.dialog.message.error3",
											"Error while calculating Heading and Tilt from photo positions.");
									MessageDialog.showErrorDialog(panel, message, dialogTitle);
									progressBar.getMonitor().finishTask();
									progressBar.getMonitor().setMessage("");
								}
							}
						} catch (Exception e) {
							// Any exception shows its message in an error dialog and sets the
							// monitor message to "Error"; the return still passes through finally.
							Message.printError("CalculatePanTiltStep", e, "Calculate Pan/Tilt not successful");
							String message = Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.step.dialog.message.error4",
									"Calculate Heading/Tilt not successful") + " : " + e.getMessage();
							MessageDialog.showErrorDialog(panel, message, dialogTitle);
							progressBar.getMonitor().finishTask();
							progressBar.getMonitor().setMessage("Error");
							return;
						} finally {
							// Runs on every path, so the button goes back to "Calculate" and a new
							// run can start.
							calculateButton.setText(Settings.getLanguage("ext_panorama.generic.calculate_pan_tilt.calculate", "Calculate"));
							running = false;
							// Clears a pending cancel request so the next run does not begin
							// already cancelled.
							progressBar.getMonitor().resetCancel();
						}
					}
				}).start();
			}
		}
	}
}
