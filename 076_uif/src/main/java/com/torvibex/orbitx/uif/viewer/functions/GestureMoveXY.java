package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.Point;
import java.awt.event.MouseEvent;

/** GestureMoveXY implements the "Move On XY Plane" 
* mouse drag gesture for MapViewer.
* <p>
* In free-move mode the view origin is moved so that the dragged point
* follows the mouse on an XY plane in normalized coordinates.
* In 2D free-move mode and with a fixed perspective projection the view
* is panned by the mouse offset.
* <p>
* Holding shift speeds the move up by 3, holding control by 30.
* Parallel projections are handled by GestureMoveParallel.
*/
public final class GestureMoveXY extends MouseDrag {

  // Constants

  public static final String NAME                 = "MoveXY";

  // Fields

  private MapViewer viewer               = null;
  private ViewportFunction viewportFunction = null;
  private   int    startX                  = 0;
  private   int    startY                  = 0;
  /**
   * The origin at press. mouseDragged offsets from it, so deltas do not accumulate.
   */
  private OPoint3D startOrigin             = null;
  private ViewProjection dragProjection = null;
  private OPlane3D dragPlane             = null;
  private Point    panOffset             = null;
  /**
   * Modifier state is captured at press. Changing the keys mid-drag has no effect.
   */
  private boolean  shiftDown             = false;
  private boolean  controlDown           = false;


  /** Create new GestureMoveXY.
  */
  public GestureMoveXY (
                        MapViewer newViewer, 
                        ViewportFunction newViewportFunction) {
    viewer                  = newViewer;
    viewportFunction        = newViewportFunction;
  }

  /** Return gesture name.
  */
  @Override
  public final String getName () {
    return NAME;
  }

  /** Return true if gesture is active.
  * <p>
  * This gesture is always active.
  */
  public final boolean isActive () {
    return true;
  }


  /** Return true if a view projection has a globe CRS and raster.
  */
  public static boolean isGlobeView (ViewProjection viewProjection) {
    // A null projection, a CRS that cannot be found, or a CRS that is not geocentric all give
    // false.
    if (viewProjection == null) {
      return false;
    }
    CRS crs = CRS.findCRS(viewProjection.getCRS());
    if (crs == null) {
      return false;
    }
    if (!crs.isGeoCentric()) {
      return false;
    }
    boolean parallel = (viewProjection.getRaster() instanceof 
        ViewRasterParallel);
    boolean perspective = (viewProjection.getRaster() instanceof 
        ViewRasterPerspective);
    if (parallel || perspective) {
      return true;
    }
    return false;
  }


