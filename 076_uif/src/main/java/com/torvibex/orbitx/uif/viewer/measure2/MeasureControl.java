/*
 * Defines the abstract contract each measure tool implements: identity and mode, info rows,
 * clearing of results, drawing in viewers and on the 2D map, editing of measure handles, export as
 * spatial objects, attribute formulas and display boxes. The class holds no state or logic, and
 * every method is abstract.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

/**
 * Measure Control
 */

public abstract class MeasureControl {

    public abstract int getType();

    public abstract int getMeasureType();

    public abstract int getMode();

    public abstract String getDescription();

    /**
     * Implementations build the info rows that MeasureComponents.getInfoPanel can turn into a
     * label and value table.
     */
    public abstract ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision);

    public abstract boolean acceptsMeasureClick();

    public abstract void clearResults(int what);

    public abstract boolean hasResults();

    /**
     * Two drawing paths exist: drawMeasurement paints into a viewer component with the mouse, clip
     * and modifier-key state, while drawOnMap2D paints through a system-to-render transform for
     * the 2D map overlay.
     */
    public abstract void drawMeasurement(Graphics2D graphics, ViewerComponent viewer,
                                         PointMeasurement[] pms, ViewerMeasurement[] vms,
                                         ViewProjection viewProjection, String pmCRS, OPoint3D mouseWorld,
                                         Point mouse, Rectangle clip, GraphicAttributes ga,
                                         boolean ctrlDown, boolean shiftDown, boolean altDown);

    public abstract String getCRS();

    public abstract boolean canStopMeasurement();

    public abstract boolean isMeasureOnMap2DPossible();

    /**
     * The actions object is an out parameter; because the Measure2DActions setters can only switch
     * flags on, an implementation can grant actions but cannot withdraw ones already set.
     */
    public abstract void getMeasureMap2Actions(Measure2DActions actions);

    public abstract void drawOnMap2D(Graphics2D g2d, PointMeasurement[] pms,
                                     ViewDefinition view, AffineTransform s2r,
                                     OPoint3D mouse2D, GraphicAttributes ga);

    public abstract SpatialObject getSpatialObject(String crs);

    /**
     * Unlike getSpatialObject, this method and getSpatialObjects take a type code in addition to
     * the target CRS.
     */
    public abstract SpatialObject getSpatialObject2(int type, String crs);

    public abstract ArrayList<SpatialObject> getSpatialObjects(int type, String crs);

    public abstract ArrayList<DataSetObject> getDetectedFeatures();

    public abstract boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> vms);

    /**
     * Handle editing comes in query and perform pairs, each taking the mouse event that triggered
     * it.
     */
    public abstract boolean canReplaceMeasureHandle(ViewerComponent v, ViewerMeasurement[] vms, MouseEvent e);

    public abstract void replaceMeasureHandle(ViewerComponent v, ViewerMeasurement[] vms, MouseEvent e);

    public abstract boolean canRemoveMeasureHandle(ViewerComponent v, MouseEvent e);

    public abstract void removeMeasureHandle(ViewerComponent v, MouseEvent e);

    public abstract boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pms);

    public abstract boolean aboveLineSegment(ViewerComponent v, ViewerMeasurement[] vms, MouseEvent e);

    public abstract boolean addPointWhenAboveLineSegment(MapViewer selectedViewer, ViewerMeasurement[] selectedVM, MouseEvent e);

    public abstract void setSaved();

    public abstract boolean isSaved();

    public abstract void setNewSpatialObject(String crs, SpatialObject spatialObject);

    /**
     * Attribute formulas come in a Double variant that also takes a CRS and a viewer, and an
     * Integer variant keyed only by the code.
     */
    public abstract Double getAttributeFormula(int code, String crs, MapViewer viewer);

    public abstract Integer getAttributeFormulaInt(int code);

    public abstract void setLabels();

    public abstract void changedMeasureOptions();

    public abstract SpatialBox getDisplayBox(String viewCRS);

    public abstract void setDisplayBox(SpatialBox box);

    public abstract void createPointCloudSelection();

    public abstract DisplayHotspotList getDisplayHandles(String viewerId);

    public abstract ArrayList<OPoint3D> getPixelPoints();
}
