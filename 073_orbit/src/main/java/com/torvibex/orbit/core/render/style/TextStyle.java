/*
 * Draws a text label for each render object: a plain, boxed or callout-boxed block of lines and
 * attachments, with an optional shadow, glow and collision check. createLayout turns the modifiers
 * of the TextStyleState, which is kept per render manager, into a Layout in device pixels. render,
 * addRenderBounds and hasRenderOverlap all work from that Layout, so the drawn text, its bounds
 * and its picking area stay in step. The state must be loaded through prepareForModifierSet before
 * objects are laid out, because any parameter without a modifier falls back to its description
 * default. The static hotspot helpers convert between hotspot names, fractions of the block and
 * directions.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.support.collision.CollisionDetection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.Colors;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 2D text render style: a text (with optional image attachments, see TextValueCodec) drawn at a
 * position with a font, a color, a hotspot (the point of the text block placed on the
 * position), an orientation, and optionally a box or a callout box, a glow, a shadow and
 * collision detection against the texts already drawn. Sizes are in the device pixels of the
 * view.
 */
public final class TextStyle implements RenderStyle {
    // TextStyle parameters
    public static final String STYLE = "Style";
    /**
     * Parameter names; each one is joined to the prefix given to addParameterDescriptions2 and
     * setHighlightModifiers to form the full parameter name.
     */
    public static final String VISIBILITY = "Visibility";
    public static final String TRANSPARENCY = "Transparency";
    public static final String FONT_NAME = "FontName";
    public static final String FONT_SIZE = "FontSize";
    public static final String FONT_STYLE = "FontStyle";
    public static final String TEXT = "Text";
    public static final String COLOR = "Color";
    public static final String HOTSPOT = "Hotspot";
    public static final String HOTSPOT_MARGIN = "HotspotMargin";
    public static final String LINESPACE_FACTOR = "LinespaceFactor";
    public static final String POSITION_X = "PositionX";
    public static final String POSITION_Y = "PositionY";
    public static final String ORIENTATION = "Orientation";
    public static final String ORIENTATION_TYPE = "OrientationType";
    public static final String BOX_FILL_COLOR = "BoxFillColor";
    public static final String BOX_LINE_COLOR = "BoxLineColor";
    public static final String BOX_ROUNDED = "BoxRounded";
    public static final String CALLOUT_X = "CalloutX";
    public static final String CALLOUT_Y = "CalloutY";
    public static final String GLOW_VISIBILITY = "GlowVisibility";
    public static final String GLOW_COLOR = "GlowColor";
    public static final String GLOW_TRANSPARENCY = "GlowTransparency";
    public static final String COLLISION_DETECTION = "CollisionDetection";
    public static final String CLIP_OBJECTS_TO_VIEW = "ClipObjectsToView";
    public static final String IMAGE_THUMBNAIL_SCALE = "ImageThumbnailScale";
    public static final String HORIZONTAL_ALIGNMENT = "HorizontalAlignment";

    /**
     * Appended after the style prefix, so the shadow parameters are registered as prefix +
     * "Shadow." + shadow parameter name and read back through state.shadow in render.
     */
    public static final String PREFIX_SHADOW_PARAMETERS = "Shadow.";

    /** Text styles: plain text, text in a box, text in a callout box pointing at CalloutX/Y */
    public static final int STYLE_SIMPLE = 0;
    /**
     * Any style other than STYLE_SIMPLE gets BOX_PADDING around the block in getDeviceShape, but
     * render draws a box only for 1 and 2; a callout points somewhere only when both CalloutX and
     * CalloutY have modifiers.
     */
    public static final int STYLE_BOXED = 1;
    public static final int STYLE_CALLOUT = 2;

    /** Hotspots: vertical-horizontal, vertical Top, Center or Base, horizontal Left, Center or Right */
    private static final String[] HOTSPOTS = { "Top-Left", "Top-Center", "Top-Right", "Center-Left", "Center-Center",
            "Center-Right", "Base-Left", "Base-Center", "Base-Right" };

