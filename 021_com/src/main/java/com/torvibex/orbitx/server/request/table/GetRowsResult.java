/*
 * Carries the attribute sets read from a remote table as a reply with one array-valued property,
 * Row. Rows arrive either directly through the constructor or from a data-object initializer. The
 * two property methods exchange the whole AttributeSet array with the value setter and getter, and
 * reject every other definition.
 */
package com.torvibex.orbitx.server.request.table;

import com.torvibex.orbit.core.object.attribute.AttributeSet;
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
 * retrieve attributes of an orbiGIS remote table.
 */
public final class GetRowsResult extends RemoteTableReply {
    //Static fields.

    private static final DataPropertyDefinition ROW;
    private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS;

    static {
        ROW = new DataPropertyDefinition("Row", "r",
                AttributeSet.class.getName(), true);
        PROPERTY_DEFINITIONS = new DataPropertyDefinition[]{
                ROW
        };
    }

    //The rows returned by the retrieved data set.
    private AttributeSet[] rows;

    /**
     * Keeps the given array reference without copying it.
     */
    public GetRowsResult(final AttributeSet[] rows) {
        this.rows = rows;
    }

    public GetRowsResult(
            final I_DataObjectInitializer initializer)
            throws Exception {
        // Lets the initializer fill this object; rows remains null if the Row property is never
        // set.
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList
    getPropertyDefinitions() {
        // Passes null as the last argument, whereas the request classes pass their superclass list
        // there.
        return new DataPropertyDefinitionList(
                0,
                PROPERTY_DEFINITIONS, null, null);
    }

    public final void getPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueSetter
                    propertyValueSetter)
            throws PropertyNotFoundException {
        // Identity comparison: only the static ROW instance matches, and any other definition
        // throws PropertyNotFoundException.
        if (propertyDefinition == ROW) {
            propertyValueSetter.setObjects(rows);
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
        if (propertyDefinition == ROW) {
            // getCount sizes the new array, e.g. a count of 2 gives AttributeSet[2], which
            // Types.getTypedArray receives together with the read objects.
            rows = Types.getTypedArray(propertyValueGetter.getObjects(), new AttributeSet[propertyValueGetter.getCount()]);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Gets the value of the Rows property.
     *
     * @return The required property value.
     */
    public final AttributeSet[] getRows() {
        // Hands out the stored array directly, so callers share it with this reply.
        return rows;
    }
}
