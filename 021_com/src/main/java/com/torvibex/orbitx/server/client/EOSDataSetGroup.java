package com.torvibex.orbitx.server.client;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.system.dataset.operation.GetDataSetDescriptionOperation;
import com.torvibex.orbit.system.dataset.operation.GetDataSetDescriptionResult;
import com.torvibex.orbit.system.dataset.operation.GetDataSetPermissionsOperation;
import com.torvibex.orbit.system.dataset.operation.GetDataSetPermissionsResult;
import com.torvibex.orbitx.server.request.DataSetOperationReply;
import com.torvibex.orbitx.server.request.DataSetOperationRequest;
import com.torvibex.orbitx.server.request.ListDataSetsReply;
import com.torvibex.orbitx.server.request.ListDataSetsRequest;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This class implements a data set group that maps to a data access service
 * hosted on an OrbitX EOS server.
 *
 * @see EOSDataSet
 */
public final class EOSDataSetGroup implements DataSetGroup {

    /** The data set location */
    private DataSetLocation location = null;
    
    /** The connection to the server */
    private ServerConnection connection = null;

    /** The list of available data set descriptions */
    private DataSetDescription[] descriptions = null;
    
    /** The list of available data set permissions */
    private DataSetPermissions[] permissions = null;
    
    /** The list of open data sets */
    private ArrayList<EOSDataSet> dataSets = null;


    /**
     * Creates a remote data set group to access the server behind
     * the given connection.
     *
     * @param location the data set location
     * @param connection the connection to the server
     * @throws Exception if an error occurs
     */
    public EOSDataSetGroup(DataSetLocation location, ServerConnection connection)
            throws Exception {
        this.location = location;
        this.connection = connection;
        // The constructor contacts the server at once. The data set list is read only here and
        // never refreshed. Descriptions and permissions are index-aligned, which openDataSet
        // relies on.
        ListDataSetsRequest request = new ListDataSetsRequest(
                this.connection.getLoginIdentifier());
        ListDataSetsReply reply = (ListDataSetsReply)
                this.connection.process(request);
        descriptions = reply.getDescriptions();
        permissions = reply.getPermissions();
        // The reply must hold a non-null descriptions array, or this line throws
        // NullPointerException.
        Message.print("EOSDataSetGroup", "Found " + descriptions.length
                + " dataset on EOS server '" + location.getLocation() + "'");
        for (int i = 0; i < descriptions.length; i++) {
            Message.print("EOSDataSetGroup", "Dataset " + i
                    + ": '" + descriptions[i].getDataSetName() + "'");
        }
        // Prepare the list of open data sets
        this.dataSets = new ArrayList<>();
    }
    
    /**
     * Gets the server connection.
     * 
     * @return serverConnection the server connection
     */
    public final ServerConnection getServerConnection() {
        return connection;
    }
    
    /**
     * Returns the data set with the provided name if it is open,
     * or null otherwise (does not attempt to open it).
     * 
     * @param name the data set name
     * @return dataSet the data set, or null if not found
     */
    private EOSDataSet findOpenDataSet(String name) {
        // Check among the opened data sets
        for (int i = 0; i < dataSets.size(); i++) {
            // Open data sets are matched ignoring case, as openDataSet searches
            // descriptions ignoring case.
            EOSDataSet dataSet = dataSets.get(i);
            if (dataSet.getDataSetName().equalsIgnoreCase(name)) {
                return dataSet;
            }
        }
        // The data set was not found, but check the case where the data set
        // declaration exists but not the actual data set
        for (int i = 0; i < descriptions.length; i++) {
            // A matching declaration only changes the logged message; null is returned either way.
            DataSetDescription description = descriptions[i];
            if (description.getDataSetName().equals(name)) {
                Message.print("EOSDataSetGroup", "Dataset '" + name
                        + "' not open (but a declaration exists) "
                        + "on EOS server '" + location.getLocation() + "'");
                return null;
            }
        }
        // Not found: report and return null
        Message.print("EOSDataSetGroup", "Dataset '" + name
                + "' not found on EOS server '" + location.getLocation() + "'");
        return null;
    }

    @Override
    public final DataSetLocation getLocation() {
        return location;
    }

