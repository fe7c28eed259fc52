package com.torvibex.orbitx.server.data;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.WrapperDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.system.dataset.operation.SaveDataSetOperation;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbitx.server.config.DataSetDeclaration;
import com.torvibex.orbitx.server.config.DataSetPermissionList;
import com.torvibex.orbitx.server.config.RemoteDataSetDeclaration;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;
import java.util.TreeMap;

/**
 * A remote dataset managed by the orbit server.
 * The real dataset is held by a dataset group; this class wraps it and
 * delegates most calls to the dataset of the same name in that group.
 */
final class EOSRemoteDataSet extends WrapperDataSet implements EOSDataSet {

    // Declaration of the remote dataset
    private RemoteDataSetDeclaration declaration;

    // DataSet group to which the dataset belongs to
    private DataSetGroup group;

    // Location of the dataset
    private DataSetLocation location;

    // Current-system time when the dataset was last accessed
    private long accessTime;

    // If the dataset has changed since its last save
    private boolean changed;

    /**
     * Creates a new wrapper dataset to the given dataset.
     * @param declaration Declaration of the remote dataset
     * @param group The dataset group holding the real dataset
     * @param location Dataset location
     */
    EOSRemoteDataSet(RemoteDataSetDeclaration declaration, DataSetGroup group, DataSetLocation location) {
        // The three references are stored as passed; the access time starts at 0 and the changed
        // flag at false until a caller sets them.
        this.declaration = declaration;
        this.group = group;
        this.location = location;
    }

    /**
     * Gets the remote wrapped dataset.
     * @return Wrapped dataset.
     * @exception Exception Could not get the dataset by its name.
     */
    protected DataSet getWrappedDataSet() throws Exception {
        // The real dataset is looked up by name in the group on every call and never cached here.
        // A dataset the group no longer knows makes each delegating method fail with the group's
        // exception.
        return group.getDataSet(getDataSetName());
    }

    /**
     * Gets the remote dataset name.
     * @return Dataset name.
     */
    public String getDataSetName() {
        return declaration.getName();
    }

    /**
     * Gets the dataset description.
     * This is a copy of the actual description, the copy can be modified safely.
     * @return Dataset description.
     * @exception Exception Could not get the dataset description.
     */
    public DataSetDescription getDataSetDescription() throws Exception {
        // Same per-call lookup by name as getWrappedDataSet, so the description always reflects
        // the group's current dataset.
        DataSet dataSet = group.getDataSet(getDataSetName());
        // The copy is taken before the user name is changed, so the description held by the
        // group's dataset is never altered by this wrapper.
        DataSetDescription description = dataSet.getDataSetDescription().copy();
        // The user name always comes from the server declaration, replacing the one reported by
        // the group's dataset.
        description.setUserName(declaration.getUserName());
        return description;
    }

    /**
     * Sets the dataset description.
     * Setting a description is not allowed by the orbit server.
     * @param description The dataset description
     * @exception Exception Always thrown.
     */
    public void setDataSetDescription(DataSetDescription description) throws Exception {
        // A RuntimeException is thrown, so callers see it even where they only expect the declared
        // Exception.
        throw new RuntimeException("EOSRemoteDataSet : Setting a dataset description is not allowed by the orbit server");
    }

    /**
     * Gets the dataset permissions.
     * @return Dataset permissions.
     * @exception Exception Could not get the dataset permissions.
     */
    public DataSetPermissions getDataSetPermissions() throws Exception {
        // These permissions come from the group's dataset, not from the declaration's permission
        // list returned by getPermissionList.
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getDataSetPermissions();
    }

    //////////////////
    // Model access //
    //////////////////

