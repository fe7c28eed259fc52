/*
 * Attaches a popup menu with stop, pan, zoom in and zoom out entries to a data set editor's
 * viewport component, and reacts only while a given viewport function is active. open registers
 * this object as a mouse listener and stores the editor, function and callback; close unregisters
 * it and clears them. A non-left click, or a qualifying double left click, stores the click point
 * and the Control and Shift state. actionPerformed then zooms around that point or, for stop,
 * converts it to system coordinates and hands it to the callback's finish.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu to zoom the view.
 *
 */
public final class AddPopupMenu implements ToolAction.Listener, MouseListener {

    private DataSetEditor dataSetEditor;
    private ViewportFunction viewportFunction;
    private I_PopupMenuActions popupActions;
    private JPopupMenu popupMenu;
    private ToolAction panAction;
    private ToolAction zoomInAction;
    private ToolAction zoomOutAction;
    private ToolAction stopAction;
    /**
     * Last click in viewport units, rounded to int; it is written by mouseClicked and read by
     * actionPerformed, so a menu entry acts at the point where the menu was opened.
     */
    private int clickX;
    private int clickY;
    /**
     * Modifier state captured at click time, not at the time the menu entry is chosen.
     */
    private boolean controlDown;
    private boolean shiftDown;
    /**
     * Null gives a plain stop entry and disables double-click stop; TRUE means object editing,
     * where a double click stops only for spatial object types 5 and 6; FALSE means fence editing,
     * where a double click always stops.
     */
    private Boolean stopKind;

    /**
     * Creates a new manager.
     */
    public AddPopupMenu() {
        this.createActions(null);
    }

    /**
     * Creates a new manager.
     */
    public AddPopupMenu(Boolean stopKind) {
        this.createActions(stopKind);
    }

    private void createActions(Boolean stopKind) {
        this.stopKind = stopKind;

        // Each action is created with this object as its listener, so choosing an entry arrives in
        // actionPerformed.
        panAction =
                ToolActionFactory.create("pan", "uif.patheditor.menu.pan",
                "Pan", "Pans view", this);
        zoomInAction =
                ToolActionFactory.create("zoomin",
                "uif.patheditor.menu.zoomin", "Zoom In",
                "Zooms into the view", this);
        zoomOutAction =
                ToolActionFactory.create("zoomout",
                "uif.patheditor.menu.zoomout", "Zoom Out",
                "Zooms out of the view", this);
        if (stopKind == null) {
            stopAction =
                    ToolActionFactory.create("stop",
                    "uif.patheditor.menu.stop", "Stop",
                    "Add last point and stop", this);
        } else if (stopKind) {
            stopAction =
                    ToolActionFactory.create("stop",
                    "uif.patheditor.menu.stop_edit", "Stop Object",
                    "Add last point and stop object", this);
        } else {
            stopAction =
                    ToolActionFactory.create("stop",
                    "uif.patheditor.menu.stop_fence", "Stop Fence",
                    "Add last point and stop fence", this);
        }

        // create popup menu items
        popupMenu = OrbitComponents.createPopupMenu();
        // The entries are added in this order, so stop is always the first menu entry.
        stopAction.addTo(popupMenu);
        panAction.addTo(popupMenu);
        zoomInAction.addTo(popupMenu);
        zoomOutAction.addTo(popupMenu);

    }

    /**
     * Opens the menu.
     *
     * @param dataSetEditor Editor to use.
     * @param viewportFunction Function to use.
     * @param popupActions Actions to call.
     */
    public final void open(DataSetEditor dataSetEditor,
            ViewportFunction viewportFunction, I_PopupMenuActions popupActions) {

        // check for open
        if (this.viewportFunction != null && this.popupActions != null) {
            // already open
            return;
        }

        // remove previous mouse listener
        if (this.dataSetEditor != null) {
            // The listener is removed from the previous editor's component before the editor is
            // replaced, so at most one component keeps this listener.
            this.dataSetEditor.getUIManager().getViewportComponent().getComponent().removeMouseListener(this);
        }

        // set objects
        this.dataSetEditor = dataSetEditor;
        this.viewportFunction = viewportFunction;
        this.popupActions = popupActions;

        // listen to the current viewport component
        if (this.dataSetEditor != null) {
            // A null editor leaves no listener attached, and the menu cannot appear until open is
            // called again with a real editor.
            this.dataSetEditor.getUIManager().getViewportComponent().getComponent().addMouseListener(this);
        }

    }

    /** Closes the menu. */
    public final void close() {

        if (dataSetEditor != null) {
            dataSetEditor.getUIManager().getViewportComponent().getComponent().removeMouseListener(this);
        }
        // clear objects
        viewportFunction = null;
        // With both fields cleared, the guard in open lets the next open call go through, and both
        // handlers return early.
        popupActions = null;

        // refresh
        if (dataSetEditor != null) {
            dataSetEditor.getUIManager().getViewportComponent().getComponent().repaint();
        }
        dataSetEditor = null;

    }

