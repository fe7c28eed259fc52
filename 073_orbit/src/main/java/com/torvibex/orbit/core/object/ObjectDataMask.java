/*
 * Records which parts of an object a caller asks for: spatial data, attributes, and an optional
 * list of attribute names. The same three values are also exposed as data-object properties for
 * reading and writing through property setters and getters.
 */
package com.torvibex.orbit.core.object;

import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class ObjectDataMask implements I_DataObject {
	private boolean needSpatial;
	private boolean needAttributes;
	private AttributeNameList attributeList;
	
	/**
	 * The values are stored as given; a null attribute list is accepted.
	 */
	public ObjectDataMask(boolean needSpatial,boolean needAttributes,AttributeNameList attributeList) {
		this.needSpatial = needSpatial;
		this.needAttributes = needAttributes;
		this.attributeList = attributeList;
	}
	
	public ObjectDataMask() {
		// By default both parts are requested and the attribute list is null.
		this(true,true,null);
	}
	
	public ObjectDataMask(I_DataObjectInitializer init) throws Exception {
		// The fields start at the Java defaults (false, false, null) and keep them for any
		// property the initializer does not set.
		init.setPropertyValues(this);
	}
	
	// I_DataObject
	
	private static final DataPropertyDefinition spatialProperty = new DataPropertyDefinition("Spatial","s","1",false);
	private static final DataPropertyDefinition attributesProperty = new DataPropertyDefinition("Attributes","a","1",false);
	private static final DataPropertyDefinition attributeListProperty = new DataPropertyDefinition("AttributeList","l",AttributeNameList.class.getName(),false);
	
	// Property definition list
	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		spatialProperty,
		attributesProperty,
		attributeListProperty
	};
	
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition dpd,I_PropertyValueSetter target) throws PropertyNotFoundException {
		// Properties are matched by identity against the static definitions, so only these exact
		// instances are recognized; any other definition throws PropertyNotFoundException.
		if(dpd == spatialProperty) {
			target.setBoolean(needSpatial);
		}
		else if(dpd == attributesProperty) {
			target.setBoolean(needAttributes);
		}
		else if(dpd == attributeListProperty) {
			target.setObject(attributeList);
		}
		else throw new PropertyNotFoundException(dpd);
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition dpd,I_PropertyValueGetter source) throws PropertyNotFoundException,InvalidPropertyValueException {
		if(dpd == spatialProperty) {
			needSpatial = source.getBoolean();
		}
		else if(dpd == attributesProperty) {
			needAttributes = source.getBoolean();
		}
		else if(dpd == attributeListProperty) {
			// A stored value that is not an AttributeNameList throws ClassCastException here.
			attributeList = (AttributeNameList)source.getObject();
		}
		else throw new PropertyNotFoundException(dpd);
	}
	
	
	// Properties
	
	public final boolean isNeedSpatial() {
		return needSpatial;
	}

	public final boolean isNeedAttributes() {
		return needAttributes;
	}

	public final AttributeNameList getAttributeList() {
		return attributeList;
	}
	
	// Overrides
	
	@Override
	public final String toString() {
		return "[ObjectDataMask:needSpatial='"+needSpatial+"',needAttributes="+needAttributes+",attributeList="+attributeList+"]";
	}
}
