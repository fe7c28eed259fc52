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
 * This class is used to describe the get_project server reply,
 * which carries a project declaration.
 *
 */
public final class GetProjectReply implements I_DataObject {

    /**
     * This definition is matched by reference below, so only this static instance is recognised.
     * An equal but separate definition throws PropertyNotFoundException.
     */
    private static final DataPropertyDefinition
            projectDefinition =
            new DataPropertyDefinition("Project", "p",
            ProjectDeclaration.class.getName(), false);

    /**
     * Adding a property needs an entry here plus a branch in both getPropertyValue and
     * setPropertyValue.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[]{projectDefinition};

    /**
     * The project stays null until the constructor or setPropertyValue assigns it.
     */
    private ProjectDeclaration project;

    /**
     * This method creates a GetProjectReply instance with specified
     * ProjectDeclaration instance.
     *
     * @param project the metadata informations about the requested project
     */
    public GetProjectReply(ProjectDeclaration project) {
        // The argument is not checked, so null is stored as given.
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
    public GetProjectReply(I_DataObjectInitializer dataObjectInitializer)
            throws Exception {
        // On this path the project is assigned only through setPropertyValue. If the initializer
        // does not set it, it stays null.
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
        if (dataPropertyDefinition == projectDefinition) {
            i_PropertyValueSetter.setObject(project);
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
            this.project = (ProjectDeclaration) i_PropertyValueGetter.getObject();
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * Get the project declaration (metadata)
     *
     * @return the project declaration
     */
    public ProjectDeclaration getProjectDeclaration() {
        return project;
    }
}
