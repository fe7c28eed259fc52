/*
 * Carries a user name and a domain name as a data object, so code working through I_DataObject can
 * read and set them by property. Values come from one of the constructors, or from an initializer
 * given this object, and leave through getPropertyValue or the getters. Definitions are matched by
 * identity against the two static ones.
 */
package com.torvibex.services.user.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetGroupsRequest implements I_DataObject
{
	 private static final DataPropertyDefinition userNameProperty
			 = new DataPropertyDefinition("UserName","u","9",false);
	
	private static final DataPropertyDefinition domainNameProperty
			= new DataPropertyDefinition("DomainName","d","9",false);
	
	private static final DataPropertyDefinition[] propertyDefinitions 
			= new DataPropertyDefinition[] {userNameProperty,domainNameProperty};
	
	private String userName;
	private String domainName;
	
	public GetGroupsRequest(String userName,String domain)
	{
		this.userName=userName;
		this.domainName=domain;
	}
	
	/**
	 * Leaves the domain name null, which getPropertyValue then passes on to the setter unchanged.
	 */
	public GetGroupsRequest(String userName)
	{
		this(userName, null);
	}
	
	 /**
	  * Fields not assigned while the initializer runs stay null.
	  */
	 public GetGroupsRequest(I_DataObjectInitializer initializer) throws Exception
    {
		initializer.setPropertyValues(this);
    }
	 
	 @Override
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
		// A fresh list is built on each call over the shared static array.
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, 
			I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
    {
		if (propertyDefinition == userNameProperty)
		{
			valueSetter.setString(userName);
		}
		else if (propertyDefinition == domainNameProperty)
		{
			valueSetter.setString(domainName);
		}
		else
			throw new PropertyNotFoundException(propertyDefinition);
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefintion, 
			I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, 
			InvalidPropertyValueException
    {
		// Both values are single strings, unlike the reply's arrays; an unknown or merely equal
		// definition throws PropertyNotFoundException and leaves the fields unchanged.
		if (propertyDefintion == userNameProperty)
		{
			userName=valueGetter.getString();
		}
		else if (propertyDefintion == domainNameProperty)
		{
			domainName=valueGetter.getString();
		}
		else
			throw new PropertyNotFoundException(propertyDefintion);
    }
	
	public final String getUserName()
    {
		return userName;
    }
    
    public final String getDomainName()
    {
		return domainName;
    }
}
