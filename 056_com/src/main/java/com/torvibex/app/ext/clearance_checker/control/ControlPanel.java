/*
 * Builds and drives the clearance checker's side bar: a project tied to the point cloud selected
 * in the data set list, its range of interest, the grouping and ground reference options, the
 * detector parameters, the analysis buttons and the results table. All project state lives in one
 * ClearanceCheckerDataType held in dataType, which is null while no project is open; handlers
 * return early or stay disabled in that case. Button and combo events arrive through
 * actionPerformed, and changes from the range, fence and path components arrive through the
 * listener callbacks. Each change ends in refreshRangePanel and enabledComponents, so what is
 * shown and enabled follows dataType and analyzer.busy(). Opening a project always closes and
 * saves the previous one first, and refreshProject rebuilds labels, combos, parameters and results
 * after every project change.
 */
package com.torvibex.app.ext.clearance_checker.control;

import com.torvibex.app.ext.clearance_checker.ClearanceCheckerExtension;
import com.torvibex.app.ext.clearance_checker.analyze.AnalyzeClearanceChecker;
import com.torvibex.app.ext.clearance_checker.datatype.ClearanceCheckerDataType;
import com.torvibex.app.ext.clearance_checker.model.ClearanceResult;
import com.torvibex.app.ext.clearance_checker.model.ResultsCellRenderer;
import com.torvibex.app.ext.clearance_checker.model.ResultsTableModel;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.interactive.path3D.PathComponent;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.path.PathController;
import com.torvibex.orbitx.interactive.path3D.publics.IFenceListener;
import com.torvibex.orbitx.interactive.path3D.publics.IPathListener;
import com.torvibex.orbitx.interactive.path3D.range.IRangeOfInterest;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterest;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterestComponent;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * The side bar panel of the clearance checker: a project on the active point cloud, its range of
 * interest, the grouping and ground reference of the clearances, the detector parameters, the
 * analysis and the list of the found clearances.
 */
public final class ControlPanel implements ActionListener, IRangeOfInterest, IFenceListener, IPathListener, IParameterListener {

    /**
     * Looked up once when the class loads, with the English text as the fallback.
     */
    public static final String CLEARANCE_CHECKER_NAME = Settings.getLanguage("clearance_checker.name", "Clearance Checker");
    public static final String CLEARANCE_CHECKER_DIALOG_TITLE = Settings.getLanguage("clearance_checker.dialog.title", "Orbit Clearance Checker");

    /**
     * These values are what the project stores. Their order is the order of the combo entries. The
     * shown text is looked up by key, e.g. "by_fixed_height" falls back to "by fixed height".
     */
    private static final String[] GROUP_BY = { "clusters", "ranges" };
    private static final String[] GROUND_REFERENCE = { "by_pointcloud", "by_pointcloud_and_trajectory", "by_trajectory", "by_fixed_height", "by_lines_of_interest" };

    private final ClearanceCheckerExtension extension;
    private final AnalyzeClearanceChecker analyzer;
    /**
     * Null whenever no project is open. Every use checks this or runs only while the project
     * controls are enabled.
     */
    private ClearanceCheckerDataType dataType;

    private final JPanel mainPanel;
    private final JLabel projectLabel;
    private final JButton newProjectButton, openProjectButton, closeProjectButton;
    private final RangeOfInterestComponent rangeComponent;
    private final FenceComponent fenceComponent;
    private final PathComponent pathComponent;
    private final PathComponent trajectoryComponent;
    private final JButton addRangeButton, clearRangeButton;
    private final JLabel rangeLabel, trajectoryLabel;
    private final JComboBox<ItemHolder> groupByCombo, groundReferenceCombo;
    private final JPanel parameterHolder;
    private final JButton startButton, stopButton;
    private final ToolProgressBar progressBar;
    private final ResultsTableModel resultsModel;
    private final JTable resultsTable;
    private final JPanel rangePanel, trajectoryPanel;
    /**
     * Set while refreshProject selects the combo items, so the action events those selections fire
     * are not written back to the project and saved.
     */
    private boolean ignoreEvents;

