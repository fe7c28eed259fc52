package com.torvibex.orbit.core.render.symbol.text;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.tool.Transforms;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Properties;

/**
 * Symbol to stamp an unscalable text on the unitary square
 */

public final class TextSymbol implements Symbol {

    /** Default font to use for rendering */
    private static Font defaultFont = null;

    /** Symbol name */
    private String name;

    /** Text to render */
    private String text;

    /** Symbol properties */
    private Properties properties;

    /** Text layout that will be used */
    private TextLayout layout;

    /** Transform from unitary coordinate to symbol coordinates */
    private AffineTransform transform;

    /** Symbol bounds in symbol coordinates */
    private Rectangle2D bounds;

    /**
     * Creates a new text symbol
     * @param name <FixedBlack>Symbol name.</FixedBlack>
     * @param text <FixedBlack>Text to render.</FixedBlack>
     * @param properties <FixedBlack>Symbol properties.</FixedBlack>
     */
    TextSymbol(String name, String text, Properties properties) {
        // The constructor reduces the text to one layout, one transform and one bounding box. None
        // of them change afterwards.
        this.name = name;
        this.text = text;
        this.properties = properties;

        // Initialize default font if needed
        if (defaultFont == null) {
            // Created once and shared by every text symbol. Its point size does not affect the
            // result, because the transform divides by the ascent.
            defaultFont = new Font("SansSerif", Font.PLAIN, 12);
        }

        // Create font render context
        FontRenderContext frc;
        // Identity transform, no antialiasing and fractional metrics, so advance and ascent keep
        // unrounded values before they are divided.
        frc = new FontRenderContext(null, false, true);
        // TextLayout rejects an empty string, so text must be non-empty. The reader only builds a
        // symbol from a non-empty first line.
        layout = new TextLayout(text, defaultFont, frc);

        // Create default transform to center text on (0, 0), scaled so that
        // the ascent has size 1
        double aw, ad;
        aw = layout.getAdvance();
        ad = layout.getAscent();

        // Example: advance 30, ascent 10 and descent 2 give scale 0.1. Text x from 0 to 30 maps to
        // -1.5..1.5. The glyph top at y -10 maps to 0.6 and the bottom at y 2 maps to -0.6, so y
        // now points up.
        transform = Transforms.create();
        double scale;
        scale = 1.0 / ad;
        transform.scale(scale, -scale);
        // The translate is applied to points before the scale, in text units. It moves the middle
        // of the advance to x 0 and the middle between glyph top and bottom to y 0.
        transform.translate(-aw * 0.5,  (layout.getAscent() - layout.getDescent()) * 0.5);

        // Create bounding box
        Point2D p1, p2;
        // p1 is the baseline start lowered by the descent, and p2 is the far end at the glyph top,
        // one ascent above the baseline. With the numbers above they map to (-1.5, -0.6) and
        // (1.5, 0.6), so bounds are 3 wide and 1.2 tall.
        p1 = new Point2D.Double(0, layout.getDescent());
        transform.transform(p1, p1);
        p2 = new Point2D.Double(layout.getAdvance(), -layout.getAscent());
        transform.transform(p2, p2);

        double minx, miny, maxx, maxy;
        // Min and max are needed because the negative y scale reverses which point ends up on top.
        minx = Math.min(p1.getX(), p2.getX());
        miny = Math.min(p1.getY(), p2.getY());
        maxx = Math.max(p1.getX(), p2.getX());
        maxy = Math.max(p1.getY(), p2.getY());

        bounds = new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny);
    }

	/*--- Symbol decoding ---*/

    /**
     * Return the symbol name if provided.
     * @return <FixedBlack>The symbol name. If no symbol is provided, then this
     * method returns <CODE>null</CODE>.</FixedBlack>
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * Return the type of symbol
     * @return <FixedBlack>The symbol type.</FixedBlack>
     */
    @Override
    public final String getType() {
        return "TEXT";
    }

    /**
     * Return the painted area on a unity symbol
     * @return <FixedBlack>The enclosing rectangle on symbol.</FixedBlack>
     */
    @Override
    public final Rectangle2D getBounds() {
        // This is the same instance getCoveredArea returns, so changing it changes the symbol for
        // both.
        return bounds;
    }

    /**
     * Return the requested area on a unity symbol
     * @param properties <FixedBlack>Symbol properties.</FixedBlack>
     * @return <FixedBlack>Requested area on unity symbol.</FixedBlack>
     */
    @Override
    public final Shape getCoveredArea(HashMap<String, Object> properties) {
        return bounds;
    }



	/*--- Utility ---*/

    /**
     * Render the symbol on a view context.
     * @param graphics <FixedBlack>View graphics context.</FixedBlack>
     * @param foreground <FixedBlack>Foreground color.</FixedBlack>
     * @param background <FixedBlack>Background color.</FixedBlack>
     * @param properties <FixedBlack>Symbol properties (unused).</FixedBlack>
     */
    @Override
    public final void render(ViewGraphics graphics, Color foreground, Color background, HashMap<String, Object> properties) {
        graphics.setColor(foreground);
        AffineTransform ctx, tr;
        ctx = graphics.getTransform();
        tr = Transforms.copy(ctx);
        // Concatenating applies the symbol transform first, taking layout coordinates to symbol
        // units and then to view coordinates.
        tr.concatenate(transform);
        graphics.setTransform(tr);

        // The layout is drawn at the origin; all placement comes from the transform.
        graphics.drawText(null, 0.0, 0.0, 0.0, layout);

        // Restoring the saved transform keeps the symbol transform from affecting later drawing on
        // the same graphics.
        graphics.setTransform(ctx);
    }

    /**
     * Test if some of the symbol pixels are intersecting the specified target.
     * @param target <FixedBlack>Target rectangle to test.</FixedBlack>
     * @return <FixedBlack>
     * <UL>
     * <LI><CODE>true</CODE> if some of the symbol pixels are intersecting <I>target</I>.</LI>
     * <LI><CODE>false</CODE> for no intersection.</LI>
     * </UL>
     * </FixedBlack>
     */
    @Override
    public final boolean hasOverlap(Rectangle2D target) {
        // The target must be in symbol units, like the bounds.
        return target.intersects(bounds);
    }

    /**
     * Return a symbol property
     * @param getName <FixedBlack>Name of the requested property.</FixedBlack>
     * @return <FixedBlack>Requested property or <CODE>null</CODE> if there is no such property.</FixedBlack>
     */
    @Override
    public final String getProperty(String getName) {
        // Property's name is null ?
        if (getName == null) {
            return null;
        }

        // A symbol built without properties answers null for every name.
        if ( properties == null ) {
        	return null;
        }
        return properties.getProperty(getName);
    }
}
