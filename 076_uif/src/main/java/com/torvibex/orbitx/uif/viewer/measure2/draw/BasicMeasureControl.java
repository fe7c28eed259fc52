/*
 * Shared base for controls whose result is a single spatial object stored in
 * MeasureManager.INTERN_CRS. Subclasses supply getResult, setResult and accepts. The field crs is
 * non-null exactly while a result exists. storeResult and setNewSpatialObject both store a result
 * in the internal CRS, reset the saved flag through storeResult or clearResults, and rebuild the
 * labels. Dragging takes two steps: canReplaceMeasureHandle hit-tests the handles and remembers
 * handleIndex, and replaceMeasureHandle moves that coordinate and calls the handleMoved hook. The
 * protected helpers build the info panel rows and the formula values for point and manager codes.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.Measure2DActions;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControl;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.tool.Numbers;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.tool.setting.Settings;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Common part of the simple measure controls (point, circle, vertical distance to ground, model
 * box, pixel triangle): the result is one spatial object kept in {@link MeasureManager#INTERN_CRS};
 * {@code crs} is set exactly while a result exists. Handles of the result can be dragged.
 */
abstract class BasicMeasureControl extends MeasureControl {

    protected final MeasureManager measureManager;
    /**
     * Null means no result, and a non-null value is always MeasureManager.INTERN_CRS.
     */
    protected String crs;
    protected final HashMap<String, String> labels = new HashMap<String, String>();
    /**
     * Set by setSaved. Any change to the result resets it to false.
     */
    protected boolean saved;
    /**
     * Index of the coordinate grabbed by the last successful hit-test; -1 when none.
     */
    protected int handleIndex = -1;

    BasicMeasureControl(MeasureManager measureManager) {
        this.measureManager = measureManager;
    }

    /** The result in {@code crs}, or null. */
    protected abstract SpatialObject getResult();

    /** Stores a result given in {@code crs} (null clears it). */
    protected abstract void setResult(SpatialObject result);

    /** Whether an existing geometry can be edited by this control. */
    protected abstract boolean accepts(SpatialObject spatialObject);

