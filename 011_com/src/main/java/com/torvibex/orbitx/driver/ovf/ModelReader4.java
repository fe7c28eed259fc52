/*
 * Reads OVF4 models. Their definition block has the same layout as OVF3, except that model and
 * attribute set ids are stored as 8-byte longs. readModelDefinitions seeks to each header offset,
 * parses only the definitions and returns them in header index order. readModel parses the
 * definition at the current position and then reads exactly modelRows objects through
 * ObjectReader4. Unlike the OVF3 reader, no object count is read from the stream, so the caller
 * must supply it.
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
 * Read models from a binary OVF4 file. 
 */
final class ModelReader4 {

	// Create the attribute set definition
	private static AttributeSetDefinition readAttributeSet(ItemInput input) throws Exception {
		// Read header
		long attributeSetId = input.readLong();
		// The long set id is followed by name and description strings. The attributes then come as
		// triples of name, description and int type.
		String attributeSetName = input.readString();
		AttributeSetDefinition attributeSet = new AttributeSetDefinition(attributeSetId,attributeSetName);
		attributeSet.setDescription(input.readString());
		// Read attributes
		int attributeCount = input.readInt();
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
		long modelId = input.readLong();
		String modelName = input.readString();
		String modelDescription = input.readString();
		int modelTypeId = input.readInt();
		int geometryType = input.readInt();
		String coordinateClassName = Classes.checkClassName(input.readString());
		// The coordinate model is taken from the class name stored in the file, after it is
		// checked by Classes.checkClassName, and not from the isWGS84 or singlePrecision flags.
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
	
	// Load model definitions only
	static ModelDefinition[] readModelDefinitions(OVFHeader4 header,RandomItemInput input) throws Exception {
		header.getOptions();
		// Read models
		ModelDefinition[] modelDefinitions = new ModelDefinition[header.getModelCount()];
		// Each definition is parsed from its own header offset, so reading one model never depends
		// on where the previous one ended.
		for (int i = 0; i < modelDefinitions.length; i++) {
			// Seek for the model definition
			input.seek(header.getModelOffset(i));
			// Load it
			ModelDefinition modelDefinition = readModelDefinition(input);
			modelDefinitions[i] = modelDefinition;
		}
		return modelDefinitions;
	}
	
	// Read a model from the file
	static Model readModel(long modelRows,ItemInput input,boolean isWGS84,boolean singlePrecision) throws Exception {
		// Read model definition
		ModelDefinition modelDefinition = readModelDefinition(input);
		// Create model
		Model model = Model.create(modelDefinition);
		// Read objects
		boolean[][] activeAttributes = AttributeNameList.getAttributeMasks(modelDefinition,null);
		// The object count comes from the caller's modelRows, converted through Numbers.longToInt,
		// and not from the stream.
		int objectCount = Numbers.longToInt(modelRows);
		for (int j = 0; j < objectCount; j++) {
			// Every object shares the masks computed once above, and each one is added to the
			// model as soon as it is decoded.
			SpatialInformationObject object = ObjectReader4.readObject(
					null,input,modelDefinition,true,isWGS84,singlePrecision,true,activeAttributes);
			model.addObject(object,true);
		}
		// Done
		return model;
	}
	
	// This class cannot be constructed
	private ModelReader4() {
	}
	
}
