/*
 * Collects the distinct non-null values of one attribute across the objects of one model in a
 * named data set. The search can be limited to a list of object ids, to objects an ObjectFilter
 * accepts, and to a view definition. The seven parameters are data properties read and written by
 * reference against static descriptors, and the shorter constructors chain to the full one with a
 * null filter and view. runOperation checks the attribute set and attribute, lets the filter
 * initialize and add the attributes it reads to the load list, then streams model blocks and skips
 * objects that fail the id or filter test. The values gather in a TreeSet ordered by
 * AttributeComparator and are returned sorted in a GetAttributesResult.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeComparator;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.TreeSet;

/**
 * Get the distinct values of an attribute in a model
 */
public final class GetAttributesOperation implements DataSetOperation
{
    private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName", "d",
            "9", false);
    private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition("ModelId", "m",
            "5", false);
    /**
     * This is the only descriptor here with true as its last argument, matching the one
     * array-valued field, objectIds.
     */
    private static final DataPropertyDefinition objectIdProperty = new DataPropertyDefinition("ObjectId", "o",
            "5", true);
    private static final DataPropertyDefinition attributeSetNameProperty = new DataPropertyDefinition("AttributeSetName", "s",
            "9", false);
    private static final DataPropertyDefinition attributeNameProperty = new DataPropertyDefinition("AttributeName", "a",
            "9", false);
    private static final DataPropertyDefinition objectFilterProperty = new DataPropertyDefinition("ObjectFilter", "f",
            ObjectFilter.class.getName(), false);
    private static final DataPropertyDefinition viewDefinitionProperty = new DataPropertyDefinition("ViewDefinition", "v",
            ViewDefinition.class.getName(), false);

    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
            dataSetNameProperty,
            modelIdProperty,
            objectIdProperty,
            attributeSetNameProperty,
            attributeNameProperty,
            objectFilterProperty,
            viewDefinitionProperty};

    private String dataSetName;
    private long modelId;
    /**
     * A null or empty array means every object passes the id test.
     */
    private long[] objectIds;
    private String attributeSetName;
    private String attributeName;
    private ObjectFilter objectFilter;
    private ViewDefinition viewDefinition;

    public GetAttributesOperation(String dataSetName, long modelId,
                                           long[] objectIds, String attributeSetName,
                                           String attributeName, ObjectFilter objectFilter,
                                           ViewDefinition viewDefinition) {
        this.dataSetName = dataSetName;
        this.modelId = modelId;
        this.objectIds = objectIds;
        this.attributeSetName = attributeSetName;
        this.attributeName = attributeName;
        this.objectFilter = objectFilter;
        this.viewDefinition = viewDefinition;
    }

    /**
     * Chains with a null view definition, so the iterator is opened without one.
     */
    public GetAttributesOperation(String dataSetName, long modelId,
                                  long[] objectIds, String attributeSetName,
                                  String attributeName, ObjectFilter objectFilter) {
        this(dataSetName, modelId, objectIds, attributeSetName, attributeName, objectFilter, null);
    }

    /**
     * Chains with a null filter and, through the constructor above, a null view.
     */
    public GetAttributesOperation(String dataSetName, long modelId,
                                  long[] objectIds, String attributeSetName,
                                  String attributeName) {
        this(dataSetName, modelId, objectIds, attributeSetName, attributeName, null);
    }

    /**
     * Sets no field itself; properties the initializer does not supply stay null or 0.
     */
    public GetAttributesOperation(I_DataObjectInitializer dataObjectInitializer) throws Exception
    {
        dataObjectInitializer.setPropertyValues(this);
    }

    public DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null,
                null);
    }

    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
    {
        // Each field goes out through the setter for its type, setLongs for the id array and
        // setObject for the filter and the view; an unknown descriptor throws.
        if(dataPropertyDefinition == dataSetNameProperty)
            propertyValueSetter.setString(dataSetName);
        else if(dataPropertyDefinition == modelIdProperty)
            propertyValueSetter.setLong(modelId);
        else if(dataPropertyDefinition == objectIdProperty)
            propertyValueSetter.setLongs(objectIds);
        else if(dataPropertyDefinition == attributeSetNameProperty)
            propertyValueSetter.setString(attributeSetName);
        else if(dataPropertyDefinition == attributeNameProperty)
            propertyValueSetter.setString(attributeName);
        else if(dataPropertyDefinition == objectFilterProperty)
            propertyValueSetter.setObject(objectFilter);
        else if(dataPropertyDefinition == viewDefinitionProperty)
            propertyValueSetter.setObject(viewDefinition);
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // The filter and the view are cast from getObject, so a value of another type throws
        // ClassCastException.
        if(dataPropertyDefinition == dataSetNameProperty)
            dataSetName = propertyValueGetter.getString();
        else if(dataPropertyDefinition == modelIdProperty)
            modelId = propertyValueGetter.getLong();
        else if(dataPropertyDefinition == objectIdProperty)
            objectIds = propertyValueGetter.getLongs();
        else if(dataPropertyDefinition == attributeSetNameProperty)
            attributeSetName = propertyValueGetter.getString();
        else if(dataPropertyDefinition == attributeNameProperty)
            attributeName = propertyValueGetter.getString();
        else if(dataPropertyDefinition == objectFilterProperty)
            objectFilter = (ObjectFilter)propertyValueGetter.getObject();
        else if(dataPropertyDefinition == viewDefinitionProperty)
            viewDefinition = (ViewDefinition)propertyValueGetter.getObject();
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    @Override
    public String[] getDataSetNames()
    {
        return new String[] {dataSetName};
    }

    @Override
    public DataSetOperationResult runOperation(DataSetGroup dataSetGroup) throws Exception
    {
        DataSet dataSet = dataSetGroup.getDataSet(dataSetName);

        ModelDefinition modelDefinition = dataSet.getModelDefinition(modelId);

        AttributeSetDefinition attributeSetDefinition =
                modelDefinition.findAttributeSet(attributeSetName);

        // Fails before any filter is initialized or any iterator is opened.
        if(attributeSetDefinition == null)
            throw new RuntimeException("GetAttributesOperation : Unable to find attribute set '" +
                    attributeSetName + "' in model " + modelId + " of dataset '" + dataSetName + "'");

        AttributeDefinition attributeDefinition = attributeSetDefinition.find(attributeName);
        // The index is found by name and passed with the definition to getAttributeValuesAt for
        // each object.
        int attributeIndex = attributeSetDefinition.indexOf(attributeName);

        if(attributeDefinition == null)
            throw new RuntimeException("GetAttributesOperation : Unable to find attribute '" +
                    attributeName + "' in attribute set '" + attributeSetName + "' of model " + modelId +
                    " of dataset '" + dataSetName + "'");

        // Values that AttributeComparator judges equal are stored once, so duplicates across
        // objects collapse. For example, values b, a, b, with a ordered first, give two entries, a
        // then b.
        TreeSet set = new TreeSet(new AttributeComparator());

        // Geometry is loaded only when a filter reports that it uses the spatial object.
        boolean readGeometry = false;

        AttributeNameList attributeNameList = new AttributeNameList();
        attributeNameList.add(attributeSetName, attributeName);

        if(objectFilter != null)
        {
            // The filter is initialized with the whole group before it is asked about this data
            // set.
            objectFilter.initialize(dataSetGroup);

            if(objectFilter.isSpatialObjectUsed(dataSet, modelDefinition))
                readGeometry = true;

            // The filter adds the attributes it evaluates, so the iterator loads them alongside
            // the requested one.
            objectFilter.addUsedAttributes(dataSet, modelDefinition, attributeNameList);
        }

        // The view definition, when set, goes straight to the iterator along with the geometry
        // flag and the name list.
        ModelIterator modelIterator = dataSet.getModel(this.modelId, this.viewDefinition,
                readGeometry, true, attributeNameList);

        while(true)
        {
            Model modelBlock = modelIterator.nextBlock();

            if(modelBlock == null)
                break;

            int n = modelBlock.getObjectCount();
            int i;
            for(i = 0; i < n; i++)
            {
                SpatialInformationObject obj = modelBlock.getObject(i);

                long objectId = obj.getObjectId();

                // Scans objectIds linearly for every object, so the cost grows with objects times
                // ids; an object absent from a non-empty list is skipped before the filter runs.
                if((this.objectIds != null) && (this.objectIds.length > 0))
                {
                    boolean filterObj = true;

                    int j;
                    for(j = 0; j < objectIds.length; j++)
                    {
                        if(objectIds[j] == objectId)
                        {
                            filterObj = false;
                            break;
                        }
                    }

                    if(filterObj)
                        continue;
                }

                if(objectFilter != null)
                {
                    // The filter test uses the block's own definition, while the value extraction
                    // below uses the model definition resolved at the start.
                    Boolean result = objectFilter.filterObject(dataSet, modelBlock.getDefinition(), obj);

                    // An object is kept only when the filter returns Boolean.TRUE; FALSE or null
                    // skip it.
                    if(result != Boolean.TRUE)
                        continue;
                }

                Object[] attrValues = obj.getAttributeValuesAt(dataSet, modelDefinition,
                        attributeSetDefinition, attributeDefinition, attributeIndex);

                int value;

                for(value = 0; value < attrValues.length; value++)
                {
                    Object attrValue = attrValues[value];

                    // Null values are dropped, and an object with several values adds each of
                    // them.
                    if(attrValue != null)
                        set.add(attrValue);
                }
            }
        }

        // Closes the iterator and then the filter, once every block has been read.
        modelIterator.close();

        if(objectFilter != null)
            objectFilter.close();

        // The array follows the set's comparator order.
        Object[] attrs = set.toArray();

        return new GetAttributesResult(attrs);
    }
}
