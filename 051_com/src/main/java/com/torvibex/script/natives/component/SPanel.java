/*
 * Peer for a JPanel that keeps a typed JPanel reference next to the JComponent held by SComponent.
 */
package com.torvibex.script.natives.component;

import javax.swing.JPanel;

/**
 * Peer object that wraps a JPanel
 *
 */
public class SPanel extends SComponent{

    private JPanel panel;
    public SPanel(JPanel panel) {
        super(panel);
        this.panel = panel;
    }
    
    public JPanel getPanel(){
        return panel;
    }
    
}
