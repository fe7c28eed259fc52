package com.torvibex.services.workspace.model;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Types;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A Workspace holds the data sets, displays, extensions and access lists of a GIS.
 * The following chart describes the relationships of these classes:
 *
 * <pre>
 * Workspace
 *      |--DataSet[]
 *      |      |--DataSetName
 *      |      |--PermissionLevel
 *      |--Display[]
 *      |      |--Name
 *      |--Extension[]
 *      |      |--ExtensionClassName
 *      |      |--ExtensionName
 *      |--UserGroup[]
 *      |--User[]
 * </pre>
 *
 */
public final class Workspace implements I_DataObject {

    //================================================================
    //PROPERTY DEFINITIONS
    //================================================================

    private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name", "n", "9", false);
    /**
     * The last argument is true exactly for the properties held as lists: data sets, displays,
     * extensions, user groups and users.
     */
    private static final DataPropertyDefinition displayNameDefinition = new DataPropertyDefinition("DisplayName", "dn", "9", false);
    private static final DataPropertyDefinition crsDefinition = new DataPropertyDefinition("CRS", "cr", "9", false);
    private static final DataPropertyDefinition dataSetsDefinition = new DataPropertyDefinition("DataSet", "d", WorkspaceDataSet.class.getName(), true);
    private static final DataPropertyDefinition displaysDefinition = new DataPropertyDefinition("Display", "v", DisplayList.class.getName(), true);
    private static final DataPropertyDefinition extensionsDefinition = new DataPropertyDefinition("Extension", "e", WorkspaceExtension.class.getName(), true);
    private static final DataPropertyDefinition userGroupsDefinition = new DataPropertyDefinition("UserGroup", "g", "9", true);
    private static final DataPropertyDefinition usersDefinition = new DataPropertyDefinition("User", "u", "9", true);
    private static final DataPropertyDefinition propertiesDefinition = new DataPropertyDefinition("Properties", "p", PropertiesDataObject.class.getName(), false);
    /**
     * getPropertyDefinitions reports this array, and getPropertyValue and setPropertyValue match
     * against these same instances by identity. A new property therefore needs its definition here
     * and a branch in both methods.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[] { nameDefinition, displayNameDefinition, crsDefinition, dataSetsDefinition, displaysDefinition, extensionsDefinition, userGroupsDefinition, usersDefinition, propertiesDefinition };

    //================================================================
    //PROPERTIES
    //================================================================

    private String name;
    private String displayName;
    private String crs; //e.g. "EPSG:4326"
    private ArrayList<WorkspaceDataSet> dataSets;
    private ArrayList<DisplayList> displays;
    private ArrayList<WorkspaceExtension> extensions;
    private ArrayList<String> userGroups;
    private ArrayList<String> users;
    private Properties properties;

    //================================================================
    //CONSTRUCTORS
    //================================================================

    /**
     * Creates a workspace with empty lists.
     * @param name Short name (e.g. OrbitWorkspace1).
     * @param displayName Long name (e.g. Orbit Demo)
     * @param crs Projection string
     */
    public Workspace(final String name, final String displayName, final String crs)
    {
        // No user is given, so null is forwarded; the full constructor ignores the user either
        // way.
        this(name, displayName, crs, null, null, null, null, null);
    }

    /**
     * Creates a workspace with empty lists.
     * @param name Short name (e.g. OrbitWorkspace1).
     * @param displayName Long name (e.g. Orbit Demo)
     * @param crs Projection string
     * @param user Currently not stored.
     */
    public Workspace(final String name, final String displayName, final String crs, final String user)
    {
        // The user is forwarded but never stored, and the users list always starts empty.
        this(name, displayName, crs, user, null, null, null, null);
    }

    /**
     * Creates a workspace with the given lists.
     * @param name Short name (e.g. OrbitWorkspace1).
     * @param displayName Long name (e.g. Orbit Demo)
     * @param crs Projection string
     * @param dataSets Data sets, or null for an empty list
     * @param displays Displays, or null for an empty list
     * @param extensions Extensions, or null for an empty list
     * @param userGroups User groups, or null for an empty list
     */
    public Workspace(final String name, final String displayName, final String crs, ArrayList<WorkspaceDataSet> dataSets, ArrayList<DisplayList> displays, ArrayList<WorkspaceExtension> extensions, final ArrayList<String> userGroups)
    {
        this(name, displayName, crs, null, dataSets, displays, extensions, userGroups);
    }

