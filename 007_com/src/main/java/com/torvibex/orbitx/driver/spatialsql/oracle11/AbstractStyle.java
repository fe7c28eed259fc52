package com.torvibex.orbitx.driver.spatialsql.oracle11;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.argument.PropertyLine;

import java.awt.Color;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Base class for styles. This class provides facilities to manipulate style
 * properties.
 *
 */
public abstract class AbstractStyle {

    protected String styleClass;
    protected Element configuration;
    protected Properties properties;

    /**
     * Creates an abstract style.
     *
     * @param styleClass class of style (ex: marker, color, ...)
     * @param configuration style configuration (an element of a style-sheet)
     */
    public AbstractStyle(String styleClass, Element configuration) {
        this.styleClass = styleClass;
        this.configuration = configuration;
        // read properties
        String styleString;
        // The 'style' attribute is mandatory; without it construction fails with a
        // RuntimeException. Its text is passed to PropertyLine.read with ':' and ';' as
        // separators.
        if ((styleString = XMLDocuments.getAttributeValue(configuration, "style", null)) == null) {
            throw new RuntimeException("AbstractStyle : Missing 'style' attribute in " + configuration);
        } else {
            properties = PropertyLine.read(styleString, ":", ";");
        }
    }

    /**
     * Returns the style class.
     *
     * @return styleClass
     */
    public String getStyleClass() {
        return this.styleClass;
    }

    /**
     * Returns the style configuration.
     *
     * @return style configuration
     */
    public Element getConfiguration() {
        return this.configuration;
    }

    /**
     * Returns style properties.
     *
     * @return style properties
     */
    public Properties getProperties() {
        return this.properties;
    }

    /**
     * Returns the value for a property if defined. If this value is not found
     * in the property list default value is returned.
     *
     * @param propertyName property name or null
     * @param defaultValue value to return if property is not found
     * @return property value, default value if not found, or null if the name is null
     */
    public String getProperty(String propertyName, String defaultValue) {
        // A null name yields null even when a default is given.
        return (propertyName == null ? null : properties.getProperty(propertyName, defaultValue));
    }

    /**
     * Returns the value for a property if defined. If this value is not found
     * in the property list null is returned.
     *
     * @param propertyName property name
     * @return property value or null if not found
     */
    public String getProperty(String propertyName) {
        return getProperty(propertyName, null);
    }

    /**
     * Returns the value for a color property ("-opacity" suffix can be appended
     * to define opacity level). This method will create a Color object with
     * defined opacity (default opacity is 255).
     *
     * @param pd color property definition
     * @return color with opacity applied
     */
    public Color getColor(PropertyDefinition pd) {
        // The type check stops a size or string property from being parsed as a color.
        if (pd.getType() != PropertyDefinition.COLOR) {
            throw new RuntimeException("AbstractStyle : Cannot get color for non-color property " + pd);
        }
        // get color
        String colorString = getProperty(pd.getName(), "white");
        // get opacity
        String opacityString = getProperty(pd.getName() + "-opacity", "255");
        // A missing color falls back to white, and a missing opacity to fully opaque.
        Color color;
        if (colorString.equalsIgnoreCase("black")) {
            color = Color.BLACK;
        } else if (colorString.equalsIgnoreCase("blue")) {
            color = Color.BLUE;
        } else if (colorString.equalsIgnoreCase("cyan")) {
            color = Color.CYAN;
        } else if (colorString.equalsIgnoreCase("darkGray")) {
            color = Color.DARK_GRAY;
        } else if (colorString.equalsIgnoreCase("gray")) {
            color = Color.GRAY;
        } else if (colorString.equalsIgnoreCase("green")) {
            color = Color.GREEN;
        } else if (colorString.equalsIgnoreCase("lightGray")) {
            color = Color.LIGHT_GRAY;
        } else if (colorString.equalsIgnoreCase("magenta")) {
            color = Color.MAGENTA;
        } else if (colorString.equalsIgnoreCase("orange")) {
            color = Color.ORANGE;
        } else if (colorString.equalsIgnoreCase("pink")) {
            color = Color.PINK;
        } else if (colorString.equalsIgnoreCase("red")) {
            color = Color.RED;
        } else if (colorString.equalsIgnoreCase("white")) {
            color = Color.WHITE;
        } else if (colorString.equalsIgnoreCase("yellow")) {
            color = Color.YELLOW;
        } else {
            // Any other value is read as "#rrggbb": the first character is skipped and characters
            // 1-2, 3-4 and 5-6 are hex. For example, "#FF8000" gives 255, 128, 0. A value shorter
            // than 7 characters throws StringIndexOutOfBoundsException, non-hex digits throw
            // NumberFormatException, and characters after the seventh are ignored.
            int red = Integer.parseInt(colorString.substring(1, 3), 16);
            int green = Integer.parseInt(colorString.substring(3, 5), 16);
            int blue = Integer.parseInt(colorString.substring(5, 7), 16);
            color = new Color(red, green, blue);
        }
        // add opacity
        int opacity = 255;
        if (opacityString != null) {
            // Opacity is a decimal integer from 0 to 255; values outside that range make the Color
            // constructor throw IllegalArgumentException.
            opacity = Integer.parseInt(opacityString);
        }
        // At full opacity a named color is returned as the shared Color constant.
        if (opacity != 255) {
            color = new Color(color.getRed(), color.getGreen(), color.getBlue(), opacity);
        }
        return color;
    }

    /**
     * Returns the value for a size property.
     *
     * @param pd size property definition
     * @return size property value
     */
    public double getSize(PropertyDefinition pd) {
        if (pd.getType() != PropertyDefinition.SIZE) {
            throw new RuntimeException("AbstractStyle : Cannot get size for non-size property " + pd);
        }
        // A missing size property reaches Double.parseDouble as null and throws
        // NullPointerException, because sizes have no default.
        return Double.parseDouble(getProperty(pd.getName()));
    }

    /**
     * Returns the value for a string property.
     *
     * @param pd string property definition
     * @return string property value
     */
    public String getString(PropertyDefinition pd) {
        if (pd.getType() != PropertyDefinition.STRING) {
            throw new RuntimeException("AbstractStyle : Cannot get string for non-string property " + pd);
        }
        // Returns null when the property is absent.
        return getProperty(pd.getName());
    }
}
