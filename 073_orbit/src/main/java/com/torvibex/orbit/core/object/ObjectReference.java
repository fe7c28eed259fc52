package com.torvibex.orbit.core.object;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * Reference to a spatial information object in a model datastore.
 */
public final class ObjectReference implements I_DataObject
{
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition
            ("DataSetName","d","9",false);
    private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition
            ("ModelId","m","5",false);
    private static final DataPropertyDefinition objectIdProperty = new DataPropertyDefinition
            ("ObjectId","o","5",false);

    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
        { dataSetNameProperty , modelIdProperty, objectIdProperty };

    private String dataSetName;
    private long modelId;
    private long objectId;

    /**
     * Creates a new spatial information object reference.
     * @param dataSetName      DataSet name.
     * @param modelId Model identifier.
     * @param objectId Object identifier.
     */
    public ObjectReference (String dataSetName, long modelId, long objectId)
    {
        this.dataSetName = dataSetName;
        this.modelId = modelId;
        this.objectId = objectId;
    }

    /**
     * Creates a new instance of the data object.
     * @param initializer      Data object initializer.
     * @return               New data object.
     */
    public static I_DataObject newDataObject (I_DataObjectInitializer initializer)
    {
        // Starts as (null, 0, 0). Any property the initializer leaves unset keeps that value. The
        // initializer's return value is what is handed back.
        ObjectReference newObjectRef = new ObjectReference(null,0,0);
        return initializer.setPropertyValues(newObjectRef);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions ()
    {
        return new DataPropertyDefinitionList(0,definitions,null,null);
    }

    /**
     * Get and set match definitions by identity, so callers must pass the same instances that
     * getPropertyDefinitions returns. An equal but separate definition raises
     * PropertyNotFoundException.
     */
    public final void getPropertyValue
    (DataPropertyDefinition propertyDefinition, I_PropertyValueSetter valueSetter)
            throws PropertyNotFoundException
    {
        if (propertyDefinition == dataSetNameProperty) valueSetter.setString(this.dataSetName);
        else if (propertyDefinition == modelIdProperty) valueSetter.setLong(this.modelId);
        else if (propertyDefinition == objectIdProperty) valueSetter.setLong(this.objectId);
        else throw new PropertyNotFoundException(propertyDefinition);
    }

    public final void setPropertyValue
    (DataPropertyDefinition propertyDefinition, I_PropertyValueGetter valueGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (propertyDefinition == dataSetNameProperty) this.dataSetName = valueGetter.getString();
        else if (propertyDefinition == modelIdProperty) this.modelId = valueGetter.getLong();
        else if (propertyDefinition == objectIdProperty) this.objectId = valueGetter.getLong();
        else throw new PropertyNotFoundException(propertyDefinition);
    }

    /**
     *
     * @return DataSet name.
     */
    public final String getDataSetName ()
    {
        return this.dataSetName;
    }

    /**
     *
     * @return Model identifier.
     */
    public final long getModelId ()
    {
        return this.modelId;
    }

    /**
     *
     * @return Object identifier.
     */
    public final long getObjectId ()
    {
        return this.objectId;
    }

    /**
     *
     * @param dataSetName       DataSet name to compare.
     * @param modelId  Model identified to compare
     * @param objectId  Object identifier to compare.
     * @return                  true if identifiers are the same.
     */
    public final boolean sameValues (String dataSetName, long modelId, long objectId)
    {
        // Both ids are compared before the name, so the string comparison runs only when they
        // match. Once the ids match, a null dataSetName makes equals throw NullPointerException.
        if (objectId != this.objectId) return false;
        if (!Numbers.equalsLong(modelId,this.modelId)) return false;
        return dataSetName.equals(this.dataSetName);
    }

    /**
     *
     * @param objectRef     SpatialInformationObject reference to compare.
     * @return                  true if references are the same.
     */
    public final boolean same (ObjectReference objectRef)
    {
        // Same order as sameValues. objectRef must not be null, and once the ids match its name
        // must not be null either.
        if (objectRef.objectId != this.objectId) return false;
        if (!Numbers.equalsLong(objectRef.modelId,this.modelId)) return false;
        return objectRef.dataSetName.equals(this.dataSetName);
    }

    /**
     *
     * @return  Copy of this object.
     */
    public final ObjectReference copy ()
    {
        return new ObjectReference(dataSetName,modelId,objectId);
    }

    public final String toString ()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[ObjectReference:dataset='");
        buffer.append(this.dataSetName);
        buffer.append("',model=");
        buffer.append(this.modelId);
        buffer.append(",object=");
        buffer.append(this.objectId);
        buffer.append("]");
        return buffer.toString();
    }

    /**
     *
     * @param objectRefs Reference array.
     * @return DataSet names.
     */
    public static String[] getDataSets (ObjectReference[] objectRefs)
    {
        // Null input and empty input both give an empty array.
        if (objectRefs == null) return new String[0];
        if (0 == objectRefs.length) return new String[0];
        // Duplicates are dropped and first-seen order is kept: names a, b, a give [a, b]. contains
        // is a linear scan, so the cost grows with the square of the distinct count. A null
        // element throws NullPointerException.
        ArrayList<String> result = new ArrayList<String>();
        for (int counter = 0; counter < objectRefs.length; counter++)
        {
            String name = objectRefs[counter].getDataSetName();
            if (!result.contains(name)) result.add(name);
        }
        return result.toArray(new String[0]);
    }

    /**
     * Lists object references associated to the specified dataSet.
     * @param objectRefs Reference array.
     * @param dataSetName  SpatialInformationDataSet name
     * @return SpatialInformationObject references.
     */
    public static ObjectReference[] listDataSet (ObjectReference[] objectRefs, String dataSetName)
    {
        // Null or empty input returns before dataSetName is read. Otherwise a null dataSetName
        // throws NullPointerException.
        if (objectRefs == null) return new ObjectReference[0];
        if (0 == objectRefs.length) return new ObjectReference[0];
        ArrayList<ObjectReference> result = new ArrayList<ObjectReference>();
        for (int counter = 0; counter < objectRefs.length; counter++)
        {
            ObjectReference ref = objectRefs[counter];
            // The matching elements themselves are returned, not copies, in array order.
            if (dataSetName.equals(ref.getDataSetName())) result.add(ref);
        }
        return result.toArray(new ObjectReference[0]);
    }

    /**
     * Lists model id in references associated to the specified dataSet.
     * @param objectRefs Reference array.
     * @param dataSetName  SpatialInformationDataSet name
     * @return Model identifiers.
     */
    public static long[] getModels (ObjectReference[] objectRefs, String dataSetName)
    {
        if (objectRefs == null) return new long[0];
        if (0 == objectRefs.length) return new long[0];
        // Collects distinct model ids in first-seen order. Boxed Long values compare by value in
        // contains.
        ArrayList<Long> result = new ArrayList<Long>();
        for (int counter = 0; counter < objectRefs.length; counter++)
        {
            ObjectReference ref = objectRefs[counter];
            if (dataSetName.equals(ref.getDataSetName()))
            {
                Long id = new Long(ref.getModelId());
                if (!result.contains(id)) result.add(id);
            }
        }
        long[] ids = new long[result.size()];
        // Auto-unboxing back to long.
        for (int counter = 0; counter < ids.length; counter++) ids[counter] = result.get(counter);
        return ids;
    }

    /**
     * Lists object id in references associated to the specified dataSet and model id.
     * @param objectRefs Reference array.
     * @param dataSetName  SpatialInformationDataSet name
     * @param modelId Model identifier
     * @return Object identifiers.
     */
    public static long[] getObjects (ObjectReference[] objectRefs, String dataSetName, long modelId)
    {
        if (objectRefs == null) return new long[0];
        if (0 == objectRefs.length) return new long[0];
        ArrayList<Long> result = new ArrayList<Long>();
        for (int counter = 0; counter < objectRefs.length; counter++)
        {
            ObjectReference ref = objectRefs[counter];
            // The model id is matched with ==. Each distinct object id is kept once.
            if ((dataSetName.equals(ref.getDataSetName())) && ref.getModelId() == modelId)
            {
                Long id = new Long(ref.getObjectId());
                if (!result.contains(id)) result.add(id);
            }
        }
        long[] ids = new long[result.size()];
        for (int counter = 0; counter < ids.length; counter++) ids[counter] = result.get(counter);
        return ids;
    }

    /**
     * Builds a list of information objects.
     * @param model     Model containing objects.
     * @param objectIds SpatialInformationObject identifiers.
     * @return          SpatialInformationObject list.
     */
    public static SpatialInformationObject[] getModelObjects (Model model, long[] objectIds)
    {
        // Ids the model cannot find are skipped, so the result may be shorter than objectIds.
        // Order follows objectIds.
        ArrayList<SpatialInformationObject> result = new ArrayList<SpatialInformationObject>(objectIds.length);
        for (int counter = 0; counter < objectIds.length; counter++)
        {
            SpatialInformationObject object = model.findObject(objectIds[counter]);
            if (null != object) result.add(object);
        }
        return result.toArray(new SpatialInformationObject[0]);
    }

    /**
     * Builds a list of information objects.
     * @param modelIter Model iterator containing objects.
     * @param objectIds SpatialInformationObject identifiers.
     * @return               SpatialInformationObject list.
     */
    public static SpatialInformationObject[] getModelIteratorObjects (ModelIterator modelIter,
                                                               long[] objectIds)
            throws Exception
    {
        // The iterator is not closed here. Every block is searched for every id, so an id found in
        // two blocks appears twice.
        ArrayList<SpatialInformationObject> result = new ArrayList<SpatialInformationObject>(objectIds.length);
        while (true)
        {
            Model model = modelIter.nextBlock();
            if (model == null) break;

            for (int counter = 0; counter < objectIds.length; counter++)
            {
                SpatialInformationObject object = model.findObject(objectIds[counter]);
                if (null != object) result.add(object);
            }
        }

        return result.toArray(new SpatialInformationObject[0]);
    }

    /**
     * Finds object reference in list.
     * @param objectRefs To search in.
     * @param objectRef To find.
     * @return           Index of reference in list.
     *                   -1 if not found.
     */
    public static int indexOf (ObjectReference[] objectRefs, ObjectReference objectRef)
    {
        // Matches by value through same() and returns the first match. objectRef is only
        // dereferenced when the array is non-empty.
        for (int counter = 0; counter < objectRefs.length; counter++)
        {
            if (objectRefs[counter].same(objectRef)) return counter;
        }
        return -1;
    }

    /**
     * Tells if reference list contains all object references.
     * @param objectRefs1 List to look into.
     * @param objectRefs2 Child list.
     * @return             Contains all references.
     */
    public static boolean contains (ObjectReference[] objectRefs1, ObjectReference[] objectRefs2)
    {
        // Subset test by value, costing length1 times length2. An empty objectRefs2 gives true.
        for (int counter = 0; counter < objectRefs2.length; counter++)
        {
            if (indexOf(objectRefs1,objectRefs2[counter]) < 0) return false;
        }
        return true;
    }

    /**
     * Tells if two reference lists contain the same object references.
     * @param objectRefs1 List 1.
     * @param objectRefs2 List 2.
     * @return             Contains the same references.
     */
    public static boolean equals (ObjectReference[] objectRefs1, ObjectReference[] objectRefs2)
    {
        // Set equality: order and duplicates are ignored, e.g. [A, A, B] equals [B, A].
        if (!contains(objectRefs1,objectRefs2)) return false;
        return contains(objectRefs2,objectRefs1);
    }
}
