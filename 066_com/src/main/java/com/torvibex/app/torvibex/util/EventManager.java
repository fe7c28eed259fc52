/*
 * Keeps one process-wide list of listeners and calls each one with a source, an event id and
 * arguments. The list is created on the first add and guarded by locking on the list itself.
 * fireEvent copies the list under the lock and calls the listeners outside it, so a listener may
 * add or remove listeners during delivery without disturbing that delivery.
 */
package com.torvibex.app.torvibex.util;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Manages a list of listeners, and is able to distribute Events
 * to all listeners.
 */
public class EventManager
{
    /**
     * Null until the first addListener; every other method returns early while it is null.
     */
    private static ArrayList<Listener>    listeners;

    /**
     * Private constructor.
     */
    private EventManager()
    {
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice for each event.
     */
    public static void addListener(Listener lst)
    {
        if (listeners == null)
        {
            listeners = new ArrayList();
        }

        synchronized(listeners)
        {
            listeners.add(lst);
        }
    }

    /**
     * Removes a single occurrence, the first one in add order.
     */
    public static void removeListener(Listener lst)
    {
        if (listeners == null) return;

        synchronized(listeners)
        {
            listeners.remove(lst);
        }
    }

    public static void clear()
    {
        if (listeners == null) return;

        synchronized(listeners)
        {
            listeners.clear();
        }
    }

    /**
     * Listeners are called in the order they were added; args is passed through as given and may
     * be null.
     */
    public static void fireEvent(Object source, int event_id, Object args[])
    {
        if (listeners == null) return;

        int                 i;
        int                 n;
        ArrayList<Listener> list;

        synchronized(listeners)
        {
            n = listeners.size();
            list = new ArrayList(n);
            for (i = 0; i<n; i++)
            {
                list.add(listeners.get(i));
            }
        }

        n = list.size();
        Listener lst;
        // Each listener runs in its own try block, so one that throws is logged and the rest still
        // get the event.
        for (i = 0; i<n; i++)
        {
            try
            {
                lst = list.get(i);
                lst.processEvent(source,event_id,args);
            }
            catch (Exception e)
            {
                Message.printError("EventManager", e, "Error while distributing event type " + event_id);
            }
        }
    }

    /****************************************************************************
     Interfaces
     ****************************************************************************/

    public interface Listener
    {
        /**
         * Processes the event of specified id.
         */
        void processEvent(Object source, int event_id, Object args[]) throws Exception;
    }
}
