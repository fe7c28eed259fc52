package com.torvibex.tool.image.transfer;

import com.torvibex.tool.stream.BufferOutputStream;

import java.io.InputStream;

/**
 * Coder of one tile of an int pixel image for transfer.
 */
public interface Codec
{
    /* Identifier written before each tile coded by this codec */
    public byte getCodecIdentifier();

    /**
     * Code the tile at (x,y) of the image data (imgWidth ints per row) to the stream.
     * Returns false, writing nothing, when this codec cannot code the tile with these options.
     */
    public boolean code(int[] data,int imgWidth,int imgHeight,int x,int y,int tileWidth,int tileHeight,
                        BufferOutputStream bos,boolean useAlpha,float ratio)
                       throws Exception;

    /* Decode a tile from the stream into the image data at (x,y) */
    public void decode(int[] data,int imgWidth,int imgHeight,int x,int y,int tileWidth,int tileHeight,
                       InputStream is,boolean containsAlpha)
                      throws Exception;
}
