/*
 * Plain holder of an option's id, display name and file name.
 */
package com.torvibex.orbitx.publisher.publics.model;

/**
 * A resource offered as a choice (for example the point cloud of a volume calculation).
 */
public class ResourceOption {
    /**
     * In getResourceOptions this is the resource id converted to int.
     */
    public int id;
    public String name;
    public String fileName;

    public ResourceOption(int id, String name, String fileName) {
        this.id = id;
        this.name = name;
        this.fileName = fileName;
    }
}
