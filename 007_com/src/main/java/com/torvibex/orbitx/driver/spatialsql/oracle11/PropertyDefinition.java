package com.torvibex.orbitx.driver.spatialsql.oracle11;

/**
 * Property definition for a style.
 *
 */
public final class PropertyDefinition {

    /**
     * Color property type.
     */
    public final static int COLOR = 1;
    /**
     * Size property type (number).
     */
    public final static int SIZE = 2;
    /**
     * String for font properties.
     */
    public final static int STRING = 3;
    private String name;
    private String alternateName;
    /**
     * The type should be COLOR, SIZE or STRING. It is not validated here, but AbstractStyle
     * getters throw when it does not match.
     */
    private int type;

    /**
     * Creates a property definition.
     *
     * @param name
     * @param alternateName
     * @param type
     */
    public PropertyDefinition(String name, String alternateName, int type) {
        this.name = name;
        this.alternateName = alternateName;
        this.type = type;
    }

    /**
     * Creates a property definition.
     *
     * @param name
     * @param type
     */
    public PropertyDefinition(String name, int type) {
        // The alternate name stays null with this constructor.
        this(name, null, type);
    }

    /**
     * Returns property name.
     *
     * @return name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Returns the alternate name.
     *
     * @return alternateName
     */
    public final String getName2() {
        // Null unless set through the three-argument constructor; AbstractStyle looks properties
        // up only by getName().
        return this.alternateName;
    }

    /**
     * Returns the type of property.
     *
     * @return type
     */
    public final int getType() {
        return this.type;
    }
}
