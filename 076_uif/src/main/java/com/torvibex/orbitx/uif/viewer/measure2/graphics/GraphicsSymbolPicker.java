/*
 * Builds and shows a modal-flagged dialog holding one 30x30 SymbolButton per given ImageSymbol,
 * laid out in a table inside a scroll pane, and places it under the calling button or centres it
 * on the default frame. The constructor itself makes the dialog visible. A click on any symbol
 * button reaches actionPerformed, which hands that button's symbol to the Listener and then hides
 * the dialog.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.orbitx.uif.symbolpicker.SymbolButton;
import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog pour sélectionner un symbole.
 */
public class GraphicsSymbolPicker implements ActionListener {

    /**
     * Kept as a field so actionPerformed can hide the dialog after a pick; closing it with the
     * window button also only hides it.
     */
    private JDialog dialog;
    private Listener listener;

    /**
     * Constructeur.
     */
    public GraphicsSymbolPicker(ImageSymbol[] listIcons, Listener listener, JButton selectButton) {
        // Must not be null, since actionPerformed calls it without a check on every click.
        this.listener = listener;

        JPanel symbolsPanel = OrbitComponents.createPanel(new TableLayout(8));
        for (int i = 0; i < listIcons.length; i++) {
            ImageSymbol symbol = listIcons[i];
            Dimension size = new Dimension(30,30);
            SymbolButton symbolButton = new SymbolButton(symbol, size, true);
            // Every symbol button reports to this picker, so a click on any of them ends in
            // actionPerformed.
            symbolButton.addActionListener(this);
            symbolsPanel.add(symbolButton);
        }
        JScrollPane scrollPane = OrbitComponents.createScrollPane(symbolsPanel);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Only vertical scrolling is allowed, so a long symbol list grows downward.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setAutoscrolls(true);

        JPanel panel = OrbitComponents.createPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);

        Frame frame = MessageDialog.getDefaultFrame();
        dialog = OrbitComponents.createDialog(frame, Settings.getLanguage("core_uif.measure.symbol.picker.title", "Choose Symbol"), true);
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        dialog.getContentPane().add(panel);
        dialog.pack();

        // Right edges are aligned and the dialog's top sits on the button's bottom: a button at
        // (500,100) sized 80x25 with a 300-wide dialog gives x = 500-300+80 = 280, y = 125.
        // getLocationOnScreen needs the button to be showing on screen.
        if (selectButton != null) {
            Point pos = selectButton.getLocationOnScreen();
            int x = pos.x - dialog.getWidth() + selectButton.getWidth();
            int y = pos.y + selectButton.getHeight();
            dialog.setLocation(x, y);
        } else {
            Components.centerOn(frame, dialog);
        }

        dialog.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast holds because only SymbolButtons register this listener.
        SymbolButton symbolButton = (SymbolButton) e.getSource();
        ImageSymbol symbol = (ImageSymbol) symbolButton.getSymbol();
        listener.symbolSelected(symbol);
        // Hidden after notifying, so the listener runs while the dialog is still up.
        dialog.setVisible(false);
    }

    /**
     * Callback that receives the symbol the user clicked.
     */
    public interface Listener {
        public void symbolSelected(ImageSymbol symbol);
    }
}
