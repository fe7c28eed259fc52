/*
 * Builds a reference line in a local metric CRS from a line dataset and measures points against
 * it. tryToUseThisDataSet checks a dataset with checkDataSet, then fillInMetricLineSegments reads
 * model 1, moves every segment into a metric CRS centred on the dataset bounds, and stores the
 * segments per object id in metricLineSegments. setLinearReferenceObject transforms a measured
 * point into that CRS, finds its projection on the nearest segment through findLinearReference,
 * and caches the result array in referenceResult. The info, attribute-formula getters and drawing
 * methods read that array by the index constants. setClipBox runs the same search to slide the 3D
 * viewer's clip box along the line, so the metric CRS must be set before any lookup.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawGraphicsUtil;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.orbitx.uif.viewer.measure2.model.MetricLineSegment;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Manages 3d linear reference capabilities
 */
public class MeasureLinearReference {

    // Attributes formula index

    public static final int PROJECTION_LINE = 0;
    /**
     * Positions in the array built by findLinearReference: the projection line in the point's CRS,
     * the length along the reference with offset added, the XYZ, XY and Z distances, the matched
     * metric segment, the object id key, and the segment attributes.
     */
    public static final int LENGTH = 1;
    public static final int DISTANCE_XYZ = 2;
    public static final int DISTANCE_XY = 3;
    public static final int DISTANCE_Z = 4;
    public static final int METRIC_LINE = 5;
    public static final int LIST_KEY = 6;
    public static final int ATTRIBUTES = 7;

    /**
     * The measure manager
     */
    private MeasureManager manager;
    /**
     * The CRS used for 3d linear reference
     */
    private String metricCRS;
    /**
     * 3D line segments
     */
    private HashMap<String, ArrayList<MetricLineSegment>> metricLineSegments;
    /**
     * True if a reference line was set
     */
    private boolean referenceLineSet;
    /**
     * Dataset used for linear reference
     */
    private DataSet dataSet;
    /**
     * The dataset name
     */
    private String dataSetName;
    /**
     * The dataset user name
     */
    private String dataSetUserName;
    /**
     * Result of the last calculation of the reference point
     */
    private Object[] referenceResult;

    /**
     * Create the linear reference manager
     *
     * @param manager
     */
    public MeasureLinearReference(MeasureManager manager) {
        this.manager = manager;
        metricLineSegments = new HashMap<String, ArrayList<MetricLineSegment>>();
        // Until a dataset is accepted, metricCRS, dataSet and referenceResult stay null, so every
        // lookup and getter returns early.
        referenceLineSet = false;
    }


    /**
     * Check the dataset to use
     *
     * @param dataSet
     * @return
     */
    public static boolean checkDataSet(DataSet dataSet) {
        // Accepts only a dataset whose description has a CRS, that is not a point cloud I_DataSet,
        // and whose model 1 holds SpatialLine objects; any exception while reading is reported and
        // gives false.
        if (dataSet == null) return false;
        try {
            DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
            if (dataSetDescription == null) return false;
            String crs = dataSetDescription.getCRS();
            if (crs == null) return false;
            if (dataSet instanceof I_DataSet && ResourceUtils.isPointCloudDataSet((I_DataSet) dataSet)) return false;
            // Only model id 1 is examined, the same model that fillInMetricLineSegments iterates.
            ModelDefinition modelDefinition = dataSet.getModelDefinition(1L);
            if (modelDefinition == null) return false;
            int spatialObjectType = modelDefinition.getSpatialObjectType();
            if (spatialObjectType != SpatialLine.TYPE) return false;
            // ok
            return true;
        } catch (Exception e) {
            Message.printError("MeasureLinearReference", e, "Error while check dataset.");
            return false;
        }
    }

