/*
 * Contract for configurable model creators. DataConversion opens them through makeModelCreator,
 * calls createModels with the dataset group during a run, and saves them with addProperties. It
 * calls close after each run.
 */
package com.torvibex.orbitx.dataconversion;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.datakey.DataKey;

public interface I_ModelCreator
{
	// *****  Construction  *****
	
	public void open( DataKey dataKey ) throws Exception;
	
	public void close();

	public void addProperties( DataKey dataKey ) throws Exception;
	
	// *****  I_ModelCreator implementation  *****
	
	public ModelDefinition getModelDefinition();
	
	public Model [] createModels( DataSetGroup dataSetManager ) throws Exception;
	
	public DataSetGroup getDataSetManager();
}
