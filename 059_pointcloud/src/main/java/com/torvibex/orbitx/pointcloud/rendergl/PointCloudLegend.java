/*
 * Gives typed access to the drawing options of a point cloud layer, which are stored as modifiers
 * in a ModifierSet. The static ParameterDescription constants name each option and hold its
 * default. The getters read the set through get, getInt and getDouble, and fall back on each
 * description's default when no value is stored. The setters add a new Modifier to the set. The
 * renderer builds a legend over the request's modifiers every frame, so a value set here shows up
 * in the next frame drawn from that set.
 */
package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.tool.Colors;

import java.awt.Color;

/**
 * The legend of a point cloud GL layer: typed access to the legend parameters (a modifier set)
 * that control how the points are colored and drawn.
 */
public final class PointCloudLegend
{
    /** Color types. */
    public static final int COLOR_FIXED = 0;
    /**
     * These values are passed unchanged to the shader, which compares uniform_colorMode with 1 to
     * 5. Any other value, including COLOR_FIXED, keeps the first color of the ramp.
     */
    public static final int COLOR_RGB = 1;
    public static final int COLOR_INTENSITY = 2;
    public static final int COLOR_HEIGHT = 3;
    public static final int COLOR_DISTANCE = 4;
    public static final int COLOR_LEVEL = 5;

    /** Threshold modes, above or below the threshold height. */
    public static final int THRESHOLD_NORMAL = 0;
    /**
     * The shader compares these modes as floats with 1.0 and 2.0. THRESHOLD_NORMAL, or any other
     * value, leaves the point's color as it is.
     */
    public static final int THRESHOLD_COLOR = 1;
    public static final int THRESHOLD_HIDDEN = 2;

    /** Ramp styles: the range of the points in view, the global range, or a repeating range. */
    public static final int RAMP_VIEW = 0;
    /**
     * RAMP_GLOBAL uses the global min and max only when both are stored. Otherwise the renderer
     * falls back to the full intensity range or the file's height bounds. RAMP_RANGE repeats only
     * when the range size is above zero.
     */
    public static final int RAMP_GLOBAL = 1;
    public static final int RAMP_RANGE = 2;

