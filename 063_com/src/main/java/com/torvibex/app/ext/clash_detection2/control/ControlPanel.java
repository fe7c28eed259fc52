/*
 * Builds and drives the clash detection side bar: project buttons, trajectory and shape pickers,
 * the detector's parameter panel, start and stop with a progress bar, and a clash count. dataType
 * is the one open project, and every handler checks it for null. refreshProject redraws the label,
 * the parameter panel and the enabled state whenever the project changes. The panel listens to its
 * own buttons, to the path component and to detector parameter edits, and answers the map
 * overlays' questions about what to draw. AnalyzeClashDetection runs the analysis, and while it is
 * busy only stop stays enabled.
 */
package com.torvibex.app.ext.clash_detection2.control;

import com.torvibex.app.ext.clash_detection2.ClashDetectionExtension;
import com.torvibex.app.ext.clash_detection2.analyze.AnalyzeClashDetection;
import com.torvibex.app.ext.clash_detection2.datatype.ClashDetectionDataType;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.interactive.path3D.PathComponent;
import com.torvibex.orbitx.interactive.path3D.TrajectoryTrimManager;
import com.torvibex.orbitx.interactive.path3D.draw.Mapcanvas2DOverlay;
import com.torvibex.orbitx.interactive.path3D.draw.Mapcanvas3DOverlay;
import com.torvibex.orbitx.interactive.path3D.draw.OverlayDrawObject;
import com.torvibex.orbitx.interactive.path3D.draw.OverlayDrawUtils;
import com.torvibex.orbitx.interactive.path3D.publics.IOverlayDrawContext;
import com.torvibex.orbitx.interactive.path3D.publics.IPathListener;
import com.torvibex.orbitx.interactive.path3D.shapes.IShapeListener;
import com.torvibex.orbitx.interactive.path3D.shapes.ShapeComponent2;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The side bar panel of the clash detection: a project on the active point cloud, the trajectory
 * drawn along it, the shape that must pass, the detector parameters, the positioning of the shape
 * on the path (in the slice tab), the analysis and the number of clashes found. The trajectory and
 * the positioned shape are drawn on the maps.
 */
public final class ControlPanel implements ActionListener, IParameterListener, IPathListener, IShapeListener, IOverlayDrawContext {

    /**
     * Both texts are read once, when the class loads, with the English text as fallback;
     * ClashDetectionDataType also uses the dialog title for its messages.
     */
    public static final String CLASH_DETECTION_NAME = Settings.getLanguage("clash_detection.name", "Clash Detection");
    public static final String CLASH_DETECTION_DIALOG_TITLE = Settings.getLanguage("clash_detection.dialog.title", "Orbit Clash Detection");

    private final ClashDetectionExtension extension;
    private final AnalyzeClashDetection analyzer;
    /**
     * Null while no project is open: it is set only after openProject succeeds and reset in
     * closeProject, and most methods return early or draw nothing while it is null.
     */
    private ClashDetectionDataType dataType;

    private final JPanel mainPanel;
    private final JLabel projectLabel;
    private final JButton newProjectButton, openProjectButton, closeProjectButton;
    private final PathComponent pathComponent;
    private final ShapeComponent2 shapeComponent;
    private final JPanel parameterHolder;
    private final JButton startButton, stopButton;
    private final ToolProgressBar progressBar;
    private final JLabel detectedLabel;

