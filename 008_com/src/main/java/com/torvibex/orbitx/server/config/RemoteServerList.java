/*
 * Keeps an ordered list of remote servers, persisted as one multi-valued data-object property, and
 * gathers data-set declarations across all of them. Changes and reads lock the server list, and
 * list returns an array copy. listDataSets walks the servers in order, asking each for the
 * requested names or for everything it holds.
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

public final class RemoteServerList implements I_DataObject
{
	private final static DataPropertyDefinition serverProperty=
		new DataPropertyDefinition("RemoteServer", "s", RemoteServer.class.getName(), true);

	private static final DataPropertyDefinition[] propertyDefinitions=
		new DataPropertyDefinition[] {serverProperty};

	/**
	 * This list is also the lock for every synchronized method; setPropertyValue replaces it with
	 * a new list.
	 */
	private ArrayList<RemoteServer> servers;

	public RemoteServerList()
	{
		servers=new ArrayList<RemoteServer>();
	}
	
	public RemoteServerList(I_DataObjectInitializer initializer) throws Exception
	{
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(
			0,
			propertyDefinitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if(propertyDef==serverProperty)
			setter.setObjects(servers.toArray());
		else
			throw new PropertyNotFoundException(propertyDef);
	}

	public final void setPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(propertyDef==serverProperty)
			servers=Types.getTypedList(getter.getObjects(), new RemoteServer[0]);
		else
			throw new PropertyNotFoundException(propertyDef);
	}
	
	/**
	 * Appends without any duplicate check, unlike the declaration lists, so the same server can
	 * appear twice.
	 */
	public final void add(RemoteServer server)
	{
		if(server==null)
			return;
		synchronized(servers)
		{
			servers.add(server);
		}
	}
	
	/**
	 * Matches by the server's equals.
	 */
	public final void remove(RemoteServer server)
	{
		if(server==null)
			return;
		synchronized(servers)
		{
			servers.remove(server);
		}
	}
	
	/**
	 * Each element goes through add, so null entries are skipped.
	 */
	public final void addAll(RemoteServer[] servers)
	{
		for(int i=0;i<servers.length;i++)
			add(servers[i]);
	}
	
	public final void clear()
	{
		synchronized(servers)
		{
			servers.clear();
		}
	}
	
	public final RemoteServer[] list()
	{
		synchronized(servers)
		{
			return servers.toArray(new RemoteServer[0]);
		}
	}

	/**
	 * Collects matches server by server in list order and, within each server, in the order of
	 * names, so one name present on two servers yields two entries. With servers S1{a, b} and
	 * S2{b}, names [b] gives S1's b, then S2's b.
	 */
	public final RemoteDataSetDeclaration[] listDataSets(String[] names)
	{
		synchronized(servers)
		{
			RemoteDataSetDeclaration rdsDeclaration;
			RemoteServer server;
			ArrayList<RemoteDataSetDeclaration> returned=new ArrayList<RemoteDataSetDeclaration>();
			if(servers!=null)
			{
				for(Iterator<RemoteServer> it=servers.iterator();it.hasNext();)
				{
					server=it.next();
					// Null names means every declaration of every server; an unknown name is
					// simply skipped.
					if(names!=null)
					{
						for(int i=0;i<names.length;i++)
						{
							if((rdsDeclaration=server.find(names[i]))!=null)
								returned.add(rdsDeclaration);
						}
					}
					else
					{
						for(RemoteDataSetDeclaration dataSetDeclaration : server.list())
							returned.add(dataSetDeclaration);
					}
				}
			}
			return returned.toArray(new RemoteDataSetDeclaration[0]);
		}
	}
	
	/**
	 * Returns the first server's error in list order, or null if all are valid.
	 */
	public final String isValid()
	{
		synchronized(servers)
		{
			String error;
			for(int i=0;i<servers.size();i++)
			{
				if((error=servers.get(i).isValid())!=null)
					return error;
			}
			return null;
		}
	}
	
	public final String toString()
	{
			synchronized(servers)
			{
				return "[RemoteServerList:size="+servers.size()+"]";
			}
	}
}
