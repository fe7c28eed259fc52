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

/**
 * Construction lines
 */
public final class Lines {

    /**
     * Line type
     */
    public final static int TYPE_LINE = 201;

    /**
     * Construction lines legend
     */
    private static Legend legend;

    /**
     * Checks if the object has a line type
     * @param typeId Type ID
     * @return true for a line, false otherwise
     */
    public final static boolean hasType(int typeId) {

        // Only 201 is a line type.
        return typeId == TYPE_LINE;
    }

    /**
     * Creates line objet model
     * @return Model definition
     */
    static ModelDefinition createModelDefinition() {

        return new ModelDefinition(
                TYPE_LINE,
                "Lines",
                Constructions.COORDINATE_MODEL,
                5,
                1);
    }

    /**
     * Registers the construction lines legend
     * @param legendSet Legend set
     */
    static void registerLegend(Legend legendSet) {

        // Kept so setColorConstructionLine edits this same legend; it must be registered before
        // that method is called, and a later registration replaces it.
        legend = legendSet;

        //Line

        PathRenderer pathRenderer = new PathRenderer();
        ParameterManager parameterManager = pathRenderer.getParameterManager();

        // Prefix of the path renderer's outline parameters; setColorConstructionLine uses the same
        // prefix.
        String e = "Outline." ;
        ModifierSet modifierSet = new ModifierSet();
        modifierSet.add(
                Modifier.createIntModifier(
                    parameterManager,
                    e + "Visibility",
                    1));

        // Width is 0.4 with the UNSCALED and MM arguments.
        modifierSet.add(
                Modifier.createDoubleModifier(
                    parameterManager,
                    e + "Width",
                    "UNSCALED",
                    "MM",
                    0.4));

        legend.add(new LegendSetup(
                        TYPE_LINE,
                        pathRenderer,
                        modifierSet));

    }
    
    /**
     * Creates the Outline.Color modifier on the first call and only changes its default
     * afterwards, so repeated calls never add duplicates; it affects every construction line.
     */
    public static void setColorConstructionLine(Color color){
        String e = "Outline." ;
        //We get the legend
    	LegendSetup legendSetup = legend.getForModel(TYPE_LINE);
        ModifierSet modifierSet = legendSetup.getModifierSet();
        Modifier mod = modifierSet.find(e+"Color",null);
        if(mod==null){//Not found
        	//We create the mod
	        modifierSet.add(
	                Modifier.createColorModifier(
	                		legendSetup.getRenderer().getParameterManager(),
	                    e + "Color",
	                    color));
        }else{
        	mod.setDefaultValue(legendSetup.getRenderer().getParameterManager().get(e+"Color"),color);
        }
    }
    
    /**
     * Creates a construction line object
     * @param objectId Object ID
     * @param typeId Type ID
     * @param spatialObject Spatial object
     * @return Object
     */
    static SpatialInformationObject createLineObject(
            long objectId,
            int typeId,
            SpatialObject spatialObject) {

        // The type is checked before the geometry, and both checks throw rather than return null.
        if (!hasType(typeId)) {
            throw new RuntimeException("Lines : Not a line type " + typeId);
        }

        // A null geometry also fails this check and throws.
        if (!(spatialObject instanceof SpatialPath)) {
            throw new RuntimeException("Lines : Expected path spatial object, not " + spatialObject);
        }

        return new SpatialInformationObject(
                objectId,
                spatialObject,
                null);
    }
}
