/*
 * Draws delivery geometry over the 3D viewer each time the viewer renders its overlays: the fence
 * boundary as a thin red outline and the selected segment as a thick, half-transparent red line.
 * renderViewportOverlay reads the open viewer and the static flag from the parameters, then takes
 * the geometry and its CRS from the ControlCenter's DeliveryDataType. It hands areas to
 * drawSpatialArea and draws the segment inline. Every vertex is first transformed from its own CRS
 * into the view projection's CRS and then projected to pixels. Both drawing paths save the
 * Graphics2D composite, hints, colour and stroke first and restore them in a finally block, so the
 * caller gets its graphics state back even after an error.
 */
package com.torvibex.app.ext.delivery.overlay;

import com.torvibex.app.ext.delivery.control.ControlCenter;
import com.torvibex.app.ext.delivery.datatype.DeliveryDataType;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.TreeMap;

/**
 * Overlap the area of interest in WorldMap3D
 */
public final class DeliveryOverlayMap3D implements I_ViewportOverlay {

    /**
     * The source of everything drawn: the viewer to register with, the delivery data type, and the
     * fence and segment selection flags. It is read again on every render, so changes made through
     * it show on the next render.
     */
    private ControlCenter controlCenter;

    /**
     * Constructor
     * @param controlCenter
     */
    public DeliveryOverlayMap3D(ControlCenter controlCenter) {
        super();
        // The constructor dereferences controlCenter at once, so it must not be null and must
        // already expose its 3D viewer component.
        this.controlCenter = controlCenter;
        // Registers itself with the 3D viewer at construction.
        this.controlCenter.getViewerComponent3D().addOverlay(this);
    }

    /**
     * Projects every vertex to pixels through the view projection. If any vertex cannot be
     * projected, the whole area is skipped. The finally block still restores the graphics state.
     */
    private static void drawSpatialArea(Graphics2D graphics, ViewProjection viewProjection,
            SpatialArea spatialArea, String crs, String name) {

        // save old values and set methods
        Composite oldComposite = graphics.getComposite();
         // These four settings are captured before anything is changed so the finally block can
         // put them back. setRenderingHints later replaces all hints with the saved set, which
         // also undoes the antialiasing hint set below.
         RenderingHints oldRenderingHints = graphics.getRenderingHints();
         Color oldColor = graphics.getColor();
         Stroke oldStroke = graphics.getStroke();

         try {
             // get the geometry
             SPath spath = spatialArea.getPath();

             // copy and transform
             SPath transformedSPath = new SPath(CoordinateModel.CM_3D);
             // Vertices are visited in path order, so the outline keeps the original vertex order
             // and the closing edge joins the last vertex back to the first.
             CoordinateIterator ci = spath.getCoordinateIterator();
             Coordinate pc;
             // Trasformed coordinate in the view projection
             CRSCoordinate pt;
             // Two dimensions point
             OPoint3D startPoint = OPoint3D.create();
             // firstpoint stays false until the first vertex is placed and decides between moveTo
             // and lineTo; isPixel holds the result of the latest projection.
             boolean firstpoint = false;
             boolean isPixel = false;
             while (ci.hasNext()) {
                 // Coordinate in the original CRS
                 pc = ci.next();
                 // Transform the coordinate to the projection of the current view
                 pt = new CRSCoordinate(crs, pc).transformTo(viewProjection.getCRS());
                 // Project the coordinate on the pixel
                 isPixel = viewProjection.worldToPixel(OPoint3D.fromCoordinate(pt.getCoordinate(), false), startPoint);
                 if (!isPixel) {
                     // A single vertex that cannot be projected drops the entire outline, not just
                     // that vertex.
                     return;
                 }
                 // Example: a four-vertex fence gives one moveTo and three lineTo calls, and close
                 // then adds the edge from the fourth vertex back to the first.
                 if (!firstpoint) {
                     firstpoint = true;
                     transformedSPath.moveTo(new Coord3dDouble(startPoint.getX(), startPoint.getY(), startPoint.getZ()));
                 } else {
                     transformedSPath.lineTo(new Coord3dDouble(startPoint.getX(), startPoint.getY(), startPoint.getZ()));
                 }
             }
             // close
             if (!transformedSPath.isEmpty()) {
                 // Closes only when at least one vertex was projected.
                 transformedSPath.close();
             }
             // Outline style: red, antialiased, a 4-pixel stroke at 60% opacity blended over what
             // is already drawn (SRC_OVER).
             graphics.setColor(Color.RED);
             graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
             graphics.setStroke(new BasicStroke(4f));
             graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));

