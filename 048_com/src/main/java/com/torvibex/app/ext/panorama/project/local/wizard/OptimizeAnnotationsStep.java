/*
 * Runs an "optimize annotations" job on the current project's 2D objects and 2D segmentations,
 * each chosen by a checkbox, either at once on a background thread or as a saved task that the
 * task manager runs later. startNow checks the project and its version, then runs
 * OptimizeAnnotations.startOptimize with the progress bar's monitor. It shows a result dialog and
 * ends in finishedMonitor, stoppedMonitor or failedMonitor, which close the monitor, release the
 * process and re-enable the checkboxes. delegateTo saves a task of type "Optimize_Annotations"
 * instead. processTask later reopens that task's run, optimizes it, closes it and sets the task's
 * progress state. stopNow only requests a cancel on the shared monitor, which the worker reads
 * after optimizing.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.detection.PixelsManager;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.io.File;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Serves both as the wizard step and as the listener that the constructor registers with the
 * viewer's task manager, so task callbacks for every task type arrive here and must be filtered by
 * type.
 */
public final class OptimizeAnnotationsStep implements IDelegateJobListener, ITaskListener, I_WizardStep2 {
    /**
     * Used only to fire finish, cancel and step-state events to the wizard's event manager.
     */
    StandardWizard wizard;
    PanoramaViewer panoramaViewer;
    private TaskManager taskManager;
    /**
     * Its monitor is shared by the delegate panel, the startNow worker thread, the *Monitor
     * methods and cancelMonitor, so a stop request and the worker's progress go through one
     * object.
     */
    ToolProgressBar progressBar;

    private JPanel panel;
    private JCheckBox objectsCheckBox;
    private JCheckBox segmentationsCheckBox;

    public OptimizeAnnotationsStep(StandardWizard wizard, PanoramaViewer panoramaViewer) {
        OptimizeAnnotationsStep step = this;
        step.wizard = wizard;
        step.panoramaViewer = panoramaViewer;

        step.panel = WizardStyle.getPanel();

        //listen for task events
        step.taskManager = step.panoramaViewer.getTaskManager();
        // Registration is what makes getLabel, processTask and removeTask receive saved tasks.
        step.taskManager.addTaskListener(step);

        WizardStyle.stepTitle(step.panel, step.getDescription());
        WizardStyle.text(step.panel, Settings.getLanguage("ext_panorama.optimize.annotations.text1", "Optimize original image annotations."), 2);

        step.objectsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.optimize.annotations.checkbox.objects", "2D Objects"));
        step.objectsCheckBox.setBorder(new EmptyBorder(0, 10, 0, 0));
        // Both boxes start ticked, so delegateTo and startNow handle both annotation kinds unless
        // the user unticks one.
        step.objectsCheckBox.setSelected(true);
        step.panel.add(step.objectsCheckBox, VerticalLayout.place(10, false));

        step.segmentationsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.optimize.annotations.checkbox.segmentations", "2D Segmentations"));
        step.segmentationsCheckBox.setBorder(new EmptyBorder(0, 10, 0, 0));
        step.segmentationsCheckBox.setSelected(true);
        step.panel.add(step.segmentationsCheckBox, VerticalLayout.place(5, false));

        step.progressBar = new ToolProgressBar();
        JLabel title = OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.optimize.annotations.text2", "Optimizing image annotations can take some time."));
        // The delegate panel is bound to this step and to the same progress bar whose monitor the
        // worker thread uses.
        JPanel delegate = step.taskManager.getDelegateJobPanel(step, step.progressBar, false, false, true);
        JPanel panelFinal = OrbitComponents.createPanel(new VerticalLayout());
        panelFinal.add(delegate, VerticalLayout.place(0, true));
        panelFinal.add(title, VerticalLayout.place(2, true));
        step.panel.add(panelFinal, VerticalLayout.place(15, true));
    }

