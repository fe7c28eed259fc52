/*
 * Value holder for one line of a run's simplified trajectory, filled through public fields by its
 * creator, with a group attached afterwards through setGroup.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;

/**
 * A line of the simplified trajectory of a mobile run.
 */
public class SimplifiedTrajectoryObject {
    public MobileProjectRun run;
    /** The group the line was found through, or null. */
    public MobileProjectGroup group;
    /**
     * The data set, model and object the line comes from, kept together as one source.
     */
    public DataSet photoDataSet;
    public ModelDefinition photoModel;
    public SpatialInformationObject photoObject;
    /** The line in the requested CRS. */
    public CRSSpatialObject spatialObject;

    /**
     * Returns this so it can be chained right after creation.
     */
    public SimplifiedTrajectoryObject setGroup(MobileProjectGroup group) {
        this.group = group;
        return this;
    }
}
