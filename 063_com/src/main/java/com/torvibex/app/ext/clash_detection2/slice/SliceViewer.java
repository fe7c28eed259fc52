/*
 * Puts a slice viewer taken from the application's 3D viewer into a Swing view panel, and a top
 * panel whose slider moves the shape along the path. The shape manager's overlay shapes are then
 * drawn into the slice at the shape's reference frame. selectPositionShapeOnPath has to run first:
 * it builds the metric line list, creates the slice, registers this object as the slice's overlay
 * and sizes the slider. Until then, and again after deselectPositionShapeOnPath, slice is null.
 * While it is null, a slider move only updates the label and the component's shape position. Each
 * settled slider value goes through moveTo to the component and then re-aims the slice.
 */
package com.torvibex.app.ext.clash_detection2.slice;

import com.torvibex.app.ext.clash_detection2.control.ShapeManager;
import com.torvibex.app.ext.clash_detection2.datatype.ClashDetectionDataType;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.draw.OverlayDrawObject;
import com.torvibex.orbitx.interactive.path3D.draw.OverlayDrawUtils;
import com.torvibex.orbitx.uif.sliceview.SliceViewUtils;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * The vertical slice through the point cloud at a position on the trajectory, looking along the
 * trajectory, with the shape (and its near-hits and watch-list margins) drawn at that position.
 * The slider of the top panel moves the position one metric clash line (1 m) at a time.
 */
public final class SliceViewer implements I_ViewportOverlay {

    /** Width of the view across the trajectory, in metres. */
    private static final double VIEW_WIDTH = 20.0;
    /** Thickness of the slice along the trajectory, in percent of a metre. */
    private static final int SLICE_THICKNESS = 100;

    private final Application application;
    private final SliceComponent component;
    private final JPanel topPanel;
    private final JPanel viewPanel;
    private final JSlider positionSlider;
    private final JLabel positionLabel;
    /**
     * Fully qualified because it shares this class's simple name. Null outside a select/deselect
     * pair, and every method that uses it checks for null first.
     */
    private com.torvibex.orbitx.uif.viewer.slice.SliceViewer slice;

    public SliceViewer(Application application, SliceComponent component) {
        this.application = application;
        this.component = component;
        // The range stays 0..0 until selectPositionShapeOnPath sets the maximum to the number of
        // metric lines.
        positionSlider = new JSlider(0, 0, 0);
        positionSlider.addChangeListener(e -> {
            // Only settled values count, so a drag re-renders the slice once, on release, and not
            // at every intermediate value.
            if (!positionSlider.getValueIsAdjusting()) {
                moveTo(positionSlider.getValue());
            }
        });
        positionLabel = OrbitComponents.createLabel(" ");
        topPanel = OrbitComponents.createPanel(new HorizontalLayout());
        topPanel.add(OrbitComponents.createLabel(Settings.getLanguage("clash_detection.slice.label.position", "Position on path")), HorizontalLayout.place(5));
        topPanel.add(positionSlider, HorizontalLayout.place(5, true));
        topPanel.add(positionLabel, HorizontalLayout.place(5));
        viewPanel = OrbitComponents.createPanel(new BorderLayout());
    }

    public JComponent getTopPanel() {
        return topPanel;
    }

    public JComponent getViewPanel() {
        return viewPanel;
    }

    /** The 3D viewer of the application, which the slice is taken from. */
    public Viewer getParentViewer() {
        return application.getDesktop().getViewerComponent3D().getViewer();
    }

    /** The CRS of the 3D view, or null when it shows nothing yet. */
    public String getParentCRS() {
        return getParentViewer().getViewCRS();
    }

    /**
     * Null while the component has no data type, and every caller treats that as nothing to show.
     */
    private ShapeManager getShapeManager() {
        ClashDetectionDataType dataType = component.getDataType();
        return dataType == null ? null : dataType.getShapeManager();
    }

