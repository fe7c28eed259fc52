/*
 * Measures a vertical rectangle defined by three clicks. The first two points form a horizontal
 * base edge, because the second point takes the first point's Z. The third click supplies only a
 * height: the opposite edge is the base lifted to that Z, and the third click's X and Y are
 * ignored. Until the measurement finishes, drawMeasurement and drawOnMap2D draw a rubber-band
 * preview from the cached points and the cursor. When drawMeasurement sees three cached points, it
 * builds the rectangle in MeasureManager.INTERN_CRS, stores it in crs and area, fills the label
 * map through setLabels and asks the manager to refresh. From then on, a non-null crs switches
 * every method to the stored area, which is transformed into each viewer's CRS on demand. Handle
 * edits work in two steps: a can... method records a handle index, and the matching replace/remove
 * call consumes it.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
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
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasureArea3PointsVertical extends MeasureControl {
    /**
     * Shared manager used for unit formatting, linear-reference and Z-range info rows, the bounds
     * coordinate, attribute formulas and repaint requests.
     */
    private MeasureManager measureManager;
    /**
     * CRS the stored area is expressed in. It is set to MeasureManager.INTERN_CRS when the third
     * point completes the measurement and reset to null by clearResults; hasResults looks only at
     * this field.
     */
    private String crs;

    /**
     * Finished rectangle, stored in crs coordinates and transformed to the viewer's CRS for
     * drawing and hit tests. It is read only while crs is non-null, and handle edits may change
     * its vertex count.
     */
    private SpatialArea area;

    /**
     * Results of the measurement
     */
    private HashMap<String, String> results;

    /**
     * Reset to false by handle moves, removals and insertions so that an edited measurement counts
     * as unsaved again.
     */
    private boolean saved;

    /**
     * Index of the handle under the mouse, set by canReplaceMeasureHandle (or -1 when none) and
     * consumed later by replaceMeasureHandle.
     */
    private int handleIndex;

    /**
     * Handle index found by canRemoveMeasureHandle (-1 when none or removal is refused);
     * removeMeasureHandle does nothing while it is -1.
     */
    private int removeHandleIndex;

    /**
     * Starts with no CRS and no area, so hasResults is false and the first paints run the preview
     * path; the label map is created once here and only cleared afterwards.
     */
    public MeasureArea3PointsVertical(MeasureManager measureManager) {
        this.measureManager = measureManager;
        this.results = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        return MeasureControlType.AREA;
    }

    @Override
    public int getMeasureType() {
        return 6;
    }

    @Override
    public int getMode() {
        return 14;
    }

    /**
     * The description shown for this control is the same localized title that getTitle supplies to
     * callers without an instance.
     */
    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * Looks up the localized title under its settings key, falling back to the given English text
     * when no translation is found.
     */
    public static String getTitle() {
        return Settings
                .getLanguage("ext_panorama.measure.control.panel.title.area.3points.vertical",
                        "Squared area with 3 points vertical");
    }

    /**
     * Clicks are accepted; the third click's points are what later trigger completion inside
     * drawMeasurement.
     */
    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }

    /**
     * The what argument is not used. All state is cleared, including crs, which makes hasResults()
     * false.
     */
    @Override
    public void clearResults(int what) {
        this.crs = null;
        this.area = null;
        this.results.clear();
        this.saved = false;
    }

    /**
     * Builds the info panel rows in a fixed order: area, the manager's linear-reference rows, the
     * manager's center Z-range rows, then an error row or a default filler. The list is then
     * padded to MeasureManager.MAX_LABELS_RESULT, so the panel layout is identical whether or not
     * a result exists.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error,
                                                     boolean exactPrecision) {
        // Without a result every row is a label with an empty value; the manager helpers get true
        // here and false in the result branch, so they can emit their matching empty or filled
        // rows.
        if (!this.hasResults()) {
            ArrayList<InfoProperty> infoProperties = new ArrayList<InfoProperty>();

            infoProperties
                    .add(InfoProperty
                            .createEmpty(Settings
                                    .getLanguage(
                                            "ext_panorama.measure.control.panel.label.area.xyz",
                                            "Area XYZ")));
            measureManager.addLinearReferenceInfoProperty(infoProperties, true);
            measureManager.addCenterZRangeInfoProperty(infoProperties, true);

            // Under exact precision, a default entry takes the error row's place so the row count stays
            // the same.
            if (!exactPrecision) {
                infoProperties
                        .add(InfoProperty
                                .createEmpty(Settings
                                        .getLanguage(
                                                "ext_panorama.measure.control.panel.label.error",
                                                "Error")));
            } else {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }

            // Pads with default rows up to MAX_LABELS_RESULT; if the list already holds that many
            // or more, the loop adds nothing and nothing is trimmed.
            for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }

            return infoProperties;
        } else {
            // Formatted area text written by setLabels. The map only holds it after setLabels has
            // run since the last clear.
            String areaXYZ = this.results.get("areaXYZ");

            ArrayList<InfoProperty> infoProperties = new ArrayList<InfoProperty>();

            infoProperties
                    .add(new InfoProperty(
                            "areaXYZ",
                            Settings
                                    .getLanguage(
                                            "ext_panorama.measure.control.panel.label.area.xyz",
                                            "Area XYZ"), areaXYZ,
                            UnitManager.getSuffixUnit2(this.measureManager
                                    .getDisplayUnit())));
            measureManager.addLinearReferenceInfoProperty(infoProperties, false);
            measureManager.addCenterZRangeInfoProperty(infoProperties, false);

            if (!exactPrecision) {
                // The error value passed in by the caller is shown with three decimals and no unit
                // suffix.
                infoProperties
                        .add(new InfoProperty(
                                "errorXYZ",
                                Settings.getLanguage(
                                        "ext_panorama.measure.control.panel.label.error",
                                        "Error"), Numbers.doubleToString(error,
                                3), ""));
            } else {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }

            for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }

            return infoProperties;
        }
    }

    /**
     * Recomputes the result texts from the stored area and must only run once crs and area are
     * set. The map is cleared first so no text from a previous shape survives an edit. Every
     * handle move, removal or insertion calls this again.
     */
    @Override
    public void setLabels() {
        this.results.clear();

        // calculateAreas measures the area given in crs, using MeasureManager.INTERN_CRS as the
        // reference CRS; only element 0 of the returned array feeds the label.
        double[] areas = DrawUtil.calculateAreas(crs, area,
                MeasureManager.INTERN_CRS);

        String areaXYZString = measureManager.getUnitValue2(areas[0],
                5, false);
        this.results.put("areaXYZ", areaXYZString);

        // Hands the manager the center of the area's 3D bounding box, tagged with crs, so the
        // manager's bounds-related output follows every edit of the shape.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, area
                .getBounds().getCenter3D()));
    }

    /**
     * A result exists exactly when crs is non-null; area and the label map are assumed to have
     * been set together with it.
     */
    @Override
    public boolean hasResults() {
        if (this.crs != null)
            return true;
        else
            return false;
    }

    /**
     * Paint callback for a viewer, with three paths: draw the finished area, finish the
     * measurement once three points are cached, or draw a preview for one or two placed points.
     * Finishing happens during painting, so this method changes state as well as drawing.
     */
    @Override
    public void drawMeasurement(Graphics2D g2d,
                                ViewerComponent viewerComponent, PointMeasurement[] cachedPointMeasurements,
                                ViewerMeasurement[] viewerMeasurements, ViewProjection projection,
                                String viewCRS, OPoint3D wp, Point screenPosition, Rectangle bounds,
                                GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown,
                                boolean altDown) {
        if (this.hasResults()) {
            // The stored area stays in crs; a transformed copy is made on every paint so each
            // viewer draws it in its own CRS.
            SpatialObject object = this.area
                    .transformCRS(this.crs, viewCRS);

            DrawGraphicsUtil.drawSpatialArea(object, projection, g2d,
                    graphicAttributes.getFillAreaColor(),
                    graphicAttributes.getFillComposite(),
                    graphicAttributes.getOutlineAreaColor(),
                    graphicAttributes.getLineComposite(),
                    graphicAttributes.getOutlineAreaStroke());

            // Draws a handle image at each vertex of the transformed area; these are the same
            // vertices that the handle hit tests use.
            DrawGraphicsUtil.drawSpatialPoints(object, projection, g2d,
                    graphicAttributes.getHandler(),
                    graphicAttributes.getHandlerComposite());

            // Labels are optional; the text comes from the "areaXYZ" entry that setLabels wrote,
            // formatted through DrawUtil.getLabel.
            if (graphicAttributes.showLabels()) {
                DrawGraphicsUtil
                        .drawAreaLabel(
                                this.measureManager,
                                object,
                                projection,
                                g2d,
                                0,
                                DrawUtil.getLabel(this.measureManager,
                                        this.results, "areaXYZ", 2),
                                graphicAttributes.getTextColorLabels(),
                                graphicAttributes.getFontLabels(),
                                graphicAttributes.getFillColorLabels(),
                                graphicAttributes.getFillCompositeLabels(),
                                graphicAttributes.getOutlineColorLabels(),
                                graphicAttributes.getOutlineCompositeLabels(),
                                graphicAttributes.getOutlineStrokeLabels());
            }
        } else {
            // Completion path. It needs exactly three cached clicks, and all three must convert to
            // world positions in the view CRS; if fewer convert, control falls through to the
            // preview code below.
            if (cachedPointMeasurements.length == 3) {
                ArrayList<OPoint3D> worldPositions = DrawUtil
                        .getWorldPositions(cachedPointMeasurements, viewCRS);

                if (worldPositions.size() == 3) {
                    OPoint3D position1 = worldPositions.get(0);
                    OPoint3D position2 = worldPositions.get(1);
                    OPoint3D position3 = worldPositions.get(2);

                    // Flattens the base edge: the second point takes the first point's Z, so the
                    // base edge is horizontal.
                    position2.setZ(position1.getZ());

                    // The top corners reuse the base points' X and Y and take only the third
                    // click's Z. Example: clicks (0,0,10), (4,3,12) and (9,9,15) give a base from
                    // (0,0,10) to (4,3,10) and a top from (0,0,15) to (4,3,15), a 5 by 5 vertical
                    // rectangle.
                    OPoint3D position4 = new OPoint3D(position1.getX(),
                            position1.getY(), position3.getZ(), true);
                    OPoint3D position5 = new OPoint3D(position2.getX(),
                            position2.getY(), position3.getZ(), true);

                    // crs must be set before setLabels, which reads it; setting it also makes
                    // hasResults true, so later paints take the finished-area path.
                    this.crs = MeasureManager.INTERN_CRS;
                    // Corners are passed in ring order: base start, base end, top above base end,
                    // top above base start. The sides therefore do not cross.
                    SpatialArea spatialAreaIntern = DrawUtil
                            .createSpatialAreaFromPointTriplet(position1,
                                    position2, position5, position4);
                    // The rectangle was built in the view CRS and is converted into the internal
                    // CRS for storage, so it does not depend on the viewer it was finished in.
                    this.area = (SpatialArea) spatialAreaIntern.transformCRS(
                            viewCRS, this.crs);
                    this.setLabels();
                    // Nothing is drawn on this pass; the refresh triggers a new paint, which draws
                    // the stored area through the first branch.
                    measureManager.refresh(true);

                    return;
                }
            }

            /* Check if the measurement was finished in another viewer */

            if (this.measureManager.isMeasureIn1Viewer() == false) {
                DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(
                        viewerMeasurements, projection, g2d, screenPosition,
                        graphicAttributes.getLineColor(),
                        graphicAttributes.getLineComposite(),
                        graphicAttributes.getLineStroke(), 3);

                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(
                        viewerMeasurements, projection, g2d, bounds,
                        graphicAttributes.getHandler(),
                        graphicAttributes.getHandlerComposite());

                return;
            }

            // Preview path for one or two points placed in this viewer; with zero points nothing
            // is drawn.
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(
                    cachedPointMeasurements, viewCRS);

            if (worldPositions.size() == 1) {
                OPoint3D position1 = worldPositions.get(0);

                // wp is the world position under the cursor; when it is null, only the placed
                // point's handle is drawn.
                if (wp == null) {
                    DrawGraphicsUtil.drawSpatialPoint(position1, projection,
                            g2d, graphicAttributes.getHandler(),
                            graphicAttributes.getHandlerComposite());
                } else {
                    // The rubber-band end is a copy of the cursor position flattened to the first
                    // point's Z, which previews the horizontal base edge; copying leaves wp itself
                    // unchanged.
                    OPoint3D position2 = wp.copy(true);
                    position2.setZ(position1.getZ());

                    SpatialLine spatialLine = DrawUtil
                            .createSpatialLineFromPointPair(position1, position2);

                    DrawGraphicsUtil.drawSpatialLine(spatialLine, projection,
                            g2d, graphicAttributes.getOutlineAreaColor(),
                            graphicAttributes.getLineComposite(),
                            graphicAttributes.getOutlineAreaStroke());

                    DrawGraphicsUtil.drawSpatialPoints(spatialLine, projection,
                            g2d, graphicAttributes.getHandler(),
                            graphicAttributes.getHandlerComposite());
                }
            } else if (worldPositions.size() == 2) {
                OPoint3D position1 = worldPositions.get(0);
                OPoint3D position2 = worldPositions.get(1);
                // Same flattening as at completion, so the previewed base matches what the third
                // click will produce.
                position2.setZ(position1.getZ());

                if (wp == null) {
                    SpatialLine spatialLine = DrawUtil
                            .createSpatialLineFromPointPair(position1, position2);

                    DrawGraphicsUtil.drawSpatialLine(spatialLine, projection,
                            g2d, graphicAttributes.getOutlineAreaColor(),
                            graphicAttributes.getLineComposite(),
                            graphicAttributes.getOutlineAreaStroke());

                    DrawGraphicsUtil.drawSpatialPoints(spatialLine, projection,
                            g2d, graphicAttributes.getHandler(),
                            graphicAttributes.getHandlerComposite());
                } else {
                    // The cursor contributes only its Z, previewing the top edge above the base at
                    // the height the third click would set; the cursor's X and Y are ignored.
                    OPoint3D position3 = new OPoint3D(position1.getX(),
                            position1.getY(), wp.getZ(), true);

                    OPoint3D position4 = new OPoint3D(position2.getX(),
                            position2.getY(), wp.getZ(), true);

                    // Same corner order as at completion, so the preview and the final area have
                    // the same outline.
                    SpatialArea spatialArea = DrawUtil
                            .createSpatialAreaFromPointTriplet(position1,
                                    position2, position4, position3);

                    DrawGraphicsUtil.drawSpatialArea(spatialArea, projection,
                            g2d, graphicAttributes.getFillAreaColor(),
                            graphicAttributes.getFillComposite(),
                            graphicAttributes.getOutlineAreaColor(),
                            graphicAttributes.getLineComposite(),
                            graphicAttributes.getOutlineAreaStroke());

                    DrawGraphicsUtil.drawSpatialPoints(spatialArea, projection,
                            g2d, graphicAttributes.getHandler(),
                            graphicAttributes.getHandlerComposite());
                }
            }
        }
    }

    /**
     * Null until the measurement completes and again after clearResults.
     */
    @Override
    public String getCRS() {
        return this.crs;
    }

    /**
     * The measurement cannot be stopped early; it ends only when the third point completes it in
     * drawMeasurement.
     */
    @Override
    public boolean canStopMeasurement() {
        return false;
    }

    /**
     * Reports that measuring on the 2D map is not offered, although drawOnMap2D still draws the
     * finished area and previews there.
     */
    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measureMap2Actions) {
    }

    /**
     * 2D-map counterpart of drawMeasurement, working in the map's CRS and drawing through the
     * affine transform. Unlike drawMeasurement it never finishes the measurement; with one or two
     * points it only draws previews.
     */
    @Override
    public void drawOnMap2D(Graphics2D g2d,
                            PointMeasurement[] cachedPointMeasurements, ViewDefinition map2D,
                            AffineTransform at, OPoint3D wp,
                            GraphicAttributes graphicAttributes) {
        if (this.hasResults()) {
            // The stored area is transformed into the map's CRS on every call, as in the viewer
            // paint.
            SpatialObject object = this.area
                    .transformCRS(this.crs, map2D.getCRS());

            DrawGraphicsUtil.drawSpatialAreaOnMap2D(object, at, g2d,
                    graphicAttributes.getFillAreaColor(),
                    graphicAttributes.getFillComposite(),
                    graphicAttributes.getOutlineAreaColor(),
                    graphicAttributes.getLineComposite(),
                    graphicAttributes.getOutlineAreaStroke());

            DrawGraphicsUtil.drawSpatialObjectOnMap2D(object, at, g2d,
                    graphicAttributes.getHandler(),
                    graphicAttributes.getHandlerComposite());
        } else {
            // Points are converted into the map CRS; the number of points that convert picks the
            // preview shape, and zero or more than two draws nothing.
            ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(
                    cachedPointMeasurements, map2D.getCRS());

            if (worldPositions.size() == 1) {
                OPoint3D position1 = worldPositions.get(0);

                if (wp == null) {
                    DrawGraphicsUtil.drawSpatialPointOnMap2D(position1, at, g2d,
                            graphicAttributes.getHandler(),
                            graphicAttributes.getHandlerComposite());
                } else {
                    // Rubber-band end: a copy of the cursor flattened to the first point's Z,
                    // leaving wp unchanged.
                    OPoint3D position2 = wp.copy(true);
                    position2.setZ(position1.getZ());

                    SpatialLine spatialLine = DrawUtil
                            .createSpatialLineFromPointPair(position1, position2);

                    DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, at, g2d,
                            graphicAttributes.getOutlineAreaColor(),
                            graphicAttributes.getLineComposite(),
                            graphicAttributes.getOutlineAreaStroke());

                    DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialLine, at, g2d,
                            graphicAttributes.getHandler(),
                            graphicAttributes.getHandlerComposite());
                }
            } else if (worldPositions.size() == 2) {
                OPoint3D position1 = worldPositions.get(0);
                OPoint3D position2 = worldPositions.get(1);

                if (wp == null) {
                    SpatialLine spatialLine = DrawUtil
                            .createSpatialLineFromPointPair(position1, position2);

                    DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, at, g2d,
                            graphicAttributes.getOutlineAreaColor(),
                            graphicAttributes.getLineComposite(),
                            graphicAttributes.getOutlineAreaStroke());

                    DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialLine, at, g2d,
                            graphicAttributes.getHandler(),
                            graphicAttributes.getHandlerComposite());
                } else {
                    // With a cursor, the rectangle is built as in drawMeasurement: flattened base,
                    // then top corners at the cursor's Z.
                    position2.setZ(position1.getZ());
                    OPoint3D position3 = new OPoint3D(position1.getX(),
                            position1.getY(), wp.getZ(), true);

                    OPoint3D position4 = new OPoint3D(position2.getX(),
                            position2.getY(), wp.getZ(), true);

                    SpatialArea spatialArea = DrawUtil
                            .createSpatialAreaFromPointTriplet(position1,
                                    position2, position4, position3);

                    DrawGraphicsUtil.drawSpatialAreaOnMap2D(spatialArea, at, g2d,
                            graphicAttributes.getFillAreaColor(),
                            graphicAttributes.getFillComposite(),
                            graphicAttributes.getOutlineAreaColor(),
                            graphicAttributes.getLineComposite(),
                            graphicAttributes.getOutlineAreaStroke());

                    DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialArea, at, g2d,
                            graphicAttributes.getHandler(),
                            graphicAttributes.getHandlerComposite());
                }
            }
        }
    }

    /**
     * Returns the finished area converted from crs into the requested CRS, or null before
     * completion.
     */
    @Override
    public SpatialObject getSpatialObject(String viewTargetCRS) {
        if (this.hasResults()) {
            return DrawUtil.getSpatialAreaFromSpatialArea(this.area, this.crs,
                    viewTargetCRS);
        } else {
            return null;
        }
    }

    /**
     * This control has no secondary spatial object, so null is returned for every type.
     */
    @Override
    public SpatialObject getSpatialObject2(int type, String viewTargetCRS) {
        return null;
    }

    /**
     * List form of the finished area in the target CRS; the type argument is not used, and null is
     * returned before completion.
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type,
                                                      String viewTargetCRS) {
        if (this.hasResults()) {
            return DrawUtil.getListSpatialAreaFromSpatialArea(this.area,
                    this.crs, viewTargetCRS);
        } else {
            return null;
        }
    }

    /**
     * No detected features are produced by this measurement.
     */
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    /**
     * A measurement spread across viewers is complete once at least three viewer measurements
     * exist, matching the three clicks this shape needs.
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(
            List<ViewerMeasurement> viewerMeasurements) {
        if (viewerMeasurements.size() >= 3)
            return true;
        else
            return false;
    }

    /**
     * Resets handleIndex to -1 first, so a failed or result-less check never leaves an earlier
     * index for replaceMeasureHandle to use.
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent,
                                           ViewerMeasurement[] viewerMeasurements, MouseEvent event) {
        this.handleIndex = -1;

        if (this.hasResults() == false) {
            return false;
        }

        String viewTargetCRS = viewerComponent.getMapViewer().getViewCRS();

        // The hit test runs against the area in the viewer's CRS, because the mouse event is in
        // that viewer's screen space.
        SpatialObject transformedSpatialArea = this.area.transformCRS(this.crs,
                viewTargetCRS);

        this.handleIndex = DrawUtil.hasMeasureHandle(transformedSpatialArea,
                viewerComponent, event);

        if (this.handleIndex == -1)
            return false;
        else
            return true;
    }

    /**
     * Moves the vertex found by the preceding canReplaceMeasureHandle call to the mouse point; the
     * caller must run that check first, because this method reuses handleIndex as is.
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent,
                                     ViewerMeasurement[] viewerMeasurements, MouseEvent event) {
        if (this.hasResults() == false) {
            return;
        }

        DrawUtil.replaceMeasureHandle(this.handleIndex, this.area,
                this.crs, viewerComponent, event.getPoint());

        // Any edit makes the measurement unsaved and recomputes the area label, so the displayed
        // value follows the moved vertex.
        this.saved = false;

        this.setLabels();
    }

    /**
     * Resets removeHandleIndex first. Removal is refused when listCoordinates returns three or
     * fewer entries, so removals cannot shrink the outline below that size.
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent,
                                          MouseEvent event) {
        this.removeHandleIndex = -1;

        if (this.hasResults() == false) {
            return false;
        }

        if (this.area.listCoordinates().length <= 3) {
            return false;
        }

        String viewTargetCRS = viewerComponent.getMapViewer().getViewCRS();

        SpatialObject transformedSpatialArea = this.area.transformCRS(this.crs,
                viewTargetCRS);

        this.removeHandleIndex = DrawUtil.hasMeasureHandle(
                transformedSpatialArea, viewerComponent, event);

        if (this.removeHandleIndex == -1)
            return false;
        else
            return true;
    }

    /**
     * Uses the index recorded by canRemoveMeasureHandle and does nothing while it is -1.
     */
    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent,
                                    MouseEvent event) {
        if (this.hasResults() == false || this.removeHandleIndex == -1) {
            return;
        }

        // DrawUtil returns the shortened outline, which replaces the stored area; it stays in crs.
        this.area = (SpatialArea) DrawUtil.removeMeasureHandle(
                this.removeHandleIndex, this.area, false);

        this.saved = false;

        this.setLabels();
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(
            List<PointMeasurement> pointMeasurements) {
        return false;
    }

    /**
     * Tests, in the viewer's CRS, whether the mouse is over an edge of the finished area; always
     * false before completion.
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent viewerComponent,
                                    ViewerMeasurement[] viewerMeasurements, MouseEvent event) {
        if (this.hasResults() == false) {
            return false;
        }

        String viewTargetCRS = viewerComponent.getMapViewer().getViewCRS();

        SpatialObject transformedSpatialArea = this.area.transformCRS(this.crs,
                viewTargetCRS);

        return DrawUtil.aboveLineSegment(transformedSpatialArea,
                viewerComponent, event);
    }

    /**
     * Inserts a vertex on the edge under the mouse. DrawUtil returns null when no point was added,
     * in which case the area, saved flag and labels stay unchanged.
     */
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer,
                                                ViewerMeasurement[] viewerMeasurements, MouseEvent event) {
        if (this.hasResults() == false) {
            return false;
        }

        SpatialObject spatialArea = DrawUtil.addPointWhenAboveLineSegment(this.area, this.crs, this.measureManager, mapViewer, event, false);

        if (spatialArea == null) {
            return false;
        }

        this.area = (SpatialArea) spatialArea;

        this.saved = false;

        this.setLabels();

        return true;
    }

    /**
     * Marks the current result as saved until the next handle move, removal or insertion resets
     * the flag.
     */
    @Override
    public void setSaved() {
        this.saved = true;
    }

    @Override
    public boolean isSaved() {
        return this.saved;
    }

    /**
     * Externally supplied shapes are ignored; the area only comes from the three clicks and later
     * handle edits.
     */
    @Override
    public void setNewSpatialObject(String crs, SpatialObject spatialObject) {

    }

    /**
     * Changed measure options do not affect this control; labels are recomputed only by setLabels
     * calls.
     */
    @Override
    public void changedMeasureOptions() {

    }

    /**
     * No display box is kept, so callers always get null and setDisplayBox has no effect.
     */
    @Override
    public SpatialBox getDisplayBox(String crs) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox spatialBox) {
    }

    /**
     * Point-cloud selection is not offered by this measurement, so the call does nothing.
     */
    @Override
    public void createPointCloudSelection() {

    }

    /**
     * No display handles or pixel points are supplied for any viewer; null is returned.
     */
    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    /**
     * Maps attribute ids to values computed fresh from the stored area on every call; nothing is
     * cached. Ids with a null branch, and any id not listed, yield null, and everything yields
     * null before completion.
     */
    @Override
    public Double getAttributeFormula(int id, String targetCRS,
                                      MapViewer mapViewer) {

        if (this.hasResults() == false) {
            return null;
        }

        // Attribute ids that this measurement does not provide return null
        if (id == 11) {
            // Ids 11 to 13 give X, Y and Z of vertex 0 converted from crs into targetCRS. Ids 21
            // to 23 do the same for vertex 1.
            return new Double(DisplayCRSUtil.getPointX(this.crs,
                    DrawUtil.getPositionIndex(this.area, 0), targetCRS));
        } else if (id == 12) {
            return new Double(DisplayCRSUtil.getPointY(this.crs,
                    DrawUtil.getPositionIndex(this.area, 0), targetCRS));
        } else if (id == 13) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 0), targetCRS));
        } else if (id == 17) {
            // Ground height is taken from the map viewer using vertex 0's Z in targetCRS; the
            // helper's Double is returned as is, without wrapping.
            return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil
                    .getPointZ(this.crs, DrawUtil.getPositionIndex(this.area,
                            0), targetCRS));
        } else if (id == 21) {
            return new Double(DisplayCRSUtil.getPointX(this.crs,
                    DrawUtil.getPositionIndex(this.area, 1), targetCRS));
        } else if (id == 22) {
            return new Double(DisplayCRSUtil.getPointY(this.crs,
                    DrawUtil.getPositionIndex(this.area, 1), targetCRS));
        } else if (id == 23) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 1), targetCRS));
        } else if (id == 27) {
            return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil
                    .getPointZ(this.crs, DrawUtil.getPositionIndex(this.area,
                            1), targetCRS));
        } else if (id == 31) {
            return null;
        } else if (id == 32) {
            return null;
        } else if (id == 33) {
            return null;
        } else if (id == 34) {
            return null;
        } else if (id == 35) {
            return null;
        } else if (id == 41) {
            // Ids 41 to 43 pick elements 0 to 2 of the lengths array; the array is recomputed for
            // each request.
            return new Double(DrawUtil.calculateLengths(this.crs, this.area,
                    MeasureManager.INTERN_CRS)[0]);
        } else if (id == 42) {
            return new Double(DrawUtil.calculateLengths(this.crs, this.area,
                    MeasureManager.INTERN_CRS)[1]);
        } else if (id == 43) {
            return new Double(DrawUtil.calculateLengths(this.crs, this.area,
                    MeasureManager.INTERN_CRS)[2]);
        } else if (id == 51) {
            // Ids 51 and 52 pick elements 0 and 1 of the areas array, the first being the value
            // setLabels shows.
            return new Double(DrawUtil.calculateAreas(this.crs, this.area,
                    MeasureManager.INTERN_CRS)[0]);
        } else if (id == 52) {
            return new Double(DrawUtil.calculateAreas(this.crs, this.area,
                    MeasureManager.INTERN_CRS)[1]);
        } else if (id == 61) {
            return null;
        } else if (id == 62) {
            return null;
        } else if (id == 63) {
            return null;
        } else if (id == 64) {
            return null;
        } else if (id == 65) {
            return null;
        } else if (id == 67) {
            // Ids 67 and 76 to 82 are answered by the manager's linear-reference and center
            // Z-range values, not from this area.
            return this.measureManager.getLinearReferenceAttributeFormulaLength();
        } else if (id == 68) {
            return null;
        } else if (id == 69) {
            return null;
        } else if (id == 70) {
            return null;
        } else if (id == 71) {
            return null;
        } else if (id == 72) {
            return null;
        } else if (id == 73) {
            return null;
        } else if (id == 74) {
            return null;
        } else if (id == 75) {
            return null;
        } else if (id == 76) {
            return this.measureManager
                    .getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (id == 77) {
            return this.measureManager
                    .getLinearReferenceAttributeFormulaDistanceXY();
        } else if (id == 78) {
            return this.measureManager
                    .getLinearReferenceAttributeFormulaDistanceZ();
        } else if (id == 79) {
            return this.measureManager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (id == 80) {
            return this.measureManager.getCenterZRangeAttributeFormula();
        } else if (id == 81) {
            return this.measureManager.getCenterZMinAttributeFormula();
        } else if (id == 82) {
            return this.measureManager.getCenterZMaxAttributeFormula();
        } else if (id == 83) {
            return null;
        } else if (id == 84) {
            return null;
        } else if (id == 85) {
            return null;
        } else if (id == 86) {
            return null;
        } else if (id == 87) {
            return null;
        } else if (id == 88) {
            return null;
        } else if (id == 89) {
            return null;
        } else if (id == 90) {
            return null;
        } else if (id == 91) {
            return null;
        } else if (id == 92) {
            return null;
        } else if (id == 93) {
            return null;
        } else if (id == 94) {
            return null;
        } else if (id == 95) {
            return null;
        } else if (id == 96) {
            return null;
        } else if (id == 97) {
            return null;
        } else if (id == 98) {
            return null;
        } else if (id == 99) {
            return null;
        } else if (id == 100) {
            return null;
        } else if (id == 101) {
            return null;
        } else if (id == 102) {
            return null;
        } else if (id == 103) {
            return null;
        } else if (id == 104) {
            return null;
        } else if (id == 105) {
            return null;
        } else if (id == 106) {
            return null;
        } else if (id == 107) {
            return null;
        } else if (id == 108) {
            return null;
        } else if (id == 109) {
            return null;
        } else if (id == 110) {
            return null;
        } else if (id == 111) {
            return null;
        } else if (id == 112) {
            return null;
        } else if (id == 113) {
            return null;
        } else if (id == 114) {
            return null;
        } else if (id == 115) {
            return null;
        } else if (id == 116) {
            return null;
        } else if (id == 117) {
            return null;
        } else if (id == 118) {
            return null;
        } else if (id == 119) {
            // Ids 119 to 136 give the Z of vertex id minus 117 in targetCRS; for example id 119
            // reads vertex 2, id 120 vertex 3 and id 136 vertex 19.
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 2), targetCRS));
        } else if (id == 120) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 3), targetCRS));
        } else if (id == 121) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 4), targetCRS));
        } else if (id == 122) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 5), targetCRS));
        } else if (id == 123) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 6), targetCRS));
        } else if (id == 124) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 7), targetCRS));
        } else if (id == 125) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 8), targetCRS));
        } else if (id == 126) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 9), targetCRS));
        } else if (id == 127) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 10), targetCRS));
        } else if (id == 128) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 11), targetCRS));
        } else if (id == 129) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 12), targetCRS));
        } else if (id == 130) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 13), targetCRS));
        } else if (id == 131) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 14), targetCRS));
        } else if (id == 132) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 15), targetCRS));
        } else if (id == 133) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 16), targetCRS));
        } else if (id == 134) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 17), targetCRS));
        } else if (id == 135) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 18), targetCRS));
        } else if (id == 136) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs,
                    DrawUtil.getPositionIndex(this.area, 19), targetCRS));
        } else if (id == 138) {
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns null for every id, with or without a result.
     */
    @Override
    public Integer getAttributeFormulaInt(int id) {
        if (this.hasResults() == false) {
            return null;
        }

        if (id == 137) {
            return null;
        } else {
            return null;
        }
    }

    /**
     * No measure attribute function list is provided; null is returned.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        return null;
    }
}
