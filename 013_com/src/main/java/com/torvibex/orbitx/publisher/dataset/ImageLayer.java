/*
 * Builds one view layer that shows a tiled image resource as a texture on a flat plane model. A
 * CRS is first taken from the resource descriptor through DataSetFactory.loadResourceDescription,
 * and a transform from a world file if one exists. The image is then opened through
 * TiledImageFactory, and its own transform and CRS fill whichever of the two is still missing. For
 * OIF images, a sibling legend file can also set transparent-color options. Every asynchronous
 * step is awaited with waitFor, so the call blocks until the image and its metadata have been
 * read.
 */
package com.torvibex.orbitx.publisher.dataset;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbit.core.rendergl.geomodel.GeometryModelLayer;
import com.torvibex.orbit.core.rendergl.geomodel.TextureModel;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.image.ext.oif.tile.OIFTileReader;

import java.awt.Color;
import java.awt.geom.AffineTransform;

/**
 * Factory of the image layer of a resource.
 *
 */
public final class ImageLayer {
    /**
     * Only static members, so the private constructor keeps the factory from being instantiated.
     */
    private ImageLayer(){
    }

    /**
     * Classification is by case-sensitive suffix only: "area.omi" matches, "AREA.OMI" does not,
     * and anything without either suffix returns false.
     */
    public static boolean isImageResource(final String dataSetResource) {
        // Check if dataset is (.omi)
        if(dataSetResource.endsWith(".omi"))            return true;
        // Check if dataset is (.otm)
        if(dataSetResource.endsWith(".otm"))            return true;
        return false;
    }

    /**
     * Create the layer for the specified image resource.
     */
    public static ViewLayer createResourceLayer(final IMapViewer view, final String dataSetResource,
                                                final ModifierSet description) throws Exception {
        Message.print("ImageLayer", "Loading image resource '"+dataSetResource+"'");
        // Load resource information
        DataSetDescription resourceDescription = new DataSetDescription(dataSetResource);
        // loadResourceDescription writes a CRS only when one is found, so geoDescriptor may come
        // back null here and is filled from the image further down.
        resourceDescription = DataSetFactory.loadResourceDescription(dataSetResource, resourceDescription);

        // The geo-referencing descriptor
        String geoDescriptor = resourceDescription.getCRS();

        // Option : Read world file and set layer geo-location
        AffineTransform geoTransform = null;
        String                      worldFile  = GeoreferenceFile.getWorldFileName(dataSetResource);
        // Existence is checked first so the world file is read only when it is present; the
        // awaited result is unboxed by the boolean cast.
        boolean hasWorldFile        = (boolean)FileSystem.existsAsync(worldFile).waitFor();
        // Read transform
        if(hasWorldFile) {
            // A transform read from the world file takes precedence over the one embedded in the
            // image.
            geoTransform = GeoreferenceFile.readAsync(dataSetResource).waitFor();
        }

        Message.print("ImageLayer", "Opening image reader for file '"+dataSetResource+"'");
        // Open image
        TiledImageSet tiledImageReader      = TiledImageFactory.getImageReader(dataSetResource);
        // After opening, a missing transform is taken from the first tiled image (index 0), and a
        // missing CRS from the image set itself.
        TiledImageSet layerImage            = tiledImageReader.openFileAsync(dataSetResource).waitFor();
        // Choose geo-transform
        if(geoTransform==null)              geoTransform = layerImage.getTiledImage(0).getGeoTransform();
        // Choose geo-descriptor
        if(geoDescriptor==null)             geoDescriptor = layerImage.getCRS();

        // If the image is an OIF Image which has a Transparent color option
        if(layerImage instanceof OIFTileReader) {
            OIFTileReader oifImage = (OIFTileReader)layerImage;
            // If this image has a legend, read it
            String legendFile = FileSystem.replaceExtension(dataSetResource, ".olg");
            // The legend sits next to the image under the same name, e.g. "tiles/area.oif" is
            // paired with "tiles/area.olg"; with no such file the image keeps its own transparency
            // settings.
            boolean legendFileExists = FileSystem.fileExists(legendFile);
            if(legendFileExists) {
                Message.print("ImageLayer", "Reading legend from filesystem");
                Legend legend = LegendStore.readLegend(legendFile);
                // Apply to OIF Image
                if(legend!=null) {
                    Message.print("ImageLayer", "Read legend");
                    // Only the first legend entry is consulted; an empty legend leaves the image
                    // untouched.
                    if(legend.size()>0) {
                        // Read modifier set
                        ModifierSet classifierDescription = legend.get(0).getModifierSet();
                        // Create private instance of the image renderer
                        ImageRenderer renderer = new ImageRenderer();
                        // Get parameters "Transparent Color" and "Show transparent color"
                        ParameterDescription transparentColorDesc = renderer.getParameterManager().find("Image.TransparentColor");
                        // A fresh renderer is used only to look up these parameter descriptions,
                        // which then serve as keys into the legend's modifier set.
                        ParameterDescription transparentColorMarginDesc = renderer.getParameterManager().find("Image.TransparentColorMargin");
                        ParameterDescription useTransparentColorDesc = renderer.getParameterManager().find("Image.UseTransparentColor");
                        // Read values
                        Color transparentColor = (Color)classifierDescription.getDefaultValue(transparentColorDesc);
                        Integer hasTransparentColor = (Integer)classifierDescription.getDefaultValue(useTransparentColorDesc);
                        Integer transparentColorMargin = (Integer)classifierDescription.getDefaultValue(transparentColorMarginDesc);
                        // Apply info to image (color packed as RGB)
                        int transparentColorValue = ((transparentColor.getRed())<<16)
                                |((transparentColor.getGreen())<<8)
                                |(transparentColor.getBlue());
                        // The color is packed as 0xRRGGBB with alpha dropped, e.g. red 255, green
                        // 128, blue 0 gives 16711680 + 32768 + 0 = 16744448 (0xFF8000).
                        oifImage.setTransparentColor(transparentColorValue);
                        oifImage.setTransparentColorMargin(transparentColorMargin);
                        // Transparency is switched on only when the stored value is exactly 1; any
                        // other integer turns it off.
                        oifImage.setHasTransparentColor(hasTransparentColor==1);
                        Message.print("ImageLayer", "Transparent color use: "+hasTransparentColor);
                        Message.print("ImageLayer", "Transparent color: "+transparentColorValue);
                        Message.print("ImageLayer", "Transparent color margin: "+transparentColorMargin);
                        Message.print("ImageLayer", "Applied legend");
                    }
                }
            }
        }

        Message.print("ImageLayer", "Opened image '"+dataSetResource+"'");
        Message.print("ImageLayer", "Geo transform is "+geoTransform);
        Message.print("ImageLayer", "CRS is "+geoDescriptor);

        // Create the layer
        TextureModel texture = new TextureModel(0, dataSetResource, layerImage, geoDescriptor, geoTransform);
        // The plane model is built for this viewer's id, so the returned layer belongs to the view
        // passed in.
        return new GeometryModelLayer(
                view,
                dataSetResource,
                texture.createPlaneModel(view.getViewerId()),
                texture,null);
    }
}
