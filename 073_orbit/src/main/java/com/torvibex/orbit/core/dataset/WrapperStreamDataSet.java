package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectDataMask;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.operation.ObjectOperation;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.status.StatusList;

import java.util.List;
import java.util.Properties;

/**
 * The wrapper stream data set gives access to a stream data set. The
 * data set must be read using the 'getModelContent' method, and closed
 * using the close method. Most other operations are not available.
 */
public final class WrapperStreamDataSet extends AbstractDataSet {
        
    private StreamDataSet wrappedDataSet;
    
    public WrapperStreamDataSet (StreamDataSet wrappedDataSet){
        // The reference is stored without a null check, so a null stream data set only fails, with
        // a NullPointerException, on the first delegating call.
        this.wrappedDataSet = wrappedDataSet;
    }
    
    /**
     * Get the wrapped dataset
     */
    public final StreamDataSet getStreamDataSet () {
        return wrappedDataSet;
    }
    
    /**
     * Method called to forbid some operation on this stream dataset
     */
    private static Object unavailableOperation () {
        // Declared to return Object although it always throws, so callers can write a cast return
        // of it for any result type and still compile. The casts to Long and Boolean never unbox,
        // since control never comes back.
        throw new RuntimeException ("WrapperStreamDataSet : This method is not available "+
            "for a stream dataset");
    }
    
    /**
     * Not available for a stream dataset.
     */
    public final String getDataSetName () {
        // Unlike WrapperDataSet, even the name is unavailable, so code that puts the data set name
        // into messages fails on this wrapper.
        return (String)unavailableOperation();
    }
    
    /**
     * Not available for a stream dataset.
     */
    public final DataSetDescription getDataSetDescription() throws Exception {
        return (DataSetDescription)unavailableOperation();
    }    

    /**
     * Not available for a stream dataset.
     */
    public final void setDataSetDescription(DataSetDescription dataSetDescription)
    throws Exception {
        unavailableOperation();
    }
    
    /**
     * Not available for a stream dataset.
     */
    public final DataSetPermissions getDataSetPermissions() throws Exception {
        return (DataSetPermissions)unavailableOperation();
    }
    
    /**
     * Gets all object model definitions in one array.
     */
    public final ModelDefinition[] getModelDefinitions() throws Exception {
        return wrappedDataSet.getModelDefinitions();
    }
    
    /**
     * Gets the description of an object type in the data set
     */
    public final ModelDefinition getModelDefinition(long modelId) throws Exception {
        // The lookup runs over the stream's model definitions on each call; no result is kept.
        return ModelDefinition.find(wrappedDataSet.getModelDefinitions(), modelId);
    }
        
    /**
     * Not available for a stream dataset.
     */
    public final long getObjectCount () throws Exception {
        return (Long)unavailableOperation();
    }
    
    /**
     * Not available for a stream dataset.
     */
    public final long getModelObjectCount(long modelId) throws Exception {
        return (Long)unavailableOperation();
    }
    
    /**
     * Not available for a stream dataset.
     */
    public final SpatialBounds getBounds() throws Exception {
        return (SpatialBounds)unavailableOperation();
    }
    
    /**
     * Not available for a stream dataset.
     */
    public final SpatialBounds getModelBounds(long modelId) throws Exception {
        return (SpatialBounds)unavailableOperation();
    }    
    
    /**
     * Not available for a stream dataset.
     */
    public final Object runObjectOperation(long modelId, 
        List<ObjectRestriction> restrictions,
        ObjectDataMask mask,
        ObjectOperation operation,
        Object[] operationArguments
    ) throws Exception {
        return unavailableOperation();
    }

    /**
     * Returns the whole content of the model; the other arguments are
     * ignored.
     */
    public final ModelIterator getModel(
        long modelId,
        ViewDefinition view, 
        boolean includeBounds,
        boolean includeGeometry,
        AttributeNameList attributeNames
    ) throws Exception {
        // The view, the bounds and geometry flags and the attribute names are not applied, so
        // callers get every object of the model and must filter it themselves.
        return getModelContent(modelId);
    }

    /**
     * Returns the whole content of the model; the other arguments are
     * ignored.
     */
    public final ModelIterator getModel(
        long modelId,
        ObjectIdRestriction objectIdRestriction,
        SpatialRestriction spatialRestriction,
        AttributeRestriction attributeRestriction,
        boolean includeBounds,
        boolean includeGeometry,
        AttributeNameList attributeNames
    ) throws Exception {
        // No restriction is applied either; this returns the same whole-model iterator as
        // getModelContent.
        return getModelContent(modelId);
    }
    
    /**
     * Retrieve the whole content of a model.
     */
    public final ModelIterator getModelContent(long modelId) 
    throws Exception {
        return wrappedDataSet.getModelContent(modelId);
    }
        
    /**
     * Not available for a stream dataset.
     */
    public final SpatialInformationObject[] getObjects(long modelId, 
        long[] objectIds, ViewDefinition view) throws Exception {
        return (SpatialInformationObject[])unavailableOperation();
    }

    /**
     * Not available for a stream dataset.
     */
    public final SpatialInformationObject[] getObjects(long modelId, 
        AttributeRestriction attributeRestriction, ViewDefinition view) 
    throws Exception {
        return (SpatialInformationObject[])unavailableOperation();
    }

    /**
     * Not available for a stream dataset.
     */
    public final SpatialInformationObject[] getObjects (
        long modelId,
        ObjectIdRestriction objectIdRestriction,
        SpatialRestriction spatialRestriction,
        AttributeRestriction attributeRestriction
    ) throws Exception {
        return (SpatialInformationObject[])unavailableOperation();
    }    
    
    public final boolean canApplyChanges () throws Exception {
        // This throws rather than returning false, so callers cannot use it to probe whether
        // changes are allowed. canSetContent behaves the same way.
        return (Boolean)unavailableOperation();
    }

    public final DataSetChangeList applyChanges(
        DataSetChangeList changesToApply,
        boolean applyChangesToOldObjects,
        StatusList statusList
    ) throws Exception {
        return (DataSetChangeList)unavailableOperation();
    }

    public final boolean canSetContent () throws Exception {
        return (Boolean)unavailableOperation();
    }

    public final void setContent(
        DataSet dataSet,
        boolean setContentToOldObjects,
        StatusList statusList
    ) throws Exception {
        unavailableOperation();
    }
    
    public final Legend getLegend() throws Exception {
        return (Legend)unavailableOperation();
    }
    
    public final void setLegend(Legend legend) throws Exception {
        unavailableOperation();
    }
    
    public final String getResourceName() throws Exception {
        return (String)unavailableOperation();
    }

    public final Properties getResourceInfo() throws Exception {
        return (Properties)unavailableOperation();
    }

    public final ResourceDescriptor getResourceDescriptor() throws Exception {
        return (ResourceDescriptor)unavailableOperation();
    }

    public final AttributeTableManager getAttributeTableManager() throws Exception {
        return (AttributeTableManager)unavailableOperation();
    }

    /**
     * close and isClosed delegate directly. No method of this class checks whether the data set is
     * open, so calls made after close still reach the stream data set.
     */
    public final void close () throws Exception {
        wrappedDataSet.close();
    }
    
    public final boolean isClosed () {
        return wrappedDataSet.isClosed();
    }
}
