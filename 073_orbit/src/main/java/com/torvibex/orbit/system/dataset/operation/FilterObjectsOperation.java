package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.SpatialFilter;
import com.torvibex.orbit.core.filter.WrappedFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * This class runs an {@link ObjectFilter} on the objects of a given data set
 * and returns copies of the objects that pass the filter.
 */
public final class FilterObjectsOperation implements DataSetOperation {

    /**
     * Property identifier for the data set name property.
     */
    private static final DataPropertyDefinition dataSetNameDefinition =
            new DataPropertyDefinition("DataSetName",
                    "d", "9", false);

    /**
     * Property identifier for the object filter property.
     */
    private static final DataPropertyDefinition objectFilterDefinition =
            new DataPropertyDefinition("ObjectFilter",
                    "f", ObjectFilter.class.getName(), false);

    /**
     * Property identifier for the view definition property.
     */
    private static final DataPropertyDefinition viewDefinitionProperty =
            new DataPropertyDefinition("ViewDefinition",
                    "v", ViewDefinition.class.getName(), false);

    /**
     * Definition array of the data set name, object filter and view definition properties.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[]{dataSetNameDefinition
                    , objectFilterDefinition, viewDefinitionProperty};

    /**
     * The name of the data set to filter.
     */
    private String dataSetName;

    /**
     * The object filter to use.
     */
    private ObjectFilter objectFilter;

    /**
     * The view definition associated to the {@link ObjectFilter}.
     * This value can be null.
     */
    private ViewDefinition viewDefinition;

    /**
     * Creates a new filter objects operation that does not have a view definition.
     * If the view definition is not specified, it will be used in the query the one
     * corresponding to the object filter given, in case it is a subtype of the
     * {@link SpatialFilter}.
     *
     * @param dataSetName the name of the data set to filter
     * @param objectFilter the object filter to use
     */
    public FilterObjectsOperation(String dataSetName,
                                  ObjectFilter objectFilter) {
        // A null view definition makes runOperation derive one from the filter when it can.
        this (dataSetName,objectFilter,null);
    }

    /**
     * Creates a new filter objects operation with a view definition.
     * @param dataSetName the name of the data set to filter
     * @param objectFilter the object filter to use
     * @param viewDefinition the view definition to be used in the object filter query
     */
    public FilterObjectsOperation(String dataSetName,
                                  ObjectFilter objectFilter,
                                  ViewDefinition viewDefinition) {
        this.dataSetName = dataSetName;
        this.objectFilter = objectFilter;
        this.viewDefinition=viewDefinition;
    }



    /**
     * Creates a new filter objects operation from a initializer.
     *
     * @param initializer a I_DataObjectInitializer instance
     * @throws Exception if an error occurs
     */
    public FilterObjectsOperation(I_DataObjectInitializer initializer)
                                                               throws Exception {
        // The view definition is optional here too; if the initializer leaves it null,
        // runOperation behaves as with the two-argument constructor.
        initializer.setPropertyValues(this);
    }

