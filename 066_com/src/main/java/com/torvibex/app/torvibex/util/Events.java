/*
 * Defines the event ids and the static helpers that send them to every EventManager listener.
 * initialize and redrawMap pass null arguments, while commandDone forwards its array.
 */
package com.torvibex.app.torvibex.util;

/**
 * Events used to communicate between TorviBex and listeners.
 */
public final class Events
{
    public final static int    INITIALIZE       = 1;
    public final static int    REDRAW_MAP       = 2;
    public final static int    COMMAND_DONE     = 3;

    private Events()
    {

    }

    public static void initialize(Object source)
    {
        EventManager.fireEvent(source,INITIALIZE,null);
    }

    public static void redrawMap(Object source)
    {
        EventManager.fireEvent(source, REDRAW_MAP, null);
    }

    public static void commandDone(Object source, Object args[])
    {
        EventManager.fireEvent(source, COMMAND_DONE, args);
    }

}
