package com.torvibex.tool.dataobject;

/**
 * Exception indicating that a property definition could not be found.
 */
public class PropertyNotFoundException extends RuntimeException {

    private DataPropertyDefinition property;

    /**
     * Default constructor.
     *
     * @param property property definition which was not found
     */
    public PropertyNotFoundException(
            DataPropertyDefinition property) {
        // The property is turned into text before it is stored, so a null argument gives the
        // message "Property null not found".
        super("Property " + property + " not found");
        this.property = property;
    }

    /**
     * Return the property which was not found.
     *
     * @return the property which was not found
     */
    public DataPropertyDefinition getProperty() {
        return property;
    }

}
