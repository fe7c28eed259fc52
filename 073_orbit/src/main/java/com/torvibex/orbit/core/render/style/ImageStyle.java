/*
 * Describes how georeferenced raster images are drawn. Each image parameter (visibility,
 * transparency, bilevel colors, special samples, thematic colors, transparent color, color
 * adjustments, sharpen and grayscale) is published as a ParameterDescription with a default value
 * and often a range. Modifiers for these parameters are kept in an ImageStyleState, and each
 * RenderManager stores its own state. resetModifiers clears that state and prepareForModifierSet
 * fills it; after that, addRenderBounds, render and hasRenderOverlap read each value from its
 * modifier, or from the description default when the modifier is absent. render turns the resolved
 * values into RenderHints and a raster operation list, then draws the image into 2D graphics or
 * into the 3D view buffer.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.surface.HorizontalObject;
import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.modifier.ValueRange;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.image.RasterOperationList;
import com.torvibex.tool.image.RenderHints;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.operation.ColorEnhancementOperation;
import com.torvibex.tool.image.operation.GammaCorrectionOperation;
import com.torvibex.tool.image.operation.ThematicColorOperation;
import com.torvibex.tool.image.operation.TransparentColorOperation;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.awt.Color;
import java.awt.Composite;

/**
 * General image style. Includes parameters that affects only the display
 * of an image.
 */
public final class ImageStyle implements RenderStyle {

    /**
     * Parameter names without a prefix. addParameterDescriptions2 registers them under a
     * caller-given prefix, setHighlightModifiers builds on prefix plus VISIBILITY, and
     * createSpecialSamples looks them up under the fixed "Image." prefix, so renaming one changes
     * all three lookups.
     */
    public static final String
            VISIBILITY = "Visibility",
            TRANSPARENCY = "Transparency",
            FOREGROUND_COLOR = "ForegroundColor",
            BACKGROUND_COLOR = "BackgroundColor",
            FOREGROUND_TRANSPARENCY = "ForegroundTransparency",
            BACKGROUND_TRANSPARENCY = "BackgroundTransparency",
            USE_TRANSPARENT_COLOR = "UseTransparentColor",
            TRANSPARENT_COLOR = "TransparentColor",
            TRANSPARENT_COLOR_MARGIN = "TransparentColorMargin",
            SHARPEN = "Sharpen",
            GRAYSCALE = "Grayscale",
            THEMATIC_COLOR = "ThematicColor",
            HAS_BACKGROUND_SAMPLE = "HasBackgroundSample",
            BACKGROUND_SAMPLE_VALUE = "BackgroundSampleValue",
            BACKGROUND_SAMPLE_COLOR = "BackgroundSampleColor",
            HAS_MISSING_SAMPLE = "HasMissingSample",
            MISSING_SAMPLE_VALUE = "MissingSampleValue",
            MISSING_SAMPLE_COLOR = "MissingSampleColor",
            BRIGHTNESS_ADJUSTMENT = "BrightnessAdjustment", 
            SATURATION_ADJUSTMENT = "SaturationAdjustment", 
            CONTRAST_ADJUSTMENT = "ContrastAdjustment", 
            GAMMA_ADJUSTMENT = "GammaAdjustment";

    /**
     * The allowed values are 0 and 1, and the default is 1. Whenever the resolved value is exactly
     * 0, addRenderBounds, render and hasRenderOverlap all stop early, so a hidden image adds no
     * bounds, draws nothing and reports no overlap.
     */
    public static final ParameterDescription _VISIBILITY
            = ParameterDescription.createValueList(
            VISIBILITY, "The visibility of the image (0=invisible,1=visible)",
            1, ParameterContentType.VISIBILITY,
            1,
            new Integer[]{0,1});

    /**
     * The default is 1.0 (opaque) and the range is 0.0 to 1.0. The consuming methods clamp the
     * resolved value into that range themselves and skip the image when it ends up at 0.0.
     */
    public static final ParameterDescription _TRANSPARENCY
            = ParameterDescription.createTypedMinMax(
            TRANSPARENCY, "The transparency of the image (0.0=invisible,1.0=non-transparent)",
            2, ParameterContentType.TRANSPARENCY,
            1.0, "ABSOLUTE", null,
            0.0, 1.0);

    /**
     * Used only when the image palette has exactly two entries. If no foreground modifier exists,
     * render keeps palette entry 0 rather than this Color.BLACK default.
     */
    public static final ParameterDescription _FOREGROUND_COLOR
            = ParameterDescription.create(
            FOREGROUND_COLOR, "The color of the foreground pixels in bilevel images",
            4, ParameterContentType.COLOR,
            Color.BLACK);