    @Override
    public final DataSet[] listDataSets() throws Exception {
        // Only data sets opened through openDataSet are listed, not every description from the
        // server.
        return dataSets.toArray(new DataSet[0]);
    }

    @Override
    public final DataSet findDataSet(String name) throws Exception {
        // Never opens a data set; it returns null when the name is not open.
        return findOpenDataSet(name);
    }
    
    @Override
    public final DataSet getDataSet(String name) throws Exception {
        // Attempt to find the open data set
        DataSet dataSet = findDataSet(name);
        // If the data set does not exist: it is an error
        if (dataSet == null) {
            throw new RuntimeException("EOSDataSetGroup : Dataset '"
                    + name + "' not found");
        }
        return dataSet;
    }
    
    @Override
    public final DataSet openDataSet(String name) throws Exception {
        // Attempt to find the open data set
        EOSDataSet dataSet = findOpenDataSet(name);
        // A second open of the same name returns the existing instance and only logs a warning.
        if (dataSet == null) {
            // If the data set does not exist: open it by creating a new object
            DataSetDescription description = null;
            DataSetPermissions permission = null;
            // See if we already got the description and permissions from the reply
            int index = -1;
            for (int i = 0; i < descriptions.length; i++) {
                // The first case-insensitive match wins. Its permissions are taken from the same
                // index.
                if (descriptions[i].getDataSetName().equalsIgnoreCase(name)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                description = descriptions[index];
                permission = permissions[index];
            } else {
                // Manually request the description and permissions
                GetDataSetDescriptionOperation operation1 =
                        new GetDataSetDescriptionOperation(name);
                DataSetOperationRequest request1 =
                        new DataSetOperationRequest(connection.getLoginIdentifier(), operation1);
                DataSetOperationReply reply1 = (DataSetOperationReply) connection.process(request1);
                description = ((GetDataSetDescriptionResult) reply1.getResult()).getDescription();
                if (description == null) {
                    throw new RuntimeException("EOSDataSetGroup : Unable to "
                            + "find dataset '" + name + "' description on EOS server "
                            + location);
                }
                GetDataSetPermissionsOperation operation2 =
                        new GetDataSetPermissionsOperation(name);
                DataSetOperationRequest request2 =
                        new DataSetOperationRequest(connection.getLoginIdentifier(), operation2);
                DataSetOperationReply reply2 = (DataSetOperationReply) connection.process(request2);
                permission = ((GetDataSetPermissionsResult) reply2.getResult()).getPermissions();
                if (permission == null) {
                    throw new RuntimeException("EOSDataSetGroup : Unable to "
                            + "find dataset '" + name + "' permissions on EOS server "
                            + location);
                }
            }
            dataSet = new EOSDataSet(this, description, permission);
            // The data set joins the open list only after both description and permissions are
            // known.
            dataSets.add(dataSet);
        } else {
            // The dataset is already open, do nothing
            Message.printWarning("EOSDataSetGroup",
                    "Dataset '" + name + "' already open");
        }
        return dataSet;
    }
    
    /**
     * The data set gets the permissions from the server listing or query, whatever is passed here.
     */
    @Override
    public final DataSet openDataSetWithPermissions(String name,
            DataSetPermissions permissions) throws Exception {
        // The given permissions are ignored
        return openDataSet(name);
    }

    @Override
    public final void closeDataSet(String name) throws Exception {
        // Find the data set
        EOSDataSet dataSet = findOpenDataSet(name);
        // Closing a name that is not open only logs a warning. A found data set is removed from
        // the list, but its close() is not called, so isClosed stays false.
        if (dataSet == null) {
            Message.printWarning("EOSDataSetGroup", "Dataset '" + name + "' not found for closing");
            return;
        }
        // Remove the data set from its group
        dataSets.remove(dataSet);
    }

    @Override
    public final DataSetOperationResult runOperation(DataSetOperation operation)
            throws Exception {
        // Specific cases to warn against
        String operationName = operation.getClass().getName();
        // Matched by fully qualified class name: only that exact class triggers the warning, not
        // subclasses.
        if (operationName.equals(
                "com.torvibex.orbit.system.dataset.operation.GetModelsOperation")) {
            Message.printWarning("EOSDataSetGroup", "The client "
                    + "is requesting all object data from an EOS dataset model, potential "
                    + "performance problem, stacktrace:");
            // Prints the caller's stack trace to standard error. The operation still runs.
            Thread.dumpStack();
        }
        // Check all the data sets required by this operation
        String[] names = operation.getDataSetNames();
        // Every operation must name at least one data set.
        if (names == null || names.length == 0) {
            throw new RuntimeException("EOSDataSetGroup : Invalid dataset "
                    + "specification for operation '" + operation.getClass().getName() + "'");
        }
        boolean testFindDataSet = true;
        if (names.length == 1) {
            // A single "*" skips the open check. "*" mixed with other names is looked up literally
            // and fails.
            if (names[0].equals("*")) testFindDataSet = false;
        }
        if (testFindDataSet) {
            for (int i = 0; i < names.length; i++) {
                // Every named data set must be open in this group. Otherwise it throws before any
                // request is sent.
                if (findOpenDataSet(names[i]) == null) {
                    throw new RuntimeException("EOSDataSetGroup : Dataset '"
                            + names[i] + "' not found for running operation '"
                            + operation.getClass().getName() + "'");
                }
            }
        }
        // Perform the operation on the server
        DataSetOperationRequest request = new DataSetOperationRequest(
                connection.getLoginIdentifier(), operation);
        DataSetOperationReply reply = (DataSetOperationReply)
                connection.process(request);
        return reply.getResult();
    }

    @Override
    public final void render(String dataSetName, ViewDefinition view,
            LayerList layerList, ViewGraphics buffer) throws Exception {
        // Render failures are logged, not rethrown, so the buffer is left as the failed render
        // left it.
        try {
            Renderer.renderView(connection, dataSetName, view, layerList, buffer);
        } catch (Exception e) {
            Message.printError("EOSDataSetGroup", e, "Error while rendering");
        }
    }

    @Override
    public final void renderDisplayBuffer(String dataSetName,
            RenderManager renderManager, ViewDefinition view,
            LayerList layerList, DisplayBuffer exportBuffer,
            TreeMap<String, Object> properties) throws Exception {
        try {
            // Only mono and stereo buffers are rendered; any other DisplayBuffer type is silently
            // skipped.
            if (exportBuffer instanceof DisplayBufferMono) {
                DisplayBufferMono displayBuffer = (DisplayBufferMono) exportBuffer;
                Renderer.renderView(connection, dataSetName,
                        displayBuffer.getViewDefinition(), layerList,
                        displayBuffer.getViewBuffer());
            } else if (exportBuffer instanceof DisplayBufferStereo) {
                DisplayBufferStereo displayBuffer = (DisplayBufferStereo) exportBuffer;
                // Stereo takes two separate server renders, left then right. If the left one
                // fails, the right one is not attempted.
                Renderer.renderView(connection, dataSetName,
                        displayBuffer.getLeftViewDefinition(), layerList,
                        displayBuffer.getLeftViewBuffer());
                Renderer.renderView(connection, dataSetName,
                        displayBuffer.getRightViewDefinition(), layerList,
                        displayBuffer.getRightViewBuffer());
            }
        } catch (Exception e) {
            Message.printError("EOSDataSetGroup", e, "Error while rendering");
        }
    }

    @Override
    public final DataSetDescription[] listAllDescriptions() throws Exception {
        // Returns the internal array read at construction. listAllPermissions does the same.
        return descriptions;
    }

    @Override
    public final DataSetPermissions[] listAllPermissions() throws Exception {
        // Get the list of permissions for each dataset
        return permissions;
    }

    @Override
    public final void closeGroup() throws Exception {
        // Close the connection to the server and release the references
        if (connection != null) {
            // A failing close is logged, and the connection reference is cleared anyway.
            try {
                connection.close();
            } catch (Exception e) {
                Message.printError("EOSDataSetGroup", "Error while closing the EOS server connection");
            }
            connection = null;
        }
        // After this, listDataSets, findDataSet and openDataSet throw NullPointerException,
        // because dataSets is null.
        location = null;
        dataSets = null;
    }

}
