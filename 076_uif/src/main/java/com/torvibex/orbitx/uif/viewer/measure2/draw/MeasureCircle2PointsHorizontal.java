/*
 * Measures a horizontal circle from two clicked points, the centre first and then a point on the
 * rim. The only stored state is radiusLine, a two-point line in crs; the circle polygon is never
 * stored and is rebuilt from it by circle() each time it is drawn or requested. drawMeasurement
 * hands the pair to storeResult once two positions are ready, and setLabels, getInfoProperties and
 * getAttributeFormula then read radiusLine while hasResults() reports a result. The static methods
 * at the end draw saved circle areas by delegating to MeasureAreaFree, then add radius and
 * circumference text recovered from the area.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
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
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 * Horizontal circle from two points (mode 34): the first click is the centre, the second lies on
 * the circle. The handles (centre and rim point) are kept; the circle itself is built as a
 * horizontal polygon in the horizontal display CRS at the height of the centre.
 */
public class MeasureCircle2PointsHorizontal extends BasicMeasureControl {

    /** Centre (index 0) and rim point (index 1), in crs. */
    private SpatialLine radiusLine;

    public MeasureCircle2PointsHorizontal(MeasureManager measureManager) {
        super(measureManager);
    }

    @Override
    public int getType() {
        return MeasureControlType.CIRCLE;
    }

    @Override
    public int getMeasureType() {
        return 6;
    }

    @Override
    public int getMode() {
        return 34;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        // The static title is shared by getDescription and by callers that need it without an
        // instance; the second argument is the text used for the given language key.
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.circle_2points_horizontal", "Circle (2 points, horizontal)");
    }

    @Override
    protected SpatialObject getResult() {
        return radiusLine;
    }

    @Override
    protected void setResult(SpatialObject result) {
        radiusLine = (SpatialLine) result;
    }

    @Override
    protected boolean accepts(SpatialObject spatialObject) {
        // Lines are taken directly as a centre/rim pair, while areas are accepted because
        // setNewSpatialObject first turns them into such a pair.
        return spatialObject instanceof SpatialArea || spatialObject instanceof SpatialLine;
    }

    /** An edited area becomes centre (bounds centre at the height of the first vertex) and rim. */
    @Override
    public void setNewSpatialObject(String sourceCRS, SpatialObject spatialObject) {
        // An area is reduced to centre and rim, and the centre takes the rim's height so the pair
        // stays horizontal; for example, a bounds centre of (10,20) and a first vertex of
        // (15,20,3) give a centre of (10,20,3) and a radius of 5.
        if (spatialObject instanceof SpatialArea) {
            OPoint3D rim = DrawUtil.getPosition(spatialObject, true);
            OPoint3D centre = DrawUtil.getCenterBounds(spatialObject);
            spatialObject = DrawUtil.createSpatialLineFromPointPair(new OPoint3D(centre.getX(), centre.getY(), rim.getZ(), true), rim);
        }
        super.setNewSpatialObject(sourceCRS, spatialObject);
    }

    private double radius() {
        // The radius is the XY distance in crs, so a height gap between the handles is ignored;
        // for example, a centre at (0,0,0) and a rim at (3,4,10) give 5.
        return DrawUtil.getDistanceXY(crs, radiusLine);
    }

    /** The circle polygon in the target CRS, built horizontally in the horizontal display CRS. */
    private SpatialArea circle(String targetCRS) {
        // The polygon is built in the horizontal display CRS so it lies flat there, and its radius
        // is measured again with getDistance2D in that CRS, so it can differ from radius(), which
        // is measured in crs.
        String horizontal = DrawUtil.getHorizontalCRS(measureManager);
        SpatialLine line = (SpatialLine) radiusLine.transformCRS(crs, horizontal);
        OPoint3D centre = DrawUtil.getPosition(line, true);
        OPoint3D rim = DrawUtil.getPosition(line, false);
        SpatialArea area = DrawUtil.createCircleAreaHorizontal(centre, centre.getDistance2D(rim), centre.getZ());
        // A null result from createCircleAreaHorizontal is passed on, and every caller checks for
        // null before drawing.
        if (area == null) {
            return null;
        }
        // A null target, or one equal to the horizontal CRS ignoring case, skips the second
        // transform.
        return targetCRS == null || targetCRS.equalsIgnoreCase(horizontal) ? area : (SpatialArea) area.transformCRS(horizontal, targetCRS);
    }

