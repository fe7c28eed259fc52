package com.torvibex.orbitx.uif.viewport.maptip;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.GetMapTipOperation;
import com.torvibex.orbit.system.dataset.operation.GetMapTipResult;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Components;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.Timer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

/**
 * The manager class for listening to the mouse events and managing the operation and
 * display of map tips windows.
 *
 *
 */
public final class MapTipManager implements Timer.Listener, MouseMotionListener, MouseListener {
    private I_ViewportComponent viewportComponent;
    private I_DataSet mapTipDataSet;
    private DataSetList dataSetList;
    private Timer timer;

    private MapTipWindow tipWindow;
    /**
     * Stages: 0 waiting after a move, 1 tip shown, 2 hidden after timeout, 3 nothing to show or
     * mouse left. The timer acts only in stages 0 and 1.
     */
    private int stage;
    private int mouseX;
    private int mouseY;
    /**
     * Zero means no movement has been seen yet; the timer does nothing until the first move.
     */
    private long lastMoveTime;
    private long shownTime;
    private String mapTip;

    //================================================== GETTING STARTED =======

    public MapTipManager(I_ViewportComponent viewportComponent) {
        this.viewportComponent = viewportComponent;
        this.viewportComponent.getComponent().addMouseListener(this);
        this.viewportComponent.getComponent().addMouseMotionListener(this);
        // The timer ticks every 250 ms, so the wait and display delays below are only accurate to
        // one tick.
        this.timer = new Timer(250L, "MapTipTimer");
        this.timer.addListener(this);
        this.timer.start();
    }

    /**
     * Close the manager.
     */
    public final void close() {
        // Clearing the timer makes isClosed return true and makes any late timerEvent return at
        // once.
        if (this.timer != null) {
            this.timer.close();
            this.timer = null;
        }
        if (this.viewportComponent != null) {
            this.viewportComponent.getComponent().removeMouseListener(this);
        }
        if (this.viewportComponent != null) {
            this.viewportComponent.getComponent().removeMouseMotionListener(this);
        }
        this.viewportComponent = null;
        this.mapTipDataSet = null;
        this.dataSetList = null;
    }

    /**
     * Determine whether the manager is closed.
     *
     * @return True if the manager is closed
     */
    public final boolean isClosed() {
        if (this.timer == null) {
            return true;
        } else {
            return false;
        }
    }

    //========================================================================================================= ACCESSORS

    /**
     * Get the viewport component.
     *
     * @return The viewport component
     */
    public final I_ViewportComponent getViewportComponent() {
        return viewportComponent;
    }

    /**
     * Get the map tip dataset
     *
     * @return The dataset being inspected for map tips
     */
    public final I_DataSet getMapTipDataSet() {
        return mapTipDataSet;
    }

    /**
     * Set the map tip dataset.
     *
     * @param mapTipDataSet The dataset to inspect for map tips
     */
    public final void setMapTipDataSet(I_DataSet mapTipDataSet) {
        this.mapTipDataSet = mapTipDataSet;
    }

    /**
     * Get the data set list
     *
     * @return The dataset list
     */
    public final DataSetList getDataSetList() {
        return dataSetList;
    }

    /**
     * Set the dataset list that should be inspected for maptips.
     *
     * @param dataSetList The dataset list
     */
    public final void setDataSetList(DataSetList dataSetList) {
        this.dataSetList = dataSetList;
    }

    //========================================================================================================= MOUSE EVENTS

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        hideWindow();
        // Stage 3 keeps the timer idle until the next move.
        stage = 3;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        hideWindow();
        // Any movement hides the tip and restarts the wait for a new one.
        stage = 0;

        mouseX = e.getX();
        mouseY = e.getY();

