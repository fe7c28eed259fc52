package com.torvibex.orbitx.server.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
The SaveDataRequest data object is initialized and sent by the client to a connected server to ask it to save
its cached data for the data set (or the data sets) whose name matches the given data set name pattern.
*/

public final class SaveDataRequest extends ServerRequest
{
	/**
	 * Matched by identity in the getter and setter below, so only these exact instances are
	 * accepted.
	 */
	private static final DataPropertyDefinition SAVE_ALL = 
				new DataPropertyDefinition("SaveAll", "a", "1", false);
	private static final DataPropertyDefinition DATA_SET_NAME_PATTERN = 
				new DataPropertyDefinition("DataSetNamePattern", "p", "9", false);
	/**
	 * A property added here needs a branch in both getPropertyValue and setPropertyValue.
	 */
	private static final DataPropertyDefinition[] PROPERTIES = {SAVE_ALL, DATA_SET_NAME_PATTERN};

	private boolean saveAll;
	private String dataSetNamePattern;


	/**
	Constructor.
	@param saveAll If true, save all cached data whatever the data set name pattern.
	@param dataSetNamePattern The name of the data set, or a pattern matching a group of data set names
				(all data set whose name matches the pattern will be saved).
	*/

	public SaveDataRequest(boolean saveAll, String dataSetNamePattern)
	{
		this.saveAll = saveAll;
		this.dataSetNamePattern = dataSetNamePattern;
	}

	/**
	Constructor used by the data object initializer.
	*/

	public SaveDataRequest(I_DataObjectInitializer initializer) throws Exception
	{
		// Properties left unset keep Java defaults: saveAll false and a null pattern.
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
	{
		if(propertyDefinition == SAVE_ALL) propertyValueSetter.setBoolean(saveAll);
		else if(propertyDefinition == DATA_SET_NAME_PATTERN) propertyValueSetter.setString(dataSetNamePattern);
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(propertyDefinition == SAVE_ALL) saveAll = propertyValueGetter.getBoolean();
		else if(propertyDefinition == DATA_SET_NAME_PATTERN) dataSetNamePattern = propertyValueGetter.getString();
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	public final boolean saveAll() { return saveAll; }

	public final String getDataSetNamePattern() { return dataSetNamePattern; }
}
