package com.torvibex.app.ext.feature_detection.antennas;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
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
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Feature representing antennas.
 *
 * An antenna is represented by a 3D line following its principal axis and by
 * a 2D line on the map, which is used to compute the angle with the North.
 */
public class Antenna implements DetectionFeature.I_DetectionFeature {
    // Paths of the antenna, one per height
    private List<SPath> paths;
    // Paths extended by the margin, built lazily
    private List<SPath> extendedPaths = null;
    // 2D line on the map
    private OLine2D line2D;

    // 3D line following the principal axis of the antenna
    private OLine3D line3D;
    // 3D bounds used to skip blocks and tiles that cannot contain the antenna
    private SpatialBounds bounds;
    private double margin; // Distance added to the paths for better results

    // The next variables should be set in the method setFeatureLegend.
    private int legendValid=0;  // 1 once the legend was computed for a valid antenna
    private double length;
    // Length in the legend unit
    private double inclination;
    // Angle with the vertical, in degrees
    private double angleNorth;
    // Angle with the North, in degrees
    private boolean valid;

    private int featureId;

    /**
     * Antenna without geometry
     */
    public Antenna() {
        this.valid = true;
    }
    /**
     * Antenna
     * @param line3D
     * @param paths
     * @param line2D
     * @param bounds
     * @param margin
     */
    public Antenna(OLine3D line3D, List<SPath> paths, OLine2D line2D, SpatialBounds bounds, double margin) {
        this.line3D = line3D;
        this.paths = paths;
        this.line2D = line2D;
        this.bounds = bounds;
        this.margin = margin;
        this.valid = true;
    }
    /**
     * Set the attributes of an antenna
     * @param detectorLegendUnit
     */
    protected void setFeatureLegend(String detectorLegendUnit){
        if (valid) {
            // Converts the 3D axis length into the legend unit. The first argument to getNewValue
            // is 0.
            this.length = UnitManager.getNewValue(0, line3D.getLength(), detectorLegendUnit);
            // Measures the angle between the axis and a vertical line of length 1 that starts at
            // the axis start point.
            Double angle = line3D.getAngle(new OLine3D(line3D.getPoint0(), new OPoint3D(line3D.getPoint0().getX(), line3D.getPoint0().getY(), line3D.getPoint0().getZ() + 1, true), true));
            // If the line is perpendicular to the surface, then the result is null
            this.inclination = angle==null? 0:Math.toDegrees(angle);
            // Stays NaN when there is no 2D line, yet the legend still counts as computed.
            this.angleNorth = Double.NaN;
            if (line2D == null) {
                this.legendValid=1;
                return;
            }
            OPoint2D point0 = line2D.getPoint0();
            // The reference line for North starts at the 2D start point and points one unit along
            // +Y.
            OLine2D north = new OLine2D(point0, new OPoint2D(point0.getX(), point0.getY() + 1, true),true);
            // calculateAngle gives only the size of the angle, measured at point0 between the end
            // of the line and North.
            this.angleNorth = Math.toDegrees(Points2D.calculateAngle(line2D.getPoint1(), point0, north.getPoint1()));
            // Flips the sign when the line end is not to the left of North, so lines on the two
            // sides of North get opposite signs.
            if (!LineUtils.isToLeft(north, line2D.getPoint1())) {
                angleNorth *= -1;
            }
            this.legendValid=1;
          } else {
            // An invalid antenna reports MISSING_VALUE for all three attributes and is marked not
            // computed.
            this.length = FeatureAttributes.MISSING_VALUE;
            this.inclination = FeatureAttributes.MISSING_VALUE;
            this.angleNorth = FeatureAttributes.MISSING_VALUE;
            this.legendValid=0;
          }
    }
    /**
     * Does this antenna contain the coordinate where the lidar measured a point?
     * @param coord
     * @return true if the coordinate lies inside the extended path closest in height
     */
    protected boolean contains(Coord3dDouble coord) {
        // Built once on the first call and then reused, so margin and paths must not change
        // afterwards. paths is set only by the five-argument constructor.
        if (this.extendedPaths == null) {
            this.extendedPaths = new ArrayList<SPath>();
            for (SPath path : this.paths) {
                this.extendedPaths.add(Utils.extendMargin2D(path, margin));
            }
        }
        SPath main = null;
        double minDist = 0;
        // Picks the path whose first coordinate is closest in height to the point. This assumes
        // each path lies at one height. On a tie the earlier path wins because the comparison is
        // strict.
        for (SPath sPath : this.extendedPaths) {
            double dist = Math.abs(sPath.getCoordinate(0).getZ() - coord.getZ());
            if (main == null || dist < minDist) {
                main = sPath;
                minDist = dist;
            }
        }
        // Only X and Y are tested. Height has already chosen the path. An empty path list leaves
        // main null here.
        return main.contains(coord.getX(), coord.getY());
    }
    /**
     * Does this antenna overlap the given bounds?
     * @param objectBounds
     * @return  true if the two bounding boxes (this one and objectBounds)
     * overlap.
     */
    protected boolean overlaps(SpatialBounds objectBounds) {
        // bounds is set only by the five-argument constructor.
        return this.bounds.hasOverlap3D(objectBounds);
    }
    /**
     * Returns the paths of the antenna.
     */
    protected List<SPath> getPaths() {
        return paths;
    }
    /**
     * Returns antennas feature attributes
     */
    public static AttributeDefinition[] getAttributeDefinitionList() {
        return new AttributeDefinition[] { FeatureAttributes.LENGTH_ATTRIBUTE,
                FeatureAttributes.INCLINATION_ATTRIBUTE, FeatureAttributes.ANGLE_NORTH_ATTRIBUTE};
    }

