/*
 * Modal chooser for a database connection name and a table name. The constructor builds the OK and
 * Cancel actions, the connection combo filled from ConnectionManager, the table field and the
 * panels once. show clears both inputs, opens a modal dialog around the prepared panel and blocks
 * until an action hides it, then disposes it. actionPerformed records in accepted which button
 * ended the dialog, and the caller reads the inputs through the getters after show returns.
 */
package com.torvibex.orbitx.uif.tablejoin;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Database Table Chooser.
 */
public final class SelectDatabaseTable implements ToolAction.Listener {

  private ToolAction okAction;
  private ToolAction cancelAction;

  private JComboBox connectionBox;
  private JTextField tableNameField;
  private JPanel                     contentPanel;
  private JDialog      dialog;
  /**
   * True after Cancel or a plain window close, false only after OK; show returns it unchanged, so
   * false means the inputs were confirmed.
   */
  private boolean      accepted;

  public SelectDatabaseTable () {

    okAction = ToolActionFactory.create("ok","tablejoin.open.database.table.ok","OK","Accept the chosen database table",this);

    cancelAction = ToolActionFactory.create("cancel","tablejoin.open.database.table.cancel","Cancel","Close this dialog",this);

    // Fetch connection names ...

    String[] connectionNames = new String[0];

    // If listing fails the error is logged and the combo starts empty, leaving no connection to
    // pick.
    try {
        connectionNames = ConnectionManager.list();
    }
    catch (Exception exc) {
        Message.printError("SelectDatabaseTable", exc, "Error while getting connection names");
    }

    connectionBox = OrbitComponents.createComboBox(connectionNames);

    tableNameField = OrbitComponents.createTextField(15);

    // This local grid of three columns (label, separator, input) is nested inside the field of the
    // same name, which becomes the outer vertical panel holding the grid above the buttons.
    JPanel      contentPanel = OrbitComponents.createPanel(new TableLayout(3));

    contentPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

    contentPanel.add(OrbitComponents.createLabel(Settings.getLanguage("tablejoin.open.database.table.connection","Connection")));
    contentPanel.add(OrbitComponents.createLabel(" : "));
    contentPanel.add(connectionBox);

    contentPanel.add(OrbitComponents.createLabel(Settings.getLanguage("tablejoin.open.database.table.table","Table")));
    contentPanel.add(OrbitComponents.createLabel(" : "));
    contentPanel.add(tableNameField);

    JPanel      buttonPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER,3,3));

    buttonPanel.add(okAction.createButton());
    buttonPanel.add(cancelAction.createButton());

    this.contentPanel = OrbitComponents.createPanel(new VerticalLayout());

    this.contentPanel.add(contentPanel,VerticalLayout.place(0,true));
    this.contentPanel.add(buttonPanel,VerticalLayout.place(0,true));
  }

  /**
   * Show as modal dialog.
   * @return  boolean     True if cancelled, False otherwise
   */
  public final boolean show(JComponent parent) {

      // Both inputs are cleared on every show, so getConnectionName returns null unless the user
      // picks an entry.
      connectionBox.setSelectedItem(null);
      tableNameField.setText("");

      // Closing the dialog without either button leaves this true, the same result as Cancel.
      accepted = true; // by default !!!

      // The dialog is modal, so setVisible below blocks until actionPerformed hides it or the user
      // closes the window.
      dialog = MessageDialog.createDialog(parent,
                                          Settings.getLanguage("tablejoin.open.database.table.title", "Choose Database Table"),
                                          true,
                                          contentPanel);

      dialog.setVisible(true);
      dialog.dispose();

      // The dialog exists only while show runs; actionPerformed uses it to hide the window.
      dialog = null;

      return accepted;
  }

  /**
   * getter method , return the connection name
   */
  public final String getConnectionName() {
      return (String)connectionBox.getSelectedItem();
  }

  /**
   * getter method , return the table name
   */
  public final String getTableName() {
      return tableNameField.getText();
  }

  // Listen to actions

  public final void actionPerformed(ToolAction action) {

    // Any exception, such as an action arriving while no dialog is showing and dialog is null, is
    // logged rather than passed on.
    try {
      if(action == okAction) {
          accepted = false;
          dialog.setVisible(false);
      }

      else if(action == cancelAction) {
          accepted = true;
          dialog.setVisible(false);
      }
    }
    catch(Exception exc) {
        Message.printError("SelectDatabaseTable", exc, "Error while processing action");
    }
  }
}
