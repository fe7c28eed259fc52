package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/**
 * State of a BasicStyle.
 */
public final class BasicStyleState
{
	/**
	 * The constructor is package-private, so instances come from BasicStyle.getState. Starting
	 * with every modifier null makes the style's defaults apply.
	 */
	BasicStyleState() { resetModifiers(); }
	
	/**
	 * Inactivate modifiers.
	 */
	public final void resetModifiers()
	{
		visibilityModifier		= null;
		colorModifier			= null;
		transparencyModifier	= null;
	}
	
	/**
	 * Prepare the modifiers to be used for the subsequent rendering.
	 * @param namePrefix Prefix used for the name of the parameters.
	 * @param ms The set of modifiers that may overload the values of the parameters.
	 * @param manager Data shared among all the style objects that are being used in the renderer.
	 */
	public final void prepareForModifierSet(String namePrefix, ModifierSet ms, RenderManager manager)
	{
		// Names are built with the same prefix and constants that BasicStyle uses when adding
		// modifiers. For example, a prefix of "1." looks up "1.Visibility". The current modifier
		// is passed to find along with each name.
		visibilityModifier		= ms.find(namePrefix+BasicStyle.VISIBILITY, visibilityModifier);
		colorModifier			= ms.find(namePrefix+BasicStyle.COLOR, colorModifier);
		transparencyModifier	= ms.find(namePrefix+BasicStyle.TRANSPARENCY, transparencyModifier);
	}
	
	/** Modifier for the visibility. */
	public Modifier visibilityModifier;
	/** Modifier for the color. */
	public Modifier colorModifier;
	/** Modifier for the transparency. */
	public Modifier transparencyModifier;
}