    /**
     * Replaces palette entry 1 of a two-entry palette. As with the foreground, render uses this
     * only when a modifier is present and otherwise keeps the palette's own color.
     */
    public static final ParameterDescription _BACKGROUND_COLOR
            = ParameterDescription.create(
            BACKGROUND_COLOR, "The color of the background pixels in bilevel images",
            4, ParameterContentType.COLOR,
            Color.WHITE);

    /**
     * Read by render only when a foreground color modifier is also set. The value becomes the
     * alpha byte of that color through round(value*255), clamped to 0..255.
     */
    public static final ParameterDescription _FOREGROUND_TRANSPARENCY
            = ParameterDescription.createTypedMinMax(
            FOREGROUND_TRANSPARENCY, "The transparency of the foreground pixels in bilevel images (0.0=invisible,1.0=non-transparent)",
            2, ParameterContentType.TRANSPARENCY,
            1.0, "ABSOLUTE", null,
            0.0, 1.0);

    /**
     * Like the foreground transparency, this is applied only together with a background color
     * modifier, and it fills the alpha byte of palette entry 1.
     */
    public static final ParameterDescription _BACKGROUND_TRANSPARENCY
            = ParameterDescription.createTypedMinMax(
            BACKGROUND_TRANSPARENCY, "The transparency of the background pixels in bilevel images (0.0=invisible,1.0=non-transparent)",
            2, ParameterContentType.TRANSPARENCY,
            0.0, "ABSOLUTE", null,
            0.0, 1.0);

    /**
     * Turns the transparent-color operation on or off. It is off by default, so TRANSPARENT_COLOR
     * and its margin have no effect unless this resolves to a nonzero value.
     */
    public static final ParameterDescription _USE_TRANSPARENT_COLOR
            = ParameterDescription.createValueList(
            USE_TRANSPARENT_COLOR, "Should a certain color be made transparent (0=false,1=true)",
            1, ParameterContentType.BOOLEAN,
            0,
            new Integer[]{0,1});

    /**
     * A single color passed to TransparentColorOperation. The default white is used when the
     * switch is on but no color modifier exists.
     */
    public static final ParameterDescription _TRANSPARENT_COLOR
            = ParameterDescription.create(
            TRANSPARENT_COLOR, "The transparent color of the image",
            4, ParameterContentType.COLOR,
            Color.WHITE);

    /**
     * An integer tolerance passed to TransparentColorOperation alongside the color. The default is
     * 0, which means only the given color itself.
     */
    public static final ParameterDescription _TRANSPARENT_COLOR_MARGIN
            = ParameterDescription.create(
            TRANSPARENT_COLOR_MARGIN, "The margin around the transparent color of the image",
            1, ParameterContentType.INTEGER,
            0);

    /**
     * Passed to RenderHints.setSharpen as a boolean; any nonzero resolved value enables
     * sharpening.
     */
    public static final ParameterDescription _SHARPEN
            = ParameterDescription.createValueList(
            SHARPEN, "Should the image be sharpened? (0=false,1=true)",
            1, ParameterContentType.BOOLEAN,
            0,
            new Integer[]{0,1});

    /**
     * Passed to RenderHints.setGrayscale; any nonzero resolved value enables grayscale output.
     */
    public static final ParameterDescription _GRAYSCALE
            = ParameterDescription.createValueList(
            GRAYSCALE, "Should the image be rendered as a grayscale? (0=false,1=true)",
            1, ParameterContentType.BOOLEAN,
            0,
            new Integer[]{0,1});

    /**
     * Read from the min and max ends of each value range in createThematicColoring, and also
     * serves as the fallback color through the modifier's default value.
     */
    public static final ParameterDescription _THEMATIC_COLOR
            = ParameterDescription.create(
            THEMATIC_COLOR, "The thematic colors of a single-band image",
            4, ParameterContentType.COLOR,
            Color.BLACK);

    /**
     * Enables the background special sample. Unless this resolves to nonzero, the background value
     * and color are never read.
     */
    public static final ParameterDescription _HAS_BACKGROUND_SAMPLE
            = ParameterDescription.createValueList(
            HAS_BACKGROUND_SAMPLE, "Has a 'background' sample been defined? (0=false,1=true)",
            1, ParameterContentType.BOOLEAN,
            0,
            new Integer[]{0,1});

    /**
     * The sample value treated as background. Both render and createSpecialSamples use 0.0 when no
     * modifier exists.
     */
    public static final ParameterDescription _BACKGROUND_SAMPLE_VALUE
            = ParameterDescription.createTyped(
            BACKGROUND_SAMPLE_VALUE, "The value of the 'background' sample",
            2, ParameterContentType.SAMPLE_VALUE,
            0.0, "ABSOLUTE", null);

    /**
     * The color painted for the background sample, white when no modifier exists.
     */
    public static final ParameterDescription _BACKGROUND_SAMPLE_COLOR
            = ParameterDescription.create(
            BACKGROUND_SAMPLE_COLOR, "The color of the 'background' sample",
            4, ParameterContentType.COLOR,
            Color.WHITE);

