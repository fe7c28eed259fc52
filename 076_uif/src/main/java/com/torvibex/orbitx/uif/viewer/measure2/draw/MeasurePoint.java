/*
 * Measures a single point: the last ready click is stored as a SpatialPoint, and its X, Y and Z
 * are reported as info properties and attribute formulas. The static helpers draw point
 * annotations either as an icon or as left-aligned text, in a projected viewer or on the 2D map
 * through an affine transform. Each drawing method has a cursor method that tests the mouse
 * against the same rectangle from iconBounds or textBounds, so the hover area matches what is
 * drawn. drawIcon and drawTextAt both end in finishHotspot, which adds the hover frame, the
 * hotspot, the tooltip and the hyperlink label.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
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

import java.awt.AlphaComposite;
import java.awt.Composite;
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
 * Measures one point (mode 1): X, Y and Z of the clicked position. The static helpers draw point
 * objects of annotations, either as icon or as text.
 */
public class MeasurePoint extends BasicMeasureControl {

    /**
     * Used when the icon size attribute cannot be parsed or is not positive.
     */
    private static final int DEFAULT_ICON_SIZE = 32;

    /**
     * Stored point in the inherited crs; only its first coordinate is ever read.
     */
    private SpatialPoint point;

    public MeasurePoint(MeasureManager measureManager) {
        super(measureManager);
    }

    @Override
    public int getType() {
        return MeasureControlType.POINT;
    }

    @Override
    public int getMeasureType() {
        return 1;
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.point", "Point");
    }

    @Override
    protected SpatialObject getResult() {
        return point;
    }

    @Override
    protected void setResult(SpatialObject result) {
        point = (SpatialPoint) result;
    }

    @Override
    protected boolean accepts(SpatialObject spatialObject) {
        return spatialObject instanceof SpatialPoint;
    }

    /**
     * Valid only while a result exists; every caller checks hasResults first.
     */
    private OPoint3D position() {
        return OPoint3D.fromCoordinate(point.getCoordinate(0), true);
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
        if (!hasResults()) {
            properties.add(InfoProperty.createEmpty(label("x", "X")));
            properties.add(InfoProperty.createEmpty(label("y", "Y")));
            properties.add(InfoProperty.createEmpty(label("z", "Z")));
            return finishProperties(properties, true, precision, exactPrecision);
        }
        // X, Y and Z rows come from addCoordinateProperties on the stored position.
        addCoordinateProperties(properties, position());
        return finishProperties(properties, false, precision, exactPrecision);
    }

    @Override
    public void setLabels() {
        // No labels of its own; with a result, it only reports the point as the manager's bounds
        // coordinate.
        labels.clear();
        if (hasResults()) {
            measureManager.setBoundsCoordinate(new CRSCoordinate(crs, point.getCoordinate(0)));
        }
    }

