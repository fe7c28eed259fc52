/*
 * Contract for configurable attribute creators. DataConversion.makeAttributeCreator instantiates
 * the class named in a key and calls open with that key, and addProperties writes configuration
 * into a key.
 */
package com.torvibex.orbitx.dataconversion;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.datakey.DataKey;

public interface I_AttributeCreator
{
	// *****  Construction  *****
	
	public void open( DataKey dataKey ) throws Exception;
	
	public void close();
	
	public void addProperties( DataKey dataKey );
	
	// *****  I_AttributeCreator implementation  *****
	
	public int countAttributeValues( I_ModelCreator modelCreator, I_AttributeSetCreator attributeSetCreator,
		String attributeSetName, Model model, SpatialInformationObject obj, AttributeSetDefinition definition ) 
		throws Exception;
		
	/**
	 * Also gets an index and an existing AttributeSet alongside the shared context.
	 */
	public AttributeSet createAttribute( I_ModelCreator modelCreator, I_AttributeSetCreator attributeSetCreator,
		String attributeSetName, Model model, SpatialInformationObject obj, AttributeSetDefinition definition, 
		int index, AttributeSet attributeSet ) throws Exception;
}
