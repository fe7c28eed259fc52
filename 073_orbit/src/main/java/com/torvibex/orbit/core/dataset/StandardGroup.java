package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.driver.ExtendedResourceName;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The dataset group is used to group several datasets together.
 */
public class StandardGroup implements DataSetGroup {
    // The default location used when no location is given
    private static final DataSetLocation
            LOCAL_LOCATION =
            new DataSetLocation("LOCAL", "local", "local");
    // Location of the dataset group
    private DataSetLocation location;
    // Datasets declared to this group
    private ArrayList<DataSet> dataSets;

    /**
     * Creates a DataSetGroup instance.
     *
     * @param location The location
     * @param dataSets The existing datasets of the group
     */
    public StandardGroup(DataSetLocation location,
            ArrayList<DataSet> dataSets) {
        // A null location falls back to the shared LOCAL_LOCATION, so getLocation() never returns
        // null.
        if (location == null) {
            location = LOCAL_LOCATION;
        }
        this.location = location;
        // The list is kept as given, not copied. Later changes by the caller, and removals by
        // closeDataSet() and closeGroup(), affect the same list.
        this.dataSets = dataSets;
    }

    /**
     * Create a dataset group with a single dataset.
     *
     * @param dataSet The unique dataset of a group
     *
     * @return
     *     The group
     */
    public static StandardGroup create(DataSet dataSet) {
        ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
        dataSets.add(dataSet);
        // Passing null selects LOCAL_LOCATION, so every group built here shares that location.
        return new StandardGroup(null, dataSets);
    }

    /**
     * @return The datasets of the group
     */
    public ArrayList<DataSet> getDataSetList() {
        // This returns the live list rather than a copy, so adding or removing here changes the
        // group.
        return dataSets;
    }

    /**
     * Get the location of this dataset group.
     *
     * @return The location of the dataset group
     */
    @Override
    public DataSetLocation getLocation() {
        return location;
    }

    /**
     * List the datasets available in this dataset group.
     *
     * @return
     *     The datasets of the group.
     */
    @Override
    public DataSet[] listDataSets()
            throws Exception {
        // This is a snapshot array; changing it does not change the group.
        return dataSets.toArray(new DataSet[] {});
    }

    /**
     * Find a dataset in this dataset group by name,
     * and return null in case of failure.
     *
     * @param dataSetName The dataset name
     *
     * @return
     *     The dataset, or null if the dataset is not part
     *     of this dataset group.
     */
    @Override
    public DataSet findDataSet(String dataSetName)
            throws Exception {
        // Only the resource name extracted by ExtendedResourceName is compared, not the full name
        // string that was passed in.
        ExtendedResourceName extendedName =
                new ExtendedResourceName(dataSetName);
        String dataSetActualName = extendedName.getResourceName();
        // The loop runs over a snapshot, so it is unaffected by later changes to the list.
        DataSet[] dataSets = this.dataSets.toArray(new DataSet[] {});
        for (int i = 0; i < dataSets.length; i++) {
            DataSet dataSet = dataSets[i];
            // The comparison is exact and case sensitive. When several datasets share a name, the
            // first one in list order is returned.
            if (dataSetActualName.equals(dataSet.getDataSetName())) {
                return dataSet;
            }
        }
        return null;
    }

    /**
     * Get a dataset by name.
     *
     * @param dataSetName The dataset name
     *
     * @return
     *     The dataset, never null.
     *
     * @exception Exception if error or if no dataset is found
     */
    @Override
    public DataSet getDataSet(String dataSetName)
            throws Exception {
        DataSet dataSet = findDataSet(dataSetName);
        if (dataSet == null) {
            // An unchecked exception is thrown here, so callers catching only checked exceptions
            // will not see it.
            throw new RuntimeException("StandardGroup : Dataset '" +
                    dataSetName + "' not found");
        }
        return dataSet;
    }

    /**
     * Open a dataset by name. If the dataset does not exist, an
     * exception is thrown.
     *
     * @param dataSetName The name of the dataset.
     *
     * @return
     *     An instance of the dataset.
     *
     * @exception Exception in case of error opening the model data set
     */
    @Override
    public DataSet openDataSet(String dataSetName)
            throws Exception {
        // Nothing is opened. The dataset already attached to the group is returned, and only the
        // failure message differs from getDataSet().
        DataSet dataSet = findDataSet(dataSetName);
        if (dataSet == null) {
            throw new RuntimeException("StandardGroup : This dataset group " +
                    "cannot open dataset '" + dataSetName + "'");
        }
        return dataSet;
    }

