/*
 * Links a menu item to opening the view's metadata window. The constructor gets the item from a
 * static ViewingManager factory, passing itself as the action listener, and actionPerformed
 * forwards matching events to the stored manager along with the viewport's component.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Menu action that shows the metadata window of the view.
 */
public final class ShowViewMetadata implements ActionListener {
    private ViewingManager viewingManager;
    private I_ViewportComponent viewport;
    private JMenuItem menuItem;

    public ShowViewMetadata(ViewingManager viewingManager, I_ViewportComponent viewport) {
        this.viewingManager = viewingManager;
        this.viewport = viewport;
        this.menuItem = ViewingManager.getMenuItemShowViewMetadata(this);
    }

    public final JMenuItem getMenuItem() {
        return this.menuItem;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        // The identity check on the source lets events from any other source pass without effect.
        if (evt.getSource() == this.menuItem) {
            this.viewingManager.showViewMetadataWindow(this.viewport.getComponent());
        }
    }
}
