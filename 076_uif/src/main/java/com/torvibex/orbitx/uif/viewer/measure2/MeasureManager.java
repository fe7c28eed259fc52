/*
 * Holds the whole state of the 3D measuring tool and links the measure function, the per-mode
 * controls that compute results, the panels and the listeners. Clicks arrive through measuredPoint
 * as viewer measurements. After every change, rebuildPointMeasurements regroups them into point
 * measurements: either one per click, or the n-th clicks of each viewer together for
 * triangulation. The active control, chosen by start(mode) and cached per mode, turns those points
 * into results; refreshDisplay updates the panels and repaintAllViewers the views. The usual order
 * is start, clicks, stopMeasure or reset, then stop.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorProperties;
import com.torvibex.orbitx.uif.viewer.handler.DragBoxContext;
import com.torvibex.orbitx.uif.viewer.handler.DragBoxPanel;
import com.torvibex.orbitx.uif.viewer.measure2.attribute.MeasureAttributeFunctionLibrary;
import com.torvibex.orbitx.uif.viewer.measure2.draw.*;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.Measure3DModel;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.MeasureGraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.MeasureModelManager;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.MeasureUrlManager;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.orbitx.uif.viewer.measure2.model.ExportObject;
import com.torvibex.orbitx.uif.viewer.measure2.model.SnapPoint;
import com.torvibex.orbitx.uif.viewer.measure2.model.SpatialBoxObject;
import com.torvibex.orbitx.uif.viewer.measure2.select.MeasureSelectContext2D;
import com.torvibex.orbitx.uif.viewer.measure2.select.MeasureSelectContext3D;
import com.torvibex.orbitx.uif.viewer.symbol3D.SymbolFactory;
import com.torvibex.orbitx.uif.viewport.Hover3DPreferences;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.util.ImageLoaderJPG;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JPanel;

/**
 * Central state of the 3D measure tool: the viewers measured in, the active measure control
 * (one per mode), the clicked viewer measurements and the point measurements built from them,
 * plus the helpers (overlays, units, linear reference, center Z range, 3D models, export).
 * Measured geometry is kept in {@link #INTERN_CRS}, a metric geocentric frame.
 */
public class MeasureManager implements Hover3DPreferences.ChangeListener2, ViewportFunctionManager.FunctionListener, DragBoxContext {

    /** CRS all measure controls store their geometry in (WGS 84 geocentric, metres). */
    public static final String INTERN_CRS = "4978";

    /** Number of rows of the measure info panel; controls pad their properties up to it. */
    public static final int MAX_LABELS_RESULT = 10;

    /**
     * Passed unchanged to trySnapToVectorOverlays in snapTo.
     */
    private static final int SNAP_TOLERANCE = 10;
    /**
     * Upper bound of recentFunctions; addRecent drops the oldest codes beyond it.
     */
    private static final int MAX_RECENT = 8;

    private final ViewerGroup viewerGroup;
    private final ViewportFunctionGroup functionGroup;
    private final UIFDesktop desktop;

    private final ArrayList<MapViewer> viewers = new ArrayList<MapViewer>();
    /**
     * Every click, in click order across all viewers. pointMeasurements is always rebuilt from
     * this list, or cleared together with it, and is never edited on its own.
     */
    private final ArrayList<ViewerMeasurement> viewerMeasurements = new ArrayList<ViewerMeasurement>();
    /**
     * Derived from viewerMeasurements; see rebuildPointMeasurements for how clicks are grouped.
     */
    private final ArrayList<PointMeasurement> pointMeasurements = new ArrayList<PointMeasurement>();
    private final ArrayList<MeasureListener> listeners = new ArrayList<MeasureListener>();
    private final ArrayList<MeasurePanelListener> panelListeners = new ArrayList<MeasurePanelListener>();
    /**
     * Controls created on demand by getControl and kept per mode, so switching back to a mode
     * reuses the same control object.
     */
    private final TreeMap<Integer, MeasureControl> controls = new TreeMap<Integer, MeasureControl>();
    /**
     * Mode codes with the most recent first, at most MAX_RECENT of them.
     */
    private final LinkedList<String> recentFunctions = new LinkedList<String>();
    /**
     * Only one pixel listener is kept; adding another one replaces it.
     */
    private MeasurePixelListener pixelListener;

    private final MeasureState measureState;
    private final MeasureGraphicAttributes measureGraphicAttributes;
    private final MeasureOverlay measureOverlay;
    private final MeasureReplaceOverlay measureReplaceOverlay;
    private final MapcanvasMeasureOverlay mapcanvasMeasureOverlay;
    private final MeasureModelManager measureModelManager;
    private final MeasureUrlManager measureUrlManager;
    private final MeasureLinearReference linearReference;
    private final MeasureCenterZRange centerZRange;
    private final UnitConversion unitConversion;
    private final ExportMeasurement exportMeasurement;
    private MeasureFunction3D measureFunction3D;
    private MeasureSelectContext3D selectContext3D;
    private MeasureSelectContext2D selectContext2D;
    private DragBoxPanel dragBoxPanel;

    /**
     * The control of the running mode, or null when idle. Most getters answer with a neutral value
     * (0, null or false) while it is null.
     */
    private MeasureControl control;
    private int mode;
    /**
     * True while a measurement is collecting clicks. clearMeasurement and stopMeasure set it
     * false; measuredPoint sets it true only when a click follows a finished result.
     */
    private boolean measureActive;
    /**
     * True only during the clearMeasurement call inside reset, so a control reading
     * isMeasureContinue sees it just then.
     */
    private boolean measureContinue;
    /**
     * Set while measuring was started from an annotation. It disables feature editing, warnings
     * and the reset after copying to a feature.
     */
    private boolean fromAnnotation;
    private boolean editFeaturesAllowed = true;
    /**
     * The viewer of the latest click. getLastViewer falls back to the first measured viewer, and
     * removeViewer clears this field when that viewer goes.
     */
    private MapViewer lastViewer;

    private String displayCRS;
    private String measureCRS;
    /**
     * The published result, filled by updateMeasureResult and cleared by reset.
     */
    private Coord3dDouble measurePosition;
    private SpatialObject measureObject;

    private double fixedDistanceLength = Hover3DPreferences.FIXED_DISTANCE_LENGTH;
    private boolean catenaryStraightLine;
    private boolean automaticallyCopyToFeature;
    private boolean copyMultipleParts;
    private boolean limitToPointCloudSelection;
    private int measureTechnique = ViewCursorProperties.DEFAULT_MEASURE_TECHNIQUE;

    private String[] pointCloudFileNames;
    private String pointCloudSelectionFile;

    /**
     * Modifier state written by the key dispatcher in the constructor and forwarded to the control
     * in drawMeasurement.
     */
    private boolean ctrlDown, shiftDown, altDown;

