/*
 * Provides a wizard step where the user picks a camera directory and a filter mode, then deletes
 * photo positions from each matching image type directory on a background thread. The constructor
 * builds the widgets and gets a job panel from the task manager with this step as its listener.
 * startNow, reached through the IDelegateJobListener interface, reads the controls and starts a
 * thread that calls startFiltering, refreshes the project, and ends in finishedMonitor,
 * cancelledMonitor or failedMonitor. processEvent refills the camera list when the step is
 * activated, and warns or requests cancellation when the wizard is cancelled or stopped. Radio
 * button clicks go through actionPerformed to updateOptionsPanel, which shows the option rows for
 * the chosen mode.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.ImageDirManager;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.viewer.action.ZoomBoundsAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.component.ONumericTextField;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Acts as the wizard step, the job listener that the task manager's panel calls back, and the
 * action listener for the three filter radio buttons.
 */
public final class FilterPhotoPositions implements IDelegateJobListener, I_WizardStep2,
        ActionListener {

    /**
     * Owning wizard; its event manager receives the finish, cancel and step state signals sent
     * from processEvent and from the worker thread.
     */
    StandardWizard wizard;
    /**
     * Supplies the task manager, the current project for the camera list, the context used by
     * startNow, and the desktop that is zoomed after filtering.
     */
    PanoramaViewer viewer;
    /**
     * Taken from the viewer once in the constructor; its isProcessing(this) state controls both
     * setControlsEnabled and the branches of processEvent.
     */
    private TaskManager taskManager;
    /**
     * Its monitor carries the cancel flag checked by the worker thread and the status message set
     * on failure, cancellation or abort.
     */
    ToolProgressBar progressBar;

    private JPanel mainPanel;
    private JComboBox cameraComboBox;
    private JRadioButton sequenceRankingRadio;
    private JRadioButton sequenceDistanceRadio;
    private JRadioButton locationOrientationRadio;
    private ONumericTextField skipField;
    private ONumericTextField separationDistanceField;
    private ONumericTextField panField;
    private ONumericTextField tiltField;
    private ONumericTextField rollField;
    private JLabel cameraLabel;
    private JLabel filterByLabel;
    private JLabel skipLabel;
    private JLabel separationDistanceLabel;
    private JLabel metresLabel;
    private JLabel orientationLabel;
    private JLabel panLabel;
    private JLabel tiltLabel;
    private JLabel rollLabel;
    /**
     * Container whose contents updateOptionsPanel replaces on each mode change; the three panels
     * below are built once and only moved in and out of it.
     */
    private JPanel orientationOptionsPanel;
    private JPanel sequenceSkipPanel;
    private JPanel separationDistancePanel;
    private JPanel orientationPanel;

    /**
     * Wizard step that deletes photo positions from the photo positions file by filtering.
     */

    public FilterPhotoPositions(StandardWizard wizard, PanoramaViewer viewer) {
        // Both references must be set before any widget is built, because the task manager is read
        // from the viewer further down.
        this.wizard = wizard;
        this.viewer = viewer;

        // ----------
        // Widgets

        mainPanel = WizardStyle.stepPanel();
        // The title reuses the same localized text that getDescription returns.
        WizardStyle.stepTitle(mainPanel, getDescription());

        WizardStyle.text(mainPanel, Settings.getLanguage("ext_panorama.filter.photo_positions.text1",
                "Delete photo positions from the Orbit photo positions file."), 10);

        // Task manager
        taskManager = viewer.getTaskManager();

        // Camera
        cameraLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.label.camera", "Camera") + " : ");
        // Left without items here; processEvent fills it from the project on each activation of
        // the step.
        cameraComboBox = OrbitComponents.createComboBox();

        // Filter by
        filterByLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.label.filter_by", "Filter by") + " : ");
        sequenceRankingRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.radiobutton.sequence_ranking",
                "Sequence (ranking)"));
        sequenceRankingRadio.setBorder(new EmptyBorder(0, 10, 0, 0));
        // Sequence ranking is selected at start, so the final updateOptionsPanel call shows the
        // skip row first.
        sequenceRankingRadio.setSelected(true);
        sequenceRankingRadio.addActionListener(this);
        sequenceDistanceRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.radiobutton.sequence_distance",
                "Sequence (3D distance to previous)"));
        sequenceDistanceRadio.setBorder(new EmptyBorder(0, 10, 0, 0));
        sequenceDistanceRadio.addActionListener(this);
        locationOrientationRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.radiobutton.location_orientation",
                "Location and orientation"));
        locationOrientationRadio.setBorder(new EmptyBorder(0, 10, 0, 0));
        locationOrientationRadio.addActionListener(this);
        // Grouping keeps exactly one filter mode selected, which the if/else chains in
        // updateOptionsPanel and startNow depend on.
        ButtonGroup filterByGroup = new ButtonGroup();
        filterByGroup.add(sequenceRankingRadio);
        filterByGroup.add(sequenceDistanceRadio);
        filterByGroup.add(locationOrientationRadio);

        // Skip
        skipLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.label.skip", "Skip") + " : ");
        skipField = OrbitComponents.createNumericTextField(1.0, 3, 6);

        // Separation distance
        separationDistanceLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.label.separation_distance",
                "Separation distance") + " : ");
        metresLabel = OrbitComponents.createLabel("m");
        separationDistanceField = OrbitComponents.createNumericTextField(1.0, 5, 6);

        // Progress
        progressBar = new ToolProgressBar();

        // Orientation
        orientationLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.label.orientation", "Orientation") + " : ");
        panField = OrbitComponents.createNumericTextField(20.0, 5, 3);
        tiltField = OrbitComponents.createNumericTextField(10.0, 5, 3);
        rollField = OrbitComponents.createNumericTextField(10.0, 5, 3);
        panLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.label.pan", "Pan"));
        tiltLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.label.tilt", "Tilt"));
        rollLabel = OrbitComponents.createLabel(Settings.getLanguage(
                "ext_panorama.filter.photo_positions.label.roll", "Roll"));

        // ------
        // Build

        // Camera
        JPanel p = OrbitComponents.createPanel(new HorizontalLayout());
        // Each row is a small panel added to the vertical main panel, with the spacing values
        // given to place.
        p.add(cameraLabel, HorizontalLayout.place(0));
        p.add(cameraComboBox, HorizontalLayout.place(0));
        mainPanel.add(p, VerticalLayout.place(5, true));

        // Filter by
        p = OrbitComponents.createPanel(new VerticalLayout());
        p.add(filterByLabel, VerticalLayout.place(0));
        p.add(sequenceRankingRadio, VerticalLayout.place(2));
        p.add(sequenceDistanceRadio, VerticalLayout.place(0));
        p.add(locationOrientationRadio, VerticalLayout.place(0));
        mainPanel.add(p, VerticalLayout.place(5, true));

        // Skip
        sequenceSkipPanel = OrbitComponents.createPanel(new HorizontalLayout());
        sequenceSkipPanel.add(skipLabel, HorizontalLayout.place(0));
        sequenceSkipPanel.add(skipField, HorizontalLayout.place(0));

        // Distance
        separationDistancePanel = OrbitComponents.createPanel(new HorizontalLayout());
        separationDistancePanel
                .add(separationDistanceLabel, HorizontalLayout.place(0));
        separationDistancePanel.add(separationDistanceField, HorizontalLayout.place(0));
        separationDistancePanel.add(metresLabel, HorizontalLayout.place(2));

        // Orientation
        orientationPanel = OrbitComponents.createPanel(new HorizontalLayout());
        orientationPanel.add(orientationLabel, HorizontalLayout.place(0));
        orientationPanel.add(panLabel, HorizontalLayout.place(5));
        orientationPanel.add(panField, HorizontalLayout.place(2));
        orientationPanel.add(tiltLabel, HorizontalLayout.place(15));
        orientationPanel.add(tiltField, HorizontalLayout.place(2));
        orientationPanel.add(rollLabel, HorizontalLayout.place(15));
        orientationPanel.add(rollField, HorizontalLayout.place(2));

        // Options panel
        orientationOptionsPanel = OrbitComponents.createPanel(new VerticalLayout());
        // The 20 pixel left inset indents the mode options under the radio buttons.
        orientationOptionsPanel.setBorder(new EmptyBorder(0, 20, 0, 0));
        mainPanel.add(orientationOptionsPanel, VerticalLayout.place(5, true));

        // Passing this registers the step as the job listener, so starting the job from this panel
        // leads to delegateTo, startNow and the related callbacks.
        JPanel createPanel = taskManager.getDelegateJobPanel2(this, progressBar, false, true,
                false);
        p = OrbitComponents.createPanel(new VerticalLayout());
        p.add(createPanel, VerticalLayout.place(5, true));
        mainPanel.add(p, VerticalLayout.place(10, true));

        // Fills the options container for the default selection; without this call it would stay
        // empty until a radio button is clicked.
        updateOptionsPanel();

    }

    /**
     * Rebuilds the options area from scratch: ranking shows the skip row, 3D distance shows the
     * separation row, and location and orientation shows the separation row followed by the pan,
     * tilt and roll row.
     */
    private void updateOptionsPanel() {
        orientationOptionsPanel.removeAll();
        if (sequenceRankingRadio.isSelected()) {
            orientationOptionsPanel.add(sequenceSkipPanel, VerticalLayout.place(0));
        } else if (sequenceDistanceRadio.isSelected()) {
            orientationOptionsPanel.add(separationDistancePanel, VerticalLayout.place(0));
        } else if (locationOrientationRadio.isSelected()) {
            orientationOptionsPanel.add(separationDistancePanel, VerticalLayout.place(0));
            orientationOptionsPanel.add(orientationPanel, VerticalLayout.place(4));
        }
        // Revalidate and repaint are needed because children were swapped after layout; without
        // them the old rows could remain on screen.
        orientationOptionsPanel.revalidate();
        orientationOptionsPanel.repaint();
    }

    public final String getUserName() {
        return Settings.getLanguage("ext_panorama.filter.photo_positions.name", "Filtering");
    }

    public final String getDescription() {
        return Settings.getLanguage("ext_panorama.filter.photo_positions.tooltip",
                "Filter photo positions");
    }

    public final JComponent getComponent() {
        return mainPanel;
    }

    public final JComponent getHelpComponent() {
        return null;
    }

    public final boolean isEnabled() {
        return true;
    }

    /**
     * Always true, so the wizard never waits on this step before moving on.
     */
    public final boolean isCompleted() {
        return true;
    }

    public final void activatedStep() {

    }

    public final boolean canProceed() {
        return true;
    }

    /**
     * Every input and label follows one rule: all are disabled while the task manager reports this
     * step as processing, and all are enabled otherwise, so callers must update that state before
     * calling this method.
     */
    private void setControlsEnabled() {
        if (taskManager.isProcessing(this)) {
            cameraComboBox.setEnabled(false);
            sequenceRankingRadio.setEnabled(false);
            sequenceDistanceRadio.setEnabled(false);
            locationOrientationRadio.setEnabled(false);
            skipField.setEnabled(false);
            separationDistanceField.setEnabled(false);

            cameraLabel.setEnabled(false);
            filterByLabel.setEnabled(false);
            skipLabel.setEnabled(false);
            separationDistanceLabel.setEnabled(false);
            metresLabel.setEnabled(false);
            orientationLabel.setEnabled(false);
            panField.setEnabled(false);
            tiltField.setEnabled(false);
            rollField.setEnabled(false);
            panLabel.setEnabled(false);
            tiltLabel.setEnabled(false);
            rollLabel.setEnabled(false);
        } else {
            cameraComboBox.setEnabled(true);
            sequenceRankingRadio.setEnabled(true);
            sequenceDistanceRadio.setEnabled(true);
            locationOrientationRadio.setEnabled(true);
            skipField.setEnabled(true);
            separationDistanceField.setEnabled(true);

            cameraLabel.setEnabled(true);
            filterByLabel.setEnabled(true);
            skipLabel.setEnabled(true);
            separationDistanceLabel.setEnabled(true);
            metresLabel.setEnabled(true);
            orientationLabel.setEnabled(true);
            panField.setEnabled(true);
            tiltField.setEnabled(true);
            rollField.setEnabled(true);
            panLabel.setEnabled(true);
            tiltLabel.setEnabled(true);
            rollLabel.setEnabled(true);
        }
    }

    /**
     * Handles the wizard lifecycle commands as plain strings; "deactivatedStep" and any command
     * not listed are ignored.
     */
    public final void processEvent(String command, Object parameters) {

        if (command.equals("activatedStep")) {

            // Make sure no other process is currently running
            if (!taskManager.isProcessing(this)) {

                Project project = viewer.getProject();

                JComboBox comboBox = cameraComboBox;

                // A fresh model is built on every activation so the list matches the current
                // project's image type directories; with no project it stays empty and startNow
                // then reads a null selection.
                DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
                if (project != null) {
                    // The first entry holds a null object, which startNow turns into a null
                    // directory, so startFiltering processes every directory.
                    comboBoxModel.addElement(new ItemHolder(null, Settings.getLanguage(
                            "ext_panorama.filter.photo_positions.combobox.all", "All cameras")));
                    // Each directory entry shows the directory name and carries the File that
                    // startNow passes on as the limit directory.
                    ArrayList<File> imageTypeDirectories = ImageDirManager
                            .getImageTypeDirectories(project.getProjectDirectory());
                    for (int i = 0; i < imageTypeDirectories.size(); i++) {
                        File imageDirectory = imageTypeDirectories.get(i);
                        String directoryName = imageDirectory.getName();
                        comboBoxModel.addElement(new ItemHolder(imageDirectory, directoryName));
                    }
                }
                comboBox.setModel(comboBoxModel);
                // Allows both finish and cancel while on this step, then asks the wizard to
                // refresh its step states.
                wizard.getEventManager().fireCanFinish(true);
                wizard.getEventManager().fireCanCancel(true);
                wizard.getEventManager().fireStepStatesChange();
                // Clears any earlier cancel request and progress state so a new run does not start
                // already cancelled.
                progressBar.getMonitor().resetCancel();
                progressBar.resetTask();
            }

        } else if (command.equals("deactivatedStep")) {

        } else if (command.equals("cancelledWizard")) {

            // Check if a process is currently running
            if (taskManager.isProcessing(this)) {

                String dialogTitle = Settings.getLanguage(
                        "ext_panorama.filter.photo_positions.dialog.title", "Process");
                String dialogMessage = Settings
                        .getLanguage(
                                "ext_panorama.filter.photo_positions.dialog.message1",
                                "Filtering photo positions not finished yet.\nThe process will be cancel?");
                // The dialog is informational only; the cancel request below is sent whatever the
                // user answers.
                MessageDialog.showInfoDialog(mainPanel, dialogMessage, dialogTitle);

                // The worker thread checks this flag once, after filtering and the project
                // refresh, and then takes the cancelled path instead of reporting success.
                progressBar.getMonitor().requestCancel();
            }

        } else if (command.equals("stoppedWizard")) {

            // Check if a process is currently running
            if (taskManager.isProcessing(this)) {
                String dialogTitle = Settings.getLanguage(
                        "ext_panorama.filter.photo_positions.dialog.title", "Process");
                String dialogMessage = Settings
                        .getLanguage(
                                "ext_panorama.filter.photo_positions.dialog.message2",
                                "Filtering photo positions not finished yet.\nProcessing will continue in background.");
                // On stop the running job is not cancelled; the user is only told it continues.
                MessageDialog.showInfoDialog(mainPanel, dialogMessage, dialogTitle);
            }

        }

    }

    /**
     * Completion path after success: the progress task is ended, the cancel flag cleared and the
     * step released from the task manager. setControlsEnabled runs last so it reads the released
     * state.
     */
    protected final void finishedMonitor() {
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();
        taskManager.cancelProcess(this);
        setControlsEnabled();
    }

    /**
     * Same cleanup as finishedMonitor, plus the localized cancelled text shown in the progress
     * bar.
     */
    protected final void cancelledMonitor() {
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();
        progressBar.getMonitor().setMessage(OrbitNaming.getCancelledText());
        taskManager.cancelProcess(this);
        setControlsEnabled();
    }

    /**
     * Same cleanup as finishedMonitor, plus the localized failed text, used after the worker
     * catches an exception.
     */
    protected final void failedMonitor() {
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();
        progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());
        taskManager.cancelProcess(this);
        setControlsEnabled();
    }

    /**
     * Used when startNow finds no project data type or no project, before any thread is created.
     */
    private void abortStart() {
        // Reset progress bar
        progressBar.getMonitor().setMessage("");

        // Process was not launched, release the task manager
        taskManager.cancelProcess(this);

        setControlsEnabled();
    }

    /**
     * Filter photo positions of all image type directories of the project, or only of the given
     * directory when one is set.
     */
    protected static void startFiltering(PanoramaViewer viewer, Project project,
            File limitDirectory, int filterMode, int sequenceSkip, double separationDistance,
            OPoint3D orientation, ProgressMonitor progressMonitor) {
        // Find all image type directories inside the project directory
        File projectDirectory = project.getProjectDirectory();

        Message.print("FilterPhotoPositions",
                "Project directory : " + projectDirectory.getAbsolutePath());
        ArrayList<File> imageTypeDirectories = ImageDirManager
                .getImageTypeDirectories(projectDirectory);
        int n = imageTypeDirectories.size();

        Message.print("FilterPhotoPositions", "Number of image directories : " + n);

        // A directory is filtered when no limit is given, or when its name equals the limit's
        // name; for example, choosing a camera named cam1 filters only the directory named cam1
        // and logs a skip for every other directory.
        for (int dir = 0; dir < imageTypeDirectories.size(); dir++) {
            File imageDirectory = imageTypeDirectories.get(dir);

            if (limitDirectory == null || limitDirectory.getName().equals(imageDirectory.getName())) {

                // The mode, skip, distance and orientation values are passed through unchanged;
                // the progress monitor argument is not used here.
                MappingUtil.deletePhotoPositionsInDataSetByFiltering(imageDirectory, filterMode, sequenceSkip, separationDistance, orientation);

            } else {
                Message.print("FilterPhotoPositions", "Skip image directory : " + imageDirectory.getName());
            }

        }

    }

    /**
     * Returning false makes this step run the job itself through startNow instead of delegating
     * it.
     */
    public final boolean delegateTo() {
        return false;
    }

    /**
     * Reads every input on the calling thread, then hands the filtering to a new thread and
     * returns at once, so the wizard is not blocked while files are processed.
     */
    public final boolean startNow() {

        Message.print("FilterPhotoPositions", "Start Process 'Filter Photo Positions'");

        progressBar.getMonitor().setMessage("");

        // Check project
        final MoMaDataType projectDataType = viewer.getContext().getProjectDataType();
        // Without a project data type or project there is nothing to filter; abortStart releases
        // the task manager and restores the controls.
        if (projectDataType == null) {
            abortStart();
            return true;
        }
        final Project project = projectDataType.getProject();
        if (project == null) {
            abortStart();
            return true;
        }

        // Camera
        final File imageTypeDirectory;
        // A null selection (empty model) and the "All cameras" entry (null object) both lead to a
        // null directory, meaning every directory is processed.
        Object selectedItem = cameraComboBox.getSelectedItem();
        if (selectedItem == null) {
            imageTypeDirectory = null;
        } else {
            ItemHolder itemHolder = (ItemHolder) selectedItem;
            Object obj = itemHolder.getObject();
            if (obj == null) {
                imageTypeDirectory = null;
            } else {
                imageTypeDirectory = (File) obj;
            }
        }
        Message.print("FilterPhotoPositions", "Camera directory : " + imageTypeDirectory);

        // Filter by
        int selectedFilterMode = 0;
        if (sequenceRankingRadio.isSelected()) {
            selectedFilterMode = 0;
        } else if (sequenceDistanceRadio.isSelected()) {
            selectedFilterMode = 1;
        } else if (locationOrientationRadio.isSelected()) {
            selectedFilterMode = 2;
        }
        Message.print("FilterPhotoPositions", "Filter by = " + selectedFilterMode);

        // Copied into final locals so the anonymous Runnable below can capture them.
        final int filterMode = selectedFilterMode;

        // Sequence skip
        final int sequenceSkip = skipField.getInteger();
        Message.print("FilterPhotoPositions", "Sequence skip = " + sequenceSkip);

        // Sequence separation distance
        final double separationDistance = separationDistanceField.getDouble();
        Message.print("FilterPhotoPositions", "Sequence separation distance = " + separationDistance);

        // Position orientation
        OPoint3D o = null;
        // Orientation is built only in mode 2; in modes 0 and 1 null is passed, while skip and
        // distance are read in every mode.
        if (locationOrientationRadio.isSelected()) {
            double pan = panField.getDouble();
            double tilt = tiltField.getDouble();
            double roll = rollField.getDouble();
            // The pan, tilt and roll field values become the three coordinates of the point, in
            // that order.
            o = new OPoint3D(pan, tilt, roll, false);
        }
        final OPoint3D orientation = o;
        Message.print("FilterPhotoPositions", "Orientation = " + orientation);

        Message.print("FilterPhotoPositions", "Start filtering photo positions for project '"
                + project.getProjectFileName() + "'");
        // Updates the controls from the task manager's current processing state before the worker
        // starts.
        setControlsEnabled();

        // Filter photo positions inside a thread
        final JPanel panel = mainPanel;
        // Everything after startFiltering runs on this new thread, including the project refresh,
        // the zoom and the result dialogs.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Start filtering photo positions
                    startFiltering(viewer, project, imageTypeDirectory, filterMode, sequenceSkip,
                            separationDistance, orientation, progressBar.getMonitor());

                    // Check envelope
                    projectDataType.getProject().checkEnvelope(true);
                    // After positions are deleted, the project envelopes and the data type's
                    // resources are refreshed so that the bounds used for zooming reflect the
                    // remaining data.
                    projectDataType.getProject().checkDisplayEnvelope();
                    projectDataType.resetResources(true);

                    // Update project name to document context
                    String projectName = projectDataType.getProject().getDeclaration().getName();
                    // Pushes the project declaration's name into the viewer context.
                    viewer.getContext().setProjectName(projectName);

                    // Zoom the viewer to the data bounds
                    ZoomBoundsAction.zoomToBounds(viewer.getDesktop(), projectDataType.getDataBounds());

                    // Check on cancel
                    if (progressBar.getMonitor().shouldCancel()) {
                        // A cancel requested during the run is only noticed here, after the files
                        // are already filtered and the view refreshed, and it skips the success
                        // dialog.
                        Message.print("FilterPhotoPositions", "Cancelled photo positions filtering");
                        cancelledMonitor();
                        return;
                    }

                    // Once filtering has succeeded, cancel is turned off for the wizard before the
                    // success dialog is shown.
                    wizard.getEventManager().fireCanCancel(false);
                    wizard.getEventManager().fireStepStatesChange();
                    Message.print("FilterPhotoPositions", "Filter photo positions successful");
                    String dialogTitle = Settings.getLanguage(
                            "ext_panorama.filter.photo_positions.title", "Process");
                    String dialogMessage = Settings.getLanguage(
                            "ext_panorama.filter.photo_positions.message3",
                            "Filter photo positions successful");
                    MessageDialog.showInfoDialog(panel, dialogMessage, dialogTitle);
                    // Called after the dialog, so the controls stay in their processing state
                    // until the user has seen the result.
                    finishedMonitor();
                } catch (Exception e) {
                    // Any exception from filtering or the refresh steps ends up here; its message
                    // is appended to the localized error text shown to the user.
                    Message.printError("FilterPhotoPositions", e,
                            "Filter photo positions not successful");
                    String dialogTitle = Settings.getLanguage(
                            "ext_panorama.filter.photo_positions.title", "Process");
                    String dialogMessage = Settings.getLanguage(
                            "ext_panorama.filter.photo_positions.message4",
                            "Filter photo positions not successful");
                    MessageDialog.showErrorDialog(panel, dialogMessage + " " + e.getMessage(),
                            dialogTitle);
                    // Releases the task manager and re-enables the controls after a failure.
                    failedMonitor();
                }
            }
        }).start();

        // True is returned both after a successful launch and after abortStart.
        return true;
    }

    /**
     * Returning false here and in stopNow means the task manager gets no immediate cancel or stop
     * from this step; cancellation goes through the monitor flag set in processEvent.
     */
    public final boolean cancelNow() {
        return false;
    }

    public final boolean stopNow() {
        return false;
    }

    public final boolean canDelegateToOrStartNow() {
        return true;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        // All three radio buttons lead to the same rebuild, since updateOptionsPanel reads the
        // selection itself.
        if (ev.getSource() == sequenceRankingRadio) {
            // Adjust options panel according new selection
            updateOptionsPanel();
        } else if (ev.getSource() == sequenceDistanceRadio) {
            // Adjust options panel according new selection
            updateOptionsPanel();
        } else if (ev.getSource() == locationOrientationRadio) {
            // Adjust options panel according new selection
            updateOptionsPanel();
        }
    }

}
