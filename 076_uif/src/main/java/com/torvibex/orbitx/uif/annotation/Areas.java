/*
 * Defines the area annotation types (free, rectangle, circle, codes 301 to 303), their outline and
 * fill graphic attributes with defaults, and the attribute group under model id 302 that draws
 * them with a PathRenderer. Annotations dispatches to this class through hasType to build models
 * and legends, create objects and rescale them. createObject only accepts a SpatialPath, attaches
 * the standard annotation attribute set followed by the graphic set, and when a view is given
 * applies resetSizes so that outline width and dash pattern follow the view's render-to-system
 * scale.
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
 * Area annotations are of type Path.
 */
public final class Areas {

    /**
     * Freehand defined areas
     */
    public static final int TYPE_FREE = 301;
    /**
     * Rectangle areas defined by 2 corners
     */
    public static final int TYPE_RECTANGLE = 302;
    /**
     * Circles defined by a centre and a point on the circle
     */
    public static final int TYPE_CIRCLE    = 303;
    // ---------------------------------------------------------

    /**
     * List of the objects types
     */
    static final int[] types = new int[] {
            TYPE_FREE, TYPE_RECTANGLE, TYPE_CIRCLE
    };
    // ---------------------------------------------------------

    /**
     * Graphic attributes
     */
    public static final GraphicAttribute VISIBILITY = new GraphicAttribute("Outline.Visibility", Integer.valueOf(1), true, true);
    /**
     * Colours are stored as packed RGB integers, taken from the shared Annotations foreground here
     * and the Annotations background for the fill colour.
     */
    public static final GraphicAttribute COLOR = new GraphicAttribute("Outline.Color", new Integer(Annotations.FOREGROUND.getRGB()), true, true);
    public static final GraphicAttribute TRANSPARENCY = new GraphicAttribute("Outline.Transparency", Double.valueOf(1.0), false, false);
    /**
     * The 1.0 defaults of WIDTH and PATTERN_LENGTH are replaced by resetSizes whenever the object
     * is created with a view or its reference scale changes.
     */
    public static final GraphicAttribute WIDTH = new GraphicAttribute("Outline.Width", Double.valueOf(1.0), "SCALED", true, true);
    public static final GraphicAttribute PATTERN_NAME = new GraphicAttribute("Outline.PatternName", "SOLID", true, true);
    public static final GraphicAttribute PATTERN_LENGTH = new GraphicAttribute("Outline.PatternLength", Double.valueOf(1.0), "SCALED", true, true);
    public static final GraphicAttribute FILL_VISIBILITY = new GraphicAttribute("Fill.Visibility", Integer.valueOf(1), true, true);
    public static final GraphicAttribute FILL_COLOR = new GraphicAttribute("Fill.Color", new Integer(Annotations.BACKGROUND.getRGB()), true, true);
    /**
     * Fill transparency defaults to 0.5 while the outline uses 1.0.
     */
    public static final GraphicAttribute FILL_TRANSPARENCY = new GraphicAttribute("Fill.Transparency", Double.valueOf(0.5), true, true);
    public static final GraphicAttribute FILL_TEXTURE = new GraphicAttribute("Fill.TextureImageName", "", true, true);
    // ---------------------------------------------------------

    /**
     * Graphic attribute group
     */
    public static final GraphicAttributes ATTRIBUTES = new GraphicAttributes(
            302L,
            new PathRenderer(),
            new GraphicAttribute[] {
                    VISIBILITY,
                    COLOR,
                    TRANSPARENCY,
                    WIDTH,
                    PATTERN_NAME,
                    PATTERN_LENGTH,
                    FILL_VISIBILITY,
                    FILL_COLOR,
                    FILL_TRANSPARENCY,
                    FILL_TEXTURE
            }
    );
    // ---------------------------------------------------------

    /**
     * Disable the constructor
     */
    private Areas()
    {
    }

    /**
     * Test if the given type is an area type
     */
    public static boolean hasType(int type)
    {
        // Annotations tests Points and Lines before this method, so a type code that one of them
        // also claims would never be routed to Areas.
        switch (type)
        {
            case TYPE_FREE:
            case TYPE_RECTANGLE:
            case TYPE_CIRCLE:
                return true;
            default:
                return false;
        }
    }

    // -----------------------------------------------------------------------------------------
    // Factory
    // -----------------------------------------------------------------------------------------

    /**
     * Obtain a new instance for the area annotations
     */
    static ModelDefinition createModelDefinition()
    {
        // The order of the definitions matches the attribute sets built in createObject: the
        // standard annotation set first, then the graphic set.
        ArrayList definitions = new ArrayList();
        definitions.add(Annotations.getAnnotationAttributes());
        definitions.add(ATTRIBUTES.getAttributeSetDefinition());

        // Create the model
        return ModelDefinition.create(
                302L,
                "Areas",
                Annotations.COORDINATE_MODEL,
                6,
                Annotations.VERSION,
                (AttributeSetDefinition[]) definitions.toArray(new AttributeSetDefinition[0]));
    }

    /**
     * Add this to a legend
     */
    static void addToLegend(Legend legend)
    {
        // The legend entries come from the same attribute group used to style the objects, so the
        // legend and the drawn areas share one set of defaults.
        ATTRIBUTES.addLegend(legend);
    }

    /**
     * Create an area with its default style
     */
    static SpatialInformationObject createObject(long objectId, int pointType, SpatialObject spatialObject, ViewDefinition viewDefinition)
    {
        // Check the type
        if (!hasType(pointType))
            throw new RuntimeException("Areas : Not an area type " + pointType);

        // Check the spatial object is a path
        if (!(spatialObject instanceof SpatialPath))
            throw new RuntimeException("Areas : Expected path spatial object, not " + spatialObject);

        // Create an attribute set for the new object
        AttributeSet[] attributeSets = new AttributeSet[] {
                Annotations.createStandardAttributes(pointType),
                ATTRIBUTES.createAttributeSet()
        };

        // Create the data set object
        SpatialInformationObject object = new SpatialInformationObject(objectId, spatialObject, attributeSets);

        // Reset the size
        if (viewDefinition != null)
            resetSizes(object, viewDefinition);

        // Return the data set object
        return object;
    }

    /**
     * Resize an object after its reference scale has changed
     */
    public static void resetSizes(SpatialInformationObject object, ViewDefinition view)
    {
        // Sizes are given in render units and turned into system units; for example a scale of 0.5
        // gives a width of 1.0 and a pattern length of 15.0.
        double scale = view.getWorkSet().getRenderToSystemScale();
        // The view must not be null here; createObject only calls this method when a view
        // definition is present.
        WIDTH.setValue(object, new Double(2 * scale));
        PATTERN_LENGTH.setValue(object, new Double(30 * scale));
    }
}
