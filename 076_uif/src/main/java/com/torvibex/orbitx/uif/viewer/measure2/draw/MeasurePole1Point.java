/*
 * A one-click pole measurement control: the clicked world position starts a semi-automated pole
 * detection, and the detector's output becomes this control's result. While no result exists, each
 * call to drawMeasurement does one of three things: it starts the detector from exactly one
 * clicked position, it draws the detector's intermediate graphics while the detector runs, or,
 * once the detector reports a CRS, it copies the detected feature and the top and bottom
 * coordinates into fields held in an internal CRS. The crs field works as the result flag, so the
 * info rows, map drawing, spatial objects and attribute formulas give empty or null output until
 * it is set. clearResults stops the detector and wipes all state, and the next single click starts
 * over.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.Measure2DActions;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControl;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlType;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * This control represents the measurement of a pole with one click: the
 * clicked point starts a semi-automated detection of the pole.
 */
public class MeasurePole1Point extends MeasureControl {

    /**
     * Shared collaborator for formatting, units, Z adjustment, bounds, repaint, the point cloud
     * selection panel and the linear-reference and center-Z-range rows. The same instance is also
     * handed to the detector.
     */
    private MeasureManager measureManager;

    /**
     * The semi-automated detector for a pole.
     */
    private SemiAutomated semiAutomated;

    // Results
    private String crs;
    /**
     * pole, topPoint and bottomPoint are stored in the frame named by crs, which is
     * MeasureManager.INTERN_CRS once results arrive. They are transformed to the viewer, map or
     * destination CRS only when used. pole is assigned in the same step that sets crs, which is
     * why hasResults can test crs alone.
     */
    private OPoint3D pole; // point which represents the pole
    /**
     * topPoint and bottomPoint are each set only if the detector response holds a CRSCoordinate
     * under its key, so either can stay null while pole exists. Drawing, the pole line and the
     * height then skip the missing end.
     */
    private OPoint3D topPoint;
    private OPoint3D bottomPoint;

    // Additionnal results
    private SpatialLine poleLine;

    // File, labels
    private String selectionFile;
    /**
     * Only the "height" key is written, by setLabels. getInfoProperties reads it and shows "/"
     * when it is absent.
     */
    private HashMap<String, String> labels;
    /**
     * Set by setSaved and reset to false by clearResults. Nothing else in this control changes it.
     */
    private boolean saved; // this control is saved

    /**
     * Constructor of the control which allows to measure a pole with 1 click
     * @param measureManager Manager of the measurement process of the panorama.
     */
    public MeasurePole1Point(MeasureManager measureManager) {
        // The manager is kept for the control's whole life. Every result, drawing and attribute
        // method goes through it.
        this.measureManager = measureManager;
        // One detector instance, bound to the pole feature type, is reused for every measurement.
        // drawMeasurement clears its results after copying them, and clearResults stops it.
        semiAutomated = new SemiAutomated(measureManager,
                DetectorManager.FEATURETYPE_POLE, null);
        // Created once here so clearResults and setLabels can clear the same map without a null
        // check.
        labels = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        // A single clicked point is the whole input of this control.
        return MeasureControlType.POINT;
    }

