/*
 * Describes a data set served by another server. It adds no persisted properties of its own, so
 * property definitions, reads, writes and validation all come from DataSetDeclaration. Its only
 * extra state is a link back to the RemoteServer that holds it, set by that server rather than
 * read from the property data.
 */
package com.torvibex.orbitx.server.config;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class RemoteDataSetDeclaration extends DataSetDeclaration
{
	/**
	 * Empty, so the definition list contributes only the inherited properties.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions=
		new DataPropertyDefinition[0];

	/**
	 * Not a property, so it is neither written nor read through the data-object interface. It is
	 * null until a RemoteServer adds this declaration or builds it from an initializer.
	 */
	private RemoteServer remoteServer;
	
	public RemoteDataSetDeclaration(String name, String title, DataSetPermissionList permissionList)
	{
		super(name, title, permissionList);
	}
	
	public RemoteDataSetDeclaration(I_DataObjectInitializer initializer) throws Exception
	{
		super(initializer);
	}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(
			0,
			propertyDefinitions, null, super.getPropertyDefinitions());
	}
	
	public final void getPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		super.getPropertyValue(propertyDef, setter);
	}
	
	public final void setPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		super.setPropertyValue(propertyDef, getter);
	}
	
	public final String isValid()
	{
		return super.isValid();
	}
	
	public final RemoteServer getRemoteServer()
	{
		return remoteServer;
	}
	
	public final void setRemoteServer(RemoteServer remoteServer)
	{
		this.remoteServer=remoteServer;
	}
	
	public final String toString()
	{
		return "[RemoteDataSetDeclaration:name='"+getName()+"']";
	}
}
