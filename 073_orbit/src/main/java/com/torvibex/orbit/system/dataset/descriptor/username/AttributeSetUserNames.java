/*
 * Assigns display names to attribute sets of chosen models. The properties form a tree of ModelId
 * keys, each holding AttributeSetName children that carry one AttributeSetUserName child. run
 * walks this tree and sets each matching set's user name, and isModelOperation reports whether a
 * model's id appears in it. getProperties builds the same tree from the current models, and
 * offsetModelIds shifts the stored ids in place. initialize must supply properties before the
 * methods that read them.
 */
package com.torvibex.orbit.system.dataset.descriptor.username;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

public final class AttributeSetUserNames implements ResourceOperation
{
	private DataKey       properties;
	private MetaMappings  mappings;

	/**
	 * Main constructor
	 */
	public AttributeSetUserNames()
	{
	}

	public final String getName()
	{
		return "AttributeSetUserNames";
	}

	public final boolean acceptsName(String scriptName)
	{
		return Strings.equalsIgnoreCase(scriptName,getName());
	}

	public final void initialize(DataKey properties, MetaMappings mappings)
	{
		this.properties = properties;
		this.mappings = mappings;
	}

	public final DataKey getAllProperties()
	{
		return properties;
	}

	public final boolean isDataSetOperation(DataSetDescription s)
	{
		return false;
	}

	public final boolean isModelOperation(ModelDefinition m)
	{
		// Ids are parsed again on every call, so a non-numeric ModelId value throws
		// NumberFormatException here.
		DataKey[] modelKeys = properties.getChildren("ModelId");
		for (int i=0;i<modelKeys.length;i++)
		{
			DataKey key = modelKeys[i];
			long id = Long.parseLong(key.getValue());
			if (Numbers.equalsLong(id,m.getId()))
			{
				return true;
			}
		}
		return false;
	}

	public final void run(DataSetDescription s, ModelDefinition[] models) throws Exception
	{
		DataKey[] modelKeys = properties.getChildren("ModelId");
		for (int i=0;i<modelKeys.length;i++)
		{
			DataKey modelKey = modelKeys[i];
			long id = Long.parseLong(modelKey.getValue());
			ModelDefinition m = ModelDefinition.find(models,id);
			// A model id missing from the given array is skipped without a warning, unlike a
			// missing set below.
			if (m == null) continue;
			// For example, ModelId "12" with AttributeSetName "Sales" and child
			// AttributeSetUserName "Revenue" gives the Sales set of model 12 the user name
			// Revenue.
			DataKey[] attSetKeys = modelKey.getChildren("AttributeSetName");
			for (int j=0;j<attSetKeys.length;j++)
			{
				DataKey key = attSetKeys[j];
				String attributeSetName = key.getValue();
				AttributeSetDefinition attset = m.findAttributeSet(attributeSetName);
				if (attset == null)
				{	
					Message.printWarning("AttributeSetUserNames","Attributeset '"+attributeSetName+"' not found in model "+id);
					continue;
				}
				// Without an AttributeSetUserName child, an empty string is assigned.
				String attributeSetUserName = key.getChildValue("AttributeSetUserName","");
				attset.setUserName(attributeSetUserName);
			}
		}
	}

	public final DataKey[] getProperties(DataSetDescription s, ModelDefinition[] models)
	{
		DataKey key = new DataKey(getName(),"");
		for (int i=0;i<models.length;i++)
		{
			ModelDefinition m = models[i];
			DataKey modelKey = new DataKey("ModelId",""+m.getId());
			for (int j=0;j<m.getAttributeSetCount();j++)
			{
				AttributeSetDefinition attset = m.getAttributeSet(j);
				if (attset.getUserName() == attset.getName()) continue;
				DataKey attSetKey = modelKey.addChild(new DataKey("AttributeSetName",attset.getName()));
				attSetKey.addChild(new DataKey("AttributeSetUserName",attset.getUserName()));
			}
			// A model with no listed set adds no ModelId key, and when no model adds one, null is
			// returned instead of an empty root key.
			if (modelKey.getChildCount() > 0)
			{
				key.addChild(modelKey);
			}
		}
		if (key.getChildCount() == 0) return null;
		return new DataKey[] {key};
	}

	public final void offsetModelIds(long offset)
	{
		DataKey[] modelKeys = properties.getChildren("ModelId");
		for (int i=0;i<modelKeys.length;i++)
		{
			DataKey key = modelKeys[i];
			long id = Long.parseLong(key.getValue());
			// The shifted id is written back as decimal text into the shared property tree, so
			// later run and isModelOperation calls match against the new ids.
			id = ModelDefinition.offsetModelId(id,offset);
			key.setValue(""+id);
		}
	}
}
