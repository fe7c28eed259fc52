package com.torvibex.app.ext.feature_detection.light_cones;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.tool.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Static helpers for the light cone detector: console output, writing results as OVF files, and
 * reading point cloud coordinates into the detector CRS.
 */
public class Utils {

    /**
     * Display message
     *
     * @param print Display message or not
     * @param s String that contains the message
     */
    protected static void print(boolean print, String s){
        if(print) System.out.println(s);
    }

    /**
     * Print points coordinates in resultPath (ovf format).
     *
     * @param coords Points coordinates in detector crs system
     * @param detector Light cone detector process
     */
    protected static void print(List<Coord3dDouble> coords, LightConeDetector detector){

        // A null or empty list writes no file at all.
        if (coords == null || coords.isEmpty()) return;

        // create model
        AttributeSetDefinition attSett = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model m = Model.create(ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 1, 0, attSett));

        // Object ids continue from the model's current object count, so the first point gets id +
        // 1.
        int id = m.getObjectCount();

        // create attributes content
        AttributeSet att = AttributeSet.create(m.getDefinition().getAttributeSet(0), 0, new Object[]{}, true);

        // n advances only for non-null coordinates, so skipped nulls leave no gaps in the ids.
        int n = 1;

        // add coordinates to model
        for (int i = 0; i < coords.size(); i++) {
            if (coords.get(i) != null){

                // Input is in the detector CRS. Each point is written in the point cloud CRS so it
                // matches the CRS passed to createOVFFile.
                SpatialPoint point = SpatialPoint.create(CoordinateModel.CM_3D,
                        CRSTransform.transformCoordinate(coords.get(i), detector.DETECTOR_CRS, detector.POINTCLOUD_CRS));
                SpatialInformationObject spatialInformationObject = SpatialInformationObject.create(n + id, point, att);
                m.addObject(spatialInformationObject, true);

                n++;
            }
        }

