package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunctionListener;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Select objects function provide tap and mouse click events to select objects from all imported datasets
 */
public final class SelectVectorFunction extends AbstractFunction {

    /**
     * Function Name
     */
    public static final String NAME = "SelectVectorFunction";
    /**
     * Viewer
     */
    private MapViewer viewer;
    /**
     * Viewport group
     */
    private ViewportFunctionGroup group;
    /**
     * Mouse click gesture handler
     */
    private SelectVectorClick click;
    /**
     * Touch tap gesture handler
     */
    private SelectVectorTap tap;
    /**
     * Selection listeners
     */
    private ArrayList<SelectFunctionListener> listeners;
    /**
     * Selection object list
     */
    private ObjectList objectList;

    /**
     * Create a select scene function for a given viewer
     *
     * @param viewer     Viewer
     * @param group      Viewport group
     * @param listener   Selection listener (may be null)
     * @param objectList Object list for selected objects
     */
    public SelectVectorFunction(MapViewer viewer, ViewportFunctionGroup group, SelectFunctionListener listener, ObjectList objectList) {
        this.viewer = viewer;
        this.group = group;
        this.objectList = objectList;
        this.click = new SelectVectorClick(viewer, this);
        this.tap = new SelectVectorTap(viewer, this);
        this.listeners = new ArrayList<SelectFunctionListener>();
        // A null listener is allowed here and simply not registered. addListener also ignores
        // null.
        if (listener != null) {
            addListener(listener);
        }
    }

    /**
     * Retrieve the viewer linked to this function
     *
     * @return Viewer
     */
    public final MapViewer getViewer() {
        return this.viewer;
    }

    /**
     * Retrieve the object list for selected objects
     *
     * @return Object list
     */
    public final ObjectList getObjectList() {
        return this.objectList;
    }

    /**
     * Add a select function listener
     *
     * @param listener Listener
     */
    public final void addListener(SelectFunctionListener listener) {
        if (listener == null) {
            return;
        }
        this.listeners.add(listener);
    }

    /**
     * Remove select function listener
     *
     * @param listener Listener
     */
    public final void removeListener(SelectFunctionListener listener) {
        if (listener == null) {
            return;
        }
        this.listeners.remove(listener);
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return this.group;
    }

    @Override
    public final String getName() {
        return NAME;
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }

    @Override
    public final void activate() {
        // Removes the previous function's mouse gestures first, so its handlers no longer receive
        // clicks.
        this.viewer.getViewComponent().getMouseController().clearGestures();
        PanFunction3D panFunction = (PanFunction3D) this.viewer.getViewFunctionManager().findFunction(
                "StandardFunctions", "PanFunction3D");
        if (panFunction != null) {
            // Pan gestures are kept so the map can still be navigated while selecting. This is
            // skipped when no PanFunction3D is registered under "StandardFunctions".
            for (MouseGesture gesture : panFunction.getBasicGestures(true)) {
                this.viewer.getViewComponent().getMouseController().addGesture(gesture);
            }
        }
        // The click and tap handlers only react while this function is the active one.
        this.viewer.getViewComponent().getMouseController().addGesture(this.click);
        this.viewer.getViewComponent().getTouchController().addGesture(this.tap);
    }

    /**
     * Notify all listeners about selected objects
     *
     * @param selectedObjects Selected objects
     */
    private void notifyListeners(ObjectWrapper[] selectedObjects, boolean shiftKey, boolean controlKey) {
        // Iterates over a snapshot, so listeners may add or remove listeners from inside the
        // callback without disturbing this loop.
        SelectFunctionListener[] listenerArray = this.listeners.toArray(new SelectFunctionListener[0]);
        for (int i = 0; i < listenerArray.length; i++) {
            // Each listener is called separately. An exception from one is logged and the
            // remaining listeners are still informed.
            try {
                listenerArray[i].selectedObjects(selectedObjects, shiftKey, controlKey);
            } catch (Exception e) {
                Message.printError(NAME, e, "Error while informing selection listener");
            }
        }
    }

    /**
     * Select objects within the given area
     *
     * @param x          Screen space left
     * @param y          Screen space top
     * @param width      Width
     * @param height     Height
     * @param shiftKey   True if the shift key is pressed while selecting
     * @param controlKey True if the control key is pressed while selecting
     */
    public final void selectInArea(int x, int y, int width, int height, boolean shiftKey, boolean controlKey) {
        try {
            Message.print(NAME, "Selecting objects at GL pixel area (" + x + "," + y + ") size " + width + "x" + height);
            Rectangle area = new Rectangle(x, y, width, height);
            ViewSurface viewSurface = this.viewer.getViewComponent().getViewSurface();
            // Without a view surface nothing is registered and no listener is notified.
            if (viewSurface == null) {
                Message.print(NAME, "No view surface to select objects");
                return;
            }
            // An empty result still produces an empty array. It is registered and passed to
            // listeners like any other selection.
            ArrayList<?> selectedObjects = viewSurface.findObjects(area);
            ObjectWrapper[] wrappers = new ObjectWrapper[selectedObjects.size()];
            for (int i = 0; i < wrappers.length; i++) {
                // Every found object must be a DataSetObject. Any other type throws here, and the
                // catch below logs it, so the whole selection is dropped.
                wrappers[i] = ObjectWrapper.fromObject((DataSetObject) selectedObjects.get(i));
            }
            // With no object list the selection is not registered, but listeners are still
            // notified.
            if (this.objectList != null) {
                // Register
                int mode = 1;
                // Holding control switches the list mode from 1 to 4. Shift has no effect on the
                // mode.
                if (controlKey) {
                    mode = 4;
                }
                this.objectList.addObjects(mode, wrappers);
            }
            // Notify
            notifyListeners(wrappers, controlKey, shiftKey);
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the caller still re-renders afterwards.
            Message.printError(NAME, e, "Error while selecting objects");
        }
    }
}
