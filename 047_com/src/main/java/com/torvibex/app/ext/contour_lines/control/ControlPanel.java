/*
 * Builds the contour lines sidebar and runs one calculation at a time. A project is opened on the
 * dataset active in the list as a ContourLinesDataType, which holds the step, the TIN option, the
 * fence and the output location. Start copies the step into the project and launches a worker
 * thread. That thread builds the point list, triangulates it and cuts contours at the computed
 * heights. It then writes one line object per height, with a Height attribute, into an .ovf and
 * makes the legend. The thread field is the busy flag shared by both threads, and
 * enabledComponents reads it to lock the controls.
 */
package com.torvibex.app.ext.contour_lines.control;

import com.torvibex.app.ext.contour_lines.ContourLinesExtension;
import com.torvibex.app.ext.contour_lines.datatype.ContourLinesDataType;
import com.torvibex.app.ext.contour_lines.legend.ContourLegend;
import com.torvibex.app.ext.contour_lines.model.ContourGenerator;
import com.torvibex.app.ext.contour_lines.model.Triangulator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.interactive.path3D.publics.IFenceListener;
import com.torvibex.orbitx.interactive.path3D.range.IRangeOfInterest;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterestComponent;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.DefaultProgressMonitor;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The side bar panel of the contour lines extension: a project on the TIN or point cloud active in
 * the dataset list, the area of a point cloud to use, the step between two contour heights, and
 * the calculation, which triangulates the points, cuts the triangles at each height and writes the
 * contour lines with their legend as the result dataset of the project.
 */
public final class ControlPanel implements ActionListener, IFenceListener, IRangeOfInterest, Runnable {

    /**
     * Static, so both texts are looked up once when the class loads, not for each panel.
     */
    public static final String CONTOUR_LINES_NAME = Settings.getLanguage("contour_lines.name", ContourLinesDataType.USERNAME);
    public static final String CONTOUR_LINES_DIALOG_TITLE = Settings.getLanguage("contour_lines.dialog.title", ContourLinesDataType.NAME);

    /**
     * The attribute of the contour lines holding their height, the one the legend classifies.
     */
    private static final String HEIGHT_ATTRIBUTE = "Height";

    /**
     * A legend in the extension directory whose placeholders are filled in, used instead of the
     * default legend when it exists.
     */
    private static final String LEGEND_TEMPLATE = "contour_lines.olg";

    private final ContourLinesExtension extension;
    /**
     * The open project, or null when none is open. Most controls are enabled only while it is set.
     */
    private ContourLinesDataType dataType;
    /**
     * The running calculation, or null. busy() tests it and run clears it at the end; it is the
     * only guard against a second start.
     */
    private Thread thread;

    private final JPanel mainPanel;
    private final JLabel projectLabel;
    private final JButton newProjectButton, openProjectButton, closeProjectButton;
    private final RangeOfInterestComponent rangeComponent;
    private final FenceComponent fenceComponent;
    private final ONumericTextField stepField;
    private final JCheckBox tinCheckBox, filterCheckBox;
    private final JButton startButton, stopButton;
    private final ToolProgressBar progressBar;
    private final JLabel resultLabel;

