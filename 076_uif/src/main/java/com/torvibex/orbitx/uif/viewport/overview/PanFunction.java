/*
 * Lets the user pan the main viewport from the overview by handling mouse events on the overview's
 * viewport component. Each handler acts only while this function is active in the group's manager,
 * and press, release and click respond only to the left button. A press projects the main
 * viewport's system bounds into overview pixels and starts a MouseMoveBox. Drags move that box,
 * and on release the box centre is handed to the group's panTo. A plain click pans straight to the
 * clicked pixel.
 */
package com.torvibex.orbitx.uif.viewport.overview;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.util.MouseMoveBox;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A function that allows the viewport being manipulated to be panned. There
 * are 2 ways of panning the viewport: by dragging the box showing the current
 * view extents in the overview or by clicking another part of the overview.
 */
final class PanFunction extends AbstractFunction
		implements ViewportFunction, MouseListener, MouseMotionListener {
	private OverviewFunctionGroup group;
	private Cursor cursor;
	private MouseMoveBox moveBox;
	
	/**
	 * Create a new pan function.
	 * @param group The function group that this function belongs to.
	 */
	PanFunction(OverviewFunctionGroup group) {
		this.group = group;
		cursor = cursor;
		// The cursor comes from the factory key, and setActiveCursor can replace it later.
		cursor = CursorFactory.create("function.pan.cursor");
		I_ViewportComponent viewportComponent = 
			this.group.getViewportManager().getViewportComponent();
		// The box is drawn on the overview component in blue with a 3-pixel stroke.
		moveBox = new MouseMoveBox(viewportComponent,
			Color.blue,new BasicStroke(3f),false);
		
		viewportComponent = this.group.
			getViewportManager().getViewportComponent();
		// These listeners stay attached until close removes them.
		viewportComponent.getComponent().addMouseListener(this);
		viewportComponent.getComponent().addMouseMotionListener(this);
	}

	public final ViewportFunctionGroup getGroup() {
		return group;
	}
	
	public final String getName() {
		return "OverviewPan";
	}

	public final String getDisplayName() {
		return getName();
	}

	public final Image getDisplayIcon() {
		return null;
	}
	
	public final void addToToolBar(JToolBar toolBar) {
	}
	
	public final void addToPopup(JPopupMenu popup) {
	}
	
	public final void setEnabled(boolean enabled) {
	}
	
	public final Cursor getActiveCursor() {
		return cursor;	
	}
	
	public final void setActiveCursor(Cursor cursor) {
		this.cursor = cursor;
	}
	
	public final void deactivate() {
	}

	public final void close() {
		I_ViewportComponent viewportComponent = 
			group.getViewportManager().getViewportComponent();
		viewportComponent.getComponent().removeMouseListener(this);
		viewportComponent.getComponent().removeMouseMotionListener(this);
	}
	
	public final void mousePressed(MouseEvent ev) {
		// OverviewFunctionGroup.mouseMoved makes this function active only while the cursor lies
		// inside the main viewport's spatial bounds. Other times the zoom-in function is active
		// and these events are ignored.
		if(!group.getManager().isActiveFunction(this)) {
			return;
		}
		if(ev.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		
		//Use the system bounds of the area displayed by the viewport being
		//manipulated as the box that the user drags around in the overview:
		
		ViewDefinition overviewViewDefinition =
			group.getOverviewManager().getViewport().getViewDefinition();
		
		// Without a system area the main viewport has no extent to outline, so no drag starts.
		if(!overviewViewDefinition.hasSystemArea()) {
			return;
		}
		
		// The min and max system bounds give opposite corners of the area the main viewport shows.
		// They become the initial box.
		Coord2dDouble min = overviewViewDefinition.getWorkSet()
			.getMinSystemBound();
		
		Coord2dDouble max = overviewViewDefinition.getWorkSet()
			.getMaxSystemBound();
		
		Point2D.Double point1 = new Point2D.Double(
			min.getX(),min.getY());
		
		Point2D.Double point2 = new Point2D.Double(
			max.getX(),max.getY());
		
		//Transform the bounds into the coordinates of the overview
		//viewport component:
		
		I_ViewportComponent viewportComponent =
			group.getViewportManager().getViewportComponent();
		
		if(!viewportComponent.getViewport().getViewDefinition()
				.hasSystemArea()) {
			return;
		}
		
		AffineTransform overviewSystemToRender =
			viewportComponent.getViewport().getViewDefinition()
				.getWorkSet().getSystemToRenderTransform();
		
		AffineTransform overviewViewportToComponent =
			viewportComponent.getViewportToComponentTransform();
			
		// The mapping runs from system to render coordinates and then to component pixels, the
		// reverse of what panTo applies to a clicked point.
		overviewSystemToRender.transform(point1,point1);
		overviewSystemToRender.transform(point2,point2);
		
		overviewViewportToComponent.transform(point1,point1);
		overviewViewportToComponent.transform(point2,point2);
		
		// Math.round rounds halves up, so 12.5 becomes 13 and -12.5 becomes -12.
		int x1 = (int)Math.round(point1.getX());
		int y1 = (int)Math.round(point1.getY());
		
		int x2 = (int)Math.round(point2.getX());
		int y2 = (int)Math.round(point2.getY());
		
		moveBox.mousePressed(ev,x1,y1,x2,y2);
	}
	
	public final void mouseReleased(MouseEvent ev) {
		if(!group.getManager().isActiveFunction(this)) {
			return;
		}
		if(ev.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		
		CursorManager.setBusyCursor();
	
		try {
			// A null result means moveBox produced no box, and the method returns without panning.
			int[] bounds = moveBox.mouseReleased(ev);
			
			if(bounds == null) {
				return;
			}
			
			// Elements 4 and 6 are averaged for x and elements 5 and 7 for y. For example, 20 and
			// 60 give 40. Integer division truncates, so 21 and 60 also give 40.
			int x = (bounds[4] + bounds[6]) / 2;
			int y = (bounds[5] + bounds[7]) / 2;
			// panTo keeps the main viewport's scale and orientation and only recentres it on the
			// system point under this pixel.
			group.panTo(x,y);
		} catch (Exception e) {
			Message.printError("PanFunction",e,
				"Error while panning viewport");
		}
		CursorManager.clearBusyCursor();
	}
	
	public final void mouseClicked(MouseEvent ev) {
		if(!group.getManager().isActiveFunction(this)) {
			return;
		}
		
		if(ev.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		
		CursorManager.setBusyCursor();
		
		try {
			// A click skips the box and pans straight to the clicked pixel.
			group.panTo(ev.getX(),ev.getY());
		} catch (Exception e) {
			Message.printError("PanFunction",e,
				"Error while panning viewport");
		}
		CursorManager.clearBusyCursor();
	}
	
	public final void mouseEntered(MouseEvent ev) {
	}
	
	public final void mouseExited(MouseEvent ev) {
	}
	
	public final void mouseMoved(MouseEvent ev) {
	}

	public final void mouseDragged(MouseEvent ev) {
		// Unlike press and release, dragging is not filtered by button. The box only moves if a
		// left-button press has started it.
		if(!group.getManager().isActiveFunction(this)) {
			return;
		}
		moveBox.mouseDragged(ev);
	}
}