    /**
     * Enables the missing special sample. It works like HAS_BACKGROUND_SAMPLE but feeds
     * SpecialSamples.setMissing.
     */
    public static final ParameterDescription _HAS_MISSING_SAMPLE
            = ParameterDescription.createValueList(
            HAS_MISSING_SAMPLE, "Has a 'missing' sample been defined? (0=false,1=true)",
            1, ParameterContentType.BOOLEAN,
            0,
            new Integer[]{0,1});

    /**
     * The sample value treated as missing, 0.0 when no modifier exists.
     */
    public static final ParameterDescription _MISSING_SAMPLE_VALUE
            = ParameterDescription.createTyped(
            MISSING_SAMPLE_VALUE, "The value of the 'missing' sample",
            2, ParameterContentType.SAMPLE_VALUE,
            0.0, "ABSOLUTE", null);

    /**
     * The color painted for the missing sample, white when no modifier exists.
     */
    public static final ParameterDescription _MISSING_SAMPLE_COLOR
            = ParameterDescription.create(
            MISSING_SAMPLE_COLOR, "The color of the 'missing' sample",
            4, ParameterContentType.COLOR,
            Color.WHITE);

    /**
     * The default of 0.0 means no change, and the range is -0.5 to 0.5. When brightness,
     * saturation and contrast are all 0.0, no ColorEnhancementOperation is added.
     */
    public static final ParameterDescription _BRIGHTNESS_ADJUSTMENT
            = ParameterDescription.createTypedMinMax(
            BRIGHTNESS_ADJUSTMENT, "The adjustment of the image color brightness",
            2, ParameterContentType.OFFSET,
            0.0, "ABSOLUTE", null,
            -0.5, 0.5);

    /**
     * Passed as the second argument of ColorEnhancementOperation after narrowing to float.
     */
    public static final ParameterDescription _SATURATION_ADJUSTMENT
            = ParameterDescription.createTypedMinMax(
            SATURATION_ADJUSTMENT, "The adjustment of the image color saturation",
            2, ParameterContentType.OFFSET,
            0.0, "ABSOLUTE", null,
            -0.5, 0.5);

    /**
     * Passed as the third argument of ColorEnhancementOperation after narrowing to float.
     */
    public static final ParameterDescription _CONTRAST_ADJUSTMENT
            = ParameterDescription.createTypedMinMax(
            CONTRAST_ADJUSTMENT, "The adjustment of the image color contrast",
            2, ParameterContentType.OFFSET,
            0.0, "ABSOLUTE", null,
            -0.5, 0.5);

    /**
     * The default of 1.0 means no change, and the range is 0.25 to 1.75. A
     * GammaCorrectionOperation is added only when the resolved value differs from exactly 1.0.
     */
    public static final ParameterDescription _GAMMA_ADJUSTMENT
            = ParameterDescription.createTypedMinMax(
            GAMMA_ADJUSTMENT, "The adjustment of the image gamma curve",
            2, ParameterContentType.FACTOR,
            1.0, "ABSOLUTE", null,
            0.25, 1.75);

    /**
     * Holds no fields. All per-render data lives in the ImageStyleState kept by each
     * RenderManager, so one instance can serve several managers.
     */
    public ImageStyle() {
    }

    @Override
    public final String getStyleName() {
        return "ImageStyle";
    }

    @Override
    public final void addParameterDescriptions(ParameterManager manager,String prefix) {
        // Passes true for every flag, but addParameterDescriptions2 checks only addParameters, so
        // this registers all image parameters.
        addParameterDescriptions2(manager,prefix,true,true,true);
    }

    @Override
    public final void addParameterDescriptions2(ParameterManager manager, String prefix, boolean addChildren, boolean addParameters, boolean addSizes) {
        // The children and sizes flags are ignored because this style has no child styles and no
        // size parameters.
        if (addParameters) {
            manager.add(_VISIBILITY.addPrefix(prefix));
            manager.add(_TRANSPARENCY.addPrefix(prefix));
            manager.add(_FOREGROUND_COLOR.addPrefix(prefix));
            manager.add(_BACKGROUND_COLOR.addPrefix(prefix));
            manager.add(_FOREGROUND_TRANSPARENCY.addPrefix(prefix));
            manager.add(_BACKGROUND_TRANSPARENCY.addPrefix(prefix));
            manager.add(_USE_TRANSPARENT_COLOR.addPrefix(prefix));
            manager.add(_TRANSPARENT_COLOR.addPrefix(prefix));
            manager.add(_TRANSPARENT_COLOR_MARGIN.addPrefix(prefix));
            manager.add(_SHARPEN.addPrefix(prefix));
            manager.add(_GRAYSCALE.addPrefix(prefix));
            manager.add(_THEMATIC_COLOR.addPrefix(prefix));
            manager.add(_HAS_BACKGROUND_SAMPLE.addPrefix(prefix));
            manager.add(_BACKGROUND_SAMPLE_VALUE.addPrefix(prefix));
            manager.add(_BACKGROUND_SAMPLE_COLOR.addPrefix(prefix));
            manager.add(_HAS_MISSING_SAMPLE.addPrefix(prefix));
            manager.add(_MISSING_SAMPLE_VALUE.addPrefix(prefix));
            manager.add(_MISSING_SAMPLE_COLOR.addPrefix(prefix));
            manager.add(_BRIGHTNESS_ADJUSTMENT.addPrefix(prefix));
            manager.add(_SATURATION_ADJUSTMENT.addPrefix(prefix));
            manager.add(_CONTRAST_ADJUSTMENT.addPrefix(prefix));
            manager.add(_GAMMA_ADJUSTMENT.addPrefix(prefix));
        }
    }

