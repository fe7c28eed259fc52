package com.torvibex.orbitx.server.request;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.start.Start;

/**
The ResetDataRequest data object is initialized and sent by the client to a connected server to ask it to reset
its cached data for the data set (or the data sets) whose name matches the given data set name pattern.
*/

public final class ResetDataRequest extends ServerRequest
{
	/**
	 * Matched by identity in the getter and setter below, so only these exact instances are
	 * accepted.
	 */
	private static final DataPropertyDefinition RESET_ALL = 
				new DataPropertyDefinition("ResetAll", "a", "1", false);
	private static final DataPropertyDefinition DATA_SET_NAME_PATTERN = 
				new DataPropertyDefinition("DataSetNamePattern", "p", "9", false);
	private static final DataPropertyDefinition[] PROPERTIES = {RESET_ALL, DATA_SET_NAME_PATTERN};

	private boolean resetAll;
	private String dataSetNamePattern;


	/**
	Constructor.
	@param resetAll If true, reset all cached data whatever the data set name pattern.
	@param dataSetNamePattern The name of the data set, or a pattern on the data set name
				(all data set whose name matches the pattern will be reset).
	*/

	public ResetDataRequest(boolean resetAll, String dataSetNamePattern)
	{
		this.resetAll = resetAll;
		this.dataSetNamePattern = dataSetNamePattern;
	}

	/**
	Constructor used by the data object initializer.
	*/

	public ResetDataRequest(I_DataObjectInitializer initializer) throws Exception
	{
		// Properties left unset keep Java defaults: resetAll false and a null pattern.
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
	{
		if(propertyDefinition == RESET_ALL) propertyValueSetter.setBoolean(resetAll);
		else if(propertyDefinition == DATA_SET_NAME_PATTERN) propertyValueSetter.setString(dataSetNamePattern);
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(propertyDefinition == RESET_ALL) resetAll = propertyValueGetter.getBoolean();
		else if(propertyDefinition == DATA_SET_NAME_PATTERN) dataSetNamePattern = propertyValueGetter.getString();
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	public final boolean resetAll() { return resetAll; }

	public final String getDataSetNamePattern() { return dataSetNamePattern; }


	/**
	 * Exits the JVM with status 2, so main never continues past a missing argument.
	 */
	private static void printUsage()
	{
		System.out.println("----------------------------------------------------");
		System.out.println("ResetDataRequest requires 2 arguments : ");
		System.out.println("  -url:<url> (for example -url:dox://localhost:1100)");
		System.out.println("  -pattern:<pattern> (for example -pattern:pz*)");
		System.out.println("----------------------------------------------------");
		System.exit(2);
	}

	/**
	 * Command-line entry point. It sends one reset request, for the given pattern, to the service
	 * at the given url. The argument forms are shown by printUsage.
	 */
	public static void main(String[] arguments)
	{
		Arguments requestArguments = new Arguments(arguments);
		Start.init(requestArguments);
		String url = requestArguments.getValue("url", null);
		String dataSetNamePattern = requestArguments.getValue("pattern", null);

		// Both checks run before any network access, and either missing value ends the process
		// inside printUsage.
		if(url == null) printUsage();
		if(dataSetNamePattern == null) printUsage();

		try
		{
			System.out.println("Resetting EOS Data '"+ url +"' (dataset pattern '"+ dataSetNamePattern +"').");
			I_Service service = Network.openService(url, "OrbitServer");
			// resetAll is always false here, so only data sets whose name matches the pattern are
			// reset.
			service.process(new ResetDataRequest(false, dataSetNamePattern));
			System.out.println("Finished");
			// Status 0 is reached only when process returned without throwing.
			System.exit(0);
		}
		catch(Exception er) { Message.printError("ResetDataRequest", er, "An error occurred while executing ResetDataRequest request!"); }
	}
}