    @Override
    public final String getUserName() {
        return Settings.getLanguage("ext_panorama.optimize.annotations.username", "Annotations");
    }

    @Override
    public final String getDescription() {
        return Settings.getLanguage("ext_panorama.optimize.annotations.tooltip", "Optimize image annotations");
    }

    @Override
    public final JComponent getComponent() {
        return panel;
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
    }

    @Override
    public final boolean canProceed() {
        return true;
    }

    @Override
    public final void processEvent(String eventType, Object data) {
        // Only the "activatedStep" event is handled. Resetting the cancel flag and the task here
        // keeps a stop requested in an earlier run from ending the next run at once.
        if (eventType.equals("activatedStep")) {
            OptimizeAnnotationsStep step = this;
            step.wizard.getEventManager().fireCanFinish(true);
            step.wizard.getEventManager().fireCanCancel(true);
            step.wizard.getEventManager().fireStepStatesChange();
            step.progressBar.getMonitor().resetCancel();
            step.progressBar.resetTask();
        }
    }

    /**
     * The boxes are disabled exactly while the task manager reports this step as processing, so
     * the choice cannot be changed through them during a run.
     */
    private void updateCheckBoxes() {
        OptimizeAnnotationsStep step = this;
        if (step.taskManager.isProcessing(step)) {
            step.objectsCheckBox.setEnabled(false);
            step.segmentationsCheckBox.setEnabled(false);
        } else {
            step.objectsCheckBox.setEnabled(true);
            step.segmentationsCheckBox.setEnabled(true);
        }
    }

    /**
     * Ends both the success path and the partial-error path of startNow. updateCheckBoxes runs
     * last so it reads the processing state left after cancelProcess.
     */
    protected final void finishedMonitor() {
        OptimizeAnnotationsStep step = this;
        step.progressBar.getMonitor().finishTask();
        step.progressBar.getMonitor().resetCancel();
        step.taskManager.cancelProcess(step);
        step.updateCheckBoxes();
    }

    /**
     * Same sequence as finishedMonitor, but it leaves the stopped text in the monitor's message.
     */
    protected final void stoppedMonitor() {
        OptimizeAnnotationsStep step = this;
        step.progressBar.getMonitor().finishTask();
        step.progressBar.getMonitor().resetCancel();
        step.progressBar.getMonitor().setMessage(OrbitNaming.getStoppedText());
        step.taskManager.cancelProcess(step);
        step.updateCheckBoxes();
    }

