/*
 * Accepts or rejects whole datasets by comparing each dataset's name with one configured name, and
 * lets every model and object of a matching dataset through. The name comes either from the plain
 * constructor, which rejects null, or from an initializer that fills it through setPropertyValue;
 * getPropertyValue reads it back through the same single property. initialize and close keep no
 * state, so one instance can serve several dataset groups without setup.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.DataSetFilter;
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

public final class DataSetNameFilter implements DataSetFilter {

	/**
	 * The only configurable property. The getter and setter match it by reference, so only this
	 * exact instance is recognised.
	 */
	private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName", "d", "9", false);

	private final static DataPropertyDefinition[] properties = {dataSetNameProperty};
	
	private String dataSetName;
	
	public final DataPropertyDefinitionList getPropertyDefinitions() {return new DataPropertyDefinitionList(0, properties, null, null);}
	
	public final void getPropertyValue(final DataPropertyDefinition propertyDefinition, final I_PropertyValueSetter valueSetter)
										throws PropertyNotFoundException {
		// Any other definition, even one with the same name, is a different instance and ends in
		// PropertyNotFoundException.
		if (propertyDefinition == dataSetNameProperty ) {
			valueSetter.setString(dataSetName);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	
	public final void setPropertyValue(final DataPropertyDefinition propertyDefinition, final I_PropertyValueGetter valueGetter)
										throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == dataSetNameProperty ) {
			dataSetName = valueGetter.getString();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}		
	}
	
	public DataSetNameFilter(final String dataSetName) {
		this.dataSetName = dataSetName;
		// The field is assigned before the check, but the exception means no object is returned to
		// the caller.
		if ( this.dataSetName == null ) throw new IllegalArgumentException("DataSetNameFilter : The given dataset name is null");		
	}
	
	public DataSetNameFilter(final I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);		
	}
	
	public final void initialize( final DataSetGroup dataSetGroup ) {}

	public final void close() {}

	/**
	 * The match uses String.equals, so it is exact and case-sensitive. With a filter name of
	 * "roads", a dataset named "roads" gives TRUE and one named "Roads" gives FALSE.
	 */
	public final Boolean filterDataSet(final DataSet dataSet) {
		if ( dataSet.getDataSetName().equals(dataSetName) == false ) return Boolean.FALSE;
		return Boolean.TRUE;
	}

	/**
	 * Models and objects are never narrowed here; only the dataset test decides.
	 */
	public final Boolean filterModel( final DataSet dataSet, final ModelDefinition modelDefinition ) {return Boolean.TRUE;}

	public final Boolean filterObject( final DataSet dataSet, final ModelDefinition modelDefinition, final SpatialInformationObject object ) {return Boolean.TRUE;}

	public final boolean isSpatialObjectUsed( final DataSet dataSet, final ModelDefinition modelDefinition ) {return false;}
	
	public final void addUsedAttributes( final DataSet dataSet, final ModelDefinition modelDefinition, final AttributeNameList attributeNameList ) {}
}
