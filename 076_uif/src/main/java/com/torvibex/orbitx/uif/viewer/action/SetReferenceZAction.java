/*
 * Viewer action whose menu item, when chosen, asks the viewing manager to set the reference ground
 * height from this viewer. The item comes from a static ViewingManager factory given this action,
 * and the action has no toolbar presence.
 */
package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public final class SetReferenceZAction extends ViewerAction implements ActionListener {
  private ViewingManager viewingManager;
  private Viewer viewer;
  private JMenuItem menuItem;

  public SetReferenceZAction(ViewingManager viewingManager, Viewer viewer) {
    this.viewingManager = viewingManager;
    this.viewer = viewer;
    // The item is kept so that actionPerformed can match event sources against it.
    this.menuItem = ViewingManager.getMenuItemReferenceGroundHeight(this);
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

  /**
   * This is left empty because the action has no button: getButton returns null and getButtons
   * returns an empty array.
   */
  @Override
  public final void addToToolBar(JPanel toolBar, int positionIndex) {
  }

  @Override
  public final void actionPerformed(ActionEvent actionEvent) {
    if (actionEvent.getSource() == menuItem) {
      // This passes the Viewer itself, not its Swing component as the move and metadata actions
      // do.
      viewingManager.setReferenceGroundHeight(viewer);
    }
  }
}
