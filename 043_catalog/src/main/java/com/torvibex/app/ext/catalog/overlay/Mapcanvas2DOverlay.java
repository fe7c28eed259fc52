/*
 * Draws the catalog's overlay objects on the 2D viewport and turns point placements on that
 * viewport into table selections. Each render first clears every object's pixel outline, then
 * draws the unselected objects followed by the selected ones. Resources are drawn as their bounds,
 * and runs as either their area or their bounds envelope, and the drawn line parts are stored back
 * on the object as its pixel outline. A placed point is converted from real-world to pixel
 * coordinates and tested against those stored outlines. Hit-testing therefore only matches what
 * the most recent render actually drew.
 */
package com.torvibex.app.ext.catalog.overlay;

import com.torvibex.app.ext.catalog.control.ControlCenter;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupData;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunObject;
import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.orbitx.uif.viewport.standard.ViewportPropertiesUtil;
import com.torvibex.tool.setting.Settings;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Draws the catalog overlay objects on the Map2D viewport (the 2D sibling of Mapcanvas3DOverlay)
 * and turns point placements on it into table selections: each render records every drawn
 * object's outline in pixels, and clicks are hit-tested against those outlines.
 */
public final class Mapcanvas2DOverlay implements I_ViewportOverlay, PlacePointFunctionListener {

    /**
     * The shared source of overlay objects, the current selection, the display options and the
     * desktop that owns the viewport.
     */
    private ControlCenter controlCenter;
    /**
     * The point-placing function that turns clicks into pointPlaced calls while it is the
     * viewport's active function.
     */
    private PlacePointFunction placePointFunction;

