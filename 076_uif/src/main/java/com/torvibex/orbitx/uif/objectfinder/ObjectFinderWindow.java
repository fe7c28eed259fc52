package com.torvibex.orbitx.uif.objectfinder;

import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.border.EmptyBorder;

public final class ObjectFinderWindow implements ComponentWindow.Content
{
  /** The object finder. */
  private ObjectFinder objectFinder;

  /** The panel. */
  private ObjectFinderPanel finderPanel;

  /** Reference to the window. */
  private ComponentWindow window;

  /**
   * Constructor.
   * The constructor will create the window and will add the object inspector.
   */
  public ObjectFinderWindow (Component parent, ObjectFinder objectFinder)
  {
    // Store the finder.

    this.objectFinder = objectFinder;

    // Create a panel.

    finderPanel = new ObjectFinderPanel(this.objectFinder);

    // The Find button is created here, and it must exist before it is set as the default button
    // below.
    finderPanel.addFindPanel(this.objectFinder);
    finderPanel.addObjectInspector(
      this.objectFinder.getObjectInspector().getComponent());
    finderPanel.addSelectPanel(this.objectFinder);

    finderPanel.getComponent().setBorder(new EmptyBorder(5, 5, 5, 5));

    // Create the window.
    String title = Settings.getLanguage("objectfinder.dialog.title","Find Object");
    window = new ComponentWindow(MessageDialog.getDefaultFrame(),
      title,
      this, false);

    // Center the window.
    window.getWindow().pack();
    Components.centerOn(Components.getParentWindow(parent), window.getWindow());

    // Set find as the default button.
    JButton defaultButton = finderPanel.getFindButton();
    // The default button lets Enter trigger Find. Only JDialog and JFrame windows get it; any
    // other window type has no default button.
    if (window.getWindow() instanceof JDialog)
    {
      ((JDialog) window.getWindow()).getRootPane().setDefaultButton(defaultButton);
    }
    if (window.getWindow() instanceof JFrame)
    {
      ((JFrame) window.getWindow()).getRootPane().setDefaultButton(defaultButton);
    }
  }

  /**
   * Returns the object finder that belongs to this window.
   */
  public final ObjectFinder getObjectFinder()
  {
    return objectFinder;
  }

  /**
   * Returns the component window.
   */
  public final ComponentWindow getWindow()
  {
    return window;
  }

  /// ///////////////////////////////////////////////////////
  //
  // ComponentWindow.Content interface methods.
  //

  /**
   * Called after the content has attached to the window.
   */
  @Override
  public final void addedToWindow(ComponentWindow window)
  {
    // This may replace the window stored by the constructor with the one that attaches this
    // content.
    this.window = window;
  }

  /**
   * Returns the component window.
   */
  @Override
  public final ComponentWindow getComponentWindow()
  {
    return window;
  }

  /**
   * Returns the window title; the title is also passed to the window in the constructor.
   */
  @Override
  public final String getWindowTitle()
  {
    return Settings.getLanguage("objectfinder.dialog.title","Find Object");
  }

  /**
   * Returns the component that is to be displayed in the window.
   */
  @Override
  public final JComponent getWindowComponent()
  {
    return finderPanel.getComponent();
  }

  /**
   * Returns a cursor to set for the window.
   */
  @Override
  public final Cursor getWindowCursor()
  {
    return null;
  }
}
