package com.torvibex.orbitx.driver.ovf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.RandomItemInput;

/**
 * Read models from a binary OVF1 file. 
 */
final class ModelReader1 {

	// Create the model definition
	private static ModelDefinition readModelDefinition(ItemInput input,boolean isWGS84,boolean singlePrecision) throws Exception {
		// Read the DataKey
		DataKeyStore store = DataKeyStore.getDefaultReadInstance();
		// Only the first key is used, so the model definition must be the first key in the store;
		// an empty key array fails here with an index exception.
		DataKey[] keys = store.readFromInput(input,"OVF file reader");
		DataKey key = keys[0];
		// Extract the ModelDefinition
		ModelDefinition modelDefinition = (ModelDefinition)DataKeyReader.create(key,ModelDefinition.class.getName());
		// Set coordinate model
		CoordinateModel coordinateModel = ObjectReader1.getCoordinateModel(isWGS84,singlePrecision);
		// The coordinate model comes from the header option flags and replaces any that the stored
		// key carried.
		modelDefinition.setCoordinateModel(coordinateModel);
		// Done
		return modelDefinition;
	}
	
	// Read all models from the file
	static Model[] readModels(ItemInput input,boolean isWGS84,boolean singlePrecision) throws Exception {
		// The file starts with the model count. Each model then follows as a definition key, an
		// int object count and that many objects, which is the order ModelWriter1 writes.
		int modelCount = input.readInt();
		// A negative count is rejected. Zero yields an empty array.
		if (modelCount < 0) {
			throw new IOException("Invalid model count " + modelCount);
		}
		List<Model> models = new ArrayList<Model>();
		for (int i = 0; i < modelCount; i++) {
			// Read model definition
			ModelDefinition modelDefinition = readModelDefinition(input,isWGS84,singlePrecision);
			// Create model
			Model model = Model.create(modelDefinition);
			// Read objects
			int objectCount = input.readInt();
			// A zero or negative object count reads no objects for this model.
			for (int j = 0; j < objectCount; j++) {
				SpatialInformationObject object = ObjectReader1.readSpatialInformationObject(input,modelDefinition,isWGS84,singlePrecision);
				model.addObject(object,true);
			}
			// Store in list
			models.add(model);
		}
		// Models are returned in file order.
		return models.toArray(new Model[models.size()]);
	}
	
	// Load model definitions only
	static ModelDefinition[] readModelDefinitions(OVFHeader1 header,RandomItemInput input) throws Exception {
		// Option bit value 2 selects WGS84 and bit value 4 selects single precision; both can be
		// set.
		int options = header.getOptions();
		boolean isWGS84 = (options & 2) == 2;
		boolean singlePrecision = (options & 4) == 4;
		// Read number of models in the file
		input.seek(8);
		// The model count is stored at byte offset 8, and the first definition follows it
		// directly.
		int modelCount = input.readInt();
		// With no models, nothing past the count is read.
		if (modelCount == 0) {
			return new ModelDefinition[0];
		} else if (modelCount == 1) {
			// Read the model definition only
			ModelDefinition modelDefinition = readModelDefinition(input,isWGS84,singlePrecision);
			// With one model, its objects are never parsed.
			return new ModelDefinition[]{modelDefinition};
		} else {
			// Read all models, then extract model definitions
			input.seek(8);
			Model[] models = readModels(input,isWGS84,singlePrecision);
			return Model.getDefinitions(models);
		}
	}
	
}
