/*
 * Renders a view's layers in three ways: into an int array from a cache, into a mono display
 * buffer for 3D views, or onto a graphics object the caller supplies. Each entry point sizes its
 * work from the view definition's width and height and fills the background with the view's
 * colour, or white when none is set. It then walks the layers from last to first, so index 0 is
 * rendered last. The first two methods group layers by data set through CompositeLayer.groupLayers
 * and pass each group to its EOSDataSet, while paintLayers looks up each layer's data set by name.
 * A failure in one group or layer is logged and the loop moves on to the next.
 */
package com.torvibex.orbitx.server.render;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.server.data.EOSDataSet;
import com.torvibex.orbitx.server.data.UserDataManager;
import com.torvibex.tool.buffer.IntBufferCache;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.TreeMap;

/**
 * Class Renderer
 * to render the system data using definition parameters
 */
final class Renderer {
    /** Constructor of Renderer
     */
    private Renderer(){
    }

    /**
     * Render data from a view definition on a BufferedImage (argb int format)
     *
     * @param usd UserDataManager
     * @param vb ViewDefinition
     * @param layers layers
     * @throws Exception e
     */
    static int[] renderToArgbBuffer(IntBufferCache imageCache, UserDataManager usd, String userName, ViewDefinition vb, LayerList layers) throws Exception {
        int width = vb.getViewWidth();
        int height = vb.getViewHeight();
        // The pixel count bounds the fill loop below, which writes exactly nPixel entries; for
        // example, a 640x480 view gives 307200.
        int nPixel = width*height;
        int[] buffer = imageCache.request(nPixel);
        //Clone the view definition : we ensure that the current WorkTransform is not changed !
        ViewDefinition renderVb = vb.copy();
        // Only the copy has its device transform cleared, and only the copy is passed to render,
        // so the caller's vb keeps its transforms.
        renderVb.setDeviceTransform(null);

        //Background Color
        int bgColor = Color.WHITE.getRGB();
        if (null != renderVb.getBackground()) {
            bgColor = renderVb.getBackground().getRGB();
        }
        // Masking keeps the RGB and zeroes alpha, so opaque white 0xFFFFFFFF becomes 0x00FFFFFF
        // and background pixels are fully transparent.
        int bg = bgColor & 0x00FFFFFF;
        for(int i=0; i<nPixel; i++) {
            buffer[i] = bg;
        }

        //Rendering
        if(vb.hasSystemArea()) {
            BufferedImage img = BufferedImageFactory.createARGBInt(width, height, buffer, false);
            ViewGraphics mg = new ViewGraphics(img);
            Composite c0 = mg.getComposite();
            CompositeLayer[] groupMap = CompositeLayer.groupLayers(usd, layers);
            // Walking from the end means groupMap[0] is rendered last.
            for(int i=groupMap.length-1; i>=0; i--) {
                try {
                    CompositeLayer group = groupMap[i];
                    EOSDataSet lg = group.getDataSet();
                    LayerList map = group.getLayers();
                    // The transform and the starting composite are reset before every group, so
                    // changes one data set makes to mg do not carry over into the next.
                    mg.setTransform(renderVb.getWorkSet().getSystemToDeviceTransform());
                    mg.setComposite(c0);
                    lg.render(usd, userName, renderVb, map, mg);
                } catch (Exception e) {
                    Message.printError("Renderer", e, "Error while rendering group layer");
                }
            }
            // Dispose only runs after all groups are done, because every group draws through the
            // same mg.
            mg.dispose();
        }
        
        return buffer;
    }