    protected final void storeResult(SpatialObject inDisplayCRS, String displayCRS) {
        // crs is set before the result is stored, so hasResults and getResult see a consistent
        // state.
        crs = MeasureManager.INTERN_CRS;
        setResult(inDisplayCRS.transformCRS(displayCRS, crs));
        saved = false;
        setLabels();
        measureManager.refresh(true);
    }

    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }

    @Override
    public boolean hasResults() {
        // Both are required, so a cleared control reports no results even if a subclass keeps a
        // stale object.
        return crs != null && getResult() != null;
    }

    @Override
    public String getCRS() {
        return crs;
    }

    @Override
    public void clearResults(int what) {
        crs = null;
        setResult(null);
        labels.clear();
        saved = false;
        handleIndex = -1;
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
        actions.setCanReplace();
    }

    @Override
    public SpatialObject getSpatialObject(String crsDest) {
        if (!hasResults()) {
            return null;
        }
        SpatialObject result = getResult();
        // No target CRS, or the same CRS, yields a copy of the result; any other CRS yields a
        // transformed object.
        if (crsDest == null || crsDest.equalsIgnoreCase(crs)) {
            return result.copy();
        }
        return result.transformCRS(crs, crsDest);
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String crsDest) {
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crsDest) {
        // The type is ignored. The list holds the single result, or is null when there is none.
        SpatialObject so = getSpatialObject(crsDest);
        if (so == null) {
            return null;
        }
        ArrayList<SpatialObject> list = new ArrayList<SpatialObject>();
        list.add(so);
        return list;
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        // Any viewer measurement is enough for these controls.
        return viewerMeasurements.size() > 0;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] vms, MouseEvent e) {
        // Reset first, so a miss leaves no stale handle for replaceMeasureHandle.
        handleIndex = -1;
        if (!hasResults() || viewer.getMapViewer().getViewCRS() == null) {
            return false;
        }
        // Coordinates are listed directly, since a point has no path.
        Coordinate[] coordinates = getResult().transformCRS(crs, viewer.getMapViewer().getViewCRS()).listCoordinates();
        // Handles are tested in coordinate order, and the first hit wins.
        for (int i = 0; i < coordinates.length; i++) {
            if (isHandle(i) && DrawUtil.checkMeasurement(viewer, e, OPoint3D.fromCoordinate(coordinates[i], true))) {
                handleIndex = i;
                return true;
            }
        }
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] vms, MouseEvent e) {
        // Does nothing unless a preceding canReplaceMeasureHandle found a handle.
        if (!hasResults() || handleIndex == -1) {
            return;
        }
        // The stored coordinate is overwritten with the cursor position, converted to crs.
        DrawUtil.replaceMeasureHandle(handleIndex, getResult(), crs, viewer, e.getPoint());
        // The hook runs before the labels are rebuilt, so the labels reflect any shape correction
        // made by the subclass.
        handleMoved(handleIndex);
        saved = false;
        setLabels();
    }

    /** Whether coordinate {@code index} of the result is a draggable handle. */
    protected boolean isHandle(int index) {
        return true;
    }

    /** Lets a control keep its shape consistent after handle {@code index} was moved. */
    protected void handleMoved(int index) {
    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewer, MouseEvent e) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewer, MouseEvent e) {
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewer, ViewerMeasurement[] vms, MouseEvent e) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer viewer, ViewerMeasurement[] vms, MouseEvent e) {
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
    public void setNewSpatialObject(String sourceCRS, SpatialObject spatialObject) {
        // Clearing first ensures that an unaccepted or null object leaves the control empty.
        clearResults(-1);
        if (spatialObject == null || !accepts(spatialObject)) {
            return;
        }
        crs = MeasureManager.INTERN_CRS;
        // A null source CRS means the object is taken as already being in the internal CRS and is
        // only copied.
        setResult(sourceCRS == null ? spatialObject.copy() : spatialObject.transformCRS(sourceCRS, crs));
        setLabels();
    }

    @Override
    public Integer getAttributeFormulaInt(int code) {
        // With null here, the attachment count (137) gets no value from these controls, and the
        // library finds no geometry value for it either.
        return null;
    }

    @Override
    public void changedMeasureOptions() {
    }

    @Override
    public SpatialBox getDisplayBox(String viewCRS) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox box) {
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

    /** Codes served by the manager (linear reference 67, 76-79 and center Z range 80-82). */
    protected final Double getManagerFormula(int code) {
        // The values come from the manager whatever the result is. Codes 68 to 71 and all others
        // are null here.
        switch (code) {
            case 67: return measureManager.getLinearReferenceAttributeFormulaLength();
            case 76: return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
            case 77: return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
            case 78: return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
            case 79: return measureManager.getLinearReferenceAttributeFormulaTimestamp();
            case 80: return measureManager.getCenterZRangeAttributeFormula();
            case 81: return measureManager.getCenterZMinAttributeFormula();
            case 82: return measureManager.getCenterZMaxAttributeFormula();
            default: return null;
        }
    }

    /**
     * X, Y, Z and ground height of a point for the codes base+1, base+2, base+3 and base+7
     * (11-13/17 for the first point, 21-23/27 for the second).
     */
    protected final Double getPointFormula(int code, int base, OPoint3D point, String propertyCRS, MapViewer viewer) {
        if (point == null) {
            return null;
        }
        // With base 10, code 13 gives Z and code 17 gives ground height. Codes outside base+1..3
        // and base+7 give null.
        if (code == base + 1) {
            return DisplayCRSUtil.getPointX(crs, point, propertyCRS);
        } else if (code == base + 2) {
            return DisplayCRSUtil.getPointY(crs, point, propertyCRS);
        } else if (code == base + 3) {
            return DisplayCRSUtil.getPointZ(crs, point, propertyCRS);
        } else if (code == base + 7) {
            return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(crs, point, propertyCRS));
        }
        return null;
    }

    /** X, Y and Z rows of a point in the display CRS of the manager (point given in crs). */
    protected final void addCoordinateProperties(ArrayList<InfoProperty> properties, OPoint3D point) {
        // XY and Z can use different display CRSs. XY takes the decimals of the horizontal CRS,
        // while Z always uses 3 decimals after the manager's Z adjustment.
        String horizontal = DrawUtil.getHorizontalCRS(measureManager);
        String vertical = DrawUtil.getVerticalCRS(measureManager);
        OPoint3D xy = CRSTransform.transformPoint(point, crs, horizontal);
        OPoint3D z = CRSTransform.transformPoint(point, crs, vertical);
        int decimals = UnitManager.getDecimalsWithCRS(horizontal);
        properties.add(new InfoProperty("x", label("x", "X"), measureManager.formatOrdinate(xy.getX(), decimals), ""));
        properties.add(new InfoProperty("y", label("y", "Y"), measureManager.formatOrdinate(xy.getY(), decimals), ""));
        properties.add(new InfoProperty("z", label("z", "Z"), measureManager.formatOrdinate(measureManager.getZValue(z.getZ()), 3), ""));
    }

    /** Adds the linear reference, center Z range and error rows and pads to the panel size. */
    protected final ArrayList<InfoProperty> finishProperties(ArrayList<InfoProperty> properties, boolean empty,
                                                             double precision, boolean exactPrecision) {
        // Linear reference and center Z range rows come first, then one error row: a default row
        // with exact precision, an empty row when there is no result, and otherwise the precision
        // to 3 decimals.
        measureManager.addLinearReferenceInfoProperty(properties, empty);
        measureManager.addCenterZRangeInfoProperty(properties, empty);
        if (exactPrecision) {
            properties.add(InfoProperty.getDefaultInfoProperty());
        } else if (empty) {
            properties.add(InfoProperty.createEmpty(label("error", "Error")));
        } else {
            properties.add(new InfoProperty("errorXYZ", label("error", "Error"), Numbers.doubleToString(precision, 3), ""));
        }
        // Pads with default rows up to MAX_LABELS_RESULT so every control fills the same number of
        // panel rows. Longer lists are left unchanged.
        for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            properties.add(InfoProperty.getDefaultInfoProperty());
        }
        return properties;
    }

    protected final String unitSuffix() {
        return UnitManager.getSuffixUnit(measureManager.getDisplayUnit());
    }

    protected static String label(String key, String defaultText) {
        // All labels share this key prefix, and the given text is the fallback.
        return Settings.getLanguage("ext_panorama.measure.control.panel.label." + key, defaultText);
    }
}
