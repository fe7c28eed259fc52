/*
 * A pointer tool that, while it is the active function of its group's manager, turns a single left
 * click without Ctrl or Shift into a cursor coordinate and passes it to each registered
 * ViewPointFunctionListener. activate attaches the tool as a mouse listener to the viewport
 * component and/or the viewer component; deactivate and close detach it. placeViewPoint gets the
 * coordinate from viewingManager.getCursorPosition, using the viewport's CRS or, without a
 * viewport, the viewer's view CRS. Right-button drags go to MouseDragMove, which exists only when
 * a viewport is given. Left drags also place points when setFireDragEvents(true) has been called.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public final class ViewPointFunction extends AbstractFunction implements MouseListener, MouseMotionListener 
{
    public static final String NAME = "ViewPoint";

    private ViewingManager viewingManager;
    private I_ViewportComponent viewport;
    private ViewerComponent viewer;
    private ViewportFunctionGroup functionGroup;
    private String internName;
    private String displayName;
    private Cursor activeCursor;
    /**
     * Reported by allowsDefaultPopup. It is false while a drag is in progress and true again after
     * a release or a plain move.
     */
    private boolean defaultPopupAllowed;
    /**
     * Off by default, so only clicks place a point.
     */
    private boolean fireDragEvents;
    private ArrayList<ViewPointFunctionListener> listeners;
    private MouseDragMove mouseDragMove;

    public ViewPointFunction(ViewingManager viewingManager, I_ViewportComponent viewport, ViewerComponent viewer, ViewportFunctionGroup groupIn)
    {
        this.viewingManager = viewingManager;
        this.viewport = viewport;
        this.viewer = viewer;
        this.functionGroup = groupIn;

        internName = "view_point";

        displayName = "View Point";

        activeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        defaultPopupAllowed = true;

        fireDragEvents = false;

        listeners = new ArrayList<ViewPointFunctionListener>();

        // Without a viewport there is no drag helper, and the right-button handling in the mouse
        // methods is skipped.
        if(this.viewport != null)
        {
            mouseDragMove = new MouseDragMove(this.viewport);
        }
    }

    @Override
    public final ViewportFunctionGroup getGroup()
    {
        return functionGroup;
    }

    @Override
    public final String getName()
    {
        return NAME;
    }

    @Override
    public final String getDisplayName()
    {
        return displayName;
    }

    @Override
    public final void setEnabled(boolean flag)
    {
    }

    @Override
    public final Cursor getActiveCursor()
    {
        return activeCursor;
    }

    @Override
    public final boolean allowsDefaultPopup()
    {
        return defaultPopupAllowed;
    }

    /**
     * For a viewer, the mouse controller's gestures are cleared and replaced with PanFunction3D's
     * basic gestures when that function is registered; deactivate removes only the mouse
     * listeners.
     */
    @Override
    public final void activate()
    {
        if(viewport != null)
        {
            viewport.getComponent().addMouseListener(this);

            viewport.getComponent().addMouseMotionListener(this);
        }

        if(viewer != null)
        {
            viewer.getMouseController().clearGestures();

            // The lookup uses PanFunction3D's own class name, which is what the cast assumes.
            PanFunction3D panFunction = (PanFunction3D)functionGroup.getManager().findFunctionByClassName(PanFunction3D.class.getName());
            if(panFunction != null)
            {
                MouseGesture[] gestures = panFunction.getBasicGestures(true);
                for(MouseGesture gesture : gestures)
                {
                    viewer.getMouseController().addGesture(gesture);
                }
            }

            viewer.getComponent().addMouseListener(this);

            viewer.getComponent().addMouseMotionListener(this);
        }
    }

    @Override
    public final void deactivate()
    {
        if(viewport != null)
        {
            viewport.getComponent().removeMouseListener(this);

            viewport.getComponent().removeMouseMotionListener(this);
        }

        if(viewer != null)
        {
            viewer.getComponent().removeMouseListener(this);

            viewer.getComponent().removeMouseMotionListener(this);
        }
    }

    @Override
    public final void close()
    {
        deactivate();
    }

    /**
     * Makes this the manager's active function; every mouse handler checks isActiveFunction before
     * acting.
     */
    public final void doStart()
    {
        functionGroup.getManager().setActiveFunction(this);
    }

    public final void setDisplayName(String name)
    {
        displayName = name;
    }

    public final String getInternName()
    {
        return internName;
    }

    /**
     * A null name is ignored, and the previous name is kept.
     */
    public final void setInternName(String name)
    {
        if(name == null)
        {
            return;
        }

        internName = name;
    }

    public final void addListener(ViewPointFunctionListener listener)
    {
        listeners.add(listener);
    }

    public final void removeListener(ViewPointFunctionListener listener)
    {
        listeners.remove(listener);
    }

    public final void setFireDragEvents(boolean flag)
    {
        fireDragEvents = flag;
    }

    /**
     * The viewport takes precedence over the viewer for both the CRS and the component; with
     * neither, both are passed as null. If no coordinate is found, an error is logged and no
     * listener is called. Otherwise listeners are notified in the order they were added.
     */
    private void placeViewPoint()
    { 
        String crs = null;
        if(viewport != null)
        {
            crs = viewport.getViewDefinition().getCRS(); 
        }
        else if(viewer != null)
        {
            crs = viewer.getMapViewer().getViewCRS();
        }

        Message.print(ViewPointFunction.class.getSimpleName(), "Get cursor coordinate with view CRS '" + crs + "'");

        Component component = null;
        if(viewport != null)
        {
            component = viewport.getComponent();
        }
        else if(viewer != null)
        {
            component = viewer.getComponent();
        }
        CRSCoordinate coordinateIn = viewingManager.getCursorPosition(component, crs);
        if(coordinateIn == null)
        {
            Message.printError(ViewPointFunction.class.getSimpleName(), "No cursor coordinate found!");
            return;
        }

        for(ViewPointFunctionListener listener : listeners)
        {
            listener.viewPointPlaced(this, coordinateIn);
        }
    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
        // The listeners stay attached to the component while other functions are active, so events
        // are ignored unless this tool is the active one.
        if(!functionGroup.getManager().isActiveFunction(this))
        {
            return;
        }

        if(mouseDragMove != null)
        {
            if(SwingUtilities.isRightMouseButton(e))
            {
                mouseDragMove.mousePressed(e);
            }
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e)
    {
        if(!functionGroup.getManager().isActiveFunction(this))
        {
            return;
        }

        // A release ends any drag, so the default popup is allowed again.
        defaultPopupAllowed = true;

        if(mouseDragMove != null)
        {
            if(SwingUtilities.isRightMouseButton(e))
            {
                // A non-null mouseDragMove implies a viewport was given, which this static helper
                // receives.
                MouseDragMove.mouseReleasedPan(mouseDragMove, viewport, e);
            }
        }
    }

    @Override
    public final void mouseClicked(MouseEvent event)
    {
        MouseEvent e = event;
        boolean checkFlag;

        // The chained ternaries form an AND: a double click, a middle click, or a click with Ctrl
        // or Shift held places nothing.
        checkFlag = functionGroup.getManager().isActiveFunction(this);
        checkFlag = checkFlag ? e.getClickCount() == 1 : false;
        checkFlag = checkFlag ? e.getButton() == MouseEvent.BUTTON1 : false;
        checkFlag = checkFlag ? !e.isControlDown() : false;
        checkFlag = checkFlag ? !e.isShiftDown() : false;

        if(checkFlag)
        {
            placeViewPoint();
        }
    }

    @Override
    public final void mouseDragged(MouseEvent e)
    {
        if(!functionGroup.getManager().isActiveFunction(this))
        {
            return;
        }

        // Dragging suppresses the default popup until the next release or move.
        defaultPopupAllowed = false;

        if(mouseDragMove != null)
        {
            if(SwingUtilities.isRightMouseButton(e))
            {
                mouseDragMove.mouseDragged(e);
                // A right drag only moves the view and never places a point, even when drag events
                // are enabled.
                return;
            }
        }

        // With drag events on, every left-drag event calls placeViewPoint, so listeners receive a
        // stream of points along the drag.
        if(fireDragEvents)
        {
            if(SwingUtilities.isLeftMouseButton(e))
            {
                placeViewPoint();
            }
        }
    }

    @Override
    public final void mouseMoved(MouseEvent e)
    {
        if(!functionGroup.getManager().isActiveFunction(this))
        {
            return;
        }

        defaultPopupAllowed = true;
    }

    @Override
    public final void mouseEntered(MouseEvent arg0)
    {
    }

    @Override
    public final void mouseExited(MouseEvent arg0)
    {
    }
}
