/*
 * Wraps one project from the newer registry response, where id and displayName sit directly on the
 * entry; missing values come back null and printInfo logs just these two.
 */
package com.torvibex.platform.bentley.contextshare;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

class ContextRegistryProjectV2 extends ContextRegistryProject {
	private DataKey data;

	ContextRegistryProjectV2(DataKey _data) { data = _data; }

	public void printInfo()
	{
		Message.print("ContextRegistryProjectV2","ContextRegistryProjectV2 object:");
		Message.print("ContextRegistryProjectV2"," id            : '"+getId()+"'");
		Message.print("ContextRegistryProjectV2"," name          : '"+getName()+"'");
	}

	public String getId() 
	{ 
		return data.getChildValue("id",null); 
	}

	public String getName() 
	{ 
		return data.getChildValue("displayName",null); 
	}

}