        //get the current time
        lastMoveTime = System.currentTimeMillis();
    }

    /**
     * Request a maptip from the dataset list.
     */
    private String requestMapTip() {

        //get the dataset to query
        try {
            I_DataSet ds = null;
            // An explicit dataset takes precedence; otherwise the selected list item is used, but
            // only while it is visible.
            if (mapTipDataSet != null) {
                ds = mapTipDataSet;
            } else if (dataSetList != null) {
                DataSetListItem selected = dataSetList.getSelected();
                if (selected != null) {
                    if (selected.isVisible()) {
                        ds = selected.getDataSet();
                    }
                }
            }
            if (ds == null) {
                return null;
            }
            if (!GetMapTipOperation.hasMapTips(ds)) {
                return null;
            }

            //get the view definition
            ViewDefinition viewDefinition = viewportComponent.getViewport().getViewDefinition();
            if (!viewDefinition.hasSystemArea()) {
                return null;
            }

            //get the mouse point in the viewport
            Point2D point = new Point2D.Double(mouseX, mouseY);
            viewportComponent.getComponentToViewportTransform().transform(point, point);
            //get the mouse point in the system area
            viewDefinition.getWorkSet().getRenderToSystemTransform().transform(point, point);
            //generate a little bit on the viewport (margin is 3 pixels)
            double margin = 3.0 * viewDefinition.getWorkSet().getRenderToSystemScale();
            // Ordered as min x, min y, max x, max y.
            double[] area = new double[]{point.getX() - margin, point.getY() - margin,
                point.getX() + margin, point.getY() + margin};

            //run the query
            GetMapTipResult result = (GetMapTipResult) ds.runOperation(new GetMapTipOperation(ds.getDataSetName(), null, null, viewDefinition, area, false, true));
            String text = result.getMapTip();
            if (text == null) {
                return null;
            }
            // An empty text counts as no tip, the same as null.
            if (text.length() == 0) {
                return null;
            }
            return text;

        } catch (Exception e) {
            // Errors are reported as no tip, so the timer moves to stage 3 and does not retry
            // until the mouse moves.
            Message.printError("ViewDefinition", e, "Error while requesting maptip");
            return null;
        }
    }

    /**
     * Hide the window.
     */
    private void hideWindow() {
        if (tipWindow == null) {
            return;
        }
        tipWindow.setVisible(false);
    }

    //========================================================================================================= TIMER

    /**
     * Execute a timer event.
     */
    public final void timerEvent(Timer timer) {
        //exit if closed
        if (this.timer == null) {
            return;
        }

        //check the last move time
        if (lastMoveTime == 0) {
            return;
        }

        //check what stage we are in
        if (stage == 0) {
            //wait for half a second
            long now = System.currentTimeMillis();
            long difference = now - lastMoveTime;
            // With 250 ms ticks, the tip appears between 500 and 750 ms after the last move.
            if (difference < 500) {
                return;
            }

            //request a map tip
            mapTip = requestMapTip();
            if (mapTip != null) {
                stage = 1;
                // The window is created once, owned by the viewport's parent window, and reused
                // for later tips.
                if (tipWindow == null) {
                    java.awt.Window parentWindow = Components.getParentWindow(viewportComponent.getComponent());
                    tipWindow = new MapTipWindow(parentWindow);
                }
                tipWindow.setText(mapTip);
                // The size is read after setText, because setText resizes the window to fit the
                // text.
                Dimension size = tipWindow.getSize();
                // Places the window 5 pixels right of the pointer, with its bottom edge 5 pixels
                // above the pointer.
                java.awt.Point viewPoint = viewportComponent.getComponent().getLocationOnScreen();
                viewPoint.x += mouseX;
                viewPoint.y += mouseY;
                viewPoint.x += 5;
                viewPoint.y -= 5 + size.height;
                tipWindow.setLocation(viewPoint);
                tipWindow.setVisible(true);
                shownTime = System.currentTimeMillis();
            } else {
                stage = 3;
                hideWindow();
            }

        } else if (stage == 1) {
            //hide it once it has been shown for 5 seconds
            long now = System.currentTimeMillis();
            long difference = now - shownTime;
            // The tip stays up for about 5 seconds, rounded up to the next tick.
            if (difference < 5000) {
                return;
            }
            // Stage 2 keeps it hidden until the mouse moves again.
            stage = 2;
            hideWindow();
        }
    }
}
