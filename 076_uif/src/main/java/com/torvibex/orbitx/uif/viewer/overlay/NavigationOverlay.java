package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.TreeMap;

/**
 * This overlay contains a set of buttons that are used to change quickly the
 * point of view.
 */

public final class NavigationOverlay implements DisplayHotspotHandler,I_ViewportOverlay {
	/** Target viewer */
	private Viewer viewer;
	/** Cursor shown over the buttons */
	private Cursor cursor;
	/** Buttons */
	private ImageButton fromStreetButton;
	private ImageButton fromBirdButton;
	private ImageButton fromSkyButton;
	private ImageButton lockedZButton;
	private ImageButton unlockedZButton;
	/** Widget buttons */
	private ImageButton[] buttons;
	/** Render operations */
	private AlphaComposite composite;
	
	/**
	 * Class constructor.
	 */
	
	public NavigationOverlay (Viewer viewer) {
		this.viewer=viewer;
		
		// Initialize UI
		
		this.cursor=new Cursor(Cursor.HAND_CURSOR);

		// Buttons are placed 25 pixels apart, starting at x-15; with a left border of 0 they land
		// at 1, 26, 51 and 76.
		int x=WidgetContainer.DEFAULT_BORDER.left+16;
		int y=WidgetContainer.DEFAULT_BORDER.top+143;
		
		this.fromStreetButton=new ImageButton(ImageUtil.toBufferedImage(Resources.getImage("3D_view_fromstreet.png")),x-15,y);
		this.fromBirdButton=new ImageButton(ImageUtil.toBufferedImage(Resources.getImage("3D_view_frombird.png")),x+10,y);
		this.fromSkyButton=new ImageButton(ImageUtil.toBufferedImage(Resources.getImage("3D_view_fromsky.png")),x+35,y);
		this.lockedZButton=new ImageButton(ImageUtil.toBufferedImage(Resources.getImage("3D_view_locked_z.png")),x+60,y);
		// Both Z buttons share one position, and only the one matching the current lock state is
		// drawn.
		this.unlockedZButton=new ImageButton(ImageUtil.toBufferedImage(Resources.getImage("3D_view_unlocked_z.png")),x+60,y);
			
		// The Z buttons are left out of this array because they are drawn by lock state, not
		// unconditionally.
		this.buttons=new ImageButton[] {this.fromStreetButton,this.fromBirdButton,this.fromSkyButton,};
		
		this.composite=AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f);
	}
	
	// #########################################################################
	// Overlay methods
	// #########################################################################
	
	/**
	 * Render the navigation buttons in the output device.
	 * 
	 * @param g
	 * @param viewDef
	 * @param animation
	 */
	
	@Override
	public final void renderViewportOverlay(Graphics2D g,ViewDefinition viewDef,TreeMap<String,Object> animation) {
		// Register hotspot
		
		DisplayHotspotList hotspots=(DisplayHotspotList) animation.get("HotspotList");
		
		viewDef.getProjection();
		
		// Determine where the cursor is located

		Point cursorPosition=this.viewer.getViewCursor().getMousePosition();
		if (cursorPosition==null) {
			// With no mouse position, a point that no button contains is used, so nothing is
			// highlighted.
			cursorPosition=new Point(-1,-1);
		}
		
		// Draw buttons
		
		for (ImageButton button : this.buttons) {
			button.draw(g,button.contains(cursorPosition.x,cursorPosition.y));
		}
		
		if (ViewingManager.isLockZLevelActive(this.viewer)) {
			this.lockedZButton.draw(g,this.lockedZButton.contains(cursorPosition.x,cursorPosition.y));
		} else {
			this.unlockedZButton.draw(g,this.unlockedZButton.contains(cursorPosition.x,cursorPosition.y));
		}
		
		// Create a hotspot covering the buttons area
		
		if (hotspots!=null) {
			hotspots.add(new DisplayHotspotRectangle(this,"navigation_overlay",0.0,null,0,141,100,32));
		}
	}
	
	// #########################################################################
	// Hotspot handler methods
	// #########################################################################
	
	@Override
	public final boolean hasCursor(DisplayHotspot hotspot) {
		return true;
	}

	@Override
	public final Cursor getCursor(DisplayHotspot hotspot) {
		return this.cursor;
	}

	@Override
	public final void mouseEntered(DisplayHotspot hotspot,MouseEvent e) {
		// Do nothing
	}

	@Override
	public final void mouseExited(DisplayHotspot hotspot,MouseEvent e) {
		// Do nothing
	}

	@Override
	public final void mouseMoved(DisplayHotspot hotspot,MouseEvent e) {
		// Do nothing
	}

	@Override
	public final boolean acceptsClick(DisplayHotspot hotspot,MouseEvent e) {
		return true;
	}
	
	// #########################################################################
	// Static methods for orientation change
	// #########################################################################
	
	/**
	 * Change the orientation to "from the street".
	 * 
	 * @param viewer
	 * @param animated
	 * @deprecated Call the NavigationActions class instead
	 */
	
	@Deprecated
	public static void doFrog(Viewer viewer,boolean animated) {
		NavigationActions.doFrog(viewer,animated);
	}

	/**
	 * Change the orientation to "from the bird".
	 * 
	 * @param viewer
	 * @param animated
	 */
	
	public static void doBird(Viewer viewer,boolean animated) {
		NavigationActions.doBird(viewer,animated);
	}

	/**
	 * Change the orientation to "from the sky".
	 * 
	 * @param viewer
	 * @param animated
	 */
	
	public static void doTop(Viewer viewer,boolean animated) {
		NavigationActions.doTop(viewer,animated);
	}
	
	private void applyZLock(boolean lock) {
		ViewingManager.setLockZLevel(this.viewer,lock);
        // Re-render so the other Z button replaces the one that was clicked.
        this.viewer.getViewComponent().render();
	}
	
	// #########################################################################
	// Click analysis
	// #########################################################################
	
	/**
	 * Manage user click.
	 * 
	 * @param hotspot
	 * @param e
	 */
	
	@Override
	public final void doClick(DisplayHotspot hotspot,MouseEvent e) {
		int x=e.getX();
		int y=e.getY();
		
		if (this.fromStreetButton.contains(x,y)) {
			// Holding Control passes animated as true.
			NavigationActions.doFrog(viewer,e.isControlDown());
		} else if (this.fromBirdButton.contains(x,y)) {
			NavigationActions.doBird(viewer,e.isControlDown());
		} else if (this.fromSkyButton.contains(x,y)) {
			NavigationActions.doTop(viewer,e.isControlDown());	
		} else if (this.lockedZButton.contains(x,y) && ViewingManager.isLockZLevelActive(this.viewer)) {
			applyZLock(false);
		} else if (this.unlockedZButton.contains(x,y) && (!ViewingManager.isLockZLevelActive(this.viewer))) {
			applyZLock(true);
		}
	}
	
	// #########################################################################
	// Button class
	// #########################################################################
	
	/**
	 * This button is drawn on a specific buffer. The button can contain
	 * an image.
	 */

	private class ImageButton {
		private BufferedImage image;
		private BufferedImage highlightedImage;
		private int x;
		private int y;
		private AffineTransform transform;
		private AffineTransform inverseTransform;
		
		/**
		 * Class constructor.
		 *
		 * @param image
		 * @param x
		 * @param y
		 */
		
		protected ImageButton(BufferedImage image,int x,int y) {
			// An image that is not there gets a blank placeholder.
			this.image=(image != null) ? image : new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
			this.x=x;
			this.y=y;
			
			// A 1x1 kernel of 0.8 scales each sample, e.g. 200 becomes 160, giving a darker copy
			// for hover.
			ConvolveOp highlighter=new ConvolveOp(new Kernel(1,1,new float[] {0.8F}));
			
			this.highlightedImage=highlighter.filter(this.image,null);
		}
		
		/**
		 * Render the button image on the output buffer.
		 *
		 * @param g
		 * @param highlighted
		 */
		
		protected void draw(Graphics2D g,boolean highlighted) {
			// The graphics transform is restored after drawing, so later overlays are not affected
			// by this button's transform.
			AffineTransform oldTransform = null;
			
			if (this.transform != null) {
				oldTransform=g.getTransform();
				
				g.transform(this.transform);
			}
			
			if (highlighted==true) {
				g.drawImage(this.highlightedImage,this.x,this.y,null);
			} else {
				g.drawImage(this.image,this.x,this.y,null);
			}
			
			if (this.transform != null) {
				g.setTransform(oldTransform);
			}
		}
		
		/**
		 * Determine if a point (relative to the parent's coordinate
		 * system) belongs to the button.
		 * 
		 * @param x
		 * @param y
		 * @return
		 */
		
		protected boolean contains(int x,int y) {
			// The transform stays null unless setTransform has been called; the inverse maps the
			// point back into the button's own space.
			if (this.transform!=null) {
				Point2D.Double point=new Point2D.Double(x,y);
				
				this.inverseTransform.transform(point,point);
			
				x=(int) point.x;
				y=(int) point.y;
			}
			
			x=x-this.x;
			y=y-this.y;
						
			// Points outside the image bounds are rejected before getRGB, which requires in-range
			// coordinates.
			if ((x>=0) && (x<this.image.getWidth())) {
				if ((y>=0) && (y<this.image.getHeight())) {
					// Check the pixel alpha transparency
					
					int c=this.image.getRGB(x,y);
					// The top byte of the ARGB value is alpha, so only visible pixels count as
					// hits, not transparent corners.
					int t=c >>> 24;
					
					return t>0;
				}
			}
			
			return false;
		}
		
		/**
		 * Apply an affine transform to the widget.
		 *
		 * @param transform
		 */
		
		protected void setTransform(AffineTransform transform) {
			this.transform=transform;

			try {
				// The inverse is computed once here so contains can use it on every mouse test.
				this.inverseTransform=transform.createInverse();
			} catch(Exception e) {
				Message.printError(NavigationOverlay.class.getSimpleName(),e,"Inverse transform");
			}
		}
	}
}
