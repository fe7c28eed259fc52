package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseMove;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Mouse move function for the {@link MapViewer}.
 *
 */
public final class GestureRepaint extends MouseMove {

  /** Function name. */
  public static final String NAME = "MoveRepaint";

  /** MapViewer public interface. */
  private MapViewer viewer;
  
  /** ViewportFunctions public interface. */
  private ViewportFunction viewportFunction;


  // ==========================================================
  /**
   * Creates a new instance of <code>GestureRepaint</code>.
   */
  public GestureRepaint(MapViewer mapViewer, ViewportFunction viewportFunction) {
    this.viewer = mapViewer;
    this.viewportFunction = viewportFunction;
  }


  // ==========================================================
  /**
   * Gets the name of the function. The name has to be unique. The name is clearly identify the
   * function and informs what the function does.
   */
  @Override
  public final String getName() {
    return NAME;
  }


  // ==========================================================
  /**
   * Returns true if the function is active.
   */
  public final boolean isActive() {
    return true;
  }


  // ==========================================================
  /**
   * Invoked when the mouse cursor has been moved onto a component but no buttons have been
   * pushed.
   */
  public final void mouseMoved(MouseEvent event) {

    /* Get the mouse position: */
    Point mousePos = event.getPoint();

    /* Set the position as the mouse pick: */
    viewer.getViewCursor().setMousePosition(mousePos);

    /*
     * Show or hide the position marker:
     */
    if (viewer.getViewCursor().getProperties().isVisible() || viewer.hasActiveMeasureFunction())
      viewer.getViewCursor().moveToPosition(mousePos);

    // The view is redrawn on every move so the cursor position and marker follow the pointer.
    viewer.getViewComponent().render(false);
    
    // The viewer must also be a Viewer; any other MapViewer makes this cast throw
    // ClassCastException.
    Viewer mapViewer = (Viewer) viewer;
    // The main map component is optional and is redrawn only when present.
    if (mapViewer.getMainMapComponent() != null)
        mapViewer.getMainMapComponent().render();
  }

  // ==========================================================
  /**
   * Invoked when the cursor leaves the viewport area.
   */
  public final void mouseExited(MouseEvent event) {
    // Clearing the cursor on exit keeps a stale marker from staying at the last in-view position.
    viewer.getViewCursor().clearCurrent();
    viewer.getViewComponent().render(false);
  }

}
