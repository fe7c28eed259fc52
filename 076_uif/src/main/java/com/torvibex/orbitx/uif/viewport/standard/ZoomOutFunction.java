/*
 * Zooms a viewport out, in the same way as the zoom-in function but with factor 0.5 and a lower
 * scale bound. The activate action makes this the manager's active function. The popup action
 * zooms around the popup location, and the immediate action halves the scale. While this function
 * is active, a left click zooms out around the point, a left drag box makes the current extent
 * larger by the ratio of that extent to the box, and a right drag pans. The immediate, click and
 * box paths lift the scale to minimumScale when that is positive, set the definition back on the
 * viewport and then render. fullZoomOut clears the system area and has no minimum. After each
 * render, the actions are enabled only while a system area exists.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewWorkSet;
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
 * This class modifies the system area to perform 'zoom-out' operation. There are
 * four interaction modes : centered, popup, instant and mouse selection. 
 *
 */
public final class ZoomOutFunction extends AbstractFunction implements ViewportListener,
			ViewportFunction, ToolAction.Listener, MouseListener, MouseMotionListener
{
	public static final String NAME = "ZoomOut";
	/* associated ViewportFunctionGroup */
	private ViewportFunctionGroup group;
	/* associated viewport */
	private I_ViewportComponent viewportComponent;
	/* the cursor corresponding to the active function */
	private Cursor cursor;

	/**
	 * Lower bound on the view scale, applied only when above 0.0. For example, a scale of 0.3
	 * halved to 0.15 with a minimum of 0.2 ends at 0.2.
	 */
	private double minimumScale;

	/* defines the actions called from the toolbar button, from the popup menu and immediately (centered zoom out) */


	private ToolAction action;
        /**
         * popupAction zooms out around the popup menu location; immediateAction halves the scale
         * without a target point.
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
	public ZoomOutFunction(ViewportFunctionGroup group, I_ViewportComponent viewportComponent, Cursor cursor, Color color)
	{
		this.group = group;
		this.viewportComponent = viewportComponent;

		this.cursor = cursor;
		if(this.cursor==null)
			this.cursor = CursorFactory.create("function.zoomout.cursor");

		if(color==null) color = Color.blue.darker();
		action = ToolActionFactory.create("", "function.zoomout.activate", this);
                // updateActionState below replaces this disabled state with one based on the
                // current system area.
                action.setEnabled(false);
                popupAction = ToolActionFactory.create("", "function.zoomout.popup", this);
                immediateAction = ToolActionFactory.create("", "function.zoomout.immediate", this);
                // The drag box is drawn in the given color, or in a darker blue when color is
                // null.
                dragBox = new MouseDragBox(this.viewportComponent,color);
                dragMove= new MouseDragMove(this.viewportComponent);

                updateActionState();

                /* register as a mouse listener for this viewport */
		this.viewportComponent.getComponent().addMouseListener(this);
		this.viewportComponent.getComponent().addMouseMotionListener(this);
                /* ... and as listener for the viewport rendering */
                this.viewportComponent.getViewport().addListener(this);
                // Only the activate and immediate actions get keyboard registration.
                this.group.getManager().getKeyboardManager().add(action);
                this.group.getManager().getKeyboardManager().add(immediateAction);
        }

        /**
         * All three actions are enabled exactly when the view definition has a system area. This
         * runs at construction and after every render, which overrides any setEnabled value.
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
	 * Return the minimum view scale
	 * @return 	(double)view scale
	 */
	 public final double getMinimumScale()
	 {
            return minimumScale;
	 }

	 /**
	 * Set the minimum view scale
	 * @param s	(double)view scale
	 */
	 public final void setMinimumScale(double s)
	 {
            this.minimumScale=s;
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
         * Is false during a drag and true again after a move or an active release, so a right-drag
         * pan does not open the default popup menu.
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
		// The viewport listener and keyboard registrations stay in place; only the mouse listeners
		// are removed.
		viewportComponent.getComponent().removeMouseMotionListener(this);
	}

        /**
	 * Called when one of the actions of this function is performed
	 * @param a 	The performed action
	 */
	public final void actionPerformed(ToolAction a)
	{
            // The actions are matched by identity against the three created in the constructor.
            if (a == action) {
                group.getManager().setActiveFunction(this);
            } else if (a == this.popupAction) {
                // A null popup location falls back to the view center, for example (400,300) for
                // an 800x600 view, and is then transformed like a real click point.
                Point menuClickPoint = group.getManager().getLastPopupMenuLocation();
                if (menuClickPoint == null) {
                    int viewX = viewportComponent.getViewport().getViewDefinition().getViewWidth() / 2;
                    int viewY = viewportComponent.getViewport().getViewDefinition().getViewHeight() / 2;
                    menuClickPoint = new Point(viewX, viewY);
                }
                try {
                    /* apply component transform to obtain viewport coordinates */
                    Point2D pe = new Point2D.Double(menuClickPoint.getX(), menuClickPoint.getY());
                    Point2D po = viewportComponent.getComponentToViewportTransform().transform(pe, null);
                    /* call a lower-level method */
                    zoomAt((int) Math.round(po.getX()), (int) Math.round(po.getY()));
                } catch (Exception ex) {
                    // The busy cursor is cleared here only when zoomAt fails.
                    Message.printError("ZoomOutFunction", ex, "Error while zooming out of the view");
                    CursorManager.clearBusyCursor();
                }
            } else if (a == this.immediateAction) {
                try {
                    ViewDefinition vd = viewportComponent.getViewport().getViewDefinition();
                    // Returning before setBusyCursor leaves no busy cursor to clear when the view
                    // has no system area.
                    if (!vd.hasSystemArea()) {
                        return;
                    }
                    CursorManager.setBusyCursor();
                    /* halve the current scale */
                    vd.setScale(0.5 * vd.getScale());
                    if (minimumScale > 0.0 && vd.getScale() < minimumScale) {
                        vd.setScale(minimumScale);
                    }
                    viewportComponent.getViewport().setViewDefinition(vd);
                    viewportComponent.render();
                } catch (Exception ex) {
                    Message.printError("ZoomOutFunction", ex, "Error while zooming out of the view");
                    CursorManager.clearBusyCursor();
                }
            }
        }

	/**
	 * Performs zoom to the point (x,y) (in the current Viewport coordinates)
	 */
	private void zoomAt(int x, int y) throws Exception
	{
            // Takes viewport coordinates and passes exceptions up to the caller. It returns
            // quietly without a system area, and the definition is set before render so the render
            // uses the new view.
            ViewDefinition vd = viewportComponent.getViewport().getViewDefinition();
            if (!vd.hasSystemArea())
            {
                return;
            }
            CursorManager.setBusyCursor();
            /* zoom around the point by a factor of 0.5 */
            vd.zoomToPoint(x, y, 0.5);
            if (minimumScale > 0.0 && vd.getScale() < minimumScale)
            {
                vd.setScale(minimumScale);
            }

            viewportComponent.getViewport().setViewDefinition(vd);
            viewportComponent.render();
	}

	//---------------------------------------------------------------
	//	MouseListener Interface methods
	//---------------------------------------------------------------
	public final void mousePressed(MouseEvent e) {
		
        // Ignored unless active. The right button starts a pan, the left button starts a drag box,
        // and other buttons do nothing.
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }

        if (SwingUtilities.isRightMouseButton(e)) {
            dragMove.mousePressed(e);
            return;
        }

        if ( e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        dragBox.mousePressed(e);

    }


	public final void mouseReleased(MouseEvent e) {

        if (!group.getManager().isActiveFunction(this)) {
            return;
        }
        // Any release while active allows the default popup again.
        defaultPopupAllowed = true;
        if (SwingUtilities.isRightMouseButton(e)) {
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
        // Boxes of 3 pixels or less in either direction fall through without zooming; mouseClicked
        // handles those as point zooms.
        if (java.lang.Math.abs(maxx - minx) > 3 && java.lang.Math.abs(maxy - miny) > 3) {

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
                ViewWorkSet vws;
                // Also stops when the view has no work set, since its system bounds are needed
                // below.
                if (!vd.hasSystemArea() || ((vws = vd.getWorkSet()) == null)) {
                    return;
                }
                CursorManager.setBusyCursor();
                /* enlarge the current area by the ratio of its size to the drag box, centered on the drag box */

                double vwswidth = vws.getMaxSystemBoundX() - vws.getMinSystemBoundX();
                double vwsheight = vws.getMaxSystemBoundY() - vws.getMinSystemBoundY();
                // This first call uses the drag box only to find its origin, which is then used as
                // the center of the final area; the orientation is set to 0.0 here and in the
                // final call.
                vd.setBoxSystemArea(pMin.getX(), pMin.getY(), pMax.getX(), pMax.getY(), 0.0);
                double origx = vd.getOriginX();
                double origy = vd.getOriginY();
                double newwidth = (pMax.getX() - pMin.getX());
                double newheight = (pMax.getY() - pMin.getY());
                // The new size is the extent squared divided by the box size. For example, a width
                // of 1000 with a 250-wide box gives 4000, so the view grows by 1000/250 = 4. When
                // a transform flips an axis, the box size is negative; the result keeps that sign,
                // so the corners passed below are swapped the same way.
                double finalwidth = vwswidth * vwswidth / newwidth;
                double finalheight = vwsheight * vwsheight / newheight;

                vd.setBoxSystemArea(origx - 0.5 * finalwidth, origy - 0.5 * finalheight, origx + 0.5 * finalwidth, origy + 0.5 * finalheight, 0.0);

                /* apply eventual min scale */
                if (minimumScale > 0.0 && vd.getScale() < minimumScale) {
                    vd.setScale(minimumScale);
                }
                viewportComponent.getViewport().setViewDefinition(vd);
                viewportComponent.render();
            } catch (Exception ex) {
                Message.printError("ZoomOutFunction", ex, "Error while zooming out of viewport");
                CursorManager.clearBusyCursor();
            }
        }
    }
	/**
	 * Handles a plain left click by zooming out by 0.5 around the clicked point, rounded to the
	 * nearest viewport pixel.
	 */
	public final void mouseClicked(MouseEvent e)
	{
		if (!(group.getManager().isActiveFunction(this))) return;
		/* only accept click with left button */
		if (e.getButton()!=MouseEvent.BUTTON1) return;

		/* apply component transform to obtain viewport coordinates */
		Point2D pe = new Point2D.Double(e.getX(), e.getY());
		Point2D po = viewportComponent.getComponentToViewportTransform().transform(pe, null);
		/* call a lower-level method */
		int viewX = (int) Math.round(po.getX());
		int viewY = (int) Math.round(po.getY());
		try
		{
			zoomAt(viewX, viewY);
		}
		catch (Exception ex)
		{
			// The failing point is logged in viewport coordinates.
			Message.printError("ZoomOutFunction", ex, "Error while zooming out of the view ("
			+viewX+","+viewY+")");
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
	public final void mouseMoved(MouseEvent e) {
        // Any mouse move, active or not, allows the default popup again.
        defaultPopupAllowed = true;
    }
	public final void mouseDragged(MouseEvent e) {
		if (!(group.getManager().isActiveFunction(this))) return;
            // Any drag that is not with the right button, middle included, goes to the drag box.
            defaultPopupAllowed = false;

            if (SwingUtilities.isRightMouseButton(e)) {
                dragMove.mouseDragged(e);
                return;
            }
            dragBox.mouseDragged(e);
	}

	/**
	 * Clears the system area and renders, with no minimumScale check. The busy cursor is set
	 * before the try, so the failure path clears it.
	 */
	public final void fullZoomOut()
	{
            CursorManager.setBusyCursor();
            try
            {
                ViewDefinition vd = viewportComponent.getViewport().getViewDefinition();
                vd.clearSystemArea();
                viewportComponent.getViewport().setViewDefinition(vd);
                viewportComponent.render();
            }
            catch (Exception ex)
            {
                Message.printError("ZoomOutFunction", ex, "Error while processing full zoom out");
                CursorManager.clearBusyCursor();
            }
   }

  //---------------------------------------------------------------
  //	ViewportListener Interface methods
  //---------------------------------------------------------------
  public final void viewportPreRender(I_Viewport viewer)
  {
        /* nothing is done here */
  }
  public final void viewportPostRender(I_Viewport viewer)
  {
      // Updates the actions after each render, so they follow whether a system area is present.
      this.updateActionState();
  }
}
