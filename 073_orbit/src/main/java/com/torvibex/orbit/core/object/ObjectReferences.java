/*
 * Bundles one data set name, one model id and a list of object ids into a single value that the
 * data-object framework can read and write through three property definitions. getPropertyValue
 * and setPropertyValue match the requested definition by reference against the static constants,
 * so any other definition instance raises PropertyNotFoundException. The public constructor
 * requires a non-null name and a non-null id array in strictly increasing order, and same relies
 * on that order to compare lists element by element. The copy and initializer constructors do not
 * run those checks.
 */
package com.torvibex.orbit.core.object;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * List of spatial information object references in a model datastore.
 */
public final class ObjectReferences implements I_DataObject
{
    /**
     * These three constants are the only definitions that the get and set methods accept, because
     * they are compared with == rather than by value.
     */
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition
            ("DataSetName","d","9",false);
    private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition
            ("ModelId","m","5",false);
    private static final DataPropertyDefinition objectIdsProperty = new DataPropertyDefinition
            ("ObjectIds","o","5",true);

    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
        { dataSetNameProperty , modelIdProperty, objectIdsProperty };

    private String dataSetName;
    private long modelId;
    /**
     * The ids are expected to be sorted ascending without duplicates, as the main constructor
     * enforces.
     */
    private long[] objectIds;

    /**
     * Creates a new spatial information object reference.
     * @param dataSetName  DataSet name.
     * @param modelId    Model identifier.
     * @param objectIds  Object identifiers.
     */
    public ObjectReferences (String dataSetName, long modelId, long[] objectIds)
    {
        // Checks run before any field is assigned, so a rejected call leaves no partly built
        // object.
        if (dataSetName == null) throw new IllegalArgumentException
                ("ObjectReferences : DataSetName is null when creating reference");
        if (objectIds == null) throw new IllegalArgumentException
                ("ObjectReferences : Object identifiers are null when creating reference");

        // Starting at 1 compares each id with the one before it, so empty and single-element
        // arrays always pass. Because the test is <=, duplicates are rejected too: {3,7,7} fails
        // at counter 2 since 7 <= 7.
        for (int counter = 1; counter < objectIds.length; counter++)
            if (objectIds[counter] <= objectIds[counter-1]) throw new IllegalArgumentException
                ("ObjectReferences : Object identifiers are not sorted");

        this.dataSetName = dataSetName;
        this.modelId = modelId;
        // The caller's array is stored as it is, so later changes the caller makes to it bypass
        // the sort check above.
        this.objectIds = objectIds;
    }

    /**
     * Creates a new spatial information object reference by copy.
     * @param references Spatial information object references.
     */
    public ObjectReferences (ObjectReferences references)
    {
        this.dataSetName = references.dataSetName;
        this.modelId = references.modelId;
        // The copy shares the source's id array, so changing its elements affects both instances.
        this.objectIds = references.objectIds;
    }

    /**
     * Creates a new spatial information object reference.
     * @param initializer    Data object initializer.
     */
    public ObjectReferences (I_DataObjectInitializer initializer)
            throws Exception
    {
        // The fields come only from the initializer, and no null or order check runs on this path.
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions ()
    {
        return new DataPropertyDefinitionList(0,definitions,null,null);
    }

    public final void getPropertyValue
    (DataPropertyDefinition propertyDefinition, I_PropertyValueSetter valueSetter)
            throws PropertyNotFoundException
    {
        if (propertyDefinition == dataSetNameProperty) valueSetter.setString(this.dataSetName);
        else if (propertyDefinition == modelIdProperty) valueSetter.setLong(this.modelId);
        else if (propertyDefinition == objectIdsProperty) valueSetter.setLongs(this.objectIds);
        else throw new PropertyNotFoundException(propertyDefinition);
    }

    public final void setPropertyValue
    (DataPropertyDefinition propertyDefinition, I_PropertyValueGetter valueGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // A value read through the framework replaces the field directly, without the sort check
        // the main constructor applies.
        if (propertyDefinition == dataSetNameProperty) this.dataSetName = valueGetter.getString();
        else if (propertyDefinition == modelIdProperty) this.modelId = valueGetter.getLong();
        else if (propertyDefinition == objectIdsProperty) this.objectIds = valueGetter.getLongs();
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
     * @return Object identifiers.
     */
    public final long[] getObjectIds ()
    {
        // Returns the internal array itself, so callers that change it also change this reference.
        return this.objectIds;
    }

    /**
     *
     * @param objectRefs   Reference to compare.
     * @return                  true if identifiers are the same.
     */
    public final boolean same (ObjectReferences objectRefs)
    {
        // The argument's name must be non-null because equals is called on it.
        if (!objectRefs.dataSetName.equals(this.dataSetName)) return false;
        if (objectRefs.modelId != this.modelId) return false;

        // Since both id arrays are sorted, a length check followed by a position-by-position
        // comparison is enough to tell whether they hold the same set of ids.
        if (objectRefs.objectIds.length != this.objectIds.length) return false;
        for (int counter = 0; counter < this.objectIds.length; counter++)
        {
            if (objectRefs.objectIds[counter] != this.objectIds[counter]) return false;
        }

        return true;
    }

    /**
     * Only the number of ids is printed, not the ids themselves.
     */
    public final String toString ()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[ObjectReferences:dataset='");
        buffer.append(this.dataSetName);
        buffer.append("',model=");
        buffer.append(this.modelId);
        buffer.append(",object count=");
        buffer.append(this.objectIds.length);
        buffer.append("]");
        return buffer.toString();
    }
}
