package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.tool.Classes;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.mutable.MLong;

/**
 * Write models to a binary OVF4 file. 
 */
final class ModelWriter4 {
	
	// Write attribute sets
	private static void writeAttributeSet(ItemOutput output,AttributeSetDefinition attributeSet) throws Exception {
		// Write header
		output.writeLong(attributeSet.getId());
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
	
	// Write a model to the file
	static SpatialBounds writeSpatialModel(ItemOutput output,StreamDataSet dataset,ModelDefinition modelDefinition,boolean isSingleFile,boolean isWGS84,boolean singlePrecision,MLong objectCountResult) throws Exception {
		// Sanity check
		int type = modelDefinition.getSpatialObjectType();
		// Only types 1, 5 and 6 are accepted. Unlike OVF3, the type is then written unchanged.
		if (!((type == SpatialPoint.TYPE) || (type == SpatialLine.TYPE) || (type == SpatialArea.TYPE))) {
			throw new RuntimeException("ModelWriter4 : Cannot store spatial objects of type " + type);
		}
		// Write model header
		output.writeLong(modelDefinition.getId());
		output.writeString(modelDefinition.getName());
		output.writeString(modelDefinition.getDescription());
		output.writeInt(modelDefinition.getSpatialObjectType());
		output.writeInt(modelDefinition.getSpatialGeometry());
		// Write the legacy name of the coordinate class
		String className = Classes.getLegacyClassName(modelDefinition.getCoordinateModel().getCoordinateClassName());
		output.writeString(className);
		// Write AttributeSets
		AttributeSetDefinition[] attributeSets;
		if (isSingleFile) {
			// Write all AttributeSets, including joined ones
			attributeSets = modelDefinition.listAttributeSets();
		} else {
			// Only write AttributeSets that are not joined
			attributeSets = modelDefinition.listNonJoinedAttributeSets();
		}
		// The set count comes first so that ModelReader4 knows how many sets to read.
		output.writeInt(attributeSets.length);
		for (int i = 0; i < attributeSets.length; i++) {
			AttributeSetDefinition attributeSet = attributeSets[i];
			writeAttributeSet(output,attributeSet);
		}
		//
		// Write all objects
		//
		long objectCount = 0;
		// We must keep track of the extent of all objects in the model
		SpatialBounds maxBounds = new SpatialBounds();
		// Iterate over all model blocks
		ModelIterator i = dataset.getModelContent(modelDefinition.getId());
		Model model;
		// No object count is written to the stream. It is returned through objectCountResult, and
		// ModelReader4.readModel takes it as modelRows.
		while ((model = i.nextBlock()) != null) {
			for (int j = 0, s = model.getObjectCount(); j < s; j++) {
				SpatialInformationObject object = model.getObject(j);
				// Add object
				ObjectWriter4.writeObject(output,modelDefinition,attributeSets,object,isWGS84,singlePrecision);
				// Every object is written and counted, including those without a spatial object,
				// so the count matches the objects in the stream.
				objectCount++;
				// Update maximum bounds
				maxBounds.add(object.getSpatialObjectBounds());
			}
		}
		i.close();
		// The count goes out through the MLong because the return value carries the bounds.
		objectCountResult.set(objectCount);
		// The result is the union of all object bounds. A model with no objects returns a fresh,
		// empty SpatialBounds.
		return maxBounds;
	}
	
	// This class cannot be constructed
	private ModelWriter4() {
	}
	
}
