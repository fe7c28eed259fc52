/*
 * Renders a named data set into an in-memory raster that covers given world bounds at a given
 * pixel size. It opens a client connection and the data set, then sets up a viewport whose only
 * layer is that data set. It draws into a new BufferedImage and returns the image together with
 * the transform from image pixels to system coordinates.
 */
package com.torvibex.orbit.tool.image;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.generic.Pair;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public final class DataSetRaster {
    /**
     * Static helper only; the private constructor blocks instances.
     */
    private DataSetRaster() {
    }

    public static Pair<BufferedImage,AffineTransform> createRaster(String dataSetName, SpatialBounds bounds, double pixelSize, int imageType) throws Exception {
        // The cast truncates, so a 1005-unit extent at pixel size 10 gives 100 pixels. An extent
        // smaller than one pixel gives 0 and is rejected.
        int width = (int) (bounds.getSizeX() / pixelSize);
        if (width <= 0) {
            throw new RuntimeException("DataSetRaster : Invalid extent width " + bounds.getSizeX() + " for pixel size " + pixelSize);
        }
        int height = (int) (bounds.getSizeY() / pixelSize);
        if (height <= 0) {
            throw new RuntimeException("DataSetRaster : Invalid extent height " + bounds.getSizeY() + " for pixel size " + pixelSize);
        }
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();
        DataSet dataSet = client.openDataSet(dataSetName);
        // 3779.5275590551178 pixels per meter (96 dpi)
        ViewDefinition viewDefinition = new ViewDefinition(width,height,0,3779.5275590551178);
        // Sets the view's pixel grid to cover exactly the requested bounds, which ties each output
        // pixel to its world extent.
        viewDefinition.setBoundsSystemArea(bounds);
        I_Viewport viewport = client.openViewport(null,viewDefinition);
        LayerList layers = new LayerList();
        layers.add(new DataSetLayer(dataSet.getDataSetName()));
        viewport.setLayerList(layers);
        BufferedImage bufferedImage = new BufferedImage(width,height,imageType);
        ViewGraphics graphics = new ViewGraphics(bufferedImage);
        viewport.render(graphics);
        graphics.dispose();
        // Read before the data set and client are closed, this transform maps pixel coordinates of
        // the returned image back to system coordinates.
        AffineTransform imageToSystem = viewDefinition.getWorkSet().getRenderToSystemTransform();
        dataSet.close();
        client.close();
        return new Pair<>(bufferedImage,imageToSystem);
    }

    /**
     * Uses BufferedImage.TYPE_INT_RGB as the image type.
     */
    public static Pair<BufferedImage,AffineTransform> createRaster(String dataSetName, SpatialBounds bounds, double pixelSize) throws Exception {
        return createRaster(dataSetName,bounds,pixelSize, BufferedImage.TYPE_INT_RGB);
    }
}
