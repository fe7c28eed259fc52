package com.torvibex.app.ext.mapping.metadata;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class represents the configuration of a meta data object.
 *
 */
public final class MetaDataConfiguration implements I_DataObject {

    /**
     * The property for the name of the object.
     */
    private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name", "n", "9", false);

    /**
     * The property for the value of the object.
     */
    private static final DataPropertyDefinition valueDefinition = new DataPropertyDefinition("Value", "v", "9", false);

    /**
     * All the attributes of the configuration.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]{nameDefinition, valueDefinition};

    /**
     * The name of this configuration.
     */
    public String name;

    /**
     * The value of this configuration.
     */
    public String value;

    /**
     * Creates a meta data configuration with specified name and value.
     *
     * @param name The name of this configuration.
     * @param value The value of this configuration.
     */
    public MetaDataConfiguration(String name, String value) {
        // super() is the Object constructor and has no effect on state.
        super();
        // Both fields are also public, so callers can change name and value directly without going
        // through any method.
        this.name = name;
        this.value = value;
    }

    /**
     * Creates a clone of the specified meta data configuration.
     *
     * @param metaDataConfiguration The meta data configuration to clone.
     */
    public MetaDataConfiguration(MetaDataConfiguration metaDataConfiguration) {
        super();
        // Copies references. Strings are immutable, so the clone and the source cannot affect each
        // other through them.
        this.name = metaDataConfiguration.name;
        this.value = metaDataConfiguration.value;
    }

    /**
     * Creates a meta data configuration with the values specified in the
     * initializer.
     *
     * @param initializer The data object initializer containing the values of
     * each property of the object.
     * @throws Exception In case of error while initializing the object,
     * including any error during extraction of property values from the
     * initializer.
     */
    public MetaDataConfiguration(I_DataObjectInitializer initializer) throws Exception {
        super();
        // Properties the initializer does not supply stay null.
        initializer.setPropertyValues(this);
    }

    /**
     * Gets the properties of this meta data configuration.
     *
     */
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // The definitions array order (Name, then Value) is the order reported to the data-object
        // framework.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * Gets the specified property value of this meta data configuration and
     * sends it to the specified property value setter.
     *
     * @param propDef The definition of the property the value of which is to be
     * sent to the specified property value setter.
     * @param vSetter The property value setter to which to send the meta data
     * configuration property value.
     */
    @Override
    public final void getPropertyValue(DataPropertyDefinition propDef, I_PropertyValueSetter vSetter) throws PropertyNotFoundException {
        // Matching is by identity against the static definitions. Another instance named "Name" is
        // not recognised.
        if (propDef == nameDefinition) {
            vSetter.setString(name);
        } else if (propDef == valueDefinition) {
            vSetter.setString(value);
        } else {
            throw new PropertyNotFoundException(propDef);
        }
    }

    /**
     * Sets the value of the specified property of this meta data configuration
     * retrieving it from the specified property value getter.
     *
     * @param propDef The definition of the property the value of which is to be
     * set.
     * @param vGetter The property value getter from which to retrieve the
     * property value.
     * @throws PropertyNotFoundException If the property has not been found in
     * the meta data configuration.
     * @throws InvalidPropertyValueException If the value retrieved for the
     * specified property is not valid.
     */
    @Override
    public final void setPropertyValue(DataPropertyDefinition propDef, I_PropertyValueGetter vGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        // Values are stored as received, and a null string is accepted.
        if (propDef == nameDefinition) {
            name = vGetter.getString();
        } else if (propDef == valueDefinition) {
            value = vGetter.getString();
        } else {
            throw new PropertyNotFoundException(propDef);
        }
    }

    /**
     * Gets the name of this meta data configuration.
     *
     * @return The name of this meta data configuration.
     */
    public final String getName() {
        return name;
    }

    /**
     * Gets the value of this meta data configuration.
     *
     * @return The value of this meta data configuration.
     */
    public final String getValue() {
        return value;
    }

    /**
     * Sets the value of this meta data configuration.
     *
     * @param value The new value of this meta data configuration.
     */
    public final void setValue(String value) {
        // There is no matching setter for name. Name changes go through the public field or
        // setPropertyValue.
        this.value = value;
    }
}
