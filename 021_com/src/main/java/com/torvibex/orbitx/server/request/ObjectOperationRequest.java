/*
 * Describes one operation on objects of a named data set as seven properties that a data-object
 * framework reads and fills. These are the login identifier, data-set name, model id,
 * restrictions, data mask, the operation and its parameters. Both accessors dispatch on the same
 * seven static definitions by reference, and the getters return the fields as they stand. As a
 * RetryLoginRequest it lets resetLoginIdentifier replace the identifier while keeping every other
 * field.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.orbit.core.object.ObjectDataMask;
import com.torvibex.orbit.core.object.ObjectRestriction;
import com.torvibex.orbit.core.object.operation.ObjectOperation;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.login.RetryLoginRequest;

public final class ObjectOperationRequest extends ServerRequest implements RetryLoginRequest {

    private static final DataPropertyDefinition LOGIN_IDENTIFIER =
            new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
    private static final DataPropertyDefinition DATA_SET_NAME =
            new DataPropertyDefinition("DataSetName", "d", "9", false);
    private static final DataPropertyDefinition MODEL_ID =
            new DataPropertyDefinition("ModelId", "m", "5", false);
    private static final DataPropertyDefinition RESTRICTION =
            new DataPropertyDefinition("Restriction", "r", ObjectRestriction.class.getName(), true);
    private static final DataPropertyDefinition DATA_MASK =
            new DataPropertyDefinition("DataMask", "k", ObjectDataMask.class.getName(), false);
    private static final DataPropertyDefinition OPERATION =
            new DataPropertyDefinition("Operation", "o", ObjectOperation.class.getName(), false);
    private static final DataPropertyDefinition OPERATION_PARAMETER =
            new DataPropertyDefinition("OperationParameter", "p", "10", true);
    /**
     * Only RESTRICTION and OPERATION_PARAMETER have true as the last definition argument. They are
     * exactly the two values passed as arrays (setObjects, setVariants); the other five are single
     * values.
     */
    private static final DataPropertyDefinition[] PROPERTIES = {LOGIN_IDENTIFIER, DATA_SET_NAME, MODEL_ID,
        RESTRICTION, DATA_MASK, OPERATION, OPERATION_PARAMETER};

    private String loginIdentifier;
    private String dataSetName;
    /**
     * A primitive long, so it reads 0 rather than null when the initializer never sets it.
     */
    private long modelId;
    private ObjectRestriction[] restrictions;
    private ObjectDataMask dataMask;
    private ObjectOperation operation;
    private Object[] operationParameters;

    public ObjectOperationRequest(String loginIdentifier, String dataSetName, long modelId,
            ObjectRestriction[] restrictions, ObjectDataMask dataMask, ObjectOperation operation,
            Object[] operationParameters) {
        this.loginIdentifier = loginIdentifier;
        this.dataSetName = dataSetName;
        this.modelId = modelId;
        this.restrictions = restrictions;
        this.dataMask = dataMask;
        this.operation = operation;
        this.operationParameters = operationParameters;
    }

    /**
     * Object fields stay null and modelId stays 0 for any property the initializer does not set.
     */
    public ObjectOperationRequest(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
    }

    /**
     * Any definition other than the seven static instances, even an equal copy, reaches
     * PropertyNotFoundException.
     */
    public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter i_propertyValueSetter) throws PropertyNotFoundException {
        if (dataPropertyDefinition == LOGIN_IDENTIFIER) {
            i_propertyValueSetter.setString(loginIdentifier);
        } else if (dataPropertyDefinition == DATA_SET_NAME) {
            i_propertyValueSetter.setString(dataSetName);
        } else if (dataPropertyDefinition == MODEL_ID) {
            i_propertyValueSetter.setLong(modelId);
        } else if (dataPropertyDefinition == RESTRICTION) {
            i_propertyValueSetter.setObjects(restrictions);
        } else if (dataPropertyDefinition == DATA_MASK) {
            i_propertyValueSetter.setObject(dataMask);
        } else if (dataPropertyDefinition == OPERATION) {
            // operation is declared as ObjectOperation, so it is cast to I_DataObject for
            // setObject. The cast throws ClassCastException unless the stored operation is null or
            // implements I_DataObject.
            i_propertyValueSetter.setObject((I_DataObject) operation);
        } else if (dataPropertyDefinition == OPERATION_PARAMETER) {
            // The parameters are an Object[] and go out through setVariants rather than
            // setObjects.
            i_propertyValueSetter.setVariants(operationParameters);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter i_propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == LOGIN_IDENTIFIER) {
            loginIdentifier = i_propertyValueGetter.getString();
        } else if (dataPropertyDefinition == DATA_SET_NAME) {
            dataSetName = i_propertyValueGetter.getString();
        } else if (dataPropertyDefinition == MODEL_ID) {
            modelId = i_propertyValueGetter.getLong();
        } else if (dataPropertyDefinition == RESTRICTION) {
            // getObjects returns untyped objects, so they are placed into a new ObjectRestriction
            // array sized by getCount, which gives the field its declared element type.
            restrictions = Types.getTypedArray(i_propertyValueGetter.getObjects(), new ObjectRestriction[i_propertyValueGetter.getCount()]);
        } else if (dataPropertyDefinition == DATA_MASK) {
            // This cast throws ClassCastException if the incoming object is not an ObjectDataMask.
            // The OPERATION branch below behaves the same way with ObjectOperation.
            dataMask = (ObjectDataMask) i_propertyValueGetter.getObject();
        } else if (dataPropertyDefinition == OPERATION) {
            operation = (ObjectOperation) i_propertyValueGetter.getObject();
        } else if (dataPropertyDefinition == OPERATION_PARAMETER) {
            operationParameters = i_propertyValueGetter.getVariants();
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    public final String getLoginIdentifier() {
        return loginIdentifier;
    }

    public final String getDataSetName() {
        return dataSetName;
    }

    public final long getModelId() {
        return modelId;
    }


    /**
     * Returns the stored array itself, so caller changes to its elements are visible to later
     * getPropertyValue calls.
     */
    public final ObjectRestriction[] getRestrictions() {
        return restrictions;
    }

    public final ObjectDataMask getDataMask() {
        return dataMask;
    }

    public final ObjectOperation getOperation() {
        return operation;
    }

    public final Object[] getOperationParameters() {
        return operationParameters;
    }

    /**
     * Overwrites only the identifier; the data-set name, model id, restrictions, mask, operation
     * and parameters stay as they were.
     */
    public final void resetLoginIdentifier(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

}
