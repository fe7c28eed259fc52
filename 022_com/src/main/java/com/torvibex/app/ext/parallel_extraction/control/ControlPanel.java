/*
 * Drives parallel extraction from a Swing button bar and two point-placing functions. Start arms a
 * function in the 3D view. Once two points are placed, pointPlaced creates the
 * ParallelExtractionDataType, which holds the slices and feature lines, and showCurrentSlice clips
 * a separate slice viewer to that slice. Add points arms a second function in the slice viewer,
 * and each point it places becomes a feature coordinate. The navigation, step, delete, save and
 * close buttons call the data type and show the slice again. The slice viewer and overlays exist
 * only once setTabPanel finds a 3D viewer, and enabledButtons keeps every button in step with
 * dataType and the slice counter.
 */
package com.torvibex.app.ext.parallel_extraction.control;

import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.panorama.publics.IViewerListener;
import com.torvibex.app.ext.parallel_extraction.ParallelExtractionExtension;
import com.torvibex.app.ext.parallel_extraction.datatype.ParallelExtractionDataType;
import com.torvibex.app.ext.parallel_extraction.overlay.FeatureMap2DOverlay;
import com.torvibex.app.ext.parallel_extraction.overlay.FeatureMap3DOverlay;
import com.torvibex.app.ext.parallel_extraction.overlay.FeaturePanoViewerOverlay;
import com.torvibex.app.ext.parallel_extraction.overlay.FeatureSliceOverlay;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.sliceview.SliceViewUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The tab of the parallel extraction: the start slice is placed with two points in the 3D view,
 * the feature points are placed in the slice viewer, and the slice steps forward (small, normal or
 * large step) and back along the features; the feature lines are saved in the recordable line
 * data set.
 */
public final class ControlPanel implements ActionListener, PlacePointFunction3DListener, IViewerListener {

    /**
     * Language keys with English defaults, read once when the class loads.
     */
    public static final String PARALLEL_EXTRACTION_NAME = Settings.getLanguage("parallel_extraction.name", "Parallel Extraction");
    public static final String PARALLEL_EXTRACTION_LABEL = Settings.getLanguage("parallel_extraction.label", "Parallel");

    private final ParallelExtractionExtension extension;
    /**
     * Null until the start slice is placed and again after Close; enabledButtons disables every
     * button that uses it while it is null, which keeps actionPerformed from reaching it.
     */
    private ParallelExtractionDataType dataType;

    private final JPanel mainPanel;
    private final JButton startButton, addPointButton, firstButton, previousButton, nextButton, lastButton;
    private final JButton smallStepButton, normalStepButton, largeStepButton, deleteSliceButton, saveButton, closeButton;

    /**
     * The slice viewer, its component, the 3D viewer and both point functions are set only in
     * setTabPanel, and stay null until a 3D view exists.
     */
    private Viewer sliceViewer;
    private DefaultViewComponent sliceViewerComponent;
    private Viewer map3DViewer;
    private PlacePointFunction3D startFunction;
    private PlacePointFunction3D featurePointFunction;
    /**
     * Ids of the photo viewers that already carry an overlay, so changedViewers adds at most one
     * overlay per viewer however often it runs.
     */
    private final HashSet<Integer> overlaidPhotoViewers;

    /**
     * Copied from the extension at construction; setSliceThickness changes only this copy and then
     * shows the current slice again with the new thickness.
     */
    private double sliceThickness;
    private boolean showSliceBox;

