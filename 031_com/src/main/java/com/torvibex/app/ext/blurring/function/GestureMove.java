package com.torvibex.app.ext.blurring.function;

import com.torvibex.app.ext.blurring.manager.BlurringManager;
import com.torvibex.app.ext.blurring.objects.BlurRegion;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseMove;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Mouse-Move gesture
 */
final class GestureMove extends MouseMove {
    // Blur-function
    private BlurFunction blurFunction;
    // Viewer
    private Viewer viewer;
    // Cursors
    // - default cursor
    private Cursor crosshairCursor;
    // - inside a blur-region
    private Cursor arrowCursor;
    // - resize a blur-region
    private Cursor resizeCursor;
    // - move cursor
    private Cursor moveCursor;

    /**
     * Mouse-Move gesture
     *
     * @param blurFunction Blur Function
     * @param viewer       Viewer
     */
    public GestureMove(BlurFunction blurFunction, Viewer viewer) {
        this.blurFunction = blurFunction;
        this.viewer = viewer;
        // Cursors
        crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        arrowCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        // Built from an image with a default-cursor fallback. isResize compares against this exact
        // instance, so it must not be recreated elsewhere.
        resizeCursor = CursorFactory.create(
                "cursor_an_move_vertex_handle.gif", new Cursor(
                        Cursor.DEFAULT_CURSOR), "Blur Resize", 10);
        moveCursor = new Cursor(Cursor.MOVE_CURSOR);
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.mouse.MouseGesture#getName()
     */
    @Override
    public final String getName() {
        return "Move";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.torvibex.tool.mouse.MouseGesture#isActive()
     */
    public final boolean isActive() {
        return true;
    }

    /**
     * Is resize active?
     *
     * @return True if resize is active, otherwise false
     */
    public final boolean isResize() {

        // Compared by identity. This is true only while the last mouseMoved chose resizeCursor.
        if (blurFunction.getDefaultCursor() == resizeCursor) {
            return true;
        }
        return false;
    }

    /**
     * Get the blurring manager
     *
     * @return Blurring manager
     */
    public final BlurringManager getBlurringManager() {

        // Return the blurring manager
        return blurFunction.getBlurringManager();
    }

    /**
     * Get a new blur-region
     *
     * @return New blur-region
     */
    private BlurRegion findNewBlurRegion() {
        // Errors are logged and treated as no region in progress, so mouseMoved falls through to
        // the hover checks.
        try {
            return getBlurringManager().getNewBlurRegion(viewer);
        } catch (Exception e) {
            Message.printError("GestureMove", e,
                    "Error while check drawibng new blur-region");
            return null;
        }
    }

    /**
     * Check and get inside blur-region at mouse point
     *
     * @param point Mouse point
     * @return True if blur-region is found at mouse point, otherwise false
     */
    private boolean isInsideBlurRegion(Point point) {
        try {
            if (getBlurringManager().insideBlurRegion(viewer, point) != null) {
                return true;
            }
        } catch (Exception e) {
            Message.printError("GestureMove", e,
                    "Error while check inside blur-region");
            return false;
        }

        return false;
    }

    /**
     * Check and get resize blur-region at mouse point
     *
     * @param point Mouse point
     * @return True if blur-region is found at mouse point, otherwise false
     */
    private boolean isResizeAt(Point point) {
        try {
            if (getBlurringManager().resizeBlurRegion(viewer, point,
                    blurFunction) != null) {
                return true;
            }
        } catch (Exception e) {
            Message.printError("GestureMove", e,
                    "Error while check resize blur-region");
            return false;
        }

        return false;
    }

    /**
     * Check and get move blur-region at mouse point
     *
     * @param point Mouse point
     * @return True if blur-region is found at mouse point, otherwise false
     */
    private boolean isMoveAt(Point point) {
        try {
            if (getBlurringManager().moveBlurRegion(viewer, point,
                    blurFunction) != null) {
                return true;
            }
        } catch (Exception e) {
            Message.printError("GestureMove", e,
                    "Error while check move blur-region");
            return false;
        }

        return false;
    }

    // ---------- MouseMotionListener ---------------------------------------
    // //
    public final void mouseMoved(MouseEvent me) {

        // --- New blur-region in progress ---
        // Draw a new blur-region
        BlurRegion newBlurRegion = findNewBlurRegion();
        // While a region is being drawn, every move reshapes it. The hover cursor is not updated
        // in this branch.
        if (newBlurRegion != null) {
            // Mouse point
            int x = me.getX();
            int y = me.getY();

            // The anchor is kept in photo coordinates and projected into the current view on each
            // move, so the rectangle stays tied to the same photo point.
            try {
                // Display view projection
                ViewProjection viewProjection = viewer.getViewComponent()
                        .getDisplayViewProjection();
                // Get the first click
                Point firstPoint = getBlurringManager()
                        .getFirstPressedNewPointOnPhoto();
                // Compute view point
                Point viewPoint = BlurringManager.photoToView(firstPoint,
                        getBlurringManager().getPhotoProjection(viewer),
                        viewProjection);
                // Compute bounds
                if (viewPoint != null) {
                    // Skipped when the anchor does not project into the view, leaving the region
                    // unchanged for this move.
                    int x0 = viewPoint.x;
                    int y0 = viewPoint.y;
                    // Min/max normalise the drag direction. Example: an anchor at (100,80) and the
                    // mouse at (60,120) give x1=60, y1=80, width 40, height 40.
                    int x1 = Math.min(x0, x);
                    int x2 = Math.max(x0, x);
                    int y1 = Math.min(y0, y);
                    int y2 = Math.max(y0, y);
                    Rectangle bounds = new Rectangle(x1, y1, x2 - x1, y2
                            - y1);
                    // Create new a blur-region
                    getBlurringManager().createNewBlurRegion(viewer,
                            viewProjection, bounds, null);
                    // Render
                    viewer.getViewComponent().render(true);
                }
            } catch (Exception e) {
                Message.printError("GestureMove", e,
                        "Error while create new blur region");
            }
        } else {

            // --- Move/resize/inside a blur-region ---
            Point point = me.getPoint();

            // Check and get resize blur-region
            boolean isResize = isResizeAt(point);
            // The checks run in priority order, resize then move then inside, and stop at the
            // first hit. The crosshair is the fallback over empty space.
            if (isResize) {
                blurFunction.setDefaultCursor(resizeCursor);
                // Check and get move blur-region
            } else {
                boolean isMove = isMoveAt(point);
                if (isMove) {
                    blurFunction.setDefaultCursor(moveCursor);
                    // Check and get inside blur-region
                } else {
                    boolean isInside = isInsideBlurRegion(point);
                    if (isInside) {
                        blurFunction.setDefaultCursor(arrowCursor);
                    } else {
                        blurFunction.setDefaultCursor(crosshairCursor);
                    }
                }
            }
        }

        // Reset cursor
        viewer.getViewComponent().resetCursor();
    }
}
