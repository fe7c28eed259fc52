/*
 * Builds a horizontal toolbar of toggle buttons that start and stop path tools on the 2D or the 3D
 * map. Each button index has an entry in tools2D and tools3D, a Tool made of start, stop and
 * running callbacks, and tool(i) picks the entry of the map shown now. actionPerformed stops every
 * running tool before it starts the chosen one, then sets the button to whether that tool really
 * runs. updateEnabledState enables buttons from the path directory, the point cloud and the
 * trajectory listener, and rebuildToolbar shows only buttons with a tool on the current map. Both
 * run again when the workspace shows one of the two maps, and path changes reach the single
 * IPathListener through informPathListener.
 */
package com.torvibex.orbitx.interactive.path3D;

import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn2DMapOnlyLines;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn2DMapPerpendicular;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn2DMapTrajectory;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn2DMapTrajectoryFast;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn3DMap;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn3DMapLengthProfile;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn3DMapOnlyLines;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn3DMapPerpendicular;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn3DMapTrajectory;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn3DMapTrajectoryFast;
import com.torvibex.orbitx.interactive.path3D.path.SelectPathOn2DMap;
import com.torvibex.orbitx.interactive.path3D.path.SelectPathOn2DMapOnlyLines;
import com.torvibex.orbitx.interactive.path3D.path.SelectPathOn3DMap;
import com.torvibex.orbitx.interactive.path3D.path.SelectPathOn3DMapOnlyLines;
import com.torvibex.orbitx.interactive.path3D.publics.IPathListener;
import com.torvibex.orbitx.interactive.path3D.publics.ITrajectoryListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.application.WorkspaceElementListener;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A PathComponent is a panel with tool buttons to draw or select a path on the 2D or 3D map, the
 * counterpart of the {@link FenceComponent} for paths. The path is kept by a
 * {@link com.torvibex.orbitx.interactive.path3D.path.PathController PathController} in the path
 * directory, and the path listener is told when it changes.
 * <p/>
 * The buttons are numbered in the order of the flags of clearAllToggleButtons; the positions 0, 4,
 * 13 and 16 have no button in this component.
 */
public final class PathComponent implements WorkspaceElementListener, ActionListener {
    /**
     * These are indexes into buttons, startTexts, stopTexts, tools2D and tools3D; COUNT = 17 sizes
     * all five arrays, so a new button needs an index below COUNT or a larger COUNT.
     */
    private static final int DRAW_3D = 1, SELECT_2D = 2, SELECT_3D = 3, TRAJECTORY_2D = 5, TRAJECTORY_2D_FAST = 6,
            TRAJECTORY_3D = 7, TRAJECTORY_3D_FAST = 8, ONLY_LINES_2D = 9, ONLY_LINES_3D = 10, SELECT_ONLY_LINES_2D = 11,
            SELECT_ONLY_LINES_3D = 12, LENGTH_PROFILE = 14, PERPENDICULAR = 15, COUNT = 17;

    /**
     * How a map tool of one button is started, stopped and asked whether it runs.
     */
    private static final class Tool {
        /**
         * start and stop are run by actionPerformed and deactivateFunctions, and running is asked
         * before stopping and after starting, so it must report the real state of the map tool.
         */
        private final Runnable start;
        private final Runnable stop;
        private final BooleanSupplier running;

        private Tool(Runnable start, Runnable stop, BooleanSupplier running) {
            this.start = start;
            this.stop = stop;
            this.running = running;
        }
    }

