/*
 * A wizard step that lets the user pick point cloud files and then either import them at once on a
 * background thread or save them as a deferred task in the task manager. The constructor reads an
 * optional source CRS from the project's import settings and shows it in the prompt, then builds
 * the panel around the task manager's delegate panel, passing this step as its job listener.
 * actionPerformed fills the files array, which gates canDelegateToOrStartNow, delegateTo and
 * startNow. startNow hands an ImportPointCloud2 to startRun on a new thread, and cancelNow asks
 * the same progress monitor to cancel.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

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
 * This class define a new Step page that contains the definition of the crs and the files
 * to import point cloud.
 */

public final class ImportPointCloudStep2 implements IDelegateJobListener, I_WizardStep2, ActionListener{

    /** The step panel contains all other components. */
    private JPanel panel;

    /** Viewer, used to get the processing */
    private PanoramaViewer viewer;

    /** The Select files button. */
    private JButton selectButton;

    /** Shows the number of selected files. */
    private JLabel label;

    /** A progress bar. Contains information about advancement of the task */
    private ToolProgressBar progressBar;

    /** The task manager component. */
    private TaskManager taskManager;

    /** Array which contains all files selected by user  */
    private String[] files;

    /** Source CRS that will be used */
    private String crs;

    /**
     * Creates a new step.
     *
     * @param viewer Viewer, used to get the processing
     */
    public ImportPointCloudStep2(PanoramaViewer viewer) {

        this.viewer = viewer;
        // Any exception during the CRS lookup is only logged, so crs stays null and the panel is
        // still built below.
        try {

                // Finds the CRS from the resources
                MoMaDataType momaDataType =  viewer.getContext().getProjectDataType();

                // Without a project data type the lookup is skipped and no CRS is shown in the
                // prompt.
                if(momaDataType!=null) {

                    // The settings file sought is <project
                    // directory>/pointcloud/import/import.ini; each level is checked for
                    // existence, so a missing directory or file simply leaves crs null.
                    File pointCloudDirectory =
                            new File(momaDataType.getProject().getProjectDirectory(),
                                    "pointcloud");
                    if(pointCloudDirectory.exists()) {

                        File importDirectory =
                                new File(pointCloudDirectory,"import");
                        if(importDirectory.exists()) {


                            // Finds the import.ini file
                            File importIniFile =
                                    new File(importDirectory,"import.ini");

                            if(importIniFile.exists()) {

                                Properties properties =
                                        Resources.getProperties(importIniFile.getPath());

                                // If the SourceCRS key is absent, getProperty returns the null
                                // default and crs stays null.
                                if (properties != null) {

                                    // Source CRS
                                    crs = properties.getProperty("SourceCRS", null);

                                }

                            }

                        }

                    }

                }

        } catch(Exception e) {

             Message.printError("ImportPointCloudStep2", e,
                "Error while set the source CRS.");

        }


        // Builds the step panel
        panel=WizardStyle.getPanel();
        WizardStyle.stepTitle(panel, getDescription());

        String labelString =
        Settings.getLanguage("ext_panorama.generic.importpointcloud.text","Select the point cloud file(s)");

        // With a CRS found, the default text becomes "Select the point cloud file(s) (crs X) : ";
        // without one it ends in a plain " : ".
        if ( crs == null ) {

            labelString += " : ";

        } else {

            labelString += " (crs " + crs + ") : ";

        }

        WizardStyle.text(panel, labelString, 10);

        selectButton =
        OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.importpointcloud.select","Select Files"));
        // Clicks on the button reach actionPerformed, which fills the files array the later
        // actions depend on.
        selectButton.addActionListener(this);
        label = OrbitComponents.createLabel("");

        JPanel hp = OrbitComponents.createPanel(new HorizontalLayout());
        hp.add(selectButton, HorizontalLayout.place(0));
        hp.add(label, HorizontalLayout.place(10));

        WizardStyle.components(panel, new JComponent[] {hp}, 10);

        labelString =
        Settings.getLanguage("ext_panorama.generic.importpointcloud.text1","Delegate to Task Manager or start import now");

        labelString += " : ";

        WizardStyle.text(panel, labelString, 10);
        progressBar = new ToolProgressBar();
        // taskManager must be set before activatedStep, resetProgress or failImport run, since
        // each of them calls it.
        taskManager = viewer.getTaskManager();


        // The same progressBar instance is handed to the delegate panel here and its monitor to
        // the import in startNow, so cancelImport's requestCancel targets the monitor the import
        // was given.
        panel.add(taskManager.getDelegateJobPanel(this, progressBar, false, true, false),
                VerticalLayout.place(10, true));


        labelString =
        Settings.getLanguage("ext_panorama.generic.importpointcloud.text2","Importing the point cloud can take quite some time.");

        WizardStyle.text(panel, labelString, 10);

    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("ext_panorama.generic.importpointcloud.name", "Point Cloud");
    }

