/*
 * Lists groups of missing panorama files and photo positions found in the project directory, each
 * with a Delete button, and removes a chosen group. activatedStep rebuilds the list through
 * populateMissingFiles unless a deletion is running. Each button carries its group's type as its
 * action command, and actionPerformed passes that type to deleteMissingFile on a new thread.
 * deleteMissingFile disables all buttons and processes the first group of that type. It then saves
 * the image configuration and, on the event thread, re-enables the buttons and rebuilds the list.
 * The missingFiles array and the deleting flag are shared by the event thread and the worker.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.model.MissingFile;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectChecks;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**

 It displays missing Panoramas and Photo Positions and possibly deletes
 them in the file/DataSet.
 */
public final class DeleteMissingPanoramaStep implements I_WizardStep2, ActionListener {
	private PanoramaViewer panoramaViewer;
	private JPanel wizardPanel;// the main wizard main panel

	/**
	 * Emptied and refilled on each populateMissingFiles call.
	 */
	private JPanel missingFilesPanel;// the panel for the missing files

	// The found missing files
	private MissingFile[] missingFiles;

	// A deletion is running; the list is not rebuilt on activation
	private boolean deleting;

	public DeleteMissingPanoramaStep(PanoramaViewer panoramaViewer) {
		this.panoramaViewer = panoramaViewer;
		this.wizardPanel = WizardStyle.getPanel();
		WizardStyle.stepTitle(this.wizardPanel, getDescription());
		this.missingFilesPanel = OrbitComponents.createPanel(new VerticalLayout());
		this.missingFilesPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
		WizardStyle.component(this.wizardPanel, this.missingFilesPanel, 15);
	}