    /** Indicates if the menu is currently opened. */
    public final boolean isVisible() {
        // Reports the Swing popup's visibility, not whether open has been called.
        return popupMenu.isVisible();

    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (dataSetEditor == null) {
            return;
        }
        if (viewportFunction == null) {
            return;
        }

        // only respond if in the correct function
        if (dataSetEditor.getFunctionManager().getActiveFunction() !=
                viewportFunction) {
            return;
        }

        int mods = e.getModifiers();
        // not a left click: show the popup menu
        if ((mods & InputEvent.BUTTON1_MASK) == 0) {
            Point2D.Double ptIn = new Point2D.Double(e.getX(), e.getY());
            dataSetEditor.getUIManager().getViewportComponent().getComponentToViewportTransform().
                    transform(ptIn, ptIn);
            clickX = (int) Math.round(ptIn.x);
            clickY = (int) Math.round(ptIn.y);
            controlDown = e.isControlDown();
            shiftDown = e.isShiftDown();
            popupMenu.show(dataSetEditor.getUIManager().getViewportComponent().getComponent(), e.getX(), e.getY());
        } else {
            //it is a mouse double click
            if ((e.getClickCount() == 2) && (stopKind != null)) {
                boolean doStop = false;

                //If we are editing an object,
                //double-click only stops for spatial object types 5 and 6
                if (stopKind) {
                    // A missing recordable or model leaves doStop false, so the double click is
                    // ignored.
                    ModelItem recordable =
                            dataSetEditor.getUIManager().getDataSetList().getRecordable();
                    if (recordable != null) {
                        if (recordable.getModel() != null) {
                            int sot = recordable.getModel().getSpatialObjectType();
                            if (sot == 6 || sot == 5) {
                                doStop = true;
                            }
                        }
                    }
                    //If we are editing a fence,
                    //double-click always stops
                } else {
                    doStop = true;
                }

                if (doStop) {
                    Point2D.Double ptIn = new Point2D.Double(e.getX(), e.getY());
                    dataSetEditor.getUIManager().getViewportComponent().getComponentToViewportTransform().
                            transform(ptIn, ptIn);
                    clickX = (int) Math.round(ptIn.x);
                    clickY = (int) Math.round(ptIn.y);
                    controlDown = e.isControlDown();
                    shiftDown = e.isShiftDown();
                    // The click point and modifiers are stored first because actionPerformed reads
                    // the fields, not the mouse event.
                    stopAction.doAction();
                }
            }
        }

    }

    /**
     * Reads the view definition, zooms it around (x, y) by the given factor and sets it back. A
     * failure is only logged, so no exception leaves the action listener.
     */
    private void zoomView(int x, int y, double zoom) {
        try {
            I_Viewport view = dataSetEditor.getUIManager().getViewportComponent().getViewport();
            ViewDefinition viewDef = view.getViewDefinition();
            viewDef.zoomToPoint(x, y, zoom);
            view.setViewDefinition(viewDef);

        } catch (Exception ex) {
            Message.printError("AddPopupMenu", ex, "Error while changing view definition");
        }
    }

    @Override
    public final void actionPerformed(ToolAction action) {

        // The same guards as mouseClicked, so an action fired after close or while another
        // function is active does nothing.
        if (dataSetEditor == null) {
            return;
        }
        if (viewportFunction == null) {
            return;
        }

        // only respond if in the correct function
        if (dataSetEditor.getFunctionManager().getActiveFunction() !=
                viewportFunction) {
            return;
        }

        // the click was saved in viewport units; compute its component coordinates, which
        // toSystem takes
        Point2D.Double click = new Point2D.Double(clickX, clickY);
        dataSetEditor.getUIManager().getViewportComponent().getViewportToComponentTransform().
                transform(click, click);
        // Pan and zoom use the stored viewport-unit point, while stop uses the converted component
        // point.
        int x = clickX;
        int y = clickY;

        if (action == panAction) {
            // Pan passes a factor of 1.0, zoom in 2.0 and zoom out 0.5 to zoomToPoint.
            zoomView(x, y, 1.0);
        } else if (action == zoomInAction) {
            zoomView(x, y, 2.0);
        } else if (action == zoomOutAction) {
            zoomView(x, y, 0.5);
        } else if (action == stopAction) {

            Message.print("AddPopupMenu", "Do stop action");
            Point2D.Double
                    vckOut =
                    dataSetEditor.getTransformManager().toSystem(click);
            // The callback receives the converted x and y, the transform manager's default Z and
            // the modifier state captured at the click.
            double z = dataSetEditor.getTransformManager().getDefaultZ();
            popupActions.finish(vckOut.getX(), vckOut.getY(), z, controlDown,
                    shiftDown);
        }

        // refresh
        if (dataSetEditor != null) {
            // A repaint runs after every accepted action, including one that matched no menu
            // entry.
            dataSetEditor.getUIManager().getViewportComponent().getComponent().repaint();
        }

    }

    /**
     * Actions to interact with Popup Menu
     */
    public static interface I_PopupMenuActions {


        /**
         * Indicates that the menu is finished.
         *
         * @param x X location (system)
         * @param y Y location (system)
         * @param z Z location (system)
         * @param controlDown Indicates if the control or command key is
         * currently down.
         * @param shiftDown Indicates if the shift key is currently down.
         */
        public abstract void finish(double x, double y, double z,
                boolean controlDown, boolean shiftDown);
    }
}
