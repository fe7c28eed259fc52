/*
 * Turns the first three measured world positions into a stored triangle area and keeps, next to
 * it, the photo buffer pixel of each corner as reported by the manager's pixel listener. While no
 * result exists, drawMeasurement previews the clicks; once three positions are ready it records
 * the viewer, tags the manager's graphic attributes with that viewer's id and stores the triangle
 * in the display CRS. setResult and handleMoved both end in updatePixelPoints, so the cached
 * pixels always follow the current corners. setLabels then formats the area and the pixels, and
 * getInfoProperties reads those labels. clearResults drops the viewer and the pixels along with
 * the inherited result.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlType;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.MeasurePixelListener;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 * Triangle of three points measured in a photo viewer (mode 56). Besides the world triangle the
 * photo buffer pixels of the corners are kept (through the MeasurePixelListener); an image can
 * then be warped onto that triangle of the photo (see MeasureManager.setImageOverlay). The id of
 * the measured viewer is stored as image photo id of the graphic attributes.
 */
public class MeasurePixel3Points extends BasicMeasureControl {

    /**
     * Stored triangle in the inherited crs; accepts only lets in areas with at least three
     * coordinates.
     */
    private SpatialArea triangle;
    /**
     * Viewer the triangle was measured in; updatePixelPoints prefers it over the manager's last
     * viewer, and clearResults resets it to null.
     */
    private MapViewer viewer;
    /**
     * Buffer pixels of up to three corners in corner order, with z always 0; null whenever any
     * lookup failed.
     */
    private ArrayList<OPoint3D> pixelPoints;

    public MeasurePixel3Points(MeasureManager measureManager) {
        super(measureManager);
    }

    @Override
    public int getType() {
        return MeasureControlType.PIXEL;
    }

    @Override
    public int getMeasureType() {
        return 6;
    }

    @Override
    public int getMode() {
        return 56;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.pixel_3points", "Image (3 points)");
    }

    @Override
    protected SpatialObject getResult() {
        return triangle;
    }

    @Override
    protected void setResult(SpatialObject result) {
        triangle = (SpatialArea) result;
        updatePixelPoints();
    }

    @Override
    protected boolean accepts(SpatialObject spatialObject) {
        // Three coordinates is the minimum, because updatePixelPoints and setLabels address
        // exactly three corners.
        return spatialObject instanceof SpatialArea && spatialObject.listCoordinates().length >= 3;
    }

    @Override
    public void clearResults(int what) {
        super.clearResults(what);
        viewer = null;
        pixelPoints = null;
    }

    @Override
    protected void handleMoved(int index) {
        // A closed ring repeats its first corner at the end; keep both in step.
        Coordinate[] coordinates = triangle.listCoordinates();
        // For a ring of 4 coordinates, last is 3: moving index 0 copies into 3 and moving 3 copies
        // into 0, while indexes 1 and 2 skip this block; last > 0 guards rings of one coordinate.
        int last = coordinates.length - 1;
        if (last > 0 && (index == 0 || index == last)) {
            Coordinate other = coordinates[index == 0 ? last : 0];
            other.setX(coordinates[index].getX());
            other.setY(coordinates[index].getY());
            other.setZ(coordinates[index].getZ());
            // Drops cached bounds so the centre used by setLabels follows the moved corner.
            triangle.clearBounds();
        }
        updatePixelPoints();
    }

    /** Photo buffer pixels of the three corners, or null without pixel listener or viewer. */
    private void updatePixelPoints() {
        // Reset first, so every early return below leaves null rather than pixels of an older
        // triangle.
        pixelPoints = null;
        MeasurePixelListener listener = measureManager.getMeasurePixelListener();
        MapViewer v = viewer != null ? viewer : measureManager.getLastViewer();
        if (triangle == null || listener == null || v == null || crs == null) {
            return;
        }
        ArrayList<OPoint3D> list = new ArrayList<OPoint3D>();
        Coordinate[] coordinates = triangle.listCoordinates();
        // Only the first three corners are looked up, so a closing duplicate is never sent to the
        // listener.
        for (int i = 0; i < 3 && i < coordinates.length; i++) {
            Coord2dDouble pixel = listener.getBufferPixelPosition(v, new CRSCoordinate(crs, coordinates[i]));
            if (pixel == null) {
                // One unresolvable corner discards the whole list, so callers see either all
                // corners or null.
                return;
            }
            list.add(new OPoint3D(pixel.getX(), pixel.getY(), 0.0, false));
        }
        pixelPoints = list;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return pixelPoints;
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
        if (!hasResults()) {
            properties.add(InfoProperty.createEmpty(label("area", "Area")));
            for (int i = 1; i <= 3; i++) {
                properties.add(InfoProperty.createEmpty(label("pixel", "Pixel") + " " + i));
            }
            // Without a result the same four rows are shown empty, which keeps the panel layout
            // stable.
            return finishProperties(properties, true, precision, exactPrecision);
        }
        // Values come from labels, so they show whatever the last setLabels call produced, with a
        // unit suffix taken from the manager's display unit.
        properties.add(new InfoProperty("areaXYZ", label("area", "Area"), labels.get("areaXYZ"), UnitManager.getSuffixUnit2(measureManager.getDisplayUnit())));
        for (int i = 1; i <= 3; i++) {
            properties.add(new InfoProperty("pixel" + i, label("pixel", "Pixel") + " " + i, labels.get("pixel" + i), ""));
        }
        return finishProperties(properties, false, precision, exactPrecision);
    }

