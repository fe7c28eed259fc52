package com.torvibex.orbitx.driver.spatialsql.oracle11;

import org.w3c.dom.Element;

/**
 * Color style definition. This class informs a renderer that the style is for
 * converting colors (for fill, stroke, ...).
 *
 */
public class ColorStyle extends AbstractStyle {

    /**
     * Fill color property definition.
     */
    public final static PropertyDefinition FILL_COLOR = new PropertyDefinition("fill", PropertyDefinition.COLOR);
    /**
     * Stroke color property definition.
     */
    public final static PropertyDefinition STROKE_COLOR = new PropertyDefinition("stroke", PropertyDefinition.COLOR);
    /**
     * Stroke width (line width) property definition.
     */
    public final static PropertyDefinition STROKE_WIDTH = new PropertyDefinition("stroke-width", PropertyDefinition.SIZE);

    /**
     * Creates a color style description.
     *
     * @param styleClass style class
     * @param configuration style configuration
     */
    public ColorStyle(String styleClass, Element configuration) {
        // Fails like AbstractStyle when the configuration has no 'style' attribute. It reads fill
        // and stroke as colors, each with an optional -opacity, and stroke-width as a size.
        super(styleClass, configuration);
    }

    /**
     * Returns true if it is possible to apply this style class.
     *
     * @return true or false
     */
    public static boolean hasClass(String styleClass) {
        // Case-insensitive match, so "Color" also qualifies; a null class throws
        // NullPointerException.
        return styleClass.equalsIgnoreCase("color");
    }
}
