/*
 * Holds one polygon search area read from a point-cloud file, with its CRS and raw source
 * attributes, and works out the lowest clearance found inside it. getSearchAreas builds one
 * instance per polygon object in the file. getCoordinates gathers the point-cloud coordinates that
 * fall inside the polygon. updateClearance or setClearance records the lowest clearance seen, and
 * setFeatureLegend then turns it into display values and pixel counts. Only after those steps do
 * the getSpatialInformationObject methods build output features, using definitions from the
 * matching static getModelDefinition methods; the point and vertical-line builders need
 * lowestClearancePoint to be set.
 */
package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.uif.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Represent an area surface defined in an TorviBex file
 */
public class SearchArea {

    /**
     * Identifier used as the object id of every feature built from this area; getSearchAreas
     * assigns it as the area's 1-based position in the shared list.
     */
    private int areaId;

    /**
     * Area geometry
     */
    private SpatialArea area;

    /**
     * Area CRS
     */
    private String crs;

    /**
     * Area attributes
     */
    private Object[] attributes;

    /**
     * Area clearance must be processed or not
     */
    private boolean clearanceSet = false;

    /**
     * Lowest clearance found in the area
     */
    private double clearance;

    /**
     * Legend clearance
     */
    private double legendClearance;

    /**
     * X clearance legend coordinate
     */
    private double legendXClearance;

    /**
     * Y clearance legend coordinate
     */
    private double legendYClearance;

    /**
     * Z clearance legend coordinate
     */
    private double legendZClearance;

    /**
     * Z ground legend coordinate
     */
    private double legendZGround;

    /**
     * Number of clearance points in the area
     */
    private int clearancePointsCount;

    /**
     * Number of ground points in the area
     */
    private int groundPointsCount;

    /**
     * Number of pixels with clearance in the area
     */
    private int clearancePixelsCount;

    /**
     * Number of pixels in the area
     */
    private int areaPixelsCount;

    /**
     * Percentage of pixels with clearance in the area
     */
    private double clearancePercentage;

    /**
     * Lowest clearance point coordinates
     */
    private OPoint3D lowestClearancePoint;
    /**
     * Z value recorded together with lowestClearancePoint; setFeatureLegend pairs it with that
     * point's X and Y to give the ground legend height.
     */
    private double lowestClearanceZ;

    /**
     * Pixels contained in the area
     */
    private List<Pixel> pixels;


    /**
     * Stores the given references as they are; the clearance, legend and count fields keep their
     * Java defaults until the update and legend methods run.
     */
    public SearchArea(int areaId, SpatialArea area, String crs, Object[] attributes) {
        this.areaId = areaId;
        this.area = area;
        this.crs = crs;
        this.attributes = attributes;
    }

    protected SpatialArea getArea() {
        return area;
    }

    protected String getCRS() {
        return crs;
    }

    /**
     * Get the area converted to another CRS
     * @param toCRS CRS to convert to
     * @return area converted
     */
    protected SpatialArea getArea(String toCRS) {
        // The stored CRS is the source, and the transformCRS result is cast back to an area.
        return (SpatialArea) area.transformCRS(crs, toCRS);
    }

    /**
     * The bounds are taken in the stored CRS and then transformed in place to toCRS before being
     * returned.
     */
    protected SpatialBounds getBounds(String toCRS) {
        SpatialBounds bounds = area.getBounds();
        bounds.transformCRS(crs, toCRS);
        return bounds;
    }
    /**
     * Overwrites the clearance unconditionally, unlike updateClearance, which keeps only a smaller
     * value.
     */
    protected void setClearance(double clearance) {
        this.clearance = clearance;
    }

