/*
 * Pan-navigation viewport function for a 3D map viewer. The constructor builds every mouse,
 * hotspot and touch gesture once, along with the toolbar action and a view-settings menu item.
 * activate then clears the view component's mouse and touch controllers and installs these
 * gestures in a fixed order. The toolbar action makes this the viewer's active function through
 * the function manager, and the popup item opens the viewer's view options editor. Callers can add
 * their own gestures through two extra lists, which activate and getBasicGestures place before and
 * after the built-in ones.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * 3D display pan function. Provides mouse and touch gestures for navigating
 * a map.
 */
public final class PanFunction3D extends AbstractFunction implements ToolAction.Listener, ActionListener {

    public static final String NAME = "PanFunction3D";

    private MapViewer viewer;
    private ViewportFunctionGroup group;
    private ToolAction action;
    private JMenuItem viewOptionsItem;

    /**
     * Caller-supplied gestures installed ahead of the built-in mouse gestures; changes take effect
     * at the next activate or getBasicGestures call.
     */
    private ArrayList<MouseGesture> extraGestures;
    /**
     * Caller-supplied gestures installed after all built-in ones, including the hotspot gestures.
     */
    private ArrayList<MouseGesture> extraGestures2;

    private GestureMoveXY moveXYGesture;
    private GestureMoveZ moveZGesture;
    private GestureRotate rotateGesture;
    private GestureMoveParallel moveParallelGesture;
    private GestureZoom zoomGesture;
    private GestureZoomWheel zoomWheelGesture;
    private GestureFocusTo focusToGesture;
    private GestureContextMenu contextMenuGesture;
    private GestureRepaint repaintGesture;

    private HotspotHover hotspotHover;
    private HotspotClick hotspotClick;

    private HandGestureTopView handTopViewGesture;

    private HandGesturePan handPanGesture;
    private HandGestureRotate handRotateGesture;
    private HandGestureRotateLookAround handRotateLookAroundGesture;
    private HandGestureMoveXY handMoveXYGesture;
    private HandGestureMoveZ handMoveZGesture;
    private HandGestureMoveParallel handMoveParallelGesture;
    private HandGestureZoom handZoomGesture;
    private HandGestureRotateFree handRotateFreeGesture;
    private HandGestureRotateSpherical handRotateSphericalGesture;

    /**
     * Cursor that getActiveCursor returns while no active cursor is set.
     */
    private Cursor defaultCursor;
    /**
     * Cursor set through setActiveCursor; it takes priority over defaultCursor while it is
     * non-null.
     */
    private Cursor activeCursor;

    public PanFunction3D(MapViewer panel, ViewportFunctionGroup group) {
        this.viewer = panel;
        this.group = group;
        extraGestures = new ArrayList<MouseGesture>();
        extraGestures2 = new ArrayList<MouseGesture>();
        moveXYGesture = new GestureMoveXY(viewer, this);
        moveZGesture = new GestureMoveZ(viewer, this);
        rotateGesture = new GestureRotate(viewer, this);
        moveParallelGesture = new GestureMoveParallel(viewer, this, true);
        zoomGesture = new GestureZoom(viewer, this);
        zoomWheelGesture = new GestureZoomWheel(viewer, this);
        focusToGesture = new GestureFocusTo(viewer, this);
        // The context menu gesture, addToPopup and actionPerformed cast the viewer to Viewer, so
        // the MapViewer passed in must also be a Viewer or a ClassCastException follows.
        contextMenuGesture = new GestureContextMenu((Viewer) viewer, this);
        repaintGesture = new GestureRepaint(viewer, this);

        hotspotHover = new HotspotHover(viewer);
        hotspotClick = new HotspotClick(viewer, this);

        handTopViewGesture = new HandGestureTopView(viewer, this);

        handPanGesture = new HandGesturePan(viewer, this);
        handRotateGesture = new HandGestureRotate(viewer, this);
        handRotateLookAroundGesture = new HandGestureRotateLookAround(viewer, this);
        handRotateFreeGesture = new HandGestureRotateFree(viewer, this);
        handRotateSphericalGesture = new HandGestureRotateSpherical(viewer, this);
        handMoveXYGesture = new HandGestureMoveXY(viewer, this);
        handMoveZGesture = new HandGestureMoveZ(viewer, this);
        handMoveParallelGesture = new HandGestureMoveParallel(viewer, this);
        handZoomGesture = new HandGestureZoom(viewer, this);

        // The action reports back through actionPerformed(ToolAction), which is how pressing the
        // toolbar button activates this function.
        action = ToolAction.create("", "function.pan.activate", this);
        viewOptionsItem = new JMenuItem("Show view settings...");
        // Menu item events arrive at actionPerformed(ActionEvent), which opens the view options
        // editor.
        viewOptionsItem.addActionListener(this);
        defaultCursor = CursorFactory.create("function.pan.cursor", null);
        activeCursor = null;
    }

    @Override
    public final void setActiveCursor(Cursor newActiveCursor) {
        activeCursor = newActiveCursor;
    }

    public final ArrayList<MouseGesture> getExtraGestures() {
        return extraGestures;
    }

    public final ArrayList<MouseGesture> getExtraGestures2() {
        return extraGestures2;
    }

    public final MapViewer getViewer() {
        return viewer;
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return group;
    }

    @Override
    public final String getName() {
        return NAME;
    }

    @Override
    public final String getDisplayName() {
        return action.getLabel();
    }

    public final ToolAction getAction() {
        return action;
    }

    @Override
    public final Image getDisplayIcon() {
        return super.getDisplayIcon(action);
    }

    @Override
    public final void addToToolBar(javax.swing.JToolBar toolBar) {
        toolBar.add(action.createButton());
    }

