/*
 * Builds and drives the SoftCopy sidebar panel: a run box with Start and Close buttons for the
 * SoftCopy objects, a Window box that shows or hides a stereo frame, and a photo-pair box that
 * opens two photos in the stereo viewer. The panel owns a SoftCopyManager that holds all object
 * state; setRun stores the current project and has the manager check its objects. Each button
 * handler calls the manager, then refresh to recompute labels and enabled states from the project,
 * manager.hasObjects() and the stereo frame's visibility, and render to redraw the 2D viewport.
 * The stereo frame is built lazily on first need and reused afterwards, and the constructor also
 * creates a SoftCopyOverlay bound to this panel.
 */
package com.torvibex.app.ext.softcopy.control;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.softcopy.SoftCopyExtension;
import com.torvibex.app.ext.softcopy.manager.SoftCopyManager;
import com.torvibex.app.ext.softcopy.model.SoftCopyObject;
import com.torvibex.app.ext.softcopy.overlay.SoftCopyOverlay;
import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.display.DualScreen;
import com.torvibex.tool.Versions;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ControlPanel implements ActionListener {

    /**
     * The title of the dialog and the labels of the sidebar tab.
     */
    public static final String SOFTCOPY_DIALOG_TITLE = Settings.getLanguage("softcopy.dialog.title", "SoftCopy");
    /**
     * Values come from the language settings with the given fallbacks; SoftCopyExtension uses
     * SOFTCOPY_LABEL and SOFTCOPY_NAME to label its sidebar and preferences panels.
     */
    public static final String SOFTCOPY_LABEL = Settings.getLanguage("softcopy.label", "Soft");
    public static final String SOFTCOPY_NAME = Settings.getLanguage("softcopy.name", "SoftCopy");
    /**
     * The extension
     */
    private SoftCopyExtension extension;
    /**
     * The manager
     */
    private SoftCopyManager manager;
    /**
     * Global info
     */
    private Project project;
    /**
     * Photo Info
     */
    private String photoIdLeft;
    /**
     * Ids of the chosen pair, set only by setPhotoPair; both must be non-null for the Open pair
     * button to be enabled, and they are what openPhotoPair receives.
     */
    private String photoIdRight;
    /**
     * Panel
     */
    private JPanel component;
    /**
     * Frame with Stereo Map
     */
    private JFrame stereoFrame;
    private JLabel stereoStatusLabel;
    private JLabel runLabel;
    private JButton openFrameButton;
    private JButton closeFrameButton;
    private JButton startButton;
    private JButton closeRunButton;
    private JButton preferencesButton;
    /**
     * Photo Pair
     */
    private JLabel photoLabelLeft;
    private JLabel photoLabelRight;
    private JButton openPairButton;
    private JButton closePairButton;

    /**
     * Construct the dialog object.
     */
    public ControlPanel(SoftCopyExtension extension) {
        this.extension = extension;
        // Each panel owns its own manager; the object list, reference pan and near margin are all
        // read from it.
        manager = new SoftCopyManager();

        // Run
        stereoStatusLabel = OrbitComponents.createLabel("");
        stereoStatusLabel.setFont(stereoStatusLabel.getFont().deriveFont(Font.BOLD));
        runLabel = OrbitComponents.createLabel("");
        runLabel.setFont(runLabel.getFont().deriveFont(11f));
        openFrameButton = OrbitComponents.createButton(Settings.getLanguage("softcopy.button.frame_open", "Open"));
        openFrameButton.addActionListener(this);
        closeFrameButton = OrbitComponents.createButton(Settings.getLanguage("softcopy.button.frame_close", "Close"));
        closeFrameButton.addActionListener(this);
        startButton = OrbitComponents.createButton(Settings.getLanguage("softcopy.button.start", "Start"));
        startButton.addActionListener(this);
        closeRunButton = OrbitComponents.createButton(Settings.getLanguage("softcopy.button.close", "Close"));
        closeRunButton.addActionListener(this);

        // Photo Pair
        photoLabelLeft = OrbitComponents.createLabel("");
        photoLabelRight = OrbitComponents.createLabel("");
        openPairButton = OrbitComponents.createButton(Settings.getLanguage("softcopy.button.pair_open", "Open"));
        openPairButton.addActionListener(this);
        closePairButton = OrbitComponents.createButton(Settings.getLanguage("softcopy.button.pair_close", "Close"));
        closePairButton.addActionListener(this);

        // Preferences
        preferencesButton = OrbitLookAndFeel.createButtonShowPreferences(this);
        JLabel label = OrbitComponents.createLabel(OrbitNaming.getTextShowPreferences());
        JPanel preferencesPanel = OrbitComponents.createPanel(new HorizontalLayout());
        preferencesPanel.add(preferencesButton, HorizontalLayout.place(0));
        preferencesPanel.add(label, HorizontalLayout.place(2));

        // Run
        JPanel frameButtonsPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        frameButtonsPanel.add(openFrameButton);
        frameButtonsPanel.add(closeFrameButton);
        JPanel runButtonsPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        runButtonsPanel.add(startButton);
        runButtonsPanel.add(closeRunButton);

        // Pair
        JPanel pairButtonsPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        pairButtonsPanel.add(openPairButton);
        pairButtonsPanel.add(closePairButton);
        JPanel pairPanel = OrbitComponents.createPanel(new VerticalLayout());
        pairPanel.add(OrbitComponents.createLabel(
                Settings.getLanguage("softcopy.label.pair", "The photo pair to open")
                + " : "), VerticalLayout.place(0));
        pairPanel.add(photoLabelLeft, VerticalLayout.place(0));
        pairPanel.add(photoLabelRight, VerticalLayout.place(0));
        pairPanel.add(pairButtonsPanel, VerticalLayout.place(5, true));

        // Main Run
        JPanel panelRunBox = OrbitLookAndFeel.createSideBarPanel();
        panelRunBox.add(preferencesPanel, VerticalLayout.place(0));
        panelRunBox.add(runLabel, VerticalLayout.place(5));
        panelRunBox.add(runButtonsPanel, VerticalLayout.place(5, true));

        // Main Stereo
        JPanel panelStereoBox = OrbitLookAndFeel.createSideBarPanel();
        panelStereoBox.add(stereoStatusLabel, VerticalLayout.place(0));
        panelStereoBox.add(frameButtonsPanel, VerticalLayout.place(5, true));
        panelStereoBox.add(pairPanel, VerticalLayout.place(5, true));

        // Main  panels
        component = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
        // The run box goes through the shared project-panel helper and sits above the titled
        // Window box that holds the stereo and pair controls.
        component.add(ManageProjectUtils.getPanelProject(panelRunBox), VerticalLayout.place(0, true));
        component.add(OrbitLookAndFeel.createSideBarTitledPanel(
                Settings.getLanguage("softcopy.label.window", "Window"), panelStereoBox), VerticalLayout.place(2, true));

        // Update
        refresh();

        // Create the overlay for this panel
        new SoftCopyOverlay(this);
    }

    ////////////////////////
    // CHANGES
    ////////////////////////
    /**
     * Close the Control panel.
     */
    public void close() {
        // Detaches the run through setRun(null): the manager checks against a null project, the
        // run and frame buttons are disabled and the viewport is redrawn; the stereo frame itself
        // is not hidden here.
        setRun(null);
    }

    /**
     * Associated the run with the panel
     *
     * @param project
     */
    public void setRun(final Project project) {
        // Order matters: the project is stored first so refresh sees it, checkObjects runs before
        // refresh so hasObjects matches the new project, and render comes last to draw the result.
        // A null project is accepted and means no run.
        this.project = project;
        manager.checkObjects(project);
        refresh();
        render();
    }

    ////////////////////////
    // UPDATE VIEW
    ////////////////////////
    /**
     * Return the component for this dialog.
     *
     * @return JComponent
     */
    public JComponent getComponent() {
        return component;
    }

    ////////////////////////
    // GET INFORMATION
    ////////////////////////
    /**
     * Get the instance of the desktop.
     *
     * @return
     */
    public UIFDesktop getDesktop() {
        return extension.getDesktop();
    }

    /**
     * Return the list of SoftCopy objects
     *
     * @return
     */
    public ArrayList<SoftCopyObject> getSoftCopyObjects() {
        // Delegates to the manager, which holds the objects created by Start and cleared by Close.
        return manager.getObjects();
    }

    /**
     * Return the reference pan
     *
     * @return
     */
    public double getReferencePan() {
        return manager.getReferencePan();
    }

    /**
     * Near margin
     *
     * @return
     */
    public double getNearMargin() {
        return manager.getNearMargin();
    }

    ////////////////////////
    // FRAME
    ////////////////////////
    private JFrame getStereoFrame() {
        // Built only once a stereo viewer component exists and DualScreen returns a frame; if
        // either is missing the field stays null and the next call tries again, so a later refresh
        // can still report a stereo map.
        if (stereoFrame == null) {
            ViewerComponent stereoViewerComponent = extension.getDesktop().getStereoViewerComponent();
            if (stereoViewerComponent != null) {
                // The frame title carries the current version.
                stereoFrame = DualScreen.createStereoFrame("Orbit Stereo Map " + Versions.CURRENT_VERSION);
                if (stereoFrame != null) {
                    // Icon
                    Image icon = Resources.getImage(Start.getFrameIcon());
                    // The icon is optional; a missing image leaves the frame's default icon.
                    if (icon != null) {
                        stereoFrame.setIconImage(icon);
                    }

                    // Add stereo component to frame
                    stereoFrame.getContentPane().add(stereoViewerComponent.getComponent());
                }
            }
        }
        return stereoFrame;
    }

    ////////////////////////
    // STATUS
    ////////////////////////
    /**
     * Update status panels.
     */
    private void refresh() {
        // run
        if (project == null) {
            // With no run, every run and frame button is disabled and the stereo status is
            // blanked.
            runLabel.setText(Settings.getLanguage("softcopy.label.open", "Open Aerial Mapping run"));
            startButton.setEnabled(false);
            closeRunButton.setEnabled(false);
            stereoStatusLabel.setText(" ");
            openFrameButton.setEnabled(false);
            closeFrameButton.setEnabled(false);
        } else {
            runLabel.setText(project.getName());
            // Start and Close are exclusive: with no objects Start is enabled and Close disabled,
            // and after Start creates objects the two swap.
            startButton.setEnabled(!manager.hasObjects());
            closeRunButton.setEnabled(manager.hasObjects());

            // stereo
            if (getStereoFrame() == null) {
                stereoStatusLabel.setText(Settings.getLanguage("softcopy.label.stereo.no", "No stereo map available"));
                openFrameButton.setEnabled(false);
                closeFrameButton.setEnabled(false);
            } else {
                stereoStatusLabel.setText(Settings.getLanguage("softcopy.label.stereo.ok", "Stereo map available"));
                // Open is enabled only while the frame is hidden and Close only while it is shown.
                boolean visible = getStereoFrame().isVisible();
                openFrameButton.setEnabled(!visible);
                closeFrameButton.setEnabled(visible);
            }
        }

        // photo pair
        setPhotoPair(null, null);
    }

    /**
     * Render the 2D viewport.
     */
    private void render() {
        // Redraws the 2D viewport so changes in the manager's objects become visible.
        extension.getDesktop().getViewportComponent2D().render();
    }

    /**
     * Change the information associated with the photo pair to open
     *
     * @param left
     * @param right
     */
    public void setPhotoPair(SoftCopyObject left, SoftCopyObject right) {
        // Either side may be null; a null side clears its id and leaves the label with only the
        // prefix.
        if (left == null) {
            photoIdLeft = null;
            photoLabelLeft.setText("Photo Id = ");
        } else {
            photoIdLeft = left.getPhotoId();
            photoLabelLeft.setText("Photo Id = " + left.getPhotoId());
        }
        if (right == null) {
            photoIdRight = null;
            photoLabelRight.setText("Photo Id = ");
        } else {
            photoIdRight = right.getPhotoId();
            photoLabelRight.setText("Photo Id = " + right.getPhotoId());
        }
        // Open pair needs both ids, e.g. setPhotoPair(a, null) leaves it disabled.
        if (photoIdLeft != null && photoIdRight != null) {
            openPairButton.setEnabled(true);
        } else {
            openPairButton.setEnabled(false);
        }
        // Every call disables Close pair, whatever pair was given.
        closePairButton.setEnabled(false);
    }

    ////////////////////////
    // EVENTS
    ////////////////////////
    /**
     * Handle the button events.
     *
     * @param actionEvent
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // FRAME
        if (openFrameButton == actionEvent.getSource()) {
            // Frame buttons are enabled only when refresh found a frame; any exception here,
            // including a null frame, is logged instead of thrown.
            try {
                getStereoFrame().setVisible(true);
                refresh();
            } catch (Exception e) {
                Message.printError("ControlPanel", e, "Error while open frame.");
            }
            return;
        }
        if (closeFrameButton == actionEvent.getSource()) {
            try {
                getStereoFrame().setVisible(false);
                refresh();
            } catch (Exception e) {
                Message.printError("ControlPanel", e, "Error while close frame.");
            }
            return;
        }
        // PROJECT
        if (preferencesButton == actionEvent.getSource()) {
            // Opens the extensions-group page whose internal name "softcopy" SoftCopyExtension
            // sets on its preferences panel.
            extension.getApplication().openPreferenceItem(DefaultPreferencePanel.PREFERENCE_GROUP_EXTENSIONS, "softcopy");
            return;
        }
        if (startButton == actionEvent.getSource()) {
            // Objects are built from the current project and a DEM that is null when there is no
            // viewer or DTM; refresh then swaps Start and Close and render redraws.
            manager.createObjects(project, extension.getDEM());
            refresh();
            render();
            return;
        }
        if (closeRunButton == actionEvent.getSource()) {
            // After clearing, hasObjects is false, so refresh enables Start again and disables
            // Close.
            manager.clearObjects();
            refresh();
            render();
            return;
        }
        // PAIR
        if (openPairButton == actionEvent.getSource()) {
            // Uses the ids stored by the last setPhotoPair; no refresh follows, so the chosen pair
            // and its labels stay as they are.
            manager.openPhotoPair(extension.getDesktop().getStereoViewerComponent(), photoIdLeft, photoIdRight);
            return;
        }
    }
}
