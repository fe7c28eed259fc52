/*
 * Measures a tree from a single click by handing the clicked position to a semi-automated tree
 * detector and then showing what it returns. Painting drives the whole cycle: drawMeasurement
 * starts detection from one click, keeps returning while the detector draws its intermediate
 * results, then copies the detector's point, tree and trunk end points and top and bottom diameter
 * areas into fields held in MeasureManager.INTERN_CRS. A non-null crs field marks that results
 * exist, and every drawing, info and attribute method transforms the stored geometry from that CRS
 * into the one requested. setLabels turns the tree or trunk length into the height label that
 * getInfoProperties shows, and clearResults stops the detector and resets every field for the next
 * click.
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
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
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
 * Draw measurement class for tree detection with only 1 click
 */
public class MeasureTree1Point extends MeasureControl {

    /**
     * Supplies units, formatting, refresh and the linear reference and centre Z range rows and
     * formulas used below.
     */
    private MeasureManager measureManager;
    /**
     * Tree detector shared by the whole cycle: drawMeasurement starts it, polls it on each paint
     * and reads its response values, and acceptsMeasureClick and clearResults consult or stop it.
     */
    private SemiAutomated semiAutomated;
    /**
     * Null until detection completes, then always MeasureManager.INTERN_CRS; every point, line and
     * area field below is stored in this CRS, and hasResults only tests this field.
     */
    private String crs;
    /**
     * Detected feature position, set together with crs, so it is non-null whenever hasResults is
     * true; the drawing, label, spatial object and attribute methods depend on that.
     */
    private OPoint3D point;
    /**
     * Tree top and bottom from the detector's top_coordinate and bottom_coordinate values; either
     * may stay null if the detector returns no coordinate for it.
     */
    private OPoint3D topPoint;
    private OPoint3D bottomPoint;
    /**
     * Built from bottom to top only when both tree end points exist; preferred over trunkLine for
     * the height label and formulas.
     */
    private SpatialLine treeLine;
    /**
     * Trunk end points from the top_sub_coordinate and bottom_sub_coordinate values, handled the
     * same way as the tree end points.
     */
    private OPoint3D trunkTopPoint;
    private OPoint3D trunkBottomPoint;
    /**
     * Fallback length source used for the height when no tree line exists.
     */
    private SpatialLine trunkLine;
    /**
     * Diameter areas from the top_diameter and bottom_diameter values; drawn in both the viewer
     * and the 2D map when present.
     */
    private SpatialArea topDiameter;
    private SpatialArea bottomDiameter;
    /**
     * Written when a detection starts and read again when it completes, so it must survive between
     * paint calls; null unless a selection file per tree feature is configured.
     */
    private String selectionPath;
    /**
     * Holds at most the "height" entry, rebuilt by setLabels; getInfoProperties shows "/" when it
     * is absent.
     */
    private HashMap<String, String> labels;
    /**
     * Set by setSaved and reset only by clearResults.
     */
    private boolean saved;

    /**
     * Create a new tree measurement with one click
     * @param manager measure manager
     */
    public MeasureTree1Point(MeasureManager manager) {
         // The detector is created once here and reused for every click; clearResults stops it
         // instead of replacing it.
         super();
         measureManager = manager;
         semiAutomated = new SemiAutomated(measureManager, DetectorManager.FEATURETYPE_TREE, null);
         labels = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        // Declares this control as a point-type measure control.
        return MeasureControlType.POINT;
    }