    /**
     * This dataset group is attached to existing datasets,
     * and thus the dataset permissions are ignored.
     *
     * @param dataSetName The name of the dataset.
     * @param dataSetPermissions Permissions to open the database
     *
     * @return
     *     An instance of the dataset.
     *
     * @exception Exception in case of error opening the model data set
     */
    @Override
    public DataSet openDataSetWithPermissions(String dataSetName,
            DataSetPermissions dataSetPermissions)
            throws Exception {
        // The permissions are ignored
        return openDataSet(dataSetName);
    }

    /**
     * Close a dataset by name.
     *
     * @param dataSetName
     *     The dataset name
     *
     * @exception
     *     Exception If error where closing the dataset
     */
    @Override
    public void closeDataSet(String dataSetName)
            throws Exception {
        // An unknown name only logs a warning, so closing the same name twice does not throw.
        DataSet dataSet = findDataSet(dataSetName);
        if (dataSet == null) {
            Message.printWarning("StandardGroup", "Dataset '" +
                    dataSetName + "' not found for closing");
            return;
        }
        Message.print("StandardGroup", "Closing dataset '" + dataSetName + "'");
        // The dataset is removed before it is closed, so it is no longer listed even if close()
        // throws.
        dataSets.remove(dataSet);
        dataSet.close();
    }

    /**
     * Run a dataset operation on this dataset group
     *
     * @param dataSetOperation
     *     The operation to be executed on the dataset group.
     *
     * @return
     *     The operation results.
     */
    @Override
    public DataSetOperationResult runOperation(
            DataSetOperation dataSetOperation)
            throws Exception {
        // Check if we have all needed datasets
        String[] dataSetNames = dataSetOperation.getDataSetNames();
        // An operation must name at least one dataset. Null and empty name arrays are both
        // rejected.
        if ((dataSetNames == null) || (dataSetNames.length == 0)) {
            throw new RuntimeException(
                    "StandardGroup : Missing dataset specification for " +
                            "operation '" + dataSetOperation.getClass().getName() +
                            "'");
        }
        for (int i = 0; i < dataSetNames.length; i++) {
            // Every name is checked before the operation starts, so it never runs against a
            // partial set. Only the first missing name is reported.
            if (findDataSet(dataSetNames[i]) == null) {
                throw new RuntimeException(
                        "StandardGroup : Dataset '" + dataSetNames[i] +
                                "' not found for running operation '" +
                                dataSetOperation.getClass().getName() +
                                "'");
            }
        }
        // Execute the operation
        return dataSetOperation.runOperation(this);
    }

    /**
     * Render the layers of the given layer list one by one,
     * from the last to the first.
     *
     * @param dataSetName The dataset name (unused here)
     *
     * @param viewDefinition Definition of the rendered view
     *
     * @param layers The layer list (renderer preferences)
     *
     * @param viewGraphics Graphics context (screen or virtual)
     *
     * @exception
     *     Exception If rendering error
     */
    @Override
    public void render(String dataSetName,
            final ViewDefinition viewDefinition,
            LayerList layers,
            final ViewGraphics viewGraphics)
            throws Exception {
        // Layers are visited from last to first. For example, [A, B, C] is rendered as C, then B,
        // then A.
        for (int i = 0; i < layers.size(); i++) {
            final Layer layer = layers.get(layers.size() - 1 - i);
            try {
                // Each layer goes into its own LayerList, so a failure in one layer cannot stop
                // the others.
                LayerList oneLayer = new LayerList();
                oneLayer.add(layer);
                // A new RenderManager is created from the view definition for every layer.
                RenderManager renderManager =
                        RenderManager.createForView(viewDefinition);
                renderManager.render(this, oneLayer, viewGraphics);
            }
            catch (Exception e) {
                // The error is logged and swallowed. A failing layer never makes render() throw,
                // and the remaining layers are still drawn.
                Message.printError("StandardGroup", e, "Error while rendering layer");
            }
        }
    }

