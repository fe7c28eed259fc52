/*
 * Describes a request for the legend of one named data set and runs it against a DataSetGroup,
 * returning that legend in a GetLegendResult. The data set name is its one property. It is set by
 * the plain constructor or by an initializer given this object, and exposed through
 * getDataSetNames and the property accessors.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetLegendOperation implements
		DataSetOperation {

	/**
	 * Compared by reference in both accessors; any other descriptor instance raises
	 * PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition dataSetNameDefinition = new DataPropertyDefinition(
			"DataSetName", "d",
			"9", false
	);

	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		dataSetNameDefinition // Property 0
	};

	private String dataSetName;
	
	public GetLegendOperation(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public GetLegendOperation(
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
		// If the data set returns no legend, the GetLegendResult constructor throws a
		// RuntimeException. That exception propagates out of runOperation instead of producing an
		// empty result.
		Legend legend = dataSet.getLegend();
		return new GetLegendResult(legend);
	}

}
