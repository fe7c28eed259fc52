package com.torvibex.app.ext.post_collection_calibration.function;

import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 *
 *  Mouse single or double click (move viewer to double clicked pixel)
 *
 */

final class GestureClick extends MouseClick {

    private Viewer viewer;

    private PixelMeasureFunction measureFunction;

    /**
     * Create the gesture
     * @param viewer The viewer
     */
    public GestureClick(Viewer viewer, PixelMeasureFunction measureFunction) {
        this.viewer = viewer;
        this.measureFunction = measureFunction;
    }

    @Override
    public final String getName() {
        return "Click";
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean acceptsClick(MouseEvent event) {
        return true;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        try {

            //double click
            if (event.getClickCount() == 2) {

                // A double click in free-moving or fixed-position mode only turns the view,
                // setting pan and tilt so the clicked pixel becomes the view direction. The origin
                // is left as it is.
                if (viewer.isFreeMoving() || viewer.hasFixedPosition()) {
                    // * Move the view (point of interest) to the clicked pixel
                    //get current projection
                    ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();

                    //get location angles from mouse position
                    double panAngle = projection.getPanAt(event.getX(), event.getY());
                    double tiltAngle = projection.getTiltAt(event.getX(), event.getY());

                    //set the view angles with current distance from origin
                    viewer.setViewAngles(panAngle, tiltAngle);
                } else if (viewer.hasFixedProjection()) {
                    // * Move the projected image (focal point of the view) to the clicked pixel
                    //get the displayed projection
                    ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();

                    //get the raster size
                    int width = projection.getWidth();
                    int height = projection.getHeight();

                    //get the mouse position relative to the raster center
                    int x = event.getX() - width / 2;
                    // Offset of the click from the raster center. Integer division means that for
                    // a width of 801 the center is 400.
                    int y = event.getY() - height / 2;

                    //get the current raster center offset
                    Point pixelCenterOffset = viewer.getFixedProjectionRasterPixelCenterOffset();

                    //calculate the new raster center offset
                    Point newPixelCenterOffset = new Point();
                    // Offsets accumulate on the current one. On an 800x600 raster, a click at
                    // (500,300) adds (100,0).
                    newPixelCenterOffset.x = pixelCenterOffset.x + x;
                    newPixelCenterOffset.y = pixelCenterOffset.y + y;

                    //set the raster pixel size from current value and new raster center offset
                    viewer.setFixedProjection(
                            viewer.getFixedProjectionRasterPixelSize(),
                            newPixelCenterOffset);

                    //update
                    viewer.getViewComponent().render(true);
                }

            } else {
                // Every click count other than 2, including triple clicks, saves a pixel
                // coordinate.
                Message.print("GestureClick", "Save a new pixel coordinate");
                measureFunction.savePixelCoordinate(event.getPoint());
            }
        } catch (Exception ex) {
            // Failures in either branch are logged and swallowed, so they never reach the mouse
            // dispatcher.
            Message.printError("GestureClick", ex, "Error during single click or double click");
        }
    }
}