    @Override
    public SpatialObject getSpatialObject(String crsDest) {
        // A null destination falls back to the control's own crs.
        return hasResults() ? circle(crsDest != null ? crsDest : crs) : null;
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
        // Without a result every row is listed empty, and finishProperties is told so through its
        // true flag.
        if (!hasResults()) {
            properties.add(InfoProperty.createEmpty(label("x", "X")));
            properties.add(InfoProperty.createEmpty(label("y", "Y")));
            properties.add(InfoProperty.createEmpty(label("z", "Z")));
            properties.add(InfoProperty.createEmpty(label("radius", "Radius")));
            properties.add(InfoProperty.createEmpty(label("circumference", "Circumference")));
            properties.add(InfoProperty.createEmpty(label("area", "Area")));
            return finishProperties(properties, true, precision, exactPrecision);
        }
        // The coordinate rows describe the centre, not the rim.
        addCoordinateProperties(properties, DrawUtil.getPosition(radiusLine, true));
        // The values come from the labels map, so setLabels must have run after the latest result,
        // or labels.get returns null here.
        properties.add(new InfoProperty("radius", label("radius", "Radius"), labels.get("radius"), unitSuffix()));
        properties.add(new InfoProperty("circumference", label("circumference", "Circumference"), labels.get("circumference"), unitSuffix()));
        // The area row uses the squared-unit suffix of the display unit, while the length rows use
        // unitSuffix().
        properties.add(new InfoProperty("area", label("area", "Area"), labels.get("area"), com.torvibex.orbitx.uif.util.unit.UnitManager.getSuffixUnit2(measureManager.getDisplayUnit())));
        return finishProperties(properties, false, precision, exactPrecision);
    }

    @Override
    public void setLabels() {
        // Labels are cleared first so that a removed result leaves no stale values behind.
        labels.clear();
        if (!hasResults()) {
            return;
        }
        // All three values derive from one XY radius; for example, r = 2 gives a circumference of
        // 4π ≈ 12.566 and an area of 4π ≈ 12.566.
        double r = radius();
        labels.put("radius", measureManager.getUnitValue1(r, 3, false));
        labels.put("circumference", measureManager.getUnitValue1(2.0 * Math.PI * r, 3, false));
        labels.put("area", measureManager.getUnitValue2(Math.PI * r * r, 5, false));
        // The manager's bounds coordinate is set to the centre in crs.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, DrawUtil.getCoordinate(radiusLine, true)));
    }