    /**
     * This method returns the property definitions of a data object instance of this class.
     * @return a data property definition list instance
     */
    public DataPropertyDefinitionList getPropertyDefinitions() {
        // New list per call over the shared static array, which must not be changed.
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
        // Matched by identity, so only the three static definitions are found; any other instance
        // throws PropertyNotFoundException.
        if (dataPropertyDefinition == dataSetNameDefinition) {
            dataPropertyValueSetter.setString(dataSetName);
        } else if (dataPropertyDefinition == objectFilterDefinition) {
            dataPropertyValueSetter.setObject(objectFilter);
        } else if (dataPropertyDefinition == viewDefinitionProperty) {
            dataPropertyValueSetter.setObject(viewDefinition);
        } else {// No other properties
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * This method sets the value of a given property.
     *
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
        } else if (dataPropertyDefinition == objectFilterDefinition) {
            objectFilter =
                    (ObjectFilter)dataPropertyValueGetter.getObject();
        } else if (dataPropertyDefinition == viewDefinitionProperty) {
            viewDefinition =
                    (ViewDefinition)dataPropertyValueGetter.getObject();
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
        // Always exactly one element, and it must name the data set that runOperation looks up in
        // the group.
        return new String[]{dataSetName};
    }

    /**
     * Creates a view definition object that can be used in a data set query
     * to retrieve objects from the {@link ObjectFilter}.
     * Wrapped filters are unwrapped until a {@link SpatialFilter} is found.
     * @param objectFilter the ObjectFilter to be converted to a ViewDefinition object
     * @return A {@link ViewDefinition}, that is null if it cannot be created from the
     * filter.
     */
    private static ViewDefinition createViewDefinition(ObjectFilter objectFilter)
            throws Exception {
        // Peels off one wrapper per pass until a SpatialFilter or some other type is reached. For
        // example, a wrapper around a wrapper around a SpatialFilter takes three passes. The
        // wrapper chain must end for the loop to stop.
        while (true) {
            if (objectFilter instanceof SpatialFilter) {
                SpatialFilter spatialFilter = (SpatialFilter) objectFilter;
                // A fresh SpatialBounds is filled by the filter and paired with the filter's own
                // CRS.
                SpatialBounds spatialBounds = new SpatialBounds();
                spatialFilter.addSpatialBounds(spatialBounds);
                return ViewDefinition.createForBounds(spatialBounds
                        , spatialFilter.getSpatialCRS());
            } else if (objectFilter instanceof WrappedFilter) {
                WrappedFilter wrappedFilter = (WrappedFilter) objectFilter;
                objectFilter = wrappedFilter.getFilter();
            } else {
                // Any non-spatial filter gives null, and so does a wrapper whose inner filter is
                // null, since instanceof is false for null.
                return null;
            }
        }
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
        ObjectHolder[] objects = null;
        // Initialized before any filter method runs and closed only after all objects are read.
        objectFilter.initialize(dataSetGroup);
        DataSet dataSet = dataSetGroup.getDataSet(dataSetName);


        // Only Boolean.FALSE skips the data set, and then an empty array is returned, not null;
        // null from the filter means go on.
        if (objectFilter.filterDataSet(dataSet) == Boolean.FALSE) {// No object
            objects = new ObjectHolder[0];
        } else {
            ArrayList<ObjectHolder> objectReferencesVector =
                    new ArrayList<ObjectHolder>();

            // Create a view definition
            ViewDefinition viewDefinition = this.viewDefinition;
            // An explicit view definition wins. A derived one stays local, so the field remains
            // null and each run derives it again.
            if (viewDefinition == null) {
                viewDefinition = createViewDefinition(objectFilter);
            }

            // The printed view definition may be null when none was given and the filter is not
            // spatial.
            Message.print("FilterObjectsOperation","Filtering objects with view definition "+viewDefinition);

            // Filter the data set
            ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
            for (int i = 0; i < modelDefinitions.length; i++) {
                ModelDefinition modelDefinition = modelDefinitions[i];
                // A model is skipped only on Boolean.FALSE; null still reads it.
                if (objectFilter.filterModel(dataSet, modelDefinition)
                        != Boolean.FALSE) {// Proceed
                    // viewDefinition may still be null here when none was given or derived.
                    ModelIterator modelIterator = dataSet
                            .getModel(modelDefinition.getId()
                                    , viewDefinition, true, true, null);
                    Model model;
                    // Objects come in blocks until nextBlock returns null, and the count is taken
                    // again for each block.
                    while ((model = modelIterator.nextBlock()) != null) {
                        int objectCount = model.getObjectCount();
                        for (int j = 0; j < objectCount; j++) {
                            SpatialInformationObject object =
                                    model.getObject(j);
                            // Only Boolean.TRUE keeps an object; FALSE and null drop it.
                            if (objectFilter.filterObject(dataSet
                                    , modelDefinition, object) == Boolean.TRUE) {
                                // A copy is stored, so the result does not hold the objects handed
                                // out by the iterator.
                                objectReferencesVector.add(new ObjectHolder(
                                        dataSetName,
                                        modelDefinition.getId(),
                                        object.copy(true)));
                            }
                        }
                    }
                    // Each model's iterator is closed once its last block has been read and before
                    // the next model is opened.
                    modelIterator.close();
                }
            }
            // Objects keep the order of the models, then blocks, then positions within each block.
            objects = objectReferencesVector.toArray(new ObjectHolder[0]);
        }

        // Close the filter
        objectFilter.close();

        // Return the result
        return new FilterObjectsResult(objects);
    }
}
