package com.torvibex.orbitx.server.request.table;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.table.AttributeRowFilter;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class handles the AttributeSet retrieval of an orbiGIS remote table.
 */
public final class GetRowsOperation extends RemoteTableRequest {
    //Static fields.
    private static final DataPropertyDefinition TABLE_LOCATION;
    private static final DataPropertyDefinition ATTRIBUTE_SET_DEFINITION;
    private static final DataPropertyDefinition ROW_FILTER;
    private static final DataPropertyDefinition COLUMN_FILTER;
    private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS;

    static {
        // Each definition must be created before the array below reads it. A later assignment
        // would leave a null entry in PROPERTY_DEFINITIONS.
        TABLE_LOCATION = new DataPropertyDefinition("TableLocation", "t",
                "9", false);
        ATTRIBUTE_SET_DEFINITION = new DataPropertyDefinition(
                "AttributeSetDefinition", "s",
                AttributeSetDefinition.class.getName(), false);
        ROW_FILTER = new DataPropertyDefinition("RowFilter",
                "r", AttributeRowFilter.class.getName(),
                false);
        COLUMN_FILTER = new DataPropertyDefinition("ColumnFilter",
                "c", AttributeNameList.class.getName(),
                false);

        PROPERTY_DEFINITIONS = new DataPropertyDefinition[]{
                TABLE_LOCATION,
                ATTRIBUTE_SET_DEFINITION,
                ROW_FILTER,
                COLUMN_FILTER,
        };
    }

    //Fields.
    private String tableLocation;
    /**
     * None of these fields has an initializer. The initializer constructor sets them from inside
     * super(), and a field initializer would run afterwards and reset them to null.
     */
    private AttributeSetDefinition attributeSetDefinition;
    private AttributeRowFilter rowFilter;
    private AttributeNameList columnFilter;

    //Methods.
    /**
     * Creates a new instance of this class.
     *
     * @param loginIdentifier      The login identifier.
     * @param dataSetName          The data set name.
     * @param tableLocation        The table location.
     * @param attributeSetDefinition The attribute set definition.
     * @param rowFilter            The row filter.
     * @param columnFilter         The column filter.
     */
    public GetRowsOperation(final String loginIdentifier,
                            final String dataSetName, final String tableLocation,
                            final AttributeSetDefinition attributeSetDefinition,
                            final AttributeRowFilter rowFilter, final AttributeNameList columnFilter) {
        // The parent stores the login identifier and data set name.
        super(loginIdentifier, dataSetName);

        this.tableLocation = tableLocation;
        this.attributeSetDefinition = attributeSetDefinition;
        // No null check is made. A null filter is stored and later handed to the setter as is.
        this.rowFilter = rowFilter;
        this.columnFilter = columnFilter;
    }

    /**
     * Creates a new instance of this class.
     *
     * @param initializer Object that will initialize this object.
     */
    public GetRowsOperation(
            final I_DataObjectInitializer initializer)
            throws Exception {
        // The parent calls setPropertyValues(this), which reaches setPropertyValue below for all
        // six properties before this body runs.
        super(initializer);
    }

    public final DataPropertyDefinitionList
    getPropertyDefinitions() {
        // Chains these four definitions onto the parent's list, so the parent's LoginIdentifier
        // and DataSetName stay exposed.
        return new DataPropertyDefinitionList(
                0,
                PROPERTY_DEFINITIONS, null, super.getPropertyDefinitions());
    }

    public final void getPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueSetter
                    propertyValueSetter)
            throws PropertyNotFoundException {
        // Definitions are matched by identity, so only the static instances declared above are
        // recognised.
        if (propertyDefinition == TABLE_LOCATION) {
            propertyValueSetter.setString(tableLocation);
            return;
        }

        // The three object properties go through setObject. Only TableLocation is written as a
        // string.
        if (propertyDefinition == ATTRIBUTE_SET_DEFINITION) {
            propertyValueSetter.setObject(attributeSetDefinition);
            return;
        }

        if (propertyDefinition == ROW_FILTER) {
            propertyValueSetter.setObject(rowFilter);
            return;
        }

        if (propertyDefinition == COLUMN_FILTER) {
            propertyValueSetter.setObject(columnFilter);
            return;
        }

        // The parent answers LoginIdentifier and DataSetName and throws PropertyNotFoundException
        // for anything else.
        super.getPropertyValue(propertyDefinition,
                propertyValueSetter);
    }

    public final void setPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueGetter
                    propertyValueGetter)
            throws PropertyNotFoundException,
            InvalidPropertyValueException {
        if (propertyDefinition == TABLE_LOCATION) {
            tableLocation = propertyValueGetter.getString();

            return;
        }

        if (propertyDefinition == ATTRIBUTE_SET_DEFINITION) {
            // Each cast throws ClassCastException if the getter returns an object of another type.
            // A null value passes through and is stored.
            attributeSetDefinition = (AttributeSetDefinition)propertyValueGetter.getObject();

            return;
        }

        if (propertyDefinition == ROW_FILTER) {
            rowFilter = (AttributeRowFilter)propertyValueGetter.getObject();

            return;
        }

        if (propertyDefinition == COLUMN_FILTER) {
            columnFilter = (AttributeNameList)propertyValueGetter.getObject();

            return;
        }

        // Definitions not matched above fall to the parent, which throws for unknown ones.
        super.setPropertyValue(propertyDefinition,
                propertyValueGetter);
    }

    /**
     * Gets the value of the TableLocation property.
     *
     * @return The required property value.
     */
    public final String getTableLocation() {
        return tableLocation;
    }

    /**
     * Gets the value of the AttributeSetDefinition property.
     *
     * @return The required property value.
     */
    public final AttributeSetDefinition getAttributeSetDefinition() {
        return attributeSetDefinition;
    }

    /**
     * Gets the value of the RowFilter property.
     *
     * @return The required property value.
     */
    public final AttributeRowFilter getRowFilter() {
        return rowFilter;
    }

    /**
     * Gets the value of the ColumnFilter property.
     *
     * @return The required property value.
     */
    public final AttributeNameList getColumnFilter() {
        return columnFilter;
    }
}
