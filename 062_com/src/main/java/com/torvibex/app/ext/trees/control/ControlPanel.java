/*
 * Builds and drives the trees side bar, a stack of sections for the project, the search input, the
 * detector parameters, the test and the analysis, with this class as the listener for every button
 * and tool in it. The one piece of shared state is dataType, the open project: it is null until
 * New or Open succeeds on a selected point cloud and goes back to null on close, and nearly every
 * handler checks it first. Swing events flow into TreesDataType (option, trim, seed points,
 * parameters, project file) and into AnalyzeTrees (runs and tests). After each change,
 * refreshProject, refreshInputPanel or enabledComponents rebuild the view from dataType and from
 * the busy flags of the analyzer.
 */
package com.torvibex.app.ext.trees.control;

import com.torvibex.app.ext.trees.TreesExtension;
import com.torvibex.app.ext.trees.analyze.AnalyzeTrees;
import com.torvibex.app.ext.trees.datatype.TreesDataType;
import com.torvibex.app.framework.Application;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.util.trim.TrimDetection;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.interactive.path3D.PathComponent;
import com.torvibex.orbitx.interactive.path3D.TrajectoryTrimComponent;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.path.PathController;
import com.torvibex.orbitx.interactive.path3D.points.IPointsOfInterest;
import com.torvibex.orbitx.interactive.path3D.points.PointsOfInterest;
import com.torvibex.orbitx.interactive.path3D.publics.IFenceListener;
import com.torvibex.orbitx.interactive.path3D.publics.IPathListener;
import com.torvibex.orbitx.interactive.path3D.publics.ITrajectoryTrimListener;
import com.torvibex.orbitx.interactive.path3D.test.ITestController;
import com.torvibex.orbitx.interactive.path3D.test.TestController;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The side bar panel of the trees extension: a project on the active point cloud, where the trees
 * are searched (an area, a path with its trim, or seed points), the detector parameters, a test
 * on one measured coordinate, the analysis and the number of trees and candidates found.
 */
