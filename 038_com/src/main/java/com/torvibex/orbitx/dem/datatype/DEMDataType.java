package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.AbstractDataType;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.graphics.ViewOverlay;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JPopupMenu;

//==============================================================================
/**
* DEM datatype.
*/
public final class DEMDataType extends AbstractDataType implements DataType {

   //---------------------------------------------------------------------------
   // Declared data members
   //---------------------------------------------------------------------------

   /**
   * The DEM datatype.
   */
   public static final String TYPE = "dem";

   /**
   * Layer properties.
   */
   private Properties properties;

   /**
   * The layer rendering parameters.
   */
   private DEMLayer.RenderParameters renderParameters;

   /**
   * The name of the DEM file.
   */
   private String fileName;

   //---------------------------------------------------------------------------
   // Declared data members
   //---------------------------------------------------------------------------

   /**
   * The DEM buffered from the DEM file.
   */
   private DEMBuffered dem;

   //---------------------------------------------------------------------------
   // Constructors
   //---------------------------------------------------------------------------

   /**
   * Create a DEM from location and properties.
   * @param location The DEM location.
   * @param properties The DEM properties.
   * @throws Exception if an error occurs.
   */
   public DEMDataType(DataSetLocation location, Properties properties) throws Exception {
      super(location);

      // Keep the properties
      this.properties = properties;

      // Create the default render parameters
      this.renderParameters = new DEMLayer.RenderParameters();

      // Open the DEM file
      this.fileName = location.getLocation();
      Message.print("DEMDataType","Opening DEM '" + fileName + "'");
      // Reads the whole raster, since there is no clip area, downsampled to at most 2000 pixels a
      // side when the pyramid allows. The call blocks until loading completes. It returns null
      // when the configuration properties cannot be loaded, and dem then stays null.
      dem = DEMBuffered.readBufferedFile(fileName, null);

      // Set user name
      location.setUserName(Files.trimPathAndExtension(fileName));
   }
   //---------------------------------------------------------------------------
   // Declared methods
   //---------------------------------------------------------------------------

   /**
   * Get the rendering parameter.
   * @return The render parameters.
   */
   public final DEMLayer.RenderParameters getRenderParameters() {
      return renderParameters;
   }

   /**
   * Set the rendering parameter.
   * @param renderParameters The render parameters.
   */
   public final void setRenderParameters(DEMLayer.RenderParameters renderParameters) {
      this.renderParameters = renderParameters;
   }

   /**
   * Return the DEM.
   * @return The DEM.
   */
   public final DEM getDEM() {
      return dem;
   }

   /**
   * Get the file name of the dem.
   * @return The file name.
   */
   public final String getFileName() {
      return fileName;
   }

   //---------------------------------------------------------------------------
   // DataType methods
   //---------------------------------------------------------------------------

   /**
   * Get the data type identifier.
   * @return The datatype identifier.
   */
   public final String getDataTypeIdentifier() {
      return TYPE;
   }

   /**
   * Get the CRS of the DEM.
   * @return The CRS of the DEM.
   */
   public final String getCRS() throws Exception {
      // Delegates to the buffered DEM, which is null when the configuration could not be loaded.
      return dem.getCRS();
   }

   /**
   * Return the spatial bounds of the datatype instance.
   * @return The spatial bounds.
   */
   public final SpatialBounds getSpatialBounds() throws Exception {
      return dem.getSpatialBounds();
   }

   /**
   * Return the children types embedded in this DEM.
   * @return An empty array.
   */
   public final DataType[] getEmbeddedDataTypes() {
      return new DataType[0];
   }

   //---------------------------------------------------------------------------
   // DataType methods : Rendering Layer
   //---------------------------------------------------------------------------

   /**
   * Create the layers needed to render the DEM.
   * @param parameters Not used.
   * @return The single rendering layer.
   */
   public final Layer[] createLayers(Object parameters) {
      // Create a layer for the DEM
      return new Layer[] { new DEMLayer(this, getLocation(), renderParameters) };
   }

   /**
   * Indicate if a layer has been created from this DEM.
   * @param layer The layer to test.
   * @return True if the layer has been created from this DEM.
   */
   @Override
   public final boolean hasCreatedLayer(Layer layer) {
      // If the layer in not an instance of DEMLayer,
      // then it has not been created from this DEM.
      if (!(layer instanceof DEMLayer)) {
         return false;
      }

      // Test if the layer has been created
      // from this DEM
      DEMLayer demLayer = (DEMLayer) layer;
      // Matching is by data set location, not by object identity, so a layer from another instance
      // at the same location also matches.
      return demLayer.getDataTypeLocation().same(this.getLocation());
   }

   /**
   * Edit the layer parameters.
   * @param layer The layer whose parameters are to be edited.
   * @param parent The parent component.
   * @param context The layer usage context (server or client).
   */
   @Override
   public final void editLayerParameters(Layer layer, Component parent, LayerUseContext context) {
      // Layers of other types are ignored without error.
      if (!(layer instanceof DEMLayer)) {
         return;
      }
      DEMLayer demLayer = (DEMLayer) layer;
      DEMLayerControlPanel parameterControlPanel = demLayer.getParameterControlPanel(parent);
      parameterControlPanel.setLayerUseContext(context);
      parameterControlPanel.setVisible(true);
   }

   /**
   * Get mouse gesture on view port.
   * @param layer The layer.
   * @return An empty array.
   */
   public final MouseGesture[] getLayerMouseGestures(Layer layer) {
      return new MouseGesture[0];
   }

   /**
   * Get the overlays rendered above a layer rendered by this datatype.
   * @param layer The rendered layer.
   * @return An empty array.
   */
   public final ViewOverlay[] getLayerOverlays(Layer layer) {
      return new ViewOverlay[0];
   }

   /**
   * Add the actions related to a layer.
   * @param layer The layer.
   * @param menu The menu to which the actions should be added.
   */
   public final void addLayerActions(Layer layer, JPopupMenu menu) {
   }

   /**
   * Close this datatype.
   * @throws Exception if an error occurs.
   */
   @Override
   public final void closeGroup() throws Exception {
      // Close the height buffer
      if (dem!=null) {
         // Report errors while closing
         try {
            // Errors while closing are only reported, so dem is still cleared and
            // super.closeGroup() still runs.
            dem.close();
         } catch (Exception exception) {
            Message.printError("DEMDataType", exception,"Error while closing DEM");
         }
      }

      // Free resources
      dem = null;
      super.closeGroup();
   }
}
