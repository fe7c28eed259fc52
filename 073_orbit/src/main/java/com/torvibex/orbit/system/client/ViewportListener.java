package com.torvibex.orbit.system.client;

/**
 * Notified around each render through I_Viewport.firePreRenderEvent and firePostRenderEvent.
 */
public interface ViewportListener
{

  /**
   * Called before rendering. The viewport is rendered to an offscreen buffer
   */
  public void viewportPreRender(I_Viewport viewport);

  /**
   * Called after rendering. The offscreen buffer is dumped to the screen
   */
  public void viewportPostRender(I_Viewport viewport);

}
