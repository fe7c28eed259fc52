package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;

/** GestureMoveZ implements the "Move Up/Down" mouse drag gesture 
 * for MapViewer.
 * <p>
 * The view origin is moved in a plane perpendicular to the ray through
 * the center of the view, so that the dragged point follows the mouse.
 * <p>
 * A drag with the pan action button starts this gesture when the control
 * key is down or the press is in the top third of the view.
 * Holding shift speeds the move up by 3, holding control by 30.
 * Geocentric views are not moved.
 */
final class GestureMoveZ extends MouseDrag {

  // Fields
  private MapViewer viewer               = null;
  private ViewportFunction viewportFunction = null;
  private   int    startX                  = 0;
  private   int    startY                  = 0;
  private ViewProjection dragProjection = null;
  private OPlane3D dragPlane             = null;
  private boolean  shiftDown             = false;
  private boolean  controlDown           = false;
  /**
   * Counts drag events so that only every third one moves the view.
   */
  private int moveCounter = 0;

  /** Create new GestureMoveZ.
   * @param newViewer viewer to which the gesture applies, must not be null
   * @param newViewportFunction viewport function
   */
  public GestureMoveZ (
      MapViewer newViewer,
      ViewportFunction newViewportFunction ) {
    viewer                  = newViewer;
    viewportFunction        = newViewportFunction;
  }

  /** Return gesture name.
   */
  @Override
  public final String getName () {
    return "MoveZ";
  }

  /** Return true if gesture is active.
   * <p>
   * This gesture is always active.
   */
  public final boolean isActive () {
    return true;
  }

  /** Return true if gesture accepts a mouse button press.
   * <p>
   * The gesture is not possible if the viewer has no position.<br>
   * The gesture is not possible with a parallel projection.<br>
   * The gesture is not possible if the viewer has a fixed position.<br>
   * The gesture is not possible if the viewer has a fixed projection.<br>
   * The gesture is not possible if the viewer has free move in 2D.<br>
   * The pan action button is accepted if control is down or the press
   * is in the top third of the view.
   */
  public final boolean acceptsPress (MouseEvent e) {
    // Any fixed state, parallel projection or 2D free-move rules the gesture out before the
    // buttons are checked.
    if (!viewer.hasViewPosition()) {
      return false;
    }
    if (viewer.isParallelProjection()) {
      return false;
    }
    if (viewer.hasFixedPosition()) {
      return false;
    }
    // Move not allowed if the projection is fixed.
    if (viewer.hasFixedProjection()) {
      return false;
    }
    if (viewer.isFreeMoving2D()) {
      return false;
    }

    // Only the pan action button starts the move
    boolean pan = GestureNavigation.isActionButton(viewer,e,
        "ActionPan");
    if (pan) {
      // With control the press is accepted anywhere in the view. This complements GestureMoveXY,
      // which rejects control in free-move mode.
      if (e.isControlDown()) {
        return true;
      }
      // Accept presses in the top third of the view
      ViewDefinition viewDefinition = 
          viewer.getViewComponent().getDisplayViewDefinition();
      if (viewDefinition != null) {
        // Only y strictly below a third of the height is accepted: with height 600, y 150 is taken
        // and y 250 is not.
        int off3rd = viewDefinition.getViewHeight()/3;
        if (e.getY() < off3rd) {
          return true;
        }
      }
    }

    return false;
  }

  /** Handle a press of the mouse button.
   * <p>
   * Stores the press position and projection and calculates the drag plane.
   */
  public final void mousePressed(MouseEvent e) {

    // Calculate the cursor position (click position)
    startX = e.getX();
    startY = e.getY();
    dragProjection = viewer.getViewComponent().getDisplayViewProjection();

    // Calculate pick ray through the center of the view.
    OLine3D pickRay = OLine3D.create();
    // The ray through the view center sets the plane normal.
    dragProjection.pixelToWorld(0.5*dragProjection.getWidth(),
        0.5*dragProjection.getHeight(), pickRay);

    // Use the last cursor position, or a point 10 units along the
    // center ray if there is none.
    viewer.getViewCursor().refresh();
    OPoint3D point1 = viewer.getViewCursor().getLastPositionPoint();
    // Without a cursor position the plane passes 10 units along the center ray.
    if (point1 == null) {
      point1 = pickRay.getPointAtDistance(10.0);
    }

    // Calculate the drag plane perpendicular to the center ray.
    dragPlane = OPlane3D.create(point1, pickRay.getDirection());

    // Shift and control speed up the move
    shiftDown = e.isShiftDown();
    // Captured at press. Key changes during the drag are ignored.
    controlDown = e.isControlDown();

    // Enable fast rendering
    viewer.getViewComponent().setFastRender(true);
  }

  /** Handle a release of the mouse button.
   */
  public final void mouseReleased(MouseEvent e) {

    // Disable fast rendering
    viewer.getViewComponent().setFastRender(false);

    // Update the viewer so that all data properly reflects focus
    viewer.fireViewPositionUpdateEvent();

    // Process the effects of the drag move
    viewer.getViewComponent().render(true);
  }

  /** Called when the mouse is dragged to move the view.
   */
  public final void mouseDragged(MouseEvent e) {
    // Only every third drag event moves the view.
    this.moveCounter++;
    // Events 1 and 2 are skipped, and event 3 moves and resets the count. The delta is always
    // measured from the press point, so skipping loses no movement.
    if (moveCounter < 3) {
      return;
    }
    moveCounter = 0;

    // Clear the anchor position
    GestureFocusTo.clearViewerAnchorPoint(viewer);
    // Position in drag window
    int currentX = e.getX();
    int currentY = e.getY();

    // Do not move geocentric views.
    boolean isGeocentric = false;
    // A CRS that cannot be found is treated as not geocentric, and the view is moved.
    CRS crs = CRS.findCRS(dragProjection.getCRS());
    if ((crs != null) && crs.isGeoCentric()) {
      isGeocentric = true;
    }
    // Move for all but geocentric globe views.
    if (!isGeocentric) {

      // Calculate a pick ray at the initial click position
      OLine3D l = OLine3D.create();
      // Both rays are intersected with the press-time plane, so the points stay in a plane
      // perpendicular to the center ray.
      dragProjection.pixelToWorld(startX,startY, l);
      OPoint3D point1 = l.getPoint(
          dragPlane.getLineIntersectionParameter(l) );

      // Calculate a pick ray at the current position
      OLine3D l2 = OLine3D.create();
      dragProjection.pixelToWorld(currentX,currentY,l2);
      OPoint3D point2 = l2.getPoint(
          dragPlane.getLineIntersectionParameter(l2) );

      // Calculate a delta vector between the initial point and the current point.
      OPoint3D delta = point2.subtract(point1);

      // Adjust the delta for the shift or control key.
      if (shiftDown) {
        delta = delta.scale(3.0);
      }
      else if (controlDown) {
        delta = delta.scale(30.0);
      }

      // Now move the origin by the delta.
      OPoint3D orig = dragProjection.getOrigin().copy(true);
      // The origin is moved against the delta from its press-time value, keeping the grabbed point
      // under the cursor.
      orig._subtract(delta);

      ViewProjection lastProjection =
          viewer.getViewComponent().getDisplayViewProjection();
      // Built from the displayed projection so that only the origin changes.
      ViewProjection newProjection = lastProjection.newOriginAndCRS(orig, lastProjection.getCRS());
      viewer.setViewPosition(newProjection.getCRS(), newProjection.getOrigin(), true);

    }
  }

}
