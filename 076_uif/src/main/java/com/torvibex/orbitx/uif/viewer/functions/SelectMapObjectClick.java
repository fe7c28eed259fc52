package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

/**
 * Gesture to select a map object.
 */
final class SelectMapObjectClick extends MouseClick {

    /** Viewer handled by the gesture. */
    private MapViewer viewer;

    /** Function handled by the gesture. */
    private SelectMapObjectFunction function;

    /**
     * Creates the gesture with the given function.
     * @param viewer Viewer to use.
     * @param function Function to use.
     */
    SelectMapObjectClick(MapViewer viewer, SelectMapObjectFunction function) {
        this.viewer = viewer;
        this.function = function;
    }

    /**
     * Returns the name of the gesture.
     * @return Name.
     */
    @Override
    public final String getName() {
        return "SelectMapObjectClick";
    }

    /**
     * Returns true if the gesture is available to receive events.
     * @return Gesture activity status.
     */
    public final boolean isActive() {
        if (this.viewer.getActiveFunction() == this.function) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests if the gesture accepts a click.
     * @param event Event that is checked.
     * @return Acceptance flag.
     */
    public final boolean acceptsClick(MouseEvent event) {
        // Clicks are taken only while this gesture's function is active, and only with the first
        // mouse button.
        if (this.viewer.getActiveFunction() != this.function) {
            return false;
        }

        int button = event.getButton();
        if (button != MouseEvent.BUTTON1) {
            return false;
        }

        return true;
    }

    /**
     * Selects the map objects around the clicked point.
     * @param event Click event.
     */
    public final void mouseClicked(MouseEvent event) {
        // A 5 by 5 box centred on the click, which tolerates small misses. A click at (100,50)
        // searches from (98,48) to (102,52).
        this.function.selectInArea(event.getX() - 2, event.getY() - 2, 5, 5);
        // Re-rendered after the listeners have been called.
        this.viewer.getViewComponent().render(false);
    }
}
