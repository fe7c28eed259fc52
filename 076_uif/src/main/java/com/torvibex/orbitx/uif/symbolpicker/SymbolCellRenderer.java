package com.torvibex.orbitx.uif.symbolpicker;

import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * One panel is reused for every cell, so each call must set every property it relies on.
 */
public final class SymbolCellRenderer implements ListCellRenderer<Symbol> {
  private JPanel panel;
  private SymbolView symbolView;
  private JLabel nameLabel;

  public SymbolCellRenderer() {
    // The 15x15 size is only a start; below it becomes a square of the row's preferred height.
    symbolView = new SymbolView(null, new Dimension(15, 15), null, null);
    nameLabel = OrbitComponents.createLabel();
    (panel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.5f))).add(symbolView);
    panel.add(nameLabel);

    //One the component is added into a panel, we can determine the prefered height...
    int h = panel.getPreferredSize().height;
    symbolView.setSize(new Dimension(h, h));
  }

  /**
   * Returns the component that is used to paint the requested symbol.
   */
  public final Component getListCellRendererComponent(JList list, Symbol symbol, int index, boolean active, boolean focus) {
    //Update the enabled state ...
    Components.setEnabled(panel, list.isEnabled());

    // Every cell sets its own symbol, text and colors; a disabled list shows no selection colors.
    if (active && list.isEnabled()) {
      panel.setForeground(list.getSelectionForeground());
      panel.setBackground(list.getSelectionBackground());
    } else {
      panel.setForeground(list.getForeground());
      panel.setBackground(list.getBackground());
    }


    Symbol s = symbol;
    symbolView.setEnabled(list.isEnabled());
    symbolView.setSymbol(s);	//Display the symbol
    // The symbol must not be null here, or getName throws.
    nameLabel.setText(s.getName());

    panel.repaint();

    return panel;
  }
}
