package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.Point;
import java.awt.event.MouseEvent;

/** GestureFocusTo implements the mouse click gesture for viewer focus.
* <p>
* When the mouse is double-clicked off a hotspot, the viewer is focused
* to that point and the point is stored as the viewer anchor position.
* A single click clears the anchor position.
* <p>
* The gesture does not accept clicks in 2D free-move mode.
*/
public final class GestureFocusTo extends MouseClick {

  // Constants
  public static final String NAME                 = "FocusTo";
  /**
   * Key of the viewer property that holds the anchor as a CRSCoordinate. A null value means there
   * is no anchor.
   */
  public static final String ANCHOR_POSITION      = "AnchorPosition";

  // Fields
  private MapViewer viewer               = null;
  private ViewportFunction viewportFunction = null;

  /** Create new GestureFocusTo.
  */
  public GestureFocusTo (MapViewer newViewer, 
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



  /** Get the current viewer anchor position, if any.
  */
  public static OPoint3D getViewerAnchorPoint (MapViewer viewer) {
    // Returns null when no anchor is stored.
    OPoint3D anchorPosition = null;
    CRSCoordinate coordinateValue;
    if ((coordinateValue = 
        (CRSCoordinate) viewer.getProperty(ANCHOR_POSITION)) != null) {
      // The anchor keeps its own CRS and is transformed on every read. The returned point is
      // therefore in the current view CRS even if the view CRS changed after the anchor was
      // stored.
      anchorPosition = OPoint3D.fromCoordinate(
        coordinateValue.transformTo(viewer.getViewCRS()).getCoordinate(),false);
    }
    return anchorPosition;
  }

  /** Clear the viewer anchor position.
  */
  public static void clearViewerAnchorPoint (MapViewer viewer) {
    // This does not re-render. Callers render when they need the cleared anchor to show.
    viewer.setProperty(ANCHOR_POSITION,null);
  }


  /** Return true if gesture accepts a mouse click.
  * <p>
  * The click can be on any mouse button.
  * <p>
  * Only double clicks are accepted, and not on a hotspot or
  * in 2D free-move mode.
  */
  public final boolean acceptsClick (MouseEvent e) {
    // This is checked first, so no click is accepted in 2D free-move mode, whatever its count.
    if (viewer.isFreeMoving2D()) {
      return false;
    }
    // The hotspot test comes before the click count, so a double click over a hotspot never
    // refocuses the view.
    if (HotspotHover.findHotspot(viewer,e) != null) {
      return false;
    }
    if (e.getClickCount() == 2) {
      return true;
    }
    return false;
  }

  /** Handle mouse click.
  * <p>
  * A single click clears the anchor position.
  * A double click focuses the view at the point where the mouse is
  * and stores that point as the anchor position.
  */
  public final void mouseClicked (MouseEvent e) {

    if (e.getClickCount() == 1) {
      // Clear the anchor and re-render so the view reflects the cleared state.
      viewer.setProperty(ANCHOR_POSITION,null);
      viewer.getViewComponent().render(true);
    }

    if (e.getClickCount() == 2) {
  
      // Calculate anchor position
      CRSCoordinate wrapPosition = null;
      // The anchor is computed before focusToMouse changes the view. The clicked pixel must be
      // mapped through the projection that was on screen at the click. A fixed-position viewer
      // keeps a null anchor, which clears any earlier one.
      if (!viewer.hasFixedPosition()) {
        // Wrapped with the view CRS so that getViewerAnchorPoint can transform it later.
        wrapPosition = new CRSCoordinate(viewer.getViewCRS(),
            viewer.getViewCursor().calculateAPosition(
                e.getX(),e.getY()).getCoordinate());
      }

      // Check the viewer state.
      // If the viewer has a fixed position, focus the view.
      // Otherwise, if the viewer is in free-move mode, focus the view.
      // Otherwise, if the viewer has a fixed projection, pan the view.
      try {
        // A failed focus is reported and swallowed. The anchor is still stored afterwards.
        focusToMouse(viewer,e);
      } catch (Exception ex) {
        Message.printError("GestureFocusTo",ex,"Error during focus");
      }

      // Set the anchor position
      viewer.setProperty(ANCHOR_POSITION,wrapPosition);
    }

  }



  /** Focus the viewer to a mouse click position.
  */
  private static void focusToMouse (
      MapViewer viewer,
      MouseEvent e) {
  
    // If the viewer has a fixed position, focus the view
    if (viewer.hasFixedPosition()) {

      // Extract the view components
      ViewProjection viewProjection = 
          viewer.getViewComponent().getDisplayViewProjection();
      // Pan and tilt under the clicked pixel come from the displayed projection. Roll is kept, and
      // 0.0 is passed as the fourth argument.
      double viewPan  = viewProjection.getPanAt(e.getX(),e.getY());
      double viewTilt = viewProjection.getTiltAt(e.getX(),e.getY());
      double viewRoll = viewer.getViewRoll();

      // Re-orient the view.
      viewer.setViewAngles(viewPan,viewTilt,viewRoll,0.0,true);

    }

    // Otherwise, if the viewer has a free move, focus the view
    else if (viewer.isFreeMoving()) {
  
      // Extract the view components
      ViewProjection viewProjection = 
          viewer.getViewComponent().getDisplayViewProjection();
      // Same re-orientation as the fixed-position branch, which takes precedence when both states
      // hold.
      double viewPan  = viewProjection.getPanAt(e.getX(),e.getY());
      double viewTilt = viewProjection.getTiltAt(e.getX(),e.getY());
      double viewRoll = viewer.getViewRoll();

      // Re-orient the view.
      viewer.setViewAngles(viewPan,viewTilt,viewRoll,0.0,true);

    }

    // Otherwise, if the viewer has a fixed projection, pan the view
    else if (viewer.hasFixedProjection()) {
      // Offset of the click from the view center
      ViewProjection viewProjection = 
          viewer.getViewComponent().getDisplayViewProjection();
      int width        = viewProjection.getWidth();
      int height       = viewProjection.getHeight();
      // Integer division: with width 801 the center is 400, so a click at x 500 gives 100.
      int deltaCenterX = e.getX() - width/2;
      int deltaCenterY = e.getY() - height/2;

      // Keep the pixel size and shift the center offset by the click offset.
      Point panOffset = viewer.getFixedProjectionRasterPixelCenterOffset();
      // The old offset is shifted by the click offset. Old (10,-5) with a click 100 right of and
      // 20 below center gives (110,15).
      panOffset = new Point(panOffset.x + deltaCenterX, 
                            panOffset.y + deltaCenterY);
      // The pixel size is unchanged, so the scale stays the same and only the center moves.
      viewer.setFixedProjection(viewer.getFixedProjectionRasterPixelSize(),
          panOffset);

      // Process the effects the re-orientation
      viewer.getViewComponent().render(true);
    }
  }


  /** Focus a viewer with a fixed position to a coordinate.
  * @param viewer map viewer to focus
  * @param coordinate position to which to focus
  * @param fov field of view passed to the viewer with the new angles
  * @param render if true, re-render the viewer components after operation
  */
  public static void focusToXYZ (
      MapViewer viewer,
      CRSCoordinate coordinate,
      double fov,
      boolean render) {
    // Only fixed-position viewers are changed. All other viewers are left untouched without a
    // message.
    if (viewer.hasFixedPosition()) {
      Message.printDebug("GestureFocusTo","Focus viewer to "+coordinate+
        " (fov "+fov+")");

      // Verify that we can get a valid view location
      OPoint3D viewPosition = viewer.getViewPosition();
      if (viewPosition == null) {
        Message.print("GestureFocusTo","No view position");
        return;
      }

      // Vector from the view position to the point in the view CRS
      OPoint3D point = OPoint3D.fromCoordinate(
          coordinate.transformTo(viewer.getViewCRS()).getCoordinate(),true);
      // Pan and tilt are both derived from this vector, which runs from the eye to the target in
      // the view CRS.
      OPoint3D delta = point.subtract(viewPosition);

      // Re-orient the view.
      viewer.setViewAngles(
          ViewProjection.getPanAngle(delta),
          ViewProjection.getTiltAngle(delta),
          viewer.getViewRoll(),
          fov,
          render);
    }
  }


  /** Focus the viewer to a coordinate, as XY if it has no z component,
  * otherwise as XYZ.
  * @param viewer map viewer to focus
  * @param coordinate position to which to focus
  * @param viewTilt value passed to the viewer with the new view angles
  * @param render if true, re-render the viewer components after operation
  */
  public static void focusToCoordinate (
      MapViewer viewer,
      CRSCoordinate coordinate,
      double viewTilt,
      boolean render) {
    Coordinate coord = coordinate.getCoordinate();
    // The presence of a "z" component selects the overload. Without z only the pan is changed.
    if (coordinate.getCoordinate().getComponent("z") == null) {
      OPoint2D point2D = OPoint2D.fromCoordinate(coord,true);
      focusToXY(viewer,coordinate.getCRS(),point2D,viewTilt,render);
    }
    else {
      OPoint3D point = OPoint3D.fromCoordinate(coord,true);
      // The CRS name of the coordinate is passed so the point is transformed into the view CRS
      // there.
      focusToXYZ(viewer,coordinate.getCRS(),point,viewTilt,render);
    }
  }



  /** Focus the viewer to an XY position.
  * <p>
  * Only the pan angle is changed; the current view tilt is kept.
  * @param viewer map viewer to focus
  * @param crs full CRS name for view.  If null, the viewer definition of 
  * the position is used.
  * @param point position to which to focus
  * @param viewTilt value passed to the viewer with the new view angles
  * @param render if true, re-render the viewer components after operation
  */
  public static void focusToXY (
      MapViewer viewer,
      String crs,
      OPoint2D point,
      double viewTilt,
      boolean render) {
    Message.printDebug("GestureFocusTo","Focus viewer to "+point+
      " (crs "+crs+")");

    // Verify that we can get a valid view location
    OPoint3D viewPosition = viewer.getViewPosition();
    if (viewPosition == null) {
      Message.print("GestureFocusTo","No view position");
      return;
    }

    // Calculate vector from view position to position
    OPoint3D position = new OPoint3D(
        point.getX(),point.getY(),0.0,true);
    // With a null crs the point is taken as already in the view CRS. The z value of 0.0 is set
    // before the transform.
    if (crs != null) {
      position = 
          CRSTransform.transformPoint(position,crs,viewer.getViewCRS());
    }

    // Get the delta vector, which is the vector from the view to the point 
    // at which we are looking.
    OPoint3D delta = position.subtract(viewPosition);

    // Re-orient the view.
    if (viewer.isFreeMoving() || viewer.hasFixedPosition()) {
      // Only the pan comes from delta. Delta ends at height 0, so a tilt derived from it would aim
      // at that height; the current tilt is kept instead.
      viewer.setViewAngles(
          ViewProjection.getPanAngle(delta),
          viewer.getViewTilt(),
          viewer.getViewRoll(),
          viewTilt,
          render);
    }
    else if (viewer.hasFixedProjection()) {
      // Nothing is done for a fixed projection
    }
  }



  /** Focus the viewer to an XYZ position.
  * @param viewer map viewer to focus
  * @param crs full CRS name for view.  If null, the viewer definition of 
  * the position is used.
  * @param point position to which to focus
  * @param viewTilt value passed to the viewer with the new view angles
  * @param render if true, re-render the viewer components after operation
  */
  public static void focusToXYZ (
      MapViewer viewer,
      String crs,
      OPoint3D point,
      double viewTilt,
      boolean render) {
    Message.printDebug("GestureFocusTo","Focus viewer to "+point+
      " (crs "+crs+")");

    // Verify that we can get a valid view location
    OPoint3D viewPosition = viewer.getViewPosition();
    if (viewPosition == null) {
      Message.print("GestureFocusTo","No view position");
      return;
    }

    // Calculate vector from view position to position
    if (crs != null) {
      // With a null crs the point is used as given, in view CRS.
      point = CRSTransform.transformPoint(point,crs,viewer.getViewCRS());
    }
    // Free-move and fixed-position viewers are re-oriented. A fixed projection is re-centered
    // instead.
    if (viewer.isFreeMoving() || viewer.hasFixedPosition()) {

      // Get the delta vector, which is the vector from the view to the point 
      // at which we are looking.
      OPoint3D delta = point.subtract(viewPosition);

      // Re-orient the view.
      viewer.setViewAngles(
          ViewProjection.getPanAngle(delta),
          ViewProjection.getTiltAngle(delta),
          viewer.getViewRoll(),
          viewTilt,
          render);
    }
    else if (viewer.hasFixedProjection()) {

      // Get a render projection for the viewer.
      ViewProjection viewProjection =
          viewer.getRenderViewProjection(100,100);
      // Return without change when no render projection is available.
      if (viewProjection == null) {
        Message.print("GestureFocusTo","No view projection");
        return;
      }

      // Transform the point to view space
      OPoint3D pointView = OPoint3D.fromPoint(point,true);
      // Transformed in place. From here on the point is in view space, where z is depth in front
      // of the camera.
      viewProjection.worldToView(pointView,pointView);

      // If the point is behind the camera, do nothing
      if (pointView.getZ() <= 0.0) {
        Message.print("GestureFocusTo","Focus point does not lie in front");
        return;
      }

      // Perspective transform onto the focal plane
      ViewRasterPerspective perspective = 
          (ViewRasterPerspective) viewProjection.getRaster();
      double z = pointView.getZ();
      // Perspective projection onto the focal plane: focal 0.05, z 100 and x 20 give x 0.01.
      pointView._scale(perspective.getFocal()/z);

      // Calculate view pixel position used to center the display
      double pixelSize = perspective.getPixelSize();
      double dx = pointView.getX()/pixelSize;
      // Converts focal-plane units to pixels. Y is negated because pixel rows count downward. With
      // pixel size 0.00001, x 0.01 gives dx 1000.
      double dy = -(pointView.getY()/pixelSize);
      // Rounded to the nearest whole pixel for the integer center offset.
      int iX = (int)Math.round(dx);
      int iY = (int)Math.round(dy);

      // Set the viewer projection centered on the point.
      viewer.setFixedProjection(pixelSize,new Point(iX,iY));

      // Process the effects the re-orientation
      if (render) {
        // Re-render only if the caller asked for it.
        viewer.getViewComponent().render(true);
      }

    }
  }


}
