/*
 * Installs the measure tool's input handling into viewers and turns mouse pixels into viewer
 * measurements. The single instance registers itself with its MeasureManager when constructed. It
 * caches, per viewer, one mouse gesture array and one touch tap in two maps, so repeated
 * activations reuse the same objects. activate walks the manager's viewers plus the viewer
 * group's, and rewires the controllers only of viewers whose active function is this instance. The
 * static createMeasurement picks how to find the world position from the manager's measure
 * technique; the manager's getPointOn3DMap calls it too.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursor;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorProperties;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.handler.DragBoxHandle;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The 3D measure function. One instance is shared by the function managers of all measured
 * viewers; every viewer that has it active gets the measure gestures plus the basic pan gestures
 * (without drag rotation, the left button measures).
 */
public class MeasureFunction3D extends AbstractFunction implements ActionListener {

    public static final String NAME = "MeasureFunction3D";

    private final MeasureManager measureManager;
    /**
     * Keyed by viewer and filled lazily by getGestures. Entries are never removed here, so a
     * viewer keeps the same gesture objects for as long as this function exists.
     */
    private final HashMap<MapViewer, MouseGesture[]> gestures = new HashMap<MapViewer, MouseGesture[]>();
    /**
     * The same per-viewer caching for the single touch tap, filled in activate the first time a
     * viewer is activated.
     */
    private final HashMap<MapViewer, HandMeasureTap> taps = new HashMap<MapViewer, HandMeasureTap>();
    private final JMenuItem stopItem;

    /**
     * The stop item must exist before setTextStopMeasureItem runs, because that method writes its
     * text. Registering with the manager comes last, so the manager can reach this function
     * through getMeasureFunction3D.
     */
    public MeasureFunction3D(MeasureManager measureManager) {
        this.measureManager = measureManager;
        this.stopItem = new JMenuItem();
        this.stopItem.addActionListener(this);
        setTextStopMeasureItem(null);
        measureManager.setMeasureFunction3D(this);
    }

    public final MeasureManager getMeasureManager() {
        return measureManager;
    }

