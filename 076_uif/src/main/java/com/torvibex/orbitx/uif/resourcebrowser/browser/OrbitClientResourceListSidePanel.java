/*
 * Mirrors every change between the client's datasets and the side panel's resource list. List
 * edits open or close client datasets, and client open and close events add or remove resources.
 * The flags ignoreEvents and updatingResources stop each side from reacting to changes the other
 * side just made through this class. EOS resources use the registry's EOS location list, while
 * WMS, WFS and WMTS share its web location list. Any other type opens directly from its location
 * with null credentials. The constructor registers both listeners and close removes them, so an
 * instance is active between those two calls.
 */
package com.torvibex.orbitx.uif.resourcebrowser.browser;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.StandardConnection;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.Properties;

/**
 * Class used to synchronize the OrbitClient with the resource list.
 */
final class OrbitClientResourceListSidePanel implements I_DataSetListener, ResourceList.Listener {

    /**
     * close sets this to null, and the listener methods use it without a check, so they expect
     * close not to have run.
     */
    private I_OrbitClient orbitClient;
    private ResourceList resourceList;
    private BrowserSidePanel browserSidePanel;
    /**
     * Raised around the client calls in added, removed and cleared, so client callbacks from those
     * calls leave the list alone.
     */
    private boolean ignoreEvents;
    /**
     * Raised around the list edits in openedDataSet and closedDataSet, so the list callbacks they
     * trigger do not reach the client.
     */
    private boolean updatingResources;

    OrbitClientResourceListSidePanel(I_OrbitClient orbitClient, ResourceList resourceList, BrowserSidePanel browserSidePanel) {
        this.orbitClient = orbitClient;
        this.resourceList = resourceList;
        this.browserSidePanel = browserSidePanel;
        this.orbitClient.addDataSetListener(this);
        this.resourceList.addListener(0, this);
    }

    /**
     * Each reference is checked before its listener is removed and is then cleared, so a second
     * call has nothing to undo.
     */
    public void close() {
        if (orbitClient != null)
            orbitClient.removeDataSetListener(this);
        orbitClient = null;
        if (resourceList != null)
            resourceList.removeListener(this);
        resourceList = null;
    }

    public ResourceList getResourceList() {
        return resourceList;
    }

    // ResourceList.Listener

    public boolean canClear(ResourceList resources) {
        return true;
    }

    public void cleared(ResourceList resources) {
        if (updatingResources)
            return;
        ignoreEvents = true;
        // Reads the first dataset that has not failed to close, because each successful close
        // shifts the remaining datasets down.
        int index = 0;
        // Example: with two datasets where closing the first throws but still removes it, the
        // count falls from 2 to 1. index stays 0, so the remaining dataset is tried next instead
        // of being skipped.
        while (orbitClient.getDataSetCount() > index) {
            // This is the count before the attempt, compared in the catch to decide whether index
            // must advance.
            int count = orbitClient.getDataSetCount();
            try {
                String name = orbitClient.getDataSet(index).getDataSetName();
                orbitClient.closeDataSet(name);
            } catch (Exception err) {
                Message.printError(OrbitClientResourceListSidePanel.class.getSimpleName(), err,
                        "Error while closing dataset");
                // A dataset removed before its close failed has already shifted the rest down.
                if (orbitClient.getDataSetCount() >= count)
                    index++;
            }
        }
        ignoreEvents = false;
    }

    public void changed(ResourceList resources, Resource resource) {
        Message.printWarning(OrbitClientResourceListSidePanel.class.getSimpleName(),
                "TODO : Implement changed() ");
    }

    public boolean canAdd(ResourceList resources, Resource resource) {
        if (updatingResources)
            return true;
        return true;
    }

