/*
 * Draws the open delivery onto the 2D map viewport as an overlay that registers itself when
 * constructed. On each render call it asks the control center for the open delivery. Depending on
 * the control center's flags, it draws the fence boundary as a red closed outline and the selected
 * segment as thick translucent red strokes. Every geometry point is reprojected from the
 * delivery's CRS into the view's CRS when the two differ, then mapped to screen pixels by
 * toRenderPoint. Each drawing step saves and restores the Graphics2D state, and every error is
 * logged rather than passed on to the viewport.
 */
package com.torvibex.app.ext.delivery.overlay;

import com.torvibex.app.ext.delivery.control.ControlCenter;
import com.torvibex.app.ext.delivery.datatype.DeliveryDataType;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * Overlap the area of interest in the current map
 */
public final class DeliveryOverlayMap2D implements I_ViewportOverlay {

    /**
     * Provides the open delivery and the flags that decide what renderViewportOverlay draws. It
     * also gives access to the 2D viewport used for registration.
     */
    private ControlCenter controlCenter;

    /**
     * Cosntructor
     * @param controlCenter The control center
     */
    public DeliveryOverlayMap2D(ControlCenter controlCenter) {
        // Registers itself with the 2D viewport here, so constructing the object is enough for it
        // to be drawn.
        this.controlCenter = controlCenter;
        // Registration happens before the constructor returns, so any later repaint of the
        // viewport calls renderViewportOverlay. This class never removes itself from the viewport.
        this.controlCenter.getViewportComponent2D().addOverlay(this);
    }

    /**
     * Compute the screen coordinate from the given system
     * @param viewDefinition The view definition
     * @param x X value
     * @param y Y value
     * @param crs the Coordinate Reference System
     * @return the point in the screen
     */
    private static Point2D.Double toRenderPoint(ViewDefinition viewDefinition, double x, double y, String crs) {
        // Reprojects only when crs differs from the view CRS, with z fixed at 0. The result then
        // goes through the system-to-render transform. crs must be non-null because equals is
        // called on it. A new CRSTransform is built for every point.
        Point2D.Double wp;
        // For example, when crs equals the view CRS, the point x=10, y=20 skips reprojection and
        // only the affine transform maps (10, 20) to pixels. When the strings differ, a
        // CRSTransform converts (10, 20, 0) first and the Z of its result is dropped.
        if (!crs.equals(viewDefinition.getCRS())) {
            CRSTransform crsTransform = new CRSTransform(crs, viewDefinition.getCRS());
            Coord3dDouble c3d = crsTransform.transform(new Coord3dDouble(x, y, 0));
            wp = new Point2D.Double(c3d.getX(), c3d.getY());

        } else {
            wp = new Point2D.Double(x, y);
        }
        // The work set's system-to-render transform turns the view-CRS point into screen pixels.
        // It writes into the fresh sp, so wp itself is not changed.
        AffineTransform at = viewDefinition.getWorkSet().getSystemToRenderTransform();
        Point2D.Double sp = new Point2D.Double();
        at.transform(wp, sp);
        return sp;
    }

    /**
     * Draws the outline in red with a 4px stroke at 60% opacity. The optional label is drawn in
     * opaque black. The graphics state is saved first and restored in finally, so later drawing is
     * not affected even when an error occurs.
     */
    private static void drawSpatialArea(Graphics2D graphics, ViewDefinition viewDefinition, SpatialArea spatialArea, String crs, String name) {

        // save old values and set methods
        Composite oldComposite = graphics.getComposite();
        // The rendering hints are saved so that the antialiasing hint set below can be undone in
        // finally.
        RenderingHints oldRenderingHints = graphics.getRenderingHints();
        Color oldColor = graphics.getColor();
        Stroke oldStroke = graphics.getStroke();

        try {
            // get the geometry
            SPath src = spatialArea.getPath();

            // copy and transform
            SPath dst = new SPath(CoordinateModel.CM_2D);
            // Only the X and Y of each source coordinate are passed on. Any Z value is ignored.
            CoordinateIterator coordinateIterator = src.getCoordinateIterator();
            // This first point is never read, because each iteration replaces sp with the point
            // returned by toRenderPoint.
            Point2D.Double sp = new Point2D.Double();
            Coordinate c;
            // Stays false until the first coordinate has been read. The first point starts the
            // path with moveTo and every later point uses lineTo.
            boolean firstpoint = false;
            while (coordinateIterator.hasNext()) {
                c = coordinateIterator.next();
                sp = toRenderPoint(viewDefinition, c.getX(), c.getY(), crs);
                if (!firstpoint) {
                    firstpoint = true;
                    dst.moveTo(new Coord2dDouble(sp.getX(), sp.getY()));
                } else {
                    dst.lineTo(new Coord2dDouble(sp.getX(), sp.getY()));
                }
            }
            // close
            if (!dst.isEmpty()) {
                // Closes only when at least one point was added. An area with no coordinates draws
                // nothing.
                dst.close();
            }
            graphics.setColor(Color.RED);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setStroke(new BasicStroke(4f));
            // The outline is 60% opaque, so the map stays visible beneath the red line.
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));

