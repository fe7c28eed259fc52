package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.tool.cursor.CursorFactory;

import java.awt.Cursor;

/**
 * Class that holds the state of the measurement.
 */
public final class MeasureState {
    /**
     * These are the viewers whose cursors are refreshed whenever a mode flag changes.
     */
    private ViewerGroup viewerGroup;
    //the cursors
    private Cursor defaultCursor;
    private Cursor waitCursor;
    private Cursor selectCursor;
    private Cursor replaceCursor;
    private Cursor addPointCursor;

    //if the system is in a "wait" state ...
    private boolean measureWaitMode;

    //is SELECT mode on ?
    private boolean measureSelectMode;

    //the replace measure mode
    private boolean measureReplaceMode;

    //the add measure mode
    private boolean measureAddPointMode;

    //the replace measure mode is BUSY
    private boolean busyMeasureReplaceMode;

    //the virtual mouse
    private OPoint3D mouseGamepad;
    private OPoint3D mouseMap2D;

    /**
     * Constructor method.
     * @param viewerGroup The ViewerGroup.
     */
    public MeasureState(ViewerGroup viewerGroup){
        this.viewerGroup = viewerGroup;
        this.defaultCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        this.waitCursor = new Cursor(Cursor.WAIT_CURSOR);
        this.selectCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        this.replaceCursor = new Cursor(Cursor.MOVE_CURSOR);
        this.addPointCursor = CursorFactory.create("cursor_draw_small.gif",
                                               new Cursor(Cursor.CROSSHAIR_CURSOR), "Add point", 16);

        this.measureWaitMode = false;
        this.measureSelectMode = false;
        this.measureReplaceMode = false;
        this.measureAddPointMode = false;
        this.busyMeasureReplaceMode = false;
        
        this.mouseGamepad = null;
        this.mouseMap2D = null;
    }

    /**
     * Get the active cursor.
     * @return The active cursor.
     */
    public final Cursor getActiveCursor(){
        // When several modes are on, wait wins, then select, then replace, then add point. For
        // example, replace and add point together show the move cursor. The crosshair shows only
        // when no flag is set.
        if (measureWaitMode){
            return(waitCursor);
        }

        if (measureSelectMode){
            return(selectCursor);
        }
        
        if (measureReplaceMode){
            return(replaceCursor);
        }        

        if (measureAddPointMode){
            return(addPointCursor);
        }
        
        return (defaultCursor);
    }

    /**
     * Update the cursor.
     */
    private void resetCursors(){
        // Each viewer's function manager re-reads the cursor. This runs only when a mode flag
        // actually changes value.
        for(MapViewer mv : viewerGroup.getViewers()) {
            //refresh cursor
            mv.getViewFunctionManager().resetCursor();
        }
    }

    //---------------------------------------------------------
    //--- Wait cursor properties.
    //--------------------------------------------------------------------------

    /**
     * Get if the measure wait mode is active.
     * @return true is active, false otherwise.
     */
    public final boolean getMeasureWaitMode() {
        return measureWaitMode;
    }

    /**
     * Set the measure wait mode.
     * @param measureWaitMode measure wait mode.
     */
    public final void setMeasureWaitMode(boolean measureWaitMode) {
        // Setting the same value does nothing. Repeated calls from mouse events therefore do not
        // reset the cursor on every viewer each time.
        if (this.measureWaitMode != measureWaitMode){
            this.measureWaitMode = measureWaitMode;
            //refresh the cursor
            resetCursors();
        }
    }

    //---------------------------------------------------------
    //--- Measure Select mode properties.
    //--------------------------------------------------------------------------

    /**
     * Get if the measure select mode is active.
     * @return true is active, false otherwise.
     */
    public final boolean getMeasureSelectMode() {
        return measureSelectMode;
    }

    /**
     * Set the measure select mode.
     * @param measureSelectMode select mode.
     */
    public final void setMeasureSelectMode(boolean measureSelectMode) {
        if (this.measureSelectMode != measureSelectMode){
            this.measureSelectMode = measureSelectMode;
            //refresh the cursor
            resetCursors();
        }
    }

    //---------------------------------------------------------
    //--- Measure Replace mode properties.
    //--------------------------------------------------------------------------

    /**
     * Get if the measure replace mode is active.
     * @return true is active, false otherwise.
     */
    public final boolean getMeasureReplaceMode() {
        return measureReplaceMode;
    }

    /**
     * Set the measure replace mode.
     * @param measureReplaceMode replace mode.
     */
    public final void setMeasureReplaceMode(boolean measureReplaceMode) {
        if (this.measureReplaceMode != measureReplaceMode){
            this.measureReplaceMode = measureReplaceMode;
            //refresh the cursor
            resetCursors();
        }
    }

    //---------------------------------------------------------
    //--- Measure Add point mode properties.
    //--------------------------------------------------------------------------

    /**
     * Get if the add point mode is active.
     * @return true is active, false otherwise.
     */
    public final boolean getMeasureAddPointMode() {
        return measureAddPointMode;
    }

    /**
     * Set the measure add point mode.
     * @param measureAddPointMode add point mode.
     */
    public final void setMeasureAddPointMode(boolean measureAddPointMode) {
        if (this.measureAddPointMode != measureAddPointMode){
            this.measureAddPointMode = measureAddPointMode;
            //refresh the cursor
            resetCursors();
        }
    }


    /**
     * Check if the measure replace mode is BUSY.
     *
     * A replace is busy while a measure handle is being dragged,
     * until the mouse button is released.
     *
     * @return (boolean) true = replace handle is BUSY
     */
    public final boolean getBusyMeasureReplaceMode() {
        return busyMeasureReplaceMode;
    }

    /**
     * Set the busy replace handle mode.
     *
     * @param busyMeasureReplaceMode (boolean) true to set the replace busy mode
     */
    public final void setBusyMeasureReplaceMode(boolean busyMeasureReplaceMode) {
        // Unlike the mode setters, there is no change check and no cursor reset. The busy flag
        // plays no part in getActiveCursor.
        this.busyMeasureReplaceMode = busyMeasureReplaceMode;
    }

    /**
     * Returns the mouse point in 3D coordinates.
     * @return the mouse point if on drawing area, null otherwise
     */
    public final OPoint3D getMouseGamepad() {
        return mouseGamepad;
    }

        /**
     * Sets the mouse point in 3D coordinates.
     * @param mouseGamepad the mouse point if on drawing area
     */
    public final void setMouseGamepad(OPoint3D mouseGamepad) {
        // Null means no simulated position. MeasureOverlay clears it on every mouse click, drag
        // and exit, so a real mouse event always overrides the gamepad.
        this.mouseGamepad = mouseGamepad;
    }
    
        /**
     * Returns the mouse point in 3D coordinates.
     * @return the mouse point if on drawing area, null otherwise
     */
    public final OPoint3D getMouseMap2D() {
        return mouseMap2D;
    }

        /**
     * Sets the mouseMap2D point in 3D coordinates.
     * @param mouseMap2D the mouseMap2D point if on drawing area
     */
    public final void setMouseMap2D(OPoint3D mouseMap2D) {
        this.mouseMap2D = mouseMap2D;
    }

}
