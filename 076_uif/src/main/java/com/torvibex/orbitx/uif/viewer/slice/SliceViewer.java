/*
 * Builds a second viewer that shares the parent's background, client and layer list factory, and
 * shows the parent's data clipped to a thin box. A slice action arms a place-point function in the
 * parent. Each placed point reaches pointPlaced, which asks SliceViewUtils for the slice centre.
 * doClipByHeight then builds the box from that centre, the slice view direction and the slider
 * percentage. The slider and the clip checkbox re-run the clip, and the constructor reads back the
 * control state that getStateProperties writes. close hands the parent back its function and clip,
 * and detaches measuring, the overlay and the background hook.
 */
package com.torvibex.orbitx.uif.viewer.slice;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbitx.uif.sliceview.SliceViewOptions;
import com.torvibex.orbitx.uif.sliceview.SliceViewUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.BackgroundColorFunction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * A slice of the 3D view: a second, parallel-projection viewer showing the data of the parent
 * viewer clipped to a thin box. The slice is defined by placing 1 to 3 points in the parent
 * viewer (see SliceViewOptions); the thickness is a percentage of the view height. The parent can
 * be clipped to the same box, and the slice viewer can measure with the shared measure function.
 */
public class SliceViewer implements PlacePointFunction3DListener {

    public static final String VIEWER_ID = "sliceViewer";

    /**
     * Keys of the Properties written by getStateProperties and read back by the constructor; all
     * values are stored as strings.
     */
    private static final String STATE_PERCENT = "percentMaxHeight";
    private static final String STATE_CLIP_PARENT = "clipParent";
    private static final String STATE_SHOW_MEASUREMENTS = "showMeasurements";

    private final UIFDesktop desktop;
    private final Viewer parent;
    private final String parentType;
    private final Viewer viewer;
    private final DefaultViewComponent viewComponent;
    private final BasicFunctionGroup functionGroup;
    private final PanFunction3D panFunction;
    private final PlacePointFunction3D placePointFunction;
    /**
     * The function that was active in the parent when this viewer was built; the parent returns to
     * it after a slice is placed and on close, or to its default function when this is null.
     */
    private final ViewportFunction parentFunction;

    private final JPanel northPanel;
    private final JPanel clipParentPanel;
    private final JPanel centerPanel;
    private final JSlider heightSlider;
    private final JCheckBox clipParentCheckBox;
    private final JCheckBox showMeasurementsCheckBox;

    /**
     * Remembered so that close can unregister the slice view component from it.
     */
    private BackgroundColorFunction backgroundFunction;
    /**
     * Non-null only while setUseMeasureFunctionality(true) has found the parent's
     * MeasureFunction3D; the same object is added to this viewer's function group.
     */
    private MeasureFunction3D measureFunction;
    /**
     * Stops addMeasureOverlay from adding the overlay twice and tells close whether to remove it.
     */
    private boolean measureOverlayAdded;
    /**
     * Mode chosen by the last startPlacing call; pointPlaced hands it to SliceViewUtils together
     * with the place-point function.
     */
    private int sliceType = SliceViewOptions.CREATE_DEFAULT;
    /**
     * Centre of the current slice; null until a slice has been placed, and doClipByHeight does
     * nothing while it is null.
     */
    private OPoint3D sliceCenter;

