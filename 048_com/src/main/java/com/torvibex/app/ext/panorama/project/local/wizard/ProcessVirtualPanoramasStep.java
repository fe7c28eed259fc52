/*
 * Turns the planar image groups of the current project into spherical panoramas. It can run the
 * work at once on a background thread, or save a task that the viewer's task manager runs later.
 * The constructor builds the panel with a JPEG options editor and a delegate-job panel tied to a
 * shared progress bar, and registers the step as a task listener. startNow reads width, radius and
 * border from the project properties and captures the editor's quality before launching
 * CreateVirtualPanoramas. It then ends in finishedMonitor, cancelledMonitor or failedMonitor, each
 * of which clears this step's processing state in the task manager. delegateTo saves a
 * "Process_Panorama_Planargroups" task instead, and processTask later handles it with the task's
 * own monitor and quality.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.util.virtualpanorama.CreateVirtualPanoramas;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;
import com.torvibex.toolx.image.ext.standard.JPEGWriteOptionsEditor;

import java.awt.FlowLayout;
import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This step allows to choose the parameter for the
 * virtual panorama processing. This is a way to create
 * one spherical panorama from planar image group.
 */
public final class ProcessVirtualPanoramasStep implements IDelegateJobListener, ITaskListener, I_WizardStep2 {


    // Wizard

    StandardWizard wizard;

    /**
     * Source of the context (project data type, extension name), the task manager and, in
     * processTask, the project opened from a saved run location.
     */
    private PanoramaViewer panoramaViewer;
    /**
     * Taken from the viewer at construction; isProcessing(this) against it decides whether wizard
     * events reset, warn or cancel, and whether the JPEG editor is enabled.
     */
    private TaskManager taskManager;

    // UI

    private JLabel descriptionLabel;


    // Common

    private JPEGWriteOptionsEditor jpegOptionsEditor;

    /**
     * Shared by the delegate-job panel and the startNow thread; its monitor carries the cancel
     * flag that processEvent and cancelNow set and the thread reads.
     */
    ToolProgressBar progressBar;

    /**
     * Root component of the step, and also the parent of every dialog, including those shown from
     * the background thread in startNow.
     */
    private JPanel panel;


    /**
     * The virtual panoramas step
     *
     * @param wizard          The parent wizard
     * @param panoramaViewer  The panorama viewer
     */
    public ProcessVirtualPanoramasStep(StandardWizard wizard, PanoramaViewer panoramaViewer) {
        // Kept for its event manager, through which the step toggles the wizard's finish and
        // cancel actions.
        this.wizard = wizard;
        this.panoramaViewer = panoramaViewer;
        panel = WizardStyle.getPanel();
        WizardStyle.stepTitle(panel, getDescription());

        // Text
        String generatedText = Settings.getLanguage("ext_panorama.process.virtual.text1", "Process planar image group to one spherical picture.");
        WizardStyle.text(panel, generatedText, 2);

        // Jpeg options
        jpegOptionsEditor = new JPEGWriteOptionsEditor(true);
        // Preset quality 75, the same value getJPEGQuality falls back to, so both paths agree when
        // nothing is changed.
        Properties props = new Properties();
        props.setProperty("quality", "75");
        jpegOptionsEditor.setProperties(props);
        JComponent component = jpegOptionsEditor.getComponent();

        // Two nested centred flow panels keep the editor at its preferred size in the middle of
        // the vertical layout.
        JPanel panelTemp = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
        panelTemp.add(component);

        JPanel panelTemp2 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panelTemp2.add(panelTemp);

        panel.add(panelTemp2, VerticalLayout.place(5,true));

        taskManager = this.panoramaViewer.getTaskManager();
        // Registering makes the task manager call getLabel, processTask and removeTask for saved
        // tasks, each of which filters by task type.
        taskManager.addTaskListener(this);
        progressBar = new ToolProgressBar();

        // Other description
        descriptionLabel = OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.process.virtual.text2", "Processing the planar image groups can take some time."));
        JPanel panelOther = OrbitComponents.createPanel(new VerticalLayout());
        // Passes this step as the delegate-job listener together with the shared progress bar; the
        // three flags are handed over as they stand.
        JPanel otherPanel = taskManager.getDelegateJobPanel(this, progressBar, false, true , false);
        panelOther.add(otherPanel, VerticalLayout.place(0, true));
        panelOther.add(descriptionLabel, VerticalLayout.place(2,true));
        panel.add(panelOther, VerticalLayout.place(10,true));
    }