    @Override
    public final void setHighlightModifiers(ParameterManager manager, String prefix, ModifierSet set, Color c, double width, boolean onlyWire)  {
        // Only wireframe-highlighting is supported for images
        if (onlyWire) {
            // For wire-only highlighting this forces visibility to 1. The color and width
            // arguments are not used, and a highlight that is not wire-only adds no modifier at
            // all.
            set.add(Modifier.createIntModifier(
                    manager, prefix+VISIBILITY, 1));
        }
    }

    /**
     * Get the existing or create a new render state object.
     * @param manager Render manager
     * @return Style state
     */
    private ImageStyleState getOrCreateState(RenderManager manager) {
        ImageStyleState state;
        // The state is looked up with this style as the key and created lazily on first use. Every
        // method that reads modifiers goes through here, so none of them sees a null state.
        if ((state = (ImageStyleState)manager.getRenderState(this)) == null) {
            manager.setRenderState(this,state = new ImageStyleState());
        }
        return state;
    }

    @Override
    public final void resetModifiers(RenderManager manager) {
        ImageStyleState state = getOrCreateState(manager);
        // A chained assignment that sets every modifier slot to null. After a reset, each read
        // falls back to its default until prepareForModifierSet supplies new modifiers.
        state.visibility
                = state.transparency
                = state.foregroundColor = state.backgroundColor
                = state.foregroundTransparency = state.backgroundTransparency
                = state.useTransparentColor = state.transparentColor = state.transparentColorMargin
                = state.sharpen = state.grayscale = state.thematicColor
                = state.hasBackgroundSample = state.backgroundSampleValue = state.backgroundSampleColor
                = state.hasMissingSample = state.missingSampleValue = state.missingSampleColor
                = state.brightnessAdjustment = state.saturationAdjustment = state.contrastAdjustment
                = state.gammaAdjustment = null;
    }

    @Override
    public final void prepareForModifierSet(RenderManager manager, Renderer renderer, String prefix, ModifierSet set) {
        ImageStyleState state = getOrCreateState(manager);
        // Hands the prefix and modifier set to the state. The state's fields are what the
        // render-time methods read afterwards.
        state.findModifiers(prefix, set);
    }

    /**
     * Images add nothing to the render extent here; their area is reported through addRenderBounds
     * instead.
     */
    @Override
    public final void addRenderExtent(RenderManager manager, Renderer renderer, RenderExtent extent) {
    }

    @Override
    public final int getChildStyleCount() {
        // There are zero children, so the two index-based accessors below throw for any index.
        return 0;
    }

    @Override
    public final String getChildStyleParameterNamePrefix(int childStyleIndex) {
        throw new RuntimeException("ImageStyle : The image style has no child styles");
    }

    @Override
    public final RenderStyle getChildStyle(int childStyleIndex) {
        throw new RuntimeException("ImageStyle : The image style has no child styles");
    }

    @Override
    public final RenderStyleProperties getProperties() {
        // There are no properties to return.
        return null;
    }

    @Override
    public final void setProperties(RenderStyleProperties properties) {
        // A null argument is accepted silently so callers can clear properties; any non-null
        // object is rejected with a RuntimeException.
        if (properties != null) {
            throw new RuntimeException("ImageStyle : This style has no properties");
        }
    }

