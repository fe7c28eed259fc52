/*
 * Keeps only objects that carry no spatial object and returns null for datasets and models. It has
 * no configurable properties, so both constructors produce the same filter, and the property
 * accessors reject every definition. The lifecycle methods do nothing. The filter reports that it
 * reads geometry because its one test looks at it.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class NoSpatialObjectFilter implements ObjectFilter {

	/**
	 * Empty, so getPropertyDefinitions returns a list with no definitions.
	 */
	private final static DataPropertyDefinition[] properties = {};
	
	public final DataPropertyDefinitionList getPropertyDefinitions() {return new DataPropertyDefinitionList(0, properties, null, null);}
	
	public final void getPropertyValue(final DataPropertyDefinition propertyDefinition, final I_PropertyValueSetter valueSetter)
										throws PropertyNotFoundException {
		// With no properties, every definition asked for is unknown.
		throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public final void setPropertyValue(final DataPropertyDefinition propertyDefinition, final I_PropertyValueGetter valueGetter)
										throws PropertyNotFoundException, InvalidPropertyValueException {
		throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public NoSpatialObjectFilter() {}
	
	public NoSpatialObjectFilter(final I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);		
	}
	
	public final void initialize( final DataSetGroup dataSetGroup ) {}

	public final void close() {}

	public final Boolean filterDataSet(final DataSet dataSet) {return null;}

	public final Boolean filterModel( final DataSet dataSet, final ModelDefinition modelDefinition ) {return null;}

	public final Boolean filterObject( final DataSet dataSet, final ModelDefinition modelDefinition, final SpatialInformationObject object ) {
		// TRUE for an object whose spatial object is null, FALSE for any object that has one.
		return object.getSpatialObject() == null ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * True because filterObject reads each object's spatial object.
	 */
	public final boolean isSpatialObjectUsed(final DataSet dataSet, final ModelDefinition modelDefinition) {return true;}
	
	public final void addUsedAttributes( final DataSet dataSet, final ModelDefinition modelDefinition, final AttributeNameList attributeNameList ) {}
}
