/*
 * Holds the editing and memorize flags for one inspector and pushes them into an object viewer and
 * its edit function group. Constructor values are only initial; they take effect when setContext
 * binds the targets. The setters and isMemorizeShown need setContext to have run first.
 */
package com.torvibex.orbitx.uif.objectinspector;

import com.torvibex.orbitx.uif.objectinspector.function.EditACFunctionGroup;

public class ObjectInspectorOptions {

  private ObjectViewer viewer;

  private EditACFunctionGroup functionGroup;

  private boolean editingAllowed = false;

  private boolean showMemorize = false;

  public ObjectInspectorOptions() {
  }

  public ObjectInspectorOptions(boolean editingAllowed, boolean showMemorize) {
    this.editingAllowed = editingAllowed;
    this.showMemorize = showMemorize;
  }

  public void setContext(ObjectViewer viewer, EditACFunctionGroup functionGroup) {
    this.viewer = viewer;
    this.functionGroup = functionGroup;
    loadInitialState();
  }

  public void loadInitialState() {
    setEditingAllowed(editingAllowed);
    setShowMemorize(showMemorize);
  }

  public void setShowMemorize(boolean showMemorize) {
    // The memorize flag is not stored here; the function group is the source of truth, so the
    // field keeps its constructor value.
    this.functionGroup.setMemorizeFunctionsEnabled(showMemorize);
  }

  public boolean isMemorizeShown() {
    return functionGroup.isMemorizeFunctionsEnabled();
  }

  public void setEditingAllowed(boolean editingAllowed) {
    this.editingAllowed = editingAllowed;
    viewer.setEditingAllowed(editingAllowed);
    functionGroup.updateEditingAllowed();
  }

  public boolean isEditingAllowed() {
    return editingAllowed;
  }
}
