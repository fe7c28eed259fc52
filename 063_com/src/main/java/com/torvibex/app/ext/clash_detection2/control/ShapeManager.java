package com.torvibex.app.ext.clash_detection2.control;

import com.torvibex.app.ext.clash_detection2.datatype.ClashDetectionDataType;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.util.clash.ClashLine;
import com.torvibex.detection.util.clash.ClashUtils;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.parallel.Parallel;
import com.torvibex.orbitx.interactive.path3D.draw.OverlayDrawObject;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

public final class ShapeManager {
    public static final Color CLASH_COLOR_HIT = Color.RED;
    public static final Color CLASH_COLOR_NEAR_HIT = Color.ORANGE.darker();
    public static final Color CLASH_COLOR_WATCH_LIST = Color.YELLOW;

    private ClashDetectionDataType dataType;

    // Path
    private SPath selectedShape;
    private SPath hitsShape;
    private SPath nearHitsShape;
    private SPath watchListShape;
    // The shape without margin, whose bottom cuts every overlay as the detection does
    private SPath bottomShape;

    private String metricCRS;

    // Current reference frame
    private ReferenceFrame referenceFrame;
    private ClashLine referenceClashLine;
    private OPoint3D metricPoint;
    private Double referenceRoll;

    // Metric clash lines, in metricCRS
    private ArrayList<ClashLine> clashLines;

    private boolean cutBottom;

    // Image used to show a point on the screen
    private Image overlayImage;

    /**
     * Clash shape manager.
     *
     * @param dataType Data type associated to this shape manager.
     */
    public ShapeManager(ClashDetectionDataType dataType) {
        this.dataType = dataType;
        clashLines = new ArrayList<>();
        // Cut bottom stays off until the saved parameters are read.
        cutBottom = false;
        // This image marks the metric point in `getOverlayPoint`.
        overlayImage = Resources.getImage("vertex_handler_green.png");
    }

    /**
     * Get overlay image.
     *
     * @return Overlay image.
     */
    public Image getImageOverlay() {
        return overlayImage;
    }


    /**
     * Clear all.
     */
    public void close() {
        selectedShape = null;
        hitsShape = null;
        nearHitsShape = null;
        watchListShape = null;
        bottomShape = null;
        // The local CRS is unregistered before the name is forgotten, since nothing else would
        // drop it later.
        if (metricCRS != null && !Strings.equals(metricCRS, dataType.getTrajectCRS())) {
            LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(metricCRS), true);
        }
        metricCRS = null;
        referenceFrame = null;
        referenceClashLine = null;
        metricPoint = null;
        referenceRoll = null;

        // The list is cleared rather than replaced, so a reference obtained from `getClashLines`
        // stays the live list.
        clashLines.clear();