            graphics.draw(dst);
            if (name != null) {
                // The label is placed at the centre of the outline's bounds, truncated to whole
                // pixels.
                int x = (int) dst.getBounds().getCenterX();
                int y = (int) dst.getBounds().getCenterY();
                graphics.setColor(Color.BLACK);
                // The composite is set back to full opacity so the label is not faded like the
                // outline.
                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                
                // drawString treats (x, y) as the start of the text baseline, so the label begins
                // at the centre rather than being centred on it. For bounds spanning x 100 to 300
                // and y 50 to 150, the text starts at (200, 100).
                graphics.drawString(name, x, y);
            }
        } catch (Exception e) {
            // A failure after some setters have run still reaches finally, which restores all four
            // saved values.
            Message.printError("DeliveryOverlayMap2D", e, "Error whil rendering spatial area");
        } finally {
            // restore old render settings
            graphics.setComposite(oldComposite);
            graphics.setRenderingHints(oldRenderingHints);
            graphics.setColor(oldColor);
            graphics.setStroke(oldStroke);
        }
    }

    /**
     * Draws in this order: fence, then the segment line, so later layers
     * appear on top. The outer catch keeps any error from reaching the viewport.
     */
    @Override
    /**
     * Draw the overlay onto the screen
     * @param graphics The graphics 2D of the screen
     * @param viewDefinition the defined view
     * @param parameters the parameters
     */
    public final void renderViewportOverlay(Graphics2D graphics, ViewDefinition viewDefinition, TreeMap parameters) {
        // The parameters map is not read. Only the control center state and the view definition
        // decide what is drawn.
        try {

            DeliveryDataType deliveryDataType = controlCenter.getDeliveryDataType();
            // Nothing is drawn while no delivery is open.
            if (deliveryDataType == null) {
                return;
            }

            SpatialArea spatialArea;

            // Draw fance
            String crs;
            // The fence is drawn only when the control center enables it and the delivery returns
            // an area. Its CRS is read separately from the area and passed along for reprojection.
            if (controlCenter.useFenceBoundry()) {
                spatialArea = deliveryDataType.getFenceBoundryArea();
                if (spatialArea != null) {
                    crs = deliveryDataType.getFenceBoundryCRS();
                    // The fence is drawn without a label.
                    drawSpatialArea(graphics, viewDefinition, spatialArea, crs,  null);
                }
            }

            // Draw path
            if (controlCenter.isSegmentSelected()) {
                // The segment line is drawn only when there is no path component file.
                if (!controlCenter.hasPathComponentFile()) {
                    SpatialLine spatialLine = deliveryDataType.getSegmentSpatialLine();
                    if (spatialLine != null) {
                        // save old values and set methods
                        String spatialLineCRS = deliveryDataType.getSegmentSpatialLineCRS();
                        // The same save-and-restore of composite, hints, color and stroke as in
                        // drawSpatialArea is done inline here around the line drawing.
                        Composite oldComposite = graphics.getComposite();
                        RenderingHints oldRenderingHints = graphics.getRenderingHints();
                        Color oldColor = graphics.getColor();
                        Stroke oldStroke = graphics.getStroke();

                        try {
                            // Get spatial line path (2d)
                            SPath spath2d = spatialLine.getPath();

                            // Create transformed path
                            SPath transformedSPath = new SPath(CoordinateModel.CM_2D);

                            // Each part is reduced to a straight line from its start to its end
                            // coordinate. Vertices between them are not drawn.
                            for (int i = 0; i < spath2d.getPartCount(); i++) {
                                // For example, a part with coordinates A, B and C becomes one
                                // segment from A to C, with only A and C projected to the screen.
                                SPart part = spath2d.getPart(i);
                                Coordinate coordinate;
                                // Start point of part
                                coordinate = part.getStartCoordinate();
                                Point2D.Double startPoint = toRenderPoint(viewDefinition, coordinate.getX(), coordinate.getY(), spatialLineCRS);
                                // End point of part
                                coordinate = part.getEndCoordinate();
                                Point2D.Double endPoint = toRenderPoint(viewDefinition, coordinate.getX(), coordinate.getY(), spatialLineCRS);

                                // Add new part
                                SPath linePath = new SPath(CoordinateModel.CM_2D);
                                linePath.moveTo(new Coord2dDouble(startPoint.getX(), startPoint.getY()));
                                linePath.lineTo(new Coord2dDouble(endPoint.getX(), endPoint.getY()));

                                // Add line to transformed path
                                transformedSPath.addParts(linePath);
                            }

                            graphics.setColor(Color.RED);
                            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            // A 12px stroke at 50% opacity keeps the path distinguishable from the
                            // 4px area outlines.
                            graphics.setStroke(new BasicStroke(12f));
                            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

                            // All parts are stroked as one shape in a single call. Where segments
                            // overlap, the 50% red is applied once instead of building up.
                            graphics.draw(transformedSPath);

                        } catch (Exception e) {
                            Message.printError("DeliveryOverlayMap2D", e, "Error whil rendering spatial line");
                        } finally {
                            // restore old render settings
                            graphics.setComposite(oldComposite);
                            graphics.setRenderingHints(oldRenderingHints);
                            graphics.setColor(oldColor);
                            graphics.setStroke(oldStroke);
                        }
                    }
                }
            }

            // Catalogs are not drawn
            if (controlCenter.isCatalogListSelected()) {
            }

        } catch (Exception e) {
            // This outer catch covers errors raised outside the two inner try blocks, such as
            // those from the control center flags or the delivery getters.
            Message.printError("DeliveryOverlayMap2D", e, "Error whil render delivery overlay on Map 2D");
        }
    }
}
