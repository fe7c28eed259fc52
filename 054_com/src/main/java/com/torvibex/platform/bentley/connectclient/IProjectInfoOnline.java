/*
 * Presents one JSON instance from the context service listing as an IProjectInfo.
 * ConnectClient.listContexts builds one for each instance whose className equals the requested
 * type, passing that type and the instance node. The id is read from the instance itself and most
 * other fields from its properties child, looked up again on every call, with null when a key is
 * absent. Active and Description are constants rather than read from the data.
 */
package com.torvibex.platform.bentley.connectclient;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

class IProjectInfoOnline implements IProjectInfo {

	/**
	 * The context type given by the caller; only getType and printInfo read it.
	 */
	private String type;
	private DataKey data;

	/**
	 * Constructor with the informations about the object contained in a JSON.
	 * @param type The type of the context.
	 * @param data The informations about the object contained in a JSON.
	 */
	IProjectInfoOnline(String type, DataKey data) {
		this.type = type;
		this.data = data;
	}

	@Override
	public void printInfo() {
		Message.print("IProjectInfoOnline", "IProjectInfoOnline object:");
		// The type is printed first because GetProjects merges projects and assets into one list.
		Message.print("IProjectInfoOnline", " type          : '" + getType() + "'");		
		Message.print("IProjectInfoOnline", " id            : '" + getId() + "'");
		Message.print("IProjectInfoOnline", " number        : '" + getNumber() + "'");
		Message.print("IProjectInfoOnline", " name          : '" + getName() + "'");
		Message.print("IProjectInfoOnline", " description   : '" + getDescription() + "'"); 
		Message.print("IProjectInfoOnline", " active        : '" + getActive() + "'");
		Message.print("IProjectInfoOnline", " status        : '" + getStatus() + "'");
		Message.print("IProjectInfoOnline", " country       : '" + getCountryCode() + "'");
		Message.print("IProjectInfoOnline", " last-modified : '" + getLastModified() + "'");
		Message.print("IProjectInfoOnline", " registered    : '" + getRegisteredDate() + "'");
	}
	
	public String getType() {
		return this.type;
	}

	@Override
	public String getActive() {
		// Fixed to "True" for every instance, whatever the JSON holds.
		return "True"; // hack
	}

	@Override
	public String getCountryCode() {
		// The null default covers only a missing CountryCode key inside the properties node.
		DataKey dataProperties = data.getChild("properties");
		return dataProperties.getChildValue("CountryCode", null);
	}

	@Override
	public String getDescription() {
		// Always null, so printInfo shows the text 'null' for the description.
		return null; // hack
	}

	@Override
	public String getId() {
		// instanceId sits at the instance level, not under properties, and is what FindProject
		// compares first, before the name.
		return data.getChildValue("instanceId",null);
	}

	@Override
	public String getLastModified() {
		DataKey dataProperties = data.getChild("properties");
		return dataProperties.getChildValue("LastModifiedDate", null);
	}

	@Override
	public String getName() {
		DataKey dataProperties = data.getChild("properties");
		return dataProperties.getChildValue("Name", null);
	}

	@Override
	public String getNumber() {
		DataKey dataProperties = data.getChild("properties");
		return dataProperties.getChildValue("Number", null);
	}

	@Override
	public String getRegisteredDate() {
		DataKey dataProperties = data.getChild("properties");
		return dataProperties.getChildValue("RegisteredDate", null);
	}

	@Override
	public String getStatus() {
		DataKey dataProperties = data.getChild("properties");
		return dataProperties.getChildValue("Status", null);
	}

}
