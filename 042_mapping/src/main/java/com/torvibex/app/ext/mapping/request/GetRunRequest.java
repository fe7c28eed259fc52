package com.torvibex.app.ext.mapping.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class is used to describe the getRun request object.
 * The getRun object is used in order to get a run on the
 * mapping server from login identifier and project file name.
 *
 */
public final class GetRunRequest implements I_DataObject {

    /**
     * The definitions are matched by reference in getPropertyValue and setPropertyValue, so only
     * these static instances are recognised. An equal but separate definition throws
     * PropertyNotFoundException.
     */
    private static final DataPropertyDefinition
            loginIdentifierDefinition =
            new DataPropertyDefinition("LoginIdentifier", "i",
            "9", false);

    /**
     * The run file is requested under the same "ProjectFile" property name that GetProjectRequest
     * uses.
     */
    private static final DataPropertyDefinition
            projectFileDefinition =
            new DataPropertyDefinition("ProjectFile", "p",
            "9", false);

    /**
     * Adding a property needs an entry here plus a branch in both getPropertyValue and
     * setPropertyValue; otherwise lookups for it throw PropertyNotFoundException.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[]{loginIdentifierDefinition,
                projectFileDefinition};
            
    private String loginIdentifier;
    private String projectFile;

    /**
     * This method creates an GetRunRequest instance with specified
     * login identifier and run file name.
     *
     * @param loginIdentifier the login identifier of the connected user
     * @param projectFile the projectFile name
     */
    public GetRunRequest(String loginIdentifier, String projectFile) {
        // Neither argument is checked, so nulls and empty strings are stored as given.
        this.loginIdentifier = loginIdentifier;
        this.projectFile = projectFile;
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataObjectInitializer the data object initializer
     *
     * @throws Exception if something occurs while calling this constructor
     */
    public GetRunRequest(I_DataObjectInitializer dataObjectInitializer)
            throws Exception {
        // The fields start null and, on this path, are assigned only through setPropertyValue. Any
        // property the initializer does not set stays null.
        dataObjectInitializer.setPropertyValues(this);
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @return the property definition
     */
    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataPropertyDefinition dataPropertyDefinition
     * @param i_PropertyValueSetter i_PropertyValueSetter
     *
     * @throws PropertyNotFoundException if the definition is not one of the
     * properties in this class
     */
    @Override
    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueSetter i_PropertyValueSetter)
            throws PropertyNotFoundException {
        if (dataPropertyDefinition == loginIdentifierDefinition) {
            // Both properties are strings, so both branches use setString.
            i_PropertyValueSetter.setString(this.loginIdentifier);
        } else if (dataPropertyDefinition == projectFileDefinition) {
            i_PropertyValueSetter.setString(this.projectFile);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataPropertyDefinition dataPropertyDefinition
     * @param i_PropertyValueGetter i_PropertyValueGetter
     *
     * @throws PropertyNotFoundException if the definition is not one of the
     * properties in this class
     * @throws InvalidPropertyValueException if the property value is not valid
     */
    @Override
    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueGetter i_PropertyValueGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == loginIdentifierDefinition) {
            // Each value replaces the field as given, including null.
            this.loginIdentifier = i_PropertyValueGetter.getString();
        } else if (dataPropertyDefinition == projectFileDefinition) {
            this.projectFile = i_PropertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * Get the connected user login identifier
     *
     * @return the login identifier
     */
    public String getLoginIdentifier() {
        return loginIdentifier;
    }

    /**
     * Get the requested run file name
     *
     * @return the run file name
     */
    public String getProjectFile() {
        return projectFile;
    }
}
