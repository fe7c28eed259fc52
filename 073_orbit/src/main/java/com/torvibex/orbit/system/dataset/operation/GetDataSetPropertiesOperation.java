/*
 * Describes a request for summary properties of one named data set and runs it against a
 * DataSetGroup. runOperation reads the data set's object count and spatial bounds, then flattens
 * valid bounds into a four-value array. It packs name, count and bounds into a DataSetProperties
 * inside a GetDataSetPropertiesResult. The name comes from the plain constructor or from an
 * initializer given this object, and it is the only property exposed to the dataobject framework.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetProperties;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetDataSetPropertiesOperation implements
		DataSetOperation {

	/**
	 * Matched by reference in both property accessors, so only this instance is accepted and any
	 * other raises PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition dataSetNameDefinition = new DataPropertyDefinition(
			"DataSetName", "d",
			"9", false
	);

	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		dataSetNameDefinition // Property 0
	};

	private String dataSetName;
	
	public GetDataSetPropertiesOperation(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public GetDataSetPropertiesOperation(
			I_DataObjectInitializer initializer)
			throws Exception {
		// dataSetName stays null unless the initializer assigns it.
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null,
				null);
	}

	@Override
	public final void getPropertyValue(
			DataPropertyDefinition propertyDefinition,
			I_PropertyValueSetter setter)
			throws PropertyNotFoundException {
		if (propertyDefinition == dataSetNameDefinition) {
			setter.setString(dataSetName);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(
			DataPropertyDefinition propertyDefinition,
			I_PropertyValueGetter getter)
			throws PropertyNotFoundException,
			InvalidPropertyValueException {
		if (propertyDefinition == dataSetNameDefinition) {
			dataSetName = getter.getString();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	
	@Override
	public final String getDataSetNames()[] {
		return new String[] { dataSetName };
	}
	
	@Override
	public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup)
			throws Exception {
		DataSet dataSet = dataSetGroup.getDataSet(dataSetName);
		long objectCount = dataSet.getObjectCount();
		SpatialBounds modelBounds = dataSet.getBounds();
		double[] bounds;
		// Invalid bounds are sent as a null array rather than as numbers, so readers of
		// DataSetProperties must handle a missing bounds value.
		if (modelBounds.isInvalid()) {
			bounds = null;
		} else {
			// Order is minX, minY, maxX, maxY. For example, bounds from (10, 20) to (30, 40)
			// become {10, 20, 30, 40}.
			bounds = new double[] {
				modelBounds.getMinX(),
				modelBounds.getMinY(),
				modelBounds.getMaxX(),
				modelBounds.getMaxY()
				
			};
		}
		DataSetProperties dataSetProperties =
			new DataSetProperties(dataSetName, objectCount, bounds);
		return new GetDataSetPropertiesResult(dataSetProperties);
	}

}
