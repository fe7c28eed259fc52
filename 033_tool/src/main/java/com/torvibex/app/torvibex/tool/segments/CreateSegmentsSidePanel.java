/*
 * Provides a Swing side panel that turns the lines of a source vector dataset into pairs of short
 * line segments, placed at a fixed interval along the lines, and writes them to a new target
 * dataset in a chosen CRS. Browse actions, drag and drop and typing fill the source and target
 * fields, then updateTargetName and updateCrsFromSource derive defaults from the source. Every
 * such change ends in updateEnabled, which gates the controls and the start action. Start launches
 * a worker thread, held in `worker` while it runs, that calls doCreate. doCreate loops on
 * computeSegmentLines and createSegmentObject, and the thread's finally block resets the panel on
 * the event thread. Cancel works only through the progress monitor that doCreate polls.
 */
package com.torvibex.app.torvibex.tool.segments;

import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This class defines a side panel for the Create Segments tool.
 */
public class CreateSegmentsSidePanel implements
        ToolAction.Listener, DropTextField.TargetListener, ActionListener,
        KeyListener {

    /**
     * Source extensions, paired by index with filterDescriptions for the open dialog's filters;
     * hasReadExtension accepts a path that matches any one of them.
     */
    private static final String[] extensions = {"ovt", "ovf"};
    private static final String[] filterDescriptions =
            {"Orbit Vector Tiled", "Orbit Vector File"};

    /**
     * Target extensions, paired by index with writeDescriptions; a target path chosen in the save
     * dialog without one of these gets ".ovt" appended.
     */
    private static final String[] writeExtensions = {"ovt", "ovf"};
    private static final String[] writeDescriptions =
            {"Orbit Vector Tiled", "Orbit Vector File"};

    private JPanel panel;
    /**
     * Passed to the CRS chooser and to the dataset-list helpers that close and add the result file
     * around a run.
     */
    UIFDesktop desktop;

    private JTextField sourceField;
    private JTextField targetField;
    /**
     * Its monitor is handed to doCreate for progress and is also the only channel through which
     * cancel requests reach the running work.
     */
    ToolProgressBar progressBar;

    private ToolAction startAction, cancelAction;
    private ToolAction browseSourceAction, browseTargetAction;
    private JButton crsButton;

    private JLabel intervalLabel;
    private JLabel lengthLabel;
    private JLabel distanceLabel;
    private JLabel directionLabel;
    private JLabel intervalUnitLabel, lengthUnitLabel, distanceUnitLabel;
    private JCheckBox overwriteCheckBox;

    /**
     * Read by the worker thread after doCreate to decide whether the written file is added to the
     * desktop's dataset list.
     */
    JCheckBox addResultCheckBox;

    private JTextField crsField;
    private JTextField intervalField;
    private JTextField lengthField;
    private JTextField distanceField;
    private JRadioButton perpendicularButton;
    private JRadioButton parallelButton;

    /**
     * Non-null exactly while a creation run is in progress; updateEnabled treats null as the idle
     * state, and the worker's finally block sets it back to null.
     */
    Thread worker;

    /**
     * Creates a new Create Segments side panel.
     */
    public CreateSegmentsSidePanel(UIFDesktop desktop) {

        this.desktop = desktop;

        // All four actions report to actionPerformed(ToolAction), which tells them apart by
        // identity, so each browse action is obtained separately rather than shared.
        startAction = ManageProjectUtils.getStartAction(this);
        cancelAction = ManageProjectUtils.getCancelAction(this);
        browseSourceAction = ManageProjectUtils.getBrowseAction(this);
        browseTargetAction = ManageProjectUtils.getBrowseAction(this);

        // The source field is not editable, so only browsing or dropping changes it; both paths
        // then re-derive the target name and CRS.
        sourceField = OrbitComponents.createTextFieldNotEditable();
        targetField = OrbitComponents.createTextField();
        progressBar = new ToolProgressBar();

        // Drag and drop.
        new DropTextField(sourceField, this);
        // The target takes no drops; it changes through typing, caught by keyReleased, or through
        // the save dialog.
        targetField.setDropTarget(null); // remove drop target

        //Key listener.
        targetField.addKeyListener(this);

        crsField = OrbitLookAndFeel.getCRSSelectionTextField();
        crsButton = OrbitLookAndFeel.getCRSSelectionButton();
        crsButton.addActionListener(this);

        // These initial texts match the fallback values that doCreate passes to Numbers.getDouble
        // when it reads the same fields.
        intervalField = OrbitComponents.createTextField("5.0", 3);
        String intervalLabelText = "Interval traject";
        // Each label looks up localized text by key in Settings, with the English text passed as
        // the second argument.
        intervalLabelText = Settings.getLanguage(
                "torvibex_tools.create_segments.interval.label",
                intervalLabelText);
        intervalLabel = OrbitComponents.createLabel(intervalLabelText + " :");

        lengthField = OrbitComponents.createTextField("2.0", 3);
        String lengthLabelText = "Length segment";
        lengthLabelText = Settings.getLanguage(
                "torvibex_tools.create_segments.length.label",
                lengthLabelText);
        lengthLabel = OrbitComponents.createLabel(lengthLabelText + " :");

        distanceField = OrbitComponents.createTextField("0.0", 3);
        String distanceLabelText = "Distance segment";
        distanceLabelText = Settings.getLanguage(
                "torvibex_tools.create_segments.distance.label",
                distanceLabelText);
        distanceLabel = OrbitComponents.createLabel(distanceLabelText + " :");

        String directionLabelText = "Direction";
        directionLabelText = Settings.getLanguage(
                "torvibex_tools.create_segments.direction.label",
                directionLabelText);
        directionLabel = OrbitComponents.createLabel(directionLabelText);

        intervalUnitLabel = OrbitComponents.createLabel("m");
        lengthUnitLabel = OrbitComponents.createLabel("m");
        distanceUnitLabel = OrbitComponents.createLabel("m");



        // This checkbox is consulted by ManageProjectUtils.overwriteExisting on start and is
        // carried into and back out of the save dialog through its extra data.
        overwriteCheckBox = ManageProjectUtils.getCheckBoxOverwriteExisting(null);

        addResultCheckBox =
                ManageProjectUtils.getCheckBoxAddResultToDataSetList(
                        null, true);


        // Direction buttons
        String perpendicularLabel = "Perpendicular";
        perpendicularLabel = Settings.getLanguage(
                "torvibex_tools.create_segments.perpendicular.radiobutton",
                perpendicularLabel);
        perpendicularButton = OrbitComponents.createRadioButton(perpendicularLabel);
        String parallelLabel = "Parallel";
        parallelLabel = Settings.getLanguage(
                "torvibex_tools.create_segments.parallel.radiobutton",
                parallelLabel);
        parallelButton = OrbitComponents.createRadioButton(parallelLabel);
        // Parallel starts selected, and the ButtonGroup keeps exactly one of the two selected, so
        // doCreate sees perpendicular as false unless the user picks it.
        parallelButton.setSelected(true);

        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(perpendicularButton);
        radioGroup.add(parallelButton);

        JPanel direction;
        direction = OrbitComponents.createPanel(new VerticalLayout());
        direction.add(perpendicularButton, VerticalLayout.place(0));
        direction.add(parallelButton, VerticalLayout.place(0));

        JPanel viewDirectiion;
        viewDirectiion = OrbitComponents.createPanel(new HorizontalLayout());
        viewDirectiion.add( directionLabel, HorizontalLayout.place(0));
        viewDirectiion.add(direction, HorizontalLayout.place(10));

        // Source section
        JPanel sourceSide = OrbitLookAndFeel.createSideBarPanel();
        JPanel fileSelectionSouce = ManageProjectUtils.fileSelectionPanel(sourceField, browseSourceAction);
        sourceSide.add(fileSelectionSouce, VerticalLayout.place(0, true, false));
        JPanel sourceSection = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        sourceSection.add(ManageProjectUtils.getHeadingSource(), VerticalLayout.place(0, true));
        sourceSection.add(sourceSide, VerticalLayout.place(5, true));

        // Target section
        JPanel fileSelectionTarget = ManageProjectUtils.fileSelectionPanel(targetField, browseTargetAction);
        JPanel crsSelection = OrbitLookAndFeel.getCRSSelectionPanel(crsField, crsButton);
        JPanel targetSide;
        targetSide = OrbitLookAndFeel.createSideBarPanel();
        targetSide.add(fileSelectionTarget, VerticalLayout.place(0, true, false));
        targetSide.add(crsSelection, VerticalLayout.place(5, true, false));
        targetSide.add(overwriteCheckBox, VerticalLayout.place(2, true, false));
        targetSide.add(addResultCheckBox, VerticalLayout.place(0, true, false));
        JPanel targetSection = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        targetSection.add(ManageProjectUtils.getHeadingTarget(), VerticalLayout.place(0, true));
        targetSection.add(targetSide, VerticalLayout.place(5, true));

        // Options section
        JPanel optionsPanel = OrbitComponents.createPanel(new TableLayout(3, 2));
        // Components go in as rows of label, field and unit, in the order length, interval,
        // distance.
        optionsPanel.add(lengthLabel);
        optionsPanel.add(lengthField);
        optionsPanel.add(lengthUnitLabel);
        optionsPanel.add(intervalLabel);
        optionsPanel.add(intervalField);
        optionsPanel.add(intervalUnitLabel);
        optionsPanel.add(distanceLabel);
        optionsPanel.add(distanceField);
        optionsPanel.add(distanceUnitLabel);

        JPanel optionsSide;
        optionsSide = OrbitLookAndFeel.createSideBarPanel();
        optionsSide.add(optionsPanel, VerticalLayout.place(0));
        optionsSide.add(viewDirectiion, VerticalLayout.place(2));

        JPanel optionsSection = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        optionsSection.add(ManageProjectUtils.getHeadingOptions(), VerticalLayout.place(0, true));
        optionsSection.add(optionsSide, VerticalLayout.place(5, true, false));

        JPanel actionSection = ManageProjectUtils.actionPanel(
                OrbitNaming.getCreateText(),
                startAction.createButton(),
                cancelAction.createButton(),
                progressBar.getComponent());

        // The four sections are stacked top to bottom: source, target, options, then the
        // start/cancel row with the progress bar.
        panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
        panel.add(sourceSection, VerticalLayout.place(5, 0.5f, true, false));
        panel.add(targetSection, VerticalLayout.place(5, 0.5f, true, false));
        panel.add(optionsSection, VerticalLayout.place(5, 0.5f, true, true));
        panel.add(actionSection, VerticalLayout.place(5, 0.5f, true, false));

        // At this point no worker exists and the source is empty, so options and start come up
        // disabled; the target field is then set to ".ovt".
        updateEnabled(true);
        updateTargetName();
    }

    /**
     * Gets the side panel with controls.
     *
     * @return The side panel.
     */
    public JPanel getPanel() {
        return panel;
    }

    /**
     * Checks whether the given path has a read extension.
     *
     * @param path The path.
     * @return True if the given path has a read extension.
     */
    private static boolean hasReadExtension(String path) {
        // Returns on the first extension that matches; an empty path matches none.
        for (int i = 0; i < extensions.length; i++) {
            if (Files.hasExtension(path, extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the given path has a write extension.
     *
     * @param path The path.
     * @return True if the given path has a write extension.
     */
    private static boolean hasWriteExtension(String path) {
        // Same check as hasReadExtension, but against writeExtensions.
        for (int i = 0; i < writeExtensions.length; i++) {
            if (Files.hasExtension(path, writeExtensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the target name from the source name.
     */
    private void updateTargetName() {
        // An empty or blank source resets the target to the bare ".ovt" default rather than
        // deriving a name.
        String text = sourceField.getText();
        if (text.trim().length() == 0) {
            targetField.setText(".ovt");
        } else if (hasReadExtension(text)) {
            String name = text;
            // Files.split3 breaks the name into three parts; "_segments" is inserted between the
            // second and the third.
            String[] sp = Files.split3(name);
            String executedText = sp[0] + sp[1] + "_segments" + sp[2];
            targetField.setText(executedText);
        } else {
            // A source without a read extension gets ".ovt" added first, so the split has an
            // extension to put the suffix in front of.
            String name = text + ".ovt";
            String[] sp = Files.split3(name);
            String executedText = sp[0] + sp[1] + "_segments" + sp[2];
            targetField.setText(executedText);
        }
    }

    /**
     * Updates the crs field from the source dataset.
     */
    private void updateCrsFromSource() {
        // Cleared first so that a blank source, a failed open or a dataset without a CRS leaves
        // the field empty rather than showing the previous source's CRS.
        crsField.setText("");
        String sourcePath = sourceField.getText();
        if (sourcePath.trim().length() != 0) {
            try {
                File sourceFile = new File(sourcePath);
                // A separate client is opened here only to read the source's CRS description, and
                // it is closed again afterwards.
                I_OrbitClient client = OrbitClientFactory.create();
                client.open();
                I_DataSet dataSet = client.openDataSet(sourceFile.getPath());
                if (dataSet != null) {
                    String crs = dataSet.getDataSetDescription().getCRS();
                    if (crs != null) {
                        crsField.setText(crs);
                    }
                }
                client.close();
            } catch (Exception e) {
                // Errors are only logged; the CRS field then stays empty.
                Message.printError("CreateSegmentsSidePanel", e, "Error while update CRS field");
            }
        }
    }

    /**
     * Updates the enabled state of the controls.
     *
     * @param updateProgress Reset the progress bar, or not.
     */
    protected void updateEnabled(boolean updateProgress) {

        // True when no creation run is in progress.
        boolean isDefault = worker == null;

        String sourcePath = sourceField.getText();
        String targetPath = targetField.getText();

        // The files count as good only when the source has a read extension and exists, and the
        // target has a write extension and an existing parent directory. A bare relative name such
        // as "out.ovt" has a null parent in java.io.File, so it fails this test.
        boolean areGoodFiles = false;
        if (hasReadExtension(sourcePath) && hasWriteExtension(targetPath)) {
            File sourceFile = new File(sourcePath);
            File targetFile = new File(targetPath);
            if (sourceFile.exists() && targetFile.getParentFile() != null &&
                    targetFile.getParentFile().exists()) {
                areGoodFiles = true;
            }
        }

        browseSourceAction.setEnabled(isDefault);
        sourceField.setEnabled(isDefault);

        // While idle, the target controls follow whether the source has input; during a run they
        // are always disabled.
        if (isDefault) {
            boolean hasInput = ManageProjectUtils.hasInput(sourceField);
            browseTargetAction.setEnabled(hasInput);
            targetField.setEnabled(hasInput);
        } else {
            browseTargetAction.setEnabled(false);
            targetField.setEnabled(false);
        }

        // All option, CRS and output-flag controls switch together: on only when idle with good
        // files.
        if (areGoodFiles && isDefault) {
            intervalLabel.setEnabled(true);
            intervalField.setEnabled(true);
            lengthLabel.setEnabled(true);
            lengthField.setEnabled(true);
            distanceLabel.setEnabled(true);
            distanceField.setEnabled(true);
            directionLabel.setEnabled(true);
            intervalUnitLabel.setEnabled(true);
            lengthUnitLabel.setEnabled(true);
            distanceUnitLabel.setEnabled(true);
            perpendicularButton.setEnabled(true);
            parallelButton.setEnabled(true);
            crsField.setEnabled(true);
            crsButton.setEnabled(true);
            overwriteCheckBox.setEnabled(true);
            addResultCheckBox.setEnabled(true);
        } else {
            intervalLabel.setEnabled(false);
            intervalField.setEnabled(false);
            lengthLabel.setEnabled(false);
            lengthField.setEnabled(false);
            distanceLabel.setEnabled(false);
            distanceField.setEnabled(false);
            directionLabel.setEnabled(false);
            intervalUnitLabel.setEnabled(false);
            lengthUnitLabel.setEnabled(false);
            distanceUnitLabel.setEnabled(false);
            perpendicularButton.setEnabled(false);
            parallelButton.setEnabled(false);
            crsField.setEnabled(false);
            crsButton.setEnabled(false);
            overwriteCheckBox.setEnabled(false);
            addResultCheckBox.setEnabled(false);
        }

        // The CRS counts as valid only when CRSFactory resolves the field's text to a CRS object.
        boolean validCrs = true;
        String crsCode = crsField.getText();
        CRS crs = CRSFactory.findCRS(crsCode);
        if (crs == null) {
            validCrs = false;
        }

        // Start requires all three conditions; cancel is enabled exactly while a worker is
        // running.
        startAction.setEnabled(isDefault && areGoodFiles && validCrs);
        cancelAction.setEnabled(!isDefault);

        // The worker's completion callback passes false so the finished progress display is not
        // wiped.
        if (updateProgress) {
            progressBar.resetTask();
        }
    }

    @Override
    public void actionPerformed(ToolAction action) {
        // A null path from the dialog means it was dismissed; the fields stay unchanged, but
        // enablement is still refreshed.
        if (action == browseSourceAction) {
            String path = sourceField.getText();
            String title = "Select File";
            title = Settings.getLanguage(
                    "torvibex_tools.create_segments.select.file.title",
                    title);
            path = DataLicenseTypeRestrictions.selectReadFile(title, panel, path,
                    extensions, filterDescriptions);
            if (path != null) {
                // A chosen file without a read extension is treated as no selection: the source
                // becomes empty, so the target falls back to ".ovt" and the CRS field is cleared.
                if (!hasReadExtension(path)) {
                    path = "";
                }
                sourceField.setText(path);
                updateTargetName();
                updateCrsFromSource();
            }
            updateEnabled(true);
        } else if (action == browseTargetAction) {
            String path = targetField.getText();
            // An empty target is replaced by ".ovt" so the dialog opens with the default
            // extension.
            if (path.equals("")) {
                path = ".ovt";
            }
            Properties extraData = new Properties();
            // The overwrite flag goes into the dialog through extraData and is read back
            // afterwards, so a choice made in the dialog updates the checkbox.
            extraData.put("overwrite", overwriteCheckBox.isSelected());
            String title = "Save File";
            title =
                    Settings.getLanguage("torvibex_tools.create_segments.save.file" +
                            ".title", title);

            path = FileSelection.selectWriteFile(title, panel, path,
                    writeExtensions, writeDescriptions, extraData);
            if (path != null) {
                // Cast to Boolean because that is the type stored in extraData above.
                boolean overwrite = (Boolean) extraData.get("overwrite");
                overwriteCheckBox.setSelected(overwrite);
                // For example, "/data/out" becomes "/data/out.ovt".
                if (!hasWriteExtension(path)) {
                    path = path + ".ovt";
                }
                targetField.setText(path);
            }
            updateEnabled(true);
        } else if (action == startAction) {

            String targetPath = targetField.getText();
            final File file = new File(targetPath);

            // When overwriting is not allowed, only a notice is set on the progress monitor and no
            // worker starts.
            boolean overwrite = ManageProjectUtils.overwriteExisting(overwriteCheckBox, file);
            Message.print("CreateSegmentsSidePanel",
                    "Overwrite existing? " + overwrite);

            if (!overwrite) {
                ManageProjectUtils.setProgressMonitorOverwriteExists(progressBar.getMonitor());
            } else if (worker == null) {
                worker = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Any open copy of the target is closed in the dataset list before
                            // doCreate writes it, and after a successful run the file is added
                            // back according to addResultCheckBox.
                            ManageProjectUtils.closeTargetResultInDataSetList(desktop, new File[]{file});
                            doCreate(progressBar.getMonitor());
                            ManageProjectUtils.addTargetResultToDataSetList(desktop, addResultCheckBox,
                                    new File[]{file}, false);
                        } catch (Exception e) {
                            // Any exception from closing, creating or adding ends up here; it is
                            // logged and shown in an error dialog.
                            Message.printError("CreateSegmentsSidePanel", e, "Error creating Segments.");
                            String errorTitle = "Create Segments";
                            errorTitle = Settings.getLanguage(
                                    "torvibex_tools.create_segments.dialog.error.title",
                                    errorTitle);
                            String errorMessage = "Error while creating Segments.";
                            errorMessage = Settings.getLanguage(
                                    "torvibex_tools.create_segments.dialog.error.message",
                                    errorMessage);
                            MessageDialog.showErrorDialog(null, errorMessage, errorTitle);
                        } finally {
                            // Cleared on the worker thread itself; the progress and control reset
                            // is then posted to the Swing event thread.
                            worker = null;
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    // Finishing the task and clearing the cancel flag lets the
                                    // next run start with a fresh monitor state.
                                    progressBar.finishTask(null);
                                    progressBar.getMonitor().resetCancel();
                                    updateEnabled(false);
                                }
                            });
                        }
                    }
                });
                worker.start();
                // worker is now non-null, so this disables the inputs and start, enables cancel
                // and resets the progress bar.
                updateEnabled(true);
            }
        } else if (action == cancelAction) {
            // Disabled at once so repeated clicks don't queue more requests; doCreate stops at its
            // next shouldCancel check.
            cancelAction.setEnabled(false);
            progressBar.getMonitor().requestCancel();
        }
    }

    /**
     * Computes the two segment lines at the given position along the lines,
     * or null when the position lies beyond the end of the lines.
     */
    private static OLine3D[] computeSegmentLines(
            ArrayList<SpatialLine> lines, double position, double segmentLength,
            double segmentDistance, boolean isPerpendicular) {

        //Get the current path
        double currentDistance = 0.0;
        // Treats all lines as one chain: each segment's 3D length is added to currentDistance, and
        // the segment whose half-open range [start, end) contains position is used. With segment
        // lengths 3 and 4, position 5 lands in the second at 2 along it. Position 7 or more, or
        // any negative position, matches nothing and returns null. A zero-length segment never
        // matches.
        for (int i = 0; i < lines.size(); i++) {
            SpatialLine line = lines.get(i);
            SPath spath = line.getPath();
            LineSegment[] segments = LineSegmentIterator.getPathSegments(spath);
            for (int j = 0; j < segments.length; j++) {
                LineSegment segment = segments[j];
                double segmentLength2d = CoordinateUtils.distance3D(
                        segment.getPoint0(), segment.getPoint1());
                double segmentStartDistance = currentDistance;
                double segmentEndDistance = currentDistance + segmentLength2d;
                if (position >= segmentStartDistance &&
                        position < segmentEndDistance) {
                    // positionOnLine is measured from the segment's first point.
                    OLine3D currentSegment =
                            OLine3D.fromCoordinates(
                                    segment.getPoint0(),
                                    segment.getPoint1());
                    double positionOnLine = position - segmentStartDistance;
                    if (isPerpendicular) {
                        // The points at distance -1 and at positionOnLine give a 2D line along the
                        // segment's direction through p1, and line2D1 is its perpendicular at p1.
                        // Segment A runs from distance+length down to distance on one side, and
                        // segment B mirrors it on the other side. With distance 1 and length 2, A
                        // spans 3..1 and B spans -1..-3 along the perpendicular. Both take p1's
                        // height.
                        OPoint3D p0 = currentSegment.getPointAtDistance(-1);
                        OPoint3D p1 = currentSegment.getPointAtDistance(positionOnLine);
                        OLine2D line2D0 = OLine2D.fromPoints(p0.to2D(), p1.to2D());
                        OLine2D line2D1 = line2D0.getPerpendicular(p1.to2D());
                        OPoint2D pA0 = line2D1.getPointAtDistance(segmentDistance + segmentLength);
                        OPoint2D pA1 = line2D1.getPointAtDistance(segmentDistance);
                        OPoint2D pB0 = line2D1.getPointAtDistance(-segmentDistance);
                        OPoint2D pB1 = line2D1.getPointAtDistance(-(segmentDistance + segmentLength));
                        OLine3D segmentA = OLine3D.fromPoints(OPoint3D.fromPoint2D(pA0, p1.getZ(), true), OPoint3D.fromPoint2D(pA1, p1.getZ(), true));
                        OLine3D segmentB = OLine3D.fromPoints(OPoint3D.fromPoint2D(pB0, p1.getZ(), true), OPoint3D.fromPoint2D(pB1, p1.getZ(), true));
                        return new OLine3D[]{segmentA, segmentB};
                    } else if (segmentDistance == 0) {
                        OPoint3D p0 = currentSegment.getPointAtDistance(positionOnLine);
                        OPoint3D p1 = currentSegment.getPointAtDistance(positionOnLine + 1.0);
                        OLine2D line2D0 = OLine2D.fromPoints(p0.to2D(), p1.to2D());
                        OPoint2D pA0 = line2D0.getPointAtDistance(segmentLength / 2.0);
                        OPoint2D pA1 = line2D0.getPointAtDistance(-segmentLength / 2.0);
                        OLine3D segmentA = OLine3D.fromPoints(OPoint3D.fromPoint2D(pA0, p0.getZ(), true), OPoint3D.fromPoint2D(pA1, p0.getZ(), true));
                        OPoint2D pB0 = line2D0.getPointAtDistance(segmentLength / 2.0);
                        OPoint2D pB1 = line2D0.getPointAtDistance(-segmentLength / 2.0);
                        OLine3D segmentB = OLine3D.fromPoints(OPoint3D.fromPoint2D(pB0, p0.getZ(), true), OPoint3D.fromPoint2D(pB1, p0.getZ(), true));
                        return new OLine3D[]{segmentA, segmentB};
                    } else {
                        // Parallel with an offset: the perpendicular at p1 gives centre points
                        // pax0 and pax1 at +distance and -distance. Through each centre, a line
                        // perpendicular to the offset direction, and therefore parallel to the
                        // segment, carries a piece of the given length centred on it. With
                        // distance 3 and length 2, each piece lies 3 units to one side and spans 1
                        // unit each way.
                        OPoint3D p0 = currentSegment.getPointAtDistance(-1);
                        OPoint3D p1 = currentSegment.getPointAtDistance(positionOnLine);
                        OLine2D line2D0 = OLine2D.fromPoints(p0.to2D(), p1.to2D());
                        OLine2D line2D1 = line2D0.getPerpendicular(p1.to2D());
                        OPoint2D pax0 = line2D1.getPointAtDistance(segmentDistance);
                        OPoint2D pax1 = line2D1.getPointAtDistance(-segmentDistance);
                        OLine2D line2Dax = OLine2D.fromPoints(p1.to2D(), pax0);
                        OLine2D line2Dbx = OLine2D.fromPoints(p1.to2D(), pax1);
                        OLine2D line2Da = line2Dax.getPerpendicular(pax0);
                        OLine2D line2Db = line2Dbx.getPerpendicular(pax1);
                        OPoint2D pA0 = line2Da.getPointAtDistance(segmentLength / 2.0);
                        OPoint2D pA1 = line2Da.getPointAtDistance(-segmentLength / 2.0);
                        OLine3D segmentA = OLine3D.fromPoints(OPoint3D.fromPoint2D(pA0, p1.getZ(), true), OPoint3D.fromPoint2D(pA1, p1.getZ(), true));
                        OPoint2D pB0 = line2Db.getPointAtDistance(segmentLength / 2.0);
                        OPoint2D pB1 = line2Db.getPointAtDistance(-segmentLength / 2.0);
                        OLine3D segmentB = OLine3D.fromPoints(OPoint3D.fromPoint2D(pB0, p1.getZ(), true), OPoint3D.fromPoint2D(pB1, p1.getZ(), true));
                        return new OLine3D[]{segmentA, segmentB};
                    }
                } else {
                    currentDistance = segmentEndDistance;
                }
            }
        }
        // null tells doCreate that position is past the end of all lines, which ends its loop.
        return null;
    }

    /**
     * Builds a two-point 3D path from the segment, transforms it from the working CRS to the
     * target CRS and wraps it with id objectCount+1. Because doCreate adds each object before
     * creating the next, the ids count up from 1.
     */
    private static SpatialInformationObject createSegmentObject(
            OLine3D segment, String sourceCrs, String targetCrs, Model model) {
        SPath path = new SPath(CoordinateModel.CM_3D);
        path.moveTo(segment.getPoint0().getCoordinate());
        path.lineTo(segment.getPoint1().getCoordinate());
        SpatialLine spatialObject = new SpatialLine(path);
        SpatialObject transformed = spatialObject.transformCRS(sourceCrs, targetCrs);
        SpatialInformationObject segmentObject =
                new SpatialInformationObject(
                        model.getObjectCount() + 1, transformed, null);
        return segmentObject;
    }

    /**
     * Performs the create operation with the given parameters.
     *
     * @param monitor The progress monitor.
     */
    protected void doCreate(ProgressMonitor monitor) throws Exception {

        // Read parameters
        double interval = Numbers.getDouble(intervalField.getText(), 5.0);
        // The fields are read on the worker thread at the start of the run; text that doesn't
        // parse uses the fallback given.
        Message.print("CreateSegmentsSidePanel",
                "Interval traject = " + interval);
        // With zero the position would never advance and the loop would repeat at 0 until
        // cancelled. A negative interval instead sends the second position below 0,
        // computeSegmentLines returns null, and only one pair is made.
        if (interval == 0) {
            Message.printWarning("CreateSegmentsSidePanel", "Interval traject must not be zero.");
            return;
        }
        double length = Numbers.getDouble(lengthField.getText(), 2.0);
        Message.print("CreateSegmentsSidePanel",
                "Length segment = " + length);
        double distance = Numbers.getDouble(distanceField.getText(), 0.0);
        Message.print("CreateSegmentsSidePanel",
                "Distance segment = " + distance);
        boolean perpendicular = perpendicularButton.isSelected();
        Message.print("CreateSegmentsSidePanel",
                "Perpendicular = " + perpendicular);

        // Get source file
        File sourceFile = new File(sourceField.getText());
        // Each early return before the client opens leaves only a log warning; nothing is written.
        if (!sourceFile.exists()) {
            Message.printWarning("CreateSegmentsSidePanel", "No source file available.");
            return;
        } else {
            Message.print("CreateSegmentsSidePanel", "Source file = " + sourceFile.getAbsolutePath());
        }

        // Get target crs
        String targetCrsName = crsField.getText();
        // Checked again here because the field could change between enabling start and the run
        // reading it.
        CRS targetCrsTmp = CRSFactory.findCRS(targetCrsName);
        if (targetCrsTmp == null) {
            Message.printWarning("CreateSegmentsSidePanel", "No target CRS available.");
            return;
        } else {
            Message.print("CreateSegmentsSidePanel", "Target CRS = " + targetCrsName);
        }

        // Prepare result dataset
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();
        File file = new File(targetField.getText());
        I_DataSet resultDataSet = client.openDataSet(file.getAbsolutePath());
        // Single 3D result model with id 1 that collects every segment object before it is saved.
        ModelDefinition modelDefinition =
                ModelDefinition.create2(1L, "Model",
                        CoordinateModel.CM_3D,
                        5,
                        1, null);
        Model resultModel = Model.create(modelDefinition);


        // Open source dataset
        I_DataSet sourceDataSet = client.openDataSet(sourceFile.getPath());
        // If the source can't be opened, nothing is written and only the client is closed.
        if (sourceDataSet != null) {
            String sourceCrsName = sourceDataSet.getDataSetDescription().getCRS();
            if (sourceCrsName != null) {
                Message.print("CreateSegmentsSidePanel",
                        "Source CRS = " + sourceCrsName);

                // Get planar source CRS name
                SpatialBounds bounds = sourceDataSet.getBounds();
                // A metric CRS local to the source's bounds centre is used so that interval,
                // length and distance, labelled in metres, can be applied to the transformed
                // lines.
                String metricCrs =
                        LocalGeoGraphicPlane.createMetricCRS(sourceCrsName, bounds.getCenter3D());
                Message.print("CreateSegmentsSidePanel", "Metric CRS = " + metricCrs);

                //Working with lines

                // Open source models
                Model[] models = sourceDataSet.getModels();
                Message.print("CreateSegmentsSidePanel", "Number of models = " + models.length);

                // Read and transform lines
                ArrayList<SpatialLine> lines = new ArrayList<SpatialLine>();
                // Every model whose objects are lines is read; other models are skipped with a
                // warning. Cancel stops reading between objects and between models.
                for (int i = 0; i < models.length && !monitor.shouldCancel(); i++) {
                    Model currentModel = models[i];
                    ModelDefinition currentModelDefinition =
                            currentModel.getDefinition();
                    if (currentModelDefinition.getSpatialObjectType() == SpatialLine.TYPE) {
                        Message.print("CreateSegmentsSidePanel", "Model " +
                                currentModelDefinition.getId() +
                                " is SpatialLine type.");

                        monitor.newTask(
                                "Read model " + currentModelDefinition.getId() +
                                        "...", 0, currentModel.getObjectCount());
                        for (int j = 0; j < currentModel.getObjectCount() &&
                                !monitor.shouldCancel(); j++) {
                            monitor.positionWithMessage(j,
                                    "Reading " + (j + 1) + "/" +
                                            currentModel.getObjectCount() +
                                            " object(s)");
                            SpatialInformationObject object = currentModel.getObject(j);
                            // The cast relies on the model's declared spatial object type checked
                            // above.
                            SpatialLine transformed = (SpatialLine)
                                    object.getSpatialObject().transformCRS(
                                            sourceCrsName, metricCrs);
                            lines.add(transformed);
                        }
                    } else {
                        Message.printWarning("CreateSegmentsSidePanel", "Model " +
                                currentModelDefinition.getId() +
                                " is not a SpatialLine type.");
                    }
                }
                Message.print("CreateSegmentsSidePanel", "Processing with " +
                        lines.size() + " lines");

                //Creating segments
                OLine3D[] segments = null;
                double position = 0;
                while (!monitor.shouldCancel()) {
                    monitor.newIndeterminateTask("Processing...");
                    segments =
                            computeSegmentLines(lines, position,
                                    length, distance, perpendicular);
                    if (segments != null) {
                        position = position + interval;
                        SpatialInformationObject segmentObjectA = createSegmentObject(segments[0], metricCrs, targetCrsName, resultModel);
                        resultModel.addObject(segmentObjectA, true);
                        SpatialInformationObject segmentObjectB = createSegmentObject(segments[1], metricCrs, targetCrsName, resultModel);
                        resultModel.addObject(segmentObjectB, true);
                    } else {
                        // No more input
                        break;
                    }

                }

                // Save result dataset
                resultDataSet.setModels(new Model[]{resultModel}, true);
                client.closeDataSet(file.getAbsolutePath());
                DataSetCRS.setResourceCRS(file.getAbsolutePath(), targetCrsName);
                // Remove metric CRS, if one was created
                if (!Strings.equals(metricCrs, sourceCrsName)) LocalGeoGraphicPlane.dropLocalCRS(
                        CRSFactory.findCRS(metricCrs), true);
            } else {
                Message.printWarning("CreateSegmentsSidePanel", "No source CRS available.");
            }
            // Closed only inside the null check, because only an opened source needs closing.
            client.closeDataSet(sourceFile.getPath());
        }

        // Exceptions from any step above propagate to the worker's catch block instead.
        client.close();
    }

    // Key actions

    @Override
    public void keyPressed(KeyEvent keyEvent) {
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        // Only typing in the target field re-evaluates enablement, since the target path feeds
        // areGoodFiles.
        Object component = keyEvent.getSource();
        if (component == targetField) {
            updateEnabled(true);
        }
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }

    // Action listener

    @Override
    public void actionPerformed(ActionEvent event) {
        // A blank CRS field is passed to the chooser as null; whatever the chooser returns
        // replaces the field text before enablement is refreshed.
        Object object = event.getSource();
        if (object == crsButton) {
            String crsCode = crsField.getText();
            if (crsCode.trim().length() == 0) {
                crsCode = null;
            }
            crsCode = CRSChooser.editCRS(desktop, panel, crsCode);
            crsField.setText(crsCode);
            updateEnabled(true);
        }
    }

    // Drop target

    @Override
    public boolean dropText(JTextField field) {
        // Drops are handled only for the source field and only while it is enabled, that is, when
        // no run is active. The dropped text is already in the field and is first vetted by
        // checkFileName.
        if (sourceField == field) {
            if (sourceField.isEnabled()) {
                String path = field.getText();
                if (DataLicenseTypeRestrictions.checkFileName(path)) {
                    path = sourceField.getText();
                    // A dropped file without a read extension clears the field; target and CRS are
                    // then re-derived either way, and true reports the drop as accepted.
                    if (!hasReadExtension(path)) {
                        sourceField.setText("");
                    }
                    updateTargetName();
                    updateCrsFromSource();
                    updateEnabled(true);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
