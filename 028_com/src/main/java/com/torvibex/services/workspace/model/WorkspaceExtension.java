/*
 * Describes one extension module in a workspace: its class name, extension name, service name,
 * user level, settings held as a DataKey, and language text held as Properties. Unlike
 * WorkspaceDataSet, the direct constructor stores every argument as given and fills in no
 * defaults. The get and set property methods choose a field by comparing the definition by
 * reference. The settings cross that boundary as a DataKeyDataObject and the language text as a
 * PropertiesDataObject. The static find searches a list of extensions by name, ignoring case.
 */
package com.torvibex.services.workspace.model;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.DataKeyDataObject;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Workspace extensions are the modules used in a workspace. Their settings are kept in a data key.
 */
public final class WorkspaceExtension implements I_DataObject {

    //================================================================
    //PROPERTY DEFINITIONS
    //================================================================

    private static final DataPropertyDefinition extensionClassNameDefinition = new DataPropertyDefinition("ExtensionClassName", "c", "9", false);
    /**
     * This is the name that both find and Workspace.findExtension match on, ignoring case.
     */
    private static final DataPropertyDefinition extensionNameDefinition = new DataPropertyDefinition("ExtensionName", "n", "9", false);
    private static final DataPropertyDefinition serviceNameDefinition = new DataPropertyDefinition("ServiceName", "s", "9", false);
    /**
     * The user level is kept as plain text; nothing in this class checks or interprets it.
     */
    private static final DataPropertyDefinition userLevelDefinition = new DataPropertyDefinition("UserLevel", "u", "9", false);
    /**
     * Settings are read and written as a DataKeyDataObject wrapping the DataKey, while
     * LanguageProperties below uses a PropertiesDataObject.
     */
    private static final DataPropertyDefinition propertiesDefinition = new DataPropertyDefinition("Properties", "p", DataKeyDataObject.class.getName(), false);
    private static final DataPropertyDefinition languagePropertiesDefinition = new DataPropertyDefinition("LanguageProperties", "l", PropertiesDataObject.class.getName(), false);
    /**
     * getPropertyDefinitions reports properties in this array's order, and the get and set methods
     * match against these exact instances.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[] { extensionClassNameDefinition, extensionNameDefinition, serviceNameDefinition, userLevelDefinition, propertiesDefinition, languagePropertiesDefinition };

    //================================================================
    //PROPERTIES
    //================================================================

    private String extensionClassName;
    private String extensionName;
    private String serviceName;
    private String userLevel;
    /**
     * Can be null from either constructor; in that case getPropertyValue hands out null instead of
     * a wrapper.
     */
    private DataKey properties;
    private Properties languageProperties;

    //================================================================
    //CONSTRUCTORS
    //================================================================

    public WorkspaceExtension(final String extensionClassName, final String extensionName, final String serviceName, final String userLevel, final DataKey properties, final Properties languageProperties)
    {
        // Each argument is kept as the same reference, with no defaults or copies, so later
        // changes the caller makes to the DataKey or Properties are seen here.
        this.extensionClassName = extensionClassName;
        this.extensionName = extensionName;
        this.serviceName = serviceName;
        this.userLevel = userLevel;
        this.properties = properties;
        this.languageProperties = languageProperties;
    }

    /**
     * Reflection constructor.
     * @param initializer
     */
    public WorkspaceExtension(I_DataObjectInitializer initializer) throws Exception
    {
        // The initializer receives this object to fill in its property values; any field it does
        // not set stays null.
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
        // A new list wrapper is built on each call around the shared static array.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * Gets a property value from this object.
     * @throws PropertyNotFoundException if the property is not defined on this object
     */
    @Override
    public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
    {
        // Matching is by reference against the static definitions. The settings DataKey is wrapped
        // only when it is not null, while languageProperties is always passed to a new
        // PropertiesDataObject.
        if (property == extensionClassNameDefinition)
            valueSetter.setString(extensionClassName);
        else if (property == extensionNameDefinition)
            valueSetter.setString(extensionName);
        else if (property == serviceNameDefinition)
            valueSetter.setString(serviceName);
        else if (property == userLevelDefinition)
            valueSetter.setString(userLevel);
        else if (property == propertiesDefinition)
            valueSetter.setObject(properties == null ? null : new DataKeyDataObject(properties));
        else if (property == languagePropertiesDefinition)
            valueSetter.setObject(new PropertiesDataObject(languageProperties));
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
        // The object values are cast, so the settings must arrive as a DataKeyDataObject and the
        // language text as a PropertiesDataObject. The static helpers getADataKey and
        // getPropertiesOf then turn those wrappers back into a DataKey and Properties.
        if (property == extensionClassNameDefinition)
            extensionClassName = valueGetter.getString();
        else if (property == extensionNameDefinition)
            extensionName = valueGetter.getString();
        else if (property == serviceNameDefinition)
            serviceName = valueGetter.getString();
        else if (property == userLevelDefinition)
            userLevel = valueGetter.getString();
        else if (property == propertiesDefinition)
            properties = DataKeyDataObject.getADataKey((DataKeyDataObject)valueGetter.getObject());
        else if (property == languagePropertiesDefinition)
            languageProperties = PropertiesDataObject.getPropertiesOf((PropertiesDataObject)valueGetter.getObject());
        else
            throw new PropertyNotFoundException(property);
    }

    //================================================================
    //FUNCTIONS
    //================================================================

    public final String getExtensionClassName()
    {
        return extensionClassName;
    }

    public final void setExtensionClassName(final String extensionClassName)
    {
        this.extensionClassName = extensionClassName;
    }

    public final String getExtensionName()
    {
        return extensionName;
    }

    public final void setExtensionName(final String extensionName)
    {
        this.extensionName = extensionName;
    }

    public final String getServiceName()
    {
        return serviceName;
    }

    public final void setServiceName(final String serviceName)
    {
        this.serviceName = serviceName;
    }

    public final String getUserLevel()
    {
        return userLevel;
    }

    public final void setUserLevel(final String userLevel)
    {
        this.userLevel = userLevel;
    }

    /**
     * Returns the stored DataKey itself, so edits made through it change what getPropertyValue
     * later writes out.
     */
    public final DataKey getProperties()
    {
        return properties;
    }

    public final void setProperties(final DataKey properties)
    {
        this.properties = properties;
    }

    /**
     * Returns the stored Properties itself; edits through it are seen by this extension.
     */
    public final Properties getLanguageProperties()
    {
        return languageProperties;
    }

    public final void setLanguageProperties(final Properties languageProperties)
    {
        this.languageProperties = languageProperties;
    }

    //================================================================
    //STATIC FUNCTIONS
    //================================================================

    /**
     * Finds an extension by its name, ignoring case.
     * @return the extension, or null if none matches
     */
    public static WorkspaceExtension find(final ArrayList<WorkspaceExtension> workspaceExtensions, final String name)
    {
        // Walks the list in order and returns the first match, so with entries named "Routing" and
        // "routing", find(list, "ROUTING") gives the first one. Every entry needs a non-null
        // extension name, because equalsIgnoreCase is called on it.
        for (WorkspaceExtension workspaceExtension : workspaceExtensions)
            if (workspaceExtension.getExtensionName().equalsIgnoreCase(name))
                return workspaceExtension;
        // Reached for an empty list or when no name matches.
        return null;
    }

}
