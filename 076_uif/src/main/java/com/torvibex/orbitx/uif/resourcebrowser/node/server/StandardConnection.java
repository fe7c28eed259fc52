package com.torvibex.orbitx.uif.resourcebrowser.node.server;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.OrbitServerFactory;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.util.Properties;

/**
 * Connection state lives entirely in the property map. The connection counts as logged on while
 * descriptions is non-null. No dataset group is kept open between calls.
 */
public class StandardConnection
	implements I_ServerConnection 
{

	private Properties properties;
	private DataSetDescription[] descriptions;
	private Resource[] resources;
	
	/**
	 * The map is stored as given, not copied, so the caller and any property editors share it.
	 * Construction fails unless ServerName, ServerType and ServerLocation are all present.
	 */
	public StandardConnection(Properties logonPropertyMap) {
		properties = logonPropertyMap;
		// Test that we have a server name, type and location
		if (properties.get("ServerName") == null)
			throw new RuntimeException("Invalid connection properties : no server name specified.");
		if (properties.get("ServerType") == null)
			throw new RuntimeException("Invalid connection properties : no server type specified.");
		if (properties.get("ServerLocation") == null)
			throw new RuntimeException("Invalid connection properties : no server location specified.");
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection#getServerType()
	 */
	@Override
	public String getServerType() {
		// Defaults to an empty string so callers can compare the type without a null check.
		return properties.getProperty("ServerType", "");
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection#getLogonPropertyMap()
	 */
	@Override
	public Properties getLogonPropertyMap() {
		return properties;
	}

	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection#logon(java.awt.Component, java.lang.String)
	 */
	@Override
	public boolean logon(Component parent, String title) {
		return logon(parent, title, false, false);
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection#logon(java.awt.Component, java.lang.String, boolean, boolean)
	 */
	@Override
	public boolean logon(Component parent, String title, boolean editServerName, boolean editServerType) {
		// If already open, return the result
		if (isLoggedOn() == true)
			return true;
		
		// Get a plugin for the server
		boolean hasTriedLogon = false;
		// The first pass tries the current properties without showing a dialog. After a failure,
		// every later pass opens an editor first. The loop ends only on success, on cancel, or
		// with a RuntimeException when no plugin is found.
		while (true) {
			
			String serverType = getServerType();
			OrbitServerFactory.Plugin plugin = null;
			
			// For "EOS" the plugin supplies its own property editor, so it must be found before
			// editing. Other types edit with ServerLoginDialog first and then look up the plugin.
			if (serverType.equals("EOS") == true) {
				try {
					plugin = OrbitServerFactory.findPlugin(serverType);
				}
				catch (Exception e) {
					throw new RuntimeException("StandardConnection : Failed to find the '" + getServerType() + "' plugin", e);
				}
				
				// Edit the properties
				if (hasTriedLogon == true) {
					boolean canceled = plugin.editConnectionProperties(parent, properties, true, true);
					if (canceled == true) return false;
				}
				
			} else {
				if (hasTriedLogon == true) {
					boolean canceled = ServerLoginDialog.edit(parent, title, properties, true);
					Message.printDebug("StandardConnection", "Canceled: " + canceled);
					if (canceled == true) return false;
				}
				
				// Read after the dialog, so a server type changed in the dialog selects the
				// plugin.
				String usedServerType = properties.getProperty("ServerType");
				try {
					plugin = OrbitServerFactory.findPlugin(usedServerType);
				}
				catch (Exception e) {
					throw new RuntimeException("StandardConnection : Failed to find the '" + getServerType() + "' plugin", e);
				}
			}
			// Try to open a DataSetGroup with the properties
			try {
				// On success, descriptions and resources are set together, which makes
				// isLoggedOn() true.
				DataSetLocation location = getDataSetLocation();
				DataSetGroup group = plugin.createGroup(location, properties.getProperty("UserName", ""),
										properties.getProperty("Password", ""), 
										properties.getProperty("GroupName", ""));
				
				// Get the list of resources present in the group.
				descriptions = group.listAllDescriptions();
				resources = Resource.list(location, descriptions);
				
				// Close the group since we are not using it anymore
				group.closeGroup();	
				// Return true for success.
				return true;
			}
			catch (Exception e) {
				Message.printError("StandardConnection", e, "Error while creating dataset group");
				// Display a message saying we couldn't connect
				MessageDialog.showErrorDialog(Components.getParentWindow(parent),
					"Error while contacting server.", getServerType());
				// Makes the next pass open the editor instead of retrying the same properties.
				hasTriedLogon = true;
			}				
		}	
	}
	
	/**
	 * Logs on using an already opened dataset group.
	 */
	public void logon(DataSetGroup group)
		throws Exception
	{
		// The group is not closed here; it stays with the caller. The resource location comes from
		// the group rather than from the properties.
		descriptions = group.listAllDescriptions();
		resources = Resource.list(group.getLocation(), descriptions);
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection#edit(java.awt.Component, java.lang.String)
	 */
	@Override
	public boolean edit(Component parent, String title) {
		// Edit the connection properties until the connection succeeds or the user cancels
		while (true) {
			// Unlike logon, this always opens the editor first, even when already logged on. After
			// a failed attempt it loops back to the editor until success or cancel.
			String serverType = getServerType();
			OrbitServerFactory.Plugin plugin = null;
			boolean canceled;
			if (serverType.equals("EOS") == true) {
				try {
					plugin = OrbitServerFactory.findPlugin(serverType);
				}
				catch (Exception e) {
					throw new RuntimeException("StandardConnection : Failed to find the '" + getServerType() + "' plugin", e);
				}
				
				// Edit the properties
				canceled = plugin.editConnectionProperties(parent, properties, true, true);
				if (canceled == true) return false;
			}
			else {
				canceled = ServerLoginDialog.edit(parent, title, properties, true);
				if (canceled == true) return false;
				
				String usedServerType = properties.getProperty("ServerType");
				try {
					plugin = OrbitServerFactory.findPlugin(usedServerType);
				}
				catch (Exception e) {
					throw new RuntimeException("StandardConnection : Failed to find the '" + getServerType() + "' plugin", e);
				}
			}
			try {
				DataSetLocation location = getDataSetLocation();
				DataSetGroup group = plugin.createGroup(location, properties.getProperty("UserName", ""),
										properties.getProperty("Password", ""), 
										properties.getProperty("GroupName", ""));
				
				// Get the list of resources present in the group.
				descriptions = group.listAllDescriptions();
				resources = Resource.list(location,descriptions);
				
				// Close the group since we are not using it anymore
				group.closeGroup();	
				// Return true for success.
				return true;
			}
			catch (Exception e) {
				Message.printError("StandardConnection", e, "Error while creating dataset group");
				// Display a message saying we couldn't connect
				MessageDialog.showErrorDialog(Components.getParentWindow(parent),
					"Error while contacting server.", getServerType());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection#isLoggedOn()
	 */
	@Override
	public boolean isLoggedOn() {
		// Resource.list returns null only for null input, so resources is non-null whenever this
		// is true.
		if (descriptions != null) return true;
		else return false;
	}
	

	@Override
	public void logoff() {
		// Just set the datasets and resources to null
		descriptions = null;
		// Until the next logon, findDataSet and getResources throw.
		resources = null;
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection#getDataSetLocation()
	 */
	@Override
	public DataSetLocation getDataSetLocation() {
		// Missing entries become empty strings rather than nulls.
		String location = properties.getProperty("ServerLocation", "");
		String serverName = properties.getProperty("ServerName", "");
		String serverType = properties.getProperty("ServerType", "");
		return new DataSetLocation(serverType, location, serverName);
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection#getResourceLocation()
	 */
	@Override
	public ResourceLocation getResourceLocation() {
		return (new ResourceLocation(
				getDataSetLocation()));
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection#findDataSet(java.lang.String)
	 */
	@Override
	public DataSetDescription findDataSet(String dataSetName) {
		if (isLoggedOn() == false)
			throw new RuntimeException("StandardConnection : Need to logon before accessing datasets");
		// The match ignores case and the first hit wins. Returns null when nothing matches.
		for (int i = 0; i < descriptions.length; i++)
			if (descriptions[i].getDataSetName().equalsIgnoreCase(dataSetName) == true)
				return descriptions[i];
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection#getResources()
	 */
	@Override
	public Resource[] getResources() {
		if (isLoggedOn() == false)
			throw new RuntimeException("StandardConnection : Need to logon before accessing resources");
		return resources;
	}

	/**
	 * Returns whether this connection has the same type, location and user name
	 * as the connection in the parameter.
	 */	
	@Override
	public boolean equals(Object obj) {
		// Compares getType(), getLocation() and getUserName() of the locations built from each
		// property map, ignoring case.
		if (obj instanceof StandardConnection == false) return false;
		StandardConnection otherConnection = (StandardConnection) obj;
		
		DataSetLocation thisLocation = getDataSetLocation();
		DataSetLocation otherLocation = otherConnection.getDataSetLocation();
		
		if (thisLocation.getType().equalsIgnoreCase(otherLocation.getType()) == false) return false;
		if (thisLocation.getLocation().equalsIgnoreCase(otherLocation.getLocation()) == false) return false;
		if (thisLocation.getUserName().equalsIgnoreCase(otherLocation.getUserName()) == false) return false;
		return true;
	}
}
