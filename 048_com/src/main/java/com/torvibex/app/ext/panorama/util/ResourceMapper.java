package com.torvibex.app.ext.panorama.util;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

import java.io.File;
import java.util.TreeMap;

/**
 * Maps resource file names to other file names.
 */
public final class ResourceMapper {

    //**************************************************************************
    //** Mutables
    //**************************************************************************

    // Mapped file names
    private TreeMap<String,String> mappings;

    //**************************************************************************
    //** Constructor
    //**************************************************************************

    /**
     * Creates a new empty resource mapper.
     */
    public ResourceMapper() {
        // A TreeMap keeps the keys sorted, so print lists the mappings in key order.
        this.mappings=new TreeMap<String,String>();
    }

    //**************************************************************************
    //** Public methods
    //**************************************************************************

    /**
     * Logs the current set of mappings.
     */
    public final void print() {
        Message.print("ResourceMapper", "*** Filename mappings : ");
        for (String orig : this.mappings.keySet()) {
            String mapped=this.mappings.get(orig);
            Message.print("ResourceMapper", "Mapping '"+orig+
                    "' to '"+mapped+"'");
        }
    }

    /**
     * Converts a filename to an internal standard for searching purposes
     * by replacing backslashes with slashes.
     */
    private static String normalize(String fileName) {
        String cleaned;
        // For example, "data\img\a.jpg" and "data/img/a.jpg" give the same key. Only keys are
        // normalized; targets are stored as given.
        cleaned=MetaMappings.replace(fileName, "\\", "/");
        return cleaned;
    }

    /**
     * Returns the mapped name of the given resource. If no mapping was found,
     * the original resource name is returned.
     */
    public final String getMappedFileName(String resource) {
        if (resource==null) {
            return null;
        }
        String mapped=this.mappings.get(normalize(resource));
        if (mapped==null) {
            // Unmapped names come back exactly as passed, not normalized.
            return resource;
        }
        return mapped;
    }

    /**
     * Returns the mapped file name corresponding to the given input file.
     */
    public final File getMappedFileName(File resource) {
        if (resource==null) {
            return null;
        }
        // The File's path string is the lookup key, so relative and absolute paths to the same
        // file are different keys.
        String mapped=this.mappings.get(normalize(resource.getPath()));
        if (mapped==null) {
            return resource;
        }
        return new File(mapped);
    }

    /**
     * Sets the mapping of the given resource, or clears it if the target
     * is null.
     */
    public final void setMappedFileName(String resource, String disk) {
        if (disk!=null) {
            Message.print("ResourceMapper", "Setting mapping of resource '"+
                    resource+"' to '"+disk+"'");
            // A later mapping for the same normalized name replaces the earlier one.
            this.mappings.put(normalize(resource), disk);
        }
        else {
            Message.print("ResourceMapper", "Clearing mapping of resource '"+
                    resource+"'");
            this.mappings.remove(normalize(resource));
        }
    }

    /**
     * Removes all mapped file names.
     */
    public final void clearMappedFileNames() {
        Message.print("ResourceMapper", "Clearing mapping of all resources");
        this.mappings.clear();
    }

    /**
     * Returns the count of mapped file names.
     */
    public final int sizeMappedFileNames() {
        return this.mappings.size();
    }
}
