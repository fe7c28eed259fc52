package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialObjectUtil;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

/**
 * Change that transforms all spatial objects in a dataset with a given CoordinateTransform.
 *
 */
public final class TransformDataSet implements DataSetChange {


	/**
	 * getPropertyValue and setPropertyValue match this definition by identity, so this static
	 * instance must be the one listed in propertyDefinitions.
	 */
	private static final DataPropertyDefinition transformationDefinition = new DataPropertyDefinition("Transformation", "t", CoordinateTransform.class.getName(), false);


	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		transformationDefinition
	};


	private CoordinateTransform transformation;


	/**
	 * Creates a transform dataset change.
	 * @param transformation The coordinate transformation to use.
	 */
	public TransformDataSet(CoordinateTransform transformation) {

		this.transformation = transformation;
	}


	/**
	 * Creates a change from an initializer.
	 * @param initializer The initializer providing the property values.
	 * @throws Exception On error.
	 */
	public TransformDataSet(I_DataObjectInitializer initializer) throws Exception {
		// Fields are filled only through setPropertyValue, so transformation stays null unless the
		// initializer supplies the Transformation property.
		initializer.setPropertyValues(this);
	}


	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}


	public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter value) throws PropertyNotFoundException {
		if (property == transformationDefinition) value.setObject(transformation);
		else throw new PropertyNotFoundException(property);
	}


	public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter value) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (property == transformationDefinition) transformation = (CoordinateTransform)value.getObject();
		else throw new PropertyNotFoundException(property);
	}


	/**
	 * Returns the coordinate transformation used to transform spatial objects
	 * by this change.
	 * @return The transformation to use.
	 */
	public final CoordinateTransform getTransformation() {
		return transformation;
	}


	@Override
	public final String getDescription() {
		return "Transforming spatial objects";
	}


	@Override
	public final boolean isStructureChange() {
		return false;
	}


	/**
	 * Only object coordinates change; the model structure and display settings are left as they
	 * are.
	 */
	@Override
	public final boolean isContentChange() {
		return true;
	}


	@Override
	public final boolean isDisplayChange() {
		return false;
	}


	/**
	 * Returns true.
	 * @return True.
	 */
	@Override
	public final boolean readModels() {
		return true;
	}


	/**
	 * Transforms the given dataset. If the dataset does not accept changes,
	 * an exception is thrown. If a model of the dataset has a spatial object
	 * type that cannot be transformed, an exception is thrown.
	 * @param dataset The dataset to transform.
	 * @throws Exception On error.
	 */
	public final void transform(DataSet dataset) throws Exception {

		// This is checked before any model is read, so a dataset that refuses changes is never
		// partly transformed.
		if (!dataset.canApplyChanges()) throw new RuntimeException("TransformDataSet : Dataset '" + dataset.getDataSetName() + "' does not accept changes");

		ModelDefinition[] modelDefinitions = dataset.getModelDefinitions();

		// Check that all models can be transformed.
		for (ModelDefinition definition : modelDefinitions) {
			int type = definition.getSpatialObjectType();
			// All definitions are checked in their own pass before any object is touched. An
			// unsupported type anywhere fails the call before any model has changed. Only types 1,
			// 5 and 6 pass.
			if(type != 1 &&
				type != 5 &&
				type != 6) {
				throw new RuntimeException("TransformDataSet : Cannot transform model of type " + SpatialObjectUtil.describeType(type));
			}
		}

		// For every model in the dataset, change the SpatialObjects in the models.

		for (ModelDefinition definition : modelDefinitions) {

			// Models are read block by block; nextBlock returns null once the iterator is
			// exhausted.
			ModelIterator modelIterator = dataset.getModel(definition.getId(), null, true, false, null);
			Model model;
			while ((model = modelIterator.nextBlock()) != null) {
				int objectCount = model.getObjectCount();
				for(int objectIndex = 0; objectIndex < objectCount; objectIndex++) {

					// Getting the object to transform.
					SpatialInformationObject object = model.getObject(objectIndex);
					SpatialObject spatialObject = object.getSpatialObject();
					// Objects without a spatial object are skipped and produce no update change.
					if(spatialObject != null) {

						// Transforming the object.
						spatialObject.transform(transformation, false);

						// Applies a DataSetChange to the dataset when changed.
						dataset.applyChanges(new DataSetChangeList(new UpdateSpatialObject(definition.getId(), object.getObjectId(), spatialObject)), false, new StatusList());
					}
				}
				// Cached bounds are cleared after each block because its objects' coordinates have
				// moved.
				model.clearBounds();
			}
			modelIterator.close();
		}
	}


	/**
	 * Unlike transform, this changes the unit's models in place and records no per-object
	 * UpdateSpatialObject change.
	 */
	@Override
	public final DataSetChange change(DataSetUnit dataSetUnit, DataSet dataset, DataSetGroup group) throws Exception {

		Message.print("TransformDataSet", "Transforming dataset '" + dataset.getDataSetName() + "'");

		// For every model in the unit, check that the models can be transformed.
		Model[] models = dataSetUnit.getModels();
		for (int modelIndex = 0; modelIndex < models.length; modelIndex++) {
			Model model = models[modelIndex];
			// The same type check as in transform runs here, over the unit's loaded models rather
			// than the dataset's definitions.
			int type = model.getDefinition().getSpatialObjectType();
			if(type != 1 &&
				type != 5 &&
				type != 6) {
				throw new RuntimeException("TransformDataSet : Cannot transform model of type " + SpatialObjectUtil.describeType(type));
			}
		}

		// For every model in the unit, change the SpatialObjects in the models.
		for (int modelIndex = 0; modelIndex < models.length; modelIndex++) {
			Model model = models[modelIndex];
			ModelDefinition definition = model.getDefinition();

			int objectCount = model.getObjectCount();
			for(int objectIndex = 0; objectIndex < objectCount; objectIndex++) {

				// Getting the object to transform.
				SpatialInformationObject object = model.getObject(objectIndex);
				SpatialObject spatialObject = object.getSpatialObject();
				if(spatialObject != null) {

					// Transforming the object.
					spatialObject.transform(transformation, false);

				}
			}
			model.clearBounds();
		}
		// null is returned; the spatial objects have already been changed in place.
		return null;
	}

}
