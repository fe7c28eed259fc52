package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/**
 * Style specific data in the rendering state of a frame, a viewport, or a layer element.
 */
final class ElevationStyleState
 {
	/**
	 * A null field means no modifier applies, and readers fall back to the parameter default.
	 */
	Modifier visibilityModifier;
	Modifier transparencyModifier;
	Modifier colorTypeModifier;
	Modifier color1Modifier;	
	Modifier color2Modifier;
	Modifier colorPaletteModifier;
	Modifier fixedRangeModifier;
	Modifier fixedOffsetModifier;
	Modifier wireframeModifier;

	/**
	 * Update the modifiers from the supplied modifier set, keeping the current ones when not found.
	 * @param parameterNamePrefix : the prefix of parameter names
	 * @param modifierSet : the legend rule modifier set
	 */
	final void updateModifiers(String parameterNamePrefix, ModifierSet modifierSet)
	 {
		// Each current field is passed as the fallback, so modifiers found in earlier sets persist
		// across calls. They are cleared only when resetModifiers sets them back to null.
		visibilityModifier = modifierSet.find(parameterNamePrefix+ElevationStyle.VISIBILITY,visibilityModifier);
		transparencyModifier = modifierSet.find(parameterNamePrefix+ElevationStyle.TRANSPARENCY,transparencyModifier); 
		colorTypeModifier = modifierSet.find(parameterNamePrefix+ElevationStyle.COLOR_TYPE,colorTypeModifier); 
		color1Modifier = modifierSet.find(parameterNamePrefix+ElevationStyle.COLOR1,color1Modifier);
		color2Modifier = modifierSet.find(parameterNamePrefix+ElevationStyle.COLOR2,color2Modifier);
		colorPaletteModifier = modifierSet.find(parameterNamePrefix+ElevationStyle.COLOR_PALETTE,colorPaletteModifier);
		fixedRangeModifier = modifierSet.find(parameterNamePrefix+ElevationStyle.COLOR_FIXED_RANGE,fixedRangeModifier);
		fixedOffsetModifier = modifierSet.find(parameterNamePrefix+ElevationStyle.COLOR_FIXED_OFFSET,fixedOffsetModifier);
		wireframeModifier = modifierSet.find(parameterNamePrefix+ElevationStyle.WIREFRAME,wireframeModifier);
	}
 } // class ElevationStyleState
