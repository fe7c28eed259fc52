package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A PreferencesPanel is the root component created to contain the
 * preference components. It consists of a panel with a {@link VerticalLayout}
 * to manage the content, an empty margin border, and a trivial indent method.
 */
class PreferencesPanel {

    /**
     * A single shared border leaving a 5-pixel margin on every side of each root panel.
     */
    public static final Border DEFAULT_MARGIN_BORDER =
            new EmptyBorder(5, 5, 5, 5);

    private JPanel panel;

    /**
     * Uses a vertical gap of 7 between stacked components.
     */
    public PreferencesPanel() {
        initPanel(7);
    }

    public PreferencesPanel(int verticalGap) {
        initPanel(verticalGap);
    }

    private void initPanel(int verticalGap) {
        panel = OrbitComponents.createPanel(
                new VerticalLayout(verticalGap, 0.0F));
        panel.setBorder(DEFAULT_MARGIN_BORDER);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void add(JComponent component) {
        panel.add(component, VerticalLayout.place(0, true));
    }

    /**
     * Wraps the component in its own panel so that it sits 10 pixels to the right of components
     * added with add().
     */
    public void addInset(JComponent component) {
        JPanel inset = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
        inset.setBorder(new EmptyBorder(0, 10, 0, 0));
        inset.add(component);

        panel.add(inset, VerticalLayout.place(0, true));
    }
}
