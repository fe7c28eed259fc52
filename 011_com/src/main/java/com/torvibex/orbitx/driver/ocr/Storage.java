package com.torvibex.orbitx.driver.ocr;

import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * This class provides static methods that read resource groups, either from
 * the globally registered groups or from a composite resource file. The data
 * sets themselves are instantiated when the ResourceGroup is initialised.
 */
final class Storage {

    /**
     * Tests whether the specified resource group is registered globally or
     * exists as a file.
     * 
     * @param resourceName The resource name to test
     * @return The test result
     */
    static boolean resourceExists(final String resourceName) {
        // Fetch the group descriptor
        final NamedResourceGroup descriptor;
        // A registered group wins over a file of the same name. readGroup checks in the same
        // order.
        descriptor = NamedResourceGroup.getGlobalGroup(resourceName);
        if (descriptor != null) {
            return true;
        }
        // Check whether there is a local file
        return FileSystem.exists(resourceName);
    }

    /**
     * Reads the resource group with the specified name, from a globally
     * registered group if there is one, else from the composite resource file.
     * 
     * @param resourceName The name of the resource to read
     * @return The resource group, or null if the file has no resource list
     * @throws Exception if an error occurs during the reading process
     */
    static ResourceGroup readGroup(final String resourceName) throws Exception {
        // Check for a global group specification
        final ArrayList<ResourceUnit> units
                = new ArrayList<ResourceUnit>();
        final NamedResourceGroup descriptor;
        descriptor = NamedResourceGroup.getGlobalGroup(resourceName);
        // Registered groups give units with no driver name and no path resolution. Names are used
        // exactly as registered.
        if (descriptor != null) {
            Message.print("Storage", "Found predefined composite resource '" +
                    resourceName + "'");
            // Add each of the units in this resource group
            for (String unitName : descriptor.getResourceNames()) {
                Message.print("Storage", "Adding '" + unitName + "'");
                // No driver properties or driver name are given here
                units.add(new ResourceUnit(unitName, null, null));
            }
            Message.print("Storage", "Added " + units.size() + " resources");
            // Return the instantiated resource group instance
            return new ResourceGroup(resourceName,
                    units.toArray(new ResourceUnit[0]));
        } else {
            final File file;
            // Relative Location and FileNameFilter values are resolved against this file's
            // directory. For a bare file name the parent is null and the value is used as given.
            // For example, "maps/a.ocr" with Location "roads.shp" gives "maps/roads.shp".
            file = new File(resourceName);
            final File parentFile;
            parentFile = file.getParentFile();
            // Parse a file for a composite resource description
            Message.print("Storage", "Reading composite resource '" +
                    resourceName + "'");
            // Load the data-key root
            final DataKey base = new DataKey("_ROOT_", "");
            // The root key wraps whatever the store reads, so ResourceList is looked up as a
            // direct child.
            base.addChildren(DataKeyStore.getReadInstance(resourceName)
                    .readFromFile(resourceName, resourceName));
            // Fetch the resource list from the data-key
            final DataKey resourceList = base.getChild("ResourceList");
            if (resourceList == null) {
                // A file without a ResourceList gives null, not an empty group.
                return null;
            }
            // Entry names are matched without regard to case. Entries other than Resource and
            // ResourceFilter are ignored.
            for (final DataKey resource : resourceList.listChildren()) {
                // Add all of the resource group-units in this resource group
                if (resource.getName().equalsIgnoreCase("Resource")) {
                    final String filename = resource.getChild("Location")
                            .getValue();
                    // ResourceDriver is optional and defaults to null.
                    final String driverName
                            = resource.getChildValue("ResourceDriver", null);
                    final String unitName
                            = new File(parentFile, filename).getPath();
                    Message.print("Storage", "Adding '" + unitName + "'");
                    units.add(new ResourceUnit(
                            unitName, // name
                            null, // properties
                            driverName // driverName
                    ));
                } else if (resource.getName().equalsIgnoreCase("ResourceFilter")) {
                    final String filePattern = resource.getChild("FileNameFilter")
                            .getValue();
                    final String dirRecursive = resource.getChild("SubFolders")
                            .getValue();
                    final String driverName = resource
                            .getChildValue("ResourceDriver", null);
                    final String path = new File(parentFile, filePattern)
                            .getPath();
                    Message.print("Storage", "Wildcard add '" + path +
                            "' (subfolders:" + dirRecursive + ")");
                    // Subfolders are searched only when SubFolders reads "true" in any case. Any
                    // other text lists the single folder.
                    final String[] resourceNames = Files.listFiles(path,
                            dirRecursive.equalsIgnoreCase("true"));
                    for (String name : resourceNames) {
                        Message.print("Storage", "Adding '" + name + "'");
                    }
                    // Listed names are used as returned, without being resolved again against the
                    // parent directory.
                    for (final String unitName : resourceNames) {
                        units.add(new ResourceUnit(
                                unitName, // name
                                null, // properties
                                driverName // driverName
                        ));
                    }
                }
            }
            Message.print("Storage", "Added " + units.size() + " resources");
            // Return the instantiated resource group instance
            return new ResourceGroup(resourceName,
                    units.toArray(new ResourceUnit[0]));
        }
    }

    /**
     * Only static methods, so there are no instances.
     */
    private Storage() {
    }

}
