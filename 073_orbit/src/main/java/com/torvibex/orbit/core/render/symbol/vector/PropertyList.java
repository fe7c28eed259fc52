package com.torvibex.orbit.core.render.symbol.vector;

/**
 * List of properties.
 */

final class PropertyList {

    /** Array of properties */
    private Property[] properties;

    /**
     * Creates a new property list from an array of properties
     * @param properties <FixedBlack>Properties of the list.</FixedBlack>
     */
    PropertyList(Property[] properties) {
        // The array is kept as given. It and its entries must be non-null for lookups and
        // toString.
        this.properties = properties;
    }

	/*--- Properties ---*/

    /**
     * Find a property given its name
     * @param name <FixedBlack>Property name.</FixedBlack>
     * @return <FixedBlack>Found property, <CODE>null</CODE> if no property has the specified name.</FixedBlack>
     */
    final Property findProperty(String name) {
        for (int i=0; i < properties.length; i++) {
            // Names compare ignoring case, and the first match wins when a name repeats. A null
            // name matches nothing.
            if (properties[i].getName().equalsIgnoreCase(name)) {
                return properties[i];
            }
        }
        return null;
    }

    /**
     * Return string representation
     * @return <FixedBlack>String representation.</FixedBlack>
     */
    @Override
    public final String toString() {
        StringBuffer buffer;
        buffer = new StringBuffer();
        buffer.append("[PropertyList:propertyCount=");
        buffer.append(properties.length);
        for (int i=0; i < properties.length; i++) {
            buffer.append(properties[i]);
        }
        buffer.append("]");

        return buffer.toString();
    }
}
