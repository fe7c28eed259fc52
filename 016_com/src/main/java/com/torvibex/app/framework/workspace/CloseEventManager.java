/*
 * Keeps one process-wide list of listeners that can veto a close request. The list is created on
 * the first addListener call, so removeListener, clear and canClose do nothing, or allow closing,
 * until a listener exists. canClose asks listeners in the order they were added.
 */
package com.torvibex.app.framework.workspace;

import java.util.ArrayList;

public class CloseEventManager {
    private static ArrayList<Listener> listeners;

    private CloseEventManager(){
        //utility class
    }

    public static void addListener(Listener l){
        if(listeners == null)
            listeners = new ArrayList<> ();
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public static void removeListener(Listener l){
        if(listeners == null)
            return;
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public static void clear(){
        if(listeners != null) {
            synchronized (listeners) {
                listeners.clear();
            }
        }
    }

    public static boolean canClose(){
        if(listeners == null)
            return true;
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                Listener listener = listeners.get(i);
                // Stops at the first listener that refuses, so later listeners are not asked.
                if(!listener.canCloseEvent()) {
                    return false;
                }
            }
        }
        return true;
    }

    public interface Listener{
        boolean canCloseEvent();
    }
}