    /**
     * Stacks four sections (project, source area, options, process) vertically and wires the
     * buttons, step field and TIN box to actionPerformed. refreshProject at the end sets the
     * starting state with no project.
     */
    public ControlPanel(ContourLinesExtension extension) {
        this.extension = extension;

        projectLabel = OrbitComponents.createLabel(" - ");
        newProjectButton = button(Settings.getLanguage("contour_lines.button.new", "New"));
        openProjectButton = button(Settings.getLanguage("contour_lines.button.open", "Open"));
        closeProjectButton = button(Settings.getLanguage("contour_lines.button.close", "Close"));
        JPanel projectButtons = ManageProjectUtils.getButtonPanel();
        projectButtons.add(newProjectButton);
        projectButtons.add(openProjectButton);
        projectButtons.add(closeProjectButton);
        JPanel projectPanel = OrbitLookAndFeel.createSideBarPanel();
        projectPanel.add(projectLabel, VerticalLayout.place(0, true));
        projectPanel.add(projectButtons, VerticalLayout.place(5, true));

        rangeComponent = new RangeOfInterestComponent(this);
        fenceComponent = new FenceComponent(extension.getApplication(), rangeComponent, CONTOUR_LINES_DIALOG_TITLE);
        // This panel listens for fence changes, so the project's fence follows the chosen area
        // through changedDataSet.
        fenceComponent.addFenceListener(this);
        JPanel areaPanel = OrbitLookAndFeel.createSideBarPanel();
        areaPanel.add(rangeComponent.getComponent(), VerticalLayout.place(0, true));
        areaPanel.add(fenceComponent.getComponent(), VerticalLayout.place(5, true));

        stepField = OrbitComponents.createNumericTextField(ContourLinesDataType.DEFAULT_CONTOUR_STEP, 8, 3);
        // Pressing enter in the field only refreshes which controls are enabled. The value reaches
        // the project when a calculation starts.
        stepField.addActionListener(this);
        tinCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("contour_lines.checkbox.tin", "Calculate with a TIN"), false);
        tinCheckBox.addActionListener(this);
        // The filter choice is not stored in the project. calculate reads it straight from this
        // box.
        filterCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("contour_lines.checkbox.filter", "Filter the point cloud"), true);
        JPanel stepPanel = OrbitComponents.createPanel(new HorizontalLayout());
        stepPanel.add(OrbitComponents.createLabel(Settings.getLanguage("contour_lines.label.step", "Contour step (m)")), HorizontalLayout.place(0));
        stepPanel.add(stepField, HorizontalLayout.place(5));
        JPanel optionsPanel = OrbitLookAndFeel.createSideBarPanel();
        optionsPanel.add(stepPanel, VerticalLayout.place(0, true));
        optionsPanel.add(tinCheckBox, VerticalLayout.place(5, true));
        optionsPanel.add(filterCheckBox, VerticalLayout.place(2, true));

        startButton = ManageProjectUtils.getStartButton(this);
        stopButton = ManageProjectUtils.getStopButton(this);
        progressBar = new ToolProgressBar();
        JPanel buttons = ManageProjectUtils.getButtonPanel();
        buttons.add(startButton);
        buttons.add(stopButton);
        resultLabel = OrbitComponents.createLabel(" ");
        JPanel analyzePanel = ManageProjectUtils.getProgressPanel(buttons, progressBar);
        analyzePanel.add(resultLabel, VerticalLayout.place(5, true));

        mainPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
        mainPanel.add(ManageProjectUtils.getPanelProject(projectPanel), VerticalLayout.place(0, true));
        mainPanel.add(ManageProjectUtils.getPanelSource(areaPanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelOptions(optionsPanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelProcess(analyzePanel), VerticalLayout.place(2, true));

        refreshProject();
    }

    /**
     * Creates a text button that reports to actionPerformed, where the source is told apart by
     * identity.
     */
    private JButton button(String text) {
        JButton button = OrbitComponents.createButton(text);
        button.addActionListener(this);
        return button;
    }

    //------------------------------------------------------------------ extension

    public JComponent getComponent() {
        return mainPanel;
    }

    public RangeOfInterestComponent getRangeOfInterestComponent() {
        return rangeComponent;
    }

    public UIFDesktop getDesktop() {
        return extension.getDesktop();
    }

    public I_OrbitClient getOrbitClient() {
        return getDesktop().getOrbitClient();
    }

    public DataSetList getDataSetList() {
        return getDesktop().getDataSetList();
    }

    /**
     * The view of the 2D map, whose CRS a TIN is made in when the point cloud's is not projected.
     */
    public ViewDefinition getViewDefinition() {
        return getDesktop().getViewportComponent2D().getViewDefinition();
    }

    /**
     * Closes the open project when the extension closes.
     */
    public void close() {
        closeProject();
    }

    //------------------------------------------------------------------ project

    /**
     * Opens a new project, or the last one, on the TIN or point cloud active in the dataset list.
     */
    private void openProject(boolean newProject) {
        // When the selection is not a TIN or point cloud, the warning is shown and the current
        // project stays open.
        DataSetListItem item = getDataSetList().getSelected();
        I_DataSet dataSet = item == null ? null : item.getDataSet();
        if (!ContourLinesDataType.correctDataSetType(getDataType(dataSet))) {
            MessageDialog.showWarningDialog(null, Settings.getLanguage("contour_lines.message.no_dataset", "First activate a TIN or a point cloud in the Dataset List!"), CONTOUR_LINES_DIALOG_TITLE);
            return;
        }
        // The old project is closed before the new one is tried, so a failed open leaves no
        // project at all.
        closeProject();
        ContourLinesDataType newDataType = new ContourLinesDataType(this);
        // dataType is set only when openProject succeeds. The fence gets the point cloud file only
        // for point cloud datasets and null otherwise.
        if (newDataType.openProject(dataSet, newProject)) {
            dataType = newDataType;
            fenceComponent.setPointCloudFile(dataType.isPointCloudDataSet() ? dataType.getFileActiveDataSet() : null);
            fenceComponent.setFenceDirectory(dataType.getFenceDirectory(), null);
        }
        refreshProject();
    }

    /**
     * A null dataset, or an exception while reading its description, gives null, so openProject
     * sees a missing type rather than an exception.
     */
    private static String getDataType(I_DataSet dataSet) {
        try {
            return dataSet == null ? null : dataSet.getDataSetDescription().getDataType();
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while reading the dataset type");
            return null;
        }
    }

    private void closeProject() {
        // Closing with no project does nothing, so close() and openProject can call this at any
        // time.
        if (dataType == null) {
            return;
        }
        dataType.close();
        dataType = null;
        // The fence is detached as well, so a later project does not inherit the old fence
        // directory or point cloud.
        fenceComponent.setFenceDirectory(null, null);
        fenceComponent.setPointCloudFile(null);
        refreshProject();
    }

    private void refreshProject() {
        // For example, project "hill" on scan.las shows "hill (scan.las)". With a project open,
        // the step and TIN box take the project's values; with none, they keep their last values.
        projectLabel.setText(dataType == null ? " - " : dataType.getNameProject() + " (" + dataType.getFileActiveDataSet().getName() + ")");
        if (dataType != null) {
            stepField.setValue(dataType.getContourStepSize());
            tinCheckBox.setSelected(dataType.calculateWithTin());
        }
        resultLabel.setText(" ");
        enabledComponents();
    }

    /**
     * Enables what can be used now: nothing but stop while a calculation runs. The TIN and filter
     * options are for point clouds.
     */
    public void enabledComponents() {
        // Example: a point cloud project with the TIN box ticked and no thread running enables
        // close, start, the step and the TIN box, but turns off the fence and the filter.
        boolean busy = busy();
        // open is false during a run even with a project, so the step and options cannot change
        // under the worker thread.
        boolean open = dataType != null && !busy;
        boolean pointCloud = open && dataType.isPointCloudDataSetType();
        newProjectButton.setEnabled(!busy);
        openProjectButton.setEnabled(!busy);
        closeProjectButton.setEnabled(open);
        fenceComponent.enabledComponents(pointCloud && !tinCheckBox.isSelected());
        rangeComponent.updateComponent();
        stepField.setEnabled(open);
        tinCheckBox.setEnabled(pointCloud);
        filterCheckBox.setEnabled(pointCloud && !tinCheckBox.isSelected());
        startButton.setEnabled(open);
        stopButton.setEnabled(busy);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == newProjectButton) {
            openProject(true);
        } else if (source == openProjectButton) {
            openProject(false);
        } else if (source == closeProjectButton) {
            closeProject();
        } else if (source == startButton) {
            startCalculation();
        } else if (source == stopButton) {
            // Stop only asks the monitor to cancel. run reports the cancel once calculate has
            // returned.
            progressBar.getMonitor().requestCancel();
        } else if (dataType != null) {
            if (source == tinCheckBox) {
                dataType.setCalculateWithTin(tinCheckBox.isSelected());
            }
            enabledComponents();
        }
    }

    //------------------------------------------------------------------ calculation

    public boolean busy() {
        return thread != null;
    }

    private void startCalculation() {
        // A second start while a run is going is ignored.
        if (dataType == null || busy()) {
            return;
        }
        // calculate reads the step from the project, so the typed value must be copied in before
        // the thread starts.
        dataType.setContourStepSize(stepField.getValue());
        ManageProjectUtils.clearProgressMonitor(progressBar);
        resultLabel.setText(" ");
        // thread is set before enabledComponents, so the controls already show busy when the
        // worker begins.
        thread = new Thread(this, "ContourLines");
        enabledComponents();
        thread.start();
    }

    /**
     * Calculates the contour lines of the project, then shows the result.
     */
    @Override
    public void run() {
        DefaultProgressMonitor monitor = progressBar.getMonitor();
        // -1 means no result. It stays -1 when calculate throws, so the branches below choose
        // between cancelled and failed by asking the monitor.
        int lines = -1;
        try {
            lines = calculate(monitor);
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while calculating the contour lines");
        }
        // Example: 12 lines written counts as finished and opens the output in the dataset list. 0
        // lines also counts as success; only negative counts do not.
        if (lines >= 0) {
            ManageProjectUtils.finishedAnalyzing(progressBar);
            ManageProjectUtils.openTargetResultInDataSetList(getDesktop(), dataType.getOutputOVFLocation(), true);
        } else if (monitor.shouldCancel()) {
            ManageProjectUtils.cancelledAnalyzing(progressBar);
        } else {
            ManageProjectUtils.failedAnalyzing(progressBar);
        }
        // lines is reassigned above, so the lambda needs a final copy.
        final int count = lines;
        // Cleared before the label update is queued, so enabledComponents inside it sees the panel
        // as idle.
        thread = null;
        SwingUtilities.invokeLater(() -> {
            resultLabel.setText(count < 0 ? " " : Settings.getLanguage("contour_lines.label.result", "Contour lines") + " : " + count);
            enabledComponents();
        });
    }

    /**
     * The points of the dataset are triangulated and each triangle is cut at the contour heights;
     * the lines of each height are written as one object with its height, with the legend beside
     * them.
     *
     * @return The number of contour lines written, or -1 when nothing was written
     */
    private int calculate(DefaultProgressMonitor monitor) throws Exception {
        // createPointList returns an error text, or null on success. An error stops the run before
        // any file is written.
        String error = dataType.createPointList(dataType.getContourStepSize(), dataType.calculateWithTin(), filterCheckBox.isSelected(), monitor);
        if (error != null) {
            Message.printError("ControlPanel", "No points for the contour lines : " + error);
            return -1;
        }
        Triangulator.Result triangles = Triangulator.get(null).triangulate(dataType.getPoint3DList(), true, monitor);
        // A null triangulation, or a cancel during it, ends the run with -1. run reports that as
        // cancelled when the monitor asked for it, and as failed otherwise.
        if (triangles == null || monitor.shouldCancel()) {
            return -1;
        }
        ContourGenerator generator = new ContourGenerator(triangles);
        Double[] heights = dataType.getCalculatedHeights();
        // When contouring reports false, the run stops before the model is built, so no partial
        // file is written.
        if (!generator.calculateContours(heights, monitor)) {
            return -1;
        }
        // One attribute set with a FLOAT8 Height column. The legend made below classifies by this
        // same attribute name.
        AttributeSetDefinition attributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        attributes.add(new AttributeDefinition(HEIGHT_ATTRIBUTE, null, AttributeTypes.FLOAT8, null));
        ModelDefinition modelDefinition = new ModelDefinition(1L, CONTOUR_LINES_NAME, CoordinateModel.CM_3D, SpatialLine.TYPE, 1);
        modelDefinition.addAttributeSet(attributes);
        Model model = Model.create(modelDefinition);
        int lines = 0;
        // Example: if height 105 gives two paths of one and two parts, one object with three parts
        // is added and lines grows by 3. A height with no parts adds no object.
        for (Double height : heights) {
            SPath path = new SPath(CoordinateModel.CM_3D);
            for (SPath line : generator.getPathsFor(height, CoordinateModel.CM_3D)) {
                for (int i = 0; i < line.getPartCount(); i++) {
                    path.addPart(line.getPart(i));
                    lines++;
                }
            }
            if (path.getPartCount() > 0) {
                // Object ids run 1, 2, 3 and so on, each being the count before adding plus one.
                // The Height value is the contour height itself.
                model.addObject(new SpatialInformationObject(model.getObjectCount() + 1, new SpatialLine(path),
                        new AttributeSet[] { AttributeSet.create(attributes, 1L, new Object[] { height }, true) }), true);
            }
        }
        // The description and the save use the same output location, and the CRS is the project's
        // active one.
        DataSetDescription description = new DataSetDescription(dataType.getOutputOVFLocation());
        description.setUserName(dataType.getOutputUserName());
        description.setCRS(dataType.getActiveCRS());
        String output = dataType.getOutputOVFLocation();
        new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(output, true, false);
        // Made after the data file is saved. If this throws, the contour file remains, but run
        // reports a failure because lines stays -1.
        ContourLegend.create(dataType, new File(extension.getExtensionDirectory(), LEGEND_TEMPLATE), HEIGHT_ATTRIBUTE);
        Message.print("ControlPanel", "Wrote " + lines + " contour lines at " + heights.length + " heights to '" + output + "'");
        return lines;
    }

    //------------------------------------------------------------------ area

    @Override
    public void changedDataSet(FenceComponent fenceComponent, I_DataSet dataSetInternal, boolean calculateHeights) {
        // A fence change with no project open only refreshes the controls; the fence is not kept
        // for a later project.
        if (dataType != null) {
            dataType.setFence(dataSetInternal);
        }
        enabledComponents();
    }

    @Override
    public void referenceOptionChanged() {
        // Option changes only redraw the fence component; nothing is stored in the project.
        fenceComponent.updateComponent();
    }

    @Override
    public void methodOptionChanged() {
        fenceComponent.updateComponent();
    }

    @Override
    public void viewSettingChanged() {
    }

    @Override
    public boolean disableReferenceComboBox() {
        // The reference cannot be changed without a project or while a run is going.
        return dataType == null || busy();
    }

    @Override
    public boolean canDisplayReferencePanels() {
        return true;
    }
}
