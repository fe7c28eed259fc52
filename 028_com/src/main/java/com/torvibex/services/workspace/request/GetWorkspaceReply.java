/*
 * Carries one Workspace as a data object with a single property. One constructor wraps a known
 * workspace, and the other lets an I_DataObjectInitializer fill the field through
 * setPropertyValue. getPropertyValue hands that same field to a setter. Both directions match the
 * incoming definition by reference against the one static definition, so only that instance is
 * accepted.
 */
package com.torvibex.services.workspace.request;

import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class is used as the Reply message for a Get Workspace request.
 *
 * @see GetWorkspaceRequest 
 */
public final class GetWorkspaceReply implements I_DataObject {

    private static final DataPropertyDefinition workspaceProperty;

    static {
        // Assigned in this static block, which runs before the array initializer below because
        // static initializers execute in textual order; if the array were declared first it would
        // capture null.
        workspaceProperty = new DataPropertyDefinition("Workspace", "w", Workspace.class.getName(), false);
    }
    private static final DataPropertyDefinition[] workspaceProperties = new DataPropertyDefinition[]{workspaceProperty};
    private Workspace workspace;

    public GetWorkspaceReply(Workspace workspace) {
        this.workspace = workspace;
    }

    /**
     * workspace stays null unless the initializer calls setPropertyValue with workspaceProperty.
     */
    public GetWorkspaceReply(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, workspaceProperties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        // Reference comparison: a separately built definition with identical values still ends in
        // PropertyNotFoundException.
        if (definition == workspaceProperty) {
            setter.setObject(workspace);
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (definition == workspaceProperty) {
            workspace = (Workspace) getter.getObject();
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    public final Workspace getWorkspace() {
        return workspace;
    }
}