    /**
     * Create a thematic coloring operation out of a {@link Modifier}.
     * @param themeModifier Modifier containing thematic coloring information
     * @return Raster operation for thematic coloring
     */
    public static ThematicColorOperation createThematicColoring(Modifier themeModifier) {
        Color defaultColor;
        // The fallback color for samples outside every theme comes from the modifier's default
        // THEMATIC_COLOR value, or white if it has none.
        if ((defaultColor = (Color)themeModifier.getDefaultPValue(_THEMATIC_COLOR)) == null) {
            defaultColor = Color.white;
        }
        // The array is sized to the full range count. A range skipped by the continue statements
        // below leaves its slot null rather than shrinking the array.
        ThematicColorOperation.Theme[] themes = new ThematicColorOperation.Theme[themeModifier.getValueRangeCount()];
        for (int i=0;i<themes.length;++i) {
            ValueRange range = themeModifier.getValueRange(i);
            Double minValue;
            Double maxValue;
            Color minColor;
            Color maxColor;
            // A range without a minimum sample value is skipped. A missing maximum collapses the
            // range to one value, so a range with min 5 and no max becomes the theme 5..5.
            if ((minValue = (Double)range.getMinAttribute(SpatialImage.META_SAMPLEVALUE)) == null) {
                continue;
            }
            if ((maxValue = (Double)range.getMaxAttribute(SpatialImage.META_SAMPLEVALUE)) == null) {
                maxValue = minValue;
            }
            // A range without a minimum color is skipped too. A missing maximum color reuses the
            // minimum, so for example 10..20 with only green maps the whole span to green.
            if ((minColor = (Color)range.getMinParameter(_THEMATIC_COLOR)) == null) {
                continue;
            }
            if ((maxColor = (Color)range.getMaxParameter(_THEMATIC_COLOR)) == null) {
                maxColor = minColor;
            }
            // Colors are stored as packed ARGB ints from getRGB. For example, the range 10..20
            // from red to blue becomes Theme(10.0, 20.0, red RGB, blue RGB).
            themes[i] = new ThematicColorOperation.Theme(
                    minValue, maxValue, minColor.getRGB(), maxColor.getRGB());
        }
        return new ThematicColorOperation(0,defaultColor.getRGB(),themes);
    }

    public final void addRenderBounds(RenderObject renderObject, Renderer renderer, RenderBounds renderBounds) throws Exception {
        // Applies the same visibility, transparency and type checks as render, but without the
        // manager's transparency filter, so the bounds can include an image that the filter later
        // makes invisible.
        ImageStyleState state = getOrCreateState(renderObject.getRenderManager());
        int visibility = state.visibility== null ? _VISIBILITY.getDefaultInt() : state.visibility.getRenderIntValue(renderObject,renderer);
        if (visibility == 0) {
            return;
        }
        double transparency = state.transparency == null ? _TRANSPARENCY.getDefaultDouble() : state.transparency.getRenderDoubleValue(renderObject,renderer);
        // Clamps the value into 0..1. For example, 1.3 becomes 1.0 and -0.2 becomes 0.0, which
        // then returns without adding bounds.
        if (transparency < 0) {
            transparency = 0.0;
        } else if (transparency > 1) {
            transparency = 1.0;
        }
        if (transparency == 0.0) {
            return;
        }
        SpatialObject object = renderObject.getObject().getSpatialObject();
        if (!(object instanceof SpatialImage)) {
            return;
        }
        // Only SpatialImage objects contribute bounds; any other spatial object is ignored
        // silently.
        renderBounds.add(RenderBounds.fromObject(object));
    }

