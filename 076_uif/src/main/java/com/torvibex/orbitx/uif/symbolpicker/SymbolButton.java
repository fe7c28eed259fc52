/*
 * Turns a SymbolView into a clickable button driven by raw mouse events. Hovering draws a line
 * border, pressing makes it opaque, and releasing notifies registered ActionListeners with this
 * button as source. The resting border is empty but as thick as line width plus padding, so the
 * hover border, line plus padding, takes the same space and the symbol does not shift.
 * SimpleSymbolPicker casts the event source back to SymbolButton to read its symbol.
 */
package com.torvibex.orbitx.uif.symbolpicker;

import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class SymbolButton extends SymbolView implements MouseListener, MouseMotionListener {
  private int padding = 3;
  private int lineWidth = 1;
  private boolean useFocusColor;
  private List<ActionListener> actionListeners;

  public SymbolButton(Symbol symbol, Dimension symbolSize) {
    this(symbol, symbolSize, Color.black, Color.gray, false);
  }

  public SymbolButton(Symbol symbol, Dimension symbolSize, boolean useFocusColor) {
    this(symbol, symbolSize, Color.black, Color.gray, useFocusColor);
  }

  public SymbolButton(Symbol symbol, Dimension dim, Color outline, Color fill) {
    this(symbol, dim, outline, fill, false);
  }

  public SymbolButton(Symbol symbol, Dimension dim, Color outline, Color fill, boolean useFocusColor) {
    super(symbol, dim, outline, fill);
    this.useFocusColor = useFocusColor;

    updateBorder();
    revalidate();
    repaint();

    //Add the mouse-listener.
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  private void updateBorder() {
    // With the defaults 1 and 3 this gives 4 empty pixels per side, matching the 1-pixel line plus
    // 3-pixel padding drawn on hover.
    int paddingSum = lineWidth + padding;
    this.setBorder(new EmptyBorder(paddingSum, paddingSum, paddingSum, paddingSum));
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
    SymbolButton sympk;

    //Draw a line border, in the look and feel's focus color if requested
    Color c = UIManager.getDefaults().getColor("Button.focus");
    // UIManager's Button.focus color is the default; the look and feel's focus color replaces it
    // only when useFocusColor was set in the constructor.
    if ((sympk = this).useFocusColor) {
      c = OrbitLookAndFeel.getFocusColor();
    }

    sympk.setBorder(new CompoundBorder(new LineBorder(c, sympk.lineWidth), new EmptyBorder(sympk.padding, sympk.padding, sympk.padding, sympk.padding)));

    revalidate();
    repaint();
  }

  public void mouseExited(MouseEvent e) {
    //Set border to default-border (EmptyBorder)
    updateBorder();
    //Set "Not Pressed" mode
    setOpaque(false);

    revalidate();
    repaint();
  }

  public void mousePressed(MouseEvent e) {
    //Set "Pressed" mode
    setOpaque(true);

    revalidate();	//Force a repaint()
    repaint();
  }

  public void mouseReleased(MouseEvent e) {
    //Set "Not Pressed" mode
    setOpaque(false);

    revalidate();	//Force a repaint()
    repaint();

    // Listeners are notified on every release, whether or not the pointer is still over the
    // button; each gets a new ActionEvent with id 1.
    if (actionListeners == null) {
      return;
    }

    //Notify all listeners
    for (ActionListener al : actionListeners) {
      al.actionPerformed(new ActionEvent(this, 1, "a"));
    }
  }

  public void mouseDragged(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void addActionListener(ActionListener listener) {
    // Created on first add; until then mouseReleased returns before notifying anyone.
    if (actionListeners == null) {
      actionListeners = new ArrayList<ActionListener>();
    }
    actionListeners.add(listener);
  }

  public void removeActionListener(ActionListener listener) {
    // Duplicates are allowed on add, and remove drops only the first match, so a listener added
    // twice keeps getting one event per release.
    if (actionListeners != null) {
      actionListeners.remove(listener);
    }
  }
}
