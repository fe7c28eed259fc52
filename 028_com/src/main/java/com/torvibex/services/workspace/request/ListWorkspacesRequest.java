/*
 * Sends a user name as the single string property of a data object, built either directly or by an
 * initializer calling setPropertyValue. getPropertyValue and setPropertyValue accept only the
 * class's own static definition, compared by reference, and throw PropertyNotFoundException for
 * any other.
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
 * This class is used to encapsulate a List of Workspaces request
 * 
 * @see ListWorkspacesReply
 */
public final class ListWorkspacesRequest implements I_DataObject {

    private static final DataPropertyDefinition userNameProperty;

    static {
        // Assigned before the array initializer below executes, which is what keeps the array from
        // holding null.
        userNameProperty = new DataPropertyDefinition("UserName", "u", "9", false);
    }
    private static final DataPropertyDefinition[] userNameProperties = new DataPropertyDefinition[]{userNameProperty};
    private String userName;

    public ListWorkspacesRequest(String userName) {
        this.userName = userName;
    }

    /**
     * userName is null until the initializer sets it; nothing here rejects a missing or empty
     * name.
     */
    public ListWorkspacesRequest(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // Builds a fresh list on every call around the shared static array.
        return new DataPropertyDefinitionList(0, userNameProperties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        if (definition == userNameProperty) {
            setter.setString(userName);
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (definition == userNameProperty) {
            userName = getter.getString();
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    public final String getUserName() {
        return userName;
    }
}
