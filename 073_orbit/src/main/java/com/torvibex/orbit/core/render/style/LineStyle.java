package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OBounds2D;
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
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.Transforms;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * The line style encapsulate all properties related to the rendering of a line or a curve,
 * as well as its filling.
 *
 * The line is drawn with the properties defined by the user. Then, if filling is enabled,
 * the line is drawn again with a thickness equal to its thickness times the fill factor,
 * using the fill color.
 *
 * Note that the filling of the "PARALLEL" and "RAILROAD" patterns is not performed.
 */
public final class LineStyle implements RenderStyle {
    /**
     * [BOOLEAN] The visibility of the line. Equals to 0 = invisible and 1 = visible.
     */
    public static final String VISIBILITY = "Visibility";
    /**
     * [COLOR] The color of the line.
     */
    public static final String COLOR = "Color";
    /**
     * [ALPHA] The transparency of the line. Defined between 0.0 = invisible, 1.0 = opaque
     */
    public static final String TRANSPARENCY = "Transparency";
    /**
     * [LENGTH:UNSCALED] The thickness of the line.
     */
    public static final String WIDTH = "Width";
    /**
     * [INT] Type of line ending
     *
     * Possible values:
     *
     * - 0 = Square (default).
     * - 1 = Butt.
     * - 2 = Round.
     */
    public static final String CAP_TYPE = "CapType";
    /**
     * [INT] The way in which the line is joined.
     *
     * Possible values:
     *
     * - 0 = Miter (default).
     * - 1 = Bevel.
     * - 2 = Round.
     */
    public static final String JOIN_TYPE = "JoinType";
    /**
     * [MODE] The line pattern.
     *
     * The default is "SOLID". The special values "RAILROAD" and "PARALLEL" are drawn
     * by dedicated routines, and "NONE" draws no line.
     */
    public static final String PATTERN_NAME = "PatternName";
    /**
     * [LENGTH:UNSCALED] The length of the pattern.
     */
    public static final String PATTERN_LENGTH = "PatternLength";
    /**
     * [MODE] Dash pattern. The dash values are scaled so that their sum equals the pattern length.
     */
    public static final String PATTERN_DASH = "PatternDash";
    /**
     * [BOOLEAN] The visibility of the fill line. Equals to 0 = invisible and 1 = visible.
     */
    public static final String FILL_VISIBILITY = "FillVisibility";
    /**
     * [COLOR] The color of the fill line.
     */
    public static final String FILL_COLOR = "FillColor";
    /**
     * [FLOAT] The factor of the fill line. The fill is drawn with a thickness equal to FILL_FACTOR * line_thickness,
     * between 0.0 (none) and 1.0 (full).
     */
    public static final String FILL_FACTOR = "FillFactor";
    /**
     * The constant value for the 'square' cap of the line
     */
    public static final int CAP_TYPE_SQUARE = 0;
    /**
     * The constant value for the 'butt' cap of the line
     */
    public static final int CAP_TYPE_BUTT = 1;
    /**
     * The constant value for the 'round' cap of the line
     */
    public static final int CAP_TYPE_ROUND = 2;
    /**
     * Indexed directly by the CAP_TYPE value, so the order must match CAP_TYPE_SQUARE,
     * CAP_TYPE_BUTT and CAP_TYPE_ROUND. A value outside 0..2 makes createStroke throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] capStyles =
            {BasicStroke.CAP_SQUARE, BasicStroke.CAP_BUTT, BasicStroke.CAP_ROUND};
    /**
     * The constant value for the miter join of the line
     */
    public static final int JOIN_TYPE_MITER = 0;
    /**
     * The constant value for the bevel join of the line
     */
    public static final int JOIN_TYPE_BEVEL = 1;
    /**
     * The constant value for the round join of the line
     */
    public static final int JOIN_TYPE_ROUND = 2;
    /**
     * Indexed directly by the JOIN_TYPE value, so the order must match JOIN_TYPE_MITER,
     * JOIN_TYPE_BEVEL and JOIN_TYPE_ROUND. A value outside 0..2 makes createStroke throw.
     */
    private static final int[] joinStyles =
            {BasicStroke.JOIN_MITER, BasicStroke.JOIN_BEVEL, BasicStroke.JOIN_ROUND};

