/*
 * Draws detected image features (points, rectangles, lines and areas) over a panorama viewport,
 * with optional text labels. renderViewportOverlay loads the detection objects for the photo
 * currently shown and caches them in a field. It then has ImagePixelUtils convert their image
 * pixel positions into viewer positions for the current view and image projection, and draws each
 * kind in turn. The static helpers are also called by the web overlay: drawViewerPolygon outlines
 * a rectangle and labels it, drawTags paints a label box above an anchor point, and the two
 * coordinate helpers compute a representative point of a path. drawTags and renderViewportOverlay
 * restore the Graphics2D settings they change.
 */
package com.torvibex.app.ext.panorama.util.detection.overlay;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.util.detection.ImagePixelUtils;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionArea;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionCoordinate;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionLine;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionObject;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionRectangle;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.Fonts;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.TreeMap;

public final class PixelDetectionOverlay implements I_ViewportOverlay {

    private PanoramaViewer panoramaViewer;
    private PhotoSpatialViewer photoViewer;
    /**
     * Detection objects for the current photo, loaded on the first render. The array is kept
     * across renders and is reset only when ImagePixelUtils flags the file for reload, so the same
     * objects are reused and their viewer positions are recomputed each frame.
     */
    private PixelDetectionObject[] pixelObjects;
    public PixelDetectionOverlay(PanoramaViewer panoramaViewer, PhotoSpatialViewer photoViewer) {
        this.panoramaViewer = panoramaViewer;
        this.photoViewer = photoViewer;
    }
    /**
     * Picks the middle of a polyline by segment count. With an even count it returns the start of
     * segment n/2, the vertex where the two middle segments meet; 4 segments gives index 2, the
     * point joining segments 1 and 2. With an odd count it returns parameter 0.5 of the single
     * middle segment; 3 segments gives index 1.
     */
    public static Coordinate getCoordinateFromLine(SPath path) {
        LineSegment[] pathSegments = LineSegmentIterator.getPathSegments(path);

        int pathSegmentsLength = pathSegments.length;
        int indexCenterMiddle = (pathSegmentsLength / 2);
        // If the path yields no segments, index 0 of an empty array is read and an
        // ArrayIndexOutOfBoundsException is thrown.
        LineSegment lineSegment = pathSegments[indexCenterMiddle];

        int odd = pathSegmentsLength % 2;
        if(odd == 0)
            return lineSegment.getPoint(0);
        return lineSegment.getPoint(0.5);
    }
    /**
     * Returns the center of the axis-aligned bounding box of all coordinates in the path, not the
     * average of the points, so extra points clustered on one side do not move it.
     */
    public static Coordinate getCoordinateFromArea(SPath path) {
        // {minX, minY}, {maxX, maxY}
        Double[] minMaxXY = new Double[]{null, null, null, null};

        // The boxed Double slots start as null, meaning no value yet, so the first coordinate
        // seeds all four; a path with no coordinates leaves them null, and unboxing below throws a
        // NullPointerException.
        CoordinateIterator coordinateIterator = path.getCoordinateIterator();
        while(coordinateIterator.hasNext()) {
            Coordinate coordinate = coordinateIterator.next();
            double x = coordinate.getX();
            double y = coordinate.getY();

            // min: {minX, minY}
            if(minMaxXY[0] == null)
                minMaxXY[0] = x;
            else {
                if(x < minMaxXY[0])
                    minMaxXY[0] = x;
            }
            if(minMaxXY[1] == null)
                minMaxXY[1] = y;
            else {
                if (y < minMaxXY[1])
                    minMaxXY[1] = y;
            }

            // max: {maxX, maxY}
            if(minMaxXY[2] == null)
                minMaxXY[2] = x;
            else {
                if(x > minMaxXY[2])
                    minMaxXY[2] = x;
            }
            if(minMaxXY[3] == null)
                minMaxXY[3] = y;
            else {
                if(y > minMaxXY[3])
                    minMaxXY[3] = y;
            }
        }

        // center {centerX, centerY} between min {minX, minY} and max {maxX, maxY}
        //------------------------------------------------
        // get values of [minX, minY, maxX, maxY]
        double minX = minMaxXY[0];
        double minY = minMaxXY[1];
        double maxX = minMaxXY[2];
        double maxY = minMaxXY[3];

        // get the center of min {minX, minY} and max {maxX, maxY}
        double centerX = ((maxX - minX) / 2) + minX;
        // For points (2,5), (8,1) and (4,9) the box is x 2..8 and y 1..9, so the center is
        // ((8-2)/2+2, (9-1)/2+1) = (5,5).
        double centerY = ((maxY - minY) / 2) + minY;

        Coord2dDouble center = new Coord2dDouble(centerX, centerY);
        return center;
    }

