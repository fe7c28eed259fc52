package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.MappingFileUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.trajectory.DataSetReader;
import com.torvibex.app.ext.panorama.trajectory.Trajectory;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Files;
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

/**
 * This class define a new Step page to import the trajectory of the project.
 *
 */

public final class ImportTrajectoryStep implements I_WizardStep2, ActionListener   {

    /** The wizard in which this step is present. */
    private StandardWizard pw;

   PanoramaViewer viewer;

   /** The input file button. */
    JButton chooseButton;

    /** The input label. */
    JLabel statusLabel;

    /** Progress bar while import the trajectory */
   ToolProgressBar progressBar;

    /** The step panel contains all other components. */
   private JPanel panel;

    /** True while a trajectory is being imported */

    boolean importing;
    /**
     * This is the import CRS read from import_trajectory.ord. It is only shown in the step label,
     * and it is null when not found.
     */
    private String crs;

    /**
     * This function return true if a trajectory is defined in the project.
     * Returns false if the trajectory is not defined.
     *
     * @param viewer PanoramaViewer
     * @return boolean A boolean, true if a trajectory is defined in the project.
     */
    public static boolean isTrajectoryEnabled(final PanoramaViewer viewer) {

        // This only checks that the trajectory directory exists. Its contents are not inspected.
        MoMaDataType momaDataType =  viewer.getContext().getProjectDataType();

        if(momaDataType==null) {

            return false;

        }

        File trajDirectory = Project.getTrajectoryDirectory(
                momaDataType.getProject().getProjectDirectory());

        if(!trajDirectory.exists()) {

            return false;

        }

        return true;

    }

    /**
     * This function return the trajectory defined in the project.
     * Returns null if the trajectory is not defined.
     *
     * @param project Project
     * @return Trajectory a trajectory defined in the project.
     */
    public static Trajectory readTrajectory(Project project) throws Exception {

        if(project==null) {

            return null;

        }

        // This reads the project's used trajectory file. A missing file yields null rather than an
        // exception.
        File usedTrajFile = project.getUsedTrajectoryFile();

        if(!usedTrajFile.exists()) {

            return null;

        }

        Message.print("ImportTrajectoryStep","Loading trajectory '" +  usedTrajFile + "'");
        // The unit factor is 1.0, the same as importTrajectory uses when reading the CSV.
        return DataSetReader.readFromFile(usedTrajFile.getPath(),1.0);

    }

    /**
     * This function return the trajectory defined in the project.
     * Returns null if the trajectory is not defined.
     *
     * @param projectDeclaration ProjectDeclaration
     * @return Trajectory a trajectory defined in the project.
     */
    public static Trajectory readTrajectory(ProjectDeclaration projectDeclaration)
            throws Exception {

        if(projectDeclaration==null) {

            return null;

        }

        // The trajectory file is located in the directory that holds the declared project file.
        File projectFile =
                new File(projectDeclaration.getProjectFile());

        if(!projectFile.exists()) {

            return null;

        }

        // Trajectory file
        File trajectoryFile = Project.getTrajectoryFile(projectFile.getParentFile());

        if(!trajectoryFile.exists()) {

            return null;

        }

        Message.print("ImportTrajectoryStep","Loading trajectory '" +  trajectoryFile + "'");
        return DataSetReader.readFromFile(trajectoryFile.getPath(),1.0);

    }

    /**
     * Creates a new step.
     * @param pw The wizard in which this step is present.
     * @param viewer Viewer, used to get the processing
     */
    public ImportTrajectoryStep(StandardWizard pw, PanoramaViewer viewer) {

        this.pw = pw;
        this.viewer = viewer;

        // The CRS is looked up at <trajectory directory>/import/import_trajectory.ord. A missing
        // level or an exception leaves crs null, and the panel is still built.
        try {

            // Sets the import CRS
            // Finds the CRS from the resources
            MoMaDataType momaDataType =  viewer.getContext().getProjectDataType();

            if(momaDataType!=null) {

                File projectDirectory = momaDataType.getProject().getProjectDirectory();

                File trajectoryDirectory = Project.getTrajectoryDirectory(projectDirectory);

                if(trajectoryDirectory.exists()) {

                    File importDirectory = new File(trajectoryDirectory,"import");

                    if(importDirectory.exists()) {

                        // Find the import_trajectory.ord file
                        File importDotOrdFile = new File(importDirectory,"import_trajectory.ord");

                        if(importDotOrdFile.exists()) {

                            ResourceDescriptor resourceDescriptor =
                                    ResourceDescriptor.read(importDotOrdFile.getPath());
                            
                            if(resourceDescriptor!=null) {

                                crs = MappingFileUtil.findCRSAttribute(resourceDescriptor);
                                Message.print("ImportTrajectoryStep","CRS import : " + crs);

                            }

                        }

                    }

                }

            }

        } catch(Exception e) {

            Message.printError("ImportTrajectoryStep", e,
                    "Error while set the import CRS.");

        }

        // Builds the step panel
        panel=WizardStyle.getPanel();
        WizardStyle.stepTitle(panel, getDescription());

        String labelString =
        Settings.getLanguage(
        "ext_panorama.generic.importtrajectory.text.file","Select the file that contains the trajectory");

        if ( crs == null ) {

            labelString += " : ";

        } else {

            labelString += " (crs " + crs + ") : ";

        }

        WizardStyle.text(panel, labelString, 10);

        chooseButton = OrbitComponents.createButton(
                Settings.getLanguage("ext_panorama.generic.importtrajectory.choose","Choose File"));
        chooseButton.addActionListener(this);
        statusLabel = OrbitComponents.createLabel("");

        JPanel hp = OrbitComponents.createPanel(new HorizontalLayout());
        hp.add(chooseButton, HorizontalLayout.place(0));
        hp.add(statusLabel, HorizontalLayout.place(5));

        WizardStyle.components(panel, new JComponent[] {hp},
            15);

        progressBar = new ToolProgressBar();
        panel.add(progressBar.getComponent(),
            VerticalLayout.place(5, true));


    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("ext_panorama.generic.importtrajectory.name","Trajectory");
    }

