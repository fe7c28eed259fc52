package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ModelFilter;
import com.torvibex.orbit.core.model.ModelReference;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * This class runs a {@link ModelFilter} on the models of a given data set
 * and returns references to the models that pass the filter.
 */
public final class FilterModelsOperation implements DataSetOperation {

    /**
     * Property identifier for the data set name property.
     */
    private static final DataPropertyDefinition dataSetNameDefinition =
            new DataPropertyDefinition("DataSetName",
                    "d", "9", false);

    /**
     * Property identifier for the model filter property.
     */
    private static final DataPropertyDefinition modelFilterDefinition =
            new DataPropertyDefinition("ModelFilter",
                    "f", ModelFilter.class.getName(), false);

    /**
     * Definition array of the data set name and model filter properties.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[]{dataSetNameDefinition, modelFilterDefinition};

    /**
     * The name of the data set to filter.
     */
    private String dataSetName;

    /**
     * The filter to use.
     */
    private ModelFilter modelFilter;

    /**
     * Creates a new filter model operation.
     *
     * @param dataSetName the name of the data set to filter
     * @param modelFilter the model filter to use
     */
    public FilterModelsOperation(String dataSetName,
                                 ModelFilter modelFilter) {
        this.dataSetName = dataSetName;
        this.modelFilter = modelFilter;
    }

    /**
     * Creates a new filter model operation from a initializer.
     *
     * @param initializer a I_DataObjectInitializer instance
     * @throws java.lang.Exception if an error occurs
     */
    public FilterModelsOperation(I_DataObjectInitializer initializer)
                                                               throws Exception {
        // Only the properties the initializer sets are filled in. runOperation needs both, since
        // it calls the filter and looks up the data set by this name.
        initializer.setPropertyValues(this);
    }

    /**
     * This method returns the property definitions of a data object instance of this calss.
     * @return a data property definition list instance
     */
    public DataPropertyDefinitionList getPropertyDefinitions() {
        // A fresh list on each call that wraps the shared static array, so that array must not be
        // altered.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * This method returns the value of a given property.
     * @param dataPropertyDefinition the property definition
     * @param dataPropertyValueSetter        the property value setter
     * @throws PropertyNotFoundException if the property is not found
     */
    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition
            , I_PropertyValueSetter dataPropertyValueSetter)
            throws PropertyNotFoundException {
        // Matched by identity, so only the two static definitions listed by getPropertyDefinitions
        // are found; any other instance throws PropertyNotFoundException.
        if (dataPropertyDefinition == dataSetNameDefinition) {
            dataPropertyValueSetter.setString(dataSetName);
        } else if (dataPropertyDefinition == modelFilterDefinition) {
            dataPropertyValueSetter.setObject(modelFilter);
        } else {// No other properties
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * This method sets the value of a given property.
     * @param dataPropertyDefinition the property definition
     * @param dataPropertyValueGetter        the property value getter
     * @throws PropertyNotFoundException   if the property is not found
     * @throws InvalidPropertyValueException if the property value is not valid
     */
    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition
            , I_PropertyValueGetter dataPropertyValueGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == dataSetNameDefinition) {
            dataSetName = dataPropertyValueGetter.getString();
        } else if (dataPropertyDefinition == modelFilterDefinition) {
            modelFilter =
                    (ModelFilter) dataPropertyValueGetter.getObject();
        } else {// No other properties
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * This method returns the name of the data set that this operation
     * runs on.
     * The system runs this method to detect which data set will be used by the
     * operation (see {@link #runOperation}).
     *
     * @return an array containing the data set name
     */
    public String[] getDataSetNames() {
        // Always exactly one element. The group later passed to runOperation is built from these
        // names, so this must match the name looked up there; a null name gives {null}.
        return new String[]{dataSetName};
    }

    /**
     * Run the operation.
     * The system runs this method to run the operation.
     * This way the operation can use the data sets it needed in the
     * getDataSetNames() method.
     *
     * @param dataSetGroup the data set group which contains the data sets required by the operation
     * @return the result of the operation
     * @throws java.lang.Exception if an error occurs
     */
    public DataSetOperationResult runOperation(DataSetGroup dataSetGroup)
                                               throws Exception {
        // Same name as getDataSetNames reported, so the group is expected to hold this data set.
        DataSet dataSet = dataSetGroup.getDataSet(dataSetName);
        // Stays empty when filterDataSet returns Boolean.FALSE, giving an empty result rather than
        // null; any other answer, null included, goes on to the models.
        ArrayList<ModelReference> referencesVector =
                new ArrayList<ModelReference>();

        // Initialize the model filter
        modelFilter.initialize(dataSetGroup);

        // Filter the data set
        if (modelFilter.filterDataSet(dataSet) != Boolean.FALSE) {// Proceed
            // Filter the models
            ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
            // Models are visited in the order getModelDefinitions returns them, and the result
            // keeps that order.
            for (int i = 0; i < modelDefinitions.length; i++) {
                ModelDefinition modelDefinition = modelDefinitions[i];
                // Only Boolean.TRUE adds the model; FALSE and null both leave it out, unlike the
                // data set check above, which lets null through.
                if (modelFilter.filterModel(dataSet, modelDefinition)
                        == Boolean.TRUE) {// Add
                    // Only the data set name and model id are stored; no model content is read
                    // here.
                    referencesVector.add(new ModelReference(dataSetName
                            , modelDefinition.getId()));
                }
            }
        }

        // Close the model filter
        modelFilter.close();

        // Return the result
        return new FilterModelsResult(referencesVector.toArray(
                new ModelReference[0]));
    }
}
