package com.torvibex.orbitx.uif.symbolpicker;

import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryWrapper;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Shows one SymbolButton per symbol of a library in a wrapping panel. It swaps in an error panel
 * with a retry button when loading fails, and tells listeners about clicks.
 */
public final class SimpleSymbolPicker implements ToolAction.Listener, ActionListener {
  public static interface Listener {
    void symbolSelected(SimpleSymbolPicker sender, Symbol selectedSymbol);
  }

  private JPanel contentPanel;
  private JPanel symbolPanel;		//This panel contains all SymbolButtons
  private JPanel errorPanel;

  private JScrollPane scrollPane;

  private SymbolLibraryWrapper libraryWrapper;
  private ToolAction retryAction;

  /**
   * Cell size used both for new buttons and for the row arithmetic in resizeSymbolPanel.
   */
  private Dimension symbolSize;	//The max. symbolsize
  private List<Listener> listeners;
  private String libraryName;

  private Color outlineColor = Color.black;
  private Color fillColor = Color.gray;

  private boolean drawFullExtent;

  public SimpleSymbolPicker() {
    retryAction = ToolActionFactory.create("", "uif.symbol_picker.action.retry", "Retry", "", this);

    symbolSize = new Dimension(50, 50);
    symbolPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));	//Align left
    symbolPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    //Add a scroll-Pane ...
    (scrollPane = OrbitComponents.createScrollPane(symbolPanel)).setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    // With no horizontal scrolling, the FlowLayout panel must wrap. Its preferred height is set by
    // resizeSymbolPanel, because FlowLayout would otherwise ask for one long row.
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    //Create the contentPanel...
    (contentPanel = OrbitComponents.createPanel(new BorderLayout())).setPreferredSize(new Dimension(200, 200));

    JPanel contentPanel = this.contentPanel;
    ComponentListener l = new ComponentListener() {
      public final void componentHidden(ComponentEvent e) {
      }

      public final void componentMoved(ComponentEvent e) {
      }

      public final void componentResized(ComponentEvent e) {
        updateInnerPanelSize();
        Message.print("SimpleSymbolPicker", "Resized(" + contentPanel.getWidth() + "," + contentPanel.getHeight() + ")");
      }

      public final void componentShown(ComponentEvent e) {
        updateInnerPanelSize();
        Message.print("SimpleSymbolPicker", "Show()");
      }
    };
    contentPanel.addComponentListener(l);

    //Create the error-panel...
    JPanel errorPanel;
    (errorPanel = OrbitComponents.createPanel(new VerticalLayout())).add(OrbitComponents.createLabel("Library failed to load."),
        VerticalLayout.place(0, 0.5f));
    errorPanel.add(retryAction.createButton(true, false, true),
        VerticalLayout.place(5, 0.5f));

    //Center the error-panel...
    JPanel outerPanel = OrbitComponents.createPanel(new HorizontalLayout());
    JPanel centerPanel;
    (centerPanel = OrbitComponents.createPanel(new VerticalLayout())).add(errorPanel, VerticalLayout.place(0, 0.5f));
    outerPanel.add(centerPanel, HorizontalLayout.place(0, 0.5f, true));
    // The field holds the centering wrapper, not the inner panel with the label and button.
    this.errorPanel = outerPanel;

    //Set the content panel to present the library-symbols
    updateContent();
  }

  /**
   * Specifies whether the main component of the symbols draws itself using all available space or in a frame. Default is false.
   */
  public final boolean getDrawFullExtent() {
    return drawFullExtent;
  }

  public final void setDrawFullExtent(boolean value) {
    drawFullExtent = value;
  }

  /**
   * Selects the scroll-pane if a library is loaded, or the error-panel if loading a library failed.
   */
  private void updateContent() {
    // Three states: library loaded shows the scroll pane; a name without a library shows the error
    // panel; neither leaves the panel empty.
    contentPanel.removeAll();
    if (libraryWrapper != null) {
      contentPanel.add(scrollPane, BorderLayout.CENTER);
    } else if (libraryWrapper == null && libraryName != null) {
      contentPanel.add(errorPanel, BorderLayout.CENTER);	//Display the error panel...
    }

    contentPanel.revalidate();
    contentPanel.repaint();
  }

  /**
   * Adds a listener to be notified whenever a selection occurred.
   * @param listener
   */
  public final void addListener(Listener listener) {
    // Null is ignored. Duplicates are kept and notified once per registration.
    if (listener == null) {
      return;
    }

    if (listeners == null) {
      listeners = new ArrayList<Listener>();
    }
    listeners.add(listener);
  }

  public final void removeListener(Listener listener) {
    if (listeners != null) {
      listeners.remove(listener);
    }
  }

  /**
   * Resizes the current symbols so that they fit in the given with.
   * @param width
   */
  private void resizeSymbolPanel(int width) {
    // Example: width 230 with 50-wide symbols fits 4 per row; 10 buttons give 2 full rows plus a
    // partial one, so 150 high plus the border. Math.max keeps at least one per row and avoids
    // division by zero when the width is under one symbol. Width 0 or less changes nothing.
    int compCount = symbolPanel.getComponentCount();
    if (width > 0) {
      //How many components are currently in one row?
      int symbCountHor = Math.max(1, (width - symbolPanel.getInsets().left - symbolPanel.getInsets().right) / symbolSize.width);
      int rowCount = compCount / symbCountHor;
      int h = rowCount * symbolSize.height + symbolPanel.getInsets().top + symbolPanel.getInsets().bottom;

      //If the last row is not full ...
      if (compCount % symbCountHor != 0) {
        h += symbolSize.height;
      }

      symbolPanel.setPreferredSize(new Dimension(width, h));
      symbolPanel.revalidate();
      symbolPanel.repaint();
    }
  }

  protected final void updateInnerPanelSize() {
    int width;
    // The scroll bar's width is subtracted so the last column is not covered by it.
    if ((width = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth()) > 0) {
      resizeSymbolPanel(width);
    }
  }

  /**
   * Assigns a library to the symbol-picker.
   * @param name
   */
  public final boolean setLibrary(String name) {
    // Stored before loading so the retry action can reuse the name after a failure.
    this.libraryName = name;
    if (name == null) {	//Just clear this picker...
      clear();
      return true;	//It is only a special case...
    }

    //Try to find the library-wrapper...
    try {
      SymbolLibraryWrapper wrapper;
      // On a miss, or on an exception below, libraryWrapper keeps its old value. A library loaded
      // earlier stays on screen, and the error panel shows only when none was loaded.
      if ((wrapper = SymbolLibraryManager.findLibrary(name)) == null) {
        updateContent();	//Update the content...
        return false;	//The library was not found ...
      }

      //Load the library...
      SymbolLibrary lib = wrapper.getLibrary();
      Symbol[] symbList = lib.getSymbols();

      // Assigned only after getLibrary and getSymbols have succeeded.
      libraryWrapper = wrapper;

      //Update the symbol-panel...

      //Remove all event-listeners
      Component[] comps;
      // Every child must be a SymbolButton. Old buttons are detached so they stop calling back
      // this picker after removal.
      for (Component comp : (comps = symbolPanel.getComponents())) {
        ((SymbolButton) comp).removeActionListener(this);
      }

      symbolPanel.removeAll();

      //Add all symbols
      for (int i = 0; i < symbList.length; i++) {
        Symbol s;
        // Buttons take the current size, colors and drawFullExtent; setDrawFullExtent only affects
        // buttons made by a later setLibrary.
        SymbolButton button = new SymbolButton(s = symbList[i], symbolSize, outlineColor, fillColor);
        button.setDrawFullExtent(this.drawFullExtent);
        button.addActionListener(this);
        symbolPanel.add(button);
      }

      //Resize the panel ...
      updateInnerPanelSize();

      //Update the content-panel...
      updateContent();

      //Everything was fine
      return true;
    }
    catch (Exception exc) {	//Just handle any exception ...
      updateContent();	//Update the content: Displays the error-panel
      Message.printError("SimpleSymbolPicker", exc, "Error loading symbol library '" + name + "'");	//and print a message to the console
      return false;
    }
  }

  /**
   * Gets the name of the currently selected library.
   * @return
   */
  public final String getLibrary() {
    return libraryWrapper == null ? null : libraryWrapper.getName();
  }

  /**
   * Tries to get the symbol at index 0.
   * @return The first symbol or null if no symbol is found.
   */
  public final Symbol getFirstSymbol() throws Exception {
    // Each call fetches the library through the wrapper again and may throw.
    if (libraryWrapper == null) {
      return null;
    }

    SymbolLibrary library = libraryWrapper.getLibrary();
    Symbol [] symbList = null;

    //Get the symbol-list, check the list length
    if ((symbList = library.getSymbols()) == null || symbList.length == 0) {
      return null;
    }

    //Return first one....
    return symbList[0];
  }

  /**
   * Gets the JComponent wrapping this symbol-picker.
   * @return
   */
  public final JComponent getComponent() {
    return contentPanel;
  }

  /**
   * Clears the current library.
   */
  public final void clear() {
    // With the name also cleared, updateContent shows neither the symbols nor the error panel.
    this.libraryName = null;
    //Clear the library...
    libraryWrapper = null;

    //Update the symbol-panel...

    //Remove all event-listeners
    Component[] comps;
    for (Component comp : (comps = symbolPanel.getComponents())) {
      ((SymbolButton) comp).removeActionListener(this);
    }

    symbolPanel.removeAll();

    //Update the error-panel.
    updateContent();

    symbolPanel.revalidate();
    symbolPanel.repaint();
  }

  /**
   * Resizes the symbol-panel.
   */
  public final void updatePanelSize() {
    updateInnerPanelSize();
  }

  /**
   * Resizes the panel to use a given width.
   * @param width
   */
  public final void updatePanelSize(int width) {
    resizeSymbolPanel(width);
  }

  /**
   * Brings the JScrollPane to its default position.
   */
  public final void scrollUp() {
    scrollPane.getHorizontalScrollBar().setValue(0);
    scrollPane.getVerticalScrollBar().setValue(0);
  }

  public final void setSymbolSize(Dimension value) {
    this.symbolSize = value;

    //Update all components...
    for (Component comp : symbolPanel.getComponents()) {
      // Existing buttons get the new preferred size; later rows are computed from the same value.
      comp.setPreferredSize(value);	//Set the size directly on the symbol-button
    }

    updateInnerPanelSize();
  }

  public final void actionPerformed(ActionEvent e) {
    // The source must be a SymbolButton. The listener list is iterated directly, so a listener
    // must not add or remove listeners from symbolSelected.
    Symbol symb = ((SymbolButton) e.getSource()).getSymbol();
    if (listeners == null) {
      return;
    }
    for (Listener l : listeners) {
      l.symbolSelected(this, symb);
    }
  }

  public final void actionPerformed(ToolAction a) {
    // After clear the name is null, so a retry only clears again.
    if (a == this.retryAction) {
      //Try to load the library again...
      setLibrary(libraryName);
    }
  }

  /**
   * Stored for buttons made later and applied to the existing ones now.
   */
  public final void setSymbolOutlineColor(Color value) {
    this.outlineColor = value;
    Component[] comps;

    //Update the colors ...
    for (Component comp : (comps = symbolPanel.getComponents())) {
      ((SymbolButton) comp).setLineColor(value);
    }
  }

  public final void setSymbolFillColor(Color value) {
    this.fillColor = value;
    Component[] comps;

    //Update the colors...
    for (Component comp : (comps = symbolPanel.getComponents())) {
      ((SymbolButton) comp).setFillColor(value);
    }
  }
}