    /**
     * Creates a workspace with the given lists.
     * @param name Short name (e.g. OrbitWorkspace1).
     * @param displayName Long name (e.g. Orbit Demo)
     * @param crs Projection string
     * @param user Currently not stored.
     * @param dataSets Data sets, or null for an empty list
     * @param displays Displays, or null for an empty list
     * @param extensions Extensions, or null for an empty list
     * @param userGroups User groups, or null for an empty list
     */
    public Workspace(final String name, final String displayName, final String crs, final String user, ArrayList<WorkspaceDataSet> dataSets, ArrayList<DisplayList> displays, ArrayList<WorkspaceExtension> extensions, final ArrayList<String> userGroups)
    {
        //Set the properties.
        this.name = name;
        // The lists are kept by reference, not copied. Later changes the caller makes to these
        // lists show up in this workspace, and the reverse.
        this.displayName = displayName;
        this.crs = crs;
        this.dataSets = dataSets;
        this.displays = displays;
        this.extensions = extensions;
        this.userGroups = userGroups;

        //Always set lists.
        if (this.dataSets == null)
            this.dataSets = new ArrayList<>();
        if (this.displays == null)
            this.displays = new ArrayList<>();
        if (this.extensions == null)
            this.extensions = new ArrayList<>();
        if (this.userGroups == null)
            this.userGroups = new ArrayList<>();
        // There is no constructor parameter for users, so only setPropertyValue can fill this
        // list.
        this.users = new ArrayList<>();

        //Set the properties.
        properties = new Properties();
    }