public final class ControlPanel implements ActionListener, IParameterListener, IFenceListener, IPathListener,
        ITrajectoryTrimListener, IPointsOfInterest, ITestController {

    /**
     * Localised texts read through Settings, with the English text as fallback; the dialog title
     * also heads every tool and message this panel opens.
     */
    public static final String TREES_NAME = Settings.getLanguage("trees.name", "Trees");
    public static final String TREES_DIALOG_TITLE = Settings.getLanguage("trees.dialog.title", "Orbit Trees");

    /**
     * Source of the desktop, application, properties and extension directory that the delegating
     * getters below pass on.
     */
    private final TreesExtension extension;
    /**
     * Runs both the analysis and the test. It is built with this panel so that it can report back
     * through finishedAnalyzing and the other callbacks, and its busy flags gate most controls.
     */
    private final AnalyzeTrees analyzer;
    /**
     * The open project, or null when none is open; each method that uses it either checks for null
     * first or is reached only while a project is open.
     */
    private TreesDataType dataType;

    private final JPanel mainPanel;
    private final JLabel projectLabel;
    private final JButton newProjectButton, openProjectButton, closeProjectButton;
    /**
     * Exclusive through one ButtonGroup. The selected radio decides which input tool
     * refreshInputPanel shows, and while a project is open it mirrors the project option.
     */
    private final JRadioButton areaRadio, pathRadio, seedPointsRadio;
    private final FenceComponent fenceComponent;
    private final PathComponent pathComponent;
    private final TrajectoryTrimComponent trimComponent;
    /**
     * Filled once by trimComponent, and shown under the path tool only while Path is selected.
     */
    private final JPanel trimPanel;
    private final PointsOfInterest pointsComponent;
    private final JLabel pointsLabel;
    /**
     * Both holders are emptied and refilled by refreshInputPanel whenever the input choice or the
     * project changes.
     */
    private final JPanel inputHolder, parameterHolder;
    private final TestController testController;
    private final JButton startButton, stopButton;
    private final ToolProgressBar progressBar;
    private final JLabel detectedLabel, candidatesLabel;

    public ControlPanel(TreesExtension extension) {
        this.extension = extension;
        this.analyzer = new AnalyzeTrees(this);

        projectLabel = OrbitComponents.createLabel(" - ");
        newProjectButton = button(Settings.getLanguage("trees.button.new", "New"));
        openProjectButton = button(Settings.getLanguage("trees.button.open", "Open"));
        closeProjectButton = button(Settings.getLanguage("trees.button.close", "Close"));
        JPanel projectButtons = ManageProjectUtils.getButtonPanel();
        projectButtons.add(newProjectButton);
        projectButtons.add(openProjectButton);
        projectButtons.add(closeProjectButton);
        JPanel projectPanel = OrbitLookAndFeel.createSideBarPanel();
        projectPanel.add(projectLabel, VerticalLayout.place(0, true));
        projectPanel.add(projectButtons, VerticalLayout.place(5, true));

        areaRadio = OrbitComponents.createRadioButton(Settings.getLanguage("trees.radiobutton.area", "Area"), true);
        pathRadio = OrbitComponents.createRadioButton(Settings.getLanguage("trees.radiobutton.path", "Path"), false);
        seedPointsRadio = OrbitComponents.createRadioButton(Settings.getLanguage("trees.radiobutton.seed_points", "Seed points"), false);
        ButtonGroup group = new ButtonGroup();
        for (JRadioButton radio : new JRadioButton[] { areaRadio, pathRadio, seedPointsRadio }) {
            group.add(radio);
            // Each radio reports to actionPerformed, which stores the option in the project and
            // swaps the visible input tool.
            radio.addActionListener(this);
        }
        fenceComponent = new FenceComponent(extension.getApplication(), null, TREES_DIALOG_TITLE);
        fenceComponent.addFenceListener(this);
        pathComponent = new PathComponent(extension.getApplication(), TREES_DIALOG_TITLE);
        pathComponent.addPathListener(this);
        // The trim tool gets its trim from this panel through getTrimDetection and reports slider
        // moves to changedTrimSlider.
        trimComponent = new TrajectoryTrimComponent(TrimDetection.MODE_0, this);
        trimPanel = TrajectoryTrimComponent.getPanelToUse();
        trimComponent.addComponents(trimPanel, TrimDetection.TYPE_HOR_VER_UP_DOWN);
        // The seed points tool takes this panel as its IPointsOfInterest, so points are added and
        // removed through this class into dataType.
        pointsComponent = new PointsOfInterest(extension.getDesktop(), null, this, TREES_DIALOG_TITLE, true);
        pointsLabel = OrbitComponents.createLabel(" ");
        inputHolder = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
        JPanel inputPanel = OrbitLookAndFeel.createSideBarPanel();
        inputPanel.add(areaRadio, VerticalLayout.place(0, true));
        inputPanel.add(pathRadio, VerticalLayout.place(2, true));
        inputPanel.add(seedPointsRadio, VerticalLayout.place(2, true));
        inputPanel.add(inputHolder, VerticalLayout.place(5, true));

        parameterHolder = OrbitComponents.createPanel(new BorderLayout());
        JPanel parameterPanel = OrbitLookAndFeel.createSideBarPanel();
        parameterPanel.add(parameterHolder, VerticalLayout.place(0, true));

        // The test section calls back into the ITestController methods of this class to pick a
        // coordinate and start a test.
        testController = new TestController(extension.getDesktop(), this);

        // actionPerformed compares event sources against these two buttons by identity.
        startButton = ManageProjectUtils.getStartButton(this);
        stopButton = ManageProjectUtils.getStopButton(this);
        progressBar = new ToolProgressBar();
        JPanel buttons = ManageProjectUtils.getButtonPanel();
        buttons.add(startButton);
        buttons.add(stopButton);
        detectedLabel = OrbitComponents.createLabel(" ");
        candidatesLabel = OrbitComponents.createLabel(" ");
        JPanel analyzePanel = ManageProjectUtils.getProgressPanel(buttons, progressBar);
        analyzePanel.add(detectedLabel, VerticalLayout.place(5, true));
        analyzePanel.add(candidatesLabel, VerticalLayout.place(2, true));

        mainPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
        mainPanel.add(ManageProjectUtils.getPanelProject(projectPanel), VerticalLayout.place(0, true));
        mainPanel.add(ManageProjectUtils.getPanelSource(inputPanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelDetector(parameterPanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelTest(testController.getComponent()), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelAnalyze(analyzePanel), VerticalLayout.place(2, true));

        // Puts the panel in its no-project state: the count labels are blank, and Close, the
        // radios and Start are disabled because dataType is still null.
        refreshProject();
    }

    /**
     * Every plain button of the panel is routed to actionPerformed, which tells them apart by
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

    public Application getApplication() {
        return extension.getApplication();
    }

    public File getExtensionDirectory() {
        return extension.getExtensionDirectory();
    }

    public DataKey getProperties() {
        return extension.getProperties();
    }

    public PreferenceManager getPreferenceManager() {
        return extension.getDesktop().getPreferenceManager();
    }

    public I_OrbitClient getOrbitClient() {
        return extension.getDesktop().getOrbitClient();
    }

    /**
     * Closes the open project when the extension closes.
     */
    public void close() {
        // Closing the project saves its file and closes its result data sets before the test
        // controller is closed.
        closeProject();
        testController.close();
    }

    /**
     * Opens the data set of an existing file, and selects it in the data set list if asked.
     */
    public void openDataSet(File file, boolean selectItem) {
        // Missing files are skipped quietly, and any failure of the client is logged rather than
        // thrown, so a caller such as TreesDataType.openDataSets goes on with the next file.
        try {
            if (file.exists()) {
                I_DataSet dataSet = getOrbitClient().openDataSet(file.getPath());
                if (selectItem) {
                    ManageProjectUtils.activateDataSetInDataSetList(extension.getDesktop().getDataSetList(), dataSet);
                }
            }
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while open dataset.");
        }
    }

    /**
     * Closes the data set of the file when it is open.
     */
    public void closeDataSet(File file) {
        try {
            // Only data sets the client actually has open are closed, so calling this for a result
            // file that was never opened does nothing.
            if (getOrbitClient().findDataSet(file.getPath()) != null) {
                getOrbitClient().closeDataSet(file.getPath());
            }
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while close dataset.");
        }
    }

    //------------------------------------------------------------------ project

    private void openProject(boolean newProject) {
        // A project needs a point cloud selected in the data set list. With no selection, or one
        // that is not a point cloud, the user is warned and the current project stays open.
        DataSetListItem item = extension.getDesktop().getDataSetList().getSelected();
        I_DataSet pointCloud = item == null ? null : item.getDataSet();
        if (!ResourceUtils.isPointCloudDataSet(pointCloud)) {
            MessageDialog.showWarningDialog(null, Settings.getLanguage("trees.message.no_pointcloud", "First activate a point cloud in the Dataset List!"), TREES_DIALOG_TITLE);
            return;
        }
        // The current project is closed before the new one is tried, so a failed open leaves no
        // project at all rather than the old one.
        closeProject();
        TreesDataType newDataType = new TreesDataType(this);
        // dataType is set only when openProject succeeds; on failure the new object is dropped,
        // and the fence and path tools keep the null folders set by closeProject.
        if (newDataType.openProject(pointCloud, this, newProject)) {
            dataType = newDataType;
            File pointCloudFile = new File(pointCloud.getDataSetName());
            // The fence and path tools are pointed at the project's area and trajectory folders,
            // so the files they write are the ones hasInput looks for.
            fenceComponent.setPointCloudFile(pointCloudFile);
            fenceComponent.setFenceDirectory(dataType.getAreaDirectory(), null);
            pathComponent.setPointCloudFile(pointCloudFile);
            pathComponent.setPathDirectory(dataType.getTrajectDirectory());
        }
        refreshProject();
    }

    private void closeProject() {
        if (dataType == null) {
            return;
        }
        // The project is saved and released before the reference is dropped; the tools are then
        // detached from its folders so that they no longer write into it.
        dataType.closeProject();
        dataType = null;
        fenceComponent.setFenceDirectory(null, null);
        fenceComponent.setPointCloudFile(null);
        pathComponent.setPathDirectory(null);
        pathComponent.setPointCloudFile(null);
        refreshProject();
    }

    private void refreshProject() {
        // For example, a project named P1 on the point cloud site.laz shows "P1 (site.laz)", and
        // with no project the label shows " - ".
        projectLabel.setText(dataType == null ? " - " : dataType.getNameProject() + " (" + new File(dataType.getPointCloudDataSet().getDataSetName()).getName() + ")");
        if (dataType != null) {
            // Path wins over seed points, and any other option value, including one read from an
            // edited file, selects Area.
            JRadioButton radio = dataType.optionPath() ? pathRadio : dataType.optionSeedPoints() ? seedPointsRadio : areaRadio;
            // setSelected does not fire an ActionEvent, so actionPerformed is not re-entered and
            // the option is not saved again; that is why refreshInputPanel is called directly
            // below.
            radio.setSelected(true);
        }
        trimComponent.setComponents();
        refreshInputPanel();
        setDetectedObjectsLabel();
        setCandidateObjectsLabel();
        setTestComponents();
        enabledComponents();
    }

    /**
     * Shows the tool of the chosen input and the parameters of its detection: the candidate
     * (automated) parameters for an area or a path, the detector (semi-automated) ones for seed
     * points.
     */
    private void refreshInputPanel() {
        // Both holders are cleared and rebuilt from scratch, so switching inputs never leaves the
        // previous tool in place.
        inputHolder.removeAll();
        parameterHolder.removeAll();
        // Without a project the radios still decide which tool is shown, but no parameter panel is
        // added.
        if (areaRadio.isSelected()) {
            inputHolder.add(fenceComponent.getComponent(), VerticalLayout.place(0, true));
        } else if (pathRadio.isSelected()) {
            inputHolder.add(pathComponent.getComponent(), VerticalLayout.place(0, true));
            inputHolder.add(trimPanel, VerticalLayout.place(5, true));
        } else {
            inputHolder.add(pointsComponent.getComponent(), VerticalLayout.place(0, true));
            inputHolder.add(pointsLabel, VerticalLayout.place(5, true));
        }
        // For example, "3 seed points"; the label is blank while no project is open.
        pointsLabel.setText(dataType == null ? " " : dataType.getNumberOfPointsOfInterest() + " " + Settings.getLanguage("trees.label.seed_points", "seed points"));
        if (dataType != null) {
            parameterHolder.add(dataType.optionSeedPoints() ? dataType.getDetector().getParameterDetectorPanel()
                    : dataType.getDetector().getParameterCandidatesPanel(), BorderLayout.CENTER);
        }
        // The children were swapped after the panel was displayed, so the layout and the painting
        // have to be requested explicitly.
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Precondition: a project is open. enabledComponents calls this only after its open flag is
     * true, through the short-circuit &&. Area counts as ready when the fence file exists, Path
     * when the path file exists, and seed points when at least one point is loaded.
     */
    private boolean hasInput() {
        if (dataType.optionArea()) {
            return FenceController.getFenceFile(dataType.getAreaDirectory(), null).exists();
        } else if (dataType.optionPath()) {
            return PathController.getPathFile(dataType.getTrajectDirectory()).exists();
        }
        return dataType.hasPointsOfInterest();
    }

    private TreeMap<String, Object> getParameters() {
        // The values are copied into a new TreeMap, so the run gets its own map of the current
        // values ordered by name. Later edits through change() update the detector's map, not this
        // copy.
        return new TreeMap<String, Object>(dataType.getDetector().getParameters());
    }

    //------------------------------------------------------------------ analysis

    private void startAnalyze() {
        // The call is ignored without a project or while a run or a test is busy, so the single
        // analyzer never serves two jobs at once.
        if (dataType == null || analyzer.busy()) {
            return;
        }
        // The option and the trim are written to the project file before the run reads the
        // project.
        dataType.saveProjectFile();
        // Resets the bar left over from the previous run. The analyzer then reports through the
        // monitor of this same bar, and the stop button signals that monitor too.
        ManageProjectUtils.clearProgressMonitor(progressBar);
        analyzer.setAttributes(dataType, extension.getDesktop().getViewerComponent3D(), extension.getDesktop().getViewportComponent2D(),
                getParameters(), progressBar.getMonitor());
        analyzer.startAnalyze();
        // Refreshes the controls for the run just started.
        enabledComponents();
    }

    /**
     * Called by the analyzer when a run ends; this and the three callbacks below only set the
     * final state of the progress bar.
     */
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

    public void setDetectedObjectsLabel() {
        // Blank while no project is open or a run is busy, otherwise a text such as "Detected
        // trees : 12"; getting the count opens the result data set through the client.
        detectedLabel.setText(dataType == null || analyzer.busy() ? " "
                : Settings.getLanguage("trees.label.detected", "Detected trees") + " : " + dataType.getNumberOfResults(false));
    }

    public void setCandidateObjectsLabel() {
        // The same as the detected label, but counting the candidate results, for example
        // "Candidates : 40".
        candidatesLabel.setText(dataType == null || analyzer.busy() ? " "
                : Settings.getLanguage("trees.label.candidates", "Candidates") + " : " + dataType.getNumberOfResults(true));
    }

    /**
     * Shows the test buttons, or its cancel button while a test runs.
     */
    public void setTestComponents() {
        testController.setComponents();
    }

    /**
     * Enables what can be used now: nothing but stop (or cancel of the test) while a run goes on.
     */
    public void enabledComponents() {
        boolean busy = analyzer.busy();
        // open means a project exists and nothing is running, and it gates every editing control
        // below.
        boolean open = dataType != null && !busy;
        // New and Open stay usable without a project, but not during a run.
        newProjectButton.setEnabled(!busy);
        openProjectButton.setEnabled(!busy);
        closeProjectButton.setEnabled(open);
        areaRadio.setEnabled(open);
        pathRadio.setEnabled(open);
        seedPointsRadio.setEnabled(open);
        fenceComponent.enabledComponents(open);
        trimComponent.enabledComponents(open);
        pointsComponent.enabledComponents(open);
        testController.enabledComponents(!open);
        // For example, with Area selected and no fence file yet this is false, so Start stays off
        // until the fence tool writes its file and changedDataSet calls back here.
        startButton.setEnabled(open && hasInput());
        // Stop serves only the analysis. During a test busyTest is true, so Stop stays disabled
        // and the test's own cancel is used instead.
        stopButton.setEnabled(busy && !analyzer.busyTest());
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
        } else if (source == areaRadio || source == pathRadio || source == seedPointsRadio) {
            // Without a project the choice only swaps the visible tool; with one, setOption also
            // writes the option to the project file.
            if (dataType != null) {
                dataType.setOption(source == areaRadio ? TreesDataType.OPTION_AREA : source == pathRadio ? TreesDataType.OPTION_PATH : TreesDataType.OPTION_SEED_POINTS);
            }
            refreshInputPanel();
            enabledComponents();
        } else if (source == startButton) {
            startAnalyze();
        } else if (source == stopButton) {
            // This only requests a stop on the monitor handed to the analyzer; the run then ends
            // through one of the analyzer callbacks.
            progressBar.getMonitor().requestStop();
        }
    }

    //------------------------------------------------------------------ area, path and trim

    @Override
    public void changedDataSet(FenceComponent fenceComponent, I_DataSet dataSetInternal, boolean calculateHeights) {
        // The fence or path file may just have been written or removed, so the start button is
        // evaluated again.
        enabledComponents();
    }

    @Override
    public void changedDataSet(PathComponent trajectory, I_DataSet dataSetInternal, boolean calculateHeights, double bandDistance) {
        // The same as for the fence: a changed path file can enable or disable Start.
        enabledComponents();
    }

    @Override
    public void selectTrajectory(PathComponent trajectory, boolean isSet) {
    }

    @Override
    public boolean checkTimestamp(PathComponent trajectory, double dateMin, double dateMax) {
        // Any time range of a trajectory is accepted.
        return true;
    }

    @Override
    public void changedTrimSlider(TrajectoryTrimComponent component, String trimType) {
        // The project file carries the trim properties, so it is saved again on every slider
        // change.
        if (dataType != null) {
            dataType.saveProjectFile();
        }
    }

    @Override
    public void refreshTrajectoryBands(TrajectoryTrimComponent component, String modifiedItem) {
    }

    @Override
    public void focusedTrimSlider(TrajectoryTrimComponent component, String trimType) {
    }

    @Override
    public TrimDetection getTrimDetection(TrajectoryTrimComponent component) {
        // Null while no project is open.
        return dataType == null ? null : dataType.getTrimDetection();
    }

    //------------------------------------------------------------------ seed points

    @Override
    public String addPointsOfInterest(ObjectList objectList) {
        // Precondition: a project is open, since dataType is used without a check; the string
        // returned is whatever TreesDataType.addPointsOfInterest returns.
        return dataType.addPointsOfInterest(objectList);
    }

    @Override
    public String addPointsOfInterest(File file) {
        return dataType.addPointsOfInterest(file);
    }

    @Override
    public boolean hasDataTypeWhenPointsOfInterestUsed() {
        // Tells the seed points tool whether there is a project to hold the points.
        return dataType != null;
    }

    @Override
    public boolean hasListPointsOfInterest() {
        return dataType != null && dataType.hasPointsOfInterest();
    }

    @Override
    public void removePointsOfInterest() {
        // Requires an open project; the points are removed from both the list and the points file.
        dataType.removePointsOfInterest();
    }

    @Override
    public void refreshPointsOfInterest() {
        // After points are added or removed, the count label and the start button follow.
        refreshInputPanel();
        enabledComponents();
    }

    //------------------------------------------------------------------ test

    @Override
    public boolean hasTestCoordinate() {
        return dataType != null && dataType.getTestCoordinate() != null;
    }

    @Override
    public boolean canGetTestCoordinate() {
        // A test coordinate may be picked only while a project is open and no run or test is
        // active.
        return dataType != null && !analyzer.busy();
    }

    @Override
    public void setTestCoordinate(CRSCoordinate coordinate) {
        // Requires an open project, since dataType is used without a check.
        dataType.setTestCoordinate(coordinate);
        enabledComponents();
    }

    @Override
    public boolean testServiceRunning() {
        return analyzer.busyTest();
    }

    @Override
    public boolean startTestService(ProgressMonitor monitor) {
        // The test is refused, returning false, without a project or while the analyzer is busy
        // with a run or a test.
        if (dataType == null || analyzer.busy()) {
            return false;
        }
        // The test uses the overload without viewer components and reports through the monitor the
        // test controller passes in, not through the progress bar.
        analyzer.setAttributes(dataType, getParameters(), monitor);
        analyzer.startTest();
        return true;
    }

    //------------------------------------------------------------------ detector parameters

    @Override
    public void enabledComponentsWithDependentParameterNames(String name) {
        if (dataType != null) {
            // Updates of dependent parameters are ignored without a project, because the detector
            // belongs to the project.
            dataType.getDetector().enabledComponentsWithDependentParameterNames(dataType.getParametersFile(), name);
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
            // Writes the named parameter from the detector's list to the project parameters file.
            // openProject reads that file whenever it exists, so the edit is kept on reopening.
            PropertiesUtils.changeParameter(dataType.getParametersFile(), dataType.getDetector().getParameters(), name);
        }
    }
}
