package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/**
  * Contains additional, per-view style data for rendering a dimension.
  */
final class DimensionStyleState 
{
    
    /**
     * A modifier to determine the dimension's visibility.
     */
    Modifier visibilityModifier;

    /**
     * A modifier to determine the dimension's transparency.
     */
    Modifier transparencyModifier;
    

    

    /** 
     * Searches the modifier set for the visibility and transparency
     * modifiers of this dimension style.
     * 
     * @param prefix The parameter name prefix.
     * @param modifierSet The modifier set to search.
     */
    final void findModifiers(String prefix, ModifierSet modifierSet)
    {
        // The current value is passed as the fallback, so a field changes only if the set holds
        // the prefixed name or the field was reset to null.
        visibilityModifier = modifierSet.find(prefix + DimensionStyle.VISIBILITY,
            visibilityModifier);
        transparencyModifier = modifierSet.find(prefix + DimensionStyle.TRANSPARENCY,
            transparencyModifier);
    }
    
}
