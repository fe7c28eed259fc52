/*
 * Builds a wizard step whose panel depends on the type string: for the CSV type, a file-choose
 * button with a status label; for the JPEG-comment type, a single import button; and in every case
 * a progress bar. Choosing a file starts a background thread that runs ImportPhotoPositions
 * (processFile, then convertFile), refreshes the project envelopes and resources, zooms the viewer
 * to the data bounds and reports the outcome in a dialog. While that thread runs, the importing
 * flag turns the same button into a cancel button that asks the progress monitor to stop. The
 * import button instead calls ImportPhotoPositionsFromJPEGComment.doImport directly on the event
 * thread.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.viewer.action.ZoomBoundsAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Step for importing the photo positions
 */
public final class ImportPhotoPositionsStep implements I_WizardStep2, ActionListener {

    /**
     * Selects the file-choosing layout; it is compared ignoring case, while TYPE_JPEG_COMMENT is
     * compared exactly.
     */
    public static final String TYPE_CSV_FILE = "TypeCSV";

    public static final String TYPE_JPEG_COMMENT = "TypeJpegComment";

    private JPanel panel;
    /**
     * Created only for the CSV type, and it serves as both the start button and the cancel button.
     */
    JButton chooseButton;
    private JButton importButton;
    /**
     * Null unless the type is the CSV type, which is why activatedStep checks it before use.
     */
    JLabel statusLabel;
    ToolProgressBar progressBar;
    /**
     * Set to true by the worker thread and cleared in its finally block; read on the event thread
     * to decide whether a click starts an import or cancels one.
     */
    boolean importing;
    private String type;
    private StandardWizard wizard;
    /**
     * Supplies the project data type for the import and the desktop for the zoom after it.
     */
    PanoramaViewer viewer;

    /**
     * The third parameter is the viewer, not a panel; it is kept in the viewer field.
     */
    public ImportPhotoPositionsStep(String type, StandardWizard wizard, PanoramaViewer panel) {
        super();
        this.type = type;
        this.wizard = wizard;
        this.viewer = panel;

        /* Panel with gui */
        this.panel = WizardStyle.getPanel();
        WizardStyle.stepTitle(this.panel, getDescription());
        if (this.type.equalsIgnoreCase(TYPE_CSV_FILE)) {
            WizardStyle.text(this.panel, Settings.getLanguage("ext_panorama.generic.importphotopositions.text.file", "Select the file that contains the photo positions:"), 10);


            /* Create the button */
            this.chooseButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.importphotopositions.choose", "Choose File"));
            this.chooseButton.addActionListener(this);
            this.statusLabel = OrbitComponents.createLabel("");

            JPanel middlePanel = OrbitComponents.createPanel(new HorizontalLayout());
            middlePanel.add(this.chooseButton, HorizontalLayout.place(0));
            middlePanel.add(this.statusLabel, HorizontalLayout.place(5));

            WizardStyle.components(this.panel, new JComponent[] { middlePanel }, 15);
        } else if (this.type.equals(TYPE_JPEG_COMMENT)) {
            WizardStyle.text(this.panel, Settings.getLanguage("ext_panorama.generic.importphotopositions.text.button", "Press the button below to import the photo positions:"), 10);

            /* Create the button */
            this.importButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.importphotopositions.button", "Import"));
            this.importButton.addActionListener(this);

            WizardStyle.component(this.panel, this.importButton, 15);
        }


        /* Create progress bar */
        this.progressBar = new ToolProgressBar();
        // Added for every type value, so the monitor used for cancelling and passed to either
        // importer always exists; for an unknown type the panel holds only the title and this bar.
        this.panel.add(this.progressBar.getComponent(), VerticalLayout.place(5, true));

    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("ext_panorama.generic.importphotopositions.name", "Photo Positions");
    }

    @Override
    public String getDescription() {
        return Settings.getLanguage("ext_panorama.generic.importphotopositions.tooltip", "Import the photo positions file");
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
        // Returns true without any import having run, so this step never holds the wizard back.
        return true;
    }