    /**
     * The default is RGB. When the pool carries no colors, the renderer turns RGB into intensity
     * coloring.
     */
    public static final ParameterDescription PARAM_COLOR = ParameterDescription.createValueList("PointCloud.Color",
        "The coloring (0=fixed,1=RGB,2=intensity,3=height,4=distance,5=level)", 1, ParameterContentType.INTEGER_CHOICE,
        COLOR_RGB, new Integer[] {0, 1, 2, 3, 4, 5});
    /**
     * getColorMap splits this text on ';'. The renderer uses at most its first eight colors, and
     * the first color also serves as the fixed color.
     */
    public static final ParameterDescription PARAM_COLOR_MAP = ParameterDescription.create("PointCloud.ColorMap",
        "The colors of the color ramp, separated by ';'", 3, ParameterContentType.STRING, "0.0.200;0.200.200;0.200.0;200.200.0;200.0.0");
    /**
     * The boolean options are read through getInt and are true when the value is nonzero; their
     * setters store 1 or 0.
     */
    public static final ParameterDescription PARAM_EDL = ParameterDescription.createBoolean("PointCloud.EDL",
        "Eye-dome lighting", ParameterContentType.BOOLEAN, false);
    public static final ParameterDescription PARAM_THRESHOLD_ENABLED = ParameterDescription.createBoolean("PointCloud.ThresholdEnabled",
        "Color or hide the points above or below a height", ParameterContentType.BOOLEAN, false);
    /**
     * The shader compares this height with the point's absolute z, which is its pool-relative z
     * plus the pool origin z.
     */
    public static final ParameterDescription PARAM_THRESHOLD_Z = ParameterDescription.create("PointCloud.ThresholdZ",
        "The threshold height", 2, ParameterContentType.DOUBLE, 0.0d);
    public static final ParameterDescription PARAM_THRESHOLD_COLOR = ParameterDescription.create("PointCloud.ThresholdColor",
        "The color of the points beyond the threshold", 4, ParameterContentType.COLOR, Color.RED);
    public static final ParameterDescription PARAM_THRESHOLD_ABOVE_MODE = ParameterDescription.create("PointCloud.ThresholdAboveMode",
        "The points above the threshold (0=normal,1=colored,2=hidden)", 1, ParameterContentType.INTEGER, THRESHOLD_NORMAL);
    public static final ParameterDescription PARAM_THRESHOLD_BELOW_MODE = ParameterDescription.create("PointCloud.ThresholdBelowMode",
        "The points below the threshold (0=normal,1=colored,2=hidden)", 1, ParameterContentType.INTEGER, THRESHOLD_NORMAL);
    public static final ParameterDescription PARAM_HIDE_POINTS = ParameterDescription.createBoolean("PointCloud.HidePoints",
        "Hide the points", ParameterContentType.BOOLEAN, false);
    public static final ParameterDescription PARAM_INTENSITY_MODULATION = ParameterDescription.createBoolean("PointCloud.IntensityModulation",
        "Modulate the colors with the intensity", ParameterContentType.BOOLEAN, false);
    public static final ParameterDescription PARAM_DISTANCE_MODULATION = ParameterDescription.createBoolean("PointCloud.DistanceModulation",
        "Modulate the colors with the distance", ParameterContentType.BOOLEAN, false);
    public static final ParameterDescription PARAM_SIZE_MODIFIER = ParameterDescription.create("PointCloud.SizeModifier",
        "The point size in pixels", 1, ParameterContentType.INTEGER, 1);
    public static final ParameterDescription PARAM_BRIGHTNESS = ParameterDescription.create("PointCloud.Brightness",
        "The brightness factor of the colors", 2, ParameterContentType.FACTOR, 1.0d);
    /**
     * With 0 the fragment shader discards nothing. When no view distance statistics are valid,
     * this value also ends the distance ramp.
     */
    public static final ParameterDescription PARAM_CLIP_DISTANCE = ParameterDescription.create("PointCloud.ClipDistance",
        "The clip distance (0 for none)", 2, ParameterContentType.DOUBLE, 0.0d);
    /**
     * This takes effect only in RGB mode and only when the pool holds intensity. Points below the
     * limit are drawn in grey from their intensity.
     */
    public static final ParameterDescription PARAM_RGB_ABOVE_INTENSITY = ParameterDescription.create("PointCloud.RgbAboveIntensity",
        "Show RGB only above this intensity (0..1), intensity below (0 for always RGB)", 2, ParameterContentType.DOUBLE, 0.0d);
    /**
     * The renderer clamps this value to 0..1 and turns on blending only when it is below 1.
     */
    public static final ParameterDescription PARAM_TRANSPARENCY = ParameterDescription.create("PointCloud.Transparency",
        "The transparency of the points (0.0=invisible,1.0=non-transparent)", 2, ParameterContentType.TRANSPARENCY, 1.0d);
    public static final ParameterDescription PARAM_RAMP_STYLE = ParameterDescription.create("PointCloud.RampStyle",
        "The color ramp range (0=view,1=global,2=repeating range)", 1, ParameterContentType.INTEGER, RAMP_VIEW);
    /**
     * In the shader the ramp position is fract(value/size + offset). For example, with size 10,
     * offset 0.25 and z 12.5, the position is fract(1.5) = 0.5, the middle of the ramp.
     */
    public static final ParameterDescription PARAM_RAMP_RANGE_OFFSET = ParameterDescription.create("PointCloud.RampRangeOffset",
        "The offset of the repeating range (0..1)", 2, ParameterContentType.DOUBLE, 0.0d);
    public static final ParameterDescription PARAM_RAMP_RANGE_SIZE = ParameterDescription.create("PointCloud.RampRangeSize",
        "The size of the repeating range", 2, ParameterContentType.DOUBLE, 10.0d);
    /**
     * In intensity mode the global range is divided by the data model's maximum intensity. In
     * height mode it is used as absolute heights.
     */
    public static final ParameterDescription PARAM_GLOBAL_MIN = ParameterDescription.create("PointCloud.GlobalMin",
        "The minimum of the global range", 2, ParameterContentType.DOUBLE, 0.0d);
    public static final ParameterDescription PARAM_GLOBAL_MAX = ParameterDescription.create("PointCloud.GlobalMax",
        "The maximum of the global range", 2, ParameterContentType.DOUBLE, 0.0d);
    /**
     * Both times are absolute. The renderer subtracts the pool time origin, and it filters only
     * when both ends are stored and the pool carries time.
     */
    public static final ParameterDescription PARAM_TIME_MIN = ParameterDescription.create("PointCloud.TimeMin",
        "The first GPS time of the points shown", 2, ParameterContentType.DOUBLE, 0.0d);
    public static final ParameterDescription PARAM_TIME_MAX = ParameterDescription.create("PointCloud.TimeMax",
        "The last GPS time of the points shown", 2, ParameterContentType.DOUBLE, 0.0d);

