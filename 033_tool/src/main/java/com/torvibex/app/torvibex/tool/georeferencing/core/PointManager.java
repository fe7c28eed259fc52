/*
 * Stores the control points measured in two viewports, keyed by point name, and pairs them for the
 * transform calculation. doAction, driven by the table columns, either centres a view on a stored
 * point or arms one of two PlacePointFunctions for the selected name. pointPlaced then stores the
 * clicked position, disarms both functions and tells the window. Only names present in both maps
 * count as pairs, and all point lists are built from the same sorted pair names so that they line
 * up. Only one point is measured at a time: every action and every reset first stops both
 * functions.
 */
package com.torvibex.app.torvibex.tool.georeferencing.core;

import com.torvibex.app.torvibex.tool.georeferencing.geom.Point2D;
import com.torvibex.app.torvibex.tool.georeferencing.geom.Point2DList;
import com.torvibex.app.torvibex.tool.georeferencing.geom.Point3D;
import com.torvibex.app.torvibex.tool.georeferencing.geom.Point3DList;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.message.Message;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.TreeMap;

/**
 * The control points of a georeferencing: each point is measured once in the reference view (the
 * main map, which is georeferenced) and once in the view of the new data. A measure function in
 * each view places the point chosen in the table of the georeference window; points are 2D,
 * except in mode 2 (point clouds) where the 3D cursor position is taken.
 */
public class PointManager implements ViewportFunctionGroup, PlacePointFunctionListener {

    /** Table columns of the actions (see GeoreferenceTable). */
    private static final int FOCUS_REFERENCE = 1, MEASURE_REFERENCE = 2, FOCUS_NEW = 3, MEASURE_NEW = 4;

    private UIFDesktop desktop;
    private int mode;
    private ViewportFunctionManager referenceManager;
    private ViewportFunctionManager newManager;
    private DataSetEditor referenceEditor;
    /**
     * The place functions of the two views; this object listens to both and tells them apart by
     * identity in pointPlaced.
     */
    private PlacePointFunction referenceFunction;
    private PlacePointFunction newFunction;
    private GeoreferenceWindow window;

    /** The measured points by name, in each view. */
    private TreeMap<String, OPoint3D> referencePoints = new TreeMap<String, OPoint3D>();
    /**
     * Both maps are sorted by name, so getPairNames gives the same order on every call; measuring
     * a name again replaces its point.
     */
    private TreeMap<String, OPoint3D> newPoints = new TreeMap<String, OPoint3D>();

    /** The point being measured, or null. */
    private String measuredPoint;

    public PointManager(UIFDesktop desktop, int mode, ViewportFunctionManager referenceManager, DataSetEditor referenceEditor,
                        ViewportFunctionManager newManager, DataSetEditor newEditor) {
        this.desktop = desktop;
        this.mode = mode;
        this.referenceManager = referenceManager;
        this.newManager = newManager;
        this.referenceEditor = referenceEditor;
        // Each function gets its own function group on its view's manager.
        referenceFunction = new PlacePointFunction(new BasicFunctionGroup(referenceManager, "GeoreferenceReference"),
                referenceManager.getViewportComponent(), this);
        newFunction = new PlacePointFunction(new BasicFunctionGroup(newManager, "GeoreferenceNew"),
                newManager.getViewportComponent(), this);
    }

    void setWindow(GeoreferenceWindow window) {
        this.window = window;
    }

    public boolean hasReferencePoint(String name) {
        return referencePoints.containsKey(name);
    }

    public boolean hasNewPoint(String name) {
        return newPoints.containsKey(name);
    }

    public void removePoint(String name) {
        // Removes the name from both views; an unknown name is ignored.
        referencePoints.remove(name);
        newPoints.remove(name);
    }

    /** Removes all points and stops measuring. */
    public void reset() {
        referencePoints.clear();
        newPoints.clear();
        stopMeasuring();
    }

