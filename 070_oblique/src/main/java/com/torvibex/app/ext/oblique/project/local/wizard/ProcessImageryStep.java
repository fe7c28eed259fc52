/*
 * Wizard step that converts the original images of the current project into JPEG images in its
 * processed directory, which Project.getImageFile prefers. Pressing Start takes the project from
 * the viewer manager and runs processImagery on a new thread. It then returns to the Swing event
 * thread to show the count or a failure and to let the wizard finish. processImagery is static and
 * needs only the project, so it can run without the step.
 */
package com.torvibex.app.ext.oblique.project.local.wizard;

import com.torvibex.app.ext.oblique.client.manager.ObliqueViewerManager;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.tool.mapping.ObliqueNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.AbstractWizardStep;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Step processing the imagery of the current project: each original image (original/) is
 * written as the JPEG image the viewers show (processed/, same base name).
 */
public final class ProcessImageryStep extends AbstractWizardStep {

	private final SetupWizard wizard;
	private final ObliqueViewerManager manager;
	private final String subType;

	/**
	 * Created in createWizardComponents, so they exist only after the step's component is built.
	 */
	private JButton startButton;
	private JLabel statusLabel;

	/**
	 * @param wizard The wizard of the step.
	 * @param manager The oblique viewer manager, whose current project is processed.
	 * @param subType The subtype of the current project.
	 */
	public ProcessImageryStep(SetupWizard wizard, ObliqueViewerManager manager, String subType) {
		super(wizard, Settings.getLanguage("oblique.project.process.imagery.step.username", "Process Imagery"),
				Settings.getLanguage("oblique.project.process.imagery.step.description", "Process the imagery of the project")
						+ " (" + subType + ")");
		this.wizard = wizard;
		this.manager = manager;
		this.subType = subType;
	}

	@Override
	protected void createWizardComponents() {
		JPanel panel = generateBasicComponent();
		startButton = new JButton(Settings.getLanguage("oblique.project.process.imagery.step.start", "Start"));
		startButton.addActionListener(e -> startNow());
		statusLabel = new JLabel(" ");
		panel.add(startButton);
		panel.add(statusLabel);
		setComponent(panel);
	}

	/**
	 * Process the imagery of the current project in a thread.
	 */
	private void startNow() {
		// Taken once, before the thread starts, so the thread keeps working on this project even
		// if the manager switches to another.
		final Project project = manager.getProject();
		if (project == null) {
			return;
		}
		Message.print("ProcessImageryStep", "Start processing the '" + subType + "' imagery of '" + project.getProjectFileName() + "'");
		// Disabled while the thread runs, so Start cannot launch a second run; it is enabled again
		// when the thread ends.
		startButton.setEnabled(false);
		statusLabel.setText(Settings.getLanguage("oblique.project.process.imagery.step.running", "Processing..."));
		new Thread(() -> {
			String status;
			try {
				status = processImagery(project) + " " + Settings.getLanguage("oblique.project.process.imagery.step.count", "images processed");
			}
			catch (Exception ex) {
				Message.printError("ProcessImageryStep", ex, "Process the images not successful");
				status = Settings.getLanguage("oblique.project.process.imagery.step.failed", "Process the images not successful");
			}
			final String text = status;
			// Swing components must be changed on the event thread, hence invokeLater from the
			// worker thread.
			SwingUtilities.invokeLater(() -> {
				statusLabel.setText(text);
				startButton.setEnabled(true);
				// The step counts as completed and the wizard may finish even when processing
				// failed; cancelling is then turned off.
				setCompleted(true);
				wizard.getEventManager().fireCanFinish(true);
				wizard.getEventManager().fireCanCancel(false);
			});
		}).start();
	}

	/**
	 * Write each original image of a project as a JPEG image in its processed directory.
	 *
	 * @param project The project.
	 * @return The number of images written.
	 */
	public static int processImagery(Project project) throws Exception {
		File[] originals = new File(project.getProjectDirectory(), ObliqueNames.DIRECTORY_ORIGINAL).listFiles();
		// listFiles gives null when the original directory is missing or unreadable, and that
		// counts as zero images, not as an error.
		if (originals == null) {
			return 0;
		}
		File processed = new File(project.getProjectDirectory(), ObliqueNames.DIRECTORY_PROCESSED);
		// Makes sure the processed directory and its parents exist before the first write.
		processed.mkdirs();
		int count = 0;
		for (File original : originals) {
			// Subdirectories, and files that ImageIO cannot decode, give null and are skipped
			// without being counted.
			BufferedImage image = original.isFile() ? ImageIO.read(original) : null;
			if (image == null) {
				continue;
			}
			// JPEG has no alpha: draw the image on an RGB one
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(image, 0, 0, null);
			String name = original.getName();
			int dot = name.lastIndexOf('.');
			// The base name keeps everything before the last dot: "a.b.tif" becomes "a.b.jpg",
			// while ".tif", with its dot at 0, becomes ".tif.jpg". Originals that share a base
			// name, such as "x.png" and "x.tif", write the same file; the later one replaces the
			// earlier, and both are counted.
			if (ImageIO.write(rgb, "jpg", new File(processed, (dot > 0 ? name.substring(0, dot) : name) + ".jpg"))) {
				// Counted only when a JPEG writer accepted the image.
				count++;
			}
		}
		Message.print("ProcessImageryStep", count + " images processed for '" + project.getProjectFileName() + "'");
		return count;
	}
}
