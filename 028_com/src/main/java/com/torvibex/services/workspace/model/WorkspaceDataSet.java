/*
 * Holds one data set that a workspace needs: its name, a permission level and a free-form store of
 * string properties. Objects are built directly from a name and level, or by handing a new
 * instance to an I_DataObjectInitializer to fill in. The get and set property methods pick a field
 * by comparing the given definition by reference against the static definitions. The string
 * property helpers, including the boolean pair, all read and write the same Properties store.
 */
package com.torvibex.services.workspace.model;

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

/**
 * Workspace data sets define the required data sets for use in a workspace.
 */
public final class WorkspaceDataSet implements I_DataObject {

    //================================================================
    //PROPERTY DEFINITIONS
    //================================================================

    private static final DataPropertyDefinition dataSetNameDefinition = new DataPropertyDefinition("DataSetName", "d", "9", false);
    /**
     * The permission level is kept as plain text; nothing in this class checks or interprets its
     * value.
     */
    private static final DataPropertyDefinition permissionLevelDefinition = new DataPropertyDefinition("PermissionLevel", "l", "9", false);
    private static final DataPropertyDefinition propertiesDefinition = new DataPropertyDefinition("Properties", "p", PropertiesDataObject.class.getName(), false);
    /**
     * getPropertyDefinitions reports properties in this array's order, and the get and set methods
     * match against these same instances by reference.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[] { dataSetNameDefinition, permissionLevelDefinition, propertiesDefinition };

    //================================================================
    //PROPERTIES
    //================================================================

    private String dataSetName;
    private String permissionLevel;
    /**
     * Backs getProperty, setProperty and the boolean helpers. The direct constructor starts it
     * empty, while the reflection constructor leaves it to whatever the initializer sets.
     */
    private Properties properties;

    //================================================================
    //CONSTRUCTORS
    //================================================================

    /**
     * Creates a new workspace data set.
     */
    public WorkspaceDataSet(String dataSetName, String permissionLevel)
    {
        //Set the properties.
        this.dataSetName = dataSetName;
        this.permissionLevel = permissionLevel;
        // Created here so the property helpers can be called right away on a newly built data set.
        properties = new Properties();
    }

    /**
     * Reflection constructor.
     * @param initializer
     */
    public WorkspaceDataSet(I_DataObjectInitializer initializer) throws Exception
    {
        // The initializer receives this object to fill in its property values; any field it does
        // not set stays at the Java default of null.
        initializer.setPropertyValues(this);
    }

    //================================================================
    //DATA OBJECT FUNCTIONS
    //================================================================

    /**
     * Gets all property definitions available on this object.
     */
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // A new list wrapper is built on each call around the one shared static array.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * Gets a property value from this object.
     * @throws PropertyNotFoundException if the property is not defined on this object
     */
    @Override
    public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
    {
        // Matching is by reference, so only the definition instances from getPropertyDefinitions
        // are recognized. The Properties store is wrapped in a new PropertiesDataObject on every
        // read.
        if (property == dataSetNameDefinition)
            valueSetter.setString(dataSetName);
        else if (property == permissionLevelDefinition)
            valueSetter.setString(permissionLevel);
        else if (property == propertiesDefinition)
            valueSetter.setObject(new PropertiesDataObject(properties));
        else
            throw new PropertyNotFoundException(property);
    }

    /**
     * Sets a property value on this object.
     * @throws PropertyNotFoundException if the property is not defined on this object
     * @throws InvalidPropertyValueException
     */
    @Override
    public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // The Properties value must arrive as a PropertiesDataObject, because it is cast before
        // its Properties are taken out. An unknown definition throws PropertyNotFoundException.
        if (property == dataSetNameDefinition)
            dataSetName = valueGetter.getString();
        else if (property == permissionLevelDefinition)
            permissionLevel = valueGetter.getString();
        else if (property == propertiesDefinition)
            properties = ((PropertiesDataObject)valueGetter.getObject()).getProperties();
        else
            throw new PropertyNotFoundException(property);
    }

    //================================================================
    //FUNCTIONS
    //================================================================

    public final String getDataSetName()
    {
        return dataSetName;
    }

    /**
     * Renaming changes how Workspace.findDataSet finds this entry, because that lookup compares
     * against this name, ignoring case.
     */
    public final void setDataSetName(final String dataSetName)
    {
        this.dataSetName = dataSetName;
    }

    public final String getPermissionLevel()
    {
        return permissionLevel;
    }

    public final void setPermissionLevel(final String permissionLevel)
    {
        this.permissionLevel = permissionLevel;
    }

    //================================================================
    //PROPERTY FUNCTIONS
    //================================================================

    public final String getProperty(final String key, final String defaultValue)
    {
        return properties.getProperty(key, defaultValue);
    }

    public final void setProperty(final String key, final String value)
    {
        properties.setProperty(key, value);
    }

    public final boolean getBooleanProperty(final String key, final boolean defaultValue) {
        // The default is turned into the text "true" or "false" and used as the fallback. The
        // result is true only for text equal to "true", ignoring case. Stored "TRUE" gives true,
        // stored "yes" gives false, and a missing key with default true gives true.
        return getProperty(key, "" + defaultValue).equalsIgnoreCase("true");
    }

    public final void setBooleanProperty(final String key, final boolean value) {
        // Stores "true" or "false" as text, the form getBooleanProperty reads back.
        setProperty(key, "" + value);
    }

}
