/*
 * Produces models from a named data set for a view, either every model or one selected by id. Four
 * values (data-set name, all-models flag, model id and view definition) come from a constructor or
 * from an initializer through setPropertyValue. runOperation branches on the flag. When it is set,
 * ModelMerger builds all models of the set for the view definition. Otherwise ModelMerger builds
 * the one model with the stored id, which is wrapped in a one-element array, and an exception is
 * thrown if none is returned. Both paths return a GetModelsResult.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * GetModelsOperation.
 */
public final class GetModelsOperation
        implements DataSetOperation {
    // Properties.
    private static final DataPropertyDefinition dataSetNameProperty =
            new DataPropertyDefinition("DataSetName", "d", "9", false);

    /**
     * The flag is carried through getBoolean and setBoolean, matching the boolean field.
     */
    private static final DataPropertyDefinition allModelsProperty =
            new DataPropertyDefinition("AllModels", "a", "1", false);

    private static final DataPropertyDefinition modelIdProperty =
            new DataPropertyDefinition("ModelId", "m", "5", false);

    private static final DataPropertyDefinition viewDefinitionProperty =
            new DataPropertyDefinition("ViewDefinition", "v", ViewDefinition.class.getName(), false);

    /**
     * Four entries, each needing a matching branch in getPropertyValue and setPropertyValue.
     */
    private static final DataPropertyDefinition[] properties =
            {
                    dataSetNameProperty,
                    allModelsProperty,
                    modelIdProperty,
                    viewDefinitionProperty
            };

    /**
     * DataSetName.
     */
    private String dataSetName;

    /**
     * True to return all models.
     */
    private boolean allModels;

    /**
     * Model id.
     */
    private long modelId;

    /**
     * ViewDefinition.
     */
    private ViewDefinition viewDefinition;

    /**
     * Constructor.
     *
     * @param dataSetName    DataSetName.
     * @param allModels      True to return all models.
     * @param modelId        Model id.
     * @param viewDefinition ViewDefinition.
     */

    public GetModelsOperation(
            final String dataSetName,
            final boolean allModels,
            final long modelId,
            final ViewDefinition viewDefinition) {
        // When allModels is true, modelId is stored but runOperation never reads it.
        this.dataSetName = dataSetName;
        this.allModels = allModels;
        this.modelId = modelId;
        this.viewDefinition = viewDefinition;
    }

    /**
     * Constructor.
     *
     * @param dataSetName DataSetName.
     * @param allModels   True to return all models.
     * @param modelId     Model id.
     */


    public GetModelsOperation(
            final String dataSetName,
            final boolean allModels,
            final long modelId) {
        // Passes a null view definition, which runOperation forwards unchanged to ModelMerger.
        this(dataSetName, allModels, modelId, null);
    }

    /**
     * Initializer constructor.
     *
     * @param initializer Initializer.
     * @throws Exception if initializer error.
     */

    public GetModelsOperation(final I_DataObjectInitializer initializer)
            throws Exception {
        // Unset properties keep defaults: allModels false, modelId 0, and null name and view
        // definition, so an empty initialization takes the single-model path for id 0.
        initializer.setPropertyValues(this);
    }

    // I_DataObject.
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(
            final DataPropertyDefinition propertyDefinition,
            final I_PropertyValueSetter propertyValueSetter)
            throws PropertyNotFoundException {
        // The definitions are checked by reference in a fixed order, and any other instance
        // reaches the final throw.
        if (propertyDefinition == dataSetNameProperty) {
            propertyValueSetter.setString(dataSetName);
        } else if (propertyDefinition == allModelsProperty) {
            propertyValueSetter.setBoolean(allModels);
        } else if (propertyDefinition == modelIdProperty) {
            propertyValueSetter.setLong(modelId);
        } else if (propertyDefinition == viewDefinitionProperty) {
            propertyValueSetter.setObject(viewDefinition);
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
        } else if (propertyDefinition == allModelsProperty) {
            allModels =
                    propertyValueGetter.getBoolean();
        } else if (propertyDefinition == modelIdProperty) {
            modelId =
                    propertyValueGetter.getLong();
        } else if (propertyDefinition == viewDefinitionProperty) {
            // Unchecked cast: null stays null, while an object of another class throws
            // ClassCastException.
            viewDefinition =
                    (ViewDefinition) propertyValueGetter.getObject();
        } else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    // DataSetOperation
    @Override
    public final String[] getDataSetNames() {
        // One name in both modes, since each branch reads only this set.
        return new String[]{dataSetName};
    }

    @Override
    public final DataSetOperationResult runOperation(final DataSetGroup dataSetGroup)
            throws Exception {
        // The flag alone picks the branch: true ignores modelId, while false still applies the
        // view definition to the single model.
        if (allModels) {
            final DataSet dataSet =
                    dataSetGroup.getDataSet(dataSetName);

            // The array returned by ModelMerger is wrapped as-is, with no empty or null handling
            // here.
            final Model[] models =
                    ModelMerger.createModelsForView(dataSet, viewDefinition);

            return new GetModelsResult(models);
        } else {
            final DataSet dataSet =
                    dataSetGroup.getDataSet(dataSetName);

            // Either branch looks up the same set by name before calling ModelMerger.
            final Model model =
                    ModelMerger.createModelForView(dataSet, modelId, viewDefinition);

            // A found model is wrapped in a one-element array, so both branches return the same
            // result type.
            if (model != null) {
                return new GetModelsResult(new Model[]{model});
            }

            // A null model is the only case turned into an error. For model 7 of set roads, the
            // message reads "GetModelsOperation : Unable to get model 7 of dataset 'roads'".
            throw new RuntimeException("GetModelsOperation : Unable to get model " + modelId + " of dataset '" + dataSetName + "'");
        }
    }
}
