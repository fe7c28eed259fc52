package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;

/**
 * Generic rendering style of a spatial information object.
 */

public final class BasicStyle implements RenderStyle
{
	@Override
	public final String getStyleName() { return "BasicStyle"; }
	
	@Override
	public final void addParameterDescriptions(ParameterManager pm, String paramPrefix)
	{
		// All three flags are passed as true, but only withBasic affects what this style adds.
		addParameterDescriptions2(pm, paramPrefix, true, true, true);
	}
	
	@Override
	public final void addParameterDescriptions2(ParameterManager pm, String paramPrefix, boolean withDefaults, boolean withBasic, boolean withLayout)
	{
		// The withDefaults and withLayout flags are ignored. Each description is registered under the given
		// prefix.
		if (withBasic)
		{
			pm.add(_VISIBILITY	.addPrefix(paramPrefix));
			pm.add(_COLOR		.addPrefix(paramPrefix));
			pm.add(_TRANSPARENCY.addPrefix(paramPrefix));
		}
	}
	
	@Override
	public final void setHighlightModifiers(ParameterManager pm,
											String namePrefix, ModifierSet ms, Color highLightColor, double highLightTransparency, boolean setVisibility)
	{
		// Visibility is forced to 1 only in this mode, so the highlighted object is still drawn.
		// The colour is always replaced by the highlight colour, and highLightTransparency is not
		// used.
		if (setVisibility)
		{
			ms.add(Modifier.createIntModifier(pm, namePrefix+VISIBILITY, 1));
		}
		ms.add(Modifier.createColorModifier(pm, namePrefix+COLOR, highLightColor));
	}
	
	@Override
	public final void resetModifiers(RenderManager rm)
	{
		BasicStyleState state = getState(rm);
		state.resetModifiers();
	}
	
	@Override
	public final void prepareForModifierSet(
		RenderManager rm, Renderer renderer, String namePrefix, ModifierSet ms)
	{
		BasicStyleState state = getState(rm);
		state.prepareForModifierSet(namePrefix, ms, rm);
	}

	@Override
	public final void addRenderExtent(RenderManager rm, Renderer renderer, RenderExtent extent)
	{ }
	
	@Override
	public final int getChildStyleCount()
	{
		return 0;
	}
	
	@Override
	public final String getChildStyleParameterNamePrefix(int index)
	{
		throw new RuntimeException("BasicStyle : The basic style has no child styles");
	}
	
	@Override
	public final RenderStyle getChildStyle(int index)
	{
		throw new RuntimeException("BasicStyle : The basic style has no child styles");
	}

	@Override
	public final RenderStyleProperties getProperties() { return null; }
	
	@Override
	public final void setProperties(RenderStyleProperties properties)
	{
		if (properties != null)
		{
			throw new RuntimeException("BasicStyle : This style has no properties");
		}
	}
	
	/**
	 * Get the state of the style as seen by the manager of the whole rendering process.
	 * @return The style state.
	 */
	public final BasicStyleState getState(RenderManager rm)
	{
		// The state is created on first use and stored in the render manager. Each manager
		// therefore keeps its own modifiers for this shared style object.
		BasicStyleState state = (BasicStyleState)(rm.getRenderState(this));
		if (state == null)
		{
			state = new BasicStyleState();
			rm.setRenderState(this, state);
		}
		return state;
	}
	
	/**
	 * Check that the associated spatial information object is visible.
	 * @param so The spatial information object.
	 * @param renderer Description of the rendering process associated to the current rendering engine execution.
	 * @return Visibility state.
	 */
	public final boolean isVisible(RenderObject so, Renderer renderer) throws Exception
	{
		BasicStyleState state	= getState(so.getRenderManager());
		
		// Without a modifier, the default from _VISIBILITY applies. Any nonzero value counts as
		// visible.
		int visibility			=		(state.visibilityModifier	== null)
									?	(_VISIBILITY.getDefaultInt())
									:	(state.visibilityModifier.getRenderIntValue(so, renderer));
		
		return (visibility != 0);
	}
	
	/**
	 * Get the general color of the spatial information object.
	 * @param so The spatial information object.
	 * @param renderer Description of the rendering process associated to the current rendering engine execution.
	 * @return The general color.
	 */
	public final Color getObjectColor(RenderObject so, Renderer renderer) throws Exception
	{
		RenderManager rm		= so.getRenderManager();
		BasicStyleState state	= getState(rm);
		Color color				=		(state.colorModifier	== null)
									?	(_COLOR.getDefaultColor())
									:	(state.colorModifier.getRenderColorValue(so, renderer));
		
		// Both the default colour and a modified colour pass through the manager's colour filter.
		return					rm.filterColor(color);
	}
	
