/*
 * Presents the ViewingManager's synchronize-views menu item as a ViewerAction with no buttons and
 * no toolbar entry; the manager owns the item and whatever it triggers.
 */
package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Synchronize the other views on the center view.
 */
public final class SynchronizeOtherViewsToCenterViewAction extends ViewerAction {
    private ViewingManager viewingManager;
    private JMenuItem menuItem;

    public SynchronizeOtherViewsToCenterViewAction(ViewingManager viewingManager) {
        this.viewingManager = viewingManager;
        // Fetched once at construction; later calls return this stored item.
        menuItem = this.viewingManager.getMenuItemSynchronizeOtherViewsOnCenterView();
    }

    @Override
    public final JMenuItem getMenuItem() {
        return this.menuItem;
    }

    @Override
    public final JButton getButton() {
        return null;
    }

    @Override
    public final JButton[] getButtons() {
        return new JButton[0];
    }

    @Override
    public final void addToToolBar(final JPanel toolBar, final int space) {
    }
}
