/*
 * Draws the current measurements onto the 2D map canvas as a viewport overlay, and hands all
 * painting to the shared MeasureManager. It first draws the linear reference, then stops unless
 * there is something to show. Otherwise it paints the point measurements once per active viewer,
 * using that viewer's mouse position converted into the map's CRS. Anti-aliasing is switched on
 * only for the drawing, and the caller's hints are put back afterwards.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.TreeMap;

/**
 * Map Canvas Measure Overlay.
 */

public final class MapcanvasMeasureOverlay implements I_ViewportOverlay {
    private MeasureManager measureManager;


    public MapcanvasMeasureOverlay(MeasureManager measureManager) {
        this.measureManager = measureManager;
    }

    @Override
    public final void renderViewportOverlay(Graphics2D g2d, ViewDefinition view,
                                      TreeMap<String, Object> hints) {
        // Both guards end rendering before anything is drawn, including the linear reference.
        if (!view.hasSystemArea()) {
            return;
        }

        if (view.getCRS() == null) {
            return;
        }

        // The transform is fetched once and shared by the linear reference and every measurement
        // draw below.
        AffineTransform s2rTransform = view.getWorkSet().getSystemToRenderTransform();
        measureManager.drawLinearReferenceOnMap2D(g2d, view, s2rTransform);

        // Measurements are drawn only if a viewer measurement exists, results are held, or the
        // manager is in one of the two modes checked here.
        boolean isMeasureInMap = (
                (measureManager.sizeViewerMeasurements() != 0) ||
                        measureManager.hasResults() ||
                        (measureManager.getMode() == 46) ||
                        (measureManager.getMode() == 41)
        );
        if (!isMeasureInMap) {
            return;
        }

        PointMeasurement[] pms = measureManager.getPointMeasurements();


        // Saved so the finally block can restore the caller's hints, even after an exception.
        RenderingHints rh = g2d.getRenderingHints();

        try {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            /* draw live position */
            if (measureManager.allViewersInactive()) {
                // With no active viewer, the manager's stored map mouse position is used as the
                // live point, and drawing happens once.
                OPoint3D mouse2D = measureManager.getMeasureState().getMouseMap2D();
                measureManager.drawOnMap2D(g2d, pms, view, s2rTransform, mouse2D);
            }
            else {
                MapViewer[] viewers = measureManager.getViewers();
                for (MapViewer v : viewers) {
                    // Inactive viewers are skipped, so each active viewer produces one draw call
                    // with its own live point.
                    if (!measureManager.isActiveViewer(v.getViewComponent())) {
                        continue;
                    }

                    OPoint3D move = null;
                    OPoint3D position = measureManager.getMeasureOverlay().getMousePosition(v.getViewComponent());
                    Coordinate coord = null;
                    // The viewer reports its mouse position in its own CRS, so it is wrapped and
                    // transformed into the map view's CRS before drawing; a null position leaves
                    // the live point null.
                    if (position != null) {
                        String crsView = view.getCRS();
                        String crsViewer = v.getViewCRS();
                        CRSCoordinate crsCoord = new CRSCoordinate(crsViewer, position.getCoordinate());
                        CRSCoordinate crsTrans = crsCoord.transformTo(crsView);
                        coord = crsTrans.getCoordinate();
                    }
                    move = coord == null ? null : OPoint3D.fromCoordinate(coord, true);

                    measureManager.drawOnMap2D(g2d, pms, view, s2rTransform, move);
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged and swallowed, so the exception does not propagate out of the
            // overlay call.
            Message.printError("MapcanvasMeasureOverlay", e, "Error while render viewport overlay");
        }
        finally {
            g2d.setRenderingHints(rh);
        }
    }
}
