package com.torvibex.orbit.engine.client;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.OrbitServerFactory;
import com.torvibex.orbit.system.dataset.operation.GetBoundsOperation;
import com.torvibex.orbit.system.dataset.operation.GetBoundsResult;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * This class contains a list of the opened {@link DataSetGroup}.
 *
 */
public final class DataSetManager
{
    /**
     * Different opened dataset group
     */
    private ArrayList<DataSetGroup> groups = new ArrayList<DataSetGroup>();


    /**
     * Closes every opened dataset group and forgets them.
     */
    public final void close()
    {
        // Each group is closed in its own try, so one failure is logged and the rest still close.
        // The list is cleared even if some closes failed.
        synchronized (groups)
        {
            for (int i = 0; i < groups.size(); i++)
            {
                try
                {
                    groups.get(i).closeGroup();
                }
                catch (Exception e)
                {
                    Message.printError("DataSetManager", e, "Error while closing dataset group");
                }
            }
            groups.clear();
        }
    }

    /**
     * Returns the local dataset group.
     * @return
     * @throws Exception
     */
    final DataSetGroup getLocalGroup() throws Exception
    {
        // Any local location matches an already open local group, so this returns that group or
        // creates it.
        synchronized (groups)
        {
            return openGroup(LocalDataSetGroup.LOCAL, null, null, null, null);
        }
    }

    /**
     * Returns the already opened group which have the same location as the one in argument,
     * or open a new dataset group which will match the given location.
     *
     * @param location
     * @param schemaName
     * @param user
     * @param password
     * @param login
     * @return
     * @throws Exception
     */
    private DataSetGroup openGroup(DataSetLocation location, String schemaName, String user, String password, ServerLogin login) throws Exception
    {
        // This method does not lock. The open methods call it while holding the lock on groups, so
        // two threads there cannot both create a group for the same location.
        if(location==null)
            location = LocalDataSetGroup.LOCAL; // The local dataset group will be taken by default

        for(int i=0 ; i < groups.size() ; i++)
        {
            DataSetGroup group = groups.get(i);

            // Two local locations always count as the same group, whatever same() says. Other
            // locations are matched with same(), and the first match in list order wins.
            if((group.getLocation().isLocal() && location.isLocal()) || group.getLocation().same(location))
                return group; // The dataset group is already opened
        }

        if(location.isLocal())
        {
            // This is the local dataset group, we need to instantiate it
            DataSetGroup group = new LocalDataSetGroup();
            groups.add(group);
            return group;
        }
        else
        {
            // We have to find which plugin knows how to instantiate this dataset group

            OrbitServerFactory.Plugin plugin = OrbitServerFactory.findPlugin(location.getType());

            // For an unknown type, every registered plugin is logged before throwing, to show
            // which types are available.
            if(plugin==null)
            {
                Message.print("DataSetManager", "Unknown dataset location type '"+location.getType()+"'");

                OrbitServerFactory.Plugin[] plugins = OrbitServerFactory.getAllPlugins();

                Message.print("DataSetManager", "Listing "+plugins.length+" orbit server plugins:");

                for(OrbitServerFactory.Plugin p : plugins)
                {
                    Message.print("DataSetManager", "Plugin '"+p.getClass().getName()+"' has type '"+p.getServerType()+"'");
                }

                throw new RuntimeException("DataSetManager : Invalid dataset location type in "+location);
            }

            // A non-null login takes precedence; schema, user and password are then ignored.
            DataSetGroup group = login == null ?
                    plugin.createGroup(location, schemaName, user, password):
                    plugin.createGroup(location, login);

            // The group is added only after createGroup returns, so a failed connection leaves the
            // list unchanged.
            groups.add(group);

            return group;
        }
    }

