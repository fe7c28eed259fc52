/*
 * Defines the point annotation kinds (symbol and note) and the symbol graphic attributes they
 * share, and builds point objects from point geometry. createModelDefinition and addLegend expose
 * the ATTRIBUTES group. createObject checks the type and the geometry, attaches the standard
 * annotation set followed by a set created from ATTRIBUTES, and, when a view is given, sizes the
 * symbol through resetSizes. configureNote is a separate call that switches a point to the note
 * symbol name and note size; resetSizes never changes the name.
 */
package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.renderer.PointRenderer;

import java.util.ArrayList;

/**
 * Static points definitions
 *
 */
public final class Points {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private Points() {
    }

    /**
     * Symbol
     */
    public static final int TYPE_SYMBOL = 101;
    /**
     * Note
     */
    public static final int TYPE_NOTE = 102;
    /**
     * List of point annotation types
     */
    static final int[] TYPES = {
            TYPE_SYMBOL, TYPE_NOTE
    };

    /**
     * Check if a type is a point
     *
     * @param type type identifier
     * @return true if the type is a point
     */
    public static boolean hasType(int type) {
        // Must stay in step with TYPES; any type returning false here is rejected by createObject.
        switch (type) {
            case TYPE_SYMBOL:
            case TYPE_NOTE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses the same column name, Symbol.Visibility, as the line symbol attribute, but this is a
     * separate attribute instance belonging to the point group.
     */
    public static final GraphicAttribute VISIBILITY = new GraphicAttribute(
            "Symbol.Visibility",
            1,
            false,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute TRANSPARENCY = new GraphicAttribute(
            "Symbol.Transparency",
            1.,
            false,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute LIBRARY = new GraphicAttribute(
            "Symbol.Library",
            "DefaultSymbols",
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute NAME = new GraphicAttribute(
            "Symbol.Name",
            "CROSS_DIAGONAL",
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute SIZE = new GraphicAttribute(
            "Symbol.Size",
            1.,
            "SCALED",
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute STRETCH_X = new GraphicAttribute(
            "Symbol.StretchX",
            1.,
            "ABSOLUTE",
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute STRETCH_Y = new GraphicAttribute(
            "Symbol.StretchY",
            1.,
            "ABSOLUTE",
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute ORIENTATION = new GraphicAttribute(
            "Symbol.Orientation",
            0.,
            "ABSOLUTE",
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute OUTLINECOLOR = new GraphicAttribute(
            "Symbol.OutlineColor",
            new Integer(Annotations.FOREGROUND.getRGB()),
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute FILLCOLOR = new GraphicAttribute(
            "Symbol.FillColor",
            new Integer(Annotations.BACKGROUND.getRGB()),
            true,
            true);

    /**
     * Groups the ten symbol attributes under TYPE_NOTE with a PointRenderer; this group backs the
     * model definition, the legend and each point's second attribute set.
     */
    public static final GraphicAttributes ATTRIBUTES = new GraphicAttributes(
            TYPE_NOTE,
            new PointRenderer(),
            new GraphicAttribute[]{
                    VISIBILITY, TRANSPARENCY,
                    LIBRARY, NAME, SIZE, STRETCH_X, STRETCH_Y, ORIENTATION,
                    OUTLINECOLOR, FILLCOLOR});


    /**
     * Generate a point model definition
     *
     * @return definition
     */
    static ModelDefinition createModelDefinition() {
        ArrayList<AttributeSetDefinition> definitions =
                new ArrayList<AttributeSetDefinition>();
        // Standard annotation attributes come first, then symbol attributes, the same order
        // createObject uses for an object's sets.
        definitions.add(Annotations.getAnnotationAttributes());
        definitions.add(ATTRIBUTES.getAttributeSetDefinition());
        // Registered under TYPE_NOTE, so symbol points and note points share this one model
        // definition.
        return ModelDefinition.create(
                TYPE_NOTE,
                "Points",
                Annotations.COORDINATE_MODEL,
                1,
                0,
                definitions.toArray(new AttributeSetDefinition[0]));
    }

    /**
     * Add a legend
     *
     * @param legend legend
     */
    static void addLegend(Legend legend) {
        ATTRIBUTES.addLegend(legend);
    }

    /**
     * Create a point object
     *
     * @param id       unique identifier
     * @param type     type
     * @param object   spatial object
     * @param workSet  work set used to initialized annotation
     *                 with current scale (null if no scale adaptation)
     * @return object
     */
    static SpatialInformationObject createObject(
            long id, int type, SpatialObject object,
            ViewDefinition workSet) {
        // Only 101 and 102 pass; a line type such as 201 throws here.
        if (!hasType(type)) {
            throw new RuntimeException("Points : Not a point type " + type);
        }
        // Null or non-point geometry fails the instanceof test and throws an unchecked exception.
        if (!(object instanceof SpatialPoint)) {
            throw new RuntimeException("Points : Expected point spatial object, not " + object);
        }
        AttributeSet[] sets = new AttributeSet[]{
                Annotations.createStandardAttributes(type),
                Points.ATTRIBUTES.createAttributeSet()};
        SpatialInformationObject spatialObject =
                new SpatialInformationObject(id, object, sets);
        // Without a view, the symbol size and stretch factors stay as createAttributeSet left
        // them.
        if (workSet != null) {
            resetSizes(spatialObject, workSet);
        }
        return spatialObject;
    }

    /**
     * Resize point
     *
     * @param object   object
     * @param workSet work set used to initialized annotation with current scale
     */
    public static void resetSizes(SpatialInformationObject object, ViewDefinition workSet) {
        // Notes get 20 and plain symbols 12, multiplied by the view scale; at scale 0.25 that
        // gives 5.0 for a note and 3.0 for a symbol.
        double scale = workSet.getWorkSet().getRenderToSystemScale();
        int type = Annotations.getType(object);
        if (type == TYPE_NOTE) {
            Points.SIZE.setValue(object, new Double(scale * 20.));
        } else {
            Points.SIZE.setValue(object, new Double(scale * 12.));
        }
        // Both stretch factors are reset to 1 on every resize, which discards any earlier per-axis
        // stretch.
        Points.STRETCH_X.setDouble(object, 1.);
        Points.STRETCH_Y.setDouble(object, 1.);
    }

    /**
     * Configure note
     *
     * @param object   object
     * @param workSet work set used to initialized annotation with current scale
     */
    public static void configureNote(SpatialInformationObject object, ViewDefinition workSet) {
        // Sets the note symbol name and then applies the same note size that resetSizes uses, so a
        // point configured here matches a note sized there; the stored type itself is not changed.
        NAME.setValue(object, "note");
        double scale = workSet.getWorkSet().getRenderToSystemScale();
        SIZE.setValue(object, new Double(scale * 20.));
    }
}
