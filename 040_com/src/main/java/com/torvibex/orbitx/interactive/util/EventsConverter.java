package com.torvibex.orbitx.interactive.util;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.viewport.TransformManager;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * This class converts an InputCursorEvent to an MouseEvent and the other way round.
 */
public class EventsConverter {

    /**
     * This method is used to convert an InputCursorEvent into a MouseEvent, which might be needed for some external
     * changes on the viewport.
     *
     * @param evt           The InputCursorEvent to be converted
     * @param source      The target component needed to build the MouseEvent
     * @param id          The event type (MOUSE_PRESSED ...)
     * @param transformMng The TransformManager of the viewport, needed to convert the OPoint3D into a MouseEvent points
     * @return The corresponding MouseEvent with all data incorporated.
     */
    public static MouseEvent createMouseEvent(InputCursorEvent evt, Component source, int id,
            TransformManager transformMng) {
        // First we get the modifiers.
        int mod = 0;
        // Only Ctrl and Shift are carried over; Alt and Meta are dropped.
        mod |= evt.isControlDown() ? InputEvent.CTRL_DOWN_MASK : 0;
        mod |= evt.isShiftDown() ? InputEvent.SHIFT_DOWN_MASK : 0;

        // the cursor location:
        OPoint3D coord = evt.getCursorLocation();

        // convert the real point to a pixel point:
        Point2D.Double pix = transformMng.toComponent(coord.getX(), coord.getY());
        // Rounded to the nearest pixel, e.g. 12.5 becomes 13 and 12.4 becomes 12.
        int posX = (int) Math.round(pix.getX());
        int posY = (int) Math.round(pix.getY());

        // Fixed values: one click, never a popup trigger, and a timestamp of 0.
        int cliks = 1;
        boolean popUp = false;

        int which = 0;
        // Cursor button indices 0, 1 and 2 map to BUTTON1, BUTTON2 and BUTTON3.
        which |= evt.isButtonDown(0) ? MouseEvent.BUTTON1 : 0;
        which |= evt.isButtonDown(1) ? MouseEvent.BUTTON2 : 0;
        which |= evt.isButtonDown(2) ? MouseEvent.BUTTON3 : 0;

        MouseEvent mouseEvent = new MouseEvent(source, id, 0, mod, posX, posY, cliks, popUp, which);

        return mouseEvent;
    }

    /**
     * This method is used to convert a MouseEvent into an InputCursorEvent, which might be needed for some interactive
     * viewport builders.
     *
     * @param mouseEvent   The MouseEvent
     * @param transformMng The TransformManager of the viewport, needed to convert physical point to system point
     * @return The corresponding InputCursorEvent
     */
    public static InputCursorEvent createInputCursorEvent(MouseEvent mouseEvent, TransformManager transformMng) {
        // Buttons are read from the old-style modifier masks, in the same index order 0, 1, 2 that
        // createMouseEvent uses.
        boolean b1 = (mouseEvent.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
        boolean b2 = (mouseEvent.getModifiers() & InputEvent.BUTTON2_MASK) != 0;
        boolean b3 = (mouseEvent.getModifiers() & InputEvent.BUTTON3_MASK) != 0;

        boolean[] buttons = {b1, b2, b3};

        // the location of the cursor:
        Point2D.Double xy = new Point2D.Double(mouseEvent.getX(), mouseEvent.getY());
        Point2D.Double systemPoint = transformMng.toSystem(xy.x, xy.y); // transform back to system coordinates

        // this is the current Z:
        double defaultZ = transformMng.getDefaultZ();

        // create the OPoint3D with the correct z value:
        OPoint3D coord = new OPoint3D(systemPoint.getX(), systemPoint.getY(), defaultZ, false);

        // A pixel has no depth, so z comes from the transform manager's default. Only Ctrl and
        // Shift are passed on.
        InputCursorEvent evt = new InputCursorEvent(buttons, coord, mouseEvent.isControlDown(),
                mouseEvent.isShiftDown());

        return evt;
    }
}