    /**
     * Returns the DataSetGroup opened with the DataSetLocation argument in it,
     * and null otherwise.
     * @param location
     * @return
     */
    private DataSetGroup findGroup(DataSetLocation location)
    {
        for(int i=0 ; i < groups.size() ; i++)
        {
            DataSetGroup group = groups.get(i);

            // Matched by same() only; unlike openGroup, two local locations are not treated as
            // equal here. Groups that are also DataType instances are searched one level into
            // their embedded types, and the embedded type itself is returned.
            if(group.getLocation().same(location))
                return group;
            else if(group instanceof DataType)
            {
                DataType dt = (DataType) group;

                DataType[] embedded = dt.getEmbeddedDataTypes();

                for(DataType dt2 : embedded)
                {
                    if(dt2.getLocation().same(location))
                        return dt2;
                }
            }
        }

        // Returns null after logging; each caller decides whether that is an error.
        Message.print("DataSetManager", "Unable to find dataset group '"+location+"'");

        return null;
    }

    /**
     * Returns the first opened group which contains the dataset which matches the given <code>dataSetName</code>.
     * Returns null otherwise.
     * @param dataSetName
     * @return
     * @throws Exception
     */
    private DataSetGroup findGroupContainingDataSet(String dataSetName) throws Exception
    {
        for(int i = 0 ; i < groups.size() ; i++)
        {
            DataSetGroup group = groups.get(i);

            // Groups are asked in list order, so a name present in two groups resolves to the one
            // earlier in the list.
            if(group.findDataSet(dataSetName)!=null)
                return group;
        }


        Message.print("DataSetManager", "Unable to find dataset '"+dataSetName+"'");

        return null;
    }


    /**
     * Returns an array of the currently opened {@link DataSetGroup}.
     * Never returns null.
     * @return
     */
    public final DataSetGroup[] listDataSetServers()
    {
        synchronized (groups)
        {
            // A copy taken under the lock, so callers can iterate without holding it. Later opens
            // and closes do not change it.
            return groups.toArray(new DataSetGroup[0]);
        }
    }

    /**
     * Adds the group to this manager.
     * It can be used to add manually a dataset group to this class.
     * In most of the case you will prefer to use {@link #openGroup(DataSetLocation, String, String, String, ServerLogin)}
     * @param group
     */
    public final void addDataSetServer(DataSetGroup group)
    {
        synchronized (groups)
        {
            // No duplicate check. Adding a group twice keeps two entries, and lookups return the
            // first.
            groups.add(group);
        }
    }

    /**
     * Removes the dataset group into this class.
     * @param group
     */
    public final void removeDataSetServer(DataSetGroup group)
    {
        synchronized (groups)
        {
            // Only forgets the group; it is not closed.
            groups.remove(group);
        }
    }
    /**
     * Looks into {@link #groups} its DataSetGroup which contains the DataSetLocation argument.
     * @param location
     * @return
     */
    public final DataSetGroup findDataSetServer(DataSetLocation location)
    {
        synchronized (groups)
        {
            return findGroup(location);
        }
    }

    /**
     * Returns the already opened group which contains the dataset which matched the given <code>dataSetName</code>.
     * @param dataSetName
     * @return
     * @throws Exception
     */
    final DataSetGroup lookupGroupForDataSet(String dataSetName) throws Exception
    {
        synchronized (groups)
        {
            return findGroupContainingDataSet(dataSetName);
        }
    }

    /**
     * Returns the already opened group which have the same location as the one in argument,
     * or open a new dataset group which will match the location.
     * Set sequentially with each argument the different informations which are used to connect to a distant server
     * @param location
     * @param schemaName
     * @param user
     * @param password
     * @return
     * @throws Exception
     */
    public final DataSetGroup openDataSetServer(DataSetLocation location, String schemaName, String user, String password) throws Exception
    {
        synchronized (groups)
        {
            return openGroup(location, schemaName, user, password, null); // We call openGroup in synchronized
        }
    }

    /**
     * Returns the already opened group which have the same location as the one in argument,
     * or open a new dataset group which will match the location.
     * Set sequentially with each argument the different informations which are used to connect to a distant server
     * @param location
     * @param login
     * @return
     * @throws Exception
     */
    public final DataSetGroup openDataSetServer(DataSetLocation location, ServerLogin login) throws Exception
    {
        synchronized (groups)
        {
            return openGroup(location, null, null, null, login); // We call openGroup in synchronized
        }
    }