    /**
     * Visibility of the line
     */
    public static final ParameterDescription _VISIBILITY =
            ParameterDescription.createBoolean(VISIBILITY,
                    "The visibility of the line (0=invisible,1=visible)",
                    ParameterContentType.VISIBILITY,
                    true);
    /**
     * Color of the line
     */
    public static final ParameterDescription _COLOR =
            ParameterDescription.create(COLOR,
                    "The color of the line",
                    4,
                    ParameterContentType.COLOR,
                    Color.GREEN);
    /**
     * Transparency of the line
     */
    public static final ParameterDescription _TRANSPARENCY =
            ParameterDescription.createTransparency(TRANSPARENCY,
                    "The transparency of the line (0.0=invisible,1.0=non-transparent)",
                    1.0);
    /**
     * Width of the line
     */
    public static final ParameterDescription _WIDTH =
            ParameterDescription.createTyped(WIDTH,
                    "The width of the line",
                    2,
                    ParameterContentType.SIZE,
                    2.0,
                    "UNSCALED",
                    "POINT");
    /**
     * Cap-type of the line
     */
    public static final ParameterDescription _CAP_TYPE =
            ParameterDescription.createValueList(CAP_TYPE,
                    "The cap type of the line",
                    1,
                    ParameterContentType.LINE_CAP_TYPE,
                    CAP_TYPE_SQUARE,
                    new Integer[]{
                            CAP_TYPE_SQUARE,
                            CAP_TYPE_BUTT,
                            CAP_TYPE_ROUND});
    /**
     * Join-type of the line
     */
    public static final ParameterDescription _JOIN_TYPE =
            ParameterDescription.createValueList(JOIN_TYPE,
                    "The join type of the line",
                    1,
                    ParameterContentType.LINE_JOIN_TYPE,
                    JOIN_TYPE_MITER,
                    new Integer[]{
                            JOIN_TYPE_MITER,
                            JOIN_TYPE_BEVEL,
                            JOIN_TYPE_ROUND});
    /**
     * Pattern-name of the line
     */
    public static final ParameterDescription _PATTERN_NAME =
            ParameterDescription.createValueList(PATTERN_NAME,
                    "The name of the pattern of the line",
                    3,
                    ParameterContentType.LINE_PATTERN_NAME,
                    "SOLID",
                    LinePatterns.listPatternNames());
    /**
     * pattern-length of the line
     */
    public static final ParameterDescription _PATTERN_LENGTH =
            ParameterDescription.createTyped(PATTERN_LENGTH,
                    "The length of the pattern of the line",
                    2,
                    ParameterContentType.SIZE,
                    24.0,
                    "UNSCALED",
                    "POINT");
    /**
     * Pattern-dash of the line
     */
    public static final ParameterDescription _PATTERN_DASH =
           ParameterDescription.createTypedMulti(PATTERN_DASH,
                   "The dash of the pattern of the line",
                   2,
                   ParameterContentType.SIZE,
                   true,
                   new Object[0],
                   "UNSCALED",
                   "POINT");
    /**
     * Fill-visibility of the line
     */
    public static final ParameterDescription _FILL_VISIBILITY =
            ParameterDescription.createBoolean(FILL_VISIBILITY,
                    "The visibility of the line filling (0=invisible,1=visible)",
                    ParameterContentType.VISIBILITY,
                    false);
    /**
     * Fill-color of the line
     */
    public static final ParameterDescription _FILL_COLOR =
            ParameterDescription.create(FILL_COLOR,
                    "The fill color of the line",
                    4,
                    ParameterContentType.COLOR,
                    Color.GREEN);
    /**
     * Fill-factor of the line
     */
    public static final ParameterDescription _FILL_FACTOR =
            ParameterDescription.createTypedMinMax(FILL_FACTOR,
                    "The fill factor of the line (0.0=none,1.0=full)",
                    2,
                    ParameterContentType.FACTOR,
                    0.5,
                    "ABSOLUTE",
                    null,
                    0.0,
                    1.0);


    //===================================================================================
    // Preparation
    //===================================================================================

    /**
     * Get the name of the style
     *
     * @return The style name
     */
    @Override
    public final String getStyleName() {
        return "LineStyle";
    }

    /**
     * Add parameter descriptions to the manager
     *
     * @param pm         Parameter manager
     * @param prefix     Prefix of the parameters
     */
    @Override
    public final void addParameterDescriptions(ParameterManager pm, String prefix) {
        // Registers all twelve line parameters under the prefix.
        addParameterDescriptions2(pm, prefix, true, true, true);
    }

