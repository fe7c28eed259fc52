package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.orbitx.pointcloud.format.las.file.LASReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * A wizard step used to import a point cloud.
 */
public final class ImportPointCloudStep implements I_WizardStep2, ActionListener {
    private StandardWizard wizard;
    private PanoramaViewer viewer;
    JButton chooseButton;
    JButton createMultiResButton;
    private JRadioButton projectedButton;
    private JRadioButton geographicButton;
    private JRadioButton geocentricButton;
    ToolProgressBar progressBar;
    private JPanel panel;
    
    /**
     * Set and cleared by the import thread and read on button clicks. While it is true, the choose
     * button cancels the import instead of starting one.
     */
    boolean running;

    /**
     * Creates the step, and initializes the interface components.
     * @param wizard    The wizard used to browse through the steps.
     * @param viewer    The viewer holding the project context.
     */
    public ImportPointCloudStep(StandardWizard wizard, PanoramaViewer viewer) {
        this.wizard = wizard;
        this.viewer = viewer;

        panel = WizardStyle.getPanel();
        
        // Contenu statique
        WizardStyle.stepTitle(panel, getDescription());

        WizardStyle.text(panel, Settings.getLanguage("ext_panorama.generic.importpointcloud.crs.choose",
                "Define the type of coordinates") + " : ", 10);

        projectedButton = OrbitComponents.createRadioButton(Settings.getLanguage("ext_panorama.generic.importpointcloud.crs.projected",
                "Projected (X,Y)"));
        projectedButton.setBorder(new EmptyBorder(0, 15, 0, 0));
        geographicButton = OrbitComponents.createRadioButton(Settings.getLanguage("ext_panorama.generic.importpointcloud.crs.geographic",
                "Geographic (Lat,Lon)"));
        geographicButton.setBorder(new EmptyBorder(0, 15, 0, 0));
        geocentricButton = OrbitComponents.createRadioButton(Settings.getLanguage("ext_panorama.generic.importpointcloud.crs.geocentric",
                "Geocentric (ECEF)"));
        geocentricButton.setBorder(new EmptyBorder(0, 15, 0, 0));
        panel.add(projectedButton, VerticalLayout.place(3));
        panel.add(geographicButton, VerticalLayout.place(0));
        panel.add(geocentricButton, VerticalLayout.place(0));
        // No button is selected at first, so no import starts until the user picks a coordinate
        // type.
        ButtonGroup group = new ButtonGroup();
        group.add(projectedButton);
        group.add(geographicButton);
        group.add(geocentricButton);
        
        WizardStyle.text(panel, Settings.getLanguage("ext_panorama.generic.importpointcloud.text",
                "Select the point cloud file(s)") + " : ", 10);

        //A 1st button used to choose the files to read.
        chooseButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.importpointcloud.choose",
                "Choose File(s)"));
        chooseButton.addActionListener(this);
        //A 2nd button used to create the multi-resolution structures
        createMultiResButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.importpointcloud.createmr",
                "Create Multiresolution"));
        createMultiResButton.addActionListener(this);
        JPanel buttonPanel = OrbitComponents.createPanel(new HorizontalLayout());
        buttonPanel.add(chooseButton, HorizontalLayout.place(0));
        buttonPanel.add(createMultiResButton, HorizontalLayout.place(5));
        WizardStyle.components(panel, new JComponent[] { buttonPanel }, 5);

        //The bar used to see the progression of the copy.
        progressBar = new ToolProgressBar();
        // The import and the multi-resolution build share this bar's monitor. Each resets it to 0
        // when it finishes.
        panel.add(progressBar.getComponent(), VerticalLayout.place(5, true));

        WizardStyle.text(panel, Settings.getLanguage("ext_panorama.generic.importpointcloud.text2",
                "Importing the point cloud can take quite some time."), 5);
   }


    /**
     * Returns the name of the panel in the selection panel.
     * @return  The name of the panel in the selection panel.
     */
    @Override
    public final String getUserName() {
        return Settings.getLanguage("ext_panorama.generic.importpointcloud.name","Point Cloud");
    }

    /**
     * Returns the description of the panel in the selection panel.
     * @return  The description of the panel in the selection panel.
     */
    @Override
    public final String getDescription() {
        return Settings.getLanguage("ext_panorama.generic.importpointcloud.tooltip","Import the point cloud file");
    }

    /**
     * Returns the content panel.
     * @return  The content panel.
     */
    @Override
    public final JComponent getComponent() {
        return panel;
    }

    @Override
    public final JComponent getHelpComponent() {
        return null;
    }


    /**
     * Indicates if the step is enabled or not.
     * @return  True to indicates that this step is always enabled.
     */
    @Override
    public final boolean isEnabled() {
        return true;
    }

    /**
     * Indicates if the step is completed or not.
     * @return  True to indicates that this step is completed.
     */
    @Override
    public final boolean isCompleted() {
        return true;
    }

    /**
     * Does nothing.
     */
    @Override
    public final void activatedStep() {
        //Do nothing.
    }

    /**
     * Returns true to indicates that the user can skip this step.
     * @return  True to indicates that the user can skip this step.
     */
    @Override
    public final boolean canProceed() {
        return true;
    }

    /**
     * Checks the steps that must be active in the wizard.
     * @param event     The event (its name, and its relative object).
     * @param source    The source that triggered the event.
     */
    @Override
    public final void processEvent(String event, Object source) {
        // Every activation rechecks the button state, which opens each .opc file in the point
        // cloud directory.
        if(event.equals("activatedStep")) {
            createMultiResButton.setEnabled(hasPendingMultiResolution());
        }
        if(event.equals("deactivatedStep")){
        }
    }

    /**
     * Creates the point cloud multi resolution if needed (points need to be accessed quickly at different scale).
     * @param justTestIt            True to just test if the multi resolution must be done or not.
     * @param progressMonitor       To check if the user wants to cancel the multi resolution.
     * @return  True if a multi-resolution is pending.
     */
    final boolean processMultiResolution(boolean justTestIt, ProgressMonitor progressMonitor){
        // With no project, a missing directory or an empty one, there is nothing pending and false
        // is returned. In test mode the method returns true at the first .opc file whose reader
        // supports multi-resolution but lacks it. Otherwise it builds every such file and always
        // returns false. An error on one file is logged and the loop moves on to the next.
        MoMaDataType pdt = viewer.getContext().getProjectDataType();
        if(pdt == null){
            return false;
        }
        File pointCloudFileDirectory = pdt.getProject().getPointCloudFileDirectory();
        if(!pointCloudFileDirectory.exists()){
            return false;
        }
        File[] files = pointCloudFileDirectory.listFiles();
        if(files.length == 0){
            return false;
        }
        for(File file : files){
            try {
                String fileName = file.getName();
                // Only .opc files (case ignored) are opened. All other files are skipped.
                if(fileName.toLowerCase().endsWith(".opc")){
                    PointCloudReader reader = StandardReaders.getReader(file.getPath());
                    if(reader != null){
                        if(reader.supportsMultiResolution()){
                            if(!reader.hasMultiResolution()){
                                if(!justTestIt){
                                    // progressMonitor is null only in test mode, and that branch
                                    // never reaches this call.
                                    reader.makeMultiResolution(progressMonitor);
                                    reader.close();
                                }
                                else{
                                    reader.close();
                                    return true;
                                }
                            }
                            else{
                                reader.close();
                            }
                        }
                        else{
                            reader.close();
                        }
                    }
                }
            }
            catch (Exception e){
                Message.printError("ImportPointCloudStep", e, "Error while making multi-resolution '" + file + "'");
            }
        }
        return false;
    }

    /**
     * Tests if a multi-resolution operation is pending.
     * @return  True if a multi-resolution is pending.
     */
    final boolean hasPendingMultiResolution(){
        return processMultiResolution(true, null);
    }

    /**
     * Opens a dialog box used to choose the pointcloud file to import, and perform the import if a file is chosen (creation of the *.opc file).
     * 
     * @param event     The ActionEvent that triggered the method.
     */
    @Override
    public final void actionPerformed(ActionEvent event){
        // Choose PointCloud file
        if(event.getSource() == chooseButton){ //Lancement de la recherche du nuage
            // The same button cancels a running import through the shared monitor. The import
            // thread restores the label once it ends.
            if(running){
                chooseButton.setText(OrbitNaming.getCancellingText());
                progressBar.getMonitor().requestCancel();
                return;
            }
            // Coordinate type code: 3 geocentric, 5 geographic, 6 projected
            int crsType;

            if(geocentricButton.isSelected()){
                crsType = 3;
            }
            else if(geographicButton.isSelected()){
                crsType = 5;
            }
            else if(projectedButton.isSelected()){
                crsType = 6;
            }
            else{
                // Without a selected coordinate type, an error is shown and nothing is imported.
                String title = Settings.getLanguage("ext_panorama.generic.importpointcloud.step.dialog.title","Import");
                String message = Settings.getLanguage("ext_panorama.generic.importpointcloud.step.dialog.select.type.message",
                        "Please select a type of coordinates");
                MessageDialog.showErrorDialog(panel, message, title);
                return;
            }

            if(crsType == 6) {
                Message.print("ImportPointCloudStep", "The CRS type is PROJECTED");
            }
            if(crsType == 5){
                Message.print("ImportPointCloudStep", "The CRS type is GEOGRAPHIC");
            }
            if(crsType == 3) {
                Message.print("ImportPointCloudStep", "The CRS type is GEOCENTRIC");
            }

            //On laisse le choix des fichiers par l'utilisateur
            String[] results = FileSelection.selectReadFiles(null, panel, null, null, null);
            // A null result leaves the step unchanged.
            if (results != null) {
                for(String filePath : results) {
                    // File.length reports 0 for a missing file. Any missing file aborts the whole
                    // selection before the import starts.
                    Message.print("ImportPointCloudStep", "Selected file '" + filePath + "' (" + new File(filePath).length() + " bytes)");
                    if(!new File(filePath).exists()){
                        MessageDialog.showErrorDialog(panel, "File '" + filePath + "' not found", "Import");
                        return;
                    }
                }

                MoMaDataType mdt = viewer.getContext().getProjectDataType();

                // creo l'oggetto per l'import sotto forma di thread
                String directory = viewer.getContext().getProject().getProjectFile().getParent() + "/pointcloud";
                boolean version2 = viewer.getContext().getProject().isVersion2();
                ImportPointCloud importer = new ImportPointCloud(results, crsType, directory, version2, progressBar.getMonitor());

                // Reading the import properties
                Properties properties = null;
                try{
                    properties = Resources.getProperties(directory + "/import/import.ini");
                } catch (Exception ex){
                    Message.printError("ImportPointCloudStep", ex, "Error while reading import properties");
                }
                if(properties == null) {
                    properties = new Properties();
                }
                // ignoreBounds is fixed to true, so the static LAS bounds check is switched off
                // for every reader opened later in the process.
                boolean ignoreBounds = true;
                Message.print("ImportPointCloudStep", "LAS bounds ignore is " + ignoreBounds);
                LASReader.DEFAULT_CHECK_SPATIAL_BOUNDS = !ignoreBounds;

                //Lancement de la copie dans un thread différent
                final JPanel panelFinal = panel;
                chooseButton.setText(Settings.getLanguage("ext_panorama.generic.importpointcloud.cancel", "Cancel"));
                // The import runs off the event thread. Whether it succeeds or fails, the thread
                // then resets the running flag, the progress, the button label and the
                // multi-resolution button.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        running = true;
                        importer.start();
                        if(importer.isError()){
                            String title = Settings.getLanguage("ext_panorama.generic.importpointcloud.step.dialog.title","Importer");
                            MessageDialog.showErrorDialogWithDetails(panelFinal, importer.getCode().getErrorMessage(), title, "Error", importer.getCode().getDetails());
                        }
                        running = false;
                        progressBar.getMonitor().setProgress(0);
                        chooseButton.setText(Settings.getLanguage("ext_panorama.generic.importpointcloud.choose", "Choose File(s)"));
                        // The import may have added .opc files without multi-resolution, so the
                        // button state is checked again.
                        createMultiResButton.setEnabled(hasPendingMultiResolution());
                    }
                }).start();
            }
        }//Lancement de la recherche de la multi-resolution
        if(event.getSource() == createMultiResButton){
            // Disabled so a second build cannot start while one is running.
            createMultiResButton.setEnabled(false);//Will be re-done at the end of the processing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // One pass builds every pending file. The recheck that follows enables the
                    // button again only if a file still lacks multi-resolution, for example after
                    // an error or a cancel.
                    processMultiResolution(false, progressBar.getMonitor());
                    progressBar.getMonitor().setProgress(0);
                    boolean nextMultiResolutionPossible = hasPendingMultiResolution();
                    createMultiResButton.setEnabled(nextMultiResolutionPossible);
                }
            }).start();
        }
    }
}
