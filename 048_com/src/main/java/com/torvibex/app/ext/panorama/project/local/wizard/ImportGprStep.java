/*
 * Wizard step that lets the user pick a GPR file and hands the import to the viewer's task manager
 * as a job of type "Import_Gpr". The constructor registers the step as a task listener and builds
 * a panel with a file chooser button, a delegate-job panel from the task manager and a warning
 * label. A click on the button stores the chosen path in gprFile. delegateTo later saves a task
 * whose run location is that path, or the project file when none was chosen. The listener
 * callbacks getLabel, processTask and removeTask first filter tasks by extension name and type.
 * Cancelling goes through the monitor of the progress bar that was handed to the delegate-job
 * panel.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.underground.UndergroundUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Import GPR step.
 */
public final class ImportGprStep implements IDelegateJobListener, ITaskListener, I_WizardStep2, ActionListener {

    /** Parent Viewer. */
    private PanoramaViewer viewer;
    /** Main panel. */
    private JPanel panel;
    /** Task manager. */
    private TaskManager taskManager;
    /** Button "Choose". */
    private JButton chooseButton;
    /** Progress bar. */
    private ToolProgressBar progressBar;
    /** Selected GPR file. */
    private String gprFile;

    /**
     * Constructor.
     *
     * @param viewer viewer
     */
    public ImportGprStep(PanoramaViewer viewer) {
        this.viewer = viewer;
        // The task manager comes from the viewer, so viewer must be non-null here. The same
        // manager later receives the saved task in delegateTo.
        this.taskManager = this.viewer.getTaskManager();
        // Task listener on the tasks of this kind
        this.taskManager.addTaskListener(this);

        panel = WizardStyle.getPanel();
        WizardStyle.stepTitle(panel, getDescription());
        WizardStyle.text(panel, Settings.getLanguage("ext_panorama.generic.import.gpr.text", "Import gpr, specify parameters."), 5);

        // Add inputs
        final JPanel inputPanel = OrbitComponents.createPanel(new TableLayout(2, 10));
        final JLabel labelResource = OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.generic.import.gpr.text1", "Import resource") + " : ");

        chooseButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.import.gpr.choose", "Choose file"));
        chooseButton.setToolTipText(Settings.getLanguage("ext_panorama.generic.import.gpr.choose.tooltip",
                     "Select a supported resource to import as GPR."));
        // Clicks are routed to actionPerformed, which tells this button apart by comparing the
        // event source.
        chooseButton.addActionListener(this);

        // Layout labels and text fields
        inputPanel.add(labelResource);
        inputPanel.add(chooseButton);
        WizardStyle.components(panel, new JComponent[]{inputPanel}, 5);

        // Created before the delegate-job panel because it is passed into it. cancelImport later
        // reads its monitor to request cancellation.
        progressBar = new ToolProgressBar();

        // Layout
        final JLabel warning = OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.generic.import.gpr.text2", "Importing the GPR can take quite some time."));
        final JPanel panelWarning = OrbitComponents.createPanel(new VerticalLayout());
        // The task manager builds the job panel around this step, which is passed as the
        // delegate-job listener, and around the progress bar created above.
        JComponent jc = this.taskManager.getDelegateJobPanel(this, progressBar, false, true, false);
        panelWarning.add(jc, VerticalLayout.place(0, true));
        panelWarning.add(warning, VerticalLayout.place(15, true));

        panel.add(panelWarning, VerticalLayout.place(10, true));
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("ext_panorama.generic.import.gpr.name", "Import GPR");
    }

    @Override
    public String getDescription() {
        return Settings.getLanguage("ext_panorama.generic.import.gpr.tooltip", "Import a GPR file");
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
        return true;
    }

    @Override
    public void activatedStep() {

    }

    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void processEvent(String id, Object data) {
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == chooseButton) {
            // A null result means no file was chosen. Returning early keeps any path picked
            // earlier instead of clearing it.
            String file = UndergroundUtil.getGprFile(panel);
            if (file == null) {
                return;
            }
            gprFile = file;
        }
    }

    @Override
    public String getLabel(ProcessTask task) {
        try {
            // Tasks from other extensions or of other types yield null, so this step labels only
            // its own Import_Gpr tasks.
            if (!TaskSeriesManager.correctTaskType(task, viewer.getContext().getExtensionHome().getName(), "Import_Gpr")) {
                return null;
            }

            String location = task.getRunFile().getPath();
            Message.print("ImportGprStep", "Run location : " + location);

            File runFile = new File(location);
            // The label depends only on whether the run file's parent directory exists: MESSAGE_3
            // if it does, MESSAGE_12 if not. Any exception here, including one from a run file
            // with no parent, is logged and gives null.
            File f = runFile.getParentFile();
            if (f.exists()) {
                return TaskSeriesManager.MESSAGE_3;
            } else {
                return TaskSeriesManager.MESSAGE_12;
            }
        } catch (Exception e) {
            Message.printError("ImportGprStep", e, "Error while get label 'Import_Gpr'");
            return null;
        }
    }

    @Override
    public void processTask(ProcessTask task) {
        if (!TaskSeriesManager.correctTaskType(task, viewer.getContext().getExtensionHome().getName(), "Import_Gpr")) {
            return;
        }
    }

    @Override
    public void removeTask(ProcessTask task) {
        if (!TaskSeriesManager.correctTaskType(task, viewer.getContext().getExtensionHome().getName(), "Import_Gpr")) {
            return;
        }
    }

    @Override
    public boolean delegateTo() {
        Message.print("ImportGprStep", "Save Import GPR");
        final MoMaDataType pdt = viewer.getContext().getProjectDataType();
        // Without a project data type there is no project file to fall back on, so nothing is
        // saved and false is returned.
        if (pdt == null) {
            return false;
        }
        File file = pdt.getProject().getProjectFile();
        String location = gprFile != null ? gprFile : file.getPath();
        String extension = viewer.getContext().getExtensionHome().getName();

        // Saved under the extension name and type "Import_Gpr" so that getLabel and the other
        // listener methods recognize it. Its run location is the chosen GPR file, or the project
        // file path when none was chosen, and it is stamped with the current time.
        taskManager.saveTask(extension, "Import_Gpr", location, null, new Date());
        return true;
    }

    @Override
    public boolean startNow() {
        Message.print("ImportGprStep", "Start Import GPR");

        // Only logs and reports success; this method does no import work of its own.
        return true;
    }

    private boolean cancelImport() {
        try {
            // Cancelling only sends a request to the progress bar's monitor. If the monitor cannot
            // be reached, the failure is logged and reported as false.
            progressBar.getMonitor().requestCancel();

        } catch (Exception e) {
            Message.printError("ImportGprStep", e, "Error while cancelling Import GPR");
            return false;
        }
        return true;
    }

    @Override
    public boolean cancelNow() {
        Message.print("ImportGprStep", "Cancel Import GPR");
        return cancelImport();
    }

    @Override
    public boolean stopNow() {
        //can not be stopped
        return false;
    }

    @Override
    public boolean canDelegateToOrStartNow() {
        return true;
    }

}
