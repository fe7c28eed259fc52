package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.timer.Timer;

/**
 * Helper for automatic refresh of the display when the view changes.
 */

final class ViewRefresh implements Timer.Listener
  {
  private PointCloudLayer layer;               // renderer
  private OPoint3D        lastOrigin;          // last view origin (of projection)
  private OPoint3D        lastAngles;          // last view angles (of projection)
  private double          lastRefreshTime;     // last refresh (or view change) time
  private Timer           timer;               // timer

  /**
   * Create view refresh for the layer. 
   * 
   * @param layer     Layer to refresh.
   */
  ViewRefresh(final PointCloudLayer layer)
    {
    this.layer = layer;
    lastOrigin = null;
    lastAngles = null;
    lastRefreshTime = 0.;

    // Ticks every 250 in the timer's units; each tick calls timerEvent.
    timer = new Timer(Numbers.intToLong(250), "PointCloudViewRefresh");
    timer.addListener(this);
    timer.start();
    }

  /**
   * Stop using the object.
   */
  final void stop()
    {
    if (timer != null)
      {
      // Clearing the field makes a repeated stop() a no-op, and makes late ticks return early in
      // timerEvent.
      timer.close();
      timer = null;
      }
    }

  /**
   * Remember a view, and check if it corresponds to the previous view. We
   * just save the view origin and the view angles.
   * 
   * @param projection  View projection with origin and angles.
   * @return True if the view is different from the previous, false if same.
   */
  final boolean hasViewChanged(final ViewProjection projection)
    {
    OPoint3D origin, angles;
    boolean changed;
    
    // The empty branches keep 'changed' true. It becomes false only when both previous values
    // exist and origin and angles both match, so the first call always reports a change.
    changed = true;
    if (lastOrigin == null) ;
    else if (lastAngles == null) ;
    else
      {
      origin = projection.getOrigin();
      if (!origin.isEqual(this.lastOrigin)) ;
      else
        {
        angles = projection.getAngles();
        if (!angles.isEqual(this.lastAngles)) ;
        else changed = false;
        }
      }
    
    if (changed)
      {
      lastOrigin = projection.getOrigin();
      lastAngles = projection.getAngles();
      // A view change restarts the delay that isRefreshDue measures.
      lastRefreshTime = Times.currentTime();
      }
    return changed;
    }
  
  /**
   * Timer event: once a view has been recorded and the layer is still
   * open, ask the layer to refresh when idle.
   */
  public final void timerEvent(Timer timer)
    {
    if (lastOrigin == null) return;
    if (lastAngles == null) return;
    // A time of 0 means no view has been recorded yet.
    if (lastRefreshTime == 0.) return;
    // Checks the field, not the parameter, so ticks after stop() are ignored.
    if (this.timer == null) return;
    if (layer.isClosed()) return;
    
    layer.resetRequestWhenIdle();
    }

  /**
   * Check if there's a view refresh due after the specified tile
   * load delay.
   * 
   * @param delay    Tile loading delay.
   * @return True if there's a view refresh to be done.
   */
  final boolean isRefreshDue(final double delay)
    {
    if (lastRefreshTime == 0.) return false;
    
    double now;
    
    now = Times.currentTime();
    // The refresh is due only once strictly more than 'delay' has passed. With a change at 10.0
    // and a delay of 2.0, it becomes due after 12.0.
    if (lastRefreshTime + delay < now) return true;
    return false;
    }
  }
