package com.torvibex.orbit.tool.height;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Tool to create an elevation image for a dataset. This analyses all areas in a dataset
 * and creates an elevation model image from them.
 * <p>
 * <code>-dataset</code> : the filename of the source 3D dataset<br>
 * <code>-pixelsize</code> : the pixel size in system units<br>
 * <code>-margin</code> : the size of the margin (optional)<br>
 * <code>-defaultheight</code> : the height outside the areas<br>
 * <code>-raster</code> : the filename of the raster image to create (e.g. ers, flt)<br>
 *
 */
public final class RasteredHeightDataSet {

    // No instances
    private RasteredHeightDataSet() {
    }

    
    /**
     * Reads all area objects of the specified dataset.
     */
    private static SpatialInformationObject[] readObjects(String dataSetName)
      throws Exception {
        // All objects of all matching models are held in memory at once, because both the height
        // model and the bounds need the full set.
        ArrayList<SpatialInformationObject> objects = new ArrayList<SpatialInformationObject>();

        // Open the client connection
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();

        // Open the dataset
        DataSet dataSet = client.openDataSet(dataSetName);

        // Now read all Areas in the dataset
        ModelDefinition[] definitions = dataSet.getModelDefinitions();

        for (ModelDefinition definition : definitions) {
            ModelDefinition curModelDefinition = definition;

            // Read all area models (spatial object type 6)
            if (curModelDefinition.getSpatialObjectType() == SpatialArea.TYPE) {
                // Create the iterator and read the data
                ModelIterator iterator =
                  dataSet.getModel(curModelDefinition.getId(), null, true, false,
                    null);
                Model model;

                // nextBlock returns null once the model is exhausted. Objects are appended in read
                // order, which later decides which area wins where areas overlap.
                while ((model = iterator.nextBlock()) != null) {
                    // Add all objects
                    for (SpatialInformationObject object : model.getObjects()) {
                        objects.add(object);
                    }
                }
            }
        }

        // Close the dataset and client connection
        dataSet.close();
        client.close();

        return objects.toArray(new SpatialInformationObject[0]);
    }


    /**
     * The starting point of the tool.
     *
     * @param args Command line arguments.
     */
    public static void main(String[] args) throws Exception {
        Arguments arguments = new Arguments(args);
    	Start.init(arguments);

        // Check the license
        LicenseManager.assertInhouse();
        
        // Get the parameters
        String dataSetName = arguments.getValue("dataset", "");
        String pixelSize = arguments.getValue("pixelsize", "");
        String margin = arguments.getValue("margin", "0.0");
        String defaultHeight = arguments.getValue("defaultheight", "0.0");
        String rasterName = arguments.getValue("raster", "");

        // Write the parameters
        Message.print("RasteredHeightDataSet", "DataSet is '" + dataSetName +
          "'");
        Message.print("RasteredHeightDataSet",
          "PixelSize is '" + pixelSize + "'");
        Message.print("RasteredHeightDataSet", "Margin is '" + margin + "'");
        Message.print("RasteredHeightDataSet",
          "DefaultHeight is '" + defaultHeight + "'");
        Message.print("RasteredHeightDataSet", "Raster is '" + rasterName + "'");

        // Only dataset, pixelsize and raster are required, while margin and defaultheight fall
        // back to 0.0. Non-numeric values are not checked and make Double.parseDouble throw.
        if ((dataSetName.length() == 0) | (pixelSize.length() == 0) | (rasterName.length() == 0)) {
            Message.print("RasteredHeightDataSet",
              "Invalid parameter values. The parameters are:");
            Message.print("RasteredHeightDataSet",
              "dataset : the filename of the source 3D dataset");
            Message.print("RasteredHeightDataSet",
              "pixelsize : the pixel size in system units");
            Message.print("RasteredHeightDataSet",
              "margin : the size of the margin (optional)");
            Message.print("RasteredHeightDataSet",
              "defaultheight : the height outside the areas (default is 0.0)");
            Message.print("RasteredHeightDataSet",
              "raster : the filename of the target raster (ers,flt,...)");
            Start.exit(1);
        }

        // ---- Read the source objects ----
        Message.print("RasteredHeightDataSet", "Reading source objects");
        SpatialInformationObject[] objects = readObjects(dataSetName);
        Message.print("RasteredHeightDataSet",
          "Read " + objects.length + " source objects");

        // ---- Create a height model -----
        Message.print("RasteredHeightDataSet", "Creating the height model");

        // First we create a interpolated model...
        AreaHeightModelInterpolated areaModel =
          new AreaHeightModelInterpolated(objects);
        
        // And wrap it into a model that returns the defaulf elevation in missing areas
        MissingHeightModel heightModel =
                new MissingHeightModel(areaModel, Double.parseDouble(defaultHeight));
        
        // ---- Create the bounds ----
        Message.print("RasteredHeightDataSet", "Creating the system bounds");

        SpatialBounds bounds = new SpatialBounds();

        for (SpatialInformationObject object : objects) {
            bounds.add(object.getSpatialObjectBounds());
        }

        // The margin is added before the pixel count is computed. Margin pixels fall outside every
        // area and take the default height, because MissingHeightModel never reports a missing
        // height.
        bounds.extendMargin(Double.parseDouble(margin), false);

        // ---- Create the raster ----
        // Setup transformation
        double pixelSize2 = Double.parseDouble(pixelSize);
        // Rounding up makes the raster cover the bounds completely, overshooting right and bottom
        // by less than a pixel. Example: 250.5 units at pixel size 2 give 126 pixels, since 250.5
        // / 2 = 125.25.
        int width = (int) Math.ceil(bounds.getSizeX() / pixelSize2);
        int height = (int) Math.ceil(bounds.getSizeY() / pixelSize2);

        // Pixel to world with Y flipped: the origin is the top-left corner (minX, maxY), and each
        // row moves down by one pixel size. Pixel (i, j) maps to (minX + i*size, maxY - j*size),
        // and grab adds 0.5 to sample centers.
        AffineTransform transform =
          new AffineTransform(pixelSize2, 0, 0, -pixelSize2, bounds.getMinX(),
            bounds.getMaxY());

        // Trace
        Message.print("RasteredHeightDataSet",
          "Creating the height raster (" + width + "," + height + ")");

        // Create image
        HeightRaster raster = new HeightRaster(heightModel, transform, width, height);

        // ---- Save image -----
        // Trace
        Message.print("RasteredHeightDataSet",
          "Saving the height '" + rasterName + "'");

        // Write the raster
        Properties props = new Properties();
        // The same transform goes into the writer properties and, below, into a separate
        // georeference file next to the raster.
        ImageWriteManager.setTransform(props, transform);
        ImageWriteManager.write(rasterName, raster, props, null);

        // Write georeference file
        GeoreferenceFile.write(rasterName, transform);

        // Trace
        Message.print("RasteredHeightDataSet", "Done");
        Start.exit(0);
    }

}
