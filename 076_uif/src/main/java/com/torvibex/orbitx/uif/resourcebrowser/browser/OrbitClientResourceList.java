/*
 * Keeps the client's open datasets and a browser resource list in step in both directions. Adding,
 * removing or clearing resources opens or closes datasets on the client, and datasets the client
 * opens or closes add or remove matching resources. Two flags stop each direction from echoing
 * back: ignoreEvents mutes client callbacks while this class drives the client, and
 * updatingResources mutes list callbacks while it edits the list. EOS, WMS and WFS resources open
 * through a server connection, and other types open directly by name and location. close detaches
 * both listeners.
 */
package com.torvibex.orbitx.uif.resourcebrowser.browser;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.StandardConnection;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceFileServer;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.Properties;

/** Class used to synchronize the OrbitClient with the resource list. */
final class OrbitClientResourceList implements I_DataSetListener, ResourceList.Listener {

    private I_OrbitClient orbitClient;
    private ResourceList resourceList;
    private Browser browser;
    /**
     * True while this class opens or closes datasets itself, so openedDataSet and closedDataSet
     * skip the events this causes instead of editing the list a second time.
     */
    private boolean ignoreEvents;
    /**
     * True while this class edits the resource list after a client event, so added, removed and
     * cleared return early rather than reopening or reclosing that dataset.
     */
    private boolean updatingResources;

