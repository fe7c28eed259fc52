/*
 * Saves one named dataset of a dataset group by flushing its buffers. The name is its only
 * property. It is set either directly or through the data-object property protocol, where
 * getPropertyValue and setPropertyValue match definitions by identity against the static
 * dataSetNameDefinition. runOperation resolves the name in the group only when it runs, so the
 * dataset must exist and be buffered at that moment, not when the operation is built.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.BufferedDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class SaveDataSetOperation implements DataSetOperation {
	private static final DataPropertyDefinition dataSetNameDefinition = 
		new DataPropertyDefinition("DataSetName", "d", "9", false);
	
	private static final DataPropertyDefinition[] propertyDefinitions = {
		dataSetNameDefinition,
	};
	
	private String dataSetName;

	public SaveDataSetOperation(String dataSetName_) {
		super();
		
		dataSetName = dataSetName_;
	}

	/**
	 * The name is not set here; the initializer receives this object and any value it supplies
	 * goes through setPropertyValue.
	 */
	public SaveDataSetOperation(final I_DataObjectInitializer initializer_)
		throws Exception {
		super();
		
		initializer_.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	
	public final void getPropertyValue(final DataPropertyDefinition propDef_, final I_PropertyValueSetter target_) 
		throws PropertyNotFoundException {
		
		// Identity comparison: only the exact static definition object matches. Any other
		// instance, even one with the same name, ends in PropertyNotFoundException.
		if(propDef_ == dataSetNameDefinition) {
			target_.setString(dataSetName);
			return;
		}
		throw new PropertyNotFoundException(propDef_);
	}

	public final void setPropertyValue(final DataPropertyDefinition propDef_, final I_PropertyValueGetter source_) 
		throws PropertyNotFoundException, InvalidPropertyValueException {
		if(propDef_ == dataSetNameDefinition) {
			dataSetName = source_.getString();
			return;
		}
		throw new PropertyNotFoundException(propDef_);
	}

	@Override
	public final String[] getDataSetNames() {
		// Always a one-element array, even when the name has not been set and is null.
		return new String[] {dataSetName};
	}

	@Override
	public final DataSetOperationResult runOperation(
			final DataSetGroup owner_)
		throws Exception {
		
		DataSet set;
		BufferedDataSet bufferedSet;
		
		// A missing dataset also lands here, since null is never an instance of BufferedDataSet,
		// so both cases raise the same RuntimeException.
		if(!((set = owner_.getDataSet(dataSetName)) instanceof BufferedDataSet))
			throw new RuntimeException("SaveDataSetOperation : Cannot save the non-buffered dataset '" + dataSetName + "'");
			
		(bufferedSet = (BufferedDataSet)set).saveBuffers();
		
		return null;
	}
}
