package com.torvibex.orbit.system.dataset.descriptor.username;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.setting.MetaMappings;

/**
 * The <code>DataSetUserName</code> enables to set a specific user name
 * to a dataset. This name is used when displaying the dataset in the application.
 */
public final class DataSetUserName implements ResourceOperation
{
	private DataKey       properties;
	private MetaMappings  mappings;

	/**
	 * Creates a new instance of this operation
	 * @param userName Name to be assigned to the dataset
	 * @return Created operation
	 */
	public static DataSetUserName create(String userName)
	{
		DataSetUserName op = new DataSetUserName();
		// setUserName builds a fresh key, so no properties from initialize survive. The mappings
		// get a new MetaMappings built from null.
		op.properties = null;
		op.setUserName(userName);
		op.mappings = new MetaMappings(null);
		return op;
	}

	/**
	 * Main constructor
	 */
	public DataSetUserName()
	{
	}
	
	/**
	 * Sets the name to assign to the dataset
	 * @param userName Name to assign
	 */
	public final void setUserName(String userName)
	{
		// Replaces the whole properties key with one holding just this value, discarding any
		// children loaded through initialize.
		properties = new DataKey(getName(),userName);
	}

	/**
	 * Returns the associated property name
	 * @return property name
	 */
	public final String getName()
	{
		return "DataSetUserName";
	}

	/**
	 * Tests if the name can be used to match this operation
	 * @param scriptName Name to test
	 * @return true if the name can be used to call that operation
	 */
	public final boolean acceptsName(String scriptName)
	{
		return Strings.equalsIgnoreCase(scriptName,getName());
	}

	/**
	 * Initializes the operation
	 * @param properties Properties
	 * @param mappings Mappings
	 */
	public final void initialize(DataKey properties, MetaMappings mappings)
	{
		this.properties = properties;
		this.mappings = mappings;
	}

	/**
	 * Returns all the properties defined for that operation
	 * @return Properties
	 */
	public final DataKey getAllProperties()
	{
		return properties;
	}

	/**
	 * This operation operates on a dataset
	 * @param s Dataset
	 * @return true
	 */
	public final boolean isDataSetOperation(DataSetDescription s)
	{
		return true;
	}

	/**
	 * This operation does not operate on a model
	 * @param s Model
	 * @return false
	 */
	public final boolean isModelOperation(ModelDefinition s)
	{
		return false;
	}

	/**
	 * Executes the operation
	 * @param dataSet Dataset
	 * @param dataModels Models in the dataset
	 * @throws Exception Thrown by the method
	 */
	public final void run(DataSetDescription dataSet, ModelDefinition[] dataModels) throws Exception
	{
		if (dataSet != null)
		{
			// Requires properties to be set, through initialize, create or setUserName. A null
			// dataset is ignored.
			dataSet.setUserName(properties.getValue());
		}
	}

	/**
	 * Get all the properties defined for the dataset and the models
	 * @param dataSet Dataset
	 * @param dataModels Models
	 * @return Properties for the dataset and associated models
	 */
	public final DataKey[] getProperties(DataSetDescription dataSet, ModelDefinition[] dataModels)
	{
		String userName = dataSet.getUserName();
		// Datasets without a user name produce no entry at all.
		if (userName == null) return null;
		DataKey key = new DataKey(getName(),userName);
		return new DataKey[] {key};
	}

	/**
	 * Offsets the models of an amount
	 * @param offset Amount to offset models
	 */
	public final void offsetModelIds(long offset)
	{
	}

	/**
	 * Returns the name associated to a specific resource
	 * @param fullName Full name of the resource
	 * @return Name as defined by the user
	 * @throws Exception Thrown by the method
	 */
	public static String getDisplayName(String fullName) throws Exception
	{
		ResourceDescriptor resDesc = ResourceDescriptor.read(fullName);
		if (resDesc == null) return null;
		for (ResourceOperation rop:resDesc.getOperations())
		{
			if (rop instanceof DataSetUserName)
			{
				DataSetUserName op = (DataSetUserName) rop;
				// Runs the first matching operation against a throwaway description and reads the
				// name back. Returns null when there is no descriptor or no such operation.
				DataSetDescription dataSet = new DataSetDescription("dummy");
				op.run(dataSet,new ModelDefinition[0]);
				return dataSet.getUserName();
			}
		}
		return null;
	}

	/**
	 * Sets the display name of a specific resource
	 * @param fullName Full name of the resource
	 * @param newDisplayName New name
	 * @return Proper resource name for the new display name
	 * @throws Exception Thrown by the method
	 */
	public static String setDisplayName(String fullName, String newDisplayName) throws Exception
	{
		ResourceDescriptor resDesc = ResourceDescriptor.read(fullName);
		if (resDesc == null)
		{
			// With no descriptor yet, a new one is written that holds only the user name, taken
			// from a throwaway description with no models.
			DataSetDescription dataSet = new DataSetDescription("dummy");
			dataSet.setUserName(newDisplayName);
			ResourceDescriptor.writeFile(fullName,dataSet,new ModelDefinition[0]);
			return fullName;
		}
		else
		{
			boolean found = false;
			for (ResourceOperation rop:resDesc.getOperations())
			{
				// Every DataSetUserName operation is updated, not just the first, so duplicate
				// entries cannot disagree after the write.
				if (rop instanceof DataSetUserName)
				{
					DataSetUserName op = (DataSetUserName) rop;
					op.setUserName(newDisplayName);
					found = true;
				}
			}
			if (found == false)
			{
				// The name is appended as a new operation only when none exists, so other
				// operations in the descriptor are kept.
				resDesc.addOperation(DataSetUserName.create(newDisplayName));
			}
			resDesc.write();
		}
		// Both branches return fullName unchanged; the resource itself is never renamed.
		return fullName;
	}
}
