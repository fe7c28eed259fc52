/*
 * Places a box on the last picked point, sized from the chosen model symbol or else from the
 * manager's object sizes, and keeps it as a SpatialBoxObject together with a model symbol
 * placement under one fixed id. The box is created inside drawMeasurement. Later changes come
 * through setDisplayBox or setNewSpatialObject, and each of these sets crs to INTERN_CRS,
 * recomputes the labels and places the symbol again. clearResults removes the placement before the
 * base class clears its state. The static helpers draw stored boxes as wire frames and use the
 * pixel rectangle around the object's coordinates for hotspots, hover and hit tests in both the 3D
 * view and the 2D map.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlType;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.orbitx.uif.viewer.measure2.model.SpatialBoxObject;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Box of a 3D model (mode 51): one click places a box with the size of the chosen model (or the
 * object sizes of the graphic attributes) standing on the clicked point. The box is then edited
 * with the box handles (DragBoxHandle through the manager) and shows the model symbol.
 */
public class MeasureModelBox extends BasicMeasureControl {

    /**
     * One fixed id is used for every placement of this control, so the removal in clearResults
     * targets the placement that updatePlacement added.
     */
    private static final String PLACEMENT_ID = "measure_model_box";

    /**
     * Null while there is no result. getResult and setResult convert it to and from a
     * SpatialObject in INTERN_CRS.
     */
    private SpatialBoxObject boxObject;

    public MeasureModelBox(MeasureManager measureManager) {
        super(measureManager);
    }

    @Override
    public int getType() {
        return MeasureControlType.BOX;
    }

    @Override
    public int getMeasureType() {
        return SpatialBox.TYPE;
    }

    @Override
    public int getMode() {
        return 51;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.model_box", "3D Object");
    }

    @Override
    protected SpatialObject getResult() {
        return boxObject == null ? null : boxObject.getSpatialObject(MeasureManager.INTERN_CRS);
    }

    @Override
    protected void setResult(SpatialObject result) {
        boxObject = result == null ? null : SpatialBoxObject.getSpatialBoxObject(MeasureManager.INTERN_CRS, result);
    }

    @Override
    protected boolean accepts(SpatialObject spatialObject) {
        // Every object is let through, and the conversion to a box is left to setResult.
        return true;
    }

    @Override
    public void setNewSpatialObject(String sourceCRS, SpatialObject spatialObject) {
        // The old result and its placement are cleared first, so a null object or one that cannot
        // be turned into a box leaves no result at all.
        clearResults(-1);
        if (spatialObject == null) {
            return;
        }
        SpatialBoxObject box = SpatialBoxObject.getSpatialBoxObject(sourceCRS, spatialObject);
        if (box == null) {
            // If the plain box conversion gives null, the annotations conversion is tried as a
            // fallback.
            box = SpatialBoxObject.getSpatialBoxObjectAnnotations(sourceCRS, spatialObject);
        }
        if (box != null) {
            // crs is set to INTERN_CRS, the CRS that getResult and setResult use for the box
            // object.
            crs = MeasureManager.INTERN_CRS;
            boxObject = box;
            // Labels are computed before the symbol is placed, and nothing happens when neither
            // conversion succeeded.
            setLabels();
            updatePlacement();
        }
    }

    @Override
    public void clearResults(int what) {
        // The placement is removed while boxObject is still set and only if a box exists, then the
        // base class clears the rest.
        if (boxObject != null) {
            measureManager.getMeasureModelManager().removeSymbolPlacement(measureManager.getGLViewer(), PLACEMENT_ID);
        }
        super.clearResults(what);
    }

    private String resourceId() {
        return measureManager.getMeasureGraphicAttributes().getGraphicAttributes().getModelResourceId();
    }

    /** Shows the model symbol in the box of the measurement. */
    private void updatePlacement() {
        MapViewer viewer = measureManager.getGLViewer();
        String resourceId = resourceId();
        // Nothing is placed without a GL viewer, a model resource id, a box or a view CRS. Without
        // a resource id only the wire frame is drawn.
        if (viewer == null || resourceId == null || boxObject == null || viewer.getViewCRS() == null) {
            return;
        }
        // The box is transformed into the viewer's CRS once, and that same box is used both to add
        // the placement and to set its transform.
        SpatialBox viewBox = boxObject.getTransformedSpatialBox(viewer.getViewCRS());
        measureManager.getMeasureModelManager().addSymbolPlacement(viewer, viewBox, resourceId, PLACEMENT_ID);
        measureManager.getMeasureModelManager().setTransform(viewBox, PLACEMENT_ID);
    }