    /**
     * Sets the lowest point and its Z directly, without comparing against any earlier value.
     */
    protected void setLowestClearanceCoordinate(Coord3dDouble cd, double z) {
        this.lowestClearancePoint = OPoint3D.fromCoordinate(cd, true);
        this.lowestClearanceZ = z;
    }
    /**
     * Get the point cloud coordinates contained in the area and transform them in the Detector CRS
     * @param clearanceChecker Detector in charge of computing clearance for this area
     * @return List of points coordinates
     */
    protected List<Coord3dDouble> getCoordinates(RoadClearancesDetector clearanceChecker) {
        // The polygon is moved into the detector CRS so that the bounds query and the containment
        // test both work in the same CRS as the returned coordinates.
        SpatialArea areaTransformed = (SpatialArea) area.transformCRS(crs, clearanceChecker.DETECTOR_CRS);
        SpatialBounds bounds = areaTransformed.getBounds();
        List<Coord3dDouble> coordinates = null;
        try {
            // A coarse 2D bounding-box query, filtered by the classification include and exclude
            // lists from params; any exception is printed and then treated as finding no
            // coordinates.
            coordinates = PointCloudUtils.getCoordinatesBounds2D(clearanceChecker.pointCloud,
                    clearanceChecker.POINTCLOUD_CRS, clearanceChecker.DETECTOR_CRS, bounds, 0, clearanceChecker.params.classificationInclude, clearanceChecker.params.classificationExclude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null rather than an empty list when the box query finds nothing, but the
        // filtered result below can still be empty when every box point lies outside the polygon.
        if (coordinates == null || coordinates.isEmpty())
            return null;

        List<Coord3dDouble> listCoordinates = new ArrayList<>();

        SPath path = areaTransformed.getPath();

        // Exact polygon test on X and Y only, so Z never excludes a point. For example, a point in
        // the empty corner of a triangle's bounding box passes the box query but is dropped here.
        for (Coord3dDouble coord : coordinates) {
            if (path.contains(coord.getX(), coord.getY()))
                listCoordinates.add(coord);
        }
        return listCoordinates;

    }

    /**
     * Recomputes every legend value and count from scratch, so clearance and the lowest point must
     * already be set. Positions are converted from fromCRS to toCRS for display.
     */
    protected void setFeatureLegend(Pixel[] pixelsArray, double defaultLegendValue, String fromCRS, String toCRS) {

        // The clearance value is converted even when there is no lowest point, so it is never
        // replaced by the default.
        this.legendClearance = UnitManager.getNewValue(0, this.clearance, fromCRS);

        // Without a lowest point, all four positional legend values fall back to
        // defaultLegendValue.
        if(lowestClearancePoint == null) {
            this.legendXClearance = defaultLegendValue;
            this.legendYClearance = defaultLegendValue;
            this.legendZClearance = defaultLegendValue;
            this.legendZGround = defaultLegendValue;
        } else {
            this.legendXClearance = DisplayCRSUtil.getPointX(fromCRS, lowestClearancePoint, toCRS);
            this.legendYClearance = DisplayCRSUtil.getPointY(fromCRS, lowestClearancePoint, toCRS);
            this.legendZClearance = UnitManager.getNewValue(3, DisplayCRSUtil.getPointZ(fromCRS, lowestClearancePoint, toCRS), toCRS);


            // The ground point reuses the lowest point's X and Y with lowestClearanceZ as its
            // height, and is converted the same way as the clearance Z.
            this.legendZGround = UnitManager.getNewValue(3, DisplayCRSUtil.getPointZ(fromCRS, new OPoint3D(lowestClearancePoint.getX(), lowestClearancePoint.getY(),
                    lowestClearanceZ, true), toCRS), toCRS);
        }

        // Count the non-null pixels and their points
        this.clearancePointsCount = 0;
        // The counters are reset so that repeated calls through updateFeatureLegend do not
        // accumulate.
        this.groundPointsCount = 0;
        this.clearancePixelsCount = 0;
        this.areaPixelsCount = 0;

        // Null entries are skipped entirely and are not counted in areaPixelsCount.
        for(Pixel pixel : pixelsArray) {
            if(pixel != null) {
                areaPixelsCount += 1;

                List<Coord3dDouble> pixelPoints = pixel.getGroundCoordinates();
                List<Coord3dDouble> clearancePoints = pixel.getClearanceCoordinates();

                if (pixelPoints != null && !pixelPoints.isEmpty())
                    groundPointsCount += pixelPoints.size();

                // A pixel counts toward clearancePixelsCount only when it has at least one
                // clearance coordinate.
                if (clearancePoints != null && !clearancePoints.isEmpty()) {
                    clearancePointsCount += clearancePoints.size();
                    clearancePixelsCount += 1;
                }
            }
        }

        // The ratio of clearance pixels to non-null pixels goes to Percents.convertToPercent; for
        // example, 1 of 4 pixels passes 0.25. With no non-null pixels the quotient is 0.0/0.0,
        // which is NaN in Java double arithmetic.
        this.clearancePercentage = Percents.convertToPercent(((double)clearancePixelsCount * 1.) / ((double) areaPixelsCount * 1.));
    }

    /**
     * Performs the same full recomputation as setFeatureLegend.
     */
    protected void updateFeatureLegend(Pixel[] pixelsArray, double defaultLegendValue, String fromCRS, String toCRS) {
        setFeatureLegend(pixelsArray, defaultLegendValue, fromCRS, toCRS);
    }
    /**
     * In attribute mode, builds the source attributes followed by nine computed values. In the
     * other mode, builds a single legend string. Used by the point and vertical-line objects.
     */
    private Object[] getAttributeValues(String modelType) {

        Object[] attributevalues;

        if(DetectionFeature.modelTypeAttributes(modelType)) {
            List<Object> list = new ArrayList<>();
            for(Object obj : attributes) {
                list.add(obj);
            }

            // This order must match getPointAttributeDefinitions, which the point and
            // vertical-line definitions append after the copied source set.
            list.add(this.areaId);
            list.add(this.legendClearance);
            list.add(this.legendZClearance);
            list.add(this.legendZGround);
            list.add(this.clearancePointsCount);
            list.add(this.groundPointsCount);
            list.add(this.clearancePixelsCount);
            list.add(this.areaPixelsCount);
            list.add(this.clearancePercentage);
            attributevalues = list.toArray(new Object[list.size()]);
        } else {
            // Descriptors and values are paired by index and merged into one legend string, which
            // becomes the only attribute value.
            List descriptors = new ArrayList<>();
            List<String> values = new ArrayList<>();

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.ID));
            values.add("" + areaId);

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_Z));
            values.add("" + legendClearance);

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_Z_MINIMUM));
            values.add("" + legendZClearance);

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.GROUND_Z));
            values.add("" + legendZGround);

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_AREA_POINTS_COUNT));
            values.add("" + clearancePointsCount);

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_AREA_GROUND_POINTS_COUNT));
            values.add("" + groundPointsCount);

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.PIXEL_COUNT));
            values.add("" + clearancePixelsCount);

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.AREA_PIXELS_COUNT));
            values.add("" + areaPixelsCount);

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.AREA_PIXELS_WITH_CLEARANCE_PERCENTAGE));
            values.add("" + clearancePercentage);

            String featureLegend = DetectionFeature.createFeatureLegend(descriptors, values);
            attributevalues = new Object[1];
            attributevalues[0] = featureLegend;
        }


        return attributevalues;
    }

    /**
     * In attribute mode, starts from a copy of the source model's "Attributes" set and appends
     * eight definitions, matching the eight values that getSpatialInformationObjectArea adds after
     * the source attributes. In the other mode it uses the shared detection attribute set.
     */
    protected static ModelDefinition getModelDefinitionArea(Model model, String modelType) {
        AttributeSetDefinition areaAttributeDefinition;

        if(DetectionFeature.modelTypeAttributes(modelType)) {
            // With no source model, an empty set with the default id is used, so only the appended
            // definitions remain.
            if(model == null)
                areaAttributeDefinition  = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            else {
                areaAttributeDefinition  = model.getDefinition().findAttributeSet("Attributes").copy();
            }

            areaAttributeDefinition.add(FeatureAttributes.ID_ATTRIBUTE);
            areaAttributeDefinition.add(FeatureAttributes.CLEARANCE_Z_ATTRIBUTE);
            areaAttributeDefinition.add(FeatureAttributes.X_ATTRIBUTE);
            areaAttributeDefinition.add(FeatureAttributes.Y_ATTRIBUTE);
            areaAttributeDefinition.add(FeatureAttributes.CLEARANCE_Z_MINIMUM_ATTRIBUTE);
            areaAttributeDefinition.add(FeatureAttributes.GROUND_Z_ATTRIBUTE);
            areaAttributeDefinition.add(FeatureAttributes.CLEARANCE_AREA_POINTS_COUNT_ATTRIBUTE);
            areaAttributeDefinition.add(FeatureAttributes.CLEARANCE_AREA_GROUND_POINTS_COUNT_ATTRIBUTE);

        } else {
            areaAttributeDefinition = DetectionAttributes.getAttributeSetDefinition();
        }

        return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 6, 2, new AttributeSetDefinition[] {areaAttributeDefinition});
    }

    /**
     * The nine definitions shared by the point and vertical-line models, in the same order as the
     * values in getAttributeValues.
     */
    private static List<AttributeDefinition> getPointAttributeDefinitions() {
        List<AttributeDefinition> attributes = new ArrayList<>();
        attributes.add(FeatureAttributes.ID_ATTRIBUTE);
        attributes.add(FeatureAttributes.CLEARANCE_Z_ATTRIBUTE);
        attributes.add(FeatureAttributes.CLEARANCE_Z_MINIMUM_ATTRIBUTE);
        attributes.add(FeatureAttributes.GROUND_Z_ATTRIBUTE);
        attributes.add(FeatureAttributes.CLEARANCE_AREA_POINTS_COUNT_ATTRIBUTE);
        attributes.add(FeatureAttributes.CLEARANCE_AREA_GROUND_POINTS_COUNT_ATTRIBUTE);
        attributes.add(FeatureAttributes.PIXEL_COUNT_ATTRIBUTE);
        attributes.add(FeatureAttributes.AREA_PIXELS_COUNT_ATTRIBUTE);
        attributes.add(FeatureAttributes.AREA_PIXELS_WITH_CLEARANCE_PERCENTAGE_ATTRIBUTE);
        return attributes;
    }

    /**
     * Same attribute logic as getModelDefinitionVerticalLine; the two differ only in the numeric
     * arguments passed to ModelDefinition.create.
     */
    protected static ModelDefinition getModelDefinitionPoint(Model model, String modelType) {
        AttributeSetDefinition pointAttributeDefinition;

        if(DetectionFeature.modelTypeAttributes(modelType)) {

            if(model == null)
                pointAttributeDefinition  = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            else {
                pointAttributeDefinition = model.getDefinition().findAttributeSet("Attributes").copy();
            }

            for(AttributeDefinition attributeDefinition : getPointAttributeDefinitions()) {
                pointAttributeDefinition.add(attributeDefinition);
            }
        } else {
            pointAttributeDefinition = DetectionAttributes.getAttributeSetDefinition();
        }

        return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]
                {pointAttributeDefinition});
    }

    protected static ModelDefinition getModelDefinitionVerticalLine(Model model, String modelType) {
        AttributeSetDefinition attributeDefinition;
        if(DetectionFeature.modelTypeAttributes(modelType)) {

            if(model == null)
                attributeDefinition  = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            else {
                attributeDefinition  = model.getDefinition().findAttributeSet("Attributes").copy();
            }

            for(AttributeDefinition attDef : getPointAttributeDefinitions()) {
                attributeDefinition.add(attDef);
            }

        } else {
            attributeDefinition = DetectionAttributes.getAttributeSetDefinition();
        }

        return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[]
                {attributeDefinition});
    }

    /**
     * Null coordinates are ignored. The first accepted value always wins, and later values replace
     * it only when strictly smaller, so ties keep the earlier point. For example, 2.5, then 2.1,
     * then another 2.1 keeps the first 2.1.
     */
    protected void updateClearance(double currentClearance, Coord3dDouble currentClearanceCoordinates, double currentClearanceZ) {
        if(currentClearanceCoordinates == null)
            return;

        if(lowestClearancePoint == null) {
            this.clearance = currentClearance;
            this.lowestClearanceZ = currentClearanceZ;
            this.lowestClearancePoint = OPoint3D.fromCoordinate(currentClearanceCoordinates, true);

        } else {
            if(clearance > currentClearance) {
                this.clearance = currentClearance;
                this.lowestClearanceZ = currentClearanceZ;
                this.lowestClearancePoint = OPoint3D.fromCoordinate(currentClearanceCoordinates, true);
            }
        }
    }

    protected OPoint3D getLowestClearancePoint() {
        return lowestClearancePoint;
    }


    /**
     * Creates the list on first use and appends across calls; null entries are skipped and
     * duplicates are not checked.
     */
    protected void addPixels(Pixel[] pixelsArray) {
        if(this.pixels == null) {
            this.pixels = new ArrayList<>();
        }

        for(Pixel pixel : pixelsArray) {
            if(pixel != null)
                this.pixels.add(pixel);
        }
    }

    /**
     * Expects addPixels to have run first, since it iterates the pixels list. It merges every
     * pixel and all of their clearance coordinates into one cluster, and returns a cluster even
     * when no coordinates were found.
     */
    protected ClearanceCluster createClearanceCluster() {
        ClusterPixel clusterPixel = new ClusterPixel();

        List<Coord3dDouble> clusterboundsCoordinates = new ArrayList<>();

        for(Pixel pixel : pixels) {
            if(pixel != null) {
                clusterPixel.addPixel(pixel);
                clusterboundsCoordinates.addAll(pixel.getClearanceCoordinates());

            }
        }

        clusterPixel.setClearanceCoordinates(clusterboundsCoordinates);

        return new ClearanceCluster(clusterPixel);
    }

    protected int getID() {
        return areaId;
    }

    /**
     * Create a SpatialInformationObject with an area geometry
     * @param areaDefinition Definition of the model storing this area
     * @param modelType Model type to store all the computed clearances data or to only display the feature legend
     * @return SpatialInformationObject with an area geometry
     */
    protected SpatialInformationObject getSpatialInformationObjectArea(ModelDefinition areaDefinition, String modelType) {
        // Only the first attribute set of the definition is filled.
        AttributeSetDefinition attributeSetDefinition = areaDefinition.getAttributeSet(0);

        Object[] attributeValues = null;

        // These eight values follow the order appended in getModelDefinitionArea. In the other
        // model type the values stay null, unlike the point and line objects, which receive a
        // legend string.
        if(DetectionFeature.modelTypeAttributes(modelType)) {

            List<Object> list = new ArrayList<>();
            for(Object obj : this.attributes) {
                list.add(obj);
            }

            list.add(this.areaId);
            list.add(this.legendClearance);
            list.add(this.legendXClearance);
            list.add(this.legendYClearance);
            list.add(this.legendZClearance);
            list.add(this.legendZGround);
            list.add(this.clearancePointsCount);
            list.add(groundPointsCount);
            attributeValues = list.toArray(new Object[list.size()]);
        }
        AttributeSet attributeSet = AttributeSet.create(attributeSetDefinition, 0L, attributeValues, true);

        // The geometry is the stored area in its original CRS, not a transformed copy.
        return SpatialInformationObject.create(areaId, area, attributeSet);

    }

    /**
     * Create a SpatialInformationObject with a point geometry
     * @param pointDefinition Definition of the model storing this area
     * @param modelType Model type to store all the computed clearances data or to only display the feature legend
     * @return SpatialInformationObject with a point geometry
     */
    protected SpatialInformationObject getSpatialInformationObjectPoint(ModelDefinition pointDefinition, String modelType) {
        AttributeSetDefinition attributeSetDefinition = pointDefinition.getAttributeSet(0);

        AttributeSet attributeSet = AttributeSet.create(attributeSetDefinition, 0L, getAttributeValues(modelType), true);

        // Places the point at lowestClearancePoint, so it must be set before this call.
        return SpatialInformationObject.create(areaId, SpatialPoint.create(CoordinateModel.CM_3D, lowestClearancePoint.getCoordinate()), attributeSet);
    }

    /**
     * Create a SpatialInformationObject with a line geometry (vertical line to display the lowest clearance point)
     * @param pointDefinition Definition of the model storing this area
     * @param modelType Model type to store all the computed clearances data or to only display the feature legend
     * @return SpatialInformationObject with a line geometry
     */
    protected SpatialInformationObject getSpatialInformationObjectVerticalLine(ModelDefinition pointDefinition, String modelType) {
        AttributeSetDefinition attributeSetDefinition = pointDefinition.getAttributeSet(0);

        AttributeSet attributeSet = AttributeSet.create(attributeSetDefinition, 0L, getAttributeValues(modelType), true);
        // The second vertex sits directly below the lowest point by the clearance; for example, Z
        // 105.0 with clearance 4.5 gives 100.5.
        Coord3dDouble cd = new Coord3dDouble(lowestClearancePoint.getX(), lowestClearancePoint.getY(), lowestClearancePoint.getZ() - clearance);
        return SpatialInformationObject.create(areaId, new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[] {lowestClearancePoint.getCoordinate(), cd}, false))), attributeSet);
    }


    /**
     * Get areas stored in a point cloud file
     * @param pointCloudFilePath Point cloud file path
     * @param searchAreas List of detection areas
     * @return Model storing the areas
     * @throws Exception
     */
    protected static Model getSearchAreas(String pointCloudFilePath, List<SearchArea> searchAreas) throws Exception {
        // All areas from this file share the CRS read from the file path.
        String areaCRS = DataSetCRS.getResourceCRS(pointCloudFilePath);
        if (pointCloudFilePath == null || pointCloudFilePath.isEmpty())
            return null;
        // The whole file is loaded into memory, and null is returned when it holds no models.
        MemoryDataSet memoryDataSet = MemoryDataSet.loadFile(pointCloudFilePath);
        Model[] models = memoryDataSet.getModels();
        if(models == null || models.length == 0)
            return null;
        Model areaModel = null;
        // Every object of every model is tried; objects that are not areas, or whose coordinates
        // cannot be read, are skipped by the catch below.
        for(Model model : models) {
            List<SpatialInformationObject> objects = model.listObjects();
            for(int i=0; i < objects.size(); i++) {
                SpatialInformationObject object = objects.get(i);
                try {
                    SpatialArea surface = (SpatialArea) object.getSpatialObject();
                    Coordinate[] aCoordinates = surface.listCoordinates();
                    // Rebuilds each vertex as a Coord3dDouble with X, Y and Z before forming a new
                    // part from them.
                    Coordinate[] coordinates = new Coordinate[aCoordinates.length];
                    for(int j=0; j < aCoordinates.length; j++) {
                        coordinates[j] = new Coord3dDouble(aCoordinates[j].getX(), aCoordinates[j].getY(), aCoordinates[j].getZ());
                    }
                    SpatialArea area = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(coordinates, true)));
                    // The id continues from the list's current size, so the first area added to an
                    // empty list gets 1. Attributes come from the object's first attribute set.
                    SearchArea searchArea = new SearchArea(searchAreas.size() + 1, area, areaCRS, object.getAttributeSetAt(0).getRawObjects());
                    searchAreas.add(searchArea);
                    // Returns the first model that produced an area, whose definition the
                    // getModelDefinition methods later copy; null means no polygon was found.
                    if(areaModel == null) {
                        areaModel = model;
                    }

                } catch (Exception e) {
                    // The spatial object isn't set or is not a polygon
                }
            }

        }
        return areaModel;
    }

    /**
     * Clears only the point, so setFeatureLegend falls back to defaults for positions and the next
     * updateClearance is accepted as the first value; the clearance number itself is kept.
     */
    protected void setNullClearance() {
        this.lowestClearancePoint = null;

    }
}