    /** The legend parameters. */
    private ModifierSet parameters;

    /**
     * A legend over legend parameters, which it reads and changes.
     * @param parameters Legend parameters, or null for none
     */
    public PointCloudLegend(ModifierSet parameters)
    {
        // A null set is replaced by an empty one, so every getter returns its default. A given set
        // is kept by reference, so the setters change it for its holder as well.
        this.parameters = (parameters == null) ? new ModifierSet() : parameters;
    }

    /**
     * The legend parameters.
     * @return Modifier set
     */
    public final ModifierSet getParameters()
    {
        return parameters;
    }

    private Object get(ParameterDescription parameter)
    {
        // The typed helpers below convert this raw value and fall back on the description's own
        // default.
        return parameters.getDefaultValue(parameter);
    }

    private void set(ParameterDescription parameter, Object value)
    {
        // Each call adds a freshly created modifier for the parameter to the set.
        parameters.add(Modifier.create(parameter, value));
    }

    private int getInt(ParameterDescription parameter)
    {
        // Used for the integer options and for the booleans, which are stored as 1 or 0.
        return ParameterDescription.toIntegerValue(get(parameter), parameter.getDefaultInt());
    }

    private double getDouble(ParameterDescription parameter)
    {
        return ParameterDescription.toDoubleValue(get(parameter), parameter.getDefaultDouble());
    }

    private boolean has(ParameterDescription parameter)
    {
        // hasGlobalMinMax and hasTimeMinMax use this check. Without it, the getters' default of 0
        // could not be told apart from a stored 0.
        return parameters.peekModifier(parameter) != null;
    }

    private void remove(ParameterDescription parameter)
    {
        // Sets the parameter's modifier to null. has() tests the same entry through peekModifier.
        parameters.setModifier(parameter, null);
    }

    public final int getColor() { return getInt(PARAM_COLOR); }
    public final void setColor(int color) { set(PARAM_COLOR, color); }

    /**
     * The colors of the color ramp.
     * @return Colors, at least one
     */
    public final Color[] getColorMap()
    {
        // An empty text still splits into one empty piece, so the array always has at least one
        // entry. Each piece is parsed with white as the fallback passed to parseColor.
        String[] texts = ParameterDescription.toStringValue(get(PARAM_COLOR_MAP), "").split(";");
        Color[] colors = new Color[texts.length];
        for (int i = 0; i < texts.length; i++)
            colors[i] = Colors.parseColor(texts[i], Color.WHITE);
        return colors;
    }

    public final void setColorMap(Color[] colors)
    {
        StringBuilder text = new StringBuilder();
        for (Color color : colors)
        {
            // A separator goes before every color except the first, so three colors give two ';'.
            // A null color is written as white, and an empty array stores an empty text, which
            // reads back as one color.
            if (text.length() > 0) text.append(';');
            text.append(Colors.toString((color == null) ? Color.WHITE : color));
        }
        set(PARAM_COLOR_MAP, text.toString());
    }

    public final boolean getEDL() { return getInt(PARAM_EDL) != 0; }
    public final void setEDL(boolean edl) { set(PARAM_EDL, edl ? 1 : 0); }

    public final boolean getTresholdEnabled() { return getInt(PARAM_THRESHOLD_ENABLED) != 0; }
    public final void setTresholdEnabled(boolean enabled) { set(PARAM_THRESHOLD_ENABLED, enabled ? 1 : 0); }
    public final double getTresholdZ() { return getDouble(PARAM_THRESHOLD_Z); }
    public final void setTresholdZ(double z) { set(PARAM_THRESHOLD_Z, z); }
    public final Color getTresholdColor() { return ParameterDescription.toColorValue(get(PARAM_THRESHOLD_COLOR), Color.RED); }
    /**
     * A null color is stored as red, the same fallback the getter uses.
     */
    public final void setTresholdColor(Color color) { set(PARAM_THRESHOLD_COLOR, (color == null) ? Color.RED : color); }
    public final int getTresholdAboveMode() { return getInt(PARAM_THRESHOLD_ABOVE_MODE); }
    public final void setTresholdAboveMode(int mode) { set(PARAM_THRESHOLD_ABOVE_MODE, mode); }
    public final int getTresholdBelowMode() { return getInt(PARAM_THRESHOLD_BELOW_MODE); }
    public final void setTresholdBelowMode(int mode) { set(PARAM_THRESHOLD_BELOW_MODE, mode); }

