/*
 * Reads and writes the entries of a DataFile as children of its root DataKey, with one fixed key
 * name per kind of entry. Loaders walk the children of one name and turn each into an object. An
 * entry that fails is reported and skipped, so one bad entry does not lose the rest, and an object
 * the list already contains is not added again. Savers append children to the root. Local data set
 * names are written relative to the file and read back as absolute names against that same file.
 * The workspace state of the extensions is left to each AppExtension.
 */
package com.torvibex.app.torvibex.util;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.torvibex.application.MainModule;
import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.state.DataSetItemState;
import com.torvibex.orbitx.uif.datasetlist.state.DataSetListState;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowser;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.I_ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnection;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRoot;
import com.torvibex.orbitx.uif.util.WindowPlacementManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * Loads and saves the data files of the program: workspaces (their resources, views and the
 * states of the extensions), resource lists, resource locations, window placements and server
 * connections. Every entry is a child key of the file's root; resources, locations and views are
 * written as data objects (DataKeyWriter). The names of local data sets saved with a workspace are
 * relative to the workspace file; they are always read back relative to the file they are in, so
 * absolute names stay as they are.
 */
public final class DataStore {

    /**
     * The key names that separate the kinds of entries; the loader and the saver of one kind must
     * use the same name.
     */
    private static final String KEY_RESOURCE = "Resource";
    private static final String KEY_LOCATION = "Location";
    private static final String KEY_STATES = "STATES";
    private static final String KEY_CONNECTION = "Connection";
    private static final String KEY_PLACEMENT = "Placement";

    private DataStore() {
    }

    // ===============================================================================
    // RESOURCES
    // ===============================================================================

    /**
     * Adds the resources of the file to the list; with existingOnly, local resources whose file
     * is gone are left out.
     */
    public static void loadResourceList(DataFile dataFile, ResourceList list, boolean existingOnly) {
        if (dataFile == null) {
            return;
        }
        // Each child key named Resource becomes one Resource object.
        for (DataKey key : dataFile.getDataKey().getChildren(KEY_RESOURCE)) {
            try {
                Resource resource = (Resource) DataKeyReader.create(key, Resource.class.getName());
                // Only local resources have their data set names changed; the names of remote ones
                // are kept as read.
                boolean local = ResourceLocation.LOCAL.equals(resource.getLocation().getType());
                if (local) {
                    // Made absolute before the existence check, so the check looks at the real
                    // file and not at a name relative to the workspace.
                    resource.setDataSetName(MainModule.makeAbsoluteFromWorkspace(dataFile.getFileName(), resource.getDataSetName()));
                }
                if (existingOnly && local) {
                    Resource.updateFilesystemProperties(resource);
                    if (!resource.isExistant()) {
                        Message.printWarning("DataStore", "Resource '" + resource.getDataSetName() + "' does not exist");
                        continue;
                    }
                }
                // A resource already in the list is not added again, so loading several files into
                // one list keeps one entry for each.
                if (!list.contains(resource)) {
                    list.add(resource);
                }
            } catch (Exception e) {
                // A failing entry is reported and skipped, and the loop goes on with the next one.
                Message.printError("DataStore", e, "Error while loading resource '" + key.getValue() + "'");
            }
        }
    }

    public static void saveResourceList(DataFile dataFile, ResourceList list) {
        // Writes every resource, including local ones whose file no longer exists.
        saveResourceList(dataFile, list, false);
    }

    /**
     * Writes the resources; with existingOnly, local resources whose file is gone are left out.
     */
    public static void saveResourceList(DataFile dataFile, ResourceList list, boolean existingOnly) {
        // Appends to the file and leaves existing entries under the root in place. Data set names
        // are written as they are, not made relative.
        for (Resource resource : list.get()) {
            if (existingOnly && ResourceLocation.LOCAL.equals(resource.getLocation().getType())) {
                Resource.updateFilesystemProperties(resource);
                if (!resource.isExistant()) {
                    continue;
                }
            }
            addDataObject(dataFile.getDataKey(), KEY_RESOURCE, DataKeyWriter.getProperties(resource));
        }
    }

