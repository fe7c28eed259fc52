package com.torvibex.orbitx.uif.dataseteditor.handles;

import java.awt.Component;

/** An event on a handle, a handle group or a handle box of a handle box manager. */
public final class HandleEvent
{
    /** The component the mouse event occurred on. */
    private Component component;

    /** The handle box manager which has fired this event. */
    private HandleBoxManager manager;

    /** The handle box which was hit. */
    private HandleBox box;

    /** The handle group which was hit. This can be null. */
    private HandleGroup group;

    /** The handle which was hit. This can be null. */
    private Handle handle;

    /** The x coordinate of the mouse. */
    private int x;

    /** The y coordinate of the mouse. */
    private int y;

    /** If the ctrl key was pressed for this event. */
    private boolean controlDown;

    /** If the shift key was pressed for this event. */
    private boolean shiftDown;

    /** If the alt key was pressed for this event. */
    private boolean altDown;

    /**
     * Create a new event.
     * @param component The component the mouse event occurred on.
     * @param manager The handle box manager which has fired this event.
     * @param box The handle box which was hit.
     * @param group The handle group which was hit.
     * @param handle The handle which was hit.
     */
    public HandleEvent(Component component, HandleBoxManager manager, HandleBox box, HandleGroup group, Handle handle, int x, int y, boolean controlDown, boolean shiftDown, boolean altDown)
    {
        // No argument is checked. What was hit shows in which references are set: a handle event
        // has box, group and handle, a group event has a null handle, and a box event has only the
        // box.
        this.component = component;
        this.manager = manager;
        this.box = box;
        this.group = group;
        this.handle = handle;
        // For mouse events these are the mouse position. For pressed(Handle[]) they are the handle
        // location truncated to int.
        this.x = x;
        this.y = y;
        this.controlDown = controlDown;
        this.shiftDown = shiftDown;
        this.altDown = altDown;
    }

    /**
     * Gets the component the mouse event occurred on.
     * @return The component the mouse event occurred on.
     */
    public final Component getComponent()
    {
        return component;
    }

    /**
     * Gets the manager which has fired this event.
     * @return The manager which has fired this event.
     */
    public final HandleBoxManager getManager()
    {
        return manager;
    }

    /**
     * Gets the handle box which was hit.
     * @return The handle box which was hit.
     */
    public final HandleBox getBox()
    {
        // Events built by HandleBoxManager always have a box.
        return box;
    }

    /**
     * Gets the handle group which was hit.
     * @return The handle group which was hit. This can be null.
     */
    public final HandleGroup getGroup()
    {
        return group;
    }

    /**
     * Gets the handle which was hit. This can be null.
     * @return The handle which was hit. This can be null.
     */
    public final Handle getHandle()
    {
        return handle;
    }

    /**
     * The x coordinate of the mouse.
     * @return The x coordinate of the mouse.
     */
    public final int getX()
    {
        return x;
    }

    /**
     * The y coordinate of the mouse.
     * @return The y coordinate of the mouse.
     */
    public final int getY()
    {
        return y;
    }

    /**
     * True if the ctrl key was pressed for this event.
     * @return True if the ctrl key was pressed for this event.
     */
    public final boolean isControlDown()
    {
        return controlDown;
    }

    /**
     * True if the shift key was pressed for this event.
     * @return True if the shift key was pressed for this event.
     */
    public final boolean isShiftDown()
    {
        return shiftDown;
    }

    /**
     * True if the alt key was pressed for this event.
     * @return True if the alt key was pressed for this event.
     */
    public final boolean isAltDown()
    {
        return altDown;
    }
}
