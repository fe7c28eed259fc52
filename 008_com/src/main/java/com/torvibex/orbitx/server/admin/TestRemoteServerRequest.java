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
	 * Property to retrieve/set the remote server login 
	 */
	private final static DataPropertyDefinition loginDefinition = new DataPropertyDefinition(
			"RemoteServerLogin", "r", RemoteServerLogin.class
					.getCanonicalName(), false);

	/**
	 * Array of all the data-object property definitions
	 */
	private final static DataPropertyDefinition[] definitions = new DataPropertyDefinition[] { 
			loginDefinition 
		};

	/**
	 * Remote server login 
	 */
	private RemoteServerLogin login;

	/**
	 * Constructor
	 *
	 * @param login Remote server login to test
	 */
	public TestRemoteServerRequest(RemoteServerLogin login) {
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
	    // The login is the only exposed property. A new one needs an entry in definitions and a
	    // branch in both property methods.
	    return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition,
	 *      com.torvibex.tool.dataobject.I_PropertyValueSetter)
	 */
	public void getPropertyValue(DataPropertyDefinition definition,
		I_PropertyValueSetter setter) throws PropertyNotFoundException {
	    // Definitions are matched by identity, so only the static loginDefinition instance is
	    // recognised. Any other definition throws PropertyNotFoundException.
	    if (definition == loginDefinition) {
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
		if (definition == loginDefinition) {
		    // The cast throws ClassCastException if the getter yields another type. A null object
		    // is stored as null.
		    login = (RemoteServerLogin) getter.getObject();
        } else {
            throw new PropertyNotFoundException(definition);
        }
	}
	
	/**
	 * Gets the login to test
	 * @return  Login to test
	 */
	public RemoteServerLogin getLogin() {
	    return login;
	}

}
