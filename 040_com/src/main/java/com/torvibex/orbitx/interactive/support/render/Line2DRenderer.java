/*
 * Draws segments directly onto the viewport component. drawLine maps two world coordinates to
 * component pixels through the TransformManager and joins them, and in one case also draws a line
 * back to the part's first coordinate. Between startCompleteRendering and stopCompleteRendering
 * the supplied Graphics2D is used; otherwise each call takes new component graphics in XOR mode.
 * Point list and position updates are ignored.
 */
package com.torvibex.orbitx.interactive.support.render;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbitx.interactive.support.part.add.AddPart;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

public class Line2DRenderer implements I_LineRenderer{

	private I_ViewportComponent viewport;
	private Graphics2D graphics;
	private TransformManager transformManager;
	
	public Line2DRenderer(I_ViewportComponent viewport, TransformManager transformManager){
		this.viewport = viewport;
		this.transformManager = transformManager;
	}
	/**
	 * If the current graphics is not set, this method obtains a new one
	 * from the viewport component in XOR mode
	 */
	private Graphics2D obtainGraphics(){
		// Outside complete rendering the field is null, and the XOR graphics made below is not
		// stored, so each such call gets a new one.
		if( graphics != null ){
			return graphics;
		}
		Graphics2D g2d = (Graphics2D) viewport.getComponent().getGraphics();
		g2d.setXORMode(Color.WHITE);
		return g2d;

	}
	/**
	 * Set the graphics used to draw lines
	 * 
	 * @param graphics
	 */
	public void setGraphics(Graphics2D graphics) {
		this.graphics = graphics;
	}
	
	@Override
	public void setPointList(List<Coordinate> points) {

	}

	@Override
	public void setCurrentPos(Coordinate crrCoord) {

	}
	/**
	 * Draw a line to the viewport
	 */
	@Override
	public void drawLine(Coordinate previous, Coordinate current, Coordinate firstCoord, 
			int pointCount, int partCount, boolean open, boolean oneLinePolygon) {
		
		if(previous==null || current == null){
			Message.print("Line2DRenderer", "One of both render coordinates are NULL");
			return;
		}
		
		Graphics2D g2d = obtainGraphics();
		g2d.setColor(AddPart.color);
		g2d.setStroke(new BasicStroke(1));
		
		Point2D.Double point1 = transformManager.toComponent(
				previous.getX(), previous.getY());
		Point2D.Double point2 = transformManager.toComponent(
				current.getX(), current.getY());
		// Each end is rounded to the nearest pixel, so 10.5 becomes 11 and 10.4 becomes 10.
		g2d.drawLine((int)Math.round(point1.x), (int)Math.round(point1.y), (int)Math.round(point2.x), (int)Math.round(point2.y));
		
		//shows the mirror line when we are moving the mouse
		if(open && oneLinePolygon && pointCount == 2 && partCount>1){
			Point2D.Double point3 = transformManager.toComponent(
					firstCoord.getX(), firstCoord.getY());
			g2d.drawLine((int)Math.round(point2.x), (int)Math.round(point2.y), (int)Math.round(point3.x), (int)Math.round(point3.y));
			
		}
		
	}

	@Override
	public void disposeGraphics() {
		Graphics2D g2d = obtainGraphics();
		g2d.dispose();
	}

	@Override
	public void startCompleteRendering(Graphics2D g2d) {
		// This graphics replaces the XOR fallback until stopCompleteRendering sets the field back
		// to null.
		this.graphics = g2d;
	}

	@Override
	public void stopCompleteRendering() {
		this.graphics = null;
	}
}