    public MeasureManager(ViewerGroup viewerGroup, ViewportFunctionGroup functionGroup, UIFDesktop desktop, SymbolFactory symbolFactory) {
        this.viewerGroup = viewerGroup;
        this.functionGroup = functionGroup;
        this.desktop = desktop;
        this.measureState = new MeasureState(viewerGroup);
        // The graphic attributes come first: the overlay resets them in its constructor.
        this.measureGraphicAttributes = new MeasureGraphicAttributes(this);
        this.measureOverlay = new MeasureOverlay(this);
        this.measureReplaceOverlay = new MeasureReplaceOverlay(this);
        this.mapcanvasMeasureOverlay = new MapcanvasMeasureOverlay(this);
        this.measureModelManager = new MeasureModelManager(this, symbolFactory);
        this.measureUrlManager = new MeasureUrlManager();
        this.linearReference = new MeasureLinearReference(this);
        this.centerZRange = new MeasureCenterZRange(this);
        this.unitConversion = new UnitConversion(desktop, this);
        // Runs after centerZRange exists, because preferencesChanged configures it. control is
        // still null at this point, so no control is told about the options.
        readPreferences();
        this.exportMeasurement = new ExportMeasurement(this);
        MeasureAttributeFunctionLibrary.setGlobalContext(this);
        // The 2D overlay is registered only when the desktop has a 2D viewport.
        if (desktop != null && desktop.getViewportComponent2D() != null) {
            desktop.getViewportComponent2D().addOverlay(mapcanvasMeasureOverlay);
        }
        // The modifier keys of the last click are handed to the controls when drawing.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
            ctrlDown = e.isControlDown();
            shiftDown = e.isShiftDown();
            altDown = e.isAltDown();
            return false;
        });
    }

    private void readPreferences() {
        // Without a desktop or a preference manager, the field defaults stay in force.
        PreferenceManager pm = desktop == null ? null : desktop.getPreferenceManager();
        if (pm == null) {
            return;
        }
        preferencesChanged(Hover3DPreferences.measureLinearReferencing(pm), Hover3DPreferences.getFixedDistanceLength(pm),
                Hover3DPreferences.measureCenterZRange(pm), Hover3DPreferences.getBoxSizeCenterZRange(pm),
                Hover3DPreferences.measureCatenaryStraightLine(pm), Hover3DPreferences.automaticallyCopyToFeature(pm),
                Hover3DPreferences.copyMultipleParts(pm), Hover3DPreferences.limitToPointCloudSelection(pm),
                Hover3DPreferences.getMeasureTechnique(pm));
    }

    // ---------------------------------------------------------------------------------------
    // Viewers, listeners, function
    // ---------------------------------------------------------------------------------------

    public final void addViewer(MapViewer viewer) {
        // Null and duplicate viewers are ignored, so the overlay and the change listener are
        // attached once per viewer.
        if (viewer == null || viewers.contains(viewer)) {
            return;
        }
        viewers.add(viewer);
        viewer.getViewComponent().addDynamicViewOverlay(measureOverlay);
        ViewportFunctionManager fm = viewer.getViewFunctionManager();
        if (fm != null && fm.getHover3DManager() != null) {
            fm.getHover3DManager().addChangeListener2(this);
        }
    }

    public final void removeViewer(MapViewer viewer) {
        // Removing a viewer that is not measured does nothing at all.
        if (!viewers.remove(viewer)) {
            return;
        }
        viewer.getViewComponent().removeDynamicViewOverlay(measureOverlay);
        measureOverlay.removeMouseViewer(viewer.getViewComponent());
        ViewportFunctionManager fm = viewer.getViewFunctionManager();
        if (fm != null && fm.getHover3DManager() != null) {
            fm.getHover3DManager().removeChangeListener2(this);
        }
        // Walks backward so removing by index does not skip the next element. The viewer's clicks
        // are dropped and the point measurements are rebuilt from the clicks that remain.
        for (int i = viewerMeasurements.size() - 1; i >= 0; i--) {
            if (viewerMeasurements.get(i).getViewer() == viewer) {
                viewerMeasurements.remove(i);
            }
        }
        rebuildPointMeasurements();
        if (lastViewer == viewer) {
            lastViewer = null;
        }
    }

    public final MapViewer[] getViewers() {
        return viewers.toArray(new MapViewer[0]);
    }

    /** Listens to the function manager of the viewer, so measure start and stop are reported. */
    public final void addFunctionListener(MapViewer viewer) {
        if (viewer != null && viewer.getViewFunctionManager() != null) {
            viewer.getViewFunctionManager().addListener(this);
        }
    }

    public final ViewerGroup getViewerGroup() {
        return viewerGroup;
    }

    public final ViewportFunctionGroup getFunctionGroup() {
        return functionGroup;
    }

    public final UIFDesktop getDesktop() {
        return desktop;
    }

    final void setMeasureFunction3D(MeasureFunction3D function) {
        this.measureFunction3D = function;
    }

    public final MeasureFunction3D getMeasureFunction3D() {
        return measureFunction3D;
    }

    public final void addMeasureListener(MeasureListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeMeasureListener(MeasureListener listener) {
        listeners.remove(listener);
    }

    public final void addMeasurePanelListener(MeasurePanelListener listener) {
        if (listener != null && !panelListeners.contains(listener)) {
            panelListeners.add(listener);
        }
    }

    public final void removeMeasurePanelListener(MeasurePanelListener listener) {
        panelListeners.remove(listener);
    }

    public final void addMeasurePixelListener(MeasurePixelListener listener) {
        this.pixelListener = listener;
    }

    public final MeasurePixelListener getMeasurePixelListener() {
        return pixelListener;
    }

    public final void setMeasureSelectContext3D(MeasureSelectContext3D context) {
        this.selectContext3D = context;
    }

    public final void setMeasureSelectContext2D(MeasureSelectContext2D context) {
        this.selectContext2D = context;
    }

    private MeasureListener[] listenerArray() {
        // Listeners are copied to an array before notifying, so a listener can add or remove
        // listeners during a callback without disturbing the loop.
        return listeners.toArray(new MeasureListener[0]);
    }

    private MeasurePanelListener[] panelArray() {
        return panelListeners.toArray(new MeasurePanelListener[0]);
    }

    private MeasurePanelListener firstPanel() {
        return panelListeners.isEmpty() ? null : panelListeners.get(0);
    }

    public final boolean isActiveFunction(ViewportFunction function) {
        if (function == null) {
            return false;
        }
        // Checks every measured and group viewer, so the function counts as active if any one of
        // them has it active.
        for (MapViewer v : allViewers()) {
            if (v.getActiveFunction() == function) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<MapViewer> allViewers() {
        // Same order rule as the measure function's own list: measured viewers first, then group
        // viewers appended once.
        ArrayList<MapViewer> list = new ArrayList<MapViewer>(viewers);
        if (viewerGroup != null) {
            for (MapViewer v : viewerGroup.getViewers()) {
                if (!list.contains(v)) {
                    list.add(v);
                }
            }
        }
        return list;
    }

    @Override
    public final void activatedFunction(ViewportFunctionManager fm) {
        // Only the shared measure function triggers these events; other functions reported by the
        // same manager are ignored.
        if (measureFunction3D != null && fm.getActiveFunction() == measureFunction3D) {
            for (MeasureListener l : listenerArray()) {
                l.startedMeasure(this);
            }
        }
    }

    @Override
    public final void deactivatingFunction(ViewportFunctionManager fm) {
        if (measureFunction3D != null && fm.getActiveFunction() == measureFunction3D) {
            for (MeasureListener l : listenerArray()) {
                l.deactivatingMeasureFunction(this);
            }
        }
    }

    @Override
    public final void triggeringFunction(ViewportFunctionManager fm) {
    }

    // ---------------------------------------------------------------------------------------
    // Start / stop
    // ---------------------------------------------------------------------------------------

    /** Starts measuring with the control of the given mode and activates the measure function. */
    public final void start(int newMode) {
        MeasureControl newControl = getControl(newMode);
        // An unknown mode logs a warning and leaves the current control, mode and measurement
        // untouched.
        if (newControl == null) {
            Message.printWarning("MeasureManager", "No measure control for mode " + newMode);
            return;
        }
        // replaceMeasure is sent only when a different control was running; restarting the same
        // mode skips it.
        if (control != null && control != newControl) {
            for (MeasureListener l : listenerArray()) {
                l.replaceMeasure(this);
            }
        }
        // The measurement is cleared while control still refers to the outgoing control, so
        // clearResults goes to that control and not to the new one.
        clearMeasurement(-1);
        control = newControl;
        mode = newMode;
        addRecent(newMode);
        activateFunction(true);
        for (MeasureListener l : listenerArray()) {
            l.startedMeasure(this);
        }
        refreshDisplay();
        repaintAllViewers(false, false);
    }

    /** Stops measuring: clears the measurement, drops the control and leaves the measure function. */
    public final void stop() {
        // Clears through the current control before dropping it, then leaves the measure function
        // in all measured viewers.
        clearMeasurement(-1);
        control = null;
        mode = 0;
        fromAnnotation = false;
        activateFunction(false);
        for (MeasureListener l : listenerArray()) {
            l.stoppedMeasure(this);
        }
        refreshDisplay();
        repaintAllViewers(false, false);
    }

    /** Leaves the measure function in every viewer but keeps the current control and results. */
    public final void stopMeasureFunction() {
        activateFunction(false);
    }

    /** Clears the current measurement, keeping the mode. */
    public final void clear() {
        reset(false, -1);
    }

    public final void startFromAnnotation(int newMode) {
        // Set before start so listeners already see it, and set again afterwards so it is true
        // when this method returns.
        fromAnnotation = true;
        start(newMode);
        fromAnnotation = true;
    }

    /**
     * Unlike stop, this leaves the measure function active in the viewers and sends no
     * stoppedMeasure.
     */
    public final void stopFromAnnotation() {
        clearMeasurement(-1);
        control = null;
        mode = 0;
        fromAnnotation = false;
        refreshDisplay();
        repaintAllViewers(false, false);
    }

    private void activateFunction(boolean on) {
        if (measureFunction3D == null) {
            return;
        }
        // Only viewers registered with addViewer are switched; viewers that belong only to the
        // group are left as they are.
        for (MapViewer v : viewers) {
            ViewportFunctionManager fm = v.getViewFunctionManager();
            if (fm == null) {
                continue;
            }
            if (on) {
                // A viewer is switched on only if its function manager has a MeasureFunction3D
                // registered, and is not switched again when the function is already active.
                if (fm.findFunction(MeasureFunction3D.class) != null && fm.getActiveFunction() != measureFunction3D) {
                    fm.setActiveFunction(measureFunction3D);
                }
            } else if (fm.getActiveFunction() == measureFunction3D) {
                // Switching off touches only viewers where the measure function is active, and
                // hands them back to their default function.
                fm.setActiveFunction(fm.getDefaultFunction());
            }
        }
        for (MeasurePanelListener p : panelArray()) {
            p.setMeasureFunctionActivated(on);
        }
    }

    /** Cycles through the measure modes in their display order. */
    public final void activateMeasureFunction(boolean next) {
        // Modes are compared as text because the sorted list holds strings, and modes without a
        // control are skipped. Example with five sorted modes and the current one at index 3: next
        // tries 4, 0, 1 and so on, previous tries 2, 1, 0. When the current mode is not in the
        // list, next starts at index 0 and previous at the last index.
        ArrayList<String> sorted = MeasureMode.getSortedList();
        int index = sorted.indexOf("" + mode);
        for (int i = 1; i <= sorted.size(); i++) {
            int j = index < 0 ? (next ? i - 1 : sorted.size() - i) : Math.floorMod(index + (next ? i : -i), sorted.size());
            int candidate = Integer.parseInt(sorted.get(j));
            if (getControl(candidate) != null) {
                start(candidate);
                return;
            }
        }
    }

    public final void restartMeasuring() {
        reset(false, -1);
        measureActive = false;
    }

    /**
     * Resets the measurement. With continueMeasure the control may keep the geometry it needs to
     * continue (see isMeasureContinue); what is the kind of result that is finalized.
     */
    public final void reset(boolean continueMeasure, int what) {
        measureContinue = continueMeasure;
        // The finally block makes sure measureContinue is false again even if the control throws
        // while clearing.
        try {
            clearMeasurement(what);
        } finally {
            measureContinue = false;
        }
        // The published result is dropped after the control has cleared, so getMeasurePosition and
        // getMeasureObject return null until the next update.
        measurePosition = null;
        measureObject = null;
        measureCRS = null;
        refreshDisplay();
        repaintAllViewers(false, false);
    }

    public final boolean isMeasureContinue() {
        return measureContinue;
    }

    private void clearMeasurement(int what) {
        // Clears the clicks, the derived points and the active flag, and lets the control clear
        // its results by the given kind. It also resets center Z range and linear reference to
        // nothing.
        viewerMeasurements.clear();
        pointMeasurements.clear();
        measureActive = false;
        if (control != null) {
            control.clearResults(what);
        }
        centerZRange.setCenterZRange(null);
        linearReference.setLinearReferenceObject(null);
    }

    /** Ends the current multi-point measurement, so the control builds its result. */
    public final void stopMeasure(ViewerMeasurement last) {
        // A final measurement is added as a normal click first, so the control has seen every
        // point before the active flag drops.
        if (last != null) {
            measuredPoint(last);
        }
        measureActive = false;
        refreshDisplay();
    }

    public final boolean getMeasureActive() {
        return measureActive;
    }

    public final void setMeasureActive(boolean active) {
        this.measureActive = active;
    }

    public final void setMeasureFunctionActivated(boolean b) {
        for (MeasurePanelListener p : panelArray()) {
            p.setMeasureFunctionActivated(b);
        }
    }

    public final void setOneMeasureFunctionActivated(boolean b) {
        for (MeasurePanelListener p : panelArray()) {
            p.setOneMeasureFunctionActivated(b);
        }
    }

    public final void setOutsideMeasureContext(boolean b) {
        for (MeasurePanelListener p : panelArray()) {
            p.setOutsideMeasureContext(b);
        }
    }

    public final void setDisableAllMeasureButtons(boolean b) {
        for (MeasurePanelListener p : panelArray()) {
            p.setDisableAllMeasureButtons(b);
        }
    }

    public final void setFirstButtonPanel(boolean b) {
        for (MeasurePanelListener p : panelArray()) {
            p.setFirstButtonPanel(b);
        }
    }

    public final void setSecondButtonPanel(boolean b) {
        for (MeasurePanelListener p : panelArray()) {
            p.setSecondButtonPanel(b);
        }
    }

    public final void setCopyToClipboardSingleMeasureResult(boolean b) {
        for (MeasurePanelListener p : panelArray()) {
            p.setCopyToClipboardSingleMeasureResult(b);
        }
    }

    public final JPanel getPanelWithMeasureButtons(int purpose, ActionListener listener, KeyboardManager keyboardManager) {
        // Only the first registered panel builds the button panel; the result is null when no
        // panel is registered.
        MeasurePanelListener p = firstPanel();
        return p == null ? null : p.getPanelWithMeasureButtons(purpose, listener, keyboardManager);
    }

    public final void setPossibilityToEditingFeatures(boolean on) {
        // Panels re-enable their buttons to match the new setting.
        this.editFeaturesAllowed = on;
        for (MeasurePanelListener p : panelArray()) {
            p.enabledButtons();
        }
    }

    public final boolean canEditFeatures() {
        // Editing is refused when it was switched off, and also while measuring was started from
        // an annotation.
        return editFeaturesAllowed && !fromAnnotation;
    }

    public final void tryCopyToFeature() {
        for (MeasurePanelListener p : panelArray()) {
            p.tryCopyToFeature();
        }
    }

    public final void refreshExportTable() {
        for (MeasurePanelListener p : panelArray()) {
            p.refreshExportTable();
        }
    }

    public final ProgressMonitor getCancelStopProgressMonitor() {
        MeasurePanelListener p = firstPanel();
        return p == null ? null : p.getCancelStopProgressMonitor();
    }

    public final void setCancelStopOption(boolean enableCancel, boolean enableStop) {
        for (MeasurePanelListener p : panelArray()) {
            p.setCancelStopOption(enableCancel, enableStop);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Controls
    // ---------------------------------------------------------------------------------------

    private MeasureControl getControl(int m) {
        // Created lazily. A mode without a control returns null and nothing is cached, so it is
        // looked up again next time.
        MeasureControl c = controls.get(m);
        if (c == null) {
            c = createControl(m);
            if (c != null) {
                controls.put(m, c);
            }
        }
        return c;
    }

    private MeasureControl createControl(int m) {
        // Modes missing from this switch, such as 15 or 17, give null.
        switch (m) {
            case 1: return new MeasurePoint(this);
            case 2: return new MeasurePointHeight(this);
            case 3: return new MeasurePointDrop(this);
            case 4: return new MeasurePointDropPlane(this);
            case 5: return new MeasurePointToPlane(this);
            case 6: return new MeasureDistanceRefline(this);
            case 7: return new MeasureDistanceLine(this);
            case 8: return new MeasureDistanceBase(this);
            case 9: return new MeasureDistanceTri(this);
            case 10: return new MeasurePolyline(this);
            case 11: return new MeasureAreaFree(this);
            case 12: return new MeasureArea2PointsVertical(this);
            case 13: return new MeasureArea3PointsHorizontal(this);
            case 14: return new MeasureArea3PointsVertical(this);
            case 16: return new MeasureCurve3Points(this);
            case 18: return new MeasureCurve1Point(this);
            case 19: return new MeasureCurve2Points(this);
            case 20: return new MeasureDistanceHorizontal(this);
            case 21: return new MeasureDistanceVertical(this);
            case 22: return new MeasurePerpendicular(this);
            case 23: return new MeasureDistanceVerticalWithGround(this);
            case 24: return new MeasureArea3PointsVerticalWithGround(this);
            case 26: return new MeasureArea4PointsHorizontalWithGround(this);
            case 27: return new MeasureAreaFreePointsHorizontalWithGround(this);
            case 30: return new MeasureRail3Points(this);
            case 33: return new MeasurePoleAttachment1Point(this);
            case 34: return new MeasureCircle2PointsHorizontal(this);
            case 36: return new MeasureFreeLine(this);
            case 37: return new MeasureArc3Points(this);
            case 38: return new MeasureFence1Point(this);
            case 40: return new MeasurePerpendicular4Points(this);
            case 41: return new MeasureParallel1Point(this);
            case 42: return new MeasureBreakline1Point(this);
            case 46: return new MeasureLinearReference1Point(this);
            case 48: return new MeasureMultipleRidge(this);
            case 49: return new MeasureMultipleRidgeSnap(this);
            case 51: return new MeasureModelBox(this);
            case 53: return new MeasureGuardrail1Point(this);
            case 54: return new MeasureArea3PointsFree(this);
            case 56: return new MeasurePixel3Points(this);
            case 57: return new MeasureCurveHorizontal(this);
            case 60: return new MeasureMultipleCurve(this);
            case 61: return new MeasureTelcoOperationsLine(this);
            case 62: return new MeasureTelcoOperationsPoint(this);
            case 63: return new MeasureTree1Point(this);
            case 64: return new MeasureLightCone1Point(this);
            case 65: return new MeasureRail3PointsSnap(this);
            case 75: return new MeasureAntenna1Point(this);
            case 76: return new MeasureRooftop1Point(this);
            case 77: return new MeasureMultiplePipeline(this);
            case 78: return new MeasureMultiplePipelineSnap(this);
            case 79: return new MeasureTrafficSign1Point(this);
            case 80: return new MeasurePole1Point(this);
            default: return null;
        }
    }

    /**
     * Attribute function codes (see MeasureAttributeFunction) offered for features of a detector
     * feature type; other feature types fall back to the spatial type.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(String featureType, int spatialType) {
        // A null feature type goes straight to the spatial-type lookup, and so does any type not
        // listed below. "ridge" and "multiple_ridge" share one list.
        if (featureType == null) {
            return getMeasureAttributeFunctions(spatialType);
        }
        switch (featureType) {
            case "cable": return MeasureCurve2Points.getMeasureAttributeFunctions(spatialType);
            case "multiple_cable": return MeasureMultipleCurve.getMeasureAttributeFunctions(spatialType);
            case "pole": return MeasurePole1Point.getMeasureAttributeFunctions(spatialType);
            case "rail": return MeasureRail3Points.getMeasureAttributeFunctions(spatialType);
            case "ridge":
            case "multiple_ridge": return MeasureMultipleRidge.getMeasureAttributeFunctions(spatialType);
            case "traffic sign": return MeasureTrafficSign1Point.getMeasureAttributeFunctions(spatialType);
            case "fence": return MeasureFence1Point.getMeasureAttributeFunctions(spatialType);
            case "breakline": return MeasureBreakline1Point.getMeasureAttributeFunctions(spatialType);
            case "guardrail": return MeasureGuardrail1Point.getMeasureAttributeFunctions(spatialType);
            case "pole_attachment": return MeasurePoleAttachment1Point.getMeasureAttributeFunctions(spatialType);
            case "tree": return MeasureTree1Point.getMeasureAttributeFunctions(spatialType);
            case "light_cone": return MeasureLightCone1Point.getMeasureAttributeFunctions(spatialType);
            case "antenna": return MeasureAntenna1Point.getMeasureAttributeFunctions(spatialType);
            case "rooftop": return MeasureRooftop1Point.getMeasureAttributeFunctions(spatialType);
            case "pipeline": return MeasureMultiplePipeline.getMeasureAttributeFunctions(spatialType);
            default: return getMeasureAttributeFunctions(spatialType);
        }
    }

    /**
     * Attribute function codes offered for a spatial type: the point coordinates for points, and
     * for boxes (15) the corner coordinates: X 11/21/83-88, Y 12/22/101-106, Z 13/23/119-124.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(int spatialType) {
        // Points get the point coordinate codes; any other spatial type except 15 gives null.
        if (spatialType == SpatialPoint.TYPE) {
            return MeasurePoint.getMeasureAttributeFunctions();
        }
        if (spatialType != 15) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<Integer>();
        // For 15 the codes come out as 11, 21, 12, 22, 13, 23, then 83, 101, 119, 84, 102, 120 and
        // so on up to 88, 106, 124: 24 codes in all.
        for (int axis = 0; axis < 3; axis++) {
            list.add(11 + axis);
            list.add(21 + axis);
        }
        for (int corner = 2; corner < 8; corner++) {
            list.add(81 + corner);
            list.add(99 + corner);
            list.add(117 + corner);
        }
        return list;
    }

    /** The (shared) control of a mode, or null when the mode has no control. */
    public final MeasureControl findControl(int mode) {
        return getControl(mode);
    }

    public final MeasureControl getMeasureControl() {
        return control;
    }

    public final int getMode() {
        // Returns 0 when idle, even if the mode field still holds an old number.
        return control == null ? 0 : mode;
    }

    public final int getType() {
        return control == null ? MeasureControlType.NOTHING : control.getType();
    }

    public final int getMeasureType() {
        return control == null ? 0 : control.getMeasureType();
    }

    public final boolean isMeasureFunctionPoint() {
        return control != null && control.getMeasureType() == 1;
    }

    public final boolean isMeasureFunctionLine() {
        return control != null && control.getMeasureType() == 5;
    }

    public final boolean isMeasureFunctionArea() {
        return control != null && control.getMeasureType() == 6;
    }

    public final boolean isMeasureFunctionBox() {
        return control != null && control.getType() == MeasureControlType.BOX;
    }

    public final String[] getRecentMeasureFunctions() {
        return recentFunctions.toArray(new String[0]);
    }

    private void addRecent(int m) {
        // Modes without a code are not recorded. Example: recent [B, A, C], then a mode with code
        // A gives [A, B, C]; a ninth distinct code pushes the oldest off the end.
        String code = MeasureMode.getCode(m);
        if (code == null) {
            return;
        }
        recentFunctions.remove(code);
        recentFunctions.addFirst(code);
        while (recentFunctions.size() > MAX_RECENT) {
            recentFunctions.removeLast();
        }
    }

    public final boolean hasResults() {
        return control != null && control.hasResults();
    }

    public final boolean acceptsMeasureClick() {
        // Clicks are refused while the state is in wait mode, whatever the control would answer.
        return control != null && !measureState.getMeasureWaitMode() && control.acceptsMeasureClick();
    }

    public final boolean canShowWarning() {
        return !fromAnnotation;
    }

    public final boolean canStopMeasurementAfterDoubleClick() {
        // Both checks must pass; the second one sees the current point measurements.
        return control != null && control.canStopMeasurement() && control.canStopMeasurementAfterDoubleClick(pointMeasurements);
    }

    public final boolean canResetAfterCopyToFeature() {
        return !fromAnnotation;
    }

    public final boolean canRenderOverlay(ViewerComponent viewer) {
        // Overlay rendering is allowed only for viewers added with addViewer, and only while a
        // control is set.
        return control != null && viewer != null && viewers.contains(viewer.getMapViewer());
    }

    public final String getCRS() {
        return control == null ? null : control.getCRS();
    }

    public final boolean isSaved() {
        return control != null && control.isSaved();
    }

    public final void setSaved() {
        if (control != null) {
            control.setSaved();
        }
    }

    public final void setLabels() {
        if (control != null && control.hasResults()) {
            control.setLabels();
        }
    }

    public final SpatialObject getSpatialObject(String crs) {
        // The control is asked only when it has results; otherwise the result is null and the
        // control is never called.
        return hasResults() ? control.getSpatialObject(crs) : null;
    }

    public final SpatialObject getSpatialObject2(int type, String crs) {
        return hasResults() ? control.getSpatialObject2(type, crs) : null;
    }

    public final ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
        return hasResults() ? control.getSpatialObjects(type, crs) : null;
    }

    public final ArrayList<DataSetObject> getDetectedFeatures() {
        return control == null ? null : control.getDetectedFeatures();
    }

    public final void addDetectedFeatures(String featureType, ArrayList<DetectedFeature> features, String dataSetName) {
        // Forwarded only when the desktop has a feature detection manager; otherwise the features
        // are dropped.
        if (desktop != null && desktop.getFeatureDetectionManager() != null) {
            desktop.getFeatureDetectionManager().addDetectedFeatures(featureType, features, dataSetName);
        }
    }

    /** Hands an existing geometry to the control of the current mode, for editing. */
    public final void setNewSpatialObject(String crs, SpatialObject spatialObject) {
        if (control == null) {
            return;
        }
        // Clicks are dropped before the object is handed over, so the control edits the given
        // geometry alone. The result is then recomputed locally by updateMeasureResult, without
        // notifying listeners.
        viewerMeasurements.clear();
        pointMeasurements.clear();
        measureActive = false;
        control.setNewSpatialObject(crs, spatialObject);
        setLabels();
        updateMeasureResult();
        refreshDisplay();
        repaintAllViewers(false, false);
    }

    /** Like setNewSpatialObject, but listeners are told about the object. */
    public final void setMeasureObject(String crs, SpatialObject spatialObject) {
        setNewSpatialObject(crs, spatialObject);
        fireMeasureObject();
    }

    /** Starts the mode fitting the geometry (point, free line or area) and edits the object. */
    public final void startMeasuringSpatialObject(SpatialObject spatialObject, String crs) {
        if (spatialObject == null) {
            return;
        }
        // Points map to mode 1, lines to 36 and areas to 11; any other geometry keeps the current
        // mode. The mode is started again only when idle or when it differs, so editing a line
        // while mode 36 runs keeps the same control and its state.
        int newMode = (spatialObject instanceof SpatialPoint) ? 1 : (spatialObject instanceof SpatialLine) ? 36 : (spatialObject instanceof SpatialArea) ? 11 : mode;
        if (control == null || (mode != newMode && newMode != 0)) {
            start(newMode);
        }
        setNewSpatialObject(crs, spatialObject);
    }

    // ---------------------------------------------------------------------------------------
    // Measurements
    // ---------------------------------------------------------------------------------------

    /** Adds a clicked measurement; a click after a finished result starts a new measurement. */
    public final void measuredPoint(ViewerMeasurement measurement) {
        if (control == null || measurement == null) {
            return;
        }
        // A click after a finished result clears everything and starts a new measurement with this
        // click as its first point, marked active.
        if (control.hasResults()) {
            clearMeasurement(-1);
            measureActive = true;
        }
        lastViewer = measurement.getViewer();
        viewerMeasurements.add(measurement);
        // In triangulation mode the control is asked whether the clicks so far are complete. An
        // incomplete set only logs a message; the click is kept either way.
        if (!isMeasureIn1Viewer() && !control.checkWhenMeasureIn2Viewers(viewerMeasurements)) {
            Message.print("MeasureManager", "Measurement in 2 viewers not complete yet");
        }
        rebuildPointMeasurements();
        // Listeners are told after the point measurements are rebuilt, so they already see the new
        // click grouped.
        for (MeasureListener l : listenerArray()) {
            l.measuredPoint(this, measurement);
        }
        refreshDisplay();
        repaintAllViewers(false, false);
    }

    /** Builds the point measurements: one per click in 1-viewer mode, the i-th click of each viewer otherwise. */
    private void rebuildPointMeasurements() {
        pointMeasurements.clear();
        // In one-viewer mode each click becomes its own point.
        if (isMeasureIn1Viewer()) {
            for (ViewerMeasurement vm : viewerMeasurements) {
                PointMeasurement pm = new PointMeasurementCursor3D();
                pm.add(vm, false);
                pointMeasurements.add(pm);
            }
            return;
        }
        // Viewers are ordered by their first click. The i-th point takes the i-th click of each
        // viewer, and the loop stops at the first index that no viewer reaches. Example: clicks
        // A1, B1, A2 give the points {A1, B1} and {A2}; index 2 is empty and ends the loop.
        ArrayList<MapViewer> order = new ArrayList<MapViewer>();
        for (ViewerMeasurement vm : viewerMeasurements) {
            if (!order.contains(vm.getViewer())) {
                order.add(vm.getViewer());
            }
        }
        for (int i = 0; ; i++) {
            PointMeasurement pm = new PointMeasurementTriangulation();
            for (MapViewer v : order) {
                int n = 0;
                for (ViewerMeasurement vm : viewerMeasurements) {
                    if (vm.getViewer() == v && n++ == i) {
                        pm.add(vm, false);
                    }
                }
            }
            if (pm.size() == 0) {
                return;
            }
            pointMeasurements.add(pm);
        }
    }

    public final PointMeasurement[] getPointMeasurements() {
        return pointMeasurements.toArray(new PointMeasurement[0]);
    }

    public final List<PointMeasurement> getPointMeasurementsList() {
        // Returns the internal list itself, which rebuildPointMeasurements clears and refills in
        // place.
        return pointMeasurements;
    }

    public final ViewerMeasurement[] getViewerMeasurements(ViewerComponent viewerComponent) {
        ArrayList<ViewerMeasurement> list = new ArrayList<ViewerMeasurement>();
        for (ViewerMeasurement vm : viewerMeasurements) {
            if (vm.sameViewComponent(viewerComponent)) {
                list.add(vm);
            }
        }
        return list.toArray(new ViewerMeasurement[0]);
    }

    public final List<ViewerMeasurement> getAllViewerMeasurements() {
        // A copy, so callers can change it and pass it back through setViewerMeasurements.
        return new ArrayList<ViewerMeasurement>(viewerMeasurements);
    }

    /** Replaces all clicked measurements, e.g. after a point was inserted into a segment. */
    public final void setViewerMeasurements(List<ViewerMeasurement> list) {
        // A null list clears all clicks; the points are rebuilt either way.
        viewerMeasurements.clear();
        if (list != null) {
            viewerMeasurements.addAll(list);
        }
        rebuildPointMeasurements();
    }

    public final void removeViewerMeasurement(int index) {
        // Out-of-range indices are ignored.
        if (index >= 0 && index < viewerMeasurements.size()) {
            viewerMeasurements.remove(index);
            rebuildPointMeasurements();
        }
    }

    public final void clearViewerMeasurements() {
        // Unlike clearMeasurement, this keeps the control's results, the active flag and the
        // center Z range and linear reference helpers.
        viewerMeasurements.clear();
        pointMeasurements.clear();
        repaintAllViewers(false, false);
    }

    public final int sizeViewerMeasurements() {
        return viewerMeasurements.size();
    }

    public final boolean hasViewerMeasurements() {
        return !viewerMeasurements.isEmpty();
    }

    public final ViewerMeasurement getLastViewerMeasurement() {
        return viewerMeasurements.isEmpty() ? null : viewerMeasurements.get(viewerMeasurements.size() - 1);
    }

    public final MapViewer getLastViewer() {
        // Falls back to the first measured viewer, or null when there is none.
        if (lastViewer != null) {
            return lastViewer;
        }
        return viewers.isEmpty() ? null : viewers.get(0);
    }

    private MapViewer findViewer(String id) {
        for (MapViewer v : allViewers()) {
            // Searches measured and group viewers alike; a null id never matches.
            if (id != null && id.equals(v.getViewerId())) {
                return v;
            }
        }
        return null;
    }

    public final MapViewer getGLViewer() {
        // Falls back to the last viewer when no viewer carries this id.
        MapViewer v = findViewer("mapCanvasGL");
        return v != null ? v : getLastViewer();
    }

    public final MapViewer getMap3DViewer() {
        MapViewer v = findViewer("mapCanvas3D");
        return v != null ? v : getLastViewer();
    }

    /** The viewer whose id was stored as image photo id of a pixel measurement. */
    public final MapViewer getImageViewer(String imagePhotoId) {
        return findViewer(imagePhotoId);
    }

    public final String getViewCRS() {
        MapViewer v = getLastViewer();
        // Prefers the last viewer's CRS, then the first measured viewer that has one, and
        // otherwise returns null.
        if (v != null && v.getViewCRS() != null) {
            return v.getViewCRS();
        }
        for (MapViewer w : viewers) {
            if (w.getViewCRS() != null) {
                return w.getViewCRS();
            }
        }
        return null;
    }

    public final DataSetList getDataSetList() {
        return desktop == null ? null : desktop.getDataSetList();
    }

    /** Point cloud datasets of the dataset list (the component only anchors messages). */
    public final ArrayList<I_DataSet> getPointCloudDataSets(Component component) {
        ArrayList<I_DataSet> list = new ArrayList<I_DataSet>();
        DataSetList dataSetList = getDataSetList();
        if (dataSetList != null) {
            // ResourceUtils searches each dataset list entry and adds the point cloud datasets it
            // finds to the shared list.
            for (int i = 0; i < dataSetList.size(); i++) {
                ResourceUtils.getPointCloudDataSets(list, dataSetList.get(i).getDataSet());
            }
        }
        return list;
    }

    public final void setPointCloudSelectionPanel(String[] fileNames, String selectionFile) {
        this.pointCloudFileNames = fileNames;
        this.pointCloudSelectionFile = selectionFile;
    }

    public final String[] getPointCloudFileNames() {
        return pointCloudFileNames;
    }

    public final String getPointCloudSelectionFile() {
        return pointCloudSelectionFile;
    }

    // ---------------------------------------------------------------------------------------
    // Results, refresh, listeners
    // ---------------------------------------------------------------------------------------

    /** Recomputes the published result; with fire, the listeners are told about it. */
    public final void refresh(boolean fire) {
        // With fire, the result is published to listeners, which recomputes it first. When the
        // preference is on and results exist, it is also copied to a feature. Without fire, the
        // result is only recomputed.
        if (fire) {
            fireMeasureObject();
            if (automaticallyCopyToFeature && hasResults()) {
                tryCopyToFeature();
            }
        } else {
            updateMeasureResult();
        }
        refreshDisplay();
    }

    private void updateMeasureResult() {
        // Cleared first, so an idle control or one without results leaves all three null.
        measureCRS = null;
        measurePosition = null;
        measureObject = null;
        if (!hasResults()) {
            return;
        }
        measureCRS = INTERN_CRS;
        SpatialObject so = control.getSpatialObject(INTERN_CRS);
        // A position is published only when the control's measure type is 1 and the object in the
        // internal CRS is a point; its first coordinate is used.
        if (so instanceof SpatialPoint && control.getMeasureType() == 1) {
            measurePosition = Coord3dDouble.fromCoordinate(((SpatialPoint) so).getCoordinate(0));
        }
        measureObject = so;
    }

    /** Publishes the current result: positions for point measures, the object otherwise. */
    public final void fireMeasureObject() {
        updateMeasureResult();
        // Measure type 1 sends measuredPositions and every other type sends measuredObject; with
        // no control, listeners get measuredObject.
        boolean point = control != null && control.getMeasureType() == 1;
        for (MeasureListener l : listenerArray()) {
            if (point) {
                l.measuredPositions(this);
            } else {
                l.measuredObject(this);
            }
        }
    }

    public final void fireReplaceMeasure() {
        updateMeasureResult();
        for (MeasureListener l : listenerArray()) {
            l.replaceMeasure(this);
        }
    }

    public final void refreshDisplay() {
        for (MeasurePanelListener p : panelArray()) {
            p.setInfoPanel();
            p.enabledButtons();
        }
    }

    public final String getMeasureCRS() {
        return measureCRS;
    }

    public final Coord3dDouble getMeasurePosition() {
        return measurePosition;
    }

    public final SpatialObject getMeasureObject() {
        return measureObject;
    }

    public final ArrayList<InfoProperty> getInfoProperties() {
        if (control == null) {
            return getDefaultInfoProperties();
        }
        // Precision is the largest error X among the point measurements whose position could be
        // computed in the internal CRS; with no positions it stays 0. Exact is true in one-viewer
        // mode.
        boolean exact = isMeasureIn1Viewer();
        double precision = 0.0;
        OPoint3D position = OPoint3D.create();
        OPoint3D error = OPoint3D.create();
        for (PointMeasurement pm : pointMeasurements) {
            if (pm.getPosition(INTERN_CRS, position, error)) {
                precision = Math.max(precision, error.getX());
            }
        }
        return control.getInfoProperties(precision, exact);
    }

    public static ArrayList<InfoProperty> getDefaultInfoProperties() {
        ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
        // Builds MAX_LABELS_RESULT default rows, so an idle panel still has a value for every row.
        for (int i = 0; i < MAX_LABELS_RESULT; i++) {
            list.add(InfoProperty.getDefaultInfoProperty());
        }
        return list;
    }

    /** Copies the shown result rows ("label: value unit") to the system clipboard. */
    public final void copyToClipboard() {
        StringBuilder sb = new StringBuilder();
        for (InfoProperty p : getInfoProperties()) {
            // Rows without an id or a value are left out. A row becomes, for example, "Length:
            // 12.5 m", with the unit only when it is not empty.
            if (p.getId() == null || p.getValue() == null) {
                continue;
            }
            sb.append(p.getLabel()).append(": ").append(p.getValue());
            if (p.getUnit() != null && p.getUnit().length() > 0) {
                sb.append(' ').append(p.getUnit());
            }
            sb.append('\n');
        }
        // Access to the system clipboard can fail, for example when no clipboard is available; the
        // failure is logged and nothing is copied.
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
        } catch (Exception e) {
            Message.printError("MeasureManager", e, "Unable to copy to clipboard");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Export (delegates to ExportMeasurement)
    // ---------------------------------------------------------------------------------------

    public final ExportMeasurement getExportMeasurement() {
        return exportMeasurement;
    }

    public final ArrayList<ExportObject> getExportObjects() {
        return exportMeasurement.getExportObjects();
    }

    public final void setSelectedExportObject(ExportObject exportObject) {
        exportMeasurement.setSelectedExportObject(exportObject);
    }

    public final ExportObject getSelectedExportObject() {
        return exportMeasurement.getSelectedExportObject();
    }

    public final void setExportAttributes(int id, String code, String comment) {
        exportMeasurement.setExportAttributes(id, code, comment);
    }

    public final boolean isEnabledSaveAction() {
        return exportMeasurement.isEnabledSaveAction();
    }

    public final void doSaveAction() {
        exportMeasurement.doSave();
    }

    public final void doRemoveAllAction() {
        exportMeasurement.doDeleteAll();
    }

    public final void doRemoveAction() {
        exportMeasurement.doDelete();
    }

    public final void doOpenAction(String file) {
        exportMeasurement.doOpen(file);
    }

    public final void doAddAction(String file) {
        exportMeasurement.doAdd(file);
    }

    public final boolean canExportBuffer() {
        return exportMeasurement.hasExportObjects();
    }

    /** The export objects as kml, o3m or geojson text, or null for another format. */
    public final byte[] getExportBuffer(String format) {
        String s = null;
        // Format names are compared ignoring case. The text is encoded as UTF-8; any other format,
        // or a null string, gives null.
        if (ExportMeasurement.EXPORT_KML.equalsIgnoreCase(format)) {
            s = exportMeasurement.getKMLString();
        } else if (ExportMeasurement.EXPORT_O3M.equalsIgnoreCase(format)) {
            s = exportMeasurement.getO3mString();
        } else if (ExportMeasurement.EXPORT_GEOJSON.equalsIgnoreCase(format)) {
            s = exportMeasurement.getGeoJSONString();
        }
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------------
    // Mouse interaction (handles, segments, selection, snapping)
    // ---------------------------------------------------------------------------------------

    public final boolean aboveLineSegment(ViewerComponent viewerComponent, MouseEvent e) {
        return control != null && control.aboveLineSegment(viewerComponent, getViewerMeasurements(viewerComponent), e);
    }

    public final boolean addPointWhenAboveLineSegment(MapViewer viewer, MouseEvent e) {
        return control != null && control.addPointWhenAboveLineSegment(viewer, getViewerMeasurements(viewer.getViewComponent()), e);
    }

    public final boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, MouseEvent e) {
        return control != null && control.canReplaceMeasureHandle(viewerComponent, getViewerMeasurements(viewerComponent), e);
    }

    public final void replaceMeasureHandle(ViewerComponent viewerComponent, MouseEvent e) {
        if (control != null) {
            control.replaceMeasureHandle(viewerComponent, getViewerMeasurements(viewerComponent), e);
        }
    }

    public final boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent e) {
        return control != null && control.canRemoveMeasureHandle(viewerComponent, e);
    }

    public final void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent e) {
        if (control != null) {
            control.removeMeasureHandle(viewerComponent, e);
        }
    }

    /** Hover selection of annotations while measuring, only when no measurement is in progress. */
    public final void tryToSelect(MapViewer viewer, Point mouse) {
        // Hover selection is skipped while clicks exist without a result, so hovering cannot
        // interrupt a measurement in progress.
        if (selectContext3D == null || (sizeViewerMeasurements() > 0 && !hasResults())) {
            return;
        }
        selectContext3D.tryToMeasureSelect(viewer, mouse);
    }

    public final boolean hasSelection() {
        return (selectContext3D != null && selectContext3D.hasMeasureSelection())
                || (selectContext2D != null && selectContext2D.hasMeasureSelectionOnMap2D());
    }

    public final void clearSelection() {
        if (selectContext3D != null) {
            selectContext3D.clearMeasureSelection();
        }
        if (selectContext2D != null) {
            selectContext2D.clearMeasureSelectionOnMap2D();
        }
    }

    public final void doSelect() {
        // The 3D selection wins; the 2D map selection is used only when there is no 3D selection.
        if (selectContext3D != null && selectContext3D.hasMeasureSelection()) {
            selectContext3D.doMeasureSelect();
        } else if (selectContext2D != null && selectContext2D.hasMeasureSelectionOnMap2D()) {
            selectContext2D.doMeasureSelectOnMap2D();
        }
    }

    /** Snaps to vector overlays when the viewer cursor has snapping switched on. */
    public final SnapPoint snapTo(ViewerComponent viewerComponent, Point mouse, ViewerMeasurement measurement, boolean showSnapPoint) {
        if (viewerComponent == null || mouse == null) {
            return null;
        }
        MapViewer viewer = viewerComponent.getMapViewer();
        // Returns null unless the viewer has a cursor with snapping on. Viewers with the id
        // mapCanvas3D or mapCanvasGL are passed on as view mode.
        if (viewer.getViewCursor() == null || !viewer.getViewCursor().getProperties().getSnap()) {
            return null;
        }
        String id = viewer.getViewerId();
        boolean viewMode = "mapCanvas3D".equals(id) || "mapCanvasGL".equals(id);
        return UseExtraMeasureOptions.trySnapToVectorOverlays(getDataSetList(), viewerComponent, mouse, SNAP_TOLERANCE, viewMode, showSnapPoint);
    }

    public static ViewerMeasurement tryToCreateViewerMeasurementWhenGroundMeasurements(MeasureManager manager, MapViewer viewer, Point point) {
        // Needs at least one earlier click; without one, no ground-based measurement is tried.
        if (manager == null || manager.getLastViewerMeasurement() == null) {
            return null;
        }
        return DrawUtil.getViewerMeasurementWhenGroundMeasurements(manager, viewer, point);
    }

    /** World position under a pixel of the viewer, in the viewer CRS, or null. */
    public static OPoint3D getPointOn3DMap(MeasureManager manager, MapViewer viewer, int x, int y) {
        // Uses the current technique without snapping and without warnings.
        ViewerMeasurement vm = MeasureFunction3D.createMeasurement(manager, viewer, x, y, false, false);
        return vm == null ? null : vm.getWorldPosition();
    }

    // ---------------------------------------------------------------------------------------
    // Drawing
    // ---------------------------------------------------------------------------------------

    public final void drawMeasurement(Graphics2D g2, ViewerComponent viewer, ViewProjection projection, String displayCRS,
                                      OPoint3D phantom, Point mouse, Rectangle clip, GraphicAttributes attributes) {
        if (control == null) {
            return;
        }
        // The control gets all point measurements but only this viewer's clicks, plus the modifier
        // flags recorded by the key dispatcher.
        control.drawMeasurement(g2, viewer, getPointMeasurements(), getViewerMeasurements(viewer), projection, displayCRS,
                phantom, mouse, clip, attributes, ctrlDown, shiftDown, altDown);
    }

    public final void drawOnMap2D(Graphics2D g2d, PointMeasurement[] pms, ViewDefinition view, AffineTransform s2r, OPoint3D mouse2D) {
        if (control != null) {
            control.drawOnMap2D(g2d, pms, view, s2r, mouse2D, getMeasureGraphicAttributes().getGraphicAttributes());
        }
    }

    public final void drawLinearReference(Graphics2D g2, ViewDefinition view) {
        linearReference.drawMeasurement(g2, view.getProjection(), getDisplayUnit(), getMeasureGraphicAttributes().getGraphicAttributes());
    }

    public final void drawLinearReferenceOnMap2D(Graphics2D g2d, ViewDefinition view, AffineTransform s2r) {
        linearReference.drawOnMap2D(g2d, view, s2r, getMeasureGraphicAttributes().getGraphicAttributes());
    }

    public final boolean allViewersInactive() {
        return measureOverlay.allViewersInactive();
    }

    public final boolean isActiveViewer(ViewerComponent viewerComponent) {
        return measureOverlay.isActiveViewer(viewerComponent);
    }

    /** Repaints the measured viewers (fat paint on request) and, when asked, the 2D map too. */
    public final void repaintAllViewers(boolean fatPaint, boolean map2D) {
        // Only measured viewers are repainted. The 2D map is rendered when map2D is requested and
        // also on every fat paint.
        for (MapViewer v : viewers) {
            v.repaint(fatPaint);
        }
        if ((map2D || fatPaint) && desktop != null && desktop.getViewportComponent2D() != null) {
            desktop.getViewportComponent2D().render(false);
        }
    }

    public final boolean isVisibleOnSnapshotWithViewerName(TreeMap<String, Object> parameters, Viewer viewer) {
        // Without a desktop, a viewing manager or a viewer, the measurement counts as visible.
        if (desktop == null || desktop.getViewingManager() == null || viewer == null) {
            return true;
        }
        return desktop.getViewingManager().isVisibleOnSnapshotWithViewerName(parameters, viewer.getName());
    }

    public final double getDistanceTriangulationLines() {
        return 1000.0;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers owned by the manager
    // ---------------------------------------------------------------------------------------

    public final MeasureState getMeasureState() {
        return measureState;
    }

    public final MeasureOverlay getMeasureOverlay() {
        return measureOverlay;
    }

    public final MeasureReplaceOverlay getMeasureReplaceOverlay() {
        return measureReplaceOverlay;
    }

    public final MapcanvasMeasureOverlay getMapcanvasMeasureOverlay() {
        return mapcanvasMeasureOverlay;
    }

    public final MeasureGraphicAttributes getMeasureGraphicAttributes() {
        return measureGraphicAttributes;
    }

    public final MeasureModelManager getMeasureModelManager() {
        return measureModelManager;
    }

    public final MeasureLinearReference getLinearReference() {
        return linearReference;
    }

    public final MeasureCenterZRange getCenterZRange() {
        return centerZRange;
    }

    public final ArrayList<Measure3DModel> get3DModels() {
        return measureModelManager.get3DModels();
    }

    /** Places the symbol of a 3D model in the box of the annotation object. */
    public final void addSymbolPlacement(CRSSpatialObject spatialObject, String modelId, String placementId) {
        // Only objects from which a spatial box object can be read get a symbol; without a model
        // id or a GL viewer nothing happens.
        SpatialBoxObject box = spatialObject == null ? null : DrawBoxUtil.tryGetSpatialBoxObject(spatialObject);
        if (box == null || modelId == null || getGLViewer() == null) {
            return;
        }
        measureModelManager.addSymbolPlacement(getGLViewer(), box.getSpatialBox(), modelId, placementId);
    }

    public final void deleteSymbolPlacement(String placementId) {
        measureModelManager.removeSymbolPlacement(getGLViewer(), placementId);
    }

    public final ImageSymbol addNewUrlLink(String label, String url) {
        return measureUrlManager.addNewUrlLink(label, url);
    }

    public final Image getUrlImage(String url) {
        return measureUrlManager.getUrlImage(url);
    }

    public final ImageSymbol[] getListIcons() {
        return measureUrlManager.getListIcons();
    }

    public final String getUrl(String name) {
        return measureUrlManager.getUrl(name);
    }

    public final boolean getUseGroundHeightAsDefault() {
        return measureGraphicAttributes.getUseGroundHeightAsDefault();
    }

    // ---------------------------------------------------------------------------------------
    // Units and display CRS
    // ---------------------------------------------------------------------------------------

    public final void setDisplayCRS(String crs) {
        this.displayCRS = crs;
        setLabels();
        refreshDisplay();
    }

    /** Horizontal (index 0) and vertical (index 1) display CRS; falls back to the view CRS. */
    public final String[] getDisplayCRS() {
        String crs = displayCRS != null ? displayCRS : getViewCRS();
        // When neither a display CRS nor a view CRS is known, "4326" is checked instead; checkCRS
        // yields the horizontal and vertical codes.
        String[] codes = DisplayCRSUtil.checkCRS(crs != null ? crs : "4326");
        return codes;
    }

    public final void setDisplayUnit(String unit) {
        unitConversion.setDisplayUnit(unit);
        setLabels();
        refreshDisplay();
    }

    public final String getDisplayUnit() {
        return unitConversion.getDisplayUnit();
    }

    public final String getUnitValue1(double value, int decimals, boolean withLabel) {
        return unitConversion.getUnitValue(value, decimals, withLabel);
    }

    public final String getUnitValue2(double value, int decimals, boolean withLabel) {
        return unitConversion.getUnitValue2(value, decimals, withLabel);
    }

    public final double getUnitValue3(double value) {
        return unitConversion.getUnitValue3(value);
    }

    public final String formatUnitValue1(double value, int decimals, boolean withLabel) {
        return unitConversion.formatUnitValue(value, decimals, withLabel);
    }

    /** A coordinate ordinate in CRS units, with the given number of decimals. */
    public final String formatOrdinate(double value, int decimals) {
        return Numbers.doubleToString(value, decimals);
    }

    /** A height converted to the unit of the display CRS (feet for feet-based CRSs). */
    public final double getZValue(double z) {
        // A display CRS set through setDisplayCRS wins over the view CRS.
        return unitConversion.getZValue(z, displayCRS != null ? displayCRS : getViewCRS());
    }

    // ---------------------------------------------------------------------------------------
    // Linear reference and center Z range
    // ---------------------------------------------------------------------------------------

    public final void setBoundsCoordinate(CRSCoordinate coordinate) {
        // Both helpers follow the same coordinate; clearMeasurement resets them with null.
        centerZRange.setCenterZRange(coordinate);
        linearReference.setLinearReferenceObject(coordinate);
    }

    public final void addLinearReferenceInfoProperty(ArrayList<InfoProperty> properties, boolean onlyDescription) {
        linearReference.addInfoProperty(properties, onlyDescription);
    }

    public final void addCenterZRangeInfoProperty(ArrayList<InfoProperty> properties, boolean build) {
        centerZRange.addInfoProperty(properties, build);
    }

    public final boolean hasReferenceLine() {
        return linearReference.hasReferenceLine();
    }

    public final Object[] getLinearReferenceObject(CRSCoordinate coordinate) {
        // A null coordinate gives null without asking the helper.
        return coordinate == null ? null : linearReference.getLinearReferenceObject(coordinate);
    }

    public final TreeMap<String, Object> getLinearReferenceAttributes() {
        return linearReference.getAttributes();
    }

    public final String getLinearReferenceDataSetName() {
        return linearReference.getDataSetName();
    }

    public final Double getLinearReferenceAttributeFormulaLength() {
        return linearReference.getAttributeFormulaLength();
    }

    public final Double getLinearReferenceAttributeFormulaDistanceXYZ() {
        return linearReference.getAttributeFormulaDistanceXYZ();
    }

    public final Double getLinearReferenceAttributeFormulaDistanceXY() {
        return linearReference.getAttributeFormulaDistanceXY();
    }

    public final Double getLinearReferenceAttributeFormulaDistanceZ() {
        return linearReference.getAttributeFormulaDistanceZ();
    }

    /** The "timestamp" attribute of the matched reference object, when numeric. */
    public final Double getLinearReferenceAttributeFormulaTimestamp() {
        // Keys match "timestamp" ignoring case, and the first match in key order decides. Numbers
        // are returned as double; other values are trimmed and parsed, so " 1234 " gives 1234.0,
        // and unparsable text gives null.
        TreeMap<String, Object> attributes = linearReference.getAttributes();
        if (attributes == null) {
            return null;
        }
        for (String key : attributes.keySet()) {
            if (key.equalsIgnoreCase("timestamp")) {
                Object value = attributes.get(key);
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
                try {
                    return value == null ? null : Double.valueOf(value.toString().trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public final Double getCenterZRangeAttributeFormula() {
        return centerZRange.getAttributeFormulaRange();
    }

    public final Double getCenterZMinAttributeFormula() {
        return centerZRange.getAttributeFormulaMin();
    }

    public final Double getCenterZMaxAttributeFormula() {
        return centerZRange.getAttributeFormulaMax();
    }

    // ---------------------------------------------------------------------------------------
    // Preferences
    // ---------------------------------------------------------------------------------------

    @Override
    public final void preferencesChanged(boolean measureLinearReferencing, double fixedDistanceLength, boolean measureCenterZRange,
                                         double boxSizeCenterZRange, boolean catenaryStraightLine, boolean automaticallyCopyToFeature,
                                         boolean copyMultipleParts, boolean limitToPointCloudSelection, int measureTechnique) {
        // The options are stored first, so the control's changedMeasureOptions and the panels read
        // the new values when they are told.
        this.fixedDistanceLength = fixedDistanceLength;
        this.catenaryStraightLine = catenaryStraightLine;
        this.automaticallyCopyToFeature = automaticallyCopyToFeature;
        this.copyMultipleParts = copyMultipleParts;
        this.limitToPointCloudSelection = limitToPointCloudSelection;
        this.measureTechnique = measureTechnique;
        centerZRange.setCalculating(measureCenterZRange);
        centerZRange.setBoxSize(boxSizeCenterZRange);
        if (control != null) {
            control.changedMeasureOptions();
        }
        for (MeasurePanelListener p : panelArray()) {
            p.refreshLinearReferencing();
        }
        refreshDisplay();
    }

    public final int getMeasureTechnique() {
        MeasurePanelListener p = firstPanel();
        // A panel, when present, overrides the stored preference; only the first panel is asked.
        return p != null ? p.getMeasureTechnique() : measureTechnique;
    }

    /** Every technique but forward intersection measures a point with one click in one viewer. */
    public final boolean isMeasureIn1Viewer() {
        // Every click is therefore its own point, unless the technique is forward intersection,
        // which needs clicks in two viewers to triangulate.
        return !ViewCursorProperties.isForwardIntersection(getMeasureTechnique());
    }

    public final double getFixedDistanceLength() {
        MeasurePanelListener p = firstPanel();
        // Same rule as getMeasureTechnique: the first panel's value wins over the stored one.
        return p != null ? p.getFixedDistanceLength() : fixedDistanceLength;
    }

    public final boolean getCatenaryStraightLine() {
        return catenaryStraightLine;
    }

    public final boolean getCopyMultipleParts() {
        return copyMultipleParts;
    }

    public final boolean getLimitToPointCloudSelection() {
        return limitToPointCloudSelection;
    }

    // ---------------------------------------------------------------------------------------
    // Object box sizes (DragBoxContext for the 3D object panel)
    // ---------------------------------------------------------------------------------------

    public final DragBoxPanel getDragBoxPanel() {
        // Created on first use and kept from then on.
        if (dragBoxPanel == null) {
            dragBoxPanel = new DragBoxPanel(this, true);
        }
        return dragBoxPanel;
    }

    @Override
    public final SpatialBox getDisplayBox(String viewCRS, String hotspotName) {
        return control == null ? null : control.getDisplayBox(viewCRS);
    }

    @Override
    public final void setDisplayBox(SpatialBox box, String hotspotName, boolean isFinal) {
        if (control == null || box == null) {
            return;
        }
        control.setDisplayBox(box);
        // Labels follow every change, but listeners hear about the new box only on the final step;
        // intermediate steps just update the panel sizes and repaint.
        setLabels();
        if (isFinal) {
            fireMeasureObject();
        }
        if (dragBoxPanel != null) {
            dragBoxPanel.setSizeDisplayBox();
        }
        renderViewers();
    }

    @Override
    public final DisplayHotspotList getDisplayHandles(String viewerId) {
        return control == null ? null : control.getDisplayHandles(viewerId);
    }

    @Override
    public final boolean getShowBoxSizes() {
        return measureGraphicAttributes.getShowBoxSizes();
    }

    @Override
    public final void setShowBoxSizes(boolean show) {
        measureGraphicAttributes.setShowBoxSizes(show);
        renderViewers();
    }

    @Override
    public final boolean getKeep3DRatio() {
        return measureGraphicAttributes.getKeep3DRatio();
    }

    @Override
    public final void setKeep3DRatio(boolean keep) {
        measureGraphicAttributes.setKeep3DRatio(keep);
    }

    @Override
    public final void renderViewers() {
        repaintAllViewers(false, false);
    }

    private SpatialBox currentBox() {
        // The box is read in the internal metric CRS, so sizes taken from it are in metres.
        return control == null ? null : control.getDisplayBox(INTERN_CRS);
    }

    private static String boxSize(double halfSize) {
        // Box sizes are half-extents, so they are doubled for display: a half size of 1.25 is
        // shown as 2.5, with two decimals.
        return Numbers.doubleToString(2.0 * halfSize, 2);
    }

    @Override
    public final String getObjectLength() {
        SpatialBox b = currentBox();
        return b != null ? boxSize(b.getSizeX()) : measureGraphicAttributes.getObjectLength();
    }

    @Override
    public final String getObjectWidth() {
        SpatialBox b = currentBox();
        return b != null ? boxSize(b.getSizeY()) : measureGraphicAttributes.getObjectWidth();
    }

    @Override
    public final String getObjectHeight() {
        SpatialBox b = currentBox();
        return b != null ? boxSize(b.getSizeZ()) : measureGraphicAttributes.getObjectHeight();
    }

    public final void setObjectLength(String value) {
        measureGraphicAttributes.setObjectLength(value);
    }

    public final void setObjectWidth(String value) {
        measureGraphicAttributes.setObjectWidth(value);
    }

    public final void setObjectHeight(String value) {
        measureGraphicAttributes.setObjectHeight(value);
    }

    /** Applies the object sizes of the graphic attributes (metres) to the measured box. */
    public final void resizeObject() {
        // Each of the three sizes from the attributes is applied on its own; invalid ones are
        // skipped with a warning and the others still apply.
        SpatialBox b = currentBox();
        if (b == null) {
            return;
        }
        applySize(b, measureGraphicAttributes.getObjectLength(), 0);
        applySize(b, measureGraphicAttributes.getObjectWidth(), 1);
        applySize(b, measureGraphicAttributes.getObjectHeight(), 2);
        setDisplayBox(b, null, true);
    }

    private static void applySize(SpatialBox b, String value, int axis) {
        try {
            // Commas are taken as decimal points and the value is halved, so "3,5" becomes a half
            // size of 1.75. Zero or negative values are ignored, and an unparsable or null value
            // ends in the warning.
            double half = 0.5 * Double.parseDouble(value.trim().replace(',', '.'));
            if (half <= 0) {
                return;
            }
            if (axis == 0) b.setSizeX(half); else if (axis == 1) b.setSizeY(half); else b.setSizeZ(half);
        } catch (Exception e) {
            Message.printWarning("MeasureManager", "Invalid object size '" + value + "'");
        }
    }

    @Override
    public final void setLengthSpatialBox(double length) {
        setBoxSize(length, 0);
    }

    @Override
    public final void setWidthSpatialBox(double width) {
        setBoxSize(width, 1);
    }

    @Override
    public final void setHeightSpatialBox(double height) {
        setBoxSize(height, 2);
    }

    private void setBoxSize(double size, int axis) {
        SpatialBox b = currentBox();
        // Non-positive sizes and a missing box are ignored.
        if (b == null || size <= 0) {
            return;
        }
        double half = 0.5 * size;
        double[] s = {b.getSizeX(), b.getSizeY(), b.getSizeZ()};
        // With keep-3D-ratio, every axis scales by the new half size over the old half size of the
        // chosen axis; otherwise only that axis changes. Example: halves 2, 1, 0.5 and a length of
        // 8 give half 4 and factor 2, so 4, 2, 1 with the ratio kept and 4, 1, 0.5 without.
        double factor = half / s[axis];
        for (int i = 0; i < 3; i++) {
            s[i] = (i == axis) ? half : (getKeep3DRatio() ? s[i] * factor : s[i]);
        }
        b.setSizeX(s[0]);
        b.setSizeY(s[1]);
        b.setSizeZ(s[2]);
        setDisplayBox(b, null, true);
    }

    /** Back to the size of the symbol of the 3D model (model box only). */
    @Override
    public final void resetSize() {
        SpatialBox b = currentBox();
        String resourceId = measureGraphicAttributes.getGraphicAttributes().getModelResourceId();
        if (b == null || resourceId == null) {
            return;
        }
        // The model size comes from the GL viewer. The returned point is taken as half sizes and
        // copied straight into the box.
        OPoint3D half = measureModelManager.getSizeSpatialBox(getGLViewer(), resourceId);
        if (half == null) {
            return;
        }
        b.setSizeX(half.getX());
        b.setSizeY(half.getY());
        b.setSizeZ(half.getZ());
        setDisplayBox(b, null, true);
    }

    /** Puts the bottom of the measured box on the ground height of the 3D viewer. */
    @Override
    public final Range dropToGround(String[] view) {
        MapViewer viewer = getMap3DViewer();
        // Needs the 3D viewer, its ground height, its view CRS and a control. The box is read in
        // the viewer's CRS, so the ground height and the box Z are in the same units.
        if (viewer == null || viewer.getGroundHeight() == null || viewer.getViewCRS() == null || control == null) {
            return null;
        }
        SpatialBox b = control.getDisplayBox(viewer.getViewCRS());
        if (b == null) {
            return null;
        }
        double ground = viewer.getGroundHeight();
        OPoint3D origin = b.getOrigin();
        // The origin is lifted half a box height above the ground, so with half-extent sizes the
        // bottom rests on the ground. Example: ground 10 and half height 1.5 give origin Z 11.5
        // and the range 10 to 13.
        b.setOrigin(new OPoint3D(origin.getX(), origin.getY(), ground + b.getSizeZ(), true));
        setDisplayBox(b, null, true);
        return Range.create(ground, ground + 2.0 * b.getSizeZ());
    }

    // ---------------------------------------------------------------------------------------
    // Image overlay of the pixel measurement (through the MeasurePixelListener)
    // ---------------------------------------------------------------------------------------

    private GraphicAttributes attributes() {
        return measureGraphicAttributes.getGraphicAttributes();
    }

    public final void setImagePhotoOverlay(String base64Image) {
        // A new image resets all three picked pixels, so picking starts again from the first one.
        attributes().setImagePhotoOverlay(base64Image);
        attributes().setImagePhotoPixel1(null);
        attributes().setImagePhotoPixel2(null);
        attributes().setImagePhotoPixel3(null);
    }

    /** Sets the next unset image pixel (of the three) picked in the image. */
    public final void setImagePhotoPixelPoint(double x, double y) {
        GraphicAttributes a = attributes();
        com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble p = new com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble(x, y);
        // Fills the first empty slot. Once all three are set, further picks are ignored until
        // changeImagePhotoPixelPoint is called or a new image is set.
        if (a.getCoordImagePhotoPixel1() == null) {
            a.setImagePhotoPixel1(p);
        } else if (a.getCoordImagePhotoPixel2() == null) {
            a.setImagePhotoPixel2(p);
        } else if (a.getCoordImagePhotoPixel3() == null) {
            a.setImagePhotoPixel3(p);
        }
    }

    public final void changeImagePhotoPixelPoint(int index, double x, double y) {
        com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble p = new com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble(x, y);
        // Indices other than 0, 1 and 2 are ignored.
        if (index == 0) {
            attributes().setImagePhotoPixel1(p);
        } else if (index == 1) {
            attributes().setImagePhotoPixel2(p);
        } else if (index == 2) {
            attributes().setImagePhotoPixel3(p);
        }
    }

    /**
     * Warps the image onto the photo of the viewer of the pixel measurement: the three picked
     * image pixels are mapped to the photo pixels of the three measured points.
     */
    public final boolean setImageOverlay() {
        GraphicAttributes a = attributes();
        MapViewer viewer = getImageViewer(a.getImagePhotoId());
        // Needs a pixel listener, the viewer whose id was stored as photo id, an image and a
        // control. It then also needs at least three photo pixels from the control and all three
        // picked image pixels, otherwise it returns false.
        if (pixelListener == null || viewer == null || a.getImagePhotoOverlay() == null || control == null) {
            return false;
        }
        ArrayList<OPoint3D> photoPixels = control.getPixelPoints();
        com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble[] src = {a.getCoordImagePhotoPixel1(), a.getCoordImagePhotoPixel2(), a.getCoordImagePhotoPixel3()};
        if (photoPixels == null || photoPixels.size() < 3 || src[0] == null || src[1] == null || src[2] == null) {
            return false;
        }
        ArrayList<Point2D.Double> tsrc = new ArrayList<Point2D.Double>();
        ArrayList<Point2D.Double> tdst = new ArrayList<Point2D.Double>();
        // Pairs the i-th picked image pixel with the i-th photo pixel; only the first three photo
        // pixels are used.
        for (int i = 0; i < 3; i++) {
            tsrc.add(new Point2D.Double(src[i].getX(), src[i].getY()));
            tdst.add(new Point2D.Double(photoPixels.get(i).getX(), photoPixels.get(i).getY()));
        }
        // The stored image is Base64 text; malformed text makes the decoder throw
        // IllegalArgumentException, which reaches the caller.
        byte[] bytes = Base64.getDecoder().decode(a.getImagePhotoOverlay());
        ImageLoaderJPG image = new ImageLoaderJPG(bytes, 0, bytes.length, null, null);
        return pixelListener.setTriangleOverlay(viewer, image, tsrc, tdst);
    }

    public final void setImageOverlayTransparency(double transparency) {
        MapViewer viewer = getImageViewer(attributes().getImagePhotoId());
        if (pixelListener != null && viewer != null) {
            pixelListener.setTriangleTransparency(viewer, transparency);
        }
    }

    public final void clearImageOverlay() {
        if (pixelListener != null) {
            pixelListener.clearTriangleOverlay();
        }
    }
}
