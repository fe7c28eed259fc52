package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.dataobject.binary.BinaryReader;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.RandomItemInput;

/**
 * Read models from a binary OVF2 file. 
 */
final class ModelReader2 {
	
	// Create the model definition
	private static ModelDefinition readModelDefinition(ItemInput input,boolean isWGS84,boolean singlePrecision) throws Exception {
		ModelDefinition modelDefinition;
		// Read the DataObject
		BinaryReader reader = new BinaryReader(input);
		// A stored object that is not a ModelDefinition fails this cast.
		modelDefinition = (ModelDefinition)reader.readObject();
		// Set coordinate model
		CoordinateModel coordinateModel = ObjectReader1.getCoordinateModel(isWGS84,singlePrecision);
		// As in OVF1, the coordinate model comes from the option flags and not from the stored
		// object.
		modelDefinition.setCoordinateModel(coordinateModel);
		// Done
		return modelDefinition;
	}
	
	// Read a model from the file
	static Model readModel(ItemInput input,boolean isWGS84,boolean singlePrecision) throws Exception {
		// Read model definition
		ModelDefinition modelDefinition = readModelDefinition(input,isWGS84,singlePrecision);
		// Create model
		Model model = Model.create(modelDefinition);
		// Read objects
		int objectCount = input.readInt();
		// The object count follows the definition, matching ModelWriter2. A zero or negative count
		// reads nothing.
		for (int j = 0; j < objectCount; j++) {
			SpatialInformationObject object = ObjectReader2.readSpatialInformationObject(input,modelDefinition,isWGS84,singlePrecision);
			model.addObject(object,true);
		}
		// Done
		return model;
	}
	
	// Load model definitions only
	static ModelDefinition[] readModelDefinitions(OVFHeader2 header,RandomItemInput input) throws Exception {
		int options = header.getOptions();
		boolean isWGS84 = (options & 2) == 2;
		boolean singlePrecision = (options & 4) == 4;
		// Read models
		ModelDefinition[] modelDefinitions = new ModelDefinition[header.getModelCount()];
		// The header holds an offset for each model, so each definition is read directly without
		// parsing any objects.
		for (int i = 0; i < modelDefinitions.length; i++) {
			// Seek for the model definition
			input.seek(header.getModelOffset(i));
			// Load it
			ModelDefinition modelDefinition = readModelDefinition(input,isWGS84,singlePrecision);
			modelDefinitions[i] = modelDefinition;
		}
		return modelDefinitions;
	}
	
	// Load model object counts
	static int[] readModelObjectCounts(OVFHeader2 header,RandomItemInput input) throws Exception {
		int options = header.getOptions();
		boolean isWGS84 = (options & 2) == 2;
		boolean singlePrecision = (options & 4) == 4;
		// Read counts
		int[] objectCounts = new int[header.getModelCount()];
		for (int i = 0; i < objectCounts.length; i++) {
			// Seek for the model definition
			input.seek(header.getModelOffset(i));
			// Load it
			readModelDefinition(input,isWGS84,singlePrecision);
			objectCounts[i] = input.readInt();
		}
		return objectCounts;
	}
	
}
