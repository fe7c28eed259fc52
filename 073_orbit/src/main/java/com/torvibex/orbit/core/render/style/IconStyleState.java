package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/**
 * The state modifiers of an IconStyle
 */

final class IconStyleState {
    Modifier visibility;                    //The visibility of the icon (0=invisible,1=visible)
    Modifier transparency;                  //The transparency of the icon (0.0=invisible,1.0=non-transparent)
    Modifier positionX;                     //The x position of the icon
    Modifier positionY;                     //The y position of the icon

    /**
     * Names use the IconStyle constants, so they match the descriptions registered by
     * addParameterDescriptions2 under the same prefix.
     */
    final void bindModifiers(String pPrefix, ModifierSet pMset) {
        visibility = pMset.find(pPrefix + IconStyle.VISIBILITY, visibility);
        transparency = pMset.find(pPrefix + IconStyle.TRANSPARENCY, transparency);
        positionX = pMset.find(pPrefix + IconStyle.POSITION_X, positionX);
        positionY = pMset.find(pPrefix + IconStyle.POSITION_Y, positionY);
    }
}
