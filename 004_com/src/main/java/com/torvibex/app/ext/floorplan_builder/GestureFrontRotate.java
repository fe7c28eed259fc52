package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;

/**
 * With this Gesture, user can rotate the view position around the center of the data
 * by dragging the mouse while pressing the CTRL key.
 *
 */
final class GestureFrontRotate extends MouseDrag {
    /**
     * Reference to the Viewer
     */
    private Viewer viewer;
    /**
     * Reference to the ViewerFunction
     */
    private ViewportFunction viewportFunction;
    /**
     * Reference to the SideBar
     */
    private FloorplanBuilderSideBar sideBar;
    /**
     * X mouse coordinate when the dragging begins
     */
    private int startX;
    /**
     * Y mouse coordinate when the dragging begins
     */
    private int startY;
    /**
     * View position at the dragging starts
     */
    private OPoint3D viewPosition;
    /**
     * Center point of the bounding box
     */
    private OPoint3D center;

    /**
     * Constructor
     * @param viewer Reference to the Viewer
     * @param viewportFunction Reference to the ViewportFunction
     * @param sideBar  Reference to the SideBar
     */
    GestureFrontRotate(final Viewer viewer, final ViewportFunction viewportFunction,final FloorplanBuilderSideBar sideBar) {
        this.viewer = viewer;
        this.viewportFunction = viewportFunction;
        this.sideBar = sideBar;
    }

    /**
     * Get the name of this gesture
     * @return Name of this gesture
     */
    @Override
    public final String getName() {
        return "Floorplan";
    }

    /**
     * Check if this gesture is active
     * @return True
     */
    @Override
    public final boolean isActive() {
        return true;
    }

    /**
     * Check if this gesture accepts a press from the mouse.
     * This gesture is triggered when the CTRL modifier is pressed without the SHIFT modifier.
     * @param mouseEvent MouseEvent triggered by the mouse
     * @return true if this gesture is raised, false otherwise
     */
    @Override
    public final boolean acceptsPress(MouseEvent mouseEvent) {
        if (!mouseEvent.isControlDown()) {
            return false;
        } else if (mouseEvent.isShiftDown()) {
            return false;
        }

        return true;
    }


    /**
     * Record the initial position
     */
    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
        // Start values are kept for the whole drag. Each drag step is computed from them, so
        // rotation does not accumulate between events.
        startX = mouseEvent.getX();
        startY = mouseEvent.getY();
        viewPosition = viewer.getViewPosition();

        // Compute center point of data
        SpatialBounds db = viewer.getDataBounds();
        // Without valid data bounds the center stays null, and drags are ignored until the next
        // press.
        if (db.isValid()) {
            center = OPoint3D.fromCoordinate(db.getCenter3D(), false);
        } else {
            center = null;
        }

        // Fast rendering lasts while dragging. Release turns it off and forces a full render.
        viewer.getViewComponent().setFastRender(true);
    }


    /**
     * Stop fast rendering
     */
    @Override
    public final void mouseReleased(MouseEvent e) {
        viewer.getViewComponent().setFastRender(false);
        viewer.getViewComponent().render(true);
    }


    /**
     * Render when dragged
     */
    @Override
    public final void mouseDragged(final MouseEvent mouseEvent) {
        if (center == null) {
            return;
        }

        // Rotation in degrees: 25 degrees per 100 pixels of horizontal drag
        final int x = mouseEvent.getX();
        final int y = mouseEvent.getY();
        // Only horizontal movement counts. Example: a drag of -40 pixels gives -10 degrees.
        double rotation = (x - startX) / 100.0 * 25;

        // Transform current state and rotate by rot
        OPoint2D pt = viewPosition.to2D().copy(true);
        // Subtracting and re-adding the center makes the rotation turn about the data center
        // instead of the origin.
        pt._subtract(center.to2D());
        pt._rotate(rotation * (Math.PI / 180));
        pt._add(center.to2D());
        // The height of the view position is unchanged.
        OPoint3D newViewPosition = pt.to3D(viewPosition.getZ());

        // Compute new pan angle to make sure we still look at center point
        double pan = ViewProjection.getPanAngle(center.subtract(newViewPosition));

        // Set view properties
        try {
            viewer.setViewPosition(null, newViewPosition, pan, 0.0);
        } catch (Exception e) {
            Message.printError("GestureFrontRotate",
                    e, "Error while rotating");
        }

        // The sidebar is refreshed on every drag step, even when setting the view failed.
        sideBar.updateView(viewer);
        sideBar.refresh();
    }
}