    public ControlPanel(ParallelExtractionExtension extension) {
        this.extension = extension;
        this.sliceThickness = extension.getSliceThickness();
        this.showSliceBox = extension.showSliceBox();
        this.overlaidPhotoViewers = new HashSet<>();

        startButton = button(Settings.getLanguage("parallel_extraction.button.start", "Start slice"));
        addPointButton = button(Settings.getLanguage("parallel_extraction.button.add_point", "Add points"));
        firstButton = button("|<");
        previousButton = button("<");
        nextButton = button(">");
        lastButton = button(">|");
        smallStepButton = button(Settings.getLanguage("parallel_extraction.button.small_step", "Small step"));
        normalStepButton = button(Settings.getLanguage("parallel_extraction.button.normal_step", "Normal step"));
        largeStepButton = button(Settings.getLanguage("parallel_extraction.button.large_step", "Large step"));
        deleteSliceButton = button(Settings.getLanguage("parallel_extraction.button.delete_slice", "Delete slice"));
        saveButton = button(Settings.getLanguage("parallel_extraction.button.save", "Save"));
        closeButton = button(Settings.getLanguage("parallel_extraction.button.close", "Close"));

        JPanel buttons = OrbitComponents.createPanel(new HorizontalLayout());
        JButton[] all = { startButton, addPointButton, firstButton, previousButton, nextButton, lastButton,
            smallStepButton, normalStepButton, largeStepButton, deleteSliceButton, saveButton, closeButton };
        for (JButton b : all) {
            buttons.add(b, HorizontalLayout.place(5));
        }
        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(buttons, BorderLayout.NORTH);
        // The buttons must exist before these two calls, because both of them read the button
        // fields; without a 3D view the panel shows only the button bar until setTabPanel is
        // called again.
        setTabPanel();
        enabledButtons();
    }

