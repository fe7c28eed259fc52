package com.torvibex.orbitx.uif.util;

import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

/**
 * Draws a box while dragging the mouse
 */
public class MouseMoveBox {

	private Component component;
	private Graphics2D graphics;
	private Color color;
	private Stroke stroke;
	private boolean filled;
	private int anchorX1;
	private int anchorY1;
	private int anchorX2;
	private int anchorY2;
	private int boxX1;
	private int boxY1;
	private int boxX2;
	private int boxY2;
	private int pressX;
	private int pressY;
	private int dragX;
	private int dragY;
	/**
	 * True after a press means no box is on screen yet. False means a box was drawn and must be
	 * XOR-erased before the next draw.
	 */
	private boolean boxDrawn;


	/**
	 * Creates a new MouseMoveBox object
	 */
	public MouseMoveBox(I_ViewportComponent viewportComponent,
		Color color, Stroke stroke, boolean filled) {
		component = viewportComponent.getComponent();
		this.color = color;
		this.stroke = stroke;
		this.filled = filled;
	}


	/**
	 * Creates a new MouseMoveBox object
	 */
	public MouseMoveBox(I_ViewportComponent viewportComponent, Color color) {
		this(viewportComponent,color,null,false);
	}


	/**
	 * Starts the drag
	 */
	public void mousePressed(MouseEvent mouseEvent,
		int anchorX1, int anchorY1, int anchorX2, int anchorY2) {

		pressX = mouseEvent.getX();
		pressY = mouseEvent.getY();
		dragX = pressX;
		dragY = pressY;

		this.anchorX1 = anchorX1;
		this.anchorY1 = anchorY1;
		this.anchorX2 = anchorX2;
		this.anchorY2 = anchorY2;

		boxX1 = this.anchorX1;
		boxY1 = this.anchorY1;
		boxX2 = this.anchorX2;
		boxY2 = this.anchorY2;

		graphics = (Graphics2D)component.getGraphics();
		// If getGraphics returns null, later drags do nothing and release returns null.
		if(graphics==null) return;

		// In XOR mode, drawing the same box twice restores the pixels, which is how the old box is
		// erased.
		graphics.setXORMode(Color.white);
		graphics.setColor(color);
		if(stroke!=null) graphics.setStroke(stroke);

		boxDrawn = true;
	}


	/**
	 * Stops the drag and returns an array of integers representing anchor
	 * box points and new box points answer array is composed as follows :
	 * { anchorX1,anchorY1,anchorX2,anchorY2,
	 *   boxX1,boxY1,boxX2,boxY2 }
	 */
	public int[] mouseReleased(MouseEvent mouseEvent) {

		if(graphics==null) return null;

		// Erase the last drawn box (XOR mode)
		if(!boxDrawn) drawBox(boxX1,boxY1,boxX2,boxY2);

		graphics = null;

		// Return the box with reference point information
		int[] answer = { anchorX1,anchorY1,anchorX2,anchorY2,
					  	 boxX1,boxY1,boxX2,boxY2 };
		return answer;
	}


	/**
	 * Changes the box while the mouse is being dragged
	 */
	public void mouseDragged(MouseEvent mouseEvent) {

		if(graphics==null) return;

		// Erase the last drawn box (XOR mode)
		if(!boxDrawn) drawBox(boxX1,boxY1,boxX2,boxY2);

		dragX = mouseEvent.getX();
		dragY = mouseEvent.getY();

		// The anchor box shifts by the mouse offset and keeps its size. Anchor (10,10)-(50,30),
		// press (100,100) and drag to (120,90) give (30,0)-(70,20).
		boxX1 = anchorX1 + dragX - pressX;
		boxY1 = anchorY1 + dragY - pressY;
		boxX2 = anchorX2 + dragX - pressX;
		boxY2 = anchorY2 + dragY - pressY;

		// Re-draw the new box
		drawBox(boxX1,boxY1,boxX2,boxY2);
		boxDrawn=false;
	}



	private void drawBox(int x1, int y1, int x2, int y2) {
		int minX = Math.min(x1,x2);
		int minY = Math.min(y1,y2);
		int width = Math.max(x1,x2)-minX;
		int height = Math.max(y1,y2)-minY;
		graphics.setColor(color);
		graphics.drawRect(minX,minY,width,height);
		if(filled) {
			Color temp = graphics.getColor();
			graphics.setColor(brighterColor(temp));
			// The fill is inset 2 pixels; with a side under 4 nothing is filled.
			graphics.fillRect(minX+2,minY+2,width-4,height-4);
			graphics.setColor(temp);
		}
	}

	/**
	 * Each channel is raised to at least 20, multiplied by 10 and capped at 253: 0 becomes 200,
	 * and 26 or more becomes 253. Alpha is dropped.
	 */
	public static Color brighterColor(Color color) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		if(r<20) r=20;
		r=(r*10<253?r*10:253);
		if(g<20) g=20;
		g=(g*10<253?g*10:253);
		if(b<20) b=20;
		b=(b*10<253?b*10:253);
		return new Color(r,g,b);
	}


}
