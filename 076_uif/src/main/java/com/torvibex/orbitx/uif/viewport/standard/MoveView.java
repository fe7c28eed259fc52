/*
 * Supplies a move-view menu item from the static ViewingManager.getMenuItemMoveView, with this
 * object as its listener. When that item fires, it hands the Swing component of its viewport
 * component to the viewing manager's setMoveView.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public final class MoveView implements ActionListener
{
    private ViewingManager viewingManager;
    private I_ViewportComponent viewportComponent;
    private JMenuItem menuItem;

    public MoveView(ViewingManager viewingManager, I_ViewportComponent component)
    {
        this.viewingManager = viewingManager;
        this.viewportComponent = component;
        this.menuItem = ViewingManager.getMenuItemMoveView(this);
    }

    public final JMenuItem getMenuItem()
    {
        return this.menuItem;
    }

    public final void actionPerformed(ActionEvent event)
    {
        // Only events from its own menu item act; other sources are ignored.
        if (event.getSource() == this.menuItem)
        {
            this.viewingManager.setMoveView(this.viewportComponent.getComponent());
        }
    }
}
