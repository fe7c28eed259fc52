/*
 * Presents a SpatialDatabase through the dataset interface, with each model backed by one
 * SpatialTable. The database is either built at construction from an inline configuration or
 * created lazily on first use from the configuration and resource descriptor stored under the
 * resource name. Reads turn object-id, spatial and attribute restrictions into SQL conditions
 * where possible, run the query through a QueryIterator and wrap it in a RestrictedModel for
 * whatever could not be pushed into SQL. Writes go through a ChangeProcessor that validates before
 * applying, and most public calls check the closed flag first.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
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
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.Properties;

/**
 * This dataset uses a spatial-database as the basic dataset-storage.
 */
public final class SpatialSQLDataSet extends AbstractDataSet {
    /**
     * Serves both as the dataset name and as the key for reading the configuration and the
     * resource descriptor.
     */
    private String resourceName;
    private boolean closed;

    //Guards the lazy creation and release of the database.
    private Object lock = new Object();
    /**
     * Null until getDatabase first runs when the resource-name constructor was used; the inline
     * constructor fills it at once, so no file is read and its descriptor stays null.
     */
    private SpatialDatabase database;

    /**
     * Create a SpatialSQL dataset.
     * The <p>resourceName</p> specifies the name of the resource-descriptor.
     * The <p>resourceName</p> is also the name of the file containing the
     * database configuration.
     * @param resourceName String
     * @throws Exception
     */
    public SpatialSQLDataSet(String resourceName) throws Exception {
        this.resourceName = resourceName;
        closed = false;
    }

    /**
     * Create a SpatialSQL dataset.
     * The <p>resourceName</p> specifies the name of the resource-descriptor.
     * The <p>configuration</p> contains the complete database configuration.
     * @param resourceName String
     * @param configuration DataKey
     * @throws Exception
     */
    public SpatialSQLDataSet(String resourceName, DataKey configuration) throws Exception {
        this.resourceName = resourceName;
        database = new SpatialDatabase(null, configuration, null);
        closed = false;
    }

    private SpatialDatabase getDatabase() throws Exception {
        // Holding the lock means concurrent first calls create only one SpatialDatabase and read
        // the configuration and descriptor once.
        synchronized(lock) {
            if(database == null) {
                DataKey configuration = ConfigurationStore.readConfiguration(resourceName);
                ResourceDescriptor resourceDescriptor = ResourceDescriptor.read(resourceName);
                database = new SpatialDatabase(resourceName, configuration, resourceDescriptor);
            }
            return database;
        }
    }

    /**
     * Fundamental access-functions.
     */

    public final String getDataSetName() {
        return resourceName;
    }

    /**
     * Find the CRS to use for this dataset.
     * The first CRS found in one of the tables will be
     * returned, all other CRS's are ignored.
     * If no CRS is specified, <code>null</code> is returned.
     * @return String
     */
    private String findCRS() throws Exception {
        // Tables are checked in order and the first non-null CRS wins; later tables with a
        // different CRS do not change the result.
        for(SpatialTable table : getDatabase().getTables()) {
            String crs = table.getSpatialPlugin().getCRS();
            if(crs != null)
                return crs;
        }
        return null;
    }

    public final DataSetDescription getDataSetDescription() throws Exception {
        checkClosed();
        DataSetDescription description = new DataSetDescription(getDataSetName());
        description.setCRS(findCRS());
        return description;
    }

    public final void setDataSetDescription(DataSetDescription description) throws Exception {
        checkClosed();
        if(description != null)
            throw new IllegalArgumentException("SpatialSQLDataSet : This dataset does not support setting a dataset description");
    }

    public final DataSetPermissions getDataSetPermissions() throws Exception {
        checkClosed();
        // Any table whose update mode is above 1 sets the second permission flag: modes 0, 1 and 2
        // give true, while 0 and 1 give false. The other two flags are always false here.
        boolean containsIndirect = false;
        for(SpatialTable table : getDatabase().getTables()) {
            int permissionLevel = table.getUpdateMode();
            if(permissionLevel > 1)
                containsIndirect = true;
        }
        return new DataSetPermissions(false, containsIndirect, false);
    }

    /*
     * Sizes.
     */

    public final ModelDefinition[] getModelDefinitions() throws Exception {
        checkClosed();
        return getDatabase().getModelDefinitions();
    }

    public final ModelDefinition getModelDefinition(long modelId) throws Exception {
        checkClosed();
        return getDatabase().getModelDefinition(modelId);
    }

    public final long getObjectCount() throws Exception {
        checkClosed();
        return getDatabase().getObjectCount();
    }

    public final long getModelObjectCount(long modelId) throws Exception {
        checkClosed();
        SpatialTable table = getDatabase().findTable(modelId);
        // An unknown model id counts as zero objects rather than raising an error.
        if(table == null)
            return 0;
        return table.getObjectCount();
    }

    /*
     * Bounds.
     */

    public final SpatialBounds getBounds() throws Exception {
        checkClosed();
        return getDatabase().getBounds();
    }

    public final SpatialBounds getModelBounds(long modelId) throws Exception {
        checkClosed();
        SpatialTable table = getDatabase().findTable(modelId);
        // An unknown model id yields empty bounds rather than an error.
        if(table == null)
            return new SpatialBounds();
        return table.getSpatialPlugin().getSpatialBounds();
    }

    /*
     * Iterate.
     */

    public final ModelIterator getModel(long modelId, ViewDefinition view, boolean readObjects,
                                           boolean readAttributes, AttributeNameList attributeNameList) throws Exception {
        ViewRestriction spatialRestriction = null;
        if(view != null)
            spatialRestriction = new ViewRestriction(view);
        // Only a view becomes a restriction here; object and attribute restrictions are absent,
        // and the closed check happens in the overload called.
        return getModel(modelId, null, spatialRestriction, null, readObjects, readAttributes, attributeNameList);
    }

