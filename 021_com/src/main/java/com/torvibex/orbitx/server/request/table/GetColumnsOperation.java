package com.torvibex.orbitx.server.request.table;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class handles the AttributeDefinition retrieval of an orbiGIS remote table.
 */
public final class GetColumnsOperation extends RemoteTableRequest {
    //Static.

    private static final DataPropertyDefinition TABLE_LOCATION;
    private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS;

    static {
        // TABLE_LOCATION must be assigned before the array below reads it. In the other order the
        // array would hold null instead of the definition.
        TABLE_LOCATION = new DataPropertyDefinition("TableLocation", "t",
                "9", false);

        PROPERTY_DEFINITIONS = new DataPropertyDefinition[]{
                TABLE_LOCATION
        };
    }

    //Fields.
    private String tableLocation;

    //Methods.

    /**
     * Creates a new instance of this class.
     *
     * @param loginIdentifier The login identifier.
     * @param dataSetName     The data set name.
     * @param tableLocation   The table location.
     */
    public GetColumnsOperation(final String loginIdentifier,
                               final String dataSetName, final String tableLocation) {
        // The parent stores the login identifier and data set name. This class only adds the table
        // location.
        super(loginIdentifier, dataSetName);

        this.tableLocation = tableLocation;
    }

    /**
     * Creates a new instance of this class.
     *
     * @param dataSetInitializer Object that will initialize this object.
     */
    public GetColumnsOperation(
            final I_DataObjectInitializer dataSetInitializer)
            throws Exception {
        // The parent constructor calls setPropertyValues(this), so setPropertyValue below runs
        // before this body. tableLocation keeps that value only because it has no field
        // initializer; one would run after super returns and reset it.
        super(dataSetInitializer);
    }

    public final DataPropertyDefinitionList
    getPropertyDefinitions() {
        // Chains this class's definitions onto the parent's list, so LoginIdentifier and
        // DataSetName stay exposed next to TableLocation.
        return new DataPropertyDefinitionList(
                0,
                PROPERTY_DEFINITIONS, null, super.getPropertyDefinitions());
    }

    public final void getPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueSetter
                    propertyValueSetter)
            throws PropertyNotFoundException {
        // Definitions are matched by identity, so only this static instance is recognised, not
        // another definition with the same name.
        if (propertyDefinition == TABLE_LOCATION) {
            propertyValueSetter.setString(tableLocation);
            return;
        }

        // The parent handles its own properties and throws PropertyNotFoundException for anything
        // else.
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
}
