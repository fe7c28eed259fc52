/*
 * Collapsible titled list in which each text becomes a label, optionally followed by a small image
 * button that opens a linked document. Texts and links are parallel arrays matched by index;
 * setTexts stores them and refresh rebuilds the rows from scratch, but only while the panel is
 * open. Clicking the toggle icon flips the open flag and re-lays out the rows, and a link button
 * reaches Document.openDocument through actionPerformed, with the link carried as its action
 * command. clear drops the data and also forces the closed state.
 */
package com.torvibex.app.ext.catalog.component;

import com.torvibex.tool.Components;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class ContentPanel implements ActionListener, MouseListener {

    private JPanel rootPanel;
    private JLabel titleLabel;
    private JLabel toggleLabel;
    private JPanel contentPanel;
    private String[] texts;
    private String[] links;
    private boolean open;


    /**
     * Constructor
     *
     * @param title the title text
     */
    public ContentPanel(String title, boolean open) {
        this.open = open;

        titleLabel = OrbitComponents.createLabel(title);
        Font font = titleLabel.getFont();
        font = font.deriveFont(Font.BOLD);
        titleLabel.setFont(font);

        // Holds the rows; refresh empties and refills it on each call.
        contentPanel = OrbitComponents.createPanel(new VerticalLayout());

        if (!this.open) {
            toggleLabel = OrbitComponents.createLabel(loadIcon("content_close.png"));
        } else {
            toggleLabel = OrbitComponents.createLabel(loadIcon("content_open.png"));
        }
        toggleLabel.addMouseListener(this);
        JPanel titlePanel = OrbitComponents.createPanel(new HorizontalLayout());
        titlePanel.add(toggleLabel, HorizontalLayout.place(0));
        titlePanel.add(titleLabel, HorizontalLayout.place(5));

        JPanel contentHolder = OrbitComponents.createPanel(new HorizontalLayout());
        contentHolder.add(contentPanel, HorizontalLayout.place(0));
        // A 15-pixel left border indents the rows under the title.
        int indent = 15;
        contentHolder.setBorder(new EmptyBorder(0, indent, 0, 0));

        rootPanel = OrbitComponents.createPanel(new VerticalLayout());
        rootPanel.add(titlePanel, VerticalLayout.place(0));
        rootPanel.add(contentHolder, VerticalLayout.place(5));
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
    public final void clear() {
        texts = null;
        links = null;
        // Clearing also collapses the panel, unlike CollapsiblePanel.clear, which keeps the
        // current open state.
        open = false;
        toggleLabel.setIcon(loadIcon("content_close.png"));
        refresh();
    }

    public final boolean isOpen() {
        return open;
    }

    /**
     * Set text to display
     *
     * @param texts array of text strings
     */
    public final void setTexts(String[] texts, String[] links) {
        this.texts = texts;
        this.links = links;
        refresh();
    }

    /**
     * Returns null when there is no links array or it is empty, and also for a null or
     * whitespace-only entry. A non-empty array must be at least as long as texts: with three texts
     * and two links, index 2 throws ArrayIndexOutOfBoundsException.
     */
    private String getLink(int n) {
        if ((links == null) || (links.length == 0)) {
            return null;
        } else {
            String link = links[n];
            if ((link == null) || (link.trim().length() == 0)) {
                return null;
            }
            return link;
        }
    }

    private void refresh() {
        // Old rows are removed first so repeated calls do not stack duplicate labels.
        contentPanel.removeAll();
        // While collapsed or without texts the content panel stays empty, so its height drops to
        // that of the title alone.
        if (texts != null && open) {
            for (int i = 0; i < texts.length; i++) {
                String text = texts[i];
                JLabel label = CatalogUtil.createLabel(text);
                String link = getLink(i);
                if (link == null) {
                    contentPanel.add(label, VerticalLayout.place(2));
                } else {
                    ImageIcon icon = Resources.getImageIcon("legend_open.gif");
                    JButton button = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image, icon, null);
                    // The link travels as the action command, so one listener can serve every
                    // button.
                    button.setActionCommand(link);
                    button.addActionListener(this);
                    // The image button is fixed at 14 by 14 pixels so it stays about one text line
                    // high.
                    Components.setPreferredHeight(button, 14);
                    Components.setPreferredWidth(button, 14);
                    JPanel panel = OrbitComponents.createPanel(new HorizontalLayout());
                    panel.add(label, HorizontalLayout.place(0));
                    panel.add(button, HorizontalLayout.place(10));
                    contentPanel.add(panel, VerticalLayout.place(2));
                }
            }
        }
        // Revalidate and repaint are needed after changing children, or the old rows can stay on
        // screen.
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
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
            // The panel is resized to its layout's preferred size so that the enclosing container
            // picks up the new height after expanding or collapsing.
            Dimension pref = contentPanel.getLayout().preferredLayoutSize(contentPanel);
            contentPanel.setSize(pref);
            contentPanel.revalidate();
            contentPanel.repaint();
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

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object component = e.getSource();
        // Only buttons carry a link in their action command, so other sources are ignored.
        if (component instanceof JButton) {
            JButton button = (JButton) component;
            String link = button.getActionCommand();
            Document.openDocument(link);
        }
    }

}
