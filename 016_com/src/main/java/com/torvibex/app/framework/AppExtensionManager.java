package com.torvibex.app.framework;

import java.util.ArrayList;

/**
 * Central manager to notice all created extension
 *
 */
public final class AppExtensionManager {

    /**
     * Registry of extension class names. Every access locks on this list, and the names are kept
     * unique and non-null.
     */
    private static ArrayList<String> extensions = new ArrayList<String> ();

    /**
     * Check if this extension is registered
     * @param className Fully canonical name of the extension (package + class)
     * @return True if this extension is registered
     */
    public static boolean hasExtension(String className){
        synchronized (extensions) {
            return extensions.contains(className);
        }
    }

    /**
     * Register this extension, if not already registered.
     * @param className Fully canonical name of the extension (package + class)
     */
    public static void addExtension(String className) {
        // Null names are ignored so the registry never holds null.
        if( className == null){
            return;
        }
        synchronized (extensions) {
            if(!extensions.contains(className)) {
                extensions.add(className);
            }
        }
    }

    /**
     * Unregister this extension
     * @param className Fully canonical name of the extension (package + class)
     */
    public static void removeExtension(String className){
        if(className == null){
            return;
        }
        synchronized (extensions) {
            extensions.remove(className);
        }
    }

    /**
     * @return All extensions currently registered
     */
    public static String[] getExtensions(){
        synchronized (extensions) {
            // Returns a new array, so callers can iterate it while others register or remove.
            return extensions.toArray(new String[0]);
        }
    }

    private AppExtensionManager(){}

}
