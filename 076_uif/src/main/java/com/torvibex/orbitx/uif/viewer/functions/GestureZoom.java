/*
 * Runs a mouse-drag zoom on a MapViewer. acceptsPress picks stepped or continuous mode from the
 * button's navigation action, and mousePressed stores the press pixel, the projection, the view
 * definition and the cursor point. Each later step zooms by a factor of that stored start view,
 * not of the current view. Stepped mode works out the factor again on every drag event, while
 * continuous mode lets a Swing timer multiply a running factor each period. Calls must come as
 * acceptsPress, press, drags, release, because the mode flag and the start fields are set only in
 * the first two.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * GestureZoom implements the "Zoom" mouse drag gestures of a MapViewer, for the buttons set to
 * the navigation actions ActionZoom and ActionZoomContinuous.
 * <p>
 * With ActionZoom the view is zoomed by the vertical drag distance from the press point: dragging
 * up zooms in, dragging down zooms out. With ActionZoomContinuous the view keeps zooming while the
 * button is held, faster the further the mouse is from the press point.
 * A perspective free-moving view moves towards the pressed point, other views change their field of
 * view or pixel size around the pressed point.
 */
final class GestureZoom extends MouseDrag {

  /** Drag distance in pixels that doubles or halves the zoom. */
  private static final double PIXELS_PER_DOUBLING = 200.0;
  /** Period of the continuous zoom in milliseconds. */
  private static final int CONTINUOUS_PERIOD = 50;

  private MapViewer viewer;
  private ViewportFunction viewportFunction;
  private boolean continuous;
  private int startX;
  private int startY;
  private int currentY;
  private ViewProjection startProjection;
  private ViewDefinition startDefinition;
  private OPoint3D targetPoint;
  private double continuousFactor;
  private Timer timer;

  GestureZoom(MapViewer viewer, ViewportFunction viewportFunction) {
    this.viewer = viewer;
    this.viewportFunction = viewportFunction;
    // The timer is created once and reused by every gesture; a Swing Timer fires on the event
    // dispatch thread, so zoomContinuous and the mouse handlers never run at the same time.
    this.timer = new Timer(CONTINUOUS_PERIOD, e -> zoomContinuous());
  }

  @Override
  public final String getName() {
    return "Zoom";
  }

  @Override
  public final boolean isActive() {
    return true;
  }

  /**
   * A press is accepted with a view position, outside 2D free-move mode, for a button set to one
   * of the zoom actions.
   */
  @Override
  public final boolean acceptsPress(MouseEvent e) {
    if (!viewer.hasViewPosition() || viewer.isFreeMoving2D()) {
      return false;
    }
    if (GestureNavigation.isActionButton(viewer, e, GestureNavigation.ACTION_ZOOM)) {
      // The mode chosen here is read later by mousePressed and mouseDragged, so a press is only
      // handled correctly after this method has accepted it.
      continuous = false;
      return true;
    }
    if (GestureNavigation.isActionButton(viewer, e, GestureNavigation.ACTION_ZOOM_CONTINUOUS)) {
      continuous = true;
      return true;
    }
    return false;
  }

  @Override
  public final void mousePressed(MouseEvent e) {
    startX = e.getX();
    startY = e.getY();
    currentY = startY;
    startProjection = viewer.getViewComponent().getDisplayViewProjection();
    startDefinition = viewer.getDisplayViewDefinition();
    targetPoint = viewer.getViewCursor().getLastPositionPoint();
    // Resetting to 1 makes each continuous gesture start from the stored start view and not from
    // where the last gesture ended.
    continuousFactor = 1.0;
    // Fast rendering stays on for the whole drag and is switched off in mouseReleased, which then
    // renders once at full quality.
    viewer.getViewComponent().setFastRender(true);
    if (continuous) {
      timer.start();
    }
  }

  @Override
  public final void mouseDragged(MouseEvent e) {
    currentY = e.getY();
    if (!continuous) {
      // The factor depends only on the offset from the press point: 200 px down gives 2^1 = 2, 200
      // px up gives 0.5, and a return to the press row gives 1, which restores the start view.
      zoomTo(Math.pow(2.0, (currentY - startY) / PIXELS_PER_DOUBLING));
    }
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    // Stopping a timer that was never started does nothing, so one release path serves both modes.
    timer.stop();
    viewer.getViewComponent().setFastRender(false);
    viewer.fireViewPositionUpdateEvent();
    viewer.getViewComponent().render(true);
  }

  /**
   * One step of the continuous zoom: the speed follows the distance from the press point.
   */
  private void zoomContinuous() {
    // The divisor is ten times larger, so each 50 ms tick adds one tenth of the stepped exponent:
    // 100 px below the press gives 2^0.05 per tick, 20 ticks a second, so the factor doubles every
    // second; holding at the press row leaves it unchanged.
    continuousFactor *= Math.pow(2.0, (currentY - startY) / (10.0 * PIXELS_PER_DOUBLING));
    zoomTo(continuousFactor);
  }

  /**
   * Zooms the view by a factor of the start view: below 1 zooms in.
   */
  private void zoomTo(double factor) {
    try {
      if (viewer.isFreeMoving() && viewer.isPerspectiveProjection()) {
        // The camera moves from its start position along the ray to the pressed point; the
        // distance to that point is divided by the factor.
        OPoint3D origin = startProjection.getOrigin();
        OPoint3D target = targetPoint;
        if (target == null) {
          // Without a cursor point, the origin moved 100 units through moveOriginPoint serves as
          // the target so the ray still has a direction.
          target = startProjection.moveOriginPoint(100.0, 0.0, 0.0);
        }
        double distance = target.getDistance(origin);
        OLine3D ray = new OLine3D(origin, target, false);
        // The camera goes distance·(1 − factor) along the ray, so distance·factor remains to the
        // target: with distance 40 and factor 0.5 it moves 20 and stays 20 away, and with factor 2
        // it moves −40, ending 80 away.
        viewer.setViewPosition(null, ray.getPointAtDistance(distance - distance * factor), true);
      } else {
        // The stored start projection and definition are passed, so every step is measured from
        // the start; the three null arguments make zoomAtFactor use the start projection's own
        // field of view, pixel size and current center offset.
        GestureZoomWheel.zoomAtFactor(viewer, startProjection, startDefinition, factor, false, startX, startY,
            null, null, null);
      }
    } catch (Exception ex) {
      // Errors are printed and not rethrown, so one failed step does not end the drag or stop the
      // timer.
      Message.printError("GestureZoom", ex, "Error while zooming");
    }
  }
}