    /**
     * Created in the constructor with this component and shared by every tool; it also supplies
     * the viewport function managers, the path controller, the workspace and the client that opens
     * point clouds.
     */
    private ControlManager controlManager;
    private JPanel panel;
    /**
     * Entries stay null at indexes that have no button, so every loop over the array checks for
     * null.
     */
    private JToggleButton[] buttons = new JToggleButton[COUNT];
    private String[] startTexts = new String[COUNT];
    private String[] stopTexts = new String[COUNT];
    /** The tool of each button on the 2D map and on the 3D map; null where the map has none. */
    private Tool[] tools2D = new Tool[COUNT];
    /**
     * A button is shown only where the map shown now has a tool, for example DRAW_3D, which has
     * only a 3D tool, is hidden on the 2D map.
     */
    private Tool[] tools3D = new Tool[COUNT];
    /**
     * Kept as a field, unlike the other tools, because stopDrawOn3DMap must reach it directly.
     */
    private DrawPathOn3DMap drawOn3DMap;
    /**
     * Null or a directory that does not exist disables every button in updateEnabledState.
     */
    private File pathDirectory;
    private IPathListener pathListener;
    /**
     * hasTrajectories enables the two plain trajectory buttons and hasAreaTrajectoryObjects the
     * two fast ones; null disables all four.
     */
    private ITrajectoryListener trajectoryListener;
    /** Set and cleared together with pointCloudFile; drawing needs an open point cloud. */
    private File pointCloudFile;
    /**
     * Non-null enables the drawing buttons; getReferenceCRS reads its description.
     */
    private DataSet pointCloudDataSet;
    /**
     * Only stored and returned here.
     */
    private double extraZValue;
    private boolean drawThickness;

    /**
     * Creates the path component.
     *
     * @param application Application
     * @param title       Title of the component
     */
    public PathComponent(Application application, String title) {
        Message.print("PathComponent", "Create path component '" + title + "'");
        // Built first because every tool constructor below takes it.
        controlManager = new ControlManager(application, this, null);
        panel = OrbitComponents.createPanel(new HorizontalLayout());
        try {
            final ControlManager cm = controlManager;
            drawOn3DMap = new DrawPathOn3DMap(cm);
            // The draw tool is started and stopped by its own methods, without changing the active
            // viewport function.
            tools3D[DRAW_3D] = measureTool(drawOn3DMap::start, drawOn3DMap::stop, drawOn3DMap::isDrawing);
            SelectPathOn2DMap select2D = new SelectPathOn2DMap(cm);
            // false ties the stop to the 2D pan function, true on the 3D tools to the 3D one.
            tools2D[SELECT_2D] = selectTool(select2D::activate, select2D::deactivate, select2D::isActivated, false);
            SelectPathOn3DMap select3D = new SelectPathOn3DMap(cm);
            tools3D[SELECT_3D] = selectTool(select3D::activate, select3D::deactivate, select3D::isActivated, true);
            DrawPathOn2DMapTrajectory trajectory2D = new DrawPathOn2DMapTrajectory(cm);
            // The trajectory tools are viewport functions, so functionTool starts them by making
            // them active.
            tools2D[TRAJECTORY_2D] = functionTool(trajectory2D, trajectory2D::isActivated, false);
            DrawPathOn2DMapTrajectoryFast trajectory2DFast = new DrawPathOn2DMapTrajectoryFast(cm);
            tools2D[TRAJECTORY_2D_FAST] = functionTool(trajectory2DFast, trajectory2DFast::isActivated, false);
            DrawPathOn3DMapTrajectory trajectory3D = new DrawPathOn3DMapTrajectory(cm);
            tools3D[TRAJECTORY_3D] = functionTool(trajectory3D, trajectory3D::isActivated, true);
            DrawPathOn3DMapTrajectoryFast trajectory3DFast = new DrawPathOn3DMapTrajectoryFast(cm);
            tools3D[TRAJECTORY_3D_FAST] = functionTool(trajectory3DFast, trajectory3DFast::isActivated, true);
            DrawPathOn2DMapOnlyLines onlyLines2D = new DrawPathOn2DMapOnlyLines(cm);
            tools2D[ONLY_LINES_2D] = functionTool(onlyLines2D, onlyLines2D::isActivated, false);
            DrawPathOn3DMapOnlyLines onlyLines3D = new DrawPathOn3DMapOnlyLines(cm);
            // The 3D line tool is driven by its own start and stop, while the 2D line tool above
            // runs as a viewport function.
            tools3D[ONLY_LINES_3D] = measureTool(onlyLines3D::start, onlyLines3D::stop, onlyLines3D::isDrawing);
            SelectPathOn2DMapOnlyLines selectOnlyLines2D = new SelectPathOn2DMapOnlyLines(cm);
            tools2D[SELECT_ONLY_LINES_2D] = selectTool(selectOnlyLines2D::activate, selectOnlyLines2D::deactivate, selectOnlyLines2D::isActivated, false);
            SelectPathOn3DMapOnlyLines selectOnlyLines3D = new SelectPathOn3DMapOnlyLines(cm);
            tools3D[SELECT_ONLY_LINES_3D] = selectTool(selectOnlyLines3D::activate, selectOnlyLines3D::deactivate, selectOnlyLines3D::isActivated, true);
            DrawPathOn3DMapLengthProfile lengthProfile = new DrawPathOn3DMapLengthProfile(cm);
            tools3D[LENGTH_PROFILE] = measureTool(lengthProfile::start, lengthProfile::stop, lengthProfile::isDrawing);
            DrawPathOn2DMapPerpendicular perpendicular2D = new DrawPathOn2DMapPerpendicular(cm);
            // PERPENDICULAR is the only index with a tool on both maps, so its button shows on
            // either map and runs the tool of that map.
            tools2D[PERPENDICULAR] = measureTool(perpendicular2D::start, perpendicular2D::stop, perpendicular2D::isDrawing);
            DrawPathOn3DMapPerpendicular perpendicular3D = new DrawPathOn3DMapPerpendicular(cm);
            tools3D[PERPENDICULAR] = measureTool(perpendicular3D::start, perpendicular3D::stop, perpendicular3D::isDrawing);
        }
        catch (Exception e) {
            // As in the fence component, the tools after a failing one stay unset; their buttons
            // are not shown.
            Message.printError("PathComponent", e, "Error while create path tools");
        }
        // Every button is created whatever happened while the tools were made; rebuildToolbar
        // decides which of them are shown.
        button(DRAW_3D, "draw.3d.map", "Draw");
        button(SELECT_2D, "select.2d.map", "Select");
        button(SELECT_3D, "select.3d.map", "Select");
        button(TRAJECTORY_2D, "draw.trajectory.2d.map", "Trajectory");
        button(TRAJECTORY_2D_FAST, "draw.trajectory.2d.map.fast", "Trajectory (fast)");
        button(TRAJECTORY_3D, "draw.trajectory.3d.map", "Trajectory");
        button(TRAJECTORY_3D_FAST, "draw.trajectory.3d.map.fast", "Trajectory (fast)");
        button(ONLY_LINES_2D, "draw.2d.map.only_lines", "Line");
        button(ONLY_LINES_3D, "draw.3d.map.only_lines", "Line");
        button(SELECT_ONLY_LINES_2D, "select.2d.map.only_lines", "Select line");
        button(SELECT_ONLY_LINES_3D, "select.3d.map.only_lines", "Select line");
        button(LENGTH_PROFILE, "draw.length_profile", "Length profile");
        button(PERPENDICULAR, "draw.perpendicular", "Perpendicular");
        // Runs after all buttons exist, since updateEnabledState sets the four trajectory buttons
        // without a null check.
        updateEnabledState();
        rebuildToolbar();
        // Registered last, so a map switch can only arrive once the panel and buttons are
        // complete.
        controlManager.getWorkspace().addElementListener(this);
    }

