package com.torvibex.orbitx.driver.ocr;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.tool.message.Message;

import java.util.TreeMap;

/**
 * This class represents a named resource group : a name and a particular set of
 * resource names that is associated with the name. Groups can be registered
 * globally, so that the ocr driver can open them by name.
 */
public final class NamedResourceGroup {

    /**
     * The map of known global resource groups, keyed by group name.
     */
    private static final TreeMap<String, NamedResourceGroup> globalGroups = new TreeMap<String, NamedResourceGroup>();

	/* Variables for a resource group */

    /**
     * The name of this resource group
     */
    private String name;

    /**
     * An array of resource group-unit names
     */
    private String[] resourceNames;

    /**
     * A data set description associated with this group
     */
    private DataSetDescription dataSetDescription;

    /**
     * A legend associated with this group (if any)
     */
    private Legend legend;

    /* Constructor */

    public NamedResourceGroup(final String name, final String[] names,
                              final DataSetDescription dataSetDescription, final Legend legend) {
        // The names array is stored as passed, so later changes made by the caller show through
        // getResourceNames.
        this.name = name;
        this.resourceNames = names;
        this.dataSetDescription = dataSetDescription;
        this.legend = legend;
    }

    /* API methods */

    public final String getName() {
        return name;
    }

    public final String[] getResourceNames() {
        return resourceNames;
    }

    public final DataSetDescription getDataSetDescription() {
        return dataSetDescription;
    }

    public final Legend getLegend() {
        return legend;
    }

    /* Static methods */

    public static void setGlobalGroup(final NamedResourceGroup group) {
        // A null group or a null names array throws here, before anything is registered.
        Message.print("NamedResourceGroup", "Setting global resource group '"
                + group.getName() + "' (" + group.resourceNames.length +
                " resources)");
        synchronized (globalGroups) {
            // A group registered under an existing name replaces the earlier one. TreeMap rejects
            // a null name.
            globalGroups.put(group.getName(), group);
        }
    }

    public static void removeGlobalGroup(final String name) {
        Message.print("NamedResourceGroup", "Removing global resource group '" +
                name + "'");
        // Removing a name that is not registered does nothing.
        synchronized (globalGroups) {
            globalGroups.remove(name);
        }
    }

    public static NamedResourceGroup getGlobalGroup(final String name) {
        // Fetch the effective group name
        final String groupName;
        groupName = name;
        // Fetch the group
        final NamedResourceGroup group;
        // Every access to the shared TreeMap holds its monitor, because TreeMap is not
        // thread-safe.
        synchronized (globalGroups) {
            group = globalGroups.get(groupName);
        }
        // Null when no group is registered under the name. A null name throws from TreeMap.
        return group;
    }

}
