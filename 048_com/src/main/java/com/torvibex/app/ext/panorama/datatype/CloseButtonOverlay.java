/*
 * Draws a semi-transparent close image in the top-right corner of the view and registers it as a
 * rectangle hotspot whose click closes the owning panorama layer. The image is loaded through the
 * resource loader and cached in a static field shared by every instance. Each overlay render
 * rebuilds the hotspot from the current view width. If the viewer's mouse position falls inside
 * the hotspot, a tooltip box is painted just below the image. The hotspot list is read from the
 * render data under the "HotspotList" key, and the new hotspot is appended to it.
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.graphics.ViewOverlay;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.TreeMap;

final class CloseButtonOverlay implements DisplayHotspotHandler, ViewOverlay {
	private LayerPanorama panorama;
	/**
	 * Shared cache for all overlays; it stays null until a load returns an image, so a missing
	 * resource is looked up again on every render.
	 */
	private static BufferedImage closeImage=null;
	
	private Cursor cursor;
	
	CloseButtonOverlay(LayerPanorama panorama) {
		this.panorama=panorama;
		cursor=new Cursor(Cursor.HAND_CURSOR);
	}
	
	/**
	 * Wraps the raw Graphics2D so that both overlay entry points share one drawing path.
	 */
	public void renderViewportOverlay(Graphics2D g, ViewDefinition vd,
			TreeMap<String,Object> data) {
		renderOverlay(new ViewGraphics(g),vd,data);
	}

	public void renderOverlay(ViewGraphics g, ViewDefinition vd,
			Map<String,Object> data) {
		DisplayHotspotList hsl=(DisplayHotspotList)data.get("HotspotList");
		
		BufferedImage image;
		if (closeImage!=null) {
			image=closeImage;
		} else {
			image=Resources.getBufferedImage("mmpano_viewer_pano.png");
			closeImage=image;
		}
		
		if (image!=null) {
			// Aligns the image's right edge with the view's right edge, e.g. a view 800 wide and
			// an image 32 wide give x=768, y=0.
			int x=vd.getViewWidth()-image.getWidth();
			int y=0;
			
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.8f));
			g.drawImage(null,AffineTransform.getTranslateInstance(x,y),0,image);
			
			// Registers this overlay as the handler with the identifier "close", so a click on the
			// rectangle reaches doClick below.
			DisplayHotspotRectangle hotspot=new DisplayHotspotRectangle(
				this,"close",0,null,
				x,y,image.getWidth(),image.getHeight());
			
			//Look if the mouse is over this hotspot
			Point p=panorama.getViewer().getViewCursor().getMousePosition();
			if (p!=null) {
				if (hotspot.isInside(p.x,p.y)) {
					Graphics2D g2=g.peekGraphics2D();
					
					String tooltip=Settings.getLanguage(
						"ext_panorama.viewer.toolbar.return_spherical.tooltip",
						"Return to Spherical image.");
					FontMetrics fm=new FontMetrics(g2.getFont()) {};
					Rectangle2D rect=fm.getStringBounds(tooltip,g2);
					
					int stringWidth=(int)rect.getWidth();
					int stringHeight=(int)rect.getHeight();
					
					// Right-aligns the tooltip with the hotspot's right edge, leaving 3 px of
					// padding, and starts it 3 px below the image; hotspot x=768, width 32, text
					// width 100 give xt=697.
					int xt=hotspot.getX()+hotspot.getWidth()-stringWidth-3;
					int yt=hotspot.getY()+hotspot.getHeight()+3;
					
					//Render background
					g2.setComposite(
						AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
					g2.setColor(Color.BLACK);
					// The box is as tall as the image, not the text; with y=0 and height 32 it
					// spans 35 to 67.
					g2.fillRect(xt,yt,stringWidth+6,hotspot.getHeight());
					
					//Render text
					g2.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER,1.0f));
					xt+=3;
					// Baseline is y+2h-sh/2+3; with y=0, h=32, text height 16 that is 64-8+3=59,
					// inside the 35..67 box.
					yt=hotspot.getY()+2*hotspot.getHeight()-
						stringHeight/2+3;
					g2.setColor(Color.GREEN);
					g2.drawString(tooltip,xt,yt);
				}
			}
			
			// The hotspot is added after drawing on every render, so click testing always uses the
			// current position.
			hsl.add(hotspot);
		}
	}

	@Override
	public boolean hasCursor(DisplayHotspot h) {
		return true;
	}

	@Override
	public Cursor getCursor(DisplayHotspot h) {
		return cursor;
	}

	public void mouseEntered(DisplayHotspot h, MouseEvent e) {
	}

	public void mouseExited(DisplayHotspot h, MouseEvent e) {
	}

	@Override
	public void mouseMoved(DisplayHotspot h, MouseEvent e) {
	}

	@Override
	public boolean acceptsClick(DisplayHotspot h, MouseEvent e) {
		return true;
	}

	@Override
	public void doClick(DisplayHotspot h, MouseEvent e) {
		// Any accepted click on the hotspot closes the panorama.
		panorama.close();
	}

}