    /**
     * Writes the resources of a workspace in the order of the data set list, local ones relative
     * to the workspace file.
     */
    public static void saveDataSetList(DataFile dataFile, TorviBexApplication application, ResourceList resources) {
        // Copied into a new list so that the ordering below does not reorder the caller's list.
        ResourceList ordered = new ResourceList();
        for (Resource resource : resources.get()) {
            ordered.add(resource);
        }
        DataSetListState.orderResourcesToList(ordered, application.getDataSetList());
        for (Resource resource : ordered.get()) {
            if (ResourceLocation.LOCAL.equals(resource.getLocation().getType())) {
                // A new Resource carrying the relative name is written, so the resource in the
                // list keeps its absolute name; the other fields are taken over.
                resource = new Resource(resource.getName(), resource.getFormat(), resource.getType(),
                        application.makeRelativeToWorkspace(dataFile.getFileName(), resource.getDataSetName()), resource.getLocation());
            }
            addDataObject(dataFile.getDataKey(), KEY_RESOURCE, DataKeyWriter.getProperties(resource));
        }
    }

    public static void loadResourceLocationList(DataFile dataFile, ResourceLocationList list) {
        if (dataFile == null) {
            return;
        }
        for (DataKey key : dataFile.getDataKey().getChildren(KEY_LOCATION)) {
            try {
                // Locations are read without any change to their names.
                ResourceLocation location = (ResourceLocation) DataKeyReader.create(key, ResourceLocation.class.getName());
                if (!list.contains(location)) {
                    list.add(location);
                }
            } catch (Exception e) {
                Message.printError("DataStore", e, "Error while loading resource location '" + key.getValue() + "'");
            }
        }
    }

    public static void saveResourceLocationList(DataFile dataFile, ResourceLocationList list) {
        for (ResourceLocation location : list.get()) {
            addDataObject(dataFile.getDataKey(), KEY_LOCATION, DataKeyWriter.getProperties(location));
        }
    }

    // ===============================================================================
    // VIEWS AND WORKSPACES
    // ===============================================================================

    /**
     * Writes one view (data set list state), its data set names relative to the workspace file.
     */
    public static void saveView(DataFile dataFile, DataSetListState state, TorviBexApplication application) {
        // The relative names are set on the items of copy, and copy is what gets written.
        DataSetListState copy = new DataSetListState(state);
        for (DataSetItemState item : copy.listItems()) {
            if (isLocal(item)) {
                item.setDataSetName(application.makeRelativeToWorkspace(dataFile.getFileName(), item.getDataSetName()));
            }
        }
        addDataObject(dataFile.getDataKey(), KEY_STATES, DataKeyWriter.getProperties(copy));
    }

    /**
     * The views of the file, in file order; none when it holds no view.
     */
    public static DataSetListState[] loadViews(DataFile dataFile) {
        // dataFile must not be null here, because it is used directly.
        ArrayList<DataSetListState> states = new ArrayList<DataSetListState>();
        for (DataKey key : dataFile.getDataKey().getChildren(KEY_STATES)) {
            try {
                // Read property by property: the name and the items of a view share one short name
                DataSetListState state = new DataSetListState(key.getChildValue("Name", ""));
                state.setShowStorageFormat(key.getChildBooleanValue("ShowStorageFormat", false));
                state.setShowResourceLocation(key.getChildBooleanValue("ShowResourceLocation", false));
                // Each Item child is read as a data object, and local items get absolute names
                // against this file, the reverse of saveView.
                for (DataKey itemKey : key.getChildren("Item")) {
                    DataSetItemState item = (DataSetItemState) DataKeyReader.create(itemKey, DataSetItemState.class.getName());
                    if (isLocal(item)) {
                        item.setDataSetName(MainModule.makeAbsoluteFromWorkspace(dataFile.getFileName(), item.getDataSetName()));
                    }
                    state.addItem(item);
                }
                // A view is added only when all its items were read; one failing item drops the
                // whole view.
                states.add(state);
            } catch (Exception e) {
                Message.printError("DataStore", e, "Error while loading view '" + key.getValue() + "'");
            }
        }
        // Returns an empty array, never null, when there are no views or all of them failed.
        return states.toArray(new DataSetListState[0]);
    }

