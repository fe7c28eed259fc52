/*
 * Cuts an int image into 256-pixel tiles, taken row by row, and hands each tile to the first codec
 * in CODECS that accepts it. For each tile it appends a record of codec identifier, byte length
 * and coded bytes to one array, which is held in a TiledImage. Decoding walks the same tile grid
 * from the stored width, height and tile size, finds each record's codec by its identifier and
 * decodes the tile into a caller's array at an offset. Float rasters travel as their raw int bits
 * on the lossless path.
 */
package com.torvibex.tool.image.transfer;

import com.torvibex.tool.stream.BufferOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Codes int pixel images and float rasters as tiled images for transfer over the network, and
 * decodes them. Tiles go through the first codec that accepts them: JPEG for opaque images coded
 * with a ratio below 1, otherwise a lossless deflate of the ints.
 */
public final class Transfer
{
    private static final int TILE_SIZE = 256;

    /**
     * Lossless codec: the ints of the tile, big-endian, deflated.
     */
    private static final class CodecZIP implements Codec
    {
        public final byte getCodecIdentifier() {
            return 2;
        }

        public final boolean code(int[] data,int imgWidth,int imgHeight,int x,int y,int tileWidth,int tileHeight,
                                  BufferOutputStream bos,boolean useAlpha,float ratio)
                                 throws Exception {
            // Writes tileWidth*tileHeight ints row by row, big-endian; in a 600-pixel-wide image
            // the tile at (256,256) starts at index 256*600+256 = 153856.
            DataOutputStream dos = new DataOutputStream(new DeflaterOutputStream(bos));
            for(int j=0;j<tileHeight;j++)
                for(int i=0,k=(y+j)*imgWidth+x;i<tileWidth;i++) dos.writeInt(data[k++]);
            // Closing finishes the deflate stream, so every compressed byte is in bos before
            // Transfer.code reads its size.
            dos.close();
            return true;
        }

        public final void decode(int[] data,int imgWidth,int imgHeight,int x,int y,int tileWidth,int tileHeight,
                                 InputStream is,boolean containsAlpha)
                                throws Exception {
            DataInputStream dis = new DataInputStream(new InflaterInputStream(is));
            for(int j=0;j<tileHeight;j++)
                for(int i=0,k=(y+j)*imgWidth+x;i<tileWidth;i++) data[k++] = dis.readInt();
        }
    }

    /**
     * Tried in this order when coding, so JPEG gets first choice; CodecZIP always returns true, so
     * every tile gets a record.
     */
    private static final Codec[] CODECS = {new CodecJPEG(), new CodecZIP()};

    private Transfer() {}

    /* Code ARGB pixels; a ratio below 1 allows lossy JPEG tiles when no pixel is transparent */
    public static TiledImage code(int[] argb,int width,int height,float ratio) throws Exception {
        boolean alpha = false;
        // The scan stops at the first pixel whose alpha byte is not 0xFF; for 0x80FF0000,
        // argb>>>24 is 0x80, so the image is coded with alpha.
        for(int i=0;i<width*height && !alpha;i++) alpha = ((argb[i]>>>24)!=0xFF);
        return code(argb,width,height,alpha,ratio);
    }

    /* Code float samples losslessly */
    public static TiledImage codeRaster(float[] samples,int width,int height) throws Exception {
        int[] bits = new int[width*height];
        for(int i=0;i<bits.length;i++) bits[i] = Float.floatToRawIntBits(samples[i]);
        // Coded as if with alpha, so no lossy codec takes the bits
        return code(bits,width,height,true,1.0f);
    }

    private static TiledImage code(int[] data,int width,int height,boolean alpha,float ratio) throws Exception {
        ByteArrayOutputStream tiles = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(tiles);
        // One buffer serves every tile and every codec attempt; the clear before each attempt
        // empties out the previous tile's bytes.
        BufferOutputStream bos = new BufferOutputStream(64*1024);
        for(int y=0;y<height;y+=TILE_SIZE)
            for(int x=0;x<width;x+=TILE_SIZE) {
                // Edge tiles are cut short: a 600-pixel-wide image gives tiles at x 0, 256 and 512
                // with widths 256, 256 and 88.
                int tw = Math.min(TILE_SIZE,width-x);
                int th = Math.min(TILE_SIZE,height-y);
                for(Codec codec : CODECS) {
                    bos.clear();
                    if(!codec.code(data,width,height,x,y,tw,th,bos,alpha,ratio)) continue;
                    dos.writeByte(codec.getCodecIdentifier());
                    dos.writeInt(bos.getSize());
                    dos.write(bos.getBuffer(),0,bos.getSize());
                    break;
                }
            }
        dos.flush();
        return new TiledImage(width,height,TILE_SIZE,alpha,tiles.toByteArray());
    }

    /* Decode the pixels into data (width ints per row), the image's pixel (0,0) going to (x,y) */
    public static void decode(TiledImage image,int[] data,int width,int height,int x,int y) throws Exception {
        byte[] tiles = image.getTiles();
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(tiles));
        int tileSize = image.getTileSize();
        // Tracks the byte position of the current record alongside dis, so each codec gets a
        // stream over exactly its own length bytes; skipBytes below keeps dis at that same
        // position.
        int offset = 0;
        for(int ty=0;ty<image.getHeight();ty+=tileSize)
            for(int tx=0;tx<image.getWidth();tx+=tileSize) {
                byte id = dis.readByte();
                int length = dis.readInt();
                // Steps past the 1-byte identifier and the 4-byte length that come before the
                // coded bytes.
                offset += 5;
                Codec codec = null;
                for(Codec c : CODECS) if(c.getCodecIdentifier()==id) codec = c;
                if(codec==null) throw new RuntimeException("Transfer : Unknown tile codec "+id);
                codec.decode(data,width,height,x+tx,y+ty,
                             Math.min(tileSize,image.getWidth()-tx),Math.min(tileSize,image.getHeight()-ty),
                             new ByteArrayInputStream(tiles,offset,length),image.hasAlpha());
                dis.skipBytes(length);
                offset += length;
            }
    }

    /* Decode float samples into data (width floats per row), the image's (0,0) going to (x,y) */
    public static void decodeRaster(TiledImage image,float[] data,int width,int height,int x,int y) throws Exception {
        // Copies the caller's floats in first, so pixels the image does not cover come back
        // unchanged after the round trip through int bits.
        int[] bits = new int[width*height];
        for(int i=0;i<bits.length;i++) bits[i] = Float.floatToRawIntBits(data[i]);
        decode(image,bits,width,height,x,y);
        for(int i=0;i<bits.length;i++) data[i] = Float.intBitsToFloat(bits[i]);
    }
}
