/*
 * Presents a fixed array of server datasets to one logged-in user as a dataset group. Name lookups
 * ignore case and return new per-user wrappers whose edit right combines the server-wide editable
 * switch with the permission entry matching the user's groups, name and workspace. Operations run
 * only after every dataset they name resolves, and rendering draws one layer at a time so a
 * failing layer is logged and skipped. Opening or closing datasets and closing the group always
 * throw, and close nulls every field, so it must be the last call.
 */
package com.torvibex.orbitx.server.data;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbitx.server.OrbitServerContext;
import com.torvibex.orbitx.server.config.DataSetPermission;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Dataset group exposing the server datasets to a logged-in user.
 */
public final class UserDataManager implements DataSetGroup {
    
    /**
     * Supplies the server-wide editable switch that gates every edit permission computed here.
     */
    private OrbitServerContext serverContext;
    
    /**
     * Source of the user name, group names and workspace used for permission lookups.
     */
    private Login login;
    
    /**
     * Stored as given by the constructor, not copied, so its order is the order of every list this
     * group returns.
     */
    private EOSDataSet[] dataSets;
    
    /**
     * Creates a new dataset group for the given user.
     * @param serverContext Server context.
     * @param login User login information.
     * @param dataSets Server datasets.
     */
    UserDataManager(OrbitServerContext serverContext, Login login, EOSDataSet[] dataSets) {
        this.serverContext = serverContext;
        this.login = login;
        this.dataSets = dataSets;
    }
    
    /**
     * Closes this user data manager, that is,
     * releases its references.
     */
    public void close() {
        // After this, getDataSets returns null, so find, listDataSets, getLocations and the list
        // methods throw NullPointerException.
        serverContext = null;
        login = null;
        dataSets = null;
    }
    
    /**
     * Gets the associated dataset list.
     * @return Associated dataset list.
     */
    public EOSDataSet[] getDataSets() {
        return dataSets;
    }
    
