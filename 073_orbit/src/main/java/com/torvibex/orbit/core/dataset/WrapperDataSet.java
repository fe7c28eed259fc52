package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectDataMask;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.operation.ObjectOperation;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.memory.MemoryUser;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.UsesRemoteResources;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class is a helper for classes that just need to wrap a data set.
 * 
 * The actual wrapped data set must be obtained using classes which heritates
 * from this class.
 */
public abstract class WrapperDataSet implements DataSet, ServerDataSet, MemoryUser,
UsesRemoteResources {
    
    /**
     * Get the wrapped data set
     */
    protected abstract DataSet getWrappedDataSet () throws Exception;
    
    /**
     * Get the underlying data set
     */
    public DataSet getUnderlyingDataSet () throws Exception {
        // Unlike the delegating methods below, this skips checkOpen, so the wrapped data set is
        // returned even after it has been closed. getWrappedDataSet is called afresh here and in
        // every other method; this class keeps no reference of its own.
        return getWrappedDataSet ();
    }
    
    /**
     * Check that the wrapped dataset has not been closed.
     */
    protected void checkOpen () throws RuntimeException {
        // Both isClosed and getDataSetName look up the wrapped data set again, so a failure there
        // surfaces as a RuntimeException instead of the closed message. The exception is unchecked
        // so every delegating method can call this without widening its throws clause.
        if (isClosed())
            throw new RuntimeException ("WrapperDataSet : This dataset '"+ 
                getDataSetName () + "' has been closed");
    }    
    
    /**
     * Get the dataset name
     */
    public String getDataSetName () {
        // This must not call checkOpen. When the data set is closed, checkOpen calls this to build
        // its message, so the two would recurse until the stack overflows. As a result, the name
        // is also available on a closed data set.
        try {
            return getWrappedDataSet().getDataSetName ();
        } catch (Exception e){
            // The checked exception from getWrappedDataSet is rethrown unchecked because this
            // method declares none. checkOpen can therefore throw this error instead of its closed
            // message.
            throw new RuntimeException ("WrapperDataSet : Error while getting wrapped dataset", e);
        }
    }
    
    /**
     * Get the descriptor of the data set. This descriptor must be defined
     * when the dataset has been created.
     */
    public DataSetDescription getDataSetDescription() throws Exception {
        // Every delegating method checks first, so a closed data set fails with its name in the
        // message before the call reaches the wrapped data set.
        checkOpen();
        return getWrappedDataSet().getDataSetDescription();
    }    

    /**
     * Sets the data set description.
     */
    public void setDataSetDescription(DataSetDescription dataSetDescription)
    throws Exception {
        checkOpen();
        getWrappedDataSet().setDataSetDescription(dataSetDescription);
    }
    
    /**
     * Gets the data set permissions.
     */
    public DataSetPermissions getDataSetPermissions() throws Exception {
        checkOpen();
        return getWrappedDataSet().getDataSetPermissions();
    }
    
    /**
     * Gets all object model definitions in one array.
     */
    public ModelDefinition[] getModelDefinitions() throws Exception {
        checkOpen();
        return getWrappedDataSet().getModelDefinitions();
    }
    
    /**
     * Gets the description of an object type in the data set
     */
    public ModelDefinition getModelDefinition(long modelId) throws Exception {
        checkOpen();
        return getWrappedDataSet().getModelDefinition(modelId);
    }
        
    /**
     * Return the total number of object on all models.
     */
    public long getObjectCount () throws Exception {
        checkOpen();
        return getWrappedDataSet().getObjectCount();
    }
    
    /**
     * Gets the number of objects of a given model 
     */
    public long getModelObjectCount(long modelId) throws Exception {
        checkOpen();
        return getWrappedDataSet().getModelObjectCount(modelId);
    }
    
    /**
     * Retrieve the boundary box of the spatial data within the file
     */
    public SpatialBounds getBounds() throws Exception {
        checkOpen();
        return getWrappedDataSet().getBounds();
    }
    
    /**
     * Retrieve the boundary box of the objects of a given model in the file.
     */
    public SpatialBounds getModelBounds(long modelId) throws Exception {
        checkOpen();
        return getWrappedDataSet().getModelBounds(modelId);
    }    
    
    /**
     * Runs an operation on the objects of a given model in the data set. The
     * objects are selected according to conditions on object attributes. The
     * operation returns a result which can be an object or void. The mask
     * can be used to get only some data of the objects.
     */
    public Object runObjectOperation(long modelId, 
        List<ObjectRestriction> restrictions,
        ObjectDataMask mask,
        ObjectOperation operation,
        Object[] operationArguments
    ) throws Exception {
        checkOpen();
        // Arguments, including a null mask or a null restrictions list, pass through unchanged;
        // the wrapped data set decides how they are interpreted.
        return getWrappedDataSet().runObjectOperation(modelId, restrictions, mask, 
            operation, operationArguments);
    }

    /**
     * Retrieve a limited number object within a model according to their position 
     * in a given view. The user can specify the attributes to be returned.
     * 
     * @param modelId The id of the model where the objects are.
     * @param view This view defines a position area. Only the objects within
     * this area will be returned.
     * @param includeBounds Specify if the spatial bounds of the objects.
     * must be retrieved.
     * @param includeGeometry Specify if geometries must be retrieved.
     * @param attributeNames Specify the name of the attributes that must be
     * retrieved.
     */
    public ModelIterator getModel(
        long modelId,
        ViewDefinition view, 
        boolean includeBounds,
        boolean includeGeometry,
        AttributeNameList attributeNames
    ) throws Exception {
        checkOpen();
        return getWrappedDataSet().getModel(modelId, view,
            includeBounds, includeGeometry, attributeNames);
    }

    /**
     * Retrieve a limited number object within a model according to a several
     * criteria.
     * 
     * @param modelId The id of the model where the objects are.
     * @param objectIdRestriction Restriction on objectId.
     * @param spatialRestriction Restriction on space.
     * @param attributeRestriction Restrictions on attributes.
     * @param includeBounds Specify if the spatial bounds of the objects.
     * must be retrieved.
     * @param includeGeometry Specify if geometries must be retrieved.
     * @param attributeNames Specify the name of the attributes that must be
     * retrieved.
     */
    public ModelIterator getModel(
        long modelId,
        ObjectIdRestriction objectIdRestriction,
        SpatialRestriction spatialRestriction,
        AttributeRestriction attributeRestriction,
        boolean includeBounds,
        boolean includeGeometry,
        AttributeNameList attributeNames
    ) throws Exception {
        checkOpen();
        return getWrappedDataSet().getModel(modelId, objectIdRestriction,
            spatialRestriction, attributeRestriction, includeBounds, 
            includeGeometry, attributeNames);
    }
    
    /**
     * Retrieve the whole content of a model.
     */
    public ModelIterator getModelContent(long modelId) throws Exception {
        checkOpen();
        return getWrappedDataSet().getModelContent(modelId);
    }
    
    /**
     * Returns if the data set has model blocks.
     */
    public boolean hasModelBlocks(long modelId) throws Exception {
        checkOpen();
        return getWrappedDataSet().hasModelBlocks(modelId);
    }

    /**
     * Returns the list of model blocks of the data set.
     */
    public ArrayList<String> listModelBlocks(
        long modelId,
        ViewDefinition view,
        CRSSpatialBounds bounds
    ) throws Exception {
        checkOpen();
        return getWrappedDataSet().listModelBlocks(modelId, view,
            bounds);
    }
    
    /**
     * Returns the model block bounds.
     */
    public SpatialBounds getModelBlockBounds(long modelId, String fileName)
    throws Exception {
        checkOpen();
        return getWrappedDataSet().getModelBlockBounds(modelId, fileName);
    }
    
    /**
     * Returns the number of object of a block.
     */
    public long getModelBlockObjectCount(long modelId, String fileName) 
    throws Exception {
        checkOpen();
        return getWrappedDataSet().getModelBlockObjectCount(modelId, 
            fileName);
    }

    /**
     * Returns a model block.
     */
    public Model getModelBlock(long modelId, String blockFileName) 
    throws Exception {
        checkOpen();
        return getWrappedDataSet().getModelBlock(modelId, blockFileName);
    }

    /**
     * Get objects with the given ids and view
     */
    public SpatialInformationObject[] getObjects(long modelId, 
        long[] objectIds, ViewDefinition view) throws Exception {
        checkOpen();
        return getWrappedDataSet().getObjects(modelId, objectIds, view);
    }

    /**
     * Get objects with the given attribute restrictions
     */
    public SpatialInformationObject[] getObjects(long modelId, 
        AttributeRestriction attributeRestriction, ViewDefinition view) 
    throws Exception {
        checkOpen();
        return getWrappedDataSet().getObjects(modelId, attributeRestriction,
            view);
    }

    /**
     * Get objects with the given conditions
     */
    public SpatialInformationObject[] getObjects (
        long modelId,
        ObjectIdRestriction objectIdRestriction,
        SpatialRestriction spatialRestriction,
        AttributeRestriction attributeRestriction
    ) throws Exception {
        checkOpen();
        return getWrappedDataSet().getObjects(modelId, objectIdRestriction, 
            spatialRestriction, attributeRestriction);
    }    
    
    /**
     * Can changes be applied to the dataset
     */
    public boolean canApplyChanges() throws Exception {
        checkOpen();
        return getWrappedDataSet().canApplyChanges();
    }
    
    /**
     * Apply changes to the dataset
     */
    public DataSetChangeList applyChanges(
        DataSetChangeList changesToApply,
        boolean applyChangesToOldObjects,
        StatusList statusList
    ) throws Exception {
        checkOpen();
        return getWrappedDataSet().applyChanges(changesToApply, 
            applyChangesToOldObjects, statusList);
    }

    /**
     * Can the content of the dataset be set
     */
    public boolean canSetContent() throws Exception {
        checkOpen();
        return getWrappedDataSet().canSetContent();
    }

    /**
     * Sets the content of the dataset with the given data set
     */
    public void setContent(
        DataSet dataSet,
        boolean setContentToOldObjects,
        StatusList statusList
    ) throws Exception {
        checkOpen();
        getWrappedDataSet().setContent(dataSet, setContentToOldObjects, statusList);
    }
        
    /**
     * Gets the legend used to draw the data set
     */
    public Legend getLegend() throws Exception {
        checkOpen();
        return getWrappedDataSet().getLegend();
    }
    
    /**
     * Sets the legend used to draw the data set.
     */
    public void setLegend(Legend legend) throws Exception {
        checkOpen();
        getWrappedDataSet().setLegend(legend);
    }
    
    /**
     * Get the resource name
     */
    public String getResourceName() throws Exception {
        checkOpen();
        return getWrappedDataSet().getResourceName();
    }     

    /**
     * Get information about the resource where the dataset is saved
     */
    public Properties getResourceInfo() throws Exception {
        checkOpen();
        return getWrappedDataSet().getResourceInfo();
    }     

    /**
     * Get the dataset resource descriptor
     */
    public ResourceDescriptor getResourceDescriptor() throws Exception {
        checkOpen();
        return getWrappedDataSet().getResourceDescriptor();
    }     

    /**
     * Returns the attribute table manager of the data set.
     */
    public AttributeTableManager getAttributeTableManager() throws Exception {
        checkOpen();        
        return getWrappedDataSet().getAttributeTableManager();
    }
    
    /**
     * Closes the wrapped data set.
     */
    public void close () throws Exception {
        // There is no checkOpen here, so closing an already closed wrapper is passed on to the
        // wrapped data set, and its own handling decides the outcome.
        getWrappedDataSet().close();
    }
    
    /**
     * Return true if this data set is closed.
     */
    public boolean isClosed () {
        try {
            // checkOpen relies on this, so it must not call checkOpen itself. Exceptions from
            // getWrappedDataSet are rethrown unchecked because the signature declares none.
            return getWrappedDataSet().isClosed();
        } catch (Exception e){
            throw new RuntimeException ("WrapperDataSet : Error while getting wrapped dataset", e);
        }        
    }
    
    /**
     * Return true if the wrapped data set uses remote resources.
     */
    public boolean hasRemoteResources () {
        try {
            DataSet dataSet = getWrappedDataSet();
            // A wrapped data set that does not implement UsesRemoteResources is reported as having
            // no remote resources. There is no open check, so an answer is also given for a closed
            // data set.
            if (! (dataSet instanceof UsesRemoteResources))
                return false;
            UsesRemoteResources usesRemoteResources = (UsesRemoteResources)dataSet; 
            return usesRemoteResources.hasRemoteResources();
        } catch (Exception e){
            throw new RuntimeException ("WrapperDataSet : Error while checking remote resources",
                e);
        }
    }
    
    /**
     * If the wrapped dataset is a server dataset, return the dataset group
     * used by this dataset. If not, return null.
     */
    public DataSetGroup getServerDataSetGroup () throws Exception {
        // Exceptions from getWrappedDataSet propagate unchanged here, unlike in isClosed and
        // hasRemoteResources. Callers must handle the null returned for a data set that is not a
        // server data set.
        DataSet dataSet = getWrappedDataSet();
        if (dataSet instanceof ServerDataSet) {
            ServerDataSet serverDataSet = (ServerDataSet)dataSet;
            return serverDataSet.getServerDataSetGroup();
        }
        else
            return null;
    }
    
    /**
     * Add memory use information about the data set to the given memory use group
     */
    public void addMemoryUse (MemoryUse memoryUse) {
        // Memory accounting never fails here: errors are printed and dropped, and a wrapped data
        // set that is not a MemoryUser adds nothing. There is no open check.
        try {
            DataSet dataSet = getWrappedDataSet();
            if (dataSet instanceof MemoryUser) {
                MemoryUser memoryUser = (MemoryUser)dataSet;
                memoryUser.addMemoryUse(memoryUse);
            }
        } catch (Exception e){
            Message.printError("WrapperDataSet", e, "Error while adding memory use");
        }        
    }

}