        cutBottom = false;
    }

    // **********************************************
    // Shape set and get
    // **********************************************

    /**
     * Set shape paths according to the file selected by the user and parameters.
     *
     * @param shapeFile One shape
     */
    public void setSelectedShapes(File shapeFile) {
        // Check inputs
        try {
            // All three shapes are cleared before reading, so any early return or exception leaves
            // no hits, near-hits or watch-list shape.
            hitsShape = null;
            nearHitsShape = null;
            watchListShape = null;
            bottomShape = null;

            // Read shape (input file)
            SPath shapePath = ShapeParameters.getShapePathAndCheckPosition(shapeFile);
            if (shapePath == null) {
                // Check failed or error occurs on reading
                return;
            }
            bottomShape = shapePath;

            TreeMap parameters = PropertiesUtils.getSavedParameters(dataType.getParametersFile().getPath());
            double nearHitsMargin = ParametersUtils.getNearHitsMargin(parameters);
            double watchListMargin = ParametersUtils.getWatchListMargin(parameters);

            // Near-hits margin < watch-list margin
            if (nearHitsMargin >= watchListMargin) {
                Message.printError("ShapeManager", "Near-hits-margin must be less than watch-list-margin : " + nearHitsMargin + " <--> " + watchListMargin);
                return;
            }

            if (ParametersUtils.allHits(parameters)) {
                hitsShape = shapePath.copy(true);
            }
            if (ParametersUtils.nearHitsInclude(parameters)) {
                nearHitsShape = Parallel.create(shapePath, true, nearHitsMargin, 2);
            }
            if (ParametersUtils.watchListInclude(parameters)) {
                watchListShape = Parallel.create(shapePath, true, watchListMargin, 2);
            }
            // Cut bottom is updated only when the file and margins were accepted. Otherwise the
            // previous value is kept.
            cutBottom = ParametersUtils.cutBottom(parameters);
        } catch (Exception e) {
            Message.printError("ShapeManager", e, "Error while set selected shapes");
        }
    }

    /**
     * Set hits shape according to the file selected by the user and parameters.
     * If the possibility to calculate the shape doesn't exist, hits impacts aren't taken into account.
     *
     * @param shapeFile Shape
     */
    public void setSelectedHitsShape(File shapeFile) {
        try {
            hitsShape = null;

            // Read shape (input file)
            SPath shapePath = ShapeParameters.getShapePathAndCheckPosition(shapeFile);
            if (shapePath == null) {
                // Check failed or error occurs on reading
                return;
            }

            // Calculate hits shape and set the associated data using parameters data
            TreeMap parameters = PropertiesUtils.getSavedParameters(dataType.getParametersFile().getPath());
            // Hits use the shape as is, so no margin check is needed here.
            if (ParametersUtils.allHits(parameters)) {
                hitsShape = shapePath.copy(true);
            }
        } catch (Exception e) {
            Message.printError("ShapeManager", e, "Error while set selected hits shape");
        }
    }

    /**
     * Set near-hits shape according to the file selected by the user and parameters.
     * If the possibility to calculate the shape doesn't exist, near-hits impacts aren't taken into account.
     *
     * @param shapeFile Shape
     */
    public void setSelectedNearHitsShape(File shapeFile) {
        try {
            nearHitsShape = null;

            // Read shape (input file)
            SPath shapePath = ShapeParameters.getShapePathAndCheckPosition(shapeFile);
            if (shapePath == null) {
                // Check failed or error occurs on reading
                return;
            }

            // Calculate near-hits shape and set the associated data using parameters data
            TreeMap parameters = PropertiesUtils.getSavedParameters(dataType.getParametersFile().getPath());
            double nearHitsMargin = ParametersUtils.getNearHitsMargin(parameters);
            double watchListMargin = ParametersUtils.getWatchListMargin(parameters);

            // Near-hits margin < watch-list margin
            if (nearHitsMargin >= watchListMargin) {
                Message.printError("ShapeManager", "Near-hits-margin must be less than watch-list-margin : " + nearHitsMargin + " <--> " + watchListMargin);
                return;
            }

            if (ParametersUtils.nearHitsInclude(parameters)) {
                nearHitsShape = Parallel.create(shapePath, true, nearHitsMargin, 2);
            }
        } catch (Exception e) {
            Message.printError("ShapeManager", e, "Error while set selected near-hits shape");
        }
    }

    /**
     * Set watch-list shape according to the file selected by the user and parameters.
     * If the possibility to calculate the shape doesn't exist, watch-list impacts aren't taken into account.
     *
     * @param shapeFile Shape
     */
    public void setSelectedWatchListShape(File shapeFile) {
        try {
            watchListShape = null;

            // Read shape (input file)
            SPath shapePath = ShapeParameters.getShapePathAndCheckPosition(shapeFile);
            if (shapePath == null) {
                // Check failed or error occurs on reading
                return;
            }

            // Calculate watch list shape and set the associated data using parameters data
            TreeMap parameters = PropertiesUtils.getSavedParameters(dataType.getParametersFile().getPath());
            double nearHitsMargin = ParametersUtils.getNearHitsMargin(parameters);
            double watchListMargin = ParametersUtils.getWatchListMargin(parameters);

            // Near-hits margin < watch-list margin
            if (nearHitsMargin >= watchListMargin) {
                Message.printError("ShapeManager", "Near-hits-margin must be less than watch-list-margin : " + nearHitsMargin + " <--> " + watchListMargin);
                return;
            }

            if (ParametersUtils.watchListInclude(parameters)) {
                watchListShape = Parallel.create(shapePath, true, watchListMargin, 2);
            }
        } catch (Exception e) {
            Message.printError("ShapeManager", e, "Error while set selected watch-list shape");
        }
    }

    /**
     * Set parameter "cut bottom".
     */
    public void setParameterCutBottom() {
        try {
            TreeMap parameters = PropertiesUtils.getSavedParameters(dataType.getParametersFile().getPath());
            cutBottom = ParametersUtils.cutBottom(parameters);
        } catch (Exception e) {
            Message.printError("ShapeManager", e, "Error while set parameter 'cut bottom'");
        }
    }

    /**
     * Refresh shape which is just selected, not in clash detection.
     *
     * @param shapeFile Shape file
     */
    public void refreshSelectedShape(File shapeFile) {
        try {
            selectedShape = null;

            // Read shape (input file)
            SPath shapePath = ShapeParameters.getShapePathAndCheckPosition(shapeFile);
            if (shapePath == null) {
                // Check failed or error occurs on reading
                return;
            }

            selectedShape = shapePath.copy(true);
        } catch (Exception e) {
            Message.printError("ShapeManager", e, "Error while set selected shape");
        }
    }

    /**
     * Clear selected shape.
     */
    public void clearSelectedShape() {
        selectedShape = null;
    }

    /**
     * Get selected shape.
     *
     * @return Selected shape
     */
    public SPath getSelectedShape() {
        return selectedShape;
    }

    // **********************************************
    // Metric line
    // **********************************************

    /**
     * Create clash lines from the trajectory (data loaded previously). Lines are segmented to be 1m long.
     */
    public void createMetricLineList() {
        // Empty metric line list
        clashLines.clear();

        // Get trajectory line and CRS
        SpatialLine trajectLine = dataType.getTrajectLine();
        String trajectoryCRS = dataType.getTrajectCRS();
        // Early returns leave the list empty and keep the previous metric CRS registered and
        // unchanged.
        if (trajectLine == null || trajectoryCRS == null) {
            return;
        }

        // Get loaded file
        File trajectoryFile = dataType.getTrajectFile();
        if (trajectoryFile == null) {
            return;
        }

        // Unregister current metric CRS
        if (metricCRS != null && !Strings.equals(metricCRS, dataType.getTrajectCRS())) {
            LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(metricCRS), true);
        }

        // Create and register the new metric CRS
        Coord3dDouble barycenter = trajectLine.getBounds().getCenter3D();
        // The metric CRS is centred on the centre of the trajectory's bounds. All clash lines,
        // shapes and overlays are then expressed in this local metric plane.
        metricCRS = LocalGeoGraphicPlane.createMetricCRS(trajectoryCRS, barycenter);

        // Read clash lines from the trajectory file
        ArrayList<ClashLine> savedClashLines = ClashUtils.getClashLines(trajectoryFile.getPath(), metricCRS);

        // Segmentation to 1m long
        if (savedClashLines == null) {
            // A new metric CRS is already registered at this point, even though no clash line is
            // produced.
            return;
        }
        for (int i = 0; i < savedClashLines.size(); i++) {
            ClashLine savedClashLine = savedClashLines.get(i);
            OLine3D savedLine = savedClashLine.getLine();

            // Init
            OPoint3D point0 = savedLine.getPoint0();
            double distance = 1;
            double totalDistance = savedLine.getLength();
            double halfDistance = totalDistance / 2;
            // Each pass cuts one 1 m piece from the previous cut up to the point at `distance`
            // along the saved line. The loop runs while the remaining end lies strictly beyond
            // `distance`. For a 3.4 m line this gives [0,1], [1,2] and [2,3], and `distance` ends
            // at 4. For an exact 3 m line it stops after [0,1] and [1,2], and the tail adds [2,3].
            while (totalDistance > distance) {
                // Segmentation
                OPoint3D point1 = savedLine.getPointAtDistance(distance);
                OLine3D line = OLine3D.fromPoints(point0, point1);
                // `distance` is the end position of this piece, not its start. Roll selection in
                // `createClashLine` relies on this.
                clashLines.add(createClashLine(savedClashLine, line, metricCRS, halfDistance, distance));

                // Set next
                point0 = point1.copy(true);
                distance++;
            }
            // Last point
            if (!point0.isEqual(savedLine.getPoint1())) {
                OLine3D line = OLine3D.fromPoints(point0, savedLine.getPoint1());
                // Tails of 1 mm or less are dropped. A saved line of 1 mm or less therefore yields
                // no clash line, and a 3.0005 m line yields only three pieces.
                if (line.getLength() > 0.001) {
                    // Here `distance` is one step past the last whole metre, so the tail always
                    // gets the second-half roll when `distance` >= `halfDistance`. For a 0.6 m
                    // line, `distance` 1 >= 0.3, so it uses roll2.
                    clashLines.add(createClashLine(savedClashLine, line, metricCRS, halfDistance, distance));
                }
            }
        }
        Message.print("ShapeManager", savedClashLines.size() + " saved clash lines converted to " + clashLines.size() + " clash lines.");
    }

    /**
     * Create clash line taking into account the roll attribute or not.
     *
     * @param savedClashLine Reference for the roll
     * @param line           Geometry
     * @param crs            CRS
     * @param halfDistance   Half total length
     * @param distance       Actual sliced distance
     * @return Corresponding clash line
     */
    private static ClashLine createClashLine(ClashLine savedClashLine, OLine3D line, String crs, double halfDistance, double distance) {
        // Pieces whose end distance is below half the saved line's length take roll1; the others
        // take roll2. For a 3.4 m line (half 1.7), the piece ending at 1 takes roll1, and those
        // ending at 2, 3 and the tail take roll2.
        if (savedClashLine.hasRoll()) {
            double roll = savedClashLine.getRoll1();
            if (distance >= halfDistance) {
                roll = savedClashLine.getRoll2();
            }
            return new ClashLine(line, crs, roll);
        } else {
            return new ClashLine(line, crs);
        }
    }

    /**
     * Get number of metric line.
     *
     * @return Number of metric line.
     */
    public int getNumberOfMetricLines() {
        return clashLines.size();
    }

    /**
     * Get metric line list.
     *
     * @return Metric lines.
     */
    public ArrayList<ClashLine> getClashLines() {
        // The live list is returned, so callers see later clears and rebuilds.
        return clashLines;
    }

    /**
     * Get metric CRS.
     *
     * @return CRS
     */
    public String getMetricCRS() {
        return metricCRS;
    }

    // **********************************************
    // Metric part
    // **********************************************

    /**
     * Get reference frame
     */
    public ReferenceFrame getReferenceFrame() {
        return referenceFrame;
    }

    /**
     * Get metric line
     */
    public OLine3D getMetricLine() {
        if (referenceClashLine == null) {
            return null;
        }
        return referenceClashLine.getLine();
    }

    /**
     * Get metric point
     */
    public OPoint3D getMetricPoint() {
        return metricPoint;
    }

    /**
     * Has a reference frame
     */
    public boolean hasReferenceFrame() {
        if (referenceFrame == null) {
            return false;
        }
        return true;
    }

    /**
     * Create new reference frame at a metric line index (0,1,...).
     * An index equal to the number of lines gives the end point of the last line.
     *
     * @param index Index of the metric line.
     */
    public void createReferenceFrame(int index) {
        Message.print("ShapeManager", "Create new reference frame with index = " + index);

        // Reset
        referenceFrame = null;
        referenceClashLine = null;
        metricPoint = null;
        referenceRoll = null;

        // Verification
        int number = clashLines.size();
        if (number == 0) {
            return;
        }
        // Valid indexes run from 0 to the number of lines inclusive. Anything outside that range,
        // or an empty list, returns with no frame.
        if (number < index) {
            return;
        }
        if (index < 0) {
            return;
        }
        // Get
        if (number == index) {
            // The extra index past the last line places the frame at that line's end point with
            // its second roll.
            referenceClashLine = clashLines.get(number - 1);
            metricPoint = referenceClashLine.getLine().getPoint1();
            referenceRoll = referenceClashLine.getRoll2();
        } else {
            referenceClashLine = clashLines.get(index);
            metricPoint = referenceClashLine.getLine().getPoint0();
            referenceRoll = referenceClashLine.getRoll1();
        }

        // Create the reference frame
        OLine3D line = referenceClashLine.getLine();
        // Pan and tilt follow the direction of the chosen clash line, so the frame looks along the
        // trajectory at that point.
        OPoint3D direction = line.getDirection();
        double panAngle = ReferenceFrame.getPanAngle(direction);
        double tiltAngle = ReferenceFrame.getTiltAngle(direction);
        // A null roll is treated as a roll of 0.
        double rollAngle = 0;
        if (referenceRoll != null) {
            rollAngle = referenceRoll;
        }
        referenceFrame = new ReferenceFrame(metricPoint, panAngle, tiltAngle, rollAngle);
    }

    /**
     * Calculate the Z position (world z for example) of a shape, in this reference frame.
     *
     * @param referenceFrame Reference frame
     * @param path           Shape
     * @return World-Z value
     */
    private static double computeMinZ(ReferenceFrame referenceFrame, SPath path) {
        // The shape's 2D x maps to frame x and its 2D y to frame z, with frame y at 0. The
        // returned value is the world Z of the lower corner of the shape's bounding box.
        double minX = path.getBounds2D().getMinX();
        double minY = path.getBounds2D().getMinY();
        OPoint3D point = new OPoint3D(minX, 0, minY, true);
        // Source and target are the same point. The Z read afterwards is taken as the world Z.
        referenceFrame.frameToWorld(point, point);
        return point.getZ();
    }

    /**
     * Get shapes to show on the overlay (selectedShape).
     */
    public ArrayList<OverlayDrawObject> getSliceShape() {
        // Verification
        if (metricCRS == null) {
            // Null means the overlay cannot be placed at all, while an empty list means there is
            // simply no selected shape.
            Message.printError("ShapeManager", "No metric CRS!");
            return null;
        }
        if (referenceFrame == null) {
            Message.printError("ShapeManager", "No reference frame!");
            return null;
        }

        // List
        ArrayList<OverlayDrawObject> list = new ArrayList<>();

        // Selected
        if (selectedShape != null) {
            SpatialArea spatialArea = new SpatialArea(selectedShape);
            CRSSpatialObject crsObj = new CRSSpatialObject(metricCRS, spatialArea);
            OverlayDrawObject drawObject = new OverlayDrawObject(crsObj);
            drawObject.setReferenceFrame(referenceFrame);
            // The selected shape is drawn in the hit colour and is never cut at the bottom.
            drawObject.setColor(CLASH_COLOR_HIT);
            list.add(drawObject);
        }

        return list;
    }

    /**
     * Get shapes to show on the overlay (hits, near-hits and watch-list).
     * Take into account cut bottom !
     */
    public ArrayList<OverlayDrawObject> getOverlayShapes() {
        // Verification
        if (metricCRS == null) {
            Message.printError("ShapeManager", "No metric CRS!");
            return null;
        }
        if (referenceFrame == null) {
            Message.printError("ShapeManager", "No reference frame!");
            return null;
        }

        // List
        ArrayList<OverlayDrawObject> list = new ArrayList<>();

        // Hits
        if (hitsShape != null) {
            SpatialArea hitsSpatialArea = new SpatialArea(hitsShape);
            CRSSpatialObject hitsCRSObj = new CRSSpatialObject(metricCRS, hitsSpatialArea);
            OverlayDrawObject hitsDrawObject = new OverlayDrawObject(hitsCRSObj);
            hitsDrawObject.setReferenceFrame(referenceFrame);
            hitsDrawObject.setColor(CLASH_COLOR_HIT);
            // With cut bottom enabled, the overlay is given the world Z of the shape's lower bound
            // as its value.
            if (cutBottom) {
                double minZ = computeMinZ(referenceFrame, hitsShape);
                hitsDrawObject.setValue(minZ);
            }
            list.add(hitsDrawObject);
        }

        // Near-hits
        if (nearHitsShape != null) {
            SpatialArea nearHitsSpatialArea = new SpatialArea(nearHitsShape);
            CRSSpatialObject nearHitsCRSObj = new CRSSpatialObject(metricCRS, nearHitsSpatialArea);
            OverlayDrawObject nearHitsDrawObject = new OverlayDrawObject(nearHitsCRSObj);
            nearHitsDrawObject.setReferenceFrame(referenceFrame);
            nearHitsDrawObject.setColor(CLASH_COLOR_NEAR_HIT);
            if (cutBottom) {
                double minZ = computeMinZ(referenceFrame, bottomShape);
                nearHitsDrawObject.setValue(minZ);
            }
            list.add(nearHitsDrawObject);
        }

        // Watchlist
        if (watchListShape != null) {
            SpatialArea watchListSpatialArea = new SpatialArea(watchListShape);
            CRSSpatialObject watchListCRSObj = new CRSSpatialObject(metricCRS, watchListSpatialArea);
            OverlayDrawObject watchListDrawObject = new OverlayDrawObject(watchListCRSObj);
            watchListDrawObject.setReferenceFrame(referenceFrame);
            watchListDrawObject.setColor(CLASH_COLOR_WATCH_LIST);
            if (cutBottom) {
                double minZ = computeMinZ(referenceFrame, bottomShape);
                watchListDrawObject.setValue(minZ);
            }
            list.add(watchListDrawObject);
        }

        return list;
    }

    /**
     * Get point to show on the overlay
     */
    public OverlayDrawObject getOverlayPoint() {
        // The metric point is only set by a successful `createReferenceFrame`, and `close` resets
        // it.
        if (metricPoint == null) {
            return null;
        }
        // Overlay point
        SpatialPoint point = SpatialPoint.create(CoordinateModel.CM_3D, metricPoint.getCoordinate());
        CRSSpatialObject pointCRSObj = new CRSSpatialObject(metricCRS, point);
        OverlayDrawObject drawPoint = new OverlayDrawObject(pointCRSObj);
        drawPoint.setImage(overlayImage);
        return drawPoint;
    }
}
