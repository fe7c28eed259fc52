package com.torvibex.orbitx.publisher.generic;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;

/**
 * Abstract project implementation that is found as a superclass
 * of a GenericProjectFile or GenericProjectGroup.
 */
public abstract class GenericProject {
    /**
     * EPSG code of WGS 84, kept as a string rather than a number.
     */
    public static final String WGS84 = "4326";
    private Resource resource;
    private String location;
    /**
     * Created unresolved here; each subclass resolves or rejects it once it has finished opening.
     */
    private APromise<GenericProject> ready;

    /**
     * Only stores its arguments and never opens anything. Opening happens in the subclass
     * constructors, which run after this one.
     */
    public GenericProject(Resource resource, String location) throws Exception {
        this.resource = resource;
        this.location = location;
        this.ready = new APromise<>();
    }

    /**
     * Indicates whether this file contains point cloud data
     * @return true/false
     */
    public abstract boolean hasPointCloudData();

    /**
     * Indicates whether this file contains vector data
     * @return true/false
     */
    public abstract boolean hasVectorData(boolean includeShared);

    /**
     * Indicates whether this file contains image data
     * @return true/false
     */
    public abstract boolean hasImageData();

    /**
     * Indicates whether this project contains mesh data
     * @return true/false
     */
    public abstract boolean hasMeshData();

    /**
     * Returns the promise that is resolved once the project has been opened.
     * @return APromise
     */
    public APromise<GenericProject> isReady() {
        // Returns the same promise on every call, so every caller sees one shared outcome.
        return this.ready;
    }

    public abstract void close();

    public Resource getResource() {
        return this.resource;
    }

    public String getLocation() {
        return this.location;
    }

    public abstract ArrayList<GenericProjectFile> getFileProjects();

    public abstract int[] getSpatialGeometryTypes();

    public abstract int[] getSpatialTypes();

    public abstract ArrayList<String> getTags(String tagPrefixFilter, boolean recursive);

    /**
     * Package-private, so only classes in this package can implement or call it.
     */
    abstract ArrayList<TimePeriod> getTimePeriods(boolean recursive);
}
