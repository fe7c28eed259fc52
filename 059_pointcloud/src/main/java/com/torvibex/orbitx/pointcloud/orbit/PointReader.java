/*
 * Collects the coordinates of cloud points that fall inside a view. readViewPoints asks the data
 * set for each model restricted to the view definition, drains its iterator block by block, takes
 * the first coordinate of every object and keeps a copy when the view clip accepts it or no clip
 * is set. Results from all models go into one list in model order.
 */
package com.torvibex.orbitx.pointcloud.orbit;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;

import java.util.ArrayList;

/**
 * The PointReader class provides utility methods to manage the extraction of 
 * cloud points from existing cloud files.
 * 
 */

public final class PointReader
{
//-- Construction ------------------------------------------------------

    private PointReader()
    {
    }
    
//-- Read of points in view ------------------------------------------------------
    
    public static ArrayList<Coordinate> readViewPoints(DataSet dataSet, ViewDefinition viewDefinition) throws Exception
    {
        ArrayList<Coordinate> coordinateArray;
        SpatialInformationObject spatialObject;
        ModelDefinition modelDefinitions[];
        ModelDefinition modelDefinition;
        ModelIterator modelIterator;
        Model model;
        SpatialPoint spatialPoint;
        Coordinate coordinate;

        // 2000 only presizes the list; it grows past that as needed.
        coordinateArray = new ArrayList<Coordinate>(2000);
        // 
        modelDefinitions = dataSet.getModelDefinitions();
        for (int m = 0; m < modelDefinitions.length; m++)
        {
            modelDefinition = modelDefinitions[m];
            modelIterator = dataSet.getModel(modelDefinition.getId(), viewDefinition, true, false, null);
            // A null iterator means this model has nothing to read, and it is skipped.
            if (modelIterator != null)
            {
                // Read the objects which satisfy the view extent
                // 
                while (true)
                {
                    model = modelIterator.nextBlock();
                    // A null block marks the end of this model's data.
                    if (model == null) break;
                    // 
                    int objectCount = model.getObjectCount();
                    for (int o = 0; o < objectCount; o++)
                    {
                        spatialObject = model.getObject(o);
                        // Every object is assumed to carry a SpatialPoint; any other spatial type
                        // raises ClassCastException out of the method.
                        spatialPoint = (SpatialPoint)spatialObject.getSpatialObject();
                        // Only the first coordinate is tested and kept; with no view clip every
                        // point is accepted.
                        coordinate = spatialPoint.getCoordinate(0);
                        // 
                        if ((viewDefinition.getViewClip() == null) || viewDefinition.getViewClip().isVisible(coordinate, null))
                        {
                            coordinateArray.add(coordinate.copy());
                        }
                    }
                }
                // 
                modelIterator.close();
            }
        }
        // 
        return coordinateArray;
    }
}
