/*
 * Copies a fixed list of folders and files from the opened project into a new template directory,
 * on a background thread, and reports progress and outcome through a progress bar and wizard
 * events. The constructor builds a panel with a name field and a delegate-job panel from the
 * viewer's task manager, with this step passed as that panel's listener. startNow checks the
 * project and the name, then starts a thread that runs createTemplate with the progress bar's
 * monitor. The thread ends through finishedMonitor, cancelledMonitor or failedMonitor, each of
 * which releases the task manager's hold on the step and re-enables the name field. processEvent
 * handles wizard activation, cancel and stop while that thread may still be running.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.publisher.util.TemplateParameters;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Files;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.TableLayout2;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.text_import.TextImport;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This step creates the template in a background thread and fires events to the
 * wizard.
 * <p/>
 * If the wizard is stopped while the template is created, processing continues
 * in the background. If the wizard is cancelled, the background job is asked to cancel.
 */
public final class ProcessTemplateStep
        implements
        IDelegateJobListener,
        I_WizardStep2 {

    // Data
    StandardWizard wizard;
    /**
     * Source of the task manager, the opened project's data, the existing templates and the
     * template target directory.
     */
    PanoramaViewer viewer;
    // Step Components
    private JPanel stepPanel;
    /**
     * Holds the template name; it is disabled while the task manager reports this step as
     * processing, so the name cannot change during a copy.
     */
    private JTextField nameField;
    // Delegate Job
    private TaskManager taskManager;
    /**
     * Its monitor is shared by the UI thread and the copy thread: a cancel request set on it in
     * processEvent is polled by createTemplate's copy loop and by the thread after the copy.
     */
    ToolProgressBar progressBar;

    /**
     * Creates a new step for creating the template and show its state.
     *
     * @param wizard wizard for this project
     * @param viewer panorama viewer
     */
    public ProcessTemplateStep(
            final StandardWizard wizard,
            final PanoramaViewer viewer) {
        // Init Parameter
        this.wizard = wizard;
        this.viewer = viewer;
        // Create Step Components
        this.stepPanel = WizardStyle.stepPanel();
        WizardStyle.stepTitle(this.stepPanel, this.getDescription());
        WizardStyle.text(this.stepPanel, Settings.getLanguage(
                "ext_panorama.process.template.text1",
                "Create template from the opened mapping run."), 10);
        // Create Delegate Job Components
        this.taskManager = this.viewer.getTaskManager();
        this.progressBar = new ToolProgressBar();
        JLabel label = OrbitComponents.createLabel(
                Settings.getLanguage(
                        "ext_panorama.process.template.name",
                        "Name") + " : ");
        this.nameField = OrbitComponents.createTextField();
        JPanel labelPanel = OrbitComponents.createPanel();
        labelPanel.setLayout(new TableLayout2(2, new Insets(10, 10, 10, 10), 5, 5));
        labelPanel.add(label);
        labelPanel.add(this.nameField, TableLayout2.place(true, false));
        this.stepPanel.add(labelPanel, VerticalLayout.place(0, true));
        // This step is passed in as the listener, which ties the panel's job state to the
        // isProcessing checks used throughout the class.
        JPanel delegatePanel = this.taskManager.getDelegateJobPanel2(this, this.progressBar, false, true, false);
        JPanel p4 = OrbitComponents.createPanel(new VerticalLayout());
        p4.add(delegatePanel, VerticalLayout.place(0, true));
        // Add Delegate Job Panel
        this.stepPanel.add(p4, VerticalLayout.place(10, true));
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage(
                "ext_panorama.process.template.name",
                "Template");
    }

    @Override
    public String getDescription() {
        return Settings.getLanguage(
                "ext_panorama.process.template.tooltip",
                "Create Template from Run");
    }

    @Override
    public JComponent getComponent() {
        return this.stepPanel;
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
        return true;
    }

    @Override
    public void activatedStep() {
        // Nothing to do
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    /**
     * Refreshes component state of the name field.
     */
    private void refreshNameField() {
        // Called after a job starts and at the end of every end path, so the field's state follows
        // the task manager rather than a local flag.
        if (this.taskManager.isProcessing(this)) {
            this.nameField.setEnabled(false);
        } else {
            this.nameField.setEnabled(true);
        }
    }

    @Override
    public void processEvent(final String key, final Object parameters) {
        // Only when no job of this step is running: enables finish and cancel and clears any
        // leftover cancel flag and task from an earlier run, so a new start is not seen as
        // cancelled at once.
        if (key.equals("activatedStep")) {
            if (!this.taskManager.isProcessing(this)) {
                // Enable Finish Now
                this.wizard.getEventManager().fireCanFinish(true);
                // Enable Cancel Now
                this.wizard.getEventManager().fireCanCancel(true);
                this.wizard.getEventManager().fireStepStatesChange();
                //Reset monitor
                progressBar.getMonitor().resetCancel();
                progressBar.resetTask();
            }
        } else if (key.equals("deactivatedStep")) {
        } else if (key.equals("cancelledWizard")) {
            // This Step was cancelled
            if (this.taskManager.isProcessing(this)) {
                // Only cancel when processing, otherwise do nothing
                String title = Settings.getLanguage(
                        "ext_panorama.process.template.dialog.title",
                        "Process");
                // Cancelling the wizard while copying shows this notice first, then requests
                // cancellation; the copy stops before its next entry and the thread takes the
                // cancelled path.
                String content = Settings.getLanguage(
                        "ext_panorama.process.template.dialog.message1",
                        "Creating template not finished yet.\nThe process will be cancel?");
                MessageDialog.showInfoDialog(this.stepPanel, content, title);
                // Cancel the task
                this.progressBar.getMonitor().requestCancel();
            }
        } else if (key.equals("stoppedWizard")) {
            // This Step was stopped
            if (this.taskManager.isProcessing(this)) {
                // Only stop when processing, otherwise do nothing
                String title = Settings.getLanguage(
                        "ext_panorama.process.template.dialog.title",
                        "Process");
                // Stopping only informs the user; no cancel is requested, so the thread keeps
                // copying and later shows its own result dialog.
                String content = Settings.getLanguage(
                        "ext_panorama.process.template.dialog.message2",
                        "Creating template not finished yet.\nProcessing will continue in background.");
                MessageDialog.showInfoDialog(this.stepPanel, content, title);
            }
        }
    }

    @Override
    public boolean delegateTo() {
        return false;
    }

    @Override
    public boolean startNow() {
        // Every path returns true, including failed checks; those are reported through
        // abortProcess and the monitor message instead of the return value.
        Message.print("ProcessTemplateStep", "Start Process 'Create Template'");
        this.progressBar.getMonitor().setMessage("");
        MoMaDataType momaData = this.viewer.getContext().getProjectDataType();
        // Without project data or a project there is nothing to copy, so the job is ended with an
        // empty message.
        if (momaData == null) {
            this.abortProcess();
            return true;
        }
        final Project project = momaData.getProject();
        if (project == null) {
            this.abortProcess();
            return true;
        }
        final String templateName = this.nameField.getText();
        // Rejects null, empty and whitespace-only names; an accepted name is used untrimmed, so
        // surrounding spaces stay in the directory name.
        if (templateName == null || templateName.trim().length() == 0) {
            this.abortProcess();
            // Set after abortProcess because abortProcess clears the message; in the other order
            // this hint would be wiped.
            this.progressBar.getMonitor().setMessage(
                    Settings.getLanguage(
                            "ext_panorama.process.template.message1",
                            "Enter a template name"));
            return true;
        }
        // Template names are compared case-insensitively
        boolean nameExists = false;
        // For example "Survey" is rejected when an existing template directory is named "survey";
        // the loop stops at the first match.
        for (File template : this.viewer.getProjectTemplates()) {
            if (templateName.equalsIgnoreCase(template.getName())) {
                nameExists = true;
                break;
            }
        }
        if (nameExists) {
            this.abortProcess();
            this.progressBar.getMonitor().setMessage(
                    Settings.getLanguage(
                            "ext_panorama.process.template.message2",
                            "Template name already exists"));
            return true;
        }
        Message.print("ProcessTemplateStep", "Start creating template for project '" +
                project.getProjectFileName() + "'");
        // Runs after all checks, so the field is disabled only for a job that actually goes ahead.
        this.refreshNameField();
        final JPanel panel = this.stepPanel;
        final ProcessTemplateStep step = this;
        // The thread is not joined; startNow returns at once, and the dialogs, wizard events and
        // monitor updates below happen on this background thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    createTemplate(step.viewer, project,
                            templateName, step.progressBar.getMonitor());
                    // createTemplate returns normally when cancelled, so the cancel flag is
                    // checked here to tell a cancelled copy from a completed one; files already
                    // copied are not removed.
                    if (step.progressBar.getMonitor().shouldCancel()) {
                        // Cancel
                        Message.print("ProcessTemplateStep", "Cancelled template creating");
                        step.cancelledMonitor();
                    } else {
                        // Disable Cancel Now
                        step.wizard.getEventManager().fireCanCancel(false);
                        step.wizard.getEventManager().fireStepStatesChange();
                        Message.print("ProcessTemplateStep", "Create template successful");
                        String title = Settings.getLanguage(
                                "ext_panorama.process.template.title",
                                "Process");
                        String content = Settings.getLanguage(
                                "ext_panorama.process.template.message3",
                                "Create template successful");
                        MessageDialog.showInfoDialog(panel, content, title);
                        step.finishedMonitor();
                    }
                } catch (Exception e) {
                    Message.printError("ProcessTemplateStep", e, "Create template not successful");
                    String title = Settings.getLanguage(
                            "ext_panorama.process.template.title",
                            "Process");
                    String content = Settings.getLanguage(
                            "ext_panorama.process.template.message4",
                            "Create template not successful");
                    MessageDialog.showErrorDialog(panel, content + " " + e.getMessage(), title);
                    step.failedMonitor();
                }
            }
        }).start();
        return true;
    }

    @Override
    public boolean cancelNow() {
        return false;
    }

    @Override
    public boolean canDelegateToOrStartNow() {
        return true;
    }

    @Override
    public boolean stopNow() {
        return false;
    }

    /**
     * The three end methods share finishTask, resetCancel and cancelProcess, which ends the task
     * manager's processing state for this step; refreshNameField must come after cancelProcess or
     * it would still see the step as processing and keep the field disabled.
     */
    protected void finishedMonitor() {
        this.progressBar.getMonitor().finishTask();
        this.progressBar.getMonitor().resetCancel();
        this.taskManager.cancelProcess(this);
        this.refreshNameField();
    }

    /**
     * Same as finishedMonitor, but leaves the cancelled text on the monitor for the user.
     */
    protected void cancelledMonitor() {
        this.progressBar.getMonitor().finishTask();
        this.progressBar.getMonitor().resetCancel();
        this.progressBar.getMonitor().setMessage(OrbitNaming.getCancelledText());
        this.taskManager.cancelProcess(this);
        this.refreshNameField();
    }

    /**
     * Same as finishedMonitor, but leaves the failed text on the monitor.
     */
    protected void failedMonitor() {
        this.progressBar.getMonitor().finishTask();
        this.progressBar.getMonitor().resetCancel();
        this.progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());
        this.taskManager.cancelProcess(this);
        this.refreshNameField();
    }

    /**
     * Take the MoMa Project and create a copy that can be used as a template.
     *
     * @param viewer       panorama viewer
     * @param project      project with data
     * @param templateName name of template (directory name)
     * @param monitor      to display the progress
     * @throws Exception on errors
     */
    protected static void createTemplate(
            PanoramaViewer viewer,
            Project project,
            String templateName,
            ProgressMonitor monitor) throws Exception {
        File projectDirectory = project.getProjectDirectory();
        // Create template target path
        File targetPath = viewer.getProjectTemplate(templateName);
        if (!targetPath.exists()) {
            targetPath.mkdir();
        }
        // Only create these folders and files from the project
        List<String> files = new ArrayList<String>();
        // Each folder comes before the entries inside it, so the copy loop, which walks the list
        // in order, creates a target folder before copying files into it.
        files.add("annotations");
        files.add("annotations/" + Files.replaceExtension("annotations.ovf", "olg"));
        files.add("annotations/" + Files.replaceExtension("annotations.ovf", "osl"));
        files.add("annotations/" + Files.replaceExtension("annotations.ovf", "ord"));
        files.add("dtm");
        files.add("dtm/" + Files.replaceExtension("dtm.dem", "olg"));
        files.add("dtm/" + Files.replaceExtension("dtm.dem", "ord"));
        files.add("envelope");
        files.add("envelope/" + Files.replaceExtension("envelope.ovf", "olg"));
        files.add("envelope/" + Files.replaceExtension("envelope.ovf", "ord"));
        files.add("metadata");
        files.add("ortho");
        files.add("ortho/" + Files.replaceExtension("ortho.omi", "olg"));
        // Adds planar1 to planar10, each with import, original and processed folders; only the
        // listed import files are copied, so original and processed are created empty.
        for (int i = 1; i < 11; i++) {
            String planar = "planar" + i;
            files.add(planar);
            files.add(planar + "/import");
            files.add(planar + "/import/import_locations.csv.import.ini");
            files.add(planar + "/import/import_locations.csv.model.ovf");
            files.add(planar + "/import/import_locations.ord");
            files.add(planar + "/original");
            files.add(planar + "/processed");
        }
        // Same layout as the planar loop, for panorama1 to panorama10.
        for (int i = 1; i < 11; i++) {
            String panorama = "panorama" + i;
            files.add(panorama);
            files.add(panorama + "/import");
            files.add(panorama + "/import/import_locations.csv.import.ini");
            files.add(panorama + "/import/import_locations.csv.model.ovf");
            files.add(panorama + "/import/import_locations.ord");
            files.add(panorama + "/original");
            files.add(panorama + "/processed");
        }
        files.add("pointcloud");
        files.add("pointcloud/import");
        files.add("pointcloud/import/import.ini");
        files.add(TextImport.getTextImportFileName("pointcloud/import"));
        files.add("pointcloud/" + Files.replaceExtension("point_cloud.opc", "olg"));
        files.add("pointcloud/" + Files.replaceExtension("point_cloud.opc", "ord"));
        files.add("pointcloud/" + Files.replaceExtension("point_cloud.opc", ".write.options.ini"));
        files.add("pointcloud_ortho");
        files.add("pointcloud_ortho/point_cloud_fixed.omi");
        files.add("pointcloud_ortho/point_cloud_height.omi");
        files.add("pointcloud_ortho/point_cloud_intensity.omi");
        files.add("pointcloud_ortho/point_cloud_rgb.omi");
        files.add("trajectory_simplified");
        files.add("trajectory_simplified/" + Files.replaceExtension("trajectory_simplified.ovt", "olg"));
        files.add("trajectory_simplified/" + Files.replaceExtension("trajectory_simplified.ovt", "ord"));
        files.add("trajectory");
        files.add("trajectory/import");
        files.add("trajectory/import/import_trajectory.csv.import.ini");
        files.add("trajectory/import/import_trajectory.csv.model.ovf");
        files.add("trajectory/import/import_trajectory.ord");
        files.add("trajectory/" + Files.replaceExtension("trajectory.ovf", "olg"));
        files.add("trajectory/" + Files.replaceExtension("trajectory.ovf", "ord"));
        // Both the old and the new project file names, plus their .moma companions, are listed;
        // whichever does not exist is skipped by the copy loop.
        files.add(MoMaNames.getOldOmrFile(projectDirectory).getName());
        files.add(MoMaNames.getNewOmrFile(projectDirectory).getName());
        files.add(MoMaNames.getOldOmrFile(projectDirectory).getName() + ".moma");
        files.add(MoMaNames.getNewOmrFile(projectDirectory).getName() + ".moma");
        files.add("panorama.ini");
        // The list has 180 entries, so the task runs from 0 to 180 and position is set to the
        // index before each entry, from 0 to 179.
        int end = files.size();
        monitor.newTask("Copy files...", 0.0, end);
        int i = 0;
        // Cancellation is checked only between entries, so a single file copy in progress is
        // always completed before the loop exits.
        while (i < end && !monitor.shouldCancel()) {
            monitor.position(i);
            String path = files.get(i);
            File source = new File(projectDirectory, path);
            // Entries missing from the project are skipped without error, so projects without,
            // say, a pointcloud folder still produce a template.
            if (source.exists()) {
                // Same relative path inside the template directory
                File target = new File(targetPath, path);
                Message.print("ProcessTemplateStep", "Create target file '" +
                        target.getPath() + "'");
                if (source.isDirectory()) {
                    // Directory
                    target.mkdir();
                } else {
                    // File, release it and copy
                    FileSystem.releaseFile(source.getPath());
                    Files.copyFile(source, target, null);
                }
            }
            i++;
        }
        // Remove template parameters from the copied moma file
        File target = MoMaNames.getOmrFileInDirectory(targetPath);
        TemplateParameters.removeTemplateParameters(target);
    }

    /**
     * Cancel the process.
     */
    private void abortProcess() {
        // Clears any earlier message and ends the processing state before refreshNameField, so the
        // field is re-enabled for another try.
        this.progressBar.getMonitor().setMessage("");
        this.taskManager.cancelProcess(this);
        this.refreshNameField();
    }
}
