/*
 * Models one user account as a name, a display name, a password and an optional Properties bag,
 * exposed to the generic data-object layer as four properties. The Java constructor routes every
 * value through the setters, which reject null for the three strings. The initializer path instead
 * assigns fields directly in setPropertyValue, without those checks. isValid reports the first
 * missing or empty field, and checkOverlap reports a case-insensitive name clash with another
 * user. Both return a message on failure and null on success.
 */
package com.torvibex.services.user.model;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;

import java.util.Properties;

/**
 * This class defines the model of a user
 */
public final class User implements I_DataObject
{
	/**
	 * Name, display name and password are single-valued string properties, with short codes "n",
	 * "d" and "p".
	 */
	private static final DataPropertyDefinition NAME_DEFINITION = new DataPropertyDefinition ( "Name", "n", "9", false); //$NON-NLS-1$ //$NON-NLS-2$
	private static final DataPropertyDefinition DISPLAY_NAME_DEFINITION = new DataPropertyDefinition ( "DisplayName", "d", "9", false); //$NON-NLS-1$ //$NON-NLS-2$
	private static final DataPropertyDefinition PASSWORD_DEFINITION = new DataPropertyDefinition ( "Password", "p", "9", false); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The Properties bag travels as a PropertiesDataObject, identified by that class's canonical
	 * name, and is single-valued.
	 */
	private static final DataPropertyDefinition PROPERTIES_DEFINITION = new DataPropertyDefinition ( "Properties", "pr", PropertiesDataObject.class.getCanonicalName(), false); //$NON-NLS-1$ //$NON-NLS-2$
	
	private static final DataPropertyDefinition[] DEFINITIONS = new DataPropertyDefinition[]
	{
		NAME_DEFINITION,
		DISPLAY_NAME_DEFINITION,
		PASSWORD_DEFINITION,
		PROPERTIES_DEFINITION
	};
		 
	// ////////////////////////////////////////////////////////
	// Fields
	// ////////////////////////////////////////////////////////
	
	private String name; 
	private String displayName;
	private String password;
	/**
	 * The only field that the setters allow to be null.
	 */
	private Properties properties;
	
	// ////////////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 */
	public User(String name, String displayName, String password, Properties properties)
	{
		// The order of the setters decides which exception fires first: a null name is reported
		// before a null display name or password.
		setName(name);
		setDisplayName(displayName);
		setPassword(password);
		setProperties(properties);
	}
	
	/**
	 * Constructor
	 */
	public User(I_DataObjectInitializer init) throws Exception
	{
		// Values arriving this way go through setPropertyValue, not the setters, so a null or
		// missing name is caught only later by isValid.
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
		// On every read the Properties field is wrapped in a new PropertiesDataObject, even when
		// it is null; the three strings are passed through unchanged.
		if ( property == NAME_DEFINITION )
			set.setString ( name );
		
		else if ( property == DISPLAY_NAME_DEFINITION )
			set.setString ( displayName );
		
		else if ( property == PASSWORD_DEFINITION )
			set.setString ( password );
		
		else if ( property == PROPERTIES_DEFINITION )
			set.setObject ( new PropertiesDataObject(properties) );
		
		else
			throw new PropertyNotFoundException ( property );
	}

	/**
	 * Set the property value
	 */
	@Override
	public final void setPropertyValue (DataPropertyDefinition property, I_PropertyValueGetter get) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Strings are stored without the setters' null checks. For Properties, a null object
		// clears the field; any non-null object must be a PropertiesDataObject, otherwise the cast
		// throws ClassCastException.
		if ( property == NAME_DEFINITION )
			name = get.getString();
		
		else if ( property == DISPLAY_NAME_DEFINITION )
			displayName = get.getString();
		
		else if ( property == PASSWORD_DEFINITION )
			password = get.getString();
		
		else if ( property == PROPERTIES_DEFINITION )
			properties = get.getObject() != null ? ((PropertiesDataObject)get.getObject()).getProperties() : null;
		
		else
			throw new PropertyNotFoundException ( property );
	}
	
	// ////////////////////////////////////////////////////////
	// Public Methods
	// ////////////////////////////////////////////////////////
	
	/**
	 * @return the name
	 */
	public final String getName()
	{
		return name;
	}
	
	/**
	 * @param name the name value
	 */
	public final void setName(String name)
	{
		// Rejects only null; an empty name passes here and is refused later by isValid.
		if (name == null)
			throw new IllegalArgumentException ( "User : The user name cannot be null" ); //$NON-NLS-1$
		
		this.name = name;
	}
	
	/**
	 * @return the display name
	 */
	public final String getDisplayName()
	{
		return displayName;
	}
	
	/**
	 * @param displayName the displayName value
	 */
	public final void setDisplayName(String displayName)
	{
		if (displayName == null)
			throw new IllegalArgumentException ( "User : The user display-name cannot be null" ); //$NON-NLS-1$
		
		this.displayName = displayName;
	}

	/**
	 * @return the password
	 */
	public final String getPassword()
	{
		return password;
	}
	
	/**
	 * @param password the password value
	 */
	public final void setPassword(String password)
	{
		// Null is rejected, but an empty password is accepted, both here and by isValid.
		if (password == null)
			throw new IllegalArgumentException ( "User : The user password cannot be null" ); //$NON-NLS-1$
		
		this.password = password;
	}
	
	/**
	 * @return the properties
	 */
	public final Properties getProperties()
	{
		return properties;
	}
	
	/**
	 * @param properties the properties value
	 */
	public final void setProperties(Properties properties)
	{
		// There is no null check, so a user may carry no Properties bag.
		this.properties = properties;
	}
	
	/**
	 * Returns the first problem found, checking in order: name null, name empty, display name
	 * null, display name empty, password null. Each null test comes before its length() call so
	 * that no NullPointerException can occur. For example, a name of "" returns "The user name is
	 * empty" without looking at the other fields. A null result means the user is valid.
	 */
	public final String isValid()
	{
		if ( name == null ) return "The user name is null"; //$NON-NLS-1$
		if ( name.length() == 0 ) return "The user name is empty"; //$NON-NLS-1$
		if ( displayName == null ) return "The user display-name is null"; //$NON-NLS-1$
		if ( displayName.length () == 0 ) return "The user display-name is empty"; //$NON-NLS-1$
		if ( password == null ) return "The password is null for user '" + name + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}
	
	public final String checkOverlap ( User s )
	{
		// Compares names ignoring case, so "Admin" and "admin" clash. This user's name and s
		// itself must be non-null; a null name on s just yields no clash.
		if ( name.equalsIgnoreCase(s.name) ) return "Two users have the same name '" + name + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}
	
	@Override
	public final String toString ()
	{
		// Only the name is shown, so the password never appears in this text.
		return "[User:name='"+name+"']"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
