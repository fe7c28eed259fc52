/*
 * Turns the points of one read pass into a model, reusing the caller's list of spatial objects as
 * a pool. processPoint is called once per point: while earlier slots remain, the object at the
 * current index is updated in place, and past the end a new object is created and appended.
 * toModel then wraps only the objects written in this pass, in insertion order.
 */
package com.torvibex.orbitx.pointcloud.orbit;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;

import java.util.ArrayList;
import java.util.List;

final class TileReader implements PointCloudProcessor
{
    /** Model definition */
    private ModelDefinition modelDefinition;
    /** Read request */
    private ReadRequest request;
    /** Object list */
    private ArrayList<SpatialInformationObject> objects;
    /** Read point count */
    private int pointCount;


    /**
     * Create the point cloud tile reader
     * @param modelDefinition Model definition
     * @param request Read request
     * @param objects Object list
     */
    TileReader(ModelDefinition modelDefinition, ReadRequest request, ArrayList<SpatialInformationObject> objects)
    {
        this.modelDefinition = modelDefinition;
        this.request = request;
        this.objects = objects;
        pointCount = 0;
    }


    /**
     * (non-Javadoc)
     * @see com.torvibex.orbitx.pointcloud.model.PointCloudProcessor#processPoint(com.torvibex.orbitx.pointcloud.
     *    model.CloudPoint)
     */
    @Override
    public final void processPoint(CloudPoint point)
    {
        SpatialInformationObject object;

        // pointCount is the index of the next slot to fill. With a list of 5 objects and 3 points,
        // slots 0 to 2 are updated. With 7 points, all 5 are updated and 2 objects are appended.
        if (pointCount < objects.size())
        {
            object = objects.get(pointCount);
            PointCloudDataSet.updateObject(point,request,object,modelDefinition);
        }
        else
        {
            object = PointCloudDataSet.createObject(point,request,modelDefinition);
            objects.add(object);
        }
        pointCount++;
    }


    /**
     * To a model
     * @return Model
     */
    final Model toModel()
    {
        List objectList = objects;
        // A list longer than the point count still holds stale objects from earlier use, so only a
        // subList view of the first pointCount entries is given to the model.
        if (pointCount < objects.size()) objectList = objects.subList(0,pointCount);
        return new Model(modelDefinition,new InsertOrderObjectList(objectList),null);
    }
}
