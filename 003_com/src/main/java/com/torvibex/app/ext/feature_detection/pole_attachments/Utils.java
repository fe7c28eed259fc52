/*
 * Static helpers for pole attachment detection on point clouds. They fetch points inside bounds
 * through the detector's point cloud and classification settings, and filter or slice those points
 * by height. They also compute means, nearest distances and slice widths, and fit lines with
 * LineFinder. Other helpers turn attachments into AttachmentObject lists, either from features
 * detected in the current run or from a saved audit report read through MemoryDataSet, and write
 * debug point sets to OVF files. No state is kept between calls; print treats its points as
 * detector-CRS coordinates and transforms them back to the point cloud CRS before writing.
 */
package com.torvibex.app.ext.feature_detection.pole_attachments;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Strings;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Utils {


    /**
     * Writes text to standard output only when enable is true, so callers can keep debug prints
     * behind a flag.
     */
    protected static void print (boolean enable, String text)
    {
        if (enable)
            System.out.println(text);
    }

    /**
     * Collects the points whose 2D position lies within bounds, limited by the detector's
     * classification include and exclude lists, passing both the point cloud CRS and the detector
     * CRS to PointCloudUtils.
     */
    protected static List<Coord3dDouble> getPoints (AttachmentsDetector detector, SpatialBounds bounds)
    {

        //maybe just consider the reduce classes and not all
        List<Coord3dDouble> points = PointCloudUtils.getCoordinatesBounds2D(detector.pointCloud, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS, bounds,
                0.0, detector.params.classificationInclude, detector.params.classificationExclude);

        return points;
    }

    /**
     * Debug export that writes the points as a single-model OVF file at url, one point object per
     * non-null coordinate, after transforming each from the detector CRS to the point cloud CRS. A
     * null or empty list writes nothing, and write failures are only printed.
     */
    protected static void print (AttachmentsDetector detector, String url, List<Coord3dDouble> points)
    {
        if ( (points == null) || (points.isEmpty() ) )
            return;

        AttributeSetDefinition att = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model model = Model.create(ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{att}));
        // id0 is the new model's object count, so ids start at id0+1. The counter advances only
        // for non-null points, which keeps ids consecutive: points [a, null, b] with id0 0 get ids
        // 1 and 2.
        int id0 = model.getObjectCount();
        // A single empty attribute set is shared by every point object added below.
        AttributeSet atts = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0, new Object[0], true);

        int id = 1;
        for (int i = 0; i < points.size(); i++)
        {
            if (points.get(i) != null)
            {
                SpatialPoint p = SpatialPoint.create(CoordinateModel.CM_3D, CRSTransform.transformCoordinate(points.get(i), detector.DETECTOR_CRS, detector.POINTCLOUD_CRS));
                model.addObject(SpatialInformationObject.create(id + id0, p, atts), true);
                id++;
            }
        }


        try {

            FileUtils.createOVFFile(model, url, detector.POINTCLOUD_CRS, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Filter out points below the given height (considered ground noise).
     */
    protected static List<Coord3dDouble> filterGround (List<Coord3dDouble> points, double threshold) {

        // Keeps points with z at or above threshold, so a point exactly at the threshold survives;
        // a new list is returned and the input is left as is.
        List<Coord3dDouble> filtered = new ArrayList<>();
        for (Coord3dDouble point : points) {
            if (point.getZ() >= threshold)
                filtered.add(point);

        }

        return filtered;
    }


    /**
     * @param threshold maximum height; if null, no filtering is applied
     */
    protected static List<Coord3dDouble> filterTop(List<Coord3dDouble> points, Double threshold) {

        // A null threshold returns the same list instance rather than a copy, so later changes to
        // the result also change the input.
        if (threshold == null)
            return points;

        List<Coord3dDouble> filtered = new ArrayList<>();
        for (Coord3dDouble point : points) {
            // The bound is inclusive: a point at exactly threshold is kept.
            if (point.getZ() <= threshold)
                filtered.add(point);

        }

        return filtered;
    }

    /**
     * Find the closest point to the mean of the surronding points.
     */
    protected static Coord3dDouble getCenter(List<Coord3dDouble> points) {

        // The result is a member of the input rather than the computed mean. For z values 0, 1 and
        // 5 at the same x,y, the mean z is 2 and the point at z=1 is returned. On an empty list
        // the mean is NaN and null is returned.
        double x = 0, y = 0, z = 0;
        for (Coord3dDouble point : points) {
            x += point.getX();
            y += point.getY();
            z += point.getZ();
        }


          //mean 3D point
        double xmean = (1.0 * x) / (1.0 * points.size());
        double ymean = (1.0 * y) / (1.0 * points.size());
        double zmean = (1.0 * z) / (1.0 * points.size());
        Coord3dDouble mean = new Coord3dDouble(xmean, ymean, zmean);

         //find the closest point to the mean
        Coord3dDouble res = null;
        double d = 0;

        for (Coord3dDouble p : points) {
            double d2 = CoordinateUtils.distance3D(p, mean);
            // The res == null test seeds the minimum with the first point; the strict < keeps the
            // earliest of equally close points.
            if ((res == null) || (d2 < d)) {
                res = p;
                d = d2;
            }
        }

        return res;

    }

    /**
     * Scans a fixed directory for files whose names contain filter2 and loads each with loadModel.
     * It gathers all objects together with a parallel list of path names, each being the file name
     * up to where filter2 starts. The first model that loads serves as a template: its
     * "Attributes" set is copied, POLE_ID_ATTRIBUTE is added, and a new model definition is built
     * from it. Returns early if the directory is missing or no objects were found.
     */
    protected static void createFileWithAllAttachments(String filter1, String onlyNameFilter1, String filter2){

        String directory = "C:/Users/user/Documents/2 road_poles/3.2/sample_client/test_1/new_result/merge_test";
        File file = new File(directory);
        if (!file.exists() || !file.isDirectory()){
            return;
        }

        String[] names = file.list();

        List<SpatialInformationObject> all_objects = new ArrayList<>();
        List<String> pathNames = new ArrayList<>();

        Model first = null;
        List<SpatialInformationObject> objects;

        for (String name : names){

            if (name.contains(filter2)){

                objects = new ArrayList<>();

                Model m = loadModel(directory + "/" + name, objects);

                if (m == null)
                    continue;

                // first is set even when the file held no objects, so the template can come from a
                // file that adds nothing to all_objects.
                if (first == null)
                    first = m;

                if (objects.isEmpty())
                    continue;

                all_objects.addAll(objects);
                String pathName = name.substring(0, name.indexOf(filter2));
                // One path name per object keeps pathNames index-aligned with all_objects.
                for (int j = 0; j < objects.size(); j++)
                    pathNames.add(pathName);
            }
        }

        if (all_objects.isEmpty())
            return;

        System.out.println(" **** number of objects = " + all_objects.size());

        Model model = first;
        // Working on a copy keeps the add below from changing the loaded model's own definition.
        AttributeSetDefinition attributes = model.getDefinition().findAttributeSet("Attributes").copy();
        attributes.add(FeatureAttributes.POLE_ID_ATTRIBUTE);
        ModelDefinition modelDefinition = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attributes});
        Model.create(modelDefinition);

    }

    /**
     * Loads the file at url and appends the object list of the first model whose listObjects is
     * non-null, returning that model; an empty but non-null list still counts. A load failure, no
     * models or no such model returns null and leaves objects untouched.
     */
    private static Model loadModel(String url, List<SpatialInformationObject> objects)
    {
        if ( (url == null) || (url.isEmpty()) )
            return null;

        MemoryDataSet mds;
        try
        {
            mds = MemoryDataSet.loadFile(url);

        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        Model[] models = mds.getModels();

        if ((models == null) || (models.length == 0))
            return null;

        for (Model m : models)
        {
            List<SpatialInformationObject> res = m.listObjects();

            if (res==null)
                continue;

            objects.addAll(res);

            return m;

        }

        return null;
    }


    /**
     * Uses mkdir, so only the last path element is created and its boolean result is ignored; a
     * null path does nothing.
     */
    protected static void checkIfResultsDirIsCreated (String folderPath){

        if (folderPath == null)
            return;

        File dir = new File(folderPath);
        if (!dir.exists())
            dir.mkdir();
    }


    /**
     * Getting the attachments form a previous solution.
     */
    protected static ArrayList<AttachmentObject> getAttachmentsFromFile (String audit_report_url){


        // Picks the first model with objects and finds its attribute set named "Attributes".
        // Within that set it locates the attributes named as DetectionAttributes.getFD gives for
        // TYPE and CLEARANCE_Z. It then builds one AttachmentObject per object, using the object's
        // index as id and its first coordinate tagged with the file's CRS. Returns null for an
        // empty url, an unreadable file, no populated model, or a missing set or attribute.
        if ((audit_report_url == null) || (audit_report_url.isEmpty()))
            return null;

        MemoryDataSet mds=null;
        try
        {
            // Load errors are dropped here; the null check on mds below turns them into a null
            // result.
            mds = MemoryDataSet.loadFile(audit_report_url);

        }catch (Exception e)
        {

        }

        String pointsCRS=null;
        try {
            // If the CRS lookup fails, pointsCRS stays null and every coordinate below is built
            // with a null CRS.
            pointsCRS=DataSetCRS.getResourceCRS(audit_report_url);


        } catch (Exception e) {e.printStackTrace();}

        if (mds == null)
            return null;

        Model[] models = mds.getModels();


        if ((models == null) || (models.length == 0))
            return null;

        Model my_model=null;
        List<SpatialInformationObject> vector = new ArrayList<SpatialInformationObject>();

        for (Model m : models)
        {
            vector = m.listObjects();

            // Only the first model with a non-empty object list is used; objects in later models
            // are not read.
            if ((vector != null) &&!vector.isEmpty()) {
                my_model = m;
                break;
            }
        }

        int attSet_position = -1;

        if (my_model != null) {
            AttributeSetDefinition[] ats = my_model.getDefinition().listAttributeSets();
            for (int k = 0; k < ats.length; k++) {
                if (ats[k].hasName("Attributes")) {
                    attSet_position = k;
                    break;
                }
            }
        }
        // attSet_position stays -1 both when no model has objects and when no set is named
        // "Attributes", so this one check covers both cases.
        if (attSet_position == -1)
            return null;

        AttributeSetDefinition atSet=my_model.getDefinition().getAttributeSet(attSet_position);
        AttributeDefinition[] attributesOF=atSet.list();

        int type_ofTheAttachment = -1;
        int clearanceToGround = -1;

        for (int j = 0; j < attributesOF.length; j++) {
            // The -1 guards keep the first match of each name, compared case-insensitively.
            if ((type_ofTheAttachment==-1) && (Strings.equalsIgnoreCase(attributesOF[j].getName(), DetectionAttributes.getFD(FeatureAttributes.TYPE)))){
                type_ofTheAttachment=j; }
            if ((clearanceToGround==-1) && (Strings.equalsIgnoreCase(attributesOF[j].getName(), DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_Z)))) {
                clearanceToGround = j; }
        }
        if ((type_ofTheAttachment == -1) || (clearanceToGround == -1))
            return null;

        ArrayList<AttachmentObject> toReturn=new ArrayList<>();
        String typeOfTheAttachment;
        double clearanceOfTheAttachment;
        CRSCoordinate crsCoord;

        for (int j=0;j<vector.size();j++){

            // Raw values are cast directly, so a type not stored as a String throws
            // ClassCastException and a null clearance throws NullPointerException on unboxing.
            typeOfTheAttachment=(String)vector.get(j).getAttributeSetAt(attSet_position).getRawObject(type_ofTheAttachment);
            clearanceOfTheAttachment=(Double)vector.get(j).getAttributeSetAt(attSet_position).getRawObject(clearanceToGround);
            // Only the first coordinate of each object's geometry is used as its position.
            crsCoord=new CRSCoordinate(pointsCRS, vector.get(j).getSpatialObject().listCoordinates()[0]);

            //Depending on the type of the attachment, the color determines in order to paint.
            if(Strings.equals(typeOfTheAttachment, AttachmentDefinitions.TYPE_CABLE))
                toReturn.add(new AttachmentObject(j, typeOfTheAttachment, clearanceOfTheAttachment, crsCoord, Color.GREEN));
            else if(Strings.equals(typeOfTheAttachment, AttachmentDefinitions.TYPE_UNKNOWN))
                toReturn.add(new AttachmentObject(j, typeOfTheAttachment, clearanceOfTheAttachment, crsCoord, Color.RED));
            else
                toReturn.add(new AttachmentObject(j, typeOfTheAttachment, clearanceOfTheAttachment, crsCoord, Color.WHITE));

        }

        return toReturn;

    }

    /**
     * Cuts the points into horizontal slices of height s_step, from s_min up to below s_max. For
     * each slice it takes the widest 2D spacing between points, then averages over every slice;
     * empty slices add no width but still count. With s_min 0, s_max 1 and s_step 0.5, the slices
     * are [0,0.5] and [0.5,1], so widths 0.2 and 0 average to 0.1. If s_min >= s_max, no slice
     * runs and 0/0 yields NaN.
     */
    protected static double getAverageWidth(List<Coord3dDouble> points, double s_step, double s_max, double s_min){

        double total_width = 0;
        int depth_count = 0;
        double width;

        for (double z = s_min; z < s_max; z += s_step) {
            depth_count++;

            List<Coord3dDouble> slice = new ArrayList<>();
            for (Coord3dDouble point : points) {
                // Both slice bounds are inclusive, so a point lying exactly on a boundary counts
                // in two adjacent slices.
                if (point.getZ() >= z && point.getZ() <= z + s_step)
                    slice.add(point);
            }

            if (!slice.isEmpty()) {
                width = maxDistance2D(slice);
                total_width += width;
            }

        }

        return total_width / (1.0 * depth_count);
    }

    /**
     * Brute-force largest 2D distance between any two listed points, quadratic in the slice size;
     * a single point yields 0.
     */
    private static double maxDistance2D(List<Coord3dDouble> points) {

        double max = 0.0;
        for (int i = 0; i < points.size(); i++) {
            for (int j = 1; j < points.size(); j++) {

                if (i == j)
                    continue;

                double d = CoordinateUtils.distance2D(points.get(i), points.get(j));
                if (d > max)
                    max = d;
            }
        }

        return max;

    }

    /**
     * Converts detected features that carry the "poleattachments.is_attachment" property key into
     * AttachmentObjects. A feature is skipped if its geometry is not a point with at least one
     * coordinate. Id and clearance are parsed from the detector string values, so a non-numeric
     * value throws. The colour comes from Attachment.getAttachmentTypeColor for the feature's
     * type.
     */
    protected static ArrayList<AttachmentObject> getAttachmentsFromList (ArrayList<DetectedFeature> attachments_list){

        ArrayList<AttachmentObject> toReturn = new ArrayList<>();


        for (DetectedFeature obj : attachments_list){


            TreeMap<String, Object> properties = obj.getProperties();
            // Only the presence of the key is tested; its value is not read.
            if (! (properties.containsKey("poleattachments.is_attachment")))
                continue;

            ModelDefinition modelDef = obj.getModel();
            SpatialInformationObject att = obj.getObject();

            SpatialObject sobj = att.getSpatialObject();
            if ((sobj == null) || (!(sobj instanceof SpatialPoint)))
                continue;

            SpatialPoint csobj = (SpatialPoint)sobj;
            if (csobj.getCoordinateCount() == 0)
                continue;

            CRSCoordinate pos = new CRSCoordinate(obj.getObjectCRS(),
                    csobj.getCoordinate(0));

            int id = Integer.parseInt(DetectionAttributes.getDetectorValue(modelDef, att, FeatureAttributes.ID));
            String type = DetectionAttributes.getDetectorValue(modelDef, att, FeatureAttributes.TYPE);
            double clearance_z = Double.parseDouble(DetectionAttributes.getDetectorValue(modelDef, att, FeatureAttributes.CLEARANCE_Z));


            Color c = Attachment.getAttachmentTypeColor(type);


            AttachmentObject ao = new AttachmentObject(id, type, clearance_z, pos, c);
            toReturn.add(ao);

        }

        return toReturn;
    }

    /**
     * Smallest 3D distance from point to any member of the list. On an empty list d stays null,
     * and unboxing it on return throws NullPointerException.
     */
    protected static double distance3D (Coord3dDouble point, List<Coord3dDouble> points)
    {
        Double d = null;

        for (Coord3dDouble p : points)
        {

            double dis = CoordinateUtils.distance3D(p, point);
            if ( (d == null) || (dis < d) )
                d = dis;
        }

        return d;
    }

    /**
     * Same as distance3D but ignores z; an empty list throws the same way.
     */
    protected static double distance2D (Coord3dDouble point, List<Coord3dDouble> points)
    {
        Double d = null;

        for (Coord3dDouble p : points)
        {

            double dis = CoordinateUtils.distance2D(p, point);
            if ( (d==null) || (dis < d) )
                d = dis;
        }

        return d;
    }

    /**
     * Fits a line only through points lying strictly farther than radius from center in 2D, so
     * points near center do not shape the line. Returns null when LineFinder throws or gives no
     * line; otherwise the line's two end points are dropped to 2D.
     */
    protected static OLine2D fitLine2D(List<Coord3dDouble> points, Coord3dDouble center, double radius){

        ArrayList<OPoint3D> opoints = new ArrayList<>();
        for (Coord3dDouble p : points)
        {
            if (CoordinateUtils.distance2D(p, center) > radius)
                opoints.add(OPoint3D.fromCoordinate(p, true));
        }

        OLine3D res = null;
        try { res = LineFinder.getLine(opoints); } catch (Exception e) { }

        if (res == null)
            return null;


        return new OLine2D(res.getPoint0().to2D(), res.getPoint1().to2D(), true);
    }

    /**
     * Uses the same point selection and failure handling as fitLine2D, but keeps LineFinder's two
     * end points in 3D.
     */
    protected static OLine3D fitLine3D(List<Coord3dDouble> points, Coord3dDouble center, double radius){

        ArrayList<OPoint3D> opoints = new ArrayList<>();
        for (Coord3dDouble p : points)
        {
            if (CoordinateUtils.distance2D(p, center) > radius)
                opoints.add(OPoint3D.fromCoordinate(p, true));
        }

        OLine3D res = null;
        try { res = LineFinder.getLine(opoints); } catch (Exception e) { }

        if (res == null)
            return null;


        return new OLine3D(res.getPoint0(), res.getPoint1(), true);
    }

    /**
     * Both bounds are inclusive, so zmin equal to zmax keeps the points at exactly that height.
     */
    protected static List<Coord3dDouble> getHorizontalSlice(List<Coord3dDouble> points, double zmin, double zmax)
    {
        List<Coord3dDouble> slice = new ArrayList<>();
        for (Coord3dDouble point : points)
        {
            if ( (point.getZ() >= zmin) && (point.getZ() <= zmax) )
                slice.add(point);
        }

        return slice;
    }

    /**
     * Component-wise mean, returned as a new point unlike getCenter; an empty list gives NaN
     * coordinates.
     */
    protected static Coord3dDouble getAverage (List<Coord3dDouble> points)
    {

        double x = 0, y = 0, z = 0;
        for (Coord3dDouble point : points)
        {
            x += point.getX();
            y += point.getY();
            z += point.getZ();
        }

        //mean 3D point
        double xmean = (1.0 * x) / (1.0 * points.size());
        double ymean = (1.0 * y) / (1.0 * points.size());
        double zmean = (1.0 * z) / (1.0 * points.size());
        return new Coord3dDouble(xmean, ymean, zmean);

    }

    /**
     * Wraps each coordinate with OPoint3D.fromCoordinate, passing true as the line fitting methods
     * above do.
     */
    protected static ArrayList<OPoint3D> toOPoints (List<Coord3dDouble> points)
    {
        ArrayList<OPoint3D> res = new ArrayList<>();
        for (Coord3dDouble p : points)
            res.add(OPoint3D.fromCoordinate(p, true));
        return res;
    }


}