    /**
     * Wraps the callbacks as given; stopping such a tool leaves the active viewport function
     * unchanged.
     */
    private Tool measureTool(Runnable start, Runnable stop, BooleanSupplier running) {
        return new Tool(start, stop, running);
    }

    /**
     * A tool with its own activation; stopping it hands the map back to its pan function.
     */
    private Tool selectTool(Runnable activate, Runnable deactivate, BooleanSupplier running, boolean map3D) {
        return new Tool(activate, () -> {
            deactivate.run();
            setPanFunction(map3D);
        }, running);
    }

    /**
     * A viewport function; it is started by making it the active function of its map, and stopped
     * by making the pan function active, which deactivates it.
     */
    private Tool functionTool(ViewportFunction function, BooleanSupplier running, boolean map3D) {
        // The manager is chosen when start runs, and stopping only makes the pan function of that
        // map active again.
        return new Tool(() -> (map3D ? controlManager.getViewportFunctionManager3D() : controlManager.getViewportFunctionManager2D()).setActiveFunction(function),
                () -> setPanFunction(map3D), running);
    }

    private void setPanFunction(boolean map3D) {
        if (map3D) {
            controlManager.setPanFunction3D();
        } else {
            controlManager.setPanFunction();
        }
    }

    private void button(int index, String key, String startText) {
        // The key builds both language entries, for example "draw.3d.map" reads
        // "interactive.path3d.togglebutton.draw.3d.map.path" with "Draw" as default and
        // "interactive.path3d.togglebutton.stop.draw.3d.map.path" with "Stop".
        startTexts[index] = Settings.getLanguage("interactive.path3d.togglebutton." + key + ".path", startText);
        stopTexts[index] = Settings.getLanguage("interactive.path3d.togglebutton.stop." + key + ".path", "Stop");
        buttons[index] = OrbitComponents.createToggleButton(startTexts[index]);
        buttons[index].addActionListener(this);
    }