    /**
     * These descriptions supply the defaults that intValue, doubleValue, stringValue and
     * colorValue use whenever the state holds no modifier for a parameter.
     */
    public static final ParameterDescription _STYLE = ParameterDescription.createValueList(STYLE,
        "The style of the text (0=simple,1=boxed,2=callout)", 1, ParameterContentType.TEXT_STYLE, 0, new Integer[]{0, 1, 2});
    public static final ParameterDescription _VISIBILITY = ParameterDescription.createBoolean(VISIBILITY,
        "The visibility of the text (0=invisible,1=visible)", ParameterContentType.VISIBILITY, true);
    public static final ParameterDescription _TRANSPARENCY = ParameterDescription.createTransparency(TRANSPARENCY,
        "The transparency of the text (0.0=invisible,1.0=non-transparent)", 1.0);
    public static final ParameterDescription _FONT_NAME = ParameterDescription.create(FONT_NAME,
        "The name of the font", 3, ParameterContentType.FONT_NAME, "SansSerif");
    public static final ParameterDescription _FONT_SIZE = ParameterDescription.createTyped(FONT_SIZE,
        "The size of the font", 2, ParameterContentType.SIZE, 10.0, "UNSCALED", "POINT");
    public static final ParameterDescription _FONT_STYLE = ParameterDescription.createValueList(FONT_STYLE,
        "The style of the font", 3, ParameterContentType.FONT_STYLE, "PLAIN", new String[]{"PLAIN", "BOLD", "ITALIC", "BOLD-ITALIC"});
    public static final ParameterDescription _TEXT = ParameterDescription.create(TEXT,
        "The text", 3, ParameterContentType.TEXT, null);
    public static final ParameterDescription _COLOR = ParameterDescription.create(COLOR,
        "The color of the text", 4, ParameterContentType.COLOR, Color.BLACK);
    /**
     * Hotspot strings are matched loosely by getHotspotX and getHotspotY (case-insensitive prefix
     * and suffix), so values outside this list still resolve, by default to the center.
     */
    public static final ParameterDescription _HOTSPOT = ParameterDescription.createValueList(HOTSPOT,
        "The point of the text placed on the position (vertical-horizontal)", 3, ParameterContentType.STRING_CHOICE,
        "Center-Center", HOTSPOTS);
    /**
     * Scaled by the pixel scale in createLayout and applied away from the hotspot, so a positive
     * margin always moves the block off the anchor.
     */
    public static final ParameterDescription _HOTSPOT_MARGIN = ParameterDescription.createTyped(HOTSPOT_MARGIN,
        "The distance between the position and the hotspot", 2, ParameterContentType.OFFSET, 0.0, "UNSCALED", "POINT");
    public static final ParameterDescription _LINESPACE_FACTOR = ParameterDescription.createTyped(LINESPACE_FACTOR,
        "The factor of the space between lines", 2, ParameterContentType.FACTOR, 1.0, "ABSOLUTE", null);
    public static final ParameterDescription _POSITION_X = ParameterDescription.createTyped(POSITION_X,
        "The x position of the text", 2, ParameterContentType.COORDINATE, null, "SCALED", "SYSTEM");
    public static final ParameterDescription _POSITION_Y = ParameterDescription.createTyped(POSITION_Y,
        "The y position of the text", 2, ParameterContentType.COORDINATE, null, "SCALED", "SYSTEM");
    public static final ParameterDescription _ORIENTATION = ParameterDescription.createTyped(ORIENTATION,
        "The orientation of the text", 2, ParameterContentType.ORIENTATION, 0.0, "ABSOLUTE", "DEG");
    /**
     * With value 1 the view orientation is added to the text orientation, but only in 2D views; in
     * 3D views both values behave the same.
     */
    public static final ParameterDescription _ORIENTATION_TYPE = ParameterDescription.createValueList(ORIENTATION_TYPE,
        "The reference of the orientation (0=view,1=map)", 1, ParameterContentType.INTEGER_CHOICE, 0, new Integer[]{0, 1});
    public static final ParameterDescription _BOX_FILL_COLOR = ParameterDescription.create(BOX_FILL_COLOR,
        "The fill color of the box", 4, ParameterContentType.COLOR, Color.WHITE);
    public static final ParameterDescription _BOX_LINE_COLOR = ParameterDescription.create(BOX_LINE_COLOR,
        "The line color of the box", 4, ParameterContentType.COLOR, Color.BLACK);
    public static final ParameterDescription _BOX_ROUNDED = ParameterDescription.createBoolean(BOX_ROUNDED,
        "Rounded corners of the box", ParameterContentType.BOOLEAN, false);
    public static final ParameterDescription _CALLOUT_X = ParameterDescription.createTyped(CALLOUT_X,
        "The x position pointed at by the callout", 2, ParameterContentType.COORDINATE, null, "SCALED", "SYSTEM");
    public static final ParameterDescription _CALLOUT_Y = ParameterDescription.createTyped(CALLOUT_Y,
        "The y position pointed at by the callout", 2, ParameterContentType.COORDINATE, null, "SCALED", "SYSTEM");
    public static final ParameterDescription _GLOW_VISIBILITY = ParameterDescription.createBoolean(GLOW_VISIBILITY,
        "The visibility of the glow around the text", ParameterContentType.VISIBILITY, false);
    public static final ParameterDescription _GLOW_COLOR = ParameterDescription.create(GLOW_COLOR,
        "The color of the glow", 4, ParameterContentType.COLOR, Color.WHITE);
    public static final ParameterDescription _GLOW_TRANSPARENCY = ParameterDescription.createTransparency(GLOW_TRANSPARENCY,
        "The transparency of the glow (0.0=invisible,1.0=non-transparent)", 0.5);
    /**
     * Checked in render against the CollisionDetection held in the state; a text that collides is
     * skipped entirely, shadow and box included.
     */
    public static final ParameterDescription _COLLISION_DETECTION = ParameterDescription.createBoolean(COLLISION_DETECTION,
        "Texts overlapping texts already drawn are not drawn", ParameterContentType.BOOLEAN, false);
    /**
     * When set, createLayout passes a constant modifier with value 1 to getCentroid instead of the
     * object's own value.
     */
    public static final ParameterDescription _CLIP_OBJECTS_TO_VIEW = ParameterDescription.createBoolean(CLIP_OBJECTS_TO_VIEW,
        "The position is the center of the visible part of the object", ParameterContentType.BOOLEAN, false);
    public static final ParameterDescription _IMAGE_THUMBNAIL_SCALE = ParameterDescription.createTyped(IMAGE_THUMBNAIL_SCALE,
        "The scale of the attached images", 2, ParameterContentType.FACTOR, 1.0, "ABSOLUTE", null);
    public static final ParameterDescription _HORIZONTAL_ALIGNMENT = ParameterDescription.createValueList(HORIZONTAL_ALIGNMENT,
        "The alignment of the lines", 3, ParameterContentType.HOR_ALIGNMENT, "Left", new String[]{"Left", "Center", "Right"});

