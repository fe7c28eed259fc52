package com.torvibex.orbit.core.model.definition.valuelist;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.AttributeValueListProvider;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PrimitiveTypes;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.ObjectPropertyDataObject;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an implementation of {@linkplain AttributeValueListProvider} that
 * takes a mapping of attribute values to value lists and applies the one
 * that's for a given attribute value.
 */
public class AttributeDependentValueListProvider implements AttributeValueListProvider {
	/**
	 * Stays null until set by the constructor or the initializer. findValueList reads it as the
	 * name of the attribute whose value picks the list.
	 */
	private String attributeName;
	private Map<Object, AttributeValueList> valueListMapping;

	/** An empty constructor */
	public AttributeDependentValueListProvider() {
	}

	/**
	 * Creates a new instance
	 * @param attributeName the name of the attribute that VL depends on
	 * @param valueListMapping a map giving value list for every attribute value
	 */
	public AttributeDependentValueListProvider(String attributeName, Map<Object, AttributeValueList> valueListMapping) {
		this.attributeName = attributeName;
		this.valueListMapping = valueListMapping;
	}
	/**
	 * Creates an instance whose properties are set by the initializer
	 * @param init the initializer
	 * @throws Exception if an error occurs
	 */
	public AttributeDependentValueListProvider(I_DataObjectInitializer init) throws Exception {
		// The initializer fills both fields through setPropertyValue. With no mapping given,
		// findValueList fails on a null map.
		init.setPropertyValues(this);
	}

	/** @return the name of the attribute that this VL depends on */
	public String getAttributeName() {
		return attributeName;
	}
	/** @return the map of values to value lists */
	public Map<Object, AttributeValueList> getValueListMapping() {
		// Returns the map itself, not a copy, so changes to it change later lookups.
		return valueListMapping;
	}

	// property handling
	
	private static final DataPropertyDefinition attributeNameProperty = new DataPropertyDefinition("AttributeName", "a", "9", false); 
	private static final DataPropertyDefinition valueListProperty = new DataPropertyDefinition("ValueList", "v", ObjectPropertyDataObject.class.getName(), false); 
	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		attributeNameProperty,
		valueListProperty
	};

	@Override
	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	@Override
	public void getPropertyValue(DataPropertyDefinition dpd, I_PropertyValueSetter target) throws PropertyNotFoundException {
		// Dispatch is by identity against the two static definitions. Any other definition object
		// throws PropertyNotFoundException, even one with the same name.
		if (dpd == attributeNameProperty) {
			target.setString(attributeName);
		} else if (dpd == valueListProperty) {
			// Each entry becomes one object whose name is the key as a string and whose value is
			// the list. setPropertyValue reverses this with the same type code, so both must
			// change together or keys will not round-trip.
			List<ObjectPropertyDataObject> pdoList = new ArrayList<ObjectPropertyDataObject>();
			Object[] keys = valueListMapping.keySet().toArray();
			for (Object key : keys) {
				final String attrValue = PrimitiveTypes.toString("10", key);
				ObjectPropertyDataObject pdo = new ObjectPropertyDataObject(attrValue, valueListMapping.get(key));
				pdoList.add(pdo);
			}
           // Entries come out in the map's key order.
           target.setObjects(pdoList.toArray());
		} else throw new PropertyNotFoundException(dpd);
	}
	
	@Override
	public void setPropertyValue(DataPropertyDefinition dpd, I_PropertyValueGetter source) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (dpd == attributeNameProperty) {
			attributeName = source.getString();
		} else if (dpd == valueListProperty) {
			// A new map replaces the old one rather than merging with it. If two names convert to
			// equal keys, the later entry wins.
			valueListMapping = new HashMap<Object, AttributeValueList>();
			for (ObjectPropertyDataObject key : Types.getTypedList(source.getObjects(), new ObjectPropertyDataObject[] {})) {
				final Object attrValue = PrimitiveTypes.fromString("10", key.getName());
				// A value that is not an AttributeValueList throws ClassCastException here.
				valueListMapping.put(attrValue, (AttributeValueList) key.getValue());
			}
		} else throw new PropertyNotFoundException(dpd);
	}

	// implementation of AttributeValueListProvider
	
	@Override
	public AttributeValueList findValueList(ModelDefinition modelDefinition, AttributeSetDefinition attributeSetDefinition, AttributeDefinition attributeDefinition, SpatialInformationObject object, AttributeSet set) {
		Message.print("","findValueList: " + set);
		// Without an attribute set there is no value to key on, so no list applies.
		if (set == null) return null;
		Object value = set.getObject(object, attributeSetDefinition, attributeName, null);
		// The attribute value must equal a key as produced by fromString, type included. If
		// nothing matches, the result is null.
		return valueListMapping.get(value);
	}
}
