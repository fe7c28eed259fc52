package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.object.MapObjectReference;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * This function allows selecting map objects in a map viewer.
 */
public final class SelectMapObjectFunction extends AbstractFunction {

    /** Function name. */
    public static final String NAME = "SelectMapObjectFunction";

    /** Viewer that is used by the function. */
    private MapViewer viewer;

    /** Group where the function belongs to. */
    private ViewportFunctionGroup group;

    /** Click gesture. */
    private SelectMapObjectClick clickGesture;

    /** Tap gesture. */
    private SelectMapObjectTap tapGesture;

    /** Listeners for the function. */
    private ArrayList<SelectMapObjectListener> listeners;

    /**
     * Creates a new function for the given viewer.
     * @param viewer Viewer that is used.
     * @param group Group for the function in the viewport.
     * @param listener Listener to add to the function.
     */
    public SelectMapObjectFunction(MapViewer viewer, ViewportFunctionGroup group, SelectMapObjectListener listener) {
        this.viewer = viewer;
        this.group = group;
        this.clickGesture = new SelectMapObjectClick(viewer, this);
        this.tapGesture = new SelectMapObjectTap(viewer, this);

        this.listeners = new ArrayList<SelectMapObjectListener>();
        // A null listener is skipped. addListener ignores null as well.
        if (listener != null) {
            addListener(listener);
        }
    }

    /**
     * Returns the viewer to which the function is registered.
     * @return Viewer.
     */
    public final MapViewer getViewer() {
        return this.viewer;
    }

    /**
     * Adds the given listener to the function.
     * @param listener Listener that is added.
     */
    public final void addListener(SelectMapObjectListener listener) {
        if (listener == null) {
            return;
        }

        // No duplicate check: a listener added twice is notified twice.
        this.listeners.add(listener);
    }

    /**
     * Removes a listener from the select function.
     * @param listener Listener to remove.
     */
    public final void removeListener(SelectMapObjectListener listener) {
        if (listener == null) {
            return;
        }

        this.listeners.remove(listener);
    }

    /**
     * Returns the group where the viewport function resides.
     * @return Group in viewport.
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return this.group;
    }

    /**
     * Returns the name of the viewport function.
     * @return Name.
     */
    @Override
    public final String getName() {
        return NAME;
    }

    /**
     * Enabling or disabling has no effect on this function.
     * @param flag Enabling flag.
     */
    @Override
    public final void setEnabled(boolean flag) {

    }

    /**
     * Activates the function.
     */
    @Override
    public final void activate() {
        // Removes the previous function's mouse gestures. The pan gestures come back first, then
        // the click gesture.
        this.viewer.getViewComponent().getMouseController().clearGestures();

        // The pan function is looked up by group and name, and the cast expects PanFunction3D.
        PanFunction3D panFunction = (PanFunction3D) this.viewer.getViewFunctionManager().findFunction(
                "StandardFunctions", "PanFunction3D");

        if (panFunction != null) {
            MouseGesture[] gestures = panFunction.getBasicGestures(true);
            for (MouseGesture gesture : gestures) {
                this.viewer.getViewComponent().getMouseController().addGesture(gesture);
            }
        }
        this.viewer.getViewComponent().getMouseController().addGesture(this.clickGesture);

        // The tap gesture is added to the touch controller, which is not cleared here.
        this.viewer.getViewComponent().getTouchController().addGesture(this.tapGesture);
    }

    /**
     * Notifies the listeners with the selected objects.
     * @param references Selected references.
     */
    private void notifyListeners(MapObjectReference[] references) {
        // The copy lets a listener add or remove listeners while being notified. A listener that
        // throws is logged and the others are still called.
        SelectMapObjectListener[] listenerArray = this.listeners.toArray(new SelectMapObjectListener[0]);

        for (int i = 0; i < listenerArray.length; i++) {
            try {
                listenerArray[i].selectedMapObjects(references);
            } catch (Exception exc) {
                Message.printError(NAME, exc, "Error while informing selection listener");
            }
        }
    }

    /**
     * Selects all the objects in the view that are in the given area.
     * @param x Horizontal coordinate of the left border of the area.
     * @param y Vertical coordinate of the top border of the area.
     * @param width Width of the area.
     * @param height Height of the area.
     */
    public final void selectInArea(int x, int y, int width, int height) {
        try {
            Message.print(NAME, "Selecting map objects at GL pixel area (" +
                    x + "," + y + ") size " + width + "x" + height);

            Rectangle rectangle = new Rectangle(x, y, width, height);

            // Finding the view surface to select map objects.
            ViewSurface viewSurface = this.viewer.getViewComponent().getViewSurface();
            // Without a view surface no listener is notified at all, not even with an empty
            // selection.
            if (viewSurface == null) {
                Message.print(NAME, "No view surface to select map objects");
                return;
            }

            ArrayList<MapObjectReference> references = viewSurface.findMapObjects(rectangle);
            Message.print(NAME, "Number of selected map objects : " + references.size());
            // Listeners are called even when nothing was found, receiving an empty array.
            notifyListeners(references.toArray(new MapObjectReference[0]));
        } catch (Exception exc) {
            // Errors are logged and not thrown, so a failed search leaves the gesture usable.
            Message.printError(NAME, exc, "Error while selecting map objects");
        }
    }
}