    // Padding of the box around the text, in pixels
    private static final double BOX_PADDING = 2.0;

    public TextStyle() {
    }

    @Override
    public final String getStyleName() {
        return "TextStyle";
    }

    @Override
    public final void addParameterDescriptions(ParameterManager parameterManager, String prefix) {
        // All three flags are passed as true; of these, addParameterDescriptions2 reads only
        // withText.
        addParameterDescriptions2(parameterManager, prefix, true, true, true);
    }

    @Override
    public final void addParameterDescriptions2(ParameterManager parameterManager, String prefix,
                                                boolean withBasic, boolean withText, boolean withOther) {
        // withBasic and withOther are ignored; nothing at all is registered unless withText is
        // set.
        if (!withText) return;
        ParameterDescription[] descriptions = { _STYLE, _VISIBILITY, _TRANSPARENCY, _FONT_NAME, _FONT_SIZE, _FONT_STYLE,
            _TEXT, _COLOR, _HOTSPOT, _HOTSPOT_MARGIN, _LINESPACE_FACTOR, _POSITION_X, _POSITION_Y, _ORIENTATION,
            _ORIENTATION_TYPE, _BOX_FILL_COLOR, _BOX_LINE_COLOR, _BOX_ROUNDED, _CALLOUT_X, _CALLOUT_Y, _GLOW_VISIBILITY,
            _GLOW_COLOR, _GLOW_TRANSPARENCY, _COLLISION_DETECTION, _CLIP_OBJECTS_TO_VIEW, _IMAGE_THUMBNAIL_SCALE,
            _HORIZONTAL_ALIGNMENT };
        for (ParameterDescription description : descriptions) {
            parameterManager.add(description.addPrefix(prefix));
        }
        // Shadow parameters are registered under the nested prefix after the text parameters.
        ShadowParameters.addParameterDescriptions(parameterManager, prefix + PREFIX_SHADOW_PARAMETERS);
    }

    @Override
    public final void setHighlightModifiers(ParameterManager parameterManager, String prefix, ModifierSet modifiers,
                                            Color highlightColor, double highlightTransparency, boolean modifyVisibility) {
        // Highlighting makes the text opaque and colors it; visibility only when requested.
        if (modifyVisibility)
            modifiers.add(Modifier.createIntModifier(parameterManager, prefix + VISIBILITY, 1));
        // Appended to the caller's set: transparency becomes 1.0, fully opaque, and the color
        // becomes the highlight color; the visibility modifier is added only when modifyVisibility
        // is set.
        modifiers.add(Modifier.createDoubleModifier(parameterManager, prefix + TRANSPARENCY, "ABSOLUTE", null, 1.0));
        modifiers.add(Modifier.createColorModifier(parameterManager, prefix + COLOR, highlightColor));
    }

    /**
     * Returns the modifiers of this style for a render manager, created on first use.
     */
    final TextStyleState getState(RenderManager renderManager) {
        // The state is stored on the render manager under this style object, so each render
        // manager keeps its own modifiers and its own collision state.
        TextStyleState state = (TextStyleState) renderManager.getRenderState(this);
        if (state == null) {
            state = new TextStyleState();
            renderManager.setRenderState(this, state);
        }
        return state;
    }

