package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Contains methods for accessing «geometry files».
 * A geometry file is single model stored as a data-set.
 */
public final class GeometryFile {
    /**
     * Creates an instance.
     */
    private GeometryFile() {
    }

    /**
     * Reads the specified model stored as data-set and stores each point
     * it contains into the specified array.
     * @param   dataSetName the data-set name
     * @param   points      the array of points to fill
     * @throws  Exception   if the file cannot be read
     */
    public static void readPointFile3D(String         dataSetName,
                                       ArrayList<OPoint3D> points) throws Exception {
        // open the data-set
        I_OrbitClient client = OrbitClientFactory.create();
        // Each call creates and opens its own client.
        client.open();
        I_DataSet dataSet = client.openDataSet(dataSetName);

        // retrieve its model
        Model model = dataSet.getModel(1L);
        // Only the model requested with 1L is read; the writers below pass the same 1L as the
        // first ModelDefinition argument.
        for (int i = 0; i < model.getObjectCount(); i++) {
            // store the current point
            SpatialPoint point = (SpatialPoint)model.getObject(i).getSpatialObject();
            // Each geometry is cast to SpatialPoint, so a data-set holding lines or areas throws
            // ClassCastException. Only coordinate 0 is kept. Points are appended and the list is
            // not cleared first.
            points.add(OPoint3D.fromCoordinate(point.getCoordinate(0),
                                               false));
        }

        // close the data-set
        dataSet.close();
        // The data-set is closed before the client that opened it.
        client.close();
    }

    /**
     * Writes the contents of the specified array into the specified file.
     * @param   dataSetName the data-set name
     * @param   points      the array of points to write
     * @param   relative    if <code>true</code>, the coordinates of the points
     *                      are relative to the first point
     * @throws  Exception   if the file cannot be written
     */
    public static void writePointFile3D(String         dataSetName,
                                        ArrayList<OPoint3D> points,
                                        boolean        relative) throws Exception {
        // create the data-set model
        CoordinateModel coordinateModel = CoordinateModel.CM_3D;
        Model model = Model.create(
                          new ModelDefinition(
                              1L,
                              "Model",
                              coordinateModel,
                              1,
                              0));
        // add each point to the model
        for (int i = 0; i < points.size(); i++) {
            // compute the current point
            OPoint3D p = points.get(i);
            // points.get(0) is reached only when at least one point exists. An empty list writes a
            // model with no objects.
            if (relative) {
                // The first point is subtracted from every point, including itself, so the first
                // stored point is the origin. Example: (10,5,0) and (12,8,1) are stored as (0,0,0)
                // and (2,3,1).
                p = p.subtract(points.get(0));
            }

            model.addObject(
                new SpatialInformationObject(
                    i,
                    SpatialPoint.create(coordinateModel,
                                        new Coord3dDouble(p.getX(),
                                                          p.getY(),
                                                          p.getZ())),
                    null),
                false);
        }

        // open the data-set
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();
        // The whole model is built before the data-set is opened.
        I_DataSet dataSet    = client.openDataSet(dataSetName);

        // store the model
        dataSet.setModels(new Model[] { model }, true);

        // close the data-set
        dataSet.close();
        client.close();
    }

    /**
     * Reads the specified model stored as data-set and stores each point
     * it contains into the specified array.
     * @param   dataSetName the data-set name
     * @param   points      the array of points to fill
     * @throws  Exception   if the file cannot be read
     */
    public static void readPointFile2D(String         dataSetName,
                                       ArrayList<OPoint2D> points) throws Exception {
        // retrieve the points in 3D space
        ArrayList<OPoint3D> array3D     = new ArrayList<OPoint3D>();
        // Reads through the 3D reader and then drops z, so the same point-only rule applies.
        readPointFile3D(dataSetName, array3D);

        // convert each of these 3D points to a 2D point
        Iterator<OPoint3D>  iterator = array3D.iterator();
        while (iterator.hasNext()) {
            // store a 2D point from the current 3D point
            OPoint3D p = iterator.next();
            // z is discarded; only x and y are kept.
            points.add(new OPoint2D(p.getX(), p.getY(), false));
        }
    }

