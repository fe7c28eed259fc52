/*
 * Wizard step that shows the project's mesh directory and, when a button is pressed, creates the
 * mesh files from its contents. The mesh directory is resolved from the project directory through
 * MeshUtils and shown at construction. The Create button's handler takes one of two paths. If a
 * W3SM file is found, a JSON file matching it is required; otherwise the directory itself must
 * hold the JSON data. The outcome is written to a status label, which is cleared whenever the step
 * is activated. After either creation call returns, the project data type's resources are reset.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.util.mesh.MeshUtils;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public final class ImportMeshStep implements I_WizardStep2, ActionListener {
    
    private StandardWizard wizard;
    private PanoramaViewer viewer;
    private JPanel panel;
    private JTextArea meshPathArea;
    private JButton createButton;
    private JLabel statusLabel;

    public ImportMeshStep(StandardWizard wizard, PanoramaViewer viewer) {
        this.wizard = wizard;
        this.viewer = viewer;

        panel = WizardStyle.getPanel();
        WizardStyle.stepTitle(panel, getDescription());
        WizardStyle.text(panel, Settings.getLanguage("ext_panorama.generic.import.mesh.text1", "Move data and create important files") + " : ", 5);

    // Add title move data
    WizardStyle.text(panel, Settings.getLanguage("ext_panorama.generic.import.mesh.substep1.title", "1. Move data"), 10);

    // Add description move data
    WizardStyle.text(panel, Settings.getLanguage("ext_panorama.generic.import.mesh.substep1.description", "Move all data in the mesh Run directory") + " : ", 0);

    // Add mesh folder path
    meshPathArea = WizardStyle.text(panel, "", 1);
    // Italic text with a 10-pixel left inset sets the path apart from the description above it.
    Font font = new Font(Font.SANS_SERIF, Font.ITALIC, 12);
    meshPathArea.setFont(font);
    meshPathArea.setBorder(new EmptyBorder(0, 10, 0, 0));
    // Called only from the constructor, so the path shown is the one resolved when the step is
    // built.
    showMeshDirectory();

    // Add title create file
    WizardStyle.text(panel, Settings.getLanguage("ext_panorama.generic.import.mesh.substep2.title", "2. Create files"), 10);

    // Add description create file
    WizardStyle.text(panel, Settings.getLanguage("ext_panorama.generic.import.mesh.substep2.description", "Press the button below to create important files") + " : ", 0);

    // Add control
    createButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.import.mesh.creare", "Create"));
    createButton.addActionListener(this);
    statusLabel = OrbitComponents.createLabel("");

    // Layout
    JPanel createPanel = OrbitComponents.createPanel(new HorizontalLayout());
    createPanel.add(createButton, HorizontalLayout.place(0));
    createPanel.add(statusLabel, HorizontalLayout.place(5));

    WizardStyle.components(panel, new JComponent[]{createPanel}, 2);
    }

    private void showMeshDirectory() {
        try {
            File projectDir = viewer.getProject().getProjectDirectory();
            File meshDirectory = MeshUtils.getMeshDirectory(projectDir);
            // getCanonicalPath can throw an IOException. In that case, or if the directory cannot
            // be resolved, the error is logged and the area stays empty.
            meshPathArea.setText(meshDirectory.getCanonicalPath());
        } catch (Exception ex) {
            Message.printError("ImportMeshStep", ex, "Error while getting canonical path from mesh directory");
        }
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("ext_panorama.generic.import.mesh.name", "Import Mesh");
    }

    @Override
    public String getDescription() {
        return Settings.getLanguage("ext_panorama.generic.import.mesh.tooltip", "Import mesh data");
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
        // Clearing the status on activation stops a Done or Error from an earlier visit from
        // showing.
        statusLabel.setText("");
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void processEvent(String id, Object data) {
        if (id.equals("activatedStep")) {
        } else if (id.equals("deactivatedStep")) {
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == createButton) {
            try {
                // Cleared first so that a previous result is not left visible if this attempt
                // returns early.
                statusLabel.setText("");
                
                File projectDir = viewer.getProject().getProjectDirectory();
                File meshDirectory = MeshUtils.getMeshDirectory(projectDir);
                
                // A non-null W3SM file selects the file-based path; null falls through to the
                // directory-based path.
                File w3smFile = MeshUtils.getW3smFile(meshDirectory);
                if (w3smFile != null) {
                    // with W3SM file
                    File jsonFile = MeshUtils.checkJsonFileWithMeshFile(w3smFile);
                    if (jsonFile == null) {
                        statusLabel.setText("No json file in mesh directory!");
                        // Returning here skips both the creation call and the resource reset
                        // below.
                        return;
                    }
                    
                    boolean processed = MeshUtils.createMeshFilesWithW3smFile(meshDirectory, w3smFile, jsonFile);
                    if (processed) {
                        statusLabel.setText("Done");
                    } else {
                        statusLabel.setText("Error");
                    }
                } else {
                    // without W3SM file, use the mesh directory
                    boolean found = MeshUtils.checkJsonFileWithMeshDir(meshDirectory);
                    if (!found) {
                        statusLabel.setText("No json file in mesh directory!");
                        return;
                    }
                    
                    // Only reached when the JSON check on the directory succeeded.
                    boolean processed = MeshUtils.createMeshFilesWithMeshDir(meshDirectory);
                    if (processed) {
                        statusLabel.setText("Done");
                    } else {
                        statusLabel.setText("Error");
                    }
                }
                
                // Reached after either creation call, whether it reported success or failure, so
                // the project data type's resources are reset after every completed attempt.
                MoMaDataType mdt = viewer.getProjectDataType();
                mdt.resetResources();
            } catch (Exception ex) {
                Message.printError("ImportMeshStep", ex, "Error while create important files.");
                // Any exception from the directory lookup, the file creation or the reset is
                // logged and shown as Error.
                statusLabel.setText("Error");
            }
        }
    }

}
