/*
 * Draws a rubber-band rectangle on a viewport's component while dragging. A press opens an XOR
 * graphics in the given colour. Each drag erases the previous box by drawing it again and then
 * draws the new one. Release erases the last box, disposes the graphics and returns the normalized
 * box. Without a press the graphics is null, so drags and release do nothing.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Draws a rubber band box from the press point to the mouse while dragging, in XOR mode as
 * MouseMoveBox does.
 */
public class MouseDragBox {

	private Component component;
	private Color color;
	private Graphics2D graphics;
	private int pressX;
	private int pressY;
	private int dragX;
	private int dragY;
	/** True when a box is on screen and must be XOR-erased before the next draw */
	private boolean boxDrawn;

	public MouseDragBox(I_ViewportComponent viewportComponent, Color color) {
		this.component = viewportComponent.getComponent();
		this.color = color;
	}

	/**
	 * Starts the box at the mouse.
	 */
	public void mousePressed(MouseEvent mouseEvent) {
		pressX = mouseEvent.getX();
		pressY = mouseEvent.getY();
		dragX = pressX;
		dragY = pressY;
		// A new press forgets any earlier box, because the graphics it was drawn on is replaced.
		boxDrawn = false;
		graphics = (Graphics2D) component.getGraphics();
		if (graphics == null) return;
		graphics.setXORMode(Color.white);
		graphics.setColor(color);
	}

	/**
	 * Moves the free corner of the box to the mouse.
	 */
	public void mouseDragged(MouseEvent mouseEvent) {
		if (graphics == null) return;
		// dragX and dragY still hold the previous corner at this point, so this redraw erases the
		// old box.
		if (boxDrawn) drawBox();
		dragX = mouseEvent.getX();
		dragY = mouseEvent.getY();
		drawBox();
		boxDrawn = true;
	}

	/**
	 * Ends the drag and returns the box {minX, minY, maxX, maxY} in component pixels, or null when
	 * no press was seen.
	 */
	public int[] mouseReleased(MouseEvent mouseEvent) {
		if (graphics == null) return null;
		if (boxDrawn) drawBox();
		boxDrawn = false;
		graphics.dispose();
		graphics = null;
		dragX = mouseEvent.getX();
		dragY = mouseEvent.getY();
		// The corners are normalized for any drag direction; e.g. a press at (50, 40) and a
		// release at (20, 70) give {20, 40, 50, 70}.
		return new int[] {Math.min(pressX, dragX), Math.min(pressY, dragY), Math.max(pressX, dragX), Math.max(pressY, dragY)};
	}

	private void drawBox() {
		int minX = Math.min(pressX, dragX);
		int minY = Math.min(pressY, dragY);
		// drawRect takes a top-left corner and a size, so the corner is taken as the minimum and
		// the size made positive.
		graphics.drawRect(minX, minY, Math.abs(dragX - pressX), Math.abs(dragY - pressY));
	}

}
