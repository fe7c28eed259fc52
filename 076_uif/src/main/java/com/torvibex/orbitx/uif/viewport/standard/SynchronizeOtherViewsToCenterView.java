package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;

import javax.swing.JMenuItem;

/**
 * Holds the menu item that synchronizes the other views on the center of the
 * active view.
 */
public final class SynchronizeOtherViewsToCenterView {
    private ViewingManager viewingManager;
    private JMenuItem menuItem;

    public SynchronizeOtherViewsToCenterView(ViewingManager viewingManager) {
        this.viewingManager = viewingManager;
        // This class attaches no listener, and the item is returned as the manager built it.
        this.menuItem = this.viewingManager.getMenuItemSynchronizeOtherViewsOnCenterView();
    }

    public final JMenuItem getMenuItem() {
        return this.menuItem;
    }
}
