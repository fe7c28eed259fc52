/*
 * Builds a left-aligned row with a leading title label. When asked, it also shows a "Prefix :"
 * field and a "Suffix :" field, each 10 columns wide inside its own small panel. Both fields are
 * created regardless of the flags, so getPrefix and getSuffix read a field even when its panel is
 * not shown.
 */
package com.torvibex.app.torvibex.tool.util;

import com.torvibex.tool.ui.OrbitComponents;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GimPrefixPanel extends JPanel {
    private JPanel prefixPanel;
    private JPanel suffixPanel;

    private JTextField prefixField;
    private JTextField suffixField;
    
    /**
     * Standard constructor.
     * @param title Text of the leading label.
     * @param addNameArea Show the prefix field.
     * @param addDimensionArea Show the suffix field.
     */
    public GimPrefixPanel(String title, boolean addNameArea, boolean addDimensionArea) {
        JLabel prefixLabel = OrbitComponents.createLabel(title);

        // Labels
        JLabel prefixNameLabel = OrbitComponents.createLabel("Prefix :");
        JLabel suffixNameLabel = OrbitComponents.createLabel("Suffix :");

        // Text fields
        prefixField = OrbitComponents.createTextField(10);
        suffixField = OrbitComponents.createTextField(10);

        

        // Panels
        prefixPanel = OrbitComponents.createPanel();
        suffixPanel = OrbitComponents.createPanel();

        prefixPanel = OrbitComponents.createPanel();
        prefixPanel.add(prefixNameLabel);
        prefixPanel.add(prefixField);

        suffixPanel = OrbitComponents.createPanel();
        suffixPanel.add(suffixNameLabel);
        suffixPanel.add(suffixField);

        // Format the frame
        setLayout(new FlowLayout(FlowLayout.LEFT));

        // Add rows

        add(prefixLabel);
        // The flags only decide which panels are added: addNameArea shows the prefix and
        // addDimensionArea the suffix. Both may be shown together, in that order.
        if (addNameArea) {
            add(prefixPanel);
        }
        if (addDimensionArea) {
            add(suffixPanel);
        }
        
    }

    public String getPrefix() {
        return prefixField.getText();
    }
    public String getSuffix() {
        return suffixField.getText();
    }
}
