/*
 * Carries the rows read from a remote table as a reply with one array-valued property, Column,
 * holding AttributeDefinition objects. The array is either passed straight to the constructor or
 * filled by a data-object initializer. getPropertyValue and setPropertyValue move it out and in as
 * a whole array through the value setter and getter.
 */
package com.torvibex.orbitx.server.request.table;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class represents the result obtained when attempting to
 * retrieve attribute definitions of an orbiGIS remote table.
 */
public final class GetColumnsResult extends RemoteTableReply {
    //Static fields.
    private static final DataPropertyDefinition COLUMN;
    private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS;

    static {
        COLUMN = new DataPropertyDefinition("Column", "c",
                AttributeDefinition.class.getName(), true);
        PROPERTY_DEFINITIONS = new DataPropertyDefinition[]{
                COLUMN
        };
    }

    //The columns defined by the retrieved data set.
    private AttributeDefinition[] columns;

    /**
     * Stores the caller's array reference as is, so later changes to that array show through this
     * reply.
     */
    public GetColumnsResult(final AttributeDefinition[] columns) {
        this.columns = columns;
    }

    public GetColumnsResult(
            final I_DataObjectInitializer initializer)
            throws Exception {
        // Hands this object to the initializer; columns stays null unless the Column property gets
        // set.
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList
    getPropertyDefinitions() {
        // Unlike the request classes, no superclass definition list is passed as the last
        // argument.
        return new DataPropertyDefinitionList(
                0,
                PROPERTY_DEFINITIONS, null, null);
    }

    public final void getPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueSetter
                    propertyValueSetter)
            throws PropertyNotFoundException {
        // Matching is by reference, so only the static COLUMN instance is accepted; any other
        // definition, even one built with the same name, throws PropertyNotFoundException.
        if (propertyDefinition == COLUMN) {
            propertyValueSetter.setObjects(columns);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    public final void setPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueGetter
                    propertyValueGetter)
            throws PropertyNotFoundException,
            InvalidPropertyValueException {
        if (propertyDefinition == COLUMN) {
            // The target array is sized from getCount: a count of 3 gives a new
            // AttributeDefinition[3], which is passed with the read objects to
            // Types.getTypedArray.
            columns = Types.getTypedArray(propertyValueGetter.getObjects(), new AttributeDefinition[propertyValueGetter.getCount()]);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Gets the value of the Columns property.
     *
     * @return The required property value.
     */
    public final AttributeDefinition[] getColumns() {
        // Returns the held array itself, not a copy, and may be null.
        return columns;
    }
}
