package com.torvibex.orbit.system.client;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;

import java.awt.geom.AffineTransform;

/**
 * Print rendering of an I_Viewport, obtained from I_Viewport.createPrintView. Width and height
 * pair with a resolution given in DPI. The two transforms map in opposite directions between
 * render locations and focus area locations. A preferred scale is only held fixed when
 * isFixedScale is true. Setting the layer list may throw, unlike the other setters.
 */
public interface I_PrintView
{

  /**
   * Close PrintView
   * @throws Exception
   */
  public void close() throws Exception;

  /**
   * Return 'true' if closed
   * @return 'true' if closed
   */
  public boolean isClosed();

  /**
   * Get the parent Viewport
   * @return Parent Viewport
   */
  public I_Viewport getViewport();

  /**
   * Get the render width
   * @return Width
   */
  public double getWidth();

  /**
   * Get the render height
   * @return Height
   */
  public double getHeight();

  /**
   * Set the render size
   * @param width Width
   * @param height Height
   */
  public void setSize(double width, double height);

  /**
   * Get the render resolution in DPI
   * @return Resolution
   */
  public double getResolution();

  /**
   * Set the render resolution in dpi
   * @param resolution Resolution
   */
  public void setResolution(double resolution);

  /**
   * Get the preferred scale
   * @return preferred scale
   */
  public double getPreferredScale();

  /**
   * Set the preferred scale
   * @param preferredScale preferred scale
   */
  public void setPreferredScale(double preferredScale);

  /**
   * Get the fixed scale flag if the preferred scale is fixed
   * @return boolean
   */
  public boolean isFixedScale();

  /**
   * Sets the fixed scale flag
   * @param fixedScale fixed scale
   */
  public void setFixedScale(boolean fixedScale);

  /**
   * Get the focus area
   * @return FocusArea
   */
  public SpatialBounds getFocusArea();

  /**
   * Set the focus area
   * @param focusArea FocusArea
   */
  public void setFocusArea(SpatialBounds focusArea);

  /**
   * Return the matrix to transform a render location to a focus area location
   * @return Matrix
   */
  public AffineTransform getRenderToUserTransform();

  /**
   * Return the matrix to transform a focus area location to a render location
   * @return Matrix
   */
  public AffineTransform getUserToRenderTransform();

  /**
   * Get the Viewport
   * @return Viewport
   */
  public ViewDefinition getViewDefinition();

  /**
   * Get the base LayerList
   * @return Base LayerList
   */
  public LayerList getLayerList();

  /**
   * Set the base LayerList
   * @param layerList Base LayerList
   * @throws Exception
   */
  public void setLayerList(LayerList layerList) throws Exception;

  /**
   * Render PrintView
   * @param viewGraphics ViewGraphics
   * @param x position
   * @param y position
   * @param width width
   * @param height height
   * @throws Exception
   */
  public void render(ViewGraphics viewGraphics, double x, double y,
      double width, double height) throws Exception;

}