    @Override
    public int getMeasureType() {
	    // Spatial type is taken from the detector manager for the tree feature type.
	    return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_TREE, 0);
    }

    @Override
    public int getMode() {
        return 63;
    }

    @Override
    public String getDescription() {
       return getTitle();
    }

    public static String getTitle() {
        // The second argument is the text used when the language key has no translation.
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.tree_1point", "Tree with 1 click");
    }

    @Override
    public boolean acceptsMeasureClick() {
        // Clicks are refused while a detection runs, so a second click cannot start another
        // detection over the pending one.
        if (semiAutomated.busy()) {
            return false;
        }
        return true;
    }

    @Override
    public void clearResults(int what) {
        // The detector is stopped first so a detection still running cannot complete later and
        // fill the fields reset below.
        semiAutomated.stop();
        crs = null;
        point = null;
        topPoint = null;
        bottomPoint = null;
        treeLine = null;
        trunkTopPoint = null;
        trunkBottomPoint = null;
        trunkLine = null;
        topDiameter = null;
        bottomDiameter = null;
        selectionPath = null;
        labels.clear();
        // After this, crs is null, so hasResults is false and the next paint can start a new
        // detection from a click.
        saved = false;
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        // Without results the panel still gets the same rows with empty values, so its layout
        // matches the filled case.
        if (hasResults() == false) {
            ArrayList<InfoProperty> info = new ArrayList<InfoProperty>();
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X")));
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y")));
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z")));
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height")));
            semiAutomated.addFeatureDetectedInfoProperty(info, true);
            measureManager.addLinearReferenceInfoProperty(info, true);
            measureManager.addCenterZRangeInfoProperty(info, true);
            if (exactPrecision == false) {
                info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                info.add(InfoProperty.getDefaultInfoProperty());
            }
            // Pads with default rows up to MeasureManager.MAX_LABELS_RESULT; if the list is
            // already that long or longer, nothing is added.
            for (int i = info.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                info.add(InfoProperty.getDefaultInfoProperty());
            }
            return info;
        }
        String hCRS = DrawUtil.getHorizontalCRS(measureManager);
        String vCRS = DrawUtil.getVerticalCRS(measureManager);
        String height = labels.get("height");
        // No height label exists when the detector returned neither a full tree pair nor a full
        // trunk pair of end points.
        if (height == null) {
            height = "/";
        }
        // X and Y are shown in the horizontal CRS with its own decimal count, while Z goes through
        // the vertical CRS and measureManager.getZValue and is always formatted to 3 decimals.
        OPoint3D point_hCRS = CRSTransform.transformPoint(point, crs, hCRS);
        OPoint3D point_vCRS = CRSTransform.transformPoint(point, crs, vCRS);
        double z = measureManager.getZValue(point_vCRS.getZ());
        ArrayList<InfoProperty> info = new ArrayList<InfoProperty>();
        info.add(new InfoProperty("x", Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"), measureManager.formatOrdinate(point_hCRS.getX(), UnitManager.getDecimalsWithCRS(hCRS)), ""));
        info.add(new InfoProperty("y", Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"), measureManager.formatOrdinate(point_hCRS.getY(), UnitManager.getDecimalsWithCRS(hCRS)), ""));
        info.add(new InfoProperty("z", Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"), measureManager.formatOrdinate(z, 3), ""));
        info.add(new InfoProperty("height", Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height"), height, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        semiAutomated.addFeatureDetectedInfoProperty(info, false);
        measureManager.addLinearReferenceInfoProperty(info, false);
        measureManager.addCenterZRangeInfoProperty(info, false);
        // The error row shows precision to 3 decimals, and only without exact precision. Other
        // cases get a default row in its place, so the row count is the same.
        if (exactPrecision == false) {
            info.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
        } else {
            info.add(InfoProperty.getDefaultInfoProperty());
        }
        // Same padding as in the empty case, so both paths return the same number of rows whenever
        // the list starts below the maximum.
        for (int i = info.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            info.add(InfoProperty.getDefaultInfoProperty());
        }
        return info;
    }

    @Override
    public void setLabels() {
        labels.clear();
        // Tree line wins over trunk line: with both present the height is the tree's 3D length,
        // and with only the trunk pair it is the trunk's length, formatted to 3 decimals in the
        // display unit.
        if (treeLine != null) {
            double d = DrawUtil.getDistanceXYZ(crs, treeLine);
            String s = measureManager.getUnitValue1(d, 3, false);
            labels.put("height", s);
        } else if (trunkLine != null) {
            double d = DrawUtil.getDistanceXYZ(crs, trunkLine);
            String s = measureManager.getUnitValue1(d, 3, false);
            labels.put("height", s);
        }
        // Registers the detected point as the measurement's bounds coordinate in the internal CRS.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, point.getCoordinate()));
    }

    @Override
    public boolean hasResults() {
        // Results exist exactly when crs has been set, which happens only once a detection
        // completes.
        if (crs != null) {
            return true;
        }
        return false;
    }

    @Override
    public void drawMeasurement(Graphics2D g2D, ViewerComponent viewerComponent, PointMeasurement [] measures, ViewerMeasurement [] otherMeasures, ViewProjection view, String toCRS, OPoint3D mouseWorld,
                                Point mousePosition, Rectangle viewerRectangle, GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {
        // With results, everything is drawn from stored fields and the method returns before any
        // detector or click handling runs.
        if (hasResults()) {
            OPoint3D pointToDraw = CRSTransform.transformPoint(point, crs, toCRS);
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(pointToDraw, view, g2D, viewerRectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            // Lines are drawn before the handles so the handle images paint over the line ends.
            if ((topPoint != null) && (bottomPoint != null)) {
                SpatialLine line = DrawUtil.createSpatialLineFromPointPair(topPoint, bottomPoint);
                SpatialObject lineToDraw = line.transformCRS(crs, toCRS);
                DrawGraphicsUtil.drawSpatialLine(lineToDraw, view, g2D, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            }
            if ((trunkTopPoint != null) && (trunkBottomPoint != null)) {
                SpatialLine line = DrawUtil.createSpatialLineFromPointPair(trunkTopPoint, trunkBottomPoint);
                SpatialObject lineToDraw = line.transformCRS(crs, toCRS);
                DrawGraphicsUtil.drawSpatialLine(lineToDraw, view, g2D, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            }
            // Each end point gets a gray vertex handle at full opacity, independent of whether its
            // partner point exists.
            if (topPoint != null) {
                OPoint3D handlePosition = CRSTransform.transformPoint(topPoint, crs, toCRS);
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(handlePosition, view, g2D, viewerRectangle, graphicAttributes.getVertexHandlerGray(), 1.0f);
            }
            if (bottomPoint != null) {
                OPoint3D handlePosition = CRSTransform.transformPoint(bottomPoint, crs, toCRS);
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(handlePosition, view, g2D, viewerRectangle, graphicAttributes.getVertexHandlerGray(), 1.0f);
            }
            if (trunkTopPoint != null) {
                OPoint3D handlePosition = CRSTransform.transformPoint(trunkTopPoint, crs, toCRS);
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(handlePosition, view, g2D, viewerRectangle, graphicAttributes.getVertexHandlerGray(), 1.0f);
            }
            if (trunkBottomPoint != null) {
                OPoint3D handlePosition = CRSTransform.transformPoint(trunkBottomPoint, crs, toCRS);
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(handlePosition, view, g2D, viewerRectangle, graphicAttributes.getVertexHandlerGray(), 1.0f);
            }
            // Diameter areas are drawn last, with a fill alpha of 0.0f so only their outline
            // colour shows.
            if (topDiameter != null) {
                SpatialArea topDiameterToDraw = (SpatialArea)topDiameter.transformCRS(crs, toCRS);
                DrawGraphicsUtil.drawSpatialArea(topDiameterToDraw, view, g2D, GraphicAttributes.FILL_COLOR_DEFAULT, 0.0f, GraphicAttributes.CIRCLE_COLOR_DEFAULT, 1.0f, 1.0f);
            }
            if (bottomDiameter != null) {
                SpatialArea bottomDiameterToDraw = (SpatialArea)bottomDiameter.transformCRS(crs, toCRS);
                DrawGraphicsUtil.drawSpatialArea(bottomDiameterToDraw, view, g2D, GraphicAttributes.FILL_COLOR_DEFAULT, 0.0f, GraphicAttributes.CIRCLE_COLOR_DEFAULT, 1.0f, 1.0f);
            }
            return;
        }
        // While the detector is drawing intermediate results, nothing else is drawn or started on
        // this paint.
        if (semiAutomated.drawIntermediateResults(g2D, view)) {
            return;
        } else if (semiAutomated.getCRS() != null) {  //detection completed
            crs = MeasureManager.INTERN_CRS;
            // The feature position is converted from the detector's CRS into the internal CRS used
            // by all stored fields.
            point = DrawUtil.createSpatialPoint(semiAutomated.getFeature(), semiAutomated.getCRS(), crs);
            Object topCoordinate = semiAutomated.getResponseValue("top_coordinate");
            // Each response value is logged before use, including when it is null.
            Message.print("MeasureTree1Point", "Top coordinate (tree) = " + topCoordinate);
            // A missing value or one that is not a CRSCoordinate is ignored, leaving the field
            // null; accepted coordinates are transformed into the internal CRS first.
            if ((topCoordinate != null) && (topCoordinate instanceof CRSCoordinate)) {
                topPoint = OPoint3D.fromCoordinate(((CRSCoordinate)topCoordinate).transformTo(crs).getCoordinate(), true);
            }
            Object bottomCoordinate = semiAutomated.getResponseValue("bottom_coordinate");
            Message.print("MeasureTree1Point", "Bottom coordinate (tree) = " + bottomCoordinate);
            if ((bottomCoordinate != null) && (bottomCoordinate instanceof CRSCoordinate)) {
                bottomPoint = OPoint3D.fromCoordinate(((CRSCoordinate)bottomCoordinate).transformTo(crs).getCoordinate(), true);
            }
            // The tree line exists only when both ends do; one end alone is still drawn as a
            // handle but gives no length.
            if ((topPoint != null) && (bottomPoint != null)) {
                treeLine = DrawUtil.createSpatialLineFromPointPair(bottomPoint, topPoint);
            }
            Object trunkTopCoordinate = semiAutomated.getResponseValue("top_sub_coordinate");
            Message.print("MeasureTree1Point", "Top coordinate (trunk) = " + trunkTopCoordinate);
            if ((trunkTopCoordinate != null) && (trunkTopCoordinate instanceof CRSCoordinate)) {
                trunkTopPoint = OPoint3D.fromCoordinate(((CRSCoordinate)trunkTopCoordinate).transformTo(crs).getCoordinate(), true);
            }
            Object trunkBottomCoordinate = semiAutomated.getResponseValue("bottom_sub_coordinate");
            Message.print("MeasureTree1Point", "Bottom coordinate (trunk) = " + trunkBottomCoordinate);
            if ((trunkBottomCoordinate != null) && (trunkBottomCoordinate instanceof CRSCoordinate)) {
                trunkBottomPoint = OPoint3D.fromCoordinate(((CRSCoordinate)trunkBottomCoordinate).transformTo(crs).getCoordinate(), true);
            }
            // Same rule as the tree line: both trunk ends are needed to build trunkLine.
            if ((trunkTopPoint != null) && (trunkBottomPoint != null)) {
                trunkLine = DrawUtil.createSpatialLineFromPointPair(trunkBottomPoint, trunkTopPoint);
            }
            Object topDiameterCircle = semiAutomated.getResponseValue("top_diameter");
            // Only presence is logged for the diameters, not the area itself.
            Message.print("MeasureTree1Point", "Top diameter = " + (topDiameterCircle!=null));
            if ((topDiameterCircle != null) && (topDiameterCircle instanceof CRSSpatialObject)) {
                // Accepted values are transformed into the internal CRS and cast to SpatialArea.
                topDiameter = (SpatialArea)((CRSSpatialObject)topDiameterCircle).transformTo(crs).getObject();
            }
            Object bottomDiameterCircle = semiAutomated.getResponseValue("bottom_diameter");
            Message.print("MeasureTree1Point", "Bottom diameter = " + (bottomDiameterCircle!=null));
            if ((bottomDiameterCircle != null) && (bottomDiameterCircle instanceof CRSSpatialObject)) {
                bottomDiameter = (SpatialArea)((CRSSpatialObject)bottomDiameterCircle).transformTo(crs).getObject();
            }
            // Uses the selectionPath chosen when this detection was started, together with the
            // detector's point cloud file names.
            measureManager.setPointCloudSelectionPanel(semiAutomated.getPointCloudFileNames(), selectionPath);
            // Called only after every response value above has been read.
            semiAutomated.clearResults();
            // Labels are built before the refresh so the refreshed panel shows the new height.
            setLabels();
            measureManager.refresh(true);
            return;
        }
        ArrayList<OPoint3D> worldPositions;
        // worldPositions is assigned only when there is exactly one measure, because && skips the
        // call otherwise; for example, one click in a viewer gives one measure and one world
        // position, which starts a detection in toCRS.
        if ((measures.length == 1) && ((worldPositions = DrawUtil.getWorldPositions(measures, toCRS)).size() == 1)) {
            OPoint3D position = worldPositions.get(0);
            selectionPath = null;
            // A fresh selection file location is taken only when a selection per tree feature is
            // configured; otherwise selectionPath stays null and no path parameter is passed.
            if(ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_TREE)) {
                selectionPath = DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_TREE);
            }
            TreeMap<String, String> parameters = new TreeMap<String, String>();
            if (selectionPath != null) {
                parameters.put("detector.ops_path", selectionPath);
            }
            semiAutomated.start(new OPoint3D[] {position}, toCRS, parameters);
            return;
        }
        // When measuring across two viewers, handles of the other viewers' measures are drawn here
        // while no detection is running or finished.
        if (measureManager.isMeasureIn1Viewer() == false) {
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(otherMeasures, view, g2D, viewerRectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
        }
    }

    @Override
    public String getCRS() {
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        // Always false: the measurement ends when detection completes, not by a stop request.
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measureMap2Actions) {
    }

    @Override
    public void drawOnMap2D(Graphics2D g2D, PointMeasurement [] measures, ViewDefinition view, AffineTransform pixelTransformMatrix, OPoint3D mousePosition, GraphicAttributes graphicAttributes) {
        if (hasResults()) {
            // Only the point handle and the diameter areas are drawn on the 2D map; the tree and
            // trunk lines are not.
            DrawGraphicsUtil.drawImageOnMap2D(g2D, pixelTransformMatrix, CRSTransform.transformPoint(point, crs, view.getCRS()), graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            if (topDiameter != null) {
                // The view's CRS is the target, so the stored internal-CRS geometry is transformed
                // on every draw.
                SpatialArea topDiameterToDraw = (SpatialArea)topDiameter.transformCRS(crs, view.getCRS());
                DrawGraphicsUtil.drawSpatialAreaOnMap2D(topDiameterToDraw, pixelTransformMatrix, g2D, GraphicAttributes.FILL_COLOR_DEFAULT, 0.0f, GraphicAttributes.CIRCLE_COLOR_DEFAULT, 1.0f, 1.0f);
            }
            if (bottomDiameter != null) {
                SpatialArea bottomDiameterToDraw = (SpatialArea)bottomDiameter.transformCRS(crs, view.getCRS());
                DrawGraphicsUtil.drawSpatialAreaOnMap2D(bottomDiameterToDraw, pixelTransformMatrix, g2D, GraphicAttributes.FILL_COLOR_DEFAULT, 0.0f, GraphicAttributes.CIRCLE_COLOR_DEFAULT, 1.0f, 1.0f);
            }
        }
    }

    @Override
    public SpatialObject getSpatialObject(String toCRS) {
        if (hasResults()) {
            // Converts the stored point from the internal CRS to toCRS; without results null is
            // returned instead.
            return DrawUtil.getSpatialPointFrom3DPoint(point, crs, toCRS);
        }
        return null;
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String toCRS) {
        //Second primary spatial object is not present
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String toCRS) {
        if (hasResults()) {
            // Returns null rather than an empty list when there are no results.
            return DrawUtil.getListSpatialPointFrom3DPoint(point, crs, toCRS);
        }
        return null;
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> otherMeasures) {
        // Returns true when at least one measure from another viewer is present, false for an
        // empty list.
        if (otherMeasures.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement [] measures, MouseEvent evt) {
        // Handles of this measurement can never be moved, removed or extended, so these checks all
        // return false and the matching actions do nothing.
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement [] measures, MouseEvent evt) {
    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent evt) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent evt) {
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> otherMeasures) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement [] measures, MouseEvent evt) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement [] measures, MouseEvent evt) {
        return false;
    }

    @Override
    public void setSaved() {
        saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public void setNewSpatialObject(String newCRS, SpatialObject newSpatialObject) {
    }

    @Override
    public void changedMeasureOptions() {
    }

    @Override
    public SpatialBox getDisplayBox(String toDisplayCRS) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox newDisplayBox) {
    }

    @Override
    public void createPointCloudSelection() {
    }

    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    @Override
    public Double getAttributeFormula(int function, String toCRS, MapViewer mapViewer) {
       // Every formula code returns null before results exist, since point and crs would still be
       // null.
       if (hasResults() == false) {
           return null;
       }
       // Codes 11, 12 and 13 return the X, Y and Z of the detected point in toCRS through
       // DisplayCRSUtil.
       if (function == 11) {
           return new Double(DisplayCRSUtil.getPointX(crs, point, toCRS));
       }
       if (function == 12) {
           return new Double(DisplayCRSUtil.getPointY(crs, point, toCRS));
       }
       if (function == 13) {
           return new Double(DisplayCRSUtil.getPointZ(crs, point, toCRS));
       }
       if (function == 17) {
           // Code 17 passes the point's Z in toCRS together with the map viewer to
           // DrawUtil.getGroundHeight.
           return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs, point, toCRS));
       }
       if (function == 21) {
           return null;
       }
       if (function == 22) {
           return null;
       }
       if (function == 23) {
           return null;
       }
       if (function == 27) {
           return null;
       }
       // Code 31 returns the 3D length of the tree line, or of the trunk line when no tree line
       // exists, matching the choice setLabels makes for the height label.
       if (function == 31) {
           if (treeLine != null) {
               return DrawUtil.getDistanceXYZ(crs, treeLine);
           } else {
               return DrawUtil.getDistanceXYZ(crs, trunkLine);
           }
       }
       if (function == 32) {
           return null;
       }
       if (function == 33) {
           return null;
       }
       if (function == 34) {
           return null;
       }
       // Code 35 uses the same tree-then-trunk choice but returns DrawUtil.getDistanceZ of that
       // line.
       if (function == 35) {
           if (treeLine != null) {
               return DrawUtil.getDistanceZ(crs, treeLine);
           } else {
               return DrawUtil.getDistanceZ(crs, trunkLine);
           }
       }
       if (function == 41) {
           return null;
       }
       if (function == 42) {
           return null;
       }
       if (function == 43) {
           return null;
       }
       if (function == 51) {
           return null;
       }
       if (function == 52) {
           return null;
       }
       if (function == 61) {
           return null;
       }
       if (function == 62) {
           return null;
       }
       if (function == 63) {
           return null;
       }
       if (function == 64) {
           return null;
       }
       if (function == 65) {
           return null;
       }
       if (function == 67) {
           // Codes 67 and 76 to 79 delegate to the linear reference values held by the measure
           // manager.
           return measureManager.getLinearReferenceAttributeFormulaLength();
       }
       if (function == 68) {
           return null;
       }
       if (function == 69) {
           return null;
       }
       if (function == 70) {
           return null;
       }
       if (function == 71) {
           return null;
       }
       if (function == 72) {
           return null;
       }
       if (function == 73) {
           return null;
       }
       if (function == 74) {
           return null;
       }
       if (function == 75) {
           return null;
       }
       if (function == 76) {
           return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
       }
       if (function == 77) {
           return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
       }
       if (function == 78) {
           return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
       }
       if (function == 79) {
           return measureManager.getLinearReferenceAttributeFormulaTimestamp();
       }
       if (function == 80) {
           // Codes 80 to 82 delegate to the measure manager's centre Z range values.
           return measureManager.getCenterZRangeAttributeFormula();
       }
       if (function == 81) {
           return measureManager.getCenterZMinAttributeFormula();
       }
       if (function == 82) {
           return measureManager.getCenterZMaxAttributeFormula();
       }
       if (function == 83) {
           return null;
       }
       if (function == 84) {
           return null;
       }
       if (function == 85) {
           return null;
       }
       if (function == 86) {
           return null;
       }
       if (function == 87) {
           return null;
       }
       if (function == 88) {
           return null;
       }
       if (function == 89) {
           return null;
       }
       if (function == 90) {
           return null;
       }
       if (function == 91) {
           return null;
       }
       if (function == 92) {
           return null;
       }
       if (function == 93) {
           return null;
       }
       if (function == 94) {
           return null;
       }
       if (function == 95) {
           return null;
       }
       if (function == 96) {
           return null;
       }
       if (function == 97) {
           return null;
       }
       if (function == 98) {
           return null;
       }
       if (function == 99) {
           return null;
       }
       if (function == 100) {
           return null;
       }
       if (function == 101) {
           return null;
       }
       if (function == 102) {
           return null;
       }
       if (function == 103) {
           return null;
       }
       if (function == 104) {
           return null;
       }
       if (function == 105) {
           return null;
       }
       if (function == 106) {
           return null;
       }
       if (function == 107) {
           return null;
       }
       if (function == 108) {
           return null;
       }
       if (function == 109) {
           return null;
       }
       if (function == 110) {
           return null;
       }
       if (function == 111) {
           return null;
       }
       if (function == 112) {
           return null;
       }
       if (function == 113) {
           return null;
       }
       if (function == 114) {
           return null;
       }
       if (function == 115) {
           return null;
       }
       if (function == 116) {
           return null;
       }
       if (function == 117) {
           return null;
       }
       if (function == 118) {
           return null;
       }
       if (function == 119) {
           return null;
       }
       if (function == 120) {
           return null;
       }
       if (function == 121) {
           return null;
       }
       if (function == 122) {
           return null;
       }
       if (function == 123) {
           return null;
       }
       if (function == 124) {
           return null;
       }
       if (function == 125) {
           return null;
       }
       if (function == 126) {
           return null;
       }
       if (function == 127) {
           return null;
       }
       if (function == 128) {
           return null;
       }
       if (function == 129) {
           return null;
       }
       if (function == 130) {
           return null;
       }
       if (function == 131) {
           return null;
       }
       if (function == 132) {
           return null;
       }
       if (function == 133) {
           return null;
       }
       if (function == 134) {
           return null;
       }
       if (function == 135) {
           return null;
       }
       if (function == 136) {
           return null;
       }
       if (function == 138) {
           return null;
       }
       // Codes without a branch end here with null, the same result the explicit null branches
       // above give.
       return null;
    }

    @Override
    public Integer getAttributeFormulaInt(int function) {
        // Returns null for every code, with or without results.
        if (hasResults() == false) {
            return null;
        }
        if (function == 137) {
            return null;
        }
        return null;
    }

    /**
     * Get a list with measure attributes
     * @param spatialType Not yet used
     * @return List with measure attributes
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(int spatialType) {
	   // Lists the formula codes this measurement offers. Each listed code has a branch in
	   // getAttributeFormula that returns a value once results exist. The spatialType argument is
	   // ignored.
	   ArrayList<Integer> list = new ArrayList<Integer>();
       list.add(Integer.valueOf(11));
       list.add(Integer.valueOf(12));
       list.add(Integer.valueOf(13));
       list.add(Integer.valueOf(17));
       list.add(Integer.valueOf(35));
       return list;
    }
}
