/*
 * Exposes one data set held on an EOS server through the local data set interface, turning each
 * read into a request that the owning group sends over its server connection. The description and
 * permissions arrive at construction and never change. Model definitions and the legend are
 * fetched on first use and then kept, while counts, bounds, objects and resource info are asked of
 * the server on every call. Writes, content replacement and model iteration are refused with
 * runtime exceptions. Object operations skip the group and go straight to the connection as their
 * own request type, after their parameters are checked locally.
 */
package com.torvibex.orbitx.server.client;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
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
import com.torvibex.orbit.system.dataset.operation.GetBoundsOperation;
import com.torvibex.orbit.system.dataset.operation.GetBoundsResult;
import com.torvibex.orbit.system.dataset.operation.GetDataSetPropertiesOperation;
import com.torvibex.orbit.system.dataset.operation.GetDataSetPropertiesResult;
import com.torvibex.orbit.system.dataset.operation.GetLegendOperation;
import com.torvibex.orbit.system.dataset.operation.GetLegendResult;
import com.torvibex.orbit.system.dataset.operation.GetModelDefinitionsOperation;
import com.torvibex.orbit.system.dataset.operation.GetModelDefinitionsResult;
import com.torvibex.orbit.system.dataset.operation.GetModelObjectsOperation;
import com.torvibex.orbit.system.dataset.operation.GetModelObjectsResult;
import com.torvibex.orbit.system.dataset.operation.GetModelPropertiesOperation;
import com.torvibex.orbit.system.dataset.operation.GetModelPropertiesResult;
import com.torvibex.orbit.system.dataset.operation.GetResourceInfoOperation;
import com.torvibex.orbit.system.dataset.operation.GetResourceInfoResult;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbitx.server.request.ObjectOperationReply;
import com.torvibex.orbitx.server.request.ObjectOperationRequest;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.PrimitiveTypes;
import com.torvibex.tool.status.StatusList;

import java.util.List;
import java.util.Properties;

/**
 * This class implements a data set that is hosted on an OrbitX EOS server.
 *
 * @see EOSDataSetGroup
 */
final class EOSDataSet extends AbstractDataSet {
    
    /** The data set group that this data set belongs to */
    private EOSDataSetGroup group = null;

    /** The data set description */
    private DataSetDescription description = null;

    /** The data set permissions */
    private DataSetPermissions permissions = null;
    
    /** Whether the data set is closed */
    private boolean closed = false;
    
    /** The model definitions */
    private ModelDefinition[] modelDefinitions = null;
    
    /** The legend */
    private Legend legend = null;
    
    /** The table manager */
    private RemoteTableManager tableManager = null;
    
    /**
     * Creates an EOS data set.
     * 
     * @param group the data set group that this data set belongs to
     * @param description the data set description
     * @param permissions the data set permissions
     */
    EOSDataSet(EOSDataSetGroup group, DataSetDescription description,
            DataSetPermissions permissions) {
        this.group = group;
        this.description = description;
        this.permissions = permissions;
        // The table manager is given this data set so its tables can reach the group's connection
        // and this data set's name when they query the server.
        this.tableManager = new RemoteTableManager(this);
    }

    /**
     * Gets the data set group that this data set belongs to.
     * 
     * @return group the data set group
     */
    final EOSDataSetGroup getGroup() {
        return group;
    }
    
    @Override
    public final String getDataSetName() {
        // Every request built below carries this name, and the group runs a request only if the
        // name matches a data set open in it, ignoring case, so most calls fail once the group has
        // closed this data set.
        return description.getDataSetName();
    }
    
    @Override
    public final DataSetDescription getDataSetDescription() 
            throws Exception {
        return description;
    }
    
    @Override
    public final void setDataSetDescription(DataSetDescription description)
            throws Exception {
        // The description fixed at construction is the only one this data set ever reports.
        throw new RuntimeException("EOSDataSet : Cannot set the description "
                + "of an EOS dataset");
    }
    
    @Override
    public final DataSetPermissions getDataSetPermissions()
            throws Exception {
        return permissions;
    }
    
    @Override
    public final ModelDefinition[] getModelDefinitions()
            throws Exception {
        // Cached after the first fetch; if the server returns null the field stays null, so the
        // next call asks again.
        if (modelDefinitions == null) {
            GetModelDefinitionsOperation operation
                    = new GetModelDefinitionsOperation(getDataSetName());
            GetModelDefinitionsResult result
                    = (GetModelDefinitionsResult) group.runOperation(operation);
            modelDefinitions =  result.getModelDefinitions();
        }
        return modelDefinitions;
    }
    