             // draw strokes only the outline; the interior is not filled, so the view beneath
             // stays visible.
             graphics.draw(transformedSPath);

             // Draw the name of the geometry
             if (name != null) {
                 // The label goes at the centre of the projected bounds, truncated to whole
                 // pixels.
                 int x = (int) transformedSPath.getBounds().getCenterX();
                 int y = (int) transformedSPath.getBounds().getCenterY();
                 // Colour and opacity are reset for the label; otherwise the text would be red at
                 // the outline's 60% opacity.
                 graphics.setColor(Color.BLACK);
                 graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                 graphics.drawString(name, x, y);
             }


         } catch (Exception e) {
             // Errors from the CRS transform or the projection are logged here and the area is
             // skipped; they do not reach renderViewportOverlay.
             Message.printError("DeliveryOverlayMap3D",  e, "Error whil rendering spatial area");
         } finally {
             // restore old render settings
             graphics.setComposite(oldComposite);
             graphics.setRenderingHints(oldRenderingHints);
             graphics.setColor(oldColor);
             graphics.setStroke(oldStroke);
         }
    }


    /**
     * Same layer order and colours as the 2D overlay, but vertices pass through the view
     * projection instead of an affine transform.
     */
    public final void renderViewportOverlay(Graphics2D g2d, ViewDefinition viewDefinition, TreeMap parameters) {
        // get the view client
        try{
            // A missing VIEWER entry means no view is open, so nothing is drawn.
            ViewerComponent viewerComponent = (ViewerComponent) parameters.get("VIEWER");
            if (viewerComponent == null) {
                // view not open
                return;
            }
            Boolean isStatic = (Boolean) parameters.get("STATIC");
            if (isStatic == null) {
                isStatic = Boolean.FALSE;
            }
            // Static renders are skipped. A missing STATIC entry counts as not static.
            if (isStatic) {
                return;
            }

            // Without a delivery data type there is nothing to draw, so neither the fence nor the
            // segment is attempted.
            DeliveryDataType deliveryDataType = controlCenter.getDeliveryDataType();
            if (deliveryDataType == null) {
                return;
            }

            SpatialArea spatialArea;

            String crs;
            // Draw fence
            if (controlCenter.useFenceBoundry()) {
                // The fence is drawn only when the control centre asks for it and the data type
                // holds an area. Its CRS is read separately and names the system the area's
                // coordinates are in.
                spatialArea = deliveryDataType.getFenceBoundryArea();
                if (spatialArea != null) {
                    crs = deliveryDataType.getFenceBoundryCRS();
                    // The fence is drawn without a label.
                    drawSpatialArea(g2d, viewDefinition.getProjection(), spatialArea, crs, null);
                }
            }

            // Path
            if (controlCenter.isSegmentSelected()) {
                // The segment line is drawn only when there is no path component file.
                if (!controlCenter.hasPathComponentFile()) {
                    SpatialLine spatialLine = deliveryDataType.getSegmentSpatialLine();
                    if (spatialLine != null) {
                        String spatialLineCRS = deliveryDataType.getSegmentSpatialLineCRS();
                        // Fetched once and reused for every part of the line.
                        ViewProjection viewProjection = viewDefinition.getProjection();
                        // save old values and set methods
                        Composite oldComposite = g2d.getComposite();
                        // The same save-and-restore as in drawSpatialArea, done inline here
                        // because the line is built part by part rather than as one closed
                        // outline.
                        RenderingHints oldRenderingHints = g2d.getRenderingHints();
                        Color oldColor = g2d.getColor();
                        Stroke oldStroke = g2d.getStroke();

                        try {
                            // Get spatial line path 3d
                            SPath spath = spatialLine.getPath();

                            // Create transformed path
                            SPath transformedSPath = new SPath(CoordinateModel.CM_3D);

                            // Each part is drawn as one straight line from start to end. Vertices
                            // between them are ignored.
                            for (int i = 0; i < spath.getPartCount(); i++) {
                                SPart sPart = spath.getPart(i);
                                Coordinate coordinate;
                                CRSCoordinate crsCoordinate;

                                // Start point of part
                                coordinate = sPart.getStartCoordinate();
                                // Both ends are transformed into the view CRS before either is
                                // projected.
                                crsCoordinate = new CRSCoordinate(spatialLineCRS, coordinate).transformTo(viewProjection.getCRS());

                                coordinate = sPart.getEndCoordinate();
                                CRSCoordinate crsCoordinate2 = new CRSCoordinate(spatialLineCRS, coordinate).transformTo(viewProjection.getCRS());

                                // Two dimensions point
                                OPoint3D startPoint = OPoint3D.create();
                                // A new OPoint3D is made for each end, so projecting the end does
                                // not overwrite the start.
                                boolean isPixel = viewProjection.worldToPixel(OPoint3D.fromCoordinate(crsCoordinate.getCoordinate(), false), startPoint);
                                if (!isPixel) {
                                    // Unlike the area outline, a part with an end that cannot be
                                    // projected is skipped alone, and the other parts are still
                                    // drawn.
                                    continue;
                                }

                                // Two dimensions point
                                OPoint3D endPoint = OPoint3D.create();
                                isPixel = viewProjection.worldToPixel(OPoint3D.fromCoordinate(crsCoordinate2.getCoordinate(), false), endPoint);
                                if (!isPixel) {
                                    continue;
                                }

                                // Add new part
                                SPath linePath = new SPath(CoordinateModel.CM_3D);
                                linePath.moveTo(new Coord3dDouble(startPoint.getX(), startPoint.getY(), startPoint.getZ()));
                                linePath.lineTo(new Coord3dDouble(endPoint.getX(), endPoint.getY(), endPoint.getZ()));

                                // Add line to transformed path
                                transformedSPath.addParts(linePath);

                            }
                            // The same red and antialiasing as the fence outline.
                            g2d.setColor(Color.RED);
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            // A 12px stroke at 50% opacity matches the 2D overlay's path style.
                            g2d.setStroke(new BasicStroke(12f));
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

                            // Parts that could not be projected add nothing to transformedSPath,
                            // so a partly projectable segment is drawn with gaps where those parts
                            // would be.
                            g2d.draw(transformedSPath);

                        } catch (Exception e) {
                            // As in drawSpatialArea, the error is logged and the finally block
                            // still restores the graphics settings.
                            Message.printError("DeliveryOverlayMap3D",  e, "Error whil rendering spatial line");
                        } finally {
                            // restore old render settings
                            g2d.setComposite(oldComposite);
                            g2d.setRenderingHints(oldRenderingHints);
                            g2d.setColor(oldColor);
                            g2d.setStroke(oldStroke);

                        }
                    }
                }
            }

            // Catalogs are not drawn
            if (controlCenter.isCatalogListSelected()) {
            }

        } catch (Exception ex) {
            // Anything thrown while reading the parameters or the data type is logged here rather
            // than passed back to the viewer.
            Message.printError("DeliveryOverlayMap3D", ex, "Error whil render delivery overlay on Map 3D");
        }
    }
}
