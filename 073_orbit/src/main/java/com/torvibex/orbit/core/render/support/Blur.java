/*
 * Draws a blurred copy of a shape, text outline, symbol or image as a shadow onto a ViewGraphics.
 * Each renderBlur bounds the item in device space, pads and clamps that box to the view, and
 * renders the item into an ARGB image offset by the box corner. It then runs a 3x3 box blur a
 * number of times that grows with the requested count and hands the result to drawShadow.
 * drawShadow reads type, light angle and length from the out map and draws the blur in place or
 * sheared and scaled from its bottom edge, after which the caller's transform is restored.
 */
package com.torvibex.orbit.core.render.support;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.style.ShadowParameters;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.tool.Angles;
import com.torvibex.tool.image.BufferedImageFactory;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.HashMap;

public final class Blur {

    /**
     * Nine equal weights summing to 1, so each pass replaces a pixel with the mean of its 3x3
     * neighbourhood without changing overall brightness.
     */
    private static final float[] boxKernel = new float[]{
            1f / 9f, 1f / 9f, 1f / 9f,
            1f / 9f, 1f / 9f, 1f / 9f,
            1f / 9f, 1f / 9f, 1f / 9f
    };

    private Blur () {

    }

    /**
     * Bounds the shape after the transform by adding every point the path iterator returns, curve
     * control points included, so the box may exceed the drawn curve but always contains it.
     */
    private static SpatialBounds computeBounds (Shape shape, AffineTransform transform) {

        SpatialBounds bounds = new SpatialBounds ();
        double[] coords = new double[6];

        PathIterator pathIterator = shape.getPathIterator (transform);
        int currentSegment;
        int segment;
        int coordinateCount;

        while (!pathIterator.isDone ()) {
            segment = currentSegment = pathIterator.currentSegment (coords);
            // Points per segment: one for move and line, two for a quadratic, three for a cubic,
            // none for close; coords holds them as consecutive x, y pairs.
            switch (segment) {
                case PathIterator.SEG_MOVETO : {
                    coordinateCount = 1;
                    break;
                }
                case PathIterator.SEG_LINETO : {
                    coordinateCount = 1;
                    break;
                }
                case PathIterator.SEG_QUADTO : {
                    coordinateCount = 2;
                    break;
                }
                case PathIterator.SEG_CUBICTO : {
                    coordinateCount = 3;
                    break;
                }
                case PathIterator.SEG_CLOSE : {
                    coordinateCount = 0;
                    break;
                }
                default: coordinateCount = 0;
            }
            int c = 0;
            int i = 0;
            while (c < coordinateCount) {
                double x = coords[i++];
                double y = coords[i++];
                bounds.addXY (x, y);
                c++;
            }
            pathIterator.next ();
        }
        return bounds;
    }

    /**
     * Expands the bounds by border pixels on each side and clamps each edge to 0..device size,
     * where the device size is the view size passed through the device transform, made positive
     * and rounded up. For minX 3 with border 5 the left edge becomes -2 and is clamped to 0. The
     * final min/max keeps imageTl above and to the left of imageBr.
     */
    private static void clampBounds (ViewDefinition viewDefinition, SpatialBounds bounds, int border, Point imageTl, Point imageBr) {

        Point2D.Double deviceDimensions = new Point2D.Double (viewDefinition.getViewWidth (), viewDefinition.getViewHeight ());
        if (viewDefinition.getDeviceTransform () != null) {
            viewDefinition.getDeviceTransform ().transform (deviceDimensions, deviceDimensions);
        }
        int deviceWidth = (int) Math.ceil (Math.abs (deviceDimensions.getX ()));
        int deviceHeight = (int) Math.ceil (Math.abs (deviceDimensions.getY ()));

        int x1 = (int) bounds.getMinX ();
        int imageX1 = x1 - border;
        if (imageX1 < 0) {
            imageX1 = 0;
        }
        else if (imageX1 > deviceWidth) {
            imageX1 = deviceWidth;
        }

        int y1 = (int) bounds.getMinY ();
        int imageY1 = y1 - border;
        if (imageY1 < 0) {
            imageY1 = 0;
        }
        else if (imageY1 > deviceHeight) {
            imageY1 = deviceHeight;
        }

        int x2 = (int) bounds.getMaxX ();
        int imageX2 = x2 + border;
        if (imageX2 < 0) {
            imageX2 = 0;
        }
        else if (imageX2 > deviceWidth) {
            imageX2 = deviceWidth;
        }

        int y2 = (int) bounds.getMaxY ();
        int imageY2 = y2 + border;
        if (imageY2 < 0) {
            imageY2 = 0;
        }
        else if (imageY2 > deviceHeight) {
            imageY2 = deviceHeight;
        }

        imageTl.x = Math.min (imageX1, imageX2);
        imageTl.y = Math.min (imageY1, imageY2);
        imageBr.x = Math.max (imageX1, imageX2);
        imageBr.y = Math.max (imageY1, imageY2);
    }