    /**
     * Lets every extension of the application write its state into the workspace file.
     */
    public static void saveWorkspace(DataFile dataFile, TorviBexApplication application) {
        // Each extension gets the file name and the root key. A failing extension is reported, and
        // the others still save.
        for (AppExtension extension : application.listExtensions()) {
            try {
                extension.saveToWorkspace(dataFile.getFileName(), dataFile.getDataKey());
            } catch (Exception e) {
                Message.printError("DataStore", e, "Error while saving extension '" + extension.getExtensionName() + "' to workspace");
            }
        }
    }

    /**
     * Lets every extension of the application read its state from the workspace file.
     */
    public static void loadWorkspace(DataFile dataFile, TorviBexApplication application) {
        // Same order and error handling as saveWorkspace, so every extension reads from the same
        // root key it wrote to.
        for (AppExtension extension : application.listExtensions()) {
            try {
                extension.loadFromWorkspace(dataFile.getFileName(), dataFile.getDataKey());
            } catch (Exception e) {
                Message.printError("DataStore", e, "Error while loading extension '" + extension.getExtensionName() + "' from workspace");
            }
        }
    }

    // ===============================================================================
    // WINDOW PLACEMENTS
    // ===============================================================================

    public static void loadWindowPlacements(DataFile dataFile, WindowPlacementManager manager) {
        if (dataFile == null) {
            return;
        }
        for (DataKey key : dataFile.getDataKey().getChildren(KEY_PLACEMENT)) {
            // -1 marks a missing Width or Height, and either one missing gives a null Dimension;
            // for example, Width 800 without Height gives null. saveWindowPlacements writes both
            // only for a non-null Dimension, so a null stays null through a save and a load.
            int width = key.getChildIntValue("Width", -1);
            int height = key.getChildIntValue("Height", -1);
            Dimension dimension = ((width < 0) || (height < 0)) ? null : new Dimension(width, height);
            // The key's value is the window name. A missing X or Y reads as -1 and a missing
            // Visible as false. Placement is an inner class, so it is created through the manager.
            manager.store(key.getValue(), manager.new Placement(key.getChildIntValue("X", -1), key.getChildIntValue("Y", -1),
                    dimension, key.getChildBooleanValue("Visible", false)));
        }
    }

    /**
     * Asks the windows to store their placements first, then writes all placements.
     */
    public static void saveWindowPlacements(DataFile dataFile, WindowPlacementManager manager) {
        // Called first so that the placements written are current, not the ones from the last
        // load.
        manager.requestInternalUpdate();
        for (Object object : manager.getEntrySet()) {
            // The entry set is raw, so each entry and its value are cast; a value that is not a
            // Placement fails with a ClassCastException.
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
            WindowPlacementManager.Placement placement = (WindowPlacementManager.Placement) entry.getValue();
            // The map key, as text, becomes the key value that loadWindowPlacements reads back as
            // the window name.
            DataKey key = dataFile.getDataKey().addChild(new DataKey(KEY_PLACEMENT, String.valueOf(entry.getKey())));
            key.setChildValue("X", String.valueOf(placement.x));
            key.setChildValue("Y", String.valueOf(placement.y));
            if (placement.dim != null) {
                key.setChildValue("Width", String.valueOf(placement.dim.width));
                key.setChildValue("Height", String.valueOf(placement.dim.height));
            }
            key.setChildValue("Visible", String.valueOf(placement.visible));
        }
    }

    // ===============================================================================
    // SERVER CONNECTIONS
    // ===============================================================================

    public static void loadEOSConnections(I_OrbitClient client, DataFile dataFile, ServerConnectionList list) {
        loadConnections(client, dataFile, list, "EOS");
    }

