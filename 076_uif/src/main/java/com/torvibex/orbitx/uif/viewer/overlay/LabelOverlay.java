package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The label overlay renders labels for non-display objects. Currently, the
 * only objects supported are points, grouped in themes.
 */

public final class LabelOverlay implements I_ViewportOverlay {
	private ArrayList<OverlayTheme> themes;
	
	/**
	 * Class constructor.
	 */
	
	public LabelOverlay() {
		// Themes render in insertion order, so later themes draw over earlier ones.
		this.themes=new ArrayList<OverlayTheme>();
	}

	/**
	 * Add an overlay theme.
	 * 
	 * @param theme
	 */
	
	public final void addTheme(OverlayTheme theme) {
		this.themes.add(theme);
	}
	
	/**
	 * Remove an overlay theme.
	 * 
	 * @param theme
	 */
	
	public final void removeTheme(OverlayTheme theme) {
		this.themes.remove(theme);
	}
	
	/**
	 * Find a theme corresponding to the specified type. Theme
	 * types are case insensitive.
	 * 
	 * @param type
	 * @return
	 */
	
	public final OverlayTheme findTheme(String type) {
		for (OverlayTheme theme: this.themes) {
			// The first matching theme wins when types repeat; a null type matches nothing, so
			// null is returned.
			if (theme.getThemeType().equalsIgnoreCase(type)) 
				return theme;
		}
		return null;
	}
	
	/**
	 * Render the overlay.
	 * 
	 * @param g
	 * @param viewDef
	 * @param animation
	 */

	@Override
	public final void renderViewportOverlay(Graphics2D g,ViewDefinition viewDef,TreeMap<String,Object> animation) {
		// Are we rendering for printed output ? If so, simply
		// ignore this overlay
		
		if ((animation.get("ForPrint")!=null) && ((Boolean)animation.get("ForPrint"))==true) {
			// Labels never appear in printed output; if the key is absent, the overlay renders as
			// usual.
			return;
		}
		
		// Render the overlay
		
		try {
			ViewProjection prj=viewDef.getProjection();
			
			// These two points are reused for every label, so all three coordinates must be set
			// before each projection call.
			OPoint3D model=OPoint3D.create();
			OPoint3D ptScr=OPoint3D.create();
			
			for (OverlayTheme theme : themes) {
				for (PointLabel point:theme.getPointLabels()) {
					// Set the coordinates of geometry in correct projection
					
					CRSCoordinate coordinate=point.coordinate.transformTo(prj.getCRS());
					
					// The label coordinate is first converted into the projection's CRS, so the
					// screen mapping uses matching units.
					model.setX(coordinate.getCoordinate().getX());
					model.setY(coordinate.getCoordinate().getY());
					model.setZ(coordinate.getCoordinate().getZ());
	
					// Generate screen coordinates
					
					if (prj.worldToPixel(model, ptScr)==true) {
						// Render point
						
						int xs=(int) ptScr.getX();
						int ys=(int) ptScr.getY();
						
						// Each arm of the cross spans 3 pixels, e.g. a point at x=100 draws from
						// 97 to 103.
						int extent = 3;
	
						g.setColor(point.color);
						g.setStroke(new BasicStroke(0.75f));
						
						g.drawLine(xs-extent,ys,xs+extent,ys);
						g.drawLine(xs,ys-extent,xs,ys+extent);
						
						// Render label
						
						if (point.text!=null) {
							// The text sits 5 pixels right of and 3 pixels above the cross centre.
							g.drawString(point.text,xs+5,ys-3);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends the whole pass, so themes after the failing label are not drawn
			// this frame.
			Message.printError(LabelOverlay.class.getSimpleName(),e, "Error while rendering overlay");
		}
	}
	
	// #########################################################################
	// Implementation classes
	// #########################################################################
	
	public interface OverlayTheme {
		public String getThemeType();
		public PointLabel[] getPointLabels(); 
	}
	
	/**
	 * Fields are read directly by the render loop; text may be null, which draws only the cross.
	 */
	public static class PointLabel {
		private String name;
		private String kind;
		private CRSCoordinate coordinate;
		private String text;
		private Color color;
		
		public PointLabel(String name,String kind,CRSCoordinate coordinate,String text,Color color) {
			this.name=name;
			this.kind=kind;
			this.coordinate=coordinate;
			this.text=text;
			this.color=color;
		}
	}
}