    @Override
    final public String getUserName() {
        return Settings.getLanguage("ext_panorama.process.virtual.name", "Pano Planar");
    }

    @Override
    final public String getDescription() {
        return Settings.getLanguage("ext_panorama.process.virtual.tooltip", "Panorama from Planars");
    }

    @Override
    final public JComponent getComponent() {
        return panel;
    }

    @Override
    final public JComponent getHelpComponent() {
        return null;
    }

    @Override
    final public boolean isEnabled() {
        return true;
    }

    /**
     * Always true, so the step never blocks the wizard, even while processing runs.
     */
    @Override
    final public boolean isCompleted() {
        return true;
    }

    @Override
    final public void activatedStep() {
    }

    @Override
    final public boolean canProceed() {
        return true;
    }

    /**
     * Disables the quality editor while the task manager reports this step as processing, so the
     * quality cannot change mid-run; otherwise re-enables it.
     */
    private void updateComponentsEnabled() {
        if (taskManager.isProcessing(this)) {
            jpegOptionsEditor.enabledComponents(false);
        } else {
            jpegOptionsEditor.enabledComponents(true);
        }
    }

    @Override
    final public void processEvent(String nameEvent, Object object) {

        // Only when idle does activation enable finish and cancel and clear the previous run's
        // cancel flag and task state; without the reset a leftover cancel flag would make the next
        // run look cancelled.
        if (nameEvent.equals("activatedStep")) {
            if (!taskManager.isProcessing(this)) {
                wizard.getEventManager().fireCanFinish(true);
                wizard.getEventManager().fireCanCancel(true);
                wizard.getEventManager().fireStepStatesChange();
                progressBar.getMonitor().resetCancel();
                progressBar.resetTask();
            }
        } else if (nameEvent.equals("deactivatedStep")) {
            // not in use
        } else if (nameEvent.equals("cancelledWizard")) {
            // Cancelling the wizard mid-run first informs the user, then raises the monitor's
            // cancel flag, which the startNow thread checks after createPanoramas returns.
            if (taskManager.isProcessing(this)) {
                String title = Settings.getLanguage("ext_panorama.process.virtual.dialog.title", "Process");
                String message1 = Settings.getLanguage("ext_panorama.process.virtual.dialog.message1", "Processing all planar groups not finished yet.\nThe process will be cancel?");
                MessageDialog.showInfoDialog(panel, message1, title);
                progressBar.getMonitor().requestCancel();
            }
        } else if (nameEvent.equals("stoppedWizard")) {
            // Stopping the wizard only informs the user; the thread started by startNow keeps
            // running.
            if (taskManager.isProcessing(this)) {
                String title = Settings.getLanguage("ext_panorama.process.virtual.dialog.title", "Process");
                String message2 = Settings.getLanguage("ext_panorama.process.virtual.dialog.message2", "Processing all planar groups not finished yet.\nProcessing will continue in background.");
                MessageDialog.showInfoDialog(panel, message2, title);
            }
        }
    }

    /**
     * Progress bar finished.
     */
    protected final void finishedMonitor() {
        // Order matters: finish the bar's task, clear the cancel flag for the next run, drop the
        // processing state, then refresh the editor, which reads that state.
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();
        taskManager.cancelProcess(this);
        updateComponentsEnabled();
    }

    /**
     * Progress bar cancelled.
     */
    protected final void cancelledMonitor() {
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();
        // Same sequence as finishedMonitor, with the cancelled text left on the monitor as the
        // visible result.
        progressBar.getMonitor().setMessage(OrbitNaming.getCancelledText());
        taskManager.cancelProcess(this);
        updateComponentsEnabled();
    }

