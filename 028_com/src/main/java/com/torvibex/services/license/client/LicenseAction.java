package com.torvibex.services.license.client;

import com.torvibex.services.license.ProcessedRequest;
import com.torvibex.tool.Times;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * View over one ProcessedRequest. It exposes request fields, the response outcome and the request
 * time, all as string properties. The client rebuilds it from the answer through setPropertyValue
 * and then keeps the values it was given.
 */
public final class LicenseAction implements I_DataObject {

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// DATA PROPERTIES DEFINITIONS
	//
	// This part uses convenient data property definitions
	//
	///////////////////////////////////////////////////////////////////////////////////////

	private final static DataPropertyDefinition productIdDefinition=new DataPropertyDefinition("ProductId","p","9",false);
	private final static DataPropertyDefinition userNameDefinition=new DataPropertyDefinition("UserName","u","9",false);
	private final static DataPropertyDefinition machineNameDefinition=new DataPropertyDefinition("MachineName","m","9",false);
	private final static DataPropertyDefinition machineAddressDefinition=new DataPropertyDefinition("MachineAddress","a","9",false);
	private final static DataPropertyDefinition sessionIdDefinition=new DataPropertyDefinition("SessionId","s","9",false);
	private final static DataPropertyDefinition grantedDefinition=new DataPropertyDefinition("Granted","g","9",false);
	private final static DataPropertyDefinition detailDefinition=new DataPropertyDefinition("Detail","d","9",false);
	private final static DataPropertyDefinition timestampDefinition=new DataPropertyDefinition("Timestamp","t","9",false);

	private final static DataPropertyDefinition[] propertyDefinitions={
		productIdDefinition,userNameDefinition,machineNameDefinition,machineAddressDefinition,
		sessionIdDefinition,grantedDefinition,detailDefinition,timestampDefinition};

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// DATA OBJ. MEMBERS
	//
	///////////////////////////////////////////////////////////////////////////////////////

	private ProcessedRequest processedRequest;

	/**
	 * The values of a rebuilt action, in the order of propertyDefinitions; null for an action made
	 * from a ProcessedRequest.
	 */
	private String[] values;

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTOR
	//
	///////////////////////////////////////////////////////////////////////////////////////


	public LicenseAction(ProcessedRequest processedRequest) { 
		// Nothing is snapshotted here. Every property is read from processedRequest at the moment
		// it is asked for, so later changes to the request show through.
		this.processedRequest=processedRequest;
	}

	public LicenseAction(I_DataObjectInitializer init) throws Exception {
		values=new String[propertyDefinitions.length];
		init.setPropertyValues(this);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// ACCESSORS / MUTATORS for DATA PROPERTIES
	//
	///////////////////////////////////////////////////////////////////////////////////////

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	/**
	 * For an action made from a ProcessedRequest, processedRequest, its request and its response
	 * must all be non-null. A null at any step of these chains ends in a NullPointerException.
	 */
	public final void getPropertyValue(DataPropertyDefinition propDef,I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (values!=null) {
			setter.setString(values[indexOf(propDef)]);
			return;
		}
		if (propDef==productIdDefinition) {
			setter.setString(processedRequest.getRequest().getProductId());
			return;
		}
		if (propDef==userNameDefinition) {
			setter.setString(processedRequest.getRequest().getUserName());
			return;
		}
		if (propDef==machineNameDefinition) {
			setter.setString(processedRequest.getRequest().getMachineName());
			return;
		}
		if (propDef==machineAddressDefinition) {
			setter.setString(processedRequest.getRequest().getMachineAddress());
			return;
		}
		if (propDef==sessionIdDefinition) {
			setter.setString(processedRequest.getRequest().getSessionId());
			return;
		}
		if (propDef==grantedDefinition) {
			// String concatenation turns the boolean into the text "true" or "false".
			setter.setString(""+processedRequest.getResponse().isGranted());
			return;
		}
		if (propDef==detailDefinition) {
			setter.setString(processedRequest.getResponse().getDetail());
			return;
		}
		if (propDef==timestampDefinition) {
			// The request time goes out as text in Times.DATETIME_FORMAT, not as a numeric value.
			setter.setString(Times.DATETIME_FORMAT.format(processedRequest.getRequestTime()));
			return;
		}
		
		// Reached for any definition that is not one of the static instances above, since
		// comparison is by reference.
		throw new PropertyNotFoundException(propDef);
	}

	public final void setPropertyValue(DataPropertyDefinition propDef,I_PropertyValueGetter getter) throws PropertyNotFoundException,InvalidPropertyValueException {
		values[indexOf(propDef)]=getter.getString();
	}

	private static int indexOf(DataPropertyDefinition propDef) throws PropertyNotFoundException {
		for (int i=0;i<propertyDefinitions.length;i++)
			if (propertyDefinitions[i]==propDef)
				return i;
		throw new PropertyNotFoundException(propDef);
	}

}
