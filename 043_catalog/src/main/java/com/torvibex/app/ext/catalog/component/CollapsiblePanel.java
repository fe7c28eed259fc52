/*
 * Titled panel with a clickable toggle icon above a side bar that shows a one-line summary and a
 * read-only detail text. Callers place getComponent in their layout and feed text through setText
 * or clear. The strings are stored apart from the widgets, so refresh can redraw them each time
 * the open flag flips. The panel listens to its own toggle label, and each click flips the flag,
 * swaps the icon and redraws.
 */
package com.torvibex.app.ext.catalog.component;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public final class CollapsiblePanel implements MouseListener {

    private JPanel rootPanel;
    private JLabel titleLabel;
    private JLabel toggleLabel;
    private JLabel summaryLabel;
    private JTextArea detailArea;
    private JPanel sideBarPanel;
    /**
     * The last texts are kept while collapsed, so reopening shows them again without another
     * setText call.
     */
    private String summaryText;
    private String detailText;
    private boolean open;


    /**
     * Constructor
     */
    public CollapsiblePanel(String title, boolean open) {
        this.open = open;
        titleLabel = OrbitComponents.createLabel(title);
        Font font = new Font("Dialog", Font.BOLD, 11);
        titleLabel.setFont(font);
        // The starting icon matches the initial state; mouseClicked swaps between the same two
        // images.
        if (!this.open) {
            toggleLabel = OrbitComponents.createLabel(loadIcon("content_close.png"));
        } else {
            toggleLabel = OrbitComponents.createLabel(loadIcon("content_open.png"));
        }
        // Only the toggle icon reacts to clicks; clicking the title does nothing.
        toggleLabel.addMouseListener(this);
        JPanel titlePanel = OrbitComponents.createPanel(new HorizontalLayout());
        titlePanel.add(toggleLabel, HorizontalLayout.place(0));
        titlePanel.add(titleLabel, HorizontalLayout.place(2));

        summaryLabel = CatalogUtil.createLabel("");
        detailArea = CatalogUtil.createTextArea();
        detailArea.setEditable(false);

        // Put the label and the text area in a side bar panel
        sideBarPanel = OrbitLookAndFeel.createSideBarPanel();
        sideBarPanel.setLayout(new VerticalLayout());
        sideBarPanel.add(summaryLabel, VerticalLayout.place(0, true));
        sideBarPanel.add(detailArea, VerticalLayout.place(0, true));

        rootPanel = OrbitComponents.createPanel(new VerticalLayout());
        rootPanel.add(titlePanel, VerticalLayout.place(0, true, true));
        rootPanel.add(sideBarPanel, VerticalLayout.place(2, true, true));

    }

    private static ImageIcon loadIcon(String name) {
        return new ImageIcon(Resources.getImage(name));
    }

    /**
     * Get component
     *
     * @return content
     */
    public final JPanel getComponent() {
        return rootPanel;
    }

    /**
     * clear
     */
    public final void clear()  {
        summaryText = null;
        detailText = null;
        refresh();
    }

    /**
     * Set text
     *
     * @param summaryText string
     * @param detailedText string
     */
    public final void setText(String summaryText, String detailedText) {
        this.summaryText = summaryText;
        detailText = detailedText;
        refresh();
    }

    private void refresh() {
        // Both widgets are blanked first, so a null text leaves them empty rather than showing
        // stale content.
        summaryLabel.setText("");
        detailArea.setText("");
        if (open) {
            if (summaryText != null) {
                summaryLabel.setText(summaryText);
            }
            if (detailText != null) {
                detailArea.setText(detailText);
            }
        } else {
            // When collapsed the detail area stays empty, and the placeholder appears only when a
            // summary exists; with a null summary the label stays blank.
            if (summaryText != null) {
                summaryLabel.setText("collapsed...");
            }
        }
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        // The source is compared by reference because this listener is registered on the toggle
        // label alone.
        if (toggleLabel == e.getSource()) {
            if (!open) {
                open = true;
                toggleLabel.setIcon(loadIcon("content_open.png"));
                refresh();
            } else {
                open = false;
                toggleLabel.setIcon(loadIcon("content_close.png"));
                refresh();
            }
        }
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // empty
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        // empty
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        // empty
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        // empty
    }


}