    @Override
    public String getDescription() {
        return Settings.getLanguage("ext_panorama.generic.importtrajectory.description","Import the trajectory");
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

        // While an import runs, the status label is kept, so returning to the step still shows
        // "Importing".
        if ( importing == false) {

            // Reinit the step
            statusLabel.setText("");

        }

    }

    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void processEvent(String eventName, Object target) {

        if (eventName.equals("activatedStep")) {
        } else if (eventName.equals("deactivatedStep")) {
        }

    }

    /**
     * Import the trajectory dataset in the current project.
     *
     * @param momaDataType MoMaDataType
     * @param csvFile String
     * @param progressBar ToolProgressBar
     */
    static final void importTrajectory(MoMaDataType momaDataType, String csvFile, ToolProgressBar progressBar) throws Exception {

        // The chosen file is first copied into the project, and only the copy is read. The CRS and
        // the points then come from the file kept in the project.
        File projectDirectory = momaDataType.getProject().getProjectDirectory();

        File srcFile = new File(csvFile);

        File csvDestFile = new File(projectDirectory,Project.getImportTrajectoryCSVFileName());

        // Copy the csv file into the project
        Files.copyFile(srcFile, csvDestFile, null);

        Message.print("ImportTrajectoryStep","Importing trajectory '" +  csvDestFile + "'");

        // Read the CRS of the copied file
        String crs = DataSetCRS.getResourceCRS(csvDestFile.getPath());

        DataSetReader dataSetReader = new DataSetReader(csvDestFile.getPath());

        Trajectory trajectory = new Trajectory();

        final boolean projection = true;
        // A unit of 1.0 reads the coordinates as metric, with projection enabled.
        double unit = 1.0;

        // Read the trajectory, use a metric unit
        trajectory.read(dataSetReader, unit, projection, crs);

        // Close the reader
        dataSetReader.close();

        // Saves the trajectory
        File destFile= Project.getTrajectoryFile(projectDirectory);

        Message.print("ImportTrajectoryStep","Saving trajectory '" +  destFile + "'");

        // The progress bar's monitor is passed so that writing the trajectory reports on the bar
        // shown in this step.
        DataSetReader.writeToFile(destFile.getPath(), trajectory, progressBar.getMonitor());

    }

    @Override
    public void actionPerformed(final ActionEvent ae) {

        if (ae.getSource() == chooseButton) {

            // The same button starts and cancels. While an import runs, a click only raises a
            // cancel request and returns.
            if (importing) {

                // An import is running, so cancel it

                chooseButton.setText(OrbitNaming.getCancellingText());

                // Ask to stop the import
                progressBar.getMonitor().requestCancel();

                return;
            }

            final MoMaDataType momaDataType = viewer.getContext().getProjectDataType();

            if (momaDataType == null) {

                return;

            }

            // Choose the trajectory to import
            final String chosen =
                FileSelection.selectReadFile(null, panel, null, null, null);

            if ( chosen == null ) {

                return;

            }

            File f = new File(chosen);

            if (!f.exists()) {

                MessageDialog.showErrorDialog(panel, "File '" +  chosen + "' not found", "Import");
                return;

            }

            // This is set before the thread starts, so a second click during the import cancels it
            // instead of starting another.
            importing = true;

            Message.print("ImportTrajectoryStep", "Selected file '" +  chosen + "' (" + f.length() + " bytes)");

            chooseButton.setText(Settings.getLanguage("ext_panorama.generic.importtrajectory.cancel","Cancel"));
            statusLabel.setText("Importing");

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // Imports the trajectory
                        importTrajectory(momaDataType, chosen, progressBar );

                        // Reloads the resources
                        momaDataType.resetResources(true);

                        statusLabel.setText("");

                        // A cancel is only checked after importTrajectory returns. The resources
                        // have already been reset in either case.
                        if(progressBar.getMonitor().shouldCancel()) {

                            // Cancel
                            progressBar.getMonitor().finishTask();
                            // positionWithMessage(0.0, ...) puts the bar back to zero and leaves
                            // the outcome text on it.
                            progressBar.getMonitor().positionWithMessage(0.0, OrbitNaming.getCancelledText());

                        } else {

                            // Done
                            statusLabel.setText("Done");
                            progressBar.getMonitor().finishTask();
                            progressBar.getMonitor().positionWithMessage(0.0, OrbitNaming.getDoneText());

                        }

                    } catch(Exception e) {

                        statusLabel.setText("Error");
                        progressBar.getMonitor().finishTask();
                        progressBar.getMonitor().positionWithMessage(0.0, Settings.getLanguage("ext_panorama.generic.importtrajectory.error","Error, consult logfile"));

                    }

                    // This runs after success, cancel and error alike. The button returns to
                    // "Choose File", and the cancel flag is cleared for the next import.
                    chooseButton.setText(Settings.getLanguage("ext_panorama.generic.importtrajectory.choose","Choose File"));

                    importing = false;
                    progressBar.getMonitor().resetCancel();

                    // Project listeners are informed in every outcome, including an error.
                    viewer.informProjectListeners();
                }
            }).start();


        }

    }

}
