package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * The annotation objects are basic objects in the spatial coordinate system
 * that have a special display representation (line styles, text, area filling...).
 * They also have additional attributes in addition to the basic geometry.
 */
public final class Annotations {

    /**
     * Version
     */
    public static final int VERSION = 2;
    /**
     * The annotations are stored in the 2d coordinate model
     */
    public static final CoordinateModel COORDINATE_MODEL = CoordinateModel.CM_2D;
    // -----------------------------------------------------

    /**
     * System default annotation attribute set
     */
    public static final long ANNOTATION_ATTRIBUTES_ID = 1;
    /**
     * System default annotation attribute set
     */
    public static final String ANNOTATION_ATTRIBUTES_NAME = "AnnotationAttributes";
    /**
     * System default annotation attribute set
     */
    public static final String ANNOTATION_ATTRIBUTES_DESCRIPTION = "The standard annotation attributes";
    /**
     * The type of the annotation attribute
     */
    public static final AttributeDefinition TYPE_ATTRIBUTE = new AttributeDefinition("Type",
            "The type of the annotation", 4, null);
    /**
     * The description of the annotation attribute
     */
    public static final AttributeDefinition DESCRIPTION_ATTRIBUTE = new AttributeDefinition("Description",
            "The description of the annotation", 8, null);
    /**
     * The rotation of the annotation attribute
     */
    public static final AttributeDefinition ROTATION_ATTRIBUTE = new AttributeDefinition("Rotation",
            "The rotation of the annotation", 7, null);
    // -------------------------------------------------------

    /**
     * System default annotation graphics attribute set
     */
    public static final long GRAPHIC_ATTRIBUTES_ID = 2;
    /**
     * System default annotation graphics attribute set
     */
    public static final String GRAPHIC_ATTRIBUTES_NAME = "GraphicAttributes";
    /**
     * System default annotation graphics attribute set
     */
    public static final String GRAPHIC_ATTRIBUTES_DESCRIPTION = "The graphic attributes";
    /**
     * The default annotation foreground color
     */
    public static final Color FOREGROUND = new Color(102, 102, 0);
    /**
     * The default annotation background color
     */
    public static final Color BACKGROUND = new Color(204, 204, 204);
    // --------------------------------------------------------

    /**
     * Keeps the standard annotation attribute set
     */
    private static AttributeSetDefinition annotationAttributeSet = null;

    // --------------------------------------------------------------------------------------------
    // The legend factory
    // --------------------------------------------------------------------------------------------

    /**
     * Obtain a new instance for an annotation legend
     */
    static Legend createLegend()
    {
        // Each annotation family contributes its graphic attribute entries to one shared legend.
        Legend legend = Legend.create();

        // Add the objects to the legend
        Areas.addToLegend(legend);
        Lines.addLegend(legend);
        Points.addLegend(legend);
        ScaledTexts.addLegendSetup(legend);
        UnscaledTexts.addLegendSetup(legend);

        // Return the legend
        return legend;
    }

    // --------------------------------------------------------------------------------------------
    // The annotation attributes factory
    // --------------------------------------------------------------------------------------------

    /**
     * Get the annotation attributes
     */
    public static AttributeSetDefinition getAnnotationAttributes()
    {
        // Built once on first use and then shared, so every caller gets the same definition. The
        // order of the three adds below fixes the attribute indexes that all accessors in this
        // class rely on.
        if (annotationAttributeSet == null)
        {
            // Create the list of attributes
            ArrayList definitions = new ArrayList();
            // Index order is Type = 0, Description = 1, Rotation = 2. The getters, the setters and
            // the value array in createStandardAttributes all use these positions, so reordering
            // here breaks them together.
            definitions.add(TYPE_ATTRIBUTE);
            definitions.add(DESCRIPTION_ATTRIBUTE);
            definitions.add(ROTATION_ATTRIBUTE);

            // Create the annotation attribute set definition
            annotationAttributeSet = AttributeSetDefinition.create(ANNOTATION_ATTRIBUTES_ID,
                    ANNOTATION_ATTRIBUTES_NAME, ANNOTATION_ATTRIBUTES_DESCRIPTION, definitions);
        }

        return annotationAttributeSet;
    }

    // --------------------------------------------------------------------------------------------
    // Create an object
    // --------------------------------------------------------------------------------------------

    /**
     * Create a new object of one of the annotation types
     */
    public static SpatialInformationObject createObject(long objectId, int type, SpatialObject spatialObject, String text, Point2D centre, ViewDefinition view)
    {
        // The first family whose hasType matches wins, so the type ranges of the families must not
        // overlap. The point, line and area families ignore text and centre. An unknown type
        // throws rather than returning null.
        if (Points.hasType(type))
            return Points.createObject(objectId, type, spatialObject, view);
        if (Lines.hasType(type))
            return Lines.createObject(objectId, type, spatialObject, view);
        if (Areas.hasType(type))
            return Areas.createObject(objectId, type, spatialObject, view);
        if (ScaledTexts.hasType(type))
            return ScaledTexts.createTextObject(objectId, type, spatialObject, text, centre, view);
        if (UnscaledTexts.hasType(type))
            return UnscaledTexts.createTextObject(objectId, type, spatialObject, text, centre, view);

        // Unknown type
        throw new IllegalArgumentException("Annotations : Unknown annotation object type " + type);
    }

