package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

import java.awt.Color;

/**
 * Utility class for constructing and reading vector
 * point style modifiers
 */
public final class SpatialPointLegend {
    /**
     * Color(int) ignores the top byte, so both defaults are always opaque.
     */
    public static final Color OUTLINE_COLOR_DEFAULT = new Color(0xFFFF0000);
    public static final ParameterDescription PARAM_OUTLINE_COLOR = ParameterDescription.create("outlineColor", null, 4, ParameterContentType.COLOR, OUTLINE_COLOR_DEFAULT);

    public static final Color FILL_COLOR_DEFAULT = new Color(0xFFFF9999);
    public static final ParameterDescription PARAM_FILL_COLOR = ParameterDescription.create("fillColor", null, 4, ParameterContentType.COLOR, FILL_COLOR_DEFAULT);

    public static final ParameterDescription[] PARAMETERS =
            new ParameterDescription[] {
                    PARAM_OUTLINE_COLOR,
                    PARAM_FILL_COLOR
            };

    private ModifierSet parameters;

    /**
     * The set is kept by reference; the setters below change the caller's set.
     */
    public SpatialPointLegend(ModifierSet parameters) {
        this.parameters = parameters;
    }

    /**
     * Get the modifier set for the parameters
     * @return Parameter set
     */
    public final ModifierSet getParameters() {
        // Returns the same instance, not a copy.
        return this.parameters;
    }

    /**
     * Get the outline color
     * @return Outline color
     */
    public final Color getOutlineColor() {
        Modifier mod = this.parameters.find(PARAM_OUTLINE_COLOR.getName(), null);
        // Falls back to the parameter's default when the set has no outline modifier.
        return mod == null ? PARAM_OUTLINE_COLOR.getDefaultColor() : mod.unwrapColor();
    }

    /**
     * Set the outline color
     * @param color Color
     */
    public final void setOutlineColor(Color color) {
        this.parameters.add(Modifier.wrapColor(PARAM_OUTLINE_COLOR, color));
    }

    /**
     * Get the fill color
     * @return Fill color
     */
    public final Color getFillColor() {
        Modifier mod = this.parameters.find(PARAM_FILL_COLOR.getName(), null);
        // Falls back to the parameter's default when the set has no fill modifier.
        return mod == null ? PARAM_FILL_COLOR.getDefaultColor() : mod.unwrapColor();
    }

    /**
     * Set the fill color
     * @param color Color
     */
    public final void setFillColor(Color color) {
        this.parameters.add(Modifier.wrapColor(PARAM_FILL_COLOR, color));
    }
}
