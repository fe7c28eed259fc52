/*
 * Lets the user recompute two derived data sets of the project held by the viewer context: its
 * envelope and its simplified trajectory. The constructor builds one section per data set, each
 * with a subtitle, text and a button. activatedStep sets the buttons' enabled state every time the
 * step is shown. actionPerformed runs the chosen recomputation synchronously on the calling thread
 * under a busy cursor, then resets the data type's resources.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.trajectory.SimplifiedTrajectory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This step let user reprocess the existing project group.
 * Start the envelope checking.
 */
public final class ReprocessStep implements I_WizardStep2, ActionListener {

    /**
     * Queried anew on each activation and button press, so the step always works on the project
     * currently loaded.
     */
    private PanoramaViewer panoramaViewer;
    private JPanel panel;


    /**
     * Both buttons carry the same label, so actionPerformed tells them apart by object identity,
     * not by text.
     */
    private JButton envelopeButton;
    private JButton trajectoryButton;

    /**
     *
     * @param panoramaViewer          The panorama viewer
     */
    public ReprocessStep(PanoramaViewer panoramaViewer) {
        this.panoramaViewer = panoramaViewer;
        panel = WizardStyle.getPanel();
        WizardStyle.stepTitle(panel, getDescription());

        // Text
        String generatedText = Settings.getLanguage("ext_panorama.generic.reprocess.text", "The envelope and simplified trajectory can be used as resource footprint on the reference view. The envelope defines the resource spatial bounds.");
        WizardStyle.text(panel, generatedText, 5);

        // Envelope
        String buttonName = Settings.getLanguage("ext_panorama.generic.reprocess.button.reprocess", "Reprocess");
        envelopeButton = OrbitComponents.createButton(buttonName);
        envelopeButton.addActionListener(this);

        // Trajectory
        buttonName = Settings.getLanguage("ext_panorama.generic.reprocess.button.reprocess", "Reprocess");
        trajectoryButton = OrbitComponents.createButton(buttonName);
        trajectoryButton.addActionListener(this);

        // Envelope

        String subTitle = Settings.getLanguage("ext_panorama.generic.reprocess.envelope.title", "Envelope");
        WizardStyle.subTitle(panel,subTitle,10);
        String descriptionText = Settings.getLanguage("ext_panorama.generic.reprocess.envelope.description", "Derived from the imported photo positions and point cloud.");
        WizardStyle.text(panel,descriptionText,2);
        JPanel panelTemp = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        panelTemp.add(envelopeButton, HorizontalLayout.place(0));
        WizardStyle.components(panel, new JComponent[]{panelTemp}, 2);


        // Simplified trajectory

        subTitle = Settings.getLanguage("ext_panorama.generic.reprocess.simplified_trajectory.title", "Simplified Trajectory");
        WizardStyle.subTitle(panel,subTitle,10);
        descriptionText = Settings.getLanguage("ext_panorama.generic.reprocess.simplified_trajectory.description", "Derived from imported photo positions or trajectory.");
        WizardStyle.text(panel,descriptionText,2);
        JPanel panelTemp2 = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        panelTemp2.add(trajectoryButton, HorizontalLayout.place(0));
        WizardStyle.components(panel, new JComponent[]{panelTemp2}, 2);
    }

    @Override
    final public String getUserName() {
        return Settings.getLanguage("ext_panorama.reprocess.name", "Reprocess");
    }

    @Override
    final public String getDescription() {
        return Settings.getLanguage("ext_panorama.reprocess.description", "Reprocess data");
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

    @Override
    final public boolean isCompleted() {
        return true;
    }

    @Override
    final public void activatedStep() {
        // The envelope button is always enabled; the trajectory button only when a
        // "trajectory_simplified" entry exists in the project directory.
        envelopeButton.setEnabled(true);
        MoMaDataType momaDataType = panoramaViewer.getContext().getProjectDataType();
        // Requires a loaded project: there is no null check on the data type or its project.
        Project project = momaDataType.getProject();
        File projectDirectory = project.getProjectDirectory();

        // trajectory_simplified
        File trajectorySimplified = new File(projectDirectory, "trajectory_simplified");
        if (trajectorySimplified.exists()) {
            trajectoryButton.setEnabled(true);
        } else {
            trajectoryButton.setEnabled(false);
        }
    }

    @Override
    final public boolean canProceed() {
        return true;
    }

    @Override
    final public void processEvent(String nameEvent, Object object) {
        // not in use
    }


    @Override
    final public void actionPerformed(ActionEvent event) {
        // Identity comparison against the stored buttons; events from any other source are
        // ignored.
        if (envelopeButton == event.getSource()) {
            try {
                CursorManager.setBusyCursor();
                MoMaDataType momaDataType = panoramaViewer.getContext().getProjectDataType();
                Project project = momaDataType.getProject();
                // Check project envelope
                project.checkEnvelope(true);
                project.checkDisplayEnvelope();
                // reset
                momaDataType.resetResources();
                CursorManager.clearBusyCursor();
            } catch (Exception e) {
                // The busy cursor is cleared on both paths, so a failure never leaves it stuck.
                CursorManager.clearBusyCursor();
                Message.printError("ReprocessStep", e, "Error while do reprocess envelope");
            }
        } else if (trajectoryButton == event.getSource()) {
            try {
                CursorManager.setBusyCursor();
                MoMaDataType momaDataType = panoramaViewer.getContext().getProjectDataType();
                Project project = momaDataType.getProject();
                // The second argument is passed as null as it stands; resources are reset only
                // after creation returns normally.
                SimplifiedTrajectory.createSimplifiedTrajectory(project, null);
                // reset
                momaDataType.resetResources();
                CursorManager.clearBusyCursor();
            } catch (Exception e) {
                CursorManager.clearBusyCursor();
                Message.printError("ReprocessStep", e, "Error while do reprocess simplified-trajectory");
            }
        }
    }

}