    public final ViewerGroup getViewerGroup() {
        return measureManager.getViewerGroup();
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return measureManager.getFunctionGroup();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Settings.getLanguage("core_uif.measure.function.display_name", "Measure");
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public Cursor getActiveCursor() {
        return measureManager.getMeasureState().getActiveCursor();
    }

    /** Null restores the default text of the stop item of the popup menu. */
    public final void setTextStopMeasureItem(String text) {
        stopItem.setText(text != null ? text : Settings.getLanguage("core_uif.measure.function.stop", "Stop Measure"));
    }

    @Override
    public void addToPopup(JPopupMenu popup) {
        // The stop entry is offered only while a multi-point measurement is running and at least
        // one click has been recorded, so an idle tool adds nothing to the popup.
        if (measureManager.getMeasureActive() && measureManager.sizeViewerMeasurements() > 0) {
            popup.add(stopItem);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Compares by identity because this listener is registered only on the stop item.
        if (e.getSource() == stopItem) {
            stopMeasure();
        }
    }

    @Override
    public void activate() {
        // Viewers where another function is active are skipped, so their controllers stay
        // untouched even though this instance is shared by all of them.
        for (MapViewer viewer : viewers()) {
            if (viewer.getActiveFunction() != this) {
                continue;
            }
            // Clearing first drops the previous function's gestures. The measure gestures are then
            // added in the array order of getGestures, and pan's gestures come after them.
            viewer.getViewComponent().getMouseController().clearGestures();
            for (MouseGesture g : getGestures(viewer)) {
                viewer.getViewComponent().getMouseController().addGesture(g);
            }
            // Pan is looked up by class name in the viewer's own function manager. When the viewer
            // has no pan function, only the measure gestures are installed.
            PanFunction3D pan = (PanFunction3D) viewer.getViewFunctionManager().findFunctionByClassName(PanFunction3D.class.getName());
            if (pan != null) {
                for (MouseGesture g : pan.getBasicGestures(false)) {
                    viewer.getViewComponent().getMouseController().addGesture(g);
                }
            }
            viewer.getViewComponent().getTouchController().clearGestures();
            // Touch input is reset the same way and gets exactly one cached tap per viewer.
            HandMeasureTap tap = taps.get(viewer);
            if (tap == null) {
                tap = new HandMeasureTap(viewer, measureManager);
                taps.put(viewer, tap);
            }
            viewer.getViewComponent().getTouchController().addGesture(tap);
        }
    }

    @Override
    public void deactivate() {
        // Switching off the three sub-modes when the function is left means the next activation
        // starts with plain clicks rather than a leftover replace, add-point or select mode.
        measureManager.getMeasureState().setMeasureReplaceMode(false);
        measureManager.getMeasureState().setMeasureAddPointMode(false);
        measureManager.getMeasureState().setMeasureSelectMode(false);
    }

    private java.util.List<MapViewer> viewers() {
        // Measured viewers come first, then group viewers not already listed; contains uses
        // equals, so each viewer appears once. Example: measured [A, B] and group [B, C] give [A,
        // B, C].
        java.util.ArrayList<MapViewer> list = new java.util.ArrayList<MapViewer>(java.util.Arrays.asList(measureManager.getViewers()));
        if (getViewerGroup() != null) {
            for (MapViewer v : getViewerGroup().getViewers()) {
                if (!list.contains(v)) {
                    list.add(v);
                }
            }
        }
        return list;
    }

    private MouseGesture[] getGestures(MapViewer viewer) {
        MouseGesture[] list = gestures.get(viewer);
        if (list == null) {
            // Box handles, drag and right click go before the click, so handle editing wins over a
            // new point. The box handles only answer while the measured box shows handles.
            list = new MouseGesture[]{
                    new DragBoxHandle(viewer, measureManager),
                    new MouseMeasureDrag(viewer, measureManager, this),
                    new MouseMeasureRightClick(viewer, measureManager, this),
                    new MouseMeasureClick(viewer, measureManager),
                    new MouseMeasureMove(viewer, measureManager, this)};
            gestures.put(viewer, list);
        }
        return list;
    }

    /** Adds a ready-made measurement (e.g. at the floating mark) as if it was clicked. */
    public final void addMeasurement(ViewerMeasurement measurement) {
        // Marks the measurement active and leaves replace mode before handing the measurement
        // over, so the manager appends it as a fresh click.
        measureManager.setMeasureActive(true);
        measureManager.getMeasureState().setMeasureReplaceMode(false);
        measureManager.measuredPoint(measurement);
    }

    /** Ends the current multi-point measurement. */
    public final void stopMeasure() {
        // Passing null ends the measurement without adding a last point; the repaint then shows
        // the finished state in every measured viewer.
        measureManager.stopMeasure(null);
        measureManager.repaintAllViewers(false, false);
    }

    /**
     * Measures the world position under a pixel with the current measure technique. Forward
     * intersection only keeps the ray (the position comes from triangulation with another
     * viewer); the other techniques ask the view cursor or intersect ground and reference planes.
     * Returns null when nothing is hit.
     */
    public static ViewerMeasurement createMeasurement(MeasureManager manager, MapViewer viewer, int x, int y,
                                                      boolean trySnap, boolean showWarning) {
        // A missing manager, viewer or view component gives null without any message, even when
        // showWarning is set.
        if (manager == null || viewer == null || viewer.getViewComponent() == null) {
            return null;
        }
        ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();
        if (projection == null) {
            return null;
        }
        // The mouse pixel with a zero third ordinate. Every branch stores this pixel except the
        // floating mark, which stores its own.
        OPoint3D pixel = new OPoint3D(x, y, 0.0, false);
        int technique = manager.getMeasureTechnique();
        String caller = NAME;
        ViewerMeasurement measurement = null;
        try {
            // Branches are tried in this order, so a technique is handled by the first predicate
            // it matches. Anything not matched by the first four goes to the view cursor.
            if (ViewCursorProperties.isForwardIntersection(technique)) {
                measurement = new ViewerMeasurement(viewer, projection, pixel, null);
            } else if (ViewCursorProperties.isReferencePlanesIntersection(technique)) {
                measurement = UseExtraMeasureOptions.useReferencePlanesIntersection(manager.getDataSetList(), viewer, x, y, caller, trySnap);
            } else if (ViewCursorProperties.isGroundSurfaceIntersection(technique)) {
                measurement = UseExtraMeasureOptions.useGroundSurfaceIntersection(viewer, x, y, caller, trySnap);
            } else if (ViewCursorProperties.isFloatingMark(technique)) {
                // With the floating mark the mouse position is ignored: the mark is projected to
                // its own pixel and that pixel is stored, so the result is the same wherever the
                // user clicked. Without a mark the result is null.
                OPoint3D mark = viewer.getFloatingMark();
                if (mark != null) {
                    OPoint3D markPixel = OPoint3D.create();
                    projection.worldToPixel(mark, markPixel);
                    measurement = new ViewerMeasurement(viewer, projection, markPixel, mark);
                }
            } else {
                ViewCursor cursor = viewer.getViewCursor();
                if (cursor != null) {
                    ViewCursorPosition position;
                    if (ViewCursorProperties.isClosestPoint(technique)) {
                        position = cursor.calculateClosestPoint(x, y, true);
                    } else if (ViewCursorProperties.isFlatSurfaceIntersection(technique)) {
                        position = cursor.calculateFlatSurfaceIntersection(x, y);
                    } else if (ViewCursorProperties.isRidgesAndCornersIntersection(technique)) {
                        position = cursor.calculateRidgesCornersIntersection(x, y);
                    } else if (ViewCursorProperties.isMeshIntersection(technique)) {
                        position = cursor.calculateMeshPosition(x, y);
                    } else {
                        position = cursor.calculatePosition(x, y);
                    }
                    // A cursor result without a position falls back to calculateAPosition. The
                    // measurement stays null only when that fallback also returns null.
                    if (position != null && position.getPosition() != null) {
                        measurement = ViewerMeasurement.createWithCursorPosition(viewer, projection, pixel, position);
                    } else {
                        OPoint3D world = cursor.calculateAPosition(x, y);
                        if (world != null) {
                            measurement = new ViewerMeasurement(viewer, projection, pixel, world);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from a technique is logged and gives null. The no-position warning
            // below is then skipped even if showWarning is set.
            Message.printError(caller, e, "Error while creating a measurement");
            return null;
        }
        // The warning is printed only for a plain miss; it names the pixel as "x,y" and the
        // technique's measure label.
        if (measurement == null && showWarning) {
            Message.printWarning(caller, "No position found at " + x + "," + y + " ("
                    + ViewCursorProperties.getMeasureLabel(technique) + ")");
        }
        return measurement;
    }
}
