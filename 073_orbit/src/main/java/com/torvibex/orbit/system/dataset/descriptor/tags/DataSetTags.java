/*
 * Holds a dataset's tag string as a resource operation. run copies the configured property value
 * into a dataset description, and getProperties turns a description's tags back into a single
 * "Tags" key. getTags reads a resource descriptor and replays its first DataSetTags operation on a
 * placeholder description to pull out the stored tags. initialize must supply properties before
 * run reads them.
 */
package com.torvibex.orbit.system.dataset.descriptor.tags;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.setting.MetaMappings;

public final class DataSetTags implements ResourceOperation
{
	private DataKey       properties;
	private MetaMappings  mappings;

	/**
	 * Main constructor
	 */
	public DataSetTags()
	{
	}

	public final String getName()
	{
		return "Tags";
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
		return true;
	}

	public final boolean isModelOperation(ModelDefinition s)
	{
		return false;
	}

	public final void run(DataSetDescription s, ModelDefinition[] models) throws Exception
	{
		if (s != null)
		{
			// properties is only set by initialize, so calling run on a non-null dataset before
			// initialize throws NullPointerException.
			s.setTags(properties.getValue());
		}
	}

	public final DataKey[] getProperties(DataSetDescription s, ModelDefinition[] models)
	{
		String tags = s.getTags();
		// A dataset without tags yields null rather than an empty array.
		if (tags == null) return null;
		DataKey key = new DataKey(getName(),tags);
		return new DataKey[] {key};
	}

	public final void offsetModelIds(long offset)
	{
	}

	public static String getTags(String fullName) throws Exception
	{
		ResourceDescriptor resDesc = ResourceDescriptor.read(fullName);
		if (resDesc == null) return null;
		for (ResourceOperation oper:resDesc.getOperations())
		{
			if (oper instanceof DataSetTags)
			{
				// A throwaway description receives the tags, so the value is read back through the
				// same run path used for real datasets.
				DataSetDescription dummy = new DataSetDescription("dummy");
				oper.run(dummy,new ModelDefinition[0]);
				return dummy.getTags();
			}
		}
		return null;
	}
}
