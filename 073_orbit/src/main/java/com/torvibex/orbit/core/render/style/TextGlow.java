package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.support.Blur;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

/**
 * Implementation of a text glow.
 */
public final class TextGlow {

    /**
     * Draw the text glow implemented as stroke + blur.
     *
     * @param textLayout The text layout.
     * @param font The font.
     * @param viewGraphics The view graphics.
     * @param x X-position of the text.
     * @param y Y-position of the text.
     * @param glowColor The glow color.
     * @param viewDefinition The view definition.
     */
    public static void draw(TextLayout textLayout,
                     Font font,
                     ViewGraphics viewGraphics,
                     float x,
                     float y,
                     Color glowColor,
                     ViewDefinition viewDefinition) {

        // Get the text outline and create a stroke relative to the font size.

        Shape glyphOutline =
            textLayout.getOutline(AffineTransform.getTranslateInstance(x, y));

        // The stroke width is 20% of the font size; e.g. a 12-point font gives a 2.4-wide stroke,
        // and that width is also passed to the blur.
        double width = font.getSize2D() * 0.2;

        // Draw it

        Stroke bkStroke = viewGraphics.getStroke();
        // Round caps and joins keep the thick outline stroke from showing sharp spikes at glyph
        // corners.
        viewGraphics.setStroke(new BasicStroke((float) width,
                                               BasicStroke.CAP_ROUND,
                                               BasicStroke.JOIN_ROUND));

        // The caller's paint and stroke are saved here and restored after the blur.
        Paint bkPaint = viewGraphics.getPaint();
        viewGraphics.setPaint(glowColor);

        // Blur it

        Blur.renderBlur(viewGraphics,
                        viewDefinition,
                        glyphOutline,
                        false,
                        width,
                        2,
                        null);

        // Reset the Paint/Stroke edits.

        viewGraphics.setPaint(bkPaint);
        // Restoring both leaves the caller's graphics state unchanged, which matters because the
        // glow is drawn before the text itself.
        viewGraphics.setStroke(bkStroke);
    }

    /**
     * The private constructor.
     */
    private TextGlow() {
        // Nothing
    }

}
