package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.util.MouseDragRotate;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.cursor.CursorManager;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A Rotate view function allows rotating areas in the view.
 *
 */
public final class RotateViewFunction extends AbstractFunction implements
    I_ViewportOverlay, ViewportListener, ViewportFunction,
    ToolAction.Listener, MouseListener, MouseMotionListener {
  /**
   * The 'rotation' of the dataset changed.
   */
  public interface RotationListener {
    /**
     * When the rotation of the dataset is changed this method is called
     * the view definition of the viewport is changed and does not reflect
     * the actual rotation. To perform an actual rotation of the canvas
     * the rotate component of the view definitions is applied by swing when
     * the view is repainted.
     * @param rotation Rotation in Radians.
     */
    public void rotationChanged(double rotation);
  } //RotationListener

  private ViewportFunctionGroup group;
  private I_ViewportComponent viewportComponent;
  private Cursor cursor;
  private ToolAction action;
  private ToolAction clearAction;
  private MouseDragRotate mouseDragRotate;
  private List<RotationListener> rotationListeners;
  /**
   * Overlay geometry in pixels from the viewport center. With these defaults the drawn rings span
   * 0 to 6, 60 to 66 and 110 to 116 pixels.
   */
  private float innerRadius = 60;
  private float outerRadius = 110;
  private float ringWidth = 6;
  /**
   * True only between a press accepted by the active function and its release. Drag and release
   * events are ignored while it is false.
   */
  private boolean dragging;

  /**
   * The id for this function.
   */
  public static final String NAME = "RotateView";

  /**
   * Adds a RotationListener to this function.
   * @param rotationListener RotationListener to be notified of rotations done
   *                         by this tool.
   */
  public final void addListener(final RotationListener rotationListener) {
    // The list stays null until the first add, which is why the notify loops check for null.
    // Duplicates are not filtered, so a listener added twice is notified twice.
    if (rotationListeners == null) {
      rotationListeners = new ArrayList<RotationListener>();
    }
    rotationListeners.add(rotationListener);
  }

  /**
   * Removes a RotationListener from this function.
   * @param rotationListener RotationListener to be notified of rotations done
   *                         by this tool.
   */
  public final void removeListener(final RotationListener rotationListener) {
    // Removing before any add, or removing a listener that was never added, does nothing.
    if (rotationListeners == null) {
      return;
    }
    rotationListeners.remove(rotationListener);
  }

  /**
   * Creates a new RotateViewFunction.
   * @param group ViewportFunctionGroup containing this function.
   * @param viewportComponent I_ViewportComponent in which this function lives.
   * @param cursor Default cursor or null.
   */
  public RotateViewFunction(final ViewportFunctionGroup group,
                       final I_ViewportComponent viewportComponent,
                       final Cursor cursor) {
    this.group = group;
    this.viewportComponent = viewportComponent;
    this.cursor = cursor;

    if (this.cursor == null) {
      this.cursor = CursorFactory.create("function.select.cursor");
    }

    // Create the action object.
    this.action = ToolActionFactory.create("",
        "uif.function.rotateview.activate",
        "Rotate",
        "Rotate the view",
        "an_rotate.gif",
        this);
    // A second action shares this listener, and actionPerformed tells the two apart by identity.
    this.clearAction = ToolActionFactory.create("",
        "uif.function.rotateview.clear",
        "Rotate to North",
        "Rotate the view to north",
        "an_rotate.gif",
        this);

    this.cursor = CursorFactory.create("interactive.editeditor.rotate.cursor");

    // This must run after both actions exist, because it enables or disables both depending on
    // whether the view has a system area.
    updateEnabledState();

    // Register the mouse listeners.
    this.viewportComponent.getComponent().addMouseListener(this);
    // The mouse listeners stay attached while the function is inactive, so each handler checks
    // isActiveFunction itself. close() removes them.
    this.viewportComponent.getComponent().addMouseMotionListener(this);
    // Register the action in the keyboard manager.
    this.group.getManager().getKeyboardManager().add(this.action);
    mouseDragRotate = new MouseDragRotate(this.viewportComponent);
  }

  /**
   * Updates the enabled states of the rotate and rotate-to-north
   * actions.
   */
  private void updateEnabledState() {
    final boolean hasSystemArea =
            viewportComponent.getViewport().getViewDefinition().hasSystemArea();
    action.setEnabled(hasSystemArea);
    clearAction.setEnabled(hasSystemArea);
  }


  /**
   * Returns the function's ToolAction.
   * @return
   *    The action for this function.
   */
  public final ToolAction getAction() {
    return this.action;
  }

  /**
   * Returns the function's ToolAction to reset orientation to north.
   * @return The ToolAction to reset the orientation of the dataset to north.
   */
  public final ToolAction getClearAction() {
    return clearAction;
  }

  /**
   * Returns the associated Function Group.
   * @return
   *    The FunctionGroup that contains this function.
   */
  @Override
  public final ViewportFunctionGroup getGroup() {
    return group;
  }

  /**
   * Returns the function name.
   * @return
   *    The "id" of this function.
   */
  @Override
  public final String getName() {
    return NAME;
  }

  /**
   * Returns the function display name.
   * @return
   *    The function name for display purposes.
   */
  @Override
  public final String getDisplayName() {
    return action.getLabel();
  }

  /**
   * Returns the icon for this function.
   * @return
   *    If it exists, the icon is returned. Otherwise, null is returned.
   */
  @Override
  public final Image getDisplayIcon() {
    return getDisplayIcon(action);
  }

  /**
   * Adds this function to the given toolbar.
   * @param toolBar
   *    The tool bar.
   */
  @Override
  public final void addToToolBar(final JToolBar toolBar) {
    // Create the button.
    toolBar.add(action.createButton());
  }

  /**
   * Adds this function to the given popup menu.
   * @param popupMenu
   *    The popup menu.
   */
  @Override
  public final void addToPopup(final JPopupMenu popupMenu) {
  }

  /**
   * Sets the enabled mode for this function.
   * @param enabled
   *    If set to true, the function will be enabled. If set to
   *    false, the function will be disabled.
   */
  @Override
  public final void setEnabled(final boolean enabled) {
    // Update ToolActions.
    action.setEnabled(enabled);
    clearAction.setEnabled(enabled);
  }

  /**
   * Returns the active cursor.
   * @return
   *    The active cursor.
   */
  @Override
  public final Cursor getActiveCursor() {
    return cursor;
  }

  /**
   * Sets the active cursor.
   * @param cursor
   *    The active cursor.
   */
  @Override
  public final void setActiveCursor(final Cursor cursor) {
    this.cursor = cursor;
  }

  /**
   * Activates this function.
   */
  @Override
  public final void activate() {
    // Adding the overlay makes renderViewportOverlay draw the rings. deactivate removes it again.
    super.activate();

    // Add this function to the ViewportComponent's overlays.
    this.group.getManager().getViewportComponent().addOverlay(this);
  }

  /**
   * Deactivates this function.
   */
  @Override
  public final void deactivate() {
    // Remove this function from the ViewportComponent's overlays.
    this.group.getManager().getViewportComponent().removeOverlay(this);
  }

  /**
   * Tells the function to clean up ans wrap up its operations.
   */
  @Override
  public final void close() {
    // Unregister the mouse listeners.
    this.viewportComponent.getComponent().removeMouseListener(this);
    this.viewportComponent.getComponent().removeMouseMotionListener(this);

  }

  /**
   * Invoked when the action occurs.
   * @param action
   *    The event source.
   */
  @Override
  public final void actionPerformed(final ToolAction action) {
    if (action == this.action) {
      // Activate this function.
      group.getManager().setActiveFunction(this);
    } else if (action == clearAction) {
      // Orientation is in radians, and 0 turns the view back to north.
      final double exactNorth = 0d;
      final ViewDefinition currentViewDefinition =
          viewportComponent.getViewport().getViewDefinition();
      currentViewDefinition.setOrientation(exactNorth);
      CursorManager.setBusyCursor();
      //without calling setViewDefinition a viewport postRender there is
      //no issue and no repaint event.
      viewportComponent.getViewport().setViewDefinition(currentViewDefinition);
      viewportComponent.render();
    }
  }

  /**
   * Invoked if a mouse button has been pressed on a component.
   * @param e
   *    The event.
   */
  @Override
  public final void mousePressed(final MouseEvent e) {
    // Presses are ignored unless this is the group's active function.
    if (!group.getManager().isActiveFunction(this)) {
      return;
    }

    dragging = false;
    // Distances are measured from the component's pixel center, the same center the rings are
    // drawn around. Integer division applies, so a component 801 pixels wide gives an x of 400.
    final Coordinate centerOfComponent = new Coord2dDouble(
            viewportComponent.getComponent().getWidth() / 2,
            viewportComponent.getComponent().getHeight() / 2);
    final Coordinate mouseLocation = new Coord2dDouble(e.getX(), e.getY());
    final double distance =
            CoordinateUtils.distance2D(centerOfComponent, mouseLocation);

    // Presses inside innerRadius pass true to MouseDragRotate and all others pass false. Both
    // start a drag.
    if (distance < innerRadius) {
      mouseDragRotate.mousePressed(e, true);
      dragging = true;
    } else {
      mouseDragRotate.mousePressed(e, false);
      dragging = true;
    }
  }

  /**
   * Invoked when the mouse is dragged on a component.
   * @param e
   *    The event.
   */
  @Override
  public final void mouseDragged(final MouseEvent e) {
    // A drag that did not begin with an accepted press is ignored.
    if (!dragging) {
      return;
    }
    if (!group.getManager().isActiveFunction(this)) {
      return;
    }

    // Listeners receive the rotation on every drag step. The viewport itself is only updated on
    // release.
    final double rotation = mouseDragRotate.mouseDragged(e);

    if (rotationListeners != null) {
      for (final RotationListener listener : rotationListeners) {
        listener.rotationChanged(rotation);
      }
    }
  }

  /**
   * Invoked when a mouse button is released on a component.
   * @param e
   *    The event.
   */
  @Override
  public final void mouseReleased(final MouseEvent e) {
    if (!dragging) {
      return;
    }
    if (!group.getManager().isActiveFunction(this)) {
      return;
    }

    // The final rotation from MouseDragRotate is reported to listeners before the view is updated.
    double rotation = mouseDragRotate.mouseReleased(e);

    if (rotationListeners != null) {
      for (final RotationListener listener : rotationListeners) {
        listener.rotationChanged(rotation);
      }
    }

    // Orientation and scale from the drag are copied into the viewport's current view definition,
    // which is then set back and rendered. Its other settings are kept.
    final ViewDefinition currentViewDefinition =
        viewportComponent.getViewport().getViewDefinition();
    currentViewDefinition.setOrientation(
        mouseDragRotate.getLastViewDefinition().getOrientation());
    currentViewDefinition.setScale(
        mouseDragRotate.getLastViewDefinition().getScale());
    viewportComponent.getViewport().setViewDefinition(currentViewDefinition);
    CursorManager.setBusyCursor();
    viewportComponent.render();
    // Cleared last. mousePressed also resets it at the start of every press.
    dragging = false;
  }

  /**
   * Invoked when the mouse button has been clicked (pressed
   * and released) on a component.
   * @param e
   *    The event.
   */
  @Override
  public final void mouseClicked(final MouseEvent e) {
  }


  /**
   * Invoked when the mouse enters a component.
   * @param e
   *    The event.
   */
  @Override
  public final void mouseEntered(final MouseEvent e) {
  }

  /**
   * Invoked when the mouse exits a component.
   * @param e
   *    The event.
   */
  @Override
  public final void mouseExited(final MouseEvent e) {
  }

  /**
   * Invoked when the mouse has been moved on a component.
   * @param e
   *    The event.
   */
  @Override
  public final void mouseMoved(final MouseEvent e) {
  }

  /**
   * Fills the ring pattern on the given graphics context with
   * the given inner and outer radius in pixels.
   *
   * @param g2
   *    The graphics to use (will be clobbered).
   * @param rCenter
   *    The center coordinate of the ring.
   * @param innerRadius
   *    The inner radius of the ring in pixels.
   * @param outerRadius
   *    The outer radius of the ring in pixels.
   */
  private static void fillRing(final Graphics2D g2,
                               final Coordinate rCenter,
                               final float innerRadius,
                               final float outerRadius) {

    // The ring is the outer disc minus the inner disc. With an innerRadius of 0 the inner ellipse
    // is empty, so a solid disc is filled; the overlay uses this for its center dot.
    final float innerDiameter = innerRadius * 2;
    Shape shape = new Area(new Ellipse2D.Double(rCenter.getX() -
            innerDiameter / 2,
            rCenter.getY() - innerDiameter / 2,
            innerDiameter, innerDiameter));

    final float outerDiameter = outerRadius * 2;
    Area ring = new Area(new Ellipse2D.Double(rCenter.getX() -
            outerDiameter / 2,
            rCenter.getY() - outerDiameter / 2,
            outerDiameter, outerDiameter));
    ring = new Area(ring);
    ring.subtract((Area) shape);
    g2.fill(ring);
  }

  /**
   * Draws a circle of rotation arrows with the given inner and outer radius
   * in pixels.
   * @param g2
   *    The graphics to use (will be clobbered).
   * @param rCenter
   *    The center coordinate of the ring.
   * @param innerRadius
   *    The inner radius of the ring in pixels.
   * @param outerRadius
   *    The outer radius of the ring in pixels.
   * @param numArrows
   *    The number of arrows around the circle.
   */
  private static void drawRotationArrows(final Graphics2D g2,
                                         final Coordinate rCenter,
                                         final float innerRadius,
                                         final float outerRadius,
                                         final int numArrows) {

    // The half-width of each arrow is measured as an angle from its axis, and both edge points
    // take their x from the sine of this angle. Their y uses the cosine of arrowHeadAngle, which
    // is 15 degrees.
    final double angleOfArrowPart = Math.PI / 24;//7.5 Degrees.
    // Step between neighbouring arrows. With 12 arrows this is 30 degrees.
    final double angleToRotate = 2 * Math.PI / numArrows;
    final double arrowHeadAngle = Math.PI / 12;

                        //Arrow Head and tail are at the origin.
    final AffineTransform rotateAbout = AffineTransform.
            getRotateInstance(angleToRotate, rCenter.getX(), rCenter.getY());
    // The path is built around the origin, moved to the center once with this translation, and
    // then rotated about the center after each fill.
    final AffineTransform offset = AffineTransform.
            getTranslateInstance(rCenter.getX(), rCenter.getY());

    final Point2D arrowTailRightSide0 = new Point2D.Double(
      -Math.sin(angleOfArrowPart) * outerRadius, //x
       Math.cos(arrowHeadAngle) * outerRadius); //y
    final Point2D arrowHeadRightSide  = new Point2D.Double(0,
            outerRadius);
    final Point2D arrowTailRightSide1 = new Point2D.Double(
      Math.sin(angleOfArrowPart) * outerRadius,
      Math.cos(arrowHeadAngle) * outerRadius);

    final Point2D arrowHeadLeftSide   = new Point2D.Double(
      -Math.sin(angleOfArrowPart) * innerRadius,
      Math.cos(arrowHeadAngle) * innerRadius);
    final Point2D arrowTailLeftSide   = new Point2D.Double(0, innerRadius);
    final Point2D arrowHeadLeftSide2  = new Point2D.Double(
      Math.sin(angleOfArrowPart) * innerRadius,
      Math.cos(arrowHeadAngle) * innerRadius);

    // Outline: a curve along the outer radius bulging through (0, outerRadius), a straight edge
    // inward, then a curve back along the inner radius through (0, innerRadius).
    final Path2D path = new Path2D.Double();
    path.moveTo(arrowTailRightSide0.getX(), arrowTailRightSide0.getY());
    path.quadTo(arrowHeadRightSide.getX(),
                arrowHeadRightSide.getY(),
                arrowTailRightSide1.getX(),
                arrowTailRightSide1.getY());
    path.lineTo(arrowHeadLeftSide2.getX(), arrowHeadLeftSide2.getY());
    path.quadTo(arrowTailLeftSide.getX(),
                arrowTailLeftSide.getY(),
                arrowHeadLeftSide.getX(),
                arrowHeadLeftSide.getY());
    path.closePath();
    path.transform(offset);
    // The path is transformed in place, so each fill draws the next arrow, and after numArrows
    // steps it has turned a full circle.
    for (int i = 0; i < numArrows; i++) {
      g2.fill(path);
      path.transform(rotateAbout);
    }
  }

  /**
   * Renders the overlay at given view coordinates.
   * @param g2
   *    The graphics context.
   * @param viewDefinition
   *    The active viewDefinition.  Can be NULL if not available.
   * @param hints
   *    ViewportRenderManager render hints. Can be NULL if ViewportRenderManager
   *    does not know of any renderHints.
   */
  @Override
  public final void renderViewportOverlay(final Graphics2D g2,
                               final ViewDefinition viewDefinition,
                               final TreeMap<String, Object> hints) {
    if (viewDefinition == null) {
      return;
    }
    // Composite, hints and transform are saved here and restored at the end of the method.
    Composite originalComposite = g2.getComposite();
    RenderingHints originalRenderingHints = g2.getRenderingHints();
    AffineTransform originalTransform = g2.getTransform();

    // The rings are centered on the view's pixel center, which is the same center mousePressed
    // measures distances from.
    final Coordinate viewportCenterInPixels = new Coord2dDouble(
            viewDefinition.getViewWidth() / 2,
            viewDefinition.getViewHeight() / 2);
    //g2.rotate(-) is relative to the canvas.
    //We need to translate to the canvas coord only transform.
    g2.rotate(-viewDefinition.getOrientation(),
            viewportCenterInPixels.getX(),
            viewportCenterInPixels.getY());
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setColor(Color.blue.brighter().brighter());
    g2.setComposite(AlphaComposite.getInstance
                            (AlphaComposite.SRC_OVER, 0.5f));
    // Three rings are drawn: a solid center dot of radius ringWidth, a ring just outside
    // innerRadius and a ring just outside outerRadius.
    fillRing(g2, viewportCenterInPixels, 0f, ringWidth);
    fillRing(g2, viewportCenterInPixels, innerRadius,
             innerRadius + ringWidth);
    fillRing(g2, viewportCenterInPixels, outerRadius,
             outerRadius + ringWidth);
    // The arrows fill the gap between the center dot and the inner ring, which is 12 to 54 pixels
    // with the defaults.
    drawRotationArrows(g2, viewportCenterInPixels,
            ringWidth + ringWidth,
            innerRadius - ringWidth,
            12);


    if (dragging) {
      for (int j = 1; j <= 1; j += 1) {
        float r = outerRadius + 80 + 0 * j;
        g2.setComposite(AlphaComposite.getInstance
                            (AlphaComposite.SRC_OVER, 0.0f));
        Shape shape = new Area(new Ellipse2D.Double(
                viewportCenterInPixels.getX() - r / 2,
                viewportCenterInPixels.getY() - r / 2, r, r));
        g2.setStroke(new BasicStroke(8.0f));
        g2.draw(shape);
      }
    }

    g2.setRenderingHints(originalRenderingHints);
    g2.setComposite(originalComposite);
    g2.setTransform(originalTransform);
  }

  /**
   * Invoked immediately before the viewport is rendered.
   * @param viewport
   *    The viewport that will be rendered.
   */
  @Override
  public final void viewportPreRender(final I_Viewport viewport) {
    //Nothing to pre-render.
  }

  /**
   * Invoked immediately after the viewport has been rendered.
   * @param viewport
   *    The viewport that has been rendered.
   */
  @Override
  public final void viewportPostRender(final I_Viewport viewport) {
    //Update if the tool can be enabled based upon the ViewDefinition
    //having a system area or not.
    updateEnabledState();
  }
}
