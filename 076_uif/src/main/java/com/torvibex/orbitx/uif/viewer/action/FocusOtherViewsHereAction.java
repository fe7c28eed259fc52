/*
 * Viewer action that exposes a menu item supplied by the viewing manager and offers no toolbar
 * buttons. This class attaches no listener to the item and has no action handler of its own.
 */
package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public final class FocusOtherViewsHereAction extends ViewerAction {
  // The viewing manager.
  private ViewingManager viewingManager;
  // The menu item provided by the viewing manager.
  private JMenuItem menuItem;

  public FocusOtherViewsHereAction(ViewingManager viewingManager) {
    this.viewingManager = viewingManager;

    // The item is fetched once at construction, so every getMenuItem call returns that same
    // instance.
    menuItem = this.viewingManager.getMenuItemFocusOtherViewsHere();
  }

  @Override
  public final JMenuItem getMenuItem() {
    return menuItem;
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
  public final void addToToolBar(JPanel toolBar, int positionIndex) {
    // Nothing to do.
  }
}
