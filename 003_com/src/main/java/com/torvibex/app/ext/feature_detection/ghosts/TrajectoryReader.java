package com.torvibex.app.ext.feature_detection.ghosts;

import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class loads a trajectory and converts its positions into the CRS of the detector,
 * so that the closest trajectory position to a given point can be found.
 */
public class TrajectoryReader
{
    private GhostsDetector detector;

    private String resourceCRS;
    private String currentCRS;
    private List<Coord3dDouble> points;


    /**
     * Constructor of this class, loading the whole trajectory.
     * @param resourcePath      Path to the OMI resource.
     * @param detector          Detector whose CRS is used (and set, if it has none yet).
     */
    public TrajectoryReader(String resourcePath, GhostsDetector detector) throws Exception
    {
        // The detector's CRS is read before loading. If it is null, loadTrajectory derives one and
        // registers it.
        this.detector = detector;
        //get the current CRS from the original detector:
        this.currentCRS = detector.getCRS();
        //load the whole trajectory file:
        loadTrajectory(resourcePath);
    }

    /**
     * Loads the whole trajectory.
     * @param resourcePath      Path to the OMI resource, containing the trajectory.
     * @throws Exception
     */
    private void loadTrajectory(String resourcePath) throws Exception
    {
        //the CRS of the trajectory may be different from the subsequent elements
        this.resourceCRS = DataSetCRS.getResourceCRS(resourcePath);
        MemoryDataSet dataSet = MemoryDataSet.loadFile(resourcePath);
        Model[] models;
        // With no models or no coordinates, points stays null. getClosestPoint needs a trajectory
        // whose coordinates were loaded.
        if( (models=dataSet.getModels())==null || models.length==0 )
            return;
        List<Coordinate> coordinates = new ArrayList<Coordinate>();
        for( Model model : models )
            for( SpatialInformationObject sio : (List<SpatialInformationObject>) (List) model.listObjects() )
            {
                coordinates.addAll(Arrays.asList(sio.getSpatialObject().listCoordinates()));
                if( currentCRS==null )
                {
                    // The local CRS comes from the very first coordinate of the first object, and
                    // it is set only once because currentCRS is no longer null afterwards. The
                    // detector then shares it.
                    currentCRS = LocalGeoGraphicPlane.getLocalCRS(resourceCRS, coordinates.get(0));
                    detector.setCRSDetector(currentCRS);//register this to the detector
                }
            }
        if( coordinates.size()==0 )
            return;
        //convert to the chosen CRS:
        points = new ArrayList<Coord3dDouble>();
        // All points are converted once here, so each getClosestPoint call only measures
        // distances.
        for( Coordinate coordinate : coordinates )
            points.add(CRSTransform.transformCoordinate(coordinate, resourceCRS, currentCRS));
    }

    /**
     * Finds the trajectory point closest (in 2D) to the given one.
     * @param center        Center of the area to consider.
     * @return  Position of the trajectory closest to the center.
     */
    public Coord3dDouble getClosestPoint(Coord3dDouble center)
    {
        Coord3dDouble closestPoint = null;
        double closestPointDistance2d = 0;
        for( Coord3dDouble point : points )
        {
            double distance2d = Points2D.distance(point, center);
            // The null check takes the first point whatever the initial 0 distance is. With equal
            // distances the earliest point is kept. center must already be in currentCRS.
            if( closestPoint==null || distance2d<closestPointDistance2d )
            {
                closestPointDistance2d = distance2d;
                closestPoint = point;
            }
        }
        return closestPoint;
    }

    /**
     * Receives the CRS used by this data source, which can correspond with other CRS in use.
     * @return      Identification code corresponding to the CRS.
     */
    public String getCurrentCRS()
    {
        return currentCRS;
    }

}
