/*
 * Groups one remote server login with the data-set declarations served through it, and keeps each
 * declaration linked back to this server. Both are persisted as data-object properties: the login
 * as a single object and the data sets as a list. Names are matched without regard to case, so
 * adding a data set whose name is already present replaces the old one in place. isValid checks
 * the login before each data set.
 */
package com.torvibex.orbitx.server.config;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.Iterator;

public final class RemoteServer implements I_DataObject
{
	private static final DataPropertyDefinition loginProperty=
		new DataPropertyDefinition("Login", "l", RemoteServerLogin.class.getName(), false);
	private final static DataPropertyDefinition dataSetProperty=
		new DataPropertyDefinition("DataSet", "d", RemoteDataSetDeclaration.class.getName(), true);

	private static final DataPropertyDefinition[] propertyDefinitions=
		new DataPropertyDefinition[] {loginProperty, dataSetProperty};

	private RemoteServerLogin login;
	private ArrayList<RemoteDataSetDeclaration> dataSets;
	
	/**
	 * Rejects a null login through setLogin and starts with no data sets.
	 */
	public RemoteServer(RemoteServerLogin login)
	{
		setLogin(login);
		dataSets=new ArrayList<RemoteDataSetDeclaration>();
	}
	
	/**
	 * Properties must be applied first, since the data-set list exists only after
	 * setPropertyValues. Each loaded declaration then gets its back-link, which is not part of the
	 * property data.
	 */
	public RemoteServer(I_DataObjectInitializer initializer) throws Exception
	{
		initializer.setPropertyValues(this);
		RemoteDataSetDeclaration dataSet;
		for(Iterator<RemoteDataSetDeclaration> it=dataSets.iterator();it.hasNext();)
			(dataSet=it.next()).setRemoteServer(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(
			0,
			propertyDefinitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if(propertyDef==loginProperty)
			setter.setObject(login);
		else if(propertyDef==dataSetProperty)
			setter.setObjects(dataSets.toArray());
		else
			throw new PropertyNotFoundException(propertyDef);
	}

	public final void setPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Values assigned here skip setLogin's null check. Loaded data sets get no back-link until
		// the constructor loop runs.
		if(propertyDef==loginProperty)
			login=(RemoteServerLogin)getter.getObject();
		else if(propertyDef==dataSetProperty)
			dataSets=Types.getTypedList(getter.getObjects(), new RemoteDataSetDeclaration[0]);
		else
			throw new PropertyNotFoundException(propertyDef);
	}
	
	public final RemoteServerLogin getLogin()
	{
		return login;
	}
	
	public final void setLogin(RemoteServerLogin login)
	{
		if(login==null)
			throw new IllegalArgumentException("RemoteServer : The login cannot be null");
		this.login=login;
	}
	
	/**
	 * Does a case-insensitive linear search and returns -1 when no name matches. Callers hold the
	 * lock on dataSets.
	 */
	private int indexOfName(String dataSetName)
	{
		RemoteDataSetDeclaration dataSet;
		for(int i=0;i<dataSets.size();i++)
		{
			if((dataSet=dataSets.get(i)).getName().equalsIgnoreCase(dataSetName))
				return i;
		}
		return -1;
	}
	
	/**
	 * Null is ignored. The back-link is set before insertion, and a same-named entry is replaced
	 * at its index rather than duplicated: an existing Sales is replaced when adding sales.
	 */
	public final void add(RemoteDataSetDeclaration dataSet)
	{
		if(dataSet==null)
			return;
		synchronized(dataSets)
		{
			dataSet.setRemoteServer(this);
			int fi;
			if((fi=indexOfName(dataSet.getName()))<0)
				dataSets.add(dataSet);
			else
				dataSets.set(fi, dataSet);
		}
	}
	
	/**
	 * Matches by the element's equals, not by name, and leaves the removed declaration's back-link
	 * as it was.
	 */
	public final void remove(RemoteDataSetDeclaration dataSet)
	{
		if(dataSet==null)
			return;
		synchronized(dataSets)
		{
			dataSets.remove(dataSet);
		}
	}
	
	public final void addAll(RemoteDataSetDeclaration[] dataSets)
	{
		for(int i=0;i<dataSets.length;i++)
			add(dataSets[i]);
	}
	
	public final void clear()
	{
		synchronized(dataSets)
		{
			dataSets.clear();
		}
	}
	
	public final RemoteDataSetDeclaration[] list()
	{
		synchronized(dataSets)
		{
			return dataSets.toArray(new RemoteDataSetDeclaration[0]);
		}
	}
	
	public final RemoteDataSetDeclaration find(String dataSetName)
	{
		synchronized(dataSets)
		{
			int fi;
			return (fi=indexOfName(dataSetName))<0 ? null : dataSets.get(fi);
		}
	}
	
	/**
	 * Reads login without a null check, so a login must be set. Returns the login's error first,
	 * then the first data-set error, or null.
	 */
	public final String isValid()
	{
		String error;
		if((error=login.isValid())!=null)
			return error;
		for(int i=0;i<dataSets.size();i++)
		{
			if((error=dataSets.get(i).isValid())!=null)
				return error;
		}
		return null;
	}
	
	public final String checkOverlap(RemoteServer declaration)
	{
		return null;
	}

	/**
	 * Embeds the login's own toString.
	 */
	public final String toString()
	{
			return "[RemoteServer:login='"+login+"']";
	}
}
