package com.torvibex.orbitx.server.data;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.BufferedDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * The user dataset is an implementation of a dataset with limited functionality. It directly encapsulates a
 * EOSDataSet object.
 */
final class UserDataSet extends AbstractDataSet implements BufferedDataSet {

    /**
     * The encapsulated dataset object, either local or remote.
     */
    private EOSDataSet dataSet;

    /**
     * The granted permissions for this dataset.
     */
    private DataSetPermissions permissions;

    /**
     * Creates a new user dataset object given an encapsulated dataset object and permissions.
     *
     * @param dataSet     The encapsulated data set object.
     * @param permissions The dataset permissions.
     */
    UserDataSet(EOSDataSet dataSet, DataSetPermissions permissions) {
        // The permissions are fixed for the life of this wrapper. Every editing path below checks
        // this object, or else always throws.
        this.dataSet = dataSet;
        this.permissions = permissions;
    }

    /**
     * This method returns the name of the encapsulated dataset.
     *
     * @return The name of this dataset.
     */
    @Override
    public final String getDataSetName() {
        // Error messages in this class call this method, so building them also goes through the
        // encapsulated dataset.
        return dataSet.getDataSetName();
    }

    /**
     * This method returns the description of the encapsulated dataset.
     *
     * @return The description of this dataset.
     * @throws Exception If the encapsulated dataset fails to return its description.
     */
    @Override
    public final DataSetDescription getDataSetDescription() throws Exception {
        return dataSet.getDataSetDescription();
    }

    /**
     * This method is prohibited for a user dataset object.
     *
     * @param description The naming descriptions of this dataset.
     * @throws Exception Always, since setting a description is not allowed.
     */
    public final void setDataSetDescription(DataSetDescription description) throws Exception {
        // The description belongs to the encapsulated dataset and this wrapper only exposes it for
        // reading. The unchecked exception still fits the declared Exception.
        throw new RuntimeException("UserDataSet : Setting a dataset description is not allowed by the orbit server");
    }

    /**
     * This method returns the permissions granted for this dataset.
     *
     * @return The dataset permissions.
     * @throws Exception Declared by the interface.
     */
    @Override
    public final DataSetPermissions getDataSetPermissions() throws Exception {
        // This returns the permissions granted at construction, not any permissions of the
        // encapsulated dataset.
        return permissions;
    }

    /**
     * This method returns the model definitions of the encapsulated dataset.
     *
     * @return An array of the model definitions in this dataset.
     * @throws Exception If the encapsulated dataset fails to return them.
     */
    @Override
    public final ModelDefinition[] getModelDefinitions() throws Exception {
        return dataSet.getModelDefinitions();
    }

    /**
     * This method returns the definition of the specified model in the encapsulated dataset.
     *
     * @param modelId Unique identifier of a model.
     * @return The definition of the model.
     * @throws Exception If the encapsulated dataset fails to return it.
     */
    @Override
    public final ModelDefinition getModelDefinition(long modelId) throws Exception {
        return dataSet.getModelDefinition(modelId);
    }

    /**
     * This method returns the number of objects in the encapsulated dataset.
     *
     * @return The number of objects in the dataset.
     * @throws Exception If the encapsulated dataset fails to return it.
     */
    @Override
    public final long getObjectCount() throws Exception {
        return dataSet.getObjectCount();
    }

    /**
     * This method returns the number of objects in the specified model.
     *
     * @param modelId Unique identifier of a model.
     * @return The number of objects in the model.
     * @throws Exception If the encapsulated dataset fails to return it.
     */
    @Override
    public final long getModelObjectCount(long modelId) throws Exception {
        return dataSet.getModelObjectCount(modelId);
    }

    /**
     * This method returns the spatial bounds of the entire dataset.
     *
     * @return The spatial bounds of the entire dataset.
     * @throws Exception If the encapsulated dataset fails to return them.
     */
    @Override
    public final SpatialBounds getBounds() throws Exception {
        return dataSet.getBounds();
    }

    /**
     * This method returns the spatial bounds of the specified model.
     *
     * @param modelId Unique identifier of a model.
     * @return The spatial bounds of the model.
     * @throws Exception If the encapsulated dataset fails to return them.
     */
    @Override
    public final SpatialBounds getModelBounds(long modelId) throws Exception {
        return dataSet.getModelBounds(modelId);
    }

