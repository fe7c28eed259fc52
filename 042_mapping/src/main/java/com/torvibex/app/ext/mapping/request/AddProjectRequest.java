package com.torvibex.app.ext.mapping.request;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class is used to describe the addProject request object.
 * The addProject object is used in order to add a project on the
 * mapping server.
 *
 */
public class AddProjectRequest implements I_DataObject {

    /**
     * The definitions are matched by reference in getPropertyValue and setPropertyValue, so only
     * these static instances are recognised. An equal but separate definition throws
     * PropertyNotFoundException.
     */
    private static final DataPropertyDefinition
            loginIdentifierDefinition =
            new DataPropertyDefinition("LoginIdentifier", "i",
            "9", false);

    private static final DataPropertyDefinition
            projectDefinition =
            new DataPropertyDefinition("Project", "p",
            ProjectDeclaration.class.getName(), false);

    /**
     * Adding a property needs an entry here plus a branch in both getPropertyValue and
     * setPropertyValue; otherwise lookups for it throw PropertyNotFoundException.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[]{loginIdentifierDefinition,
                projectDefinition};

    private String loginIdentifier;
    private ProjectDeclaration project;

    /**
     * This method creates an AddProjectRequest instance with specified
     * parameters.
     *
     * @param loginIdentifier the login identifier of the connected user
     * @param project the description of the project (metadata)
     */
    public AddProjectRequest(String loginIdentifier, ProjectDeclaration project) {
        // Neither argument is checked, so nulls are stored as given.
        this.loginIdentifier = loginIdentifier;
        this.project = project;
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataObjectInitializer the data object initializer
     *
     * @throws Exception if something occurs while calling this constructor
     */
    public AddProjectRequest(I_DataObjectInitializer dataObjectInitializer)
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
        // A new list is built on every call, around the same shared array.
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
        if (dataPropertyDefinition == projectDefinition) {
            // The declaration object is handed over as stored, and may be null.
            i_PropertyValueSetter.setObject(project);
        } else if (dataPropertyDefinition == loginIdentifierDefinition) {
            i_PropertyValueSetter.setString(loginIdentifier);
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
        if (dataPropertyDefinition == projectDefinition) {
            // A value of any type other than ProjectDeclaration throws ClassCastException. A null
            // value is accepted and stored.
            project = (ProjectDeclaration) i_PropertyValueGetter.getObject();
        } else if (dataPropertyDefinition == loginIdentifierDefinition) {
            this.loginIdentifier = i_PropertyValueGetter.getString();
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
     * Get the project declaration
     *
     * @return the project metadata
     */
    public ProjectDeclaration getProjectDeclaration() {
        return project;
    }
}