    @Override
    public String getDescription() {
        return Settings.getLanguage("ext_panorama.generic.importpointcloud.tooltip","Import the point cloud file");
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

        // Entering the step discards any earlier selection, so the user must pick files again
        // before canDelegateToOrStartNow returns true.
        files = null;
        label.setText("");
        taskManager.enabledComponents(this, true);
        resetProgress();

    }


    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void processEvent(String id, Object object) {

    }

    /**
     * A job failed.
     */
    private void failImport() {

        // Resetting the cancel flag keeps a later run from inheriting this state; the failed text
        // stays visible after cancelProcess is called for this step.
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();
        progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());
        taskManager.cancelProcess(this);

    }

    /**
     * Resets the progress bar.
     */
    private void resetProgress() {

        // Called before every new selection, delegation or start, so stale messages from a
        // previous run are cleared.
        progressBar.getMonitor().setMessage("");
        taskManager.cancelProcess(this);

    }

    /**
     * Runs the import started by startNow.
     * It executes the import of point cloud and shows the result in a dialog window.
     *
     * @param momaDataType MoMaDataType
     * @param importPC ImportPointCloud
     * @param panel JPanel
     */
    protected final void startRun(MoMaDataType momaDataType, final ImportPointCloud2 importPC, JPanel panel) {

        // Runs on the worker thread started by startNow, so its dialogs are shown from that
        // thread.
        Code returnCode;

        try {

            // Existing data set items are removed before processing the new files; if this throws,
            // the catch below reports failure.
            momaDataType.removeDataSetItems();

            // Imports the point cloud
            returnCode = importPC.processFiles();

            // Resources are reloaded after the files are processed, the project and display
            // envelopes rechecked, then resources reloaded again.
            momaDataType.resetResources();

            momaDataType.getProject().checkEnvelope(true);

            momaDataType.getProject().checkDisplayEnvelope();

            momaDataType.resetResources();


            // If everything is right and not cancelled by user
            if ( returnCode == null ) {

                // No return code so all is ok
                Message.print("ImportPointCloudStep2", "Import point cloud successful");

                // Displays an success message
                 MessageDialog.showInfoDialog(panel,
                        Settings.getLanguage(
                        "ext_panorama.generic.importpointcloud.step.dialog.message.successfully",
                        "Import the point cloud successful"),
                        Settings.getLanguage("ext_panorama.generic.importpointcloud.step.dialog.title",
                        "Import"));

                // No return code, so everything was ok
                progressBar.getMonitor().finishTask();
                // Success path: the task is finished and the cancel flag cleared before this
                // step's process is ended in the task manager.
                progressBar.getMonitor().resetCancel();
                taskManager.cancelProcess(this);

            } else if ( returnCode == OPCFile.CRS_IS_NOT_GEOGRAPHIC) {

                // Invalid CRS
                Message.print("ImportPointCloudStep2", "Import point cloud not successful : " + returnCode);

                // Displays an error message
                 MessageDialog.showInfoDialog(panel,
                        Settings.getLanguage(
                        "ext_panorama.generic.importpointcloud.step.dialog.message.invalid.crs",
                        "The data does not match the chosen CRS"),
                        Settings.getLanguage("ext_panorama.generic.importpointcloud.step.dialog.title",
                        "Import"));

                // A return code error, so something failed
                failImport();

            } else if (returnCode == OPCFile.CANCELLED_BY_USER ) {

                // Cancelled
                Message.print("ImportPointCloudStep2", "Cancelled the point cloud import");

                // Displays an cancelled message
                 MessageDialog.showInfoDialog(panel,
                        Settings.getLanguage(
                        "ext_panorama.generic.importpointcloud.step.dialog.message.cancel",
                        "Cancelled the point cloud import"),
                        Settings.getLanguage("ext_panorama.generic.importpointcloud.step.dialog.title",
                        "Import"));

                // Cancelled by user, so not an error
                progressBar.getMonitor().finishTask();
                // Same as failImport except the monitor shows the cancelled text, since a user
                // cancel is not treated as an error.
                progressBar.getMonitor().resetCancel();
                progressBar.getMonitor().setMessage(OrbitNaming.getCancelledText());
                taskManager.cancelProcess(this);

            } else {

                // Not successfully
                Message.print("ImportPointCloudStep2", "Import point cloud not successful : " + returnCode);

                String mess = Settings.getLanguage(
                    "ext_panorama.generic.importpointcloud.step.dialog.message.not.successfully",
                    "Import point cloud not successful");

                String title = Settings.getLanguage(
                    "ext_panorama.generic.importpointcloud.step.dialog.title",
                    "Import");

                // Here returnCode is non-null and not one of the two handled constants, so its
                // description is appended on a second line of the dialog.
                MessageDialog.showInfoDialog(panel, mess + "\n" + returnCode.getDescription(), title);

                // A return code error, so something failed
                failImport();

            }

        } catch(Exception e) {

             // Any exception, including from the envelope checks, shows the exception message in
             // an error dialog and ends as a failure.
             Message.printError("ImportPointCloudStep2", e, "Import point cloud not successful");

             // Displays an error message
             MessageDialog.showErrorDialog(panel,
                    Settings.getLanguage(
                    "ext_panorama.generic.importpointcloud.step.dialog.message.error",
                    "Import point cloud not successful") + " : " + e.getMessage(),
                    Settings.getLanguage("ext_panorama.generic.importpointcloud.step.dialog.title",
                    "Import"));

            failImport();

        }

    }

    @Override
    public boolean delegateTo() {

        Message.print("ImportPointCloudStep2","Save Import Point Cloud");

        // The progress is reset even when the method then returns false for lack of files or
        // project.
        resetProgress();

        // Returning false tells the caller nothing was saved.
        if (files == null || files.length == 0) {
            return false;
        }

        MoMaDataType momaDataType = viewer.getContext().getProjectDataType();
        if (momaDataType == null) {
            return false;
        }
        
        File projectFile = momaDataType.getProject().getProjectFile();
        String xmlFile = projectFile.getPath();
        String xmlFileExtension = viewer.getContext().getExtensionHome().getName();

        // The task is keyed by the extension home's name and the id "Import_PointCloud", and
        // stores the project file path, the selected file paths and the current time.
        taskManager.saveTask(xmlFileExtension, "Import_PointCloud", xmlFile,
              files, new Date(System.currentTimeMillis()));

        return true;

        
    }

    @Override
    public boolean startNow() {

        Message.print("ImportPointCloudStep2","Start Import Point Cloud");

        // With nothing selected the step shows a prompt and ends the process, yet still returns
        // true.
        if ( files == null ||  files.length == 0 ) {

            progressBar.getMonitor().setMessage(
                    Settings.getLanguage("ext_panorama.generic.importpointcloud.progressbar.message.select",
                    "First select point cloud files"));
            taskManager.cancelProcess(this);
            return true;

        }

        // Just in case there was a cancel previously
        resetProgress();

        MoMaDataType momaDataType = viewer.getContext().getProjectDataType();

        // The output directory is the project file's parent plus "/pointcloud"; for a project file
        // /data/p.xml it is /data/pointcloud.
        String pointCloudPath = viewer.getContext().getProject().getProjectFile().getParent();
        String cloudDirectory = pointCloudPath + "/pointcloud";

        // The monitor passed here is the one cancelImport and startRun act on, tying cancellation
        // and result display to this progress bar.
        final ImportPointCloud2 importPC =
            new ImportPointCloud2(files,
                cloudDirectory,
                viewer.getContext().getProject().isVersion2(),
                progressBar.getMonitor());

        // A final local copy is needed because the anonymous Runnable below can only capture
        // effectively final variables.
        final JPanel panel2Dialog = panel;

        // Executes the import of point cloud in a separate thread
        new Thread(
            new Runnable() {
                public void run() {
                    // startNow returns true immediately while this call runs the whole import and
                    // result handling.
                    startRun(momaDataType, importPC, panel2Dialog);
                }
            }).start();

        return true;

    }

    /**
     * Cancel the process.
     *
     * @return boolean a boolean, true if the cancel has been successful
     */
    private boolean cancelImport() {

        try {

           // Only a request is made; returns true once it is issued, and false if issuing it
           // throws.
           progressBar.getMonitor().requestCancel();
           return true;

        } catch(Exception e) {

            Message.printError("ImportPointCloudStep2", e,
                "Error while cancelling import point cloud");

        }

        return false;

    }

    @Override
    public boolean cancelNow() {

        // Really cancel the process
        Message.print("ImportPointCloudStep2","Cancel Import Point Cloud");
        return cancelImport();

    }

    @Override
    public boolean stopNow() {
        // Stopping is not supported; only cancelNow interrupts a running import.
        return false;
    }

    @Override
    public boolean canDelegateToOrStartNow() {

        // True only when at least one file has been selected.
        if ((files == null)||(files.length<=0)) {

            return false;

        }

        return true;

    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        // Only the select button is handled; other event sources are ignored.
        if (ae.getSource()==selectButton) {

            // Selects the point cloud file(s)
            files = FileSelection.selectReadFiles(null, panel, null, null, null);

            // Each chosen path is logged with its size, and the first missing file discards the
            // whole selection; for example with three files where the second is missing, files
            // becomes null and the label shows "0 files".
            if (files != null ) {

                // Displays the information about files
                for ( String f : files ) {

                    Message.print("ImportPointCloudStep2", "Selected file '" +  f + "' (" + new File(f).length() + " bytes)");

                    if (!new File(f).exists()) {

                        Message.printError("ImportPointCloudStep2", "File '" +  f + "' not found");
                        files =  null;
                        break;

                    }

                }

            } else {

                // No file was selected
                files =  null;

            }

            // Label wording: null or empty gives "0 files", one gives "1 file", and n greater than
            // one gives "n files".
            if(files==null||files.length==0){

                label.setText("0 files");

            } else if(files.length==1){

                label.setText("1 file");

            } else {

                label.setText(files.length+" files");

            }

            // After every selection the task manager components are re-enabled and any old
            // progress message cleared.
            taskManager.enabledComponents(this, true);
            resetProgress();

        }

    }

}