    /**
     * Render the layers of the given layer list one by one
     * into a display-buffer, from the last to the first.
     *
     * @param dataSetName The dataset name (unused here)
     *
     * @param renderManager The render manager in charge of rendering
     *
     * @param viewDefinition Definition of the rendered view (unused here)
     *
     * @param layers The layer list (renderer preferences)
     *
     * @param displayBuffer The display buffer to fill
     *
     * @param parameters Map passed on to the render manager
     *
     * @exception
     *     Exception If rendering error
     */
    @Override
    public void renderDisplayBuffer(String dataSetName,
            RenderManager renderManager,
            final ViewDefinition viewDefinition,
            LayerList layers,
            final DisplayBuffer displayBuffer,
            TreeMap<String, Object> parameters)
            throws Exception {
        // The order is the same last-to-first as render(), but one caller-supplied RenderManager
        // is shared by all layers.
        for (int i = 0; i < layers.size(); i++) {
            final Layer layer = layers.get(layers.size() - 1 - i);
            try {
                LayerList oneLayer = new LayerList();
                oneLayer.add(layer);
                renderManager.renderDisplayBuffer(this, oneLayer,
                        displayBuffer, parameters);
            }
            catch (Exception e) {
                // The error is logged and swallowed, and the loop goes on to the next layer.
                Message.printError("StandardGroup", e,
                        "Error while rendering display-buffer layer");
            }
        }
    }

    /**
     * List all dataset descriptions.
     *
     * @return
     *     The list of dataset descriptions
     *
     * @exception Exception if error
     */
    @Override
    public DataSetDescription[] listAllDescriptions()
            throws Exception {
        // The result has one entry per dataset, in list order, so index i matches
        // listDataSets()[i].
        DataSet[] dataSets = listDataSets();
        DataSetDescription[] descs =
                new DataSetDescription[dataSets.length];
        for (int i = 0; i < dataSets.length; i++) {
            descs[i] = dataSets[i].getDataSetDescription();
        }
        return descs;
    }

    /**
     * List all dataset permissions.
     *
     * @return
     *     The list of dataset permissions
     *
     * @exception Exception if error
     */
    @Override
    public DataSetPermissions[] listAllPermissions()
            throws Exception {
        // The result has one entry per dataset, in list order, so index i matches
        // listDataSets()[i].
        DataSet[] dataSets = listDataSets();
        DataSetPermissions[] acls =
                new DataSetPermissions[dataSets.length];
        for (int i = 0; i < dataSets.length; i++) {
            acls[i] = dataSets[i].getDataSetPermissions();
        }
        return acls;
    }

    /**
     * Close this dataset group, and all datasets attached to this group.
     *
     * @exception
     *     Exception If error while closing the group
     */
    @Override
    public void closeGroup()
            throws Exception {
        // The snapshot is taken before clear(), so the datasets can still be closed. Because the
        // list is emptied first, the group is empty even if a close() throws, but any datasets
        // after the failing one stay unclosed.
        DataSet[] dataSetList = listDataSets();
        dataSets.clear();
        for (int i = 0; i < dataSetList.length; i++) {
            dataSetList[i].close();
        }
    }

    /**
     * Shortcut to run a dataset operation on a specified DataSet.
     *
     * @param dataSet
     *     The dataset on which the operation is executed
     *
     * @param dataSetOperation
     *     The operation to be executed on the dataset.
     *
     * @return
     *     The operation results.
     */
    public static DataSetOperationResult
    runDataSetOperation(DataSet dataSet, DataSetOperation dataSetOperation)
            throws Exception {
        // This is a temporary group at LOCAL_LOCATION that holds only this dataset. The operation
        // must name only this dataset, or runOperation() throws.
        DataSetGroup group = StandardGroup.create(dataSet);
        return group.runOperation(dataSetOperation);
    }

    /**
     * Explore each I_DataSet and add them to their respective DataSetGroup.
     *
     * @param datasets
     *     The I_DataSet to explore
     *
     * @return
     *     Map with each DataSetGroup and their I_DataSet
     */
    public static Map<DataSetGroup, ArrayList<I_DataSet>>
    splitByDataSetGroup(I_DataSet[] datasets) {

        // Groups are keyed by the DataSetGroup returned by each dataset. An empty input array
        // gives an empty map.
        Map<DataSetGroup, ArrayList<I_DataSet>>
                result =
                new HashMap<DataSetGroup, ArrayList<I_DataSet>>();

        for (I_DataSet dataset : datasets) {
            DataSetGroup group = dataset.getDataSetServer();
            boolean foundDataSetGroup = false;

            for (Map.Entry<DataSetGroup, ArrayList<I_DataSet>>
                    dataSetGroup : result.entrySet()) {

                // Groups are matched by reference identity (==), not by equals().
                if (dataSetGroup.getKey() == group) {

                    dataSetGroup.getValue().add(dataset);
                    foundDataSetGroup = true;

                }

            }

            // The first dataset seen for a group starts its list. Within each list, datasets keep
            // their input order.
            if (foundDataSetGroup == false) {

                ArrayList<I_DataSet> newList =
                        new ArrayList<I_DataSet>();
                newList.add(dataset);

                result.put(group, newList);

            }

        }

        return result;

    }

}