    public final void addToToolBar(OToolBar toolBar) {
        toolBar.add(action.createButton());
    }

    /**
     * Adds the action's button to a container laid out by HorizontalLayout, placed by the given
     * priority.
     */
    public final void addToToolBar(JPanel toolBarContainer, int horizontalPriority) {
        toolBarContainer.add(action.createButton(), HorizontalLayout.place(horizontalPriority));
    }

    /**
     * The view settings item is added only when the mouse event that opened the popup had Shift
     * held; a null event adds nothing.
     */
    @Override
    public final void addToPopup(JPopupMenu popup) {
        Viewer v = (Viewer) viewer;
        if ((v.getPopupMouseEvent() != null) && v.getPopupMouseEvent().isShiftDown()) {
            popup.add(viewOptionsItem);
        }
    }

    @Override
    public final void setEnabled(boolean newEnabled) {
    }

    /**
     * Clearing first drops any gestures left by a previously active function. Mouse gestures go in
     * as extraGestures, then the nine built-in navigation gestures, then hotspotHover followed by
     * hotspotClick, which needs the hover gesture, then extraGestures2. The touch controller is
     * also cleared and receives six hand gestures.
     */
    @Override
    public final void activate() {
        viewer.getViewComponent().getMouseController().clearGestures();

        for (MouseGesture gesture : extraGestures) {
            viewer.getViewComponent().getMouseController().addGesture(gesture);
        }

        viewer.getViewComponent().getMouseController().addGesture(moveXYGesture);
        viewer.getViewComponent().getMouseController().addGesture(moveZGesture);
        viewer.getViewComponent().getMouseController().addGesture(rotateGesture);
        viewer.getViewComponent().getMouseController().addGesture(moveParallelGesture);
        viewer.getViewComponent().getMouseController().addGesture(zoomGesture);
        viewer.getViewComponent().getMouseController().addGesture(zoomWheelGesture);
        viewer.getViewComponent().getMouseController().addGesture(focusToGesture);
        viewer.getViewComponent().getMouseController().addGesture(contextMenuGesture);
        viewer.getViewComponent().getMouseController().addGesture(repaintGesture);

        viewer.getViewComponent().getMouseController().addGesture(hotspotHover);
        viewer.getViewComponent().getMouseController().addGesture(hotspotClick);

        for (MouseGesture gesture : extraGestures2) {
            viewer.getViewComponent().getMouseController().addGesture(gesture);
        }

        viewer.getViewComponent().getTouchController().clearGestures();
        viewer.getViewComponent().getTouchController().addGesture(handTopViewGesture);
        viewer.getViewComponent().getTouchController().addGesture(handRotateGesture);
        viewer.getViewComponent().getTouchController().addGesture(handRotateFreeGesture);
        viewer.getViewComponent().getTouchController().addGesture(handRotateSphericalGesture);
        viewer.getViewComponent().getTouchController().addGesture(handMoveXYGesture);
        viewer.getViewComponent().getTouchController().addGesture(handZoomGesture);
    }

    /**
     * True only while the viewer's active function is this exact instance.
     */
    public final boolean isActive() {
        return viewer.getActiveFunction() == this;
    }

    @Override
    public final Cursor getActiveCursor() {
        return (activeCursor != null) ? activeCursor : defaultCursor;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Viewer v = (Viewer) viewer;
        if (event.getSource() == viewOptionsItem) {
            v.getViewOptionsEditor().show();
        }
    }

    /**
     * Reacts only to this function's own action; other actions are ignored.
     */
    public final void actionPerformed(ToolAction anotherAction) {
        if (anotherAction == action) {
            viewer.getViewFunctionManager().setActiveFunction(this);
        }
    }

    /**
     * Builds a new array on each call, in the same order that activate uses. With includeRotation
     * true, the zoom, move XY, move Z, rotate and move parallel gestures are included. With false,
     * only wheel zoom, context menu, repaint and the two hotspot gestures sit between the extra
     * lists. The focus-to gesture is never part of this list.
     */
    public final MouseGesture[] getBasicGestures(boolean includeRotation) {
        ArrayList<MouseGesture> gestures;
        gestures = new ArrayList<MouseGesture>();

        for (MouseGesture gesture : extraGestures) {
            gestures.add(gesture);
        }

        if (includeRotation) {
            gestures.add(zoomGesture);
        }

        if (includeRotation) {
            gestures.add(moveXYGesture);
        }

        if (includeRotation) {
            gestures.add(moveZGesture);
        }

        if (includeRotation) {
            gestures.add(rotateGesture);
        }

        if (includeRotation) {
            gestures.add(moveParallelGesture);
        }

        gestures.add(zoomWheelGesture);
        gestures.add(contextMenuGesture);
        gestures.add(repaintGesture);

        gestures.add(hotspotHover);
        gestures.add(hotspotClick);

        for (MouseGesture gesture : extraGestures2) {
            gestures.add(gesture);
        }

        return gestures.toArray(new MouseGesture[0]);
    }

    public final MouseGesture[] getBasicGestures() {
        return getBasicGestures(true);
    }

    public final Cursor getDefaultCursor() {
        return defaultCursor;
    }

    /**
     * Resets the view cursor only when the new cursor differs by reference, so setting the same
     * cursor again causes no reset.
     */
    public final void setDefaultCursor(Cursor newDefaultCursor) {
        boolean triggerUpdate;

        triggerUpdate = newDefaultCursor != defaultCursor;

        defaultCursor = newDefaultCursor;

        if (triggerUpdate) {
            viewer.getViewComponent().resetCursor();
        }
    }
}
