/*
 * Draws text by delegating to a basic style, which decides visibility, and a text style, which
 * measures, draws and hit-tests the text. Both styles register their parameter descriptions once
 * in a shared ParameterManager, with text parameters under the "Text." prefix. Setup calls go to
 * the basic style, then the text style. Each per-object call checks visibility once, then hands
 * the whole object to the text style with null in the coordinate position; there is no geometry
 * type check and no per-coordinate loop. It also implements LayoutRenderer, but supplies no legend
 * display.
 */
package com.torvibex.orbit.core.render.renderer;

import com.torvibex.orbit.core.legend.display.LegendDisplay;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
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
import com.torvibex.orbit.core.render.style.TextStyle;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Color;

public final class TextRenderer implements LayoutRenderer, Renderer
{
	/**
	 * The empty prefix leaves basic-style parameter names bare; text-style parameters are named
	 * "Text." plus their own name.
	 */
	public static final String PREFIX_BASIC_STYLE = "";
	public static final String PREFIX_TEXT_STYLE = "Text.";
	
	private BasicStyle basicStyle = new BasicStyle();
	private TextStyle textStyle = new TextStyle();
	/**
	 * Transient, so it is null after deserialization and rebuilt by getParameterManager on next
	 * use.
	 */
	private transient ParameterManager parameterManager;
	
	// Rendu global de renderer
	
	public final String getRendererName()
	{
		return "TextRenderer";
	}
	
	public final ParameterManager getParameterManager()
	{
		// Created once; later calls return the same manager with both styles' descriptions already
		// added.
		if (parameterManager==null)
		{
			parameterManager = new ParameterManager(getRendererName());
			basicStyle.addParameterDescriptions(parameterManager,PREFIX_BASIC_STYLE);
			textStyle.addParameterDescriptions(parameterManager,PREFIX_TEXT_STYLE);
		}
		return parameterManager;
	}
	
	public final void setHighlightModifiers(
		ModifierSet modifierSet, Color highlightColor, double lineWidth)
	{
		// The getter ensures the descriptions exist before the styles add highlight modifiers.
		ParameterManager parameterManager = getParameterManager();
		basicStyle.setHighlightModifiers(
			parameterManager,PREFIX_BASIC_STYLE,modifierSet,
			highlightColor,lineWidth,false);
		textStyle.setHighlightModifiers(
			parameterManager,PREFIX_TEXT_STYLE,modifierSet,
			highlightColor,lineWidth,false);
	}
	
	public final void resetModifiers(RenderManager renderManager)
	{
		basicStyle.resetModifiers(renderManager);
		textStyle.resetModifiers(renderManager);
	}
	
	public final void prepareForModifierSet(
		RenderManager renderManager, ModifierSet modifierSet)
	{
		// The modifier set receives this renderer's descriptions before either style prepares
		// against it.
		modifierSet.setParameterDescriptions(getParameterManager());
		basicStyle.prepareForModifierSet(
			renderManager,this,PREFIX_BASIC_STYLE,modifierSet);
		textStyle.prepareForModifierSet(
			renderManager,this,PREFIX_TEXT_STYLE,modifierSet);
	}
	
	public final void addRenderExtent(RenderManager renderManager, RenderExtent extent)
	{
		basicStyle.addRenderExtent(renderManager,this,extent);
		textStyle.addRenderExtent(renderManager,this,extent);
	}
	
	public final void addRenderBounds(RenderObject renderObject, RenderBounds bounds)
		throws Exception
	{
		// Hidden objects add no bounds. Otherwise the text style measures the object as a whole,
		// with null where a coordinate would go.
		if (!basicStyle.isVisible(renderObject,this)) return;
		textStyle.addRenderBounds(renderObject,this,null,bounds);
	}
	
	public final void render(RenderObject renderObject, ViewGraphics graphics) throws Exception
	{
		if (!basicStyle.isVisible(renderObject,this)) return;
		// Drawn once per object, with no view-clip test made here.
		textStyle.render(renderObject,this,null,graphics);
	}
	
	public final boolean hasRenderOverlap(
		RenderObject renderObject, SPath spath, SpatialBounds rasterBounds) throws Exception
	{
		if (!basicStyle.isVisible(renderObject,this)) return false;
		// A hidden object never overlaps; otherwise the text style alone decides.
		if (textStyle.hasRenderOverlap(
				renderObject,this,null,spath,rasterBounds))
			return true;
		return false;
	}
	
	public final int getStyleCount()
	{
		// Must stay in step with the two switch cases below: index 0 is the basic style and index
		// 1 the text style.
		return 2;
	}
	
	public final String getStyleParameterNamePrefix(int index)
	{
		switch(index)
		{
			case 0:  return PREFIX_BASIC_STYLE;
			case 1:  return PREFIX_TEXT_STYLE;
			// Any index other than 0 or 1 is rejected.
			default: throw new IllegalArgumentException(
				"TextRenderer : TextRenderer has no style index "+index);			
		}
	}
	
	public final RenderStyle getStyle(int index)
	{
		switch(index)
		{
			case 0:  return basicStyle;
			case 1:  return textStyle;
			default: throw new IllegalArgumentException(
				"TextRenderer : TextRenderer has no style index "+index);			
		}
	}

	public final BasicStyle getBasicStyle()
	{
		return basicStyle;
	}

	public final RendererProperties getProperties()
	{
		return null;
	}

	public final void setProperties(RendererProperties properties)
	{
		// Null is accepted; any non-null properties object throws, since this renderer has none.
		if (properties!=null) 
			throw new RuntimeException(
				"TextRenderer : This renderer has no properties");
	}

	// LayoutRenderer
	
	public final LegendDisplay createLegendDisplay(
		ModelDefinition modelDefinition, ModifierSet modifierSet)
	{
		// Returns null for every model and modifier set.
		return null;
	}

	// TextRenderer
	
	public final TextStyle getTextStyle()
	{
		// The text style instance held by this renderer, not a copy.
		return textStyle;
	}
}
