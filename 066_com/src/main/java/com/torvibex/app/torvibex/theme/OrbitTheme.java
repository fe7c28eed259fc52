package com.torvibex.app.torvibex.theme;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.torvibex.tool.ui.OrbitColor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

/**
 * The theme of TorviBex.
 */
public final class OrbitTheme extends PlasticTheme {

    /**
     * Main font.
     */
    private static FontUIResource dialogFont = new FontUIResource("Dialog", Font
            .PLAIN, 12);

    /**
     * Black.
     */
    private static ColorUIResource blackColor = new ColorUIResource(OrbitColor
            .BLACK);
    /**
     * White.
     */
    private static ColorUIResource whiteColor = new ColorUIResource(OrbitColor
            .WHITE);

    /**
     * Shadows.
     */
    private static ColorUIResource
            primary1Color = new ColorUIResource(OrbitColor.GRAY_2),
            secondary1Color, secondary2Color,
            secondary3Color,

            /**
             * Internal frames.
             */
    internalFrameForeground = new ColorUIResource(OrbitColor.GRAY_1),

    /**
     * Menu.
     */
    menuBackgroundColor = new ColorUIResource(OrbitColor.GRAY_6),

    /**
     * Desktop.
     */
    desktopColor = new ColorUIResource(OrbitColor.GRAY_7),

    /**
     * Primary.
     */
    primaryColor = new ColorUIResource(OrbitColor.ORBIT_BLUE_ALT);

    static {
        // The secondary colours are set in this static block, which runs after the field
        // initialisers above, in source order. They are therefore ready before any instance calls
        // the getters.
        secondary1Color = new ColorUIResource(OrbitColor.GRAY_3);
        secondary2Color = new ColorUIResource(OrbitColor.GRAY_4);
        secondary3Color = new ColorUIResource(OrbitColor.GRAY_5);
    }

    /**
     * Get the standard font.
     *
     * @return The standard font.
     */
    protected FontUIResource getFont() {
        // One shared 12-point plain Dialog font is returned by every font getter, so all text
        // categories look the same. Changing dialogFont changes them all.
        return dialogFont;
    }

    /**
     * Get the black color.
     *
     * @return the black color.
     */
    protected ColorUIResource getBlack() {
        return blackColor;
    }

    /**
     * Get the white color.
     *
     * @return The white color.
     */
    protected ColorUIResource getWhite() {
        return whiteColor;
    }

    /**
     * Get the window background.
     *
     * @return The window background.
     */
    public ColorUIResource getWindowBackground() {
        // The window background, the desktop, the simple internal frame background and the
        // selected menu item foreground all return the same GRAY_7 instance.
        return desktopColor;
    }

    /**
     * Get the desktop color.
     *
     * @return The desktop color.
     */
    public ColorUIResource getDesktopColor() {
        return desktopColor;
    }

    /**
     * Get the menu foreground.
     *
     * @return The menu foreground.
     */
    public ColorUIResource getMenuForeground() {
        // The menu foreground is black, drawn on the GRAY_6 menu background.
        return blackColor;
    }

    /**
     * Get the menu background.
     *
     * @return The menu background.
     */
    public ColorUIResource getMenuBackground() {
        return menuBackgroundColor;
    }

    /**
     * Get the menu item background.
     *
     * @return The menu item background.
     */
    public ColorUIResource getMenuItemBackground() {
        return menuBackgroundColor;
    }

    /**
     * Get the menu item selected background.
     *
     * @return The menu item selected background.
     */
    public ColorUIResource getMenuItemSelectedBackground() {
        // The selected menu item background and the toggle button check colour both use
        // ORBIT_BLUE_ALT.
        return primaryColor;
    }

    /**
     * Get the menu item selected foreground.
     *
     * @return The menu item selected foreground.
     */
    public ColorUIResource getMenuItemSelectedForeground() {
        return desktopColor;
    }

    /**
     * Get the simple internal frame foreground.
     *
     * @return The simple internal frame foreground.
     */
    public ColorUIResource getSimpleInternalFrameForeground() {
        return internalFrameForeground;
    }

    /**
     * Get the simple internal frame background.
     *
     * @return The simple internal frame background.
     */
    public ColorUIResource getSimpleInternalFrameBackground() {
        return desktopColor;
    }

    /**
     * Get the toggle button check color.
     *
     * @return The toggle button check color.
     */
    public ColorUIResource getToggleButtonCheckColor() {
        return primaryColor;
    }

    /**
     * Get the focus color.
     *
     * @return The focus color.
     */
    public ColorUIResource getFocusColor() {
        // Fully transparent, so anything painted in the focus colour is invisible. A new instance
        // is returned on each call.
        return new ColorUIResource(new Color(0, 0, 0, 0));
    }

    /**
     * Get the title text font.
     *
     * @return The title text font.
     */
    public FontUIResource getTitleTextFont() {
        return dialogFont;
    }

    /**
     * Get the control text font.
     *
     * @return The control text font.
     */
    public FontUIResource getControlTextFont() {
        return dialogFont;
    }

    /**
     * Get the menu text font.
     *
     * @return The menu text font.
     */
    public FontUIResource getMenuTextFont() {
        return dialogFont;
    }

    /**
     * Get the sub text font.
     *
     * @return The sub text font.
     */
    public FontUIResource getSubTextFont() {
        return dialogFont;
    }

    /**
     * Get the system text font.
     *
     * @return The system text font.
     */
    public FontUIResource getSystemTextFont() {
        return dialogFont;
    }

    /**
     * Get the user text font.
     *
     * @return The user text font.
     */
    public FontUIResource getUserTextFont() {
        return dialogFont;
    }

    /**
     * Get the window title font.
     *
     * @return The window title font.
     */
    public FontUIResource getWindowTitleFont() {
        return dialogFont;
    }

    /**
     * Get the primary 1 color.
     *
     * @return The primary 1 color.
     */
    protected ColorUIResource getPrimary1() {
        // Primary 1, 2 and 3 all return ORBIT_BLUE_ALT, so Plastic shows no gradation between the
        // primary shades.
        return primaryColor;
    }

    /**
     * Get the primary 2 color.
     *
     * @return The primary 2 color.
     */
    protected ColorUIResource getPrimary2() {
        return primaryColor;
    }

    /**
     * Get the primary 3 color.
     *
     * @return The primary 3 color.
     */
    protected ColorUIResource getPrimary3() {
        return primaryColor;
    }

    /**
     * Get the secondary 1 color.
     *
     * @return The secondary 1 color.
     */
    protected ColorUIResource getSecondary1() {
        // The secondary colours 1 to 3 are GRAY_3, GRAY_4 and GRAY_5, set in the static block.
        return secondary1Color;
    }

    /**
     * Get the secondary 2 color.
     *
     * @return The secondary 2 color.
     */
    protected ColorUIResource getSecondary2() {
        return secondary2Color;
    }

    /**
     * Get the secondary 3 color.
     *
     * @return The secondary 3 color.
     */
    protected ColorUIResource getSecondary3() {
        return secondary3Color;
    }
}
