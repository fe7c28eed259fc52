/*
 * Places an inspector's component in a 400 by 300 window and registers itself with the inspector
 * through setWindow. Only DIALOG creates a dialog over frameToUse; any other type, including
 * FRAME, creates a standalone frame and ignores frameToUse. getWindow returns whichever one was
 * created.
 */
package com.torvibex.orbitx.uif.objectinspector;

import com.torvibex.tool.dialog.MessageDialog;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public final class ObjectInspectorWindow {

  public static final int FRAME = 0;

  public static final int DIALOG = 1;

  private ObjectInspector objectInspector;

  private int type;

  private JFrame frame;

  private JDialog dialog;

  public ObjectInspectorWindow(ObjectInspector objectInspector, String title,
      int type, JFrame frameToUse) {
    this.type = type;
    this.objectInspector = objectInspector;
    if (this.type == DIALOG) {
      dialog = MessageDialog.createDialog(frameToUse, title, false);
      dialog.setSize(400, 300);
      dialog.getContentPane().add(objectInspector.getComponent());
    } else {
      frame = MessageDialog.createFrame(title);
      frame.setSize(400, 300);
      frame.getContentPane().add(objectInspector.getComponent());
    }
    this.objectInspector.setWindow(this);
  }

  public final ObjectInspector getObjectInspector() {
    return objectInspector;
  }

  public final int getType() {
    return type;
  }

  public final Window getWindow() {
    if (type == DIALOG) {
      return dialog;
    } else {
      return frame;
    }
  }
}
