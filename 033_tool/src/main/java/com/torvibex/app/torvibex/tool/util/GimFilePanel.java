/*
 * Lays out one row with a prefix label on the left, an editable file text field in the middle and
 * a browse button on the right. The button comes from browseAction, which callers reach through
 * getBrowseAction to attach behaviour. The field's text is read and replaced through getFile and
 * setFile, or handled directly through getFileField.
 */
package com.torvibex.app.torvibex.tool.util;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;

public class GimFilePanel extends JPanel {
    private JLabel label;
    private JTextField fileField;
    private String title;
    private ToolAction browseAction =
            ToolActionFactory.create(
            "",
            "gim.pane.convert.source.button",
            null);

    /**
     * Standard constructor.
     * @param prefix Text of the label in front of the file field.
     * @param text Initial content of the file field.
     * @param title Not used.
     */
    public GimFilePanel(String prefix, String text, String title) {
        label = OrbitComponents.createLabel(prefix);
        fileField = OrbitComponents.createTextField(text);

        setLayout(new BorderLayout());
        add(label, BorderLayout.WEST);
        add(fileField, BorderLayout.CENTER);

        JButton browseButton = browseAction.createButton(false, true, true);
        
        add(browseButton, BorderLayout.EAST);

        // Add a border to emphasize the text field
        CompoundBorder newBorder = new CompoundBorder (
                BorderFactory.createLineBorder(getBackground(), 5), fileField.getBorder());
        // The outer line border is drawn in the panel's background colour and is 5 pixels wide, so
        // it acts as padding around the field while keeping the field's own border inside it.
        fileField.setBorder(newBorder);
    }

    public ToolAction getBrowseAction() {
        return browseAction;
    }

    public void setEditable(boolean editable) {
        fileField.setEditable(editable);
    }

   public void setTitle(String title) {
        this.title = title;
    }

    public String getFile() {
        return fileField.getText();
    }

    public void setFile(String text) {
        fileField.setText(text);
    }

    public JTextField getFileField() {
        return fileField;
    }
}
