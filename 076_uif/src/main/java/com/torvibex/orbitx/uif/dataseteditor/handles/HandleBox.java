package com.torvibex.orbitx.uif.dataseteditor.handles;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * HandleBox. Collection of groups of handlers for an object.
 */
public final class HandleBox {

	/** Object. */
	private HandledObject object;
	
	/** Box. */
	private Rectangle2D.Double box;
	
	/** Cursor. */
	private Cursor boxCursor;
	
	/** Operations. */
	private HandleOperation[] operations;
	
	/** Infinite modifiers. */
	private boolean[] infiniteModifiers;
	
	/** Group of handles. */
	private HandleGroup[] groups;
	
	/**
	 * Creates a new 'HandleBox'.
	 * @param object Object
	 * @param box Box
	 * @param boxCursor Box cursor
	 * @param operations Operations
	 */
	public HandleBox(HandledObject object,Rectangle2D.Double box,
					Cursor boxCursor,HandleOperation[] operations) {
		super();
		// Object and operations are required; box and box cursor may be null.
		if (object==null) {
			throw new java.lang.IllegalArgumentException("HandleBox : Handled object is null");
		}
		if (operations==null) {
			throw new java.lang.IllegalArgumentException("HandleBox : Operations are null");
		}
		{
			this.object = object;
			this.box = box;
			this.boxCursor = boxCursor;
			this.operations = operations;
			// Flattens the groups of every operation, in operation order, into one array taken
			// once here; each operation must return a non-null array at this point.
			ArrayList vGroups = new ArrayList();
			for (int i=0;i<this.operations.length;i++) {
				HandleGroup[] groups = this.operations[i].getHandleGroups();
				for (int j=0;j<groups.length;j++) {
					vGroups.add(groups[j]);
				}
			}
			this.groups = (HandleGroup[])vGroups.toArray(new HandleGroup[0]);
		}
	}
	
	/**
	 * Gets the handled object.
	 */
	public final HandledObject getObject() {
		return this.object;
	}
	
	/**
	 * Gets the box.
	 */
	public final Rectangle2D.Double getBox() {
		return this.box;
	}
	
	/**
	 * Gets the box cursor.
	 */
	public final Cursor getBoxCursor() {
		return this.boxCursor;
	}
	
	/**
	 * Gets the operations.
	 */
	public final HandleOperation[] getOperations() {
		return this.operations;
	}
	
	/**
	 * Gets the count of groups.
	 */
	public final int getGroupCount() {
		return this.groups.length;
	}
	
	/**
	 * Gets a group of handles.
	 * @param index Index
	 */
	public final HandleGroup getGroup(int index) {
		return this.groups[index];
	}
	
	/**
	 * Gets the groups of handles.
	 */
	public final HandleGroup[] getGroups() {
		return this.groups;
	}
	
	/**
	 * Renders this object.
	 * @param g Graphics to use
	 */
	public final void render(Graphics2D g) {
		// Hints are saved here and restored at the end; the colour is restored after the box is
		// drawn.
		RenderingHints oRHints = g.getRenderingHints();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);
		Color oColor = g.getColor();
		// First pass draws 4-unit dashes with 4-unit gaps in the current colour; the second pass,
		// with phase 4, fills those gaps in white, so the outline shows on both dark and light
		// backgrounds.
		BasicStroke stroke = new BasicStroke(1.0F,
										BasicStroke.CAP_BUTT,
										BasicStroke.JOIN_BEVEL,
										1.0F,
										new float[] {4,4},
										0.0F);
		g.setStroke(stroke);
		if (this.box!=null) {
			g.draw(this.box);
		}
		stroke = new BasicStroke(1.0F,
								BasicStroke.CAP_BUTT,
								BasicStroke.JOIN_BEVEL,
								1.0F,
								new float[] {4,4},
								4.0F);
		g.setColor(Color.white);
		g.setStroke(stroke);
		if (this.box!=null) {
			g.draw(this.box);
		}
		g.setColor(oColor);
		{
			//Renders the handle groups
			for (int i=0;i<this.operations.length;i++) {
				// Groups are fetched again from the operations rather than from the cached array,
				// and a null array is treated as empty.
				HandleGroup[] groups = this.operations[i].getHandleGroups();
				int groups_count = (groups==null)?0:groups.length;
				for (int j=0;j<groups_count;j++) {
					HandleGroup group = groups[j];
					group.renderHandles(g,0.0D,0.0D);
				}
			}
		}
		g.setRenderingHints(oRHints);
	}
	
	/**
	 * Renders a group.
	 * @param g Graphics to use
	 * @param group Group
	 */
	public final void render(Graphics2D g,HandleGroup group) {
		// Draws straight segments between consecutive handles; a closed group adds the segment
		// from the last handle back to the first via the modulo, e.g. 4 handles give 3 segments
		// open and 4 closed. The stroke is replaced and not restored.
		g.setStroke(new BasicStroke(1.0F));
		Handle[] handles = group.getHandles();
		int iLoopCount = handles.length-1;
		if (group.isClosed()) {
			iLoopCount++;
		}
		for (int i=0;i<iLoopCount;i++) {
			Point2D.Double location_1 = handles[i].getLocation();
			Point2D.Double location_2 = handles[(i+1)%handles.length].getLocation();
			g.draw(new Line2D.Double(location_1.x,
									location_1.y,
									location_2.x,
									location_2.y));
		}
	}
	
	/**
	 * Gets the infinite modifiers.
	 */
	public final boolean[] getInfiniteModifiers() {
		return this.infiniteModifiers;
	}
	
	/**
	 * Sets the infinite modifiers.
	 * @param infiniteModifiers Infinite modifiers
	 * @throws IllegalArgumentException if the infinite modifiers are invalid
	 */
	public final void setInfiniteModifiers(boolean[] infiniteModifiers) {
		// Null disables the modifier override; otherwise exactly three entries are expected, read
		// as ALT, CTRL and SHIFT.
		if (infiniteModifiers!=null) {
			if (infiniteModifiers.length!=3) {
				throw new java.lang.IllegalArgumentException("HandleBox : Invalid infinite modifiers");
			}
		}
		this.infiniteModifiers = infiniteModifiers;
	}
	
	/**
	 * Tests if this handle box contains a point.
	 * @param x X coordinate
	 * @param y Y coordinate
	 */
	private boolean containsPoint(double x,double y) {
		if (this.box==null) {
			return false;
		}
		return this.box.contains(x,y);
	}
	
	/**
	 * Tests if this handle box is hit (ON).
	 * @param x X coordinate
	 * @param y Y coordinate
	 * @param isAltPressed Is ALT+?
	 * @param isControlPressed Is CTRL+?
	 * @param isShiftPressed Is SHIFT+?
	 */
	final boolean hitTest(double x,double y,boolean isAltPressed,
						  boolean isControlPressed,boolean isShiftPressed) {
		if (this.infiniteModifiers==null) {
			return this.containsPoint(x,y);
		}
		// When all three key states equal the stored ones the box counts as hit anywhere, even
		// with no box; an all-false array therefore makes every point hit when no key is held.
		if ((isAltPressed==this.infiniteModifiers[0]) && 
			(isControlPressed==this.infiniteModifiers[1]) && 
			(isShiftPressed==this.infiniteModifiers[2])) {
			return true;
		}
		return this.containsPoint(x,y);
	}
	
}