    public final void render(RenderObject renderObject, Renderer renderer, ViewGraphics graphics) throws Exception {
        RenderManager manager = renderObject.getRenderManager();
        ImageStyleState state = getOrCreateState(manager);
        // The checks here run in order: visibility, then the filtered and clamped transparency,
        // then the object type. Each can end rendering before any hints are built.
        int visibility = state.visibility== null ? _VISIBILITY.getDefaultInt() : state.visibility.getRenderIntValue(renderObject,renderer);
        if (visibility == 0) {
            return;
        }
        double transparency = state.transparency == null ? _TRANSPARENCY.getDefaultDouble() : state.transparency.getRenderDoubleValue(renderObject,renderer);
        // The manager's filter runs before the clamp, so an out-of-range filtered value is still
        // forced into 0..1.
        transparency = manager.filterTransparency(transparency);
        if (transparency < 0) {
            transparency = 0.0;
        } else if (transparency > 1) {
            transparency = 1.0;
        }
        if (transparency == 0.0) {
            return;
        }
        SpatialObject object = renderObject.getObject().getSpatialObject();
        if (!(object instanceof SpatialImage)) {
            return;
        }
        SpatialImage spatialImage = (SpatialImage)object;

        // The hints collect everything the image renderer needs, and opList gathers raster
        // operations in the order they are added. That order is thematic coloring, then
        // transparent color, then enhancement, then gamma.
        RenderHints hints = new RenderHints(spatialImage.getImage());
        RasterOperationList opList = new RasterOperationList();

        // Create color map (for bi-level (binary) images)
        int[] paletteColors = spatialImage.getImage().getColorModel().getColorTable();
        // Only a color table of exactly two entries counts as bilevel. A null table or any other
        // length leaves colorMap null, and no color map is set.
        boolean isBilevel = (paletteColors != null && paletteColors.length == 2);
        int[] colorMap = null;
        if (isBilevel) {
            // Image is bilevel
            int c0 = paletteColors[0];
            int c1 = paletteColors[1];
            if (state.foregroundColor != null) {
                // getRGB() & 0xffffff drops the filtered color's own alpha so the foreground
                // transparency can supply it. For example, red 0xFF0000 with a=0.5 gives
                // round(127.5)=128, or 0x80, and the result is 0x80FF0000.
                c0 = manager.filterColor(state.foregroundColor.getRenderColorValue(renderObject,renderer)).getRGB() & 0xffffff;
                double a = 1.0;
                if (state.foregroundTransparency != null) {
                    a = state.foregroundTransparency.getRenderDoubleValue(renderObject,renderer);
                }
                // Clamps the alpha byte into 0..255 so that an out-of-range transparency cannot
                // spill into the color bits when shifted left by 24.
                int ai = (int)Math.round(a*255.0);
                if (ai < 0) {
                    ai = 0;
                } else if (ai > 255) {
                    ai = 255;
                }
                c0 = c0 | (ai << 24);
            }
            if (state.backgroundColor != null) {
                // Built the same way as c0 but for palette entry 1: the filtered color loses its
                // alpha, and the background transparency, or 1.0 without a modifier, supplies the
                // alpha byte.
                c1 = manager.filterColor(state.backgroundColor.getRenderColorValue(renderObject,renderer)).getRGB() & 0xffffff;
                double a = 1.0;
                if (state.backgroundTransparency != null) {
                    a = state.backgroundTransparency.getRenderDoubleValue(renderObject,renderer);
                }
                int ai = (int)Math.round(a*255.0);
                if (ai < 0) {
                    ai = 0;
                } else if (ai > 255) {
                    ai = 255;
                }
                c1 = c1 | (ai << 24);
            }
            colorMap = new int[]{c0,c1};
        }

        if (colorMap != null) {
            hints.setColorMap(colorMap);
        }

        // Create special sample mapping
        SpecialSamples mapping = new SpecialSamples();
        // Each special sample is enabled only when its flag modifier exists and resolves to
        // nonzero. The value and color then fall back to 0.0 and white.
        boolean hasBackgroundSample = state.hasBackgroundSample== null ? false : (state.hasBackgroundSample.getRenderIntValue(renderObject,renderer) != 0);
        if (hasBackgroundSample) {
            Double bgValue = state.backgroundSampleValue == null ? 0.0 : state.backgroundSampleValue.getRenderDoubleValue(renderObject,renderer);
            Color bgColor = state.backgroundSampleColor == null ? Color.white : state.backgroundSampleColor.getRenderColorValue(renderObject,renderer);
            mapping.setBackground(bgValue, bgColor);
        }
        boolean hasMissingSample = state.hasMissingSample== null ? false : (state.hasMissingSample.getRenderIntValue(renderObject,renderer) != 0);
        if (hasMissingSample) {
            Double msValue = state.missingSampleValue == null ? 0.0 : state.missingSampleValue.getRenderDoubleValue(renderObject,renderer);
            Color msColor = state.missingSampleColor == null ? Color.white : state.missingSampleColor.getRenderColorValue(renderObject,renderer);
            mapping.setMissing(msValue, msColor);
        }
        // The mapping is set on the hints even when neither sample was enabled, in which case it
        // is a freshly constructed, unmodified SpecialSamples.
        hints.setSpecialSamples(mapping);

        // Create operations for thematic coloring
        if (state.thematicColor != null && state.thematicColor.hasAttributeQuery() && state.thematicColor.getValueRangeCount() > 0) {
            opList.add(createThematicColoring(state.thematicColor));
        }

        // Create operation for making some color transparent
        boolean useTransparentColor = state.useTransparentColor== null ? _USE_TRANSPARENT_COLOR.getDefaultInt() != 0 : state.useTransparentColor.getRenderIntValue(renderObject,renderer) != 0;
        if (useTransparentColor) {
            Color c = state.transparentColor == null ? _TRANSPARENT_COLOR.getDefaultColor() : state.transparentColor.getRenderColorValue(renderObject,renderer);
            int m = state.transparentColorMargin == null ? _TRANSPARENT_COLOR_MARGIN.getDefaultInt() : state.transparentColorMargin.getRenderIntValue(renderObject,renderer);
            // The transparent color is passed as a one-element packed RGB array together with the
            // integer margin.
            opList.add(new TransparentColorOperation(new int[]{c.getRGB()},m));
        }

        // Create operation for adjusting colors
        double brightnessA = state.brightnessAdjustment == null ? _BRIGHTNESS_ADJUSTMENT.getDefaultDouble() : state.brightnessAdjustment.getRenderDoubleValue(renderObject,renderer);
        double saturationA = state.saturationAdjustment == null ? _SATURATION_ADJUSTMENT.getDefaultDouble() : state.saturationAdjustment.getRenderDoubleValue(renderObject,renderer);
        double contrastA = state.contrastAdjustment == null ? _CONTRAST_ADJUSTMENT.getDefaultDouble() : state.contrastAdjustment.getRenderDoubleValue(renderObject,renderer);
        // Brightness, saturation and contrast share one operation, added only when at least one of
        // them is nonzero, so default settings add no enhancement step.
        if (brightnessA != 0.0 || saturationA != 0.0 || contrastA != 0.0) {
            opList.add(new ColorEnhancementOperation((float) brightnessA, (float) saturationA, (float) contrastA));
        }
        double gammaA = state.gammaAdjustment == null ? _GAMMA_ADJUSTMENT.getDefaultDouble() : state.gammaAdjustment.getRenderDoubleValue(renderObject,renderer);
        // An exact comparison against 1.0. Any other resolved value, for example 0.8, adds a gamma
        // operation with that factor.
        if (gammaA != 1.0) {
            opList.add( new GammaCorrectionOperation((float)gammaA) );
        }

        // Operations are attached only when at least one was created, so an image with default
        // settings carries no operation list.
        if (opList.size() > 0) {
            hints.setOperations(opList);
        }

        // Sharpen and grayscale fall back to their defaults of 0, so both are off unless a
        // modifier enables them.
        hints.setSharpen((state.sharpen== null ? _SHARPEN.getDefaultInt() : state.sharpen.getRenderIntValue(renderObject,renderer)) != 0);
        hints.setGrayscale(((state.grayscale) == null ? _GRAYSCALE.getDefaultInt() : state.grayscale.getRenderIntValue(renderObject,renderer)) != 0);

        // Instruct the colour and transparency filters to filter the image hints
        manager.filterImageColors(hints);
        manager.filterImageTransparency(hints);

        // Set the transparency
        Composite oldComposite = renderer.getBasicStyle().setComposite(renderObject,renderer,graphics,transparency);

        // Render the image
        if (manager.getViewDefinition().is3D()) {
            // In a 3D view, the image height is taken from a HorizontalObject surface's Z value,
            // or 0.0 for any other surface. The image is then drawn into the manager's view
            // buffer.
            double z = 0.0;
            if (renderObject.getObjectSurface() instanceof HorizontalObject) {
                HorizontalObject surface = ((HorizontalObject)renderObject.getObjectSurface());
                z = surface.getZ();
            }
            spatialImage.render(
                    renderObject,
                    renderObject.getObject(),
                    z,
                    manager.getViewBuffer(),
                    hints
            );
        } else {
            // In a 2D view, the image is drawn directly into the given graphics with the same
            // hints.
            spatialImage.render(
                    manager,
                    renderObject.getObject(),
                    graphics,
                    hints
            );
        }

        // Restore the old composite
        if (oldComposite != null) {
            // The composite is restored only when setComposite returned a previous one.
            graphics.setComposite(oldComposite);
        }
    }

