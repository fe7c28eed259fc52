package com.torvibex.tool.dataobject;

/**
 * Exception thrown by a property definition indicating that the given value is
 * invalid for the property.
 */
public class InvalidPropertyValueException extends RuntimeException {

    /**
     * Stored so handlers can tell which definition rejected the value. The message holds only the
     * reason, and a null property is kept as given.
     */
    private DataPropertyDefinition property;

    /**
     * Default constructor.
     *
     * @param property the property definition for which the value was given
     * @param reason reason of failure
     */
    public InvalidPropertyValueException(DataPropertyDefinition property,
                                         String reason) {
        super(reason);
        this.property = property;
    }

    /**
     * Return the property which failed to accept the value.
     *
     * @return the property which failed to accept the value
     */
    public DataPropertyDefinition getProperty() {
        return property;
    }

}
