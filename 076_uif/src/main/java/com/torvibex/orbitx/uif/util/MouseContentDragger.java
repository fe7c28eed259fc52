/*
 * Shows dragged content as an XOR overlay on a component's graphics. start opens the graphics and
 * draws at offset 0. render erases the previous drawing by repainting it with the remembered
 * offset and keys, then draws at the new offset. stop erases the drawing and releases the
 * graphics. The last fields must always describe what is on screen, since erasing only works when
 * the identical drawing is repeated.
 */
package com.torvibex.orbitx.uif.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;

/**
 * Shows content being dragged with the mouse: the renderer draws it, in XOR mode on the
 * component, moved by the offset from the start point, so that drawing it again erases it.
 */
public class MouseContentDragger {

	/**
	 * Draws the dragged content. The graphics is moved by the offset from the start point, which
	 * is passed too, with the state of the Control and Shift keys.
	 */
	public interface ContentRenderer {
		public void drawDragContent(Graphics2D g, int xoffset, int yoffset, boolean control, boolean shift);
	}

	private Component component;
	private ContentRenderer renderer;
	private Graphics2D graphics;
	private double startX;
	private double startY;
	/** The offset and keys of the content on screen */
	private int lastX;
	private int lastY;
	private boolean lastControl;
	private boolean lastShift;
	private boolean drawn;

	/**
	 * Starts the drag at the point and shows the content there.
	 */
	public void start(Component component, ContentRenderer renderer, double x, double y, boolean control, boolean shift) {
		// Any drag still open is erased, and its graphics released, before a new one starts.
		stop(control, shift);
		this.component = component;
		this.renderer = renderer;
		startX = x;
		startY = y;
		graphics = component == null ? null : (Graphics2D) component.getGraphics();
		// Without graphics, for example when there is no component or it is not displayable, every
		// later call returns early.
		if (graphics == null) return;
		graphics.setXORMode(Color.white);
		draw(0, 0, control, shift);
	}

	/**
	 * Moves the content to the point.
	 */
	public void render(double x, double y, boolean control, boolean shift) {
		if (graphics == null) return;
		// The old drawing is erased with its own key states, because Control or Shift may have
		// changed since, and the renderer is given them.
		if (drawn) paint(lastX, lastY, lastControl, lastShift);
		// The offset is rounded from the double coordinates; e.g. a start of 10.4 and a mouse at
		// 25.7 give round(15.3) = 15.
		draw((int) Math.round(x - startX), (int) Math.round(y - startY), control, shift);
	}

	/**
	 * Erases the content and ends the drag.
	 */
	public void stop(boolean control, boolean shift) {
		if (graphics == null) return;
		if (drawn) paint(lastX, lastY, lastControl, lastShift);
		drawn = false;
		graphics.dispose();
		graphics = null;
	}

	/**
	 * Shows the content and remembers where, to erase it later.
	 */
	private void draw(int xoffset, int yoffset, boolean control, boolean shift) {
		paint(xoffset, yoffset, control, shift);
		drawn = true;
		lastX = xoffset;
		lastY = yoffset;
		lastControl = control;
		lastShift = shift;
	}

	/**
	 * Paints the content in XOR mode; painting it twice at the same place erases it.
	 */
	private void paint(int xoffset, int yoffset, boolean control, boolean shift) {
		// A copy of the graphics is translated, so the shared graphics keeps its untranslated
		// origin between paints.
		Graphics2D g2 = (Graphics2D) graphics.create();
		g2.translate(xoffset, yoffset);
		renderer.drawDragContent(g2, xoffset, yoffset, control, shift);
		g2.dispose();
	}

	public int getStartX() {
		return (int) Math.round(startX);
	}

	public int getStartY() {
		return (int) Math.round(startY);
	}

	public double getStartDoubleX() {
		return startX;
	}

	public double getStartDoubleY() {
		return startY;
	}

}
