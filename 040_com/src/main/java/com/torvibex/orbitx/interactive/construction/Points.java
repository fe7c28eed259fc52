package com.torvibex.orbitx.interactive.construction;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PointRenderer;

import java.awt.Color;

/**
 * Construction points
 */
public final class Points {

    /**
     * Point type
     */
    public final static int TYPE_POINT = 101;

    /**
     * Construction points legend
     */
    private static Legend legend;

    /**
     * Checks if the object has a point type
     * @param typeId Type ID
     * @return true for a point, false otherwise
     */
    public final static boolean hasType(int typeId) {

        // Only 101 is a point type.
        return typeId == TYPE_POINT;
    }

    /**
     * Creates point objet model
     * @return Model definition
     */
    static ModelDefinition createModelDefinition() {

        return new ModelDefinition(
                TYPE_POINT,
                "Points",
                Constructions.COORDINATE_MODEL,
                1,
                0);
    }

    /**
     * Registers the construction points legend
     * @param legendSet Legend set
     */
    static void registerLegend(Legend legendSet) {

        // Kept so the size and color setters edit this same legend; it must be registered before
        // they are called.
        legend = legendSet;

        // Point

        PointRenderer pointRenderer = new PointRenderer();
        ParameterManager parameterManager = pointRenderer.getParameterManager();

        // Prefix of the point renderer's symbol parameters, shared by the setters below.
        String e = "Symbol." ;

        //We set the point
        ModifierSet modifierSet = new ModifierSet();
        // Points are visible by default and drawn with the CIRCLE_CROSS symbol from
        // DefaultSymbols.
        modifierSet.add(
                Modifier.createIntModifier(
                        parameterManager,
                        e + "Visibility",
                        1));

        modifierSet.add(
                Modifier.createStringModifier(
                        parameterManager,
                        e + "Library",
                        "DefaultSymbols"));

        modifierSet.add(
                Modifier.createStringModifier(
                        parameterManager,
                        e + "Name",
                        "CIRCLE_CROSS"));

        legend.add(new LegendSetup(
                TYPE_POINT,
                pointRenderer,
                modifierSet));
    }
    
    /**
     * Adds the Symbol.Size modifier on the first call and only updates its default afterwards, so
     * no duplicates are created.
     */
    public static void setSizeConstructionPoint(double size,ViewDefinition view){
        String e = "Symbol." ;
        //We get the legend
        LegendSetup legendSetup  = legend.getForModel(TYPE_POINT);
        ModifierSet modifierSet = legendSetup.getModifierSet();
        //We search the size modifier
        Modifier mod = modifierSet.find(e+"Size",null);
        //We scale the size
        size/=view.getRenderResolution();
        if(mod==null){//Not found
        	//We create the mod
	        modifierSet.add(
	                Modifier.createDoubleModifier(
	                        legendSetup.getRenderer().getParameterManager(),
	                        e + "Size",
	                        "UNSCALED",
	                        "SYSTEM",
	                        size));
        }else{
        	//Modify the value
        	mod.setDefaultValue(legendSetup.getRenderer().getParameterManager().get(e+"Size"), size);
        }
    }
    
    /**
     * Same create-or-update rule as the size setter, for Symbol.OutlineColor; it affects every
     * construction point.
     */
    public static void setColorConstructionPoint(Color color){
    	//Symbol
        String e = "Symbol." ;
        //We get the legend
    	LegendSetup legendSetup = legend.getForModel(TYPE_POINT);
        ModifierSet modifierSet = legendSetup.getModifierSet();
        Modifier mod = modifierSet.find(e+"OutlineColor",null);
        if(mod==null){//Not found
        	//We create the mod
	        modifierSet.add(
	                Modifier.createColorModifier(
	                		legendSetup.getRenderer().getParameterManager(),
	                    e + "OutlineColor",
	                    color));
        }else{
        	mod.setDefaultValue(legendSetup.getRenderer().getParameterManager().get(e+"OutlineColor"),color);
        }
    }

    /**
     * Creates a construction point object
     * @param objectId Object ID
     * @param typeId Type ID
     * @param spatialObject Spatial object
     * @return Object
     */
    static SpatialInformationObject createPointObject(
            long objectId,
            int typeId,
            SpatialObject spatialObject) {

        // The type is checked before the geometry, and both checks throw rather than return null.
        if (!hasType(typeId)) {
            throw new RuntimeException("Points : Not a point type " + typeId);
        }

        // A null geometry also fails this check and throws.
        if (!(spatialObject instanceof SpatialPoint)) {
            throw new RuntimeException("Points : Expected point spatial object, not " + spatialObject);
        }

        return new SpatialInformationObject(
                objectId,
                spatialObject,
                null);
    }
}
