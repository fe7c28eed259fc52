/*
 * Builds the inspector's UI: a horizontal split pane with the object-list viewer on the left and
 * the object viewer on the right, both driven by an ObjectController over the given ObjectList.
 * The constructor stores the list before creating the controller, creates the controller before
 * the list viewer that receives it, and then primes the controller from the list's contents.
 * Finally it binds the options to the object viewer's edit function group. setObjectList swaps
 * lists and moves the controller's registration.
 */
package com.torvibex.orbitx.uif.objectinspector;

import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.objectinspector.function.EditACFunctionGroup;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * 
 * API + Viewer built of an object list viewer and an object viewer linked
 * together side by side.
 * 
 */
public final class ObjectInspector {

  private ObjectList objectList;

  private UIFApplication application;

  private ObjectController controller;

  private ObjectListViewer objectListViewer;

  private ObjectViewer objectViewer;

  private ObjectInspectorOptions options;

  /**
   * Null until an ObjectInspectorWindow is built around this inspector and calls setWindow.
   */
  private ObjectInspectorWindow window;

  private JSplitPane splitPane;

  /**
   * Only stored and returned here.
   */
  private boolean ignoreAllowSimultaneousViewing;

  /**
   * Default options leave editing off and memorize functions hidden.
   */
  public ObjectInspector(final ObjectList list, final UIFApplication appli) {
    this(new ObjectInspectorOptions(), list, appli);
  }

  public ObjectInspector(final ObjectList list, final UIFApplication appli,
      final boolean ignoreAllowSimultaneousViewing) {
    this(new ObjectInspectorOptions(), list, appli, ignoreAllowSimultaneousViewing);
  }

  /**
   * Building an inspectorPanel containing a list of objects.
   */
  public ObjectInspector(final ObjectInspectorOptions options,
      final ObjectList list, final UIFApplication appli) {
    this(options, list, appli, false);
  }

  /**
   * The int argument is ignored; this behaves like the three-argument constructor.
   */
  public ObjectInspector(final ObjectInspectorOptions options,
      final int nothing, final ObjectList list, final UIFApplication appli) {
    this(options, list, appli, false);
  }

  /**
   * Building an inspectorPanel containing a list of objects.
   */
  public ObjectInspector(final ObjectInspectorOptions options,
      final ObjectList list, final UIFApplication appli,
      final boolean ignoreAllowSimultaneousViewing) {
    // Only the list is checked; options and appli must also be non-null because both are
    // dereferenced at the end of this constructor.
    if (list == null) {
      throw new IllegalArgumentException(
          "ObjectInspector : Cannot accept a null object list");
    }

    this.options = options;
    this.objectList = list;
    this.application = appli;
    this.ignoreAllowSimultaneousViewing = ignoreAllowSimultaneousViewing;
    // The controller's constructor calls getObjectList on this inspector, so objectList must be
    // assigned first.
    this.controller = new ObjectController(this);

    objectViewer = new ObjectViewer(this);
    objectListViewer = new ObjectListViewer(controller);
    JComponent comp1 = objectListViewer.getComponent();
    comp1.setMinimumSize(new Dimension(100, 100));
    comp1.setPreferredSize(new Dimension(200, 200));
    JComponent comp2 = objectViewer.getComponent();
    comp2.setMinimumSize(new Dimension(80, 100));
    comp2.setPreferredSize(new Dimension(100, 100));

    splitPane = OrbitComponents.createSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        true, OrbitColor.GRAY_7);
    splitPane.setLeftComponent(comp1);
    splitPane.setRightComponent(comp2);
    splitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    // Primes the selection from the list's current contents once both viewers exist.
    controller.changedObjects(objectList);

    // setContext immediately applies the stored editing and memorize flags through the viewer and
    // this function group.
    this.options.setContext(objectViewer, (EditACFunctionGroup) objectViewer
        .getFunctionGroup(appli.getDesktop().getDataSetEditor()));
  }

  public final JComponent getComponent() {
    return splitPane;
  }

  public final ObjectList getObjectList() {
    return objectList;
  }

  public final void setObjectList(ObjectList list) {
    // Passing the current list is a no-op; otherwise the controller is unregistered from the old
    // list, registered on the new one, and resynchronised.
    if (list == objectList) {
      return;
    }
    if (list == null) {
      throw new IllegalArgumentException(
          "ObjectInspector : Cannot accept a null object list");
    }
    ObjectList ol = objectList;
    objectList = list;
    ObjectController controller = this.controller;
    ol.removeListener(controller);
    objectList.addListener(controller);
    controller.changedObjects(objectList);

  }

  public final UIFApplication getApplication() {
    return application;
  }

  public final ObjectController getObjectController() {
    return controller;
  }

  public final ObjectListViewer getObjectListViewer() {
    return objectListViewer;
  }

  public final ObjectViewer getObjectViewer() {
    return objectViewer;
  }

  public final void applyPreferences() {
    // Re-reads the decimal limit into the viewer, then repaints the attribute table so the change
    // shows.
    objectViewer.setLimitDecimals();
    objectViewer.getAttributeComponent().repaintACTable();
  }

  public final ObjectInspectorWindow getWindow() {
    return window;
  }

  final void setWindow(ObjectInspectorWindow window) {
    this.window = window;
  }

  public final ObjectInspectorOptions getOptions() {
    return options;
  }

  public final boolean getIgnoreAllowSimultaneousViewing() {
    return ignoreAllowSimultaneousViewing;
  }
}