    public ControlPanel(ClearanceCheckerExtension extension) {
        this.extension = extension;
        // busy() of this analyzer is the single test of whether an analysis runs. Both
        // enabledComponents and startAnalyze rely on it.
        this.analyzer = new AnalyzeClearanceChecker(this);

        projectLabel = OrbitComponents.createLabel(" - ");
        newProjectButton = OrbitComponents.createButton(Settings.getLanguage("clearance_checker.button.new", "New"));
        newProjectButton.addActionListener(this);
        openProjectButton = OrbitComponents.createButton(Settings.getLanguage("clearance_checker.button.open", "Open"));
        openProjectButton.addActionListener(this);
        closeProjectButton = OrbitComponents.createButton(Settings.getLanguage("clearance_checker.button.close", "Close"));
        closeProjectButton.addActionListener(this);
        JPanel projectButtons = ManageProjectUtils.getButtonPanel();
        projectButtons.add(newProjectButton);
        projectButtons.add(openProjectButton);
        projectButtons.add(closeProjectButton);
        JPanel projectPanel = OrbitLookAndFeel.createSideBarPanel();
        projectPanel.add(projectLabel, VerticalLayout.place(0, true));
        projectPanel.add(projectButtons, VerticalLayout.place(5, true));

        // Range of interest: a fence for one area, a path for one line, or lists of them.
        rangeComponent = new RangeOfInterestComponent(this);
        // The fence component is tied to rangeComponent. This panel listens to it, so a changed
        // fence reaches changedDataSet.
        fenceComponent = new FenceComponent(extension.getApplication(), rangeComponent, CLEARANCE_CHECKER_DIALOG_TITLE);
        fenceComponent.addFenceListener(this);
        pathComponent = new PathComponent(extension.getApplication(), CLEARANCE_CHECKER_DIALOG_TITLE);
        pathComponent.addPathListener(this);
        addRangeButton = OrbitComponents.createButton(Settings.getLanguage("clearance_checker.button.add", "Add"));
        addRangeButton.addActionListener(this);
        clearRangeButton = OrbitComponents.createButton(Settings.getLanguage("clearance_checker.button.clear", "Clear"));
        clearRangeButton.addActionListener(this);
        rangeLabel = OrbitComponents.createLabel(" ");
        // Holds one of three contents, swapped by refreshRangePanel whenever the input option
        // changes.
        rangePanel = OrbitComponents.createPanel(new BorderLayout());
        JPanel rangeOfInterestPanel = OrbitLookAndFeel.createSideBarPanel();
        rangeOfInterestPanel.add(rangeComponent.getComponent(), VerticalLayout.place(0, true));
        rangeOfInterestPanel.add(rangePanel, VerticalLayout.place(5, true));
        rangeOfInterestPanel.add(rangeLabel, VerticalLayout.place(5, true));

        // Options: how the clearances are grouped and what the ground is.
        groupByCombo = OrbitComponents.createComboBox(holders(GROUP_BY, true));
        groupByCombo.addActionListener(this);
        groundReferenceCombo = OrbitComponents.createComboBox(holders(GROUND_REFERENCE, false));
        groundReferenceCombo.addActionListener(this);
        trajectoryComponent = new PathComponent(extension.getApplication(), Settings.getLanguage("clearance_checker.trajectory", "Trajectory"));
        trajectoryComponent.addPathListener(this);
        trajectoryLabel = OrbitComponents.createLabel(" ");
        // Shown only when the open project's ground reference needs a trajectory.
        trajectoryPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
        trajectoryPanel.add(trajectoryComponent.getComponent(), VerticalLayout.place(0, true));
        trajectoryPanel.add(trajectoryLabel, VerticalLayout.place(5, true));
        JPanel optionsPanel = OrbitLookAndFeel.createSideBarPanel();
        optionsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("clearance_checker.label.group_by", "Group by") + " :"), VerticalLayout.place(0, true));
        optionsPanel.add(groupByCombo, VerticalLayout.place(2, true));
        optionsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("clearance_checker.label.ground_reference", "Ground reference") + " :"), VerticalLayout.place(5, true));
        optionsPanel.add(groundReferenceCombo, VerticalLayout.place(2, true));
        optionsPanel.add(trajectoryPanel, VerticalLayout.place(5, true));

        // Filled in refreshProject with the parameter panel of the open project's detector, and
        // emptied when no project is open.
        parameterHolder = OrbitComponents.createPanel(new BorderLayout());

        startButton = ManageProjectUtils.getStartButton(this);
        stopButton = ManageProjectUtils.getStopButton(this);
        progressBar = new ToolProgressBar();
        JPanel buttons = ManageProjectUtils.getButtonPanel();
        buttons.add(startButton);
        buttons.add(stopButton);

        // setResultsPanel later gives the table a fresh model each time, so this first model only
        // serves the empty start.
        resultsModel = new ResultsTableModel();
        resultsTable = OrbitComponents.createTable(resultsModel);
        // The renderer is handed this panel rather than a model.
        resultsTable.setDefaultRenderer(Object.class, new ResultsCellRenderer(this));
        JPanel resultsPanel = OrbitComponents.createPanel(new BorderLayout());
        resultsPanel.add(OrbitComponents.createScrollPane(resultsTable), BorderLayout.CENTER);

        mainPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
        mainPanel.add(ManageProjectUtils.getPanelProject(projectPanel), VerticalLayout.place(0, true));
        mainPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("clearance_checker.title.range", "Range of interest"), rangeOfInterestPanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelOptions(optionsPanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelDetector(parameterHolderPanel()), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelAnalyze(ManageProjectUtils.getProgressPanel(buttons, progressBar)), VerticalLayout.place(2, true));
        mainPanel.add(OrbitLookAndFeel.createSideBarTitledPanel(Settings.getLanguage("clearance_checker.title.results", "Results"), resultsPanel), VerticalLayout.place(2, true));

        // Starts in the no-project state: the range panel shows the controls for the current input
        // option, and all project controls are disabled.
        refreshRangePanel();
        enabledComponents();
    }

    private JPanel parameterHolderPanel() {
        JPanel panel = OrbitLookAndFeel.createSideBarPanel();
        panel.add(parameterHolder, VerticalLayout.place(0, true));
        return panel;
    }

    /**
     * groupBy selects which key prefix is used for the shown text.
     */
    private static ItemHolder[] holders(String[] values, boolean groupBy) {
        ItemHolder[] holders = new ItemHolder[values.length];
        for (int i = 0; i < values.length; i++) {
            holders[i] = new ItemHolder(values[i], groupBy ? getTextGroupByValue(values[i]) : getTextGroundReferenceValue(values[i]));
        }
        return holders;
    }

    private static String getTextGroupByValue(String value) {
        // A null value gives empty text. Otherwise the language key is the prefix plus the value,
        // with the value's underscores turned into spaces as the fallback.
        return value == null ? "" : Settings.getLanguage("clearance_checker.group_by." + value, value.replace('_', ' '));
    }

    private static String getTextGroundReferenceValue(String value) {
        return value == null ? "" : Settings.getLanguage("clearance_checker.ground_reference." + value, value.replace('_', ' '));
    }

    //------------------------------------------------------------------ extension

    public JComponent getComponent() {
        return mainPanel;
    }

    public File getExtensionDirectory() {
        return extension.getExtensionDirectory();
    }

    public DataKey getProperties() {
        return extension.getProperties();
    }

    public PreferenceManager getPreferenceManager() {
        // These go through the extension's desktop on every call rather than holding references.
        return extension.getDesktop().getPreferenceManager();
    }

    public I_OrbitClient getOrbitClient() {
        return extension.getDesktop().getOrbitClient();
    }

    public DataSetList getDataSetList() {
        return extension.getDesktop().getDataSetList();
    }

    public RangeOfInterestComponent getRangeOfInterestComponent() {
        return rangeComponent;
    }

    /**
     * Closes the open project when the extension closes.
     */
    public void close() {
        closeProject();
    }

    public I_DataSet getPointCloudDataSet() {
        // Null both when no project is open and when the project has no point cloud data set.
        return dataType == null ? null : dataType.getPointCloudDataSet();
    }

    public boolean busyAnalyze() {
        return analyzer.busy();
    }

    public boolean isProjectOpened(String projectName) {
        // True only for an open project on a point cloud that dataType reports under this name.
        return dataType != null && dataType.getPointCloudDataSet() != null && dataType.isProjectOpened(projectName);
    }

    /** The text shown for a 'group by' value of a project. */
    public String getTextGroupBy(String value) {
        return getTextGroupByValue(value);
    }

    /** The text shown for a 'ground reference' value of a project. */
    public String getTextGroundReference(String value) {
        return getTextGroundReferenceValue(value);
    }

    public void refreshTab() {
        // Passes null when no project is open.
        extension.refreshTab(getPointCloudDataSet());
    }

    public void clearPointCloudSelectionPanel() {
        try {
            // Errors are printed and never passed to the caller.
            extension.getApplication().doAction("setPointCloudSelectionPanel");
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while clear the point cloud selection panel");
        }
    }

    //------------------------------------------------------------------ result data sets

    /**
     * Opens the data set of an existing file, and selects it in the data set list if asked.
     */
    public void openDataSet(File file, boolean selectItem) {
        // dataSet is null when the file does not exist or could not be opened. It is still passed
        // on when selectItem is set.
        I_DataSet dataSet = openFile(file);
        if (selectItem) {
            ManageProjectUtils.activateDataSetInDataSetList(getDataSetList(), dataSet);
        }
    }

    /**
     * Closes the data set of the file when it is open.
     */
    public void closeDataSet(File file) {
        try {
            // The lookup first skips files that are not open. Any failure is printed, not thrown.
            if (getOrbitClient().findDataSet(file.getPath()) != null) {
                getOrbitClient().closeDataSet(file.getPath());
            }
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while close dataset.");
        }
    }

    //------------------------------------------------------------------ project

    private I_DataSet getActivePointCloud() {
        // Null when there is no data set list, no selection, or the selected data set is not a
        // point cloud.
        DataSetListItem item = getDataSetList() == null ? null : getDataSetList().getSelected();
        I_DataSet dataSet = item == null ? null : item.getDataSet();
        return ResourceUtils.isPointCloudDataSet(dataSet) ? dataSet : null;
    }

    private void openProject(boolean newProject) {
        I_DataSet pointCloud = getActivePointCloud();
        // Checked before closeProject, so a refused open leaves the current project open.
        if (pointCloud == null) {
            MessageDialog.showWarningDialog(null, Settings.getLanguage("clearance_checker.message.no_pointcloud", "First activate a point cloud in the Dataset List!"), CLEARANCE_CHECKER_DIALOG_TITLE);
            return;
        }
        // The previous project is saved and closed before the new one replaces it.
        closeProject();
        ClearanceCheckerDataType newDataType = new ClearanceCheckerDataType(this);
        // dataType refers to the new project while it opens. If openProject returns false,
        // dataType goes back to null and refreshProject shows the empty state.
        dataType = newDataType;
        if (!newDataType.openProject(pointCloud, this, newProject)) {
            dataType = null;
            refreshProject();
            return;
        }
        // The ranges of the project file's method are read back from its folders.
        File pointCloudFile = newDataType.getPointCloudFile();
        fenceComponent.setPointCloudFile(pointCloudFile);
        fenceComponent.setFenceDirectory(newDataType.getAreaDirectory(), null);
        pathComponent.setPointCloudFile(pointCloudFile);
        pathComponent.setPathDirectory(newDataType.getLineDirectory());
        trajectoryComponent.setPointCloudFile(pointCloudFile);
        trajectoryComponent.setPathDirectory(newDataType.getTrajectDirectory());
        newDataType.setArea(fenceComponent.getFenceDataSet());
        // openFile returns null for a missing path file, so a project without a line or trajectory
        // stores null.
        newDataType.setLine(openFile(PathController.getPathFile(newDataType.getLineDirectory())));
        newDataType.setTrajectory(openFile(PathController.getPathFile(newDataType.getTrajectDirectory())));
        newDataType.setAreasOfInterest();
        newDataType.setLinesOfInterest();
        refreshProject();
    }

    private I_DataSet openFile(File file) {
        try {
            // Null for a missing file, and null after printing the error when opening fails.
            return file.exists() ? getOrbitClient().openDataSet(file.getPath()) : null;
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while open '" + file + "'");
            return null;
        }
    }

    private void closeProject() {
        // Nothing to do without a project, so a second close is harmless.
        if (dataType == null) {
            return;
        }
        // Only a project with a point cloud data set is saved and closed.
        if (dataType.getPointCloudDataSet() != null) {
            dataType.saveProjectFile(false);
            dataType.closeProject();
        }
        dataType = null;
        // The components are pointed away from the old project's folders, so later edits cannot
        // land there.
        fenceComponent.clearPanel();
        fenceComponent.setFenceDirectory(null, null);
        fenceComponent.setPointCloudFile(null);
        pathComponent.setPathDirectory(null);
        pathComponent.setPointCloudFile(null);
        trajectoryComponent.setPathDirectory(null);
        trajectoryComponent.setPointCloudFile(null);
        refreshProject();
    }

    private void refreshProject() {
        // JComboBox fires an action event when setSelectedItem changes the selection. ignoreEvents
        // makes actionPerformed skip those events.
        ignoreEvents = true;
        if (dataType != null) {
            projectLabel.setText(dataType.getNameProject() + " (" + new File(dataType.getPointCloudDataSetName()).getName() + ")");
            groupByCombo.setSelectedItem(ItemHolder.findObject(groupByCombo.getModel(), dataType.getGroupBy()));
            groundReferenceCombo.setSelectedItem(ItemHolder.findObject(groundReferenceCombo.getModel(), dataType.getGroundReference()));
        } else {
            projectLabel.setText(" - ");
        }
        ignoreEvents = false;
        // The old parameter panel is always removed, so a closed project leaves this area empty.
        parameterHolder.removeAll();
        if (dataType != null) {
            parameterHolder.add(dataType.getDetector().getParameterPanel(), BorderLayout.CENTER);
        }
        refreshRangePanel();
        setResultsPanel();
        enabledComponents();
        refreshTab();
        // Children were added and removed, so the layout must be redone and painted.
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    //------------------------------------------------------------------ range of interest

    private int getInputOption() {
        return rangeComponent.getInputOption();
    }

    private void refreshRangePanel() {
        rangePanel.removeAll();
        // INPUT_AREA shows the fence editor and INPUT_PATH the path editor. Any other option, the
        // lists of areas or lines, shows the Add and Clear buttons.
        int option = getInputOption();
        if (option == RangeOfInterest.INPUT_AREA) {
            rangePanel.add(fenceComponent.getComponent(), BorderLayout.CENTER);
        } else if (option == RangeOfInterest.INPUT_PATH) {
            rangePanel.add(pathComponent.getComponent(), BorderLayout.CENTER);
        } else {
            JPanel buttons = ManageProjectUtils.getButtonPanel();
            buttons.add(addRangeButton);
            buttons.add(clearRangeButton);
            rangePanel.add(buttons, BorderLayout.CENTER);
        }
        // Uses the project's current ground reference, so a combo change must call this method
        // again.
        trajectoryPanel.setVisible(dataType != null && dataType.isTrajectoryNecessary());
        if (dataType == null) {
            rangeLabel.setText(" ");
            trajectoryLabel.setText(" ");
        } else {
            // Example: with INPUT_MULTIPLE_AREAS the label shows getAreas(). Any option other than
            // the three named ones shows getLines().
            String text = option == RangeOfInterest.INPUT_AREA ? dataType.getArea()
                    : option == RangeOfInterest.INPUT_PATH ? dataType.getLine()
                    : option == RangeOfInterest.INPUT_MULTIPLE_AREAS ? dataType.getAreas() : dataType.getLines();
            rangeLabel.setText(text == null ? " " : text);
            trajectoryLabel.setText(dataType.hasTrajectory() ? dataType.getTrajectory() : " ");
        }
        rangePanel.revalidate();
        rangePanel.repaint();
    }

    /**
     * Adds the selected objects, or the objects of the active data set, to the areas or lines of
     * interest.
     */
    private void addRange() {
        // Only the two list options show the Add button, so anything but multiple areas means
        // lines.
        boolean areas = getInputOption() == RangeOfInterest.INPUT_MULTIPLE_AREAS;
        String result;
        // The reference option chooses the source: the objects selected on the desktop, or the
        // file of the data set selected in the list.
        if (RangeOfInterest.isReferenceOptionAddSelection(rangeComponent.getReferenceOption())) {
            result = areas ? dataType.addAreasOfInterest(extension.getDesktop().getSelectedObjectList())
                    : dataType.addLinesOfInterest(extension.getDesktop().getSelectedObjectList());
        } else {
            DataSetListItem item = getDataSetList().getSelected();
            I_DataSet dataSet = item == null ? null : item.getDataSet();
            if (dataSet == null) {
                result = Settings.getLanguage("clearance_checker.message.no_dataset", "First activate a dataset in the Dataset List!");
            } else {
                File file = new File(dataSet.getDataSetName());
                result = areas ? dataType.addAreasOfInterest(file) : dataType.addLinesOfInterest(file);
            }
        }
        // A non-null result is an error text, shown to the user. Null means the add worked.
        if (result != null) {
            MessageDialog.showErrorDialog(null, result, CLEARANCE_CHECKER_DIALOG_TITLE);
        }
    }

    private void clearRange() {
        // Runs only from the Clear button, which enabledComponents enables only with a project, so
        // dataType is set.
        if (getInputOption() == RangeOfInterest.INPUT_MULTIPLE_AREAS) {
            dataType.removeAreasOfInterest();
        } else {
            dataType.removeLinesOfInterest();
        }
    }

    private boolean hasRange() {
        // Dereferences dataType. enabledComponents calls it only after open is true.
        switch (getInputOption()) {
            case RangeOfInterest.INPUT_AREA: return dataType.hasArea();
            case RangeOfInterest.INPUT_PATH: return dataType.hasLine();
            case RangeOfInterest.INPUT_MULTIPLE_AREAS: return dataType.hasAreasOfInterest();
            default: return dataType.hasLinesOfInterest();
        }
    }

    @Override
    public void referenceOptionChanged() {
        enabledComponents();
    }

    @Override
    public void methodOptionChanged() {
        // rangePanel is null only while the constructor runs, e.g. when the
        // RangeOfInterestComponent built earlier with this panel calls back.
        if (rangePanel == null) {
            return;
        }
        refreshRangePanel();
        enabledComponents();
    }

    @Override
    public void viewSettingChanged() {
    }

    @Override
    public boolean disableReferenceComboBox() {
        // The reference choice is locked with no project or during an analysis.
        return dataType == null || analyzer.busy();
    }

    @Override
    public boolean canDisplayReferencePanels() {
        // Reference panels only make sense for the list options, whose values are at or above
        // INPUT_MULTIPLE_AREAS. The null check covers calls during construction.
        return rangeComponent != null && getInputOption() >= RangeOfInterest.INPUT_MULTIPLE_AREAS;
    }

    @Override
    public void changedDataSet(FenceComponent fenceComponent, I_DataSet dataSetInternal, boolean calculateHeights) {
        if (dataType == null) {
            return;
        }
        // The area is kept only while a fence file exists in the area folder, so deleting the
        // fence clears the project's area.
        dataType.setArea(FenceController.hasFenceFile(FenceController.getFenceFile(dataType.getAreaDirectory(), null)) ? dataSetInternal : null);
        refreshRangePanel();
        enabledComponents();
    }

    @Override
    public void changedDataSet(PathComponent component, I_DataSet dataSetInternal, boolean calculateHeights, double bandDistance) {
        if (dataType == null) {
            return;
        }
        // Both path components report here, and identity tells them apart: the trajectory
        // component sets the trajectory, the other sets the line.
        if (component == trajectoryComponent) {
            dataType.setTrajectory(dataSetInternal);
        } else {
            dataType.setLine(dataSetInternal);
        }
        refreshRangePanel();
        enabledComponents();
    }

    @Override
    public void selectTrajectory(PathComponent trajectory, boolean isSet) {
    }

    @Override
    public boolean checkTimestamp(PathComponent trajectory, double dateMin, double dateMax) {
        // Every timestamp range is accepted.
        return true;
    }

    //------------------------------------------------------------------ detector parameters

    @Override
    public void enabledComponentsWithDependentParameterNames(String name) {
        if (dataType != null) {
            // Parameter callbacks are ignored without a project, because the detector and
            // parameters file belong to dataType.
            dataType.getDetector().enabledComponentsWithDependentParameterNames(dataType.getParametersFile(), name, null, null);
        }
    }

    @Override
    public void selectComponentsWithDependentParameterNames(String name) {
        if (dataType != null) {
            dataType.getDetector().selectComponentsWithDependentParameterNames(name);
        }
    }

    @Override
    public void change(String name) {
        if (dataType != null) {
            // Writes the named parameter's current value into the project's parameters file.
            PropertiesUtils.changeParameter(dataType.getParametersFile(), dataType.getDetector().getParameters(), name);
        }
    }

    //------------------------------------------------------------------ analysis

    private void startAnalyze() {
        // A second start while the analysis runs, or a start without a project, does nothing.
        if (dataType == null || analyzer.busy()) {
            return;
        }
        // A copy, so the extra parameters added next do not enter the detector's own map.
        TreeMap<String, Object> parameters = new TreeMap<String, Object>(dataType.getDetector().getParameters());
        ClearanceCheckerDataType.writeImportantParameters(dataType, parameters);
        // The progress monitor is cleared before it is handed to the analyzer, so earlier results
        // and stop requests do not carry over.
        ManageProjectUtils.clearProgressMonitor(progressBar);
        analyzer.setAttributes(dataType, extension.getDesktop().getViewerComponent3D(), extension.getDesktop().getViewportComponent2D(),
                parameters, progressBar.getMonitor());
        analyzer.startAnalyze();
        // Called after the start so that the buttons reflect the busy analyzer.
        enabledComponents();
    }

    public void finishedAnalyzing() {
        ManageProjectUtils.finishedAnalyzing(progressBar);
    }

    public void failedAnalyzing() {
        ManageProjectUtils.failedAnalyzing(progressBar);
    }

    public void cancelledAnalyzing() {
        ManageProjectUtils.cancelledAnalyzing(progressBar);
    }

    public void stoppedAnalyzing() {
        ManageProjectUtils.stoppedAnalyzing(progressBar);
    }

    /**
     * Lists the clearances of the project.
     */
    public void setResultsPanel() {
        // A new model each time. The model is empty when no project is open or the project has no
        // result list.
        ResultsTableModel model = new ResultsTableModel();
        ArrayList<ClearanceResult> results = dataType == null ? null : dataType.getClearanceResults();
        if (results != null) {
            for (ClearanceResult result : results) {
                model.addResult(result);
            }
        }
        resultsTable.setModel(model);
    }

    /**
     * Enables what can be used now: nothing but stop while the analysis runs.
     */
    public void enabledComponents() {
        boolean busy = analyzer.busy();
        // open means a project exists and no analysis runs, so every project control is disabled
        // while busy.
        boolean open = dataType != null && !busy;
        newProjectButton.setEnabled(!busy);
        openProjectButton.setEnabled(!busy);
        closeProjectButton.setEnabled(open);
        groupByCombo.setEnabled(open);
        groundReferenceCombo.setEnabled(open);
        fenceComponent.enabledComponents(open);
        // Adding is refused while the reference option is drawing.
        boolean canAdd = open && !RangeOfInterest.isReferenceOptionDraw(rangeComponent.getReferenceOption());
        addRangeButton.setEnabled(canAdd);
        clearRangeButton.setEnabled(open);
        // Example: an open project with an area but a ground reference that needs a trajectory it
        // lacks keeps Start disabled. The && order means hasRange never runs without a project.
        boolean ready = open && hasRange() && (!dataType.isTrajectoryNecessary() || dataType.hasTrajectory());
        startButton.setEnabled(ready);
        stopButton.setEnabled(busy);
        // Runs last, after every other control has its new state.
        rangeComponent.updateComponent();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events are routed by source identity.
        Object source = e.getSource();
        if (source == newProjectButton) {
            openProject(true);
        } else if (source == openProjectButton) {
            openProject(false);
        } else if (source == closeProjectButton) {
            closeProject();
        } else if (source == addRangeButton) {
            // addRange and clearRange change the project's ranges, so the label and the Start
            // button are refreshed after them.
            addRange();
            refreshRangePanel();
            enabledComponents();
        } else if (source == clearRangeButton) {
            clearRange();
            refreshRangePanel();
            enabledComponents();
        } else if (source == groupByCombo || source == groundReferenceCombo) {
            // Skips the events fired by refreshProject's own selections, and the events that
            // arrive with no project.
            if (ignoreEvents || dataType == null) {
                return;
            }
            // Both combos are read and saved whichever one fired, so the project always holds the
            // pair shown.
            dataType.setGroupBy((String) ((ItemHolder) groupByCombo.getSelectedItem()).getObject());
            dataType.setGroundReference((String) ((ItemHolder) groundReferenceCombo.getSelectedItem()).getObject());
            dataType.saveProjectFile(false);
            // A new ground reference can change whether the trajectory panel shows and whether
            // Start is allowed.
            refreshRangePanel();
            enabledComponents();
            refreshTab();
        } else if (source == startButton) {
            startAnalyze();
        } else if (source == stopButton) {
            // Only asks the monitor to stop. Nothing here waits for the analysis or changes the
            // buttons.
            progressBar.getMonitor().requestStop();
        }
    }
}
