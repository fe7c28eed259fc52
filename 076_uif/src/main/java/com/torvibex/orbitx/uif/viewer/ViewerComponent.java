package com.torvibex.orbitx.uif.viewer;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferOverlay;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplaySurface;
import com.torvibex.orbit.core.render.graphics.ViewOverlay;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerListFactory;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.mouse.TouchController;
import com.torvibex.tool.promise.APromise;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

/**
 * A viewer-component.
 */
public interface ViewerComponent extends I_ViewportComponent {
  /**
   * Ends the viewer-component's use; the other methods of this interface do not say whether they
   * can be called afterwards.
   */
  void close();

  /**
   * @return Underlying map viewer.
   */
  MapViewer getMapViewer();

  /**
   * @return Underlying viewer.
   */
  Viewer getViewer();

  /**
   * @return Underlying mouse controller.
   */
  MouseController getMouseController();

  /**
   * @return Underlying touch controller.
   */
  TouchController getTouchController();

  /**
   * @return see <code>MapViewer</code>
   */
  ViewLayerListFactory getViewLayerListFactory();

  /**
   * @see MapViewer#getViewLayerListFactory().
   */
  void setViewLayerListFactory(ViewLayerListFactory viewLayerListFactory);

  /**
   * @return The render engine.
   */
  ViewRenderManager getGLRenderManager();

  /**
   * Fast-render mode flag, read here and changed through setFastRender.
   */
  boolean isFastRender();

  void setFastRender(boolean fastRender);

  /**
   * @return True if render is in progress. Request a render with the "render"
   *    method on the viewer component.
   */
  boolean isRendering();

  /**
   * The view definition as shown on the 2D display, paired with the projection from
   * getDisplayViewProjection.
   */
  ViewDefinition getDisplayViewDefinition();

  ViewProjection getDisplayViewProjection();

  /**
   * @return The 2D display buffer used in the current viewer.
   */
  DisplayBuffer getDisplayBuffer();

  /**
   * @return The 2D display surface used in the current viewer.
   */
  DisplaySurface getDisplaySurface();

  /**
   * @return The 3D view buffer surface used in the current viewer.
   */
  ViewSurface getViewSurface();

  /**
   * Puts the component's cursor back to its reset state, for example after a tool has changed it.
   */
  void resetCursor();

  /**
   * Request a repaint from the viewer-component.
   */
  void renderCurrentView() throws Exception;

  /**
   * Display-buffer overlays form a list separate from the static and dynamic viewport overlays
   * declared further down.
   */
  void addDisplayBufferOverlay(DisplayBufferOverlay displayBufferOverlay);

  void removeDisplayBufferOverlay(DisplayBufferOverlay displayBufferOverlay);

  DisplayBufferOverlay[] getDisplayBufferOverlays();

  /**
   * @return Overlays requested by data-type tools.
   */
  ArrayList<ViewOverlay> getDataTypeViewOverlays();

  /**
   * @return Mouse gestures requested by data-type tools.
   */
  ArrayList<MouseGesture> getDataTypeMouseGestures();

  /**
   * @return A hotspot list tracking all hotspots registered by any IViewOverlay implemented (registered) overlay.
   */
  @Override
  DisplayHotspotList getViewOverlayHotspotList();

  /**
   * Add a static overlay in the drawing stack of the viewer.
   */
  void addStaticViewOverlay(I_ViewportOverlay viewportOverlay);

  /**
   * Remove a static overlay from the drawing stack of the viewer.
   */
  void removeStaticViewOverlay(I_ViewportOverlay viewportOverlay);

  /**
   * @return The static overlays displayed in the viewer-component.
   */
  I_ViewportOverlay[] getStaticViewOverlays();

  /**
   * Add an overlay (actually a temporary overlay).
   */
  void addDynamicViewOverlay(I_ViewportOverlay viewportOverlay);

  /**
   * Remove an overlay (actually a temporary overlay).
   */
  void removeDynamicViewOverlay(I_ViewportOverlay viewportOverlay);

  /**
   * @return The dynamic overlays displayed in the viewer-component.
   */
  I_ViewportOverlay[] getDynamicViewOverlays();

  /**
   * Add menu items to the view popup.
   */
  void addToViewPopup(JPopupMenu viewPopupMenu);

  /**
   * Reorders the given overlay in the drawing stack; the boolean reports the outcome of the move.
   */
  boolean moveOverlayToBack(I_ViewportOverlay viewportOverlay);

  boolean moveOverlayToFront(I_ViewportOverlay viewportOverlay);

  /**
   * The image comes through the returned promise, not as a direct result, so callers must wait on
   * or chain the promise to get it.
   */
  APromise<BufferedImage> requestScreenshot();
}