    /**
     * Fill in 3d metric line segments from a specific dataset and model definition
     *
     * @param metricLineSegments
     * @param dataSet
     * @param modelDefinition
     * @param setDef
     * @param defaultZ
     * @param fullDataSet
     * @param filter             filter[0] is attribute name, filter[1] is value of the attribute
     * @return
     * @throws Exception
     */
    public static String fillInMetricLineSegments(
            HashMap<String, ArrayList<MetricLineSegment>> metricLineSegments,
            DataSet dataSet, ModelDefinition modelDefinition, AttributeSetDefinition setDef,
            double defaultZ, boolean fullDataSet, String[] filter) throws Exception {
        // Stays null when the model cannot be iterated or no block is read, which tells the caller
        // that no reference line was built.
        String returnMetricCRS = null;
        DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
        String targetCRS = dataSetDescription.getCRS();
        // Full dataset or not
        AttributeNameList attSet = null;
        // With a partial read filtered on an ordinary attribute, only that attribute name is
        // listed for getModel; an object id filter, a full read or no filter leaves attSet null.
        if (!fullDataSet && filter != null) {
            String key = filter[0];
            if (!Strings.equals(key, ModelDefinition.META_OBJECT_ID.getName())) {
                attSet = new AttributeNameList();
                attSet.add("Attributes", key);
            }
        }
        // Iterate model
        ModelIterator modelIterator = dataSet.getModel(1L, null, true, true, attSet);
        if (modelIterator == null) {
            Message.print("MeasureLinearReference", "Unable to iterate model 1 of dataset '" + dataSet.getDataSetName() + "'");
        } else {
            // Read blocks
            Model model;
            while ((model = modelIterator.nextBlock()) != null) {
                if (modelDefinition.getSpatialObjectType() == SpatialLine.TYPE) {
                    // 2d line
                    // Get metric CRS from the center of the bounds
                    Coord3dDouble center = dataSet.getBounds().getCenter3D();
                    returnMetricCRS = LocalGeoGraphicPlane.createMetricCRS(targetCRS, center);
                    CRSTransform transform = new CRSTransform(targetCRS, returnMetricCRS);
                    // Create 3D segments
                    for (int i = 0; i < model.getObjectCount(); i++) {
                        SpatialInformationObject information = model.getObject(i);
                        // Filter test
                        boolean inFilter = true;
                        // An object id filter compares the id text exactly, an attribute filter
                        // compares the value's text ignoring case (a null value reads as "null"),
                        // and a key not in setDef drops every object. For filter {"road", "A1"},
                        // an object whose road is "a1" passes.
                        if (filter != null) {
                            String key = filter[0];
                            if (Strings.equals(key, ModelDefinition.META_OBJECT_ID.getName())) {
                                String value = filter[1];
                                inFilter = value.equals("" + information.getObjectId());
                            } else if (setDef.indexOf(key) >= 0) {
                                String value = filter[1];
                                Object currentValue = information.getAttribute(modelDefinition, setDef.getName(), key);
                                inFilter = value.equalsIgnoreCase("" + currentValue);
                            } else {
                                inFilter = false;
                            }
                        }
                        if (!inFilter) continue;
                        SpatialObject spatialObject = information.getSpatialObject();
                        SpatialLine line = (SpatialLine) spatialObject;
                        // changeCoordinateModel is applied to the result of copy(true); converting
                        // it to CM_3D gives every segment endpoint a Z for the 3D segments.
                        SPath path = line.getPath().copy(true);
                        path.changeCoordinateModel(CoordinateModel.CM_3D);
                        // Segments
                        ArrayList<MetricLineSegment> arrayList = new ArrayList<MetricLineSegment>();
                        LineSegment[] segments;
                        segments = LineSegmentIterator.getPathSegments(path);
                        for (int j = 0; j < segments.length; j++) {
                            LineSegment segment = segments[j];
                            // Both endpoints go into the metric CRS, so the lengths and distances
                            // computed later come out in metric units.
                            Coord3dDouble point0 = transform.transform(segment.getPoint0());
                            Coord3dDouble point1 = transform.transform(segment.getPoint1());
                            OPoint3D o3DPoint0 = OPoint3D.fromCoordinate(point0, true);
                            // Default height
                            if (o3DPoint0.getZ() == 0) o3DPoint0.setZ(defaultZ);
                            OPoint3D o3DPoint1 = OPoint3D.fromCoordinate(point1, true);
                            if (o3DPoint1.getZ() == 0) o3DPoint1.setZ(defaultZ);
                            OLine3D line3D = new OLine3D(o3DPoint0, o3DPoint1, true);
                            // Offset ?
                            Double offset = null;
                            // The "offset" attribute is read for each segment of the object; text
                            // that Numbers.getDouble cannot parse falls back to 0.0, and zero
                            // leaves the offset null.
                            Object offsetVal = information.getAttribute(modelDefinition, setDef.getName(), "offset");
                            if (offsetVal != null) {
                                double getValue = Numbers.getDouble("" + offsetVal, 0.0);
                                if (getValue != 0) offset = getValue;
                            }
                            MetricLineSegment metricLineSegment = new MetricLineSegment(line3D, offset);
                            metricLineSegment.addAttributes(setDef, information.getAttributeSet(dataSet, modelDefinition, setDef));
                            arrayList.add(metricLineSegment);
                        }
                        // Keyed by the object id as text: a repeated id replaces the earlier list,
                        // and an object without segments still gets an empty list.
                        metricLineSegments.put("" + information.getObjectId(), arrayList);
                    }
                }
            }
            modelIterator.close();
        }
        return returnMetricCRS;
    }

