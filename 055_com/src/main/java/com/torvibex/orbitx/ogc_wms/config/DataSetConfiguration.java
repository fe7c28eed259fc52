/*
 * Holds one dataset entry of the WMS configuration, a name and an abstract text, as a data object.
 * An initializer fills it through setPropertyValue, and getPropertyValue reads it back. Properties
 * are matched by identity against the two static definitions.
 */
package com.torvibex.orbitx.ogc_wms.config;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * <b>DataSetConfiguration</b> specifies the configuration of a dataset in a WMS service.
 */

public class DataSetConfiguration implements I_DataObject {

    // Property definitions.

    private static final DataPropertyDefinition DATA_SET_NAME = new DataPropertyDefinition("DataSetName", "ds", "9", false);
    /**
     * Single-valued like DATA_SET_NAME (last argument false), so both properties use the scalar
     * getString and setString.
     */
    private static final DataPropertyDefinition ABSTRACT = new DataPropertyDefinition("Abstract", "a", "9", false);

    /**
     * The order in this array is the order getPropertyDefinitions exposes.
     */
    private static final DataPropertyDefinition[] PROPERTIES = new DataPropertyDefinition[]{
            DATA_SET_NAME, ABSTRACT,
    };

    // Fields.

    public String dataSetName;
    public String abstractText;

    // Life cycle.

    public DataSetConfiguration(I_DataObjectInitializer initializer) throws Exception {

        // The initializer calls back into setPropertyValue; any property it does not supply stays
        // null.
        initializer.setPropertyValues(this);
    }

    // I_DataObject.

    public DataPropertyDefinitionList getPropertyDefinitions() {

        return new DataPropertyDefinitionList(0, DataSetConfiguration.PROPERTIES, null, null);
    }

    public void getPropertyValue(DataPropertyDefinition uDefinition, I_PropertyValueSetter uSetter) throws PropertyNotFoundException {

        // Compared with ==, so a definition with the same content but a different instance falls
        // through to PropertyNotFoundException.
        if (uDefinition == DataSetConfiguration.DATA_SET_NAME) {

            uSetter.setString(this.dataSetName);

            return;

        } else if (uDefinition == DataSetConfiguration.ABSTRACT) {

            uSetter.setString(this.abstractText);

            return;
        }

        throw new PropertyNotFoundException(uDefinition);
    }

    @Override
    public void setPropertyValue(DataPropertyDefinition uDefinition, I_PropertyValueGetter uGetter) throws PropertyNotFoundException, InvalidPropertyValueException {

        if (uDefinition == DataSetConfiguration.DATA_SET_NAME) {

            this.dataSetName = uGetter.getString();

            return;

        } else if (uDefinition == DataSetConfiguration.ABSTRACT) {

            this.abstractText = uGetter.getString();

            return;
        }

        throw new PropertyNotFoundException(uDefinition);
    }

    // Accessors.

    public String getAbstract() {

        // May be null if the entry gave no Abstract.
        return this.abstractText;
    }
}
