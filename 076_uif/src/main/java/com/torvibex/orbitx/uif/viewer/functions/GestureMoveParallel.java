package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;

/** GestureMoveParallel implements the mouse drag gesture for moving a
* parallel projection view.
* <p>
* The view origin is moved in a frontal plane so that the dragged point
* follows the mouse.
*/
public final class GestureMoveParallel extends MouseDrag {

  // Fields
  private MapViewer viewer               = null;
  private ViewportFunction viewportFunction = null;
  private boolean enabled                = true;
  private int    startX                  = 0;
  private int    startY                  = 0;
  /**
   * Captured at press. Every drag event measures against this start state, so movement does not
   * accumulate from event to event.
   */
  private ViewProjection dragProjection = null;
  private OPlane3D dragPlane             = null;

  /** Create new GestureMoveParallel.
  * @param newViewer viewer to which the gesture applies, must not be null
  * @param newViewportFunction viewport function
  * @param newEnabled enabled flag
  */
  public GestureMoveParallel (
    MapViewer newViewer, 
    ViewportFunction newViewportFunction,
    boolean newEnabled) {
    viewer                  = newViewer;
    viewportFunction        = newViewportFunction;
    enabled                 = newEnabled;
  }

  /** Return gesture name.
  */
  @Override
  public final String getName () {
    return "MoveParallel";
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
  * The press is accepted if the viewer has a view position and a parallel
  * projection, is not in 2D free-move mode, neither control nor shift
  * is down, and a pan action button was pressed.
  */
  public final boolean acceptsPress (MouseEvent e) {
    // A view position and a parallel projection are required.
    if (!viewer.hasViewPosition()) {
      return false;
    }
    if (!viewer.isParallelProjection()) {
      return false;
    }
    if (viewer.isFreeMoving2D()) {
      return false;
    }

    // Control-drag is not handled here
    if (e.isControlDown()) {
      // Control and shift drags are rejected so that they stay available to other gestures.
      return false;
    }

    // Shift-drag is not handled here
    if (e.isShiftDown()) {
      return false;
    }

    // Either pan action button starts the move
    boolean pan = GestureNavigation.isActionButton(
      viewer,e,"ActionPan");
    // Either the pan or the pan-only action button starts the move.
    boolean move = GestureNavigation.isActionButton(
      viewer,e,"ActionPanOnly");
    if (pan || move) {
      return true;
    }

    return false;
  }

  /** Handle an action button press.
  * <p>
  * Stores the press position and projection and calculates the drag plane.
  */
  public final void mousePressed(MouseEvent e) {

    // Remember the press position and the current projection
    startX = e.getX();
    startY = e.getY();
    dragProjection = viewer.getViewComponent().getDisplayViewProjection();

    // Calculate a frontal drag plane in front of the view.
    OPoint3D o = new OPoint3D(0.0,0.0,10.0,true);
    // Three points at view depth 10 are converted in place to world coordinates. Because they span
    // the view x and y axes, the plane faces the viewer.
    dragProjection.viewToWorld(o,o);
    OPoint3D px = new OPoint3D(1.0,0.0,10.0,true);
    dragProjection.viewToWorld(px,px);
    OPoint3D py = new OPoint3D(0.0,1.0,10.0,true);
    dragProjection.viewToWorld(py,py);
    dragPlane = new OPlane3D(o,px,py);
    Message.print("GestureMoveParallel",
      "Created frontal drag plane "+dragPlane);

    // Enable fast rendering
    viewer.getViewComponent().setFastRender(true);

  }

  /** Handle an action button release.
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
    // Position in drag window
    int currentX = e.getX();
    int currentY = e.getY();

    // Calculate a pick ray at the initial click position
    OLine3D l = OLine3D.create();
    // The pick rays at the press pixel and at the current pixel are intersected with the same
    // frontal plane.
    dragProjection.pixelToWorld(startX,startY,l);
    OPoint3D point1 = l.getPoint(
      dragPlane.getLineIntersectionParameter(l));

    // Calculate a pick ray at the current position
    OLine3D l2 = OLine3D.create();
    dragProjection.pixelToWorld(currentX,currentY,l2);
    OPoint3D point2 = l2.getPoint(
      dragPlane.getLineIntersectionParameter(l2));

    // Calculate a delta vector between the two points.
    OPoint3D delta = point2.subtract(point1);

    // The origin is taken from the press-time projection and moved against the mouse delta. This
    // keeps the grabbed point under the cursor.
    OPoint3D orig = dragProjection.getOrigin().copy(true);
    orig._subtract(delta);  

    ViewProjection lastProjection =
      viewer.getViewComponent().getDisplayViewProjection();
    // Built from the displayed projection so that its other settings are kept and only the origin
    // is replaced.
    ViewProjection newProjection =
      lastProjection.newOriginAndCRS(orig, lastProjection.getCRS());
    viewer.setViewPosition(newProjection.getCRS(), newProjection.getOrigin(), true);
  }

}
