/*
 * Lets the user pick a point on the viewport with one mouse click and hands the resulting map
 * coordinate to a callback. placeObject stores the coordinate model and the listener, then makes
 * this function the manager's active function. activate and deactivate add and remove this object
 * as mouse listener on the viewport component. On a click, the pixel position is turned into a
 * coordinate, transformed from render to system space and passed to the listener. If a previous
 * function was given, it is then made active again.
 */
package com.torvibex.app.ext.photolocator.interactive;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Viewport function for interactively placing objects.
 */
public final class PlaceObjectFunction extends AbstractFunction implements MouseListener {
	private String name = "PlaceObjectFunction";
	private StandardFunctionGroup group;
	/**
	 * Function restored after a click; when null, this function stays active after placing an
	 * object.
	 */
	private ViewportFunction previousFunction;
	private DataSetEditor editor;
	private Listener listener;
	private ToolAction action;
	private CoordinateModel model;

	/**
	 * Listener to call when a mouse click is done on the viewport.
	 */
	public interface Listener {
		public void objectPlaced(Coordinate c);
	}

	/**
	 * Creates a new function for placing an object.
	 * 
	 * @param editor
	 * @param group
	 * @param action
	 */
	public PlaceObjectFunction(DataSetEditor editor, StandardFunctionGroup group, ToolAction action) {
		this.action = action;
		this.editor = editor;
		this.group = group;
	}

	public final void setPreviousFunction(ViewportFunction previousFunction) {
		this.previousFunction = previousFunction;
	}

	public final void activate() {
		I_ViewportComponent viewportComponent = group.getManager().getViewportComponent();
		viewportComponent.getComponent().addMouseListener(this);
	}

	/**
	 * Removes the listener added by activate, so clicks stop reaching mouseClicked.
	 */
	public final void deactivate() {
		I_ViewportComponent viewportComponent = group.getManager().getViewportComponent();
		viewportComponent.getComponent().removeMouseListener(this);
	}

	/**
	 * Model and listener are stored before the function becomes active, so the first click handled
	 * afterwards already finds them set.
	 */
	public final void placeObject(CoordinateModel model, Listener l) {
		this.model = model;
		listener = l;
		group.getManager().setActiveFunction(this);
	}

	public final Cursor getActiveCursor() {
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	public final ViewportFunctionGroup getGroup() {
		return group;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Enabling has no effect on this function.
	 */
	public final void setEnabled(boolean b) {
	}

	public final String getDisplayName() {
		return action.getLabel();
	}

	public final Image getDisplayIcon() {
		return getDisplayIcon(action);
	}

	public final boolean allowsDefaultPopup() {
		return false;
	}

	public final void mouseClicked(MouseEvent e) {
		Coordinate c = null;
		try {
			// Returning here still runs the finally block, so the listener is told about the click
			// with a null coordinate.
			if (!group.getManager().isActiveFunction(this)) {
				return;
			}

			// The click position in component pixels becomes an XY coordinate, and the next two
			// steps transform it in place into system coordinates.
			c = model.createXY(e.getX(), e.getY());
			AffineTransform2D at = AffineTransform2D.fromAffineTransform(group.getManager().getViewport()
					.getViewDefinition().getWorkSet().getRenderToSystemTransform(), null);
			at.transformTo(c, c);
			group.getManager().getViewportComponent().getComponent().repaint();
			// Without a previous function, this one stays active and keeps handling later clicks.
			if (previousFunction != null) {
				Message.printDebug("PlaceObjectFunction", "Restore active function : " + previousFunction.getName());
				group.getManager().setActiveFunction(previousFunction);
			}

		} finally {
			// Runs on every path, including early return and exceptions, so the listener may
			// receive null or a coordinate still in pixel units.
			listener.objectPlaced(c);
		}
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
	}

	public final void mouseReleased(MouseEvent e) {
	}

}
