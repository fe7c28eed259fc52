/*
 * Keeps the models and legend for one DXF write and derives a layer name per model once, at
 * construction, so every later lookup by model index reuses the same name. Object keys, attribute
 * names and attribute values are addressed by a model index plus a flat attribute index that runs
 * across all of a model's attribute sets in order. The name and value lookups map that flat index
 * back to a set and a position by the same subtraction walk. Callers should keep attribute indexes
 * below getAttributeCount for the same model.
 */
package com.torvibex.orbitx.driver.dxfwriter;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.message.Message;

/**
 * Holds the models, their DXF layer names and the legend while a DXF document
 * is written, and gives access to object keys and attribute names and values.
 * 
 */
final class DXFWriteSession
{

	private Model[] models;

	/**
	 * Parallel to models: layerNames[i] belongs to models[i].
	 */
	private String[] layerNames;

	private Legend legend;

	DXFWriteSession(Model[] models, Legend legend)
	{
		this.models = models;
		this.legend = legend;
		initLayerNames();
	}

	private void initLayerNames()
	{

		// Determine layer names

		layerNames = new String[models.length];
		Message.print("DXFWriteSession", "Writing " + models.length
				+ " layers");
		for (int i = 0; i < models.length; i++)
		{

			// Take a model name, e.g. "3%^21 Streets (Source)", and convert it
			// to a DXF layer name of at most 31 characters, replacing every
			// character that is not allowed by '_'

			final String modelName = models[i].getDefinition().getName();
			final int modelNameLen = Math.min(modelName.length(), 31);
			final StringBuffer layerNameBuffer = new StringBuffer(modelNameLen);
			for (int j = 0; j < modelNameLen; j++)
			{
				char c = modelName.charAt(j);
				// Digits and spaces are not in the allowed set, so the example becomes
				// '______Streets__Source_'; names that differ only in replaced characters or
				// beyond character 31 end up with the same layer name.
				if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz$-_"
						.indexOf(c) < 0) c = '_';
				layerNameBuffer.append(c);
			}
			layerNames[i] = layerNameBuffer.toString();

			// Track

			Message.print("DXFWriteSession", "Layer " + i + " : '"
					+ layerNames[i] + "'");
		}
	}

	final Model[] getModels()
	{
		return models;
	}

	final String getLayerName(int modelIndex) throws Exception
	{
		return layerNames[modelIndex];
	}

	final String getObjectKey(int modelIndex, int objectIndex)
			throws Exception
	{
		final Model model = models[modelIndex];
		// For model id 4 and object id 17 this yields 'm4o17b'.
		final String objectKey = "m" + model.getDefinition().getId() + "o"
				+ model.getObject(objectIndex).getObjectId() + "b";
		return objectKey;
	}

	final int getAttributeCount(int modelIndex) throws Exception
	{
		final ModelDefinition modelDefinition = models[modelIndex]
				.getDefinition();
		int count = 0;
		for (int i = 0; i < modelDefinition.getAttributeSetCount(); i++)
			count += modelDefinition.getAttributeSet(i).size();
		return count;
	}

	final String getAttributeName(int modelIndex, int attributeIndex)
			throws Exception
	{
		final ModelDefinition modelDefinition = models[modelIndex]
				.getDefinition();
		int attributeSetIndex = 0;
		AttributeSetDefinition attributeSetDefinition = modelDefinition
				.getAttributeSet(attributeSetIndex);
		// With set sizes 3 and 2, flat index 4 skips set 0 (4-3=1) and stops at position 1 of set
		// 1.
		while (attributeIndex >= attributeSetDefinition.size())
		{
			attributeIndex -= attributeSetDefinition.size();
			attributeSetDefinition = modelDefinition
					.getAttributeSet(++attributeSetIndex);
		} // while

		String attributeName = attributeSetDefinition.get(attributeIndex)
				.getName();
		// Names from the first set stay bare; later sets get their set index as a prefix, e.g.
		// '1_' plus the name, so equal names in different sets stay apart.
		if (attributeSetIndex > 0) attributeName = attributeSetIndex + "_"
				+ attributeName;
		return attributeName;
	}

	final String getAttributeValue(int modelIndex, int objectIndex,
			int attributeIndex) throws Exception
	{

		// Get attribute set

		final Model model = models[modelIndex];
		final ModelDefinition modelDefinition = model.getDefinition();
		final SpatialInformationObject object = model.getObject(objectIndex);
		int attributeSetIndex = 0;
		AttributeSetDefinition attributeSetDefinition = modelDefinition
				.getAttributeSet(attributeSetIndex);
		while (attributeIndex >= attributeSetDefinition.size())
		{
			attributeIndex -= attributeSetDefinition.size();
			attributeSetDefinition = modelDefinition
					.getAttributeSet(++attributeSetIndex);
		} // while

		// Get attribute

		final AttributeSet[] attributeSets = object.getAttributeSets(null,
				modelDefinition, attributeSetDefinition);
		// Only the first returned attribute set is read; an object with none, or a null value,
		// yields an empty string rather than null.
		if (attributeSets.length == 0) return "";
		Object value = attributeSets[0].getObjectAt(object,
				attributeSetDefinition, attributeSetDefinition
						.get(attributeIndex), attributeIndex, null);
		if (value == null) return "";
		return value.toString();
	}
}