    ///////////////////////////////////////////////////////////
    // Implements the DetectionFeature.I_DetectionFeature interface
    ///////////////////////////////////////////////////////////
    @Override
    public DetectedFeature getFeature(String inCRS, String outCRS,
            String modelType) {
        Model model = getModel(modelType);
        AttributeSet attribs = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, getModelLegend(modelType), true);
        TreeMap map = new TreeMap<>();
        SpatialLine l3 = Utils.getSpatialLine(line3D );
        l3 = (SpatialLine)l3.transformCRS(inCRS, outCRS);
        return new DetectedFeature(model.getDefinition(), outCRS, SpatialInformationObject.create(this.featureId, l3, attribs), map, 100.0);
    }

    @Override
    public DetectedFeature[] getFeatures(String inCRS, String outCRS,
            String modelType) {
        return null;
    }
    // Get the feature legend in a string format
    @Override
    public Object[] getModelLegend(String modelType) {
        // Detector models get the values as strings with descriptions. Other models get the raw
        // numbers in the same order as getAttributeDefinitionList.
        if (DetectionFeature.modelTypeDetector(modelType)) {
            List modelLegendDescription=new ArrayList<>();
            List modelLegendValue=new ArrayList<>();
            modelLegendDescription.add(DetectionAttributes.getFD(FeatureAttributes.LENGTH));
            modelLegendValue.add(""+length);
            modelLegendDescription.add(DetectionAttributes.getFD(FeatureAttributes.INCLINATION));
            modelLegendValue.add(""+inclination);
            modelLegendDescription.add(DetectionAttributes.getFD(FeatureAttributes.ANGLE_NORTH));
            modelLegendValue.add(""+angleNorth);
            return new Object[]{DetectionFeature.createFeatureLegend(modelLegendDescription, modelLegendValue)};
        } else {
            // The order must match getAttributeDefinitionList: length, inclination, angle to
            // North.
            return new Object[]{length, inclination, angleNorth};
        }
    }

    @Override
    public void getIntermediateResults(
            ArrayList<DetectedFeature> detectedFeatures,
            ArrayList<SpatialInformationObject> tiles,
            ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines,
            ArrayList<SpatialArea> areas) {
        if (valid) {
            // Only a valid antenna adds its axis line to the intermediate results.
            lines.add(Utils.getSpatialLine(line3D));
        }
    }
    @Override
    public void setFeatureID(int id) {
        this.featureId = id;
    }
    @Override
    public int getFeatureID() {
        return this.featureId;
    }

    /**
     * Returns the model for the antenna and the attribute list
     */
    protected static Model getModel(String modelType) {
        DetectionAttributes.getAttributeSetDefinition();
                AttributeSetDefinition attribs;
        // Detector models use the shared detection attribute set. Other models build one from
        // getAttributeDefinitionList.
        if (DetectionFeature.modelTypeDetector(modelType)) {
            attribs = DetectionAttributes.getAttributeSetDefinition();
        } else {
            attribs = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            for (AttributeDefinition a : getAttributeDefinitionList()) {
                attribs.add(a);
            }
        }
        return Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5,
                1, new AttributeSetDefinition[] { attribs }));
    }
    @Override
    public Object[] getModelLegend(String modelType, int nValue) {
        return null;
    }
}