    @Override
    public void setLabels() {
        labels.clear();
        if (!hasResults()) {
            return;
        }
        // The first entry of calculateAreas is shown as the area; getAttributeFormula uses the
        // same call for codes 51 and 52.
        double[] areas = DrawUtil.calculateAreas(crs, triangle, MeasureManager.INTERN_CRS);
        labels.put("areaXYZ", measureManager.getUnitValue2(areas[0], 5, false));
        for (int i = 0; i < 3; i++) {
            String value = " - ";
            if (pixelPoints != null && i < pixelPoints.size()) {
                // Each pixel is written as X and Y with one decimal, separated by a comma; missing
                // pixels show " - ".
                value = Numbers.doubleToString(pixelPoints.get(i).getX(), 1) + ", " + Numbers.doubleToString(pixelPoints.get(i).getY(), 1);
            }
            labels.put("pixel" + (i + 1), value);
        }
        // Hands the centre of the triangle's bounds, in the triangle's CRS, to the manager.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, triangle.getBounds().getCenter3D()));
    }

    @Override
    public void drawMeasurement(Graphics2D g, ViewerComponent viewerComponent, PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] viewerMeasurements, ViewProjection projection, String displayCRS,
                                OPoint3D mouseWorld, Point mouse, Rectangle clip, GraphicAttributes attributes,
                                boolean ctrlDown, boolean shiftDown, boolean altDown) {
        if (hasResults()) {
            // The stored triangle stays in crs and is only converted here for drawing, as a filled
            // outline with handles on its corners.
            SpatialObject display = triangle.transformCRS(crs, displayCRS);
            DrawGraphicsUtil.drawSpatialArea(display, projection, g, attributes.getFillAreaColor(), attributes.getFillComposite(),
                    attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
            DrawGraphicsUtil.drawSpatialPoints(display, projection, g, attributes.getHandler(), attributes.getHandlerComposite());
            return;
        }
        // Readiness covers both setups: one viewer, or the two-viewer check in DrawUtil.
        boolean ready = measureManager.isMeasureIn1Viewer() || DrawUtil.measureIn2ViewersOK(measureManager, viewerMeasurements, pointMeasurements);
        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasurements, displayCRS);
        if (ready && positions.size() >= 3) {
            // Extra positions beyond three are ignored; the sublist is copied so the area does not
            // keep a view of positions.
            ArrayList<OPoint3D> corners = new ArrayList<OPoint3D>(positions.subList(0, 3));
            // Set before storeResult so pixel lookups use this viewer and not the manager's last
            // viewer.
            viewer = viewerComponent.getMapViewer();
            measureManager.getMeasureGraphicAttributes().getGraphicAttributes().setImagePhotoId(viewer.getViewerId());
            storeResult(DrawUtil.createSpatialArea(corners), displayCRS);
            return;
        }
        // Fewer than three positions or not ready: only a preview is drawn, as handles per viewer
        // with two viewers, or lines toward the mouse plus handles with one.
        if (!measureManager.isMeasureIn1Viewer()) {
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, projection, g, clip, attributes.getHandler(), attributes.getHandlerComposite());
        } else if (positions.size() > 0) {
            DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(positions, projection, g, mouseWorld, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), true);
            DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(positions, projection, g, clip, attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasurements, ViewDefinition view, AffineTransform at,
                            OPoint3D mouse2D, GraphicAttributes attributes) {
        // The 2D map shows only a finished triangle; pending clicks are not previewed there.
        if (hasResults()) {
            DrawGraphicsUtil.drawSpatialAreaOnMap2D(triangle.transformCRS(crs, view.getCRS()), at, g, attributes.getFillAreaColor(),
                    attributes.getFillComposite(), attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
        }
    }

    @Override
    public Double getAttributeFormula(int code, String propertyCRS, MapViewer mapViewer) {
        if (!hasResults()) {
            return null;
        }
        if (code == 51 || code == 52) {
            // Code 51 selects the first value from calculateAreas and 52 the second; all other
            // codes go to the manager.
            return DrawUtil.calculateAreas(crs, triangle, MeasureManager.INTERN_CRS)[code == 51 ? 0 : 1];
        }
        return getManagerFormula(code);
    }

    /**
     * Lists exactly the two codes that getAttributeFormula handles itself.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(51);
        list.add(52);
        return list;
    }

    // -------------------------------------------------------------------------------------------
    // Annotation drawing: the triangle is drawn as an area (the image itself is an overlay).
    // -------------------------------------------------------------------------------------------

    public static void drawSpatialObject(MeasureManager manager, Graphics2D g, ViewProjection projection, SpatialObject so,
                                         Rectangle clip, GraphicAttributes attributes, boolean highlight,
                                         DisplayHotspotHandler handler, String category, DisplayHotspotList hotspots, Point tooltip) {
        // Triangle annotations are drawn and hit-tested exactly like free areas by handing
        // everything to MeasureAreaFree.
        MeasureAreaFree.drawSpatialObject(manager, g, projection, so, clip, attributes, highlight, handler, category, hotspots, tooltip);
    }

    public static boolean cursorSpatialObject(ViewProjection projection, OPoint3D viewPosition, SpatialObject so, Point mouse) {
        return MeasureAreaFree.cursorSpatialObject(projection, viewPosition, so, mouse);
    }

    public static void drawSpatialObjectOnMap2D(MeasureManager manager, Graphics2D g, AffineTransform at, String crs,
                                                SpatialObject so, SpatialBounds visible, GraphicAttributes attributes,
                                                boolean highlight, String category, DisplayHotspotList hotspots, Point tooltip) {
        MeasureAreaFree.drawSpatialObjectOnMap2D(manager, g, at, crs, so, visible, attributes, highlight, category, hotspots, tooltip);
    }

    public static boolean cursorSpatialObjectOnMap2D(AffineTransform at, OPoint3D viewPosition, SpatialObject so, Point mouse) {
        return MeasureAreaFree.cursorSpatialObjectOnMap2D(at, viewPosition, so, mouse);
    }
}
