/*
 * Asks one named data set for the spatial information objects of one model, narrowed by optional
 * id, spatial and attribute restrictions. Its five values come from the full constructor or from
 * an initializer calling setPropertyValue once per declared definition, and getPropertyValue
 * serializes them back under the same definitions. getDataSetNames reports the single set needed.
 * runOperation fetches that set from the supplied group, passes the model id and all three
 * restrictions to DataSet.getObjects, and wraps the returned array in a GetModelObjectsResult.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * GetModelObjectsOperation.
 */
public final class GetModelObjectsOperation
        implements DataSetOperation {
    // Properties.
    private static final DataPropertyDefinition dataSetNameProperty =
            new DataPropertyDefinition("DataSetName", "d", "9", false);

    /**
     * The model id is read and written through getLong and setLong to match the long field.
     */
    private static final DataPropertyDefinition modelIdProperty =
            new DataPropertyDefinition("ModelId", "m", "5", false);

    /**
     * The three restriction definitions each name the class of the value they carry.
     * setPropertyValue casts getObject to that class, so a value of any other type fails with
     * ClassCastException.
     */
    private static final DataPropertyDefinition objectIdRestrictionProperty =
            new DataPropertyDefinition("ObjectIdRestriction", "ir", ObjectIdRestriction.class.getName(), false);

    private static final DataPropertyDefinition spatialRestrictionProperty =
            new DataPropertyDefinition("SpatialRestriction", "sr", SpatialRestriction.class.getName(), false);

    private static final DataPropertyDefinition attributeRestrictionProperty =
            new DataPropertyDefinition("AttributeRestriction", "ar", AttributeRestriction.class.getName(), false);

    /**
     * Five entries, each with a matching branch in getPropertyValue and setPropertyValue. A
     * definition missing from either chain throws PropertyNotFoundException when accessed.
     */
    private static final DataPropertyDefinition[] properties =
            {
                    dataSetNameProperty,
                    modelIdProperty,
                    objectIdRestrictionProperty,
                    spatialRestrictionProperty,
                    attributeRestrictionProperty
            };

    /**
     * DataSet name.
     */
    private String dataSetName;

    /**
     * Model id.
     */
    private long modelId;

    /**
     * ObjectIdRestriction.
     */
    private ObjectIdRestriction objectIdRestriction;

    /**
     * SpatialRestriction.
     */
    private SpatialRestriction spatialRestriction;

    /**
     * Attribute restriction.
     */
    private AttributeRestriction attributeRestriction;

    /**
     * Constructor.
     *
     * @param dataSetName          DataSet name.
     * @param modelId              Model id.
     * @param objectIdRestriction  ObjectIdRestriction.
     * @param spatialRestriction   SpatialRestriction.
     * @param attributeRestriction Attribute restriction.
     */

    public GetModelObjectsOperation(
            final String dataSetName,
            final long modelId,
            final ObjectIdRestriction objectIdRestriction,
            final SpatialRestriction spatialRestriction,
            final AttributeRestriction attributeRestriction) {
        // Restrictions are stored exactly as given, nulls included, and later reach
        // DataSet.getObjects unchanged.
        this.dataSetName = dataSetName;
        this.modelId = modelId;
        this.objectIdRestriction = objectIdRestriction;
        this.spatialRestriction = spatialRestriction;
        this.attributeRestriction = attributeRestriction;
    }

    /**
     * Initializer constructor.
     *
     * @param initializer Initializer.
     * @throws Exception if initializer error.
     */

    public GetModelObjectsOperation(final I_DataObjectInitializer initializer)
            throws Exception {
        // Properties the initializer does not set keep Java defaults: null for the name and the
        // three restrictions, and 0 for modelId.
        initializer.setPropertyValues(this);
    }

    // I_DataObject
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueSetter propertyValueSetter)
            throws PropertyNotFoundException {
        // Definitions are compared by reference along a fixed chain. A definition matching none of
        // the five reaches the final throw.
        if (propertyDefinition == dataSetNameProperty) {
            propertyValueSetter.setString(dataSetName);
        } else if (propertyDefinition == modelIdProperty) {
            // The primitive id is passed as a long, so a value that was never set is written as 0,
            // not as an absent value.
            propertyValueSetter.setLong(modelId);
        } else if (propertyDefinition == objectIdRestrictionProperty) {
            // Restriction objects are handed to the setter as references and may be null when no
            // restriction applies.
            propertyValueSetter.setObject(objectIdRestriction);
        } else if (propertyDefinition == spatialRestrictionProperty) {
            propertyValueSetter.setObject(spatialRestriction);
        } else if (propertyDefinition == attributeRestrictionProperty) {
            propertyValueSetter.setObject(attributeRestriction);
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    @Override
    public final void setPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueGetter propertyValueGetter)
            throws PropertyNotFoundException,
            InvalidPropertyValueException {
        if (propertyDefinition == dataSetNameProperty) {
            dataSetName =
                    propertyValueGetter.getString();
        } else if (propertyDefinition == modelIdProperty) {
            modelId =
                    propertyValueGetter.getLong();
        } else if (propertyDefinition == objectIdRestrictionProperty) {
            // Unchecked cast of the raw object. A null value stays null, while an object of
            // another class throws ClassCastException.
            objectIdRestriction =
                    (ObjectIdRestriction) propertyValueGetter.getObject();
        } else if (propertyDefinition == spatialRestrictionProperty) {
            spatialRestriction =
                    (SpatialRestriction) propertyValueGetter.getObject();
        } else if (propertyDefinition == attributeRestrictionProperty) {
            attributeRestriction =
                    (AttributeRestriction) propertyValueGetter.getObject();
        } else {
            // Reached for any definition outside the five static instances, leaving all fields
            // unchanged.
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    // DataSetOperation
    @Override
    public final String[] getDataSetNames() {
        // Only the one named set is required, whatever restrictions are present.
        return new String[]{dataSetName};
    }

    @Override
    public final DataSetOperationResult runOperation(final DataSetGroup dataSetGroup)
            throws Exception {
        // The result is used on the next statement without a null check, so the group must hold a
        // set under dataSetName.
        final DataSet dataSet =
                dataSetGroup.getDataSet(dataSetName);

        // The id and all three restrictions go into a single call; any combination of them, nulls
        // included, is passed through, and the filtering is done by the data set.
        final SpatialInformationObject[] objects =
                dataSet.getObjects(modelId, objectIdRestriction, spatialRestriction, attributeRestriction);

        // The array is wrapped as returned, with no copy or post-filtering in this method.
        return new GetModelObjectsResult(objects);
    }
}