    /**
     * Add parameter descriptions to the manager
     *
     * @param pm                Parameter manager
     * @param prefix            Prefix of the parameters
     * @param withDefaults      Not used by this style
     * @param withBasic         True to add the line parameters
     * @param withLayout        Not used by this style
     */
    @Override
    public final void addParameterDescriptions2(ParameterManager pm, String prefix,
                                          boolean withDefaults, boolean withBasic, boolean withLayout) {
        // Only withBasic has an effect; false adds nothing.
        if (withBasic) {
            pm.add(_VISIBILITY.addPrefix(prefix));
            pm.add(_COLOR.addPrefix(prefix));
            pm.add(_TRANSPARENCY.addPrefix(prefix));
            pm.add(_WIDTH.addPrefix(prefix));
            pm.add(_CAP_TYPE.addPrefix(prefix));
            pm.add(_JOIN_TYPE.addPrefix(prefix));
            pm.add(_PATTERN_NAME.addPrefix(prefix));
            pm.add(_PATTERN_LENGTH.addPrefix(prefix));
            pm.add(_PATTERN_DASH.addPrefix(prefix));
            pm.add(_FILL_VISIBILITY.addPrefix(prefix));
            pm.add(_FILL_COLOR.addPrefix(prefix));
            pm.add(_FILL_FACTOR.addPrefix(prefix));
        }
    }

    /**
     * Set the highlight modifiers
     *
     * @param pm              Parameter manager
     * @param prefix          Parameter prefix
     * @param ms              Modifier set
     * @param color           Highlight color
     * @param scaledThickness Highlight scaled thickness according to the model size
     * @param keepVisibility  True to force the line visible
     */
    @Override
    public final void setHighlightModifiers(ParameterManager pm, String prefix,
                                            ModifierSet ms, Color color, double scaledThickness, boolean keepVisibility) {
        if (keepVisibility) {
            ms.add(Modifier.createIntModifier(pm, prefix + VISIBILITY, 1));
        }
        ms.add(Modifier.createColorModifier(pm, prefix + COLOR, color));
        ms.add(Modifier.createDoubleModifier(pm, prefix + TRANSPARENCY, "ABSOLUTE", null, 1.0));

        // A zero thickness is replaced by a small non-zero width, because render treats a width of
        // 0 or less as no line.
        if (scaledThickness == 0.0) {
            scaledThickness = 0.0008;
        } // end if
        ms.add(Modifier.createDoubleModifier(pm, prefix + WIDTH, "UNSCALED",
                "SYSTEM", scaledThickness));

        // The fill is hidden so the highlight shows only the highlight color.
        ms.add(Modifier.createIntModifier(pm, prefix + FILL_VISIBILITY, 0));
    }


    //===================================================================================
    // Modifiers
    //===================================================================================

    private LineStyleState getLineState(RenderManager rm) {
        // State is created lazily per render manager and keyed by this style, so each style
        // instance keeps its own modifiers in each render manager.
        LineStyleState s = (LineStyleState) rm.getRenderState(this);
        if (s == null) {
            s = new LineStyleState();
            rm.setRenderState(this, s);
        } // end if
        return s;
    }

    /**
     * Reset the modifiers
     *
     * @param rm Render manager
     */
    @Override
    public final void resetModifiers(RenderManager rm) {
        LineStyleState s = getLineState(rm);
        // Clears all modifiers and any prepared stroke; every parameter then falls back to its
        // description default.
        s.reset();
    }

    /**
     * Obtain the modifiers from a modifier set and prepare the render state
     * allowing a fast rendering of the features.
     *
     * @param rm      Render manager used during the rendering
     * @param r       Renderer containing the style
     * @param prefix  Parameter prefix
     * @param ms      Modifier set to use
     */
    @Override
    public final void prepareForModifierSet(RenderManager rm, Renderer r, String prefix, ModifierSet ms) {
        LineStyleState s = getLineState(rm);
        s.update(prefix, ms, rm, r);
    }


    //===================================================================================
    // Length
    //===================================================================================

