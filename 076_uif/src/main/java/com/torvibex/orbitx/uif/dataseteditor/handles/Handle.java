package com.torvibex.orbitx.uif.dataseteditor.handles;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.resource.Resources;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;

/**
 * A basic implementation of a handle.
 */
public final class Handle implements I_Handle {

	/** Type. */
	private String type;
	
	/** Location. */
	private Point2D.Double location;
	
	/** System location. */
	private Coordinate systemLocation;
	
	/** Moveable. */
	private boolean moveable;
	
	/** Cursor. */
	private Cursor cursor;
	
	/** Cargo. */
	private Object cargo;
	
	/** Default vertex image. */
	private final static Image vertexImage = Resources.getImage("vertex_handler_gray.png");
	
	/**
	 * Creates a new 'Handle'.
	 * @param type Type
	 * @param location Location
	 * @param systemLocation System location
	 * @param moveable Moveable
	 * @param cursor Cursor
	 * @param cargo Cargo
	 */
	public Handle(String type,Point2D.Double location,
				Coordinate systemLocation,boolean moveable,
				Cursor cursor,Object cargo) {
		super();
		// Type and location are required; system location, cursor and cargo may be null.
		if (type==null) {
			throw new java.lang.IllegalArgumentException("Handle : Type is null");
		}
		if (location==null) {
			throw new java.lang.IllegalArgumentException("Handle : Location is null");
		}
		{
			this.type = type;
			this.location = location;
			this.systemLocation = systemLocation;
			this.moveable = moveable;
			this.cursor = cursor;
			this.cargo = cargo;
		}
	}
	
	/**
	 * Creates a new 'Handle'.
	 * @param type Type
	 * @param location Location
	 * @param moveable Moveable
	 * @param cursor Cursor
	 * @param cargo Cargo
	 */
	public Handle(String type,Point2D.Double location,
				boolean moveable,Cursor cursor,
				Object cargo) {
		// The system location starts as null and can be assigned later with setSystemLocation.
		this(type,location,null,moveable,cursor,cargo);
	}
	
	/**
	 * Gets the type of this handle.
	 */
	public final String getType() {
		return this.type;
	}
	
	/**
	 * Gets the location of this handle.
	 */
	public final Point2D.Double getLocation() {
		// The stored point itself is returned, so changing its fields moves this handle.
		return this.location;
	}
	
	/**
	 * Gets the system location of this handle.
	 */
	public final Coordinate getSystemLocation() {
		return this.systemLocation;
	}
	
	/**
	 * Sets the system location of this handle.
	 * @param location System location
	 */
	public final void setSystemLocation(Coordinate location) {
		this.systemLocation = location;
	}
	
	/**
	 * Is this handle moveable?
	 */
	public final boolean isMoveable() {
		return this.moveable;
	}
	
	/**
	 * Sets whether this handle is moveable.
	 * @param moveable Moveable
	 */
	public final void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}
	
	/**
	 * Gets the cursor of this handle.
	 */
	public final Cursor getCursor() {
		return this.cursor;
	}
	
	/**
	 * Sets the cursor of this handle.
	 * @param cursor Cursor
	 */
	public final void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}
	
	/**
	 * Gets the cargo object of this handle.
	 */
	public final Object getCargo() {
		return this.cargo;
	}
	
	/**
	 * Renders this handle.
	 * @param g Graphics to use
	 */
	public final void render(Graphics2D g) {
		this.render(g,0.0D,0.0D);
	}
	
	/**
	 * Renders this handle.
	 * @param g Graphics to use
	 * @param dx X offset
	 * @param dy Y offset
	 */
	public final void render(Graphics2D g,double dx,double dy) {
		// Without the vertex image a 5x5 square is drawn instead, spanning x-2 to x+2 around the
		// rounded location.
		if (vertexImage!=null) {
			int c_width = vertexImage.getWidth(null);
			int c_height = vertexImage.getHeight(null);
			// Centres the image on the location; c_width/2 uses integer division, e.g. width 9 at
			// x 10.7 gives (int)(10.7-4) = 6.
			g.drawImage(vertexImage,
						(int)(this.location.x+dx-(c_width/2)),
						(int)(this.location.y+dy-(c_height/2)),
						c_width,
						c_height,
						null);
		} else {
			g.fillRect((int)(Math.round(this.location.x+dx))-2,
					(int)Math.round((this.location.y+dy))-2,
					5,
					5);
		}
	}
	
	/**
	 * Is a point on this handle?
	 * @param x X component
	 * @param y Y component
	 */
	public final boolean isOn(double x,double y) {
		// Hit area is a 5x5 square matching the fallback marker; a difference of 2.4 rounds to 2
		// and hits, 2.6 rounds to 3 and misses. The render offsets are not applied here.
		int dx = Math.abs((int)Math.round(this.location.x-x));
		if (dx>2) {
			return false;
		}
		int dy = Math.abs((int)Math.round(this.location.y-y));
		if (dy>2) {
			return false;
		}
		return true;
	}
	
	/**
	 * Gets a string representation of this handle.
	 */
	public final String toString() {
		// Only type, location and moveable are included.
		StringBuffer sb = new StringBuffer();
		{
			sb.append("[Handle:");
			sb.append("type='");
			sb.append(this.type);
			sb.append("',location=(");
			sb.append(this.location.getX());
			sb.append(",");
			sb.append(this.location.getY());
			sb.append("),movable=");
			sb.append(this.moveable);
			sb.append("]");
		}
		return sb.toString();
	}
	
}