    public final boolean hasRenderOverlap(RenderObject renderObject, Renderer renderer, SPath areaPath, SpatialBounds areaBounds) throws Exception {
        // The tests run from cheapest to most costly: cached render bounds, then visibility and
        // transparency, then image bounds, then polygon overlap.
        RenderManager manager = renderObject.getRenderManager();
        // Scale dependent overlap test
        double scale = manager.getViewDefinition().getInverseScale();
        RenderBounds renderBounds;
        if ((renderBounds = renderObject.getRenderBounds()) != null) {
            // The cached bounds are tested at the view's inverse scale. This test runs only when
            // bounds exist, and a miss here returns false before any modifier is evaluated.
            if (!renderBounds.hasOverlap(scale,areaBounds.getMin2D(),areaBounds.getMax2D())) {
                return false;
            }
        }
        ImageStyleState state = getOrCreateState(manager);
        int visibility = state.visibility == null ? _VISIBILITY.getDefaultInt() : state.visibility.getRenderIntValue(renderObject,renderer);
        if (visibility == 0) {
            return false;
        }
        double transparency = state.transparency == null ? _TRANSPARENCY.getDefaultDouble() : state.transparency.getRenderDoubleValue(renderObject,renderer);
        // Clamped the same way as in addRenderBounds and without the manager's transparency
        // filter, so a value of 0 or below means no overlap.
        if (transparency < 0) {
            transparency = 0.0;
        } else if (transparency > 1) {
            transparency = 1.0;
        }
        if (transparency == 0.0) {
            return false;
        }
        SpatialObject object = renderObject.getObject().getSpatialObject();
        if (!(object instanceof SpatialImage)) {
            return false;
        }
        SpatialImage image = (SpatialImage)object;
        StandardImage sImage = image.getImage();
        // Traces the pixel rectangle (0,0), (w,0), (w,h), (0,h) and maps it into world coordinates
        // with the image's geo transform. For example, a 100x50 image under a transform that
        // scales by 2 and shifts by (1000,2000) spans 1000..1200 by 2000..2100.
        SPath imageBorder = new SPath(CoordinateModel.CM_2D);
        imageBorder.moveTo(new Coord2dDouble(0,0));
        imageBorder.lineTo(new Coord2dDouble(sImage.getWidth(),0));
        imageBorder.lineTo(new Coord2dDouble(sImage.getWidth(),sImage.getHeight()));
        imageBorder.lineTo(new Coord2dDouble(0, sImage.getHeight()));
        imageBorder.close();
        imageBorder.transformAffine(sImage.getGeoTransform());
        SpatialBounds imageBounds = imageBorder.addBounds(new SpatialBounds());
        // If the transformed border yields invalid bounds, no overlap is reported.
        if (!imageBounds.isValid()) {
            return false;
        }
        // A quick box-to-box rejection on the world bounds before any polygon test.
        if (!areaBounds.hasOverlap2D(imageBounds)) {
            return false;
        }
        if (areaPath != null) {
            // When an area path is given, an exact polygon-to-polygon test decides the result, and
            // a null result from Areas.overlap means no overlap.
            if (Areas.overlap(imageBorder,areaPath) == null) {
                return false;
            }
        } else {
            // Without a path, an image whose box lies fully inside the area box overlaps at once.
            // Otherwise the rotated or skewed image border is tested against the area box itself.
            if (areaBounds.containsBox2D(imageBounds)) {
                // Image is fully contained in area box
                return true;
            }
            // Overlap test for image border polygon versus area box(!)
            return Areas.overlap(imageBorder,
                    OBounds2D.fromBounds(areaBounds),
                    true);
        }
        return true;
    }

