package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Action for toggling the draping of a dataset in 3D.
 */
public final class DrapeDataSetAction extends ViewerAction implements DataSetList.DataSetPopupListener, ActionListener {
  // The owner of the action.
  private UIFApplication application;
  // The targeted viewer.
  private Viewer viewer;
  // The dataset list.
  private DataSetList dataSetList;
  // The popup menu item.
  private JCheckBoxMenuItem drapeMenuItem;
  // Is synchronizing the check box on its current dataset.
  private boolean syncingSelection;

  /**
   * Create the action, attaching it to the viewer.
   */
  public DrapeDataSetAction(UIFApplication application, Viewer viewer, DataSetList dataSetList) {
    this.application = application;
    this.viewer = viewer;
    this.dataSetList = dataSetList;
    drapeMenuItem = OrbitComponents.createCheckBoxMenuItem("Drape");
    drapeMenuItem.addActionListener(this);
  }

  @Override
  public final JMenuItem getMenuItem() {
    return drapeMenuItem;
  }

  /**
   * This action has no toolbar presence: getButton gives null and getButtons an empty array, so
   * callers must handle both.
   */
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

  @Override
  public final void actionPerformed(ActionEvent event) {
    // Clicks are ignored while showingDataSetPopup copies the drape state into the check box, so
    // only a user action toggles the dataset.
    if (event.getSource() == drapeMenuItem && !syncingSelection) {
      try {
        Message.print("DrapeDataSetAction", "Drape action");

        // Retrieve the currently selected item.
        DataSetListItem item = dataSetList.getSelected();
        if (item == null) {
          Message.printError("DrapeDataSetAction", "No dataset-list item");
          return;
        }

        // The item must be a dataset.
        if (!(item instanceof DataSetItem)) {
          Message.printError("DrapeDataSetAction", "The dataset-list item is not of a dataset");
          return;
        }
        @SuppressWarnings("UnnecessaryLocalVariable")
        DataSetItem dataSetItem = (DataSetItem)item;

        // Toggle its draping attribute.
        boolean drape = !dataSetItem.getDrape();
        dataSetItem.setDrape(drape);
        Message.print("DrapeDataSetAction", "Drape '" + dataSetItem.getDataSetName() + "' ? " + dataSetItem.getDrape());
        // Render the viewer so the new drape state shows.
        viewer.getViewComponent().render(true);
      }
      catch (Exception e) {
        Message.printError("DrapeDataSetAction", e, "Error while draping dataset");
      }
    }
  }

  // DataSetPopupListener implementation.

  @Override
  public final void showingDataSetPopup(JPopupMenu popupMenu, DataSetListItem dataSetListItem) {
    // Only datasets can be draped.
    if (!(dataSetListItem instanceof DataSetItem)) {
      return;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    DataSetItem dataSetItem = (DataSetItem)dataSetListItem;

    // The drape action is only offered in 3D mode.
    if (application.getDesktop().isView3D()) {
      // The guard flag is raised only around setSelected (see actionPerformed).
      syncingSelection = true;
      drapeMenuItem.setSelected(dataSetItem.getDrape());
      syncingSelection = false;
      popupMenu.add(drapeMenuItem);
    }
    else {
      // The same menu-item instance is used for every popup, so outside 3D it is taken out rather
      // than left in from an earlier showing.
      popupMenu.remove(drapeMenuItem);
    }
  }
}
