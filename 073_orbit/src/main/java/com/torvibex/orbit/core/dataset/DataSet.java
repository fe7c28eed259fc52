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
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Data set interface.<br><br>
 * 
 * A data set represents an interface to a data resource, giving access to its
 * models, objects, legend and resource details.
 * 
 */
public interface DataSet extends StreamDataSet {
    // ##########################################
    // GENERIC DETAILS OF THE DATA SET
    // ##########################################

    /**
     * Returns the name of this data set.
     * @return Name of the data set
     */
    String getDataSetName();

    /**
     * Returns the current description of the data set.
     * @return Data set description
     */
    DataSetDescription getDataSetDescription() throws Exception;

    /**
     * Sets the description details of the data set.
     * @param dataSetDescription Description of the data model
     */
    void setDataSetDescription(DataSetDescription dataSetDescription) throws Exception;

    /**
     * An object indicating what the permissions are for the current data set.
     * @return Permissions for the current data set
     */
    DataSetPermissions getDataSetPermissions() throws Exception;


    // ##########################################
    // DATA SET MODEL DETAILS
    // ##########################################

    /**
     * Returns the details of the model in the dataset by its model id.
     * @param modelId Id of the model to return the details of
     * @return Details of the model
     */
    ModelDefinition getModelDefinition(long modelId) throws Exception;

    // ##########################################
    // DATA SET DETAILS
    // ##########################################

    /**
     * Returns the number of objects in the dataset.
     *
     * @return Number of objects in the data set
     */
    long getObjectCount() throws Exception;

    /**
     * Returns the number of objects in the given model of the dataset.
     *
     * @param modelId Id of the model to get information from
     * @return Number of objects in the model in the data set
     */
    long getModelObjectCount(long modelId) throws Exception;

    /**
     * Get the total spatial bounds of the data set.
     * @return Total spatial bounds of the data set
     */
    SpatialBounds getBounds() throws Exception;

    /**
     * Get the spatial bounds of a model.
     * @param modelId Id of the model to return the spatial bounds for
     * @return Spatial bounds of the model in the data set
     */
    SpatialBounds getModelBounds(long modelId) throws Exception;

    /**
     * Retrieves the content of the given model as a ModelIterator, where content is defined by the supplied properties.
     * @param modelId Id of the model to retrieve the content of
     * @param viewDefinition Definition of the view, or null for no view
     * @param needSpatialInformation True if the object content of the model should contain geometries, false otherwise
     * @param needAttributeInformation True if the object content of the model should contain attributes, false otherwise
     * @return Content of the model
     */
    ModelIterator getModel(long modelId, ViewDefinition viewDefinition, boolean needSpatialInformation, boolean needAttributeInformation, AttributeNameList customAttributeList) throws Exception;

    /**
     * Shows whether the given model is a build-up of multiple blocks.
     * @param modelId Id of the model
     * @return True if the model is built up of multiple blocks, false otherwise.
     */
    boolean hasModelBlocks(long modelId) throws Exception;

    /**
     * Returns a list of all blocks in the model which lay within the given view definition.
     *
     * @param modelId Id of the model to list the blocks of
     * @param definition Definition of the view, or null for no restriction
     * @param bounds Bounds to use for the filtering process
     * @return A list of block Ids relevant to the supplied spatial view definition
     */
    ArrayList<String> listModelBlocks(long modelId, ViewDefinition definition, CRSSpatialBounds bounds) throws Exception;

    /**
     * Gets the bounds of the given block of the given model.
     * @param modelId Id of the model
     * @param blockId Id of the block to return the bounds for
     * @return Bounds of the given block in the given model
     */
    SpatialBounds getModelBlockBounds(long modelId, String blockId) throws Exception;

    /**
     * Gets the number of objects in a single model block.
     * @param modelId Id of the model
     * @param blockId Id of the block to return the number of objects for
     * @return Number of objects in the given block
     */
    long getModelBlockObjectCount(long modelId, String blockId) throws Exception;

    /**
     * Returns (the content of) the given block of the given model.
     * @param modelId Id of the model
     * @param blockId Id of the block to return
     * @return Content of the given block
     */
    Model getModelBlock(long modelId, String blockId) throws Exception;

    /**
     * Returns an iterator over the content of the model.
     * @param modelId Id of the model to retrieve the content of
     * @param ids Id restriction mask to apply to the object retrieval, use null for no restriction
     * @param spatialRestriction Spatial restriction to apply, or null for no restriction
     * @param attributeRestriction Attribute restriction to apply, or null for no restriction
     * @param needSpatialInformation True if the returned objects should contain spatial information, false otherwise
     * @param needAttributeInformation True if the returned objects should contain attribute information, false otherwise
     * @return An iterator that can return the objects one by one
     */
    ModelIterator getModel(long modelId, ObjectIdRestriction ids, SpatialRestriction spatialRestriction,
                           AttributeRestriction attributeRestriction, boolean needSpatialInformation, boolean needAttributeInformation,
                           AttributeNameList customAttributeList) throws Exception;