    @Override
    public void drawMeasurement(Graphics2D g, ViewerComponent viewer, PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] viewerMeasurements, ViewProjection projection, String displayCRS,
                                OPoint3D mouseWorld, Point mouse, Rectangle clip, GraphicAttributes attributes,
                                boolean ctrlDown, boolean shiftDown, boolean altDown) {
        // Once a result exists, only the finished circle, the dashed radius, its handles and the
        // radius label are drawn, and the return skips the interim drawing.
        if (hasResults()) {
            SpatialArea area = circle(displayCRS);
            if (area != null) {
                DrawGraphicsUtil.drawSpatialArea(area, projection, g, attributes.getFillAreaColor(), attributes.getFillComposite(),
                        attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
            }
            SpatialObject line = radiusLine.transformCRS(crs, displayCRS);
            DrawGraphicsUtil.drawSpatialLineDashed(line, projection, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
            DrawGraphicsUtil.drawSpatialPoints(line, projection, g, attributes.getHandler(), attributes.getHandlerComposite());
            if (attributes.showLabels()) {
                DrawGraphicsUtil.drawLineLabel(measureManager, line, projection, g, DrawUtil.getLabel(measureManager, labels, "radius", 1),
                        attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                        attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
            }
            return;
        }
        // With one viewer the points are always ready, while with two viewers measureIn2ViewersOK
        // must accept the measurements from both.
        boolean ready = measureManager.isMeasureIn1Viewer() || DrawUtil.measureIn2ViewersOK(measureManager, viewerMeasurements, pointMeasurements);
        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasurements, displayCRS);
        if (ready && positions.size() >= 2) {
            OPoint3D centre = positions.get(0);
            OPoint3D rim = positions.get(1);
            // The rim is lowered or raised to the centre's height so the stored line is horizontal
            // in displayCRS; for example, a centre at (0,0,5) and a rim click at (3,4,9) store a
            // rim at (3,4,5) and a radius of 5.
            storeResult(DrawUtil.createSpatialLineFromPointPair(centre, new OPoint3D(rim.getX(), rim.getY(), centre.getZ(), true)), displayCRS);
            return;
        }
        // With two viewers only the handle images are drawn until both sides are ready, and no
        // preview circle appears.
        if (!measureManager.isMeasureIn1Viewer()) {
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, projection, g, clip, attributes.getHandler(), attributes.getHandlerComposite());
        } else if (positions.size() == 1) {
            OPoint3D centre = positions.get(0);
            if (mouseWorld != null) {
                // The preview radius follows the mouse and is measured in XY from the centre, just
                // as the stored radius is.
                double r = centre.getDistance2D(mouseWorld);
                DrawGraphicsUtil.drawCircle3D(g, measureManager, projection, centre, r, attributes.getFillAreaColor(), 0.3f,
                        attributes.getOutlineAreaColor(), 1.0f, 2.0f, false, null);
            }
            DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(positions, projection, g, clip, attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return true;
    }

    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasurements, ViewDefinition view, AffineTransform at,
                            OPoint3D mouse2D, GraphicAttributes attributes) {
        // The map view mirrors drawMeasurement but draws no labels and stores no result; storing
        // happens only in drawMeasurement.
        if (hasResults()) {
            SpatialArea area = circle(view.getCRS());
            if (area != null) {
                DrawGraphicsUtil.drawSpatialAreaOnMap2D(area, at, g, attributes.getFillAreaColor(), attributes.getFillComposite(),
                        attributes.getOutlineAreaColor(), attributes.getLineComposite(), attributes.getOutlineAreaStroke());
            }
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(radiusLine.transformCRS(crs, view.getCRS()), at, g, attributes.getHandler(), attributes.getHandlerComposite());
        } else {
            ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasurements, view.getCRS());
            // The preview needs exactly one point and a mouse position, while the handles below
            // are drawn for any number of positions.
            if (positions.size() == 1 && mouse2D != null) {
                DrawGraphicsUtil.drawCircleWithRadiusOnMap2D(g, at, positions.get(0), positions.get(0).getDistance2D(mouse2D),
                        attributes.getFillAreaColor(), 0.3f, attributes.getOutlineAreaColor(), 1.0f, 2.0f);
            }
            DrawGraphicsUtil.drawSpatialPointsOnMap2D(positions, at, g, attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    @Override
    public Double getAttributeFormula(int code, String propertyCRS, MapViewer viewer) {
        if (!hasResults()) {
            return null;
        }
        // Point codes are tried on the centre with base 10 first and then on the rim with base 20,
        // and only a code neither recognises reaches the circle codes below.
        Double value = getPointFormula(code, 10, DrawUtil.getPosition(radiusLine, true), propertyCRS, viewer);
        if (value == null) {
            value = getPointFormula(code, 20, DrawUtil.getPosition(radiusLine, false), propertyCRS, viewer);
        }
        if (value != null) {
            return value;
        }
        double r = radius();
        // Code 32 gives the radius, 41 and 42 give the circumference, and 51 and 52 give the area;
        // for example, r = 1 gives 6.283 for 41 and 3.142 for 51, and any other code goes to
        // getManagerFormula.
        switch (code) {
            case 32: return r;
            case 41: case 42: return 2.0 * Math.PI * r;
            case 51: case 52: return Math.PI * r * r;
            default: return getManagerFormula(code);
        }
    }

    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Codes 32, 41 and 51 are answered by the switch in getAttributeFormula, and 11, 12 and 13
        // go through getPointFormula with base 10.
        for (int code : new int[]{11, 12, 13, 32, 41, 51}) {
            list.add(code);
        }
        return list;
    }

    // -------------------------------------------------------------------------------------------
    // Annotation drawing: the circle is an area; radius and circumference are added on request.
    // -------------------------------------------------------------------------------------------

    private static double radiusOf(SpatialObject so, String sourceCRS) {
        // The radius is recovered from the polygon itself by inverting A = πr² on the second value
        // from calculateAreas in INTERN_CRS; for example, 4π gives r = 2. The cast relies on
        // callers passing only SpatialArea.
        SpatialArea intern = (SpatialArea) so.transformCRS(sourceCRS, MeasureManager.INTERN_CRS);
        double[] areas = DrawUtil.calculateAreas(MeasureManager.INTERN_CRS, intern, MeasureManager.INTERN_CRS);
        return Math.sqrt(areas[1] / Math.PI);
    }

    private static String circleText(MeasureManager manager, SpatialObject so, String sourceCRS, GraphicAttributes attributes) {
        // When neither option is on, null is returned before the transform and area calculation
        // are run.
        if (!attributes.getShowCircleRadius() && !attributes.getShowCircleCircumference()) {
            return null;
        }
        double r = radiusOf(so, sourceCRS);
        StringBuilder text = new StringBuilder();
        if (attributes.getShowCircleRadius()) {
            text.append("r = ").append(manager.getUnitValue1(r, 2, true));
        }
        if (attributes.getShowCircleCircumference()) {
            // Two spaces separate the parts when both are shown, giving "r = …  C = …".
            text.append(text.length() > 0 ? "  " : "").append("C = ").append(manager.getUnitValue1(2.0 * Math.PI * r, 2, true));
        }
        return text.toString();
    }

    public static void drawSpatialObject(MeasureManager manager, Graphics2D g, ViewProjection projection, SpatialObject so,
                                         Rectangle clip, GraphicAttributes attributes, boolean highlight,
                                         DisplayHotspotHandler handler, String category, DisplayHotspotList hotspots, Point tooltip) {
        // The base outline, fill and hotspots come from MeasureAreaFree, and only areas get the
        // extra text.
        MeasureAreaFree.drawSpatialObject(manager, g, projection, so, clip, attributes, highlight, handler, category, hotspots, tooltip);
        if (so instanceof SpatialArea) {
            String text = circleText(manager, so, projection.getCRS(), attributes);
            if (text != null) {
                DrawGraphicsUtil.drawAreaValue(so, projection, g, text, attributes.getTextColorText(), attributes.getTextFont(), attributes.getLabelComposite(), 2);
            }
        }
    }

    public static boolean cursorSpatialObject(ViewProjection projection, OPoint3D viewPosition, SpatialObject so, Point mouse) {
        // Hit testing treats the circle like any free area polygon.
        return MeasureAreaFree.cursorSpatialObject(projection, viewPosition, so, mouse);
    }

    public static void drawSpatialObjectOnMap2D(MeasureManager manager, Graphics2D g, AffineTransform at, String crs,
                                                SpatialObject so, SpatialBounds visible, GraphicAttributes attributes,
                                                boolean highlight, String category, DisplayHotspotList hotspots, Point tooltip) {
        MeasureAreaFree.drawSpatialObjectOnMap2D(manager, g, at, crs, so, visible, attributes, highlight, category, hotspots, tooltip);
        // A null crs skips the text because circleText transforms from that CRS.
        if (so instanceof SpatialArea && crs != null) {
            String text = circleText(manager, so, crs, attributes);
            if (text != null) {
                DrawGraphicsUtil.drawAreaValueOnMap2D(so, at, g, text, attributes.getTextColorText(), attributes.getTextFont(), attributes.getLabelComposite(), 2);
            }
        }
    }

    public static boolean cursorSpatialObjectOnMap2D(AffineTransform at, OPoint3D viewPosition, SpatialObject so, Point mouse) {
        // Map hit testing is likewise delegated to the free area logic.
        return MeasureAreaFree.cursorSpatialObjectOnMap2D(at, viewPosition, so, mouse);
    }
}
