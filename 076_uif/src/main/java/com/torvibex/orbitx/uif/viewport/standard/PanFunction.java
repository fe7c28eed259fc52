/*
 * Pans and zooms a viewport with the mouse and with actions. While this is the manager's active
 * function, a plain drag moves the view through MouseDragMove, a drag with Control or Shift runs
 * MouseSmartZoom, and a primary-button click recentres on the clicked point. A popup action
 * recentres on the point where the popup opened, and panLeft, panRight, panUp and panDown recentre
 * on a point a quarter of the view away from the centre. Every recentring goes through panToPoint,
 * which zooms the view definition to a viewport point, stores it back and renders. Display
 * hotspots found by the group take over the cursor and clicks.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.util.MouseSmartZoom;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public final class PanFunction extends AbstractFunction implements ViewportListener, ViewportFunction, ToolAction.Listener, MouseListener, MouseMotionListener
{
    public static final String NAME = "Pan";

    private ViewportFunctionGroup group;
    private I_ViewportComponent viewportComponent;

    // cursors
    private Cursor defaultCursor;
    private Cursor hotspotCursor;

    // actions and menu items
    private ToolAction activateAction;
    private ToolAction popupPanAction;

    // popup
    private JMenuItem popupMenuItem;

    // properties

    private MouseSmartZoom smartZoom;
    private MouseDragMove dragMove;
    /**
     * Decided on mouse press and kept for the whole gesture, so drag and release reach the same
     * helper that got the press even if the modifier keys change mid-drag.
     */
    private boolean zoomModifierDown = false;
    /**
     * Cleared by every drag and set again on mouse move or release; read through
     * allowsDefaultPopup.
     */
    private boolean allowDefaultPopup;


    public PanFunction(ViewportFunctionGroup group, Cursor defaultCursor)
    {
        // Takes the viewport component held by the group's manager.
        this(group, group.getManager().getViewportComponent(), defaultCursor);
    }

    public PanFunction(ViewportFunctionGroup group, I_ViewportComponent component, Cursor defaultCursor)
    {
        this.group = group;
        this.viewportComponent = component;

        this.defaultCursor = defaultCursor;
        // A null cursor falls back to the one created for "function.pan.cursor".
        if (this.defaultCursor == null)
        {
            this.defaultCursor = CursorFactory.create("function.pan.cursor");
        }
        this.hotspotCursor = new Cursor(Cursor.HAND_CURSOR);

        // actions
        this.activateAction = ToolActionFactory.create("", "function.pan.activate", this);
        this.popupPanAction = ToolActionFactory.create("", "function.pan.popup", this);

        // popup items
        this.popupMenuItem = this.popupPanAction.createMenuItem(null, true, false, false);
        this.group.getManager().addPopupMenuItem(this.popupMenuItem);

        // Helpers
        this.smartZoom = new MouseSmartZoom(this.viewportComponent);
        this.dragMove = new MouseDragMove(this.viewportComponent);

        // Enablement reflects the current view definition from the start; viewportPostRender keeps
        // it updated afterwards.
        updateEnabledState();

        this.viewportComponent.getViewport().addListener(this);
        this.group.getManager().getKeyboardManager().add(this.activateAction);
    }

    public final ToolAction getAction()
    {
        return this.activateAction;
    }

    private void updateEnabledState()
    {
        boolean hasArea = this.viewportComponent.getViewport().getViewDefinition().hasSystemArea();
        this.activateAction.setEnabled(hasArea);
        this.popupPanAction.setEnabled(hasArea);
    }

    public final ViewportFunctionGroup getGroup()
    {
        return this.group;
    }

    public final String getName()
    {
        return NAME;
    }

    public final String getDisplayName()
    {
        return this.activateAction.getLabel();
    }

    public final Image getDisplayIcon()
    {
        return getDisplayIcon(this.activateAction);
    }


    public final void addToToolBar(JToolBar toolBar)
    {
        toolBar.add(this.activateAction.createButton());
    }

    public final void addToPopup(JPopupMenu popup)
    {
    }

    public final boolean allowsDefaultPopup()
    {
        return this.allowDefaultPopup;
    }

    public final void setEnabled(boolean enabled)
    {
        this.activateAction.setEnabled(enabled);
        this.popupPanAction.setEnabled(enabled);
    }

    /**
     * The hand cursor is shown while the group reports a display hotspot; otherwise the default
     * cursor is shown, which setActiveCursor replaces.
     */
    public final Cursor getActiveCursor()
    {
        if (this.group.hasDisplayHotspot())
            return this.hotspotCursor;
        else
            return this.defaultCursor;
    }

    public final void setActiveCursor(Cursor cursor)
    {
        this.defaultCursor = cursor;
    }

    /**
     * Mouse listeners are attached here and removed in deactivate. The handlers also check
     * isActiveFunction, so events that arrive while another function is active are ignored.
     */
    public final void activate()
    {
        super.activate();

        this.viewportComponent.getComponent().addMouseListener(this);
        this.viewportComponent.getComponent().addMouseMotionListener(this);
    }

    public final void deactivate()
    {
        this.viewportComponent.getComponent().removeMouseListener(this);
        this.viewportComponent.getComponent().removeMouseMotionListener(this);
    }

    public final void close()
    {
    }

    public final void actionPerformed(ToolAction action)
    {
        if (action == this.activateAction)
        {
            this.group.getManager().setActiveFunction(this);
        }
        else if (action == this.popupPanAction)
        {
            // The popup location is mapped with the component-to-viewport transform and rounded to
            // whole viewport pixels, e.g. (100.4, 250.6) becomes (100, 251). A null location or
            // transform throws inside the try, which reports the error and clears the busy cursor.
            Point menuLocation = this.group.getManager().getLastPopupMenuLocation();
            try
            {
                Point2D.Double menuPoint = new Point2D.Double(menuLocation.getX(), menuLocation.getY());
                Point2D viewport = this.viewportComponent.getComponentToViewportTransform().transform(menuPoint, null);
                long viewportX = Math.round(viewport.getX());
                long viewportY = Math.round(viewport.getY());
                this.panToPoint((int)viewportX, (int)viewportY);
            }
            catch (Exception ex)
            {
                Message.printError("PanFunction", ex, "Error while panning in the view");
                CursorManager.clearBusyCursor();
            }
        }
    }

    /**
     * Does nothing without a system area. Otherwise it shows the busy cursor, zooms the view
     * definition to the point with a factor of 1.0, writes the definition back to the viewport and
     * renders. Exceptions go to the caller, which reports them.
     */
    private void panToPoint(int x, int y) throws Exception
    {
        ViewDefinition viewDefinition = this.viewportComponent.getViewport().getViewDefinition();
        if (!viewDefinition.hasSystemArea())
            return;

        CursorManager.setBusyCursor();
        viewDefinition.zoomToPoint(x, y, 1.0);
        this.viewportComponent.getViewport().setViewDefinition(viewDefinition);
        this.viewportComponent.render();
    }

    /**
     * Recentres on a point a quarter of the width in from the left, at half height; for an 800x600
     * view that is (200, 300).
     */
    public final void panLeft()
    {
        ViewDefinition viewDefinition = this.viewportComponent.getViewport().getViewDefinition();
        if (!viewDefinition.hasSystemArea())
            return;

        try
        {
            this.panToPoint(viewDefinition.getViewWidth()/4, viewDefinition.getViewHeight()/2);
        }
        catch (Exception ex)
        {
            Message.printError("PanFunction", ex, "Error");
        }
    }

    /**
     * Uses three quarters of the width, multiplying before dividing: an 800x600 view gives (600,
     * 300), and a width of 801 gives 2403/4 = 600.
     */
    public final void panRight()
    {
        ViewDefinition viewDefinition = this.viewportComponent.getViewport().getViewDefinition();
        if (!viewDefinition.hasSystemArea())
            return;

        try
        {
            this.panToPoint(viewDefinition.getViewWidth()*3/4, viewDefinition.getViewHeight()/2);
        }
        catch (Exception ex)
        {
            Message.printError("PanFunction", ex, "Error");
        }
    }

    /**
     * Recentres on half the width and a quarter of the height, e.g. (400, 150) for 800x600.
     */
    public final void panUp()
    {
        ViewDefinition viewDefinition = this.viewportComponent.getViewport().getViewDefinition();
        if (!viewDefinition.hasSystemArea())
            return;

        try
        {
            this.panToPoint(viewDefinition.getViewWidth()/2, viewDefinition.getViewHeight()/4);
        }
        catch (Exception ex)
        {
            Message.printError("PanFunction", ex, "Error");
        }
    }

    /**
     * Uses three quarters of the height, e.g. (400, 450) for 800x600.
     */
    public final void panDown()
    {
        ViewDefinition viewDefinition = this.viewportComponent.getViewport().getViewDefinition();
        if (!viewDefinition.hasSystemArea())
            return;

        try
        {
            this.panToPoint(viewDefinition.getViewWidth()/2, viewDefinition.getViewHeight()*3/4);
        }
        catch (Exception ex)
        {
            Message.printError("PanFunction", ex, "Error");
        }
    }

    /**
     * The variants ending in 2 do the work without the active-function and hotspot checks of the
     * plain listener methods. Control or Shift selects smart zoom; any other press starts a drag
     * move.
     */
    public final void mousePressed2(MouseEvent event)
    {
        this.zoomModifierDown = event.isControlDown() || event.isShiftDown();
        if (this.zoomModifierDown)
            this.smartZoom.mousePressed(event);
        else
            this.dragMove.mousePressed(event);
    }
    public final void mousePressed(MouseEvent event)
    {
        // Presses are ignored while another function is active or a hotspot is present, so no
        // gesture starts and a click can go to the hotspot instead.
        if (!this.group.getManager().isActiveFunction(this)) return;

        if (this.group.hasDisplayHotspot()) return;

        this.mousePressed2(event);
    }

    public final void mouseReleased2(MouseEvent event)
    {
        // Set before the early return below, so every release allows the default popup again.
        this.allowDefaultPopup = true;

        if (this.zoomModifierDown)
        {
            ViewDefinition viewDefinition = this.viewportComponent.getViewport().getViewDefinition();
            if (!viewDefinition.hasSystemArea())
                return;

            CursorManager.setBusyCursor();
            try
            {
                Point point = new Point();
                // smartZoom.mouseReleased fills point with the chosen centre in component pixels
                // and returns the zoom value. The point is mapped into viewport pixels when a
                // transform is available, then truncated to int for zoomToPoint.
                double zoomValue = this.smartZoom.mouseReleased(event, point);

                Point2D.Double newViewCenterPixels = new Point2D.Double(point.x, point.y);
                AffineTransform transform = this.viewportComponent.getComponentToViewportTransform();
                if (transform != null)
                    transform.transform(newViewCenterPixels, newViewCenterPixels);

                viewDefinition.zoomToPoint((int)newViewCenterPixels.x, (int)newViewCenterPixels.y, zoomValue);
                this.viewportComponent.getViewport().setViewDefinition(viewDefinition);
                this.viewportComponent.render();
            }
            catch (Exception ex)
            {
                Message.printError("PanFunction", ex, "Error during smartzoom of the viewport");
                // The failure path clears the busy cursor set above.
                CursorManager.clearBusyCursor();
            }
        }
        else
        {
            // A plain drag finishes through the static MouseDragMove helper, which receives the
            // drag state, the component and the release event.
            MouseDragMove.mouseReleasedPan(this.dragMove, this.viewportComponent, event);
        }
    }
    public final void mouseReleased(MouseEvent event)
    {
        if (!this.group.getManager().isActiveFunction(this)) return;

        if (this.group.hasDisplayHotspot()) return;

        this.mouseReleased2(event);
    }

    public final void mouseClicked2(MouseEvent event)
    {
        Point2D.Double point = new Point2D.Double(event.getX(), event.getY());
        // The click position is mapped to viewport pixels and rounded before recentring, as in the
        // popup action.
        Point2D viewport = this.viewportComponent.getComponentToViewportTransform().transform(point, null);
        int viewportX = (int)Math.round(viewport.getX());
        int viewportY = (int)Math.round(viewport.getY());

        try
        {
            panToPoint(viewportX, viewportY);
        }
        catch (Exception ex)
        {
            Message.printError("PanFunction", ex, "Error while panning viewport (" + viewportX + "," +viewportY+")");
            CursorManager.clearBusyCursor();
        }
    }
    public final void mouseClicked(MouseEvent event)
    {
        if (!this.group.getManager().isActiveFunction(this)) return;

        // With a hotspot present, a click with any button goes to the group's hotspot handler
        // instead of panning; otherwise only the primary button pans.
        if (this.group.hasDisplayHotspot())
        {
            this.group.doClickDisplayHotspot();
            return;
        }
        else
        {
            if (event.getButton() != MouseEvent.BUTTON1)
                return;
        }

        this.mouseClicked2(event);

    }

    public final void mouseEntered2(MouseEvent event)
    {
    }
    public final void mouseEntered(MouseEvent event)
    {
    }

    public final void mouseExited2(MouseEvent event)
    {
    }
    public final void mouseExited(MouseEvent event)
    {
        // Hotspot state is reset on exit only while this function is active.
        if (!this.group.getManager().isActiveFunction(this)) return;

        // just reset to the default cursor
        this.group.findDisplayHotspot(null);
    }

    public final void mouseMoved2(MouseEvent event)
    {
    }
    public final void mouseMoved(MouseEvent event)
    {
        // Set before the active check, so moving the mouse allows the popup again even while
        // another function is active.
        this.allowDefaultPopup = true;

        if (!this.group.getManager().isActiveFunction(this)) return;

        // Lets the group look for a hotspot at the pointer. Press, release, click and
        // getActiveCursor all branch on the group's hasDisplayHotspot.
        this.group.findDisplayHotspot(event);
    }

    public final void mouseDragged2(MouseEvent event)
    {
        // Any drag step marks the gesture as a drag, so allowsDefaultPopup reports false until the
        // next move or release.
        this.allowDefaultPopup = false;

        if (this.zoomModifierDown)
        {
            this.smartZoom.mouseDragged(event);
        }
        else
        {
            this.dragMove.mouseDragged(event);
        }
    }
    public final void mouseDragged(MouseEvent event)
    {
        // Unlike press and release, drags are not blocked by a hotspot, and after each drag step
        // the hotspot lookup is run with null.
        if (!this.group.getManager().isActiveFunction(this)) return;

        this.mouseDragged2(event);
        this.group.findDisplayHotspot(null);
    }

    public final void viewportPreRender(I_Viewport viewport)
    {
    }

    public final void viewportPostRender(I_Viewport viewport)
    {
        // Re-checks the system area after each render so both pan actions follow the current view.
        this.updateEnabledState();
    }
}
