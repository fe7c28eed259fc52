/*
 * Keeps the setup for circle construction objects, whose model type is 301. setLegend stores a
 * shared legend and registers a path renderer with default outline visibility and width.
 * setColorConstructionLine later edits that legend's outline colour, so it needs setLegend to have
 * run first. createObject checks the type and geometry before it wraps a path into an information
 * object.
 */
package com.torvibex.orbitx.interactive.construction;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;

import java.awt.Color;

public final class Circles {

    /**
     * Model and construction type id, also used by ConstructionDataSet to recognise the circle
     * model in a loaded file.
     */
    public static final int TYPE_CIRCLE = 301;

    /**
     * Static, so one legend is shared by all callers; it stays null until setLegend runs.
     */
    private static Legend legend;

    /**
     * Only 301 counts as a circle type; every other value gives false.
     */
    public static boolean hasType(int cType) {
        switch (cType) {
            case TYPE_CIRCLE:
                return true;
            default:
                return false;
        }
    }

    static ModelDefinition createModelDefinition() {
        return new ModelDefinition(TYPE_CIRCLE, "Circles", Constructions.COORDINATE_MODEL,
                6, 2);
    }

    /**
     * Adds a path renderer whose outline is visible (1) and 0.4 mm wide, unscaled, as the defaults
     * for type 301.
     */
    static void setLegend(Legend legend) {
        Circles.legend = legend;

        PathRenderer renderer = new PathRenderer();
        ParameterManager params = renderer.getParameterManager();

        ModifierSet mods = new ModifierSet();
        String prefix = "Outline.";
        mods.add(Modifier.createIntModifier(params, prefix + "Visibility", 1));
        mods.add(Modifier.createDoubleModifier(params, prefix + "Width", "UNSCALED", "MM", 0.4d));

        Circles.legend.add(new LegendSetup(TYPE_CIRCLE, renderer, mods));
    }

    /**
     * Looks up the "Outline.Color" modifier, creating it on the first call and updating its
     * default on later calls, so repeated calls never add duplicates.
     */
    public static void setColorConstructionLine(Color c) {

        String prefix = "Outline.";

        LegendSetup setup = legend.getForModel(TYPE_CIRCLE);
        ModifierSet modifier = setup.getModifierSet();
        Modifier mod = modifier.find(prefix + "Color", null);

        ParameterManager params;

        if (mod == null) {
            mod = Modifier.createColorModifier(setup.getRenderer().getParameterManager(), prefix + "Color",
                    c);
            modifier.add(mod);
        } else {
            params = setup.getRenderer().getParameterManager();
            mod.setDefaultValue(params.get(prefix + "Color"), c);
        }
    }

    /**
     * Rejects a wrong type or a non-path geometry with a RuntimeException; otherwise it keeps the
     * id and object unchanged.
     */
    static SpatialInformationObject createObject(long objId, int cType, SpatialObject obj) {

        if (!hasType(cType)) {
            throw new RuntimeException("Circles : Not a circle type " + cType);
        }

        if (!(obj instanceof SpatialPath)) {
            throw new RuntimeException("Circles : Expected path spatial object, not " + obj);
        }

        return new SpatialInformationObject(objId, obj, null);
    }

}