    /**
     * @param clipParent whether the parent is clipped to the slice by default
     * @param parentType "horizontal", "vertical" or "other": the kind of slice, used for the defaults
     * @param state the state of a previous slice viewer (see getStateProperties), or null
     */
    public SliceViewer(UIFDesktop desktop, Viewer parent, boolean clipParent, String parentType, Properties state) {
        this.desktop = desktop;
        this.parent = parent;
        this.parentType = parentType;
        // A null state becomes an empty Properties, so every getProperty below falls back to its
        // default.
        Properties properties = state != null ? state : new Properties();

        // The slice gets its own viewer group and preferences, while background, client and layer
        // list factory come from the parent, so both views draw the same data.
        BasicViewerGroup group = new BasicViewerGroup();
        viewer = new Viewer(group, new BasicViewerPreferences());
        viewer.setViewerId(VIEWER_ID);
        viewer.setName(Settings.getLanguage("uif.slice.viewer.name", "Slice"));
        group.addViewer(viewer);
        viewer.setViewBackground(parent.getViewBackground());
        viewer.setOrbitClient(parent.getOrbitClient());
        viewer.setViewportLayerListFactory(parent.getViewportLayerListFactory());
        viewComponent = new DefaultViewComponent(viewer);
        viewer.setViewComponent(viewComponent);
        new Repainter(parent, viewer);

        ViewportFunctionManager parentManager = parent.getViewFunctionManager();
        // A separate function manager bound to the slice component, reusing the parent's
        // application and preference manager; pan is both its default and its first active
        // function.
        ViewportFunctionManager functionManager = new ViewportFunctionManager(parentManager.getApplication(),
                parentManager.getPreferenceManager(), viewComponent);
        viewer.setViewFunctionManager(functionManager);
        functionGroup = new BasicFunctionGroup(functionManager, "BasicFunctionGroup");
        functionManager.add(functionGroup);
        panFunction = new PanFunction3D(viewer, functionGroup);
        functionGroup.addFunction(panFunction);
        functionManager.setDefaultFunction(panFunction);
        functionManager.setActiveFunction(panFunction);

        // Read before any slice action changes the parent, so this is the function to return to
        // once point placement ends.
        parentFunction = parentManager.getActiveFunction();
        // Points are placed in the parent viewer and reported to this object through pointPlaced;
        // when placement finishes, the place-point function hands control back to parentFunction.
        placePointFunction = new PlacePointFunction3D(parent, null, this);
        placePointFunction.setFinishFunction(parentFunction);

        // Thickness in percent of the view height, from 1 to 100; a saved value wins, otherwise
        // horizontal slices start at 10 and others at 5. A saved value that is not an integer
        // makes parseInt throw, and one outside 1..100 is rejected by the slider model.
        heightSlider = new JSlider(1, 100, Integer.parseInt(properties.getProperty(STATE_PERCENT, "horizontal".equals(parentType) ? "10" : "5")));
        heightSlider.setToolTipText(Settings.getLanguage("uif.slice.viewer.thickness", "Slice thickness (% of view height)"));
        heightSlider.addChangeListener(e -> {
            // Only the final value of a drag re-clips, so the box is not rebuilt for every
            // intermediate tick.
            if (!heightSlider.getValueIsAdjusting()) {
                doClipByHeight();
            }
        });
        showMeasurementsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("uif.slice.viewer.show_measurements", "Show measurements"),
                Boolean.parseBoolean(properties.getProperty(STATE_SHOW_MEASUREMENTS, "true")));
        showMeasurementsCheckBox.addActionListener(e -> {
            SliceViewUtils.setShowMeasurements(viewer, showMeasurementsCheckBox.isSelected());
            viewComponent.render(true);
        });
        // Applies the restored checkbox state once, because the action listener above runs only
        // when the box is toggled.
        SliceViewUtils.setShowMeasurements(viewer, showMeasurementsCheckBox.isSelected());
        clipParentCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("uif.slice.viewer.clip_parent", "Clip 3D view"),
                Boolean.parseBoolean(properties.getProperty(STATE_CLIP_PARENT, "" + clipParent)));
        // Toggling re-runs the clip, which either clips the parent to the box or clears the
        // parent's clip.
        clipParentCheckBox.addActionListener(e -> doClipByHeight());

        // The north panel holds the thickness and measurement controls, the clip checkbox has its
        // own panel, and the centre panel holds the slice view; callers place all three through
        // the getters.
        northPanel = OrbitComponents.createPanel(new HorizontalLayout());
        northPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.slice.viewer.label.thickness", "Thickness")), HorizontalLayout.place(5));
        northPanel.add(heightSlider, HorizontalLayout.place(5, true));
        northPanel.add(showMeasurementsCheckBox, HorizontalLayout.place(5));
        clipParentPanel = OrbitComponents.createPanel(new HorizontalLayout());
        clipParentPanel.add(clipParentCheckBox, HorizontalLayout.place(5));
        centerPanel = OrbitComponents.createPanel(new BorderLayout());
        centerPanel.add(viewComponent.getComponent(), BorderLayout.CENTER);
    }

    public final JComponent getNorthPanel() {
        return northPanel;
    }

    public final JComponent getClipParentPanel() {
        return clipParentPanel;
    }

    public final JComponent getCenterPanel() {
        return centerPanel;
    }

    public final Viewer getSliceViewer() {
        return viewer;
    }

    /**
     * Only the three controls are saved, not the slice itself, so a viewer rebuilt from this state
     * starts without a slice.
     */
    public final Properties getStateProperties() {
        Properties properties = new Properties();
        properties.setProperty(STATE_PERCENT, "" + heightSlider.getValue());
        properties.setProperty(STATE_CLIP_PARENT, "" + clipParentCheckBox.isSelected());
        properties.setProperty(STATE_SHOW_MEASUREMENTS, "" + showMeasurementsCheckBox.isSelected());
        return properties;
    }

    /** TRUE renders the slice at full quality, FALSE with the fast rendering. */
    public final void setTypeRendering(Boolean fullQuality) {
        // Null is not TRUE and so selects fast rendering.
        viewComponent.setFastRender(!Boolean.TRUE.equals(fullQuality));
    }

    /** Lets the slice viewer measure with the measure function of the parent. */
    public final void setUseMeasureFunctionality(boolean use) {
        // Adding needs both a measure manager and a MeasureFunction3D in the parent; if either is
        // missing, measureFunction stays null and a later call may try again. Removing also works
        // when the manager has gone.
        MeasureManager manager = desktop.getMeasureManager();
        if (use && measureFunction == null && manager != null) {
            measureFunction = (MeasureFunction3D) parent.getViewFunctionManager().findFunction(MeasureFunction3D.class);
            if (measureFunction != null) {
                functionGroup.addFunction(measureFunction);
                manager.addViewer(viewer);
            }
        } else if (!use && measureFunction != null) {
            functionGroup.removeFunction(measureFunction);
            if (manager != null) {
                manager.removeViewer(viewer);
            }
            measureFunction = null;
        }
    }

    public final void addSliceViewerToBackgroundFunction(BackgroundColorFunction function) {
        // Passing null clears the remembered function, so close skips the removal.
        backgroundFunction = function;
        if (function != null) {
            function.addViewportComponent(viewComponent);
        }
    }

    /** Shows the measurements of the measure manager in the slice. */
    public final void addMeasureOverlay() {
        // After the first successful call, later calls do nothing; close removes the overlay
        // again.
        MeasureManager manager = desktop.getMeasureManager();
        if (manager != null && !measureOverlayAdded) {
            viewComponent.addDynamicViewOverlay(manager.getMeasureOverlay());
            measureOverlayAdded = true;
        }
    }

    // -------------------------------------------------------------------------------------------
    // Defining the slice by points in the parent viewer
    // -------------------------------------------------------------------------------------------

    private void startPlacing(int type) {
        // A new mode forgets the old centre, so slider and checkbox changes leave the clip boxes
        // as they are until the new slice has been placed.
        sliceType = type;
        sliceCenter = null;
        // SliceViewUtils arms placePointFunction in the parent for this mode.
        SliceViewUtils.setCreateSliceFunction(type, placePointFunction, parent);
    }

    /**
     * The slice actions differ only in the mode constant they pass to startPlacing.
     */
    public final void doHorizontalSlice1ClickAction() {
        startPlacing(SliceViewOptions.CREATE_HOR_SLICE_1CLICK);
    }

    public final void doVerticalSlice2ClicksAction() {
        startPlacing(SliceViewOptions.CREATE_VER_SLICE_2CLICKS);
    }

    public final void doOtherSlice3ClicksAction() {
        startPlacing(SliceViewOptions.CREATE_SLICE_3CLICKS);
    }

    public final void doViewCursorSlice1ClickAction() {
        startPlacing(SliceViewOptions.CREATE_SLICE_VIEWCURSOR);
    }

    public final void doPerpendicularSlice3ClicksAction() {
        startPlacing(SliceViewOptions.CREATE_SLICE_PERPENDICULAR);
    }

    public final void doHorizontalSlice3ClicksAction() {
        startPlacing(SliceViewOptions.CREATE_HOR_SLICE_3CLICKS);
    }

    /**
     * The parent switched to select, pan or measure: a slice still being defined is abandoned and
     * the slice viewer follows with pan or, when it measures, with the measure function.
     */
    public final void activatedPlacePointFunction() {
        // Points already placed are dropped, so an unfinished slice has to be started again.
        placePointFunction.clearPoints();
        ViewportFunction active = parent.getActiveFunction();
        // Measure is mirrored only when setUseMeasureFunctionality has supplied the function;
        // every other parent function puts the slice viewer back on pan.
        if (active instanceof MeasureFunction3D && measureFunction != null) {
            viewer.getViewFunctionManager().setActiveFunction(measureFunction);
        } else {
            viewer.getViewFunctionManager().setActiveFunction(panFunction);
        }
    }

    @Override
    public final void pointPlaced(PlacePointFunction3D function, OPoint3D point) {
        // Runs for every placed point and returns early until SliceViewUtils accepts the points
        // for the current mode.
        if (!SliceViewUtils.canCreateSliceView(sliceType, function)) {
            return;
        }
        OPoint3D center = SliceViewUtils.pointPlaced(sliceType, function, parent, viewer);
        // When no centre can be computed, the parent keeps the place-point function active, so the
        // user can place points again.
        if (center == null) {
            Message.printWarning("SliceViewer", "Unable to place the slice view");
            return;
        }
        sliceCenter = center;
        doClipByHeight();
        // Once the slice is built, the parent goes back to its captured function, or to its
        // default when none was active at construction.
        parent.getViewFunctionManager().setActiveFunction(parentFunction != null ? parentFunction : parent.getDefaultFunction());
    }

    @Override
    public final void finishedPointPlacement(PlacePointFunction3D function) {
    }

    /** Clips the slice (and the parent when asked) to a box of the chosen thickness around the slice. */
    public final void doClipByHeight() {
        // Without a centre or a display projection there is nothing to build the box from.
        if (sliceCenter == null || viewer.getDisplayViewProjection() == null) {
            return;
        }
        // The box lies around the centre along the slice's view direction; a slider value of 10
        // asks for a slab 10% of the view height thick.
        SpatialBox box = SliceViewUtils.createSliceBox(viewer, sliceCenter, viewer.getDisplayViewProjection().getViewDirection(), heightSlider.getValue());
        SliceViewUtils.setViewClipBox(viewer, box);
        // The same box is also used as the slice viewer's view cursor.
        SliceViewUtils.setViewCursor(viewer, box);
        // The parent gets the same box only when the checkbox is set; otherwise an existing parent
        // clip is cleared, so unchecking removes it.
        if (clipParentCheckBox.isSelected()) {
            SliceViewUtils.setViewClipBox(parent, box);
            parent.getViewComponent().render(true);
        } else if (parent.getViewClip() != null) {
            SliceViewUtils.clearClipParent(parent);
        }
        viewComponent.render(true);
    }

    /** Releases the slice viewer; the parent loses the slice clip and the place-point function. */
    public final void close() {
        // The parent is switched back only if it is still in place-point mode, so a function
        // chosen meanwhile is kept.
        if (parent.getActiveFunction() == placePointFunction) {
            parent.getViewFunctionManager().setActiveFunction(parentFunction != null ? parentFunction : parent.getDefaultFunction());
        }
        placePointFunction.close();
        // The parent can only have been clipped if the box is checked and a slice was placed.
        if (clipParentCheckBox.isSelected() && sliceCenter != null) {
            SliceViewUtils.clearClipParent(parent);
        }
        // Measuring, the overlay and the background link are detached first, and the view
        // component is closed last because those steps still use it.
        setUseMeasureFunctionality(false);
        if (measureOverlayAdded && desktop.getMeasureManager() != null) {
            viewComponent.removeDynamicViewOverlay(desktop.getMeasureManager().getMeasureOverlay());
        }
        if (backgroundFunction != null) {
            backgroundFunction.removeViewportComponent(viewComponent);
        }
        viewComponent.close();
    }
}