	/**
	 * Get the general transparency of the spatial information object.
	 * @param so The spatial information object.
	 * @param renderer Description of the rendering process associated to the current rendering engine execution.
	 * @return The level of transparency.
	 */
	public final double getObjectTransparency(RenderObject so, Renderer renderer) throws Exception
	{
		BasicStyleState state	= getState(so.getRenderManager());
		return					(state.transparencyModifier	== null)
									?	(_TRANSPARENCY.getDefaultDouble())
									:	(state.transparencyModifier.getRenderDoubleValue(so, renderer));
	}
	
	/**
	 * Set the composition in matter of alpha type to the 2D view.
	 * @param so The spatial information object.
	 * @param renderer Description of the rendering process associated to the current rendering engine execution.
	 * @param vg 2D view.
	 * @param opacity The opacity to set. 0.0 = transparent. 1.0 = opaque.
	 * @return The old composition of the 2D view, or null if it was left unchanged.
	 */
	public final Composite setComposite(RenderObject so, Renderer renderer, ViewGraphics vg, double opacity) throws Exception
	{
		BasicStyleState state		= getState(so.getRenderManager());
		// Opacity is clamped to the range 0.0 to 1.0.
		if (opacity < 0.0)
		{
			opacity = 0.0;
		}
		else
			if (opacity > 1.0)
			{
				opacity = 1.0;
			}
		double transparency			=	(state.transparencyModifier	== null)
											?	(_TRANSPARENCY.getDefaultDouble())
											:	(state.transparencyModifier.getRenderDoubleValue(so, renderer));
		// The transparency is clamped the same way. Here 1.0 means non-transparent.
		if (transparency < 0.0)
		{
			transparency = 0.0;
		}
		else
			if (transparency > 1.0)
			{
				transparency = 1.0;
			}
		// When the result is fully opaque, the graphics composite is left alone and null is
		// returned. Callers should restore a composite only when the result is not null.
		if ((opacity == 1.0) && (transparency == 1.0))
		{
			return null;
		}
		// The two factors multiply: an opacity of 0.5 with a transparency of 0.4 gives an alpha of
		// 0.2.
		opacity *= transparency;
		Composite oldComposite		= vg.getComposite();
		vg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)opacity));
		return oldComposite;
	}
	
	/**
	 * Set the composition in matter of alpha type to the 2D view graphics.
	 * @param so The spatial information object.
	 * @param renderer Description of the rendering process associated to the current rendering engine execution.
	 * @param vg View graphics.
	 * @param transparencyModifier The modifier giving the transparency value, or null for the default value.
	 * @return The old composition of the 2D view graphics, or null if it was left unchanged.
	 */
	public final Composite setComposite2(RenderObject so, Renderer renderer, ViewGraphics vg, Modifier transparencyModifier) throws Exception
	{
		// The given modifier's value is used as the opacity. It is then multiplied by this style's
		// own transparency inside setComposite.
		return	setComposite(so, renderer, vg, (transparencyModifier	== null)
												?	(_TRANSPARENCY.getDefaultDouble())
												:	(transparencyModifier.getRenderDoubleValue(so, renderer)));
	}
	
	/** Visibility level name. */
	public static final String VISIBILITY		= "Visibility";
	/** Color name. */
	public static final String COLOR			= "Color";
	/** Transparency name. */
	public static final String TRANSPARENCY		= "Transparency";
	
	public static final ParameterDescription _VISIBILITY = ParameterDescription
												.createBoolean
												(	VISIBILITY,
													"The visiblity of the spatial information object (0=false,1=true)",
													ParameterContentType.VISIBILITY,
													true
												);

	public static final ParameterDescription _COLOR	= ParameterDescription
												.create
												(	COLOR, "The general color of the spatial information object",
													4,
													ParameterContentType.COLOR,
													Color.BLACK
												);

	/**
	 * The default of 1.0 is non-transparent, so without a modifier setComposite changes nothing
	 * for a fully opaque request.
	 */
	public static final ParameterDescription _TRANSPARENCY = ParameterDescription
												.createTransparency
												(	TRANSPARENCY, "The general transparency of the spatial information object (0.0=invisible,1.0=non-transparent)",
													1.0
												);
}
