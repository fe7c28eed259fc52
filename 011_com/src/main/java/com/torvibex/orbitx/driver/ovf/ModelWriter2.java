package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.dataobject.binary.BinaryWriter;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.message.Message;

/**
 * Write models to a binary OVF2 file. 
 */
final class ModelWriter2 {

	// Write a model to the file
	static void writeModel(ItemOutput output,Model model,boolean isWGS84,boolean singlePrecision) throws Exception {
		// Write the model definition
		Message.print("ModelWriter2","Writing model " + model.getId() + ", " + model.getObjectCount() + " objects");
		ModelDefinition modelDefinition = model.getDefinition();
		BinaryWriter writer = new BinaryWriter(0,output);
		// ModelReader2 reads this back with BinaryReader.readObject.
		writer.writeObject(modelDefinition);
		// Write the object count
		int objectCount = model.getObjectCount();
		// The count must follow the definition, because readModelObjectCounts skips the definition
		// and then reads this int. No model count is written here; readers get it from OVFHeader2.
		output.writeInt(objectCount);
		// Finally, write all objects
		for (int j = 0; j < objectCount; j++) {
			ObjectWriter2.writeObject(output,model.getDefinition(),model.getObject(j),isWGS84,singlePrecision);
		}
	}
	
}
