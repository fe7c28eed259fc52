/*
 * Viewer action whose menu item, when chosen, asks the viewing manager to show a metadata window
 * for this viewer's Swing component. The item is built by a static ViewingManager factory that
 * receives this action, and only events from that item trigger the window.
 */
package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public final class ShowViewMetadataAction extends ViewerAction implements ActionListener {
  private ViewingManager viewingManager;
  private Viewer viewer;
  private JMenuItem menuItem;

  public ShowViewMetadataAction(ViewingManager viewingManager, Viewer viewer) {
    this.viewingManager = viewingManager;
    this.viewer = viewer;
    // The item is built by a static factory with this action passed in, and the stored reference
    // is the one compared in actionPerformed.
    this.menuItem = ViewingManager.getMenuItemShowViewMetadata(this);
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
  }

  @Override
  public final void actionPerformed(ActionEvent actionEvent) {
    // Events whose source is anything other than this exact item instance are ignored.
    if (actionEvent.getSource() == menuItem) {
      viewingManager.showViewMetadataWindow(viewer.getViewComponent().getComponent());
    }
  }
}
