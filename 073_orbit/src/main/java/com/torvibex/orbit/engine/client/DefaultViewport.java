package com.torvibex.orbit.engine.client;

import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderController;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.selection.ViewSelection;
import com.torvibex.orbit.core.render.selection.ViewSelectionZone;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_PrintView;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.tool.message.Message;

import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Viewport implementation.
 */
public final class DefaultViewport 
  implements I_Viewport {
  
  /** The client this viewport is attached to */
  private DefaultClient client;
  
  /** The name of the viewport */
  private String viewName;
  
  /** The viewport definition */
  private ViewDefinition viewDefinition;
  
  /** True if the viewport definition has changed */
  private boolean viewDefinitionChanged;
  
  /** The layer list that is used for rendering */
  private LayerList layerList;
  
  /** True if the layer list has changed */
  private boolean layerListChanged;
    
  /** True if and only if the viewport is invalid */
  private boolean invalid;
  
  /** The change count */
  private long changeCount;
  
  /** The filter to use for findObjects() methods */
  private ObjectFilter findFilter;
  
  /** The current selection zone */
  private ViewSelectionZone selectionZone;
  
  /** The current list of selected objects */
  private ArrayList<ObjectHolder> selectionObjectList;
  
  /** The render controller */
  private RenderController renderController;
  
  /** Indicates if the rendering is fast */
  private boolean fastRendering;

  /** The list of viewport listeners */
  private ArrayList<ViewportListener> listeners;
  
  /**
   * Creates a new viewport.
   *@param client  the client
   *@param viewName  the viewport name
   *@param viewDefinition  the viewport definition
   */
  DefaultViewport (DefaultClient client, String viewName, 
      ViewDefinition viewDefinition) {
    // Starts as changed so the first render treats the initial definition as new and records its
    // CRS and area state.
    this.client = client;
    this.viewName = viewName;
    this.viewDefinition = viewDefinition;
    this.viewDefinitionChanged = true;
    this.listeners = new ArrayList<ViewportListener> ();
    this.renderController = new RenderController ();
  }
  
  /**
   * Disposes the viewport.
   */
  final void dispose ()
    throws Exception {
    // A null client is what isClosed() tests, so after this every call that goes through
    // checkOpen() throws.
    this.client = null;
    this.viewDefinition = null;
    this.viewDefinitionChanged = false;
    this.layerList = null;
    this.layerListChanged = false;
    this.renderController = null;
    this.invalid = false;
    // Setting this to null also makes fireViewportEvent() depend on the closed check that runs
    // before it reads the list.
    if (this.listeners != null) {
      this.listeners.clear ();
      this.listeners = null;
    }
  }
    
  /**
   * Checks we have not been closed.
   */
  private void checkOpen () 
    throws RuntimeException {
    if (this.isClosed ()) {
      throw (new RuntimeException ("DefaultViewport :"
        + " This viewport '" + this.viewName + "' has been closed"));
    }
  }
  
  /**
   * Returns the client this viewport is attached to.
   */
  final DefaultClient getClient () {
    return (this.client);
  }
  
  /**
   * Returns the client this viewport is attached to.
   */
  @Override
  public final I_OrbitClient getOrbitClient () {
    this.checkOpen ();
    return (this.getClient ());
  }
  
  /**
   * Closes this viewport.
   */
  @Override
  public final void close ()
    throws Exception {
    // Closing an already closed viewport does nothing. Otherwise the close is handed to the client
    // under this viewport's name.
    if (!this.isClosed ()) {
      this.getOrbitClient ().closeViewport (this.getViewName ());
    }
  }
  
  /**
   * Tests the viewport close status.
   */
  @Override
  public final boolean isClosed () {
    if (this.client == null) {
      return (true);
    }
    return (false);
  }
  
  /**
   * Returns the viewport name.
   */
  @Override
  public final String getViewName () {
    return (this.viewName);
  }
  
  /**
   * Returns the viewport definition.
   */
  @Override
  public final ViewDefinition getViewDefinition () {
    this.checkOpen ();
    // Returns a copy, so callers cannot change the stored definition through the result.
    return (this.viewDefinition.copy ());
  }
  
  /**
   * Sets the view definition.
   *@param viewDefinition  the view definition
   */
  @Override
  public final void setViewDefinition (ViewDefinition viewDefinition) {
    this.checkOpen ();
    // Keeps the caller's object itself. Render may later set its CRS, scale or system area in
    // place.
    this.viewDefinition = viewDefinition;
    this.viewDefinitionChanged = true;
    this.invalid = true;
    this.changeCount++;
  }
    
  /**
   * Returns a copy of the layer list used for rendering.
   */
  @Override
  public final LayerList getLayerList () {
    this.checkOpen ();
    // Stays null until a list is set or a render installs the default list.
    if (this.layerList == null) return (null);
    // Shallow copy: the list is new, but the Layer objects are shared with the viewport.
    LayerList cl = new LayerList ();
    Layer[] layers = this.layerList.list ();
    for (Layer layer : layers) {
      cl.add (layer);
    }
    return (cl);
  }
  
  /**
   * Sets the layer list used for rendering.
   *@param layerList  the layer list
   */
  @Override
  public final void setLayerList (LayerList layerList) {
    this.checkOpen ();
    this.layerList = layerList;
    this.layerListChanged = true;
    this.invalid = true;
    this.changeCount++;
  }
  
  /**
   * Returns the flag indicating if the rendering is fast.
   */
  @Override
  public final boolean getFastRendering () {
    this.checkOpen ();
    return (this.fastRendering);
  }
  
  /**
   * Sets the flag indicating if the rendering is fast.
   *@param f  if fast rendering is set
   */
  @Override
  public final void setFastRendering (boolean f) {
    this.checkOpen ();
    this.fastRendering = f;
  }

  /**
   * Makes the viewport valid.
   */
  @Override
  public final void validate () {
    this.checkOpen ();
    this.invalid = false;
  }
  
  /**
   * Makes the viewport invalid.
   */
  @Override
  public final void invalidate () {
    this.checkOpen ();
    this.invalid = true;
    this.changeCount++;
  }
  
  /**
   * Tests the viewport validity.
   */
  @Override
  public final boolean isInvalid () {
    this.checkOpen ();
    return (this.invalid);
  }
  
  /**
   * Returns the change count : this is a counter that increases
   * each time the viewport is invalidated.
   */
  @Override
  public final long getChangeCount () {
    this.checkOpen ();
    return (this.changeCount);
  }
    
  /**
   * Renders into a display buffer, updates view and layer list 
   * if not null.
   *@param db  the display buffer
   *@param viewDefinition  the view definition
   *@param layerList  the layer list  
   *@param firePre  if pre-rendering phase is fired
   *@param firePost  if post-rendering phase is fired
   *@param customRendering  custom rendering attributes
   */
  @Override
  public final void render (DisplayBuffer db, 
      ViewDefinition viewDefinition, LayerList layerList,
      boolean firePre, boolean firePost,
      TreeMap<String, Object> customRendering)
    throws Exception {
    this.checkOpen ();
    if (viewDefinition != null) {
      this.setViewDefinition (viewDefinition);
    }
    if (layerList != null) {
      this.setLayerList (layerList);
    }
    // Pre-render listeners run after the new definition and layers are stored, so they see them.
    if (firePre) {
      this.fireViewportEvent (0);
    }
    // A pre-render listener may have closed the viewport.
    if (this.isClosed ()) return;
    // From here the local holds the definition only if it changed since the last render, else
    // null. The changed flags are consumed below.
    viewDefinition = null;
    if (this.viewDefinitionChanged) {
      viewDefinition = this.viewDefinition;
    }
    layerList = null;
    if (this.layerListChanged) {
      layerList = this.layerList;
    }
    this.viewDefinitionChanged = false;
    this.layerListChanged = false;
    this.invalid = false;
    RenderController controller = this.renderController;
    TreeMap<String, Object> props = customRendering;
    DisplayBuffer rb = db;
    // These flags record whether a newly set definition lacked a CRS or a system area before this
    // render fills them in.
    boolean crs = false;
    boolean virtualArea = false;
    boolean vd = false;
    if (viewDefinition != null) {
      vd = true;
      crs = (viewDefinition.getCRS () == null) ? true : false;      
      virtualArea = (!viewDefinition.hasSystemArea ())
        ? true : false;
    }
    if (viewDefinition != null) this.viewDefinition = viewDefinition;
    if (layerList != null) this.layerList = layerList;
    // Falls back to the data set manager's default list and keeps it, so later calls see that
    // list.
    if (this.layerList == null) {
      this.layerList = this.client.getDataSetManager ().createDataSetLayers ();
    }
    // When no CRS is set, it is taken from the layers. It stays null if none is found.
    if (this.viewDefinition.getCRS () == null) {
      String cs = this.client.getDataSetManager ().findCrs (this.layerList);
      if (cs != null) {
        this.viewDefinition.setCRS (cs);
      }
    }
    // Without valid bounds only the background is drawn
    compose: {
      // With no system area, the area is derived from the bounds of all layers in the view CRS.
      if (!this.viewDefinition.hasSystemArea ()) {
        SpatialBounds bounds = this.client.getDataSetManager ().computeBounds 
          (this.layerList, this.viewDefinition.getCRS ());
        // With no valid bounds, only the background is drawn. The controller is not notified, and
        // the selection list is left unchanged.
        if (!bounds.isValid ()) {
          ViewComposer.fillBackground (this.viewDefinition, rb);
          break compose;
        }
        // All data collapses to one point, so a box would have zero width and height. A point area
        // is used instead, at the current scale and orientation.
        if ((bounds.getMinX () == bounds.getMaxX ())
          && (bounds.getMinY () == bounds.getMaxY ())) {
          // A zero scale is replaced by 0.001 before the point area is set.
          if (this.viewDefinition.getScale () == 0.0) {
            this.viewDefinition.setScale (0.001);
          }
          this.viewDefinition.setPointSystemArea (bounds.getMinX (), 
            bounds.getMinY (), this.viewDefinition.getScale (),
            this.viewDefinition.getOrientation ());
        } else {
          this.viewDefinition.setBoxSystemArea (bounds.getMinX (), 
            bounds.getMinY (), bounds.getMaxX (), bounds.getMaxY (), 0.0);
        }
      }
      if (controller != null) controller.fireStartRendering ();
      RenderManager rm = RenderManager.createForView (this.viewDefinition);
      ViewSelectionZone selectionZone = this.selectionZone;
      ArrayList<ObjectHolder> objectList = this.selectionObjectList;
      // Selection only happens when both a zone and a target list are set.
      if ((selectionZone != null) && (objectList != null)) {
        rm.setViewSelection (new ViewSelection (selectionZone));
      }
      ViewComposer.render (this.viewName, rm,
        this.viewDefinition, this.client.getDataSetManager (),
        this.layerList, rb, props, controller);
      if (controller != null) controller.fireStopRendering ();
      // The caller's list from setSelectionZone() is emptied and refilled in place with the
      // objects the render manager selected.
      if ((selectionZone != null) && (objectList != null)) {
        objectList.clear ();
        rm.getViewSelection ().getObjects (objectList);
      }
    }
    ViewDefinition vdef = null;
    if (vd) {
      if (crs && (this.viewDefinition.getCRS () != null)) {
        vdef = this.viewDefinition;
      }
      if (virtualArea && (this.viewDefinition.hasSystemArea ())) {
        vdef = this.viewDefinition;
      }
    }
    if (vdef != null) this.viewDefinition = vdef;
    // Post-render listeners run after drawing, including when only the background was drawn.
    if (firePost) {
      this.fireViewportEvent (1);
    }
  }
    
  /**
   * Renders into an output graphics, updates view and layer list 
   * if not null.
   *@param og  the output graphics
   *@param viewDefinition  the view definition
   *@param layerList  the layer list  
   *@param firePre  if pre-rendering phase is fired
   *@param firePost  if post-rendering phase is fired
   */
  @Override
  public final void render (ViewGraphics og, 
      ViewDefinition viewDefinition, LayerList layerList,
      boolean firePre, boolean firePost)
    throws Exception {
    // Same steps as the display-buffer render, but with no selection or custom rendering
    // attributes. The graphics antialiasing hint is switched for the duration.
    this.checkOpen ();
    if (viewDefinition != null) {
      this.setViewDefinition (viewDefinition);
    }
    if (layerList != null) {
      this.setLayerList (layerList);
    }
    if (firePre) {
      this.fireViewportEvent (0);
    }
    // A pre-render listener may have closed the viewport.
    if (this.isClosed ()) return;
    // From here the local holds the definition only if it changed since the last render, else
    // null.
    viewDefinition = null;
    if (this.viewDefinitionChanged) {
      viewDefinition = this.viewDefinition;
    }
    layerList = null;
    if (this.layerListChanged) {
      layerList = this.layerList;
    }
    this.viewDefinitionChanged = false;
    this.layerListChanged = false;
    this.invalid = false;
    RenderController controller = this.renderController;
    ViewGraphics rg = og;
    boolean crs = false;
    boolean virtualArea = false;
    boolean vd = false;
    if (viewDefinition != null) {
      vd = true;
      crs = (viewDefinition.getCRS () == null) ? true : false;      
      virtualArea = (!viewDefinition.hasSystemArea ())
        ? true : false;
    }
    if (viewDefinition != null) this.viewDefinition = viewDefinition;
    if (layerList != null) this.layerList = layerList;
    // Falls back to the default layer list and keeps it.
    if (this.layerList == null) {
      this.layerList = this.client.getDataSetManager ().createDataSetLayers ();
    }
    if (this.viewDefinition.getCRS () == null) {
      String cs = this.client.getDataSetManager ().findCrs (this.layerList);
      if (cs != null) {
        this.viewDefinition.setCRS (cs);
      }
    }
    // Without valid bounds only the background is drawn
    compose: {
      if (!this.viewDefinition.hasSystemArea ()) {
        SpatialBounds bounds = this.client.getDataSetManager ().computeBounds 
          (this.layerList, this.viewDefinition.getCRS ());
        // With no valid bounds, only the background is drawn, and the graphics hints are left
        // untouched.
        if (!bounds.isValid ()) {
          ViewComposer.drawBackground (this.viewDefinition, rg);
          break compose;
        }
        // Degenerate bounds (a single point): a point area at the current scale, with 0.001 used
        // when the scale is zero.
        if ((bounds.getMinX () == bounds.getMaxX ())
          && (bounds.getMinY () == bounds.getMaxY ())) {
          if (this.viewDefinition.getScale () == 0.0) {
            this.viewDefinition.setScale (0.001);
          }
          this.viewDefinition.setPointSystemArea (bounds.getMinX (), 
            bounds.getMinY (), this.viewDefinition.getScale (),
            this.viewDefinition.getOrientation ());
        } else {
          this.viewDefinition.setBoxSystemArea (bounds.getMinX (), 
            bounds.getMinY (), bounds.getMaxX (), bounds.getMaxY (), 0.0);
        }
      }
      // The caller's antialiasing hint is saved so it can be restored after drawing. Fast
      // rendering turns antialiasing off, otherwise it is on.
      Object fh = rg.getRenderingHint (RenderingHints.KEY_ANTIALIASING);
      if (this.fastRendering) {
        rg.setRenderingHint (RenderingHints.KEY_ANTIALIASING, 
          RenderingHints.VALUE_ANTIALIAS_OFF);
      } else {
        rg.setRenderingHint (RenderingHints.KEY_ANTIALIASING, 
          RenderingHints.VALUE_ANTIALIAS_ON);
      }
      if (controller != null) controller.fireStartRendering ();
      ViewComposer.render (this.viewName, 
        this.viewDefinition, this.client.getDataSetManager (),
        this.layerList, rg, controller);
      if (controller != null) controller.fireStopRendering ();
      // Puts back the hint the caller had before this render.
      rg.setRenderingHint (RenderingHints.KEY_ANTIALIASING, fh);
    }
    ViewDefinition vdef = null;
    if (vd) {
      if (crs && (this.viewDefinition.getCRS () != null)) {
        vdef = this.viewDefinition;
      }
      if (virtualArea && (this.viewDefinition.hasSystemArea ())) {
        vdef = this.viewDefinition;
      }
    }
    if (vdef != null) this.viewDefinition = vdef;
    if (firePost) {
      this.fireViewportEvent (1);
    }
  }

  /**
   * Renders into an output graphics, updates view and layer list 
   * if not null.
   *@param og  the output graphics
   *@param viewDefinition  the view definition
   *@param layerList  the optional layer list 
   */
  @Override
  public final void render (ViewGraphics og, 
      ViewDefinition viewDefinition, LayerList layerList)
    throws Exception {
    this.render (og, viewDefinition, layerList, true, true);
  }
  
  /**
   * Renders into an output graphics.
   *@param og  the output graphics 
   */
  @Override
  public final void render (ViewGraphics og)
    throws Exception {
    this.checkOpen ();
    this.render (og, null, null);
  }
  
  /**
   * Fires pre-rendering phases.
   */
  @Override
  public final void firePreRenderEvent () {
    this.checkOpen ();
    this.fireViewportEvent (0);
  }
  
  /**
   * Fires post-rendering phases.
   */
  @Override
  public final void firePostRenderEvent () {
    this.checkOpen ();
    this.fireViewportEvent (1);
  }
  
  /**
   * Returns the render controller.
   */
  @Override
  public final RenderController getRenderController () {
    this.checkOpen ();
    return (this.renderController);
  }
  
  /**
   * Returns the current find filter.
   */
  @Override
  public final ObjectFilter getFindFilter () {
    this.checkOpen ();
    return (this.findFilter);
  }
  
  /**
   * Sets the current find filter.
   *@param filter  the find filter
   */
  @Override
  public final void setFindFilter (ObjectFilter filter) {
    this.checkOpen ();
    this.findFilter = filter;
  }
  
  /**
   * Finds the objects at a given location.
   *@param x  the column value
   *@param y  the line value
   *@param filter  the object find filter
   */
  @Override
  public final ObjectHolder[] findObjects (int x, int y, ObjectFilter filter)
    throws Exception {
    this.checkOpen ();
    // A null filter falls back to the viewport's find filter, which may itself be null.
    if (filter == null) filter = this.findFilter;
    // Uses the definition and layers from the last render or setter. The layer list is null if
    // neither has happened.
    return (LayerList.findLocationObjects (this.client, this.viewDefinition, 
      this.layerList, x, y, filter));
  }
  
  /**
   * Finds the objects at a given location.
   *@param x  the column value
   *@param y  the line value
   */
  @Override
  public final ObjectHolder[] findObjects (int x, int y)
    throws Exception {
    this.checkOpen ();
    return (this.findObjects (x, y, null));
  }
  
  /**
   * Finds the objects inside a given area.
   *@param a  the area
   *@param filter  the object find filter
   */
  @Override
  public final ObjectHolder[] findObjects (SPath a, ObjectFilter filter)
    throws Exception {
    this.checkOpen ();
    // A null filter falls back to the viewport's find filter.
    if (filter == null) filter = this.findFilter;
    return (LayerList.findAreaObjects (this.client, this.viewDefinition, 
      this.layerList, a, true, filter));
  }
  
  /**
   * Finds the objects inside a given area.
   *@param a  the area
   */
  @Override
  public final ObjectHolder[] findObjects (SPath a)
    throws Exception {
    this.checkOpen ();
    return (this.findObjects (a, null));
  }
  
  /**
   * Clears the current selection zone.
   */
  @Override
  public final void clearSelectionZone () {
    // The selection methods do not check that the viewport is open, so they also work after close.
    this.selectionZone = null;
    this.selectionObjectList = null;
  }
  
  /**
   * Returns the current selection zone.
   */
  @Override
  public final ViewSelectionZone getSelectionZone () {
    return (this.selectionZone);
  }
  
  /**
   * Sets the selection zone.
   *@param selectionZone  the selection zone
   *@param objectList  the selected object list to update
   */
  @Override
  public final void setSelectionZone (ViewSelectionZone selectionZone, 
      ArrayList<ObjectHolder> objectList) {
    // The list is held by reference and overwritten by each render while a zone is set.
    this.selectionZone = selectionZone;
    this.selectionObjectList = objectList;
  }
  
  /**
   * Returns the current selection object list.
   */
  @Override
  public final ArrayList<ObjectHolder> getSelectionObjectList () {
    return (this.selectionObjectList);
  }
  
  /**
   * Creates a print view component for this viewport.
   *@param layerList  the layer list to use for rendering
   *@param firePrint  if the print event should be fired
   */
  @Override
  public final I_PrintView createPrintView (LayerList layerList, 
      boolean firePrint)
    throws Exception {
    this.checkOpen ();
    return (new DefaultPrintView (this, layerList, firePrint));
  }
   
  /**
   * Adds a viewport listener.
   *@param listener  the viewport listener
   */
  @Override
  public final void addListener (ViewportListener listener) {
    this.checkOpen ();
    // Null is ignored. Duplicates are not checked, so a listener added twice is called twice.
    if (listener != null) {
      this.listeners.add (listener);
    }
  }
  
  /**
   * Removes a viewport listener.
   *@param listener  the viewport listener
   */
  @Override
  public final void removeListener (ViewportListener listener) {
    this.checkOpen ();
    if (listener != null) {
      // ArrayList.remove drops only the first matching entry.
      this.listeners.remove (listener);
    }
  }
  
  /**
   * Fires a viewport event.
   *@param pos  the event position (0:pre-display; 1:post-display)
   */
  private void fireViewportEvent (int pos) {
    // The listener list is null after dispose.
    if (this.isClosed ()) return;
    // Iterates over a snapshot, so listeners may add or remove listeners, or close the viewport,
    // during the broadcast.
    ViewportListener[] list = this.listeners
      .toArray (new ViewportListener[0]);
    for (int i = 0; i < list.length; i++) {
      try {
        // Only 0 (pre-render) and 1 (post-render) call listeners. Any other value does nothing.
        if (pos == 0) {
          list[i].viewportPreRender (this);
        } else if (pos == 1) {
          list[i].viewportPostRender (this);
        }
      } catch (Exception e) {
        Message.printError ("DefaultViewport", e, 
          "Error during viewport change event broadcast");
      }
    }
  }
  
  /**
   * Returns a string representation of this viewport.
   */
  @Override
  public final String toString () {
    return ("[Viewport:name='" + this.viewName + "']");
  }
}