    /**
     * Try to use the dataset as a reference line
     *
     * @param dataSet
     * @param defaultZ
     */
    public void tryToUseThisDataSet(DataSet dataSet, double defaultZ) {
        // Old state is dropped and the viewers repainted before the new dataset is checked, so a
        // rejected dataset leaves no reference line on screen.
        try {
            // Destroy metric CRS if it exists
            if (metricCRS != null) {
                // The previous local CRS is dropped before metricCRS is reset, because
                // fillInMetricLineSegments creates a new one for the new dataset.
                LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(metricCRS), true);
            }
            // Metric CRS
            this.metricCRS = null;
            // Clear current reference line
            metricLineSegments.clear();
            referenceLineSet = false;
            dataSetName = null;
            manager.refreshDisplay();
            manager.repaintAllViewers(false, false);
            // When the check fails, dataSetName stays null while dataSet and dataSetUserName keep
            // their earlier values.
            if (checkDataSet(dataSet)) {
                this.dataSet = dataSet;
                dataSetName = dataSet.getDataSetName();
                DataSetDescription description = dataSet.getDataSetDescription();
                dataSetUserName = (description != null) ? description.getUserName() : null;
                // Get the metric CRS
                ModelDefinition modelDefinition = dataSet.getModelDefinition(1L);
                AttributeSetDefinition setDef = modelDefinition.findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
                // A full read with no filter loads every line object of model 1 with the default
                // attribute set.
                metricCRS = fillInMetricLineSegments(metricLineSegments, dataSet, modelDefinition, setDef, defaultZ, true, null);
                if (metricCRS != null) {
                    // The reference line counts as set only when a metric CRS came back and at
                    // least one object was stored.
                    referenceLineSet = (metricLineSegments.size() > 0);
                }
                // Refresh
                manager.refreshDisplay();
                manager.repaintAllViewers(false, false);
            }
        } catch (Exception e) {
            Message.printError("MeasureLinearReference", e, "Error while set dataset for linear referencing.");
        }
    }

    /**
     * Return true if a reference line is set
     *
     * @return
     */
    public boolean hasReferenceLine() {
        return referenceLineSet;
    }


    /**
     * Return linear reference information of the point
     *
     * @param metricLineSegments
     * @param point
     * @param metricCRS
     * @param targetCRS
     * @return
     */
    private static Object[] findLinearReference(HashMap<String, ArrayList<MetricLineSegment>> metricLineSegments, OPoint3D point, String metricCRS, String targetCRS) {
        // Select nearest segment
        String keyH = null;
        // Searches every segment of every object for the one closest to the point among those the
        // point projects inside; the H variables hold the best candidate so far.
        Double distanceH = null;
        Double projI = null;
        MetricLineSegment segmentH = null;
        OPoint3D projectionPointH = null;
        double distOnLine = 0;
        double distOnLineH = 0;
        // distOnLine restarts at 0 for each object and sums the lengths of that object's earlier
        // segments, giving the distance from its start to the current segment.
        for (String key : metricLineSegments.keySet()) {
            distOnLine = 0;
            ArrayList<MetricLineSegment> list = metricLineSegments.get(key);
            for (int i = 0; i < list.size(); i++) {
                MetricLineSegment segment = list.get(i);
                OLine3D metricLine = segment.getMetricLine();
                OPoint3D projectionPoint = metricLine.getProjectionPoint(point);
                double proj = metricLine.getProjection(projectionPoint);
                // Only projections falling within the segment, from 0 at point0 to 1 at point1,
                // are candidates; a point lying beyond the ends of every segment gives a null
                // result.
                if (proj >= 0 && proj <= 1) {
                    double distanceFromLine = projectionPoint.getDistance(point);
                    // The first candidate is always taken; later ones must be strictly closer, so
                    // on a tie the segment met first in HashMap key order wins.
                    if (distanceH == null) {
                        keyH = key;
                        distanceH = distanceFromLine;
                        projectionPointH = projectionPoint.copy(true);
                        segmentH = segment;
                        projI = proj;
                        distOnLineH = distOnLine;
                    } else if (distanceFromLine < distanceH) {
                        keyH = key;
                        distanceH = distanceFromLine;
                        projectionPointH = projectionPoint.copy(true);
                        segmentH = segment;
                        projI = proj;
                        distOnLineH = distOnLine;
                    }
                }
                // Added for every segment, candidate or not, so the running distance stays right
                // for the segments that follow.
                distOnLine += segment.getLength();
            }
        }
        if (projectionPointH == null) {
            return null;
        } else {
            Message.print("MeasureLinearReference", "Object id found : " + keyH);
        }
        // Line from linear reference to measured point
        SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(projectionPointH, point);
        // Linear reference
        double segmentLength = segmentH.getLength();
        // Add offset, if exist
        double offset = segmentH.getOffset();
        // Example: an object with segments of length 10 and 20, the point projecting at 0.25 on
        // the second: linear = 10 + 20 * 0.25 = 15, and an offset of 5 makes the result 20.
        double linear = distOnLineH + segmentLength * projI;
        double distanceFromLinearReference = linear + offset;
        Message.print("MeasureLinearReference", "Use offset value = " + offset + " (" + linear + " --> " + distanceFromLinearReference + ")");
        // In 3d, on x,y
        double distanceXYZ = point.getDistance(projectionPointH);
        double distanceXY = point.getDistance2D(projectionPointH);
        // Signed: positive when the measured point lies above its projection, negative below.
        double distanceZ = point.getZ() - projectionPointH.getZ();
        // In the measured point SRID
        SpatialLine spatialLine2;
        // The line is built in the metric CRS and returned in the measured point's CRS so it can
        // be shown beside that point.
        spatialLine2 = (SpatialLine) spatialLine.transformCRS(metricCRS, targetCRS);
        // Create the spatial object
        CRSSpatialObject crsSpatialObject = new CRSSpatialObject(targetCRS, spatialLine2);
        // Build the result, indexed by the attributes formula index constants
        Object[] result = new Object[]{crsSpatialObject, distanceFromLinearReference, distanceXYZ, distanceXY, distanceZ, segmentH.getMetricLine(), keyH, segmentH.getAttributes()};
        return result;
    }

    /**
     * Set linear reference object
     *
     * @param crsCoordinate the current measured point
     */
    public void setLinearReferenceObject(CRSCoordinate crsCoordinate) {
        // Cleared first, so a null coordinate or an empty segment map leaves no stale result for
        // the getters and drawing methods.
        referenceResult = null;
        if (crsCoordinate == null) return;
        if (metricLineSegments.size() == 0) return;
        // Get the map position in metric coordinate
        CRSCoordinate coordinate = crsCoordinate.transformTo(metricCRS);
        OPoint3D point = OPoint3D.fromCoordinate(coordinate.getCoordinate(), true);
        referenceResult = findLinearReference(metricLineSegments, point, metricCRS, crsCoordinate.getCRS());
    }

    /**
     * Return true if a reference object was already found
     *
     * @return
     */
    public boolean hasReferenceObject() {
        return referenceResult != null;
    }

    /**
     * Return linear reference object from the measured point
     *
     * @param crsCoordinate the current measured point
     * @return
     */
    public Object[] getLinearReferenceObject(CRSCoordinate crsCoordinate) {
        // Runs the same search as setLinearReferenceObject but returns the result without caching
        // it in referenceResult.
        if (metricLineSegments.size() == 0) return null;
        // Get the map position in metric coordinate
        CRSCoordinate coordinate = crsCoordinate.transformTo(metricCRS);
        OPoint3D point = OPoint3D.fromCoordinate(coordinate.getCoordinate(), true);
        Object[] result = findLinearReference(metricLineSegments, point, metricCRS, crsCoordinate.getCRS());
        return result;
    }


    /**
     * Add linear reference information property
     *
     * @param infoProperties
     * @param onlyDescription
     */
    public void addInfoProperty(ArrayList<InfoProperty> infoProperties, boolean onlyDescription) {
        // Nothing is added without a reference line; both branches add the four entries in the
        // same order, so labels and values line up.
        if (!hasReferenceLine()) return;
        // onlyDescription adds the four labels with empty values, translated through Settings with
        // English defaults.
        if (onlyDescription) {
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_length", "Length along LRef")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_xyz", "Distance XYZ to LRef")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_xy", "Distance XY to LRef")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_z", "Distance Z to LRef")));
        } else {
            // Values
            String lengthText = " - ";
            String distanceXYZText = " - ";
            String distanceXYText = " - ";
            String distanceZText = " - ";
            // The " - " placeholders remain when no point has been referenced yet.
            if (hasReferenceObject()) {
                Double length = (Double) referenceResult[LENGTH];
                // Each distance is formatted by the manager in its display unit, and the matching
                // unit suffix is attached below.
                lengthText = manager.getUnitValue1(length, 3, false);
                Double distanceXYZ = (Double) referenceResult[DISTANCE_XYZ];
                distanceXYZText = manager.getUnitValue1(distanceXYZ, 3, false);
                Double distanceXY = (Double) referenceResult[DISTANCE_XY];
                distanceXYText = manager.getUnitValue1(distanceXY, 3, false);
                Double distanceZ = (Double) referenceResult[DISTANCE_Z];
                distanceZText = manager.getUnitValue1(distanceZ, 3, false);
            }
            infoProperties.add(new InfoProperty("referenceLength", Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_length", "Length along LRef"), lengthText, UnitManager.getSuffixUnit(manager.getDisplayUnit())));
            infoProperties.add(new InfoProperty("referenceDistanceXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_xyz", "Distance XYZ to LRef"), distanceXYZText, UnitManager.getSuffixUnit(manager.getDisplayUnit())));
            infoProperties.add(new InfoProperty("referenceDistanceXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_xy", "Distance XY to LRef"), distanceXYText, UnitManager.getSuffixUnit(manager.getDisplayUnit())));
            infoProperties.add(new InfoProperty("referenceDistanceZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.linear_ref_distance_z", "Distance Z to LRef"), distanceZText, UnitManager.getSuffixUnit(manager.getDisplayUnit())));
        }
    }

    /**
     * Get length (displayed in meters)
     *
     * @return
     */
    public Double getAttributeFormulaLength() {
        // The formula getters return null without a reference line or before a point has been
        // referenced; otherwise they read the result cached by the last setLinearReferenceObject.
        if (!hasReferenceLine()) return null;
        if (referenceResult != null) {
            return (Double) referenceResult[LENGTH];
        } else return null;
    }

    /**
     * Get distance xyz (displayed in meters)
     *
     * @return
     */
    public Double getAttributeFormulaDistanceXYZ() {
        if (!hasReferenceLine()) return null;
        if (referenceResult != null) {
            return (Double) referenceResult[DISTANCE_XYZ];
        } else return null;
    }

    /**
     * Get distance xy (displayed in meters)
     *
     * @return
     */
    public Double getAttributeFormulaDistanceXY() {
        // Horizontal distance only, ignoring the height difference.
        if (!hasReferenceLine()) return null;
        if (referenceResult != null) {
            return (Double) referenceResult[DISTANCE_XY];
        } else return null;
    }

    /**
     * Get distance z (displayed in meters)
     *
     * @return
     */
    public Double getAttributeFormulaDistanceZ() {
        // Signed height difference, measured point minus projection.
        if (!hasReferenceLine()) return null;
        if (referenceResult != null) {
            return (Double) referenceResult[DISTANCE_Z];
        } else return null;
    }

    /**
     * Get attributes from the id at the point position from the manager
     *
     * @return
     */
    public TreeMap<String, Object> getAttributes() {
        // The attributes stored on the matched segment by fillInMetricLineSegments.
        if (!hasReferenceLine()) return null;
        if (referenceResult != null) {
            return (TreeMap<String, Object>) referenceResult[ATTRIBUTES];
        } else return null;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Reset to null on each tryToUseThisDataSet call and set again only when the new dataset
     * passes checkDataSet.
     */
    public String getDataSetName() {
        return dataSetName;
    }

    public String getDataSetUserName() {
        return dataSetUserName;
    }

    /**
     * Filter a list of datasets for 3d linear reference
     *
     * @param dataSets
     * @return
     */
    public static ArrayList<I_DataSet> getLinearReferenceDataSets(ArrayList<I_DataSet> dataSets) {
        // Keeps the input order and only the datasets that checkDataSet accepts; the input list is
        // left unchanged.
        ArrayList<I_DataSet> result = new ArrayList<I_DataSet>();
        for (int i = 0; i < dataSets.size(); i++) {
            I_DataSet dataSet = dataSets.get(i);
            boolean ok = checkDataSet(dataSet);
            if (ok) {
                result.add(dataSet);
            }
        }
        return result;
    }

    /**
     * Draw graphical stuffs
     *
     * @param g
     * @param proj
     * @param unitID
     * @param graphicAttributes
     */
    public void drawMeasurement(Graphics2D g, ViewProjection proj, String unitID, GraphicAttributes graphicAttributes) {
        // Keep old rendering hints
        RenderingHints oldHints = g.getRenderingHints();
        // Antialiasing ON
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        OLine3D metricLine;
        // The matched reference segment is drawn only when both a reference line and a cached
        // result exist.
        if (hasReferenceLine() && hasReferenceObject()) {
            // Linear reference as metric line
            metricLine = (OLine3D) referenceResult[MeasureLinearReference.METRIC_LINE];
            SpatialLine line = DrawUtil.createSpatialLineFromOLine3D(metricLine);
            // In metric CRS
            CRSSpatialObject crsSpatialObject = new CRSSpatialObject(metricCRS, line);
            // In view CRS
            SpatialLine spatialLine = (SpatialLine) crsSpatialObject.transformTo(unitID).getObject();
            // Draw the referenced line
            DrawGraphicsUtil.drawSpatialLine(spatialLine, proj, g, graphicAttributes.getPerpendicularColor(), 1.0f, 2.0f);
        }
        // The connector from the projection to the measured point is drawn whenever a result is
        // cached; it is stored in the measured point's CRS.
        if (hasReferenceObject()) {
            // Draw the line between the measured position and its projection on lin. ref.
            CRSSpatialObject spatialObject = (CRSSpatialObject) referenceResult[MeasureLinearReference.PROJECTION_LINE];
            SpatialLine spatialLine = (SpatialLine) spatialObject.transformTo(unitID).getObject();
            DrawGraphicsUtil.drawSpatialLine(spatialLine, proj, g, GraphicAttributes.COLOR_REF_LINEAR, 1.0f, 1.0f);
        }
        // Back to old rendering hints
        g.setRenderingHints(oldHints);
    }

    /**
     * Draw graphical stuffs on map 2D
     *
     * @param g2d
     * @param viewDefinition
     * @param transform
     * @param graphicAttributes
     */
    public void drawOnMap2D(Graphics2D g2d, ViewDefinition viewDefinition, AffineTransform transform, GraphicAttributes graphicAttributes) {
        // Keep old rendering hints
        RenderingHints oldHints = g2d.getRenderingHints();
        // Antialiasing ON
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        OLine3D metricLine;
        // Same drawing as drawMeasurement, but transformed to the view definition's CRS and placed
        // with the map's affine transform.
        if (hasReferenceLine() && hasReferenceObject()) {
            // Linear reference as metric line
            metricLine = (OLine3D) referenceResult[MeasureLinearReference.METRIC_LINE];
            SpatialLine line = DrawUtil.createSpatialLineFromOLine3D(metricLine);
            // In metric CRS
            CRSSpatialObject crsSpatialObject = new CRSSpatialObject(metricCRS, line);
            // In view CRS
            SpatialLine spatialLine = (SpatialLine) crsSpatialObject.transformTo(viewDefinition.getCRS()).getObject();
            // Draw the referenced line
            DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, transform, g2d, graphicAttributes.getPerpendicularColor(), 1.0f, 2.0f);
        }
        if (hasReferenceObject()) {
            // Draw the line between the measured position and its projection on lin. ref.
            CRSSpatialObject spatialObject = (CRSSpatialObject) referenceResult[MeasureLinearReference.PROJECTION_LINE];
            // The projection line goes from its stored CRS into the map view CRS before drawing.
            SpatialLine spatialLine = (SpatialLine) spatialObject.transformTo(viewDefinition.getCRS()).getObject();
            DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, transform, g2d, GraphicAttributes.COLOR_REF_LINEAR, 1.0f, 1.0f);
        }
        // Back to old rendering hints
        g2d.setRenderingHints(oldHints);
    }


    /**
     * Move the view clip box to "offset" meters from the current position.
     *
     * @param offset
     */
    public void setClipBox(double offset) {
        // Without a reference line there are no segments to slide along, so the clip box stays
        // put.
        if (!this.referenceLineSet) return;
        // 3D viewer
        MapViewer viewer = manager.getMap3DViewer();
        if (viewer == null) return;
        ViewDefinition definition = viewer.getViewComponent().getViewDefinition();
        if (definition == null) return;
        ViewClip clip = definition.getViewClip();
        if (clip == null) return;
        // CRS
        String viewCRS = viewer.getViewCRS();
        // Get clip box origin
        if (clip instanceof ViewClipBox) {
            ViewClipBox box = (ViewClipBox) clip;
            SpatialBox spatialBox = box.getBox();
            // The original origin is kept so the viewer can be shifted by the same difference at
            // the end.
            OPoint3D originViewCRS = spatialBox.getOrigin().copy(true);
            // To metric CRS
            CRSCoordinate coordinate = new CRSCoordinate(viewCRS, originViewCRS.getCoordinate());
            CRSCoordinate metricCoordinate = coordinate.transformTo(metricCRS);
            OPoint3D originTarget = OPoint3D.fromCoordinate(metricCoordinate.getCoordinate(), true);
            // Get reference line
            Object[] objects = findLinearReference(metricLineSegments, originTarget, metricCRS, coordinate.getCRS());
            if (objects == null) return;
            // New position
            CRSSpatialObject crsSpatialObject = (CRSSpatialObject) objects[MeasureLinearReference.PROJECTION_LINE];
            // 2D linear reference line
            SpatialLine line = (SpatialLine) crsSpatialObject.getObject();
            SPath path = line.getPath();
            OPoint3D end = OPoint3D.fromCoordinate(path.getCoordinate(0), true);
            // To metric point
            end = CRSTransform.transformPoint(end, viewCRS, metricCRS);
            // distanceOnLeft is the horizontal distance from the origin to its projection, kept
            // when the origin is moved.
            double distanceOnLeft = originTarget.getDistance2D(end);
            // Side of the origin relative to the reference segment
            OLine3D referenceLine = (OLine3D) objects[METRIC_LINE];
            OLine2D line2D = OLine2D.fromPoints(referenceLine.getPoint0().to2D(), referenceLine.getPoint1().to2D());
            // Records which side of the matched segment, taken from point0 to point1, the origin
            // lies on.
            boolean onRight = line2D.isRight(originTarget.to2D());
            // Offset
            double length = (Double) objects[LENGTH];
            // LENGTH includes the object's offset attribute, which is taken off below, as
            // distOnLine counts from 0 along the segments. For LENGTH 15, no offset attribute and
            // offset 5, the target is 20.
            length += offset;
            OPoint3D newMetricPoint = null;
            // Easy with metric line to set a new offset
            String key = (String) objects[LIST_KEY];
            double distOnLine = 0;
            ArrayList<MetricLineSegment> list = metricLineSegments.get(key);
            // The offset is read from the first segment of the object; each of its segments reads
            // the same offset attribute.
            length -= list.get(0).getOffset();
            for (int i = 0; i < list.size(); i++) {
                MetricLineSegment segment = list.get(i);
                OLine3D metricLine = segment.getMetricLine();
                double segmentLength = metricLine.getLength();
                // A half-open interval picks the segment holding the target length. With segments
                // 10 and 20 and target 15: distOnLine 10, diffLength 10 + 20 - 15 = 15, lineLength
                // 5, five units from the start of the second segment. A target below 0 or at the
                // total length or beyond matches no segment, and the box stays.
                if (length >= distOnLine && length < distOnLine + segmentLength) {
                    double diffLength = distOnLine + segmentLength - length;
                    double lineLength = segmentLength - diffLength;
                    OPoint3D pointAtDistance = metricLine.getPointAtDistance(lineLength);
                    // Move on left to find position on the parallel line
                    OLine2D referLine;
                    // Reversing the segment when the origin is not on its right makes the
                    // left-hand parallel built next fall on the origin's side.
                    if (onRight) {
                        referLine = OLine2D.fromPoints(metricLine.getPoint0().to2D(), metricLine.getPoint1().to2D());
                    } else {
                        referLine = OLine2D.fromPoints(metricLine.getPoint1().to2D(), metricLine.getPoint0().to2D());
                    }
                    OLine2D line2DOnLeft = referLine.getParallel(distanceOnLeft);
                    OPoint2D projectionPoint = line2DOnLeft.getProjectionPoint(pointAtDistance.to2D());
                    // The new origin keeps the old origin's height; only its horizontal position
                    // moves.
                    newMetricPoint = new OPoint3D(projectionPoint.getX(), projectionPoint.getY(), originTarget.getZ(), true);
                    break;
                }
                distOnLine += segmentLength;
            }
            // In viewCRS
            if (newMetricPoint != null) {
                Message.print("MeasureLinearReference", "Set new origin point (clip box)");
                // Back in the view CRS, the box origin is replaced and the viewer is shifted by
                // the same difference, so the camera keeps its place relative to the clip box.
                OPoint3D newViewPoint = CRSTransform.transformPoint(newMetricPoint, metricCRS, viewCRS);
                // Move origin
                spatialBox.setOrigin(newViewPoint);
                // Move view
                OPoint3D difference = newViewPoint.subtract(originViewCRS);
                OPoint3D viewPosition = viewer.getViewPosition();
                viewer.setViewPosition(viewCRS, viewPosition.add(difference), true);
            }
        }
    }




}
