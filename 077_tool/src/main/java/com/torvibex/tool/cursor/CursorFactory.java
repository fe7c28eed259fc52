package com.torvibex.tool.cursor;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Static methods to create cursors read from resources.
 */
public final class CursorFactory {
    /**
     * Create a cursor from the customized setting file. If there is a problem, null is returned.
     *
     * @param name
     *            Description of the cursor: keyword in the setting file
     * @return The created cursor, or null
     */
    public static Cursor create(String name) {
        return create(name, null);
    }
    /**
     * Create a cursor from the customized setting file. If there is a problem, the given cursor is returned.
     *
     * @param name
     *            Description of the cursor: keyword in the setting file
     * @return The created cursor, or the given default cursor
     */
    public static Cursor create(String name, Cursor defaultCursor) {
        // r keeps the caller's default, and every failure path below returns it. That default may
        // be null, which is what the one-argument create passes.
        Cursor r = defaultCursor;
        // Start building the cursor
        try {
            // Check if any image
            String imageName = Settings.getLanguage(name + ".image");
            Image image = Resources.getBufferedImage(imageName);
            if (image == null) {
                // A missing image is reported only when a name was configured; with no name the
                // default comes back silently.
                if (imageName != null) {
                    Message.printError("CursorFactory", "Cursor image '"+imageName+"' not found");
                }
                return r;
            }
            // Read the hotspot point values
            int x = Numbers.getInteger(Settings.getLanguage(name + ".hotspot.x").trim(),10);
            // Any exception while reading the hotspot or creating the cursor is logged in the
            // catch below and gives the default. This includes createCustomCursor rejecting a
            // hotspot outside the image.
            int y = Numbers.getInteger(Settings.getLanguage(name + ".hotspot.y").trim(),10);
            // Parse the description
            String description = Settings.getLanguage(name + ".description", "cursor");
            // Create the cursor
            Cursor cursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(x,y), description);
            if (cursor == null) {
                return defaultCursor;
            }
            return cursor;
        } catch (Exception e) {
            Message.printError("CursorFactory", e, "Error while loading cursor '"+name+"'");
            return r;
        }
    }
    /**
     * Create a cursor from an image resource, with its hotspot at (10,10). If there is a problem, the given cursor is returned.
     *
     * @param imageName
     *            Name of the cursor image resource
     * @return The created cursor, or the given default cursor
     */
    public static Cursor create(String imageName, Cursor defaultCursor, String description, int hash) {
        // Works like create(name, defaultCursor) but without settings. The hotspot is fixed at
        // (10,10), so the image must contain that point, or createCustomCursor throws and the
        // default is returned.
        Cursor r = defaultCursor;
        // Start building the cursor
        try {
            // Check if any image
            Image image = Resources.getBufferedImage(imageName);
            if (image == null) {
                if (imageName != null) {
                    Message.printError("CursorFactory", "Cursor image '"+imageName+"' not found");
                }
                return r;
            }
            // Create the cursor
            Cursor cursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(10,10), description);
            if (cursor == null) {
                return r;
            }
            return cursor;
        } catch (Exception e) {
            Message.printError("CursorFactory", e, "Error while loading cursor '"+imageName+"'");
            return r;
        }
    }
    private CursorFactory() {}
}
