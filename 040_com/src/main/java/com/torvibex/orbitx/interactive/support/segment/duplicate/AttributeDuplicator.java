package com.torvibex.orbitx.interactive.support.segment.duplicate;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;

/**
 * This class allows to duplicate the attributes of a 
 * {@link SpatialInformationObject} into another one.
 * 
 * <p>
 * The class clears the attributes of a target object and copies the
 * attribute values of a source object.
 * 
 * 
 */
public class AttributeDuplicator {

	
	/**
	 * Constructor
	 */
	public AttributeDuplicator() {
		
	}

	
	
	/**
	 * Sets a new attributes of a {@link SpatialInformationObject} given its model 
	 * definition and data set. Then adds new attributes obtained from the source 
	 * {@link SpatialInformationObject} given its model definition and data set too.
	 * 
	 * @throws Exception
	 */
	public void checkObject(SpatialInformationObject objectSource, 
			SpatialInformationObject objectTarget, ModelDefinition modelSource, ModelDefinition modelTarget, 
			I_DataSet databaseSource, I_DataSet databaseTarget) throws Exception{
		
		//Set the new attributes
		objectTarget.clearAttributeSets();
		// Runs after the clear, so the target ends up with the source's values only, not merged
		// with its previous attributes.
		AttributeSet.copyAllAttributes(
				modelTarget, objectTarget, 
				databaseSource, modelSource, objectSource, 
				false);
				
		UtilSpatialObject util = new UtilSpatialObject();
		// Then checks the result against the target data set and model; any exception from this
		// check reaches the caller.
		util.checkOneRowAttributeSets(
				databaseTarget, modelTarget, objectTarget);		
		
	}

}
