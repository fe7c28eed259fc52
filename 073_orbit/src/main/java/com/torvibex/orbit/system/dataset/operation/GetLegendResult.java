/*
 * Carries a data set's Legend back to the caller as a data object with one property. The plain
 * constructor refuses a null legend. The initializer path and setPropertyValue store whatever the
 * getter yields, so getLegend can return null for results filled that way.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetLegendResult implements
		DataSetOperationResult {

	/**
	 * Its type string is the Legend class name. The accessors match against this instance by
	 * reference.
	 */
	private static final DataPropertyDefinition legendDefinition = new DataPropertyDefinition(
			"Legend", "l",
			Legend.class.getName(), false
	);

	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		legendDefinition // Property 0
	};

	private Legend legend;
	
	public GetLegendResult(Legend legend) {
		// Rejects null at construction with the message LEGEND IS NULL, unlike setPropertyValue,
		// which accepts a null from the getter.
		if (legend == null) {
			throw new RuntimeException("LEGEND IS NULL");
		}
		this.legend = legend;
	}

	public GetLegendResult(
			I_DataObjectInitializer initializer)
			throws Exception {
		// legend stays null unless the initializer assigns it, because the null check above is not
		// applied on this path.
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
		if (propertyDefinition == legendDefinition) {
			setter.setObject(legend);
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
		if (propertyDefinition == legendDefinition) {
			// Throws ClassCastException for an object that is not a Legend.
			legend = (Legend)getter.getObject();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final Legend getLegend() {
		return legend;
	}

}
