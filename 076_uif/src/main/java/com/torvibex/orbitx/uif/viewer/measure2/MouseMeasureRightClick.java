/*
 * Removes a measure handle with a single right click. acceptsClick requires a click count of 1,
 * button 3, and a handle that the manager says can be removed at the cursor. mouseClicked then
 * removes the handle, notifies listeners, refreshes the display and repaints all viewers.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

public final class MouseMeasureRightClick extends MouseClick {

    private MapViewer viewer;
    private MeasureManager measureManager;
    private MeasureFunction3D measureFunction;

    public MouseMeasureRightClick(MapViewer viewer, MeasureManager measureManager, MeasureFunction3D measureFunction) {
        this.viewer = viewer;
        this.measureManager = measureManager;
        this.measureFunction = measureFunction;
    }

    @Override
    public final String getName() {
        return "MeasureRightClick";
    }

    public final boolean isActive() {
        return true;
    }

    /**
     * The cheap event checks run before the manager's hit test on the handle.
     */
    public final boolean acceptsClick(MouseEvent e) {

        if (e.getClickCount() != 1)
            return false;

        if (e.getButton() != MouseEvent.BUTTON3)
            return false;

        ViewerComponent viewerComponent = viewer.getViewComponent();
        return measureManager.canRemoveMeasureHandle(viewerComponent, e);

    }

    public final void mouseClicked(MouseEvent e) {

        ViewerComponent viewerComponent = viewer.getViewComponent();
        // No further check is made here, because acceptsClick has already confirmed a removable
        // handle at this position.
        measureManager.removeMeasureHandle(viewerComponent, e);
        measureManager.fireMeasureObject();
        measureManager.refreshDisplay();
        measureManager.repaintAllViewers(false, false);

    }

}