    @Override
    public final ModelDefinition getModelDefinition(long modelId)
            throws Exception {
        // Goes through getModelDefinitions, so the first lookup may cost a server round trip while
        // later ones search the cached array.
        return ModelDefinition.find(getModelDefinitions(), modelId);
    }
    
    @Override
    public final long getObjectCount()
            throws Exception {
        // Not cached: each call sends a fresh properties request, so the count follows the
        // server's current content.
        GetDataSetPropertiesOperation operation =
                new GetDataSetPropertiesOperation(getDataSetName());
        GetDataSetPropertiesResult result = (GetDataSetPropertiesResult)
                group.runOperation(operation);
        return result.getDataSetProperties().getObjectCount();
    }
    
    @Override
    public final long getModelObjectCount(long modelId)
            throws Exception {
        GetModelPropertiesOperation operation =
                new GetModelPropertiesOperation(getDataSetName(), modelId);
        GetModelPropertiesResult result = (GetModelPropertiesResult)
                group.runOperation(operation);
        return result.getModelProperties().getObjectCount();
    }
    
    @Override
    public final SpatialBounds getBounds()
            throws Exception {
        // The true flag with model id 0 asks for the bounds of the whole data set; getModelBounds
        // sends false with a real model id instead.
        GetBoundsOperation operation =
                new GetBoundsOperation(getDataSetName(), true, 0L);
        GetBoundsResult result = (GetBoundsResult) group.runOperation(operation);
        // The server answers with a coordinate list, which is turned into bounds here.
        return SpatialBounds.fromCoordinateList(result.getBounds());
    }
    
    @Override
    public final SpatialBounds getModelBounds(long modelId)
            throws Exception {
        GetBoundsOperation operation =
                new GetBoundsOperation(getDataSetName(), false, modelId);
        GetBoundsResult result = (GetBoundsResult) group.runOperation(operation);
        return SpatialBounds.fromCoordinateList(result.getBounds());
    }
    
    @Override
    public final ModelIterator getModel(long modelId, ViewDefinition viewDefinition,
            boolean needSpatials, boolean needAttributes, AttributeNameList attributeList)
            throws Exception {
        // Model iteration is refused; object reads go through getObjects, which always sends an
        // explicit restriction-based request.
        throw new RuntimeException("EOSDataSet : Cannot get the models of an EOS dataset");
    }
    
    @Override
    public final ModelIterator getModel(long modelId, ObjectIdRestriction idRestriction,
            SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction,
            boolean needSpatials, boolean needAttributes, AttributeNameList attributeList)
            throws Exception {
        throw new RuntimeException("EOSDataSet : Cannot get the models of an EOS dataset");
    }
    