    @Override
    public final void resetModifiers(RenderManager renderManager) {
        // Clears the loaded modifiers of this render manager's state; until load runs again, every
        // parameter resolves to its default.
        getState(renderManager).reset();
    }

    @Override
    public final void prepareForModifierSet(RenderManager renderManager, Renderer renderer, String prefix, ModifierSet modifierSet) {
        // Must run before createLayout, render or the bounds methods for this prefix; otherwise
        // the modifiers read there are the old ones or null.
        getState(renderManager).load(prefix, modifierSet, renderManager);
    }

    @Override
    public final void addRenderExtent(RenderManager renderManager, Renderer renderer, RenderExtent extent) {
        // The text is left out of the extent when the basic style's visibility is false, or when
        // its default is 0 and no modifier exists; the text's own visibility is then checked the
        // same way.
        BasicStyleState basicState = renderer.getBasicStyle().getState(renderManager);
        boolean invisible = (basicState.visibilityModifier == null) ? BasicStyle._VISIBILITY.getDefaultInt() == 0
            : basicState.visibilityModifier.isBooleanFalse();
        if (invisible) return;
        TextStyleState state = getState(renderManager);
        invisible = (state.visibility == null) ? _VISIBILITY.getDefaultInt() == 0 : state.visibility.isBooleanFalse();
        if (invisible) return;
        // The text size is known only per object.
        boolean unscaled = (state.fontSize == null) ? _FONT_SIZE.isUnscaled() : state.fontSize.isUnscaled();
        // The real size is only known after the per-object layout, so the extent is marked
        // unknown: unscaled when the font size is in unscaled units, scaled otherwise.
        if (unscaled) extent.setUnknownUnscaledExtent();
        else extent.setUnknownScaledExtent();
    }

    @Override
    public final int getChildStyleCount() {
        // No children, so getChildStyleParameterNamePrefix and getChildStyle throw for any index;
        // callers must go by this count.
        return 0;
    }

    @Override
    public final String getChildStyleParameterNamePrefix(int index) {
        throw new RuntimeException("TextStyle : The text style has no child styles");
    }

    @Override
    public final RenderStyle getChildStyle(int index) {
        throw new RuntimeException("TextStyle : The text style has no child styles");
    }

    @Override
    public final RenderStyleProperties getProperties() {
        // The style has no properties; setProperties accepts only null and throws on anything
        // else.
        return null;
    }

    @Override
    public final void setProperties(RenderStyleProperties properties) {
        if (properties != null)
            throw new RuntimeException("TextStyle : This style has no properties");
    }

    /*
     * hotspots
     * ---------------------------------------------------------------------------------------------------------------*/

    /**
     * Returns the direction (radians) from the center of a text block to its hotspot.
     */
    public static double getHotspotAngle(String hotspot) {
        // dy is flipped so that up is positive; for example "Top-Right" gives hx 1 and hy 0, so dx
        // 0.5, dy 0.5 and an angle of π/4.
        double dx = getHotspotX(hotspot) - 0.5;
        double dy = 0.5 - getHotspotY(hotspot);
        // "Center-Center" has no direction, so 0 is returned instead of the atan2 of two zeros.
        if (dx == 0.0 && dy == 0.0) return 0.0;
        return Math.atan2(dy, dx);
    }

    /**
     * Returns the hotspot of a text placed in a direction (radians) from a point, so that the
     * text lies away from the point.
     */
    public static String getHotspot(double angle) {
        // The hotspot is on the side of the text facing the point: the opposite direction.
        int sector = (int) Math.round((angle + Math.PI) / (Math.PI / 4.0)) & 7;
        // Worked sectors: angle 0 gives (0+π)/(π/4) = 4, so "Center-Left", with the text to the
        // right of the point; π/2 gives 6, so "Base-Center", with the text above; π gives 8 & 7 =
        // 0, so "Center-Right". The mask also wraps negative sectors, for example -1 & 7 = 7.
        String[] sectors = { "Center-Right", "Top-Right", "Top-Center", "Top-Left", "Center-Left", "Base-Left",
            "Base-Center", "Base-Right" };
        // Sector 0 is the direction of angle 0: the hotspot is on the right side of the text.
        return sectors[sector];
    }

    // Hotspot position as a fraction of the block width (0 left, 1 right)
    private static double getHotspotX(String hotspot) {
        // A null hotspot becomes the empty string, which falls through to 0.5, the horizontal
        // center; only the suffix is tested.
        String h = hotspot == null ? "" : hotspot.toUpperCase();
        if (h.endsWith("LEFT")) return 0.0;
        if (h.endsWith("RIGHT")) return 1.0;
        return 0.5;
    }

