/*
 * Declares the shadow parameter names, their descriptions with defaults, and the two shadow type
 * values. addParameterDescriptions registers every description under a caller-given prefix.
 * getShadowParameters reads the type, light angle and length for one render object from the
 * modifiers held in a ShadowParametersState. For each of the three, a null modifier means the
 * description's default is used; otherwise the modifier is evaluated for the render object and
 * renderer.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.tool.Colors;

import java.util.HashMap;

/**
 * This class contains the parameters for shadow rendering.
 */
public final class ShadowParameters {

    /**
     * These names carry no prefix. ShadowParametersState.findModifiers prepends its prefix to
     * them, and the map from getShadowParameters uses them bare as keys.
     */
    public static final String TYPE = "Type";
    public static final String VISIBILITY = "Visibility";
    public static final String TRANSPARENCY = "Transparency";
    public static final String DIRECTION = "Direction";
    public static final String DISTANCE = "Distance";
    public static final String COLOR = "Color";
    public static final String BLUR_ITERATIONS = "BlurIterations";
    public static final String LIGHT_ANGLE = "LightAngle";
    public static final String LENGTH = "Length";

    // Shadow type constants

    public static final int TYPE_DROP = 0;
    /**
     * Values 0 and 1 are the only entries in the value list of _TYPE, which defaults to 0.
     */
    public static final int TYPE_PERSPECTIVE = 1;

    // Parameter descriptions

    public static final ParameterDescription _TYPE =
        ParameterDescription.createValueList(TYPE,
            "The type of the shadow", 1, ParameterContentType.SHADOW_TYPE, 0,
            new Integer[]{ 0, 1 });

    /**
     * With a default of false, the shadow stays hidden unless a modifier sets the visibility.
     */
    public static final ParameterDescription _VISIBILITY =
        ParameterDescription.createBoolean(VISIBILITY,
            "The visibility of the shadow (0=invisible,1=visible)",
            ParameterContentType.VISIBILITY, false);

    public static final ParameterDescription _TRANSPARENCY =
        ParameterDescription.createTransparency(TRANSPARENCY,
            "The transparency of the shadow (0.0=invisible,1.0=non-transparent)",
            0.8);

    public static final ParameterDescription _DIRECTION =
        ParameterDescription.createTyped(DIRECTION,
            "The direction of the shadow",
            2,
            ParameterContentType.ORIENTATION,
            -45.0,
            "ABSOLUTE",
            "DEG");

    public static final ParameterDescription _DISTANCE =
        ParameterDescription.createTyped(DISTANCE,
            "The distance of the shadow",
            2,
            ParameterContentType.SIZE,
            3.0,
            "UNSCALED",
            "POINT");

    public static final ParameterDescription _COLOR =
        ParameterDescription.create(COLOR,
            "The color of the shadow",
            4,
            ParameterContentType.COLOR,
            Colors.fromRGB(50, 50, 50));

    /**
     * The default is 3 iterations; the two trailing integers 1 and 10 follow it in the
     * createMinMax call.
     */
    public static final ParameterDescription _BLUR_ITERATIONS =
        ParameterDescription.createMinMax(BLUR_ITERATIONS,
            "The number of blur iterations (0=no blur,5=very blur)",
            1,
            ParameterContentType.ITERATIONS,
            3,
            1,
            10);

    /**
     * getShadowParameters reads this angle and _LENGTH whatever the type is, so a drop shadow's
     * map holds them too.
     */
    public static final ParameterDescription _LIGHT_ANGLE =
        ParameterDescription.createTyped(LIGHT_ANGLE,
            "The light angle of the perspective shadow",
            2,
            ParameterContentType.ORIENTATION,
            45.0,
            "ABSOLUTE",
            "DEG");

    public static final ParameterDescription _LENGTH =
        ParameterDescription.createTyped(LENGTH,
            "The length factor of the perspective shadow",
            2,
            ParameterContentType.FACTOR,
            0.5,
            "ABSOLUTE",
            null);

    /**
     * The constructor is private. The class contains only static methods
     * and fields.
     */
    private ShadowParameters() {
        // Nothing
    }

    /**
     * Add all the parameter descriptions of this class. The parameter
     * names are using the given prefix.
     *
     * @param manager The parameter manager.
     * @param prefix The parameter names prefix.
     */
    public static void addParameterDescriptions(ParameterManager manager,
                                                String prefix) {
        // Every registered name must match what findModifiers builds from the same prefix, or the
        // modifier lookups find nothing and defaults apply.
        manager.add(_TYPE.addPrefix(prefix));
        manager.add(_VISIBILITY.addPrefix(prefix));
        manager.add(_TRANSPARENCY.addPrefix(prefix));
        manager.add(_DIRECTION.addPrefix(prefix));
        manager.add(_DISTANCE.addPrefix(prefix));
        manager.add(_COLOR.addPrefix(prefix));
        manager.add(_BLUR_ITERATIONS.addPrefix(prefix));
        manager.add(_LIGHT_ANGLE.addPrefix(prefix));
        manager.add(_LENGTH.addPrefix(prefix));
    }

    /**
     * Obtain the shadow map for rendering.
     *
     * @param renderObject The object being rendered.
     * @param renderer The renderer.
     * @param state The current state.
     * @return The shadow parameters map.
     * @throws Exception Unable to get a value.
     */
    public static HashMap<String, Object> getShadowParameters(
                             RenderObject renderObject,
                             Renderer renderer,
                             ShadowParametersState state) throws Exception {
        // A new map is built on each call, so callers may keep or change it without affecting
        // later calls.
        HashMap<String, Object> map = new HashMap<String, Object>();

        // Extract parameters

        int type = state.type == null ?
                          _TYPE.getDefaultInt() :
                          state.type.getRenderIntValue(
                              renderObject, renderer);

        // This default and the length default below are read through the render manager, while the
        // type default above is read without it.
        double lightAngle = state.lightAngle == null ?
               _LIGHT_ANGLE.getRenderDefaultDouble(
                   renderObject.getRenderManager()) :
               state.lightAngle.getRenderDoubleValue(renderObject, renderer);

        double length = state.length == null ?
               _LENGTH.getRenderDefaultDouble(
                                   renderObject.getRenderManager()) :
               state.length.getRenderDoubleValue(renderObject, renderer);

        // Set in map

        map.put(TYPE, type);
        // The int and doubles are stored boxed as Integer and Double, so readers must cast to
        // those types.
        map.put(LIGHT_ANGLE, lightAngle);
        map.put(LENGTH, length);

        // The map holds only three entries, keyed TYPE, LIGHT_ANGLE and LENGTH; the other shadow
        // modifiers are not read here.
        return map;
    }

}