    /**
     * Render data from a view definition to a ViewBuffer
     *
     * @param usd UserDataManager
     * @param vb ViewDefinition
     * @param layers layers
     * @param db DisplayBuffer (optional)
     * @throws Exception e
     */
    static DisplayBufferMono renderToDisplayBuffer(UserDataManager usd, String userName, ViewDefinition vb, LayerList layers, ViewBuffer db) throws Exception {
        // Only 3D views are accepted; any other view fails before any buffer is touched.
        if(!vb.is3D()) {
            throw new RuntimeException("Renderer : Expected 3D view: " + vb);
        }
        int width = vb.getViewWidth();
        int height = vb.getViewHeight();
        int nPixel = width*height;

        //Clone the view definition : we ensure that the current WorkTransform is not changed !
        ViewDefinition renderVb = vb.copy();
        renderVb.setDeviceTransform(null);
        
        //Create render object
        DisplayBufferMono render;
        // A given ViewBuffer is wrapped for reuse; otherwise a new buffer is built from vb.
        if(db!=null) {
            render = new DisplayBufferMono(db);
        } else {
            render = new DisplayBufferMono(vb);
        }
        // The fill writes nPixel entries taken from vb, so a supplied db needs a colour buffer at
        // least that large.
        int[] buffer = render.getViewBuffer().getColorBuffer().getBuffer();

        //Background Color
        int bgColor = Color.WHITE.getRGB();
        if (null != renderVb.getBackground()) {
            bgColor = renderVb.getBackground().getRGB();
        }
        int bg = bgColor & 0x00FFFFFF;
        for(int i=0; i<nPixel; i++) {
            buffer[i] = bg;
        }

        //Rendering
        if (vb.hasSystemArea()) {
            // A single map is shared by every group in this call and passed to each render.
            TreeMap ghidden = new TreeMap();
            CompositeLayer[] groupMap = CompositeLayer.groupLayers(usd, layers);
            for (int i = groupMap.length - 1; i >= 0; i--) {
                try {
                    CompositeLayer group = groupMap[i];
                    EOSDataSet lg = group.getDataSet();
                    LayerList map = group.getLayers();

                    lg.render(usd, userName, renderVb, map, render, ghidden);
                } catch (Exception e) {
                    Message.printError("Renderer", e, "Error while rendering group layer");
                }
            }
        }
        
        return render;
    }

    /**
     * Render data of layers using a view definition on a ViewGraphics
     *
     * @param usd UserDataManager
     * @param vb ViewDefinition
     * @param layers layers
     * @param mg  graphics ViewGraphics
     * @throws Exception e
     */
    static void paintLayers(UserDataManager usd, String userName, ViewDefinition vb, LayerList layers, ViewGraphics mg) throws Exception {
        // The SRC composite replaces destination pixels, alpha included, rather than blending over
        // them, and the caller's composite is restored afterwards.
        if(vb.getFillBackground()) {
            Color background = vb.getBackground();
            if(background==null) {
                background = Color.WHITE;
            }
            Composite c = mg.getComposite();
            mg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
            mg.setPaint(background);
            mg.fillShape(new Rectangle(0, 0, vb.getViewWidth(), vb.getViewHeight()));
            mg.setComposite(c);
        }

        if(vb.hasSystemArea()) {
            Composite c0 = mg.getComposite();
            // A null layer list gives n = 0, so nothing is rendered.
            int n = layers == null ? 0 : layers.size();
            for (int i = n - 1; i >= 0; i--) {
                try {
                    Layer layer = layers.get(i);
                    // Null layers and layers without a data set name are skipped without logging;
                    // a name with no matching data set is logged.
                    if(layer==null) {
                        continue;
                    }
                    String dataSetName = layer.getDataSetName();
                    if(dataSetName==null) {
                        continue;
                    }
                    EOSDataSet lg = usd.find(dataSetName, true);
                    if(lg==null) {
                        Message.printError("Renderer", "Dataset '" + dataSetName + "' not found");
                        continue;
                    }
                    // Each layer is rendered alone in a one-element list, unlike the grouped
                    // rendering above.
                    LayerList map = new LayerList();
                    map.add(layer);
                    mg.setTransform(vb.getWorkSet().getSystemToDeviceTransform());
                    mg.setComposite(c0);
                    // Unlike the other two methods, this passes vb itself rather than a copy.
                    lg.render(usd, userName, vb, map, mg);
                } catch (Exception e) {
                    Message.printError("Renderer", e, "Error while rendering layer");
                }
            }
        }
    }

    
}
