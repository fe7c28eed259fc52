/*
 * Exposes a login record as a data object: a fixed table of static property definitions, one
 * public field per property, and a pair of dispatch methods that copy a field out to a setter or
 * in from a getter. An instance is built either from a live Login, copying its core values and
 * three client-side login properties, or empty and then filled by an initializer. Lookups compare
 * definitions by identity, so callers must pass the same static instances that
 * getPropertyDefinitions hands out.
 */
package com.torvibex.services.login.model;

import com.torvibex.services.login.publics.Login;
import com.torvibex.services.login.publics.LoginProperty;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;


/** 
 * This class represents a Login record as a data object.
 */
public class LoginDescription implements I_DataObject{
	
	
	/******************************************************************************************
	 * 										PROPERTIES
	 ******************************************************************************************/
	
	
	private static final DataPropertyDefinition loginIdentifierProperty
				= new DataPropertyDefinition("LoginIdentifier", "l", "9", false);

	private static final DataPropertyDefinition usernameProperty
				= new DataPropertyDefinition("Username", "u", "9", false);
	
	private static final DataPropertyDefinition domainNameProperty
				= new DataPropertyDefinition("DomainName", "dn", "9", false);
	
	private static final DataPropertyDefinition applicationNameProperty
				= new DataPropertyDefinition("ApplicationName", "a", "9", false);
	
	private static final DataPropertyDefinition languageProperty
				= new DataPropertyDefinition("Language", "la", "9", false);

	private static final DataPropertyDefinition workspaceNameProperty
				= new DataPropertyDefinition("WorkspaceName", "wn", "9", false);

	/**
	 * Unlike the string properties, this one and startTime are written through setLong and read
	 * through getLong.
	 */
	private static final DataPropertyDefinition leaseTimeProperty
				= new DataPropertyDefinition("LeaseTime", "lt", "5", false);

	private static final DataPropertyDefinition startTimeProperty
				= new DataPropertyDefinition("StartTime", "st", "5", false);
	
	private static final DataPropertyDefinition localUserNameProperty
				= new DataPropertyDefinition("LocalUserName", "lun", "9", false);
	
	private static final DataPropertyDefinition localHostNameProperty
				= new DataPropertyDefinition("LocalHostName", "lhn", "9", false);
	
	private static final DataPropertyDefinition localHostAddressProperty
				= new DataPropertyDefinition("LocalHostAddress", "lha", "9", false);
	
	/**
	 * Order here is the order the definitions are reported in; every entry also needs a matching
	 * branch in both getPropertyValue and setPropertyValue, or reading or writing it throws
	 * PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition[] allDefinitions
				=
	{
		loginIdentifierProperty,
		usernameProperty,
		domainNameProperty,
		applicationNameProperty,
		languageProperty,
		workspaceNameProperty,
		leaseTimeProperty,
		startTimeProperty,
		localUserNameProperty,
		localHostNameProperty,
		localHostAddressProperty
	};
	
	
	/*******************************************************************************************
	 * 										MEMBERS
	 *******************************************************************************************/
	

	public String loginIdentifier;
	public String username;
	public String domainName;
	public String applicationName;
	public String language;
	public String workspaceName;
	/**
	 * Has no property definition, so it is neither reported by getPropertyValue nor assigned by
	 * setPropertyValue.
	 */
	public long lifespan;
	public long leaseTime;
	public long startTime;
	public String localUserName;
	public String localHostName;
	public String localHostAddress;
	
	
	/***********************************************************************************************
	 * 										METHODS
	 ***********************************************************************************************/
	
	
	/**
	 * Constructor
	 */
	public LoginDescription(final Login entity){
		super();
		
		// Copies only the values Login exposes through dedicated getters; lifespan is not touched
		// and stays zero.
		loginIdentifier = entity.getLoginId() ;
		username = entity.getUserName() ;
		domainName = entity.getDomainName() ;
		applicationName = entity.getApplicationName() ;
		language = entity.getLanguage() ;
		workspaceName = entity.getWorkspaceName() ;
		leaseTime = entity.getLeaseTime() ;
		startTime = entity.getStartTime() ;
		
		// These three come from the login's string property store under the LoginProperty keys
		// rather than from dedicated getters.
		localUserName = entity.getLoginProperty(LoginProperty.LOCAL_USERNAME); 
		localHostName = entity.getLoginProperty(LoginProperty.LOCAL_HOSTNAME); 
		localHostAddress = entity.getLoginProperty(LoginProperty.LOCAL_HOST_ADDRESS); 
	}
	
	
	