    /**
     * Gets the distinct dataset locations.
     * @return Dataset locations.
     */
    public DataSetLocation[] getLocations() {
        // Duplicates are detected with same() rather than equals, keeping first-seen order; for
        // datasets at locations A, B, A the result is [A, B].
        ArrayList<DataSetLocation> locations = new ArrayList<DataSetLocation>();
        for (EOSDataSet dataSet : getDataSets()) {
            DataSetLocation location = dataSet.getLocation();
            
            boolean found = false;
            for (DataSetLocation l : locations) {
                if (l.same(location)) {
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                locations.add(location);
            }
        }
        // With no datasets this returns an empty array.
        return locations.toArray(new DataSetLocation[0]);
    }
    
    /**
     * Finds the dataset with the given name.
     * @param name Dataset name.
     * @param renew Set to TRUE for renewing the dataset access time.
     * @return EOS wrapped dataset related to the given dataset name or null
     *      if it cannot be found.
     */
    public EOSDataSet find(String name, boolean renew) {
        for (EOSDataSet dataSet : getDataSets()) {
            // The match ignores case, as the datasets are opened by name ignoring case, and the
            // first dataset with the name wins. A null name matches nothing, so it logs the warning
            // and returns null.
            if (dataSet.getDataSetName().equalsIgnoreCase(name)) {
                if (renew) {
                    dataSet.updateAccessTime();
                }
                return dataSet;
            }
        }
        // A missing dataset is only logged here; callers must handle the null, as getDataSet does
        // by throwing.
        Message.printWarning("UserDataManager", "Dataset '" + name + "' not found in " + getDataSets().length + " datasets");
        return null;
    }
    
    /**
     * Finds the dataset with the given name, renewing its access time.
     * @param name Dataset name.
     * @return EOS dataset wrapper, or null if it cannot be found.
     */
    public EOSDataSet find(String name) {
        // Every plain lookup, including those made through findDataSet, getDataSet and
        // runOperation, refreshes the access time of the dataset found.
        return find(name, true);
    }
    
    /**
     * Checks if the user has editing permission on the dataset.
     * @param dataSet Dataset to be checked.
     * @return TRUE if the user has editing permission.
     */
    private boolean hasEditPermission(EOSDataSet dataSet) {
        // Both conditions must hold for editing: the server allows edits and a permission entry
        // exists for this user.
        boolean editable = serverContext.areDataSetsEditable();
        String[] groups = login.getUserGroupNames();
        String user = login.getUserName();
        Workspace workspace = login.getWorkspace();
        
        // For example, an editable server with no entry for the user gives false, and an entry
        // marked editable on a non-editable server also gives false.
        DataSetPermission permission = dataSet.getPermissionList().find(dataSet.getDataSetName(), groups, user, workspace);
        if (permission != null && editable) {
            return permission.isEditable();
        }
        return false;
    }
    
    // ---------------------------
    // DataSetGroup implementation
    // ---------------------------
    
    public DataSetLocation getLocation() {
        // The datasets may sit at several locations, as getLocations shows, so the group as a
        // whole reports none.
        return null;
    }
    
    public DataSet[] listDataSets() throws Exception {
        EOSDataSet[] datasets = getDataSets();
        DataSet[] wrappers = new DataSet[datasets.length];
        for (int i = 0; i < wrappers.length; i++) {
            EOSDataSet dataSet = datasets[i];
            // Only the second flag varies per user; the first and third are always false for these
            // wrappers.
            DataSetPermissions permissions = new DataSetPermissions(false, hasEditPermission(dataSet), false);
            // Wrappers are rebuilt on each call, so a permission change is seen by the next
            // listing.
            wrappers[i] = new UserDataSet(dataSet, permissions);
        }
        return wrappers;
    }
    
    public DataSet findDataSet(String name) throws Exception {
        EOSDataSet dataSet = find(name);
        if (dataSet == null) {
            return null;
        }
        // Permissions are computed per call, the same way as in listDataSets.
        DataSetPermissions permissions = new DataSetPermissions(false, hasEditPermission(dataSet), false);
        return new UserDataSet(dataSet, permissions);
    }
    
    public DataSet getDataSet(String name) throws Exception {
        // Unlike findDataSet, a missing name is an error here rather than a null result.
        DataSet dataSet = findDataSet(name);
        if (dataSet == null) {
            throw new RuntimeException("UserDataManager : Dataset '" + name + "' not found");
        }
        return dataSet;
    }
    
    public DataSet openDataSet(String name) throws Exception {
        throw new RuntimeException("UserDataManager : The orbit server does not allow opening datasets");
    }
    
    public DataSet openDataSetWithPermissions(String name, DataSetPermissions permissions) throws Exception {
        throw new RuntimeException("UserDataManager : The orbit server does not allow opening datasets");
    }
    
    public void closeDataSet(String name) throws Exception {
        throw new RuntimeException("UserDataManager : The orbit server does not allow closing datasets");
    }
    
    public DataSetOperationResult runOperation(DataSetOperation dataSetOperation) throws Exception {
        String[] dataSetNames = dataSetOperation.getDataSetNames();
        
        // An operation naming no dataset cannot be resolved against this group, so it is rejected
        // before it runs.
        if (dataSetNames == null || dataSetNames.length == 0) {
            throw new RuntimeException("UserDataManager : Missing dataset specification for operation '" + dataSetOperation.getClass().getName() + "'");
        }
        
        for (int i = 0; i < dataSetNames.length; i++) {
            // All names are checked before anything runs, so one unknown name stops the whole
            // operation; each lookup also renews that dataset's access time.
            DataSet dataSet = findDataSet(dataSetNames[i]);
            if (dataSet == null) {
                throw new RuntimeException("UserDataManager : Dataset '" + dataSetNames[i] + "' not found for running operation '" + dataSetOperation.getClass().getName() + "'");
            }
        }
        
        // The operation receives this group, so its own lookups go through the same
        // case-insensitive matching and per-user wrappers.
        return dataSetOperation.runOperation(this);
    }
    
    public void render(String dataSetName, ViewDefinition viewDefinition, LayerList layerList, ViewGraphics viewGraphics) throws Exception {
        // Render all layers separately
        for (int i = layerList.size() - 1; i >= 0; i--) {
            final ViewGraphics f_viewGraphics = viewGraphics;
            final ViewDefinition f_viewDefinition = viewDefinition;
            final Layer f_layer = layerList.get(i);
            final UserDataManager f_group = this;
            
            try {
                LayerList oneLayerList = new LayerList();
                oneLayerList.add(f_layer);
                // A fresh render manager per layer, built for the view and given the server render
                // monitor; it is handed this group, so data reaches it through the user's
                // wrappers.
                RenderManager renderManager = RenderManager.createForView(f_viewDefinition);
                renderManager.setMonitor(com.torvibex.orbitx.server.render.RenderManager.getRenderMonitor());
                renderManager.render(f_group, oneLayerList, f_viewGraphics);
            } catch (Exception e) {
                Message.printError("UserDataManager", e, "Error while rendering layer");
            }
        }
    }
    
    public void renderDisplayBuffer(String dataSetName, RenderManager renderManager, ViewDefinition viewDefinition, LayerList layerList, DisplayBuffer displayBuffer, TreeMap<String, Object> layerProperties) throws Exception {
        // Render all layers separately
        for (int i = layerList.size() - 1; i >= 0; i--) {
            final TreeMap<String, Object> f_layerProperties = layerProperties;
            final DisplayBuffer f_displayBuffer = displayBuffer;
            final ViewDefinition f_viewDefinition = viewDefinition;
            final Layer f_layer = layerList.get(i);
            final UserDataManager f_group = this;
            
            try {
                LayerList oneLayerList = new LayerList();
                oneLayerList.add(f_layer);
                // The manager is created here for each layer, with the server render monitor
                // attached, like the one in render.
                RenderManager innerRenderManager = RenderManager.createForView(f_viewDefinition);
                innerRenderManager.setMonitor(com.torvibex.orbitx.server.render.RenderManager.getRenderMonitor());
                innerRenderManager.renderDisplayBuffer(f_group, oneLayerList, f_displayBuffer, f_layerProperties);
            } catch (Exception e) {
                Message.printError("UserDataManager", e, "Error while rendering layer");
            }
        }
    }
    
    public DataSetDescription[] listAllDescriptions() throws Exception {
        // Reads the field directly, so the result has one entry per dataset in array order, with
        // no per-user filtering.
        DataSetDescription[] descriptions = new DataSetDescription[dataSets.length];
        for (int i = 0; i < dataSets.length; i++) {
            descriptions[i] = dataSets[i].getDataSetDescription();
        }
        return descriptions;
    }
    
    public DataSetPermissions[] listAllPermissions() throws Exception {
        // These are each dataset's own permissions, not the per-user ones that listDataSets and
        // findDataSet build.
        DataSetPermissions[] permissions = new DataSetPermissions[dataSets.length];
        for (int i = 0; i < dataSets.length; i++) {
            permissions[i] = dataSets[i].getDataSetPermissions();
        }
        return permissions;
    }
    
    public void closeGroup() throws Exception {
        throw new RuntimeException("UserDataManager : The orbit server dataset group cannot be closed");
    }
    
    public void adjustViewDefinition(ViewDefinition viewDefinition, LayerList layerList) throws Exception {
        // An area already set on the view is kept as is; only a view without one gets a box
        // computed from the data.
        if (viewDefinition.hasSystemArea()) {
            return;
        }
        
        SpatialBounds spatialBounds = new SpatialBounds();
        for (EOSDataSet dataSet : getDataSets()) {
            // Only datasets that the layer list refers to contribute to the box.
            if (!layerList.checkDataSet(dataSet.getDataSetName())) {
                continue;
            }
            spatialBounds.add(dataSet.getBounds());
        }
        // If no dataset matched, the bounds stay invalid and the view is left without an area; the
        // view's orientation is kept when the box is set.
        if (spatialBounds.isValid()) {
            viewDefinition.setBoxSystemArea(spatialBounds.getMinX(), spatialBounds.getMinY(), spatialBounds.getMaxX(), spatialBounds.getMaxY(), viewDefinition.getOrientation());
        }
    }
}
