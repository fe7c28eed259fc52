package com.torvibex.app.torvibex.tool.util;

import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TitlePanel extends JPanel {

    /**
     * Create a panel showing the given title centered in a large font.
     * 
     */
    public TitlePanel(String title) {
        JLabel label = OrbitComponents.createLabel(title);
        
        setLayout(new BorderLayout());

        // Tab title
        label.setFont(new Font(label.getName(), 1, 16));
        label.setHorizontalAlignment(SwingConstants.CENTER);

                        setLayout(new BorderLayout());

        // With no constraint the label goes to BorderLayout.CENTER and fills the panel.
        add(label);
    }
}
