/*
 * Pairs a Swing menu item with its own enabled flag, which is stored apart from the item's state.
 */
package com.torvibex.orbitx.uif.viewer;

import javax.swing.JMenuItem;

/**
 * A viewer menu-item with its enabled state.
 */
public final class ViewerMenuItem {
  private JMenuItem menuItem;
  private boolean enabled;

  public ViewerMenuItem(JMenuItem menuItem, boolean enabled) {
    this.menuItem = menuItem;
    this.enabled = enabled;
  }

  public final JMenuItem getMenuItem() {
    return menuItem;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  /**
   * This only updates the stored flag; the wrapped JMenuItem's own enabled state is left
   * unchanged.
   */
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
