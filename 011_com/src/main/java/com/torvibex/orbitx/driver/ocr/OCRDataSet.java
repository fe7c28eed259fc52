/*
 * Serves an OCR composite resource as a read-only data set that loads its resource group only when
 * first needed. The constructor stores just the name. The first call that needs data runs
 * loadGroup, which reads and initialises a ResourceGroup and caches it under the lock. Most
 * accessors call checkClosed and then forward to the group's merged data set. Every write path
 * refuses: the setters accept only null, canApplyChanges and canSetContent return false, and
 * applyChanges and setContent throw. close closes each unit and drops the cached group.
 */
package com.torvibex.orbitx.driver.ocr;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * The OCR data set is the data set which is returned by the ocr resource driver.
 */
public final class OCRDataSet extends AbstractDataSet {

    /* Variables for the ocr dataset */

    /**
     * The name for the resource group of this data set.
     */
    private String name;

    /**
     * Specifies if this resource is closed or not.
     */
    private boolean closed;

	/* Optimisation information */

    /**
     * The instantiated resource group, if available
     */
    private ResourceGroup resourceGroup;

    /**
     * A simple lock object
     */
    private Object lock;

	/* Constructor */

    public OCRDataSet(final String name) throws Exception {
        // Initialise state information
        this.lock = new Object();
        // Set the basic information
        this.name = name;
        // No group is read here, so constructing the data set does no I/O; the file or global
        // group is touched only on the first query.
        this.closed = false;
    }

	/* Data set superclass methods */

    /**
     * Returns the group, which is only loaded when the group is first needed.
     *
     * @return The resource group
     * @throws Exception
     */
    private ResourceGroup loadGroup() throws Exception {
        // The lock makes the null check and the load one step, so concurrent first callers read
        // and initialise the group only once; close takes the same lock before tearing the group
        // down.
        synchronized (lock) {
            if (resourceGroup == null) {
                // Make sure that the name refers to a loadable group
                if (!Storage.resourceExists(name)) {
                    // Storage.resourceExists accepts either a name registered through
                    // NamedResourceGroup.setGlobalGroup or an existing file path; any other name
                    // fails here before any parsing.
                    throw new RuntimeException(
                            "OCRDataSet : File not found '" + name + "'"
                    );
                }
                // Load the group
                Message.print("OCRDataSet", "Opening OCR driver to file '" +
                        name + "'"
                );
                final ResourceGroup group;
                // A registered global group supplies its unit names directly. Otherwise the file's
                // ResourceList is parsed for Resource and ResourceFilter entries, and their paths
                // are resolved against the file's parent directory.
                group = Storage.readGroup(name);
                // initialise opens each unit's data set and builds the merged data set. A unit
                // that fails to open is logged and skipped, so the group can expose fewer models
                // than it has units.
                group.initialise();
                // The field is assigned only after initialise returns, so an exception leaves the
                // cache empty and the next call tries the whole load again.
                resourceGroup = group;
            }
        }
        return resourceGroup;
    }

    /* Class methods */

    @Override
    public final String getDataSetName() {
        // There is no checkClosed here, so the name stays readable after close.
        return name;
    }

    @Override
    public final DataSetDescription getDataSetDescription() throws Exception {
        checkClosed();
        // The description is the registered group's own, if it has one. Otherwise it is a new
        // description built from the resource name.
        return loadGroup().getDataSet().getDataSetDescription();
    }

    public final void setDataSetDescription(
            final DataSetDescription newDescription) throws Exception {
        checkClosed();
        // Null is accepted as a no-op, and any real description is rejected because the
        // description always comes from the group.
        if (newDescription != null) {
            throw new IllegalArgumentException("OCRDataSet : This dataset " +
                    "does not support setting a dataset description"
            );
        }
    }

    @Override
    public final DataSetPermissions getDataSetPermissions() throws Exception {
        checkClosed();
        // The merged data set is built with DataSetPermissions.NO_EDITING, so this reports a
        // read-only resource.
        return loadGroup().getDataSet().getDataSetPermissions();
    }

    @Override
    public final ModelDefinition[] getModelDefinitions() throws Exception {
        checkClosed();
        // Models are numbered from 1 in unit order, one per model of each unit. For example, a
        // unit A with two models and a unit B with one model give group models 1 and 2 from A and
        // 3 from B.
        return loadGroup().getDataSet().getModelDefinitions();
    }

    @Override
    public final ModelDefinition getModelDefinition(final long modelId)
            throws Exception {
        checkClosed();
        // modelId is the group's sequential id, not the id the unit's own driver assigned.
        return loadGroup().getDataSet().getModelDefinition(modelId);
    }

    @Override
    public final long getObjectCount() throws Exception {
        checkClosed();
        return loadGroup().getDataSet().getObjectCount();
    }

    @Override
    public final long getModelObjectCount(final long modelId) throws Exception {
        checkClosed();
        return loadGroup().getDataSet().getModelObjectCount(modelId);
    }

    @Override
    public final SpatialBounds getBounds() throws Exception {
        checkClosed();
        return loadGroup().getDataSet().getBounds();
    }

    @Override
    public final SpatialBounds getModelBounds(final long modelId)
            throws Exception {
        checkClosed();
        return loadGroup().getDataSet().getModelBounds(modelId);
    }

    @Override
    public final ModelIterator getModel(final long modelId,
                                        final ViewDefinition view, final boolean needSpatials,
                                        final boolean needAttributes, final AttributeNameList attributes)
            throws Exception {
        checkClosed();
        return loadGroup().getDataSet()
                .getModel(modelId, view, needSpatials, needAttributes,
                        attributes
                );
    }

