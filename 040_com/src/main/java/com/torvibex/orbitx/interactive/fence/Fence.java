/*
 * Builds the pieces a fence needs: the model definition, a legend that draws the outline, and
 * empty fence objects. Each create method stores its result in a static field, and the object
 * factories read those fields. createAreaModelDefinition or createLineModelDefinition must
 * therefore run before createSpatialPath or createLineSpatialPath; the FenceDataSet constructor
 * does this. The legend uses one path renderer whose outline is visible, 0.4 mm wide and blue.
 */
package com.torvibex.orbitx.interactive.fence;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Color;

public final class Fence {

    /**
     * Set only by createAreaModelDefinition and null before that; createSpatialPath dereferences
     * it.
     */
    private static ModelDefinition areaModelDefinition;
    private static ModelDefinition lineModelDefinition;
    /**
     * Holds the legend from the most recent createLegend call; each call overwrites it.
     */
    private static Legend legend;

    static ModelDefinition createAreaModelDefinition() {
        // Uses the same 101 id that createLegend gives its LegendSetup, in a 2D coordinate model.
        areaModelDefinition = new ModelDefinition(101L, "Fence",
                CoordinateModel.CM_2D, 6, 2);
        return areaModelDefinition;
    }

    public static ModelDefinition getModelDefinition() {
        return areaModelDefinition;
    }

    static ModelDefinition createLineModelDefinition() {
        // Differs from the area definition only in the last two constructor arguments.
        lineModelDefinition = new ModelDefinition(101L,
                "Fence", CoordinateModel.CM_2D, 5, 1);
        return lineModelDefinition;
    }

    public static ModelDefinition getLineModelDefinition() {
        return lineModelDefinition;
    }

    static Legend createLegend() {
        Legend legend = Legend.create();

        Fence.legend = legend;

        // A new renderer per call; the outline modifiers are created through this renderer's own
        // parameter manager.
        PathRenderer renderer = new PathRenderer();
        ParameterManager parameterManager = renderer.getParameterManager();
        // Gives the parameter names "Outline.Visibility", "Outline.Width" and "Outline.Color".
        String prefix = "Outline.";
        ModifierSet outline = new ModifierSet();
        outline.add(Modifier.createIntModifier(parameterManager,
                prefix + "Visibility", 1));
        outline.add(Modifier.createDoubleModifier(parameterManager,
                prefix + "Width", "UNSCALED", "MM", 0.4));
        outline.add(Modifier.createColorModifier(parameterManager,
                prefix + "Color", getColorFence()));

        legend.add(new LegendSetup(101L, renderer, outline));
        return legend;
    }

    static Legend createLineLegend() {
        // Line and area fences get the same outline legend.
        return createLegend();
    }

    public static Color getColorFence() {
        return Color.BLUE;
    }

    public static SpatialObject createSpatialPath() {
        // Starts with an empty path in the area definition's coordinate model and wraps it as an
        // area; the line variant wraps it as a SpatialLine instead.
        SPath path = new SPath(areaModelDefinition.getCoordinateModel());
        return new SpatialArea(path);
    }

    public static SpatialObject createLineSpatialPath() {
        // Reads the line definition, so createLineModelDefinition must have run first.
        SPath path = new SPath(lineModelDefinition.getCoordinateModel());
        return new SpatialLine(path);
    }

    static SpatialInformationObject createAreaObject() {
        SpatialObject so = createSpatialPath();
        // Object id 1 is the id that FenceDataSet.getReference points to.
        return new SpatialInformationObject(1L, so, null);
    }

    static SpatialInformationObject createLineObject() {
        SpatialObject so = createLineSpatialPath();
        return new SpatialInformationObject(1L, so, null);
    }
}
