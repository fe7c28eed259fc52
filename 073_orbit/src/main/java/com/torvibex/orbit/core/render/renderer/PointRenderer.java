/*
 * Draws point geometry through two style objects: a basic style that decides whether an object is
 * visible, and a symbol style that measures, draws and hit-tests a symbol at one coordinate.
 * Parameter descriptions for both styles are built once into a shared ParameterManager, with the
 * basic style's names unprefixed and the symbol style's under "Symbol.". Each setup call passes to
 * the basic style first, then the symbol style. Each per-object call checks visibility, ignores
 * anything that is not a SpatialPoint, then repeats the symbol step for every coordinate of the
 * point. A static helper collects the symbol library names used by a legend's point renderers.
 */
package com.torvibex.orbit.core.render.renderer;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Color;
import java.util.ArrayList;
import java.util.TreeSet;

public final class PointRenderer implements Renderer
{
	/**
	 * The empty prefix keeps basic-style parameter names bare. addActiveSymbolLibraryNames matches
	 * the literal names "Symbol.Visibility" and "Symbol.Library", so a change to the symbol prefix
	 * must be made there too.
	 */
	public static final String PREFIX_BASIC_STYLE = "";
	public static final String PREFIX_SYMBOL_STYLE = "Symbol.";
	
	private BasicStyle basicStyle = new BasicStyle();
	private SymbolStyle symbolStyle = new SymbolStyle();
	/**
	 * Transient, so it is null after deserialization; getParameterManager rebuilds it on first
	 * use.
	 */
	private transient ParameterManager parameterManager;
	
	// Rendu global de renderer
	
	public final String getRendererName()
	{
		return "PointRenderer";
	}
	
	public final ParameterManager getParameterManager()
	{
		// Built only once: later calls return the same manager, already holding both styles'
		// descriptions.
		if (parameterManager==null)
		{
			parameterManager = new ParameterManager(getRendererName());
			basicStyle.addParameterDescriptions(parameterManager,PREFIX_BASIC_STYLE);
			symbolStyle.addParameterDescriptions(parameterManager,PREFIX_SYMBOL_STYLE);
		}
		return parameterManager;
	}
	
	public final void setHighlightModifiers(
		ModifierSet modifierSet, Color highlightColor, double lineWidth)
	{
		// Going through the getter ensures the descriptions exist before either style writes
		// highlight modifiers against them.
		ParameterManager parameterManager = getParameterManager();
		basicStyle.setHighlightModifiers(
			parameterManager,PREFIX_BASIC_STYLE,modifierSet,
			highlightColor,lineWidth,false);
		symbolStyle.setHighlightModifiers(
			parameterManager,PREFIX_SYMBOL_STYLE,modifierSet,
			highlightColor,lineWidth,false);
	}
	
	public final void resetModifiers(RenderManager renderManager)
	{
		basicStyle.resetModifiers(renderManager);
		symbolStyle.resetModifiers(renderManager);
	}
	
	public final void prepareForModifierSet(
		RenderManager renderManager, ModifierSet modifierSet)
	{
		// The set is given this renderer's descriptions, built if needed, before either style
		// prepares against it.
		modifierSet.setParameterDescriptions(getParameterManager());
		basicStyle.prepareForModifierSet(
			renderManager,this,PREFIX_BASIC_STYLE,modifierSet);
		symbolStyle.prepareForModifierSet(
			renderManager,this,PREFIX_SYMBOL_STYLE,modifierSet);
	}
	
	public final void addRenderExtent(RenderManager renderManager, RenderExtent extent)
	{
		basicStyle.addRenderExtent(renderManager,this,extent);
		symbolStyle.addRenderExtent(renderManager,this,extent);
	}
	
	public final void addRenderBounds(RenderObject renderObject, RenderBounds bounds)
		throws Exception
	{
		// Visibility is tested before the type check, so hidden objects and non-point objects both
		// add nothing to the bounds.
		if (!basicStyle.isVisible(renderObject,this)) return;
		SpatialObject spatialObject = renderObject.getObject().getSpatialObject();
		if (!(spatialObject instanceof SpatialPoint)) return;
		
		SpatialPoint point = (SpatialPoint)spatialObject;
		int nCoord = point.getCoordinateCount();
		// Each coordinate adds its own symbol bounds, with 0 passed to the style. A point with no
		// coordinates leaves the bounds unchanged.
		for (int i=0;i<nCoord;i++)
			symbolStyle.addRenderBounds(renderObject,this,point.getCoordinate(i),0,bounds);
	}
	
	public final void render(RenderObject renderObject, ViewGraphics graphics) throws Exception
	{
		if (!basicStyle.isVisible(renderObject,this)) return;
		SpatialObject spatialObject = renderObject.getObject().getSpatialObject();
		if (!(spatialObject instanceof SpatialPoint)) return;
		
		SpatialPoint point = (SpatialPoint)spatialObject;
		ViewDefinition viewDefinition = renderObject.getRenderManager().getViewDefinition();
		int nCoord = point.getCoordinateCount();
		for (int i=0;i<nCoord;i++)
		{
			Coordinate coord = point.getCoordinate(i);
			// With no view clip every coordinate is drawn; otherwise only those the clip reports
			// visible. For example, with three coordinates and the clip rejecting the second, the
			// symbol is drawn twice.
			if (viewDefinition.getViewClip()==null ||
				viewDefinition.getViewClip().isVisible(coord,null))
				symbolStyle.render(renderObject,this,coord,0,graphics);
		}
	}
	
