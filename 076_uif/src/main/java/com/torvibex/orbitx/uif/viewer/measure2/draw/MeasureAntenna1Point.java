/*
 * Turns one click in a point cloud viewer into a detected antenna stored as lines, and shows that
 * antenna's lengths as labels. drawMeasurement drives the whole cycle on each repaint. It spots a
 * new click by comparing the point count with measurementCount and starts semi-automated
 * detection. It then draws the detector's intermediate output, and once the detector reports a CRS
 * it converts the features to lines in the internal CRS and fills the labels. A non-null crs marks
 * the finished state, which every drawing, export and formula method checks, and clearResults
 * returns all fields to the start state.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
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
 * Class to create an antenna with 1 point clicked in a point cloud viewer.
 * The first click detects the antenna
 */
public class MeasureAntenna1Point extends MeasureControl {
    /**
     * Shared manager that supplies unit formatting, extra info rows, the point cloud selection
     * panel, the bounds coordinate and the refresh call.
     */
    private MeasureManager measureManager;
    /**
     * Runs the antenna detection started by a click. While busy() is true it blocks clicks, and
     * once getCRS() turns non-null drawMeasurement takes that as the end of detection.
     */
    private SemiAutomated semiAutomated;
    /**
     * CRS of lines. It stays null until detection ends and is then set to
     * MeasureManager.INTERN_CRS; hasResults uses it as the only completion flag.
     */
    private String crs;
    /**
     * Number of point measurements seen on the last ctrl pass, or -1 after clearResults or after a
     * detection start. Until the first clearResults it holds the Java default 0, so zero points
     * never count as a click.
     */
    private int measurementCount;
    /**
     * Detected antenna as lines in crs, one per detected feature. Labels and length formulas
     * measure only lines[0], while drawing, export and bounds use every line.
     */
    private SpatialLine[] lines;
    /**
     * Selection file path chosen when a click starts detection. It is passed to the detector as a
     * parameter and later to the point cloud selection panel, and it is null when no per-feature
     * selection is made.
     */
    private String selectionFileLocation;
    /**
     * Formatted lengths under the keys lengthXYZ, lengthXY and lengthZ; setLabels writes them and
     * getInfoProperties reads them.
     */
    private HashMap<String,String> results;
    private boolean saved;

    /**
     * Binds the detector to the antenna feature type and creates the results map. The other fields
     * keep their Java defaults until clearResults runs.
     */
    public MeasureAntenna1Point(MeasureManager measureManager) {
        this.measureManager=measureManager;
        this.semiAutomated=new SemiAutomated(measureManager,DetectorManager.FEATURETYPE_ANTENNA,null);
        results = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        return MeasureControlType.LINE;
    }

