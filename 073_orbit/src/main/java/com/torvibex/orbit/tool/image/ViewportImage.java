/*
 * Presents a rendered map view as a StandardImage of 8-bit ARGB pixels that can be read rectangle
 * by rectangle. The constructor opens a viewport on the client with the view's layers. Each grab
 * builds a view definition for just the requested rectangle at the view's scale, orientation and
 * CRS. It renders the layers and then the overlays into a buffer prefilled with the background,
 * and returns that raster. close releases the viewport and drops every reference.
 */
package com.torvibex.orbit.tool.image;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardModels;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.TreeMap;

public final class ViewportImage implements StandardImage {
	private I_OrbitClient orbitClient;
	private ViewDefinition viewDefinition;
	private LayerList layerList;
	private I_ViewportOverlay[] overlays;
	private I_Viewport viewport;
	
	public ViewportImage(I_OrbitClient orbitClient, ViewDefinition viewDefinition, LayerList layerList,
			I_ViewportOverlay[] overlays)
			throws Exception {
		super();
		this.orbitClient = orbitClient;
		this.viewDefinition = viewDefinition;
		this.layerList = layerList;
		this.overlays = overlays;
		ViewDefinition system;
		// The 100x100 size only serves to open the viewport; each grab passes its own
		// per-rectangle definition to render.
		system = new ViewDefinition(100, 100, this.viewDefinition.getSystemUnit(), this.viewDefinition.getRenderResolution());
		this.viewport = this.orbitClient.openViewport(null, system);
		this.viewport.setLayerList(this.layerList);
	}
	
	public final I_OrbitClient getOrbitClient() {
		return this.orbitClient;
	}
	
	public final ViewDefinition getViewDefinition() {
		return this.viewDefinition;
	}
	
	public final LayerList getLayerList() {
		return this.layerList;
	}
	
	public final I_ViewportOverlay[] getOverlays() {
		return this.overlays;
	}
	
	@Override
	public final int getWidth() {
		return this.viewDefinition.getViewWidth();
	}
	
	@Override
	public final int getHeight() {
		return this.viewDefinition.getViewHeight();
	}
	
	@Override
	public final ImageSampleModel getSampleModel() {
		return (StandardModels.SM_4BAND_8BIT_PACKED);
	}
	
	@Override
	public final ImageColorModel getColorModel() {
		return (StandardModels.CM_ARGB);
	}
	
	@Override
	public final AffineTransform getGeoTransform() {
		// Maps view pixels to system coordinates, the same transform grab uses to locate each
		// rectangle's center.
		return (this.viewDefinition.getWorkSet().getRenderToSystemTransform());
	}
	
	private static void renderOverlays(ViewGraphics graphics, ViewDefinition viewDefinition, I_ViewportOverlay[] fixedOverlays) {
		// create the requests
		TreeMap hints;
		(hints = new TreeMap()).put("ForExport", Boolean.TRUE);
		hints.put("BandedExport", Boolean.TRUE);
		// render the overlays
		I_ViewportOverlay[] overlays;
		// A null overlay array counts as zero overlays.
		int no = (overlays = fixedOverlays) == null ? 0 : overlays.length;
		for (int i=0; i<no; i++)
			try {
				// The transform is reset to identity before every overlay so one overlay's
				// transform cannot shift the next; a failing overlay is only logged and the rest
				// still render.
				graphics.setTransform(new AffineTransform());
				overlays[i].renderViewportOverlay(graphics.peekGraphics2D(), viewDefinition, hints);
			}
			catch (Exception ex) {
				Message.print("ViewportImage", "Error while rendering an overlay");
			}
	}
	
	@Override
	public final ImageSampleRaster grab(int dx, int dy, int width, int height) throws Exception {
		ImageSampleRaster target;
		int[] buffer = (int[]) (target = getSampleModel().createRaster(width, height, getColorModel())).getBuffer();
		// reset to the background color (white by default)
		Color background;
		// The buffer is prefilled because rendering below runs with fill background off, so this
		// color shows wherever no layer or overlay draws.
		if ((background = this.viewDefinition.getBackground()) == null)
			background = Color.WHITE;
		int rgb = background.getRGB();
		for (int i=0; i<buffer.length; buffer[i++]=rgb);
		// create a system ViewDefinition
		Point2D.Double pt;
		// Center of the requested rectangle in view pixels: for example, dx 256, dy 0 and a
		// 256x256 size give (384, 128). It is transformed in place into system coordinates.
		Point2D.Double heading = new Point2D.Double(dx + 0.5 * width, dy + 0.5 * height);
		this.viewDefinition
			.getWorkSet()
			.getRenderToSystemTransform()
			.transform(pt = heading, pt);
		ViewDefinition system;
		(system = new ViewDefinition(width, height, this.viewDefinition.getSystemUnit(), this.viewDefinition.getRenderResolution()))
			.setCRS(this.viewDefinition.getCRS());
		// The rectangle's definition is centered on that system point with the full view's scale
		// and orientation.
		system.setPointSystemArea(pt.getX(), pt.getY(), this.viewDefinition.getScale(), this.viewDefinition.getOrientation());
		// prepares the render image
		BufferedImage image;
		// The image is created over the target raster's buffer, and target is what grab returns.
		ViewGraphics graphics = new ViewGraphics(image = BufferedImageFactory.createARGBInt(width, height, buffer, false));
		// render the image
		system.setFillBackground(false);
		system.setBackground(this.viewDefinition.getBackground());
		this.viewport.render(graphics, system, null);
		renderOverlays(graphics, system, this.overlays);
		graphics.dispose();
		return (target);
	}
	
	@Override
	public final BufferedImage asBufferedImage() throws Exception {
		return (BufferedImageFactory.create(this));
	}
	
	@Override
	public final void close(boolean finalize) {
		// A failure to close the viewport is only logged. The fields are cleared regardless, so
		// the getters return null afterwards and a repeated close skips the viewport.
		if (this.viewport != null)
			try {
				this.viewport.close();
			}
			catch (Exception e) {
				Message.printError("ViewportImage", e, "Error while closing viewport");
			}
		this.orbitClient = null;
		this.viewDefinition = null;
		this.layerList = null;
		this.overlays = null;
		this.viewport = null;
	}
}
