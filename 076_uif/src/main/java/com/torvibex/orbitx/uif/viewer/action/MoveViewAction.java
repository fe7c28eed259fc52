/*
 * Viewer action whose menu item, when chosen, passes this viewer's Swing component to the viewing
 * manager to move the view. The item is built by a static ViewingManager factory that receives
 * this action, and actionPerformed reacts only to events whose source is that item.
 */
package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public final class MoveViewAction extends ViewerAction implements ActionListener {
  private ViewingManager viewingManager;
  // The viewer to be moved.
  private Viewer viewer;
  private JMenuItem menuItem;

  public MoveViewAction(ViewingManager viewingManager, Viewer viewer) {
    this.viewingManager = viewingManager;
    this.viewer = viewer;
    // The item is created by a static factory with this action passed in, and this stored
    // reference is what actionPerformed compares event sources against.
    this.menuItem = ViewingManager.getMenuItemMoveView(this);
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
    // This is an identity check against the stored item, so events from any other source do
    // nothing.
    if (actionEvent.getSource() == menuItem) {
      viewingManager.setMoveView(viewer.getViewComponent().getComponent());
    }
  }
}