    /**
     * This method fetches the objects of the specified model for a given view definition from the encapsulated dataset.
     *
     * @param modelId The unique identifier of the model in the dataset.
     * @param view    The view definition.
     * @param needSpatials Passed on to the encapsulated dataset.
     * @param needAttributes  Passed on to the encapsulated dataset.
     * @param attributeList The attribute name list passed on to the encapsulated dataset.
     * @return An iterator on the objects in the specified model.
     * @throws Exception If the encapsulated dataset fails to fetch the model.
     */
    @Override
    public final ModelIterator getModel(long modelId, ViewDefinition view, boolean needSpatials,
                                        boolean needAttributes, AttributeNameList attributeList) throws Exception {
        // The flags and the name list are passed on unchanged. Reads are not filtered by the
        // granted permissions.
        return dataSet.getModel(modelId, view, needSpatials, needAttributes, attributeList);
    }

    /**
     * This method fetches the objects of the specified model that satisfy the given restrictions from the encapsulated
     * dataset.
     *
     * @param modelId The unique identifier of the model in the dataset.
     * @param given   The given object identifier restriction.
     * @param spatial The given spatial restriction.
     * @param select  The given attribute restriction.
     * @param needSpatials Passed on to the encapsulated dataset.
     * @param needAttributes  Passed on to the encapsulated dataset.
     * @param attributeList The attribute name list passed on to the encapsulated dataset.
     * @return An iterator on the objects in the specified model.
     * @throws Exception If the encapsulated dataset fails to fetch the model.
     */
    @Override
    public final ModelIterator getModel(long modelId, ObjectIdRestriction given, SpatialRestriction spatial,
                                        AttributeRestriction select, boolean needSpatials,
                                        boolean needAttributes, AttributeNameList attributeList) throws Exception {
        return dataSet.getModel(modelId, given, spatial, select, needSpatials, needAttributes, attributeList);
    }

    /**
     * This method fetches the objects with the specified identifiers.
     *
     * @param modelId The unique identifier of the model in the dataset.
     * @param ids     The input object identifiers.
     * @param view    The view definition.
     * @return The array of requested objects.
     * @throws Exception If the encapsulated dataset fails to fetch the objects.
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, long[] ids,
                                                       ViewDefinition view) throws Exception {
        return dataSet.getObjects(modelId, ids, view);
    }

    /**
     * This method fetches the objects that satisfy the specified attribute restriction.
     *
     * @param modelId The unique identifier of the model in the dataset.
     * @param select  The given attribute restriction.
     * @param view    The view definition.
     * @return An array of the matching objects.
     * @throws Exception If the encapsulated dataset fails to fetch the objects.
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, AttributeRestriction select,
                                                       ViewDefinition view) throws Exception {
        return dataSet.getObjects(modelId, select, view);
    }

    /**
     * This method fetches the objects in the specified model that satisfy the given restrictions.
     *
     * @param modelId The unique identifier of the model in the dataset.
     * @param given   The given object identifier restriction.
     * @param spatial The given spatial restriction.
     * @param select  The given attribute restriction.
     * @return An array of the matching objects.
     * @throws Exception If the encapsulated dataset fails to fetch the objects.
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, ObjectIdRestriction given,
                                                       SpatialRestriction spatial, AttributeRestriction select) throws Exception {
        return dataSet.getObjects(modelId, given, spatial, select);
    }

    /**
     * This method determines whether changes can be applied, which requires editable content permission and an
     * encapsulated dataset that accepts changes.
     *
     * @return True if changes can be applied; false otherwise.
     * @throws Exception If the encapsulated dataset fails to answer.
     */
    @Override
    public final boolean canApplyChanges() throws Exception {
        // The permission check comes first, so a non-editable dataset answers false without asking
        // the encapsulated dataset.
        if (!permissions.isContentEditable()) {
            return false;
        }
        return dataSet.canApplyChanges();
    }

    /**
     * This method applies the given changes to the encapsulated dataset. Structure and display changes are rejected.
     *
     * @param changes The changes to be applied.
     * @param undo    The undo flag passed on to the encapsulated dataset.
     * @param status  An object to display the outcome status information.
     * @return The change list returned by the encapsulated dataset.
     * @throws Exception If the dataset is not editable, the changes are not allowed or cannot be applied.
     */
    @Override
    public final DataSetChangeList applyChanges(DataSetChangeList changes, boolean undo,
                                                StatusList status) throws Exception {
        // The checks run in this order: editable permission first, then structure, then display.
        // Only content changes reach the encapsulated dataset. A list that is both a structure and
        // a display change reports the structure error.
        if (!permissions.isContentEditable()) {
            throw new RuntimeException("UserDataSet : Dataset '" + getDataSetName() + "' is not editable");
        }
        if (changes.isStructureChange()) {
            throw new RuntimeException("UserDataSet : An orbit server does not allow structure changes");
        }
        if (changes.isDisplayChange()) {
            throw new RuntimeException("UserDataSet : An orbit server does not allow display changes");
        }
        return dataSet.applyChanges(changes, undo, status);
    }

