package com.torvibex.orbit.core.render.symbol.vector;

import com.torvibex.tool.Strings;

/**
 * Symbol property
 */

final class Property {

    /** Property name */
    private String name;

    /** Property value */
    private String value;

    /**
     * Parse a line to extract a property
     * @param text <FixedBlack>Line to parse.</FixedBlack>
     */
    static Property parse(String text) {
        // Look for name
        int index;
        // Same split as commands: 'color red' gives name 'color' and value 'red', and 'color '
        // gives an empty value.
        index = text.indexOf(" ");

        String name;
        name = (index < 0) ? text : text.substring(0, index);

        String value;
        value = (index < 0) ? null : text.substring(index+1);

        // A line without a space has a null value, which the constructor rejects with
        // IllegalArgumentException. An empty line fails on its empty name.
        return new Property(name, value);
    }

    /**
     * Create a new property. The property name should be different from null or empty.
     * The property value should be different from null. The value can be empty.
     * @param name <FixedBlack>Property name.</FixedBlack>
     * @param value <FixedBlack>Property value.</FixedBlack>
     */
    private Property(String name, String value) {
        // Check name
        if (name == null) {
            throw new IllegalArgumentException("Property : Cannot accept a null property name");
        }
        if (Strings.getLength(name) == 0) {
            throw new IllegalArgumentException("Property : Cannot accept an empty property name");
        }

        // Check value
        if (value == null) {
            throw new IllegalArgumentException("Property : Cannot accept a null property value for '" + name + "'");
        }

        // Assign value
        this.name = name;
        this.value = value;
    }

	/*--- Accessors ---*/

    /**
     * Return property name.
     * @return <FixedBlack>Property name.</FixedBlack>
     */
    final String getName() {
        return name;
    }

    /**
     * Return property value.
     * @return <FixedBlack>Property value.</FixedBlack>
     */
    final String getValue() {
        return value;
    }

    /**
     * Return string representation
     * @return <FixedBlack>String representation.</FixedBlack>
     */
    @Override
    public final String toString() {
        return "[Property:name='" + name + "',value='" + value + "']";
    }


}