    /**
     * Create the appropriate mapping of special samples from a legend setup object.
     * @param legendSetup Interface to legend for modifiers
     * @return A new mapping of special samples
     */
    public static SpecialSamples createSpecialSamples(LegendSetup legendSetup) {
        SpecialSamples mapping = new SpecialSamples();
        // No render object exists here, so a fresh ImageRenderer is created only to satisfy the
        // default-value calls. Values come from the modifiers' defaults rather than from
        // per-object evaluation.
        ImageRenderer renderer = new ImageRenderer();
        ModifierSet legendSet = legendSetup.getModifierSet();
        // The modifiers are found under the fixed "Image." prefix, so this works only for legends
        // whose image parameters were registered with that prefix.
        Modifier hasBackgroundSampleM = legendSet.find("Image."+HAS_BACKGROUND_SAMPLE,null);
        Modifier backgroundSampleValueM = legendSet.find("Image."+BACKGROUND_SAMPLE_VALUE,null);
        Modifier backgroundSampleColorM = legendSet.find("Image."+BACKGROUND_SAMPLE_COLOR,null);
        Modifier hasMissingSampleM = legendSet.find("Image."+HAS_MISSING_SAMPLE,null);
        Modifier missingSampleValueM = legendSet.find("Image."+MISSING_SAMPLE_VALUE,null);
        Modifier missingSampleColorM = legendSet.find("Image."+MISSING_SAMPLE_COLOR,null);
        // Mirrors the special-sample logic in render, with the same fallbacks of 0.0 and white. A
        // legend without these modifiers gets an empty mapping.
        boolean hasBackgroundSample = (hasBackgroundSampleM == null ? false : hasBackgroundSampleM.getIntDefaultValue(null,renderer) != 0);
        if (hasBackgroundSample) {
            Double bgValue = backgroundSampleValueM==null ? 0.0 : backgroundSampleValueM.getDoubleDefaultValue(null,renderer);
            Color bgColor = backgroundSampleColorM==null ? Color.white : backgroundSampleColorM
                        .getColorDefaultValue(null,renderer);
            mapping.setBackground(bgValue, bgColor);
        }
        // The missing sample follows the same rule as the background sample: its flag must exist
        // and be nonzero before its value and color are read.
        boolean hasMissingSample = (hasMissingSampleM == null ? false : hasMissingSampleM.getIntDefaultValue(null,renderer) != 0);
        if (hasMissingSample) {
            Double msValue = missingSampleValueM==null ? 0.0 : missingSampleValueM.getDoubleDefaultValue(null,renderer);
            Color msColor = missingSampleColorM==null ? Color.white : missingSampleColorM
                    .getColorDefaultValue(null,renderer);
            mapping.setMissing(msValue, msColor);
        }
        return mapping;
    }

}