  /** Return true if gesture accepts a mouse button press.
  * <p>
  * The press is not accepted if the viewer has no view position.<br>
  * In 2D free-move mode the pan, pan-only and rotate buttons are accepted.<br>
  * Parallel projections are not accepted.<br>
  * In free-move mode without control, the pan-only button is accepted,
  * and the pan button when pressed below the top third of the view.<br>
  * With a fixed projection and no fixed position, the pan-only and
  * rotate buttons are accepted.
  */
  public final boolean acceptsPress (MouseEvent e) {
    // 2D free-move is checked before the parallel test, so parallel projections are accepted in
    // that mode.
    if (!viewer.hasViewPosition()) {
      return false;
    }

    // No need for additional checks
    if (viewer.isFreeMoving2D()) {

      // Pan, move, and rotate are possible.
      boolean pan = GestureNavigation.isActionButton(
        viewer,e,"ActionPan");
      boolean move = GestureNavigation.isActionButton(
        viewer,e,"ActionPanOnly");
      boolean rotate = GestureNavigation.isActionButton(
        viewer,e,"ActionRotate");
      if (pan || move || rotate) {
        return true;
      }
      else {
        return false;
      }

    }

    // Parallel projections are handled by GestureMoveParallel
    if (viewer.isParallelProjection()) {
      return false;
    }

    // In free-move mode, allow pan-only, and pan below the top third
    if (viewer.isFreeMoving()) {

      boolean pan = GestureNavigation.isActionButton(
        viewer,e,"ActionPan");
      boolean move = GestureNavigation.isActionButton(
        viewer,e,"ActionPanOnly");

      // Control-drag is not handled here
      if (e.isControlDown()) {
        // Control drags in free-move mode go to GestureMoveZ, which accepts them anywhere.
        return false;
      }

      // If this is move ...
      if (move) {
        return true;
      }
      // If this is pan ...
      else if (pan) {

        // Check whether below the top third of the view
        ViewDefinition viewDefinition = 
          viewer.getViewComponent().getDisplayViewDefinition();
        // With no view definition a pan press is not accepted.
        if (viewDefinition != null) {
          int off3rd = viewDefinition.getViewHeight()/3;
          // With view height 600 the third is 200. A press at y 250 is taken here, and one at y
          // 150 is left to GestureMoveZ.
          if (e.getY() > off3rd) {
            return true;
          }
        }
      }

      return false;
    }

    // Else, a viewer with a fixed position cannot be moved
    if (viewer.hasFixedPosition()) {
      // Fixed-position viewers are rejected here even if they also have a fixed projection.
      return false;
    }

    // Else, if the viewer has a fixed projection, pan is possible
    if (viewer.hasFixedProjection()) {

      // Pan and rotate are possible.
      boolean pan = GestureNavigation.isActionButton(
        viewer,e,"ActionPanOnly");
      boolean rotate = GestureNavigation.isActionButton(
        viewer,e,"ActionRotate");
      if (pan || rotate) {
        return true;
      }
      else {
        return false;
      }
    }

    return false;
  }

  /** Handle mouse button press.
  */
  public final void mousePressed (MouseEvent e) { 
    startX = e.getX();
    startY = e.getY();
    dragProjection = viewer.getViewComponent().getDisplayViewProjection();
    startOrigin = dragProjection.getOrigin();
    if (viewer.isFreeMoving()) {
      // Calculate the drag plane as an XY-plane in normalized coordinates
      // through the cursor position.
      // Fall back to the center position or a point in front of the origin.
      viewer.getViewCursor().refresh();
      OPoint3D pa = viewer.getViewCursor().getLastPositionPoint();
      if (pa == null) {
        pa = viewer.getViewCursor().getCenterPositionPoint();
        if (pa == null) {
          // Work with a point 2 units in front of the view
          pa = startOrigin.move(0.0,0.0,-2.0);
        }
      }
      // Enter the drag plane data
      pa = OPoint3D.fromPoint(pa, true);
      // The plane is built in normalized coordinates with a Z normal, so it is an XY plane there
      // through the chosen point.
      dragProjection.worldToNormalized(pa);
      dragPlane = OPlane3D.create(pa,OPoint3D.UNIT_Z);
    }
    else if (viewer.hasFixedProjection()) {
      // Get the raster pixel offset at view center.
      panOffset = viewer.getFixedProjectionRasterPixelCenterOffset();
      // A missing offset is treated as no offset.
      if (panOffset == null) {
        panOffset = new Point(0,0);
      }
    }
    // Shift and control speed up the move
    shiftDown = e.isShiftDown();
    controlDown = e.isControlDown();

    // Enable fast rendering
    viewer.getViewComponent().setFastRender(true);
  }

  /** Handle mouse button release.
  */
  public final void mouseReleased (MouseEvent e) {

    // Disable fast rendering
    viewer.getViewComponent().setFastRender(false);

    // Update the viewer so that all data properly reflects focus
    viewer.fireViewPositionUpdateEvent();

    // Process the effects of the drag move
    viewer.getViewComponent().render(true);
  }



