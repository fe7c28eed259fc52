/*
 * Reads OVF3 models from an ItemInput. Each model is stored as a definition block, then an int
 * object count, then that many objects decoded by ObjectReader3. The definition block holds a
 * short model id, name, description, model type id, geometry type, coordinate class name and the
 * attribute sets. readModel consumes one full model from the current stream position.
 * readModelDefinitions and readModelObjectCounts instead seek to each model offset taken from the
 * header and parse only the definition. The object count is read right after the definition, so
 * the definition parse must consume exactly the bytes that were written.
 */
package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.tool.Classes;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.RandomItemInput;

/**
 * Read models from a binary OVF3 file. 
 */
final class ModelReader3 {

	// Create the attribute set definition
	private static AttributeSetDefinition readAttributeSet(ItemInput input) throws Exception {
		// Read header
		long attributeSetId = Numbers.intToLong(input.readShort());
		// The set id comes from a 16-bit short widened through Numbers.intToLong, and the name and
		// description follow as strings.
		String attributeSetName = input.readString();
		AttributeSetDefinition attributeSet = new AttributeSetDefinition(attributeSetId,attributeSetName);
		attributeSet.setDescription(input.readString());
		// Read attributes
		int attributeCount = input.readInt();
		// Each attribute is stored as a name, a description and an int type, in that order. A
		// count of zero or less leaves the set without attributes.
		for (int i = 0; i < attributeCount; i++) {
			String attrName = input.readString();
			String attrDescription = input.readString();
			int attrType = input.readInt();
			AttributeDefinition attribute = new AttributeDefinition(attrName,attrDescription,attrType,null);
			attributeSet.add(attribute);
		}
		return attributeSet;
	}

	// Create the model definition
	private static ModelDefinition readModelDefinition(ItemInput input) throws Exception {
		// Read header
		long modelId = Numbers.intToLong(input.readShort());
		String modelName = input.readString();
		String modelDescription = input.readString();
		int modelTypeId = input.readInt();
		int geometryType = input.readInt();
		// The coordinate model is resolved from the class name stored in the file, after it passes
		// through Classes.checkClassName. The header option flags play no part in choosing it.
		String coordinateClassName = Classes.checkClassName(input.readString());
		CoordinateModel coordinateModel = CoordinateModel.getInstanceForClass(coordinateClassName);
		ModelDefinition modelDefinition = new ModelDefinition(modelId,modelName,coordinateModel,modelTypeId,geometryType);
		modelDefinition.setDescription(modelDescription);
		// Read AttributeSets
		int attrSetCount = input.readInt();
		for (int j = 0; j < attrSetCount; j++) {
			AttributeSetDefinition attributeSet = readAttributeSet(input);
			modelDefinition.addAttributeSet(attributeSet);
		}
		return modelDefinition;
	}
	
	// Read a model from the file
	static Model readModel(ItemInput input,boolean isWGS84,boolean singlePrecision) throws Exception {
		// Read model definition
		ModelDefinition modelDefinition = readModelDefinition(input);
		// Create model
		Model model = Model.create(modelDefinition);
		// Read objects
		int objectCount = input.readInt();
		// The attribute masks are built once from the finished definition and shared by every
		// object read below.
		boolean[][] activeAttributes = AttributeNameList.getAttributeMasks(modelDefinition,null);
		for (int j = 0; j < objectCount; j++) {
			// isWGS84 and singlePrecision come from the caller and are used only for decoding
			// objects; the definition read above ignores them.
			SpatialInformationObject object = ObjectReader3.readSpatialInformationObject(
					null,input,modelDefinition,true,isWGS84,singlePrecision,true,activeAttributes);
			model.addObject(object,true);
		}
		// Done
		return model;
	}
	
	// Load model definitions only
	static ModelDefinition[] readModelDefinitions(OVFHeader3 header,RandomItemInput input) throws Exception {
		header.getOptions();
		// Read models
		ModelDefinition[] modelDefinitions = new ModelDefinition[header.getModelCount()];
		// Each model is read on its own from its header offset, so the definitions come back in
		// header index order.
		for (int i = 0; i < modelDefinitions.length; i++) {
			// Seek for the model definition
			input.seek(header.getModelOffset(i));
			// Load it
			ModelDefinition modelDefinition = readModelDefinition(input);
			modelDefinitions[i] = modelDefinition;
		}
		return modelDefinitions;
	}
	
	// Load model object counts
	static int[] readModelObjectCounts(OVFHeader3 header,RandomItemInput input) throws Exception {
		header.getOptions();
		// Read counts
		int[] objectCounts = new int[header.getModelCount()];
		for (int i = 0; i < objectCounts.length; i++) {
			// Seek for the model definition
			input.seek(header.getModelOffset(i));
			// Load it
			readModelDefinition(input);
			// The definition is parsed only to move the stream past it, so the int read next is
			// this model's object count. The parsed definition itself is discarded.
			objectCounts[i] = input.readInt();
		}
		return objectCounts;
	}

	// This class cannot be constructed
	private ModelReader3() {
	}
	
}
