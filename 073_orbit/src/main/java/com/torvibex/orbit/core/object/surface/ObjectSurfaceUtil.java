/*
 * Factory that picks a surface implementation for one spatial object and attaches the render
 * manager's color space to it. Points become a fixed depth, and objects under a horizontal Z model
 * become a horizontal plane. Area models that pass the texture check become textured surfaces, and
 * everything else becomes a plane-fitted world surface.
 */
package com.torvibex.orbit.core.object.surface;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.ZModelHorizontal;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewProjection;

public class ObjectSurfaceUtil
{
    public static ObjectSurface create(ViewProjection viewProjection,
                                       RenderManager renderManager,
                                       DataSet dataSet,
                                       ModelDefinition modelDefinition,
                                       SpatialInformationObject spatialInformationObject,
                                       ZModel zModel)
    {
        ObjectSurface objectSurface;
        if (spatialInformationObject.getSpatialObject() instanceof SpatialPoint)
        {
            SpatialPoint spatialPoint = (SpatialPoint)spatialInformationObject.getSpatialObject();
            OPoint3D point = OPoint3D.fromCoordinateWithZ(spatialPoint.getCoordinate(0),zModel,false);
            // The depth is a squared distance to the view origin, the same scale the plane-based
            // surfaces return, so the two kinds of depth compare directly.
            double depth = point.getSquaredDistance(viewProjection.getOrigin());
            objectSurface = new FixedDistance(depth);
        }
        else
        {
            if (zModel instanceof ZModelHorizontal)
                objectSurface = new HorizontalObject(zModel.getCoordinateZ(null));
            else
            {
                // The texture check is reached only for non-point objects under a non-horizontal Z
                // model, so a textured area under a horizontal model is drawn as a plain
                // horizontal plane.
                if (TexturedWorldObject.isTexturedModel(modelDefinition))
                    objectSurface = new TexturedWorldObject(dataSet,modelDefinition,spatialInformationObject,zModel,viewProjection);
                else
                    objectSurface = new WorldObject(viewProjection,spatialInformationObject.getSpatialObject(),zModel);
            }
        }
        
        // The color space is assigned after construction in every branch, so no surface
        // constructor can see it.
        objectSurface.setColorSpace(renderManager.getObjectColorSpace());
        
        return objectSurface;
    }
}