    /**
     * Create the attribute set that stores standard annotation attributes for an object
     */
    static AttributeSet createStandardAttributes(int type)
    {
        // Create an attribute set for the new object
        Object[] attributeValues = new Object[] {
                Integer.valueOf(type),
                "",
                Double.valueOf(0)
        };

        // The set is tagged with ANNOTATION_ATTRIBUTES_ID, which is how getStandardAttributes
        // finds it again later. The values follow the definition order: the given type, an empty
        // description and a rotation of 0.
        return AttributeSet.create(getAnnotationAttributes(),
                ANNOTATION_ATTRIBUTES_ID,
                attributeValues,
                true);
    }

    /**
     * Resize an object after its reference scale has changed
     */
    public static void resetSizes(SpatialInformationObject object, ViewDefinition view)
    {
        // Reads the stored Type attribute, so an object lacking standard attributes throws before
        // any dispatch. The else chain means only one family resizes the object.
        int type = getType(object);
        if (Points.hasType(type))
            Points.resetSizes(object, view);
        else
        if (Lines.hasType(type))
            Lines.resetSizes(object, view);
        else
        if (Areas.hasType(type))
            Areas.resetSizes(object, view);
        else
        if (ScaledTexts.hasType(type))
            ScaledTexts.resetSizes(object, view);
        else
        if (UnscaledTexts.hasType(type))
            UnscaledTexts.resetSizes(object, view);
        else
            throw new IllegalArgumentException("Annotations : Unknown annotation object type " + type);
    }

    /**
     * Get the model id for an annotation object
     */
    public static long getModelId(int type)
    {
        // These ids must match the ids each family uses for its model and graphic attribute group;
        // Areas uses 302 in both places. An unknown type throws.
        if (Points.hasType(type))
            return 102L;
        if (Lines.hasType(type))
            return 202L;
        if (Areas.hasType(type))
            return 302L;
        if (ScaledTexts.hasType(type))
            return 402L;
        if (UnscaledTexts.hasType(type))
            return 502L;

        // Unknown type
        throw new IllegalArgumentException("Annotations : Unknown annotation object type " + type);
    }

    // --------------------------------------------------------------------------------------------
    // Attribute accessors
    // --------------------------------------------------------------------------------------------

    /**
     * Get the standard attribute set for an annotation object
     */
    public static AttributeSet getStandardAttributes(SpatialInformationObject object)
    {
        // Returns the first attribute set whose definition id is ANNOTATION_ATTRIBUTES_ID. Every
        // accessor below goes through this method, so an object without that set makes them all
        // throw instead of returning a default.
        for (int i = 0; i < object.getAttributeSetCount(); i++)
            if (object.getAttributeSetAt(i).getSetDefinitionId() == ANNOTATION_ATTRIBUTES_ID)
                return object.getAttributeSetAt(i);

        // Something is wrong here
        throw new RuntimeException("Annotations : No standard attributes found in " + object);
    }

    /**
     * Get the object type for an annotation object
     */
    public static int getType(SpatialInformationObject object)
    {
        AttributeSet attributeSet = getStandardAttributes(object);
        AttributeSetDefinition definition = getAnnotationAttributes();
        // Reads index 0 (Type) and falls back to 0 when the value is not set.
        return attributeSet.getInt4At(object, definition, definition.get(0), 0, 0);
    }

    /**
     * Set the object type for an annotation object
     */
    public static void setType(SpatialInformationObject object, int type)
    {
        AttributeSet attributeSet = getStandardAttributes(object);
        // Writes index 0, the same slot that getType reads.
        attributeSet.setObject(getAnnotationAttributes(), 0, type);
    }

    /**
     * Get the object description for an annotation object
     */
    public static String getDescription(SpatialInformationObject object)
    {
        AttributeSet attributeSet = getStandardAttributes(object);
        AttributeSetDefinition definition = getAnnotationAttributes();
        // Reads index 1 (Description) and falls back to an empty string when the value is not set.
        return attributeSet.getStringAt(object, definition, definition.get(1), 1, "");
    }

    /**
     * Set the object description for an annotation object
     */
    public static void setDescription(SpatialInformationObject object, String description)
    {
        AttributeSet attributeSet = getStandardAttributes(object);
        attributeSet.setObject(getAnnotationAttributes(), 1, description);
    }

    /**
     * Get the object rotation for an annotation object
     */
    public static double getRotation(SpatialInformationObject object)
    {
        AttributeSet attributeSet = getStandardAttributes(object);
        AttributeSetDefinition definition = getAnnotationAttributes();
        // Reads index 2 (Rotation) and falls back to 0 when the value is not set.
        return attributeSet.getFloat8At(object, definition, definition.get(2), 2, 0d);
    }

    /**
     * Set the object rotation for an annotation object
     */
    public static void setRotation(SpatialInformationObject object, double rotation)
    {
        AttributeSet attributeSet = getStandardAttributes(object);
        attributeSet.setObject(getAnnotationAttributes(), 2, rotation);
    }

    /**
     * Test if this annotation is in two or three dimensions
     */
    public static boolean is3D(Model[] models)
    {
        // Returns true on the first coordinate with a non-zero Z, negative values included. An
        // empty models array, or models with no objects, gives false.
        for (Model model : models)
            for (SpatialInformationObject object : model.getObjects())
                for (Coordinate coordinate : object.getSpatialObject().listCoordinates())
                    if (coordinate.getZ() != 0d)
                        return true;

        // All is 0
        return false;
    }

    /**
     * Disable the constructor
     */
    private Annotations()
    {
    }
}
