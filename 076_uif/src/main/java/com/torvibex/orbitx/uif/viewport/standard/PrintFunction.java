package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.printmanager.PrintManager;
import com.torvibex.orbitx.uif.util.DefaultPrintJob;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Image;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Shows the PrintDialog to allow the user to print the current view / selected
 * region of the current view.
 */
public final class PrintFunction extends AbstractFunction
    implements ViewportFunction, ToolAction.Listener {

  private ViewportFunctionGroup group;
  private I_ViewportComponent viewportComponent;
  private DataSetList dataSetList;
  private ToolAction action;
  private PrintManager printManager;
  private DefaultPrintJob printJob;

  /**
   * The id for this function.
   */
  public static final String NAME = "Print";

  /**
   * Creates a new Print Function.
   * @param group
   *    Function group.
   * @param viewportComponent
   *    View for data.
   */
  public PrintFunction(ViewportFunctionGroup group,
                       I_ViewportComponent viewportComponent,
                       DataSetList dataSetList) {
    // The constructor registers the action with the group's keyboard manager, so the group and its
    // manager must not be null.
    this.group = group;
    this.viewportComponent = viewportComponent;
    this.dataSetList = dataSetList;
    // Create the action object.
    this.action = ToolActionFactory.create("",
        "function.print", this);

    // Register the action in the keyboard manager.
    this.group.getManager().getKeyboardManager().add(action);
  }

  /**
   * Returns the function's ToolAction.
   * @return
   *    The action for this function.
   */
  public final ToolAction getAction() {
    return this.action;
  }

  /**
   * Returns the associated Function Group.
   * @return
   *    The FunctionGroup that contains this function.
   */
  @Override
  public final ViewportFunctionGroup getGroup() {
    return group;
  }

  /**
   * Returns the function name.
   * @return
   *    The "id" of this function.
   */
  @Override
  public final String getName() {
    return NAME;
  }

  /**
   * Returns the function display name.
   * @return
   *    The function name for display purposes.
   */
  @Override
  public final String getDisplayName() {
    return getName();
  }

  /**
   * Returns the icon for this function.
   * @return
   *    If it exists, the icon is returned. Otherwise, null is returned.
   */
  @Override
  public final Image getDisplayIcon() {
    return getDisplayIcon(action);
  }

  /**
   * Adds this function to the given toolbar.
   * @param toolBar
   *    The tool bar.
   */
  @Override
  public final void addToToolBar(JToolBar toolBar) {
    // Create the button.
    toolBar.add(action.createButton());
  }

  /**
   * Adds this function to the given popup menu.
   * @param popupMenu
   *    The popup menu.
   */
  @Override
  public final void addToPopup(JPopupMenu popupMenu) {
  }

  /**
   * Sets the enabled mode for this function.
   * @param enabled
   *    If set to true, the function will be enabled. If set to
   *    false, the function will be disabled.
   */
  @Override
  public final void setEnabled(boolean enabled) {
    // Update ToolActions.
    action.setEnabled(enabled);
  }

  /**
   * Deactivates this function.
   */
  @Override
  public final void deactivate() {
  }

  /**
   * Tells the function to clean up ans wrap up its operations.
   */
  @Override
  public final void close() {
  }

  /**
   * Returns the active PrintManager.
   * @return
   *    The active PrintManager.
   */
  public final PrintManager getPrintManager() {
    // Create if NULL.
    if (printManager == null) {
      // The manager is created once and then reused, so print() calls reset() before every show().
      printManager = PrintManager.createInstance(null);
    }

    // Return.
    return printManager;
  }

  /**
   * Returns the active PrintJob.
   * @return
   *    The active PrintJob.
   */
  public final DefaultPrintJob getPrintJob() {
    // Create if NULL.
    if (printJob == null) {
      // Create a print job for the viewport.
      printJob = new DefaultPrintJob(viewportComponent, null, dataSetList);
    }

    // Return.
    return printJob;
  }

  /**
   * Prints either the whole or a clipped view of the data in the viewport
   * component to the page.
   * @param layerList
   *    The layerList to print, or use viewport if NULL.
   */
  public final void print(LayerList layerList) {
    // Initialize.
    DefaultPrintJob printJob;
    // These locals shadow the fields of the same name and are filled only through the getters, so
    // the lazily created instances are reused across prints.
    PrintManager printManager;
    // Any exception while preparing or showing the print dialog is logged rather than thrown, and
    // the finally block always clears the busy cursor.
    try {
      // Set a busy cursor.
      CursorManager.setBusyCursor();

      // Obtain a PrintJob to provide data to the PrintManager.
      printJob = getPrintJob();

      // Set the layerList to print.
      printJob.setLayerList(layerList);

      // Retrieve the PrintManager.
      printManager = getPrintManager();

      // Set the printData provider.
      printManager.setPrintDataProvider(printJob);

      // Show the PrintManager.
      printManager.reset();
      // The reused manager is reset after the new data provider is set and before it is shown
      // again.
      printManager.show();
    } catch (Exception e) {
      // Log.
      Message.printError(PrintFunction.class.getSimpleName(), e,
          "Error while printing view");
    } finally {
      // Reset the busy cursor.
      CursorManager.clearBusyCursor();
    }
  }

  /**
   * Invoked when the action occurs.
   * @param action
   *    The event source.
   */
  @Override
  public final void actionPerformed(ToolAction action) {
    // Only this function's own action prints, and a null layer list makes the job print the
    // viewport.
    if (action == this.action) {
      // Print the view.
      print(null);
    }
  }
}
