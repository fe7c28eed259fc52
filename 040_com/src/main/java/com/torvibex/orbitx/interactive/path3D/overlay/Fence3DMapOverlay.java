package com.torvibex.orbitx.interactive.path3D.overlay;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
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
 * Overlay that draws the fence on a 3D map viewport.
 */
public final class Fence3DMapOverlay implements I_ViewportOverlay {
    /** Fence component. */
    private FenceComponent fenceComponent;
    
    /**
     * Creates the overlay for the given fence component.
     * @param fenceComponent Fence component
     */
    public Fence3DMapOverlay(FenceComponent fenceComponent) {
        this.fenceComponent = fenceComponent;
    }

    /**
     * Render a viewport overlay.
     * @param g0 Graphics 2D
     * @param viewDefinition View Definition
     * @param systemPropertyContainer Explicit render property container
     *      for the overlay.
     */
    @Override
    public void renderViewportOverlay(Graphics2D g0,
            ViewDefinition viewDefinition,
            TreeMap<String, Object> systemPropertyContainer) {
        // Skip all work while the fence component is not on screen.
        if (!fenceComponent.getComponent().isShowing()) {
            return;
        }
        // Render only as fence overlay property is set to true
        if (!fenceComponent.getShowFenceAsOverlay()) {
            return;
        }
        // Renderer is opened in edition mode
        if (fenceComponent.actionActivated()) {
            return;
        }
        // Get the fence dataSet
        I_DataSet fenceDataSet =
                fenceComponent.getFenceDataSet();
        if (fenceDataSet == null) {
            return; // Stop if there is no fence data set
        }
        // Get the viewer component
        ViewerComponent viewerComponent =
                (ViewerComponent) systemPropertyContainer.get("VIEWER");
        if (viewerComponent == null) {
            return; // There is no viewer
        }
        // Get if viewer is in static mode or not
        Boolean isStaticViewer = 
                (Boolean) systemPropertyContainer.get("STATIC");
        // A missing "STATIC" entry counts as a non-static viewer.
        if (isStaticViewer == null) {
            isStaticViewer = Boolean.FALSE;
        }
        // This is a static viewer
        if (isStaticViewer) {
            // There is no need to render an image
            return;
        }
        // Get the projection of the current view
        ViewProjection viewProjection = viewDefinition.getProjection();
        // Store the graphics2D parameters
        final Stroke oldStroke = g0.getStroke();
        // Saved here so the finally block can put them back, including on the early return inside
        // the try.
        final RenderingHints oldRenderingHints = g0.getRenderingHints();
        final Color oldColor = g0.getColor();
        final Composite oldComposite = g0.getComposite();
        // Draw the shape
        try {
            SPath fence = FenceController.getFence(fenceDataSet);
            String crsOnData =
                    fenceDataSet.getDataSetDescription().getCRS();
            if (fence == null || crsOnData == null) {
                return; // Stop if there is no Fence loaded
            }
            // The fence in pixel coordinates
            SPath transformedFence = new SPath(CoordinateModel.CM_3D);
            // True before the first kept point and after each dropped one, so the next kept point
            // starts a new part instead of being joined across the hidden stretch.
            boolean gap = true;
            // Set when the first point of the fence is dropped.
            boolean firstDropped = false;
            // Reproject the SPath using the coordinate reference system of 
            // the current view definition
            CoordinateIterator iterator = fence.getCoordinateIterator();
            while(iterator.hasNext()) {
                Coordinate coord = iterator.next();
                // Unlike the 2D overlay, every coordinate goes through the transform, even when
                // the CRSs already match.
                CRSCoordinate crsCoordinate = new CRSCoordinate(
                        crsOnData, coord).transformTo(
                        viewProjection.getCRS());
                OPoint3D mcPt = OPoint3D.create();
                // Points that cannot be projected (at or behind the eye of a perspective view)
                // are dropped. Points outside the viewport are kept and clipped when drawn.
                boolean isPixelInViewport =
                        viewProjection.worldToPixel(OPoint3D.fromCoordinate(
                        crsCoordinate.getCoordinate(), false), mcPt);
                if (isPixelInViewport) {
                    // The first kept point, and the first after a dropped one, starts a part. If
                    // every point is dropped, the path stays empty.
                    if (gap) {
                        transformedFence.moveTo(new Coord3dDouble(mcPt.getX(),
                                mcPt.getY(), mcPt.getZ()));
                    } else {
                        transformedFence.lineTo(new Coord3dDouble(mcPt.getX(),
                                mcPt.getY(), mcPt.getZ()));
                    }
                } else if (transformedFence.isEmpty()) {
                    firstDropped = true;
                }
                gap = !isPixelInViewport;
            }
            // The last point is joined back to the first only when both are kept: closing a path
            // of one part, else with a line to the start of the first part.
            if (!gap && !firstDropped) {
                if (transformedFence.getPartCount() == 1) {
                    transformedFence.close();
                } else {
                    transformedFence.lineTo(transformedFence.getFirstPart().getStartCoordinate());
                }
            }
            g0.setStroke(new BasicStroke(ControlManager.getStroke()));
            g0.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g0.setColor(ControlManager.getColor());
            g0.setComposite(AlphaComposite.getInstance(AlphaComposite.
                    SRC_OVER, ControlManager.getComposite()));
            g0.draw(transformedFence);
        } catch (Exception ex) {
            // The error is logged and not rethrown, so a broken fence does not stop the viewport
            // from rendering.
            Message.printError(this.getClass().getSimpleName(), ex,
                    "Error while render fence overlay");
        } finally {
            // Restore the caller's state so later overlays draw with their own settings.
            g0.setStroke(oldStroke);
            g0.setRenderingHints(oldRenderingHints);
            g0.setColor(oldColor);
            g0.setComposite(oldComposite);
        }
    }
}
