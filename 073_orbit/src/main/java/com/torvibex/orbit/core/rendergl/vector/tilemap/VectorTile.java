package com.torvibex.orbit.core.rendergl.vector.tilemap;

import com.torvibex.orbit.core.dataset.StandardGroup;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.ModelLayer;
import com.torvibex.orbit.core.rendergl.vector.VectorBlock;
import com.torvibex.orbit.core.rendergl.vector.VectorDataModel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * A bitmap rendered from a vector data model.
 */
public final class VectorTile {
    
    /**
     * The zoom level of the tile.
     */
    public int level;
    
    /**
     * The x-coordinate of the tile.
     */
    public int tileX;
    
    /**
     * The y-coordinate of the tile.
     */
    public int tileY;
    
    /**
     * The bitmap data containing the tile data.
     */
    public BufferedImage image;
    
    /**
     * The most recent access time of this tile.
     */
    public double accessTime;

    /**
     * Creates a new tile with the given coordinates and bitmap dimension.
     *
     * @param level the zoom level of the tile
     * @param tileX the x coordinate of the tile
     * @param tileY the y coordinate of the tile
     * @param width the width of the bitmap
     * @param height the height of the bitmap
     * @param accessTime the most recent access time
     */
    public VectorTile(int level, int tileX, int tileY,
                      int width, int height, double accessTime) {
        this.level = level;
        this.tileX = tileX;
        this.tileY = tileY;
        // The bitmap has no alpha channel, so every pixel is opaque and any area the blocks leave
        // undrawn shows the background colour.
        this.image = new BufferedImage(width, height,
                BufferedImage.TYPE_3BYTE_BGR);
        this.accessTime = accessTime;
    }

    /**
     * Renders the tile with the given graphics and data model.
     *
     * @param view the view to use for rendering
     * @param model the data model
     * @param blocks the blocks to render on the tile
     */
    public final void renderTile(ViewDefinition view,
                            VectorDataModel model,
                            ArrayList<VectorBlock> blocks) throws Exception {
        // Create a new render manager 
        RenderManager manager = RenderManager.createForView(view);

        // Create the layer list
        ModelLayer layer = new ModelLayer(
                model.getDataSetName(),
                model.getModelId(),
                null, null, null);
        // A single layer naming the model's data set and model id is reused for every block.
        LayerList layers = new LayerList();
        layers.add(layer);
        
        // Create the bitmap graphics
        Graphics2D g = image.createGraphics();
        // The fill runs on every call, so a reused tile never keeps pixels from an earlier render.
        g.setColor(view.getBackground());
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        
        // Draw the blocks
        for (VectorBlock block : blocks) {
            // All blocks share one manager, layer list and Graphics2D, so later blocks draw over
            // earlier ones. With an empty block list the tile is only background.
            manager.render(StandardGroup.create(model.asDataSet(block.data)),
                    layers,
                    new ViewGraphics(g));
        }

        // Get rid of the graphics
        g.dispose();
    }
}
