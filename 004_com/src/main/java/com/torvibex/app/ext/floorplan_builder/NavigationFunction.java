package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.GestureContextMenu;
import com.torvibex.orbitx.uif.viewer.functions.GestureRepaint;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;

/**
 * Defines the navigation in the view port for the "floor plan builder" side
 * bar. Holds and installs the navigation gestures for the "top" and "front"
 * views.
 */

final class NavigationFunction extends AbstractFunction {


    /**
     * Holds the reference to the side bar.
     */
    private FloorplanBuilderSideBar sideBar;


    /**
     * Holds the reference to the viewer.
     */
    private Viewer viewer;

    /**
     * Holds the reference to the navigation functions group.
     */
    private ViewportFunctionGroup group;

    /**
     * Holds the reference to the "move" gesture.
     */
    private GestureMove moveGesture;

    /**
     * Holds the reference to the "zoom" gesture.
     */
    private GestureZoom zoomGesture;

    /**
     * Holds the reference to the "top rotate" gesture.
     */
    private GestureTopRotate topRotateGesture;

    /**
     * Holds the reference to the "front rotate" gesture.
     */
    private GestureFrontRotate frontRotateGesture;

    /**
     * Holds the reference to the "repaint" gesture.
     */
    private GestureRepaint repaintGesture;

    /**
     * Holds the reference to the popup menu gesture.
     */
    private GestureContextMenu contextMenuGesture;


    /**
     * Creates a new "NavigationFunction".
     *
     * @param sideBar Reference to the side bar.
     * @param viewer  Reference to the viewer.
     * @param group   Reference to the viewport functions group with which this
     *                function is associated.
     */
    NavigationFunction(FloorplanBuilderSideBar sideBar, Viewer viewer,
                              ViewportFunctionGroup group) {

        this.sideBar = sideBar;
        this.viewer = viewer;
        this.group = group;
        // The move, zoom and context-menu gestures are created once and placed in both the top and
        // front arrays, so both views share one instance of each.
        this.moveGesture = new GestureMove(viewer, this, true);
        this.zoomGesture = new GestureZoom(viewer, this);
        this.topRotateGesture = new GestureTopRotate(viewer, this);
        this.frontRotateGesture = new GestureFrontRotate(viewer, this, sideBar);
        this.repaintGesture = new GestureRepaint(viewer, this);
        this.contextMenuGesture = new GestureContextMenu(viewer, this);

    };


    public final ViewportFunctionGroup getGroup() {
        return group;
    }

    public final String getName() {
        return "NavigationFunction";
    };

    public final void setEnabled(boolean enabled) {
        // Ignore
    };

    /**
     * Returns the gestures for the "top" view.
     */
    final MouseGesture[] getTopViewGestures() {
        // A new array is built on each call, so callers cannot change the gesture fields through
        // it. The order here is the order in which the gestures are added to the mouse controller.
        return new MouseGesture[] {
            moveGesture, topRotateGesture, zoomGesture, contextMenuGesture };
    };

    /**
     * Returns the gestures for the "front" view.
     */
    final MouseGesture[] getFrontViewGestures() {
        return new MouseGesture[] {
            moveGesture, frontRotateGesture, zoomGesture, contextMenuGesture };
    };


    /**
     * Installs the gestures.
     */
    final void installGestures() {
        // Removes all the existing gestures from the current component.
        this.viewer.getViewComponent().getMouseController().clearGestures();
        // Installs the gestures as needed.
        MouseGesture[] a;
        if (this.sideBar.isTopView()) {
            Message.print("NavigationFunction", "Adding top-view gestures");
            a = getTopViewGestures();
        } else {
            Message.print("NavigationFunction", "Adding front-view gestures");
            a = getFrontViewGestures();
        };
        for (int i = 0; i < a.length; i++) {
            MouseGesture mg = a[i];
            // Gestures are added in array order. The repaint gesture is added after the loop,
            // so it is registered last.
            this.viewer.getViewComponent().getMouseController()
                .addGesture(mg);
        };
        // Adds the "repaint" gesture.
        this.viewer.getViewComponent().getMouseController()
            .addGesture(this.repaintGesture);
    };

    /**
     * Activates the function for the current component by reinstalling the
     * gestures.
     */
    public final void activate() {
        // This can be called repeatedly without duplicating gestures, because installGestures
        // clears the controller before adding.
        installGestures();
    };

};
