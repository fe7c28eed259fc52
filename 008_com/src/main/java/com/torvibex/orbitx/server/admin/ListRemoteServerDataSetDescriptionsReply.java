/*
 * Carries an array of DataSetDescription objects and an optional error back to the client as a
 * data object with two properties. The description property is written and read as a whole array
 * through setObjects and getObjects, while the error travels as a single ExceptionDataObject. As
 * with the other replies, one constructor builds the object for sending and the other fills an
 * empty instance through an initializer.
 */
package com.torvibex.orbitx.server.admin;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.ExceptionDataObject;

public class ListRemoteServerDataSetDescriptionsReply extends ServerReply {


    /**
     * This is the only definition here flagged true, and the one whose values move as an array
     * through setObjects and getObjects. The error definition is flagged false and moves as one
     * object.
     */
    private static final DataPropertyDefinition dataSetDescriptionDefinition = new DataPropertyDefinition(
            "DataSetDescription",
            "r",
            DataSetDescription.class.getName(),
            true
    );

    private static final DataPropertyDefinition errorDefinition = new DataPropertyDefinition(
            "Error",
            "e",
            ExceptionDataObject.class.getName(),
            false
    );


    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[] {
            dataSetDescriptionDefinition,
            errorDefinition
    };


    private DataSetDescription[] dataSetDescriptions;

    private ExceptionDataObject error;


    /**
     * Either argument may be null. The exception is wrapped only when present, so the error
     * property stays null when no exception is given.
     */
    public ListRemoteServerDataSetDescriptionsReply(
            DataSetDescription[] dataSetDescriptions,
            Exception error
    ) {

        this.dataSetDescriptions = dataSetDescriptions;

        if ( error != null ) {

            this.error = new ExceptionDataObject( error );

        }

    }


    public ListRemoteServerDataSetDescriptionsReply(
            I_DataObjectInitializer initializer
    ) throws Exception {

        initializer.setPropertyValues( this );

    }


    public DataPropertyDefinitionList getPropertyDefinitions() {

        return new DataPropertyDefinitionList( 0, definitions, null, null );

    }


    public void getPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueSetter valueSetter
    ) throws PropertyNotFoundException {

        if ( propertyDefinition == dataSetDescriptionDefinition ) {

            valueSetter.setObjects( dataSetDescriptions );

        } else if ( propertyDefinition == errorDefinition ) {

            valueSetter.setObject( error );

        } else {

            throw new PropertyNotFoundException( propertyDefinition );

        }

    }


    public void setPropertyValue(
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueGetter valueGetter
    ) throws PropertyNotFoundException, InvalidPropertyValueException {

        if ( propertyDefinition == dataSetDescriptionDefinition ) {

            // The untyped result of getObjects is turned into a DataSetDescription[] by
            // Types.getTypedArray, which is given a zero-length array of that type.
            dataSetDescriptions = Types.getTypedArray( valueGetter.getObjects(), new DataSetDescription[ 0 ] );

        } else if ( propertyDefinition == errorDefinition ) {

            error = ( ExceptionDataObject ) valueGetter.getObject();

        } else {

            throw new PropertyNotFoundException( propertyDefinition );

        }

    }


    /**
     * Returns null if the reply was built with null descriptions or if the initializer left that
     * property unset.
     */
    public DataSetDescription[] getDataSetDescriptions(
    ) {

        return dataSetDescriptions;

    }


}
