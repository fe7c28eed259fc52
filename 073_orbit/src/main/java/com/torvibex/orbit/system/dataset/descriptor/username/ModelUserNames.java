/*
 * Stores a user name and a user description per model. The properties hold ModelId keys, each with
 * ModelUserName and ModelUserDescription children. run copies these onto the models found by id,
 * and isModelOperation reports whether a model's id is listed. getProperties builds the keys from
 * the models' current values, and offsetModelIds shifts the stored ids in place. initialize must
 * supply properties before these methods read them.
 */
package com.torvibex.orbit.system.dataset.descriptor.username;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.setting.MetaMappings;

public final class ModelUserNames implements ResourceOperation
{
	private DataKey       properties;
	private MetaMappings  mappings;

	/**
	 * Main constructor
	 */
	public ModelUserNames()
	{
	}

	public final String getName()
	{
		return "ModelUserNames";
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
		DataKey[] modelKeys = properties.getChildren("ModelId");
		for (int i=0;i<modelKeys.length;i++)
		{
			DataKey key = modelKeys[i];
			// A non-numeric ModelId value makes Long.parseLong throw NumberFormatException.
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
		DataKey[] keys = properties.getChildren("ModelId");
		for (int i=0;i<keys.length;i++)
		{
			DataKey key = keys[i];
			long id = Long.parseLong(key.getValue());
			ModelDefinition model = ModelDefinition.find(models,id);
			// Ids that match no model in the array are ignored.
			if (model == null) continue;
			// A missing child yields an empty string, so both setters are always called for each
			// found model.
			String userName = key.getChildValue("ModelUserName","");
			String userDescription = key.getChildValue("ModelUserDescription","");
			model.setUserName(userName);
			model.setUserDescription(userDescription);
		}
	}

	public final DataKey[] getProperties(DataSetDescription s, ModelDefinition[] models)
	{
		DataKey key = new DataKey(getName(),"");
		for (int i=0;i<models.length;i++)
		{
			ModelDefinition m = models[i];
			String userName = m.getUserName();
			// Nulls become empty strings, so each written ModelId key always carries both
			// children.
			if (userName == null) userName = "";
			String userDescription = m.getUserDescription();
			if (userDescription == null) userDescription = "";
			// A model with neither a name nor a description gets no key. For example, name
			// "Orders" and a null description produce ModelId with ModelUserName "Orders" and
			// ModelUserDescription "".
			if (Strings.getLength(userName) == 0 && Strings.getLength(userDescription) == 0) continue;
			DataKey modelKey = key.addChild(new DataKey("ModelId",""+m.getId()));
			modelKey.addChild(new DataKey("ModelUserName",userName));
			modelKey.addChild(new DataKey("ModelUserDescription",userDescription));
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
			id = ModelDefinition.offsetModelId(id,offset);
			// The shifted id replaces the stored text in place, and later lookups in run use it.
			key.setValue(""+id);
		}
	}
}