	/**
	 * Returns the name of this step
	 */
	@Override
	public final String getUserName() {
		return Settings.getLanguage("ext_panorama.generic.delete_missing_panorama.name", "Panoramas");
	}
	/**
	 * Returns a description.
	 */
	@Override
	public final String getDescription() {
		return Settings.getLanguage("ext_panorama.generic.delete_missing_panorama.tooltip", "Delete missing Panoramas");
	}
	/**
	 * Returns this step's component for the wizard
	 */
	@Override
	public final JComponent getComponent() {
		return this.wizardPanel;// the main panel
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
	 * Whether this step is logically completed (not just if it is valid)
	 */
	@Override
	public final boolean isCompleted() {
		return true;
	}
	/**
	 * This method is called when this step is activated by clicking on its
	 * tab
	 */
	@Override
	public final void activatedStep() {
		// Skipping the rebuild during a deletion keeps the array and buttons the worker is using
		// from being replaced mid-run.
		if (!this.deleting) {
			populateMissingFiles();
		}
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
	 * Fills the panel with the information on the Missing Panoramas.
	 */
	private void populateMissingFiles() {
		this.missingFilesPanel.removeAll();
		// The loop below takes the length of this array directly, so a null result would throw
		// here.
		this.missingFiles = MappingUtil.getMissingPanoramaFiles(this.panoramaViewer.getProject().getProjectDirectory());
		for (int i = 0; i < this.missingFiles.length; ++i) {
			MissingFile missingFile = this.missingFiles[i];
			String title = missingFile.getDescription();
			JLabel label = OrbitComponents.createLabel(title);
			JButton button = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.delete_missing_panorama.button", "Delete"));
			// The group's type becomes the action command, which actionPerformed reads to choose
			// what to delete.
			button.setActionCommand(missingFile.getType());
			button.addActionListener(this);

			JPanel headerPanel = OrbitComponents.createPanel(new HorizontalLayout());
			headerPanel.add(label, HorizontalLayout.place(0));

			JPanel togglePanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
			togglePanel.add(button);
			// Example: a group with three files shows "(# 3)" next to its button.
			String nbfile = "(# " + missingFile.countFiles() + ")";
			togglePanel.add(OrbitComponents.createLabel(nbfile));

			JPanel panel = OrbitComponents.createPanel(new VerticalLayout());
			panel.add(headerPanel, VerticalLayout.place(0));
			panel.add(togglePanel, VerticalLayout.place(2, true));

			this.missingFilesPanel.add(panel, VerticalLayout.place(10, true));
			// Stored on the MissingFile so deleteMissingFile can recolor the label and enable or
			// disable the button.
			missingFile.setLabel(label);
			missingFile.setButton(button);
		}
		// With no groups, "Nothing to delete." is shown between two blank spacer labels.
		if (this.missingFiles.length == 0) {
			this.missingFilesPanel.add(OrbitComponents.createLabel(" "), VerticalLayout.place(0));
			JLabel label = OrbitComponents.createLabel(
					Settings.getLanguage("ext_panorama.generic.delete_missing_panorama.label.nothing", "Nothing to delete."));
			this.missingFilesPanel.add(label, VerticalLayout.place(0));
			this.missingFilesPanel.add(OrbitComponents.createLabel(" "), VerticalLayout.place(0));
		}
		// Children change after the panel is on screen, so layout and painting must be refreshed.
		this.missingFilesPanel.revalidate();
		this.missingFilesPanel.repaint();
	}

	/**
	 * Runs on the worker thread started by actionPerformed; invokeAndWait below would throw if it
	 * were called from the event dispatch thread.
	 */
	protected final void deleteMissingFile(String type) {
		try {

			CursorManager.setBusyCursor();
			this.deleting = true;
			final MoMaDataType dataType = this.panoramaViewer.getContext().getProjectDataType();
			final Project project = dataType.getProject();
			File projectDirectory = project.getProjectDirectory();
			Message.print("DeleteMissingPanoramaStep", "Project directory : " + projectDirectory.getAbsolutePath());

			// setze alle Button auf disable
			for (int j = 0; j < this.missingFiles.length; j++) {
				// Every button is disabled before any work, so no second deletion can start; they
				// are re-enabled in the invokeAndWait block below.
				this.missingFiles[j].setButtonEnabled(false);
			}
			Message.print("DeleteMissingPanoramaStep", "Number of Missing-Files : " + this.missingFiles.length);
			for (int j = 0; j < this.missingFiles.length; j++) {
				MissingFile missingFile = this.missingFiles[j];
				// Only groups of the requested type are handled, and the break below stops after
				// the first match.
				if (!type.equals(missingFile.getType())) {
					continue;
				}
				// The label is highlighted while its group is processed and reset afterwards.
				missingFile.setLabelColor(true);
				// The two photo-position types delete image files on disk under panorama1/original
				// or panorama1/processed, each with its own file extension. The two image-file
				// types remove photo positions from the data set under panorama1.
				if (type.equals("missing_original_panorama_photo_positions.txt")) {
					File panoramas = new File(projectDirectory, "panorama1");
					File directory = new File(panoramas, "original");
					File fromDirectoryOriginal = MappingUtil.checkLinkDirectory(directory, false);
					MappingUtil.deleteImageFilesOnDisk(missingFile, fromDirectoryOriginal,
							project.getPhotoFileExtension());
				} else if (type.equals("missing_processed_panorama_photo_positions.txt")) {
					File panoramas = new File(projectDirectory, "panorama1");
					File directory = new File(panoramas, "processed");
					File fromDirectoryProcessed = MappingUtil.checkLinkDirectory(directory, false);
					MappingUtil.deleteImageFilesOnDisk(missingFile, fromDirectoryProcessed,
							Project.getProcessedPhotoFileExtension());
				} else if (type.equals("missing_original_panorama_image_files.txt")) {
					File allDirectory = new File(projectDirectory, "panorama1");
					MappingUtil.deletePhotoPositionsInDataSet(missingFile, allDirectory);
					// Reloads resources after the data set changed, so the data type reflects the
					// removed positions.
					dataType.resetResources(true);
				} else if (type.equals("missing_processed_panorama_image_files.txt")) {
					File allDirectory = new File(projectDirectory, "panorama1");
					MappingUtil.deletePhotoPositionsInDataSet(missingFile, allDirectory);
					dataType.resetResources(true);
				}
				missingFile.setLabelColor(false);
				break;
			}

			// aktualisiere das Config-File
			ProjectChecks.saveImageConfiguration(dataType.getProject(), null);
			// The image configuration is saved just before this. invokeAndWait blocks the worker
			// until the buttons are re-enabled and the list is rebuilt, so deleting stays true
			// until then.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					for (int j = 0; j < missingFiles.length; j++) {
						missingFiles[j].setButtonEnabled(true);
					}
					// und dann muessen wir nochmal die missing-Files anschauen, eventuell sind alle weg!
					populateMissingFiles();
				}
			});
			// Cleared only after the rebuild, so activatedStep cannot rebuild the list at the same
			// time.
			this.deleting = false;
			CursorManager.clearBusyCursor();
		} catch (Exception e) {
			// Any failure is logged, and the flag and the busy cursor are reset so the step can
			// rebuild and be used again.
			Message.printError("DeleteMissingPanoramaStep", e, "Error while delete missing file.");
			this.deleting = false;
			CursorManager.clearBusyCursor();
		}
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		if (ev.getSource() instanceof JButton) {
			final JButton button = (JButton) ev.getSource();
			final String type = button.getActionCommand();
			Message.print("DeleteMissingPanoramaStep", "Type : " + type);
			// A button without an action command starts no deletion.
			if (type == null) {
				return;
			}
			// The deletion runs off the event thread, so the UI keeps painting and
			// deleteMissingFile can safely call invokeAndWait.
			new Thread(new Runnable() {
				@Override
				public void run() {
					deleteMissingFile(type);
				}
			}).start();
		}
	}
}