    public final boolean getHidePoints() { return getInt(PARAM_HIDE_POINTS) != 0; }
    public final void setHidePoints(boolean hide) { set(PARAM_HIDE_POINTS, hide ? 1 : 0); }

    public final boolean getIntensityModulation() { return getInt(PARAM_INTENSITY_MODULATION) != 0; }
    public final void setIntensityModulation(boolean modulation) { set(PARAM_INTENSITY_MODULATION, modulation ? 1 : 0); }

    public final boolean getDistanceModulation() { return getInt(PARAM_DISTANCE_MODULATION) != 0; }
    public final void setDistanceModulation(boolean modulation) { set(PARAM_DISTANCE_MODULATION, modulation ? 1 : 0); }

    /**
     * The renderer draws points at least 1 pixel wide, whatever is stored here.
     */
    public final int getSizeModifier() { return getInt(PARAM_SIZE_MODIFIER); }
    public final void setSizeModifier(int size) { set(PARAM_SIZE_MODIFIER, size); }

    public final double getBrightness() { return getDouble(PARAM_BRIGHTNESS); }
    public final void setBrightness(double brightness) { set(PARAM_BRIGHTNESS, brightness); }

    public final double getClipDistance() { return getDouble(PARAM_CLIP_DISTANCE); }
    public final void setClipDistance(double distance) { set(PARAM_CLIP_DISTANCE, distance); }

    public final double getRgbAboveIntensity() { return getDouble(PARAM_RGB_ABOVE_INTENSITY); }
    public final void setRgbAboveIntensity(double intensity) { set(PARAM_RGB_ABOVE_INTENSITY, intensity); }

    public final double getTransparency() { return getDouble(PARAM_TRANSPARENCY); }
    public final void setTransparency(double transparency) { set(PARAM_TRANSPARENCY, transparency); }

    public final int getRampStyle() { return getInt(PARAM_RAMP_STYLE); }
    public final void setRampStyle(int style) { set(PARAM_RAMP_STYLE, style); }
    public final double getRampRangeOffset() { return getDouble(PARAM_RAMP_RANGE_OFFSET); }
    public final void setRampRangeOffset(double offset) { set(PARAM_RAMP_RANGE_OFFSET, offset); }
    public final double getRampRangeSize() { return getDouble(PARAM_RAMP_RANGE_SIZE); }
    public final void setRampRangeSize(double size) { set(PARAM_RAMP_RANGE_SIZE, size); }

    /** True when both ends of the global range are set. */
    public final boolean hasGlobalMinMax() { return has(PARAM_GLOBAL_MIN) && has(PARAM_GLOBAL_MAX); }
    /**
     * When unset these return 0, so callers check hasGlobalMinMax first.
     */
    public final double getGlobalMin() { return getDouble(PARAM_GLOBAL_MIN); }
    public final void setGlobalMin(double min) { set(PARAM_GLOBAL_MIN, min); }
    public final double getGlobalMax() { return getDouble(PARAM_GLOBAL_MAX); }
    public final void setGlobalMax(double max) { set(PARAM_GLOBAL_MAX, max); }
    /**
     * Both ends are removed together, so hasGlobalMinMax turns false.
     */
    public final void clearGlobalMinMax() { remove(PARAM_GLOBAL_MIN); remove(PARAM_GLOBAL_MAX); }

    /** True when both ends of the time range are set. */
    public final boolean hasTimeMinMax() { return has(PARAM_TIME_MIN) && has(PARAM_TIME_MAX); }
    /**
     * When unset these return 0; the renderer reads them only when hasTimeMinMax is true.
     */
    public final double getTimeMin() { return getDouble(PARAM_TIME_MIN); }
    public final void setTimeMin(double time) { set(PARAM_TIME_MIN, time); }
    public final double getTimeMax() { return getDouble(PARAM_TIME_MAX); }
    public final void setTimeMax(double time) { set(PARAM_TIME_MAX, time); }
    public final void clearTimeMinMax() { remove(PARAM_TIME_MIN); remove(PARAM_TIME_MAX); }
}