    public ControlPanel(ClashDetectionExtension extension) {
        this.extension = extension;
        // The analyzer is created before any button because refreshOwnComponents, at the end of
        // the constructor, asks it whether it is busy.
        this.analyzer = new AnalyzeClashDetection(this);

        projectLabel = OrbitComponents.createLabel(" - ");
        newProjectButton = button(Settings.getLanguage("clash_detection.button.new", "New"));
        openProjectButton = button(Settings.getLanguage("clash_detection.button.open", "Open"));
        closeProjectButton = button(Settings.getLanguage("clash_detection.button.close", "Close"));
        JPanel projectButtons = ManageProjectUtils.getButtonPanel();
        projectButtons.add(newProjectButton);
        projectButtons.add(openProjectButton);
        projectButtons.add(closeProjectButton);
        JPanel projectPanel = OrbitLookAndFeel.createSideBarPanel();
        projectPanel.add(projectLabel, VerticalLayout.place(0, true));
        projectPanel.add(projectButtons, VerticalLayout.place(5, true));

        // Trajectory changes come back to changedDataSet through the listener registered on the
        // next line.
        pathComponent = new PathComponent(extension.getApplication(), CLASH_DETECTION_DIALOG_TITLE);
        pathComponent.addPathListener(this);
        shapeComponent = new ShapeComponent2(this);
        JPanel inputPanel = OrbitLookAndFeel.createSideBarPanel();
        inputPanel.add(OrbitComponents.createLabel(Settings.getLanguage("clash_detection.label.trajectory", "Trajectory") + " :"), VerticalLayout.place(0, true));
        inputPanel.add(pathComponent.getComponent(), VerticalLayout.place(2, true));
        inputPanel.add(OrbitComponents.createLabel(Settings.getLanguage("clash_detection.label.shape", "Shape") + " :"), VerticalLayout.place(5, true));
        inputPanel.add(shapeComponent.getComponent(), VerticalLayout.place(2, true));
        // The position-shape toggle belongs to the extension, and its state is read back through
        // isModePositionShapeActivated.
        inputPanel.add(ManageProjectUtils.centerPanel(extension.getToggleButtonPositionShape()), VerticalLayout.place(5, true));

        // Holds the parameter panel of the open project's detector; refreshProject empties it and
        // refills it.
        parameterHolder = OrbitComponents.createPanel(new BorderLayout());
        JPanel parameterPanel = OrbitLookAndFeel.createSideBarPanel();
        parameterPanel.add(parameterHolder, VerticalLayout.place(0, true));

        // Start and stop are handed this panel, and actionPerformed tells them apart by comparing
        // the event source.
        startButton = ManageProjectUtils.getStartButton(this);
        stopButton = ManageProjectUtils.getStopButton(this);
        progressBar = new ToolProgressBar();
        JPanel buttons = ManageProjectUtils.getButtonPanel();
        buttons.add(startButton);
        buttons.add(stopButton);
        detectedLabel = OrbitComponents.createLabel(" ");
        JPanel analyzePanel = ManageProjectUtils.getProgressPanel(buttons, progressBar);
        analyzePanel.add(detectedLabel, VerticalLayout.place(5, true));

        mainPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
        mainPanel.add(ManageProjectUtils.getPanelProject(projectPanel), VerticalLayout.place(0, true));
        mainPanel.add(ManageProjectUtils.getPanelSource(inputPanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelDetector(parameterPanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelAnalyze(analyzePanel), VerticalLayout.place(2, true));

        // The overlays attach themselves to the maps of the desktop.
        new Mapcanvas3DOverlay(this);
        new Mapcanvas2DOverlay(this);

        // The extension gets this panel only when the constructor returns, so the slice
        // component, which asks it for the data type, is not refreshed from here.
        refreshOwnComponents();
    }

    /**
     * Every button made here reports to actionPerformed, which dispatches on the source object.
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

    public ClashDetectionDataType getDataType() {
        return dataType;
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
        // Goes through closeProject, so an active positioning mode is switched off and the result
        // data set is closed as well.
        closeProject();
    }

    public void clearPointCloudSelectionPanel() {
        try {
            // Asks the application to run the named action; any failure is only logged.
            extension.getApplication().doAction("setPointCloudSelectionPanel");
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while clear the point cloud selection panel");
        }
    }

    /** Opens the data set of the file, or null when it can't be opened. */
    public I_DataSet openFile(File file) {
        try {
            // Failures are logged and turned into null; setTraject treats null as having no
            // trajectory.
            return getOrbitClient().openDataSet(file.getPath());
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while open '" + file + "'");
            return null;
        }
    }

    /**
     * Opens the data set of an existing file, and selects it in the data set list if asked.
     */
    public void openDataSet(File file, boolean selectItem) {
        // A file that does not exist yet, such as the result file before the first analysis, is
        // skipped without a message.
        if (file.exists()) {
            I_DataSet dataSet = openFile(file);
            if (selectItem) {
                ManageProjectUtils.activateDataSetInDataSetList(extension.getDesktop().getDataSetList(), dataSet);
            }
        }
    }

    /**
     * Closes the data set of the file when it is open.
     */
    public void closeDataSet(File file) {
        try {
            // Only a data set that findDataSet reports as open is closed, so closing a project
            // whose result file was never opened does nothing here.
            if (getOrbitClient().findDataSet(file.getPath()) != null) {
                getOrbitClient().closeDataSet(file.getPath());
            }
        } catch (Exception e) {
            Message.printError("ControlPanel", e, "Error while close dataset.");
        }
    }

    //------------------------------------------------------------------ project

    private void openProject(boolean newProject) {
        // The project always belongs to the point cloud selected in the data set list; with no
        // selection, null is passed to the point cloud check.
        DataSetListItem item = extension.getDesktop().getDataSetList().getSelected();
        I_DataSet pointCloud = item == null ? null : item.getDataSet();
        if (!ResourceUtils.isPointCloudDataSet(pointCloud)) {
            MessageDialog.showWarningDialog(null, Settings.getLanguage("clash_detection.message.no_pointcloud", "First activate a point cloud in the Dataset List!"), CLASH_DETECTION_DIALOG_TITLE);
            return;
        }
        // The previous project is closed before the new one is tried, so a failed open leaves no
        // project at all rather than the old one.
        closeProject();
        ClashDetectionDataType newDataType = new ClashDetectionDataType(this);
        // The new object becomes dataType only on success; on failure it is dropped and
        // refreshProject shows the no-project state.
        if (newDataType.openProject(pointCloud, this, newProject)) {
            dataType = newDataType;
            pathComponent.setPointCloudFile(new File(pointCloud.getDataSetName()));
            // Points the path component at the project's trajectory folder, the same folder that
            // getTrajectFile reads when a project is reopened.
            pathComponent.setPathDirectory(dataType.getTrajectDirectory());
        }
        refreshProject();
    }

    private void closeProject() {
        if (dataType == null) {
            return;
        }
        // Positioning mode is switched off through the toggle's own doClick, so the extension's
        // toggle handling runs before the project data are released.
        if (extension.isModePositionShapeActivated()) {
            extension.getToggleButtonPositionShape().doClick();
        }
        dataType.closeProject();
        // Cleared before refreshProject so that the label, the parameter panel and the buttons
        // show the no-project state.
        dataType = null;
        pathComponent.setPathDirectory(null);
        pathComponent.setPointCloudFile(null);
        refreshProject();
    }

    private void refreshProject() {
        // For a project named Project1 on /data/cloud.laz this shows "Project1 (cloud.laz)": only
        // the file name of the point cloud path is kept.
        projectLabel.setText(dataType == null ? " - " : dataType.getNameProject() + " (" + new File(dataType.getPointCloudDataSet().getDataSetName()).getName() + ")");
        shapeComponent.fillComboBoxShapes();
        // The old detector panel is removed before the new project's panel is added, so at most
        // one is ever shown.
        parameterHolder.removeAll();
        if (dataType != null) {
            parameterHolder.add(dataType.getDetector().getParameterDetectorPanel(), BorderLayout.CENTER);
        }
        setDetectedObjectsLabel();
        enabledComponents();
        renderViewers(false);
        // revalidate and repaint are needed because children were removed and added after the
        // panel was already on screen.
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    //------------------------------------------------------------------ trajectory and shape

    @Override
    public void changedDataSet(PathComponent trajectory, I_DataSet dataSetInternal, boolean calculateHeights, double bandDistance) {
        // A trajectory picked with no project open is not stored; the heights flag and band
        // distance are not used here.
        if (dataType != null) {
            dataType.setTraject(dataSetInternal);
        }
        enabledComponents();
        renderViewers(false);
    }

    /**
     * Selection alone needs no reaction; the trajectory data arrive through changedDataSet.
     */
    @Override
    public void selectTrajectory(PathComponent trajectory, boolean isSet) {
    }

    /**
     * Any time range of the trajectory is accepted.
     */
    @Override
    public boolean checkTimestamp(PathComponent trajectory, double dateMin, double dateMax) {
        return true;
    }

    @Override
    public File getShapesDirectory() {
        return extension.getShapesDirectory();
    }

    @Override
    public File getSelectedShapeFile() {
        // Reads the project's shape folder on every call, so the answer follows setShape without a
        // cached value.
        return dataType == null ? null : dataType.getShapeFile();
    }

    @Override
    public void shapeChanged() {
        File selected = shapeComponent.getSelectedShapeFile();
        // Ignores a missing project, an empty selection and the shape already copied into the
        // project, so the shape folder is not rewritten for nothing.
        if (dataType == null || selected == null || selected.equals(dataType.getShapeFile())) {
            return;
        }
        dataType.setShape(selected);
        // After the copy the drawn shape is reloaded, and it is only shown while positioning mode
        // is on.
        dataType.refreshShapeFile(extension.isModePositionShapeActivated());
        enabledComponents();
        renderViewers(true);
    }

    /**
     * Puts the shape at a metric line of the trajectory (the position of the slice).
     */
    public void setNewShapePosition(int position) {
        // Without a project the position is dropped; otherwise the shape manager builds the
        // reference frame at that position, which hasShapes needs before it draws anything.
        if (dataType == null) {
            return;
        }
        dataType.getShapeManager().createReferenceFrame(position);
        renderViewers(false);
    }

    //------------------------------------------------------------------ analysis

    private void startAnalyze() {
        // A second start while the analyzer is busy is ignored.
        if (dataType == null || analyzer.busy()) {
            return;
        }
        ManageProjectUtils.clearProgressMonitor(progressBar);
        // The parameters are copied into a new TreeMap, so edits made in the panel while the run
        // goes on do not change the mappings the analyzer holds.
        analyzer.setAttributes(dataType, extension.getDesktop().getViewerComponent3D(), extension.getDesktop().getViewportComponent2D(),
                new TreeMap<String, Object>(dataType.getDetector().getParameters()), progressBar.getMonitor());
        analyzer.startAnalyze();
        // The enabled state is computed again after the start, when analyzer.busy() is read anew.
        enabledComponents();
    }

    /**
     * This and the three methods below only pass the progress bar to the matching
     * ManageProjectUtils method; labels and buttons are refreshed elsewhere.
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
        // Without a project, or while the analysis runs, the label is blank; otherwise it reads,
        // for example, "Clashes : 3", counted from the result file on every call.
        detectedLabel.setText(dataType == null || analyzer.busy() ? " "
                : Settings.getLanguage("clash_detection.label.detected", "Clashes") + " : " + dataType.getNumberOfResults());
    }

    private void refreshOwnComponents() {
        // busy is read once, so every button below is set from the same state.
        boolean busy = analyzer.busy();
        boolean open = dataType != null && !busy;
        boolean positioning = extension.isModePositionShapeActivated();
        // New and Open stay off while running or positioning, because opening a project first
        // closes the current one.
        newProjectButton.setEnabled(!busy && !positioning);
        openProjectButton.setEnabled(!busy && !positioning);
        closeProjectButton.setEnabled(open);
        shapeComponent.enabledComponents(open);
        // Start needs a project, no positioning mode, a trajectory and a shape; dataType is not
        // null here because && stops at open when there is no project.
        startButton.setEnabled(open && !positioning && dataType.hasTraject() && dataType.hasShape());
        stopButton.setEnabled(busy);
    }

    /**
     * Enables what can be used now, here and in the slice tab: nothing but stop while the analysis
     * runs.
     */
    public void enabledComponents() {
        refreshOwnComponents();
        // The slice component lives in the extension and is enabled exactly when the analyzer is
        // idle.
        extension.enabledSliceComponent(!analyzer.busy());
    }

    public void renderViewers(boolean fullQuality) {
        // Either view may be absent; a missing 3D viewer or 2D viewport is skipped.
        ViewerComponent viewer = extension.getDesktop().getViewerComponent3D();
        if (viewer != null) {
            viewer.render();
        }
        I_ViewportComponent viewport = extension.getDesktop().getViewportComponent2D();
        if (viewport != null) {
            viewport.render();
        }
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
            startAnalyze();
        } else if (source == stopButton) {
            // Stop goes through the same monitor that startAnalyze handed to the analyzer, not
            // through the analyzer itself.
            progressBar.getMonitor().requestStop();
        }
    }

    //------------------------------------------------------------------ drawing on the maps

    @Override
    public boolean canRenderOverlay() {
        // Without a project the overlays draw nothing, and the has methods below also return null
        // then.
        return dataType != null;
    }

    @Override
    public ViewerComponent getViewerComponent3D() {
        return extension.getDesktop().getViewerComponent3D();
    }

    @Override
    public ViewerComponent getViewerComponentGL() {
        return extension.getDesktop().getViewerComponentGL();
    }

    @Override
    public I_ViewportComponent getViewportComponent2D() {
        return extension.getDesktop().getViewportComponent2D();
    }

    @Override
    public ArrayList<OverlayDrawObject> hasPaths() {
        if (dataType == null || !dataType.hasTraject()) {
            return null;
        }
        // The trajectory is drawn in the CRS read from its path data set when setTraject took it.
        return OverlayDrawUtils.getListDrawObjects(new CRSSpatialObject(dataType.getTrajectCRS(), dataType.getTrajectLine()));
    }

    @Override
    public OverlayDrawObject hasGroundPlane() {
        // Clash detection draws no ground plane, results, fences or bands; null from these methods
        // means there is nothing to draw.
        return null;
    }

    @Override
    public ArrayList<OverlayDrawObject> hasResults() {
        return null;
    }

    @Override
    public ArrayList<OverlayDrawObject> hasShapes() {
        // The shape is drawn only in positioning mode and once a reference frame exists, that is,
        // after setNewShapePosition has run.
        if (dataType == null || !extension.isModePositionShapeActivated() || !dataType.getShapeManager().hasReferenceFrame()) {
            return null;
        }
        return dataType.getShapeManager().getOverlayShapes();
    }

    @Override
    public ArrayList<OverlayDrawObject> hasFences() {
        return null;
    }

    @Override
    public ArrayList<OverlayDrawObject> hasPointsOfInterest() {
        // The marker point follows the same rule: outside positioning mode, or when the shape
        // manager has no point, nothing is drawn; otherwise it goes into a one-element list.
        OverlayDrawObject point = dataType == null || !extension.isModePositionShapeActivated() ? null : dataType.getShapeManager().getOverlayPoint();
        if (point == null) {
            return null;
        }
        ArrayList<OverlayDrawObject> list = new ArrayList<OverlayDrawObject>();
        list.add(point);
        return list;
    }

    @Override
    public TrajectoryTrimManager hasBands() {
        return null;
    }

    //------------------------------------------------------------------ detector parameters

    @Override
    public void enabledComponentsWithDependentParameterNames(String name) {
        // These parameter callbacks from the detector panel are all ignored while no project is
        // open.
        if (dataType != null) {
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
            // The changed value is written to the project's parameters file; then the shape
            // manager's bottom cut is set again and the displayed shape rebuilt, so the change
            // shows on the maps at once.
            PropertiesUtils.changeParameter(dataType.getParametersFile(), dataType.getDetector().getParameters(), name);
            dataType.getShapeManager().setParameterCutBottom();
            dataType.refreshShapeFile(extension.isModePositionShapeActivated());
            renderViewers(false);
        }
    }
}
