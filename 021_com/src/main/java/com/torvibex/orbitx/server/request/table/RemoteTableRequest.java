package com.torvibex.orbitx.server.request.table;

import com.torvibex.orbitx.server.request.ServerRequest;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class represents a request for a remote table.
 */
public abstract class RemoteTableRequest extends ServerRequest {
    //Static fields.
    private static final DataPropertyDefinition LOGIN_IDENTIFIER;
    private static final DataPropertyDefinition DATA_SET_NAME;
    private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS;

    static {
        // Both definitions must be created before PROPERTY_DEFINITIONS reads them. Otherwise the
        // array would hold nulls.
        LOGIN_IDENTIFIER = new DataPropertyDefinition("LoginIdentifier",
                "i", "9", false);

        DATA_SET_NAME = new DataPropertyDefinition("DataSetName",
                "d", "9", false);

        PROPERTY_DEFINITIONS =
                new DataPropertyDefinition[] {
                        LOGIN_IDENTIFIER,
                        DATA_SET_NAME,
                    };
    }
    
    //Fields.
    private String loginIdentifier;
    private String dataSetName;

    // Methods.
    /**
     * Creates a new instance of this class.
     *
     * @param loginIdentifier The login identifier.
     * @param dataSetName     The data set name.
     */
    public RemoteTableRequest(final String loginIdentifier,
                                 final String dataSetName) {
        // No null check is made. Null values are stored and later handed to the setter as is.
        this.loginIdentifier = loginIdentifier;
        this.dataSetName = dataSetName;
    }

    /**
     * Creates a new instance of this class.
     *
     * @param dataSetInitializer Object that will initialize this object.
     */
    public
    RemoteTableRequest(
            final I_DataObjectInitializer dataSetInitializer)
            throws Exception {
        // This calls the overridable setPropertyValue before any subclass constructor body or
        // field initializer has run. Subclass fields set this way survive only while they have no
        // initializers.
        dataSetInitializer.setPropertyValues(this);
    }

    public DataPropertyDefinitionList
    getPropertyDefinitions() {
        // This is the root of the chain: subclasses pass this list as the parent of their own.
        return new DataPropertyDefinitionList(
                0,
                PROPERTY_DEFINITIONS, null, null);
    }

    public void
    getPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueSetter propertyValueSetter)
            throws PropertyNotFoundException {
        // Definitions are matched by identity, so only these static instances are recognised.
        if (propertyDefinition == LOGIN_IDENTIFIER) {
            propertyValueSetter.setString(loginIdentifier);
            return;
        }

        if (propertyDefinition == DATA_SET_NAME) {
            propertyValueSetter.setString(dataSetName);
            return;
        }
        // This is the end of the lookup chain. Any definition not matched here or in a subclass
        // ends in PropertyNotFoundException.
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public void
    setPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueGetter propertyValueGetter)
            throws PropertyNotFoundException,
            InvalidPropertyValueException {
        if (propertyDefinition == LOGIN_IDENTIFIER) {
            loginIdentifier = propertyValueGetter.getString();
            return;
        }

        if (propertyDefinition == DATA_SET_NAME) {
            dataSetName = propertyValueGetter.getString();
            return;
        }

        // This is the end of the chain for writes as well. Unknown definitions are rejected rather
        // than ignored.
        throw new PropertyNotFoundException(propertyDefinition);
    }

    /**
     * Gets the value of the LoginIdentifier property.
     *
     * @return The required property value.
     */
    public String getLoginIdentifier() {
        return loginIdentifier;
    }

    /**
     * Gets the value of the DataSetName property.
     *
     * @return The required property value.
     */
    public String getDataSetName() {
        return dataSetName;
    }

    
}
