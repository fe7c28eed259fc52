package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.MapViewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.TreeMap;

/**
 * Overlay to draw the floating mark of a viewer.
 */
public final class FloatingMarkOverlay implements I_ViewportOverlay {

    public static String MODULE = "FloatingMarkOverlay";


    private MapViewer mapViewer;

    /** Constructor.
     *
     * @param mapViewer Viewer whose floating mark is drawn
     */
    public FloatingMarkOverlay(MapViewer mapViewer) {
        this.mapViewer = mapViewer;
    }

    /** Draw the floating mark of the viewer, if visible and set.
     *
     * @param graphics Graphics on which the overlay will be created
     * @param view View definition, used to transform from world position to pixel
     * position on the given graphics
     * @param metadata Not used
     */
    @Override
    public final void renderViewportOverlay(
            Graphics2D graphics, ViewDefinition view, TreeMap<String, Object> metadata) {

        // Draw mark only if visible and set, else return immediately
        if (!mapViewer.isFloatingMarkVisible()) {
            return;
        }
        OPoint3D mark = mapViewer.getFloatingMark();
        if (mark == null) {
            return;
        }

        // Draw the floating mark
        OPoint3D pixel = OPoint3D.create();
        // Skip drawing when the mark cannot be projected or lands outside the viewport.
        if (!view.getProjection().worldToPixel(mark, pixel)) {
            return;
        }
        if (!view.getProjection().isPixelInside(pixel)) {
            return;
        }
        // Pixel coordinates are truncated toward zero.
        int x = (int)pixel.getX();
        int y = (int)pixel.getY();
        graphics.setColor(Color.WHITE);
        // White 9x9 square from x-4 to x+4 centered on the pixel. Next comes a grey 5x5 core,
        // leaving a 2-pixel white border.
        graphics.fillRect(x - 4, y - 4, 9, 9);
        graphics.setColor(Color.GRAY);
        graphics.fillRect(x - 2, y - 2, 5, 5);
    }

}
