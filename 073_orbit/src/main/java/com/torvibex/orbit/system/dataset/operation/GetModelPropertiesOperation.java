/*
 * Builds a summary of one model in a named data set: its object count and, when they are valid,
 * its spatial bounds. The data-set name and model id come from the constructor or from an
 * initializer through setPropertyValue, and getPropertyValue serializes them back. runOperation
 * looks up the set, queries the count and bounds for the model id, and flattens valid bounds into
 * a six-value array. It then returns a ModelProperties built from these values wrapped in a
 * GetModelPropertiesResult.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.ModelProperties;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * GetModelPropertiesOperation.
 */
public final class GetModelPropertiesOperation
        implements DataSetOperation {
    // Properties.
    private static final DataPropertyDefinition dataSetNameProperty =
            new DataPropertyDefinition("DataSetName", "d", "9", false);

    private static final DataPropertyDefinition modelIdProperty =
            new DataPropertyDefinition("ModelId", "m", "5", false);

    /**
     * Two entries, each matched by reference in both getPropertyValue and setPropertyValue.
     */
    private static final DataPropertyDefinition[] properties =
            {
                    dataSetNameProperty,
                    modelIdProperty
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
     * Constructor.
     *
     * @param dataSetName DataSet name.
     * @param modelId     Model id.
     */

    public GetModelPropertiesOperation(
            final String dataSetName,
            final long modelId) {
        // No validation is done: any name and any id, negative ones included, are stored and only
        // used when runOperation runs.
        this.dataSetName = dataSetName;
        this.modelId = modelId;
    }

    /**
     * Initializer constructor.
     *
     * @param initializer Initializer.
     * @throws Exception if initializer error.
     */

    public GetModelPropertiesOperation(final I_DataObjectInitializer initializer)
            throws Exception {
        // Unset properties keep defaults: a null name and a model id of 0.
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
        // Reference comparison. A definition that is not one of the two static instances throws
        // PropertyNotFoundException.
        if (propertyDefinition == dataSetNameProperty) {
            propertyValueSetter.setString(dataSetName);
        } else if (propertyDefinition == modelIdProperty) {
            propertyValueSetter.setLong(modelId);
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
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    // DataSetOperation
    @Override
    public final String[] getDataSetNames() {
        // Always exactly one name, even when it is null.
        return new String[]{dataSetName};
    }

    @Override
    public final DataSetOperationResult runOperation(final DataSetGroup dataSetGroup)
            throws Exception {
        // The count query on the next line dereferences this result, so the group must hold a set
        // under dataSetName.
        final DataSet dataSet =
                dataSetGroup.getDataSet(dataSetName);

        // Object count.
        final long objectCount =
                dataSet.getModelObjectCount(modelId);

        // Bounds.
        SpatialBounds modelBounds =
                dataSet.getModelBounds(modelId);

        // Invalid bounds become null rather than an array, so readers of ModelProperties must
        // allow for missing bounds. Valid bounds are flattened as minX, minY, maxX, maxY, minZ,
        // maxZ, with the z pair last. For example, a box from (0, 0, -5) to (10, 20, 5) becomes
        // {0, 0, 10, 20, -5, 5}.
        double[] bounds =
                modelBounds.isInvalid() ?
                        null :
                        new double[]
                                {
                                        modelBounds.getMinX(),
                                        modelBounds.getMinY(),
                                        modelBounds.getMaxX(),
                                        modelBounds.getMaxY(),
                                        modelBounds.getMinZ(),
                                        modelBounds.getMaxZ()
                                };

        // The data-set name and model id are carried back with the computed count and bounds, so
        // the result records which model it describes.
        ModelProperties modelProperties =
                new ModelProperties(
                        dataSetName,
                        modelId,
                        objectCount,
                        bounds);

        // The one ModelProperties object is wrapped; the count and bounds are not kept anywhere
        // else in this operation.
        return new GetModelPropertiesResult(modelProperties);
    }
}