    /** The names of the points measured in both views. */
    private String[] getPairNames() {
        // Walks the new points in name order and keeps those also measured in the reference view;
        // for example, new {A, B, C} and reference {B, C, D} give [B, C].
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        for (String name : newPoints.keySet()) {
            if (referencePoints.containsKey(name)) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    public int getPairCount() {
        return getPairNames().length;
    }

    /** The points of the new data (reference false) or of the reference, for the measured pairs. */
    public Point2DList getPoints2D(boolean reference) {
        Point2DList list = new Point2DList();
        for (String name : getPairNames()) {
            // Every pair name is in both maps, so get never returns null here.
            OPoint3D p = (reference ? referencePoints : newPoints).get(name);
            // The Z of each point is dropped for the 2D lists.
            list.addPoint(new Point2D(p.getX(), p.getY(), name));
        }
        return list;
    }

    public Point3DList getPoints3D(boolean reference) {
        Point3DList list = new Point3DList();
        for (String name : getPairNames()) {
            OPoint3D p = (reference ? referencePoints : newPoints).get(name);
            list.addPoint(new Point3D(p.getX(), p.getY(), p.getZ(), name));
        }
        return list;
    }

    /**
     * Runs the action of a table column on the point selected in the table: focus on the point, or
     * measure it, in the reference view (columns 1, 2) or in the view of the new data (3, 4).
     */
    public void doAction(int column) {
        // Without a window or a selected row there is nothing to act on.
        String name = (window == null) ? null : window.getSelectedPointName();
        if (name == null) {
            return;
        }
        // Any earlier measurement is cancelled first, so at most one function is armed.
        stopMeasuring();
        if (column == MEASURE_REFERENCE || column == MEASURE_NEW) {
            measuredPoint = name;
            PlacePointFunction function = (column == MEASURE_REFERENCE) ? referenceFunction : newFunction;
            // Clears points left on the function by an earlier measurement before arming it.
            function.clearPoints();
            function.start();
        } else if (column == FOCUS_REFERENCE && referencePoints.containsKey(name)) {
            focus(referenceManager.getViewportComponent(), referencePoints.get(name));
        } else if (column == FOCUS_NEW && newPoints.containsKey(name)) {
            focus(newManager.getViewportComponent(), newPoints.get(name));
        }
    }

    private void stopMeasuring() {
        measuredPoint = null;
        referenceFunction.stop();
        newFunction.stop();
    }

    /** Centres the view on the point, keeping its scale. */
    private static void focus(I_ViewportComponent component, OPoint3D point) {
        // A 3D viewer is moved through its own view position in the view CRS; any other viewport
        // gets a view definition centred on X and Y, with its scale and orientation unchanged.
        if (component instanceof ViewerComponent) {
            Viewer viewer = ((ViewerComponent) component).getViewer();
            viewer.setViewPosition(viewer.getViewCRS(), point);
        } else {
            ViewDefinition view = component.getViewDefinition();
            view.setPointSystemArea(point.getX(), point.getY(), view.getScale(), view.getOrientation());
            component.getViewport().setViewDefinition(view);
        }
        // Redraws after either kind of move.
        component.render();
    }

    @Override
    public void pointPlaced(PlacePointFunction function, java.awt.geom.Point2D.Double realWorldCoord) {
        // Clicks that arrive while no point is armed are ignored.
        if (measuredPoint == null) {
            return;
        }
        // The clicked map position as a point with Z 0.
        OPoint3D point = new OPoint3D(realWorldCoord.x, realWorldCoord.y, 0.0, false);
        I_ViewportComponent component = (function == referenceFunction ? referenceManager : newManager).getViewportComponent();
        // In mode 2 on a 3D viewer, the last cursor position replaces the clicked coordinate and
        // brings a real Z; if there is none, the click is dropped and the function stays armed.
        if (mode == 2 && component instanceof ViewerComponent) {
            OPoint3D cursor = ((ViewerComponent) component).getViewer().getViewCursor().getLastPositionPoint();
            if (cursor == null) {
                Message.printWarning("PointManager", "No 3D position under the cursor");
                return;
            }
            point = cursor;
        }
        (function == referenceFunction ? referencePoints : newPoints).put(measuredPoint, point);
        Message.print("PointManager", "Measured '" + measuredPoint + "' at " + point.getX() + ", " + point.getY() + ", " + point.getZ());
        // Disarms before telling the window, so pointMeasured sees a finished measurement.
        stopMeasuring();
        if (window != null) {
            window.pointMeasured();
        }
    }

    @Override
    public void pointDragged(PlacePointFunction function, Point fromScreenPosition, Point toScreenPosition) {
    }

    @Override
    public void pointClicked(PlacePointFunction function) {
    }

    @Override
    public boolean canDraggingWithLeftMouseButton(PlacePointFunction function) {
        // Returns false for both functions.
        return false;
    }

    /* ViewportFunctionGroup */

    @Override
    public ViewportFunctionManager getManager() {
        // The group reports the reference view's manager and editor, although it holds functions
        // for both views.
        return referenceManager;
    }

    @Override
    public String getName() {
        return "GeoreferencePointManager";
    }

    @Override
    public ViewportFunction[] getFunctions() {
        return new ViewportFunction[] { referenceFunction, newFunction };
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the group cancels a measurement in progress; enabling it does nothing.
        if (!enabled) {
            stopMeasuring();
        }
    }

    @Override
    public DataSetEditor getDataSetEditor() {
        return referenceEditor;
    }

    @Override
    public HandleBoxManager getHandleBoxManager() {
        return null;
    }

    @Override
    public ChildWindow getToolBar() {
        return null;
    }

    @Override
    public void close() {
        // Closing only stops measuring; the stored points remain.
        stopMeasuring();
    }

    @Override
    public boolean hasDisplayHotspot() {
        return false;
    }

    @Override
    public void findDisplayHotspot(MouseEvent me) {
    }

    @Override
    public void doClickDisplayHotspot() {
    }
}