        // A failed write is only printed. The caller gets no exception.
        try {

            // save the model to the file
            FileUtils.createOVFFile(m, LightConeDetector.resultPath, detector.POINTCLOUD_CRS, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected static void printContour(SpatialArea area, String detectorCRS, String detectorFilePath){
        // The output name is the input path with its extension replaced, e.g. "scan.las" becomes
        // "scan_lightContour.ovf". With no '.', lastIndexOf returns -1 and substring throws.
        String path = detectorFilePath.substring(0, detectorFilePath.lastIndexOf("."));
        String resultName = path + "_lightContour" + ".ovf";

        printLine(area, true, resultName, detectorCRS);
    }

    /**
     * Create and Print the polyline of a spatial area.
     *
     * @param area Spatial area
     * @param svgFormat Not used
     * @param name File path of the ovf file
     * @param crs Current CRS of the file
     */
    public static void printLine(SpatialArea area, boolean svgFormat, String name, String crs){

        // A null area writes nothing.
        if (area == null) return;

        // create model
        AttributeSetDefinition attSett = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model m = Model.create(ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 5, 1, attSett));

        // create attributes content
        AttributeSet att = AttributeSet.create(m.getDefinition().getAttributeSet(0), 0, new Object[]{}, true);

        int n = 0;

        SPath path = area.getPath();

        // The area's outline path is stored as a line object, not as an area. svgFormat has no
        // effect.
        SpatialLine line = new SpatialLine(path);
        SpatialInformationObject spatialInformationObject = SpatialInformationObject.create(n, line, att);
        m.addObject(spatialInformationObject, true);

        try {

            // save the model to the file
            FileUtils.createOVFFile(m, name, crs, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Print result parameters (circle area, lamp position, lamp direction, etc...),
     *
     * @param parameters Result parameters
     * @param detectorFilePath Filepath of processed point cloud
     */
    protected static void printResponseParameters(TreeMap<String, Object> parameters, String detectorFilePath){

        // Every value must be a CRSSpatialObject or the cast throws ClassCastException. Keys other
        // than the three below are only printed to the console.
        for (String key: parameters.keySet()) {

            print(true, " *** response parameters > " + key);

            CRSSpatialObject crsSpatialObject = (CRSSpatialObject) parameters.get(key);

           // e.g. "cloud.las" with key "top_coordinate" gives "cloud_top_coordinate.ovf".
           String paramPath = detectorFilePath.substring(0, detectorFilePath.lastIndexOf("."))+"_"+key+".ovf";

           // Keys that must be printed as a Spatial Area (line)
           if (Strings.equals(key, "bottom_diameter")){

               SpatialArea spatialArea = (SpatialArea) crsSpatialObject.getObject();
               printLine(spatialArea, true, paramPath, crsSpatialObject.getCRS());

           // Keys that must be printed as a Point (coordinate)
           } else if (Strings.equals(key, "top_coordinate")
                   || Strings.equals(key, "bottom_coordinate")){

                // Only the first coordinate is written, and it must be a Coord3dDouble.
                Coordinate coord = crsSpatialObject.getObject().listCoordinates()[0];

                List<Coord3dDouble> coords = new ArrayList<>();
                coords.add(((Coord3dDouble) coord));
                FileUtils.printCoordinates(coords, paramPath, crsSpatialObject.getCRS(), null);
            }

        }
    }

    /**
     * Get and Transform Point cloud points located in #boundingBox.
     *
     * @param boundingBox Current box
     * @param detector Light cone detector process
     * @return List of transformed coordinates
     * @throws Exception
     */
    protected static List<Coord3dDouble> getCoordinates(SpatialBounds boundingBox, LightConeDetector detector) throws Exception {

        // get points coordinates
        ReadRequest req = ReadRequest.getGeometry();

        // get tiles intersecting the given box
        TileIndex[] indexTilesBox2D = detector.pointCloud.getTileIndexesBox2D(detector.POINTCLOUD_CRS, detector.DETECTOR_CRS,
                boundingBox, 0);

        // read tiles points
        CloudPointList result = new CloudPointList(new ArrayList<CloudPoint>());
        // readTilePoints appends into the same result list, so points from all tiles accumulate.
        for (TileIndex index : indexTilesBox2D) {
            detector.pointCloud.readTilePoints(index, req, result);
        }

        // transform coordinates
        List<Coord3dDouble> transformList = new ArrayList<>();
        // Points are moved into the detector CRS first, so the containment test below compares
        // them in the same CRS the box was given in.
        for (CloudPoint pt : result.getList()) {
            Coord3dDouble transformCoord = CRSTransform.transformCoordinate(pt.getCoordinate(), detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);
            transformList.add(transformCoord);
        }

        // select only coordinates located in boundingBox
        List<Coord3dDouble> resultList = new ArrayList<>();
        // The tiles can reach beyond the box, so each point is tested again. Only X and Y are
        // checked; Z is not filtered.
        for (Coord3dDouble coord : transformList) {
            if (boundingBox.contains2D(coord)){
                resultList.add(coord);
            }
        }

        return resultList;
    }

    /**
     * Cast Coord3DOuble as OPoint3D
     *
     * @param coords List of coordinates to transform in OPoint3D (be carefull with NullPointerException)
     * @return List of casted coordinates
     */
    protected static List<OPoint3D> toOPoints3D(List<Coord3dDouble> coords){
        // The output has the same order and size as the input. A null list or a null element
        // throws.
        List<OPoint3D> castCoords = new ArrayList<>();
        for (Coord3dDouble coordinate: coords){
            castCoords.add(OPoint3D.fromCoordinate(coordinate, true));
        }
        return castCoords;
    }

    /**
     * Transform 3dCoordinates of #coords from #from crs format to #to crs format
     *
     * @param coords Coordinates to transfom
     * @param from Crs format of #coords
     * @param to Expected crs format of resulted coordinates
     * @return #coords in #to format
     */
    protected static Coord3dDouble[] transformCRS(Coord3dDouble[] coords, String from, String to){
        // A null array returns null. The transform is applied to copy() of each element rather
        // than to the element itself.
        if (coords == null) return null;

        Coord3dDouble[] transformCoords = new Coord3dDouble[coords.length];
        for (int i = 0; i < coords.length; i++) {
            transformCoords[i] = CRSTransform.transformCoordinate(coords[i].copy(), from, to);
        }

        return transformCoords;
    }

    /**
     * Build a vector from the first to the second point of #coords to represent the light cone direction.
     *
     * @param coords Direction coordinates point (with cone peak as origin)
     * @return Direction vector
     */
    protected static OPoint3D getLampDirection(Coord3dDouble[] coords){

        //TODO/WARNING : Check crs (coords)

        // If coords length is not 2, we can't define direction vector and coordinates
        // is not both top and bottom coordinates.
        // Return no direction.
        if (coords.length != 2) return null;


        // The vector runs from coords[0] to coords[1], e.g. top (0,0,5) and bottom (0,0,2) give
        // (0,0,-3). It is not scaled here.
        double dirX = coords[1].getX() -  coords[0].getX();
        double dirY = coords[1].getY() -  coords[0].getY();
        double dirZ = coords[1].getZ() -  coords[0].getZ();

        return new OPoint3D(dirX, dirY, dirZ, true);

    }


}
