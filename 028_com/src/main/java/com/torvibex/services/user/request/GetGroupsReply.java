/*
 * Carries two string arrays, group names and group display names, as a data object, so code
 * working through I_DataObject can read and set them by property. Values enter through the array
 * constructor or through an initializer given this object. They leave through getPropertyValue or
 * the plain getters. Both accessor methods pick the field by comparing the definition's identity
 * with the two static definitions.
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

public final class GetGroupsReply implements I_DataObject
{
    
	private static final DataPropertyDefinition groupNameProperty
			= new DataPropertyDefinition("GroupName","n","9",true);
	
	private static final DataPropertyDefinition groupDisplayNameProperty
			= new DataPropertyDefinition("GroupDisplayName","d","9",true);
	
	/**
	 * Order here is the order the definitions are listed in getPropertyDefinitions.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions 
			= new DataPropertyDefinition[] {groupNameProperty,groupDisplayNameProperty};
    
	private String[] groupNames;
    private String[] groupDisplayNames;
    
    /**
     * Stores the arrays as given, without copying, so later changes the caller makes to them
     * remain visible; nothing checks that both have the same length.
     */
    public GetGroupsReply(String[] groupNames,String[] groupDisplayNames)
    {
		this.groupNames=groupNames;
		this.groupDisplayNames=groupDisplayNames;
    }
    
    /**
     * Fields not assigned while the initializer runs stay null.
     */
    public GetGroupsReply(I_DataObjectInitializer initializer) throws Exception
    {
		initializer.setPropertyValues(this);
    }
	
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition, 
			I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
    {
		// Matching is by reference, so only the static definition instances are recognised; any
		// other, even one with the same name, ends in PropertyNotFoundException.
		if (propertyDefinition == groupNameProperty)
		{
			valueSetter.setStrings(groupNames);
		}
		else if (propertyDefinition == groupDisplayNameProperty)
		{
			valueSetter.setStrings(groupDisplayNames);
		}
		else
			throw new PropertyNotFoundException(propertyDefinition);
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition propertyDefintion, 
			I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, 
			InvalidPropertyValueException
    {
		if (propertyDefintion == groupNameProperty)
		{
			groupNames=valueGetter.getStrings();
		}
		else if (propertyDefintion == groupDisplayNameProperty)
		{
			groupDisplayNames=valueGetter.getStrings();
		}
		else
			throw new PropertyNotFoundException(propertyDefintion);
    }
    
    public final String[] getGroupNames()
    {
		return groupNames;
    }
    
    public final String[] getGroupDisplayNames()
    {
		return groupDisplayNames;
    }
    
}