    @Override
    public int getMeasureType() {
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_ANTENNA,0);
    }

    @Override
    public int getMode() {
        return 75;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * Gets title of this measurement control.
     */
    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.antenna_1point", "Antenna with 1 click");
    }

    @Override
    public boolean acceptsMeasureClick() {
        // While the detector reports busy, no new click is accepted, so a click cannot start
        // detection again while one is still running.
        if(semiAutomated.busy()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stopping detection first keeps a running detection from delivering features into the state
     * cleared below. The what argument is ignored, because this control holds only one
     * measurement.
     */
    @Override
    public void clearResults(int what) {
        semiAutomated.stop();
        crs=null;
        measurementCount=-1;
        lines=null;
        selectionFileLocation=null;
        results.clear();
        saved=false;
    }

    /**
     * Gets info properties for measure labels area.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        // Before detection finishes, this returns the same row layout with empty values, so the
        // label area keeps its shape and row positions.
        if(!hasResults()) {
            ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
            // Length XY
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY")));
            // Length XYZ
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ")));
            // Length Z
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z")));
            measureManager.addLinearReferenceInfoProperty(properties,true);
            measureManager.addCenterZRangeInfoProperty(properties,true);
            if (!exactPrecision) {
                // Error
                properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                properties.add(InfoProperty.getDefaultInfoProperty());
            }
            // Add default info properties to fill the area
            for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                properties.add(InfoProperty.getDefaultInfoProperty());
            }
            return properties;
        }
        // These keys are filled by setLabels, which drawMeasurement calls right after crs is set,
        // so they are present whenever hasResults is true.
        String lengthXYZ = results.get("lengthXYZ");
        String lengthXY = results.get("lengthXY");
        String lengthZ = results.get("lengthZ");

        ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
        // Rows are positional, listed XY, XYZ, Z; reordering them changes what the label area
        // shows in each slot. Each length gets the suffix of the manager's current display unit.
        properties.add(new InfoProperty("lengthXY",Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"),lengthXY,UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        properties.add(new InfoProperty("lengthXYZ",Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"),lengthXYZ,UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        properties.add(new InfoProperty("lengthZ",Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z"),lengthZ,UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(properties,false);
        measureManager.addCenterZRangeInfoProperty(properties,false);
        if (!exactPrecision) {
            // precision is shown with 3 decimals and no unit suffix. Under exact precision the row is left as a
            // default entry instead.
            properties.add(new InfoProperty("errorXYZ",Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3),""));
        } else {
            properties.add(InfoProperty.getDefaultInfoProperty());
        }
        // Add default info properties to fill the area
        for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            properties.add(InfoProperty.getDefaultInfoProperty());
        }
        return properties;
    }
    
    @Override
    public void setLabels() {
        // Cleared first so that no value from an earlier result survives.
        results.clear();
        // Requires crs and lines to be set, and measures only the first line. Index 0 is formatted
        // as XYZ, 1 as XY and 2 as Z, and the same order must hold in the array DrawUtil returns.
        double[] lengths=DrawUtil.calculateLengths(crs,lines[0],MeasureManager.INTERN_CRS);
        String lengthXYZ=measureManager.getUnitValue1(lengths[0],3,false);
        results.put("lengthXYZ",lengthXYZ);
        String lengthXY=measureManager.getUnitValue1(lengths[1],3,false);
        results.put("lengthXY",lengthXY);
        String lengthZ=measureManager.getUnitValue1(lengths[2],3,false);
        results.put("lengthZ",lengthZ);
        // The bounds coordinate is the 3D center of the bounds of all lines, not only the first,
        // tagged with crs.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs,DrawUtil.getLineBounds(lines).getCenter3D()));
    }

    @Override
    public boolean hasResults() {
        if(crs!=null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void drawMeasurement(Graphics2D g, ViewerComponent viewerComponent, PointMeasurement[] pointMeasurements, ViewerMeasurement[] viewerMeasurements,
                                ViewProjection viewProjection, String coordinateSystem, OPoint3D mouseWorld, Point mousePosition,
                                Rectangle viewerDestRect, GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {
        // Stored lines stay in the internal CRS and are never changed here; each paint transforms
        // a copy into the viewer's coordinate system before drawing.
        if(hasResults()) {
            for (int i=0;i<lines.length;i++) {
                SpatialObject line=lines[i].transformCRS(crs,coordinateSystem);
                DrawGraphicsUtil.drawSpatialLine(line,viewProjection,g,graphicAttributes.getLineColor(),graphicAttributes.getLineComposite(),graphicAttributes.getLineStroke());
            }
        } else {
            // While the detector is drawing intermediate output, this pass ends here, so no click
            // detection or handle drawing happens during detection.
            if(semiAutomated.drawIntermediateResults(g,viewProjection)) {
                return;
            }
            // A non-null detector CRS is the signal that detection has finished and its features
            // can be read.
            if(semiAutomated.getCRS()!=null) {
                // Detection has ended
                crs=MeasureManager.INTERN_CRS;
                SpatialObject[] spatialObjects=semiAutomated.getFeatures();
                lines=new SpatialLine[spatialObjects.length];
                for(int i=0;i<spatialObjects.length;i++) {
                    SpatialObject spatialObject=spatialObjects[i];
                    SpatialLine line=DrawUtil.createSpatialLineFromSpatialObject(spatialObject);
                    // Each feature becomes one line, converted from the detector's CRS into the
                    // internal CRS, so stored geometry does not depend on any viewer's CRS.
                    lines[i]=(SpatialLine) line.transformCRS(semiAutomated.getCRS(),crs);
                }
                // Update point cloud selection
                measureManager.setPointCloudSelectionPanel(semiAutomated.getPointCloudFileNames(),selectionFileLocation);
                // Detector results are released only after features, CRS and file names have been
                // read above; setLabels then works from the copied lines.
                semiAutomated.clearResults();
                // Update the result labels
                setLabels();
                // Update measure manager
                measureManager.refresh(true);
                return;
            }
            // With ctrlDown set, the pass only records how many points exist now.
            // A later pass with a different count is treated as a new click.
            if(ctrlDown) {
                // Example: a ctrl pass with 1 point sets the count to 1. A later pass with 1 point
                // and no ctrl then finds no click, while a pass with 2 points does.
                measurementCount=pointMeasurements.length;
            }
            ArrayList<OPoint3D> clickPositions=null;
            // measurementCount is -1 after a reset and never equals an array length. While it
            // holds, any pass without ctrlDown takes all current points as
            // clicks.
            if(pointMeasurements.length!=measurementCount && !ctrlDown) {
                // A click has been done
                clickPositions=DrawUtil.getWorldPositions(pointMeasurements,coordinateSystem);
            }
            // An empty position list, for instance when no click was detected, falls through to
            // drawing the clicked handles instead of starting detection.
            if(clickPositions!=null && clickPositions.size()>0) {
                // Create 3D Selection shape if needed
                selectionFileLocation=null;
                if(ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_ANTENNA)) {
                    selectionFileLocation=DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_ANTENNA);
                }
                // The only key set here is detector.ops_path, and only when a selection file was
                // chosen; otherwise the detector gets an empty map.
                TreeMap<String,String> parameters=new TreeMap<String,String>();
                if(selectionFileLocation!=null) {
                    parameters.put("detector.ops_path",selectionFileLocation);
                }
                // Start semi-automatic detection
                semiAutomated.start(clickPositions.toArray(new OPoint3D[0]),coordinateSystem,parameters);
                // Back to -1, the same state that clearResults leaves.
                measurementCount=-1;
            } else {
                // With no new click this pass, clicked points are drawn as handles: in
                // single-viewer mode from their world positions, otherwise through the two-viewer
                // handle drawing.
                if(measureManager.isMeasureIn1Viewer()) {
                    // Draw the clicked point(s)
                    if(pointMeasurements.length>0) {
                        ArrayList<OPoint3D> positions=DrawUtil.getWorldPositions(pointMeasurements,coordinateSystem);
                        if(positions.size()>0) {
                            for (int i=0;i<positions.size();i++) {
                                OPoint3D position=positions.get(i);
                                DrawGraphicsUtil.drawSpatialCoordinate(position.getCoordinate(),viewProjection,g,graphicAttributes.getHandler(),graphicAttributes.getHandlerComposite());
                            }
                        }
                    }
                } else {
                    DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements,viewProjection,g,viewerDestRect,graphicAttributes.getHandler(),
                            graphicAttributes.getHandlerComposite());
                }
            }
        }
    }

    @Override
    public String getCRS() {
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions actions) {

    }

    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasurements, ViewDefinition viewDefinition, AffineTransform at, OPoint3D pos, GraphicAttributes graphicAttributes) {
        // Only finished lines are drawn on the 2D map, each converted into the map view's CRS;
        // before detection ends nothing is drawn.
        if(hasResults()) {
            for (int i=0;i<lines.length;i++) {
                SpatialObject line=lines[i].transformCRS(crs,viewDefinition.getCRS());
                DrawGraphicsUtil.drawSpatialLineOnMap2D(line,at,g,graphicAttributes.getLineColor(),graphicAttributes.getLineComposite(),graphicAttributes.getLineStroke());
            }
        }
    }

    @Override
    public SpatialObject getSpatialObject(String crs) {
        if(hasResults()) {
            // The parameter crs is the target and the field this.crs is the source; all lines are
            // combined into one spatial object. It returns null before results exist.
            return DrawUtil.getSpatialLineFromMultipleSpatialLineList(lines,this.crs,crs);
        } else {
            return null;
        }
    }

    @Override
    public SpatialObject getSpatialObject2(int type,String crs) {
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type,String crs) {
        if(hasResults()) {
            // Returns one spatial object per stored line, converted from this.crs to the requested
            // crs; the type argument does not affect the result.
            return DrawUtil.getSpatialLineListFromSpatialLineList(lines,this.crs,crs);
        } else {
            return null;
        }
    }
    
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> measurements) {
        // Any non-empty list of viewer measurements is accepted; an empty list is rejected.
        if(measurements.size()>0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] measurements, MouseEvent mouseEvent) {
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] measurements, MouseEvent mouseEvent) {

    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {

    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewerComponent,ViewerMeasurement[] measurements, MouseEvent mouseEvent) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer,ViewerMeasurement[] measurements, MouseEvent mouseEvent) {
        return false;
    }

    @Override
    public void setSaved() {
        saved=true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public void setNewSpatialObject(String crs, SpatialObject spatialObject){

    }

    @Override
    public void changedMeasureOptions() {

    }

    @Override
    public SpatialBox getDisplayBox(String mapCRS) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox spatialBox) {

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

    /**
     * Gets value of an attribute formula.
     */
    @Override
    public Double getAttributeFormula(int measureFormulaId, String displayCRS, MapViewer viewer) {
        // Before results exist every id returns null. Afterwards only ids 41, 42 and 43 (lengths
        // of the first line) and 67 and 76 to 82 (taken from the manager) give values, and every
        // other id, listed or not, returns null.
        if(!hasResults()) {
            return null;
        }
        if(measureFormulaId==11) {
            return null;
        } else if(measureFormulaId==12) {
            return null;
        } else if(measureFormulaId==13) {
            return null;
        } else if(measureFormulaId==17) {
            return null;
        } else if(measureFormulaId==21) {
            return null;
        } else if(measureFormulaId==22) {
            return null;
        } else if(measureFormulaId==23) {
            return null;
        } else if(measureFormulaId==27) {
            return null;
        } else if(measureFormulaId==31) {
            return null;
        } else if(measureFormulaId==32) {
            return null;
        } else if(measureFormulaId==33) {
            return null;
        } else if(measureFormulaId==34) {
            return null;
        } else if(measureFormulaId==35) {
            return null;
        } else if(measureFormulaId==41) {
            // Measured on lines[0] in the internal CRS, the same line and CRS that setLabels uses,
            // so these values agree with the labels before formatting.
            return DrawUtil.getLengthXYZ(crs,lines[0],MeasureManager.INTERN_CRS);
        } else if(measureFormulaId==42) {
            return DrawUtil.getLengthXY(crs,lines[0],MeasureManager.INTERN_CRS);
        } else if(measureFormulaId==43) {
            return DrawUtil.getLengthZ(crs,lines[0],MeasureManager.INTERN_CRS);
        } else if(measureFormulaId==51) {
            return null;
        } else if(measureFormulaId==52) {
            return null;
        } else if(measureFormulaId==61) {
            return null;
        } else if(measureFormulaId==62) {
            return null;
        } else if(measureFormulaId==63) {
            return null;
        } else if(measureFormulaId==64) {
            return null;
        } else if(measureFormulaId==65) {
            return null;
        } else if(measureFormulaId==67) {
            // Taken from the measure manager's linear reference, not computed from this control's
            // lines.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        } else if(measureFormulaId==68) {
            return null;
        } else if(measureFormulaId==69) {
            return null;
        } else if(measureFormulaId==70) {
            return null;
        } else if(measureFormulaId==71) {
            return null;
        } else if(measureFormulaId==72) {
            return null;
        } else if(measureFormulaId==73) {
            return null;
        } else if(measureFormulaId==74) {
            return null;
        } else if(measureFormulaId==75) {
            return null;
        } else if(measureFormulaId==76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if(measureFormulaId==77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if(measureFormulaId==78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if(measureFormulaId==79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        } else if(measureFormulaId==80) {
            // The center Z values come from the manager, matching the center Z range rows that
            // getInfoProperties adds.
            return measureManager.getCenterZRangeAttributeFormula();
        } else if(measureFormulaId==81) {
            return measureManager.getCenterZMinAttributeFormula();
        } else if(measureFormulaId==82) {
            return measureManager.getCenterZMaxAttributeFormula();
        } else if(measureFormulaId==83) {
            return null;
        } else if(measureFormulaId==84) {
            return null;
        } else if(measureFormulaId==85) {
            return null;
        } else if(measureFormulaId==86) {
            return null;
        } else if(measureFormulaId==87) {
            return null;
        } else if(measureFormulaId==88) {
            return null;
        } else if(measureFormulaId==89) {
            return null;
        } else if(measureFormulaId==90) {
            return null;
        } else if(measureFormulaId==91) {
            return null;
        } else if(measureFormulaId==92) {
            return null;
        } else if(measureFormulaId==93) {
            return null;
        } else if(measureFormulaId==94) {
            return null;
        } else if(measureFormulaId==95) {
            return null;
        } else if(measureFormulaId==96) {
            return null;
        } else if(measureFormulaId==97) {
            return null;
        } else if(measureFormulaId==98) {
            return null;
        } else if(measureFormulaId==99) {
            return null;
        } else if(measureFormulaId==100) {
            return null;
        } else if(measureFormulaId==101) {
            return null;
        } else if(measureFormulaId==102) {
            return null;
        } else if(measureFormulaId==103) {
            return null;
        } else if(measureFormulaId==104) {
            return null;
        } else if(measureFormulaId==105) {
            return null;
        } else if(measureFormulaId==106) {
            return null;
        } else if(measureFormulaId==107) {
            return null;
        } else if(measureFormulaId==108) {
            return null;
        } else if(measureFormulaId==109) {
            return null;
        } else if(measureFormulaId==110) {
            return null;
        } else if(measureFormulaId==111) {
            return null;
        } else if(measureFormulaId==112) {
            return null;
        } else if(measureFormulaId==113) {
            return null;
        } else if(measureFormulaId==114) {
            return null;
        } else if(measureFormulaId==115) {
            return null;
        } else if(measureFormulaId==116) {
            return null;
        } else if(measureFormulaId==117) {
            return null;
        } else if(measureFormulaId==118) {
            return null;
        } else if(measureFormulaId==119) {
            return null;
        } else if(measureFormulaId==120) {
            return null;
        } else if(measureFormulaId==121) {
            return null;
        } else if(measureFormulaId==122) {
            return null;
        } else if(measureFormulaId==123) {
            return null;
        } else if(measureFormulaId==124) {
            return null;
        } else if(measureFormulaId==125) {
            return null;
        } else if(measureFormulaId==126) {
            return null;
        } else if(measureFormulaId==127) {
            return null;
        } else if(measureFormulaId==128) {
            return null;
        } else if(measureFormulaId==129) {
            return null;
        } else if(measureFormulaId==130) {
            return null;
        } else if(measureFormulaId==131) {
            return null;
        } else if(measureFormulaId==132) {
            return null;
        } else if(measureFormulaId==133) {
            return null;
        } else if(measureFormulaId==134) {
            return null;
        } else if(measureFormulaId==135) {
            return null;
        } else if(measureFormulaId==136) {
            return null;
        } else if(measureFormulaId==138) {
            return null;
        }
        return null;
    }

    /**
     * Gets integer value of an attribute formula.
     */
    @Override
    public Integer getAttributeFormulaInt(int measureFormulaId) {
        // Returns null for every id, with or without results.
        if(!hasResults()) {
            return null;
        }
        if(measureFormulaId==137) {
            return null;
        }
        return null;
    }

    /**
     * The ids listed here are the three line lengths that getAttributeFormula computes. spatialType is
     * not used.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(int spatialType) {
        ArrayList<Integer> functions = new ArrayList<Integer>();
        // Line lengths (XYZ, XY, Z)
        functions.add(41);
        functions.add(42);
        functions.add(43);
        return functions;
    }
}
