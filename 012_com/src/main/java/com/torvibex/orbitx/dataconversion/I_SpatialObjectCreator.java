/*
 * Contract for configurable spatial object creators. DataConversion.makeSpatialObjectCreator
 * instantiates and opens them from a key, and createSpatialObject builds one spatial object for a
 * model object.
 */
package com.torvibex.orbitx.dataconversion;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.tool.datakey.DataKey;

public interface I_SpatialObjectCreator
{
	// *****  Construction  *****
	
	public void open( DataKey dataKey ) throws Exception;
	
	public void close();
	
	public void addProperties( DataKey dataKey );

	// *****  I_SpatialObjectCreator implementation  *****
	
	public SpatialObject createSpatialObject( I_ModelCreator modelCreator, String spatialGroupName, Model model, SpatialInformationObject obj )
		throws Exception;
}
