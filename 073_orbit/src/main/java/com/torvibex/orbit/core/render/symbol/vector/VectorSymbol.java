package com.torvibex.orbit.core.render.symbol.vector;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.symbol.Symbol;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Properties;

/**
 * Symbol represented by vector shapes
 */

public final class VectorSymbol implements Symbol {

    /** Symbol name */
    private String name;

    /** Symbol properties */
    private PropertyList propertyList;

    /** List of commands */
    private Command[] commands;

    /** Default symbol properties */
    private Properties defaultProperties;

    /**
     * Creates a new vector symbol
     * @param name <FixedBlack>Symbol name.</FixedBlack>
     * @param symbolProperties <FixedBlack>Symbol properties.</FixedBlack>
     * @param commands <FixedBlack>List of commands.</FixedBlack>
     * @param defaultSymbolProperties <FixedBlack>Default symbol properties.</FixedBlack>
     */
    VectorSymbol(String name, PropertyList symbolProperties, Command[] commands, Properties defaultSymbolProperties) {
        // propertyList must be non-null, since getProperty searches it without a check. Default
        // properties may be null.
        this.name = name;
        this.propertyList = symbolProperties;
        this.commands = commands;
        this.defaultProperties = defaultSymbolProperties;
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
        return "VECTOR";
    }

    /**
     * Return the painted area on a unity symbol
     * @return <FixedBlack>The enclosing rectangle on symbol.</FixedBlack>
     */
    @Override
    public final Rectangle2D getBounds() {
        // A fresh unit square centered on the origin on each call, whatever the commands draw.
        return new Rectangle2D.Double(-0.5, -0.5, 1, 1);
    }

    /**
     * Return the requested area on a unity symbol
     * @param properties <FixedBlack>Symbol properties.</FixedBlack>
     * @return <FixedBlack>Requested area on unity symbol.</FixedBlack>
     */
    @Override
    public final Shape getCoveredArea(HashMap<String, Object> properties) {
        // The properties are ignored; the covered area is always the same unit square.
        return new Rectangle2D.Double(-0.5, -0.5, 1, 1);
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
        RenderState state;
        // A new state per call, so nothing recorded in the state by one render carries into the
        // next.
        state = new RenderState();
        graphics.getColor();
        state.set(foreground, background, graphics.getTransform());

        // Commands run in list order, so a color or stroke command affects only shapes drawn after
        // it. Those settings remain on graphics after the loop.
        for (Command command : commands) {
            command.draw(graphics, state);
        }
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
        // Tests the fixed unit square, not the drawn shapes.
        return target.intersects(getBounds());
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

        // Find property in symbol properties
        Property property;
        // The symbol's own properties win over the defaults. Own names match ignoring case, while
        // the defaults are looked up by exact name.
        property = propertyList.findProperty(getName);
        if (property != null) {
            return property.getValue();
        }

        // Property in default symbol properties ?
        if ( defaultProperties == null) {
            return null;
        }

        return defaultProperties.getProperty(getName);
    }
}
