/*
 * Runs one wizard step that imports the photo positions of a run's pending camera directories and
 * then rebuilds the run's envelopes and info configuration. A directory is pending when it is a
 * directory holding an import locations file but no locations.ovt. The Start button launches the
 * work on a background thread. While that runs, the running flag blocks a second start, keeps the
 * step from counting as completed or letting the wizard proceed, and cancel and finish stay off.
 * In every outcome, the thread's end clears the flag, resets the progress monitor and restores the
 * wizard's buttons and step states.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectChecks;
import com.torvibex.app.ext.panorama.project.local.wizard.ImportPhotoPositions2;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Step of the "Import &amp; Process Run" wizard: imports the photo positions of the camera
 * directories of the open run that have an import file (import/import_locations.csv) but no photo
 * data set yet, then makes the envelopes and reviews the data of the run.
 */
public final class OptimizeRunStep implements I_WizardStep2, ActionListener {

    private final StandardWizard wizard;
    private final PanoramaViewer viewer;
    private final JPanel panel;
    private final JButton startButton;
    private final ToolProgressBar progressBar;
    /**
     * Written by the worker thread and read by the wizard's calls; it is true from the click until
     * the finally block runs.
     */
    private boolean running;

    public OptimizeRunStep(StandardWizard wizard, PanoramaViewer viewer) {
        this.wizard = wizard;
        this.viewer = viewer;
        this.panel = WizardStyle.getPanel();
        WizardStyle.stepTitle(this.panel, getDescription());
        WizardStyle.text(this.panel, Settings.getLanguage("ext_panorama.run.optimize.text",
                "Press the button below to import the photo positions of the run and process it:"), 10);
        this.startButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.run.optimize.start", "Start"));
        this.startButton.addActionListener(this);
        WizardStyle.component(this.panel, this.startButton, 15);
        this.progressBar = new ToolProgressBar();
        this.panel.add(this.progressBar.getComponent(), VerticalLayout.place(5, true));
    }

    /**
     * @return The camera directories of a run whose photo positions are still to be imported.
     */
    static File[] getOptimizeDirectories(Project project) {
        ArrayList<File> result = new ArrayList<File>();
        // listFiles gives null when the project directory is missing or unreadable, and the loop
        // treats that as no directories.
        File[] directories = project.getProjectDirectory().listFiles();
        for (int i = 0; directories != null && i < directories.length; i++) {
            File importFile = new File(new File(directories[i], MoMaNames.DIRECTORY_IMPORT), MoMaNames.IMPORT_LOCATIONS_CSV_FILENAME);
            // A directory that already holds locations.ovt counts as imported, so running the step
            // again skips it; plain files are left out by isDirectory.
            if (directories[i].isDirectory() && importFile.isFile() && !new File(directories[i], "locations.ovt").exists()) {
                result.add(directories[i]);
            }
        }
        // The order follows listFiles, which guarantees none.
        return result.toArray(new File[0]);
    }

    /**
     * @return True if the run has photo positions to import.
     */
    public static boolean hasOptimizeObjects(Project project) {
        return project != null && getOptimizeDirectories(project).length > 0;
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("ext_panorama.run.optimize.step.username", "Import & Process");
    }

    @Override
    public String getDescription() {
        return Settings.getLanguage("ext_panorama.run.optimize.step.tooltip", "Import and process the data of the run");
    }

    @Override
    public JComponent getComponent() {
        return this.panel;
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isCompleted() {
        return !this.running;
    }

    @Override
    public void activatedStep() {
        // The button is off while a run is in progress or when nothing is left to import; this is
        // called again at the end of each run, so the button reflects what remains.
        this.startButton.setEnabled(!this.running && hasOptimizeObjects(this.viewer.getProject()));
    }

    @Override
    public boolean canProceed() {
        return !this.running;
    }

    @Override
    public void processEvent(String event, Object parameter) {
        if (event.equals("activatedStep")) {
            activatedStep();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        final Project project = this.viewer.getProject();
        // Clicks from other sources, clicks with no open project and clicks during a run are
        // ignored.
        if (event.getSource() != this.startButton || project == null || this.running) {
            return;
        }
        // Set before the thread starts, so a second click arriving in the meantime returns at the
        // check above.
        this.running = true;
        this.startButton.setEnabled(false);
        this.wizard.getEventManager().fireCanCancel(false);
        this.wizard.getEventManager().fireCanFinish(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatusList status = new StatusList();
                try {
                    // The directory list is computed again here, from the project captured at the
                    // click, not from whatever project the viewer shows later.
                    for (File directory : getOptimizeDirectories(project)) {
                        // Cancel is checked only between directories; breaking out of the loop
                        // still runs the envelope and save steps below on what was already
                        // imported.
                        if (progressBar.getMonitor().shouldCancel()) {
                            break;
                        }
                        // Every directory gets empty properties and the shared status list, so
                        // problems collect across all directories.
                        ImportPhotoPositions2.importPhotos(directory.getName(), project, new java.util.Properties(), status, progressBar.getMonitor());
                    }
                    project.checkEnvelope(true);
                    project.checkDisplayEnvelope();
                    ProjectChecks.saveInfoConfiguration(project, true, progressBar.getMonitor());
                    // Only the first status entry is shown, even when several directories reported
                    // problems.
                    if (status.size() > 0) {
                        MessageDialog.showErrorDialog(panel, status.get(0).getDetail(), getUserName());
                    }
                } catch (Exception e) {
                    Message.printError("OptimizeRunStep", e, "Error while importing and processing the run");
                    MessageDialog.showErrorDialog(panel, e.getMessage(), getUserName());
                } finally {
                    // Cleared before activatedStep, so the button state is worked out with the run
                    // over.
                    running = false;
                    progressBar.getMonitor().finishTask();
                    // Without this reset, a cancel from this run would stop the next one before
                    // its first directory.
                    progressBar.getMonitor().resetCancel();
                    activatedStep();
                    wizard.getEventManager().fireCanCancel(true);
                    wizard.getEventManager().fireCanFinish(true);
                    // Lets the wizard read isCompleted and canProceed again, and both are now
                    // true.
                    wizard.getEventManager().fireStepStatesChange();
                }
            }
        }).start();
    }
}