    /**
     * A ViewRestriction is handed to the delegate as a view. The other restrictions are applied
     * afterwards by wrapping the result, and checkClosed runs inside the inner getModel call.
     */
    public final ModelIterator getModel(final long modelId,
                                        final ObjectIdRestriction objectIdRestriction,
                                        SpatialRestriction spatialRestriction,
                                        final AttributeRestriction attributeRestriction,
                                        final boolean needSpatials, final boolean needAttributes,
                                        final AttributeNameList attributeNames) throws Exception {
        // Make arguments null if possible
        ViewDefinition view = null;
        if (spatialRestriction instanceof ViewRestriction) {
            view = ((ViewRestriction) spatialRestriction).getView();
            // Clearing the restriction after extracting its view stops RestrictedModel from
            // filtering again on what the delegate already limited.
            spatialRestriction = null;
        }
        // Apply the initial model restriction
        final ModelIterator model = getModel(modelId, view,
                needSpatials, needAttributes, attributeNames
        );
        if (model == null) {
            // A null model from the delegate is passed through unchanged.
            return null;
        }
        if ((objectIdRestriction == null) && (spatialRestriction == null)
                && (attributeRestriction == null)) {
            // With nothing left to filter, the delegate's iterator is returned without a wrapper.
            return model;
        }
        // The wrapper is given this data set as its owner, not the merged data set underneath.
        return new RestrictedModel(
                this, // dataSet
                model, // source
                objectIdRestriction, // objectIdFilter
                spatialRestriction, // spatialFilter
                attributeRestriction // attributeFilter
        );
    }

    @Override
    public final SpatialInformationObject[] getObjects(final long modelId,
                                                       final long[] objectIds, final ViewDefinition view) throws Exception {
        checkClosed();
        return loadGroup().getDataSet().getObjects(modelId, objectIds, view);
    }

    @Override
    public final SpatialInformationObject[] getObjects(final long modelId,
                                                       final AttributeRestriction restriction,
                                                       final ViewDefinition view) throws Exception {
        checkClosed();
        return loadGroup().getDataSet()
                .getObjects(modelId, restriction, view);
    }

    @Override
    public final SpatialInformationObject[] getObjects(final long modelId,
                                                       final ObjectIdRestriction objectIdRestriction,
                                                       final SpatialRestriction spatialRestriction,
                                                       final AttributeRestriction attributeRestriction) throws Exception {
        checkClosed();
        return loadGroup().getDataSet()
                .getObjects(modelId, objectIdRestriction,
                        spatialRestriction, attributeRestriction
                );
    }

    public final boolean canApplyChanges() throws Exception {
        checkClosed();
        // This is read-only, and applyChanges throws whatever this returns.
        return false;
    }

    public final DataSetChangeList applyChanges(
            final DataSetChangeList changeList, final boolean robust,
            final StatusList status) throws Exception {
        // It throws without calling checkClosed, so the same error appears whether or not the data
        // set is open.
        throw new RuntimeException("OCRDataSet : The OCR dataset " +
                "cannot save changes"
        );
    }

    public final boolean canSetContent() throws Exception {
        checkClosed();
        return false;
    }

    public final void setContent(final DataSet content, final boolean robust,
                                 final StatusList status) throws Exception {
        throw new RuntimeException("OCRDataSet : The OCR dataset " +
                "cannot save content"
        );
    }

    @Override
    public final Legend getLegend() throws Exception {
        checkClosed();
        // The legend is the registered group's legend when the name is registered. Otherwise it is
        // read from a file beside the resource with the olg extension. It may be null.
        return loadGroup().getDataSet().getLegend();
    }

    public final void setLegend(final Legend legend) throws Exception {
        checkClosed();
        // As with the description, only null is accepted.
        if (legend != null) {
            throw new IllegalArgumentException("OCRDataSet : This dataset " +
                    "does not support setting a legend"
            );
        }
    }

    @Override
    public final String getResourceName() throws Exception {
        checkClosed();
        return name;
    }

    @Override
    public final Properties getResourceInfo() throws Exception {
        checkClosed();
        // No resource properties are provided; callers always receive null.
        return null;
    }

    @Override
    public final ResourceDescriptor getResourceDescriptor() throws Exception {
        checkClosed();
        return null;
    }

    public final AttributeTableManager getAttributeTableManager()
            throws Exception {
        checkClosed();
        // This returns whatever LocalAttributeTableManager.getInstance gives, not a manager built
        // for this data set.
        return LocalAttributeTableManager.getInstance();
    }

	/* Data set superclass methods */

    @Override
    public final void close() throws Exception {
        // The flag is set before the lock is taken, and it is set even when no group was ever
        // loaded.
        closed = true;
        synchronized (lock) {
            if (resourceGroup != null) {
                try {
                    // Close all resources in this group
                    for (final ResourceUnit unit : resourceGroup.getUnits()) {
                        // Each unit closes its own data set and logs its own errors, then clears
                        // its fields.
                        unit.close();
                    }
                } catch (final Exception exception) {
                    // Errors are logged, not rethrown, so close still goes on to drop the group.
                    Message.printError("OCRDataSet", exception,
                            "Error while closing resource group"
                    );
                }
                // Dropping the cached group releases the units and the merged data set held
                // through it.
                resourceGroup = null;
            }
        }
    }

    public final boolean isClosed() {
        // This reads the flag without the lock and without checkClosed.
        return closed;
    }

}
