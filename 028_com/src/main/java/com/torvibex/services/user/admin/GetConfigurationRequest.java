/*
 * Carries the request for a configuration read, whose only datum is the caller's login identifier,
 * held as a single string property for the generic data-object layer. A request is built either
 * from the identifier directly or through an initializer. It is read either with
 * getLoginIdentifier or through getPropertyValue. Only the static definition instance is
 * recognised, because lookups compare by identity.
 */
package com.torvibex.services.user.admin;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class defines the GetConfiguration transaction request
 */
public final class GetConfigurationRequest implements I_DataObject
{
	/**
	 * Single-valued string property, hence the false flag; "i" is its short code.
	 */
	private static final DataPropertyDefinition LOGIN_IDENTIFIER_DEFINITION = new DataPropertyDefinition ( "LoginIdentifier", "i", "9", false); //$NON-NLS-1$ //$NON-NLS-2$
	private static final DataPropertyDefinition[] DEFINITIONS = new DataPropertyDefinition[]
	{
		LOGIN_IDENTIFIER_DEFINITION
	};
		 
	// ////////////////////////////////////////////////////////
	// Fields
	// ////////////////////////////////////////////////////////
	
	private String loginIdentifier; //The login identifier
	
	// ////////////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 */
	public GetConfigurationRequest(String loginIdentifier)
	{
		// There is no null check: a null identifier is kept and later handed out as it is.
		this.loginIdentifier = loginIdentifier;
	}
	
	/**
	 * Constructor
	 */
	public GetConfigurationRequest(I_DataObjectInitializer init) throws Exception
	{
		// If no LoginIdentifier value reaches setPropertyValue, the field stays null.
		init.setPropertyValues ( this );
	}
	
	// ////////////////////////////////////////////////////////
	// I_DataObject Methods
	// ////////////////////////////////////////////////////////
	/**
	 * @return The property definitions
	 */
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList ( 0, DEFINITIONS, null, null );
	}

	/**
	 * Get the property value
	 */
	@Override
	public final void getPropertyValue (DataPropertyDefinition property, I_PropertyValueSetter set) throws PropertyNotFoundException
	{
		// Any definition other than the static instance, including an equal copy, raises
		// PropertyNotFoundException.
		if ( property == LOGIN_IDENTIFIER_DEFINITION )
			set.setString ( loginIdentifier );
		
		else
			throw new PropertyNotFoundException ( property );
	}

	/**
	 * Set the property value
	 */
	@Override
	public final void setPropertyValue (DataPropertyDefinition property, I_PropertyValueGetter get) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Overwrites any earlier value, so a second LoginIdentifier value replaces the first.
		if ( property == LOGIN_IDENTIFIER_DEFINITION )
			loginIdentifier = get.getString();
				
		else
			throw new PropertyNotFoundException ( property );
	}

	// ////////////////////////////////////////////////////////
	// Public Methods
	// ////////////////////////////////////////////////////////
	
	/**
	 * @return the login identifier
	 */
	public final String getLoginIdentifier()
	{
		return loginIdentifier;
	}
}
