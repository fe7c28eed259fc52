/*
 * Names and draws line patterns for view rendering. Dashed patterns are stored as dash/gap arrays
 * over a nominal length, rescaled so one full cycle spans the requested scale, and passed to
 * BasicStroke. The special PARALLEL and RAILROAD patterns are built from two strokes, a wide one
 * in the current paint and a narrower white one on top. render chooses the drawing path by a
 * case-insensitive name match. makePreviewImage uses render to draw a sample line into a new
 * image.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.Strings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

public final class LinePatterns {

    /**
     * Only static members are used; the class is not instantiated.
     */
    private LinePatterns() {
    }

    /*-------------------------------------------------------------------------
    Pattern names.
    -------------------------------------------------------------------------*/

    /* Classic patterns.                                                    */

    public static final String NONE = "NONE";
    /**
     * Names are compared case-insensitively everywhere in this class, so "solid" matches SOLID.
     */
    public static final String SOLID = "SOLID";

    /* Special patterns.                                                    */

    public static final String PARALLEL = "PARALLEL";
    /**
     * PARALLEL and RAILROAD are drawn by their own methods and are not dash patterns, so
     * getPattern rejects them.
     */
    public static final String RAILROAD = "RAILROAD";

    /* Real patterns.                                                       */

    public static final String LONG_DASHED = "LONG_DASHED";
    /**
     * The eight names from LONG_DASHED onward are the ones isRealPattern accepts and getPattern
     * can turn into dash arrays.
     */
    public static final String DASHED = "DASHED";
    public static final String DOTTED = "DOTTED";

    /* Mixed patterns.                                                      */

    public static final String LONG_SHORT = "LONG_SHORT";
    public static final String MEDIUM_SHORT = "MEDIUM_SHORT";
    public static final String LONG_SHORT_SHORT = "LONG_SHORT_SHORT";
    public static final String LONG_DOT_DOT = "LONG_DOT_DOT";
    public static final String LONG_SHORT_DOT_SHORT = "LONG_SHORT_DOT_SHORT";

    /*-------------------------------------------------------------------------
    Default pattern definition.
    -------------------------------------------------------------------------*/

    /* Patterns.                                                            */

    private static float[] longDashedPattern = new float[] {67, 33};
    /**
     * Each array alternates dash and gap lengths in BasicStroke order, with even indices drawn and
     * odd indices skipped. The matching length is the divisor scalePattern uses, so a sequence
     * summing to that length maps to exactly one scale unit.
     */
    private static float longDashedLength = 100;

    private static float[] dashedPattern = new float[] {100, 100};
    private static float dashedLength = 200;

    /**
     * At scale 10, dotted becomes {0.2, 9.8}: a short mark every 10 units.
     */
    private static float[] dottedPattern = new float[] {2, 98};
    private static float dottedLength = 100;

    private static float[] longShortPattern = new float[] {62, 15, 8, 15};
    private static float longShortLength = 100;

    private static float[] mediumShortPattern = new float[] {45, 15, 25, 15};
    private static float mediumShortLength = 100;

    private static float[] longShortShortPattern
            = new float[] {63, 9, 5, 8, 5, 9};
    /**
     * The values in longShortShortPattern add up to 99, so at scale 100 its cycle is 99 units
     * long.
     */
    private static float longShortShortLength = 100;

    /**
     * The 0.5 entries draw near-dots between the long dash and the gaps.
     */
    private static float[] longDotDotPattern
            = new float[] {70, 9.5f, 0.5f, 9.5f, 0.5f, 10};
    private static float longDotDotLength = 100;

    private static float[] longShortDotShortPattern
            = new float[] {51.5f, 8, 8, 8, 0.5f, 8, 8, 8};
    private static float longShortDotShortLength = 100;

    /*-------------------------------------------------------------------------
    Pattern query.
    -------------------------------------------------------------------------*/

    /**
     * Return the list of pattern name.
     *
     * @return List of pattern name.
     */
    public static String[] listPatternNames() {

        // A new array is built on each call, so callers may change it.
        return new String[] {NONE,
                             SOLID,
                             PARALLEL,
                             RAILROAD,
                             LONG_DASHED,
                             DASHED,
                             DOTTED,
                             LONG_SHORT,
                             MEDIUM_SHORT,
                             LONG_SHORT_SHORT,
                             LONG_DOT_DOT,
                             LONG_SHORT_DOT_SHORT};

    }

    /**
     * Return true if the pattern is a real pattern.
     *
     * @param pattern Pattern name.
     * @param scale Scale.
     * @return True if the pattern is real.
     */
    public static boolean isRealPattern(String pattern, double scale) {

        // null, empty (as measured by Strings.getLength) or a scale of zero or below all count as
        // not a real pattern, whatever the name.
        if (pattern == null) {

            return false;

        }

        if (Strings.getLength(pattern) == 0) {

            return false;

        }

        if (scale <= 0) {

            return false;

        }

        // Only the eight dash-array names return true; NONE, SOLID, PARALLEL, RAILROAD and unknown
        // names return false.
        if (pattern.equalsIgnoreCase(LONG_DASHED)) {

            return true;

        } else if (pattern.equalsIgnoreCase(DASHED)) {

            return true;

        } else if (pattern.equalsIgnoreCase(DOTTED)) {

            return true;

        } else if (pattern.equalsIgnoreCase(LONG_SHORT)) {

            return true;

        } else if (pattern.equalsIgnoreCase(MEDIUM_SHORT)) {

            return true;

        } else if (pattern.equalsIgnoreCase(LONG_SHORT_SHORT)) {

            return true;

        } else if (pattern.equalsIgnoreCase(LONG_DOT_DOT)) {

            return true;

        } else if (pattern.equalsIgnoreCase(LONG_SHORT_DOT_SHORT)) {

            return true;

        }

        return false;

    }

    /*-------------------------------------------------------------------------
    Pattern.
    -------------------------------------------------------------------------*/

    private static float[] scalePattern(float[] base,
                                        float length,
                                        double scale) {

        float[] pattern;

        pattern = new float[base.length];
        for (int i = 0; i < base.length; i++) {

            // Each entry is divided by the nominal length and multiplied by scale. For DASHED at
            // scale 10: 100 / 200 × 10 = 5, giving {5, 5}.
            pattern[i] = (float) (base[i] / length * scale);

        }

        return pattern;

    }

    /**
     * Return the specified pattern for drawing.
     *
     * @param pattern Pattern name.
     * @param scale Scale.
     * @return Pattern for the concern scale.
     * @throws IllegalArgumentException If the pattern name is not a real pattern.
     */
    public static float[] getPattern(String pattern, double scale) {

        // There is no null check here, so a null name raises NullPointerException. Callers are
        // expected to filter names through isRealPattern first, as render does.
        if (pattern.equalsIgnoreCase(LONG_DASHED)) {

            return scalePattern(longDashedPattern, longDashedLength, scale);

        } else if (pattern.equalsIgnoreCase(DASHED)) {

            return scalePattern(dashedPattern, dashedLength, scale);

        } else if (pattern.equalsIgnoreCase(DOTTED)) {

            return scalePattern(dottedPattern, dottedLength, scale);

        } else if (pattern.equalsIgnoreCase(LONG_SHORT)) {

            return scalePattern(longShortPattern, longShortLength, scale);

        } else if (pattern.equalsIgnoreCase(MEDIUM_SHORT)) {

            return scalePattern(mediumShortPattern, mediumShortLength, scale);

        } else if (pattern.equalsIgnoreCase(LONG_SHORT_SHORT)) {

            return scalePattern(longShortShortPattern, longShortShortLength,
                    scale);

        } else if (pattern.equalsIgnoreCase(LONG_DOT_DOT)) {

            return scalePattern(longDotDotPattern, longDotDotLength, scale);

        } else if (pattern.equalsIgnoreCase(LONG_SHORT_DOT_SHORT)) {

            return scalePattern(longShortDotShortPattern,
                    longShortDotShortLength, scale);

        }

        // Reached for SOLID, NONE, PARALLEL, RAILROAD and any unknown name.
        throw new IllegalArgumentException("LinePatterns : Illegal pattern "
                + "name '" + pattern + "' when getting pattern");

    }

    public static void renderParallel(ViewGraphics graphics,
                                      Shape shape,
                                      double width,
                                      double scale) {

        // The full-width outer stroke is drawn in whatever paint the graphics currently holds.
        graphics.setStroke(new BasicStroke((float) width,
                                           BasicStroke.CAP_SQUARE,
                                           BasicStroke.JOIN_MITER));
        
        graphics.drawShape(shape);

        // The half-width white stroke on top leaves a coloured band of width/4 on each side.
        // CAP_BUTT keeps the white from reaching past the line ends, so the outer square caps stay
        // closed.
        graphics.setStroke(
                new BasicStroke((float) (width * 0.5),
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER));

        // The graphics is left with white paint and the narrow stroke after this method returns.
        graphics.setPaint(Color.WHITE);
        graphics.drawShape(shape);

    }

    public static void renderRailroad(ViewGraphics graphics,
                                      Shape shape,
                                      double width,
                                      double scale) {

        float[] railroadPattern;

        graphics.setStroke(new BasicStroke((float) width,
                                           BasicStroke.CAP_SQUARE,
                                           BasicStroke.JOIN_MITER));
        
        graphics.drawShape(shape);

        // The inner white line is dashed with equal on and off lengths of scale / 2. At scale 10
        // this gives 5 on and 5 off; the phase of 5 starts the cycle at its gap, so the line
        // begins with a coloured segment.
        railroadPattern = new float[2];

        railroadPattern[0] = (float) (scale * 0.5);
        railroadPattern[1] = (float) (scale * 0.5);
        graphics.setStroke(
                new BasicStroke(
                (float) (width * 0.5),
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER,
                10f,
                railroadPattern,
                (float) (scale * 0.5)));

        graphics.setPaint(Color.WHITE);
        graphics.drawShape(shape);

    }

    /**
     * Render the shape using the specified pattern and width.
     *
     * @param graphics View graphics.
     * @param shape Shape to draw.
     * @param pattern Pattern name.
     * @param width Width.
     * @param scale Scale.
     */
    public static void render(ViewGraphics graphics,
                              Shape shape,
                              String pattern,
                              double width,
                              double scale) {

        float[] dashPattern;

        if (pattern == null) {

            return;

        }

        // SOLID is tested first and ignores scale. The remaining branches are tried in order; an
        // unknown name draws nothing, and so does a dash name when scale is zero or below.
        if (pattern.equalsIgnoreCase(SOLID)) {

            /*------------------------------------------------------------
            Render solid line.
            ------------------------------------------------------------*/

            graphics.setStroke(
                    new BasicStroke((float) width));
            
            graphics.drawShape(shape);

        } else if (isRealPattern(pattern, scale)) {

            /*------------------------------------------------------------
            Render real pattern.
            ------------------------------------------------------------*/

            dashPattern = getPattern(pattern, scale);

            
            // CAP_SQUARE extends each dash by half the width at both ends, so visible gaps are
            // shorter than the scaled gap values by about one line width.
            graphics.setStroke(
                    new BasicStroke(
                    (float) width,
                    BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER,
                    10f,
                    dashPattern,
                    0));
            
            graphics.drawShape(shape);

        } else if (pattern.equalsIgnoreCase(NONE)) {

            /*------------------------------------------------------------
            Render nothing.
            ------------------------------------------------------------*/

        } else if (pattern.equalsIgnoreCase(PARALLEL)) {

            /*------------------------------------------------------------
            Render parallel.
            ------------------------------------------------------------*/

            renderParallel(graphics, shape, width, scale);

        } else if (pattern.equalsIgnoreCase(RAILROAD)) {

            /*------------------------------------------------------------
            Render railroad.
            ------------------------------------------------------------*/

            renderRailroad(graphics, shape, width, scale);

        }

    }

    /**
     * Create a pattern preview image.
     *
     * @param pattern Pattern name.
     * @param width Image width.
     * @param height Image height.
     * @return Pattern preview image.
     * @throws Exception
     */
    public static BufferedImage makePreviewImage(String pattern,
                                                 int width,
                                                 int height) throws Exception {

        BufferedImage image;
        ViewGraphics graphics;

        // A new TYPE_3BYTE_BGR image starts with every pixel at zero, which is black.
        image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        graphics = new ViewGraphics(image);

        // Draws a horizontal line across the full width at mid-height, with integer division
        // (height 15 gives y = 7), using width 1 and scale 10. The result is drawn in the paint
        // the new ViewGraphics starts with.
        render(graphics, new Line2D.Double(0, height / 2, width, height / 2),
                pattern, 1, 10);

        // The graphics is disposed before the image is returned; the image itself stays usable.
        graphics.dispose();

        return image;

    }

}
