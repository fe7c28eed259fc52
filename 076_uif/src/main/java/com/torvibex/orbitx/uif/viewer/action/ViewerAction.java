package com.torvibex.orbitx.uif.viewer.action;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Action to be used with a viewer window.
 */
public abstract class ViewerAction {

    /**
     * Used to add the action to the viewer menu bar.
     */
    public abstract JMenuItem getMenuItem();

    /**
     * An optional viewer button.
     */
    public abstract JButton getButton();

    /**
     * The implementations here return an empty array, never null, when there are no buttons.
     */
    public abstract JButton[] getButtons();

    public abstract void addToToolBar(final JPanel toolBar, final int space);
}
