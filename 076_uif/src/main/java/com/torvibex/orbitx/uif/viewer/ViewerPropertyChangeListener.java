package com.torvibex.orbitx.uif.viewer;

/**
 * Viewer property changes.
 */
public interface ViewerPropertyChangeListener {
  /**
   * The property <code>propertyName</code> changed on the viewer <code>viewer</code> with, respectively, <code>oldValue</code> and <code>newValue</code>.
   */
  void propertyChanged(MapViewer viewer, String propertyName, Object oldValue, Object newValue);
}