    @Override
    public void activatedStep() {
        // Clears a stale "Done" or "Error" text when the user returns to the step, but keeps
        // "Importing" while the worker is still running.
        if (!this.importing && this.statusLabel != null) {
            this.statusLabel.setText("");
        }
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void processEvent(String event, Object parameter) {
        if (event.equals("activatedStep")) {
        } else if (event.equals("deactivatedStep")) {
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == this.chooseButton) {
            if (importing) {
                // Cancelling only flags the monitor; the button text is restored to "Choose File"
                // by the worker's finally block once it ends.
                this.chooseButton.setText(OrbitNaming.getCancellingText());
                this.progressBar.getMonitor().requestCancel();
            } else {
                // A null choice means the user closed the chooser, and nothing happens.
                String fileChoice = FileSelection.selectReadFile(null, this.panel, null, null, null);
                if (fileChoice != null) {
                    if (!new File(fileChoice).exists()) {
                        MessageDialog.showErrorDialog(this.panel, "File '" + fileChoice + "' not found", "Import");
                    } else {
                        Message.print(ImportPhotoPositionsStep.class.getSimpleName(), "Selected file '" + fileChoice + "' (" + new File(fileChoice).length() + " bytes)");
                        MoMaDataType dataType = this.viewer.getContext().getProjectDataType();
                        File projectFile = dataType.getProject().getProjectFile();
                        // For a project file /data/p/run.ovt, the processed file becomes
                        // /data/p/import/temp_photo_positions.csv and the target is
                        // /data/p/run.ovt itself, so the import writes into the project file.
                        String folder = projectFile.getParent();
                        String fileNameTarget = projectFile.getName();
                        Properties properties = new Properties();
                        properties.setProperty("FileNameSource", fileChoice);
                        properties.setProperty("FileNameProcessed", folder + "/import/temp_photo_positions.csv");
                        properties.setProperty("FileNameTarget", folder + "/" + fileNameTarget);
                        ImportPhotoPositions importer = new ImportPhotoPositions(properties, this.progressBar.getMonitor(), null);
                        // Local copy used as the parent of the worker's dialogs.
                        JPanel panelParent = this.panel;

                        // The button becomes "Cancel" before the thread starts; a click acts as a
                        // cancel only once the thread has set importing to true.
                        this.chooseButton.setText(Settings.getLanguage("ext_panorama.generic.importphotopositions.cancel", "Cancel"));
                        this.statusLabel.setText("Importing");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    importing = true;
                                    // The count returned by processFile is handed to convertFile,
                                    // whose result decides which dialog is shown.
                                    int imported = importer.processFile();
                                    long indexed = importer.convertFile(imported);
                                    // The envelopes and resources are refreshed before zooming so
                                    // that getDataBounds reflects the newly written positions.
                                    dataType.getProject().checkEnvelope(true);
                                    dataType.getProject().checkDisplayEnvelope();
                                    dataType.resetResources(true);
                                    ZoomBoundsAction.zoomToBounds(viewer.getDesktop(), dataType.getDataBounds());
                                    statusLabel.setText("");
                                    // Zero converted positions is reported as a mismatch between
                                    // the file structure and the run type, not as a cancellation.
                                    if (indexed == 0) {
                                        Message.print(ImportPhotoPositionsStep.class.getSimpleName(), "No photo positions were imported.");
                                        String title = Settings.getLanguage("ext_panorama.generic.importphotopositions.step.dialog.title", "Import");
                                        String message = Settings.getLanguage("ext_panorama.generic.importphotopositions.step.dialog.message4", "Error while importing photo positions. \nThe structure of the file doesn't match with the Run type.");
                                        MessageDialog.showInfoDialog(panelParent, message, title);
                                        progressBar.getMonitor().finishTask();
                                    } else {
                                        // Cancellation is checked only after both steps have
                                        // returned, so a cancelled import that still converted
                                        // some positions is reported as cancelled.
                                        if (progressBar.getMonitor().shouldCancel()) {
                                            Message.print(ImportPhotoPositionsStep.class.getSimpleName(), "Cancelled the photo positions import");
                                            String title = Settings.getLanguage("ext_panorama.generic.importphotopositions.step.dialog.title", "Import");
                                            String message = Settings.getLanguage("ext_panorama.generic.importphotopositions.step.dialog.message1", "Cancelled the photo positions import");
                                            MessageDialog.showInfoDialog(panelParent, message, title);
                                            progressBar.getMonitor().finishTask();
                                        } else {
                                            statusLabel.setText("Done");
                                            Message.print(ImportPhotoPositionsStep.class.getSimpleName(), "Import photo positions successful");
                                            String title = Settings.getLanguage("ext_panorama.generic.importphotopositions.step.dialog.title", "Import");
                                            String message = Settings.getLanguage("ext_panorama.generic.importphotopositions.step.dialog.message2", "Import the photo positions successful");
                                            MessageDialog.showInfoDialog(panelParent, message, title);
                                            progressBar.getMonitor().finishTask();
                                        }
                                    }

                                } catch (Exception e) {
                                    // Any exception from the import or from the refresh ends up
                                    // here; the error dialog appends the exception message to the
                                    // translated text.
                                    statusLabel.setText("Error");
                                    Message.printError(ImportPhotoPositionsStep.class.getSimpleName(), e, "Import photo positions not successful");
                                    String title = Settings.getLanguage("ext_panorama.generic.importphotopositions.step.dialog.title", "Import");
                                    String message = Settings.getLanguage("ext_panorama.generic.importphotopositions.step.dialog.message3", "Import photo positions not successful");
                                    MessageDialog.showErrorDialog(panelParent, message + " : " + e.getMessage(), title);
                                    progressBar.getMonitor().finishTask();
                                } finally {
                                    // Runs after success, cancellation or error: it restores the
                                    // button text, clears the flag and resets the cancel request
                                    // so that the next import is not stopped at once.
                                    chooseButton.setText(Settings.getLanguage("ext_panorama.generic.importphotopositions.choose", "Choose File"));
                                    importing = false;
                                    progressBar.getMonitor().resetCancel();
                                }
                            }
                        }).start();

                    }
                }
            }
        }
        // A plain if rather than else-if; only one of the two buttons exists for a given type, so
        // at most one branch matches.
        if (actionEvent.getSource() == this.importButton) {
            try {
                // Runs synchronously on the event thread; doImport returns silently if any
                // required folder or file under the project directory is missing, and it reads its
                // key names and separators from jpeg_comment_import.ini rather than from the empty
                // Properties given here.
                ImportPhotoPositionsFromJPEGComment.doImport("panorama1", this.viewer.getContext().getProjectDataType(),
                        new Properties(), new StatusList(), this.progressBar.getMonitor());
            } catch (Exception e) {
                // Failures are only logged; unlike the CSV path, no dialog is shown and no status
                // text is set.
                Message.printError(ImportPhotoPositionsStep.class.getSimpleName(), e, "Error while importing photos");

            }
        }
    }
}
