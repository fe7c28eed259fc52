/*
 * Holds one mutable name and value pair, used as a single LayoutObject parameter. It is readable
 * and writable through plain getters and setters or through the I_DataObject property interface,
 * where the name travels as a string and the value as a variant. same compares names ignoring case
 * and values with equals.
 */
package com.torvibex.orbit.core.object.layout;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class LayoutObjectItem implements I_DataObject {
	private static final DataPropertyDefinition nameDefinition;
	private static final DataPropertyDefinition valueDefinition;
	private static final DataPropertyDefinition[] propertyDefinitions;
	private String name;
	private Object value;

	public LayoutObjectItem(String name, Object value) {
		this.name = name;
		this.value = value;
	}
	/**
	 * Shallow copy: the name and the value reference are shared with the source.
	 */
	public LayoutObjectItem(LayoutObjectItem anotherLayoutObjectItem) {
		this.name = anotherLayoutObjectItem.name;
		this.value = anotherLayoutObjectItem.value;
	}	
	public LayoutObjectItem(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}	
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValue) 
			throws PropertyNotFoundException {
		// Definitions are matched by identity, so only the instances built in the static block are
		// recognised; any other throws PropertyNotFoundException.
		if (propertyDefinition == nameDefinition) {
			propertyValue.setString(this.name);
		} else if (propertyDefinition == valueDefinition) {
			propertyValue.setVariant(this.value);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValue) 
			throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == nameDefinition) {
			this.name = propertyValue.getString();
		} else if (propertyDefinition == valueDefinition) {
			this.value = propertyValue.getVariant();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	public final String getName() {
		return this.name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final Object getValue() {
		return this.value;
	}
	public final void setValue(Object value) {
		this.value = value;
	}
	public final LayoutObjectItem copy() {
		return new LayoutObjectItem(this);
	}	
	public final boolean same(LayoutObjectItem anotherLayoutObjectItem) {
		// The argument's name must be non-null, or equalsIgnoreCase is called on null and throws
		// NullPointerException; this item's own null name simply fails the match.
		if (!anotherLayoutObjectItem.name.equalsIgnoreCase(this.name))
			return false;
		Object v1 = anotherLayoutObjectItem.value;
		Object v2 = this.value;
		// Two null values are the same, and one null with one non-null are not; otherwise equals
		// decides. So "Width"=Integer 5 and "width"=Integer 5 match.
		return (v1 == null ? v2 == null : (v2 != null && v1.equals(v2)));
	}
	@Override
	public final String toString() {
		return "[LayoutObjectItem:name'=" + this.name + "',value='" + this.value + "']";
	}
	static {
		nameDefinition = new DataPropertyDefinition("Name", "n", "9", false);
		valueDefinition = new DataPropertyDefinition("Value", "v", "10", false);
		propertyDefinitions = new DataPropertyDefinition[] {
				nameDefinition,
				valueDefinition,
		};
	}
}
