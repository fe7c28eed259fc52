/*
 * Defines what every renderer provides: a name, and a parameter manager whose descriptions drive
 * modifier setup. It has calls that compute render extents and per-object bounds, draw objects and
 * test their overlap with a path. Styles are exposed by index, each with its parameter name
 * prefix, alongside optional renderer-specific properties.
 */
package com.torvibex.orbit.core.render.renderer;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Color;

public interface Renderer
{
	public String getRendererName();

	public ParameterManager getParameterManager();
	public void setHighlightModifiers(
		ModifierSet modifierSet, Color highlightColor, double lineWidth);
	public void resetModifiers(RenderManager renderManager);
	public void prepareForModifierSet(
		RenderManager renderManager, ModifierSet modifierSet);

	public void addRenderExtent(RenderManager renderManager, RenderExtent extent);
	/**
	 * May throw, so callers iterating objects must handle a failure per object.
	 */
	public void addRenderBounds(RenderObject renderObject, RenderBounds bounds) throws Exception;
	public void render(RenderObject renderObject, ViewGraphics graphics) throws Exception;
	public boolean hasRenderOverlap(
		RenderObject renderObject, SPath spath, SpatialBounds rasterBounds) throws Exception;
	
	/**
	 * getStyle and getStyleParameterNamePrefix accept indices 0 to getStyleCount() - 1, and in
	 * PointRenderer and TextRenderer index 0 is the basic style.
	 */
	public int getStyleCount();
	public RenderStyle getStyle(int index);
	public String getStyleParameterNamePrefix(int index);
	public BasicStyle getBasicStyle();
	
	/**
	 * PointRenderer and TextRenderer return null here and throw if given non-null properties.
	 */
	public RendererProperties getProperties();
	public void setProperties(RendererProperties properties);
}
