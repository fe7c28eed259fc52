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
import com.torvibex.orbit.core.render.style.PieChartProperties;
import com.torvibex.orbit.core.render.style.PieChartStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Color;

/** This class is a renderer for pie chart entities.
 */
public final class PieChartRenderer implements LayoutRenderer, Renderer
{
	//
	// Constants
	//

    /** Prefix for the basic style
     */
	public static final String PREFIX_BASIC_STYLE = "";

	/** Prefix for the pie chart style
	 */
	public static final String PREFIX_PIECHART_STYLE = "PieChart.";

	//
	// Attributes
	//

    /**The basic rendering style used for this renderer. This style must never
     * be null.
     */
	private BasicStyle basicStyle = new BasicStyle ();

	/** The pie chart style used for this renderer. This style must never be
	 * null.
	 */
	private PieChartStyle pieChartStyle = new PieChartStyle ();

	/** Parameter manager that will be returned by {@link #getParameterManager()}.
	 * This value must remain null until the renderer parameters descriptions
	 * are not initialized.
	 */
	private transient ParameterManager parameterManager;

	//
	// Methods
	//

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getRendererName()
	 */
	public final String getRendererName ()
	{
		// This name also labels the parameter manager built in getParameterManager.
		return "PieChartRenderer";
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getParameterManager()
	 */
	public final ParameterManager getParameterManager ()
	{
		// Built lazily, once per instance, and rebuilt after deserialization because the field is
		// transient. Both styles register here under distinct prefixes.
		if(parameterManager == null)
		{
			parameterManager = new ParameterManager (getRendererName ());
			basicStyle.addParameterDescriptions (parameterManager, PREFIX_BASIC_STYLE);
			pieChartStyle.addParameterDescriptions (parameterManager, PREFIX_PIECHART_STYLE);
		}

		return parameterManager;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#setHighlightModifiers(com.torvibex.orbit.core.render.modifier.ModifierSet, java.awt.Color, double)
	 */
	public final void setHighlightModifiers (ModifierSet aModifierSet, Color aColor, double aPercentage)
	{
		// Going through getParameterManager ensures the descriptions exist before highlight
		// modifiers are set.
		ParameterManager anParameterManager = getParameterManager ();

		basicStyle.setHighlightModifiers (anParameterManager, PREFIX_BASIC_STYLE, aModifierSet, aColor, aPercentage, false);
		pieChartStyle.setHighlightModifiers (anParameterManager, PREFIX_PIECHART_STYLE, aModifierSet, aColor, aPercentage, false);

		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#resetModifiers(com.torvibex.orbit.core.render.RenderManager)
	 */
	public final void resetModifiers (RenderManager aRenderManager)
	{
		basicStyle.resetModifiers (aRenderManager);
		pieChartStyle.resetModifiers (aRenderManager);

		return;
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#prepareForModifierSet(com.torvibex.orbit.core.render.RenderManager, com.torvibex.orbit.core.render.modifier.ModifierSet)
	 */
	public final void prepareForModifierSet (RenderManager aRenderManager, ModifierSet aModifierSet)
	{
		// The descriptions are set on the modifier set before the styles prepare.
		aModifierSet.setParameterDescriptions (getParameterManager ());

		basicStyle.prepareForModifierSet (aRenderManager, this, PREFIX_BASIC_STYLE, aModifierSet);
		pieChartStyle.prepareForModifierSet (aRenderManager, this, PREFIX_PIECHART_STYLE, aModifierSet);

		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#addRenderExtent(com.torvibex.orbit.core.render.RenderManager, com.torvibex.orbit.core.render.RenderExtent)
	 */
	public final void addRenderExtent (RenderManager aRenderManager, RenderExtent anExtent)
	{
		basicStyle.addRenderExtent (aRenderManager, this, anExtent);
		pieChartStyle.addRenderExtent (aRenderManager, this, anExtent);

		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#addRenderBounds(com.torvibex.orbit.core.render.RenderObject, com.torvibex.orbit.core.render.RenderBounds)
	 */
	public final void addRenderBounds (RenderObject aRenderObject, RenderBounds aRenderBounds) throws Exception
	{
		//Test visibility
		if(basicStyle.isVisible (aRenderObject, this) == false)
		{
			// No spatial object type is checked here, unlike the path renderer; only basic style
			// visibility decides, and the pie chart style handles the rest.
			return;
		}

		//Extend render bounds with the pie chart
		pieChartStyle.addRenderBounds (aRenderObject, this, aRenderBounds);
		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#render(com.torvibex.orbit.core.render.RenderObject, com.torvibex.orbit.core.render.graphics.ViewGraphics)
	 */
	public final void render (RenderObject aRenderObject, ViewGraphics aGraphics) throws Exception
	{
		//Test visibility
		if(basicStyle.isVisible (aRenderObject, this) == false)
		{
			return;
		}

		//Render pie chart (no path is given)
		pieChartStyle.render (aRenderObject, this, null, aGraphics);
		return;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#hasRenderOverlap(com.torvibex.orbit.core.render.RenderObject, com.torvibex.orbit.core.spath.SPath, com.torvibex.orbit.core.object.spatial.SpatialBounds)
	 */
	public final boolean hasRenderOverlap (RenderObject aRenderObject, SPath aPath, SpatialBounds aBounds) throws Exception
	{
		//Test visibility
		if(basicStyle.isVisible (aRenderObject, this) == false)
		{
			return false;
		}

		// Null stands for the object's own path, which this renderer never reads; aPath and
		// aBounds are the area being tested.
		if(pieChartStyle.hasRenderOverlap (aRenderObject, this, null, aPath, aBounds) == true)
		{
			return true;
		}

		return false;
	}

	//
	// Renderer Specific Methods
	//

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getStyleCount()
	 */
	public final int getStyleCount ()
	{
		// This must equal the number of indices accepted by getStyleParameterNamePrefix and
		// getStyle, which are 0 and 1.
		return 2;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getStyleParameterNamePrefix(int)
	 */
	public final String getStyleParameterNamePrefix (int anIndex)
	{
		// The index order must match getStyle.
		if(anIndex == 0)
		{
			return PREFIX_BASIC_STYLE;
		}
		if(anIndex == 1)
		{
			return PREFIX_PIECHART_STYLE;
		}

		throw new IllegalArgumentException ("PieChartRenderer : PieChartRenderer has no style index "+anIndex);
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getStyle(int)
	 */
	public final RenderStyle getStyle (int anIndex)
	{
		if(anIndex == 0)
		{
			return basicStyle;
		}
		if(anIndex == 1)
		{
			return pieChartStyle;
		}
		throw new IllegalArgumentException ("PieChartRenderer : PieChartRenderer has no style index "+anIndex);
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getBasicStyle()
	 */
	public final BasicStyle getBasicStyle ()
	{
		return basicStyle;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#getProperties()
	 */
	public final RendererProperties getProperties ()
	{
		PieChartRendererProperties aPieChartRendererProperties;

		// A new wrapper is created on every call, and it carries the object returned by the pie
		// chart style. The cast throws ClassCastException if that object is not a
		// PieChartProperties.
		aPieChartRendererProperties = new PieChartRendererProperties ();
		aPieChartRendererProperties.setPieChartProperties ((PieChartProperties)pieChartStyle.getProperties ());

		return aPieChartRendererProperties;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.Renderer#setProperties(com.torvibex.orbit.core.render.renderer.RendererProperties)
	 */
	public final void setProperties (RendererProperties aRendererProperties)
	{
		PieChartRendererProperties aPieChartRendererProperties;

		// Null resets the pie chart style's properties to null rather than leaving them unchanged.
		if(aRendererProperties == null)
		{
			pieChartStyle.setProperties (null);
			return;
		}

		// Properties of any other RendererProperties type fail here with ClassCastException.
		aPieChartRendererProperties = (PieChartRendererProperties)aRendererProperties;
		pieChartStyle.setProperties (aPieChartRendererProperties.getPieChartProperties ());

		return;
	}

	//Legend Renderer
	/* (non-Javadoc)
	 * @see com.torvibex.orbit.core.render.renderer.LayoutRenderer#createLegendDisplay(com.torvibex.orbit.core.model.definition.ModelDefinition, com.torvibex.orbit.core.render.modifier.ModifierSet)
	 */
	public final LegendDisplay createLegendDisplay (ModelDefinition aModelDefinition, ModifierSet aModifierSet)
	{
		// The legend comes entirely from the pie chart style; the basic style takes no part in it.
		return pieChartStyle.createLegendDisplay (aModelDefinition, aModifierSet);
	}

	//
	// Getters and Setters
	//

	/**This functions returns the currently used pie chart style
	 * @return Returns the currently used pie chart style.
	 */
	public final PieChartStyle getPieChartStyle ()
	{
		return pieChartStyle;
	}

}