    /**
     * The tool of the button on the map shown now.
     */
    private Tool tool(int index) {
        // isView3D is asked on every call, so the same index gives another tool, or null, after a
        // map switch.
        return controlManager.isView3D() ? tools3D[index] : tools2D[index];
    }

    public JComponent getComponent() {
        return panel;
    }

    //------------------------------------------------------------------ settings

    /**
     * Sets the directory of the path file and reads the path from it.
     *
     * @param directory Path directory, can be null
     */
    public void setPathDirectory(File directory) {
        pathDirectory = directory;
        // Called after the field is set, then clearPanel stops any tool still working on the
        // former path before the buttons are enabled anew.
        controlManager.getPathController().setDataSet();
        clearPanel();
        updateEnabledState();
    }

    public File getPathDirectory() {
        return pathDirectory;
    }

    /**
     * Sets the single path listener; null removes it.
     */
    public void addPathListener(IPathListener listener) {
        // Replaces the listener held before; only one is ever told.
        pathListener = listener;
    }

    /**
     * Sets the source of the trajectory whose parts or areas the trajectory tools pick.
     */
    public void setTrajectoryListener(ITrajectoryListener listener) {
        trajectoryListener = listener;
        // The trajectory buttons depend on this listener, so their state is recomputed at once.
        updateEnabledState();
    }

    public ITrajectoryListener getTrajectoryListener() {
        return trajectoryListener;
    }

    public void setExtraZValue(double zValue) {
        extraZValue = zValue;
    }

    public double getExtraZValue() {
        return extraZValue;
    }

    /**
     * Sets whether the line tools let the user draw the thickness of the path.
     */
    public void setDrawThickness(boolean drawThickness) {
        this.drawThickness = drawThickness;
    }

    public boolean drawThickness() {
        return drawThickness;
    }

    /**
     * Sets the point cloud file and opens it; null only closes the old one.
     */
    public void setPointCloudFile(File file) {
        try {
            // The old dataset is closed by the path of pointCloudFile; passing the same file again
            // closes it and opens it anew.
            if (pointCloudDataSet != null) {
                controlManager.getOrbitClient().closeDataSet(pointCloudFile.getPath());
                pointCloudFile = null;
                pointCloudDataSet = null;
            }
            if (file != null) {
                pointCloudFile = file;
                // pointCloudFile is set before opening, so it holds the new file even if
                // openDataSet throws.
                pointCloudDataSet = controlManager.getOrbitClient().openDataSet(file.getPath());
            }
        }
        catch (Exception e) {
            Message.printError("PathComponent", e, "Error while set point cloud file");
        }
        // Runs after a failure too, so the drawing buttons follow whatever dataset is held now.
        updateEnabledState();
    }

    public DataSet getPointCloudDataSet() {
        return pointCloudDataSet;
    }

    /**
     * The CRS of the point cloud, or null without one.
     */
    public String getReferenceCRS() {
        try {
            // Any failure while reading the description is rethrown unchecked with a fixed
            // message.
            return pointCloudDataSet == null ? null : pointCloudDataSet.getDataSetDescription().getCRS();
        }
        catch (Exception e) {
            throw new RuntimeException("PathComponent : Unable to get reference CRS");
        }
    }

    //------------------------------------------------------------------ listener

    /**
     * Tells the path listener that the path changed, with the default thickness.
     */
    public void informPathListener(boolean calculateHeights) {
        // The thickness comes from the control manager at the time of the call.
        informPathListener(calculateHeights, controlManager.getThickness());
    }

