/*
 * Wraps a java.util.Properties table as a data object with a single property, "Properties", so the
 * data object framework can read or replace the whole table at once. newDataObject builds an empty
 * instance and lets the initializer fill it. getPropertyValue and setPropertyValue handle only
 * that one definition. The other accessors work on the same table directly, and callers such as
 * Metadata change it in place.
 */
package com.torvibex.orbit.system.dataset.descriptor.metadata;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;

import java.util.Properties;

public final class MetadataProperties implements I_DataObject {

    /**
     * The constructor and setProperties both put an empty table in place of null.
     */
    private Properties properties;


    public MetadataProperties() {
        this.properties = new Properties();
    }

    // Model methods.


    private static final DataPropertyDefinition propertiesDefinition =
            new DataPropertyDefinition(
                    "Properties",
                    "p",
                    PropertiesDataObject.class.getName(),
                    false
            );

    /**
     * This is the only entry in the list that getPropertyDefinitions returns.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = {

            propertiesDefinition
    };

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
        MetadataProperties result = new MetadataProperties();
        // Returns whatever the initializer returns, which need not be this new instance.
        return initializer.setPropertyValues(result);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(
                0,
                propertyDefinitions,
                null,
                null);
    }

    public final void getPropertyValue(DataPropertyDefinition def, I_PropertyValueSetter setter) throws PropertyNotFoundException {

        // The definition is compared by identity, so only the shared static definition matches.
        // Any other definition, even one with the same name, throws PropertyNotFoundException.
        if (def == propertiesDefinition) {
            setter.setObject(new PropertiesDataObject(this.properties));
        } else {
            throw new PropertyNotFoundException(def);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition def, I_PropertyValueGetter getter)
            throws PropertyNotFoundException, InvalidPropertyValueException
    {

        if (def == propertiesDefinition) {
            // The getter must hold a PropertiesDataObject, or the cast throws ClassCastException.
            PropertiesDataObject co = (PropertiesDataObject) getter.getObject();
            this.properties = co.getProperties();
        } else {
            throw new PropertyNotFoundException(def);
        }
    }


    // Interface specific methods.

    public final Properties getProperties() {
        // Returns the stored table itself, not a copy, so changes made by the caller show in this
        // object.
        return this.properties;
    }

    public final void setProperties(Properties value) {
        if (value == null) {
            this.properties = new Properties();
        } else {
            this.properties = value;
        }
    }

    public final String getProperty(String name, String defaultValue) {
        // Returns defaultValue when the name is absent from both the table and its defaults.
        return this.properties.getProperty(name, defaultValue);
    }

    public final void setProperty(String name, String value) {
        // Properties is a Hashtable, so a null name or value throws NullPointerException.
        this.properties.setProperty(name, value);
    }


    // Generic methods.

    public final MetadataProperties copy() {
        MetadataProperties result = new MetadataProperties();
        // The copy gets its own Properties table, so a change made through one object does not
        // show in the other.
        result.setProperties((Properties) this.properties.clone());
        return result;
    }

    @Override
    public final String toString() {
        return "[MetadataProperties=" + this.properties.toString() + "]";
    }


}
