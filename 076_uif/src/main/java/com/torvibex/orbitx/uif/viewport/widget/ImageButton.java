package com.torvibex.orbitx.uif.viewport.widget;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * This class represents a single image button in the navigation widget.
 * The button selection events are generated based on the alpha bits of 
 * the icon.
 */
final class ImageButton implements MouseListener, MouseMotionListener {
	/** Parent context. */
	private RenderContext context;
	
	/**  Identifying name of this button */
	private String name;
	
	/** The button image. Used for rendering only. */
	private Image image;
	
	/** The button image. Used for hit testing only. */
	private BufferedImage copy;
	
	/** The button image. Used when hovered. */
	private BufferedImage dimmedImage;
	
	/** The button position */
	private Point2D position;
	
	/** Listener for messages. */
	private ActionListener listener;
	
	/** Mouse is inside buffer image. */
	private boolean hovered;
	
	/** Creates a new image button from a given image. */
	public ImageButton(RenderContext context, String name, ActionListener listener, BufferedImage image, Point2D position) {
		this.context = context;
		this.name = name;
		this.listener = listener;
		// An image that is not there gets a blank placeholder.
		if (image == null) image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		this.image = image;
		
		// Copies into an ARGB buffer so that band 3, which contains() reads, is always alpha,
		// whatever type the source image has.
		copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics g = copy.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		
		
		// A 1x1 kernel scales each pixel sample by 0.8, which gives a darker hover image; for
		// example, a sample of 200 becomes 160.
		dimmedImage =
			new ConvolveOp(new Kernel(1, 1, new float[] {0.8f})).filter(image, null);
		
		
		this.position = position;
	}
	
	public final String getName() {
		return name;
	}
	
	/** Draws the button to the given graphics. */
	public final void draw(Graphics2D g2) {
		draw(g2, null);
	}
	
	/**
	 * Draws the button to the given graphics. The selection name is not used.
	 */
	public final void draw(Graphics2D g2, String selectionName) {
		// Saves the transform and hints so this button's rotation and antialiasing do not leak
		// into later drawing. Both are restored at the end.
		AffineTransform at = new AffineTransform(g2.getTransform());
		RenderingHints hints = g2.getRenderingHints();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A per-button transform is concatenated onto the current graphics transform, so it is
		// relative to the panel's origin. Null means the button is drawn unrotated.
		if(context.getTransform(this) != null) {
			AffineTransform a2 = g2.getTransform();
			a2.concatenate(context.getTransform(this));
			g2.setTransform(a2);
		}
		if(hovered)
			g2.drawImage(dimmedImage, (int)position.getX(), (int)position.getY(), null);
		else
			g2.drawImage(image, (int)position.getX(), (int)position.getY(), null);
		g2.setTransform(at);
		g2.setRenderingHints(hints);
	}
	
	/**
	 * Returns {@code true} if this button contains the pixel (x,y).
	 */
	public final boolean contains(int x, int y) {
		Point2D p = new Point2D.Double(x, y);
		// Maps the panel pixel back into the button's unrotated space, so the hit area follows the
		// rotated drawing.
		if(context.getInverseTransform(this) != null)
			context.getInverseTransform(this).transform(p, p);
		int rx = (int)(p.getX() - position.getX());
		int ry = (int)(p.getY() - position.getY());
		// Test first quad only.
		if(rx < 0 || ry < 0)
			return false;
		if(rx >= copy.getWidth() || ry >= copy.getHeight())
			return false;
		// Only pixels with alpha above zero count as hits, so transparent corners of the icon
		// ignore the mouse.
		int alpha = copy.getRaster().getSample(rx, ry, 3);
		if(alpha > 0)
			return true;
		return false;
	}

	/**
	 * Dispatches an action event.
	 */
	public final void mouseClicked(MouseEvent e) {
		if(contains(e.getX(), e.getY())) {
			// The action command is the click count as text, for example "2" for a double click.
			// Consuming the event stops the panel from forwarding it to later buttons.
			listener.actionPerformed(new ActionEvent(this, 0, e.getClickCount() + ""));
			e.consume();
		}
	}

	/**
	 * Processed hover image.
	 */
	public final void mouseEntered(MouseEvent e) {
		// The hovered flag guards the repaint, so only a change of state causes a repaint.
		if(contains(e.getX(), e.getY()) && !hovered) {
			hovered = true;
			context.repaint(this);
		}
	}

	/**
	 * Clears hover image.
	 */
	public final void mouseExited(MouseEvent e) {
		if(hovered) {
			hovered = false;
			context.repaint(this);
		}
	}

	public final void mousePressed(MouseEvent e) {
		}

	public final void mouseReleased(MouseEvent e) {
		}
	

	/**
	 * Handles hover image changing.
	 */
	public final void mouseMoved(MouseEvent e) {
		// Repaints only on a transition into or out of the opaque area, not on every mouse move.
		if(contains(e.getX(), e.getY())) {
			if(!hovered) {
				hovered = true;
				context.repaint(this);
			}
		}
		// Reset hover image.
		else {
			if(hovered) {
				hovered = false;
				context.repaint(this);
			}
		}
		return;
	}

	public final void mouseDragged(MouseEvent e) {}
	

	/**
	 * Represents the parent component.
	 */
	public interface RenderContext {
		public AffineTransform getTransform(ImageButton b);
		public AffineTransform getInverseTransform(ImageButton b);
		public void repaint(ImageButton b);
	}
}