    public void informPathListener(boolean calculateHeights, double thickness) {
        if (pathListener != null) {
            // The dataset is fetched from the path controller at each call, so the listener gets
            // the current path.
            pathListener.changedDataSet(this, controlManager.getPathController().getPathDataSet(), calculateHeights, thickness);
        }
    }

    /**
     * A selection of trajectory parts starts (true) or ends (false). While it runs, the path
     * dataset shows the whole trajectory to pick the parts from.
     */
    public void selectTrajectory(boolean isSet) {
        if (isSet) {
            // Only the start builds the dataset with the trajectory; at the end the listener is
            // told but the path dataset is not rebuilt here.
            controlManager.getPathController().createPathDataSetWithTrajectory();
        }
        if (pathListener != null) {
            pathListener.selectTrajectory(this, isSet);
        }
    }

    /**
     * True if the time span overlaps a path that exists already; false without a listener.
     */
    public boolean checkTimestamp(double dateMin, double dateMax) {
        // Short-circuits, so without a listener no overlap is ever reported.
        return pathListener != null && pathListener.checkTimestamp(this, dateMin, dateMax);
    }

    //------------------------------------------------------------------ buttons

    /**
     * Deselects the buttons whose flag is set, in the order of the button positions; no tool is
     * stopped.
     */
    public void clearAllToggleButtons(boolean... clear) {
        // Flag i belongs to button i, for example (false, true) deselects only the DRAW_3D button;
        // flags past COUNT are ignored and missing ones leave their buttons as they are.
        // setSelected fires no action event, so the texts stay unchanged.
        for (int i = 0; i < clear.length && i < COUNT; i++) {
            if (clear[i] && buttons[i] != null) {
                buttons[i].setSelected(false);
            }
        }
    }

    /**
     * Deselects all buttons and stops the running tools.
     */
    public void clearPanel() {
        // The buttons are deselected first and the tools stopped after; the button texts are not
        // reset here.
        for (JToggleButton button : buttons) {
            if (button != null) {
                button.setSelected(false);
            }
        }
        deactivateFunctions();
    }

    /**
     * Ends the drawing on the 3D map when its measurement stopped.
     */
    public void stopDrawOn3DMap() {
        // Stops the tool only while it draws, then deselects the button and resets its text in
        // either case.
        if (drawOn3DMap != null && drawOn3DMap.isDrawing()) {
            drawOn3DMap.stop();
        }
        buttons[DRAW_3D].setSelected(false);
        setToggleButtonDrawOn3DMap();
    }

    /**
     * Gives the button the start or the stop text, following its selection.
     */
    private void setToggleButton(int index) {
        // A selected DRAW_3D button shows the stop text, "Stop" by default, and a deselected one
        // "Draw".
        buttons[index].setText(buttons[index].isSelected() ? stopTexts[index] : startTexts[index]);
    }

    public void setToggleButtonDrawOn3DMap() {
        setToggleButton(DRAW_3D);
    }

    public void setToggleButtonSelectOn2DMap() {
        setToggleButton(SELECT_2D);
    }

    public void setToggleButtonSelectOn3DMap() {
        setToggleButton(SELECT_3D);
    }

    public void setToggleButtonDrawTrajectory2DMap() {
        setToggleButton(TRAJECTORY_2D);
    }

    public void setToggleButtonDrawTrajectory2DMapFast() {
        setToggleButton(TRAJECTORY_2D_FAST);
    }

    public void setToggleButtonDrawTrajectory3DMap() {
        setToggleButton(TRAJECTORY_3D);
    }

    public void setToggleButtonDrawTrajectory3DMapFast() {
        setToggleButton(TRAJECTORY_3D_FAST);
    }

    public void setToggleButtonDrawOn2DMapOnlyLines() {
        setToggleButton(ONLY_LINES_2D);
    }

    public void setToggleButtonDrawOn3DMapOnlyLines() {
        setToggleButton(ONLY_LINES_3D);
    }

    public void setToggleButtonSelectOn2DMapOnlyLines() {
        setToggleButton(SELECT_ONLY_LINES_2D);
    }

