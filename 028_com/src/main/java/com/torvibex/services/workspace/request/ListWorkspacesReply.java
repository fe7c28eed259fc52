/*
 * Returns workspace names and display names as two string-array properties of a data object.
 * Values arrive either from the array constructor or from an initializer that calls
 * setPropertyValue once per definition. getPropertyValue sends each array back out by matching the
 * definition reference. The arrays are separate fields and nothing here ties their lengths or
 * order together, so making index i of both describe the same workspace is up to whoever builds
 * the reply.
 */
package com.torvibex.services.workspace.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Message that encapsulate a reply to a List Workspaces request
 * 
 * @see ListWorkspacesRequest
 */
public final class ListWorkspacesReply implements I_DataObject {

    private static final DataPropertyDefinition workspaceNameProperty;
    private static final DataPropertyDefinition workspaceDisplayNameProperty;

    static {
        // The fourth argument is true for both properties here, which carry String arrays, whereas
        // the single-string properties in the request classes pass false.
        workspaceNameProperty = new DataPropertyDefinition("WorkspaceName", "n", "9", true);
        workspaceDisplayNameProperty = new DataPropertyDefinition("WorkspaceDisplayName", "d", "9", true);
        // created but not part of the reply's property list
        new DataPropertyDefinition("UserGroupName", "u", "9", true);
    }
    /**
     * The order in this array is the order in which getPropertyDefinitions lists the definitions;
     * it relies on the static block above having already assigned both fields.
     */
    private static final DataPropertyDefinition[] workspaceProperties =
            new DataPropertyDefinition[]{workspaceNameProperty, workspaceDisplayNameProperty};
    private String[] workspaceNames;
    private String[] workspaceDisplayNames;

    /**
     * Stores the caller's array references, so later changes to those arrays show through the
     * getters and getPropertyValue.
     */
    public ListWorkspacesReply(String[] workspaceNames, String[] workspaceDisplayNames) {
        this.workspaceNames = workspaceNames;
        this.workspaceDisplayNames = workspaceDisplayNames;
    }

    /**
     * Either array stays null if the initializer omits its property.
     */
    public ListWorkspacesReply(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, workspaceProperties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        if (definition == workspaceNameProperty) {
            setter.setStrings(workspaceNames);
        } else if (definition == workspaceDisplayNameProperty) {
            setter.setStrings(workspaceDisplayNames);
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (definition == workspaceNameProperty) {
            workspaceNames = getter.getStrings();
        } else if (definition == workspaceDisplayNameProperty) {
            workspaceDisplayNames = getter.getStrings();
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    public final String[] getWorkspaceNames() {
        return workspaceNames;
    }

    public final String[] getWorkspaceDisplayNames() {
        return workspaceDisplayNames;
    }
}