    // Hotspot position as a fraction of the block height (0 top, 1 base)
    private static double getHotspotY(String hotspot) {
        String h = hotspot == null ? "" : hotspot.toUpperCase();
        // Both "BASE" and "BOTTOM" map to the base line; any other prefix, "Center" included, maps
        // to 0.5.
        if (h.startsWith("TOP")) return 0.0;
        if (h.startsWith("BASE") || h.startsWith("BOTTOM")) return 1.0;
        return 0.5;
    }

    /*
     * layout
     * ---------------------------------------------------------------------------------------------------------------*/

    /**
     * The layout of the text of an object in device pixels: the block, its position and frame.
     */
    private static final class Layout {
        /**
         * Holds the laid-out lines; its width and height drive the placement in createLayout and
         * the shape in getDeviceShape.
         */
        TextLayoutLineList list;
        TextValue textValue;
        double anchorX, anchorY;  // device position of the hotspot
        double angle;             // device rotation (radians, clockwise on screen)
        double x, y;              // top-left of the block relative to the anchor (rotated frame)
        double opacity;
        /**
         * One of the STYLE_ constants, as evaluated for this object; it decides both the padding
         * and whether render draws a box.
         */
        int style;

        // Transform from the rotated frame of the anchor to the device
        AffineTransform getTransform() {
            // Rotation is concatenated after the translation, so a point in the block frame is
            // first rotated about the origin and then moved onto the anchor.
            AffineTransform t = AffineTransform.getTranslateInstance(anchorX, anchorY);
            if (angle != 0.0) t.rotate(angle);
            return t;
        }

        // The block (with its box padding) in device space
        Shape getDeviceShape() {
            // The padding matches the box drawn by render, so collision checks, render bounds and
            // picking include the box outline.
            double padding = (style == STYLE_SIMPLE) ? 0.0 : BOX_PADDING;
            Rectangle2D.Double r = new Rectangle2D.Double(x - padding, y - padding,
                list.getWidth() + 2 * padding, list.getHeight() + 2 * padding);
            // The result is the rotated rectangle in device space, not its axis-aligned bounds.
            return getTransform().createTransformedShape(r);
        }
    }

    // Transform from view coordinates (pixels of a projected 3D view) to the device
    private static AffineTransform getViewToDevice(ViewDefinition view) {
        // In 3D views the device transform of the view is used; in 2D views the work set's
        // system-to-device transform is used. The inverse of the same transform takes device
        // points back to view coordinates in the bounds and picking methods.
        return view.is3D() ? view.getDeviceTransform2() : view.getWorkSet().getSystemToDeviceTransform();
    }

    /**
     * The value helpers below fall back to the description default when no modifier is loaded and
     * otherwise evaluate the modifier for this object.
     */
    private static int intValue(Modifier modifier, ParameterDescription description, RenderObject ro, Renderer renderer) throws Exception {
        return (modifier == null) ? description.getDefaultInt() : modifier.getRenderIntValue(ro, renderer);
    }

    private static double doubleValue(Modifier modifier, ParameterDescription description, RenderObject ro, Renderer renderer) throws Exception {
        return (modifier == null) ? description.getRenderDefaultDouble(ro.getRenderManager()) : modifier.getRenderDoubleValue(ro, renderer);
    }

    private static String stringValue(Modifier modifier, ParameterDescription description, RenderObject ro, Renderer renderer) throws Exception {
        return (modifier == null) ? description.getDefaultString() : modifier.getRenderStringValue(ro, renderer);
    }

    private static Color colorValue(Modifier modifier, ParameterDescription description, RenderObject ro, Renderer renderer) throws Exception {
        Color color = (modifier == null) ? description.getDefaultColor() : modifier.getRenderColorValue(ro, renderer);
        // Colors pass through the render manager's filterColor; a null color stays null, so
        // callers can skip drawing or pick a fallback.
        return (color == null) ? null : ro.getRenderManager().filterColor(color);
    }

    // Scale from view units to device pixels
    private static double getPixelScale(ViewDefinition view) {
        // In 3D views sizes are taken as device pixels directly; in 2D views they are multiplied
        // by the work set's system-to-render scale.
        if (view.is3D()) return 1.0;
        return view.getWorkSet().getSystemToRenderScale();
    }