    /**
     * Setting the content is never allowed for a user dataset.
     *
     * @return Always false.
     * @throws Exception Declared by the interface.
     */
    public final boolean canSetContent() throws Exception {
        // This agrees with setContent, which always throws.
        return false;
    }

    /**
     * This method is prohibited for a user dataset object.
     *
     * @param dataSet The dataset to set data contents from.
     * @param robust  The robust flag.
     * @param status  An object to display the outcome status information.
     * @throws Exception Always, since setting the content is not allowed.
     */
    public final void setContent(DataSet dataSet, boolean robust,
                                 StatusList status) throws Exception {
        throw new RuntimeException("UserDataSet : Setting the content of a dataset is not allowed by the orbit server");
    }

    /**
     * This method returns the legend of the encapsulated dataset.
     *
     * @return The dataset legend.
     * @throws Exception If the encapsulated dataset fails to return it.
     */
    @Override
    public final Legend getLegend() throws Exception {
        return dataSet.getLegend();
    }

    /**
     * This method is prohibited for a user dataset object.
     *
     * @param legend This dataset's new legend.
     * @throws Exception Always, since setting a legend is not allowed.
     */
    public final void setLegend(Legend legend) throws Exception {
        throw new RuntimeException("UserDataSet : Setting a legend is not allowed by the orbit server");
    }

    /**
     * This method returns the resource name of the encapsulated dataset.
     *
     * @return The resource name.
     * @throws Exception If the encapsulated dataset fails to return it.
     */
    @Override
    public final String getResourceName() throws Exception {
        return dataSet.getResourceName();
    }

    /**
     * This method returns the resource info properties of the encapsulated dataset.
     *
     * @return The resource info properties.
     * @throws Exception If the encapsulated dataset fails to return them.
     */
    @Override
    public final Properties getResourceInfo() throws Exception {
        return dataSet.getResourceInfo();
    }

    /**
     * This method returns the resource descriptor of the encapsulated dataset.
     *
     * @return The resource descriptor.
     * @throws Exception If the encapsulated dataset fails to return it.
     */
    @Override
    public final ResourceDescriptor getResourceDescriptor() throws Exception {
        return dataSet.getResourceDescriptor();
    }

    /**
     * This method returns the attribute table manager of the encapsulated dataset.
     *
     * @return The attribute table manager.
     * @throws Exception If the encapsulated dataset fails to return it.
     */
    @Override
    public final AttributeTableManager getAttributeTableManager() throws Exception {
        return dataSet.getAttributeTableManager();
    }

    /**
     * Does nothing; the encapsulated dataset stays open.
     *
     * @throws Exception Declared by the interface.
     */
    @Override
    public final void close() throws Exception {
    }

    /**
     * A user dataset is never closed.
     *
     * @return Always false.
     */
    public final boolean isClosed() {
        // This stays false because close never releases anything.
        return false;
    }

    /**
     * Asserts that the dataset is local.
     *
     * @throws RuntimeException If the dataset is not local.
     */
    private void assertLocal() throws RuntimeException {
        // Buffer bookkeeping only needs a local dataset; the editable permission is not required
        // here.
        if (!(dataSet instanceof EOSLocalDataSet)) {
            throw new RuntimeException("UserDataSet : Dataset '" + getDataSetName() + "' is not local");
        }
    }

