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
 * This class is used to describe the get_run server reply,
 * which carries the run as a project declaration.
 *
 */
public final class GetRunReply implements I_DataObject {

    /**
     * This definition is matched by reference below, so only this static instance is recognised.
     * An equal but separate definition throws PropertyNotFoundException.
     */
    private static final DataPropertyDefinition
            runDefinition =
            new DataPropertyDefinition("Run", "r",
            ProjectDeclaration.class.getName(), false);

    /**
     * Adding a property needs an entry here plus a branch in both getPropertyValue and
     * setPropertyValue.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[]{runDefinition};

    /**
     * The run is held as a ProjectDeclaration. It stays null until the constructor or
     * setPropertyValue assigns it.
     */
    private ProjectDeclaration run;

    /**
     * This method creates an GetRunReply instance with specified ProjectDeclaration
     * instance.
     *
     * @param run the metadata informations about the requested run
     */
    public GetRunReply(ProjectDeclaration run) {
        // The argument is not checked, so null is stored as given.
        this.run = run;
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataObjectInitializer the data object initializer
     *
     * @throws Exception if something occurs while calling this constructor
     */
    public GetRunReply(I_DataObjectInitializer dataObjectInitializer)
            throws Exception {
        // On this path the run is assigned only through setPropertyValue. If the initializer does
        // not set it, it stays null.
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
        if (dataPropertyDefinition == runDefinition) {
            i_PropertyValueSetter.setObject(run);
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
        if (dataPropertyDefinition == runDefinition) {
            // A value of any type other than ProjectDeclaration throws ClassCastException. A null
            // value is accepted and stored.
            this.run = (ProjectDeclaration) i_PropertyValueGetter.getObject();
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
        // The run is returned through the same accessor name that GetProjectReply uses.
        return run;
    }
}