    /**
     * The connections of the WMS file of earlier versions.
     */
    public static void loadWMSConnections(I_OrbitClient client, DataFile dataFile, ServerConnectionList list) {
        // A connection without a ServerType child gets the WMS type.
        loadConnections(client, dataFile, list, "WMS");
    }

    public static void loadOGCConnections(I_OrbitClient client, DataFile dataFile, ServerConnectionList list) {
        // Also defaults to WMS, so files of this kind and the WMS file are read the same way.
        loadConnections(client, dataFile, list, "WMS");
    }

    /**
     * Replaces the connections of the file by those of the browser's EOS topic.
     */
    public static void saveEOSConnections(DataFile dataFile, ResourceBrowser browser) {
        // A null browser reaches saveConnections as a null root, and then nothing is written.
        saveConnections(dataFile, (browser == null) ? null : browser.getBrowser().getEOS());
    }

    /**
     * Replaces the connections of the file by those of the browser's OGC topic.
     */
    public static void saveOGCConnections(DataFile dataFile, ResourceBrowser browser) {
        saveConnections(dataFile, (browser == null) ? null : browser.getBrowser().getOGC());
    }

    /**
     * Each connection key holds the connection's logon properties; a connection without a type
     * gets the default type.
     */
    private static void loadConnections(I_OrbitClient client, DataFile dataFile, ServerConnectionList list, String defaultType) {
        if (dataFile == null) {
            return;
        }
        for (DataKey key : dataFile.getDataKey().getChildren(KEY_CONNECTION)) {
            try {
                Properties properties = new Properties();
                // Every child becomes a property, so all saved logon properties are passed to
                // create, not only the type, name and location.
                for (DataKey child : key.listChildren()) {
                    properties.setProperty(child.getName(), child.getValue());
                }
                // The type goes through ServerConnection.validateType whether it was read from the
                // file or defaulted.
                String type = ServerConnection.validateType(properties.getProperty("ServerType", defaultType));
                // ServerName falls back to the key's own value, and ServerLocation to an empty
                // string.
                I_ServerConnection connection = ServerConnection.create(client, type, properties.getProperty("ServerName", key.getValue()),
                        properties.getProperty("ServerLocation", ""), properties);
                if (!list.contains(connection)) {
                    list.add(connection);
                }
            } catch (Exception e) {
                Message.printError("DataStore", e, "Error while loading server connection '" + key.getValue() + "'");
            }
        }
    }

    /**
     * Passwords are not written.
     */
    private static void saveConnections(DataFile dataFile, ServerRoot serverRoot) {
        if (serverRoot == null) {
            return;
        }
        // The existing Connection keys are added as children of this detached key before the new
        // ones are appended.
        DataKey removed = new DataKey("", "");
        for (DataKey key : dataFile.getDataKey().getChildren(KEY_CONNECTION)) {
            removed.addChild(key);
        }
        for (I_ServerConnection connection : serverRoot.getOrbitServerConnectionList().list()) {
            Properties properties = connection.getLogonPropertyMap();
            // The server name becomes the key value, which loadConnections uses as the fallback
            // name.
            DataKey key = dataFile.getDataKey().addChild(new DataKey(KEY_CONNECTION, properties.getProperty("ServerName", "")));
            for (String name : properties.stringPropertyNames()) {
                // Every other logon property is written as a child, so loadConnections gets it
                // back as a property.
                if (!name.equals("Password")) {
                    key.addChild(new DataKey(name, properties.getProperty(name)));
                }
            }
        }
    }

    private static boolean isLocal(DataSetItemState item) {
        // An item with no location counts as local, so its name is made relative on save and
        // absolute on load.
        return (item.getDataSetLocation() == null) || ResourceLocation.LOCAL.equals(item.getDataSetLocation().getType());
    }

    private static void addDataObject(DataKey root, String name, DataKey object) {
        // Gives the DataKeyWriter output its entry name, which is the name the loaders pass to
        // getChildren.
        object.setName(name);
        root.addChild(object);
    }
}