    /**
     * Asserts that the dataset is local and editable.
     *
     * @throws RuntimeException If the dataset is not local or not editable.
     */
    private void assertLocalEditable() throws RuntimeException {
        // The local check runs before the permission check, so a remote, non-editable dataset
        // reports "not local". The casts in the callers are valid only because this throws for
        // anything that is not EOSLocalDataSet.
        if (!(dataSet instanceof EOSLocalDataSet)) {
            throw new RuntimeException("UserDataSet : Dataset '" + getDataSetName() + "' is not local");
        }
        if (!permissions.isContentEditable()) {
            throw new RuntimeException("UserDataSet : Cannot get the buffer of non-editable dataset '"
                    + getDataSetName() + "'");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.torvibex.orbit.core.dataset.BufferedDataSet#isModelBufferEnabled()
     */
    /**
     * Returns true if the buffers are enabled for this dataset.
     *
     * @return True if the buffers are enabled otherwise false.
     */
    @Override
    public final boolean isModelBufferEnabled() {
        // A remote dataset reports no buffer instead of throwing, so callers can probe any
        // dataset.
        if (!(dataSet instanceof EOSLocalDataSet)) {
            return false;
        }
        EOSLocalDataSet local = (EOSLocalDataSet) dataSet;
        return local.getContainer().isModelBufferEnabled();
    }

    /*
     * (non-Javadoc)
     * @see com.torvibex.orbit.core.dataset.BufferedDataSet#isModelBufferLoaded()
     */
    /**
     * Returns true if buffers are loaded for this dataset.
     *
     * @return True if the buffers are loaded otherwise false.
     */
    @Override
    public final boolean isModelBufferLoaded() {
        // As above, remote datasets report false instead of throwing.
        if (!(dataSet instanceof EOSLocalDataSet)) {
            return false;
        }
        EOSLocalDataSet local = (EOSLocalDataSet) dataSet;
        return local.getContainer().isModelBufferLoaded();
    }

    /**
     * Returns the model buffer for this dataset.
     *
     * @return The model buffer.
     * @throws Exception If the dataset is not local or the model buffer cannot be loaded.
     */
    @Override
    public final Model[] getModelBuffer() throws Exception {
        // Unlike the two probes above, fetching throws for a remote dataset, so callers should
        // check isModelBufferEnabled first. Reading the buffer does not need the editable
        // permission.
        if (!(dataSet instanceof EOSLocalDataSet)) {
            throw new RuntimeException("UserDataSet : Dataset '" + getDataSetName() + "' is not local");
        }
        EOSLocalDataSet local = (EOSLocalDataSet) dataSet;
        return local.getContainer().getModelBuffer();
    }

    /*
     * (non-Javadoc)
     * @see com.torvibex.orbit.core.dataset.BufferedDataSet#setModelBuffer(com.torvibex.orbit.core.model.Model[], boolean)
     */

    /**
     * Sets the model buffers.
     *
     * @param model   Model buffer.
     * @param replace Flag passed on to the dataset container.
     * @throws Exception If the model buffer cannot be set.
     */
    @Override
    public final void setModelBuffer(Model[] model, boolean replace) throws Exception {
        // Replacing the buffer needs both a local dataset and the editable permission.
        assertLocalEditable();
        EOSLocalDataSet local = (EOSLocalDataSet) dataSet;
        local.getContainer().setModelBuffer(model, replace);
    }

    /**
     * Saves the model buffers.
     *
     * @throws Exception If the model buffer cannot be saved.
     */
    @Override
    public final void saveBuffers() throws Exception {
        // Saving needs the same local and editable conditions as setting the buffer.
        assertLocalEditable();
        EOSLocalDataSet local = (EOSLocalDataSet) dataSet;
        local.getContainer().saveBuffers();
    }

    /**
     * It clears the model buffer.
     */
    @Override
    public final void clearBuffers() {
        // No checked exception is declared here. The assertion throws RuntimeException, so the
        // signature still holds.
        assertLocalEditable();
        EOSLocalDataSet local = (EOSLocalDataSet) dataSet;
        local.getContainer().clearBuffers();
    }

    /**
     * Returns the size of memory that is used by the models in memory.
     *
     * @return The size of memory used by the model buffer.
     */
    @Override
    public final long getBufferMemorySize() {
        // A remote dataset throws here rather than reporting a size of zero.
        assertLocal();
        EOSLocalDataSet local = (EOSLocalDataSet) dataSet;
        return local.getContainer().getBufferMemorySize();
    }

    /**
     * Returns the time the model buffer was accessed last.
     *
     * @return The last access time of the model buffers.
     */
    @Override
    public final long getAccessTime() {
        // This needs only a local dataset, not the editable permission.
        assertLocal();
        EOSLocalDataSet local = (EOSLocalDataSet) dataSet;
        return local.getContainer().getAccessTime();
    }

    /**
     * Sets the access time of model buffers.
     *
     * @param time The value of access time to set.
     */
    @Override
    public final void setAccessTime(long time) {
        // Setting the access time does not require the editable permission.
        assertLocal();
        EOSLocalDataSet local = (EOSLocalDataSet) dataSet;
        local.getContainer().setAccessTime(time);
    }

    /**
     * Updates the access time of the model buffers.
     */
    @Override
    public final void updateAccessTime() {
        // This has the same local-only rule as setAccessTime.
        assertLocal();
        EOSLocalDataSet local = (EOSLocalDataSet) dataSet;
        local.getContainer().updateAccessTime();
    }
}