    /** Half sizes of a new box: from the model symbol, else from the object sizes (metres). */
    private OPoint3D newBoxHalfSize(MapViewer viewer) {
        String resourceId = resourceId();
        if (resourceId != null) {
            // The size is taken from the model symbol first, and a null size falls through to the
            // object sizes.
            OPoint3D half = measureManager.getMeasureModelManager().getSizeSpatialBox(viewer, resourceId);
            if (half != null) {
                return half;
            }
        }
        // Each value is half of the manager's object length, width or height, in that X, Y, Z
        // order.
        return new OPoint3D(half(measureManager.getObjectLength()), half(measureManager.getObjectWidth()), half(measureManager.getObjectHeight()), true);
    }

    private static double half(String size) {
        try {
            // A comma is accepted as the decimal separator. For example, "2,5" becomes 2.5 and
            // returns 1.25.
            double value = Double.parseDouble(size.trim().replace(',', '.'));
            return value > 0 ? value / 2.0 : 0.5;
        } catch (Exception e) {
            // A null, unparsable, zero or negative size gives 0.5, which makes a side of 1. A null
            // size throws in trim, and that exception is caught here as well.
            return 0.5;
        }
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
        // The rows are shared by the empty and the filled panel, so both list the same keys in the
        // same order.
        String[][] rows = {{"length", "Length"}, {"width", "Width"}, {"height", "Height"}, {"volume", "Volume"}};
        if (!hasResults()) {
            properties.add(InfoProperty.createEmpty(label("x", "X")));
            properties.add(InfoProperty.createEmpty(label("y", "Y")));
            properties.add(InfoProperty.createEmpty(label("z", "Z")));
            for (String[] row : rows) {
                properties.add(InfoProperty.createEmpty(label(row[0], row[1])));
            }
            return finishProperties(properties, true, precision, exactPrecision);
        }
        // The coordinate rows show the box centre.
        addCoordinateProperties(properties, boxObject.getSpatialBox().getBoxCenterPoint());
        for (String[] row : rows) {
            // Volume uses the cubic suffix of the display unit, and the three sides use the linear
            // suffix.
            String unit = row[0].equals("volume")
                    ? com.torvibex.orbitx.uif.util.unit.UnitManager.getSuffixUnit3(measureManager.getDisplayUnit()) : unitSuffix();
            properties.add(new InfoProperty(row[0], label(row[0], row[1]), labels.get(row[0]), unit));
        }
        return finishProperties(properties, false, precision, exactPrecision);
    }

    @Override
    public void setLabels() {
        labels.clear();
        if (!hasResults()) {
            return;
        }
        // Each label is a text formatted through the box object with the manager. The bounds
        // coordinate is set to the box's bounds centre.
        labels.put("length", boxObject.getBaseline1(measureManager));
        labels.put("width", boxObject.getBaseline2(measureManager));
        labels.put("height", boxObject.getHeight(measureManager));
        labels.put("volume", boxObject.getVolume(measureManager));
        measureManager.setBoundsCoordinate(boxObject.getBoundsCenter());
    }

