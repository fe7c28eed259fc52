/*
 * Turns mouse clicks over a display hotspot into calls on that hotspot's handler. Both
 * acceptsClick and mouseClicked look up the hotspot at the event's coordinates through
 * HotspotHover.findHotspot on the shared viewer, so nothing is kept between calls. A click is
 * handled only when a hotspot is found and that hotspot has a handler.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

/**
 * Gesture allowing clicks on display hotspots. Requires the HotspotHover
 * gesture.
 */
public final class HotspotClick extends MouseClick {

    public static final String NAME = "HotspotClick";
    private MapViewer viewer;
    private ViewportFunction function;

    public HotspotClick(MapViewer viewer, ViewportFunction function) {
        this.viewer = viewer;
        this.function = function;
    }

    @Override
    public final String getName() {
        return NAME;
    }

    public final boolean isActive() {
        return true;
    }

    /**
     * Returns false when no hotspot lies under the event or the hotspot has no handler; otherwise
     * the handler decides, so this gesture claims only clicks it can pass on.
     */
    public final boolean acceptsClick(MouseEvent event) {
        DisplayHotspot displayHotspot;
        if ((displayHotspot = HotspotHover.findHotspot(viewer, event)) == null) {
            return false;
        }

        if (displayHotspot.getHandler() == null) {
            return false;
        }

        return displayHotspot.getHandler().acceptsClick(displayHotspot, event);
    }

    public final void mouseClicked(MouseEvent event) {
        DisplayHotspot displayHotspot;

        if ((displayHotspot = HotspotHover.findHotspot(viewer, event)) == null) {
            return;
        }

        if (displayHotspot.getHandler() == null) {
            return;
        }

        displayHotspot.getHandler().doClick(displayHotspot, event);
    }
}
