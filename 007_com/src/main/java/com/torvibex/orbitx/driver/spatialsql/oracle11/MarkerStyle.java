package com.torvibex.orbitx.driver.spatialsql.oracle11;

import org.w3c.dom.Element;

/**
 * Marker style definition.
 *
 */
public class MarkerStyle extends AbstractStyle {

    /**
     * Width property definition.
     */
    public final static PropertyDefinition WIDTH = new PropertyDefinition("width", PropertyDefinition.SIZE);
    /**
     * Height property definition.
     */
    public final static PropertyDefinition HEIGHT = new PropertyDefinition("height", PropertyDefinition.SIZE);
    /**
     * Font family property definition.
     */
    public final static PropertyDefinition FONT_FAMILY = new PropertyDefinition("font-family", PropertyDefinition.STRING);
    /**
     * Font style property definition.
     */
    public final static PropertyDefinition FONT_STYLE = new PropertyDefinition("font-style", PropertyDefinition.STRING);
    /**
     * Font size property definition.
     */
    public final static PropertyDefinition FONT_SIZE = new PropertyDefinition("font-size", PropertyDefinition.STRING);
    /**
     * Font weight property definition.
     */
    public final static PropertyDefinition FONT_WEIGHT = new PropertyDefinition("font-weight", PropertyDefinition.STRING);

    /**
     * Creates a marker style description.
     *
     * @param styleClass style class
     * @param configuration style configuration
     */
    public MarkerStyle(String styleClass, Element configuration) {
        // font-size is declared as a STRING property, so it must be read with getString; getSize
        // would throw for it. Width and height are sizes.
        super(styleClass, configuration);
    }

    /**
     * Returns true if it is possible to apply this style class.
     *
     * @return true or false
     */
    public static boolean hasClass(String styleClass) {
        // Case-insensitive match on "marker"; a null class throws NullPointerException.
        return styleClass.equalsIgnoreCase("marker");
    }
}
