package com.torvibex.orbitx.uif.legendeditor.classification;

import javax.swing.JComponent;

/**
 * Sub-panel for one attribute use. The owner calls close before it replaces or drops the panel.
 */
public interface AttributeUsePanel {

    /**
     * Returns this components user interface component.
     */
    JComponent getComponent();

    /**
     * Applies the setting made using this editor. Called when the apply button in the window
     * containing this editor was pressed.
     */
    void applyRequested();

    /**
     * Called when this panel no longer gets shown.
     */
    void close();

    /**
     * Sets the enabled state for this user interface.
     */
    void setEnabled(boolean enabled);

}
