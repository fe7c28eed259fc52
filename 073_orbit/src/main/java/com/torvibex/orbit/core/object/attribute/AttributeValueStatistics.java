package com.torvibex.orbit.core.object.attribute;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.mutable.MLong;

import java.util.Arrays;
import java.util.HashMap;

/** The AttributeValueStatistics class stores the statistics of the value of an attribute, in
 * the statistic sample(s) (blocks) of a particular model. It is equivalent to a grouped count
 * query on the attribute value. It says how many times each value occur (in how many objects (rows)
 * of a model block). */

public final class AttributeValueStatistics implements I_DataObject
{
    /**
     * The key "v" names the values array when the object is written or read; keys and formats are
     * part of the stored layout, so changing them affects existing data.
     */
    private static final DataPropertyDefinition VALUES_PROPERTY = new DataPropertyDefinition(
            "Values" /* name */,
            "v" /* key */,
            "10" /* format */,
            true /* varArray */
    );

    private static final DataPropertyDefinition INSTANCE_COUNTS_PROPERTY = new DataPropertyDefinition(
            "InstanceCounts" /* name */,
            "c" /* key */,
            "5" /* format */,
            true /* varArray */
    );

    private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = new DataPropertyDefinition[]
    {
        VALUES_PROPERTY,
        INSTANCE_COUNTS_PROPERTY
    };

    /** The model id. Set when the object is created, and never modified. */
    private long modelId;

    /** The attribute set name. Set when the object is created, and never modified. */
    private String attributeSetName;

    /** The attribute name. Set when the object is created, and never modified. */
    private String attributeName;

    /** A sorted list of values. */
    private Object[] attributeValues;

    /** The instance count for each value, in objects of a particular block list.
     * Same size as attributeValues. */
    private long[] instanceCounts;

    /** Creates a statistics object with the specified values.
     * @param modelId
     *   the model id
     * @param attributeSetName
     *   the name of the target attribute set
     * @param attributeName
     *   The name of the target attribute
     * @param attributeValues
     *   A non-null array of different attribute values
     * @param instanceCounts
     *   An array with the same size as 'attributeValues', where each entry
     *   reports the number of times attribute values were encountered.
     */
    public AttributeValueStatistics(long modelId, String attributeSetName, String attributeName,
        Object[] attributeValues, long[] instanceCounts)
    {
        // Values and counts are paired by index, so a length mismatch is rejected here. A null
        // array fails with a NullPointerException on the length read.
        if (attributeValues.length != instanceCounts.length) {
            throw new IllegalArgumentException("AttributeValueStatistics : The number of values "+
                attributeValues.length + " does not match the number of instance counts "+
                instanceCounts.length);
        }

        this.modelId = modelId;
        this.attributeSetName = attributeSetName;
        this.attributeName = attributeName;
        // Both arrays are kept by reference, not copied. Changes the caller makes to them
        // afterwards show through this object and its getters.
        this.attributeValues = attributeValues;
        this.instanceCounts = instanceCounts;
    }

    /** Creates a new data object with data read from a data initializer. */
    public AttributeValueStatistics(I_DataObjectInitializer init)
        throws Exception
    {
        // This path takes the arrays exactly as the initializer supplies them, so the equal-length
        // rule checked in the other constructor is not enforced here.
        init.setPropertyValues(this);
    }

