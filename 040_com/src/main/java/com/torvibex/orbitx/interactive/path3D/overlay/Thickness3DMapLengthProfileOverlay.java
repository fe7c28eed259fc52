/*
 * Renders the thickness band for the length profile path while that path is being drawn. All
 * geometry and drawing are delegated to Thickness3DMapOverlay.renderThickness, so both overlays
 * behave the same. The computed width goes back to the length profile drawing through its
 * setThickness.
 */
package com.torvibex.orbitx.interactive.path3D.overlay;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn3DMapLengthProfile;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;

import java.awt.Graphics2D;
import java.util.TreeMap;

/**
 * The thickness overlay of the length profile line, see {@link Thickness3DMapOverlay}.
 */
public final class Thickness3DMapLengthProfileOverlay implements I_ViewportOverlay {
    private DrawPathOn3DMapLengthProfile drawPath;
    private MeasureManager measureManager;

    public Thickness3DMapLengthProfileOverlay(DrawPathOn3DMapLengthProfile drawPath, MeasureManager measureManager) {
        this.drawPath = drawPath;
        this.measureManager = measureManager;
    }

    @Override
    public void renderViewportOverlay(Graphics2D g, ViewDefinition view, TreeMap<String, Object> parameters) {
        // Outside a drawing nothing is rendered and setThickness is never called, so the last
        // width handed over stays in place.
        if (drawPath.isDrawing()) {
            Thickness3DMapOverlay.renderThickness(g, view, measureManager, drawPath.getMeasureObject(), drawPath.getMeasureCRS(), drawPath::setThickness);
        }
    }
}