    /**
     * Outlines the rectangle's viewer-space polygon with the caller's current color and stroke.
     * When showTags is set, it labels the polygon centered on the top edge of its bounds with a 4
     * pixel gap. When the rectangle has no viewer polygon, neither the outline nor the tag is
     * drawn.
     */
    public static void drawViewerPolygon(Graphics2D g, PixelDetectionRectangle pixelRectangle, Color overlayColor, boolean useRoboto, boolean showTags) {
        SPart viewerRectangle = pixelRectangle.getViewerPolygon();
        if(viewerRectangle == null)
            return;

        // The part is wrapped in a 2D path so it can be passed to Graphics2D.draw as a Shape and
        // its bounds read for the tag anchor.
        SPath viewerPolygon = new SPath(CoordinateModel.CM_2D);
        viewerPolygon.addPart(viewerRectangle);

        g.draw(viewerPolygon);

        if(showTags) {
            int x = (int) viewerPolygon.getBounds2D().getCenterX();
            int y = (int) viewerPolygon.getBounds2D().getMinY();

            String tags = pixelRectangle.getTags();
            PixelDetectionOverlay.drawTags(g, x, y, tags, 4, overlayColor, useRoboto);
        }
    }
    /**
     * Paints the tag text in overlayColor on a translucent dark rounded box, centered horizontally
     * on x, with the text's bottom pixelMargin above y. Null or blank text draws nothing. Font,
     * color, composite and stroke are saved first and restored at the end, so callers keep their
     * settings.
     */
    public static void drawTags(Graphics2D g2d, int x, int y, String tags, int pixelMargin, Color overlayColor, boolean useRoboto) {
        if(tags == null || Strings.getLength(Strings.trim(tags)) <= 0)
            return;

        String family = "Dialog";
        if(useRoboto)
            family = "Roboto";

        // The font is fixed at 11 point: Roboto when requested, otherwise the logical Dialog font.
        Font tagFont = new Font(family, Font.PLAIN, 11);

        Color g2dColor = g2d.getColor();
        Composite g2dComposite = g2d.getComposite();
        Stroke g2dStroke = g2d.getStroke();
        Font g2dFont = g2d.getFont();
        g2d.setFont(tagFont);

        // Measured with a render context that has no transform, antialiasing or fractional
        // metrics; width and height are truncated to whole pixels.
        FontRenderContext frc = new FontRenderContext(null, false, false);
        Rectangle2D stringBounds = Fonts.getStringBounds(tags, tagFont, frc, g2d);
        int stringWidth = (int) stringBounds.getWidth();
        int stringHeight = (int) stringBounds.getHeight();

        // Example: x=100, y=50, width 40, height 14 and margin 4 give leftX 80 and topY 32, so the
        // text spans y 32..46 and ends 4 pixels above the anchor.
        int leftX = x - (stringWidth / 2);
        int topY = y - stringHeight - pixelMargin;

        // Builds a rounded rectangle padded 2 pixels beyond the text bounds on each side, with
        // quadratic corners 5 pixels long; for the example above it spans x 78..122 and y 30..48.
        SPart part = new SPart(CoordinateModel.CM_3D);
        part.moveTo(new Coord3dDouble(leftX - 2, topY + 3, 0));
        part.quadTo(new Coord3dDouble(leftX - 2, topY - 2, 0), new Coord3dDouble(leftX + 3, topY - 2, 0));

        part.moveTo(new Coord3dDouble(leftX - 2, topY + 3, 0));
        part.quadTo(new Coord3dDouble(leftX - 2, topY - 2, 0), new Coord3dDouble(leftX + 3, topY - 2, 0));

        part.lineTo(new Coord3dDouble(leftX + stringWidth - 3, topY - 2, 0));
        part.quadTo(new Coord3dDouble(leftX + stringWidth + 2, topY - 2, 0), new Coord3dDouble(leftX + stringWidth + 2, topY + 3, 0));

        part.lineTo(new Coord3dDouble(leftX + stringWidth + 2, topY + stringHeight - 3, 0));
        part.quadTo(new Coord3dDouble(leftX + stringWidth + 2, topY + stringHeight + 2, 0), new Coord3dDouble(leftX + stringWidth - 3, topY + stringHeight + 2, 0));

        part.lineTo(new Coord3dDouble(leftX + 3, topY + stringHeight + 2, 0));
        part.quadTo(new Coord3dDouble(leftX - 2, topY + stringHeight + 2, 0), new Coord3dDouble(leftX - 2, topY + stringHeight - 3, 0));

        part.close();

        SPath shape = SPath.fromPart(part);

        // The background is filled at 70 percent opacity so the panorama stays visible behind the
        // label.
        g2d.setColor(Color.DARK_GRAY);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        g2d.fill(shape);

        g2d.setColor(Color.WHITE);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0));
        g2d.setStroke(new BasicStroke(0));
        g2d.draw(shape);

        g2d.setColor(overlayColor);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
        // The baseline is topY plus the 11 point size rather than a measured ascent, giving 43 in
        // the example above.
        g2d.drawString(tags, leftX, topY + tagFont.getSize());

        g2d.setColor(g2dColor);
        g2d.setComposite(g2dComposite);
        g2d.setStroke(g2dStroke);
        g2d.setFont(g2dFont);
    }
    /**
     * Draws nothing unless the view has a system area, pixel display is on in the panorama viewer,
     * and a photo viewer with both a pano image and photo data is present.
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g, ViewDefinition view, TreeMap<String, Object> stateMap) {
        if(!view.hasSystemArea())
            return;

        boolean showPixels = this.panoramaViewer.showImagePixels();
        if(!showPixels)
            return;
        if(this.photoViewer == null)
            return;

        PhotoImage panoImage = this.photoViewer.getPanoImage();
        if(panoImage == null)
            return;

        PanoramaPhotoData photoData = this.photoViewer.getPhotoData();
        if(photoData == null)
            return;

        String photoFileName = photoData.getPhotoImageFileName();

        // A pending reload flag for this file discards the cached objects and clears the flag, so
        // the reload happens once and the objects are then loaded afresh below.
        boolean reloadPixelObjects = ImagePixelUtils.reloadPixelObjects(photoFileName);
        if(reloadPixelObjects) {
            this.pixelObjects = null;
            ImagePixelUtils.removeReloadPixelObjects(photoFileName);
        }

        // If the loader returns null, nothing is drawn this frame and loading is tried again on
        // the next render.
        if(this.pixelObjects == null)
            this.pixelObjects = ImagePixelUtils.getPixelObjectsToRender(photoFileName);
        if(this.pixelObjects == null)
            return;

        Message.print("PixelDetectionOverlay", "Draw pixel objects = " + this.pixelObjects.length);

        // Viewer positions are recomputed on every render from the current view projection, using
        // the pano image's own projection and pixel size.
        ViewProjection viewProjection = view.getProjection();
        PhotoProjection imageProjection = panoImage.getProjection();
        Dimension imageDimension = new Dimension(panoImage.getWidth(), panoImage.getHeight());

        // transform image pixel points to viewer points
        ImagePixelUtils.makePixelObjectsReadyToRender(viewProjection, imageProjection, imageDimension, this.pixelObjects);

        // Color, stroke and composite are changed below and restored after the loop; the font is
        // not saved here because drawTags restores its own.
        Color g2dColor = g.getColor();
        Stroke g2dStroke = g.getStroke();
        Composite g2dComposite = g.getComposite();

        Color overlayColor = panoramaViewer.getImagePixelColor();
        g.setColor(overlayColor);
        g.setStroke(new BasicStroke(1.5f));
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
        boolean showTags = this.panoramaViewer.showTagsImagePixels();

        // iterate pixel objects
        for(int i = 0; i < this.pixelObjects.length; i++) {
            // pixel object
            PixelDetectionObject pixelObject = this.pixelObjects[i];

            // 1. pixel coordinates
            PixelDetectionCoordinate[] pixelCoordinates = pixelObject.getPixelCoordinates();
            for(int ix = 0; ix < pixelCoordinates.length; ix++) {
                PixelDetectionCoordinate pixelCoordinate = pixelCoordinates[ix];

                Point viewerCoordinate = pixelCoordinate.getViewerPoint();
                // Points with no viewer position are skipped.
                if (viewerCoordinate == null)
                    continue;

                int x = viewerCoordinate.x;
                int y = viewerCoordinate.y;

                // Each point is drawn as an 8 by 8 pixel filled square centered on the viewer
                // point.
                g.fillRect(x - 4, y - 4, 8, 8);

                // tags text if necessary
                if (showTags) {
                    String tags = pixelCoordinate.getTags();
                    // A margin of 7 is the base 4 plus 3, which clears the 4 pixel half-height of
                    // the square so the label sits 3 pixels above it.
                    PixelDetectionOverlay.drawTags(g, x, y, tags, 4 + 3, overlayColor, false);
                }
            }

            // 2. pixel rectangles
            PixelDetectionRectangle[] pixelRectangles = pixelObject.getPixelRectangles();
            for(int ix = 0; ix < pixelRectangles.length; ix++) {
                PixelDetectionRectangle pixelRectangle = pixelRectangles[ix];

                // Rectangle tags use the Dialog font here, while the web overlay asks for Roboto.
                PixelDetectionOverlay.drawViewerPolygon(g, pixelRectangle, overlayColor, false, showTags);
            }

            // 3. pixel lines
            PixelDetectionLine[] pixelLines = pixelObject.getPixelLines();
            for(int ix = 0; ix < pixelLines.length; ix++) {
                PixelDetectionLine pixelLine = pixelLines[ix];

                SPath viewerLine = pixelLine.getViewerLine();
                if(viewerLine == null)
                    continue;

                g.draw(viewerLine);

                if(showTags) {
                    // The label anchor is the line's middle point from getCoordinateFromLine,
                    // truncated to whole pixels.
                    Coordinate lineCoordinate = PixelDetectionOverlay.getCoordinateFromLine(viewerLine);
                    int x = (int)lineCoordinate.getX();
                    int y = (int)lineCoordinate.getY();

                    String tags = pixelLine.getTags();
                    PixelDetectionOverlay.drawTags(g, x, y, tags, 4 + 1, overlayColor, false);
                }
            }

            // 4. pixel areas and tags of pixel areas
            PixelDetectionArea[] pixelAreas = pixelObject.getPixelAreas();
            for(int ix = 0; ix < pixelAreas.length; ix++) {
                PixelDetectionArea pixelArea = pixelAreas[ix];

                SPath viewerArea = pixelArea.getViewerArea();
                if(viewerArea == null)
                    continue;

                g.draw(viewerArea);

                if(showTags) {
                    // Area labels are anchored at the center of the area's bounding box, so the
                    // label box ends 5 pixels above that center.
                    int x = (int) viewerArea.getBounds2D().getCenterX();
                    int y = (int) viewerArea.getBounds2D().getCenterY();

                    String tags = pixelArea.getTags();
                    PixelDetectionOverlay.drawTags(g, x, y, tags, 4 + 1, overlayColor, false);
                }
            }
        }

        g.setColor(g2dColor);
        g.setStroke(g2dStroke);
        g.setComposite(g2dComposite);
    }

}
