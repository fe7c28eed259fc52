package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.message.Message;

/**
 * Write models to a binary OVF1 file. 
 */
final class ModelWriter1 {

	// Write all models to the file
	static void writeModels(ItemOutput output,Model[] models,boolean isWGS84,boolean singlePrecision) throws Exception {
		// Write the model count
		int modelCount = models.length;
		Message.print("ModelWriter1","Writing " + modelCount + " models");
		// The count comes first, then for each model a definition key, an int object count and the
		// objects, in the order ModelReader1.readModels reads them.
		output.writeInt(modelCount);
		// Then, write each model
		for (int i = 0; i < modelCount; i++) {
			Model model = models[i];
			Message.print("ModelWriter1","Writing model " + model.getId() + ", " + model.getObjectCount() + " objects");
			// Write the model definition as a DataKey
			ModelDefinition modelDefinition = model.getDefinition();
			DataKey[] keys = new DataKey[1];
			// ModelReader1 uses only the first key, so exactly one key is written per model.
			DataKey key = new DataKey("modeldefinition","");
			DataKeyWriter.addProperties(modelDefinition,key);
			keys[0] = key;
			DataKeyStore.getDefaultWriteInstance().writeToOutput(output,"",keys);
			// Write the object count
			int objectCount = model.getObjectCount();
			// The count must follow the definition key directly, because the reader reads it right
			// after the key.
			output.writeInt(objectCount);
			// Finally, write all objects
			for (int j = 0; j < objectCount; j++) {
				ObjectWriter1.writeObject(output,model.getDefinition(),model.getObject(j),isWGS84,singlePrecision);
			}
		}
	}
	
}
