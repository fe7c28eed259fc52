/*
 * Zooms a viewport in, driven by three tool actions and by mouse input on the viewport's
 * component. actionPerformed sends the activate action to the function manager, the popup action
 * to zoomAt at the last popup location, and the immediate action to a plain doubling of the scale.
 * While this function is active, a left click zooms by 2 around the point, a left drag box becomes
 * the new system area, and a right drag pans through MouseDragMove. Each zoom reads the viewport's
 * ViewDefinition, changes it, caps the scale at maximumScale when that is positive, sets it back
 * and only then renders. After every render, updateActionState enables the actions only while the
 * view has a system area.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.util.MouseDragBox;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * This class modifies the system area to perform 'zoom-in' operation. There are
 * four interaction modes : centered, popup, instant and mouse selection.
 *
 */
public final class ZoomInFunction extends AbstractFunction implements ViewportListener,
			ViewportFunction, ToolAction.Listener, MouseListener, MouseMotionListener
{
	public static final String NAME = "ZoomIn";
	/* associated ViewportFunctionGroup */
	private ViewportFunctionGroup group;
	/* associated viewport */
	private I_ViewportComponent viewportComponent;
	/* the cursor corresponding to the active function */
	private Cursor cursor;

	/**
	 * Upper bound on the view scale; the cap applies only when it is above 0.0, so the default 0.0
	 * means no cap. For example, a scale of 3.0 doubled to 6.0 with a maximum of 4.0 ends at 4.0.
	 */
	private double maximumScale;

	/* defines the actions called from the toolbar button, from the popup menu and immediately (centered zoom in) */


	private ToolAction action;
        /**
         * popupAction zooms around the point where the popup menu was opened; immediateAction
         * doubles the scale without a target point.
         */
        private ToolAction popupAction;
        private ToolAction immediateAction;

        /* manages the zooming with drag rectangle */
	private MouseDragBox dragBox;

    /* manage the pan with the drag mouse with the right button */
    private MouseDragMove dragMove;

    /* allow the popup menu on the viewport */
    private boolean defaultPopupAllowed;

	/**
	 * @param color color of the drag-box
	 */
	public ZoomInFunction(ViewportFunctionGroup group, I_ViewportComponent viewportComponent, Cursor cursor, Color color)
	{
		this.group = group;
		this.viewportComponent = viewportComponent;

		this.cursor = cursor;
		if(this.cursor==null)
			this.cursor = CursorFactory.create("function.zoomin.cursor");

		if(color==null) color = Color.blue.darker();
		action = ToolActionFactory.create("", "function.zoomin.activate", this);
        // This disabled state lasts only until the updateActionState call below, which sets all
        // three actions from the current system area.
        action.setEnabled(false);
        popupAction = ToolActionFactory.create("", "function.zoomin.popup", this);
        immediateAction = ToolActionFactory.create("", "function.zoomin.immediate", this);
        // The drag box is drawn in the given color, or in a darker blue when color is null.
        dragBox = new MouseDragBox(this.viewportComponent,color);
        dragMove = new MouseDragMove(this.viewportComponent);

        updateActionState();

        /* register as a mouse listener for this viewport */
		this.viewportComponent.getComponent().addMouseListener(this);
		this.viewportComponent.getComponent().addMouseMotionListener(this);
                /* ... and as listener for the viewport rendering */
                this.viewportComponent.getViewport().addListener(this);
                // Only the activate and immediate actions are handed to the keyboard manager;
                // popupAction is not.
                this.group.getManager().getKeyboardManager().add(action);
                this.group.getManager().getKeyboardManager().add(immediateAction);
        }

        /**
         * Enables all three actions exactly when the current view definition has a system area. It
         * runs at construction and after each render, so any value given through setEnabled holds
         * only until the next render.
         */
        private void updateActionState()
        {
            boolean enabled = viewportComponent.getViewport().getViewDefinition().hasSystemArea();
            this.action.setEnabled(enabled);
            this.popupAction.setEnabled(enabled);
            this.immediateAction.setEnabled(enabled);
        }
	public final ToolAction getAction()
	{
            return action;
	}
	public final ToolAction getImmediateAction()
	{
            return immediateAction;
        }	
	 public final ToolAction getPopupAction() 
        {
             return popupAction;
        }

	 /**
	 * Return the maximum view scale
	 * @return 	(double)view scale
	 */
	 public final double getMaximumScale()
	 {
            return maximumScale;
	 }

	 /**
	 * Set the maximum view scale
	 * @param s	(double)view scale
	 */
	 public final void setMaximumScale(double s)
	 {
            this.maximumScale=s;
	 }

	//---------------------------------------------------------------
	//	AbstractFunction methods
	//---------------------------------------------------------------
	public final ViewportFunctionGroup getGroup()
	{
            return group;
	}
	public final String getName()
	{
            return NAME;
	}
	 public final String getDisplayName()
	 {
            return action.getLabel();
	}
	public final Image getDisplayIcon()
	{
            return getDisplayIcon(action);
	}
	public final void addToToolBar(JToolBar toolBar)
	{
            toolBar.add(action.createButton());
	}
	public final void addToPopup(JPopupMenu menu)
	{
	}

        /**
         * Is false while a drag is under way and true again after a mouse move or a release while
         * active, so a right-drag pan is not followed by the default popup menu.
         */
        public final boolean allowsDefaultPopup()
        {
            return defaultPopupAllowed;
        }

	public final void setEnabled(boolean yesno)
	{
		action.setEnabled(yesno);
                popupAction.setEnabled(yesno);
                immediateAction.setEnabled(yesno);
	}
	public final Cursor getActiveCursor()
	{
		return cursor;
	}
	public final void setActiveCursor(Cursor cursor)
	{
		this.cursor = cursor;
	}
	public final void deactivate()
	{
		/* nothing is done here */
	}
	public final void close()
	{
		/* unregister as a mouse listener for this viewport */
		viewportComponent.getComponent().removeMouseListener(this);
		// Only the mouse listeners are removed here; the viewport listener and the keyboard
		// registrations are left as they are.
		viewportComponent.getComponent().removeMouseMotionListener(this);
	}
        /**
	 * Called when one of the actions of this function is performed
	 * @param a 	The performed action
	 */
	public final void actionPerformed(ToolAction  a)
	{
            // The three actions are told apart by identity, so only the instances created in the
            // constructor are recognised; any other action does nothing.
            if (a == action)
            {
                group.getManager().setActiveFunction(this);
            }
            else if (a == this.popupAction)
            {
                // The popup location is in component coordinates. When it is null, the view center
                // is used instead, for example (400,300) for an 800x600 view, and that point also
                // passes through the component-to-viewport transform.
                Point menuClickPoint = group.getManager().getLastPopupMenuLocation();
                if (menuClickPoint == null)
                {
                    int viewX = viewportComponent.getViewport().getViewDefinition().getViewWidth() / 2;
                    int viewY = viewportComponent.getViewport().getViewDefinition().getViewHeight() / 2;
                    menuClickPoint = new Point(viewX, viewY);
                }
                try
                {
                    /* apply component transform to obtain viewport coordinates */
                    Point2D pe = new Point2D.Double(menuClickPoint.getX(), menuClickPoint.getY());
                    Point2D po = viewportComponent.getComponentToViewportTransform().transform(pe, null);
                    /* call a lower-level method */
                    zoomAt((int) Math.round(po.getX()), (int) Math.round(po.getY()));
                }
                catch (Exception ex)
                {
                    // Only the failure path clears the busy cursor here; the success path leaves
                    // the busy cursor as zoomAt set it.
                    Message.printError("ZoomInFunction", ex, "Error while zooming into the view");
                    CursorManager.clearBusyCursor();
                }
            } 
            else if (a == this.immediateAction)
                {
                    try
                    {
                        ViewDefinition vd = viewportComponent.getViewport().getViewDefinition();
                        // Returning before setBusyCursor means there is no busy cursor to clear
                        // when the view has no system area.
                        if (!vd.hasSystemArea())
                            return;
                        CursorManager.setBusyCursor();
                        /* double the current scale */
                        vd.setScale(2.0 * vd.getScale());
                        if (maximumScale > 0.0 && vd.getScale() > maximumScale)
                        {
                            vd.setScale(maximumScale);
                        }
                        // The changed definition must be set on the viewport before render, or the
                        // render would still use the old view.
                        viewportComponent.getViewport().setViewDefinition(vd);
                        viewportComponent.render();
                    }
                    catch (Exception ex)
                    {
                        Message.printError("ZoomInFunction", ex, "Error while zooming into the view");
                        CursorManager.clearBusyCursor();
                    }
		}
	}
        /**
	 * Performs zoom to the point (x,y) (in the current Viewport coordinates)
	 */
    private void zoomAt(int x, int y) throws Exception {
        // Callers must pass viewport coordinates. Exceptions are passed up to the callers, which
        // log them and clear the busy cursor.
        ViewDefinition vd = viewportComponent.getViewport().getViewDefinition();
        if (!vd.hasSystemArea()) {
            return;
        }
        CursorManager.setBusyCursor();
        /* zoom around the point by a factor of 2.0 */
        vd.zoomToPoint(x, y, 2.0);
        if (maximumScale > 0.0 && vd.getScale() > maximumScale) {
            vd.setScale(maximumScale);
        }

        viewportComponent.getViewport().setViewDefinition(vd);
        viewportComponent.render();
    }
	//---------------------------------------------------------------
	//	MouseListener Interface methods
	//---------------------------------------------------------------
	public final void mousePressed(MouseEvent e)
	{
            // Input is ignored unless this is the manager's active function. The right button
            // starts a pan, the left button starts a drag box, and other buttons are ignored.
            if (!group.getManager().isActiveFunction(this)) {
                return;
            }
            if (SwingUtilities.isRightMouseButton(e)) {
                dragMove.mousePressed(e);
                return;
            }
            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            dragBox.mousePressed(e);
	}
	public final void mouseReleased(MouseEvent e)
	{
            if (!group.getManager().isActiveFunction(this)) {
                return;
            }
            // Any release while active allows the default popup again, even when the release is
            // then ignored.
            defaultPopupAllowed = true;
            if (SwingUtilities.isRightMouseButton(e)) {
                // Ends the pan started in mousePressed and moves the view by the drag distance.
                MouseDragMove.mouseReleasedPan(dragMove, viewportComponent, e);
                return;
            }
            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            /* calculate the drag box bounds */
            int b[] = dragBox.mouseReleased(e);
            if (b == null) {
                return;
            }
            int minx = b[0];
            int miny = b[1];
            int maxx = b[2];
            int maxy = b[3];
            // A box of 3 pixels or less in either direction counts as a click and is ignored here;
            // for example, a 100x2 box does nothing, and mouseClicked does the point zoom.
            if (java.lang.Math.abs(maxx - minx) <= 3 || java.lang.Math.abs(maxy - miny) <= 3) {
                return;
            }
            /* zoom to the specified area */
            /* grab both helper transforms */
            AffineTransform togt = viewportComponent.getComponentToViewportTransform();
            AffineTransform fromgt = viewportComponent.getViewport().getViewDefinition().getWorkSet().getRenderToSystemTransform();
            /* transform the two component corners into system coordinates */
            Point2D.Double pMin = new Point2D.Double(minx, miny);
            togt.transform(pMin, pMin);
            fromgt.transform(pMin, pMin);
            Point2D.Double pMax = new Point2D.Double(maxx, maxy);
            togt.transform(pMax, pMax);
            fromgt.transform(pMax, pMax);


            try {
                ViewDefinition vd = viewportComponent.getViewport().getViewDefinition();
                if (!vd.hasSystemArea()) {
                    return;
                }
                CursorManager.setBusyCursor();
                /* set system area to the determined coordinates */
                vd.setBoxSystemArea(pMin.getX(), pMin.getY(), pMax.getX(), pMax.getY(), vd.getOrientation());
                /* apply eventual max scale */
                if (maximumScale > 0.0 && vd.getScale() > maximumScale) {
                    vd.setScale(maximumScale);
                }
                viewportComponent.getViewport().setViewDefinition(vd);
                viewportComponent.render();
            } catch (Exception ex) {
                Message.printError("ZoomInFunction", ex, "Error while zooming into viewport");
                CursorManager.clearBusyCursor();
            }
        }
        /**
         * Handles a plain left click, whose release did not pass the drag-box size test, by
         * zooming by 2 around the clicked point.
         */
        public final void mouseClicked(MouseEvent e)
    {
        if (!(group.getManager().isActiveFunction(this)))
        {
            return;
        }
        /* only accept click with left button */
        if (e.getButton() != MouseEvent.BUTTON1)
        {
            return;
        }

        /* apply component transform to obtain viewport coordinates */
        Point2D pe = new Point2D.Double(e.getX(), e.getY());
        Point2D po = viewportComponent.getComponentToViewportTransform().transform(pe, null);
        /* call a lower-level method */
        int viewX = (int) Math.round(po.getX());
        // Rounds to the nearest viewport pixel; for example, 120.6 becomes 121.
        int viewY = (int) Math.round(po.getY());
        try
        {
            zoomAt(viewX, viewY);
        }
        catch (Exception ex)
        {
            Message.printError("ZoomInFunction", ex, "Error while zooming into the view (" + viewX + "," + viewY + ")");
            CursorManager.clearBusyCursor();
        }
    }

	public final void mouseEntered(MouseEvent e)
	{
	}
	public final void mouseExited(MouseEvent e)
	{
	}
	//---------------------------------------------------------------
	//	MouseMotionListener Interface methods
	//---------------------------------------------------------------
	public final void mouseMoved(MouseEvent e)
	{
            // Runs even when this function is not active, so any mouse move resets the popup
            // permission.
            this.defaultPopupAllowed = true;
	}
	public final void mouseDragged(MouseEvent e)
	{
		if (!(group.getManager().isActiveFunction(this))) return;

            // Any drag that is not with the right button goes to the drag box, including
            // middle-button drags that mousePressed ignored.
            defaultPopupAllowed = false;
            if (SwingUtilities.isRightMouseButton(e)) {
                dragMove.mouseDragged(e);
                return;
            }
            dragBox.mouseDragged(e);
        }
        
	
	
  //---------------------------------------------------------------
  //	ViewportListener Interface methods
  //---------------------------------------------------------------
  public final void viewportPreRender(I_Viewport viewer)
  {
  }
  public final void viewportPostRender(I_Viewport viewer)
  {
      // Re-checks the system area after each render so the actions follow the zoom state.
      updateActionState();
  }
}
