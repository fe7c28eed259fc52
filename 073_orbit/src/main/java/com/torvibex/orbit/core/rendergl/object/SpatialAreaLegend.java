package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

import java.awt.Color;

/**
 * Line theme legend to be used with spatial areas.
 *
 */
public class SpatialAreaLegend extends SpatialLineLegend {

    /**
     * Default fill color.
     */
    public static final Color FILL_COLOR_DEFAULT = new Color(0xFF9999);

    /**
     * The fill color.
     */
    public static final ParameterDescription PARAM_FILL_COLOR =
            ParameterDescription.create("fillColor",
                    null, 4, ParameterContentType.COLOR,
                    FILL_COLOR_DEFAULT);

    /**
     * The default set of supported parameters.
     */
    public static final ParameterDescription[] PARAMETERS =
            new ParameterDescription[]{PARAM_FILL_COLOR,
                    PARAM_LINE_COLOR, LINE_WIDTH,
                    LINE_TRANSPARENCY};


    /**
     * Creates a new instance with the given parameter set.
     *
     * @param parameters The parameter definitions to use
     */
    public SpatialAreaLegend(ModifierSet parameters) {
        super(parameters);
    }

    /**
     * Returns the fill color.
     *
     * @return The fill color.
     */
    public Color getFillColor() {
        // When the parameters hold no fillColor modifier, the default color given to
        // PARAM_FILL_COLOR is returned.
        Modifier modifier =
                parameters.find(PARAM_FILL_COLOR.getName(), null);
        return modifier == null ? PARAM_FILL_COLOR.getDefaultColor()
                : modifier.unwrapColor();
    }

    /**
     * Sets the fill color.
     *
     * @param fillColor The fillColor to set.
     */
    public void setFillColor(Color fillColor) {
         // Writes into the shared parameter set, so a legend built later on the same set reads the
         // color back. SpatialAreaLayer.updateRenderers builds its legend this way.
         parameters.add(Modifier.wrapColor(PARAM_FILL_COLOR, fillColor));
    }
}
