/*
 * Fetches objects from one dataset and returns them wrapped in ObjectHolders inside a
 * GetObjectsResult. It returns either the referenced objects themselves or, in exclude mode, every
 * other object of the referenced models. It is built directly, with a check that every reference
 * names the dataset, or filled by an I_DataObjectInitializer through setPropertyValue, with
 * getPropertyValue as the read side over the same three definitions. runOperation walks the models
 * named in the references and, for each model, either asks the dataset for the listed ids or
 * streams the whole model through addUnexcludedObjects and skips the listed ids.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Operation to get a set of objects from a dataset
 */
public final class GetObjectsOperation implements DataSetOperation {
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName","d","9",false);
    private static final DataPropertyDefinition objectReferenceProperty = new DataPropertyDefinition("ObjectReference","o",ObjectReference.class.getName(),true);
    /**
     * Compared by identity in the property accessors, like the other two definitions; any other
     * definition instance throws PropertyNotFoundException.
     */
    private static final DataPropertyDefinition excludeProperty = new DataPropertyDefinition("Exclude","e","1",false);

    private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
        dataSetNameProperty,
        objectReferenceProperty,
        excludeProperty
    };

    private String dataSetName;
    /**
     * Kept as the caller's array, not copied.
     */
    private ObjectReference[] references;
    private boolean exclude;

    // List of ObjectReferences
    // All references must point to same dataset as dataSetName

    public GetObjectsOperation(String dataSetName,ObjectReference[] references) {
        // Defaults to include mode, which returns only the referenced objects.
        this(dataSetName,references,false);
    }

    public GetObjectsOperation(String dataSetName,ObjectReference[] references,boolean exclude) {
        // An empty array passes; a null array or a reference with a null dataset name throws
        // NullPointerException.
        for (int a = 0; a < references.length; a++) {
            if (!references[a].getDataSetName().equals(dataSetName)) {
                throw new IllegalArgumentException("GetObjectsOperation : Not all references are for '"+dataSetName+"'");
            }
        }
        this.dataSetName = dataSetName;
        this.references = references;

        // If true then the objects are excluded, otherwise the objects are included
        this.exclude = exclude;
    }


    /**
     * Bypasses the reference check; exclude stays false unless the initializer sets it.
     */
    public GetObjectsOperation(I_DataObjectInitializer initializer) throws Exception {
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
        if (propertyDefinition == excludeProperty) {
            propertyValueSetter.setBoolean(exclude);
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
            this.references = Types.getTypedArray(propertyValueGetter.getObjects(),new ObjectReference[propertyValueGetter.getCount()]);
            return;
        }
        if (propertyDefinition == excludeProperty) {
            this.exclude = propertyValueGetter.getBoolean();
            return;
        }
        throw new PropertyNotFoundException(propertyDefinition);
    }

    // Implementation of DataSetOperation

    public final String[] getDataSetNames() {
        return new String[] { dataSetName };
    }

    /**
     * Reads the model block by block through the iterator until nextBlock returns null, and adds a
     * holder for each object whose id is not in excludeIds. excludeIds must be sorted ascending,
     * because Arrays.binarySearch gives undefined results on unsorted input. For example, with
     * excludeIds {3, 7}, object 5 gives -2 (not found) and is kept, while object 7 gives 1 and is
     * skipped.
     */
    private static void addUnexcludedObjects(DataSet dataSet,long modelId,long[] excludeIds,ArrayList<ObjectHolder> holders) throws Exception {
        ModelIterator modelIterator = dataSet.getModel(modelId,null,true,true,null);

        Model model;
        while ((model = modelIterator.nextBlock()) != null) {
            for (int b = 0; b < model.getObjectCount(); b++) {
                SpatialInformationObject object = model.getObject(b);
                if (Arrays.binarySearch(excludeIds,object.getObjectId()) < 0) {
                    holders.add(new ObjectHolder(dataSet.getDataSetName(),modelId,object));
                }
            }
        }
        // The iterator is closed only after all blocks have been read.
        modelIterator.close();
    }

    public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup) throws Exception {
        DataSet dataSet = dataSetGroup.getDataSet(dataSetName);

        ArrayList<ObjectHolder> holders = new ArrayList<>();

        // Only models that appear in the references are visited, so in exclude mode the objects of
        // any other model in the dataset are not returned at all.
        long[] modelIds = ObjectReference.getModels(this.references,this.dataSetName);
        for (int a = 0; a < modelIds.length; a++) {
            long modelId = modelIds[a];

            long[] objectIds = ObjectReference.getObjects(this.references,this.dataSetName,modelId);

            if (exclude) {
                // Sorts in place the id array returned for this model, which addUnexcludedObjects
                // needs for its binary search.
                Arrays.sort(objectIds);
                addUnexcludedObjects(dataSet, modelId, objectIds, holders);
            } else {
                // Include mode returns only the ids the dataset finds; missing ids produce no
                // holder and no error here.
                SpatialInformationObject[] objects = dataSet.getObjects(modelId, new ObjectIdRestriction(objectIds), null, null);

                for (SpatialInformationObject object : objects) {
                    holders.add(new ObjectHolder(dataSetName, modelId, object));
                }
            }
        }

        // Holders keep the order of models from getModels and, within a model, the order in which
        // they were added above.
        ObjectHolder[] result = holders.toArray(new ObjectHolder[0]);
        return new GetObjectsResult(result);
    }
}
