package com.torvibex.orbitx.uif.viewer.annotation;

/**
 * Listener for annotation panel objects (tools)
 */
public interface AnnotationPanelListener {

    /**
     * Set components to enable and disable.
     */
	public void setComponents(boolean currentFunctionChanged);
	
    /**
     * Refresh annotation panel.
     */
    public void refresh();
}
