/*
 * Lets the user drag a picture of a component. The press paints the component into an off-screen
 * image, each drag clears the component and draws that image shifted by the offset from the press,
 * and the release returns the final offset. mouseReleasedPan turns that offset into viewport
 * units, recentres the view definition and re-renders the viewport. The press point and the image
 * are kept between calls, so a press must come before drags and the release.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Moves a snapshot of a component with the mouse and reports the offset from press to release;
 * mouseReleasedPan then pans a viewport by that offset.
 */
public class MouseDragMove {

	private Component component;
	private int pressX;
	private int pressY;
	private int offsetX;
	private int offsetY;
	private BufferedImage dragImage;

	/**
	 * Moves a snapshot of the component.
	 */
	public MouseDragMove(Component component) {
		this.component = component;
	}

	/**
	 * Moves a snapshot of the component of the viewport.
	 */
	public MouseDragMove(I_ViewportComponent viewportComponent) {
		this(viewportComponent.getComponent());
	}

	/**
	 * Takes the snapshot and remembers the press point.
	 */
	public void mousePressed(MouseEvent e) {
		pressX = e.getX();
		pressY = e.getY();
		offsetX = 0;
		offsetY = 0;
		dragImage = null;
		// A component without a size or a graphics configuration gets no snapshot, and drags then
		// only track the offset.
		if (component.getWidth() <= 0 || component.getHeight() <= 0 || component.getGraphicsConfiguration() == null) return;
		dragImage = component.getGraphicsConfiguration().createCompatibleImage(component.getWidth(), component.getHeight());
		Graphics2D g2d = dragImage.createGraphics();
		// The background is filled first, so areas the component leaves unpainted show its
		// background colour in the snapshot.
		g2d.setColor(component.getBackground());
		g2d.fillRect(0, 0, dragImage.getWidth(), dragImage.getHeight());
		component.paint(g2d);
		g2d.dispose();
	}

	/**
	 * Draws the snapshot moved by the offset from the press point.
	 */
	public void mouseDragged(MouseEvent e) {
		int dragOffsetX = e.getX() - pressX;
		int dragOffsetY = e.getY() - pressY;
		// Drag events that leave the offset unchanged skip the repaint.
		if (dragOffsetX == offsetX && dragOffsetY == offsetY) return;
		offsetX = dragOffsetX;
		offsetY = dragOffsetY;
		if (dragImage == null) return;
		try {
			Graphics2D g2d = (Graphics2D) component.getGraphics();
			if (g2d == null) return;
			g2d.setColor(component.getBackground());
			g2d.fillRect(0, 0, component.getWidth(), component.getHeight());
			g2d.drawImage(dragImage, offsetX, offsetY, null);
			g2d.dispose();
		} catch (Exception e2) {
			Message.printError("MouseDragMove", e2, "Error while dragging component to new location");
		}
	}

	/**
	 * Ends the drag and returns the offset {x, y} from the press point, in component pixels.
	 */
	public int[] mouseReleased(MouseEvent e) {
		// The offset is taken from the release event itself, so it is right even when no drag
		// event came.
		offsetX = e.getX() - pressX;
		offsetY = e.getY() - pressY;
		dragImage = null;
		return new int[] {offsetX, offsetY};
	}

	/**
	 * Ends the drag of the viewport and pans it by the drag offset, so that the point under the
	 * mouse at the press is under the mouse at the release.
	 */
	public static void mouseReleasedPan(MouseDragMove dragMove, I_ViewportComponent viewportComponent, MouseEvent e) {
		if (dragMove == null) return;
		int[] offset = dragMove.mouseReleased(e);
		// A zero offset means a plain click; repainting replaces anything the drag drew.
		if (offset[0] == 0 && offset[1] == 0) {
			viewportComponent.getComponent().repaint();
			return;
		}
		ViewDefinition viewDefinition = viewportComponent.getViewport().getViewDefinition();
		// Without a system area, the view is not panned.
		if (!viewDefinition.hasSystemArea()) return;
		try {
			CursorManager.setBusyCursor();
			// The offset in viewport pixels
			Point2D.Double delta = new Point2D.Double(offset[0], offset[1]);
			AffineTransform transform = viewportComponent.getComponentToViewportTransform();
			// deltaTransform applies only the linear part of the transform, so component pixels
			// become viewport pixels without any translation; with no transform, the two are taken
			// as equal.
			if (transform != null) transform.deltaTransform(delta, delta);
			// The new center is the old center moved against the drag
			double centerX = 0.5 * viewDefinition.getViewWidth() - delta.x;
			double centerY = 0.5 * viewDefinition.getViewHeight() - delta.y;
			viewDefinition.zoomToPoint((int) Math.round(centerX), (int) Math.round(centerY), 1.0);
			viewportComponent.getViewport().setViewDefinition(viewDefinition);
			viewportComponent.render();
		} catch (Exception ex) {
			Message.printError("MouseDragMove", ex, "Error while panning the viewport");
			CursorManager.clearBusyCursor();
		}
	}

}
