/*
 * Chooses a layer type for a resource from the suffix of its file name and registers itself with
 * DriverFactoryGL. acceptsFile and createView both test suffixes in a fixed order, and in
 * acceptsFile that order matters because the rejected ".draperaster.omi", "_panorama.omi" and
 * "_planar.omi" names also end in ".omi". createView loads area, line and point files into a
 * MemoryDataSet and wraps the matching Spatial*Layer, opens ".omi" and ".otm" files as image
 * layers, and returns null for anything else.
 */
package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.rendergl.geomodel.GeometryModelLayer;
import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.core.rendergl.layer.DataSetViewGL;
import com.torvibex.orbit.core.rendergl.layer.DriverFactoryGL;
import com.torvibex.orbit.core.rendergl.layer.DriverGL;
import com.torvibex.orbit.core.rendergl.symbol.Symbol;
import com.torvibex.orbit.core.rendergl.symbol.SymbolLibrary;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.image.util.ImageLoaderBufferedImage;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * Driver used for spatial data in 2D (areas, lines and points)
 *
 */
public final class SpatialLayerDriver implements DriverGL, Extension {


    public final String getDescription() {
        return "Spatial driver for opening resources";
    }

    /**
     * Registration adds this driver instance to the shared driver factory.
     */
    public final void register() throws Exception {
        DriverFactoryGL.addDriver(this);
    }

    public final void unregister() throws Exception {

    }

    @Override
    public final boolean acceptsFile(String file) {
        // Matching is case-sensitive because of endsWith, so "roads.LINE.OVF" is not accepted.
        if (file.endsWith(".area.ovf")) {
            return true;
        } else if (file.endsWith(".line.ovf")) {
            return true;
        } else if (file.endsWith(".point.ovt")) {
            // The specific ".omi" exclusions must come before the generic ".omi" test; for example
            // "site_panorama.omi" returns false here instead of reaching the later true branch.
            return true;
        } else if (file.endsWith(".draperaster.omi")) {
            // Not a spatial object
            return false;
        } else if (file.endsWith("_panorama.omi")) {
            // Not a spatial object
            return false;
        } else if (file.endsWith("_planar.omi")) {
            // Not a spatial object
            return false;
        } else if (file.endsWith(".omi")) {
            // Treat image files as spatial objects
            return true;
        } else if (file.endsWith(".otm")) {
            return true;
        }
        return false;
    }

    @Override
    public final DataSetViewGL createView(DataSetGL dataSetModel,
                                          IMapViewer viewModel) throws Exception {
        if (dataSetModel.getFileName().endsWith(".area.ovf")) {
            MemoryDataSet dataSet = MemoryDataSet.loadFile(dataSetModel
                    .getFileName());
            // Only the first model definition is used, which requires the data set to define at
            // least one model.
            long modelId = dataSet.getModelDefinitions()[0].getId();
            return DataSetViewGL.wrapLayer(dataSetModel, viewModel,
                    new SpatialAreaLayer(dataSetModel.getFileName(),
                            dataSet, modelId, null));
        } else if (dataSetModel.getFileName().endsWith(".line.ovf")) {
            MemoryDataSet dataSet = MemoryDataSet.loadFile(dataSetModel
                    .getFileName());
            long modelId = dataSet.getModelDefinitions()[0].getId();
            return DataSetViewGL.wrapLayer(dataSetModel, viewModel,
                    new SpatialLineLayer(dataSetModel.getFileName(),
                            dataSet, modelId, null));
        } else if (dataSetModel.getFileName().endsWith(".point.ovt")) {
            MemoryDataSet dataSet = MemoryDataSet.loadFile(dataSetModel
                    .getFileName());
            long modelId = dataSet.getModelDefinitions()[0].getId();
            // The icon is read from a companion file named after the data set, e.g.
            // "towns.point.ovt" uses "towns.point.ovt.icon.png", and the whole image becomes the
            // single symbol called "icon".
            BufferedImage image = ImageReadManager.readBufferedImage(
                    dataSetModel.getFileName() + ".icon.png");
            Symbol defSymbol = new Symbol("icon",
                    new ImageLoaderBufferedImage(image, new Rectangle(
                            0, 0, image.getWidth(),
                            image.getHeight())), new Properties());

            // The library holds just that one symbol and is given the icon image width.
            SymbolLibrary symbols = new SymbolLibrary(
                    dataSetModel.getFileName(), image.getWidth(),
                    new Symbol[]{defSymbol});

            return DataSetViewGL.wrapLayer(dataSetModel, viewModel,
                    new SpatialPointLayer(dataSetModel.getFileName(),
                            dataSet, modelId, symbols, null, null));
        } else if (dataSetModel.getFileName().endsWith(".omi")
                || dataSetModel.getFileName().endsWith(".otm")) {
            // Resolve the CRS of the resource first
            DataSetCRS.getResourceCRS(dataSetModel.getFileName());

            TiledImageSet reader = TiledImageFactory
                    .getImageReader(dataSetModel.getFileName());
            reader.openFile(dataSetModel.getFileName());

            // The georeference file is read first, and when it yields null the transform of the
            // first tiled image is taken.
            AffineTransform geoTransform =
                    GeoreferenceFile.read(dataSetModel.getFileName());
            if (geoTransform == null) {
                geoTransform = reader.getTiledImage(0).getGeoTransform();
            }
            // The image layer itself is opened by GeometryModelLayer.openImageFile from the file
            // name and then wrapped for the view like the spatial layers.
            return DataSetViewGL.wrapLayer(dataSetModel, viewModel,
                    GeometryModelLayer.openImageFile(viewModel,
                            dataSetModel.getFileName()));
        }
        // Not supported
        return null;
    }
}
