/*
 * Holds the modifiers that configure a pie chart style, plus a nested shadow state. clearModifiers
 * drops them all and resets the shadow. findModifiers looks each one up in a modifier set by
 * prefix plus a fixed name, passing set.find the modifier it already holds.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

final class PieChartStyleState {

    Modifier visibility;
    Modifier transparency;
    Modifier centerX, centerY, radius, lineWidth, lineColor, sliceColors;
    Modifier dividerVisibility, totalVisibility;
    Modifier totalBoxVisibility;
    Modifier totalBoxColor;
    /**
     * Created once per state and reset in place by clearModifiers rather than replaced.
     */
    ShadowParametersState shadow = new ShadowParametersState();

    /**
     * Starts from the same cleared state that clearModifiers produces.
     */
    PieChartStyleState() {
        clearModifiers();
    }

    final void clearModifiers() {
        visibility = null;
        transparency = null;
        centerX = null;
        centerY = null;
        radius = null;
        lineWidth = null;
        lineColor = null;
        sliceColors = null;
        dividerVisibility = null;
        totalVisibility = null;
        totalBoxVisibility = null;
        totalBoxColor = null;
        shadow.reset();
    }

    final void findModifiers(String paramPrefix, ModifierSet set, RenderManager render) {
        visibility = set.find(paramPrefix + "Visibility", visibility);
        transparency = set.find(paramPrefix + "Transparency", transparency);
        centerX = set.find(paramPrefix + "CenterX", centerX);
        centerY = set.find(paramPrefix + "CenterY", centerY);
        radius = set.find(paramPrefix + "Radius", radius);
        lineWidth = set.find(paramPrefix + "LineWidth", lineWidth);
        lineColor = set.find(paramPrefix + "LineColor", lineColor);
        sliceColors = set.find(paramPrefix + "SliceColors", sliceColors);
        dividerVisibility = set.find(paramPrefix + "DividerVisibility", dividerVisibility);
        totalVisibility = set.find(paramPrefix + "TotalVisibility", totalVisibility);
        totalBoxVisibility = set.find(paramPrefix + "TotalBoxVisibility", totalBoxVisibility);
        totalBoxColor = set.find(paramPrefix + "TotalBoxColor", totalBoxColor);
        // Shadow lookups use their own sub-prefix: for the prefix "P.", the shadow state searches
        // under "P.Shadow.".
        shadow.findModifiers(paramPrefix + "Shadow.", set);
    }
}