    /**
     * Progress bar failed.
     */
    protected final void failedMonitor() {
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();
        // Same sequence again, leaving the failed text on the monitor.
        progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());
        taskManager.cancelProcess(this);
        updateComponentsEnabled();
    }

    /**
     * Reset process panorama planargroups.
     */
    private void resetProcessState() {
        // Used by startNow when there is nothing to process; it clears the message and processing
        // state without calling finishTask.
        progressBar.getMonitor().setMessage("");
        taskManager.cancelProcess(this);
        updateComponentsEnabled();
    }

    /**
     * Get quality of the JPEG editor for run process.
     *
     * @return          Integer value of the JPEG editor quality.
     */
    protected static int getJPEGQuality(JPEGWriteOptionsEditor jpegOptionsEditor) {
        // JPEG-Options
        Properties jpegProperties = jpegOptionsEditor.getProperties();
        String jpegQualityProperty = jpegProperties.getProperty("quality");
        // A missing quality property falls back to 75 through Numbers.getInteger's default
        // argument; e.g. "90" gives 90.
        int jpegQuality = Numbers.getInteger(jpegQualityProperty, 75);
        return jpegQuality;
    }

    @Override
    final public String getLabel(ProcessTask task) {
        try {
            // Returning null for tasks of other types leaves their labels to other listeners.
            if (!TaskSeriesManager.correctTaskType(task, panoramaViewer.getContext().getExtensionHome().getName(), "Process_Panorama_Planargroups")) return null;
            String runLocation = task.getRunFile().getPath();
            File runFile = new File(runLocation);
            File parentFile = runFile.getParentFile();
            // The run file's parent is scanned, so image-group directories must sit beside the run
            // file.
            File[] files = parentFile.listFiles();
            // Stays "0" when no image-group directory has a "processed" subfolder, giving "0
            // processed images".
            String infoText = "0";
            for (int i = 0; i < files.length; i++) {
                File directory = files[i];
                if (MappingUtil.isImageGroupDirectory(directory)) {
                    // Analyse directory
                    File processedDirectory = new File(directory, "processed");
                    if (processedDirectory.exists()) {
                        File[] processedFiles = processedDirectory.listFiles();
                        long countProcessed = 0;
                        for (int j = 0; j < processedFiles.length; j++) {
                            // Analyse file
                            File file = processedFiles[j];
                            // Only files ending in the project's processed-photo extension are
                            // counted; other files in the folder are ignored.
                            if (file.getPath().endsWith(Project.getProcessedPhotoFileExtension())) {
                                // No extension no count
                                countProcessed++;
                            }
                        }
                        // Assigned rather than added, so the label holds the count of the last
                        // group visited; e.g. groups with 3 and then 5 files give "5 processed
                        // images".
                        infoText = "" + countProcessed;
                    }
                }
            }
            infoText += " processed images";
            return infoText;
        } catch (Exception e) {
            Message.printError("ProcessVirtualPanoramasStep", e, "Error while get label 'Process_Panorama_Planargroups'");
            return null;
        }
    }

    @Override
    final public void processTask(ProcessTask task) {
        // Tasks of other types are ignored, since every registered listener sees every task.
        if (!TaskSeriesManager.correctTaskType(task, panoramaViewer.getContext().getExtensionHome().getName(), "Process_Panorama_Planargroups")) return;
        try {
            String location = task.getRunFile().getPath();
            Message.print("ProcessVirtualPanoramasStep", "Run location : " + location);

            // Monitor
            ProgressMonitor monitor = task.getProgressMonitor();

            // Run
            Project project = panoramaViewer.getRun(location);
            if (project == null) {
                Message.print("ProcessVirtualPanoramasStep", "Processing panorama planargroups failed, no run found");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }

            StatusList statusList = new StatusList();
            boolean failed = false;
            try {
                // Panorama-Options
                Properties projectProperties = project.getProjectProperties();

                String widthProperty = projectProperties.getProperty("panorama.planargroups.panorama_width");
                // Defaults when the project properties lack the keys: width 2560, radius 15.0,
                // border 6; startNow uses the same defaults.
                int width = Numbers.getInteger(widthProperty, 2560);
                Message.print("ProcessVirtualPanoramasStep", "Panorama width : " + width);

                String radiusProperty = projectProperties.getProperty("panorama.planargroups.panorama_radius");
                double radius = Numbers.getDouble(radiusProperty, 15.0);
                Message.print("ProcessVirtualPanoramasStep", "Panorama radius : " + radius);

                String borderProperty = projectProperties.getProperty("panorama.planargroups.planar_border");
                int border = Numbers.getInteger(borderProperty, 6);
                Message.print("ProcessVirtualPanoramasStep", "Planar border : " + border);

                // Special value
                int defaultColor = -256;

                // JPEG-Options
                int jpegQuality = task.getJpegQuality();
                Message.print("ProcessVirtualPanoramasStep", "Jpeg Quality : " + jpegQuality);

                CreateVirtualPanoramas.createPanoramas(project, width, radius, border, defaultColor, jpegQuality, monitor);

            } catch (Exception e) {
                Message.printError("ProcessVirtualPanoramasStep", e, "Process the panorama planargroups not successful");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                failed = true;
            }
            // Closed whether createPanoramas succeeded or threw, because the inner catch swallows
            // the exception.
            project.close();
            // Cancellation wins even after a failure and overwrites PROGRESS_FAILED; success is
            // set only if no exception occurred.
            if (monitor.shouldCancel()) {
                Message.print("ProcessVirtualPanoramasStep", "Cancelled the panorama planargroups processing");
                // Task
                task.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
            } else if (statusList.size() != 0) {
                Message.print("ProcessVirtualPanoramasStep", "Process the panorama planargroups not successful");
                // Task
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                for (int i = 0; i < statusList.size(); i++) {
                    Status status = statusList.get(i);
                    Message.print("ProcessVirtualPanoramasStep", "Error-detail : " + status.getDetail());
                }
            } else if (!failed) {
                Message.print("ProcessVirtualPanoramasStep", "Process the panorama planargroups successful");
                // Task
                task.setProgress(TaskSeriesManager.PROGRESS_READY);
            }
        } catch (Exception e) {
            Message.printError("ProcessVirtualPanoramasStep", e, "Error while process task 'Process_Panorama_Planargroups'");

        }
    }

    @Override
    public final void removeTask(ProcessTask task) {
        // Only the type check runs; the step holds nothing per task that would need removing.
        if (!TaskSeriesManager.correctTaskType(task, panoramaViewer.getContext().getExtensionHome().getName(), "Process_Panorama_Planargroups")) return;
        // Nothing need to remove
    }

    @Override
    public final boolean delegateTo() {
        Message.print("ProcessVirtualPanoramasStep", "Save Process Panorama Planargroups");
        // Parameter
        MoMaDataType momaDataType = panoramaViewer.getContext().getProjectDataType();
        // Without a project data type no task is saved, and false is returned to the caller.
        if (momaDataType == null) {
            return false;
        }

        // Project
        Project project = momaDataType.getProject();
        File projectFile = project.getProjectFile();
        String location = projectFile.getPath();

        // Properties
        Integer jpegQuality = new Integer(getJPEGQuality(jpegOptionsEditor));

        // The quality is the only parameter saved; width, radius and border are read again from
        // the project properties when processTask runs.
        Object[] objects = new Object[]{
                jpegQuality
        };

        String extensionName = panoramaViewer.getContext().getExtensionHome().getName();
        // The task is keyed by extension name and the same type string that getLabel, processTask
        // and removeTask filter on.
        taskManager.saveTask(extensionName, "Process_Panorama_Planargroups", location, objects, new Date());
        return true;
    }

    @Override
    public final boolean startNow() {
        Message.print("ProcessVirtualPanoramasStep", "Start Process Panorama Planargroups");
        // Parameter
        MoMaDataType momaDataType = panoramaViewer.getContext().getProjectDataType();
        if (momaDataType == null) {
            // Returns true even though nothing is started; resetProcessState restores the
            // processing state and editor.
            resetProcessState();
            return true;
        }

        // Project
        final Project project = momaDataType.getProject();
        if (project == null) {
            resetProcessState();
            return true;
        }
        Message.print("ProcessVirtualPanoramasStep", "Start the processing of planar groups for project '" + project.getProjectFileName() + "'");

        // Check version
        if (project.isVersion1()) {
            Message.print("ProcessVirtualPanoramasStep", "No version-2 or version-3 project");
            String title = Settings.getLanguage("ext_panorama.process.virtual.dialog.title", "Process");
            String message3 = Settings.getLanguage("ext_panorama.process.virtual.dialog.message3", "We need a version-2 or version-3 project");
            MessageDialog.showInfoDialog(panel, message3, title);
            resetProcessState();
            return true;
        }

        // Refreshes the editor's enabled state from the task manager before the thread starts.
        updateComponentsEnabled();

        // Final local that shadows the field; the runnable uses it as the dialog parent.
        final JPanel panel = this.panel;

        Properties projectProperties = project.getProjectProperties();

        String widthProperty = projectProperties.getProperty("panorama.planargroups.panorama_width");
        final int width = Numbers.getInteger(widthProperty, 2560);
        Message.print("ProcessVirtualPanoramasStep", "Panorama width : " + width);

        String radiusProperty = projectProperties.getProperty("panorama.planargroups.panorama_radius");
        final double radius = Numbers.getDouble(radiusProperty, 15.0);
        Message.print("ProcessVirtualPanoramasStep", "Panorama radius : " + radius);

        String borderProperty = projectProperties.getProperty("panorama.planargroups.planar_border");
        final int border = Numbers.getInteger(borderProperty, 6);
        Message.print("ProcessVirtualPanoramasStep", "Planar border : " + border);

        // Quality is captured on the calling thread, so editing the options during the run has no
        // effect on it.
        final int jpegQuality = getJPEGQuality(jpegOptionsEditor);
        Message.print("ProcessVirtualPanoramasStep", "Jpeg quality : " + jpegQuality);

        // Special value
        final int defaultColor = -256;

        // Run
        Thread tread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    CreateVirtualPanoramas.createPanoramas(project, width, radius, border, defaultColor, jpegQuality, progressBar.getMonitor());

                    // Refresh
                    LocalProject localProject = (LocalProject) project.getType();
                    localProject.refreshVirtualPanoramas(project);

                    // Checked only after createPanoramas and the refresh both return, so a
                    // cancelled run still refreshes its virtual panoramas first.
                    if (progressBar.getMonitor().shouldCancel()) {
                        // Canceld
                        Message.print("ProcessVirtualPanoramasStep", "Cancelled the planar groups processing");
                        cancelledMonitor();
                    } else {
                        // Successful
                        wizard.getEventManager().fireCanCancel(false);
                        wizard.getEventManager().fireStepStatesChange();

                        Message.print("ProcessVirtualPanoramasStep", "Process the planar groups successful");
                        String title = Settings.getLanguage("ext_panorama.process.virtual.dialog.title", "Process");
                        String message4 = Settings.getLanguage("ext_panorama.process.virtual.dialog.message4", "Process the planar groups successful");
                        MessageDialog.showInfoDialog(panel, message4, title);
                        finishedMonitor();
                    }
                } catch (Exception e) {
                    Message.printError("ProcessVirtualPanoramasStep",e, "Process the planar groups not successful");
                    String title = Settings.getLanguage("ext_panorama.process.virtual.dialog.title", "Process");
                    String message5 = Settings.getLanguage("ext_panorama.process.virtual.dialog.message5", "Process the planar groups not successful");
                    MessageDialog.showErrorDialog(panel, message5 + " " + e.getMessage(), title);
                    failedMonitor();
                }
            }
        });
        tread.start();
        return true;
    }

    /**
     * Only raises the monitor's cancel flag and does not wait for the thread; returns false only
     * if raising the flag throws.
     */
    private boolean requestProcessCancel() {
        try {
            progressBar.getMonitor().requestCancel();
            return true;
        } catch (Exception e) {
            Message.printError("ProcessVirtualPanoramasStep", e, "Error while cancelling process panorama planargroups");
            return false;
        }
    }

    @Override
    public final boolean cancelNow() {
        Message.print("ProcessVirtualPanoramasStep", "Cancel Process Panorama Planargroups");
        return requestProcessCancel();
    }

    @Override
    public final boolean stopNow() {
        // Always false: this step offers no stop action of its own.
        return false;
    }

    @Override
    public final boolean canDelegateToOrStartNow() {
        return true;
    }

}
