/*
 * Paints a volume fence, and optionally a filled reference plane, over a 3D viewport. On each
 * render it reads the fence, its CRS, the ground height and the show flags from the shared
 * VolumeManager. It then reprojects the fence into the view CRS and turns it into pixel paths with
 * toPixels. The overlay keeps no drawing state of its own, so any change in the manager shows on
 * the next render.
 */
package com.torvibex.orbitx.publisher.volume;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.Numbers;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.TreeMap;

/**
 * Draws the fence of the VolumeManager on a 3D view and, when asked, the reference plane: the
 * fence area at the ground height.
 */
public final class VolumeOverlay
        implements
            I_ViewportOverlay
{
    private static final Color FENCE_COLOR = Color.YELLOW;
    private static final Color PLANE_COLOR = new Color(0, 160, 255);

    /**
     * Source of every drawing input. It is read on each render and never written here.
     */
    private VolumeManager volumeManager;

    public VolumeOverlay(VolumeManager volumeManager)
    {
        this.volumeManager = volumeManager;
    }

    @Override
    public void renderViewportOverlay(Graphics2D viewGraphics, ViewDefinition viewMapping, TreeMap<String, Object> parameters)
    {
        // Nothing is drawn without a fence, or without a projection that maps world coordinates to
        // pixels.
        SPath fence = volumeManager.getFence();
        if (fence == null || viewMapping == null || viewMapping.getProjection() == null)
            return;
        // Fence in the CRS of the view
        SPath path = fence.copy(true);
        // Reprojection happens only when both CRS are known and they differ. If either is null,
        // the coordinates are used as they are.
        if (volumeManager.getFenceCRS() != null && viewMapping.getCRS() != null && !volumeManager.getFenceCRS().equals(viewMapping.getCRS()))
            path.transform(new CRSTransform(volumeManager.getFenceCRS(), viewMapping.getCRS()), false);
        // Drawing goes through a child context that is disposed at the end, so stroke, colour and
        // composite changes do not leak into the caller's Graphics2D.
        Graphics2D g = (Graphics2D) viewGraphics.create();
        // An empty ground height string hides the plane even when it is enabled. Otherwise the
        // string is read as a number, with 0.0 passed as the fallback.
        if (volumeManager.getShowReferencePlane() && volumeManager.getGroundHeight().length() > 0)
        {
            Path2D plane = toPixels(viewMapping.getProjection(), path, Double.valueOf(Numbers.getDouble(volumeManager.getGroundHeight(), 0.0)));
            // The plane is filled at 0.4 alpha so the scene stays visible beneath it. The
            // composite is reset to plain source-over before the fence is stroked.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
            g.setColor(PLANE_COLOR);
            g.fill(plane);
            g.setComposite(AlphaComposite.SrcOver);
        }
        if (volumeManager.getShowFence())
        {
            g.setStroke(new BasicStroke(2f));
            g.setColor(FENCE_COLOR);
            // A null height makes toPixels keep each point's own z, so the fence follows its 3D
            // shape while the plane lies flat at one height.
            g.draw(toPixels(viewMapping.getProjection(), path, null));
        }
        g.dispose();
    }

    /**
     * The closed parts of the path in pixels, each point at the given height, or at its own height
     * when none is given.
     */
    private static Path2D toPixels(ViewProjection projection, SPath path, Double height)
    {
        // Points the projection cannot map are skipped, so a part starts at its first visible
        // point. A part with no mappable point adds nothing to the path.
        Path2D.Double pixels = new Path2D.Double();
        // One output point is reused for every projection call, and its values are read before the
        // next call overwrites them.
        OPoint3D pixel = OPoint3D.create();
        for (SPart part : path.listParts())
        {
            Coordinate[] coordinates = part.listCoordinates();
            boolean first = true;
            for (Coordinate coordinate : coordinates)
            {
                // Coordinates without a z component are placed at 0.0.
                double z = (height != null) ? height.doubleValue() : (coordinate.getComponent("z") == null ? 0.0 : coordinate.getZ());
                if (!projection.worldCoordinateToPixel(new Coord3dDouble(coordinate.getX(), coordinate.getY(), z), pixel))
                    continue;
                if (first)
                    pixels.moveTo(pixel.getX(), pixel.getY());
                else
                    pixels.lineTo(pixel.getX(), pixel.getY());
                first = false;
            }
            // Every part with at least one drawn point is closed back to its start, so the fence
            // is drawn as a ring even if it is stored open.
            if (!first)
                pixels.closePath();
        }
        return pixels;
    }
}
