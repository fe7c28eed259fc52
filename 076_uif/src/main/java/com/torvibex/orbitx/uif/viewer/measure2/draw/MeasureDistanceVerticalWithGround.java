/*
 * Records a vertical line from a picked point straight down to the viewer's ground height, keeps
 * it vertical while an end is dragged, and reports its height and top coordinates. drawMeasurement
 * both renders and creates the result: once a usable pick exists it stores the line and returns,
 * and later calls only draw the stored line. The line is kept in the field crs and is transformed
 * into the display, horizontal or map CRS whenever it is used. The static helpers draw a stored
 * line as a tag annotation, a pin from the ground pixel to the top pixel with a text box on top.
 * Drawing and hit testing both use tagBounds, so the hover area matches the drawn box.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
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
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Vertical distance from a clicked point down to the ground height of the viewer (mode 23). The
 * result is the vertical line point-to-ground. The static helpers draw tag annotations: a pin
 * from the ground up to the point with the tag text (and image) in a box on top.
 */
public class MeasureDistanceVerticalWithGround extends BasicMeasureControl {

    /** Top point (index 0) and ground point (index 1), in crs. */
    private SpatialLine line;

    public MeasureDistanceVerticalWithGround(MeasureManager measureManager) {
        super(measureManager);
    }

    @Override
    public int getType() {
        return MeasureControlType.DISTANCE;
    }

    @Override
    public int getMeasureType() {
        return 5;
    }

    @Override
    public int getMode() {
        return 23;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.distance_vertical_with_ground", "Vertical distance to ground");
    }

    @Override
    protected SpatialObject getResult() {
        return line;
    }

    @Override
    protected void setResult(SpatialObject result) {
        // accepts only lets SpatialLine objects through, so this cast is expected to hold; any
        // other type would throw ClassCastException here.
        line = (SpatialLine) result;
    }

    @Override
    protected boolean accepts(SpatialObject spatialObject) {
        return spatialObject instanceof SpatialLine;
    }

    /** Moving one end keeps the line vertical: the other end follows in X and Y. */
    @Override
    protected void handleMoved(int index) {
        // The work is done in the horizontal CRS so that X/Y and Z can be handled separately: the
        // dragged end keeps its new position, and the other end takes its X and Y but keeps its
        // own Z.
        String horizontal = DrawUtil.getHorizontalCRS(measureManager);
        SpatialLine display = (SpatialLine) line.transformCRS(crs, horizontal);
        // Index 0 is the top point and any other index is the ground point. For example, if the
        // top is moved to (10, 20, 50) and the ground was at (0, 0, 3), the ground becomes (10,
        // 20, 3).
        OPoint3D moved = DrawUtil.getPosition(display, index == 0);
        OPoint3D other = DrawUtil.getPosition(display, index != 0);
        OPoint3D fixed = new OPoint3D(moved.getX(), moved.getY(), other.getZ(), true);
        // The point order is kept, so index 0 stays the top point and every getPosition(line,
        // true) call elsewhere still gets the top.
        SpatialLine vertical = index == 0 ? DrawUtil.createSpatialLineFromPointPair(moved, fixed) : DrawUtil.createSpatialLineFromPointPair(fixed, moved);
        // The result is transformed back so that the stored line stays in crs like every other use
        // of the field.
        line = (SpatialLine) vertical.transformCRS(horizontal, crs);
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
        // Without a result the same four rows are listed empty, so the panel shows the same rows
        // before and after measuring.
        if (!hasResults()) {
            properties.add(InfoProperty.createEmpty(label("x", "X")));
            properties.add(InfoProperty.createEmpty(label("y", "Y")));
            properties.add(InfoProperty.createEmpty(label("z", "Z")));
            properties.add(InfoProperty.createEmpty(label("height", "Height")));
            return finishProperties(properties, true, precision, exactPrecision);
        }
        // X, Y and Z describe the top point, not the ground point.
        addCoordinateProperties(properties, DrawUtil.getPosition(line, true));
        // The value is the text prepared by setLabels, so it only reflects the current line after
        // setLabels has run again.
        properties.add(new InfoProperty("height", label("height", "Height"), labels.get("height"), unitSuffix()));
        return finishProperties(properties, false, precision, exactPrecision);
    }