    public Mapcanvas2DOverlay(ControlCenter controlCenter) {
        this.controlCenter = controlCenter;
        I_ViewportComponent viewport = controlCenter.getDesktop().getViewportComponent2D();
        // Registers this object as an overlay, so the viewport calls renderViewportOverlay on
        // every repaint.
        viewport.addOverlay(this);
        ViewportFunctionManager functionManager = controlCenter.getDesktop().getViewportFunctionManager2D();
        // This object is passed as the listener, so every placed point comes back to pointPlaced.
        placePointFunction = new PlacePointFunction(functionManager.get(0), viewport, this,
            Settings.getLanguage("catalog.select.resources.display_name", "Select Resources"), null);
        // Points, move lines and drag lines are all switched off, so a click leaves no marks of
        // its own on the map. The cursor stays the default arrow.
        placePointFunction.setDrawPoints(false);
        placePointFunction.setDrawMoveLines(false);
        placePointFunction.setDrawDragLines(false);
        placePointFunction.setActiveCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Selecting by click only works while this function is the active one. Until this is called,
     * clicks on the map go to whichever function is active.
     */
    public final void startSelecting() {
        controlCenter.getDesktop().getViewportFunctionManager2D().setActiveFunction(placePointFunction);
    }

    public final void stopSelecting() {
        ViewportFunctionManager functionManager = controlCenter.getDesktop().getViewportFunctionManager2D();
        // Pan is only activated when this function is the active one
        if (functionManager.isActiveFunction(placePointFunction)) {
            functionManager.setActiveFunction((PanFunction) functionManager.findFunction(PanFunction.class));
        }
    }

    /**
     * Reports whether clicks are currently turned into selections.
     */
    public final boolean isThisFunctionActivated() {
        return controlCenter.getDesktop().getViewportFunctionManager2D().isActiveFunction(placePointFunction);
    }

    /**
     * The three lookups hand the search to the shared utility, using the control centre's current
     * overlay objects.
     */
    public final ArrayList<MapOverlayObject> getOverlayObjectsWithMappingRunData(ArrayList<MappingRunData> list) {
        return MapcanvasOverlayUtil.getOverlayObjectsWithMappingRunData(controlCenter.getOverlayObjects(), list);
    }

    public final ArrayList<MapOverlayObject> getOverlayObjectsWithMappingRunGroupData(ArrayList<MappingRunGroupData> list) {
        return MapcanvasOverlayUtil.getOverlayObjectsWithMappingRunGroupData(controlCenter.getOverlayObjects(), list);
    }

    public final ArrayList<MapOverlayObject> getOverlayObjectsWithResourceData(ArrayList<ResourceData> list) {
        return MapcanvasOverlayUtil.getOverlayObjectsWithResourceData(controlCenter.getOverlayObjects(), list);
    }

    @Override
    public final void renderViewportOverlay(Graphics2D g2, ViewDefinition viewDefinition, TreeMap<String, Object> properties) {
        // There is nothing to draw without a system area and a CRS, because every envelope is
        // transformed into the view's CRS.
        if (!viewDefinition.hasSystemArea() || viewDefinition.getCRS() == null) {
            return;
        }
        // When the map layer is hidden, or the option to show no resources is on, nothing is
        // drawn. The previous pixel outlines are also not cleared in that case.
        if (ViewportPropertiesUtil.hiddenOnMap2D(properties) || controlCenter.showNoneResources()) {
            return;
        }
        ArrayList<MapOverlayObject> overlayObjects = controlCenter.getOverlayObjects();
        if (overlayObjects == null || overlayObjects.size() == 0) {
            return;
        }
        // The composite and stroke are saved because drawOverlayObject replaces both for each
        // object. They are restored after the loops so that later overlays draw normally.
        Composite oldComposite = g2.getComposite();
        Stroke oldStroke = g2.getStroke();
        // When only the selected objects are shown, the first loop still clears every outline but
        // draws nothing. Objects that are not selected then have no outline to hit.
        boolean showOnlySelected = controlCenter.showSelectedResources();
        for (MapOverlayObject ovObj : overlayObjects) {
            // Clearing every object first ensures that an object which is not drawn in this pass
            // keeps no outline from an earlier render.
            ovObj.clearPixelOverlay();
            // Selected objects are drawn afterwards, on top
            if (!showOnlySelected && !controlCenter.isSelectedOverlayObject(ovObj)) {
                drawOverlayObject(g2, viewDefinition, ovObj, false);
            }
        }
        // Selected objects are drawn last, with selected colouring, so they sit on top of
        // overlapping unselected objects. Their outlines are cleared again before they are
        // redrawn.
        ArrayList<MapOverlayObject> selections = controlCenter.getSelectedOverlayObjects();
        if (selections != null) {
            for (MapOverlayObject ovObj : selections) {
                ovObj.clearPixelOverlay();
                drawOverlayObject(g2, viewDefinition, ovObj, true);
            }
        }
        g2.setComposite(oldComposite);
        g2.setStroke(oldStroke);
    }

    /**
     * Draws the bounds of a resource, or the envelope (or simplified area) of each run of a run or
     * group of runs, in pixels, and keeps the drawn outline as the object's pixel overlay.
     */
    private void drawOverlayObject(Graphics2D g2d, ViewDefinition view, MapOverlayObject ovObj, boolean selected) {
        // The colour depends on the object and on whether it is selected. The lines are drawn
        // three pixels wide at half opacity, so that overlapping objects stay visible.
        g2d.setColor(MapcanvasOverlayUtil.getColor(controlCenter, ovObj, selected));
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2d.setStroke(new BasicStroke(3.0f));
        ArrayList<Coordinate> labelPoints = new ArrayList<Coordinate>();
        SPath overlayPath = new SPath(CoordinateModel.CM_2D);

        ArrayList<CRSSpatialBounds> boundsList = new ArrayList<CRSSpatialBounds>();
        ArrayList<CRSSpatialObject> areaList = new ArrayList<CRSSpatialObject>();
        // A resource contributes its own bounds. Otherwise the object is a run or a group, and
        // each of its non-null run contents contributes one shape.
        if (ovObj.getResourceData() != null) {
            boundsList.add(ovObj.getResourceData().getBounds2());
        } else {
            ArrayList<ContentMappingRunObject> contents = ovObj.getListContentRunObject();
            for (int i = 0; contents != null && i < contents.size(); i++) {
                ContentMappingRunObject content = contents.get(i);
                if (content == null) {
                    continue;
                }
                // The area envelope is used only when the run has one and the utility allows a
                // simplified trajectory for this object. In every other case the bounds envelope
                // is used, and it may be null.
                if (content.getAreaEnvelope() != null && MapcanvasOverlayUtil.canOverlaySimplifiedTrajectory(controlCenter, ovObj)) {
                    areaList.add(content.getAreaEnvelope());
                } else {
                    boundsList.add(content.getBoundsEnvelope());
                }
            }
        }
        for (CRSSpatialBounds boundsIn : boundsList) {
            if (boundsIn == null) {
                continue;
            }
            // Bounds are transformed into the view's CRS before the rectangle is built, so the
            // corners are in the same system as the view.
            SpatialBounds bounds = boundsIn.transformTo(view.getCRS()).getBounds();
            // Bounds that fail the utility's validity check for this view are skipped, so they add
            // neither lines nor label points.
            if (!MapcanvasOverlayUtil.validSpatialBounds2D(view, bounds)) {
                continue;
            }
            MapcanvasOverlayUtil.addCoordinateLabels2D(view, labelPoints, bounds);
            // Builds a closed rectangle: four edges from the minimum corner counter-clockwise back
            // to the start. For example, bounds from (0,0) to (10,5) give the path (0,0), (10,0),
            // (10,5), (0,5), (0,0).
            SPath path = new SPath(CoordinateModel.CM_2D);
            path.moveTo(new Coord2dDouble(bounds.getMinX(), bounds.getMinY()));
            path.lineTo(new Coord2dDouble(bounds.getMaxX(), bounds.getMinY()));
            path.lineTo(new Coord2dDouble(bounds.getMaxX(), bounds.getMaxY()));
            path.lineTo(new Coord2dDouble(bounds.getMinX(), bounds.getMaxY()));
            path.lineTo(new Coord2dDouble(bounds.getMinX(), bounds.getMinY()));
            addPath(g2d, view, path, overlayPath, labelPoints);
        }
        for (CRSSpatialObject areaIn : areaList) {
            // The transformed area object is cast to SpatialArea, and its path is drawn like a
            // rectangle's.
            SpatialArea area = (SpatialArea) areaIn.transformTo(view.getCRS()).getObject();
            addPath(g2d, view, area.getPath(), overlayPath, labelPoints);
        }
        // The outline is stored only when some label point was collected. Otherwise the object
        // keeps the empty outline left by the render, and clicks cannot hit it.
        if (labelPoints.size() > 0) {
            ovObj.setPixelOverlay(overlayPath);
        }
    }

    /**
     * Draws the segments of a path in pixels and adds them to the outline of the object.
     */
    private static void addPath(Graphics2D g2d, ViewDefinition view, SPath path, SPath overlayPath, ArrayList<Coordinate> labelPoints) {
        // Walks the path one straight segment at a time. Each segment becomes a pixel line part,
        // which is drawn immediately and also added to the object's outline, so the hit area
        // matches exactly what was drawn.
        LineSegmentIterator lineIterator = LineSegmentIterator.fromPath(path, 0.0);
        while (lineIterator.hasNext()) {
            LineSegment segment = lineIterator.next();
            SPart line = MapcanvasOverlayUtil.createLine2D(segment, view, labelPoints);
            g2d.draw(SPath.fromPart(line));
            overlayPath.addPart(line);
        }
    }

    @Override
    public final void pointPlaced(PlacePointFunction function, Point2D.Double realWorldCoord) {
        // The placed point is discarded at once, so points do not build up inside the function.
        function.clearPoints();
        // Clicks are ignored while the control centre reports that a process or action is running.
        if (controlCenter.busyWithProcessOrAction()) {
            return;
        }
        ViewDefinition view = controlCenter.getDesktop().getViewportComponent2D().getViewDefinition();
        Point2D.Double pixelPoint = new Point2D.Double();
        // The outlines are stored in pixels, so the real-world click is turned into a render-space
        // point before the hit test.
        view.getWorkSet().getSystemToRenderTransform().transform(realWorldCoord, pixelPoint);
        ArrayList<MapOverlayObject> clickedObjects = new ArrayList<MapOverlayObject>();
        // Every object whose outline contains the point is collected, so overlapping objects are
        // all hit at once.
        for (MapOverlayObject ovObj : controlCenter.getOverlayObjects()) {
            if (ovObj.insideArea(pixelPoint)) {
                clickedObjects.add(ovObj);
            }
        }
        // Without ctrl, the hit objects replace the selection. An empty hit passes null together
        // with false.
        if (!controlCenter.getDesktop().getKeyboardManager().getCtrlStatus()) {
            controlCenter.selectRowsInTable(clickedObjects.size() > 0 ? clickedObjects : null, clickedObjects.size() > 0);
            return;
        }
        // With ctrl, each clicked object is toggled in the selection
        ArrayList<MapOverlayObject> selectArray = new ArrayList<MapOverlayObject>();
        ArrayList<MapOverlayObject> selectedObjs = controlCenter.getSelectedOverlayObjects();
        if (selectedObjs != null) {
            selectArray.addAll(selectedObjs);
        }
        for (MapOverlayObject ovObj : clickedObjects) {
            MapOverlayObject already = null;
            for (MapOverlayObject selectedObj : selectArray) {
                // Objects are matched by their number, not by reference. For example, with
                // selection {1, 2} and clicks hitting 2 and 3, object 2 is removed and 3 is added,
                // which gives {1, 3}.
                if (selectedObj.getNumber() == ovObj.getNumber()) {
                    already = selectedObj;
                    break;
                }
            }
            if (already != null) {
                selectArray.remove(already);
            } else {
                selectArray.add(ovObj);
            }
        }
        // The toggled list becomes the new table selection, or null with false when nothing is
        // left selected.
        controlCenter.selectRowsInTable(selectArray.size() > 0 ? selectArray : null, selectArray.size() > 0);
    }

    @Override
    public final void pointDragged(PlacePointFunction function, Point fromScreenPosition, Point toScreenPosition) {
    }

    @Override
    public final void pointClicked(PlacePointFunction function) {
    }

    @Override
    public final boolean canDraggingWithLeftMouseButton(PlacePointFunction function) {
        return false;
    }
}
