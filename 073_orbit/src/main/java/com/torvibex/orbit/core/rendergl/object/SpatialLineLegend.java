/*
 * Reads and writes the line color, width and transparency of a line layer as modifiers in a
 * ModifierSet, keyed by the names of the three parameter descriptions. Each getter looks up its
 * modifier by name and falls back to the description's default when none is present; each setter
 * adds a wrapped modifier to the same set.
 */
package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

import java.awt.Color;

public class SpatialLineLegend {
    public static final Color LINE_COLOR_DEFAULT = new Color(-16776961);
    public static final ParameterDescription PARAM_LINE_COLOR = ParameterDescription.create("lineColor", null, 4, ParameterContentType.COLOR, LINE_COLOR_DEFAULT);
    static final ParameterDescription LINE_WIDTH = ParameterDescription.create("lineWidth", null, 2, ParameterContentType.DOUBLE, Double.valueOf(1.0));
    static final ParameterDescription LINE_TRANSPARENCY = ParameterDescription.create("lineTransparency", null, 2, ParameterContentType.DOUBLE, Double.valueOf(1.0));

    /**
     * Exposes the three line descriptions together, in color, width, transparency order.
     */
    public static final ParameterDescription[] PARAMETERS = new ParameterDescription[]{
            PARAM_LINE_COLOR,LINE_WIDTH,LINE_TRANSPARENCY};

    protected ModifierSet parameters;

    /**
     * Keeps the given set itself rather than a copy, so the setters change the caller's set.
     */
    public SpatialLineLegend(ModifierSet parameters) {
        this.parameters=parameters;
    }

    public ModifierSet getParameters() {
        return this.parameters;
    }

    public Color getLineColor() {
        Modifier modifier;
        Color color;

        if ((modifier=this.parameters.find(PARAM_LINE_COLOR.getName(),null))==null) {
            color=PARAM_LINE_COLOR.getDefaultColor();
        } else {
            color=modifier.unwrapColor();
        }
        return color;
    }

    public void setLineColor(Color color) {
        parameters.add(Modifier.wrapColor(PARAM_LINE_COLOR,color));
    }

    /**
     * The layer's readData does not call this getter; with no lineWidth modifier it derives a
     * width from the data bounds instead of this 1.0 default.
     */
    public double getLineWidth() {
        Modifier modifier;
        Double width;
        if ((modifier=this.parameters.find(LINE_WIDTH.getName(),null))==null) {
            width=LINE_WIDTH.getDefaultDouble2();
        } else {
            width=modifier.unwrapDouble();
        }
        return width;
    }

    public void setLineWidth(double width) {
        parameters.add(Modifier.wrapDouble(LINE_WIDTH, width));
    }

    /**
     * The default of 1.0 counts as opaque; the layer's hasTransparency reports transparency only
     * for values below 1.0.
     */
    public double getLineTransparency() {
        Modifier modifier;
        Double transparency;
        if ((modifier=this.parameters.find(LINE_TRANSPARENCY.getName(),null))==null) {
            transparency=LINE_TRANSPARENCY.getDefaultDouble2();
        } else {
            transparency=modifier.unwrapDouble();
        }
        return transparency.doubleValue();
    }

    public void setLineTransparency(double transparency) {
        parameters.add(Modifier.wrapDouble(LINE_TRANSPARENCY,transparency));
    }
}