    @Override
    public void setLabels() {
        labels.clear();
        if (!hasResults()) {
            return;
        }
        // The 3D distance between the two ends equals the height because both ends share X and Y.
        // For example, a top Z of 50 and a ground Z of 3 give 47, which is then converted to the
        // display unit.
        labels.put("height", measureManager.getUnitValue1(DrawUtil.getDistanceXYZ(crs, line), 3, false));
        // The bounds coordinate is set to the top point in crs.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, DrawUtil.getCoordinate(line, true)));
    }

    @Override
    public void drawMeasurement(Graphics2D g, ViewerComponent viewer, PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] viewerMeasurements, ViewProjection projection, String displayCRS,
                                OPoint3D mouseWorld, Point mouse, Rectangle clip, GraphicAttributes attributes,
                                boolean ctrlDown, boolean shiftDown, boolean altDown) {
        // Once a result exists, only the line, its handles and the height label are drawn, and the
        // early return stops a second result from being created.
        if (hasResults()) {
            SpatialObject display = line.transformCRS(crs, displayCRS);
            DrawGraphicsUtil.drawSpatialLine(display, projection, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
            DrawGraphicsUtil.drawSpatialPoints(display, projection, g, attributes.getHandler(), attributes.getHandlerComposite());
            if (attributes.showLabels()) {
                DrawGraphicsUtil.drawLineLabel(measureManager, display, projection, g, DrawUtil.getLabel(measureManager, labels, "height", 1),
                        attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                        attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
            }
            return;
        }
        // The ground height may be null, and both the result and the preview depend on it.
        Double ground = viewer.getMapViewer().getGroundHeight();
        boolean ready = measureManager.isMeasureIn1Viewer() || DrawUtil.measureIn2ViewersOK(measureManager, viewerMeasurements, pointMeasurements);
        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasurements, displayCRS);
        // Only the most recent pick is used as the top point; earlier picks are ignored.
        if (ready && positions.size() >= 1) {
            if (ground == null) {
                // Without a ground height no result is stored, and the pick stays pending until a
                // later repaint finds a ground height.
                Message.print("MeasureDistanceVerticalWithGround", "No reference ground height");
                return;
            }
            OPoint3D top = positions.get(positions.size() - 1);
            // The ground end copies the top's X and Y and takes the ground height as Z. For
            // example, a top at (5, 7, 40) with ground 2 gives (5, 7, 2). Both points are in
            // displayCRS, and that CRS is passed to storeResult with them.
            storeResult(DrawUtil.createSpatialLineFromPointPair(top, new OPoint3D(top.getX(), top.getY(), ground, true)), displayCRS);
            return;
        }
        if (!measureManager.isMeasureIn1Viewer()) {
            // With two viewers, the handle images of the current picks are drawn instead of a
            // preview line.
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, projection, g, clip, attributes.getHandler(), attributes.getHandlerComposite());
        } else if (mouseWorld != null && ground != null) {
            // The preview is built the same way as the result, but from the mouse position, and is
            // only drawn, never stored.
            SpatialObject preview = DrawUtil.createSpatialLineFromPointPair(mouseWorld, new OPoint3D(mouseWorld.getX(), mouseWorld.getY(), ground, true));
            DrawGraphicsUtil.drawSpatialLine(preview, projection, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
        }
    }

    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasurements, ViewDefinition view, AffineTransform at,
                            OPoint3D mouse2D, GraphicAttributes attributes) {
        if (hasResults()) {
            // On the 2D map only the top coordinate is drawn, because seen from above both ends
            // have the same X and Y.
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(DrawUtil.getCoordinate(line.transformCRS(crs, view.getCRS()), true), at, g,
                    attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    @Override
    public Double getAttributeFormula(int code, String propertyCRS, MapViewer viewer) {
        if (!hasResults()) {
            return null;
        }
        // The top point is tried with base code 10, and the ground point with base code 20 only if
        // the top gave no value. The first non-null value is returned.
        Double value = getPointFormula(code, 10, DrawUtil.getPosition(line, true), propertyCRS, viewer);
        if (value == null) {
            value = getPointFormula(code, 20, DrawUtil.getPosition(line, false), propertyCRS, viewer);
        }
        if (value != null) {
            return value;
        }
        switch (code) {
            // These codes all return the raw 3D length in crs units, without the unit conversion
            // that the height label gets.
            case 31: case 35: case 41: case 43: return DrawUtil.getDistanceXYZ(crs, line);
            default: return getManagerFormula(code);
        }
    }

    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int code : new int[]{11, 12, 13, 23, 35}) {
            list.add(code);
        }
        return list;
    }

    // -------------------------------------------------------------------------------------------
    // Annotation drawing: tag
    // -------------------------------------------------------------------------------------------

    private static final int PADDING = 4;

    private static String tagText(GraphicAttributes attributes) {
        String text = attributes.getTextTag();
        // Null or empty text becomes a single space, so the box still measures and draws a text
        // slot.
        return (text == null || text.length() == 0) ? " " : text;
    }

    private static Font tagFont(GraphicAttributes attributes) {
        // Without a tag font, a 12 pt plain sans-serif font is used. A tag size above 0 overrides
        // the font size, and 0 or less keeps the font's own size.
        Font font = attributes.getTextFont() != null ? attributes.getTextFont() : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        return attributes.getTextSizeTag() > 0 ? font.deriveFont((float) attributes.getTextSizeTag()) : font;
    }

    private static Image tagImage(GraphicAttributes attributes) {
        return attributes.getImageSymbolTag() != null ? attributes.getImageSymbolTag().getImage() : null;
    }

    /** Pixel bounds of the tag box, standing on the top pixel of the pin. */
    private static SpatialBounds tagBounds(Graphics2D g, double x, double y, GraphicAttributes attributes) {
        Font font = tagFont(attributes);
        // Hit tests pass no Graphics2D, so the font metrics then come from a new AWT Canvas,
        // letting the box be sized without a drawing context.
        FontMetrics metrics = g != null ? g.getFontMetrics(font) : new java.awt.Canvas().getFontMetrics(font);
        Image image = tagImage(attributes);
        // The image is drawn as a square whose side is the font's line height, and without an
        // image no space is kept for it.
        int imageSize = image != null ? metrics.getHeight() : 0;
        // For example, a text width of 40 and a line height of 15 with an image give 40 + 15 + 8 +
        // 4 = 67 wide and 15 + 8 = 23 high. The box then spans x-33.5 to x+33.5 and y-23 to y, so
        // it sits above the pin top in screen coordinates.
        double width = metrics.stringWidth(tagText(attributes)) + imageSize + 2 * PADDING + (image != null ? PADDING : 0);
        double height = metrics.getHeight() + 2 * PADDING;
        return SpatialBounds.fromXY(x - width / 2.0, y - height, x + width / 2.0, y);
    }

    private static void drawTag(Graphics2D g, double topX, double topY, double groundX, double groundY, GraphicAttributes attributes,
                                boolean highlight, DisplayHotspotHandler handler, String category, DisplayHotspotList hotspots, Point tooltip) {
        Color outline = attributes.getOutlineColorTag() != null ? attributes.getOutlineColorTag() : Color.BLACK;
        Color fill = attributes.getFillColorTag() != null ? attributes.getFillColorTag() : Color.WHITE;
        // Stroke and font are saved here and restored once the box is drawn, so the caller's
        // stroke and font are not changed.
        java.awt.Stroke oldStroke = g.getStroke();
        java.awt.Font oldFont = g.getFont();
        // The outline width is at least 1 pixel, even for a width of 0 or less.
        g.setStroke(new BasicStroke(Math.max(1, attributes.getOutlineWidthTag())));
        g.setColor(outline);
        // The pin is drawn before the box and ends at the box's bottom edge.
        g.drawLine((int) groundX, (int) groundY, (int) topX, (int) topY);
        SpatialBounds bounds = tagBounds(g, topX, topY, attributes);
        // The box is built from the same bounds that hit testing uses, cut to whole pixels.
        Rectangle box = new Rectangle((int) bounds.getMinX(), (int) bounds.getMinY(), (int) (bounds.getMaxX() - bounds.getMinX()), (int) (bounds.getMaxY() - bounds.getMinY()));
        g.setColor(fill);
        g.fill(box);
        g.setColor(outline);
        g.draw(box);
        g.setFont(tagFont(attributes));
        FontMetrics metrics = g.getFontMetrics();
        int x = box.x + PADDING;
        Image image = tagImage(attributes);
        if (image != null) {
            // The image is placed inside the left padding, and the text then moves right by the
            // image size plus one padding, which matches the extra PADDING counted in tagBounds.
            g.drawImage(image, x, box.y + PADDING, metrics.getHeight(), metrics.getHeight(), null);
            x += metrics.getHeight() + PADDING;
        }
        g.setColor(outline);
        // The baseline is the box top plus the padding plus the font ascent, so the text fills the
        // line-height slot under the top padding.
        g.drawString(tagText(attributes), x, box.y + PADDING + metrics.getAscent());
        g.setStroke(oldStroke);
        g.setFont(oldFont);
        // Hover outline, hotspot, tooltip and hyperlink label all use the unrounded tag bounds, so
        // they line up with the hit test in cursorSpatialObject.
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

    public static void drawSpatialObject(MeasureManager manager, Graphics2D g, ViewProjection projection, SpatialObject so,
                                         Rectangle clip, GraphicAttributes attributes, boolean highlight,
                                         DisplayHotspotHandler handler, String category, DisplayHotspotList hotspots, Point tooltip) {
        // Objects other than lines are not drawn.
        if (!(so instanceof SpatialLine)) {
            return;
        }
        OPoint3D top = DrawUtil.getPixel(projection, DrawUtil.getPosition(so, true));
        OPoint3D ground = DrawUtil.getPixel(projection, DrawUtil.getPosition(so, false));
        // Nothing is drawn when either end cannot be projected. Only the top pixel is tested
        // against the clip, so a tag whose top lies outside the clip is not drawn even if the
        // ground end is visible.
        if (top == null || ground == null || (clip != null && !clip.contains(top.getX(), top.getY()))) {
            return;
        }
        drawTag(g, top.getX(), top.getY(), ground.getX(), ground.getY(), attributes, highlight, handler, category, hotspots, tooltip);
    }

    public static boolean cursorSpatialObject(MeasureManager manager, ViewProjection projection, OPoint3D viewPosition,
                                              SpatialObject so, Point mouse, GraphicAttributes attributes) {
        // Only the tag box counts as a hit, not the pin, and canHovering has to allow the object
        // first.
        if (!(so instanceof SpatialLine) || mouse == null || !DrawUtil.canHovering(viewPosition, so)) {
            return false;
        }
        OPoint3D top = DrawUtil.getPixel(projection, DrawUtil.getPosition(so, true));
        return top != null && tagBounds(null, top.getX(), top.getY(), attributes).containsXY(mouse.getX(), mouse.getY());
    }

    public static void drawSpatialObjectOnMap2D(MeasureManager manager, Graphics2D g, AffineTransform at, String crs,
                                                SpatialObject so, SpatialBounds visible, GraphicAttributes attributes,
                                                boolean highlight, String category, DisplayHotspotList hotspots, Point tooltip) {
        if (!(so instanceof SpatialLine)) {
            return;
        }
        OPoint3D position = DrawUtil.getPosition(so, true);
        // Only the top position is tested against the visible map bounds.
        if (visible != null && !DrawUtil.insideBounds(visible, position)) {
            return;
        }
        Point2D.Double top = DrawUtil.transformPosition(position, at);
        // Seen from above the pin has no length: the tag stands on the point.
        drawTag(g, top.getX(), top.getY(), top.getX(), top.getY(), attributes, highlight, null, category, hotspots, tooltip);
    }

    public static boolean cursorSpatialObjectOnMap2D(MeasureManager manager, AffineTransform at, OPoint3D viewPosition,
                                                     SpatialObject so, Point mouse, GraphicAttributes attributes) {
        if (!(so instanceof SpatialLine) || mouse == null) {
            return false;
        }
        Point2D.Double top = DrawUtil.transformPosition(DrawUtil.getPosition(so, true), at);
        // The hit test uses the tag box around the transformed top point, sized with Canvas font
        // metrics because no Graphics2D is passed.
        return tagBounds(null, top.getX(), top.getY(), attributes).containsXY(mouse.getX(), mouse.getY());
    }
}