    /**
     * Opens the client dataset for a newly listed resource, unless one with the same name is
     * already open. Failures are logged and the resource stays listed.
     */
    public void added(ResourceList resources, Resource resource) {
        if (updatingResources)
            return;
        try {
            String name = resource.getDataSetName();
            I_DataSet dataSet = orbitClient.findDataSet(name);
            if (dataSet != null)
                return;
            // Set after the duplicate check, so that early return leaves the flag as it was. The
            // catch below ensures the reset at the end still runs after an opening error.
            ignoreEvents = true;

            // The location type is compared case-sensitively. Only the exact strings EOS, WMS, WFS
            // and WMTS go through a server connection.
            if (resource.getLocation().getType().equals("EOS")) {
                dataSet = openResourceDataSet(resource, browserSidePanel.getRegistry().getEOSLocationList());
            } else
                if (resource.getLocation().getType().equals("WMS"))    {
                    dataSet = openResourceDataSet(resource, browserSidePanel.getRegistry().getWebLocationList());
            } else
                if (resource.getLocation().getType().equals("WFS"))   {
                    dataSet = openResourceDataSet(resource, browserSidePanel.getRegistry().getWebLocationList());
            } else
                if (resource.getLocation().getType().equals("WMTS"))   {
                    dataSet = openResourceDataSet(resource, browserSidePanel.getRegistry().getWebLocationList());
            } else {
                // Other types are opened straight from the resource's own type, location and name,
                // with null user, password and group.
                ResourceLocation r = resource.getLocation();
                DataSetLocation location = new DataSetLocation(r.getType(), r.getLocation(), r.getName());
                dataSet = orbitClient.openDataSet(resource.getDataSetName(), location, null, null,null);
            }

            // The result is only logged as true or false; a null dataset raises no error here.
            Message.print(OrbitClientResourceListSidePanel.class.getSimpleName(), "DataSet is opened? " + (dataSet != null));
        } catch (Exception err) {
            Message.printError(OrbitClientResourceListSidePanel.class.getSimpleName(), err,
                    "Error while opening dataset " + resource);
        }
        ignoreEvents = false;
    }

    public boolean canRemove(ResourceList resources, Resource resource) {
        return true;
    }

    /**
     * Closes only a dataset the client actually has under the resource's name. Otherwise it
     * returns before raising the flag.
     */
    public void removed(ResourceList resources, Resource resource) {
        if (updatingResources)
            return;
        try {
            I_DataSet dataSet = orbitClient.findDataSet(resource.getDataSetName());
            if (dataSet == null)
                return;
            ignoreEvents = true;
            orbitClient.closeDataSet(resource.getDataSetName());
        } catch (Exception err) {
            Message.printError(OrbitClientResourceListSidePanel.class.getSimpleName(), err, "Error while closing dataset " + resource);
        }
        ignoreEvents = false;
    }

    // I_DataSetListener

    private static Resource toResource(I_DataSet dataSet) {
        try {
            DataSetDescription desc = dataSet.getDataSetDescription();
            String name = desc.getUserName();
            if (name == null)
                name = desc.getDataSetName();
            String storageType = desc.getStorageFormat();
            if (storageType == null)
                storageType = "";
            String dataType = desc.getDataType();
            if (dataType == null)
                dataType = "";
            long size = desc.getResourceSize();
            Resource r = new Resource(name, storageType, dataType, dataSet
                    .getDataSetName(), new ResourceLocation(dataSet
                    .getDataSetLocation()));
            r.setSize(size);
            return r;
        } catch (Exception err) {
            String storageType = DataSetDescription.getDefaultStorageFormat(dataSet.getDataSetName());
            String name = DataSetDescription.getDefaultUserName(dataSet.getDataSetName());
            return new Resource(name, storageType, "", dataSet.getDataSetName(),
                    new ResourceLocation(dataSet.getDataSetLocation()));
        }
    }

    /**
     * Called when a dataSet has been opened. Adds a resource for it to the
     * resource list if it is not there yet.
     */
    public void openedDataSet(I_DataSet dataSet) {
        if (ignoreEvents)
            return;
        Resource resource = toResource(dataSet);
        // Raised so the added callback this triggers returns immediately. The contains check skips
        // adding when an equal resource is already listed.
        updatingResources = true;
        if (!resourceList.contains(resource)) {
            resourceList.add(resource);
        }
        updatingResources = false;
    }

    public void closingDataSet(I_DataSet dataSet) {

    }

    /**
     * Called when a dataSet has been closed. Removes the resource with this
     * dataSet name from the resource list.
     */
    public void closedDataSet(String dataSetName) {
        if (ignoreEvents)
            return;
        Resource resource = null;
        // The loop stops at the first resource whose dataset name matches. Only that entry is
        // removed, and nothing changes when no name matches.
        Resource[] resources = resourceList.get();
        for (Resource r : resources) {
            if (r.getDataSetName().equals(dataSetName)) {
                resource = r;
                break;
            }
        }
        if (resource == null)
            return;
        updatingResources = true;
        resourceList.remove(resource);
        updatingResources = false;
    }

    public void copiedDataSet(I_DataSet srcDataSet, I_DataSet newDataSet) {

    }

    public void changedDataSet(I_DataSet dataSet) {
    }

