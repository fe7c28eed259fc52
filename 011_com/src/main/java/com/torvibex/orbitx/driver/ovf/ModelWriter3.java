package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.tool.Classes;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.stream.CountedOutputStream;

/**
 * Write models to a binary OVF3 file. 
 */
final class ModelWriter3 {
	
	// Write attribute sets
	private static AttributeSetDefinition[] writeAttributeSets(ItemOutput output,ModelDefinition modelDefinition,boolean isSingleFile) throws Exception {
		// Write model header
		output.writeShort((short)modelDefinition.getId());
		// The id is cast to short, so only ids in 16-bit range survive a round trip through
		// ModelReader3.
		output.writeString(modelDefinition.getName());
		output.writeString(modelDefinition.getDescription());
		int type = modelDefinition.getSpatialObjectType();
		// Types 5 and 6 are both stored as 2, so ModelReader3 returns type 2 for them.
		if (type == SpatialLine.TYPE) {
			// Type 5 is stored as type 2
			type = 2;
		}
		if (type == SpatialArea.TYPE) {
			// Type 6 is stored as type 2
			type = 2;
		}
		output.writeInt(type);
		output.writeInt(modelDefinition.getSpatialGeometry());
		// Write the legacy name of the coordinate class
		String className = Classes.getLegacyClassName(modelDefinition.getCoordinateModel().getCoordinateClassName());
		// ModelReader3 passes this name through Classes.checkClassName to find the coordinate
		// model.
		output.writeString(className);
		// Write AttributeSets
		AttributeSetDefinition[] attributeSets;
		// A single-file write includes joined attribute sets, while any other write includes only
		// the non-joined ones.
		if (isSingleFile) {
			// Write all AttributeSets, including joined ones
			attributeSets = modelDefinition.listAttributeSets();
		} else {
			// Only write AttributeSets that are not joined
			attributeSets = modelDefinition.listNonJoinedAttributeSets();
		}
		output.writeInt(attributeSets.length);
		for (int j = 0; j < attributeSets.length; j++) {
			AttributeSetDefinition attributeSet = attributeSets[j];
			// Write header
			output.writeShort((short)attributeSet.getId());
			output.writeString(attributeSet.getName());
			output.writeString(attributeSet.getDescription());
			// Write attributes
			int attrCount = attributeSet.size();
			output.writeInt(attrCount);
			for (int i = 0; i < attrCount; i++) {
				AttributeDefinition attribute = attributeSet.get(i);
				output.writeString(attribute.getName());
				output.writeString(attribute.getDescription());
				output.writeInt(attribute.getType());
			}
		}
		// The caller writes objects against this same list, so object attributes match the sets in
		// the file.
		return attributeSets;
	}
	
	// Write a model to the file
	static void writeModel(ItemOutput output,Model model,boolean isSingleFile,boolean isWGS84,boolean singlePrecision) throws Exception {
		// Write the model definition
		ModelDefinition modelDefinition = model.getDefinition();
		// Write AttributeSets
		AttributeSetDefinition[] attributeSets = writeAttributeSets(output,modelDefinition,isSingleFile);
		// Write the object count
		int objectCount = model.getObjectCount();
		output.writeInt(objectCount);
		// Finally, write all objects
		for (int j = 0; j < objectCount; j++) {
			ObjectWriter3.writeObject(output,model.getDefinition(),attributeSets,model.getObject(j),isWGS84,singlePrecision);
		}
	}
	
	// Write a model to the file
	static void writeModelContent(CountedOutputStream cos,ItemOutput output,StreamDataSet dataset,
			ModelDefinition modelDefinition,boolean isSingleFile,boolean isWGS84,boolean singlePrecision,
			MInteger objectCount,MLong objectCountOffset) throws Exception {
		// Write the model definition
		AttributeSetDefinition[] attributeSets = writeAttributeSets(output,modelDefinition,isSingleFile);
		// Write the object count - we'll have to set it when we're done
		objectCountOffset.set(cos.getCount());
		long count = 0;
		// A 4-byte zero placeholder, overwritten once the real count is known.
		output.writeInt((int)count);
		// Finally, write all objects
		ModelIterator i = dataset.getModelContent(modelDefinition.getId());
		Model model;
		// nextBlock returns null when the model content is exhausted.
		while ((model = i.nextBlock()) != null) {
			for (int j = 0, s = model.getObjectCount(); j < s; j++) {
				SpatialInformationObject object = model.getObject(j);
				// Only write objects that have a spatial object
				if (object.getSpatialObject() != null) {
					ObjectWriter3.writeObject(output,modelDefinition,attributeSets,object,isWGS84,singlePrecision);
					count++;
				}
			}
		}
		i.close();
		// The count is reported as an int to match the 4-byte placeholder.
		objectCount.set((int)count);
	}
	
	// This class cannot be constructed
	private ModelWriter3() {
	}
	
}