    public void setToggleButtonSelectOn3DMapOnlyLines() {
        setToggleButton(SELECT_ONLY_LINES_3D);
    }

    public void setToggleButtonDrawLengthProfile() {
        setToggleButton(LENGTH_PROFILE);
    }

    public void setToggleButton_DrawPerpendicular() {
        setToggleButton(PERPENDICULAR);
    }

    /**
     * Stops every tool of both maps that runs.
     */
    private void deactivateFunctions() {
        for (int i = 0; i < COUNT; i++) {
            // Both maps are checked, since a tool of the map not shown may still run after a
            // switch.
            for (Tool tool : new Tool[] { tools2D[i], tools3D[i] }) {
                // stop runs only on a running tool, so an idle tool is never stopped twice.
                if (tool != null && tool.running.getAsBoolean()) {
                    tool.stop.run();
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (int i = 0; i < COUNT; i++) {
            // The source is matched by identity against the buttons of this component.
            if (buttons[i] != null && buttons[i] == e.getSource()) {
                // At most one tool runs: every toggle stops the running ones first.
                boolean start = buttons[i].isSelected();
                // The selection is read before stopping: pressing a selected button deselects it,
                // so start is false and only the stop takes place.
                deactivateFunctions();
                Tool tool = tool(i);
                if (start && tool != null) {
                    buttons[i].setSelected(true);
                    tool.start.run();
                }
                // The button follows the tool: one that did not start springs back.
                buttons[i].setSelected(tool != null && tool.running.getAsBoolean());
                // The text follows the final state, for example a tool that failed to start leaves
                // the button with its start text.
                setToggleButton(i);
                return;
            }
        }
    }

    /**
     * Drawing needs the path directory and an open point cloud, the trajectory tools a trajectory
     * source, selecting only the path directory.
     */
    private void updateEnabledState() {
        // exists() is checked, so a directory removed from disk after it was set disables every
        // button.
        boolean directory = pathDirectory != null && pathDirectory.exists();
        boolean draw = directory && pointCloudDataSet != null;
        boolean trajectory = directory && trajectoryListener != null && trajectoryListener.hasTrajectories();
        boolean areas = directory && trajectoryListener != null && trajectoryListener.hasAreaTrajectoryObjects();
        for (int i = 0; i < COUNT; i++) {
            if (buttons[i] != null) {
                // The four select buttons need only the directory and every other button needs an
                // open point cloud as well.
                buttons[i].setEnabled(i == SELECT_2D || i == SELECT_3D || i == SELECT_ONLY_LINES_2D || i == SELECT_ONLY_LINES_3D ? directory : draw);
            }
        }
        // Set after the loop, so these four override the point cloud rule and depend on the
        // trajectory listener alone.
        buttons[TRAJECTORY_2D].setEnabled(trajectory);
        buttons[TRAJECTORY_3D].setEnabled(trajectory);
        buttons[TRAJECTORY_2D_FAST].setEnabled(areas);
        buttons[TRAJECTORY_3D_FAST].setEnabled(areas);
    }

    /**
     * Shows the buttons whose tool works on the map shown now.
     */
    private void rebuildToolbar() {
        panel.removeAll();
        // The first shown button is placed with no gap and each later one with a gap of 5.
        int gap = 0;
        for (int i = 0; i < COUNT; i++) {
            if (buttons[i] != null && tool(i) != null) {
                panel.add(buttons[i], HorizontalLayout.place(gap));
                gap = 5;
            }
        }
        // Swing needs revalidate and repaint after removeAll and add on a panel already shown, or
        // the old buttons stay on screen.
        panel.revalidate();
        panel.repaint();
    }

    /**
     * Switching between the 2D and the 3D map stops the tools and shows the buttons of the new
     * map.
     */
    public void changedWorkspaceElement(ToolWorkspace workspace, String event, String name) {
        // Only this event for the two map elements counts; clearPanel runs before rebuildToolbar
        // so the tools of the map left are stopped before its buttons disappear.
        if ("setElementVisible".equals(event) && ("torvibex_map3D".equals(name) || "torvibex_map".equals(name))) {
            clearPanel();
            updateEnabledState();
            rebuildToolbar();
        }
    }
}