    /**
     * Gets the model definitions of the dataset.
     * @return Dataset models.
     * @exception Exception Could not get the model definitions.
     */
    public ModelDefinition[] getModelDefinitions() throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getModelDefinitions();
    }

    /**
     * Gets a model definition of the dataset.
     * @param modelId Model id.
     * @return Model definition.
     * @exception Exception Could not get the model definition.
     */
    public ModelDefinition getModelDefinition(long modelId) throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getModelDefinition(modelId);
    }

    /**
     * Gets the number of objects contained in the dataset.
     * @return Number of objects.
     * @exception Exception Could not get the number of objects for the dataset.
     */
    public long getObjectCount() throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getObjectCount();
    }

    /**
     * Gets the number of objects contained in the specified model.
     * @param modelId Model id.
     * @return Number of objects.
     * @exception Exception Could not get the number of objects for the model.
     */
    public long getModelObjectCount(long modelId) throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getModelObjectCount(modelId);
    }

    /**
     * Gets the system bounds area of the dataset, its global area.
     * @return System bounds for all the objects in the dataset.
     * @exception Exception Could not compute the system bounds.
     */
   public SpatialBounds getBounds() throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getBounds();
   }

    /**
     * Gets the system bounds area of the given model.
     * @param modelId Model id.
     * @return System bounds for all the objects in the model.
     * @exception Exception Could not compute the system bounds.
     */
    public SpatialBounds getModelBounds(long modelId) throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getModelBounds(modelId);
    }

    /**
     * Gets a model iterator over the dataset.
     * Not possible on a remote dataset.
     * @param modelId Id of the model to be returned.
     * @param viewDefinition View definition.
     * @param needSpatials Spatial information flag.
     * @param needAttributes Attribute information flag.
     * @param attributeList Attribute list.
     * @return Never returns.
     * @exception Exception Always thrown.
     */
    public ModelIterator getModel(long modelId,
                                  ViewDefinition viewDefinition,
                                  boolean needSpatials,
                                  boolean needAttributes,
                                  AttributeNameList attributeList) throws Exception {
        // Model iteration is never served here. Callers must use the getObjects variants, which
        // delegate to the group.
        throw new RuntimeException("EOSRemoteDataSet : Getting model data is not possible on a remote dataset");
    }

    /**
     * Gets an iterator for the specified objects set.
     * Not possible on a remote dataset.
     * @param modelId Model id.
     * @param objectIdRestriction Object id selection.
     * @param spatialRestriction Spatial selection of objects.
     * @param attributeRestriction Attribute selection of objects.
     * @param needSpatials Spatial information flag.
     * @param needAttributes Attribute information flag.
     * @param attributeList Attribute list.
     * @return Never returns.
     * @exception Exception Always thrown.
     */
    public ModelIterator getModel(long modelId,
                                  ObjectIdRestriction objectIdRestriction,
                                  SpatialRestriction spatialRestriction,
                                  AttributeRestriction attributeRestriction,
                                  boolean needSpatials,
                                  boolean needAttributes,
                                  AttributeNameList attributeList) throws Exception {
        // Same rule as the view-based variant: every restriction-based iteration request fails.
        throw new RuntimeException("EOSRemoteDataSet : Getting model data is not possible on a remote dataset");
    }

    /**
     * Gets an array of objects given their ids and a view definition.
     * @param modelId Model id.
     * @param objectIds Object ids.
     * @param viewDefinition View definition.
     * @return Spatial information objects.
     * @exception Exception Could not get the objects.
     */
    public SpatialInformationObject[] getObjects(long modelId, long[] objectIds, ViewDefinition viewDefinition) throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getObjects(modelId, objectIds, viewDefinition);
    }

    /**
     * Gets an array of objects given an attribute restriction and a view definition.
     * @param modelId Model id.
     * @param expression Expression.
     * @param viewDefinition View definition.
     * @return Spatial information objects.
     * @exception Exception Could not get the objects.
     */
    public SpatialInformationObject[] getObjects(long modelId, AttributeRestriction expression, ViewDefinition viewDefinition) throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getObjects(modelId, expression, viewDefinition);
    }

    /**
     * Gets the objects matching the given restrictions.
     * @param modelId Model id.
     * @param objectIdRestriction Object id selection.
     * @param spatialRestriction Spatial selection of objects.
     * @param attributeRestriction Attribute selection of objects.
     * @return Spatial information objects.
     * @exception Exception Could not get the objects.
     */
    public SpatialInformationObject[] getObjects(long modelId, ObjectIdRestriction objectIdRestriction, SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction) throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getObjects(modelId, objectIdRestriction, spatialRestriction, attributeRestriction);
    }


    ////////////////////////////////////////////
    // Changes apply (buffer) and persistence //
    ////////////////////////////////////////////

    /**
     * Checks if changes can be applied to the dataset.
     * @return TRUE if changes can be applied.
     * @exception Exception Could not check for the dataset changes.
     */
    public boolean canApplyChanges() throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.canApplyChanges();
    }

    /**
     * Applies the given changes to the dataset.
     * @param changeList List of changes to be applied.
     * @param undoChanges Set to TRUE to buffer this change list.
     * @param statusList Returned status list indicating the problem(s) during change application.
     * @return The undo change list.
     * @exception Exception Could not apply the changes!
     */
    public DataSetChangeList applyChanges(DataSetChangeList changeList, boolean undoChanges, StatusList statusList) throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.applyChanges(changeList, undoChanges, statusList);
    }

    /**
     * Checks if the dataset contents can be set.
     * @return Always FALSE.
     * @exception Exception Could not check the dataset content.
     */
    public boolean canSetContent() throws Exception {
        // Kept in line with setContent, which always throws.
        return false;
    }

    /**
     * Sets the contents of the dataset with the contents of the given dataset.
     * Setting a content is not allowed by the orbit server.
     * @param dataSet New content of the dataset.
     * @param undoChanges Set to TRUE to buffer this change list.
     * @param statusList Returned status list.
     * @exception Exception Always thrown.
     */
    public void setContent(DataSet dataSet, boolean undoChanges, StatusList statusList) throws Exception {
        throw new RuntimeException("EOSRemoteDataSet : Setting the content of a dataset is not allowed by the orbit server");
    }

    ////////////////////////////////////////
    // Legend and additional information  //
    ////////////////////////////////////////

    /**
     * Gets the rendering legend.
     * @return Rendering legend configuration options.
     * @exception Exception Could not get the rendering legend.
     */
    public Legend getLegend() throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getLegend();
    }

    /**
     * Sets the rendering legend.
     * Setting a legend is not allowed by the orbit server.
     * @param renderLegend Rendering legend configuration options.
     * @exception Exception Always thrown.
     */
    public void setLegend(Legend renderLegend) throws Exception {
        throw new RuntimeException("EOSRemoteDataSet : Setting a legend is not allowed by the orbit server");
    }

    /**
     * Gets the name of the resource associated to the dataset.
     * @return Resource name.
     * @exception Exception Could not name the dataset.
     */
    public String getResourceName() throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getResourceName();
    }

    /**
     * Gets the resource info associated with this dataset.
     * @return Resource info for accessing the dataset.
     * @exception Exception Could not get the resource info.
     */
    public Properties getResourceInfo() throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getResourceInfo();
    }

    /**
     * Gets the resource descriptor associated with this dataset.
     * @return Dataset resource descriptor.
     * @exception Exception Cannot get the dataset resource descriptor.
     */
    public ResourceDescriptor getResourceDescriptor() throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getResourceDescriptor();
    }

    /**
     * Gets the attribute table manager for this dataset.
     * @return Dataset attribute tables.
     * @exception Exception Could not get the attribute tables.
     */
    public AttributeTableManager getAttributeTableManager() throws Exception {
        DataSet dataSet = group.getDataSet(getDataSetName());
        return dataSet.getAttributeTableManager();
    }

    ////////////////////////////////////
    // DataSet persistence management //
    ////////////////////////////////////

    /**
     * Does nothing for a remote dataset.
     * @exception Exception Could not close the dataset.
     */
    public void close() throws Exception {
    }

    /**
     * Checks if the dataset is closed.
     * @return Always FALSE.
     */
    public boolean isClosed() {
        // Always reports open because close() does nothing. Only close2 asks the group to close
        // the real dataset.
        return false;
    }

    /////////////////////////////////////
    // Server side dataset information //
    /////////////////////////////////////

    /**
     * Gets the dataset location.
     * @return Dataset location.
     */
    public DataSetLocation getLocation() {
        return location;
    }

    /**
     * Gets the dataset declaration.
     * @return Dataset declaration
     */
    public DataSetDeclaration getDeclaration() {
        return declaration;
    }

    /**
     * Gets the associated permission list.
     * @return Permission list.
     */
    public DataSetPermissionList getPermissionList() {
        return declaration.getPermissionList();
    }

    /**
     * Checks if this dataset is auto-read.
     * @return Always TRUE.
     */
    public boolean isAutoRead() {
        // Always TRUE for remote datasets, whatever the declaration holds.
        return true;
    }

    /**
     * Gets the access time, the system time of the last use of the dataset.
     * @return Access time in milliseconds.
     */
    public long getAccessTime() {
        // Milliseconds since the epoch when set through updateAccessTime, or 0 if never set.
        return accessTime;
    }

    /**
     * Sets the dataset access time.
     * @param accessTime Access time in milliseconds.
     */
    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    /**
     * Sets the dataset access time to the current time.
     */
    public void updateAccessTime() {
        setAccessTime(System.currentTimeMillis());
    }

    /**
     * Saves the dataset by running a save operation on its group.
     * @exception java.lang.Exception Unable to save the dataset!
     */
    public void saveDataSet() throws Exception {
        // Saving is expressed as an operation named after this dataset and run by the group, not
        // as a call on the wrapped dataset.
        SaveDataSetOperation saveDataSetOperation = new SaveDataSetOperation(getDataSetName());
        group.runOperation(saveDataSetOperation);
    }

    /**
     * Checks the internal change flag.
     * @return TRUE if the dataset is flagged as changed.
     */
    public boolean hasChanged() {
        // Only setChanged alters this flag. applyChanges does not set it, so callers that apply
        // changes must flag them themselves.
        return changed;
    }

    /**
     * Sets the changed status.
     * @param changed New changed status.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Checks if the dataset data is loaded into memory.
     * @return Always FALSE.
     */
    public boolean isDataLoaded() {
        // No data is held by this wrapper, so it always reports nothing loaded.
        return false;
    }

    /**
     * Returns the dataset data memory size.
     * @return Always 0, no data is held here.
     */
    public long getDataMemorySize() {
        return 0;
    }

    //////////
    // Misc //
    //////////

    /**
     * Renders the given layers on the view graphics
     * through the wrapped dataset group.
     * @param dataSetGroup Dataset group.
     * @param dataSetName Dataset name to be rendered.
     * @param viewDefinition View definition for spatial filter.
     * @param layerList Layers to be rendered.
     * @param viewGraphics View graphics.
     * @exception Exception Error while rendering the layers.
     */
    public void render(DataSetGroup dataSetGroup, String dataSetName, ViewDefinition viewDefinition, LayerList layerList, ViewGraphics viewGraphics) throws Exception {
        // Rendering always runs on the group this wrapper was built with, using the dataset name
        // passed in rather than getDataSetName().
        group.render(dataSetName, viewDefinition, layerList, viewGraphics);
    }

    /**
     * Renders the given layers on a display buffer
     * through the wrapped dataset group.
     * @param group Dataset group.
     * @param dataSetName Dataset name to be rendered.
     * @param viewDefinition View definition for spatial filter.
     * @param layerList Layers to be rendered.
     * @param displayBuffer Display buffer to be filled with rendering data.
     * @param layerProperties Layer associated rendering properties.
     * @exception Exception Error while rendering the layers.
     */
    public void render(DataSetGroup group, String dataSetName, ViewDefinition viewDefinition, LayerList layerList, DisplayBuffer displayBuffer, TreeMap<String, Object> layerProperties) throws Exception {
        // A fresh render manager is built from the view definition for each call and given the
        // server's shared render monitor.
        RenderManager renderManager = RenderManager.createForView(viewDefinition);
        renderManager.setMonitor(com.torvibex.orbitx.server.render.RenderManager.getRenderMonitor());
        // The parameter named group shadows the field. The explicit this.group keeps rendering on
        // the wrapper's own group; without it the call would go to the parameter.
        this.group.renderDisplayBuffer(dataSetName, renderManager, viewDefinition, layerList, displayBuffer, layerProperties);
    }

    /**
     * Runs the given dataset operation on the wrapped dataset group.
     * @param dataSetOperation Operation to be executed.
     * @return Operation result.
     * @exception Exception Error while running the operation.
     */
    public DataSetOperationResult runOperation(DataSetOperation dataSetOperation) throws Exception {
        // The operation runs on the whole group. The dataset names carried by the operation, not
        // this wrapper, decide which datasets it touches.
        return group.runOperation(dataSetOperation);
    }

    /**
     * Closes the dataset by asking its underlying group to do that.
     * @exception Exception Could not close the dataset!
     */
    public void close2() throws Exception {
        // Unlike close(), this asks the group to close the dataset by name. Any exception the
        // group throws is passed on.
        group.closeDataSet(getDataSetName());
    }
}