    /**
     * Returns the {@link DataSetGroup} that match the given <code>location</code> and close it.
     * @param location
     * @throws Exception
     */
    public final void closeDataSetServer(DataSetLocation location) throws Exception
    {
        synchronized (groups)
        {
            DataSetGroup group = findGroup(location);

            if(group==null) // The dataset group is not opened
                return;

            // Closed before removal. If closeGroup throws, the group stays in the list.
            group.closeGroup(); // Frees the resources

            groups.remove(group);
        }
    }


    /**
     * Opens the dataset specified in argument.
     * Returns the {@link DataSetGroup} which have the same <code>location</code> If the group was already opened.
     * Otherwise, instantiates it with the given connection informations.
     * @param dataSetName
     * @param location
     * @param schemaName
     * @param user
     * @param password
     * @param permissions
     * @return
     * @throws Exception
     */
    public final DataSetGroup openDataSet(String dataSetName, DataSetLocation location, String schemaName, String user, String password, DataSetPermissions permissions) throws Exception
    {
        synchronized (groups)
        {
            // The group stays open and listed even if opening the dataset below throws.
            DataSetGroup group = openGroup(location, schemaName, user, password, null);  // We call openGroup in synchronized

            // Permissions apply only in this variant; the login variant opens without them.
            group.openDataSetWithPermissions(dataSetName, permissions);

            return group;
        }
    }


    /**
     * Opens the dataset specified in argument.
     * Returns the {@link DataSetGroup} which have the same <code>location</code> if the group was already opened.
     * Otherwise, instantiates it with the informations contained in the <code>login</code> argument.
     *
     * @param dataSetName
     * @param location
     * @param login
     * @return
     * @throws Exception
     */
    public final DataSetGroup openDataSet(String dataSetName, DataSetLocation location, ServerLogin login) throws Exception
    {
        synchronized (groups)
        {
            DataSetGroup group = openGroup(location, null, null, null, login); // We call openGroup in synchronized

            group.openDataSet(dataSetName);

            return group;
        }
    }

    /**
     * Retrieves the {@link DataSetGroup} containing the <code>dataSetName</code> dataset, and close the dataset.
     * Does nothing if no {@link DataSetGroup} is associated to the dataset.
     * @param dataSetName
     * @throws Exception
     */
    public final void closeDataSet(String dataSetName) throws Exception
    {
        synchronized (groups)
        {
            // Only groups already open are searched; nothing is opened here.
            DataSetGroup group = findGroupContainingDataSet(dataSetName);

            if(group==null)
            {
                Message.printWarning("DataSetManager", "Unable to find dataset '"+dataSetName+"' to close");
                return; // The group is not opened
            }


            group.closeDataSet(dataSetName);
        }
    }


    /**
     * Looks in the {@link DataSetGroup} for the <code>location</code> and returns its {@link DataSetDescription}.
     * Throws if no group matches the location.
     * @param location
     * @return
     * @throws Exception
     */
    final DataSetDescription[] listDataSetDescriptions(DataSetLocation location) throws Exception
    {
        synchronized (groups)
        {
            // Unlike findDataSetServer, a missing group is an error here rather than null.
            DataSetGroup group = findGroup(location);

            if(group!=null)
                return group.listAllDescriptions();
            else
                throw new RuntimeException("DataSetManager : Unable to find dataset group '"+location+"'");
        }
    }


    /**
     * Looks in the {@link DataSetGroup} for the <code>location</code> and returns its {@link DataSetPermissions}.
     * Throws if no group matches the location.
     * @param location
     * @return
     * @throws Exception
     */
    final DataSetPermissions[] listDataSetPermissions(DataSetLocation location) throws Exception
    {
        synchronized (groups)
        {
            DataSetGroup group = findGroup(location);

            if(group!=null)
                return group.listAllPermissions();
            else
                throw new RuntimeException("DataSetManager : Unable to find dataset group '"+location+"'");
        }
    }


    /**
     * Returns the datasets of every opened group.
     */
    private DataSet[] listAllDataSets() throws Exception
    {
        synchronized (groups)
        {
            ArrayList<DataSet> datasets = new ArrayList<DataSet>();

            // Datasets come in group order, then each group's own order. A name present in two
            // groups gives two entries.
            for(int i=0 ; i< groups.size() ; i++)
            {
                DataSet[] ds = groups.get(i).listDataSets();

                for(DataSet d : ds)
                {
                    datasets.add(d);
                }
            }

            return datasets.toArray(new DataSet[0]);
        }
    }