    public final ModelIterator getModel(long modelId, ObjectIdRestriction objectRestriction,
                                        SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction,
                                        boolean readObjects, boolean readAttributes, AttributeNameList attributeNameList) throws Exception {
        checkClosed();
        SpatialTable table = getDatabase().findTable(modelId);
        // Returns null for an unknown model id; getObjects turns that into an empty array.
        if(table == null)
            return null;

        //Filter the restrictions, if possible.
        ArrayList<String> conditions = new ArrayList<String>();
        // Each restriction fully expressed as SQL is set to null so it is not applied a second
        // time. Object-id and spatial restrictions are cleared only when the helper reports
        // success, while attribute restrictions are always treated as translated.
        if(objectRestriction != null)
            if(Conditions.addObjectIdRestrictions(table, objectRestriction, conditions))
                objectRestriction = null;
        if(spatialRestriction != null)
            if(table.getSpatialPlugin().addSpatialRestriction(spatialRestriction, conditions))
                spatialRestriction = null;
        if(attributeRestriction != null) {
            Conditions.addAttributeRestrictions(table, attributeRestriction, conditions);
            attributeRestriction = null;
        }
        // The same mask goes to both the query builder and the iterator, so the selected columns
        // and the columns read back agree.
        boolean[] attributeMask = AttributeNameList.getAttributeMask(table.getAttributeDefinitions(), attributeNameList);

        //Build the query to execute.
        String query = table.buildQuery(readObjects, readAttributes, attributeMask, conditions);

        QueryIterator iterator = new QueryIterator(table, query, null, readObjects, readAttributes, attributeMask);
        // Anything still non-null could not be pushed into SQL, so the rows are filtered again in
        // memory by a RestrictedModel wrapping the iterator.
        if(objectRestriction != null || spatialRestriction != null || attributeRestriction != null)
            return new RestrictedModel(this, iterator, objectRestriction, spatialRestriction, attributeRestriction);
        return iterator;
    }

    public final SpatialInformationObject[] getObjects(long modelId, long[] objectRestriction, ViewDefinition view) throws Exception {
        checkClosed();
        ViewRestriction spatialRestriction = null;
        if(view != null)
            spatialRestriction = new ViewRestriction(view);
        // The id array is wrapped as an object-id restriction so it can be translated to SQL
        // conditions like the other restrictions.
        return getObjects(modelId, new ObjectIdRestriction(objectRestriction), spatialRestriction, null);
    }

    public final SpatialInformationObject[] getObjects(long modelId, AttributeRestriction restriction, ViewDefinition view) throws Exception {
        checkClosed();
        ViewRestriction spatialRestriction = null;
        if(view != null)
            spatialRestriction = new ViewRestriction(view);
        return getObjects(modelId, null, spatialRestriction, restriction);
    }

    public final SpatialInformationObject[] getObjects(long modelId, ObjectIdRestriction objectRestriction,
                                                       SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction) throws Exception {
        checkClosed();
        ModelIterator iterator = getModel(modelId, objectRestriction, spatialRestriction, attributeRestriction, true, true, null);
        if(iterator == null)
            return new SpatialInformationObject[0];
        // All rows are collected before the iterator is closed, so the whole result is held in
        // memory at once.
        SpatialInformationObject[] objects = Model.getAllObjects(iterator);
        iterator.close();
        return objects;
    }

    /*
     * Modify.
     */

    public final boolean canApplyChanges() throws Exception {
        checkClosed();
        return true;
    }

    public final DataSetChangeList applyChanges(DataSetChangeList changes, boolean checkOnly, StatusList status) throws Exception {
        checkClosed();
        //Build the change-processor and validate the changes.
        ChangeProcessor processor = new ChangeProcessor(this, getDatabase(), changes);
        // Validation always runs and reports into status; with checkOnly the result is null
        // whatever validation found, and otherwise a failed validation aborts before any change is
        // applied.
        boolean ok = processor.validate(status);
        if(checkOnly)
            return null;
        if(!ok)
            throw new RuntimeException("SpatialSQLDataSet : Not all changes in the change-list are accepted by this dataset");
        //Apply and return the changes.
        return processor.applyChanges();
    }

    public final boolean canSetContent() throws Exception {
        checkClosed();
        return false;
    }

    public final void setContent(DataSet newContent, boolean checkOnly, StatusList state) throws Exception {
        checkClosed();
        throw new RuntimeException("SpatialSQLDataSet : Not yet implemented");
    }

    /*
     * Resource management.
     */

    public final Legend getLegend() throws Exception {
        checkClosed();
        return null;
    }

    public final void setLegend(Legend legend) throws Exception {
        checkClosed();
        if(legend != null)
            throw new IllegalArgumentException("SpatialSQLDataSet : This dataset does not support setting a legend");
    }

    public final String getResourceName() throws Exception {
        checkClosed();
        return resourceName;
    }

    public final Properties getResourceInfo() throws Exception {
        checkClosed();
        // Reports the connection name and one table-name entry per model, built fresh on every
        // call.
        return getDatabase().buildProperties();
    }

    public final ResourceDescriptor getResourceDescriptor() throws Exception {
        checkClosed();
        return null;
    }

    public final AttributeTableManager getAttributeTableManager() throws Exception {
        checkClosed();
        return LocalAttributeTableManager.getInstance();
    }

    @Override
    public final void close() throws Exception {
        // The flag is set before taking the lock, and the reference is then cleared under the same
        // lock getDatabase uses, so release and lazy creation never interleave.
        closed = true;
        synchronized(lock) {
            if(database != null) {
            }
            database = null;
        }
    }

    public final boolean isClosed() {
        return closed;
    }
}
