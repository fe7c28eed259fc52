/*
 * Connects the macOS application menu's About, Preferences and Quit entries to application
 * actions. On OSX, initialize registers one listener that reads the three static action fields
 * only when an event arrives, so the install methods can supply or replace actions afterwards.
 * Each install method stores its action only after initialize has completed without an exception;
 * otherwise it returns false and stores nothing.
 */
package com.torvibex.app.torvibex.util;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.torvibex.tool.Platform;
import com.torvibex.tool.action.ToolAction;

/**
 * Macintosh specific menu items callbacks
 */
public class OSHandler {

    private static ToolAction aboutAction;
    private static ToolAction preferencesAction;
    private static ToolAction quitAction;
    /**
     * Set only at the end of a successful initialize, so it stays false on other platforms or when
     * any menu setup step throws.
     */
    private static boolean macListenersInstalled;

    private OSHandler() {
    }

    /**
     * This method will hook several MacOSX menu items(about, preferences, quit)
     * and will store the connection between the the macos elements and the torvibex
     * actions.
     * c.f. com.apple.eawt.ApplicationAdapter
     */
    public static void initialize() {
        if (Platform.isOSX()) {
            //Install listeners only on Mac OSX
            try {
                Application.getApplication().addApplicationListener(new ApplicationAdapter() {

                    @Override
                    public void handleAbout(ApplicationEvent ae) {
                        ae.setHandled(true);
                        // With no action installed, the event is still marked handled, so choosing
                        // About does nothing.
                        if (aboutAction != null) {
                            aboutAction.doAction();
                        }
                    }

                    @Override
                    public void handlePreferences(ApplicationEvent ae) {
                        ae.setHandled(true);
                        // Same pattern as About: the event counts as handled whether or not an
                        // action exists.
                        if (preferencesAction != null) {
                            preferencesAction.doAction();
                        }
                    }

                    public void handleQuit(ApplicationEvent ae) {
                        ae.setHandled(false); //Will be exit by the callback
                        if (quitAction != null) {
                            quitAction.doAction();
                        }
                    }
                });
                // Runs after the listener is registered, so if one of these menu calls throws, the
                // listener remains but the flag stays false and no actions can be installed.
                Application.getApplication().addAboutMenuItem();
                Application.getApplication().addPreferencesMenuItem();
                Application.getApplication().setEnabledAboutMenu(true);
                Application.getApplication().setEnabledPreferencesMenu(true);
                macListenersInstalled = true;
            } catch (Exception e) {
                //Nothing to do.
            }
        }
    }

    /**
     * Returns true when the action is stored; a later call replaces the earlier action, and
     * passing null clears it.
     */
    public static boolean installAboutListener(ToolAction action) {
        if (!macListenersInstalled) {
            return false;
        }
        aboutAction = action;
        return true;
    }

    public static boolean installPreferencesListener(ToolAction action) {
        if (!macListenersInstalled) {
            return false;
        }
        preferencesAction = action;
        return true;
    }

    public static boolean installQuitListener(ToolAction action) {
        if (!macListenersInstalled) {
            return false;
        }
        quitAction = action;
        return true;
    }
}