    /**
     * Same sequence as finishedMonitor, but it leaves the failed text in the monitor's message,
     * for an exception thrown on the worker thread.
     */
    protected final void failedMonitor() {
        OptimizeAnnotationsStep step = this;
        step.progressBar.getMonitor().finishTask();
        step.progressBar.getMonitor().resetCancel();
        step.progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());
        step.taskManager.cancelProcess(step);
        step.updateCheckBoxes();
    }

    /**
     * Used when startNow gives up before starting a thread. It clears any earlier message instead
     * of finishing the monitor.
     */
    private void resetStep() {
        OptimizeAnnotationsStep step = this;
        step.progressBar.getMonitor().setMessage("");
        step.taskManager.cancelProcess(step);
        step.updateCheckBoxes();
    }

    /**
     * Read both by delegateTo and by the worker thread in startNow, at the moment each runs.
     */
    protected final boolean isApplyImageObjects() {
        return this.objectsCheckBox.isSelected();
    }

    protected final boolean isApplyImageSegmentations() {
        return this.segmentationsCheckBox.isSelected();
    }

    /**
     * Returns null for tasks of other types, so only "Optimize_Annotations" tasks get a label. It
     * returns MESSAGE_12 when the run file's parent directory is gone and MESSAGE_3 otherwise.
     */
    @Override
    public final String getLabel(ProcessTask task) {
        try {
            if (!TaskSeriesManager.correctTaskType(task, this.panoramaViewer.getContext().getExtensionHome().getName(), "Optimize_Annotations")) {
                return null;
            }
            String projectFileString = task.getRunFile().getPath();
            Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Run location : " + projectFileString);

            File projectFile = new File(projectFileString);
            // getParentFile returns null for a path with no parent directory. The resulting
            // NullPointerException is caught below, logged, and null is returned.
            if (!projectFile.getParentFile().exists()) {
                return TaskSeriesManager.MESSAGE_12;
            } else {
                return TaskSeriesManager.MESSAGE_3;
            }

        } catch (Exception e2) {
            Message.printError(OptimizeAnnotationsStep.class.getSimpleName(), e2, "Error while get label 'Optimize_Annotations'");
            return null;
        }
    }

    /**
     * Runs a saved task. Tasks of other types are ignored.
     */
    @Override
    public final void processTask(ProcessTask task) {
        if (!TaskSeriesManager.correctTaskType(task, this.panoramaViewer.getContext().getExtensionHome().getName(), "Optimize_Annotations")) {
            return;
        }
        try {
            String projectFileString = task.getRunFile().getPath();
            Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Run location : " + projectFileString);

            ProgressMonitor monitor = task.getProgressMonitor();

            //the run
            Project run = this.panoramaViewer.getRun(projectFileString);
            if (run == null) {
                Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Optimizing annotations failed, no run found");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }

            //result and error list
            StatusList successList = new StatusList();
            StatusList errorList = new StatusList();
            boolean failed = false;

            // The flags come from the task itself, not from this step's checkboxes. If neither is
            // set, nothing is optimized and, with no errors, the task ends READY.
            try {
                boolean applyObjects = task.applyImageObjects();
                boolean applySegmentations = task.applyImageSegmentations();
                if (applyObjects || applySegmentations) {
                    OptimizeAnnotations.startOptimize(this.panoramaViewer, run, successList, errorList, applyObjects, applySegmentations, null, monitor);
                }
            } catch (Exception e2) {
                Message.printError(OptimizeAnnotationsStep.class.getSimpleName(), e2, "Error while optimizing annotations");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                failed = true;
            }
            //close the run
            run.close();

            // Cancel is checked first, so a stopped run reports STOPPED even if it also threw or
            // collected errors. For example, an exception sets FAILED in the catch, and a pending
            // cancel then overwrites it with STOPPED.
            if (monitor.shouldCancel()) {
                Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Stopped the annotations optimizing");
                task.setProgress(TaskSeriesManager.PROGRESS_STOPPED);
                return;
            } else if (failed || errorList.size() != 0) {
                Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Optimize the annotations not successful");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);

                Status s;
                for (int i = 0; i < errorList.size(); i++) {
                    s = errorList.get(i);
                    Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Error-detail : " + s.getDetail());
                }
                return;
            } else {
                Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Optimize the annotations successful");
                task.setProgress(TaskSeriesManager.PROGRESS_READY);
            }
        } catch (Exception e) {
            Message.printError(OptimizeAnnotationsStep.class.getSimpleName(), e, "Error while process task 'Optimize_Annotations'");
            return;
        }
    }

    @Override
    public final void removeTask(ProcessTask task) {
        if (!TaskSeriesManager.correctTaskType(task, this.panoramaViewer.getContext().getExtensionHome().getName(), "Optimize_Annotations")) {
            return;
        }
    }

    /**
     * Saves the work as a task instead of running it. It returns false, saving nothing, when there
     * is no project data type or when neither box is ticked.
     */
    public final boolean delegateTo() {
        Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Save Optimize Annotations");

        OptimizeAnnotationsStep step = this;
        MoMaDataType dataType = step.panoramaViewer.getContext().getProjectDataType();
        if (dataType == null) {
            return false;
        }
        boolean objects = step.isApplyImageObjects();
        boolean segmentations = step.isApplyImageSegmentations();
        if (!objects && !segmentations) {
            return false;
        }

        //The run file - its part of the task
        String runFile = dataType.getProject().getProjectFile().getPath();

        //the additional objects - its part of the task
        Object[] addObjects = {objects, segmentations};

        String extensionHome = step.panoramaViewer.getContext().getExtensionHome().getName();
        step.taskManager.saveTask(extensionHome, "Optimize_Annotations", runFile, addObjects, new Date());
        return true;
    }

    /**
     * Returns true even when it aborts without a data type, without a project or for a version-1
     * project. In those cases resetStep runs, so true does not mean work started.
     */
    public final boolean startNow() {
        Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Start Optimize Annotations");

        OptimizeAnnotationsStep step = this;
        MoMaDataType dataType = step.panoramaViewer.getContext().getProjectDataType();
        if (dataType == null) {
            step.resetStep();
            return true;
        }
        Project project = dataType.getProject();
        if (project == null) {
            step.resetStep();
            return true;
        }

        Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Start the optimizing image annotations for project '" + project.getProjectFileName() + "'");

        // Check if we have a unsupported project version
        if (project.isVersion1()) {
            Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "No version-2 or version-3 project");

            String title = Settings.getLanguage("ext_panorama.optimize.annotations.dialog.title", "Process");
            String msg = Settings.getLanguage("ext_panorama.optimize.annotations.dialog.message1", "We need a version-2 or version-3 project");
            MessageDialog.showInfoDialog(step.panel, msg, title);
            step.resetStep();
            return true;
        }

        // Refreshes the enabled state of the boxes from the task manager before the worker starts.
        step.updateCheckBoxes();
        // Kept as a local so the Runnable can use it as the parent of its dialogs.
        JPanel panel = step.panel;

        //start our thread
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // This is the same monitor that cancelMonitor calls requestCancel on, so a
                    // stop is seen here through shouldCancel.
                    ProgressMonitor monitor = step.progressBar.getMonitor();

                    // Result lists
                    StatusList successList = new StatusList();
                    StatusList errorList = new StatusList();
                    // Objects and segmentations?
                    boolean objects = step.isApplyImageObjects();
                    boolean segmentations = step.isApplyImageSegmentations();

                    // With neither box ticked nothing runs, no errors are collected, and the
                    // success dialog is shown. When something does run, the extension is reset and
                    // the datasets are refreshed whether or not errors or a cancel happened.
                    if (objects || segmentations) {
                        //optimize image annotations
                        OptimizeAnnotations.startOptimize(step.panoramaViewer, project, successList, errorList, objects, segmentations, null, monitor);
                        // Set new extension
                        PixelsManager.setExtensionAfterDeletingOrImportingFiles(project, monitor);
                        //refresh the image datasets
                        dataType.refreshDataSets();
                    }

                    //is cancel requested?
                    if (monitor.shouldCancel()) {
                        // Stop message
                        Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Stopped the image annotations optimizing");
                        // Call stopped monitor
                        step.stoppedMonitor();
                        return;
                    } else if (errorList.size() > 0) {

                        //check error details
                        boolean memoryError = false;
                        boolean spaceError = false;
                        Status s;
                        Code error;
                        Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Error list : " + errorList.size());
                        // Every error is scanned. A memory error outranks a disk-space error in
                        // the message. For example, codes [DISK_SPACE_ERROR, MEMORY_ERROR] set
                        // both flags, and the memory text is shown.
                        for (int i = 0; i < errorList.size(); i++) {
                            s = errorList.get(i);
                            Message.print(OptimizeAnnotationsStep.class.getSimpleName(), (i + 1) + ") Detail : " + s.getDetail());
                            error = s.getCode();
                            // The codes are compared by reference with ==.
                            if (error == OptimizeAnnotations.MEMORY_ERROR) {
                                memoryError = true;
                            }
                            if (error == OptimizeAnnotations.DISK_SPACE_ERROR) {
                                spaceError = true;
                            }
                        }

                        //do not cancel anymore
                        step.wizard.getEventManager().fireCanCancel(false);
                        step.wizard.getEventManager().fireStepStatesChange();

                        Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Optimize the image annotations not successful");
                        String title = Settings.getLanguage("ext_panorama.optimize.annotations.dialog.title",
                                "Process");

                        //show error message
                        String msg = null;
                        if (memoryError) {
                            msg = Settings.getLanguage("ext_panorama.optimize.annotations.dialog.error.memory.message1",
                                    "Not all image annotations could be optimized.") + "\n" +
                                    Settings.getLanguage("ext_panorama.optimize.annotations.dialog.error.memory.message2",
                                            "There is not enough CPU memory to run everything.");
                        } else if (spaceError) {
                            msg = Settings.getLanguage("ext_panorama.optimize.annotations.dialog.error.memory.message1",
                                    "Not all image annotations could be optimized.") + "\n" +
                                    Settings.getLanguage("ext_panorama.optimize.annotations.dialog.error.memory.message3",
                                            "There is not enough free disk space to run everything.");
                        } else {
                            msg = Settings.getLanguage("ext_panorama.optimize.annotations.dialog.error.message1",
                                    "Not all image annotations could be optimized.") + "\n" +
                                    Settings.getLanguage("ext_panorama.optimize.annotations.dialog.error.message2",
                                            "Retry to optimize image annotations and consult log file.");
                        }
                        // Partial failure uses an info dialog and then finishedMonitor, not
                        // failedMonitor, so the monitor message is not set to the failed text.
                        MessageDialog.showInfoDialog(panel, msg, title);
                        // Call finished monitor
                        step.finishedMonitor();
                        return;
                    } else {
                        //do not cancel anymore
                        step.wizard.getEventManager().fireCanCancel(false);
                        step.wizard.getEventManager().fireStepStatesChange();

                        //show success
                        Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Optimize the image annotations successful");
                        String title = Settings.getLanguage("ext_panorama.optimize.annotations.dialog.title",
                                "Process");
                        String msg = Settings.getLanguage("ext_panorama.optimize.annotations.dialog.message2",
                                "Optimize the image annotations successful");
                        MessageDialog.showInfoDialog(panel, msg, title);
                        // Call finished monitor
                        step.finishedMonitor();
                        return;
                    }
                } catch (Exception e) {
                    // Any exception escaping the work lands here. Its message is appended to the
                    // error dialog text, and failedMonitor closes out the step.
                    Message.printError(OptimizeAnnotationsStep.class.getSimpleName(), e, "Optimize the image annotations not successful");
                    String title = Settings.getLanguage("ext_panorama.optimize.annotations.dialog.title",
                            "Process");
                    String msg = Settings.getLanguage("ext_panorama.optimize.annotations.dialog.message3",
                            "Optimize the image annotations not successful");
                    MessageDialog.showErrorDialog(panel, msg + " " + e.getMessage(), title);
                    // Call failed monitor
                    step.failedMonitor();
                    return;
                }
            }
        });
        //start
        thread.start();
        return true;
    }

    /**
     * Only sets the monitor's cancel request. The worker acts on it where it checks shouldCancel.
     * This returns false only if requestCancel itself throws.
     */
    private boolean cancelMonitor() {
        try {
            this.progressBar.getMonitor().requestCancel();
            return true;
        } catch (Exception e) {
            Message.printError(OptimizeAnnotationsStep.class.getSimpleName(), e, "Error while stopping optimize image annotations");
            return false;
        }
    }

    /**
     * Returns false without touching the monitor. Stopping a running job goes through stopNow
     * instead.
     */
    public final boolean cancelNow() {
        return false;
    }

    public final boolean stopNow() {
        Message.print(OptimizeAnnotationsStep.class.getSimpleName(), "Stop Optimize Annotations");

        return cancelMonitor();
    }

    /**
     * Always true, with no check of the project or the checkboxes. delegateTo and startNow do
     * those checks themselves.
     */
    public final boolean canDelegateToOrStartNow() {
        return true;
    }

}
