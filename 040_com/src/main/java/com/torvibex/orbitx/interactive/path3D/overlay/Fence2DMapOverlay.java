package com.torvibex.orbitx.interactive.path3D.overlay;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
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
 * Overlay that draws the fence on a 2D map viewport.
 */
public final class Fence2DMapOverlay implements I_ViewportOverlay {
    /** Fence component. */
    private FenceComponent fenceComponent;
    
    /**
     * Creates the overlay for the given fence component.
     * @param fenceComponent Fence component
     */
    public Fence2DMapOverlay(FenceComponent fenceComponent) {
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
        // Get the setted up fence layer
        I_DataSet fenceDataSet =
                fenceComponent.getFenceDataSet();
        if (fenceDataSet == null) {
            return; // Stop if there is no fence data set
        }
        // Stop if the view has no system area
        if (!viewDefinition.hasSystemArea()) {
            return;
        }
        // Store the graphics2D parameters
        final Stroke oldStroke = g0.getStroke();
        // Saved here so the finally block can put them back, even on the early return inside the
        // try.
        final RenderingHints oldRenderingHints = g0.getRenderingHints();
        final Color oldColor = g0.getColor();
        final Composite oldComposite = g0.getComposite();
        // Draw the shape
        try {
            SPath fence = FenceController.getFence(fenceDataSet);
            String crsOnData =
                    fenceDataSet.getDataSetDescription().getCRS();
            if (fence == null || crsOnData == null) {
                // The finally block still runs on this return, so the graphics state is restored
                // although nothing was changed.
                return; // Stop if there is no Fence loaded
            }
            // The fence in render coordinates
            SPath transformedFence = new SPath(CoordinateModel.CM_2D);
            // Reproject the SPath using the coordinate reference system of
            // the current view definition
            CoordinateIterator iterator = fence.getCoordinateIterator();
            while(iterator.hasNext()) {
                Coordinate coord = iterator.next();
                double x = coord.getX();
                double y = coord.getY();
                Point2D.Double pp1;
                // Reprojection only happens when the CRS strings differ. The transform is rebuilt
                // for every point.
                if (!crsOnData.equals(viewDefinition.getCRS())) {
                    // Reproject the curve point
                    CRSTransform crsTransform = new CRSTransform(crsOnData,
                            viewDefinition.getCRS());
                    // Only x and y are used. z is fixed at 0.0, and the z of the result is
                    // ignored.
                    Coord3dDouble tCoord3d = crsTransform.transform(
                            new Coord3dDouble(x, y, 0.0));
                    pp1 = new Point2D.Double(tCoord3d.getX(), tCoord3d.getY());
                } else {
                    pp1 = new Point2D.Double(x, y);
                }
                // Coordinate is in system space, so it must be transformed
                // to render space
                AffineTransform sysToRend = viewDefinition.getWorkSet().
                        getSystemToRenderTransform();
                Point2D.Double iPt = new Point2D.Double();
                sysToRend.transform(pp1, iPt);
                Point2D.Double pixelPt = iPt;
                // The first point starts the path and every later point draws a segment from the
                // one before. An empty fence leaves the path empty.
                if (transformedFence.isEmpty()) {
                    transformedFence.moveTo(new Coord2dDouble(
                            pixelPt.getX(), pixelPt.getY()));
                } else {
                    transformedFence.lineTo(new Coord2dDouble(
                            pixelPt.getX(), pixelPt.getY()));
                }
            }
            // Closing adds the segment from the last point back to the first, so the fence is
            // drawn as a ring.
            transformedFence.close();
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
