/*
 * Provides the SoftCopy preferences page: the constructor stores the extension and creates an
 * empty vertically laid-out panel, which getComponent returns so SoftCopyExtension can wrap it in
 * a PluginPanel.
 */
package com.torvibex.app.ext.softcopy.control;

import com.torvibex.app.ext.softcopy.SoftCopyExtension;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SoftCopyPreferencesPanel implements ActionListener {
    /**
     * The extension
     */
    private SoftCopyExtension extension;
    /**
     * Panel
     */
    private JPanel component;
        
    /**
     * Constructor
     * 
     * @param extension 
     */
    public SoftCopyPreferencesPanel(SoftCopyExtension extension) {
        // The extension reference is kept for later use by this page.
        this.extension = extension;
        
        // Main  panels
        component = OrbitComponents.createPanel(new VerticalLayout());        
    } 
        
    ////////////////////////
    // UPDATE VIEW
    ////////////////////////
    /**
     * Return the component for this dialog.
     *
     * @return JComponent
     */
    public JComponent getComponent() {
        return component;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
    }
}
