package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataTypeLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.tool.Components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JFrame;

/**
 * A layer in which we can see a DEM. The layer is set by a parameter
 * in the parameter panel
 */
public final class DEMLayer extends DataTypeLayer
{
   private DEMDataType dataType;
   private DataSetLocation location;
   private RenderParameters parameters;
   /**
    * Created on the first request and kept for the layer's lifetime.
    */
   private DEMLayerControlPanel controlPanel;

   /**
    * Create a layer for the given DEM data type
    */
   DEMLayer(DEMDataType dataType, DataSetLocation location, RenderParameters parameters)
   {
      super(dataType);
      this.dataType = dataType;
      this.location = location;
      this.parameters = parameters;
   }

   /**
    * Get render parameters. By changing these parameters you can change the
    * display and rendering of the gridded height map.
    *
    * @return the parameters to change state for this dem
    */
   public final RenderParameters getParameters()
   {
      return this.parameters;
   }

   /**
    * Get the gui to change the parameters from a user interface
    *
    * @param component for which this control gui was requested
    * @return the control panel
    */
   public final DEMLayerControlPanel getParameterControlPanel(Component component)
   {
      // Later calls return the existing panel and ignore the component, so the dialog is
      // positioned only once.
      if (this.controlPanel == null)
      {
         // A parent frame that is not a JFrame raises ClassCastException here.
         this.controlPanel =
            new DEMLayerControlPanel((JFrame)Components.getParentFrame(component), this.parameters);

         // getLocationOnScreen requires the component to be showing on screen. The dialog opens 30
         // pixels right of and below its top-left corner.
         Point p = component.getLocationOnScreen();
         this.controlPanel.getDialog().setLocation(p.x + 30, p.y + 30);
      }
      return this.controlPanel;
   }

   /**
    * Return the best friendly label for this layer
    *
    * @return the best label for the end user
    */
   @Override
   public final String getLabel()
   {
      return "DEM";
   }

   /**
    * Is this type of layer a TYPE layer. This method must detect if the
    * layer is a layer of associated with a certain data type or not.
    *
    * @return true if it is a type layer (a layer based on a data type)
    */
   @Override
   public final boolean isDataTypeLayer()
   {
      return true;
   }

   /**
    * Get the data type object for this type layer
    *
    * @return the data type object for this type layer
    */
   @Override
   public final DataType getDataType()
   {
      return this.dataType;
   }

   /**
    * Get the location at which the data set is located
    *
    * @return the location of the data set for this layer
    */
   @Override
   public final DataSetLocation getDataTypeLocation()
   {
      return this.location;
   }

   /**
    * Rendering to graphics is not supported for a DEM layer.
    *
    * @param renderManager with the global settings and uses
    * @param graphics      to render into
    * @return never returns
    * @throws Exception always, the DEM only renders to a display buffer
    */
   @Override
   public final Layer render(RenderManager renderManager, ViewGraphics graphics) throws Exception
   {
      // Callers must render through renderDisplayBuffer; this path always fails.
      throw new RuntimeException("DEMLayer : The DEM cannot render to graphics, only to a display buffer");
   }

   /**
    * Render this layer into a mono or stereo display buffer.
    *
    * @param renderManager with the global settings ans uses
    * @param displayBuffer buffer to render into
    * @return this layer
    * @throws Exception for render exceptions
    */
   @Override
   public final Layer renderDisplayBuffer(RenderManager renderManager, DisplayBuffer displayBuffer) throws Exception
   {
      renderManager.getCustomProperty("FastRender");

      // Only mono and stereo buffers are handled. Any other buffer type renders nothing and still
      // returns this layer.
      if(displayBuffer instanceof DisplayBufferMono)
      {
         DisplayBufferMono buffer = (DisplayBufferMono)displayBuffer;
         buffer.getViewBuffer();
         DEMViewRenderer.renderView();
      }
      else
      if(displayBuffer instanceof DisplayBufferStereo)
      {
         DisplayBufferStereo buffer = ((DisplayBufferStereo)displayBuffer);
         buffer.getLeftViewBuffer();
         // Stereo renders twice, left eye before right eye.
         DEMViewRenderer.renderView();
         buffer.getRightViewBuffer();
         DEMViewRenderer.renderView();
      }

      return this;
   }

   // <editor-fold defaultstate="collapsed" desc="Component: RenderParameters">

   public static final class RenderParameters
   {
      private boolean visible;                                             // default to true
      /**
       * Package access lets DEMLayerControlPanel write these fields directly. The colors are
       * packed ARGB ints from Color.getRGB.
       */
      protected int color1;                                                // default to yellow
      protected int color2;                                                // default to red
      protected double zscale;                                             // default to 1.0


      /**
       * These defaults match the control panel's initial yellow and red buttons and slider value
       * 1, so a new panel writes the same values back.
       */
      public RenderParameters()
      {
         this.visible = true;
         this.color1 = Color.YELLOW.getRGB();
         this.color2 = Color.RED.getRGB();
         this.zscale = 1.0;
      }

      /**
       * Is this layer visible ? If not visible it should not be rendered
       *
       * @return true if visible
       */
      public final boolean isVisible()
      {
         return visible;
      }

      /**
       * Change the visibility of this layer
       *
       * @param visible make this layer visible
       */
      public final void setVisible(boolean visible)
      {
         this.visible = visible;
      }
   }

// </editor-fold>
}
