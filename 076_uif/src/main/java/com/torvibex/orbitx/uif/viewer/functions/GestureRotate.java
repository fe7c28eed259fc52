package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.geom.LTransform3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRaster;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotCircle;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.Strings;
import com.torvibex.tool.animation.Animator;
import com.torvibex.tool.animation.MotionCache;
import com.torvibex.tool.animation.StandardEasing;
import com.torvibex.tool.awt.GraphicsWebCanvas2D;
import com.torvibex.tool.awt.WebCanvas2DUtil;
import com.torvibex.tool.mouse.MouseDrag;
import com.torvibex.tool.resource.Resources;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 *  Rotate view function.
 */
public final class GestureRotate extends MouseDrag 
                                 implements DisplayHotspotHandler, I_ViewportOverlay {
  
  /**  MapViewer public interface. */
  private MapViewer viewer;
  
  /**  ViewportFunction public interface. */
  private ViewportFunction viewportFunction;
  
  /**  Initial inter-view drag press x position (in drag mode). */
  private int pressX;

  /**  Initial inter-view drag press y position (in drag mode). */
  private int pressY;
  
  /**  Initial press projection used in cursor mode. */
  private ViewProjection projection;
  
  /**  Rotation pivot position. */
  private int pivotX;
  
  /**  Rotation pivot position. */
  private int pivotY;
  
  /**  Rotation anchor point. */
  private OPoint3D anchorPoint;
  
  /**  Drag counter. */
  private int dragCounter;


  
  
  /**  Motion cache. */
  private MotionCache motionCache;
  
  /**  MapViewer actuator. */
  private MapViewerActuator actuator;
  
  /**  Rotate icon image. */
  private Image rotateIcon;
  
  /**  Rotate around the viewport center. */
  private boolean rotateAroundCenter;
  
  
  
  // ==========================================================
  /**
   *  Creates a new instance of <code>GestureRotate</code>.
   */
  public GestureRotate(MapViewer mapViewer, ViewportFunction viewportFunction) {
    this.viewer = mapViewer;
    this.viewportFunction = viewportFunction;
    
    // Reset here and reassigned on every call to acceptsPress, before mousePressed reads it.
    rotateAroundCenter = false;
    
    motionCache = new MotionCache();
    actuator = new MapViewerActuator(mapViewer);
    
    // register this function as dynamic view overlay [to have access to "render" method]:
    this.viewer.getViewComponent().addDynamicViewOverlay(this);
        
    // get the rotation cursor icon:
    rotateIcon = Resources.getImage("3D-rotate.png");
  }
  
  
  
  // ==========================================================
  /**
   *  Gets the name of the function.
   *  The name has to be unique. The name is clearly identify the function 
   *  and informs what the function does.
   */
  @Override
  public final String getName() {
    return "Rotate";
  }
  
  
  // ==========================================================
  /**
   *  Returns true if the function is active.
   */
  public final boolean isActive() {
    return true;
  }

  
  
  // ==========================================================
  /**
   *  Return the rotation anchor point.
   *  @return The rotation anchor point. The point is defined in the viewer projection.
   */
  public final OPoint3D getRotationPoint() {
    OPoint3D point = null;
    
    // try to get a forced anchor position from the viewer:
    CRSCoordinate anchorPosition = (CRSCoordinate) viewer.getProperty("AnchorPosition");
    // A forced "AnchorPosition" property on the viewer overrides the anchor picked at press; it is
    // converted to the view CRS first.
    if (anchorPosition != null) {
      point = OPoint3D.fromCoordinate(
           anchorPosition.transformTo(viewer.getViewCRS()).getCoordinate(), false);
    }
    
    // use the fixed anchor point:
    if (point == null)
      point = anchorPoint;
    
    return point;
  }

  
  
  // ==========================================================
  /**
   *  Invoked when the mouse has been pressed on a component.
   *  @return True if the event is concerned by the function.
   */
  public final boolean acceptsPress(MouseEvent event) {
    
    // stop the current animation:
    Animator animator = Animator.getInstance();
    // The running tween is stopped before any check, so even a press this function rejects halts
    // the animation.
    String objectId = MapViewerActuator.generateTweenObjectId(viewer);
    animator.stop(objectId);
    
    
    // no position: not possible in map mode:
    if (!viewer.hasViewPosition())
      return false;
    
    // no rotate in fixed projection:
    if (viewer.hasFixedProjection())
        return false;
    
    // no rotate in 2D mode:
    if (viewer.isFreeMoving2D())
        return false;  
    
    // no rotate while slicing: 
    if (Strings.equals("slice", viewer.getRenderMode()))
      return false;
    
    
    // the pan mode is accepted:
    if (viewer.hasFixedPosition()) {
      // pan:
      boolean pan = GestureNavigation.isActionButton(viewer, event,
          GestureNavigation.ACTION_PAN_AND_HEIGHT);
      // pan:
      boolean panOnly = GestureNavigation.isActionButton(viewer, event,
          GestureNavigation.ACTION_PAN_ONLY);
      // rotate:
      boolean rotate = GestureNavigation.isActionButton(viewer, event,
          GestureNavigation.ACTION_ROTATE);
      // rotate around the viewport center:
      boolean rotateCenter = GestureNavigation.isActionButton(viewer, event,
          GestureNavigation.ACTION_ROTATE_CENTER);
      
      // Stored here because mousePressed reads this flag to choose the pivot.
      rotateAroundCenter = rotateCenter;
      
      // With a fixed position, pan buttons are taken by this function as well, so a pan drag runs
      // the rotate path.
      if (pan || panOnly || rotate || rotateCenter)
        return true;
      else
        return false;
    }
    
    // rotate:
    boolean rotate = GestureNavigation.isActionButton(viewer, event,
        GestureNavigation.ACTION_ROTATE);
    // rotate around the viewport center:
    boolean rotateCenter = GestureNavigation.isActionButton(viewer, event,
        GestureNavigation.ACTION_ROTATE_CENTER);
    
    rotateAroundCenter = rotateCenter;
    
    if (rotate || rotateCenter)
      return true;
    else
      return false;
  }
  
  

  // ==========================================================
  /**
   *  Invoked when the mouse has been pressed on the component.
   */
  public final void mousePressed(MouseEvent event) {
    
    // stop the current animation:
    Animator animator = Animator.getInstance();
    String objectId = MapViewerActuator.generateTweenObjectId(viewer);
    animator.stop(objectId);
    
    // save the initial position:
    pressX = event.getX();
    pressY = event.getY();
    
    // store the initial projection:
    projection = viewer.getViewComponent().getDisplayViewProjection();
    
    // in cursor mode, defines the rotation anchor point at the mouse position:
    if (viewer.isFreeMoving()) {
      if (rotateAroundCenter) {
        // The pivot is the raster center, using integer division: an 801 x 600 raster gives 400,
        // 300.
        pivotX = projection.getRaster().getWidth() / 2;
        pivotY = projection.getRaster().getHeight() / 2;
      }
      else {
        pivotX = pressX;
        pivotY = pressY;
      }
      
      // compute the rotation anchor point:
      OPoint3D point = viewer.getViewCursor().calculateAPosition(pivotX, pivotY);
      
      // check if the world is locked:
      boolean lockZ = viewer.getProperty("LockZ") != null;
      // && binds tighter than ||: when LockZ is set, the picked point is used only with Ctrl held
      // and non-null; when not locked, only without Ctrl, and then even a null pick is stored.
      if (point != null && lockZ && event.isControlDown() || !lockZ && !event.isControlDown()) {
        // rotate around the picked point:
        anchorPoint = point;
      }
      else {
        anchorPoint = null;
        // The forced anchor is cleared too, otherwise getRotationPoint would keep returning it.
        viewer.setProperty("AnchorPosition", null);
      }
    }
    
    // store the initial position and the time:
    motionCache.add(event.getX(), event.getY());
    
    // the orientation is editing while drag ...
    // so, enable the viewport "fast rendering" mode:
    viewer.getViewComponent().setFastRender(true);
  }
  
  

  // ==========================================================
  /**
   *  Invoked when a mouse button is pressed on the component and the mouse is moved.
   */
  public final void mouseDragged(MouseEvent event) {
    
    // store the current position and the time:
    motionCache.add(event.getX(), event.getY());
    
    // Only every third drag event updates the view; deltas are measured from the press, so skipped
    // events lose no motion.
    dragCounter++;
    if (dragCounter < 3)
      return;
    dragCounter = 0;
    
    // is globe view ?
    boolean isGlobeView = GestureMoveXY.isGlobeView(projection);
    
    // move-xy in full-globe view:
    if (isGlobeView && !event.isControlDown()) {
      
      // Offsets are taken from the press point and applied to the press projection, so the result
      // does not drift over many events.
      int dX = event.getX() - pressX;
      int dY = event.getY() - pressY;
      
      // determine the dX angular extend:
      CRS crs = CRS.findCRS(projection.getCRS());
      Ellipsoid ellipsoid = crs.getEllipsoid();
      double dX_angle = 0.;
      {
        ViewRaster raster = projection.getRaster();
        if (raster instanceof ViewRasterParallel) {
          ViewRasterParallel raster2D = (ViewRasterParallel) raster;
          // Angle per pixel is atan(pixelSize / A). With a 1000 m pixel and A = 6378137 m it is
          // about 1.57e-4 rad.
          dX_angle = Math.atan2(raster2D.getPixelSize(), ellipsoid.getA());
        }
      }
      {
        ViewRaster raster = projection.getRaster();
        if (raster instanceof ViewRasterPerspective) {
          ViewRasterPerspective raster2D = (ViewRasterPerspective) raster;
          // The origin is converted to geographic so its Z, the height, serves as the distance for
          // the perspective pixel size.
          Coord3dDouble origin = projection.getOrigin().getCoordinate();
          crs.getEllipsoid().toGeoGraphic(origin, origin);
          double pixelSize = raster2D.getPixelSizeAtDistance(origin.getZ());
          dX_angle = Math.atan2(pixelSize, ellipsoid.getA());
        }
      }
      
      // the viewer moves to the terrain:
      Coord3dDouble geographic = new Coord3dDouble(0, 0, 0);
      ellipsoid.toGeoGraphic(projection.getOrigin().getCoordinate(), geographic);
      
      // update the angles:
      double radian2deg = 180 / Math.PI;
      // Longitude is wrapped into [-180, 180]: 190 becomes -170. The same per-pixel angle is used
      // for both axes.
      double lon = radian2deg * (geographic.getX() - dX * dX_angle);
      if (lon < -180)
        lon += 360;
      if (lon > 180)
        lon -= 360;
      double lat = radian2deg * (geographic.getY() + dY * dX_angle);
      // Latitude is clamped to +/-85 so the view never reaches a pole.
      if (lat > 85)
        lat = 85;
      if (lat < -85)
        lat = -85;
      geographic.setX(lon * (Math.PI / 180));
      geographic.setY(lat * (Math.PI / 180));
      
      // update the viewer system:
      Coord3dDouble origin3D = new Coord3dDouble(0, 0, 0);
      ellipsoid.toGeoCentric(geographic, origin3D);
      ViewProjection newProjection = projection.newOrigin(OPoint3D.fromCoordinate(origin3D, false));
      newProjection = newProjection.focusTo(OPoint3D.ZERO);
      // The viewer is moved to the new origin and the method returns, so no rotation is applied on
      // this event.
      viewer.setViewPosition(null, OPoint3D.fromCoordinate(origin3D, false), true);
      return;
    }
    
    // define the rotation position:
    OPoint3D rotationPoint = getRotationPoint();
    
    // move-xy set the `pan` and `tilt` angles:
    if (viewer.isFreeMoving() && rotationPoint != null) {
      int dX = event.getX() - pressX;
      int dY = event.getY() - pressY;
      
      // Inverse tilt flips the vertical sense of the drag.
      if (viewer.isInverseTilt())
        dY = -dY;
      // Above the pivot the horizontal sense is reversed, so the view turns the same way as a grab
      // on that side of the point.
      if (pressY < pivotY)
        dX = -dX;
        
      // angular position change:
      double dPan = -0.2 * dX;
      // 0.2 per pixel: a 50 px downward drag gives a tilt change of -10.
      double dTilt = -0.2 * dY;
      
      // check if tilt is in-range:
      double newTilt = projection.getTilt();
      // Keeps the final tilt within [-85, 85]; with press tilt 80 and a change of 10 the change
      // becomes 5. The 0 bound stops a tilt already past the limit from being pushed further out.
      if (dTilt > 0.) {
        if (newTilt + dTilt > 85)
          dTilt = Math.max(85 - newTilt, 0.);
      }
      else {
        if (newTilt + dTilt < -85)
          dTilt = Math.min(-85 - newTilt, 0.);
      }
      
      // check if the world is locked:
      boolean lockZ = viewer.getProperty("LockZ") != null;
      // A locked world allows only pan around the anchor.
      if (lockZ)
        dTilt = 0.;
      
      // The rotation always starts from the press projection with the total deltas, not from the
      // last step.
      ViewProjection changedProjection = rotateAroundPoint(rotationPoint, projection, dPan, dTilt);

      // update the viewer:
      viewer.setViewPositionAndAngles(changedProjection.getCRS(), changedProjection.getOrigin(), 
         changedProjection.getPan(), changedProjection.getTilt(), changedProjection.getRoll(), 
         0., true);
      return;
    }
    
    // orthogonal view case:
    ViewProjection displayProjection = viewer.getViewComponent().getDisplayViewProjection();
    // Maps the press pixel in the press projection onto the current pixel in the current display
    // projection.
    ViewProjection newProjection = dragProjection(projection, pressX, pressY, displayProjection,
        event.getX(), event.getY(), viewer.isInverseTilt());

    // update the view orientation:
    viewer.setViewAngles(newProjection.getPan(), newProjection.getTilt(), newProjection.getRoll(),
        0., true);
  }
  
  
  
  // ==========================================================
  /**
   *  Invoked when the mouse button has been released on the component.
   */
  public final void mouseReleased(MouseEvent event) {

    // store the current position and the time:
    motionCache.add(event.getX(), event.getY());

    // drag is finished, checks whether the rotation goes on:
    // - animation (fast-render kept) if it moves quickly
    // - no more fast-render if it stops on a discrete area

    boolean descrete = false;
    // Only the horizontal speed decides whether the motion continues; 1000 * |vel.x| must exceed
    // 5.
    Point2D.Double vel = motionCache.getVelocity();
    if (vel != null) {
      double velValue = 1000. * Math.abs(vel.x);
      if (velValue > 5)
        descrete = true;
    }

    // activates the animation while the mouse go out quickly:
    if (descrete && viewer.hasFixedPosition()) {

      // get the current display projection ...
      ViewRaster viewRaster = viewer.getViewComponent().getDisplayViewProjection().getRaster();

      // process the angular change while drag:
      vel.x *= viewRaster.getFieldOfViewX() / viewRaster.getWidth();
      // Pixel velocity is scaled by field of view per pixel to get an angular velocity.
      vel.y *= viewRaster.getFieldOfViewY() / viewRaster.getHeight();

      
      // change the pan-tilt angle:
      vel.x = -vel.x;
      double pan_tilt_speed = 1000 * vel.x;
      double roll_speed = vel.y;

      // animates the angle change:
      // (limits the rotation to 1/2 turn around the Z vertical world axis)
      double angleInc_h = pan_tilt_speed / 4.;
      // The pan increment is a quarter of the speed, capped at a half turn: a speed of 1000 gives
      // 250, clamped to 180.
      if (angleInc_h < -180.)
        angleInc_h = -180.;
      if (angleInc_h > 180.)
        angleInc_h = 180.;

      // Only pan is animated; tilt has the same start and end value.
      String[] rotatePropertyNames = new String[] {"pan", "tilt"};
      double[] rotateFromData = new double[] {viewer.getViewPan(), viewer.getViewTilt()};
      double[] rotateToData = new double[] {viewer.getViewPan() + angleInc_h,
          viewer.getViewTilt()};

      Animator animator = Animator.getInstance();
      String objectId = MapViewerActuator.generateTweenObjectId(viewer);
      // Tween over 1000 under the viewer's object id, the same id the press handlers stop; fast
      // render stays enabled while it runs.
      animator.tween(objectId, rotatePropertyNames, rotateFromData, rotateToData, 1000., StandardEasing.exponentialOut,
          actuator);

    }
    else {
      // disable the fast rendering mode:
      viewer.getViewComponent().setFastRender(false);
      // send the event:
      viewer.fireViewPositionUpdateEvent();
    }

    // invalidate the initial press position:
    motionCache.clear();
    // The anchor is dropped on release, so the overlay icon disappears unless a forced
    // AnchorPosition is set.
    anchorPoint = null;

    // repaint the viewport:
    viewer.getViewComponent().render(true);
  }
  
  
  // ==========================================================
  /**
   *  Return a pixel pointing direction (in the world referential). The point
   *  is defined at `z = 1` in the world referential.
   *  @param projection View projection.
   *  @param pX Pixel x-coordinate.
   *  @param pY Pixel y-coordinate.
   *  @return A direction point.
   */
  private static OPoint3D pixelDirection(ViewProjection projection, double pX, double pY) {
    
    OLine3D line = OLine3D.create();
    projection.pixelToWorld(pX, pY, line);
    // Offset from the ray start to its point at distance 1, giving the ray direction for the
    // pixel.
    return line.getPointAtDistance(1.).subtract(line.getPoint0());
  }
  
  
  // ==========================================================
  /**
   *  Return the spherical rotation between two directions.
   *  @param from Initial position direction vector.
   *  @param to Target position direction vector.
   *  @return A spherical rotation.
   */
  private static Rotation3D sphericalRotation(OPoint3D from, OPoint3D to) {
    Rotation3D rotation = Rotation3D.create();

    // Composes the pan and tilt angles of both directions; dragProjection passes (current, press),
    // so 'from' is the current pixel direction.
    rotation.mul(Rotation3D.getRotationZ(-ViewProjection.getPanAngle(to)));
    rotation.mul(Rotation3D.getRotationX(ViewProjection.getTiltAngle(to)));
    rotation.mul(Rotation3D.getRotationX(-ViewProjection.getTiltAngle(from)));
    rotation.mul(Rotation3D.getRotationZ(ViewProjection.getPanAngle(from)));
    
    return rotation;
  }
  
  
  // ==========================================================
  /**
   *  Drag the projection form @param viewFrom at pixel @param f to 
   *  the pixel @param t.
   */
  static ViewProjection dragProjection(ViewProjection viewFrom, double fx, double fy,
      ViewProjection viewTo, double tx, double ty, boolean inverseTilt) {
    
    // get the initial direction:
    OPoint3D viewFrom_d0 = pixelDirection(viewFrom, fx, fy);
    // get the target direction:
    OPoint3D viewTo_d1 = pixelDirection(viewTo, tx, ty);
    
    // compute the spherical rotation between the two directions:
    Rotation3D rotation = sphericalRotation(viewTo_d1, viewFrom_d0);
    
    // the center of the frustum is pointed to @direction:
    ViewRaster viewRaster = viewTo.getRaster();
    double w = viewRaster.getWidth();
    double h = viewRaster.getHeight();
    // The direction of the raster center, rotated, becomes the new view axis whose pan and tilt
    // are read below.
    OPoint3D point = pixelDirection(viewTo, 0.5 * w, 0.5 * h);
    
    // compute the target point pointed by the point:
    point = point.copy(true);
    rotation.rotate(point);
    
    // deduce the trajectory:
    double pan = ViewProjection.getPanAngle(point);
    double tilt = ViewProjection.getTiltAngle(point);
    // Mirrors the tilt change around the press tilt: with a press tilt of 30 and a computed 40,
    // the result is 20.
    if (inverseTilt)
      tilt = viewFrom.getTilt() - (tilt - viewFrom.getTilt());
    
    
    String crs = viewFrom.getCRS();
    // A null CRS is treated as empty so the equals check below cannot throw.
    if (crs == null)
      crs = "";
    
    if (crs.equals("4978")) {
      // hardcoded value implements for view in spherical projection:
      
      // EPSG:4978. 
      // the heading does not depend on the tilt angle !
      pan = viewFrom.getPan() - 0.4 * (tx - fx);
      // In the geocentric CRS the angles follow the drag linearly: 100 px right gives pan -40, and
      // 100 px down gives tilt +25, clamped to +/-90.
      tilt = viewFrom.getTilt() + 0.25 * (ty - fy);
      if (tilt < -90)
        tilt = -90;
      else if (tilt > 90)
        tilt = 90;
    }
    
    // compute the new view projection:
    ViewProjection newProjection = viewFrom.changeAngles(pan, tilt, viewFrom.getRoll());
    
    // done:
    return newProjection;
  }
  
  
  // ==========================================================
  /**
   *  Rotate a projection around the point @param point.
   *  @param point Rotation anchor point.
   *  @param projection Initial view projection.
   *  @param dPan Pan angle increment.
   *  @param dTilt Tilt angle increment.
   *  @return The new view projection.
   */
  static ViewProjection rotateAroundPoint(OPoint3D point, ViewProjection projection,
                        double dPan, double dTilt) {
    
    // the view vectors:
    OPoint3D origin = projection.getOrigin().asMutable();
    OPoint3D point0 = projection.getForwardPoint().asMutable();
    OPoint3D point1 = projection.getUpPoint().asMutable();
    OPoint3D point2 = projection.getRightPoint().asMutable();
    
    // apply the Tilt transformation on origin, point0 & point1:
    LTransform3D lTransform = new LTransform3D();
    // move the center of rotation to origin:
    lTransform.preConcatenate(Transform3D.createTranslation(point.getX(),
        point.getY(), point.getZ()));
    // Tilt turns about the view's right axis through the anchor; the right point itself is not
    // transformed because it serves only to build this axis.
    lTransform.preConcatenate(Transform3D.createAxisRotation(point2.subtract(origin), dTilt));
    // move the center of rotation to (0,0,0):
    lTransform.preConcatenate(Transform3D.createTranslation(-point.getX(), -point.getY(),
        -point.getZ()));
    // apply:
    lTransform.transform(origin, origin);
    lTransform.transform(point0, point0);
    lTransform.transform(point1, point1);
    
    // apply the pan/heading & roll transformation:
    lTransform = new LTransform3D();
    // move the center of rotation to origin:
    lTransform.preConcatenate(Transform3D.createTranslation(point.getX(), point.getY(),
        point.getZ()));
    // Pan turns about the world Z axis through the anchor, after the tilt.
    lTransform.preConcatenate(Transform3D.createRotationZ(dPan));
    // move the center of rotation to (0,0,0):
    lTransform.preConcatenate(Transform3D.createTranslation(-point.getX(), -point.getY(),
        -point.getZ()));
    // apply:
    lTransform.transform(origin, origin);
    lTransform.transform(point0, point0);
    lTransform.transform(point1, point1);
    
    // define the new projection:
    ViewProjection newProjection = projection.newOrigin(origin);
    // define a projection based on the two view vectors:
    double[] angles = ViewProjection.fromForwardAndUpVectors(point0.subtract(origin),
        point1.subtract(origin));
    
    // Angles are rebuilt from the transformed forward and up vectors, so roll can change as well.
    newProjection = newProjection.changeAngles(angles[0], angles[1], angles[2]);
    
    // done:
    return newProjection;
  }
  
  
  // ==========================================================
  /**
   *  Hard coded for rotate around a point icon ...
   */
  @Override
  public final void renderViewportOverlay(Graphics2D g2d, ViewDefinition viewDefinition,
      TreeMap<String, Object> viewProperties) {

    // define the rotation position:
    OPoint3D rotationPoint = getRotationPoint();

    // the rotation point can be visualized:
    if (rotationPoint != null) {

      Image rotateIcon = this.rotateIcon;

      // No icon also means no hotspot is registered, because this return comes first.
      if (rotateIcon == null)
        return;

      // draw the marker:
      ViewProjection projection = viewDefinition.getProjection();
      OPoint3D pixelVec = OPoint3D.create();
      boolean valid = projection.worldToPixel(rotationPoint.copy(true), pixelVec);
      if (valid) {
        float px = (float) pixelVec.getX();
        float py = (float) pixelVec.getY();
        float dx = rotateIcon.getWidth(null);
        float dy = rotateIcon.getHeight(null);
        
        float ix = -dx / 2;
        // Offsets center the icon on the point: a 32 x 32 icon is drawn at -16, -16.
        float iy = -dy / 2;
        
        GraphicsWebCanvas2D graphics = new GraphicsWebCanvas2D(g2d);
        if (graphics.isAvailable()) {
          // Shadow blur and smoothing are reset after drawing so later drawing on the same canvas
          // is not affected.
          graphics.setShadowBlur(4);
          graphics.setShadowOffset(0, 0);
          graphics.setShadowColor(WebCanvas2DUtil.getColorRGB(Color.WHITE));
          graphics.setImageSmoothingEnabled(false);
          graphics.drawImage(rotateIcon, px + ix, py + iy, dx, dy);
          graphics.setShadowBlur(0);
          graphics.setImageSmoothingEnabled(true);
        }
        else {
          g2d.drawImage(rotateIcon, (int) (px + ix), (int) (py + iy), (int) dx, (int) dy, null);
        }
      }

      // Expects a "HotspotList" entry in the view properties whenever the point projects. It
      // registers a 16 px circle whose click runs doClick.
      DisplayHotspotList hotspotList = (DisplayHotspotList) viewProperties.get("HotspotList");
      boolean valid2 = viewDefinition.getProjection()
          .worldCoordinateToPixel(rotationPoint.getCoordinate(), pixelVec);
      if (valid2)
        hotspotList.add(new DisplayHotspotCircle(this, "identifier", 0, "name", (int) pixelVec.getX(),
            (int) pixelVec.getY(), 16));
    }
  }

  // ==========================================================
  @Override
  public final Cursor getCursor(DisplayHotspot hotspot) {
    // A hand cursor is shown over the anchor hotspot.
    return new Cursor(Cursor.HAND_CURSOR);
  }


  // ==========================================================
  @Override
  public final boolean hasCursor(DisplayHotspot hotspot) {
    return true;
  }



  // ==========================================================
  @Override
  public final void mouseEntered(DisplayHotspot hotspot, MouseEvent event) {
  }


  // ==========================================================
  @Override
  public final void mouseExited(DisplayHotspot hotspot, MouseEvent event) {
  }


  // ==========================================================
  @Override
  public final void mouseMoved(DisplayHotspot hotspot, MouseEvent event) {
  }


  // ==========================================================
  @Override
  public final boolean acceptsClick(DisplayHotspot hotspot, MouseEvent event) {
    // Every click on the hotspot is taken; doClick then clears the viewer anchor point.
    return true;
  }


  // ==========================================================
  @Override
  public final void doClick(DisplayHotspot hotspot, MouseEvent event) {
    // clear the actual anchor point on the viewer geometry:
    GestureFocusTo.clearViewerAnchorPoint(viewer);
  }
  
  
}