    /**
     * Reflection constructor.
     * @param initializer
     */
    public Workspace(I_DataObjectInitializer initializer) throws Exception
    {
        // No list or properties default is applied here. Any field the initializer does not set
        // stays null, and the methods that read that field then throw NullPointerException.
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
        // A new list object is built on every call, but it wraps the shared static definitions
        // array.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * Gets a property value from this object.
     * @throws PropertyNotFoundException if the property is not defined on this object
     */
    @Override
    public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
    {
        // Properties are matched by reference (==), not by equals. A definition from another
        // object throws PropertyNotFoundException, even when it has the same name. Lists are
        // handed out as array copies, so the setter never holds the live lists.
        if (property == nameDefinition)
            valueSetter.setString(name);
        else if (property == displayNameDefinition)
            valueSetter.setString(displayName);
        else if (property == crsDefinition)
            valueSetter.setString(crs);
        else if (property == dataSetsDefinition)
            valueSetter.setObjects(dataSets.toArray());
        else if (property == displaysDefinition)
            valueSetter.setObjects(displays.toArray());
        else if (property == extensionsDefinition)
            valueSetter.setObjects(extensions.toArray());
        else if (property == userGroupsDefinition)
            valueSetter.setStrings(userGroups.toArray(new String[0]));
        else if (property == usersDefinition)
            valueSetter.setStrings(users.toArray(new String[0]));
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
        // Each list is replaced by a new one rather than filled in place. A list obtained earlier
        // from getDataSets, getDisplays and the like no longer belongs to this workspace after a
        // set.
        if (property == nameDefinition)
            name = valueGetter.getString();
        else if (property == displayNameDefinition)
            displayName = valueGetter.getString();
        else if (property == crsDefinition)
            crs = valueGetter.getString();
        else if (property == dataSetsDefinition)
            dataSets = Types.getTypedList(valueGetter.getObjects(), new WorkspaceDataSet[0]);
        else if (property == displaysDefinition)
            displays = Types.getTypedList(valueGetter.getObjects(), new DisplayList[0]);
        else if (property == extensionsDefinition)
            extensions = Types.getTypedList(valueGetter.getObjects(), new WorkspaceExtension[0]);
        else if (property == userGroupsDefinition)
            userGroups = valueGetter.getStringList();
        else if (property == usersDefinition)
            users = valueGetter.getStringList();
        else if (property == propertiesDefinition)
            properties = PropertiesDataObject.getPropertiesOf((PropertiesDataObject)valueGetter.getObject());
        else
            throw new PropertyNotFoundException(property);
    }

    //================================================================
    //GENERAL FUNCTIONS
    //================================================================

    /**
     * Gets the short name of the workspace.
     */
    public final String getName()
    {
        return name;
    }

    /**
     * Gets a user friendly name display.
     */
    public final String getDisplayName()
    {
        return displayName;
    }

    /**
     * Gets the projection string this uses.
     */
    public final String getCRS()
    {
        return crs;
    }

    //================================================================
    //DATASETS FUNCTIONS
    //================================================================

    /**
     * Gets all data sets that have been added to this workspace.
     */
    public final List<WorkspaceDataSet> getDataSets()
    {
        // This returns the live list, so adding or removing through it changes the workspace
        // directly.
        return dataSets;
    }

    /**
     * Finds a data set by its name, ignoring case.
     * @return the data set, or null if none matches
     */
    public final WorkspaceDataSet findDataSet(final String dataSetName)
    {
        // The first case-insensitive match wins, e.g. "Roads" finds a data set named "ROADS". A
        // null dataSetName matches nothing, and a data set with a null name throws
        // NullPointerException.
        for (WorkspaceDataSet dataSet : dataSets)
            if (dataSet.getDataSetName().equalsIgnoreCase(dataSetName))
                return dataSet;
        return null;
    }

    /**
     * Removes a data set from use in this workspace.
     * @return true if the data set was part of this workspace
     */
    public final boolean removeDataSet(final WorkspaceDataSet dataSet)
    {
        // WorkspaceDataSet does not override equals, so this removes by identity. If the same
        // object was added twice, only the first occurrence is removed.
        return dataSets.remove(dataSet);
    }

    //================================================================
    //DISPLAYS FUNCTIONS
    //================================================================

    /**
     * Gets all displays that have been added to this workspace.
     */
    public final List<DisplayList> getDisplays()
    {
        // This returns the live list, so changes made through it change the workspace.
        return displays;
    }

    /**
     * Find a display when given the name.
     * @return the display, or null if none matches
     */
    public final DisplayList find(final String name)
    {
        // Unlike the other finders, this match is case-sensitive: "Main" does not find "main". If
        // a display's getName returns null, this throws NullPointerException.
        for(DisplayList displayList : displays)
            if(displayList.getName().equals(name))
                return displayList;
        return null;
    }

    //================================================================
    //EXTENSION FUNCTIONS
    //================================================================

    /**
     * Extensions added to the workspace.
     */
    public final List<WorkspaceExtension> getExtensions()
    {
        return extensions;
    }

    /**
     * Finds an extension by its name, ignoring case.
     * @return the extension, or null if none matches
     */
    public final WorkspaceExtension findExtension(final String extensionName)
    {
        // This follows the same rule as findDataSet: the first case-insensitive match wins and a
        // null name matches nothing.
        for (WorkspaceExtension extension : extensions)
            if (extension.getExtensionName().equalsIgnoreCase(extensionName))
                return extension;
        return null;
    }

    //================================================================
    //USER FUNCTIONS
    //================================================================

    /**
     * Gets the user groups that are to have access to this workspace.
     */
    public final List<String> getUserGroups()
    {
        return userGroups;
    }

    /**
     * Determines whether the given user group is part of this workspace.
     */
    public final boolean hasUserGroup(final String userGroup)
    {
        // The match is case-insensitive, so "Editors" matches "editors". A null argument is never
        // found, and a null entry in the list throws NullPointerException.
        for (String ug : userGroups)
            if (ug.equalsIgnoreCase(userGroup))
                return true;
        return false;
    }

    /**
     * Gets the users that are to have access to this workspace.
     */
    public final List<String> getUsers()
    {
        return users;
    }

    /**
     * Determines whether the given user is part of this workspace.
     */
    public final boolean hasUser(final String user)
    {
        // This follows the same rule as hasUserGroup. The list stays empty unless setPropertyValue
        // has filled it.
        for (String u : users)
            if (u.equalsIgnoreCase(user))
                return true;
        return false;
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
        // Properties rejects a null key or value with NullPointerException.
        properties.setProperty(key, value);
    }

    public final boolean getBooleanProperty(final String key, final boolean defaultValue) {
        // A missing key is passed on as null, not as the default's text. How null and the stored
        // text are read is left to Numbers.getBoolean, which differs from the way WorkspaceDataSet
        // reads booleans.
        return Numbers.getBoolean(getProperty(key, null), defaultValue);
    }

    public final void setBooleanProperty(final String key, final boolean value) {
        // The value is stored as the text "true" or "false".
        setProperty(key, "" + value);
    }

    //================================================================
    //STATIC FUNCTIONS
    //================================================================

    /**
     * Reads an instance of a workspace from the provided file.
     */
    public static Workspace readFromFile(final String file) throws Exception
    {
        // writeToFile stores only the children of its root key. Reading therefore wraps the file's
        // top-level keys in a fresh root before building the object.
        DataKey dataKey = new DataKey("", "");
        dataKey.addChildren(DataKeyStore.readFile(file));
        return (Workspace)DataKeyReader.create(dataKey, Workspace.class.getName());
    }

    /**
     * Write a workspace to a file location.
     */
    public static void writeToFile(final String file, final Workspace workspace) throws Exception
    {
        DataKey dataKey = new DataKey("", "");
        DataKeyWriter.addProperties(workspace, dataKey);
        // Only the children are written, so the root key itself never reaches the file. The second
        // argument is header text.
        DataKeyStore.writeFile(file, "Orbit Workspace File", dataKey.listChildren());
    }

}
