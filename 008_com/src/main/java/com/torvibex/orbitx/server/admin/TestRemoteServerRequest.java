package com.torvibex.orbitx.server.admin;

import com.torvibex.orbitx.server.config.RemoteServerLogin;
import com.torvibex.orbitx.server.request.ServerRequest;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Request sent to the server to test a remote server
 */
public class TestRemoteServerRequest extends ServerRequest {
	/**
	 * Properties to retrieve/set the user name and password of a server administrator
	 */
	private final static DataPropertyDefinition userNameDefinition = new DataPropertyDefinition(
			"UserName", "u", "9", false);
	private final static DataPropertyDefinition passwordDefinition = new DataPropertyDefinition(
			"PassWord", "p", "9", false);

	/**
	 * Property to retrieve/set the remote server login 
	 */
	private final static DataPropertyDefinition loginDefinition = new DataPropertyDefinition(
			"RemoteServerLogin", "r", RemoteServerLogin.class
					.getCanonicalName(), false);

	/**
	 * Array of all the data-object property definitions
	 */
	private final static DataPropertyDefinition[] definitions = new DataPropertyDefinition[] { 
			userNameDefinition, passwordDefinition, loginDefinition 
		};

	/**
	 * User name and password of a server administrator
	 */
	private String userName, password;

	/**
	 * Remote server login 
	 */
	private RemoteServerLogin login;

	/**
	 * Constructor
	 *
	 * @param userName User name of a server administrator
	 * @param password Password of the administrator
	 * @param login Remote server login to test
	 */
	public TestRemoteServerRequest(String userName, String password, RemoteServerLogin login) {
	    this.userName = userName;
	    this.password = password;
	    this.login = login;
	}

	/**
	 * Constructor used to create a data-object using an initializer
	 *
	 * @param initializer Initializer to use to set the data-object's properties
	 * @throws Exception If an error occurs
	 */
	public TestRemoteServerRequest(I_DataObjectInitializer initializer)
	    throws Exception {
	    // The initializer fills the fields through setPropertyValue, so login stays null unless it
	    // supplies the "RemoteServerLogin" property.
	    initializer.setPropertyValues(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()
	 */
	public DataPropertyDefinitionList getPropertyDefinitions() {
	    // A new property needs an entry in definitions and a branch in both property methods.
	    return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition,
	 *      com.torvibex.tool.dataobject.I_PropertyValueSetter)
	 */
	public void getPropertyValue(DataPropertyDefinition definition,
		I_PropertyValueSetter setter) throws PropertyNotFoundException {
	    // Definitions are matched by identity, so only the static instances are recognised. Any
	    // other definition throws PropertyNotFoundException.
	    if (definition == userNameDefinition) {
	        setter.setString(userName);
	    } else if (definition == passwordDefinition) {
	        setter.setString(password);
	    } else if (definition == loginDefinition) {
            // The field's reference is passed to the setter, and a null login is passed as null.
            setter.setObject(login);
        } else {
            throw new PropertyNotFoundException(definition);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.tool.dataobject.I_DataObject#setPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition,
	 *      com.torvibex.tool.dataobject.I_PropertyValueGetter)
	 */
	public void setPropertyValue(DataPropertyDefinition definition,
		I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == userNameDefinition) {
		    userName = getter.getString();
		} else if (definition == passwordDefinition) {
		    password = getter.getString();
		} else if (definition == loginDefinition) {
		    // The cast throws ClassCastException if the getter yields another type. A null object
		    // is stored as null.
		    login = (RemoteServerLogin) getter.getObject();
        } else {
            throw new PropertyNotFoundException(definition);
        }
	}
	
	/**
	 * Gets the user name of the administrator
	 * @return User name
	 */
	public String getUserName() {
	    return userName;
	}

	/**
	 * Gets the password of the administrator
	 * @return Password
	 */
	public String getPassword() {
	    return password;
	}

	/**
	 * Gets the login to test
	 * @return  Login to test
	 */
	public RemoteServerLogin getLogin() {
	    return login;
	}

}
