package com.torvibex.orbitx.server.config;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This is the configuration of the server. Its persistence is done
 * using the configuration manager.
 */
public final class ServerConfiguration implements I_DataObject
{
	// DATA DEFINITION PARTS:
	//---------------------------------------------------

	private static final DataPropertyDefinition dataSetsDefinition=new DataPropertyDefinition(
		"DataSets","d",LocalDataSetDeclarationList.class.getName(),false);

	private static final DataPropertyDefinition remoteServersDefinition=new DataPropertyDefinition(
		"RemoteServers","r",RemoteServerList.class.getName(),false);

	private static final DataPropertyDefinition accessLogConfigurationDefinition=new DataPropertyDefinition(
		"AccessLogConfiguration","al",AccessLogConfiguration.class.getName(),false);

	/**
	 * Each entry must be handled in both getPropertyValue and setPropertyValue, which compare
	 * definitions by reference.
	 */
	private static final DataPropertyDefinition[] definitions=new DataPropertyDefinition[]{
		dataSetsDefinition,
		remoteServersDefinition,
		accessLogConfigurationDefinition
	};

	// CONSTRUCTORS:
	//---------------------------------------------------

	/** default constructor */
	public ServerConfiguration()
	{
		// The access log configuration is not set here and stays null until
		// setAccessLogConfiguration or deserialization provides one.
		setDataSets(new LocalDataSetDeclarationList());
		setRemoteServers(new RemoteServerList());
	}

	/**
	 * constructor for deserialization
	 */
	public ServerConfiguration(
		I_DataObjectInitializer dataInit) throws Exception
	{
		// setPropertyValue assigns the fields directly, so the non-null rule of setDataSets does
		// not apply on this path. Any property the initializer does not supply stays null.
		dataInit.setPropertyValues(this);
	}

	/** method from I_DataObject for returning the property definitions */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(
			0,
			definitions,null,null);
	}

	/** method from I_DataObject for getting a property value */
	public final void getPropertyValue(
		DataPropertyDefinition definition,I_PropertyValueSetter valueSetter)
		throws PropertyNotFoundException
	{
		if (definition==dataSetsDefinition) {
			valueSetter.setObject(dataSets); return;}
		if (definition==remoteServersDefinition) {
			valueSetter.setObject(remoteServers); return;}
		if (definition==accessLogConfigurationDefinition) {
			valueSetter.setObject(accessLogConfiguration); return;}
		throw new PropertyNotFoundException(definition);
	}

	/** method from I_DataObject for setting a property value */
	public final void setPropertyValue(
		DataPropertyDefinition definition,I_PropertyValueGetter valueGetter)
		throws PropertyNotFoundException,InvalidPropertyValueException
	{
		if (definition==dataSetsDefinition) {
			// Each cast throws ClassCastException if the initializer supplies an object of another
			// type.
			dataSets=(LocalDataSetDeclarationList)valueGetter.getObject(); return;}
		if (definition==remoteServersDefinition) {
			remoteServers=(RemoteServerList)valueGetter.getObject(); return;}
		if (definition==accessLogConfigurationDefinition) {
			accessLogConfiguration=(AccessLogConfiguration)valueGetter.getObject(); return;}
		throw new PropertyNotFoundException(definition);
	}

	// PUBLIC METHODS (ACCESSORS AND MUTATORS):
	//----------------------------------------------------

	/** known dataSets */
	public final LocalDataSetDeclarationList getDataSets(){return dataSets;}

	/** set known dataSets */
	public final void setDataSets(LocalDataSetDeclarationList value)
	{
		if (value==null) throw new IllegalArgumentException(
			"ServerConfiguration : The dataset list cannot be null");
		dataSets=value;
	}
	private LocalDataSetDeclarationList dataSets;

	/** known remote servers */
	public final RemoteServerList getRemoteServers(){return remoteServers;}

	/** set known remote servers */
	public final void setRemoteServers(RemoteServerList value){remoteServers=value;}
	/**
	 * Unlike setDataSets, this setter and setAccessLogConfiguration accept null.
	 */
	private RemoteServerList remoteServers;

	/** access log configuration */
	public final AccessLogConfiguration getAccessLogConfiguration(){return accessLogConfiguration;}

	/** set access log configuration */
	public final void setAccessLogConfiguration(AccessLogConfiguration value){accessLogConfiguration=value;}
	private AccessLogConfiguration accessLogConfiguration;

	/** method checking the validity of the element */
	public final String isValid()
	{
		String errors;
		// Only the dataset list is validated, and only when it is present. Remote servers and the
		// access log configuration are not checked here.
		if (dataSets!=null)
		{
			if ((errors=dataSets.isValid())!=null) return errors;
		}
		return null;
	}

	/** method returning a string representation of this object */
	@Override
	public final String toString()
	{
		return "[ServerConfiguration]";
	}
}