    /**
     * Retrieves the given objects from the data set.
     * @param modelId Id of the model to retrieve the objects from
     * @param objectIds Id's of the objects to retrieve
     * @param view Definition of the view, or null for no view
     * @return The retrieved objects
     */
    SpatialInformationObject[] getObjects(long modelId, long[] objectIds, ViewDefinition view) throws Exception;

    /**
     * Retrieves the objects of the given model matching the attribute restriction.
     * @param modelId Id of the model to retrieve the objects from
     * @param attributeRestriction Attribute restriction set for the model
     * @param view Definition of the view, or null for no view
     * @return The retrieved objects
     */
    public SpatialInformationObject[] getObjects(long modelId, AttributeRestriction attributeRestriction, ViewDefinition view) throws Exception;

    /**
     * Filters the data set by checking all objects in the model using the given restrictions.
     * It returns the objects matching the restrictions.
     * @param modelId Id of the restricted model
     * @param idRestriction ObjectId based restriction to use during filtering
     * @param spatialRestriction Spatial restriction to use during filtering
     * @param attributeRestriction Attribute restriction to use during filtering
     * @return The objects matching the restrictions
     */
    SpatialInformationObject[] getObjects(long modelId, ObjectIdRestriction idRestriction, SpatialRestriction spatialRestriction,
                                          AttributeRestriction attributeRestriction) throws Exception;

    /**
     * Runs the given object operation on the objects of the supplied model.
     * @param modelId Id of the restricted model
     * @param restrictions Restrictions to use during filtering
     * @param dataMask Data mask defining the content of the objects passed to the operation
     * @param operation Object operation to run on the objects of the supplied model
     * @param parameters Parameters for the object operation
     * @return The result of the object operation, after the run
     */
    Object runObjectOperation(long modelId, List<ObjectRestriction> restrictions, ObjectDataMask dataMask, ObjectOperation operation, Object[] parameters) throws Exception;

    /**
     * Checks whether changes can be applied to the data set.
     * @return True if the data set accepts changes, false otherwise
     */
    boolean canApplyChanges() throws Exception;

    /**
     * Applies a change list to the data set, for example to update or add an object.
     * @param changes Changes to apply to the data set
     * @param robust If true, skip over exceptions and continue the change list
     * @param statusList Status list for log information about the change set
     * @throws Exception If there has been an error during the change list transaction
     * @return Resulting change list
     */
    DataSetChangeList applyChanges(DataSetChangeList changes, boolean robust, StatusList statusList) throws Exception;

    /**
     * Checks whether the content of this data set can be replaced.
     * @return true if the data set content can be replaced by other data sets, false otherwise
     */
    boolean canSetContent() throws Exception;

    /**
     * Sets the content of the data set from another data set.
     * @param dataSet Data set to get the content from
     * @param robust If true, skip over exceptions and continue setting content
     * @param statusList Status list for log information about the change set
     * @throws Exception If the content could not be set completely
     */
    void setContent(DataSet dataSet, boolean robust, StatusList statusList) throws Exception;

    /**
     * Returns the legend (for example the colour settings) of the data set.
     * @return Legend of the data set
     */
    Legend getLegend() throws Exception;

    /**
     * Sets the legend of the data set. 
     * @param legend Legend of the data set
     */
    void setLegend(Legend legend) throws Exception;

    // ##########################################
    // RESOURCE DETAILS OF THE DATA SET
    // ##########################################

    /**
     * Returns the name of the resource that is managed by the data set.
     * @return Name of the resource used by the data set
     */
    String getResourceName() throws Exception;

    /**
     * Returns some additional details/parameters about the resource in a set of properties.
     * @return Properties with resource details
     */
    Properties getResourceInfo() throws Exception;

    /**
     * Returns a descriptor for the managed resource.
     * @return Descriptor of the resource used by the data set
     * @throws Exception If the resource descriptor could not be obtained
     */
    ResourceDescriptor getResourceDescriptor() throws Exception;
    
    /**
     * Returns the attribute table manager to be used with this data set.
     * This can be the local attribute table manager, or a
     * data store internal attribute table manager.
     * @return Attribute table manager for this data set
     */
    AttributeTableManager getAttributeTableManager() throws Exception;
    
}