    /**
     * Starts positioning the shape: the slice viewer is made and put at the start of the path.
     */
    public void selectPositionShapeOnPath() {
        ShapeManager shapeManager = getShapeManager();
        if (shapeManager == null) {
            return;
        }
        // The list is built before getNumberOfMetricLines is read below, so the slider's maximum
        // matches it.
        shapeManager.createMetricLineList();
        slice = new com.torvibex.orbitx.uif.viewer.slice.SliceViewer(application.getDesktop(), getParentViewer(), false, "vertical", null);
        // Once registered, this object's renderViewportOverlay is called whenever the slice's view
        // component renders.
        slice.getSliceViewer().getViewComponent().addDynamicViewOverlay(this);
        // The panel is cleared first, so a repeated call shows one slice panel and not several
        // stacked ones.
        viewPanel.removeAll();
        viewPanel.add(slice.getCenterPanel(), BorderLayout.CENTER);
        positionSlider.setMaximum(shapeManager.getNumberOfMetricLines());
        // Swing fires no change event when the value is already 0, so moveTo(0) is called directly
        // to place the shape in every case.
        positionSlider.setValue(0);
        moveTo(0);
    }

    /**
     * Ends positioning the shape: the slice viewer is released.
     */
    public void deselectPositionShapeOnPath() {
        if (slice != null) {
            // The overlay is removed before close, so the closing viewer no longer calls back into
            // this object.
            slice.getSliceViewer().getViewComponent().removeDynamicViewOverlay(this);
            slice.close();
            slice = null;
        }
        // The panel is emptied and refreshed even when no slice existed, so it never keeps showing
        // an old slice.
        viewPanel.removeAll();
        viewPanel.revalidate();
        viewPanel.repaint();
    }

    /**
     * position is the slider value in metres along the path: value 12 shows "12 m" and sets shape
     * position 12. The slice is re-aimed using the view panel's current pixel height.
     */
    private void moveTo(int position) {
        positionLabel.setText(position + " m");
        component.setNewShapePosition(position);
        if (slice != null) {
            createVerticalSlice(viewPanel.getHeight());
        }
    }

    /**
     * Places the slice at the reference frame of the shape, looking along the trajectory, with a
     * view of VIEW_WIDTH metres over the given height in pixels.
     */
    public void createVerticalSlice(int height) {
        ShapeManager shapeManager = getShapeManager();
        // Without a reference frame there is no point or direction to aim at, so the view is left
        // unchanged.
        if (slice == null || shapeManager == null || !shapeManager.hasReferenceFrame()) {
            return;
        }
        OPoint3D point = shapeManager.getMetricPoint();
        // The direction is scaled to unit length, so scale(10.0) below puts the camera exactly 10
        // m behind the point.
        OPoint3D direction = shapeManager.getMetricLine().getDirection().setLength(1.0);
        Viewer viewer = slice.getSliceViewer();
        viewer.setParallelProjection();
        // The camera looks along the direction (pan and tilt derived from it, roll 0) in the
        // metric CRS. Its scale is VIEW_WIDTH / height, e.g. 20 / 400 px = 0.05. Math.max keeps
        // that finite when the panel has no height yet (height 0 gives 20).
        viewer.setViewPositionAndAngles(shapeManager.getMetricCRS(), point.subtract(direction.scale(10.0)),
                ViewProjection.getPanAngle(direction), ViewProjection.getTiltAngle(direction), 0.0, VIEW_WIDTH / Math.max(height, 1), true);
        // The slice box needs the display projection; while it is null the slice renders without a
        // clip box until the next call.
        if (viewer.getViewComponent().getDisplayViewProjection() != null) {
            SliceViewUtils.setViewClipBox(viewer, SliceViewUtils.createSliceBox(viewer, point, direction, SLICE_THICKNESS));
        }
        viewer.getViewComponent().render(true);
    }

    /**
     * Draws the shape and its margins at the reference frame in the slice.
     */
    @Override
    public void renderViewportOverlay(Graphics2D graphics, ViewDefinition view, TreeMap<String, Object> parameters) {
        // The guards match createVerticalSlice, so nothing is drawn before positioning starts or
        // without a reference frame.
        ShapeManager shapeManager = getShapeManager();
        if (slice == null || shapeManager == null || !shapeManager.hasReferenceFrame()) {
            return;
        }
        ViewerComponent viewerComponent = slice.getSliceViewer().getViewComponent();
        // The overlay shapes are drawn before the slice shape, so the slice shape paints over
        // them. A null list is skipped.
        ArrayList<OverlayDrawObject> shapes = shapeManager.getOverlayShapes();
        if (shapes != null) {
            OverlayDrawUtils.drawShapes3D(graphics, viewerComponent, view, shapes);
        }
        shapes = shapeManager.getSliceShape();
        if (shapes != null) {
            OverlayDrawUtils.drawShapes3D(graphics, viewerComponent, view, shapes);
        }
    }
}
