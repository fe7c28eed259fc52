/*
 * Pairs a view's component with the panel that holds it; both are set once in the constructor,
 * exposed through two getters, and have no setters.
 */
package com.torvibex.app.ext.mapping.client;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Re-arrange View.
 */
public class RearrangeView {
    private Component viewComponent;
    private JComponent viewPanel;

    public RearrangeView( Component viewComponent, JComponent viewPanel) {
        this.viewComponent = viewComponent;
        this.viewPanel = viewPanel;
    }
    
    public Component getViewComponent() {
        return viewComponent;
    }

    public JComponent getViewPanel() {
        return this.viewPanel;
    }

}
