/*
 * Builds a one-row form for a path: a label, a text field that takes all spare width, and a button
 * made from a ToolAction. The action is either created here as a "Browse..." action that reports
 * to a listener, or passed in ready-made. The text field holds the only state; callers read it
 * back as a string or a File, and can change its extension.
 */
package com.torvibex.app.torvibex.tool.util;

import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A simple panel composed of
 *
 * - a label - a wide text field - a browse button
 *
 * information (e.g. file/directory path) can be set.
 */
public class BrowsePanel extends JPanel {

    private ToolAction action;
    private JTextField filenameField;

    /**
     * Button events go to the listener. Nothing in this class reads a chosen path back, so a path
     * can only reach the field through setFilename.
     */
    public BrowsePanel(String literal, ToolAction.Listener listener) {

        this.action = ToolAction.create("", "uif.browse", "Browse...", null, listener);

        buildLayout(literal);

    }

    public BrowsePanel(String literal, ToolAction action) {

        this.action = action;

        buildLayout(literal);

    }

    private void buildLayout(String literal) {

        JLabel directory = OrbitComponents.createLabel(literal);
        filenameField = OrbitComponents.createTextField();

        GridBagLayout gl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        /**
         * Layout for this panel
         */
        setLayout(gl);
        gl.setConstraints(this, gbc);

        /**
         * Label
         */
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 0.5;
        gbc.insets = new Insets(0, 0, 0, 3);
        gbc.anchor = GridBagConstraints.CENTER;

        gl.setConstraints(directory, gbc);

        add(directory, gbc);

        /**
         * Field
         */
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weighty = 0.5;
        gbc.insets = new Insets(0, 0, 0, 3);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gl.setConstraints(filenameField, gbc);

        add(filenameField, gbc);

        /**
         * Button
         */
        JButton vb = action.createButton();

        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weighty = 0.5;
        gbc.ipadx = 2;
        // PAGE_END keeps the button on the bottom edge of its cell when the row is taller than the
        // button.
        gbc.anchor = GridBagConstraints.PAGE_END;

        gl.setConstraints(vb, gbc);

        add(vb, gbc);

        // Only the middle column has weight, so all extra width goes to the text field, while the
        // label and button keep their preferred widths.
        gl.columnWeights = new double[]{0, 1.0d, 0};

    }

    /**
     * JPanel's own setEnabled is not called, so only the field and the action change, not the
     * panel or its label.
     */
    @Override
    public void setEnabled(boolean enabled) {

        filenameField.setEnabled(enabled);
        action.setEnabled(enabled);

    }

    /**
     * Set filename editable
     */
    public void setManuallyEditable(boolean editable) {
        filenameField.setEditable(editable);
    }

    public void setFilename(String filename) {
        filenameField.setText(filename);
    }

    public String getFilename() {
        return filenameField.getText();
    }

    /**
     * Get file represented by this file name
     *
     * @return
     */
    public File getFile() {
        // The result is never null; an empty field gives a File with an empty path.
        return new File(getFilename());
    }

    /**
     * The extension of whatever the field holds is rewritten through Files.replaceExtension and
     * written back, so the change shows at once.
     */
    public void adaptExtension(String extension) {

        String filename = filenameField.getText();

        filename = Files.replaceExtension(filename, extension);

        filenameField.setText(filename);

    }

}