    /**
     * The message and title are looked up in Settings under the two add-failed keys, each with an
     * English fallback, and shown over the side panel's parent window.
     */
    private void showAddFailedDialog() {
        String msgText = Settings.getLanguage("resourcebrowser.add.failed.message", "Failed to add the resource");
        String msgTtl = Settings.getLanguage("resourcebrowser.add.failed.title", "Add Resource");
        MessageDialog.showErrorDialog(browserSidePanel.getParentWindow(), msgText, msgTtl);
    }

    /**
     * Gets the server connection from the connection list.  If a connection was not found,
     * then it  generates a new one.
     *
     * @param resourceLocation location of the server.
     * @param orbitServerConnectionList List of connections.
     * @return I_ServerConnection.
     */
    private I_ServerConnection getServerConnection(ResourceLocation resourceLocation, ServerConnectionList orbitServerConnectionList)   {
        // An unlisted connection is created and logged on through the panel component, then added
        // to the location tree only on success. A listed one is logged on again with the parent
        // window. If either logon fails, the dialog is shown and null is returned.
        I_ServerConnection serverConnection = orbitServerConnectionList.find(resourceLocation);
        if (serverConnection == null) {
            try{
                serverConnection = ServerConnection.create(browserSidePanel.getOrbitClient(), resourceLocation.getType(), resourceLocation.getName(), resourceLocation.getLocation(), null);
                if (serverConnection.logon(browserSidePanel.getComponent(), resourceLocation.getName(), true, true))  {
                    browserSidePanel.getResourceLocationTree().addServerConnection(serverConnection);
                }  else  {
                    showAddFailedDialog();
                    serverConnection = null;
                }
            } catch (Exception e) {
                Message.printError(OrbitClientResourceListSidePanel.class.getSimpleName(), "Exception while generating server connection.");
            }
        }  else  {
            if (!serverConnection.logon(browserSidePanel.getParentWindow(), resourceLocation.getName())) {
                showAddFailedDialog();
                serverConnection = null;
            }
        }
        return serverConnection;
    }

    /**
     * Opens the dataset of a server resource (EOS, WMS, WFS or WMTS) through a server connection.
     *
     * @param resource Resource to be added.
     * @param connectionList  Connection list.
     * @return I_DataSet, or null if it could not be opened.
     * @throws Exception Any exception.
     */
    private I_DataSet openResourceDataSet(Resource resource, ServerConnectionList connectionList) throws Exception {
        I_ServerConnection serverConnection = null;
        I_DataSet dataSet = null;
        ResourceLocation additionalLocation = resource.getLocation();
        DataSetLocation proxyDataSetLocation = new DataSetLocation(additionalLocation.getType(), additionalLocation.getLocation(), additionalLocation.getName());
        // If the client already holds a group for this location, a StandardConnection is built
        // from the location properties and logged on through that group. The connection list is
        // used only when no group exists.
        DataSetGroup dataSetGroup = orbitClient.findDataSetServer(proxyDataSetLocation);

        // If the client already has this server, connect through its group
        if (dataSetGroup != null) {
            Properties additionalLocationProperties = new Properties();
            additionalLocationProperties.setProperty("ServerLocation", additionalLocation.getLocation());
            additionalLocationProperties.setProperty("ServerName", additionalLocation.getName());
            additionalLocationProperties.setProperty("ServerType", ServerConnection.validateType(additionalLocation.getType()));
            serverConnection = new StandardConnection(additionalLocationProperties);
            ((StandardConnection) serverConnection).logon(dataSetGroup);
        }

        // If not we obtain it from the connection list.
        if (serverConnection == null)  {
            serverConnection = getServerConnection(additionalLocation, connectionList);
        }
        if (serverConnection == null)    {
            return null;
        }

        // The dataset must exist on the server
        DataSetLocation dataSetLocation = serverConnection.getDataSetLocation();
        String layerName = resource.getDataSetName();
        // A layer the server does not report shows the add-failed dialog and returns null instead
        // of attempting an open.
        DataSetDescription additionalDesc = serverConnection.findDataSet(layerName);
        if (additionalDesc == null) {
            showAddFailedDialog();
            return null;
        }

        // User name, password and group come from the connection's logon properties and default to
        // empty strings.
        String userName = serverConnection.getLogonPropertyMap().getProperty("UserName", "");
        String password = serverConnection.getLogonPropertyMap().getProperty("Password", "");
        String groupName = serverConnection.getLogonPropertyMap().getProperty("GroupName", "");

        dataSet = orbitClient.openDataSet(layerName, dataSetLocation , userName , password , groupName);

        return dataSet;
    }
}