    /**
     * Computes the layout of the text of an object, or null if nothing is drawn.
     */
    private Layout createLayout(RenderObject ro, Renderer renderer, Coordinate position) throws Exception {
        RenderManager renderManager = ro.getRenderManager();
        ViewDefinition view = renderManager.getViewDefinition();
        TextStyleState state = getState(renderManager);
        // Each check below returns null as soon as nothing would be drawn, and every caller treats
        // null as no text at all.
        if (intValue(state.visibility, _VISIBILITY, ro, renderer) == 0) return null;
        double opacity = renderManager.filterTransparency(doubleValue(state.transparency, _TRANSPARENCY, ro, renderer));
        // The filtered opacity is clamped, so for example a filtered value of 1.3 becomes 1.0,
        // while 0.0 means the text is skipped.
        opacity = Math.max(0.0, Math.min(1.0, opacity));
        if (opacity == 0.0) return null;

        // Text and attachments
        String text = stringValue(state.textModifier, _TEXT, ro, renderer);
        TextValue textValue = TextValueCodec.decode(text);
        // A text that does not decode yields no layout.
        if (textValue == null) return null;
        String[] lines = TextLayoutLine.splitLines(textValue.getText());
        // An object with no text lines but with attachments is still laid out; it is dropped only
        // when both are missing.
        if (lines == null && textValue.getAttachmentCount() == 0) return null;

        // Position
        if (position == null) {
            // With no explicit position, the anchor comes from the object's centroid and the
            // PositionX/PositionY modifiers; a null result means no text.
            int clip = intValue(state.clipObjectsToView, _CLIP_OBJECTS_TO_VIEW, ro, renderer);
            Modifier clipModifier = (clip != 0) ? Modifier.create(_CLIP_OBJECTS_TO_VIEW, 1) : null;
            position = ro.getCentroid(renderer, state.positionX, state.positionY, clipModifier, _CLIP_OBJECTS_TO_VIEW);
            if (position == null) return null;
        }
        Point2D.Double anchor = new Point2D.Double(position.getX(), position.getY());
        // The anchor is converted in place from view coordinates to device pixels.
        getViewToDevice(view).transform(anchor, anchor);

        // Font in device pixels
        double pixelScale = getPixelScale(view);
        // For example, a font size of 10 with a pixel scale of 2.0 gives 20 device pixels; a size
        // under one pixel is not drawn.
        double size = doubleValue(state.fontSize, _FONT_SIZE, ro, renderer) * pixelScale;
        if (size < 1.0) return null;
        String styleName = stringValue(state.fontStyle, _FONT_STYLE, ro, renderer);
        int fontStyle = Font.PLAIN;
        // The two flags combine, so "BOLD-ITALIC" sets both; a null style name leaves the font
        // plain.
        if (styleName != null && styleName.toUpperCase().contains("BOLD")) fontStyle |= Font.BOLD;
        if (styleName != null && styleName.toUpperCase().contains("ITALIC")) fontStyle |= Font.ITALIC;
        // The font is built at integer size 1 and then derived to the fractional float size,
        // because the Font constructor only takes an int size.
        Font font = new Font(stringValue(state.fontName, _FONT_NAME, ro, renderer), fontStyle, 1).deriveFont((float) size);
        // Identity transform, with antialiasing and fractional metrics, so the line widths match
        // fractional font sizes.
        FontRenderContext context = new FontRenderContext(null, true, true);

        Layout layout = new Layout();
        layout.textValue = textValue;
        layout.opacity = opacity;
        layout.style = intValue(state.style, _STYLE, ro, renderer);
        String alignment = stringValue(state.horizontalAlignment, _HORIZONTAL_ALIGNMENT, ro, renderer);
        double thumbnailScale = (state.imageThumbnailScale == null) ? _IMAGE_THUMBNAIL_SCALE.getDefaultDouble()
            : state.imageThumbnailScale.getRenderDoubleValue(ro, renderer);
        // When no alignment is given, the lines are left-aligned.
        layout.list = new TextLayoutLineList(lines, textValue, font, context,
            doubleValue(state.linespaceFactor, _LINESPACE_FACTOR, ro, renderer), 1.0, 1.0,
            alignment == null ? "Left" : alignment, view, true, thumbnailScale);

        // Orientation: counter-clockwise in the view, clockwise on the y-down device
        double orientation = doubleValue(state.orientation, _ORIENTATION, ro, renderer);
        // Map-referenced orientation adds the view's own rotation, so the text turns with the map
        // in 2D views.
        if (intValue(state.orientationType, _ORIENTATION_TYPE, ro, renderer) == 1 && view.is2D()) orientation += view.getOrientation();
        // The sign is flipped because the device y axis points down: a counter-clockwise view
        // angle is a clockwise device rotation.
        layout.angle = -orientation;
        layout.anchorX = anchor.x;
        layout.anchorY = anchor.y;

        // Block placed so that its hotspot is on the anchor, moved away by the margin
        String hotspot = stringValue(state.hotspot, _HOTSPOT, ro, renderer);
        double margin = doubleValue(state.hotspotMargin, _HOTSPOT_MARGIN, ro, renderer) * pixelScale;
        double hx = getHotspotX(hotspot), hy = getHotspotY(hotspot);
        // Worked example, block 80 by 20 with margin 4: "Top-Left" gives x = 4, y = 4, so the
        // block sits below and right of the anchor; "Center-Center" gives -40 and -10 with no
        // margin effect; "Base-Right" gives -84 and -24.
        layout.x = -hx * layout.list.getWidth() + margin * (1.0 - 2.0 * hx);
        layout.y = -hy * layout.list.getHeight() + margin * (1.0 - 2.0 * hy);
        return layout;
    }