    @Override
    public int getMeasureType() {
        // The spatial type is derived from the pole feature type, with 0 as the second argument.
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_POLE,
                0);
    }

    @Override
    public int getMode() {
        return 80;
    }

    @Override
    public String getDescription() {
        // The description is the same localized text that the static getTitle returns.
        return getTitle();
    }

    /**
     * Get a title to display information of this control.
     *
     * @return a title
     */
    public static String getTitle() {
        // This method is static, so the title can be read without an instance. The key is split
        // over two concatenated literals.
        return Settings.getLanguage(
                "ext_panorama.measure.control.panel.title." +
                        "pole_1point", "Pole with 1 click");
    }

    /*############## Action when a point is entered ####################
    ###################################################################
    */
    @Override
    public boolean acceptsMeasureClick() {
        // No new click is accepted while the detector is busy. Otherwise a second click could
        // reach drawMeasurement and restart the single shared SemiAutomated instance mid-run.
        if (semiAutomated.busy()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * After this reset, hasResults is false. The next drawMeasurement with exactly one point
     * measurement then starts a new detection.
     */
    @Override
    public void clearResults(int what) {
        // The what argument is ignored and everything is reset. A running detection is stopped as well.
        semiAutomated.stop();
        // crs is nulled together with pole, which keeps the invariant that pole is set whenever
        // crs is.
        crs = null;
        pole = null;
        topPoint = null;
        bottomPoint = null;
        poleLine = null;
        selectionFile = null;
        // The map is cleared rather than replaced, keeping the single instance created in the
        // constructor.
        labels.clear();
        saved = false;
    }

    /**
     * Both branches build rows in the same order: X, Y, Z, Height, the detector's feature row(s),
     * linear-reference row(s), center-Z-range row(s), an error slot, then default rows up to
     * MeasureManager.MAX_LABELS_RESULT. The panel layout therefore stays the same whether or not
     * results exist.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double errorXYZ,
                                                     boolean exactPrecision) {
        // Before any result, every row is an empty cell with only its localized label. This lets
        // the panel show the fields the measurement will fill.
        if (!hasResults()) {
            ArrayList<InfoProperty> measureProperties =
                    new ArrayList<InfoProperty>();
            // nothing is done for the result, display empty cells
            measureProperties.add(InfoProperty.createEmpty(Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.x", "X")));
            measureProperties.add(InfoProperty.createEmpty(Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.y", "Y")));
            measureProperties.add(InfoProperty.createEmpty(Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.z", "Z")));
            measureProperties.add(InfoProperty.createEmpty(Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.height", "Height")));
            // true is passed here and false in the result branch. The collaborators add their rows
            // at the same position either way.
            semiAutomated.addFeatureDetectedInfoProperty(measureProperties,
                    true);
            measureManager.addLinearReferenceInfoProperty(measureProperties,
                    true);
            measureManager.addCenterZRangeInfoProperty(measureProperties, true);

            // The error row takes a slot in both cases. Under exact precision, a default property
            // fills it so the rows after it keep their positions.
            if (!exactPrecision) {
                measureProperties.add(InfoProperty.createEmpty(Settings.getLanguage(
                        "ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                // Under exact precision, the error slot still takes a row, filled with the default
                // property, so the count stays the same.
                measureProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            // fill result with the default info
            for (int i = measureProperties.size(); i <
                    MeasureManager.MAX_LABELS_RESULT; i++) {
                // Padding example: with a maximum of 12 and 9 rows built, three default rows are
                // appended. If the list already has the maximum or more, the loop adds nothing and
                // the list is not trimmed.
                measureProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            return measureProperties;
        } else {
            // results are done
            // get the coordinate reference system for information
            String horizontalCRS = DrawUtil.getHorizontalCRS(measureManager);
            // The horizontal and vertical display CRS are fetched separately. X and Y come from
            // one transform and Z from the other, so each axis uses its own reference system.
            String verticalCRS = DrawUtil.getVerticalCRS(measureManager);

            // get the height
            String height = labels.get("height");
            // The label is missing when setLabels found no pole line, meaning the detector
            // returned no top or no bottom coordinate. A slash is then shown in its place.
            if (height == null) {
                height = "/";
            }

            // Calculation
            OPoint3D pointHorizontal = CRSTransform.transformPoint(pole, crs,
                    horizontalCRS);
            // The same stored pole is transformed a second time into the vertical CRS. Only the Z
            // of this result is used.
            OPoint3D pointVertical = CRSTransform.transformPoint(pole, crs,
                    verticalCRS);

            // The displayed Z is the manager's getZValue of the vertical-CRS Z, not the raw
            // transformed ordinate.
            double z = measureManager.getZValue(pointVertical.getZ());

            // Display
            ArrayList<InfoProperty> measureProperties =
                    new ArrayList<InfoProperty>();
            // Decimals for X and Y come from the horizontal CRS through UnitManager, while Z is
            // fixed at three decimals. Only the height row carries a unit suffix, taken from the
            // manager's display unit.
            measureProperties.add(new InfoProperty("x",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"),
                    measureManager.formatOrdinate(pointHorizontal.getX(),
                            UnitManager.getDecimalsWithCRS(horizontalCRS)), ""));
            measureProperties.add(new InfoProperty("y",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"),
                    measureManager.formatOrdinate(pointHorizontal.getY(),
                            UnitManager.getDecimalsWithCRS(horizontalCRS)), ""));
            measureProperties.add(new InfoProperty("z",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"),
                    measureManager.formatOrdinate(z, 3), ""));
            measureProperties.add(new InfoProperty("height",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height"),
                    height, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
            semiAutomated.addFeatureDetectedInfoProperty(measureProperties,
                    false);
            measureManager.addLinearReferenceInfoProperty(measureProperties,
                    false);
            measureManager.addCenterZRangeInfoProperty(measureProperties, false);

            if (!exactPrecision) {
                // errorXYZ is supplied by the caller and is only formatted here, to three
                // decimals.
                measureProperties.add(new InfoProperty("errorXYZ",
                        Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),
                        Numbers.doubleToString(errorXYZ, 3), ""));
            } else {
                measureProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            // fill result with the default info
            for (int i = measureProperties.size(); i <
                    MeasureManager.MAX_LABELS_RESULT; i++) {
                measureProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            return measureProperties;
        }
    }

    /**
     * Precondition: pole and crs are non-null, because the bounds step dereferences pole.
     * drawMeasurement calls this only after storing the detector result. The bounds coordinate is
     * set even when no height could be derived.
     */
    @Override
    public void setLabels() {
        this.labels.clear();
        // The height exists only when both ends were detected, because poleLine is built only from
        // a top and bottom pair.
        if (poleLine != null) {
            // height of the pole
            double distanceXYZ = DrawUtil.getDistanceXYZ(crs, poleLine);
            // The height is the XYZ distance DrawUtil computes over poleLine in crs, formatted by
            // the manager with three decimals. getAttributeFormula returns the same distance
            // unformatted for code 31.
            String shortDescriptionHeight =
                    measureManager.getUnitValue1(distanceXYZ, 3, false);
            labels.put("height", shortDescriptionHeight);
        }

        // set bounds
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs,
                pole.getCoordinate()));
    }

    @Override
    public boolean hasResults() {
        // The result check relies only on crs, which drawMeasurement sets in the same step as
        // pole.
        if (crs != null) {
            return true;
        }
        return false;
    }

    /*################## Drawing graphics ##########################
    ###############################################################
    */

    @Override
    public void drawMeasurement(Graphics2D g2, ViewerComponent viewer,
                                PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] viewerMeasurements,
                                ViewProjection viewProjection,
                                String crsViewer, OPoint3D xyzMouse,
                                Point mousePosition, Rectangle bounds,
                                GraphicAttributes graphicAttributes,
                                boolean ctrlDown,
                                boolean shiftDown, boolean altDown) {
        // With results, this draws the stored points transformed into crsViewer. Without results,
        // it drives the detection: it shows intermediate graphics, takes over a finished
        // detection, or starts a new one from one clicked position.
        if (hasResults()) {
            // draw results
            // draw the pole
            OPoint3D poi = CRSTransform.transformPoint(pole, crs, crsViewer);
            // The pole uses the main handle image and composite. The top and bottom ends below use
            // the gray vertex handle at full opacity.
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(poi,
                    viewProjection, g2, bounds, graphicAttributes.getHandler(),
                    graphicAttributes.getHandlerComposite());
            // draw the extracted pole line
            if (topPoint != null && bottomPoint != null) {
                // A local line from top to bottom is rebuilt on each paint for display only. The
                // poleLine field, built from bottom to top, is the one used for height and
                // attributes.
                SpatialLine poleLine =
                        DrawUtil.createSpatialLineFromPointPair(topPoint, bottomPoint);
                SpatialObject poi2 = poleLine.transformCRS(crs, crsViewer);
                DrawGraphicsUtil.drawSpatialLine(poi2, viewProjection, g2,
                        graphicAttributes.getLineColor(),
                        graphicAttributes.getLineComposite(),
                        graphicAttributes.getLineStroke());
            }
            // draw the top and bottom of the pole with gray handle
            if (topPoint != null) {
                // Each end is drawn on its own, so a detection with only one end still shows that
                // end.
                OPoint3D pole2 = CRSTransform.transformPoint(topPoint, crs,
                        crsViewer);
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(pole2,
                        viewProjection, g2, bounds,
                        graphicAttributes.getVertexHandlerGray(), 1.0F);
            }
            if (bottomPoint != null) {
                OPoint3D pole2 = CRSTransform.transformPoint(bottomPoint, crs,
                        crsViewer);
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(pole2,
                        viewProjection, g2, bounds,
                        graphicAttributes.getVertexHandlerGray(), 1.0F);
            }
        } else {
            // results aren't done, get the points to construct a line
            if (semiAutomated.drawIntermediateResults(g2, viewProjection)) {
                // nothing to do, waits for more info
            } else {
                // intermediate result is made or not
                if (semiAutomated.getCRS() != null) {
                    // add the results manually
                    crs = MeasureManager.INTERN_CRS;
                    // Reached once drawIntermediateResults returns false and the detector reports
                    // a CRS, meaning the detection has finished. crs has just been switched to the
                    // internal CRS, and the detected feature is converted from the detector's CRS
                    // into it.
                    pole = DrawUtil.createSpatialPoint(semiAutomated.getFeature(),
                            semiAutomated.getCRS(), crs);
                    // set the points coordinate
                    // detect the top and the bottom points
                    Object o = semiAutomated.getResponseValue("top_coordinate");
                    // The raw response value is logged before the type check, so a missing or
                    // unexpected top value is visible in the log.
                    Message.print("MeasurePole1Point", "Top coordinate = " + o);
                    // A missing key, or a value of any other type than CRSCoordinate, leaves
                    // topPoint as it was, which is null after clearResults. A matching value is
                    // converted into crs before it is stored.
                    if (o != null && o instanceof CRSCoordinate) {
                        topPoint = OPoint3D.fromCoordinate(((CRSCoordinate) o).
                                transformTo(crs).getCoordinate(), true);
                    }
                    o = semiAutomated.getResponseValue("bottom_coordinate");
                    Message.print("MeasurePole1Point", "Bottom coordinate = " +
                            o);
                    if (o != null && o instanceof CRSCoordinate) {
                        bottomPoint = OPoint3D.fromCoordinate(((CRSCoordinate) o).
                                transformTo(crs).getCoordinate(), true);
                    }
                    // Without both ends there is no pole line. The height label, the unit row
                    // value and attribute codes 31 and 35 then stay absent.
                    if (topPoint != null && bottomPoint != null) {
                        this.poleLine =
                                DrawUtil.createSpatialLineFromPointPair(bottomPoint, topPoint);
                    }
                    // update the point cloud selection panel
                    measureManager.setPointCloudSelectionPanel(semiAutomated.
                            getPointCloudFileNames(), selectionFile);
                    // clear the semi-automated measurement
                    semiAutomated.clearResults();
                    // The order matters here. The fields are filled, the selection panel gets the
                    // detector's point cloud files, and the detector's results are cleared.
                    // setLabels runs only after pole and crs exist, and refresh(true) repaints
                    // through the result branch.
                    setLabels();
                    measureManager.refresh(true);
                } else {
                    // start the intermediate result if one world position is got
                    ArrayList<OPoint3D> positions = pointMeasurements.length == 1
                            ? DrawUtil.getWorldPositions(pointMeasurements, crsViewer)
                            : null;
                    // Positions are requested only when exactly one point measurement exists. With
                    // zero or several, positions is null and the code falls through to the
                    // two-viewer handle drawing.
                    if (positions != null && positions.size() == 1) {
                        OPoint3D position = positions.get(0);
                        // start a new semi-automated detection
                        this.selectionFile = null;
                        // if the semi-automated detection needs a
                        // point cloud selection according to the options,
                        // set the path here
                        if (ParametersUtils.createSelectionPerFeature(
                                DetectorManager.FEATURETYPE_POLE)) {
                            // a point cloud selection has to be done
                            selectionFile = DetectionManager.getNextSelectionFileLocation(
                                    DetectorManager.FEATURETYPE_POLE);
                        }
                        // A new map is built for each start. It holds "detector.ops_path" only
                        // when the options ask for a point cloud selection per pole feature.
                        // selectionFile was reset first, so a stale path from an earlier run is
                        // never passed.
                        TreeMap parameters = new TreeMap();
                        if (selectionFile != null) {
                            parameters.put("detector.ops_path", selectionFile);
                        }
                        // The single position is handed over in the viewer's CRS. While the
                        // detector reports busy, acceptsMeasureClick refuses more clicks.
                        semiAutomated.start(new OPoint3D[]{position},
                                crsViewer, parameters);
                    } else {
                        // check only new points clicked on viewer1
                        if (!measureManager.isMeasureIn1Viewer()) {
                            // In two-viewer measuring, the handles of the existing viewer
                            // measurements are still drawn while no single position is usable.
                            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(
                                    viewerMeasurements, viewProjection, g2,
                                    bounds, graphicAttributes.getHandler(),
                                    graphicAttributes.getHandlerComposite());
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getCRS() {
        // Stays null until a detection result is taken over, and returns to null after
        // clearResults.
        return crs;
    }

    /*########################## Stopping the measurement ###################
    #########################################################################
    */

    @Override
    public boolean canStopMeasurement() {
        // The control never offers an explicit stop. The result comes from the detector alone.
        return false;
    }

    /*########################## Actions on Map2D ########################
    ####################################################################
    */
    @Override
    public boolean isMeasureOnMap2DPossible() {
        // Measuring on the 2D map is not offered, and the matching action hook below adds nothing.
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {

    }

    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointsMeasurement,
                            ViewDefinition viewDefinition,
                            AffineTransform worldToMap, OPoint3D xyzMouse,
                            GraphicAttributes graphicAttributes) {
        // Only the pole handle is drawn on the 2D map, in the map view's CRS. The top, bottom and
        // pole line are not shown there.
        if (hasResults()) {
            OPoint3D pole2 = CRSTransform.transformPoint(pole, crs,
                    viewDefinition.getCRS());
            DrawGraphicsUtil.drawImageOnMap2D(g, worldToMap, pole2,
                    graphicAttributes.getHandler(),
                    graphicAttributes.getHandlerComposite());
        }
    }

    /*##################### Others ###################################
    ###############################################################
    */

    @Override
    public SpatialObject getSpatialObject(String crsDestination) {
        // The spatial point is built from the stored pole in crs, converted to the requested CRS.
        if (hasResults()) {
            return DrawUtil.getSpatialPointFrom3DPoint(pole, crs,
                    crsDestination);
        }
        return null;
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String crsDestination) {
        // No secondary spatial object exists for any type.
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type,
                                                      String crsDestination) {
        // The type argument is not used. Without results, this returns null rather than an empty
        // list, so callers must check for null.
        if (hasResults()) {
            return DrawUtil.getListSpatialPointFrom3DPoint(pole, crs,
                    crsDestination);
        }
        return null;
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // No detected features are exposed through this method, even after a successful detection.
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement>
                                                      viewerMeasurementsList) {
        // Returns true as soon as the list holds at least one viewer measurement, and false for an
        // empty list.
        if (viewerMeasurementsList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewer,
                                           ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        // Handle moving, removing and line-segment insertion are all refused. The matching action
        // methods are empty.
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent viewer,
                                     ViewerMeasurement[] viewerMeasurements, MouseEvent e) {

    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewer,
                                          MouseEvent e) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewer, MouseEvent e) {

    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement>
                                                              pointMeasurementsList) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewer,
                                    ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer viewer,
                                                ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        return false;
    }

    @Override
    public void setSaved() {
        // The only place the saved flag is set to true.
        this.saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    /**
     * A new spatial object, changed options and a display box are ignored. getDisplayBox returns
     * null.
     */
    @Override
    public void setNewSpatialObject(String newCRS, SpatialObject spatialObject) {

    }

    @Override
    public void changedMeasureOptions() {

    }

    @Override
    public SpatialBox getDisplayBox(String crsDestination) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox spatialBox) {

    }

    @Override
    public void createPointCloudSelection() {
        // nothing to do
    }

    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        // No display hotspots or pixel points are provided. Both return null instead of empty
        // containers.
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        // nothing to do here
        return null;
    }

    /*############################# Attributes ###############################
    ########################################################################
    */
    @Override
    public Double getAttributeFormula(int code, String crsDestination,
                                      MapViewer viewer) {
        // Every code returns null before results. Codes 11 to 13 give the pole X, Y and Z in the
        // destination CRS, and 17 gives the viewer's ground height at the pole Z. Codes 31 and 35
        // need poleLine. Codes 67 and 76 to 82 come from the manager and do not depend on pole.
        // Every other code returns null.
        if (!hasResults()) {
            return null;
        }
        if (code == 11) {
            return new Double(DisplayCRSUtil.getPointX(crs, pole,
                    crsDestination));
        }
        if (code == 12) {
            return new Double(DisplayCRSUtil.getPointY(crs, pole,
                    crsDestination));
        }
        if (code == 13) {
            return new Double(DisplayCRSUtil.getPointZ(crs, pole,
                    crsDestination));
        }
        // The ground height is looked up through the viewer, using the pole Z in the destination
        // CRS.
        if (code == 17) {
            // Z of the ground for a point
            return DrawUtil.getGroundHeight(viewer,
                    DisplayCRSUtil.getPointZ(crs, pole, crsDestination));
        }
        if (code == 21) {
            return null;
        }
        if (code == 22) {
            return null;
        }
        if (code == 23) {
            return null;
        }
        if (code == 27) {
            return null;
        }
        if (code == 31) {
            // Code 31 is the XYZ length of the pole line in crs, the same value the height label
            // shows formatted. Code 35 gives only the Z difference of that line.
            if (poleLine != null) {
                return DrawUtil.getDistanceXYZ(crs, poleLine);
            } else {
                return null;
            }
        }
        if (code == 32) {
            return null;
        }
        if (code == 33) {
            return null;
        }
        if (code == 34) {
            return null;
        }
        if (code == 35) {
            if (poleLine != null) {
                return DrawUtil.getDistanceZ(crs, poleLine);
            } else {
                return null;
            }
        }
        if (code == 41) {
            return null;
        }
        if (code == 42) {
            return null;
        }
        if (code == 43) {
            return null;
        }
        if (code == 51) {
            return null;
        }
        if (code == 52) {
            return null;
        }
        if (code == 61) {
            return null;
        }
        if (code == 62) {
            return null;
        }
        if (code == 63) {
            return null;
        }
        if (code == 64) {
            return null;
        }
        if (code == 65) {
            return null;
        }
        // linear reference
        if (code == 67) {
            // Linear-reference values are read from the manager, not computed from this control's
            // points.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        }
        if (code == 68) {
            return null;
        }
        if (code == 69) {
            return null;
        }
        if (code == 70) {
            return null;
        }
        if (code == 71) {
            return null;
        }
        if (code == 72) {
            return null;
        }
        if (code == 73) {
            return null;
        }
        if (code == 74) {
            return null;
        }
        if (code == 75) {
            return null;
        }
        if (code == 76) {
            return measureManager.
                    getLinearReferenceAttributeFormulaDistanceXYZ();
        }
        if (code == 77) {
            return measureManager.
                    getLinearReferenceAttributeFormulaDistanceXY();
        }
        if (code == 78) {
            return measureManager.
                    getLinearReferenceAttributeFormulaDistanceZ();
        }
        if (code == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        }
        // Center Z Range
        if (code == 80) {
            // The center Z range, minimum and maximum also come straight from the manager.
            return measureManager.getCenterZRangeAttributeFormula();
        }
        if (code == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        }
        if (code == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        }
        if (code == 83) {
            return null;
        }
        if (code == 84) {
            return null;
        }
        if (code == 85) {
            return null;
        }
        if (code == 86) {
            return null;
        }
        if (code == 87) {
            return null;
        }
        if (code == 88) {
            return null;
        }
        if (code == 89) {
            return null;
        }
        if (code == 90) {
            return null;
        }
        if (code == 91) {
            return null;
        }
        if (code == 92) {
            return null;
        }
        if (code == 93) {
            return null;
        }
        if (code == 94) {
            return null;
        }
        if (code == 95) {
            return null;
        }
        if (code == 96) {
            return null;
        }
        if (code == 97) {
            return null;
        }
        if (code == 98) {
            return null;
        }
        if (code == 99) {
            return null;
        }
        if (code == 100) {
            return null;
        }
        if (code == 101) {
            return null;
        }
        if (code == 102) {
            return null;
        }
        if (code == 103) {
            return null;
        }
        if (code == 104) {
            return null;
        }
        if (code == 105) {
            return null;
        }
        if (code == 106) {
            return null;
        }
        if (code == 107) {
            return null;
        }
        if (code == 108) {
            return null;
        }
        if (code == 109) {
            return null;
        }
        if (code == 110) {
            return null;
        }
        if (code == 111) {
            return null;
        }
        if (code == 112) {
            return null;
        }
        if (code == 113) {
            return null;
        }
        if (code == 114) {
            return null;
        }
        if (code == 115) {
            return null;
        }
        if (code == 116) {
            return null;
        }
        if (code == 117) {
            return null;
        }
        if (code == 118) {
            return null;
        }
        if (code == 119) {
            return null;
        }
        if (code == 120) {
            return null;
        }
        if (code == 121) {
            return null;
        }
        if (code == 122) {
            return null;
        }
        if (code == 123) {
            return null;
        }
        if (code == 124) {
            return null;
        }
        if (code == 125) {
            return null;
        }
        if (code == 126) {
            return null;
        }
        if (code == 127) {
            return null;
        }
        if (code == 128) {
            return null;
        }
        if (code == 129) {
            return null;
        }
        if (code == 130) {
            return null;
        }
        if (code == 131) {
            return null;
        }
        if (code == 132) {
            return null;
        }
        if (code == 133) {
            return null;
        }
        if (code == 134) {
            return null;
        }
        if (code == 135) {
            return null;
        }
        if (code == 136) {
            return null;
        }
        if (code == 138) {
            return null;
        }
        // Any code not handled above also yields null.
        return null;
    }

    @Override
    public Integer getAttributeFormulaInt(int code) {
        // Every code returns null, including 137, before and after results.
        if (!hasResults()) {
            return null;
        }
        if (code == 137) {
            return null;
        }
        return null;
    }

    /**
     * Get the attribute availables for this control
     * @param measureType type of the measure
     * @return the attributes activated for this control.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(
            int measureType) {
        // The list ignores measureType and advertises five codes: X, Y, Z, ground Z and the pole's
        // Z difference. Each has a computing branch in getAttributeFormula.
        ArrayList<Integer> measureFunctions = new ArrayList<Integer>();
        // x,y,z
        measureFunctions.add(Integer.valueOf(11));
        measureFunctions.add(Integer.valueOf(12));
        measureFunctions.add(Integer.valueOf(13));

        // Z of the ground
        measureFunctions.add(Integer.valueOf(17));

        // height difference of the pole
        measureFunctions.add(Integer.valueOf(35));

        // A new list is built on each call, so callers may change it without affecting later
        // calls.
        return measureFunctions;
    }
}