    @Override
    public final Object runObjectOperation(long modelId, List<ObjectRestriction> restrictions,
            ObjectDataMask mask, ObjectOperation operation, Object[] parameters)
            throws Exception {
        // Nothing to run if the model does not exist
        if (getModelDefinition(modelId) == null) {
            // An unknown model id gives null rather than an error, and this check may fetch the
            // model definitions first.
            return null;
        }
        // Prepare the object restrictions and the parameter list
        ObjectRestriction[] objectRestrictions = new ObjectRestriction[0];
        // A null restriction list stays an empty array, so the request always carries an array.
        if (restrictions != null) {
            objectRestrictions = restrictions.toArray(new ObjectRestriction[0]);
        }
        // The operation object itself travels inside the request, so it must be a data object;
        // anything else is rejected before the server is contacted.
        if (!(operation instanceof I_DataObject)) {
            throw new RuntimeException("EOSDataSet : Operation ["
                    + operation.getClass().getName() + "] is not a data object");
        }
        // Null parameters are treated as none, so the loop below and the request always see an
        // array.
        if (parameters == null) {
            parameters = new Object[0];
        }
        for (Object parameter : parameters) {
            // Each parameter must be compatible with the primitive variant types; the first one
            // that is not stops the call, with its value and class in the message.
            if (!PrimitiveTypes.isVariantCompatible(parameter)) {
                throw new RuntimeException("EOSDataSet : Parameter '" + parameter
                        + "' (" + parameter.getClass().getName() + ") is not primitive");
            }
        }
        // Get the login identifier from the group
        String loginId = group.getServerConnection().getLoginIdentifier();
        // Execute the operation on the server
        ObjectOperationRequest request = new ObjectOperationRequest(
                loginId, getDataSetName(), modelId, objectRestrictions,
                mask, operation, parameters);
        // Unlike the other reads, this request goes straight to the connection with the login
        // identifier instead of through the group's runOperation, so the group's open-data-set
        // check does not apply.
        ObjectOperationReply reply = (ObjectOperationReply)
                group.getServerConnection().process(request);
        return reply.getResult();
    }
    
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, long[] ids,
            ViewDefinition viewDefinition) throws Exception {
        // An empty id list returns an empty array without any server call.
        if (ids.length == 0) {
            return new SpatialInformationObject[0];
        }
        // The ids become an id restriction and the view becomes a spatial restriction, with no
        // attribute restriction, before the general overload sends them.
        return getObjects(modelId, new ObjectIdRestriction(ids),
                SpatialRestriction.create(viewDefinition), null);
    }
    
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, AttributeRestriction attributeRestriction,
            ViewDefinition viewDefinition) throws Exception {
        // With no id restriction, the server picks objects by view area and attribute condition
        // only.
        return getObjects(modelId, null,
                SpatialRestriction.create(viewDefinition), attributeRestriction);
    }
    
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, ObjectIdRestriction idRestriction,
            SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction)
            throws Exception {
        // Every getObjects overload ends here, sending all three restrictions, any of which may be
        // null, in one model-objects request.
        GetModelObjectsOperation operation =
                new GetModelObjectsOperation(getDataSetName(), modelId,
                        idRestriction, spatialRestriction, attributeRestriction);
        GetModelObjectsResult result  = (GetModelObjectsResult)
                group.runOperation(operation);
        return result.getObjects();
    }
    
    @Override
    public final boolean canApplyChanges()
            throws Exception {
        // Tells callers in advance that applyChanges will throw.
        return false;
    }
    
    @Override
    public final DataSetChangeList applyChanges(
            DataSetChangeList changeList, boolean robust,
            StatusList statusList) throws Exception {
        throw new RuntimeException("EOSDataSet : Cannot apply changes "
                + "to the content of an EOS dataset");
    }
    
    @Override
    public final boolean canSetContent()
            throws Exception {
        // Tells callers in advance that setContent will throw.
        return false;
    }
    
    @Override
    public final void setContent(DataSet dataSet,
            boolean robust, StatusList statusList) throws Exception {
        throw new RuntimeException("EOSDataSet : Cannot set "
                + "the content of an EOS dataset");
    }
    
    @Override
    public final Legend getLegend()
            throws Exception {
        // Fetched once and cached like the model definitions; the server copy is not read again
        // afterwards.
        if (legend == null) {
            GetLegendOperation operation = new GetLegendOperation(getDataSetName());
            legend = ((GetLegendResult) group.runOperation(operation)).getLegend();
        }
        return legend;
    }
    
    @Override
    public final void setLegend(Legend legend)
            throws Exception {
        // A null legend is accepted and leaves the cached legend as it is; any real legend throws.
        if (legend == null) {
            // Clearing the legend is accepted and does nothing
            return;
        } else {
            throw new RuntimeException("EOSDataSet : Cannot set "
                    + "the legend of an EOS dataset");
        }
    }
    
    @Override
    public final String getResourceName()
            throws Exception {
        // The data set name also serves as the resource name.
        return getDataSetName();
    }
    
    @Override
    public final Properties getResourceInfo()
            throws Exception {
        // Resource info is requested fresh on every call.
        GetResourceInfoOperation operation = new GetResourceInfoOperation(getDataSetName());
        GetResourceInfoResult result = (GetResourceInfoResult)
                group.runOperation(operation);
        return result.getInformation();
    }
    
    @Override
    public final ResourceDescriptor getResourceDescriptor()
            throws Exception {
        throw new RuntimeException("EOSDataSet : Cannot get "
                + "the resource descriptor of an EOS dataset");
    }
    
    @Override
    public final AttributeTableManager getAttributeTableManager()
            throws Exception {
        // Returns the same manager created in the constructor on every call.
        return tableManager;
    }

    @Override
    public final void close()
            throws Exception {
        // Only the flag changes: the data set stays in the group's open list until the group's
        // closeDataSet removes it, and no method here checks the flag before sending requests.
        closed = true;
    }

    @Override
    public final boolean isClosed() {
        return closed;
    }

}