	public final boolean hasRenderOverlap(
		RenderObject renderObject, SPath spath, SpatialBounds rasterBounds) throws Exception
	{
		if (!basicStyle.isVisible(renderObject,this)) return false;
		SpatialObject spatialObject = renderObject.getObject().getSpatialObject();
		if (!(spatialObject instanceof SpatialPoint)) return false;
		
		SpatialPoint point = (SpatialPoint)spatialObject;
		int nCoord = point.getCoordinateCount();
		for (int i=0;i<nCoord;i++)
		{
			// Stops at the first coordinate whose symbol overlaps the path. A hidden object, a
			// non-point object or one with no coordinates gives false.
			if (symbolStyle.hasRenderOverlap(
				renderObject,this,point.getCoordinate(i),0,spath,rasterBounds))
				return true;
		}
		return false;
	}
	
	public final int getStyleCount()
	{
		// Must match the cases in getStyle and getStyleParameterNamePrefix: index 0 is the basic
		// style and index 1 the symbol style.
		return 2;
	}
	
	public final String getStyleParameterNamePrefix(int index)
	{
		switch(index)
		{
			case 0:  return PREFIX_BASIC_STYLE;
			case 1:  return PREFIX_SYMBOL_STYLE;
			// Any index other than 0 or 1 is rejected.
			default: throw new IllegalArgumentException(
				"PointRenderer : PointRenderer has no style index "+index);			
		}
	}
	
	public final RenderStyle getStyle(int index)
	{
		switch(index)
		{
			case 0:  return basicStyle;
			case 1:  return symbolStyle;
			default: throw new IllegalArgumentException(
				"PointRenderer : PointRenderer has no style index "+index);			
		}
	}

	public final BasicStyle getBasicStyle()
	{
		return basicStyle;
	}

	public final RendererProperties getProperties()
	{
		// This renderer carries no RendererProperties.
		return null;
	}

	public final void setProperties(RendererProperties properties)
	{
		// Null is accepted as a no-op; any non-null properties object throws.
		if (properties!=null) 
			throw new RuntimeException(
				"PointRenderer : This renderer has no properties");
	}

	// PointRenderer

	public final SymbolStyle getSymbolStyle()
	{
		return symbolStyle;
	}

	public final void addActiveSymbolLibraryNames(
		ModifierSet modifierSet, TreeSet<String> activeLibraryNames)
	{
		// First pass: a Symbol.Visibility modifier whose default value is 0 ends the method before
		// any library name is added, whatever order the modifiers come in.
		Modifier[] modifierList = modifierSet.list();
		for (Modifier modifier : modifierList)
		{
			String parameterName = modifier.getParameterName();
			if (parameterName.equals("Symbol.Visibility"))
			{
				// The default value is cast to Integer, so a value of any other type throws
				// ClassCastException.
				Integer pValue = (Integer)modifier.getDefaultPValue(SymbolStyle._VISIBILITY);
				// visibilité 0 : symboles masqués, aucune bibliothèque active
				if (pValue!=null && pValue.intValue()==0) return;
			}
		}
		// Second pass, reached only when no visibility of 0 was found: each non-null
		// Symbol.Library default value is added, and the TreeSet drops duplicates.
		modifierList = modifierSet.list();
		for (Modifier modifier : modifierList)
		{
			String parameterName = modifier.getParameterName();
			if (parameterName.equals("Symbol.Library"))
			{
				String pValue = (String)modifier.getDefaultPValue(SymbolStyle._LIBRARY);
				if (pValue!=null) activeLibraryNames.add(pValue);
			}
		}
	}

	public static ArrayList<String> getActiveSymbolLibraryNames(Legend legend)
	{
		// A TreeSet merges names across all setups, deduplicated and in natural order.
		TreeSet<String> libraryNames = new TreeSet<String>();
		// A null legend gives an empty list.
		if (legend!=null)
		{
			for (LegendSetup setup : legend.list())
			{
				// Only setups whose renderer is a PointRenderer contribute, each read with its own
				// modifier set.
				if (setup.getRenderer() instanceof PointRenderer)
				{
					PointRenderer pointRenderer = (PointRenderer)setup.getRenderer();
					pointRenderer.addActiveSymbolLibraryNames(setup.getModifierSet(),libraryNames);
				}
			}
		}
		ArrayList<String> libraryNameList = new ArrayList<String>();
		// Copied in ascending order. For example, setups naming "B", then "A" and "B", give ["A",
		// "B"].
		for (String name : libraryNames) libraryNameList.add(name);
		return libraryNameList;
	}
}