    OrbitClientResourceList(I_OrbitClient orbitClient,
                            ResourceList resourceList, Browser browser) {
        this.orbitClient = orbitClient;
        this.resourceList = resourceList;
        this.browser = browser;
        this.orbitClient.addDataSetListener(this);
        this.resourceList.addListener(0, this);
    }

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
        // A clear caused by this class's own list edits is not passed on to the client.
        if (updatingResources)
            return;
        ignoreEvents = true;
        // Reads the first dataset that has not failed to close, because each successful close
        // shifts the remaining datasets down.
        int index = 0;
        // The count is read again on every pass because each successful close shrinks it. Example:
        // with three datasets whose first close always fails, index moves to 1 after that failure.
        // The other two then close at index 1, and the loop stops with one dataset left.
        while (orbitClient.getDataSetCount() > index) {
            // This is the count before the attempt. The catch compares it with the new count to
            // tell whether the failing close still removed its dataset.
            int count = orbitClient.getDataSetCount();
            try {
                String name = orbitClient.getDataSet(index).getDataSetName();
                orbitClient.closeDataSet(name);
            } catch (Exception err) {
                Message.printError(OrbitClientResourceList.class.getSimpleName(), err,
                        "Error while closing dataset");
                // A dataset removed before its close failed has already shifted the rest down.
                if (orbitClient.getDataSetCount() >= count)
                    index++;
            }
        }
        ignoreEvents = false;
    }

    public void changed(ResourceList resources, Resource resource) {
        Message.printWarning(OrbitClientResourceList.class.getSimpleName(),
                "TODO : Implement changed() ");
    }

    public boolean canAdd(ResourceList resources, Resource resource) {
        if (updatingResources)
            return true;
        return true;
    }

    /**
     * Opens the dataset for a resource just put in the list. If the client already has a dataset
     * of that name, it does nothing. The outcome is only logged, and this method leaves the
     * resource in the list even when opening fails.
     */
    public void added(ResourceList resources, Resource resource) {
        if (updatingResources)
            return;
        try {
            String name = resource.getDataSetName();
            I_DataSet dataSet = orbitClient.findDataSet(name);
            if (dataSet != null)
                return;
            // Set only after the duplicate check, so the early return above never touches the
            // flag. The catch below keeps an opening error from skipping the reset at the end.
            ignoreEvents = true;
            Message.print(OrbitClientResourceList.class.getSimpleName(), "Opening dataset '" + resource.getDataSetName() + "'");

            // Context-share resources are resolved to the dataset name to open first
            if (resource.getDataSetName().startsWith("context-share:")) {
                // The handler class is loaded by reflection and asked to resolve the name. Its
                // result replaces the resource's dataset name, so every open below uses the
                // resolved name.
                ResourceFileServer resourceFileServer = (ResourceFileServer) Class.forName("com.torvibex.platform.bentley.contextshare.ContextShareResource").newInstance();
                resource.setDataSetName(resourceFileServer.openResource(resource.getDataSetName(), true, true));
            }

            // The location type picks the route by a case-sensitive comparison: EOS uses the
            // browser's EOS connection list, WMS and WFS share its OGC list, and any other type
            // opens directly.
            if (resource.getLocation().getType().equals("EOS")) {
                dataSet = openResourceDataSet(resource, browser.getEOS().getOrbitServerConnectionList());
            } else
                if (resource.getLocation().getType().equals("WMS"))    {
                    dataSet = openResourceDataSet(resource, browser.getOGC().getOrbitServerConnectionList());
            } else
                if (resource.getLocation().getType().equals("WFS"))   {
                    dataSet = openResourceDataSet(resource, browser.getOGC().getOrbitServerConnectionList());
            } else {
                ResourceLocation resourceLocation = resource.getLocation();
                DataSetLocation location = new DataSetLocation(resourceLocation.getType(), resourceLocation.getLocation(), resourceLocation.getName());
                String dataSetName = resource.getDataSetName();
                String placeholderName;
                // Because && short-circuits, placeholderName is assigned only when the name ends
                // with a placeholder. Only such names whose replaced form passes the GL check open
                // through GLUtils. Every other name falls through to a plain open with null
                // credentials.
                if (GLUtils.endsWithPlaceholder(dataSetName) && GLUtils.isGLDataSet(placeholderName = GLUtils.replacePlaceHolder(dataSetName))) {
                    dataSet = GLUtils.openPlaceholderDataSet(orbitClient, placeholderName);
                }
                else
                    dataSet = orbitClient.openDataSet(dataSetName, location, null, null,null);
            }
            if (dataSet == null)    {
                Message.printError(OrbitClientResourceList.class.getSimpleName(), "Unable to open dataset " + resource);
            }
        } catch (Exception ex) {
            Message.printError(OrbitClientResourceList.class.getSimpleName(), ex, "Error while opening dataset " + resource);
        }

        ignoreEvents = false;
    }

    public boolean canRemove(ResourceList resources, Resource resource) {
        return true;
    }

    /**
     * Closes the dataset behind a removed resource. If the client has no dataset of that name,
     * nothing is closed and the flag is never set.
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
            Message.printError(OrbitClientResourceList.class.getSimpleName(), err,
                    "Error while closing dataset " + resource);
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
        // The flag makes the resulting added callback return without reopening this dataset. The
        // contains check avoids a second entry when the list already holds an equal resource.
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
        // Takes the first resource whose dataset name equals the closed name. If several share
        // that name, only the first is removed; if none matches, the list is unchanged.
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

    private void showAddFailedDialog() {
        String msgText = Settings.getLanguage("resourcebrowser.add.failed.message", "Failed to add the resource");
        String msgTtl = Settings.getLanguage("resourcebrowser.add.failed.title", "Add Resource");
        MessageDialog.showErrorDialog(browser.getParentWindow(), msgText, msgTtl);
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
        // A connection not in the list is created and logged on with the browser component. It is
        // added to the location tree only if that logon succeeds. A listed connection is logged on
        // again against the parent window. If either logon fails, the add-failed dialog is shown
        // and null is returned.
        I_ServerConnection serverConnection = orbitServerConnectionList.find(resourceLocation);
        if (serverConnection == null) {
            try{
                serverConnection = ServerConnection.create(browser.getOrbitClient(), resourceLocation.getType(), resourceLocation.getName(), resourceLocation.getLocation(), null);
                if (serverConnection.logon(browser.getComponent(), resourceLocation.getName(), true, true))  {
                    browser.getResourceLocationTree().addServerConnection(serverConnection);
                }  else  {
                    showAddFailedDialog();
                    serverConnection = null;
                }
            } catch (Exception e) {
                Message.printError(OrbitClientResourceList.class.getSimpleName(), "Exception while generating server connection.");
            }
        }  else  {
            if (!serverConnection.logon(browser.getParentWindow(), resourceLocation.getName())) {
                showAddFailedDialog();
                serverConnection = null;
            }
        }
        return serverConnection;
    }

    /**
     * Opens the dataset of a server resource (EOS, WMS or WFS) through a server connection.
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
        // A non-null group means the client already knows a server at this location. A
        // StandardConnection is then built from the location's address, name and validated type,
        // and logged on through that group instead of through the connection list.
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
        // The layer must exist on the server before it is opened; if it is missing, the dialog is
        // shown and null is returned.
        DataSetDescription additionalDesc = serverConnection.findDataSet(layerName);
        if (additionalDesc == null) {
            showAddFailedDialog();
            return null;
        }

        // The credentials come from the connection's logon properties, each empty when absent.
        // They are passed with the connection's dataset location to open the layer by name.
        String userName = serverConnection.getLogonPropertyMap().getProperty("UserName", "");
        String password = serverConnection.getLogonPropertyMap().getProperty("Password", "");
        String groupName = serverConnection.getLogonPropertyMap().getProperty("GroupName", "");

        dataSet = orbitClient.openDataSet(layerName, dataSetLocation , userName , password , groupName);

        return dataSet;
    }
}