    /**
     * Add scaled lengths to the given render extent
     *
     * @param rm        Render manager
     * @param r         Renderer
     * @param rl        Render extent where the lengths must be added
     */
    @Override
    public final void addRenderExtent(RenderManager rm, Renderer r, RenderExtent rl) {

        // ----------------------------------
        // Basic properties of the renderer
        // ----------------------------------

        BasicStyleState b = r.getBasicStyle().getState(rm);
        // The renderer's own visibility comes first. Without a modifier, the BasicStyle default
        // decides.
        boolean invisible = (b.visibilityModifier == null) ?
                ((BasicStyle._VISIBILITY.getDefaultInt() == 0)) : (b.visibilityModifier.isBooleanFalse());
        if (invisible) {
            // Nothing to do if the renderer is invisible
            return;
        } // end if


        // ----------------------------------
        // Properties specific to this style
        // ----------------------------------

        LineStyleState s = getLineState(rm);

        invisible = (s.visibility == null) ?
                ((LineStyle._VISIBILITY.getDefaultInt() == 0)) : (s.visibility.isBooleanFalse());
        if (invisible) {
            // Nothing to do if the line symbolizer is invisible
            return;
        } // end if
        // Without a width modifier, the extent comes from the width description's default.
        if (s.width == null) {
            _WIDTH.addRenderExtent(rl);
        } else {
            s.width.addRenderExtent(rl);
        } // end if
    }

    //===================================================================================
    // Children
    //===================================================================================

    /**
     * Obtain the number of children styles
     *
     * @return Number of children
     */
    @Override
    public final int getChildStyleCount() {
        return 0;
    }

    /**
     * Obtain the parameter-name-prefix of the child style
     *
     * @param ci Index of the child
     * @return Never returns, this style has no children
     */
    @Override
    public final String getChildStyleParameterNamePrefix(int ci) {
        // Always throws, since getChildStyleCount returns 0.
        throw new RuntimeException("LineStyle : The line style has no child styles");
    }

    /**
     * Obtain the child style
     *
     * @param ci Index of the child
     * @return Never returns, this style has no children
     */
    @Override
    public final RenderStyle getChildStyle(int ci) {
        throw new RuntimeException("LineStyle : The line style has no child styles");
    }

    /**
     * Obtain the properties
     *
     * @return Always null
     */
    @Override
    public final RenderStyleProperties getProperties() {
        return null;
    }

    /**
     * Set the properties.
     *
     * @param p The properties, must be null
     */
    @Override
    public final void setProperties(RenderStyleProperties p) {
        // Any non-null value throws; null is accepted and ignored.
        if (p != null) {
            throw new RuntimeException("LineStyle : This style has no properties");
        } // end if
    }


    //===================================================================================
    // Rendering
    //===================================================================================

