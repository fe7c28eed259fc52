/*
 * Wraps another object filter and reverses its verdict for each object, while passing lifecycle
 * calls and attribute and geometry needs to the wrapped filter unchanged. The wrapped filter comes
 * either from the constructor, which rejects null, or from the single "Filter" property set by an
 * initializer. initialize and close are forwarded so the wrapped filter can set up and release its
 * own state. The dataset and model tests return null instead of asking the wrapped filter.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.WrappedFilter;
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

public final class InvertFilter implements ObjectFilter, WrappedFilter {

	private static final DataPropertyDefinition filterProperty = new DataPropertyDefinition("Filter",	"f",	ObjectFilter.class.getName(),	false);

	private final static DataPropertyDefinition[] properties = {filterProperty};
	
	private ObjectFilter filter;
	
	public final DataPropertyDefinitionList getPropertyDefinitions() {return new DataPropertyDefinitionList(0, properties, null, null);}
	
	public final void getPropertyValue(final DataPropertyDefinition propertyDefinition, final I_PropertyValueSetter valueSetter)
										throws PropertyNotFoundException {
		// Lookup is by reference to the static definition; any other definition throws
		// PropertyNotFoundException.
		if (propertyDefinition == filterProperty ) valueSetter.setObject(filter);
		else throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public final void setPropertyValue(final DataPropertyDefinition propertyDefinition, final I_PropertyValueGetter valueGetter)
										throws PropertyNotFoundException, InvalidPropertyValueException {
		// The cast expects the initializer to supply an ObjectFilter; any other type ends in
		// ClassCastException.
		if (propertyDefinition == filterProperty ) filter = (ObjectFilter) valueGetter.getObject();
		else throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public final ObjectFilter getFilter() {return filter;}
	
	public InvertFilter(final ObjectFilter filter) {
		if ( filter == null ) throw new IllegalArgumentException("InvertFilter : The filter to invert is null");
		this.filter = filter;
	}
	
	public InvertFilter(final I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);		
	}
	
	/**
	 * Forwarded so the wrapped filter is ready before any filterObject call reaches it.
	 */
	public final void initialize( final DataSetGroup dataSetGroup ) throws Exception {filter.initialize(dataSetGroup);} 

	public final void close() {filter.close();}

	/**
	 * Returns null without asking the wrapped filter, so the inversion applies only to single
	 * objects, never to datasets or models.
	 */
	public final Boolean filterDataSet(final DataSet dataSet) {return null;}

	public final Boolean filterModel( final DataSet dataSet, final ModelDefinition modelDefinition ) {return null;}

	public final Boolean filterObject( final DataSet dataSet, final ModelDefinition modelDefinition, final SpatialInformationObject object )
		throws Exception {
		// The next line unboxes this value, so a null from the wrapped filter raises
		// NullPointerException. Otherwise TRUE becomes FALSE and FALSE becomes TRUE.
		Boolean b = filter.filterObject(dataSet, modelDefinition, object);
		return b ? Boolean.FALSE : Boolean.TRUE;
	}

	/**
	 * Geometry and attribute needs are those of the wrapped filter, which still reads every object
	 * whose verdict is inverted.
	 */
	public final boolean isSpatialObjectUsed(final DataSet dataSet, final ModelDefinition modelDefinition) throws Exception {return filter.isSpatialObjectUsed(dataSet, modelDefinition);}
	
	public final void addUsedAttributes( final DataSet dataSet, final ModelDefinition modelDefinition, final AttributeNameList attributeNameList ) throws Exception {filter.addUsedAttributes(dataSet, modelDefinition, attributeNameList);}
	
}