    /*
     * rendering area requirements
     * ---------------------------------------------------------------------------------------------------------------*/

    /**
     * Adds the area of the text to render bounds, as margins (unscaled) around the position.
     * A null position means the position is computed from the modifiers or the object.
     */
    public final void addRenderBounds(RenderObject ro, Renderer renderer, Coordinate position, RenderBounds renderBounds) throws Exception {
        // The same layout as render is used, so the bounds cover exactly what would be drawn,
        // including a collision-skipped text.
        Layout layout = createLayout(ro, renderer, position);
        if (layout == null) return;
        ViewDefinition view = ro.getRenderManager().getViewDefinition();
        // Axis-aligned bounds of the rotated, padded block, in device pixels.
        Rectangle2D box = layout.getDeviceShape().getBounds2D();
        // Device pixels around the anchor, to paper units (pixels / resolution)
        double res = view.is3D() ? 1.0 : view.getRenderResolution();
        Point2D.Double p = new Point2D.Double(layout.anchorX, layout.anchorY);
        Point2D.Double c = new Point2D.Double();
        // The device anchor is mapped back through the inverse view transform, so the bounds are
        // centered on the anchor in view coordinates even when the position came from the
        // centroid.
        getViewToDevice(view).createInverse().transform(p, c);
        RenderBounds bounds = RenderBounds.fromXY(c.x, c.y, c.x, c.y);
        // The margins above, below, left and right of the anchor are clamped at zero; for example,
        // a "Top-Left" block lies wholly below and right, so its top and left margins are 0.
        bounds.addOuter(Math.max(0.0, layout.anchorY - box.getMinY()) / res, Math.max(0.0, box.getMaxY() - layout.anchorY) / res,
            Math.max(0.0, layout.anchorX - box.getMinX()) / res, Math.max(0.0, box.getMaxX() - layout.anchorX) / res);
        renderBounds.add2D(bounds);
    }

    /**
     * Returns true if the text area overlaps a picking area (bounds, and geometry if given).
     */
    public final boolean hasRenderOverlap(RenderObject ro, Renderer renderer, Coordinate position, SPath geometry,
                                          SpatialBounds pickingBounds) throws Exception {
        RenderBounds renderBounds = ro.getRenderBounds();
        double inverseScale = ro.getRenderManager().getViewDefinition().getInverseScale();
        // Cheap rejection against the object's stored render bounds, before the costlier layout is
        // built.
        if (renderBounds != null && !renderBounds.hasOverlap(inverseScale, pickingBounds.getMin2D(), pickingBounds.getMax2D()))
            return false;
        Layout layout = createLayout(ro, renderer, position);
        if (layout == null) return false;
        AffineTransform toView = getViewToDevice(ro.getRenderManager().getViewDefinition()).createInverse();
        // The padded device shape is mapped back into view coordinates so that it can be compared
        // with the picking bounds and geometry.
        SPath area = new SPath(CoordinateModel.CM_2D, toView.createTransformedShape(layout.getDeviceShape()));
        SpatialBounds areaBounds = area.addBounds(new SpatialBounds());
        // Empty or invalid area bounds count as no overlap.
        if (!areaBounds.isValid() || !pickingBounds.hasOverlap2D(areaBounds)) return false;
        // With a geometry, the exact area intersection decides; without one, overlapping bounds
        // are enough.
        if (geometry != null) return Areas.overlap(area, geometry) != null;
        return true;
    }

    /*
     * rendering
     * ---------------------------------------------------------------------------------------------------------------*/