    /** {@inheritDoc}
     * <p>Returns the property definitions of an attribute values object. */
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(
            0 /* typeCode */,
            PROPERTY_DEFINITIONS,
            null /* superInterfaces */,
            null /* superProperties */
        );
    }

    /** {@inheritDoc}
     * <p>Transmits values of an attribute values object. */
    public final void getPropertyValue(DataPropertyDefinition propDef, I_PropertyValueSetter getter)
        throws PropertyNotFoundException
    {
        // Definitions are matched by identity, so only the static definitions of this class are
        // recognized. An equal but separate instance throws PropertyNotFoundException.
        if (propDef == VALUES_PROPERTY) {
            getter.setVariants(attributeValues);
        } else if (propDef == INSTANCE_COUNTS_PROPERTY) {
            getter.setLongs(instanceCounts);
        } else {
            throw new PropertyNotFoundException(propDef);
        }
    }

    /** {@inheritDoc}
     * <p>Modifies a property of an attribute values object. */
    public final void setPropertyValue(DataPropertyDefinition propDef, I_PropertyValueGetter setter)
        throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (propDef == VALUES_PROPERTY) {
            attributeValues = setter.getVariants();
        } else if (propDef == INSTANCE_COUNTS_PROPERTY) {
            instanceCounts = setter.getLongs();
        } else {
            throw new PropertyNotFoundException(propDef);
        }
    }

   /** Selects the model id.
    * @return the model id
    */
    public final long getModelId()
    {
        return modelId;
    }

   /** Selects the attribute set name.
    * @return the attribute set name
    */
    public final String getAttributeSetName()
    {
        return attributeSetName;
    }

    /** Selects the attribute name.
     * @return the attribute name
     */
     public final String getAttributeName()
     {
         return attributeName;
     }

    /** Selects the array of different values for the attribute.
     * @return the attribute values
     */
     public final Object[] getAttributeValues()
     {
         // Returns the internal array; callers must not reorder it or the pairing with instance
         // counts breaks.
         return attributeValues;
     }

    /** Selects the instance count of each attribute value.
     * @return the instance counts
     */
     public final long[] getInstanceCounts()
     {
         return instanceCounts;
     }

    /** Checks if this object corresponds to the specified value set specifiers.
     * @param modelId
     *   the model id
     * @param attributeSetName
     *   the name of the target attribute set
     * @param attributeName
     *   The name of the target attribute
     */
    public final boolean same(long modelId, String attributeSetName, String attributeName)
    {
        // Set and attribute names compare case-insensitively and the model id compares exactly. A
        // null name argument throws a NullPointerException.
        if (!Numbers.equalsLong(modelId, this.modelId)          ||
            !attributeSetName.equalsIgnoreCase(this.attributeSetName) ||
            !attributeName.equalsIgnoreCase(this.attributeName)) {
            return false;
        }

        return true;
    }

    /** Builds statistics for an attribute. This is equivalent to query groupping (by attribute).
     * This method is a utility which computes a table of unique values of an attribute
     * (directly from the model), sorted in ascending order, as well as the instance count of
     * those values.
     * @param dataSet
     *   the dataset of the model
     * @param blockIterator
     *   The iterator of object blocks.
     * @param modelId
     *   the model id, for the caller to identify
     * @param attributeSetName
     *   The attribute set name
     * @param attributeName
     *   The attribute name
     * @param objectIds
     *   The sorted list of target objects. null for all objects.
     * @return the statistics of the attribute values
     */
    public static AttributeValueStatistics create(DataSet dataSet,
        ModelIterator blockIterator, long modelId, String attributeSetName,String attributeName,
        long[] objectIds)
        throws Exception
    {
        // Maps each distinct value to a mutable counter, so repeat occurrences increment in place
        // without a second put.
        HashMap map = new HashMap(1024, 0.75f);

        // A null iterator is treated as no blocks and yields empty statistics.
        for (Model block; (blockIterator != null) && (block = blockIterator.nextBlock()) != null; ) {
            ModelDefinition modelDef = block.getDefinition();
            // Definitions are looked up per block, because each block carries its own model
            // definition and the attribute may sit at a different index in each.
            AttributeSetDefinition attributeSetDef = modelDef.findAttributeSet(attributeSetName);
            if (attributeSetDef == null) {
                throw new RuntimeException("AttributeValueStatistics : Unable to find attribute set '"+
                    attributeSetName + "' in model "+ modelDef.getId());
            }

            attributeSetDef.getId();
            AttributeDefinition attributeDef = attributeSetDef.find(attributeName);
            int attributeIndex = attributeSetDef.indexOf(attributeName);
            if (attributeDef == null) {
                throw new RuntimeException("AttributeValueStatistics : Unable to find attribute '"+
                    attributeName + " in attribute set '"+ attributeSetName+"' of model "+
                    modelDef.getId());
            }

            int objectCount = block.getObjectCount();
            for (int i = 0; i < objectCount; i++) {
                SpatialInformationObject object = block.getObject(i);

                long objectId = object.getObjectId();

                boolean process;
                if (objectIds == null) {
                    process = true;
                } else {
                    // Binary search requires objectIds sorted ascending; an unsorted array
                    // silently skips matching objects.
                    if (Arrays.binarySearch(objectIds, objectId) >= 0) {
                        process = true;
                    } else {
                        process = false;
                    }
                }

                if (!process) {
                    continue;
                }

                Object[] values = object.getAttributeValuesAt(dataSet, block.getDefinition(),
                    attributeSetDef, attributeDef, attributeIndex);
                // An attribute can hold several values per object, and each non-null entry is
                // counted. The same value twice in one object counts 2, so counts are occurrences,
                // not distinct objects.
                for (int j = 0; j < values.length; j++) {
                    Object value = values[j];
                    if (value == null) {
                        continue;
                    }

                    MLong count = (MLong)map.get(value);
                    if (count == null) {
                        map.put(value, new MLong(1));
                    } else {
                        count.set(count.get() + 1);
                    }
                }
            }
        }

        Object[] attributeValues = map.keySet().toArray();
        // Sorting happens before counts are filled, so instanceCounts[i] always belongs to
        // attributeValues[i] in sorted order.
        Arrays.sort(attributeValues, new AttributeComparator());

        long[] instanceCounts = new long[attributeValues.length];
        for (int i = 0; i < attributeValues.length; i++) {
            instanceCounts[i] = ((MLong)map.get(attributeValues[i])).get();
        }

        return new AttributeValueStatistics(modelId, attributeSetName, attributeName, attributeValues,
            instanceCounts);
    }
}
