/*
 * Defines the line annotation kinds (free, dimension, arrow) and the outline and repeated-symbol
 * graphic attributes they share, and builds line objects from path geometry. createModelDefinition
 * and addLegend both expose the ATTRIBUTES group built from those attributes. createObject checks
 * the type and the geometry, then attaches the standard annotation set followed by a set created
 * from ATTRIBUTES. If a view is passed, it calls resetSizes, and only then applies the per-type
 * symbol repetition values, so scale-based sizing never overwrites those values.
 */
package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.renderer.PathRenderer;

import java.util.ArrayList;

/**
 * Static lines definitions
 *
 */
public final class Lines {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private Lines() {
    }

    /**
     * Free style line
     */
    public static final int TYPE_FREE = 201;
    /**
     * Dimension line
     */
    public static final int TYPE_DIMENSION = 202;
    /**
     * Arrow
     */
    public static final int TYPE_ARROW = 203;
    /**
     * List of line annotation types
     */
    static final int[] TYPES = {
            TYPE_FREE, TYPE_DIMENSION, TYPE_ARROW
    };

    /**
     * Check if a type is a line
     *
     * @param type type identifier
     * @return true if the type is a line
     */
    public static boolean hasType(int type) {
        // Membership must match TYPES; a new line kind left out of this switch is rejected by
        // createObject even if it is listed in TYPES.
        switch (type) {
            case TYPE_FREE:
            case TYPE_DIMENSION:
            case TYPE_ARROW:
                return true;
            default:
                return false;
        }
    }
    /**
     * Column
     */
    public static final GraphicAttribute VISIBILITY = new GraphicAttribute(
            "Outline.Visibility",
            1,
            false,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute COLOR = new GraphicAttribute(
            "Outline.Color",
            new Integer(Annotations.FOREGROUND.getRGB()),
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute TRANSPARENCY = new GraphicAttribute(
            "Outline.Transparency",
            1.,
            false,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute WIDTH = new GraphicAttribute(
            "Outline.Width",
            1.,
            "SCALED",
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute CAP_TYPE = new GraphicAttribute(
            "Outline.CapType",
            1,
            "ABSOLUTE",
            false,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute PATTERN_NAME = new GraphicAttribute(
            "Outline.PatternName",
            "SOLID",
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute PATTERN_LENGTH = new GraphicAttribute(
            "Outline.PatternLength",
            1.,
            "SCALED",
            true,
            true);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_REPETITION_VISIBILITY = new GraphicAttribute(
            "SymbolRepetition.Visibility",
            0,
            true,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_REPETITION_TYPE = new GraphicAttribute(
            "SymbolRepetition.Type",
            2,
            true,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_REPETITION_INTERVAL = new GraphicAttribute(
            "SymbolRepetition.Interval",
            0.,
            true,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_REPETITION_ORIENTATION_TYPE = new GraphicAttribute(
            "SymbolRepetition.OrientationType",
            "RelativeAlternate",
            true,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_VISIBILITY = new GraphicAttribute(
            "Symbol.Visibility",
            1,
            false,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_TRANSPARENCY = new GraphicAttribute(
            "Symbol.Transparency",
            1.,
            false,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_LIBRARY = new GraphicAttribute(
            "Symbol.Library",
            "DefaultSymbols",
            true,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_NAME = new GraphicAttribute(
            "Symbol.Name",
            "arrow_out_full",
            true,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_SIZE = new GraphicAttribute(
            "Symbol.Size",
            1.,
            "SCALED",
            true,
            false);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_OUTLINECOLOR = new GraphicAttribute(
            "Symbol.OutlineColor",
            new Integer(Annotations.FOREGROUND.getRGB()),
            null,
            true,
            false,
            COLOR);
    /**
     * Column
     */
    public static final GraphicAttribute SYMBOL_FILLCOLOR = new GraphicAttribute(
            "Symbol.FillColor",
            new Integer(Annotations.FOREGROUND.getRGB()),
            null,
            true,
            false,
            COLOR);
    /**
     * Groups all the attributes above under TYPE_DIMENSION with a PathRenderer. This one group
     * backs the model definition, the legend and each object's second attribute set, so a new line
     * attribute must be listed in this array to appear on objects.
     */
    public static final GraphicAttributes ATTRIBUTES = new GraphicAttributes(
            TYPE_DIMENSION,
            new PathRenderer(), new GraphicAttribute[]{
                    VISIBILITY, COLOR, TRANSPARENCY, WIDTH, CAP_TYPE,
                    PATTERN_NAME, PATTERN_LENGTH,
                    SYMBOL_REPETITION_VISIBILITY, SYMBOL_REPETITION_TYPE, SYMBOL_REPETITION_INTERVAL, SYMBOL_REPETITION_ORIENTATION_TYPE,
                    SYMBOL_VISIBILITY, SYMBOL_TRANSPARENCY, SYMBOL_LIBRARY, SYMBOL_NAME, SYMBOL_SIZE, SYMBOL_OUTLINECOLOR, SYMBOL_FILLCOLOR
            });

    /**
     * Generate a line model definition
     *
     * @return definition
     */
    static ModelDefinition createModelDefinition() {
        // Annotation-wide attributes come first and line graphics second, the same order in which
        // createObject builds each object's attribute sets.
        ArrayList<AttributeSetDefinition> definitions = new ArrayList<AttributeSetDefinition>();
        definitions.add(Annotations.getAnnotationAttributes());
        definitions.add(ATTRIBUTES.getAttributeSetDefinition());
        // The line model is registered under TYPE_DIMENSION and uses the coordinate model shared
        // by annotations, so all three line kinds are described by this single definition.
        return ModelDefinition.create(
                TYPE_DIMENSION,
                "Lines",
                Annotations.COORDINATE_MODEL,
                5,
                1,
                definitions.toArray(new AttributeSetDefinition[0]));
    }

    /**
     * Add a legend
     *
     * @param legend legend
     */
    static void addLegend(Legend legend) {
        // Delegates to the shared group, so the legend shows exactly the attributes listed in
        // ATTRIBUTES.
        ATTRIBUTES.addLegend(legend);
    }

    /**
     * Create a line object
     *
     * @param id       unique identifier
     * @param type     type
     * @param object   spatial object
     * @param workSet  work set used to initialized annotation with current scale (null if no scale adaptation)
     * @return object
     */
    static SpatialInformationObject createObject(
            long id, int type, SpatialObject object, ViewDefinition workSet) {
        // Any type outside 201 to 203, for example the point type 101, throws an unchecked
        // exception before any attribute set is built.
        if (!hasType(type)) {
            throw new RuntimeException("Lines : Not a line type " + type);
        }
        // Only SpatialPath geometry is accepted; a null object also fails the instanceof test and
        // appears as "null" in the message.
        if (!(object instanceof SpatialPath)) {
            throw new RuntimeException("Lines : Expected path spatial object, not " + object);
        }
        // Set order matters: the standard annotation set holds the type that resetSizes later
        // reads back, and the line set holds the values written below.
        AttributeSet[] sets = new AttributeSet[]{
                Annotations.createStandardAttributes(type),
                ATTRIBUTES.createAttributeSet()};
        SpatialInformationObject spatialInformationObject =
                new SpatialInformationObject(id, object, sets);
        // Scale-based sizing runs only when a view is given; with null, width, pattern length and
        // symbol size keep whatever createAttributeSet put there.
        if (workSet != null) {
            resetSizes(spatialInformationObject, workSet);
        }
        // Dimension and arrow lines turn symbol repetition on with repetition types 2 and 6
        // respectively, while free lines keep the declared visibility of 0. These writes come
        // after resetSizes, so they apply whether or not a view was passed.
        if (type == TYPE_DIMENSION) {
            SYMBOL_REPETITION_VISIBILITY.setInt(spatialInformationObject, 1);
            SYMBOL_REPETITION_TYPE.setInt(spatialInformationObject, 2);
        }
        if (type == TYPE_ARROW) {
            SYMBOL_REPETITION_VISIBILITY.setInt(spatialInformationObject, 1);
            SYMBOL_REPETITION_TYPE.setInt(spatialInformationObject, 6);
        }
        return spatialInformationObject;
    }

    /**
     * Resize dimension
     *
     * @param object   object
     * @param workSet work set used to initialized annotation with current scale
     */
    public static void resetSizes(SpatialInformationObject object, ViewDefinition workSet) {
        // The view's render-to-system scale turns the fixed sizes below into system units; with
        // scale 0.5, for example, the width becomes 1.0, the pattern length 15.0 and a dimension
        // symbol 12.0.
        double scale = workSet.getWorkSet().getRenderToSystemScale();
        WIDTH.setValue(object, new Double(scale * 2));
        PATTERN_LENGTH.setValue(object, new Double(scale * 30));
        // The type is read from the object's own attributes instead of being passed in, so this
        // method can also resize objects created earlier.
        int type = Annotations.getType(object);
        if (type == TYPE_DIMENSION) {
            SYMBOL_SIZE.setValue(object, new Double(scale * 24));
        }
        // Arrows get the same magnitude as dimensions but negated, for example -12.0 at scale 0.5;
        // free lines keep their current symbol size.
        if (type == TYPE_ARROW) {
            SYMBOL_SIZE.setValue(object, new Double(scale * -24));
        }
    }
}
