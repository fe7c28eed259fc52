/*
 * Provides a toolbar with previous and next buttons around a position label, used to step through
 * the inspector's object list by the controller's index. Clicks arrive through the tool actions
 * and call previous or next. These wrap around at either end, set the new index, refresh the label
 * and ask the controller to check auto-panning. Holding a button down also starts a background
 * AutoScroll thread, which keeps posting previous or next to the Swing event thread while the
 * press flags stay set. The controller's list and selection callbacks keep the label and the
 * enabled state in step.
 */
package com.torvibex.orbitx.uif.objectinspector.objectlistview;

import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class ObjectListNavigation implements ObjectController.Listener, ToolAction.Listener, MouseListener {

  private ObjectController controller;

  private ToolAction previousAction;
  private ToolAction nextAction;

  private JButton previousButton;
  private JButton nextButton;
  private JLabel positionLabel;

  private OToolBar toolBar;

  /**
   * Counts every press, including presses ignored because nothing is selected. AutoScroll compares
   * this count with its own copy to tell a fresh press from a button that is being held.
   */
  private int pressCount;
  private boolean scrollForward;
  private boolean scrollBackward;
  /**
   * Identifies the one live AutoScroll thread. Clearing it makes that thread leave its loop at its
   * next check. The field is volatile so the thread sees a change made on the event thread.
   */
  private volatile Thread scrollThread;

  public ObjectListNavigation(ObjectController controller) {
    this.controller = controller;
    this.controller.addListener(this);

    previousAction = ToolActionFactory.create("", "objectinspector.navigation.previous", "<", "", "navigation_previous.png", this);
    previousButton = previousAction.createButton(OrbitComponents.ButtonStyle.Image, false, true, true);
    previousButton.addMouseListener(this);

    nextAction = ToolActionFactory.create("", "objectinspector.navigation.next", ">", "", "navigation_next.png", this);
    nextButton = nextAction.createButton(OrbitComponents.ButtonStyle.Image, false, true, true);
    nextButton.addMouseListener(this);

    positionLabel = OrbitComponents.createLabel();
    positionLabel.setVerticalAlignment(SwingConstants.CENTER);
    positionLabel.setHorizontalAlignment(SwingConstants.CENTER);

    toolBar = OrbitComponents.createToolBar();
    toolBar.addLeft(previousButton);
    toolBar.addCenter(positionLabel);
    toolBar.addRight(nextButton);

    // Sets the label and the enabled state before any controller event arrives.
    updateStatus();
  }

  public final JComponent getComponent() {
    return toolBar;
  }

  private ObjectList currentObjectList() {
    return controller.getInspector().getObjectList();
  }

  private void setIndex(int index) {
    controller.setIndex(index);
  }

  private boolean hasSelection() {
    return controller.getSelectedObject() != null;
  }

  /**
   * Shows a one-based position: index 2 in a list of 5 gives "  3 / 5  ". With an empty list the
   * index is shown unchanged. Without a selection the label is emptied and all three controls are
   * disabled.
   */
  private void updateStatus() {
    boolean enabled = hasSelection();
    String name = "";
    if (enabled) {
      int size = currentObjectList().size();
      int index = controller.getIndex();
      if (size > 0) {
        index++;
      }
      name = "  " + index + " / " + size + "  ";
    }
    positionLabel.setText(name);
    setEnabled(enabled);
  }

  public final void setEnabled(boolean enabled) {
    previousButton.setEnabled(enabled);
    nextButton.setEnabled(enabled);
    positionLabel.setEnabled(enabled);
  }

  @Override
  public final void changedList(ObjectController controller) {
    updateStatus();
  }

  @Override
  public final void changedSelection(ObjectController controller) {
    updateStatus();
  }

  /**
   * Steps back one place and wraps, so index 0 in a list of 4 becomes 3. On an empty list it
   * returns without changing anything.
   */
  protected final void previous() {
    int size = currentObjectList().size();
    if (size == 0) {
      return;
    }
    int index = controller.getIndex();
    index--;
    if (index < 0) {
      index = size - 1;
    }
    setIndex(index);
    updateStatus();
    controller.checkAutoPan();
  }

  /**
   * Steps forward one place and wraps, so index 3 in a list of 4 becomes 0.
   */
  protected final void next() {
    int size = currentObjectList().size();
    if (size == 0) {
      return;
    }
    int index = controller.getIndex();
    index++;
    if (index >= size) {
      index = 0;
    }
    setIndex(index);
    updateStatus();
    controller.checkAutoPan();
  }

  public final void actionPerformed(ToolAction action) {
    if (action == previousAction) {
      previous();
    } else if (action == nextAction) {
      next();
    }
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
  }

  @Override
  public final void mouseEntered(MouseEvent e) {
  }

  @Override
  public final void mouseExited(MouseEvent e) {
    // Leaving the button ends the hold the same way a release does, so the scroll thread stops.
    scrollBackward = false;
    scrollForward = false;
    scrollThread = null;
  }

  @Override
  public final void mousePressed(MouseEvent e) {
    pressCount++;
    if (!hasSelection()) {
      return;
    }
    if (e.getSource() == previousButton) {
      scrollBackward = true;
    } else if (e.getSource() == nextButton) {
      scrollForward = true;
    } else {
      return;
    }
    // Only one scroll thread runs at a time. Later presses just set the flags that it polls.
    if (scrollThread == null) {
      scrollThread = new Thread(new AutoScroll(), "ObjectListAutoScroll");
      scrollThread.start();
    }
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    scrollBackward = false;
    scrollForward = false;
    scrollThread = null;
  }

  final class AutoScroll implements Runnable {

    private ObjectListNavigation navigation;
    private int delay;
    private int lastPressCount;

    private AutoScroll() {
      this.navigation = ObjectListNavigation.this;
      delay = 500;
    }

    @Override
    public final void run() {
      // Runs until mouseReleased or mouseExited clears scrollThread, or until a newer thread
      // replaces this one in it.
      while (navigation.scrollThread == Thread.currentThread()) {
        try {
          if (!navigation.scrollBackward && !navigation.scrollForward) {
            delay = 500;
          } else {
            // On the first tick after a new press the count differs, so that tick only records the
            // count. Steps start from the next tick, which is after about 500 ms of holding; the
            // single click itself is handled by the tool action.
            if (lastPressCount == navigation.pressCount) {
              if (navigation.scrollBackward) {
                // previous and next change Swing components and the controller, so they are posted
                // to the event thread rather than run on this thread.
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    navigation.previous();
                  }
                });
              } else if (navigation.scrollForward) {
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    navigation.next();
                  }
                });
              }
            } else {
              lastPressCount = navigation.pressCount;
              delay = 500;
            }
          }
          try {
            Thread.sleep(delay);
          } catch (InterruptedException ignore) {
          }
        } catch (Exception e) {
          // A failure in one tick is logged and the loop carries on.
          Message.printError("Counter", e, "Error in navigator thread");
        }
      }
    }
  }
}
