package com.torvibex.orbitx.uif.dataseteditor.util;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * A <code>InputCursorEvent</code> describes an event that occured in the
 * input-cursor. It provides the last cursor position as well as the
 * status of all buttons and the control-, shift- and alt-key.
 */
public final class InputCursorEvent {
    /**
     * Status of all buttons, index is button, true means that the button is
     * down. 
     */
    private boolean[] buttonsDown;

    /**
     * Location of the cursor. 
     */
    private OPoint3D cursorLocation;

    /**
     * Status of control-key, true means that control-key is down. 
     */
    private boolean controlDown;

    /**
     * Status of shift-key, true means that shift-key is down. 
     */
    private boolean shiftDown;

    /**
     * Status of alt-key, true means that alt-key is down. 
     */
    private boolean altDown;

    /**
     * True if object snap is allowed. 
     */
    private boolean snap;

    /**
     * Create a new <code>InputCursorEvent</code> with object-snapping.
     *
     * @param buttonsDown Status of all buttons, index is button, true means
     *        that the button is down.
     * @param cursorLocation Location of the cursor.
     * @param controlDown Status of control-key, true means that control-key is
     *        down.
     * @param shiftDown Status of shift-key, true means that shift-key is down.
     * @param altDown Status of alt-key, true means that alt-key is down.
     */
    public InputCursorEvent(boolean[] buttonsDown,
    OPoint3D cursorLocation, boolean controlDown,
    boolean shiftDown, boolean altDown) {
        // Snapping defaults to allowed.
        this(buttonsDown, cursorLocation, controlDown,
        shiftDown, altDown, true);
    }

    /**
     * Create a new <code>InputCursorEvent</code>.
     *
     * @param buttonsDown Status of all buttons, index is button, true means
     *        that the button is down.
     * @param cursorLocation Location of the cursor.
     * @param controlDown Status of control-key, true means that control-key is
     *        down.
     * @param shiftDown Status of shift-key, true means that shift-key is down.
     * @param altDown Status of alt-key, true means that alt-key is down.
     * @param snap Use object-snapping.
     */
    public InputCursorEvent(boolean[] buttonsDown,
    OPoint3D cursorLocation, boolean controlDown,
    boolean shiftDown, boolean altDown, boolean snap) {
        // The array is stored without copying, so later changes the caller makes to it are visible
        // through this event.
        this.buttonsDown = buttonsDown;
        // The location is kept as given and may be null.
        this.cursorLocation = cursorLocation;
        this.controlDown = controlDown;
        this.shiftDown = shiftDown;
        this.altDown = altDown;
        this.snap = snap;
    }

    /**
     * Create a new <code>InputCursorEvent</code> with alt-key up.
     *
     * @param buttonsDown Status of all buttons, index is button, true means
     *        that the button is down.
     * @param cursorLocation Location of the cursor.
     * @param controlDown Status of control-key, true means that control-key is
     *        down.
     * @param shiftDown Status of shift-key, true means that shift-key is down.
     */
    public InputCursorEvent(boolean[] buttonsDown,
    OPoint3D cursorLocation,
    boolean controlDown, boolean shiftDown) {
        // Alt is up and, through the chained constructor, snapping is allowed.
        this(buttonsDown, cursorLocation, controlDown, shiftDown, false);
    }

    /**
     * Returns the number of buttons in this <code>InputCursorEvent</code>.
     * 
     * @return Number of buttons.
     */
    public final int getButtonCount() {
        // A null button array throws NullPointerException here.
        return buttonsDown.length;
    }

    /**
     * Returns the status of the specified button.
     * 
     * @param button Button to retrieve down-state for.
     *
     * @return True if button down, false otherwise
     *
     */
    public final boolean isButtonDown(int button) {
        // Valid buttons are 0 to getButtonCount() - 1. Any other index throws
        // ArrayIndexOutOfBoundsException.
        return buttonsDown[button];
    }

    /**
     * Returns the location of the cursor.
     * 
     * @return Cursor-location.
     */
    public final OPoint3D getCursorLocation() {
        return cursorLocation;
    }

    /**
     * Returns the status of control-key, true means that control-key is down. 
     * 
     * @return Control-key down-status.
     */
    public final boolean isControlDown() {
        return controlDown;
    }

    /**
     * Returns the status of shift-key, true means that shift-key is down. 
     * 
     * @return Shift-key down-status.
     */
    public final boolean isShiftDown() {
        return shiftDown;
    }
    
    /**
     * Returns the status of alt-key, true means that alt-key is down. 
     * 
     * @return Alt-key down-status.
     */
    public final boolean isAltDown() {
        return altDown;
    }
    
    /**
     * Flag to check if object snapping is allowed.
     * 
     * @return Object snapping allowed.
     */
    public final boolean doSnap() {
        return snap;
    }
}
