package com.torvibex.orbitx.uif.viewer;

import java.util.Properties;

/**
 * Viewers can be configured through these preferences.
 */
public interface ViewerPreferences {
  /**
   * @return True if the mouse wheel has to move backward to zoom in, else zoom in is by moving forward the wheel!
   */
  boolean isInverseZoom();

  /**
   * Raw viewer configuration as key/value properties, next to the typed preferences above.
   */
  Properties getConfiguration();
}
