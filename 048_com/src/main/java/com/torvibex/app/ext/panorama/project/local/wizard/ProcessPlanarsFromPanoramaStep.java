/*
 * Splits a panorama image into a series of planar images, either right away on a background thread
 * (startNow) or as a saved task that the task manager later runs through processTask. In both
 * paths the work follows the same order: choose a planarN directory under the project and copy the
 * template into it, put the panorama CRS and the camera parameters into the template's
 * placeholders, delete old planar images and the old locations.ovt, call
 * PlanarsFromPanorama.createPlanars, and, if that succeeds, import the new photos with
 * ImportPhotoPositions2. The GUI and the background thread share the progress bar's monitor.
 * cancelNow and the cancelledWizard event request a cancel on that monitor, and the finished,
 * cancelled and failed handlers release the task-manager registration and re-enable the controls.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.MappingFileUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.panorama.PlanarsFromPanorama;
import com.torvibex.app.ext.publisher.util.TemplateParameters;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.component.ONumericTextField;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ProcessPlanarsFromPanoramaStep implements IDelegateJobListener, ITaskListener, I_WizardStep2 {

    /**
     * Package-private so that the background Runnable in startNow can fire the cancel and
     * step-state events through step.wizard.
     */
    StandardWizard wizard;
    private PanoramaViewer viewer;
    private TaskManager taskManager;
    private JLabel descriptionLabel;
    /**
     * Its monitor is passed to createPlanars and importPhotos in startNow. cancelNow and the
     * cancelledWizard event set the cancel request on that same monitor, and the background thread
     * checks it once processing returns.
     */
    ToolProgressBar progressBar;
    private JPanel panel;
    /**
     * These five numeric fields and the replace check box hold the parameters that startNow reads
     * directly and saveTask writes into properties.ini. updateControlsEnabled disables all of them
     * while the task manager reports this step as processing.
     */
    private ONumericTextField planarCountField;
    private ONumericTextField tiltField;
    private ONumericTextField fovField;
    private ONumericTextField widthField;
    private ONumericTextField heightField;
    private JCheckBox replaceCheckBox;

    /**
     * Creates the wizard step.
     *
     * @param wizard StandardWizard
     * @param viewer PanoramaViewer
     */
    public ProcessPlanarsFromPanoramaStep(StandardWizard wizard, PanoramaViewer viewer) {
        // The fields must be assigned before buildStep, because buildStep reads
        // viewer.getTaskManager() and registers this step with it.
        this.wizard = wizard;
        this.viewer = viewer;
        buildStep();
    }

    /**
     * Gets planar template file
     *
     * @param viewer PanoramaViewer
     * @return File
     */
    private static File getPlanarTemplateFile(PanoramaViewer viewer) {
        // Resolves <extension home>/planars_from_panorama/templates/planar. This is the directory
        // that copyTemplateDirectory copies into every new planar folder.
        File home = viewer.getContext().getExtensionHome();
        File planarsFromPano = new File(home, "planars_from_panorama");
        File template = new File(planarsFromPano, "templates");
        return new File(template, "planar");
    }

    /**
     * Check, if split panorama image is possible
     *
     * @param viewer PanoramaViewer
     * @return true/false
     */
    public static boolean canSplitPanoramaImages(PanoramaViewer viewer) {
        // Only checks that the template directory exists; its contents are not inspected.
        File templateFile = getPlanarTemplateFile(viewer);
        return templateFile.exists();
    }

    /**
     * Builds the user interface of the step.
     */
    private void buildStep() {
        // Builds the title, the parameter table, the replace check box and the delegate-job panel
        // in that vertical order, and stores the results in the fields that the other methods
        // read.
        panel = WizardStyle.getPanel();

        // Title of Step
        WizardStyle.stepTitle(panel, getDescription());
        WizardStyle.text(panel, Settings.getLanguage("ext_panorama.process.planars_from_panorama.text1",
                "Splits a panorama image into a series of planar images."), 2);

        // Define Task Manager.
        taskManager = viewer.getTaskManager();
        // Registering this step as a task listener lets the task manager call getLabel,
        // processTask and removeTask on it; each of those first filters by task type.
        taskManager.addTaskListener(this);

        // Define Progress Bar
        progressBar = new ToolProgressBar();

        // Description labels
        descriptionLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "ext_panorama.process.planars_from_panorama.text2", "Split into multiple planar images can take some time."));

        // Define parameters for processing
        planarCountField = OrbitComponents.createNumericTextField(4.0, 3, 6);

        // These defaults (4 planars, tilt 0, FOV 90, width and height 1000) match the default
        // values that processTask passes to Numbers when it reads the saved properties.
        tiltField = OrbitComponents.createNumericTextField(0.0, 6, 6);
        fovField = OrbitComponents.createNumericTextField(90.0, 6, 6);

        widthField = OrbitComponents.createNumericTextField(1000.0, 3, 6);
        heightField = OrbitComponents.createNumericTextField(1000.0, 3, 6);

        // A two-column table, so each label added below lands in the left column and its field in
        // the right column of the same row.
        JPanel paramPanel = OrbitComponents.createPanel(new TableLayout(2, new Insets(0, 0, 0, 0), 5, 2));

        paramPanel.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.planars_from_panorama.planar_count",
                "Planar count") + " : "));
        paramPanel.add(planarCountField);

        paramPanel.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.planars_from_panorama.tilt",
                "Tilt") + " : "));
        paramPanel.add(tiltField);

        paramPanel.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.planars_from_panorama.fov",
                "FOV") + " : "));
        paramPanel.add(fovField);

        paramPanel.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.planars_from_panorama.width",
                "Width") + " : "));
        paramPanel.add(widthField);

        paramPanel.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.planars_from_panorama.height",
                "Height") + " : "));
        paramPanel.add(heightField);

        // Parameter panel
        JPanel pp = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        pp.add(paramPanel);

        panel.add(pp, VerticalLayout.place(2, true));

        // Replace planar images?
        replaceCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage(
                "ext_panorama.process.planars_from_panorama.checkbox.replace", "Replace Planars"));
        // Selected by default, so the planar images go to planar1 and any old images there are
        // deleted before processing. Clearing it makes getPlanarDirectoryName pick the first free
        // planarN instead.
        replaceCheckBox.setSelected(true);

        JPanel cbp = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cbp.add(replaceCheckBox);

        panel.add(cbp, VerticalLayout.place(2, true));

        JPanel delPan = OrbitComponents.createPanel(new VerticalLayout());
        // This step is passed as the job listener, and the panel gets the shared progress bar, the
        // same one whose monitor the background run reports to.
        delPan.add(taskManager.getDelegateJobPanel(this, progressBar, false, true, false), VerticalLayout.place(0, true));
        delPan.add(descriptionLabel, VerticalLayout.place(2, true));

        panel.add(delPan, VerticalLayout.place(5, true));
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("ext_panorama.process.planars_from_panorama.name", "Planar Pano");
    }

    @Override
    public String getDescription() {
        return Settings.getLanguage("ext_panorama.process.planars_from_panorama.tooltip", "Planars from Panorama");
    }

    @Override
    public JComponent getComponent() {
        return panel;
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
        // Always completed, so the wizard can finish whether or not processing was started.
        return true;
    }

    @Override
    public void activatedStep() {
        // nothing to do here
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    /**
     * Update controls enabled:
     * <ul>
     * <li>Controls disabled, if process is running</li>
     * <li>Controls enabled, if process not running</li>
     * </ul>
     */
    private void updateControlsEnabled() {
        // Reads the task manager's processing state for this step. The monitor handlers call it
        // only after taskManager.cancelProcess, so the controls reflect the state left by that
        // call.
        if (taskManager.isProcessing(this)) {
            planarCountField.setEnabled(false);
            tiltField.setEnabled(false);
            fovField.setEnabled(false);
            widthField.setEnabled(false);
            heightField.setEnabled(false);
            replaceCheckBox.setEnabled(false);
        } else {
            planarCountField.setEnabled(true);
            tiltField.setEnabled(true);
            fovField.setEnabled(true);
            widthField.setEnabled(true);
            heightField.setEnabled(true);
            replaceCheckBox.setEnabled(true);
        }
    }

    @Override
    public void processEvent(String event, Object obj) {
        // Enable controls if wizard page activated and no process running
        if (event.equals("activatedStep")) {
            // When the step is shown again and nothing is running, finish and cancel are
            // re-allowed and the leftover state of an earlier run is cleared from the progress
            // bar.
            if (!taskManager.isProcessing(this)) {
                wizard.getEventManager().fireCanFinish(true);
                wizard.getEventManager().fireCanCancel(true);
                wizard.getEventManager().fireStepStatesChange();

                // Clearing an old cancel request matters: otherwise the next run's shouldCancel
                // check would see it and report the new run as cancelled.
                progressBar.getMonitor().resetCancel();
                progressBar.resetTask();
            }
        }
        if (event.equals("deactivatedStep")) {
        }

        if (event.equals("cancelledWizard")) {
            // if process running?
            if (taskManager.isProcessing(this)) {
                // Cancelling the wizard while processing first informs the user, then requests a
                // cancel on the shared monitor. The background thread acts on that request only
                // through the monitor.
                String title = Settings.getLanguage("ext_panorama.process.planars_from_panorama.dialog.title",
                        "Process");
                String message = Settings.getLanguage("ext_panorama.process.planars_from_panorama.dialog.message1",
                        "Processing into multiple planar images not finished yet.\nThe process will be cancel?");

                MessageDialog.showInfoDialog(panel, message, title);

                progressBar.getMonitor().requestCancel();
            }
        }

        // If we close the wizard
        if (event.equals("stoppedWizard")) {
            // if process running?
            if (taskManager.isProcessing(this)) {
                // Closing the wizard only shows a message; no cancel is requested, so the
                // background thread keeps running.
                String title = Settings.getLanguage("ext_panorama.process.planars_from_panorama.dialog.title",
                        "Process");
                String message = Settings.getLanguage("ext_panorama.process.planars_from_panorama.dialog.message2",
                        "Processing into multiple planar images not finished yet.\nProcessing will continue in background.");

                MessageDialog.showInfoDialog(panel, message, title);
            }
        }
    }

    /*
     * PROCESSING * * * * * * * *
     */
    /**
     * Resets the monitor and controls when the task finished.
     */
    protected final void finishedMonitor() {
        // Called from the background thread on success. The progress task is finished and the
        // cancel flag cleared before the task-manager registration is dropped, and the controls
        // are refreshed last.
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();

        taskManager.cancelProcess(this);

        updateControlsEnabled();
    }

    /**
     * Resets the monitor and controls when the task was cancelled.
     */
    protected final void cancelledMonitor() {
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();

        // Same order as finishedMonitor, except that the cancelled text replaces the progress
        // message so the user can tell the outcome apart.
        progressBar.getMonitor().setMessage(OrbitNaming.getCancelledText());

        taskManager.cancelProcess(this);

        updateControlsEnabled();
    }

    /**
     * Resets the monitor and controls when the task failed.
     */
    protected final void failedMonitor() {
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();

        // Same order as cancelledMonitor, but with the failed text. It is used both when
        // createPlanars returns false and when the background thread catches an exception.
        progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());

        taskManager.cancelProcess(this);

        updateControlsEnabled();
    }

    /**
     * Reset step monitor.
     */
    private void resetStep() {
        // Used by startNow when there is no project or the project is version 1. Nothing was
        // started yet, so only the message is cleared and the registration released; finishTask is
        // not called.
        progressBar.getMonitor().setMessage("");

        taskManager.cancelProcess(this);

        updateControlsEnabled();
    }

    /**
     * Returns the locations ov file path based on a project directory.
     *
     * @param run project
     * @return String path
     */
    private static String getLocationsFilePath(Project run) {
        // Get original folder
        // panorama1/locations.ovt
        String projectPath = run.getProjectDirectoryName() + "/panorama1";
        // Get panorama location properties
        return projectPath + "/locations.ovt";
    }

    /**
     * Creates the path where to store csv file.
     *
     * @param projectPath The path of the project of the planars output directory.
     * @return The path of the location in CSV format.
     */
    private static String getImportLocationsCsvPath(String projectPath) {
        
        // Creates the import folder under the planar directory when it is missing. For example, a
        // planarDirectory of "proj/planar2" gives "proj/planar2/import/import_locations.csv". The
        // CSV file itself is not created here; only its path is handed to createPlanars.
        File importPathFile = new File(projectPath, "import");
        
        if(!FileSystem.exists(importPathFile.getPath())) {
            importPathFile.mkdirs();
        }
        File csvFile = new File(importPathFile, "import_locations.csv");

        return csvFile.getPath();
    }

    /**
     * Copies the planar template to the given directory.
     */
    private static void copyTemplateDirectory(PanoramaViewer viewer, String planarDirectory) {
        // Any exception is only logged, so the callers go on to the CRS and camera substitution
        // whether or not the copy succeeded.
        try {
            // Copy planar template
            Files.copyDirectory(getPlanarTemplateFile(viewer), new File(planarDirectory), true, null, true);
        } catch (Exception e) {
            Message.printError("ProcessPlanarsFromPanoramaStep", e, "Error while copy directory.");
        }
    }

    /**
     * Deletes the old planar images.
     *
     * @param originalPath The original path.
     * @param extension The extension.
     */
    protected static void deleteExistingPlanarImages(String originalPath, String extension) {
        // Builds a glob from the extension; for example, an extension of ".jpg" gives the pattern
        // "*.jpg" in the planar original directory. Errors are logged and not rethrown.
        try {
            File directory = new File(originalPath);
            String pattern = "*" + extension;

            // find all planars
            String[] files = Files.listFiles(directory, pattern, false);

            // release and delete all planars
            for (int i = 0; i < files.length; i++) {
                // Each file is released through FileMonitor before it is deleted.
                FileMonitor.releaseFile(files[i]);
                Files.deleteFile(new File(files[i]), false);
            }
        } catch (Exception e) {
            Message.printError("ProcessPlanarsFromPanoramaStep", e, "Error while delete existing planar images.");
        }
    }

    /**
     * Deletes the planar location file.
     *
     * @param locationDir The location directory.
     */
    protected static void deletePlanarLocationFile(String locationDir) {
        // Removes locations.ovt from the planar directory itself, not from panorama1. When the
        // file is absent, nothing is done.
        try {
            File locationFile = new File(locationDir, "locations.ovt");

            // Does the location file exist?
            if (FileSystem.exists(locationFile.getPath())) {
                FileMonitor.releaseFile(locationFile.getPath());
                // and delete the old location file
                Files.deleteFile(new File(locationFile.getPath()), false);
            }
        } catch (Exception e) {
            Message.printError("ProcessPlanarsFromPanoramaStep", e, "Error while delete existing planar location file.");
        }
    }

    /**
     * Applies the properties of a project {@code locationFile} to the given
     * {@code directory}.
     *
     * @param locationFile The location file.
     * @param directory The directory.
     */
    private static void applyProjectCrsToDirectory(String locationFile, String directory) {
        // Reads the panorama locations file as a PhotoProject, takes its CRS and substitutes it
        // for {PARAM_CRS} in the files of the planar directory. It must run after
        // copyTemplateDirectory, because it processes the copied template files.
        try {
            // set crs
            PhotoProject project = PhotoProject.readFromFile(locationFile);

            Properties templateProps = new Properties();
            // Properties rejects null values, so a project without a CRS throws here; the
            // exception is caught and logged below, and the placeholder stays unreplaced.
            templateProps.setProperty("{PARAM_CRS}", project.getCRS());

            File planarFile = new File(directory);
            // Process copy directory
            TemplateParameters.processDirectory(planarFile, templateProps);
        } catch (Exception e) {
            Message.printError("ProcessPlanarsFromPanoramaStep", e, "Error while process directory with template"
                    + " parameter CRS.");
        }
    }

    /**
     * Replaces placeholder in camera properties in the import locations ord
     * file of {@code locationFile}.
     *
     * @param locationFile The planar directory.
     * @param tilt Camera tilt.
     * @param fov Camera FOV.
     * @param width Camera width.
     * @param height Camera height.
     */
    private static void applyCameraParametersToLocations(File locationFile, double tilt, double fov, int width, int height) {
        // Finds the import locations ord file inside the planar directory and replaces four
        // placeholders, each named from a PhotoAttributes camera attribute, with the values as
        // text. For example, tilt 0.0 becomes "0.0" and width 1000 becomes "1000".
        try {
            // get ord location file
            File ordLocationsFile = MappingFileUtil.getImportLocationsOrd(locationFile);
            // When no ord file is found, an error is logged and the method returns normally, so
            // processing continues with the placeholders unreplaced.
            if (ordLocationsFile != null) {
                Properties templateProps = new Properties();
                templateProps.setProperty(TemplateParameters.getTemplateParameterName(PhotoAttributes.CAMERA_DELTA_TILT.getName()),
                        "" + tilt);
                templateProps.setProperty(TemplateParameters.getTemplateParameterName(PhotoAttributes.CAMERA_FOV.getName()),
                        "" + fov);
                templateProps.setProperty(TemplateParameters.getTemplateParameterName(PhotoAttributes.CAMERA_WIDTH.getName()),
                        "" + width);
                templateProps.setProperty(TemplateParameters.getTemplateParameterName(PhotoAttributes.CAMERA_HEIGHT.getName()),
                        "" + height);

                // Process ord file.
                TemplateParameters.processFile(ordLocationsFile, templateProps);
            } else {
                Message.printError("ProcessPlanarsFromPanoramaStep", "Can't process import locations ord file with parameters!");
            }

        } catch (Exception e) {
            Message.printError("ProcessPlanarsFromPanoramaStep", e, "Error while process import locations ord file with parameters.");
        }
    }

    /**
     * Gets the name of the planar directory.
     *
     * @param replacePlanars replace planars?
     * @param run The project.
     * @return the name of the planar directory.
     */
    private static String getPlanarDirectoryName(boolean replacePlanars, Project run) {
        // In replace mode the name is always planar1. Otherwise the loop counts up from 1 until a
        // name does not exist under the project directory; with planar1 and planar2 present, the
        // result is planar3.
        String planarDirName = "planar1";

        if (replacePlanars) {
            planarDirName = "planar1";
        } else {
            int cnt = 1;
            planarDirName = "planar" + cnt;

            File directory = run.getProjectDirectory();
            File testDir = new File(directory, planarDirName);

            // Does a directory exists?
            while (testDir.exists()) {
                // another directory
                cnt++;

                planarDirName = "planar" + cnt;
                testDir = new File(directory, planarDirName);
            }
        }
        return planarDirName;
    }

    /*
     * TASKS * * * * * * * *
     */
    @Override
    public String getLabel(ProcessTask task) {
        try {
            // A task belongs to this step when it matches the extension home directory's name
            // together with the fixed name below. saveTask registers tasks with this same pair.
            String extensionDirPath = viewer.getContext().getExtensionHome().getName();
            String name = "Process_Planars_From_Panorama";

            // Returning null for other task types lets other listeners supply their label.
            if (!TaskSeriesManager.correctTaskType(task, extensionDirPath, name)) {
                return null;
            }

            // Run file
            File runFile = task.getRunFile();
            // For this task type, a missing run file, properties file or property set produces an
            // explanatory text instead of MESSAGE_3.
            if ((runFile == null) || (!FileSystem.exists(runFile.getPath()))) {
                return "No run file found";
            }

            String taskId = task.getTaskId();

            // Get property file
            File propFile = TaskSeriesManager.getTargetTaskIdFile(taskId, "properties.ini");
            if (propFile == null) {
                return "No properties file found";
            }

            Properties properties = Resources.getProperties(propFile.getPath());
            if (properties == null) {
                return "No properties found";
            }

            // return String
            return TaskSeriesManager.MESSAGE_3;
        } catch (Exception e) {
            Message.printError("ProcessPlanarsFromPanoramaStep", e, "Error while get label 'Process_Planars_From_Panorama'");

            return null;
        }
    }

    @Override
    public void processTask(ProcessTask task) {
        // Runs a task saved by saveTask. The parameters come from the import task's properties.ini
        // rather than from the GUI, but the preparation and processing order matches startNow.
        String extensionDirPath = viewer.getContext().getExtensionHome().getName();
        String name = "Process_Planars_From_Panorama";

        if (!TaskSeriesManager.correctTaskType(task, extensionDirPath, name)) {
            return;
        }
        try {
            // Run file
            File runFile = task.getRunFile();
            String runLocation = runFile.getPath();

            Message.print("ProcessPlanarsFromPanoramaStep", "Run location : " + runLocation);

            ProgressMonitor monitor = task.getProgressMonitor();

            // The project is opened from the run file path and closed again below, after
            // processing or failure.
            Project run = viewer.getRun(runLocation);
            // if get run
            if (run == null) {
                Message.print("ProcessPlanarsFromPanoramaStep", "Processing planars from panorama failed, no run found");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);

                return;
            }

            // This flag keeps the final block from setting PROGRESS_READY after a step has already
            // set PROGRESS_FAILED.
            boolean processFailed = false;
            try {
                // Get import task
                ImportTask importTask = task.getImportTask();
                // and get task_id
                String taskID = importTask.getId();

                // Get target task id file
                File propFile = TaskSeriesManager.getTargetTaskIdFile(taskID, "properties.ini");
                if (propFile == null) {
                    Message.print("ProcessPlanarsFromPanoramaStep", "Processing planars from panorama failed, no target task-id file found");
                    task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                    processFailed = true;
                } else {
                    // OK
                    Message.print("ProcessPlanarsFromPanoramaStep", "Target task-id file is " + propFile.getAbsolutePath());

                    // Run location properties
                    String locationCrsPath = getLocationsFilePath(run);
                    Message.print("ProcessPlanarsFromPanoramaStep", "Panorama locations file : " + locationCrsPath);

                    Properties properties = Resources.getProperties(propFile.getPath());

                    // Concatenating with "" turns a missing key into the text "null", which
                    // Numbers then parses with the given default.
                    boolean replacePlanars = Numbers.getBoolean("" + properties.get("replace_planars"), true);
                    Message.print("ProcessPlanarsFromPanoramaStep", "Replace planars : " + replacePlanars);

                    // The planar directory is chosen here, at run time, so without replace mode
                    // the first planarN that is free when the task runs is used.
                    String planarDirName = getPlanarDirectoryName(replacePlanars, run);
                    String planarDirectory = run.getProjectDirectoryName() + "/" + planarDirName;

                    // Copy planar template directory
                    copyTemplateDirectory(viewer, planarDirectory);

                    // Apply properties of the project to the given directory.
                    applyProjectCrsToDirectory(locationCrsPath, planarDirectory);

                    String csvLocationPath = getImportLocationsCsvPath(planarDirectory);
                    Message.print("ProcessPlanarsFromPanoramaStep", "CSV locations file : " + csvLocationPath);

                    String planarOriginalDir = planarDirectory + "/original";
                    Message.print("ProcessPlanarsFromPanoramaStep", "Planar original directory : " + planarOriginalDir);

                    // Image extension for project
                    String extension = run.getPhotoFileExtension();
                    Message.print("ProcessPlanarsFromPanoramaStep", "Planar extension : " + extension);

                    // Getting perameters from task-id.
                    Message.print("ProcessPlanarsFromPanoramaStep", "Target task-id file is " + propFile.getAbsolutePath());

                    // Get Planar count value from target task-id file.
                    int planarCount = Numbers.getInteger("" + properties.get("planar_count"), 4);
                    Message.print("ProcessPlanarsFromPanoramaStep", "Planar count : " + planarCount);

                    // Get Tilt value from target task-id file.
                    double tilt = Numbers.getDouble("" + properties.get("tilt"), 0.0);
                    Message.print("ProcessPlanarsFromPanoramaStep", "Tilt : " + tilt);

                    // Get FOV value from target task-id file.
                    double fov = Numbers.getDouble("" + properties.get("fov"), 90.0);
                    Message.print("ProcessPlanarsFromPanoramaStep", "FOV : " + fov);

                    // Get Width value from target task-id file.
                    int width = Numbers.getInteger("" + properties.get("width"), 1000);
                    Message.print("ProcessPlanarsFromPanoramaStep", "Width : " + width);

                    // Get Height value from target task-id file.
                    int height = Numbers.getInteger("" + properties.get("height"), 1000);
                    Message.print("ProcessPlanarsFromPanoramaStep", "Height : " + height);

                    String orientation = "";

                    // Read from the "heading" key, which saveTask always writes as "true".
                    boolean relativePan = Numbers.getBoolean("" + properties.get("heading"), true);
                    Message.print("ProcessPlanarsFromPanoramaStep", "Relative pan? " + relativePan);

                    // Apply camera parameters to the import locations file
                    applyCameraParametersToLocations(new File(planarDirectory), tilt, fov, width, height);

                    // Delete existing planars
                    deleteExistingPlanarImages(planarOriginalDir, extension);

                    // Delete existing location file
                    deletePlanarLocationFile(planarDirectory);

                    // Process planars from panorama
                    boolean isProcessed = PlanarsFromPanorama.createPlanars(locationCrsPath, csvLocationPath,
                            planarOriginalDir, extension,
                            planarCount, tilt, fov, width,
                            height, orientation, relativePan, monitor);

                    // Only a successful createPlanars leads to the photo import. The status list
                    // passed to importPhotos is not inspected here, so import problems do not
                    // change the task result.
                    if (isProcessed) {
                        Properties planarsProperties = new Properties();
                        ImportPhotoPositions2.importPhotos(planarDirName, run, planarsProperties, new StatusList(), monitor);
                    } else {
                        Message.print("ProcessPlanarsFromPanoramaStep", "Process planars from panorama not successful");
                        task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                        processFailed = true;
                    }
                }
            } catch (Exception mime) {
                Message.printError("ProcessPlanarsFromPanoramaStep", mime, "Process planars from panorama not successful");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                processFailed = true;
            }
            // The run is closed whether processing succeeded or the inner catch handled an
            // exception, and before the final progress state is set.
            run.close();

            // Final message
            if (monitor.shouldCancel()) {
                // A cancel request takes precedence: it sets PROGRESS_CANCELLED even when
                // PROGRESS_FAILED was already set above.
                Message.print("ProcessPlanarsFromPanoramaStep", "Cancelled planars from panorama processing");

                // For task progress report
                task.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
            } else if (!processFailed) {
                Message.print("ProcessPlanarsFromPanoramaStep", "Process planars from panorama successful");
                // For task progress report
                task.setProgress(TaskSeriesManager.PROGRESS_READY);
            }
        } catch (Exception e) {
            // Exceptions raised outside the inner try, such as a failure while reading the run
            // file path, are only logged; no progress state is set in this path.
            Message.printError("ProcessPlanarsFromPanoramaStep", e, "Error while process task 'Process_Planars_From_Panorama'");
        }
    }

    @Override
    public void removeTask(ProcessTask task) {
        String extensionDirPath = viewer.getContext().getExtensionHome().getName();
        String name = "Process_Planars_From_Panorama";

        if (!TaskSeriesManager.correctTaskType(task, extensionDirPath, name)) {
            return;
        }
    }

    /**
     * Save task with task-manager, if is possible.
     *
     * @return true - ok, false - no project
     */
    private boolean saveTask() {
        // Registers a task for the current project file, then writes the GUI values into that
        // task's properties.ini. These keys must match the ones that processTask reads.
        try {
            MoMaDataType dataType = viewer.getContext().getProjectDataType();
            if (dataType == null) {
                return false;
            }
            Project run = dataType.getProject();
            String runLocation = run.getProjectFile().getPath();

            String extensionDirPath = viewer.getContext().getExtensionHome().getName();
            String name = "Process_Planars_From_Panorama";

            String taskID = taskManager.saveTask(extensionDirPath, name, runLocation, null, new Date());
            // A null task id is reported as success, with no properties written.
            if (taskID == null) {
                return true;
            }
            // Get property file
            File propFile = TaskSeriesManager.getTargetTaskIdFile(taskID, "properties.ini");
            if (propFile == null) {
                // A missing properties file throws; the catch below logs it and returns false.
                throw new RuntimeException("ProcessPlanarsFromPanoramaStep : Unable to get target task-id file!");
            }
            Properties properties = new Properties();

            /* values from GUI */
            properties.put("planar_count", "" + planarCountField.getInteger());

            // The numeric values are stored as text. For example, a FOV of 90 is saved as "90.0",
            // which processTask reads back with getDouble.
            properties.put("tilt", "" + tiltField.getDouble());
            properties.put("fov", "" + fovField.getDouble());

            properties.put("width", "" + widthField.getInteger());
            properties.put("height", "" + heightField.getInteger());

            /* fixed value */
            properties.put("heading", "true");

            // replace_planars
            properties.put("replace_planars", "" + replaceCheckBox.isSelected());
            // Save properties
            Resources.setProperties(propFile.getPath(), properties, "Process Planars from Panorama");
            // Called only after the properties file is written, so the task manager re-initialises
            // with the complete task parameters in place.
            taskManager.init();

            return true;
        } catch (Exception e) {
            Message.printError("ProcessPlanarsFromPanoramaStep", e, "Error while save task Process_Planars_From_Panorama'");

            return false;
        }
    }

    @Override
    public boolean delegateTo() {
        Message.print("ProcessPlanarsFromPanoramaStep", "Save Process 'Planars from Panorama'");

        // Delegating saves the task for later processing instead of running it; the result is
        // saveTask's success flag.
        return saveTask();
    }

    @Override
    public boolean startNow() {
        Message.print("ProcessPlanarsFromPanoramaStep", "Start Process 'Planars from Panorama'");
        // Local alias that the anonymous Runnable below uses to reach the step's fields and
        // handlers.
        ProcessPlanarsFromPanoramaStep step = this;

        // Get data type
        final MoMaDataType dataType = viewer.getContext().getProjectDataType();
        // No project data type or no project resets the step and still returns true.
        if (dataType == null) {
            step.resetStep();

            return true;
        }
        final Project run = dataType.getProject();
        if (run == null) {
            step.resetStep();

            return true;
        }
        Message.print("ProcessPlanarsFromPanoramaStep", "Start processing planars from panorama for project '" + run.getProjectFileName() + "'");

        // Version-1 projects are rejected with a dialog, and nothing is copied or started.
        boolean isVersion1 = run.isVersion1();
        if (isVersion1) {
            Message.print("ProcessPlanarsFromPanoramaStep", "No version-2 or version-3 project");
            String title = Settings.getLanguage("ext_panorama.process.planars_from_panorama.dialog.title", "Process");
            String message = Settings.getLanguage("ext_panorama.process.planars_from_panorama.dialog.message3",
                    "We need a version-2 or version-3 project");

            MessageDialog.showInfoDialog(step.panel, message, title);

            // reset controls
            step.resetStep();
            return true;
        }
        // Disables the parameter controls if the task manager reports this step as processing.
        step.updateControlsEnabled();

        // Captured so that the background thread can parent its dialogs to the step panel.
        final JPanel dialogParent = step.panel;

        // Run location properties
        final String locationCrsPath = getLocationsFilePath(run);
        Message.print("ProcessPlanarsFromPanoramaStep", "Panorama locations file : " + locationCrsPath);

        /* Get gui parameters */
        // replace_planars
        boolean replaceExistingPlanarImages = step.replaceCheckBox.isSelected();
        Message.print("ProcessPlanarsFromPanoramaStep", "Replace planars? " + replaceExistingPlanarImages);

        // The directory preparation, template copy, CRS substitution, CSV path and camera
        // substitution run on the calling thread. Deletion, createPlanars and the import run on
        // the background thread.
        String planarDirName = getPlanarDirectoryName(replaceExistingPlanarImages, run);
        final String planarDirectory = run.getProjectDirectoryName() + "/" + planarDirName;

        // Copy planar template directory
        copyTemplateDirectory(step.viewer, planarDirectory);

        // Apply properties of the project to the given directory.
        applyProjectCrsToDirectory(locationCrsPath, planarDirectory);

        final String csvLocationPath = getImportLocationsCsvPath(planarDirectory);
        Message.print("ProcessPlanarsFromPanoramaStep", "CSV locations file : " + csvLocationPath);

        final String planarOriginalDir = planarDirectory + "/original";
        Message.print("ProcessPlanarsFromPanoramaStep", "Planar original directory : " + planarOriginalDir);

        // Image extension for project
        final String extension = run.getPhotoFileExtension();
        Message.print("ProcessPlanarsFromPanoramaStep", "Planar extension : " + extension);

        /* Get gui parameters */
        // Get Planar count value from the GUI.
        final int planarCount = step.planarCountField.getInteger();
        Message.print("ProcessPlanarsFromPanoramaStep", "Planar count : " + planarCount);

        // Get Tilt value from the GUI.
        final double tilt = step.tiltField.getDouble();
        Message.print("ProcessPlanarsFromPanoramaStep", "Tilt : " + tilt);

        // Get FOV value from the GUI.
        final double fov = step.fovField.getDouble();
        Message.print("ProcessPlanarsFromPanoramaStep", "FOV : " + fov);

        // Get Width value from the GUI.
        final int width = step.widthField.getInteger();
        Message.print("ProcessPlanarsFromPanoramaStep", "Width : " + width);

        // Get Height value from the GUI.
        final int height = step.heightField.getInteger();
        Message.print("ProcessPlanarsFromPanoramaStep", "Height : " + height);

        final String orientation = "";

        // Fixed to true, the same value that saveTask writes under "heading" for the delegated
        // path.
        final boolean relativePan = true;
        Message.print("ProcessPlanarsFromPanoramaStep", "Relative pan? " + relativePan);

        // Apply camera parameters to the import locations file
        applyCameraParametersToLocations(new File(planarDirectory), tilt, fov, width, height);

        // Execute in background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The shared monitor from progressBar is the only link between this thread and the
                // cancel requests made from the GUI.
                try {
                    // Delete existing planars
                    deleteExistingPlanarImages(planarOriginalDir, extension);

                    // Delete existing location file
                    deletePlanarLocationFile(planarDirectory);

                    // reset resources in case that we create planars
                    // and replace them later
                    dataType.resetResources();

                    // Process planars from panorama
                    boolean isProcessed = PlanarsFromPanorama.createPlanars(locationCrsPath, csvLocationPath,
                            planarOriginalDir, extension,
                            planarCount, tilt, fov, width,
                            height, orientation, relativePan, step.progressBar.getMonitor());

                    // The photo import runs only after a successful split. The resources are reset
                    // both before creating the planars and again after the import.
                    if (isProcessed) {
                        StatusList mutableStausList = new StatusList();
                        
                        Properties planarsProperties = new Properties();
                        ImportPhotoPositions2.importPhotos(planarDirName, run, planarsProperties, mutableStausList, step.progressBar.getMonitor());

                        // An empty status list counts as a successful import. Either way the
                        // result is only logged and does not change the outcome reported below.
                        if (mutableStausList.size() == 0) {
                            Message.print("ProcessPlanarsFromPanoramaStep", "Import photos successful");
                        } else {
                            Message.printError("ProcessPlanarsFromPanoramaStep", "Import photos not successful");
                        }

                        // reset resources again after import planars.
                        dataType.resetResources();
                    }

                    // Final message
                    if (!isProcessed) {
                        // Outcomes are checked in this order: failure first, then cancel, then
                        // success. Unlike processTask, a failed split is reported as failed even
                        // when a cancel was requested.
                        Message.print("ProcessPlanarsFromPanoramaStep", "Process planars from panorama not successful");

                        step.failedMonitor();
                    } else if (step.progressBar.getMonitor().shouldCancel()) {
                        Message.print("ProcessPlanarsFromPanoramaStep", "Cancelled planars from panorama processing");

                        step.cancelledMonitor();
                    } else {
                        // On success, cancel is disabled and the step states are refreshed before
                        // the info dialog is shown.
                        step.wizard.getEventManager().fireCanCancel(false);
                        step.wizard.getEventManager().fireStepStatesChange();

                        Message.print("ProcessPlanarsFromPanoramaStep", "Process planars from panorama successful");
                        String title = Settings.getLanguage("ext_panorama.process.planars_from_panorama.dialog.title",
                                "Process");
                        String message = Settings.getLanguage(
                                "ext_panorama.process.planars_from_panorama.dialog.message4",
                                "Process planars from panorama successful");

                        MessageDialog.showInfoDialog(dialogParent, message, title);

                        // finishedMonitor runs after the dialog call returns, releasing the
                        // registration and re-enabling the controls.
                        step.finishedMonitor();
                    }
                } catch (Exception e) {
                    Message.printError("ProcessPlanarsFromPanoramaStep", e, "Process planars from panorama not successful");
                    String title = Settings.getLanguage("ext_panorama.process.planars_from_panorama.dialog.title",
                            "Process");
                    String message = Settings.getLanguage("ext_panorama.process.planars_from_panorama.dialog.message5",
                            "Process planars from panorama not successful");

                    // The exception message is appended to the localised text, and failedMonitor
                    // then resets the controls.
                    MessageDialog.showErrorDialog(dialogParent, message + " " + e.getMessage(), title);
                    // reset controls
                    step.failedMonitor();
                }
            }
        }).start();

        return true;
    }

    /**
     * Starts process the cancel command.
     *
     * @return true/false
     */
    private boolean cancelRunningProcess() {
        try {
            // Only sets the request flag on the shared monitor; the running work stops through the
            // monitor. The method returns false only if requestCancel throws.
            progressBar.getMonitor().requestCancel();
            return true;
        } catch (Exception e) {
            Message.printError("ProcessPlanarsFromPanoramaStep", e, "Error while cancelling process planars from panorama");
            return false;
        }
    }

    @Override
    public boolean cancelNow() {
        Message.print("ProcessPlanarsFromPanoramaStep", "Cancel Process 'Planars from Panorama'");
        return cancelRunningProcess();
    }

    @Override
    public boolean stopNow() {
        // Always returns false.
        return false;
    }

    @Override
    public boolean canDelegateToOrStartNow() {
        // Always true, so both delegating and starting now are offered.
        return true;
    }
}
