package com.torvibex.orbitx.uif.util.menu;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Utilities for menus.
 */
public class MenuUtil {

    static {
        // Creates an empty 20x20 transparent icon
        new ImageIcon(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB));
    }

}
