package com.torvibex.orbitx.uif.viewport.widget;

import com.torvibex.tool.image.util.ImageUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Swing component containing navigation images. The component provides
 * hit testing and mouse event forwarding to enable image buttons.
 */
final class ImageButtonPanel extends JComponent implements ImageButton.RenderContext, MouseListener, MouseMotionListener {
	/** The buttons to be rendered on this component. */
	private List<ImageButton> buttons;
	
	/** The hit area image (raster where alpha > 0 is hit). */
	private BufferedImage hitArea;
	
	/** The preferred size of this component. */
	private Dimension size;
	
	/** Transformations of buttons. */
	private Map<ImageButton, AffineTransform> transforms;
	
	/** Reverse transformations of buttons. */
	private Map<ImageButton, AffineTransform> inverseTransforms;
	
	/** Hidden button ID list */
	private ArrayList<String> hiddenButtons;
	
	/** Creates a new button panel. */
	public ImageButtonPanel(Dimension size) {
		this.size = size;
		// The panel is not opaque, so the map underneath shows around and between the buttons.
		setOpaque(false);
		buttons = new ArrayList<ImageButton>();
		transforms = new HashMap<ImageButton, AffineTransform>();
		inverseTransforms = new HashMap<ImageButton, AffineTransform>();
		hiddenButtons = new ArrayList<String>();
		addMouseListener(this);
		addMouseMotionListener(this);
		}
	
	/** Sets transform for given button. */
	public final void setTransform(ImageButton b, AffineTransform transform) throws NoninvertibleTransformException {
		setTransform(b,transform,true);
	}
	
	/** Sets transform for the given button */
	public final void setTransform(ImageButton b, AffineTransform transform, boolean repaint) throws NoninvertibleTransformException {
		// Keeps the previous entries so a non-invertible transform can be rolled back, keeping the
		// transform and inverse maps in step.
		AffineTransform oldTransform = transforms.get(b);
		AffineTransform oldInverseTransform = inverseTransforms.get(b);
		try {
			transforms.put(b, transform);
			inverseTransforms.put(b, transform.createInverse());
			if(repaint)
				repaint();
			}
		catch (NoninvertibleTransformException e) {
			// For a button that had no transform before, this stores null, which getTransform
			// reports the same way as an absent entry.
			transforms.put(b, oldTransform);
			inverseTransforms.put(b, oldInverseTransform);
			throw e;
			}
		}
	
	/** Adds a button to this panel. */
	public final void add(ImageButton b) {
		// Mouse events reach each button through this component's own listener methods.
		buttons.add(b);
		repaint();
		}
	
	/** Sets a button to be hidden; {@code null} shows all buttons again. */
	public final void setHiddenButton(String buttonId) {
		// Null clears every hidden id. Other ids accumulate, and adding the same id twice stores
		// it twice.
		if(buttonId==null)
		{
			hiddenButtons.clear();
		}
		else
		{
			hiddenButtons.add(buttonId);
		}
	}
	/** Check whether a button is supposed to be hidden */
	public final boolean isHiddenButton(String buttonId) {
		if(buttonId==null)
			return false;
		else
			return hiddenButtons.contains(buttonId);
	}
	private boolean isHidden(ImageButton b)
	{
		return isHiddenButton(b.getName());
	}
	/** Paints the image to Swing canvas. */
	protected final void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		super.paintComponent(g);
		for(ImageButton b : buttons)
		{
			if(!isHidden(b))
				b.draw(g2);
		}
		
	}
	
	/**
	 * Draws all buttons to the given graphics.
	 */
	public final void paintDirect(Graphics2D g2) {
		// Unlike paintComponent, this draws every button, with no hidden check.
		for(ImageButton b : buttons)
			b.draw(g2);
	}
	
	/** 
	 * Override: if a hit image is set and no button is hidden, a hit test is done on the pixel
	 * of the image. Otherwise, the action is delegated to each visible button.
	 */
	public final boolean contains(int x, int y) {
		// The global hit image covers the full button set, so while any button is hidden the test
		// falls back to each visible button's own alpha test.
		if(hiddenButtons.size()!=0 || hitArea == null) {
			for(ImageButton b : buttons) 
				if(!isHidden(b))
					if(b.contains(x, y))
						return true;
			return false;
		}
		else { 
			if(x > 0 && x < hitArea.getWidth() && y > 0 && y < hitArea.getHeight()) {
				// A pixel of the hit image with a band 3 sample above zero counts as inside.
				if(hitArea.getRaster().getSample(x, y, 3) > 0)
					return true;
			}
		}
		return false;
		
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#getPreferredSize()
	 */
	public final Dimension getPreferredSize() {
		// The same fixed Dimension is returned for preferred, minimum and maximum size, so layouts
		// cannot resize the panel.
		return size;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.Component#getMinimumSize()
	 */
	public final Dimension getMinimumSize() {
		return size;
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#getMaximumSize()
	 */
	public final Dimension getMaximumSize() {
		return size;
	}

	/**
	 * Forwarding runs in the order buttons were added and stops at the first button that consumes
	 * the event.
	 */
	public final void mouseClicked(MouseEvent e) {
		for(ImageButton b : buttons) {
			if(isHidden(b)) continue;
			b.mouseClicked(e);
			if(e.isConsumed())
				break;
			}
		}

	public final void mouseEntered(MouseEvent e) {
		for(ImageButton b : buttons) {
			if(isHidden(b)) continue;
			b.mouseEntered(e);
			if(e.isConsumed())
				break;
			}
		}

	public final void mouseExited(MouseEvent e) {
		for(ImageButton b : buttons)
		{
			if(isHidden(b)) continue;
			b.mouseExited(e);
			if(e.isConsumed())
				break;
			}
		}

	public final void mousePressed(MouseEvent e) {}

	public final void mouseReleased(MouseEvent e) {}

	public final void mouseDragged(MouseEvent e) {}

	/** Forwards hover messages to buttons. */
	public final void mouseMoved(MouseEvent e) {
		for(ImageButton b : buttons)
		{
			if(isHidden(b)) continue;
			b.mouseMoved(e);
			if(e.isConsumed())
				break;
			}
		}

	/**
	 * Returns the inverse transform for the given button if available.
	 */
	public final AffineTransform getInverseTransform(ImageButton b)
	{
		return inverseTransforms.get(b);
	}
	
	/**
	 * Finds the transform for the given button.
	 */
	public final AffineTransform getTransform(ImageButton b)
	{
		return transforms.get(b);
	}
	
	/**
	 * Forward the repaint call to the base class.
	 */
	public final void repaint(ImageButton b) {
		// The whole panel is repainted, because the bounds of a rotated button are not tracked.
		repaint(); }
	
	/**
	 * Sets up hit test image. This image is used for hit testing the navigation image
	 * more fine grained than the default raster shape.
	 */
	public final void setGlobalHitArea(Image hitArea) {
		// Converted once here so contains() can read raster samples directly.
		this.hitArea = ImageUtil.toBufferedImage(hitArea); }
	
	
}