    /**
     * Overwrites the RGB of every pixel with rgb while keeping each pixel's own alpha byte, so
     * coverage is preserved but the colour becomes uniform.
     */
    private static void setRgbKeepAlpha (int[] pixels, int width, int height, int rgb) {
        rgb = rgb & 0x00FFFFFF;
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int alpha = pixels[index] & 0xFF000000;
                pixels[index++] = alpha | rgb;
            }
        }
    }

    /**
     * A null out map is replaced by an empty one, so every setting falls back to its
     * ShadowParameters default. Type 1 draws a projected shadow, type 0 draws the blur unchanged,
     * and any other type draws nothing.
     */
    private static void drawShadow (ViewGraphics g, BufferedImage blurImage, HashMap<String, Object> out) {

        if (out == null) {
            out = new HashMap<String, Object> ();
        }

        Integer type = (Integer) out.get ("Type");
        if (type == null) {
            type = new Integer (ShadowParameters._TYPE.getDefaultInt ());
        }

        if (type.intValue () == 1) {
            Double lightAngle = (Double) out.get ("LightAngle");
            if (lightAngle == null) {
                lightAngle = new Double (ShadowParameters._LIGHT_ANGLE.getDefaultDouble ());
            }
            Double length = (Double) out.get ("Length");
            if (length == null) {
                length = new Double (ShadowParameters._LENGTH.getDefaultDouble ());
            }
            // shearX is the absolute tangent of the computed angle. For angles in [pi/2, 3pi/2)
            // both the vertical scale and the shear are negated, and from pi onward the shear is
            // negated again, so between pi and 3pi/2 only the scale ends up negative.
            double angle = Angles.rad (Math.PI / 2 - lightAngle);
            double scaleY = length;
            double shearX = Math.abs (Math.tan (angle));
            if (angle >= Math.PI / 2 && angle < 3 * Math.PI / 2) {
                scaleY = -scaleY;
                shearX = -shearX;
            }

            if (angle >= Math.PI) {
                shearX = -shearX;
            }

            int width = blurImage.getWidth ();
            int height = blurImage.getHeight ();

            // The outer flips turn y into distance from the bottom edge and back, so the bottom
            // row stays fixed: a pixel d above it is drawn length * d above it and shifted shearX
            // * length * d sideways. With length 0.5 and shearX 1, a pixel 10 above the bottom
            // lands 5 above it and 5 to the right.
            AffineTransform shadowTransform = new AffineTransform ();
            shadowTransform.concatenate (new AffineTransform (1.0, 0.0, 0.0, -1.0, 0, height));
            shadowTransform.concatenate (new AffineTransform (1.0, 0.0, shearX, 1.0, 0.0, 0.0));
            shadowTransform.concatenate (new AffineTransform (1.0, 0.0, 0.0, scaleY, 0.0, 0.0));
            shadowTransform.concatenate (new AffineTransform (1.0, 0.0, 0.0, -1.0, 0, height));
            g.drawImage (null, shadowTransform, 0.0, blurImage);
        }
        if (type.intValue () == 0) {
            g.drawImage (null, null, 0.0, blurImage);
        }

    }

    /**
     * Rejects negative counts, then multiplies the pass count by 4 for counts of 4 or more and by
     * 2 for counts of 2 or 3, so 1 stays 1, 3 becomes 6 and 4 becomes 16; a count of 0 draws the
     * unblurred shape.
     */
    public static void renderBlur (ViewGraphics g, ViewDefinition viewDefinition, Shape shape, boolean fill, double outlineWidth, int iCount, HashMap<String, Object> out) {

        if (iCount < 0) {
            throw new IllegalArgumentException ("Blur : Invalid number of blur iterations: " + iCount);
        }
        if (iCount >= 4) {
            iCount <<= 2;
        }
        else if (iCount >= 2) {
            iCount <<= 1;
        }

        AffineTransform transform = g.getTransform ();

        SpatialBounds bounds = computeBounds (shape, transform);
        // An invalid box, as from a path with no points, or a clamped box with no area means
        // nothing is drawn.
        if (bounds.isInvalid ()) {
            return;
        }

        Point imageTl = new Point ();
        Point imageBr = new Point ();

        clampBounds (viewDefinition, bounds, 5, imageTl, imageBr);

        int imageWidth = imageBr.x - imageTl.x;
        if (imageWidth <= 0) {
            return;
        }
        int imageHeight = imageBr.y - imageTl.y;
        if (imageHeight <= 0) {
            return;
        }

        // Every pixel starts with the drawing colour's RGB at zero alpha, so uncovered areas are
        // fully transparent but already carry that colour.
        int iRgb = (g.getColor ().getRGB ()) & 0x00FFFFFF;
        int[] pixels = new int[imageWidth * imageHeight];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = iRgb;
        }

        BufferedImage src = BufferedImageFactory.createARGBInt (imageWidth, imageHeight, pixels, false);

        ViewGraphics shapeG2D = new ViewGraphics (src);

        // Shifts by the box corner before applying the caller's transform, so the shape lands in
        // image coordinates starting at 0,0.
        AffineTransform t = shapeG2D.getTransform ();
        t.translate (-imageTl.x, -imageTl.y);
        t.concatenate (transform);
        shapeG2D.setTransform (t);
        shapeG2D.setColor (g.getColor ());
        shapeG2D.setStroke (g.getStroke ());
        if (fill) {
            shapeG2D.fillShape (shape);
        }
        else {
            shapeG2D.drawShape (shape);
        }

        shapeG2D.dispose ();

        BufferedImage dst = BufferedImageFactory.createARGBInt (imageWidth, imageHeight, new int[pixels.length], false);
        Kernel boxFilterKernel = new Kernel (3, 3, boxKernel);
        ConvolveOp convolveOp = new ConvolveOp (boxFilterKernel, ConvolveOp.EDGE_NO_OP, null);
        BufferedImage tmp;
        // Ping-pongs between the two images, so after the loop src holds the latest pass;
        // EDGE_NO_OP copies each pass's one-pixel border from its source instead of blurring it.
        for (int i = 0; i < iCount; i++) {
            convolveOp.filter (src, dst);
            tmp = src;
            src = dst;
            dst = tmp;
        }

        // Drawing with only a translation by the box corner puts the blurred image back at the
        // device position it was cut from; the caller's transform is then restored.
        g.setTransform (AffineTransform.getTranslateInstance (imageTl.x, imageTl.y));
        drawShadow (g, src, out);
        g.setTransform (transform);
    }

    public static void renderBlur (TextLayout textLayout, ViewGraphics g, double x, double y, ViewDefinition viewDefinition, int iCount, HashMap<String, Object> out) {
        // The outline is taken at (x, y) and always filled.
        Shape shape = textLayout.getOutline (AffineTransform.getTranslateInstance (x, y));
        renderBlur (
                g,
                viewDefinition,
                shape,
                true,
                0.0,
                iCount,
                out
        );
    }

    public static void renderBlur (ViewGraphics g, ViewDefinition viewDefinition, Symbol symbol, Color fill, Color outline, HashMap<String, Object> in, int iCount, HashMap<String, Object> out) {

        if (iCount < 0) {
            throw new IllegalArgumentException ("Blur : Invalid number of blur iterations: " + iCount);
        }
        if (iCount >= 4) {
            iCount <<= 2;
        }
        else if (iCount >= 2) {
            iCount <<= 1;
        }

        AffineTransform transform = g.getTransform ();

        // Same steps as the shape overload, but bounded by the symbol's covered area and drawn by
        // the symbol itself with the given fill and outline colours.
        SpatialBounds bounds = computeBounds (symbol.getCoveredArea (in), transform);
        if (bounds.isInvalid ()) {
            return;
        }

        Point2D.Double deviceDimensions = new Point2D.Double (viewDefinition.getViewWidth (), viewDefinition.getViewHeight ());
        if (viewDefinition.getDeviceTransform () != null) {
            viewDefinition.getDeviceTransform ().transform (deviceDimensions, deviceDimensions);
        }
        int deviceWidth = (int) Math.ceil (deviceDimensions.getX ());
        int deviceHeight = (int) Math.ceil (deviceDimensions.getY ());

        Point imageTl = new Point ();
        Point imageBr = new Point ();

        clampBounds (viewDefinition, bounds, 5, imageTl, imageBr);

        int imageWidth = imageBr.x - imageTl.x;
        if (imageWidth <= 0) {
            return;
        }
        int imageHeight = imageBr.y - imageTl.y;
        if (imageHeight <= 0) {
            return;
        }

        int iRgb = (g.getColor ().getRGB ()) & 0x00FFFFFF;
        int[] pixels = new int[imageWidth * imageHeight];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = iRgb;
        }

        BufferedImage src = BufferedImageFactory.createARGBInt (imageWidth, imageHeight, pixels, false);

        ViewGraphics shapeG2D = new ViewGraphics (src);

        AffineTransform t = shapeG2D.getTransform ();
        t.translate (-imageTl.x, -imageTl.y);
        t.concatenate (transform);
        shapeG2D.setTransform (t);
        shapeG2D.setColor (g.getColor ());
        shapeG2D.setStroke (g.getStroke ());
        symbol.render (shapeG2D, fill, outline, in);
        shapeG2D.dispose ();

        // When an out map is given, the pixel array is recoloured to the fill colour, keeping each
        // pixel's alpha.
        if (out != null) {
            setRgbKeepAlpha (pixels, imageWidth, imageHeight, fill.getRGB ());
        }

        BufferedImage dst = BufferedImageFactory.createARGBInt (imageWidth, imageHeight, new int[pixels.length], false);
        Kernel boxFilterKernel = new Kernel (3, 3, boxKernel);
        ConvolveOp convolveOp = new ConvolveOp (boxFilterKernel, ConvolveOp.EDGE_NO_OP, null);
        BufferedImage tmp;
        for (int i = 0; i < iCount; i++) {
            convolveOp.filter (src, dst);
            tmp = src;
            src = dst;
            dst = tmp;
        }

        g.setTransform (AffineTransform.getTranslateInstance (imageTl.x, imageTl.y));
        drawShadow (g, src, out);
        g.setTransform (transform);

    }

    public static void renderBlur (ViewGraphics g, ViewDefinition viewDefinition, BufferedImage image, AffineTransform transform, int iCount, HashMap<String, Object> out) {
        // Wraps the image in an ImageSymbol with the given transform and renders it through the
        // symbol overload with black fill and outline and no input map.
        ImageSymbol symbol = new ImageSymbol ("image", image, null, transform);
        Color COLOR = Color.BLACK;
        renderBlur (
                g,
                viewDefinition,
                symbol,
                COLOR,
                COLOR,
                null,
                iCount,
                out
        );
    }
}
