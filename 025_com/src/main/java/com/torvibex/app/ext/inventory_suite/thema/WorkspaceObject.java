/*
 * Pairs a name with a username and converts them to and from a two-slot DataObject, with the name
 * in slot 0 and the username in slot 1 both ways; neither value changes after construction.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.edl.util.DataObject;

public class WorkspaceObject {
	
	private String name;
	private String username;
	
	public WorkspaceObject(String name, String username) {
		this.name = name;
		this.username = username;
	}
	
	public WorkspaceObject(DataObject dataObject) {
		this.name = dataObject.getString(0);
		this.username = dataObject.getString(1);
	}

	public DataObject getDataObject() {
		DataObject output = new DataObject(2);
		output.setString(0, name);
		output.setString(1, username);
		return output;
	}
	
	public String getName() {
		return name;
	}
	
	public String getUsername() {
		return username;
	}
}
