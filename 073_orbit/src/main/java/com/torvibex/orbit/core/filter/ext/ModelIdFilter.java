/*
 * Passes only the models of one named dataset whose id appears in a configured list, together with
 * every object of those models. filterDataSet rejects other datasets by name, filterModel checks
 * the model id against the list, and filterObject accepts everything, so the decision is made at
 * dataset and model level. The plain constructor requires both the name and the id array. The
 * initializer path fills them through setPropertyValue instead.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ModelFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class ModelIdFilter implements ModelFilter {

	private static final DataPropertyDefinition dataSetNameProperty = new DataPropertyDefinition("DataSetName", "d", "9", false);
	/**
	 * The second property, carrying the id list, which is read and written as a long array through
	 * setLongs and getLongs.
	 */
	private static final DataPropertyDefinition modelIdProperty 	= new DataPropertyDefinition("ModelId", "m", "5", true);

	private final static DataPropertyDefinition[] properties = {dataSetNameProperty,modelIdProperty};
	
	private String dataSetName;
	/**
	 * filterModel scans this array in order. Duplicate ids change nothing, and an empty array
	 * rejects every model.
	 */
	private long[] modelIds;
	
	public final DataPropertyDefinitionList getPropertyDefinitions() {return new DataPropertyDefinitionList(0, properties, null, null);}
	
	public final void getPropertyValue(final DataPropertyDefinition propertyDefinition, final I_PropertyValueSetter valueSetter)
										throws PropertyNotFoundException {
		if (propertyDefinition == dataSetNameProperty ) valueSetter.setString(dataSetName);
		else if (propertyDefinition == modelIdProperty ) valueSetter.setLongs(modelIds);
		else throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public final void setPropertyValue(final DataPropertyDefinition propertyDefinition, final I_PropertyValueGetter valueGetter)
										throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == dataSetNameProperty ) dataSetName = valueGetter.getString();
		else if (propertyDefinition == modelIdProperty ) modelIds = valueGetter.getLongs();
		else throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public ModelIdFilter(final String dataSetName, final long[] ids) {
		this.dataSetName = dataSetName;
		// The array reference is stored as given, so later changes the caller makes to the array
		// affect filtering.
		this.modelIds = ids;
		if ( this.dataSetName == null ) throw new IllegalArgumentException("ModelIdFilter : Illegal dataset name : <NULL>");
		// Both checks run after assignment; a null in either aborts construction with
		// IllegalArgumentException.
		if ( this.modelIds == null ) throw new IllegalArgumentException("ModelIdFilter : Illegal model identifiers : <NULL>");
	}
	
	public ModelIdFilter(final I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);		
	}
	
	public final void initialize( final DataSetGroup dataSetGroup ) {}

	public final void close() {}

	/**
	 * An exact, case-sensitive name match. A mismatch gives FALSE; a match gives null rather than
	 * TRUE, leaving the decision to filterModel.
	 */
	public final Boolean filterDataSet(final DataSet dataSet) {
		if ( dataSet.getDataSetName().equals(dataSetName) == false ) return Boolean.FALSE;
		return null;
	}

	public final Boolean filterModel( final DataSet dataSet, final ModelDefinition modelDefinition ) {
		// For example, with ids {3, 7}, a model with id 7 is accepted on the second pass, while
		// one with id 5 goes through the whole loop and gets FALSE.
		long modelId = modelDefinition.getId();
		for (int i=0; i < modelIds.length; i++) {
			if (Numbers.equalsLong(modelIds[i], modelId)) return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Objects are never inspected, which is why isSpatialObjectUsed reports false.
	 */
	public final Boolean filterObject( final DataSet dataSet, final ModelDefinition modelDefinition, final SpatialInformationObject object ) {return Boolean.TRUE;}

	public final boolean isSpatialObjectUsed(final DataSet dataSet, final ModelDefinition modelDefinition) {return false;}

	public final void addUsedAttributes( final DataSet dataSet, final ModelDefinition modelDefinition, final AttributeNameList attributeNameList ){}
}
