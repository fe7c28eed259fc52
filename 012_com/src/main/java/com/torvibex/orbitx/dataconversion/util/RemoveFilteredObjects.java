/*
 * Applies an object filter to a data set unit, rebuilding each model that passes so it holds only
 * the objects to keep, then replacing the unit's models with these rebuilt ones. The filter and
 * the remove flag come from the first constructor or through the property setter, which the
 * initializer-based constructor drives. In change, the filter is first initialized with the group.
 * It is then asked about the data set, then each model, then each object, and is closed before the
 * new models are stored.
 */
package com.torvibex.orbitx.dataconversion.util;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

public final class RemoveFilteredObjects implements DataSetChange {
	private static final DataPropertyDefinition FILTER_PROPERTY = new DataPropertyDefinition("Filter", "f",
			ObjectFilter.class.getName(), false);
	private static final DataPropertyDefinition REMOVE_PROPERTY = new DataPropertyDefinition("Remove", "r", "1", false);
	private static final DataPropertyDefinition[] PROPERTIES =   { FILTER_PROPERTY, REMOVE_PROPERTY };
	/**
	 * Must be set before change is called, since change uses it without a check.
	 */
	private ObjectFilter filter;
	/**
	 * True drops the objects the filter accepts; false keeps only those objects.
	 */
	private boolean remove;

	public RemoveFilteredObjects(ObjectFilter filter, boolean remove) {
		this.filter = filter;
		this.remove = remove;
	}

	/**
	 * Constructs the function object from a data object initializer.
	 * 
	 * @param objectMap
	 *            Initializer that sets the property values.
	 * 
	 * @exception Exception
	 *                {@link Exception}
	 */
	public RemoveFilteredObjects(I_DataObjectInitializer objectMap) throws Exception {
		// The initializer calls back into setPropertyValue to fill filter and remove.
		objectMap.setPropertyValues(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	/**
	 * {@inheritDoc}
	 */
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter valueSetter)
			throws PropertyNotFoundException {

		// Definitions are matched by reference, so only the two static instances in PROPERTIES are
		// found; any other throws PropertyNotFoundException.
		if (definition == FILTER_PROPERTY)
			valueSetter.setObject(filter);
		else if (definition == REMOVE_PROPERTY)
			valueSetter.setBoolean(remove);
		else
			throw new PropertyNotFoundException(definition);
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter valueGetter)
			throws PropertyNotFoundException, InvalidPropertyValueException {

		if (definition == FILTER_PROPERTY)
			filter = (ObjectFilter) valueGetter.getObject();
		else if (definition == REMOVE_PROPERTY)
			remove = valueGetter.getBoolean();
		else
			throw new PropertyNotFoundException(definition);
	}

	/**
	 * {@inheritDoc}
	 */
	public final String getDescription() {
		return "Removing objects with an object filter";
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isStructureChange() {
		// The change reports only content as altered; structure and display are left as they are.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isContentChange() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isDisplayChange() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean readModels() {
		return true;
	}

	private void addMatchingObjects(DataSet dataSet, Model model, ArrayList<Model> modelList) throws Exception {
		// The copy shares the source definition but starts empty; it joins the list even if no
		// object ends up in it.
		Model matchingModel = Model.create(model.getDefinition());

		modelList.add(matchingModel);

		int objectCount = model.getObjectCount();

		for (int i = 0; i < objectCount; i++) {
			SpatialInformationObject object = model.getObject(i);
			// A null or FALSE result counts as outside the filter.
			boolean inFilter = filter.filterObject(dataSet, model.getDefinition(), object) == Boolean.TRUE;

			// Keeps an object when remove and inFilter differ: with remove true an accepted object
			// is dropped, with remove false a rejected one is dropped.
			if ((remove && !inFilter) || (!remove && inFilter))
				matchingModel.addObject(object, true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final DataSetChange change(DataSetUnit dataSetUnit, DataSet dataSet, DataSetGroup dataSetGroup)
			throws Exception {
		filter.initialize(dataSetGroup);

		ArrayList<Model> modelList = new ArrayList<Model>();

		// A null answer lets the data set through like TRUE; on FALSE the list stays empty and the
		// unit ends with no models.
		if (filter.filterDataSet(dataSet) != Boolean.FALSE) {
			Model[] models = dataSetUnit.getModels();

			for (int i = 0; i < models.length; i++) {
				Model model = models[i];

				// A model rejected here never reaches the list, so it vanishes from the unit
				// whatever remove says.
				if (filter.filterModel(dataSet, model.getDefinition()) != Boolean.FALSE)
					addMatchingObjects(dataSet, model, modelList);
			}
		}

		// Runs only when nothing above threw, so an exception leaves the filter unclosed and the
		// unit's models untouched.
		filter.close();
		dataSetUnit.setModels(modelList.toArray(new Model[0]));

		return null;
	}
}
