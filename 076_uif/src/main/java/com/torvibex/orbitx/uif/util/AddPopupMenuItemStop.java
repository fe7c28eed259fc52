package com.torvibex.orbitx.uif.util;

import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;

/**
 * Shows a context menu item to stop the current addition.
 *
 */
public final class AddPopupMenuItemStop implements ToolAction.Listener, MouseListener {

    /**
     * Same life cycle as AddPopupMenu, but it offers only the stop item, shown through the
     * function manager's context menu.
     */
    private DataSetEditor dataSetEditor;
    private ViewportFunction viewportFunction;
    private I_PopupMenuActions popupActions;
    private JMenuItem stopMenuItem;
    private ToolAction stopAction;
    private int clickX;
    private int clickY;
    private boolean controlDown;
    private boolean shiftDown;
    /**
     * null means a plain stop, and a double-click never stops. true means object editing and false
     * means fence editing, and each changes the stop label and the double-click rule.
     */
    private Boolean stopKind;

    /**
     * Creates a new manager.
     */
    public AddPopupMenuItemStop(Boolean stopKind) {
        this.stopKind = stopKind;

        // create actions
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

        // One menu item is built here and reused for every context menu.
        stopMenuItem = stopAction.createMenuItem(null, true,
                false, false);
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
            // open does nothing while viewportFunction and popupActions are both set. The listener
            // is removed from any earlier editor first, so it is registered at most once.
            this.dataSetEditor.getUIManager().getViewportComponent().getComponent().removeMouseListener(this);
        }

        // set objects
        this.dataSetEditor = dataSetEditor;
        this.viewportFunction = viewportFunction;
        this.popupActions = popupActions;

        // listen to the current viewport component
        if (this.dataSetEditor != null) {
            // With a null editor no listener is added, so clicks are never received.
            this.dataSetEditor.getUIManager().getViewportComponent().getComponent().addMouseListener(this);
        }

    }

    /** Closes the menu. */
    public final void close() {

        if (dataSetEditor != null) {
            // The listener must be removed before dataSetEditor is cleared, because dataSetEditor
            // is needed to reach the component.
            dataSetEditor.getUIManager().getViewportComponent().getComponent().removeMouseListener(this);
        }

        // clear objects
        viewportFunction = null;
        popupActions = null;

        // refresh
        if (dataSetEditor != null) {
            dataSetEditor.getUIManager().getViewportComponent().getComponent().repaint();
        }
        dataSetEditor = null;

    }

    /** Indicates if the menu is currently opened. */
    public final boolean isVisible() {
        // True only while the item is on screen inside a shown menu.
        return stopMenuItem.isShowing();

    }

    /**
     * Gets the stopAction.
     *
     * @return stopAction.
     */
    public final ToolAction getStopAction() {
        // Callers may trigger this action themselves, but actionPerformed still applies the open
        // and active-function guards.
        return stopAction;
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

        // Any click without button 1 in its modifiers, such as a right or middle click, shows the
        // context menu.
        int mods = e.getModifiers();
        // not a left click: show the context menu
        if ((mods & InputEvent.BUTTON1_MASK) == 0) {
            // The click position, in viewport units rounded to int, and the Ctrl and Shift state
            // are saved now. The action runs later, after this event is gone.
            Point2D.Double ptIn = new Point2D.Double(e.getX(), e.getY());
            dataSetEditor.getUIManager().getViewportComponent().getComponentToViewportTransform().
                    transform(ptIn, ptIn);
            clickX = (int) Math.round(ptIn.x);
            clickY = (int) Math.round(ptIn.y);
            controlDown = e.isControlDown();
            shiftDown = e.isShiftDown();
            // The function manager builds the context menu and includes stopMenuItem.
            dataSetEditor.getFunctionManager().showContextMenu(e, stopMenuItem);
        } else {
            //it is a mouse double click
            if ((e.getClickCount() == 2) && (stopKind != null)) {
                boolean doStop = false;

                //If we are editing an object,
                //double-click only stops for spatial object types 5 and 6
                if (stopKind) {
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
                    // The same capture as the menu path, so finish receives the double-click
                    // position and keys.
                    Point2D.Double ptIn = new Point2D.Double(e.getX(), e.getY());
                    dataSetEditor.getUIManager().getViewportComponent().getComponentToViewportTransform().
                            transform(ptIn, ptIn);
                    clickX = (int) Math.round(ptIn.x);
                    clickY = (int) Math.round(ptIn.y);
                    controlDown = e.isControlDown();
                    shiftDown = e.isShiftDown();
                    stopAction.doAction();
                }
            }
        }

    }

    @Override
    public final void actionPerformed(ToolAction action) {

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

        // Only stopAction calls finish. Any other action just repaints.
        if (action == stopAction) {

            Message.print("AddPopupMenuItemStop", "Do stop action");
            Point2D.Double
                    vckOut =
                    dataSetEditor.getTransformManager().toSystem(click);
            double z = dataSetEditor.getTransformManager().getDefaultZ();
            // Passes the modifier keys that were saved at the click, not the keys held now.
            popupActions.finish(vckOut.getX(), vckOut.getY(), z, controlDown,
                    shiftDown);
        }

        // refresh
        if (dataSetEditor != null) {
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