    /**
     * Get the uniform scale of the transformation
     *
     * @param t Transformation
     * @return Uniform scale
     */
    public static double getUniformScale(AffineTransform t) {
        // This is useful e.g. for getting the zoom level of a transform.
        Point2D.Double p1 = new Point2D.Double(1.0, 0.0);
        // Transforming the unit x-vector and the origin and taking the difference removes the
        // translation. Example: scale 3 with translation (10, 5) maps (1,0) to (13,5) and (0,0) to
        // (10,5), giving 3. Only the x-axis scale is measured; a rotation does not change the
        // result.
        t.transform(p1, p1);
        Point2D.Double p2 = new Point2D.Double(0.0, 0.0);
        t.transform(p2, p2);
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Obtain half the line width of one device pixel, in system coordinates.
     *
     * @param g Graphics manager
     * @return The hairline width in system coordinates
     */
    public static double getHairlineWidth(ViewGraphics g) throws Exception {

        //
        // Inverse of the graphics transform
        //

        AffineTransform g2TransformNoScale = g.getTransform().createInverse();

        //
        // A factor of 0.5 makes the line
        // slightly thinner than a hairline
        //

        double uniformScale = getUniformScale(g2TransformNoScale);
        // Half a pixel. Example: at 4 pixels per system unit the inverse scale is 0.25, so the
        // hairline is 0.125 system units. createInverse throws when the transform cannot be
        // inverted.
        double requiredPixels = 0.50;

        double hairline = (requiredPixels * uniformScale);
        return hairline;
    }

    /**
     * Builds the stroke for the general case. An explicit dash of at least two values wins over
     * the named pattern. Either one falls back to a solid stroke when its length is too short on
     * screen in 2D. spTcap and spTjoin must be 0..2.
     */
    static BasicStroke createStroke(double width, int spTcap, int spTjoin, String patternName, double pl,
                                    double dash[], RenderManager rm) {
        if (dash != null && dash.length > 1) {

            // In 2D, the dash is only used when the pattern length exceeds one render unit

            boolean processDash = false;
            if (rm.getViewDefinition().is3D()) {
                processDash = true;
            } else {
                // Pattern length in render units. Example: pl 24 with a system-to-render scale of
                // 0.05 gives 1.2, so the dash is used; with 0.04 it gives 0.96 and the line is
                // solid.
                double mws = pl * rm.getViewDefinition().getWorkSet().getSystemToRenderScale();
                if (mws > 1.0) {
                    processDash = true;
                }
            }

            if (processDash) {

                //
                // Sum of the dash values
                //

                double sum = 0.0;
                for (int i = 0; i < dash.length; i++) {
                    sum += dash[i];
                }

                //
                // Scale the dash values so that they fill the pattern length, which gives us,
                // in the end, the dash lengths and spaces
                //

                double miter = width;
                // Example: dash {2, 1, 1, 1} sums to 5, so with pl 24 the factor is 4.8 and the
                // stroke gets {9.6, 4.8, 4.8, 4.8}. In BasicStroke these alternate drawn and blank
                // lengths.
                double factor = pl / sum;
                float floatDash[] = new float[dash.length];
                for (int i = 0; i < dash.length; i++) {
                    floatDash[i] = (float) (factor * dash[i]);
                }
                // Miter limit 2 and dash phase 0, so every shape starts at the beginning of the
                // dash array.
                return new BasicStroke((float) miter,
                        capStyles[spTcap],
                        joinStyles[spTjoin],
                        2,
                        floatDash,
                        0);
            }
        }

        if (LinePatterns.isRealPattern(patternName, pl)) {

            // In 2D, the pattern is only used when its length exceeds one render unit

            boolean processDash = false;
            if (rm.getViewDefinition().is3D()) {
                processDash = true;
            } else {
                double mws = pl * rm.getViewDefinition().getWorkSet().getSystemToRenderScale();
                if (mws > 1.0) {
                    processDash = true;
                }
            }

            if (processDash) {
                double miter = width;
                float[] pattern = LinePatterns.getPattern(patternName, pl);
                return new BasicStroke((float) miter,
                        capStyles[spTcap],
                        joinStyles[spTjoin],
                        2,
                        pattern,
                        0);
            }
        }

        // Solid stroke, used when there is no usable dash, the pattern is not a real pattern, or
        // the pattern is too short on screen in 2D.
        return new BasicStroke(
                (float) width,
                capStyles[spTcap],
                joinStyles[spTjoin],
                2);
    }

    /**
     * Only the line visibility is consulted here, not transparency, width or pattern.
     */
    final boolean isVisible(RenderObject ro, Renderer r) throws Exception {
        RenderManager rm = ro.getRenderManager();
        LineStyleState s = getLineState(rm);
        int visibility;
        visibility = (s.visibility == null) ? _VISIBILITY.getDefaultInt() : s.visibility.getRenderIntValue(ro, r);
        if (visibility == 0) {
            return false;
        } else {
            return true;
        } // end if
    }

    /**
     * Uses the same early exits as render, so no bounds are added for a line render would not
     * draw.
     */
    public final void addRenderBounds(RenderObject ro, Renderer r, Shape shape, Coord2dDouble p0, Coord2dDouble p1, RenderBounds ds) throws Exception {
        RenderManager rm = ro.getRenderManager();
        // ----------------------
        // Evaluate the modifiers
        // ----------------------

        LineStyleState s = getLineState(rm);

        int visibility;
        visibility = (s.visibility == null) ? _VISIBILITY.getDefaultInt() : s.visibility.getRenderIntValue(ro, r);
        if (visibility == 0) {
            // Invisible
            return;
        } // end if

        double transparency = (s.transparency == null) ? _TRANSPARENCY.getDefaultDouble() : s.transparency.getRenderDoubleValue(ro, r);
        // The render manager may change the transparency first; the result is then clamped to
        // 0..1, and 0 draws nothing.
        transparency = ro.getRenderManager().filterTransparency(transparency);
        if (transparency < 0.0) {
            transparency = 0.0;
        } else if (transparency > 1.0) {
            transparency = 1.0;
        }
        if (transparency == 0.0) {
            return;
        } // end if

        // A stroke with strokeReady false was prepared for the NONE pattern. Returning here keeps
        // bounds in line with render, which draws nothing for such a line.
        if (s.stroke != null && !s.strokeReady) {
            // The stroke is prepared but must not be drawn
            return;
        } // end if

        double width = (s.width == null) ?
                _WIDTH.getRenderDefaultDouble(rm) :
                s.width.getRenderDoubleValue(ro, r);

        if (width <= 0) {
            // No line
            return;
        } // end if

        // ------------------------------------------------------
        // Compute the actual width of the line in system units.
        // ------------------------------------------------------

        double hw2 = width * 0.5;

        // The bounds are expanded by the full line width
        double factor = 2.0;

        // isScaled is true when the width modifier or default is UNSCALED. Only then is the margin
        // below multiplied by the view scale.
        boolean isScaled;

        if (s.width == null) {
            isScaled = _WIDTH.isUnscaledDefault();
        } else {
            isScaled = s.width.isUnscaled();
        } // end if

        double pds;

        // Compute the minimum pixel width of the object. We don't take
        // in account the potential P0 and P1 markers.

        if (!isScaled) {
            pds = hw2 * factor;
        } else {
            // Unscaled widths are converted with the view scale
            ViewDefinition vd = rm.getViewDefinition();
            // Example: width 2 gives hw2 * factor = 2, the full width on each side; with a view
            // scale of 0.5 the margin becomes 1.
            pds = hw2 * vd.getScale() * factor;
        } // end if

        ds.add2D(RenderBounds.create(
                p0.getX(), p0.getY(), p1.getX(), p1.getY(), isScaled, pds, pds, pds, pds));
    }

    public final void render(RenderObject ro, Renderer r, ViewGraphics g, Shape gshape) throws Exception {
        RenderManager rm = ro.getRenderManager();
        // ----------------------
        // Evaluate the modifiers
        // ----------------------

        LineStyleState s = getLineState(rm);

        int visibility;
        visibility = (s.visibility == null) ? _VISIBILITY.getDefaultInt() : s.visibility.getRenderIntValue(ro, r);
        if (visibility == 0) {
            // Invisible
            return;
        } // end if

        double transparency = (s.transparency == null) ? _TRANSPARENCY.getDefaultDouble() : s.transparency.getRenderDoubleValue(ro, r);
        transparency = ro.getRenderManager().filterTransparency(transparency);
        if (transparency < 0.0) {
            transparency = 0.0;
        } else if (transparency > 1.0) {
            transparency = 1.0;
        }
        if (transparency == 0.0) {
            return;
        } // end if

        // Matches the check in addRenderBounds and hasRenderOverlap: a prepared stroke that is not
        // ready means the pattern is NONE and nothing is drawn.
        if (s.stroke != null && !s.strokeReady) {
            // The stroke is prepared but must not be drawn
            return;
        } // end if

        // -------------------------------------------
        // Objects smaller than a pixel become a pixel
        // -------------------------------------------

        ViewDefinition vd = rm.getViewDefinition();
        SpatialBounds sb = ro.getObject().getSpatialObjectBounds();
        // Objects smaller than one pixel are drawn as one pixel at the device position of their
        // minimum corner, in the line color. This returns before the stroke, the transparency
        // composite and the fill.
        if (vd.isSmallerThanOnePixel(sb)) {
            Color pixelColor = rm.filterColor((s.color == null) ? _COLOR.getDefaultColor() : s.color.getRenderColorValue(ro, r));
            g.drawPixel(ro,
                    (int) Transforms.transformX(vd.getWorkSet().getSystemToDeviceTransform(), sb.getMinX(), sb.getMinY()),
                    (int) Transforms.transformY(vd.getWorkSet().getSystemToDeviceTransform(), sb.getMinX(), sb.getMinY()),
                    0.0,
                    pixelColor.getRGB());
            return;
        } // end if


        BasicStroke stroke = null;

        // A stroke prepared in LineStyleState.update is reused for every object, skipping the
        // per-object evaluation of width, cap, join and pattern. RAILROAD and PARALLEL never get a
        // prepared stroke, so they always take the other branch.
        if (s.stroke != null) {
            // We have a ready-to-use render path stroke
            stroke = s.stroke;
        } else {
            double width = (s.width == null) ?
                    _WIDTH.getRenderDefaultDouble(rm) :
                    s.width.getRenderDoubleValue(ro, r);

            if (width <= 0) {
                // No line
                return;
            } // end if


            // ------------------------------------------------
            // Select the stroke pattern depending on the model
            // ------------------------------------------------

            int spTcap = (s.capType == null) ?
                    _CAP_TYPE.getDefaultInt() :
                    s.capType.getRenderIntValue(ro, r);

            int spTjoin = (s.joinType == null) ?
                    _JOIN_TYPE.getDefaultInt() :
                    s.joinType.getRenderIntValue(ro, r);

            String patternName = (s.patternName == null) ?
                    _PATTERN_NAME.getDefaultString() :
                    s.patternName.getRenderStringValue(ro, r);

            double pl = (s.patternLength == null) ?
                    _PATTERN_LENGTH.getRenderDefaultDouble(rm) :
                    s.patternLength.getRenderDoubleValue(ro, r);

            double dash[] = (s.patternDash == null) ?
                    null :
                    s.patternDash.getRenderDoubleValues(ro, r);

            //
            // Handle the special codes
            //

            if (patternName.equalsIgnoreCase("RAILROAD")) {
                // RAILROAD is drawn by its own routine and returns before the composite and the
                // fill, so neither is applied to it.
                Color color = (s.color == null) ? _COLOR.getDefaultColor() : s.color.getRenderColorValue(ro, r);
                color = rm.filterColor(color);
                g.setPaint(color);
                LinePatterns.renderRailroad(g, gshape, width, pl);
                return;
            }
            if (patternName.equalsIgnoreCase("PARALLEL")) {
                Color color = (s.color == null) ? _COLOR.getDefaultColor() : s.color.getRenderColorValue(ro, r);
                color = rm.filterColor(color);
                g.setPaint(color);
                LinePatterns.renderParallel(g, gshape, width, pl);
                return;
            }
            // NONE draws nothing. It is only reached after the width check above.
            if (patternName.equalsIgnoreCase("NONE")) {
                return;
            }

            //
            // The general case
            //


            stroke = createStroke(width, spTcap, spTjoin, patternName, pl, dash, rm);
        }

        // ----------------------------------
        // Use the composite for transparency
        // ----------------------------------

        Composite composite = r.getBasicStyle().setComposite(ro, r, g, transparency);

        // -------------------------------
        // Render the line to the renderer
        // -------------------------------

        g.setStroke(stroke);

        Color color = (s.color == null) ? _COLOR.getDefaultColor() : s.color.getRenderColorValue(ro, r);
        color = rm.filterColor(color);
        g.setPaint(color);
        vd.getViewWidth();
        vd.getViewHeight();

        // In 3D the shape is drawn against the object surface, with a scale argument of 0.0.
        if (vd.is3D()) {

            double scale3 = 0.0;

            g.drawAShape(
                    ro,
                    gshape,
                    ro.getObjectSurface(),
                    stroke,
                    color,
                    null,
                    scale3);

        } else {
            g.drawShape(gshape);
        }

        // --------------------------------
        // Fill the line if necessary
        // --------------------------------

        int fillVisibility;
        fillVisibility = (s.fillVisibility == null) ? _FILL_VISIBILITY.getDefaultInt() : s.fillVisibility.getRenderIntValue(ro, r);
        if (fillVisibility != 0) {

            color = (s.fillColor == null) ? _FILL_COLOR.getDefaultColor() : s.fillColor.getRenderColorValue(ro, r);
            color = rm.filterColor(color);

            // Example: a stroke width of 4 with fill factor 0.5 gives a fill width of 2. The fill
            // stroke copies cap, join, miter limit and dash from the line stroke so the dashes
            // line up. It is drawn after the line, so it lies on top.
            double fillFactor = (s.fillFactor == null) ? _FILL_FACTOR.getDefaultDouble() : s.fillFactor.getRenderDoubleValue(ro, r);
            // Approximate for now
            double pw = fillFactor * stroke.getLineWidth();
            BasicStroke fillstroke = new BasicStroke((float) pw,
                    stroke.getEndCap(),
                    stroke.getLineJoin(),
                    stroke.getMiterLimit(),
                    stroke.getDashArray(),
                    stroke.getDashPhase());

            g.setPaint(color);
            g.setStroke(fillstroke);
            g.drawShape(gshape);
        }

        // ------------------------------
        // Restore the graphic properties
        // ------------------------------

        if (composite != null) {
            // Only the composite is restored, and only when setComposite returned one; the stroke
            // and paint stay as last set.
            g.setComposite(composite);
        } // end if

    }

    /**
     * Checks from cheapest to most costly: stored render bounds, visibility, transparency, stroke
     * and width, the expanded box, then the exact geometry.
     */
    public final boolean hasRenderOverlap(RenderObject ro, Renderer r, Shape gshape, Coord2dDouble p0, Coord2dDouble p1, SPath spath,
                                          SpatialBounds ds) throws Exception {

        // --------------
        // Check position
        // --------------

        RenderManager rm = ro.getRenderManager();
        LineStyleState s = getLineState(rm);

        double inverseScale = rm.getViewDefinition().getInverseScale();

        RenderBounds db = ro.getRenderBounds();
        if (db != null) {
            if (!db.hasOverlap(inverseScale, ds.getMin2D(), ds.getMax2D())) {
                return false;
            }
        }

        // -------------
        // Check visible
        // -------------

        int visibility;
        visibility = (s.visibility == null) ? _VISIBILITY.getDefaultInt() : s.visibility.getRenderIntValue(ro, r);
        if (visibility == 0) {
            // Invisible
            return false;
        } // end if


        // -----------------
        // Check transparent
        // -----------------

        double transparency = (s.transparency == null) ? _TRANSPARENCY.getDefaultDouble() : s.transparency.getRenderDoubleValue(ro, r);

        transparency = ro.getRenderManager().filterTransparency(transparency);
        if (transparency < 0.0) {
            transparency = 0.0;
        } else if (transparency > 1.0) {
            transparency = 1.0;
        }
        if (transparency == 0.0) {
            return false;
        } // end if


        // -----------------
        // Check line exists
        // -----------------

        if (s.stroke != null && !s.strokeReady) {
            // The stroke is prepared but must not be drawn
            return false;
        } // end if

        double width = (s.width == null) ? _WIDTH.getRenderDefaultDouble(rm) : s.width.getRenderDoubleValue(ro, r);
        if (width <= 0) {
            return false;
        }


        // ------------------------------------------------------
        // Compute the actual width of the line in system units.
        // ------------------------------------------------------

        double hw2 = width * 0.5;

        // The box is expanded by the full line width
        double factor = 2.0;

        // p0 is taken as the minimum corner and p1 as the maximum. Example: p0 (10,10), p1 (20,15)
        // and width 2 give the box (8,8) to (22,17), since hw2 * factor is the full width.
        double minX = p0.getX() - hw2 * factor;
        double minY = p0.getY() - hw2 * factor;
        double maxX = p1.getX() + hw2 * factor;
        double maxY = p1.getY() + hw2 * factor;

        if (!ds.hasOverlapXY(minX, minY, maxX, maxY)) {
            return false;
        }

        // The Areas tests take an SPath; the casts below rely on this wrap.
        if (!(gshape instanceof SPath)) {
            gshape = new SPath(ro.getModel().getCoordinateModel(), gshape);
        }

        // With a selection path, the line is tested against the exact path first, then against the
        // box bounding that path.
        if (spath != null) {

            // Tests the intersection with the path, not the source Shape
            if (Areas.intersect((SPath) gshape, spath, true)) {
                return true;
            }

            OBounds2D db2 = new OBounds2D();
            spath.addBounds2D(db2);
            if (Areas.isLinePathIntersectingBox((SPath) gshape, db2, true)) {
                return true;
            }

        } else {

            // Tests the intersection only with the boundaries

            if (ds.containsBoxXY(minX, minY, maxX, maxY)) {
                return true;
            }

            OBounds2D db2 = new OBounds2D();
            // The selection box grows by the full width on each side. Example: (0,0) to (10,10)
            // with width 2 becomes (-2,-2) to (12,12).
            db2.addXY(ds.getMinX() - width, ds.getMinY() - width);
            db2.addXY(ds.getMaxX() + width, ds.getMaxY() + width);

            if (Areas.isLinePathIntersectingBox((SPath) gshape, db2, true)) {
                return true;
            }

        }
        return false;
    }
}
