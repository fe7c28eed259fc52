/*
 * Adds a layer, Z model, legend setup and modifier set to a view restriction; they are stored at
 * construction and only read back through getters, while spatial filtering is inherited unchanged.
 */
package com.torvibex.orbit.core.object.spatial.restriction;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

/**
 * This restriction is a combination of the simple view restriction and
 * the layer.
 */
public class ViewLayerRestriction extends ViewRestriction {

    private Layer layer;
    private ZModel zModel;
    private LegendSetup legendSetup;
    private ModifierSet modifierSet;

    /**
     * The view goes to ViewRestriction, which owns the bounds cache; the other four values are
     * stored without any null check.
     */
    public ViewLayerRestriction(
        ViewDefinition p_view, Layer p_layer, ZModel p_zModel,
        LegendSetup p_legendSetup, ModifierSet p_modifierSet) {
        super(p_view);

        this.layer = p_layer;
        this.zModel = p_zModel;
        this.legendSetup = p_legendSetup;
        this.modifierSet = p_modifierSet;
    }

    public Layer getLayer() {
        return this.layer;
    }

    public ZModel getZModel() {
        return this.zModel;
    }

    public LegendSetup getLegendSetup() {
        return this.legendSetup;
    }

    public ModifierSet getModifierSet() {
        return this.modifierSet;
    }
}
