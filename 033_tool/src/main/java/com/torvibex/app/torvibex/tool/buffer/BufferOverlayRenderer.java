package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.buffer.BufferManager;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.util.TreeMap;

/**
 * <b>BufferOverlayRenderer</b>
 * <p/>
 * This renders the buffer results to the viewport.
 */
public class BufferOverlayRenderer implements I_ViewportOverlay {

  /**
   * The given name to this class.
   */
  private final String className = "BufferOverlayRenderer";
  
  /**
   * The dataset with the buffers we need to render.
   */
  private DataSetUnit dataSetUnit;
  
  /**
   * The buffer manager.
   */
  private BufferManager bufferManager = new BufferManager(65536);
  
  
  /**
   * Sets the dataset unit currently shown.
   * <p/>
   * @param dataSetUnit The dataset unit which currently holds the buffer results.
   */
  public void setDataSetUnit(DataSetUnit dataSetUnit){
    this.dataSetUnit = dataSetUnit;
  }
  
  
  /**
   * Renders the buffer objects to the viewport.
   * <p/>
   * @param graphics The graphics context.
   * @param viewDefinition The view definition.
   * @param map The map.
   */
  public void renderViewportOverlay(Graphics2D graphics, ViewDefinition viewDefinition, TreeMap map){
    // Any failure is logged and swallowed, so a broken preview never propagates into the
    // viewport's own painting.
    try{
      
      // We have to make sure that there is a system area. If not it'll make no sense to render.
      if(viewDefinition.hasSystemArea()==false)
        return;
      
      // We get the dataset unit and create a temporary layer from it. That
      // is to be able to render using a multi-layer render-manager.
      LayerList layerList = new LayerList();
      // Without a dataset unit there is no preview, and nothing is drawn.
      if(dataSetUnit == null)
        return;
      
      // The dataset is wrapped in a one-layer list because the render manager renders by layer
      // list.
      layerList.add(new DataSetLayer(dataSetUnit.getDataSetName()));
      
      // We set the transform in the view definition so that the
      // geometries will be rendered to the right area.
      viewDefinition.setDeviceTransform(graphics.getTransform());
      
      // We create the render manager we use for rendering the buffer
      // objects.
      RenderManager renderManager = RenderManager.createForView(viewDefinition);
      
      // We render the dataset unit.
      renderManager.render(dataSetUnit, layerList, new ViewGraphics(graphics));
      
    // We do some error handling.
    } catch(Exception e){
      Message.printError(className, e, "Error while rendering buffer preview dataset");
    }
  }
}
