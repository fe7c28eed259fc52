/*
 * Callbacks that the property editors need from their host: parent component, repaint,
 * render-to-system scale and viewport component.
 */
package com.torvibex.orbitx.uif.annotation.properties;

import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.awt.Component;

public interface PropertiesContext
{
  public Component getParentComponent();

  public void updateView();

  public double getRenderToSystemScale();

  public I_ViewportComponent getViewportComponent();
}
