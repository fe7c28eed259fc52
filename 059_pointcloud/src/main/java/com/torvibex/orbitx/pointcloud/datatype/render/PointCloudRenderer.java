package com.torvibex.orbitx.pointcloud.datatype.render;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.BulkRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.renderer.RendererProperties;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Color;

/**
 * Delegates to two styles, a basic style and a point cloud style. Their parameters share one
 * ParameterManager and are told apart by name prefix.
 */
public final class PointCloudRenderer implements BulkRenderer,Renderer
{
	public PointCloudRenderer()
	{
	}
	
	/**
	 * The basic style's parameters keep their plain names, while a point cloud parameter X becomes
	 * "PointCloud.X", so the two sets cannot clash.
	 */
	public static final String PREFIX_BASIC_STYLE = "";
	public static final String PREFIX_POINTCLOUD_STYLE = "PointCloud.";
	
	/**
	 * Return the name of this renderer.
	 */
	
	public final String getRendererName()
	{
		return "PointCloudRenderer";
	}
	
	/**
	 * Get the parameter manager for this renderer.
	 */
	
	public final ParameterManager getParameterManager()
	{
		// Built lazily on first use and then reused, so both styles register their descriptions
		// here only once.
		if (parameterManager == null)
		{
			parameterManager = new ParameterManager(getRendererName());
			basicStyle.addParameterDescriptions(parameterManager,PREFIX_BASIC_STYLE);
			pointCloudStyle.addParameterDescriptions(parameterManager,PREFIX_POINTCLOUD_STYLE);
		}
		
		return parameterManager;
	}
	
	/**
	 * Set the modifiers for this renderer for highlighting with the given color and
	 * color fraction.
	 */
	
	public final void setHighlightModifiers(ModifierSet modifiers,Color color,double colorFraction)
	{
		ParameterManager parameterManager = getParameterManager();
		basicStyle.setHighlightModifiers(parameterManager,PREFIX_BASIC_STYLE,modifiers,color,colorFraction,false);
		pointCloudStyle.setHighlightModifiers(parameterManager,PREFIX_POINTCLOUD_STYLE,modifiers,color,colorFraction,false);
	}
	
	/**
	 * Reset all of the modifiers for this renderer.
	 */
	
	public final void resetModifiers(RenderManager renderManager)
	{
		basicStyle.resetModifiers(renderManager);
		pointCloudStyle.resetModifiers(renderManager);
	}
	
	/**
	 * Prepare for processing the given modifier set.
	 */
	
	public final void prepareForModifierSet(RenderManager renderManager,ModifierSet modifierSet)
	{
		// Going through getParameterManager guarantees the manager and both styles' descriptions
		// exist before the set and the styles use them.
		modifierSet.setParameterDescriptions(getParameterManager());
		basicStyle.prepareForModifierSet(renderManager,this,PREFIX_BASIC_STYLE,modifierSet);
		pointCloudStyle.prepareForModifierSet(renderManager, this,PREFIX_POINTCLOUD_STYLE,modifierSet);
	}

	/**
	 * Add a new render extent to this renderer.
	 */
	
	public final void addRenderExtent(RenderManager renderManager,RenderExtent extent)
	{
		basicStyle.addRenderExtent(renderManager,this,extent);
		pointCloudStyle.addRenderExtent(renderManager,this,extent);
	}

	/**
	 * This renderer has no render bounds.
	 */
	
	public final void addRenderBounds(RenderObject object,RenderBounds renderBounds) throws Exception
	{
	}

	/**
	 * This renderer has no properties.
	 */
	
	public final RendererProperties getProperties()
	{
		return null;
	}
	
	public final void setProperties(RendererProperties properties)
	{
		// Only null is accepted; any other value throws.
		if (properties != null)
		{
			throw new RuntimeException("PointCloudRenderer : This renderer has no properties");
		}
		
		// This renderer has no properties
	}
		
	/**
	 * This renderer does not support regular render.
	 * 
	 */
	
	public final void render(RenderObject renderObject,ViewGraphics vg) throws Exception
	{
	}
	
	/**
	 * This renderer does not use spatial filtering.
	 */

	public final boolean hasRenderOverlap(RenderObject renderObject,SPath spatialPath,SpatialBounds spatialBounds) throws Exception
	{
		return false;
	}

	/**
	 * This renderer has two styles, the basic style and the point cloud style.
	 */
	
	public final int getStyleCount()
	{
		return 2;
	}
	
	/**
	 * Get the style with the given index.  The style with an index of 0 is the basic style.
	 */
	
	public final RenderStyle getStyle (int index)
	{
		// Index order here must match getStyleParameterNamePrefix and getStyleCount: 0 is basic, 1
		// is point cloud, and anything else throws.
		if (index == 0)
		{
			return basicStyle;
		}
		
		if (index == 1)
		{
			return pointCloudStyle;
		}
		
		throw new IllegalArgumentException("PointCloudRenderer : PointRenderer has no style index " + index);
	}
	
	/**
	 * For the given style index (ranging between 0 and style count - 1), return the
	 * prefix used to separate style parameters of different styles.
	 */
	
	public final String getStyleParameterNamePrefix(int styleIndex)
	{
		if (styleIndex == 0)
		{
			return PREFIX_BASIC_STYLE;
		}
		
		if (styleIndex == 1)
		{
			return PREFIX_POINTCLOUD_STYLE;
		}

		throw new IllegalArgumentException("PointCloudRenderer : PointRenderer has no style index " + styleIndex);
	}
	
	/**
	 * Get the basic style of this Renderer.
	 */
	
	@Override
	public final BasicStyle getBasicStyle()
	{
		return basicStyle;
	}
	
	/**
	 * Get the pointcloud style of this Renderer.
	 */
	
	public final PointCloudStyle getPointCloudStyle()
	{
		return pointCloudStyle;
	}
	
	/**
	 * Render a ZModel to a display buffer using the point cloud style.
	 */
	
	public final void renderModel(RenderManager renderManager,DataSet dataSet,ModelDefinition modelDefinition,ZModel model,DisplayBuffer buffer,
			LegendSetup legendSetup,ModifierSet modifierSet,Layer layer) throws Exception
	{
		// Only the point cloud style renders models; the basic style is not called here.
		pointCloudStyle.renderModel(renderManager, dataSet, modelDefinition, model, buffer, legendSetup, modifierSet, layer);
		
	}
	
	/**
	 * Render a ZModel to a ViewGraphics.
	 */
	
	public final void renderModel(RenderManager renderManager,DataSet dataSet,ModelDefinition modelDefinition,ZModel model,ViewGraphics graphics,
			LegendSetup legendSetup,ModifierSet modifierSet,Layer layer) throws Exception
	{
		pointCloudStyle.renderModel(renderManager, dataSet, modelDefinition, model, graphics, legendSetup, modifierSet, layer);
	}
	
	
	private BasicStyle basicStyle = new BasicStyle();
	private PointCloudStyle pointCloudStyle = new PointCloudStyle();
	/**
	 * Excluded from serialization; getParameterManager rebuilds it when null.
	 */
	private transient ParameterManager parameterManager;	
}