    @Override
    public void drawMeasurement(Graphics2D g, ViewerComponent viewer, PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] viewerMeasurements, ViewProjection projection, String displayCRS,
                                OPoint3D mouseWorld, Point mouse, Rectangle clip, GraphicAttributes attributes,
                                boolean ctrlDown, boolean shiftDown, boolean altDown) {
        if (hasResults()) {
            // The stored point stays in crs and is converted to the display CRS for drawing its
            // handle.
            OPoint3D display = OPoint3D.fromCoordinate(point.transformCRS(crs, displayCRS).listCoordinates()[0], true);
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(display, projection, g, clip, attributes.getHandler(), attributes.getHandlerComposite());
            return;
        }
        // With several pending measurements the last one wins: for three positions the third is
        // stored, and no preview is drawn because the method returns at once.
        if (pointMeasurements.length > 0 && (measureManager.isMeasureIn1Viewer()
                || DrawUtil.measureIn2ViewersOK(measureManager, viewerMeasurements, pointMeasurements))) {
            ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasurements, displayCRS);
            if (positions.size() > 0) {
                OPoint3D last = positions.get(positions.size() - 1);
                storeResult(DrawUtil.getSpatialPointFrom3DPoint(last, displayCRS, null), displayCRS);
                return;
            }
        }
        // Before a result, a preview appears only in two-viewer mode, as one handle per viewer
        // measurement.
        if (!measureManager.isMeasureIn1Viewer()) {
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, projection, g, clip, attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return true;
    }

    @Override
    public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasurements, ViewDefinition view, AffineTransform at,
                            OPoint3D mouse2D, GraphicAttributes attributes) {
        // Unlike the triangle, pending positions are also shown on the map as handles until a
        // result exists.
        if (hasResults()) {
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(point.transformCRS(crs, view.getCRS()).listCoordinates()[0], at, g,
                    attributes.getHandler(), attributes.getHandlerComposite());
        } else {
            ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasurements, view.getCRS());
            DrawGraphicsUtil.drawSpatialPointsOnMap2D(positions, at, g, attributes.getHandler(), attributes.getHandlerComposite());
        }
    }

    @Override
    public Double getAttributeFormula(int code, String propertyCRS, MapViewer viewer) {
        if (!hasResults()) {
            return null;
        }
        // Point formulas are tried first; a null result falls back to the manager's formula for
        // the same code.
        Double value = getPointFormula(code, 10, position(), propertyCRS, viewer);
        return value != null ? value : getManagerFormula(code);
    }

    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(11);
        list.add(12);
        list.add(13);
        list.add(17);
        return list;
    }

    // -------------------------------------------------------------------------------------------
    // Annotation drawing: icon
    // -------------------------------------------------------------------------------------------

    private static OPoint3D firstPosition(SpatialObject so) {
        // Null, a null coordinate list or an empty list all yield null, which every caller treats
        // as nothing to draw or hit.
        if (so == null || so.listCoordinates() == null || so.listCoordinates().length == 0) {
            return null;
        }
        return OPoint3D.fromCoordinate(so.listCoordinates()[0], true);
    }

    private static int iconSize(GraphicAttributes attributes) {
        try {
            // The size attribute is text: " 24.6 " rounds to 25, while "0" or "-5" fall back to
            // 32; null or non-numeric text throws, and the catch turns that into 32 as well.
            int size = (int) Math.round(Double.parseDouble(attributes.getImageIconSize().trim()));
            return size > 0 ? size : DEFAULT_ICON_SIZE;
        } catch (Exception e) {
            return DEFAULT_ICON_SIZE;
        }
    }

    /** Pixel bounds of the icon: centred, or standing on the point when pinned. */
    private static SpatialBounds iconBounds(double x, double y, GraphicAttributes attributes) {
        int size = iconSize(attributes);
        // Size 32 at (100, 200): centred it spans y 184 to 216, pinned it spans y 168 to 200, so
        // the icon's bottom edge sits on the point; x spans 84 to 116 in both cases.
        double top = attributes.getImageIconPin() ? y - size : y - size / 2.0;
        return SpatialBounds.fromXY(x - size / 2.0, top, x + size / 2.0, top + size);
    }

    private static Image iconImage(GraphicAttributes attributes) {
        // A symbol icon with an image is preferred; otherwise the handle image from the attributes
        // is used.
        if (attributes.getImageSymbolIcon() != null && attributes.getImageSymbolIcon().getImage() != null) {
            return attributes.getImageSymbolIcon().getImage();
        }
        return attributes.getHandler();
    }

    private static void drawIcon(Graphics2D g, double x, double y, GraphicAttributes attributes, boolean highlight,
                                 DisplayHotspotHandler handler, String category, DisplayHotspotList hotspots, Point tooltip) {
        SpatialBounds bounds = iconBounds(x, y, attributes);
        Image image = iconImage(attributes);
        if (image != null) {
            // The composite is saved and restored so the icon's blending does not carry over to
            // later drawing.
            Composite old = g.getComposite();
            g.setComposite(attributes.getIconComposite());
            g.drawImage(image, (int) bounds.getMinX(), (int) bounds.getMinY(), iconSize(attributes), iconSize(attributes), null);
            g.setComposite(old);
        }
        // Runs even when there is no image, so hover frame, hotspot and label still appear at the
        // icon's place.
        finishHotspot(g, bounds, attributes, highlight, handler, category, hotspots, tooltip);
    }

    private static void finishHotspot(Graphics2D g, SpatialBounds bounds, GraphicAttributes attributes, boolean highlight,
                                      DisplayHotspotHandler handler, String category, DisplayHotspotList hotspots, Point tooltip) {
        // Order matters for layering: hover frame first, then tooltip and hyperlink label on top;
        // a null hotspots list skips registration.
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
        // Only the anchor pixel is tested against the clip, so an icon whose anchor lies just
        // outside is skipped even if part of it would be visible.
        OPoint3D pixel = DrawUtil.getPixel(projection, firstPosition(so));
        if (pixel == null || (clip != null && !clip.contains(pixel.getX(), pixel.getY()))) {
            return;
        }
        drawIcon(g, pixel.getX(), pixel.getY(), attributes, highlight, handler, category, hotspots, tooltip);
    }

    public static boolean cursorSpatialObject(MeasureManager manager, ViewProjection projection, OPoint3D viewPosition,
                                              SpatialObject so, Point mouse, GraphicAttributes attributes) {
        OPoint3D position = firstPosition(so);
        // Viewer hit tests also require DrawUtil.canHovering for this object and view position;
        // the map variants skip that check.
        if (position == null || mouse == null || !DrawUtil.canHovering(viewPosition, so)) {
            return false;
        }
        OPoint3D pixel = DrawUtil.getPixel(projection, position);
        return pixel != null && iconBounds(pixel.getX(), pixel.getY(), attributes).containsXY(mouse.getX(), mouse.getY());
    }

    public static void drawSpatialObjectOnMap2D(MeasureManager manager, Graphics2D g, AffineTransform at, String crs,
                                                SpatialObject so, SpatialBounds visible, GraphicAttributes attributes,
                                                boolean highlight, String category, DisplayHotspotList hotspots, Point tooltip) {
        OPoint3D position = firstPosition(so);
        // The map test uses the world position against the visible bounds before transforming to
        // pixels.
        if (position == null || (visible != null && !DrawUtil.insideBounds(visible, position))) {
            return;
        }
        Point2D.Double pixel = DrawUtil.transformPosition(position, at);
        // No hotspot handler is passed on the map, unlike the viewer path.
        drawIcon(g, pixel.getX(), pixel.getY(), attributes, highlight, null, category, hotspots, tooltip);
    }

    public static boolean cursorSpatialObjectOnMap2D(MeasureManager manager, AffineTransform at, OPoint3D viewPosition,
                                                     SpatialObject so, Point mouse, GraphicAttributes attributes) {
        OPoint3D position = firstPosition(so);
        if (position == null || mouse == null) {
            return false;
        }
        Point2D.Double pixel = DrawUtil.transformPosition(position, at);
        return iconBounds(pixel.getX(), pixel.getY(), attributes).containsXY(mouse.getX(), mouse.getY());
    }

    // -------------------------------------------------------------------------------------------
    // Annotation drawing: text (left aligned, baseline at the point)
    // -------------------------------------------------------------------------------------------

    private static Font textFont(GraphicAttributes attributes) {
        Font font = attributes.getTextFont();
        if (font == null) {
            // Falls back to a plain 12 point sans-serif font; a positive text size, for example
            // 18, replaces the font's size.
            font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        }
        return attributes.getTextSizeText() > 0 ? font.deriveFont((float) attributes.getTextSizeText()) : font;
    }

    private static String text(GraphicAttributes attributes) {
        String text = attributes.getTextText();
        // Empty or null text becomes a single space, so the bounds still have one line's height
        // and a hover target remains.
        return (text == null || text.length() == 0) ? " " : text;
    }

    private static SpatialBounds textBounds(Graphics2D g, double x, double y, GraphicAttributes attributes) {
        Font font = textFont(attributes);
        // Cursor tests pass no Graphics, so their metrics come from a new Canvas for the same
        // font.
        FontMetrics metrics = g != null ? g.getFontMetrics(font) : new java.awt.Canvas().getFontMetrics(font);
        String[] lines = text(attributes).split("\n");
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, metrics.stringWidth(line));
        }
        // The baseline sits at y: with ascent 12, line height 15 and two lines at y 100, the
        // bounds run from 88 to 118, and the width is that of the widest line.
        double top = y - metrics.getAscent();
        return SpatialBounds.fromXY(x, top, x + width, top + lines.length * metrics.getHeight());
    }

    private static void drawTextAt(Graphics2D g, double x, double y, GraphicAttributes attributes, boolean highlight,
                                   DisplayHotspotHandler handler, String category, DisplayHotspotList hotspots, Point tooltip) {
        Font oldFont = g.getFont();
        Composite oldComposite = g.getComposite();
        Font font = textFont(attributes);
        g.setFont(font);
        Composite composite = attributes.getLabelComposite();
        // A missing label composite falls back to SrcOver, so the text is drawn opaque over the
        // background.
        g.setComposite(composite != null ? composite : AlphaComposite.SrcOver);
        g.setColor(attributes.getTextColorText());
        FontMetrics metrics = g.getFontMetrics();
        String[] lines = text(attributes).split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Lines are split on newlines and each baseline moves down one line height from the
            // first.
            g.drawString(lines[i], (float) x, (float) (y + i * metrics.getHeight()));
        }
        g.setFont(oldFont);
        g.setComposite(oldComposite);
        // Font and composite are restored before the hotspot step; textBounds takes its own font,
        // so this order does not change the bounds.
        finishHotspot(g, textBounds(g, x, y, attributes), attributes, highlight, handler, category, hotspots, tooltip);
    }

    public static void drawSpatialObjectText(MeasureManager manager, Graphics2D g, ViewProjection projection, SpatialObject so,
                                             Rectangle clip, GraphicAttributes attributes, boolean highlight,
                                             DisplayHotspotHandler handler, String category, DisplayHotspotList hotspots, Point tooltip) {
        // Same anchor and clip rule as the icon variant, with the text beginning at the point
        // instead of an icon.
        OPoint3D pixel = DrawUtil.getPixel(projection, firstPosition(so));
        if (pixel == null || (clip != null && !clip.contains(pixel.getX(), pixel.getY()))) {
            return;
        }
        drawTextAt(g, pixel.getX(), pixel.getY(), attributes, highlight, handler, category, hotspots, tooltip);
    }

    public static boolean cursorSpatialObjectText(ViewProjection projection, OPoint3D viewPosition, SpatialObject so,
                                                  Point mouse, GraphicAttributes attributes) {
        OPoint3D position = firstPosition(so);
        if (position == null || mouse == null || !DrawUtil.canHovering(viewPosition, so)) {
            return false;
        }
        OPoint3D pixel = DrawUtil.getPixel(projection, position);
        // Uses the same bounds as drawing, measured with Canvas metrics because no Graphics is
        // available here.
        return pixel != null && textBounds(null, pixel.getX(), pixel.getY(), attributes).containsXY(mouse.getX(), mouse.getY());
    }

    public static void drawSpatialObjectTextOnMap2D(MeasureManager manager, Graphics2D g, AffineTransform at, String crs,
                                                    SpatialObject so, SpatialBounds visible, GraphicAttributes attributes,
                                                    boolean highlight, String category, DisplayHotspotList hotspots, Point tooltip) {
        OPoint3D position = firstPosition(so);
        if (position == null || (visible != null && !DrawUtil.insideBounds(visible, position))) {
            return;
        }
        Point2D.Double pixel = DrawUtil.transformPosition(position, at);
        // On the map the text starts at the transformed position, and no hotspot handler is
        // passed.
        drawTextAt(g, pixel.getX(), pixel.getY(), attributes, highlight, null, category, hotspots, tooltip);
    }

    public static boolean cursorSpatialObjectTextOnMap2D(AffineTransform at, OPoint3D viewPosition, SpatialObject so,
                                                         Point mouse, GraphicAttributes attributes) {
        OPoint3D position = firstPosition(so);
        if (position == null || mouse == null) {
            return false;
        }
        Point2D.Double pixel = DrawUtil.transformPosition(position, at);
        // Unlike the viewer variant, there is no hovering check, only the text rectangle against
        // the mouse.
        return textBounds(null, pixel.getX(), pixel.getY(), attributes).containsXY(mouse.getX(), mouse.getY());
    }
}
