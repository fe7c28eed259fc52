/*
 * Computes the 2D bounding box, in the dataset's CRS, of a list of object references that all
 * belong to one dataset. An instance is built in one of two ways: directly, where the constructor
 * checks every reference against the dataset name, or by an I_DataObjectInitializer that fills the
 * fields through setPropertyValue. getPropertyValue is the matching read side over the same two
 * property definitions. runOperation looks the dataset up in the group, fetches the referenced
 * objects model by model, merges their bounds and wraps the CRS and corner pair in a
 * GetBoundsResult.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Operation to get the bounds of a set of objects
 */
public final class GetObjectBoundsOperation implements DataSetOperation {
    /**
     * These static definitions are compared by identity in getPropertyValue and setPropertyValue,
     * so only these exact instances are recognised; a different but equal definition object throws
     * PropertyNotFoundException.
     */
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName","d","9",false);
    /**
     * Declared with true, and handled through setObjects and getObjects as a whole array of
     * ObjectReference rather than a single value.
     */
    private static final DataPropertyDefinition objectReferenceProperty = new DataPropertyDefinition("ObjectReference","o",ObjectReference.class.getName(),true);
    private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] { dataSetNameProperty, objectReferenceProperty };

    private String dataSetName;
    /**
     * Stored as the caller's array, not a copy, so later changes to that array show up when
     * runOperation runs.
     */
    private ObjectReference[] references;

    // List of ObjectReferences
    // All references must point to same dataset as dataSetName

    public GetObjectBoundsOperation(String dataSetName,ObjectReference[] _references) {
        // An empty array passes the check; a null array, or a reference whose dataset name is
        // null, raises NullPointerException instead of the IllegalArgumentException below.
        for (int a = 0; a < _references.length; a++) {
            if (!_references[a].getDataSetName().equals(dataSetName)) {
                throw new IllegalArgumentException("GetObjectBoundsOperation : Not all references are for '"+dataSetName+"'");
            }
        }
        this.dataSetName = dataSetName;
        this.references = _references;
    }


    /**
     * This path skips the dataset-name check done by the other constructor; the fields stay null
     * until the initializer calls setPropertyValue for them.
     */
    public GetObjectBoundsOperation(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0,allProperties,null,null);
    }

    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
        if (propertyDefinition == dataSetNameProperty) {
            propertyValueSetter.setString(dataSetName);
            return;
        }
        if (propertyDefinition == objectReferenceProperty) {
            propertyValueSetter.setObjects(references);
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException,InvalidPropertyValueException {
        if (propertyDefinition == dataSetNameProperty) {
            this.dataSetName = propertyValueGetter.getString();
            return;
        }
        if (propertyDefinition == objectReferenceProperty) {
            // The getter's objects are copied into a new ObjectReference array sized by getCount.
            this.references = Types.getTypedArray(propertyValueGetter.getObjects(),new ObjectReference[propertyValueGetter.getCount()]);
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    // Implementation of DataSetOperation

    public final String[] getDataSetNames() {
        return new String[] { dataSetName };
    }

    public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup) throws Exception {
        DataSet dataSet = dataSetGroup.getDataSet(dataSetName);
        String crs = dataSet.getDataSetDescription().getCRS();

        SpatialBounds bounds = new SpatialBounds();

        // Each distinct model among the references is handled once, with one getObjects call for
        // all of its object ids rather than one call per object.
        long[] modelIds = ObjectReference.getModels(this.references,this.dataSetName);
        for (int a = 0; a < modelIds.length; a++) {
            long modelId = modelIds[a];

            long[] objectIds = ObjectReference.getObjects(this.references,this.dataSetName,modelId);
            // Objects that the dataset does not find are simply absent from the returned array and
            // add nothing to the bounds.
            SpatialInformationObject[] objects = dataSet.getObjects(modelId,new ObjectIdRestriction(objectIds),null,null);

            for (SpatialInformationObject object : objects) {
                bounds.add(object.getSpatialObjectBounds());
            }
        }

        // When SpatialBounds reports itself invalid, the result carries the CRS with null corners,
        // so readers of GetBoundsResult must check for null.
        Coord2dDouble[] bnds = bounds.isInvalid() ? null : bounds.getMinMax2D();
        return new GetBoundsResult(crs,bnds);
    }



}