    /**
     * Every button reports to this panel, and actionPerformed tells them apart by object identity.
     */
    private JButton button(String text) {
        JButton b = OrbitComponents.createButton(text);
        b.addActionListener(this);
        return b;
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    public ParallelExtractionExtension getExtension() {
        return extension;
    }

    public UIFDesktop getDesktop() {
        return extension.getDesktop();
    }

    public ParallelExtractionDataType getDataType() {
        return dataType;
    }

    public ViewerComponent getMap3DViewerComponent() {
        return getDesktop().getViewerComponent3D();
    }

    public Viewer getMap3DViewer() {
        ViewerComponent component = getMap3DViewerComponent();
        return component == null ? null : component.getViewer();
    }

    public I_ViewportComponent getMap2DViewerComponent() {
        return getDesktop().getViewportComponent2D();
    }

    public Viewer getSliceViewer() {
        return sliceViewer;
    }

    public ViewerComponent getSliceViewerComponent() {
        return sliceViewerComponent;
    }

    public double getSliceThickness() {
        return sliceThickness;
    }

    public void setSliceThickness(double sliceThickness) {
        this.sliceThickness = sliceThickness;
        showCurrentSlice();
    }

    public boolean showSliceBox() {
        return showSliceBox;
    }

    public void showSliceBox(boolean show) {
        this.showSliceBox = show;
        render();
    }

    /** A slice is shown in the slice viewer. */
    public boolean isSliceVisible() {
        // The view clip is set only by showCurrentSlice and removed by Close, so this is false
        // before the first slice and after closing.
        return dataType != null && sliceViewer != null && sliceViewer.getViewClip() != null;
    }

    /** No feature point is being moved here: the overlays draw the stored points. */
    public CRSCoordinate getMovedPoint() {
        return null;
    }

    /** No feature point has the focus (ids start at 1). */
    public int getFocusFeaturePointId() {
        return 0;
    }

    public void calculateStepCoordinates() {
        if (dataType != null) {
            dataType.calculateStepCoordinates();
            render();
        }
    }

    /**
     * Joins the 3D view once the program has one: the slice viewer shows the point cloud of the 3D
     * view, and the overlays draw the features in the slice, 3D and 2D views.
     */
    public void setTabPanel() {
        Viewer map3D = getMap3DViewer();
        // Returns when there is no 3D viewer yet, or when the panel has already joined this one;
        // repeated calls therefore never build a second slice viewer or add duplicate overlays.
        if (map3D == null || map3D == map3DViewer) {
            return;
        }
        map3DViewer = map3D;
        BasicViewerGroup group = new BasicViewerGroup();
        // The slice viewer has its own group and preferences but shares the 3D view's background,
        // client and layer list factory, so it draws the same data.
        sliceViewer = new Viewer(group, new BasicViewerPreferences());
        sliceViewer.setViewerId("parallelExtractionSliceViewer");
        sliceViewer.setName(PARALLEL_EXTRACTION_NAME);
        group.addViewer(sliceViewer);
        sliceViewer.setViewBackground(map3D.getViewBackground());
        sliceViewer.setOrbitClient(map3D.getOrbitClient());
        sliceViewer.setViewportLayerListFactory(map3D.getViewportLayerListFactory());
        sliceViewerComponent = new DefaultViewComponent(sliceViewer);
        sliceViewer.setViewComponent(sliceViewerComponent);
        ViewportFunctionManager parentManager = map3D.getViewFunctionManager();
        // The new function manager takes the 3D manager's application and preference manager but
        // is bound to the slice component; panning is both the default and the active function
        // until Add points replaces it.
        ViewportFunctionManager functionManager = new ViewportFunctionManager(parentManager.getApplication(),
                parentManager.getPreferenceManager(), sliceViewerComponent);
        sliceViewer.setViewFunctionManager(functionManager);
        BasicFunctionGroup functionGroup = new BasicFunctionGroup(functionManager, "BasicFunctionGroup");
        functionManager.add(functionGroup);
        PanFunction3D panFunction = new PanFunction3D(sliceViewer, functionGroup);
        functionGroup.addFunction(panFunction);
        functionManager.setDefaultFunction(panFunction);
        functionManager.setActiveFunction(panFunction);
        // Both placement functions report to this panel, and pointPlaced tells them apart by
        // identity: one places in the 3D view, the other in the slice viewer.
        startFunction = new PlacePointFunction3D(map3D, null, this);
        featurePointFunction = new PlacePointFunction3D(sliceViewer, null, this);
        mainPanel.add(sliceViewerComponent.getComponent(), BorderLayout.CENTER);
        mainPanel.revalidate();

        // The overlays are built with this panel and never stored here; the 2D overlay is added
        // only if a 2D viewport exists at this moment.
        new FeatureSliceOverlay(this);
        new FeatureMap3DOverlay(this);
        if (getMap2DViewerComponent() != null) {
            new FeatureMap2DOverlay(this);
        }
        // The Start button depends on map3DViewer, which has just been set.
        enabledButtons();
    }

    /** Draws the features in the photo viewers of the panorama viewer, now and when they change. */
    public void addPanoramaListeners() {
        IPanoramaViewer panoramaViewer = PanoramaExtensionUtils.getDefaultPanoramaViewer(extension.getApplication());
        if (panoramaViewer == null) {
            return;
        }
        // The listener covers photo viewers added later; the direct call below overlays the ones
        // that already exist.
        panoramaViewer.addViewerListener(this);
        changedViewers(panoramaViewer);
    }

    @Override
    public void changedViewers(IPanoramaViewer panoramaViewer) {
        for (int i = 0; i < panoramaViewer.getPhotoViewerCount(); i++) {
            IPhotoViewer photoViewer = panoramaViewer.getPhotoViewer(i);
            // HashSet.add returns false for an id already seen, so no viewer gets a second
            // overlay; a viewer without a spatial viewer is skipped now and picked up on a later
            // change.
            if (photoViewer.getSpatialViewer() != null && overlaidPhotoViewers.add(photoViewer.getViewerId())) {
                new FeaturePanoViewerOverlay(this, photoViewer.getSpatialViewer());
            }
        }
    }

    @Override
    public void changedViewerMode(IPanoramaViewer panoramaViewer, IPhotoViewer photoviewer) {
    }

    public void enabledButtons() {
        // The && checks below stop at open, so dataType is never dereferenced while it is null.
        boolean open = dataType != null;
        startButton.setEnabled(map3DViewer != null && !open);
        addPointButton.setEnabled(open);
        // At slice 0, First, Previous and Delete slice are off; Next and Last are on only while
        // the counter is below getMaximumSliceId.
        firstButton.setEnabled(open && dataType.getSliceCounter() > 0);
        previousButton.setEnabled(open && dataType.getSliceCounter() > 0);
        nextButton.setEnabled(open && dataType.getSliceCounter() < dataType.getMaximumSliceId());
        lastButton.setEnabled(open && dataType.getSliceCounter() < dataType.getMaximumSliceId());
        deleteSliceButton.setEnabled(open && dataType.getSliceCounter() > 0);
        // Save needs at least one placed metric coordinate.
        saveButton.setEnabled(open && dataType.getNumberOfMetricCoordinates() > 0);
        closeButton.setEnabled(open);
        enabledRightButtons();
    }

    /** The step buttons: only on the last slice, and only the steps no feature point lies beyond. */
    public void enabledRightButtons() {
        // The fallback new boolean[3] is all false, so all three step buttons go off; indexes 0, 1
        // and 2 map to small, normal and large.
        boolean last = dataType != null && dataType.checkLineWhenLastSlice() && dataType.getNumberOfMetricCoordinates() > 0;
        boolean[] steps = last ? dataType.canGoNextSteps() : new boolean[3];
        smallStepButton.setEnabled(steps[0]);
        normalStepButton.setEnabled(steps[1]);
        largeStepButton.setEnabled(steps[2]);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Any exception from the data type or the viewers is reported through Message and
        // swallowed, so the panel stays usable, though a step may have completed only partly.
        try {
            if (source == startButton) {
                // Points are cleared first, so the two points that pointPlaced counts come from
                // this round of clicks.
                startFunction.clearPoints();
                map3DViewer.getViewFunctionManager().setActiveFunction(startFunction);
            } else if (source == addPointButton) {
                featurePointFunction.clearPoints();
                sliceViewer.getViewFunctionManager().setActiveFunction(featurePointFunction);
            } else if (source == firstButton) {
                dataType.goFirstSlice();
                showCurrentSlice();
            } else if (source == previousButton && dataType.checkPreviousSliceStep()) {
                dataType.goPreviousSlice();
                showCurrentSlice();
            } else if (source == nextButton) {
                dataType.goNextSlice();
                showCurrentSlice();
            } else if (source == lastButton) {
                dataType.goLastSlice();
                showCurrentSlice();
            } else if (source == smallStepButton) {
                step(extension.getSmallStep());
            } else if (source == normalStepButton) {
                step(extension.getNormalStep());
            } else if (source == largeStepButton) {
                step(extension.getLargeStep());
            } else if (source == deleteSliceButton) {
                dataType.deleteSlice();
                showCurrentSlice();
            } else if (source == saveButton) {
                dataType.saveStructure(extension.getRecordableLineDataSet());
                render();
            } else if (source == closeButton) {
                // Closing drops the data type and removes the clip, so isSliceVisible turns false
                // and Start is enabled again.
                dataType.closeDataType();
                dataType = null;
                sliceViewer.setViewClip(null);
                enabledButtons();
                render();
            }
        } catch (Exception exception) {
            Message.printError("ControlPanel", exception, "Error while parallel extraction action");
        }
    }

    /** Steps to a new slice at the given distance from the last one. */
    private void step(double distance) {
        // Steps forward one slice and asks for a new slice at the given distance in the 3D view's
        // CRS. If no slice comes back, the step is undone and the counter keeps its value. Step
        // coordinates are recalculated in either case.
        if (!dataType.checkNextSliceStep()) {
            return;
        }
        dataType.goNextSliceStep();
        OLine3D line = dataType.getNewSlice(getCRS(), distance);
        if (line == null) {
            dataType.goPreviousSliceStep();
        }
        dataType.calculateStepCoordinates();
        showCurrentSlice();
    }

    @Override
    public void pointPlaced(PlacePointFunction3D function, OPoint3D point) {
        String crs = getCRS();
        if (function == startFunction) {
            // The first click only stores its point. The second builds the data type from both
            // points and creates the start slice at distance 0.
            if (function.getPointCount() < 2) {
                return;
            }
            dataType = new ParallelExtractionDataType(this, new CRSCoordinate[] {
                new CRSCoordinate(crs, function.getPoint(0).getCoordinate()),
                new CRSCoordinate(crs, function.getPoint(1).getCoordinate()) });
            dataType.getNewSlice(crs, 0);
            // The 3D view goes back to its default function, so later clicks there place no
            // further start points.
            map3DViewer.getViewFunctionManager().setActiveFunction(map3DViewer.getDefaultFunction());
            showCurrentSlice();
        } else if (function == featurePointFunction && dataType != null) {
            // The points of a slice follow the order of the feature lines; the first point of the
            // start slice gives the direction.
            boolean direction = dataType.getNumberOfMetricCoordinatesWithSliceId(dataType.getSliceCounter()) == 0;
            dataType.createLine();
            dataType.addCoordinate(new CRSCoordinate(crs, point.getCoordinate()), true, direction);
            dataType.calculateStepCoordinates();
            enabledButtons();
            render();
        }
    }

    @Override
    public void finishedPointPlacement(PlacePointFunction3D function) {
    }

    /** The CRS of the 3D view, in which the slices and points are placed. */
    private String getCRS() {
        // Needs map3DViewer; it is reached only once a data type exists, and a data type can only
        // be created through the 3D view's start function.
        return map3DViewer.getViewComponent().getDisplayViewProjection().getCRS();
    }

    /** Shows the current slice in the slice viewer: a vertical view through the slice line, clipped to the slice thickness. */
    private void showCurrentSlice() {
        // Buttons are updated before the early returns, so they stay correct even when no slice
        // can be shown.
        enabledButtons();
        if (dataType == null || sliceViewer == null) {
            return;
        }
        OLine3D line = dataType.getSavedSlice(getCRS());
        if (line == null) {
            return;
        }
        java.awt.Component component = sliceViewerComponent.getComponent();
        // The slice viewer's current pixel size is passed in so the vertical view is fitted to it.
        OPoint3D center = SliceViewUtils.createVerticalSlice2Clicks(map3DViewer, sliceViewer, getCRS(),
                component.getWidth(), component.getHeight(), line.getPoint0(), line.getPoint1(), 1.5);
        ViewProjection projection = sliceViewer.getDisplayViewProjection();
        // The clip box of sliceThickness is set around the centre along the view direction only
        // when both the centre and a projection exist. Otherwise the previous clip stays.
        if (center != null && projection != null) {
            SpatialBox box = SliceViewUtils.createSliceBoxAt(sliceViewer.getRenderViewProjection(projection.getWidth(), projection.getHeight()),
                    center, projection.getViewDirection(), sliceThickness);
            SliceViewUtils.setViewClipBox(sliceViewer, box);
            dataType.updateViewClip(sliceViewer.getViewClip());
            dataType.calculateIntersection(component);
        }
        // Panorama viewers are focused even when no new clip box was set.
        dataType.focusVisibleViewers(PanoramaExtensionUtils.getDefaultPanoramaViewer(extension.getApplication()), null);
        render();
    }

    /**
     * Renders each view that exists: the slice viewer, the 3D view and the 2D viewport, skipping
     * any that is absent.
     */
    private void render() {
        if (sliceViewerComponent != null) {
            sliceViewerComponent.render();
        }
        if (map3DViewer != null) {
            map3DViewer.getViewComponent().render();
        }
        if (getMap2DViewerComponent() != null) {
            getMap2DViewerComponent().render();
        }
    }
}
