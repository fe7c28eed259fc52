/*
 * Contract for a configurable render style. It registers its parameter descriptions under a name
 * prefix, is prepared from a modifier set before use, and contributes to a render extent. It can
 * expose indexed child styles, each with its own parameter name prefix, and carries a properties
 * data object.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;

import java.awt.Color;

public interface RenderStyle {

    public abstract String getStyleName();

    public abstract void addParameterDescriptions(ParameterManager pm, String paramPrefix);

    public abstract void addParameterDescriptions2(ParameterManager pm, String paramPrefix, boolean withDefaults, boolean withBasic, boolean withLayout);

    public abstract void setHighlightModifiers(ParameterManager pm, String paramPrefix, ModifierSet modSet, Color highlightColor, double contourSize, boolean setVisibility);

    public abstract void resetModifiers(RenderManager render);

    public abstract void prepareForModifierSet(RenderManager render, Renderer renderer, String paramPrefix, ModifierSet modSet);

    public abstract void addRenderExtent(RenderManager render, Renderer renderer, RenderExtent extent);

    public abstract int getChildStyleCount();

    public abstract RenderStyle getChildStyle(int i);

    public abstract String getChildStyleParameterNamePrefix(int i);

    public abstract RenderStyleProperties getProperties();

    public abstract void setProperties(RenderStyleProperties renderStyleProperties);
}
