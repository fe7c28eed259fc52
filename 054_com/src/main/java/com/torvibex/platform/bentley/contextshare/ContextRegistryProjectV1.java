/*
 * Wraps one project entry from the older registry response: the id is a top-level instanceId child
 * and the other fields come from the properties child. Missing children yield null through the
 * null default, description is always null and active is always "True". printInfo logs every
 * field.
 */
package com.torvibex.platform.bentley.contextshare;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

class ContextRegistryProjectV1 extends ContextRegistryProject {
	/**
	 * The JSON entry for one project, one child of the list body parsed in ContextRegistryService.
	 */
	private DataKey data;

	/**
	 * Keeps the given key as is; nothing is checked, so a null key fails only on the first getter
	 * call.
	 */
	ContextRegistryProjectV1(DataKey _data) { data = _data; }

	public void printInfo()
	{
		Message.print("ContextRegistryProjectV1","ContextRegistryProjectV1 object:");
		Message.print("ContextRegistryProjectV1"," id            : '"+getId()+"'");
		Message.print("ContextRegistryProjectV1"," number        : '"+getNumber()+"'");
		Message.print("ContextRegistryProjectV1"," name          : '"+getName()+"'");
		Message.print("ContextRegistryProjectV1"," description   : '"+getDescription()+"'");
		Message.print("ContextRegistryProjectV1"," active        : '"+getActive()+"'");
		Message.print("ContextRegistryProjectV1"," status        : '"+getStatus()+"'");
		Message.print("ContextRegistryProjectV1"," country       : '"+getCountryCode()+"'");
		Message.print("ContextRegistryProjectV1"," last-modified : '"+getLastModified()+"'");
		Message.print("ContextRegistryProjectV1"," registered    : '"+getRegisteredDate()+"'");
	}

	public String getId() 
	{ 
		return data.getChildValue("instanceId",null); 
	}

	public String getName() 
	{ 
		// Each properties-based getter looks this child up again on every call rather than caching
		// it.
		DataKey props = data.getChild("properties");
		return props.getChildValue("Name",null); 
	}

	public String getNumber() 
	{ 
		DataKey props = data.getChild("properties");
		return props.getChildValue("Number",null); 
	}

	public String getDescription() 
	{ return null; }

	public String getActive() 
	{ return "True"; }

	public String getStatus() 
	{ 
		DataKey props = data.getChild("properties");
		return props.getChildValue("Status",null); 
	}

	public String getCountryCode() 
	{ 
		DataKey props = data.getChild("properties");
		return props.getChildValue("CountryCode",null); 
	}

	public String getLastModified() 
	{ 
		DataKey props = data.getChild("properties");
		// Dates come back as the raw strings stored in the entry, with no parsing.
		return props.getChildValue("LastModifiedDate",null); 
	}

	public String getRegisteredDate() 
	{ 
		DataKey props = data.getChild("properties");
		return props.getChildValue("RegisteredDate",null); 
	}

}
