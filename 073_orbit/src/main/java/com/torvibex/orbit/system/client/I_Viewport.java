package com.torvibex.orbit.system.client;

import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.render.RenderController;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.selection.ViewSelectionZone;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A named view opened through I_OrbitClient.openViewport and found again by getViewName or
 * findViewport. The invalid flag (invalidate, validate, isInvalid) and getChangeCount let callers
 * detect that the view needs redrawing. The render overloads accept an alternate ViewDefinition
 * and LayerList in place of this viewport's own. They also take separate flags for painting
 * DataSets and overlays. The DisplayBuffer form adds a TreeMap<String, Object> of the same type
 * that I_ViewportOverlay.renderViewportOverlay receives. firePreRenderEvent and
 * firePostRenderEvent reach the ViewportListener instances added through addListener. The
 * selection zone and its selected objects are set together in one call. findObjects limits its
 * result by maxCount, or runs from an SPath, with an optional ObjectFilter beside the stored find
 * filter.
 */
public interface I_Viewport
{

  /**
   * Get the parent OrbitClient
   * @return Parent OrbitClient
   */
  public I_OrbitClient getOrbitClient();

  /**
   * Close the Viewport
   * @throws Exception
   */
  public void close() throws Exception;

  /**
   * Return 'true' if closed
   * @return 'true' if closed
   */
  public boolean isClosed();

  /**
   * Get the viewport name
   * @return Viewport name
   */
  public String getViewName();

  /**
   * Get the Viewport
   * @return Viewport
   */
  public ViewDefinition getViewDefinition();

  /**
   * Set the Viewport
   * @param viewport Viewport
   */
  public void setViewDefinition(ViewDefinition viewport);

  /**
   * Get the layer list to render
   * @return layer list
   */
  public LayerList getLayerList();

  /**
   * Set the layer list to render
   * @param layerList Layer list
   */
  public void setLayerList(LayerList layerList);

  /**
   * Get the fast rendering flag
   * @return fast rendering flag
   */
  public boolean getFastRendering();

  /**
   * Set the fast rendering flag
   * @param fastRendering fast rendering flag
   */
  public void setFastRendering(boolean fastRendering);

  /**
   * Set the valid flag
   */
  public void validate();

  /**
   * Set an invalid flag
   */
  public void invalidate();

  /**
   * Return 'true' if the viewport has been invalidated
   * @return 'true' if the viewport has been invalidated
   */
  public boolean isInvalid();

  /**
   * Get the change count
   * @return change count
   */
  public long getChangeCount();

  /**
   * Get the RenderController
   * @return RenderController
   */
  public RenderController getRenderController();

  /**
   * Fire Pre rendering event
   */
  public void firePreRenderEvent();

  /**
   * Fire Post rendering event
   */
  public void firePostRenderEvent();

  /**
   * Render the viewport
   * @param graphics View graphics
   * @throws Exception
   */
  public void render(ViewGraphics graphics) throws Exception;

  /**
   * Render the viewport
   * @param viewGraphics Graphics
   * @param forViewport Alternate Viewport
   * @param forLayerList Alternate layer list
   * @throws Exception
   */
  public void render(ViewGraphics viewGraphics, ViewDefinition forViewport,
      LayerList forLayerList) throws Exception;

  /**
   * Render the viewport
   * @param viewGraphics Graphics
   * @param forViewport Alternate Viewport
   * @param forLayerList Alternate layer list
   * @throws Exception
   */
  public void render(ViewGraphics viewGraphics, ViewDefinition forViewport,
      LayerList forLayerList, boolean paintDataSets, boolean paintOverlays)
      throws Exception;

  /**
   * Render the viewport
   * @param viewGraphics Display buffer
   * @param forViewport Alternate Viewport
   * @param forLayerList Alternate layer list
   * @throws Exception
   */
  public void render(DisplayBuffer viewGraphics, ViewDefinition forViewport,
      LayerList forLayerList, boolean paintDataSets, boolean paintOverlays,
      TreeMap<String, Object> parameters) throws Exception;

  /**
   * Get the current find filter
   * @return Filter
   */
  public ObjectFilter getFindFilter();

  /**
   * Set the current find filter
   * @param findFilter Filter
   */
  public void setFindFilter(ObjectFilter findFilter);

  /**
   * Find objects
   * @param x Column value
   * @param y Line value
   * @return objects
   * @throws Exception
   */
  public ObjectHolder[] findObjects(int x, int y)
      throws Exception;

  /**
   * Find objects
   * @param x Column value
   * @param y Line value
   * @param objectFilter Object filter
   * @return objects
   * @throws Exception
   */
  public ObjectHolder[] findObjects(int x, int y,
      ObjectFilter objectFilter) throws Exception;

  /**
   * Find objects
   * @param path Find path
   * @return objects
   * @throws Exception
   */
  public ObjectHolder[] findObjects(SPath path) throws Exception;

  /**
   * Find objects
   * @param path Find path
   * @param objectFilter Object filter
   * @return objects
   * @throws Exception
   */
  public ObjectHolder[] findObjects(SPath path, ObjectFilter objectFilter)
      throws Exception;

  /**
   * Clear the ViewSelectionZone
   */
  public void clearSelectionZone();

  /**
   * Return the ViewSelectionZone
   * @return ViewSelectionZone
   */
  public ViewSelectionZone getSelectionZone();

  /**
   * Set the ViewSelectionZone and the selected objects
   * @param viewSelectionZone ViewSelectionZone
   * @param selectedObjects Selected objects
   */
  public void setSelectionZone(ViewSelectionZone viewSelectionZone,
      ArrayList<ObjectHolder> selectedObjects);


  /**
   * Return copies of the selected objects
   * @return objects
   */
  public ArrayList<ObjectHolder> getSelectionObjectList();


  /**
   * Create a PrintView
   * @param layerList Layer list to render (if empty default layerList is used)
   * @param fixedScale Fixed scale flag
   * @return PrintView
   * @throws Exception
   */
  public I_PrintView createPrintView(LayerList layerList, boolean fixedScale)
      throws Exception;

  /**
   * Add a Viewport listener
   * @param listener ViewportListener
   */
  public void addListener(ViewportListener listener);

  /**
   * Remove a Viewport listener
   * @param listener ViewportListener
   */
  public void removeListener(ViewportListener listener);

}