    @Override
    public void drawMeasurement(Graphics2D g, ViewerComponent viewer, PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] viewerMeasurements, ViewProjection projection, String displayCRS,
                                OPoint3D mouseWorld, Point mouse, Rectangle clip, GraphicAttributes attributes,
                                boolean ctrlDown, boolean shiftDown, boolean altDown) {
        // Once a box exists it is only drawn, and the early return stops a second box from being
        // created.
        if (hasResults()) {
            boxObject.drawBoxObjectOn3DView(measureManager, g, viewer, projection, displayCRS, attributes, labels);
            return;
        }
        boolean ready = measureManager.isMeasureIn1Viewer() || DrawUtil.measureIn2ViewersOK(measureManager, viewerMeasurements, pointMeasurements);
        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasurements, displayCRS);
        if (ready && positions.size() >= 1) {
            // The last pick is the base point. The centre is raised by the half height so the box
            // stands on it: a base Z of 100 with a half height of 1.5 gives a centre Z of 101.5,
            // and the box spans 100 to 103.
            OPoint3D base = positions.get(positions.size() - 1);
            OPoint3D half = newBoxHalfSize(viewer.getMapViewer());
            SpatialBox box = new SpatialBox(displayCRS, new OPoint3D(base.getX(), base.getY(), base.getZ() + half.getZ(), true),
                    half.getX(), half.getY(), half.getZ());
            crs = MeasureManager.INTERN_CRS;
            boxObject = new SpatialBoxObject(box);
            // The new box is marked unsaved, then its labels and symbol placement are updated
            // before the views are refreshed.
            saved = false;
            setLabels();
            updatePlacement();
            measureManager.refresh(true);
            return;
        }
        if (!measureManager.isMeasureIn1Viewer()) {
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, projection, g, clip, attributes.getHandler(), attributes.getHandlerComposite());
        } else if (mouseWorld != null) {
            // In one viewer only a handle image follows the mouse until the click.
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(mouseWorld, projection, g, clip, attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return true;
    }

    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasurements, ViewDefinition view, AffineTransform at,
                            OPoint3D mouse2D, GraphicAttributes attributes) {
        if (hasResults()) {
            boxObject.drawBoxObjectOnMap2D(g, view, at, attributes);
        }
    }

    @Override
    public SpatialObject getSpatialObject(String crsDest) {
        // A null target CRS falls back to crs, which is INTERN_CRS once a box exists. The two
        // methods that follow do the same.
        return hasResults() ? boxObject.getSpatialObject(crsDest != null ? crsDest : crs) : null;
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String crsDest) {
        return hasResults() ? boxObject.getSpatialObject2(type, crsDest != null ? crsDest : crs) : null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crsDest) {
        return hasResults() ? boxObject.getSpatialObjects(type, crsDest != null ? crsDest : crs) : null;
    }

    /** The box is edited with the box handles, not with the point handles. */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] vms, MouseEvent e) {
        return false;
    }

    @Override
    public SpatialBox getDisplayBox(String viewCRS) {
        // The box handles get the box transformed into the requested view CRS, or null when there
        // is no box.
        return hasResults() ? boxObject.getTransformedSpatialBox(viewCRS) : null;
    }

    @Override
    public void setDisplayBox(SpatialBox box) {
        // A null box is ignored and the current box is kept.
        if (box == null) {
            return;
        }
        crs = MeasureManager.INTERN_CRS;
        // A dragged box replaces the stored one completely and is marked unsaved, and its labels
        // and placement follow it.
        boxObject = new SpatialBoxObject(box);
        saved = false;
        setLabels();
        updatePlacement();
    }

    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return hasResults() ? boxObject.getDisplayHandles(viewerId) : null;
    }

    @Override
    public Double getAttributeFormula(int code, String propertyCRS, MapViewer viewer) {
        return hasResults() ? boxObject.getAttributeFormula(measureManager, code, propertyCRS, viewer) : null;
    }

    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        return MeasureManager.getMeasureAttributeFunctions(15);
    }

    // -------------------------------------------------------------------------------------------
    // Annotation drawing: the wire frame of the box (the model itself is a symbol placement).
    // -------------------------------------------------------------------------------------------

    private static SpatialBounds pixelBounds(SpatialObject so, ViewProjection projection, AffineTransform at) {
        // With a projection the points are projected for the 3D view, and otherwise they go
        // through the map transform. Points that cannot be projected are skipped, and the result
        // is null if none can be.
        if (so == null) {
            return null;
        }
        SpatialBounds bounds = null;
        for (Coordinate c : so.listCoordinates()) {
            OPoint3D world = OPoint3D.fromCoordinate(c, true);
            double x, y;
            if (projection != null) {
                OPoint3D pixel = DrawUtil.getPixel(projection, world);
                if (pixel == null) {
                    continue;
                }
                x = pixel.getX();
                y = pixel.getY();
            } else {
                Point2D.Double pixel = DrawUtil.transformPosition(world, at);
                x = pixel.getX();
                y = pixel.getY();
            }
            // The rectangle grows to hold each point. For example, pixels (10, 5) and (30, 2) give
            // (10, 2) to (30, 5).
            bounds = bounds == null ? SpatialBounds.fromXY(x, y, x, y)
                    : SpatialBounds.fromXY(Math.min(bounds.getMinX(), x), Math.min(bounds.getMinY(), y),
                    Math.max(bounds.getMaxX(), x), Math.max(bounds.getMaxY(), y));
        }
        return bounds;
    }

    private static void finish(Graphics2D g, SpatialBounds bounds, GraphicAttributes attributes, boolean highlight,
                               DisplayHotspotHandler handler, String category, DisplayHotspotList hotspots, Point tooltip) {
        // Without bounds, which means no point could be projected, no hover outline, hotspot,
        // tooltip or label is drawn.
        if (bounds == null) {
            return;
        }
        if (highlight) {
            DrawGraphicsUtil.drawHoverBounds(g, bounds);
        }
        if (hotspots != null) {
            hotspots.add(DrawUtil.getDisplayHotspotWithBounds(handler, category, bounds));
        }
        if (tooltip != null) {
            DrawGraphicsUtil.drawTooltipWithPoint(g, tooltip, attributes);
        }
        if (attributes.hasHyperlinkLabel()) {
            DrawGraphicsUtil.drawLabelPoint(g, bounds, attributes.getHyperlinkLabel(), attributes);
        }
    }

    public static void drawSpatialObject(MeasureManager manager, Graphics2D g, ViewerComponent viewer, ViewProjection projection,
                                         SpatialObject so, Rectangle clip, GraphicAttributes attributes, boolean highlight,
                                         DisplayHotspotHandler handler, String category, DisplayHotspotList hotspots, Point tooltip) {
        // The stored object is converted into a box in the projection's CRS, and nothing is drawn
        // if that fails.
        SpatialBoxObject box = SpatialBoxObject.getSpatialBoxObject(projection.getCRS(), so);
        if (box == null) {
            return;
        }
        // Each line object returned for type 5 is drawn as a separate segment of the wire frame.
        for (SpatialObject line : box.getSpatialObjects(5, projection.getCRS())) {
            DrawGraphicsUtil.drawSpatialLine(line, projection, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
        }
        SpatialBounds bounds = pixelBounds(so, projection, null);
        // The wire frame is always drawn, but hover, hotspot, tooltip and label are only added
        // when the pixel rectangle meets the clip.
        if (bounds != null && (clip == null || clip.intersects(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX() - bounds.getMinX(), bounds.getMaxY() - bounds.getMinY()))) {
            finish(g, bounds, attributes, highlight, handler, category, hotspots, tooltip);
        }
    }

    public static boolean cursorSpatialObject(ViewProjection projection, OPoint3D viewPosition, SpatialObject so, Point mouse) {
        // The hit area is the whole pixel rectangle around all coordinates, so a point inside that
        // rectangle but outside the projected box still counts.
        if (so == null || mouse == null || !DrawUtil.canHovering(viewPosition, so)) {
            return false;
        }
        SpatialBounds bounds = pixelBounds(so, projection, null);
        return bounds != null && bounds.containsXY(mouse.getX(), mouse.getY());
    }

    public static void drawSpatialObjectOnMap2D(MeasureManager manager, Graphics2D g, AffineTransform at, String crs,
                                                SpatialObject so, SpatialBounds visible, GraphicAttributes attributes,
                                                boolean highlight, String category, DisplayHotspotList hotspots, Point tooltip) {
        // Without a map CRS no box can be built and nothing is drawn.
        SpatialBoxObject box = crs == null ? null : SpatialBoxObject.getSpatialBoxObject(crs, so);
        if (box == null) {
            return;
        }
        for (SpatialObject line : box.getSpatialObjects(5, crs)) {
            DrawGraphicsUtil.drawSpatialLineOnMap2D(line, at, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
        }
        // No hotspot handler is passed on the map, so the hotspot is built with a null handler.
        finish(g, pixelBounds(so, null, at), attributes, highlight, null, category, hotspots, tooltip);
    }

    public static boolean cursorSpatialObjectOnMap2D(AffineTransform at, OPoint3D viewPosition, SpatialObject so, Point mouse) {
        // Unlike the 3D test, this check does not call canHovering, and only the transformed
        // rectangle is tested.
        if (so == null || mouse == null) {
            return false;
        }
        SpatialBounds bounds = pixelBounds(so, null, at);
        return bounds != null && bounds.containsXY(mouse.getX(), mouse.getY());
    }
}