    /**
     * Writes the contents of the specified array into the specified file.
     * @param   dataSetName the data-set name
     * @param   points      the array of points to write
     * @param   relative    if <code>true</code>, the coordinates of the points
     *                      are relative to the first point
     * @throws  Exception   if the file cannot be written
     */
    public static void writePointFile2D(String         dataSetName,
                                        ArrayList<OPoint2D> points,
                                        boolean        relative) throws Exception {
        // create the 3D points
        ArrayList<OPoint3D> array3D = new ArrayList<OPoint3D>();
        Iterator<OPoint2D>  iterator    = points.iterator();
        while (iterator.hasNext()) {
            // store a 3D point from the current 2D point
            OPoint2D p = iterator.next();
            // z is set to 0, so a file written here and read back with readPointFile3D yields
            // points with z = 0.
            array3D.add(new OPoint3D(p.getX(), p.getY(), 0.0, false));
        }

        // write the 3D points
        writePointFile3D(dataSetName, array3D, relative);
    }

    /**
     * Writes the contents of the specified array into the specified file.
     * @param   dataSetName the data-set name
     * @param   segments    the array of segments to write
     * @throws  Exception   if the file cannot be written
     */
    public static void writeLineFile3D(String         dataSetName,
                                       ArrayList<OLine3D> segments) throws Exception {
        // create the data-set model
        CoordinateModel coordinateModel = CoordinateModel.CM_3D;
        Model model = Model.create(
                          new ModelDefinition(
                              1L,
                              "Model",
                              coordinateModel,
                              5,
                              1));
        // add each segment to the model
        for (int i = 0; i < segments.size(); i++) {
            // compute the current segment
            OLine3D s  = segments.get(i);

            // create a path for the segment
            SPath   path = new SPath(coordinateModel);
            // Each segment becomes its own two-point line object; segments that share endpoints
            // are not merged.
            path.moveTo(s.getPoint0().getCoordinate());
            path.lineTo(s.getPoint1().getCoordinate());

            // add the object
            model.addObject(
                new SpatialInformationObject(
                    i,
                    new SpatialLine(path),
                    null),
            false);
        }

        // open the data-set
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();
        I_DataSet dataSet    = client.openDataSet(dataSetName);

        // store the model
        dataSet.setModels(new Model[] { model }, true);

        // close the data-set
        dataSet.close();
        client.close();
    }

    /**
     * Writes the contents of the specified array into the specified file.
     * @param   dataSetName the data-set name
     * @param   triangles   the array of triangles to write
     * @throws  Exception   if the file cannot be written
     */
    public static void writeTriangleFile3D(String         dataSetName,
                                           ArrayList<OPlane3D> triangles) throws Exception {
        // create the data-set model
        CoordinateModel coordinateModel = CoordinateModel.CM_3D;
        Model model = Model.create(
                          new ModelDefinition(
                              1L,
                              "Model",
                              coordinateModel,
                              6,
                              2));
        // add each triangle to the model
        for (int i = 0; i < triangles.size(); i++) {
            // compute the current triangle
            OPlane3D s  = triangles.get(i);

            // create a path for the triangle
            SPath   path = new SPath(coordinateModel);
            path.moveTo(s.getPoint0().getCoordinate());
            path.lineTo(s.getPoint1().getCoordinate());
            path.lineTo(s.getPoint2().getCoordinate());
            // Closing the path joins point 2 back to point 0, giving a three-sided area.
            path.close();

            // add the object
            model.addObject(
                new SpatialInformationObject(
                    i,
                    new SpatialArea(path),
                    null),
            false);
        }

        // open the data-set
        I_OrbitClient client = OrbitClientFactory.create();
        // As in the other writers, the model is complete before the data-set is opened.
        client.open();
        I_DataSet dataSet    = client.openDataSet(dataSetName);

        // store the model
        dataSet.setModels(new Model[] { model }, true);

        // close the data-set
        dataSet.close();
        client.close();
    }
}
