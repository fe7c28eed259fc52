/*
 * Callback contract through which a PlacePointFunction reports placed, dragged and clicked points,
 * and asks its listener whether left-button dragging is allowed.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Listens to a PlacePointFunction for point placement.
 */
public interface PlacePointFunctionListener {
  public void pointPlaced(PlacePointFunction function,
                          Point2D.Double realWorldCoord);
  /**
   * Drag positions arrive as screen points, unlike the real-world coordinate given to pointPlaced.
   */
  public void pointDragged(PlacePointFunction function,
                           Point fromScreenPosition,
                           Point toScreenPosition);
  public void pointClicked(PlacePointFunction function);
  public boolean canDraggingWithLeftMouseButton(
      PlacePointFunction function);
}