	/**
	 * Constructor
	 */
	public LoginDescription(final I_DataObjectInitializer init) throws Exception{
		super();
		
		// Fields stay at their defaults, null or zero, until the initializer assigns them;
		// anything it throws propagates out of this constructor.
		init.setPropertyValues(this);
	}
	
	
	
	@Override
	public DataPropertyDefinitionList getPropertyDefinitions() {
		// Rebuilt on every call around the same static array, so every instance reports the same
		// definitions in the same order.
		return new DataPropertyDefinitionList(0, allDefinitions, null, null);
	}
	
	
	
	@Override
	public void getPropertyValue(final DataPropertyDefinition property, final I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Identity comparison: the definition passed in must be one of the static instances above,
		// not an equal copy, otherwise the chain ends in PropertyNotFoundException.
		if(property == loginIdentifierProperty) {
			setter.setString(this.loginIdentifier); 
		}
		else if(property == usernameProperty) {
			setter.setString(this.username); 
		}
		else if(property == domainNameProperty) {
			setter.setString(this.domainName); 
		}
		else if(property == applicationNameProperty) {
			setter.setString(this.applicationName); 
		}
		else if(property == languageProperty) {
			setter.setString(this.language); 
		}
		else if(property == workspaceNameProperty) {
			setter.setString(this.workspaceName); 
		}
		else if(property == startTimeProperty) {
			// Start time is tested before lease time here, the reverse of allDefinitions, which
			// has no effect because each test is an exact identity match.
			setter.setLong(this.startTime); 
		}
		else if(property == leaseTimeProperty) {
			setter.setLong(this.leaseTime); 
		}
		else if(property == localUserNameProperty) {
			setter.setString(this.localUserName); 
		}
		else if(property == localHostNameProperty) {
			setter.setString(this.localHostName); 
		}
		else if(property == localHostAddressProperty) {
			setter.setString(this.localHostAddress); 
		}
		else {
			// Also reached for a null property, since null matches none of the static definitions.
			throw new PropertyNotFoundException(property);
		}
	}
	
	
	
	@Override
	public void setPropertyValue(final DataPropertyDefinition property, final I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException{
		// Mirrors getPropertyValue branch for branch; the getter must supply a string for the text
		// fields and a long for the two time fields.
		if(property == loginIdentifierProperty) {
			this.loginIdentifier = getter.getString(); 
		}
		else if(property == usernameProperty) {
			this.username = getter.getString(); 
		}
		else if(property == domainNameProperty) {
			this.domainName = getter.getString(); 
		}
		else if(property == applicationNameProperty) {
			this.applicationName = getter.getString(); 
		}
		else if(property == languageProperty) {
			this.language = getter.getString(); 
		}
		else if(property == workspaceNameProperty) {
			this.workspaceName = getter.getString(); 
		}
		else if(property == startTimeProperty) {
			this.startTime = getter.getLong(); 
		}
		else if(property == leaseTimeProperty) {
			this.leaseTime = getter.getLong(); 
		}
		else if(property == localUserNameProperty) {
			this.localUserName = getter.getString(); 
		}
		else if(property == localHostNameProperty) {
			this.localHostName = getter.getString(); 
		}
		else if(property == localHostAddressProperty) {
			this.localHostAddress = getter.getString(); 
		}
		else {
			// Unknown definitions leave every field unchanged before this is thrown.
			throw new PropertyNotFoundException(property);
		}
	}
	
	
}
