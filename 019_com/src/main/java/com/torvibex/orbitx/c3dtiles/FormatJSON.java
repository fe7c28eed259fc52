package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.stream.EndianReader;

/**
 * Tile content containing a JSON tileset.
 */
public final class FormatJSON extends TileContentFormat
{
    /**
     * Returns true if the provided data can be opened.
     * @param data Data.
     * @return Can be opened.
     */
    public static boolean acceptsData(byte[] data)
    {
        //The file is read at least 2 bytes.
        if(data.length < 2)
        {
            // Data shorter than 2 bytes is rejected before the first byte is read.
            return false;
        }

        //Read first byte
        int f = EndianReader.LITTLE.readBufferByte(data, 0);

        // Only a first byte of '{' is accepted. Leading whitespace or a byte-order mark makes this
        // return false.
        if(f != (int)'{')
        {
            return false;
        }

        return true;
    }

    private Tile tile;
    private String fileName;
    private byte[] data;
    private TileSet tileSet;

    /**
     * Creates a JSON content format.
     * The tile data is assumed to be created when creating the JSON format.
     * @param t Tile.
     * @param fn File name.
     * @param d Data.
     * @throws Exception Exception.
     */
    public FormatJSON(Tile t, String fn, byte[] d)
            throws Exception
    {
        tile = t;
        fileName = fn;
        data = d;

        // The whole array is decoded as UTF-8. tile must not be null, since the CRS, transform and
        // layer come from its tileset.
        DataKey file = JSON.decode(Strings.bytesToString(d, 0, d.length, "UTF-8"));

        //The CRS to use is the CRS of the tile containing the JSON format
        String crs = tile.getTileSet().getCRS();

        //The transform is the model transform of the tileset containing the JSON format.
        //3dtiles.format.json.use.tile.transform if set to "true" the transform to use is the
        // tile transform.
        Transform3D tform = tile.getTileSet().getModelTransform();
        // The setting defaults to true. Any other value, case ignored, keeps the tileset's model
        // transform.
        boolean useTileTransform = Strings.equalsIgnoreCase(
                Settings.get("3dtiles.format.json.use.tile.transform", "true"), "true");
        if(useTileTransform)
        {
            //Using tile transform
            tform = tile.getTransform();
        }

        //Create sub tileset.
        tileSet = new TileSet(tile.getTileSet().getLayer(), tile, fn, file, crs, tform);
        // The nested tileset copies the parent's error scale, clip distances and multi-resolution
        // flag, so it refines and clips with the same settings.
        tileSet.setErrorScaleFactor(tile.getTileSet().getErrorScaleFactor());
        tileSet.setClipDistanceNear(tile.getTileSet().getClipDistanceNear());
        tileSet.setClipDistanceFar(tile.getTileSet().getClipDistanceFar());
        tileSet.setDisableMultiResolution(tile.getTileSet().getDisableMultiResolution());
    }

    @Override
    public final void close(GLGraphics glContext)
    {
        // Only the nested tileset is closed. The file name and data stay held.
        tileSet.close(glContext);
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
     * Returns the standalone tileset to render.
     * @return Tileset.
     */
    public final TileSet getTileSet()
    {
        return tileSet;
    }

    @Override
    public final boolean isContentReady()
    {
        //TODO should test if the root (+first child?) are loaded.
        return tileSet.getRootTile().isContentReady();
    }
}
