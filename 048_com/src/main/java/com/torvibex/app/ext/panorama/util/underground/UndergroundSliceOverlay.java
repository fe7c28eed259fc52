/*
 * Follows the same render protocol as UndergroundOverlay, and the manager attaches it only to the
 * 3D canvas.
 */
package com.torvibex.app.ext.panorama.util.underground;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.TreeMap;

/**
 * Underground slice overlay for the 3D viewer; it only sets up and restores the graphics state.
 */
public final class UndergroundSliceOverlay implements I_ViewportOverlay {

	private UndergroundManager manager;
	
	public UndergroundSliceOverlay(UndergroundManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void renderViewportOverlay(Graphics2D g, ViewDefinition view, TreeMap<String, Object> prop) {
		
		// Without a viewer component the method returns before touching the graphics.
		ViewerComponent viewer = (ViewerComponent)prop.get("VIEWER");
		if (viewer == null)
			return;
		
		Boolean static_ = (Boolean)prop.get("STATIC");
		if (static_ == null)
			static_ = false;
		
		Component viewComponent = viewer.getComponent();

		Dimension ss = (Dimension)prop.get("DIMENSION");
		if (ss == null)
			ss = new Dimension(viewComponent.getWidth(), viewComponent.getHeight());

		// For static renders it also returns before saving or changing any graphics state.
		if (static_)
			return;
		
		view.getProjection();

		// Restoring these in finally keeps the stroke, composite and antialiasing hint set in the
		// try block from leaking to overlays painted afterwards.
		Composite oldComposite = g.getComposite();
		RenderingHints oldRenderingHints = g.getRenderingHints();
		Stroke oldStroke = g.getStroke();
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		
		try {
			g.setStroke(new BasicStroke(1f));
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		catch (Exception e) {
			Message.printError("UndergroundSliceOverlay", e, "Error while render underground slice overlay");
		}
		finally {
			g.setComposite(oldComposite);
			g.setRenderingHints(oldRenderingHints);
			g.setStroke(oldStroke);
			g.setColor(oldColor);
			g.setFont(oldFont);
		}
	}
}
