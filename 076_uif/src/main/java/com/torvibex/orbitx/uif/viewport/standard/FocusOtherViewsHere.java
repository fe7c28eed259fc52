/*
 * Holds the menu item the viewing manager supplies for focusing other views, fetched once at
 * construction and returned unchanged by getMenuItem.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;

import javax.swing.JMenuItem;

public final class FocusOtherViewsHere
{
    private ViewingManager viewingManager;
    private JMenuItem menuItem;

    public FocusOtherViewsHere(ViewingManager manager)
    {
        this.viewingManager = manager;
        this.menuItem = this.viewingManager.getMenuItemFocusOtherViewsHere();
    }

    public final JMenuItem getMenuItem()
    {
        return this.menuItem;
    }
}