    /**
     * Renders the text of an object. A null position means the position is computed from the
     * modifiers or the object.
     */
    public final void render(RenderObject ro, Renderer renderer, Coordinate position, ViewGraphics vg) throws Exception {
        Layout layout = createLayout(ro, renderer, position);
        if (layout == null) return;
        RenderManager renderManager = ro.getRenderManager();
        ViewDefinition view = renderManager.getViewDefinition();
        TextStyleState state = getState(renderManager);
        AffineTransform transform = layout.getTransform();
        // Saved so that the graphics transform can be restored after the shadow, box and text have
        // changed it.
        AffineTransform initialTransform = vg.getTransform();

        // Collision with the texts already drawn
        if (intValue(state.collisionDetection, _COLLISION_DETECTION, ro, renderer) != 0) {
            // Created lazily and kept in the per-render-manager state, so later texts are checked
            // against the ones already registered.
            if (state.collisionState == null) state.collisionState = new CollisionDetection(view);
            ViewGraphics check = state.collisionState.getCheckinGraphics();
            check.fillShape(layout.getDeviceShape());
            // The early return comes before any transform or composite change, so nothing needs
            // restoring.
            if (state.collisionState.hasCollision(check)) return;
        }

        // The composite returned here is set back at the end when it is not null.
        Composite composite = renderer.getBasicStyle().setComposite(ro, renderer, vg, layout.opacity);

        // Shadow: the text again, moved and in the shadow color
        if (intValue(state.shadow.visibility, ShadowParameters._VISIBILITY, ro, renderer) != 0) {
            double direction = doubleValue(state.shadow.direction, ShadowParameters._DIRECTION, ro, renderer);
            double distance = doubleValue(state.shadow.distance, ShadowParameters._DISTANCE, ro, renderer) * getPixelScale(view);
            Color shadowColor = colorValue(state.shadow.color, ShadowParameters._COLOR, ro, renderer);
            double shadowOpacity = Math.max(0.0, Math.min(1.0, renderManager.filterTransparency(
                doubleValue(state.shadow.transparency, ShadowParameters._TRANSPARENCY, ro, renderer))));
            if (shadowColor != null && shadowOpacity > 0.0) {
                // The offset is applied in device space before the text transform, so the shadow
                // direction does not turn with the text; for example, distance 3 and direction 0
                // move the shadow 3 pixels right, and direction π/2 moves it 3 pixels up.
                AffineTransform shadowTransform = AffineTransform.getTranslateInstance(distance * Math.cos(direction), -distance * Math.sin(direction));
                shadowTransform.concatenate(transform);
                vg.setTransform(shadowTransform);
                // The opacity becomes an alpha byte, for example 0.5 gives (int) 127.5 = 127.
                vg.setColor(Colors.adjustAlpha(shadowColor, (int) (255 * shadowOpacity)));
                // The shadow copy is drawn without a glow, beneath the box and the text.
                layout.list.draw(vg, layout.x, layout.y, view, true, null, false, 0, null);
            }
        }

        // From here on, the box and the text are drawn in the rotated block frame placed at the
        // anchor.
        vg.setTransform(transform);

        // Box or callout box
        if (layout.style == STYLE_BOXED || layout.style == STYLE_CALLOUT) {
            Point2D.Double callout = null;
            // Without both callout modifiers, a callout style is drawn as a plain box.
            if (layout.style == STYLE_CALLOUT && state.calloutX != null && state.calloutY != null) {
                callout = new Point2D.Double(state.calloutX.getRenderDoubleValue(ro, renderer), state.calloutY.getRenderDoubleValue(ro, renderer));
                getViewToDevice(view).transform(callout, callout);
                // The callout point is taken from view to device coordinates and then into the
                // block frame, so it shares the frame of layout.x and layout.y passed to drawBox.
                transform.createInverse().transform(callout, callout);
            }
            boolean rounded = intValue(state.boxRounded, _BOX_ROUNDED, ro, renderer) != 0;
            TextLayoutBox.drawBox(layout.list, BOX_PADDING, vg, layout.x, layout.y,
                colorValue(state.boxFillColor, _BOX_FILL_COLOR, ro, renderer),
                colorValue(state.boxLineColor, _BOX_LINE_COLOR, ro, renderer), 1.0, callout,
                false, null, rounded, view, 0, null);
        }

        // Glow color, with its transparency
        Color glowColor = null;
        // The glow color is only set when glow visibility is on and a color exists; null means the
        // text is drawn without a glow.
        if (intValue(state.glowVisibility, _GLOW_VISIBILITY, ro, renderer) != 0) {
            Color c = colorValue(state.glowColor, _GLOW_COLOR, ro, renderer);
            // The glow transparency is clamped to [0,1] and turned into alpha, so the default 0.5
            // gives 127.
            double glowOpacity = Math.max(0.0, Math.min(1.0, doubleValue(state.glowTransparency, _GLOW_TRANSPARENCY, ro, renderer)));
            if (c != null) glowColor = Colors.adjustAlpha(c, (int) (255 * glowOpacity));
        }

        Color color = colorValue(state.color, _COLOR, ro, renderer);
        // A missing text color falls back to black.
        vg.setColor(color == null ? Color.BLACK : color);
        layout.list.draw(vg, layout.x, layout.y, view, true, glowColor, false, 0, null);

        // The composite and transform are restored at the end, so the next object starts from the
        // caller's graphics state.
        if (composite != null) vg.setComposite(composite);
        vg.setTransform(initialTransform);
    }
}