    /**
     * Returns a new {@link SpatialBounds} arriven in the CRS asked through the <code>crsTarget</code> variable.
     * @param list
     * @param crsTarget
     * @return
     * @throws Exception
     */
    final SpatialBounds computeBounds(LayerList list, String crsTarget) throws Exception
    {
        // Starts empty. An empty list, or one where no dataset resolves, returns it as is.
        SpatialBounds totalBounds = new SpatialBounds();

        ArrayList<String> names = new ArrayList<String>();

        for(int i=0 ; i < list.size() ; i++)
        {
            Layer layer = list.get(i);

            String name = layer.getDataSetName();

            // Each dataset name is queried once however many layers use it. Layers without a
            // dataset name contribute nothing.
            if(name!=null && !names.contains(name))
            {
                names.add(name);

                I_DataSet dataSet = layer.getDataSet();

                DataSetGroup group;

                // The layer's own dataset decides the group. Otherwise the first open group
                // holding the name is used, and if none does, the layer is skipped.
                if(dataSet!=null)
                    group = layer.getDataSet().getDataSetServer();
                else
                {
                    // The lock is reentrant, so lookupGroupForDataSet taking it again does not
                    // block.
                    synchronized (groups)
                    {
                        group = lookupGroupForDataSet(name);
                    }
                    if(group==null)
                        continue; // There is not associated dataset group
                }
                GetBoundsResult result = (GetBoundsResult) group.runOperation(new GetBoundsOperation(name, true, 0L));

                String crsSource = result.getCRS();


                SpatialBounds bounds = SpatialBounds.fromCoordinateList(result.getBounds());

                // Each dataset's bounds are converted from its own CRS to crsTarget before
                // merging, so totalBounds is entirely in crsTarget.
                CoordinateTransform transform = ViewTransform.create(crsSource,
                                                                    crsTarget);


                SpatialBounds bounds2 = bounds.copy();

                bounds2.transform(transform, false);

                totalBounds.add(bounds2);
            }
        }


        return totalBounds;
    }


    /**
     * Returns the CRS of the last layer's dataset, walking the list backwards, that declares one.
     * Returns null if none is found.
     */
    final String findCrs(LayerList list) throws Exception
    {
        ArrayList<String> names = new ArrayList<String>();

        // Walks from the last layer back, so the last layer that resolves to a CRS wins. For
        // example, with three layers where only the first two declare one, the second's is
        // returned.
        for(int i= list.size()-1 ; i>=0 ; i--)
        {
            Layer layer = list.get(i);

            String name = layer.getDataSetName();

            if(name!=null && !names.contains(name))
            {
                names.add(name);

                DataSet dataSet = layer.getDataSet();

                // The layer has no attached dataset, so the name is looked up in the open groups
                // instead.
                if(dataSet==null)
                {
                    DataSetGroup group;

                    synchronized (groups)
                    {
                        group = lookupGroupForDataSet(name);
                    }

                    if(group==null)
                        continue;

                    dataSet = group.findDataSet(name);

                    if(dataSet==null)
                        continue;
                }

                DataSetDescription description = dataSet.getDataSetDescription();

                // A missing description or CRS skips this layer, and the search continues with
                // earlier layers.
                if(description==null)
                    continue;

                String crsSource = description.getCRS();

                if(crsSource==null)
                    continue;

                return crsSource;
            }
        }

        return null;
    }


    /**
     * Creates one {@link Layer} per {@link DataSet}.
     * Returns a new populated list of the layers that match the datasets made at the end of this operatoin.
     * @return
     */
    final LayerList createDataSetLayers() throws Exception
    {
        DataSet[] datasets = listAllDataSets();

        LayerList list = new LayerList();

        for(int i =0 ; i< datasets.length ; i++)
        {
            // One layer per dataset, named by dataset name. Datasets sharing a name across groups
            // give layers with the same name.
            Layer layer =  new DataSetLayer(datasets[i].getDataSetName());

            list.add(layer);
        }

        return list;
    }
}
