/*
 * Wraps a glTF tile payload as renderable tile content. The constructor either parses the raw
 * bytes into a Model or adopts a model passed in, then builds a GLTFRenderer over it using the
 * tile's layer CRS and render programs. close releases the renderer before the model and nulls
 * both, resetGL forwards to the renderer, and readiness follows the model's data loading. A null
 * tile means an identity transform and no CRS, up axis, tileset or render programs.
 */
package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbitx.gltf.GLTFRenderer;
import com.torvibex.orbitx.gltf.Model;
import com.torvibex.tool.buffer.ByteBufferRange;

/**
 * Tile content format.
 */
public final class FormatGLTF extends TileContentFormat
{
    private Tile tile;
    private String fileName;
    private byte[] data;
    private Model model;
    private GLTFRenderer renderer;

    /**
     * Creates a GLTF content format.
     * @param t Tile.
     * @param fn File name.
     * @param d Data.
     * @param model Pre-existing model or null.
     * @throws Exception Exception.
     */
    public FormatGLTF(Tile t, String fn, byte[] d, Model model)
            throws Exception
    {
        tile = t;
        fileName = fn;
        data = d;

        //Create model.
        String fileSRID = (tile == null) ? null : tile.getTileSet().getLayer().getFileCRS();
        Transform3D tform = (tile == null) ? new Transform3D() : tile.getTransform();
        String upAxis = (tile == null) ? null : tile.getTileSet().getUpAxis();
        TileSet currentTileSet = (tile == null) ? null : tile.getTileSet();

        // With no model given, the bytes are parsed as glTF JSON with no GLB binary. A supplied
        // model only gets the tileset as its view updater, so tform and upAxis affect parsed
        // models only.
        if(model == null)
        {
            model = Model.fromData(fileName, null,
                    Model.parseModelData(ByteBufferRange.wrap(data)), tform, 1.0, upAxis,
                    currentTileSet, null);
        }
        else
        {
            model.setViewUpdater(currentTileSet);
        }
        // The parameter shadows the field, so the field is set here after either branch.
        this.model = model;

        //Create renderer
        renderer = new GLTFRenderer(fileSRID, this.model,
                (tile == null) ? null : tile.getTileSet().getLayer().getRenderPrograms());
    }

    @Override
    public final void close(GLGraphics glContext)
    {
        if(renderer != null)
        {
            // The renderer is closed while the model it draws from is still open.
            renderer.close(glContext);
            renderer = null;
        }
        if(model != null)
        {
            model.close();
            model = null;
        }
    }

    @Override
    public final void resetGL(GLGraphics glContext)
    {
        if(renderer != null)
        {
            renderer.resetGL(glContext);
        }
    }

    /**
     * Returns the file name.
     * @return File name.
     */
    public final String getFileName()
    {
        return fileName;
    }

    /**
     * Returns the data.
     * @return Data.
     */
    public final byte[] getData()
    {
        return data;
    }

    /**
     * Returns the extracted GLTF model.
     * @return GLTF model.
     */
    public final Model getGLTFModel()
    {
        return model;
    }

    @Override
    public final boolean canRender()
    {
        return true;
    }

    @Override
    public final GLTFRenderer getGLTFRenderer()
    {
        return renderer;
    }

    @Override
    public final boolean isContentReady()
    {
        // Ready exactly when the model reports it is no longer loading data.
        if(!model.isLoadingData())
        {
            return true;
        }

        return false;
    }
}