  /** Handle a move to a new position.
  * <p>
  * In 2D free-move mode the view origin is shifted by the mouse offset;
  * with a fixed perspective projection the view is panned.
  */
  public static void moveTo (
      MapViewer viewer,
      ViewProjection dragProjection,
      int startX,
      int startY,
      int currentX,
      int currentY,
      boolean shiftDown,
      boolean controlDown) {
    if (viewer.isFreeMoving2D()) {
      // The raster pixel size scales pixels to world units. Shift multiplies by 3, or control by
      // 30; shift wins if both are down. With size 0.5, a drag 10 right and 10 down moves the
      // origin by -5 in x and +5 in y.
      double pixelsToMeters = viewer.getViewRasterPixelSize();
      if (shiftDown) {
        pixelsToMeters *= 3.0;
      }
      else if (controlDown) {
        pixelsToMeters *= 30.0;
      }
      viewer.setViewPosition(null,
        dragProjection.getOrigin().move(
          -pixelsToMeters * (currentX - startX),
          pixelsToMeters * (currentY - startY),0.0), true);
    }
    else if (viewer.hasFixedProjection() && viewer.isPerspectiveProjection()) {
      // Perspective
      // Offset of the view center from the raster origin, shifted by the drag
      ViewRasterPerspective raster = 
          (ViewRasterPerspective)dragProjection.getRaster();
      // Center offset at press, shifted by the drag. With width 800, originX 350 and a drag 30
      // right, x becomes 20. The int cast truncates toward zero.
      double panOffsetX = -raster.getOriginX()+raster.getWidth()/2;
      double panOffsetY = -raster.getOriginY()+raster.getHeight()/2;
      Point panOffset = new Point(0,0);
      panOffset.x = (int)(panOffsetX-currentX+startX);
      panOffset.y = (int)(panOffsetY-currentY+startY);

      // Keep the pixel size and set the new center offset.
      viewer.setFixedProjection(
          viewer.getFixedProjectionRasterPixelSize(),panOffset);

      // Process the effects the re-orientation
      viewer.getViewComponent().render(true);
    }
  }


  /** Move the view while the mouse is dragged.
  */
  public final void mouseDragged (MouseEvent e) {
    // Position in drag window
    int currentX = e.getX();
    int currentY = e.getY();

    // Clear the anchor position
    GestureFocusTo.clearViewerAnchorPoint(viewer);
    if (viewer.isFreeMoving()) {
  
      // Intersect the pick ray at the start position with the drag plane
      // in normalized coordinates.
      OLine3D l = OLine3D.create();
      // The ray endpoints are converted in place to normalized coordinates so that they meet the
      // normalized drag plane.
      dragProjection.pixelToWorld(startX,startY, l);
  
      dragProjection.worldToNormalized(l.getPoint0());
      dragProjection.worldToNormalized(l.getPoint1());
      OPoint3D point1 = OPoint3D.create();
      l.getPointTo(dragPlane.getLineIntersectionParameter(l),point1);

      // Intersect the pick ray at the current position with the drag plane
      // in normalized coordinates.
      OLine3D l2 = OLine3D.create();
  
      dragProjection.pixelToWorld(currentX,currentY,l2);
      dragProjection.worldToNormalized(l2.getPoint0());
      dragProjection.worldToNormalized(l2.getPoint1());
      OPoint3D point2 = OPoint3D.create();
      l2.getPointTo(dragPlane.getLineIntersectionParameter(l2),point2);
  
      // Both points go back to world coordinates before the delta is taken.
      dragProjection.normalizedToWorld(point1);
      dragProjection.normalizedToWorld(point2);

      // Calculate a delta vector between the two points.
      OPoint3D delta = point2.subtract(point1);
      if (shiftDown) {
        delta = delta.scale(3.0);
      }
      else if (controlDown) {
        delta = delta.scale(30.0);
      }
    
      // Offsets from the press-time origin, so each event sets an absolute position rather than
      // adding to the last one.
      OPoint3D orig = startOrigin.copy(true);
      orig._subtract(delta);
  
      ViewProjection lastProjection =
          viewer.getViewComponent().getDisplayViewProjection();
      // Built from the displayed projection so that only the origin changes.
      ViewProjection newProjection = lastProjection.newOriginAndCRS(orig, lastProjection.getCRS());
      viewer.setViewPosition(newProjection.getCRS(), newProjection.getOrigin(), true);

    }
    else {
      moveTo(viewer,dragProjection,startX,startY,e.getX(),e.getY(),
          shiftDown,controlDown);
    }
  }



}
